/*
 * Drives an ExoPlayerController for a screen. initialize creates the controller, receives it back
 * through onPlayerEvent, registers for surface callbacks and starts a one-second timer. play
 * prepares a stream only when the Uri changes, then starts playback after a delay posted to the
 * main thread; the surface callbacks attach and detach the video output. State changes and errors
 * from the controller update the debug TextView and go on to QuabetiaPlayerState, and each timer
 * tick counts seconds spent in the current state. Every method that uses player needs initialize
 * to have run first.
 */
package com.quabetia.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.aa;
import com.google.android.exoplayer.h_2;
import com.google.android.exoplayer.p;
import com.quabetia.player.listener.PlayerCallback;
import com.quabetia.player.listener.PlayerEventListener;
import com.quabetia.player.listener.QuabetiaPlayerState;

import java.util.Timer;

/**
 * Runs an {@link ExoPlayerController} for {@link QuabetiaPlayer}: gives it the surface and the
 * renderers, and reports its state and errors to the TextView and the QuabetiaPlayerState.
 */
class PlayerController implements PlayerCallback, PlayerEventListener, SurfaceHolder.Callback,
        TickTask.TickListener {

    private final SurfaceView surfaceView;
    private final AspectRatioFrameLayout aspectRatioFrameLayout;
    private final TextView textView;
    private final QuabetiaPlayerState quabetiaPlayerState;
    private final AudioManager audioManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A daemon timer; once onReleased cancels it, it cannot be scheduled again, so initialize can
     * run only once per instance.
     */
    private final Timer timer = new Timer(true);
    private final TickTask tickTask = new TickTask(this);
    private ExoPlayerController player;
    private Uri uri;
    /**
     * Set after the first prepare; together with uri it decides whether play has to prepare again.
     */
    private boolean prepared;
    private boolean muted;
    /**
     * Starts at 1, the idle state in QuabetiaPlayerState's numbering, and is shown until the first
     * state change arrives.
     */
    private int playbackState = 1;
    // Ticks (seconds) since the last state change.
    private int ticks;

    PlayerController(SurfaceView surfaceView, AspectRatioFrameLayout aspectRatioFrameLayout, TextView textView, QuabetiaPlayerState quabetiaPlayerState, Context context, Uri uri) {
        this.surfaceView = surfaceView;
        this.aspectRatioFrameLayout = aspectRatioFrameLayout;
        this.textView = textView;
        this.quabetiaPlayerState = quabetiaPlayerState;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.uri = uri;
    }

    void initialize() {
        // Setting the listener calls onPlayerEvent at once, so player is assigned before the
        // surface callback registered below can use it.
        new ExoPlayerController().setLifecycleListener(this);
        surfaceView.getHolder().addCallback(this);
        // Delay 0 and period 1000 ms: the first tick fires right away, then one every second.
        timer.schedule(tickTask, 0, 1000);
    }

    @Override
    public void onPlayerEvent(ExoPlayerController controller) {
        player = controller;
        player.addListener(this);
    }

    // The controller is released: no more ticks, and the sound is given back.
    @Override
    public void onReleased() {
        timer.cancel();
        // Muting changes the device's music stream, not just this player, so it is undone when the
        // controller goes away.
        if (muted) {
            toggleMute();
        }
    }

    void play(Uri uri, int type) {
        play(uri, type, 0);
    }

    /**
     * Prepares the stream unless it is the one already prepared, then starts playing once
     * bufferDuration milliseconds have passed.
     */
    void play(Uri uri, int type, int bufferDuration) {
        // Example: play(a) prepares a; play(a) again only schedules playback; play(b) stops a and
        // prepares b. The uri argument must be non-null, since equals is called on it.
        if (!prepared || !uri.equals(this.uri)) {
            if (prepared) {
                player.stop();
            }
            this.uri = uri;
            player.prepare(buildRenderers(type), null);
            prepared = true;
        }
        // Even with bufferDuration 0 this runs on a later pass of the main loop, not inside play.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.setPlayWhenReady(true);
            }
        }, bufferDuration);
    }

    // One slot per track type: 0 video, 1 audio, 2 text, 3 metadata; prepare fills empty slots.
    private aa[] buildRenderers(int type) {
        aa[] renderers = {new p(), new p(), null, null};
        // For RTMP, slots 2 and 3 stay null; for DASH and HLS, only slot 3 does.
        if (type != QuabetiaPlayer.TYPE_RTMP) {
            // DASH and HLS streams carry captions.
            renderers[2] = new p();
        }
        return renderers;
    }

    void pausePlayback() {
        player.setPlayWhenReady(false);
    }

    void seekTo(long position) {
        player.seekTo(position);
    }

    void stopPlayback() {
        player.stop();
        // release leads to onReleased, which cancels the timer and restores sound.
        player.release();
    }

    void toggleMute() {
        muted = !muted;
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
    }

    void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams params = aspectRatioFrameLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        aspectRatioFrameLayout.setLayoutParams(params);
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        this.playbackState = playbackState;
        // Reset so the debug text counts seconds in the new state from zero.
        ticks = 0;
        tickTask.matchTick(playbackState);
        textView.setText(debugText());
        quabetiaPlayerState.onStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlayerError(h_2 error) {
        onError(error);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Example: 1920x1080 with pixel ratio 1.0 gives 1920 / 1080 ≈ 1.78.
        aspectRatioFrameLayout.setAspectRatio(width * pixelWidthHeightRatio / height);
    }

    @Override
    public void onError(Exception exception) {
        textView.setText(exception.toString());
        quabetiaPlayerState.onError(exception);
    }

    // Runs on the timer's thread.
    @Override
    public void onTick() {
        // Views may only be touched on the main thread, so the count and the text update are
        // posted there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ticks++;
                textView.setText(debugText());
            }
        });
    }

    private String debugText() {
        return "playWhenReady:" + player.getPlayWhenReady() + " playbackState:" + playbackState + " (" + ticks + " s)";
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setVideoSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching here keeps the player from drawing into a surface that is being destroyed.
        player.clearVideoSurface();
    }
}
