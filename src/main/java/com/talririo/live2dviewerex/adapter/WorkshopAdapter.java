/*
 * Binds workshop item data to RecyclerView rows, each inflated from one layout. The preview image
 * is loaded through Glide, and the texts are filled from the item's title, creator name and
 * install state. getStateText turns the state into a string resource. Holding the items is left to
 * the ExAdapter base, and onBindItem receives each item with its holder.
 */
package com.talririo.live2dviewerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talririo.lib.exrecyclerview.adapter.ExAdapter;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.entity.QueryItemData;

/**
 * Rows of the workshop browser: preview, title, creator and install state.
 */
public class WorkshopAdapter extends ExAdapter<QueryItemData> {
    public WorkshopAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. Views are not
        // cached, so onBindItem looks each one up by id on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.viewholder_workshop, parent, false)) {
        };
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, QueryItemData item, int position) {
        Glide.with(context).load(item.preview_url).into((ImageView) holder.itemView.findViewById(R.id.iv_thumb));
        ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(item.title);
        ((TextView) holder.itemView.findViewById(R.id.tv_creator))
                .setText(item.creatorinfo != null ? item.creatorinfo.personaname : "");
        ((TextView) holder.itemView.findViewById(R.id.tv_state)).setText(getStateText(item.state));
    }

    /**
     * Returns a string resource id, which setText(int) resolves. INSTALLED and NEED_UPDATE get
     * their own text, and NOT_INSTALLED falls to the download text. A null state would throw in
     * the switch, so this relies on the field's NOT_INSTALLED default.
     */
    static int getStateText(QueryItemData.State state) {
        switch (state) {
            case INSTALLED:
                return R.string.text_installed;
            case NEED_UPDATE:
                return R.string.text_updatable;
            default:
                return R.string.text_download;
        }
    }
}
