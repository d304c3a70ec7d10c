/*
 * Reads remote feature switches and returns typed answers for them. Several checks parse JSON
 * strings from the engine config. parseModSwitch turns the module-switch string into a
 * name-to-integer map, which isBabyMergeOpened, isMallSaleOpen, isIntegralOpen and isPhotoEditOpen
 * each rebuild on every call. parseModFlag and parseMallMaiMai decode the module-flag string,
 * whose values are themselves JSON text, and the remaining checks read AIFSwitch directly. Every
 * parser swallows malformed JSON and falls back to 0 or null, so a bad config looks the same to
 * callers as an absent key.
 */
package com.dw.btime.util;

import android.text.TextUtils;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.utils.MathUtils;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.remind.ModFlagInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BtimeSwitcher extends DWBTimeSwitcher {
    private static boolean skipCopy = false;
    private static boolean forceMemoryUpload = false;

    /**
     * Parses modUpdate as a JSON object from module url to a long and returns the entry for
     * modUrl. Empty input, malformed JSON or a missing key all leave update at 0.
     */
    public static long parseModUpdate(String modUpdate, String modUrl) {
        long update = 0;
        if (!TextUtils.isEmpty(modUpdate)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<String, Long>>() {
            }.getType();
            HashMap<String, Long> hashMap = null;
            try {
                hashMap = gson.fromJson(modUpdate, type);
            } catch (Exception e) {
            }
            if (hashMap != null && hashMap.containsKey(modUrl)) {
                update = V.toLong(hashMap.get(modUrl));
            }
        }
        return update;
    }

    /**
     * Returns the module-switch config as a name-to-integer map, or null when the string is empty
     * or is not JSON of that shape. One value that cannot be read as an integer fails the whole
     * parse and also yields null, so callers must null-check.
     */
    public static HashMap<String, Integer> parseModSwitch() {
        String moduleSwitch = BTEngine.singleton().getConfig().getModuleSwitch();
        HashMap<String, Integer> hashMap = null;
        if (!TextUtils.isEmpty(moduleSwitch)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            try {
                hashMap = gson.fromJson(moduleSwitch, type);
            } catch (Exception e) {
            }
        }
        return hashMap;
    }

    /**
     * The module-flag config is a JSON object whose values are JSON strings, so decoding takes two
     * passes: first to a string map, then the entry for modUrl into ModFlagInfo. Null comes back
     * if either pass fails or the key is absent; for example, {"x":"{...}"} with modUrl "y" gives
     * null.
     */
    public static ModFlagInfo parseModFlag(String modUrl) {
        String moduleFlag = BTEngine.singleton().getConfig().getModuleFlag();
        ModFlagInfo modFlagInfo = null;
        if (!TextUtils.isEmpty(moduleFlag)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> hashMap = null;
            try {
                hashMap = gson.fromJson(moduleFlag, type);
            } catch (Exception e) {
            }
            if (hashMap != null && hashMap.containsKey(modUrl)) {
                String modFlagStr = hashMap.get(modUrl);
                try {
                    modFlagInfo = gson.fromJson(modFlagStr, ModFlagInfo.class);
                } catch (Exception e) {
                }
            }
        }
        return modFlagInfo;
    }

    /**
     * Uses the same two-pass decoding as parseModFlag, fixed to the "ml.maimai" key, and reads the
     * inner JSON as another string map rather than as ModFlagInfo.
     */
    public static HashMap<String, String> parseMallMaiMai() {
        String moduleFlag = BTEngine.singleton().getConfig().getModuleFlag();
        HashMap<String, String> shopFlag = null;
        if (!TextUtils.isEmpty(moduleFlag)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> hashMap = null;
            try {
                hashMap = gson.fromJson(moduleFlag, type);
            } catch (Exception e) {
            }
            if (hashMap != null && hashMap.containsKey("ml.maimai")) {
                String flag = hashMap.get("ml.maimai");
                type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                try {
                    shopFlag = gson.fromJson(flag, type);
                } catch (Exception e) {
                }
            }
        }
        return shopFlag;
    }

    /**
     * Opt-in: this is true only when "baby.merge" is present and its value converts to 1. An
     * absent key, a null map or any other value means closed.
     */
    public static boolean isBabyMergeOpened(){
        HashMap<String, Integer> hashMap = parseModSwitch();
        boolean open = false;
        if (hashMap != null && hashMap.containsKey("baby.merge")) {
            int value = V.toInt(hashMap.get("baby.merge"));
            if(value == 1)
                open = true;
        }
        return open;
    }

    /**
     * Opt-out, unlike the other module switches: the sale stays open unless key is present with a
     * value that converts to 0. A null map or a missing key therefore leaves it open.
     */
    public static boolean isMallSaleOpen(String key) {
        HashMap<String, Integer> hashMap = parseModSwitch();
        boolean close = false;

        if (hashMap != null){
            if (hashMap.containsKey(key)) {
                int value = V.toInt(hashMap.get(key), 1);
                if(value == 0) {
                    close = true;
                }
            }
        }
        return !close;
    }

    /**
     * Opt-in in the same way as isBabyMergeOpened, keyed on "more.integral".
     */
    public static boolean isIntegralOpen() {
        HashMap<String, Integer> hashMap = parseModSwitch();
        boolean open = false;
        if (hashMap != null && hashMap.containsKey("more.integral")) {
            int value = V.toInt(hashMap.get("more.integral"));
            if(value == 1)
                open = true;
        }
        return open;
    }

    /**
     * Requests by default when the remote switch is absent. When it is present, a request is
     * needed only if the remote version is positive and above the local one. Remote 3 with local 2
     * gives true; remote 2 with local 2, or remote 0, gives false.
     */
    public static boolean isNeedRequestPolicyUpgrade() {
        boolean existSwitch = AIFSwitch.getInstance().isExistSwitch("privacypolicy_dialog_version");
        boolean needRequest = true;
        if (existSwitch) {
            int version = AIFSwitch.getInstance().getInt("privacypolicy_dialog_version");
            int localVersion = BTEngine.singleton().getConfigHandler().getLocalPolicyVersion();
            if (version <= 0 || version <= localVersion)
                needRequest = false;
        }
        return needRequest;
    }

    public static boolean isPhotoEditOpen() {
        HashMap<String, Integer> hashMap = parseModSwitch();
        boolean open = false;
        if (hashMap != null) {
            // A missing "tl.baipai.v1" key yields null, and unboxing null throws; the catch turns
            // that into false.
            try {
                if (Integer.valueOf(hashMap.get("tl.baipai.v1")).intValue() == 1) {
                    open = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return open;
    }

    public static boolean isSkipCopy() {
        return skipCopy;
    }

    /**
     * Outside debug builds this returns false whatever the field holds.
     */
    public static boolean isForceMemoryUpload() {
        if (!Utils.DEBUG) {
            return false;
        }
        return forceMemoryUpload;
    }

    /**
     * Reads the switch with 1500 as the fallback, then hands it to MathUtils.clamp with bounds
     * 1500 and 3000.
     */
    public static int getLaunchWaitAdTime() {
        int waitType = AIFSwitch.getInstance().getInt("launch_wait_adscreen_time", 1500);
        return MathUtils.clamp(waitType, 1500, 3000);
    }

    /**
     * Follows the same pattern with fallback 1000 and bounds 500 and 2000.
     */
    public static int getOverlayWaitTime() {
        int waitType = AIFSwitch.getInstance().getInt("real_overlay_wait_time", 1000);
        return MathUtils.clamp(waitType, 500, 2000);
    }

    public static boolean isMultiPartFileUploadOpen() {
        return AIFSwitch.getInstance().getBoolean("android_multipart_upload_switchV2");
    }

    public static boolean isWideColorOpen() {
        return AIFSwitch.getInstance().getBoolean("wide_color_switch");
    }

    /**
     * These are fixed answers not backed by any switch: this one is always true, and
     * isUploadComponentOpen is always false.
     */
    public static boolean useNewLargeView() {
        return true;
    }

    public static boolean isUploadComponentOpen() {
        return false;
    }
}
