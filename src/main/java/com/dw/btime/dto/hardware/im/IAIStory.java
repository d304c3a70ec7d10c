/*
 * Gathers the integer codes used in device messages into groups of constants, with one nested
 * class per field or message kind. The groups cover command categories, result flags, play modes
 * and sub-modes, loop modes, request, response and status message kinds, playback actions, battery
 * and network states, alarm and general setting kinds, pose codes and silent boot values. The
 * interface declares no methods, and code reads the constants by name, as in
 * IAIStory.AISPlayMode.COAXSLEEP. Several groups reuse the same numbers with different meanings,
 * so a number can only be read together with its group.
 */
package com.dw.btime.dto.hardware.im;

/**
 * Classes nested in an interface are implicitly public and static, so AISCmdType is static even
 * without the keyword. Every value is an int compile-time constant, which Java copies into each
 * class that uses it, so changing a number here requires recompiling those classes.
 */
public interface IAIStory {

    /**
     * 取值，MQTT命令类型定义
     */
    class AISCmdType {
        /**
         * 命令
         */
        public static final int AIS_COMMAND = 1;
        /**
         * 回应
         */
        public static final int AIS_RESPONSE = 2;
        /**
         * 状态设置
         */
        public static final int AIS_STATUS_SET = 3;
        /**
         * 状态请求
         */
        public static final int AIS_STATUS_GET = 4;
        /**
         * 状态返回
         */
        public static final int AIS_STATUS_RET = 5;
        /**
         * 普通回应 6
         */
        public static final int AIS_STATUS_COMMONBACK = 6;

    }

    /**
     * Success is 0 here, so an int result field that was never assigned defaults to 0 and reads as
     * SUCCESSED.
     */
    public static class ResultStatus {
        /**
         * 0：成功；1：失败
         */
        public static final int SUCCESSED = 0;
        /**
         * 0：成功；1：失败
         */
        public static final int FAILED = 1;
    }

    /**
     * In this group 2 means DELETE, while in AISAlarmSetType 2 means UPDATE and DELETE is 3, so
     * the two groups must not be mixed.
     */
    public static class AISCtrlType {
        /**
         * 增加
         */
        public static final int ADD = 1;
        /**
         * 删除
         */
        public static final int DELETE = 2;
    }

    /**
     * The codes jump from 8 to 13, so 9 to 12 match no constant here. CHILDREARING, FESTIVAL and
     * GESTATION also appear in AISSubMode with different numbers: FESTIVAL is 13 here but 4 there.
     */
    public static class AISPlayMode {

        /**
         * 育儿模式 1
         */
        public static final int CHILDREARING = 1;
        /**
         * 推送专辑 2
         */
        public static final int PUSHALBUM = 2;
        /**
         * 推送列表 3
         */
        public static final int PUSHLIST = 3;
        /**
         * 助眠模式 4
         */
        public static final int COAXSLEEP = 4;
        /**
         * 夜灯模式5
         */
        public static final int NIGHTLIGHT = 5;
        /**
         * 	AI对话 6
         */
        public static final int AIDIALOGUES = 6;
        /**
         * 	蓝牙模式 7
         */
        public static final int BLUETOOTH = 7;
        /**
         * 	IDLE模式 8
         */
        public static final int IDLE = 8;
        /**
         * 	节日 13
         */
        public static final int FESTIVAL = 13;
        /**
         * 	晚安故事 14
         */
        public static final int BEDTIMESTORY = 14;
        /**
         * 	闹钟 15
         */
        public static final int ALARMCLOCK = 15;
        /**
         * 	系统关机 16
         */
        public static final int SYSSHUTDOWN = 16;
        /**
         * 	胎教模式 17
         */
        public static final int GESTATION = 17;
    }

    /**
     * 	子模式：1	育儿
            2	正常
            3	寻宝
            4	节日
            5	胎教
            6	推荐场景
     */
    public static class AISSubMode{
        /**
         * 	育儿
         */
        public static final int CHILDREARING = 1;
        /**
         * 	正常
         */
        public static final int NORMAL = 2;
        /**
         * 	寻宝
         */
        public static final int COLLECT = 3;
        /**
         * 	节日
         */
        public static final int FESTIVAL = 4;
        /**
         * 	胎教
         */
        public static final int GESTATION = 5;
        /**
         * 	推荐场景
         */
        public static final int RECOMMEND_SCENE = 6;
        /**
         * 	other
         */
        public static final int OTHER = 100;
    }

