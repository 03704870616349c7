// Stand-in for the Unity engine (not rebuilt here). It renders nothing; it keeps the state that
// the engine keeps, seeded from stubs/unity-data.json, and answers the app's messages through
// UnityMessenger.onReceive as the engine's callback does.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.Surface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talririo.ad.hub.AdData;
import com.talririo.live2dviewerex.entity.ModelData;
import com.talririo.live2dviewerex.entity.WorkshopData;
import com.talririo.live2dviewerex.unity.UnityData;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.util.Live2DUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class UnityPlayer {
    private static final Gson gson = new Gson();
    private static UnityPlayer current;
    /** Every message the app sent, in order, for runs to look at. */
    public static final List<UnityMessage> sent = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final JsonObject data;
    private final UnityData.SettingData settingData;
    private final UnityData.ResourceData resData;
    private final AdData adData;
    private int point;
    private int watched;
    private long lastWatch;

    public UnityPlayer(Context context) {
        data = JsonParser.parseReader(new InputStreamReader(
                UnityPlayer.class.getResourceAsStream("/unity-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        settingData = gson.fromJson(data.get("settingData"), UnityData.SettingData.class);
        resData = gson.fromJson(data.get("resData"), UnityData.ResourceData.class);
        adData = gson.fromJson(data.get("adData"), AdData.class);
        point = data.get("point").getAsInt();
        if (resData.itemTags == null) resData.itemTags = new HashMap<>();
        resData.snapshotItems = writeSnapshots(context, data.get("snapshots").getAsInt());
        current = this;
        // The engine starts on its own thread; its first sync arrives after the caller returns.
        reply(UnityMessage.create(UnityMessage.Msg.SyncSettingData).setString(gson.toJson(settingData)));
        syncResources();
        reply(UnityMessage.create(UnityMessage.Msg.SyncAuth).setBoolArray(new boolean[]{false, data.get("spineInstalled").getAsBoolean()}));
        reply(UnityMessage.create(UnityMessage.Msg.SyncPoint).setInt(point).setString(gson.toJson(adData.setting)));
    }

    private static List<String> writeSnapshots(Context context, int count) {
        List<String> paths = new ArrayList<>();
        File dir = context.getExternalFilesDir("snapshot");
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "snapshot_" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(60 * i % 256, 120, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    public static UnityPlayer getCurrent() {
        return current;
    }

    // Drawing, focus, pause and input belong to the renderer, which this stand-in does not have.
    public void displayChanged(int index, Surface surface) {
    }

    public void windowFocusChanged(boolean focused) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void injectEvent(MotionEvent event) {
    }

    /**
     * Unity's own quit shuts the engine down, but this stub only clears the current instance.
     * UnitySendMessage calls made after it still record their messages in sent, but nothing
     * answers them.
     */
    public void quit() {
        current = null;
    }

    /** Opens an edit panel as the engine's user does: 1209 parts, 1211 parameters, 1212 artmeshes, 1213 window. */
    public void openEditPanel(int msg) {
        JsonObject model = data.getAsJsonObject("model");
        if (msg == UnityMessage.Msg.ModelEditWindow) {
            reply(UnityMessage.create(msg).setFloat(model.get("scale").getAsFloat()));
            return;
        }
        String key = msg == UnityMessage.Msg.ModelEditParts ? "parts" : msg == UnityMessage.Msg.ModelEditParameters ? "parameters" : "artmeshes";
        reply(UnityMessage.create(msg).setString(model.get(key).toString()));
    }

    /**
     * Unity hands the message string unparsed to the named method of the named GameObject. This
     * stub ignores gameObject and method, decodes the string as Base64 JSON of a UnityMessage,
     * adds it to sent and lets the current instance, if any, answer it.
     */
    public static void UnitySendMessage(String gameObject, String method, String base64) {
        UnityMessage msg = gson.fromJson(new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8), UnityMessage.class);
        sent.add(msg);
        if (current != null) current.receive(msg);
    }

    private void receive(UnityMessage msg) {
        switch (msg.msg) {
            case UnityMessage.Msg.AddModelLpkFiles:
                for (String path : msg.sa) {
                    ModelData.LPKData lpk = new ModelData.LPKData();
                    lpk.file = path;
                    lpk.name = new File(path).getName();
                    resData.lpkItems.add(lpk);
                }
                syncResources();
                usePoint(adData.setting.importCostPoint * msg.sa.length);
                break;
            case UnityMessage.Msg.AddModelJsonFiles:
                resData.jsonItems.addAll(Arrays.asList(msg.sa));
                syncResources();
                usePoint(adData.setting.importCostPoint * msg.sa.length);
                break;
            case UnityMessage.Msg.RemoveModelLpkFiles:
                removeAt(resData.lpkItems, msg.ia, false);
                break;
            case UnityMessage.Msg.RemoveModelJsonFiles:
                removeAt(resData.jsonItems, msg.ia, false);
                break;
            case UnityMessage.Msg.RemoveBGLocalFiles:
                removeAt(resData.localBGItems, msg.ia, false);
                break;
            case UnityMessage.Msg.DeleteModelLpkFiles:
                removeAt(resData.lpkItems, msg.ia, true);
                break;
            case UnityMessage.Msg.DeleteModelJsonFiles:
                removeAt(resData.jsonItems, msg.ia, true);
                break;
            case UnityMessage.Msg.DeleteBGLocalFiles:
                removeAt(resData.localBGItems, msg.ia, true);
                break;
            case UnityMessage.Msg.DeleteSnapshot:
                removeAt(resData.snapshotItems, msg.ia, true);
                break;
            case UnityMessage.Msg.DeleteModelWorkshopFiles:
            case UnityMessage.Msg.DeleteBGWorkshopFiles: {
                List<String> ids = Arrays.asList(msg.sa);
                List<WorkshopData> list = msg.msg == UnityMessage.Msg.DeleteModelWorkshopFiles ? resData.workshopModelItems : resData.workshopBGItems;
                list.removeIf(item -> ids.contains(item.fileId));
                syncResources();
                break;
            }
            case UnityMessage.Msg.InstallWorkshopItem:
                install(msg.sa[0], msg.sa[1], new File(msg.sa[2]));
                break;
            case UnityMessage.Msg.ExportWorkshopItems:
                reply(UnityMessage.create(UnityMessage.Msg.ExportWorkshopItems));
                break;
            case UnityMessage.Msg.SyncWebInfo:
                reply(UnityMessage.create(UnityMessage.Msg.SyncWebInfo).setString(Live2DUtil.genMD5(String.join("|", msg.sa))));
                break;
            case UnityMessage.Msg.SyncAuth:
                // The sign-in stand-in always refuses.
                reply(UnityMessage.create(UnityMessage.Msg.SyncAuth).setInt(msg.b ? 1 : 0)
                        .setBoolArray(new boolean[]{false, data.get("spineInstalled").getAsBoolean()}));
                break;
            case UnityMessage.Msg.SyncAdData:
                reply(UnityMessage.create(UnityMessage.Msg.SyncAdData).setString(gson.toJson(adData)));
                break;
            case UnityMessage.Msg.GetAdState:
                reply(UnityMessage.create(UnityMessage.Msg.GetAdState).setIntArray(getAdState()));
                break;
            case UnityMessage.Msg.ClaimPoint: {
                AdData.AdSetting setting = adData.setting;
                int reward = setting.minWatchReward + new Random().nextInt(setting.maxWatchReward - setting.minWatchReward + 1);
                point += reward;
                watched++;
                lastWatch = System.currentTimeMillis();
                reply(UnityMessage.create(UnityMessage.Msg.ClaimPoint).setInt2(point, reward));
                break;
            }
            case UnityMessage.Msg.SetItemUserTags:
                resData.itemTags.put(msg.s, new ArrayList<>(Arrays.asList(msg.sa)));
                break;
        }
    }

    /** 0 an ad can be watched, 1 the daily cap is reached, 2 wait: the seconds left in [2]. */
    private int[] getAdState() {
        AdData.AdSetting setting = adData.setting;
        if (watched >= setting.amountCap) return new int[]{1, watched, 0};
        long wait = lastWatch + setting.freqCap * 60000L - System.currentTimeMillis();
        if (lastWatch > 0 && wait > 0) return new int[]{2, watched, (int) (wait / 1000) + 1};
        return new int[]{0, watched, 0};
    }

    private void install(String fileId, String contentId, File zip) {
        if (!zip.exists()) {
            reply(UnityMessage.create(UnityMessage.Msg.InstallFailed));
            return;
        }
        WorkshopData item = null;
        for (WorkshopData w : resData.workshopModelItems) {
            if (w.fileId.equals(fileId)) item = w;
        }
        if (item == null) {
            item = new WorkshopData();
            item.fileId = fileId;
            item.title = zip.getName();
            resData.workshopModelItems.add(item);
        }
        item.ugcid = contentId;
        syncResources();
        usePoint(adData.setting.downloadCostPoint);
    }

    /** The sign-in stand-in never authorises, so imports and downloads cost points as a free user's do. */
    private void usePoint(int cost) {
        point -= cost;
        reply(UnityMessage.create(UnityMessage.Msg.UsePoint).setInt2(point, cost));
    }

    private <T> void removeAt(List<T> list, int[] indexes, boolean deleteFiles) {
        int[] sorted = indexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            T item = list.remove(sorted[i]);
            if (deleteFiles) {
                String path = item instanceof ModelData.LPKData ? ((ModelData.LPKData) item).file : String.valueOf(item);
                new File(path).delete();
            }
        }
        syncResources();
    }

    private void syncResources() {
        reply(UnityMessage.create(UnityMessage.Msg.SyncResourceData).setString(gson.toJson(resData)));
    }

    private void reply(UnityMessage msg) {
        final String base64 = Base64.encodeToString(gson.toJson(msg).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        handler.post(() -> UnityMessenger.onReceive(base64));
    }
}
