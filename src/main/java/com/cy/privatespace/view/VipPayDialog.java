/*
 * Shows a full-screen VIP purchase dialog with three packages, two payment options, a countdown
 * and a pay button. initView sizes the window, binds the views and starts a countdown whose
 * deadline is kept in preferences, so reopening the dialog resumes the same deadline until it
 * passes. The pay button either starts payment at once or first shows a LoginDialog. Payment hands
 * the chosen package price, pay way and user code to PaymentHelper. Callers should call
 * setGoodsList before the views are built and setListener before a payment can succeed, since
 * price labels are filled by refreshPriceOptions and the success path calls the listener directly.
 */
package com.cy.privatespace.view;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cy.privatespace.R;
import com.cy.privatespace.promotion.FunnelEventUtils;
import com.cy.privatespace.promotion.GoodsListBean;
import com.cy.privatespace.promotion.SPUtils;

import unnamed.AppPrefs;
import unnamed.BaseDialog;
import unnamed.ClickUtils;
import unnamed.DeviceUtils;
import unnamed.ModeSwitcher;
import unnamed.PaymentHelper;
import unnamed.SplashPrefs;
import unnamed.UserInfo;

public class VipPayDialog extends BaseDialog implements View.OnClickListener {

    public RelativeLayout option3Layout;
    public TextView option3PriceText;
    public TextView option1PriceText;
    public TextView option2PriceText;
    public RelativeLayout option1Layout;
    public RelativeLayout option2Layout;
    public TextView closeButton;
    public TextView payButton;
    public TextView discountText;
    public PayDialogListener listener;
    public Context context;
    public RelativeLayout wechatLayout;
    public RelativeLayout alipayLayout;
    public CheckBox alipayCheckBox;
    public CheckBox wechatCheckBox;
    public TextView specialPriceText;
    public GoodsListBean goodsList;
    /**
     * Passed to PaymentHelper as fromType; callers change it through setOrderQuantity.
     */
    public int orderQuantity = 5;
    public CheckBox huaweiCheckBox;
    public TextView agreementText;
    public TextView hourText;
    public TextView minuteText;
    public TextView secondText;
    public TextView oldPriceText1;
    public TextView oldPriceText2;
    public TextView oldPriceText3;
    /**
     * Holds the login dialog while it is open; every close path resets it to null so
     * showMemberDialog can build a new one.
     */
    public LoginDialog memberDialog;
    public int payWay = 1;//支付方式，默认微信
    public int selectedPackage = 3; //用户选择的套餐，默认是3
    /**
     * Self-rescheduling loop: each message reads the stored deadline, updates the three labels and
     * posts the next message 20 ms later, so the labels refresh about 50 times a second.
     */
    public Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            DeviceUtils.computeRemainingTime(AppPrefs.getCountdownTime(context), (hours, minutes, seconds) -> {
                hourText.setText(hours + "");
                minuteText.setText(minutes + "");
                secondText.setText(seconds + "");
                // Stops once the reported hours and minutes are both zero, whatever the seconds,
                // and then treats the expiry like a user cancel.
                if (hours == 0 && minutes == 0) {
                    countdownHandler.removeCallbacksAndMessages(null);
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                } else {
                    // 继续发送消息，20ms后再次执行handleMessage方法
                    countdownHandler.sendEmptyMessageDelayed(0, 20);
                }

            });

            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.dialog_vip_login_pay;
    }

    @Override
    public AnimatorSet getEnterAnimator() {
        return null;
    }

    @Override
    public AnimatorSet getExitAnimator() {
        return null;
    }

    public VipPayDialog(Context context) {
        super(context, R.style.BaseDialog);
        this.context = context;
    }

    @Override
    public void initView() {
        setupWindowLayout();
        // Tapping outside cancels the dialog; Dialog.cancel ends in dismiss, so the countdown is
        // still stopped on that path, but onClick, onCancel and the close event are not involved.
        setCanceledOnTouchOutside(true);
        initViews();
        // Views are bound first because the first countdown message writes to the time labels.
        initCountdown();
    }

    @Override
    public void dismiss() {
        // Clearing pending messages stops the countdown loop from touching the labels or calling
        // onCancel after the dialog is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_button:
                if (ClickUtils.isClickForbidden(R.id.pay_button)) {
                    return;
                }
                // On this channel the agreement checkbox must be ticked. If it is not, an
                // AgreementDialog is shown; on acceptance the box is ticked and the pay button
                // clicked again, which re-enters this branch with the box checked.
                if (DeviceUtils.getUmengChannel(context).equals("huawei")) {
                    //华为包增加判断，是否勾选隐私协议
                    if (!huaweiCheckBox.isChecked()) {//没有勾选
                        AgreementDialog agreementDialog = new AgreementDialog(context);
                        agreementDialog.setListener(() -> {
                            huaweiCheckBox.setChecked(true);
                            payButton.performClick();
                        });
                        agreementDialog.show();
                        return;
                    }
                }

                // && binds tighter than ||, so payment starts directly when the review flag is set
                // without a pay login, or whenever the local member-login record is false;
                // otherwise the user logs in first.
                if (AppPrefs.isReviewed(context)
                        && !SplashPrefs.isUserPayLogin(context)
                        || !AppPrefs.getMemberLoginLocalRecord(context)
                ) {
                    DeviceUtils.sendVipDialogEvent(context, "二次弹窗购买", 3);
                    startPayment();
                } else {
                    showMemberDialog();
                }
                break;
            case R.id.close_button:
            // Both close controls dismiss, notify onCancel and send the close event.
            case R.id.close_iv:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                DeviceUtils.sendVipDialogEvent(context, "二次弹窗关闭", 3);
                break;
            // Selecting a package only updates the highlight and the discount text; startPayment
            // reads selectedPackage later.
            case R.id.option3_layout:
                selectedPackage = 3;
                refreshPriceOptions();
                break;
            case R.id.option1_layout:
                selectedPackage = 1;
                refreshPriceOptions();
                break;
            case R.id.option2_layout:
                selectedPackage = 2;
                refreshPriceOptions();
                break;
            case R.id.wechat_layout:
                payWay = 1;
                refreshPayWay();
                break;
            case R.id.alipay_layout:
                payWay = 2;
                refreshPayWay();
                break;
            case R.id.agreement_text:
                ModeSwitcher.openMemberAgreement(context);
                break;

        }
    }

    public final void initCountdown() {
        long countdownTime = AppPrefs.getCountdownTime(context);
        long now = System.currentTimeMillis();
        // A zero or already passed deadline is replaced with a fresh one, while a future deadline
        // is kept, so the countdown carries on across dialog instances.
        if (countdownTime == 0 || countdownTime < now) {
            Long aLong = DeviceUtils.getTimeAfter10Minutes();
            AppPrefs.setCountdownTime(context, aLong);
        }
        // Runs the first tick immediately instead of waiting for a delay.
        countdownHandler.sendEmptyMessage(0);
    }

    public final void initViews() {

        TextView titleText = findViewById(R.id.vip_pay_title);

        View closeIv = findViewById(R.id.close_iv);
        closeIv.setOnClickListener(this);

        specialPriceText = findViewById(R.id.spec_price);

        hourText = findViewById(R.id.hour_text);
        minuteText = findViewById(R.id.minute_text);
        secondText = findViewById(R.id.second_text);

        option3Layout = findViewById(R.id.option3_layout);
        option3PriceText = findViewById(R.id.option3_price_text);

        oldPriceText1 = findViewById(R.id.old_price_text_1);
        oldPriceText2 = findViewById(R.id.old_price_text_2);
        oldPriceText3 = findViewById(R.id.old_price_text_3);
        // Draws the original prices struck through.
        oldPriceText1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPriceText2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPriceText3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        option1Layout = findViewById(R.id.option1_layout);
        option1PriceText = findViewById(R.id.option1_price_text);
        option2Layout = findViewById(R.id.option2_layout);
        option2PriceText = findViewById(R.id.option2_price_text);
        discountText = findViewById(R.id.discount_text);

        option3Layout.setOnClickListener(this);
        option1Layout.setOnClickListener(this);

        option2Layout.setOnClickListener(this);

        closeButton = findViewById(R.id.close_button);
        payButton = findViewById(R.id.pay_button);

        payButton.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        agreementText = findViewById(R.id.agreement_text);
        huaweiCheckBox = findViewById(R.id.huawei_checkbox);
        agreementText.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the checkbox's space in the layout on other channels.
        huaweiCheckBox.setVisibility(
                DeviceUtils.getUmengChannel(context).equals("huawei") ?
                        View.VISIBLE : View.INVISIBLE);

        wechatLayout = findViewById(R.id.wechat_layout);
        alipayLayout = findViewById(R.id.alipay_layout);
        alipayCheckBox = findViewById(R.id.alipay_checkbox);
        wechatCheckBox = findViewById(R.id.wechat_checkbox);

        //关闭checkbox 点击功能
        alipayCheckBox.setClickable(false);
        wechatCheckBox.setClickable(false);

        // The checkboxes only mirror payWay; taps on the surrounding layouts change it.
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);

        // Applies the default package 3 and pay way 1, and fills the price labels if goods were
        // already set.
        refreshPriceOptions();
        refreshPayWay();
    }

    @Override
    public void show() {
        super.show();
    }

    //启动支付流程
    public final void startPayment() {

        // Without goods data there is nothing to price, so the click does nothing.
        if (goodsList == null) {
            return;
        }
        String payPrice = "0.01";//default
        // Package numbers map to result indices 3→0, 1→1 and 2→2, the same mapping
        // refreshPriceOptions uses; the "0.01" default is kept only for a number outside 1–3.
        if (selectedPackage == 1) {
            payPrice = "" + goodsList.getResult().get(1).getPrice();
        } else if (selectedPackage == 2) {
            payPrice = "" + goodsList.getResult().get(2).getPrice();
        } else if (selectedPackage == 3) {
            payPrice = "" + goodsList.getResult().get(0).getPrice();
        }

        // The context must be an Activity, or this cast throws ClassCastException.
        PaymentHelper paymentHelper = new PaymentHelper((Activity) context);
        paymentHelper.payType = payWay;
        paymentHelper.userCode = AppPrefs.getTheUserCode(context);
        paymentHelper.price = payPrice;
        paymentHelper.fromType = orderQuantity;
        paymentHelper.selectedPlan = selectedPackage;
        // The description is the pay way label followed by the price; for example, pay way 2 and
        // price "68" give "支付宝支付68元".
        paymentHelper.payDescription = (payWay == 1 ? "微信支付" : "支付宝支付") + payPrice + "元";
        paymentHelper.pay(goodsList, new PaymentHelper.PaymentListener() {
            @Override
            public void onFail(String reason) {
                String info = "payFail2：" + reason;

                // A failed payment drops the saved order id, and nothing is shown to the user.
                SPUtils.clearOrderId(context);
            }

            @Override
            public void onSuccess() {

                // Success dismisses the dialog, records the bought package as the member type and
                // calls onPaid, which requires setListener to have been called.
                dismiss();

                DeviceUtils.setMemberType(context, paymentHelper.selectedPlan);
                listener.onPaid();

                DeviceUtils.doNothing(context, "付费");
                //提示
                Toast.makeText((Activity) context, "恭喜您已成为尊贵的VIP会员", Toast.LENGTH_LONG).show();
                //上报会员支付成功事件

                String eventId = FunnelEventUtils.getInstance(context).getJointEventItemId(FunnelEventUtils.new_user_pay, 3);

                // Funnel step 3 is a completed payment; onPending reports step 2 for the same
                // event.
                FunnelEventUtils.getInstance(context).reportEvent(eventId);
            }

            @Override
            public void onPending() {

                // A pending payment reports step 2 of the same funnel event.
                String eventId = FunnelEventUtils.getInstance(context).getJointEventItemId(FunnelEventUtils.new_user_pay, 2);

                FunnelEventUtils.getInstance(context).reportEvent(eventId);
            }
        });
    }

    public void setOrderQuantity(int orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    public void setGoodsList(GoodsListBean goodsList) {
        // Only stores the data; the labels update on the next refreshPriceOptions call.
        this.goodsList = goodsList;
    }

    public final void showMemberDialog() {
        // A new login dialog is created only when none is showing, so repeated pay clicks don't
        // stack dialogs.
        if (memberDialog == null || !memberDialog.isShowing()) {
            memberDialog = new LoginDialog(context);
            memberDialog.show();
            memberDialog.setLoginListener(new LoginDialog.LoginListener() {
                @Override
                public void onClose() {
                    memberDialog = null;
                }

                @Override
                public void onLoginSuccess() {
                    memberDialog = null;
                    // Clears the local login record after a successful login.
                    AppPrefs.setMemberLoginLocalRecord(context, false);
                    //如果是用户已经是VIP，不需要支付，这里需要判断一次
                    UserInfo userInfo = new UserInfo(context);
                    // An unexpired VIP time means the user is already a member, so the dialog
                    // closes and reports onPaid without charging; otherwise payment starts.
                    if (userInfo.getVipExpireTime() >= System.currentTimeMillis()) {
                        Toast.makeText(context, "您已是尊贵的会员", Toast.LENGTH_SHORT).show();
                        dismiss();
                        listener.onPaid();
                    } else {
                        startPayment();
                    }
                }
            });
            // Dismissal by any path also drops the reference.
            memberDialog.setOnDismissListener(dialog -> memberDialog = null);
        }
    }

    public final void refreshPriceOptions() {
        // Each branch highlights the selected package and resets the other two. The discount is
        // the original price minus the sale price of the same result entry; for example, 98 and 68
        // show a discount of 30.
        switch (selectedPackage) {
            case 1:
                option1Layout.setBackground(context.getResources().getDrawable(R.drawable.shape_vip_dialog_btn_options_selected));
                option1PriceText.setTextColor(context.getResources().getColor(R.color.app_theme));
                option3Layout.setBackground(context.getResources().getDrawable(R.drawable.shape_vip_dialog_btn_options));
                option3PriceText.setTextColor(context.getResources().getColor(R.color.black));
                option2Layout.setBackground(context.getResources().getDrawable(R.drawable.shape_vip_dialog_btn_options));
                option2PriceText.setTextColor(context.getResources().getColor(R.color.black));

                if (goodsList != null) {
                    discountText.setText("已优惠"
                            + (goodsList.getResult().get(selectedPackage).getOPrice()
                            - goodsList.getResult().get(selectedPackage).getPrice())
                            + "元");
                }
                break;
            case 2:
                option2Layout.setBackground(context.getResources().getDrawable(R.drawable.shape_vip_dialog_btn_options_selected));
                option2PriceText.setTextColor(context.getResources().getColor(R.color.app_theme));
                option1Layout.setBackground(context.getResources().getDrawable(R.drawable.shape_vip_dialog_btn_options));
                option1PriceText.setTextColor(context.getResources().getColor(R.color.black));
                option3Layout.setBackground(context.getResources().getDrawable(R.drawable.shape_vip_dialog_btn_options));
                option3PriceText.setTextColor(context.getResources().getColor(R.color.black));

                if (goodsList != null) {
                    discountText.setText("已优惠"
                            + (goodsList.getResult().get(selectedPackage).getOPrice()
                            - goodsList.getResult().get(selectedPackage).getPrice())
                            + "元");
                }
                break;
            case 3:
                option3Layout.setBackground(context.getResources().getDrawable(R.drawable.shape_vip_dialog_btn_options_selected));
                option3PriceText.setTextColor(context.getResources().getColor(R.color.app_theme));
                option1Layout.setBackground(context.getResources().getDrawable(R.drawable.shape_vip_dialog_btn_options));
                option1PriceText.setTextColor(context.getResources().getColor(R.color.black));
                option2Layout.setBackground(context.getResources().getDrawable(R.drawable.shape_vip_dialog_btn_options));
                option2PriceText.setTextColor(context.getResources().getColor(R.color.black));

                if (goodsList != null) {
                    // Only this branch writes the three price labels and the special-price line,
                    // which is why the package-3 pass from initViews is what fills them.
                    option3PriceText.setText("¥" + goodsList.getResult().get(0).getPrice());
                    discountText.setText("已优惠"
                            + (goodsList.getResult().get(0).getOPrice()
                            - goodsList.getResult().get(0).getPrice())
                            + "元");

                    option1PriceText.setText("¥" + goodsList.getResult().get(1).getPrice());
                    option2PriceText.setText("¥" + goodsList.getResult().get(2).getPrice());

                    //超级特惠
                    SpannableString specialPrice = new SpannableString("超级特惠：¥" + goodsList.getResult().get(0).getPrice());
                    // The prefix "超级特惠：¥" is six characters, so the first span styles the prefix
                    // and the second styles characters 6 to 10, the first four characters of the
                    // price.
                    specialPrice.setSpan(new TextAppearanceSpan(context, R.style.spec_price_font),
                            0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    specialPrice.setSpan(new TextAppearanceSpan(context, R.style.spec_price_font2),
                            6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    specialPriceText.setText(specialPrice, TextView.BufferType.SPANNABLE);
                }
                break;
            default:
                // An unknown package falls back to 3 and redraws.
                selectedPackage = 3;
                refreshPriceOptions();
        }
    }

    public void setListener(PayDialogListener listener) {
        this.listener = listener;
    }

    public final void refreshPayWay() {
        // Exactly one of the two checkboxes ends up checked: 1 is the wechat option and 2 the
        // alipay option, and any other value resets to 1.
        switch (payWay) {
            case 1:
                alipayCheckBox.setChecked(false);
                wechatCheckBox.setChecked(true);
                break;
            case 2:
                alipayCheckBox.setChecked(true);
                wechatCheckBox.setChecked(false);
                break;
            default:
                payWay = 1;
                refreshPayWay();
                break;
        }
    }

    /**
     * onCancel fires from the close controls and when the countdown expires; onPaid fires after a
     * successful payment or when the logged-in user is already a VIP.
     */
    public interface PayDialogListener {
        void onCancel();

        void onPaid();
    }

    // 设置布局参数
    public final void setupWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Match-parent width and height make the dialog window cover the screen, with its content
        // centred.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }
}
