/*
 * Gathers the forum's constants in one class: request paths under /forum, with operator paths
 * under /forum/opt, error codes from 9001 to 9030, content status numbers, string scope values for
 * topics and posts, and small integer codes for report, banner, search and operator action types.
 * Several boxed Integer codes are defined as other codes, so one group's values follow from
 * another's. Two path constants hold the same string, and some scope strings repeat between the
 * topic and post groups.
 */
package com.dw.btime.dto.forum;

/**
 * IForum is a class, not an interface, so no type can inherit these constants by implementing it;
 * callers write IForum.X or use a static import.
 */
public class IForum {
    /**
     * The String and int fields are compile-time constants copied into every class that reads
     * them, so a changed value needs those classes recompiled; the Integer fields further down are
     * not constants in that sense and are read at run time.
     */
    public static final String APIPATH_FORUM_HELP_TOPICS_SEARCH       = "/forum/topic/help/search";          // 求助主题搜索
    public static final String APIPATH_FORUM_ITEMS_SEARCH      	      = "/forum/items/search";               // 社区搜索
    public static final String APIPATH_FORUM_NOTIFICATION_GET         = "/forum/notification/get";           // 获取社区通知列表
    public static final String APIPATH_FORUM_NOTIFICATION_REMOVE      = "/forum/notification/remove";        // 社区通知阅读确认

    public static final String APIPATH_TOPIC_NEW                      = "/forum/topic/new";                  //  体验分享, 提问, 点子
    public static final String APIPATH_TOPIC_UPDATE                   = "/forum/topic/update";               //  体验分享, 提问, 点子修改
    public static final String APIPATH_TOPIC_DELETE                   = "/forum/topic/delete";               //  体验分享, 提问, 点子删除
    public static final String APIPATH_TOPIC_VIEWED                   = "/forum/topic/viewed";
    public static final String APIPATH_USER_INFO_GET                   = "/forum/user/info/get";

    public static final String APIPATH_POST_NEW                       = "/forum/post/new";                   //  体验回复
    public static final String APIPATH_POST_DELETE                    = "/forum/post/delete";                //  体验回复删除
    public static final String APIPATH_REPORT                         = "/forum/report";                     //  举报

    public static final String APIPATH_TOPIC_GET                      = "/forum/topic/get";                  // 获取主贴, 提问, 点子
    public static final String APIPATH_TOPIC_GET_BY_ID                = "/forum/topic/get/by/id";            // 根据topicId获取topic
    public static final String APIPATH_TOPIC_FAVORITE_ADD             = "/forum/topic/favorite/add";         // 收藏加入
    public static final String APIPATH_TOPIC_FAVORITE_REMOVE          = "/forum/topic/favorite/remove";      // 收藏移除
    public static final String APIPATH_TOPIC_RECOMMAND_LIST_GET       = "/forum/topic/recommand/list/get";   // 推荐主题列表获取
    public static final String APIPATH_TOPIC_RECEIVED_UPDATE          = "/forum/topic/received/update";      // 收到的主题更新

    public static final String APIPATH_POST_GET                       = "/forum/post/get";                   // 获取回帖
    public static final String APIPATH_GROUP_ADD                      = "/forum/group/add";                  // 小组加入
    public static final String APIPATH_GROUP_DELETE                   = "/forum/group/delete";               // 小组退出
    public static final String APIPATH_GROUP_DETAIL_GET               = "/forum/group/detail/get";           // 小组详情获取
    public static final String APIPATH_GROUP_LIST_GET                 = "/forum/group/list/get";             // 小组列表获取
    public static final String APIPATH_GROUP_TAGS_GET                 = "/forum/group/tags/get";             // 小组tag列表获取
    public static final String APIPATH_GROUP_CREATE                   = "/forum/group/create";               // 小组创建
    public static final String APIPATH_GROUP_GET                      = "/forum/group/get";                  // 小组推荐获取

    public static final String APIPATH_GROUP_HOST_APPLY               = "/forum/group/host/apply";           // 组长申请

