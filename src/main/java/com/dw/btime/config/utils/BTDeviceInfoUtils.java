/*
 * Builds and caches a device description for requests, and provides device-brand checks,
 * install-change and system-version probes, and SIM counts. getDeviceInfo keeps one static
 * DeviceInfo with the stable fields (screen, model, IDs, channel, user agent) and returns a fresh
 * copy each call with the fields that change (orientation, network, MAC, IP, operator) filled in.
 * Identifiers persisted in LaunchSp are shared by getUniqueDeviceId and getDeviceInfo, so both
 * report the same generated UUID once one exists. checkMIUI12 and checkAppMover record their
 * results in shared preferences, so they are expected to run once per launch rather than per
 * request.
 */
package com.dw.btime.config.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import androidx.core.app.ActivityCompat;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWDeviceInfoUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.R;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.OaidHelper;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.engine.LaunchSp;
import com.dw.btime.opendevice.HwOaid;
import com.dw.core.utils.DeviceInfoUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.TimeUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BTDeviceInfoUtils extends DWDeviceInfoUtils {

    /**
     * Model prefixes for the Xiaomi group; not read by any method below, whose Xiaomi checks use
     * the manufacturer and brand instead.
     */
    private final static String[] xiaomiModels = new String[] {"MI", "HM", "HMI", "Mi-4c", "RedMi"};
    /**
     * Model fragments for isHUAWEI; each entry is lower-cased and matched as a substring of the
     * lower-cased model, so short entries such as "p7" also match any longer model containing
     * them.
     */
    private final static String[] huaweiModels = new String[] {
            "HUAWEI", "HW", "HONOR", "H60-L01", "H30-T00","Che1-CL20",
            "H30-U10","H30-T10","C8817D","Che2-TL00","G621-TL00",
            "PE-TL20","Che2-TL00M","H60-L02","CHM-TL00H","PE-TL10",
            "H60-L03","Hol-T00","PLK-AL10","PE-CL00","H60-L11",
            "Che2-UL00","PLK-TL01H","CHM-CL00","HONOR H30-L01",
            "H30-C00","CHE-TL00H","ALE-TL00","HONOR H30-L01M",
            "PE-TL00M","ATH-AL00","CHM-UL00","ALE-UL00","CHM-TL00",
            "KIW-AL10","SCL-AL00","G620S-UL00","PE-UL00","SCL-TL00H",
            "KIW-TL00H","SCL-TL00","H60-L12","PLK-UL00","G621-TL00M",
            "Y511-U00","Hol-U10","PLK-TL00","KIW-TL00","PLK-CL00",
            "U8860", "C8650", "P6", "P7", "P8",
            "P9", "U8800Pro", "C8500S", "P6-U06",
            "hwG750-T01", "G610-T11",
    };

    /**
     * Fallback order: platform device ID, then the MAC with ':' replaced by '-', then a UUID
     * persisted in LaunchSp and created once if absent, so later calls return the same value.
     */
    @Deprecated
    public static String getUniqueDeviceId(Context context){

        String deviceId = DeviceInfoUtils.getDeviceId(context);

        if(TextUtils.isEmpty(deviceId)){
            String mac = getMac(context);
            if(TextUtils.isEmpty(mac)){
                //通过uuid
                LaunchSp launchSp = ConfigProvider.getInstance().getLaunchSp();
                deviceId = launchSp.getDeviceUuid();
                if(TextUtils.isEmpty(deviceId)){
                    deviceId = UUID.randomUUID().toString();
                    launchSp.setDeviceUuid(deviceId);
                }
            } else {
                deviceId = mac.replaceAll(":", "-");
            }
        }

        return deviceId;
    }

    //设备id
    public static DeviceInfo getDeviceInfo(Context context){
        return getDeviceInfo(context, false);
    }

    /**
     * Shared across callers and never cleared; only rebuilt when it is null or forceUpdate is
     * true.
     */
    private static DeviceInfo cachedDeviceInfo;

    public static DeviceInfo getDeviceInfo(Context context, boolean forceUpdate){
        if (context == null) {
            return null;
        }

        // Runs on every call, even on the cached path, so the persisted UUID exists before any
        // DeviceInfo is built and stays the same across launches.
        String hardwareId = ConfigProvider.getInstance().getLaunchSp().getDeviceUuid();
        if(TextUtils.isEmpty(hardwareId)){
            hardwareId = UUID.randomUUID().toString();
            ConfigProvider.getInstance().getLaunchSp().setDeviceUuid(hardwareId);
        }

        // On a cache hit only OAID and IMEI are retried, because they can be null on first build
        // (for example before the OAID provider has answered or permission is granted).
        if (cachedDeviceInfo == null || forceUpdate) {
            cachedDeviceInfo = new DeviceInfo();
            // getRealMetrics includes system bars, so these sizes can differ from the resource
            // DisplayMetrics fallback used when no WindowManager is available.
            WindowManager wm = (WindowManager) context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            if (null == wm) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                cachedDeviceInfo.setDW(dm.widthPixels);
                cachedDeviceInfo.setDH(dm.heightPixels);
                cachedDeviceInfo.setScreenWidth(dm.widthPixels);
                cachedDeviceInfo.setScreenHeight(dm.heightPixels);
                cachedDeviceInfo.setPixelRatio(dm.densityDpi);
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(metrics);
                cachedDeviceInfo.setDW(metrics.widthPixels);
                cachedDeviceInfo.setDH(metrics.heightPixels);
                cachedDeviceInfo.setScreenWidth(metrics.widthPixels);
                cachedDeviceInfo.setScreenHeight(metrics.heightPixels);
                cachedDeviceInfo.setPixelRatio(metrics.densityDpi); //像素密度
            }

            cachedDeviceInfo.setModel(Build.MODEL);
            cachedDeviceInfo.setVersion(Build.VERSION.RELEASE);
            cachedDeviceInfo.setOaid(getOaid());
            cachedDeviceInfo.setOS("android");
            cachedDeviceInfo.setUUID(hardwareId);
            // Channel and Android ID lookups are wrapped so a failure leaves those fields unset
            // instead of aborting the whole build.
            try {
                cachedDeviceInfo.setChannel(getChannel(context));
            } catch (Exception ignored) {}
            try {
                cachedDeviceInfo.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (Exception ignored) {}
            cachedDeviceInfo.setImeiCode(getIMEI(context));
            // 设备品牌
            cachedDeviceInfo.setBrand(Build.BRAND);

            // 1 marks a tablet, 0 a phone.
            int deviceType = BTScreenUtils.isTablet(context) ? 1 : 0;
            cachedDeviceInfo.setDeviceType(deviceType);
        } else {
            if (cachedDeviceInfo.getOaid() == null) {
                cachedDeviceInfo.setOaid(getOaid());
            }
            if (cachedDeviceInfo.getImeiCode() == null) {
                cachedDeviceInfo.setImeiCode(getIMEI(context));
            }
        }
        // The user agent comes from LaunchSp; if none is stored, the default one is fetched on the
        // main thread and persisted, so this call returns without it and a later call picks it up
        // from LaunchSp.
        if (TextUtils.isEmpty(cachedDeviceInfo.getUserAgent())) {
            String hasWriteUserAgent = ConfigProvider.getInstance().getLaunchSp().getUserAgent();
            if (!TextUtils.isEmpty(hasWriteUserAgent)) {
                cachedDeviceInfo.setUserAgent(hasWriteUserAgent);
            } else {
                // 在主线程获取默认UserAgent并保存
                LifeApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String userAgent = null;
                        try {
                            userAgent = WebSettings.getDefaultUserAgent(LifeApplication.instance);
                            ConfigProvider.getInstance().getLaunchSp().setUserAgent(userAgent);
                        } catch (Exception | Error e) {
                        }
                    }
                });
            }
        }
        // A copy is returned so the per-call fields set below never leak into the cache shared by
        // other callers.
        DeviceInfo deviceInfo = copyDeviceInfo(cachedDeviceInfo);
        // 设置横竖屏
        int orientation = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 2;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        }
        deviceInfo.setOrientation(orientation);

        // 1 = network type 1 (wifi), 2/3/4 = 2G/3G/4G, 0 = anything else, including none.
        int network = 0;
        if (NetWorkUtils.getNetworkType(context) == 1) {//wifi
            network = 1;
        } else if (NetWorkUtils.is2GNetwork(context)) {
            network = 2;
        } else if (NetWorkUtils.is3GNetwork(context)) {
            network = 3;
        } else if (NetWorkUtils.is4GNetwork(context)) {
            network = 4;
        }
        deviceInfo.setNetwork(network);

        String mac = getMac(context);
        if (!TextUtils.isEmpty(mac)) {
            deviceInfo.setMacAddress(mac.toUpperCase());
        }

        String ipAddress = getIPAddress(context.getApplicationContext());
        if (!TextUtils.isEmpty(ipAddress)) {
            deviceInfo.setIpHost(ipAddress);
        }

        deviceInfo.setNetOperator(getNetOperator(context));
        return deviceInfo;
    }

    /**
     * Copies only the cached, stable fields; orientation, network, MAC, IP and operator are set by
     * the caller on the copy. A null input yields an empty DeviceInfo.
     */
    private static DeviceInfo copyDeviceInfo(DeviceInfo device) {
        DeviceInfo copyDeviceInfo = new DeviceInfo();
        if (device != null) {
            copyDeviceInfo.setAndroidId(device.getAndroidId());
            copyDeviceInfo.setBrand(device.getBrand());
            copyDeviceInfo.setChannel(device.getChannel());
            copyDeviceInfo.setDW(device.getDW());
            copyDeviceInfo.setDH(device.getDH());
            copyDeviceInfo.setDeviceType(device.getDeviceType());
            copyDeviceInfo.setDeviceID(device.getDeviceID());

            copyDeviceInfo.setImeiCode(device.getImeiCode());
            copyDeviceInfo.setModel(device.getModel());
            copyDeviceInfo.setOS(device.getOS());
            copyDeviceInfo.setOaid(device.getOaid());
            copyDeviceInfo.setPixelRatio(device.getPixelRatio());
            copyDeviceInfo.setScreenWidth(device.getScreenWidth());
            copyDeviceInfo.setScreenHeight(device.getScreenHeight());
            copyDeviceInfo.setUserAgent(device.getUserAgent());
            copyDeviceInfo.setUUID(device.getUUID());
            copyDeviceInfo.setVersion(device.getVersion());
        }
        return copyDeviceInfo;
    }

    /**
     * Brand checks are tried in this order and the first match wins; an unmatched device gets an
     * empty string, not null.
     */
    public static String getDeviceStr(Context context) {
        if (isHuawei()) {
            return context.getResources().getString(R.string.str_device_huawei);
        } else if (isOppo()) {
            return context.getResources().getString(R.string.str_device_oppo);
        } else if (isVivo()) {
            return context.getResources().getString(R.string.str_device_vivo);
        } else if (isXiaomi()) {
            return context.getResources().getString(R.string.str_device_xiaomi);
        } else if (isSamsung()) {
            return context.getResources().getString(R.string.str_device_samsung);
        }
        return "";
    }

    /**
     * Order matters: specific models are tested before their brand. A plain isHuawei, isVivo or
     * isSamsung match has an empty branch, so it ends the chain and returns null without trying
     * the later checks.
     */
    public static String getDeviceParam(Context context) {
        if (isHuaweiMate9()) {
            return context.getResources().getString(R.string.str_device_huawei_mate9_param);
        } else if (isHuawei()) {
        } else if (isOppo()) {
            return context.getResources().getString(R.string.str_device_oppo_param);
        } else if (isVivoX7()) {
            return context.getResources().getString(R.string.str_device_vivo_x7_param);
        } else if (isVivo()) {
        } else if (isSamsung6()) {
            return context.getResources().getString(R.string.str_device_samsung_6_param);
        } else if (isSamsung5()) {
            return context.getResources().getString(R.string.str_device_samsung_5_param);
        } else if (isSamsung4()) {
            return context.getResources().getString(R.string.str_device_samsung_4_param);
        } else if (isSamsung()) {
        } else if (isXiaomi()) {
            return context.getResources().getString(R.string.str_device_xiaomi_param);
        } else if (isRedmiNote()) {
            return context.getResources().getString(R.string.str_device_hongmi_param);
        }
        return null;
    }

    /**
     * Only when isHuawei holds is Build.MODEL compared, ignoring case, with each entry of
     * MATEX_MODELS.
     */
    public static boolean isHuaweiMateX() {
        if (isHuawei()) {
            for (String mateX : MATEX_MODELS) {
                if (Build.MODEL.equalsIgnoreCase(mateX)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The vendor-specific OAID is tried first on matching devices; an empty or null result falls
     * back to OaidHelper.
     */
    public static String getOaid() {
        String oaid = "";
        if (isHuawei()) {
            oaid = HwOaid.getOaid();
        }

        return TextUtils.isEmpty(oaid) ? OaidHelper.getOaidStr() : oaid;
    }

    /**
     * True when either manufacturer or brand equals either name, ignoring case.
     */
    public static boolean isXIAOMI() {
        boolean isXiaomi = (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) || (Build.MANUFACTURER.equalsIgnoreCase("redmi"))
                || (Build.BRAND.equalsIgnoreCase("xiaomi")) || (Build.BRAND.equalsIgnoreCase("redmi"));
        return isXiaomi;
    }

    /**
     * Broader than isHuawei: also true when the manufacturer is exactly "huawei" after
     * lower-casing or the model contains any huaweiModels entry, except for the one excluded model
     * string.
     */
    public static boolean isHUAWEI(){
        if(isHuawei()){
            return true;
        }
        String model = Build.MODEL.toLowerCase(Locale.getDefault());
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
        boolean isContains = false;
        for (int i = 0; i < huaweiModels.length; i++) {
            if (model.contains(huaweiModels[i].toLowerCase(Locale.getDefault()))) {
                isContains = true;
                break;
            }
        }
        boolean isHuawei = manufacturer.equals("huawei") || isContains;
        if (isHuawei && !"SHW-M180S".equalsIgnoreCase(model)) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for a null context or when the package lookup fails, so the install flag then
     * starts with "0##".
     */
    private static long getFirstInstallTime(Context context) {
        if (context == null) {
            return 0;
        }

        long firstInstallTime = 0;
        try {
            String pkName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkName, 0);
            firstInstallTime = pi.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    /**
     * The flag is "<firstInstallTime>##<model>". If reporting is enabled and a differing flag was
     * stored, the old and new install times are logged. For example, stored "1600##A" and current
     * "1700##B" log old "1600" and new "1700". A model-only change logs equal times. The current
     * flag is stored at the end whenever the flags differ or reporting is off.
     */
    public static void checkAppMover(Context context, int reportLevel) {
        LaunchSp launchSp = ConfigProvider.getInstance().getLaunchSp();
        String curInstallFlag = getFirstInstallTime(context) + "##" + Build.MODEL;
        if (reportLevel > 0) {
            String lastInstallFlag = launchSp.getAppInstallFlag();
            if (!TextUtils.isEmpty(lastInstallFlag)) {
                if (lastInstallFlag.equals(curInstallFlag)) {
                    return;
                }
                String last = "";
                String[] lastFlags = lastInstallFlag.split("##");
                if (lastFlags.length > 0) {
                    last = lastFlags[0];
                }
                String cur = "";
                if (!TextUtils.isEmpty(curInstallFlag)) {
                    String[] curFlags = curInstallFlag.split("##");
                    if (curFlags.length > 0) {
                        cur = curFlags[0];
                    }
                }
                Map<String, String> args = new HashMap<>(3);
                args.put("app_old_install_time", last);
                args.put("app_new_install_time", cur);
                args.put("app_current_install_time", String.valueOf(System.currentTimeMillis()));
                AliAnalytics.logDev("Page_AppMonitor", "APP_MOVER", args);
            }
        }
        launchSp.setAppInstallFlag(curInstallFlag);
    }

    /**
     * Throttled by a stored timestamp to one probe per calendar day; a stored 0 means never
     * probed.
     */
    public static void checkMIUI12() {
        if (!isXIAOMI()) {
            return;
        }

        long lastMIUI12Time = ConfigSp.getInstance().getSystemMIUI12Time();
        if (lastMIUI12Time != 0 && TimeUtils.isTheSameDay(lastMIUI12Time, System.currentTimeMillis())) {
            return;
        }
        // Runs off the calling thread because getSystemProperty starts a process and blocks on its
        // output.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String strAppVersion = "";

                String manufacturer = Build.MANUFACTURER;
                LogUtils.i("Build.MANUFACTURER = "+ manufacturer + " ,Build.MODEL = " + Build.MODEL);
                if (!TextUtils.isEmpty(manufacturer)){
                    // Case-sensitive, unlike isXIAOMI; on any other manufacturer string the
                    // version stays empty, so false is stored.
                    if (manufacturer.equals("Xiaomi")) {
                        strAppVersion =getSystemProperty("ro.miui.ui.version.name");
                    }
                }

                boolean isMIUI12 = "V12".equals(strAppVersion);
                ConfigSp.getInstance().setSystemMIUI12(isMIUI12);
                ConfigSp.getInstance().setSystemMIUI12Time(System.currentTimeMillis());
            }
        });
    }

    /**
     * Runs "getprop <key>" and returns the first output line. That line can be null if there is no
     * output; null is also returned on any failure. The process is destroyed in every case.
     */
    public static String getSystemProperty(String key) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (Throwable ex) {
            LogUtils.i("Unable to read sysprop " + key, ex.toString());
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable e) {
                    LogUtils.i("Exception while closing InputStream" , e.toString());
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    /**
     * 获取设备上的sim卡数
     */
    public static int getSimCardCount(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simCount = -1;
        if (Build.VERSION.SDK_INT >= 23 && telephonyManager != null) {
            simCount = telephonyManager.getPhoneCount();
        }
        return simCount;
    }

    /**
     * 获取当前可用的sim卡数
     */
    public static int getAvailableSimCardCount(Context context) {
        int count = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            SubscriptionManager subscriptionManager = null;
            subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return count;
            }
            int simCount = getSimCardCount(context);
            for (int i = 0; i < simCount; i++) {
                SubscriptionInfo subscriptionInfo = null;
                if (subscriptionManager != null) {
                    // A failure on one slot is logged and that slot counts as empty; the loop
                    // continues.
                    try {
                        subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (subscriptionInfo != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Exact, case-sensitive model match.
     */
    public static boolean isOppoR9(){
        return isOppo() && Build.MODEL.equals("OPPO R9");
    }

    public static boolean isOppoR11(){
        return isOppo() && Build.MODEL.equals("OPPO R11");
    }
}
