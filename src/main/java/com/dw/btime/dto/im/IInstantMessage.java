/*
 * Gathers the IM module's shared constants: timing and capacity numbers, the endpoint path
 * strings, and nested holder classes of int codes for statuses, types, message kinds, friend
 * sources and errors. Because this is an interface, every field is implicitly public static final
 * and every nested class is implicitly public static, so callers write names like
 * IInstantMessage.MessageType.TEXT. Several code sets reuse the same small numbers with different
 * meanings, so a value only has meaning together with the set it came from.
 */
package com.dw.btime.dto.im;

public interface IInstantMessage {

    /**
     * A token lifetime of 1800 seconds is 30 minutes.
     */
    final int AUTH_TOKEN_EXPIRED_SECONDS = 1800; //auth token expired seconds

    final int ROOM_CAPACITY = 100; //room capacity

    final String APIPATH_IM_AUTH = "/im/auth";
    final String APIPATH_IM_BABY_LIST = "/im/baby/list";
    final String APIPATH_IM_CONTACT_COMMUNITY_GET = "/im/contact/community/get";
    final String APIPATH_IM_CONFIG_GET = "/im/cfg/get";
    final String APIPATH_IM_ROOM_CREATE = "/im/room/create";
    final String APIPATH_IM_ROOM_SAVE = "/im/room/save";
    final String APIPATH_IM_ROOM_USER_GET = "/im/room/user/get";
    final String APIPATH_IM_ROOM_USER_GET_BY_UIDS = "/im/room/user/get/by/uids";
    final String APIPATH_IM_ROOM_USER_JOIN = "/im/room/user/join";
    final String APIPATH_IM_ROOM_USER_LEAVE = "/im/room/user/leave";
    final String APIPATH_IM_ROOM_USER_NICKNAME_UPDATE = "/im/room/user/nickname/update";
    final String APIPATH_IM_ROOM_USER_KICK = "/im/room/user/kick";
    final String APIPATH_IM_ROOM_GET = "/im/room/get";
    final String APIPATH_IM_ROOM_GET_BY_ID = "/im/room/get/by/id";
    final String APIPATH_IM_ROOM_MESSAGE_GET = "/im/room/message/get";
    final String APIPATH_IM_CONTACT_LIST_UPDATETIME = "/im/contact/list/updateTime";
    final String APIPATH_IM_COMMUNITY_CONTACT_REMOVE = "/im/community/contact/remove";
    final String APIPATH_IM_USER_MESSAGE_GET = "/im/user/message/get";
    final String APIPATH_IM_USER_PROCESS_GET_BY_ID = "/im/user/process/get/by/id";
    final String APIPATH_IM_USER_DETAIL_GET_BY_ID = "/im/user/detail/get/by/id";
    final String APIPATH_IM_USER_GET_BY_ID = "/im/user/get/by/id";
    final String APIPATH_IM_MESSAGE_ROOM_DISTURB = "/im/message/room/disturb";
    final String APIPATH_IM_MESSAGE_FRIEND_DISTURB = "/im/message/friend/disturb";
    final String APIPATH_IM_MESSAGE_AGENT_DISTURB = "/im/message/disturb/set";
    final String APIPATH_IM_ROOM_HOST_TRANSFER = "/im/room/host/transfer";

    final String APIPATH_IM_SERVICE_MESSAGE_GET = "/im/service/message/get";
    final String APIPATH_IM_ROOM_UPDATE = "/im/room/update";
    final String APIPATH_IM_ROOM_DELETE = "/im/room/delete";

    final String APIPATH_IM_MESSAGE_REVOKE="/im/message/revoke";

    final String APIPATH_IM_MESSAGE_COLLECT_ADD="/im/message/collect/add";
    final String APIPATH_IM_MESSAGE_COLLECT_GET="/im/message/collect/get";
    final String APIPATH_IM_MESSAGE_COLLECT_DELETE="/im/message/collect/delete";

    final int MAX_TIME_OUT= 2000;

    //the status of a user in a room
    class UserListStatus {

        //new
        public static final int NEW = 0;
        //removed
        public static final int DELETE = 1;
    }

    /**
     * Uses the same 0 and 1 as UserListStatus, but for the user's own state rather than for their
     * entry in a room list.
     */
    class UserStatus {

        //normal
        public static final int Normal = 0;
        //removed
        public static final int Removed = 1;
    }

    /**
     * Session states run from 1 to 5 with no 0, so an int field left at its default of 0 matches
     * none of them.
     */
    class ServiceSessionStatus{
        public static final int WAIT_PROCESSING = 1;//等待接入 状态值1
        public static final int PROCESSING = 2;//已接入 状态值2
        public static final int WAIT_3RD = 3;//转第三方或转离线 状态值3
        public static final int WAIT_USER = 4;//等待用户回复 状态值4
        public static final int COMPLETED = 5;//已完成 状态值5
    }

