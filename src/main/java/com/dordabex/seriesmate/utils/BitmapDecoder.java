/*
 * Decodes an image file into a downscaled Bitmap in two passes. The first pass reads only the
 * dimensions. A power-of-two sample size is then chosen for the requested width, and the second
 * pass decodes the pixels at that size.
 */
package com.dordabex.seriesmate.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    /**
     * Doubles the sample size while both half-dimensions divided by it still exceed the request,
     * so the result is 1 or a power of two. Example: a 1000-wide, 2000-high image against 200x400
     * has halves 500 and 1000; the loop passes at size 1 (1000>400, 500>200) and at size 2
     * (500>400, 250>200), then stops at 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // The required height keeps the file's aspect ratio, e.g. a 1200x800 image with reqWidth
        // 300 gives 300*800/1200 = 200. outWidth comes from the bounds pass and must be nonzero
        // for this division.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqWidth * options.outHeight / options.outWidth);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

}
