/*
 * Sets up process-wide state when the process starts: the static instance and context other
 * classes read, the virtual-app engine, the box rules and local app list, and a counter of started
 * activities. It then sends two version checks to the settings backend. Both checks use one form
 * built by versionParams and store their answers in AppPrefs. The static fields are shared by the
 * screens; skipResumeCheck is set here each time the app returns to the foreground.
 */
package com.cy.privatespace;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.cy.privatespace.util.BoxConfigLoader;
import com.cy.privatespace.util.BoxRepository;
import com.fvbox.lib.FCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.AppInfoUtils;
import unnamed.AppPrefs;

/**
 * Holds the process-wide state the screens share, starts the virtual-app engine and loads the box.
 */
public class PrivateSpaceApplication extends Application {
    public static PrivateSpaceApplication instance;
    public static Context appContext;
    public static boolean fCoreInitialized;
    public static long lastResumeTime;
    public static boolean skipResumeCheck;
    public static int priceRollTarget;
    public static float memberPrice;

    public final AppDelegate appDelegate = new AppDelegate();
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so the calls below, and AppDelegate, find them set.
        instance = this;
        appContext = getApplicationContext();
        FCore.get().init(this);
        // Set only after FCore's init returns, so a true flag means that call finished.
        fCoreInitialized = true;
        BoxConfigLoader.INSTANCE.loadRule();
        BoxRepository.INSTANCE.initLocalAppList();
        registerActivityLifecycleCallbacks(new ForegroundCallbacks());
        checkReviewState();
        // At start nothing waits for the answer, so done is an empty runnable.
        checkUpdate(this, () -> { });
    }

    /** Asks the backend whether a newer version exists and keeps its answer for Mine's update row; done runs after the answer or a failure. */
    public static void checkUpdate(Context context, Runnable done) {
        Map<String, RequestBody> params = versionParams(context, "92", AppInfoUtils.getVersionName(context));
        ApiClient.post(context, "https://settings.example/AppSettings.ashx", params, new ApiCallback() {
            @Override
            public void onFailure(String msg) {
                done.run();
            }

            @Override
            public void onSuccess(String response) {
                // optBoolean and optInt give false and 0 for missing keys, so an answer without
                // them stores false and 0; text that can't be parsed leaves AppPrefs unchanged.
                try {
                    JSONObject answer = new JSONObject(response);
                    AppPrefs.setHasNewVersion(context, answer.optBoolean("hasnew"));
                    AppPrefs.setUpdateType(context, answer.optInt("updatetype"));
                } catch (JSONException ignored) {
                }
                // done runs on success, on bad JSON and on failure alike, so a caller waiting on
                // it is released in each of these cases.
                done.run();
            }
        });
    }

    /** Asks the backend whether this version has passed review; a yes marks it reviewed. */
    private void checkReviewState() {
        final String versionName = AppInfoUtils.getVersionName(this);
        Map<String, RequestBody> params = versionParams(this, "91", versionName);
        ApiClient.post(this, "https://settings.example/AppSettings.ashx", params, new ApiCallback() {
            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Only a code of 1 records the version name; any other answer, or a failure,
                    // changes nothing.
                    if (new JSONObject(response).optInt("code") == 1) {
                        AppPrefs.setReviewState(PrivateSpaceApplication.this, versionName);
                    }
                } catch (JSONException ignored) {
                }
            }
        });
    }

    /** The form of the settings backend's version checks: the request type, this app's package and its version. */
    private static Map<String, RequestBody> versionParams(Context context, String requestType, String versionName) {
        MediaType type = MediaType.parse("text/plain");
        Map<String, RequestBody> params = new HashMap<>();
        params.put("type", RequestBody.create(type, requestType));
        params.put("packagename", RequestBody.create(type, context.getPackageName()));
        params.put("version", RequestBody.create(type, versionName));
        return params;
    }

    /** Counts started activities: the app starting or coming back to the foreground arms the resume check. */
    private class ForegroundCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment tests the old count, so only the step from 0 to 1 sets the flag:
            // the first activity started after none were running. Opening a second screen moves
            // the count from 1 to 2 and leaves the flag alone.
            if (startedActivities++ == 0) {
                skipResumeCheck = true;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Paired with onActivityStarted; stopping the last activity brings the count back to
            // 0, so the next start counts as a return to the foreground.
            startedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
