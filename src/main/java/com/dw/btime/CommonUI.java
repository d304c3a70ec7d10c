/*
 * Holds the string keys, integer codes and small code groups that the app's screens share, plus a
 * few helpers that build text and show messages. The nested holder classes group related int or
 * long codes so a value can be read by its category. showCustomThemeMessage comes in three
 * overloads: the first two fill in defaults and pass down to the last, which builds and shows a
 * single toast through the shared mHandler and the shared mCustomThemeToast. The
 * getDeleteActPrompt and getDeleteLitActPrompt methods pick a confirmation string from who owns an
 * activity and how many relatives a baby has, then put a media word from actType into it.
 */
package com.dw.btime;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.engine.BTEngine;

public class CommonUI extends ConfigCommonUtils{
    /**
     * Keys for the class-related screens: school, student id, phone, avatar, location and update
     * flags; each is a plain string key that the sending and receiving sides must spell the same
     * way.
     */
    public static final String EXTRA_LIT_SCHOOL_NAME = "lit_school_name";
    public static final String EXTRA_LIT_UPDATE_TYPE = "lit_update_type";
    public static final String EXTRA_LIT_CLASS_STUDENT_ID = "lit_class_student_id";
    public static final String EXTRA_LIT_CLASS_PHONE = "lit_class_phone";
    public static final String EXTRA_LIT_CLASS_NAME = "lit_class_name";
    public static final String EXTRA_LIT_AVATAR = "lit_avatar";
    public static final String EXTRA_LIT_LOCATION = "lit_location";
    public static final String EXTRA_LIT_INFO_UPDATE = "lit_info_update";
    public static final String EXTRA_LIT_SELECT_JOB_BACK = "lit_select_job_back";
    public static final String EXTRA_QUIT_OWN = "lit_quit_own";
    public static final String EXTRA_FROM_DETAIL_TYPE = "lit_class_detail_type";
    public static final String EXTRA_FROM_LIT_CLASS_ADD_TYPE = "from_lit_class_add_type";

    /**
     * Keys for the chat screens: title, member uid lists, message ids, room id, and flags that
     * tell the receiver which screen started it; the value of EXTRA_IM_CHAT_TITIL_CHANGED is
     * spelled correctly even though the constant name is not, so match by the constant, not the
     * name.
     */
    public static final String EXTRA_VIDEO_MODE = "video_mode";
    public static final String EXTRA_IM_CHAT_TITLE = "im_chat_title";
    public static final String EXTRA_IM_CHAT_TITIL_CHANGED = "im_chat_title_changed";
    public static final String EXTRA_IM_SELECTED_UID_LIST = "im_selected_uid_list";
    public static final String EXTRA_IM_FROM_ROOM_MASTER_TRANSFER = "im_from_transfer_room_master";
    public static final String EXTRA_IM_FROM_BT_MORE = "from_bt_more";
    public static final String EXTRA_IM_FROM_LARGE_VIEW = "from_largeView";
    public static final String EXTRA_LARGE_VIEW_ENTRANCE = "large_view_entrance";
    public static final String EXTRA_FROM_RED = "from_red_count";
    public static final String EXTRA_BABY_NICKNAME = "baby_nickname";
    public static final String EXTRA_IM_UPDATETIME = "im_tab_detail_updateTime";
    public static final String EXTRA_IM_MSG_ID = "im_msg_id";
    public static final String EXTRA_IM_MSG_FIRST_ID = "im_msg_first_id";
    public static final String EXTRA_IM_CONTACT_SEARCH_TYPE = "im_contact_search_type";
    public static final String EXTRA_IS_VIEW_SELECTED = "im_view_select";
    public static final String EXTRA_IM_EDIT_NAME = "im_edit_name";
    public static final String EXTRA_IM_EDIT_TYPE = "im_edit_type";
    public static final String EXTRA_IM_QIN_RELATIVE = "im_qin_relative";
    public static final String EXTRA_IM_QIN_NICKNAME = "im_qin_nickname";
    public static final String EXTRA_IM_UID_LIST = "im_uid_list";
    public static final String EXTRA_IM_ROOM_USER_NICKNAME = "im_room_user_nickname";
    public static final String EXTRA_IM_ROOM_USER_BABY_BIRTH = "im_room_user_baby_birth";
    public static final String EXTRA_IM_SHOW_BABY_BIRTH_CHANGED = "im_show_baby_birth_changed";
    public static final String EXTRA_IM_LEAVE_ROOM = "im_leave_room";
    public static final String EXTRA_IM_AUTO_FINISH = "im_auto_finish";
    public static final String EXTRA_IM_FROM_P2P = "im_from_p2p";
    public static final String EXTRA_IM_FROM_QIN = "im_from_relative";
    public static final String EXTRA_IM_FROM_CONTACT = "im_from_contact";
    public static final String EXTRA_IM_SHARE = "im_share";
    public static final String EXTRA_IM_USUAL_CONTACT = "im_usual_contact";
    public static final String EXTRA_FROM_IM_USER_ADD = "from_im_user_add";
    public static final String EXTRA_FROM_IM_USER_DEL = "from_im_user_del";
    public static final String EXTRA_FROM_IM_USER_OPER = "from_im_user_oper";
    public static final String EXTRA_FROM_IM_USER_VIEW = "from_im_user_view";
    public static final String EXTRA_ROOM_ID = "room_id";

    /**
     * The key value here is in mixed case, unlike most keys in this class, and must be matched
     * exactly as written.
     */
    public static final String EXTRA_AYTHORING_VLOG_TIP = "AuthoringVlogTip";

    /**
     * Action names, unlike the EXTRA_ keys, each carry an action_ style string;
     * ACTION_EDIT_FROM_BCAMREA further down follows the same use but its value has no action_
     * prefix.
     */
    public static final String ACTION_IS_ACT_TIME_CHANGE = "action_is_act_time_change";
    public static final String ACTION_CLEAR_SEL_OBJECT = "action_clear_sel_object";
    public static final String ACTION_PUSH_NEW_UNREAD_COUNT = "action_push_new_unread_count";
    public static final String ACTION_NEED_RESET_GESTUREPWD = "action_need_reset_gesture_pwd";

