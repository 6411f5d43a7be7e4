package com.telbenor.lomag.warehousemanagement.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Window;
import android.widget.ImageView;

import com.telbenor.lomag.warehousemanagement.R;

/**
 * Small dialogs shared by several screens.
 */
public class DialogUtils {

    /**
     * Shows the photo stored at the given path in a dialog; nothing is shown when the file is
     * missing or not a picture.
     */
    public static void showImageDialog(Context ctx, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        ((ImageView) dialog.findViewById(R.id.imageViewLarge)).setImageBitmap(bitmap);
        dialog.show();
    }
}
