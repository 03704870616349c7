/*
 * Presents the per-model settings screen: it binds a set of preference controls to one model
 * slot's settings record, fills the controls from that record, and when the user changes a
 * control, writes the new value back into the record and sends a message to the Unity side
 * carrying the slot index and the value. The record comes from the messenger's shared setting
 * data. In the floating viewer the slot is always 0; otherwise a two-entry spinner picks the slot
 * and reloads the controls. Frame and background choices are stored as names but shown as drawable
 * ids, so four lookups translate between paired arrays. A guard flag keeps a reload from being
 * echoed back as user changes.
 */
package com.talririo.exlib.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talririo.live2dviewerex.Live2DApplication;
import com.talririo.exlib.R;
import com.talririo.live2dviewerex.fragment.BaseFragment;
import com.talririo.live2dviewerex.unity.UnityData;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.view.setting.SettingColorPreference;
import com.talririo.live2dviewerex.view.setting.SettingIconPreference;
import com.talririo.live2dviewerex.view.setting.SettingListPreference;
import com.talririo.live2dviewerex.view.setting.SettingPreference;
import com.talririo.live2dviewerex.view.setting.SettingSeekBarPreference;
import com.talririo.live2dviewerex.view.setting.SettingSwitchPreference;

public class SettingModelFragment extends BaseFragment implements SettingPreference.OnPreferenceChangedListener {
	/**
	 * Drawable ids offered for the text frame, paired by index with TEXT_FRAME_NAMES. Both arrays
	 * must keep the same order and length, because each lookup returns the entry at the matching
	 * index of the other array.
	 */
	private static final int[] TEXT_FRAMES = {R.drawable.frame_000_0, R.drawable.frame_100_0, R.drawable.frame_101_0, R.drawable.frame_102_0, R.drawable.frame_103_0, R.drawable.frame_104_0, R.drawable.frame_104_1, R.drawable.frame_104_2, R.drawable.frame_105_0, R.drawable.frame_106_0, R.drawable.frame_106_1, R.drawable.frame_107_0, R.drawable.frame_200_0, R.drawable.frame_200_1, R.drawable.frame_200_2, R.drawable.frame_201_0, R.drawable.frame_201_1, R.drawable.frame_201_2, R.drawable.frame_210_0, R.drawable.frame_210_1, R.drawable.frame_210_2, R.drawable.frame_211_0, R.drawable.frame_211_1, R.drawable.frame_211_2, R.drawable.frame_220_0, R.drawable.frame_230_0, R.drawable.frame_230_1, R.drawable.frame_240_0, R.drawable.frame_240_1, R.drawable.frame_250_0};
	private static final String[] TEXT_FRAME_NAMES = {"frame_000_0", "frame_100_0", "frame_101_0", "frame_102_0", "frame_103_0", "frame_104_0", "frame_104_1", "frame_104_2", "frame_105_0", "frame_106_0", "frame_106_1", "frame_107_0", "frame_200_0", "frame_200_1", "frame_200_2", "frame_201_0", "frame_201_1", "frame_201_2", "frame_210_0", "frame_210_1", "frame_210_2", "frame_211_0", "frame_211_1", "frame_211_2", "frame_220_0", "frame_230_0", "frame_230_1", "frame_240_0", "frame_240_1", "frame_250_0"};
	/**
	 * Drawable ids offered for the text background, paired by index with TEXT_BACKGROUND_NAMES
	 * under the same same-order, same-length rule as the frame arrays.
	 */
	private static final int[] TEXT_BACKGROUNDS = {R.drawable.bg_000_0, R.drawable.bg_101_0, R.drawable.bg_101_1, R.drawable.bg_102_0, R.drawable.bg_102_1, R.drawable.bg_103_0, R.drawable.bg_103_1, R.drawable.bg_110_0, R.drawable.bg_110_1, R.drawable.bg_111_0, R.drawable.bg_111_1, R.drawable.bg_120_0, R.drawable.bg_120_1, R.drawable.bg_130_0, R.drawable.bg_130_1, R.drawable.bg_140_0, R.drawable.bg_141_0, R.drawable.bg_142_0, R.drawable.bg_143_0, R.drawable.bg_144_0, R.drawable.bg_145_0, R.drawable.bg_200_0, R.drawable.bg_200_1, R.drawable.bg_210_0, R.drawable.bg_210_1, R.drawable.bg_220_0, R.drawable.bg_220_1, R.drawable.bg_221_0, R.drawable.bg_221_1, R.drawable.bg_230_0, R.drawable.bg_230_1, R.drawable.bg_231_0, R.drawable.bg_231_1, R.drawable.bg_300_0, R.drawable.bg_300_1};
	private static final String[] TEXT_BACKGROUND_NAMES = {"bg_000_0", "bg_101_0", "bg_101_1", "bg_102_0", "bg_102_1", "bg_103_0", "bg_103_1", "bg_110_0", "bg_110_1", "bg_111_0", "bg_111_1", "bg_120_0", "bg_120_1", "bg_130_0", "bg_130_1", "bg_140_0", "bg_141_0", "bg_142_0", "bg_143_0", "bg_144_0", "bg_145_0", "bg_200_0", "bg_200_1", "bg_210_0", "bg_210_1", "bg_220_0", "bg_220_1", "bg_221_0", "bg_221_1", "bg_230_0", "bg_230_1", "bg_231_0", "bg_231_1", "bg_300_0", "bg_300_1"};

