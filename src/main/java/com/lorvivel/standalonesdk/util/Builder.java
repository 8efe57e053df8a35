package com.lorvivel.standalonesdk.util;

import android.content.Context;

/**
 * The builder of the standalone client; it builds from the same values as the service one.
 */
public class Builder extends com.lorvivel.sdk.util.Builder {

    public Builder(Context context) {
        super(context);
    }
}
