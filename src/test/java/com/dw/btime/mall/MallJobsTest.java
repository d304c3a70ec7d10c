package com.dw.btime.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.fragment.LifeFragment;
import com.dw.btime.mall.controller.MallHomepageFragmentV3;
import com.dw.btime.mall.controller.activity.MallGoodsDetailActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import localserver.ApiServer;

/** Jobs 39 (mall browsing) and 40 (cart, orders, payment, after-sale), from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallJobsTest {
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
    public void browseMallAndAddToCart() {
        long numIId = server.mall.addItem("Baby stroller", 19900, 5);
        MainHomeTabActivity tabs = AppDriver.signIn(server);
        tabs.findViewById(R.id.buy_tab).performClick();
        AppDriver.idle();
        LifeFragment life = (LifeFragment) tabs.getSupportFragmentManager().findFragmentByTag("tab_life");
        assertNotNull(life);
        MallHomepageFragmentV3 home = (MallHomepageFragmentV3) life.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = home.getView().findViewById(R.id.list);
        AppDriver.await(() -> textShown(list, "Baby stroller"));
        click(list, "Baby stroller");
        MallGoodsDetailActivity detail = AppDriver.follow(tabs, MallGoodsDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        AppDriver.await(() -> textShown(root, "Baby stroller"));
        click(root, detail.getString(R.string.str_mall_add_goods_cart));
        click(root, detail.getString(R.string.str_ok));
        AppDriver.await(() -> server.mall.cartOf(uid()).size() == 1);
        assertEquals(numIId, (long) server.mall.cartOf(uid()).get(0).getNumIId());
        TextView cartTip = detail.findViewById(R.id.tv_card_tip_1);
        AppDriver.await(() -> cartTip.isShown() && "1".contentEquals(cartTip.getText()));
    }

    static void dump(View v, String indent) {
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    static long uid() {
        return server.users.byPhone(AppDriver.PHONE).getUID();
    }

    /** clicks the text as a user does: the click lands on the clickable view that holds it */
    static void click(View root, String text) {
        AppDriver.await(() -> textShown(root, text));
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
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

    static boolean textShown(View root, String text) {
        return find(root, text) != null;
    }
}
