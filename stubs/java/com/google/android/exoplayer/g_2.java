package com.google.android.exoplayer;

// Stand-in for the player engine, which is not rebuilt: a renderer with nothing to render.
public class g_2 extends aa {
}