	/**
	 * Maps a frame drawable id to the name kept in the settings record by finding its index. For
	 * example, R.drawable.frame_104_1 sits at index 6 and yields "frame_104_1". An id that is not
	 * in the list falls back to the first name instead of failing.
	 */
	private String getFrameName(int id) {
		for (int i = 0; i < TEXT_FRAMES.length; i++) {
			if (TEXT_FRAMES[i] == id) return TEXT_FRAME_NAMES[i];
		}
		return TEXT_FRAME_NAMES[0];
	}
	/**
	 * Reverse of getFrameName. A stored name that matches nothing selects the first frame, and so
	 * does null, because equals(null) is false.
	 */
	private int getFrameId(String name) {
		for (int i = 0; i < TEXT_FRAME_NAMES.length; i++) {
			if (TEXT_FRAME_NAMES[i].equals(name)) return TEXT_FRAMES[i];
		}
		return TEXT_FRAMES[0];
	}

	/**
	 * Same index lookup as getFrameName, but over the background arrays, with the first background
	 * name as the fallback.
	 */
	private String getBgName(int id) {
		for (int i = 0; i < TEXT_BACKGROUNDS.length; i++) {
			if (TEXT_BACKGROUNDS[i] == id) return TEXT_BACKGROUND_NAMES[i];
		}
		return TEXT_BACKGROUND_NAMES[0];
	}
	/**
	 * Resolves a stored background name to its drawable id. Unknown or null names give the first
	 * background.
	 */
	private int getBgId(String name) {
		for (int i = 0; i < TEXT_BACKGROUND_NAMES.length; i++) {
			if (TEXT_BACKGROUND_NAMES[i].equals(name)) return TEXT_BACKGROUNDS[i];
		}
		return TEXT_BACKGROUNDS[0];
	}

	/**
	 * Shared setting data taken from the messenger. modelSetting is the record of the slot being
	 * edited, and onPreferenceChanged changes its fields in place.
	 */
	private UnityData.SettingData data;
	private UnityData.ModelSetting modelSetting;
	/**
	 * Slot index sent with every message. It is updated together with modelSetting so that both
	 * refer to the same model, and it stays at its default of 0 in the floating viewer.
	 */
	private int selected;

