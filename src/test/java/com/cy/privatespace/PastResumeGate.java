/*
 * Builds MainActivity through create and start, then sets PrivateSpaceApplication.skipResumeCheck
 * to false before postCreate, resume and visible, so the resume step runs the check instead of
 * skipping it, and hands back the controller for later pause, resume or destroy.
 */
package com.cy.privatespace;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** For the tests of other jobs: opens MainActivity as setup() does, past the resume gate that its start arms. */
public final class PastResumeGate {
    public static ActivityController<MainActivity> openMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create().start();
        PrivateSpaceApplication.skipResumeCheck = false;
        return controller.postCreate(null).resume().visible();
    }
}
