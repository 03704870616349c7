/*
 * A horizontal setting row, an icon followed by a label, whose image, text, size and colour come
 * from XML attributes at inflation. Nothing changes them afterwards.
 */
package com.talririo.live2dviewerex.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.talririo.live2dviewerex.R;

public class SettingItemLayout extends LinearLayout {
    /**
     * Set only by the constructors that take attributes.
     */
    private AppCompatImageView ivIcon;
    private TextView tv;

    public SettingItemLayout(Context context) {
        super(context);
    }

    public SettingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public SettingItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        ivIcon = new AppCompatImageView(getContext());
        tv = new TextView(getContext());
        // Adding the icon before the text places it at the left, vertically centred with the
        // label.
        addView(ivIcon);
        addView(tv);

        // The size comes back in pixels; unset is 12sp. A missing icon yields resource 0, which
        // leaves the image empty.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemLayout);
        ivIcon.setImageResource(ta.getResourceId(R.styleable.SettingItemLayout_sil_icon, 0));
        // An unset label yields null, which shows as empty text.
        tv.setText(ta.getString(R.styleable.SettingItemLayout_sil_text));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.SettingItemLayout_sil_text_size, 12 * getResources().getDisplayMetrics().scaledDensity));
        // Without sil_text_color the label uses the app's primary text colour.
        tv.setTextColor(ta.getColor(R.styleable.SettingItemLayout_sil_text_color, getContext().getResources().getColor(R.color.primary_text)));
    }
}
