/*
 * Applies a microphone mute choice for the app: the shared instance stores the value in the
 * settings store, switches the system audio manager to in-call mode, then mutes or unmutes the
 * microphone.
 */
package unnamed;

import android.app.Application;
import android.media.AudioManager;

import java.util.HashSet;

public final class AudioRouter {
    private static AudioRouter instance = new AudioRouter();

    public static AudioRouter getInstance() {
        return instance;
    }

    private HashSet<String> tags = new HashSet<>();

    public final void setMicMuted(final boolean muted) {
        tags.clear();
        ServiceHolder.getInstance().getSettingsStore().setMicMuted(muted);
        final AudioManager audioManager = (AudioManager)
                AppContext.getContext().getSystemService(AppContext.getContext().AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setMicrophoneMute(muted);
    }
}
