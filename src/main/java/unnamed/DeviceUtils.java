/*
 * Static helpers whose only shared state is the last tip dialog handed to requestPermissions,
 * which getShowingDialog reports while it is still showing. The time helpers work in epoch
 * milliseconds. setMemberType edits the user info JSON kept in AppPrefs.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cy.privatespace.entity.CommentBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Device and app helpers: dp to px, the channel, permissions, the comments shown in the join dialog,
 * countdowns and deadlines. The analytics hooks do nothing: there is no analytics service.
 */
public class DeviceUtils {
    /**
     * Set by each requestPermissions call, null included, and read by getShowingDialog.
     */
    private static Dialog showingDialog;

    public interface RemainingTimeCallback {
        void onRemaining(long hours, long minutes, long seconds);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and rounds half up: 10 dp at density 2.75 is 27.5 + 0.5,
        // so 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** The UMENG_CHANNEL meta-data of the manifest, "" when there is none. */
    public static String getUmengChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // getString answers null for a missing key or for a value that is not a string, and
            // both become an empty string.
            String channel = metaData == null ? null : metaData.getString("UMENG_CHANNEL");
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void doNothing(Context context, String event) {
    }

    public static void sendVipEvent(Context context, String event) {
    }

    public static void sendVipDialogEvent(Context context, String event, int step) {
    }

    /** The pay step is the billing stand-in, which needs no app registration. */
    public static void registerApp(Context context) {
    }

    /** Runtime permissions exist from Android 6 on. */
    public static boolean shouldRequestPermissions(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * An empty array counts as all granted; the first missing permission ends the check.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for PermissionConstants.REQUIRED under requestCode; tipDialog, if given, stays up during
     * the request and is what getShowingDialog reports.
     */
    public static void requestPermissions(Activity activity, int requestCode, Dialog tipDialog) {
        // Stored even when null, so a request without a tip clears what getShowingDialog reports.
        showingDialog = tipDialog;
        if (tipDialog != null) {
            tipDialog.show();
        }
        // The answer arrives later in the activity's onRequestPermissionsResult with this
        // requestCode; the tip dialog is not closed here.
        ActivityCompat.requestPermissions(activity, PermissionConstants.REQUIRED, requestCode);
    }

    public static Dialog getShowingDialog() {
        // A dialog that has been dismissed since counts as none.
        return showingDialog != null && showingDialog.isShowing() ? showingDialog : null;
    }

    /** What the Mine page's copy row copies: the user's code, to quote to customer service. */
    public static String getAnswer(Context context) {
        return UserCodeUtils.getUserCode(context);
    }

    public static List<CommentBean> getCommentList(Context context) {
        // All four entries share one avatar, a drawable resource URI built from this app's package
        // name; a new list is built on each call.
        String avatar = "android.resource://" + context.getPackageName() + "/drawable/ic_app_placeholder";
        List<CommentBean> comments = new ArrayList<>();
        comments.add(new CommentBean(avatar, "林**", "隐藏的应用和照片别人都看不到，很安心。"));
        comments.add(new CommentBean(avatar, "张**", "私密视频和音频也能放进来，开了会员很值。"));
        comments.add(new CommentBean(avatar, "王**", "双开应用很稳定，界面也简洁。"));
        comments.add(new CommentBean(avatar, "陈**", "设置密码后更放心了，推荐。"));
        return comments;
    }

    /** Stores the bought plan as the memberType of the user info; the expiry is left as it is. */
    public static void setMemberType(Context context, int memberType) {
        try {
            // Reads, edits and writes back the whole JSON. Stored info that does not parse ends in
            // the catch and leaves the prefs unchanged. The type is stored as a string, so 2
            // becomes "2".
            JSONObject json = new JSONObject(AppPrefs.getTheUserInfo(context));
            json.put("memberType", String.valueOf(memberType));
            AppPrefs.setTheUserInfo(context, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Hours, minutes and seconds from now until deadline (epoch ms), all 0 once it has passed. */
    public static void computeRemainingTime(long deadline, RemainingTimeCallback callback) {
        long left = Math.max(0, deadline - System.currentTimeMillis());
        // Example: 3,723,000 ms left gives 1 h, 2 min, 3 s; hours are not capped at 24.
        callback.onRemaining(left / 3600000, left % 3600000 / 60000, left % 60000 / 1000);
    }

    public static Long getTimeAfter24Hours() {
        // Epoch milliseconds; 24 * 3600000L stays in long arithmetic.
        return System.currentTimeMillis() + 24 * 3600000L;
    }

    public static Long getTimeAfter10Minutes() {
        return System.currentTimeMillis() + 10 * 60000L;
    }
}
