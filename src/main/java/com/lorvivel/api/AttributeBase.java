/*
 * Holds a user attribute set as a JSONObject and merges a previously stored set into it.
 * updateAttribute walks the old object's keys. Keys the new object lacks are copied over. For keys
 * both hold, entries from the old object's "add" and "remove" arrays are appended to the new
 * object's arrays, skipping duplicates. AttributeUtils runs this merge before saving.
 */
package com.lorvivel.api;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AttributeBase implements JsonSerializable {

    protected static final String KEY_ADD = "add";
    protected static final String KEY_REMOVE = "remove";
    protected static final String KEY_INC = "inc";
    /**
     * The live attribute object; toJson returns this same instance, so a caller that edits the
     * returned JSON edits this attribute.
     */
    protected JSONObject mAttribute;

    protected JsonSerializable empty() {
        return new JsonAttribute();
    }

    /**
     * Returns the underlying Json object for this attribute
     * @return JSONObject representation
     */
    @Override
    public JSONObject toJson() {
        return mAttribute;
    }

    /**
     * The merge writes into mAttribute in place; a JSONException on one key is printed and the
     * loop goes on with the next key.
     */
    protected void updateAttribute(JsonSerializable oldAttribute){
        final JSONObject current = oldAttribute.toJson();
        Iterator<String> iter = current.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                if (mAttribute.isNull(key)) {
                    mAttribute.put(key, current.get(key));
                } else {
                    JSONObject adds = current.optJSONObject(key);
                    if (adds == null) continue;
                    if (!adds.isNull(KEY_ADD)) mAttribute.put(key, updateArray(KEY_ADD, adds, mAttribute.getJSONObject(key)));
                    if (!adds.isNull(KEY_REMOVE)) mAttribute.put(key, updateArray(KEY_REMOVE, adds, mAttribute.getJSONObject(key)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends each entry of items[add] that result[add] lacks by equals and returns result.
     * Example: result add ["b","c"] and items add ["a","b"] give ["b","c","a"]. If result has no
     * array under that key, getJSONArray throws and the caller skips the key.
     */
    private JSONObject updateArray(String add, JSONObject items, JSONObject result) throws JSONException {
        final JSONArray resultItems = result.getJSONArray(add);
        JSONArray addItems = items.getJSONArray(add);
        for (int i = 0; i < addItems.length(); i++) {
            Object item = addItems.get(i);
            boolean toAdd = true;
            for (int j = 0; j < resultItems.length(); j++) {
                if (resultItems.get(j).equals(item)) toAdd = false;
            }
            if (toAdd) resultItems.put(item);
        }
        result.put(add, resultItems);
        return result;
    }
}
