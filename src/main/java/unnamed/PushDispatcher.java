/*
 * Routes push events to listeners registered either under an exact event name or under a name
 * prefix. Listeners are stored in copy-on-write lists held in concurrent maps. Each dispatch first
 * notifies the exact-name list, then every prefix list whose key starts the event name, handing
 * each listener to ThreadUtils for delivery.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import com.google.gson.JsonObject;

/**
 * 消息分发器<br/>
 * 消息需要先注册后才能收到
 * 提供精确匹配和前缀匹配的方式
 */

public final class PushDispatcher {
    private ConcurrentHashMap<String, CopyOnWriteArrayList<MessageListener>> exactHandlers = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, CopyOnWriteArrayList<MessageListener>> prefixHandlers = new ConcurrentHashMap<>();

    private static PushDispatcher instance;

    /**
     * Lazily created singleton; the static synchronized method ensures a single instance.
     */
    public synchronized static PushDispatcher getInstance() {
        if (instance == null) {
            instance = new PushDispatcher();
        }
        return instance;
    }

    /**
     * 精确匹配的方式监听消息
     */
    public void register(String messageName, MessageListener listener) {
        addHandler(exactHandlers, messageName, listener);
    }

    public void register(PushChannel.MessageType messageName, MessageListener listener) {
        addHandler(exactHandlers, messageName.name, listener);
    }

    public void unregister(String messageName, MessageListener listener) {
        ConcurrentHashMap<String, CopyOnWriteArrayList<MessageListener>> map = exactHandlers;
        CopyOnWriteArrayList<MessageListener> listeners = map.get(messageName);
        // Unknown names or listeners are a no-op.
        if (listeners != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
            // The empty check and removal hold the same map lock as addHandler. The two-argument
            // remove drops the entry only if it still holds this list, so a listener added
            // concurrently is not lost with it.
            synchronized (map) {
                if (listeners.isEmpty()) {
                    map.remove(messageName, listeners);
                }
            }
        }
    }

    // addProcessor and addChannelProcessor are the names the conference code uses for register.
    public void addProcessor(String messageName, MessageListener listener) {
        register(messageName, listener);
    }

    public void addChannelProcessor(PushChannel.MessageType messageName, MessageListener listener) {
        register(messageName, listener);
    }

    /**
     * 前缀匹配的方式监听消息
     */
    public void registerPrefix(String prefix, MessageListener listener) {
        addHandler(prefixHandlers, prefix, listener);
    }

    private static void addHandler(ConcurrentHashMap<String, CopyOnWriteArrayList<MessageListener>> map, String messageName, MessageListener listener) {
        // A null listener is ignored, and a listener already in the list is not added again, so
        // registering twice still delivers once per matching key.
        if (listener != null) {
            synchronized (map) {
                CopyOnWriteArrayList<MessageListener> listeners = map.get(messageName);
                if (listeners == null) {
                    listeners = new CopyOnWriteArrayList<>();
                    map.put(messageName, listeners);
                }
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    // package private.
    void dispatchEvent(String eventName, JsonObject body, String sender) {
        // Exact listeners run before prefix listeners; dispatchBroadcast takes the same two steps.
        dispatchExact(eventName, body, sender);
        dispatchPrefix(eventName, body, sender);
    }

    // package private.
    void dispatchBroadcast(String eventName, JsonObject body, String from) {
        dispatchExact(eventName, body, from);
        dispatchPrefix(eventName, body, from);
    }

    /**
     * 精确匹配<br/>
     */
    private void dispatchExact(String eventName, JsonObject body, String from) {
        CopyOnWriteArrayList<MessageListener> listeners = exactHandlers.get(eventName);
        notifyHandlers(listeners, eventName, body, from);
    }

    /**
     * 前缀匹配<br/>
     */
    private void dispatchPrefix(String eventName, JsonObject body, String from) {
        // Example: for "mx.box.modify_name", listeners under "mx." and under "mx.box" both run, so
        // a listener registered under both is notified twice.
        for (String prefix : prefixHandlers.keySet()) {
            if (eventName.startsWith(prefix)) {
                CopyOnWriteArrayList<MessageListener> listeners = prefixHandlers.get(prefix);
                notifyHandlers(listeners, eventName, body, from);
            }
        }
    }

    private void notifyHandlers(List<MessageListener> listeners, String eventName, JsonObject body, String from) {
        if (listeners != null) {
            for (MessageListener listener : listeners) {
                // ThreadUtils.dispatchCallback decides which thread delivers each call.
                ThreadUtils.dispatchCallback(notifier, listener, eventName, body, from);
            }
        }
    }

    /**
     * The listener receives only the event name and body; the sender value is not handed to
     * MessageListener.
     */
    private ThreadUtils.ArgsCallback<MessageListener, String, JsonObject, String> notifier = new ThreadUtils.ArgsCallback<MessageListener, String, JsonObject, String>() {
        @Override
        public void onCallback(MessageListener listener, String param1, JsonObject param2) {
            listener.onMessage(param1, param2);
        }
    };

}
