/*
 * Declares shared constants for the question-and-answer feature and has no methods. It holds
 * integer codes, grouped into nested classes, for statuses, content types, like states,
 * active-mother kinds and error numbers, along with API path strings and two message keys. Every
 * field in an interface is implicitly public, static and final, so callers read these values
 * directly, such as IIdea.AnswerStatus.Recommend. Some classes reuse the same number for different
 * meanings, so a stored code has to be read together with the class it came from.
 */
package com.dw.btime.dto.idea;

public interface IIdea {
    /**
     * SCOPE_HOT and SCOPE_NEW are 0 and 1. As with every interface field they are implicitly
     * public, static and final, so the explicit modifiers change nothing.
     */
    static final int SCOPE_HOT                                      = 0;
    static final int SCOPE_NEW                                      = 1;
    //最热答案内最热回复显示点赞数阈值
    static final int COMMENT_HOT_LIKE_NUM                           = 3;
    //最热答案内回复显示内容并列点赞数
    static final int COMMENT_NUM_WITH_LIKE_NUM                      = 1;
    //大于等于15个回复才有最热回复
    static final int IDEA_COMMENT_NUM_NEED_HOT                      = 15;

    //孕期总天数
    static final int PREGNANCY_TOTAL_DAY_NUM                        = 280;

    /**
     * A class nested in an interface is implicitly public and static, so callers reach these
     * values as IIdea.IsIdeaExpert.IDEA_EXPERT_YES without creating an instance.
     */
    final class IsIdeaExpert{
        public static final int IDEA_EXPERT_NO                      = 0;
        public static final int IDEA_EXPERT_YES                     = 1;
    }

    final class IsActiveMotherNormal{
        public static final int NORMAL                              = 1;
        public static final int ABNORMAL                            = 0;
    }

    /**
     * Most codes here are written as sums, which the compiler folds into constants: NotRecommend
     * is 2, UserDeleted 3, AuditDeleted 4, Limited 9, SYSTEM_AUDIT_WAIT 11, OPERATOR_CHECK 13 and
     * NotRecommendButAward 15. Together with Recommend at 0 and AuditWait at 1, no two names share
     * a value.
     */
    class AnswerStatus {
        public static final int Recommend                           = 0;
        public static final int NotRecommend                        = 1+1;
        public static final int UserDeleted                         = 2+1;
        public static final int AuditDeleted                        = 3+1;
        /**
         * AuditWait is listed out of numeric order. Its value 1 falls between Recommend (0) and
         * NotRecommend (2).
         */
        public static final int AuditWait                           = 1;
        public static final int Limited                             = 8+1;
        public static final int SYSTEM_AUDIT_WAIT                   = 10+1;
        public static final int OPERATOR_CHECK                      = 12+1;
        public static final int NotRecommendButAward                = 14+1;
    }
    
    /**
     * Each name that QuestionStatus shares with AnswerStatus has the same value in both.
     * QuestionStatus adds DISCARD at 12 and SYSTEM_AUDIT_CONETNT at 14, which fill the gaps
     * AnswerStatus leaves around OPERATOR_CHECK (13).
     */
    class QuestionStatus {
        public static final int Recommend                           = 0;
        public static final int NotRecommend                        = 1+1;
        public static final int UserDeleted                         = 2+1;
        public static final int AuditDeleted                        = 3+1;
        public static final int AuditWait                           = 1;
        public static final int Limited                             = 8+1;
        public static final int SYSTEM_AUDIT_WAIT                   = 10+1;
        public static final int DISCARD                             = 11+1;
        public static final int OPERATOR_CHECK                      = 12+1;
        public static final int SYSTEM_AUDIT_CONETNT                = 13+1;
    }

    /**
     * Status numbers its codes differently: DELETE is 2, USER_DELETE 3, HOST_DELETED 5, LIMITED 9
     * and SYSTEM_AUDIT_WAIT 11. So 2 means DELETE here but NotRecommend in the two classes above.
     */
    class Status {
        public static final int NORMAL                              = 0;
        public static final int AUDIT_WAIT                          = 1;
        public static final int DELETE                              = 2;
        public static final int USER_DELETE                         = 3;
        public static final int HOST_DELETED                        = 4 + 1;
        public static final int LIMITED                             = 8 + 1;
        public static final int SYSTEM_AUDIT_WAIT                   = 10 + 1; //系统先过
    }

    /**
     * Content types are 0, 1 and 2, with no gaps.
     */
    class ContentDataType {
        public static final int TEXT                                = 0;
        public static final int PICTURE                             = 1;
        public static final int VIDEO                               = 2;
    }

