/*
 * Decodes images scaled down to roughly a requested size, reading bounds first and then decoding
 * at a power-free integer sample size.
 */
package com.lorvivel.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Chooses the smaller of the rounded height and width ratios, so neither side drops below the
     * requested size by much. Example: 4000x3000 with a 1000x1000 request gives height ratio 3 and
     * width ratio 4, so the result is 3. If the image fits within both limits, the result is 1.
     */
    public static int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round ((float) height / reqHeight);
            final int widthRatio = Math.round ((float) width / reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Opens the URI twice because the bounds-only pass uses up the first stream. Returns null on
     * I/O failure or OutOfMemoryError.
     */
    public static Bitmap decodeSampledUri (Context context, Uri uri, int reqWidth, int reqHeight) {
        try {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream stream = context.getContentResolver().openInputStream (uri);

            BitmapFactory.decodeStream (stream, null, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize (options, reqWidth, reqHeight);
            stream.close();

            options.inJustDecodeBounds = false;

            stream = context.getContentResolver().openInputStream (uri);
            // inSampleSize is still set on the same options object from the bounds pass, so this
            // decode is scaled.
            Bitmap result = BitmapFactory.decodeStream (stream, null, options);
            stream.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads EXIF orientation, decodes at a sample size, then rotates the pixels upright. Any
     * exception, including a failed decode, yields null.
     */
    public static Bitmap decodeSampledFile (String pathName, int reqWidth, int reqHeight) {

        try {
            final int orientation;
            File file = new File (pathName);
            ExifInterface ei = null;

            ei = new ExifInterface (file.getPath());

            orientation = ei.getAttributeInt (ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            int rotate = 0;

            // Only the three pure rotations map to an angle. Mirrored and unknown orientations
            // keep rotate at 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate (rotate);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream (file);
            BitmapFactory.decodeStream (fis, null, o);
            fis.close();

            // Calculate inSampleSize
            int inSampleSize = calculateInSampleSize (o, reqWidth, reqHeight);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            fis = new FileInputStream (file);
            Bitmap result = BitmapFactory.decodeStream (fis, null, options);
            fis.close();
            // Applies the rotation matrix with filtering. A rotation of 0 still produces a bitmap
            // through this call.
            result = Bitmap.createBitmap (result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
