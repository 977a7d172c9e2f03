/*
 * Checks that choosing Live in the drawer opens StreamActivity on the back camera, turned by that
 * camera's orientation and previewing, and that pausing releases it. Two cameras are registered
 * with ShadowCamera, front at id 0 and back at id 1, and camera permission is granted before
 * MainActivity starts.
 */
package com.selrara.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class StreamActivityTest {

    @Test
    public void liveFromDrawerShowsTurnedBackCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(StreamActivity.class.getName(), live.getComponent().getClassName());
        ActivityController<StreamActivity> screen = Robolectric.buildActivity(StreamActivity.class, live).setup();
        StreamActivity stream = screen.get();
        SurfaceView preview = stream.findViewById(R.id.camera_preview);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric never creates a real surface, so the test calls surfaceCreated on every
        // registered holder callback itself; the activity is expected to open the camera there.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        Camera camera = stream.camera;
        // Id 1 and 90 are the back camera's values set above. Opening id 0, or turning by the
        // front camera's 270, would fail these checks.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertTrue(shadowOf(camera).isPreviewing());
        // Pausing the activity must release the camera it opened.
        screen.pause();
        assertTrue(shadowOf(camera).isReleased());
    }
}