    /**
     * Keys for homework and baby selection in a class: the homework id, the chosen baby ids or
     * data, a select-all flag, and change or removal flags read by the screen that gets the
     * result.
     */
    public static final String EXTRA_HOMEWORK_SUBMIT_HID = "lit_class_homework_hid";
    public static final String EXTRA_BABY_SELECTED_IDS="lit_class_baby_select_ids";
    public static final String EXTRA_IS_SELECT_ALL = "lit_class_is_select_baby_all";
    public static final String EXTRA_BABY_SELECTED_DATA="lit_class_baby_select_data";
    public static final String EXTRA_LIT_DATA_CHANGED="lit_data_changed";
    public static final String ACTION_LITCLASS_HOMEWORK_DELETE="action_homework_delete";
    public static final String EXTRA_LIT_DATA_REMOVED="lit_data_removed";
    public static final String ACTION_EDIT_FROM_BCAMREA="edit_from_bcamera";

    /**
     * Flags that mark where a screen was opened from; each key is separate, so a receiver that
     * checks EXTRA_FROM_NEW_ACT will not see a value put under EXTRA_FROM_NEW_ACTIVITY.
     */
    public static final String EXTRA_FROM_NEW_ACT = "from_new_act";
    public static final String EXTRA_FROM_NEW_ACTIVITY = "from_new_activity";
    public static final String EXTRA_FROM_HOME_WORK = "from_home_work";
    public static final String EXTRA_FROM_HOME_WORK_EDIT = "from_home_work_edit";
    public static final String EXTRA_FROM_LOCAL_TIMELINE = "from_local_timeline";
    public static final String EXTRA_CB_FUN="extra_cbFun";
    public static final String EXTRA_RELATIVE_CODE_RSNAME = "relative_code_rsname";
    public static final String EXTRA_RELATIVE_title = "relative_title";
    public static final String EXTRA_LIT_CLASS_IS_KINDERGARTEN = "lit_class_is_kindergarten";

    /**
     * Keys for the video trim screen: start, end and duration positions, trim amounts on each
     * side, scroll position, and the input path of the file being cut.
     */
    public static final String EXTRA_INDEX="extra_index";
    public static final String EXTRA_FROM_TIMELINE = "from_timeline";
    public static final String EXTRA_FROM_TIMELINE_CAMERA = "from_time_line_camera";
    public static final String EXTRA_VIDEO_START_POS = "video_start_pos";
    public static final String EXTRA_VIDEO_END_POS = "video_end_pos";
    public static final String EXTRA_VIDEO_DURATION = "video_duration";
    public static final String EXTRA_VIDEO_CLIPED = "video_cliped";
    public static final String EXTRA_VIDEO_CLIPED_IDS = "video_cliped_ids";
    public static final String EXTRA_VIDEO_LEFT_TRIM = "video_left_trim";
    public static final String EXTRA_VIDEO_RIGHT_TRIM = "video_right_trim";
    public static final String EXTRA_VIDEO_SCROLL_POS = "scroll_pos";
    public static final String EXTRA_INPUT_PATH = "inputPath";

    /**
     * Keys for timeline share type, date choice and range, and the QR code screen; the date type
     * value is meant to be one of the ActTimeType codes below.
     */
    public static final String EXTRA_TIMELINE_TAG_NAME = "extra_timeline_tag_name";
    public static final String EXTRA_TIMELINE_SHARE_TYPE = "timeline_share_type";
    public static final String EXTRA_SELECTED_TIME = "selected_time";
    public static final String EXTRA_CUSTOM_TIME = "custom_time";
    public static final String EXTRA_CURRENT_TIME = "current_time";
    public static final String EXTRA_CAPTURE_TIME = "capture_time";
    public static final String EXTRA_SELECTED_ITEM = "selected_time";
    public static final String EXTRA_DATE_TYPE = "date_type";
    public static final String EXTRA_START_TIME = "extra_start_time";
    public static final String EXTRA_END_TIME = "extra_end_time";
    public static final String EXTRA_YEAR = "year";
    public static final String EXTRA_MONTH = "month";
    public static final String EXTRA_FROM_QRCODE = "from_qrcode";
    public static final String EXTRA_QRCODE = "qrcode";
    public static final String EXTRA_QRCODE_RESULT_URL = "qrcode_result_url";
    public static final String EXTRA_QRCODE_ERROR_URL = "qrcode_error_url";
    public static final String EXTRA_FROM_VACC_PROMPT = "from_vacc_prompt";
    //vaccine extra
    public static final String EXTRA_VACCINE_ID = "vaccine_id";
    /**
     * Keys for vaccine detail screens: the stock vaccine id or a custom one, plus flags for
     * custom, current, passed and newly added entries; the iscurrent and ispassed values have no
     * vaccine_ prefix.
     */
    public static final String EXTRA_VACCINE_CUSTOM_ID = "vaccine_custom_id";
    public static final String EXTRA_VACCINE_IS_CUSTOM = "vaccine_is_custom";
    public static final String EXTRA_VACCINE_IS_CUSTOM_ADD = "vaccine_is_custom_add";
    public static final String EXTRA_VACCINE_ISCURRENT = "iscurrent";
    public static final String EXTRA_VACCINE_ISPASSED = "ispassed";
    public static final String EXTRA_VACCINE_IS_ADD = "vaccine_is_add";

