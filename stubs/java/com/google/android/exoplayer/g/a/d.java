package com.google.android.exoplayer.g.a;

// Stand-in for the player engine, which is not rebuilt: a metadata item.
public class d {
}
