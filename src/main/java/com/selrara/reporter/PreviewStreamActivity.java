/*
 * Previews a stream URL typed into mEditText through QuabetiaPlayer, guessing the stream type from
 * the URL's ending. The play button, state label and progress bar follow the state QuabetiaPlayer
 * reports back, not the taps themselves.
 */
package com.selrara.reporter;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.quabetia.player.QuabetiaPlayer;
import com.quabetia.player.listener.QuabetiaPlayerState;

import butterknife.ButterKnife;

public class PreviewStreamActivity extends AppCompatActivity implements QuabetiaPlayerState {

    /**
     * Indexed by playbackState 1 to 5; index 0 is never used, and a state above 5 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] STATES = {"", "idle", "preparing", "buffering", "ready", "ended"};

    // Bound by PreviewStreamActivity_ViewBinding.
    SurfaceView surfaceView;
    ProgressBar progressBar;
    TextView debugText;
    TextView stateText;
    ImageView playBtn;
    ImageView smallBtn;
    ImageView muteBtn;
    EditText mEditText;
    AspectRatioFrameLayout aspectRatioFrameLayout;

    private QuabetiaPlayer quabetiaPlayer;
    /**
     * Changed only in onStateChanged, so the play button's action follows what the player reports.
     */
    private boolean playing;
    private boolean small;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_stream);
        ButterKnife.bind(this);
        quabetiaPlayer = new QuabetiaPlayer();
        // This activity serves as both the Context and the state listener.
        quabetiaPlayer.initQuabetiaPlayer(surfaceView, aspectRatioFrameLayout, debugText, this, this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the stream when the screen is destroyed.
        quabetiaPlayer.stop();
    }

    /*
        Dsc: play the url (rtmp:, .mpd for DASH, .m3u8 for HLS), or pause it
    */
    void setPlayBtn() {
        if (playing) {
            quabetiaPlayer.pause();
            return;
        }
        String url = mEditText.getText().toString();
        // Anything not ending exactly in ".mpd" or ".m3u8" is treated as RTMP; the match is
        // case-sensitive, so ".M3U8" or a query string after the extension also falls through to
        // RTMP.
        int type = QuabetiaPlayer.TYPE_RTMP;
        if (url.endsWith(".mpd")) {
            type = QuabetiaPlayer.TYPE_DASH;
        } else if (url.endsWith(".m3u8")) {
            type = QuabetiaPlayer.TYPE_HLS;
        }
        quabetiaPlayer.play(Uri.parse(url), type);
    }

    /*
        Dsc: switch between a small and the full video size
    */
    void setScreenSize() {
        small = !small;
        if (small) {
            // Converts 240 dp to pixels with a 16:9 height: at density 2.0 that is 480 px wide and
            // 480 * 9 / 16 = 270 px high.
            int width = (int) (240 * getResources().getDisplayMetrics().density);
            quabetiaPlayer.setVideoSize(width, width * 9 / 16);
        } else {
            quabetiaPlayer.setVideoSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    void setMute() {
        quabetiaPlayer.setMute();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        playing = playWhenReady;
        playBtn.setImageResource(playWhenReady ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        stateText.setText(STATES[playbackState]);
        // Visible only while preparing (2); buffering and the other states hide it.
        progressBar.setVisibility(playbackState == STATE_PREPARING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(Exception error) {
        stateText.setText(error.toString());
        // No progress comes after an error, so the bar is hidden.
        progressBar.setVisibility(View.GONE);
    }
}
