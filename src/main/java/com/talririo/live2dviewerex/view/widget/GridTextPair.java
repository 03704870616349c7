/*
 * A vertical pair of text views, a title above a value, whose text, size and colour are read from
 * XML attributes once when the view is inflated. Afterwards only the value line can change,
 * through setContent.
 */
package com.talririo.live2dviewerex.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talririo.live2dviewerex.R;

/**
 * Display Title/Value pair inside a Grid
 */

public class GridTextPair extends LinearLayout {
    /**
     * Both are created in init, so they exist only when one of the attribute-taking constructors
     * ran.
     */
    private TextView tvTitle, tvContent;

    public GridTextPair(Context context) {
        super(context);
    }

    public GridTextPair(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GridTextPair(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs){
        // Vertical orientation plus the order of the addView calls below puts the title on top and
        // the value under it.
        setOrientation(VERTICAL);
        tvTitle = new TextView(getContext());
        tvContent = new TextView(getContext());

        // Sizes come back in pixels; unset ones are 14sp.
        TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.GridTextPair);
        // scaledDensity includes the user's font scale, so 14 * sp is 14sp in pixels: a
        // scaledDensity of 3 gives 42px.
        float sp = getResources().getDisplayMetrics().scaledDensity;
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.GridTextPair_gtp_title_size, 14 * sp));
        tvTitle.setTextColor(ta.getColor(R.styleable.GridTextPair_gtp_title_color, getContext().getResources().getColor(R.color.primary_text)));
        // An unset title yields null, which a TextView shows as empty text.
        tvTitle.setText(ta.getString(R.styleable.GridTextPair_gtp_title));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.GridTextPair_gtp_content_size, 14 * sp));
        tvContent.setTextColor(ta.getColor(R.styleable.GridTextPair_gtp_content_color, getContext().getResources().getColor(R.color.secondary_text)));
        tvContent.setText(ta.getString(R.styleable.GridTextPair_gtp_content));
        addView(tvTitle);
        addView(tvContent);
    }

    /**
     * Only the value line changes; the title keeps its XML text.
     */
    public void setContent(String val){
        tvContent.setText(val);
    }
}
