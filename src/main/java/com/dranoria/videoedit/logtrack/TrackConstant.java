/*
 * Gathers string constants for tracking: a page name, parameter and server keys, an event label,
 * behavior names, item values and the two watermark failure values.
 */
package com.dranoria.videoedit.logtrack;

public class TrackConstant {

//     页面
    public static final String PAGE_BP_VIDEO_EDIT = "BP_Video_Edit"; // 视频编辑
//    param
    public static final String PARAM_MID = "mid"; // 音乐id
    /**
     * Same spelling as the ftId column and field used by VideoFilterDao.
     */
    public static final String PARAM_FTID = "ftId"; // 滤镜id
//    ali param
    public static final String ALI_PARAM_SID = "sid"; // sid
    public static final String ALI_PARAM_INFO = "Info"; // 附加信息


    //   事件标签
    public static final String ALI_EVENT_LABEL_COMMUNITYV3 = "CommunityV3"; // 社区类
//   ali bhv
    public static final String BHV_VE_WATER_MARK = "Bhv_VE_WaterMark"; // 水印

//    业务服务端参数
    public static final String ALI_SERVER_PARAM_ITEMTYPE = "itemType";
    /**
     * Key names for the business server's item type and item id parameters.
     */
    public static final String ALI_SERVER_PARAM_ITEMID = "itemId";

//    ali value
    public static final String ALI_BHV_TYPE_PAGE_VIEW = "pageView"; // PV
    public static final String ALI_BHV_TYPE_COMPLETE = "Complete";
    public static final String ALI_VALUE_FILTER = "Filter"; // 滤镜
    public static final String ALI_VALUE_BUTTON = "Button"; // 按钮
    public static final String VE_WATERMARK = "VE_WaterMark"; // 水印
    public static final String VALUE_MUSIC = "Music"; // 音乐
    public static final String VALUE_PASTER = "Paster"; // 贴纸

    /**
     * Reason values for a watermark download that failed and a watermark that was not ready.
     */
    public static final String VALUE_VE_WATER_MARK_DOWNLOAD_FAILED = "waterMark_download_failed"; // 下载失败
    public static final String VALUE_VE_WATER_MARK_NOT_READY = "waterMark_not_ready"; // 未准备好

    /**
     * Joins pieces of the extra info value; for example, 12 and 34 become "12##34".
     */
    public static final String ID_DIVIDER = "##"; // 附加信息分隔符


}
