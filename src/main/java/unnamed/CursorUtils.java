/*
 * Reads typed values from the cursor's current row by column name and maps SQL NULL to a fallback
 * chosen by each method. A missing column throws IllegalArgumentException from
 * getColumnIndexOrThrow.
 */
package unnamed;

import android.database.Cursor;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class CursorUtils {
    public static int getInt(Cursor cursor, String columnName, int defaultValue) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        if (!cursor.isNull(columnIndex)) {
            defaultValue = cursor.getInt(columnIndex);
        }
        return defaultValue;
    }

    public static long getLong(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        if (cursor.isNull(columnIndex)) {
            // NULL gives -1, which callers cannot tell apart from a stored -1.
            return -1;
        } else {
            return cursor.getLong(columnIndex);
        }
    }

    public static String getString(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        if (cursor.isNull(columnIndex)) {
            return null;
        } else {
            return cursor.getString(columnIndex);
        }
    }

    public static boolean getBoolean(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        // NULL and 0 read as false; any other integer reads as true.
        if (!cursor.isNull(columnIndex) && cursor.getInt(columnIndex) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static Calendar getCalendar(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        Calendar calendar = null;
        if (!cursor.isNull(columnIndex)) {
            // The column holds seconds, which are multiplied into milliseconds. For example, 86400
            // gives one day after the epoch in the default time zone, and NULL gives null.
            long timestamp = cursor.getLong(columnIndex);
            calendar = new GregorianCalendar();
            calendar.setTimeInMillis(timestamp*1000);
        }

        return calendar;
    }
}
