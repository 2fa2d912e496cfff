/*
 * Gives each Robolectric test mounted external storage with a chosen amount of free space, plus an
 * in-memory MediaStore provider. It also has helpers that create media files with their rows, find
 * started screens and run the main looper. mediaSetUp runs before each test and must come before
 * addMedia, because inserts go through the content resolver to the provider it registers. Worker
 * threads in the tested code report back through the main looper, so tests wait with idleUntil
 * instead of sleeping.
 */
package com.cy.privatespace.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import unnamed.PermissionConstants;

/** Mounted external storage with room, MediaStore rows over real files there, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class MediaTestBase {
    /**
     * Real MediaStore URIs; MediaStoreRows picks its table by whether the path contains audio.
     */
    static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI, AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    Application app;
    /**
     * Counter, so date_added rises by one per addMedia call in insertion order.
     */
    int added;

    @Before
    public void mediaSetUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2^32 bytes (4 GiB) by default, so only tests that lower it run short of space.
        setFreeBytes(1L << 32);
        // Registered under the media authority so resolver calls on VIDEO and AUDIO reach these
        // tables.
        Robolectric.buildContentProvider(MediaStoreRows.class).create("media");
    }

    void grantStorage() {
        shadowOf(app).grantPermissions(PermissionConstants.REQUIRED);
    }

    void setFreeBytes(long bytes) {
        // Rounded down to whole blocks; 2^32 over the block size still fits an int. Total, free
        // and available counts are all set to the same value.
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    /** A real file of 10 bytes at dir/name on the external storage, and its MediaStore row. */
    File addMedia(Uri table, String dir, String name, String size, long duration) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // mkdirs is harmless when the folder exists, so several files can share one folder.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file always holds 10 zero bytes; the size column is stored as given and need not
            // match or even be a number.
            out.write(new byte[10]);
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("_size", size);
        row.put("duration", duration);
        row.put("date_added", ++added);
        app.getContentResolver().insert(table, row);
        return file;
    }

    Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Consumes started intents until one targets the given screen; skipped ones are lost, and
        // null means none was started.
        while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName()))) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    /** Runs the main looper until done holds (worker threads report through it), up to 10 s. */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // Gives up after 10 s without failing, so the caller's assertions must catch a timeout;
        // each pass runs queued messages then sleeps so worker threads can post more.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // One more run delivers anything posted by the step that made done true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The device's MediaStore: one table per media kind (the uri's "video" or "audio"). */
    public static class MediaStoreRows extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, new for each provider instance.
            db = SQLiteDatabase.create(null);
            for (String t : new String[]{"video", "audio"}) {
                // _size is TEXT so rows can carry sizes such as abc.
                db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " _size TEXT, duration INTEGER, date_added INTEGER)");
            }
            return true;
        }

        static String table(Uri uri) {
            return uri.getPath().contains("audio") ? "audio" : "video";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
