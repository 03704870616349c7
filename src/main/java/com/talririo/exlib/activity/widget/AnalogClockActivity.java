/*
 * Edits the settings of one analog clock widget, found by its position in the widget list that
 * UnityMessenger holds. init reads that entry and shows either the settings or a hint, depending
 * on whether the widget is on. It then fills the preference views from a setting object that it
 * also stores back into the entry. Each edit is written to that object and sent at once to Unity
 * as a ChangeWidgetSetting message, while the on/off switch sends LoadWidget. onPause then asks
 * the application to sync to the wallpaper.
 */
package com.talririo.exlib.activity.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talririo.live2dviewerex.Live2DApplication;
import com.talririo.exlib.R;
import com.talririo.live2dviewerex.activity.BaseActivity;
import com.talririo.live2dviewerex.entity.WidgetData;
import com.talririo.exlib.entity.widget.AnalogClockSetting;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.view.setting.SettingColorPreference;
import com.talririo.live2dviewerex.view.setting.SettingPreference;
import com.talririo.live2dviewerex.view.setting.SettingSeekBarPreference;
import com.talririo.live2dviewerex.view.setting.SettingSwitchPreference;

import java.util.List;

public class AnalogClockActivity extends BaseActivity implements SettingPreference.OnPreferenceChangedListener {

    SettingColorPreference clockColor;
    SettingSeekBarPreference clockOpacity;
    SettingSwitchPreference shadowEnable;
    SettingColorPreference shadowColor;
    SettingSeekBarPreference shadowX;
    SettingSeekBarPreference shadowY;
    Switch switcher;
    TextView tvSwitcher;
    View vContent;
    View vHint;
    /**
     * Entry taken from UnityMessenger's widget list, so changes to isOn and _setting land on that
     * list's entry itself.
     */
    private WidgetData data;
    /**
     * List position read from the "index" extra; it is static, so every instance of this activity
     * shares one value.
     */
    private static int index;
    /**
     * Holds the same object as data._setting once init gets past its null checks; it stays null if
     * init returned early.
     */
    private AnalogClockSetting setting;

    /**
     * Opens the editor for the widget at the given list position, passed as the "index" extra that
     * init reads back.
     */
    public static void start(Context context, int index) {
        Intent intent = new Intent(context, AnalogClockActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_widget_analog_clock);
        this.initToolbar();
        init();
    }

