package com.dw.btime.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.AppDriver;
import com.dw.baby.dto.IBabyConfig;
import com.dw.btime.AddBabyMult;
import com.dw.btime.BabyCreateActivity;
import com.dw.btime.BabyInfoActivity;
import com.dw.btime.BabyInfoEditActivity;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.dto.vaccine.IVaccine;
import com.dw.btime.vaccine.VaccineCellActivity;
import com.dw.btime.view.GrowthListItemView;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.AcceptInvite;
import com.dw.btime.RelationshipList;
import com.dw.btime.Setting;
import com.dw.btime.SendInvite;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.bpgnt.PgntBabyCreateActivity;
import com.dw.btime.merge.BabyMergeActivity;
import com.dw.btime.relationship.FinishRelationshipActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Date;

import localserver.ApiServer;

/**
 * Jobs 8 and 18-21: babies, relatives and invitations, baby merge, growth and vaccines, from the
 * start through the app's screens; each result is checked on the screen and in the server's store.
 * The tests run in name order in one process: job 8 meets the driver account's empty baby list; job 18
 * signs in a second account, and the later tests add their babies for whoever is signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = WaitingSystemClock.class)
public class BabyJobsTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Job 8: tab 0's empty view creates a girl, the new bid opens on the timeline tab, the baby's info is changed; then a pregnancy. */
    @Test
    public void job08CreateAndEditBaby() {
        MainHomeTabActivity main = AppDriver.signIn(server);
        long uid = server.users.byPhone(AppDriver.PHONE).getUID();
        String girl = main.getString(R.string.str_girl_tv);
        AppDriver.await(() -> AppDriver.find(main.getWindow().getDecorView(), girl) != null);
        //LOOKMAIN AppDriver.look(main);
        AppDriver.tapText(main, girl);
        Intent createIntent = AppDriver.nextStarted(main);
        BabyCreateActivity create = Robolectric.buildActivity(BabyCreateActivity.class, createIntent).setup().get();
        ((EditText) create.findViewById(R.id.et_nickname)).setText("Lily");
        finger(create.findViewById(R.id.et_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 4, 20);
        AppDriver.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.idle();
        List<String> form = AppDriver.look(create);
        assertTrue(form.toString(), form.stream().anyMatch(text -> text.startsWith("2024-05-20")) && form.containsAll(Arrays.asList("Lily", create.getString(R.string.str_babyinfo_girl),
                create.getString(R.string.str_mom))));
        AppDriver.tapText(create, create.getString(R.string.select_next_step));
        AppDriver.await(create::isFinishing);

        BabyData stored = server.babies.babiesOf(uid).get(0);
        assertEquals("Lily", stored.getNickName());
        assertEquals("f", stored.getGender());
        assertEquals(Integer.valueOf(1), server.babies.relative(stored.getBID(), uid).getRight());
        Intent result = shadowOf(create).getResultIntent();
        assertEquals((long) stored.getBID(), result.getLongExtra("bid", 0));
        shadowOf(main).receiveResult(createIntent, Activity.RESULT_OK, result);
        AppDriver.idle();
        assertEquals((long) stored.getBID(), main.getCurBid());
        assertEquals("tab_timeline", main.getCurTabId());

        // the timeline's cover opens BabyInfoActivity; its name row opens the edit screen
        AppDriver.tap(shown(tab(main, "tab_timeline"), R.id.iv_head_cover));
        BabyInfoActivity infoScreen = AppDriver.follow(main, BabyInfoActivity.class);
        assertTrue(AppDriver.look(infoScreen).contains("Lily"));
        AppDriver.tapText(infoScreen, "Lily");
        Intent editIntent = AppDriver.nextStarted(infoScreen);
        BabyInfoEditActivity edit = Robolectric.buildActivity(BabyInfoEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("Lily Rose");
        AppDriver.look(edit);
        AppDriver.tapText(edit, edit.getString(R.string.str_save));
        AppDriver.await(edit::isFinishing);
        assertEquals("Lily Rose", server.babies.babies.get(stored.getBID()).getNickName());
        shadowOf(infoScreen).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertTrue(AppDriver.look(infoScreen).contains("Lily Rose"));

        // a pregnancy: tab 0's add item, its pregnancy choice, a due date
        View babies = babyList(main);
        AppDriver.await(() -> AppDriver.shown(babies, R.id.add_baby) != null);
        //LOOKMAIN AppDriver.look(main);
        AppDriver.tap(AppDriver.shown(babies, R.id.add_baby));
        Intent addIntent = AppDriver.nextStarted(main);
        AddBabyMult add = Robolectric.buildActivity(AddBabyMult.class, addIntent).setup().get();
        AppDriver.look(add);
        AppDriver.tapText(add, add.getString(R.string.str_pgnt_tv));
        Intent pgntIntent = AppDriver.nextStarted(add);
        PgntBabyCreateActivity pgnt = Robolectric.buildActivity(PgntBabyCreateActivity.class, pgntIntent).setup().get();
        AppDriver.tapText(pgnt, pgnt.getString(R.string.str_tv_birth));
        DatePickerDialog due = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar inMonths = Calendar.getInstance();
        inMonths.add(Calendar.MONTH, 4);
        due.updateDate(inMonths.get(Calendar.YEAR), inMonths.get(Calendar.MONTH), inMonths.get(Calendar.DAY_OF_MONTH));
        AppDriver.tap(due.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.idle();
        AppDriver.look(pgnt);
        AppDriver.tapText(pgnt, pgnt.getString(R.string.select_next_step));
        AppDriver.await(pgnt::isFinishing);
        long pgntBid = shadowOf(pgnt).getResultIntent().getLongExtra("bid", 0);
        assertEquals(Integer.valueOf(IBabyConfig.BABY_TYPE_PREGNANT), server.babies.babies.get(pgntBid).getBabyType());
        assertEquals(2, server.babies.babiesOf(uid).size());
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(pgntBid) != null);
    }

    /** Job 18: the creator invites from the relatives list; a second account enters the code and gets the baby. */
    @Test
    public void job18RelativesAndInvitation() {
        AppDriver.signIn(server);
        long creator = BTEngine.singleton().getUserMgr().getUID();
        long bid = server.babies.addBaby(creator, "Kim", new Date(System.currentTimeMillis() - 86400000L * 150), "f");
        long grandma = server.users.addUser("13800000002", "secret456", "Grandma Li");
        MainHomeTabActivity main = timelineOf("Kim");
        shown(tab(main, "tab_timeline"), R.id.relative_view).performClick();
        RelationshipList relatives = AppDriver.follow(main, RelationshipList.class);
        relatives.findViewById(R.id.title_bar_right).performClick();
        SendInvite invite = AppDriver.follow(relatives, SendInvite.class);
        String code = server.babies.inviteCode(bid);
        AppDriver.await(() -> text(invite, R.id.tv_invite_code).contains(code));
        invite.findViewById(R.id.btn_sms).performClick();
        Intent sms = AppDriver.nextStarted(invite);
        assertTrue(sms.getStringExtra("sms_body").contains(code));

        // the creator signs out (tab 4, settings); the second account signs in and enters the code
        main.findViewById(R.id.more_tab).performClick();
        shown(tab(main, "tab_more"), R.id.tv_more_setting).performClick();
        Setting setting = AppDriver.follow(main, Setting.class);
        setting.findViewById(R.id.tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        AppDriver.await(setting::isFinishing);
        assertTrue(AppDriver.nextStarted(main).getBooleanExtra("is_logout", false)); // the main tabs return to the start
        AppDriver.idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // main screens of the earlier tests, still open here, return to the start as well
        }
        MainHomeTabActivity second = AppDriver.signIn("13800000002", "secret456");
        babyList(second);
        shown(second.getWindow().getDecorView(), R.id.invite_tv).performClick();
        Intent acceptIntent = AppDriver.nextStarted(second);
        AcceptInvite accept = Robolectric.buildActivity(AcceptInvite.class, acceptIntent).setup().get();
        ((EditText) accept.findViewById(R.id.et_invite_code)).setText(code);
        accept.findViewById(R.id.btn_verify).performClick();
        AppDriver.await(accept::isFinishing);
        assertEquals(Integer.valueOf(0), server.babies.relative(bid, grandma).getRight());
        shadowOf(second).receiveResult(acceptIntent, Activity.RESULT_OK, shadowOf(accept).getResultIntent());

        // the new relative says who she is to the baby: the timeline's guide for a baby without a relationship
        View[] guide = new View[1];
        AppDriver.await(() -> (guide[0] = guide(second.getWindow().getDecorView())) != null);
        guide[0].performClick();
        FinishRelationshipActivity who = AppDriver.follow(second, FinishRelationshipActivity.class);
        RecyclerView codes = who.findViewById(R.id.rv_content);
        View[] row = new View[1];
        AppDriver.await(() -> (row[0] = row(codes, "奶奶")) != null);
        row[0].performClick();
        ((ViewGroup) who.findViewById(R.id.title_bar_right)).getChildAt(0).performClick(); // its "next" button
        AppDriver.await(() -> server.babies.relative(bid, grandma).getRelationship() != null);
        assertEquals(Integer.valueOf(13), server.babies.relative(bid, grandma).getRelationship());
        MainHomeTabActivity withBaby = Robolectric.buildActivity(MainHomeTabActivity.class, AppDriver.nextStarted(who)).setup().get();
        AppDriver.await(() -> "tab_timeline".equals(withBaby.getCurTabId()) && withBaby.getCurBid() == bid);

        // the relatives list shows the creator (mom) and the new relative
        shown(tab(withBaby, "tab_timeline"), R.id.relative_view).performClick();
        RelationshipList list = AppDriver.follow(withBaby, RelationshipList.class);
        AppDriver.await(() -> hasText(list.getWindow().getDecorView(), list.getString(R.string.str_mom))
                && hasText(list.getWindow().getDecorView(), "奶奶"));
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.title_bar_right)).getChildCount()); // no invite: not the creator
        assertEquals(2, server.babies.relatives.get(bid).size());
    }

    /** Job 19: a creator with two babies of the same name, birthday and gender merges them from tab 0's menu. */
    @Test
    public void job19MergeBabies() {
        MainHomeTabActivity main = AppDriver.signIn(server);
        long uid = BTEngine.singleton().getUserMgr().getUID();
        Date birthday = new Date(System.currentTimeMillis() / 86400000L * 86400000L - 86400000L * 300);
        long first = server.babies.addBaby(uid, "Tom", birthday, "m");
        long second = server.babies.addBaby(uid, "Tom", birthday, "m");
        main = (MainHomeTabActivity) AppDriver.start();
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(second) != null);
        babyList(main).findViewById(R.id.title_bar_right).performClick();
        choose(main.getResources().getStringArray(R.array.baby_list_merge_baby)[0]);
        BabyMergeActivity merge = AppDriver.follow(main, BabyMergeActivity.class);
        RecyclerView pairs = merge.findViewById(R.id.list_merge_baby);
        AppDriver.await(() -> pairs.findViewById(R.id.tv_merge_btn) != null);
        pairs.findViewById(R.id.tv_merge_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();

        // the merge polls /baby/meger/check until the server says done, then opens the kept baby's timeline
        Intent[] intent = new Intent[1];
        AppDriver.await(() -> (intent[0] = shadowOf(merge.getApplication()).getNextStartedActivity()) != null);
        long kept = server.babies.babies.containsKey(first) ? first : second;
        assertEquals(1, server.babies.babiesOf(uid).stream().filter(baby -> "Tom".equals(baby.getNickName())).count());
        assertEquals(Integer.valueOf(1), server.babies.merges.values().iterator().next());
        MainHomeTabActivity timeline = Robolectric.buildActivity(MainHomeTabActivity.class, intent[0]).setup().get();
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(first + second - kept) == null);
        assertEquals(kept, timeline.getCurBid());
        assertEquals("tab_timeline", timeline.getCurTabId());
        assertNotNull(BabyDataMgr.getInstance().getBaby(kept));
    }

    /** Job 20: the timeline's growth item lists the baby's records; one is added, changed and deleted. */
    @Test
    public void job20Growth() {
        AppDriver.signIn(server);
        long uid = BTEngine.singleton().getUserMgr().getUID();
        long bid = server.babies.addBaby(uid, "Ann", new Date(System.currentTimeMillis() - 86400000L * 200), "f");
        MainHomeTabActivity main = timelineOf("Ann");
        shown(tab(main, "tab_timeline"), R.id.growth_view).performClick();
        ToolsContainerActivity tools = AppDriver.follow(main, ToolsContainerActivity.class);
        shown(tools.getWindow().getDecorView(), R.id.btn_start).performClick();
        GrowthInputActivity input = growthInput(tools, "75.3", "9.2");
        GrowthData record = server.growth.current(bid).get(0);
        assertEquals(Integer.valueOf(753), record.getHeight());
        assertEquals(Integer.valueOf(9200), record.getWeight());
        TextView weight = shown(tools.getWindow().getDecorView(), R.id.growth_wpj_value);
        assertTrue(weight.getText().toString().contains("9.2"));

        // the record's menu: edit (the weight) and delete
        clickRow(find(tools.getWindow().getDecorView(), GrowthListItemView.class));
        choose(tools.getString(R.string.growth_edit));
        growthInput(tools, "75.3", "9.6");
        assertEquals(Integer.valueOf(9600), server.growth.current(bid).get(0).getWeight());
        AppDriver.await(() -> text(tools, R.id.growth_wpj_value).contains("9.6"));
        clickRow(find(tools.getWindow().getDecorView(), GrowthListItemView.class));
        choose(tools.getString(R.string.growth_del));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        AppDriver.await(() -> server.growth.current(bid).isEmpty());
        AppDriver.await(() -> visible(tools, R.id.btn_start));
    }

    /** Job 21: the timeline's vaccine item lists the baby's schedule; one vaccine is marked done and the list comes back with it. */
    @Test
    public void job21Vaccines() {
        AppDriver.signIn(server);
        long uid = BTEngine.singleton().getUserMgr().getUID();
        long bid = server.babies.addBaby(uid, "Ben", new Date(System.currentTimeMillis() - 86400000L * 100), "m");
        server.vaccines.addVaccine(1, "BCG", 0, 1, 1);
        server.vaccines.addVaccine(2, "HepB", 1, 2, 3);
        MainHomeTabActivity main = timelineOf("Ben");
        shown(tab(main, "tab_timeline"), R.id.vacc_view).performClick();
        ToolsContainerActivity tools = AppDriver.follow(main, ToolsContainerActivity.class);
        RecyclerView list = tools.findViewById(R.id.rv_content);
        View[] row = new View[1];
        AppDriver.await(() -> (row[0] = row(list, "HepB")) != null);
        String undone = tools.getString(R.string.str_vaccine_status_uncompelete);
        assertEquals(undone, ((TextView) row[0].findViewById(R.id.tv_state)).getText().toString());
        row[0].performClick();
        Intent intent = AppDriver.nextStarted(tools);
        VaccineCellActivity cell = Robolectric.buildActivity(VaccineCellActivity.class, intent).setup().get();
        cell.findViewById(R.id.cb_vaccine_yes).performClick();
        cell.findViewById(R.id.title_bar_left).performClick();
        AppDriver.await(cell::isFinishing);
        assertEquals(Integer.valueOf(IVaccine.VACCINE_STATE_COMPLETEED), server.vaccines.record(bid, 2, 0).getStatus());
        assertEquals(Integer.valueOf(IVaccine.VACCINE_STATE_UNCOMPLETEED), server.vaccines.record(bid, 1, 0).getStatus());
        shadowOf(tools).receiveResult(intent, shadowOf(cell).getResultCode(), shadowOf(cell).getResultIntent());
        String done = tools.getString(R.string.str_vaccine_status_compelete);
        AppDriver.await(() -> row(list, "HepB") != null
                && done.equals(((TextView) row(list, "HepB").findViewById(R.id.tv_state)).getText().toString()));
    }

    /** types a record into GrowthInputActivity (opened from the growth page) and saves it */
    static GrowthInputActivity growthInput(ToolsContainerActivity tools, String height, String weight) {
        Intent intent = AppDriver.nextStarted(tools);
        GrowthInputActivity input = Robolectric.buildActivity(GrowthInputActivity.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.et_height)).setText(height);
        ((EditText) input.findViewById(R.id.et_weight)).setText(weight);
        input.findViewById(R.id.title_bar_right).performClick();
        AppDriver.await(input::isFinishing);
        shadowOf(tools).receiveResult(intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        AppDriver.idle();
        return input;
    }

    /** the start, then tab 0's row of the baby with this name, which opens the baby's timeline */
    static MainHomeTabActivity timelineOf(String name) {
        MainHomeTabActivity main = (MainHomeTabActivity) AppDriver.start();
        RecyclerView babies = babyList(main).findViewById(R.id.babylist);
        View[] row = new View[1];
        AppDriver.await(() -> (row[0] = row(babies, name)) != null);
        row[0].performClick();
        AppDriver.await(() -> "tab_timeline".equals(main.getCurTabId()));
        return main;
    }

    /** the page of the overlay guide (BTOverlay) shown over the screen, or null */
    static View guide(View root) {
        if (root.getClass().getSimpleName().equals("GuideLayout") && ((ViewGroup) root).getChildCount() > 0) {
            return ((ViewGroup) root).getChildAt(0);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = guide(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** clicks a row of a ListView */
    static void clickRow(View row) {
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppDriver.idle();
    }

    /** the row of a list that shows a text starting with this one */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** tab 0, the baby list, reached from the timeline's back item when the timeline is shown */
    static View babyList(MainHomeTabActivity main) {
        if ("tab_timeline".equals(main.getCurTabId())) {
            tab(main, "tab_timeline").findViewById(R.id.title_bar_left).performClick();
            AppDriver.idle();
        }
        return tab(main, "tab_baby");
    }

    static View tab(MainHomeTabActivity main, String tag) {
        AppDriver.await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** clicks the item with this text in the list dialog on the screen */
    static void choose(String text) {
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (text.equals(((ListDialogConfig.DialogItem) items.getAdapter().getItem(i)).getValue())) {
                items.performItemClick(null, i, i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the view with this id inside root once it is shown (waiting for the app's work) */
    static <T extends View> T shown(View root, int id) {
        AppDriver.await(() -> root.findViewById(id) != null && root.findViewById(id).isShown());
        return root.findViewById(id);
    }

    static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** a finger's touch on the middle of the view, given to its window where the view is shown */
    static void finger(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
