/*
 * Shows the per-model settings page and writes each edit back to one model's entry in the shared
 * UnityMessenger settings. onCreateView finds the controls, picks the model entry for index
 * selected through getModelSetting, and fills every control from it with reloadItems. Only then
 * does it register this fragment as the listener. onPreferenceChanged dispatches on the changed
 * view's id, stores the new value in that entry and sends a UnityMessage whose first integer is
 * always the model index. Integer values travel together with the index through setInt2, while
 * boolean and float values follow setInt(selected) with setBool or setFloat.
 */
package com.talririo.live2dviewerex.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.fragment.BaseFragment;
import com.talririo.live2dviewerex.unity.UnityData;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.view.setting.SettingColorPreference;
import com.talririo.live2dviewerex.view.setting.SettingListPreference;
import com.talririo.live2dviewerex.view.setting.SettingPreference;
import com.talririo.live2dviewerex.view.setting.SettingSeekBarPreference;
import com.talririo.live2dviewerex.view.setting.SettingSwitchPreference;

public class SettingModelFragment extends BaseFragment implements SettingPreference.OnPreferenceChangedListener {

    /**
     * Shared settings object from UnityMessenger; this class only uses it to look up the per-model
     * entry.
     */
    private UnityData.SettingData data;
    /**
     * Entry returned by data.getModelSetting(selected). Every change handler writes its fields in
     * place and reloadItems reads them, so it must be set before either runs.
     */
    private UnityData.ModelSetting modelSetting;
    /**
     * Index of the model being edited, passed to getModelSetting and sent as the first value of
     * every outgoing message; nothing in this class changes it from 0.
     */
    private int selected = 0;

    private SettingListPreference settingMotion;
    private SettingSwitchPreference settingVoice;
    private SettingSeekBarPreference settingVoiceVolume;
    private SettingSwitchPreference settingVoiceText;
    private SettingListPreference settingTextFontSize;
    private SettingColorPreference settingTextFrameColor;
    private SettingSeekBarPreference settingTextFrameOpacity;
    private SettingColorPreference settingTextColor;
    private SettingSeekBarPreference settingBubbleOpacity;
    private SettingSwitchPreference settingTiltReaction;
    private SettingSwitchPreference settingDrag;
    private SettingSeekBarPreference settingDragSensitivity;
    private SettingListPreference settingModelLanguage;
    private SettingListPreference settingTextAlignment;
    private SettingSeekBarPreference settingBubbleWidth;
    private SettingSwitchPreference settingFixedBubbleWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As on the general page, the null parent leaves attaching the returned view to the
        // fragment host.
        View view = inflater.inflate(R.layout.fragment_setting_model, null);

        settingMotion = view.findViewById(R.id.setting_motion);
        settingVoice = view.findViewById(R.id.setting_voice);
        settingVoiceVolume = view.findViewById(R.id.seting_voice_volume);
        settingDrag = view.findViewById(R.id.setting_drag);
        settingDragSensitivity = view.findViewById(R.id.setting_drag_sensitivity);
        settingVoiceText = view.findViewById(R.id.setting_voice_text);
        settingTextFontSize = view.findViewById(R.id.setting_text_font_size);
        settingTextFrameColor = view.findViewById(R.id.setting_text_frame_color);
        settingTextFrameOpacity = view.findViewById(R.id.setting_text_frame_opacity);
        settingTextColor = view.findViewById(R.id.setting_text_color);
        settingBubbleOpacity = view.findViewById(R.id.setting_bubble_opacity);
        settingTiltReaction = view.findViewById(R.id.setting_tilt_reaction);
        settingModelLanguage = view.findViewById(R.id.setting_model_language);
        settingTextAlignment = view.findViewById(R.id.setting_text_alignment);
        settingBubbleWidth = view.findViewById(R.id.setting_bubble_width);
        settingFixedBubbleWidth = view.findViewById(R.id.setting_fixed_bubble_width);

        // The lookups above must finish first, because reloadItems touches every control field.
        data = UnityMessenger.get().settingData;

        // The entry is fetched before reloadItems, which dereferences modelSetting on its first
        // line.
        modelSetting = data.getModelSetting(selected);
        reloadItems();

