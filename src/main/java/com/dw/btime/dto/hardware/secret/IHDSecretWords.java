/*
 * Constants for secret word requests: add, delete and get API paths, each ending in a slash, plus
 * status and type codes.
 */
package com.dw.btime.dto.hardware.secret;

public interface IHDSecretWords {

    /**
     * 新增暗语
     */
    public static final String APIPATH_HD_SECRET_WORDS_ADD = "/hd/secretwords/add/";

    /**
     * 删除暗语
     */
    public static final String APIPATH_HD_SECRET_WORDS_DEL = "/hd/secretwords/del/";

    /**
     * 获取暗语
     */
    public static final String APIPATH_HD_SECRET_WORDS_GET = "/hd/secretwords/get/";

    /**
     * Status codes: NORMAL is 0 and DELETEED is 1; these fields are static but not final.
     */
    public static class SWStatus{
        public static int NORMAL = 0;
        public static int DELETEED = 1;

    }

    /**
     * Type codes: DEFAULT is 0 and CUSTOM is 1, matching the values of the ring origin codes.
     */
    public static class SWType {
        public static int DEFAULT = 0;
        public static int CUSTOM = 1;
    }
}
