/*
 * A Retrofit endpoint that sends the installed version name as a query parameter and returns the
 * server's latest-version info, inside the common response wrapper, as an Observable.
 */
package com.dortaria.backhome.update;

import com.dortaria.backhome.common.network.BaseResponse;
import com.dortaria.frame.androidframe.util.updateapp.VersionInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpdateApi {

    /**
     * The latest release: data.latestVersion (e.g. "1.2.0"), data.updateDesc, data.updateURL (the
     * download link).
     */
    @GET("/api/v1/app/version")
    Observable<BaseResponse<VersionInfo>> getLatestVersion(
            @Query("localVersion") String localVersion
    );
}
