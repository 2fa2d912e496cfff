/*
 * Builds a full-screen membership purchase dialog with a looping background video, a comment list,
 * three plans and two payment methods, and starts a payment through PaymentHelper. Plan prices
 * come from a GoodsListBean whose result entries map index 0 to plan 3, index 1 to plan 1 and
 * index 2 to plan 2, so the list needs at least three entries whenever prices are read. Callers
 * set goods, source type and listener, then show. Showing reports funnel events, recolors the
 * status bar and, until a stored flag is set, opens a PrivateSpaceDialog whose callbacks roll the
 * price display and set that flag. The pay button either pays directly or goes first through an
 * agreement or login dialog, and dismiss restores the status bar color and releases the video.
 */
package com.cy.privatespace.view;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.privatespace.PrivateSpaceApplication;
import com.cy.privatespace.R;
import com.cy.privatespace.adapter.PayCommentAdapter;
import com.cy.privatespace.entity.CommentBean;
import com.cy.privatespace.promotion.FunnelEventUtils;
import com.cy.privatespace.promotion.GoodsListBean;
import com.cy.privatespace.promotion.SPUtils;

import java.util.List;

import unnamed.AppPrefs;
import unnamed.BaseDialog;
import unnamed.ClickUtils;
import unnamed.DeviceUtils;
import unnamed.ModeSwitcher;
import unnamed.PaymentHelper;
import unnamed.PrivateSpaceDialog;
import unnamed.SplashPrefs;
import unnamed.StatusBarUtils;
import unnamed.UserInfo;

/**
 * Listens to clicks on its own child views. The context passed in is cast to Activity in several
 * places, so it must be an Activity or those casts throw ClassCastException.
 */
