package com.galtarel.shamir.ui.interfaces;

import com.lorvivel.resources.authentication.AuthenticateData;

/**
 * On success the Lorvivel authentication data is passed; on failure only an int error code.
 */
public interface ILorvivelCallback {

    void onSuccess(AuthenticateData authenticateData);

    void onError(int errorCode);
}
