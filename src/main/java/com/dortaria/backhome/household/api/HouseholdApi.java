package com.dortaria.backhome.household.api;

import com.dortaria.backhome.common.network.BaseResponse;
import com.dortaria.backhome.household.api.result.AddAuthorizedUserResponse;
import com.dortaria.backhome.household.api.result.AdvertisingPictureResponse;
import com.dortaria.backhome.household.api.result.AuthorizedListResponse;
import com.dortaria.backhome.household.api.result.DoorListResponse;
import com.dortaria.backhome.household.api.result.EnterExitRecordResponse;
import com.dortaria.backhome.household.api.result.HouseDecorationInformationResponse;
import com.dortaria.backhome.household.api.result.HouseDecorationStyleResponse;
import com.dortaria.backhome.household.api.result.LuckDrawResponse;
import com.dortaria.backhome.household.api.result.LuckDrawStatusResponse;
import com.dortaria.backhome.household.api.result.RoomListResponse;
import com.dortaria.backhome.household.api.result.ShareAuthorizedUserResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 家庭管理api接口
 *
 */

public interface HouseholdApi {
    //房间列表
    @GET(value = "/api/v1/tenant/room/list")
    Observable<RoomListResponse> getRoomList(@Query("token") String token);

    //门列表
    @GET(value = "/api/v1/tenant/room/{roomId}/doors")
    Observable<DoorListResponse> getDoorList(@Path("roomId") String roomId, @Query("token") String token);

    //装修申请
    @FormUrlEncoded
    @POST(value = "/api/v1/decoration/save")
    Observable<BaseResponse> saveDecoration(@Query("token") String token, @Field("room_id") String roomId
            , @Field("t_id") int typeId, @Field("s_id") int styleId, @Field("budget") String budget, @Field("comment") String comment);

    //取消授权
    @GET(value = "/api/v1/tenant/authorized/cancel")
    Observable<BaseResponse> cancelAuthorizedUser(@Query("roomId") String roomId, @Query("tenantId") String tenantId, @Query("token") String token);

    //开锁
    @GET(value = "/api/v1/tenant/lock/open")
    Observable<BaseResponse> openLock(@Query("doorId") String doorId, @Query("t") String timestamp, @Query("sign") String sign, @Query("token") String token);

    //门锁授权分享
    @GET(value = "/api/v1/tenant/lock/share")
    Observable<ShareAuthorizedUserResponse> shareLock(@Query("tenantId") String tenantId, @Query("doors[]") List<String> doors, @Query("token") String token);

    //添加授权用户
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("/api/v1/tenant/authorized/add")
    Observable<AddAuthorizedUserResponse> addAuthorizedUser(@Body Map<String,Object> map, @Query("token") String token);

    //家庭——房屋装修说明 获取H5地址
    @GET("/api/v1/decoration/desc")
    Observable<HouseDecorationInformationResponse> getDecorationDescription();

    //获取家庭广告
    @GET("/api/v1/providerImg")
    Observable<AdvertisingPictureResponse> getAdPicture(@Query("token") String token);

    //门锁授权用户列表
    @GET("/api/v1/tenant/authorized/list")
    Observable<AuthorizedListResponse> getAuthorizedList(@Query("roomId") String roomId, @Query("token") String token);

    //开锁记录
    @GET("/api/v1/tenant/lock/openRecord")
    Observable<EnterExitRecordResponse> getOpenRecords(@Query("tenantId") String tenantId, @Query("date") String date, @Query("token") String token);

    //家庭-获取抽奖状态
    @GET("/api/v1/decoration/status")
    Observable<LuckDrawStatusResponse> getLuckDrawStatus(@Query("room_id") String roomId, @Query("token") String token);

    //家庭-获取装修类型以及风格
    @GET("/api/v1/decoration/style")
    Observable<HouseDecorationStyleResponse> getDecorationStyle();

    //家庭-抽奖
    @GET("/api/v1/decoration/draw")
    Observable<LuckDrawResponse> drawLuckDraw(@Query("room_id") String roomId, @Query("token") String token);
}
