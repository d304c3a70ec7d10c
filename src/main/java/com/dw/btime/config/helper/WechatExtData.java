/*
 * Plain mutable holder for an action code, two ids, a URL and tracking info; the constructor does
 * not set wechatTag, which defaults to 0.
 */
package com.dw.btime.config.helper;

public class WechatExtData {
    public int what;
    public long tid;
    public long oid;
    public String url;
    public String logTrackInfo;
    public long wechatTag;
    public WechatExtData(int what, long tid, long oid, String url, String logTrackInfo){
        this.what = what;
        this.tid = tid;
        this.oid = oid;
        this.url = url;
        this.logTrackInfo = logTrackInfo;
    }
}
