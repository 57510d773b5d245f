/*
 * Retrofit call that exchanges the old token, sent as a query parameter, for a refresh answer.
 */
package com.dortaria.backhome.common.network.token.service;

import com.dortaria.backhome.common.network.token.service.result.TokenRefreshResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TokenApi {

    @GET("/api/v1/token/refresh")
    Observable<TokenRefreshResponse> refreshToken(
            @Query("token") String oldToken
    );
}
