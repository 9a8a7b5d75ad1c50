package unnamed;

/**
 * 对象方法
 */
public final class ObjectUtils {


    /**
     * 判等(相同引用或 obj1.equals(obj2))
     * 并且该方法不要求 obj1 或 obj2 其中一个一定不为null
     * 当 obj1 与 obj2 相，且有可能为 null 时，该方法很有效。
     *
     * @param obj1
     *            参数1
     * @param obj2
     *            参数2
     * @return true 相等，否则 false
     */
    public static boolean equal(Object obj1, Object obj2) {
        // Null-safe: two nulls are equal. Only obj1's equals is called, so an asymmetric equals
        // can give a different answer if the arguments are swapped.
        return (obj1 == obj2) || ((obj1 != null) && obj1.equals(obj2));
    }

}
