/*
 * Keeps one RemoteControl per conference id, creating it on the first get and dropping it on
 * release. Both methods are synchronized on the class, so concurrent callers share a single
 * instance.
 */
package unnamed;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public final class RemoteControlPool
{
    private static final HashMap<String, RemoteControl> controls = new HashMap<>();

    public static synchronized RemoteControl get(String confId)
    {
        RemoteControl impl = controls.get(confId);
        // 已经为空，则需要创建一个新的
        if (impl == null)
        {
            impl = new RemoteControl(confId);
            controls.put(confId, impl);
        }
        return impl;
    }

    public static synchronized void release(String confId)
    {
        RemoteControl impl = controls.get(confId);
        if (impl != null)
        {
            // Unregistering stops the released instance from receiving SessionEvent; a later get
            // creates and registers a fresh one.
            EventBus.getDefault().unregister(impl);
            controls.remove(confId);
        }
    }
}
