/*
 * Runs ASYNC and MAIN delivery for dispatchers holding pending changes. A background HandlerThread
 * runs pollTask every 50 ms. Each run flushes ASYNC receivers and then, if dispatchers remain,
 * posts message 1 to a main-looper handler that flushes MAIN receivers. Dispatchers join through
 * register after recording a change and leave once hasPendingChanges is false, so a delayed change
 * keeps its dispatcher polled until it is due.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.WeakHashMap;

final class DispatchScheduler {

    /**
     * Shared monitor guarding this set and the state of every Dispatcher and SetChangeInfo.
     */
    static final Object lock = new Object();
    /**
     * Used as a weak set: an unreferenced dispatcher drops out together with its pending changes.
     */
    private static final WeakHashMap<Dispatcher, Object> dispatchers;
    private static final Runnable pollTask = new Runnable() {
        @Override
        public final void run() {
            dispatchPending(ThreadMode2.ASYNC);
            if (hasDispatchers()) {
                mainHandler.sendEmptyMessage(1);
            }
            // Reposts itself on every run, so polling never stops and delays are honoured only at
            // about 50 ms granularity.
            asyncHandler.postDelayed(pollTask, 50L);
        }
    };
    private static final Handler asyncHandler;
    private static final Handler mainHandler;

    static {
        HandlerThread thread = new HandlerThread("notifyThread");
        thread.start();
        asyncHandler = new Handler(thread.getLooper(), null);
        asyncHandler.postDelayed(pollTask, 50L);
        mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        dispatchPending(ThreadMode2.MAIN);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        dispatchers = new WeakHashMap<>();
    }

    /**
     * Flushes a snapshot taken under the lock; flushPending takes the lock itself for collection
     * and calls receivers after releasing it.
     */
    private static void dispatchPending(ThreadMode2 threadMode) {
        if (hasDispatchers()) {
            HashSet<Dispatcher> cchildren;
            synchronized (lock) {
                cchildren = new HashSet<>(dispatchers.keySet());
            }
            // One timestamp for the whole pass, compared with each change's createdAt plus its
            // receiver's delay.
            long now = SystemClock.elapsedRealtime();
            for (Dispatcher subscriber : cchildren) {
                subscriber.flushPending(threadMode, now);
            }
            // Only dispatchers from the snapshot are pruned, and only those with nothing left
            // pending; any that still hold delayed changes stay for the next poll.
            synchronized (lock) {
                for (Dispatcher subscriber : cchildren) {
                    if (!subscriber.hasPendingChanges()) {
                        dispatchers.remove(subscriber);
                    }
                }
            }
        }
    }

    private static boolean hasDispatchers() {
        synchronized (lock) {
            return !dispatchers.isEmpty();
        }
    }

    static void register(Dispatcher subscriber) {
        synchronized (lock) {
            dispatchers.put(subscriber, null);
        }
    }
}
