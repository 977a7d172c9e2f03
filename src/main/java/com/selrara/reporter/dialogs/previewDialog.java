package com.selrara.reporter.dialogs;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be written
public class previewDialog extends Dialog {
    public previewDialog(Context context, String path) { super(context); }
    public void releasePlayer() { }
}
