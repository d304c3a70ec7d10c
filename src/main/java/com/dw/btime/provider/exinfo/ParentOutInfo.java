/*
 * Groups string constants with two nested classes of int codes. Keys match only as exact strings,
 * so values whose casing or spelling differs from the constant's name must always be used through
 * the constant. As interface members, the fields are public static final, and the nested classes
 * are public and static.
 */
package com.dw.btime.provider.exinfo;

//亲子外部调用信息
public interface ParentOutInfo {
    String QBB_JUMP = "qbb_jump";

    String IDEA_ROUTER = "router";
    String EXTRA_IDEA_AID = "idea_aid";
    String EXTRA_IDEA_FROM_COMMENT = "idea_from_comment";
    String EXTRA_PARENTING_SOURCE = "parent_source";
    String EXTRA_PARENT_REFINISHED = "reFinished";
    String EXTRA_PARENT_QUIZ = "quiz";
    String EXTRA_PARENT_RID = "extra_rid";
    String EXTRA_PARENT_BID = "extra_bid";
    String EXTRA_SRC = "src";
    String EXTRA_CARD_TYPE = "card_type";
    String KEY_PUID = "key_puid";
    String KEY_AID = "key_aid";
    String KEY_QID = "key_qid";
    String KEY_IS_FROM_HOT = "key_is_from_hot";
    String KEY_QUESTION_DETAIL_KEY = "key_question_detail_key";
    String KEY_ANSWER_DETAIL_SINGLE_MODE = "key_answer_detail_single_mode";
    String KEY_ANSWER_UID = "key_answer_uid";
    String KEY_FROM_QUESTION_DETAIL = "key_from_question_detail";
    String KEY_SHOW_LOCAL = "key_show_local";
    /**
     * The value is key_question, without the _title that the constant's name carries.
     */
    String KEY_QUESTION_TITLE = "key_question";
    String KEY_IS_NEED_ANSWER_TOP = "key_is_need_answer_top";
    String KEY_SCROLL_TO_COMMENT = "key_scroll_to_comment";
    String EXTRA_PARENT_RECORD_SHOW_TIP = "extra_record_show_tip";
    /**
     * The value is upper case and omits PARENT, unlike the constant's name.
     */
    String EXTRA_PARENT_RECORD_SHOW_DELETE = "EXTRA_RECORD_SHOW_DELETE";
    String EXTRA_PARENTING_PUID = "parenting_puid";
    /**
     * The value is the capitalised word From, not a key_ prefixed string like its neighbours.
     */
    String KEY_FROM_COMMUNITY = "From";
    String EXTRA_TASK_DETAIL_TASK_ID = "extra_task_detail_task_id";
    String EXTRA_TASK_DETAIL_BID = "extra_task_detail_bid";
    String EXTRA_TASK_DETAIL_SOURCE = "extra_task_detail_source";
    String EXTRA_TASK_DETAIL_GROUP_TYPE = "extra_task_detail_group_type";
    String EXTRA_TASK_DETAIL_DIRECT_TYPE = "extra_task_detail_direct_Type";
    String EXTRA_TASK_DETAIL_SECRET = "extra_task_detail_secret";
    String EXTRA_TREASURY_FM_ID = "treasury_fm_id";
    String EXTRA_TREASURY_CATE_ID = "treasury_cate_id";
    String EXTRA_TREASURY_FROM = "treasury_from";
    String EXTRA_TREASURY_TAG_NAME = "treasury_tag_name";
    String EXTRA_TREASURY_TAG_ID = "treasury_tag_id";
    String EXTRA_TREASURY_AUDIO_IS_SINGLE = "treasury_audio_is_single";
    String EXTRA_TASK_DETAIL_SELECT_TIME = "extra_task_detail_select_time";
    String EXTRA_TASK_DETAIL_PLAN_ID = "extra_task_detail_plan_id";
    String EXTRA_WEEK = "extra_week";

    String SECRET_CHAPTER = "secret_chapter";

    String EXTRA_START_TIME = "extra_start_time";
    String EXTRA_END_TIME = "extra_end_time";

    /**
     * These are int codes from 1 to 9, one per idea page or action as the inline notes say.
     * Nothing else in this code gives them meaning.
     */
    class IdeaType {
        public static final int TYPE_HOT_IDEA = 1;//热门帖子
        public static final int TYPE_NEWEST_IDEA = 2;//最新帖子
        public static final int TYPE_QUESTION_DETAIL = 3;//问题详情
        public static final int TYPE_ANSWER_DETAIL = 4;//回答详情
        public static final int TYPE_ADD_QUESTION = 5;//发问题
        public static final int TYPE_ADD_ANSWER = 6;//添加回答
        public static final int TYPE_ADD_QUESTION_RESULT = 7;//发问题结果
        public static final int TYPE_PARENT_HOT_IDEA = 8;//问答--热门回答
        public static final int TYPE_PARENT_NEWEST_IDEA = 9;//问答--最新回答
    }

    /**
     * These are two int codes, 1 and 2, for the evaluation list and detail pages. They reuse
     * IdeaType's values 1 and 2, so a bare int alone does not tell which class it came from.
     */
    class ParentAssistJumpType {
        public static final int TYPE_EVALUATION_LIST = 1;//孕育评估列表页
        public static final int TYPE_EVALUATION_DETAIL = 2;//孕育评估详情页
    }
}
