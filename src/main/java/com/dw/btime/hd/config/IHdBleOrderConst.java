/*
 * Numeric protocol values for talking to the device over Bluetooth: expected reply header bytes,
 * timing values, local failure codes, error and status codes, and the type and sub-type bytes that
 * make up a written order. Sub-type values start over under each type, so a sub value only has
 * meaning together with its type byte. Several error numbers appear twice under different names,
 * so a code is only read correctly together with the group it came from.
 */
package com.dw.btime.hd.config;

public class IHdBleOrderConst {

    /**
     * Kept as ints from 0 to 255. A Java byte holding 0xFE reads as -2, so a received byte must be
     * masked with & 0xFF before it can equal RESPONSE_HEAD_1.
     */
    public static final int RESPONSE_HEAD_1 = 0xFE;
    public static final int RESPONSE_HEAD_2 = 0xBB;
    public static final int RESPONSE_HEAD_3 = 0x00;


    /**
     * The type carries no unit. The read interval of 500 is five times the write interval of 100,
     * and the status interval 1 * 1000 folds to 1000.
     */
    public static final long S_WRITE_INTERVAL = 100;

    public static final long S_READ_INTERVAL = 500;

    public static final long S_READ_STATUS_INTERVAL = 1 * 1000;

    public static final long S_MAX_TIME = 50;

    public static final long S_MAX_READ_STATUS_TIME = 60;

    public static final long S_WRITE_TIME = 10;


    /**
     * Local failure codes 0 to 12 with no gaps, kept apart from the hex codes below, which start
     * at 0x81.
     */
    public static final int S_BLE_TURN_OFF = 0;
    public static final int S_BLE_CONNECT_TIMEOUT = 1;
    public static final int S_BLE_CONNECT_FAIL = 2;
    public static final int S_BLE_SERVICES_FAIL = 3;
    public static final int S_BLE_SERVICES_NOT_FOUND = 4;
    public static final int S_BLE_CHARACTERISTICS_FAIL = 5;
    public static final int S_BLE_CHARACTERISTICS_NOT_FOUND = 6;
    public static final int S_BLE_WRITE_FAIL = 7;
    public static final int S_BLE_READ_FAIL = 8;
    public static final int S_BLE_DISCONNECT_FAIL = 9;
    public static final int S_BLE_READ_STATE_TIMEOUT = 10;
    public static final int S_BLE_CLIENT_CHECK_FAIL = 11;
    public static final int S_BLE_HD_CHECK_FAIL = 12;


    /**
     * 0x90 and 0x93 to 0x97 are also used by the S_BLE_ERROR_ constants further down with other
     * names, so one int value can carry two meanings.
     */
    public static final int S_BIND_ERROR_AUTH_ERROR = 0x81;
    public static final int S_BIND_ERROR_BT_CONNECT_TIMEOUT = 0x90;
    public static final int S_BIND_ERROR_BT_WIRTE_READ_FAILED = 0x93;
    public static final int S_BIND_ERROR_BT_BEFORE_CONNECT = 0x95;
    public static final int S_BIND_ERROR_BT_CONNECT_FAILED = 0x96;
    public static final int S_BIND_ERROR_BT_READ_TIMEOUT = 0x97;


    public static final int S_BIND_ERROR_MQTT_ERROR = 0x82;
    public static final int S_BIND_ERROR_AI_INIT_FAILED = 0x83;
    public static final int S_BIND_ERROR_IM_AUTH_ERROR = 0x84;
    public static final int S_BIND_ERROR_WIFI_5G = 0x86;
    public static final int S_BIND_ERROR_WIFI_PW_ERROR = 0x85;
    public static final int S_BIND_ERROR_CAN_NOTR_FIND_WIFI = 0x87;
    public static final int S_BIND_ERROR_WIFI_CAN_NOT_USE = 0x88;
    public static final int S_BIND_ERROR_WIFI_NAME_MORE_LENGTH = 0x89;
    public static final int S_BIND_ERROR_BIND_API_FAILED = 0x94;


    public static final int S_HD_BIND_STATUS_UNBIND = 0;
    public static final int S_HD_BIND_STATUS_BINDED = 1;


    public static final int S_BLE_ERROR_TURN_OFF = 0x90;
    public static final int S_BLE_ERROR_READ_STATUS_TIMEOUT = 0x91;
    public static final int S_BLE_ERROR_DISCONNECT = 0x92;
    public static final int S_BLE_ERROR_DEVICE_PARSE_FAIL = 0x93;
    public static final int S_BLE_ERROR_STATUS_PARSE_FAIL = 0x94;
    public static final int S_BLE_ERROR_BLE_FAIL = 0x95;
    public static final int S_BLE_ERROR_BIND_API_FAIL = 0x96;

