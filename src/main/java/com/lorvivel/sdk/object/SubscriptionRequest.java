package com.lorvivel.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class provides a Builder implementation allowing a subscription request to be built
 * for registered webhooks and demand events subscription.
 */
public class SubscriptionRequest implements Parcelable {

    // In order to deserialize to a previous version, must know if the serialized object had a different schema
    private static final String USES_VERSIONING = "VERSIONING";
    private final String mEventName;
    private final String mAccessToken;
    private final String mAction;
    private final String mUsageDescription;
    private final String mMethod;
    private final String mWebhookId;
    private String mAppUid;
    private String mIdentifier;

    /**
     * Subscriptions Builder for Lorvivel PLatform
     */
    public static class Builder {

        private String mEventName;
        private String mAccessToken;
        private String mAction;
        private String mUsageDescription;
        private String mMethod;
        private String mWebhookId;
        private String mAppUid;
        private String mIdentifier;

        /**
         * @param identifier       defaults to the event name if no identifier is specified
         * @param eventName        event that needs to be subscribed
         * @param action           action of the subscription
         * @param usageDescription explanation to user
         * @param method           DEMAND or WEBHOOK subscription method
         * @param webhookId        The Web hook id
         * @param appUid           the application uid
         * @deprecated
         */
        @Deprecated
        public Builder(String identifier, String eventName, String action, String usageDescription, String method, String webhookId, String appUid) {
            mIdentifier = identifier;
            mEventName = eventName;
            mAction = action;
            mUsageDescription = usageDescription;
            mMethod = method;
            mWebhookId = webhookId;
            mAppUid = appUid;
        }

        /**
         * @param identifier       defaults to the event name if no identifier is specified
         * @param eventName        event that needs to be subscribed
         * @param action           action of the subscription
         * @param usageDescription explanation to user
         * @param method           DEMAND or WEBHOOK subscription method
         * @param webhookId        The Web hook id
         * @param appUid           the application uid
         */
        public Builder(String identifier, String eventName, String action, String usageDescription, SubscriptionMethod method, String webhookId, String appUid) {
            mIdentifier = identifier;
            mEventName = eventName;
            mAction = action;
            mUsageDescription = usageDescription;
            // The enum is stored as its string form. getSubscriptionMethod parses it back with
            // valueOf after upper-casing, so that string must match a constant name, ignoring
            // case.
            mMethod = method.toString();
            mWebhookId = webhookId;
            mAppUid = appUid;
        }

        public SubscriptionRequest build() {
            return new SubscriptionRequest(this);
        }
    }

    /**
     * Either Builder constructor leaves the builder's access token unset, so the value copied here
     * comes only from what the builder holds.
     */
    private SubscriptionRequest(Builder builder) {

        mAccessToken = builder.mAccessToken;
        mIdentifier = builder.mIdentifier;
        mAction = builder.mAction;
        mEventName = builder.mEventName;
        mUsageDescription = builder.mUsageDescription;
        mMethod = builder.mMethod;
        mWebhookId = builder.mWebhookId;
        mAppUid = builder.mAppUid;

        // A null or empty identifier falls back to the event name, so the identifier in JSON and
        // parcels is set whenever the event name is.
        if (TextUtils.isEmpty(mIdentifier)) {
            mIdentifier = mEventName;
        }
    }

    public String getAccessToken() {
        return this.mAccessToken;
    }

    public String getAction() {
        return mAction;
    }

    public String getEventName() {
        return mEventName;
    }

    /**
     * Get the field method (DEMAND / WEBHOOK )
     *
     * @return the field
     * @deprecated
     */
    @Deprecated
    public String getMethod() {
        return mMethod;
    }

    /**
     * Get the field method (DEMAND / WEBHOOK )
     *
     * @return the field
     */
    public SubscriptionMethod getSubscriptionMethod() {
        // A method string that matches no constant throws IllegalArgumentException. A null method
        // throws before parsing, and a parcel without the versioning marker leaves the method
        // null.
        return SubscriptionMethod.valueOf(mMethod.toUpperCase());
    }

    public String getAppUid() {
        return mAppUid;
    }


    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker comes first so the reader can tell this layout from the older one. The older
        // one began directly with the event name and had no usage description or method.
        dest.writeString(USES_VERSIONING);
        dest.writeString(mEventName);
        dest.writeString(mAccessToken);
        dest.writeString(mAction);
        dest.writeString(mIdentifier);
        dest.writeString(mWebhookId);

        // Nullable fields go through write(), which adds a presence byte. The reading constructor
        // must consume fields in exactly this order.
        write(dest, mUsageDescription);

        write(dest, mMethod);

        write(dest, mAppUid);
    }

    /**
     * Writes a byte 0 for null, or a byte 1 followed by the string. readString() expects this same
     * two-part form.
     */
    private void write(Parcel parcel, String value) {
        // Write marker indicating if object exists
        parcel.writeByte((byte) (value == null ? 0 : 1));
        if (value != null) {
            parcel.writeString(value);
        }
    }

    private String readString(Parcel parcel) {
        // Read marker indicating if object exists
        byte valueMarker = parcel.readByte();
        // Any marker other than 1 is treated as null, and no string is read after it.
        return valueMarker == 1 ? parcel.readString() : null;
    }

    public static final Creator<SubscriptionRequest> CREATOR = new Creator<SubscriptionRequest>() {
        @Override
        public SubscriptionRequest createFromParcel(Parcel source) {

            return new SubscriptionRequest(source);
        }

        @Override
        public SubscriptionRequest[] newArray(int size) {
            return new SubscriptionRequest[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them. Reordering either side shifts every
     * following field.
     */
    public SubscriptionRequest(Parcel parcel) {

        final String marker = parcel.readString();

        // When the first string is not the marker, the parcel uses the older layout and that
        // string is the event name itself.
        final boolean hasVersion = USES_VERSIONING.equals(marker);

        if (hasVersion) {
            mEventName = parcel.readString();
        } else {
            mEventName = marker;
        }

        mAccessToken = parcel.readString();
        mAction = parcel.readString();
        mIdentifier = parcel.readString();
        mWebhookId = parcel.readString();

        if (hasVersion) {
            mUsageDescription = readString(parcel);

            mMethod = readString(parcel);
        } else {
            // Older parcels carry neither value, so both stay null. getSubscriptionMethod will
            // then throw for such a request.
            mUsageDescription = null;
            mMethod = null;
        }

        mAppUid = hasVersion ? readString(parcel) : parcel.readString();
    }

    /**
     * Converts current Subscription Request instance to JSONObject.
     *
     * @return request in JSONObject format.
     */
    public JSONObject toJson() {

        // Only event name, identifier, method, webhook id and usage description are sent. Access
        // token and app uid are never included. Putting a null value removes the key, so a null
        // event name, identifier or method is absent rather than null.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("event_name", mEventName);
            jsonObject.put("identifier", mIdentifier);
            jsonObject.put("method", mMethod);

            // The webhook id is skipped when null or empty. The usage description below is skipped
            // only when null, so an empty description is still sent.
            if (!TextUtils.isEmpty(mWebhookId)) {
                jsonObject.put("webhook_id", mWebhookId);
            }

            if (mUsageDescription != null) {
                jsonObject.put("usage_description", mUsageDescription);
            }
        } catch (JSONException e) {
            // A JSONException is logged and the partly filled object is still returned.
            Log.e(getClass().getSimpleName(), e.getMessage());
        }

        return jsonObject;
    }

}
