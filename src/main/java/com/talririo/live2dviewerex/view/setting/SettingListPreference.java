/*
 * A settings row whose value is an index into the entries array read from its sp_entries
 * attribute. A tap shows those entries in a single-choice dialog with the current index checked; a
 * pick closes the dialog, stores the new index and calls notifyChanged.
 */
package com.talririo.live2dviewerex.view.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A row whose value is one of its entries, chosen in a dialog; the summary shows the choice.
 */
public class SettingListPreference extends SettingPreference {
    /**
     * Defaults to 0 until setSelected runs.
     */
    private int selected;

    public SettingListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle(getTitle())
                        .setSingleChoiceItems(entries, selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                setSelected(which);
                                notifyChanged();
                            }
                        })
                        .show();
            }
        });
    }

    public void setSelected(int index) {
        selected = index;
        // An index outside entries, or no entries at all, clears and hides the summary instead of
        // throwing.
        setSummary(entries != null && index >= 0 && index < entries.length ? entries[index] : null);
    }

    public int getSelected() {
        return selected;
    }
}
