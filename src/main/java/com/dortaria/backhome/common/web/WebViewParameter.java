package com.dortaria.backhome.common.web;

import java.io.Serializable;

/**
 * {@link WebViewFragment} 展示所需要的参数信息
 */

public class WebViewParameter implements Serializable {
    /**
     * 是否有刷新控件
     */
    public boolean reloadable;
    /**
     * 是否显示网页进度条
     */
    public boolean showProgress;
    /**
     * 是否显示网页标题到APP标题上，如果此值为false，则显示customTitle为APP标题
     */
    public boolean showWebPageTitle;
    /**
     * 自定义APP标题
     */
    public String customTitle;
    /**
     * 是否允许h5界面媒体自动播放
     */
    public boolean allowAutoStartPlayMedia;
    /**
     * WebView是否能够接收前进后退事件
     */
    public boolean canHistoryGoBackOrForward;
    /**
     * 要显示的URL链接
     */
    public String url;
    /**
     * webView点击a标签跳转回调，如果想要自行处理点击事件，请编辑此value
     */
    public WebLinkClickCallback webLinkClickCallback = new DefaultWebLinkClickCallback();
}
