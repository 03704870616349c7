/*
 * A horizontal row with an optional icon, a seek bar and an editable number, all showing one float
 * value. The seek bar holds integer progress, and each value is (progress - offset) / 100.
 * Dragging updates the text and the listener. Typing a number and pressing Enter parses it, clamps
 * it to the bar's range and writes it back through setValue.
 */
package com.talririo.live2dviewerex.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.talririo.live2dviewerex.R;

public class SeekBarRow extends LinearLayout {
    private SeekBar seekBar;
    private EditText tvValue;
    /**
     * Progress that stands for zero: with max 400 and offset 200 the value runs from -2.00 to
     * +2.00.
     */
    private int offset;
    private InputMethodManager imm;
    private OnValueChangeListener listener;

    public SeekBarRow(Context context) {
        super(context);
        initView(null);
    }

    public SeekBarRow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public SeekBarRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs){
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        int imageResId = 0;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With a weight sum of 1 and the bar at width 0, weight 1, the bar fills whatever width
        // the icon and value field leave.
        setWeightSum(1f);
        seekBar = new AppCompatSeekBar(getContext());
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Default range for rows built without attributes; an XML max overrides it below.
        seekBar.setMax(400);
        tvValue = new AppCompatEditText(getContext());
        tvValue.setSelectAllOnFocus(true);
        tvValue.setGravity(Gravity.CENTER);
        tvValue.setMaxLines(1);
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvValue.setRawInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        tvValue.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarRow);
            imageResId = ta.getResourceId(R.styleable.SeekBarRow_sbr_icon, 0);
            offset = ta.getInt(R.styleable.SeekBarRow_sbr_offset, 0);
            seekBar.setMax(ta.getInt(R.styleable.SeekBarRow_sbr_seekbar_max, 400));
            // The WRAP_CONTENT fallback is -2, and the cast keeps it -2, so an unset width still
            // means wrap content.
            tvValue.setLayoutParams(new LinearLayout.LayoutParams((int) ta.getDimension(R.styleable.SeekBarRow_sbr_value_width, LayoutParams.WRAP_CONTENT), LayoutParams.WRAP_CONTENT));
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                // Progress 250 with offset 200 gives 0.5, shown as "+0.50".
                float progress = (p - offset) / 100f;

                tvValue.setText(String.format("%+.2f", progress));
                // This runs for user drags and for setProgress calls alike, so the listener hears
                // both.
                if(listener != null)
                    listener.onValueChanged(SeekBarRow.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        tvValue.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Starting from the current value means text that will not parse leaves the
                    // value as it was.
                    float progress = (seekBar.getProgress() - offset) / 100f;
                    try {
                        progress = Float.valueOf(tvValue.getText().toString());
                    } catch (Exception e) {
                    }
                    // The ends of the bar in value units: offset 200 and max 400 give -2.00 and
                    // +2.00.
                    float min = (-1f * offset) / 100f;
                    float max = (seekBar.getMax() - offset) / 100f;

                    progress = progress < min ? min : progress;
                    progress = progress > max ? max: progress;
                    setValue(progress);

                    if(listener != null)
                        listener.onValueChanged(SeekBarRow.this, progress);
                    // Hiding the keyboard and dropping focus ends the edit, so the next tap
                    // selects all the text again.
                    if(imm.isActive())
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    tvValue.clearFocus();

                    // Returning true consumes Enter, so the field takes no other action for it.
                    return true;
                }
                return false;
            }
        });
        // Add Views
        if(imageResId != 0) {
            AppCompatImageView imageView = new AppCompatImageView(getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(imageResId);
            addView(imageView);
        }
        addView(seekBar);
        addView(tvValue);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void setValue(float val){
        // Rounded, so float error cannot drop a step: 0.509 with offset 200 gives 250.9, stored
        // as 251. A changed progress also fires onProgressChanged, which notifies the listener.
        seekBar.setProgress(Math.round(val * 100f + offset));
        tvValue.setText(String.format("%+.2f", val));
    }

    public interface OnValueChangeListener {
        /**
         * v is the SeekBarRow itself, so one listener can tell several rows apart.
         */
        void onValueChanged(View v, float value);
    }
}
