package com.google.android.exoplayer.f;

import com.google.android.exoplayer.a.c.f;
import com.google.android.exoplayer.z;

// Stand-in for the player engine, which is not rebuilt: an audio renderer; a_2 hears its track events.
public class j {

    public interface a_2 {
        void a(int trackType, z format);

        void a(int bufferSize, long bufferSizeMs, long elapsedMs);

        void a(f error);
    }
}
