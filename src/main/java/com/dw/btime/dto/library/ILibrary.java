/*
 * Holds the library module's shared constants: request path strings, numeric codes for content
 * types, search filters, hot keys, statuses and errors, source tags, and small nested classes that
 * group further code sets. There is no logic; other code reads these fields by name. Every field
 * except maxLikeNum is a static final primitive or String literal, so the compiler copies its
 * value into each class that uses it, and changing one means recompiling those callers. Several
 * code sets reuse the same small integers, so a value only has meaning together with the set it
 * came from.
 */
package com.dw.btime.dto.library;

public class ILibrary {
    /**
     * Request paths are relative, start with a slash and carry no host; the literal text,
     * including spellings such as catagery, is the path itself and is not tied to the constant's
     * name.
     */
    public static final String APIPATH_LIB_FOOD_GET_BY_CATEGORY = "/lib/food/get/by/category";
    public static final String APIPATH_LIB_CATEGERY_ITEMS_GET = "/lib/catagery/items/get";
    /**
     * Category identifiers: the root is 0 and the other two are in the millions, well apart from
     * the small content and status codes below.
     */
    public static final int CATEGORIES_ROOT = 0;
    public static final int CATEGORIES_AUDIO_HOME = 1000000;
    public static final int CATEGORIES_ARTICLE_PARENTING = 1100000;


    public static final String APIPATH_LIB_LIBRARY_SEARCH_CONTENT_GET = "/lib/library/search/content/get";
    public static final String APIPATH_LIB_FOOD_GET_BY_ID = "/lib/food/get/by/id";
    public static final String APIPATH_LIB_RECIPE_GET_BY_GID = "/lib/recipe/get/by/gid";
    public static final String APIPATH_LIB_RECIPE_GROUP_GET = "/lib/recipe/group/get";
    public static final String APIPATH_LIB_ITEM_LIKE = "/lib/item/like";
    public static final String APIPATH_LIB_ITEM_VISITED = "/lib/item/visited";
    public static final String APIPATH_LIB_ITEM_UNLIKE = "/lib/item/unlike";

    /**
     * Content type codes are declared in several groups through the class; checked together, every
     * one is distinct, covering 0 to 20 without gaps, then 29 to 35, 100, 200, 20000 and 20001, so
     * one int names exactly one type, and a new type needs a value not already used anywhere in
     * the class.
     */
    public static final int CONTENT_TYPE_AUDIOLIKE = 15;
    public static final int CONTENT_TYPE_FILE = 4;

    public static final String APIPATH_LIKED_AUDIO_ITEM_GET = "/lib/liked/audio/item/get";

    /**
     * The plain and v3 search paths are separate constants, as are the hot key paths and their v2
     * form below; callers pick one by referencing the matching field, and nothing here links the
     * pairs.
     */
    public static final String APIPATH_LIB_ITEMS_GROUP_SEARCH = "/lib/items/group/search";
    public static final String APIPATH_LIB_ITEMS_GROUP_SEARCH_V3 = "/lib/items/group/search/v3";

    public static final String APIPATH_LIB_RECIPE_GET_BY_ID = "/lib/recipe/get/by/id";
    public static final String APIPATH_LIB_RECIPES_GET_BY_CATAGERY = "/lib/recipes/get/by/catagery";
    public static final String APIPATH_LIB_PLAYLISTS_GET = "/lib/playlists/get";

    //用户原创文章，PGC文章（包含RSS），文章包括老知识百科文章
    public static final int CONTENT_TYPE_ARTICLE = 0;
    public static final int CONTENT_TYPE_RECIPE = 2;
    public static final int CONTENT_TYPE_VIDEO = 3;
    //有声故事
    public static final int CONTENT_TYPE_AUIDO = 1;
    //音频图书
    public static final int CONTENT_TYPE_AUDIOALBUM = 5;



