/*
 * Callbacks for buffer underruns, load failures per track type, crypto and DRM session errors,
 * decoder setup failures and renderer and decoder exceptions; underruns also report the buffer
 * size and timings.
 */
package com.quabetia.player.listener;

import android.media.MediaCodec;

import com.google.android.exoplayer.a.c.d;
import com.google.android.exoplayer.a.c.f;
import com.google.android.exoplayer.p;

import java.io.IOException;

public interface DecoderErrorListener {
    void onBufferUnderrun(int bufferSize, long bufferSizeMs, long elapsedMs);

    void onLoadError(int trackType, IOException error);

    void onCryptoError(MediaCodec.CryptoException error);

    void onDecoderInitError(d error);

    void onDecoderCreateError(f error);

    void onDrmSessionError(p.a_2 error);

    void onRendererError(Exception exception);

    void onDecoderError(Exception exception);
}
