package com.bytedance.sdk.openadsdk;

/**
 * Stands in for the ad SDK (com.bytedance.sdk.openadsdk); nothing is fetched.
 */
public final class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return manager;
    }
}
