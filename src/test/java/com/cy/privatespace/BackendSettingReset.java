/*
 * Clears the privatespace.backend system property as each test starts, so no backend setting
 * carries over from an earlier test.
 */
package com.cy.privatespace;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Each test's app starts as by default, with no backend setting, until the test starts the stand-in. */
public class BackendSettingReset extends RunListener {
    @Override
    public void testStarted(Description description) {
        System.clearProperty("privatespace.backend");
    }
}
