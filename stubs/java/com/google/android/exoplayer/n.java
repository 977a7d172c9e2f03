package com.google.android.exoplayer;

import android.view.Surface;

// Stand-in for the player engine, which is not rebuilt: a video renderer; a_2 hears its frames.
public class n {

    public interface a_2 {
        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void a(Surface surface);

        void c(int droppedFrames, long elapsedMs, long durationMs);
    }
}
