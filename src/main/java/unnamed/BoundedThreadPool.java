/*
 * Thread pool of 9 core threads that adds threads, up to 32, only once 30 tasks are queued; extra
 * idle threads end after 60 seconds.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class BoundedThreadPool extends ThreadPoolExecutor {

    BoundedThreadPool() {
        super(9, 32, 60, TimeUnit.SECONDS, workQueue);
    }

    static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(
          30);

}