    /**
     * 	播放循环模式：
     *      0	顺序播放
     *      1	随机播放
     *      2	循环播放
     *      3	单曲循环
     */
    public static class AIS_Play_Loop_Mode{
        /**
         * SEQUENTIAL	顺序播放
         */
        public static final int SEQUENTIAL = 0;
        /**
         * SHUFFLE   随机播放
         */
        public static final int SHUFFLE = 1;
        /**
         * REPEAT	循环播放
         */
        public static final int REPEAT = 2;
        /**
         * ONE_SONG	单曲循环
         */
        public static final int ONE_SONG = 3;
    }



    /**
     * MessageType消息体类型定义
     */

    public static class AIStoryMessageType {
        /**
         * 请求 当前播放的书的信息
         */
        public static final int GET_AIS_PLAYINFO = 1;
        /**
         * 查询指定性状态信息
         */
        public static final int GET_AIS_CONFIG = 2;
        /**
         * 设置指定性状态信息
         */
        public static final int SET_AIS_CONFIG = 3;
        /**
         * 设备状态自检
         */
        public static final int GET_AIS_SELFCHECKINFO = 4;
        /**
         * 播放控制
         */
        public static final int SET_AIS_PLAYACTION = 5;
        /**
         * 设置对讲地址
         */
        public static final int SET_AIS_TALKMIURL = 6;
        /**
         * 获取有声绘本相关数据
         */
        public static final int GET_AIS_AISTORYINFO = 7;
        /**
         * 更改有声绘本播放模式
         */
        public static final int SET_AIS_PLAYMODE = 8;
        /**
         * 创建闹钟或者删除闹钟
         */
        public static final int SET_AIS_ALARM = 9;
        /**
         * 查询闹钟状态
         */
        public static final int GET_AIS_ALARM = 10;
        /**
         * 设置宝宝信息
         */
        public static final int SET_AIS_BABY = 11;
        /**
         * 获取所有通告key列表
         */
        public static final int GET_AIS_LISTINFO = 12;
        /**
         * 获取闹钟语音
         */
        public static final int GET_AIS_ALARM_MUSIC = 13;
        /**
         * 设备解绑
         */
        public static final int SET_AIS_UNBIND = 14;
        /**
         * 系统故障恢复出厂设置
         */
        public static final int SET_AIS_SYS_REPAIR = 15;
        /**
         * 设置分享者信息
         */
        public static final int SET_AIS_SHARED_USER = 16;
        /**
         * 设置闹钟的推送语
         */
        public static final int SET_AIS_ALARM_TEXT = 17;
        /**
         * 设置有声播放模式 18
         */
        public static final int SET_AIS_PLAYMODE_NEW = 18;
        /**
         * 获取所有有声key列表 19
         */
        public static final int GET_AIS_LISTINFO_NEW = 19;
        /**
         * 设置项功能
         */
        public static final int SET_GENERAL_FUN = 20;
        /**
         * 控制前进退
         */
        public static final int SET_MUSIC_SEEK = 21;
        /**
         * Debug命令设置
         */
        public static final int DEBUG_SYS_CMD_SET = 128;
    }

    /**
     * These codes 1 to 9 overlap other groups: 2 is RE_AIS_PLAYINFO here, GET_AIS_CONFIG in
     * AIStoryMessageType, and AIS_RESPONSE in AISCmdType.
     */
    public static class AIStoryResponseType {
        /**
         * RE_AIS_COMMONBACK	普通的回应
         */
        public static final int RE_AIS_COMMONBACK = 1;
        /**
         * RE_AIS_PLAYINFO	查询当前播放的书的信息
         */
        public static final int RE_AIS_PLAYINFO = 2;
        /**
         * RE_AIS_CONFIG	监控页状态的回应
         */
        public static final int RE_AIS_CONFIG = 3;
        /**
         * RE_AIS_SELFCHECKINFO	故事机的自检功能
         */
        public static final int RE_AIS_SELFCHECKINFO = 4;
        /**
         * RE_AIS_AISTORYINFO	获取某个绘本的数据，包括专辑及内容列表
         */
        public static final int RE_AIS_AISTORYINFO = 5;
        /**
         * RE_AIS_ALARM	设置或者查询所有的闹钟
         */
        public static final int RE_AIS_ALARM = 6;
        /**
         * RE_AIS_ALARMBACK	操作闹钟成功之后
         */
        public static final int RE_AIS_ALARMBACK = 7;
        /**
         * RE_AIS_LISTINFO	获取所有的专辑列表
         */
        public static final int RE_AIS_LISTINFO = 8;
        /**
         * RE_AIS_ALARM_MUSIC	查询闹钟语音的返回
         */
        public static final int RE_AIS_ALARM_MUSIC = 9;
    }

