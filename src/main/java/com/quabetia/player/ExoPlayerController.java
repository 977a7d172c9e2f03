/*
 * Wraps a playback engine built in the constructor and implements that engine's listener
 * interfaces for state, video size, cues, metadata, decoder, load, DRM and renderer events,
 * forwarding each event to whichever listener the owning code installed. Callers set surfaces and
 * listeners, then call prepare with renderers, and later stop or release. prepare, stop, errors
 * and release move a local playerState that computePlaybackState merges with the engine's own
 * state. notifyStateChanged reports the merged state to every PlayerEventListener only when it or
 * playWhenReady changes, caching what it last reported.
 */
package com.quabetia.player;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.aa;
import com.google.android.exoplayer.b.f;
import com.google.android.exoplayer.c_2;
import com.google.android.exoplayer.d.i;
import com.google.android.exoplayer.e.h;
import com.google.android.exoplayer.f.j;
import com.google.android.exoplayer.g_2;
import com.google.android.exoplayer.h_2;
import com.google.android.exoplayer.i.d;
import com.google.android.exoplayer.i_2;
import com.google.android.exoplayer.j.q;
import com.google.android.exoplayer.n;
import com.google.android.exoplayer.p;
import com.google.android.exoplayer.r;
import com.google.android.exoplayer.z;
import com.quabetia.player.listener.DecoderErrorListener;
import com.quabetia.player.listener.MediaEventListener;
import com.quabetia.player.listener.PlayerEventListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A wrapper around {@link i_2}.
 */
