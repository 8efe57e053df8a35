/*
 * Carries the JSON state passed to the native initCore. With the no-argument constructor it stays
 * null, and Ratatouille then skips initialization.
 */
package com.lorvivel.ratatouille;

import org.json.JSONException;
import org.json.JSONObject;

public class RatatouillePersistence {

    public RatatouillePersistence() {

    }

    public RatatouillePersistence(String json) throws JSONException {
        // Throws JSONException when the string is not a JSON object.
        this(new JSONObject(json));
    }

    public RatatouillePersistence(JSONObject jsonObject) {
        mJson = jsonObject;
    }

    private JSONObject mJson;

    public JSONObject toJson() {
        return mJson;
    }
}
