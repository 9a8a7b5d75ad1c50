package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

/**
 * State of a conference as a status push (mx.conf3.ginfo, mx.conf3.endconf) gives it. Absent
 * values stay null.
 */
final class ConferenceStatus {
    @SerializedName(value = "state")
    private Conference.ConferenceState state;

    @SerializedName(value = "id", alternate = "confID")
    private String confId;

    @SerializedName(value = "active")
    private Boolean active;

    final Conference.ConferenceState getState() {
        return state;
    }

    final String getConfId() {
        return confId;
    }

    final Boolean getActive() {
        return active;
    }
}
