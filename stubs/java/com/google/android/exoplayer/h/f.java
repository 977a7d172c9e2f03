package com.google.android.exoplayer.h;

import java.util.List;

// Stand-in for the player engine, which is not rebuilt: the receiver of the text renderer's cues.
public interface f {
    void a(List<a_2> cues);
}
