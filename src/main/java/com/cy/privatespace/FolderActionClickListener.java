/*
 * Handles taps in a folder's bottom action menu on the video package screen. One action opens the
 * video picker preloaded with this folder's videos. The other goes through the ad gate and, once
 * the ad finishes, hides the whole folder via HideVideosAdListener.
 */
package com.cy.privatespace;

import android.content.Intent;
import android.view.View;

import java.io.Serializable;
import java.util.List;

import unnamed.AdGateManager;

public class FolderActionClickListener implements View.OnClickListener {

    public final VideoPackageActivity activity;
    public final List videos;
    public final int position;

    public FolderActionClickListener(VideoPackageActivity activity, List videos, int position) {
        this.activity = activity;
        this.videos = videos;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_add_video: {
                Intent intent = new Intent(this.activity, VideoAddActivity.class);
                intent.putExtra("packageId", this.activity.packageId);
                intent.putExtra("keyName", this.activity.folders.get(position).getFolderPath());
                // The cast fails at runtime unless the list's concrete class is Serializable.
                intent.putExtra("dateList", (Serializable) videos);
                activity.startActivity(intent);
                break;
            }
            case R.id.dialog_hide_video: {
                AdGateManager.getInstance().showJoinOrAd(this.activity, 2,
                        videos.size() <= 5,
                        new HideVideosAdListener(this));
            }
        }
        // Reached after either case, or any other view id, so the menu closes on every tap.
        this.activity.actionDialog.dismiss();
    }
}
