package com.dw.btime.alianalytics;

/**
 * Analytics keys grouped by kind: PAGE for page names, BHV for behaviour events, ITEM_ID for item
 * ids. Every field is a static final String set from a literal, so Java copies its value into each
 * class that uses it. After changing a value, recompile every user, or it keeps the old text.
 */
public class IALiAnalyticsV1 {

    /**
     * Keys are plain strings, so casing is part of the key: "AI_ThemeType" and
     * "Ai_Theme_Search_List" differ in the case of "Ai".
     */
    public static class PAGE {
        /**
         * The key is the string "BTHDMgr"; the field name does not appear in it.
         */
        public static final String PAGE_MQTT_MSG = "BTHDMgr";
        /**
         * The four suffixed mall home names are distinct keys, not aliases, so changing one leaves
         * the others untouched.
         */
        public static final String PAGE_MALL_HOME_V200520 = "Mall_Home_v200520";
        public static final String PAGE_MALL_HOME_V201010 = "Mall_Home_v201010";
        public static final String PAGE_MALL_HOME_H5 = "Mall_Home_H5";
        public static final String PAGE_MALL_HOME_V0814 = "Mall_Home_v0814";
        public static final String PAGE_ALI_VERIFY_ACCOUNT = "Account_Verify";
        // wifi配置页
        public static final String PAGE_AI_WIFI_CONFIG = "Ai_Wifi_Config";
        public static final String PAGE_AI_CONFIG_SEARCH_DEVICE = "Ai_Config_Search_Device";
        public static final String PAGE_AI_BLE_CONNECT_MGR = "Ai_Ble_Connect_Mgr";
        public static final String PAGE_INTERACTION_COMMUNITY = "Interaction_Community";
        public static final String PAGE_AI_SEARCH_LIST = "Ai_Search_List";
        public static final String PAGE_AI_ALBUM_SEARCH_LIST = "Ai_Album_Search_List";
        public static final String PAGE_AI_AUDIO_SEARCH_LIST = "Ai_Audio_Search_List";
        public static final String PAGE_AI_THEME_TYPE = "AI_ThemeType";
        public static final String PAGE_AI_THEME_SEARCH_LIST = "Ai_Theme_Search_List";
        public static final String PAGE_AI_PALY_SLEEP_STORY = "AI_Play_sleep_Story";
        public static final String PAGE_BABY_QR_CODE = "Baby_Qr_Code";
        public static final String PAGE_SCAN_QR_CODE = "Scan_Qr_Code";
        public static final String PAGE_REGISTER_LOGIN_PHONE_INPUT = "Register_Login_Phone_Input";
        public static final String PAGE_BP_VIDEO_EDIT = "BP_Video_Edit";
        public static final String PAGE_VIDEO_STREAM_PLAY = "Video_Stream_Play";
        public static final String PAGE_TIMELINE_WORKS_LIST = "Qbb_Works_List";
        public static final String PAGE_TIMELINE_YEAR_CELL = "Page_Year_Timeline_Cell";
        public static final String PAGE_TAG_DATA_LIST = "TagData_List";
        public static final String PAGE_TIMELINE_TAG_LIST = "Timeline_Tag_list";
        public static final String PAGE_FINISH_RELATIONSHIP_NEW = "Finish_RelationShip_New";
        public static final String PAGE_NEW_PARENT_MULT_BABY ="New_Parenting_MultiBaby";
        public static final String PAGE_QBB_BABY_FOLLOW="Qbb_Baby_Follow";
        public static final String PAGE_ACT_UPLOAD="Page_Activity_Upload";
        public static final String PAGE_ACT_BATCH_SETTING = "Activity_Batch_Setting";
    }

    /**
     * Several values do not follow their field names, e.g. BHV_MQTT_RECEIVE_SUCCESS holds
     * "BT_HD_MSG_SUCCESS". When tracing an event, search by the string value, not the field name.
     */
    public static class BHV {
        public static final String BHV_BBS_VE_PAUSE = "Community_VideoEdit_Pause";
        public static final String BHV_BBS_VE_RESUME = "Community_VideoEdit_Resume";
        public static final String BHV_BBS_VE_PRODUCE_SUCCESS = "Community_VideoEdit_Produce_Succeed";
        public static final String BHV_BBS_VE_PRODUCE_FAILED = "Community_VideoEdit_Produce_Failed";
        public static final String BHV_BBS_VE_SAVE_WITHOUT_VIDEO = "Community_VideoEdit_Publish_Without_Video";
        public static final String BHV_APP_RAM =  "App_Ram";