    /**
     * Every path from here to the end of this block sits under /forum/opt/, apart from the
     * user-facing paths above.
     */
    public static final String APIPATH_OPERATOR_BANNER_ADD            = "/forum/opt/banner/add";             // 添加banner
    public static final String APIPATH_OPERATOR_BANNERS_GET           = "/forum/opt/banners/get";            // 获取banner列表
    public static final String APIPATH_OPERATOR_BANNER_RESET          = "/forum/opt/banner/reset";           // 更新banner列表
    public static final String APIPATH_OPERATOR_BLACKLIST_ADD         = "/forum/opt/blacklist/add";          // 加入黑名单
    public static final String APIPATH_OPERATOR_BLACKLIST_GET         = "/forum/opt/blacklist/get";          // 获取黑名单列表
    public static final String APIPATH_OPERATOR_BLACKLIST_REMOVE      = "/forum/opt/blacklist/remove";       // 移除黑名单
    public static final String APIPATH_OPERATOR_GROUPS_GET            = "/forum/opt/groups/get";             // 获取小组列表
    public static final String APIPATH_OPERATOR_GROUPS_GET_BY_PAGE    = "/forum/opt/groups/get/byPage";      // 分页获取小组列表
    public static final String APIPATH_OPERATOR_GROUP_HOST_ADD        = "/forum/opt/group/host/add";         // 添加组长
    public static final String APIPATH_OPERATOR_GROUP_HOST_DELETE     = "/forum/opt/group/host/delete";      // 删除组长
    public static final String APIPATH_OPERATOR_GROUP_HOST_IGNORE     = "/forum/opt/group/host/ignore";      // 忽略组长申请
    public static final String APIPATH_OPERATOR_GROUP_HOST_APPROVE    = "/forum/opt/group/host/approve";     // 批准组长申请
    public static final String APIPATH_OPERATOR_GROUP_HOST_APPLY_LIST_GET    = "/forum/opt/group/host/apply/get"; // 获取组长申请列表
    public static final String APIPATH_OPERATOR_GROUP_RESET           = "/forum/opt/group/reset";            // 更新小组列表
    public static final String APIPATH_OPERATOR_GROUP_TAG_GET         = "/forum/opt/group/tag/get";          // 获取小组tag列表
    public static final String APIPATH_OPERATOR_GROUP_TAG_RESET       = "/forum/opt/group/tag/reset";        // 更新小组tag列表
    public static final String APIPATH_OPERATOR_GROUP_UPDATE          = "/forum/opt/group/update";           // 更新小组
    public static final String APIPATH_OPERATOR_POST_DEL              = "/forum/opt/post/del";               // 运营删除回帖
    /**
     * Holds the same string as APIPATH_OPT_POST_GET below, so both names point at one path;
     * changing one value leaves the other on the old path.
     */
    public static final String APIPATH_OPERATOR_POST_GET              = "/forum/opt/post/get";               // 运营根据关键字获取回帖
    public static final String APIPATH_OPERATOR_POST_IGNORE           = "/forum/opt/post/ignore";            // 忽略举报的回帖
    public static final String APIPATH_OPERATOR_REPORT_NUM_GET        = "/forum/opt/report/num/get";         // 获取举报的条数
    public static final String APIPATH_OPERATOR_SELECTED_ADD          = "/forum/opt/selected/add";           // 加入精选
    public static final String APIPATH_OPERATOR_SELECTED_REMOVE       = "/forum/opt/selected/remove";        // 取消精选
    public static final String APIPATH_OPERATOR_SILENCED_ADD          = "/forum/opt/silenced/add";           // 禁言
    /**
     * Both the put-top and the remove-top paths sit under /forum/opt/put/; the remove path ends in
     * put/remove rather than a top-specific segment.
     */
    public static final String APIPATH_OPERATOR_TOP_PUT               = "/forum/opt/put/top";                // 置顶
    public static final String APIPATH_OPERATOR_TOP_REMOVE            = "/forum/opt/put/remove";             // 取消置顶
    public static final String APIPATH_OPERATOR_TOPIC_DEL             = "/forum/opt/topic/del";              // 删除主题(体验,讨论)
    public static final String APIPATH_OPT_POST_GET                   = "/forum/opt/post/get";               // 运营获取回帖
    public static final String APIPATH_OPT_TOPIC_GET                  = "/forum/opt/topic/get";              // 运营根据关键字获取主题
    public static final String APIPATH_OPT_TOPIC_STATUS_UPDATE        = "/forum/opt/topic/status/update";     // 运营修改主题的状态
    public static final String APIPATH_OPT_POST_STATUS_UPDATE         = "/forum/opt/post/status/update";     // 运营修改跟帖的状态
    public static final String APIPATH_OPT_USER_STATIS_GET            = "/forum/opt/user/statis/get";        // 运营获取用户的汇总信息
    public static final String APIPATH_OPT_SERIAL_LIST_GET            = "/forum/opt/serials/get";
    public static final String APIPATH_OPERATOR_TOPIC_IGNORE          = "/forum/opt/topic/ignore";           // 忽略主题(体验,讨论)
    public static final String APIPATH_OPERATOR_TOPIC_NEW             = "/forum/opt/topic/new";              // 新建体验分享或提问
    public static final String APIPATH_OPERATOR_TOPIC_POST_NEW        = "/forum/opt/topic/post/new";         // 新建回贴
    public static final String APIPATH_OPERATOR_TOPIC_RECOMMEND_ADD   = "/forum/opt/topic/recommend/add";    // 加入热门推荐
    public static final String APIPATH_OPERATOR_TOPIC_UPDATE          = "/forum/opt/topic/update";           // 更新主题(体验,讨论)

