package com.lorvivel.ratatouille.channels;

import org.json.JSONObject;

/**
 * Data of one channel, sent to the native side as JSON.
 */
public interface IRatatouilleChannelData {

    JSONObject toJson();
}