	/**
	 * True while reloadItems pushes record values into the controls, so that onPreferenceChanged
	 * ignores any notifications those updates cause.
	 */
	private boolean reloadingItems;
	private SettingListPreference settingMotion;
	private SettingSwitchPreference settingVoice;
	private SettingSwitchPreference settingVoiceText;
	private SettingSeekBarPreference settingVoiceVolume;
	private SettingSwitchPreference settingDrag;
	private SettingListPreference settingTextFontSize;
	private SettingColorPreference settingTextColor;
	private SettingSeekBarPreference settingBubbleOpacity;
	private SettingSwitchPreference settingTiltReaction;
	private SettingColorPreference settingTextFrameColor;
	private SettingSeekBarPreference settingTextFrameOpacity;
	private SettingColorPreference settingTextBgColor;
	private SettingSeekBarPreference settingTextBgOpacity;
	private SettingIconPreference settingTextFrame;
	private SettingIconPreference settingTextBg;
	private SettingSwitchPreference settingShowCloseIcon;
	private SettingSeekBarPreference settingDragSensitivity;
	private SettingListPreference settingModelLanguage;
	private SettingListPreference settingTextAlignment;
	private SettingSeekBarPreference settingBubbleWidth;
	private SettingSwitchPreference settingFixedBubbleWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setting_model, null);

		settingMotion = v.findViewById(R.id.setting_motion);
		settingVoice = v.findViewById(R.id.setting_voice);
		settingVoiceVolume = v.findViewById(R.id.seting_voice_volume);
		settingDrag = v.findViewById(R.id.setting_drag);
		settingDragSensitivity = v.findViewById(R.id.setting_drag_sensitivity);
		settingVoiceText = v.findViewById(R.id.setting_voice_text);
		settingTextFontSize = v.findViewById(R.id.setting_text_font_size);
		settingTextFrame = v.findViewById(R.id.setting_text_frame);
		settingTextFrameColor = v.findViewById(R.id.setting_text_frame_color);
		settingTextFrameOpacity = v.findViewById(R.id.setting_text_frame_opacity);
		settingTextBg = v.findViewById(R.id.setting_text_bg);
		settingTextBgColor = v.findViewById(R.id.setting_text_bg_color);
		settingTextBgOpacity = v.findViewById(R.id.setting_text_bg_opacity);
		settingTextColor = v.findViewById(R.id.setting_text_color);
		settingBubbleOpacity = v.findViewById(R.id.setting_bubble_opacity);
		settingTiltReaction = v.findViewById(R.id.setting_tilt_reaction);
		settingModelLanguage = v.findViewById(R.id.setting_model_language);
		settingTextAlignment = v.findViewById(R.id.setting_text_alignment);
		settingBubbleWidth = v.findViewById(R.id.setting_bubble_width);
		settingFixedBubbleWidth = v.findViewById(R.id.setting_fixed_bubble_width);
		settingShowCloseIcon = v.findViewById(R.id.setting_bubble_close_icon);

		Spinner spinner = v.findViewById(R.id.spinner);
        // Starts on slot 0 so that modelSetting is non-null before the spinner reports any
        // selection.
        data = UnityMessenger.get().settingData;
		modelSetting = data.getModelSetting(0); 
		
		// The floating viewer hides the slot picker and loads slot 0 at once. This happens before
		// the listeners below are registered, so this first fill cannot reach onPreferenceChanged.
		if (Live2DApplication.isFloatingViewer) {
			v.findViewById(R.id.spinnerLayout).setVisibility(View.GONE);
			reloadItems();
		}
		else {
	        // With two entries, position is 0 or 1 and indexes the model settings directly. In
	        // this branch the controls are filled only when onItemSelected runs, not during view
	        // creation.
	        String[] entries = {getString(R.string.text_model_1), getString(R.string.text_model_2)};
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(attachedActivity, android.R.layout.simple_spinner_item, entries);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(adapter);
	        
	        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The slot index and the record are switched together before reloading, so
					// later change messages target the model now on screen.
					selected = position;
					modelSetting = data.getModelSetting(position);
					reloadItems();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		}

		// Every control reports to this one handler, which tells them apart by view id. The ids
		// checked there must match the ones looked up above.
		settingMotion.setOnPreferenceChangedListener(this);
		settingVoice.setOnPreferenceChangedListener(this);
		settingVoiceVolume.setOnPreferenceChangedListener(this);
		settingVoiceText.setOnPreferenceChangedListener(this);
		settingTextFontSize.setOnPreferenceChangedListener(this);
		settingTextColor.setOnPreferenceChangedListener(this);
		settingTextFrame.setOnPreferenceChangedListener(this);
		settingTextFrameColor.setOnPreferenceChangedListener(this);
		settingTextFrameOpacity.setOnPreferenceChangedListener(this);
		settingTextBg.setOnPreferenceChangedListener(this);
		settingTextBgColor.setOnPreferenceChangedListener(this);
		settingTextBgOpacity.setOnPreferenceChangedListener(this);
		settingBubbleOpacity.setOnPreferenceChangedListener(this);
		settingTiltReaction.setOnPreferenceChangedListener(this);
		settingDrag.setOnPreferenceChangedListener(this);
		settingDragSensitivity.setOnPreferenceChangedListener(this);
		settingModelLanguage.setOnPreferenceChangedListener(this);
		settingTextAlignment.setOnPreferenceChangedListener(this);
		settingBubbleWidth.setOnPreferenceChangedListener(this);
		settingFixedBubbleWidth.setOnPreferenceChangedListener(this);
		settingShowCloseIcon.setOnPreferenceChangedListener(this);
		
		return v;
	}

	/**
	 * Copies every field of the current record into its control. It runs when the spinner selects
	 * a slot or, in the floating viewer, once at creation.
	 */
	private void reloadItems() {
		reloadingItems = true;

		settingMotion.setSelected(modelSetting.motion);
		settingVoice.setChecked(modelSetting.voiceEnable);
		// The percentage display is set before each normalized value. onPreferenceChanged reads
		// the same normalized value back, so the record keeps one unit.
		settingVoiceVolume.setShowAsPercentage(true);
		settingVoiceVolume.setNormalizedProgress(modelSetting.voiceVolume);
		settingVoiceText.setChecked(modelSetting.textEnable);
		settingTextFontSize.setSelected(modelSetting.textFontSize);
		settingTextColor.setColor(modelSetting.textColor);

		// The icon list is installed before the current icon is chosen. The stored frame name is
		// turned into its drawable id, and an unknown name shows the first frame.
		settingTextFrame.setIcons(TEXT_FRAMES);
		settingTextFrame.setIcon(getFrameId(modelSetting.textFrame));
		settingTextFrameColor.setColor(modelSetting.textFrameColor);
		settingTextFrameOpacity.setShowAsPercentage(true);
		settingTextFrameOpacity.setNormalizedProgress(modelSetting.textFrameAlpha);

		// Same order as for the frame: install the background icons, then select the one whose
		// name is stored, or the first if the name is unknown.
		settingTextBg.setIcons(TEXT_BACKGROUNDS);
		settingTextBg.setIcon(getBgId(modelSetting.textBg));
		settingTextBgColor.setColor(modelSetting.textBgColor);
		settingTextBgOpacity.setShowAsPercentage(true);
		settingTextBgOpacity.setNormalizedProgress(modelSetting.textBgAlpha);

		settingBubbleOpacity.setShowAsPercentage(true);
		settingBubbleOpacity.setNormalizedProgress(modelSetting.bubbleAlpha);
		settingTiltReaction.setChecked(modelSetting.accelEnable);
		settingDrag.setChecked(modelSetting.dragEnable);
		settingDragSensitivity.setShowAsPercentage(true);
		settingDragSensitivity.setNormalizedProgress(modelSetting.dragSensitivity);
		settingModelLanguage.setSelected(modelSetting.languageId);
		settingTextAlignment.setSelected(modelSetting.textAlignment);
		// Bubble width is a raw value, not a normalized one. The 250 to 500 range is set first and
		// then the stored width, and getProgress returns the same units when the width is saved.
		settingBubbleWidth.setMinMax(250, 500);
		settingBubbleWidth.setProgress(modelSetting.bubbleWidth);
		settingFixedBubbleWidth.setChecked(modelSetting.fixedBubbleWidth);
		settingShowCloseIcon.setChecked(modelSetting.bubbleCloseIcon);
		
		// Cleared after the last setter, so user edits from this point on are stored and sent.
		reloadingItems = false;
	}

	@Override
	public void onPreferenceChanged(View view) {
		// Skips changes caused by reloadItems, so loading a slot does not rewrite its record or
		// resend every value to Unity.
		if (reloadingItems) return;

		// Every branch follows the same order: read the control, store the value in the shared
		// record, then send a message with the slot index first and the new value second.
		int id = view.getId();
		if (id == R.id.setting_motion) {
			modelSetting.motion = settingMotion.getSelected();
			// setInt2 carries the slot and an int value in one call. Boolean and float settings
			// instead use setInt followed by setBool or setFloat.
			UnityMessage.get(UnityMessage.Msg.ChangeSettingMotion).setInt2(selected, modelSetting.motion).send();
		}
		else if (id == R.id.setting_voice) {
			modelSetting.voiceEnable = settingVoice.isChecked();
			UnityMessage.get(UnityMessage.Msg.ChangeSettingVoiceEnable).setInt(selected).setBool(modelSetting.voiceEnable).send();
		}
		else if (id == R.id.seting_voice_volume) {
			// Stored as the normalized value from the control, matching what reloadItems passes to
			// setNormalizedProgress.
			modelSetting.voiceVolume = settingVoiceVolume.getNormalizedProgress();
			UnityMessage.get(UnityMessage.Msg.ChangeSettingVoiceVolume).setInt(selected).setFloat(modelSetting.voiceVolume).send();
		}
		else if (id == R.id.setting_drag) {
			modelSetting.dragEnable = settingDrag.isChecked();
			UnityMessage.get(UnityMessage.Msg.ChangeModelSettingDragEnable).setInt(selected).setBool(modelSetting.dragEnable).send();
		}
		else if (id == R.id.setting_drag_sensitivity) {
			modelSetting.dragSensitivity = settingDragSensitivity.getNormalizedProgress();
			UnityMessage.get(UnityMessage.Msg.ChangeModelSettingDragSensitivity).setInt(selected).setFloat(modelSetting.dragSensitivity).send();
		}
		else if (id == R.id.setting_voice_text) {
			modelSetting.textEnable = settingVoiceText.isChecked();
			UnityMessage.get(UnityMessage.Msg.ChangeSettingVoiceTextEnable).setInt(selected).setBool(modelSetting.textEnable).send();
		}
		else if (id == R.id.setting_text_font_size) {
			modelSetting.textFontSize = settingTextFontSize.getSelected();
			UnityMessage.get(UnityMessage.Msg.ChangeSettingTextFontSize).setInt2(selected, modelSetting.textFontSize).send();
		}
		else if (id == R.id.setting_text_frame) {
			// The record keeps a frame name, so the selected drawable id is mapped back through
			// getFrameName. The message is built from a numeric code and carries the name as a
			// string.
			modelSetting.textFrame = getFrameName(settingTextFrame.getIcon());
			UnityMessage.get(2063).setInt(selected).setString(modelSetting.textFrame).send();
		}
		else if (id == R.id.setting_text_frame_color) {
			modelSetting.textFrameColor = settingTextFrameColor.getColor();
			UnityMessage.get(UnityMessage.Msg.ChangeSettingBubbleColor).setInt2(selected, modelSetting.textFrameColor).send();
		}
		else if (id == R.id.setting_text_frame_opacity) {
			modelSetting.textFrameAlpha = settingTextFrameOpacity.getNormalizedProgress();
			UnityMessage.get(UnityMessage.Msg.ChangeSettingTextFrameAlpha).setInt(selected).setFloat(modelSetting.textFrameAlpha).send();
		}
		else if (id == R.id.setting_text_bg) {
			// As with the frame, the selected background id is turned back into its name before it
			// is stored and sent as a string.
			modelSetting.textBg = getBgName(settingTextBg.getIcon());
			UnityMessage.get(2064).setInt(selected).setString(modelSetting.textBg).send();
		}
		else if (id == R.id.setting_text_bg_color) {
			modelSetting.textBgColor = settingTextBgColor.getColor();
			// The background color is sent as an int alongside the slot, in the same form as the
			// text and frame colors.
			UnityMessage.get(2065).setInt2(selected, modelSetting.textBgColor).send();
		}
		else if (id == R.id.setting_text_bg_opacity) {
			modelSetting.textBgAlpha = settingTextBgOpacity.getNormalizedProgress();
			// Background opacity is stored and sent as a float, like the other opacity sliders.
			UnityMessage.get(2066).setInt(selected).setFloat(modelSetting.textBgAlpha).send();
		}
		else if (id == R.id.setting_text_color) {
			modelSetting.textColor = settingTextColor.getColor();
			UnityMessage.get(UnityMessage.Msg.ChangeSettingBubbleTextColor).setInt2(selected, modelSetting.textColor).send();
		}
		else if (id == R.id.setting_bubble_opacity) {
			modelSetting.bubbleAlpha = settingBubbleOpacity.getNormalizedProgress();
			UnityMessage.get(UnityMessage.Msg.ChangeSettingBubbleAlpha).setInt(selected).setFloat(modelSetting.bubbleAlpha).send();
		}
		else if (id == R.id.setting_tilt_reaction) {
			modelSetting.accelEnable = settingTiltReaction.isChecked();
			UnityMessage.get(UnityMessage.Msg.ChangeSettingModelAccelEnable).setInt(selected).setBool(modelSetting.accelEnable).send();
		}
		else if (id == R.id.setting_model_language) {
			modelSetting.languageId = settingModelLanguage.getSelected();
			// The language change is sent first and a ReloadModel message is posted afterwards
			// through the messenger. In this order the new language is already sent when the
			// reload is requested.
			UnityMessage.get(UnityMessage.Msg.ChangeModelSettingLanguage).setInt2(selected, modelSetting.languageId).send();
			UnityMessenger.get().postMessage(UnityMessage.create(UnityMessage.Msg.ReloadModel));
		}
		else if (id == R.id.setting_text_alignment) {
			modelSetting.textAlignment = settingTextAlignment.getSelected();
			UnityMessage.get(UnityMessage.Msg.ChangeModelSettingTextAlignment).setInt2(selected, modelSetting.textAlignment).send();
		}
		else if (id == R.id.setting_bubble_width) {
			// The raw width, inside the 250 to 500 range that reloadItems sets on the control.
			modelSetting.bubbleWidth = settingBubbleWidth.getProgress();
			UnityMessage.get(UnityMessage.Msg.ChangeModelSettingBubbleWidth).setInt2(selected, modelSetting.bubbleWidth).send();
		}
		else if (id == R.id.setting_fixed_bubble_width) {
			modelSetting.fixedBubbleWidth = settingFixedBubbleWidth.isChecked();
			UnityMessage.get(UnityMessage.Msg.ChangeModelSettingFixedBubbleWidth).setInt(selected).setBool(modelSetting.fixedBubbleWidth).send();
		}
		else if (id == R.id.setting_bubble_close_icon) {
			modelSetting.bubbleCloseIcon = settingShowCloseIcon.isChecked();
			// A boolean toggle sent by numeric code with the slot index, following the same
			// store-then-send order as the branches above.
			UnityMessage.get(2067).setInt(selected).setBool(modelSetting.bubbleCloseIcon).send();
		}
	}
}
