package com.google.android.exoplayer.c;

import com.google.android.exoplayer.p;

// Stand-in for the player engine, which is not rebuilt: a DRM session; a_3 hears its errors.
public class a_2 {

    public interface a_3 {
        void a(p.a_2 e);

        void a(Exception exception);
    }
}
