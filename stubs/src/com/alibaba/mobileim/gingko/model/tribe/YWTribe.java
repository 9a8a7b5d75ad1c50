// Stand-in for the OpenIM SDK's tribe (IM group); the SDK is not served by any registry.
package com.alibaba.mobileim.gingko.model.tribe;

public final class YWTribe {
    private final long tribeId;

    public YWTribe(long tribeId) {
        this.tribeId = tribeId;
    }

    public long getTribeId() {
        return tribeId;
    }
}
