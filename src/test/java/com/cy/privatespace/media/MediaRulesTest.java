/*
 * Checks media rules against seeded MediaStore rows and real files from MediaTestBase: how
 * VideoScanner and VideoPackageActivity group videos by folder, the free-space check and file move
 * of VideoPackageActivity, position-keyed selection in MusicAdapter, and the FormatUtils text
 * formats. The video tests open a package screen for package 7 and wait until its first load has
 * shown the empty hint. They then wrap its handler so every message it gets is logged as (what,
 * arg1) and still handled. Move tests wait on that log, or for VideoActivity to start, by running
 * the main looper.
 */
package com.cy.privatespace.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cy.privatespace.R;
import com.cy.privatespace.VideoActivity;
import com.cy.privatespace.VideoPackageActivity;
import com.cy.privatespace.adapter.MusicAdapter;
import com.cy.privatespace.entity.MusicSys;
import com.cy.privatespace.entity.VideoFileBean;
import com.cy.privatespace.entity.VideoSys;
import com.cy.privatespace.view.MyCheckView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import unnamed.DatabaseManager;
import unnamed.FormatUtils;
import unnamed.StoragePaths;
import unnamed.VideoScanner;
import unnamed.VideoSysDao;

public class MediaRulesTest extends MediaTestBase {

    @Test
    public void videosGroupByFolderNamedByItsLastSegment() throws Exception {
        File a = addMedia(VIDEO, "DCIM/Camera", "a.mp4", "1", 0);
        addMedia(VIDEO, "DCIM/Camera", "b.mp4", "1", 0);
        addMedia(VIDEO, "Movies", "a.mp4", "1", 0);
        File gone = addMedia(VIDEO, "Gone", "x.mp4", "1", 0);
        gone.delete(); // its row stays, the file does not

        // Four rows in three folders yield only two folders, so a row whose file is gone is left
        // out; keys are full parent paths.
        HashMap<String, List<VideoSys>> folders = new VideoScanner(app).scanFolders();
        assertEquals(2, folders.size());
        List<VideoSys> camera = folders.get(a.getParent());
        assertEquals(2, camera.size());
        List<String> targets = new ArrayList<>();
        for (List<VideoSys> list : folders.values()) {
            for (VideoSys v : list) {
                // Every target lies under StoragePaths.videoDir and ends with the source name, so
                // for the distinct count below the part between must differ per file.
                assertTrue(v.filePathNew.startsWith(StoragePaths.videoDir));
                assertTrue(v.filePathNew.endsWith(v.fileNameFrom));
                targets.add(v.filePathNew);
            }
        }
        assertEquals(3, targets.stream().distinct().count()); // two a.mp4 do not collide

        // buildFolderList is called on an activity that was only built, never set up.
        List<VideoFileBean> beans = Robolectric.buildActivity(VideoPackageActivity.class).get().buildFolderList(folders);
        for (VideoFileBean bean : beans) {
            boolean isCamera = bean.getFolderPath().equals(a.getParent());
            // Folder name is the last path segment, the count is the list size and the cover is
            // the first video's source path.
            assertEquals(isCamera ? "Camera" : "Movies", bean.getFolderName());
            assertEquals(isCamera ? 2 : 1, bean.getImageCounts());
            assertEquals(folders.get(bean.getFolderPath()).get(0).filePathFrom, bean.getTopImagePath());
        }
    }

