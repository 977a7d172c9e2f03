package com.google.android.exoplayer.g;

// Stand-in for the player engine, which is not rebuilt: a metadata renderer; a_2 takes its metadata.
public class b {

    public interface a_2 {
        void a(Object metadata);
    }
}
