/*
 * Edits the settings of one digital clock widget, found by its position in UnityMessenger's widget
 * list, in the same way as the analog clock editor but with more options. init loads the entry and
 * takes its setting object from the cache, from stored JSON or from defaults. It maps the saved
 * font name to a position in a string-array resource and fills the font, color, opacity, 12-hour,
 * seconds, date, separator and shadow views. onPreferenceChanged writes each edit into that shared
 * setting and sends it to Unity keyed by widget id and slot number, and onPause syncs to the
 * wallpaper.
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
import com.talririo.exlib.entity.widget.DigitalClockSetting;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.view.setting.SettingColorPreference;
import com.talririo.live2dviewerex.view.setting.SettingListPreference;
import com.talririo.live2dviewerex.view.setting.SettingPreference;
import com.talririo.live2dviewerex.view.setting.SettingSeekBarPreference;
import com.talririo.live2dviewerex.view.setting.SettingSwitchPreference;

import java.util.List;

public class DigitalClockActivity extends BaseActivity implements SettingPreference.OnPreferenceChangedListener {
    /**
     * List position from the "index" extra; it is static, so all instances share it, and the
     * switch listener reads it when sending LoadWidget.
     */
    private static int index;

    SettingListPreference clockFont;
    SettingColorPreference clockColor;
    SettingSeekBarPreference clockOpacity;
    SettingSwitchPreference _12hourClock;
    SettingSwitchPreference showSeconds;
    SettingSwitchPreference showDate;
    SettingSwitchPreference separatorLine;
    SettingSwitchPreference shadowEnable;
    SettingColorPreference shadowColor;
    SettingSeekBarPreference shadowX;
    SettingSeekBarPreference shadowY;
    Switch switcher;
    TextView tvSwitcher;
    View vHint;
    View vContent;
    /**
     * Entry from UnityMessenger's list; isOn and _setting are changed on this entry directly.
     */
    private WidgetData data;
    private DigitalClockSetting setting;
    /**
     * Position of the saved font in fontNames. An int field starts at 0, so with no saved name or
     * no match the first entry stays selected.
     */
    private int fontIndex;
    /**
     * onPreferenceChanged maps clockFont's selected position straight into this array, so both
     * must list the fonts in the same order.
     */
    private String[] fontNames;
    /**
     * Bound for both shadow offsets: with 30 the seek bars run from -30 to 30.
     */
    private int limit = 30;

    /**
     * Opens the editor for the widget at the given list position, passed as the "index" extra that
     * init reads back.
     */
    public static void start(Context context, int index) {
        Intent intent = new Intent(context, DigitalClockActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_widget_digital_clock);
        this.initToolbar();
        init();
    }

    protected boolean hasUnityView() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the edits made here are followed by a sync to the wallpaper.
        Live2DApplication.get().syncToWallpaper();
    }

    private void init() {
        switcher = findViewById(R.id.switcher);
        tvSwitcher = findViewById(R.id.tv_switcher);
        clockFont = findViewById(R.id.setting_widget_digital_clock_font);
        clockColor = findViewById(R.id.setting_widget_digital_clock_color);
        clockOpacity = findViewById(R.id.setting_widget_digital_clock_opacity);
        _12hourClock = findViewById(R.id.setting_widget_digital_clock_12_hour_clock);
        showSeconds = findViewById(R.id.setting_widget_digital_clock_show_seconds);
        showDate = findViewById(R.id.setting_widget_digital_clock_show_date);
        separatorLine = findViewById(R.id.setting_widget_digital_clock_separator_line);
        shadowEnable = findViewById(R.id.setting_widget_digital_clock_shadow_enable);
        shadowColor = findViewById(R.id.setting_widget_digital_clock_shadow_color);
        shadowX = findViewById(R.id.setting_widget_digital_clock_shadow_x);
        shadowY = findViewById(R.id.setting_widget_digital_clock_shadow_y);
        vHint = findViewById(R.id.tv_hint);
        vContent = findViewById(R.id.content_layout);

        // Tapping the whole switch row flips the switch, which then triggers the change listener
        // below.
        findViewById(R.id.layout_switcher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switcher.setChecked(!switcher.isChecked());
            }
        });

        index = getIntent().getIntExtra("index", -1);
        List<WidgetData> widgetDatas = UnityMessenger.get().resData.widgetDatas;
        // With no list or no entry, init stops here before any preference gets this class as
        // listener, so onPreferenceChanged never sees a null setting.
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

        // The state is set before the listener exists, so opening the screen sends no LoadWidget
        // message.
        switcher.setChecked(data.isOn);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // LoadWidget uses the list position, while setting changes use data.id.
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
        // The label is set here because the listener only reacts to later changes.
        tvSwitcher.setText(switcher.isChecked() ? R.string.text_on : R.string.text_off);

        // Use the cached setting, else parse the stored JSON, else fall back to defaults
        if(data._setting != null){
            setting = (DigitalClockSetting) data._setting;
        }else if(data.setting != null){
            setting = new Gson().fromJson(data.setting,DigitalClockSetting.class);
        }
        if(setting == null)setting = new DigitalClockSetting();
        // Storing the setting back makes later visits reuse this object and its edits without
        // parsing again.
        data._setting = setting;

        fontNames = getResources().getStringArray(R.array.widget_digital_clock_font_entries);

        // The search uses an exact string match and stops at the first equal name, so a duplicate
        // entry resolves to the earlier position.
        if(setting.fontName != null){
            for(int i = 0;i < fontNames.length;i++){
                if(fontNames[i].equals(setting.fontName)){
                    fontIndex = i;
                    break;
                }
            }
        }
        clockFont.setSelected(fontIndex);

        clockColor.setColor(setting.color);
        clockOpacity.setShowAsPercentage(true);
        clockOpacity.setNormalizedProgress(setting.alpha);

        // is12Hour and showSeconds are stored as ints, so only the value 1 checks their switches;
        // showDate and showSeparator are plain booleans.
        _12hourClock.setChecked(setting.is12Hour == 1);
        showSeconds.setChecked(setting.showSeconds == 1);
        showDate.setChecked(setting.showDate);
        separatorLine.setChecked(setting.showSeparator);

        shadowEnable.setChecked(setting.shadowEnable);
        shadowColor.setColor(setting.shadowColor);
        // The range is set before the saved offsets are applied; for example, a saved shadowX of
        // 10 sits inside -30..30.
        shadowX.setMinMax(-limit,limit);
        shadowX.setProgress(setting.shadowX);
        shadowY.setMinMax(-limit,limit);
        shadowY.setProgress(setting.shadowY);

        // Listeners are attached last so that filling the views does not send the initial values
        // as changes.
        clockFont.setOnPreferenceChangedListener(this);
        clockColor.setOnPreferenceChangedListener(this);
        clockOpacity.setOnPreferenceChangedListener(this);
        _12hourClock.setOnPreferenceChangedListener(this);
        showSeconds.setOnPreferenceChangedListener(this);
        showDate.setOnPreferenceChangedListener(this);
        separatorLine.setOnPreferenceChangedListener(this);
        shadowEnable.setOnPreferenceChangedListener(this);
        shadowColor.setOnPreferenceChangedListener(this);
        shadowX.setOnPreferenceChangedListener(this);
        shadowY.setOnPreferenceChangedListener(this);
    }

    /**
     * Matches the changed view by id, updates setting and sends ChangeWidgetSetting with data.id,
     * a slot and the value. Slot 0 is color, 1 12-hour, 2 seconds, 3 date, 4 alpha, 6 font name as
     * a string, 7 shadow on/off, 8 shadow color, 9 and 10 the shadow x and y offsets, and 11 the
     * separator. These slot numbers differ from the analog clock's.
     */
    @Override
    public void onPreferenceChanged(View view) {
        int id = view.getId();
        if(id == R.id.setting_widget_digital_clock_font){
            // The font is saved and sent by name, not by position, so init can find it again by
            // string match.
            setting.fontName = fontNames[clockFont.getSelected()];

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt2(data.id,6).setString(setting.fontName).send();
        }else if(id == R.id.setting_widget_digital_clock_color){
            setting.color = clockColor.getColor();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt3(data.id,0,setting.color).send();
        }else if(id == R.id.setting_widget_digital_clock_opacity) {
            setting.alpha = clockOpacity.getNormalizedProgress();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt2(data.id,4).setFloat(setting.alpha).send();
        }else if(id == R.id.setting_widget_digital_clock_12_hour_clock) {
            // The switch state goes back to 1 or 0, matching what init compares against and what
            // the int slot carries.
            setting.is12Hour = _12hourClock.isChecked() ? 1 : 0;

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt3(data.id,1,setting.is12Hour).send();
        }else if(id == R.id.setting_widget_digital_clock_show_seconds) {
            setting.showSeconds = showSeconds.isChecked() ? 1 : 0;

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt3(data.id,2,setting.showSeconds).send();
        }else if(id == R.id.setting_widget_digital_clock_show_date) {
            setting.showDate = showDate.isChecked();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt2(data.id,3).setBool(setting.showDate).send();
        }else if(id == R.id.setting_widget_digital_clock_separator_line) {
            setting.showSeparator = separatorLine.isChecked();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt2(data.id,11).setBool(setting.showSeparator).send();
        }else if(id == R.id.setting_widget_digital_clock_shadow_enable){
            setting.shadowEnable = shadowEnable.isChecked();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt2(data.id,7).setBool(setting.shadowEnable).send();
        }else if(id == R.id.setting_widget_digital_clock_shadow_color) {
            setting.shadowColor = shadowColor.getColor();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt3(data.id,8,setting.shadowColor).send();
        }else if(id == R.id.setting_widget_digital_clock_shadow_x){
            setting.shadowX = shadowX.getProgress();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt3(data.id,9,setting.shadowX).send();
        }else if(id == R.id.setting_widget_digital_clock_shadow_y){
            setting.shadowY = shadowY.getProgress();

            UnityMessage.get(UnityMessage.Msg.ChangeWidgetSetting).setInt3(data.id,10,setting.shadowY).send();
        }
    }
}
