// Stand-in for the maker's ad SDK: one ad network, reporting its state to a listener.
package com.talririo.ad.hub;

import android.app.Activity;
import android.content.Intent;

public abstract class AdSource {
    public enum STATE { AD_LOADING, AD_LOADED, AD_LOAD_FAILED, AD_SHOW_FAILED, AD_COMPLETED, AD_CLOSED }

    public interface AdListener {
        void onStateChanged(STATE state);
    }

    public abstract String getName();

    public abstract boolean isAdAvailable();

    public abstract void connect(AdListener listener);

    public abstract void disconnect();

    public abstract void showAd(Activity activity);

    public void onCreate(Activity activity) {}

    public void onStart(Activity activity) {}

    public void onStop(Activity activity) {}

    public void onPause(Activity activity) {}

    public void onResume(Activity activity) {}

    public void onDestroy(Activity activity) {}

    public boolean onBackPressed() { return false; }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {}
}
