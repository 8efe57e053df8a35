/*
 * Carries an access token, a user id and a list of permissions stored as JSON strings, and can be
 * sent through an Android Parcel. getEvents parses those strings anew on each call into Permission
 * objects and flattens their associated event definitions into one list; nothing is cached between
 * calls.
 */
package com.lorvivel.resources.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvivel.android.authentication.BaseAuthenticateData;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateData extends BaseAuthenticateData implements Parcelable {
    private String mAccessToken;
    private ArrayList<String> mPermissions;


    /**
     * Fields are read in the order writeToParcel writes them: token, user id, permissions.
     * Changing one side without the other would put the strings into the wrong fields.
     */
    protected AuthenticateData(Parcel in) {
        mAccessToken = in.readString();
        mLorvivelUserId = in.readString();
        mPermissions = in.createStringArrayList();
    }

    /**
     * @param accessToken Access token of application
     * @param lorvivelUserId Id of the user
     * @param permissions List of granted permissions, each as a JSON string
     */
    public AuthenticateData(String accessToken, String lorvivelUserId, ArrayList<String> permissions) {
        super(lorvivelUserId);
        mAccessToken = accessToken;
        mPermissions = permissions;
    }


    /**
     * Collects the associated events of every permission in list order without removing
     * duplicates, so an event linked to two permissions appears twice. A string that fails to
     * parse is printed and skipped. For example, one permission with two events, one unparsable
     * string and one permission with no events give a list of two.
     */
    public ArrayList<EventDefinition> getEvents() {
        ArrayList<EventDefinition> events = new ArrayList<>();

        for (int i = 0; i < mPermissions.size(); i++) {
            try {
                JSONObject jsonObject = new JSONObject(mPermissions.get(i));
                Permission permission = Permission.fromJson(jsonObject);

                ArrayList<EventDefinition> associatedEvents = permission.mAssociatedEvents;
                // A null or empty event list adds nothing for that permission.
                if (associatedEvents != null && !associatedEvents.isEmpty()) {
                    for (EventDefinition event : associatedEvents) {
                        events.add(event);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return events;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccessToken);
        dest.writeString(mLorvivelUserId);
        // writeStringList pairs with createStringArrayList in the parcel constructor, so the
        // permissions come back as a new ArrayList holding the same strings.
        dest.writeStringList(mPermissions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthenticateData> CREATOR = new Creator<AuthenticateData>() {
        @Override
        public AuthenticateData createFromParcel(Parcel in) {
            return new AuthenticateData(in);
        }

        @Override
        public AuthenticateData[] newArray(int size) {
            return new AuthenticateData[size];
        }
    };
}