    /**
     * This group uses 1 to 4 again, so RE_AIS_RECEIPT shares the value 1 with RE_AIS_COMMONBACK in
     * AIStoryResponseType.
     */
    public static class AIStoryStatusMessageType {
        /**
         * 通用回执
         */
        public static final int RE_AIS_RECEIPT = 1;
        /**
         * 设备状态上报
         */
        public static final int RE_AIS_STATUS = 2;
        /**
         * 设备某些状态设置
         */
        public static final int SET_AIS_STATUS = 3;
        /**
         * 设备状态获取
         */
        public static final int GET_AIS_STATUS = 4;
    }


    /**
     * The codes run 1 to 6 without gaps, but the source order differs from the numeric order.
     */
    public static class MusicStatusType {
        public static final int PLAY = 1;
        public static final int STOP = 2;
        public static final int PAUSE = 3;
        /**
         * NEXT is 5 and PREV on the next line is 4, so ordering the codes by value puts PREV
         * before NEXT.
         */
        public static final int NEXT = 5;
        public static final int PREV = 4;
        /** 焦点 */
        public static final int SELECT = 6;
    }

    /**
     * The levels rise from 1 (HIGH) to 3 (LOW), and 4 is CHARGING rather than a level, so a test
     * such as value >= LOW also matches a charging device (4 >= 3).
     */
    public static class BattetyStatusType {
        /**
         * 高电量
         */
        public static final int HIGH = 1;
        /**
         * 中
         */
        public static final int MID = 2;
        /**
         * 低电量 3
         */
        public static final int LOW = 3;
        /**
         * 充电中 4
         */
        public static final int CHARGING = 4;
    }


    /**
     * Only 1 means connected, and 2 to 4 each name a different disconnection, so checking for a
     * link needs an equality test with CONNECT, not a range.
     */
    public static class NetStatusType {
        /**
         * 连接成功   1
         */
        public static final int CONNECT = 1;
        /**
         * 断开  和云端链接的情况  2
         */
        public static final int DIS_CONNECT_TO_SERVER = 2;
        /**
         * 断开 和 router的连接  3
         */
        public static final int DIS_CONNECT_TO_ROUTER = 3;
        /**
         * 断开 http请求服务器 连接情况
         */
        public static final int DIS_CONNECT_TO_HTTPSERVER = 4;
    }

    /**
     * 闹钟设置类型
     */
    public static class AISAlarmSetType {
        /**
         * 增加
         */
        public static final int ADD = 1;
        /**
         * 更新
         */
        public static final int UPDATE = 2;
        /**
         * 删除 3
         */
        public static final int DELETE = 3;
    }


    /**
     * The pose codes run 1 to 8 without gaps, so 0 or an unset int matches no pose.
     */
    public static class AISPoseStatus {
        public static final int STAND = 1;
        public static final int LEFT = 2;
        public static final int RIGHT = 3;
        public static final int FORWARD = 4;
        public static final int BACKWARD = 5;
        public static final int HANDSTAND = 6;
        public static final int WOBBLE = 7;
        public static final int COLLISION = 8;
    }


    /**
     * The setting kinds run 1 to 3.
     */
    public static class AIS_GENERAL_FUN_TYPE {
        /**
         * 循环方式
         */
        public static final int UN_PLAYLOOPMODE = 1;
        /**
         * 设置音量大小
         */
        public static final int FUN_VOL_SET = 2;
        /**
         * 藏品开启关闭通知
         */
        public static final int FUN_COLLECT_NOTIFY = 3;


    }

    /**
     * 0xA5 is 165 and 0x5A is 90, and each is the other with all eight bits inverted. Neither
     * equals 0 or 1, so a true or false flag converted to an int matches neither constant.
     */
    public static class AIStorySilentBootType{
        /**
         * 关闭开机静音
         */
        public static final int E_SILENCE_STARTUP_OFF = 0xA5;
        /**
         * 开启开机静音
         */
        public static final int E_SILENCE_STARTUP_ON = 0x5A;
    }
}
