/*
 * Video stream statistics that add resolution tracking to the inherited loss-rate tracking. A
 * numeric resolution is mapped to a VideoResolution and stored, and subscribers get a resolution
 * event only when the mapped value changes. The class also defines the quality levels with their
 * numeric values.
 */
package com.telvilix.mhsdk.conf;

import unnamed.Logger;
import unnamed.PropertyKey;

final class ResolutionStats extends LossRateStats implements VideoConfig {
    enum ResolutionEvent implements PropertyKey {
        RESOLUTION_CHANGED
    }
    private MediaConfigBase owner;
    ResolutionStats(StreamState owner) {
        super();
        this.owner = owner;
    }

    /**
     * Numeric values run from NONE at 0 to GOOD at 2, so a larger value means better quality.
     */
    public static enum QualityLevel {
        GOOD(2),
        BAD(1),
        NONE(0);

        public final int value;

        private QualityLevel(int value) {
            this.value = value;
        }
    }

    /**
     * A stream's media stats are its resolution stats, so these are their own media stats.
     */
    final ResolutionStats getMediaStats() {
        return this;
    }

    private VideoResolution resolution;

    @Override public final VideoResolution getResolution() { return resolution; }

    final void updateResolution(int resolutionValue) {
        VideoResolution current = VideoResolution.fromValue(resolutionValue);
        // Constants are compared by identity, so repeating the same resolution value fires no
        // event.
        if (resolution == current) return;

        Logger.debug(current);
        resolution = current;
        getDispatcher().resetProperty(ResolutionEvent.RESOLUTION_CHANGED);
    }
}
