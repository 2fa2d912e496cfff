/*
 * Pins the directory layout that StoragePaths exposes as static strings. Every path ends with a
 * separator so a file name can be appended directly, the app dir ends with the package name, and
 * the data, media and temp dirs are fixed suffixes of it. The test also ties
 * ExternalStorageUtil.getExternalFilesPath to the context's external files dir.
 */
package com.cy.privatespace.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.ExternalStorageUtil;
import unnamed.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {

    @Test
    public void pathsHangOffThePackageAndEndWithSeparator() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Separators on both sides stop a folder that only begins with the package name from
        // matching.
        String pkg = File.separator + ctx.getPackageName() + File.separator;
        String[] all = {StoragePaths.appDir, StoragePaths.dbDir, StoragePaths.legacyDbDir, StoragePaths.imageDir,
                StoragePaths.videoDir, StoragePaths.musicDir, StoragePaths.cameraDir, StoragePaths.externalDbDir,
                StoragePaths.tempDir};
        for (String path : all) {
            assertTrue(path, path.endsWith(File.separator));
        }
        assertTrue(StoragePaths.appDir.endsWith(pkg));
        assertEquals(StoragePaths.appDir + "Data/.Db/", StoragePaths.dbDir);
        // The legacy db location resolves to the same folder as the current one.
        assertEquals(StoragePaths.dbDir, StoragePaths.legacyDbDir);
        assertEquals(StoragePaths.appDir + "Data/FileEnc==/.image/", StoragePaths.imageDir);
        assertEquals(StoragePaths.appDir + "Data/FileEnc==/.video/", StoragePaths.videoDir);
        assertEquals(StoragePaths.appDir + "Data/FileEnc==/.music/", StoragePaths.musicDir);
        assertEquals(StoragePaths.appDir + "sdfns12lllsd/", StoragePaths.tempDir);
        assertTrue(StoragePaths.cameraDir.endsWith("/DCIM/Camera/"));
        // The external db sits under the app's own files dir, the same one ExternalStorageUtil gives.
        assertTrue(StoragePaths.externalDbDir.endsWith(pkg + "Data/.Db/"));
        String files = ExternalStorageUtil.getExternalFilesPath(ctx);
        assertEquals(ctx.getExternalFilesDir("").getAbsolutePath(), files);
    }
}
