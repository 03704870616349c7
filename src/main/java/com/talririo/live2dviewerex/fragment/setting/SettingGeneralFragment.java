/*
 * Shows the general settings page and keeps it in step with the shared UnityMessenger settings
 * object. onCreateView finds every control and fills it from that settings object; screen
 * orientation alone comes from the app's SharedPreferences. Only then does it register this
 * fragment as the single change listener. onPreferenceChanged dispatches on the changed view's id:
 * it writes the new value back into the settings object and sends a matching UnityMessage, and the
 * four texture options also post a ReloadModel message afterwards. The custom frame-rate slider
 * and its divider are shown only while frame-rate index 3 is selected, both at start-up and after
 * each change.
 */
package com.talririo.live2dviewerex.fragment.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talririo.live2dviewerex.Live2DApplication;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.fragment.BaseFragment;
import com.talririo.live2dviewerex.unity.UnityData;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.util.AppUtil;
import com.talririo.live2dviewerex.util.TipsHelper;
import com.talririo.live2dviewerex.view.setting.SettingDatePickerPreference;
import com.talririo.live2dviewerex.view.setting.SettingInputPreference;
import com.talririo.live2dviewerex.view.setting.SettingListPreference;
import com.talririo.live2dviewerex.view.setting.SettingPreference;
import com.talririo.live2dviewerex.view.setting.SettingSeekBarPreference;
import com.talririo.live2dviewerex.view.setting.SettingSwitchPreference;

import java.io.File;

public class SettingGeneralFragment extends BaseFragment implements SettingPreference.OnPreferenceChangedListener {

    private static final int[] SLIDESHOW_INTERVAL = new int[]{1, 3, 5, 10, 30, 60, 180, 360, 720, 1440};

    /**
     * Holds the reference read from UnityMessenger.get().settingData in onCreateView. Every change
     * handler writes into this same object, so it must be assigned before any listener is
     * registered.
     */
    private UnityData.SettingData data;

    private SettingInputPreference settingName;
    private SettingDatePickerPreference birthday;
    private SettingListPreference frameRate;
    private SettingSeekBarPreference customFrameRate;
    private View dividerCustomFrameRate;
    private SettingSwitchPreference displayFps;
    private SettingListPreference displayResolution;
    private SettingSeekBarPreference uiSize;
    private SettingSeekBarPreference timeDiff;
    private SettingPreference clearCache;
    private SettingListPreference textureFilterMode;
    private SettingListPreference modelTexMaxSize;
    private SettingListPreference textureCorrection;
    private SettingSeekBarPreference textureAnisoLevel;
    private SettingListPreference screenOrientation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root gets no layout parameters from a
        // container; the fragment host attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_setting_general, null);

        // Every lookup must run before the value setup below, since those calls and
        // setCustomFrameRateEnable dereference these fields.
        settingName = view.findViewById(R.id.setting_name);
        birthday = view.findViewById(R.id.setting_birthday);
        frameRate = view.findViewById(R.id.setting_frame_rate);
        customFrameRate = view.findViewById(R.id.setting_custom_frame_rate);
        dividerCustomFrameRate = view.findViewById(R.id.divider_custom_frame_rate);
        displayFps = view.findViewById(R.id.setting_display_fps);
        displayResolution = view.findViewById(R.id.setting_display_resolution);
        uiSize = view.findViewById(R.id.setting_ui_size);
        timeDiff = view.findViewById(R.id.setting_time_diff);
        clearCache = view.findViewById(R.id.setting_clear_cache);
        modelTexMaxSize = view.findViewById(R.id.setting_model_texture_max_size);
        textureCorrection = view.findViewById(R.id.setting_texture_correction);
        textureFilterMode = view.findViewById(R.id.setting_texture_filter_mode);
        textureAnisoLevel = view.findViewById(R.id.seting_texture_aniso_level);
        screenOrientation = view.findViewById(R.id.setting_screen_orientation);

