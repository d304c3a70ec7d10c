/*
 * Adds app-specific device checks on top of the inherited DeviceInfoUtils helpers. The MAC address
 * and the numeric install channel are looked up once and then kept in static fields. The remaining
 * predicates compare Build.MODEL or Build.MANUFACTURER against fixed model strings, and most of
 * them first require the inherited isHuawei() or isXiaomi() check to pass.
 */
package com.dw.btime.base_library.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dw.core.utils.DeviceInfoUtils;
import com.leon.channel.helper.ChannelReaderUtil;

public class DWDeviceInfoUtils extends DeviceInfoUtils {

    /**
     * Set by getMac; an empty or null lookup is not kept, so the next call tries again.
     */
    private static String macAddress;
    public static final String[] MATEX_MODELS = {"RLI-AN00", "RLI-N29", "TAH-AN00", "TAH-N29", "TAH-AN00m", "RHA-AN00m"};
    public static final String COR_AL10 = "COR-AL10";
    public static final String MI_8 = "MI 8";
    public static final String NOKIA_8 = "Nokia 8 Sirocco";
    public static final String NOKIA_8_2 = "TA-1042";
    public static final String P20_PREFFIX = "EML";  //huawei p20
    public static final String P20_PRO_PREFFIX = "CLT";  //huawei p20 pro
    public static final String NOVA_3E_PREFFIX = "ANE";   //huawei nova3e
    /**
     * -1 means no channel has been parsed yet; only a successfully parsed value replaces it.
     */
    private static int channelId = -1;

    public static String getMac(Context context) {
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = getMacAddressNew(context);
        }
        return macAddress;
    }

    public static int getChannel(Context context) {
        if (channelId != -1) {
            return channelId;
        }
        String channel = ChannelReaderUtil.getChannel(context.getApplicationContext());
        if (!TextUtils.isEmpty(channel)) {
            try {
                // A non-numeric channel string throws NumberFormatException, which the catch below
                // logs before falling through to the default.
                channelId = Integer.valueOf(channel);
                return channelId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fallback 1000 is not stored in channelId, so a missing or unparsable channel is read
        // again on every call.
        return 1000;
    }

    public static boolean isGoogleChannel(Context context) {
        // Returns true only for channel id 1011, so an unreadable channel (default 1000) never
        // counts as this channel.
        if (getChannel(context) == 1011) {
            return true;
        }
        return false;
    }

    public static boolean reuseBitmap() {
        // True on every device the inherited isHuawei() does not recognise, false on those it
        // does.
        if (!isHuawei()) {
            return true;
        }
        return false;
    }

    /**
     * 华为荣耀20
     */
    public static boolean isHuaweiHonor20() {
        if (isHuawei() && "YAL-AL00".equals(Build.MODEL)) {
            return true;
        }
        return false;
    }

    /**
     * 华为荣耀20 Pro
     */
    public static boolean isHuaweiHonor20pro() {
        if (isHuawei() && "YAL-AL10".equals(Build.MODEL)) {
            return true;
        }
        return false;
    }

    public static boolean isHuaweiNove4() {
        if (isHuawei() && "VCE-AL00".equals(Build.MODEL)) {
            return true;
        }
        return false;
    }

    public static boolean isXiaoMiPlay() {
        if (isXiaomi() && "MI PLAY".equals(Build.MODEL)) {
            return true;
        }
        return false;
    }

    public static boolean isSony601SO() {
        return "Sony".equals(Build.MANUFACTURER) && "601SO".equals(Build.MODEL);
    }

    public static boolean isXiaomiMix2s() {
        // Uses contains rather than equals, so any model string that includes "MIX 2S" as a
        // substring matches.
        return isXiaomi() && Build.MODEL.contains("MIX 2S");
    }

    public static boolean isXiaomiK20Pro() {
        return isXiaomi() && Build.MODEL.contains("Redmi K20 Pro");
    }
}
