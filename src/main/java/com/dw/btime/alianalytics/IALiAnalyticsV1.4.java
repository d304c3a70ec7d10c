package com.dw.btime.alianalytics;

/**
 * Holds the page names as plain string constants. Each value is the identifier that gets recorded,
 * not the Java name, so renaming a constant changes nothing outside the code, while editing a
 * value splits that page's history into an old name and a new one. These are compile-time
 * constants, which Java copies into every class that reads them, so after changing a value every
 * user must be recompiled or it keeps the old text.
 */
public class IALiAnalyticsV1 {
    /**
     * Two constants with the same value could not be told apart wherever the string is used. Give
     * each new page its own value.
     */
    public static final String ALI_PAGE_QBB_TIMELINE = "Qbb_Timeline";
    public static final String ALI_PAGE_QBB_ACTIVITY_DETAIL = "Qbb_Activity_Detail";//活动详情
    public static final String ALI_PAGE_PHOTO_LARGE_VIEW = "Photo_Largeview";// 图片大图显示
    public static final String ALI_PAGE_QBB_ADD_RECORD_SHARE = "Qbb_Add_Record_Share";//添加分享
    public static final String ALI_PAGE_QBB_ADD_RECORD = "Qbb_Add_Record";//添加记录

    public static final String ALI_PAGE_PREGNANT = "Pregnant";//孕期
    public static final String ALI_PAGE_PREGNANT_DIARY = "Pregnant_Diary";//编辑孕育日记
    public static final String ALI_PAGE_PREGNANT_CUSTOM_INSPECTION = "Pregnant_Custom_Inspection";//自定义产检项目页
    public static final String ALI_PAGE_PREGNANT_INSPECTION_RECORD = "Pregnant_Inspection_Record";//产检记录页
    public static final String ALI_PAGE_PREGNANT_INSPECTION_ADD = "Pregnant_Inspection_Add";//添加产检页
    public static final String ALI_PAGE_PREGNANT_INVITE = "Pregnant_Invite";//先生（太太）加入页面
    public static final String ALI_PAGE_PREGNANT_PROJECT_ADD = "Pregnant_Project_Add";//添加项目页
    public static final String ALI_PAGE_PREGNANT_INDEX_ADD = "Pregnant_Index_Add";//根据产检结果添加记录

    public static final String ALI_PAGE_IM_SERVICE = "IM_Service";//IM 服务号列表页
    public static final String ALI_PAGE_IM_USER_OPER = "IM_User_Oper";//IM 转移成员
    public static final String ALI_PAGE_IM_USER_DETAIL = "IM_User_Detail";//IM 用户详情
    public static final String ALI_PAGE_IM_SHARE_LIST = "IM_Share_List";//IM 分享列表
    public static final String ALI_PAGE_IM_SEARCH = "IM_Search";//IM一级搜索界面
    public static final String ALI_PAGE_IM_RELATIVE_SEARCH = "IM_Relative_Search";//IM 二级搜索界面
    public static final String ALI_PAGE_IM_ROOM = "IM_Room";//IM 群聊
    public static final String ALI_PAGE_IM_ROOM_INFO = "IM_Room_Info";//IM 群信息
    public static final String ALI_PAGE_IM_ROOM_LIST = "IM_Room_List";//IM 群列表
    public static final String ALI_PAGE_IM_ROOM_USER_LIST = "IM_Room_User_List";//IM 群成员列表
    public static final String ALI_PAGE_IM_ROOM_USER_SEARCH = "IM_Room_User_Search";//IM 群成员搜索
    /**
     * The value is all lower case, unlike the other values. Keep it that way, or it becomes a new
     * identifier.
     */
    public static final String ALI_PAGE_LOCAL_GALLERY = "local_gallery";//本地相册
    public static final String ALI_PAGE_QBB_FIRSTTIME = "Qbb_FirstTime";
    public static final String ALI_PAGE_ORIGIN = "Origin";//首页

