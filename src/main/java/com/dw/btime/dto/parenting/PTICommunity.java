/*
 * Community constants: one relative API path, a long EXPERT_BRAND value, and nested int codes for
 * post data types, user follow relations and post tag thumbnail types. As with the parenting
 * constants, each nested class is its own numeric namespace.
 */
package com.dw.btime.dto.parenting;

public class PTICommunity {
    public static final String APIPATH_BABY_INFO_UPDATE = "/baby/info/update";
    public final static long EXPERT_BRAND = 201;

    public static class PostDataType {
        public static final int TEXT = 0;
        public static final int PICTURE = 1;
        public static final int WEB = 2;
        public static final int TAG = 3;
        public static final int VIDEO = 4;
        public static final int POST_TAG = 5;
        public static final int FORCE_VIDEO = 6;
        public static final int FORCE_BANNER_VIDEO = 7;
        public static final int FORCE_BANNER_PICTURE = 8;
        public static final int DISPLAY_WINDOW = 9;
        //视频与封面的对应关系
        public static final int VIDEO_THUMB_POS = 10;
        /**
         * COMMENT_VIDEO has the same value, 2, as WEB. A switch over PostDataType cannot list both
         * as case labels, and a stored 2 alone does not say which one was meant.
         */
        public static final int COMMENT_VIDEO = 2;
    }

    public static class UserRelation {
        public static final int NOT_FOLLOWED = 0;
        public static final int FOLLOWED = 1;
        public static final int FOLLOW_EACH_OTHER = 2;
    }

    /**
     * Thumbnail types skip from PK at 2 to VIDEO at 4.
     */
    public static final class PostTagThumbType {
        public static final int NONE = 0;
        public static final int HOT = 1;
        public static final int PK = 2;
        //视频
        public static final int VIDEO = 4;
    }
}
