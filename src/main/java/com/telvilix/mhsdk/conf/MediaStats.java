/*
 * Source of packet-loss statistics that listeners can register on and filter, with
 * LOSS_RATE_CHANGED as its event key.
 */
package com.telvilix.mhsdk.conf;

import unnamed.PropertyKey;
import unnamed.Registrar;
import unnamed.RegistrarFilter;

public interface MediaStats extends RegistrarFilter, Registrar {
    LossStats getStats();

    public static enum MediaEvent implements PropertyKey {
        LOSS_RATE_CHANGED
    }

    /**
     * Pairs a loss rate with the time it was taken; only the rate has a public getter.
     */
    public static final class LossStats {
        int lossRate = 0;
        long timestamp = 0L;

        LossStats(int value, long ts) {
            this.lossRate = value;
            this.timestamp = ts;
        }

        public final int getLossRate() {
            return this.lossRate;
        }
    }
}
