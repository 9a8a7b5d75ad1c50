/*
 * Converts history payloads to model objects with Defaults.gson and formats phone numbers and
 * timestamps for display.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public final class RecordUtils {
   /**
    * Both record getters return null when the payload is a JsonNull.
    */
   public static LawaidList getLawHelpHistoryRecord(JsonObject payload) {
      Logger.info(new Object[]{"getLawHelpHistoryRecord"});
      return !((Object)payload instanceof JsonNull) ? Defaults.gson.fromJson(payload, LawaidList.class) : null;
   }

   public static ConfHistories getConfHistoryInfo(JsonObject payload) {
      Logger.info(new Object[]{"getConfHistoryInfo"});
      return !((Object)payload instanceof JsonNull) ? Defaults.gson.fromJson(payload, ConfHistories.class) : null;
   }

   /**
    * Removes every occurrence of 0086, not only a leading one. For example, 008613800860000
    * becomes 1380000.
    */
   public static String stripCountryCode(String number) {
      return number.replace("0086", "");
   }

   // Formats a timestamp given in seconds.
   public static String formatTimestamp(String seconds) {
      // Seconds are multiplied by 1000 for Date, so "90" becomes 90000 ms. The pattern uses the
      // default locale and time zone, and non-numeric input throws NumberFormatException.
      return (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date(Long.parseLong(seconds) * 1000L));
   }
}
