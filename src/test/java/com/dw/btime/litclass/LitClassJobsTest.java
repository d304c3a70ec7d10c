package com.dw.btime.litclass;

import static com.dw.btime.AppDriver.find;
import static com.dw.btime.AppDriver.look;
import static com.dw.btime.AppDriver.returnResult;
import static com.dw.btime.AppDriver.row;
import static com.dw.btime.AppDriver.shown;
import static com.dw.btime.AppDriver.tap;
import static com.dw.btime.AppDriver.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassType;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.btime.dto.litclass.TeacherSubject;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.timeline.TimelineJobsTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.ApiServer;
import localserver.Area;

/**
 * Job 42, the class space: a teacher makes a class, opens it and posts two notices, which the server
 * keeps and the class feed lists; she deletes one of them, renames the class and leaves it.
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
    public void teacherMakesAClassAndPostsNotices() {
        String primary = "Primary school"; // not a kindergarten: its teachers say what they teach
        LitClassType type = new LitClassType();
        type.setContent(primary);
        server.litclass.types.add(type);
        TeacherJob job = new TeacherJob();
        job.setContent("Head teacher");
        job.setSupportClassType("2"); // for every class type
        server.litclass.jobs.add(job);
        TeacherSubject maths = new TeacherSubject();
        maths.setContent("Maths");
        maths.setSupportClassType("[\"" + primary + "\"]");
        server.litclass.subjects.add(maths);
        MainHomeTabActivity main = AppDriver.signIn(server);

        // tab 0's menu: make a class; its type, name, school and area, then the teacher's name, job and subject
        AppDriver.await(() -> find(main.getWindow().getDecorView(), main.getString(R.string.str_enter_invite_code)) != null);
        tap(main.findViewById(R.id.title_bar_right));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getResources().getStringArray(R.array.baby_list_empty_list_items)[0]);
        LitClassCreateActivity create = AppDriver.follow(main, LitClassCreateActivity.class);
        tap(create.findViewById(R.id.lit_class_type));
        LitClassTypeSelectActivity types = AppDriver.follow(create, LitClassTypeSelectActivity.class);
        AppDriver.await(() -> find(types.findViewById(R.id.list), primary) != null);
        look(types);
        tapText(types, primary);
        returnResult(types, create);
        ((EditText) create.findViewById(R.id.name_et)).setText("Sunflower");
        ((EditText) create.findViewById(R.id.name_et_school)).setText("Green Hill");
        tap(create.findViewById(R.id.lit_class_area));
        look(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "LitClassArea");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        assertTrue(look(create).contains(primary));
        assertTrue(AppDriver.seenWhole(create.findViewById(R.id.lit_class_type).findViewById(R.id.title_tv)).left > 0 // the rows keep off the window's sides
                && AppDriver.seenWhole(find(create.getWindow().getDecorView(), primary)).right < create.getWindow().getDecorView().getWidth());
        tap(create.findViewById(R.id.title_bar_right));
        LitClassTeacherInfoActivity teacher = AppDriver.follow(create, LitClassTeacherInfoActivity.class);
        ((EditText) teacher.findViewById(R.id.name_et)).setText("Ms. Lee");
        tap(teacher.findViewById(R.id.lit_class_job));
        LitClassTypeSelectActivity jobs = AppDriver.follow(teacher, LitClassTypeSelectActivity.class);
        AppDriver.await(() -> find(jobs.findViewById(R.id.list), "Head teacher") != null);
        tapText(jobs, "Head teacher");
        returnResult(jobs, teacher);
        assertTrue(look(teacher).contains("Head teacher"));
        tap(teacher.findViewById(R.id.lit_class_sub)); // a subject's tick box: an outline, filled once tapped
        LitClassTypeSelectActivity subjects = AppDriver.follow(teacher, LitClassTypeSelectActivity.class);
        AppDriver.await(() -> find(subjects.findViewById(R.id.list), "Maths") != null);
        assertEquals(R.drawable.ic_lit_class_unselected, tickOf(subjects, "Maths"));
        look(subjects);
        tapText(subjects, "Maths");
        assertEquals(R.drawable.ic_lit_class_selected, tickOf(subjects, "Maths"));
        look(subjects);
        tap(subjects.findViewById(R.id.title_bar_left));
        returnResult(subjects, teacher);
        assertTrue(look(teacher).contains("Maths"));
        assertTrue(AppDriver.seenWhole(teacher.findViewById(R.id.lit_class_job).findViewById(R.id.title_tv)).left > 0
                && AppDriver.seenWhole(find(teacher.getWindow().getDecorView(), "Head teacher")).right < teacher.getWindow().getDecorView().getWidth());
        tap(teacher.findViewById(R.id.title_bar_right));
        returnResult(teacher, create);
        LitClass made = server.litclass.classes.values().iterator().next();
        assertEquals("Sunflower", made.getName());
        assertEquals("Ms. Lee", server.litclass.teachers.get(made.getCid()).get(0).getName());
        assertTrue(server.litclass.teachers.get(made.getCid()).get(0).getSubject().contains("Maths"));

        // the class in tab 0 opens the class space (tab 5)
        View babylist = main.findViewById(R.id.babylist);
        AppDriver.await(() -> find(babylist, "Sunflower") != null);
        tap(row(babylist, "Sunflower"));
        AppDriver.await(() -> main.findViewById(R.id.lit_cover) != null);
        View zone = main.findViewById(R.id.lit_cover);
        while (zone.findViewById(R.id.title_bar) == null) {
            zone = (View) zone.getParent();
        }
        View feed = zone.findViewById(R.id.list);

        // two notices through the add menu: kept by the server, both shown in the class feed
        for (String text : new String[] {"Sports day is on Friday", "Bring a raincoat tomorrow"}) {
            tap(zone.findViewById(R.id.title_bar_right));
            View actions = shown(main.getWindow().getDecorView(), R.id.add_act_class_action_view);
            if (Boolean.getBoolean("screens.pictures")) { // an overlay over the feed: its words are seen in a picture, not by look
                AppDriver.picture(actions.getRootView(), "LitClassActions");
            }
            AppDriver.touch(actions.findViewById(R.id.iv_notice));
            AppDriver.frames(main);
            AddClassNoticeActivity notice = AppDriver.follow(main, AddClassNoticeActivity.class);
            ((EditText) notice.findViewById(R.id.et_des)).setText(text);
            look(notice);
            tap(notice.findViewById(R.id.title_bar_right));
            AppDriver.await(() -> server.litclass.activities.get(made.getCid()).stream().anyMatch(a -> text.equals(a.getDes())));
            AppDriver.await(() -> find(feed, text) != null);
        }
        assertEquals(2, server.litclass.activities.get(made.getCid()).size());
        RecyclerView list = (RecyclerView) feed; // a person scrolls down to the notices
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        List<String> shown = look(main);
        assertTrue(shown.toString(), shown.contains("Sports day is on Friday") && shown.contains("Bring a raincoat tomorrow"));

        // a notice deleted from its page (more, Delete, OK): gone from the server and, after a refresh, from the feed
        tap(row(feed, "Bring a raincoat tomorrow"));
        LitClassNoticeDetailActivity detail = AppDriver.follow(main, LitClassNoticeDetailActivity.class);
        assertTrue(look(detail).contains("Bring a raincoat tomorrow"));
        tap(detail.findViewById(R.id.title_bar_right));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.str_activity_opera_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        AppDriver.await(detail::isFinishing);
        AppDriver.close(detail);
        assertEquals(1, server.litclass.activities.get(made.getCid()).size());
        assertEquals("Sports day is on Friday", server.litclass.activities.get(made.getCid()).get(0).getDes());
        AppDriver.tab(main, R.id.qbb6_tab);
        AppDriver.await(() -> find(feed, "Sports day is on Friday") != null);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shown = look(main);
        assertTrue(shown.toString(), shown.contains("Sports day is on Friday") && !shown.contains("Bring a raincoat tomorrow"));

        // the class's name changed on its page (the cover opens it): kept by the server, shown on its page and,
        // after a refresh, at the head of the class feed
        list.scrollToPosition(0);
        AppDriver.frames(main);
        tap(zone.findViewById(R.id.lit_cover));
        LitClassInfoActivity info = AppDriver.follow(main, LitClassInfoActivity.class);
        assertTrue(look(info).contains("Sunflower"));
        TextView more = find(info.getWindow().getDecorView(), info.getString(R.string.str_title_bar_rbtn_more)); // reads on the cover as the title does
        assertEquals(((TextView) info.findViewById(R.id.title_bar_title)).getCurrentTextColor(), more.getCurrentTextColor());
        tap(info.findViewById(R.id.lit_class_name_view));
        LitClassAddTypeActivity name = AppDriver.follow(info, LitClassAddTypeActivity.class);
        ((EditText) name.findViewById(R.id.custom_et)).setText("Sunflowers");
        look(name);
        tap(name.findViewById(R.id.save_tv));
        AppDriver.await(name::isFinishing);
        AppDriver.close(name);
        assertEquals("Sunflowers", server.litclass.classes.get(made.getCid()).getName());
        AppDriver.await(() -> find(info.getWindow().getDecorView(), "Sunflowers") != null);
        assertTrue(look(info).contains("Sunflowers"));
        tap(info.findViewById(R.id.title_bar_left));
        AppDriver.close(info);
        AppDriver.tab(main, R.id.qbb6_tab);
        AppDriver.await(() -> find(feed, "Sunflowers") != null);
        assertTrue(look(main).contains("Sunflowers"));

        // a praise: the form's row says whom it is for and opens "Choose children" (a parent has named her child
        // in the class), whose chosen row shows its tick beside its words
        Student amy = new Student();
        amy.setSid(7L);
        amy.setCid(made.getCid());
        amy.setName("Amy");
        server.litclass.students.get(made.getCid()).add(amy);
        tap(zone.findViewById(R.id.title_bar_right));
        AppDriver.touch(shown(main.getWindow().getDecorView(), R.id.add_act_class_action_view).findViewById(R.id.iv_praise));
        AppDriver.frames(main);
        AddClassNoticeActivity praise = AppDriver.follow(main, AddClassNoticeActivity.class);
        ((EditText) praise.findViewById(R.id.et_des)).setText("Well done on the kite drawings");
        String forWhom = praise.getString(R.string.str_lit_notice_baby_view);
        tapText(praise, forWhom);
        LitClassSelectBabyActivity children = AppDriver.follow(praise, LitClassSelectBabyActivity.class);
        View babies = children.findViewById(R.id.list);
        String everyone = children.getString(R.string.str_lit_class_select_baby_all_title);
        AppDriver.await(() -> find(babies, everyone) != null);
        assertTicked(babies, everyone);
        tapText(children, children.getString(R.string.str_lit_class_select_baby_any_title));
        assertTicked(babies, children.getString(R.string.str_lit_class_select_baby_any_title));
        tapText(children, "Amy");
        look(children);
        tap(children.findViewById(R.id.title_bar_right));
        returnResult(children, praise);
        shown = look(praise);
        assertTrue(shown.toString(), shown.contains(forWhom) && shown.contains(praise.getString(R.string.str_lit_class_selected_num_format, 1)));
        tap(praise.findViewById(R.id.title_bar_right));
        AppDriver.await(() -> server.litclass.activities.get(made.getCid()).stream().anyMatch(a -> "Well done on the kite drawings".equals(a.getDes())));

        // the teacher leaves the class (its page's more, Delete, OK): no longer the server's teacher of it; tab 0
        // then shows the page of a user with no class
        tap(zone.findViewById(R.id.lit_cover));
        LitClassInfoActivity leave = AppDriver.follow(main, LitClassInfoActivity.class);
        tap(leave.findViewById(R.id.title_bar_right));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), leave.getResources().getStringArray(R.array.babyinfo_operation_delete_only)[0]);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        AppDriver.await(() -> server.litclass.teachers.get(made.getCid()).isEmpty());
        assertTrue(server.litclass.classesOf(server.users.byPhone(AppDriver.PHONE).getUID()).isEmpty());
        Intent home = AppDriver.nextStarted(leave); // with neither babies nor classes left, the page takes the user to tab 0
        assertTrue(home.getBooleanExtra("have_no_baby", false));
        AppDriver.close(leave);
        main.onNewIntent(home);
        AppDriver.idle();
        assertEquals("tab_baby", main.getCurTabId());
        shown = look(main);
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.str_enter_invite_code)) && !shown.contains("Sunflowers"));
    }

    /**
     * A parent of a class who has not said who she is to her child there: the class space's guide asks her to, and
     * one tap on its confirm opens the form for it.
     */
    @Test
    public void relationshipGuideConfirmedAtOneTap() {
        long teacherUid = server.users.addUser("13800000042", "secret42", "Ms. Gao");
        long cid = putClass("Daisy", "4242", teacherUid, null);
        if (server.users.byPhone(AppDriver.PHONE) == null) {
            server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        }
        Parent parent = new Parent();
        parent.setPid(Area.newId());
        parent.setCid(cid);
        parent.setUid(server.users.byPhone(AppDriver.PHONE).getUID());
        parent.setRight(3);
        parent.setStatus(0);
        server.litclass.parents.put(cid, new CopyOnWriteArrayList<>(Collections.singletonList(parent)));
        MainHomeTabActivity main = AppDriver.signIn(server);
        View babylist = main.findViewById(R.id.babylist);
        AppDriver.await(() -> find(babylist, "Daisy") != null);
        tap(row(babylist, "Daisy"));
        AppDriver.await(() -> shown(main.getWindow().getDecorView(), R.id.btn_confirm) != null);
        tap(shown(main.getWindow().getDecorView(), R.id.btn_confirm));
        LitClassCompleteShipActivity form = AppDriver.follow(main, LitClassCompleteShipActivity.class);
        assertEquals(cid, form.getIntent().getLongExtra("id", 0));
    }

    /**
     * A notice with eleven photos from the gallery: they show beside the add tile, none hidden, so the eleventh
     * opens the large view as the others do (it is no "more" tile).
     */
    @Test
    public void noticeWithElevenPhotosOpensItsLast() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        for (int i = 0; i < 11; i++) {
            TimelineJobsTest.addPhoto("class" + i + ".jpg", 40 + i);
        }
        if (server.users.byPhone(AppDriver.PHONE) == null) {
            server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        }
        long uid = server.users.byPhone(AppDriver.PHONE).getUID();
        long cid = putClass("Rose", "1111", uid, "Ms. Lee");
        MainHomeTabActivity main = AppDriver.signIn(server);
        View babylist = main.findViewById(R.id.babylist);
        AppDriver.await(() -> find(babylist, "Rose") != null);
        tap(row(babylist, "Rose"));
        AppDriver.await(() -> main.findViewById(R.id.lit_cover) != null);
        View zone = main.findViewById(R.id.lit_cover);
        while (zone.findViewById(R.id.title_bar) == null) {
            zone = (View) zone.getParent();
        }
        tap(zone.findViewById(R.id.title_bar_right));
        AppDriver.touch(shown(main.getWindow().getDecorView(), R.id.add_act_class_action_view).findViewById(R.id.iv_notice));
        AppDriver.frames(main);
        AddClassNoticeActivity notice = AppDriver.follow(main, AddClassNoticeActivity.class);
        server.litclass.classes.remove(cid); // the class stays in the app's list: this case runs last (JUnit's order)
        server.litclass.teachers.remove(cid);
        RecyclerView photos = notice.findViewById(R.id.photo_zone);
        tap(photos.getChildAt(0)); // the add tile
        MediaPicker picker = AppDriver.follow(notice, MediaPicker.class);
        TimelineJobsTest.mark(picker, 11);
        tap(picker.findViewById(R.id.selected_photo_ok));
        returnResult(picker, notice);
        AppDriver.await(() -> photos.getAdapter().getItemCount() == 12); // eleven photos and the add tile
        AppDriver.frames(notice);
        tap(photos.getLayoutManager().findViewByPosition(10));
        Intent large = AppDriver.nextStarted(notice);
        assertEquals(DeleteLargeViewActivity.class.getName(), large.getComponent().getClassName());
        assertEquals(10, large.getIntExtra("position", -1));
    }

    /** a class on the server made by the given teacher, its only teacher, with no parents, students or posts yet */
    private static long putClass(String name, String secret, long teacherUid, String teacherName) {
        long cid = Area.newId();
        LitClass litClass = new LitClass();
        litClass.setCid(cid);
        litClass.setName(name);
        litClass.setSecret(secret);
        litClass.setCreator(teacherUid);
        litClass.setStatus(0);
        litClass.setCreateTime(new Date());
        Teacher teacher = new Teacher();
        teacher.setTid(Area.newId());
        teacher.setCid(cid);
        teacher.setUid(teacherUid);
        teacher.setName(teacherName);
        teacher.setRight(1);
        teacher.setStatus(0);
        server.litclass.classes.put(cid, litClass);
        server.litclass.teachers.put(cid, new CopyOnWriteArrayList<>(Collections.singletonList(teacher)));
        server.litclass.parents.put(cid, new CopyOnWriteArrayList<>());
        server.litclass.students.put(cid, new CopyOnWriteArrayList<>());
        server.litclass.activities.put(cid, new CopyOnWriteArrayList<>());
        return cid;
    }

    /** fails unless the row's tick shows a picture beside its words (on their line, not over them) */
    private static void assertTicked(View list, String text) {
        View row = row(list, text);
        ImageView tick = row.findViewById(R.id.select_iv);
        Rect at = AppDriver.seenWhole(tick), words = AppDriver.seenWhole(find(row, text));
        assertTrue(text + "'s tick", tick.getDrawable() != null && at.top < words.bottom && words.top < at.bottom
                && (at.right <= words.left || words.right <= at.left));
    }

    /** the picture of the row's tick box */
    private static int tickOf(LitClassTypeSelectActivity page, String text) {
        ImageView tick = row(page.findViewById(R.id.list), text).findViewById(R.id.select_flag);
        return shadowOf(tick.getDrawable()).getCreatedFromResId();
    }
}
