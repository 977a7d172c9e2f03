/*
 * A two-choice dialog: taps on the camera and gallery views call the listener's onCamera and
 * onGallery. It keeps no state of its own.
 */
package com.selrara.reporter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.selrara.reporter.R;

/**
 * Asks where new files come from: Camera or Gallery. The caller's listener decides what follows
 * and dismisses this dialog itself.
 */
public class imagePickerDialog extends Dialog {

    public interface callbackListner {
        void onCamera();

        void onGallery();
    }

    /**
     * The listener must be final because the click handlers capture it, and non-null, or a tap
     * throws NullPointerException.
     */
    public imagePickerDialog(Context context, final callbackListner listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_picker);
        findViewById(R.id.txt_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCamera();
            }
        });
        findViewById(R.id.txt_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGallery();
            }
        });
    }
}
