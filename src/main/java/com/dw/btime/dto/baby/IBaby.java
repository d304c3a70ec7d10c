/*
 * Collects the integer codes and request paths shared by baby, relative, invitation and merge
 * calls. Top-level constants cover blood types, relative recommendation, relationship codes, error
 * codes and merge status. Nested classes group further code sets, and the remaining constants are
 * path strings. Values repeat across groups, such as 1 in both InviteType and UpdateType, so a
 * number only has meaning together with the group it came from.
 */
package com.dw.btime.dto.baby;

public class IBaby {
	/**
	 * The none value is 1000 rather than 0 or 5, so it stays clear of the 1 to 4 run of types.
	 * Code that tests for a known type must compare against it explicitly.
	 */
	public static final int BLOOD_TYPE_NONE = 1000;
	public static final int BLOOD_TYPE_A = 1;
	public static final int BLOOD_TYPE_B = 2;
	public static final int BLOOD_TYPE_AB = 3;
	public static final int BLOOD_TYPE_O = 4;
	
	public static final int RELATIVE_RECOMMEND_TYPE_NORAMAL = 0;
	public static final int RELATIVE_RECOMMEND_TYPE_BY_BABY = 1;
	
	public static final int RELATIVE_RECOMMEND_STATUS_NORAMAL = 0;
	public static final int RELATIVE_RECOMMEND_STATUS_ADD = 1;
	public static final int RELATIVE_RECOMMEND_STATUS_INVITED = 2;

	/**
	 * These codes are not contiguous: they run 10 to 15, then 32 and 33, with 1000 for other.
	 * Loops or range checks over them would miss values, so compare against the named constants.
	 */
	public static final int RELATIONSHIP_CODE_OTHER = 1000;
	public static final int RELATIONSHIP_CODE_MAMA = 10;
	public static final int RELATIONSHIP_CODE_BABA = 11;
	public static final int RELATIONSHIP_CODE_YEYE = 12;
	public static final int RELATIONSHIP_CODE_NAINAI = 13;
	public static final int RELATIONSHIP_CODE_WAIPO = 14;
	public static final int RELATIONSHIP_CODE_WAIGONG = 15;
	public static final int RELATIONSHIP_CODE_LAOLAO = 32;
	public static final int RELATIONSHIP_CODE_LAOYE = 33;

	/**
	 * Error codes in the 7000s, one for relative removal and one for an expired invitation code.
	 */
	public final static int ERR_REMOVE_RELATIVE = 7024;
	public final static int ERR_INVITATION_QRCODE_IS_OVERDUE = 7025;//二维码过期

	/**
	 * Merge status runs 0 to 3 for task states, with -1 as a separate value meaning there is no
	 * task. A test such as status >= 0 therefore tells having a task apart from having none.
	 */
	public final static int MERGE_BABY_STATUS_DOING = 0;
	public final static int MERGE_BABY_STATUS_DONE = 1;
	public final static int MERGE_BABY_STATUS_FAILED = 2;
	public final static int MERGE_BABY_STATUS_WAIT = 3;
	public final static int MERGE_BABY_STATUS_NO_TASK = -1;

    public static class NewUserMsgType {
        public final static int newBaby = 1;
        public final static int relative = 2;
    }

    public static class InviteType {
        public final static int MMS = 1;
        public final static int Weixin = 2;
    }

    public static class UpdateType {
        public final static int ADD = 1;
        public final static int DELETE = 2;
        public final static int UPDATE = 3;
    }
    
    public static class InviteContentType {
    	public final static int M_F = 1;
    	public final static int M_O = 2;
    	public final static int F_M = 3;
    	public final static int F_O = 4;
    	public final static int O_A = 5;
    	public final static int O_F = 6;
    	public final static int O_M = 7;
    	public final static int O_O = 8;
    }

    /**
     * This group starts at 0, not at 1 like the other groups, so a zero value is GROWTH and cannot
     * stand for unset.
     */
    public static class BabyInfoType {
        public final static int GROWTH = 0;
        public final static int VACCINE = 1;
        public final static int TASK = 2;
        public final static int EVALUATION = 3;
        /**
         * Deprecated, but 4 is still taken, so new types must not reuse it; PT_TASK continues at
         * 5.
         */
        @Deprecated
        public final static int CHILDBIRTH_PACKAGE = 4;

        public final static int PT_TASK = 5;
        public final static int PT_INTERACTION_TASK = 6;

        public final static int FEED_RECORD = 7;//喂养

    }

    public static class QrCodeInviteType {
        public final static int ATTENTION_RELATIVE = 1;//关注了公众号，并且是亲友关系
        public final static int ATTENTION_NOT_RELATIVE = 2;//关注了公众号，并且非亲友关系
        public final static int NOT_ATTENTION_RELATIVE = 3;//没有关注公众号，必是亲友关系
        public final static int NEW = 4;
    }

	

