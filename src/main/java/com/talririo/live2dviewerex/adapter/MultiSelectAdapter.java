/*
 * Builds holders of a given class by reflection and keeps a check flag per position in a list that
 * grows on demand, so positions never set read as unchecked. setItemList drops all flags because
 * they are tied to positions.
 */
package com.talririo.live2dviewerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.talririo.live2dviewerex.viewholder.MultiSelectViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows can be checked in multi-select mode; there a tap checks or unchecks the row.
 * Entering multi-select clears the checks, leaving it keeps them for the action that follows.
 */
public class MultiSelectAdapter<T extends MultiSelectViewHolder, V> extends BaseAdapter<T, V> {
    private final Class<T> holderClass;
    private final int layoutId;
    private boolean multiSelectEnabled = false;
    private final List<Boolean> checked = new ArrayList<>();

    public MultiSelectAdapter(Context context, Class<T> holderClass, int layoutId) {
        super(context);
        this.holderClass = holderClass;
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        try {
            // The holder class needs a public constructor that takes a View; otherwise creation
            // fails with an IllegalStateException wrapping the cause.
            return holderClass.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the base bind, so the select state is applied on top of the contents.
        holder.setSelectState(multiSelectEnabled, isChecked(position));
    }

    @Override
    protected void onItemClick(View view, int position) {
        if (multiSelectEnabled) {
            setChecked(position, !isChecked(position));
            // Only the tapped row is redrawn; outside multi-select the tap goes to the base
            // listener.
            notifyItemChanged(position);
        } else {
            super.onItemClick(view, position);
        }
    }

    public boolean isMultiSelectEnabled() {
        return multiSelectEnabled;
    }

    public void setMultiSelectEnabled(boolean enabled) {
        if (enabled && !multiSelectEnabled) checked.clear();
        multiSelectEnabled = enabled;
        notifyDataSetChanged();
    }

    public boolean isChecked(int position) {
        // Positions past the end of the list read as unchecked.
        return position < checked.size() && checked.get(position);
    }

    public void setChecked(int position, boolean value) {
        while (checked.size() <= position) checked.add(false);
        checked.set(position, value);
    }

    /** Checks every row, or clears them all when every row is checked already. */
    public void selectAllOrClear() {
        // With no rows, 0 equals 0, so all is true and the loop does nothing.
        boolean all = getCheckedIndexes().length == getItemCount();
        for (int i = 0; i < getItemCount(); i++) setChecked(i, !all);
        notifyDataSetChanged();
    }

    /**
     * Indexes come out in ascending order.
     */
    public int[] getCheckedIndexes() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (isChecked(i)) indexes.add(i);
        }
        int[] result = new int[indexes.size()];
        for (int i = 0; i < result.length; i++) result[i] = indexes.get(i);
        return result;
    }

    @Override
    public void setItemList(List<V> list) {
        super.setItemList(list);
        checked.clear();
    }
}