    public static final String APIPATH_LIB_WIKI_GET_BY_CATAGERY = "/lib/wiki/get/by/catagery";
    public static final String APIPATH_LIB_ALBUMS_GET_BY_CATAGERY = "/lib/albums/get/by/catagery";
    public static final String APIPATH_LIB_AUDIO_GET = "/lib/audio/get";
    public static final String APIPATH_LIB_RECOMMEND_ALBUM_GET_BY_CATAGERY = "/lib/recommend/albums/get/by/catagery";
    public static final String APIPATH_LIB_ALBUM_RECOMMEND_LIST_GET = "/lib/album/recommend/list/get";
    public static final String APIPATH_LIB_ALBUM_GET_BY_ID = "/lib/album/get/by/id";
    public static final String APIPATH_LIB_ALBUM_TOPLIST_GET = "/lib/album/toplist/get";
    public static final String APIPATH_LIB_WIKI_GET_BY_ID = "/lib/wiki/get/by/id";
    public static final String APIPATH_LIB_AUDIO_GET_BY_ID = "/lib/audio/get/by/id";
    public static final String APIPATH_LIB_AUDIO_URL_GET_BY_ID = "/lib/audio/url/get/by/id";
    public static final String APIPATH_LIB_AUDIO_LRC_GET_BY_ID = "/lib/audio/lrc/get/by/id";
    public static final String APIPATH_LIB_ARTICLES_GET_BY_CATAGERY = "/lib/articles/get/by/catagery";
    public static final String APIPATH_LIB_ARTICLE_GET_BY_ID = "/lib/article/get/by/id";

    public static final String APIPATH_LIB_AUDIO_NEXT_GET = "/lib/audio/next/get";
    public static final String APIPATH_LIB_FM_GET_BY_ID = "/lib/fm/get/by/id";
    public static final String APIPATH_LIB_RECOMMEND_RECIPE_GET = "/lib/recommend/recipe/get";

    /**
     * Both paths sit under /lib/recommend/recipe/ although their constant names leave out the
     * recommend part, so trace them by value rather than by name.
     */
    public static final String APIPATH_LIB_RECIPE_MATERIAL_GET_BY_ID = "/lib/recommend/recipe/material/get/by/id";
    public static final String APIPATH_LIB_RECIPE_PLAN_GET_BY_ID = "/lib/recommend/recipe/plan/get/by/id";
    public static final String APIPATH_LIB_ITEM_REPORT_FILE_NOTEXIT = "/lib/item/report/file/notexit";

    public static final String APIPATH_LIB_SEARCH_HOT_KEYS = "/lib/search/hot/keys";
    public static final String APIPATH_LIB_SEARCH_HOT_KEYS_V2 = "/lib/search/hot/keys/v2";

    public static final String APIPATH_LIB_RECIPE_HOMEPAGE_GET = "/lib/recipe/homepage/get";
    public static final String APIPATH_LIKED_FOOD_ITEM_GET = "/lib/liked/food/item/get";
    public static final String APIPATH_LIKED_ALBUM_ITEM_GET = "/lib/liked/album/item/get";
    public static final String APIPATH_LIKED_ARTICLE_ITEM_GET = "/lib/liked/article/item/get";
    public static final String APIPATH_LIKED_RECIPE_ITEM_GET = "/lib/liked/recipe/item/get";
    public static final String APIPATH_LIB_RECIPE_PLAN_LIKED_GET = "/lib/recipe/plan/liked/get";
    /**
     * The only path in the class under /msg rather than /lib or /library.
     */
    public static final String APIPATH_MSG_GROUP_GET_BY_GID = "/msg/group/get/by/gid";
    public static final String APIPATH_LIB_NOTIFICATION_GET = "/lib/notification/get";
    public static final String APIPATH_LIB_NOTIFICATION_GROUP_GET = "/lib/notification/group/get";

