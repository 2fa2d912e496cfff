/*
 * Shows the videos passed in "dateList" as a multiple-choice list, titled with the last part of
 * the "keyName" path. Hiding collects the checked rows and passes them through AdGateManager's
 * gate. When the gate finishes, it hands them with the package id to VideoPackageActivity and
 * closes this screen. Cancelling the gate keeps the screen and its selection.
 */
package com.cy.privatespace;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cy.privatespace.entity.VideoSys;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdGateManager;

/**
 * One folder's videos ("keyName", "dateList") to pick from. Hiding passes the same gate as the
 * folder's hide and then hands the selection to VideoPackageActivity ("packageId"), whose move
 * hides it.
 */
public class VideoAddActivity extends RootActivity {
    public int packageId;
    public List<VideoSys> videos;
    public ListView videoList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_add;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when the extra is absent; here it is only passed on, never used.
        packageId = getIntent().getIntExtra("packageId", 0);
        videos = (List<VideoSys>) getIntent().getSerializableExtra("dateList");
        // Only the last path segment is shown, so a key of ".../DCIM/Camera" titles the screen
        // "Camera".
        setTitle(new File(getIntent().getStringExtra("keyName")).getName());
        initTitleBar();
        List<String> names = new ArrayList<>();
        for (VideoSys video : videos) {
            names.add(video.fileNameFrom);
        }
        videoList = findViewById(R.id.video_list);
        videoList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.video_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelected();
            }
        });
    }

    public void hideSelected() {
        final ArrayList<VideoSys> selected = new ArrayList<>();
        SparseBooleanArray checked = videoList.getCheckedItemPositions();
        // Positions line up with videos because names was built from it in order; unchecked or
        // never-touched positions read false.
        for (int i = 0; i < videos.size(); i++) {
            if (checked.get(i)) {
                selected.add(videos.get(i));
            }
        }
        if (selected.isEmpty()) {
            Toast.makeText(this, "请先选择视频", Toast.LENGTH_SHORT).show();
            return;
        }
        // The third argument is true for five or fewer videos: 3 selected pass true, 6 pass false.
        AdGateManager.getInstance().showJoinOrAd(this, 2, selected.size() <= 5, new AdGateManager.AdFlowListener() {
            @Override
            public void onAdFinished() {
                Intent intent = new Intent(VideoAddActivity.this, VideoPackageActivity.class);
                intent.putExtra("packageId", packageId);
                intent.putExtra("hideList", (Serializable) selected);
                // With both flags, an existing VideoPackageActivity in the task is brought forward
                // and the screens above it are cleared. It then gets this intent through
                // onNewIntent instead of a new copy being made.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
