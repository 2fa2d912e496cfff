/*
 * Fills a RecyclerView grid from a list of Functionbean tiles, one item_function view per tile,
 * and turns a tap on a tile into a callback carrying that tile's index in the list. The list is
 * held as given, so a change to it shows only after the caller notifies the adapter. The click
 * listener may be set before or after binding, because each tap reads the field when it happens;
 * with none set, taps do nothing.
 */
package com.cy.privatespace.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.privatespace.R;
import com.cy.privatespace.entity.Functionbean;

import java.util.List;

/**
 * Home's function grid.
 */
public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.FunctionViewHolder> {

    private final List<Functionbean> functions;
    private final Activity activity;
    private OnFunctionClickListener listener;

    public FunctionAdapter(List<Functionbean> functions, Activity activity) {
        this.functions = functions;
        this.activity = activity;
    }

    public void setOnFunctionClickListener(OnFunctionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

    @NonNull
    @Override
    public FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FunctionViewHolder(View.inflate(activity, R.layout.item_function, null));
    }

    @Override
    public void onBindViewHolder(@NonNull FunctionViewHolder holder, int position) {
        Functionbean bean = functions.get(position);
        holder.iconView.setImageResource(bean.getIcon());
        holder.nameView.setText(bean.getFunctionName());
        // GONE rather than INVISIBLE, so an old tile's tag takes no space; it is set on every bind
        // because holders are reused between tiles.
        holder.newTag.setVisibility(bean.isNew() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onFunctionClick(position);
        });
    }

    /**
     * Receives the tapped tile's index in the list given to the constructor.
     */
    public interface OnFunctionClickListener {
        void onFunctionClick(int pos);
    }

    /**
     * Holds the three child views, looked up once per inflated view instead of on every bind.
     */
    public static class FunctionViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView newTag;

        FunctionViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.function_icon);
            nameView = itemView.findViewById(R.id.function_name);
            newTag = itemView.findViewById(R.id.function_new);
        }
    }
}
