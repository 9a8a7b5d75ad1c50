/*
 * Keeps a global two-way mapping between enum constants and arbitrary values, grouped by enum
 * type. put registers a pair, and get and getValue look it up in either direction.
 */
package unnamed;

import java.util.HashMap;

@SuppressWarnings("unused")
public final class EnumValueMap {
	private final static HashMap<Class, EnumValueBiMap> mapsByEnumClass = new HashMap<>();
	
	public static void put(Enum t_enum, Object value) {
		// getDeclaringClass files constants that have their own bodies under the enum type itself,
		// matching the Class that get receives.
		Class clazz = t_enum.getDeclaringClass();
		EnumValueBiMap hashMap = mapsByEnumClass.get(clazz);
		if (hashMap == null) {
			hashMap = new EnumValueBiMap();
			mapsByEnumClass.put(clazz, hashMap);
		}
		// Within one enum type, registering a value or a constant a second time throws
		// AssertionError.
		if (hashMap.valueToEnum.put(value, t_enum) != null)
			throw new AssertionError("duplicated value!");
		if (hashMap.enumToValue.put(t_enum, value) != null)
			throw new AssertionError("duplicated instance!");
	}
	
	public static <T_enum extends Enum<T_enum>, T_value> T_enum get(Class<T_enum> clazz, T_value value) {
		EnumValueBiMap hashMap = mapsByEnumClass.get(clazz);
		return hashMap == null ? null : (T_enum) hashMap.valueToEnum.get(value);
	}
	
	public static Object getValue(Enum t_enum) {
		Class clazz = t_enum.getDeclaringClass();
		EnumValueBiMap hashMap = mapsByEnumClass.get(clazz);
		return hashMap == null ? null : hashMap.enumToValue.get(t_enum);
	}
	
	private static final class EnumValueBiMap {
		final HashMap<Object, Enum> valueToEnum = new HashMap<>();
		final HashMap<Enum, Object> enumToValue = new HashMap<>();
	}
}
