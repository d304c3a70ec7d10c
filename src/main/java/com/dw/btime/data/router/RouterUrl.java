package com.dw.btime.data.router;

/**
 * Implementers get every address unqualified; any other class writes RouterUrl.NAME.
 */
public interface RouterUrl {
    /**
     * The provider segment does not sit at one fixed position: it is the second level in
     * app/provider/bt but the first path segment in parent/provider, so a check that looks for it
     * at one fixed index would miss one of these forms.
     */
    String PROVIDER_BT = "qbb6url://app/provider/bt";
    String PROVIDER_MV = "qbb6url://app/provider/bbstroy";
    String PROVIDER_PARENT = "qbb6url://parent/provider";
    String PROVIDER_EVENT = "qbb6url://event/provider";
    String PROVIDER_COMMUNITY = "qbb6url://community/provider";
    String PROVIDER_IM_CHAT = "qbb6url://im/provider/chat";
    String PROVIDER_MALL_PAY = "qbb6url://mall/provider/pay";
    String PROVIDER_CONFIG = "qbb6url://app/provider/config";
    String PROVIDER_HD = "qbb6url://hd/provider";
    /**
     * This entry sits under the activity host, separate from ROUTER_MAIN_TAB under app/main, so
     * the two main routes share no prefix.
     */
    String ROUTER_ACTIVITY_MAIN_ENTRY = "qbb6url://activity/main/entry";
    String ROUTER_MALL_HOME = "qbb6url://mall/home";
    String ROUTER_MALL_HOME_CATEGORY_LIST = "qbb6url://mall/home/category/list";
    String ROUTER_MALL_HOME_CATEGORY = "qbb6url://mall/home/category";
    String ROUTER_MALL_SEARCH = "qbb6url://mall/search";
    String ROUTER_MALL_SHOPPINGCART = "qbb6url://mall/shopping/cart";
    String ROUTER_MALL_ORDER_LIST = "qbb6url://mall/order/list";
    String ROUTER_MALL_FAVORITE = "qbb6url://mall/favorite";
    String ROUTER_MALL_COUPON = "qbb6url://mall/coupon";
    String ROUTER_MALL_COMMENT = "qbb6url://mall/comment";
    String ROUTER_MALL_ADDRESS_LIST = "qbb6url://mall/address/list";
    String ROUTER_MALL_ITEM_GROUP = "qbb6url://mall/item/group";
    String ROUTER_MALL_ORDER_DETAIL = "qbb6url://mall/order/detail";
    String ROUTER_MALL_BOOK_MAKE = "qbb6url://mall/book/make";
    String ROUTER_MALL_ITEM_NEW_DETAIL = "qbb6url://mall/item/detail/new";
    String ROUTER_COMMUNITY_FRAGMENT = "qbb6url://community/fragment";
    String ROUTER_PARENT_RECIPE_BABY_FOOD = "qbb6url://parent/recipe/baby/food";
    String ROUTER_PARENT_RECIPE_NUTRITION_PLAN = "qbb6url://parent/recipe/nutrition/plan";
    String ROUTER_PARENT_RECIPE_LIST = "qbb6url://parent/recipe/list";
    String ROUTER_PARENT_PREGNANT_WEIGHT_RECORD = "qbb6url://parent/pregnant/weight/record";
    String ROUTER_PARENT_PT_PRENATAL_CARE = "qbb6url://parent/pt/prenatal/care";
    String ROUTER_PARENT_NEWS_DETAIL = "qbb6url://parent/news/detail";
    String ROUTER_PARENT_NEWS_LIST = "qbb6url://parent/news/list";
    String ROUTER_PARENT_PRETERM_GUIDE = "qbb6url://parent/preterm/guide";
    String ROUTER_PARENT_PRETERM_EVALUATION = "qbb6url://parent/preterm/evaluation";
    String ROUTER_PARENT_RECIPE_FAV = "qbb6url://parent/recipe/fav";
    String ROUTER_PARENT_RECIPE_OPEN_RECIPE = "qbb6url://parent/recipe/open/recipe";
    String ROUTER_PARENT_PT_TOOLS_LIST = "qbb6url://parent/pt/tools/list";
    String ROUTER_PARENT_PT_PGNT_NEWS_LIST = "qbb6url://parent/pt/pgnt/news/list";
    String ROUTER_PARENT_PT_DAILY_NEWS_LIST = "qbb6url://parent/pt/daily/news/list";
    /**
     * interaction_task joins two words with an underscore, where other multiword routes split them
     * into separate path segments.
     */
    String ROUTER_PARENT_PT_INTERACTION_TASK_LIB = "qbb6url://parent/pt/interaction_task/lib";
    String ROUTER_PARENT_PT_INTERACTION_TASK_DETAIL = "qbb6url://parent/pt/interaction_task/detail";
    /**
     * The only path segment that starts with a capital letter; because path comparison is
     * case-sensitive, "propaganda" would be a different address. The detail route above is a
     * string prefix of this one.
     */
    String ROUTER_PARENT_PT_INTERACTION_TASK_DETAIL_PROPAGANDA = "qbb6url://parent/pt/interaction_task/detail/Propaganda";
    String ROUTER_PARENT_PT_INTERACTION_TASK_REPORT = "qbb6url://parent/pt/interaction_task/report";
    String ROUTER_PARENT_PT_BABY_SETTING = "qbb6url://parent/pt/baby/setting";
    String ROUTER_PARENT_IDEA_QUESTION_LIST = "qbb6url://parent/idea/question/list";
    String ROUTER_PARENT_IDEA_QUESTION_DETAIL = "qbb6url://parent/idea/question/detail";
    /**
     * list/home and list/v1 add segments after the question list route, so all three are distinct
     * under exact comparison but share a common prefix.
     */
    String ROUTER_PARENT_IDEA_QUESTION_LIST_HOME = "qbb6url://parent/idea/question/list/home";
    String ROUTER_PARENT_IDEA_QUESTION_LIST_V1 = "qbb6url://parent/idea/question/list/v1";
    String ROUTER_PARENT_IDEA_QUESTION_ANSWER_TOP = "qbb6url://parent/idea/question/answer/top";
    String ROUTER_PARENT_IDEA_QUESTION_ADD = "qbb6url://parent/idea/question/add";
    String ROUTER_PARENT_IDEA_ANSWER_DETAIL = "qbb6url://parent/idea/answer/detail";
    String ROUTER_PARENT_IDEA_COMMENT_DETAIL = "qbb6url://parent/idea/comment/detail";
    String ROUTER_PARENT_LIB_PAGE_HOME = "qbb6url://parent/lib/page/home";
    String ROUTER_PARENT_TAG_LIST = "qbb6url://parent/tag/list";
    String ROUTER_EVENT_POST_DETAIL = "qbb6url://event/post/detail";
    String ROUTER_COMMUNITY_SEARCH = "qbb6url://community/search";
    String ROUTER_COMMUNITY_MAIN = "qbb6url://community/main";
    String ROUTER_HD_ALARM_CLOCK = "qbb6url://hd/alarm/clock";
    String ROUTER_AD_POPULARIZE = "qbb6url://app/ad/popularize";
    String ROUTER_EVENT_POST_LIST = "qbb6url://event/post/list";
    String ROUTER_MALL_EXPRESS_DETAIL = "qbb6url://mall/express/detail";
    String ROUTER_MALL_ORDER_CONFIRM = "qbb6url://mall/order/confirm";
    String ROUTER_EVENT_TRIAL_REPORT_CREATE = "qbb6url://event/trial/report/create";
    String ROUTER_PARENT_SEARCH = "qbb6url://parent/search";
    String ROUTER_PARENT_SEARCH_SINGLE = "qbb6url://parent/search/single";
    String ROUTER_HD_SLEEP_STORY = "qbb6url://hd/sleep/story";
    String ROUTER_PARENT_PT_COURSE_CHAPTER = "qbb6url://parent/pt/course/chapter";
    /**
     * The path reads add/topic, while the name says NEW_TOPIC; only the string value is compared.
     */
    String ROUTER_COMMUNITY_NEW_TOPIC = "qbb6url://community/add/topic";
    String ROUTER_COMMUNITY_MORE_POST_TAG = "qbb6url://community/more/post/tag";
    String ROUTER_COMMUNITY_USER_HOME = "qbb6url://community/user/home";
    String ROUTER_HD_BIND_DEVICE = "qbb6url://hd/bind/device";
    String ROUTER_EVENT_TOPIC_LIST = "qbb6url://event/topic/list";
    String ROUTER_MALL_MAMIYIN_LIST = "qbb6url://mall/mamiyin/list";
    String ROUTER_MALL_SECKILL_REMIND = "qbb6url://mall/seckill/remind";
    String ROUTER_HD_HABIT = "qbb6url://hd/habit";
    String ROUTER_BABY_INVITE_SEND_QRCODE = "qbb6url://baby/invite/send/qrcode";
    String ROUTER_COMMUNITY_COMMENT_DETAIL = "qbb6url://community/comment/detail";
    String ROUTER_COMMUNITY_BIRTH_PACKAGE_TOPIC = "qbb6url://community/birth/package/topic";
    String ROUTER_MALL_GROUP_SORT = "qbb6url://mall/home/group/sort";
    String ROUTER_HD_FAV_AUDIO_LIST = "qbb6url://hd/fav/audio/list";
    /**
     * The four market entries differ from the rest: the host is openAppMarket and the whole target
     * URI sits in one path query parameter. That target is percent-encoded, with %3a, %2f, %3f and
     * %3d being the RFC 3986 escapes of ':', '/', '?' and '='. This keeps the target's own ? and =
     * from being read as part of the outer query, and decoding the parameter once yields the
     * target URI.
     */
    String ROUTER_HUAWI_MARKET = "qbb6url://openAppMarket?path=appmarket%3a%2f%2fdetails%3fid%3dcom.dw.btime";
    String ROUTER_XIAOMI_MARKET = "qbb6url://openAppMarket?path=mimarket%3a%2f%2fdetails%3fid%3dcom.dw.btime";
    /**
     * This target's inner query uses a packagename key where the other three use id, so the four
     * addresses are not one pattern with only the market scheme swapped.
     */
    String ROUTER_OPPO_MARKET = "qbb6url://openAppMarket?path=oppomarket%3a%2f%2fdetails%3fpackagename%3dcom.dw.btime";
    String ROUTER_VIVO_MARKET = "qbb6url://openAppMarket?path=vivomarket%3a%2f%2fdetails%3fid%3dcom.dw.btime";
    String ROUTER_IM_CHAT_VIEW = "qbb6url://im/chat/view";
    String ROUTER_PARENT_LIB_COMMENT_ADD = "qbb6url://parent/lib/comment/add";
    String ROUTER_PARENT_LIB_COMMENT_LIST = "qbb6url://parent/lib/comment/list";
    /**
     * This baby route uses the app host, while most baby routes below use the baby host, so
     * grouping routes by host would separate them.
     */
    String ROUTER_BABY_SELECT = "qbb6url://app/baby/select";
    String ROUTER_IM_MOMMY_ROOM = "qbb6url://im/mommy/room";
    String ROUTER_COMMUNITY_TOPIC_DETAIL = "qbb6url://community/topic/detail";
    String ROUTER_COMMUNITY_POST_TAG_DETAIL_VIDEO = "qbb6url://community/post/tag/detail/video";
    String ROUTER_COMMUNITY_POST_TAG_DETAIL_NORMAL = "qbb6url://community/post/tag/detail/normal";
    String ROUTER_HD_PRODUCT_COMMENT = "qbb6url://hd/product/comment";
    String ROUTER_IM_SHARE_LIST = "qbb6url://im/share/list";
    String ROUTER_PARENT_RECORD_CALENDAR = "qbb6url://parent/record/calendar";
    String ROUTER_BABY_PGNT_BABY_EDIT = "qbb6url://baby/pgnt/baby/edit";
    String ROUTER_PARENT_PT_COURSE_MY = "qbb6url://parent/pt/course/my";
    String ROUTER_PARENT_PT_COURSE_DETAIL_LIST = "qbb6url://parent/pt/course/detail/list";
    String ROUTER_PARENT_PT_COURSE_QUALITY_LIST = "qbb6url://parent/pt/course/quality/list";
    String ROUTER_PARENT_AUDIO_DETAIL = "qbb6url://parent/audio/detail";
    String ROUTER_PARENT_ALBUM_LIST = "qbb6url://parent/album/list";
    String ROUTER_PARENT_RECIPE_GROUP_LIST = "qbb6url://parent/recipe/group/list";
    String ROUTER_PARENT_RECIPE_HOME = "qbb6url://parent/recipe/home";
    String ROUTER_PARENT_RECIPE_MATRIAL = "qbb6url://parent/recipe/matrial";
    String ROUTER_PARENT_PREGNANT_CHILDBIRTH_PACKAGE = "qbb6url://parent/pregnant/childbirth/package";
    String ROUTER_PARENT_ASSIST_EVALUATION_LIST = "qbb6url://parent/assist/evaluation/list";
    String ROUTER_PARENT_ASSIST_EVALUATION_DETAIL = "qbb6url://parent/assist/evaluation/detail";
    String ROUTER_PARENT_FOOD_LIST = "qbb6url://parent/food/list";
    String ROUTER_PARENT_FOOD_TAG_LIST = "qbb6url://parent/food/tag/list";
    String ROUTER_PARENT_FOOD_EAT = "qbb6url://parent/food/eat";
    String ROUTER_ACTIVITY_COMMENT = "qbb6url://activity/comment";
    String ROUTER_ACTIVITY_LITCLASS_COMMENT = "qbb6url://activity/litclass/comment";
    String ROUTER_ACTIVITY_ACCEPT_INVITE = "qbb6url://activity/accept/invite";
    String ROUTER_ACTIVITY_GROWTH_INPUT = "qbb6url://activity/growth/input";
    String ROUTER_HD_SETTING = "qbb6url://hd/setting";
    String ROUTER_HD_THEME_DETAIL = "qbb6url://hd/theme/detail";
    String ROUTER_HD_NIGHT_LIGHT = "qbb6url://hd/night/light";
    String ROUTER_HD_SLEEP = "qbb6url://hd/sleep";
    String ROUTER_CANCELLATION_NOTICE = "qbb6url://app/cancellation/notice";
    String ROUTER_MALL_SKU = "qbb6url://mall/sku";
    String ROUTER_MALL_MAMIYIN_DETAIL = "qbb6url://mall/mamiyin/detail";
    String ROUTER_PARENT_RECORD_FOOD = "qbb6url://parent/record/food";
    String ROUTER_PARENT_FAV_LIST = "qbb6url://parent/fav/list";
    String ROUTER_PARENT_RECORD_ADD = "qbb6url://parent/record/add";
    String ROUTER_PARENT_RECORD_SLEEP = "qbb6url://parent/record/sleep";
    String ROUTER_PARENT_RECORD_DIAPER = "qbb6url://parent/record/diaper";
    String ROUTER_PARENT_RECORD_NURSE = "qbb6url://parent/record/nurse";
    String ROUTER_EVENT_TRIAL_REPORT = "qbb6url://event/trial/report";
    String ROUTER_PERSON_INFO = "qbb6url://app/person/info";
    String ROUTER_VIDEO_CLIP = "qbb6url://app/video/clip";
    String ROUTER_AD_PREVIEW = "qbb6url://app/ad/preview";
    /**
     * The TV routes sit under the activity host next to other activity routes rather than under a
     * host of their own.
     */
    String ROUTER_TV_LOGIN = "qbb6url://activity/tv/login";
    String ROUTER_TV_BABY_SELECT = "qbb6url://activity/tv/baby/select";
    String ROUTER_RELATIVE_SELECT_LIST = "qbb6url://activity/relative/select/list";
    String ROUTER_CLOUD_ALBUM = "qbb6url://activity/album";
    String ROUTER_MORE_COLLECT = "qbb6url://app/more/collect";
    String ROUTER_SETTING_NOTIFY = "qbb6url://app/setting/notify";
    String ROUTER_HELP = "qbb6url://help";
    String ROUTER_SETTING_FEEDBACK = "qbb6url://app/setting/feedback";
    String ROUTER_STICKER_EDIT = "qbb6url://app/sticker/edit";
    /**
     * baby/add/mult puts the verb before its qualifier, while baby/create below has no qualifier;
     * the two share only the baby host.
     */
    String ROUTER_ADD_BABY_MULT = "qbb6url://baby/add/mult";
    String ROUTER_BABY_CREATE = "qbb6url://baby/create";
    String ROUTER_BABY_RELATIONSHIP_LIST = "qbb6url://baby/relationship/list";
    String ROUTER_BABY_QRCODE_FOCUS = "qbb6url://baby/qrcode/focus";
    String ROUTER_LARGE_VIEW_AVATAR = "qbb6url://app/largeView/avatar";
    String ROUTER_BASE_LARGE_VIEW = "qbb6url://app/largeView/base";
    String ROUTER_LARGE_VIEW_DELETE = "qbb6url://app/largeView/delete";
    String ROUTER_MEDIA_PICK = "qbb6url://app/media/pick";
    String ROUTER_VIDEO_PLAY = "qbb6url://app/video/play";
    String ROUTER_ACTIVITY_LITCLASS_WORK_DETAIL = "qbb6url://activity/litclass/work/detail";
    String ROUTER_ACTIVITY_LITCLASS_NOTICE_DETAIL = "qbb6url://activity/litclass/notice/detail";
    String ROUTER_BABY_LIST_PARENT_EVA = "qbb6url://baby/list/parent/eva";
    String ROUTER_SELECT_ALBUM = "qbb6url://app/select/album";
    String ROUTER_BABY_INVITE_SEND = "qbb6url://baby/invite/send";
    /**
     * This entry sits under activity/baby rather than the baby host, so a host-based grouping
     * places it with the activity routes.
     */
    String ROUTER_ADD_BABY_RECORD = "qbb6url://activity/baby/add/record";
    String ROUTER_MAIN_TAB = "qbb6url://app/main";
    /**
     * Like event/trial/report/create, this event route ends with a create segment; no other
     * constant extends its path.
     */
    String ROUTER_EVENT_GAME_CREATE = "qbb6url://event/game/create";
}
