/*
 * Progress report whose done flag is set when the body reaches end of stream.
 */
package com.dortaria.backhome.common.network.listener;

/**
 * How far a download has come.
 */
public class ProgressInfo {
    public boolean done;

    public ProgressInfo(boolean done) {
        this.done = done;
    }
}
