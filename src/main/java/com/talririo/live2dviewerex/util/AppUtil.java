/*
 * Static helpers shared across the app: version lookup with BuildConfig as fallback, recursive
 * folder deletion, device data for Unity, accessibility and Wi-Fi checks, opening links and short
 * toasts. The version, device and toast helpers reach the app through Live2DApplication.get(). The
 * others use the context they are given.
 */
package com.talririo.live2dviewerex.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.talririo.live2dviewerex.BuildConfig;
import com.talririo.live2dviewerex.Live2DApplication;
import com.talririo.live2dviewerex.floatingviewer.WindowChangeDetectingService;

import java.io.File;

public class AppUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static PackageInfo getPackageInfo() {
        Context app = Live2DApplication.get();
        try {
            // Any failure of the lookup yields null, and the two version getters then fall back to
            // BuildConfig.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : BuildConfig.VERSION_NAME;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        // A version code of 0 counts as missing and is replaced by BuildConfig.VERSION_CODE.
        return info != null && info.versionCode != 0 ? info.versionCode : BuildConfig.VERSION_CODE;
    }

    /** Deletes a folder's contents and then the folder itself. */
    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children go first because File.delete does not remove a folder that still has
                // entries. A null listing, such as for a missing path, skips straight to deleting
                // dir.
                if (f.isDirectory()) deleteDir(f);
                else f.delete();
            }
        }
        dir.delete();
    }

    /** Device id, brand, model and Android release, as Unity identifies this device. */
    public static String[] getDeviceData() {
        // The raw ANDROID_ID goes through Live2DUtil.getDeviceId before being returned as the
        // first element.
        String androidId = Settings.Secure.getString(Live2DApplication.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        return new String[]{Live2DUtil.getDeviceId(androidId), Build.BRAND, Build.MODEL, Build.VERSION.RELEASE};
    }

    public static String getPublishChannel() {
        return BuildConfig.FLAVOR;
    }

    public static String getSignature(Context context) {
        return Live2DUtil.getHashKey();
    }

    public static boolean isAccessibilitySettingsOn(Context context) {
        // The setting lists enabled services as flattened component names joined by colons, and is
        // null when none are set.
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null) return false;
        String name = new ComponentName(context, WindowChangeDetectingService.class).flattenToString();
        for (String service : services.split(":")) {
            // Each entry is compared, ignoring case, with this app's WindowChangeDetectingService
            // component name.
            if (service.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // With no active network the capabilities are null, so the result is false.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** Opens the URL in the system browser. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start the browser from a non-activity context, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void toast(int resId) {
        toast(Live2DApplication.get().getString(resId));
    }

    public static void toast(String message) {
        // Uses the application context, so it can be called without an activity.
        Toast.makeText(Live2DApplication.get(), message, Toast.LENGTH_SHORT).show();
    }
}
