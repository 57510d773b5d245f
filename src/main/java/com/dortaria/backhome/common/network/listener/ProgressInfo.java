package com.dortaria.backhome.common.network.listener;

/**
 * How far a download has come.
 */
public class ProgressInfo {
    public long bytesRead;
    /**
     * -1 when the server did not say.
     */
    public long contentLength;
    public boolean done;

    public ProgressInfo(long bytesRead, long contentLength, boolean done) {
        this.bytesRead = bytesRead;
        this.contentLength = contentLength;
        this.done = done;
    }
}
