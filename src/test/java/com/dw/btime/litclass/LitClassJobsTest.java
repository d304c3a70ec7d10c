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
        com.dw.btime.dto.litclass.TeacherJob job = new com.dw.btime.dto.litclass.TeacherJob();
        job.setContent("Head teacher");
        job.setSupportClassType("2");
        server.litclass.jobs.add(job);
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
        String kindergarten = main.getString(R.string.str_lit_class_type_kindergarten);
        AppDriver.await(() -> find(types.getWindow().getDecorView(), kindergarten) != null);
        clickRow(find(types.getWindow().getDecorView(), kindergarten));
        returnResult(types, create2);
        ((android.widget.EditText) create2.findViewById(R.id.name_et)).setText("Sunflower");
        ((android.widget.EditText) create2.findViewById(R.id.name_et_school)).setText("Green Hill");
        create2.findViewById(R.id.lit_class_area).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        AppDriver.idle();
        ((ViewGroup) create2.findViewById(R.id.title_bar_right)).performClick();
        LitClassTeacherInfoActivity teacher = AppDriver.follow(create2, LitClassTeacherInfoActivity.class);
        ((android.widget.EditText) teacher.findViewById(R.id.name_et)).setText("Ms. Lee");
        teacher.findViewById(R.id.lit_class_job).performClick();
        LitClassTypeSelectActivity jobs = AppDriver.follow(teacher, LitClassTypeSelectActivity.class);
        AppDriver.await(() -> find(jobs.getWindow().getDecorView(), "Head teacher") != null);
        clickRow(find(jobs.getWindow().getDecorView(), "Head teacher"));
        returnResult(jobs, teacher);
        ((ViewGroup) teacher.findViewById(R.id.title_bar_right)).performClick();
        AppDriver.await(() -> teacher.isFinishing());
        returnResult(teacher, create2);
        AppDriver.await(() -> create2.isFinishing());
        assertEquals(1, server.litclass.classes.size());
        com.dw.btime.dto.litclass.LitClass made = server.litclass.classes.values().iterator().next();
        assertEquals("Sunflower", made.getName());
        View babylist = main.findViewById(R.id.babylist);
        AppDriver.await(() -> find(babylist, "Sunflower") != null);
        row(babylist, "Sunflower").performClick();
        AppDriver.idle();
        dump(main.getWindow().getDecorView(), "");
    }

    /** the row of a list that shows the text */
    static View row(View list, String text) {
        View view = find(list, text);
        assertNotNull(text, view);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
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
