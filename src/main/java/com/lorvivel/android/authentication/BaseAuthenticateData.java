package com.lorvivel.android.authentication;

/**
 * What every authentication hands back: the Lorvivel id of the user.
 */
public abstract class BaseAuthenticateData {
    protected String mLorvivelUserId;

    protected BaseAuthenticateData() {
    }

    protected BaseAuthenticateData(String lorvivelUserId) {
        mLorvivelUserId = lorvivelUserId;
    }

    public String getLorvivelUserId() {
        return mLorvivelUserId;
    }
}
