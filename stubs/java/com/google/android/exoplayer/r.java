package com.google.android.exoplayer;

import android.media.MediaCodec;

import com.google.android.exoplayer.a.c.d;

// Stand-in for the player engine, which is not rebuilt: a codec renderer; a_2 hears its decoder.
public class r {

    public interface a_2 {
        void a(int decoderCounterType, long elapsedMs);

        void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);

        void a(MediaCodec.CryptoException error);

        void a(d error);
    }
}
