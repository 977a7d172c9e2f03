/*
 * Shows a file in img_preview. Glide loads and decodes the image off the main thread and scales it
 * to the view; the dialog holds no other state.
 */
package com.selrara.reporter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selrara.reporter.R;

import java.io.File;

/*
    Dsc: Shows a finished image
*/
public class previewImageDialog extends Dialog {

    public previewImageDialog(Context context, File file) {
        super(context);
        setContentView(R.layout.dialog_preview_image);
        ImageView img_preview = findViewById(R.id.img_preview);
        Glide.with(context).load(file).into(img_preview);
    }
}
