/*
 * Robolectric tests for the custom widgets, each run in a bare activity with no app services or
 * messenger state. Each test builds a view from an attribute set or an inflated layout. It then
 * drives the view through public calls, key events or touch events, and checks the child views the
 * widget produces. The two SeekBarRow classes share one attribute set and are checked against the
 * same numbers.
 */
package com.talririo.live2dviewerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talririo.exlib.view.EmptyView;
import com.talririo.live2dviewerex.view.widget.DesktopLayout;
import com.talririo.live2dviewerex.view.widget.GridTextPair;
import com.talririo.live2dviewerex.view.widget.SeekBarRow;
import com.talririo.live2dviewerex.view.widget.SettingItemLayout;
import com.talririo.live2dviewerex.viewholder.SummaryTextViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity, set up by
     * Robolectric to supply the context and theme.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Gives an icon, an offset of 200 and a slider maximum of 400. The asserted numbers fit
     * progress = value × 100 + offset, so the slider covers values from -2.0 (progress 0) to 2.0
     * (progress 400).
     */
    private static AttributeSet seekBarAttrs() {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sbr_icon, "@drawable/ic_add")
                .addAttribute(R.attr.sbr_offset, "200")
                .addAttribute(R.attr.sbr_seekbar_max, "400")
                .build();
    }

    /**
     * Types text into the row's value field, presses Enter, and returns the slider progress and
     * the number the field then holds. The row must have an EditText and a SeekBar among its
     * direct children, or the calls below throw NullPointerException. If there are several of
     * either, the last one is used.
     */
    private static float[] typeAndRead(View row, String text) {
        final float[] last = {Float.NaN};
        EditText value = null;
        SeekBar bar = null;
        for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) row).getChildAt(i);
            if (child instanceof EditText) value = (EditText) child;
            if (child instanceof SeekBar) bar = (SeekBar) child;
        }
        value.setText(text);
        value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Parsing the field afterwards needs the row to have left a number in it. For input such
        // as "abc" this throws NumberFormatException unless the row replaced the text.
        return new float[]{bar.getProgress(), Float.parseFloat(value.getText().toString())};
    }

    @Test
    public void seekBarRowsMapAndClampValues() {
        SeekBarRow row = new SeekBarRow(activity, seekBarAttrs());
        assertEquals(3, row.getChildCount());
        final float[] got = {0};
        // The listener stores each reported value in a one-element array, because a lambda can
        // only capture effectively final locals.
        row.setOnValueChangeListener((v, value) -> got[0] = value);
        // setValue reports through the listener, and 0.5 arrives unchanged.
        row.setValue(0.5f);
        assertEquals(0.5f, got[0], 0.001);
        // 7 is above the 2.0 maximum, so the row clamps: progress 400 and the field rewritten to
        // 2.0.
        float[] typed = typeAndRead(row, "7");
        assertEquals(400, typed[0], 0);
        assertEquals(2.0f, typed[1], 0.001);
        // -9 is below the range and clamps to the bottom, progress 0.
        typed = typeAndRead(row, "-9");
        assertEquals(0, typed[0], 0);

        com.talririo.exlib.view.widget.SeekBarRow exRow = new com.talririo.exlib.view.widget.SeekBarRow(activity, seekBarAttrs());
        exRow.setValue(-1.25f);
        // Unparseable text keeps the value set just before: -1.25 × 100 + 200 gives progress 75.
        typed = typeAndRead(exRow, "abc");
        assertEquals(75, typed[0], 0);
        // 3 clamps to the 2.0 maximum, as in the first row.
        typed = typeAndRead(exRow, "3");
        assertEquals(2.0f, typed[1], 0.001);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void gridTextPairAndSettingItemShowAttributes() {
        GridTextPair pair = new GridTextPair(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gtp_title, "Size").addAttribute(R.attr.gtp_content, "1KB")
                .addAttribute(R.attr.gtp_title_size, "20sp").build());
        // The title is the pair's first child and the content is its second.
        assertEquals("Size", ((TextView) pair.getChildAt(0)).getText().toString());
        // 20sp at twice the density is 40 pixels, not scaled a second time.
        assertEquals(40f, ((TextView) pair.getChildAt(0)).getTextSize(), 0.5);
        pair.setContent("2KB");
        assertEquals("2KB", ((TextView) pair.getChildAt(1)).getText().toString());
        SettingItemLayout item = new SettingItemLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sil_text, "Setting").addAttribute(R.attr.sil_icon, "@drawable/ic_menu_setting")
                .addAttribute(R.attr.sil_text_size, "16sp").build());
        // The setting item's text is its second child. At xhdpi density 2, 16sp gives 32 pixels.
        assertEquals("Setting", ((TextView) item.getChildAt(1)).getText().toString());
        assertEquals(32f, ((TextView) item.getChildAt(1)).getTextSize(), 0.5);
    }

    @Test
    public void desktopLayoutTakesEveryTouch() {
        DesktopLayout layout = new DesktopLayout(activity);
        final boolean[] childTouched = {false};
        View child = new View(activity);
        child.setOnTouchListener((v, e) -> childTouched[0] = true);
        layout.addView(child, new FrameLayout.LayoutParams(100, 100));
        // Measuring with 0 (unspecified) and laying out at 100 × 100 gives the child bounds that
        // contain the touch point (10, 10). A missed touch therefore can't come from landing
        // outside the child.
        layout.measure(0, 0);
        layout.layout(0, 0, 100, 100);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The child's listener never ran, so the layout keeps the down event from reaching it.
        assertTrue(!childTouched[0]);
    }

    @Test
    public void emptyViewAndSummaryHolderFromLayouts() {
        EmptyView empty = (EmptyView) LayoutInflater.from(activity).inflate(R.layout.view_empty, null);
        // Showing with a button label and a listener hides the content text and shows the action
        // button.
        empty.show("Retry", v -> { });
        assertEquals(View.GONE, empty.findViewById(R.id.tv_content).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.btn_action).getVisibility());
        SummaryTextViewHolder holder = new SummaryTextViewHolder(LayoutInflater.from(activity).inflate(R.layout.viewholder_text, null));
        // An empty summary string hides the summary view; a non-empty one is shown as given.
        holder.setContents(new String[]{"Title", ""});
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.tv_summary).getVisibility());
        holder.setContents(new String[]{"Title", "Summary"});
        assertEquals("Summary", ((TextView) holder.itemView.findViewById(R.id.tv_summary)).getText().toString());
    }
}
