package com.dw.btime.engine.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dw.btime.data.ConfigProvider;
import com.dw.btime.data.HostConfig;
import com.dw.btime.engine.LaunchSp;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Which host ApiHostHelper.getHost picks for a path, per launch environment. HostConfig reads its
 * hosts once from system properties, so this class gets its own sandbox (instrumentedPackages)
 * and sets distinct test / pre-release / https hosts before HostConfig is first loaded there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.dw.btime.data"})
public class ApiHostHelperTest {
    private static final String TEST = "http://127.0.0.1:18101";
    private static final String PRER = "http://127.0.0.1:18103";
    private static final String SECURE = "https://127.0.0.1:18443";

    @BeforeClass
    public static void hosts() {
        String[][] props = {{"btime.server.test", TEST}, {"btime.server.prer", PRER}, {"btime.server.https", SECURE}};
        String[] old = new String[props.length];
        for (int i = 0; i < props.length; i++) {
            old[i] = System.setProperty(props[i][0], props[i][1]);
        }
        try {
            assertEquals(TEST, HostConfig.HOST_NAME_TEST); // loads HostConfig with these settings
        } finally {
            for (int i = 0; i < props.length; i++) {
                if (old[i] == null) System.clearProperty(props[i][0]); else System.setProperty(props[i][0], old[i]);
            }
        }
    }

    private LaunchSp sp;

    @Before
    public void setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        sp = ConfigProvider.getInstance().getLaunchSp();
    }

    @Test
    public void productionMatchesPrefixesAndExactAuthEntries() {
        sp.setHost(HostConfig.HOST_NAME);
        String launchHttps = sp.getHttpsHost();
        // "/im" is a bare prefix: "/imx" goes to the IM host too
        assertEquals(HostConfig.HOST_NAME_IM, ApiHostHelper.getHost("/imx/msg/list", true));
        assertEquals(HostConfig.HOST_NAME_HARDWARE1, ApiHostHelper.getHost("/hdx/device", false));
        // "/auth/apply/token" is an exact user-center entry, "/auth/other" is not
        assertEquals(HostConfig.HOST_NAME_UC, ApiHostHelper.getHost("/auth/apply/token", true));
        assertEquals(launchHttps, ApiHostHelper.getHost("/auth/other", true));
        assertEquals(HostConfig.HOST_NAME_MALL, ApiHostHelper.getHost("/mall/item", true));
    }

    @Test
    public void testServerUsesTestHostsAndLaunchHostForTheRest() {
        sp.setHost(TEST);
        assertEquals(TEST, ApiHostHelper.getHost("/im/msg", true));
        assertEquals(TEST, ApiHostHelper.getHost("/auth", false));
        assertEquals(TEST, ApiHostHelper.getHost("/mall/item", true));
        assertEquals(HostConfig.FILE_FRONT_TEST, ApiHostHelper.getHost("/file/upload", true));
        // unmatched: the launch host (only the main host has an https form of its own setting)
        assertEquals(TEST, ApiHostHelper.getHost("/config/get", true));
        assertEquals(TEST, ApiHostHelper.getHost("/config/get", false));
    }

    @Test
    public void preReleaseHasNoMallHostAndUsesProductionAuc() {
        sp.setHost(PRER);
        assertEquals(PRER, ApiHostHelper.getHost("/im/msg", true));
        assertEquals(PRER, ApiHostHelper.getHost("/user/info", false));
        // AUC keeps the production pair on pre-release
        assertEquals(SECURE, ApiHostHelper.getHost("/auc/x", true));
        // mall is not a pre-release path: the launch host
        assertEquals(PRER, ApiHostHelper.getHost("/mall/item", true));
    }
}
