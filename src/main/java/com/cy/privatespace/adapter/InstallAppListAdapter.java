/*
 * Binds LocalAppBean entries to a RecyclerView, showing each app's trimmed name and a Glide-loaded
 * icon with 10 dp rounded corners. A tap passes the bound position and bean to the
 * AppSelectListener set through setListener; with no listener, taps are ignored. setAppList swaps
 * the list and redraws all items.
 */
package com.cy.privatespace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cy.privatespace.R;
import com.cy.privatespace.entity.LocalAppBean;

import java.util.List;

import unnamed.DeviceUtils;

/**
 * 已安装应用列表adapter
 */

public class InstallAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be non-null, and so must each bean's name, because bind calls trim on it.
     */
    public List<LocalAppBean> appList;
    public AppSelectListener listener;
    public Context context;

    public InstallAppListAdapter(List<LocalAppBean> appList, Context context) {
        this.appList = appList;
        this.context = context;
    }

    public void setListener(AppSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference rather than copying it, then rebinds every item.
     */
    public void setAppList(List<LocalAppBean> appList) {
        this.appList = appList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        InstallAppViewHolder holder = (InstallAppViewHolder) viewHolder;
        holder.nameView.setText(appList.get(position).getName().trim());

        new RequestOptions().placeholder(R.drawable.ic_app_placeholder);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DeviceUtils.dpToPx(10)));
        Glide.with(context)
                .load(appList.get(position).getIcon())
                .apply(options)
                .into(holder.iconView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    // Reports the position captured at bind time, together with the bean at that
                    // index.
                    listener.onItemClick(position, appList.get(position));
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated without a parent. The holder looks up hide_app_icon and hide_app_name, so this
        // layout must define those ids.
        View view = View.inflate(context, R.layout.item_install_app_list, null);
        return new InstallAppViewHolder(view);
    }


    public interface AppSelectListener {
        void onItemClick(int pos, LocalAppBean info);
    }

    /**
     * Caches the two child views once per inflated item, so binds skip findViewById.
     */
    public class InstallAppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public InstallAppViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.hide_app_icon);
            nameView = itemView.findViewById(R.id.hide_app_name);
        }
    }

}