    //alarm
    public static final String EXTRA_ALARM_BABY_NAME = "alarm_baby_name";
    /**
     * Keys for alarm notifications: baby and vaccine names, prompt time, push title and content,
     * the notification id and request code that name the alarm, and the alarm type.
     */
    public static final String EXTRA_ALARM_LOG_TRACK_PUSHID = "alarm_log_tack_push_id";
    public static final String EXTRA_ALARM_NOTIFY_ID = "alarm_notification_id";
    public static final String EXTRA_ALARM_PROMPT_TIME = "alarm_prompt_time";
    public static final String EXTRA_ALARM_PUSH_CONTENT = "alarm_push_content";
    public static final String EXTRA_ALARM_PUSH_QBB6 = "alarm_push_qbb6";
    public static final String EXTRA_ALARM_PUSH_TITLE = "alarm_push_title";
    public static final String EXTRA_ALARM_REQUESTCODE = "alarm_requestcode";
    public static final String EXTRA_ALARM_TYPE = "alarm_type";
    public static final String EXTRA_ALARM_VACC_NAME = "alarm_vacc_name";
    public static final String EXTRA_ALARM_VACC_TIME = "alarm_vacc_time";

    /**
     * Keys for email binding: the address entered and a flag saying the next screen was reached
     * from that binding flow.
     */
    public static final String EXTRA_EMAILBINDING_EMAIL = "email";
    public static final String EXTRA_EMAILBINDING_FROM_EMAILBINDING = "isFromEmailBinding";

    /**
     * Keys for phone binding and account steps; several values are short common words such as
     * type, code, phone and back, so check for clashes with other keys placed in the same bundle.
     */
    public static final String EXTRA_PHONEBINDING_FROM_LOGIN = "fromlogin";
    public static final String EXTRA_PHONEBINDING_FROM_VERFITY = "isFromVertify";
    public static final String EXTRA_PHONEBINDING_BACK = "back";
    public static final String EXTRA_PHONEBINDING_FROM_VALIDATE = "isFromValidate";
    public static final String EXTRA_PHONEBINDING_FROM_DIALOG = "isfromdialog";
    public static final String EXTRA_PHONEBINDING_FROM_TYPE = "type";
    public static final String EXTRA_PHONEBINDING_CODE = "code";
    public static final String EXTRA_PHONEBINDING_PHONE = "phone";
    public static final String EXTRA_PHONEBINDING_AVATAR = "avatar";
    public static final String EXTRA_PHONEBINDING_SCREENNAME = "screenName";
    public static final String EXTRA_PHONEBINDING_REBIND = "rebind";
    public static final String EXTRA_PHONEBINDING_EXISTPWD = "existPwd";
    public static final String EXTRA_PHONEBINDING_NOT_ME = "notme";
    public static final String EXTRA_PHONEBINDING_GENDER = "gender";
    /**
     * The value spells cancellation correctly while the constant name does not; match by the
     * constant.
     */
    public static final String EXTRA_CANCALLATION_INFO = "cancellation_info";
    public static final String EXTRA_HAVE_NO_BABY = "have_no_baby";
    public static final String EXTRA_MERGE_BABY_BACK = "merge_baby_back";
    public static final String EXTRA_IS_FROM_FINISH_REAL_INFO = "from_need_to_finish_rela_info";
    public static final String EXTRA_NEED_RANGE_UNDEFINE = "need_range_undefine";
    public static final String EXTRA_RANGE_ID = "range_id";

    public static final String EXTRA_LIT_CLASS_TEACHER = "lit_class_is_teacher";

    /**
     * Keys for comments, relatives, praise counts, favour and delete permissions, and the old and
     * new family ids used when moving a baby between families.
     */
    public static final String EXTRA_COMMENT_ID = "commentId";
    public static final String EXTRA_TIMELINE_ACT_TO_MEIDA_PICKER = "timeline_activity_to_media_picker";
    public static final String EXTRA_RELATIVE_ID = "relativeId";
    public static final String EXTRA_PRAISE_COUNT = "praise_count";
    public static final String EXTRA_ALLOW_FAVOR = "allow_favor";
    public static final String EXTRA_ALLOW_DESTROY = "allow_destroy";
    public static final String EXTRA_IS_BBSTORY = "is_bbstory";
    public static final String EXTRA_OLD_BABY_FD = "old_baby_fd";
    public static final String EXTRA_NEW_BABY_FD = "new_baby_fd";
    public static final String EXTRA_NEW_BABY_FD_FIRST_ACT = "new_baby_fd_first_activity";
    public static final String EXTRA_SELECTED_FAMILY_BACK = "selected_family_back";

    //Growth
    public static final String EXTRA_GROWTH_DATA = "growth_data";
    /**
     * Keys for growth records: the data object itself, whole-number weight, height and head width
     * values, and change flags for growth and pregnancy weight.
     */
    public static final String EXTRA_GROWTH_INT_WEIGHT_VALUE = "growth_int_weight_value";
    public static final String EXTRA_GROWTH_INT_HEIGHT_VALUE = "growth_int_height_value";
    public static final String EXTRA_GROWTH_INT_HWIDTH_VALUE = "growth_int_hwidth_value";
    public static final String EXTRA_GROWTH_DATA_CHANGED = "growth_data_changed";
    public static final String EXTRA_PGNT_WEIGHT_DATA_CHANGED = "pgnt_weight_data_changed";
    public static final String EXTRA_SELECT_GUARDIAN_ITEM = "select_guardian_item";

    public static final String EXTRA_IS_FAV = "is_fav";
    /**
     * Text sizes for the vaccine code field, hint size 14 and normal size 16; the unit they stand
     * in is set where they are used.
     */
    public static final int VACCINE_CODE_HINT_SIZE = 14;
    public static final int VACCINE_CODE_NORMAL_SIZE = 16;

    /**
     * Keys for the album and story screens: album type, a review flag, where a story was started,
     * and the id of the template in use.
     */
    public static final String EXTRA_ALBUM_TYPE = "album_type";
    public static final String EXTRA_ALBUM_REVIEW = "album_review";
    public static final String EXTRA_BBSTORY_FROM = "bbstory_from";
    public static final String EXTRA_BACK_TO_BBSTORY = "back_to_bbstory";
    public static final String EXTRA_FROM_BBSTORY_CREATE = "from_bbstory_create";
    public static final String EXTRA_CUR_TEMPLATE = "current_template_id";

