package com.selrara.reporter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.reporter.R;

import java.io.File;
import java.io.IOException;

/**
 * Records from the microphone into a new .3gp file in the app's Reporter folder (mFileName) and
 * plays it back. The flags, as newUploadActivity reads them:
 * mStartRecording: the recorder is running (not paused, not stopped).
 * mPausePlaying: the recorder was paused by pauseAudio and waits for resumeAudio.
 * mStartPlaying: a tap on Play starts playback, that is, no player is open.
 * isPlaying: the player is playing.
 */
public class audioRecordDialog extends Dialog {
    public String mFileName;
    public boolean mStartRecording = false, mStartPlaying = true, mPausePlaying = false, isPlaying = false;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private TextView txt_status;
    private Button btn_record, btn_play;

    public audioRecordDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_audio_record);
        txt_status = findViewById(R.id.txt_status);
        btn_record = findViewById(R.id.btn_record);
        btn_play = findViewById(R.id.btn_play);

        btn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder == null) {
                    startRecording();
                } else {
                    stopRecording(true);
                }
            }
        });
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStartPlaying) {
                    startPlaying();
                } else {
                    stopPlaying();
                }
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void startRecording() {
        stopPlaying();
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Reporter");
        dir.mkdirs();
        mFileName = new File(dir, "audio_" + System.currentTimeMillis() + ".3gp").getPath();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
            mRecorder.start();
            mStartRecording = true;
            txt_status.setText("Recording...");
            btn_record.setText("Stop");
            btn_play.setEnabled(false);
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void pauseAudio() {
        mRecorder.pause();
        mStartRecording = false;
        mPausePlaying = true;
        txt_status.setText("Paused");
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void resumeAudio() {
        mRecorder.resume();
        mStartRecording = true;
        mPausePlaying = false;
        txt_status.setText("Recording...");
    }

    /**
     * Finishes the file, if a recorder is open (running or paused). showStopped is true while the
     * dialog stays on screen, so it shows the stopped state and offers playback.
     */
    public void stopRecording(boolean showStopped) {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded; the empty file is then left out
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
            if (showStopped) {
                txt_status.setText("Recording stopped");
                btn_record.setText("Record");
                btn_play.setEnabled(true);
            }
        }
        mStartRecording = false;
        mPausePlaying = false;
    }

    private void startPlaying() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
        mStartPlaying = false;
        btn_play.setText("Stop");
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
            isPlaying = true;
        } catch (IOException e) {
            e.printStackTrace();
            stopPlaying();
        }
    }

    public void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mStartPlaying = true;
        isPlaying = false;
        btn_play.setText("Play");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A recording still running when the dialog goes away is finished here, before the
        // dismiss listener reads mFileName; a paused one is left to that listener.
        if (mStartRecording) {
            stopRecording(false);
        }
    }
}
