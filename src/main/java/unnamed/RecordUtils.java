package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class RecordUtils {
   /**
    * Both record getters return null when the payload is an fh.
    */
   public static LawaidList getLawHelpHistoryRecord(fi payload) {
      Logger.info(new Object[]{"getLawHelpHistoryRecord"});
      return !((Object)payload instanceof fh) ? Defaults.client.a(payload, LawaidList.class) : null;
   }

   public static ConfHistories getConfHistoryInfo(fi payload) {
      Logger.info(new Object[]{"getConfHistoryInfo"});
      return !((Object)payload instanceof fh) ? Defaults.client.a(payload, ConfHistories.class) : null;
   }

   public static String stripCountryCode(String number) {
      // Every occurrence is removed, not only a leading prefix.
      return number.replace("0086", "");
   }

   // Formats a timestamp given in seconds.
   public static String formatTimestamp(String seconds) {
      // Seconds times 1000 gives milliseconds, in the default time zone; "60" becomes 60000 ms.
      // Non-numeric input throws.
      return (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date(Long.parseLong(seconds) * 1000L));
   }
}
