/*
 * Gson-mapped envelope of code, msg and data for API replies.
 */
package com.dortaria.backhome.common.network;

import com.dortaria.backhome.annotations.NotProguard;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description : 接口返回的结构
 */
@NotProguard
public class BaseResponse<T> implements Serializable {

    @SerializedName(value = "code")
    public int code;
    @SerializedName(value = "msg")
    public String msg;
    @SerializedName(value = "data")
    public T data;

    public boolean isSuccessful() {
        // Only code 0 counts as success; with Gson, a reply missing code leaves it at 0.
        return code == 0;
    }

}
