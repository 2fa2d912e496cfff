/*
 * Lets the user choose whole folders of device videos and move them into a private package.
 * onCreate shows a loading dialog and starts a background scan that fills folderVideos and
 * folders; the main-thread handler then shows the grid or an empty hint. Tapping a folder opens
 * VideoAddActivity, and long-pressing opens an action menu. A selection that comes back through
 * onNewIntent or the menu goes to startMoveTask. MoveVideosTask checks free space, then moves and
 * records each file, reporting progress and completion through handler codes 3, 4 and 5. After
 * that, VideoActivity is opened for the package.
 */
package com.cy.privatespace;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.privatespace.adapter.GroupVideoAdapter;
import com.cy.privatespace.entity.VideoBean;
import com.cy.privatespace.entity.VideoFileBean;
import com.cy.privatespace.entity.VideoSys;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BottomDialog;
import unnamed.DatabaseCallback;
import unnamed.DatabaseManager;
import unnamed.DatabaseTask;
import unnamed.FileUtils;
import unnamed.LogUtils;
import unnamed.MediaFileUtils;
import unnamed.AppState;
import unnamed.StorageUtils;
import unnamed.VideoDao;
import unnamed.VideoScanner;
import unnamed.VideoSysDao;

@SuppressLint("HandlerLeak")
public class VideoPackageActivity extends RootActivity {
    public static final String TAG = VideoPackageActivity.class.getSimpleName();
    public GridView gridView;
    //无视频 文字提示
    public TextView hintText;
    public ListView listView;
    public ImageView emptyImageView;
    public ProgressDialog loadingDialog;
    public Context context;
    /**
     * Holds the most recent folder menu so FolderActionClickListener can dismiss it after a tap.
     */
    public BottomDialog actionDialog;

    /**
     * Keyed by folder path; each value lists the videos the scanner found there, and this list is
     * what item clicks and the menu hand on.
     */
    public HashMap<String, List<VideoSys>> folderVideos = new HashMap<>();
    //文件夹
    public List<VideoFileBean> folders = new ArrayList<>();

    public GroupVideoAdapter groupAdapter;

    /**
     * Read from the launching intent, defaulting to 0. It is stamped on every video in a move and
     * passed on to VideoAddActivity.
     */
    public int packageId;
    //视频处理进度条
    public ProgressDialog progressDialog;


