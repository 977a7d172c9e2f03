/*
 * Runs a background Android service that works through the pending media rows of a local database.
 * It uploads each row's file over the resumable tus protocol, and where the row carries metadata
 * it then posts the text and title to the server with Volley. The row in progress is kept in two
 * places: its id and path in shared preferences, and its group, resource and metadata values in
 * the service's current fields. Later callbacks on the main thread read both. The success paths
 * call initUploading(0) again to pick the next row; when none is left the service broadcasts that
 * uploading finished and stops itself. Broadcasts can pause the running upload, resume one chosen
 * row, or restart the pass.
 */
package com.selrara.reporter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selrara.reporter.manager.connectionManager;
import com.selrara.reporter.util.PrefHelper;

import io.tus.android.client.TusPreferencesURLStore;
import io.tus.java.client.TusClient;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads pending rows one at a time through tus, then optionally posts their metadata. Each
 * finished step calls initUploading(0) again until no pending row is left or an upload fails.
 */
public class fileUploadingService extends Service {
    /**
     * Application context, used for the database adapter, the connection check and the toast.
     */
    private Context mContext;
    /**
     * Opened and closed around each query or update, not held open between callbacks.
     */
    DBAdapter db = null;
    /**
     * initUploading sets these fields for the row being handled; resumeUpload, the task callbacks
     * and the metadata request read them later.
     */
    private String currentFilePath = "";
    private String currentGroupId = "";
    /**
     * Filled from the upload URL in onPostExecute; set to empty for a metadata-only row, so its
     * post carries no resource.
     */
    private String currentResourceId = "";
    /**
     * A value of 1 marks a row whose metadata must be posted after (or instead of) its file.
     */
    private int currentIsMetaData = 0;
    private String currentMetaData = "";
    private String currentMetaDataTitle = "";
    /**
     * Built once in onCreate and handed to every UploadTask; its resume store lives in the "tus"
     * preferences file.
     */
    private TusClient client;
    /**
     * At most one task is live: resumeUpload cancels the previous one before replacing it.
     */
    private UploadTask uploadTask;
    private RequestQueue requestQueue;
    /**
     * True when the service cancels a task itself (replacement or destroy), false after
     * pauseUpload; onCancelled acts only when it is false.
     */
    private boolean isAutoCancelled = false;
    public static final String INTENT_ACTION_FILE_PAUSE = "COM_WORKLOW_REPORTER_INTENT_ACTION_FILE_PAUSE";
    public static final String INTENT_ACTION_FILE_RESUME = "COM_WORKLOW_REPORTER_INTENT_ACTION_FILE_RESUME";
    public static final String INTENT_ACTION_FILE_RESTART = "COM_WORKLOW_REPORTER_INTENT_ACTION_FILE_RESTART";
    /**
     * Local binder, so a client in the same process can reach this service instance through
     * getService.
     */
    private final IBinder serviceBind = new serviceBinder();

    public class serviceBinder extends Binder {
        fileUploadingService getService() {
            return fileUploadingService.this;
        }
    }

