/*
 * Checks account rules one by one: the order of login checks before any request, the order of the
 * signed string, logoff of a deregistered phone, logout without a login, how the Mine rows follow
 * membership expiry, which sign-email answers are stored, and when the update row shows. Tests
 * write user info straight into AppPrefs and re-read the Mine tab through resumeMain, and use the
 * backend's recorded codes and sets to prove whether a request was ever sent.
 */
package com.cy.privatespace.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.cy.privatespace.R;
import com.cy.privatespace.fragment.MineFragment;
import com.cy.privatespace.view.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import unnamed.ApiClient;
import unnamed.AppPrefs;
import unnamed.SignUtils;
import unnamed.UserInfo;
import unnamed.UserManager;

/** The account rules: login checks, signing, logoff, logout, the account rows, the sign-email answer. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountTestBase {

    /**
     * Opens the Mine tab and then the login dialog, waiting out the click throttle first.
     */
    private LoginDialog openLogin() {
        return openLogin(openMine());
    }

    /**
     * Same tail rule as the flow tests, 1000 to 9999 for a non-negative nanoTime, so the phone has
     * 11 digits and rarely repeats between tests.
     */
    private static String newPhone() {
        return "1370000" + (System.nanoTime() % 9000 + 1000);
    }

    /**
     * Each input check is hit in order (empty phone, bad phone, missing code, unchecked agreement)
     * and each stops before the backend is called, which is proven at the end by no code having
     * been sent for the phone.
     */
    @Test
    public void loginChecksStopBeforeAnyRequest() {
        LoginDialog login = openLogin();
        click(login.getCodeButton);
        assertEquals("手机号不能为空哦！", ShadowToast.getTextOfLatestToast());
        String phone = newPhone();
        // Dropping the first digit leaves 10 digits, and adding a digit at the login button below
        // gives 12; both fail the format check.
        type(login, R.id.edit_phone, phone.substring(1));
        click(login.getCodeButton);
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_phone, "");
        click(login.loginButton);
        assertEquals("手机号不能为空哦！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_phone, phone + "1");
        click(login.loginButton);
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_phone, phone);
        click(login.loginButton);
        assertEquals("请填写验证码！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_authcode, "123456");
        click(login.loginButton);
        assertEquals("请仔细阅读服务协议和隐私政策后勾选同意！", ShadowToast.getTextOfLatestToast());
        assertNull(BackendServer.codeSentTo(phone));

        // A code the backend never sent is refused.
        login.agreeCheckBox.setChecked(true);
        click(login.loginButton);
        waitForToast("验证码错误！！！");
        assertTrue(login.isShowing());
        assertEquals("", new UserInfo(app).getMobilePhone());

        // A failed code request re-enables the button at once.
        System.setProperty("privatespace.backend", "http://127.0.0.1:1");
        click(login.getCodeButton);
        waitForToast("请检查您的网络，稍后重试");
        BackendServer.start();
        // After the failed request the button shows its first text and takes clicks again at once,
        // with no countdown.
        assertEquals("获得验证码", login.getCodeButton.getText().toString());
        assertTrue(login.getCodeButton.isClickable());
    }

    /**
     * SignUtils.sign gives the lowercase MD5 hex of its input, and the backend accepts a code
     * request only when the signed string is phone, then time, then secret, joined by bars.
     */
    @Test
    public void signedStringIsPhoneThenTimespanThenSecret() throws Exception {
        // BigInteger drops leading zero bytes, so the %032x format pads the hex back to 32
        // characters.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("a|b|c".getBytes("UTF-8"))));
        assertEquals(md5, SignUtils.sign("a|b|c"));

        String phone = newPhone();
        String time = "" + System.currentTimeMillis();
        String secret = app.getString(R.string.sign_secret);
        try {
            // The wrong order (time before phone) must be refused: if the call throws, its message
            // must read HTTP 403, and in either case no code may be recorded for the phone.
            ApiClient.postMultipart(app, "https://api.example/privatespace/getauthcode",
                    form(phone, time, SignUtils.sign(time + "|" + phone + "|" + secret)));
        } catch (java.io.IOException expected) {
            assertEquals("HTTP 403", expected.getMessage());
        }
        assertNull(BackendServer.codeSentTo(phone));
        ApiClient.postMultipart(app, "https://api.example/privatespace/getauthcode",
                form(phone, time, SignUtils.sign(phone + "|" + time + "|" + secret)));
        // With the right order the backend records a six-digit code for the phone.
        assertTrue(BackendServer.codeSentTo(phone).matches("\\d{6}"));
    }

    /**
     * Builds the three plain-text multipart fields the code request sends: num, timespan and SIGN.
     */
    private static Map<String, RequestBody> form(String phone, String time, String sign) {
        Map<String, RequestBody> map = new HashMap<>();
        MediaType text = MediaType.parse("text/plain");
        map.put("num", RequestBody.create(text, phone));
        map.put("timespan", RequestBody.create(text, time));
        map.put("SIGN", RequestBody.create(text, sign));
        return map;
    }

    @Test
    public void deregisteredPhoneAnswersLogoff() {
        String phone = newPhone();
        // The phone is put in the backend's logged-off set before the login, so a valid code still
        // leads to the logoff answer.
        BackendServer.loggedOffPhones.add(phone);
        LoginDialog login = openLogin();
        type(login, R.id.edit_phone, phone);
        click(login.getCodeButton);
        waitFor(() -> BackendServer.codeSentTo(phone) != null);
        type(login, R.id.edit_authcode, BackendServer.codeSentTo(phone));
        login.agreeCheckBox.setChecked(true);
        click(login.loginButton);
        waitForToast("此手机号已注销！");
        assertTrue(login.isShowing());
        // The stored user info must stay exactly the logged-out value that set-up wrote, so a
        // refused login writes nothing.
        assertEquals(LOGGED_OUT, AppPrefs.getTheUserInfo(app));
    }

    @Test
    public void logoutNeedsALogin() {
        MineFragment mine = openMine();
        click(view(mine, R.id.logout_layout));
        assertEquals("您还未完成登录操作！", ShadowToast.getTextOfLatestToast());
        click(view(mine, R.id.bind_phone_layout));
        assertEquals("您还未完成登录操作！", ShadowToast.getTextOfLatestToast());
        // While logged out the unbind row never creates its dialog, and no login record key is
        // written.
        assertNull(mine.bindPhoneDialog);
        assertEquals(LOGGED_OUT, AppPrefs.getTheUserInfo(app));
        assertFalse(AppPrefs.getPrefs(app).contains("MEMBERLOGINLOCALRECORD"));

        // Once a phone is stored, the same logout row succeeds and brings the login row back.
        AppPrefs.setTheUserInfo(app, "{\"mobilePhone\":\"13711112222\",\"memberType\":4,\"memberExpireTime\":0}");
        click(view(mine, R.id.logout_layout));
        assertEquals("账号退出成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.isLoggedIn());
        assertTrue(view(mine, R.id.login).isShown());
    }

    /**
     * Mine rows depend on login, expiry and phone: logged out, expired, a live membership, and a
     * live membership with no phone.
     */
    @Test
    public void accountRowsFollowExpiry() {
        MineFragment mine = openMine();
        TextView phone = (TextView) view(mine, R.id.phone_tv);
        TextView vip = (TextView) view(mine, R.id.vip_tv);
        assertShown(true, view(mine, R.id.login), view(mine, R.id.login_arrow));
        assertShown(false, phone, vip, view(mine, R.id.icon_help));

        long now = System.currentTimeMillis();
        // An expiry one minute in the past counts as no membership: the phone row shows, the vip
        // row carries the join text, and the login arrow stays.
        setUser("13712345678", 3, now - 60000);
        assertShown(false, view(mine, R.id.login), view(mine, R.id.icon_help));
        assertShown(true, phone, vip, view(mine, R.id.login_arrow));
        assertEquals("137****5678", phone.getText().toString());
        assertEquals("开通会员用户，尊享属特权", vip.getText().toString());

        // An expiry a day ahead counts as a live membership: the vip row shows the member type
        // name and the login arrow hides.
        setUser("13712345678", 3, now + 86400000L);
        assertShown(false, view(mine, R.id.login), view(mine, R.id.login_arrow), view(mine, R.id.icon_help));
        assertEquals(new UserInfo(app).getMemberTypeName(), vip.getText().toString());
        assertEquals("137****5678", phone.getText().toString());

        // With a live membership but an empty phone, the help icon returns and the phone row asks
        // for a phone to be bound.
        setUser("", 3, now + 86400000L);
        assertShown(true, view(mine, R.id.icon_help), phone);
        assertEquals("请绑定手机号防止信息丢失", phone.getText().toString());
    }

    /**
     * Writes user info in the JSON shape the app stores, then resumes MainActivity so the tab
     * reads it again; openMine must have run first.
     */
    private void setUser(String phone, int type, long expiry) {
        AppPrefs.setTheUserInfo(app, "{\"mobilePhone\":\"" + phone + "\",\"memberType\":" + type
                + ",\"memberExpireTime\":" + expiry + "}");
        resumeMain();
    }

    @Test
    public void parseSignResultStoresOnlyAGoodAnswer() {
        // Only an answer with code 1 and an email is stored: a code-0 answer, a code-1 answer with
        // no email and a non-JSON body all return false without throwing.
        assertFalse(UserManager.parseSignResult("{\"code\":0,\"msg\":\"invalid email\"}"));
        assertFalse(UserManager.parseSignResult("{\"code\":1}"));
        assertFalse(UserManager.parseSignResult("<html>"));
        assertFalse(UserManager.isEmailBound());
        assertTrue(UserManager.parseSignResult("{\"code\":1,\"email\":\"a@b.cn\"}"));
        assertTrue(UserManager.isEmailBound());
        // A later rejected answer returns false but does not undo the sign state that the good
        // answer stored.
        assertFalse(UserManager.parseSignResult("{\"code\":0,\"email\":\"c@d.cn\"}"));
        assertTrue(UserManager.isSigned());
    }

    /**
     * A newer version on the backend makes the update row show on any channel except the one set
     * in meta-data here, and a tap shows a loading dialog until the check ends, whether or not the
     * backend property is set.
     */
    @Test
    public void updateRowFollowsTheUpdateTypeExceptOnXiaomi() {
        BackendServer.newestVersion = "1.1.0";
        BackendServer.updateType = 3;
        try {
            // Running onCreate again starts the version check, and the wait ends once AppPrefs
            // records a new version.
            app.onCreate();
            waitFor(() -> AppPrefs.hasNewVersion(app));
        } finally {
            BackendServer.newestVersion = "1.0.0";
            BackendServer.updateType = 0;
        }
        // The channel meta-data is changed in Robolectric's package info before the tab opens, so
        // the fragment reads it while filling its rows.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "xiaomi");
        MineFragment mine = openMine();
        assertEquals(android.view.View.GONE, mine.updateLayout.getVisibility());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "official");
        // onResume is called directly so the row reads the channel again after it was changed.
        mine.onResume();
        assertEquals(android.view.View.VISIBLE, mine.updateLayout.getVisibility());
        assertEquals("发现新版本", mine.updateText.getText().toString());
        mine.updateLayout.performClick();
        assertTrue(mine.loadingDialog.isShowing());
        // The fragment sets its loadingDialog field to null when the check ends, which is what
        // each wait watches.
        waitFor(() -> mine.loadingDialog == null);
        System.clearProperty(ApiClient.BACKEND_PROPERTY);
        mine.updateLayout.performClick();
        assertTrue(mine.loadingDialog.isShowing());
        waitFor(() -> mine.loadingDialog == null);
    }
}
