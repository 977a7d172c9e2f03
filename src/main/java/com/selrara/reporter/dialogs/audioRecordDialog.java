package com.selrara.reporter.dialogs;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be written
public class audioRecordDialog extends Dialog {
    public String mFileName;
    public boolean mStartRecording, mStartPlaying, mPausePlaying, isPlaying;
    public audioRecordDialog(Context context) { super(context); }
    public void pauseAudio() { }
    public void resumeAudio() { }
    public void stopRecording(boolean b) { }
    public void stopPlaying() { }
}
