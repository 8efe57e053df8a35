package com.lorvivel.resources.data;

/**
 * Told when a picker screen closes: whether the user completed it.
 */
public interface PickerCallback {

    void onResult(boolean success);
}
