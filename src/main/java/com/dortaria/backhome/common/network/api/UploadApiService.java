/*
 * Retrofit endpoint for multipart uploads. The token goes in the query string, the file goes as
 * one part, and extra text fields such as dir go through the map, each key becoming its own part.
 */
package com.dortaria.backhome.common.network.api;

import com.dortaria.backhome.common.network.api.result.UploadResponse;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface UploadApiService {

    /**
     * Stores the file under the part "dir" ("avatar" or "images"); data.path is its address.
     */
    @Multipart
    @POST("/api/v1/upload")
    Observable<UploadResponse> uploadAvatar(
            @Query("token") String token,
            @Part MultipartBody.Part file,
            @PartMap Map<String, RequestBody> params
    );
}
