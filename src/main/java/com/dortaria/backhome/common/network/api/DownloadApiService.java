/*
 * Retrofit call that fetches a file from a full URL given per call, emitting its raw response
 * body.
 */
package com.dortaria.backhome.common.network.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DownloadApiService {

    /**
     * The whole body is read on the request's thread, so the caller can store it on any thread.
     */
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
