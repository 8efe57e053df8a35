/*
 * Callback that receives a loaded Bitmap, or a bare failure signal with no details.
 */
package com.galtarel.shamir.ui.interfaces;

import android.graphics.Bitmap;

public interface IBitmapImageLoadingCallback {

    void onLoadingComplete(Bitmap bitmap);

    void onLoadingFailed();
}
