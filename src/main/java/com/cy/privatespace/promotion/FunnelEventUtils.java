/*
 * One process-wide reporter, created on the first getInstance, that posts funnel event ids to the
 * backend in the background and ignores the answer. It keeps the application context rather than
 * the one passed in, so the singleton does not hold on to an activity; the first caller's context
 * is the one kept.
 */
package com.cy.privatespace.promotion;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.UserCodeUtils;

/**
 * Reports funnel steps to the backend. An item id joins the funnel and its step, e.g.
 * "new_user_pay_2"; reportEvent takes one id or a comma-joined list.
 */
public class FunnelEventUtils {
    public static final String no_vip_user_behave = "no_vip_user_behave";
    public static final String new_user_pay = "new_user_pay";
    private static final String EVENT_URL = "https://api.example/privatespace/event";
    private static FunnelEventUtils instance;
    private final Context context;

    private FunnelEventUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FunnelEventUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FunnelEventUtils(context);
        }
        return instance;
    }

    /**
     * For example, ("no_vip_user_behave", 3) gives "no_vip_user_behave_3".
     */
    public String getJointEventItemId(String funnel, int step) {
        return funnel + "_" + step;
    }

    public void reportEvent(String ids) {
        // Null or empty input sends nothing.
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        MediaType text = MediaType.parse("text/plain");
        // Each value goes as a text/plain part: the user's code, and the ids exactly as given.
        Map<String, RequestBody> params = new HashMap<>();
        params.put("userCode", RequestBody.create(text, UserCodeUtils.getUserCode(context)));
        params.put("eventIds", RequestBody.create(text, ids));
        ApiClient.post(context, EVENT_URL, params, new ApiCallback() {
            // Both callbacks are empty, so a failed report is neither retried nor shown.
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
