package com.telvilix.mhsdk.conf;

import unnamed.ServiceHolder;

/**
 * The member that stands for this device's user. Its camera and microphone are local, its video
 * streams are LocalVideoTiles, and it starts with good video quality until the encoder reports
 * otherwise.
 */
final class Myself extends Member {
    Myself(Conference2 conference, Integer memberId, String name) {
        super(conference, ServiceHolder.getInstance().getParticipantService().getSelfId(), memberId, name);
        setFlags(ResolutionStats.QualityLevel.GOOD.value);
    }

    @Override
    public final boolean isSelf() {
        return true;
    }

    @Override
    public final boolean isCameraOn() {
        return true;
    }

    /**
     * The device has a microphone.
     */
    @Override
    final boolean hasAudio() {
        return true;
    }

    /**
     * The device has a camera.
     */
    @Override
    public final boolean hasVideo() {
        return true;
    }

    /**
     * The local tiles, one for each camera resolution.
     */
    @Override
    final void ensureStreams() {
        if (peekStream(StreamQuality.Priority.LOW) == null) {
            putStream(StreamQuality.Priority.HIGH, new LocalVideoTile(this, StreamQuality.Priority.HIGH));
            putStream(StreamQuality.Priority.MEDIUM, new LocalVideoTile(this, StreamQuality.Priority.MEDIUM));
            putStream(StreamQuality.Priority.LOW, new LocalVideoTile(this, StreamQuality.Priority.LOW));
        }
    }
}