    /**
     * The value mixes a lower-case "news" with upper-case words elsewhere. Comparison of strings
     * is case-sensitive, so "Qbb_Preg_News" would be a different page.
     */
    public static final String ALI_PAGE_PREGNANT_NEWS = "Qbb_Preg_news";//备孕资讯
    public static final String ALI_PAGE_PREGNANT_BABY_INFO = "Qbb_PregBaby_Info";//宝宝信息

    public static final String ALI_PAGE_PGNT_PARENT = "Pregnant_Parenting";//备孕育儿
    public static final String ALI_PAGE_PREGNANT_WEIGHT = "Pregnant_Weight";//体重
    public static final String ALI_PAGE_MERGR_BABY = "Merge_Baby";//宝宝列表页

    public static final String ALI_PAGE_QBB_BABY_INFO = "Qbb_Baby_Info";
    public static final String ALI_PAGE_QBB_VACCIN = "Qbb_Vaccin";//疫苗接种
    public static final String ALI_PAGE_QBB_VACCINE_ADD_LIST = "Qbb_Vaccine_Add_List";//疫苗添加
    public static final String ALI_PAGE_QBB_VACCIN_DETAIL = "Qbb_Vaccin_Detail";//疫苗详情
    public static final String ALI_PAGE_QBB_VACCIN_ADD = "Qbb_Vaccin_Add";//疫苗添加 根据month
    public static final String ALI_PAGE_QBB_BABY_INFO_EDIT = "Qbb_Baby_Info_Edit";//宝宝编辑
    public static final String ALI_PAGE_QBB_CLOUD_ALBUM = "Qbb_Cloud_Album";
    public static final String ALI_PAGE_QBB_GROWTH = "Qbb_Growth";//成长档案
    public static final String ALI_PAGE_QBB_RELATIVE_LIST = "Qbb_Relative_List";//联系成员
    public static final String ALI_PAGE_QBB_RELATIVE_LIST_CHOOSE = "Qbb_Relative_List_Choose";//联系成员，选择
    public static final String ALI_PAGE_MY_COURSE_LIST = "My_Course_List";//我的课程列表页

    //资讯
    public static final String ALI_PAGE_NEWS_LIST = "News_List";//资讯列表
    public static final String ALI_PAGE_NEWS_COLLECTION_LIST = "News_Collection_List";//资讯收藏列表
    public static final String ALI_PAGE_NEWS_COLLECTION_SEARCH = "News_Collection_Search";//资讯收藏搜索结果
    public static final String ALI_PAGE_NEWS_ITEM_DETAIL = "News_Item_Detail";//资讯详情

    //小课堂
    public static final String ALI_PAGE_LITCLASS_TIMELINE = "LitClass_TimeLine";
    public static final String ALI_PAGE_LITCLASS_CHECKIN = "LitClass_Checkin";//签到
    public static final String ALI_PAGE_LITCLASS_NOTICE_LIST = "LitClass_Notice_List";//通知列表
    public static final String ALI_PAGE_LITCLASS_BIND_CARD = "LitClass_Bind_Card";//绑定卡
    public static final String ALI_PAGE_LITCLASS_INFO = "LitClass_Info";//早教告示页


    //成长档案菜单
    public static final String ALI_PAGE_LIFE = "Life";//生活记录
    public static final String ALI_PAGE_LIB_MAIN = "Lib_Main";//知识库主页
    public static final String ALI_PAGE_PARENTING_LIBRARY = "Parenting_Library";//育儿知识库主页
    public static final String ALI_PAGE_PT_TASK_ADD_COMMENT = "Pt_Task_Add_Comment";//添加评论页
    public static final String ALI_PAGE_PASTER_BOARD_BIND = "Paster_Board_Bind";//绑定贴纸板
    public static final String ALI_PAGE_PARENT_TASK_LIST_MAIN = "Parent_Task_List_Main";//任务列表主页
    public static final String ALI_PAGE_PARENT_TASK_LIST = "Parent_Task_List";//任务列表页
    public static final String ALI_PAGE_PARENT_EVA_BABY_LIST = "Parent_Eva_Baby_List";//评估宝宝列表

