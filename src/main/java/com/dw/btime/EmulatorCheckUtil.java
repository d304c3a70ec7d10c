/*
 * Guesses whether the app runs on an emulator from five signals: the hardware name, the baseband
 * version property, the light sensor, the camera flash feature and the count of non-system
 * packages. readSysProperty gathers the signals through the private helpers and combines them into
 * a score. It logs every signal plus the verdict as a "Phone_Info" analytics event. On a zero
 * score it records the device as not an emulator through the shared-preferences manager. Three of
 * the four helpers catch their own exceptions and fall back to a fixed value.
 */
package com.dw.btime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import com.dw.btime.config.AliAnalytics;
import com.dw.btime.engine.BTEngine;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * Check whether in the emulator
 */
public class EmulatorCheckUtil {
    /**
     * Read the basic attribute information of the device to determine whether it is an emulator
     * Returns true if the device is not judged to be an emulator (also for a null context), false otherwise
     */
    public static boolean readSysProperty(Context context) {
        // With no context nothing can be checked, so the device is treated as real and the
        // not-emulator flag is not stored.
        if (context == null) {
            return true;
        }
        String hardware = Build.HARDWARE;
        String basebandVersion = getBasebandVersion();
        boolean hasLightSensor = hasLightSensor(context);
        boolean hasFlash = hasCameraFlash(context);
        int numOfThirdPartyApps = countThirdPartyApps(context);
        int score = 0;
        if (!TextUtils.isEmpty(hardware)) {
            // Each listed hardware name maps to a value from 0 to 5, and any of them adds one
            // point; any other name keeps -1 and adds nothing. For example, Build.HARDWARE
            // "vbox86" gives 4, the score becomes 1, and the method returns false.
            int haredWare = -1;
            switch (hardware) {
                case "ttvm":
                    haredWare = 0;
                    break;
                case "cancro":
                    haredWare = 1;
                    break;
                case "intel":
                    haredWare = 2;
                    break;
                case "vbox":
                    haredWare = 3;
                    break;
                case "vbox86":
                    haredWare = 4;
                    break;
                case "android_x86":
                    haredWare = 5;
                    break;
                default:
                    break;
            }
            if (haredWare == 0 || haredWare == 1 || haredWare == 2 || haredWare == 3 || haredWare == 4 || haredWare == 5) {
                score += 1;
            }
        }

        // This second test runs only when the hardware name did not already score, and it needs
        // all weak signals at once: empty baseband, no light sensor, no flash, and one to four
        // third-party apps. A count of zero, which is also the value after a failed package query,
        // never passes.
        if (score == 0 && TextUtils.isEmpty(basebandVersion) && !hasLightSensor && !hasFlash
                && (numOfThirdPartyApps > 0 && numOfThirdPartyApps < 5)) {
            score += 1;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("phone_hardware", TextUtils.isEmpty(hardware) ? "null" : hardware);
        params.put("phone_baseband", TextUtils.isEmpty(basebandVersion) ? "null" : basebandVersion);
        params.put("phone_third_app_num", numOfThirdPartyApps + "");
        params.put("phone_light_sensor", hasLightSensor ? "1" : "0");
        params.put("phone_camera_flash", hasFlash ? "1" : "0");
        // The verdict is logged before the flag is stored, so analytics records both outcomes.
        params.put("phone_is_emulator", score == 0 ? "0" : "1");
        AliAnalytics.logDev("Phone_Info", "get_phone_base_info", params);
        if (score == 0) {
            BTEngine.singleton().getSpMgr().setIsNotEmulator();
            return true;
        }
        return false;
    }

    /**
     * To get the Baseband version number
     */
    private static String getBasebandVersion() {
        String str = null;
        try {
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class});
            Object args[] = new Object[1];
            args[0] = "gsm.version.baseband";
            str = (String) method.invoke(null, args);
        } catch (Exception e) {
            // A failed reflective lookup yields the non-empty "nothing", which never counts as a
            // missing baseband in the score.
            str = "nothing";
        }
        return str;
    }

    /**
     * Whether or not in possession of the light sensor
     */
    private static boolean hasLightSensor(Context context) {
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // Only a present sensor manager reporting no light sensor gives false. A missing
            // manager or an exception counts as having the sensor, which pushes the device toward
            // looking real.
            if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Whether there is flashlight
     */
    private static boolean hasCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }

    /**
     * Counts the installed packages that are not system apps
     */
    private static int countThirdPartyApps(Context context) {
        int numOfThirdPartyApps = 0;
        try {
            final List<PackageInfo> packages;
            final PackageManager pm = context.getPackageManager();
            packages = pm.getInstalledPackages(0);

            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                int flags = packageInfo.applicationInfo.flags;
                // Bit 0 of the application flags is ApplicationInfo.FLAG_SYSTEM, so only packages
                // with that bit clear are counted.
                if ((flags & 1) != 1) {
                    numOfThirdPartyApps += 1;
                }
            }

        } catch (Exception e) {
            // Any failure resets the count to 0 and discards a partial tally.
            numOfThirdPartyApps = 0;
        }

        return numOfThirdPartyApps;
    }

}