    /**
     * NORMAL at 0 sits beside the two explicit states, LIKE at 1 and UNLIKE at 2.
     */
    class LikeStatus {
        public static final int NORMAL                              = 0;
        public static final int LIKE                                = 1;
        public static final int UNLIKE                              = 2;
    }

    /**
     * The two item-type codes are 0 and 1. ANSWER_ITEM_TYPE_ANSWER further down is also 1, the
     * same number as IDEA_ITEM_TYPE_QUESTION, so values from the two families cannot be swapped.
     */
    static final int IDEA_ITEM_TYPE_ANSERR                          = 0;
    static final int IDEA_ITEM_TYPE_QUESTION                        = 1;
    /**
     * These codes run 0, 1, 2 and then jump to 5 for INIT; 3 and 4 have no name in this class.
     */
    final class WaitAllocationQuestionStatus {
        public static final int NORMAL                              = 0;
        public static final int HAS_ANSWERED                        = 1;
        public static final int EXCEED_THIRT_DAYS                   = 2;
        public static final int INIT                                = 5;
    }
    /**
     * Baby-type codes start at 1, so 0 has no name here.
     */
    final class WaitAllocationQuestionBabyType {
        public static final int PREGNANCY                           = 1;
        public static final int HAVE_BORN                           = 2;
    }

    /**
     * Error codes are offsets from two bases. Missing question, answer and comment are 16101,
     * 16102 and 16103, and a missing reply is 16114. ALREADY_ACTIVE_MOTHER is 16200 and
     * ACTIVE_MOTHER_URL_EXPIRED is 16201.
     */
    class Error {
        public static final int QUESTION_NOT_EXIST                  = 16100 + 1;
        public static final int ANSWER_NOT_EXIST                    = 16100 + 2;
        public static final int COMMENT_NOT_EXIST                   = 16100 + 3;
        public static final int ALREADY_ACTIVE_MOTHER               = 16200 + 0;
        public static final int ACTIVE_MOTHER_URL_EXPIRED           = 16200 + 1;
        public static final int REPLY_NOT_EXIST                     = 16100 + 14;
    }

    public static final int ANSWER_ITEM_TYPE_ANSWER         = 1;

    /**
     * ANSWER_TOP and ANSWER_UNTOP are 1 and 0, a two-value flag.
     */
    public static final int ANSWER_TOP                       = 1;
    public static final int ANSWER_UNTOP                     = 0;

    /**
     * ActiveMotherType uses 0 for not being one; 1 and 2 are the two kinds.
     */
    class ActiveMotherType {
        public static final int BE_NOT                              = 0;
        public static final int NORMAL                              = 1;
        public static final int EXPERT                              = 2;
    }

    public static final int AUDIT_BLACK                             = 1;

    /**
     * Membership codes start at 1, so 0 has no name here.
     */
    class ActiveMotherStatus {
        public static final int JOIN                                = 1;
        public static final int QUIT                                = 2;
        public static final int DEFRIEND                            = 3;
    }

    /**
     * Uses the same 0 for no, 1 for yes pattern as IsIdeaExpert.
     */
    class AuditAward {
        public static final int NO                                  = 0;
        public static final int YES                                 = 1;
    }

    // 我的问答列表
    public static final String APIPATH_IDEA_USER_QUESTION_LIST_GET              = "/idea/my/question/list";
    // 问答发布
    public static final String APIPATH_IDEA_QUESTION_ADD                        = "/idea/question/add";
    // 问答列表
    public static final String APIPATH_IDEA_QUESTION_LIST                       = "/idea/question/list";
    // 问答详情
    public static final String APIPATH_IDEA_QUESTION_DETAIL_GET                 = "/idea/question/detail/get";
    // 问答详情v1版本
    public static final String APIPATH_IDEA_QUESTION_DETAIL_GET_V1              = "/idea/question/detail/get/v1";
    // 问答回复列表
    public static final String APIPATH_IDEA_REPLY_LIST                          = "/idea/reply/list";
    // 问答回复
    public static final String APIPATH_IDEA_REPLY_ADD                           = "/idea/reply/add";
    // 问答回复删除
    public static final String APIPATH_IDEA_REPLY_DELETE                        = "/idea/reply/delete";
    // 最热问题
    public static final String APIPATH_IDEA_HOT_QUESTION_LIST                   = "/idea/hot/question/list";
    // 问答回答点赞
    public static final String APIPATH_IDEA_ANSWER_LIKE_UPDATE                  = "/idea/answer/like/update";
    // 问答评论点赞
    public static final String APIPATH_IDEA_COMMENT_LIKE_UPDATE                 = "/idea/comment/like/update";
    // 问答列表 新版本
    public static final String APIPATH_IDEA_QUESTION_LIST_V1                    = "/idea/question/list/v1";
    // 搜索相似问题
    public static final String APIPATH_IDEA_SEARCH_SAME_QUESTION_LIST           = "/idea/search/same/question/list";
    // 问答回答添加
    public static final String APIPATH_IDEA_ANSWER_ADD                          = "/idea/answer/add";
    // 问答回答删除
    public static final String APIPATH_IDEA_ANSWER_DELETE                       = "/idea/answer/delete";
    // 评论添加
    public static final String APIPATH_IDEA_COMMENT_ADD                         = "/idea/comment/add";
    // 评论删除
    public static final String APIPATH_IDEA_COMMENT_DELETE                      = "/idea/comment/delete";
    // 评论列表
    public static final String APIPATH_IDEA_COMMENT_LIST                        = "/idea/comment/list";

