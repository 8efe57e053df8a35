package com.lorvivel.sdk.util;

import android.content.Context;

import com.lorvivel.sdk.service.LorvivelApiClient;

/**
 * What a LorvivelApiClient is built from: the context and the callbacks of the service
 * connection.
 */
public class Builder {
    private final Context mContext;
    public LorvivelApiClient.ConnectionCallbacks mConnectionCallbacks;

    public Builder(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
