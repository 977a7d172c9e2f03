package com.google.android.exoplayer.h;

// Stand-in for the player engine, which is not rebuilt: a cue (a piece of subtitle text).
public class a_2 {
}
