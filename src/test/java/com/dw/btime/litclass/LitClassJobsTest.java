package com.dw.btime.litclass;

import static com.dw.btime.im.Views.clickRow;
import static com.dw.btime.im.Views.find;
import static com.dw.btime.im.Views.frames;
import static com.dw.btime.im.Views.returnResult;
import static com.dw.btime.im.Views.row;
import static com.dw.btime.im.Views.shown;
import static com.dw.btime.im.Views.touch;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.dto.litclass.BindParentRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassAndBabyListRes;
import com.dw.btime.dto.litclass.LitClassType;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.core.utils.GsonUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import localserver.ApiServer;
import localserver.LitClassArea;

/**
 * Job 42, the class space: a teacher makes a class, opens it, posts a notice to its feed, and a
 * second account joins with the class's invite code. One app runs per test process, so the second
 * account's side is played by the test as a second client of the server, signed in with a session
 * of its own.
 */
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
    public void teacherMakesAClassPostsAndASecondAccountJoins() throws Exception {
        String kindergarten = RuntimeEnvironment.getApplication().getString(R.string.str_lit_class_type_kindergarten);
        LitClassType type = new LitClassType();
        type.setContent(kindergarten);
        server.litclass.types.add(type);
        TeacherJob job = new TeacherJob();
        job.setContent("Head teacher");
        job.setSupportClassType("2"); // for every class type
        server.litclass.jobs.add(job);
        MainHomeTabActivity main = AppDriver.signIn(server);

        // tab 0's menu: make a class; its type, name, school and area, then the teacher's name and job
        AppDriver.await(() -> find(main.findViewById(R.id.babylist), main.getString(R.string.str_verify_invite_title)) != null);
        main.findViewById(R.id.title_bar_right).performClick();
        AppDriver.idle();
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getResources().getStringArray(R.array.baby_list_empty_list_items)[0]);
        LitClassCreateActivity create = AppDriver.follow(main, LitClassCreateActivity.class);
        create.findViewById(R.id.lit_class_type).performClick();
        LitClassTypeSelectActivity types = AppDriver.follow(create, LitClassTypeSelectActivity.class);
        AppDriver.await(() -> find(types.findViewById(R.id.list), kindergarten) != null);
        clickRow(types.findViewById(R.id.list), kindergarten);
        returnResult(types, create);
        ((EditText) create.findViewById(R.id.name_et)).setText("Sunflower");
        ((EditText) create.findViewById(R.id.name_et_school)).setText("Green Hill");
        create.findViewById(R.id.lit_class_area).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        create.findViewById(R.id.title_bar_right).performClick();
        LitClassTeacherInfoActivity teacher = AppDriver.follow(create, LitClassTeacherInfoActivity.class);
        ((EditText) teacher.findViewById(R.id.name_et)).setText("Ms. Lee");
        teacher.findViewById(R.id.lit_class_job).performClick();
        LitClassTypeSelectActivity jobs = AppDriver.follow(teacher, LitClassTypeSelectActivity.class);
        AppDriver.await(() -> find(jobs.findViewById(R.id.list), "Head teacher") != null);
        clickRow(jobs.findViewById(R.id.list), "Head teacher");
        returnResult(jobs, teacher);
        teacher.findViewById(R.id.title_bar_right).performClick();
        returnResult(teacher, create);
        LitClass made = server.litclass.classes.values().iterator().next();
        assertEquals("Sunflower", made.getName());
        assertEquals("Ms. Lee", server.litclass.teachers.get(made.getCid()).get(0).getName());

        // the class in tab 0 opens the class space (tab 5)
        View babylist = main.findViewById(R.id.babylist);
        AppDriver.await(() -> find(babylist, "Sunflower") != null);
        row(babylist, "Sunflower").performClick();
        AppDriver.await(() -> main.findViewById(R.id.lit_cover) != null);
        View zone = main.findViewById(R.id.lit_cover);
        while (zone.findViewById(R.id.title_bar) == null) {
            zone = (View) zone.getParent();
        }

        // a notice through the add menu: kept by the server, shown in the class feed
        zone.findViewById(R.id.title_bar_right).performClick();
        AppDriver.idle();
        touch(shown(main.getWindow().getDecorView(), R.id.add_act_class_action_view).findViewById(R.id.iv_notice), 1, 1);
        frames(main);
        AddClassNoticeActivity notice = AppDriver.follow(main, AddClassNoticeActivity.class);
        ((EditText) notice.findViewById(R.id.et_des)).setText("Sports day is on Friday");
        notice.findViewById(R.id.title_bar_right).performClick();
        AppDriver.await(() -> !server.litclass.activities.get(made.getCid()).isEmpty());
        assertEquals("Sports day is on Friday", server.litclass.activities.get(made.getCid()).get(0).getDes());
        View feed = zone.findViewById(R.id.list);
        AppDriver.await(() -> find(feed, "Sports day is on Friday") != null);

        // the second account joins with the invite code; a wrong code joins nothing
        long parent = server.users.addUser("13800000003", "secret789", "Second parent");
        String session = "session-" + parent;
        server.sessions.put(session, parent);
        assertEquals(LitClassArea.RC_WRONG_INVITE_CODE, call("/litclass/parent/add/with/invitecode", session,
                "inviteCode=" + made.getCid(), BindParentRes.class).getRc());
        BindParentRes joined = call("/litclass/parent/add/with/invitecode", session,
                "inviteCode=" + server.litclass.inviteCode(made.getCid()), BindParentRes.class);
        assertEquals(3, (int) joined.getLitClass().getRight());
        assertEquals(parent, (long) server.litclass.parents.get(made.getCid()).get(0).getUid());
        LitClassAndBabyListRes classes = call("/baby/and/litclass/list/get", session, "", LitClassAndBabyListRes.class);
        assertEquals("Sunflower", classes.getLitClasses().get(0).getName());
    }

    /** a request of the second client (POST path?token=...&query), its reply read as the app reads it */
    private static <T> T call(String path, String session, String query, Class<T> type) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path
                + "?token=" + session + "&" + query).openConnection();
        http.setRequestMethod("POST");
        try (InputStream in = http.getInputStream()) {
            return GsonUtil.createGson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
        }
    }
}