    /**
     * The uncommented paths from here on fall into groups by prefix: miniprogram, public,
     * /idea/opt/, /idea/internal/ and /opt/console/.
     */
    public static final String APIPATH_IDEA_MINIPROGRAM_QUESTION_LIST          = "/idea/miniprogram/question/list";
    public static final String APIPATH_IDEA_MINIPROGRAM_QUESTION_DETAIL_GET    = "/idea/miniprogram/question/detail/get";

    public static final String APIPATH_IDEA_PUBLIC_QUESTION_DETAIL_GET         = "/idea/public/question/detail/get";

    public static final String APIPATH_IDEA_OPT_REPLY_DELETE                   = "/idea/opt/reply/delete";
    public static final String APIPATH_IDEA_OPT_COMMENT_SENSITIVE              = "/idea/opt/comment/sensitive";
    public static final String APIPATH_IDEA_OPT_COMMENT_DELETE                 = "/idea/opt/comment/delete";
    /**
     * This constant's name has no OPT, but its path sits under /idea/opt/ like its neighbours; the
     * same holds for the next line.
     */
    public static final String APIPATH_IDEA_COMMENT_GET_BY_UID                 = "/idea/opt/comment/getByUid";
    public static final String APIPATH_IDEA_REPLY_GET_BY_UID                   = "/idea/opt/reply/getByUid";
    public static final String APIPATH_IDEA_OPT_ANSWER_BATCH_UPDATE            = "/idea/opt/answer/batch/update";
    public static final String APIPATH_IDEA_OPT_ANSWER_DELETE                  = "/idea/opt/answer/delete";
    public static final String APIPATH_IDEA_OPT_BLACK_USER_ADD                 = "/idea/opt/black/user/add";
    public static final String APIPATH_IDEA_OPT_QUESTION_LIST                  = "/idea/opt/question/list";
    public static final String APIPATH_IDEA_OPT_ANSWER_LIST                    = "/idea/opt/answer/list";
    public static final String APIPATH_IDEA_OPT_ANSWER_GET_BY_ID               = "/idea/opt/answer/get/by/id";
    public static final String APIPATH_IDEA_OPT_ANSWER_UPDATE                  = "/idea/opt/answer/update";

    public static final String APIPATH_IDEA_INTERNAL_ACTIVE_MOTHER_URL_VERIFY      = "/idea/internal/active/mother/url/verify";
    public static final String APIPATH_IDEA_INTERNAL_ACTIVE_MOTHER_ADD             = "/idea/internal/active/mother/add";
    public static final String APIPATH_IDEA_INTERNAL_ACTIVE_MOTHER_RANK_GET        = "/idea/internal/active/mother/rank/get";

    public static final String APIPATH_OPT_CONSOLE_IDEA_ACTIVE_MOTHER_LIST         = "/opt/console/idea/active/mother/list";

    /**
     * These are dotted message keys rather than URL paths, and both share the
     * MSG.IDEA_ANSWER.UPLOAD prefix.
     */
    public static final String MSG_IDEA_ANSWER_UPLOAD_PROGRESS                 = "MSG.IDEA_ANSWER.UPLOAD.PROGRESS";
    public static final String MSG_IDEA_ANSWER_UPLOAD_CREATE_TEMP_FAIL          = "MSG.IDEA_ANSWER.UPLOAD.CREATE.TEMP.FAIL";
}
