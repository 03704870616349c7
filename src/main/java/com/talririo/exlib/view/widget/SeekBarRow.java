/*
 * A row with an optional icon, a seek bar and an editable number, kept in step as a signed value
 * with two decimals. Progress maps to a value as (progress − offset) / 100. Dragging the bar
 * updates the text and the listener. Typing a number and pressing Enter clamps it to the bar's
 * range, moves the bar and notifies the listener. The icon, offset, bar maximum and value width
 * come from XML attributes.
 */
package com.talririo.exlib.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.talririo.live2dviewerex.R;

public class SeekBarRow extends LinearLayout {
	/**
	 * This is the progress that stands for zero. With offset 200 and max 400, the range runs from
	 * −2.00 to +2.00.
	 */
	private int offset;
	private EditText tvValue;
	private SeekBar seekBar;
	private InputMethodManager imm;
	private OnValueChangeListener listener;

	public SeekBarRow(Context context) {
		super(context);
		initView(null);
	}

	public SeekBarRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public SeekBarRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		int icon = 0;

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setWeightSum(1.0f);
		seekBar = new AppCompatSeekBar(getContext());
		seekBar.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		// This default stays when there are no attributes, and the sbr_seekbar_max attribute
		// overrides it.
		seekBar.setMax(400);

		tvValue = new AppCompatEditText(getContext());
		tvValue.setSelectAllOnFocus(true);
		tvValue.setGravity(Gravity.CENTER);
		tvValue.setMaxLines(1);
		tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// A raw input type only selects a decimal keypad and adds no input filter, so any text can
		// still arrive and is parsed when Enter is pressed.
		tvValue.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		tvValue.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if (attrs != null) {
			TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarRow);
			icon = types.getResourceId(R.styleable.SeekBarRow_sbr_icon, 0);
			offset = types.getInt(R.styleable.SeekBarRow_sbr_offset, 0);
			seekBar.setMax(types.getInt(R.styleable.SeekBarRow_sbr_seekbar_max, 400));
			tvValue.setLayoutParams(new LayoutParams((int) types.getDimension(R.styleable.SeekBarRow_sbr_value_width, ViewGroup.LayoutParams.WRAP_CONTENT), ViewGroup.LayoutParams.WRAP_CONTENT));
			types.recycle();
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: offset 100 and progress 150 give +0.50. fromUser is ignored, so
				// progress set through setValue also reaches the listener when it changes.
				float value = (progress - offset) / 100.0f;
				tvValue.setText(String.format("%+.2f", value));
				if (listener != null) {
					listener.onValueChanged(SeekBarRow.this, value);
				}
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
				// Returning false for every other key leaves normal editing to the EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					float value = (seekBar.getProgress() - offset) / 100.0f;
					try {
						value = Float.valueOf(tvValue.getText().toString());
					} catch (Exception e) {
						// invalid input keeps the current value
					}

					// The bounds match progress 0 and the bar's maximum. With offset 200 and max
					// 400, typing 5 clamps to +2.00 and typing -3 clamps to -2.00.
					float min = -1 * offset / 100.0f;
					float max = (seekBar.getMax() - offset) / 100.0f;
					if (value < min) {
						value = min;
					} else if (value > max) {
						value = max;
					}
					setValue(value);
					if (listener != null) {
						listener.onValueChanged(SeekBarRow.this, value);
					}
					// hide key board
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					// Dropping focus ends editing, so select-all-on-focus applies again on the
					// next tap.
					tvValue.clearFocus();
					return true;
				}
				return false;
			}
		});

		// The icon is added first so it sits left of the bar. Without sbr_icon the row holds only
		// the bar and the value.
		if (icon != 0) {
			AppCompatImageView iconView = new AppCompatImageView(getContext());
			iconView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			iconView.setImageResource(icon);
			addView(iconView);
		}
		addView(seekBar);
		addView(tvValue);
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	public void setValue(float value) {
		// Rounded, so float error cannot drop a step: 0.29 gives progress 29, not 28. The text
		// shows the passed value.
		seekBar.setProgress(Math.round(value * 100 + offset));
		tvValue.setText(String.format("%+.2f", value));
	}

	/**
	 * value is the signed number shown, not the raw progress. view is the row itself, so one
	 * listener can serve several rows.
	 */
	public interface OnValueChangeListener {
		void onValueChanged(View view, float value);
	}
}
