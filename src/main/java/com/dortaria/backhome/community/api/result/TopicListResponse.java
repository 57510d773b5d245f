/*
 * Types a reply whose data is a bare list of TopicBean, with no paging wrapper.
 */
package com.dortaria.backhome.community.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

import java.util.List;

@NotProguard
public class TopicListResponse extends BaseResponse<List<TopicBean>> {
}