        data = UnityMessenger.get().settingData;
        // An empty or null stored name is only displayed as "Master"; data.userName itself stays
        // unchanged until the user edits the field.
        settingName.setInputText(AppUtil.isNullOrEmpty(data.userName) ? "Master" : data.userName);
        birthday.setDate(data.birMonth, data.birDay);
        frameRate.setSelected(data.frameRate);
        // Each slider gets its range before its value is applied; here the custom rate spans 10 to
        // 60.
        customFrameRate.setMinMax(10, 60);
        customFrameRate.setProgress(data.customFrameRate);
        // Only list index 3 reveals the custom slider; any other index hides it and its divider
        // with GONE, so they take no space.
        setCustomFrameRateEnable(data.frameRate == 3);
        displayFps.setChecked(data.displayFPS == 1);
        // Each list entry lowers the screen scale by 10%
        displayResolution.setSelected((int) ((1.0f - data.screenScaler) * 10.0f + 0.5f));
        // The UI size slider spans 50 to 400 and is shown as a percentage. It is fed and read
        // through normalized progress rather than raw values, matching the float data.uiScaler.
        uiSize.setMinMax(50, 400);
        uiSize.setShowAsPercentage(true);
        uiSize.setNormalizedProgress(data.uiScaler);
        // Time difference accepts whole values from -23 to 23, stored as an int in data.timeDiff.
        timeDiff.setMinMax(-23, 23);
        timeDiff.setProgress(data.timeDiff);
        modelTexMaxSize.setSelected(data.modelTexMaxSize);
        textureCorrection.setSelected(data.edgePadding);
        textureFilterMode.setSelected(data.filterMode);
        // The textureAnisoLevel slider is limited to 1 through 9 and written back as a raw int.
        textureAnisoLevel.setMinMax(1, 9);
        textureAnisoLevel.setProgress(data.anisoLevel);
        // Screen orientation is kept outside the settings object, in the application's
        // SharedPreferences under "screen_orientation"; 0 is used when the key has never been
        // written.
        SharedPreferences prefs = Live2DApplication.get().getAppPreference();

        screenOrientation.setSelected(prefs.getInt("screen_orientation", 0));

        // Listeners are attached only after every control holds its stored value, so any change
        // callback the setters above might raise finds no listener and sends nothing.
        settingName.setOnPreferenceChangedListener(this);
        birthday.setOnPreferenceChangedListener(this);
        frameRate.setOnPreferenceChangedListener(this);
        customFrameRate.setOnPreferenceChangedListener(this);
        displayFps.setOnPreferenceChangedListener(this);
        displayResolution.setOnPreferenceChangedListener(this);
        uiSize.setOnPreferenceChangedListener(this);
        timeDiff.setOnPreferenceChangedListener(this);
        screenOrientation.setOnPreferenceChangedListener(this);
        modelTexMaxSize.setOnPreferenceChangedListener(this);
        textureCorrection.setOnPreferenceChangedListener(this);
        textureFilterMode.setOnPreferenceChangedListener(this);
        textureAnisoLevel.setOnPreferenceChangedListener(this);

        // Clearing the cache sends no settings message; it works directly on the attached
        // activity's external cache directory.
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // attachedActivity from BaseFragment is read once into a local. If the fragment is
                // detached, the click does nothing, not even the toast.
                final Activity activity = attachedActivity;
                if (activity == null)
                    return;

                // getExternalCacheDir returns null when shared storage is unavailable, so the
                // directory is deleted only when it exists and is a directory. The confirmation
                // toast is shown either way.
                File cacheDir = activity.getExternalCacheDir();
                if (cacheDir != null && cacheDir.isDirectory())
                    AppUtil.deleteDir(cacheDir);

