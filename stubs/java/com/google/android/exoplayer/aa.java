package com.google.android.exoplayer;

// Stand-in for the player engine, which is not rebuilt: the renderer base.
public abstract class aa {
}
