/*
 * Lists the device's installed apps so one can be added into the box, showing the full list only
 * to VIP users. A main-thread Handler drives the screen. Message 101 comes from setupListeners
 * when BoxRepository is already initialized, or from the sticky EventBus event, and fills either
 * the full grid or a ten-app trial grid plus a locked grid. Message 102 carries an install result
 * and, on success, finishes with result 101. Full-grid apps pass a confirm dialog and an ad gate
 * before CopyAppRunnable copies them, while trial apps go straight to copyAppInBackground.
 */
package com.cy.privatespace;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.cy.privatespace.adapter.InstallAppListAdapter;
import com.cy.privatespace.adapter.TrialAppListAdapter;
import com.cy.privatespace.adapter.TrialMaskAppListAdapter;
import com.cy.privatespace.entity.BoxAppBean;
import com.cy.privatespace.entity.BoxInstallBean;
import com.cy.privatespace.entity.LocalAppBean;
import com.cy.privatespace.promotion.FunnelEventUtils;
import com.cy.privatespace.util.BoxRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdGateManager;
import unnamed.AddAppDialog;
import unnamed.ApiClient;
import unnamed.AppPrefs;
import unnamed.CopyingDialog;
import unnamed.DeviceUtils;
import unnamed.LoadingDialog;
import unnamed.UserCodeUtils;
import unnamed.UserInfo;

public class LocalAppActivity extends RootActivity {

    /**
     * 列表显示全部安装app
     */
    public RecyclerView installAppRecycler;

    /**
     * 搜索勾选程序
     */

    public EditText searchEditText;

    public ImageView backButton;
    public ImageView closeButton;

