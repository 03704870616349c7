/*
 * Binds each WorkshopData through ExAdapter's paging list. A row shows the queried title and
 * preview when itemData is present, and the bare fileId otherwise. The update button appears only
 * for items whose state is NEED_UPDATE; it and the delete icon report the row's current position
 * to an OnItemActionListener.
 */
package com.talririo.live2dviewerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talririo.lib.exrecyclerview.adapter.ExAdapter;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.entity.QueryItemData;
import com.talririo.live2dviewerex.entity.WorkshopData;

/**
 * Rows of the user's installed workshop items, with update and delete buttons.
 */
public class MyWorkshopAdapter extends ExAdapter<WorkshopData> {
    public interface OnItemActionListener {
        void OnUpdate(int position);

        void OnDelete(int position);
    }

    private OnItemActionListener actionListener;

    public MyWorkshopAdapter(Context context) {
        super(context);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.viewholder_my_item, parent, false)) {
        };
    }

    @Override
    protected void onBindItem(final RecyclerView.ViewHolder holder, WorkshopData item, int position) {
        View view = holder.itemView;
        QueryItemData data = item.itemData;
        ((TextView) view.findViewById(R.id.tv_title)).setText(data != null ? data.title : item.fileId);
        if (data != null) Glide.with(context).load(data.preview_url).into((ImageView) view.findViewById(R.id.iv_thumb));
        View btnAction = view.findViewById(R.id.btn_action);
        // Rows are recycled, so visibility is set both ways on every bind.
        btnAction.setVisibility(data != null && data.state == QueryItemData.State.NEED_UPDATE ? View.VISIBLE : View.GONE);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time; nothing happens while no listener is set.
                if (actionListener != null) actionListener.OnUpdate(holder.getAdapterPosition());
            }
        });
        view.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) actionListener.OnDelete(holder.getAdapterPosition());
            }
        });
    }
}
