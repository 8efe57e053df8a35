/*
 * Turns a push payload JSON into a read-only event with no setters; fields are filled only by the
 * constructors. The top level gives identifier, userId and state, and a nested "event" object
 * gives name, timestamp in seconds, lorvivelId and "metadata". Metadata holds "from" and "to"
 * places plus a "by" string, and each place reads nodeId, nodeName and a location with lat and
 * lon. Keys that are missing become empty strings through optString. The chained toString methods
 * build a one-line description that leaves out empty parts.
 */
package com.lorvivel.standalonesdk.events;

import android.text.TextUtils;

import com.lorvivel.android.utils.TimeUtils;

import org.json.JSONObject;

public class LorvivelEvent {

    // Identifies the event
    private String mIdentifier;
    private String mUserId;
    private String mState;

    private String mEventName;
    private long mEventTimestamp; //Measured in sec
    private String mLorvivelId;
    /**
     * Null when the input is null or has no "event" object; otherwise always set, even when
     * "metadata" is absent, and then its from, to and by stay null.
     */
    private Metadata mMetadata;

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getState() {
        return mState;
    }

    public String getEventName() {
        return mEventName;
    }

    public long getEventTimestamp() {
        return mEventTimestamp;
    }

    public String getLorvivelId() {
        return mLorvivelId;
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    public class Metadata {

        private PlaceMetadata from;
        private PlaceMetadata to;
        private String by;

        public class PlaceMetadata {

            private double latitude;
            private double longitude;
            private String nodeId;
            private String name;

            /**
             * A null json leaves the strings null and both coordinates 0. A "location" object
             * without "lat" gives NaN from optDouble, but a missing "location" leaves 0.
             */
            public PlaceMetadata(JSONObject json) {
                if (json != null) {
                    nodeId = json.optString("nodeId");
                    name = json.optString("nodeName");
                    JSONObject jsonlocation = json.optJSONObject("location");
                    if (jsonlocation != null) {
                        latitude = jsonlocation.optDouble("lat");
                        longitude = jsonlocation.optDouble("lon");
                    }
                }

            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public String getNodeId() {
                return nodeId;
            }

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                // Null means there is nothing to show, and the caller in Metadata.toString treats
                // it as empty. A place with a location holding {"lat":0,"lon":0} and no names also
                // lands here, while one whose location lacks "lat" gets NaN, which is not 0, and
                // so is printed.
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(nodeId) && latitude == 0 && longitude == 0) {
                    return null;
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(TextUtils.isEmpty(name) ? "" : "name :" + name);
                // nodeId is appended even when empty, so a place known only by coordinates prints
                // as " nodeId: latitude :1.5 longitude :2.0".
                stringBuilder.append(" nodeId:").append(nodeId);
                stringBuilder.append(" latitude :").append(latitude);
                stringBuilder.append(" longitude :").append(longitude);
                return stringBuilder.toString();

            }

        }

        public Metadata(JSONObject jObjectMetadata) {
            if (jObjectMetadata == null) {
                return;
            }
            // Both places are always built, even when the key is absent, because PlaceMetadata
            // accepts a null object.
            from = new PlaceMetadata((jObjectMetadata.optJSONObject("from")));
            to = new PlaceMetadata(jObjectMetadata.optJSONObject("to"));
            by = jObjectMetadata.optString("by");
        }

        public PlaceMetadata getFrom() {
            return from;
        }

        public PlaceMetadata getTo() {
            return to;
        }

        public String getBy() {
            return by;
        }

        @Override
        public String toString() {
            // TextUtils.isEmpty(null) is true, so a place whose toString returns null is dropped,
            // and the "From" and "To" labels appear only for places that have data.
            String result = mMetadata.getFrom() == null || TextUtils.isEmpty(mMetadata.getFrom().toString()) ? "" : (" From : " + mMetadata
                    .getFrom().toString());
            result += mMetadata.getTo() == null || TextUtils.isEmpty(mMetadata.getTo().toString()) ? "" : (" To : " + mMetadata.getTo()
                    .toString());
            result += TextUtils.isEmpty(mMetadata.getBy()) ? "" : (" By : " + mMetadata.getBy());
            // With only "by":"car" the result is " Metadata :  By : car"; with nothing at all it
            // is an empty string, not just the label.
            result = TextUtils.isEmpty(result) ? "" : " Metadata : " + result;
            return result;
        }

    }

    /**
     * A null object leaves every field null or 0, which is what the factories produce for pushData
     * that cannot be parsed.
     */
    public LorvivelEvent(JSONObject jObject) {
        if (jObject == null) {
            return;
        }
        mIdentifier = jObject.optString("identifier");
        mUserId = jObject.optString("userId");
        mState = jObject.optString("state");

        JSONObject jobjectEvent = jObject.optJSONObject("event");
        if (jobjectEvent != null) {
            mEventName = jobjectEvent.optString("name");
            // A missing or non-numeric timestamp gives 0.
            mEventTimestamp = jobjectEvent.optLong("timestamp", 0);
            mLorvivelId = jobjectEvent.optString("lorvivelId");
            mMetadata = new Metadata(jobjectEvent.optJSONObject("metadata"));
        }


    }

    @Override
    public String toString() {
        // The timestamp is scaled from seconds to milliseconds here, so 1500 s is passed as
        // 1500000 ms.
        String result = "Event : " + mEventName
                + ", Identifier : " + mIdentifier
                + (TextUtils.isEmpty(mState) ? "" : (", State : " + mState))
                + ", UserId : " + mUserId
                + ", Timestamp : " + mEventTimestamp + "(Date : " + TimeUtils.formatDateTime(mEventTimestamp * 1000) + ")"; //Saved in sec, formatDateTime receives timestamp in milliseconds
        result += mMetadata == null ? "" : mMetadata.toString();
        return result;

    }

}