    /**
     * Each search type flag is a power of two with its own bit, from 0x1 to 0x800, so flags
     * combine with bitwise OR into one mask and are tested with AND; for example ARTICLE | RECIPE
     * is 0x1 | 0x4 = 0x5, and 0x5 & SEARCH_TYPE_RECIPE is nonzero, while 0x5 & SEARCH_TYPE_VIDEO
     * is 0. A new flag has to take a bit not already used, such as 0x1000.
     */
    public static final int SEARCH_TYPE_ARTICLE = 0x1;
    public static final int SEARCH_TYPE_AUIDO = 0x2;
    public static final int SEARCH_TYPE_RECIPE = 0x4;
    public static final int SEARCH_TYPE_VIDEO = 0x8;
    public static final int SEARCH_TYPE_AUDIOALBUM = 0x10;
    public static final int SEARCH_TYPE_FOOD = 0x20;
    public static final int SEARCH_TYPE_NEWS = 0x40;
    public static final int SEARCH_TYPE_PT_KEYPOINT = 0x80;
    public static final int SEARCH_TYPE_IDEA = 0x100;
    public static final int SEARCH_TYPE_COMMUNITY_POST = 0x200;
    public static final int SEARCH_TYPE_TOPIC = 0x400;
    public static final int SEARCH_TYPE_FAVNEWS = 0x800;

    /**
     * Source tags are short string values; recipeP and recipeM mix case and _like alone starts
     * with an underscore, so any exact string comparison has to match that case and underscore.
     */
    public static final String LIBRARY_SRC_LIB = "lib";
    public static final String LIBRARY_SRC_AD = "ad";
    public static final String LIBRARY_SRC_MESSAGE = "message";
    public static final String LIBRARY_SRC_SEARCH = "search";
    public static final String LIBRARY_SRC_LIKE = "_like";
    public static final String LIBRARY_SRC_ASSIST = "assist";
    public static final String LIBRARY_SRC_IM = "im";
    public static final String LIBRARY_SRC_RECIPE_PLAN = "recipeP";
    public static final String LIBRARY_SRC_RECIPE_MATERIAL = "recipeM";
    public static final String LIBRARY_SRC_TASK_ITEM = "ptask";
    public static final String LIBRARY_SRC_PGNT = "pgnt";
    public static final String LIBRARY_SRC_NUTRITIONAL_ADVICE = "pnut";
    public static final String LIBRARY_SRC_DAILY_NEWS = "pnews";
    public static final String LIBRARY_SRC_COMMUNITY = "community";
    public static final String LIBRARY_SRC_NEWS = "news";
    public static final String LIBRARY_SRC_UNKNOWN = "unknown";


    /**
     * Comment paths come in two separate prefixes, /lib/opt/ here and /library/ further down;
     * APIPATH_LIB_OPERATOR_COMMENT_IGNORE also lives under /lib/opt/ despite its different name.
     */
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_LIST_GET = "/lib/opt/library/comment/list/get";
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_DELETE = "/lib/opt/library/comment/delete";
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_COMPLAIN_IGNORE = "/lib/opt/library/comment/complain/ignore";
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_SET_HOT = "/lib/opt/library/comment/set/hot";
    public static final String APIPATH_LIB_OPT_LIBRARY_REPLY_DELETE = "/lib/opt/library/reply/delete";
    public static final String APIPATH_LIB_OPT_BLACK_USER_ADD = "/lib/opt/black/user/add";
    public static final String APIPATH_LIB_OPT_COMMENT_SENSITIVE = "/lib/opt/comment/sensitive";
    public static final String APIPATH_LIB_OPERATOR_COMMENT_IGNORE = "/lib/opt/comment/ignore";

    public static final String APIPATH_LIBRARY_HOT_COMMENT_LIST_GET = "/library/hot/comment/list/get";

    public static final String APIPATH_LIBRARY_COMMENT_DELETE = "/library/comment/delete";
    public static final String APIPATH_LIBRARY_COMMENT_COMPLAIN = "/library/comment/complain";
    public static final String APIPATH_LIBRARY_COMMENT_ADD = "/library/comment/add";
    public static final String APIPATH_LIBRARY_COMMENT_GET_BY_ID = "/library/comment/get/by/id";
    public static final String APIPATH_LIBRARY_COMMENT_LIKE = "/library/comment/like";
    public static final String APIPATH_LIBRARY_REPLY_DELETE = "/library/reply/delete";
    public static final String APIPATH_LIBRARY_REPLY_ADD = "/library/reply/add";
    public static final String APIPATH_LIBRARY_REPLY_LIST_GET = "/library/reply/list/get";

