/*
 * Runs Home's media functions and the hide flows for videos, music and photos against media files
 * added through MediaTestBase, and checks PhotoView's measure, zoom, pan and fling. Screens are
 * opened directly or through Robolectric controllers, and each hop between activities is followed
 * with nextStarted on the intent it started. Moves run on worker threads and are awaited with
 * idleUntil. A non-member watches one ad before a hide, dismissed through closeAd. Results are
 * checked on disk: originals must be gone and copies present. Home's click throttle counts real
 * time, hence the sleeps before taps.
 */
package com.cy.privatespace.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.privatespace.PastResumeGate;
import com.cy.privatespace.EncyMusicPackageActivity;
import com.cy.privatespace.EncyPhotoPackageActivity;
import com.cy.privatespace.EncyVideoPackageActivity;
import com.cy.privatespace.MainActivity;
import com.cy.privatespace.R;
import com.cy.privatespace.SetPwdActivity;
import com.cy.privatespace.VideoActivity;
import com.cy.privatespace.VideoAddActivity;
import com.cy.privatespace.VideoPackageActivity;
import com.cy.privatespace.entity.VideoSys;
import com.cy.privatespace.view.PhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import backend.BackendServer;
import unnamed.PermissionConstants;
import unnamed.StoragePaths;

public class MediaJobsTest extends MediaTestBase {

