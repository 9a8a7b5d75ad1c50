/*
 * One row of in-call network statistics: a label and a packet-loss value for audio or video going
 * up or down. The constructor stores the type, member and priority and calls getValue at once.
 * getValue picks the label and the member's stream for that type, then updateValue turns the
 * stream's loss rate into text. Calling getValue again refreshes both strings from the current
 * stats.
 */
package cn.com.dormetra.entity;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.MediaConfigBase;
import com.telvilix.mhsdk.conf.StreamQuality;

public class NetworkInfoItem
{
    private String itemName;
    private String itemValue;
    private ShowType showType;
    private ConfMember info;
    private StreamQuality.Priority quality;

    public enum ShowType
    {
        Up_Audio,
        Up_Vedio,
        Down_Audio,
        Down_member_vedio
    }

    public NetworkInfoItem(ShowType type, ConfMember info, StreamQuality.Priority priority)
    {
        this.showType = type;
        this.info = info;
        this.quality = priority;
        // Both strings are computed once here; for Down_member_vedio with a null member getValue
        // returns early, and both getters return null.
        getValue();
    }

    public String getItemName()
    {
        return itemName;
    }

    public String getItemValue()
    {
        return itemValue;
    }

    public void getValue()
    {
        MediaConfigBase base = null;
        switch (showType)
        {
            case Down_member_vedio:
                if (info == null)
                {
                    return;
                }
                if (quality == StreamQuality.Priority.PPT)
                {
                    // A PPT stream is told apart by its prefix, e.g. member "Ann" gives "PPT_Ann".
                    itemName = "PPT_" + info.getDisplayName();
                }
                else
                {
                    itemName = info.getDisplayName();
                }
                base = info.getStreamFor(quality);
                break;
            case Down_Audio:
                itemName = "音频";
                // openStream(false) gives the downlink audio stream and openStream(true) the
                // uplink one.
                base = info != null ? info.openStream(false) : null;
                break;
            case Up_Audio:
                itemName = "音频";
                base = info != null ? info.openStream(true) : null;
                break;
            case Up_Vedio:
                // Only LOW, MEDIUM and HIGH get a label ("小", "中", "大"); any other priority leaves
                // itemName unchanged, which is null on the first call.
                if (quality == StreamQuality.Priority.LOW)
                {
                    itemName = "小";
                }
                else if (quality == StreamQuality.Priority.MEDIUM)
                {
                    itemName = "中";
                }
                else if (quality == StreamQuality.Priority.HIGH)
                {
                    itemName = "大";
                }
                base = info != null ? info.getStreamFor(quality) : null;
                break;
            default:
                return;
        }
        updateValue(base);
    }

    private void updateValue(MediaConfigBase base)
    {
        if (base != null)
        {
            int loss = -1;
            // A missing stats object leaves loss at -1, which shows as "N/A".
            if (base.getMediaStats() != null)
            {
                loss = base.getMediaStats().getStats().getLossRate();
            }
            // loss is in tenths of a percent
            if (loss >= 0)
            {
                // Loss 25 becomes 2.5f and "2.5%", 30 becomes "3.0%" because float concatenation
                // keeps the decimal, and 0 is shown as "0%".
                itemValue = loss == 0 ? "0%" : (loss / 10f) + "%";
            }
            else
            {
                itemValue = "N/A";
            }
        }
        else
        {
            itemValue = "N/A";
        }
    }
}
