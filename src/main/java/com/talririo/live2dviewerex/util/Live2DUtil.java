/*
 * Static helpers: extension-based file type checks, device identifiers, an MD5-based id, version
 * and hour checks, toasts, a repeating-key XOR and a signing-certificate digest.
 */
package com.talririo.live2dviewerex.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.widget.Toast;

import com.talririo.live2dviewerex.Live2DApplication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class Live2DUtil {
	public static String[] TYPE_VIDEO = {".mp4", ".mkv", ".wmv", ".mov", ".webm", ".avi"};
	public static String[] TYPE_IMAGE = {".png", ".jpg", ".jpeg"};

	/**
	 * Case-insensitive suffix match; "Clip.MP4" lowercases to "clip.mp4" and matches ".mp4" in
	 * TYPE_VIDEO.
	 */
	public static boolean isType(String f, String[] t) {
		for (String type : t) {
			if (f.toLowerCase().endsWith(type)) return true;
		}
		return false;
	}

	public static String getDeviceId(String deviceId) {
		return genMD5(deviceId);
	}

	/**
	 * Runs cat on the wlan0 address file and returns its first line trimmed, or null if no line
	 * comes back or an IOException occurs.
	 */
	public static String getMac() {
		String strMacAddr = null;
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			String line = "";
			while ((null != line)) {
				line = input.readLine();
				if (line != null) {
					strMacAddr = line.trim();
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return strMacAddr;
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Writes two hex digits per digest byte, zero-padding values up to 0xF, then upper-cases the
	 * result and keeps characters 7 to 22, so 32 hex characters become a 16-character id. Null
	 * input gives "".
	 */
	public static String genMD5(String name) {
		if (name == null) return "";
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		digest.update(name.getBytes(), 0, name.length());
		byte[] m = digest.digest();

		String s = new String();
		for (int i = 0; i < m.length; i++) {
			int v = (int) (m[i] & 0xFF);
			if (v <= 0xF)
				s += "0";
			s += Integer.toHexString(v);
		}
		return s.toUpperCase().substring(7, 23);
	}

	/**
	 * Null or empty means no limit. Otherwise it compares plain strings against the running app
	 * version, so "1.2" is available when the app is at "1.3".
	 */
	public static boolean isAvailableVersion(String version) {
		if (version == null || version.isEmpty()) return true;

		return version.compareTo(Live2DApplication.get().getAppVersion()) <= 0;
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Both bounds are inclusive hours of the 24-hour day; isValidTime(9, 17) is true from 9:00
	 * until 17:59.
	 */
	public static boolean isValidTime(int from, int to) {
		int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return  (now >= from && now <= to);
	}

	public static String toDateAndTime(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		return formatter.format(new Date(time));
	}

	/**
	 * XORs the array in place, cycling through the key; with key "ab", bytes 0, 1, 2 use 'a', 'b',
	 * 'a'. Running it again with the same key restores the input.
	 */
	public static byte[] simpleEncrypt(byte[] bytes, String key) {
		byte[] keyBytes = key.getBytes();

		for (int i = 0, j = 0; i < bytes.length; i++) {
			bytes[i] ^= keyBytes[j++];
			j %= key.length();
		}

		return bytes;
	}

	/**
	 * The loop overwrites key, so the Base64 SHA digest of the last signature is returned. Any
	 * exception leaves the initial value.
	 */
	public static String getHashKey() {
		String key = "";

		try {
			Application app = Live2DApplication.get();
			PackageInfo info = app.getPackageManager().getPackageInfo(
					app.getPackageName(), PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				key = new String(Base64.encode(md.digest(), 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	public static String getCommonTag() {
		return "Live2DViewerEX Pro";
	}
}
