/*
 * Keeps one static MediaPlayer for the music screen: prepare creates it, play reuses it for each
 * file, and stop releases it, after which the next prepare or play makes a new one.
 */
package unnamed;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

/**
 * The one player of the private music screen.
 */
public class MusicHelper {
    private static MediaPlayer player;

    // Before the music screen opens: the volume keys drive music, and the player exists.
    public static void prepare(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (player == null) {
            player = new MediaPlayer();
        }
    }

    // Plays the file at path from the start, replacing whatever was playing.
    public static void play(Activity activity, String path) {
        prepare(activity);
        try {
            // reset returns the player to idle from any state, so a new data source can be set
            // while another file is still playing.
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Toast.makeText(activity, "无法播放该文件", Toast.LENGTH_SHORT).show();
        }
    }

    public static void stop() {
        if (player != null) {
            player.release();
            // Cleared so that a released player is never reused.
            player = null;
        }
    }
}