    public LinearLayout emptySearchLayout;
    public InstallAppListAdapter installAppAdapter;
    public AddAppDialog addAppDialog;
    public RelativeLayout vipTipLayout;
    public FrameLayout adContainer;
    public RecyclerView trialAppRecycler;
    public RelativeLayout vipButtonLayout;
    public TrialAppListAdapter trialAppAdapter;
    public RecyclerView trialMaskAppRecycler;
    public TrialMaskAppListAdapter trialMaskAppAdapter;
    public TextView vipTipText;
    /**
     * Apps already in the box, read once in setupListeners. Both add paths reject a bean whose
     * package matches one here. A successful copy finishes the activity, so the list is not
     * reread.
     */
    public List<BoxAppBean> addedApps;
    /**
     * VIP is active while getVipExpireTime() is at or after the current time in milliseconds. This
     * field is replaced with a fresh UserInfo after each join-dialog flow so the new expiry is
     * read.
     */
    public UserInfo vipInfo;
    /**
     * Null whenever no loading dialog is on screen, because its dismiss listener clears the field;
     * the handler checks it before dismissing.
     */
    public LoadingDialog loadingDialog;
    /**
     * Likewise null once the copying dialog is dismissed, through the listener set in
     * copyAppInBackground.
     */
    public CopyingDialog copyingDialog;
    /**
     * Message code that rebuilds the grids from BoxRepository. The install result uses 102, and
     * the result code passed to setResult is a separate literal 101.
     */
    public final int refreshMessageWhat = 101;//开始加载应用列表
    /**
     * Replaced, not refilled, by each refresh message, so the new list reaches the install adapter
     * through setAppList rather than through the list it was built with.
     */
    public List<LocalAppBean> installedApps = new ArrayList<>();//全部安装应用
    /**
     * Refilled on each refresh message, which arrives more than once (the sticky event and the
     * initialized check).
     */
    public List<LocalAppBean> trialApps = new ArrayList<>();//试用的app
    /**
     * Handed to its adapter once; the refresh handler gives that adapter a reversed size-sorted
     * list instead of filling this one.
     */
    public List<LocalAppBean> trialMaskApps = new ArrayList<>();//锁定显示的app

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_app;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(true);
        // 注册EventBus
        EventBus.getDefault().register(this);
        vipInfo = new UserInfo(this);
        initViews();
        setupListeners();

    }

    /**
     * Shows the loading dialog first, which only a handler message later dismisses. It then binds
     * views and picks the search hint by the reviewed flag. For non-VIP users it shows the VIP
     * tip, sends a VIP event and, only when reviewed, requests a banner ad. All three grids use
     * five columns.
     */
    public final void initViews() {
        showLoadingDialog(this,"正在初始化应用，请稍等...");
        installAppRecycler = findViewById(R.id.rv_install_app);
        searchEditText = findViewById(R.id.et_search);
        backButton = findViewById(R.id.iv_back);
        closeButton = findViewById(R.id.iv_close);
        backButton.setOnClickListener(this::onBackClick);
        closeButton.setOnClickListener(this::onCloseClick);
        if(!AppPrefs.isReviewed(this)){
            searchEditText.setHint(getResources().getString(R.string.search_hint));
        }else {
            searchEditText.setHint(getResources().getString(R.string.read_search_hint));
        }
        emptySearchLayout = findViewById(R.id.ll_empty_search);
        installAppRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        installAppAdapter = new InstallAppListAdapter(installedApps, this);
        installAppRecycler.setAdapter(installAppAdapter);
        vipTipLayout = findViewById(R.id.rl_vip_tip_layout);
        adContainer = findViewById(R.id.fl_ad_container);
        vipButtonLayout = findViewById(R.id.rl_vip_button_layout);
        vipTipText = findViewById(R.id.tv_vip_tip);
        vipButtonLayout.setOnClickListener(this::onVipButtonClick);

        trialAppRecycler = findViewById(R.id.rv_trial_app);
        trialAppRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        trialAppAdapter = new TrialAppListAdapter(trialApps, this);
        trialAppRecycler.setAdapter(trialAppAdapter);
        // Same VIP test the handler uses: an expiry at or after now hides the upsell tip.
        if (vipInfo.getVipExpireTime() >= System.currentTimeMillis()) {
            vipTipLayout.setVisibility(View.GONE);
        } else {
            DeviceUtils.sendVipEvent(this,"点添加按钮");
            vipTipLayout.setVisibility(View.VISIBLE);
            if(AppPrefs.isReviewed(this)){
                loadBannerAd();
            }
        }
        trialMaskAppRecycler = findViewById(R.id.rv_trial_mask_app);
        trialMaskAppRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        trialMaskAppAdapter = new TrialMaskAppListAdapter(trialMaskApps, this);
        trialMaskAppRecycler.setAdapter(trialMaskAppAdapter);

    }

    /**
     * Requests one banner express ad for the configured slot id, sized 312 by 89 dp converted to
     * pixels. On success it takes the first returned ad and swaps its view into adContainer. Load
     * errors and render failures change nothing on screen.
     */
    public final void loadBannerAd() {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(getResources().getString(R.string.banner_ad_id))
                .setImageAcceptedSize(DeviceUtils.dpToPx(312), DeviceUtils.dpToPx(89)).build();
        //触发广告请求
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                String logMessage = "banner load fail: errCode: " + code + ", errMsg: " + message;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                String logMessage = "banner load success" + ads.size();
                TTNativeExpressAd bannerAd = ads.get(0);
                MediationAdEcpmInfo showEcpm = bannerAd.getMediationManager().getBestEcpm();
                String showEcpmInfo = "EcpmInfo: \nSdkName: " + showEcpm.getSdkName() + ",\nCustomSdkName: " + showEcpm.getCustomSdkName() + ",\nSlotId: " + showEcpm.getSlotId()
                        + ",\nEcpm: " + showEcpm.getEcpm() + ",\nReqBiddingType: " + showEcpm.getReqBiddingType() + ",\nErrorMsg: " + showEcpm.getErrorMsg() + ",\nRequestId: " + showEcpm.getRequestId()
                        + ",\nRitType: " + showEcpm.getRitType() + ",\nAbTestId: " + showEcpm.getAbTestId() + ",\nScenarioId: " + showEcpm.getScenarioId() + ",\nSegmentId: " + showEcpm.getSegmentId()
                        + ",\nChannel: " + showEcpm.getChannel() + ",\nSubChannel: " + showEcpm.getSubChannel() + ",\ncustomData: " + showEcpm.getCustomData();
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        String logMessage =  "banner renderFail, errCode" + code + ", errMsg: " + msg;
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                    }
                });


                bannerAd.setDislikeCallback(LocalAppActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                View bannerView = bannerAd.getExpressAdView();
                // The express view can be null. The container is cleared first, so a repeated load
                // replaces the old banner instead of stacking a second one.
                if (bannerView != null && adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(bannerView);
                }
            }
        });
    }

    /**
     * Pairs with the register call in onCreate so a destroyed activity receives no further refresh
     * events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册EventBus
        EventBus.getDefault().unregister(this);
    }


    /**
     * Reads the already-added apps and triggers an immediate refresh if BoxRepository has finished
     * initializing; otherwise the sticky event triggers it. It then wires the three grid click
     * listeners and filters the install grid as the search text changes.
     */
    public final void setupListeners() {
        BoxRepository repository=BoxRepository.INSTANCE;
        addedApps = repository.getInstalledApps(this,0);
        if (repository.isInitialized()) {
            handler.sendEmptyMessage(refreshMessageWhat);
        }
        installAppAdapter.setListener((position, bean) -> checkAndAddApp(position, bean));

        trialAppAdapter.setListener((position, bean) -> checkAndAddTrialApp(position, bean));

        trialMaskAppAdapter.setListener((position, bean) -> onTrialMaskAppClicked(position, bean));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Empty text restores every local app; otherwise searchLocalApps supplies the matches.
            // When nothing matches, the grid is hidden and the empty-search layout takes its
            // place.
            @Override
            public void afterTextChanged(Editable s) {
                String searchText = s.toString();
                if (TextUtils.isEmpty(searchText)) {
                    emptySearchLayout.setVisibility(View.GONE);
                    installAppRecycler.setVisibility(View.VISIBLE);
                    List<LocalAppBean> localApps = BoxRepository.INSTANCE.getLocalApps();
                    if (installAppAdapter != null) {
                        installAppAdapter.setAppList(localApps);
                    }
                } else {
                    List<LocalAppBean> matchedApps = BoxRepository.INSTANCE.searchLocalApps(searchText);
                    if (matchedApps.size() > 0) {
                        emptySearchLayout.setVisibility(View.GONE);
                        installAppRecycler.setVisibility(View.VISIBLE);
                        if (installAppAdapter != null) {
                            installAppAdapter.setAppList(matchedApps);
                        }
                    } else {
                        installAppRecycler.setVisibility(View.GONE);
                        emptySearchLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Rejects a package already in addedApps with a toast. Otherwise it opens the confirmation
     * dialog, whose confirm leads through copyApp and the ad gate to CopyAppRunnable. For example,
     * tapping an app whose package equals the second added app's shows the toast and stops.
     */
    private void checkAndAddApp(int position, LocalAppBean bean) {
        if (addedApps != null) {
            for (int i = 0; i < addedApps.size(); i++) {
                if (addedApps.get(i).getPkg().equals(bean.getPkg())) {
                    Toast.makeText(this, "已添加了该应用", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        if (bean != null) {
            showAddAppDialog(bean);
        }
    }
    /**
     * Trial path: reports funnel step 4 for non-VIP behaviour and applies the same duplicate
     * check. It then copies straight away through copyAppInBackground, with no confirm dialog or
     * ad gate.
     */
    private void checkAndAddTrialApp(int position, LocalAppBean bean){
        String eventItemId = FunnelEventUtils.getInstance(this).getJointEventItemId(FunnelEventUtils.no_vip_user_behave, 4);
        FunnelEventUtils.getInstance(this).reportEvent(eventItemId);
        if (addedApps != null) {
            for (int i = 0; i < addedApps.size(); i++) {
                if (addedApps.get(i).getPkg().equals(bean.getPkg())) {
                    Toast.makeText(this, "已添加了该应用", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        if (bean != null) {
            copyAppInBackground(bean);
        }
    }
    /**
     * Tapping a locked app opens join dialog type 8. When that flow finishes, VIP state is reread;
     * if VIP is now active, the tip hides and the full list and search unlock, otherwise the tip
     * stays. Cancelling leaves the screen unchanged.
     */
    private void onTrialMaskAppClicked(int position, LocalAppBean bean) {
        AdGateManager.getInstance().showJoinDialog(this, 8, new AdGateManager.AdFlowListener() {
            @Override
            public void onAdFinished() {
                vipInfo = new UserInfo(LocalAppActivity.this);
                if (vipInfo.getVipExpireTime() >= System.currentTimeMillis()) {
                    vipTipLayout.setVisibility(View.GONE);
                    installAppAdapter.setAppList(installedApps);
                    searchEditText.setEnabled(true);
                } else {
                    vipTipLayout.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onCancel() {
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * Same join flow and outcome as tapping a locked app.
     */
    private void onVipButtonClick(View v) {

        AdGateManager.getInstance().showJoinDialog(this, 8, new AdGateManager.AdFlowListener() {
            @Override
            public void onAdFinished() {
                vipInfo = new UserInfo(LocalAppActivity.this);
                if (vipInfo.getVipExpireTime() >= System.currentTimeMillis()) {
                    vipTipLayout.setVisibility(View.GONE);
                    installAppAdapter.setAppList(installedApps);
                    searchEditText.setEnabled(true);
                } else {
                    vipTipLayout.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Created during construction on the main thread, so every message is handled where views may
     * be touched. This includes messages sent from the EventBus background thread, the copy
     * threads and the timer.
     */
    public Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                if (message.what == refreshMessageWhat) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    BoxRepository instance = BoxRepository.INSTANCE;
                    // Each refresh replaces installedApps with the repository's current list.
                    installedApps = instance.getLocalApps();
                    if (vipInfo.getVipExpireTime() >= System.currentTimeMillis()) {
                        searchEditText.setEnabled(true);
                        installAppAdapter.setAppList(installedApps);
                    } else {
                        // Non-VIP view: the search box is disabled and the tip states the total
                        // app count. For example, 25 apps gives 成为VIP可解锁您全部25个APP. The first
                        // size-sorted apps form the trial grid, and the whole list, reversed,
                        // fills the locked grid.
                        List<LocalAppBean> localAppBeans = instance.sortLocalAppsBySize();
                        vipTipText.setText("成为VIP可解锁您全部" + localAppBeans.size() + "个APP\n并免除所有广告");
                        searchEditText.setEnabled(false);
                        trialApps.clear();
                        // Takes at most ten. With 25 sorted apps, indexes 0 to 9 become trial
                        // apps; with 4, all four do.
                        for (int i = 0; i < 10 && i < localAppBeans.size(); i++) {
                            if (trialApps.size() < 10) {
                                trialApps.add(localAppBeans.get(i));
                            } else {
                                break;
                            }
                        }
                        trialAppAdapter.setAppList(trialApps);
                        // Reverses the returned list in place after the trial entries were copied
                        // out. trialApps therefore keeps the sorted order, while the locked grid
                        // starts from the other end.
                        Collections.reverse(localAppBeans);
                        trialMaskAppAdapter.setAppList(localAppBeans);
                    }
                } else if (message.what == 102) {
                    // Install result from either copy path: the Boolean from installApp, or true
                    // when only the package name was recorded.
                    boolean success = (boolean) message.obj;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (copyingDialog != null) {
                        copyingDialog.dismiss();
                    }
                    // Failure keeps the screen open for another try. Success returns result code
                    // 101 with the incoming intent and closes the activity.
                    if (!success) {
                        Toast.makeText(LocalAppActivity.this, "添加失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = getIntent();
                        setResult(101, intent);
                        finish();
                    }
                }
                // Returning false lets Handler also call its own handleMessage, which does nothing
                // for a plain Handler.
                return false;
            }
        });

    public int count = 0;


    /**
     * Sticky subscription: a String event posted before this activity registered is still
     * delivered on registration and triggers a refresh. It runs on a background thread, so it only
     * forwards message 101 to the handler.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEvent(String dummyMessage) {
        handler.sendEmptyMessage(refreshMessageWhat);
    }

    /**
     * Worker-thread copy used by the trial grid. It shows a non-cancelable copying dialog on the
     * UI thread and installs the app or records the package. It then schedules message 102 for
     * 2500 ms later and reports the app to the server.
     */
    public void copyAppInBackground(LocalAppBean bean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posted, not awaited, so the install below can start before the dialog is
                // visible.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        copyingDialog = new CopyingDialog(LocalAppActivity.this);
                        copyingDialog.setCancelable(false);
                        copyingDialog.show();
                        copyingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clearing the field lets the handler skip dismissing a dialog
                                // that is already gone.
                                copyingDialog = null;
                            }
                        });
                    }
                });
                Message message = new Message();
                message.what = 102;
                // Without an initialized core nothing is installed; the package is saved in
                // preferences and reported as a success.
                if (PrivateSpaceApplication.fCoreInitialized) {
                    BoxInstallBean installResult = BoxRepository.INSTANCE.installApp(bean.getPath(), bean.getPkg(), 0);
                    message.obj = installResult.getSuccess();
                } else {
                    AppPrefs.setSaveReviewPackageName(LocalAppActivity.this, bean.getPkg(), true);
                    message.obj = true;
                }

                // deliver the result after a short delay
                Timer timer = new Timer();
                // The task cancels its own Timer after sending, which ends the timer thread after
                // this single run. The result reaches the handler 2500 ms after the install step,
                // so the copying dialog stays up at least that long.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendMessage(message);
                        timer.cancel();
                    }
                }, 2500);
                // Runs right after scheduling, so the report overlaps the 2500 ms wait. An
                // exception here is only printed and does not affect the result already scheduled.
                try {
                    Map<String, RequestBody> params = new HashMap();
                    MediaType mediaType = MediaType.parse("text/plain");
                    params.put("userCode", RequestBody.create(mediaType, UserCodeUtils.getUserCode(LocalAppActivity.this)));
                    params.put("appName", RequestBody.create(mediaType, bean.getName()));
                    params.put("pkgName", RequestBody.create(mediaType, bean.getPkg()));
                    String url = "https://api.example/AppSettings.ashx?type=90";
                    ApiClient.postMultipart(LocalAppActivity.this, url, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Confirmed add path: join dialog type 3, whose finished flow starts CopyAppRunnable through
     * CopyAppCallback. A null bean is ignored.
     */
    public final void copyApp(LocalAppBean bean) {
        if (bean == null) {
            return;
        }
        AdGateManager.getInstance().showJoinDialog(this, 3, new CopyAppCallback(this, bean));
    }

    /**
     * Non-cancelable, so only the refresh or result message dismisses it. The listener, set after
     * show, clears the field on dismiss.
     */
    public void showLoadingDialog(Activity activity, String text) {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(text);
        loadingDialog.show();
        loadingDialog.setOnDismissListener(dialog -> onLoadingDismissed(dialog));
    }

    private void onLoadingDismissed(DialogInterface dialog) {
        loadingDialog = null;
    }


    public final void showAddAppDialog(LocalAppBean bean) {
        // Ignores taps while a confirmation dialog is showing, so rapid taps do not stack two.
        // Confirm calls copyApp; cancel does nothing.
        if (addAppDialog != null && addAppDialog.isShowing()) {
            return;
        }
        addAppDialog = new AddAppDialog(LocalAppActivity.this, bean);
        addAppDialog.setListener(new AddAppDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                copyApp(bean);
            }

            @Override
            public void onCancel() {

            }

        });
        addAppDialog.show();
        addAppDialog.setOnDismissListener(dialog -> onAddDialogDismissed(dialog));
    }

    private void onAddDialogDismissed(DialogInterface dialog) {
        addAppDialog = null;
    }

}
