package com.dw.btime.baby;

import static org.junit.Assert.assertEquals;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Date;

import localserver.ApiServer;

/** Jobs 8 and 18-21: babies, relatives, baby merge, growth and vaccines, from the start through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyJobsTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void signedInUserWithBabyHoldsIt() {
        long uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        long bid = server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 86400000L * 200), "f");
        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(bid) != null);
        BabyData baby = BabyDataMgr.getInstance().getBaby(bid);
        assertEquals("Mia", baby.getNickName());
        assertEquals(Integer.valueOf(1), baby.getRight());
    }
}