    public static final String EXTRA_FROM_ALBUM="from_album";
    //Media
    public static final String EXTRA_MAKE_MV = "extra_make_mv";
    public static final String EXTRA_AUDIO_FILE = "extra_audio_file";
    public static final String EXTRA_AUDIO_TIME = "extra_audio_time";
    public static final String EXTRA_NEED_CAMERA_IMAGE = "need_camera_image";
    public static final String EXTRA_VIEW_SELECTED_FILE = "view_selected_file";
    public static final String EXTRA_NEED_SHOW_QUALITY_CHANGED_DLG_TITLE = "need_show_quality_changed_tip_title";
    public static final String EXTRA_IS_FROM_BINDING="frombanding";
    public static final String EXTRA_IS_FROM_EMAIL = "fromemail";
    public static final String EXTRA_FROM_MSG = "frommsg";
    public static final String EXTRA_INTEL_CODE = "intel_code";
    public static final String EXTRA_ORI_FILE_NAME = "ori_filename";

    /**
     * General keys shared by many screens: account edit type, activity content and ids,
     * relationship and relative codes, invite flags, and WeChat options; EXTRA_DATA and EXTRA_FROM
     * hold very common values, so avoid reusing them for other meanings in one intent.
     */
    public static final String EXTRA_ACCOUNT_EDIT_TYPE = "account_edit_type";
    public static final String EXTRA_ACTIVITY_REMOVE = "activity_remove";
    public static final String EXTRA_ACTI_CONTENT = "activity_content";
    public static final String EXTRA_ACT_SEARCH_TYPE = "act_search_type";
    public static final String EXTRA_ARRAY_ACTI_ID = "actIds";
    public static final String EXTRA_CALL_NEXT = "call_next";
    public static final String EXTRA_CHANGE_TO_BABYLIST = "changetobabylist";
    public static final String EXTRA_CITY = "city";
    public static final String EXTRA_CREATE_BABY_GENDER = "baby_gender";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_DEF_AVATAR_URL = "def_avatar_url";
    public static final String EXTRA_DYNAMIC_NEED_REPLY = "dynamic_need_reply";
    public static final String EXTRA_DYNAMIC_REPLY_NAME = "dynamic_reply_name";
    public static final String EXTRA_DYNAMIC_REPLY_TO = "dynamic_reply_to";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_FROM_APPLY_BABY_LIST = "from_apply_baby_list";
    public static final String EXTRA_FROM_LOGIN = "from_login";
    public static final String EXTRA_FROM_OTHER_RELATIVE = "from_other_relative";
    public static final String EXTRA_FROM_SAFE_LOGIN = "from_safe_login";
    public static final String EXTRA_FROM_SNS_BIND = "from_sns_bind";
    public static final String EXTRA_IDS = "ids";
    public static final String EXTRA_IS_ACCEPT_INVITE = "is_accept_invite";
    public static final String EXTRA_IS_ACCEPT_INVITE_TO_PGNT = "is_accept_invite_to_pgnt";
    public static final String EXTRA_JUMP_ADD_BABY = "jump_add_baby";
    public static final String EXTRA_NEXT_BUTTON = "show_next_btn";
    public static final String EXTRA_NO_PERMISSION_CAN_GO = "noPermissionCanGo";
    public static final String EXTRA_OK = "ok";
    public static final String EXTRA_RELATIONSHIP = "relationship";
    public static final String EXTRA_SELECT_CUSTOM_RELATIVE_TITLE = "select_custom_relative_title";
    public static final String EXTRA_SELECT_RELATIVE_CODE = "select_relative_code";
    public static final String EXTRA_SUBSCRIPTION_AVATAR = "sub_scription_avatar";
    public static final String EXTRA_TO_COPY_RELATIVE_NOT_FROM_DIALOG_CLICK = "to_copy_relative_not_from_dialog_click";
    public static final String EXTRA_TO_RECYCLERVIEW_BOTTOM = "to_recyclerview_bottom";
    public static final String EXTRA_WEIXIN_INVIS = "weixin_invis";
    public static final String EXTRA_WEIXIN_OPEN_URL = "weixin_open_url";

    /**
     * Three scheme strings, each distinct from the others; a link using one of them can be told
     * apart by comparing its scheme with these values.
     */
    public static final String INTENT_SCHEME_DIWANG = "diwandqbb6";
    public static final String INTENT_SCHEME_DW = "dwqbb6";
    public static final String INTENT_SCHEME_DW_V2 = "dwqbb6v2";

    /**
     * Upper limits on how many photos can be picked in each flow: 99 for import, 3 for feedback,
     * and 9 each for chat sending and user reports.
     */
    public static final int MAX_IMPORT_PHOTOS = 99;
    public static final int MAX_PHOTO_FEEDBACK = 3;
    public static final int MAX_PHOTO_IM_SEND = 9;
    public static final int MAX_PHOTO_USER_REPORT = 9;

    /**
     * A fixed API level number that a Build.VERSION.SDK_INT value can be compared against.
     */
    public static final int SDK_INT_GINGERBREAD = 10;

