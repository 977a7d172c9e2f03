/*
 * Robolectric tests for MainActivity's upload list. Rows are seeded into the app database through
 * DBAdapter, and the activity is built either with no active network or online against a local
 * MediaServer; row views are read back through the RecyclerView's view holders. The static helpers
 * are package-visible and shared, and LaunchApp reuses waitFor. Background work is delivered by
 * idling the main looper, so each assertion follows an idle or a waitFor.
 */
package com.selrara.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.selrara.reporter.dialogs.previewDialog;
import com.selrara.reporter.dialogs.previewImageDialog;
import com.selrara.reporter.util.PrefHelper;

import java.io.File;
import java.nio.file.Files;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.tus.java.client.TusClient;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;
import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens and closes its own DBAdapter so the row is committed before any activity reads it. The
     * group is always "g1", the other text fields are empty and the trailing ints are 0; returns
     * the new row id.
     */
    static long addRow(String path, long done, long total, String status) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        long id = db.addUserFiles(path, done, total, "g1", status, "", "", "", 0, 0);
        db.close();
        return id;
    }

    static MainActivity openOffline() {
        // Clears the active NetworkInfo before the activity is built, so any connectivity lookup
        // made during setup finds no network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever setup posted to the main looper, so the list is bound before callers read
        // row views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static View rowView(MainActivity a, int position, int id) {
        RecyclerView rv = a.findViewById(R.id.rv_reporter);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // this then throws NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 s in all, idling the main looper each round so
        // callbacks posted from background threads run; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(MainActivity a, int position, int id) {
        return ((TextView) rowView(a, position, id)).getText().toString();
    }

    private MainActivity openOnline() throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_reporter);
        // Waits until items arrive, then expects exactly three: the pending local row plus the two
        // files uploaded to the server.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rv.getAdapter().getItemCount());
        return a;
    }

    @Test
    public void mediaListStoresServerItemsOnce() throws Exception {
        MediaServer server = MediaServer.start();
        try {
            loginActivity login = SignInAndDrawerTest.signIn(server.address(), "ann", "secret");
            waitFor(login::isFinishing);
            for (String name : new String[]{"a.jpg", "b.mp4"}) {
                File file = new File(app.getFilesDir(), name);
                // 3000 zero bytes, which the list later shows as "3KB".
                Files.write(file.toPath(), new byte[3000]);
                TusClient client = new TusClient();
                client.setUploadCreationURL(new URL(server.address() + "/media_upload"));
                TusUpload upload = new TusUpload(file);
                // Sends the API token saved by sign-in and a different group id for each file.
                upload.setMetadata(Map.of("token", PrefHelper.getString(PrefHelper.PREF_KEY_API_TOKEN, ""),
                        "groupId", "g-" + name, "mediaPath", file.getPath(), "filename", name));
                TusUploader uploader = client.createUpload(upload);
                // uploadChunk returns -1 once the whole file is sent; the empty body just drains
                // it.
                while (uploader.uploadChunk() > -1) {
                }
                uploader.finish();
            }
            // 500000 of 2000000 bytes done gives the "25%" and "2MB" checked at position 0.
            addRow("/sdcard/c.mp4", 500000, 2000000, "pending");

            MainActivity a = openOnline();
            assertEquals("25%", text(a, 0, R.id.txt_progress));
            for (int i = 1; i < 3; i++) {
                assertEquals("3KB", text(a, i, R.id.txt_file_size));
                assertTrue(text(a, i, R.id.txt_created_date).matches("\\d{4}-\\d\\d-\\d\\d .*"));
            }
            // A second online open fetches the same server list again before the stored row count
            // is read.
            openOnline();
            DBAdapter db = new DBAdapter(app).open();
            assertEquals(2, db.getUserFiles().getCount());
            db.close();
        } finally {
            server.stop();
        }
        // After the server has stopped, the offline list still shows the local row first.
        MainActivity off = openOffline();
        assertEquals("25%", text(off, 0, R.id.txt_progress));
        assertEquals("2MB", text(off, 0, R.id.txt_file_size));
        // a small file that comes in at the top is bound to the view that showed 2MB
        addRow("/sdcard/notes.txt", 0, 24, "pending");
        // The broadcast makes the open activity rebind its list, picking up the row just added.
        app.sendBroadcast(new Intent(MainActivity.INTENT_ACTION_UPLOADING_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notes.txt", text(off, 0, R.id.txt_file_name));
        // The empty size shows that rebinding clears the reused view's earlier "2MB" instead of
        // leaving it.
        assertEquals("", text(off, 0, R.id.txt_file_size));
    }

    @Test
    public void addMenuStartsNewUpload() {
        MainActivity a = openOffline();
        View add = a.findViewById(R.id.ly_add), box = a.findViewById(R.id.ly_camera_gallery_container);
        // Two clicks before any permission is granted leave the chooser box hidden.
        add.performClick();
        add.performClick();
        assertEquals(View.GONE, box.getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Items 0 and 1 go through the camera dialog's list and item 2 through the gallery. The
        // expected capture_mode is 105, 205 and then 0, and 0 also matches an intent that carries
        // no extra, because of the default.
        for (int item = 0; item < 3; item++) {
            add.performClick();
            assertEquals(View.VISIBLE, box.getVisibility());
            if (item < 2) {
                a.findViewById(R.id.ly_camera).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
            } else {
                a.findViewById(R.id.ly_gallery).performClick();
            }
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(newUploadActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(new int[]{105, 205, 0}[item], started.getIntExtra("capture_mode", 0));
            // The box hides after each choice, so the next round's click opens it again.
            assertEquals(View.GONE, box.getVisibility());
        }
    }

    @Test
    public void tapFinishedPictureOpensPreview() throws Exception {
        File video = new File(app.getFilesDir(), "clip.mp4");
        File image = new File(app.getFilesDir(), "pic.jpg");
        for (File file : new File[]{video, image}) {
            Files.write(file.toPath(), new byte[2000]);
            // Each file is recorded as complete, with 2000 of 2000 bytes.
            addRow(file.getPath(), 2000, 2000, "complete");
        }
        MainActivity a = openOffline();

        // In this list the first-added video sits at position 1 and the image at 0; the video row
        // opens a previewDialog that plays the file.
        rowView(a, 1, R.id.img_file).performClick();
        previewDialog pd = (previewDialog) ShadowDialog.getLatestDialog();
        VideoView player = pd.findViewById(R.id.video_view);
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
        assertTrue(player.isPlaying());
        pd.dismiss();

        rowView(a, 0, R.id.img_file).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof previewImageDialog);
    }

    @Test
    public void pauseAndResumeFromRow() {
        long current = addRow("/sdcard/a.mp4", 100, 1000, "pending");
        long other = addRow("/sdcard/b.mp4", 500, 1000, "pending");
        // Marks the first row as the current file; its button carries the "resume" tag and the
        // other row's the "pause" tag.
        PrefHelper.setInt(PrefHelper.PREF_KEY_CURRENT_FILE_ID, (int) current);
        MainActivity a = openOffline();
        View resume = rowView(a, 0, R.id.img_resume);
        View pause = rowView(a, 1, R.id.img_resume);
        assertEquals("resume", resume.getTag());
        assertEquals("pause", pause.getTag());

        pause.performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so earlier broadcasts don't matter.
        assertEquals(fileUploadingService.INTENT_ACTION_FILE_PAUSE, sent.get(sent.size() - 1).getAction());

        // Clears earlier services so getNextStartedService returns the one started by the resume
        // click.
        shadowOf(app).clearStartedServices();
        resume.performClick();
        assertTrue(PrefHelper.getBoolean(PrefHelper.PREF_KEY_IS_RESUME_COMMAND, false));
        assertEquals(fileUploadingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Advancing the main looper 100 ms runs delayed work; the last broadcast is then
        // FILE_RESUME, carrying the other row's id in its mediaItem.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent last = sent.get(sent.size() - 1);
        assertEquals(fileUploadingService.INTENT_ACTION_FILE_RESUME, last.getAction());
        assertEquals(String.valueOf(other), ((mediaItem) last.getSerializableExtra("mediaDetail")).getId());
    }
}
