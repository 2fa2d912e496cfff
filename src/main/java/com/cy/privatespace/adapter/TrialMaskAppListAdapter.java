/*
 * Reuses InstallAppListAdapter's binding unchanged and then dims each row.
 */
package com.cy.privatespace.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.privatespace.entity.LocalAppBean;

import java.util.List;

/**
 * The locked grid of a non-member: every app, shown dimmed; a tap opens the membership gate.
 */
public class TrialMaskAppListAdapter extends InstallAppListAdapter {

    public TrialMaskAppListAdapter(List<LocalAppBean> appList, Context context) {
        super(appList, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // Set on every bind, after the parent has bound the row, so each recycled row ends at 40%
        // opacity whatever it showed before.
        viewHolder.itemView.setAlpha(0.4f);
    }
}
