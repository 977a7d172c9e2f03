/*
 * onCreate parses the video once into movie, which trim and onDestroy then share; it measures the
 * longest track in milliseconds and uses that as the range of both seek bars, so bar positions,
 * player positions and sample times are all in milliseconds. trim first snaps the start to a key
 * frame, then cuts every track by its own sample times from sampleTimes and writes the result.
 * When parsing fails the screen closes before any view or listener is set up, and movie stays
 * null, which onDestroy checks.
 */
package com.selrara.reporter;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.selrara.reporter.util.PrefHelper;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the video given as "filePath". The user sets a start and an end (seek bars in
 * milliseconds); Trim writes the part between them to a new .mp4 in the Reporter folder, stores
 * its path as PREF_KEY_VIDEO_TRIMMED_PATH for newUploadActivity and finishes. mp4parser copies the
 * samples without decoding them.
 */
public class videoTrimmerActivity extends AppCompatActivity {

    private String filePath;
    private Movie movie;
    private VideoView video_view;
    private SeekBar seek_start, seek_end;
    private TextView txt_start, txt_end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);
        filePath = getIntent().getStringExtra("filePath");
        try {
            movie = MovieCreator.build(filePath);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(this, "Cannot read this video", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Track durations are in each track's timescale units, so multiplying by 1000 before
        // dividing gives whole milliseconds; for example 441000 units at timescale 44100 give
        // 10000 ms, and the longest track sets the length.
        long duration = 0;
        for (Track track : movie.getTracks()) {
            duration = Math.max(duration, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
        }

        video_view = findViewById(R.id.video_view);
        video_view.setVideoPath(filePath);
        video_view.start();

        txt_start = findViewById(R.id.txt_start);
        txt_end = findViewById(R.id.txt_end);
        seek_start = findViewById(R.id.seek_start);
        seek_end = findViewById(R.id.seek_end);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The video jumps to the point being set, so the user sees where the cut falls.
                video_view.seekTo(progress);
                showTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seek_start.setMax((int) duration);
        seek_end.setMax((int) duration);
        seek_end.setProgress((int) duration);
        // The listeners are attached only after the end bar is moved to the full length, so that
        // first move does not seek the video to its end.
        seek_start.setOnSeekBarChangeListener(listener);
        seek_end.setOnSeekBarChangeListener(listener);
        showTimes();

        findViewById(R.id.btn_trim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bars do not keep start below end on their own; trim rejects such a pair.
                trim(seek_start.getProgress(), seek_end.getProgress());
            }
        });
    }

    private void showTimes() {
        // Integer milliseconds divided by 1000f give seconds with a fraction, so 12345 shows as
        // 12.345 s.
        txt_start.setText("Start: " + seek_start.getProgress() / 1000f + " s");
        txt_end.setText("End: " + seek_end.getProgress() / 1000f + " s");
    }

    private void trim(long start, long end) {
        if (end <= start) {
            Toast.makeText(this, "The end must come after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        // A cut must begin on a key frame to play, so the start moves back to the last key frame
        // at or before it, for every track alike.
        for (Track track : movie.getTracks()) {
            // Sync sample numbers are 1-based, hence the -1 below; a track with a null or empty
            // list leaves start as it is.
            long[] sync = track.getSyncSamples();
            if (sync != null && sync.length > 0) {
                long[] times = sampleTimes(track);
                long key = 0;
                for (long s : sync) {
                    if (times[(int) s - 1] <= start) {
                        key = times[(int) s - 1];
                    }
                }
                // Because the loop overwrites key on each match, the last listed key frame at or
                // before start wins, or 0 if none does; key frames at 0, 2000 and 4000 ms with a
                // start of 3500 give 2000. Each track snaps the value already snapped by the
                // tracks before it.
                start = key;
            }
        }
        // Each track keeps the samples that begin in [start, end).
        Movie trimmed = new Movie();
        for (Track track : movie.getTracks()) {
            long[] times = sampleTimes(track);
            // from becomes the first sample starting at or after start, and to the first starting
            // at or after end; ClippedTrack keeps the samples from from up to but not including
            // to. With 40 ms samples, start 2000 and end 3000 give 50 and 75, so 25 samples. A
            // start past the last sample leaves the track empty.
            int from = 0;
            while (from < times.length && times[from] < start) {
                from++;
            }
            int to = from;
            while (to < times.length && times[to] < end) {
                to++;
            }
            trimmed.addTrack(new ClippedTrack(track, from, to));
        }
        try {
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Reporter");
            // mkdirs does nothing when the folder already exists; the millisecond timestamp in the
            // name keeps successive trims from overwriting each other.
            dir.mkdirs();
            File out = new File(dir, "trim_" + System.currentTimeMillis() + ".mp4");
            FileOutputStream fos = new FileOutputStream(out);
            new DefaultMp4Builder().build(trimmed).writeContainer(fos.getChannel());
            fos.close();
            // The path is stored only after the file has been written and closed; finish sets no
            // result, so the caller reads the path from preferences.
            PrefHelper.setString(PrefHelper.PREF_KEY_VIDEO_TRIMMED_PATH, out.getPath());
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Trimming failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The start of each sample of the track, in milliseconds.
     */
    private static long[] sampleTimes(Track track) {
        long[] durations = track.getSampleDurations();
        long[] times = new long[durations.length];
        long time = 0;
        for (int i = 0; i < durations.length; i++) {
            // The running sum in timescale units is converted, rather than each duration, so
            // truncation does not add up: durations of 3003 at timescale 90000 give 0, 33, 66 and
            // 100 ms, where adding 33 ms per sample would drift to 99.
            times[i] = time * 1000 / track.getTrackMetaData().getTimescale();
            time += durations[i];
        }
        return times;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // movie is null when parsing failed, and then there is nothing to close.
        if (movie != null) {
            for (Track track : movie.getTracks()) {
                try {
                    track.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
