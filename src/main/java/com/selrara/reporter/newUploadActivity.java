/*
 * Collects local files (camera photos and videos, picked images, videos and documents, and audio
 * recordings) plus an optional title and metadata text, then writes them as pending rows to a
 * local database and starts a background upload service. Every source appends absolute paths to
 * one list, filePaths. The grid, the delete and trim actions and the send button all read that
 * list. After each change showAllFiles rebuilds the grid from scratch, and each tile stores its
 * list index as a tag. Video trimming round-trips through shared preferences and is applied in
 * onResume. The list and the pending photo path are saved across recreation.
 */
package com.selrara.reporter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrara.reporter.dialogs.audioRecordDialog;
import com.selrara.reporter.dialogs.imagePickerDialog;
import com.selrara.reporter.dialogs.uploadDialog;
import com.selrara.reporter.util.PrefHelper;
import com.selrara.reporter.util.permissionManager;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import droidninja.filepicker.utils.Orientation;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

public class newUploadActivity extends AppCompatActivity {

    private Activity mContext;
    /**
     * Built with the activity as its context during field initialisation, before onCreate runs; it
     * is opened on each press of the send button, just before rows are added.
     */
    private DBAdapter db = new DBAdapter(this);
    /**
     * Ordered absolute paths of everything queued for upload. A tile's tag is its index here, so
     * any insert or removal must be followed by showAllFiles to keep the tags in step.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    /**
     * These four values are only ever stored in MEDIA_OPTION_SELECTED to record which menu path
     * the user took; none of them is passed to startActivityForResult.
     */
    private final static int MULTIPLE_IMAGE_CHOOSER = 100;
    private final static int MULTIPLE_VIDEO_CHOOSER = 200;
    private final static int RECORD_AUDIO_CHOOSER = 300;
    private final static int MULTIPLE_FILE_CHOOSER = 400;
    /**
     * Static, so the last chosen option is shared by every instance of this activity in the
     * process and outlives a recreated screen.
     */
    private static int MEDIA_OPTION_SELECTED = 0;
    private imagePickerDialog imagePickerDialogObj;
    private audioRecordDialog ard;
    /**
     * Obtained in onCreate; it is disabled while the audio recorder dialog is open and re-enabled
     * when that dialog is dismissed.
     */
    private KeyguardManager.KeyguardLock lock;
    private LinearLayout ly_back, ly_add, ly_record, ly_all_files;
    private TextView txt_title;
    private Button btn_send;
    /**
     * Read from the launching intent; it is only consulted in onCreate to decide whether to open a
     * capture screen straight away.
     */
    private int captureMode = 0;
    /**
     * Passed to startActivityForResult by cameraOpen and dispatchTakeVideoIntent and matched again
     * in onActivityResult.
     */
    public static final int CAMERA_CAPTURE_REQUEST_CODE = 111;
    public static final int VIDEO_CAPTURE_REQUEST_CODE = 112;
    /**
     * Target file of the most recent photo capture. The camera app writes into it, so it must
     * still be set when the result arrives. For that reason it is saved in onSaveInstanceState.
     */
    private File file;
    private Uri fileUri;
    /**
     * Evaluated once per instance. It names a folder called Reporter directly under the external
     * storage root; createDirectory creates it on first photo capture.
     */
    private String rootDir = Environment.getExternalStorageDirectory() + File.separator + "Reporter";
    private File rootFile = null;
    private ImageView img_mic;
    private EditText edt_title, edt_metadata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        // The keyguard lock is created here but only used by the record button, which disables the
        // lock screen while a recording dialog is up.
        KeyguardManager kgMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        lock = kgMgr.newKeyguardLock(Context.KEYGUARD_SERVICE);

        mContext = newUploadActivity.this;

        filePaths.clear();

        Intent intent = getIntent();
        // A capture_mode of 105 opens the photo camera at once and 205 opens video capture. Any
        // other value just shows the empty list. A recreated screen (e.g. rotated) opens no
        // camera; it gets back its files and the file a photo capture is writing.
        captureMode = intent.getIntExtra("capture_mode", 0);

