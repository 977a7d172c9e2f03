package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the player engine, which is not rebuilt: the player. It keeps its state (1 idle,
// 3 buffering, 4 ready), its selected track per renderer and playWhenReady, and reports each
// change to its listeners on the main thread. It decodes nothing: prepared renderers are ready
// once the buffer time has passed.
public class i_2 {

    public interface c {
        void a(boolean playWhenReady, int playbackState);

        void a(h_2 error);

        void b();
    }

    public static class b {
        public static i_2 a(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new i_2(rendererCount, minBufferMs, minRebufferMs);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<c> listeners = new CopyOnWriteArrayList<>();
    private final int[] selectedTracks;
    private final int minBufferMs;
    private final int minRebufferMs;
    private final Runnable ready = () -> setState(4);
    private int state = 1;
    private boolean playWhenReady;

    private i_2(int rendererCount, int minBufferMs, int minRebufferMs) {
        selectedTracks = new int[rendererCount];
        this.minBufferMs = minBufferMs;
        this.minRebufferMs = minRebufferMs;
    }

    public void a(c listener) {
        listeners.add(listener);
    }

    public int a(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    public void a(int rendererIndex, int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
    }

    // Nothing renders here, so the main thread stands for the rendering thread.
    public Looper a() {
        return handler.getLooper();
    }

    // Messages to a renderer (the video surface): nothing renders, so nothing takes them.
    public void a(aa renderer, int messageType, Object message) {
    }

    public void b(aa renderer, int messageType, Object message) {
    }

    public int b() {
        return state;
    }

    public boolean c() {
        return playWhenReady;
    }

    public void a(aa[] renderers) {
        handler.postDelayed(ready, minBufferMs);
    }

    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            report();
        }
    }

    public void a(long positionMs) {
        if (state == 4) {
            setState(3);
            handler.postDelayed(ready, minRebufferMs);
        }
    }

    public void d() {
        handler.removeCallbacks(ready);
        setState(1);
    }

    public void e() {
        handler.removeCallbacks(ready);
        listeners.clear();
        state = 1;
    }

    private void setState(int state) {
        this.state = state;
        report();
    }

    private void report() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(() -> {
            for (c listener : listeners) {
                listener.a(playWhenReady, state);
            }
        });
    }
}
