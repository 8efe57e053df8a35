/*
 * Holds two server settings read from JSON: the minutes until the next upload and the
 * configuration version.
 */
package com.galtarel.shamir.services.model.objects;

import com.google.gson.annotations.SerializedName;

public class AppConfiguration  {


    /**
     * The value is a count of minutes under the JSON key "timeToTheNextUploadInMinute".
     */
    @SerializedName("timeToTheNextUploadInMinute")
    private int mTimeToNextUploadInMinuets;

    @SerializedName("version")
    private int mVersion;

    public AppConfiguration(int mTimeToNextUploadInMinuets, int mVersion) {
        this.mTimeToNextUploadInMinuets = mTimeToNextUploadInMinuets;
        this.mVersion = mVersion;
    }

    public int getTimeToNextUploadInMinuets() {
        return mTimeToNextUploadInMinuets;
    }

    public int getVersion() {
        return mVersion;
    }
}
