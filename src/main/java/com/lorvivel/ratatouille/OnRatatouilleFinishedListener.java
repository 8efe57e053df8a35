package com.lorvivel.ratatouille;

/**
 * Called on the worker thread when a queued native call is done; the result may be null.
 */
public interface OnRatatouilleFinishedListener {

    void onFinish(RatatouilleResult result);
}
