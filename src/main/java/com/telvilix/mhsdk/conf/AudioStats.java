/*
 * Audio-side media statistics, adding one event key for audio processing delay changes.
 */
package com.telvilix.mhsdk.conf;

import unnamed.PropertyKey;

public interface AudioStats extends MediaStats {
    public static enum AudioEvent implements PropertyKey {
        AUDIO_PROCESS_DELAY_CHANGED
    }
}
