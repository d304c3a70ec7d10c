/*
 * Holds the community module's shared constants, with no state and no behaviour. Relative request
 * paths come first, for search, recommendation, comments, posts, replies, notifications, user
 * pages, operations and tags. Nested holder classes follow, with numeric codes for categories,
 * statuses, content data types, update kinds, bit-flag positions and error numbers. Callers
 * compare stored or sent integers and longs against these fields, so changing a value changes the
 * meaning of data already written with the old one. Many groups reuse the same small numbers (0,
 * 1, 2) for unrelated meanings, so a code is only meaningful together with the group it came from.
 */
package com.dw.btime.dto.community;

public class ICommunity {
    /**
     * Each path is a fixed relative string, so renaming one here changes the request target for
     * every caller that reads the field.
     */
    public final static String APIPATH_COMMUNITY_SEARCH_LIST = "/community/search/list";
    public final static String APIPATH_COMMUNITY_SEARCH_ITEM_LIST = "/community/search/item/list";
    public final static String APIPATH_COMMUNITY_SEARCH_ITEMS_LIST = "/community/search/items/list";
    public final static String APIPATH_COMMUNITY_SEARCH_HOT_KEYS_GET = "/community/search/hot/keys/get";

    public final static String APIPATH_COMMUNITY_RECOMMEND_USER_GET = "/community/recommend/user/get";
    public final static String APIPATH_COMMUNITY_RECOMMEND_USER_VIEW = "/community/recommend/user/view";
    public final static String APIPATH_COMMUNITY_USER_BATCH_FOLLOW = "/community/user/batch/follow";
    /**
     * This is a separate route next to the plain batch-follow path, and it differs only by the
     * trailing "/test" segment.
     */
    public final static String APIPATH_COMMUNITY_USER_BATCH_FOLLOW_TEST = "/community/user/batch/follow/test";
    public final static String APIPATH_COMMUNITY_BRAND_USER_INFO_GET = "/community/brand/user/info/get";
    public final static String APIPATH_COMMUNITY_COMMENT_ADD = "/community/comment/add";
    /**
     * The constant name carries no version, but the path ends in "/v2", so callers using this
     * field reach that route.
     */
    public final static String APIPATH_COMMUNITY_CATEGORY_LIST_GET = "/community/category/list/get/v2";
    public final static String APIPATH_COMMUNITY_CATEGORY_ITEM_LIST_GET = "/community/category/item/list/get";
    public final static String APIPATH_COMMUNITY_BRAND_USER_CATEGORY_ITEM_LIST_GET = "/community/brand/user/category/item/list/get";
    public final static String APIPATH_COMMUNITY_COMMENT_LIST_GET = "/community/comment/list/get";
    public final static String APIPATH_COMMUNITY_COMMENT_FEED_LIST_GET = "/community/comment/feed/list/get";
    public final static String APIPATH_COMMUNITY_COMMENT_DELETE = "/community/comment/delete";
    public final static String APIPATH_COMMUNITY_COMMENT_DETAIL_GET = "/community/comment/detail/get";
    public final static String APIPATH_COMMUNITY_COMMENT_LIKE = "/community/comment/like";
    public final static String APIPATH_COMMUNITY_COMMENT_COMPLAIN = "/community/comment/complain";
    public final static String APIPATH_COMMUNITY_HOT_COMMENT_LIST_GET = "/community/hot/comment/list/get";
    public final static String APIPATH_COMMUNITY_NOTIFICATION_GET = "/community/notification/get";
    public final static String APIPATH_COMMUNITY_NOTIFICATION_GROUP_GET = "/community/notification/group/get";
    public final static String APIPATH_COMMUNITY_NOTIFICATION_REMOVE = "/community/notification/remove";
    public final static String APIPATH_COMMUNITY_POST_ADD = "/community/post/add";
    public final static String APIPATH_COMMUNITY_POST_VIDEO_LIST_GET = "/community/post/video/list/get";
    public final static String APIPATH_COMMUNITY_POST_LIKE = "/community/post/like";
    public final static String APIPATH_COMMUNITY_POST_COLLECT = "/community/post/collect";
    public final static String APIPATH_COMMUNITY_COLLECTED_POST_GET = "/community/collected/post/get";
    public final static String APIPATH_COMMUNITY_POST_DELETE = "/community/post/delete";
    public final static String APIPATH_COMMUNITY_REPLY_ADD = "/community/reply/add";
    public final static String APIPATH_COMMUNITY_REPLY_DELETE = "/community/reply/delete";
    public final static String APIPATH_COMMUNITY_REPLY_LIST_GET = "/community/reply/list/get";

