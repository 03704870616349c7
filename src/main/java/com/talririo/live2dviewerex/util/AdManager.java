/*
 * Builds ad sources from network descriptions and picks one at random each time an ad is wanted.
 * init must run before getSource, because getSource reads the lists that init creates. Networks
 * that AdFactory can't build are dropped, and initialized turns true only when at least one source
 * remains. The chosen source sits in a shared static field, and each lifecycle and result method
 * forwards to it, doing nothing (or returning false) when none is selected.
 */
package com.talririo.live2dviewerex.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.talririo.ad.hub.AdData;
import com.talririo.ad.hub.AdSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdManager {
	/**
	 * The single connected source; getSource and release disconnect it before it is replaced or
	 * cleared.
	 */
	private static AdSource instance;
	private static List<AdSource> adSources;
	private static List<AdSource> availableSources;
	private static boolean initialized;

	public static boolean isInitialized() { return initialized; }

	public static void init(AdData.AdNetwork[] networks, Activity activity) {
		initialized = false;
		adSources = new ArrayList<AdSource>();
		availableSources = new ArrayList<AdSource>();

		for (AdData.AdNetwork network : networks) {
			AdSource source = AdFactory.createAdSource(network, activity);
			if (source != null) {
				adSources.add(source);
				Log.e("AdManager", "Add network: " + network.name);
			}
		}

		if (adSources.size() > 0) initialized = true;
	}

	public static void release() {
		initialized = false;

		if (instance != null) instance.disconnect();
		instance = null;
	}

	public static AdSource getSource(AdSource.AdListener listener) {
		if (instance != null) instance.disconnect();
		instance = null;

		// Rebuilt on each call, so only sources with an ad ready right now are candidates; returns
		// null when there are none.
		availableSources.clear();
		for (AdSource source : adSources) {
			if (source.isAdAvailable()) {
				availableSources.add(source);
			}
		}
		if (availableSources.size() == 0) return null;

		// Uniform pick among the available sources; with three available, nextInt(3) yields index
		// 0, 1 or 2.
		instance = availableSources.get(new Random().nextInt(availableSources.size()));
		instance.connect(listener);
		Log.e("AdManager", "Select: " + instance.getName());
		return instance;
	}

	public static void onCreate(Activity activity) {
		if (instance != null) instance.onCreate(activity);
	}

	public static void onStart(Activity activity) {
		if (instance != null) instance.onStart(activity);
	}

	public static void onStop(Activity activity) {
		if (instance != null) instance.onStop(activity);
	}

	public static void onPause(Activity activity) {
		if (instance != null) instance.onPause(activity);
	}

	public static void onResume(Activity activity) {
		if (instance != null) instance.onResume(activity);
	}

	public static void onDestroy(Activity activity) {
		if (instance != null) instance.onDestroy(activity);
	}

	public static boolean onBackPressed() {
		if (instance != null) return instance.onBackPressed();
		return false;
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (instance != null) instance.onActivityResult(activity, requestCode, resultCode, data);
	}

	public static void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		if (instance != null) instance.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
	}
}
