package com.lorvivel.api;

public interface ResultCallback {
    void onResult(boolean success);
}
