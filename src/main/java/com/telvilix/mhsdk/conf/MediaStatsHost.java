/*
 * Conference media holder that lazily creates its own dispatcher and one audio stats object. Audio
 * and media stats getters both return that same AudioDelayStats, so loss rate and delay come from
 * one source. Listener registration goes to the host's own dispatcher, separate from the stats'
 * dispatcher.
 */
package com.telvilix.mhsdk.conf;

import unnamed.ConferenceListener;
import unnamed.Dispatcher;
import unnamed.ThreadMode2;

public final class MediaStatsHost implements ConfMediaHolder {
    MediaStatsHost() {}

    @Override
    public final AudioStats getAudioStats() {
        return ensureAudioStats();
    }

    @Override
    public final MediaStats getMediaStats() {
        // General media stats and audio stats are one object, so a listener on either sees the
        // same loss rate.
        return ensureAudioStats();
    }

    @Override
    public final void register(ConferenceListener l, ThreadMode2 dispatcher, long subscription) {
        ensureDispatcher().subscribe(l, dispatcher, subscription);
    }

    @Override
    public final void unregister(ConferenceListener l) {
        ensureDispatcher().unsubscribe(l);
    }

    private transient Dispatcher dispatcher; // transient, so created on demand
    private Dispatcher ensureDispatcher() {
        if (dispatcher == null) {
            dispatcher = new Dispatcher(this);
        }
        return dispatcher;
    }

    private AudioDelayStats audioStats;
    /**
     * Created on first use and reused for the life of the host, with the host passed in as owner.
     */
    public final AudioDelayStats ensureAudioStats() {
        if (audioStats == null) {
            audioStats = new AudioDelayStats(this);
        }
        return audioStats;
    }
}
