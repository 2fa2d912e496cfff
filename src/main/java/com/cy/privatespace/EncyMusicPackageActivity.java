/*
 * Lists the device's music from MediaStore, lets the user select songs, and moves the selected
 * files into the private music folder. MusicAdapter reports selection changes through the handler
 * (what 4). The hide button snapshots the selection into hiding and starts a DatabaseOperation,
 * which calls save with the folder key. When the operation posts what 7, the handler shows a count
 * and reloads the list, and the file-exists check drops the songs that were moved. Playback goes
 * through MusicHelper and is stopped when the screen is destroyed.
 */
package com.cy.privatespace;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.privatespace.adapter.MusicAdapter;
import com.cy.privatespace.entity.MusicSys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseOperation;
import unnamed.DatabaseWrapper;
import unnamed.MediaFileUtils;
import unnamed.MusicHelper;
import unnamed.RecordStore;
import unnamed.StorageUtils;
import unnamed.StoragePaths;

/**
 * The device's music in MusicAdapter: a tap toggles a row, the icon plays it, select all / none,
 * and hide moves the selection into StoragePaths.musicDir (a DatabaseOperation saving into this
 * screen).
 */
@SuppressLint("HandlerLeak")
public class EncyMusicPackageActivity extends RootActivity implements RecordStore {
    public ListView musicList;
    public TextView selectedText;
    public MusicAdapter adapter;
    public List<MusicSys> musics = new ArrayList<>();
    /**
     * The batch being hidden; save and the what-7 toast both read it, so it is replaced only when
     * a new hide starts.
     */
    public List<MusicSys> hiding = new ArrayList<>();

    // 4 = the selection changed, 7 = the selection was hidden.
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                // The count is read fresh from the adapter each time rather than tracked here.
                selectedText.setText(getString(R.string.media_selected, adapter.getSelectMusics().size()));
                adapter.notifyDataSetChanged();
            } else if (msg.what == 7) {
                // The count is the size of the batch that was started, including any song whose
                // move failed in save.
                Toast.makeText(EncyMusicPackageActivity.this, "已隐藏 " + hiding.size() + " 首", Toast.LENGTH_SHORT).show();
                loadMusics();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_ency_music_package;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_private_music);
        initTitleBar();
        musicList = findViewById(R.id.music_list);
        selectedText = findViewById(R.id.music_selected);
        findViewById(R.id.music_select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setAllSelect(musics.size());
            }
        });
        findViewById(R.id.music_select_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setAllUnselect();
            }
        });
        findViewById(R.id.music_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy, so changes to the adapter's selection while the move runs don't alter
                // the batch.
                hiding = new ArrayList<>(adapter.getSelectMusics());
                if (hiding.isEmpty()) {
                    Toast.makeText(EncyMusicPackageActivity.this, "请先选择音乐", Toast.LENGTH_SHORT).show();
                    return;
                }
                new DatabaseOperation(EncyMusicPackageActivity.this, handler, StoragePaths.musicDir).start();
            }
        });
        loadMusics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicHelper.stop();
    }

    // The songs MediaStore knows whose file is still there.
    public void loadMusics() {
        // A fresh list and a fresh adapter on every load, so any selection is dropped, and the
        // count is reset to 0 below.
        musics = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE},
                null, null, MediaStore.Audio.Media.DISPLAY_NAME);
        while (cursor != null && cursor.moveToNext()) {
            // Column 0 is DATA, the file path, by the projection's order. Rows with no path, or
            // whose file is gone, are skipped; this is also what removes songs just moved away
            // when the list reloads.
            if (cursor.getString(0) == null || !new File(cursor.getString(0)).exists()) {
                continue;
            }
            MusicSys music = new MusicSys();
            music.filePathFrom = cursor.getString(0);
            music.fileNameFrom = cursor.getString(1);
            music.duration = cursor.getLong(2);
            music.size = cursor.getString(3);
            musics.add(music);
        }
        if (cursor != null) {
            cursor.close();
        }
        adapter = new MusicAdapter(this, musics, handler);
        adapter.setOnPlayClickListener(new MusicAdapter.OnPlayClickListener() {
            @Override
            public void onPlayClick(String pathName) {
                MusicHelper.play(EncyMusicPackageActivity.this, pathName);
            }
        });
        musicList.setAdapter(adapter);
        selectedText.setText(getString(R.string.media_selected, 0));
    }

    // Runs on the operation's thread: moves each song being hidden into the folder key.
    @Override
    public void save(String key, DatabaseWrapper database) {
        for (MusicSys music : hiding) {
            // No separator is added, so key must end with one: a key of ".../music/" and a song at
            // ".../a.mp3" give ".../music/a.mp3".
            String target = key + new File(music.filePathFrom).getName();
            // The move is tried only if the folder could be prepared, and the scan of the old path
            // runs only after a successful move; a failing song is skipped and the rest continue.
            if (MediaFileUtils.prepareFolder(target, music.filePathFrom)
                    && StorageUtils.moveFile(music.filePathFrom, target)) {
                MediaFileUtils.scanMedia(this, music.filePathFrom);
            }
        }
    }
}
