/*
 * Groups integer codes and the payload for sharing to IM: IMShareType and IMMediaType only hold
 * constants, and IMShareDataV1 is the data object that IMShareUtils fills in.
 */
package com.dw.btime.share;

import java.io.Serializable;

public class IMShareV1 {

    /**
     * Codes run from 0 to 11 with no gaps.
     */
    public static class IMShareType {
        public static final int INVITE = 0;
        public static final int LIB_DETAIL = 1;
        public static final int ACTIVITY = 2;
        public static final int BBS_TOPIC = 3;
        public static final int EVENT = 4;
        public static final int MALL_DETAIL = 5;
        public static final int ALBUM = 6;
        public static final int H5 = 7;
        public static final int NOTICE = 8;
        public static final int PRAISE = 9;
        public static final int HOMEWORK = 10;
        public static final int HOMEPAGE = 11;
    }

    /**
     * Codes run from 0 to 5 with no gaps.
     */
    public static class IMMediaType {
        public static final int TEXT = 0;
        public static final int AUDIO = 1;
        public static final int IMAGE = 2;
        public static final int AUDIO_IMAGE = 3;
        public static final int VIDEO = 4;
        public static final int GROWTH = 5;
    }

    /**
     * Serializable, so an instance can be put into an Intent or Bundle as an extra; every field is
     * public and set directly.
     */
    public static class IMShareDataV1 implements Serializable {
        /**
         * QBB 分享数据
         */
        public String shareQBBData;
        /**
         * qbb分享图片
         */
        public String shareThumb;
        /**
         * IMShareUtils leaves this null.
         */
        public String shareThumbId;
        /**
         * 分享描述、摘要
         */
        public String shareDescription;
        /**
         * 分享标题
         */
        public String shareTitle;
        public int shareType;
        public int shareMediaType;
        /**
         * mall 商品价格
         */
        public String mallPrice;
        /**
         * IMShareUtils leaves this null, though it does set mallPrice.
         */
        public String mallExtInfo;

    }
}
