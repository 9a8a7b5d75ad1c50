/*
 * Interface through which ThreadUtils hands named tasks to a background executor.
 */
package unnamed;

public interface TaskExecutor {

    /** 尽量用线程池去做 **/
    void execute(Runnable task, String name);
    
}
