/*
 * Builds the account page: initView binds each row and makes the fragment their single click
 * handler, and onResume fills the page through refreshAccountInfo and refreshVipInfo.
 * refreshAccountInfo reads permission, login and email state into fields, then, when logged in,
 * reads the stored email from the user table and sets the update row. refreshVipInfo picks one of
 * three header layouts from the stored user info. onClick sends each row to an activity, a mode
 * switch, a dialog or a local logout, and the gate, login, update and unbind flows end by calling
 * one or both refresh methods again.
 */
package com.cy.privatespace.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.privatespace.ChangePwdActivity;
import com.cy.privatespace.CustomerServiceActivity;
import com.cy.privatespace.PrivateSpaceApplication;
import com.cy.privatespace.R;
import com.cy.privatespace.base.BaseFragment;
import com.cy.privatespace.encrypted.UpdataEncryptedActivity;
import com.cy.privatespace.forgetpwd.ChangeEmailActivity;
import com.cy.privatespace.forgetpwd.SignEmailActivity;
import com.cy.privatespace.view.LoginDialog;
import com.tencent.mm.opensdk.utils.Log;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.AppInfoUtils;
import unnamed.AppPrefs;
import unnamed.BottomDialog;
import unnamed.ClickUtils;
import unnamed.DatabaseManager;
import unnamed.DeviceUtils;
import unnamed.LoadingDialog;
import unnamed.ModeSwitcher;
import unnamed.PermissionConstants;
import unnamed.UserCodeUtils;
import unnamed.UserManager;
import unnamed.AdGateManager;
import unnamed.UserInfo;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    public TextView mLoginText;
    public TextView mPhoneText;
    public TextView mVipText;
    public TextView mEmailText;
    public TextView emailValue;
    public ImageView mLoginArrow;
    public ImageView mHelpIcon;
    public ImageView statusIcon;
    public TextView versionText;
    public TextView updateText;
    public RelativeLayout changePwdLayout;
    public RelativeLayout encryptedLayout;
    public RelativeLayout emailLayout;
    public RelativeLayout serviceLayout;
    public RelativeLayout pwdLayout;
    public RelativeLayout modeLayout;
    public RelativeLayout updateLayout;
    public RelativeLayout bindPhoneLayout;
    public RelativeLayout logoutLayout;
    public RelativeLayout reportLayout;
    public RelativeLayout copyLayout;
    public TextView encryptedText;
    public BottomDialog bindPhoneDialog;
    /**
     * Holds the phone number that the unbind dialog's confirm listener reads at click time, not at
     * build time.
     */
    public String unbindPhoneNumber;
    /**
     * Set from UserManager by refreshAccountInfo only while permissions are granted. It decides
     * which email activity onClick opens and which label the email row shows.
     */
    public boolean hasEmail;
    /**
     * Non-null only while a dialog from showLoadingDialog is open. Its dismiss listener resets it,
     * so the update callback checks for null before dismissing.
     */
    public LoadingDialog loadingDialog;
    /**
     * The login dialog currently open, or null. showPrivacyDialog checks it so repeated taps do
     * not stack a second dialog.
     */
    public LoginDialog pendingDialog;

    /**
     * Only read while loggedIn is true, and only assigned under the same permission check that
     * sets loggedIn.
     */
    public SQLiteDatabase database;
    /**
     * When permissions are missing, loggedIn, database and hasEmail keep their earlier values
     * (false and null before the first grant), so the logged-in rows stay as laid out.
     */
    public boolean permissionGranted;
    public boolean loggedIn;

    public MineFragment() {
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Prefixes the installed version name with a label and shows it in the version row bound
        // in initView.
        versionText.setText("版本 " + AppInfoUtils.getVersionName(context));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        setupRootView(view, true);
        mLoginText = view.findViewById(R.id.login);
        mPhoneText = view.findViewById(R.id.phone_tv);
        mVipText = view.findViewById(R.id.vip_tv);
        mLoginArrow = view.findViewById(R.id.login_arrow);
        mHelpIcon = view.findViewById(R.id.icon_help);
        // The login text, its arrow and the help icon share this fragment as their listener, and
        // onClick tells them apart by view id.
        mLoginText.setOnClickListener(this);
        mHelpIcon.setOnClickListener(this);
        mLoginArrow.setOnClickListener(this);
        versionText = view.findViewById(R.id.version_text);
        changePwdLayout = view.findViewById(R.id.change_pwd_layout);
        encryptedLayout = view.findViewById(R.id.set_encrypted_layout);
        encryptedText = view.findViewById(R.id.set_encrypted_text);
        // The encrypted row starts hidden, and nothing in this class makes it visible again, even
        // though its click handler is registered below.
        encryptedLayout.setVisibility(View.GONE);
        emailLayout = view.findViewById(R.id.sign_email_layout);
        mEmailText = view.findViewById(R.id.set_sign_email);
        emailValue = view.findViewById(R.id.email_value);
        serviceLayout = view.findViewById(R.id.customer_service_layout);
        pwdLayout = view.findViewById(R.id.answer_layout);
        modeLayout = view.findViewById(R.id.icon_layout);
        updateLayout = view.findViewById(R.id.check_update_layout);
        statusIcon = view.findViewById(R.id.status_icon);
        updateText = view.findViewById(R.id.check_update_text);
        bindPhoneLayout = view.findViewById(R.id.bind_phone_layout);
        logoutLayout = view.findViewById(R.id.logout_layout);
        reportLayout = view.findViewById(R.id.report_layout);
        copyLayout = view.findViewById(R.id.copy_layout);
        changePwdLayout.setOnClickListener(this);
        encryptedLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        modeLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);

    }

    /**
     * Replaces any earlier reference with a new non-cancelable dialog. Registering the dismiss
     * listener clears the field once the dialog goes away.
     */
    public void showLoadingDialog(Activity activity) {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setOnDismissListener(this::clearLoadingDialog);
    }

    private void clearLoadingDialog(DialogInterface dialog) {
        loadingDialog = null;
    }

    /**
     * Dispatches by view id. Logout and unbind first read the stored mobile phone and return early
     * with a toast when it is empty, so neither acts for a visitor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_pwd_layout:
                Intent intent = new Intent();
                intent.setClass(context, ChangePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.set_encrypted_layout:
                Intent encryptedIntent = new Intent();
                encryptedIntent.setClass(context, UpdataEncryptedActivity.class);
                startActivity(encryptedIntent);
                break;
            // 登录
            case R.id.login:
            case R.id.login_arrow:
                // Opens the gate flow with argument 5. Only a finished flow redraws both the
                // account and VIP sections; a cancel leaves the page as it is.
                AdGateManager.getInstance().showJoinDialog(context,
                        5, new AdGateManager.AdFlowListener() {
                            @Override
                            public void onAdFinished() {
                                reloadAccount(MineFragment.this);
                                reloadVip(MineFragment.this);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case R.id.sign_email_layout:
                Intent emailIntent = new Intent();
                // hasEmail comes from the last refreshAccountInfo run, so before permissions were
                // ever granted it is false and the sign-up screen opens.
                if (hasEmail) {
                    emailIntent.setClass(context, ChangeEmailActivity.class);
                } else {
                    emailIntent.setClass(context, SignEmailActivity.class);
                }
                startActivity(emailIntent);
                break;
            case R.id.customer_service_layout:
            case R.id.report_layout:
                Intent serviceIntent = new Intent(context, CustomerServiceActivity.class);
                // Both rows open the same activity, and only the report row adds the isReport
                // extra.
                if (v.getId() == R.id.report_layout) {
                    serviceIntent.putExtra("isReport", true);
                }
                startActivity(serviceIntent);
                break;
            case R.id.answer_layout:
                // Both mode rows call the same switcher and differ only in the mode code passed.
                ModeSwitcher.switchMode(context, 2);
                break;
            case R.id.icon_layout:
                ModeSwitcher.switchMode(context, 1);
                break;
            // 退出登录
            case R.id.logout_layout:
                UserInfo userInfo = new UserInfo(context);
                String mobilePhone = userInfo.getMobilePhone();
                if (TextUtils.isEmpty(mobilePhone)) {
                    Toast.makeText(context, "您还未完成登录操作！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 重置为未登录的用户信息
                String s = "{\"mobilePhone\":\"\",\"memberType\":\"4\",\"memberExpireTime\":\"0\"}";
                AppPrefs.setTheUserInfo(context, s);
                AppPrefs.setMemberLoginLocalRecord(context, true);
                // Only the header is redrawn here. Account rows keep their current visibility
                // until refreshAccountInfo runs again, for example on the next resume.
                refreshVipInfo();
                Toast.makeText(context, "账号退出成功！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.check_update_layout:
                // The loading dialog is shown before the check starts. The callback dismisses it
                // only if it is still open, then re-reads the update state to redraw the update
                // row.
                showLoadingDialog(context);
                PrivateSpaceApplication.checkUpdate(context, () -> {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    refreshAccountInfo();
                });
                break;
            case R.id.icon_help:
                // ClickUtils can reject rapid repeat taps on this id. showPrivacyDialog also
                // returns while a dialog is already showing.
                if (!(ClickUtils.isClickForbidden(v.getId()))) {
                    showPrivacyDialog();
                }
                break;
            case R.id.bind_phone_layout: {
                UserInfo unbindPhoneInfo = new UserInfo(context);
                String mobilePhoneNumber = unbindPhoneInfo.getMobilePhone();
                if (TextUtils.isEmpty(mobilePhoneNumber)) {
                    Toast.makeText(context, "您还未完成登录操作！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The number is read fresh on each tap and is the one the dialog sends.
                showUnbindPhoneDialog(mobilePhoneNumber);
                break;
            }
            case R.id.copy_layout:
                // The clip is labelled answer and holds the value from DeviceUtils.getAnswer. No
                // toast confirms the copy.
                ClipboardManager clipboard = (ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE); //获取剪贴板管理器
                ClipData clipData = ClipData.newPlainText("answer",
                        DeviceUtils.getAnswer(context));
                clipboard.setPrimaryClip(clipData);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each return to the page redraws both sections, so changes made in the activities opened
        // from onClick appear here.
        super.onResume();
        refreshAccountInfo();
        refreshVipInfo();
    }

    /**
     * The permission check gates every state read. Any exception is printed and swallowed, and the
     * view updates below still run with whatever the fields held before.
     */
    public final void refreshAccountInfo() {
        try {
            permissionGranted = DeviceUtils.hasPermissions(PrivateSpaceApplication.appContext, PermissionConstants.REQUIRED);
            if (permissionGranted) {
                loggedIn = UserManager.isLoggedIn();
                database = DatabaseManager.getInstance().getDatabase();
                hasEmail = UserManager.isEmailBound();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String email = null;
        // The password and email rows are only made visible here. This method never hides them
        // again when loggedIn is false.
        if (loggedIn) {
            changePwdLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.VISIBLE);
            // Queries the email column of every row in the user table. The loop keeps the last
            // row's value, so with no rows email stays null.
            Cursor emailCursor = database.query("user", new String[]{"email"},
                    null, null, null,
                    null, null);
            while (emailCursor.moveToNext()) {
                email = emailCursor.getString(emailCursor.getColumnIndex("email"));
            }
            emailCursor.close();
            // This local flag, computed from the table value, decides whether the address is
            // shown. The label on the next line reads the field set from UserManager instead.
            boolean hasEmail = null != email && !email.equals("") && !email.isEmpty();
            mEmailText.setText(context.getString(this.hasEmail ? R.string.change_email : R.string.sign_email));
            emailValue.setText(!hasEmail ? "" : email);
        }
        // The update row is left untouched for the one channel named here, and also when
        // permissions are missing.
        String channel = DeviceUtils.getUmengChannel(context);
        if (!channel.equals("xiaomi")) {//检测更新
            if (permissionGranted) {
                boolean hasNewVersion = AppPrefs.hasNewVersion(context);
                // The row is shown only when a newer version is recorded. Type 0 shows the
                // newest-version text, types 1 to 8 show the found-new-version text with their own
                // icon, and any other value leaves text and icon as they were.
                if (hasNewVersion) {
                    updateLayout.setVisibility(View.VISIBLE);
                    int updateType = AppPrefs.getUpdateType(context);
                    if (updateType == 0) {
                        updateText.setText(context.getString(R.string.newest_version));
                        statusIcon.setImageResource(R.drawable.mine_new);
                    } else if (updateType == 1) {
                        updateText.setText(context.getString(R.string.found_new_version));
                        statusIcon.setImageResource(R.drawable.mine_check1);
                    } else if (updateType == 2) {
                        updateText.setText(context.getString(R.string.found_new_version));
                        statusIcon.setImageResource(R.drawable.mine_check2);
                    } else if (updateType == 3) {
                        updateText.setText(context.getString(R.string.found_new_version));
                        statusIcon.setImageResource(R.drawable.mine_check3);
                    } else if (updateType == 4) {
                        updateText.setText(context.getString(R.string.found_new_version));
                        statusIcon.setImageResource(R.drawable.mine_check4);
                    } else if (updateType == 5) {
                        updateText.setText(context.getString(R.string.found_new_version));
                        statusIcon.setImageResource(R.drawable.mine_check5);
                    } else if (updateType == 6) {
                        updateText.setText(context.getString(R.string.found_new_version));
                        statusIcon.setImageResource(R.drawable.mine_check6);
                    } else if (updateType == 7) {
                        updateText.setText(context.getString(R.string.found_new_version));
                        statusIcon.setImageResource(R.drawable.mine_check7);
                    } else if (updateType == 8) {
                        updateText.setText(context.getString(R.string.found_new_version));
                        statusIcon.setImageResource(R.drawable.mine_check8);
                    }
                }
            }
        }
    }

    /**
     * Chooses the header by expire time first, then by phone. If the expire value is at or after
     * the current millis, the member layout is shown, so an expire equal to now still counts.
     * Otherwise a non-empty phone gives the lapsed layout and an empty phone gives the visitor
     * layout.
     */
    public final void refreshVipInfo() {
        UserInfo userInfo = new UserInfo(context);
        long expire = userInfo.getVipExpireTime();
        if (expire >= System.currentTimeMillis()) {
            //会员用户
            mLoginText.setVisibility(View.GONE);
            mPhoneText.setVisibility(View.VISIBLE);
            mVipText.setVisibility(View.VISIBLE);
            mLoginArrow.setVisibility(View.GONE);
            String memberTypeName = userInfo.getMemberTypeName();
            mVipText.setText(memberTypeName);
            // A member without a phone sees a prompt to bind one and the help icon. Tapping that
            // icon opens the login dialog.
            if (TextUtils.isEmpty(userInfo.getMobilePhone())) {
                mHelpIcon.setVisibility(View.VISIBLE);
                mPhoneText.setText("请绑定手机号防止信息丢失");
            } else {
                mHelpIcon.setVisibility(View.GONE);
                mPhoneText.setText(userInfo.getDisplayPhone() + "");
            }
        } else {
            String mobilePhoneNumber = userInfo.getMobilePhone();
            if (TextUtils.isEmpty(mobilePhoneNumber)) {
                //未登录用户
                mLoginText.setVisibility(View.VISIBLE);
                mLoginArrow.setVisibility(View.VISIBLE);
                mHelpIcon.setVisibility(View.GONE);
                mPhoneText.setVisibility(View.GONE);
                mVipText.setVisibility(View.GONE);
            } else {
                //已登录，过期用户
                mLoginText.setVisibility(View.GONE);
                mPhoneText.setVisibility(View.VISIBLE);
                mVipText.setVisibility(View.VISIBLE);
                mLoginArrow.setVisibility(View.VISIBLE);
                mHelpIcon.setVisibility(View.GONE);
                mPhoneText.setText(userInfo.getDisplayPhone() + "");
                mVipText.setText("开通会员用户，尊享属特权");
            }
        }
    }

    /**
     * Static setter used from the anonymous listener in showPrivacyDialog. It returns the dialog
     * passed in so the call can be chained.
     */
    public static LoginDialog setPendingDialog(MineFragment fragment, LoginDialog dialog) {
        fragment.pendingDialog = dialog;
        return dialog;
    }

    public final void showPrivacyDialog() {
        // Returns early while a dialog is already on screen, so repeated taps do not build another
        // one.
        if (null != pendingDialog && pendingDialog.isShowing()) {
            return;
        }
        pendingDialog = new LoginDialog(context);
        pendingDialog.show();
        pendingDialog.setLoginListener(new LoginDialog.LoginListener() {
            @Override
            public void onLoginSuccess() {
                // Both login success and close clear the reference, but only success redraws the
                // account and VIP sections.
                setPendingDialog(MineFragment.this, null);
                reloadAccount(MineFragment.this);
                reloadVip(MineFragment.this);
            }

            @Override
            public void onClose() {
                setPendingDialog(MineFragment.this, null);
            }
        });
        // A dismiss by any other route also clears the field, so the next tap builds a fresh
        // dialog.
        pendingDialog.setOnDismissListener(this::clearPendingDialog);
    }

    private void clearPendingDialog(DialogInterface dialog) {
        pendingDialog = null;
    }

    /**
     * Static wrappers let anonymous listeners refresh a given fragment instance.
     */
    public static void reloadAccount(MineFragment fragment) {
        fragment.refreshAccountInfo();
    }

    public static void reloadVip(MineFragment fragment) {
        fragment.refreshVipInfo();
    }

    public final void showUnbindPhoneDialog(final String phoneNumber) {
        // Built on the first call only; later calls show the same dialog again. The confirm action
        // sends the phoneNumber of the latest call.
        unbindPhoneNumber = phoneNumber;
        if (bindPhoneDialog == null) {
            BottomDialog.BottomDialogBuilder builder = new BottomDialog.BottomDialogBuilder(context);
            builder.setMode(9);
            builder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds text/plain request parts: user code, package name, the number stored
                    // by the latest call, and a fixed type code.
                    Map<String, RequestBody> params = new HashMap<>();
                    MediaType type = MediaType.parse("text/plain");
                    params.put("usercode", RequestBody.create(type, UserCodeUtils.getUserCode(context)));
                    params.put("packagename", RequestBody.create(type, context.getPackageName()));
                    params.put("mobilephone", RequestBody.create(type, unbindPhoneNumber));
                    params.put("type", RequestBody.create(type, "89"));
                    ApiClient.post(context, "https://settings.example/AppSettings.ashx", params, new ApiCallback() {
                        @Override
                        public void onFailure(String errorMsg) {
                            // Failure only toasts and logs. The stored user info and the header
                            // stay unchanged.
                            Toast.makeText(context, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                            Log.e("test", "注销用户失败：" + errorMsg);
                        }

                        @Override
                        public void onSuccess(String response) {
                            Toast.makeText(context, "注销用户成功！", Toast.LENGTH_SHORT).show();
                            // The raw response becomes the stored user info, and only the header
                            // is redrawn from it. Account rows wait for the next
                            // refreshAccountInfo.
                            AppPrefs.setTheUserInfo(context, response);
                            reloadVip(MineFragment.this);
                        }
                    });
                }
            });
            bindPhoneDialog = builder.build();
        }
        bindPhoneDialog.show();
    }
}
