package com.talririo.live2dviewerex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import androidx.multidex.MultiDexApplication;

import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.util.AppUtil;
import com.talririo.live2dviewerex.util.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Live2DApplication extends MultiDexApplication {
    public static final String CHANNEL_GOOGLE_PLAY = "googleplay";
    public static final String CHANNEL_UNIVERSAL = "universal";
    public static final String CHANNEL_UNIVERSAL_X64 = "universal_x64";

    public static final String PREF_SCREEN_ORIENTATION = "screen_orientation";

    /** This app is the floating viewer: there is no model picker. */
    public static final boolean isFloatingViewer = true;

    /** 单例 */
    private static Live2DApplication instance;

    /** 应用版本号 */
    private String appVersion;

    /** 所有活跃的Activity */
    private ArrayList<Activity> activityList = new ArrayList<>();

    /** 屏幕方向 */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /** 应用设定 */
    private SharedPreferences appPref;

    /**
     * 初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        CrashHandler.install();
        appVersion = AppUtil.getAppVersionName();
        clearCache();

        int orientationMode = getAppPreference().getInt(PREF_SCREEN_ORIENTATION, 0);
        onOrientationChanged(orientationMode);
    }

    /**
     * 获取应用设定
     */
    public SharedPreferences getAppPreference() {
        if(appPref == null) {
            appPref = getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        }
        return appPref;
    }

    /**
     * 版本号变更时清除外部缓存
     */
    private void clearCache() {
        SharedPreferences pref = getSharedPreferences("app_info", Context.MODE_PRIVATE);
        int versionCode = AppUtil.getAppVersionCode();
        int lastVersionCode = pref.getInt("versionCode", 0);
        if(lastVersionCode == versionCode) { return; }

        File cacheDir = getExternalCacheDir();
        if(cacheDir != null) { AppUtil.deleteDir(cacheDir); }

        pref.edit().putInt("versionCode", versionCode).apply();
    }

    /**
     * 完全关闭后退出应用
     */
    public static void exit(int exitCode) {
        Live2DApplication.terminate();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(exitCode);
    }

    /**
     * 获取Application单例
     */
    public static Live2DApplication get() {
        return instance;
    }

    /**
     * 获取应用版本号
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * 加入活动的Activity
     */
    public void addActivity(Activity activity) {
        if(activity == null) { return; }

        activityList.add(0, activity);
        activity.setRequestedOrientation(orientation);
    }

    /**
     * 移除Activity
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 结束所有活动的Activity
     */
    public static void terminate() {
        List<Activity> activities = Live2DApplication.get().activityList;
        for(int i = 0; i < activities.size(); ++i) {
            Activity a = activities.get(i);
            if(a != null) {
                a.finish();
            }
        }
        Live2DApplication.get().activityList.clear();
    }

    /**
     * 屏幕朝向变更
     */
    public void onOrientationChanged(int orientationMode) {
        switch(orientationMode) {
            case 0:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 1:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case 2:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case 3:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case 4:
                orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
        }

        int count = activityList.size();
        for(int i = 0; i < count; ++i) {
            Activity activity = activityList.get(i);
            if(activity != null) {
                activity.setRequestedOrientation(orientation);
            }
        }
    }

    /**
     * Hands the edited widget settings on: Unity syncs its data.
     */
    public void syncToWallpaper() {
        UnityMessage.get(UnityMessage.Msg.SyncData).send();
    }
}
