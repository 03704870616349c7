/*
 * Talks to the workshop web service through a Retrofit interface backed by an OkHttp client with
 * ten-second timeouts, and turns every reply into an RxBus event. Each query method runs its call
 * on an I/O thread and delivers the result on the main thread. It posts its event with the reply
 * or its content on success, and with a null payload on any failure, so subscribers must treat
 * null as an error. The crash report uploads the saved crash log with a device description and
 * deletes the log only after the server answers.
 */
package com.talririo.live2dviewerex.presenter;

import android.os.Build;

import com.google.gson.Gson;
import com.talririo.live2dviewerex.Live2DApplication;
import com.talririo.live2dviewerex.entity.JsonResponse;
import com.talririo.live2dviewerex.entity.QueryItemData;
import com.talririo.live2dviewerex.entity.QueryParam;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.entity.VersionData;
import com.talririo.live2dviewerex.util.AppUtil;
import com.talririo.live2dviewerex.util.CrashHandler;
import com.talririo.live2dviewerex.util.http.HttpApi;
import com.talririo.live2dviewerex.view.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpPresenter {

    /**
     * Default service root, used unless the system property workshop.url is set when a presenter
     * is constructed; Retrofit requires a base URL ending in a slash.
     */
    public static final String BASE_URL = "http://service.example:8080/Live2DWeb/";

    private HttpApi api;

    /**
     * Builds the API proxy once per instance; Gson decodes replies and the RxJava2 adapter lets
     * each call return an observable.
     */
    public HttpPresenter() {
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("workshop.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getClient())
                .build()
                .create(HttpApi.class);
    }

    public void queryItems(QueryParam param) {
        // The whole query object is serialized to one JSON string and sent as a single parameter.
        String paramJsonStr = new Gson().toJson(param);
        api.queryItems(paramJsonStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonResponse<List<QueryItemData>>>() {
                    @Override
                    public void accept(JsonResponse<List<QueryItemData>> listJsonResponse) throws Exception {
                        // Unlike the other queries this posts the whole response object rather
                        // than its content field.
                        RxBus.get().post(new RxEventData<JsonResponse>(RxEventData.EVENT.QUERY_FILES, listJsonResponse));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RxBus.get().post(new RxEventData<JsonResponse>(RxEventData.EVENT.QUERY_FILES, null));
                    }
                });
    }

    public void queryUserFiles(String ids) {
        api.queryUserFiles(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonResponse<List<QueryItemData>>>() {
                    @Override
                    public void accept(JsonResponse<List<QueryItemData>> listJsonResponse) throws Exception {
                        // Posts only the content list, so a reply whose content is null reaches
                        // listeners exactly like a failure.
                        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.QUERY_USER_FILES, listJsonResponse.content));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RxBus.get().post(new RxEventData<JsonResponse>(RxEventData.EVENT.QUERY_USER_FILES, null));
                    }
                });
    }

    public void getFile(String fileId, String contentId) {
        api.getFile(fileId, contentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonResponse<String>>() {
                    @Override
                    public void accept(JsonResponse<String> jsonResponse) throws Exception {
                        RxBus.get().post(new RxEventData<String>(RxEventData.EVENT.GET_FILE, jsonResponse.content));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RxBus.get().post(new RxEventData<String>(RxEventData.EVENT.GET_FILE, null));
                    }
                });
    }

    public void checkUpdate() {
        api.checkUpdate("ex_fv")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VersionData>() {
                    @Override
                    public void accept(VersionData versionData) throws Exception {
                        // The version data is posted as received; a null payload means the check
                        // failed.
                        RxBus.get().post(new RxEventData<VersionData>(RxEventData.EVENT.APP_UPDATE, versionData));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RxBus.get().post(new RxEventData<VersionData>(RxEventData.EVENT.APP_UPDATE, null));
                    }
                });
    }

    public void getTaobaoUrl() {
        api.getTaobaoUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonResponse<String>>() {
                    @Override
                    public void accept(JsonResponse<String> stringJsonResponse) throws Exception {
                        RxBus.get().post(new RxEventData<String>(RxEventData.EVENT.GET_TAOBAO_URL, stringJsonResponse.content));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RxBus.get().post(new RxEventData<String>(RxEventData.EVENT.GET_TAOBAO_URL, null));
                    }
                });
    }

    public void reportCrashIfNeed() {
        // The crash handler supplies a file name relative to the external log directory; nothing
        // is sent when it is null or empty.
        String filename = CrashHandler.getCrashLog();
        if (AppUtil.isNullOrEmpty(filename)) {
            return;
        }

        // getExternalFilesDir returns null when shared storage is unavailable, so a missing
        // directory also ends the report without sending.
        File dir = Live2DApplication.get().getExternalFilesDir("log");
        if (dir == null || !dir.exists()) {
            return;
        }

        // Example: version code 42 on brand X, model Y, release 9 gives "[EX_FV][42][X][Y][9]".
        String infoStr = "[EX_FV][" + AppUtil.getAppVersionCode() + "][" + Build.BRAND + "][" + Build.MODEL + "][" + Build.VERSION.RELEASE + "]";

        // Both parts use the multipart/form-data media type; the second streams the log file from
        // disk when the request is written.
        RequestBody infoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), infoStr);

        RequestBody dataRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), new File(dir, filename));

        api.reportCrash(infoRequestBody, dataRequestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonResponse<String>>() {
                    @Override
                    public void accept(JsonResponse<String> stringJsonResponse) throws Exception {
                        // Deletion happens only once a reply has been received and parsed.
                        CrashHandler.removeCrashLog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // keep the log so it is reported next time
                    }
                });
    }

    /**
     * Every call made through the API shares this client, so a stalled connect, write or read
     * fails into the matching error consumer after ten seconds.
     */
    private OkHttpClient getClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);

        return client.build();
    }
}
