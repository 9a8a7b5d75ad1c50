package org.linphone;

/*
 * Stand-in for the SIP/media SDK's org.linphone.StatusListener: told of microphone mute changes
 * and decoder errors (registered with LinphoneCoreImpl.addListener).
 */
public interface StatusListener {
    void muteChange(boolean muted);

    void onDecodeError(int flag, String message);
}
