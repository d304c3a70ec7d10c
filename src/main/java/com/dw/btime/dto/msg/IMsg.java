/*
 * Groups the constants for messaging: API path strings for messages, message groups, notifications
 * and interaction messages, plus nested holder classes of integer codes for message types,
 * statuses, styles, error codes and push settings. Interface fields are implicitly public static
 * final, and the nested classes are implicitly public static members. Callers therefore use them
 * as IMsg.MsgType.IMRoom and the like, without an instance.
 */
package com.dw.btime.dto.msg;

public interface IMsg {
    /**
     * Each path begins with a slash. These are compile-time constants, so callers inline the
     * string values, and changing a path needs every user to be recompiled.
     */
    String APIPATH_MSG_GET = "/msg/get";
    String APIPATH_MSG_GET_BY_MID = "/msg/get/by/mid";
    String APIPATH_MSG_UPDATE_CHECK_UPDATE = "/msg/update/msgdata/check/update";
    String APIPATH_MSG_CONVERSATION_ADD = "/msg/conversation/add";
    String APIPATH_MSG_GROUP_GET = "/msg/group/get";
    String APIPATH_MSG_GROUP_GET_BY_GID = "/msg/group/get/by/gid";
    String APIPATH_MSG_GROUP_REMOVE_BY_GID = "/msg/group/remove/by/gid";
    String APIPATH_NOTIFICATION_REMOVE = "/notification/remove";

    String APIPATH_MSG_INTERACTION_MSG_GET = "/msg/interaction/msg/get";
    String APIPATH_MSG_INTERACTION_GROUP_GET = "/msg/interaction/group/get";
    String APIPATH_MSG_INTERACTION_MSG_STATIS_REMOVE = "/msg/interaction/msg/statis/remove";


    /**
     * Codes cluster by prefix: 100x IM, 200x Ent, 300x Acti and relative notices, 410x InterLib
     * and InterPtTask, 420x InterComm, 429x InterIdea, 430x to 431x LitClass and teacher joins,
     * 440x Assist, and 5001 Sub. No two constants here share a value, and a new one must keep
     * that.
     */
    class MsgType {
        public static final int IMRoom = 1001;
        public static final int IMUser = 1002;
        public static final int IMService = 1003;
        
        public static final int EntSystem = 2001;
        public static final int EntMaimai = 2002;
        
        public static final int ActiComment = 3001;
        public static final int ActiNew = 3002;
        public static final int ActiQuicklike = 3003;
        public static final int NEW_RELATIVE_BINDED = 3004;
        public static final int NEW_RELATIVE_COPIED = 3005;
        
        public static final int InterLibLikeComment = 4101;
        public static final int InterLibReply2Comment = 4102;
        public static final int InterLibReply2Reply = 4103;
        public static final int InterPtTaskLikeComment = 4104;

        public static final int InterCommFollow = 4201;
        public static final int InterCommLikePost = 4202;
        public static final int InterCommLikeComment = 4203;
        public static final int InterCommCommentPost = 4204;
        public static final int InterCommLikeReply2Comment = 4205;
        public static final int InterCommLikeReply2Reply = 4206;
        public static final int InterCommBrandUserPost = 4207;


        //课程表活动消息
        public static final int LitClassActiComment = 4304;
        //课堂消息
        public static final int LitClassActiNew = 4301;
        /**
         * The classroom codes are declared out of numeric order, 4308 is not assigned, and 4302
         * and 4303 appear further down under the teacher task group.
         */
        public static final int LitClassActiQuicklike = 4305;
        public static final int LitClassNoticeReceive = 4306;
        public static final int LitClassPraiseReceive = 4307;
        public static final int LitClassPraiseRemind = 4309;
        public static final int LitClassStudentSignIn = 4310;
        public static final int LitClassStudentSignOut = 4311;
        //老师：学生提交作业
        public static final int LitClassHomeWorkSubmit = 4313;
        public static final int LitClassHomeWorkRemind = 4312;
        //宝宝：老师留言评语
        public static final int LitClassHomeWorkRemark = 4314;

        // 学生刷卡
        public static final int LitClassStudentCardSign = 4315;
        // 学生请假消息
        public static final int LitClassStudentExchange = 4316;

        //教师与成长信息互动
        public static final int InterIdeaReply2Reply = 4294;
        /**
         * These six idea interaction codes fill 4294 through 4299, just below the 4301 classroom
         * block.
         */
        public static final int InterIdeaReply2Comment = 4295;
        public static final int InterIdeaComment = 4296;
        public static final int InterIdeaLikeComment = 4297;
        public static final int InterIdeaLikeAnswer = 4298;
        public static final int InterIdeaAnswer = 4299;

        //教师任务
        public static final int New_Teacher_Join = 4302;
        public static final int New_Parent_Join = 4303;

