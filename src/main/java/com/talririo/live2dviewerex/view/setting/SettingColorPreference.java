/*
 * A settings row that adds a 32 dp square swatch at its end. A tap opens the colour picker with
 * the current colour, and the picked RGB value updates the swatch and is reported through
 * notifyChanged.
 */
package com.talririo.live2dviewerex.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talririo.live2dviewerex.fragment.ColorPickerFragment;

/**
 * A row with a colour swatch; a tap opens the colour picker.
 */
public class SettingColorPreference extends SettingPreference {
    private final View swatch;
    private int color;

    public SettingColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        swatch = new View(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        row.addView(swatch, new LayoutParams(size, size));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerFragment.show(getActivity(), getTitle(), color, new ColorPickerFragment.OnResultListener() {
                    @Override
                    public void onResult(int rgb) {
                        setColor(rgb);
                        notifyChanged();
                    }
                });
            }
        });
    }

    public void setColor(int color) {
        this.color = color;
        // The colour is stored as given but drawn with its alpha byte forced to opaque, so
        // 0x3366cc shows as 0xff3366cc.
        swatch.setBackgroundColor(0xff000000 | color);
    }

    public int getColor() {
        return color;
    }
}
