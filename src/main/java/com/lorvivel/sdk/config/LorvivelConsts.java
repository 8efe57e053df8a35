package com.lorvivel.sdk.config;

/**
 * Keys of the SDK's broadcasts that other applications read.
 */
public class LorvivelConsts {

    public static final String EXTRA_ERROR_CODE = "com.lorvivel.android.EXTRA_ERROR_CODE";
}
