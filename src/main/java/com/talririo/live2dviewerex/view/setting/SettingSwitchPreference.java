/*
 * A settings row with a switch at the row's end; tapping either the switch or the row flips it and
 * calls notifyChanged.
 */
package com.talririo.live2dviewerex.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A row with a switch; a tap on the row flips it.
 */
public class SettingSwitchPreference extends SettingPreference {
    private final SwitchCompat switcher;

    public SettingSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        switcher = new SwitchCompat(context);
        row.addView(switcher);
        // The switch toggles itself on its own click before this runs, so only the notify is
        // needed here.
        switcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyChanged();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switcher.setChecked(!switcher.isChecked());
                notifyChanged();
            }
        });
    }

    public void setChecked(boolean checked) {
        // Setting the state from code calls no notifyChanged.
        switcher.setChecked(checked);
    }

    public boolean isChecked() {
        return switcher.isChecked();
    }
}
