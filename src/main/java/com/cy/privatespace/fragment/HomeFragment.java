/*
 * Builds the home screen: a grid of feature shortcuts and a four-column grid of hidden apps whose
 * last cell is an add-app tile. Taps on either grid meet in handleFunction, which gates each
 * feature with click and access checks and opens the matching screen. App taps launch either
 * through BoxRepository or through the system launcher, depending on the review and
 * compatibility-mode settings. Launching and uninstalling run on new threads and, like the timed
 * rename and load steps, report back through handler codes 103 to 105, which close progress
 * dialogs and reload the list. Each dialog field is set when its dialog is shown and cleared by
 * its dismiss listener, so a null field means that dialog is not open.
 */
package com.cy.privatespace.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.privatespace.ChangePwdActivity;
import com.cy.privatespace.CustomerServiceActivity;
import com.cy.privatespace.EncyMusicPackageActivity;
import com.cy.privatespace.EncyPhotoPackageActivity;
import com.cy.privatespace.EncyVideoPackageActivity;
import com.cy.privatespace.HideAppExplainActivity;
import com.cy.privatespace.LocalAppActivity;
import com.cy.privatespace.PrivateSpaceApplication;
import com.cy.privatespace.R;
import com.cy.privatespace.SetPwdActivity;
import com.cy.privatespace.adapter.FunctionAdapter;
import com.cy.privatespace.adapter.HideAppListAdapter;
import com.cy.privatespace.base.BaseFragment;
import com.cy.privatespace.entity.BoxAppBean;
import com.cy.privatespace.entity.Functionbean;
import com.cy.privatespace.promotion.FunnelEventUtils;
import com.cy.privatespace.util.BoxRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

import unnamed.AccessChecker;
import unnamed.AdGateManager;
import unnamed.AdLoader;
import unnamed.AppInfoUtils;
import unnamed.AppMenuDialog;
import unnamed.AppPrefs;
import unnamed.ClickUtils;
import unnamed.DeviceUtils;
import unnamed.FollowUpManager;
import unnamed.HiddenAppLoader;
import unnamed.LoadingDialog;
import unnamed.LoadingTipDialog;
import unnamed.MusicHelper;
import unnamed.PermissionConstants;
import unnamed.PermissionHelper;
import unnamed.PollState;
import unnamed.ProgressTipDialog;
import unnamed.RenameDialog;
import unnamed.UninstallDialog;
import unnamed.UserInfo;
import unnamed.UserManager;

public class HomeFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks, View.OnClickListener {

    public RecyclerView functionList;
    public RecyclerView appList;

    public ImageView vipBadge;
    public TextView explainText;
    public LinearLayout compatModeLayout;
    public ImageView compatModeIcon;
    public RelativeLayout tipLayout;
    public ImageView tipCloseIcon;
    public RelativeLayout emptyLayout;

    /**
     * functions is indexed by grid position in handleFunction; apps is the adapter's list and ends
     * with the add-app tile.
     */
    public List<Functionbean> functions = new ArrayList<>();
    public List<BoxAppBean> apps = new ArrayList<>();
    public HideAppListAdapter appAdapter;
    public RenameDialog renameDialog;
    public UninstallDialog uninstallDialog;
    public AppMenuDialog menuDialog;

    public ProgressTipDialog progressDialog;
    public LoadingDialog iconDialog;
    public LoadingTipDialog loadingDialog;

