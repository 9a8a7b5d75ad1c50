/*
 * Callback that PushDispatcher invokes with a pushed event's name and JSON body.
 */
package unnamed;

import com.google.gson.JsonObject;

public interface MessageListener {

    void onMessage(String eventName, JsonObject data);
}