    /**
     * Error codes are not contiguous: 9001–9010, 9020–9022, 9025–9027 and 9030 are used, leaving
     * 9011–9019, 9023–9024 and 9028–9029 free in this class.
     */
    public static final int ERR_TOPIC_NOT_EXISTED                = 9001;       // 主题不存在
    public static final int ERR_POST_NOT_EXISTED                 = 9002;       // 回复不存在
    public static final int ERR_REPLY_IS_NOT_EMPTY               = 9003;       // 主帖下有回帖不允许删除
    public static final int ERR_ALREADY_IS_FAVORITE               = 9004;       // 已经收藏过不能再收藏
    public static final int ERR_USER_IS_BLACKED                   = 9005;
    public static final int ERR_TOPIC_CANNOT_DELETE              = 9006; // 不允许删除主题
    public static final int ERR_TOPIC_IS_SELECTED                = 9007; // 主题是精华
    public static final int ERR_TOPIC_IS_TOPED                   = 9008; // 主题已经被置顶
    public static final int ERR_GROUP_HAS_ADDED                  = 9009; // 此小组已经添加
    public static final int ERR_USER_IS_SILENCED                  = 9010; // 此用户已经被禁言
    public static final int ERR_GROUP_NOT_EXISTED                = 9020; // 小组不存在
    public static final int ERR_GROUP_STATUS_ERROR               = 9021; // 小组状态错误
    public static final int ERR_GROUP_HAS_OVERFLOW               = 9022; // 小组成员数已满
    public static final int ERR_GROUP_IS_AUDIT_WAIT               = 9025; // 小组审核中
    public static final int ERR_GROUP_IS_AUDIT_REJECT             = 9026; // 小组审核失败
    public static final int ERR_GROUP_IS_AUDIT_DELETED            = 9027; // 小组已被审核删除
    public static final int ERR_IDENTIFICATION_FAILED                   = 9030; //敏感词检测未通过


    /**
     * Status numbers run 0 to 5 and then jump to 10 for the content-review hint state, so a range
     * check such as status <= 5 does not take in that state.
     */
    public static final int STATUS_NORMAL = 0;                  // 正常
    public static final int STATUS_AUDIT_WAIT = 1;              // 等待审核
    public static final int STATUS_AUDIT_REJECT = 2;            // 审核拒绝
    public static final int STATUS_USER_DELETED = 3;            // 用户删除
    public static final int STATUS_AUDIT_DELETED = 4;           // 审核删除
    public static final int STATUS_HOST_DELETED = 5;           // 组长删除
    public static final int STATUS_CONTENT_TS = 10;             // 此状态为内容审核提示状态


    /**
     * TOPIC_SCOPE_ALL holds optbypage, not all; the text all appears only in POST_SCOPE_ALL.
     */
    public static final String TOPIC_SCOPE_ALL                      = "optbypage";      // 全部
    public static final String TOPIC_SCOPE_USERALL                  = "user_all";
    public static final String TOPIC_SCOPE_SELECTED                 = "selected"; // 精华
    public static final String TOPIC_SCOPE_RECOMMAND               = "recommand"; // 推荐
    public static final String TOPIC_SCOPE_LATEST                    = "latest"; // 最新
    public static final String TOPIC_SCOPE_HOT                    = "hot"; // 热门
    public static final String TOPIC_SCOPE_REPORT                    = "report"; // 举报
    public static final String TOPIC_SCOPE_NEED_HELP               = "need_help"; // 提问
    public static final String TOPIC_SCOPE_SAME_CITY               = "same_city"; // 同城
    public static final String TOPIC_SCOPE_SAME_AGE               = "same_age"; // 同龄
    public static final String TOPIC_SCOPE_LATEST_REPLAY                 = "latest_reply"; // 最新回复
    public static final String TOPIC_SCOPE_WITHOUT_POST             = "without_post"; // 从未回复
    public static final String TOPIC_SCOPE_FAVORITE             = "favorite"; // 收藏
    public static final String TOPIC_SCOPE_REPLY             = "reply"; // 回复我的
    public static final String TOPIC_SCOPE_OWNED             = "owned"; // 我的主题
    public static final String TOPIC_SCOPE_AUDIT_WAIT             = "audit_wait"; // 审核中
    public static final String TOPIC_SCOPE_AUDIT_REJECT             = "audit_reject"; // 审核不通过
    /**
     * latest_opt differs from latest, so TOPIC_SCOPE_OPT_LATEST and TOPIC_SCOPE_LATEST stay
     * distinct values.
     */
    public static final String TOPIC_SCOPE_OPT_LATEST             = "latest_opt"; // 最新
    public static final String TOPIC_SCOPE_OPT_MOVE             = "move"; // 移动到组中的主题

