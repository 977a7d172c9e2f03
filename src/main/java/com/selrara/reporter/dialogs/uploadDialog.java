package com.selrara.reporter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;

import com.selrara.reporter.R;

/**
 * Tells that the upload has started; the caller sets what btn_ok does.
 */
public class uploadDialog extends Dialog {
    public Button btn_ok;

    public uploadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upload);
        btn_ok = findViewById(R.id.btn_ok);
    }
}
