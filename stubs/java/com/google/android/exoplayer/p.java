package com.google.android.exoplayer;

// Stand-in for the player engine, which is not rebuilt: a renderer fed by a stream; a is its
// DRM session manager.
public class p extends aa {

    public c_2 a;

    // A DRM session error.
    public static class a_2 extends Exception {
    }
}
