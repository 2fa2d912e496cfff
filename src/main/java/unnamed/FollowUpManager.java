/*
 * Lazily created singleton whose show method posts one ad display to the main looper and records
 * when the ad closes.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cy.privatespace.PrivateSpaceApplication;

/**
 * After a declined join dialog: shows one ad (AdLoader) as the follow-up. May be called from any
 * thread; the ad is shown on the main thread.
 */
public class FollowUpManager {
    private static FollowUpManager instance;

    public static synchronized FollowUpManager getInstance() {
        if (instance == null) {
            instance = new FollowUpManager();
        }
        return instance;
    }

    /** scene tells which page asks (1: home). */
    public void show(Activity activity, int scene) {
        if (activity == null) {
            return;
        }
        // Posted even when already on the main thread, so it runs later; the activity is checked
        // again at that point, since it may have finished meanwhile.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            AdLoader.getInstance(activity).showAd(activity, new AdGateManager.AdTimeoutListener() {
                @Override
                public void onClosed(boolean closedByTimer) {
                    // Closes by the timer and by the user both stamp lastResumeTime.
                    PrivateSpaceApplication.lastResumeTime = System.currentTimeMillis();
                }
            });
        });
    }
}
