package com.google.android.exoplayer.b;

// Stand-in for the player engine, which is not rebuilt: a chunk loader; a_2 hears its loads and formats.
public class f {

    public interface a_2 {
        void a(int trackType, j format, int trackSelectionReason, long trackSelectionData);

        void a(int trackType, long mediaStartTimeMs, int dataType, int trackType2, j trackFormat,
               long trackSelectionData, long mediaEndTimeMs);

        void a(int trackType, long mediaStartTimeMs, int dataType, int trackType2, j trackFormat,
               long trackSelectionData, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void b(int trackType, long first, long second);
    }
}
