/*
 * Decides whether a gated action may go on and always answers through AdFlowListener: onAdFinished
 * to go on, onCancel to stop. Membership is the VIP expiry time from UserInfo compared with the
 * clock, and it is checked again at each step. For a non-member the join path fetches the goods
 * list, opens DialogJoinMember with it and the caller's type, and after either dialog button
 * checks membership again; the ad path shows one ad from AdLoader and goes on once it closes.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.cy.privatespace.promotion.GoodsListBean;
import com.cy.privatespace.view.DialogJoinMember;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The membership gate. A member passes at once. Otherwise showJoinDialog shows the join dialog
 * with the backend's goods list and passes only if the user is a member when the dialog reports
 * back; showJoinOrAd lets a non-member through after one ad when the caller allows an ad.
 * The type is the join dialog's fromType.
 */
public class AdGateManager {
    private static final String GOODS_URL = "https://api.example/privatespace/goodslist";
    private static AdGateManager instance;

    public interface AdFlowListener {
        void onAdFinished();

        void onCancel();
    }

    /** Ad callbacks; override the ones needed. */
    public static class AdTimeoutListener {
        public void onError(String message) {
        }

        public void onClosed(boolean closedByTimer) {
        }

        public void onShown() {
        }

        public void onTimeout() {
        }
    }

    public static synchronized AdGateManager getInstance() {
        if (instance == null) {
            instance = new AdGateManager();
        }
        return instance;
    }

    private static boolean isMember(Activity activity) {
        // Still a member up to and including the exact expiry millisecond.
        return new UserInfo(activity).getVipExpireTime() >= System.currentTimeMillis();
    }

    public void showJoinOrAd(Activity activity, int type, boolean allowAd, AdFlowListener listener) {
        if (isMember(activity)) {
            listener.onAdFinished();
        } else if (allowAd) {
            AdLoader.getInstance(activity).showAd(activity, new AdTimeoutListener() {
                @Override
                public void onClosed(boolean closedByTimer) {
                    // Goes on whether the ad was closed by a tap or by the timer; the other
                    // callbacks keep their empty defaults.
                    listener.onAdFinished();
                }
            });
        } else {
            showJoinDialog(activity, type, listener);
        }
    }

    public void showJoinDialog(Activity activity, int type, AdFlowListener listener) {
        if (isMember(activity)) {
            listener.onAdFinished();
            return;
        }
        Map<String, RequestBody> params = new HashMap<>();
        // The request carries only the user's code.
        params.put("userCode", RequestBody.create(MediaType.parse("text/plain"), UserCodeUtils.getUserCode(activity)));
        ApiClient.post(activity, GOODS_URL, params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                GoodsListBean goodsList = GoodsListBean.parse(result);
                if (goodsList == null) {
                    // An unusable reply takes the same path as a network failure.
                    onFailure(result);
                    return;
                }
                // The reply arrives later, so the activity may already be gone; the dialog is then
                // not shown and the caller is told to stop.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    listener.onCancel();
                    return;
                }
                DialogJoinMember dialog = new DialogJoinMember(activity);
                dialog.setFromType(type);
                dialog.setGoodsList(goodsList);
                dialog.setMemberListener(new DialogJoinMember.OnMemberActionListener() {
                    @Override
                    public void onAccept() {
                        // Both buttons lead to the same check, so accepting counts only if
                        // membership is active by the time the dialog reports back.
                        reportBack(activity, listener);
                    }

                    @Override
                    public void onDecline() {
                        reportBack(activity, listener);
                    }
                });
                dialog.show();
                // Called after show, once the goods list has been set.
                dialog.refreshPriceInfo();
                AppPrefs.setVipDialogShown(activity, true);
            }

            @Override
            public void onFailure(String msg) {
                // A toast is shown and the caller is told to stop.
                Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                listener.onCancel();
            }
        });
    }

    private static void reportBack(Activity activity, AdFlowListener listener) {
        if (isMember(activity)) {
            listener.onAdFinished();
        } else {
            listener.onCancel();
        }
    }
}
