/*
 * Computes the rotation in degrees to apply to a camera preview from the camera's facing and
 * sensor orientation, in some modes combined with the current display orientation. Both
 * calculators read Camera.CameraInfo; the compat variant prefers the camera2 sensor orientation on
 * Lollipop and later. Both consult getDisplayOrientation, which uses the phone or the tablet
 * rotation mapping according to the isTablet boolean resource. No state is kept between calls.
 */
package com.quabetia.android.utils;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Surface;
import android.view.WindowManager;

import com.quabetia.publisher.R;

public class CameraOrientation
{
    public enum DisplayOrientation
    {
        PORTRAIT,
        LANDSCAPE,
        REVERSE_LANDSCAPE
    }

    // Rotation in degrees for the given camera; currentapiVersion selects the
    // calculation (1 or 2), any other value yields 0
    public int getCameraDisplayOrientation(int cameraId, int currentapiVersion, Context context)
    {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);
        // Stays 0 when currentapiVersion is neither 1 nor 2.
        int result = 0;
        if (currentapiVersion == 1)
        {
            // For version 1, a front camera inverts the sensor angle, e.g. 270 gives 360 - 270 =
            // 90, while a back camera keeps it, e.g. 90 becomes 450 and the final modulo brings it
            // back to 90.
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                result = (360 - camInfo.orientation % 360);
            else
                result = (camInfo.orientation+360);
        }
        else if (currentapiVersion == 2)
        {
            // Only LANDSCAPE takes the first branch; PORTRAIT and REVERSE_LANDSCAPE both use the
            // portrait formulas.
            DisplayOrientation orientation = getDisplayOrientation(context);
            if (orientation == DisplayOrientation.LANDSCAPE)
            {
                // Example for a sensor at 270: front gives 360 - (360 % 360) = 360, reduced to 0
                // below; back gives (270 + 270) % 360 = 180.
                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    result = (360 - (camInfo.orientation +90) % 360);
                else
                    result = (camInfo.orientation + 270) % 360;
            }
            else
            {
                // Java's % keeps the sign, so a front sensor at 0 gives (0 - 90) % 360 = -90 and
                // 360 + 90 = 450, which the final modulo turns into 90; a front sensor at 270
                // gives 360 - 180 = 180.
                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    result = (360 - (camInfo.orientation -90) % 360); // compensate the mirror
                else
                    result = (camInfo.orientation + 90) % 360; // back-facing
            }
        }
        // The compound assignment yields the reduced value, folding results such as 360 or 450
        // into the range 0 to 359.
        return result %= 360;
    }

    public DisplayOrientation getDisplayOrientation(Context context)
    {
        if (isTablet(context))
            return getTabletDisplayOrientation(context);
        else
            return getPhoneDisplayOrientation(context);
    }

    public int getCameraDisplayOrientationCompat(int cameraId, int currentapiVersion, Context context)
    {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);
        int result = 0;
        int orientation = 0;

        // On Lollipop and later the angle comes from camera2, using the numeric cameraId as the
        // camera2 id string; any exception falls back to the CameraInfo value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            try{
                orientation = getSensorOrientation(cameraId, context);
            }catch (Exception ex){
                orientation = camInfo.orientation;
            }
        }else{
            //Use pre-lollipop handling.
            orientation = camInfo.orientation;
        }

        if (currentapiVersion == 1)
        {
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = orientation % 360;
                // Unlike getCameraDisplayOrientation, a front camera here returns the angle
                // unchanged on Lollipop and later (270 stays 270); only older releases invert it
                // to 90.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    return result;
                result = (360 - result);
            }
            else {
                result = (orientation+360);
            }
        }
        else if (currentapiVersion == 2)
        {
            DisplayOrientation displayOrientation = getDisplayOrientation(context);
            if (displayOrientation == DisplayOrientation.LANDSCAPE)
            {
                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                    result = (360 - (orientation+ 90) % 360);
                }
                else{
                    result = (orientation + 270) % 360;
                }
            }
            else
            {
                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                    result = (360 - (orientation- 90) % 360); // compensate the mirror
                }
                else{
                    result = (orientation + 90) % 360; // back-facing
                }
            }
        }

        result %= 360;

        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private int getSensorOrientation(int cameraId, Context context) throws CameraAccessException {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(Integer.toString(cameraId));

        // The Integer result is unboxed to int, so a missing value throws, which the compat caller
        // catches and replaces with the CameraInfo orientation.
        return cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
    }

    // Possible values are Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 depending on how the user is holding the device.
    private DisplayOrientation getPhoneDisplayOrientation(Context context)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int val = windowManager.getDefaultDisplay().getRotation();
        switch (val)
        {
            // ROTATION_0 and ROTATION_180 both map to PORTRAIT, so upside-down portrait is not
            // told apart; any unexpected value also yields PORTRAIT.
            case Surface.ROTATION_0:
                return DisplayOrientation.PORTRAIT;
            case Surface.ROTATION_90:
                return DisplayOrientation.LANDSCAPE;
            case Surface.ROTATION_180:
                return DisplayOrientation.PORTRAIT;
            case Surface.ROTATION_270:
                return DisplayOrientation.REVERSE_LANDSCAPE;
        }

        return DisplayOrientation.PORTRAIT;
    }

    private DisplayOrientation getTabletDisplayOrientation(Context context)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch(rotation)
        {
            // The tablet mapping is a quarter turn off from the phone one: rotation 0 is
            // LANDSCAPE, 180 is REVERSE_LANDSCAPE, and both 90 and 270 are PORTRAIT.
            case  Surface.ROTATION_0:
                return DisplayOrientation.LANDSCAPE;
            case Surface.ROTATION_90:
                return DisplayOrientation.PORTRAIT;
            case Surface.ROTATION_180:
                return DisplayOrientation.REVERSE_LANDSCAPE;
            case  Surface.ROTATION_270:
                return DisplayOrientation.PORTRAIT;
        }

        return DisplayOrientation.PORTRAIT;
    }
    private boolean isTablet(Context context)
    {
        // Reads a boolean resource, so the answer follows whatever resource qualifiers the app
        // defines for isTablet, not any runtime measurement.
        return (context.getResources().getBoolean(R.bool.isTablet));
    }
}
