/*
 * A settings row holding a text value, shown as its summary. A tap opens the text input dialog
 * filled with the current value, and confirming stores the input and calls notifyChanged.
 */
package com.talririo.live2dviewerex.view.setting;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import com.talririo.live2dviewerex.fragment.InputDialogFragment;

/**
 * A row with a text value, edited in an input dialog.
 */
public class SettingInputPreference extends SettingPreference {
    private String inputText;

    public SettingInputPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host context must be an AppCompatActivity, since getActivity casts it.
                InputDialogFragment.show(getActivity(), getTitle(), InputType.TYPE_CLASS_TEXT, inputText, new InputDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(String input) {
                        setInputText(input);
                        notifyChanged();
                    }
                });
            }
        });
    }

    public void setInputText(String text) {
        inputText = text;
        // Null or empty text hides the summary line through setSummary.
        setSummary(text);
    }

    public String getInputText() {
        return inputText;
    }
}
