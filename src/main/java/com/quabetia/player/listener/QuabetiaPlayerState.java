package com.quabetia.player.listener;

/**
 * The app's callback for the player's state (1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended)
 * and errors, called on the main thread.
 */
public interface QuabetiaPlayerState {
    int STATE_PREPARING = 2;

    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception error);
}
