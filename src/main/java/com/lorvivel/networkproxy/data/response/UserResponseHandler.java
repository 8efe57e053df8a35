package com.lorvivel.networkproxy.data.response;

import com.lorvivel.api.AuthResultCallback;
import com.lorvivel.api.FieldErrorListener;

/**
 * Error listener of the silent sign-up: reports the server's first field error ("errors"), or
 * the network error's code when the body has none.
 */
public class UserResponseHandler extends FieldErrorListener {

    public UserResponseHandler(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }
}
