/*
 * Chooses the server host for an API path from the host stored in launch settings and from the
 * path's prefix. Three groups decide the result: a test or dev host, a pre-release host, and any
 * other host. Within each group the path predicates are checked in order, and the first match
 * picks a HostConfig constant or a stored host; unmatched paths fall back to the stored default
 * host. In every branch winHttps chooses between the HTTPS-side value and its paired alternative.
 * Nothing is cached, so each call rereads the stored host.
 */
package com.dw.btime.engine.net;

import com.dw.btime.data.ConfigProvider;
import com.dw.btime.data.HostConfig;
import com.dw.btime.engine.LaunchSp;

public class ApiHostHelper {
    /**
     * url is a path such as "/im/msg" and must be non-null, because the predicates call startsWith
     * on it. Example: on a test host that is not also a dev host, with url "/im/msg", winHttps
     * true and no mock match, the result is HostConfig.HOST_NAME_IM_TEST.
     */
    public static String getHost(String url, boolean winHttps) {
        ConfigProvider configProvider = ConfigProvider.getInstance();
        LaunchSp sp = configProvider.getLaunchSp();
        // The host stored without HTTPS decides the environment, and it is also the non-HTTPS
        // fallback in every group.
        String host = sp.getHost(false);
        String url_https = null;
        if (LaunchSp.isTestServer(host) || LaunchSp.isPrerServer(host) || LaunchSp.isDevServer(host)) {
            // Only test and dev hosts enter this branch; pre-release hosts go to the else branch
            // below.
            if (!LaunchSp.isPrerServer(host)) {
                // 测试服或开发服
                if (MockApi.mockApi(url) && LaunchSp.isTestServer(host)) {
                    // Mock routing is tried first and only on the test server, so a mocked path
                    // overrides every other rule in this branch.
                    url_https = MockApi.getMockHost(url);
                } else if (isImPath(url) && LaunchSp.isDevServer(host)) {
                    // IM and hardware paths check the dev host before the test host, so a host
                    // passing both checks takes the dev pair.
                    url_https = winHttps ? HostConfig.HOST_NAME_IM_DEV : HostConfig.HOST_NAME_IM_DEV1;
                } else if (isImPath(url) && LaunchSp.isTestServer(host)) {
                    url_https = winHttps ? HostConfig.HOST_NAME_IM_TEST : HostConfig.HOST_NAME_IM_TEST1;
                } else if (isHdPath(url) && LaunchSp.isDevServer(host)) {
                    url_https = winHttps ? HostConfig.HOST_NAME_HARDWARE_DEV : HostConfig.HOST_NAME_HARDWARE_DEV1;
                } else if (isHdPath(url) && LaunchSp.isTestServer(host)) {
                    url_https = winHttps ? HostConfig.HOST_NAME_HARDWARE_TEST : HostConfig.HOST_NAME_HARDWARE_TEST1;
                } else if (isActiPath(url) && (LaunchSp.isDevServer(host) || LaunchSp.isTestServer(host))) {
                    if (winHttps) {
                        url_https = LaunchSp.isDevServer(host) ? HostConfig.HOST_NAME_ACTI_DEV : HostConfig.HOST_NAME_ACTI_TEST;
                    } else {
                        url_https = LaunchSp.isDevServer(host) ? HostConfig.HOST_NAME_ACTI1_DEV : HostConfig.HOST_NAME_ACTI1_TEST;
                    }
                } else if (isLitclassPath(url) && (LaunchSp.isDevServer(host) || LaunchSp.isTestServer(host))) {
                    // Dev and test hosts both resolve to the test litclass hosts.
                    if (winHttps) {
                        url_https = HostConfig.HOST_NAME_LITCLASS_TEST;
                    } else {
                        url_https = HostConfig.HOST_NAME_LITCLASS1_TEST;
                    }
                } else if (isParentPath(url) && (LaunchSp.isDevServer(host) || LaunchSp.isTestServer(host))) {
                    if (winHttps) {
                        url_https = LaunchSp.isDevServer(host) ? HostConfig.HOST_NAME_PARENT_DEV : HostConfig.HOST_NAME_PARENT_TEST;
                    } else {
                        url_https = LaunchSp.isDevServer(host) ? HostConfig.HOST_NAME_PARENT_DEV1 : HostConfig.HOST_NAME_PARENT_TEST1;
                    }
                } else if (isUserPath(url) && (LaunchSp.isDevServer(host) || LaunchSp.isTestServer(host))) {
                    if (winHttps) {
                        url_https = LaunchSp.isDevServer(host) ? HostConfig.HOST_NAME_UC_DEV : HostConfig.HOST_NAME_UC_TEST;
                    } else {
                        url_https = LaunchSp.isDevServer(host) ? HostConfig.HOST_NAME_UC_DEV1 : HostConfig.HOST_NAME_UC_TEST1;
                    }
                } else if (isEventPath(url) && (LaunchSp.isDevServer(host) || LaunchSp.isTestServer(host))) {
                    // Event and community paths use the test hosts on dev servers as well.
                    url_https = winHttps ? HostConfig.HOST_NAME_EVENT_TEST : HostConfig.HOST_NAME_EVENT_TEST1;
                } else if (isCommunityPath(url) && (LaunchSp.isDevServer(host) || LaunchSp.isTestServer(host))) {
                    url_https = winHttps ? HostConfig.HOST_NAME_BBS_TEST : HostConfig.HOST_NAME_BBS_TEST1;
                } else if (isActiPath(url) && LaunchSp.isPrerServer(host)) {
                    url_https = winHttps ? HostConfig.HOST_NAME_ACTI_PRER : HostConfig.HOST_NAME_ACTI1_PRER;
                } else if (isLitclassPath(url) && LaunchSp.isPrerServer(host)) {
                    url_https = winHttps ? HostConfig.HOST_NAME_LITCLASS_PRER : HostConfig.HOST_NAME_LITCLASS1_PRER;
                } else if (isMallPath(url) && LaunchSp.isTestServer(host)) {
                    // Mall paths are special-cased only on the test server; on a dev host they
                    // fall through to the stored default host.
                    url_https = winHttps ? HostConfig.HOST_NAME_TEST_MALL : HostConfig.HOST_NAME_TEST_MALL1;
                }else if (isAucPath(url) && (LaunchSp.isTestServer(host) || LaunchSp.isDevServer(host))) {
                    url_https = winHttps ? HostConfig.HOST_NAME_AUC_TEST : HostConfig.HOST_NAME_AUC_TEST1;
                }else if (isAuthoringPath(url) && (LaunchSp.isTestServer(host) || LaunchSp.isDevServer(host))) {
                    url_https = winHttps ? HostConfig.AUTHORING_TEST : HostConfig.AUTHORING_TEST1;
                } else if (isFilePath(url) && (LaunchSp.isTestServer(host) || LaunchSp.isDevServer(host))) {
                    // File paths use the separately stored file hosts instead of HostConfig
                    // constants.
                    url_https = winHttps ? sp.getFileHttpsHost() : sp.getFileHost();
                } else {
                    // Unmatched paths use the stored host, either its HTTPS variant or the plain
                    // one.
                    url_https = winHttps ? sp.getHttpsHost() : sp.getHost(false);
                }
                return url_https;
            }else {
                // Pre-release routing uses the same predicates with pre-release constants; mall
                // paths have no entry here and get the stored default host.
                if (isFilePath(url)) {
                    url_https = winHttps ? sp.getFileHttpsHost() : sp.getFileHost();
                }else if (isActiPath(url)){
                    url_https = winHttps ? HostConfig.HOST_NAME_ACTI_PRER : HostConfig.HOST_NAME_ACTI1_PRER;
                }else if (isLitclassPath(url)){
                    url_https = winHttps ? HostConfig.HOST_NAME_LITCLASS_PRER : HostConfig.HOST_NAME_LITCLASS1_PRER;
                }else if (isUserPath(url)){
                    url_https = winHttps ? HostConfig.HOST_NAME_UC_PRER : HostConfig.HOST_NAME_UC_PRER1;
                }else if (isEventPath(url)){
                    url_https = winHttps ? HostConfig.HOST_NAME_EVENT_PRER : HostConfig.HOST_NAME_EVENT_PRER1;
                }else if (isCommunityPath(url)){
                    url_https = winHttps ? HostConfig.HOST_NAME_BBS_PRER : HostConfig.HOST_NAME_BBS_PRER1;
                }else if (isParentPath(url)){
                    url_https = winHttps ? HostConfig.HOST_NAME_PARENT_PRER : HostConfig.HOST_NAME_PARENT_PRER1;
                }else if (isAucPath(url)){
                    // Auc paths use the same constant pair as the group for other hosts below, not
                    // a pre-release pair.
                    url_https = winHttps ? HostConfig.HOST_NAME_AUC : HostConfig.HOST_NAME_AUC1;
                }else if (isAuthoringPath(url)){
                    url_https = winHttps ?HostConfig.AUTHORING_PRER  : HostConfig.AUTHORING_PRER1 ;
                }else if (isImPath(url)) {
                    url_https = winHttps ? HostConfig.HOST_NAME_IM_PRER : HostConfig.HOST_NAME_IM_PRER1;
                }else if (isHdPath(url)){
                    url_https = winHttps ? HostConfig.HOST_NAME_HARDWARE_PRER : HostConfig.HOST_NAME_HARDWARE_PRER1;
                } else {
                    url_https = winHttps ? sp.getHttpsHost() : sp.getHost(false);
                }
                return url_https;
            }
        }else {
            // Hosts that are none of test, pre-release or dev: each path family maps to its own
            // constant pair, and file paths map to the stored file hosts.
            if (isFilePath(url)) {
                url_https = winHttps ? sp.getFileHttpsHost() : sp.getFileHost();
            }else if (isActiPath(url)){
                url_https = winHttps ? HostConfig.HOST_NAME_ACTI : HostConfig.HOST_NAME_ACTI1;
            }else if (isLitclassPath(url)){
                url_https = winHttps ? HostConfig.HOST_NAME_LITCLASS : HostConfig.HOST_NAME_LITCLASS1;
            }else if (isUserPath(url)){
                url_https = winHttps ? HostConfig.HOST_NAME_UC : HostConfig.HOST_NAME_UC1;
            }else if (isEventPath(url)){
                url_https = winHttps ? HostConfig.HOST_NAME_EVENT : HostConfig.HOST_NAME_EVENT1;
            }else if (isCommunityPath(url)){
                url_https = winHttps ? HostConfig.HOST_NAME_BBS : HostConfig.HOST_NAME_BBS1;
            }else if (isParentPath(url)){
                url_https = winHttps ? HostConfig.HOST_NAME_PARENT : HostConfig.HOST_NAME_PARENT1;
            }else if (isAucPath(url)){
                url_https = winHttps ? HostConfig.HOST_NAME_AUC : HostConfig.HOST_NAME_AUC1;
            }else if (isAuthoringPath(url)){
                url_https = winHttps ?HostConfig.AUTHORING  : HostConfig.AUTHORING1;
            }else if (isImPath(url)) {
                url_https = winHttps ? HostConfig.HOST_NAME_IM : HostConfig.HOST_NAME_IM1;
            }else if (isMallPath(url)) {
                url_https = winHttps ? HostConfig.HOST_NAME_MALL : HostConfig.HOST_NAME_MALL1;
            }else if (isHdPath(url)) {
                url_https = winHttps ? HostConfig.HOST_NAME_HARDWARE : HostConfig.HOST_NAME_HARDWARE1;
            } else {
                url_https = winHttps ? sp.getHttpsHost() : sp.getHost(false);
            }
            return url_https;
        }
    }

