package org.linphone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreImpl;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the SIP/media SDK's org.linphone.LinphoneManager: holds the core while
 * LinphoneService runs, the listeners the app adds (told of call and registration changes on the
 * core's worker thread) and the SDK's event bus, and places the app's calls. No media.
 */
public class LinphoneManager {
    private static final String TAG = "LinphoneManager";
    private static volatile LinphoneManager instance;
    private static final EventBus eventBus = new EventBus();
    private static final List<LinphoneSimpleListener> listeners = new CopyOnWriteArrayList<>();
    private static final HashMap<ProximityChangedListener, SensorEventListener> proximityListeners = new HashMap<>();

    private final Context context;
    private final LinphoneCoreImpl lc = new LinphoneCoreImpl();

    public interface ProximityChangedListener {
        void onProximityChanged(boolean near);
    }

    /** Posted on the event bus when the core has been created. */
    public static class Event_initLibLinphone {
    }

    // Media reports; the stand-in has no media and posts none of these.

    public static class MessageEventVideoStreamReceived {
        public final int labelid;

        public MessageEventVideoStreamReceived(int labelid) {
            this.labelid = labelid;
        }
    }

    public static class MessageEventEncoderLevelChanged {
        public final int levelAfter;

        public MessageEventEncoderLevelChanged(int levelAfter) {
            this.levelAfter = levelAfter;
        }
    }

    public static class MessageEventVideoSizeChanged {
        public final int label;
        public final int newSize;

        public MessageEventVideoSizeChanged(int label, int newSize) {
            this.label = label;
            this.newSize = newSize;
        }
    }

    /** action 1 asks for a better stream, anything else for a lesser one. */
    public static class MessageEventReselectVideoStream {
        public final int label;
        public final int action;

        public MessageEventReselectVideoStream(int label, int action) {
            this.label = label;
            this.action = action;
        }
    }

    /** type 0 audio, 1 video; issend 1 for what this side sends. */
    public static class MessageEventQosNotify {
        public final int issend;
        public final int type;
        public final int memberid;
        public final int level;
        public final int label;
        public final int loserate;

        public MessageEventQosNotify(int issend, int type, int memberid, int level, int label, int loserate) {
            this.issend = issend;
            this.type = type;
            this.memberid = memberid;
            this.level = level;
            this.label = label;
            this.loserate = loserate;
        }
    }

    public static class MessageEventTickerNotify {
        public final int type;
        public final int delay;

        public MessageEventTickerNotify(int type, int delay) {
            this.type = type;
            this.delay = delay;
        }
    }

    private LinphoneManager(Context context) {
        this.context = context;
    }

    /** Called by LinphoneService.onCreate. */
    static synchronized void createAndStart(Context context) {
        if (instance == null) {
            instance = new LinphoneManager(context.getApplicationContext());
            eventBus.post(new Event_initLibLinphone());
        }
    }

    /** Called by LinphoneService.onDestroy. */
    static synchronized void destroy() {
        if (instance != null) {
            instance.lc.destroy();
            instance = null;
        }
    }

    public static LinphoneManager getInstance() {
        return instance;
    }

    public static boolean isInstanciated() {
        return instance != null;
    }

    public static LinphoneCore getLc() {
        return getLc2();
    }

    public static LinphoneCoreImpl getLc2() {
        LinphoneManager m = instance;
        return m == null ? null : m.lc;
    }

    public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return getLc2();
    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    public static void addListener(LinphoneSimpleListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(LinphoneSimpleListener listener) {
        listeners.remove(listener);
    }

    /** Called by the core on its worker thread. */
    public static void fireCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
        for (LinphoneSimpleListener l : listeners) {
            if (l instanceof LinphoneSimpleListener.LinphoneOnCallStateChangedListener) {
                try {
                    ((LinphoneSimpleListener.LinphoneOnCallStateChangedListener) l).onCallStateChanged(call, state, message);
                } catch (RuntimeException e) {
                    Log.e(TAG, "call state listener " + l, e);
                }
            }
        }
    }

    /** Called by the core on its worker thread. */
    public static void fireRegistrationStateChanged(LinphoneCore.RegistrationState state) {
        for (LinphoneSimpleListener l : listeners) {
            if (l instanceof LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener) {
                try {
                    ((LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener) l).onRegistrationStateChanged(state);
                } catch (RuntimeException e) {
                    Log.e(TAG, "registration listener " + l, e);
                }
            }
        }
    }

    /** The proximity sensor's near/far changes, while registered. */
    public static void registerProximityChangedListener(Context context, final ProximityChangedListener listener) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        final Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor == null) {
            return;
        }
        SensorEventListener sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                listener.onProximityChanged(event.values[0] < sensor.getMaximumRange());
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        };
        synchronized (proximityListeners) {
            if (proximityListeners.containsKey(listener)) {
                return;
            }
            proximityListeners.put(listener, sensorListener);
        }
        sm.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public static void deregisterProximityChangedListener(Context context, ProximityChangedListener listener) {
        SensorEventListener sensorListener;
        synchronized (proximityListeners) {
            sensorListener = proximityListeners.remove(listener);
        }
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorListener != null && sm != null) {
            sm.unregisterListener(sensorListener);
        }
    }

    /**
     * Calls sipUri (the user part is the number dialled on the replacement server), shown as
     * displayName. Returns the call in OutgoingInit, or null when sipUri holds no address.
     */
    public LinphoneCall newOutgoingCall(long selfUid, String sipUri, String displayName, boolean video) {
        return lc.invite(sipUri, displayName, video, selfUid);
    }

    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        lc.acceptCallWithParams(call, params);
    }

    public void routeAudioToSpeaker() {
        lc.enableSpeaker(true);
    }

    /** To the speaker, unless the audio is going to a Bluetooth headset. */
    public void routeAudioToSpeakerButKeepBluetooth() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null || !am.isBluetoothScoOn()) {
            lc.enableSpeaker(true);
        }
    }

    /** Presence is not part of the stand-in. */
    public void changeStatusToOnline() {
    }
}
