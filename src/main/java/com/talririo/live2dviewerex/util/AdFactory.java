/*
 * Maps an ad network description to an AdSource by its name: only "ironsource.floatingviewer"
 * yields an IronSourceHelper, and every other name gives null.
 */
package com.talririo.live2dviewerex.util;

import android.app.Activity;

import com.talririo.ad.hub.AdData;
import com.talririo.ad.hub.AdSource;
import com.talririo.admediation.IronSourceHelper;

public class AdFactory {
	public static AdSource createAdSource(AdData.AdNetwork network, Activity activity) {
		switch (network.name) {
			case "ironsource.floatingviewer": {
				return new IronSourceHelper(network, activity);
			}

			default: return null;
		}
	}
}
