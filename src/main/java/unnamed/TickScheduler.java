/*
 * Runs registered TimedTasks from a single "TimeClock" thread that starts with the singleton and
 * wakes about once a second. Each pass collects tasks whose nextTime plus tolerance has passed and
 * sets their nextTime to the pass time. It then runs each one inline, on the main thread or on the
 * shared pool, according to its ThreadMode2. The task set's monitor guards the clock loop, addTask
 * and removeTask, and nextTime is volatile because TimedTask.run also writes it from whichever
 * thread runs the task.
 */
package unnamed;

import android.os.SystemClock;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/** 定时任务执行器 */
public final class TickScheduler {

    /** 任务执行线程的类型 */
    public enum ThreadMode2 {
        /** 主线程UIThread */
        MAIN_THREAD,
        /** 时钟线程，任务直接执行在timer的线程里 */
        TICK_THREAD,
        /** 在另一新线程里执行 */
        NEW_THREAD;
    }

    public static abstract class TimedTask implements Runnable {

        public TimedTask(String name, ThreadMode2 threadMode) {
            // Uses a one-second period and a one-second tolerance.
            this(name, threadMode, 1, 1);
        }

        public TimedTask(String name, ThreadMode2 threadMode, int seconds,
            int toleranceSeconds) {
            this.name = name;
            this.threadMode = threadMode;
            this.period = seconds * 1000;
            this.tolerance = toleranceSeconds * 1000;
        }

        /** 执行定时任务 */
        public abstract void execute();

        @Override
        public final void run() {
            // Resets nextTime when execution actually starts, which for pooled or main-thread
            // tasks can be later than the pass that dispatched them.
            nextTime = SystemClock.elapsedRealtime();
            execute();
        }

        private final String name;
        private final ThreadMode2 threadMode;
        private long period;// 执行周期 ms
        private long tolerance;// 容错
        private long addTime;// 任务被加入执行器的时间 ms
        private volatile long nextTime; // 执行的基准时间
    }

    private TickScheduler() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    try {
                        long now = SystemClock.elapsedRealtime();// ms
                        synchronized (tasks) {
                            // 过期任务组
                            List<TimedTask> expiredTasks = new LinkedList<TickScheduler.TimedTask>();
                            for (TimedTask task : tasks) {
                                final long expired = task.nextTime
                                    + task.tolerance;
                                if (now > expired) {
                                    expiredTasks.add(task);
                                }
                            }
                            // 执行任务
                            for (TimedTask task : expiredTasks) {
                                // After dispatch, the next run falls due once tolerance has
                                // elapsed from this time, checked only once per pass.
                                task.nextTime = now;
                                if (task.threadMode == ThreadMode2.NEW_THREAD) {
                                    ThreadUtils.execute(task.name, task);
                                } else if (task.threadMode == ThreadMode2.MAIN_THREAD) {
                                    ThreadUtils.runOnMainThread(task);
                                } else {
                                    // TICK_THREAD tasks run while the lock is held, so addTask and
                                    // removeTask on other threads wait until they return.
                                    task.run();
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // A throwing task is logged and the loop keeps going; the one-second sleep
                        // in finally follows every pass.
                        Logger.errorThrowable(null, e);
                    } finally {
                        ThreadUtils.sleep(1000);
                    }
                }
            }
        }, "TimeClock").start();
    }

    /** 获取定时执行器 */
    public static TickScheduler getInstance() {
        return instance;
    }

    /** 添加定时任务 */
    public final void addTask(final TimedTask task) {
        synchronized (tasks) {
            Logger.info(task);
            task.addTime = SystemClock.elapsedRealtime();
            // The first run is due after addTime + period: with period 5000, tolerance 1000 and
            // addTime 10000, nextTime is 14000 and the task fires on the first pass after 15000
            // ms.
            task.nextTime = task.addTime + task.period - task.tolerance;
            // Re-adding the same task keeps one entry but resets its times.
            tasks.add(task);
        }

    }

    /**
     * remove指定的任务
     */
    public final void removeTask(TimedTask task) {
        synchronized (tasks) {
            Logger.info(task);
            tasks.remove(task);
        }
    }

    private static TickScheduler instance = new TickScheduler();

    private final HashSet<TimedTask> tasks = new HashSet<TimedTask>();

}
