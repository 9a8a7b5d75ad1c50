/*
 * Runs named tasks on a bounded pool, wrapping each in a timer that records when it starts and
 * warns when it runs over two seconds. A shared monitor tracks the wrapped tasks that are running.
 * When the pool rejects a task, the pool size, queue length and each running task's elapsed time
 * and submitting stack are logged instead of throwing.
 */
package unnamed;

import android.os.SystemClock;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

final class DefaultTaskExecutor implements TaskExecutor {

    @Override
    public void execute(Runnable task, String name) {
        try {
            // Wrapping happens before submission so the monitor sees the task as soon as a pool
            // thread picks it up.
            task = new TimedRunnable(name, task);
            pool.execute(task);
        } catch (RejectedExecutionException e) {
            Logger.errorThrowable(null, e);
            Logger.info("pool size:", ((ThreadPoolExecutor) pool).getPoolSize());
            Logger.info("queue size:" + ((ThreadPoolExecutor) pool).getQueue().size());
            monitor.logSlowTasks();
        }
    }

    private static final class TimedRunnable implements Runnable {
        StackTraceElement[] stackTrace;
        String name;
        Runnable task;
        long startTime;

        TimedRunnable(String name, Runnable task) {
            this.name = name;
            this.task = task;
            if (!EnvironmentUtil.isRelease()) {
                // In non-release builds the submitter's stack is captured here, on the calling
                // thread, so slow-task logs show where the task came from.
                this.stackTrace = Thread.currentThread()
                    .getStackTrace();
            }
        }

        @Override
        public final void run() {
            // addTask sets startTime when the task begins running, so the elapsed time excludes
            // time spent queued.
            monitor.addTask(this);
            try {
                task.run();
            } finally {
                // Removal is in finally so a throwing task still leaves the monitor; the slow-task
                // warning below is reached only when the task returns normally.
                monitor.removeTask(this);
            }

            long elapsed = SystemClock.elapsedRealtime() - startTime;
            long MAX_TASK_TIME = 2000;
            if (elapsed > MAX_TASK_TIME) {
                Logger.warn("long time task: ", name, elapsed);
            }
        }
    }

    private static final class TaskMonitor {
        /**
         * Tasks are kept by identity, since TimedRunnable does not override equals.
         */
        private final HashSet<TimedRunnable> tasks = new HashSet<TimedRunnable>();
        /**
         * Set on each add or remove, so repeated rejections with no change in running tasks log
         * the list only once.
         */
        private boolean dirty = false;

        private synchronized void addTask(TimedRunnable task) {
            tasks.add(task);
            task.startTime = SystemClock.elapsedRealtime();
            dirty = true;
        }

        private synchronized void removeTask(TimedRunnable task) {
            tasks.remove(task);
            dirty = true;
        }

        private synchronized void logSlowTasks() {
            if (dirty) {
                dirty = false;
                final long now = SystemClock.elapsedRealtime();
                for (TimedRunnable task : tasks) {
                    final long elapsed = now - task.startTime;
                    // 缺失堆栈时做个容错
                    final String stackTrace = (task.stackTrace == null)
                          ? ("unknown")
                          : CommonUtils.formatStackTrace(task.stackTrace);
                    Logger.info(task.name + ": elapsed=" + elapsed + "\n" + stackTrace);
                }
            }
        }
    }

    DefaultTaskExecutor() {
        // The second argument is ignored for this pool type.
        pool = ThreadPoolFactory.createExecutor(ThreadPoolFactory.PoolType.MHThreadPool, 0);
        scheduler = (ScheduledExecutorService) ThreadPoolFactory
            .createExecutor(ThreadPoolFactory.PoolType.Scheduled, 5);
    }

    private ExecutorService pool;

    @SuppressWarnings("unused")
    private ScheduledExecutorService scheduler;

    private static final TaskMonitor monitor = new TaskMonitor();

}
