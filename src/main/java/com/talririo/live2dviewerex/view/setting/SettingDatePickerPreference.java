/*
 * A settings row holding a month and a day. Its summary shows them as month/day once both are
 * positive.
 */
package com.talririo.live2dviewerex.view.setting;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A row with a month and day, picked in a date dialog; months count from 1.
 */
public class SettingDatePickerPreference extends SettingPreference {
    private int month, day;

    public SettingDatePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing set yet, month 0 and day 0 are clamped so the dialog starts on
                // January 1 of the current year.
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int y, int m, int d) {
                        // The dialog's month counts from 0, so picking March arrives as 2 and is
                        // stored as 3.
                        setDate(m + 1, d);
                        notifyChanged();
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Math.max(month - 1, 0), Math.max(day, 1)).show();
            }
        });
    }

    public void setDate(int month, int day) {
        this.month = month;
        this.day = day;
        // A null summary hides the summary line, so an unset date shows only the title.
        setSummary(month > 0 && day > 0 ? month + "/" + day : null);
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