	public static final String APIPATH_BABY_NEW = "/baby/new";
    public static final String APIPATH_BABY_BORN = "/baby/born";
    public static final String APIPATH_BABY_TOP_SET = "/baby/top/set";
	public static final String APIPATH_BABY_LIST_GET = "/baby/list/get";
    public static final String APIPATH_BABY_PCARE_VISIBLE_UPDATE = "/baby/pcare/data/visible/update";

	public static final String APIPATH_BABY_INFO_UPDATE = "/baby/info/update";
	public static final String APIPATH_BABY_INFO_GET = "/baby/info/get";
	public static final String APIPATH_BABY_INFO_LIST_GET = "/baby/info/list/get";
	/**
	 * Two invite template paths exist: this one under commons and APIPATH_BABY_INVITE_TEMP_GET
	 * under baby. They are different strings and are not interchangeable.
	 */
	public static final String APIPATH_INVITE_TEMP_GET = "/commons/baby/invite/temp/get";
	public static final String APIPATH_RELATIVE_LIST_GET = "/baby/relative/list/get";
    public static final String APIPATH_RELATIVE_ADD_CURRENT_USER = "/baby/relative/add/current_user";
    public static final String APIPATH_RELATIVE_GET_CURRENT_USER= "/baby/relative/get/current_user";
    public static final String APIPATH_RELATIVE_GET_SPECIFIED_USER = "/baby/relative/get/specified_user";
	public static final String APIPATH_RELATIVE_REMOVE = "/baby/relative/remove";
    public static final String APIPATH_RELATIVE_REMOVE_AND_TRANSFER_MANAGER = "/baby/relative/remove/and/transfer/manager";
    public static final String APIPATH_RELATIVE_REMOVE_CHECK = "/baby/relative/remove/check";
    public static final String APIPATH_RELATIVE_VISITED = "/baby/relative/visited";
    public static final String APIPATH_RELATIVE_ADD_BATCH = "/baby/relative/add/batch";
	/**
	 * The constant name says update status, but the path it holds ends in enroll, so callers get
	 * the enroll path.
	 */
	public static final String APIPATH_RELATIVE_INVITE_UPDATE_STATUS = "/baby/relative/invite/enroll";

	public static final String APIPATH_RELATIVE_INVITE_BY_PHONE = "/baby/relative/invite/by/phone";

	public static final String APIPATH_ACTI_DATA_ASK = "/acti/data/ask";
	public static final String APIPATH_ACTI_DATA_HURRY = "/acti/data/hurry";

	public static final String APIPATH_INVITECODE_SEND = "/baby/invitecode/send";

	public static final String APIPATH_RELATIVE_INFO_UPDATE = "/baby/relative/info/update";

	public static final String APIPATH_INVITE_CODE_GET_BY_BID = "/baby/info/inviteCode/get";

	/**
	 * This differs from APIPATH_INVITATION_CODE_RESET further down, which lacks the v1 segment;
	 * the two constants point at separate paths.
	 */
	public static final String APIPATH_INVITE_CODE_RESET = "/baby/v1/invitation/code/reset";
    
    public static final String APIPATH_BABY_QR_CODE_GET = "/baby/qr/code/get";
    public static final String APIPATH_BABY_QR_CODE_RESET = "/baby/qr/code/reset";
    public static final String APIPATH_BABY_QR_CODE_SCAN = "/baby/qr/code/scan";

	public static final String APIPATH_INVITATION_CODE_RESET = "/baby/invitation/code/reset";
    public static final String APIPATH_BABY_QR_CODE_ADD_RELATIVE = "/baby/scan/qr/code/add/relative";

	public static final String APIPATH_BABY_RELATIVE_CODE_LIST = "/baby/relative/code/list";
	public static final String APIPATH_RELATIONSHIP_CODE = "/baby/relationship/code";

	//宝宝融合
	public static final String APIPATH_BABY_MEGER_CHECK = "/baby/meger/check";
	/**
	 * Like the check path above, this path is spelled meger, and a different spelling would
	 * produce a different path string.
	 */
	public static final String APIPATH_BABY_MEGER_START = "/baby/meger/start";
    //宝宝和课程
    public static final String APIPATH_BABY_AND_LITCLASS_LIST_GET = "/baby/and/litclass/list/get";

	public static final String APIPATH_BABY_TV_INVITE_INFO_BIND = "/baby/tv/invite/info/bind";
	public static final String APIPATH_BABY_INVITE_TEMP_GET = "/baby/invite/temp/get";
	public static final String APIPATH_BABY_GET_INVITATION_RESULT = "/baby/get/invitation/result";


}
