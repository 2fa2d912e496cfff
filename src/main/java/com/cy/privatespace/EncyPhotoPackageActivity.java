/*
 * Reads the files in the private image folder once in onCreate and shows them in a grid whose
 * cells load thumbnails through VideoImageLoader with a ThumbnailLoader decoder. The hint is shown
 * only when the list is empty. The list is not read again later, so files added while the screen
 * is open don't appear.
 */
package com.cy.privatespace;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DeviceUtils;
import unnamed.StoragePaths;
import unnamed.ThumbnailLoader;
import unnamed.VideoImageLoader;

/**
 * The photos hidden under StoragePaths.imageDir as thumbnails; a hint when there are none.
 */
public class EncyPhotoPackageActivity extends RootActivity {
    public List<File> photos = new ArrayList<>();
    public VideoImageLoader imageLoader;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ency_photo_package;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_private_photos);
        initTitleBar();
        imageLoader = new VideoImageLoader(this);
        imageLoader.setDecoder(new ThumbnailLoader());
        // listFiles returns null when the folder is missing or can't be read; the list then stays
        // empty and the hint shows.
        File[] files = new File(StoragePaths.imageDir).listFiles();
        if (files != null) {
            // File compares by pathname, so the grid is in path order; subfolders are left out
            // below.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    photos.add(file);
                }
            }
        }
        findViewById(R.id.hint_text).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        GridView grid = findViewById(R.id.photo_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell already has its scale type and 100dp height, so only new ones
                // are set up, but every cell gets its image again.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(EncyPhotoPackageActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(100)));
                }
                imageLoader.displayImage(photos.get(position).getPath(), image);
                return image;
            }
        });
    }
}
