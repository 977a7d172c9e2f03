package com.selrara.reporter.dialogs;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be written
public class imagePickerDialog extends Dialog {
    public interface callbackListner {
        void onCamera();
        void onGallery();
    }
    public imagePickerDialog(Context context, callbackListner listener) { super(context); }
}
