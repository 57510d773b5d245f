/*
 * Declares a single progress callback that reports counts and a percentage and returns a boolean.
 */
package com.dortaria.frame.androidframe.util.updateapp;

public interface DownloadCallback {


    /**
     * 下载进度回调
     */
    boolean onDownloadProgress(int current, int count, int percent);


}
