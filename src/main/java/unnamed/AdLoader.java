/*
 * Singleton, created on the first request, whose constructor marks PollState.done true before any
 * ad is asked for. showAd opens a full-screen dialog on the given activity, reports onShown and
 * starts a timer on the main thread; a tap or the timer dismisses the dialog, and the dismiss
 * listener reports onClosed with whether the timer did it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows one full-screen ad. There is no ad network here: the ad is a plain placeholder that
 * reports shown, and closed when tapped or after three seconds. It is ready at once, which
 * PollState.done tells.
 */
public class AdLoader {
    private static final long SHOW_MILLIS = 3000;
    private static AdLoader instance;

    private AdLoader() {
        PollState.done = true;
    }

    /**
     * The activity argument is not used.
     */
    public static synchronized AdLoader getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public void showAd(Activity activity, AdGateManager.AdTimeoutListener listener) {
        if (activity == null || activity.isFinishing()) {
            // A null or finishing activity gets onError and no dialog, so onClosed is never called
            // for it.
            listener.onError("no activity");
            return;
        }
        TextView adView = new TextView(activity);
        adView.setText("广告");
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.WHITE);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(adView);
        // A one-element array, so the lambdas can set the flag.
        boolean[] byTimer = {false};
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable timeUp = () -> {
            byTimer[0] = true;
            dialog.dismiss();
        };
        adView.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            // Removing the timer here stops it from firing after a tap has already closed the ad.
            handler.removeCallbacks(timeUp);
            listener.onClosed(byTimer[0]);
        });
        dialog.show();
        listener.onShown();
        handler.postDelayed(timeUp, SHOW_MILLIS);
    }
}
