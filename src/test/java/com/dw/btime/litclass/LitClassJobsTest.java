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

import com.dw.btime.dto.litclass.BindParentRes;
import com.dw.btime.dto.litclass.LitClassAndBabyListRes;
import com.dw.core.utils.GsonUtil;

import localserver.ApiServer;
import localserver.LitClassArea;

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
    public void teacherMakesAClassAndASecondAccountJoins() throws Exception {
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
        AppDriver.await(() -> main.findViewById(R.id.lit_cover) != null);
        // a notice to the class
        View zone = main.findViewById(R.id.lit_cover);
        while (zone.findViewById(R.id.title_bar) == null) {
            zone = (View) zone.getParent();
        }
        zone.findViewById(R.id.title_bar_right).performClick();
        View zone2 = zone;
        AppDriver.idle();
        View actions = shown(main.getWindow().getDecorView(), R.id.add_act_class_action_view);
        touch(actions.findViewById(R.id.iv_notice));
        frames(main);
        AddClassNoticeActivity notice = AppDriver.follow(main, AddClassNoticeActivity.class);
        ((android.widget.EditText) notice.findViewById(R.id.et_des)).setText("Sports day is on Friday");
        notice.findViewById(R.id.title_bar_right).performClick();
        AppDriver.await(() -> !server.litclass.activities.get(made.getCid()).isEmpty());
        assertEquals("Sports day is on Friday", server.litclass.activities.get(made.getCid()).get(0).getDes());
        AppDriver.await(() -> find(zone2.findViewById(R.id.list), "Sports day is on Friday") != null);

        // A second account joins with the class's invite code. One app runs per test process, so
        // that account's side is played by the test as a second client of the server, signed in
        // with a session of its own.
        long parent = server.users.addUser("13800000003", "secret789", "Second parent");
        String session = "session-" + parent;
        server.sessions.put(session, parent);
        BindParentRes joined = call("/litclass/parent/add/with/invitecode", session,
                "inviteCode=" + server.litclass.inviteCode(made.getCid()), BindParentRes.class);
        assertEquals(0, joined.getRc());
        assertEquals(made.getCid(), joined.getLitClass().getCid());
        assertEquals(3, (int) joined.getLitClass().getRight());
        assertEquals(parent, (long) server.litclass.parents.get(made.getCid()).get(0).getUid());
        LitClassAndBabyListRes list = call("/baby/and/litclass/list/get", session, "", LitClassAndBabyListRes.class);
        assertEquals("Sunflower", list.getLitClasses().get(0).getName());
        // a wrong code joins nothing
        assertEquals(LitClassArea.RC_WRONG_INVITE_CODE, call("/litclass/parent/add/with/invitecode", session,
                "inviteCode=123", BindParentRes.class).getRc());
    }

    /** a request of the second client: POST path?token=session&query, the reply read as the app reads it */
    static <T> T call(String path, String session, String query, Class<T> type) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                + server.getPort() + path + "?token=" + session + "&" + query).openConnection();
        http.setRequestMethod("POST");
        try (java.io.InputStream in = http.getInputStream()) {
            return GsonUtil.createGson().fromJson(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8), type);
        }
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

    /** draws the window frame by frame for a second, as the screen does, so its animations run */
    static void frames(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            root.draw(new android.graphics.Canvas(bitmap));
        }
    }

    /** the shown view with the id (a page may hold hidden ones with the same id) */
    static View shown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** a finger's tap (down, up) on the view */
    static void touch(View view) {
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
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
