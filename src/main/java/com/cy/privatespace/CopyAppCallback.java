/*
 * Connects the ad gate to the copy step. When the ad flow reports finished, it starts a
 * CopyAppRunnable for the stored activity and app on a new thread; cancelling does nothing.
 */
package com.cy.privatespace;

import com.cy.privatespace.entity.LocalAppBean;

import unnamed.AdGateManager;

public class CopyAppCallback implements AdGateManager.AdFlowListener {

    public final LocalAppActivity activity;
    public final LocalAppBean bean;

    public CopyAppCallback(LocalAppActivity activity, LocalAppBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onAdFinished() {
        new Thread(new CopyAppRunnable(this)).start();
    }

    @Override
    public void onCancel() {

    }


}
