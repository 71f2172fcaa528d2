package com.torlavia.academy_lib.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    /**
     * Decodes the file, scaled to width x height when both are given; null when it can't be read.
     */
    public static Bitmap load(String path, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || width <= 0 || height <= 0)
            return bitmap;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap)
            bitmap.recycle();
        return scaled;
    }
}
