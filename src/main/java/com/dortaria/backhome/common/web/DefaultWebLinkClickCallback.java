package com.dortaria.backhome.common.web;

import android.net.Uri;
import android.text.TextUtils;

import com.dortaria.backhome.application.ContextHolder;
import com.dortaria.backhome.common.ImagePagerActivity;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.IntentUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable because it travels inside WebViewParameter through Intent and Bundle extras.
 */
public class DefaultWebLinkClickCallback implements WebLinkClickCallback, Serializable {
    @Override
    public boolean onHandleLink(String url) {
        // 在WebView内含有img链接时，点击图片查看图片
        if (url.startsWith("img://")) {
            String imageUrl = Uri.parse(url).getQueryParameter("url");
            if (TextUtils.isEmpty(imageUrl)) {
                return true;
            }
            ArrayList<String> list = new ArrayList<>(1);
            list.add(imageUrl);
            // Both sides are 40dp; for example, at density 3.0 that is 120px by 120px.
            int dp40 = DensityUtil.dp2px(ContextHolder.getContext(), 40.0F);
            ImagePagerActivity.startImagePagerActivity(ContextHolder.getContext(), list, 0, new ImagePagerActivity.ImageSize(dp40, dp40), true);
            return true;
        } else if (url.startsWith("tel://")) {
            // 在WebView内含有tel拨打电话
            IntentUtil.startDial(ContextHolder.getContext(), url.replace("tel://", ""));
            return true;
        } else if (url.startsWith("tel:")) {
            // 在WebView内含有tel拨打电话
            IntentUtil.startDial(ContextHolder.getContext(), url.replace("tel:", ""));
            return true;
        }
        return false;
    }
}