    protected boolean hasUnityView() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the edits made on this screen are followed by a sync to the
        // wallpaper.
        Live2DApplication.get().syncToWallpaper();
    }

    private void init() {
        switcher = findViewById(R.id.switcher);
        tvSwitcher = findViewById(R.id.tv_switcher);
        clockColor = findViewById(R.id.setting_widget_analog_clock_color);
        clockOpacity = findViewById(R.id.setting_widget_analog_clock_opacity);
        shadowEnable = findViewById(R.id.setting_widget_analog_clock_shadow_enable);
        shadowColor = findViewById(R.id.setting_widget_analog_clock_shadow_color);
        shadowX = findViewById(R.id.setting_widget_analog_clock_shadow_x);
        shadowY = findViewById(R.id.setting_widget_analog_clock_shadow_y);
        vHint = findViewById(R.id.tv_hint);
        vContent = findViewById(R.id.content_layout);

        // Tapping anywhere on the switch row flips the switch; the change listener attached below
        // does the rest.
        findViewById(R.id.layout_switcher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switcher.setChecked(!switcher.isChecked());
            }
        });

        index = getIntent().getIntExtra("index", -1);
        List<WidgetData> widgetDatas = UnityMessenger.get().resData.widgetDatas;
        // With no list or no entry, init stops here and the preferences never get this class as
        // listener, so onPreferenceChanged cannot run with a null setting.
        if(widgetDatas == null)return;

        data = widgetDatas.get(index);
        if(data == null)return;

        if (data.isOn) {
            vHint.setVisibility(View.GONE);
            vContent.setVisibility(View.VISIBLE);
        } else {
            vHint.setVisibility(View.VISIBLE);
            vContent.setVisibility(View.GONE);
        }

        // The state is set before the listener is attached, so opening the screen sends no
        // LoadWidget message.
        switcher.setChecked(data.isOn);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // LoadWidget carries the list position and the new state; the visibility swap
                // matches the one done when the screen opens.
                data.isOn = isChecked;
                if(isChecked) {
                    UnityMessage.get(UnityMessage.Msg.LoadWidget).setInt(index).setBool(true).send();
                    tvSwitcher.setText(R.string.text_on);
                    vHint.setVisibility(View.GONE);
                    vContent.setVisibility(View.VISIBLE);
                }else{
                    UnityMessage.get(UnityMessage.Msg.LoadWidget).setInt(index).setBool(false).send();
                    tvSwitcher.setText(R.string.text_off);
                    vHint.setVisibility(View.VISIBLE);
                    vContent.setVisibility(View.GONE);
                }
            }
        });
        // The label is set here because the listener above only runs on later changes.
        tvSwitcher.setText(switcher.isChecked() ? R.string.text_on : R.string.text_off);

        // Use the cached setting, else parse the stored JSON, else fall back to defaults
        if(data._setting != null){
            setting = (AnalogClockSetting) data._setting;
        }else if(data.setting != null){
            setting = new Gson().fromJson(data.setting,AnalogClockSetting.class);
        }
        if(setting == null)setting = new AnalogClockSetting();
        // Storing the result back means a later visit reuses this same object, with its edits,
        // instead of parsing JSON again.
        data._setting = setting;

        clockColor.setColor(setting.color);
        clockOpacity.setShowAsPercentage(true);
        clockOpacity.setNormalizedProgress(setting.alpha);

        shadowEnable.setChecked(setting.shadowEnable);
        shadowColor.setColor(setting.shadowColor);
        // Shadow offsets are bounded to -50..50 before the saved values are applied.
        shadowX.setMinMax(-50,50);
        shadowX.setProgress(setting.shadowX);
        shadowY.setMinMax(-50,50);
        shadowY.setProgress(setting.shadowY);

        // Listeners are attached only after the views are filled, so the initial values are not
        // sent as changes.
        clockColor.setOnPreferenceChangedListener(this);
        clockOpacity.setOnPreferenceChangedListener(this);
        shadowEnable.setOnPreferenceChangedListener(this);
        shadowColor.setOnPreferenceChangedListener(this);
        shadowX.setOnPreferenceChangedListener(this);
        shadowY.setOnPreferenceChangedListener(this);
    }

    /**
     * Matches the changed view by id, copies its value into setting and sends ChangeWidgetSetting
     * with the widget's id (not its list position), a slot number and the value. Slot 0 is color,
     * 1 alpha, 3 shadow on/off, 4 shadow color, and 5 and 6 the shadow x and y offsets. Int values
     * travel as the third int, while float and bool values go in their own fields.
     */
    @Override
    public void onPreferenceChanged(View view) {
        int id = view.getId();
        if(id == R.id.setting_widget_analog_clock_color){
            setting.color = clockColor.getColor();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt3(data.id,0,setting.color).send();
        }else if(id == R.id.setting_widget_analog_clock_opacity) {
            setting.alpha = clockOpacity.getNormalizedProgress();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt2(data.id,1).setFloat(setting.alpha).send();
        }else if(id == R.id.setting_widget_analog_clock_shadow_enable){
            setting.shadowEnable = shadowEnable.isChecked();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt2(data.id,3).setBool(setting.shadowEnable).send();
        }else if(id == R.id.setting_widget_analog_clock_shadow_color) {
            setting.shadowColor = shadowColor.getColor();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt3(data.id,4,setting.shadowColor).send();
        }else if(id == R.id.setting_widget_analog_clock_shadow_x){
            setting.shadowX = shadowX.getProgress();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt3(data.id,5,setting.shadowX).send();
        }else if(id == R.id.setting_widget_analog_clock_shadow_y){
            setting.shadowY = shadowY.getProgress();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt3(data.id,6,setting.shadowY).send();
        }
    }
}