    //request codes
    public static final int REQUEST_CODE_ADD_GROWTH = 31;
    /**
     * Request codes; each screen that gets a result tells replies apart by these numbers, so a new
     * code must not equal any value in this list or in REQUEST_CODE_TO_EMAIL_BINDING (116) further
     * down, or two results would be mixed up.
     */
    public static final int REQUEST_CODE_ADD_WORKS_TAG = 229;
    public static final int REQUEST_CODE_ALBUM = 65;
    public static final int REQUEST_CODE_CHOOSE_PROVINCE = 45;
    public static final int REQUEST_CODE_COMMENTACTIVITY = 29;
    public static final int REQUEST_CODE_EDIT_ACCOUNT = 28;
    public static final int REQUEST_CODE_FT_INPUT = 41;
    public static final int REQUEST_CODE_FT_VIEW = 42;
    public static final int REQUEST_CODE_GROWTH = 30;
    public static final int REQUEST_CODE_PERSON_INFO = 43;
    public static final int REQUEST_CODE_PERSON_INFO_INPUT = 44;
    public static final int REQUEST_CODE_SEND_INVITE = 39;
    public static final int REQUEST_CODE_SETTING = 24;
    public static final int REQUEST_CODE_SHARE_TO_TIMELNE = 187;
    public static final int REQUEST_CODE_SNS_NOT_BIND = 166;
    public static final int REQUEST_CODE_TIMELINECELL = 36;
    public static final int REQUEST_CODE_TIMELINESTATIS = 37;
    public static final int REQUEST_CODE_TO_ABOUT = 86;
    public static final int REQUEST_CODE_TO_ADD_RELATIVE = 20;
    public static final int REQUEST_CODE_TO_AGREE_REGISTER_PROFILE_RESULT = 201;
    public static final int REQUEST_CODE_TO_ALREADYVERTIFY = 114;
    public static final int REQUEST_CODE_TO_AREA = 169;
    public static final int REQUEST_CODE_TO_BBSTORY_EDIT = 220;
    public static final int REQUEST_CODE_TO_COMMENT_ACTIVITY = 152;
    public static final int REQUEST_CODE_TO_COPY_RELATIVE = 223;
    public static final int REQUEST_CODE_TO_CREATE_LIT_CLASS = 179;
    public static final int REQUEST_CODE_TO_CREATE_RANGE = 164;
    public static final int REQUEST_CODE_TO_EDIT_PGNT_WEIGHT = 191;
    public static final int REQUEST_CODE_TO_GESTURE_PWD_CREATE = 60;
    public static final int REQUEST_CODE_TO_GESTURE_PWD_MANUAL_GUIDE = 61;
    public static final int REQUEST_CODE_TO_GESTURE_PWD_SETTING = 62;
    public static final int REQUEST_CODE_TO_GUARDIAN_LIST = 50;
    public static final int REQUEST_CODE_TO_IM_CHAT = 157;
    public static final int REQUEST_CODE_TO_IM_COLLECTION = 161;
    public static final int REQUEST_CODE_TO_IM_COMMUNITY = 156;
    public static final int REQUEST_CODE_TO_IM_EDIT = 158;
    public static final int REQUEST_CODE_TO_IM_GROUP = 159;
    public static final int REQUEST_CODE_TO_IM_PERSONINFO = 154;
    public static final int REQUEST_CODE_TO_IM_RELATIVE = 155;
    public static final int REQUEST_CODE_TO_IM_ROOMINFO = 153;
    public static final int REQUEST_CODE_TO_LIT_CLASS_ADD_TYPE = 173;
    public static final int REQUEST_CODE_TO_LIT_CLASS_COMPLETE_SHIP = 177;
    public static final int REQUEST_CODE_TO_LIT_CLASS_DYNAMIC = 178;
    public static final int REQUEST_CODE_TO_LIT_CLASS_INFO = 176;
    public static final int REQUEST_CODE_TO_LIT_CLASS_INVITE_RESULT = 175;
    public static final int REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE = 172;
    public static final int REQUEST_CODE_TO_LIT_CLASS_TEACHER_INFO = 174;
    public static final int REQUEST_CODE_TO_LOCAL_TIMELINE = 127;
    public static final int REQUEST_CODE_TO_LOGIN_EMAIL = 170;
    public static final int REQUEST_CODE_TO_MEMBER_LIST = 180;
    public static final int REQUEST_CODE_TO_MERGE_BABY_TO_TIMELINE = 120;
    public static final int REQUEST_CODE_TO_NEWS = 73;
    public static final int REQUEST_CODE_TO_NOTICE_LIST = 182;
    public static final int REQUEST_CODE_TO_ORIGINAL_FILE = 136;
    public static final int REQUEST_CODE_TO_PGNT_WEIGHT = 190;
    public static final int REQUEST_CODE_TO_PICK_LARGE_VIEW = 230;
    public static final int REQUEST_CODE_TO_REGISTER_FINISH = 115;
    public static final int REQUEST_CODE_TO_REGISTER_NEW = 112;
    public static final int REQUEST_CODE_TO_REG_MULT = 134;
    public static final int REQUEST_CODE_TO_RELATIVE_CODE_LIST = 47;
    public static final int REQUEST_CODE_TO_RELATIVE_INFO = 46;
    public static final int REQUEST_CODE_TO_RELATIVE_INFO_INPUT = 48;
    public static final int REQUEST_CODE_TO_RELATIVE_LIST = 33;
    public static final int REQUEST_CODE_TO_RELATIVE_SELECTED = 119;
    public static final int REQUEST_CODE_TO_RELA_NICK_INPUT = 163;
    public static final int REQUEST_CODE_TO_SCAN_QR_CODE = 189;
    public static final int REQUEST_CODE_TO_SEARCH_AREA = 171;
    public static final int REQUEST_CODE_TO_SEARCH_LIST = 168;
    public static final int REQUEST_CODE_TO_SEARCH_LOCATION = 93;
    public static final int REQUEST_CODE_TO_SELECT_ACT_PRIVACY = 91;
    public static final int REQUEST_CODE_TO_SELECT_ACT_TIME = 90;
    public static final int REQUEST_CODE_TO_SELECT_AT_PEOPLE = 167;
    public static final int REQUEST_CODE_TO_SELECT_BABY = 181;
    public static final int REQUEST_CODE_TO_SELECT_LOCATION = 94;
    public static final int REQUEST_CODE_TO_SELECT_MANUAL_LOCATION = 111;
    public static final int REQUEST_CODE_TO_SELECT_PRIVACY = 118;
    public static final int REQUEST_CODE_TO_SHARE_BABYLIST = 186;
    public static final int REQUEST_CODE_TO_SUB_SCRIPTION_LIST = 183;
    public static final int REQUEST_CODE_TO_VALIDATE_CODE = 113;
    public static final int REQUEST_CODE_TO_VALIDATE_PWD = 165;
    public static final int REQUEST_CODE_TO_WORK_TYPE_SUBMIT = 184;
    public static final int REQUEST_CODE_UPDATE_GROWTH = 32;
    public static final int REQUEST_CODE_UPLOAD_RECODER = 38;
    public static final int REQUEST_CODE_VACCINE = 35;
    public static final int REQUEST_CODE_VACCINE_CELL = 34;
    public static final int REQUEST_EDITBABYINFO = 23;
    public static final int REQUEST_NEW_ACTI = 21;
    public static final int REQUEST_NEW_SUBMIT = 185;

