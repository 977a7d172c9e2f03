/*
 * Runs the main screen of the reporter: it lists media files kept in a local database, each with
 * its upload progress, and lets the user start new captures, preview finished files, pause or
 * resume uploads and log out. onCreate reads the saved API token, wires the views and drawer, and
 * starts fileUploadingService when pending rows exist. Each onResume either reloads the list
 * straight from the database or, when online, first fetches the server's media list, inserts rows
 * not yet stored, then reloads. While the screen is resumed, a broadcast receiver re-reads the
 * database on each progress or finished broadcast. The shared mediaItems list backs the
 * RecyclerView adapter, so every reload clears and refills it in place before calling
 * notifyDataSetChanged.
 */
package com.selrara.reporter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrara.reporter.dialogs.previewDialog;
import com.selrara.reporter.dialogs.previewImageDialog;
import com.selrara.reporter.manager.connectionManager;
import com.selrara.reporter.server.serverResponseParser;
import com.selrara.reporter.util.NavDrawerListAdapter;
import com.selrara.reporter.util.PrefHelper;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token read in onCreate is held for the activity's whole life and is appended to every media
 * request. An empty stored token is still sent, as an empty authkey value.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and read by the adapter, the dialogs and the permission
     * calls. logout finishes the activity through it and then sets it to null, so code that runs
     * after logout cannot count on it being non-null.
     */
    public static Activity mContext;
    /**
     * One adapter instance shared by the database methods here. Each user of it opens it before
     * use and closes it afterwards.
     */
    private DBAdapter db = new DBAdapter(this);

    /**
     * The progress dialog of the current server fetch, or null. getMediaThread dismisses any old
     * one before it makes a new one, and both response listeners dismiss and clear it.
     */
    private ProgressDialog mDialog;
    /**
     * Drawer entries. The item click switch maps positions 0 to 3 to these titles in the same
     * order.
     */
    private String[] navMenuTitles = {"Settings", "Live", "About", "Logout"};
    /**
     * Actions the broadcast receiver is registered for in onResume. Each one makes the list reload
     * from the database.
     */
    public static final String INTENT_ACTION_UPDATE_FILE_PROGRESS = "COM_WORKLOW_REPORTER_INTENT_ACTION_UPDATE_FILE_PROGRESS";
    public static final String INTENT_ACTION_UPLOADING_FINISHED = "COM_WORKLOW_REPORTER_INTENT_ACTION_UPLOADING_FINISHED";
    /**
     * The one list behind the RecyclerView. The adapter is built with this same reference, so
     * getAllLocalFiles refills it in place rather than replacing it.
     */
    private ArrayList<mediaItem> mediaItems = new ArrayList<>();
    private RecyclerView rv_reporter;
    private CustomAdapter mAdapterObj;
    /**
     * Page number sent with each media request. Nothing in this class changes it, so each fetch
     * asks for page 1.
     */
    private int mPageNo = 1;
    private String token = "";
    /**
     * Values passed as the capture_mode extra to newUploadActivity to choose photo or video
     * capture. The gallery entry starts that activity without the extra.
     */
    public static final int CAPTURE_IMAGE_FROM_CAMERA = 105;
    public static final int CAPTURE_VIDEO_FROM_CAMERA = 205;
    /**
     * True while a preview dialog is open, and getMediaThread then skips its progress dialog. The
     * dismiss listeners of the preview dialogs set it back to false.
     */
    private boolean isPopupShowing = false;
    private Button btn_add, btn_camera, btn_gallery;
    private LinearLayout ly_camera_gallery_container, ly_add, ly_camera, ly_gallery;
    private LinearLayout ly_menu;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private NavDrawerListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // The token has to be loaded here, before onResume calls getMediaThread, because that
        // method puts it into the request URL.
        token = PrefHelper.getString(PrefHelper.PREF_KEY_API_TOKEN, "");
        // Clears the flag that the resume button sets just before it starts the upload service, so
        // this screen starts with the flag false.
        PrefHelper.setBoolean(PrefHelper.PREF_KEY_IS_RESUME_COMMAND, false);
        initViews();
        initNavigationDrawer();
        // Runs after the views exist. It only touches the database and the service, not the list,
        // which onResume fills.
        resumePendingFilesToUpload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When offline, only the database is shown. When online, getMediaThread merges the server
        // list into the database first, and its success listener then calls getAllLocalFiles
        // itself.
        if (!connectionManager.checkInternetConnection(mContext)) {
            getAllLocalFiles();
        } else {
            getMediaThread();
        }
        try {
            // Registered here and unregistered in onPause, so list reloads from upload broadcasts
            // only happen while the screen is in front.
            IntentFilter filter = new IntentFilter();
            filter.addAction(INTENT_ACTION_UPDATE_FILE_PROGRESS);
            filter.addAction(INTENT_ACTION_UPLOADING_FINISHED);
            registerReceiver(broadcastReceiver, filter);
            //set is progress updated
            PrefHelper.setBoolean(PrefHelper.PREF_KEY_IS_PROGRESS_UPDATED, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for instance after registration in onResume failed. The catch keeps onPause from
        // crashing in that case.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
        Dsc: Resume pending file uploading
    */
    private void resumePendingFilesToUpload() {
        // Counts the rows that getUserFilesPending returns. With none, nothing happens. With at
        // least one, the upload service is started only when no service of that class is listed as
        // running.
        int notfinishedCount = 0;
        try {
            db.open();
            Cursor t_cursor = db.getUserFilesPending();
            if (t_cursor != null) {
                notfinishedCount = t_cursor.getCount();
            }
            t_cursor.close();
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (notfinishedCount > 0) {
            if (!isMyServiceRunning(fileUploadingService.class)) {
                Intent fileUploadingServiceIntent = new Intent(mContext, fileUploadingService.class);
                startService(fileUploadingServiceIntent);
            }
        }
    }

    /*
        Dsc: Check isMyServiceRunning
    */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Walks every service that the activity manager reports as running and compares fully
        // qualified class names; a match means the service is up. Start, stop and the logout
        // prompt all use this check to decide what to do.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /*
        Dsc: Init views
    */
    private void initViews() {
        // The camera and gallery rows live inside ly_camera_gallery_container, which ly_add shows
        // and hides.
        ly_add = findViewById(R.id.ly_add);
        ly_camera = findViewById(R.id.ly_camera);
        ly_gallery = findViewById(R.id.ly_gallery);
        ly_camera_gallery_container = findViewById(R.id.ly_camera_gallery_container);

        btn_add = findViewById(R.id.btn_add);
        btn_camera = findViewById(R.id.btn_camera);
        btn_gallery = findViewById(R.id.btn_gallery);
        rv_reporter = findViewById(R.id.rv_reporter);
        //adapter
        mAdapterObj = new CustomAdapter(mediaItems);
        //layout manager
        rv_reporter.setLayoutManager(new LinearLayoutManager(mContext));
        //add adapter to recycler view
        rv_reporter.setAdapter(mAdapterObj);

        ly_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPermission may start a permission request and return false. In that case
                // the chooser does not open, and the user has to tap again after granting.
                boolean isPermissionGranted = checkPermission();
                if (isPermissionGranted) {
                    final CharSequence[] items = {"Capture Image", "Capture Video"};
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                    dialogBuilder.setTitle("Select");
                    dialogBuilder.setItems(items,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    ly_camera_gallery_container.setVisibility(View.GONE);
                                    // Index 0 is Capture Image and 1 is Capture Video, matching
                                    // the items array. Either choice hides the camera/gallery menu
                                    // first.
                                    if (item == 0) {
                                        Intent intent = new Intent(mContext, newUploadActivity.class);
                                        intent.putExtra("capture_mode", CAPTURE_IMAGE_FROM_CAMERA);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(mContext, newUploadActivity.class);
                                        intent.putExtra("capture_mode", CAPTURE_VIDEO_FROM_CAMERA);
                                        startActivity(intent);
                                    }
                                }
                            });
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
        ly_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts newUploadActivity with no capture_mode extra, unlike the camera path, and
                // then hides the menu.
                Intent intent = new Intent(mContext, newUploadActivity.class);
                startActivity(intent);
                ly_camera_gallery_container.setVisibility(View.GONE);
            }
        });
        ly_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu: GONE becomes VISIBLE, and both VISIBLE and INVISIBLE become
                // GONE.
                if (ly_camera_gallery_container.getVisibility() == View.GONE) {
                    ly_camera_gallery_container.setVisibility(View.VISIBLE);
                } else {
                    ly_camera_gallery_container.setVisibility(View.GONE);
                }
            }
        });
    }

    /*
        Dsc: Initiate navigation drawer
    */
    private void initNavigationDrawer() {
        ly_menu = findViewById(R.id.ly_menu);
        // The menu button is made visible here and is wired further down to open the drawer.
        ly_menu.setVisibility(View.VISIBLE);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.list_slidermenu);
        // setting items
        adapter = new NavDrawerListAdapter(mContext, navMenuTitles);
        mDrawerList.setAdapter(adapter);
        // setting the nav drawer list item click listener
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow navMenuTitles: 0 is Settings, 1 is Live (StreamActivity), 2 is
                // About and 3 is Logout, which asks for confirmation first. The drawer closes
                // after any tap, including a tap on logout, while the logout dialog stays up.
                switch (position) {
                    case 0:
                        startActivity(new Intent(mContext, settingActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(mContext, StreamActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(mContext, AboutActivity.class));
                        break;
                    case 3:
                        logoutConfirmationAlert();
                        break;
                    case 4:
                        startActivity(new Intent(mContext, PreviewStreamActivity.class));
                        break;
                }
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });
        ly_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        });
    }

    /*
        Dsc: Stop uploading service
    */
    private void stopUploading() {
        // Stops fileUploadingService only if it is listed as running. The logout confirmation
        // calls this after the local rows are deleted.
        if (isMyServiceRunning(fileUploadingService.class)) {
            Intent fileUploadingServiceIntent = new Intent(mContext, fileUploadingService.class);
            stopService(fileUploadingServiceIntent);
        }
    }

    /*
        Dsc: clear all local files from DB
    */
    private void clearAllFiles() {
        try {
            // Uses a fresh DBAdapter on mContext rather than the shared field, and deletes all
            // local file rows. A SQL or other failure is only printed, and logout goes on anyway.
            DBAdapter db = new DBAdapter(mContext);
            db.open();
            db.deleteUserFiles();
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
        Dsc: logout from app
    */
    private void logout() {
        // Blanks the token and the logged-in flag and then deletes both keys, so later reads get
        // their default values. The login screen is started before this activity is finished
        // through mContext, which is then set to null.
        PrefHelper.setString(PrefHelper.PREF_KEY_API_TOKEN, "");
        PrefHelper.setBoolean(PrefHelper.PREF_KEY_IS_LOGGED_IN, false);
        PrefHelper.deletePreference(PrefHelper.PREF_KEY_API_TOKEN);
        PrefHelper.deletePreference(PrefHelper.PREF_KEY_IS_LOGGED_IN);
        Intent intent = new Intent(MainActivity.mContext, loginActivity.class);
        startActivity(intent);
        if (MainActivity.mContext != null) {
            MainActivity.mContext.finish();
            MainActivity.mContext = null;
        }
    }

    /*
        Dsc: logout Confirmation Alert
    */
    public void logoutConfirmationAlert() {
        // The message depends on whether the upload service is running when the dialog is built.
        // Both messages lead to the same work on YES.
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mContext);
        if (isMyServiceRunning(fileUploadingService.class)) {
            // set dialog message
            alertDialogBuilder
                    .setMessage("Upload is in progress. Do you want to logout and cancel the process?");
        } else {
            // set dialog message
            alertDialogBuilder
                    .setMessage("Do you want to logout?");
        }
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order on YES is: delete the local rows, stop the upload service, then clear
                // the session and go to login. NO only cancels the dialog.
                clearAllFiles();
                stopUploading();
                logout();
            }
        });
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // show it
        alertDialogBuilder.show();
    }

    /*
        Dsc: Get media files from server
    */
    private void getMediaThread() {
        // When offline, it shows a toast and returns before any dialog or request, leaving the
        // list unchanged.
        if (!connectionManager.checkInternetConnection(mContext)) {
            Toast.makeText(mContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // Replaces any dialog left from an earlier call, so at most one progress dialog is
        // showing. No new one is created while a preview popup is open.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (!isPopupShowing) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("Please wait...");
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }

        // The URL is the stored server address, then /media with the token as authkey and
        // pagination on. For example, an address BASE and a token abc give
        // BASE/media?authkey=abc&paginate=true&page_no=1.
        String url = PrefHelper.getString(PrefHelper.PREF_KEY_IP_ADDRESS, "") + "/media?authkey=" + token + "&paginate=true&page_no=" + mPageNo;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers responses on the main thread by default, so the dialog
                        // and the Toast can be touched directly here.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        if (response != null) {
                            response = response.trim();
                        }
                        System.out.println("Response------------------------" + response);
                        // Only a non-empty body wrapped in braces is parsed. Any other body skips
                        // parsing but still falls through to the local reload at the end.
                        if (response != null && response.length() > 0) {
                            if (response.startsWith("{") && response.endsWith("}")) {
                                try {
                                    JSONObject jObject = new JSONObject(response);
                                    // A JSON object without media_list returns at once. In that
                                    // case the list is not reloaded from the database.
                                    if (!jObject.has("media_list")) {
                                        return;
                                    }
                                    JSONArray jsonArray = jObject.getJSONArray("media_list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // Each field is read by key name through getkeyValue_Str.
                                        // group_id and mediaPath identify a row, and offset and
                                        // file_size have to parse as whole numbers for the row to
                                        // be stored.
                                        String id = serverResponseParser.getkeyValue_Str(jsonObject, "_id");
                                        String createdDate = serverResponseParser.getkeyValue_Str(jsonObject, "createdDate");
                                        String file_size = serverResponseParser.getkeyValue_Str(jsonObject, "file_size");
                                        String filename = serverResponseParser.getkeyValue_Str(jsonObject, "filename");
                                        String offset = serverResponseParser.getkeyValue_Str(jsonObject, "offset");
                                        String resource_id = serverResponseParser.getkeyValue_Str(jsonObject, "resource_id");
                                        String status = serverResponseParser.getkeyValue_Str(jsonObject, "status");
                                        String user_id = serverResponseParser.getkeyValue_Str(jsonObject, "user_id");
                                        String media_path = serverResponseParser.getkeyValue_Str(jsonObject, "mediaPath");
                                        String group_id = serverResponseParser.getkeyValue_Str(jsonObject, "group_id");
                                        String metadata_text = serverResponseParser.getkeyValue_Str(jsonObject, "metadata_text");
                                        String title = serverResponseParser.getkeyValue_Str(jsonObject, "title");
                                        try {
                                            db.open();
                                            // getItem looks for an existing row with the same
                                            // group and media path. A row is added only when none
                                            // matches, so fetching again does not duplicate items
                                            // already stored.
                                            Cursor cursor = db.getItem(group_id, media_path);
                                            if (cursor.getCount() <= 0) {
                                                // offset and file_size are parsed as long. A
                                                // non-numeric value throws NumberFormatException,
                                                // which skips only this item, and the loop goes on
                                                // with the next one.
                                                db.addUserFiles(media_path, Long.parseLong(offset), Long.parseLong(file_size), group_id, status, resource_id, title, metadata_text, 0, 1);
                                            }
                                            cursor.close();
                                            db.close();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed JSON body stops the loop where the error occurs.
                                    // Rows already inserted stay in the database, a toast is
                                    // shown, and the reload below still runs.
                                    e.printStackTrace();
                                    Toast.makeText(mContext, "There is some problem. Please try again later", Toast.LENGTH_LONG).show();

                                }
                            }
                        }
                        // Reached after a successful parse, after bad JSON, and after a body that
                        // is not JSON. The screen then shows the database rows, including any that
                        // were just inserted.
                        getAllLocalFiles();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide the progress dialog
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // On a network or HTTP error the list is not reloaded, so it keeps
                        // whatever it showed before the call.
                        Toast.makeText(mContext, "There is some problem.Please try again later", Toast.LENGTH_LONG).show();
                    }
                });

        // Adding request to request queue
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /*
        Dsc: Get all local files from DB
    */
    private void getAllLocalFiles() {
        // Builds the list in two passes. First, the rows from getUserFiles are appended in cursor
        // order. Then each row from getUserFilesPending is inserted at index 0, so pending rows
        // end up first, in reverse cursor order: pending rows A then B give B, A, followed by the
        // rows from the first pass. The list is cleared before any reading, so a database failure
        // leaves it empty or partly filled, and notifyDataSetChanged runs in every case.
        mediaItems.clear();
        try {
            db.open();
            int i;
            Cursor cursor = db.getUserFiles();
            if (cursor != null && cursor.getCount() > 0) {
                for (i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // Columns are looked up by name on each row, so both passes depend on the
                    // cursors exposing these exact column names.
                    int userFilesId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
                    Long uploaded_byte = cursor.getLong(cursor.getColumnIndex("uploaded_byte"));
                    Long total_byte = cursor.getLong(cursor.getColumnIndex("total_byte"));
                    String group_id = cursor.getString(cursor.getColumnIndex("group_id"));
                    String upload_status = cursor.getString(cursor.getColumnIndex("upload_status"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String metadata_text = cursor.getString(cursor.getColumnIndex("metadata_text"));
                    int isMetaData = cursor.getInt(cursor.getColumnIndex("isMetadata"));
                    // Divides the two byte counts and then multiplies by 100. Equal counts, such
                    // as 5000 and 5000, give 100, the value the adapter shows as uploaded.
                    int prog = (int) ((uploaded_byte / total_byte) * 100);
                    File file = new File(filepath);
                    mediaItem lObj = new mediaItem();
                    // The database row id is stored as a String. The adapter parses it back with
                    // Integer.parseInt to compare it with the stored current upload id.
                    lObj.setId(userFilesId + "");
                    lObj.setLocalFilePath(filepath);
                    lObj.setFileSize(total_byte);
                    // The display name is the last path segment, so dir/clip.mp4 gives clip.mp4.
                    lObj.setFileName(file.getName() + "");
                    lObj.setOffset(uploaded_byte);
                    lObj.setTotalByte(total_byte);
                    lObj.setProgress(prog);
                    lObj.setGroupId(group_id);
                    lObj.setStatus(upload_status);
                    lObj.setTitle(title);
                    lObj.setMetaData(metadata_text);
                    lObj.setIsMetaData(isMetaData);
                    lObj.setCreatedDate(cursor.getString(cursor.getColumnIndex("created_date")));
                    mediaItems.add(lObj);
                }
            }
            cursor.close();

            Cursor userfilesPending = db.getUserFilesPending();
            if (userfilesPending != null && userfilesPending.getCount() > 0) {
                for (i = 0; i < userfilesPending.getCount(); i++) {
                    userfilesPending.moveToPosition(i);
                    int userFilesId = userfilesPending.getInt(userfilesPending.getColumnIndex("_id"));
                    String filepath = userfilesPending.getString(userfilesPending.getColumnIndex("filepath"));
                    Long uploaded_byte = userfilesPending.getLong(userfilesPending.getColumnIndex("uploaded_byte"));
                    Long total_byte = userfilesPending.getLong(userfilesPending.getColumnIndex("total_byte"));
                    String group_id = userfilesPending.getString(userfilesPending.getColumnIndex("group_id"));
                    String upload_status = userfilesPending.getString(userfilesPending.getColumnIndex("upload_status"));
                    String title = userfilesPending.getString(userfilesPending.getColumnIndex("title"));
                    String metadata_text = userfilesPending.getString(userfilesPending.getColumnIndex("metadata_text"));

                    int isMetaData = userfilesPending.getInt(userfilesPending.getColumnIndex("isMetadata"));
                    // Pending rows use floating-point division, so partial progress shows: 2500 of
                    // 10000 bytes gives 0.25, times 100 is 25.0, truncated to 25.
                    double prog = ((uploaded_byte * 1.0) / (total_byte * 1.0));
                    prog = prog * 100;
                    int finalProg = (int) prog;
                    File file = new File(filepath);
                    mediaItem lObj = new mediaItem();
                    lObj.setId(userFilesId + "");
                    lObj.setLocalFilePath(filepath);
                    lObj.setFileSize(total_byte);
                    lObj.setFileName(file.getName() + "");
                    lObj.setOffset(uploaded_byte * 1.0);
                    lObj.setTotalByte(total_byte * 1.0);
                    lObj.setProgress(finalProg);
                    lObj.setGroupId(group_id);
                    lObj.setStatus(upload_status);
                    lObj.setTitle(title);
                    lObj.setMetaData(metadata_text);
                    lObj.setIsMetaData(isMetaData);
                    lObj.setCreatedDate(userfilesPending.getString(userfilesPending.getColumnIndex("created_date")));
                    mediaItems.add(0, lObj);
                }
            }
            userfilesPending.close();
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after both success and failure, so the RecyclerView is told to redraw from the
        // list's current contents.
        mAdapterObj.notifyDataSetChanged();
    }

    /*
        Dsc: isVideoFile Checking
    */
    public static boolean isVideoFile(String path) {
        try {
            // The type is guessed from the file name's extension only, never from the file's
            // contents. An unknown extension gives null and so false.
            String mimeType = URLConnection.guessContentTypeFromName(path);
            return mimeType != null && mimeType.startsWith("video");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /*
        Dsc: isImageFile check
    */
    public static boolean isImageFile(String path) {
        try {
            // Same lookup as isVideoFile, but for the image prefix. A path that is neither makes
            // the preview click do nothing.
            String mimeType = URLConnection.guessContentTypeFromName(path);
            return mimeType != null && mimeType.startsWith("image");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /*
        Dsc: Check permission
    */
    public boolean checkPermission() {
        // Runtime permissions are checked only on Android 6.0 (API 23) and later, and older
        // versions return true at once. If storage write or camera is missing, both are requested
        // together with request code 100 and false is returned, so the caller does not go on with
        // this tap.
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mContext, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 100);
                flag = false;
            }
        }
        return flag;
    }

    /*
        Dsc: Custom Adapter
    */
    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.myViewHolder> {
        /**
         * Binds each mediaItem to a row view. This field is replaced in the constructor by the
         * activity's own list, so refills made there appear after notifyDataSetChanged.
         */
        private ArrayList<mediaItem> mediaItems = new ArrayList<>();

        public class myViewHolder extends RecyclerView.ViewHolder {
            /**
             * Views are looked up once per holder, in its constructor, and reused when the
             * RecyclerView rebinds the holder to another position.
             */
            TextView txt_file_name, txt_file_size, txt_created_date, txt_item_name, txt_progress;
            ImageView img_file, img_uploaded, img_resume;
            ProgressBar progress;

            public myViewHolder(View itemView) {
                super(itemView);
                txt_file_name = itemView.findViewById(R.id.txt_file_name);
                txt_progress = itemView.findViewById(R.id.txt_progress);
                txt_file_size = itemView.findViewById(R.id.txt_file_size);
                txt_created_date = itemView.findViewById(R.id.txt_created_date);
                txt_item_name = itemView.findViewById(R.id.txt_item_name);
                progress = itemView.findViewById(R.id.progress);
                img_file = itemView.findViewById(R.id.img_file);
                img_uploaded = itemView.findViewById(R.id.img_uploaded);
                img_resume = itemView.findViewById(R.id.img_resume);
            }
        }

        public CustomAdapter(ArrayList<mediaItem> mediaItems) {
            this.mediaItems = mediaItems;
        }

        @Override
        public myViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
            // create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_reporter, null);
            return new myViewHolder(itemLayoutView);
        }

        @Override
        public int getItemCount() {
            return mediaItems.size();
        }

        @Override
        public void onBindViewHolder(final myViewHolder holder, final int position) {
            // Sizes use decimal units and whole-number division: 2,500,000 bytes shows 2MB, 1,500
            // shows 1KB, and 1,000 or less shows nothing, because both tests are strict.
            long fsize = mediaItems.get(position).getFileSize();
            if (fsize > 1000000) {
                long megSize = fsize / 1000000;
                holder.txt_file_size.setText(megSize + "MB");
            } else if (fsize > 1000) {
                long megSize = fsize / 1000;
                holder.txt_file_size.setText(megSize + "KB");
            } else {
                holder.txt_file_size.setText("");
            }
            holder.txt_file_name.setText(mediaItems.get(position).getFileName() + "");
            holder.txt_created_date.setText(mediaItems.get(position).getCreatedDate() + "");
            // Reset on every bind because holders are recycled. Without it, a resume icon from an
            // earlier row could stay visible.
            holder.img_resume.setVisibility(View.GONE);
            // Exactly 100 counts as uploaded: the bar and the percent text hide and the uploaded
            // image shows. Any other value shows the bar and the percent text.
            if (mediaItems.get(position).getProgress() == 100) {
                holder.progress.setVisibility(View.GONE);
                holder.txt_progress.setVisibility(View.GONE);
                holder.img_uploaded.setVisibility(View.VISIBLE);
            } else {
                holder.progress.setVisibility(View.VISIBLE);
                holder.txt_progress.setVisibility(View.VISIBLE);
                holder.img_uploaded.setVisibility(View.GONE);
                holder.progress.setProgress(mediaItems.get(position).getProgress());
                holder.txt_progress.setText(mediaItems.get(position).getProgress() + "%");
                // The pause/resume button appears only once some bytes are sent. A row whose id
                // matches the id stored under PREF_KEY_CURRENT_FILE_ID gets the pause tag, and any
                // other row gets resume. The click handler reads the tag, not the icon.
                if (mediaItems.get(position).getOffset() > 0) {
                    final int currentFileId = Integer.parseInt(mediaItems.get(position).getId());
                    int id = PrefHelper.getInt(PrefHelper.PREF_KEY_CURRENT_FILE_ID, 0);
                    if (id == currentFileId) {
                        holder.img_resume.setVisibility(View.VISIBLE);
                        holder.img_resume.setTag("pause");
                        holder.img_resume.setImageResource(R.drawable.pause);
                    } else {
                        holder.img_resume.setVisibility(View.VISIBLE);
                        holder.img_resume.setTag("resume");
                        holder.img_resume.setImageResource(R.drawable.resume);
                    }
                }
            }
            try {
                // Loads a thumbnail from the local file path, with a placeholder. Any exception is
                // printed, so one bad row does not stop the binding.
                Glide.with(MainActivity.mContext).
                        load(Uri.fromFile(new File(mediaItems.get(position).getLocalFilePath())))
                        .apply(new RequestOptions().placeholder(R.drawable.no_img_available)).into(holder.img_file);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            holder.img_file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A preview opens only for an uploaded item whose file still exists on disk.
                    // Videos use previewDialog and images use previewImageDialog, which also
                    // closes on an outside tap. Either dialog sets isPopupShowing until it is
                    // dismissed.
                    if (mediaItems.get(position).getProgress() == 100) {
                        String path = mediaItems.get(position).getLocalFilePath();
                        final File file = new File(path);
                        if (MainActivity.isVideoFile(path)) {
                            if (file.exists()) {
                                try {
                                    final previewDialog pd = new previewDialog(MainActivity.mContext, path);
                                    pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Releases the video player whenever the dialog
                                            // closes, by any route, and then clears the popup
                                            // flag.
                                            pd.releasePlayer();
                                            isPopupShowing = false;
                                        }
                                    });
                                    pd.show();
                                    isPopupShowing = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (MainActivity.isImageFile(path)) {
                            if (file.exists()) {
                                try {
                                    previewImageDialog dialog = new previewImageDialog(MainActivity.mContext, file);
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            isPopupShowing = false;
                                        }
                                    });
                                    dialog.show();
                                    isPopupShowing = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            });
            holder.img_resume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tag set during binding. A button without a tag does nothing.
                    if (v.getTag() != null) {
                        String strCommand = v.getTag() + "";
                        if (strCommand.equalsIgnoreCase("pause")) {
                            // The pause request goes out as a broadcast limited to this app's
                            // package through setPackage.
                            Intent brdPauseFile = new Intent(fileUploadingService.INTENT_ACTION_FILE_PAUSE);
                            brdPauseFile.setPackage(getPackageName());
                            sendBroadcast(brdPauseFile);
                        } else if (strCommand.equalsIgnoreCase("resume")) {
                            //----START- Start Upload see if it is not started
                            if (!isMyServiceRunning(fileUploadingService.class)) {
                                // The resume flag is stored before startService is called, so it
                                // is already set when the service is started from this tap.
                                PrefHelper.setBoolean(PrefHelper.PREF_KEY_IS_RESUME_COMMAND, true);
                                Intent fileUploadingServiceIntent = new Intent(mContext, fileUploadingService.class);
                                startService(fileUploadingServiceIntent);
                            }
                            //----END- Start Upload see if it is not started
                            Handler mHandler = new Handler();
                            // The resume broadcast is posted on the main thread 100 ms later
                            // rather than sent at once. It carries the list item at the tapped
                            // position as the mediaDetail extra, read when the delayed task runs.
                            final int RELOAD_DELAY = 100;
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    Intent brdResumeFile = new Intent(fileUploadingService.INTENT_ACTION_FILE_RESUME);
                                    brdResumeFile.setPackage(getPackageName());
                                    brdResumeFile.putExtra("mediaDetail", mediaItems.get(position));
                                    sendBroadcast(brdResumeFile);
                                }
                            }, RELOAD_DELAY);
                        }
                    }
                }
            });

        }

    }

    /************************************************
     * Reloading the list on progress and finish updates
     * Pulling updates from receiver
     **************************************************/
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // A null intent or action is ignored. Both registered actions re-read the database
            // into the list, and a progress broadcast also sets PREF_KEY_IS_PROGRESS_UPDATED to
            // true again, as onResume does at registration.
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case INTENT_ACTION_UPDATE_FILE_PROGRESS:
                        getAllLocalFiles();
                        PrefHelper.setBoolean(PrefHelper.PREF_KEY_IS_PROGRESS_UPDATED, true);
                        break;
                    case INTENT_ACTION_UPLOADING_FINISHED:
                        getAllLocalFiles();
                        break;
                }
            }
        }
    };
}
