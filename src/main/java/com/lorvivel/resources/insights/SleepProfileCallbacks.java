package com.lorvivel.resources.insights;

import android.os.Bundle;

/**
 * Result of the sleep profile request, or the SDK's error code.
 */
public interface SleepProfileCallbacks {

    void onSuccess(SleepProfileData data);

    void onFailure(Bundle errorDetails, int errorCode);
}
