/*
 * Appends an element at a logical size, copying into a larger array when the backing array is
 * full. Callers must keep the returned array and track the size themselves.
 */
package unnamed;

import java.lang.reflect.Array;

@SuppressWarnings({"ConstantConditions", "unchecked", "RedundantSuppression"})
final class ArrayUtils {
	public static <T> T[] append(T[] array, int currentSize, T element) {
		assert currentSize <= array.length;
		if (currentSize + 1 > array.length) {
			Class<? extends Object[]> newType = array.getClass();
			T[] newArray = (T[]) Array.newInstance(newType.getComponentType(), grownCapacity(currentSize));
			System.arraycopy(array, 0, newArray, 0, currentSize);
			array = newArray;
		}
		array[currentSize] = element;
		return array;
	}
	
	public static int[] append(int[] array, int currentSize, int element) {
		assert currentSize <= array.length;
		if (currentSize + 1 > array.length) {
			int[] newArray = new int[grownCapacity(currentSize)];
			System.arraycopy(array, 0, newArray, 0, currentSize);
			array = newArray;
		}
		array[currentSize] = element;
		return array;
	}
	
	// Sizes up to 4 grow to 8 and larger sizes double: a full array of 4 becomes 8, and a full
	// array of 10 becomes 20.
	private static int grownCapacity(int minCapacity) {
		return minCapacity <= 4 ? 8 : minCapacity * 2;
	}
	
	private ArrayUtils() {}
}