    /*user info*/
    public final static String APIPATH_COMMUNITY_USER_INFO_SIMPLE_GET = "/community/user/info/simple/get";
    public final static String APIPATH_COMMUNITY_USER_UPDATING_GET = "/community/user/updating/get";
    public final static String APIPATH_COMMUNITY_USER_CONTENT_GET = "/community/user/content/get";
    public final static String APIPATH_COMMUNITY_USER_POST_GET = "/community/user/post/get";
    public final static String APIPATH_COMMUNITY_USER_FOLLOWING_GET = "/community/user/following/get";
    public final static String APIPATH_COMMUNITY_USER_FANS_GET = "/community/user/fans/get";
    public final static String APIPATH_COMMUNITY_POST_LIKE_USER_GET = "/community/post/like/user/get";
    public final static String APIPATH_COMMUNITY_INTERNAL_POST_DETAIL_GET = "/community/internal/post/detail/get";
    public final static String APIPATH_COMMUNITY_POST_DETAIL_FEED_GET = "/community/post/detail/feed/get";

    public final static String APIPATH_COMMUNITY_USER_TRACK_GET = "/community/user/track/get";

    /**
     * The paths from here to the identity list all sit under the "/community/opt" prefix and are
     * grouped apart from the user-facing post and comment routes above.
     */
    public final static String APIPATH_COMMUNITY_OPT_POST_LIST_GET = "/community/opt/post/list/get";
    public final static String APIPATH_COMMUNITY_OPT_POST_LIST_UPDATE = "/community/opt/post/list/update";
    public final static String APIPATH_COMMUNITY_OPT_POST_DELETE = "/community/opt/post/delete";
    public final static String APIPATH_COMMUNITY_OPT_COMMENT_SENSITIVE = "/community/opt/comment/sensitive";
    public final static String APIPATH_COMMUNITY_OPT_COMMENT_DELETE = "/community/opt/comment/delete";
    public final static String APIPATH_COMMUNITY_OPT_REPLY_DELETE = "/community/opt/reply/delete";
    public final static String APIPATH_COMMUNITY_OPT_USER_IDENTITY_LIST_GET = "/community/opt/user/identity/list/get";

    //tag
    public final static String APIPATH_COMMUNITY_POST_TAG_LIST_GET = "/community/post/tag/list/get";
    public final static String APIPATH_COMMUNITY_VIDEO_TAG_DETAIL = "/community/post/video/tag/detail/get";
    public final static String APIPATH_COMMUNITY_VIDEO_TAG_MORE = "/community/post/video/tag/item/list/get";
    public final static String APIPATH_COMMUNITY_POST_TAG_POST_PREPARED_TAG_LIST_GET = "/community/post/tag/post/prepared/tag/list/get";
    public final static String APIPATH_COMMUNITY_POST_TAG_PK_PARTICIPATE = "/community/post/tag/pk/participate";
    public final static String APIPATH_COMMUNITY_POST_TAG_DETAIL_CATEGORY_GET = "/community/post/tag/detail/category/get";
    public final static String APIPATH_COMMUNITY_POST_CLOCK_TAG_USER_CLOCK_GET = "/community/post/clock/tag/user/clock/get";
    public final static String APIPATH_COMMUNITY_POST_TAG_CATEGORY_ITEM_LIST_GET = "/community/post/tag/category/item/list/get";
    /**
     * This path lives under "/pregnant" rather than "/community", although it is declared in this
     * class with the tag paths.
     */
    public final static String APIPATH_PREGNANT_CHILDBIRTH_PACKAGE_POST_LIST_GET = "/pregnant/childbirth/package/post/list/get";
    public final static String APIPATH_COMMUNITY_POST_VIDEO_VIEW = "/community/post/video/view";

