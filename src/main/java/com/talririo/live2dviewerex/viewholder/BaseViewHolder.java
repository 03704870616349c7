/*
 * A RecyclerView holder for items of type T; subclasses bind an item's data in setContents.
 */
package com.talririo.live2dviewerex.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setContents(T data);
}
