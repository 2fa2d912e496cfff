package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * Stands in for the ad SDK (com.bytedance.sdk.openadsdk); nothing is fetched.
 */
public class MediationNativeManager {
    private final MediationAdEcpmInfo bestEcpm;

    public MediationNativeManager(MediationAdEcpmInfo bestEcpm) {
        this.bestEcpm = bestEcpm;
    }

    public MediationAdEcpmInfo getBestEcpm() {
        return bestEcpm;
    }
}