public class ExoPlayerController implements f.a_2, com.google.android.exoplayer.c.a_2.a_3,
        i.a_2, h.a_2, j.a_2, com.google.android.exoplayer.g.b.a_2,
        com.google.android.exoplayer.h.f, i_2.c, d.a_2,
        n.a_2, r.a_2 {

    public interface CueListener {
        void onCues(List<com.google.android.exoplayer.h.a_2> cues);
    }

    public interface MetadataListener {
        void onMetadata(List<com.google.android.exoplayer.g.a.d> metadata);
    }

    /**
     * Created once in the constructor and never replaced; release does not null it.
     */
    private final i_2 player;
    private c_2 drmSessionManager;
    /**
     * Slot 0 of the renderers passed to prepare; null until then, which makes surface updates do
     * nothing.
     */
    private aa videoRenderer;
    /**
     * Pending surface, pushed to videoRenderer once prepare has run.
     */
    private Surface videoSurface;
    private q playerWrapper;

    private d trackSelector;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object, which must have one.
     */
    private final Handler mainHandler;
    /**
     * Copy-on-write, so listeners can be added while a callback loop iterates without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<PlayerEventListener> listeners;

    // The local state of the player: 1 after creation, errors and release,
    // 2 after stop(), 3 after prepare().
    private int playerState;
    // The state that should be reported to the player listeners.
    private int reportedPlaybackState;
    /**
     * Last playWhenReady value reported to listeners, paired with reportedPlaybackState for change
     * detection.
     */
    private boolean playWhenReady;

    private boolean trackDisabled;
    /**
     * Type 0 selection saved by setTrackDisabled(true) and restored by setTrackDisabled(false).
     */
    private int savedSelectedTrack;

    /**
     * Set only from format events for track type 0 while an info listener exists, and cleared by
     * stop.
     */
    private com.google.android.exoplayer.b.j currentFormat;

    private CueListener cueListener;
    private MetadataListener metadataListener;
    private MediaEventListener infoListener;
    private DecoderErrorListener errorListener;
    private com.quabetia.player.listener.PlayerCallback lifecycleListener;

    private final AtomicBoolean stopping = new AtomicBoolean();

    /**
     * Constructs an player.
     */
    public ExoPlayerController() {
        // Build the player and associated objects.
        player = i_2.b.a(4, 1_000, 1_000);
        player.a(this);

        playerWrapper = new q(player);
        mainHandler = new Handler();
        listeners = new CopyOnWriteArrayList<>();
        // Both states start at 1 and playWhenReady at false, so the first notifyStateChanged
        // reports only if the merged state or the engine's flag differs.
        reportedPlaybackState = 1;
        playerState = 1;

        // Start with track type 2 (cues) deselected.
        player.a(2, -1);
    }

    /**
     * Returns the internal {@link q}.
     */
    public q getPlayerWrapper() {
        return playerWrapper;
    }

    /**
     * Returns the {@link Looper} associated with the rendering thread.
     */
    public Looper getPlaybackLooper() {
        return player.a();
    }

    /**
     * Returns a {@link Handler} to share with injected renderers.
     */
    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Sets the {@link Surface} onto which video will be rendered.
     *
     * @param surface The surface.
     */
    void setVideoSurface(Surface surface) {
        videoSurface = surface;
        // Before prepare, videoRenderer is null and this only records the surface; prepare applies
        // it later.
        updateVideoSurface(false);
    }

    /**
     * Clears a {@link Surface} previously set via a call to {@link #setVideoSurface(Surface)}.
     */
    void clearVideoSurface() {
        videoSurface = null;
        updateVideoSurface(true);
    }

    private void updateVideoSurface(boolean clearing) {
        if (videoRenderer != null) {
            if (clearing) {
                // Clearing and setting use different engine calls, both with message type 1 and
                // the current surface, which is null when clearing.
                player.b(videoRenderer, 1, videoSurface);
            } else {
                player.a(videoRenderer, 1, videoSurface);
            }
        }

    }

    /**
     * Sets the listener to inform of cue changes.
     */
    /* package */ void setCueListener(CueListener listener) {
        this.cueListener = listener;
    }

    /* package */ void setMetadataListener(MetadataListener listener) {
        this.metadataListener = listener;
    }

    void addListener(PlayerEventListener listener) {
        listeners.add(listener);
    }

    void setMediaEventListener(MediaEventListener listener) {

        this.infoListener = listener;
    }

    void setErrorListener(DecoderErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Sets whether the track of type 0 is disabled. Disabling it also clears the video surface.
     *
     * @param disabled True to disable the track, false to restore the previously selected one.
     */
    /* package */ void setTrackDisabled(boolean disabled) {
        // Repeated calls with the same value are ignored, so a second disable cannot overwrite the
        // saved selection with -1.
        if (trackDisabled == disabled) {
            return;
        }

        trackDisabled = disabled;
        if (disabled) {
            savedSelectedTrack = getSelectedTrack(0);
            setSelectedTrack(0, -1);
            // Re-enabling restores only the selection; the surface must be supplied again through
            // setVideoSurface.
            clearVideoSurface();
        } else {
            setSelectedTrack(0, savedSelectedTrack);
        }
    }

    /**
     * Returns whether the track is disabled.
     *
     * @return True if the track is disabled, false otherwise.
     */
    /* package */ boolean isTrackDisabled() {
        return trackDisabled;
    }

    private int getSelectedTrack(int type) {
        return player.a(type);
    }

    private void setSelectedTrack(int type, int index) {
        player.a(type, index);
        // Deselecting type 2 pushes an empty cue list so cues already shown are cleared; the
        // constructor's direct deselect of type 2 skips this.
        if ((type == 2) && (index < 0)) {
            if (cueListener != null) {
                cueListener.onCues(Collections.emptyList());
            }
        }
    }

    private int computePlaybackState() {
        // After stop the reported state is 2 whatever the engine says.
        if (playerState == 2) {
            return 2;
        }

        int internalPlaybackState = player.b();

        // While playerState is 3, an engine state of 1 is reported as 2 instead.
        if (playerState == 3 && internalPlaybackState == 1) {
            return 2;
        }

        return internalPlaybackState;
    }

    private void notifyStateChanged() {
        // Reads the engine's current flag rather than callback arguments, so every caller,
        // including stop and handleError, reports the same merged view.
        boolean playWhenReady = player.c();
        int playbackState = computePlaybackState();
        if ((this.playWhenReady != playWhenReady) || (reportedPlaybackState != playbackState)) {
            for (PlayerEventListener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }

            // The cache is updated after the loop and only on change, so repeated callbacks with
            // unchanged values notify nobody.
            this.playWhenReady = playWhenReady;
            reportedPlaybackState = playbackState;
        }
    }

    public void notifyMetadata(List<com.google.android.exoplayer.g.a.d> text) {
        // Metadata is dropped while no listener is set or track type 3 is deselected (index -1).
        if ((metadataListener != null) && (getSelectedTrack(3) != -1)) {
            metadataListener.onMetadata(text);
        }
    }

    @Override
    public void a(Object metadata) {
        // The payload is cast without a check; an object that is not a List throws
        // ClassCastException here.
        notifyMetadata((List) metadata);
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        notifyStateChanged();
    }

    @Override
    public void a(h_2 error) {
        // Resets playerState but, unlike handleError, does not call notifyStateChanged, so
        // listeners get onPlayerError without a state report.
        playerState = 1;
        for (PlayerEventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    public void prepare(aa[] renderers, d trackSelector) {
        // Needs an array of at least four slots; null slots are filled in place with new g_2
        // instances, so the caller's array is modified.
        for (int i = 0; i < 4; i++) {
            if (renderers[i] == null) {
                renderers[i] = new g_2();
            }
        }
        videoRenderer = renderers[0];

        // The DRM session manager comes from slot 0 if it is a p, else from slot 1 if that is a p,
        // else null.
        c_2 rendererDrmManager = ((videoRenderer instanceof p) ?
                ((p) videoRenderer).a :
                renderers[1] instanceof p ? ((p) renderers[1]).a : null);

        drmSessionManager = rendererDrmManager;
        this.trackSelector = trackSelector;
        // Applies any surface set before prepare, now that videoRenderer exists, before the
        // renderers are handed to the engine.
        updateVideoSurface(false);

        player.a(renderers);
        playerState = 3;
    }

    void release() {
        if (player != null) {
            if (lifecycleListener != null) {
                // The lifecycle callback runs before the engine call at the end.
                lifecycleListener.onReleased();
            }

            playerState = 1;
            videoSurface = null;

            player.e();
        }
    }

    void stop() {
        // The engine call is made only when prepared; stopping an already stopped or failed player
        // only resets local state.
        if (playerState == 3) {
            player.d();
        }

        currentFormat = null;

        playerState = 2;
        // With playerState at 2 this always computes state 2, announced only if it differs from
        // the last report.
        notifyStateChanged();

        stopping.set(false);
    }

    void setPlayWhenReady(boolean playWhenReady) {
        player.a(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.c();
    }

    @Override
    public void b() {
        // Do nothing.
    }

    @Override
    public void a() {
        // Do nothing.
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        for (PlayerEventListener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void a(Surface surface) {
        // Do nothing.
    }

    @Override
    public void b(int decoderCounterType, long elapsedMs) {
        // Do nothing.
    }

    @Override
    public void b(int trackType, long first, long second) {
        // Do nothing.
    }

    @Override
    public void a(List<com.google.android.exoplayer.h.a_2> cues) {
        // Cues are forwarded only while track type 2 is selected, matching the empty list sent on
        // deselect.
        if ((cueListener != null) && (getSelectedTrack(2) != -1)) {
            cueListener.onCues(cues);
        }
    }

    @Override
    public void a(int decoderCounterType, long elapsedMs) {

        if (infoListener != null) {
            infoListener.onDecoderInitialized(decoderCounterType, elapsedMs);
        }

    }

    @Override
    public void a(int trackType, z format) {
        if (infoListener != null) {
            infoListener.onAudioTrackChanged(trackType, format);
        }
    }

    @Override
    public void c(int droppedFrames, long elapsedMs, long durationMs) {
        if (infoListener != null) {
            infoListener.onDroppedFrames(droppedFrames, elapsedMs, durationMs);
        }
    }

    @Override
    public void a(int bufferSize, long bufferSizeMs, long elapsedMs) {
        if (errorListener != null) {
            errorListener.onBufferUnderrun(bufferSize, bufferSizeMs, elapsedMs);
        }
    }

    @Override
    public void a(int trackType, IOException error) {
        if (errorListener != null) {
            errorListener.onLoadError(trackType, error);
        }
    }

    @Override
    public void a(String decoderName, long initializedTimestampMs,
                                     long initializationDurationMs) {
        if (infoListener != null) {
            infoListener.onDecoderNameReported(decoderName, initializedTimestampMs, initializationDurationMs);
        }
    }

    @Override
    public void a(MediaCodec.CryptoException error) {
        if (errorListener != null) {
            errorListener.onCryptoError(error);
        }
    }

    @Override
    public void a(com.google.android.exoplayer.a.c.d error) {
        if (errorListener != null) {
            errorListener.onDecoderInitError(error);
        }
    }

    @Override
    public void a(com.google.android.exoplayer.a.c.f error) {
        if (errorListener != null) {
            errorListener.onDecoderCreateError(error);

        }
    }

    public void seekTo(long positionMs) {
        player.a(positionMs);
    }

    @Override
    public void a(int trackType, com.google.android.exoplayer.b.j format, int trackSelectionReason, long trackSelectionData) {
        // The early return also skips updating currentFormat, so it is tracked only while an info
        // listener is set.
        if (infoListener == null) {
            return;
        }

        // Type 0 events go out as downstream format changes and type 1 as upstream discards; other
        // types are ignored.
        if (trackType == 0) {
            currentFormat = format;
            infoListener.onDownstreamFormatChanged(format, trackSelectionReason, trackSelectionData);
        } else if (trackType == 1) {
            infoListener.onUpstreamDiscarded(format, trackSelectionReason, trackSelectionData);
        }
    }

    @Override
    public void a(int trackType, long mediaStartTimeMs, int dataType, int trackType2, com.google.android.exoplayer.b.j trackFormat, long trackSelectionData, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        if (infoListener != null) {
            infoListener.onLoadCompleted(trackType, mediaStartTimeMs, dataType, trackType2, trackFormat, trackSelectionData, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
        }
    }

    @Override
    public void a(int trackType, long mediaStartTimeMs, int dataType, int trackType2, com.google.android.exoplayer.b.j trackFormat, long trackSelectionData, long mediaEndTimeMs) {
        if (infoListener != null) {
            infoListener.onLoadStarted(trackType, mediaStartTimeMs, dataType, trackType2, trackFormat, trackSelectionData, mediaEndTimeMs);
        }
    }

    @Override
    public void a(p.a_2 e) {
        if (errorListener != null) {
            errorListener.onDrmSessionError(e);
        }
    }

    @Override
    public void a(Exception exception) {
        if (errorListener != null) {
            errorListener.onRendererError(exception);
        }
    }

    public void handleError(Exception exception) {
        // Order is decoder listener, then every PlayerEventListener, then the drop to state 1 and
        // a state report, which now passes the engine's own state through unchanged.
        if(errorListener != null)
            errorListener.onDecoderError(exception);

        for (PlayerEventListener listener : listeners) {
            listener.onError(exception);
        }

        playerState = 1;
        notifyStateChanged();

    }

    public void setLifecycleListener(com.quabetia.player.listener.PlayerCallback listener) {
        this.lifecycleListener = listener;
        // A new listener is handed this controller at once; passing null just clears it.
        if (this.lifecycleListener != null)
            this.lifecycleListener.onPlayerEvent(this);
    }
}
