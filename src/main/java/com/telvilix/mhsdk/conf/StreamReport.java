package com.telvilix.mhsdk.conf;

/**
 * Reports about a member's video streams, posted on the app's event bus.
 */
public final class StreamReport {
    private StreamReport() {
    }

    /**
     * A quality report for a stream the member does not have: the member's ids, the member id
     * the report named, and the stream label and level it gave.
     */
    public static final class Info {
        public final String confId;
        public final String name;
        public final int memberId;
        public final int reportedMemberId;
        public final int label;
        public final int level;

        Info(String confId, String name, int memberId, int reportedMemberId, int label, int level) {
            this.confId = confId;
            this.name = name;
            this.memberId = memberId;
            this.reportedMemberId = reportedMemberId;
            this.label = label;
            this.level = level;
        }
    }
}
