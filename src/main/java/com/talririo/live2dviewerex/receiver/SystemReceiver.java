/*
 * Handles two system broadcasts. On a locale change it maps the default locale to a language id
 * and sends it as a ChangeSettingLanguage UnityMessage. On boot completion it calls
 * Live2DWindowService.StartServiceIfNeed. Any other action matches no case and does nothing.
 */
package com.talririo.live2dviewerex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talririo.live2dviewerex.Live2DApplication;
import com.talririo.live2dviewerex.floatingviewer.Live2DWindowService;
import com.talririo.live2dviewerex.unity.UnityMessage;

import java.util.Locale;

public class SystemReceiver extends BroadcastReceiver {
    /**
     * These literals equal the platform Intent action strings, and they must be compile-time
     * constants to serve as case labels in the string switch.
     */
    static final String ACTION_LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED";
    static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction())
        {
            case ACTION_LOCALE_CHANGED: {
                UnityMessage.get(UnityMessage.Msg.ChangeSettingLanguage).setInt(getLanguageId()).send();
                break;
            }
            case ACTION_BOOT_COMPLETED: {
                Live2DWindowService.StartServiceIfNeed(Live2DApplication.get());
                break;
            }
        }
    }

    /**
     * Maps the default locale to the id sent with ChangeSettingLanguage; every language not
     * matched here yields 0. Both Chinese locales share one display language, so Taiwan, Hong Kong
     * and Macau get the Traditional id.
     */
    private int getLanguageId()
    {
        String lang = Locale.getDefault().getDisplayLanguage();
        // String.matches must match the whole country code. So zh_CN, zh_SG or a bare zh give 1,
        // while zh_TW skips this branch and gives 2 at the next test.
        if (lang.equals(Locale.SIMPLIFIED_CHINESE.getDisplayLanguage()) && !Locale.getDefault().getCountry().matches("TW|HK|MO"))
        {
            return 1;
        }
        else if (lang.equals(Locale.TRADITIONAL_CHINESE.getDisplayLanguage()))
        {
            return 2;
        }
        else if (lang.equals(Locale.JAPANESE.getDisplayLanguage()))
        {
            return 3;
        }
        else
        {
            return 0;
        }
    }
}
