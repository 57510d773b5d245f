/*
 * Static helpers that turn a BaseResponse into a value or an exception. A null response raises a
 * plain Exception with the localized network-error text. An unsuccessful one raises
 * ApiAccessException with its code and msg, and a successful one passes through.
 */
package com.dortaria.backhome.common.network.util;

import com.dortaria.backhome.application.ContextHolder;
import com.dortaria.backhome.common.network.BaseResponse;
import com.dortaria.backhome.common.network.exception.ApiAccessException;
import com.dpower.st.owner.R;

/**
 * Api响应工具类
 */
public class ResponseHandler {
    private ResponseHandler() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static <T> T handleResponse(BaseResponse<T> response) throws Exception {
        if (response == null) {
            throw new Exception(ContextHolder.getContext().getString(R.string.common_str_network_error));
        }
        if (!response.isSuccessful()) {
            throw new ApiAccessException(response.code, response.msg);
        }
        // Data can still be null on a successful response, and callers get it as is.
        return response.data;
    }

    @SuppressWarnings("rawtypes")
    public static BaseResponse handleBaseResponse(BaseResponse response) throws Exception {
        if (response == null) {
            throw new Exception(ContextHolder.getContext().getString(R.string.common_str_network_error));
        }
        if (!response.isSuccessful()) {
            throw new ApiAccessException(response.code, response.msg);
        }
        // Returns the response itself rather than its data, after the same two checks.
        return response;
    }
}
