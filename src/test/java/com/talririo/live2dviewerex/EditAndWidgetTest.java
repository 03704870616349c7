/*
 * Robolectric tests for the model edit dialogs and the clock widget settings screens. Before each
 * test the shared base class starts the viewer and a main activity is built. A test then opens a
 * dialog by asking the current UnityPlayer for an edit panel, or opens a screen by starting a
 * widget activity. Results are checked in the dialog's views and in the last message recorded
 * under each numeric code, which is null when nothing was sent under that code.
 */
package com.talririo.live2dviewerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.talririo.exlib.activity.widget.AnalogClockActivity;
import com.talririo.exlib.activity.widget.DigitalClockActivity;
import com.talririo.exlib.fragment.edit.ModelEditArtmeshesDialogFragment;
import com.talririo.exlib.fragment.edit.ModelEditParametersDialogFragment;
import com.talririo.live2dviewerex.activity.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditAndWidgetTest extends AppTestBase {
    /**
     * The main activity's fragment manager holds the edit dialog fragments that the tests look up
     * by tag.
     */
    private MainActivity main;

    /**
     * Runs before each test, so every test begins with a running viewer and a fresh main activity.
     */
    @Before
    public void open() {
        startViewer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the edit panel for a message code and returns the newest dialog. idle() runs before
     * the lookup so that work posted by openEditPanel has finished and the dialog exists.
     */
    private Dialog openPanel(int msg) {
        UnityPlayer.getCurrent().openEditPanel(msg);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void partsDialogWrapsAndSendsOpacity() {
        // The parts list opens on "Arm A". Left from the first entry wraps to the last, third of
        // three, and right wraps back to the first.
        Dialog dialog = openPanel(1209);
        TextView tvText = dialog.findViewById(R.id.tv_text);
        assertEquals("Arm A", tvText.getText().toString());
        dialog.findViewById(R.id.iv_arrow_left).performClick();
        assertEquals("PartHat", tvText.getText().toString());
        assertEquals("3/3", ((TextView) dialog.findViewById(R.id.tv_number)).getText().toString());
        dialog.findViewById(R.id.iv_arrow_right).performClick();
        assertEquals("Arm A", tvText.getText().toString());
        // Each slider change sends its own value.
        SeekBar bar = dialog.findViewById(R.id.sb_opacity);
        // Each progress value is checked right after it is set, so every change must send its own
        // message: progress 30 sends 0.30.
        for (int progress : new int[]{30, 20, 10}) {
            bar.setProgress(progress);
            assertEquals(progress / 100f, lastSent(9043).f, 0.001);
        }
        // The message names the part with the string "PartArmA", while the label shows "Arm A".
        assertEquals("PartArmA", lastSent(9043).s);
    }

    @Test
    public void parametersDialogClampsTypedValueAndCyclesKeys() {
        Dialog dialog = openPanel(1211);
        // Opening a slider parameter leaves Angle X at 0 and sends nothing.
        TextView tvValue = dialog.findViewById(R.id.tv_value);
        // These numbers fit progress = value × 100 + 3000: value 0 is progress 3000, and the
        // clamped 30 below is progress 6000.
        assertEquals("0.00", tvValue.getText().toString());
        assertEquals(3000, ((SeekBar) dialog.findViewById(R.id.sb_opacity)).getProgress());
        assertNull(lastSent(9045));
        SeekBar bar = dialog.findViewById(R.id.sb_opacity);
        // Two moves in a row. Progress 3200 sends 2, from (3200 - 3000) / 100.
        bar.setProgress(3100);
        bar.setProgress(3200);
        assertEquals(2f, lastSent(9045).f, 0.001);
        ModelEditParametersDialogFragment fragment = (ModelEditParametersDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("edit parameters");
        // 45 typed into the value dialog is above the range, so 30 is sent and the slider moves to
        // 6000.
        fragment.onConfirm("45");
        assertEquals(30f, lastSent(9045).f, 0.001);
        assertEquals(6000, ((SeekBar) dialog.findViewById(R.id.sb_opacity)).getProgress());
        // Right moves to another parameter, whose key label the next arrow cycles through: Smile,
        // Angry, Normal.
        dialog.findViewById(R.id.iv_arrow_right).performClick();
        TextView tvKey = dialog.findViewById(R.id.tv_key);
        assertEquals("Smile", tvKey.getText().toString());
        dialog.findViewById(R.id.iv_arrow_next).performClick();
        assertEquals("Angry", tvKey.getText().toString());
        assertEquals(2f, lastSent(9045).f, 0.001);
        dialog.findViewById(R.id.iv_arrow_next).performClick();
        assertEquals("Normal", tvKey.getText().toString());
        // Switching back shows the typed value without sending it again.
        int sent = UnityPlayer.sent.size();
        dialog.findViewById(R.id.iv_arrow_left).performClick();
        assertEquals("30.00", tvValue.getText().toString());
        assertEquals(sent, UnityPlayer.sent.size());
    }

    @Test
    public void artmeshesDialogClampsOpacityAndSendsColor() {
        Dialog dialog = openPanel(1212);
        SeekBar bar = dialog.findViewById(R.id.sb_opacity);
        for (int progress : new int[]{37, 42, 48}) {
            bar.setProgress(progress);
            assertEquals(progress / 100f, lastSent(9046).f, 0.001);
        }
        ((ModelEditArtmeshesDialogFragment) main.getSupportFragmentManager().findFragmentByTag("edit parts")).onConfirm("1.7");
        assertEquals(1f, lastSent(9046).f, 0.001);
        dialog.findViewById(R.id.iv_arrow_right).performClick();
        dialog.findViewById(R.id.iv_arrow_next).performClick();
        assertEquals(16711680f, lastSent(9052).f, 0.5);
    }

    @Test
    public void emptyEditListShowsAlert() {
        // show returns false for the empty list "[]" and puts up an alert instead of the edit
        // dialog.
        assertTrue(!ModelEditParametersDialogFragment.show(main, "[]", null));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void analogClockSwitchSendsWidgetState() {
        // start only requests the activity. The test builds it from the intent Robolectric
        // recorded, so it receives the same extras.
        AnalogClockActivity.start(main, 0);
        AnalogClockActivity activity = Robolectric.buildActivity(AnalogClockActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ((Switch) activity.findViewById(R.id.switcher)).setChecked(false);
        // The int sent with code 4007 equals the number passed to start: 0 here, and 1 for the
        // digital clock below.
        assertEquals(0, lastSent(4007).i);
        assertTrue(!lastSent(4007).b);
        activity.findViewById(R.id.setting_widget_analog_clock_shadow_enable).performClick();
        assertEquals(200200, lastSent(2501).i);
        assertEquals(3, lastSent(2501).i2);
    }

    @Test
    public void digitalClockSwitchAndPreference() {
        DigitalClockActivity.start(main, 1);
        DigitalClockActivity activity = Robolectric.buildActivity(DigitalClockActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        // Clicking the switch row sends true under 4007, with the int 1 passed to start.
        activity.findViewById(R.id.layout_switcher).performClick();
        assertEquals(1, lastSent(4007).i);
        assertTrue(lastSent(4007).b);
        activity.findViewById(R.id.setting_widget_digital_clock_12_hour_clock).performClick();
        assertEquals(200100, lastSent(2501).i);
        assertEquals(1, lastSent(2501).i2);
        assertEquals(0, lastSent(2501).i3);
    }
}
