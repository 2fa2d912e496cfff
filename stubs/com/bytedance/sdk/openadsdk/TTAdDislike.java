package com.bytedance.sdk.openadsdk;

/**
 * Stands in for the ad SDK (com.bytedance.sdk.openadsdk); nothing is fetched.
 */
public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
