package com.dw.btime.data;

/**
 * The app's server hosts. Every host is read from a setting, so a run can be pointed at any
 * server: the system property "btime.server" (for example http://127.0.0.1:8080) gives the base
 * address, and "btime.server.https" the address used where the code asks for the https form.
 * Without a setting both fall back to http://127.0.0.1:8080, a server on this machine.
 * Each pair XXX / XXX1 is the https / http variant that ApiHostHelper picks between; the
 * test, dev and pre-release hosts are read from the same setting unless their own property is set.
 */
public class HostConfig {

    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    private static String base() {
        String server = System.getProperty("btime.server");
        if (server == null || server.trim().isEmpty()) {
            server = DEFAULT_SERVER;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    private static String secure() {
        String server = System.getProperty("btime.server.https");
        if (server == null || server.trim().isEmpty()) {
            return base();
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    // the host of one environment: its own property when set, else the base setting
    private static String env(String name, boolean https) {
        String value = System.getProperty("btime.server." + name);
        if (value != null && !value.trim().isEmpty()) {
            return value.trim();
        }
        return https ? secure() : base();
    }

    /** main api host */
    public static final String HOST_NAME = base();
    public static final String HOST_NAME_HTTPS = secure();

    /** The test, dev and pre-release main hosts; null unless their property is set (see LaunchSp). */
    public static final String HOST_NAME_TEST = System.getProperty("btime.server.test");
    public static final String HOST_NAME_DEV = System.getProperty("btime.server.dev");
    public static final String HOST_NAME_PRER = System.getProperty("btime.server.prer");

    // activity (timeline) api
    public static final String HOST_NAME_ACTI = secure();
    public static final String HOST_NAME_ACTI1 = base();
    public static final String HOST_NAME_ACTI_TEST = env("test", true);
    public static final String HOST_NAME_ACTI1_TEST = env("test", false);
    public static final String HOST_NAME_ACTI_DEV = env("dev", true);
    public static final String HOST_NAME_ACTI1_DEV = env("dev", false);
    public static final String HOST_NAME_ACTI_PRER = env("prer", true);
    public static final String HOST_NAME_ACTI1_PRER = env("prer", false);

    // im api
    public static final String HOST_NAME_IM = secure();
    public static final String HOST_NAME_IM1 = base();
    public static final String HOST_NAME_IM_TEST = env("test", true);
    public static final String HOST_NAME_IM_TEST1 = env("test", false);
    public static final String HOST_NAME_IM_DEV = env("dev", true);
    public static final String HOST_NAME_IM_DEV1 = env("dev", false);
    public static final String HOST_NAME_IM_PRER = env("prer", true);
    public static final String HOST_NAME_IM_PRER1 = env("prer", false);

    // hardware api
    public static final String HOST_NAME_HARDWARE = secure();
    public static final String HOST_NAME_HARDWARE1 = base();
    public static final String HOST_NAME_HARDWARE_TEST = env("test", true);
    public static final String HOST_NAME_HARDWARE_TEST1 = env("test", false);
    public static final String HOST_NAME_HARDWARE_DEV = env("dev", true);
    public static final String HOST_NAME_HARDWARE_DEV1 = env("dev", false);
    public static final String HOST_NAME_HARDWARE_PRER = env("prer", true);
    public static final String HOST_NAME_HARDWARE_PRER1 = env("prer", false);

    // little class api
    public static final String HOST_NAME_LITCLASS = secure();
    public static final String HOST_NAME_LITCLASS1 = base();
    public static final String HOST_NAME_LITCLASS_TEST = env("test", true);
    public static final String HOST_NAME_LITCLASS1_TEST = env("test", false);
    public static final String HOST_NAME_LITCLASS_PRER = env("prer", true);
    public static final String HOST_NAME_LITCLASS1_PRER = env("prer", false);

    // parenting api
    public static final String HOST_NAME_PARENT = secure();
    public static final String HOST_NAME_PARENT1 = base();
    public static final String HOST_NAME_PARENT_TEST = env("test", true);
    public static final String HOST_NAME_PARENT_TEST1 = env("test", false);
    public static final String HOST_NAME_PARENT_DEV = env("dev", true);
    public static final String HOST_NAME_PARENT_DEV1 = env("dev", false);
    public static final String HOST_NAME_PARENT_PRER = env("prer", true);
    public static final String HOST_NAME_PARENT_PRER1 = env("prer", false);

    // user center api
    public static final String HOST_NAME_UC = secure();
    public static final String HOST_NAME_UC1 = base();
    public static final String HOST_NAME_UC_TEST = env("test", true);
    public static final String HOST_NAME_UC_TEST1 = env("test", false);
    public static final String HOST_NAME_UC_DEV = env("dev", true);
    public static final String HOST_NAME_UC_DEV1 = env("dev", false);
    public static final String HOST_NAME_UC_PRER = env("prer", true);
    public static final String HOST_NAME_UC_PRER1 = env("prer", false);

    // event api
    public static final String HOST_NAME_EVENT = secure();
    public static final String HOST_NAME_EVENT1 = base();
    public static final String HOST_NAME_EVENT_TEST = env("test", true);
    public static final String HOST_NAME_EVENT_TEST1 = env("test", false);
    public static final String HOST_NAME_EVENT_PRER = env("prer", true);
    public static final String HOST_NAME_EVENT_PRER1 = env("prer", false);

    // community api
    public static final String HOST_NAME_BBS = secure();
    public static final String HOST_NAME_BBS1 = base();
    public static final String HOST_NAME_BBS_TEST = env("test", true);
    public static final String HOST_NAME_BBS_TEST1 = env("test", false);
    public static final String HOST_NAME_BBS_PRER = env("prer", true);
    public static final String HOST_NAME_BBS_PRER1 = env("prer", false);

    // mall api
    public static final String HOST_NAME_MALL = secure();
    public static final String HOST_NAME_MALL1 = base();
    public static final String HOST_NAME_TEST_MALL = env("test", true);
    public static final String HOST_NAME_TEST_MALL1 = env("test", false);

    // auc api
    public static final String HOST_NAME_AUC = secure();
    public static final String HOST_NAME_AUC1 = base();
    public static final String HOST_NAME_AUC_TEST = env("test", true);
    public static final String HOST_NAME_AUC_TEST1 = env("test", false);

    // authoring api
    public static final String AUTHORING = secure();
    public static final String AUTHORING1 = base();
    public static final String AUTHORING_TEST = env("test", true);
    public static final String AUTHORING_TEST1 = env("test", false);
    public static final String AUTHORING_PRER = env("prer", true);
    public static final String AUTHORING_PRER1 = env("prer", false);

    // file servers
    public static final String FILE_HOST = base();
    public static final String FILE_HOST_IM = secure();
    public static final String FILE_HOST_TEST_IM = env("test", true);
    public static final String FILE_FRONT = secure();
    public static final String FILE_FRONT1 = base();
    public static final String FILE_FRONT_TEST = env("test", true);
    public static final String FILE_FRONT_TEST1 = env("test", false);
    public static final String FILE_FRONT_PRER = env("prer", true);
    public static final String FILE_FRONT_PRER1 = env("prer", false);

    // log hub: host + api path
    public static final String LOGHUB_HOST_OFFICIAL = base();
    public static final String LOGHUB_HOST_TEST = env("test", false);
    public static final String LOGHUB_HOST_PRER = env("prer", false);
    public static final String LOGHUB_API = "/logstores/app/track";
}
