/*
 * Collects device facts for an Android app through static helpers. These cover MAC and IP
 * addresses from the Wi-Fi service or network interfaces, the SIM operator, RAM figures from
 * ActivityManager, and manufacturer, model and SDK checks against Build. Most lookups catch every
 * exception, print the stack trace and return null or 0 instead of throwing, so callers must
 * handle those values. The only shared state is the operator result cached by getNetOperator. Most
 * model checks first call a manufacturer check, so both must match.
 */
package com.dw.core.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

@SuppressWarnings("SameParameterValue")
public class DeviceInfoUtils {

    /**
     * These constants are compared case-sensitively with Build.MANUFACTURER, so their spelling and
     * case must equal what the device reports.
     */
    private final static String MANUFACTURER_HUAWEI = "HUAWEI";
    private static final String MANUFACTURER_HONOR = "HONOR";
    private final static String MANUFACTURER_VIVO = "vivo";
    private static final String MANUFACTURER_SAMSUNG = "samsung";
    private static final String MANUFACTURER_XIAOMI = "Xiaomi";
    private static final String MANUFACTURER_MEIZU = "Meizu";


    /**
     * 获取mac地址
     *
     * @param context 上下文
     * @return mac地址，若发生异常，则返回null
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("unused")
    public static String getMacAddress(Context context) {
        try {
            // If the Wi-Fi manager is null, getConnectionInfo throws, and the catch below turns
            // that into a null result.
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                return info.getMacAddress();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String getMacAddressNew(Context context) {
        // From API 23 the address is read from the network interface instead of WifiManager; older
        // versions fall back to getMacAddress.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // If there is no interface named wlan0, getByName returns null, and the resulting
                // exception makes this method return null.
                NetworkInterface ne = NetworkInterface.getByName("wlan0");
                return formatMacAddress(ne.getHardwareAddress());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return getMacAddress(context);
        }
    }


    /**
     * 获取手机的设备号（Device_ID）
     *
     * @param context 上下文
     * @return 设备号
     */
    @SuppressWarnings("unused")
    public static String getIMEI(Context context) {
        return getDeviceId(context);
    }


