package com.dw.btime.litclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import localserver.ApiServer;

/** Job 42, the class space. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LitClassJobsTest {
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
    public void teacherMakesAClassAndASecondAccountJoins() {
        com.dw.btime.dto.litclass.LitClassType type = new com.dw.btime.dto.litclass.LitClassType();
        type.setContent(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.str_lit_class_type_kindergarten));
        server.litclass.types.add(type);
        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.await(() -> main.findViewById(R.id.title_bar_right) != null);
        ViewGroup right = main.findViewById(R.id.title_bar_right);
        AppDriver.await(() -> right.getChildCount() > 0);
        right.performClick();
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View create = find(dialog.getWindow().getDecorView(), main.getResources().getStringArray(R.array.baby_list_empty_list_items)[0]);
        clickRow(create);
        LitClassCreateActivity create2 = AppDriver.follow(main, LitClassCreateActivity.class);
        create2.findViewById(R.id.lit_class_type).performClick();
        LitClassTypeSelectActivity types = AppDriver.follow(create2, LitClassTypeSelectActivity.class);
        AppDriver.idle();
        dump(types.getWindow().getDecorView(), "");
        String kindergarten = main.getString(R.string.str_lit_class_type_kindergarten);
        AppDriver.idle(); AppDriver.idle();
        System.out.println("DBG types=" + com.dw.btime.engine.BTEngine.singleton().getLitClassMgr().getLitClassTypeList() + " items=" + ((android.widget.ListView) types.findViewById(R.id.list)).getCount());
        AppDriver.await(() -> find(types.getWindow().getDecorView(), kindergarten) != null);
        clickRow(find(types.getWindow().getDecorView(), kindergarten));
        returnResult(types, create2);
        dump(create2.getWindow().getDecorView(), "");
    }

    /** hands the result of a finished page to the page that opened it */
    static void returnResult(android.app.Activity from, android.app.Activity to) {
        AppDriver.idle();
        org.junit.Assert.assertTrue(from.isFinishing());
        org.robolectric.Shadows.shadowOf(to).receiveResult(from.getIntent(),
                org.robolectric.Shadows.shadowOf(from).getResultCode(), org.robolectric.Shadows.shadowOf(from).getResultIntent());
        AppDriver.idle();
    }

    /** taps a row of a ListView as the list does */
    static void clickRow(View view) {
        while (!(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    static void dump(View v, String indent) {
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    /** the view showing the text in the tree under root, or null */
    static View find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