    /**
     * The first six codes run in order from 1 to 6. After that the values jump to single bits,
     * 0x8=8, 0x10=16, 0x20=32 and 0x40=64, and 7 is never used.
     */
    class ServiceType {
        public static final int AFTERSALE = 0x1;//售后
        public static final int PRESALE = 0x2;//售前
        public static final int AISTORY = 0x3;//智能写故事
        public static final int GOODS_DETAIL = 0x4; //商品详情
        public static final int EDU = 0x5; //教育
        public static final int H5_EDU = 0x6;//H5教育页
        public static final int ORDER_DETAIL = 0x8;//订单详情页面
        public static final int ORDER_LIST = 0x10;//订单列表页面
        public static final int FEEDBACK = 0x20;//反馈
        public static final int MESSAEG_LIST = 0x40; //消息列表
    }

    /**
     * Agent states start at 1, so 0 has no meaning here.
     */
    class AgentStatus {

        public static final int ON_LINE = 1;//上线
        public static final int SUSPEND = 2;//暂停服务
        public static final int OFF_LINE = 3;//下线
    }

    //user has saved the room in its roomlist or not, sepcify by user
    class UserRoomSaved {

        //not saved
        public static final int NO = 0;
        //saved in user's room list
        public static final int YES = 1;
    }

    class MessageDisturbStatus {

        //0:关闭消息免扰
        public static final int CLOSE = 0;
        //1:开启消息免扰
        public static final int OPEN = 1;
    }

    /**
     * Group kinds run from 1 to 4. MessageDisturbType also uses 1 for room and 2 for friend, but
     * its 3 means an agent, not QIN.
     */
    class ContactGroupType {
        public static final int ROOM = 1;
        public static final int FRIEND = 2;
        public static final int QIN = 3;
        public static final int COMMUNITY = 4;
    }

    class MessageDisturbType {
        //房间免扰1
        public static final int ROOM = 1;
        //好友免扰2
        public static final int FRIEND = 2;
        //智能体或者其他客服免扰3
        public static final int AGENT = 3;
    }

    /**
     * Room service kinds run from 0 to 2; Normal is 0, which is also the default of an
     * uninitialised int.
     */
    class IMRoomServiceType {
        public static final int Normal = 0;
        public static final int LitClass = 1;
        public static final int AIStory = 2;
    }

    /**
     * One run of codes from 1 to 14. It mixes content kinds such as TEXT and IMAGE with room
     * events such as JOIN_ROOM and KICK_OUT, and with the state checks from 11 upward.
     */
    class MessageType {
        public static final int TEXT = 1;
        public static final int IMAGE = 2;
        public static final int VOICE = 3;
        public static final int JOIN_ROOM = 4;
        public static final int LEAVE_ROOM = 5;
        public static final int VIDEO = 6;
        public static final int LINK = 7;
        public static final int UPDATE_ROOM_NAME = 8;
        public static final int KICK_OUT = 9;
        public static final int UPDATE_ROOM_USER_NICKNAME = 10;
        public static final int USER_IN_BLACKLIST = 11;
        public static final int USER_NOT_IN_CONTACT = 12;// 是否是服务用户IM好友
        public static final int USER_NOT_IN_ROOM = 13;//是否已加群
        public static final int USER_WAITING_AGENT = 14;//是否在等待列表中
    }

    /**
     * Here FRIEND is 1 and ROOM is 2, the reverse of ContactGroupType, where ROOM is 1 and FRIEND
     * is 2.
     */
    class MessageFrom {
        public static final int FRIEND = 1;
        public static final int ROOM = 2;
        public static final int SERVICE = 3;
    }

    /**
     * A combined source is written as the digits of its base codes in rising order. QIN 1 with
     * COMMUNITY 3 gives 13, QIN 1 with FRIEND 2 gives 12, and all three together give 123.
     */
    class FriendSource {
        public static final int NONE = 0;
        public static final int QIN = 1;
        public static final int FRIEND = 2;
        public static final int COMMUNITY = 3;
        public static final int QIN_COMMUNITY = 13;
        public static final int FRIEND_QIN = 12;
        public static final int FRIEND_COMMUNITY = 23;
        public static final int FRIEND_QIN_COMMUNITY = 123;
    }

    /**
     * Unlike FriendSource, these values are distinct bits, so several types can share one int
     * through OR: CONTACT 1 | COMMUNITY 4 = 5.
     */
    class FriendType {
        public static final int NONE = 0;
        public static final int CONTACT = 1;
        public static final int QIN = 2;
        public static final int COMMUNITY = 4;
    }

    /**
     * The error codes fill the block from 17000 to 17009 with no gaps.
     */
    class Error {
        public static final int CREATE_ROOM_FAILED = 17000;
        public static final int USER_NOT_IN_ROOM = 17001;
        public static final int USER_ALREADY_IN_ROOM = 17002;
        public static final int AUTH_FAILED = 17003;
        public static final int AUTH_FAILED_CONNECTOR_EMPTY = 17004;
        public static final int AUTH_FAILED_NO_CERTIFICATE = 17005;
        public static final int ROOM_HOST_TRANSFER_FAILED = 17006;
        public static final int MESSAGE_REVOKE_FAILED = 17007;
        public static final int ROOM_NOT_EXIST = 17008;
        public static final int CAN_NOT_JOIN_A_FULL_ROOM = 17009;
    }
    //The status of the received message sent by you to your friend or room
    class MessageStatus {
        /**
         * 0 is also the default of an unset int, so an int field left unset reads as Normal.
         */
        public static final int Normal = 0;
        public static final int Revoked = 1;
    }
}
