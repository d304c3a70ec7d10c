/*
 * Names and parameter keys for analytics events: page names, click and drag marks, behaviour
 * types, an item type, parameter keys and event labels, plus a ## divider between ids. Values are
 * mixed case, so they must be sent exactly as written.
 */
package com.dranoria.bbstory.constant;

public class TrackConstant {

    /**
     * These two keys and the divider have no ALI_ prefix; ERROR_MSG and PIC_FILE_DATA use
     * upper-case text.
     */
    public static final String ERROR_MSG = "ERROR_MSG";
    public static final String PIC_FILE_DATA = "PIC_FILE_DATA";
    public static final String ID_DIVIDER = "##";

    public static final String ALI_PAGE_BBSTORY_MAIN = "Bbstory_Main";
    public static final String ALI_PAGE_BBSTORY_THEME_STORE = "Bbstory_Theme_Store";

    public static final String CLICK = "Click";//事件点击标识
    public static final String ROTATE_CLICK = "Rotate";
    public static final String ALI_DRAG = "Drag";//拖动标识
    public static final String ALI_PAGE_VIEW = "pageView";//浏览

    public static final String ALI_BHV_TYPE_CREATE_ACTI = "Create_Acti";// 创建活动bhvType

    /**
     * The value carries a _New suffix, so events sent with it count as a different type from a
     * plain Change_Photo.
     */
    public static final String ALI_BHV_TYPE_CHANGE_PHOTO = "Change_Photo_New";// 替换照片bhvType

    public static final String ALI_BHV_TYPE_ADD_PHOTO = "Add_Photo";// 添加照片bhvType

    public static final String ALI_BHV_TYPE_CLICK_THEME = "Click_Theme";// 选择主题bhvType

    public static final String ALI_BHV_TYPE_CLICK_EDIT = "Click_Edit";// 点击编辑图片bhvType

    public static final String ALI_BHV_TYPE_CLICK_MAKE = "Click_Make";// 点击生成VlOG bhvType

    /**
     * This behaviour type is written in upper snake case, unlike the mixed-case types around it.
     */
    public static final String ALI_BHV_DOWNLOAD_ERROR = "BBSTORY_PIC_DOWNLOAD_ERROR";// 图片下载失败bhvType

    public static final String ALI_BHV_TYPE_TYPE = "Type1";// 分类typeType

    public static final String ALI_BHV_TYPE_SAVE = "Save";// 保存操作bhvType

    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_BS = "BabyStory";//记录打点itemType

    /**
     * Parameter keys below name the fields attached to an event, while the constants above name
     * the event itself.
     */
    public static final String ALI_PARAM_FROM = "from";//页面来源

    public static final String ALI_PARAM_TEMPLATE_ID = "templateId";//模板

    public static final String ALI_PARAM_TIMING = "timing";//分类标签
    public static final String ALI_PARAM_EDIT_PHOTO_NUM = "Editor_Pnum";//在编辑页添加的图片数量
    public static final String ALI_PARAM_USE_PHOTO_NUM = "Use_Pnum";//使用的图片数量
    public static final String ALI_PARAM_STATE = "State";//时光影集状态


    /**
     * Both labels end in V3, keeping story and activity events apart.
     */
    public static final String ALI_EVENT_LABEL_BBSTORYV3= "BbstoryV3";
    public static final String ALI_EVENT_LABEL_ACTIVITYV3= "ActivityV3";
}