public class DialogJoinMember extends BaseDialog implements View.OnClickListener {
    public View planOneBackground;
    public TextView planThreeSubtitle;
    public RecyclerView commentList;
    public TextView planOneTitle;
    public RelativeLayout planOneLayout;
    public TextView planOnePrice;
    public View planTwoBackground;
    public CheckBox huaweiCheck;
    /**
     * Source type passed on to the guide dialog and to PaymentHelper. The value 9 suppresses one
     * of the show events, and the value stays 5 if setFromType is never called.
     */
    public int fromType = 5;
    public TextView planTwoSubtitle;
    public Context context;
    public CheckBox wechatCheck;
    public RelativeLayout wechatLayout;
    public TextView discountHint;
    public TextView planTwoPrice;
    public TextView payNowButton;
    public TextView planTwoDaily;
    /**
     * Selected plan, from 1 to 3. updatePlanStyle resets any value outside that range to 3.
     */
    public int selectedPlan = 3;
    /**
     * Static reference to the PrivateSpaceDialog opened from show, cleared by
     * onActiveDialogDismiss when that dialog closes. Because it is static, it outlives this
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static PrivateSpaceDialog activeDialog;
    public TextView planOneOriginal;
    public TextView planThreeTitle;
    public TextView discountText;
    public RelativeLayout planThreeLayout;
    public OnMemberActionListener memberListener;
    public GoodsListBean goodsList;
    public TextView agreementLink;
    public TextView subtitleText;
    public View planThreeBackground;
    public TextView agreementText;
    public RelativeLayout planTwoLayout;
    public TextView planTwoOriginal;
    /**
     * Status bar color that dismiss puts back. It is captured in setupWindow and captured again in
     * show, just before show changes the color.
     */
    public int savedStatusBar;
    public TextView planOneDaily;
    public NumberRollView priceRoll;
    public CheckBox alipayCheck;
    /**
     * Payment method, 1 or 2, mirrored into the two check boxes by updatePayTypeStyle.
     */
    public int payType = 1;
    public TextView originalPriceStrike;
    public RelativeLayout alipayLayout;
    /**
     * Login dialog, held only while open so that showConfirmDialog can refuse to stack a second
     * one. Its close, success and dismiss paths each set it back to null.
     */
    public LoginDialog confirmDialog;
    public VideoView backgroundVideo;
    public TextView planTwoTitle;
    public VipPayDialog guideDialog;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_pay_rl;
    }

    /**
     * Uses the bottom dialog theme. The context is kept because the window, status bar and payment
     * code all cast it to Activity.
     */
    public DialogJoinMember(@NonNull Context context) {
        super(context, R.style.DialogBottom);
        this.context = context;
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
    public void initView() {
        setupWindow();
        initViews();
    }

    /**
     * Makes the window fill the screen, anchors it to the bottom with the bottom animation style,
     * and records the current status bar color so that dismiss has a value to restore.
     */
    public final void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        Activity activity = (Activity) context;
        savedStatusBar = StatusBarUtils.getStatusBarColor(activity);
    }

    private void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        backgroundVideo = findViewById(R.id.backgroundVideo);
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // VideoView plays a video bundled in the app.
        String videoPath = "android.resource://" + context.getPackageName() + "/" + R.raw.video_bgm_forever;
        backgroundVideo.setVideoPath(videoPath);
        backgroundVideo.start();
        // On the first completion the player restarts and switches to looping. Later plays then
        // repeat on their own rather than through this listener.
        backgroundVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true); // 循环播放
            }
        });
        commentList = findViewById(R.id.commentList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        commentList.setLayoutManager(layoutManager);
        // The adapter and the item decoration each get their own result of getCommentList. The
        // decoration finds the last position by comparing against the size of the list it was
        // given.
        PayCommentAdapter adapter = new PayCommentAdapter(context, DeviceUtils.getCommentList(context));
        commentList.setAdapter(adapter);
        // Leaves 280 dp of space below the last comment.
        commentList.addItemDecoration(new SpacesItemDecoration(DeviceUtils.dpToPx(280), DeviceUtils.getCommentList(context)));
        huaweiCheck = findViewById(R.id.huaweiCheck);
        // Visible only when getUmengChannel returns "huawei"; INVISIBLE still keeps its layout space.
        huaweiCheck.setVisibility(DeviceUtils.getUmengChannel(context).equals("huawei") ? View.VISIBLE : View.INVISIBLE);
        planThreeLayout = findViewById(R.id.planThreeLayout);
        planThreeLayout.setOnClickListener(this);
        priceRoll = findViewById(R.id.priceRoll);
        planThreeBackground = findViewById(R.id.planThreeBackground);
        discountHint = findViewById(R.id.discountHint);
        planThreeTitle = findViewById(R.id.planThreeTitle);
        planThreeSubtitle = findViewById(R.id.planThreeSubtitle);
        originalPriceStrike = findViewById(R.id.originalPriceStrike);
        // setFlags replaces the paint's existing flags with strike-through plus anti-alias, so the
        // original prices are drawn crossed out.
        Paint discountPaint = originalPriceStrike.getPaint();
        discountPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        planOneLayout = findViewById(R.id.planOneLayout);
        planOneLayout.setOnClickListener(this);
        planOneBackground = findViewById(R.id.planOneBackground);
        planOneTitle = findViewById(R.id.planOneTitle);
        subtitleText = findViewById(R.id.subtitleText);
        planOnePrice = findViewById(R.id.planOnePrice);
        planOneDaily = findViewById(R.id.planOneDaily);
        planOneOriginal = findViewById(R.id.planOneOriginal);
        planOneOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        planTwoLayout = findViewById(R.id.planTwoLayout);
        planTwoLayout.setOnClickListener(this);
        planTwoBackground = findViewById(R.id.planTwoBackground);
        planTwoTitle = findViewById(R.id.planTwoTitle);
        planTwoSubtitle = findViewById(R.id.planTwoSubtitle);
        planTwoPrice = findViewById(R.id.planTwoPrice);
        planTwoDaily = findViewById(R.id.planTwoDaily);
        planTwoOriginal = findViewById(R.id.planTwoOriginal);
        planTwoOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        wechatLayout = findViewById(R.id.wechatLayout);
        alipayLayout = findViewById(R.id.alipayLayout);
        alipayCheck = findViewById(R.id.alipayCheck);
        wechatCheck = findViewById(R.id.wechatCheck);
        // The check boxes only display state. Taps land on the enclosing layouts, whose handlers
        // set payType and let updatePayTypeStyle tick exactly one box.
        alipayCheck.setClickable(false);
        wechatCheck.setClickable(false);

        discountText = findViewById(R.id.discountText);
        payNowButton = findViewById(R.id.payNowButton);
        // The pay button's label depends on the A/B test membership read from AppPrefs.
        if (AppPrefs.isAbTestUser(context)) {
            payNowButton.setText("立即购买");
        } else {
            payNowButton.setText("立即开通");
        }

        agreementLink = findViewById(R.id.agreementLink);
        agreementText = findViewById(R.id.agreementText);
        TextView privacyLink = findViewById(R.id.privacyLink);
        UserInfo user = new UserInfo(context);

        agreementText.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        agreementLink.setOnClickListener(this);
        payNowButton.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        // Applies the styles for the default plan 3 and payment type 1. If goodsList is still null
        // at this point, only colors and backgrounds change until prices are supplied.
        updatePlanStyle();
        updatePayTypeStyle();
    }

    /**
     * Restyles all three plan cards so that only the selected card gets the highlighted drawable
     * and white text. When goods are loaded, it then writes that plan's price and its discount
     * text. The discount is oPrice minus price of the matching result entry; for example, values
     * of 30 and 20 show a saving of 10 between the prefix and the suffix.
     */
    public final void updatePlanStyle() {
        switch (selectedPlan) {
            case 1: // 月度会员
                planThreeLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_green_4)); // 修改背景
                planThreeTitle.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改标题颜色
                priceRoll.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改价格颜色

                planOneLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_green_4_bg)); // 修改背景
                planOnePrice.setTextColor(context.getResources().getColor(R.color.white)); // 修改价格颜色

                planTwoLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_green_4)); // 修改背景
                planTwoPrice.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改价格颜色

                planThreeSubtitle.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改副标题颜色
                planOneTitle.setTextColor(context.getResources().getColor(R.color.white)); // 修改标题颜色
                planTwoTitle.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改标题颜色

                planThreeBackground.setBackground(context.getResources().getDrawable(R.drawable.active_background)); // 修改背景
                planOneBackground.setBackground(context.getResources().getDrawable(R.drawable.inactive_background)); // 修改背景
                planTwoBackground.setBackground(context.getResources().getDrawable(R.drawable.active_background)); // 修改背景

                // 更新显示金额和折扣
                if (goodsList != null) {
                    // Plan 1 reads result index 1.
                    planOnePrice.setText(goodsList.getResult().get(1).getPrice() + "");
                    discountText.setText("已优惠" + (goodsList.getResult().get(1).getOPrice() - goodsList.getResult().get(1).getPrice()) + "元"); // 更新折扣
                }
                break;

            case 2: // 年度会员
                planThreeLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_green_4)); // 修改背景
                planThreeTitle.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改标题颜色
                priceRoll.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改价格颜色

                planOneLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_green_4)); // 修改背景
                planOnePrice.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改价格颜色

                planTwoLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_green_4_bg)); // 修改背景
                planTwoPrice.setTextColor(context.getResources().getColor(R.color.white)); // 修改价格颜色

                planThreeSubtitle.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改副标题颜色
                planOneTitle.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改标题颜色
                planTwoTitle.setTextColor(context.getResources().getColor(R.color.white)); // 修改标题颜色

                planThreeBackground.setBackground(context.getResources().getDrawable(R.drawable.active_background)); // 修改背景
                planOneBackground.setBackground(context.getResources().getDrawable(R.drawable.active_background)); // 修改背景
                planTwoBackground.setBackground(context.getResources().getDrawable(R.drawable.inactive_background)); // 修改背景

                // 更新显示金额和折扣
                if (goodsList != null) {
                    // Plan 2 reads result index 2.
                    planTwoPrice.setText(goodsList.getResult().get(2).getPrice() + "");
                    discountText.setText("已优惠" + (goodsList.getResult().get(2).getOPrice() - goodsList.getResult().get(2).getPrice()) + "元"); // 更新折扣
                }
                break;

            case 3:
                planThreeLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_green_4_bg)); // 修改背景
                planThreeTitle.setTextColor(context.getResources().getColor(R.color.white)); // 修改标题颜色

                planOneLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_green_4));
                // 修改背景
                planOnePrice.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改价格颜色

                planTwoLayout.setBackground(context.getResources().getDrawable(R.drawable.layout_green_4)); // 修改背景
                planTwoPrice.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改价格颜色

                planThreeSubtitle.setTextColor(context.getResources().getColor(R.color.white)); // 修改副标题颜色
                planOneTitle.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改标题颜色
                planTwoTitle.setTextColor(context.getResources().getColor(R.color.EEEEEE)); // 修改标题颜色

                planThreeBackground.setBackground(context.getResources().getDrawable(R.drawable.inactive_background)); // 修改背景
                planOneBackground.setBackground(context.getResources().getDrawable(R.drawable.active_background)); // 修改背景
                planTwoBackground.setBackground(context.getResources().getDrawable(R.drawable.active_background)); // 修改背景

                // 更新显示金额和折扣
                if (goodsList != null) {
                    // Plan 3 uses result index 0 for its discount. Its large price display comes
                    // from the roll view, not from these locals.
                    int price = (int) goodsList.getResult().get(0).getPrice();
                    String priceString = String.valueOf(price);
                    char[] numberArray = priceString.toCharArray();

                    // Until the pay-money flag is stored, the roll view shows the fixed 19. After
                    // that it shows priceRollTarget, which refreshPriceInfo derives.
                    if (!AppPrefs.getPayMoneyTimes(context)) {
                        priceRoll.setContent(19);
                    } else {
                        priceRoll.setContent(PrivateSpaceApplication.priceRollTarget);
                    }
                    priceRoll.setTextColor(context.getResources().getColor(R.color.white)); // 修改价格颜色


                    discountText.setText("已优惠" + (goodsList.getResult().get(0).getOPrice() - goodsList.getResult().get(0).getPrice()) + "元"); // 更新折扣
                }
                break;

            // Any other value is forced to 3 and the method runs once more. The recursion stops
            // there because 3 has its own case.
            default:
                selectedPlan = 3; // 重置为默认选项
                updatePlanStyle(); // 递归调用以应用默认样式
                break;
        }
    }


    /**
     * Keeps exactly one of the two check boxes ticked. An unknown payType falls back to 1 with one
     * extra call.
     */
    public final void updatePayTypeStyle() {
        switch (payType) {
            case 1: // 微信支付
                alipayCheck.setChecked(false); // 未选中支付宝
                wechatCheck.setChecked(true); // 选中微信
                break;
            case 2: // 支付宝
                alipayCheck.setChecked(true); // 选中支付宝
                wechatCheck.setChecked(false); // 未选中微信

                break;
            default: // 重置为默认支付方式
                payType = 1; // 默认为微信支付
                updatePayTypeStyle(); // 递归调用以应用微信支付样式
                break;
        }
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    /**
     * Only stores the goods. Prices appear after refreshPriceInfo or the next updatePlanStyle
     * call.
     */
    public void setGoodsList(GoodsListBean goodsList) {
        this.goodsList = goodsList;
    }

    public void setMemberListener(OnMemberActionListener memberListener) {
        this.memberListener = memberListener;
    }

    /**
     * Derives the rolled price from result index 0. The price is cast to int before the integer
     * division, so 128 becomes 128 / 10 = 12 and 95 becomes 9. Both statics are set immediately,
     * so later updatePlanStyle calls and the pay dialog callbacks see them, while the view updates
     * are posted.
     */
    public void refreshPriceInfo() {
        if (goodsList != null) {
            // 以第一个商品的价格计算滚动显示的数值
            PrivateSpaceApplication.memberPrice = goodsList.getResult().get(0).getPrice();
            PrivateSpaceApplication.priceRollTarget = (int) PrivateSpaceApplication.memberPrice / 10;
            // A Handler created without a looper argument binds to the calling thread's looper.
            // These view updates therefore run on a later pass of that thread rather than inline.
            new Handler().post(() -> {
                if (!AppPrefs.getPayMoneyTimes(context)) {
                    priceRoll.setContent(19);
                } else {
                    priceRoll.setContent(PrivateSpaceApplication.priceRollTarget);
                }
                discountText.setText("已优惠" + (goodsList.getResult().get(0).getOPrice() - goodsList.getResult().get(0).getPrice()) + "元");
                planOnePrice.setText(goodsList.getResult().get(1).getPrice() + "");
                // Daily prices divide by 30 for plan 1 and by 360 for plan 2, then round to two
                // decimals using the default locale; for example, 25 / 30 gives 0.83.
                planOneDaily.setText(String.format("%.2f", (float) goodsList.getResult().get(1).getPrice() / 30) + "元/天");
                planTwoPrice.setText(goodsList.getResult().get(2).getPrice() + "");
                planTwoDaily.setText(String.format("%.2f", (float) goodsList.getResult().get(2).getPrice() / 360) + "元/天");
            });
        }
    }

    /**
     * Both dismiss handlers only drop the held reference, so the next request builds a fresh
     * dialog.
     */
    private void onGuideDismiss(DialogInterface dialog) {
        guideDialog = null;
    }

    private void onConfirmDismiss(DialogInterface dialog) {
        confirmDialog = null;
    }

    @Override
    public void show() {
        super.show();

        // Collects the step-1 item ids of both funnels and reports them in one call as a comma
        // list. For example, "a" and "b" give "a,b", and "a" with an empty second id gives "a". An
        // empty first id sends the second as it is, even if that is empty too.
        String newUserPay = FunnelEventUtils.getInstance(context).getJointEventItemId(FunnelEventUtils.new_user_pay, 1);
        String noVipUserBehave = FunnelEventUtils.getInstance(context).getJointEventItemId(FunnelEventUtils.no_vip_user_behave, 1);
        String eventIds = "";
        if (!TextUtils.isEmpty(newUserPay)) {
            eventIds += newUserPay;
            eventIds += TextUtils.isEmpty(noVipUserBehave) ? "" : "," + noVipUserBehave;
        } else {
            eventIds = noVipUserBehave;
        }
        FunnelEventUtils.getInstance(context).reportEvent(eventIds);


        // The color is read again just before it is replaced, so dismiss restores whatever was
        // showing at this moment.
        Activity activity = (Activity) context;
        savedStatusBar = StatusBarUtils.getStatusBarColor(activity);
        StatusBarUtils.setStatusBarColor((Activity) context, context.getResources().getColor(R.color.bg_txt), false);
        DeviceUtils.doNothing(context, "激活");
        // The first-display event fires only while the VIP-dialog-shown flag is false, and this
        // method does not set that flag. Later displays send the usage event unless fromType is 9.
        if (!AppPrefs.getVipDialogShown(context)) {
            //只在第一次弹会员开通页面的时候调用这个接口。
            DeviceUtils.sendVipDialogEvent(context, "首次弹窗展示", 1);
        } else {
            if (fromType != 9) {
                DeviceUtils.sendVipDialogEvent(context, "使用功能弹窗", 4);
            }
        }
        // While the pay-money flag is false, a PrivateSpaceDialog opens over this one. Its
        // onPopupDismissed callback sets the flag, which stops later shows from opening it again.
        if (!AppPrefs.getPayMoneyTimes(context)) {
            PrivateSpaceDialog privateSpaceDialog = createPayDialog((Activity) context);
            privateSpaceDialog.show();
        }
    }


    @Override
    public void dismiss() {
        // 恢复状态栏颜色
        Activity activity = (Activity) context;
        // Restores the color saved in show or setupWindow before the window goes away.
        StatusBarUtils.setStatusBarColor(activity, savedStatusBar, true);

        // 停止并释放 VideoView
        if (backgroundVideo != null) {
            // Stops and suspends the video so its player is released along with the dialog.
            backgroundVideo.stopPlayback();
            backgroundVideo.suspend();
        }

        super.dismiss();
    }


    /**
     * Does not call the superclass, so the back key never closes this dialog directly. It opens
     * the guide dialog only when a listener is set and otherwise does nothing.
     */
    @Override
    public void onBackPressed() {
        if (memberListener != null) {
            showGuideDialog();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wechatLayout:
                payType = 1;
                updatePayTypeStyle();
                break;
            case R.id.alipayLayout:
                payType = 2;
                updatePayTypeStyle();
                break;
            case R.id.backBtn:
                if (memberListener != null) {
                    showGuideDialog();
                }
                break;
            case R.id.planOneLayout:
                selectedPlan = 1;
                updatePlanStyle();
                break;
            case R.id.planTwoLayout:
                selectedPlan = 2;
                updatePlanStyle();
                break;
            case R.id.planThreeLayout:
                selectedPlan = 3;
                updatePlanStyle();
                break;
            case R.id.payNowButton:
                // Throttled by ClickUtils, keyed on the button id. A forbidden click returns
                // before any event is sent.
                if (ClickUtils.isClickForbidden(R.id.payNowButton)) {
                    return;
                }
                DeviceUtils.sendVipDialogEvent(context, "首次弹窗购买", 2);
                DeviceUtils.registerApp(context);
                // On the huawei channel the agreement box must be ticked first. The agreement
                // dialog's listener ticks it and performs the click again, so the second pass, if
                // it gets past the click throttle, skips this branch.
                if (DeviceUtils.getUmengChannel(context).equals("huawei") && !huaweiCheck.isChecked()) {
                    AgreementDialog agreementDialog = new AgreementDialog(context);

                    agreementDialog.setListener(() -> {
                        huaweiCheck.setChecked(true);
                        payNowButton.performClick();
                    });
                    agreementDialog.show();
                } else {
                    // Java binds && tighter than ||. Payment therefore starts directly either when
                    // isReviewed is true and isUserPayLogin is false, or when no local member
                    // login record exists. Otherwise the login dialog opens first with flag 1, so
                    // that a successful login continues into payment.
                    if (AppPrefs.isReviewed(context) && !SplashPrefs.isUserPayLogin(context) || !AppPrefs.getMemberLoginLocalRecord(context)) {
                        startPayment();
                    } else {
                        showConfirmDialog(1);
                    }
                }
                break;
            case R.id.agreementLink:
                ModeSwitcher.openMemberAgreement(context);
                break;
            case R.id.agreementText:
            // The agreement text and the privacy link share the privacyLink throttle key. Both
            // open the login dialog with flag 2, whose success path never starts a payment.
            case R.id.privacyLink:
                if (ClickUtils.isClickForbidden(R.id.privacyLink)) {
                    return;
                }
                showConfirmDialog(2);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the close event and shows a non-cancelable VipPayDialog carrying the source type and
     * goods. Its onCancel path dismisses this dialog, calls onAccept and reports step 2 of the
     * non-VIP funnel; onPaid dismisses and calls onDecline. Both paths call memberListener
     * directly, and both call sites check that a listener is set before calling here.
     */
    public final void showGuideDialog() {
        DeviceUtils.sendVipDialogEvent(context, "首次弹窗关闭", 2);
        guideDialog = new VipPayDialog(context);
        guideDialog.setOrderQuantity(fromType);
        guideDialog.setGoodsList(goodsList);
        guideDialog.show();
        // Made non-cancelable only after show.
        guideDialog.setCancelable(false);


        guideDialog.setListener(new VipPayDialog.PayDialogListener() {


            @Override
            public void onCancel() {
                dismiss();
                memberListener.onAccept();
                String eventItemId = FunnelEventUtils.getInstance(context).getJointEventItemId(FunnelEventUtils.no_vip_user_behave, 2);
                FunnelEventUtils.getInstance(context).reportEvent(eventItemId);
            }

            @Override
            public void onPaid() {
                dismiss();
                memberListener.onDecline();
            }
        });
        guideDialog.setOnDismissListener(dialog -> {
            onGuideDismiss(dialog);

        });
    }


    /**
     * Returns early while a login dialog is already open, so repeated taps do not stack dialogs.
     * On login success the local login record is set to false and this dialog closes. An unexpired
     * VIP time shows a toast, an expired time with flag 1 starts payment and returns, and every
     * other case ends in onDecline.
     */
    public final void showConfirmDialog(int flag) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new LoginDialog(context);
        confirmDialog.show();

        confirmDialog.setLoginListener(new LoginDialog.LoginListener() {
            @Override
            public void onClose() {
                confirmDialog = null;
            }


            @Override
            public void onLoginSuccess() {
                confirmDialog = null;
                AppPrefs.setMemberLoginLocalRecord(context, false);
                dismiss();
                // Compares the expiry with System.currentTimeMillis, so an expiry equal to now
                // still counts as a member.
                if (new UserInfo(context).getVipExpireTime() >= System.currentTimeMillis()) {
                    Toast.makeText(context, "您已是尊贵的会员", Toast.LENGTH_SHORT).show();
                } else {
                    if (flag == 1) {
                        startPayment();
                        return;
                    }
                }
                memberListener.onDecline();
            }
        });
        confirmDialog.setOnDismissListener(dialog -> {
            onConfirmDismiss(dialog);
        });
    }


    /**
     * Builds and stores the static PrivateSpaceDialog. When its popup finishes, the roll view
     * jumps to the target plus 2. When the popup is dismissed, the pay-money flag is saved and the
     * roll runs from the target plus 2 down to the target, for example from 14 down to 12 for a
     * target of 12. The activity parameter shadows the context field inside this method.
     */
    public PrivateSpaceDialog createPayDialog(Activity context) {
        activeDialog = new PrivateSpaceDialog(context);
        activeDialog.setOnDismissListener(dialog -> onActiveDialogDismiss(dialog));
        activeDialog.setListener(new PrivateSpaceDialog.PopupCallback() {

            @Override
            public void onPopupFinished() {
                priceRoll.setContent(PrivateSpaceApplication.priceRollTarget + 2);
            }

            @Override
            public void onPopupDismissed() {
                AppPrefs.setPayMoneyTimes(context, true);
                priceRoll.startRoll(PrivateSpaceApplication.priceRollTarget + 2, PrivateSpaceApplication.priceRollTarget, true, 2000, null);
            }
        });
        return activeDialog;
    }

    /**
     * Static because it clears the static activeDialog field.
     */
    static void onActiveDialogDismiss(DialogInterface dialog) {
        activeDialog = null;
    }

    /**
     * Adds bottomOffset below the item whose layout position equals the last index of the given
     * list. Other items keep their offsets unchanged.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        public int bottomOffset;
        public List<CommentBean> comments;

        public SpacesItemDecoration(int bottomOffset, List<CommentBean> comments) {
            this.bottomOffset = bottomOffset;
            this.comments = comments;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            if (position == comments.size() - 1) {
                outRect.bottom = bottomOffset; // 设置最后一个item的底部偏移
            }
        }
    }


    /**
     * Runs as named: onDecline is called after a successful payment or login success, and onAccept
     * is called from the guide dialog's cancel path.
     */
    public interface OnMemberActionListener {
        void onAccept();

        void onDecline();
    }


    /**
     * Does nothing without goods. Picks the price string for the selected plan using the same
     * index mapping as updatePlanStyle, keeping 0.01 only when selectedPlan is outside 1 to 3. The
     * request settings are static fields on PaymentHelper, so they must all be assigned before
     * pay, and any other user of PaymentHelper sees them.
     */
    public final void startPayment() {
        if (goodsList == null) {
            return;
        }

        String price = "0.01";
        if (selectedPlan == 1) {
            price = goodsList.getResult().get(1).getPrice() + "";
        } else if (selectedPlan == 2) {
            price = goodsList.getResult().get(2).getPrice() + "";
        } else if (selectedPlan == 3) {
            price = goodsList.getResult().get(0).getPrice() + "";
        }

        PaymentHelper paymentHelper = new PaymentHelper((Activity) context);
        PaymentHelper.payType = payType; // 1为微信，2为支付宝
        PaymentHelper.userCode = AppPrefs.getTheUserCode(context);
        PaymentHelper.price = price;
        PaymentHelper.fromType = fromType;
        PaymentHelper.selectedPlan = selectedPlan;
        PaymentHelper.payDescription = (payType == 1 ? "微信支付" : "支付宝支付") + price + "元";


        PaymentHelper.pay(goodsList, new PaymentHelper.PaymentListener() {
            @Override
            public void onSuccess() {
                dismiss();
                // Reads the plan from the static PaymentHelper.selectedPlan assigned above rather
                // than from this dialog's field.
                DeviceUtils.setMemberType(context, PaymentHelper.selectedPlan);
                memberListener.onDecline();
                DeviceUtils.doNothing(context, "付费");
                Toast.makeText((Activity) context, "恭喜您已成为尊贵的VIP会员", Toast.LENGTH_LONG).show();
                String eventItemId = FunnelEventUtils.getInstance(context).getJointEventItemId(FunnelEventUtils.new_user_pay, 3);
                FunnelEventUtils.getInstance(context).reportEvent(eventItemId);
            }

            @Override
            public void onPending() {
                // A pending payment reports step 2 of the new-user funnel, while success reports
                // step 3.
                String eventItemId = FunnelEventUtils.getInstance(context).getJointEventItemId(FunnelEventUtils.new_user_pay, 2);
                FunnelEventUtils.getInstance(context).reportEvent(eventItemId);

            }

            @Override
            public void onFail(String info) {
                // On failure only the stored order id is cleared, and the dialog stays open.
                SPUtils.clearOrderId(context);
            }
        });
    }

    /**
     * The null check covers calls made before initViews has created the video view; resumeVideo
     * checks for the same reason.
     */
    public void pauseVideo() {
        if (backgroundVideo != null) {
            backgroundVideo.pause(); // 暂停视频
        }
    }

    public void resumeVideo() {
        if (backgroundVideo != null) {
            backgroundVideo.start(); // 开始或恢复视频
        }
    }

}
