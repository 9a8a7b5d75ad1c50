/*
 * Base for stream statistics that keeps the current packet loss rate and a short history of lossy
 * samples, and publishes changes through a lazily created dispatcher. Subscriptions and acceptance
 * checks all go to that same dispatcher, so a dispatcher set through setDispatcher receives the
 * existing calls from then on. Subclasses call updateLossRate and getDispatcher to report their
 * own property changes.
 */
package com.telvilix.mhsdk.conf;

import java.util.LinkedList;

import unnamed.Dispatcher;
import unnamed.Logger;
import unnamed.ConferenceListener;
import unnamed.Registrar;
import unnamed.ThreadMode2;

abstract class LossRateStats implements MediaStats {
    @Override
    public final void register(ConferenceListener l, ThreadMode2 dispatcher, long subscription) {
        getDispatcher().subscribe(l, dispatcher, subscription);
    }

    @Override
    public final void unregister(ConferenceListener l) {
        getDispatcher().unsubscribe(l);
    }

    private transient Dispatcher dispatcher; // transient, so created on demand
    /**
     * Every dispatcher use in this class and its subclasses goes through here, so the first call
     * creates one bound to these stats unless setDispatcher already supplied one.
     */
    final Dispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new Dispatcher(this);
        }
        return dispatcher;
    }

    /**
     * Lets the stats report through another dispatcher, such as the one of the stream they
     * belong to.
     */
    final void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final boolean accepts(Registrar user) {

        return getDispatcher().hasChildSubscriber(user);
    }

    /**
     * A rate of -1 marks that no rate has been reported yet, so the first update, even with 0,
     * counts as a change and fires the event.
     */
    private MediaStats.LossStats currentSample = new MediaStats.LossStats(-1, 0);
    private int reportedLossRate = -1;

    @Override public final MediaStats.LossStats getStats() { return currentSample; }

    private LinkedList<MediaStats.LossStats> sampleHistory = new LinkedList<>();
    /**
     * An event fires only when the rate differs from the current one, but every positive rate is
     * appended to the history, so reporting 3 twice stores the same sample object twice.
     */
    final void updateLossRate(int rate) {
        if (currentSample.lossRate != rate) {
            Logger.debug(rate);
            currentSample = new MediaStats.LossStats(rate, System.currentTimeMillis());
            getDispatcher().resetProperty(MediaStats.MediaEvent.LOSS_RATE_CHANGED);
        }

        if (rate > 0) {
            // Keeps at most five entries by dropping the oldest before adding a sixth; rates of 0
            // or below are never recorded.
            if (sampleHistory.size() == 5) {
                sampleHistory.removeFirst();
            }
            sampleHistory.add(currentSample);
        }
    }
}
