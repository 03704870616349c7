/*
 * Declares the server endpoints as Retrofit calls that each return an RxJava Observable. Every
 * call but checkUpdate wraps its result in JsonResponse; checkUpdate maps straight to VersionData.
 */
package com.talririo.live2dviewerex.util.http;

import com.talririo.live2dviewerex.entity.JsonResponse;
import com.talririo.live2dviewerex.entity.QueryItemData;
import com.talririo.live2dviewerex.entity.VersionData;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The workshop server's calls, relative to HttpPresenter's base URL.
 */
public interface HttpApi {
    /**
     * Sends the whole query as one form field holding JSON text.
     */
    @FormUrlEncoded
    @POST("queryItems")
    Observable<JsonResponse<List<QueryItemData>>> queryItems(@Field("param") String paramJson);

    /**
     * The ids travel as a single query parameter string.
     */
    @GET("queryUserFiles")
    Observable<JsonResponse<List<QueryItemData>>> queryUserFiles(@Query("ids") String ids);

    @GET("getFile")
    Observable<JsonResponse<String>> getFile(@Query("fileId") String fileId, @Query("contentId") String contentId);

    @GET("checkUpdate")
    Observable<VersionData> checkUpdate(@Query("app") String app);

    @GET("getTaobaoUrl")
    Observable<JsonResponse<String>> getTaobaoUrl();

    /**
     * Both parts go in one multipart request, and the caller builds each RequestBody.
     */
    @Multipart
    @POST("reportCrash")
    Observable<JsonResponse<String>> reportCrash(@Part("info") RequestBody info, @Part("data") RequestBody data);
}
