package com.talririo.live2dviewerex.unity;

import android.util.Base64;

import com.google.gson.Gson;
import com.talririo.ad.hub.AdData;
import com.talririo.live2dviewerex.Live2DApplication;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.util.AppUtil;
import com.talririo.live2dviewerex.view.RxBus;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Singleton bridge to Unity. Outgoing messages are queued and merged by their msg id. Incoming
 * messages arrive as Base64-encoded JSON.
 */
public class UnityMessenger {
	/**
	 * The JVM creates the shared instance when this holder class is first initialised.
	 */
	public static class Instance {
		public static UnityMessenger instance = new UnityMessenger();
	}

	public static UnityMessenger get() { return Instance.instance; }

	public UnityData.ResourceData resData = new UnityData.ResourceData();
	public UnityData.SettingData settingData = new UnityData.SettingData();
	public int point;

	public AdData.AdSetting adSetting;
	public boolean isAuthorized, isSpineInstalled, isUnityStarted;

	private ConcurrentLinkedQueue<Integer> msgQueue = new ConcurrentLinkedQueue<Integer>();
	private ConcurrentHashMap<Integer, UnityMessage> msgMap = new ConcurrentHashMap<Integer, UnityMessage>();

	public UnityMessenger() {}

	/**
	 * Keeps only the latest message per id. Re-posting an id moves it to the tail, so posting 5,
	 * 6, 5 sends 6 and then the second 5.
	 */
	public void postMessage(UnityMessage msg) {
		if (msgQueue.contains(msg.msg)) {
			msgQueue.remove(msg.msg);
			msgMap.remove(msg.msg);
		}
		msgQueue.add(msg.msg);
		msgMap.put(msg.msg, msg);
	}

	public boolean hasMessages() { return msgQueue.size() > 0; }
	/**
	 * Map entries stay after sending and are replaced on the next post of the same id. An id with
	 * no map entry is skipped.
	 */
	public void sendMessages() {
		while (msgQueue.size() > 0) {
			Integer msg = msgQueue.poll();
			UnityMessage m = msgMap.get(msg);
			if (m != null) m.send();
		}
	}

	/**
	 * The payload is Base64 of a UnityMessage in JSON form. The decoded bytes are read with the
	 * platform default charset.
	 */
	public static void onReceive(String base64) {
		String json = new String(Base64.decode(base64, Base64.DEFAULT));
		UnityMessage data = new Gson().fromJson(json, UnityMessage.class);

		// Ids with no case here are ignored.
		switch (data.msg) {
			case 1001:
				get().resData = new Gson().fromJson(data.s, UnityData.ResourceData.class);
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SYNC_RES_DATA));
				break;
			case 1002:
				get().settingData = new Gson().fromJson(data.s, UnityData.SettingData.class);
				get().isUnityStarted = true;
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.UNITY_STARTED));
				break;

			// ba must hold at least two flags: authorised first, then Spine installed.
			case 1003: {
				get().isAuthorized = data.ba[0];
				get().isSpineInstalled = data.ba[1];
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.AUTH_UPDATE, data.i == 1));
				break;
			}

			case 1004: {
				if (data.b)
					RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SHOW_INTIMACY, new int[]{data.i, data.i2}));
				else
					RxBus.get().post(new RxEventData<>(RxEventData.EVENT.HIDE_INTIMACY, data.i));
				break;
			}

			case 1005: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SHOW_MIC, data.b));
				break;
			}

			// A null or empty URL is ignored.
			case 1300: {
				if (data.s != null && !data.s.isEmpty()) {
					AppUtil.openUrl(Live2DApplication.get(), data.s);
				}
				break;
			}

			case 1090: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.LOAD_RES_COMPLETED, data.i));
				break;
			}

			case 1006: {
				get().point = data.i;
				get().adSetting = new Gson().fromJson(data.s, AdData.AdSetting.class);
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SYNC_POINT));
				break;
			}

			// Replies under the same id with the app signature.
			case 1007: {
				UnityMessage.create(1007)
						.setString(AppUtil.getSignature(Live2DApplication.get()))
						.send();
				break;
			}

			case 1095: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.GET_AD_STATE, data.ia));
				break;
			}

			case 1093: {
				get().point = data.i;
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.CLAIM_POINT, data.i2));
				break;
			}

			case 1094: {
				get().point = data.i;
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.USE_POINT, data.i2));
				break;
			}

			// An empty s means there is no ad data, so the event carries no networks.
			case 1008: {
				if (data.s != null && !data.s.isEmpty()) {
					AdData adData = new Gson().fromJson(data.s, AdData.class);
					get().adSetting = adData.setting;
					RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SYNC_AD_DATA, adData.networks));
				} else
					RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SYNC_AD_DATA));
				break;
			}

			case 1010: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SYNC_WEB_INFO, data.s));
				break;
			}

			case 1209: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_EDIT_PARTS, data.s));
				break;
			}

			case 1211: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_EDIT_PARAMETERS, data.s));
				break;
			}

			case 1212: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_EDIT_ARTMESHES, data.s));
				break;
			}

			case 1213: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_EDIT_WINDOW, data.f));
				break;
			}

			case 1214: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_EDIT_SLOTS, data.s));
				break;
			}

			case 1210: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_EDIT_DATA, data.s));
				break;
			}

			case 1206: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_CUSTOMIZATION, data.s));
				break;
			}

			// Answers by sending the message returned for id 1200.
			case 1207: {
				UnityMessage.get(1200).send();
				break;
			}
			case 3014: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.EXPORT_COMPLETED));
				break;
			}
			case 1091: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.IMPORT_INSTALL_FAILED));
				break;
			}
			// The toast is shown before terminating so the user sees why the app closed.
			case 1997: {
				AppUtil.toast(R.string.message_app_banned);
				Live2DApplication.terminate();
				break;
			}
			case 1998: {
				Live2DApplication.exit(1);
				break;
			}
		}
	}

	/**
	 * Mirror of onReceive: JSON, then UTF-8 bytes, then Base64, delivered to Receive on the Unity
	 * object UnityMessageHandler. If encoding fails, the message is only logged and dropped.
	 */
	public static void send(UnityMessage msg) {
		String json = new Gson().toJson(msg);
		try {
			UnityPlayer.UnitySendMessage("UnityMessageHandler", "Receive",
					Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
