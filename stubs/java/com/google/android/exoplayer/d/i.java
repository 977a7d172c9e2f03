package com.google.android.exoplayer.d;

import java.io.IOException;

// Stand-in for the player engine, which is not rebuilt: a media extractor; a_2 hears its load errors.
public class i {

    public interface a_2 {
        void a(int trackType, IOException error);
    }
}
