/*
 * Binds a two-string array to a list row: the first string is the title and the second an optional
 * summary that is hidden when blank.
 */
package com.talririo.live2dviewerex.viewholder;

import android.view.View;
import android.widget.TextView;

import com.talririo.live2dviewerex.R;

public class SummaryTextViewHolder extends BaseViewHolder<String[]> {
    TextView tvTitle, tvSummary;

    public SummaryTextViewHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvSummary = itemView.findViewById(R.id.tv_summary);
    }

    @Override
    public void setContents(String[] data) {
        // Any other shape, null or a length other than 2, leaves the views exactly as the previous
        // binding set them.
        if(data != null && data.length == 2) {
            tvTitle.setText(data[0] != null ? data[0] : "");
            if(data[1] !=null && !data[1].isEmpty()) {
                tvSummary.setVisibility(View.VISIBLE);
                tvSummary.setText(data[1]);
            }else{
                // GONE, not INVISIBLE, so the row shrinks to the title alone.
                tvSummary.setVisibility(View.GONE);
            }
        }
    }
}
