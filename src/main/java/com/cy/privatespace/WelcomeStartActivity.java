/*
 * Plays a bundled welcome video, muted and looping, behind an enter button that opens
 * PrivacyActivity and closes this screen. The video view is sized to the screen height plus 50dp,
 * with the width kept at 1080:1920. Preparing the player mutes it, and each completion restarts
 * playback through the view.
 */
package com.cy.privatespace;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import unnamed.DeviceUtils;

public class WelcomeStartActivity extends RootActivity {

    public VideoView videoView;
    public TextView enterButton;

    public static void mutePlayer(MediaPlayer player) {
        player.setVolume(0F, 0F);
    }

    /**
     * The player argument is unused; playback restarts through videoView.
     */
    private void restartVideo(MediaPlayer player) {
        videoView.start();
    }

    private void openPrivacyActivity(View view) {
        startActivity(new Intent(this, PrivacyActivity.class));
        // Finishing removes this screen, so going back from the privacy screen does not return
        // here.
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.b_wellcome;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        setupVideo();
    }

    public final void setupVideo() {
        String path = "android.resource://" + getPackageName() + "/" + R.raw.welcome;
        int height = getResources().getDisplayMetrics().heightPixels + DeviceUtils.dpToPx(50);
        // Scales the width to 1080/1920 of the height. With a height of 2000 px, 1920/2000 = 0.96
        // and 1080/0.96 = 1125 px; the int cast drops any fraction.
        int width = (int)(1080D / (1920F / height));
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        videoView.setLayoutParams(layoutParams);
        videoView.setFitsSystemWindows(true);
        videoView.setOnPreparedListener(player -> mutePlayer(player));
        videoView.setVideoPath(path);
        videoView.setOnCompletionListener(player -> this.restartVideo(player));
        videoView.start();
    }

    public final void bindViews() {
        videoView = findViewById(R.id.videoView);
        enterButton = findViewById(R.id.tv_open_video);
        enterButton.setOnClickListener(view -> this.openPrivacyActivity(view));
    }
}
