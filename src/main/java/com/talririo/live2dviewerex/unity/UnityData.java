/*
 * Holds plain data shapes with public fields and no logic beyond one lookup. ResourceData lists
 * items available for loading. SettingData carries app-wide settings with their starting values.
 * ModelSetting holds per-model values. SettingData reaches ModelSetting through one global
 * instance and a per-model array, and getModelSetting chooses between them by id. The field
 * initializers are the only place defaults are set.
 */
package com.talririo.live2dviewerex.unity;

import com.talririo.live2dviewerex.entity.BGData;
import com.talririo.live2dviewerex.entity.EffectData;
import com.talririo.live2dviewerex.entity.ModelData;
import com.talririo.live2dviewerex.entity.WidgetData;
import com.talririo.live2dviewerex.entity.WorkshopData;

import java.util.List;
import java.util.Map;

public class UnityData {

    /**
     * Every list and the tag map start as null and nothing here creates them, so readers must
     * handle null as well as empty.
     */
    public static class ResourceData
    {
        public List<String> jsonItems;
        public List<ModelData.LPKData> lpkItems;
        public List<EffectData> effectDatas;
        public List<ModelData.CharEditData> modelDatas;
        public List<WidgetData> widgetDatas;
        public List<String> snapshotItems;
        public List<BGData.FileData> localBGItems;
        public List<WorkshopData> workshopModelItems;
        public List<WorkshopData> workshopBGItems;
        public Map<String, List<String>> itemTags;
    }

    /**
     * Fields without an initializer (userName, uiScaler, userTags, globalModelSetting,
     * modelSettings, birMonth, birDay) start at null or 0. All other fields start at the values
     * written here.
     */
    public static class SettingData
    {
        public String userName;
        public float uiScaler;
        public int frameRate = 1;
        public int dynamicFrameRate = 0;
        public int customFrameRate = 60;
        public int vSync = 1;
        public int displayFPS = 0;
        public int mouseTracking = 1;
        public int motion = 1;
        public int voice = 1;
        public float voiceVolume = 1.0f;
        public int voiceText = 1;
        public int bubbleColor = 5730506;
        public float textFrameAlpha = 1.0f;
        public int bubbleTextColor = 0xffffff;
        public float bubbleAlpha = 1.0f;
        public int textFontSize = 0;
        public float screenScaler = 1.0f;
        public int textureQuality = 0;
        public boolean modelAccel = true;
        public int modelTexQuality = 1;
        public int bgTexQuality = 1;
        public int bgTexMaxSize = 8192;
        public int edgePadding = 0;
        public int anisoLevel = 1;
        public int filterMode = 1;
        public int videoSound = 0;
        public float videoVolume = 1.0f;
        public int bgColor = 0;
        public boolean bgMirror = false;
        public int bgOffset = 0;
        public float bgOffsetX = 0.3f;
        public float bgOffsetY = 0.15f;
        public int bgSlideShow = 0;
        public int bg360ViewMovable = 0;
        public float bg360MoveSensitivity = 0.1f;
        public float bg360AutoRotate = 0.01f;
        public int filterCulling = 0;
        public int thumbnail = 0;
        public int modelTexMaxSize = 0;
        public List<String> userTags;

        public ModelSetting globalModelSetting;
        public ModelSetting[] modelSettings;

        /**
         * This array is fixed at five flags, all false until set, so indexes must stay within 0 to
         * 4.
         */
        public boolean[] sceneLoadFilter = new boolean[5];

        public int desktopPosition = 0;
        public int desktopKeyColor = 0;
        public float desktopColorMargin = 0.1f;
        public int showMouseEffect = 0;

        /**
         * The default of -1 lies outside the ids 0 to 3 that SystemReceiver.getLanguageId
         * produces.
         */
        public int langId = -1;

        public int menuTriggerType = 0;
        public float menuTriggerAlpha = 1;
        public float triggerX = 0.5f;
        public float triggerY = 0.5f;

        public boolean slideshow = false;
        public int slideshowType = 0;
        public int slideshowInterval = 10;
        public boolean slideshowShuffle = true;
        public int timeDiff = 0;
        public int birMonth;
        public int birDay;

        // A negative id selects the global setting
        public ModelSetting getModelSetting(int id)
        {
            // Non-negative ids index modelSettings with no bounds check. With two entries, ids 0
            // and 1 work and 2 throws ArrayIndexOutOfBoundsException. Both -1 and -5 return
            // globalModelSetting, which stays null until assigned.
            if (id < 0)
                return globalModelSetting;
            else
                return modelSettings[id];
        }
    }

    /**
     * This class is non-static, unlike its siblings, so creating one needs an enclosing UnityData
     * instance, as in data.new ModelSetting(). Some defaults differ from SettingData's fields of
     * the same name, for example textFrameAlpha is 0.6 here and 1.0 there.
     */
    public class ModelSetting
    {
        public boolean useGlobalSetting = true;
        public int mouseTracking = 1;
        public int motion = 1;
        public boolean voiceEnable = true;
        public float voiceVolume = 1.0f;
        public boolean textEnable = true;
        public int textFrameColor = 0;
        public float textFrameAlpha = 0.6f;
        public int textFontSize = 0;
        public int textColor = 0xffffff;
        public int textAlignment = 1;
        public int languageId;
        public float bubbleAlpha = 1;
        public int bubbleWidth = 280;
        public boolean fixedBubbleWidth = false;
        public boolean accelEnable = true;
        public boolean randSpeakEnable = false;
        public int randSpeakInterval = 30;
        public int edgePadding;
        public boolean dragEnable = true;
        public float dragSensitivity = 0.5f;
        public String textFrame;
        public String textBg;
        public int textBgColor;
        public float textBgAlpha = 1.0f;
        public boolean bubbleCloseIcon = true;
    }

    public static class DlcID
    {
        public static final int DIGITAL_CLOCK = 200100;
        public static final int ANALOG_CLOCK = 200200;
        public static final int TOUCH_EFFECT = 100400;
    }

}