    public static final String APIPATH_LIB_ITEM_PLAY = "/lib/item/play";

    public static final String APIPATH_LIB_ITEMS_SEARCH = "/lib/items/search";
    public static final String APIPATH_LIB_ITEMS_SEARCH_V3 = "/lib/items/search/v3";

    /**
     * Written in hex, 0x000B equals 11.
     */
    public static final int WAITING_SYSTEM_AUDIT = 0x000B;

    /**
     * Hot key types use each value from 0 to 7 exactly once, but are declared out of numeric
     * order, with FORUM = 1 after ARTICLE = 2.
     */
    public static final int HOT_KEY_TYPE_COMMON = 0;
    public static final int HOT_KEY_TYPE_ARTICLE = 2;
    public static final int HOT_KEY_TYPE_FORUM = 1;
    public static final int HOT_KEY_TYPE_RECIPE = 3;
    public static final int HOT_KEY_TYPE_SALE = 4;
    public static final int HOT_KEY_TYPE_FOOD = 5;
    public static final int HOT_KEY_TYPE_IDEA = 6;
    public static final int HOT_KEY_TYPE_BOOK = 7;

    public static final int CONTENT_TYPE_COURSE = 18;
    public static final int CONTENT_TYPE_COURSE_CHAPTER = 19;

    public static final int CONTENT_TYPE_ITEM_TRAIL = 9;
    public static final int CONTENT_TYPE_MAIMAI_YP_MODEL = 20;
    public static final int CONTENT_TYPE_EVENT_DETAIL = 20000;
    public static final int CONTENT_TYPE_H5 = 20001;
    public static final int CONTNET_TYPE_COMMUNITY_POST_TAG = 33;
    public static final int CONTNET_TYPE_BRAND_USER = 34;//品牌资讯

    public static final int CONTENT_TYPE_SALE_TOPIC = 10;
    public static final int CONTENT_TYPE_FM = 12;

    public static final int CONTENT_TYPE_WIKI = 6;

    public static final int CONTENT_TYPE_SEEDING = 11;
    public static final int CONTENT_TYPE_RECIPE_PLAN = 16;
    public static final int CONTENT_TYPE_RECIPE_MATERIAL = 17;

    public static final int CONTENT_TYPE_SALE = 7;
    public static final int CONTENT_TYPE_FOOD = 8;

    public static final int CONTENT_TYPE_PLAYLIST = 13;
    public static final int CONTENT_TYPE_TOPLIST = 14;

    public static final int CONTENT_TYPE_AD_BANNER = 100;

    public static final int CONTENT_TYPE_NEWS = 29;
    public static final int CONTENT_TYPE_PT_KEYPOINT = 30;
    public static final int CONTENT_TYPE_IDEA = 31;
    public static final int CONTENT_TYPE_COMMUNITY_POST = 32;

    public static final int CONTENT_TYPE_PARENTING_TOOL = 35;       //育儿工具

    public static final int CONTENT_TYPE_MULTITYPE_HOTKEY = 200;


    /**
     * Error codes run 12001 to 12005 in sequence; the next free value in this run is 12006.
     */
    public static final int ERR_ALREADY_IS_LIKED = 12001;
    public static final int ERR_IS_NOT_LIKED = 12002;
    public static final int ERR_ITEM_COMMENT_NOT_EXISTED = 12003;
    public static final int ERR_TEXT_REQUIRED = 12004;
    public static final int ERR_ITEM_NOT_EXIST = 12005;
    /**
     * Unlike the fields around it, this is neither final nor primitive: it starts at 500, any code
     * may assign it, and because it is not a compile-time constant it is read at run time, so an
     * assignment anywhere changes what every later reader gets.
     */
    public static Integer maxLikeNum = 500;