        // Registered after reloadItems, so the initial values are in place before any change can
        // reach onPreferenceChanged.
        settingMotion.setOnPreferenceChangedListener(this);
        settingVoice.setOnPreferenceChangedListener(this);
        settingVoiceVolume.setOnPreferenceChangedListener(this);
        settingVoiceText.setOnPreferenceChangedListener(this);
        settingTextFontSize.setOnPreferenceChangedListener(this);
        settingTextColor.setOnPreferenceChangedListener(this);
        settingTextFrameColor.setOnPreferenceChangedListener(this);
        settingTextFrameOpacity.setOnPreferenceChangedListener(this);
        settingBubbleOpacity.setOnPreferenceChangedListener(this);
        settingTiltReaction.setOnPreferenceChangedListener(this);
        settingDrag.setOnPreferenceChangedListener(this);
        settingDragSensitivity.setOnPreferenceChangedListener(this);
        settingModelLanguage.setOnPreferenceChangedListener(this);
        settingTextAlignment.setOnPreferenceChangedListener(this);
        settingBubbleWidth.setOnPreferenceChangedListener(this);
        settingFixedBubbleWidth.setOnPreferenceChangedListener(this);

        return view;
    }

    /**
     * Copies each field of modelSetting into its control; it assumes modelSetting and every
     * control field are already assigned. Percentage display flags are set before the normalized
     * values, and the bubble width range of 250 to 500 before its raw value.
     */
    private void reloadItems() {
        settingMotion.setSelected(modelSetting.motion);
        settingVoice.setChecked(modelSetting.voiceEnable);
        settingVoiceVolume.setShowAsPercentage(true);
        // Volume, frame opacity, bubble opacity and drag sensitivity are floats handled through
        // normalized progress; bubble width is the only raw slider value.
        settingVoiceVolume.setNormalizedProgress(modelSetting.voiceVolume);
        settingVoiceText.setChecked(modelSetting.textEnable);
        settingTextFontSize.setSelected(modelSetting.textFontSize);
        settingTextColor.setColor(modelSetting.textColor);
        settingTextFrameColor.setColor(modelSetting.textFrameColor);
        settingTextFrameOpacity.setShowAsPercentage(true);
        settingTextFrameOpacity.setNormalizedProgress(modelSetting.textFrameAlpha);
        settingBubbleOpacity.setShowAsPercentage(true);
        settingBubbleOpacity.setNormalizedProgress(modelSetting.bubbleAlpha);
        // Boolean fields go straight to the switches. List indexes such as motion, font size,
        // language and alignment go to setSelected.
        settingTiltReaction.setChecked(modelSetting.accelEnable);
        settingDrag.setChecked(modelSetting.dragEnable);
        settingDragSensitivity.setShowAsPercentage(true);
        settingDragSensitivity.setNormalizedProgress(modelSetting.dragSensitivity);
        settingModelLanguage.setSelected(modelSetting.languageId);
        settingTextAlignment.setSelected(modelSetting.textAlignment);
        settingBubbleWidth.setMinMax(250, 500);
        settingBubbleWidth.setProgress(modelSetting.bubbleWidth);
        settingFixedBubbleWidth.setChecked(modelSetting.fixedBubbleWidth);
    }

    @Override
    public void onPreferenceChanged(View view) {
        // Every branch reads one control, assigns the matching modelSetting field, then sends a
        // message; ids that match no case do nothing.
        final int id = view.getId();
        switch (id) {
            case R.id.setting_motion:
                modelSetting.motion = settingMotion.getSelected();
                // Integer values are packed as a pair with the model index first; for example,
                // motion index 2 for model 0 is sent as setInt2(0, 2).
                UnityMessage.get(UnityMessage.Msg.ChangeSettingMotion)
                        .setInt2(selected, modelSetting.motion)
                        .send();
                break;
            case R.id.setting_voice:
                modelSetting.voiceEnable = settingVoice.isChecked();
                // Boolean values are sent with the index set through setInt and the flag through
                // setBool on one message before send.
                UnityMessage.get(UnityMessage.Msg.ChangeSettingVoiceEnable)
                        .setInt(selected)
                        .setBool(modelSetting.voiceEnable)
                        .send();
                break;
            case R.id.seting_voice_volume:
                modelSetting.voiceVolume = settingVoiceVolume.getNormalizedProgress();
                // Floats follow the same two-step form: setInt for the index, then setFloat for
                // the normalized volume.
                UnityMessage.get(UnityMessage.Msg.ChangeSettingVoiceVolume)
                        .setInt(selected)
                        .setFloat(modelSetting.voiceVolume)
                        .send();
                break;
            case R.id.setting_voice_text:
                modelSetting.textEnable = settingVoiceText.isChecked();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingVoiceTextEnable)
                        .setInt(selected)
                        .setBool(modelSetting.textEnable)
                        .send();
                break;
            case R.id.setting_text_font_size:
                modelSetting.textFontSize = settingTextFontSize.getSelected();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingTextFontSize)
                        .setInt2(selected, modelSetting.textFontSize)
                        .send();
                break;
            case R.id.setting_text_color:
                // Colors are ints from getColor, so they travel with the index through setInt2,
                // like list indexes.
                modelSetting.textColor = settingTextColor.getColor();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingBubbleTextColor)
                        .setInt2(selected, modelSetting.textColor)
                        .send();
                break;
            case R.id.setting_text_frame_color:
                // The frame color field is sent under ChangeSettingBubbleColor, while the text
                // color above uses ChangeSettingBubbleTextColor.
                modelSetting.textFrameColor = settingTextFrameColor.getColor();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingBubbleColor)
                        .setInt2(selected, modelSetting.textFrameColor)
                        .send();
                break;
            case R.id.setting_text_frame_opacity:
                // Frame opacity and bubble opacity are stored separately in textFrameAlpha and
                // bubbleAlpha, and each is sent as the index plus a float.
                modelSetting.textFrameAlpha = settingTextFrameOpacity.getNormalizedProgress();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingTextFrameAlpha)
                    .setInt(selected)
                        .setFloat(modelSetting.textFrameAlpha)
                        .send();
                break;
            case R.id.setting_bubble_opacity:
                modelSetting.bubbleAlpha = settingBubbleOpacity.getNormalizedProgress();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingBubbleAlpha)
                        .setInt(selected)
                        .setFloat(modelSetting.bubbleAlpha)
                        .send();
                break;
            case R.id.setting_tilt_reaction:
                modelSetting.accelEnable = settingTiltReaction.isChecked();
                UnityMessage.get(UnityMessage.Msg.ChangeSettingModelAccelEnable)
                        .setInt(selected)
                        .setBool(modelSetting.accelEnable)
                        .send();
                break;
            case R.id.setting_drag:
                modelSetting.dragEnable = settingDrag.isChecked();
                // Drag, drag sensitivity, language, alignment and both bubble width options use
                // message names starting with ChangeModelSetting rather than ChangeSetting.
                UnityMessage.get(UnityMessage.Msg.ChangeModelSettingDragEnable)
                        .setInt(selected)
                        .setBool(modelSetting.dragEnable)
                        .send();
                break;
            case R.id.setting_drag_sensitivity:
                modelSetting.dragSensitivity = settingDragSensitivity.getNormalizedProgress();
                UnityMessage.get(UnityMessage.Msg.ChangeModelSettingDragSensitivity)
                        .setInt(selected)
                        .setFloat(modelSetting.dragSensitivity)
                        .send();
                break;
            case R.id.setting_model_language:
                modelSetting.languageId = settingModelLanguage.getSelected();
                UnityMessage.get(UnityMessage.Msg.ChangeModelSettingLanguage)
                        .setInt2(selected, modelSetting.languageId)
                        .send();
                break;
            case R.id.setting_text_alignment:
                modelSetting.textAlignment = settingTextAlignment.getSelected();
                UnityMessage.get(UnityMessage.Msg.ChangeModelSettingTextAlignment)
                        .setInt2(selected, modelSetting.textAlignment)
                        .send();
                break;
            case R.id.setting_bubble_width:
                // The raw slider value, within 250 to 500, is sent unscaled as an int alongside
                // the index.
                modelSetting.bubbleWidth = settingBubbleWidth.getProgress();
                UnityMessage.get(UnityMessage.Msg.ChangeModelSettingBubbleWidth)
                        .setInt2(selected, modelSetting.bubbleWidth)
                        .send();
                break;
            case R.id.setting_fixed_bubble_width:
                // Fixed bubble width is a boolean kept apart from the width value; toggling it
                // sends only the flag.
                modelSetting.fixedBubbleWidth = settingFixedBubbleWidth.isChecked();
                UnityMessage.get(UnityMessage.Msg.ChangeModelSettingFixedBubbleWidth)
                        .setInt(selected)
                        .setBool(modelSetting.fixedBubbleWidth)
                        .send();
                break;
        }
    }
}
