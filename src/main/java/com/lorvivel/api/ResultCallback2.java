package com.lorvivel.api;

public interface ResultCallback2 {
    void onResult(boolean success);
}
