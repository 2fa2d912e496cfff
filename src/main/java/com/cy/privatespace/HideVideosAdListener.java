/*
 * Waits for the ad gate's outcome: a cancel does nothing, while a finished ad starts moving the
 * tapped folder's videos into the package.
 */
package com.cy.privatespace;

import unnamed.AdGateManager;

public class HideVideosAdListener implements AdGateManager.AdFlowListener {

    public final FolderActionClickListener listener;

    public HideVideosAdListener(FolderActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel() {}

    @Override
    public void onAdFinished() {
        listener.activity.startMoveTask(listener.videos);
    }

}
