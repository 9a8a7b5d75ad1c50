/*
 * A nested Holder class creates one instance of itself at class initialization, in a mutable
 * public field.
 */
package unnamed;

public final class InstanceHolder {

    /**
     * 持有一个该类静态实例的静态嵌套类,
     * 其静态嵌套类Holder在Java中称之为静态内部类，
     * 不过本质上是独立于外部类的静态嵌套类。
     * 目的在于构造类的唯一静态实例。
     */
    public static final class Holder {
        public static Holder instance = new Holder();
    }

}
