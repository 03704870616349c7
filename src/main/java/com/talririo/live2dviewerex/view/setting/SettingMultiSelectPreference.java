/*
 * A settings row holding parallel arrays of labels, values and checked flags. When an intercept
 * listener is set, a tap runs it in place of showing the checklist. Ticks write straight into the
 * checked array, and confirm only calls notifyChanged, so ticks stay in the array even if the
 * dialog is cancelled.
 */
package com.talririo.live2dviewerex.view.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.talririo.live2dviewerex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose value is a set of entries, checked in a list dialog. An intercept listener may fill
 * the items before the list shows.
 */
public class SettingMultiSelectPreference extends SettingPreference {
    private String[] itemEntries = new String[0];
    private String[] itemValues = new String[0];
    private boolean[] checked = new boolean[0];
    private OnClickListener interceptListener;

    public SettingMultiSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interceptListener != null) interceptListener.onClick(v);
                else showList();
            }
        });
    }

    public void setOnInterceptClickListener(OnClickListener listener) {
        this.interceptListener = listener;
    }

    /**
     * The three arrays must match in length: labels and flags pair up by index in the dialog, and
     * getSelectedEntryValues reads values at each checked index.
     */
    public void setItems(String[] entries, String[] values, boolean[] checkedItems) {
        itemEntries = entries;
        itemValues = values;
        checked = checkedItems;
    }

    public void showList() {
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setMultiChoiceItems(itemEntries, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The array is changed in place, so the array the caller passed to
                        // setItems sees each tick.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyChanged();
                    }
                })
                .show();
    }

    public List<String> getSelectedEntryValues() {
        List<String> values = new ArrayList<>();
        // With no items set, the default empty arrays give an empty list.
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) values.add(itemValues[i]);
        }
        return values;
    }
}
