/*
 * Builds a page URL from a type or mode number, lets ApiClient.resolve rewrite it, and opens it in
 * whatever app handles ACTION_VIEW.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the backend's pages with ACTION_VIEW: the agreements (1 user, 2 privacy, 3 member
 * service) and the guides of the Mine tab's rows (switchMode).
 */
public class ModeSwitcher {

    public static void openAgreement(Context context, int type) {
        open(context, "https://api.example/agreement?type=" + type);
    }

    public static void openMemberAgreement(Context context) {
        // The member service agreement is type 3 of the same page.
        openAgreement(context, 3);
    }

    /**
     * Mine tab's guide pages: 2 the answer row, 1 the icon row.
     */
    public static void switchMode(Context context, int mode) {
        open(context, "https://api.example/guide?mode=" + mode);
    }

    private static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiClient.resolve(url)));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as the
            // application, needs a new task; an Activity starts it in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
