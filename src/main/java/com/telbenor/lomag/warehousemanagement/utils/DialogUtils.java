package com.telbenor.lomag.warehousemanagement.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telbenor.lomag.warehousemanagement.R;

import java.io.File;

/**
 * Small dialogs shared by several screens.
 */
public class DialogUtils {

    /**
     * Shows the photo stored at the given path in a dialog; a tap on the photo closes it. Nothing
     * is shown when the path is null or empty, or the file is missing or not a picture.
     */
    public static void showImageDialog(Context ctx, String path) {
        if (path == null || path.length() == 0 || !new File(path).isFile()) {
            return;
        }

        Bitmap bitmap = decodeForScreen(ctx, path);
        if (bitmap == null) {
            return;
        }

        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        dialog.setCanceledOnTouchOutside(true);

        ImageView imageViewLarge = dialog.findViewById(R.id.imageViewLarge);
        imageViewLarge.setImageBitmap(bitmap);
        imageViewLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Decodes the file, halving its size while it is still at least twice the larger screen side,
     * so a camera photo does not take more memory than the screen can show.
     */
    private static Bitmap decodeForScreen(Context ctx, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        int screenSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int imageSide = Math.max(options.outWidth, options.outHeight);

        int sampleSize = 1;
        while (screenSide > 0 && imageSide / (sampleSize * 2) >= screenSide) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
