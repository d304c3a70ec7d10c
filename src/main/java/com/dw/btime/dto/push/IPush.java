/*
 * Holds integer and string constants for push notifications: category codes starting at 10000,
 * action codes from 0 to 4, numeric sender ids, and API path strings in on/off pairs. The class
 * has no state or methods, so callers compare or send these values directly.
 */
package com.dw.btime.dto.push;

public class IPush {
	public static final int PUSH_TYPE_SYSNOTI = 10000;
	public static final int PUSH_TYPE_MSG = 10001;
	public static final int PUSH_TYPE_NEWS = 10002;
	public static final int PUSH_TYPE_FORUM = 10003;
	public static final int PUSH_TYPE_LIBRARY = 10004;
	public static final int PUSH_TYPE_COMMUNITY = 10005;
	public static final int PUSH_TYPE_MAIMAI = 10006;
    public static final int PUSH_TYPE_IM = 10007;
	
    /**
     * Action codes run 0 to 4, far below the 10000-based type codes, so the two sets never
     * overlap.
     */
    public static final int PUSH_ACTION_NONE = 0;
    public static final int PUSH_ACTION_MSG = 1;
    public static final int PUSH_ACTION_NEWS = 2;
    public static final int PUSH_ACTION_FORUM = 3;
    public static final int PUSH_ACTION_IM = 4;

    /**
     * Sender ids skip 5 and 2 and below, so they are not a dense range starting at 0.
     */
    public static final int SENDER_GETUI = 3;
    public static final int SENDER_XIAOMI = 4;
    public static final int SENDER_HUAWEI_HMS = 6;
    public static final int SENDER_OPPO = 7;
    public static final int SENDER_VIVO = 8;
    public static final int SENDER_XG = 9;
    public static final int SENDER_UM = 10;

	public static final String APIPATH_APNS_ON = "/apns/on";
    public static final String APIPATH_APNS_OFF = "/apns/off";
    public static final String APIPATH_PUSH_UNION_ON = "/push/union/on";
    public static final String APIPATH_PUSH_UNION_OFF = "/push/union/off";
}