    /**
     * Codes for which time an activity uses: 0 for the current time, 1 for the capture time, 2 for
     * a time the user set; these pair with EXTRA_CURRENT_TIME, EXTRA_CAPTURE_TIME and
     * EXTRA_CUSTOM_TIME.
     */
    public static class ActTimeType {
        public static final int DATE_CURRENT = 0;
        public static final int DATE_CAPTURE = 1;
        public static final int DATE_CUSTOM = 2;
    }

    /**
     * Fixed view range ids held in a long; all four are negative and distinct, and
     * EXTRA_NEED_RANGE_UNDEFINE and EXTRA_RANGE_ID carry this kind of value between screens.
     */
    public static class ActViewRangeID {
        public static final long PUBLIC = -1000;
        public static final long PRIVATE = -1001;
        public static final long SELECT = -1002;
        public static final long UNDEFINE = -999;
    }

    /**
     * Codes for which account field is being edited, read from EXTRA_ACCOUNT_EDIT_TYPE; values run
     * 0 to 5 with no gaps.
     */
    public static class AccountEditType {
        public static final int ACCOUNT_EDIT_SCREEN_NAME = 0;
        public static final int ACCOUNT_EDIT_PHONE = 1;
        public static final int ACCOUNT_EDIT_EMAIL = 2;
        public static final int ACCOUNT_CHANGE_PWD = 3;
        public static final int ACCOUNT_SET_PWD = 4;
        public static final int INPUT_INVITE = 5;
    }

    /**
     * Codes for what kind of item is added in a class: 1 notice, 2 praise, 3 work; these start at
     * 1, not 0.
     */
    public static class LitClassAddType {
        public static final int TYPE_NOTICE = 1;
        public static final int TYPE_PRAISE = 2;
        public static final int TYPE_WORK = 3;
    }

    /**
     * Share type codes 0 activity, 1 photo, 2 video; the same 0, 1, 2 values are the actType
     * argument that the delete prompt methods below turn into a media word.
     */
    public static class TimeLineShareType {
        public static final int TYPE_ACTIVITY = 0;
        public static final int TYPE_PHOTO = 1;
        public static final int TYPE_VIDEO = 2;
    }

    /**
     * Key for the class type, read by the class screens alongside EXTRA_LIT_CLASS_IS_KINDERGARTEN.
     */
    public static final String EXTRA_LIT_CLASS_TYPE = "lit_class_type";

    //FT
    public static final String EXTRA_ONLY_NUM = "only_num";

    //sns
    public static final String EXTRA_SNS_TYPE = "sns_type";
    /**
     * Keys for social login: where the user came from, whether they are signing up through a
     * social account, and family, share and relative edit flags.
     */
    public static final String EXTRA_IS_FROM_MORE = "fromMore";
    public static final String EXTRA_IS_REGISTING_BY_SNS = "isregistbysns";
    public static final String EXTRA_IS_SELECTED_FAMILY = "isselectedfamily";
    public static final String EXTRA_IS_INTENT_SHARE="is_intent_share";
    public static final String EXTRA_IS_MODIFY_RELATIVE="is_modify_relative";

    //login and register
    public static final int REQUEST_CODE_TO_EMAIL_BINDING = 116;
    /**
     * Codes for why a verification message is sent; -1 marks no valid reason, and 0 to 5 name the
     * login, register, validate, multi-register, cancellation and code input flows.
     */
    public static final int SEND_MSG_TYPE_INVALID = -1;
    public static final int SEND_MSG_TYPE_LOGIN = 0;
    public static final int SEND_MSG_TYPE_REGISTER_NEW = 1;
    public static final int SEND_MSG_TYPE_VALIDATE = 2;
    public static final int SEND_MSG_TYPE_MULT_REGISTER = 3;
    public static final int SEND_MSG_TYPE_CANCELLATION = 4;
    public static final int SEND_MSG_TYPE_CODE_INPUT = 5;

    /**
     * Keys for the login and sign-up flow: the code entered, flags for the screen that started the
     * step, and registration status and info passed back.
     */
    public static final String EXTRA_VERIFICATION_CODE = "verification_code";
    public static final String EXTRA_IS_FROM_REGISTER = "is_from_register";
    public static final String EXTRA_IS_FROM_SECRET_TIP = "is_from_secret_tip";
    public static final String EXTRA_IS_FROM_FORGET_PWD = "isfromforgetcode";
    public static final String EXTRA_IS_LOGOUT = "is_logout";
    public static final String EXTRA_SHOULD_SHOW_UNREGISTERED_INFO = "should_show_unregistered_info";
    public static final String EXTRA_REGISTERED_UI_CODE = "register_ui_code";
    public static final String EXTRA_REGISTERED_INFO = "registered_info";
    public static final String EXTRA_REGISTERED = "registered";
    public static final String EXTRA_CODE_INPUT_FINISH = "extra_code_input_finish";
    public static final String EXTRA_IS_AGREE_REGISTER_PROFILE = "extra_is_agree_register_profile";

