/*
 * Authentication data for a user known only by an id, made Parcelable so it can travel in an
 * Android Parcel; the parcel holds just the user id string.
 */
package com.lorvivel.resources.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvivel.android.authentication.BaseAuthenticateData;

public class AnonymousAuthenticateData extends BaseAuthenticateData implements Parcelable {
    protected AnonymousAuthenticateData(Parcel in) {
        // Reads the single string written by writeToParcel straight into the inherited id field;
        // any field added later must be written and read in the same order.
        mLorvivelUserId = in.readString();
    }

    public AnonymousAuthenticateData(String lorvivelUserId) {
        super(lorvivelUserId);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLorvivelUserId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a parcel and to allocate typed
     * arrays of them.
     */
    public static final Creator<AnonymousAuthenticateData> CREATOR = new Creator<AnonymousAuthenticateData>() {
        @Override
        public AnonymousAuthenticateData createFromParcel(Parcel in) {
            return new AnonymousAuthenticateData(in);
        }

        @Override
        public AnonymousAuthenticateData[] newArray(int size) {
            return new AnonymousAuthenticateData[size];
        }
    };
}
