/*
 * Binds FileInfo rows for FileSelectActivity in a grid or list layout chosen at construction. Each
 * row shows its title and either a drawable icon or an image loaded by Glide. Check boxes show
 * only in multi-select mode on selectable rows and write their state straight into the row's
 * FileInfo, which selectAllOrClear and getCheckedItems then read.
 */
package com.talririo.live2dviewerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.viewholder.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files and folders of FileSelectActivity, as a list or a grid; selectable rows get a check box
 * in multi-select mode.
 */
public class FileAdapter extends BaseAdapter<FileAdapter.FileViewHolder, FileAdapter.FileInfo> {
    /**
     * One row. The first constructor gives a drawable icon and the second an image path; checked
     * starts false.
     */
    public static class FileInfo {
        public File file;
        public String title;
        public int iconRes;
        public String imagePath;
        public boolean selectable;
        public boolean checked;

        public FileInfo(File file, String title, int iconRes, boolean selectable) {
            this.file = file;
            this.title = title;
            this.iconRes = iconRes;
            this.selectable = selectable;
        }

        public FileInfo(File file, String title, String imagePath, boolean selectable) {
            this.file = file;
            this.title = title;
            this.imagePath = imagePath;
            this.selectable = selectable;
        }
    }

    private final boolean gridView;
    private final boolean multiSelect;

    public FileAdapter(Context context, boolean gridView, boolean multiSelect) {
        super(context);
        this.gridView = gridView;
        this.multiSelect = multiSelect;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // gridView and multiSelect are final, so a different layout or mode needs a new adapter.
        int layout = gridView ? R.layout.viewholder_file_grid_selectable : R.layout.viewholder_file_selectable;
        return new FileViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    /** Checks every selectable row, or clears them when all are checked. */
    public void selectAllOrClear() {
        // Example: with three selectable rows of which two are checked, all becomes false and
        // every selectable row gets checked; pressing again clears them. If no row is selectable,
        // nothing changes.
        boolean all = true;
        for (FileInfo info : items) {
            if (info.selectable && !info.checked) all = false;
        }
        for (FileInfo info : items) {
            if (info.selectable) info.checked = !all;
        }
        notifyDataSetChanged();
    }

    public FileInfo[] getCheckedItems() {
        List<FileInfo> checked = new ArrayList<>();
        for (FileInfo info : items) {
            if (info.checked) checked.add(info);
        }
        // Returns rows in list order; any checked row is returned, whether or not it is
        // selectable.
        return checked.toArray(new FileInfo[0]);
    }

    public class FileViewHolder extends BaseViewHolder<FileInfo> {
        private final ImageView ivIcon;
        private final TextView tvTitle;
        private final CheckBox cbCheck;

        FileViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
            cbCheck = itemView.findViewById(R.id.cb_check);
        }

        @Override
        public void setContents(final FileInfo info) {
            tvTitle.setText(info.title);
            // An image path takes precedence over the icon resource.
            if (info.imagePath != null) Glide.with(ivIcon).load(info.imagePath).into(ivIcon);
            else ivIcon.setImageResource(info.iconRes);
            cbCheck.setVisibility(multiSelect && info.selectable ? View.VISIBLE : View.GONE);
            // The old listener is removed before setChecked; otherwise rebinding a recycled holder
            // would write this row's state into the FileInfo it showed before.
            cbCheck.setOnCheckedChangeListener(null);
            cbCheck.setChecked(info.checked);
            cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    info.checked = isChecked;
                }
            });
        }
    }
}
