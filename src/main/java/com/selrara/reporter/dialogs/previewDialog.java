/*
 * Starts playing the file at path in a VideoView as soon as the dialog is built. releasePlayer
 * stops playback and frees the player, so it belongs where the dialog is closed.
 */
package com.selrara.reporter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.VideoView;

import com.selrara.reporter.R;

/*
    Dsc: Plays a finished video
*/
public class previewDialog extends Dialog {
    private VideoView videoView;

    public previewDialog(Context context, String path) {
        super(context);
        setContentView(R.layout.dialog_preview);
        videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(path);
        videoView.start();
    }

    public void releasePlayer() {
        videoView.stopPlayback();
    }
}
