package com.google.android.exoplayer;

// Stand-in for the player engine, which is not rebuilt: a playback error.
public class h_2 extends Exception {
}
