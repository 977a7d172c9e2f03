package com.google.android.exoplayer.i;

// Stand-in for the player engine, which is not rebuilt: a track selector; a_2 hears its selections.
public class d {

    public interface a_2 {
        void a();
    }
}
