/*
 * Declares the Retrofit endpoints for provider listings, captchas, sign-in, registration,
 * passwords and profile management, each returning an RxJava Observable of a response type. Calls
 * made for a signed-in user pass the token as a query parameter, while login, registration,
 * password reset and captcha send none. Bodies go either as form fields, for login and ID card
 * recognition, or as JSON maps under explicit content headers.
 */
package com.dortaria.backhome.myself.api;

import com.dortaria.backhome.common.network.BaseResponse;
import com.dortaria.backhome.myself.api.result.IdCardOcrResponse;
import com.dortaria.backhome.myself.api.result.LoginResponse;
import com.dortaria.backhome.myself.api.result.RegisterResponse;
import com.dortaria.backhome.myself.api.result.ServiceListResponse;
import com.dortaria.backhome.myself.api.result.ServiceTypeResponse;
import com.dortaria.backhome.myself.api.result.UserInfoResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserApi {

    /**
     * Results are paged by page within the one provider class chosen by class_id.
     */
    @GET("/api/v1/provider")
    Observable<ServiceListResponse> getProviderList(
            @Query("token") String token,
            @Query("class_id") int classId,
            @Query("page") int page
    );

    @GET("/api/v1/providerClass")
    Observable<ServiceTypeResponse> getProviderClasses(
            @Query("token") String token
    );

    @GET("/api/v1/captcha/send")
    Observable<BaseResponse> sendCaptcha(
            @Query("phone") String phone,
            @Query("verifyKey") String verifyKey,
            @Query("tpl") String tpl
    );

    /**
     * FormUrlEncoded is needed because path and type go as form fields, while the token stays in
     * the query string.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/idcardocr")
    Observable<IdCardOcrResponse> recognizeIdCard(
            @Query("token") String token,
            @Field("path") String path,
            @Field("type") String type
    );

    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("/api/v1/user/auth")
    Observable<BaseResponse> submitRealNameAuth(
            @Query("token") String token,
            @Body Map<String, Object> params
    );

    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("/api/v1/user/passwordModify")
    Observable<BaseResponse> changePassword(
            @Query("token") String token,
            @Body Map<String, Object> params
    );

    @FormUrlEncoded
    @POST("/api/v1/auth/login")
    Observable<LoginResponse> login(
            @Field("phone") String phone,
            @Field("password") String password
    );

    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("/api/v1/auth/register")
    Observable<RegisterResponse> register(
            @Body Map<String, String> params
    );

    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("/api/v1/auth/passwordReset")
    Observable<BaseResponse> resetPassword(
            @Body Map<String, String> params
    );

    /**
     * The profile screen uses this with a map that holds a single changed field. updateUser below
     * calls the same path but accepts Object values for fields that are not strings.
     */
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("/api/v1/user/modify")
    Observable<BaseResponse> updateUserInfo(
            @Query("token") String token,
            @Body Map<String, String> params
    );

    @GET("/api/v1/user/detail")
    Observable<UserInfoResponse> getUserDetail(
            @Query("token") String token
    );

    /**
     * Returns the same response type as getUserDetail, but for the user whose id fills the path
     * segment.
     */
    @GET("/api/v1/user/detail/{id}")
    Observable<UserInfoResponse> getUserDetailById(
            @Path("id") String userId,
            @Query("token") String token
    );

    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("/api/v1/user/modify")
    Observable<BaseResponse> updateUser(
            @Query("token") String token,
            @Body Map<String, Object> params
    );

    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("/api/v1/user/feedback")
    Observable<BaseResponse> commitFeedback(
            @Query("token") String token,
            @Body Map<String, Object> params
    );
}
