/*
 * Holds the JSON configuration that Ratatouille.setConfig serializes for the native engine; null
 * is accepted.
 */
package com.lorvivel.ratatouille;

import org.json.JSONObject;

public class RatatouilleConfig {
    private JSONObject mConfig;

    public RatatouilleConfig(JSONObject jsonObject) {
        this.mConfig = jsonObject;
    }

    public JSONObject toJson() {
        return mConfig;
    }
}
