package com.quabetia.player.listener;

import com.quabetia.player.ExoPlayerController;

public interface PlayerCallback {
    // Hands over the controller as soon as this callback is set on it.
    void onPlayerEvent(ExoPlayerController controller);

    // Called by ExoPlayerController.release().
    void onReleased();
}
