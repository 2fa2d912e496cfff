/*
 * Drives the account screens end to end under Robolectric: each test opens a screen, clicks its
 * views, runs the main looper and waits for the backend's answer before checking toasts, started
 * intents, stored user info and the state kept by BackendServer. All of them rely on
 * AccountTestBase to start the backend, store a logged-out user and open the Mine tab, and on its
 * click helper to idle the looper after each tap. Phone numbers get a time-based tail so that
 * entries in BackendServer's static collections from one test don't match another.
 */
package com.cy.privatespace.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.privatespace.PastResumeGate;
import com.cy.privatespace.ChangePwdActivity;
import com.cy.privatespace.CustomerServiceActivity;
import com.cy.privatespace.MainActivity;
import com.cy.privatespace.PrivacyActivity;
import com.cy.privatespace.R;
import com.cy.privatespace.SetPwdActivity;
import com.cy.privatespace.forgetpwd.ChangeEmailActivity;
import com.cy.privatespace.forgetpwd.SignEmailActivity;
import com.cy.privatespace.fragment.MineFragment;
import com.cy.privatespace.view.DialogJoinMember;
import com.cy.privatespace.view.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import unnamed.AppPrefs;
import unnamed.UserInfo;
import unnamed.UserManager;

/** One test a job of the account side, run from the screens as a user would, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest extends AccountTestBase {

    /**
     * Both agreement links in the privacy dialog and its confirm button start activities, while
     * its cancel button only finishes the screen.
     */
    @Test
    public void agreementLinksThenConfirmOpensMain() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView text = privacy.agreementDialog.findViewById(R.id.j_01);
        // The dialog text must carry exactly two clickable spans; their order decides which one
        // opens type 2 and which opens type 3.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        assertTrue(shadowOf(privacy).getNextStartedActivity().getDataString().endsWith("/agreement?type=2"));
        links[1].onClick(text);
        assertTrue(shadowOf(privacy).getNextStartedActivity().getDataString().endsWith("/agreement?type=3"));
        click(privacy.agreementDialog.findViewById(R.id.btn_return));
        assertEquals(MainActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());

        // A fresh PrivacyActivity is needed because the first one has already started
        // MainActivity.
        PrivacyActivity declined = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        click(declined.agreementDialog.findViewById(R.id.btn_cancel));
        assertTrue(declined.isFinishing());
        assertEquals(null, shadowOf(declined).getNextStartedActivity());
    }

    /**
     * Asks for an SMS code, watches the resend countdown run out, then logs in with the code the
     * backend recorded and checks that the Mine rows show the masked phone.
     */
    @Test
    public void phoneLoginWithSmsCode() {
        MineFragment mine = openMine();
        LoginDialog login = openLogin(mine);
        assertTrue(login.isShowing());
        click(login.findViewById(R.id.tv_user_protocol));
        assertTrue(shadowOf((Activity) login.context).getNextStartedActivity().getDataString().endsWith("/agreement?type=1"));

        // For a non-negative nanoTime the tail is between 1000 and 9999, giving 11 digits: a
        // nanoTime ending in 12345 gives 12345 % 9000 = 3345, plus 1000 is 4345, so the phone is
        // 13800004345.
        String phone = "1380000" + (System.nanoTime() % 9000 + 1000);
        type(login, R.id.edit_phone, phone);
        click(login.getCodeButton);
        assertEquals("获取中", login.getCodeButton.getText().toString());
        // The button moves from its waiting text to a seconds countdown only once the backend has
        // answered, so the looper clock is pushed forward 200 ms on each poll.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return login.getCodeButton.getText().toString().matches("\\d+s");
        });
        assertFalse(login.getCodeButton.isClickable());
        // Moving the looper clock 61 s ahead runs the whole countdown, after which the button
        // shows its first text again and takes clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获得验证码", login.getCodeButton.getText().toString());
        assertTrue(login.getCodeButton.isClickable());

        // BackendServer.codeSentTo returns the code it issued for this phone, so the login sends a
        // code the backend accepts.
        type(login, R.id.edit_authcode, BackendServer.codeSentTo(phone));
        login.agreeCheckBox.setChecked(true);
        click(login.loginButton);
        waitForToast("登录成功！");
        assertFalse(login.isShowing());
        assertEquals(phone, new UserInfo(app).getMobilePhone());
        // The middle four digits are masked: 13800004345 gives 138 + **** + 4345.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), ((TextView) view(mine, R.id.phone_tv)).getText().toString());
        assertShown(true, view(mine, R.id.change_pwd_layout), view(mine, R.id.sign_email_layout));
    }

    /**
     * A logged-in user sees every Mine row start its screen or dialog, and deregistering logs off
     * only the phone stored at the time of confirming.
     */
    @Test
    public void mineTabRowsAndDeregister() {
        String phone = "1390000" + (System.nanoTime() % 9000 + 1000);
        // User info is written to prefs before the tab opens, so the fragment reads a logged-in
        // user as its rows are filled.
        AppPrefs.setTheUserInfo(app, "{\"mobilePhone\":\"" + phone + "\",\"memberType\":4,\"memberExpireTime\":0}");
        MineFragment mine = openMine();
        Activity main = mine.getActivity();
        assertEquals("版本 1.0.0", ((TextView) view(mine, R.id.version_text)).getText().toString());

        click(view(mine, R.id.copy_layout));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy row puts the user code on the clipboard, and the test reads it back from the
        // first clip item.
        assertEquals(unnamed.UserCodeUtils.getUserCode(app), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(view(mine, R.id.report_layout));
        // Report and customer service open the same screen, told apart only by the isReport extra,
        // which the customer service intent must not carry.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("isReport", false));
        click(view(mine, R.id.customer_service_layout));
        Intent service = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomerServiceActivity.class.getName(), service.getComponent().getClassName());
        assertFalse(service.hasExtra("isReport"));
        click(view(mine, R.id.answer_layout));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("/guide?mode=2"));
        click(view(mine, R.id.icon_layout));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("/guide?mode=1"));
        click(view(mine, R.id.change_pwd_layout));
        assertEquals(ChangePwdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(view(mine, R.id.login_arrow));
        // The login row opens the membership gate (type 5): its join dialog, fed by the goods list.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogJoinMember && d.isShowing()));

        // The unbind dialog, first opened for an earlier login, sends the phone logged in now.
        String earlier = "1380000" + (System.nanoTime() % 9000 + 1000);
        // The earlier phone is stored, the dialog is opened and dismissed, then the current phone
        // is stored before the second open and the confirm; the backend must then have only the
        // current phone in its logged-off set.
        AppPrefs.setTheUserInfo(app, "{\"mobilePhone\":\"" + earlier + "\",\"memberType\":4,\"memberExpireTime\":0}");
        click(view(mine, R.id.bind_phone_layout));
        mine.bindPhoneDialog.dismiss();
        AppPrefs.setTheUserInfo(app, "{\"mobilePhone\":\"" + phone + "\",\"memberType\":4,\"memberExpireTime\":0}");
        click(view(mine, R.id.bind_phone_layout));
        click(mine.bindPhoneDialog.findViewById(R.id.dialog_confirm));
        waitForToast("注销用户成功！");
        assertTrue(BackendServer.loggedOffPhones.contains(phone));
        assertFalse(BackendServer.loggedOffPhones.contains(earlier));
        // A successful logoff clears the stored phone, so the tab goes back to showing its login
        // row.
        assertEquals("", new UserInfo(app).getMobilePhone());
        assertShown(true, view(mine, R.id.login));

        // Once logged off, the logout row only raises a toast asking for a login.
        click(view(mine, R.id.logout_layout));
        assertEquals("您还未完成登录操作！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Binds an email after one failed try, is refused a second bind, then changes the email and
     * checks that the Mine rows show each stored value after a resume.
     */
    @Test
    public void bindThenChangeEmail() {
        AppPrefs.setTheUserInfo(app, "{\"mobilePhone\":\"13700001111\",\"memberType\":4,\"memberExpireTime\":0}");
        MineFragment mine = openMine();
        click(view(mine, R.id.sign_email_layout));
        Intent intent = shadowOf(mine.getActivity()).getNextStartedActivity();
        SignEmailActivity sign = Robolectric.buildActivity(SignEmailActivity.class, intent).setup().get();
        assertEquals("绑定邮箱", ((TextView) sign.findViewById(R.id.title_text)).getText().toString());

        // The backend unreachable: the failure message.
        System.setProperty("privatespace.backend", "http://127.0.0.1:1");
        sign.emailEdit.setText("me@example.com");
        click(sign.submitButton);
        waitForToast("绑定失败，请稍后重试");
        // The retry at the next click depends on this restart replacing the unreachable backend
        // setting.
        BackendServer.start();

        click(sign.submitButton);
        // A successful bind swaps the loading dialog for a result dialog, so the wait ends as soon
        // as the newest alert dialog is a different one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != sign.loadingDialog);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("邮箱绑定成功", shadowOf(result).getMessage().toString());
        assertTrue(UserManager.isEmailBound());
        result.dismiss();
        // Dismissing the result dialog finishes the screen only after the looper runs its
        // listener.
        idle();
        assertTrue(sign.isFinishing());

        // Built without an intent: once an email is bound, any further bind is refused with a
        // toast before anything is sent.
        SignEmailActivity again = Robolectric.buildActivity(SignEmailActivity.class).setup().get();
        again.emailEdit.setText("other@example.com");
        click(again.submitButton);
        waitForToast("您已绑定过邮箱");

        // The fragment reads its email rows again only on resume, so the pause and resume are
        // needed before checking the bound email and the change label.
        resumeMain();
        MineFragment mine2 = mine;
        assertEquals("me@example.com", ((TextView) view(mine2, R.id.email_value)).getText().toString());
        assertEquals("更换邮箱", ((TextView) view(mine2, R.id.set_sign_email)).getText().toString());
        click(view(mine2, R.id.sign_email_layout));
        intent = shadowOf(mine2.getActivity()).getNextStartedActivity();
        assertEquals(ChangeEmailActivity.class.getName(), intent.getComponent().getClassName());
        ChangeEmailActivity change = Robolectric.buildActivity(ChangeEmailActivity.class, intent).setup().get();
        change.emailEdit.setText("new@example.com");
        click(change.submitButton);
        waitForToast("邮箱更换成功");
        assertTrue(change.isFinishing());
        resumeMain();
        assertEquals("new@example.com", ((TextView) view(mine2, R.id.email_value)).getText().toString());
    }

    /**
     * The same Home tile opens SetPwdActivity while no password exists and ChangePwdActivity after
     * one has been saved.
     */
    @Test
    public void setThenChangePasswordFromHome() throws Exception {
        MainActivity main = PastResumeGate.openMain(null).get();
        RecyclerView functions = main.findViewById(R.id.functionList);
        // Measuring and laying out the list creates its child views; getChildAt then uses the
        // adapter index as the child index, which holds only while the tile is on screen and the
        // list has not scrolled.
        functions.measure(0, 0);
        functions.layout(0, 0, 1080, 1000);
        // The tile's position is looked up by its function name, so the test does not depend on
        // the order of the list.
        int setPwd = main.homeFragment.functions.indexOf(main.homeFragment.functions.stream()
                .filter(f -> f.getFunctionName().equals("设置密码/更换")).findFirst().get());
        click(functions.getChildAt(setPwd));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetPwdActivity.class.getName(), intent.getComponent().getClassName());
        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, intent).setup().get();
        set.pwdEdit.setText("1234");
        // A confirmation that differs from the password ("1234" against "1243") must leave no
        // password saved.
        set.confirmEdit.setText("1243");
        click(set.findViewById(R.id.pwd_save));
        assertFalse(UserManager.hasPassword());
        set.confirmEdit.setText("1234");
        click(set.findViewById(R.id.pwd_save));
        assertTrue(UserManager.hasPassword());
        assertTrue(set.isFinishing());

        // Past ClickUtils' 500 ms throttle of the same tile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The looper clock and the real clock are both moved past 500 ms, so the second tap on the
        // same tile is not dropped.
        Thread.sleep(600);
        click(functions.getChildAt(setPwd));
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePwdActivity.class.getName(), intent.getComponent().getClassName());
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
        // A wrong old password raises a toast and leaves the password as it was; only the right
        // old password saves "5678".
        change.oldEdit.setText("0000");
        change.pwdEdit.setText("5678");
        change.confirmEdit.setText("5678");
        click(change.findViewById(R.id.pwd_save));
        assertEquals("原密码错误", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        change.oldEdit.setText("1234");
        click(change.findViewById(R.id.pwd_save));
        assertEquals("5678", UserManager.getPassword());
        assertTrue(change.isFinishing());
    }

    /**
     * Sends a report from the report screen and checks that BackendServer recorded it with a
     * report prefix and that the text was also kept in prefs.
     */
    @Test
    public void reportIsSentToBackend() {
        MineFragment mine = openMine();
        click(view(mine, R.id.report_layout));
        Intent intent = shadowOf(mine.getActivity()).getNextStartedActivity();
        CustomerServiceActivity report = Robolectric.buildActivity(CustomerServiceActivity.class, intent).setup().get();
        assertEquals("举报", ((TextView) report.findViewById(R.id.title_text)).getText().toString());
        // The nanoTime suffix makes the text unique, so the contains check cannot match an entry
        // left in the static feedbacks collection by an earlier test.
        String text = "spam " + System.nanoTime();
        report.contentEdit.setText(text);
        click(report.findViewById(R.id.feedback_send));
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(BackendServer.feedbacks.contains("report|" + text));
        assertTrue(report.isFinishing());
        // The text sent is also saved under FeedbackContent; only its start is checked.
        assertTrue(AppPrefs.getPrefs(app).getString("FeedbackContent", "").startsWith(text));
    }
}