    @Override
    public int getLayoutId() {
        return R.layout.b_video_package;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCheckEnabled(false);
        if (StorageUtils.checkRestricted(this)){
            this.finish();
        }

        packageId = getIntent().getIntExtra("packageId", 0);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loading));

        initViews();

        context = VideoPackageActivity.this;
        AppState.refreshPending = false;
        // Closed by the handler when the scan result arrives as code 1 or 2, on low space, or when
        // a move has finished.
        loadingDialog.show();
        loadVideoFolders();

        //视频移动提示对话框
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pro_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The user cannot dismiss it while files are being moved. It is closed on low space (code
        // 4) or after the move finishes.
        progressDialog.setCancelable(false);
    }

    /**
     * VideoAddActivity hands its selection back here ("hideList"), so it is hidden by the same move.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // startMoveTask ignores a null list, so an intent without "hideList" changes nothing here.
        startMoveTask((List<VideoSys>) intent.getSerializableExtra("hideList"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LogUtils.log(TAG, "按下返回键");
                break;
        }
        // Back is only logged; the default handling still runs.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The no-argument constructor binds the handler to the thread that creates the activity.
     * Messages from the scan thread and the move task are therefore handled where views may be
     * touched. Codes: 1 folders found, 2 none found, 3 progress in arg1, 4 not enough space, 5
     * move finished.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //读取视频并展示
                case 1:
                    hintText.setVisibility(View.GONE);
                    hideNavigationBar();
                    gridView.setVisibility(View.VISIBLE);
                    // The adapter gets the same folders list that the click handlers index, so
                    // grid positions line up with it.
                    groupAdapter = new GroupVideoAdapter(VideoPackageActivity.this, folders);
                    gridView.setAdapter(groupAdapter);
                    closeDialog(VideoPackageActivity.this, loadingDialog);
                    break;
                //空文件
                case 2:
                    hintText.setVisibility(View.VISIBLE);
                    showNavigationBar();
                    closeDialog(VideoPackageActivity.this, loadingDialog);
                    gridView.setVisibility(View.GONE);
                    break;
                case 3:
                    //更新progress
                    progressDialog.setProgress(msg.arg1);
                    break;
                case 4:
                    //空间不足，关闭progressDialog
                    closeDialog(VideoPackageActivity.this, loadingDialog);
                    closeDialog(VideoPackageActivity.this, progressDialog);
                    Toast.makeText(PrivateSpaceApplication.appContext, "存储空间不足, 请清理", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    //重置加载进度条 之后进入相册
                    openPackageAfterProcessing();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 过滤视频文件夹
     */
    public final void loadVideoFolders() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                if (context == null) {
                    return;
                }
                VideoScanner scanner = new VideoScanner(context);

                folderVideos = scanner.scanFolders();

                // Both fields are replaced wholesale, and folders is derived from folderVideos, so
                // the two stay in step.
                folders = buildFolderList(folderVideos);

                //更新界面
                if (folders.size() > 0) {
                    // The UI update is handed to the handler, since views cannot be touched from
                    // this thread.
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }


            }
        });
        thread.start();
    }

    /**
     * 开始移动视频
     */
    public final void startMoveTask(List<VideoSys> list) {
        // A null list returns before the dialog is shown.
        if (list == null)
            return;
        //显示progressDialog
        progressDialog.show();
        // The maximum is the number of videos, matching one progress message per video.
        progressDialog.setMax(list.size());
        // 开启视频移动任务
        new MoveVideosTask(list).start();
    }


    /**
     * 后台移动视屏
     */
    public class MoveVideosTask extends DatabaseTask {

        public List<VideoSys> videos;

        public MoveVideosTask(List<VideoSys> videos) {
            super(true);
            this.videos = videos;
        }

        /**
         * Receives the database from DatabaseTask and sends every UI update through handler
         * messages instead of touching views.
         */
        @Override
        public void execute(SQLiteDatabase database) {

            //计算需要移动的文件是否有足够的剩余空间
            long fileSize = 0;
            for (int i = 0; i < videos.size(); i++) {
                try {
                    // Sizes are strings. One that fails to parse is printed and adds nothing:
                    // sizes "1000", "abc" and "500" total 1500.
                    fileSize += Long.parseLong(videos.get(i).size);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            new StringBuilder().append("fileSize:").append(fileSize);
            //剩余空间不足，返回
            if (fileSize > StorageUtils.getFreeSpace()) {
                handler.sendEmptyMessage(4);
                return;
            }


            VideoSysDao videoSysDao = new VideoSysDao(database);
            int position = 0;
            // Walks from the last item to the first while position counts up from 0. With three
            // videos, indices 2, 1, 0 send progress 0, 1, 2.
            for (int i = videos.size() - 1; i >= 0; i--) {

                VideoSys video = videos.get(i);
                // Set on every item, including ones skipped for a missing path.
                video.packageId = packageId;


                if (video.filePathFrom != null
                        && video.filePathNew != null) {
                    // Strips the extension from the target path: "/x/clip.mp4" gives "/x/clip". A
                    // target with no dot makes lastIndexOf return -1, and substring then throws.
                    String rootFile = video.filePathNew.substring(0, video.filePathNew.lastIndexOf("."));
                    MediaFileUtils.prepareFolder(rootFile, video.filePathFrom);
                    // The row is inserted and the media scan is run only when moveFile reports
                    // success; nothing is left at the old path.
                    if (StorageUtils.moveFile(video.filePathFrom, video.filePathNew)) {
                        FileUtils.deleteFile(video.filePathFrom);
                        videoSysDao.insert(video);
                        MediaFileUtils.scanMedia(VideoPackageActivity.this, video.filePathFrom);
                    }

                }
                //更新进度条
                Message message = handler.obtainMessage();
                message.what = 3;
                message.arg1 = position;
                handler.sendMessage(message);
                position++;
            }
            // Sent after the loop however many moves succeeded, and it leads to the package being
            // opened.
            handler.sendEmptyMessage(5);
        }
    }

    public final void initViews() {
        setTitle(getString(R.string.title_add_videos));
        initTitleBar();
        hideNavigationBar();
        emptyImageView = findViewById(R.id.emptyImageView);
        listView = findViewById(R.id.listView);
        gridView = findViewById(R.id.addGridView);
        listView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        emptyImageView.setVisibility(View.GONE);

        hintText = findViewById(R.id.hint_text);
        // Reopens the picker with the tapped folder's path and its list from folderVideos, the
        // same extras the menu's add action sends.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VideoPackageActivity.this, VideoAddActivity.class);
                intent.putExtra("packageId", packageId);
                intent.putExtra("keyName", folders.get(position).getFolderPath());
                intent.putExtra("dateList", (Serializable) folderVideos.get(folders.get(position).getFolderPath()));
                startActivity(intent);

            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                showFolderActionMenu(position);

                // Returning true marks the long press as consumed by this listener.
                return true;
            }
        });
    }

    /**
     * 移动视频之后，打开package
     */
    public final void openPackageAfterProcessing() {

        // Looks up the package row by packageId and closes both dialogs. It then opens
        // VideoActivity with that object and calls closePage(). FLAG_ACTIVITY_CLEAR_TOP brings an
        // existing VideoActivity in the task to the top and clears the activities above it.
        DatabaseManager.getInstance().executeTask(new DatabaseCallback() {
            @Override
            public void execute(SQLiteDatabase database) {
                VideoBean videoPackage = new VideoDao(database).findById(packageId);

                LogUtils.log(TAG, "视频处理完成");
                closeDialog(VideoPackageActivity.this, loadingDialog);
                closeDialog(VideoPackageActivity.this, progressDialog);

                Intent intent = new Intent(VideoPackageActivity.this, VideoActivity.class);
                intent.putExtra("PackageObject", videoPackage);

                //启动一个activity
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                closePage();
            }
        }, false);
    }


    /**
     * 打开文件夹操作菜单
     */
    public final void showFolderActionMenu(int position) {
        BottomDialog.BottomDialogBuilder builder = new BottomDialog.BottomDialogBuilder(context);
        builder.setMode(10);


        String folderName = folders.get(position).getFolderName();

        // This list goes to the click listener, which uses it both for the add action and for
        // hiding the folder.
        List<VideoSys> list = folderVideos.get(folders.get(position).getFolderPath());

        builder.setTitle("加密隐藏'"+folderName+"'的全部视频");
        builder.setOnClickListener(new FolderActionClickListener(VideoPackageActivity.this, list, position));


        // Kept in actionDialog so the click listener can dismiss it.
        actionDialog = builder.build();
        actionDialog.show();

    }

    /**
     * Turns each map entry into one grid tile. The name is the path's last segment, so
     * "/sdcard/Movies" gives "Movies". The count is the list size, and the cover is the first
     * video's source path. Tile order follows HashMap iteration, which is unspecified.
     */
    public final List<VideoFileBean> buildFolderList(HashMap<String, List<VideoSys>> videosByFolder) {
        List<VideoFileBean> videoFolders = new ArrayList<>();
        if (videosByFolder.size() == 0) return videoFolders;

        for (Map.Entry<String, List<VideoSys>> entry : videosByFolder.entrySet()) {
            VideoFileBean folderVideo = new VideoFileBean();
            String folderPath = entry.getKey();
            List<VideoSys> videos = entry.getValue();
            folderVideo.setFolderPath(folderPath);
            File folderFile = new File(folderPath);
            folderVideo.setFolderName(folderFile.getName());
            folderVideo.setImageCounts(videos.size());
            // get(0) requires every list in the map to be non-empty; an empty one throws
            // IndexOutOfBoundsException.
            folderVideo.setTopImagePath(videos.get(0).filePathFrom);
            videoFolders.add(folderVideo);
        }
        return videoFolders;
    }


}
