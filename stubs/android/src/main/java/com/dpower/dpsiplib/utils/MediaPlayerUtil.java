/*
 * Stand-in for the intercom SDK's com.dpower.dpsiplib.utils.MediaPlayerUtil: plays the ring tone and
 * reads and sets stream volumes.
 */
package com.dpower.dpsiplib.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MediaPlayerUtil {
    private static MediaPlayer player;

    public static synchronized void play(Context context, int rawResId, boolean loop) {
        stop();
        player = MediaPlayer.create(context, rawResId);
        if (player == null) {
            return;
        }
        player.setLooping(loop);
        player.setOnCompletionListener(mp -> stop());
        player.start();
    }

    public static synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public static synchronized boolean isPlaying() {
        return player != null;
    }

    public static int getStreamVolume(AudioManager audioManager, int streamType) {
        return audioManager.getStreamVolume(streamType);
    }

    /** The volume as a share of the stream's maximum, 0..1. */
    public static float getStreamVolumeRatio(AudioManager audioManager, int streamType) {
        int max = audioManager.getStreamMaxVolume(streamType);
        return max == 0 ? 0 : (float) audioManager.getStreamVolume(streamType) / max;
    }

    public static void setStreamVolume(AudioManager audioManager, int streamType, int volume) {
        audioManager.setStreamVolume(streamType, volume, 0);
    }

    /** ratio: a share of the stream's maximum, 0..1. */
    public static void setStreamVolume(AudioManager audioManager, int streamType, float ratio) {
        setStreamVolume(audioManager, streamType, Math.round(ratio * audioManager.getStreamMaxVolume(streamType)));
    }
}
