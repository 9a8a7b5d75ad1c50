/*
 * Video statistics with a resolution. Resolutions map to the numbers 0 (NONE) to 5 (_1080) through
 * EnumValueMap; for example, fromValue(3) gives VGA.
 */
package com.telvilix.mhsdk.conf;

import unnamed.EnumValueMap;

public interface VideoConfig extends MediaStats {
    VideoConfig.VideoResolution getResolution();

    public static enum VideoResolution {
        _1080(5),
        _720(4),
        VGA(3),
        CIF(2),
        QCIF(1),
        NONE(0);

        private VideoResolution(int value) {
            EnumValueMap.put(this, Integer.valueOf(value));
        }

        static VideoConfig.VideoResolution fromValue(int key) {
            return EnumValueMap.get(VideoConfig.VideoResolution.class, Integer.valueOf(key));
        }
    }
}
