package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stands in for the ad SDK (com.bytedance.sdk.openadsdk); nothing is fetched.
 */
public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
