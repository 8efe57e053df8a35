package com.lorvivel.ratatouille;

/**
 * What the native side calls back into the client for.
 */
public interface RatatouilleClientCallback {

    void notifyStateChanged(RatatouilleResult ratatouilleResult);

    void requestChannels(String[] channels);

    void requestGetExactLocation();

    void notifyEvent(RatatouilleEvent ratatouilleEvent);

    Node[] getNodes();

    void persist(RatatouillePersistence ratatouillePersistence);

    void logMessage(String message);
}
