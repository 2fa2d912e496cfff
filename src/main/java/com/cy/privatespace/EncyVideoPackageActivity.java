/*
 * Loads the video packages from the database, creating a default-named one when the table has
 * none, and lists their names. A tap passes the chosen VideoBean to VideoActivity under
 * "PackageObject".
 */
package com.cy.privatespace;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cy.privatespace.entity.VideoBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseCallback;
import unnamed.DatabaseManager;
import unnamed.VideoDao;

/**
 * The private-video home: the video packages (a default one is made when there is none); a tap
 * opens the package in VideoActivity.
 */
public class EncyVideoPackageActivity extends RootActivity {
    public ListView packageList;
    public List<VideoBean> packages = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_ency_video_package;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_private_videos);
        initTitleBar();
        packageList = findViewById(R.id.package_list);
        // The list below is built from packages right after executeTask returns, so it shows
        // whatever the callback has stored by then.
        DatabaseManager.getInstance().executeTask(new DatabaseCallback() {
            @Override
            public void execute(SQLiteDatabase database) {
                VideoDao dao = new VideoDao(database);
                packages = dao.findAll();
                if (packages.isEmpty()) {
                    // A first visit gets one package to open; the bean that insert returns is
                    // added directly instead of querying again.
                    packages.add(dao.insert(getString(R.string.media_default_package)));
                }
            }
        }, true);
        List<String> names = new ArrayList<>();
        for (VideoBean bean : packages) {
            names.add(bean.name);
        }
        packageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EncyVideoPackageActivity.this, VideoActivity.class);
                // Position maps straight into packages because names was filled from it in the
                // same order; VideoActivity reads this back with getSerializableExtra.
                intent.putExtra("PackageObject", packages.get(position));
                startActivity(intent);
            }
        });
    }
}
