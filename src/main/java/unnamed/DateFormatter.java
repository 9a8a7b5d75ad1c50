/*
 * Turns a millisecond timestamp into a label that gets shorter as the time nears now, always
 * ending with the short local time. It compares the value's year and day-of-year with the current
 * time to pick a medium date, a plain date, a weekday name or a relative span for yesterday, and
 * adds no prefix for today.
 */
package unnamed;

import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatter {

    public static String format2(long secs) {
        new Time().set(secs);
        new Time().setToNow();

        String returnValue = "";
        Date date = null;

        // 将毫秒数转换成日期
        secs = secs - secs % 1000; // 秒以前取整

        Time time = new Time();
        time.set(secs);

        Time nowtime = new Time();
        nowtime.setToNow();

        date = new Date(secs);

        // Future times are tested first, so even a later hour today gets a full date.
        if (secs > nowtime.toMillis(false)) {
            // 大于当前时间为未来。
            returnValue = DateFormat.getDateInstance(DateFormat.MEDIUM).format(
                    date);
        } else if (time.year != nowtime.year) {
            // 非同一年，则认为不是同一天。
            returnValue = DateFormat.getDateInstance(DateFormat.MEDIUM).format(
                    date);
        } else if (nowtime.yearDay - time.yearDay > 6) {
            // 今年7天前，显示日期
            returnValue = DateUtils.formatDateTime(CommonUtils.getContext(),
                    secs, DateUtils.FORMAT_SHOW_DATE);
        } else if (nowtime.yearDay - time.yearDay > 1) {
            // 静态的展示weekday的名字（或localized name）。
            returnValue = DateUtils.formatDateTime(CommonUtils.getContext(),
                    secs, DateUtils.FORMAT_SHOW_WEEKDAY);
        } else if (nowtime.yearDay - time.yearDay == 1) {
            // 与当前时间差一天，则认为是昨天。
            returnValue = DateUtils.getRelativeTimeSpanString(secs,
                    nowtime.toMillis(false),
                    DateUtils.DAY_IN_MILLIS)
                    .toString();
        }
        DateFormat df = SimpleDateFormat
                .getTimeInstance(SimpleDateFormat.SHORT); // 简单格式化，直接返回用户设置时间格式，如10:23
        date = new Date(secs);
        String timeStr = df.format(date);
        return returnValue.length() == 0 ? timeStr : returnValue + " " + timeStr;
    }
}
