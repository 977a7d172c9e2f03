package com.selrara.reporter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

// SKELETON: to be written
public class uploadDialog extends Dialog {
    public Button btn_ok;
    public uploadDialog(Context context) { super(context); }
}
