package com.lorvivel.standalonesdk.engagement;

import com.lorvivel.api.AttributeBase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds user attribute changes as a JSON object. Instances are created with {@link Builder}.
 */
public class EngagementUserAttribute extends AttributeBase {

    /**
     * Private so instances come only from Builder. Starts as an empty object that the Builder's
     * setters fill.
     */
    private EngagementUserAttribute() {
        mAttribute = new JSONObject();
    }

    /**
     * Returns the live object, not a copy, so changes made through the Builder after build() also
     * show up here.
     */
    @Override
    public JSONObject toJson() {
        return mAttribute;
    }

    /**
     * This class wraps the building of {@link EngagementUserAttribute}.
     * Fill it with the needed declarations using the builder's setters, use the {@link #build()} method
     * to create a final instance of {@link EngagementUserAttribute}, and then pass it to
     * {@link EngagementPlatformAdapter#setEngagementAttribute(android.content.Context, EngagementUserAttribute)}.
     * The following sample sets the user height to "180cm":<p>
     * <pre>{@code
     * EngagementUserAttribute userAttribute = new EngagementUserAttribute.Builder()
     *                  .setParam("height", "180cm")
     *                  .build();
     * EngagementPlatformAdapter.setEngagementAttribute(context, userAttribute);
     * }</pre>
     */
    public static class Builder {

        /**
         * One instance per Builder. build() hands out this same object, so setters called after
         * build() still change it.
         */
        private EngagementUserAttribute mUserAttr;

        public Builder() {
            mUserAttr = new EngagementUserAttribute();
        }

        /**
         * Sets an increment for a numeric attribute, stored as {@code "key":{"inc":value}}.
         * A previous value for the same key is replaced.
         *
         * @param key   - key for the attribute
         * @param value - the amount to increase by (positive or negative)
         * @return this builder
         */
        public Builder inc(String key, int value) {
            JSONObject inc = new JSONObject();
            try {
                // A JSONException is only printed and the builder is returned as usual, so a
                // failed call leaves the key as it was. Any add or remove object already under
                // this key is replaced.
                inc.put("inc", value);
                mUserAttr.mAttribute.put(key, inc);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return this;
        }

        /**
         * Sets strings to add to an array attribute, stored as {@code "key":{"add":[...]}}.
         * If the key already holds an object, its "add" entry is replaced.
         *
         * @param key   - key for the attribute
         * @param value - strings to add
         * @return this builder
         */
        public Builder add(String key, String[] value) {
            JSONArray array = new JSONArray();
            JSONObject add = new JSONObject();
            // The loop is outside the try, so a null array throws NullPointerException to the
            // caller.
            for (String s : value) {
                array.put(s);
            }
            try {
                // isNull is true for a missing key, so the first add or remove for a key creates
                // its object. Later calls fill in the other entry: add("tags",{"a"}) then
                // remove("tags",{"b"}) gives "tags":{"add":["a"],"remove":["b"]}. If the key holds
                // a plain value from setParam, getJSONObject throws, and that exception is only
                // printed.
                if (mUserAttr.mAttribute.isNull(key)) {
                    add.put("add", array);
                    mUserAttr.mAttribute.accumulate(key, add);
                } else {
                    mUserAttr.mAttribute.getJSONObject(key).put("add", array);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Sets strings to remove from an array attribute, stored as {@code "key":{"remove":[...]}}.
         * If the key already holds an object, its "remove" entry is replaced.
         *
         * @param key   - key for the attribute
         * @param value - strings to remove
         * @return this builder
         */
        public Builder remove(String key, String[] value) {
            JSONArray array = new JSONArray();
            JSONObject remove = new JSONObject();
            for (String s : value) {
                array.put(s);
            }
            try {
                // Mirrors add: an existing object keeps its "add" or "inc" entry and gets "remove"
                // set beside it.
                if (mUserAttr.mAttribute.isNull(key)) {
                    remove.put("remove", array);
                    mUserAttr.mAttribute.accumulate(key, remove);
                } else {
                    mUserAttr.mAttribute.getJSONObject(key).put("remove", array);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Key with integer value attribute - for example: setParam("points",5) will add an attribute that
         * will look like this: "points":5. The value is replaced on each call to this setter.
         *
         * @param key   - key for the attribute
         * @param value - the attribute value
         * @return this builder
         */

        public Builder setParam(String key, int value) {
            try {
                // Replaces whatever the key held, including an inc, add or remove object.
                mUserAttr.mAttribute.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Key with String value attribute - for example: setParam("my-name","sam") will add an attribute that
         * will look like this: "my-name":"sam". The value is replaced on each call to this setter.
         *
         * @param key   - key for the attribute
         * @param value - the attribute value
         * @return this builder
         */
        public Builder setParam(String key, String value) {
            try {
                mUserAttr.mAttribute.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Key with boolean value attribute - for example: setParam("steps-first-goal",true) will add an attribute that
         * will look like this: "steps-first-goal":true. The value is replaced on each call to this setter.
         *
         * @param key   - key for the attribute
         * @param value - the attribute value
         * @return this builder
         */
        public Builder setParam(String key, boolean value) {
            try {
                mUserAttr.mAttribute.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Key with date value attribute, stored as the string from {@link Date#toString()}.
         * The value is replaced on each call to this setter.
         *
         * @param key   - key for the attribute
         * @param value - the attribute value
         * @return this builder
         */
        public Builder setParam(String key, Date value) {
            try {
                // A null Date throws NullPointerException outside the try. The text comes from
                // Date.toString(), which uses the default time zone.
                mUserAttr.mAttribute.put(key, value.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * build and return your generated attributes
         *
         * @return the built user attribute
         */
        public EngagementUserAttribute build() {
            // Returns the Builder's own instance, not a fresh one. Calling build() twice yields
            // the same object.
            return mUserAttr;
        }
    }

}
