/*
 * Binds CommentBean entries to a RecyclerView, and each item gets a circle-cropped avatar loaded
 * by Glide from the top icon, the top name and the comment text. The list is a public field read
 * on every bind, so changes to it only show after the adapter is notified.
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
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.cy.privatespace.R;
import com.cy.privatespace.entity.CommentBean;

import java.util.List;


/**
 * 付费详情评论列表
 */

public class PayCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Must be non-null, since getItemCount reads its size.
     */
    public List<CommentBean> comments;

    public PayCommentAdapter(Context context, List<CommentBean> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        CommentViewHolder holder = (CommentViewHolder) viewHolder;
        // Glide ties the load to the context's lifecycle and cancels any earlier load into the
        // recycled avatar view.
        Glide.with(context).load(comments.get(position).getTopIcon())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.avatarView);
        holder.nameView.setText(comments.get(position).getTopName());
        holder.contentView.setText(comments.get(position).getCommentText());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every view type gets the same layout, inflated without a parent.
        return new CommentViewHolder(View.inflate(context, R.layout.item_pay_comment_list, null));
    }

    /**
     * Holds the three child views found once per inflated item.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView contentView;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.comment_ava_img);
            nameView = itemView.findViewById(R.id.comment_ava_nic);
            contentView = itemView.findViewById(R.id.comment_content);
        }
    }

}