    /**
     * 格式化MAC地址
     * @param address mac地址
     * @return 格式化后的mac地址
     */
    private static String formatMacAddress(byte[] address) {
        try {
            StringBuilder mac = new StringBuilder("");
            if (address != null && address.length > 0) {
                for (int i = 0; i < address.length; i++) {
                    // Masking with 0xFF turns a signed byte into 0..255, so -1 becomes "ff"
                    // instead of "ffffffff".
                    String macAddr = Integer.toHexString(address[i] & 0xFF);
                    // Single-digit hex values get a leading zero, so each byte is always two
                    // lowercase hex digits; for example {0x0A, 0xFF} gives "0a:ff".
                    if (macAddr.length() < 2) {
                        mac.append(0);
                    }
                    // A colon is appended after every byte except the last, so the result has no
                    // trailing separator.
                    if (i != address.length - 1) {
                        mac.append(macAddr).append(":");
                    } else {
                        mac.append(macAddr);
                    }
                }
                return mac.toString();
            } else {
                // A null or empty byte array gives null rather than an empty string.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取ip地址
     *
     * @param context 上下文
     * @return ip地址，否则返回null
     */
    public static String getIPAddress(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            // With no active network or an unconnected one there is no address to report.
            if (info == null || !info.isConnected()) {
                return null;
            }

            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // MOBILE network
                try {
                    // On mobile data this returns the first non-loopback IPv4 address found on any
                    // interface in enumeration order, not necessarily the cellular one.
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf
                                .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()
                                    && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }

                    }
                } catch (SocketException e) {
                    // A SocketException is swallowed here, and control falls through to the final
                    // return null.
                    e.printStackTrace();
                }

            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi network
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // WifiInfo reports the address as an int, which intIP2StringIP converts to dotted
                // form.
                return intIP2StringIP(wifiInfo.getIpAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Reached when the network is neither mobile nor Wi-Fi, or when the mobile scan found no
        // IPv4 address.
        return null;
    }

    /**
     * 将IP的整数形式转换成IP地址
     *
     * @param ipInt int型的IP
     * @return 字符串形式的IP
     */
    public static String intIP2StringIP(int ipInt) {
        return (ipInt & 0xFF)
                + "." + ((ipInt >> 8) & 0xFF)
                + "." + ((ipInt >> 16) & 0xFF)
                + "." + (ipInt >> 24 & 0xFF);
    }

    /**
     * 获取网络运营商 0:未知 1:中国移动 2:中国联通 3:中国电信
     */
    private static int cachedNetOperator = 0;

    /**
     * Maps the SIM's MCC+MNC string to the codes 0 to 3 described in the field comment above,
     * caching the result in cachedNetOperator.
     */
    public static int getNetOperator(Context context) {
        // Because 0 doubles as "not cached", a device whose operator resolves to unknown queries
        // TelephonyManager again on every call.
        if (cachedNetOperator != 0) {
            return cachedNetOperator;
        }
        int operator = 0;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                // These early returns give 0 without writing the cache.
                return operator;
            }
            String operatorId = telephonyManager.getSimOperator();
            if (operatorId == null || operatorId.length() <= 0) {
                return operator;
            }
            // Any other non-empty operator code leaves the result at 0.
            if (operatorId.equals("46000") || operatorId.equals("46002")) {
                // 中国移动
                operator = 1;
            } else if (operatorId.equals("46001")) {
                // 中国联通
                operator = 2;
            } else if (operatorId.equals("46003")) {
                // 中国电信
                operator = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache is written only after a full lookup, including when an exception left the
        // result at 0.
        cachedNetOperator = operator;
        return operator;
    }

    /**
     * 判断是否是华为手机
     *
     * @return 是否是华为手机
     */
    public static boolean isHuawei() {
        return MANUFACTURER_HUAWEI.equals(Build.MANUFACTURER);
    }

    /**
     * 判断是否是荣耀手机
     * @return 是否是荣耀手机
     */
    public static boolean isHONOR() {
        return MANUFACTURER_HONOR.equals(Build.MANUFACTURER);
    }

    /**
     * 判断是否是vivo手机
     *
     * @return 是否是vivo手机
     */
    public static boolean isVivo() {
        return MANUFACTURER_VIVO.equals(Build.MANUFACTURER);
    }


    public static boolean isOppo() {
        return "OPPO".equals(Build.MANUFACTURER);
    }
    /**
     * 判断是否是小米手机
     *
     * @return 是否是小米手机
     */
    public static boolean isXiaomi() {
        return MANUFACTURER_XIAOMI.equals(Build.MANUFACTURER);
    }

    /**
     * 判断是否是三星手机
     *
     * @return 是否是三星手机
     */
    public static boolean isSamsung() {
        return MANUFACTURER_SAMSUNG.equals(Build.MANUFACTURER);
    }



    public static boolean isMeizu() {
        return MANUFACTURER_MEIZU.equals(Build.MANUFACTURER);
    }

    /**
     * 是否是Mate9
     *
     * @return 是否是Mate9
     */
    public static boolean isHuaweiMate9() {
        // Model strings are matched exactly and case-sensitively, after the manufacturer check.
        return isHuawei() && "MHA-AL00".equals(Build.MODEL);
    }

    /**
     * 是否是vivo x7
     *
     * @return 是否是vivo x7
     */
    public static boolean isVivoX7() {
        String model = Build.MODEL;
        // Either model name counts as a match.
        return isVivo() && ("vivo X7Plus".equals(model) || "vivo X7".equals(model));
    }

    /**
     * 判断是否为 vivo X3L
     *
     * @return 是否为 vivo X3L
     */
    public static boolean isVivoX3L() {
        String model = Build.MODEL;
        return isVivo() && "vivo X3L".equals(model);
    }

    /**
     * 判断是否为 vivo X23
     *
     * @return 是否为 vivo X23
     */
    public static boolean isVivoX23() {
        String model = Build.MODEL;
        // This model check compares against a model code rather than a marketing name.
        return isVivo() && "V1809A".equals(model);
    }

    /**
     * 是否是三星4
     *
     * @return 是否是三星4
     */
    public static boolean isSamsung4() {
        int version = Build.VERSION.SDK_INT;
        // The SDK ranges split Samsung devices across three methods: isSamsung4 covers API 14 to
        // 20, isSamsung5 covers 21 to 22, and isSamsung6 covers 23 and up. Below API 14 none of
        // them is true.
        return isSamsung() && version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && version < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 是否是三星5
     *
     * @return 是否是三星5
     */
    public static boolean isSamsung5() {
        int version = Build.VERSION.SDK_INT;
        return isSamsung() && version >= Build.VERSION_CODES.LOLLIPOP
                && version < Build.VERSION_CODES.M;
    }

    /**
     * 是否是三星6
     *
     * @return 是否是三星6
     */
    public static boolean isSamsung6() {
        int version = Build.VERSION.SDK_INT;
        return isSamsung() && version >= Build.VERSION_CODES.M;
    }

    /**
     * 是否是三星S7
     *
     * @return 是否是三星S7
     */
    public static boolean isSamsungS7() {
        // Unlike isSamsung, both manufacturer and model are compared ignoring case.
        return Build.MODEL.equalsIgnoreCase("SM-G9300") &&
                Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }


    /**
     * 是否是小米 Redmi Note系列
     * @return 是否是小米 Redmi Note系列
     */
    public static boolean isRedmiNote() {
        // This is a substring match, so any model name containing "Redmi Note" counts.
        return isXiaomi() && Build.MODEL.contains("Redmi Note");
    }

    /**
     * 是否是小米 Mi8 SE
     * @return 是否是小米 Mi8 SE
     */
    public static boolean isXiaomi8se() {
        return isXiaomi() && Build.MODEL.contains("MI 8 SE");
    }


    /**
     * 是否是小米Mi8
     * @return 是否是小米Mi8
     */
    public static boolean isXiaomi8(){
        // A substring match, so a model such as "MI 8 SE" also returns true here. A caller that
        // must tell the two apart should test isXiaomi8se first.
        return isXiaomi() && Build.MODEL.contains("MI 8");
    }

    /**
     * 是否是小米Mi8 Lite
     * @return 是否是小米Mi8 Lite
     */
    public static boolean isXiaomi8Lite(){
        // "MI8Lite" has no space, so isXiaomi8's "MI 8" substring does not match it.
        return isXiaomi() && Build.MODEL.contains("MI8Lite");
    }

    /**
     * 是否是小米Mi9
     * @return 是否是小米Mi9
     */
    public static boolean isXiaomi9() {
        return isXiaomi() && Build.MODEL.contains("MI 9");
    }

    /**
     * 是否是小米POCO
     * @return 是否是小米POCO
     */
    public static boolean isXiaomiPOCO() {
        // Unlike the other manufacturer-specific model checks, this one needs the whole model name
        // and ignores case.
        return isXiaomi() && Build.MODEL.equalsIgnoreCase("POCO F1");
    }

    /**
     * 是否是小米Sdk9
     * @return 是否是小米且SDK版本不低于28
     */
    public static boolean isXiaomiSdk9() {
        // SDK 28 is Android 9, so this is true for any device from this manufacturer running
        // Android 9 or later.
        return isXiaomi() && Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isXiaomiRedmi6Pro() {
        return isXiaomi() && Build.MODEL.contains("Redmi 6 Pro");
    }

    public static boolean isXiaomiMI8Explorer() {
        return isXiaomi() && Build.MODEL.contains("MI8 Explorer");
    }

    /**
     * 获取总内存
     */
    public static long getTotalRam(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                // totalMem is the total memory in bytes that the kernel can access.
                return memoryInfo.totalMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A return of 0 means the value could not be read, either because the manager was null or
        // because a call threw.
        return 0;
    }

    /**
     * 获取可用内存
     */
    public static long getAvailRam(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                // availMem is a snapshot in bytes at call time; as with total RAM, 0 signals
                // failure.
                return memoryInfo.availMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取设备ID
     * @param context 上下文
     * @return 设备ID
     */
    public static String getDeviceId(Context context) {
            return null;
    }

}
