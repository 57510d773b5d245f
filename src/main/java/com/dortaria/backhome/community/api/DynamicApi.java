package com.dortaria.backhome.community.api;

import com.dortaria.backhome.common.network.BaseResponse;
import com.dortaria.backhome.community.api.result.DynamicDetailResponse;
import com.dortaria.backhome.community.api.result.DynamicLikeResponse;
import com.dortaria.backhome.community.api.result.DynamicListResponse;
import com.dortaria.backhome.community.api.result.DynamicMessageListResponse;
import com.dortaria.backhome.community.api.result.PersonalDynamicResponse;
import com.dortaria.backhome.community.api.result.PublishDynamicResponse;
import com.dortaria.backhome.community.api.result.TopicListResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 动态（社区/校园）api接口
 */

public interface DynamicApi {
    //话题列表
    @GET(value = "/api/v1/topic/list")
    Observable<TopicListResponse> getTopics(@Query("type") int type, @Query("token") String token);

    //热门话题
    @GET(value = "/api/v1/topic/hot")
    Observable<TopicListResponse> getHotTopics(@Query("type") int type, @Query("token") String token);

    //话题下的动态
    @GET(value = "/api/v1/topic/{topicId}/posts")
    Observable<DynamicListResponse> getTopicDynamics(@Path("topicId") String topicId, @Query("page") int page,
            @Query("token") String token);

    //动态列表，params: role / babyId / communityId
    @GET(value = "/api/v1/post/list")
    Observable<DynamicListResponse> getDynamicList(@Query("page") int page, @Query("type") int type,
            @QueryMap Map<String, Object> params, @Query("token") String token);

    //动态详情
    @GET(value = "/api/v1/post/detail/{postId}")
    Observable<DynamicDetailResponse> getDynamicDetail(@Path("postId") String postId, @Query("token") String token);

    //发布动态，params: type, content, topicId, images, role, babyId, communityId
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST(value = "/api/v1/post/publish")
    Observable<PublishDynamicResponse> publishDynamic(@Body Map<String, Object> params, @Query("token") String token);

    //点赞/取消点赞
    @POST(value = "/api/v1/post/{postId}/like")
    Observable<DynamicLikeResponse> likeDynamic(@Path("postId") String postId, @Query("token") String token);

    //评论，params: content, replyUserId
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST(value = "/api/v1/post/{postId}/comment")
    Observable<BaseResponse> commentDynamic(@Path("postId") String postId, @Body Map<String, String> params,
            @Query("token") String token);

    //删除动态
    @POST(value = "/api/v1/post/{postId}/delete")
    Observable<BaseResponse> deleteDynamic(@Path("postId") String postId, @Query("token") String token);

    //删除评论
    @POST(value = "/api/v1/comment/{commentId}/delete")
    Observable<BaseResponse> deleteComment(@Path("commentId") String commentId, @Query("token") String token);

    //消息列表，time 之后的消息；size 为空时按服务器的页大小
    @GET(value = "/api/v1/notice/list")
    Observable<DynamicMessageListResponse> getMessageList(@Query("time") String time, @Query("page") int page,
            @Query("size") Integer size, @Query("token") String token);

    //删除消息，params: ids
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST(value = "/api/v1/notice/delete")
    Observable<BaseResponse> deleteMessages(@Body Map<String, Object> params, @Query("token") String token);

    //个人动态
    @GET(value = "/api/v1/user/{userId}/posts")
    Observable<PersonalDynamicResponse> getPersonalDynamic(@Path("userId") String userId, @Query("page") int page,
            @Query("token") String token);
}
