/*
 * Value holder for one scheduled local push: when it fires, its title and text, the page type to
 * open, a tracking id, a bid, a push type, a repeat flag and a request code. The constructors
 * differ in their defaults: those taking a bid chain to the eight-argument form with push type 7
 * and repeat false, while the one without a bid uses type 8. No constructor sets requestCode, so
 * it stays 0 until setRequestCode is called.
 */
package com.dw.btime.helper;

public class AlarmLocalPushItem {
    private long alarmTime;
    private String pushTitle;
    private String pushContent;
    private int toPageType;
    private String logTrackPushId;
    private int requestCode;
    private long bid;
    private int pushType;
    private boolean repeat;

    /**
     * The title defaults to an empty string. This signature differs from the five-argument form
     * without a bid only in its second parameter (long here, String there), which decides which
     * overload a call picks.
     */
    public AlarmLocalPushItem(long bid, long alarmTime, String pushContent, int toPageType, String logTrackPushId) {
        this(bid, alarmTime, "", pushContent, toPageType, logTrackPushId, 7, false);
    }

    public AlarmLocalPushItem(long bid, long alarmTime, String pushTitle, String pushContent, int toPageType, String logTrackPushId, int type, boolean repeat) {
        this.bid = bid;
        this.alarmTime = alarmTime;
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
        this.toPageType = toPageType;
        this.logTrackPushId = logTrackPushId;
        this.pushType = type;
        this.repeat = repeat;
    }

    public AlarmLocalPushItem(long bid, long alarmTime, String pushTitle, String pushContent, int toPageType, String logTrackPushId) {
        this(bid, alarmTime, pushTitle, pushContent, toPageType, logTrackPushId, 7, false);
    }

    /**
     * Leaves bid at 0 and repeat false, and uses push type 8 instead of the default 7 set by the
     * bid forms.
     */
    public AlarmLocalPushItem(long alarmTime, String pushTitle, String pushContent, int toPageType, String logTrackPushId) {
        this.alarmTime = alarmTime;
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
        this.toPageType = toPageType;
        this.logTrackPushId = logTrackPushId;
        this.pushType = 8;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public int getToPageType() {
        return toPageType;
    }

    public void setToPageType(int toPageType) {
        this.toPageType = toPageType;
    }

    public String getLogTrackPushId() {
        return logTrackPushId;
    }

    public void setLogTrackPushId(String logTrackPushId) {
        this.logTrackPushId = logTrackPushId;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }
}
