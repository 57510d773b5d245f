/*
 * Gson target for the video-params extra, adding status bar height and screen width.
 */
package com.dortaria.backhome.video;

import com.dortaria.backhome.annotations.NotProguard;

@NotProguard
public class VideoParamBean extends com.dpower.dpsiplib.bean.VideoParamBean {

    public int statusBarHeight = 0;

    public int screenWidth = 0;
}