    /**
     * The database adapter and tus client must exist before initUploading, which uses both. If the
     * resume flag is set, no pass starts here; the service waits for a resume broadcast. The
     * receiver is registered after the first pass has been started.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        db = new DBAdapter(mContext);
        initTusClient();

        boolean isResumeCommand = PrefHelper.getBoolean(PrefHelper.PREF_KEY_IS_RESUME_COMMAND, false);

        if (!isResumeCommand) {
            initUploading(0);
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(fileUploadingService.INTENT_ACTION_FILE_PAUSE);
            filter.addAction(fileUploadingService.INTENT_ACTION_FILE_RESUME);
            filter.addAction(fileUploadingService.INTENT_ACTION_FILE_RESTART);
            // From Android 13 a runtime receiver must declare whether it is exported; not exported
            // keeps other apps from sending these actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(broadcastReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Log.e("upload", "ondestroy making it 0");
            // Clearing the current id and path tells readers of these preferences that no file is
            // in progress.
            PrefHelper.setInt(PrefHelper.PREF_KEY_CURRENT_FILE_ID, 0);
            PrefHelper.setString(PrefHelper.PREF_KEY_CURRENT_FILE_PATH, "");
            unregisterReceiver(broadcastReceiver);
            // A running upload is cancelled as a replacement is, so none of its callbacks runs
            // on the stopped service; the next start resumes it from the server's offset.
            if (uploadTask != null) {
                isAutoCancelled = true;
                uploadTask.cancel(true);
            }
            if (requestQueue != null) {
                requestQueue.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Work starts in onCreate, so a repeated start request does not begin a new pass. If the
        // process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    String action = intent.getAction();
                    switch (action) {
                        case INTENT_ACTION_FILE_PAUSE:
                            // Cancels with isAutoCancelled false, so onCancelled clears the
                            // current row, broadcasts, and carries on with metadata or the next
                            // pending row.
                            pauseUpload();

                            break;
                        case INTENT_ACTION_FILE_RESUME:
                            // Clearing the flag lets a later onCreate start uploading on its own.
                            PrefHelper.setBoolean(PrefHelper.PREF_KEY_IS_RESUME_COMMAND, false);
                            mediaItem med = (mediaItem) intent.getSerializableExtra("mediaDetail");
                            // The mediaItem extra carries the row id as a string; a non-numeric id
                            // makes parseInt throw inside the receiver.
                            int id = Integer.parseInt(med.getId());
                            Log.e("Resume tapped", "id is " + id);
                            // A positive id makes initUploading select that row instead of the
                            // next pending one.
                            initUploading(id);

                            break;
                        case INTENT_ACTION_FILE_RESTART:
                            initUploading(0);
                            break;
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBind;
    }

    private void initTusClient() {
        try {
            String rcManagerIPAddress = PrefHelper.getString(PrefHelper.PREF_KEY_IP_ADDRESS, "");
            SharedPreferences preferences = getSharedPreferences("tus", MODE_PRIVATE);
            client = new TusClient();
            String url = rcManagerIPAddress + "/media_upload";
            // collapse double slashes except the one after "http:" or "https:"
            url = url.replaceAll("(?<!https?:)//", "/");
            // An empty or malformed address makes new URL throw; the empty catch then skips the
            // rest of the setup.
            client.setUploadCreationURL(new URL(url));
            // Stores each upload URL under the upload's fingerprint, so a later task asks the
            // server for its offset instead of creating a new upload.
            client.enableResuming(new TusPreferencesURLStore(preferences));
        } catch (Exception e) {

        }

    }

    /**
     * Loads one row (the chosen id, or the first pending row when the id is 0) and then either
     * posts its metadata only or starts its file upload. Only the first row of the cursor is read.
     */
    private void initUploading(int queriedId) {
        try {
            mediaItem oldFileItem = null;
            Cursor fileCursor = null;
            db.open();
            if (queriedId > 0) {
                fileCursor = db.getUserFilesPending(queriedId);
            } else {
                fileCursor = db.getUserFilesPending();
            }
            if (fileCursor != null && fileCursor.getCount() > 0) {
                fileCursor.moveToFirst();
                int localFileId = fileCursor.getInt(fileCursor.getColumnIndex("_id"));
                String localFilePath = fileCursor.getString(fileCursor.getColumnIndex("filepath"));
                String groupId = fileCursor.getString(fileCursor.getColumnIndex("group_id"));
                String metaData = fileCursor.getString(fileCursor.getColumnIndex("metadata_text"));
                String metaDataTitle = fileCursor.getString(fileCursor.getColumnIndex("title"));
                int isMetaData = fileCursor.getInt(fileCursor.getColumnIndex("isMetadata"));
                oldFileItem = new mediaItem();
                oldFileItem.setLocalFileId(localFileId);
                oldFileItem.setLocalFilePath(localFilePath);
                oldFileItem.setGroupId(groupId);
                oldFileItem.setMetaData(metaData);
                oldFileItem.setTitle(metaDataTitle);
                oldFileItem.setIsMetaData(isMetaData);
            }
            try {
                // With a null cursor this close throws and is caught here, so the method still
                // reaches the no-row branch.
                fileCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


            db.close();
            if (oldFileItem != null) {
                int id = oldFileItem.getLocalFileId();
                String filePath = oldFileItem.getLocalFilePath();
                String groupId = oldFileItem.getGroupId();
                int isMetaData = oldFileItem.getIsMetaData();
                String metaData = oldFileItem.getMetaData();
                String metaDataTitle = oldFileItem.getTitle();
                // The id goes to preferences because resumeUpload and every task callback read it
                // back from there, not from a field.
                PrefHelper.setInt(PrefHelper.PREF_KEY_CURRENT_FILE_ID, id);
                PrefHelper.setString(PrefHelper.PREF_KEY_CURRENT_FILE_PATH, filePath);
                Log.e("upload", "PREF_KEY_CURRENT_FILE_ID " + id);
                currentGroupId = groupId;
                currentIsMetaData = isMetaData;
                currentMetaData = metaData;
                currentMetaDataTitle = metaDataTitle;
                // A metadata row with no file skips tus entirely and posts its text with an empty
                // resource id.
                if (currentIsMetaData == 1 && filePath.length() == 0) {
                    currentResourceId = "";
                    uploadMetaDataThread();
                } else {
                    beginUpload(filePath);
                }
            } else {
                Log.e("upload", "item is null ");
                // No pending row is left: clear the current file, tell the UI the pass finished,
                // and stop the service.
                PrefHelper.setInt(PrefHelper.PREF_KEY_CURRENT_FILE_ID, 0);
                PrefHelper.setString(PrefHelper.PREF_KEY_CURRENT_FILE_PATH, "");
                Intent intent = new Intent(MainActivity.INTENT_ACTION_UPLOADING_FINISHED);
                sendBroadcast(intent);
                stopSelf();
            }
        } catch (Exception e) {
            // Any failure here only logs; no finish broadcast is sent and the pass stops where it
            // is.
            e.printStackTrace();
        }

    }

    private void beginUpload(String filePath) {
        currentFilePath = filePath;
        resumeUpload();
    }

    /**
     * Builds a tus upload for currentFilePath and the id stored in preferences, and runs it on a
     * fresh task.
     */
    public void resumeUpload() {
        try {
            String apiToken = PrefHelper.getString(PrefHelper.PREF_KEY_API_TOKEN, "");
            int uploadId = PrefHelper.getInt(PrefHelper.PREF_KEY_CURRENT_FILE_ID, 0);
            File file = new File(currentFilePath);
            Log.e("resumeupload", "localId " + uploadId + " currentFilePath " + currentFilePath);
            TusUpload upload = new TusUpload(file);
            // The row id suffix gives separate resume entries to rows that share one file; for
            // example, fingerprint "F" for row 7 becomes "F-7".
            upload.setFingerprint(upload.getFingerprint() + "-" + uploadId);
            Map<String, String> initialMetadata = upload.getMetadata();
            // These entries travel as tus upload metadata on the creation request, so the server
            // gets the token, file name and group with the file.
            initialMetadata.put("token", apiToken);
            initialMetadata.put("filename", file.getName());
            initialMetadata.put("upload_source", "Android");
            initialMetadata.put("mediaPath", currentFilePath);
            initialMetadata.put("groupId", "" + currentGroupId);
            upload.setMetadata(initialMetadata);
            if (uploadTask != null && !uploadTask.isCancelled()) {
                // Marked as a service cancellation, so the old task's onCancelled does not clear
                // the state of the row now starting.
                isAutoCancelled = true;
                uploadTask.cancel(true);
            }

            // An AsyncTask can execute only once, so each upload gets a new instance.
            uploadTask = new UploadTask(getApplicationContext(), client, upload);
            uploadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * doInBackground sends chunks on a worker thread. onProgressUpdate, onPostExecute and
     * onCancelled run on the main thread, where they touch the database, preferences and service
     * fields. The result is the upload URL, or null on failure.
     */
    private class UploadTask extends AsyncTask<Void, Long, String> {
        private TusUpload upload;
        private TusClient client;
        private Exception exception;
        private Context activity;

        @Override
        protected void onPreExecute() {

        }

        public UploadTask(Context activity, TusClient client, TusUpload upload) {
            this.activity = activity;
            this.client = client;
            this.upload = upload;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("Rowan", "Status===============" + result);

            // A failed upload leaves the row pending with its stored progress and posts no
            // metadata; the chain ends here, and the next start of the service tries the row again.
            if (result == null) {
                PrefHelper.setInt(PrefHelper.PREF_KEY_CURRENT_FILE_ID, 0);
                PrefHelper.setString(PrefHelper.PREF_KEY_CURRENT_FILE_PATH, "");
                Intent intent = new Intent(MainActivity.INTENT_ACTION_UPLOADING_FINISHED);
                sendBroadcast(intent);
                stopSelf();
                return;
            }

            if (result.length() > 0) {
                try {
                    // The resource id is the last path segment of the upload URL; for example
                    // ".../media_upload/abc123" gives "abc123".
                    currentResourceId = result.substring(result.lastIndexOf("/") + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The id comes back from preferences, as set by initUploading for this row.
            int currentFileId = PrefHelper.getInt(PrefHelper.PREF_KEY_CURRENT_FILE_ID, 0);
            Log.e("upload on post", "id " + currentFileId);

            try {
                db.open();
                Cursor c1 = db.getUserFilesPending(currentFileId);
                // Status comes from the byte count onProgressUpdate stored: any positive count
                // marks the row complete, and 0 sets it back to pending.
                if (c1.getCount() > 0) {
                    c1.moveToFirst();
                    long uploadedBytes = c1.getLong(c1.getColumnIndex("uploaded_byte"));
                    Log.e("upload on post", "id "+ currentFileId + " uploaded bytes "+uploadedBytes);
                    if (uploadedBytes > 0) {
                        db.updateFilesStatus(currentFileId, "complete");
                    } else {
                        db.updateFilesStatus(currentFileId, "pending");

                    }
                }
                c1.close();
                db.close();
            }catch (SQLException e1)
            {
                e1.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // get resource id then update metadata
            if (currentIsMetaData == 1 && (currentMetaData.length() > 0 || currentMetaDataTitle.length() > 0)) {
                uploadMetaDataThread();
            } else {
                initUploading(0);
            }
        }

        /**
         * Runs instead of onPostExecute. For a pause it clears the current file and broadcasts,
         * then goes on with metadata when the row is flagged and has text (the title is not
         * checked here), else with the next row.
         */
        @Override
        protected void onCancelled() {
            Log.e("upload", "onCancelled isAutoCancelled " + isAutoCancelled);
            if (!isAutoCancelled) {
                PrefHelper.setInt(PrefHelper.PREF_KEY_CURRENT_FILE_ID, 0);
                PrefHelper.setString(PrefHelper.PREF_KEY_CURRENT_FILE_PATH, "");
                Intent intent = new Intent(MainActivity.INTENT_ACTION_UPLOADING_FINISHED);
                sendBroadcast(intent);
                if (currentIsMetaData == 1 && currentMetaData.length() > 0) {
                    Log.e("upload", "uploadMetaDataThread");
                    uploadMetaDataThread();
                } else {
                    Log.e("upload", "initUploading 0");
                    initUploading(0);
                }
            }
        }

        /**
         * Values arrive as (offset, total). For example, with total 1,048,576 an offset of 524,288
         * stays pending and an offset of 1,048,576 is complete. Each update writes both
         * preferences and the row.
         */
        @Override
        protected void onProgressUpdate(Long... updates) {
            long uploadedB = updates[0];
            long totalB = updates[1];
            int currentFileId = PrefHelper.getInt(PrefHelper.PREF_KEY_CURRENT_FILE_ID, 0);
            Log.e("upload onProgressUpdate", "id "+currentFileId+ " uploaded b "+uploadedB+" totalbytes "+totalB);
            PrefHelper.setLong(PrefHelper.PREF_KEY_CURRENT_FILE_UPLOADED_BYTE, uploadedB);
            PrefHelper.setLong(PrefHelper.PREF_KEY_CURRENT_FILE_TOTAL_BYTE, totalB);
            try {

                String status = "pending";
                if (uploadedB == totalB) {
                    status = "complete";
                }
                Log.e("upload onProgressUpdate", "id "+currentFileId+ " uploaded b "+uploadedB+" totalbytes "+totalB+ " status " + status);
                db.open();
                db.updateUserFiles(currentFileId, totalB, uploadedB, status);
                db.close();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The flag defaults to true; a broadcast is sent only while it is true, and clearing
            // it holds back further broadcasts until it is set to true again.
            boolean isProgressUpdated = PrefHelper.getBoolean(PrefHelper.PREF_KEY_IS_PROGRESS_UPDATED, true);
            if (isProgressUpdated) {
                PrefHelper.setBoolean(PrefHelper.PREF_KEY_IS_PROGRESS_UPDATED, false);
                Intent intent = new Intent(MainActivity.INTENT_ACTION_UPDATE_FILE_PROGRESS);
                sendBroadcast(intent);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Reuses the stored upload URL and the server's offset when the resume store knows
                // this fingerprint, else creates a new upload.
                TusUploader uploader = client.resumeOrCreateUpload(upload);
                // Chunks are 524,288 bytes.
                uploader.setChunkSize(512 * 1024);
                long totalB = upload.getSize();
                long uploadedB = uploader.getOffset();
                // uploadChunk returns the bytes sent, or -1 when nothing is left to send. So -1 on
                // the first call means the file was already fully on the server, and the current
                // offset is published once.
                int checkChunk = uploader.uploadChunk();
                Log.e("newsflow", " totalBytes " + totalB + " uploaded byte " + uploadedB + " checkchunk " + checkChunk);
                if (!isCancelled() && checkChunk == -1) {
                    publishProgress(uploadedB, totalB);
                } else {
                    // For example, with total 1,200,000 from offset 0: the first call sends
                    // 524,288, the loop then publishes 1,048,576 and 1,200,000, and the next call
                    // returns -1 and ends the loop.
                    while (!isCancelled() && uploader.uploadChunk() > 0) {
                        Log.d("Rowan", "Inside While==============>");
                        publishProgress(uploader.getOffset(), totalB);
                    }
                }
                // The URL is read before finish, which closes the upload's connection and file
                // stream.
                String status = "" + uploader.getUploadURL();
                uploader.finish();
                return status;
            } catch (Exception e) {
                // The failure is kept and null is returned, so onPostExecute leaves the row
                // pending and ends the chain.
                exception = e;
            }
            return null;
        }
    }

    /**
     * cancel(true) also interrupts the worker thread; a task that has already finished is not
     * affected.
     */
    public void pauseUpload() {
        if (uploadTask != null) {
            isAutoCancelled = false;
            uploadTask.cancel(true);
        }
    }

    /**
     * Posts the current metadata as form fields to "/metadata". Success and error both continue
     * with the next pending row. Without a connection it shows a toast and returns, which ends the
     * pass with the row as it is.
     */
    private void uploadMetaDataThread() {

        if (!connectionManager.checkInternetConnection(mContext)) {
            Toast.makeText(mContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        String rcManagerIPAddress = PrefHelper.getString(PrefHelper.PREF_KEY_IP_ADDRESS, "");

        String url = rcManagerIPAddress + "/metadata";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override

                    public void onResponse(String response) {
                        // On success the row is marked complete, whatever status onPostExecute
                        // gave it.
                        int currentFileId = PrefHelper.getInt(PrefHelper.PREF_KEY_CURRENT_FILE_ID, 0);
                        try {
                            db.open();

                            db.updateFilesStatus(currentFileId, "complete");

                            db.close();
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        initUploading(0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the row keeps the status it already had, and the pass still
                        // moves on.
                        initUploading(0);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("group_id", currentGroupId + "");
                params.put("resource_id", currentResourceId + "");
                params.put("text", currentMetaData + "");
                params.put("title", currentMetaDataTitle + "");
                return params;
            }

        };
        // One request queue serves every metadata post of this service.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }


}
