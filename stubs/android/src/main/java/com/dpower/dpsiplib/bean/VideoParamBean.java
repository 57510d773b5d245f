/*
 * Stand-in for the intercom SDK's com.dpower.dpsiplib.bean.VideoParamBean: the screens and the
 * notification the service uses, handed over as JSON (Core_Service.setVideoParams).
 */
package com.dpower.dpsiplib.bean;

public class VideoParamBean {
    public String callinActivityClassName;
    public String monitorActivityClassName;
    public int notificationIconIDSuccess;
    public int notificationIconIDFail;
    public String notificationTitle;
    public String notificationContent;
}
