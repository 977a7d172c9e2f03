package com.selrara.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.VideoView;

import com.selrara.reporter.dialogs.previewDialog;
import com.selrara.reporter.dialogs.previewImageDialog;
import com.selrara.reporter.util.PrefHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static long addRow(String path, long done, long total, String status) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        long id = db.addUserFiles(path, done, total, "g1", status, "", "", "", 0, 0);
        db.close();
        return id;
    }

    static MainActivity openOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static View rowView(MainActivity a, int position, int id) {
        RecyclerView rv = a.findViewById(R.id.rv_reporter);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void addMenuStartsNewUpload() {
        MainActivity a = openOffline();
        View container = a.findViewById(R.id.ly_camera_gallery_container);
        a.findViewById(R.id.ly_add).performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        a.findViewById(R.id.ly_add).performClick();
        assertEquals(View.GONE, container.getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int item = 0; item < 2; item++) {
            a.findViewById(R.id.ly_add).performClick();
            a.findViewById(R.id.ly_camera).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(newUploadActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(item == 0 ? 105 : 205, started.getIntExtra("capture_mode", 0));
            assertEquals(View.GONE, container.getVisibility());
        }
        a.findViewById(R.id.ly_gallery).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(newUploadActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("capture_mode"));
    }

    @Test
    public void tapFinishedPictureOpensPreview() throws Exception {
        File video = new File(app.getFilesDir(), "clip.mp4");
        File image = new File(app.getFilesDir(), "pic.jpg");
        Files.write(video.toPath(), new byte[2000]);
        Files.write(image.toPath(), new byte[2000]);
        addRow(video.getPath(), 2000, 2000, "complete");
        addRow(image.getPath(), 2000, 2000, "complete");
        MainActivity a = openOffline();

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
        PrefHelper.setInt(PrefHelper.PREF_KEY_CURRENT_FILE_ID, (int) current);
        MainActivity a = openOffline();
        View resume = rowView(a, 0, R.id.img_resume);
        View pause = rowView(a, 1, R.id.img_resume);
        assertEquals("resume", resume.getTag());
        assertEquals("pause", pause.getTag());

        pause.performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(fileUploadingService.INTENT_ACTION_FILE_PAUSE, sent.get(sent.size() - 1).getAction());

        shadowOf(app).clearStartedServices();
        resume.performClick();
        assertTrue(PrefHelper.getBoolean(PrefHelper.PREF_KEY_IS_RESUME_COMMAND, false));
        assertEquals(fileUploadingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent last = sent.get(sent.size() - 1);
        assertEquals(fileUploadingService.INTENT_ACTION_FILE_RESUME, last.getAction());
        assertEquals(String.valueOf(other), ((mediaItem) last.getSerializableExtra("mediaDetail")).getId());
    }
}
