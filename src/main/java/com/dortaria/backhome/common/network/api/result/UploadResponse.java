/*
 * Upload reply whose data map holds the uploaded file's path.
 */
package com.dortaria.backhome.common.network.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

import java.util.Map;

@NotProguard
public class UploadResponse extends BaseResponse<Map<String, String>> {
    public String getPath(){
        // Throws NullPointerException if data is null; returns null when there is no path key.
        return data.get("path");
    }
}
