/*
 * Decides whether the hardware supports a feature by comparing its integer version code against
 * the minimum-version constants above. The version is read from a voice-version string, from the
 * BLE manager, or from the cached device status of HdMgr's current uid. Missing, empty or
 * unparseable versions count as unsupported.
 */
package com.dw.btime.hd.mgr;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.hd.connect.ble.HdBleMgr;

public class HDVersionMgr {

    //支持播放进度
    public static final int S_VERSION_ALARM_SUPPORT_PLAY_PROGRESS = 200;
    //支持声音设置
    public static final int S_VERSION_VOICE_SET = 81;
    //支持响应配网
    public static final int S_VERSION_NET_SETTING = 85;
    //支持通过固件获取当前连接wifi名称
    public static final int S_VERSION_GET_WIFI_BY_FIRMARE = 71;
    //支持闹钟语音提醒
    public static final int S_VERSION_ALARM_SUPPORT_VOICE_REMIND = 200;
    //支持闹钟静默启动
    public static final int S_VERSION_ALARM_SUPPORT_SILENT_BOOT = 116;
    //支持获取HD的MACADDRESS
    public static final int S_VERSION_GET_MAC = 99;
    //支持独立模式播放
    public static final int S_VERSION_SUPPORT_ONLY_MODE_PLAY = 200;
    //支持每日一听场景
    public static final int S_VERSION_DAILY_LISTEN_SCENE = 170;

    /**
     * A non-numeric string leaves version at -1, so the result is false. Example: "90" returns
     * true because 90 >= 81.
     */
    public static boolean checkVoiceVersion(String voiceVersion) {
        int version = -1;
        if (TextUtils.isEmpty(voiceVersion)) {
            return false;
        }
        try {
            version = Integer.valueOf(voiceVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkNewVersion(version, S_VERSION_VOICE_SET);
    }

    /**
     * True only for versions from 71 up to but not including 85: 80 gives true, 85 gives false.
     */
    public static boolean checkNeedOnlyReadConnected() {
        int version = HdBleMgr.getsInstance().getHdVersionCode();
        return version >= S_VERSION_GET_WIFI_BY_FIRMARE && version < S_VERSION_NET_SETTING;
    }

    /**
     * A missing status cache entry, or an empty version code in it, leaves version at -1 and
     * yields false.
     */
    public static boolean checkVersion(int compareVersion) {
        int version = -1;
        HdMgr hdMgr = HdMgr.getInstance();
        AISDeviceStatusRespData statusRespData = hdMgr.getAisDeviceStatusCache(hdMgr.getHdUid());
        if (statusRespData != null && !TextUtils.isEmpty(statusRespData.getVersioncode())) {
            try {
                version = Integer.valueOf(statusRespData.getVersioncode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return checkNewVersion(version, compareVersion);
    }

    /**
     * Zero and negative versions are treated as unknown and always fail, so the -1 left by a
     * failed parse never passes.
     */
    public static boolean checkNewVersion(int version, int compareVersion) {
        boolean result = false;
        if (version <= 0) {
            return result;
        }
        if (version >= compareVersion) {
            result = true;
        }
        return result;
    }
}