    public static final String ALI_PAGE_PARENT_ASSIST_EVALUATION = "Parent_Assist_Evaluation";//第一次进入评估tab
    public static final String ALI_PAGE_PARENT_ASSIST_EVALUATION_DONE = "Parent_Assist_Evaluation_Done";//评估完成，查看评估结果
    public static final String ALI_PAGE_PARENT_TASK_DONE = "Parent_Task_Done";//完成任务首页
    public static final String ALI_PAGE_PARENTING_TASK_PRO_ITEM_LIST = "Parenting_Task_Pro_Item_List";//疾病列表
    /**
     * This value starts with "Parent_" while the line above starts with "Parenting_", although
     * both names start with PARENTING. Prefix searches over these values have to cover both
     * spellings.
     */
    public static final String ALI_PAGE_PARENTING_TASK_PRO_DETAIL = "Parent_Task_Pro_Detail";//项目详情
    public static final String ALI_PAGE_PARENTING_TASK_PRO_DONE = "Parent_Task_Pro_Done";//项目任务完成页
    public static final String ALI_PAGE_PARENT_ASSIST = "Parent_Assist";//评估成长
    public static final String ALI_PAGE_PARENT_ASSIST_EMOTION_DONE = "Parent_Assist_Emotion_Done";//评估情绪
    /**
     * The value has a "Parent_Assist_" prefix that the constant name does not, and so does the
     * value on the next line. Search records by the value.
     */
    public static final String ALI_PAGE_PARENT_DAILY_NEWS_HISTORY = "Parent_Assist_Daily_News_History";//历史推荐
    public static final String ALI_PAGE_PARENT_TASK_PREVIEW = "Parent_Assist_Task_Preview";//项目对应的任务预览页面
    public static final String ALI_PAGE_PARENT_ASSIST_TASK_DETAIL = "Parent_Assist_Task_Detail";//项目对应的任务
    public static final String ALI_PAGE_PARENT_ASSIST_COMPLETE_TASK_LIST = "Parent_Assist_Complete_Task_List";//应用任务的已完成项目
    public static final String ALI_PAGE_PARENT_COMPLETE_TASK_LIST = "Parent_Complete_Task_List";//任务指南页已精通列表
    public static final String ALI_PAGE_PARENT_RECORD_HISTORY = "Parent_Record_History";//记录历史
    public static final String ALI_PAGE_PARENT_RECORD_FEEDING = "Parent_Record_Feeding";//辅食记录
    public static final String ALI_PAGE_PARENT_BABY_SETTING = "Parent_Baby_Setting";//宝宝档案添加

    //top - left side bar
    public static final String ALI_PAGE_LOGIN = "Login";//登陆页面
    public static final String ALI_PAGE_LOGIN_FAST = "Login_Fast";
    public static final String ALI_PAGE_LOGIN_EMAIL = "Login_Email";
    /**
     * The value says "Personal", the name says PERSON, and the neighbouring values use "Person_".
     * Only the value is recorded.
     */
    public static final String ALI_PAGE_PERSON_RECOMMEND = "Personal_Recommend";//个人中心 我的推荐 邀请页面
    public static final String ALI_PAGE_PERSON_INFO = "Person_Info";//个人信息
    public static final String ALI_PAGE_PERSON_INFO_INPUT = "Person_Info_Input";//个人信息自定义文本输入页面
    public static final String ALI_PAGE_MESSAGE = "Message";//消息页面
    public static final String ALI_PAGE_MESSAGE_ACTIVITY = "Message_Activity";//消息页面-亲子动态
    public static final String ALI_PAGE_MESSAGE_ACTIVITY_DETAIL = "Message_Activity_Detail";//消息页面-亲子动态详情
    public static final String ALI_PAGE_MESSAGE_INTERACTION = "Message_Interaction";//消息页面-互动消息
    public static final String ALI_PAGE_MESSAGE_INTERACTION_LIKE = "Message_Interaction_Like";//消息页面-互动消息 赞
    public static final String ALI_PAGE_MESSAGE_INTERACTION_FOLLOW = "Message_Interaction_Follow";//消息页面-互动消息 留言
    public static final String ALI_PAGE_MESSAGE_ENTERPRISE = "Message_Enterprise";//消息页面-百科消息
    public static final String ALI_PAGE_MESSAGE_ENTERPRISE_MALL = "Message_Enterprise_Mall";//消息页面-百科消息-商城通知
    public static final String ALI_PAGE_MESSAGE_SUBSCRIPTION = "Message_Subscription";//消息页面-我的订阅
    public static final String ALI_PAGE_MSG_NOTIFICATION = "Msg_Notification";//消息页面-通知

