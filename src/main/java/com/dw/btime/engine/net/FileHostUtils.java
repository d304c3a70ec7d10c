/*
 * Chooses file-service hosts according to which environment the current API host belongs to.
 * LaunchSp recognizes test, pre-release (prer) and dev hosts, and anything else counts as
 * production. LaunchSp also supplies the current host and the configured file hosts, while
 * HostConfig supplies the IM and front hosts. Dev shares the pre-release choices. The URL overload
 * can also normalize a caller-supplied address to the requested scheme.
 */
package com.dw.btime.engine.net;

import android.text.TextUtils;

import com.dw.btime.data.ConfigProvider;
import com.dw.btime.data.HostConfig;
import com.dw.btime.engine.LaunchSp;

public class FileHostUtils {

    /**
     * With front true, the https flag is passed on as getFrontFileConnectHost's backup argument
     * and isIm is not used.
     */
    public static String getFileHost(boolean front, boolean https, boolean isIm) {
        if (front) {
            return getFrontFileConnectHost(https);
        } else {
            return resolveFileHost(https, isIm);
        }
    }

    /**
     * 不需要前置
     */
    private static String resolveFileHost(boolean https, boolean isIm) {
        // Production and test use the matching IM constant when isIm is set, and the LaunchSp file
        // host otherwise; pre-release and dev always use the LaunchSp file host.
        LaunchSp launchSp = ConfigProvider.getInstance().getLaunchSp();
        String currentHost = launchSp.getHost(false);
        String fileHost;
        if (!LaunchSp.isTestServer(currentHost) && !LaunchSp.isPrerServer(currentHost) && !LaunchSp.isDevServer(currentHost)) {
            // 正式环境
            if (https) {
                fileHost = isIm ? HostConfig.FILE_HOST_IM : launchSp.getFileHttpsHost();
            } else {
                fileHost = isIm ? HostConfig.FILE_HOST_IM : launchSp.getFileHost();
            }
        } else if (LaunchSp.isTestServer(currentHost)) {
            // 测试环境
            if (https) {
                fileHost = isIm ? HostConfig.FILE_HOST_TEST_IM : launchSp.getFileHttpsHost();
            } else {
                fileHost = isIm ? HostConfig.FILE_HOST_TEST_IM : launchSp.getFileHost();
            }
        } else {
            // 预发布/开发环境
            if (https) {
                fileHost = launchSp.getFileHttpsHost();
            } else {
                fileHost = launchSp.getFileHost();
            }
        }
        return fileHost;
    }

    /**
     * backup selects the constant ending in 1; pre-release and dev share the PRER pair.
     */
    public static String getFrontFileConnectHost(boolean backup) {
        ConfigProvider configProvider = ConfigProvider.getInstance();
        LaunchSp launchSp = configProvider.getLaunchSp();

        String fileHost;
        String currentHost = launchSp.getHost(false);
        if (!LaunchSp.isTestServer(currentHost) && !LaunchSp.isPrerServer(currentHost) && !LaunchSp.isDevServer(currentHost)) {
            // 正式环境
            if (backup) {
                fileHost = HostConfig.FILE_FRONT1;
            } else {
                fileHost = HostConfig.FILE_FRONT;
            }
        } else if (LaunchSp.isTestServer(currentHost)) {
            // 测试环境
            if (backup) {
                fileHost = HostConfig.FILE_FRONT_TEST1;
            } else {
                fileHost = HostConfig.FILE_FRONT_TEST;
            }
        } else {
            // 预发布/开发环境
            if (backup) {
                fileHost = HostConfig.FILE_FRONT_PRER1;
            } else {
                fileHost = HostConfig.FILE_FRONT_PRER;
            }
        }

        return fileHost;
    }

    public static String getFileHost(String url, boolean https, boolean isIm, boolean isUrl) {
        String fileHost;

        LaunchSp launchSp = ConfigProvider.getInstance().getLaunchSp();
        String currentHost = launchSp.getHost(false);
        if (!LaunchSp.isTestServer(currentHost) && !LaunchSp.isPrerServer(currentHost) && !LaunchSp.isDevServer(currentHost)) {
            // 正式环境
            if (https) {
                fileHost = isIm ? HostConfig.FILE_HOST_IM : isUrl && !TextUtils.isEmpty(url) ? toHttpsUrl(url) : launchSp.getFileHttpsHost();
            } else {
                fileHost = isIm ? HostConfig.FILE_HOST_IM : isUrl && !TextUtils.isEmpty(url) ? toHttpUrl(url) : launchSp.getFileHost();
            }
        } else if (LaunchSp.isTestServer(currentHost)) {
            // 测试环境
            if (https) {
                fileHost = isIm ? HostConfig.FILE_HOST_TEST_IM : isUrl && !TextUtils.isEmpty(url) ? toHttpsUrl(url) : launchSp.getFileHttpsHost();
            } else {
                fileHost = isIm ? HostConfig.FILE_HOST_TEST_IM : isUrl && !TextUtils.isEmpty(url) ? toHttpUrl(url) : launchSp.getFileHost();
            }
        } else {
            // 预发布/开发环境
            if (isUrl && !TextUtils.isEmpty(url)) {
                if (https) {
                    fileHost = toHttpsUrl(url);
                } else {
                    fileHost = toHttpUrl(url);
                }
            } else {
                if (https) {
                    fileHost = launchSp.getFileHttpsHost();
                } else {
                    fileHost = launchSp.getFileHost();
                }
            }
        }
        return fileHost;
    }

    private static String toHttpUrl(String url) {
        String host = url;
        if (!host.startsWith("http://")) {
            if (host.startsWith("https://")) {
                host = host.replace("https://", "http://");
            } else {
                host = "http://" + host;
            }
        }
        return host;
    }

    private static String toHttpsUrl(String url) {
        String host = url;
        // the main server's https form is its own setting
        if (host.equals(HostConfig.HOST_NAME)) {
            return HostConfig.HOST_NAME_HTTPS;
        }
        if (host.startsWith("http://")) {
            host = host.replace("http://", "https://");
        } else if (!host.startsWith("https://")) {
            host = "https://" + host;
        }
        return host;
    }

    /**
     * 环境参数(dev|test|prer|prod)
     */
    public static String getEnvStr2(String host) {
        // Null or empty counts as production. Test is checked before dev and prer, so a host
        // matching several checks is reported as test.
        if (TextUtils.isEmpty(host)) return "prod";
        if (LaunchSp.isTestServer(host)) {
            return "test";
        } else if (LaunchSp.isDevServer(host)) {
            return "dev";
        } else if (LaunchSp.isPrerServer(host)) {
            return "prer";
        } else {
            return "prod";
        }
    }
}