                AppUtil.toast(R.string.text_cache_cleared);
            }
        });

        return view;
    }

    /**
     * Toggles the divider and the custom frame-rate slider together so the two never disagree;
     * GONE removes both from layout instead of leaving blank space.
     */
    private void setCustomFrameRateEnable(boolean enable) {
        dividerCustomFrameRate.setVisibility(enable ? View.VISIBLE : View.GONE);
        customFrameRate.setVisibility(enable ? View.VISIBLE: View.GONE);
    }

    @Override
    public void onPreferenceChanged(View view) {
        // Each branch follows the same pattern: read the control, store the value into data, then
        // send one UnityMessage carrying it. Ids not listed match no case and are ignored.
        final int id = view.getId();
        switch (id) {
            case R.id.setting_name:
                data.userName = settingName.getInputText();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingUsername)
                        .setString(data.userName)
                        .send();
                break;
            case R.id.setting_birthday:
                data.birMonth = birthday.getMonth();
                data.birDay = birthday.getDay();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingBirthday)
                        .setInt2(data.birMonth, data.birDay)
                        .send();
                break;
            case R.id.setting_frame_rate:
                data.frameRate = frameRate.getSelected();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingFrameRate)
                        .setInt(data.frameRate)
                        .send();
                // Visibility is re-evaluated after sending, so picking index 3 shows the custom
                // slider at once, and leaving it hides the slider again.
                setCustomFrameRateEnable(data.frameRate == 3);
                break;
            case R.id.setting_custom_frame_rate:
                data.customFrameRate = customFrameRate.getProgress();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingCustomFrameRate)
                        .setInt(data.customFrameRate)
                        .send();
                break;
            case R.id.setting_display_fps:
                // The switch state is sent as the int 1 or 0, the same encoding onCreateView reads
                // back with displayFPS == 1.
                data.displayFPS = displayFps.isChecked() ? 1 : 0;
                UnityMessage.get(UnityMessage.Msg.ChangeSettingDisplayFPS)
                        .setInt(data.displayFPS)
                        .send();
                break;
            case R.id.setting_display_resolution:
                // List index i maps to scale 1 - i/10, so index 3 gives 0.7. onCreateView reverses
                // this as (1 - 0.7) * 10 + 0.5, truncated to 3. The added 0.5 rounds the result,
                // because float error can leave the product just under a whole number, and plain
                // truncation would then drop one.
                data.screenScaler = 1.0f - (displayResolution.getSelected() / 10.0f);
                UnityMessage.get(UnityMessage.Msg.ChangeSettingResolution)
                        .setFloat(data.screenScaler)
                        .send();
                break;
            case R.id.setting_ui_size:
                data.uiScaler = uiSize.getNormalizedProgress();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingUISize)
                        .setFloat(data.uiScaler)
                        .send();
                break;
            case R.id.setting_time_diff:
                data.timeDiff = timeDiff.getProgress();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingTimeDiff)
                        .setInt(data.timeDiff)
                        .send();
                break;
            // Braces give the local orientation and prefs variables their own scope inside the
            // switch.
            case R.id.setting_screen_orientation: {
                // Orientation is not stored in data and no UnityMessage is sent. The index is
                // saved with apply(), which writes asynchronously, and the application is told
                // directly through onOrientationChanged.
                int orientation = screenOrientation.getSelected();
                SharedPreferences prefs = Live2DApplication.get().getAppPreference();
                prefs.edit()
                        .putInt("screen_orientation", orientation)
                        .apply();
                Live2DApplication.get().onOrientationChanged(orientation);
                break;
            }
            case R.id.setting_texture_filter_mode:
                data.filterMode = textureFilterMode.getSelected();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingFilterMode)
                        .setInt(data.filterMode)
                        .send();
                // Each of the four texture options, after sending its setting message, posts a
                // separate ReloadModel message through UnityMessenger.postMessage. That message is
                // built with UnityMessage.create rather than the get/send chain.
                UnityMessenger.get().postMessage(UnityMessage.create(UnityMessage.Msg.ReloadModel));
                break;
            case R.id.setting_texture_correction:
                data.edgePadding = textureCorrection.getSelected();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingEdgePadding)
                        .setInt(data.edgePadding)
                        .send();
                // The tip is shown only for a non-zero list index; the "tips_texture_correction"
                // key is handed to TipsHelper along with the attached activity.
                if (data.edgePadding > 0)
                    TipsHelper.show(attachedActivity, "tips_texture_correction", R.string.message_texture_correction, false);
                UnityMessenger.get().postMessage(UnityMessage.create(UnityMessage.Msg.ReloadModel));
                break;
            case R.id.setting_model_texture_max_size:
                data.modelTexMaxSize = modelTexMaxSize.getSelected();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingModelTexMaxSize)
                        .setInt(data.modelTexMaxSize)
                        .send();
                // Same pattern as edge padding: a tip only for a non-zero index, under its own key
                // "tips_texture_max_size", then a model reload.
                if (data.modelTexMaxSize > 0)
                    TipsHelper.show(attachedActivity, "tips_texture_max_size", R.string.message_texture_correction, false);
                UnityMessenger.get().postMessage(UnityMessage.create(UnityMessage.Msg.ReloadModel));
                break;
            case R.id.seting_texture_aniso_level:
                data.anisoLevel = textureAnisoLevel.getProgress();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingAnisoLevel)
                        .setInt(data.anisoLevel)
                        .send();
                // The textureAnisoLevel slider value is sent as an int, and like the other texture
                // options it is followed by a ReloadModel post.
                UnityMessenger.get().postMessage(UnityMessage.create(UnityMessage.Msg.ReloadModel));
                break;
        }
    }

    private int getIntervalIndex(int interval) {
        for (int i=0; i<SLIDESHOW_INTERVAL.length; i++) {
            if (interval == SLIDESHOW_INTERVAL[i])
                return i;
        }
        return 0;
    }
}
