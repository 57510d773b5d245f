/*
 * Stand-in for the intercom SDK's com.dpower.dpsiplib.CallConfig: what one call needs.
 */
package com.dpower.dpsiplib;

import android.content.Context;
import android.view.SurfaceView;

public class CallConfig {
    /** The other end of the call. */
    public SipUser remoteUser;
    /** Set by the screen once the user has picked video or speaker. */
    public boolean answered;

    private SurfaceView videoSurface;

    public CallConfig(Context context) {
    }

    /** Where the remote video would be drawn; the stand-in has no video stream to draw. */
    public void setVideoSurface(SurfaceView surface) {
        videoSurface = surface;
    }
}