    /**
     * Category ids are longs and are not contiguous. FOLLOW, HOT and POST_TAG take 1 to 3,
     * SAME_AGE and SAME_LOCATION take 100 and 101, and the remaining ids start at 2000. Compare
     * them against long-typed ids, and do not assume any value lies between two neighbours.
     */
    public static class ReservedCategory {
        public static final long POST_TAG = 3;
        public static final long FOLLOW = 1;
        public static final long HOT = 2;
        public static final long SAME_AGE = 100;
        public static final long SAME_LOCATION = 101;
        public static final long OTHER = 2000;
        public static final long PARENTING = 2001;
        public static final long PREGNANT = 2009;
        public static final long VIDEO = 2012;
        public static final long IDEA = 2013;
    }

    //experts status code
    public static final long EXPERT_USER_APPLY = 0l;   //用户申请
    public static final long EXPERT_ADMIN = 1l;   //后台
    public static final long EXPERT_ADMIN_END = 200l;
    public static final long EXPERT_DEFAULT_START = 2000l;
    public static final long EXPERT_DEFAULT_END = 9999l;
    public static final long EXPERT_CUSTOMED_START = 10000l;

    //user update type
    public static final class UserUpdateType {
        public static final int POST = 0;
        public static final int COLLECT = 1;
        public static final int FOLLOW = 2;
        public static final int FANS = 3;
        public static final int VISIT = 4;
    }

    /**
     * REPLY is 3 here but 0 in CommentUpdateType, while LIKE is 1 in both, so a post update code
     * must not be read with the comment table.
     */
    public static final class PostUpdateType {
        public static final int COMMENT = 0;
        public static final int LIKE = 1;
        public static final int VISIT = 2;
        public static final int REPLY = 3;
    }

    public static final class CommentUpdateType {
        public static final int REPLY = 0;
        public static final int LIKE = 1;
    }

    //solr user update type
    public static final class SolrUserUpdateType {
        public static final int ADD = 0;
        public static final int DELETE = 1;
        public static final int UPDATE = 2;
    }

    //auto comment
    public static final class AutoCommentStatus {
        public static final int PREPARE = 0;
        public static final int DOING = 1;
        public static final int PAUSE = 2;
        public static final int FINISH = 3;
    }

    //pregnant post status
    public static final class PregnantPostStatus {
        public static final int TO_RECOMMEND = 0;
        public static final int RECOMMENDED = 1;
        public static final int CANCEL_RECOMMEND = 2;
        public static final int EXPIRED = 4;
    }

    //user internal Type
    public static final class UserInternalType {
        public static final int AD = 0;
    }

