package com.google.android.exoplayer;

// Stand-in for the player engine, which is not rebuilt: a DRM session manager.
public class c_2 {
}
