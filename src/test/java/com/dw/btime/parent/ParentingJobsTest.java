package com.dw.btime.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.parent.controller.activity.NewParentToolsActivity;
import com.dw.btime.parent.controller.activity.ParentRecordAddActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Date;

import localserver.ApiServer;

/** Jobs 28-31: parenting home and tools, care records, tasks and evaluations, pregnancy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParentingJobsTest {
    private static final long DAY = 24L * 3600 * 1000;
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
    public void parentingHomeShowsCardsForTheBabysAgeAndTools() {
        long uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        long bid = server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 100 * DAY), "f");
        server.parenting.addTool(1, 0, "Baby tools", "Care records", "qbb6url://module?module=feeding&sub_module=action_choose&bid={bid}");
        server.parenting.addNews("Sleep at three months", "http://127.0.0.1/news/1", 90, 120);
        server.parenting.addNews("The first week", "http://127.0.0.1/news/2", 0, 7);
        MainHomeTabActivity main = AppDriver.signIn(server);
        main.findViewById(R.id.parent_tab).performClick();
        View home = main.getWindow().getDecorView();
        AppDriver.await(() -> find(home, "Sleep at three months") != null);
        assertNull(find(home, "The first week"));
        assertNotNull(find(home, "Mia is 100 days old"));

        // the tool grid's last entry opens all the tools; a tool opens its page for the baby
        tap(home, "All tools");
        NewParentToolsActivity tools = AppDriver.follow(main, NewParentToolsActivity.class);
        View list = tools.getWindow().getDecorView();

        AppDriver.await(() -> find(list, "Care records") != null);
        assertNotNull(find(list, "Baby tools"));
        tap(list, "Care records");
        Intent record = AppDriver.nextStarted(tools);
        assertEquals(ParentRecordAddActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(bid, record.getLongExtra("bid", 0));
    }

    /** clicks the view showing that text as a user does: the row of a list, or the view that takes clicks */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
        }
        fail("nothing takes a click on " + text);
    }

    static void dump(View view, String indent) {
        System.out.println("DUMP " + indent + view.getClass().getSimpleName() + " " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "") + " vis=" + view.getVisibility() + " " + view.getWidth() + "x" + view.getHeight() + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /** the visible view showing that text, or null */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