    /**
     * These prefixes have no trailing slash, so any path beginning with "/association" or "/im"
     * matches.
     */
    private static  boolean isImPath(String url) {
        return url.startsWith("/association") || url.startsWith("/im");
    }

    /**
     * Covers the versioned and unversioned mall prefixes plus trade and pay.
     */
    private static  boolean isMallPath(String url) {
        return url.startsWith("/v4/mall/") || url.startsWith("/v4/trade/") || url.startsWith("/v5/mall/")
                || url.startsWith("/mall/") || url.startsWith("/pay/");
    }

    private static boolean isParentPath(String url) {
        return url.startsWith("/parenting/") || url.startsWith("/lib/") || url.startsWith("/library/")
                ||url.startsWith("/pregnant/") || url.startsWith("/news/")
                ||url.startsWith("/idea/") || url.startsWith("/parent/");
    }

    private static  boolean isAucPath(String url) {
        return url.startsWith("/auc/");
    }

    private static  boolean isFilePath(String url) {
        return url.startsWith("/file/");
    }

    /**
     * As with isImPath, there is no trailing slash, so any path starting with "/hd" matches.
     */
    private static  boolean isHdPath(String url) {
        return url.startsWith("/hd");
    }

    private static boolean isActiPath(String url) {
        return url.startsWith("/acti/");
    }

    private static boolean isLitclassPath(String url) {
        // Both the plain and the public litclass prefixes count.
        return url.startsWith("/litclass/") || url.startsWith("/public/litclass/");
    }

    /**
     * The auth entries are exact matches: "/auth" and the three listed auth paths qualify, but
     * "/auth/other" does not and falls through to later predicates or the default.
     */
    private static boolean isUserPath(String url) {
        return url.startsWith("/user/") || url.equals("/auth")
                || url.equals("/auth/h5pub/token/exchange") || url.equals("/auth/public/key/publish")
                || url.equals("/auth/apply/token") || url.startsWith("/identification/")
                || url.startsWith("/device/");
    }

    private static boolean isEventPath(String url) {
        return url.startsWith("/event/");
    }

    private static boolean isCommunityPath(String url) {
        return url.startsWith("/community/");
    }

    private static boolean isAuthoringPath(String path){
        return path.startsWith("/bbstory/") || path.startsWith("/authoring/") || path.startsWith("/mediaedit/");
    }
}