    /**
     * Searches only the rows currently attached to the RecyclerView, matching by label. It idles
     * the looper after a click and returns false if no attached row carries the label.
     */
    static boolean clickFunction(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.functionList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.function_name)).getText().toString())) {
                item.performClick();
                idle();
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeMediaFunctionsAskForStorageThenOpen() {
        BackendServer.start();
        MainActivity main = PastResumeGate.openMain(null).get();
        idle();
        sleep(550); // past any earlier test's click
        assertTrue(clickFunction(main, "私密视频"));
        // Missing storage permissions: asked for under 5000, nothing opens.
        assertEquals(5000, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(PermissionConstants.REQUIRED, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertNull(nextStarted(EncyVideoPackageActivity.class));
        // One result per requested permission. With both denied, PERMISSIONREFUSED is recorded in
        // the config preferences and nothing opens.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        main.onRequestPermissionsResult(5000, PermissionConstants.REQUIRED, denied);
        assertTrue(app.getSharedPreferences("config", 0).getBoolean("PERMISSIONREFUSED", false));

        // Granted in the shadow first, so the granted result agrees with the real permission state
        // the activity can query.
        grantStorage();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        main.onRequestPermissionsResult(5000, PermissionConstants.REQUIRED, granted);
        // The granted result shows a loading dialog before any screen opens; it must close even
        // after two overlapping flows.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        main.onRequestPermissionsResult(5000, PermissionConstants.REQUIRED, granted); // a second flow
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // message 105, twice
        assertFalse(loading.isShowing());

        sleep(550); // the click throttle counts real time
        clickFunction(main, "私密视频");
        // The first tap after the wait opens the video package screen; the immediate repeat must
        // start nothing.
        assertNotNull(nextStarted(EncyVideoPackageActivity.class));
        clickFunction(main, "私密视频"); // within 500 ms: ignored
        assertNull(nextStarted(EncyVideoPackageActivity.class));
        clickFunction(main, "私人图片");
        assertNotNull(nextStarted(EncyPhotoPackageActivity.class));
        clickFunction(main, "私密音频");
        assertNotNull(nextStarted(EncyMusicPackageActivity.class));
        // Opening the music screen leaves the main activity's volume keys on the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, main.getVolumeControlStream());
        clickFunction(main, "设置密码/更换");
        // The password screen is started in set mode through the setpwd extra.
        assertTrue(nextStarted(SetPwdActivity.class).getBooleanExtra("setpwd", false));
    }

    /** Long press or tap on a folder's cover, as a finger does: through the PhotoView. */
    static void touchCover(GridView grid, int position, long holdMillis) {
        // Down and up share the down time, and the up's event time sets the hold: 1000 ms is a
        // long press, 0 a tap. Both touches land at 10,10 inside the cover.
        PhotoView cover = grid.getChildAt(position).findViewById(R.id.imagevideo);
        long down = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMillis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    ActivityController<VideoPackageActivity> openFolders(Intent fromVideoActivity) {
        ActivityController<VideoPackageActivity> c = Robolectric.buildActivity(VideoPackageActivity.class, fromVideoActivity).setup();
        // The folder adapter is created only after a background scan, so the test idles until
        // groupAdapter exists.
        idleUntil(() -> c.get().groupAdapter != null);
        return c;
    }

    /** The move runs on its own thread and ends by opening the package. */
    VideoActivity awaitVideoActivity() {
        Intent[] opened = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait, so it is not
        // looked up a second time.
        idleUntil(() -> (opened[0] = nextStarted(VideoActivity.class)) != null);
        return open(VideoActivity.class, opened[0]);
    }

    static void closeAd() {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void videosHiddenFromAFolderShowInTheirPackage() throws Exception {
        grantStorage();
        // Two videos in Camera and one in Movies, so the folder screen lists two folders and
        // Camera counts 2.
        File[] camera = {
                addMedia(VIDEO, "DCIM/Camera", "a.mp4", "10", 0),
                addMedia(VIDEO, "DCIM/Camera", "b.mp4", "10", 0)};
        addMedia(VIDEO, "Movies", "c.mp4", "10", 0);

        EncyVideoPackageActivity home = open(EncyVideoPackageActivity.class, null);
        ListView packages = home.findViewById(R.id.package_list);
        assertEquals(1, packages.getCount()); // the default package
        shadowOf(packages).performItemClick(0);
        VideoActivity empty = open(VideoActivity.class, nextStarted(VideoActivity.class));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.hint_text).getVisibility());
        empty.findViewById(R.id.video_add).performClick();
        Intent add = nextStarted(VideoPackageActivity.class);
        // The add intent carries the id of the package it was opened from.
        assertEquals(home.packages.get(0).id, add.getIntExtra("packageId", -1));

        VideoPackageActivity vpa = openFolders(add).get();
        GridView grid = vpa.findViewById(R.id.addGridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Folder order is not fixed, so the Camera position is found from the folder list.
        int pos = vpa.folders.get(0).getFolderName().equals("Camera") ? 0 : 1;
        assertEquals("2个", ((TextView) grid.getChildAt(pos).findViewById(R.id.videocount)).getText().toString());
        // A one-second hold is a long press, which opens the dialog holding the hide action.
        touchCover(grid, pos, 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hide_video).performClick();
        // A non-member hiding 5 videos or fewer watches one ad, then the move runs.
        closeAd();
        VideoActivity shown = awaitVideoActivity();
        assertEquals(2, ((ListView) shown.findViewById(R.id.video_list)).getCount());
        assertEquals(View.GONE, shown.findViewById(R.id.hint_text).getVisibility());
        // Hidden videos leave their original place, and each one exists at its filePathNew.
        for (File f : camera) {
            assertFalse(f.exists());
        }
        for (VideoSys hidden : shown.videos) {
            assertTrue(new File(hidden.filePathNew).exists());
        }
    }

    @Test
    public void videoAddHidesTheSelectionThroughTheFolderMove() throws Exception {
        grantStorage();
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            addMedia(VIDEO, "DCIM/Clips", name, "10", 0);
        }
        EncyVideoPackageActivity home = open(EncyVideoPackageActivity.class, null);
        Intent add = new Intent(app, VideoPackageActivity.class).putExtra("packageId", home.packages.get(0).id);
        ActivityController<VideoPackageActivity> c = openFolders(add);
        touchCover(c.get().findViewById(R.id.addGridView), 0, 0); // a tap
        Intent pick = nextStarted(VideoAddActivity.class);
        // The picker screen receives the folder's path in keyName.
        assertTrue(pick.getStringExtra("keyName").endsWith("DCIM/Clips"));
        VideoAddActivity addScreen = open(VideoAddActivity.class, pick);
        ListView list = addScreen.findViewById(R.id.video_list);
        assertEquals(3, list.getCount());
        // Rows 0 and 2 are selected, so row 1's file must stay on disk.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        addScreen.findViewById(R.id.video_hide).performClick();
        closeAd();
        // Hiding sends a new intent back to the folder screen and finishes the picker.
        Intent back = nextStarted(VideoPackageActivity.class);
        assertTrue(addScreen.isFinishing());

        // Delivering that intent to the running folder screen starts the move.
        c.newIntent(back);
        VideoActivity shown = awaitVideoActivity();
        assertEquals(2, shown.videos.size());
        assertEquals("a.mp4c.mp4", // picked newest first (c, a); the move walks from the end
                shown.videos.get(0).fileNameFrom + shown.videos.get(1).fileNameFrom);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Clips/b.mp4").exists());
    }

    @Test
    public void musicSelectsPlaysAndHides() throws Exception {
        grantStorage();
        // Sizes in bytes and durations in milliseconds: 1572864 bytes is 1.5 × 1048576, shown as
        // 1.5MB, and 65000 ms is one minute five seconds, shown as 1:05.
        File one = addMedia(AUDIO, "Music", "one.mp3", "1572864", 65000);
        addMedia(AUDIO, "Music", "two.mp3", "2048", 3723000);
        addMedia(AUDIO, "Music", "three.mp3", "100", 1000);
        EncyMusicPackageActivity screen = open(EncyMusicPackageActivity.class, null);
        ListView list = screen.findViewById(R.id.music_list);
        TextView selected = screen.findViewById(R.id.music_selected);
        View row = list.getChildAt(0);
        assertEquals("one.mp3", ((TextView) row.findViewById(R.id.music_title)).getText().toString());
        assertEquals("1:05", ((TextView) row.findViewById(R.id.music_duration)).getText().toString());
        assertEquals("1.5MB", ((TextView) row.findViewById(R.id.music_size)).getText().toString());

        // Tapping a row toggles it, while select-all and select-none set every row; the counter
        // follows each change.
        row.findViewById(R.id.music_layout).performClick();
        idle();
        assertEquals("已选 1 首", selected.getText().toString());
        screen.findViewById(R.id.music_select_all).performClick();
        idle();
        assertEquals("已选 3 首", selected.getText().toString());
        screen.findViewById(R.id.music_select_none).performClick();
        idle();
        assertEquals("已选 0 首", selected.getText().toString());

        // Registering the file with ShadowMediaPlayer lets playback prepare, so no cannot-play
        // toast is shown.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(one.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        list.getChildAt(0).findViewById(R.id.music_icon).performClick(); // plays: no "cannot play" toast
        assertEquals(0, ShadowToast.shownToastCount());
        // Starting from 0 selected: tick row 0 (1), tick row 1 (2), tap row 1's icon to untick it
        // (1), tick row 2 (2), leaving rows 0 and 2.
        list.getChildAt(0).findViewById(R.id.music_layout).performClick();
        list.getChildAt(1).findViewById(R.id.music_layout).performClick();
        list.getChildAt(1).findViewById(R.id.music_icon).performClick(); // on a ticked row: unticks
        list.getChildAt(2).findViewById(R.id.music_layout).performClick();
        idle();
        assertEquals("已选 2 首", selected.getText().toString());
        screen.findViewById(R.id.music_hide).performClick();
        // The hide runs off the main thread; only two.mp3 remains once it finishes.
        idleUntil(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());
        // one.mp3 was moved into the private music directory, not copied.
        assertTrue(new File(StoragePaths.musicDir, "one.mp3").exists());
        assertFalse(one.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosShowAsThumbnailsOrAHint() throws Exception {
        File dir = new File(StoragePaths.imageDir);
        // Emptying the image directory first makes the hint case independent of earlier tests.
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) f.delete();
        EncyPhotoPackageActivity none = open(EncyPhotoPackageActivity.class, null);
        assertEquals(View.VISIBLE, none.findViewById(R.id.hint_text).getVisibility());

        dir.mkdirs();
        for (String name : new String[]{"p1.png", "p2.png"}) {
            // A solid 400×300 image, so any pixel of the thumbnail checks the decode.
            BufferedImage photo = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) photo.setRGB(x, y, 0x3366CC);
            ImageIO.write(photo, "png", new File(dir, name));
        }
        EncyPhotoPackageActivity screen = open(EncyPhotoPackageActivity.class, null);
        assertEquals(View.GONE, screen.findViewById(R.id.hint_text).getVisibility());
        GridView grid = screen.findViewById(R.id.photo_grid);
        assertEquals(2, grid.getCount());
        ImageView first = (ImageView) grid.getChildAt(0);
        // Thumbnails load asynchronously, so the test idles until the first cell has a drawable.
        idleUntil(() -> first.getDrawable() != null);
        Bitmap thumb = ((BitmapDrawable) first.getDrawable()).getBitmap();
        // The thumbnail is 200×140 whatever the 4:3 source, and its centre pixel is the source
        // colour made opaque.
        assertEquals(200, thumb.getWidth());
        assertEquals(140, thumb.getHeight());
        assertEquals(0xFF3366CC, thumb.getPixel(100, 70));
    }

    static MotionEvent touch(long down, long at, int action, float... xy) {
        // xy holds x,y pairs, one per pointer; each pointer's id equals its index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Meta state, button state, device, edge flags, source and flags are 0; x and y precision
        // are 1.
        return MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void photoViewReportsItsSizeZoomsAndPans() {
        PhotoView view = new PhotoView(app, null);
        int[] measured = new int[2];
        // The listener receives the size measured from the two exact specs, 400 by 300.
        view.setOnMeasureListener((w, h) -> { measured[0] = w; measured[1] = h; });
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        assertEquals(400, measured[0]);
        assertEquals(300, measured[1]);

        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 150, 150));
        // The second finger goes down as pointer index 1, encoded into the action's index bits.
        view.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 250, 150));
        // Each move spreads the fingers 20 px further apart, from 100 px to 300 px after ten
        // moves, which must zoom past 1.5.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 150 - 10 * i, 150, 250 + 10 * i, 150));
        }
        assertTrue(view.getScale() > 1.5f);
        view.dispatchTouchEvent(touch(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 150, 350, 150));
        view.dispatchTouchEvent(touch(t, t + 310, MotionEvent.ACTION_UP, 50, 150));

        // Matrix value 2 is the x translation. Two moves of 20 px and 10 px must shift it by 30,
        // one to one with the finger.
        float[] before = new float[9], after = new float[9];
        view.getZoomMatrix().getValues(before);
        t += 1000;
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 200, 150));
        view.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 220, 150));
        view.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_MOVE, 230, 150));
        view.getZoomMatrix().getValues(after);
        assertEquals(before[2] + 30, after[2], 0.01f); // panned with the finger, per move
        // A last move of 25 px in 10 ms before lifting starts a fling; after looper time,
        // computeScroll must advance the translation further.
        view.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_MOVE, 255, 150));
        view.dispatchTouchEvent(touch(t, t + 55, MotionEvent.ACTION_UP, 255, 150));
        view.getZoomMatrix().getValues(before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.computeScroll();
        view.getZoomMatrix().getValues(after);
        assertTrue(after[2] > before[2]); // the fling carries on
    }
}
