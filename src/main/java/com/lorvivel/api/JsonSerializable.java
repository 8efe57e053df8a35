/*
 * Contract for types that expose their state as a JSONObject.
 */
package com.lorvivel.api;

import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJson();
}
