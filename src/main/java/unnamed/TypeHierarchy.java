/*
 * Walks a class's superclass chain, stopping before Object, and its interfaces recursively,
 * recording one TypeArguments entry per parameterized supertype. Ancestors' entries come first,
 * then the class's own generic superclass, then its generic interfaces. Results live in a shared
 * static map, and the stored list itself is returned, so any change a caller makes persists.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;

/** Caches, per class, the generic super classes and implemented interfaces with their type arguments. */
@SuppressWarnings("rawtypes")
public final class TypeHierarchy {
	public static final class TypeArguments {
		public final LinkedList<Class> typeArgs = new LinkedList<>();
		public final Class raw;
		TypeArguments(Class clazz) { this.raw = clazz; }
	}
	
	private static final HashMap<Class, LinkedList<TypeArguments>> cache = new HashMap<>();
	
	public static LinkedList<TypeArguments> getSupertypes(Class clazz) {
		LinkedList<TypeArguments> supertypes = cache.get(clazz);
		if (supertypes == null)	{
			supertypes = new LinkedList<>();
			cache.put(clazz, supertypes);
			
			Class parentClz = clazz.getSuperclass();
			if (parentClz != null && parentClz != Object.class)
				supertypes.addAll(getSupertypes(parentClz));
			// An interface reached along two paths contributes its entries once for each path.
			for (Class superIntf : clazz.getInterfaces())
				supertypes.addAll(getSupertypes(superIntf));
			
			TypeArguments arguments = parseArguments(clazz.getGenericSuperclass());
			if (arguments != null)
				supertypes.add(arguments);
			for (Type type : clazz.getGenericInterfaces()) {
				arguments = parseArguments(type);
				if (arguments != null)
					supertypes.add(arguments);
			}
		}
		return supertypes;
	}
	
	private static Class getRawClass(Type type) {
		if (type instanceof ParameterizedType)
			return (Class) ((ParameterizedType) type).getRawType();
		else if (type instanceof Class)
			return (Class) type;
		else
			return null;
	}
	
	/**
	 * Only parameterized types yield an entry. Type variables, wildcards and generic arrays among
	 * the arguments are skipped, and nested parameterized arguments are reduced to raw classes, so
	 * Bar<String, List<Integer>> gives raw Bar with [String, List].
	 */
	private static TypeArguments parseArguments(Type original) {
		TypeArguments arguments = null;
		if (original instanceof ParameterizedType) {
			arguments = new TypeArguments(getRawClass(original));
			for (Type typeArg : ((ParameterizedType) original).getActualTypeArguments()) {
				Class clazzArg = getRawClass(typeArg);
				if (clazzArg != null)
					arguments.typeArgs.add(clazzArg);
			}
		}
		return arguments;
	}
}
