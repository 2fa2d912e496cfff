/*
 * Exercises the static stores AppPrefs, SplashPrefs and UserInfoPrefs through Robolectric's
 * application context, whose preference files start empty in every test, so each default asserted
 * here is a fresh-install value. Each test writes through setters and reads back through getters
 * or the raw SharedPreferences. Together they pin the orderings, filters, caps and shared keys of
 * these stores.
 */
package com.cy.privatespace.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppPrefs;
import unnamed.SplashPrefs;
import unnamed.UserInfoPrefs;

/** The rules the comments of AppPrefs, SplashPrefs and UserInfoPrefs state. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoresTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void appPrefsListsTextIdsAndNameMap() {
        // The package saved with true ends up first in the list, so saving "a" and then "b" reads
        // back as "b,a".
        AppPrefs.setSaveReviewPackageName(ctx, "a", false);
        AppPrefs.setSaveReviewPackageName(ctx, "b", true);
        assertEquals("b,a", AppPrefs.getSaveReviewPackageName(ctx));

        // Feedback text is not simply replaced: writing "b" and then "a" reads back as "ab".
        AppPrefs.setFeedbackContent(ctx, "b");
        AppPrefs.setFeedbackContent(ctx, "a");
        assertEquals("ab", AppPrefs.getFeedbackContent(ctx));

        AppPrefs.setOaid(ctx, "oaid-1");
        // Neither of the two later values replaces the first id, so "oaid-1" is kept.
        AppPrefs.setOaid(ctx, "");
        AppPrefs.setOaid(ctx, "00000000-0000-0000-0000-000000000000");
        assertEquals("oaid-1", AppPrefs.getOaid(ctx));

        Map<String, String> names = new HashMap<>();
        // Non-ASCII text and embedded quotes check that the map comes back unchanged after
        // storage.
        names.put("com.tencent.mm", "微信2");
        names.put("com.eg.android.AlipayGphone", "Pay \"x\"");
        AppPrefs.saveEditBoxAppMap(ctx, names);
        assertEquals(names, AppPrefs.getEditBoxAppMap(ctx));
    }

    @Test
    public void reviewStateIsKeptPerVersion() {
        String installed = "1.0.0"; // manifest versionName
        // Only a stored version equal to the installed 1.0.0 makes isReviewed true. 0.9.0 does
        // not, and asking getReviewState about 2.0.0 gives "0".
        AppPrefs.setReviewState(ctx, "0.9.0");
        assertFalse(AppPrefs.isReviewed(ctx));
        AppPrefs.setReviewState(ctx, installed);
        assertTrue(AppPrefs.isReviewed(ctx));
        assertEquals("0", AppPrefs.getReviewState(ctx, "2.0.0"));
    }

    @Test
    public void appPrefsDefaultsOnFreshInstall() {
        // App-list tags show until turned off; no update row before a version check stores one.
        assertTrue(AppPrefs.isShowAppTag(ctx));
        // setShowAppLock(false) also turns isShowAppTag off.
        AppPrefs.setShowAppLock(ctx, false);
        assertFalse(AppPrefs.isShowAppTag(ctx));
        assertFalse(AppPrefs.hasNewVersion(ctx));
        assertEquals(0, AppPrefs.getUpdateType(ctx));
    }

    @Test
    public void splashCountStopsAtFourAndStampsInstallOnce() {
        // Six default values come back before any config is stored; a stored string is split at
        // its commas.
        assertArrayEquals(new String[]{"2", "2", "2", "2", "99", "0"}, SplashPrefs.getSplashChannelConfig(ctx));
        SplashPrefs.setSplashChannelConfig(ctx, "1,5");
        assertArrayEquals(new String[]{"1", "5"}, SplashPrefs.getSplashChannelConfig(ctx));

        SplashPrefs.incrementSplashCount(ctx);
        // The first increment stamps a real install time. It is then overwritten with 42 to show
        // that later increments leave it alone.
        long stamped = SplashPrefs.getPrefs(ctx).getLong("installtime", -1);
        assertTrue(stamped > 0);
        SplashPrefs.getPrefs(ctx).edit().putLong("installtime", 42L).commit();
        for (int i = 0; i < 6; i++) {
            SplashPrefs.incrementSplashCount(ctx);
        }
        // Seven increments in all leave the count at its cap of 4.
        assertEquals(4, SplashPrefs.getSplashCount(ctx));
        assertEquals(42L, SplashPrefs.getInstallTime(ctx));

        // Both classes share the PRIVATE_STARTCOUNTS value in the "config" file.
        SplashPrefs.setPrivateStartCounts(ctx, true);
        assertTrue(AppPrefs.isPrivateStartCounts(ctx));
    }

    @Test
    public void reloginAndFirstUseFlags() {
        // A fresh install reports that a login is needed; clearNeedRelogin and setNeedRelogin
        // switch that flag.
        assertTrue(UserInfoPrefs.isNeedRelogin(ctx));
        UserInfoPrefs.clearNeedRelogin(ctx);
        assertFalse(UserInfoPrefs.isNeedRelogin(ctx));
        UserInfoPrefs.setNeedRelogin(ctx);
        assertTrue(UserInfoPrefs.isNeedRelogin(ctx));

        // Each first-use flag starts true and is cleared on its own, without touching the others.
        assertTrue(UserInfoPrefs.isFirstMusicUse(ctx));
        assertTrue(UserInfoPrefs.isFirstVideoUse(ctx));
        assertTrue(UserInfoPrefs.isFirstPhotoUse(ctx));
        UserInfoPrefs.markVideoUsed(ctx);
        assertFalse(UserInfoPrefs.isFirstVideoUse(ctx));
        assertTrue(UserInfoPrefs.isFirstMusicUse(ctx));
        UserInfoPrefs.markMusicUsed(ctx);
        UserInfoPrefs.markPhotoUsed(ctx);
        assertFalse(UserInfoPrefs.isFirstMusicUse(ctx));
        assertFalse(UserInfoPrefs.isFirstPhotoUse(ctx));
    }
}
