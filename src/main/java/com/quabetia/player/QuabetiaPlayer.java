/*
 * Gives a small public facade that builds a PlayerController from the caller's views, state
 * callback, context and URI, initializes it, and forwards playback commands to it.
 * initQuabetiaPlayer must run first, because every other method dereferences the controller it
 * creates.
 */
package com.quabetia.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.quabetia.player.listener.QuabetiaPlayerState;

/**
 * Keep stops code shrinking from removing or renaming this public entry point.
 */
@Keep
public class QuabetiaPlayer {

    /**
     * Values for the type argument of both play methods.
     */
    public static final int TYPE_RTMP = 1;
    public static final int TYPE_DASH = 2;
    public static final int TYPE_HLS = 3;
    private PlayerController mQuabetiaExoMedia;

    public void initQuabetiaPlayer(SurfaceView surfaceView, AspectRatioFrameLayout aspectRatioFrameLayout, final TextView textView, QuabetiaPlayerState quabetiaPlayerState, Context context, Uri uri) {
        mQuabetiaExoMedia = new PlayerController(surfaceView, aspectRatioFrameLayout, textView, quabetiaPlayerState, context, uri);
        mQuabetiaExoMedia.initialize();
    }

    public void play(Uri uri, int type) {
        mQuabetiaExoMedia.play(uri, type);
    }

    public void play(Uri uri, int type, int bufferDuration) {
        mQuabetiaExoMedia.play(uri, type, bufferDuration);
    }

    public void pause() {
        mQuabetiaExoMedia.pausePlayback();
    }

    public void seekTo(long position) {
        mQuabetiaExoMedia.seekTo(position);
    }

    public void stop() {
        mQuabetiaExoMedia.stopPlayback();
    }

    public void setMute() {
        mQuabetiaExoMedia.toggleMute();
    }

    public void setVideoSize(int width, int height) {
        mQuabetiaExoMedia.setVideoSize(width, height);
    }

}