    /** A VideoPackageActivity whose handler messages are recorded (what, arg1) before it handles them. */
    VideoPackageActivity recordingScreen(List<int[]> messages) {
        VideoPackageActivity vpa = Robolectric.buildActivity(VideoPackageActivity.class,
                new android.content.Intent().putExtra("packageId", 7)).setup().get();
        idleUntil(() -> vpa.hintText.getVisibility() == View.VISIBLE); // no videos: message 2
        // Kept so the wrapper below can forward each message to the screen's own handler.
        Handler screen = vpa.handler;
        // Records and then forwards, so the screen still reacts to every message while the test
        // sees them in order.
        vpa.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(new int[]{msg.what, msg.arg1});
                screen.handleMessage(msg);
            }
        };
        return vpa;
    }

    List<VideoSys> videos(String... sizes) throws Exception {
        List<VideoSys> list = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            VideoSys v = new VideoSys();
            v.fileNameFrom = "v" + i + ".mp4";
            // Each source is a real 10-byte file under DCIM; the size string only feeds the
            // MediaStore row and v.size, which the move task sums.
            v.filePathFrom = addMedia(VIDEO, "DCIM", v.fileNameFrom, sizes[i], 0).getPath();
            // nanoTime gives each target a distinct prefix, so moves never land on the same path.
            v.filePathNew = StoragePaths.videoDir + System.nanoTime() + "_" + v.fileNameFrom;
            v.size = sizes[i];
            list.add(v);
        }
        return list;
    }

    boolean done(List<int[]> messages) {
        // Message 4 ends a move that lacked space and 5 one that passed the space check; waiting
        // for either assumes neither outcome.
        return messages.stream().anyMatch(m -> m[0] == 4 || m[0] == 5);
    }

    @Test
    public void sizeSumSkipsUnparseableSizesAndShortSpaceStopsTheMove() throws Exception {
        // Free space is 8192 bytes; 4096 + 4097 = 8193 with abc skipped, one byte too many.
        setFreeBytes(8192);
        List<int[]> messages = new ArrayList<>();
        VideoPackageActivity vpa = recordingScreen(messages);
        List<VideoSys> tooBig = videos("4096", "abc", "4097");
        vpa.startMoveTask(tooBig);
        idleUntil(() -> done(messages));
        // Message 4 comes last, a toast reports the lack of space, the progress dialog is closed
        // and the first source was not moved.
        assertEquals(4, messages.get(messages.size() - 1)[0]);
        assertEquals("存储空间不足, 请清理", ShadowToast.getTextOfLatestToast());
        assertFalse(vpa.progressDialog.isShowing());
        assertTrue(new File(tooBig.get(0).filePathFrom).exists());

        messages.clear();
        vpa.startMoveTask(videos("4096", "abc", "4096")); // exactly the free space
        idleUntil(() -> done(messages));
        // 4096 + 4096 = 8192 equals the free space and passes, so only a strictly larger sum is
        // rejected.
        assertEquals(5, messages.get(messages.size() - 1)[0]);
    }

    @Test
    public void moveInsertsOneRowPerMovedFileWithRisingProgress() throws Exception {
        List<int[]> messages = new ArrayList<>();
        VideoPackageActivity vpa = recordingScreen(messages);
        List<VideoSys> list = videos("10", "10", "10");
        new File(list.get(1).filePathFrom).delete(); // this one cannot be moved
        vpa.startMoveTask(list);
        // The move ends by starting VideoActivity, so waiting for that intent waits for the whole
        // move.
        idleUntil(() -> nextStarted(VideoActivity.class) != null);

        List<Integer> progress = new ArrayList<>();
        for (int[] m : messages) if (m[0] == 3) progress.add(m[1]);
        // One progress message 3 per list item with arg1 0, 1, 2, including the item whose source
        // is missing.
        assertEquals(Arrays.asList(0, 1, 2), progress);
        List<VideoSys> rows = new VideoSysDao(DatabaseManager.getInstance().getDatabase()).findByPackage(7);
        // Only the two files that existed get a row under package 7, the id the screen was opened
        // with, and each was moved rather than copied.
        assertEquals(2, rows.size());
        for (VideoSys row : rows) {
            assertTrue(new File(row.filePathNew).exists());
            assertFalse(new File(row.filePathFrom).exists());
        }
        assertTrue(vpa.isFinishing());
    }

    @Test
    public void musicSelectionIsKeyedByPosition() {
        List<MusicSys> musics = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            MusicSys m = new MusicSys();
            m.fileNameFrom = name;
            m.size = "1";
            musics.add(m);
        }
        int[] changes = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4) changes[0]++;
            }
        };
        MusicAdapter adapter = new MusicAdapter(app, musics, handler);
        // Selects positions 0 and 1.
        adapter.setAllSelect(2);
        assertEquals(new HashSet<>(musics.subList(0, 2)), new HashSet<>(adapter.getSelectMusics()));
        MyCheckView check = adapter.getView(2, null, null).findViewById(R.id.music_check);
        check.toggle();
        assertEquals(3, adapter.getSelectMusics().size());
        MyCheckView first = adapter.getView(0, null, null).findViewById(R.id.music_check);
        assertTrue(first.getCheckBoxState()); // restored from the map
        first.toggle(); // a false entry counts as unselected
        assertEquals(new HashSet<>(musics.subList(1, 3)), new HashSet<>(adapter.getSelectMusics()));
        adapter.setAllUnselect();
        assertTrue(adapter.getSelectMusics().isEmpty());
        // Handler messages arrive only once the looper runs: one message 4 each for select-all,
        // the two toggles and unselect-all.
        idle();
        assertEquals(4, changes[0]);
    }

    @Test
    public void durationAndSizeFormats() {
        // Durations are milliseconds cut down to whole seconds; 3723000 ms is 3723 s, or 1 h 2 min
        // 3 s, and the hour field appears only from one hour on.
        assertEquals("0:00", FormatUtils.formatDuration(999));
        assertEquals("1:05", FormatUtils.formatDuration(65000));
        assertEquals("59:59", FormatUtils.formatDuration(3599999));
        assertEquals("1:02:03", FormatUtils.formatDuration(3723000));
        // Below 1024 bytes there are no decimals; 1572864 is 1.5 × 1048576; 2147483648 is beyond
        // int range yet formats as 2.0GB.
        assertEquals("1023B", FormatUtils.formatSize("1023"));
        assertEquals("1.0KB", FormatUtils.formatSize("1024"));
        assertEquals("1.5MB", FormatUtils.formatSize("1572864"));
        assertEquals("2.0GB", FormatUtils.formatSize("2147483648"));
        // Unlike the move task's sum, formatSize lets a non-numeric size throw.
        try {
            FormatUtils.formatSize("abc");
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
