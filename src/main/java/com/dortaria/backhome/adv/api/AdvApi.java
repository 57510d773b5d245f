package com.dortaria.backhome.adv.api;

import com.dortaria.backhome.adv.api.result.AdvResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 广告api接口
 */
public interface AdvApi {
    //启动页广告
    @GET("/api/v1/advert")
    Observable<AdvResponse> getAdverts(@Query("areaId") String areaId, @Query("token") String token);
}
