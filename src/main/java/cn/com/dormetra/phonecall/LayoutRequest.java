/*
 * Gson-mapped request that sets a conference's video layout, carrying the conference id, layout
 * mode, candidate ids and refresh interval under the JSON keys cid, layout, candidates and
 * interval.
 */
package cn.com.dormetra.phonecall;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.conf.Conference.LayoutMode;
import com.telvilix.mhsdk.conf.Conference.RefreshInterval;

public final class LayoutRequest {
    @SerializedName(value = "cid")
    public String confId = null;
    @SerializedName(value = "layout")
    public LayoutMode layout;
    @SerializedName(value = "candidates")
    public List<Long> candidates;
    @SerializedName(value = "interval")
    public RefreshInterval interval;
}
