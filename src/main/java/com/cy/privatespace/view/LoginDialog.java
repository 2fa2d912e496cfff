/*
 * Runs a phone-number and SMS-code login inside a full-screen dialog that slides up from the
 * bottom. The get-code button checks the number and sends it with a timestamp and signature
 * through ApiClient; on success it starts a once-per-second countdown that keeps the button
 * disabled. The login button checks the number, code and agreement checkbox, posts them signed,
 * and on a JSON code of 1 sends a LoginRequest. Only a reply without "logoff" closes the dialog
 * and calls onLoginSuccess. show and dismiss bracket the dialog with a status bar color change and
 * its restore.
 */
package com.cy.privatespace.view;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.moying.hipdeap.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.BaseDialog;
import unnamed.LoginRequest;
import unnamed.ModeSwitcher;
import unnamed.SignUtils;
import unnamed.StatusBarUtils;
import unnamed.UserCodeUtils;

/**
 * 登录界面dialog
 */

public class LoginDialog extends BaseDialog implements View.OnClickListener {


    public Context context;
    public EditText phoneEdit;
    public EditText codeEdit;
    public TextView getCodeButton;
    public TextView loginButton;
    public TextView serviceAgreementText;
    public TextView privacyPolicyText;
    public CheckBox agreeCheckBox;


