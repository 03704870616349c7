/*
 * Checks SettingActivity's preference rows. Choosing an entry in a list preference's dialog, or
 * toggling a switch, must send the right message code to the engine messenger. It must also update
 * the messenger's settingData, the app preferences or the floating window's data, and show or hide
 * dependent rows. Before each test the viewer is started and a new activity is set up. The choose
 * helper goes through the same list dialog a user would tap.
 */
package com.talririo.live2dviewerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.talririo.live2dviewerex.activity.SettingActivity;
import com.talririo.live2dviewerex.floatingviewer.Live2DWindowService;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.view.setting.SettingListPreference;
import com.talririo.live2dviewerex.view.setting.SettingSwitchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
    private SettingActivity activity;

    @Before
    public void open() {
        startViewer();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Clicks the preference to open its list dialog, then clicks the entry at index (passed as
     * both position and id). idle() lets the selection handler run before lastSent is read.
     */
    private void choose(int id, int index) {
        activity.findViewById(id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    @Test
    public void generalTabFrameRateShowsCustomOnlyForEntry3() {
        SettingListPreference frameRate = activity.findViewById(R.id.setting_frame_rate);
        // A new activity has entry 1 selected and the custom frame-rate row hidden. Only entry 3
        // shows that row; entry 2 hides it again together with its divider.
        assertEquals(1, frameRate.getSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.setting_custom_frame_rate).getVisibility());
        choose(R.id.setting_frame_rate, 3);
        assertEquals(3, lastSent(2003).i);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_custom_frame_rate).getVisibility());
        choose(R.id.setting_frame_rate, 2);
        assertEquals(View.GONE, activity.findViewById(R.id.divider_custom_frame_rate).getVisibility());
    }

    @Test
    public void resolutionIndexFollowsScreenScaler() {
        // settingData.screenScaler 0.8 of the engine's data is entry 2; entry 3 sends 0.7.
        assertEquals(2, ((SettingListPreference) activity.findViewById(R.id.setting_display_resolution)).getSelected());
        choose(R.id.setting_display_resolution, 3);
        // The float payload of code 2048 is compared with a small tolerance, as float values are.
        assertEquals(0.7f, lastSent(2048).f, 0.0001);
        // The messenger's own settingData is updated as well as the message being sent.
        assertEquals(0.7f, UnityMessenger.get().settingData.screenScaler, 0.0001);
    }

    @Test
    public void orientationIsSavedAndApplied() {
        choose(R.id.setting_screen_orientation, 2);
        // The entry index itself is stored under PREF_SCREEN_ORIENTATION, and index 2 sets
        // landscape on the running activity at once.
        assertEquals(2, Live2DApplication.get().getAppPreference().getInt(Live2DApplication.PREF_SCREEN_ORIENTATION, 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void modelTabSendsModelValue() {
        SettingSwitchPreference voice = activity.findViewById(R.id.setting_voice);
        // Voice starts on, with spinnerLayout hidden. Switching voice off sends code 2007 with int
        // 0 and boolean false, and clears voiceEnable on model setting 0.
        assertTrue(voice.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.spinnerLayout).getVisibility());
        voice.performClick();
        assertEquals(0, lastSent(2007).i);
        assertTrue(!lastSent(2007).b);
        assertTrue(!UnityMessenger.get().settingData.getModelSetting(0).voiceEnable);
    }

    @Test
    public void textureTipShowsUntilTurnedOff() {
        // Entry 1 sends code 2047 with 1 and shows a tip dialog. Ticking its checkbox before
        // confirming is what keeps the tip from appearing on later choices.
        choose(R.id.setting_texture_correction, 1);
        assertEquals(1, lastSent(2047).i);
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        ((android.widget.CheckBox) tip.findViewById(R.id.cb_check)).setChecked(true);
        ((AlertDialog) tip).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Counts the dialogs shown so far, so the next choice can be checked to add exactly one.
        int shown = ShadowDialog.getShownDialogs().size();
        choose(R.id.setting_texture_correction, 2);
        // Only the list dialog itself: no tip any more.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void clearCacheEmptiesExternalCache() throws Exception {
        java.io.File cached = new java.io.File(activity.getExternalCacheDir(), "old.zip");
        assertTrue(cached.createNewFile());
        // The file must be gone as soon as performClick returns, so the cache is cleared within
        // the click.
        activity.findViewById(R.id.setting_clear_cache).performClick();
        assertTrue(!cached.exists());
    }

    @Test
    public void selectedAppsListInstalledApps() {
        activity.findViewById(R.id.setting_fv_selected_apps).performClick();
        // The app list dialog does not appear within the click, so waitFor polls until an
        // AlertDialog is the latest. Entry 0 is expected to be this app's own package.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, 0, 0);
        list.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(java.util.Arrays.asList(activity.getPackageName()), Live2DWindowService.GetWindowData().selectedApps);
    }

    @Test
    public void windowTabChangesWindowData() {
        SettingListPreference mode = activity.findViewById(R.id.setting_fv_display_mode);
        // Display mode starts at entry 1, and choosing 0 writes 0 into the data from
        // GetWindowData. The long-press-move switch starts on and is turned off by the click.
        assertEquals(1, mode.getSelected());
        choose(R.id.setting_fv_display_mode, 0);
        assertEquals(0, Live2DWindowService.GetWindowData().displayMode);
        activity.findViewById(R.id.setting_fv_long_press_move).performClick();
        idle();
        assertTrue(!Live2DWindowService.GetWindowData().longPressMove);
    }
}
