/*
 * Lets the user pick images, videos or documents through a file picker library and collects the
 * chosen paths in one list. Each of three layout rows starts a picker: images only, videos only,
 * or documents sorted by name. Every picker is capped at 10 items and locked to portrait. Results
 * arrive in onActivityResult, where request codes 233 and 234 append the selected paths to
 * photoPaths. The list is cleared only in onCreate, so it grows across successive picks.
 */
package com.selrara.reporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.reporter.util.permissionManager;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import droidninja.filepicker.utils.Orientation;

import java.util.ArrayList;

public class demoActivity extends AppCompatActivity {
    private RelativeLayout ly_ansr;
    private RelativeLayout ly_rgue;
    private RelativeLayout ly_stats;
    private TextView txt_ansr;
    private TextView txt_rgue;
    private TextView txt_stats;
    private Activity mContext;
    /**
     * Holds paths from every successful pick; a file chosen twice appears twice.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        mContext = this;
        photoPaths.clear();

        ly_ansr = findViewById(R.id.ly_ansr);
        ly_rgue = findViewById(R.id.ly_rgue);
        ly_stats = findViewById(R.id.ly_stats);

        txt_ansr = findViewById(R.id.txt_ansr);
        txt_rgue = findViewById(R.id.txt_rgue);
        txt_stats = findViewById(R.id.txt_stats);

        ly_ansr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image-only picker with the camera and GIFs turned off; folder view and
                // select-all let up to 10 images be taken in one pass.
                FilePickerBuilder.getInstance().setMaxCount(10)
                        .setActivityTheme(R.style.FilePickerTheme)
                        .enableVideoPicker(false)
                        .enableImagePicker(true)
                        .enableCameraSupport(false)
                        .showGifs(false)
                        .showFolderView(true)
                        .enableSelectAll(true)
                        .setCameraPlaceholder(R.drawable.default_camera_icon)
                        .withOrientation(Orientation.PORTRAIT_ONLY)
                        .pickPhoto(demoActivity.this);
            }
        });

        ly_rgue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same builder as the image row, but with videos on and images off. It
                // still launches through pickPhoto, so its result arrives under the photo code and
                // is read from SELECTED_PHOTOS.
                FilePickerBuilder.getInstance().setMaxCount(10)
                        .setActivityTheme(R.style.FilePickerTheme)
                        .enableVideoPicker(true)
                        .enableImagePicker(false)
                        .enableCameraSupport(false)
                        .showGifs(false)
                        .showFolderView(true)
                        .enableSelectAll(true)
                        .setCameraPlaceholder(R.drawable.default_camera_icon)
                        .withOrientation(Orientation.PORTRAIT_ONLY)
                        .pickPhoto(demoActivity.this);
            }
        });

        ly_stats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickDoc();
            }
        });


        // The permission check runs on every creation, after the three pickers have been wired.
        permissionManager.checkPermission(mContext);
    }

    /**
     * Documents, at most 10, sorted by name.
     */
    public void onPickDoc() {
        // Launched through pickFile, so the result comes back under request code 234 with its
        // paths in SELECTED_DOCS.
        FilePickerBuilder.getInstance().setMaxCount(10)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableDocSupport(true)
                .sortDocumentsBy(SortingTypes.name)
                .withOrientation(Orientation.PORTRAIT_ONLY)
                .pickFile(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // photo / video picker result
            case 233:
                // A cancelled pick or a null intent adds nothing, but the log and toast below
                // still run and show the list unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                }
                break;
            // document picker result
            case 234:
                if (resultCode == RESULT_OK && data != null) {
                    photoPaths.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                }
                break;
        }
        // Runs for every request code, including unhandled ones. For example, picking 3 images and
        // then 2 documents logs a size of 5.
        System.out.println("file selected no Of===="+photoPaths.size());
        System.out.println("file selected are======"+photoPaths);

        // The toast shows the list's toString form, a bracketed, comma-separated list of all paths
        // gathered so far.
        Toast.makeText(demoActivity.this, "" + photoPaths, Toast.LENGTH_SHORT).show();
    }


}
