package com.lorvivel.api;

import org.json.JSONObject;

/**
 * Attribute container where the custom attributes are stored as key value pairs.
 *
 */
public class JsonAttribute extends AttributeBase {

    /**
     * Initially this JSONObject holds no values.
     */
    public JsonAttribute() { mAttribute = new JSONObject(); }

    /**
     * Null keeps the current object. Otherwise the given object is kept itself, so later changes
     * to it show here.
     */
    public JsonSerializable setAttribute(JSONObject attribute){
        if(attribute != null){
            mAttribute = attribute;
        }
        return this;
    }
}
