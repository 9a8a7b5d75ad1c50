/*
 * Moves work between threads: mainHandler and workHandler both post onto the main Looper, while
 * execute and post hand tasks to the shared TaskExecutor's pool. dispatchCallback packs a callback
 * and its arguments into a message that workCallback unpacks and calls on the main thread, logging
 * anything it throws. Runnables posted directly to either handler are run by Handler itself and
 * bypass both handleMessage methods.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import junit.framework.Assert;

public final class ThreadUtils {
    /** 主线程 **/
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        public final void handleMessage(Message msg) {
            final int what = msg.what;
            switch (what) {
                case 0: {
                    final Runnable runnable = (Runnable) msg.obj;
                    runnable.run();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private static TaskExecutor executor = ExecutorProvider.getExecutor();

    private static final class CallbackMessage {
        Receiver target;
        Object[] args;
    }

    private static interface Receiver {
    }

    public interface ArgsCallback<T1, T2, T3, T4> extends Receiver {
        /**
         * Takes three arguments although the interface has four type parameters, so the fourth
         * value passed to dispatchCallback never reaches it.
         */
        public void onCallback(T1 arg1, T2 arg2, T3 arg3);
    }
    
    private static Handler.Callback workCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            try {
                final int what = msg.what;
                switch (what) {
                    case 1: {
                        Object obj = msg.obj;
                        if (obj instanceof CallbackMessage) {
                            CallbackMessage message = (CallbackMessage) obj;
                            // dispatchCallback always builds a four-element array, so case 4 is
                            // the path it takes; any other length is ignored.
                            switch (message.args.length) {
                                case 4:
                                    ArgsCallback callback = (ArgsCallback) message.target;
                                    callback.onCallback(message.args[0], message.args[1],
                                          message.args[2]);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Throwable th) {
                Logger.debugThrowable(th);
            }
            return true;
        }
    };

    /** 回调派发(运行在主线程Looper上) **/
    private static final Handler workHandler = new Handler(Looper.getMainLooper(), workCallback);

    /**
     * 是否主线程
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void postToMainDelayed(long delayTime, Runnable r) {
        if (r != null) {
            mainHandler.postDelayed(r, delayTime);
        }
    }

    /**
     * 主线程执行
     */
    public static void runOnMainThread(Runnable r) {
        if (r != null) {
            // On the main thread the runnable runs at once, synchronously; otherwise it is queued
            // to run later on the main Looper.
            if (isMainThread()) {
                r.run();
            } else {
                mainHandler.post(r);
            }
        }
    }

    public static void removeMainCallbacks(Runnable runnable) {
        // Only pending posts made through mainHandler are removed; those made through postDelayed
        // or runOnWorker need removeWorkerCallbacks, even though both run on the main Looper.
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * 另启线程执行
     */
    public static void execute(String taskName, Runnable task) {
        // Null tasks are ignored; taskName labels the task in executor logs.
        if (task != null) {
            executor.execute(task, taskName);
        }
    }

    /**
     * 以空任务名交给execute执行
     */
    public static void post(Runnable task) {
        execute("", task);
    }

    public static void runAsyncIfMain(Runnable task) {
        // On the main thread the task goes to the pool; on any other thread it runs inline, where
        // a null task throws NullPointerException.
        if (isMainThread()) {
            execute("", task);
        } else {
            task.run();
        }
    }

    public static void sleep(long millis) {
        // Sleeping on the main thread is logged as an error but still happens.
        if (isMainThread()) {
            Logger.error("sleep in main thread:", millis);
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early and is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Notes which thread runs an SDK entry point; entry points are called from the main thread and
     * from pool threads alike.
     */
    public static void checkThread() {
        Logger.debug("thread:", Thread.currentThread().getName());
    }

    public static void assertMainThread() {
        // Throws junit's AssertionFailedError when called off the main thread.
        Assert.assertTrue(isMainThread());
    }

    public static void postDelayed(long delayMillis, final Runnable r) {
        if (r != null) {
            workHandler.postDelayed(r, delayMillis);
        }
    }

    public static void removeWorkerCallbacks(Runnable runnable) {
        workHandler.removeCallbacks(runnable);
    }

    public static void runOnWorker(Runnable r) {
        if (r != null) {
            // workHandler is bound to the main Looper, so r runs inline on the main thread and is
            // posted to the main thread from any other thread.
            boolean inThread = (Looper.myLooper() == workHandler
                .getLooper());
            if (inThread) {
                r.run();
            } else {
                postDelayed(0, r);
            }
        }
    }

    @SuppressWarnings({
        "unchecked", "rawtypes"
    })
    public static <T1, T2, T3, T4> void dispatchCallback(
          final ArgsCallback<T1, T2, T3, T4> callback, T1 arg1, T2 arg2, T3 arg3, T4 arg4) {
        // e.g. dispatchCallback(cb, "a", 1, true, null) later calls cb.onCallback("a", 1, true) on
        // the main thread; sending does not block the caller.
        final Object args[] = new Object[] {
            arg1, arg2, arg3, arg4,
        };
        CallbackMessage mm = new CallbackMessage();
        mm.target = callback;
        mm.args = new Object[4];
        System.arraycopy(args, 0, mm.args, 0, 4);
        Message m = new Message();
        m.what = 1;
        m.obj = mm;
        workHandler.sendMessage(m);
    }

}
