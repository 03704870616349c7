/*
 * Bridges the Android side and the Unity player using UnityMessage objects carried as
 * Base64-encoded JSON. Outgoing messages go out at once through send, or are queued with
 * postMessage and flushed by sendMessages; a later post for the same message id replaces the
 * earlier one. Incoming messages arrive at onReceive, which decodes them and updates fields of the
 * shared singleton for the sync messages. It then posts an RxBus event so other components can
 * read the fresh values.
 */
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

public class UnityMessenger {
	/**
	 * Holder class: the singleton is built when get first touches Instance.
	 */
	public static class Instance {
		public static UnityMessenger instance = new UnityMessenger();
	}

	public static UnityMessenger get() { return Instance.instance; }

	/**
	 * onReceive replaces resData and settingData wholesale, so a caller holding an older object
	 * won't see later updates.
	 */
	public UnityData.ResourceData resData = new UnityData.ResourceData();
	public UnityData.SettingData settingData = new UnityData.SettingData();
	/**
	 * SyncPoint, ClaimPoint and UsePoint each overwrite this with the message's i value.
	 */
	public int point;

	public AdData.AdSetting adSetting;
	/**
	 * SyncAuth sets the first two from ba[0] and ba[1]; every SyncSettingData sets isUnityStarted
	 * to true.
	 */
	public boolean isAuthorized, isSpineInstalled, isUnityStarted;

	/**
	 * The queue keeps message ids in posting order and the map keeps the latest message for each
	 * id. Map entries stay after sending and are overwritten on the next post with that id.
	 */
	private ConcurrentLinkedQueue<Integer> msgQueue = new ConcurrentLinkedQueue<Integer>();
	private ConcurrentHashMap<Integer, UnityMessage> msgMap = new ConcurrentHashMap<Integer, UnityMessage>();

	public UnityMessenger() {}

	public void postMessage(UnityMessage msg) {
		// Re-posting an id drops the queued copy and appends it again, so only the newest payload
		// goes out, at the back. Posting 1, 2, then 1 again leaves the order 2, 1, with the second
		// message 1 in the map.
		if (msgQueue.contains(msg.msg)) {
			msgQueue.remove(msg.msg);
			msgMap.remove(msg.msg);
		}
		msgQueue.add(msg.msg);
		msgMap.put(msg.msg, msg);
	}

	public boolean hasMessages() { return msgQueue.size() > 0; }
	/**
	 * Drains the queue in order and sends each id's current message from the map, skipping an id
	 * with no map entry.
	 */
	public void sendMessages() {
		while (msgQueue.size() > 0) {
			Integer msg = msgQueue.poll();
			UnityMessage m = msgMap.get(msg);
			if (m != null) m.send();
		}
	}

