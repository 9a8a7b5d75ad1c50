package cn.com.dormetra.phonecall;

import android.content.Context;
import android.media.AudioManager;

import unnamed.AppContext;

/**
 * Tells whether call audio can go to a Bluetooth headset.
 */
public final class BluetoothManager {
    private static final BluetoothManager instance = new BluetoothManager();

    private BluetoothManager() {
    }

    public static BluetoothManager getInstance() {
        return instance;
    }

    /**
     * A Bluetooth headset (SCO) or audio device (A2DP) is connected.
     */
    public boolean isBluetoothConnected() {
        AudioManager am = (AudioManager) AppContext.getApplication().getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.isBluetoothScoOn() || am.isBluetoothA2dpOn());
    }
}
