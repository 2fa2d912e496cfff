package com.cy.privatespace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.privatespace.R;
import com.cy.privatespace.entity.LocalAppBean;

import java.util.List;

import unnamed.DeviceUtils;
import unnamed.ImageEngine;
import unnamed.ImageOptions;
import unnamed.RoundCornerTransform;

/**
 * The locked grid of a non-member: every app, shown dimmed; a tap opens the membership gate.
 */
public class TrialMaskAppListAdapter extends RecyclerView.Adapter<TrialMaskAppListAdapter.AppViewHolder> {

    public List<LocalAppBean> appList;
    public AppSelectListener listener;
    public Context context;

    public TrialMaskAppListAdapter(List<LocalAppBean> appList, Context context) {
        this.appList = appList;
        this.context = context;
    }

    public void setListener(AppSelectListener listener) {
        this.listener = listener;
    }

    public void setAppList(List<LocalAppBean> appList) {
        this.appList = appList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new AppViewHolder(View.inflate(context, R.layout.item_install_app_list, null));
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        LocalAppBean bean = appList.get(position);
        holder.nameView.setText(bean.getName().trim());
        ImageEngine.with(context).load(bean.getIcon())
                .apply(ImageOptions.ofTransform(new RoundCornerTransform(DeviceUtils.dpToPx(10))))
                .into(holder.iconView);
        holder.itemView.setAlpha(0.4f);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(position, bean);
        });
    }

    public interface AppSelectListener {
        void onItemClick(int pos, LocalAppBean info);
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;

        AppViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.hide_app_icon);
            nameView = itemView.findViewById(R.id.hide_app_name);
        }
    }
}
