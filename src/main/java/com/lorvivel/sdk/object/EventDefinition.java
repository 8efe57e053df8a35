package com.lorvivel.sdk.object;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An event the SDK can detect or report, as the server defines it. mParams are the metadata
 * entries an event must carry; mPredefinedParams the values a derived event's metadata must
 * match (see Tracker). Timespans are in seconds.
 */
public class EventDefinition {
    public String mName;
    public String mCode;
    public String mDescription;
    public String mDisplayName;
    public long mRelevancyTimespan;
    public long mDuplicationAvoidenceTimespan;
    public String mLorvivelId;
    public String mThirdBodyNotificationText;
    public String mPushNotificationText;
    public String mDefaultNotificationText;
    public String mEventType;
    public String mParentEventLorvivelId;
    public JSONObject mPredefinedParams = new JSONObject();
    public ArrayList<EventParam> mParams = new ArrayList<>();
    public ArrayList<Permission> mAssociatedPermissions = new ArrayList<>();

    public String getName() {
        return mName;
    }

    /**
     * Returns null for a null object or one without a "name".
     */
    public static EventDefinition fromJson(JSONObject json) {
        if (json == null || json.optString("name", null) == null) {
            return null;
        }
        EventDefinition definition = new EventDefinition();
        definition.mName = json.optString("name");
        definition.mCode = json.optString("code", null);
        definition.mDescription = json.optString("description", null);
        definition.mDisplayName = json.optString("displayName", definition.mName);
        definition.mRelevancyTimespan = json.optLong("relevancyTimespan");
        definition.mDuplicationAvoidenceTimespan = json.optLong("duplicationAvoidanceTimespan");
        definition.mLorvivelId = json.optString("lorvivelId", null);
        definition.mThirdBodyNotificationText = json.optString("thirdBodyNotificationText", null);
        definition.mPushNotificationText = json.optString("pushNotificationText", null);
        definition.mDefaultNotificationText = json.optString("defaultNotificationText", null);
        definition.mEventType = json.optString("type", null);
        definition.mParentEventLorvivelId = json.optString("parentEventLorvivelId", null);
        JSONObject predefined = json.optJSONObject("predefinedParams");
        if (predefined != null) {
            definition.mPredefinedParams = predefined;
        }
        JSONArray params = json.optJSONArray("params");
        for (int i = 0; params != null && i < params.length(); i++) {
            JSONObject paramJson = params.optJSONObject(i);
            if (paramJson == null) continue;
            EventParam param = new EventParam();
            param.mName = paramJson.optString("name", null);
            param.mType = paramJson.optString("type", null);
            param.mEventDefinitionCode = definition.mCode;
            param.mEventDefinitionLorvivelId = definition.mLorvivelId;
            definition.mParams.add(param);
        }
        definition.mAssociatedPermissions.addAll(Permission.listFromJson(json.optJSONArray("permissions")));
        return definition;
    }

    /**
     * The keys fromJson reads. Associated permissions are left out, since a permission carries
     * its events.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mName);
            json.put("code", mCode);
            json.put("description", mDescription);
            json.put("displayName", mDisplayName);
            json.put("relevancyTimespan", mRelevancyTimespan);
            json.put("duplicationAvoidanceTimespan", mDuplicationAvoidenceTimespan);
            json.put("lorvivelId", mLorvivelId);
            json.put("thirdBodyNotificationText", mThirdBodyNotificationText);
            json.put("pushNotificationText", mPushNotificationText);
            json.put("defaultNotificationText", mDefaultNotificationText);
            json.put("type", mEventType);
            json.put("parentEventLorvivelId", mParentEventLorvivelId);
            json.put("predefinedParams", mPredefinedParams);
            JSONArray params = new JSONArray();
            for (EventParam param : mParams) {
                params.put(new JSONObject().put("name", param.mName).put("type", param.mType));
            }
            json.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * One metadata entry of an event: its name and type, keyed to its definition.
     */
    public static class EventParam {
        public String mEventDefinitionCode;
        public String mEventDefinitionLorvivelId;
        public String mName;
        public String mType;
    }
}
