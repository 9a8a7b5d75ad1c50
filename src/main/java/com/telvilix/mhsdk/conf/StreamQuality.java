/*
 * Describes one requested video stream: the source member, the requested priority, the observer
 * showing it, and an effective priority that starts equal to the requested one. Priority constants
 * register their numeric values in a shared map as they are created, which both fromValue and
 * getValue use. toString shows the effective priority only when it differs.
 */
package com.telvilix.mhsdk.conf;

import java.util.Locale;

import unnamed.EnumValueMap;

public final class StreamQuality {
    public enum Priority {
        /** Highest priority */
        HIGH(4),
        MEDIUM(2),
        LOW(1),
        PPT(0);

        Priority(int value) {
            // Registration runs in the constant constructors, so the map holds all four values as
            // soon as the enum class is initialized.
            EnumValueMap.put(this, value);
        }
        public static Priority fromValue(int value) {
            return EnumValueMap.get(Priority.class, value);
        }
        public final int getValue() {
            return (Integer) EnumValueMap.getValue(this);
        }
    }

    public interface Observer {}
    final ConfMember source;
    final Priority level;
    /**
     * Not final, so code in this package can lower or raise it while the requested level stays
     * fixed.
     */
    Priority effectiveLevel;
    final Observer observer;
    public final ConfMember getSource() { return source; }
    public StreamQuality(ConfMember source, Priority quality, Observer observer) {
        this.source = source;
        this.level = quality;
        this.observer = observer;
        this.effectiveLevel = quality;
    }

    @Override
    public final String toString() {
        // Example: a HIGH request served at LOW prints as "[id:HIGH(LOW)/observer]", while a
        // matching level prints only once.
        return String.format(Locale.getDefault(), "[%s:%s/%s]", source.getMemberId(),
                level == effectiveLevel ? level : level + "(" + effectiveLevel + ")",
                observer);
    }
}