        //辅助工具消息
        public static final int AssistTask = 4401;
        public static final int AssistConversationClient = 4402;
        public static final int AssistConversationServer = 4403;
        public static final int AssistEvaluationQuiz = 4404;

        //时间线更新消息
        public static final int Sub = 5001;
    }
    
    class MsgGroupMenuType {
        public static final int READWRITE = 0;
        public static final int READONLY = 1;
    }

    /**
     * MsgStatus and MsgGroupStatus share 0 for normal and 1 for deleted, but only MsgStatus
     * defines 2, as INVISIABLE. UserMsgGroupStatus uses 2 for HIDE, so the same number means
     * different things in different holders.
     */
    class MsgStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int INVISIABLE = 2;
    }

    class MsgGroupStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }

    /**
     * The error codes run consecutively from 8003 to 8007.
     */
    class Error {
        public static final int USER_MSG_ADD_FAILED = 8003;
        public static final int USER_MSG_CONVERSATION_NOT_EXIST = 8004;
        public static final int MSG_DATA_CONVERSATION_ADD_FAILED = 8005;
        public static final int MSG_GROUP_NOT_EXIST = 8006;
        public static final int MSG_OPT_ERROR_QBB6URL = 8007;
    }
    
    /**
     * The hundreds digit encodes the letter group (A is 1, B is 2, C is 3) and the last digit the
     * index, so B3 is 203 and C1 is 301. A has five styles, B four and C three.
     */
    class MsgStyle {
        public static final int A1 = 101;
        public static final int A2 = 102;
        public static final int A3 = 103;
        public static final int A4 = 104;
        public static final int A5 = 105;
        public static final int B1 = 201;
        public static final int B2 = 202;
        public static final int B3 = 203;
        public static final int B4 = 204;
        public static final int C1 = 301;
        public static final int C2 = 302;
        public static final int C3 = 303;
    }

    class UserMsgGroupStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
        public static final int HIDE = 2;
    }

    /**
     * These reserved menu ids are declared long, unlike the int codes elsewhere in this interface,
     * so assigning them to an int needs an explicit cast.
     */
    class ReservedMsgGroupMenu {
        public static final long ASSIST_EVALUATION = 1;
        public static final long ASSIST_TASK = 2;
    }

    /**
     * 交互消息聚合类型
     */
    class InterMsgGroupType {
        public static final int LIKE = 0;
        public static final int FOLLOW = 1;
        public static final int CONTENT = 2;
    }

    /**
     * 推送信息状态
     */
    class OptMsgStatus {
        /**
         * PREPARE is -1, so statuses span -1 through 3, and a range check that starts at 0 would
         * exclude it.
         */
        public static final int PREPARE = -1;
        public static final int NORMAL = 0;
        /**
         * 等待推送
         */
        public static final int WAIT = 1;
        /**
         * 已发送
         */
        public static final int DONE = 2;
        /**
         * 作废
         */
        public static final int STOP = 3;
    }
    /**
     * 推送消息体量
     */
    class OptMsgQuantity {
        /**
         * 普通
         */
        public static final int NORMAL = 0;
        /**
         * 大数据量
         */
        public static final int HUGE = 1;
        /**
         * 全量
         */
        public static final int ALL = 2;
    }

    /**
     * 消息的“添加按钮”样式
     */
    final class MSG_PARENT_PAPER_MENU_LEVEL{
        /**
         * This holder is declared final, unlike the others, so it cannot be subclassed. Its levels
         * start at 1, with no 0 value.
         */
        public static final int LEVEL1 = 1;
        public static final int LEVEL2 = 2;

    }

    /**
     * 社区：Title（品牌 需求标题，例如：已关注 他是小明的爸爸）
     */
    class MSG_TITLE_TYPE{
        /**
         * Unlike the int holders above, these are boxed Integer constants, so they are not
         * compile-time constants and are not inlined. Compare them with equals, since == on two
         * Integer objects tests identity.
         */
        public static final Integer COMMUNITY_FOLLOW = 1;
    }

    /**
     * 社区：Title（品牌 需求标题，例如：已关注 他是小明的爸爸）
     */
    class MSG_TITLE_USER_IDENTITY {
        /**
         * Values 0, 1 and 2 fall inside the Integer cache, so == happens to match autoboxed
         * values, but equals is the dependable comparison.
         */
        public static final Integer NORMAL = 0;
        public static final Integer COMMUNITY_EXPRT = 1; // 育儿专家
        public static final Integer PRINCIPAL_BRAND = 2; // 主理人 品牌
    }

    /**
     * 社区消息：被关注用户关注关系
     */
    class MSG_USER_FOLLOW_RELATION{
        /**
         * FOLLOWED is 0 and UNFOLLOW is 1, so the lower value means the follow exists. These are
         * boxed as well.
         */
        public static final Integer FOLLOWED = 0; // 已关注
        public static final Integer UNFOLLOW = 1; // 未关注
    }
}
