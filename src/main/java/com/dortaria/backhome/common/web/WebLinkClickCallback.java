package com.dortaria.backhome.common.web;

import java.io.Serializable;

/**
 * web中链接点击回调接口
 */

public interface WebLinkClickCallback extends Serializable {
    /**
     * 处理链接
     * @param url url
     * @return 是否拦截到不需要webView去做网络请求
     */
    boolean onHandleLink(String url);
}
