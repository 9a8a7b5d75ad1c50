/*
 * Null-tolerant wrappers over org.json. The opt helpers read one key and fall back to a fixed
 * default instead of throwing. The parse helpers return null on bad text, and the indexed getters
 * check bounds before reading. Callers can chain lookups without try blocks but must check for the
 * defaults.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
   /**
    * Returns defaultValue for a null object, a missing or JSON-null key, or a read error.
    */
   public static String optString(JSONObject object, String key, String defaultValue) {
      try {
         if(object != null && !object.isNull(key)) {
            defaultValue = object.getString(key);
         }
      } catch (JSONException e) {
      }

      return defaultValue;
   }

   public static long optLong(JSONObject object, String key) {
      // -1 marks missing, null or unreadable values, so a stored -1 cannot be told apart from
      // absence.
      long value = -1L;
      if(object != null) {
         try {
            if(!object.isNull(key)) {
               value = object.getLong(key);
            }
         } catch (JSONException e) {
         }
      }

      return value;
   }

   public static boolean optBoolean(JSONObject object, String key) {
      // false doubles as the missing-value default, so an absent value and false look the same.
      boolean value = false;
      if(object != null) {
         try {
            if(!object.isNull(key)) {
               value = object.getBoolean(key);
            }
         } catch (JSONException e) {
         }
      }

      return value;
   }

   public static JSONObject optJSONObject(JSONObject object, String key) {
      JSONObject value = null;
      if(object != null) {
         try {
            if(!object.isNull(key)) {
               value = object.getJSONObject(key);
            }
         } catch (JSONException e) {
         }
      }

      return value;
   }

   public static JSONArray optJSONArray(JSONObject object, String key) {
      JSONArray value = null;
      if(object != null) {
         try {
            if(!object.isNull(key)) {
               value = object.getJSONArray(key);
            }
         } catch (JSONException e) {
         }
      }

      return value;
   }

   public static JSONObject parseJsonObject(String json) {
      JSONObject object;
      try {
         object = new JSONObject(json);
      } catch (JSONException e) {
         e.printStackTrace();
         object = null;
      }

      return object;
   }

   private static JSONArray parseJsonArray(String json) {
      JSONArray array;
      try {
         array = new JSONArray(json);
      } catch (JSONException e) {
         e.printStackTrace();
         array = null;
      }

      return array;
   }

   // Returns a JSONObject, or a JSONArray if the text is not an object.
   public static Object parseJson(String json) {
      Object result;
      try {
         result = new JSONObject(json);
      } catch (JSONException e) {
         result = parseJsonArray(json);
         if(result == null) {
            e.printStackTrace();
         }
      }

      return result;
   }

   /**
    * An out-of-range index returns null without logging; read errors at an in-range index are
    * logged through Logger.
    */
   public static String getStringAt(JSONArray array, int index) {
      String value = null;
      if(index >= 0 && index < array.length()) {
         try {
            value = array.getString(index);
         } catch (JSONException e) {
            Logger.errorThrowable((String)null, e);
         }
      }

      return value;
   }

   /**
    * Returns -1 for an out-of-range index or for a value that cannot be read as a long.
    */
   public static long getLongAt(JSONArray array, int index) {
      long value = -1L;
      if(index >= 0 && index < array.length()) {
         try {
            value = array.getLong(index);
         } catch (JSONException e) {
            Logger.errorThrowable((String)null, e);
         }
      }

      return value;
   }
}
