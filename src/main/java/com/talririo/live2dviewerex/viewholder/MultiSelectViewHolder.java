package com.talririo.live2dviewerex.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talririo.live2dviewerex.R;

/**
 * A row with a check box that shows in multi-select mode; the item's text goes in tv_title.
 */
public class MultiSelectViewHolder<V> extends BaseViewHolder<V> {
    protected CheckBox cbCheck;
    private TextView tvTitle;

    public MultiSelectViewHolder(View itemView) {
        super(itemView);
        cbCheck = itemView.findViewById(R.id.cb_check);
        tvTitle = itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void setContents(V data) {
        if (tvTitle != null) tvTitle.setText(String.valueOf(data));
    }

    public void setSelectState(boolean multiSelect, boolean checked) {
        cbCheck.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        cbCheck.setChecked(checked);
    }
}
