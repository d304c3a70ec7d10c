/*
 * Signs in against a local API server seeded with one user, a baby and one group holding a single
 * order button, then walks the main screen's bottom tabs in order. Each tab switch waits until
 * `current` returns a fragment of the expected class. `page` then checks that the fragment shows
 * the given text, if any, and that all four tab labels are on screen. `current` returns null while
 * a switch is still in progress, so every await keeps polling until the new page is up.
 */
package com.dw.btime.maintab;

import static org.junit.Assert.assertTrue;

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

import java.util.Collections;
import java.util.Date;
import java.util.List;

import localserver.ApiServer;

/** Job 7: each bottom tab of the main screen opens its page, showing what the server holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsJobTest {
    /**
     * Shared by the test and both class hooks: started once before it and stopped after it.
     */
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
        // The birth date is 200 days ago; the long literal keeps 86400000 × 200 = 17,280,000,000
        // ms from overflowing int.
        server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 86400000L * 200), "f");
        SelfButtonDTO orders = new SelfButtonDTO();
        orders.setButtonType(2001);
        orders.setTitle("Family orders");
        orders.setUrl("qbb6url://mall/order/list");
        SelfButtonGroupDTO group = new SelfButtonGroupDTO();
        group.setButtonDTOS(Collections.singletonList(orders));
        server.commons.buttonGroups.add(group);

        MainHomeTabActivity main = AppDriver.signIn(server);
        // After sign-in the first tab may hold either the baby list or the timeline, so either one
        // counts.
        AppDriver.await(() -> current(main) instanceof BabyListFragment || current(main) instanceof TimelineFragment);
        page(main, "Mia");

        AppDriver.tab(main, R.id.parent_tab);
        AppDriver.await(() -> current(main) instanceof ParentPregMainFragment);
        // With null text only the four tab labels are checked.
        page(main, null);
        AppDriver.tab(main, R.id.msg_tab);
        AppDriver.await(() -> current(main) instanceof MsgGroupFragment);
        page(main, null);
        AppDriver.tab(main, R.id.buy_tab);
        AppDriver.await(() -> current(main) instanceof LifeFragment);
        page(main, null);
        AppDriver.tab(main, R.id.more_tab);
        AppDriver.await(() -> current(main) instanceof BTMoreFragment);
        page(main, "Tab parent");
        // The button title seeded in the server's button group above must show on the more tab.
        page(main, "Family orders");
    }

    /** the tab's page, once it shows the text (if any): the window shows it, with the tabs' labels under it */
    static void page(MainHomeTabActivity main, String text) {
        if (text != null) {
            // Polls the current fragment's view until the text appears, before the idle wait and
            // the window read.
            AppDriver.await(() -> AppDriver.find(current(main).getView(), text) != null);
        }
        AppDriver.idle();
        List<String> shown = AppDriver.look(main);
        assertTrue(shown + " lacks " + text, text == null || shown.contains(text));
        for (int label : new int[] {R.string.str_main_tab_qbb6, R.string.str_main_tab_youpin, R.string.str_main_tab_msg, R.string.mine}) {
            assertTrue(shown + " lacks a tab", shown.contains(main.getString(label)));
        }
    }

    /** the page the current tab shows, once it is up */
    static Fragment current(MainHomeTabActivity main) {
        // The current tab id doubles as the fragment's tag in the support fragment manager.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(main.getCurTabId());
        // This returns null until the fragment is resumed and has a view, which keeps the await
        // conditions false during a switch.
        return fragment != null && fragment.isResumed() && fragment.getView() != null ? fragment : null;
    }
}
