/*
 * Builds a vertical layout in code around a horizontal inner row. The row's weighted text column
 * takes the free width, so controls that subclasses add to the row sit at its end, while
 * full-width controls can go below it. Title, summary, entries and entryValues come from the
 * SettingPreference styleable attributes. Subclasses report user edits through notifyChanged to a
 * single listener, which receives the row itself.
 */
package com.talririo.live2dviewerex.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talririo.live2dviewerex.R;

/**
 * A settings row: title and summary from its attributes, and room for a control at its end.
 * Subclasses call notifyChanged when the user changes the value.
 */
public class SettingPreference extends LinearLayout {
    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(View view);
    }

    protected TextView tvTitle;
    protected TextView tvSummary;
    protected LinearLayout row;
    protected CharSequence[] entries;
    protected CharSequence[] entryValues;
    private OnPreferenceChangedListener listener;

    public SettingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16 dp is converted to pixels for this screen, and the vertical padding is half of it.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        setClickable(true);

        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(16);
        tvTitle.setTextColor(getResources().getColor(R.color.primary_text));
        tvSummary = new TextView(context);
        tvSummary.setTextColor(getResources().getColor(R.color.secondary_text));
        texts.addView(tvTitle);
        texts.addView(tvSummary);
        // Width 0 with weight 1 lets the text column take all the width not used by controls added
        // to the row later.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingPreference);
        // Either array is null when its attribute is missing from the layout.
        entries = ta.getTextArray(R.styleable.SettingPreference_sp_entries);
        entryValues = ta.getTextArray(R.styleable.SettingPreference_sp_entryValues);
        tvTitle.setText(ta.getString(R.styleable.SettingPreference_sp_title));
        setSummary(ta.getString(R.styleable.SettingPreference_sp_summary));
        ta.recycle();
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
    }

    protected void notifyChanged() {
        if (listener != null) listener.onPreferenceChanged(this);
    }

    protected void setSummary(CharSequence summary) {
        tvSummary.setText(summary);
        // Null or empty text sets the summary to GONE, so the row keeps no blank line.
        tvSummary.setVisibility(summary == null || summary.length() == 0 ? GONE : VISIBLE);
    }

    protected AppCompatActivity getActivity() {
        // The cast throws unless the view's context is itself an AppCompatActivity.
        return (AppCompatActivity) getContext();
    }

    protected String getTitle() {
        return tvTitle.getText().toString();
    }
}
