/*
 * Lists music files with a title, a formatted duration and size, and a check box on each row for
 * multi-selection. Selection is kept in selectMap, keyed by list position, and every change sends
 * message 4 through the Handler passed in so its owner can react. getSelectMusics turns the map
 * back into MusicSys items. Tapping a row toggles its check, and tapping the icon of an unchecked
 * row plays the file. Checked rows show the icon at alpha 150 and unchecked rows at 255.
 */
package com.cy.privatespace.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.privatespace.R;
import com.cy.privatespace.entity.MusicSys;
import com.cy.privatespace.view.MyCheckView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.FormatUtils;
import unnamed.LogUtils;

/**
 * 音乐列表适配器
 */

public class MusicAdapter extends BaseAdapter {
    private static final String TAG = MusicAdapter.class.getSimpleName();
    private static final int SELECTION_CHANGED = 4;
    private List<MusicSys> musics;
    private Handler handler;
    /**
     * Maps position to checked flag, and a missing key counts as unchecked. Keys must be valid
     * indexes into musics when getSelectMusics runs.
     */
    private HashMap<Integer, Boolean> selectMap = new HashMap<>();
    /**
     * A reused result list, refilled on each getSelectMusics call.
     */
    private List<MusicSys> selectedMusics = new ArrayList<>();
    public LayoutInflater mInflater;
    public OnPlayClickListener onPlayClickListener;

    public MusicAdapter(Context context, List<MusicSys> musics, Handler handler) {
        this.musics = musics;
        this.handler = handler;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnPlayClickListener {
        void onPlayClick(String pathName);
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.onPlayClickListener = listener;
    }

    /**
     * Returns the same list instance each time, so a caller holding an earlier result sees it
     * replaced. Order follows HashMap iteration, which need not match list order.
     */
    public List<MusicSys> getSelectMusics() {
        selectedMusics.clear();
        Iterator iter = selectMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if ((boolean) entry.getValue()) {
                selectedMusics.add(musics.get((Integer) entry.getKey()));
                LogUtils.log(TAG, "key:" + entry.getKey());
            }
        }
        LogUtils.log(TAG, "选中是数目：" + selectedMusics.size());
        return selectedMusics;
    }

    /**
     * Marks indexes 0 to size - 1 as checked; entries already stored at higher indexes are left as
     * they are.
     */
    public void setAllSelect(int size) {
        for (int i = 0; i < size; i++) {
            selectMap.put(i, true);
        }
        handler.sendEmptyMessage(SELECTION_CHANGED);
    }

    /**
     * Only the size of musicList is used, not its items.
     */
    public void setAllSelect(List<MusicSys> musicList) {
        for (int i = 0; i < musicList.size(); i++) {
            selectMap.put(i, true);
        }
        handler.sendEmptyMessage(SELECTION_CHANGED);
    }

    /**
     * Clearing is enough because absent keys read as unchecked.
     */
    public void setAllUnselect() {
        selectMap.clear();
        handler.sendEmptyMessage(SELECTION_CHANGED);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MusicViewHolder holder;
        View currentView;
        final MusicSys item = musics.get(position);
        if (convertView == null) {
            LogUtils.log(TAG, "convertView null");
            currentView = mInflater.inflate(R.layout.music_item, null);
            holder = new MusicViewHolder();
            holder.rootLayout = currentView.findViewById(R.id.music_layout);
            holder.iconView = currentView.findViewById(R.id.music_icon);
            holder.titleView = currentView.findViewById(R.id.music_title);
            holder.durationView = currentView.findViewById(R.id.music_duration);
            holder.sizeView = currentView.findViewById(R.id.music_size);
            holder.checkBox = currentView.findViewById(R.id.music_check);
            holder.checkBox.setNormalRes(R.drawable.circle_unselect);
            holder.checkBox.setSelectRes(R.drawable.circle_selected);
            currentView.setTag(holder);
        } else {
            LogUtils.log(TAG, "convertView not null");
            currentView = convertView;
            holder = (MusicViewHolder) currentView.getTag();
        }
        holder.durationView.setText(FormatUtils.formatDuration(item.duration));//时间转换
        holder.titleView.setText(item.fileNameFrom);
        // If formatting fails, the size view keeps whatever text the recycled row had.
        try {
            holder.sizeView.setText(FormatUtils.formatSize(item.size));//大小转换
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        // Reads the old entry before writing the new one, so a row that was checked returns to
        // alpha 255 and an unchecked one dims to 150. The listener is replaced on every bind so
        // that it writes to this row's current position.
        holder.checkBox.setOnCheckChangeListener(new MyCheckView.OnCheckChangeListener() {
            @Override
            public void onCheckChange(boolean isChecked) {
                if (selectMap.containsKey(position) && selectMap.get(position)) {
                    holder.iconView.setAlpha(255);
                } else {
                    holder.iconView.setAlpha(150);
                }
                selectMap.put(position, isChecked);
                handler.sendEmptyMessage(SELECTION_CHANGED);
            }
        });
        // Restores check state and icon alpha from selectMap, since a recycled row still shows its
        // previous item's state.
        if (selectMap.containsKey(position) && selectMap.get(position)) {
            holder.checkBox.setChecked(true);
            holder.iconView.setAlpha(150);
        } else {
            holder.checkBox.setChecked(false);
            holder.iconView.setAlpha(255);
        }
        // Tapping the icon unchecks a checked row. On an unchecked row it plays the file, so
        // onPlayClickListener must be set by then.
        holder.iconView.setOnClickListener((v -> {
            if (holder.checkBox.getCheckBoxState()) {
                holder.checkBox.toggle();
            } else {
                onPlayClickListener.onPlayClick(item.filePathFrom);
            }
        }));
        // A tap on the row outside the icon toggles the check.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.checkBox.toggle();
            }
        });
        return currentView;
    }

    public static class MusicViewHolder {
        public RelativeLayout rootLayout;
        public ImageView iconView;
        public TextView titleView;
        public TextView durationView;
        public TextView sizeView;
        public MyCheckView checkBox;
    }
}
