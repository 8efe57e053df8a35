/*
 * Copies a raw app resource into a file, one byte per read and write, replacing any earlier
 * contents of that file.
 */
package com.lorvivel.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceCopier {
    /**
     * Returns true only when the whole resource was written. An exception while opening the output
     * file or copying is printed and yields false. The output stream, once opened, is closed in
     * finally.
     */
    public static boolean copyRawResourceToFile(Context context, File file, int resId, String logTag) {
        boolean success = false;
        InputStream myResource;
        FileOutputStream outputStream = null;
        myResource = context.getResources().openRawResource(resId);
        try {
            outputStream = new FileOutputStream(file);
            int bit = myResource.read();
            while (bit != -1) {
                outputStream.write(bit);
                bit = myResource.read();
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }
}
