/*
 * Holds one shared TaskExecutor, a DefaultTaskExecutor created when this class loads.
 */
package unnamed;

public final class ExecutorProvider {

    public static TaskExecutor getExecutor() {
        return executor;
    }

    private static TaskExecutor executor = new DefaultTaskExecutor();

}
