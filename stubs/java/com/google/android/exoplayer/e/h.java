package com.google.android.exoplayer.e;

// Stand-in for the player engine, which is not rebuilt: a decoder counter; a_2 hears its counts.
public class h {

    public interface a_2 {
        void b(int decoderCounterType, long elapsedMs);
    }
}
