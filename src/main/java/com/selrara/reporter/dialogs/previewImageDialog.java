package com.selrara.reporter.dialogs;

import android.app.Dialog;
import android.content.Context;

import java.io.File;

// SKELETON: to be written
public class previewImageDialog extends Dialog {
    public previewImageDialog(Context context, File file) { super(context); }
}