    //community post data type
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
        public static final int VIDEO_THUMB_POS = 10;
    }

    //comment data type
    public static class CommentDataType {
        /**
         * This table shares 0 (TEXT) and 1 (PICTURE) with PostDataType but ends there.
         */
        public static final int TEXT = 0;
        public static final int PICTURE = 1;
    }

    //user info category
    public static class UserInfoCategory {
        public static final long POST = 1;
        public static final long ANSWER = 2;
    }

    /**
     * HOT is 0 and NOT is 1, so a zero value means hot. This is the reverse of PostTagTop, where 1
     * means TOP.
     */
    public static final class PostHot {
        public static final int HOT = 0;
        public static final int NOT = 1;
    }

    public static final class PostTagStatus {
        public static final int NORMAL = 0;
        public static final int STOP = 1;
        public static final int EXPIRE = 2;
    }

    public static final class PostTagTop {
        public static final int NOT = 0;
        public static final int TOP = 1;
    }

    /**
     * The values are distinct powers of two (1, 2, 4), so positions can be combined with bitwise
     * OR into one int and tested with AND. For example, NORMAL | TAGLIST = 5, and 5 & POSTFEED = 0
     * shows the feed position is absent.
     */
    public static final class PostTagPosition {
        public static final int NORMAL = 1;
        public static final int POSTFEED = 1 << 1;
        public static final int TAGLIST = 1 << 2;
    }

    public static class PostTagStyle {
        public static final int Y1 = 1;
        public static final int Y2 = 2;
    }

    /**
     * This class declares no members.
     */
    public static class PostVideoShowType {
    }

    public static final class PostTagAttachItemType {
        public static final int TEXT = 0;
        public static final int BANNER = 1;
        public static final int VEDIO = 2;
        public static final int TEXT_AND_PICTURE = 3;
        public static final int USER = 4;
        public static final int PK = 5;
    }

    /**
     * NONE is 0, meaning no bit is set, while HOT, PK and VIDEO are bits 1, 2 and 4. HOT | VIDEO =
     * 5 marks both, and (5 & PK) == 0 shows PK is not set.
     */
    public static final class PostTagThumbType {
        public static final int NONE = 0;
        public static final int HOT = 1 << 0;
        public static final int PK = 1 << 1;
        public static final int VIDEO = 1 << 2;
    }

    public static final class PostMarkStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }

    public static final class PostTagType {
        public static final int NORMAL = 0;
        public static final int VIDEO = 1;
        public static final int CLOCK = 2;
    }

    public static final class PkRecordStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }

    public static final class PkViewType {
        public static final int POSITIVE = 0;
        public static final int NEGATIVE = 1;
    }

    /**
     * NORMAL (1) and PK (2) are separate bits, so a value of 3 carries both.
     */
    public static final class PostTagAssociationType {
        public static final int NORMAL = 1;
        public static final int PK = 1 << 1;
    }

    /**
     * These codes run 0 to 6 contiguously. UserInfoCateforyHomeType below reuses 0, 1, 2 and 4
     * with the same names, but there 5 is ARTICLE where here it is TRIAL.
     */
    public static final class PostTagCategory {
        public static final int POST = 0;
        public static final int POST_TAG = 1;
        public static final int ANSWER = 2;
        public static final int USER = 3;
        public static final int EVENT = 4;
        public static final int TRIAL = 5;
        public static final int H5 = 6;
    }

    /**
     * No value 3 is defined here, and 5 means ARTICLE. A code taken from PostTagCategory therefore
     * cannot be passed through unchanged when it is 3, 5 or 6.
     */
    public static final class UserInfoCateforyHomeType {
        public final static int POST = 0;
        public final static int POST_TAG = 1;
        public final static int ANSWER = 2;
        public final static int EVENT = 4;
        public final static int ARTICLE = 5;
    }

    /**
     * With these weights, one comment or one reply counts four times as much as one like wherever
     * the three are used as multipliers.
     */
    public static final int COMMENT_SCORE_VALUE = 4;
    public static final int REPLY_SCORE_VALUE = 4;
    public static final int LIKE_SCORE_VALUE = 1;

    public static final class SearchType {
        public static final int USER = 1;
        public static final int POST = 2;
    }

    public static final class ExpertApplyStatus {
        public static final int PASS = 0;
        public static final int AUDIT_WAIT = 1;
        public static final int AUDIT_REJECT = 2;
    }

    /**
     * Community sources use 1 and 2 and library sources use 3 and 4. The other comment sources sit
     * at 31 to 36, and each matching reply source is that code plus 10 (NEWS 31 to 41, MATERIAL 36
     * to 46). Idea uses 51 and 52.
     */
    public static final class CheckCommentSource {
        public static final int COMMUNITY_COMMENT = 1;
        public static final int COMMUNITY_REPLY = 2;
        public static final int LIBRARY_COMMENT = 3;
        public static final int LIBRARY_REPLY = 4;
        public static final int NEWS_COMMENT = 31;
        public static final int KNOWLEDGE_COMMENT = 32;
        public static final int FOOD_COMMENT = 33;
        public static final int RECIPE_COMMENT = 34;
        public static final int RECIPE_PLAN_COMMENT = 35;
        public static final int MATERIAL_COMMENT = 36;
        public static final int NEWS_REPLY = 41;
        public static final int KNOWLEDGE_REPLY = 42;
        public static final int FOOD_REPLY = 43;
        public static final int RECIPE_REPLY = 44;
        public static final int RECIPE_PLAN_REPLY = 45;
        public static final int MATERIAL_REPLY = 46;
        public static final int IDEA_COMMENT = 51;
        public static final int IDEA_REPLY = 52;
    }

    public static final class UserTrackType {
        public static final int LIKE = 1;
        public static final int CONTENT = 2;
    }

    /**
     * LIKE is 0 here but 1 in UserTrackType, while CONTENT is 2 in both.
     */
    public static final class NotiGroupType {
        public static final int LIKE = 0;
        public static final int FOLLOW = 1;
        public static final int CONTENT = 2;
    }

    public static class WeMediaLevel {
        public static final int LEVEL0 = 0;
        public static final int LEVEL1 = 1;
        public static final int LEVEL2 = 2;
    }

    /**
     * The three styles use 300 to 302 rather than starting at 0.
     */
    public static class PromotionStyle {
        public static final int ALPHA = 300;
        public static final int BETA = 301;
        public static final int GAMMA = 302;
    }

    public static class FollowTodoTaskStatus {
        public static final int ADD = 0;
        public static final int DELETE = 1;
        public static final int RUN = 2;
    }

    /**
     * FOLLOW_EACH_OTHER (2) is its own value, not FOLLOWED combined with another flag.
     */
    public static class UserRelation {
        public static final int NOT_FOLLOWED = 0;
        public static final int FOLLOWED = 1;
        public static final int FOLLOW_EACH_OTHER = 2;
    }

    public static final class AutoPostStatus {
        public static final int AUTO_POST_READY = 1;
        public static final int AUTO_POST_START = 2;
        public static final int AUTO_POST_PAUSE = 3;
        public static final int AUTO_POST_FINISH = 4;
    }

    public static class UserStatus {
        public static final int NORMAL = 0;
        public static final int SILENCE = 1;
        public static final int FORBID = 2;
    }

    /**
     * Error codes occupy the 16001 to 16024 block. No constant is defined for 16019, and the
     * sequence jumps from 16018 to 16020.
     */
    public static class Error {
        public static final int POST_NOT_EXIST = 16001;
        public static final int ALREADY_FOLLOWED = 16002;
        public static final int ALREADY_UNFOLLOWED = 16003;
        public static final int CANNOT_FOLLOW_SELF = 16004;
        public static final int POST_ALREADY_LIKED = 16005;
        public static final int POST_ALREADY_UNLIKED = 16006;
        public static final int POST_ALREADY_COLLECTED = 16007;
        public static final int POST_ALREADY_UNCOLLECTED = 16008;
        public static final int COMMENT_NOT_EXIST = 16009;
        public static final int COMMENT_ALREADY_LIKED = 16010;
        public static final int COMMENT_ALREADY_UNLIKED = 16011;
        public static final int REPLY_NOT_EXIST =16012;
        public static final int USER_NOT_EXIST =16013;
        public static final int EXPERT_NOT_EXIST =16014;
        public static final int POST_DELETED_BY_USER =16015;
        public static final int EXPERT_NAME_ALREADY_EXIST =16016;
        public static final int CONTENT_DIRTY =16017;
        public static final int USER_TOO_FREQUENT = 16018;
        public static final int USER_ACTION_FOBIDEN = 16020;
        public static final int USER_MUTED = 16021;
        public static final int TOO_LATE_TO_COMMENT = 16022;
        public static final int POST_TAG_NOT_EXIST = 16023;
        public static final int RECOMMEND_CATEGORY_POST_GET_FAILED =16024;

    }
}