        if (savedInstanceState != null) {
            // onSaveInstanceState always writes the filePaths list, so a non-null bundle carries
            // it. capturePath is present only if a photo capture had been started.
            filePaths.addAll(savedInstanceState.getStringArrayList("filePaths"));
            String capturePath = savedInstanceState.getString("capturePath");
            if (capturePath != null) {
                file = new File(capturePath);
            }
        } else if (captureMode == MainActivity.CAPTURE_IMAGE_FROM_CAMERA) {
            // Launching the camera before initViews is fine, because startActivityForResult only
            // queues the launch. The result comes back through onActivityResult after the views
            // exist.
            cameraOpen();
        } else if (captureMode == MainActivity.CAPTURE_VIDEO_FROM_CAMERA) {
            dispatchTakeVideoIntent();
        }

        // initViews must run before showAllFiles, which adds tiles into ly_all_files.
        initViews();
        showAllFiles();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list and the capture path are what let a rotated or recreated screen keep its
        // selection and still accept a pending camera result.
        outState.putStringArrayList("filePaths", filePaths);
        if (file != null) {
            outState.putString("capturePath", file.getAbsolutePath());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A tile click stores its index in preferences before opening the trimmer, and the trimmer
        // is expected to store the trimmed file's path. Both keys are checked here only when the
        // list is non-empty; otherwise they are left untouched.
        if (filePaths != null && filePaths.size() > 0) {
            try {
                int pos = PrefHelper.getInt(PrefHelper.PREF_KEY_VIDEO_TRIM_POSITION, -1);
                String trimmedPath = PrefHelper.getString(PrefHelper.PREF_KEY_VIDEO_TRIMMED_PATH, "");
                // For example, with position 1 and a trimmed path set, entry 1 is replaced in
                // place, so the order of the other files is kept. An index beyond the list throws,
                // the exception is caught, and nothing is replaced.
                if (pos >= 0 && trimmedPath.length() > 0) {
                    filePaths.set(pos, trimmedPath);
                    showAllFiles();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clearing both keys in finally means a trim result is applied at most once, even
                // if the replacement failed.
                PrefHelper.setInt(PrefHelper.PREF_KEY_VIDEO_TRIM_POSITION, -1);
                PrefHelper.setString(PrefHelper.PREF_KEY_VIDEO_TRIMMED_PATH, "");
            }
        }

        try {
            //if Android Version >= 7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android 7.0 and above, recording that was paused in onPause is resumed when
                // the screen returns.
                if (ard != null && ard.mPausePlaying) {
                    ard.resumeAudio();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            //if Android Version >= 7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android 7.0 and above an active recording is only paused. Below that, an open
                // recorder dialog has its recording stopped instead, so leaving the screen ends
                // the take.
                if (ard != null && ard.mStartRecording) {
                    // Pause recording
                    ard.pauseAudio();
                }
            } else {
                //Android less than N
                if (ard != null && ard.isShowing()) {
                    ard.stopRecording(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText("New Upload");

        ly_back = findViewById(R.id.ly_back);
        ly_back.setVisibility(View.VISIBLE);
        // Leaving the screen discards the list; nothing has been written to the database until
        // send is pressed.
        ly_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ly_all_files = findViewById(R.id.ly_all_files);

        ly_add = findViewById(R.id.ly_add);
        ly_add.setVisibility(View.VISIBLE);
        ly_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMediaChooserDialog();
            }
        });

        ly_record = findViewById(R.id.ly_record);
        img_mic = findViewById(R.id.img_mic);

        edt_title = findViewById(R.id.edt_title);
        edt_metadata = findViewById(R.id.edt_metadata);

        btn_send = findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs at least one file. A title or metadata alone is refused with a
                // toast.
                if (filePaths.size() == 0) {
                    Toast.makeText(mContext, "Please select files to upload", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // One random 16-character id ties together every row written by this send, so
                    // the upload service can treat them as one upload.
                    String uploadModuleId = getRandomString(16);
                    String meta = edt_metadata.getText().toString().trim();
                    String title = edt_title.getText().toString().trim();

                    db.open();
                    // A separate text row is written when either field is non-empty. It differs
                    // from the file rows by an empty path, zero size and 1 instead of 0 in the
                    // ninth argument.
                    if (meta.length() > 0 || title.length() > 0) {
                        //Adding Record to DB for text only upload
                        db.addUserFiles("", 0, 0, "" + uploadModuleId, "pending", "", title, meta, 1, 0);
                    }
                    // One row per file with its current byte length; a missing file gives length 0
                    // from File.length. With two files and a title, three rows share the same id.
                    for (int i = 0; i < filePaths.size(); i++) {
                        String filepath = filePaths.get(i);
                        File f = new File(filepath);
                        // Adding files into DB
                        db.addUserFiles(filepath, 0, f.length(), "" + uploadModuleId, "pending", "", title, meta, 0, 0);
                    }

                    //Start Service
                    if (!isMyServiceRunning(fileUploadingService.class)) {
                        // The service is started only when isMyServiceRunning finds no running
                        // instance of its class. Afterwards the confirmation dialog is shown, and
                        // its OK button closes this screen.
                        Intent intentService = new Intent(mContext, fileUploadingService.class);
                        startService(intentService);
                    }

                    //Show Upload Started Dialog
                    showUploadDialog();

                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ly_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the permission check, so the option is already set if the
                // permission flow runs.
                MEDIA_OPTION_SELECTED = RECORD_AUDIO_CHOOSER;
                // When the permission check returns false, no dialog is opened and the keyguard
                // stays enabled.
                if (permissionManager.recordAudioPermission(mContext)) {
                    ard = new audioRecordDialog(mContext);
                    // Disable the keyguard while the recorder is open
                    lock.disableKeyguard();
                    // All clean-up and the adding of the recording happen on dismiss, whichever
                    // way the dialog is closed.
                    ard.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (ard != null) {
                                // Playback and recording are each stopped depending on the
                                // dialog's flags before its output file is read, so the file is
                                // final when its size is checked.
                                if (ard.isPlaying) {
                                    ard.stopPlaying();
                                }
                                if (!ard.mStartPlaying) {
                                    ard.stopPlaying();
                                }
                                if (!ard.mStartRecording) {
                                    ard.stopRecording(false);
                                }

                                // The recording is added only if its file exists with non-zero
                                // size and its path is not already in the list. Reopening the same
                                // recording therefore does not add it twice.
                                if (ard.mFileName != null && ard.mFileName.length() > 0) {
                                    File f = new File(ard.mFileName);
                                    if (f.exists() && f.length() > 0) {
                                        if (!filePaths.contains(f.getPath())) {
                                            filePaths.add(f.getPath());
                                        }
                                        if (filePaths != null && filePaths.size() > 0) {
                                            showAllFiles();
                                        }
                                    }
                                }
                            }
                            // Runs even when ard is null, so every disableKeyguard from the record
                            // button is matched here.
                            lock.reenableKeyguard();
                        }
                    });
                    ard.show();
                }
            }
        });
    }

    /**
     * Builds an id of i characters, each drawn uniformly from the 60-character alphabet with a
     * fresh Random. For i = 16 this gives 60^16 possible ids; uniqueness is not checked against
     * the database.
     */
    private static String getRandomString(int i) {
        Random RANDOM = new Random();
        String ALPHABET = "0123456789qwertyuiopasdfghjklzxcvbnmABCDEFGHIJKLMNOPQRSTWXYZ";
        StringBuilder sb = new StringBuilder(i);
        for (int ii = 0; ii < i; ii++)
            sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        return sb.toString();
    }

    /**
     * The picker opens with the current list pre-selected and a cap of 20 selections. Its result
     * arrives in onActivityResult under request code 233.
     */
    private void pickImages() {
        FilePickerBuilder.getInstance()
                .setMaxCount(20)
                .setSelectedFiles(filePaths)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableVideoPicker(false)
                .enableImagePicker(true)
                .enableCameraSupport(false)
                .showGifs(false)
                .showFolderView(true)
                .enableSelectAll(true)
                .setCameraPlaceholder(R.drawable.default_camera_icon)
                .withOrientation(Orientation.PORTRAIT_ONLY)
                .pickPhoto(mContext);
    }

    /**
     * Same as pickImages but shows only videos. It also uses pickPhoto, so its result comes back
     * under code 233 as well.
     */
    private void pickVideos() {
        FilePickerBuilder.getInstance()
                .setMaxCount(20)
                .setSelectedFiles(filePaths)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableVideoPicker(true)
                .enableImagePicker(false)
                .enableCameraSupport(false)
                .showGifs(false)
                .showFolderView(true)
                .enableSelectAll(true)
                .setCameraPlaceholder(R.drawable.default_camera_icon)
                .withOrientation(Orientation.PORTRAIT_ONLY)
                .pickPhoto(mContext);
    }

    /**
     * Shows documents sorted by name. The selection returns under code 234 as SELECTED_DOCS.
     */
    private void pickFiles() {
        FilePickerBuilder.getInstance()
                .setSelectedFiles(filePaths)
                .setMaxCount(20)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableDocSupport(true)
                .sortDocumentsBy(SortingTypes.name)
                .withOrientation(Orientation.PORTRAIT_ONLY)
                .pickFile(mContext);
    }

    /**
     * Any open chooser is dismissed and a new one is built each time, so only one is on screen.
     * Running on the UI thread lets tile clicks and other callers reach it the same way.
     */
    private void showMediaChooserDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imagePickerDialogObj != null) {
                    imagePickerDialogObj.dismiss();
                    imagePickerDialogObj = null;
                }
                if (imagePickerDialogObj == null) {
                    imagePickerDialogObj = new imagePickerDialog(mContext, new imagePickerDialog.callbackListner() {
                        @Override
                        public void onCamera() {
                            MEDIA_OPTION_SELECTED = MULTIPLE_IMAGE_CHOOSER;
                            if (imagePickerDialogObj != null) {
                                imagePickerDialogObj.dismiss();
                                imagePickerDialogObj = null;
                            }

                            // Only after the storage and camera permission check passes is the
                            // image or video capture menu shown. Item 0 opens the photo camera;
                            // any other item opens video capture.
                            if (permissionManager.checkPermission(mContext)) {
                                final String[] items = {"Capture Image", "Capture Video"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Select");
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        if (item == 0) {
                                            cameraOpen();
                                        } else {
                                            dispatchTakeVideoIntent();
                                        }
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                        @Override
                        public void onGallery() {
                            MEDIA_OPTION_SELECTED = MULTIPLE_VIDEO_CHOOSER;
                            if (imagePickerDialogObj != null) {
                                imagePickerDialogObj.dismiss();
                                imagePickerDialogObj = null;
                            }

                            // Item 0 picks images, item 1 picks videos, and anything else picks
                            // documents, all through the picker library.
                            if (permissionManager.checkPermission(mContext)) {
                                final String[] items = {"Images", "Videos", "Files"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("Select");
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        if (item == 0) {
                                            pickImages();
                                        } else if (item == 1) {
                                            pickVideos();
                                        } else {
                                            pickFiles();
                                        }
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    });
                    // The transparent window background lets the dialog's own layout set its
                    // shape. A touch outside the dialog dismisses it.
                    imagePickerDialogObj.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    imagePickerDialogObj.setCanceledOnTouchOutside(true);
                    imagePickerDialogObj.show();
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by an outside touch. OK both dismisses it and finishes this
     * activity, because the rows are already queued. Any failure while showing it is only logged.
     */
    private void showUploadDialog() {
        try {
            final uploadDialog mDialogObj = new uploadDialog(mContext);
            mDialogObj.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialogObj.setCanceledOnTouchOutside(false);
            mDialogObj.show();
            mDialogObj.btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogObj.dismiss();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch only adds to filePaths; the grid is refreshed once after the switch.
        switch (requestCode) {
            case CAMERA_CAPTURE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The camera app returns no path. Success is judged by the pre-created file
                    // existing, and duplicates are not checked here.
                    if (file != null && file.exists()) {
                        filePaths.add(file.getAbsolutePath());
                    }
                }
                break;
            case VIDEO_CAPTURE_REQUEST_CODE:
                // Video capture returns a content URI. It is turned into a filesystem path through
                // MediaStore, and the clip is dropped when no path can be resolved.
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = getRealPathFromVideoURI(mContext, uri);
                        if (path != null && path.length() > 0) {
                            filePaths.add(path);
                        }
                    }
                }
                break;
            // File picker: photos / videos
            case 233:
                // The picker returns its selection as a list of paths. Entries already in
                // filePaths are skipped, so paths that were pre-selected are not added again.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> images = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (images != null && images.size() > 0) {
                        for (int i = 0; i < images.size(); i++) {
                            if (!filePaths.contains(images.get(i))) {
                                filePaths.add(images.get(i));
                            }
                        }
                    }
                }
                break;
            // File picker: documents
            case 234:
                // Documents are merged the same way as photos, skipping paths already in the list.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> docPaths = data.getStringArrayListExtra("SELECTED_DOCS");
                    if (docPaths != null && docPaths.size() > 0) {
                        for (int i = 0; i < docPaths.size(); i++) {
                            if (!filePaths.contains(docPaths.get(i))) {
                                filePaths.add(docPaths.get(i));
                            }
                        }
                    }
                }
                break;
        }

        // An empty list is not redrawn here; the placeholder drawn by onCreate remains.
        if (filePaths != null && filePaths.size() > 0) {
            showAllFiles();
        }
    }

    /**
     * Lays tiles into rows of three slots. Each row is a view_upload_group with ly_view_1 to
     * ly_view_3, and an add tile always sits in the slot after the last file.
     */
    private void showAllFiles() {
        if (filePaths != null && filePaths.size() > 0) {

            // The whole grid is cleared first, so every call rebuilds from the current list and
            // tags match indices.
            ly_all_files.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View grpView = inflater.inflate(R.layout.view_upload_group, null);
            ly_all_files.addView(grpView);

            int count = 0;

            for (int i = 0; i < filePaths.size(); i++) {
                String path = filePaths.get(i);

                count++;

                LinearLayout ly_view_1 = grpView.findViewById(R.id.ly_view_1);
                LinearLayout ly_view_2 = grpView.findViewById(R.id.ly_view_2);
                LinearLayout ly_view_3 = grpView.findViewById(R.id.ly_view_3);

                View view = inflater.inflate(R.layout.view_upload, null);
                // Tags are the index as a string and are parsed back on click, so they stay valid
                // only until the next change to the list.
                view.setTag("" + i);

                // A new add tile is made for every file. The tile placed in the next free slot is
                // cleared again when the following file takes that slot.
                View view2 = inflater.inflate(R.layout.view_add, null);
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMediaChooserDialog();
                    }
                });

                if (path != null) {
                    File f = new File(path);
                    TextView txt_file_name = view.findViewById(R.id.txt_file_name);
                    txt_file_name.setText(f.getName());
                    ImageView img_file = view.findViewById(R.id.img_file);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Only video files react to a click. The index and an empty result
                                // path are stored before the trimmer opens, so onResume can tell
                                // whether a trimmed file was produced.
                                int position = Integer.parseInt("" + view.getTag());
                                String filePath = filePaths.get(position);
                                if (isVideoFile(filePath)) {
                                    PrefHelper.setInt(PrefHelper.PREF_KEY_VIDEO_TRIM_POSITION, position);
                                    PrefHelper.setString(PrefHelper.PREF_KEY_VIDEO_TRIMMED_PATH, "");
                                    Intent intentPreview = new Intent(mContext, videoTrimmerActivity.class);
                                    intentPreview.putExtra("filePath", "" + filePath);
                                    startActivity(intentPreview);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    try {
                        // Paths containing .3gp, which the recorder produces, get a microphone
                        // icon; everything else goes to Glide, which shows a placeholder until the
                        // image loads.
                        if (path.contains(".3gp")) {
                            img_file.setImageDrawable(ContextCompat.getDrawable(newUploadActivity.this, R.drawable.mic_grey));
                        } else {
                            Glide.with(mContext).load(Uri.fromFile(new File(path)))
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.no_img_available))
                                    .into(img_file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LinearLayout ly_file_delete = view.findViewById(R.id.ly_file_delete);
                    ly_file_delete.setTag("" + i);
                    ly_file_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                int position = Integer.parseInt("" + view.getTag());
                                fileDeleteConfirmationAlert(position);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // The count cycles through 1, 2 and 3. For 4 files: files 0 to 2 fill row one's
                // three slots; then a new row gets an add tile in slot 1, which file 3 replaces,
                // moving the add tile to slot 2.
                if (count == 1) {
                    ly_view_1.removeAllViews();
                    ly_view_1.addView(view);
                    ly_view_2.addView(view2);
                } else if (count == 2) {
                    ly_view_2.removeAllViews();
                    ly_view_2.addView(view);
                    ly_view_3.addView(view2);
                } else {
                    ly_view_3.removeAllViews();
                    ly_view_3.addView(view);
                }

                // When a row fills, a new row with just an add tile is appended and the count
                // resets. Exactly 3 files therefore end with a row holding only the add tile.
                if (count == 3) {
                    grpView = inflater.inflate(R.layout.view_upload_group, null);
                    ly_all_files.addView(grpView);
                    ly_view_1 = grpView.findViewById(R.id.ly_view_1);
                    ly_view_1.addView(view2);
                    count = 0;
                }
            }
        } else {
            // With no files, one row containing just the add tile is shown.
            ly_all_files.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View grpView = inflater.inflate(R.layout.view_upload_group, null);
            ly_all_files.addView(grpView);

            LinearLayout ly_view_1 = grpView.findViewById(R.id.ly_view_1);

            View view2 = inflater.inflate(R.layout.view_add, null);
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMediaChooserDialog();
                }
            });
            ly_view_1.addView(view2);
        }
    }

    /**
     * The index is captured when the dialog is built. This is accurate because the grid is rebuilt
     * after every change, and YES removes that entry and redraws.
     */
    public void fileDeleteConfirmationAlert(final int position) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mContext);
        alertDialogBuilder.setMessage("Are you sure you want to remove?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The size check avoids removing from an empty list. An index past the
                            // end throws, the exception is caught, and the list is unchanged.
                            if (filePaths.size() > 0) {
                                filePaths.remove(position);
                                showAllFiles();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && grantResults != null) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (MEDIA_OPTION_SELECTED == MULTIPLE_IMAGE_CHOOSER) {
                    } else if (MEDIA_OPTION_SELECTED == MULTIPLE_VIDEO_CHOOSER) {
                    } else if (MEDIA_OPTION_SELECTED == MULTIPLE_FILE_CHOOSER) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The MIME type is guessed from the file name only. For example, "a.jpg" maps to image/jpeg
     * and gives false, and an unknown extension yields null, which also gives false.
     */
    public static boolean isVideoFile(String path) {
        try {
            String mimeType = URLConnection.guessContentTypeFromName(path);
            return mimeType != null && mimeType.startsWith("video");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each capture gets a unique name from the current time in milliseconds. The path is kept in
     * file so onActivityResult can check that it was written.
     */
    private void cameraOpen() {
        createDirectory();
        String name = "file_" + System.currentTimeMillis() + ".jpg";
        file = new File(rootFile, name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(mContext, "com.selrara.reporter.provider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_REQUEST_CODE);
    }

    /**
     * When no app can handle video capture, nothing is launched and no result arrives.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, VIDEO_CAPTURE_REQUEST_CODE);
        }
    }

    /**
     * mkdir creates only the last folder and its result is not checked. If creation fails,
     * cameraOpen still builds a path inside it.
     */
    private void createDirectory() {
        rootFile = new File(rootDir);
        if (!rootFile.exists()) {
            rootFile.mkdir();
        }
    }

    /**
     * Reads the DATA column of the first row for the given URI. Any exception, including a null
     * cursor or an empty result, leads to null, and the cursor is closed in every case.
     */
    public String getRealPathFromVideoURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Video.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Matches by fully qualified class name against the running-service list that ActivityManager
     * returns; the first match returns true.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
