/*
 * Binds BoxAppBean entries to a RecyclerView, each item showing a Glide-loaded icon with rounded
 * corners, a name and an optional status label. Where the icon sits inside its item depends on the
 * position modulo 4: the first and last of every four items sit at the item edges and the rest are
 * centered. Taps and long presses go to the AppClickListener set through setListener, together
 * with the position and bean. setAppList swaps the whole list and redraws every item.
 */
package com.cy.privatespace.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cy.privatespace.R;
import com.cy.privatespace.entity.BoxAppBean;

import java.util.List;

import unnamed.AppPrefs;
import unnamed.DeviceUtils;

/**
 * 隐藏应用列表adapter
 */

public class HideAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be non-null, since getItemCount and every bind read it directly.
     */
    public List<BoxAppBean> appList;
    public AppClickListener listener;
    public Context context;

    public HideAppListAdapter(List<BoxAppBean> appList, Context context) {
        this.appList = appList;
        this.context = context;
    }

    public void setListener(AppClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference and rebinds all items through a full data-set change.
     */
    public void setAppList(List<BoxAppBean> appList) {
        this.appList = appList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        HideAppViewHolder holder = (HideAppViewHolder) viewHolder;
        // Example: position 7 gives 7 % 4 = 3 and is right-aligned, position 8 gives 0 and is
        // left-aligned, and positions 5 and 6 are centered. New params are set on every bind
        // because holders are recycled across positions.
        if (position % 4 == 3) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(60), DeviceUtils.dpToPx(60));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.iconView.setLayoutParams(params);
        } else if (position % 4 == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(60), DeviceUtils.dpToPx(60));
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.iconView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(60), DeviceUtils.dpToPx(60));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.iconView.setLayoutParams(params);
        }

        holder.nameView.setText(appList.get(position).getName());
        new RequestOptions().placeholder(R.drawable.ic_app_placeholder);
        // The corner radius is 10 dp, converted to pixels.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DeviceUtils.dpToPx(10)));
        Glide.with(context)
                .load(appList.get(position).getIcon())
                .apply(options)
                .into(holder.iconView);

        // Set visible first because a recycled holder may still be GONE from an earlier item.
        holder.statusView.setVisibility(View.VISIBLE);
        // The label needs a non-empty package and the show-tag preference. When the compatibility
        // preference is set, it shows 兼容 in place of the per-app 隐藏 or 双开.
        if (!TextUtils.isEmpty(appList.get(position).getPkg()) && AppPrefs.isShowAppTag(context)) {
            if (AppPrefs.getCompatibleAppHide(context)) {
                holder.statusView.setText("兼容");
            } else {
                holder.statusView.setText(appList.get(position).isHide() ? "隐藏" : "双开");
            }
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, taps do nothing.
                if (null != listener) {
                    listener.onItemClick(position, appList.get(position));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != listener) {
                    listener.onItemLongClick(position, appList.get(position));
                }
                // Returning false leaves the long press unconsumed, so Android may also deliver
                // onItemClick when the finger lifts.
                return false;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = View.inflate(context, R.layout.item_hide_app_list, null);
        return new HideAppViewHolder(view);
    }


    public interface AppClickListener {
        void onItemClick(int pos, BoxAppBean info);

        void onItemLongClick(int pos, BoxAppBean info);
    }


    public class HideAppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView statusView;
        public TextView nameView;

        public HideAppViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.hide_app_icon);
            statusView = itemView.findViewById(R.id.hide_app_status);
            nameView = itemView.findViewById(R.id.hide_app_name);
        }
    }

}
