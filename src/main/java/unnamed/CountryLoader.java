/*
 * Builds the country list from a JSON array stored as a raw resource. readRawResourceText loads
 * the text and parseCountryList turns it into Country objects; each returns null on failure.
 */
package unnamed;

import android.app.Activity;

import cn.com.dormetra.entity.Country;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CountryLoader {
   public static String readRawResourceText(Activity activity) {
      InputStream inputStream = activity.getResources().openRawResource(2131099651);

      String text;
      try {
         // The buffer is sized from available() when the stream opens. The loop stops when the
         // buffer is full or read returns no more bytes, and only count bytes are decoded as
         // UTF-8.
         byte[] bytes = new byte[inputStream.available()];
         int count = 0;
         int n;
         while (count < bytes.length && (n = inputStream.read(bytes, count, bytes.length - count)) > 0) {
            count += n;
         }
         text = new String(bytes, 0, count, "UTF8");
         inputStream.close();
      } catch (IOException e) {
         e.printStackTrace();
         text = null;
      }

      return text;
   }

   /**
    * Each element must be an object with a string "country" and an int "countryNum". A single
    * JSONException makes the whole result null rather than a partial list.
    */
   public static ArrayList<Country> parseCountryList(String json) {
      ArrayList<Country> countries = new ArrayList<>();

      try {
         JSONArray array = new JSONArray(json);
         int length = array.length();

         for(int i = 0; i < length; ++i) {
            JSONObject object = (JSONObject)array.opt(i);
            Country country = new Country();
            country.setCountry(object.getString("country"));
            country.setCountryNum(object.getInt("countryNum"));
            countries.add(country);
         }
      } catch (JSONException e) {
         e.printStackTrace();
         countries = null;
      }

      return countries;
   }
}
