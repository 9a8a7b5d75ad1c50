/*
 * Reads fields from Gson trees leniently, and the parsing helpers log failures and return null.
 * The getters return a fallback when the object is null, the key is absent or the value has the
 * wrong type, and they swallow the exception.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

public final class JsonHelper {
	/**
	 * Used by parseArray and mergeObjects; fromElement and fromJson build a default Gson on each
	 * call instead.
	 */
	private final static Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	
	public static String getString(JsonObject obj, String name, String defaultValue) {
		// A JSON null or an object stored under the key cannot be read as a string, so
		// defaultValue is returned.
		try {
			if (obj != null && obj.has(name))
				return obj.get(name).getAsString();
		} catch (Exception e) {
		}
		return defaultValue;
	}
	
	public static String getString(JsonObject obj, String name) {
		return getString(obj, name, null);
	}
	
	/**
	 * A numeric string such as "12" still reads as 12. The -1 fallback cannot be told apart from a
	 * stored -1.
	 */
	public static int getInt(JsonObject obj, String name) {
		try {
			if (obj != null && obj.has(name))
				return obj.get(name).getAsInt();
		} catch (Exception e) {
		}
		return -1;
	}
	
	public static long getLong(JsonObject obj, String name, long defaultValue) {
		try {
			if (obj != null && obj.has(name))
				return obj.get(name).getAsLong();
		} catch (Exception e) {
		}
		return defaultValue;
	}
	
	public static boolean getBoolean(JsonObject obj, String name) {
		try {
			if (obj != null && obj.has(name))
				return obj.get(name).getAsBoolean();
		} catch (Exception e) {
		}
		return false;
	}
	
	public static JsonObject getObject(JsonObject obj, String name) {
		try {
			if (obj != null && obj.has(name))
				return obj.get(name).getAsJsonObject();
		} catch (Exception e) {
		}
		return null;
	}
	
	public static JsonArray getArray(JsonObject obj, String name) {
		try {
			if (obj != null && obj.has(name))
				return obj.get(name).getAsJsonArray();
		} catch (Exception e) {
		}
		return null;
	}
	
	public static JsonArray parseArray(String json) {
		try {
			return gson.fromJson(json, JsonArray.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * An empty array gives null; objList itself must not be null.
	 */
	public static String firstString(JsonArray objList) {
		String first = null;
		if (objList.size() > 0) {
			try {
				first = objList.get(0).getAsString();
			} catch (Exception e) {
				Logger.error(null, e);
			}
		}
		return first;
	}
	
	public static JsonObject getObjectAt(JsonArray objList, int position) {
		JsonObject obj = null;
		// Positions outside 0..size-1 give null, and so does an element that is not an object.
		if (position >= 0 && position < objList.size()) {
			try {
				obj = objList.get(position).getAsJsonObject();
			} catch (Exception e) {
				Logger.error(null, e);
			}
		}
		return obj;
	}
	
	/**
	 * Replaces rather than merges: target is emptied, then each source property is re-read through
	 * Gson and added. A target {a:1,b:2} with source {b:3} ends as {b:3}, and a null target yields
	 * a new object.
	 */
	public static JsonObject mergeObjects(JsonObject target, JsonObject source) {
		if (target == null)
			target = new JsonObject();
		else for (Map.Entry<String, JsonElement> property : new ArrayList<>(target.entrySet()))
			target.remove(property.getKey());
		for (Map.Entry<String, JsonElement> property : source.entrySet()) {
			String name = property.getKey();
			JsonElement value = source.get(name);
			target.add(name, gson.fromJson(value, JsonElement.class));
		}
		return target;
	}
	
	public static <T> T fromElement(JsonElement element, Class<T> type) {
		try {
			return new Gson().fromJson(element, type);
		} catch (Exception e) {
			Logger.error(null, e);
		}
		return null;
	}
	
	public static <T> T fromJson(String jsonString, Class<T> type) {
		try {
			return new Gson().fromJson(jsonString, type);
		} catch (Exception e) {
			Logger.error(null, e);
		}
		return null;
	}
}
