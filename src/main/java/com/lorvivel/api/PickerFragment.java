package com.lorvivel.api;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A picker that PickersActivity shows: it has a title, and leaves what the user picked in its result.
 */
public abstract class PickerFragment extends Fragment {

    protected Bundle result = new Bundle();

    public abstract String getPickerTitle();

    public Bundle getResult() {
        return result;
    }
}
