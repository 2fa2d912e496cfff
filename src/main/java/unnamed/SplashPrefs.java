/*
 * Keeps splash settings, install time, user id, city and a login flag in the private
 * SharedPreferences file "config", the file AppPrefs also opens, so PRIVATE_STARTCOUNTS here and
 * there is one entry. Getters fall back to fixed defaults. The splash counter also records the
 * install time on its first increment.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SplashPrefs {
    //用户是否登录： 1-->登录(true)，0-->未登录(false)
    public static final String USERPAYISLOGIN = "USERPAYISLOGIN";
    /**
     * 安装应用的时间
     */
    private static final String INSTALLTIME = "installtime";
    private static final String SPLASHCOUNT = "splashcount";
    private static final String THESPLASHCHANNELCONFIG = "thesplashchannelconfig";
    private static final String USERID_SP = "name_userid_sp";
    private static final String CURRENT_CITY = "sp_currentcity";
    //标签：私密访问主页数-记录
    private static final String PRIVATE_STARTCOUNTS = "PRIVATE_STARTCOUNTS";
    //广告配置
    public static final String THESPLASHADCONFIG = "theSplashAdConfig";

    public static String getCurrentCity(Context c) {
        SharedPreferences sp = getPrefs(c);
        return sp.getString(CURRENT_CITY, "");
    }

    public static long getInstallTime(Context c) {
        SharedPreferences sp = getPrefs(c);
        // Before setInstallTime runs, this returns the current time, so an unset install time
        // looks like now and changes from call to call.
        return sp.getLong(INSTALLTIME, System.currentTimeMillis());
    }

    public static String getUserId(Context c) {
        SharedPreferences sp = getPrefs(c);
        // Defaults to the string "0", not an empty string.
        return sp.getString(USERID_SP, "0");
    }

    public static boolean isPrivateStartCounts(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean(PRIVATE_STARTCOUNTS, false);
    }

    public static SharedPreferences getPrefs(Context c) {
        return c.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String[] getSplashChannelConfig(Context c) {

        // The built-in fallback splits into six fields: 2, 2, 2, 2, 99 and 0.
        String defConfigStr = "2,2,2,2,99,0";
        String config = "";
        try {
            SharedPreferences sp = getPrefs(c);
            config = sp.getString(THESPLASHCHANNELCONFIG, "");
        } catch (Exception e) {

        }
        // A missing key, an empty stored string, or any exception while reading all fall back to
        // the default. split drops trailing empty fields, so a stored "1,2,," yields two elements.
        if (TextUtils.isEmpty(config)) {
            config = defConfigStr;
        }
        return config.split(",");
    }

    public static long getSplashCount(Context c) {
        SharedPreferences sp = getPrefs(c);
        return sp.getLong(SPLASHCOUNT, 0);
    }

    public static boolean isUserPayLogin(Context c) {
        SharedPreferences sp = getPrefs(c);
        // Defaults to true, so the user reads as logged in until setUserPayLogin stores false.
        return sp.getBoolean(USERPAYISLOGIN, true);
    }

    public static void setUserPayLogin(Context c, boolean enable) {
        SharedPreferences sp = getPrefs(c);
        sp.edit().putBoolean(USERPAYISLOGIN, enable).commit();
    }

    public static void setPrivateStartCounts(Context context, boolean isEnable) {
        SharedPreferences sp = getPrefs(context);
        // Uses apply while AppPrefs.setPrivateStartCounts uses commit on the same key; both update
        // the shared in-memory value at once.
        sp.edit().putBoolean(PRIVATE_STARTCOUNTS, isEnable).apply();
    }

    public static void setCurrentCity(Context c, String city) {
        SharedPreferences sp = getPrefs(c);
        sp.edit().putString(CURRENT_CITY, city).commit();
    }

    public static void setInstallTime(Context c) {
        SharedPreferences sp = getPrefs(c);
        sp.edit().putLong(INSTALLTIME, System.currentTimeMillis()).commit();
    }

    public static void setSplashAdConfig(Context c, String splashAdConfig) {
        SharedPreferences sp = getPrefs(c);
        sp.edit().putString(THESPLASHADCONFIG, splashAdConfig).commit();
    }

    public static void setSplashChannelConfig(Context c, String config) {
        SharedPreferences sp = getPrefs(c);
        sp.edit().putString(THESPLASHCHANNELCONFIG, config).commit();
    }

    public static void incrementSplashCount(Context c) {
        long splashCount = getSplashCount(c);
        // The count stops at 4: stored values 0 to 3 are raised by one and written, and once 4 is
        // stored, later calls change nothing.
        if (splashCount <= 3) {
            splashCount++;
            SharedPreferences sp = getPrefs(c);
            sp.edit().putLong(SPLASHCOUNT, splashCount).commit();
            // Only the step from 0 to 1 stamps the install time, so this path calls setInstallTime
            // once.
            if (splashCount == 1) {
                setInstallTime(c);
            }
        }
    }
}