    /**
     * Seconds left on the get-code button; reset to 60 when the countdown finishes so the next
     * request starts from the same value.
     */
    public int countdown = 60;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the dialog; both the first post from onSuccess and every countdown tick go through it.
     */
    public Handler handler = new Handler();
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements before drawing, so from 60 the button shows 59s and counts down
            // to 0s. The next tick drops countdown to -1, restores the enabled button and resets
            // the value, about 61 seconds after the first post.
            countdown--;
            if (countdown > -1) {
                getCodeButton.setClickable(false);
                getCodeButton.setBackground(context.getResources().getDrawable(R.drawable.bg_get_code_disabled));
                getCodeButton.setText(countdown + "s");
                // Reposting itself schedules the next tick; the chain ends only in the else
                // branch.
                handler.postDelayed(countdownTask, 1000);
            } else {
                getCodeButton.setClickable(true);
                countdown = 60;
                getCodeButton.setBackground(context.getResources().getDrawable(R.drawable.bg_get_code_enabled));
                getCodeButton.setText("获得验证码");
                // Removes any queued copy of this task, so a leftover post cannot start a second
                // chain after the reset.
                handler.removeCallbacks(countdownTask);
            }
        }
    };

    /**
     * Holds the status bar color read in show; dismiss writes it back.
     */
    public int savedStatusBarColor;
    public LoginListener loginListener;

    public interface LoginListener {
        void onClose();

        void onLoginSuccess();
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }


    /**
     * The context is cast to Activity in show and dismiss, so it must be an Activity or those
     * calls throw ClassCastException.
     */
    public LoginDialog(Context context) {
        super(context, R.style.LoginDialogTheme);
        this.context = context;

    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_login;
    }

    @Override
    public void initView() {
        setupWindow();
        findViewById(R.id.iv_close).setOnClickListener(this);
        phoneEdit = findViewById(R.id.edit_phone);
        codeEdit = findViewById(R.id.edit_authcode);
        getCodeButton = findViewById(R.id.tv_get_authcode);
        loginButton = findViewById(R.id.tv_login);
        agreeCheckBox = findViewById(R.id.cb_yes);
        serviceAgreementText = findViewById(R.id.tv_user_protocol);
        privacyPolicyText = findViewById(R.id.tv_privacy_protocol);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        serviceAgreementText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
    }

    @Override
    public AnimatorSet getEnterAnimator() {
        return null;
    }

    @Override
    public AnimatorSet getExitAnimator() {
        return null;
    }


    @Override
    public void show() {
        // The color is saved before the delayed change below, so dismiss can put back the color
        // the screen had before the dialog appeared.
        savedStatusBarColor = StatusBarUtils.getStatusBarColor((Activity) context);
        // The status bar turns white 300 ms after the dialog is shown, unless it closed by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing())
                    StatusBarUtils.setStatusBarColor((Activity) context, context.getResources().getColor(com.bytedance.sdk.openadsdk.R.color.white), true);
            }
        }, 300);
        super.show();
    }

    @Override
    public void dismiss() {
        // Each call to dismiss, including the ones after the close button and after a successful
        // login, restores the color saved by show.
        StatusBarUtils.setStatusBarColor((Activity) context, savedStatusBarColor, false);
        super.dismiss();
    }


    /**
     * Match-parent in both directions with bottom gravity makes the dialog cover the window; the
     * animation style sets how it enters and leaves.
     */
    public final void setupWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.LoginDialogAnimation);//设置窗口弹出动画
    }

    @Override
    public void onClick(View view) {
        // Each branch that sends a request first validates the fields locally and returns early
        // with a toast, so no request goes out on rejected input.
        switch (view.getId()) {
            case R.id.iv_close:
                if (loginListener != null) {
                    dismiss();
                    loginListener.onClose();
                }
                break;
            case R.id.tv_get_authcode://获取验证码
                // The number is trimmed before both checks; an empty value and any length other
                // than 11 characters are rejected, but the characters themselves are not checked.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    Toast.makeText(context, "手机号不能为空哦！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phoneEdit.getText().toString().trim().length() != 11) {
                    Toast.makeText(context, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled and shows a busy label before the request goes out, so
                // repeated taps cannot send a second request while one is pending.
                codeEdit.requestFocus();
                getCodeButton.setClickable(false);
                getCodeButton.setBackground(context.getResources().getDrawable(R.drawable.bg_get_code_disabled));
                getCodeButton.setText("获取中");
                Map<String, RequestBody> codeParams = new HashMap<>();
                MediaType textType = MediaType.parse("text/plain");
                String phone = phoneEdit.getText().toString().trim();
                // The same timespan string is both sent and signed, so SIGN always corresponds to
                // the num and timespan fields of this request.
                String timespan = "" + System.currentTimeMillis();
                // The signed text is the phone, the timestamp and the sign_secret string resource,
                // joined by "|" in that order.
                String sign = SignUtils.sign(phone + "|" + timespan + "|" + context.getString(R.string.sign_secret));
                codeParams.put("num", RequestBody.create(textType, phone));
                codeParams.put("timespan", RequestBody.create(textType, timespan));
                codeParams.put("SIGN", RequestBody.create(textType, sign));
                ApiClient.post(context, "https://api.example/privatespace/getauthcode", codeParams, new ApiCallback() {
                    @Override
                    public void onFailure(String msg) {
                        // Failure restores the enabled background and label so the user can try
                        // again; the countdown is not started.
                        Toast.makeText(context, "请检查您的网络，稍后重试", Toast.LENGTH_SHORT).show();
                        getCodeButton.setClickable(true);
                        getCodeButton.setBackground(context.getResources().getDrawable(R.drawable.bg_get_code_enabled));
                        getCodeButton.setText("获得验证码");
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The countdown begins one second after the request succeeds; the response
                        // body is not read.
                        handler.postDelayed(countdownTask, 1000);
                    }
                });

                break;


            case R.id.tv_login:
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    Toast.makeText(context, "手机号不能为空哦！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phoneEdit.getText().toString().trim().length() != 11) {
                    Toast.makeText(context, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    Toast.makeText(context, "请填写验证码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Login is refused until the agreement checkbox is ticked, and this is checked
                // after the phone and code checks.
                if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(context, "请仔细阅读服务协议和隐私政策后勾选同意！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, RequestBody> loginParams = new HashMap<>();
                MediaType loginTextType = MediaType.parse("text/plain");
                String loginPhone = phoneEdit.getText().toString().trim();
                String authCode = codeEdit.getText().toString().trim();
                String loginTimespan = "" + System.currentTimeMillis();
                // The login signature covers the phone, code, timestamp and secret joined by "|"
                // in that order; the form fields carry the same phone, code and timespan strings.
                String loginSign = SignUtils.sign(loginPhone + "|" + authCode + "|" + loginTimespan + "|" + context.getString(R.string.sign_secret));
                loginParams.put("code", RequestBody.create(loginTextType, authCode));
                loginParams.put("num", RequestBody.create(loginTextType, loginPhone));
                loginParams.put("timespan", RequestBody.create(loginTextType, loginTimespan));
                loginParams.put("SIGN", RequestBody.create(loginTextType, loginSign));
                ApiClient.post(context, "https://api.example/privatespace/verifyauthcode", loginParams, new ApiCallback() {
                    @Override
                    public void onFailure(String msg) {
                        Toast.makeText(context, "请检查您的网络，稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // A missing or non-integer "code" field throws JSONException, which
                            // lands in the catch and shows the same wrong-code toast as a code
                            // other than 1.
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            if (code == 1) {
                                // A code of 1 starts a second request: the LoginRequest carries
                                // the stored user code and the verified phone, and its failure is
                                // also reported as a wrong code.
                                LoginRequest loginRequest = new LoginRequest(context);
                                loginRequest.userCode = UserCodeUtils.getUserCode(context);
                                loginRequest.phone = loginPhone;
                                loginRequest.send(new ApiCallback() {
                                    @Override
                                    public void onFailure(String msg) {
                                        Toast.makeText(context, "验证码错误！！！", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        // Any reply body containing "logoff" is treated as a
                                        // cancelled number and leaves the dialog open; every other
                                        // reply counts as success.
                                        if(response.contains("logoff")){
                                            Toast.makeText(context, "此手机号已注销！", Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(context, "登录成功！", Toast.LENGTH_SHORT).show();
                                            if (loginListener != null) {
                                                // dismiss runs before onLoginSuccess, so the status
                                                // bar color is already restored when the listener
                                                // acts.
                                                dismiss();
                                                loginListener.onLoginSuccess();
                                            }
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(context, "验证码错误！！！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, "验证码错误！！！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case R.id.tv_user_protocol:
                // The service-agreement link passes type 1 and the privacy link passes type 2 to
                // ModeSwitcher.openAgreement.
                ModeSwitcher.openAgreement(context, 1);
                break;
            case R.id.tv_privacy_protocol:
                ModeSwitcher.openAgreement(context, 2);
                break;
        }


    }
}
