/*
 * Creates an executor for a PoolType. nThread sets the thread count for Scheduled and Fixed;
 * Cached and MHThreadPool ignore it, and MHThreadPool gives a new BoundedThreadPool.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ThreadPoolFactory {

	enum PoolType {
		Scheduled, Cached, Fixed, MHThreadPool
	}

	static ThreadPoolFactory getInstance() {
		return instance;
	}

	static ExecutorService createExecutor(PoolType type, int nThread) {
        ExecutorService executor = null;
        switch (type) {
            case Scheduled:
                // DefaultTaskExecutor casts this result to ScheduledExecutorService, which only
                // this branch provides.
                executor = Executors.newScheduledThreadPool(nThread);
                break;
            case Cached:
                executor = Executors.newCachedThreadPool();
                break;
            case Fixed:
                // Executors.newFixedThreadPool throws IllegalArgumentException when nThread is 0
                // or less.
                executor = Executors.newFixedThreadPool(nThread);
                break;
            case MHThreadPool:
                executor = new BoundedThreadPool();
                break;
            default:
                executor = null;
                break;
        }
        return executor;
    }

	private static ThreadPoolFactory instance = new ThreadPoolFactory();
}
