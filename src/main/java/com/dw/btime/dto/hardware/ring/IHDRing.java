/*
 * Groups constants for ringtone requests: API path strings for listing, adding or updating, and
 * deleting rings and for listing alarms, plus integer codes for a ring's origin and type.
 */
package com.dw.btime.dto.hardware.ring;

public interface IHDRing {
    /**
     * Origin codes for a ring: DEFAULT is 0 and CUSTOM is 1.
     */
    public static class RingCustom {
        public final static int DEFAULT = 0;
        public final static int CUSTOM  = 1;

    }
    // 查询铃声列表
    public static final String APIPATH_HD_RING_LIST_GET = "/hd/ring/list/get";
    /**
     * Adding and updating share one path.
     */
    public static final String APIPATH_HD_RING_ADD_OR_UPDATE ="/hd/ring/add/or/update";
    public static final String APIPATH_HD_RING_DELETE ="/hd/ring/delete";
    public static final String APIPATH_HD_ALARM_LIST_GET ="/hd/alarm/list/get";

    /**
     * rtype: 1 软硬件 2 提醒音
     */
    public static class RingType {
        /**
         * 软硬件音
         */

        public final static int SOFT  = 1;

        /**
         * 提醒音
         */

        public final static int REMIND  = 2;
    }
}
