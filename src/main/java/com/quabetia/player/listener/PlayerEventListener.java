/*
 * Events PlayerController receives after adding itself to the controller: state changes, player
 * and general errors, and video size with pixel aspect ratio.
 */
package com.quabetia.player.listener;

import com.google.android.exoplayer.h_2;

public interface PlayerEventListener {
    void onStateChanged(boolean playWhenReady, int playbackState);

    void onPlayerError(h_2 error);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onError(Exception exception);
}
