/*
 * Holds its own copy of the rows and binds each one through BaseViewHolder.setContents, wiring
 * click and long-click listeners per row. Taps go through onItemClick, a hook that subclasses such
 * as MultiSelectAdapter override to change what a tap does.
 */
package com.talririo.live2dviewerex.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.live2dviewerex.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a copy of the items it is given, with click and long-click listeners.
 */
public abstract class BaseAdapter<VH extends BaseViewHolder, T> extends RecyclerView.Adapter<VH> {
    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onLongClick(View view, int position);
    }

    protected Context context;
    protected List<T> items = new ArrayList<>();
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public BaseAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Does nothing when no click listener is set.
     */
    protected void onItemClick(View view, int position) {
        if (clickListener != null) clickListener.onClick(view, position);
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays right after rows move.
                onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when no listener is set leaves the long press unconsumed.
                if (longClickListener == null) return false;
                longClickListener.onLongClick(v, holder.getAdapterPosition());
                return true;
            }
        });
        holder.setContents(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItemList(List<T> list) {
        // Copies the list, so later changes to the caller's list do not reach the adapter; null
        // gives an empty list. Neither this method nor clearItemList calls notifyDataSetChanged.
        items = list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public void clearItemList() {
        items.clear();
    }
}
