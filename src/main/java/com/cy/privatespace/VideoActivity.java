/*
 * Receives a video package as a serialized VideoBean, loads the videos recorded for its id, and
 * lists their file names, showing a hint when there are none. The add button opens
 * VideoPackageActivity with the package id. The list is built only in onCreate, so it isn't
 * refreshed on return from adding.
 */
package com.cy.privatespace;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.privatespace.entity.VideoBean;
import com.cy.privatespace.entity.VideoSys;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseCallback;
import unnamed.DatabaseManager;
import unnamed.VideoSysDao;

/**
 * The videos hidden in one package ("PackageObject"); add opens VideoPackageActivity for it.
 */
public class VideoActivity extends RootActivity {
    public VideoBean videoPackage;
    public List<VideoSys> videos = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required: without it videoPackage is null and the next line fails.
        videoPackage = (VideoBean) getIntent().getSerializableExtra("PackageObject");
        setTitle(videoPackage.name);
        initTitleBar();
        DatabaseManager.getInstance().executeTask(new DatabaseCallback() {
            @Override
            public void execute(SQLiteDatabase database) {
                // The list below reads videos after executeTask returns, so it holds whatever this
                // callback stored by then.
                videos = new VideoSysDao(database).findByPackage(videoPackage.id);
            }
        }, false);
        List<String> names = new ArrayList<>();
        for (VideoSys video : videos) {
            names.add(video.fileNameFrom);
        }
        ((ListView) findViewById(R.id.video_list)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        findViewById(R.id.hint_text).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.video_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoActivity.this, VideoPackageActivity.class);
                // Only the id is passed, not the whole bean.
                intent.putExtra("packageId", videoPackage.id);
                startActivity(intent);
            }
        });
    }
}
