/*
 * Single factory method that hides the package-private implementation behind the CallController
 * interface.
 */
package unnamed;

import android.app.Activity;

import cn.com.dormetra.phonecall.ChatSession;

public final class CallControllerFactory {

    public static CallController create(ChatSession session, Activity activity) {
        return new CallControllerImpl(session, activity);
    }
}
