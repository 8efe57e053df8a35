package com.lorvivel.resources.situation;

import android.os.Bundle;

/**
 * Result of the situation request, or the SDK's error code.
 */
public interface SituationCallbacks {

    void onSuccess(SituationData data);

    void onFailure(Bundle errorDetails, int errorCode);
}
