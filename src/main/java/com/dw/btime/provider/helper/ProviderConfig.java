/*
 * Process-wide flags that allow video or audio playback on 4G, held in plain static fields with
 * getters and setters. Both are false until a setter runs, and nothing here saves them, so they
 * reset when the process restarts.
 */
package com.dw.btime.provider.helper;

public class ProviderConfig {

    public static final String NET_WORK_CHANGED = "network_changed";
    private static boolean allowPlayVideoIn4G;
    private static boolean allowPlayAudioIn4G;

    public static boolean isAllowPlayVideoIn4G() {
        return allowPlayVideoIn4G;
    }

    public static void setAllowPlayVideoIn4G(boolean allowPlayVideoIn4G) {
        ProviderConfig.allowPlayVideoIn4G = allowPlayVideoIn4G;
    }

    public static boolean isAllowPlayAudioIn4G() {
        return allowPlayAudioIn4G;
    }

    public static void setAllowPlayAudioIn4G(boolean allowPlayAudioIn4G) {
        ProviderConfig.allowPlayAudioIn4G = allowPlayAudioIn4G;
    }

}
