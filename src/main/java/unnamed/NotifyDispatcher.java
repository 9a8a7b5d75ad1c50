/*
 * Collects change events and delivers them to registered listeners in batches. Each emit queues a
 * (data, code, args) event in an insertion-ordered set, so an equal event queued twice before a
 * flush is delivered once. With a positive delay, one Timer per batch triggers the flush after
 * delayMillis; with zero or less, every enqueue schedules one at once. The flush runs on the main
 * thread when asyncNotify is true, else on the thread that triggered it. A reentrant read-write
 * lock guards listeners, pending and timer, while callbacks run outside the lock against copies.
 */
package unnamed;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NotifyDispatcher<T> {
    /**
     * Equality compares data, code and args with CommonUtils.isEqual. The hash sums code with the
     * hash of data and of the args array reference.
     */
    private static final class Event<T> {
        private T data;
        private int code;
        @SuppressWarnings("rawtypes")
        private Object[] args;

        Event(T data, int code, Object[] args) {
            this.data = data;
            this.code = code;
            this.args = args;
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof Event<?>) {
                Event<?> other = (Event<?>) object;

                return CommonUtils.isEqual(this.data, other.data)
                        && CommonUtils.isEqual(this.code, other.code)
                        && CommonUtils.isEqual(this.args, other.args);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            int result = this.code;
            result += (this.data != null) ? data.hashCode() : 0;
            result += (this.args != null) ? args.hashCode() : 0;

            return result;
        }
    }

    /**
     * 监听回调器
     * @param <T> 通知的数据类型
     */
    public interface ChangeListener<T> {
        @SuppressWarnings("rawtypes")
        public void onChanged(T data, int eventCode, Object[] args);
    }

    /**
     * A HashSet, so a listener added twice is held and called once.
     */
    private HashSet<ChangeListener<T>> listeners = new HashSet<ChangeListener<T>>();

    /**
     * 
     * @param delayTime 延迟时间(0表示立即通知)
     */
    public NotifyDispatcher(long delayTime) {
        super();
        this.delayMillis = delayTime;
    }

    /**
     * 是否使用异步通知
     */
    public boolean asyncNotify = true;
    /**
     * The constructor always overwrites this initial value.
     */
    private long delayMillis = 200;
    Timer timer = null;
    LinkedHashSet<Event<T>> pending = new LinkedHashSet<NotifyDispatcher.Event<T>>();
    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public final void flushPending() {
        LinkedHashSet<Event<T>> eventSet;
        HashSet<ChangeListener<T>> listenerSet;

        lock.writeLock().lock();
        {
            // Cancelling here covers a flush called directly before the timer fires, and clearing
            // the field lets the next enqueue start a new batch.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            // Both sets are copied and pending cleared under the lock, so events emitted from
            // inside callbacks go into the next batch.
            eventSet = new LinkedHashSet<NotifyDispatcher.Event<T>>(pending);
            listenerSet = new HashSet<ChangeListener<T>>(listeners);

            pending.clear();
        }
        lock.writeLock().unlock();

        // Every event is delivered to every copied listener, in event order. A listener removed
        // after the copy is skipped, and one listener's exception is logged without stopping the
        // others.
        for (Event<T> event : eventSet) {
            for (ChangeListener<T> l : listenerSet) {
                // 跳过期间已被移除的监听者
                if (hasListener(l)) {
                    try {
                        l.onChanged(event.data, event.code, event.args);
                    } catch (Exception e) {
                        Logger.errorThrowable(null, e);
                    }
                }
            }
        }
    }

    private boolean hasListener(ChangeListener<T> l) {
        lock.readLock().lock();
        try {
            return listeners.contains(l);
        } finally {
            lock.readLock().unlock();
        }
    }

    private void scheduleFlush() {
        if (asyncNotify) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    flushPending();
                }
            });
        } else {
            flushPending();
        }
    }

    @SuppressWarnings("unchecked")
    private void enqueue(T data, int code, Object[] args) {

        Event<T> event = new Event<T>(data, code, args);
        pending.add(event);
        // The caller already holds the write lock. In synchronous mode flushPending takes it
        // again, which the reentrant lock allows, and the callbacks run before emit returns.
        if (delayMillis <= 0) {
            scheduleFlush();
        } else if (timer == null) {
            timer = new Timer("notifyListener("
                    + (data != null ? data.getClass() : null)
                    + ")");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    scheduleFlush();
                }
            }, delayMillis);
        }
    }

    /**
     * 仅简单通知
     * @param code 自定义代码
     */
    public final void emitCode(T data, int code) {
        // With no listeners the event is dropped, not queued, so a listener added later never sees
        // it.
        if (listeners.size() == 0) {
            return;
        }

        lock.writeLock().lock();
        try {
            enqueue(data, code, null);
        } catch (Exception e) {
            Logger.errorThrowable(null, e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 当数据更新时候调用
     * @param data 更新的数据对象
     */
    public void emit(T data) {
        // Plain updates use event code 3.
        this.emitCode(data, 3);
    }

    /**
     * 通知监听者该数据发生变化
     * @param data 发生变化的数据对象
     * @param args 自定义数据
     */
    public final void emitArgs(T data, int code, Object... args) {
        if (listeners.size() == 0) {
            return;
        }

        lock.writeLock().lock();
        try {
            enqueue(data, code, args);
        } catch (Exception e) {
            Logger.errorThrowable(null, e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public final void addListener(ChangeListener<T> listener) {
        lock.writeLock().lock();
        {
            listeners.add(listener);
        }
        lock.writeLock().unlock();
    }

    public final void removeListener(ChangeListener<T> listener) {
        lock.writeLock().lock();
        {
            listeners.remove(listener);
        }
        lock.writeLock().unlock();
    }

}
