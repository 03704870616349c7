/*
 * A settings row whose slider stores progress as an offset from min. The bar's range of 0 to max
 * minus min maps back to min through max when read. The value text beside the title is refreshed
 * on each change, and only user drags call notifyChanged.
 */
package com.talririo.live2dviewerex.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A row with a slider from min to max; the value shows beside the title, as a percentage if asked.
 */
public class SettingSeekBarPreference extends SettingPreference implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar seekBar;
    private final TextView tvValue;
    private int min = 0;
    private boolean showAsPercentage = false;

    public SettingSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvValue = new TextView(context);
        row.addView(tvValue);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setMinMax(int min, int max) {
        this.min = min;
        // Call this before setProgress, because the stored offset is not adjusted and changing min
        // shifts the value read back. For example, min 50 and max 200 give a bar of 0 to 150, and
        // bar position 30 reads as 80.
        seekBar.setMax(max - min);
        showValue();
    }

    public void setShowAsPercentage(boolean showAsPercentage) {
        this.showAsPercentage = showAsPercentage;
        showValue();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress - min);
        showValue();
    }

    public int getProgress() {
        return seekBar.getProgress() + min;
    }

    /** 1.0 is progress 100. */
    public void setNormalizedProgress(float value) {
        setProgress(Math.round(value * 100));
    }

    public float getNormalizedProgress() {
        return getProgress() / 100f;
    }

    private void showValue() {
        tvValue.setText(getProgress() + (showAsPercentage ? "%" : ""));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showValue();
        // Calls to setProgress from code also land here, but with fromUser false, so loading a
        // value reports no change.
        if (fromUser) notifyChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
