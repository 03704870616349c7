/*
 * Treats each CompoundButton child of a linear layout as a check, indexed by its order among such
 * children, so other views between them don't shift the numbers. Unless multi-check is on,
 * checking one button unchecks all the others, which gives radio-like behaviour. The button list
 * is rebuilt from the children on each call, not cached.
 */
package com.talririo.live2dviewerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of check boxes, indexed in layout order. Single check unless setMultiCheck(true).
 */
public class CheckGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private boolean multiCheck = false;

    public CheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Listeners attach only here after inflation, so buttons added later in code don't get the
        // single-check rule.
        for (CompoundButton button : getChecks()) {
            button.setOnCheckedChangeListener(this);
        }
    }

    public void setMultiCheck(boolean multiCheck) {
        this.multiCheck = multiCheck;
    }

    public void setCheckedAt(int index) {
        getChecks().get(index).setChecked(true);
    }

    /** The first checked index, or -1 when none is checked. */
    public int getCheckedIndex() {
        List<Integer> indexes = getCheckedIndexes();
        return indexes.isEmpty() ? -1 : indexes.get(0);
    }

    public List<Integer> getCheckedIndexes() {
        List<Integer> indexes = new ArrayList<>();
        List<CompoundButton> checks = getChecks();
        for (int i = 0; i < checks.size(); i++) {
            if (checks.get(i).isChecked()) indexes.add(i);
        }
        return indexes;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking, or any change in multi-check mode, needs no action. Unchecking a sibling
        // below re-enters this method with isChecked false, so the call stops at once.
        if (!isChecked || multiCheck) return;
        for (CompoundButton button : getChecks()) {
            if (button != buttonView) button.setChecked(false);
        }
    }

    private List<CompoundButton> getChecks() {
        List<CompoundButton> checks = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CompoundButton) checks.add((CompoundButton) child);
        }
        return checks;
    }
}
