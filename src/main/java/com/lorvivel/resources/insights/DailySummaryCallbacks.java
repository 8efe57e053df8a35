package com.lorvivel.resources.insights;

import android.os.Bundle;

/**
 * Result of the daily summary request, or the SDK's error code.
 */
public interface DailySummaryCallbacks {

    void onSuccess(DailySummaryData data);

    void onFailure(Bundle errorDetails, int errorCode);
}
