/*
 * Tracks audio processing delay on top of the inherited loss-rate tracking. Each reported delay
 * becomes the latest timestamped sample, notifies subscribers through the shared dispatcher, and
 * replaces the stored peak when it is larger.
 */
package com.telvilix.mhsdk.conf;

final class AudioDelayStats extends LossRateStats implements AudioStats {
    private MediaConfigBase owner;

    private final DelaySample latestSample = new DelaySample();
    private final DelaySample peakSample = new DelaySample();

    public AudioDelayStats(MediaStatsHost owner) {
        super();
        this.owner = owner;
    }

    private static final class DelaySample {
        private int delay = 0;
        private long timestamp = 0;
    }

    final void recordDelay(int newDelay) {
        latestSample.delay = newDelay;
        latestSample.timestamp = System.currentTimeMillis();
        getDispatcher().resetProperty(AudioEvent.AUDIO_PROCESS_DELAY_CHANGED);

        // The comparison is strict, so an equal delay keeps the first peak's timestamp; because
        // the peak starts at zero, a zero or negative delay never becomes the peak.
        if (newDelay > peakSample.delay) {
            peakSample.delay = newDelay;
            peakSample.timestamp = latestSample.timestamp;
        }
    }
}