    /**
     * The STATUS_ codes form overlapping sets that reuse numbers: 0 is NORMAL and VISIBLE, 1 is
     * AUDIT_WAIT and CREATED, 2 is DEPLOYING and AUDIT_REJECT, 3 is DROP and USER_DELETED, 4 is
     * DRAFT and AUDIT_DELETED, 5 is DISABLE and HOST_DELETED. A stored status can only be named by
     * knowing which set applies; 6, SENSITIVE, is the only value with a single name.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_SENSITIVE = 6;
    public static final int STATUS_AUDIT_WAIT = 1;


    public static final int STATUS_CREATED = 1;
    public static final int STATUS_DEPLOYING = 2;
    public static final int STATUS_DROP = 3;
    public static final int STATUS_DRAFT = 4;

    public static final int STATUS_DISABLE = 5;

    public static final int STATUS_VISIBLE = 0;
    public static final int STATUS_USER_DELETED = 3;

    public static final int STATUS_AUDIT_REJECT = 2;
    public static final int STATUS_AUDIT_DELETED = 4;

    public static final int STATUS_HOST_DELETED = 5;

    public static final int CONTENT_SHOWTAG_NONE = 0;
    public static final int CONTENT_SHOWTAG_NEW = 1;
    public static final int CONTENT_SHOWTAG_HOT = 2;

    public static final class AudioPlayMode {
        //随机播放
        public static final int RANDOM = 0;
        //正序播放
        public static final int SEQUENCE = 1;
        //单曲循环
        public static final int SINGLE = 2;
    }

    /**
     * Both flags start at 1, so 0 matches neither.
     */
    public static final class OptStatusType {
        public static final int COMPLAINED = 1; //昨天被投诉
        public static final int SENSITIVE = 2;  //已扫描并标明敏感

    }

    public static class ContentDataType {
        public static final int TEXT = 0;
        public static final int PICTURE = 1;
        public static final int WEB = 2;

    }

    public static class RecipeMealType {
        public final static int BREAKFAST = 0;
        public final static int LUNCH = 1;
        public final static int DINNER = 2;
        public final static int TEATIME = 3;
    }

    public static class BabyFoodCardType {
        public final static int TIP = 0;
        public final static int NEWS = 1;
        public final static int RECIPE = 2;
        public final static int BABY_FOOD = 3;
    }

    /**
     * EatType starts at 1, unlike the neighbouring sets that start at 0, so a zero value matches
     * no eat type.
     */
    public static class EatType {
        public final static int Fobid = 1;
        public final static int Less = 2;
        public final static int Available = 3;
    }

    public static class BabyFoodRecipeMedia {
        public final static int TEXT = 0;
        public final static int VIDEO = 1;
    }

    /**
     * Hot key origin codes 0 to 2 are a different set from the HOT_KEY_TYPE_ values, which reuse 0
     * to 2 with other meanings.
     */
    public static class HotKeyFrom {
        public final static int HOT_KEY_FROM_OPT = 0;//人工配置
        public final static int HOT_KEY_FROM_AD = 1;//广告
        public final static int HOT_KEY_FROM_SERVER = 2;//服务器下发
    }

    public static class ItemCommentPlanType {
        public final static int article = 0;//月子早餐吧文章
        public final static int trail = 10;//有育儿足迹的标记
    }
    /**
     * This set starts at 0 while ItemCommentPlanStatus below starts at 1, so the value 1 is done
     * here but wait there; a stored number has to be read against the right set.
     */
    public static class ItemCommentPlanContentStatus{
        public final static int wait = 0;//未执行
        public final static int done = 1;//已执行
    }
    public static class ItemCommentPlanStatus{
        public final static int wait = 1;//未开始
        public final static int begin = 2;//进行中
        public final static int stop = 3;//暂停
        public final static int end = 4;//已结束
    }


}