    public static final String ALI_PAGE_MORE = "More";//更多页面
    public static final String ALI_PAGE_PHONE_INFO = "Phone_Info";//设备信息
    public static final String ALI_PAGE_MESSAGE_LITCLASS_ACTIVITY = "Message_LitClass_Activity";//小课堂最新活动 页面
    public static final String ALI_PAGE_MESSAGE_LIT_ACTIVITY_DETAIL = "Message_Lit_Activity_Detail";//小课堂最新活动 活动详情
    public static final String ALI_PAGE_PRIVACY_POLICY = "Privacy_Policy";//隐私策略
    /**
     * Carries the same comment as ALI_PAGE_PRIVACY_POLICY but has its own value, so the two
     * screens are recorded separately.
     */
    public static final String ALI_PAGE_PRIVACY_MAIN = "Privacy_Main";//隐私策略
    public static final String ALI_PAGE_PROTOGENESIS_PAGE = "Ad_Protogenesis_Page";//启动页
    /**
     * This value and the next four end in an underscore, unlike almost every other value here. The
     * underscore is part of the string, so keep it when copying or comparing them.
     */
    public static final String ALI_PAGE_MALL = "Mall_Category_";//商城类别
    public static final String ALI_PAGE_LIB_ARTICLE = "Lib_Article_";//文章
    public static final String ALI_PAGE_LIB_AUDIO = "Lib_Audio_";//音频
    public static final String ALI_PAGE_LIB_ALBUM = "Lib_Album_";//音列表
    public static final String ALI_PAGE_LIB_RECIPE = "Lib_Recipe_";//菜谱
    public static final String ALI_PAGE_LIB_BABY_FOOD = "Lib_Baby_Food";//宝宝辅食
    public static final String ALI_PAGE_LIB_SEARCH = "Lib_Search";//搜索
    public static final String ALI_PAGE_LIB_SEARCH_MORE = "Lib_Search_More";//搜索 全部
    public static final String ALI_PAGE_LIB_ARTICLE_LIST = "Lib_Article_List";//文章列表
    public static final String ALI_PAGE_LIB_ARTICLE_DETAIL = "Lib_Article_Detail";//文章详情
    public static final String ALI_PAGE_LIB_ARTICLE_COMMENT_LIST = "Lib_Article_Comment_List";//文章详情 评论 列表
    public static final String ALI_PAGE_LIB_ARTICLE_COLLECTION_LIST = "Lib_Article_Collection_List";//文章收藏 列表
    public static final String ALI_PAGE_LIB_ARTICLE_SEARCH_LIST = "Lib_Article_Search_List";//文章搜索 列表
    public static final String ALI_PAGE_LIB_AUDIO_DETAIL = "Lib_Audio_Detail";//音频详情
    public static final String ALI_PAGE_LIB_FM_PLAYER = "Lib_FM_Player";//音频-》每日爱听
    public static final String ALI_PAGE_LIB_AUDIO_COLLECTION = "Lib_Audio_Collection";//音频收藏列表
    public static final String ALI_PAGE_LIB_IDEA_SEARCH_LIST = "Lib_Idea_Search_List";//奇思妙想搜索结果 页面
    public static final String ALI_PAGE_LIB_FAVNEWS_SEARCH_LIST = "Lib_FavNews_Search_List";//质心好价搜索结果 页面
    public static final String ALI_PAGE_LIB_PTPOINT_SEARCH_LIST = "Lib_PtPoint_Search_List";//家长点评搜索结果 页面
    public static final String ALI_PAGE_LIB_POST_SEARCH_LIST = "Lib_Post_Search_List";//宝妈经验搜索结果 页面
    public static final String ALI_PAGE_LIB_NEWS_SEARCH_LIST = "Lib_News_Search_List";//资讯搜索结果 页面
    public static final String ALI_PAGE_LIB_RECIPE_LIST = "Lib_Recipe_List";//菜谱列表
    public static final String ALI_PAGE_LIB_RECIPE_DETAIL = "Lib_Recipe_Detail";//菜谱详情
    public static final String ALI_PAGE_LIB_RECIPE_COMMENT_LIST = "Lib_Recipe_Comment_List";//菜谱详情 评论 列表
    public static final String ALI_PAGE_LIB_COLLECTION_MAIN = "Lib_Collection_Main";//收藏 首页
    public static final String ALI_PAGE_LIB_RECIPE_COLLECTION_LIST = "Lib_Recipe_Collection_List";//菜谱收藏 列表
    public static final String ALI_PAGE_LIB_ALBUM_COLLECTION_LIST = "Lib_Album_Collection_List";//音列表收藏 列表
    public static final String ALI_PAGE_LIB_ALBUM_DETAIL = "Lib_Album_Detail";//音列表详情
    public static final String ALI_PAGE_LIB_ALBUM_LIST = "Lib_Album_List";//音列表 分类
    public static final String ALI_PAGE_LIB_ALBUM_SEARCH_LIST = "Lib_Album_Search_List";//音列表 搜索结果
    public static final String ALI_PAGE_LIB_TOP_ALBUM_LIST = "Lib_Top_Album_List";//音列表 排行榜
    public static final String ALI_PAGE_LIB_RECIPE_COLLECTION_PLAN = "Lib_Recipe_Collection_Plan";//菜谱收藏 物料单
    /**
     * "DownLoad" has a capital L inside the value, and it must stay so because matching is
     * case-sensitive.
     */
    public static final String ALI_PAGE_LIB_AUDIO_DOWNLOAD_LIST = "Lib_Audio_DownLoad_List";//音频 下载 列表
    public static final String ALI_PAGE_LIB_RECIPE_MATERIAL_DETAIL = "Lib_Recipe_Material_Detail";//原材料 详情
    public static final String ALI_PAGE_LIB_RECIPE_PLAN_DETAIL = "Lib_Recipe_Plan_Detail";//物料单 详情
    public static final String ALI_PAGE_LIB_COMMENT_DETAIL = "Lib_Comment_Detail";//评论 详情
    public static final String ALI_PAGE_LIB_ALBUM_PLAYLIST = "Lib_Album_Playlist";//音列表 playlist
    public static final String ALI_PAGE_LIB_FOOD_MAIN = "Lib_Food_Main";//惠吃
    public static final String ALI_PAGE_LIB_FOOD_LIST = "Lib_Food_List";//惠吃 列表
    public static final String ALI_PAGE_LIB_FOOD_COMMENT_LIST = "Lib_Food_Comment_List";//惠吃 评论 列表
    public static final String ALI_PAGE_LIB_FOOD_DETAIL = "Lib_Food_Detail";//惠吃 详情
    public static final String ALI_PAGE_LIB_FOOD_COLLECTION_LIST = "Lib_Food_Collection_List";//惠吃 收藏 列表
    public static final String ALI_PAGE_LIB_FOOD_SEARCH_LIST = "Lib_Food_Search_List";//搜索结果 列表
    public static final String ALI_PAGE_LIB_HOT_COMMENT_LIST = "Lib_Hot_Comment_List";//热门 评论 列表

