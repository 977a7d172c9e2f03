package com.google.android.exoplayer.b;

// Stand-in for the player engine, which is not rebuilt: a media format.
public class j {
}