        public static final String BHV_VIEW_OVERLAY_WORKS = "View_Overlay_Works";
        public static final String BHV_VIEW_OVERLAY_VACCINE = "View_Overlay_Vaccine";
        public static final String BHV_CLICK_AVATAR= "Click_Avatar";
        // 点击分享按钮
        public static final String BHV_CLICK_SHARE = "Click_Share";
        // 点击评论按钮
        public static final String BHV_CLICK_COMMENT = "Click_Comment";
        public static final String BHV_CLICK_PRIVACY = "Click_Privacy";
        public static final String BHV_CLICK_VOLUME = "Click_Volume";
        public static final String BHV_PLAYING_AUDIO = "Playing_Audio";
        // 点击设置闹钟
        public static final String BHV_TYPE_SET_ALARM = "Set_Alarm";

        public static final String BHV_TYPE_VIEW_OVERLAY_BABYLIST = "View_Overlay_BabyList";
        public static final String BHV_TYPE_CLICK_BABYTIPS= "Click_BabyTips";
        public static final String BHV_TYPE_VIEW_BABYTIPS= "View_BabyTips";
        public static final String BHV_TYPE_CHOOSE_DEVICE_TYPE= "Choose_Device_Type";
        public static final String BHV_CONNECT_ERROR = "Connect_Error";
        public static final String BHV_IM_CLICK_SEND="im_click_send";
        public static final String BHV_IM_SEND_MQTT="im_send_mqtt";
        public static final String BHV_IM_MQTT_ACK_ARRIVED="im_mqtt_ack_arrived";
        public static final String BHV_IM_SEND_FAIL="im_send_fail";
        public static final String BHV_IM_UPLOAD_STATE="im_upload_state";
        public static final String BHV_CONTINUE="Continue";
        public static final String BHV_RELOAD_RECONNECT_DEVICE="Reload_Reconnect_Device";

        /**
         * This value uses the "BT_HD_MQTT_" prefix, while the message events further down use
         * "BT_HD_MSG_". A filter on one prefix misses the other.
         */
        public static final String BHV_HD_MQTT_SUCCESS = "BT_HD_MQTT_SUCCESS";
        public static final String BHV_WIFI_NOT_OPEN = "Wifi_Not_Open";

        public static final String BHV_START_CONFIG_SSID = "Start_Config_SSID";
        public static final String BHV_TYPE_SEARCH_DEVICE_FINISH = "Search_Device_Finish";
        public static final String BHV_TYPE_CONNECT_FAIL = "Connect_Fail";
        public static final String BHV_TYPE_CONNECT_NET_FAIL = "Connect_Net_Fail";
        public static final String BHV_TYPE_CONNECT_NET_SUCCESS = "Connect_Net_Success";
        public static final String BHV_ADD_NEW_WIFI="Add_New_Wifi";
        public static final String BHV_MQTT_RECEIVE_SUCCESS="BT_HD_MSG_SUCCESS";
        public static final String BHV_MQTT_SEND_TIMEOUT="BT_HD_MSG_TIMEOUT";
        public static final String BHV_TYPE_Qbb_Third_AD_Report="Qbb_Third_AD_Report";
        public static final String BHV_ADD_WORKS="Add_Works";
        public static final String BHV_TYPE_HD_VIEW="HD_View";
        public static final String BHV_HD_HOME_NO_DAILY_LISTEN="Home_No_Daily_Listen";
        public static final String BHV_HD_SUBTHEME_NO_ALBUM="SubTheme_No_Album";
        public static final String BHV_TYPE_ADD_VIDEO="Add_Video";
        public static final String BHV_TYPE_TEMP_CLICK="Temp_Click";
        public static final String BHV_TYPE_TEMP_VIEW="Temp_View";
        public static final String BHV_PARENT_TASK_VIDEO_PLAY_ERROR_AUC="Parent_Task_Video_Play_Error_Auc";
        public static final String BHV_QR_SCAN_ANALY_SUCCESS = "Bhv_QRScan_Analyze_Success";
        public static final String BHV_QR_SCAN_ANALY_FAIL = "Bhv_QRScan_Analyze_Failed";

