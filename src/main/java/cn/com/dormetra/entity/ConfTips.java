/*
 * Describes one in-call reminder: its text, whether it is an alert, whether it is a missed-call
 * tip, and when it was created. The constructor stamps the creation time from
 * SystemClock.elapsedRealtime(), and all fields are plain mutable values.
 */
package cn.com.dormetra.entity;

import android.os.SystemClock;

/**
 * 通话中各种提醒的实体类
 */
public class ConfTips
{
    private String content = "";
    /**
     * Milliseconds since boot, not wall-clock time, so compare it only with other elapsedRealtime
     * values.
     */
    private long showTime = 0;
    private boolean alert = false;
    /**
     * The constructor does not set it, so it stays false until setIsMissedCallTip is called.
     */
    private boolean missedCallTip = false;

    public ConfTips(boolean isAlert, String content)
    {
        setShowTime(SystemClock.elapsedRealtime());
        setAlert(isAlert);
        setContent(content);
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public long getShowTime()
    {
        return showTime;
    }

    public void setShowTime(long showTime)
    {
        this.showTime = showTime;
    }

    public final boolean isAlert()
    {
        return alert;
    }

    public final boolean isMissedCallTip()
    {
        return missedCallTip;
    }

    public void setIsMissedCallTip(boolean bMissedCallTip)
    {
        missedCallTip = bMissedCallTip;
    }

    public void setAlert(boolean alert)
    {
        this.alert = alert;
    }
}
