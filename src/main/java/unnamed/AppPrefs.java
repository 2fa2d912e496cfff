/*
 * Keeps the app's persistent settings, flags and counters as key-value pairs in the private
 * SharedPreferences file "config", exposed through static getters and setters with no instance
 * state. Every method opens that file through getPrefs, so the file itself is the only shared
 * state. SplashPrefs opens the same file name, so equal key strings such as PRIVATE_STARTCOUNTS
 * refer to one entry in both classes. Getters return a fixed default when a key was never written.
 * Setters write with commit, except setStorageState and setNamePauseTime, which use apply. Some
 * values are derived: per-version review and A/B flags, strings built by appending, and a string
 * map stored as JSON.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AppPrefs {
    //运行日期
    private static final String RUN_DATE = "run_date";
    private static final String RUN_NUM_NIGHT = "runNum_night";
    //提示评分次数
    private static final String DIALOG_TIMES_NIGHT = "dialog_times_night";
    //评分日期
    private static final String COMMENT_DATE = "comment_date";
    private static final String COMMENT_DATE_NIGHT = "comment_date_night";
    //用户评分
    private static final String HAS_COMMENT = "hasComment";
    private static final String PRIVATE_STARTCOUNTS = "PRIVATE_STARTCOUNTS";
    /**
     * Default that getLanguageCode returns; the lookup key there is the same literal rather than
     * this constant.
     */
    private static final String LANGUAGE = "zh";
    private static final String NAME_PAUSETIME = "name_pausetime";
    private static final String COMPATIBLEAPPHIDE = "COMPATIBLEAPPHIDE";
    private static final String FUNCTIONCOMMENSHOW = "FUNCTIONCOMMENSHOW";
    private static final String ISSTORGE_STATE = "ISSTORGE_STATE";
    private static final String NAME_FEEDBACK = "name_feedback";
    private static final String GUIDEMESSAGESHOWED = "guideMessageShowed";
    private static final String CLICKWATCHADCOUNT = "clickWatchAdCount";
    private static final String SHOW_APPLOCK = "SHOW_APPLOCK";
    //配置文件名
    private static final String CONFIGNAME = "config";
    //改变应用图标的显示状态
    private static final String CHANGEAPPICONSTATE = "changeAppIconState";
    //更改应用图标
    private static final String CURRENT_APP_ICON_ITEM_ID = "current_app_icon_item_id";
    //更换应用图标
    private static final String REPLACEAPPICON = "IsReplaceAppicon";
    //app名称对照
    private static final String EDITBOXAPPNAME = "EDITBOXAPPNAME";
    //用户付费标签：是否付费
    private static final String PAYMONEYTIMES = "PAYMONEYTIMES";
    //标签：是否第二次进入精选VIP弹窗
    private static final String SECONDVIPDIALOGCLICKEVEVT = "SECONDVIPDIALOGCLICKEVEVT";
    //标签：是否已经弹出精选VIP弹窗
    private static final String VIPDIALOGSHOWEVEVT = "VIPDIALOGSHOWEVEVT";
    //标签：是否已经点击精选VIP弹窗
    private static final String VIPDIALOGCLICKEVEVT = "VIPDIALOGCLICKEVEVT";
    //标签：打开VIP弹窗后是否使用了该功能
    private static final String VIPDIALOGUSEFUNCTION = "VIPDIALOGUSEFUNCTION";
    //会员入口倒计时时间
    private static final String COUNTDOWNTIME = "COUNTDOWNTIME";
    //AB测试实验分组判定标签
    private static final String ABTESTUSER = "AbTestUser_";
    //标签：归因数据页面记录触发时间
    private static final String ATTRIBUTIONINITREGISTERTIME = "ATTRIBUTIONINITREGISTERTIME";
    //红包倒计时截止时间
    private static final String REDPACKETCOUNTDOWNTIME = "REDPACKETCOUNTDOWNTIME";
    //email提醒弹窗日期
    private static final String POPIUPSIGNEMAILTIME = "POPIUPSIGNEMAILTIME";
    private static final String REGISTERTIME = "REGISTERTIME";
    private static final String EVENTREPORTSTATE = "EVENTREPORTSTATE";
    private static final String SAVEREVIEWPACKAGENAME = "SAVEREVIEWPACKAGENAME";

    //版本类型
    private static final String VERSIONTYPE = "VERSIONTYPE";
    //是否允许会员登录记忆，默认记录
    private static final String MEMBERLOGINLOCALRECORD = "MEMBERLOGINLOCALRECORD";
    private static final String FEEDBACK_CONTENT = "FeedbackContent";
    //用户code
    private static final String THEUSERCODE = "THEUSERCODE";
    //用户信息
    private static final String THEUSERINFO = "THEUSERINFO";
    /**
     * setOaid never stores an id found in this list. The list is public and mutable, so entries
     * added at runtime widen that filter.
     */
    public static ArrayList<String> INVALID_IDS = new ArrayList<>(Arrays.asList("0000000000000000", "00000000-0000-0000-0000-000000000000"));
    //设备ID
    private static final String THEOAID = "THEOAID";
    private static final String PERMISSIONREFUSED = "PERMISSIONREFUSED";
    private static final String HASNEWVERSION = "HASNEWVERSION";
    private static final String UPDATETYPE = "UPDATETYPE";
    /**
     * Returns 0 when setRedPacketCountdownTime has not stored an end time.
     */
    public static long getRedPacketCountdownTime(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getLong(REDPACKETCOUNTDOWNTIME, 0);
    }

    public static void setFeedbackContent(Context context, String value) {
        SharedPreferences sp = getPrefs(context);
        // Prepends instead of replacing: with "old" stored, passing "new" writes "newold". A null
        // value becomes the text "null" through string concatenation.
        sp.edit().putString(FEEDBACK_CONTENT, value + getFeedbackContent(context)).commit();
    }

    public static String getRegisterTime(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Empty until setRegisterTime stores a string.
        return sp.getString(REGISTERTIME, "");
    }

    public static void setReplaceAppIcon(Context context, Boolean isReplace) {
        // isReplace must be non-null, because putBoolean takes a primitive and the Boolean is
        // unboxed here.
        getPrefs(context).edit().putBoolean(REPLACEAPPICON, isReplace).commit();
    }

    public static String getSaveReviewPackageName(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getString(SAVEREVIEWPACKAGENAME, "");
    }

    //保存应用图标与应用名称对照结果
    public static void saveEditBoxAppMap(Context context, Map<String, String> map) {
        // A null map leaves the stored value as it was. Each entry becomes one object in a JSON
        // array, so {a=b} is stored as [{"key":"a","value":"b"}], the layout getEditBoxAppMap
        // parses back.
        if (map != null) {
            JSONStringer stringer = new JSONStringer();
            try {
                stringer.array();
                for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
                    stringer.object();
                    String key = it.next();
                    stringer.key("key");
                    stringer.value(key);
                    stringer.key("value");
                    stringer.value(map.get(key));
                    stringer.endObject();
                }
                stringer.endArray();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharedPreferences sp = getPrefs(context);
            sp.edit().putString(EDITBOXAPPNAME, stringer.toString()).commit();
        }
    }

    public static String getReviewState(Context context, String versionCode) {
        // The empty literal, which isReviewed passes, triggers a lookup of the installed
        // versionName. If PackageManager cannot find the package, the version stays empty and the
        // key becomes plain "ReviewState".
        if (versionCode == "")
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        SharedPreferences sp = getPrefs(context);
        // Each version has its own key, e.g. version "X" reads "ReviewStateX"; a key never written
        // returns "0".
        return sp.getString("ReviewState" + versionCode, "0");
    }

    //用户是否付费
    public static void setPayMoneyTimes(Context context, Boolean PayTimes) {
        SharedPreferences sp = getPrefs(context);
        // PayTimes must be non-null, since it is unboxed for putBoolean.
        sp.edit().putBoolean(PAYMONEYTIMES, PayTimes).commit();
    }

    public static boolean isReviewed(Context context) {
        // True only after setReviewState was called with a string equal to the installed
        // versionName; a state saved under another version reads as not reviewed.
        return getReviewState(context, "").equals("1");
    }

    public static void setEventReportState(Context context, int state) {

        SharedPreferences sp = getPrefs(context);
        // Only state 1 stores true; 0, negatives and every other value store false.
        sp.edit().putBoolean(EVENTREPORTSTATE, state == 1).commit();
    }

    public static String getRunDate(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Returns the string "0", not an empty string, when no run date was saved.
        return sp.getString(RUN_DATE, "0");
    }

    //获取是否进入第二次精选VIP弹窗
    public static Boolean getSecondVipDialogClicked(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Returns a boxed Boolean, false until setSecondVipDialogClicked stores true.
        return sp.getBoolean(SECONDVIPDIALOGCLICKEVEVT, false);
    }

    //获取EMAIL提醒时间，默认当前时间
    public static int getPopupSignEmailTime(Context context) {
        // Today's date in yyMMdd form, parsed to an int, is the default, so the reminder day reads
        // as today before setPopupSignEmailTime runs. Because the year digits lead, comparing two
        // such ints orders them by day.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");//精确到天
        String dateString = formatter.format(date);
        int today = Integer.parseInt(dateString);
        SharedPreferences sp = getPrefs(context);
        return sp.getInt(POPIUPSIGNEMAILTIME, today);
    }

    public static boolean isStorageState(Context context) {
        SharedPreferences sp = getPrefs(context);
        // False until setStorageState stores true.
        return sp.getBoolean(ISSTORGE_STATE, false);
    }

    public static String getTheUserCode(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getString(THEUSERCODE, "");
    }

    //用户信息
    public static String getTheUserInfo(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Defaults to "{}", an empty JSON object, so even the default parses as JSON.
        return sp.getString(THEUSERINFO, "{}");
    }

    //获取app的版本号
    public static int getVersionCodeApp(Context context) {
        SharedPreferences sp = getPrefs(context);
        // 0 until setVersionCodeApp stores a value.
        return sp.getInt("VersionCode_app", 0);
    }

    /**
     * 获取是否点击了精选VIP弹窗
     */
    public static Boolean getVipDialogClicked(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean(VIPDIALOGCLICKEVEVT, false);
    }

    /**
     * 获取是否显示了精选VIP弹窗
     */
    public static Boolean getVipDialogShown(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean(VIPDIALOGSHOWEVEVT, false);
    }

    //打开精选VIP弹窗后是否操作了该功能
    public static Boolean getVipDialogUseFunction(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean(VIPDIALOGUSEFUNCTION, false);
    }

    //归因数据页面记录触发时间
    public static void setAttributionInitRegisterTime(Context context, Long registerTime) {
        SharedPreferences sp = getPrefs(context);
        // registerTime must be non-null, since the Long is unboxed for putLong.
        sp.edit().putLong(ATTRIBUTIONINITREGISTERTIME, registerTime).commit();
    }

    public static void setFunctionCommentShow(Context context, boolean show) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putBoolean(FUNCTIONCOMMENSHOW, show).commit();
    }

    public static void setCompatibleAppHide(Context context, boolean hide) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putBoolean(COMPATIBLEAPPHIDE, hide).commit();
    }

    public static void setCountdownTime(Context context, long localTime) {
        getPrefs(context).edit().putLong(COUNTDOWNTIME, localTime).commit();
    }

    public static void setEditBoxAppName(Context context, String appName) {
        // Appends to the stored text: with "a" stored, passing "b" writes "ab". The first call
        // appends to the empty default.
        appName = getEditBoxAppName(context) + appName;
        SharedPreferences sp = getPrefs(context);
        sp.edit().putString(EDITBOXAPPNAME, appName).commit();
    }

    public static void setEventNameAllSp(Context context, String eventNameAll) {
        getPrefs(context).edit().putString("EVENTNAMEALLSP", eventNameAll).commit();
    }

    //引导第一次使用的提示消息
    public static void setGuideMessageShowed(Context context) {
        // Only ever writes true; nothing in this class sets the flag back to false.
        getPrefs(context).edit().putBoolean(GUIDEMESSAGESHOWED, true).commit();
    }


    public static void setMemberLoginLocalRecord(Context context, boolean canRecord) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putBoolean(MEMBERLOGINLOCALRECORD, canRecord).commit();
    }

    public static void setOaid(Context context, String oaid) {
        // Null, empty and listed ids are skipped without touching the store, so getOaid keeps
        // returning the last accepted id.
        if (!TextUtils.isEmpty(oaid) && !INVALID_IDS.contains(oaid)) {
            SharedPreferences sp = getPrefs(context);
            sp.edit().putString(THEOAID, oaid).commit();
        }
    }

    //记录倒计时截止时间
    public static void setRedPacketCountdownTime(Context context, long localTime) {
        getPrefs(context).edit().putLong(REDPACKETCOUNTDOWNTIME, localTime).commit();
    }

    //记录注册时间
    public static void setRegisterTime(Context context, String registerTime) {
        // Stores the string as given; nothing here checks its format.
        SharedPreferences sp = getPrefs(context);
        sp.edit().putString(REGISTERTIME, registerTime).commit();
    }

    //是否进入Abtest实验，默认不参加测试
    public static boolean isAbTestUser(Context context) {
        SharedPreferences sp = getPrefs(context);
        // The key ends with the current app version from AppInfoUtils.getAppVersion. After an
        // update this reads false until setAbTestUser runs for the new version.
        return sp.getBoolean(ABTESTUSER + AppInfoUtils.getAppVersion(context), false);
    }

    public static void setSaveReviewPackageName(Context context, String value, boolean shouldAppend) {
        // With shouldAppend, the new value goes first, joined by a comma: "b" onto "a" gives
        // "b,a". The first append onto the empty default gives "b," with a trailing comma. Without
        // shouldAppend, the stored list is replaced.
        if (shouldAppend)
            value = value + "," + getSaveReviewPackageName(context);
        SharedPreferences sp = getPrefs(context);
        sp.edit().putString(SAVEREVIEWPACKAGENAME, value).commit();
    }

    /**
     * 0 until setRunNumNight stores a count.
     */
    public static int getRunNumNight(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getInt(RUN_NUM_NIGHT, 0);
    }

    public static void setReviewState(Context context, String versionCode) {
        SharedPreferences sp = getPrefs(context);
        // Only ever stores "1"; no method here writes any other review state, so a version once
        // marked stays marked.
        sp.edit().putString("ReviewState" + versionCode, "1").commit();
    }

    //获取归因数据页面初始化时间，默认是当前时间
    public static Long getAttributionInitRegisterTime(Context context) {
        SharedPreferences sp = getPrefs(context);
        // An unset value returns the current time, so each call before
        // setAttributionInitRegisterTime yields a new, later timestamp instead of a fixed one.
        return sp.getLong(ATTRIBUTIONINITREGISTERTIME, System.currentTimeMillis());
    }

    public static void setShowAppLock(Context context, boolean show) {
        // Writes the same key that isShowAppTag reads, so this setter and that getter use
        // different names for one flag.
        getPrefs(context).edit().putBoolean(SHOW_APPLOCK, show).commit();
    }

    // Defaults to true: the app-list tags show until setShowAppLock turns them off.
    public static boolean isShowAppTag(Context context) {
        return getPrefs(context).getBoolean(SHOW_APPLOCK, true);
    }

    public static void setPermissionRefused(Context context, boolean refused) {
        getPrefs(context).edit().putBoolean(PERMISSIONREFUSED, refused).commit();
    }

    public static boolean hasNewVersion(Context context) {
        // False until setHasNewVersion stores true.
        return getPrefs(context).getBoolean(HASNEWVERSION, false);
    }

    public static void setHasNewVersion(Context context, boolean hasNew) {
        getPrefs(context).edit().putBoolean(HASNEWVERSION, hasNew).commit();
    }

    //更新提示类型 0-8
    public static int getUpdateType(Context context) {
        return getPrefs(context).getInt(UPDATETYPE, 0);
    }

    public static void setUpdateType(Context context, int updateType) {
        getPrefs(context).edit().putInt(UPDATETYPE, updateType).commit();
    }

    public static boolean isChangeAppIconState(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean(CHANGEAPPICONSTATE, false);
    }

    //是否第二次进入精选VIP弹窗
    public static void setSecondVipDialogClicked(Context context, boolean clicked) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putBoolean(SECONDVIPDIALOGCLICKEVEVT, clicked).commit();
    }

    //点击观看广告计数
    public static int getClickWatchAdCount(Context context) {
        SharedPreferences sp = getPrefs(context);
        // 0 until incrementClickWatchAdCount first runs.
        return sp.getInt(CLICKWATCHADCOUNT, 0);
    }

    //设置EMAIL提醒时间为明天
    public static void setPopupSignEmailTime(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Calendar adds the day, so month and year ends roll over; the last day of a month becomes
        // the first of the next. The result is stored in the same yyMMdd int form that
        // getPopupSignEmailTime reads.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date date = new Date(calendar.getTimeInMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");//精确到天
        String dateString = formatter.format(date);
        int tomorrow = Integer.parseInt(dateString);
        SharedPreferences sp = getPrefs(context);
        sp.edit().putInt(POPIUPSIGNEMAILTIME, tomorrow).commit();
    }

    //是否显示功能评论
    public static Boolean getFunctionCommentShow(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean(FUNCTIONCOMMENSHOW, false);
    }

    //保存存储状态
    public static void setStorageState(Context context, boolean storageStatus) {
        SharedPreferences sp = getPrefs(context);
        // Uses apply, so the disk write happens in the background; reads through getPrefs in this
        // process see the new value at once.
        sp.edit().putBoolean(ISSTORGE_STATE, storageStatus).apply();
    }

    //最后一次评分日期
    public static String getCommentDate(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Like getRunDate, an unset date comes back as the string "0".
        return sp.getString(COMMENT_DATE, "0");
    }

    public static void setTheUserCode(Context context, String theUserCode) {
        SharedPreferences sp = getPrefs(context);
        // Unlike setTheUserInfo, this does not filter empty input. A null code removes the key, so
        // getTheUserCode falls back to empty.
        sp.edit().putString(THEUSERCODE, theUserCode).commit();
    }

    public static String getCommentDateNight(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getString(COMMENT_DATE_NIGHT, "0");
    }

    public static void setTheUserInfo(Context context, String theUserInfo) {
        // Null or empty info is skipped, keeping whatever JSON was stored before.
        if (!TextUtils.isEmpty(theUserInfo)) {
            SharedPreferences sp = getPrefs(context);
            sp.edit().putString(THEUSERINFO, theUserInfo).commit();
        }
    }

    //是否开启了私密应用隐藏
    public static Boolean getCompatibleAppHide(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean(COMPATIBLEAPPHIDE, false);
    }

    //精选VIP弹窗是否已经点击过
    public static void setVipDialogClicked(Context context, boolean clicked) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putBoolean(VIPDIALOGCLICKEVEVT, clicked).commit();
    }

    //获取会员入口倒计时时间，0的时候是没有显示过倒计时
    public static long getCountdownTime(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getLong(COUNTDOWNTIME, 0);
    }

    //精选VIP弹窗是否已经弹出
    public static void setVipDialogShown(Context context, boolean shown) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putBoolean(VIPDIALOGSHOWEVEVT, shown).commit();
    }

    //获取已更换的应用图标
    public static int getCurrentAppIconItemId(Context context) {
        SharedPreferences sp = getPrefs(context);
        // 0 until setCurrentAppIconItemId stores an id.
        return sp.getInt(CURRENT_APP_ICON_ITEM_ID, 0);
    }

    //精选VIP弹窗点击后是否使用了功能
    public static void setVipDialogUseFunction(Context context, boolean used) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putBoolean(VIPDIALOGUSEFUNCTION, used).commit();
    }

    //提示评论次数
    public static int getDialogTimesNight(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getInt(DIALOG_TIMES_NIGHT, 0);
    }

    public static void setRunNumNight(Context context, int runNum) {
        SharedPreferences sp = getPrefs(context);
        // Overwrites the count; this class has no increment helper for it.
        sp.edit().putInt(RUN_NUM_NIGHT, runNum).commit();
    }

    public static String getEditBoxAppName(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getString(EDITBOXAPPNAME, "");
    }

    public static void setCommentDate(Context context, String currentDate) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putString(COMMENT_DATE, currentDate).commit();
    }

    public static String getEventNameAllSp(Context context) {
        // Defaults to a single comma rather than an empty string.
        return getPrefs(context).getString("EVENTNAMEALLSP", ",");
    }

    public static void setCommentDateNight(Context context, String currentDate) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putString(COMMENT_DATE_NIGHT, currentDate).commit();
    }

    public static String getFeedbackContent(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getString(FEEDBACK_CONTENT, "");
    }

    //记录提示评分次数
    public static void incrementDialogTimesNight(Context context) {
        // Reads the count, 0 when unset, and stores it plus one, so the first call writes 1.
        int n = getDialogTimesNight(context) + 1;
        SharedPreferences sp = getPrefs(context);
        sp.edit().putInt(DIALOG_TIMES_NIGHT, n).commit();
    }

    //是否第一次显示引导消息
    public static boolean isGuideMessageShowed(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean(GUIDEMESSAGESHOWED, false);
    }

    //给予名称评论
    public static void setNameFeedback(Context context, boolean feedbacked) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putBoolean(NAME_FEEDBACK, feedbacked).commit();
    }

    public static boolean hasComment(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean(HAS_COMMENT, false);
    }

    //设置用户评分
    public static void setHasComment(Context context, boolean hasComment) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putBoolean(HAS_COMMENT, hasComment).commit();
    }

    /**
     * 是否替换了应用图标
     */
    public static Boolean getIsReplaceAppIcon(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Returns a boxed Boolean, false until setReplaceAppIcon stores true.
        return sp.getBoolean(REPLACEAPPICON, false);
    }

    //设置私密启动
    public static void setPrivateStartCounts(Context context, boolean isEnable) {
        SharedPreferences sp = getPrefs(context);
        // Writes the same key and file as SplashPrefs.setPrivateStartCounts, but with commit
        // instead of apply.
        sp.edit().putBoolean(PRIVATE_STARTCOUNTS, isEnable).commit();
    }

    public static String getLanguageCode(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Key and default are both the literal "zh", so this returns "zh" until something stores
        // another string under that key. No setter for it exists in this class.
        return sp.getString("zh", LANGUAGE);
    }

    public static void setNamePauseTime(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Stores the current wall-clock time in milliseconds with apply; getNamePauseTime returns
        // 0 until this first runs.
        sp.edit().putLong(NAME_PAUSETIME, System.currentTimeMillis()).apply();
    }

    public static Map<String, String> getEditBoxAppMap(Context context) {
        String json;
        Map<String, String> map = new HashMap<String, String>();
        SharedPreferences sp = getPrefs(context);
        json = sp.getString(EDITBOXAPPNAME, "");
        // A missing or empty value returns an empty map, never null.
        if (!TextUtils.isEmpty(json)) {
            JSONArray array = null;
            try {
                // Parses the array of key/value objects written by saveEditBoxAppMap. A repeated
                // key keeps the last value, and if parsing fails partway, the entries read before
                // the error are still returned.
                array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String key = jsonObject.getString("key");
                    String value = jsonObject.getString("value");
                    map.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    //记录运行日期
    public static void setRunDate(Context context, String date) {
        SharedPreferences sp = getPrefs(context);
        // Stores the date string as given; getRunDate returns "0" before the first call.
        sp.edit().putString(RUN_DATE, date).commit();
    }

    public static String getOaid(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getString(THEOAID, "");
    }

    public static void setVersionType(Context context, String versionType) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putString(VERSIONTYPE, versionType).commit();
    }

    public static Boolean getMemberLoginLocalRecord(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean(MEMBERLOGINLOCALRECORD, true);
    }

    //设置App的版本号
    public static void setVersionCodeApp(Context context, int versionCode) {
        SharedPreferences sp = getPrefs(context);
        sp.edit().putInt("VersionCode_app", versionCode).commit();
    }

    public static boolean isPrivateStartCounts(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getBoolean(PRIVATE_STARTCOUNTS, false);
    }

    public static void setAbTestUser(Context context, int groupNumber) {
        SharedPreferences sp = getPrefs(context);
        // Only group 1 stores true; every other group number stores false, under the same
        // version-specific key that isAbTestUser reads.
        sp.edit().putBoolean(ABTESTUSER + AppInfoUtils.getAppVersion(context), groupNumber == 1).commit();
    }

    public static long getNamePauseTime(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp.getLong(NAME_PAUSETIME, 0);
    }

    public static void setChangeAppIconState(Context context) {
        // Only ever writes true, so isChangeAppIconState cannot be reset to false through this
        // class.
        getPrefs(context).edit().putBoolean(CHANGEAPPICONSTATE, true).commit();
    }

    //获取用户是否是付费用户
    public static Boolean getPayMoneyTimes(Context context) {
        SharedPreferences sp = getPrefs(context);
        // False until setPayMoneyTimes stores true.
        return sp.getBoolean(PAYMONEYTIMES, false);
    }

    public static void incrementClickWatchAdCount(Context context) {
        // Same read-then-write step as incrementDialogTimesNight: an unset count becomes 1.
        int n = getClickWatchAdCount(context) + 1;
        SharedPreferences sp = getPrefs(context);
        sp.edit().putInt(CLICKWATCHADCOUNT, n).commit();
    }

    public static SharedPreferences getPrefs(Context context) {
        // Every method of this class goes through here. MODE_PRIVATE limits the file to this app,
        // and the framework returns one shared instance per file name within the process, so
        // writes made here are visible to all readers at once.
        return context.getSharedPreferences(CONFIGNAME, Context.MODE_PRIVATE);
    }

    //将当前替换的应用图标的ID进行保存
    public static void setCurrentAppIconItemId(Context context, int itemId) {
        getPrefs(context).edit().putInt(CURRENT_APP_ICON_ITEM_ID, itemId).commit();
    }
}
