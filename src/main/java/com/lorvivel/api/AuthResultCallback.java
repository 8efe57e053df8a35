package com.lorvivel.api;

import com.lorvivel.sdk.object.BaseResponseData;

/**
 * Told the outcome of a server request, with the payload the request was given.
 */
public interface AuthResultCallback {
    void onResultSuccess(BaseResponseData result, Object payload);

    void onResultError(String errorMessage, Object payload);
}
