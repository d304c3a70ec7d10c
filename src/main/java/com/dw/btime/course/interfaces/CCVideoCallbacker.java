/*
 * Hands a video state to a callback, and does nothing when the callback is null.
 */
package com.dw.btime.course.interfaces;

public class CCVideoCallbacker {
    public static void callback(ICCVideoCallback callback, @CCVideoState int state) {
        if (callback != null)
            callback.callback(state);
    }
}
