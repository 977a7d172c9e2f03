/*
 * Opens the back camera in onResume and releases it in onPause. The preview starts only once both
 * the camera and the surface exist: whichever of onResume and surfaceCreated comes second calls
 * startPreview. Without the camera permission, onResume only asks for it and opens nothing.
 */
package com.selrara.reporter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quabetia.android.utils.CameraOrientation;

import java.io.IOException;

/*
    Dsc: Live: the back camera's preview
*/
public class StreamActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Null before the permission is granted and while the screen is paused.
     */
    Camera camera;
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream);
        SurfaceView surfaceView = findViewById(R.id.camera_preview);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission dialog pauses this screen; it comes back here once answered.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            return;
        }
        int cameraId = backCameraId();
        // Camera.open throws a RuntimeException if the camera can't be opened, for example when
        // another app holds it.
        camera = Camera.open(cameraId);
        // Calculation 1 is the one for this (legacy) camera API.
        camera.setDisplayOrientation(new CameraOrientation().getCameraDisplayOrientationCompat(cameraId, 1, this));
        // On the first resume the surface may not exist yet; surfaceCreated then starts the
        // preview.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing lets other apps use the camera; nulling it stops surfaceCreated from using a
        // released camera.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // Falls back to id 0 when no back camera is found, so on a front-only device this opens
        // the front camera.
        return 0;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            // The error is only logged, and startPreview is still called.
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for the new surface instead of using this one.
        surfaceHolder = null;
    }
}
