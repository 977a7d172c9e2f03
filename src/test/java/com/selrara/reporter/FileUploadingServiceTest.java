/*
 * End-to-end tests of fileUploadingService against an in-process MediaServer. Before each test the
 * server starts, AsyncTask work is redirected into the background list, a login token and the
 * server address go into preferences, and the database opens; afterwards both the database and the
 * server close. Each test seeds rows and creates the service, then runUntil drains queued tasks
 * and the main looper until the service stops itself. The checks cover the rows, the server's
 * media list and stored bytes, and the broadcasts sent.
 */
package com.selrara.reporter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.selrara.reporter.util.PrefHelper;

import io.tus.android.client.TusPreferencesURLStore;
import io.tus.java.client.TusClient;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import mediaserver.MediaServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FileUploadingServiceTest {
    /**
     * Broadcast actions counted by broadcasts(), which scans every broadcast the application sent
     * during the test.
     */
    private static final String PROGRESS = MainActivity.INTENT_ACTION_UPDATE_FILE_PROGRESS;
    private static final String FINISHED = MainActivity.INTENT_ACTION_UPLOADING_FINISHED;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    // AsyncTask work waits here until the test runs it
    private final List<Runnable> background = new ArrayList<>();
    private MediaServer server;
    private DBAdapter db;

    @Before
    public void signIn() throws Exception {
        server = MediaServer.start();
        // With AsyncTask's executor replaced, no background work starts by itself, so tests can
        // assert how many tasks a step queued before any of them runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The server's JSON answer to the login form carries the token that media() later passes
        // as authkey.
        String token = new JSONObject(new String(http("POST", "/login", "username=ann&password=pw"))).getString("token");
        PrefHelper.setString(PrefHelper.PREF_KEY_API_TOKEN, token);
        // The stored address includes its scheme; the failure test shows that the service appends
        // /media_upload to it.
        PrefHelper.setString(PrefHelper.PREF_KEY_IP_ADDRESS, server.address());
        db = new DBAdapter(app).open();
    }

    @After
    public void stopServer() throws Exception {
        db.close();
        server.stop();
    }

    @Test
    public void sendPostsTextThenUploadsFilesAndStops() throws Exception {
        // 1,300,000 bytes exceeds two 512 KiB chunks (1,048,576 bytes), so at that chunk size the
        // file needs three requests.
        File big = file("big.mp4", 1300000);
        File small = file("small.jpg", 3000);
        // This text row has an empty path; its title and text reach the server with each file's
        // entry, as the loop over the media list checks.
        db.addUserFiles("", 0, 0, "77", "pending", "", "Fire", "Main street", 1, 0);
        db.addUserFiles(big.getPath(), 0, big.length(), "77", "pending", "", "Fire", "Main street", 0, 0);
        db.addUserFiles(small.getPath(), 0, small.length(), "77", "pending", "", "Fire", "Main street", 0, 0);
        // MainActivity is built first so that its receiver takes the progress broadcasts, which
        // the service needs before it sends the next one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        fileUploadingService service = Robolectric.buildService(fileUploadingService.class).create().get();
        // Runs queued tasks until the service calls stopSelf, failing after a minute.
        runUntil(() -> shadowOf(service).isStoppedBySelf());

        assertEquals(0, count(db.getUserFilesPending()));
        Cursor rows = db.getUserFiles();
        while (rows.moveToNext()) {
            assertEquals(rows.getLong(rows.getColumnIndex("total_byte")), rows.getLong(rows.getColumnIndex("uploaded_byte")));
        }
        // Only the two files are finished; the text row is in neither list afterwards. Counting
        // after the loop works because getCount ignores the cursor position.
        assertEquals(2, count(rows));
        JSONArray list = media();
        assertEquals(2, list.length());
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            assertEquals("77 Fire Main street", item.getString("group_id") + " " + item.getString("title") + " " + item.getString("metadata_text"));
            File sent = new File(item.getString("mediaPath"));
            // The bytes the server returns for each resource equal the file at that item's
            // mediaPath.
            assertArrayEquals(Files.readAllBytes(sent.toPath()), http("GET", "/media_upload/" + item.getString("resource_id"), null));
        }
        // A second progress broadcast is only sent once MainActivity's receiver took the first.
        assertTrue(broadcasts(PROGRESS) >= 2);
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rv_reporter)).getAdapter().getItemCount());
        // The service announces the end of the queue exactly once.
        assertEquals(1, broadcasts(FINISHED));
    }

    @Test
    public void pauseCancelsTaskAndResumeGoesOnFromServerOffset() throws Exception {
        File big = file("big.mp4", 1300000);
        // The row starts with 512 KiB marked as uploaded, matching the chunk sent below.
        int id = (int) db.addUserFiles(big.getPath(), 512 * 1024, big.length(), "78", "pending", "", "", "", 0, 0);
        // An earlier run sent the first 512 KiB and kept the upload's URL under the row's fingerprint.
        TusClient client = new TusClient();
        client.setUploadCreationURL(new URL(server.address() + "/media_upload"));
        client.enableResuming(new TusPreferencesURLStore(app.getSharedPreferences("tus", 0)));
        TusUpload upload = new TusUpload(big);
        // The row-id suffix lets the service's lookup in the shared "tus" store find this upload's
        // URL, as the resource id check at the end confirms.
        upload.setFingerprint(upload.getFingerprint() + "-" + id);
        upload.getMetadata().put("token", PrefHelper.getString(PrefHelper.PREF_KEY_API_TOKEN, ""));
        upload.getMetadata().put("mediaPath", big.getPath());
        upload.getMetadata().put("groupId", "78");
        TusUploader uploader = client.createUpload(upload);
        uploader.setChunkSize(512 * 1024);
        uploader.uploadChunk();
        String uploadUrl = uploader.getUploadURL().toString();
        // One 512 KiB chunk is sent and the connection closed, leaving the rest to the service.
        uploader.finish();

        // What MainActivity's resume tap does: start the service with the resume flag, then name the row.
        PrefHelper.setBoolean(PrefHelper.PREF_KEY_IS_RESUME_COMMAND, true);
        fileUploadingService service = Robolectric.buildService(fileUploadingService.class).create().get();
        // With the resume flag set, creating the service queues no task on its own.
        assertTrue(background.isEmpty());
        mediaItem row = new mediaItem();
        row.setId("" + id);
        send(new Intent(fileUploadingService.INTENT_ACTION_FILE_RESUME).putExtra("mediaDetail", row));
        // The resume broadcast queues exactly one task; the pause that follows arrives before that
        // task runs and makes the service broadcast FINISHED once.
        assertEquals(1, background.size());
        send(new Intent(fileUploadingService.INTENT_ACTION_FILE_PAUSE));
        assertEquals(1, broadcasts(FINISHED));

        runUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(0, count(db.getUserFilesPending()));
        JSONArray list = media();
        assertEquals(1, list.length());
        // The server's resource id is the last path segment of the earlier upload URL, so the
        // service continued that upload instead of starting a new one, and the stored bytes equal
        // the whole file.
        assertTrue(uploadUrl.endsWith("/" + list.getJSONObject(0).getString("resource_id")));
        assertArrayEquals(Files.readAllBytes(big.toPath()), http("GET", "/media_upload/" + list.getJSONObject(0).getString("resource_id"), null));
    }

    @Test
    public void withoutNetworkTextRowShowsToastAndSendsNothing() throws Exception {
        db.addUserFiles("", 0, 0, "79", "pending", "", "Flood", "", 1, 0);
        db.addUserFiles(file("small.jpg", 3000).getPath(), 0, 3000, "79", "pending", "", "Flood", "", 0, 0);
        // With no active network info, the connectivity check reports offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        Robolectric.buildService(fileUploadingService.class).create();
        // Idling runs the service's posted main-thread work, which shows the toast.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // Nothing is queued, both rows stay pending and the server holds no media.
        assertTrue(background.isEmpty());
        assertEquals(2, count(db.getUserFilesPending()));
        assertEquals(0, media().length());
    }

    @Test
    public void failedUploadLeavesRowsPendingAndStops() throws Exception {
        // One row paused after its first chunk, with text; one not begun. No server answers.
        File big = file("big.mp4", 1300000);
        db.addUserFiles(big.getPath(), 512 * 1024, big.length(), "80", "pending", "", "Storm", "", 1, 0);
        db.addUserFiles(file("small.jpg", 3000).getPath(), 0, 3000, "80", "pending", "", "Storm", "", 0, 0);
        // The same host and port with https, on a server that is then stopped, so the requests
        // fail.
        String https = server.address().replace("http:", "https:");
        server.stop();
        PrefHelper.setString(PrefHelper.PREF_KEY_IP_ADDRESS, https);

        fileUploadingService service = Robolectric.buildService(fileUploadingService.class).create().get();
        Field client = fileUploadingService.class.getDeclaredField("client");
        client.setAccessible(true);
        // The client's creation URL is the stored address plus "/media_upload", read from the
        // private client field by reflection.
        assertEquals(https + "/media_upload", ((TusClient) client.get(service)).getUploadCreationURL().toString());
        runUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(2, count(db.getUserFilesPending()));
        // Both rows stay pending after the failure, and the service still broadcasts FINISHED once
        // before stopping itself.
        assertEquals(1, broadcasts(FINISHED));
    }

    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // The random bytes are seeded with the size, so two files of one size hold the same
        // content; the temporary folder removes them after the test.
        new Random(size).nextBytes(bytes);
        File f = tmp.newFile(name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    private int count(Cursor cursor) {
        // The count is read before the cursor is closed, so callers need not close it themselves.
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private void send(Intent intent) {
        // Setting the package makes the broadcast explicit to this app, and idling delivers it to
        // receivers on the main thread before returning.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long broadcasts(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    // Runs queued AsyncTask work and the main looper (where Volley also answers) until done.
    private void runUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // The loop runs at least once, so queued work is drained even when done already holds;
        // tasks queued by other tasks are taken in the same pass, oldest first.
        do {
            while (!background.isEmpty()) {
                background.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives other threads, such as the server and network calls, time to
            // progress between passes.
            Thread.sleep(10);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        assertTrue(done.getAsBoolean());
    }

    private JSONArray media() throws Exception {
        String token = PrefHelper.getString(PrefHelper.PREF_KEY_API_TOKEN, "");
        // The first page of the paginated media list for the signed-in token.
        return new JSONObject(new String(http("GET", "/media?authkey=" + token + "&paginate=true&page_no=1", null))).getJSONArray("media_list");
    }

    private byte[] http(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.address() + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes());
        }
        // getInputStream throws an IOException for error statuses, so a failed request fails the
        // test.
        return c.getInputStream().readAllBytes();
    }
}
