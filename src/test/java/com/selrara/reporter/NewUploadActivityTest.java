/*
 * Robolectric tests for newUploadActivity: camera capture, picking through FilePickerActivity,
 * audio recording, video trimming in videoTrimmerActivity, and sending. Each test writes its files
 * under the external storage directory and drives the activity through its real click handlers and
 * dialogs. Tests that pause, resume or recreate the activity keep its ActivityController.
 * Activities the screen starts for a result are captured through the shadow; the picker is built
 * and clicked for real, and its result is fed back with receiveResult. Assertions read the file
 * tiles, the database rows, toasts and the started service.
 */
package com.selrara.reporter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.reporter.dialogs.audioRecordDialog;
import com.selrara.reporter.dialogs.uploadDialog;

import droidninja.filepicker.FilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.*;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NewUploadActivityTest {
    private File storage;

    @Before
    public void setUp() {
        // Runs before every test, so the activity always finds storage, camera and microphone
        // permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        storage = Environment.getExternalStorageDirectory();
    }

    static ActivityController<newUploadActivity> open(int captureMode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), newUploadActivity.class);
        // setup() runs create, start and resume, so anything started on launch, such as the
        // capture intent for mode 105, is already recorded.
        return Robolectric.buildActivity(newUploadActivity.class, i.putExtra("capture_mode", captureMode)).setup();
    }

    /**
     * Creates missing parent directories and writes the given number of zero bytes; 0 gives an
     * empty file.
     */
    static File write(File f, int bytes) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /**
     * Depth-first search that checks v itself first and appends every match to out in tree order.
     */
    static List<View> find(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    /**
     * Lists the file names under ly_all_files in layout order; one child of that layout may hold
     * several names.
     */
    static List<String> tiles(Activity a) {
        List<String> names = new ArrayList<>();
        for (View v : find(a.findViewById(R.id.ly_all_files), R.id.txt_file_name, new ArrayList<View>()))
            names.add(((TextView) v).getText().toString());
        return names;
    }

    /** Gallery, then the item (Images, Videos, Files) of the chooser. */
    static void gallery(Activity a, int item) {
        a.findViewById(R.id.ly_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /** Ticks the rows in the picker that a started and hands its answer back to a. */
    static void pick(Activity a, int... rows) {
        // rows are positions in the picker's list and button1 confirms. The picker's own result
        // code and intent are then delivered to a as if the picker had returned.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        FilePickerActivity p = Robolectric.buildActivity(FilePickerActivity.class, req.intent).setup().get();
        for (int row : rows) ((ListView) p.findViewById(android.R.id.list)).performItemClick(null, row, row);
        p.findViewById(android.R.id.button1).performClick();
        shadowOf(a).receiveResult(req.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void capturePhotoAndVideo() throws Exception {
        // Mode 105 makes the activity start image capture as soon as it opens.
        ActivityController<newUploadActivity> c = open(105);
        ShadowActivity.IntentForResult req = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
        Uri uri = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output points at the app's file provider, and its last path segment is the file name
        // the camera is expected to write under Reporter.
        assertTrue(uri.toString().startsWith("content://com.selrara.reporter.provider/reporter/"));
        // recreated (rotated) while the camera is open: no second camera, the photo still lands
        newUploadActivity a = c.recreate().get();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // the camera app writes the photo where it was asked to
        write(new File(storage, "Reporter/" + uri.getLastPathSegment()), 10);
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(uri.getLastPathSegment()), tiles(a));
        // The tile is still there after a second recreate, so the chosen files outlive
        // configuration changes.
        assertEquals(Arrays.asList(uri.getLastPathSegment()), tiles(c.recreate().get()));

        // video capture starts only when an app can capture video
        assertNull(shadowOf(open(205).get()).getNextStartedActivityForResult());
        // Registers an activity with a VIDEO_CAPTURE filter. Implicit starts match only filters
        // that carry CATEGORY_DEFAULT, so the category is added.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName camera = new ComponentName("com.camera", "com.camera.Video");
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE,
                shadowOf(open(205).get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void pickImagesAndDocumentThenRemoveOne() throws Exception {
        write(new File(storage, "DCIM/a.jpg"), 1);
        write(new File(storage, "DCIM/b.png"), 1);
        write(new File(storage, "Download/c.pdf"), 1);
        // d.mp4 never appears, because only the images list and the files list are opened.
        write(new File(storage, "Movies/d.mp4"), 1);
        newUploadActivity a = open(0).get();
        gallery(a, 0);
        // Rows 0 and 1 of the images list give a.jpg and b.png, and row 0 of the files list gives
        // c.pdf.
        pick(a, 0, 1);
        gallery(a, 2);
        pick(a, 0);
        assertEquals(Arrays.asList("a.jpg", "b.png", "c.pdf"), tiles(a));
        // Three names under two children, so at least one child holds several tiles.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.ly_all_files)).getChildCount());

        // In tree order the delete controls belong to a, b and c, so index 1 removes b.png once
        // the dialog is confirmed and the looper has idled.
        find(a.findViewById(R.id.ly_all_files), R.id.ly_file_delete, new ArrayList<View>()).get(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a.jpg", "c.pdf"), tiles(a));
    }

    @Test
    public void recordAudio() throws Exception {
        ActivityController<newUploadActivity> c = open(0);
        newUploadActivity a = c.get();
        // Two rounds: first an empty recording, then one of 100 bytes.
        for (int bytes : new int[]{0, 100}) {
            a.findViewById(R.id.ly_record).performClick();
            audioRecordDialog d = (audioRecordDialog) ShadowDialog.getLatestDialog();
            d.findViewById(R.id.btn_record).performClick();
            assertTrue(d.mFileName.matches(storage + "/Reporter/.*\\.3gp"));
            // Pausing the activity stops the recording state and resuming starts it again, as the
            // flags show.
            c.pause();
            assertTrue(d.mPausePlaying && !d.mStartRecording);
            c.resume();
            assertTrue(d.mStartRecording);
            // the microphone: the shadow recorder writes nothing
            write(new File(d.mFileName), bytes);
            d.findViewById(R.id.btn_done).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // an empty recording is left out
            assertEquals(bytes == 0 ? Collections.emptyList() : Arrays.asList(new File(d.mFileName).getName()), tiles(a));
        }
    }

    @Test
    public void trimVideo() throws Exception {
        // Builds a 10-sample video track. Each sample is two bytes, its index and 7, and lasts
        // 1000 ticks at timescale 1000, so 1 s each and 10 s in all.
        final VisualSampleEntry entry = new VisualSampleEntry("avc1");
        final List<Sample> samples = new ArrayList<>();
        for (int i = 0; i < 10; i++) samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{(byte) i, 7}), entry));
        Track track = new AbstractTrack("video") {
            public List<SampleEntry> getSampleEntries() { return Collections.<SampleEntry>singletonList(entry); }
            public long[] getSampleDurations() { long[] d = new long[10]; Arrays.fill(d, 1000); return d; }
            // MP4 sync sample numbers are 1-based, so these mark zero-based samples 0, 2, 4, 6 and
            // 8, the key frames at 0, 2, 4, 6 and 8 s.
            public long[] getSyncSamples() { return new long[]{1, 3, 5, 7, 9}; }
            public TrackMetaData getTrackMetaData() { TrackMetaData m = new TrackMetaData(); m.setTimescale(1000); return m; }
            public String getHandler() { return "vide"; }
            public List<Sample> getSamples() { return samples; }
            public void close() { }
        };
        // Creates Movies and an empty file, which the builder then overwrites with a real MP4.
        File clip = write(new File(storage, "Movies/clip.mp4"), 0);
        try (FileOutputStream out = new FileOutputStream(clip)) {
            new DefaultMp4Builder().build(new Movie(Arrays.asList(track))).writeContainer(out.getChannel());
        }

        ActivityController<newUploadActivity> c = open(0);
        newUploadActivity a = c.get();
        gallery(a, 1);
        pick(a, 0);
        ((View) find(a.findViewById(R.id.ly_all_files), R.id.txt_file_name, new ArrayList<View>()).get(0).getParent()).performClick();
        c.pause();
        videoTrimmerActivity t = Robolectric.buildActivity(videoTrimmerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((SeekBar) t.findViewById(R.id.seek_start)).setProgress(3000);
        ((SeekBar) t.findViewById(R.id.seek_end)).setProgress(5000);
        t.findViewById(R.id.btn_trim).performClick();
        assertTrue(t.isFinishing());
        c.resume();

        // The trimmed file replaces the picked clip as the only tile.
        String name = tiles(a).get(0);
        assertTrue(name.matches("trim_.*\\.mp4"));
        // the start moves back to the key frame at 2 s: samples 2, 3 and 4 are kept
        Track cut = MovieCreator.build(storage + "/Reporter/" + name).getTracks().get(0);
        // 2 s to 5 s is three 1000-tick samples, numbers 2, 3 and 4, compared byte for byte below.
        assertEquals(3000, cut.getDuration());
        assertEquals(3, cut.getSamples().size());
        for (int i = 0; i < 3; i++) assertEquals(samples.get(i + 2).asByteBuffer(), cut.getSamples().get(i).asByteBuffer());

        // a video mp4parser cannot read: the screen says so, closes, and the tile stays
        write(new File(storage, "Reporter/" + name), 3);
        ((View) find(a.findViewById(R.id.ly_all_files), R.id.txt_file_name, new ArrayList<View>()).get(0).getParent()).performClick();
        c.pause();
        t = Robolectric.buildActivity(videoTrimmerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Cannot read this video", ShadowToast.getTextOfLatestToast());
        assertTrue(t.isFinishing());
        c.resume();
        assertEquals(Arrays.asList(name), tiles(a));
    }

    @Test
    public void sendWritesRowsAndStartsService() throws Exception {
        write(new File(storage, "DCIM/a.jpg"), 5);
        write(new File(storage, "DCIM/b.jpg"), 7);
        newUploadActivity a = open(0).get();
        DBAdapter db = new DBAdapter(a).open();
        // Sending with nothing picked shows a toast and writes no pending rows.
        a.findViewById(R.id.btn_send).performClick();
        assertEquals("Please select files to upload", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getUserFilesPending().getCount());

        gallery(a, 0);
        pick(a, 0, 1);
        ((EditText) a.findViewById(R.id.edt_title)).setText("Title");
        ((EditText) a.findViewById(R.id.edt_metadata)).setText("Text");
        a.findViewById(R.id.btn_send).performClick();

        Cursor rows = db.getUserFilesPending();
        // Three rows: a metadata row with size 0 first, then one row per image with its byte
        // count, all with the same title and text.
        assertEquals(3, rows.getCount());
        Set<String> groups = new HashSet<>();
        // endsWith("") is true for any path, so the metadata row's path is not checked.
        String[] paths = {"", "a.jpg", "b.jpg"};
        long[] sizes = {0, 5, 7};
        for (int i = 0; rows.moveToNext(); i++) {
            groups.add(rows.getString(rows.getColumnIndex("group_id")));
            assertTrue(rows.getString(rows.getColumnIndex("filepath")).endsWith(paths[i]));
            assertEquals(sizes[i], rows.getLong(rows.getColumnIndex("total_byte")));
            assertEquals(i == 0 ? 1 : 0, rows.getInt(rows.getColumnIndex("isMetadata")));
            assertEquals("Title", rows.getString(rows.getColumnIndex("title")));
            assertEquals("Text", rows.getString(rows.getColumnIndex("metadata_text")));
        }
        // All rows of one send share a single group id of 16 characters.
        assertEquals(1, groups.size());
        assertEquals(16, groups.iterator().next().length());
        assertEquals(fileUploadingService.class.getName(),
                shadowOf(a).getNextStartedService().getComponent().getClassName());

        ((uploadDialog) ShadowDialog.getLatestDialog()).btn_ok.performClick();
        assertTrue(a.isFinishing());
    }
}
