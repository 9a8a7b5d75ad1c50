/*
 * Media configuration base that also exposes audio statistics.
 */
package com.telvilix.mhsdk.conf;

public interface ConfMediaHolder extends MediaConfigBase {
    AudioStats getAudioStats();
}