    public final static int S_BLE_ERROR_DEVICE_NULL = 0x97;
    public final static int S_BLE_ERROR_GATT_NULL = 0x98;
    public final static int S_BLE_ERROR_ORDER_VALUE_FAIL = 0x99;


    /**
     * 0x100 and 0x101 are 256 and 257, so unlike the other hex codes they don't fit in a single
     * byte.
     */
    public static final int S_BLE_ERROR_BLE_CONNECT_FAIL = 0x100;
    public static final int S_BLE_ERROR_BLE_CONNECT_TIMEOUT = 0x101;

    /**
     * 0x80 (128) sits far above the step values 0 to 6 that follow, so it can't be mistaken for a
     * progress step.
     */
    public static final int S_READ_STATUS_WIFI_DISCONNECT = 0x80;

    public static final int S_READ_STATUS_WIFI_DEFAULT = 0;
    public static final int S_READ_STATUS_WIFI_INIT = 1;
    public static final int S_READ_STATUS_WIFI_CONNECTING = 2;
    public static final int S_READ_STATUS_WIFI_CONNECTED = 3;
    public static final int S_READ_STATUS_AUTH_ING = 4;
    public static final int S_READ_STATUS_AUTH = 5;
    public static final int S_READ_BIND_BID_SUCCESS = 6;

    //写类型
    public static final byte S_WRITE_TYPE_MODE = 0x01;
    /**
     * Type bytes 0x01 to 0x05. The sub-type constants below start over at 0x01, so a sub value is
     * read together with its type.
     */
    public static final byte S_WRITE_TYPE_CONFIG = 0X02;
    public static final byte S_WRITE_TYPE_OTHER = 0X03;
    public static final byte S_WRITE_TYPE_WIFI_LIST = 0X04;
    public static final byte S_WRITE_TYPE_NETWORK_CONFIG = 0X05;

    //设备配置
    public static final byte S_WRITE_SUB_CONFIG_SSID = 0X01;
    public static final byte S_WRITE_SUB_CONFIG_PASSWORD = 0X02;
    public static final byte S_WRITE_SUB_CONFIG_START = 0X03;

    //切换模式
    public static final byte S_WRITE_SUB_MODE_BIND = 0X01;
    public static final byte S_WRITE_SUB_MODE_NET = 0X02;


    //其它类型
    public static final byte S_WRITE_SUB_GET_WIFI_LIST = 0X01;
    /**
     * Written in decimal. Values 1 and 2 equal S_WRITE_SUB_GET_WIFI_LIST and
     * S_WRITE_SUB_DISCONNECT, and they stay distinct only when they are sent under different type
     * bytes.
     */
    public static final byte S_WRITE_SUB_ADD_UPDATE_WIFI = 1;
    public static final byte S_WRITE_SUB_DEL_WIFI = 2;
    public static final byte S_WRITE_SUB_WIFI_LIST_RESET = 3;
    public static final byte S_WRITE_SUB_RE_GET_WIFI_LIST = 2;
    public static final byte S_WRITE_SUB_DISCONNECT = 0X02;
    public static final byte S_WRITE_SUB_START_CONNECTION = 0X03;

    public static final byte S_WRITE_SUB_GET_FIRMWARE_VERSION = 0X04;
    public static final byte S_WRITE_SUB_NETWORK_PRESET = 0X05;
    public static final byte S_WRITE_SUB_APP_VERSION = 0X07;
    public static final byte S_WRITE_SUB_GET_MAC_BIND_STATUS = 0X06;

    public static final byte S_WRITE_SUB_BIND_STATUS = 0X03;
    public static final byte S_WRITE_SUB_BIND_START = 0X09;

    public static final byte S_WRITE_SUB_UID = 0X01;
    public static final byte S_WRITE_SUB_SEND_BID = 0X08;
    public static final byte S_WRITE_SUB_SEND_IDENTIFIER = 0X0A;

    public static final byte S_WRITE_SUB_TIMEOUT_TIME = 0X0B;


    //审核状态
    public static final byte S_WRITE_BIND_STATUS_SUCCESS_VALUE = 1;
    public static final byte S_WRITE_BIND_STATUS_FAIL_VALUE = 0;

    public static final byte S_WRITE_NETWORK_PRESET_VALUE = 0X00;
    public static final byte S_WRITE_NETWORK_CONFIG_VALUE = 0X01;


    //管理员
    public static final byte S_WRITE_BIND_ADMIN_VALUE = 0X00;
    //访客
    public static final byte S_WRITE_BIND_VISITOR_VALUE = 0X01;

}
