/*
 * Mutable holder of request parameters plus the response listener; unset fields keep Java
 * defaults.
 */
package com.dw.btime.config.music;

public class BBApiRequest {
    public BBSource bbSource;
    public BBPlayMode bbPlayMode;
    public long chapterId;
    public long audioId;
    public String secret;
    public int fmId;
    public boolean requestFMAudio;
    public boolean isNext;
    public OnBBApiResponseListener listener;

}