    /**
     * GROUP_TOPIC_ALL is a plain int 0, not one of the string scopes above.
     */
    public static final int GROUP_TOPIC_ALL                     = 0; //全部

    /**
     * Boxed Integer, not int: == between two Integer objects compares references, so equals or
     * unboxing is the sure comparison. Values 0–3 are also the base that the banner, search and
     * operator codes below are built from.
     */
    public static final Integer REPORT_TYPE_USER        = 0;
    public static final Integer REPORT_TYPE_TOPIC      = 1;
    public static final Integer REPORT_TYPE_POST        = 2;
    public static final Integer REPORT_TYPE_GROUP        = 3;

    /**
     * Piece types 0, 1 and 2 are plain ints and take no value from the Integer codes.
     */
    public static final int POST_PIECE_TYPE_TEXT = 0;
    public static final int POST_PIECE_TYPE_PHOTO = 1;
    public static final int POST_PIEC_TYPE_WEBVIEW = 2;

    /**
     * Banner action codes reuse the report codes, so NOACTION is 0, WEBVIEW 1, BROWSER 2 and TOPIC
     * 3, while APPSTORE 4 and MODEL 10 are set directly; changing a REPORT_TYPE value moves the
     * matching banner code with it.
     */
    public static final Integer FORUM_BANNER_NOACTION = REPORT_TYPE_USER;
    public static final Integer FORUM_BANNER_WEBVIEW = REPORT_TYPE_TOPIC;
    public static final Integer FORUM_BANNER_BROWSER = REPORT_TYPE_POST;
    public static final Integer FORUM_BANNER_TOPIC = REPORT_TYPE_GROUP;
    public static final Integer FORUM_BANNER_APPSTORE = 4;
    public static final Integer FORUM_BANNER_MODEL = 10;
    /**
     * Search codes go one link further: FORUM_SEARCH_TYPE_TOPIC is FORUM_BANNER_WEBVIEW, which is
     * REPORT_TYPE_TOPIC, so 1; FORUM_SEARCH_TYPE_GROUP is FORUM_BANNER_BROWSER, so 2, not the 3 of
     * REPORT_TYPE_GROUP.
     */
    public static final Integer FORUM_SEARCH_TYPE_TOPIC = FORUM_BANNER_WEBVIEW;
    public static final Integer FORUM_SEARCH_TYPE_GROUP = FORUM_BANNER_BROWSER;

    /**
     * Banner sizes are a separate int scale from 0 to 2 and take no value from the banner action
     * codes.
     */
    public static final int BANNER_TYPE_LARGE = 0;
    public static final int BANNER_TYPE_MIDDLE = 1;
    public static final int BANNER_TYPE_SMALL = 2;

    public static final int CONTENT_TYPE_BANNER = 30000;

    /**
     * These codes sit up to three links deep: USER_ADD_BLACK is FORUM_SEARCH_TYPE_TOPIC, then
     * FORUM_BANNER_WEBVIEW, then REPORT_TYPE_TOPIC, so 1; TOPIC_DELETE reaches REPORT_TYPE_POST,
     * so 2; POST_DELETE is FORUM_BANNER_TOPIC, which is REPORT_TYPE_GROUP, so 3. Static fields are
     * set in text order, and each of these reads only fields above it, so all hold their values
     * once the class is initialized.
     */
    public static final Integer FORUM_OPT_USER_ADD_BLACK = FORUM_SEARCH_TYPE_TOPIC;
    public static final Integer FORUM_OPT_TOPIC_DELETE = FORUM_SEARCH_TYPE_GROUP;
    public static final Integer FORUM_OPT_POST_DELETE = FORUM_BANNER_TOPIC;

    /**
     * latest here is the same text as TOPIC_SCOPE_LATEST, so a bare string does not show which
     * group it came from; all belongs only to this group.
     */
    public static final String POST_SCOPE_LATEST                      = "latest"; // 最新
    public static final String POST_SCOPE_ALL                      = "all"; // 全部
    public static final String POST_SCOPE_PHOTO                      = "photo"; // 图片
    public static final String POST_SCOPE_LANDLORD                      = "landlord"; // 楼主
}
