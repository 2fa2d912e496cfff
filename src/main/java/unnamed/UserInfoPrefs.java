/*
 * Keeps boolean flags in the private "user_info" SharedPreferences file: whether a re-login is
 * needed and whether music, video and photo are still at first use. Each flag reads as true when
 * the key is absent, so a new install reports re-login needed and every first use pending. All
 * writes use commit().
 */
package unnamed;

import android.content.Context;

public class UserInfoPrefs {
    /**
     * Tag passed to LogUtils.log by the three isFirst methods.
     */
    public static final String TAG = "m";

    /**
     * Stays true until clearNeedRelogin stores false.
     */
    public static boolean isNeedRelogin(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("needRelogin", true);
    }

    // 标记需要重新登录
    public static void setNeedRelogin(Context context) {
        // commit() writes synchronously on the calling thread.
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("needRelogin", true).commit();
    }

    // 标记不需要重新登录
    public static void clearNeedRelogin(Context context) {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("needRelogin", false).commit();
    }

    // 判断是否是第一次使用音频
    public static boolean isFirstMusicUse(Context context) {
        // Logs on every call, before the read and whatever value it returns.
        LogUtils.log(TAG, "是第一次使用音频");
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getBoolean("isFirstMusic", true);
    }

    // 判断是否是第一次使用视频
    public static boolean isFirstVideoUse(Context context) {
        LogUtils.log(TAG, "是第一次使用视频");
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getBoolean("isFirstVideo", true);
    }

    // 判断是否是第一次使用照片
    public static boolean isFirstPhotoUse(Context context) {
        LogUtils.log(TAG, "是第一次使用照片");
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getBoolean("isFirstPhoto", true);
    }

    // 记录使用过音频
    public static void markMusicUsed(Context context) {
        // Stores false, and no method here sets isFirstMusic back to true.
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("isFirstMusic", false)
                .commit();
    }

    // 记录使用过视频
    public static void markVideoUsed(Context context) {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("isFirstVideo", false)
                .commit();
    }

    // 记录使用过照片
    public static void markPhotoUsed(Context context) {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("isFirstPhoto", false)
                .commit();
    }
}
