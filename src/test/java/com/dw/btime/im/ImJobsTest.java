package com.dw.btime.im;

import static org.junit.Assert.assertTrue;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import localserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImJobsTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        long t = System.currentTimeMillis();
        server = AppDriver.startServer();
        System.out.println("SERVER START ms " + (System.currentTimeMillis() - t));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void explore() throws Exception {
        MainHomeTabActivity main = AppDriver.signIn(server);
        main.findViewById(R.id.msg_tab).performClick();
        AppDriver.idle();
        AppDriver.await(() -> server.im.tokens.size() > 0);
        AppDriver.idle();
        AppDriver.await(() -> com.dw.btime.engine.BTEngine.singleton().getImMgr().isConnected());
    }
}
