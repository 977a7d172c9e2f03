package com.google.android.exoplayer.a.c;

// Stand-in for the player engine, which is not rebuilt: a decoder creation error.
public class f extends Exception {
}
