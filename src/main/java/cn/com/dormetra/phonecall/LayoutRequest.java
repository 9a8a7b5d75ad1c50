package cn.com.dormetra.phonecall;

import java.util.List;

import unnamed.JsonField;
import com.telvilix.mhsdk.conf.Conference.LayoutMode;
import com.telvilix.mhsdk.conf.Conference.RefreshInterval;

public final class LayoutRequest {
    @JsonField(value = "cid")
    public String confId = null;
    @JsonField(value = "layout")
    public LayoutMode layout;
    @JsonField(value = "candidates")
    public List<Long> candidates;
    @JsonField(value = "interval")
    public RefreshInterval interval;
}