	public static void onReceive(String base64) {
		// Mirror of send: Base64 to bytes, to a string in the platform default charset, then Gson
		// into a UnityMessage. Ids with no case below are ignored.
		String json = new String(Base64.decode(base64, Base64.DEFAULT));
		UnityMessage data = new Gson().fromJson(json, UnityMessage.class);

		switch (data.msg) {
			case UnityMessage.Msg.SyncResourceData:
				get().resData = new Gson().fromJson(data.s, UnityData.ResourceData.class);
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SYNC_RES_DATA));
				break;
			case UnityMessage.Msg.SyncSettingData:
				get().settingData = new Gson().fromJson(data.s, UnityData.SettingData.class);
				get().isUnityStarted = true;
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.UNITY_STARTED));
				break;

			case UnityMessage.Msg.SyncAuth: {
				get().isAuthorized = data.ba[0];
				get().isSpineInstalled = data.ba[1];
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.AUTH_UPDATE, data.i == 1));
				break;
			}

			case UnityMessage.Msg.SyncIntimacy: {
				// b picks between showing with the pair (i, i2) and hiding with i alone.
				if (data.b)
					RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SHOW_INTIMACY, new int[]{data.i, data.i2}));
				else
					RxBus.get().post(new RxEventData<>(RxEventData.EVENT.HIDE_INTIMACY, data.i));
				break;
			}

			case UnityMessage.Msg.SyncMic: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SHOW_MIC, data.b));
				break;
			}

			case UnityMessage.Msg.OpenURL: {
				if (data.s != null && !data.s.isEmpty()) {
					AppUtil.openUrl(Live2DApplication.get(), data.s);
				}
				break;
			}

			case UnityMessage.Msg.LoadResCompleted: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.LOAD_RES_COMPLETED, data.i));
				break;
			}

			case UnityMessage.Msg.SyncPoint: {
				get().point = data.i;
				get().adSetting = new Gson().fromJson(data.s, AdData.AdSetting.class);
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SYNC_POINT));
				break;
			}

			case UnityMessage.Msg.SyncSign: {
				// Replies with a new SyncSign message whose string is the app signature from
				// AppUtil.
				UnityMessage.create(UnityMessage.Msg.SyncSign)
						.setString(AppUtil.getSignature(Live2DApplication.get()))
						.send();
				break;
			}

			case UnityMessage.Msg.GetAdState: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.GET_AD_STATE, data.ia));
				break;
			}

			case UnityMessage.Msg.ClaimPoint: {
				get().point = data.i;
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.CLAIM_POINT, data.i2));
				break;
			}

			case UnityMessage.Msg.UsePoint: {
				get().point = data.i;
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.USE_POINT, data.i2));
				break;
			}

			case UnityMessage.Msg.SyncAdData: {
				// Without a payload string the event is posted bare and adSetting is left
				// unchanged.
				if (data.s != null && !data.s.isEmpty()) {
					AdData adData = new Gson().fromJson(data.s, AdData.class);
					get().adSetting = adData.setting;
					RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SYNC_AD_DATA, adData.networks));
				} else
					RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SYNC_AD_DATA));
				break;
			}

			case UnityMessage.Msg.SyncWebInfo: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.SYNC_WEB_INFO, data.s));
				break;
			}

			case UnityMessage.Msg.ModelEditParts: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_EDIT_PARTS, data.s));
				break;
			}

			case UnityMessage.Msg.ModelEditParameters: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_EDIT_PARAMETERS, data.s));
				break;
			}

			case UnityMessage.Msg.ModelEditArtmeshes: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_EDIT_ARTMESHES, data.s));
				break;
			}

			case UnityMessage.Msg.ModelEditWindow: {
				// Unlike the other model-edit messages, the window message carries its value in f.
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_EDIT_WINDOW, data.f));
				break;
			}

			case UnityMessage.Msg.ModelEditSlots: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_EDIT_SLOTS, data.s));
				break;
			}

			case UnityMessage.Msg.ModelEditData: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_EDIT_DATA, data.s));
				break;
			}

			case UnityMessage.Msg.ModelCustomization: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.MODEL_CUSTOMIZATION, data.s));
				break;
			}

			// Answers by sending ReloadModel.
			case UnityMessage.Msg.ModelCustomChanged: {
				UnityMessage.get(UnityMessage.Msg.ReloadModel).send();
				break;
			}
			case UnityMessage.Msg.ExportWorkshopItems: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.EXPORT_COMPLETED));
				break;
			}
			case UnityMessage.Msg.InstallFailed: {
				RxBus.get().post(new RxEventData<>(RxEventData.EVENT.IMPORT_INSTALL_FAILED));
				break;
			}
			case UnityMessage.Msg.AppBanned: {
				AppUtil.toast(R.string.message_app_banned);
				Live2DApplication.terminate();
				break;
			}
			case UnityMessage.Msg.AppError: {
				Live2DApplication.exit(1);
				break;
			}
		}
	}

	public static void send(UnityMessage msg) {
		// Serialises to JSON, then encodes it as UTF-8 and Base64 and calls Receive on the Unity
		// object named UnityMessageHandler. Java always supports UTF-8, so the catch only logs.
		String json = new Gson().toJson(msg);
		try {
			UnityPlayer.UnitySendMessage("UnityMessageHandler", "Receive",
					Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
