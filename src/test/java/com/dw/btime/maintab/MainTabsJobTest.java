package com.dw.btime.maintab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.fragment.BTMoreFragment;
import com.dw.btime.fragment.BabyListFragment;
import com.dw.btime.fragment.LifeFragment;
import com.dw.btime.fragment.MsgGroupFragment;
import com.dw.btime.parent.controller.fragment.ParentPregMainFragment;
import com.dw.btime.fragment.TimelineFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import localserver.ApiServer;

/** Job 7: each bottom tab of the main screen opens its page, showing what the server holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsJobTest {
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
    public void job7MainTabs() {
        long uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Tab parent");
        server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 86400000L * 200), "f");
        SelfButtonDTO orders = new SelfButtonDTO();
        orders.setButtonType(2001);
        orders.setTitle("Family orders");
        orders.setUrl("qbb6url://mall/order/list");
        SelfButtonGroupDTO group = new SelfButtonGroupDTO();
        group.setButtonDTOS(Collections.singletonList(orders));
        server.commons.buttonGroups.add(group);

        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.await(() -> current(main) instanceof BabyListFragment || current(main) instanceof TimelineFragment);
        AppDriver.await(() -> texts(current(main).getView()).contains("Mia"));

        tab(main, R.id.parent_tab);
        AppDriver.await(() -> current(main) instanceof ParentPregMainFragment);
        tab(main, R.id.msg_tab);
        AppDriver.await(() -> current(main) instanceof MsgGroupFragment);
        tab(main, R.id.buy_tab);
        AppDriver.await(() -> current(main) instanceof LifeFragment);
        tab(main, R.id.more_tab);
        AppDriver.await(() -> current(main) instanceof BTMoreFragment);
        AppDriver.await(() -> texts(current(main).getView()).contains("Tab parent"));
        AppDriver.await(() -> texts(current(main).getView()).contains("Family orders"));
    }

    /** a tap on a bottom tab (the tabs take one tap per 300 ms) */
    static void tab(MainHomeTabActivity main, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        main.findViewById(id).performClick();
    }

    /** the page the current tab shows, once it is up */
    static Fragment current(MainHomeTabActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(main.getCurTabId());
        return fragment != null && fragment.isResumed() && fragment.getView() != null ? fragment : null;
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
