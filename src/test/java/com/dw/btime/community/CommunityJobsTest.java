package com.dw.btime.community;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Date;

import localserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityJobsTest {
    private static ApiServer server;
    private static long uid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
        uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 100 * 86400000L), "f");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void job37Community() {
        long other = server.users.addUser("13900000002", "secret2", "Ann");
        long hot = server.community.addCategory("Hot");
        server.community.addCategory("Sleep");
        long annsPost = server.community.addPost(other, hot, "Our baby slept through the night").getId();
        MainHomeTabActivity main = AppDriver.signIn(server);
        main.findViewById(R.id.parent_tab).performClick();
        AppDriver.idle();
        tap(main.findViewById(R.id.tv_tab_2));
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.vp_parent);
        System.out.println("pager " + pager.getCurrentItem() + " " + pager.getScrollX());
        View root = main.getWindow().getDecorView();
        try {
            AppDriver.await(() -> find(root, "Our baby slept through the night") != null);
            View post = row(root, "Our baby slept through the night");
            post.findViewById(R.id.btn_zan).performClick();
            AppDriver.await(() -> server.community.likes.get(annsPost).contains(uid));
            AppDriver.await(() -> "1".contentEquals(((TextView) row(root, "Our baby slept through the night").findViewById(R.id.zan_tv)).getText()));
            row(root, "Our baby slept through the night").findViewById(R.id.btn_follow).performClick();
            AppDriver.await(() -> server.community.follows(uid, other));
            AppDriver.idle();
        } finally {
            dump(root, "");
            System.out.println("visits " + server.community.visits);
        }
    }

    /** a finger's tap on a view (down, up, and the time a tap takes to be told from a double tap) */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.idle();
    }

    /** the row of a list that shows a text */
    static View row(View root, String text) {
        View view = find(root, text);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        System.out.println(indent + v.getClass().getSimpleName() + " " + name + " @" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
