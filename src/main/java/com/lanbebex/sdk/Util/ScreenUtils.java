/*
 * Takes a picture of an activity's window and stores bitmaps as PNG files that the gallery can
 * list.
 */
package com.lanbebex.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenUtils {
    /**
     * The whole window, status bar included, as a bitmap.
     */
    public static Bitmap snapShotWithStatusBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // At least 1 by 1, because a view measures 0 before layout and createBitmap rejects a zero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as a PNG in the pictures folder and tells the gallery.
     */
    public static void saveGoodBitmap(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "lanbebex");
        // The millisecond stamp gives each save its own file name.
        File file = new File(dir, "lanbebex_" + System.currentTimeMillis() + ".png");
        try {
            // mkdirs answers false when the folder already exists, so its result is not checked;
            // opening the stream below fails if the folder is really missing.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Reached only when writing succeeded; any failure on the way is logged and the file
            // is not announced.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            Log.e("lanbebexSdk", "save bitmap fail: " + e);
        }
    }
}