    public static final String EXTRA_NICKNAME = "nickname";

    public static final String EXTRA_IS_FROM_MODIFY="ismodify";

    /**
     * A fixed literal held in encoded form; keep it exactly as written, since any change to its
     * characters changes what is sent.
     */
    public static final String BEAD_WEBINFO = "%257B%2522model%2522%253A%2522baodou%2522%257D";

    public static final String EXTRA_ACTI_DELETED = "act_deleted";

    /**
     * Vaccine type codes; each _ADD code is its base code plus 10, so MUST 0 becomes 10 and SELECT
     * 1 becomes 11.
     */
    public static class VaccineType {
        public static int VACCINE_TYPE_MUST = 0;
        public static int VACCINE_TYPE_SELECT = 1;
        public static int VACCINE_TYPE_MUST_ADD = 10;
        public static int VACCINE_TYPE_SELECT_ADD = 11;
    }

    /**
     * Whether a vaccine option allows one choice (1) or several (2).
     */
    public static class VaccineOptionType {
        public static int SINGLE = 1;
        public static int MULTIPLE = 2;
    }

    /**
     * The same 1 and 2 codes as VaccineOptionType, kept in their own class as final constants for
     * select mode.
     */
    public static final class VaccineSelectType {
        public static final int SINGLE = 1;
        public static final int MULTI = 2;
    }

    /**
     * Codes for how a vaccine can change: 0 none, 1 single, then 2 and 3 for the two inoculation
     * kinds, which are listed as 1 and 2 in VaccineInoculationType.
     */
    public static final class VaccineChangeType {
        public static final int NONE = 0;
        public static final int SINGLE = 1;
        public static final int ATTENUATE = 2;      //减毒
        public static final int INACTIVATION = 3;   //灭毒
    }

    /**
     * Inoculation kind codes; these start at 1, so they are one less than the matching
     * VaccineChangeType codes (ATTENUATED 1 pairs with ATTENUATE 2).
     */
    public static class VaccineInoculationType {
        public static int ATTENUATED = 1;         //减毒
        public static int INACTIVATED = 2;        //灭毒
    }

    /**
     * Vaccine state codes from 0 to 4, where 0 is the default state before anything is set.
     */
    public static class VaccineStatus {
        public static int VACCINE_STATE_NONE = 0;            //未设置（默认状态）
        public static int VACCINE_STATE_UNCOMPLETEED = 1;    //Uncompleted
        public static int VACCINE_STATE_COMPLETEED = 2;      //接种
        public static int VACCINE_STATE_POSTPONE = 3;        //推迟
        public static int VACCINE_STATE_CANCEL = 4;          //撤消
    }

    //user_gender
    public static final String EXTRA_USER_GENDER="user_gender";

    /**
     * Codes for which part of a user profile changes, read from EXTRA_UPDATE_TYPE: avatar, name,
     * gender, birth, location and sign, numbered 0 to 5.
     */
    public static class UpdateType {
        public static final int TYPE_AVATAR = 0;
        public static final int TYPE_NAME = 1;
        public static final int TYPE_GENDER = 2;
        public static final int TYPE_BIRTH = 3;
        public static final int TYPE_LOCAL = 4;
        public static final int TYPE_SIGN = 5;
    }

    //user_update_type
    public static final String EXTRA_UPDATE_TYPE="user_update_type";
    public static final String EXTRA_SIGN="user_sign";