    public static final String ALI_PAGE_LIB_OPER_COMMENT_LIST = "Lib_Oper_Comment_List";//相关评论详情
    /**
     * Same comment as ALI_PAGE_LIB_FOOD_SEARCH_LIST, but the prefix in the value tells recipe
     * results from food results.
     */
    public static final String ALI_PAGE_LIB_RECIPE_SEARCH_LIST = "Lib_Recipe_Search_List";//搜索结果 列表


    public static final String ALI_PAGE_PHOTO_POSTER_EDIT = "Photo_Poster_Edit";//图片编辑


    public static final String ALI_PAGE_MAIN_TAB = "Main_Tab";//主标签页

    public static final String ALI_PAGE_MALL_MAMIYIN = "Mall_MamiYin";//默认页面

    public static final String ALI_PAGE_MALL_MAMIYIN_DETAIL = "Mall_MamiYin_Detail";//商品详情
    public static final String ALI_PAGE_MALL_ORDER_DETAIL = "Mall_Order_Detail";//订单详情
    public static final String ALI_PAGE_MALL_SELECT_COUPON = "Mall_Select_Coupon";//选择优惠券
    public static final String ALI_PAGE_MALL_DIRECTORY = "Mall_Directory";//商品列表
    public static final String ALI_PAGE_MALL_SEARCH = "Mall_Search";//搜索结果页
    public static final String ALI_PAGE_MALL_ADD_ADDRESS = "Mall_Add_Address";//添加收货地址
    public static final String ALI_PAGE_MALL_SELECT_GOODS_FOR_COMMENT = "Mall_Select_Goods_For_Comment";//添加商品
    public static final String ALI_PAGE_MALL_MY_ORDER = "Mall_My_Order";//我的订单
    public static final String ALI_PAGE_MALL_MAMIYIN_MAKE_ALBUM = "Mall_MamiYin_Make_Album";//制作相册
    /**
     * The value reads "Mall_Prepare_Order", spelled differently from the constant name. Records
     * show the value's spelling.
     */
    public static final String ALI_PAGE_MALL_PARPARE_ORDER = "Mall_Prepare_Order";//准备订单
    public static final String ALI_PAGE_MALL_ORDER_CONFIRM = "Mall_Order_Confirm";//订单确认
    public static final String ALI_PAGE_MALL_PAY_RESULT = "Mall_Pay_Result";//支付结果
    /**
     * "Mall_Category" differs from ALI_PAGE_MALL ("Mall_Category_") only by the trailing
     * underscore. Both must stay as they are so the two identifiers stay apart.
     */
    public static final String ALI_PAGE_MALL_CATEGORY = "Mall_Category";//类别
    public static final String ALI_PAGE_MALL_CATEGORY_LIST = "Mall_Category_List";//类别列表
    public static final String ALI_PAGE_MALL_EVENT = "Mall_Event";//活动
    /**
     * Described as product detail like ALI_PAGE_MALL_MAMIYIN_DETAIL, but the values differ, so the
     * two are recorded separately.
     */
    public static final String ALI_PAGE_MALL_ITEM_DETAIL = "Mall_Item_Detail";//商品详情
    public static final String ALI_PAGE_MALL_ADDRESS_LIST = "Mall_Address_List";//地址列表
    public static final String ALI_PAGE_MALL_EDIT_ADDRESS = "Mall_Edit_Address";//编辑地址
    public static final String ALI_PAGE_MALL_COUPON = "Mall_Coupon";//优惠券
    public static final String ALI_PAGE_MALL_PREPARE = "Mall_Prepare";//制作
    public static final String ALI_PAGE_MALL_SEC_KILL = "Mall_Sec_Kill";//秒杀
    public static final String ALI_PAGE_MALL_AFTER_SALE_DETAIL = "Mall_After_Sale_Detail";//售后详情
    public static final String ALI_PAGE_MALL_COMMENT = "Mall_Comment";//评论
    public static final String ALI_PAGE_MALL_FULL_REBATE = "Mall_Full_Rebate";//满减优惠
    public static final String ALI_PAGE_MALL_LOGISTICS = "Mall_Logistics";//物流
    public static final String ALI_PAGE_MALL_MY_REMIND = "Mall_My_Remind";//提醒
    public static final String ALI_PAGE_MALL_ADD_COUPON = "Mall_Add_Coupon";//添加优惠券
    public static final String ALI_PAGE_MALL_LOGISTICS_DETAIL = "Mall_Logistics_Detail";//物流详情
    public static final String ALI_PAGE_MALL_FAV_GOODS = "Mall_Fav_Goods";//收藏商品列表
    public static final String ALI_PAGE_MALL_PRODUCT_COMMENT_LIST = "Mall_Product_Comment_List";//商品评论列表
    public static final String ALI_PAGE_MALL_AREA = "Mall_Area";//国家地区选择
    public static final String ALI_PAGE_MALL_ID_CARD = "Mall_ID_Card";//身份证
    public static final String ALI_PAGE_MALL_AFTER_SALE_APPLY = "Mall_After_Sale_Apply";//售后申请
    public static final String ALI_PAGE_MALL_ADD_ON = "Mall_Add_On";//加价购
    public static final String ALI_PAGE_MALL_CART = "Mall_Cart";//购物车
    /**
     * The value ends in "Type", not in words from the name. Records for this page appear under
     * "Mall_After_Sale_Type".
     */
    public static final String ALI_PAGE_MALL_AFTER_SALE_ENTER_APPLY = "Mall_After_Sale_Type";//进入售后申请类型选择页
    public static final String ALI_PAGE_MALL_NORMAL_DETAIL = "Mall_Normal_Detail";//普通详情
    /**
     * The value is "Mall_Group_Sort", longer than the name suggests.
     */
    public static final String ALI_PAGE_MALL_GROUP = "Mall_Group_Sort";//分组排序
    public static final String ALI_PAGE_MALL_MAIN = "Mall_Main";//商城首页
    public static final String ALI_PAGE_LIT_HOMEWORK_DETAIL = "Lit_Homework_Detail";//作业详情
    public static final String ALI_PAGE_PARENT_DEMO_PLAY = "Parent_Demo_Play";//预览
    public static final String ALI_PAGE_LIT_NOTICE_DETAIL = "Lit_Notice_Detail";//通知详情
    public static final String ALI_PAGE_INVITE_CODE = "Invite_Code";//邀请码
    /**
     * The value starts with "LitClass_" while the neighbouring homework and notice pages start
     * with "Lit_". Both prefixes belong to the same little-class area.
     */
    public static final String ALI_PAGE_LIT_ADD_RECORD = "LitClass_Add_Record";//添加记录
    public static final String ALI_PAGE_LIT_ACTIVITY_DETAIL = "LitClass_Activity_Detail";//活动详情
    /**
     * The value starts with "Album_" although the name ends in EDIT, and ALI_PAGE_PHOTO_LARGE_VIEW
     * records "Photo_Largeview". All three large-view values differ only in their first word and
     * must stay distinct.
     */
    public static final String ALI_PAGE_PHOTO_LARGE_VIEW_EDIT = "Album_Photo_Largeview";//相册大图
    /**
     * The value starts with "Parent_" although the name starts with PARENTING.
     */
    public static final String ALI_PAGE_PARENTING_TASK_REPORT = "Parent_Task_Report";//成长评估
    /**
     * The value "Parent" is a prefix of many other values here. Anything that matches values by
     * prefix would also catch the whole Parent_ group.
     */
    public static final String ALI_PAGE_PARENT = "Parent";//资讯
    public static final String ALI_PAGE_PARENT_TASK = "Parent_Task";//任务
    public static final String ALI_PAGE_PARENT_ACTIVITY_DONE = "Parent_Activity_Done";//活动完成
    public static final String ALI_PAGE_PARENT_GROUP = "Parent_Group";//活动
    /**
     * The value is "Activity_Photo_Largeview" although the name ends in SHARE. Go by the value
     * when matching records to this constant.
     */
    public static final String ALI_PAGE_PHOTO_LARGE_VIEW_SHARE = "Activity_Photo_Largeview";//活动大图
    public static final String ALI_PAGE_PARENT_CATGORY = "Parent_Category";//父母资讯科目变化
    public static final String ALI_PAGE_PARENT_MORE_TOOL = "Parent_Assist_More_Tool";//更多工具



}