        /**
         * These three share the "BT_HD_MSG_" prefix with BHV_MQTT_RECEIVE_SUCCESS and
         * BHV_MQTT_SEND_TIMEOUT above.
         */
        public static final String BHV_MQTT_SEND_IM_NOT_CONNECT = "BT_HD_MSG_SEND_NOT_CONNECT";
        public static final String BHV_MQTT_SEND_SUCCESS = "BT_HD_MSG_SEND";
        public static final String BHV_MQTT_MSG_RETRY = "BT_HD_MSG_RETRY";

        public static final String BHV_VE_WATER_MARK = "Bhv_VE_WaterMark";

        public static final String BHV_TYPE_RETURN ="Return";
        public static final String BHV_TYPE_SEND ="Send";

        public static final String BHV_START_SCAN_RESULT_NULL ="Scan_Device_Result_Null";
        
        /**
         * Unlike most values here, this one is all upper case.
         */
        public static final String BHV_TYPE_IMAGE_PICK_TO_LARGE ="PICK_IMAGE_TO_LARGE";
        public static final String BHV_TYPE_PGNT_TO_COMMUNITY ="Go_BBS_From_Pregnant";
        public static final String BHV_BLE_READ_RESULT = "Ble_Read_Result";
        public static final String BHV_BLE_READ_TIMEOUT = "Ai_Ble_Read_Timeout";
        public static final String BHV_BLE_WRITE_RESULT = "Ble_Write_Result";
        public static final String BHV_READ_VERSION_RESULT = "Read_Version_Result";
        public static final String BHV_BLE_WRITE_FAILED = "Ble_Write_Failed";
        public static final String BHV_BLE_READ_FAILED = "Ble_Read_Failed";

        public static final String BHV_BLE_CONNECT_FAILURE = "Ble_Connect_Failure";

        public static final String BHV_TYPE_START_WRITE = "Ble_Start_Write";
        public static final String BHV_TYPE_BLE_CONNECT_SUCCESS = "Ble_Connect_Success";
        public static final String BHV_TYPE_START_READ = "Ble_Start_Read";
        public static final String BHV_EMPTY_BLE_REWRITE_WIFI_LIST = "Empty_Ble_ReWrite_Wifi_List";

        /**
         * "Old_FD_Scan_End" and "Old_FD_Scan_End1", and "Old_FD_Pre_Launch" with no suffix and
         * with 1 to 4, are all distinct strings. A numeric suffix makes a separate key, not a
         * variant of the same one.
         */
        public static final String BHV_FD_SCAN_END = "Old_FD_Scan_End";
        public static final String BHV_FD_PRELOAD_LAUNCH_ALL = "Old_FD_Pre_Launch_All";

        public static final String BHV_FD_PRELOAD_LAUNCH = "Old_FD_Pre_Launch";
        public static final String BHV_FD_SCAN_END1 = "Old_FD_Scan_End1";
        public static final String BHV_FD_PRELOAD_LAUNCH1 = "Old_FD_Pre_Launch1";

        public static final String BHV_FD_PRELOAD_LAUNCH2= "Old_FD_Pre_Launch2";
        public static final String BHV_FD_PRELOAD_LAUNCH3= "Old_FD_Pre_Launch3";
        public static final String BHV_FD_PRELOAD_LAUNCH4= "Old_FD_Pre_Launch4";

        public static final String BHV_FD_OLD_TIP_GET= "Old_FD_Tip_Get";
        /**
         * The value reads "SHOW_OLD_FD_TIP", so a filter on the "Old_FD_" prefix used by its
         * neighbours does not catch it.
         */
        public static final String BHV_FD_OLD_TIP_SHOW= "SHOW_OLD_FD_TIP";
        public static final String BHV_RESEND_WIRTE_CONFIG_NET= "Resend_Write_Config_Net";
        public static final String BHV_BACK_MONITOR= "Back_Monitor";
        public static final String BHV_GESTURE_UNLOCK= "gesture_unlock";
        public static final String BHV_SETTING_CONFIG_MODE= "Setting_Config_Mode";
        public static final String BHV_ACTIVITYTIP_NOT_SHOW = "ActivityTip_Not_Show";
        public static final String BHV_ACT_UPLOAD_DURATION = "Activity_Upload_Duration";

