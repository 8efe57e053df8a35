/*
 * Holds one app event subscription as plain string fields, which are filled from a JSON object, an
 * Android Parcel or left empty, and turned back into JSON by toJson. The JSON constructors pass
 * the same object to BaseResponseData, so its status_code is read alongside the fields. The Parcel
 * path carries only identifier, eventName and appId, and it carries no status code.
 */
package com.lorvivel.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSubscription extends BaseResponseData implements Parcelable {

    public String identifier = "";
    public String eventName = "";
    public String lorvivelId = "";
    public String appId = "";
    public String usageDescription = "";

    public AppSubscription() {
        super(null);
    }

    /**
     * optString yields "" for a missing key, so absent fields end up empty rather than null.
     */
    public AppSubscription(JSONObject json) {
        super(json);
        if (json == null)
            return;
        appId = json.optString("appId");
        eventName = json.optString("eventName");
        identifier = json.optString("identifier");
        usageDescription = json.optString("usageDescription");
        lorvivelId = json.optString("lorvivelId");
    }

    /**
     * appId comes from the argument, not the JSON, and is set even when json is null.
     */
    public AppSubscription(String appId, JSONObject json) {
        super(json);
        this.appId = appId;
        if (json == null)
            return;

        eventName = json.optString("eventName");
        identifier = json.optString("identifier");
        usageDescription = json.optString("usageDescription");
        lorvivelId = json.optString("lorvivelId");
    }

    /**
     * Passing null to the base leaves status_code at 0, and only the three parceled strings are
     * restored.
     */
    public AppSubscription(Parcel in) {
        super(null);
        readFromParcel(in);
    }

    public static final Creator<AppSubscription> CREATOR = new Creator<AppSubscription>() {
        @Override
        public AppSubscription createFromParcel(Parcel in) {
            return new AppSubscription(in);
        }

        @Override
        public AppSubscription[] newArray(int size) {
            return new AppSubscription[size];
        }
    };

    /**
     * Read order must match writeToParcel exactly. lorvivelId and usageDescription are not parceled,
     * so after unparceling they keep their "" initial values.
     */
    private void readFromParcel(final Parcel in) {
        identifier = in.readString();
        eventName = in.readString();
        appId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(eventName);
        dest.writeString(appId);
    }

    /**
     * All five fields are written but status_code is not, so feeding this object back into the
     * JSON constructor gives a status code of 9001.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("eventName", eventName);
            json.put("identifier", identifier);
            json.put("usageDescription", usageDescription);
            json.put("lorvivelId", lorvivelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
