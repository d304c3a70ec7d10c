/*
 * Passes each video limit straight through from ConfigSp.getInstance(), read again on every call,
 * and derives a recode bitrate ceiling by scanning the configured bitrate list.
 */
package com.dw.btime.util;

import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.dto.commons.ClientVideoBitrateData;

import java.util.List;

/**
 * Video limits from the server config (ConfigSp).
 */
public class BTVideoUtils {

    public static int getMaxVideoDuration() {
        return ConfigSp.getInstance().getMaxVideoDuration();
    }

    public static int getMaxCommunityVideoDuration() {
        return ConfigSp.getInstance().getMaxCommunityVideoDuration();
    }

    public static int getVideoCRF() {
        return ConfigSp.getInstance().getVideoCRF();
    }

    /** The highest bitrate of the configured list; 0 when no list is configured. */
    public static int getMaxVideoRecodeBitrate() {
        List<ClientVideoBitrateData> list = ConfigSp.getInstance().getVideoBitrateList();
        // Starting at 0 means a null or empty list, and entries that are null or have no bitrate
        // above 0, all give 0; bitrates 800, null, 1200 give 1200.
        int max = 0;
        if (list != null) {
            for (ClientVideoBitrateData data : list) {
                if (data != null && data.getVideoBitrate() != null && data.getVideoBitrate() > max) {
                    max = data.getVideoBitrate();
                }
            }
        }
        return max;
    }
}
