/*
 * This override replaces the inherited title binding, so only the check box handling is inherited.
 */
package com.talririo.live2dviewerex.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talririo.live2dviewerex.R;

/**
 * A grid cell showing the image at the item's path.
 */
public class MultiSelectImageViewHolder extends MultiSelectViewHolder<String> {
    private ImageView ivIcon;

    public MultiSelectImageViewHolder(View itemView) {
        super(itemView);
        ivIcon = itemView.findViewById(R.id.iv_icon);
    }

    @Override
    public void setContents(String path) {
        // When the view is reused, Glide cancels that view's earlier load first.
        Glide.with(ivIcon).load(path).into(ivIcon);
    }
}
