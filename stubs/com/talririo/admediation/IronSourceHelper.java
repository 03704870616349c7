// Stand-in for the maker's ad mediation: no real ads; a connect loads at once, a show completes
// and closes at once.
package com.talririo.admediation;

import android.app.Activity;

import com.talririo.ad.hub.AdData;
import com.talririo.ad.hub.AdSource;

public class IronSourceHelper extends AdSource {
    private final AdData.AdNetwork network;
    private AdListener listener;

    public IronSourceHelper(AdData.AdNetwork network, Activity activity) {
        this.network = network;
    }

    @Override
    public String getName() {
        return network.name;
    }

    @Override
    public boolean isAdAvailable() {
        return true;
    }

    @Override
    public void connect(AdListener listener) {
        this.listener = listener;
        listener.onStateChanged(STATE.AD_LOADING);
        listener.onStateChanged(STATE.AD_LOADED);
    }

    @Override
    public void disconnect() {
        listener = null;
    }

    @Override
    public void showAd(Activity activity) {
        if (listener == null) return;
        listener.onStateChanged(STATE.AD_COMPLETED);
        listener.onStateChanged(STATE.AD_CLOSED);
    }
}
