/*
 * Signals the start and the end of an image load, with no image or error passed.
 */
package com.galtarel.shamir.ui.interfaces;

public interface IImageLoadingCallback {

    void onStartLoading();

    void onLoadingComplete();
}
