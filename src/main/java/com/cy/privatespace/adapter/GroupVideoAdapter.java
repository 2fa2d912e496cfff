/*
 * Shows video folders in a two-column layout, each row with a cover image, the folder name and an
 * item count. The constructor attaches a VideoThumbDecoder to a VideoImageLoader, builds image
 * options and computes one fixed cover height from the screen width. getView then inflates or
 * reuses a row, sets padding by column and row, fills in the text and passes the folder's top
 * image path to the loader. The cover height can only be computed when the adapter is built with
 * an Activity context. One Point, shared by every row, receives each cover's measured size.
 */
package com.cy.privatespace.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.privatespace.R;
import com.cy.privatespace.entity.VideoFileBean;
import com.cy.privatespace.view.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import unnamed.DeviceUtils;
import unnamed.DisplaySettings;
import unnamed.UserCodeUtils;
import unnamed.VideoImageLoader;
import unnamed.VideoThumbDecoder;

/**
 * 视频文件夹列表适配器
 */
public class GroupVideoAdapter extends BaseAdapter {

    private Context context;
    private List<VideoFileBean> list;
    private VideoImageLoader mImageLoader;
    public LayoutInflater mInflater;
    private VideoThumbDecoder thumbDecoder;
    private DisplayImageOptions options;
    /**
     * Holds the last cover size reported by a PhotoView measure callback; every row writes to this
     * one instance, so each measurement overwrites the one before.
     */
    private Point mPoint = new Point(0, 0);
    /**
     * Horizontal space in dp taken out of the screen width before the rest is split between the
     * two covers.
     */
    private static final int PACKAGE_W_PADDING = 70;
    /**
     * Cover height as a fraction of cover width.
     */
    private static final float PACKAGE_H_TO_W_SCALE = 0.9027778f;
    private int packageH;   // 图片的实际高度

    public GroupVideoAdapter(Context context, List<VideoFileBean> list) {
        this.context = context;
        this.list = list;
        // The decoder is attached before any getView call, so every displayImage call goes through
        // it.
        thumbDecoder = new VideoThumbDecoder();
        mImageLoader = new VideoImageLoader(context);
        mImageLoader.setDecoder(thumbDecoder);
        mInflater = LayoutInflater.from(context);
        initOptions();
        initPackageHeight(context);
    }

    private void initOptions() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.corners_ffffff)
                .showImageForEmptyUri(R.drawable.corners_ffffff)
                .showImageOnFail(R.drawable.corners_ffffff)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // This is a static field, so the change affects every user of DisplaySettings, not only
        // this adapter.
        DisplaySettings.enabled = false;
    }

    private void initPackageHeight(Context context) {
        // Example: on a 1080 px wide screen where 70 dp is 210 px, (1080 - 210) / 2 = 435 px per
        // column, and 435 × 0.9027778 ≈ 392 px of height. Without an Activity, packageH stays 0.
        if (context != null && context instanceof Activity) {
            // 注意：此处应减去padding值，计算出正确尺寸
            packageH = (int) (((UserCodeUtils.getScreenWidth((Activity) context) - DeviceUtils.dpToPx(PACKAGE_W_PADDING)) / 2) * PACKAGE_H_TO_W_SCALE);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class GroupViewHolder {
        public LinearLayout rowLayout; // 每行布局
        public PhotoView coverView; // 筛选出的封面
        public TextView nameView;//文件夹的名字
        public TextView countView;//文件夹图片的数目
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        VideoFileBean videoFileBean = list.get(position);
        String path = videoFileBean.getTopImagePath();
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = mInflater.inflate(R.layout.videogroup_list_item, null);
            holder.rowLayout = convertView.findViewById(R.id.rowLayout);
            holder.coverView = convertView.findViewById(R.id.imagevideo);
            // Zero means the height could not be computed, so the layout's own height is kept.
            if (packageH != 0) {
                holder.coverView.getLayoutParams().height = packageH;
            }
            holder.nameView = convertView.findViewById(R.id.videoname);
            holder.countView = convertView.findViewById(R.id.videocount);
            // Initial padding only; every bind replaces it with the position-dependent padding set
            // below.
            holder.rowLayout.setPadding(DeviceUtils.dpToPx(21), DeviceUtils.dpToPx(23), DeviceUtils.dpToPx(14), 0);
            holder.coverView.setOnMeasureListener(new PhotoView.OnMeasureListener() {
                @Override
                public void onMeasured(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        int headPadding = 0;
        // Only the first two positions, which form the top row, get 23 dp of top padding.
        if (position < 2) {
            headPadding = DeviceUtils.dpToPx(23);
        }

        int leftPadding, rightPadding;
        // Even positions get 21 dp on the left and 23 dp on the right, and odd positions get the
        // mirror; for example, position 3 gets (23, 0, 21, 0).
        if (position % 2 == 0) {
            leftPadding = DeviceUtils.dpToPx(21);
            rightPadding = DeviceUtils.dpToPx(23);
        } else {
            leftPadding = DeviceUtils.dpToPx(23);
            rightPadding = DeviceUtils.dpToPx(21);
        }
        holder.rowLayout.setPadding(leftPadding, headPadding, rightPadding, 0);
        holder.nameView.setText(videoFileBean.getFolderName());//显示文件名
        holder.countView.setText(Integer.toString(videoFileBean.getImageCounts()) + context.getString(R.string.ge));//显示文件图片的数目
        /**
         * 利用ImageLoadView显示图片
         */
        mImageLoader.displayImage(path, holder.coverView);
        return convertView;
    }
}
