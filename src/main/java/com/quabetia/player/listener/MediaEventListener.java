/*
 * Callbacks for decoder setup timings, audio track and format changes, dropped frames, and the
 * start and completion of each load with its media time range.
 */
package com.quabetia.player.listener;

import com.google.android.exoplayer.b.j;
import com.google.android.exoplayer.z;

public interface MediaEventListener {
    void onDecoderInitialized(int decoderCounterType, long elapsedMs);

    void onAudioTrackChanged(int trackType, z format);

    void onDroppedFrames(int droppedFrames, long elapsedMs, long durationMs);

    void onDecoderNameReported(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onDownstreamFormatChanged(j format, int trackSelectionReason, long trackSelectionData);

    void onUpstreamDiscarded(j format, int trackSelectionReason, long trackSelectionData);

    /**
     * Takes onLoadStarted's seven parameters in the same order, then adds real time and load
     * duration, so the two calls can be paired.
     */
    void onLoadCompleted(int trackType, long mediaStartTimeMs, int dataType, int trackType2, j trackFormat,
                         long trackSelectionData, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

    void onLoadStarted(int trackType, long mediaStartTimeMs, int dataType, int trackType2, j trackFormat,
                       long trackSelectionData, long mediaEndTimeMs);
}