    /**
     * Worker threads send codes here instead of touching dialogs and views directly: 103 comes
     * after a rename or uninstall, 104 after a launch, and 105 one second after the hidden-app
     * load starts.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A null progressDialog means it was already dismissed, because its listener
                // clears the field; the list is then rebuilt without the added-app toast.
                case 103://重新加载应用列表
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    reloadHiddenApps(false);
                    break;
                // The launch itself ran on a worker thread, so only the progress dialog is closed
                // here.
                case 104://启动应用
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    break;
                case 105://默认加载隐藏App
                    // 105 is posted only one second after getLoadingDialog(...).show(). Dismissing
                    // the dialog also clears the field, so a dialog already closed is skipped.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the grid cell at position 0 gets left and right insets of space pixels; every other
     * cell gets none, and space stays 0 unless it is assigned.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        public int space;     //定义子view左、右间隔

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            //第一个格子设置左、右间距
            if (parent.getChildPosition(view) == 0) {
                outRect.left = space;
                outRect.right = space;
            }

        }
    }

    /**
     * Creates the dialog only when none is open; otherwise it returns the existing one and ignores
     * the new message. The dismiss listener clears the field, so the next call after a dismissal
     * builds a fresh dialog, and the key listener stops back presses from closing it.
     */
    public LoadingTipDialog getLoadingDialog(Activity activity, String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingTipDialog(activity);
            loadingDialog.setMessage(message);
            loadingDialog.setOnDismissListener(this::onLoadingDialogDismissed);
            loadingDialog.setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));
        }
        return loadingDialog;
    }

    private void onLoadingDialogDismissed(DialogInterface dialogInterface) {
        loadingDialog = null;
    }

    /**
     * Used as the loading dialog's key listener: returning true marks a back key event that is not
     * an auto-repeat as handled, so a single back press does not close the dialog and code 105
     * does instead.
     */
    public static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Seeds the app grid with only the add-app tile and binds a four-column adapter over apps;
     * reloadHiddenApps later replaces the list and appends the tile again.
     */
    public final void initAppList() {

        apps.add(new BoxAppBean(0, "", "添加应用", getResources().getDrawable(R.drawable.ic_add_app), "", false));
        appList.setLayoutManager(new GridLayoutManager(activity, 4));
        appAdapter = new HideAppListAdapter(apps, activity);
        appList.setAdapter(appAdapter);

    }

    /**
     * The icon-change entry is left out when the channel equals xiaomi, so the grid holds five or
     * six entries and every later entry shifts index by one. handleFunction therefore matches
     * entries by name, not by index.
     */
    public final void initFunctionList() {
        String channel = DeviceUtils.getUmengChannel(activity);
        if (!channel.equals("xiaomi")) {
            functions.add(new Functionbean(R.drawable.ic_func_change_icon, "更换图标", true));
        }
        functions.add(new Functionbean(R.drawable.ic_func_set_pwd, "设置密码/更换", false));
        functions.add(new Functionbean(R.drawable.ic_func_feedback, "意见反馈", false));
        functions.add(new Functionbean(R.drawable.ic_func_photo, "私人图片", false));
        functions.add(new Functionbean(R.drawable.ic_func_video, "私密视频", false));
        functions.add(new Functionbean(R.drawable.ic_func_music, "私密音频", false));

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);

        functionList.setLayoutManager(layoutManager);
        FunctionAdapter functionAdapter = new FunctionAdapter(functions, activity);
        functionList.setAdapter(functionAdapter);
        functionAdapter.setOnFunctionClickListener(new FunctionAdapter.OnFunctionClickListener() {
            @Override
            public void onFunctionClick(int pos) {
                openFunction(HomeFragment.this, pos);
            }

        });
    }

    /**
     * pos is an index into functions, except 6, which means the add-app tile; with at most six
     * entries (indices 0 to 5) it never collides with a real function. Each branch stops early
     * when ClickUtils forbids the click or, for the private media screens, when AccessChecker
     * blocks access.
     */
    public final void handleFunction(int pos) {
        DeviceUtils.doNothing(activity, "激活");
        String functionName;
        if (pos == 6) {
            functionName = "添加应用";
        } else {
            functionName = functions.get(pos).getFunctionName();
        }
        switch (functionName) {
            case "更换图标":
                if (ClickUtils.isClickForbidden(R.string.click_change_icon)) {
                    break;
                }
                // The ad and the non-cancelable icon dialog start together; the dialog stays up
                // until the ad reports it closed, and lastResumeTime is stamped at that moment.
                AdLoader.getInstance(activity).showAd(activity, new AdGateManager.AdTimeoutListener() {
                    @Override
                    public void onError(String message) {
                        super.onError(message);

                    }

                    @Override
                    public void onClosed(boolean closedByTimer) {
                        super.onClosed(closedByTimer);
                        PrivateSpaceApplication.lastResumeTime = System.currentTimeMillis();
                        if (iconDialog != null) iconDialog.dismiss();
                    }

                    @Override
                    public void onShown() {
                        super.onShown();

                    }

                    @Override
                    public void onTimeout() {
                        super.onTimeout();
                    }
                });
                showIconDialog(activity);
                break;
            case "添加应用":
                // Request code 101 matches the check in onActivityResult, which reloads with the
                // added toast when the result code is also 101.
                activity.startActivityForResult(new Intent(activity, LocalAppActivity.class), 101);
                break;
            case "设置密码/更换":
                if (ClickUtils.isClickForbidden(R.string.click_set_pwd)) {
                    break;
                }
                // When runtime permissions apply and any required one is missing, this requests
                // them with code 5000 and stops; the result handlers below check for that code.
                if (DeviceUtils.shouldRequestPermissions(getActivity()) && !DeviceUtils.hasPermissions(getActivity(), PermissionConstants.REQUIRED)) {
                    DeviceUtils.requestPermissions(getActivity(), 5000, null);
                    break;
                }
                Intent setpwdIntent = new Intent();
                // An existing password opens the change screen; otherwise the set screen opens
                // with the setpwd extra set to true.
                if (UserManager.hasPassword()) {
                    setpwdIntent.setClass(activity, ChangePwdActivity.class);
                } else {
                    setpwdIntent.setClass(activity, SetPwdActivity.class);
                    setpwdIntent.putExtra("setpwd", true);
                }

                startActivity(setpwdIntent);
                break;
            case "意见反馈":
                if (ClickUtils.isClickForbidden(R.string.click_feedback)) {
                    break;
                }
                startActivity(new Intent(activity, CustomerServiceActivity.class));
                break;
            case "私人图片":
                if (ClickUtils.isClickForbidden(R.string.click_photo)) {
                    break;
                }
                if (AccessChecker.checkBlocked(activity)) {
                    break;
                }
                startActivity(new Intent(activity, EncyPhotoPackageActivity.class));
                break;
            case "私密视频":
                if (ClickUtils.isClickForbidden(R.string.click_video)) {
                    break;
                }
                if (AccessChecker.checkBlocked(activity)) {
                    break;
                }
                startActivity(new Intent(activity, EncyVideoPackageActivity.class));
                break;
            case "私密音频":
                if (ClickUtils.isClickForbidden(R.string.click_music)) {
                    break;
                }
                if (AccessChecker.checkBlocked(activity)) {
                    break;
                }
                MusicHelper.prepare(getActivity());
                startActivity(new Intent(activity, EncyMusicPackageActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * A VIP expiry at or after the current time hides the badge. Otherwise the badge shows, and
     * when skipResumeCheck is set and UserInfo allows it, the join dialog is shown with code 9.
     * The flag is cleared first, so the next resume does not show the dialog again. Finishing the
     * ad re-runs this check, and cancelling starts the polling timer.
     */
    public void refreshVipBadge(){

        UserInfo user = new UserInfo(getActivity());
        if (user.getVipExpireTime() >= System.currentTimeMillis())
            vipBadge.setVisibility(View.GONE);
        else {
            vipBadge.setVisibility(View.VISIBLE);
            if (PrivateSpaceApplication.skipResumeCheck && user.canShowJoinDialog()) {
                PrivateSpaceApplication.skipResumeCheck = false;// 直接弹出广告
                AdGateManager.getInstance().showJoinDialog(getActivity(), 9, new AdGateManager.AdFlowListener() {
                    @Override
                    public void onAdFinished() {

                        refreshVipBadge();

                    }

                    @Override
                    public void onCancel() {
                        startPollingTimer();
                    }
                });
            }
        }
    }

    /**
     * Ticks every 50 ms, starting at once, on the Timer's own thread, until PollState.done is set
     * or 50 ticks have run; it then cancels the timer and shows the follow-up with argument 1. For
     * example, if done never turns true, the 50th tick falls at 49 × 50 = 2450 ms.
     */
    public final void startPollingTimer(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            int count = 0;
            @Override
            public void run() {
                count++;
                if (PollState.done || count >= 50)
                {
                    timer.cancel();
                    FollowUpManager.getInstance().show(getActivity(), 1);
                }
                new StringBuilder().append("遍历的次数：").append(count);
            }
        }, 0, 50);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (perms.get(0).equals(PermissionConstants.REQUIRED[0])) {
            getLoadingDialog(getActivity(), "请稍等，正在努力加载中...").show();
            HiddenAppLoader.load(getActivity());
            handler.sendEmptyMessageDelayed(105, 1000);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a denial of the request made with code 5000 is recorded in preferences.
        if (requestCode == 5000){
            AppPrefs.setPermissionRefused(activity,true);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        reloadHiddenApps(false);
        appAdapter.setListener(new HideAppListAdapter.AppClickListener() {
            @Override
            public void onItemClick(int pos, BoxAppBean app) {

                // Any tap on an app also hides the first-use tip and marks the guide as shown.
                if (getTipLayout(HomeFragment.this) != null && getTipLayout(HomeFragment.this).getVisibility() == View.VISIBLE) {
                    getTipLayout(HomeFragment.this).setVisibility(View.GONE);
                    AppPrefs.setGuideMessageShowed(activity);
                }
                // The add-app tile is the last cell, so its position equals size() − 1, and it
                // opens the add flow as handleFunction(6).
                if (pos == getApps(HomeFragment.this).size()-1){//添加应用
                    openFunction(HomeFragment.this, 6);
                }else if(AppPrefs.isReviewed(activity)&&!AppPrefs.getCompatibleAppHide(activity)){//非兼容模式点击启动应用

                    // Reviewed and not in compatibility mode: the app launches through
                    // BoxRepository on a new thread, and code 104 closes the progress dialog on
                    // the handler.
                    showProgressDialog(activity,"正在启动...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            BoxRepository.launchApp(app.getPkg(),app.getUserID());
                            getHandler(HomeFragment.this).sendEmptyMessage(104);
                        }
                    }).start();

                }else{//兼容模式点击直接启动应用
                    // In compatibility mode or before review, the package's launch intent from the
                    // system is used if the app is installed; otherwise a not-installed toast
                    // appears.
                    PackageManager packageManager = activity.getPackageManager();
                    String pkg = app.getPkg();
                    if (AppInfoUtils.isInstalled(activity, pkg)) {// 检查APP是否安装

                        Intent launchIntent = packageManager.getLaunchIntentForPackage(pkg);
                        startActivity(launchIntent);
                    } else {
                        Toast.makeText(activity, "未安装该应用", Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onItemLongClick(int pos, BoxAppBean app) {

                // A long press on the add-app tile does nothing; any other cell opens the rename
                // and uninstall menu.
                if (pos == getApps(HomeFragment.this).size()-1)
                    ;
                else
                    showAppMenu(activity,app);
            }
        });
    }



    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // Views are bound before initFunctionList and initAppList run, since both use the
        // RecyclerViews and initAppList creates appAdapter.
        setupRootView(rootView, true);
        vipBadge = rootView.findViewById(R.id.iv_vip_badge);
        functionList = rootView.findViewById(R.id.functionList);
        explainText = rootView.findViewById(R.id.explain);
        appList = rootView.findViewById(R.id.appList);
        compatModeLayout = rootView.findViewById(R.id.compatModeLayout);
        compatModeIcon = rootView.findViewById(R.id.compatModeIcon);
        tipCloseIcon = rootView.findViewById(R.id.tipClose);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        tipLayout = rootView.findViewById(R.id.tip_layout);

        compatModeLayout.setOnClickListener(this);
        explainText.setOnClickListener(this);
        vipBadge.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);
        tipCloseIcon.setOnClickListener(this);

        // The compatibility switch shows the stored state and is visible only once the app is
        // reviewed.
        Boolean compatible = AppPrefs.getCompatibleAppHide(activity);
        int id = compatible ? R.drawable.ic_compat_on : R.drawable.ic_compat_off;
        Drawable drawable = activity.getResources().getDrawable(id);
        compatModeIcon.setImageDrawable(drawable);
        compatModeLayout.setVisibility(AppPrefs.isReviewed(activity) ? View.VISIBLE : View.GONE);

        initFunctionList();
        initAppList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 101: request 101 is the add-app screen, and a matching result reloads
        // the list with the added toast.
        if (requestCode == 101 && resultCode == 101) {
            reloadHiddenApps(true);
        }
        // Returning with code 5000 while every required permission is now held repeats the granted
        // path: the helper callback, the loading dialog, the loader start and a 105 close after
        // one second.
        if (requestCode == 5000 && DeviceUtils.hasPermissions(getActivity(), PermissionConstants.REQUIRED)) {
            PermissionHelper.onGranted(getActivity());
            getLoadingDialog(getActivity(), "请稍等，正在努力加载中...").show();
            HiddenAppLoader.load(getActivity());
            handler.sendEmptyMessageDelayed(105, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.compatModeLayout://兼容模式
                // The toast is built from the old value: if compatible was true, the mode is now
                // off and the toast says 关闭; if it was false, it says 打开.
                boolean compatible = AppPrefs.getCompatibleAppHide(activity);
                AppPrefs.setCompatibleAppHide(activity, !compatible);
                Drawable drawable = activity.getResources().getDrawable(!compatible ? R.drawable.ic_compat_on : R.drawable.ic_compat_off);
                compatModeIcon.setImageDrawable(drawable);
                appAdapter.notifyDataSetChanged();

                Toast.makeText(activity,"已"+(compatible?"关闭":"打开")+"兼容模式",Toast.LENGTH_SHORT).show();
                break;
            case R.id.explain://说明
                Intent intent = new Intent(activity, HideAppExplainActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.iv_vip_badge://vip
                AdGateManager.getInstance().showJoinDialog(getActivity(),6, new AdGateManager.AdFlowListener() {
                    @Override
                    public void onAdFinished() {
                        refreshVipBadge();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.empty_layout://添加应用点击
                // An empty-state tap reports the funnel event item built from no_vip_user_behave
                // and 3 before opening the add flow.
                String itemID = FunnelEventUtils.getInstance(activity).getJointEventItemId(FunnelEventUtils.no_vip_user_behave,3);
                FunnelEventUtils.getInstance(activity).reportEvent(itemID);
                handleFunction(6);
                break;
            case R.id.tipClose://弹窗
                if (tipLayout != null) {
                    tipLayout.setVisibility(View.GONE);
                    AppPrefs.setGuideMessageShowed(activity);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any dialog that DeviceUtils tracks is closed before EasyPermissions dispatches the
        // result to onPermissionsGranted or onPermissionsDenied.
        if (DeviceUtils.getShowingDialog() != null) {
            DeviceUtils.getShowingDialog().dismiss();
        }

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume rechecks VIP state, which can also bring up the join dialog.
        refreshVipBadge();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A menu choice opens the rename or uninstall dialog for the same app; menuDialog is cleared
     * on dismiss.
     */
    public void showAppMenu(Activity activity, BoxAppBean app) {
        menuDialog = new AppMenuDialog(activity);
        menuDialog.show();
        menuDialog.setOnDismissListener(this::onMenuDialogDismissed);
        menuDialog.setOnMenuClickListener(new AppMenuDialog.OnMenuClickListener() {
            @Override
            public void onRename() {
                showRenameDialog(activity, app);
            }
            @Override
            public void onUninstall() {
                showUninstallDialog(activity, app);
            }
        });
    }

    private void onMenuDialogDismissed(DialogInterface dialogInterface) {
        menuDialog = null;
    }

    public void showRenameDialog(Activity activity, BoxAppBean app) {
        renameDialog = new RenameDialog(activity);
        renameDialog.setCancelable(false);
        renameDialog.show();
        renameDialog.setOnDismissListener(this::onRenameDialogDismissed);
        renameDialog.setOnRenameListener(new RenameDialog.OnRenameListener() {
            @Override
            public void onRename(String newName) {

                // Renames are stored in a map keyed by the app's old name, so renaming the same
                // app again overwrites that key. Code 103 one second later closes the progress
                // dialog and reloads the list.
                AppPrefs.setEditBoxAppName(activity, app.getOldName());
                Map<String, String> map = AppPrefs.getEditBoxAppMap(activity);
                map.put(app.getOldName(), newName);
                AppPrefs.saveEditBoxAppMap(activity, map);
                showProgressDialog(activity, "正在修改，请稍候");
                getHandler(HomeFragment.this).sendEmptyMessageDelayed(103, 1000);
            }
        });
    }

    private void onRenameDialogDismissed(DialogInterface dialogInterface) {
        renameDialog = null;
    }

    /**
     * This dialog cannot be cancelled by the user; in this class only the ad's onClosed dismisses
     * it.
     */
    public void showIconDialog(Activity activity) {
        iconDialog = new LoadingDialog(activity);
        iconDialog.setCancelable(false);
        iconDialog.show();
        iconDialog.setOnDismissListener(this::onIconDialogHidden);
    }

    private void onIconDialogHidden(DialogInterface dialogInterface) {
        iconDialog = null;
    }

    public void showUninstallDialog(Activity activity, BoxAppBean app) {

        uninstallDialog = new UninstallDialog(activity);
        uninstallDialog.setCancelable(false);
        uninstallDialog.show();
        uninstallDialog.setOnDismissListener(this::onUninstallDialogDismissed);
        uninstallDialog.setOnConfirmListener(new UninstallDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {

                showProgressDialog(activity, "正在卸载，请稍候");
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // When the core is initialized, the app is removed through BoxRepository.
                        // Otherwise its package plus a comma is cut from the saved list; for
                        // example, "com.a,com.b," minus com.a becomes "com.b,". Either way, code
                        // 103 follows after one second.
                        if (PrivateSpaceApplication.fCoreInitialized)
                            BoxRepository.uninstallApp(app.getPkg(), app.getUserID());
                        else {
                            String packages = AppPrefs.getSaveReviewPackageName(activity);
                            packages = packages.replace(app.getPkg() + ",", "");
                            AppPrefs.setSaveReviewPackageName(activity, packages, false);
                        }
                        getHandler(HomeFragment.this).sendEmptyMessageDelayed(103, 1000);
                    }
                }).start();
            }
        });
    }

    /**
     * Each call builds a new non-cancelable dialog and replaces the field; handler codes 103 and
     * 104 close it.
     */
    public void showProgressDialog(Activity activity, String message) {
        progressDialog = new ProgressTipDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
        progressDialog.setOnDismissListener(this::onProgressDialogDismissed);
    }

    private void onProgressDialogDismissed(DialogInterface dialogInterface) {
        progressDialog = null;
    }


    private void onUninstallDialogDismissed(DialogInterface dialogInterface) {
        uninstallDialog = null;
    }

    /**
     * The guide tip shows only when there is exactly one hidden app, the guide has not been marked
     * shown, and the app is reviewed. The added toast appears only when isAdd is true and the tip
     * is hidden. An empty result shows the empty state and leaves apps unchanged.
     */
    public final void reloadHiddenApps(boolean isAdd) {
        List<BoxAppBean> boxAppBeans = BoxRepository.INSTANCE
                .getInstalledApps(activity, 0);

        if (boxAppBeans.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            appList.setVisibility(View.GONE);

            tipLayout.setVisibility(View.GONE);

        } else {
            emptyLayout.setVisibility(View.GONE);
            appList.setVisibility(View.VISIBLE);
            if (boxAppBeans.size() == 1 && !AppPrefs.isGuideMessageShowed(activity)&&AppPrefs.isReviewed(activity))
                tipLayout.setVisibility(View.VISIBLE);
            else {
                tipLayout.setVisibility(View.GONE);
                if (isAdd) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.toast_added, null);
                    Toast toast = new Toast(activity);
                    toast.setView(view);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
            if (appAdapter != null) {
                apps.clear();
                apps = boxAppBeans;
                // The add-app tile is appended to the fresh list so it stays last, which matches
                // the size() − 1 checks in the click listener.
                apps.add(new BoxAppBean(0, "", "添加应用", getResources().getDrawable(R.drawable.ic_add_app), "", false));
                appAdapter.setAppList(apps);
            }
        }
    }

    /**
     * Static forwarders to instance members; openFunction, getTipLayout, getApps and getHandler
     * are the ones the listener classes above call.
     */
    public static void reloadHiddenAppsFor(HomeFragment fragment, boolean isAdd) {
        fragment.reloadHiddenApps(isAdd);
    }

    public static void openFunction(HomeFragment fragment, int pos) {
        fragment.handleFunction(pos);
    }

    public static RelativeLayout getTipLayout(HomeFragment fragment) {
        return fragment.tipLayout;
    }

    public static List getApps(HomeFragment fragment) {
        return fragment.apps;
    }

    public static Handler getHandler(HomeFragment fragment) {
        return fragment.handler;
    }

    public static void startPollingTimerFor(HomeFragment fragment) {
        fragment.startPollingTimer();
    }
}
