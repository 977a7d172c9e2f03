package com.google.android.exoplayer;

// Stand-in for the player engine, which is not rebuilt: an audio track format.
public class z {
}
