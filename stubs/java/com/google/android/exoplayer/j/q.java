package com.google.android.exoplayer.j;

import com.google.android.exoplayer.i_2;

// Stand-in for the player engine, which is not rebuilt: a wrapper around the player.
public class q {

    private final i_2 a;

    public q(i_2 a) {
        this.a = a;
    }
}
