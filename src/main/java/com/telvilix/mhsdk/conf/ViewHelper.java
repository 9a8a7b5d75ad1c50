package com.telvilix.mhsdk.conf;

import java.util.HashSet;
import java.util.Set;

import unnamed.EnumValueMap;
import unnamed.Logger;

/**
 * Keeps the video streams selected for display in a conference and binds each one to the view it
 * was selected for. Every new selection raises the version that stream requests carry.
 */
final class ViewHelper {
    private final Conference2 conference;
    private int version = 0;
    private Set<StreamQuality> selected = new HashSet<>();

    ViewHelper(Conference2 conference) {
        this.conference = conference;
    }

    final int getVersion() {
        return version;
    }

    /**
     * Stops the streams that are no longer selected and starts the newly selected ones on their
     * views.
     */
    final void setSelectedStreams(Set<StreamQuality> streams) {
        version++;
        Set<StreamQuality> old = selected;
        selected = new HashSet<>(streams);
        for (StreamQuality quality : old) {
            VideoStream stream = streamOf(quality);
            if (!selected.contains(quality) && stream != null) {
                stream.stop();
                stream.detachSurface();
            }
        }
        for (StreamQuality quality : selected) {
            VideoStream stream = streamOf(quality);
            if (!old.contains(quality) && stream != null) {
                stream.attachSurface(quality.observer);
                stream.start();
            }
        }
    }

    /**
     * Video arrived for the stream with this label.
     */
    final void onStreamReceived(int label) {
        VideoStream stream = streamOf(label);
        if (stream != null) {
            stream.setStatus(StreamState.StreamStatus.RUNNING);
        }
    }

    /**
     * The stream with this label now comes at a frame of newSize pixels.
     */
    final void onVideoSizeChanged(int label, int newSize) {
        VideoStream stream = streamOf(label);
        if (stream != null) {
            stream.getResolutionStats().updateResolution((Integer) EnumValueMap.getValue(Member.resolutionOf(newSize)));
        }
    }

    /**
     * Moves the stream with this label one level up (action 1) or down, never above the level it
     * was selected at nor below LOW. Returns the selection to load again, or null when nothing
     * changed.
     */
    final Set<StreamQuality> reselect(int label, int action) {
        for (StreamQuality quality : selected) {
            VideoStream stream = streamOf(quality);
            if (stream != null && stream.getCode() == label) {
                StreamQuality.Priority level = quality.effectiveLevel;
                StreamQuality.Priority next = action == 1 ? up(level) : down(level);
                if (next != level && next.getValue() <= quality.level.getValue()) {
                    Logger.debug(quality, next);
                    quality.effectiveLevel = next;
                    version++;
                    return new HashSet<>(selected);
                }
                return null;
            }
        }
        return null;
    }

    private static StreamQuality.Priority up(StreamQuality.Priority level) {
        return level == StreamQuality.Priority.LOW ? StreamQuality.Priority.MEDIUM
                : level == StreamQuality.Priority.MEDIUM ? StreamQuality.Priority.HIGH : level;
    }

    private static StreamQuality.Priority down(StreamQuality.Priority level) {
        return level == StreamQuality.Priority.HIGH ? StreamQuality.Priority.MEDIUM
                : level == StreamQuality.Priority.MEDIUM ? StreamQuality.Priority.LOW : level;
    }

    private VideoStream streamOf(StreamQuality quality) {
        Member member = conference.getMemberOf(quality.source);
        return member == null ? null : member.getStream(quality.level);
    }

    private VideoStream streamOf(int label) {
        for (StreamQuality quality : selected) {
            VideoStream stream = streamOf(quality);
            if (stream != null && stream.getCode() == label) {
                return stream;
            }
        }
        return null;
    }
}
