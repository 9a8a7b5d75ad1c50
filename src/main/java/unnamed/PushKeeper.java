/*
 * Keeps one PushConnection alive from a TickScheduler task. While active, it reconnects a
 * connection that is neither connected nor recently connecting, sends heartbeats on an interval,
 * and counts unanswered ones. Being active requires not being destroyed, being logged in and
 * having push enabled; this is recomputed on worker threads when login or toggle events arrive on
 * the event bus. Heartbeat replies reach the keeper through a PushDispatcher listener that clears
 * the pending set and restores the normal interval. destroy unregisters, deactivates, removes the
 * task and disconnects.
 */
package unnamed;

import android.os.SystemClock;

import java.util.HashSet;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.google.gson.JsonObject;

public final class PushKeeper {

    // 定时检查推送连接并发送心跳
    private TickScheduler.TimedTask tickTask = new TickScheduler.TimedTask("PushKeeper", TickScheduler.ThreadMode2.TICK_THREAD) {
        @Override
        public void execute() {
            // An inactive keeper only keeps its socket closed on each tick.
            if (!active) {
                disconnectConnection();
                return;
            }

            // Reconnects when not connected and either not connecting or stuck connecting for 10 s
            // or more; the pending set is cleared so old heartbeats do not count against the new
            // socket.
            if (connection != null && (!connection.isConnecting() || connection.getConnectingDuration() >= 10 * 1000) && !connection.isConnected()) {
                pendingHeartbeats.clear();
                try {
                    disconnectConnection();
                    connection.connect();
                } catch (Exception ex) {
                    Logger.debugThrowable(ex);
                }
            }

            if (connection != null && connection.isConnected()) {
                long now = SystemClock.elapsedRealtime();
                // The normal interval is 30 s, cut to 12 s once heartbeats are lost.
                if (now - lastHeartbeatTime > heartbeatInterval) {
                    connection.sendHeartbeat();
                    lastHeartbeatTime = now;
                    synchronized (pendingHeartbeats) {
                        pendingHeartbeats.add(lastHeartbeatTime);
                    }
                }
            }

            // A heartbeat counts as missed once it is over 6 s old without a reply. Example: two
            // such entries mark the link lost and shorten the interval; a third brings the count
            // to 3 and disconnects, and the next tick reconnects.
            int missed = countMissedHeartbeats();
            if (missed >= 2) {
                if (heartbeatOk) {
                    Logger.warn(tag, " PUSH心跳丢失！");
                    heartbeatOk = false;
                    ServiceHolder.getInstance().getEventBus().postSticky(new SessionHolder(connection));
                    heartbeatInterval = 2 * 6000L;
                }
                if (missed == 3) {
                    Logger.error(tag, " 因PUSH心跳连续丢失，重启PUSH通道");
                    disconnectConnection();
                }
            }
        }

        @Override
        public String toString() {
            return tag;
        }
    };

    private void disconnectConnection() {
        if (connection != null && !connection.isDisconnected()) {
            pendingHeartbeats.clear();
            connection.disconnect();
        }
    }

    final void destroy() {
        destroyed = true;
        ServiceHolder.getInstance().getEventBus().unregister(this);
        updateActive();
        TickScheduler.getInstance().removeTask(tickTask);
        disconnectConnection();
    }

    /**
     * Static, so one Toggle event enables or disables push for every keeper.
     */
    private static boolean pushEnabled = false;
    private volatile Boolean destroyed = false;
    private volatile boolean active = false;

    private void updateActive() {
        active = !destroyed && settings.isLoggedIn() && pushEnabled;
        Logger.info(tag, active);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(LoginApi.LoginStatusEvent event) {
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                updateActive();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(Toggle messageEvent) {
        pushEnabled = messageEvent.getValue();
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                updateActive();
            }
        });
    }

    private final PushConnection connection;
    private String tag;
    private long heartbeatInterval = 30 * 1000;
    private long lastHeartbeatTime = 0;
    /**
     * Elapsed-realtime send times of heartbeats still awaiting a reply; the tick and the heartbeat
     * listener guard it with its own monitor.
     */
    private final HashSet<Long> pendingHeartbeats = new HashSet<>();

    // 是否恢复正常（true：正常，false：丢包）
    volatile boolean heartbeatOk;
    private long lastReceiveTime = 0;

    @Inject
    LoginApi settings;

    PushKeeper(PushConnection conn) {
        // Injection must come first, because updateActive below reads settings.
        SdkHolder.getComponent().inject(this);
        ServiceHolder.getInstance().getEventBus().register(this);

        PushDispatcher.getInstance().register("heartbeat_res", heartbeatListener);
        connection = conn;
        tag = "alivekeeper-" + conn.getName();

        updateActive();
        TickScheduler.getInstance().addTask(tickTask);
    }

    private int countMissedHeartbeats() {
        synchronized (pendingHeartbeats) {
            long now = SystemClock.elapsedRealtime();
            int count = 0;
            for (long time : pendingHeartbeats) {
                if (now - time > 6 * 1000) {
                    count++;
                }
            }
            return count;
        }
    }

    public long getLastReceiveTime() {
        return lastReceiveTime;
    }

    private MessageListener heartbeatListener = new MessageListener() {
        @Override
        public void onMessage(String eventName, JsonObject data) {
            // Any heartbeat_res seen by the dispatcher clears this keeper's pending set. If the
            // keeper had marked the link lost, it also restores the 30 s interval and posts a new
            // sticky SessionHolder event.
            lastReceiveTime = System.currentTimeMillis();
            ServiceHolder.getInstance().getEventBus().postSticky(new HeartbeatRecoveredEvent());
            synchronized (pendingHeartbeats) {
                pendingHeartbeats.clear();
                if (!heartbeatOk) {
                    heartbeatOk = true;
                    heartbeatInterval = 30 * 1000;
                    Logger.info(tag, " 心跳恢复正常");
                    ServiceHolder.getInstance().getEventBus().postSticky(new SessionHolder(connection));
                }
            }
        }
    };

    public static final class HeartbeatRecoveredEvent {
    }
}
