/*
 * Declares int codes that tag the kind of each cell item, grouped into bands: community items from
 * 0 to 32, pregnancy items from 10000 and month items from 30001. The nested PreItemDataType holds
 * a separate, smaller set of codes starting at 100. Nothing here checks the values, so uniqueness
 * within a band depends on each declaration alone.
 */
package com.dw.btime.dto.commons.cell;

public class ICell {
    //Base
    public static final int CELL_ITEM_BASE = 0;
    /**
     * Codes in this band are not contiguous. The values 4, 28 and 29 are unused, and 30 and 32 are
     * declared further down under their own comments.
     */
    public static final int CELL_ITEM_COMMUNITY_POST = 1;
    public static final int CELL_ITEM_COMMUNITY_ADBANNER = 2;
    public static final int CELL_ITEM_COMMUNITY_RECOMMEND_USERS = 3;
    public static final int CELL_ITEM_COMMUNITY_AD_FLOW = 5;
    public static final int CELL_ITEM_COMMUNITY_POST_TAG = 6;
    public static final int CELL_ITEM_COMMUNITY_QUESTION = 7;
    public static final int CELL_ITEM_COMMUNITY_ANSWER = 8;
    public static final int CELL_ITEM_COMMUNITY_EVENT = 9;
    public static final int CELL_ITEM_COMMUNITY_TRIAL = 10;
    public static final int CELL_ITEM_COMMUNITY_H5 = 11;
    public static final int CELL_ITEM_COMMUNITY_POST_TAG_POST = 12;
    public static final int CELL_ITEM_COMMUNITY_POST_TAG_RECOMMEND_USER = 13;
    public static final int CELL_ITEM_COMMUNITY_ARTICLE = 14;
    public static final int CELL_ITEM_COMMUNITY_USER_CARD_POST = 15;
    /**
     * Shares the value 15 with CELL_ITEM_COMMUNITY_USER_CARD_POST, so a comparison against either
     * constant matches both, and a switch cannot list the two as separate case labels.
     */
    public static final int CELL_ITEM_COMMUNITY_USER_HOMEPAGE_ITEM = 15;
    public static final int CELL_ITEM_COMMUNITY_USER_CARD_POST_TAG = 16;
    public static final int CELL_ITEM_COMMUNITY_USER_CARD_POST_ANSWER = 17;
    public static final int CELL_ITEM_COMMUNITY_USER_CARD_POST_EVENT = 18;
    public static final int CELL_ITEM_COMMUNITY_USER_CARD_POST_ARTICLE = 19;
    public static final int CELL_ITEM_COMMUNITY_POST_VIDEO = 20;
    public static final int CELL_ITEM_COMMUNITY_RECOMMEND_USERS_SIMPLE = 21;
    public static final int CELL_ITEM_COMMUNITY_QUESTION_RECOMMEND = 22;
    public static final int CELL_ITEM_COMMUNITY_SEARCH_BRAND_USER_CARD = 23;
    public static final int CELL_ITEM_COMMUNITY_SEARCH_USER_CARD = 24;
    public static final int CELL_ITEM_COMMUNITY_SEARCH_POST_CARD = 25;
    public static final int CELL_ITEM_COMMUNITY_SEARCH_IDEA_CARD = 26;
    public static final int CELL_ITEM_COMMUNITY_POST_TAG_ATTACH = 27;
    /**
     * Declared before 30 and 32 but falls between them by value, so declaration order here is not
     * the order of the codes.
     */
    public static final int CELL_ITEM_COMMUNITY_COMMENT_ALL = 31;

    //积分体系评论相关
    public static final int CELL_ITEM_PT_COMMENT = 30;
    //打卡评论引用帖子
    public static final int CELL_ITEM_COMMUNITY_POST_TAG_CLOCK = 32;

    //PreData
    public static final int CELL_ITEM_PREGNANT_REMIND = 10000;
    /**
     * The values 10001 and 10010 are unused in this band, and CELL_ITEM_PREGNANT_AD (10011) is
     * declared after 10012.
     */
    public static final int CELL_ITEM_PREGNANT_ARTICLE = 10002;
    public static final int CELL_ITEM_PREGNANT_AUDIO = 10003;
    public static final int CELL_ITEM_PREGNANT_RECIPE = 10004;
    public static final int CELL_ITEM_PREGNANT_VIDEO = 10005;
    public static final int CELL_ITEM_PREGNANT_FILE = 10006;
    public static final int CELL_ITEM_PREGNANT_AUDIOALBUM = 10007;
    public static final int CELL_ITEM_PREGNANT_WIKI = 10008;//条目知识
    public static final int CELL_ITEM_PREGNANT_MAIMAI = 10009;//麦麦提
    public static final int CELL_ITEM_PREGNANT_COMMUNITY_POST = 10012;
    public static final int CELL_ITEM_PREGNANT_AD = 10011;
    public static final int CELL_ITEM_PREGNANT_FM = 10013;
    public static final int CELL_ITEM_PREGNANT_KNOWLEDGE = 10014;
    public static final int CELL_ITEM_PREGNANT_AD_ROLL = 10015;
    public static final int CELL_ITEM_PREGNANT_IDEA = 10016;

    //Month Data
    public static final int CELL_ITEM_PARENT_ASSIST_TASK = 30001;
    /**
     * This band runs from 30001 to 30012 with no gaps. Its last two digits match the pregnancy
     * band for ARTICLE, AUDIO, RECIPE, VIDEO, FILE, AUDIOALBUM, WIKI, MAIMAI, AD and
     * COMMUNITY_POST; for example, 10002 and 30002 are both ARTICLE codes.
     */
    public static final int CELL_ITEM_PARENT_ASSIST_ARTICLE = 30002;
    public static final int CELL_ITEM_PARENT_ASSIST_AUDIO = 30003;
    public static final int CELL_ITEM_PARENT_ASSIST_RECIPE = 30004;
    public static final int CELL_ITEM_PARENT_ASSIST_VIDEO = 30005;
    public static final int CELL_ITEM_PARENT_ASSIST_FILE = 30006;
    public static final int CELL_ITEM_PARENT_ASSIST_AUDIOALBUM = 30007;
    public static final int CELL_ITEM_PARENT_ASSIST_WIKI = 30008;
    public static final int CELL_ITEM_PARENT_ASSIST_MAIMAI = 30009;//麦麦提
    public static final int CELL_ITEM_PARENT_ASSIST_TIPS = 30010;//TIPS
    public static final int CELL_ITEM_PARENT_ASSIST_AD = 30011;
    public static final int CELL_ITEM_PARENT_ASSIST_COMMUNITY_POST = 30012;//月龄期帖子

    /**
     * Codes 100 to 102 fall outside every band above, so none of them equals a cell code.
     */
    public static class PreItemDataType {
        public static final int REMIND = 100;
        public static final int ARTICLE = 101;
        public static final int RECIPE = 102;
    }
}
