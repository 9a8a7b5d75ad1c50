/*
 * Where delivery happens: at once on the caller, on the notify thread, or on the main thread.
 */
package unnamed;

public enum ThreadMode2 {
    POSTING, ASYNC, MAIN
}
