package com.dw.btime.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.dto.parenting.FeedingAction;
import com.dw.btime.parent.controller.activity.NewParentTaskDetailActivity;
import com.dw.btime.parent.controller.activity.NewParentTaskDoneActivity;
import com.dw.btime.parent.controller.activity.NewParentTaskListActivity;
import com.dw.btime.parent.controller.activity.NewParentToolsActivity;
import com.dw.btime.parent.controller.activity.ParentAssistEvaDetailActivity;
import com.dw.btime.parent.controller.activity.ParentAssistEvaListActivity;
import com.dw.btime.parent.controller.activity.ParentAssistTmpActivity;
import com.dw.btime.parent.controller.activity.ParentPretermDoneActivity;
import com.dw.btime.parent.controller.activity.ParentPretermEvaluationActivity;
import com.dw.btime.parent.controller.activity.ParentRecordAddActivity;
import com.dw.btime.parent.controller.activity.ParentRecordNurseActivity;
import com.dw.btime.parent.controller.activity.ParentTaskDetailPropagandaActivity;
import com.dw.btime.parent.view.BTWheelView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import localserver.ApiServer;

/**
 * Jobs 28-30 on the account's born baby: the parenting home page's cards for its age and the
 * tools, care records, interaction tasks, the development check and the preterm evaluation. The
 * content is the editors' (put in through ParentingArea's Java API); the screen is tall enough to
 * lay out the whole home page.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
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

    /** the account's one baby, Mia, 100 days old (made once for all the tests of the class) */
    private static long bid;

    /** signs in to the account holding Mia and opens tab 2, the parenting home page */
    private static MainHomeTabActivity openParentingHome() {
        if (bid == 0) {
            long uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
            bid = server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 100 * DAY), "f");
        }
        MainHomeTabActivity main = AppDriver.signIn(server);
        main.findViewById(R.id.parent_tab).performClick();
        AppDriver.await(() -> find(main.getWindow().getDecorView(), "Mia is 100 days old") != null);
        return main;
    }

    @Test
    public void job28ParentingHomeShowsCardsForTheBabysAgeAndTools() {
        server.parenting.addTool(1, 0, "Baby tools", "Care records", "qbb6url://module?module=feeding&sub_module=action_choose&bid={bid}");
        server.parenting.addNews("Sleep at three months", "http://127.0.0.1/news/1", 90, 120);
        server.parenting.addNews("The first week", "http://127.0.0.1/news/2", 0, 7);
        server.parenting.addQuestion(server.users.addUser("13900000009", "secret9", "Ann"), "When do babies roll over?", 60, 180);
        server.parenting.addGoods("http://127.0.0.1/goods/1.jpg", "qbb6url://module?module=mall&sub_module=detail&numIId=7", 2990, 60, 180);
        MainHomeTabActivity main = openParentingHome();
        View home = main.getWindow().getDecorView();
        assertNotNull(find(home, "Sleep at three months"));
        assertNull(find(home, "The first week"));
        assertNotNull(find(home, "When do babies roll over?"));
        assertNotNull(find(home, "For 100 days old"));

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

    @Test
    public void job29CareRecordGoesToTheServerAndShowsOnTheHomePage() {
        MainHomeTabActivity main = openParentingHome();
        View home = main.getWindow().getDecorView();
        tap(home, "Record feeding, diapers and sleep");
        ParentRecordAddActivity add = AppDriver.follow(main, ParentRecordAddActivity.class);
        add.findViewById(R.id.ll_record_nurse).performClick();
        ParentRecordNurseActivity nurse = AppDriver.follow(add, ParentRecordNurseActivity.class);
        AppDriver.await(() -> nurse.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);

        // bottle feeding, 120 ml from the amount wheel, then "complete"
        nurse.findViewById(R.id.ll_record_nurse).performClick();
        AppDriver.idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), nurse.getString(R.string.str_record_add_nurse_type_bottle_feed));
        nurse.findViewById(R.id.ll_record_nurse_amount).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((BTWheelView) picker.findViewById(R.id.wheel_amount)).setselection(23, false, false);
        AppDriver.idle();
        picker.findViewById(R.id.tv_complete).performClick();
        tap(nurse.getWindow().getDecorView(), nurse.getString(R.string.str_parentv3_complete));
        AppDriver.await(nurse::isFinishing);

        FeedingAction stored = server.parenting.nurses.values().iterator().next();
        assertEquals(Long.valueOf(bid), stored.getBid());
        assertEquals(Integer.valueOf(1), stored.getType());
        assertEquals(Integer.valueOf(120), stored.getVolume());
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(add.isFinishing());
        comeBack(main);
        AppDriver.await(() -> find(home, "Bottle feeding 120 ml") != null);
    }

    @Test
    public void job30TasksEvaluationAndPreterm() {
        long tab = server.parenting.addTaskTab("Play");
        String game = server.parenting.addTask(tab, 0, "Peekaboo", "Hide your face, then show it", 60, 180);
        String knowledge = server.parenting.addTask(tab, 1, "Safe sleep", "On the back, in a cot of its own", 0, 365);
        server.parenting.addQuiz("Rolls over", "Does Mia roll from tummy to back?", 60, 180);
        server.parenting.addQuiz("Laughs", "Does Mia laugh out loud?", 60, 180);
        server.parenting.addPretermQuestion("Was Mia born before 37 weeks?", "Yes", "No");
        server.parenting.addTool(1, 1, "Checks", "Development check", "qbb6url://module?module=parent_assist&sub_module=evaluation_list&bid={bid}");
        server.parenting.addTool(1, 1, "Checks", "Preterm check", "qbb6url://module?module=preterm_labor&sub_module=evaluation_list&bid={bid}");
        MainHomeTabActivity main = openParentingHome();
        View home = main.getWindow().getDecorView();

        // the task card's title opens the library; health knowledge goes into the plan, a game is done
        AppDriver.await(() -> find(home, "Interaction tasks") != null);
        tap(home, "Interaction tasks");
        NewParentTaskListActivity library = AppDriver.follow(main, NewParentTaskListActivity.class);
        View tasks = library.getWindow().getDecorView();
        AppDriver.await(() -> find(tasks, "Safe sleep") != null);
        tap(tasks, "Safe sleep");
        ParentTaskDetailPropagandaActivity sleep = AppDriver.follow(library, ParentTaskDetailPropagandaActivity.class);
        AppDriver.await(() -> sleep.findViewById(R.id.complete_btn).hasOnClickListeners());
        sleep.findViewById(R.id.complete_btn).performClick();
        AppDriver.await(() -> !server.parenting.plans.isEmpty());
        assertEquals(knowledge, server.parenting.plans.values().iterator().next().taskId);
        AppDriver.await(() -> !sleep.findViewById(R.id.complete_btn).hasOnClickListeners());

        tap(tasks, "Peekaboo");
        NewParentTaskDetailActivity peekaboo = AppDriver.follow(library, NewParentTaskDetailActivity.class);
        View detail = peekaboo.getWindow().getDecorView();
        AppDriver.await(() -> find(detail, "Hide your face, then show it") != null);
        tap(detail, peekaboo.getString(R.string.str_parenting_punch));
        NewParentTaskDoneActivity done = AppDriver.follow(peekaboo, NewParentTaskDoneActivity.class);
        assertEquals(game, server.parenting.tasksDone.values().iterator().next().getTaskId());
        AppDriver.await(() -> find(done.getWindow().getDecorView(), "Done 1 times: Peekaboo") != null);

        // the development check: one milestone yes, one not yet; the server counts them
        tap(home, "Development check");
        ParentAssistTmpActivity loading = AppDriver.follow(main, ParentAssistTmpActivity.class);
        ParentAssistEvaListActivity quiz = AppDriver.follow(loading, ParentAssistEvaListActivity.class);
        View pages = quiz.findViewById(R.id.view_pager);
        AppDriver.await(() -> pages.findViewWithTag("pager_item_0") != null);
        tap(pages.findViewWithTag("pager_item_0"), "Yes");
        AppDriver.await(() -> pages.findViewWithTag("pager_item_1") != null);
        tap(pages.findViewWithTag("pager_item_1"), "Not yet");
        ParentAssistEvaDetailActivity result = AppDriver.follow(quiz, ParentAssistEvaDetailActivity.class);
        AppDriver.await(() -> find(result.getWindow().getDecorView(), "Mia reached 1 of 2 milestones") != null);
        assertNotNull(server.parenting.evaluations.get(bid));

        // the preterm evaluation: one question answered, the answers kept for the baby
        tap(home, "Preterm check");
        ParentPretermEvaluationActivity preterm = AppDriver.follow(main, ParentPretermEvaluationActivity.class);
        AppDriver.await(() -> find(preterm.getWindow().getDecorView(), "Was Mia born before 37 weeks?") != null);
        tap(preterm.getWindow().getDecorView(), "No");
        AppDriver.follow(preterm, ParentPretermDoneActivity.class);
        AppDriver.await(() -> server.parenting.pretermResults.containsKey(bid));
        long no = server.parenting.pretermQuestions.get(0).getAnswers().get(1).getAid();
        assertEquals(Long.valueOf(no), server.parenting.pretermResults.get(bid).getList().get(0).getAid());
    }

    /** the user is back on a screen when the ones above it close: it pauses and resumes */
    static void comeBack(Activity activity) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().resume();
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

    /** whether a visible view shows a text holding that one */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
