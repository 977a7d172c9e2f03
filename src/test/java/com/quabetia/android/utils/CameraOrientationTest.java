/*
 * Checks CameraOrientation's display-orientation results under Robolectric. Before each test three
 * legacy cameras are registered: a back camera at 90 degrees, a front one at 0, and a second back
 * camera at 90 that never gets camera2 characteristics. Tests then set the default display's
 * rotation, the screen-size qualifier or camera2 sensor orientations, and compare the degrees that
 * the plain method and its Compat variant return for a camera id and a second argument of 1, 2 or
 * 3.
 */
package com.quabetia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class CameraOrientationTest {

    /**
     * The ids double as the camera2 id strings, since camera2 registers String.valueOf(id).
     */
    private static final int BACK = 0, FRONT = 1, BACK_WITHOUT_CAMERA2 = 2;
    private final Context context = RuntimeEnvironment.getApplication();
    private final CameraOrientation orientation = new CameraOrientation();

    @Before
    public void cameras() {
        legacyCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        legacyCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
        legacyCamera(BACK_WITHOUT_CAMERA2, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
    }

    @Test
    public void legacyCalculationsFrontAndBack() {
        // With the rotation untouched, both cameras return the sensor orientations registered
        // before the test.
        assertEquals(90, orientation.getCameraDisplayOrientation(BACK, 1, context));
        assertEquals(0, orientation.getCameraDisplayOrientation(FRONT, 1, context));
        // The back camera's calculation 2: phoneAndTabletRotations.
        rotate(0);
        // For the front camera, whose sensor is at 0, rotation 0 gives 90 and rotation 1 gives
        // 270, while the back camera with 3 at rotation 1 gives 0.
        assertEquals(90, orientation.getCameraDisplayOrientation(FRONT, 2, context));
        rotate(1);
        assertEquals(270, orientation.getCameraDisplayOrientation(FRONT, 2, context));
        assertEquals(0, orientation.getCameraDisplayOrientation(BACK, 3, context));
    }

    @Test
    public void phoneAndTabletRotations() {
        // Only the landscape rotation turns the back camera to 0: 90 on a phone, 0 on a tablet.
        int[][] expected = {{180, 0, 180, 180}, {0, 180, 180, 180}};
        // Each row is indexed by the rotation constant 0 to 3; the first row runs with default
        // qualifiers, and the sw600dp switch at the end of the first pass makes the second row the
        // tablet case.
        for (int[] device : expected) {
            for (int rotation = 0; rotation < 4; rotation++) {
                rotate(rotation);
                assertEquals(device[rotation], orientation.getCameraDisplayOrientation(BACK, 2, context));
            }
            RuntimeEnvironment.setQualifiers("sw600dp");
        }
    }

    @Test
    public void compatPrefersCamera2AndFallsBack() {
        camera2(BACK, 270);
        camera2(FRONT, 270);
        // Camera2 now reports 270 for both cameras, and the back camera returns 270 instead of its
        // legacy 90, so the Compat method reads camera2 first.
        assertEquals(270, orientation.getCameraDisplayOrientationCompat(BACK, 1, context));
        // From Lollipop on the front camera keeps the raw sensor orientation.
        assertEquals(270, orientation.getCameraDisplayOrientationCompat(FRONT, 1, context));
        rotate(0);
        assertEquals(0, orientation.getCameraDisplayOrientationCompat(BACK, 2, context));
        assertEquals(180, orientation.getCameraDisplayOrientationCompat(FRONT, 2, context));
        rotate(1);
        assertEquals(180, orientation.getCameraDisplayOrientationCompat(BACK, 2, context));
        assertEquals(0, orientation.getCameraDisplayOrientationCompat(FRONT, 2, context));
        // This id has only a legacy entry, so the Compat method falls back to its legacy sensor
        // orientation of 90.
        assertEquals(90, orientation.getCameraDisplayOrientationCompat(BACK_WITHOUT_CAMERA2, 1, context));
    }

    private static void legacyCamera(int id, int facing, int sensorOrientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = sensorOrientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private void camera2(int id, int sensorOrientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(String.valueOf(id), characteristics);
    }

    private void rotate(int rotation) {
        // Rotation values are the Surface.ROTATION_ constants, 0 to 3 for 0, 90, 180 and 270
        // degrees.
        shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(rotation);
    }
}
