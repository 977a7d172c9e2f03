package com.google.android.exoplayer.a.c;

// Stand-in for the player engine, which is not rebuilt: a decoder initialisation error.
public class d extends Exception {
}
