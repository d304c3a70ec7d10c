// Stand-in for the channel reader (com.leon.channel.helper), which no registry serves: only the member the app calls.
package com.leon.channel.helper;

import android.content.Context;

/**
 * The real reader takes the channel written into the APK's signing block. This build writes no
 * channel, so there is none to read.
 */
public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        return null;
    }
}