    /**
     * Loads the text for resourceId through the context's resources, then shows it with the
     * default position.
     */
    public static void showCustomThemeMessage(final Context context, int resourceId, final int duration) {
        CharSequence message = context.getResources().getText(resourceId);
        showCustomThemeMessage(context, message, duration);
    }
    /**
     * Puts the message at the top, stretched across the width, 55 dp down; at a display density of
     * 2.0 that is 110 pixels, and the cast to int drops any fraction.
     */
    public static void showCustomThemeMessage(final Context context, CharSequence message, final int duration) {
        int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, context.getResources().getDisplayMetrics());
        showCustomThemeMessage(context,message, duration,  Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
    }
    /**
     * Shows one message at a time: the work is posted to mHandler, so it runs on that handler's
     * thread and not at once on the caller's, and any message still showing is cancelled before
     * the new one is made.
     */
    public static void showCustomThemeMessage(final Context context, final CharSequence message, final int duration, final int gravity, final int xOffset, final int yOffset) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The toast lives in a shared static field and may outlast the screen that
                    // called, so it is built from the application context rather than the caller's
                    // context.
                    final Context appContext = context.getApplicationContext();
                    // Cancels the message from the last call so two messages do not stack; on the
                    // first call the field is still null and nothing is cancelled.
                    if (mCustomThemeToast != null) {
                        mCustomThemeToast.cancel();
                    }
                    // makeText sets up the duration and a default view; that view is replaced
                    // below by the themed layout.
                    mCustomThemeToast = Toast.makeText(appContext, message, duration);
                    // The inflater comes from the application context, so the view held by the
                    // static toast does not keep the caller's screen alive.
                    LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Passing null as the parent makes the inflated layout a top-level view, which
                    // setView needs.
                    View layout = inflater.inflate(R.layout.custom_theme_toast, null);
                    // The layout must contain a TextView with id message; the text is set on it
                    // here because the default view from makeText is thrown away.
                    TextView text = (TextView) layout.findViewById(R.id.message);
                    text.setText(message);
                    mCustomThemeToast.setView(layout);
                    // Gravity and offsets from the caller override the toast's default place; with
                    // the defaults from the overload above it sits at the top, full width.
                    mCustomThemeToast.setGravity(gravity, xOffset, yOffset);
                    mCustomThemeToast.show();
                } catch (Resources.NotFoundException e) {
                    Log.e("com.dw.btime", "Can't find resource");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Builds a delete confirmation for a baby's activity; the activity is looked up by the baby's
     * id, or by id 0 when baby is null, and the result is the chosen prompt with a media word
     * filled in.
     */
    public static String getDeleteActPrompt(Context context, BabyData baby, long aid, int actType) {
        long bid = 0;
        if (baby != null) {
            bid = baby.getBID();
        }
        // A null result from findActivity means the activity is not known, which leads to the
        // general prompt str_act_delete_4 below.
        Activity act = BTEngine.singleton().getActivityMgr().findActivity(bid, aid);
        int actResID = -1;
        if (act != null) {
            // A null owner counts as 0, so such an activity only matches the current user when
            // getUID also returns 0.
            long userId = act.getOwner() == null ? 0 : act.getOwner();
            long uid = BTEngine.singleton().getUserMgr().getUID();
            // When the current user owns the activity, the prompt depends on whether other
            // relatives can see it; for example relativesNum 3 picks str_act_delete_2, and 1 or
            // null picks str_act_delete_3.
            if (userId == uid) {
                boolean hasOtherPerson = false;
                if (baby != null) {
                    // The null check comes first because relativesNum is a boxed value, and
                    // unboxing null for the comparison would throw.
                    if (baby.getRelativesNum() != null && baby.getRelativesNum() > 1) {
                        hasOtherPerson = true;
                    }
                }
                if (hasOtherPerson) {
                    actResID = R.string.str_act_delete_2;
                } else {
                    actResID = R.string.str_act_delete_3;
                }
            } else {
                actResID = R.string.str_act_delete_1;
            }
        }
        // actResID is still -1 only when no activity was found; every found activity has set one
        // of the three other strings above.
        if (actResID < 0) {
            actResID = R.string.str_act_delete_4;
        }
        int mediaResID = -1;
        // actType must be 0, 1 or 2, as in TimeLineShareType; any other value leaves mediaResID at
        // -1, and the getString call below then throws Resources.NotFoundException.
        if (actType == 0) {
            mediaResID = R.string.str_media_record;
        } else if (actType == 1) {
            mediaResID = R.string.str_media_reomve_photo;
        } else if (actType == 2) {
            mediaResID = R.string.str_media_reomve_video;
        }
        // The media word is loaded first and passed as the format argument of the prompt; for
        // actType 1 with a found activity owned by someone else, that is str_act_delete_1 filled
        // with str_media_reomve_photo.
        return context.getString(actResID, context.getResources().getString(mediaResID));
    }

    /**
     * Does the same job as the overload above, starting from a baby id; the baby is only fetched
     * from BabyDataMgr once the current user is known to own the activity.
     */
    public static String getDeleteActPrompt(Context context, long bid, long aid, int actType) {
        Activity act = BTEngine.singleton().getActivityMgr().findActivity(bid, aid);
        int actResID = -1;
        if (act != null) {
            long userId = act.getOwner() == null ? 0 : act.getOwner();
            long uid = BTEngine.singleton().getUserMgr().getUID();
            if (userId == uid) {
                boolean hasOtherPerson = false;
                // A null baby here, such as for an unknown bid, leaves hasOtherPerson false, so
                // the owner gets str_act_delete_3.
                BabyData baby = BabyDataMgr.getInstance().getBaby(bid);
                if (baby != null) {
                    if (baby.getRelativesNum() != null && baby.getRelativesNum() > 1) {
                        hasOtherPerson = true;
                    }
                }
                if (hasOtherPerson) {
                    actResID = R.string.str_act_delete_2;
                } else {
                    actResID = R.string.str_act_delete_3;
                }
            } else {
                actResID = R.string.str_act_delete_1;
            }
        }
        if (actResID < 0) {
            actResID = R.string.str_act_delete_4;
        }
        int mediaResID = -1;
        if (actType == 0) {
            mediaResID = R.string.str_media_record;
        } else if (actType == 1) {
            mediaResID = R.string.str_media_reomve_photo;
        } else if (actType == 2) {
            mediaResID = R.string.str_media_reomve_video;
        }
        return context.getString(actResID, context.getResources().getString(mediaResID));
    }

    /**
     * Looks up a class activity by item id and activity id, then passes it to the overload below;
     * a null lookup ends in the general prompt there.
     */
    public static String getDeleteLitActPrompt(Context context, long itemId, long actId, int actType) {
        com.dw.btime.dto.litclass.Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(itemId, actId);
        return getDeleteLitActPrompt(context, activity, actType);
    }

    /**
     * Picks a delete prompt for a class activity; unlike the baby versions it has no relative
     * count, so an owner always gets str_act_delete_3 and never str_act_delete_2.
     */
    public static String getDeleteLitActPrompt(Context context, com.dw.btime.dto.litclass.Activity act, int actType) {
        int actResID = -1;
        if (act != null) {
            // As in the baby versions, a null owner counts as 0 and so only matches a current user
            // id of 0.
            long userId = act.getOwner() == null ? 0 : act.getOwner();
            long uid = BTEngine.singleton().getUserMgr().getUID();
            if (userId == uid) {
                actResID = R.string.str_act_delete_3;
            } else {
                actResID = R.string.str_act_delete_1;
            }
        }
        // Only a null activity leaves actResID at -1, so that case falls back to the general
        // prompt.
        if (actResID < 0) {
            actResID = R.string.str_act_delete_4;
        }
        // Same mapping as above: 0, 1 and 2 pick the record, photo and video words, and any other
        // actType makes the getString call below throw Resources.NotFoundException.
        int mediaResID = -1;
        if (actType == 0) {
            mediaResID = R.string.str_media_record;
        } else if (actType == 1) {
            mediaResID = R.string.str_media_reomve_photo;
        } else if (actType == 2) {
            mediaResID = R.string.str_media_reomve_video;
        }
        // The prompt string must hold a format argument for the media word; the word is placed in
        // that slot.
        return context.getString(actResID, context.getResources().getString(mediaResID));
    }
}