        public static final String BHV_TYPE_RESETTING_CONFIG_MODE= "Resetting_Config_Mode";
        public static final String BHV_LOCATION_SEARCH = "location_search";
        public static final String BHV_LOCATION_CLICK = "location_click";

        public static final String PHOTO_BROWSER_PHOTO_DOWNLOAD_TIME = "PhotoBrowser_PhotoDownload_Time";
        public static final String BHV_START_WRITE_MODE_NET = "Start_Wirte_Mode_Net";
        public static final String BHV_START_WRITE_CONFIG_PWD = "Start_Write_Config_PWD";
        public static final String BHV_STOP_ACT_COUNT = "Activity_Upload_BackgroundTask_Count";
        public static final String BHV_TYPE_BLE_CHECK_FAIL = "Ble_Check_Fail";
        /**
         * These hd_ble_scan_ values are lower case, while most BLE events in this class start with
         * "Ble_". The two spellings are separate keys.
         */
        public static final String BHV_TYPE_BLE_SCAN_FAILED = "hd_ble_scan_failed";
        public static final String BHV_TYPE_BLE_SCAN_SUCCESS = "hd_ble_scan_success";
        public static final String BHV_TYPE_BLE_SCAN_NO_RESULT = "hd_ble_scan_no_result";
        public static final String BHV_TYPE_BLE_SCAN_START = "hd_ble_scan_start";
        public static final String BHV_TYPE_BLE_SCAN_HD_SUCCESS = "hd_ble_scan_hd_success";
        public static final String BHV_TYPE_AI_CONNECT_FAIL = "Ai_Connect_Net_Fail";
        public static final String BHV_TYPE_START_CONNECT_AI = "Start_Connect_Ai";
        public static final String BHV_TYPE_BLE_DISCONNECT_ACTION = "BLE_Disconnect_Action";
        public static final String BHV_TYPE_BLE_DISCONNECT = "Ble_Disconnected";
        public static final String BHV_TYPE_BLE_READ_WRITE_FAIL = "Ble_Read_Write_Fail";
        public static final String BHV_TYPE_CONFIG_FAIL = "Config_Fail";
        public static final String BHV_TYPE_BLE_FAIL = "Ble_Fail";
        public static final String BHV_TYPE_BLE_LOCATION = "Hd_Ble_Location";

        public static final String BHV_TYPE_BIND_BABY_FAIL = "Bind_Baby_Fail";
        public static final String BHV_TYPE_CONFIG_SUCCESS = "Config_Success";
        public static final String BHV_TYPE_SCAN_DEVICE_SUCCESS = "Scan_Device_Success";
        public static final String BHV_TYPE_READ_SAME_STATUS_TIMEOUT = "Read_Same_Status_Timeout";

        /**Timeline_offline**/
        public static final String BHV_TIMELINE_OFFLINE1 = "timeline_offline_1";
        /**
         * Differs from BHV_TIMELINE_OFFLINE1 only in its last digit.
         */
        public static final String BHV_TIMELINE_OFFLINE2 = "timeline_offline_2";

        public static final String BHV_BLE_SEND_ORDER = "ble_send_order";
        /**
         * The show event is "babyList_menuShow", with no underscore after "menu". A
         * "babyList_menu_" prefix therefore matches only the four click events below, not this
         * one.
         */
        public static final String BHV_BABY_LIST_MENU_SHOW= "babyList_menuShow";
        public static final String BHV_BABY_LIST_MENU_CLICK_BABY= "babyList_menu_click_babyInfo";
        public static final String BHV_BABY_LIST_MENU_CLICK_CLASS= "babyList_menu_click_litClassInfo";
        public static final String BHV_BABY_LIST_MENU_CLICK_BABY_ORDER= "babyList_menu_click_babyOrder";
        public static final String BHV_BABY_LIST_MENU_CLICK_CLASS_ORDER= "babyList_menu_click_litClassOrder";

    }

    /**
     * RETRY is the only item id defined here.
     */
    public static class ITEM_ID {
        public static final String RETRY = "Retry";
    }
}
