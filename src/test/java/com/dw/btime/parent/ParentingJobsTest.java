package com.dw.btime.parent;

import static com.dw.btime.AppDriver.find;
import static com.dw.btime.AppDriver.look;
import static com.dw.btime.AppDriver.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.AppDriver;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.parenting.FeedingAction;
import com.dw.btime.dto.parenting.PretermLaborQuestionComplete;
import com.dw.btime.parent.controller.activity.AddCommentMultiImageActivity;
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
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.view.BTWheelView;
import com.dw.btime.view.BabyUtils;

import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;

import localserver.ApiServer;
import localserver.ParentingArea;

/**
 * Jobs 28-30 on the account's born baby: the parenting home page's cards for its age and the
 * tools, care records, interaction tasks, the development check and the preterm evaluation. The
 * content is the editors' (put in through ParentingArea's Java API).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StillMovie.class)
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

    /** the screens a test leaves open are closed, as the system would */
    @After
    public void closeScreens() {
        AppDriver.closeAll();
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
        AppDriver.tab(main, R.id.parent_tab);
        AppDriver.await(() -> find(main.getWindow().getDecorView(), "Mia is 100 days old") != null);
        return main;
    }

    @Test
    public void job28ParentingHomeShowsCardsForTheBabysAgeAndTools() {
        server.parenting.addTool(ParentingArea.TYPE_PARENTING, 0, "Baby tools", "Care records", "qbb6url://module?module=feeding&sub_module=action_choose&bid={bid}");
        server.parenting.addTool(ParentingArea.TYPE_PARENTING, 0, "Baby tools", "Milestones", "qbb6url://module?module=feeding&sub_module=action_choose&bid={bid}");
        server.parenting.addNews("Sleep at three months", "http://127.0.0.1/news/1", 90, 120);
        server.parenting.addNews("The first week", "http://127.0.0.1/news/2", 0, 7);
        server.parenting.addQuestion(server.users.addUser("13900000009", "secret9", "Ann"), "When do babies roll over?", 60, 180);
        server.parenting.addGoods("http://127.0.0.1/goods/1.jpg", "qbb6url://module?module=mall&sub_module=detail&numIId=7", 2990, 60, 180);
        MainHomeTabActivity main = openParentingHome();
        View home = main.getWindow().getDecorView();
        List<String> texts = look(main);
        assertTrue(texts.toString(), texts.contains("Mia is 100 days old"));
        assertEquals(1, find(home, "Milestones").getLineCount()); // a tool's one-word name is not broken inside the word
        assertNotNull(scrollTo(home, "Sleep at three months"));
        look(main);
        assertNotNull(scrollTo(home, "When do babies roll over?"));
        look(main);
        assertNotNull(scrollTo(home, "For 100 days old"));
        look(main);
        assertNull(scrollTo(home, "The first week"));

        // the growth card's button adds a record, which the card's chart shows on the WHO curves
        scrollTo(home, main.getString(R.string.str_growth_preterm_add));
        tapText(home, main.getString(R.string.str_growth_preterm_add));
        GrowthInputActivity input = AppDriver.follow(main, GrowthInputActivity.class);
        ((EditText) input.findViewById(R.id.et_height)).setText("60.5");
        ((EditText) input.findViewById(R.id.et_weight)).setText("6.2");
        tapText(input, input.getString(R.string.str_title_bar_rbtn_save));
        AppDriver.await(() -> !server.growth.current(bid).isEmpty());
        assertEquals(Integer.valueOf(605), server.growth.current(bid).get(0).getHeight());
        AppDriver.await(() -> scrollTo(home, main.getString(R.string.str_growth_preterm_see_more)) != null); // the card shows the record once the app has the server's answer
        texts = look(main);
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.str_growth_preterm_add)));
        assertNotNull(scrollTo(home, "Record feeding, diapers and sleep")); // a growth record leaves the care records card as it was

        // the tool grid's last entry opens all the tools; a tool opens its page for the baby
        scrollTo(home, "All tools");
        tapText(home, "All tools");
        NewParentToolsActivity tools = AppDriver.follow(main, NewParentToolsActivity.class);
        View list = tools.getWindow().getDecorView();
        AppDriver.await(() -> find(list, "Care records") != null);
        texts = look(tools);
        assertTrue(texts.toString(), texts.contains("Baby tools"));
        tapText(list, "Care records");
        Intent record = AppDriver.nextStarted(tools);
        assertEquals(ParentRecordAddActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(bid, record.getLongExtra("bid", 0));
    }

    @Test
    public void job29CareRecordGoesToTheServerAndShowsOnTheHomePage() {
        MainHomeTabActivity main = openParentingHome();
        View home = main.getWindow().getDecorView();
        AppDriver.await(() -> scrollTo(home, "Record feeding, diapers and sleep") != null);
        tapText(home, "Record feeding, diapers and sleep");
        ParentRecordAddActivity add = AppDriver.follow(main, ParentRecordAddActivity.class);
        look(add);
        tapText(add, add.getString(R.string.str_record_add_nurse));
        ParentRecordNurseActivity nurse = AppDriver.follow(add, ParentRecordNurseActivity.class);
        AppDriver.await(() -> find(nurse.getWindow().getDecorView(), nurse.getString(R.string.str_record_add_nurse_type_breast_feed)) != null); // the type row's word comes with the server's answer
        look(nurse);

        // bottle feeding, 120 ml from the amount wheel, then "complete"
        tapText(nurse, nurse.getString(R.string.str_record_add_nurse_type_breast_feed));
        AppDriver.idle();
        View types = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        look(types, "NurseTypeDialog");
        tapText(types, nurse.getString(R.string.str_record_add_nurse_type_bottle_feed));
        look(nurse);
        tapText(nurse, nurse.getString(R.string.str_record_add_nurse_amount_select));
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((BTWheelView) picker.findViewById(R.id.wheel_amount)).setselection(23, false, false);
        AppDriver.idle();
        assertTrue(look(picker, "NurseAmountPicker").contains("120 ml")); // the wheel shows the amount picked, whole
        assertEquals(0, find(picker, "120 ml").getLayout().getEllipsisCount(0));
        tapText(picker, nurse.getString(R.string.str_confirm));
        assertTrue(look(nurse).contains("120 ml"));
        tapText(nurse, nurse.getString(R.string.str_parentv3_complete));
        AppDriver.await(nurse::isFinishing);

        FeedingAction stored = server.parenting.nurses.values().iterator().next();
        assertEquals(Long.valueOf(bid), stored.getBid());
        assertEquals(Integer.valueOf(1), stored.getType());
        assertEquals(Integer.valueOf(120), stored.getVolume());
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(add.isFinishing());
        comeBack(main);
        AppDriver.await(() -> scrollTo(home, "Bottle feeding 120 ml") != null);
        look(main);
    }

    @Test
    public void job30TasksEvaluationAndPreterm() {
        long tab = server.parenting.addTaskTab("Play");
        String game = server.parenting.addTask(tab, 0, "Peekaboo", "Hide your face, then show it", "How it went", "Tell how Mia liked it", 60, 180);
        String knowledge = server.parenting.addTask(tab, 1, "Safe sleep", "On the back, in a cot of its own", null, null, 0, 365);
        server.parenting.addTaskQuestion(game, null, "Did Mia smile back?", "She smiled", "Lovely: she knows your face", "Not yet", "Try again tomorrow");
        server.parenting.addQuiz("Rolls over", "Does Mia roll from tummy to back?", 60, 180);
        server.parenting.addQuiz("Laughs", "Does Mia laugh out loud?", 60, 180);
        server.parenting.addPretermQuestion("Was Mia born before 37 weeks?", "Yes", "No");
        long weightQuestion = server.parenting.addPretermInput("How much did Mia weigh at birth?", 2);
        long weeksQuestion = server.parenting.addPretermInput("At how many weeks was Mia born?", 1);
        server.parenting.addTool(ParentingArea.TYPE_PARENTING, 1, "Checks", "Development check", "qbb6url://module?module=parent_assist&sub_module=evaluation_list&bid={bid}");
        server.parenting.addTool(ParentingArea.TYPE_PARENTING, 1, "Checks", "Preterm check", "qbb6url://module?module=preterm_labor&sub_module=evaluation_list&bid={bid}");
        MainHomeTabActivity main = openParentingHome();
        View home = main.getWindow().getDecorView();

        // before any plan the task card's calendar says there are no tasks yet; its title opens the library
        AppDriver.await(() -> scrollTo(home, main.getString(R.string.str_pt_task_empty)) != null);
        look(main);
        // health knowledge goes into the plan, a game is done
        AppDriver.await(() -> scrollTo(home, "Interaction tasks") != null);
        tapText(home, "Interaction tasks");
        NewParentTaskListActivity library = AppDriver.follow(main, NewParentTaskListActivity.class);
        View tasks = library.getWindow().getDecorView();
        AppDriver.await(() -> find(tasks, "Safe sleep") != null);
        look(library);
        tapText(tasks, "Safe sleep");
        ParentTaskDetailPropagandaActivity sleep = AppDriver.follow(library, ParentTaskDetailPropagandaActivity.class);
        AppDriver.await(() -> sleep.findViewById(R.id.complete_btn).hasOnClickListeners());
        look(sleep);
        AppDriver.tap(sleep.findViewById(R.id.complete_btn));
        AppDriver.await(() -> !server.parenting.plans.isEmpty());
        assertEquals(knowledge, server.parenting.plans.values().iterator().next().taskId);
        AppDriver.await(() -> !sleep.findViewById(R.id.complete_btn).hasOnClickListeners());

        tapText(tasks, "Peekaboo");
        NewParentTaskDetailActivity peekaboo = AppDriver.follow(library, NewParentTaskDetailActivity.class);
        View detail = peekaboo.getWindow().getDecorView();
        AppDriver.await(() -> find(detail, "Hide your face, then show it") != null);
        look(peekaboo);
        tapText(detail, "Tell how Mia liked it"); // says how it went: the comment is listed and kept
        AddCommentMultiImageActivity write = AppDriver.follow(peekaboo, AddCommentMultiImageActivity.class);
        ((EditText) write.findViewById(R.id.content_et)).setText("She laughed each time");
        tapText(write.getWindow().getDecorView(), write.getString(R.string.str_parent_new_topic));
        AppDriver.returnResult(write, peekaboo);
        AppDriver.await(() -> server.parenting.taskComments.containsKey(game));
        assertEquals("She laughed each time", server.parenting.taskComments.get(game).get(0).getContentDatas().get(0).getData());
        AppDriver.await(() -> find(detail, "She laughed each time") != null);
        look(peekaboo);
        tapText(detail, peekaboo.getString(R.string.str_parenting_punch));
        NewParentTaskDoneActivity done = AppDriver.follow(peekaboo, NewParentTaskDoneActivity.class);
        assertEquals(game, server.parenting.tasksDone.values().iterator().next().getTaskId());
        AppDriver.await(() -> find(done.getWindow().getDecorView(), "Peekaboo: done 1 time") != null);
        look(done);
        AppDriver.tap(done.findViewById(R.id.ll_sure)); // answers the page's question: it went well
        AppDriver.frames(done); // the picture moves to its place, then the answer's reply shows
        AppDriver.await(() -> find(done.getWindow().getDecorView(), "Lovely: she knows your face") != null);
        look(done);
        AppDriver.await(() -> !server.parenting.taskAnswers.isEmpty());
        assertEquals(Integer.valueOf(ParentingArea.ANSWER_WENT_WELL), server.parenting.taskAnswers.get(0).getOptionType());
        comeBack(main); // back on the home page, the card shows the plan's task with its words
        AppDriver.await(() -> scrollTo(home, "On the back, in a cot of its own") != null);
        assertTrue(look(main).contains("Safe sleep"));

        // the development check: one milestone yes, one not yet; the server counts them
        scrollTo(home, "Development check");
        tapText(home, "Development check");
        ParentAssistTmpActivity loading = AppDriver.follow(main, ParentAssistTmpActivity.class);
        ParentAssistEvaListActivity quiz = AppDriver.follow(loading, ParentAssistEvaListActivity.class);
        View pages = quiz.findViewById(R.id.view_pager);
        AppDriver.await(() -> pages.findViewWithTag("pager_item_0") != null);
        AppDriver.frames(pages);
        look(quiz);
        tapText(pages.findViewWithTag("pager_item_0"), "Yes");
        AppDriver.await(() -> pages.findViewWithTag("pager_item_1") != null);
        AppDriver.frames(pages);
        look(quiz);
        tapText(pages.findViewWithTag("pager_item_1"), "Not yet");
        ParentAssistEvaDetailActivity result = AppDriver.follow(quiz, ParentAssistEvaDetailActivity.class);
        AppDriver.await(() -> find(result.getWindow().getDecorView(), "Mia reached 1 of 2 milestones") != null);
        AppDriver.await(() -> AppDriver.shown(result.getWindow().getDecorView(), R.id.done_view) == null); // "done" fades out
        look(result);
        assertNotNull(server.parenting.evaluations.get(bid));

        // the preterm evaluation: an answer, the birth weight (none typed is refused), the weeks at birth
        scrollTo(home, "Preterm check");
        tapText(home, "Preterm check");
        ParentPretermEvaluationActivity preterm = AppDriver.follow(main, ParentPretermEvaluationActivity.class);
        View questions = preterm.findViewById(R.id.view_pager);
        AppDriver.await(() -> find(questions, "Was Mia born before 37 weeks?") != null);
        look(preterm);
        tapText(questions, "No");
        AppDriver.await(() -> questions.findViewWithTag("pager_item_1") != null);
        View weightPage = questions.findViewWithTag("pager_item_1");
        AppDriver.frames(questions); // the page slides in
        look(preterm);
        tapText(weightPage, preterm.getString(R.string.str_confirm));
        assertEquals(preterm.getString(R.string.str_parent_preterm_toast_weight), ShadowToast.getTextOfLatestToast());
        assertNull(questions.findViewWithTag("pager_item_2"));
        ((EditText) weightPage.findViewById(R.id.et_weight)).setText("2.8");
        AppDriver.idle(); // typing takes the user a moment
        tapText(weightPage, preterm.getString(R.string.str_confirm));
        AppDriver.await(() -> questions.findViewWithTag("pager_item_2") != null);
        View weeksPage = questions.findViewWithTag("pager_item_2");
        AppDriver.frames(questions);
        look(preterm);
        for (int week = 39; week >= 36; week--) { // the wheel moves a week a tap: the neighbour of the chosen one shows
            tapText(weeksPage, preterm.getString(R.string.str_parent_preterm_format_week, week));
            AppDriver.frames(weeksPage);
        }
        tapText(weeksPage, preterm.getString(R.string.str_confirm));
        ParentPretermDoneActivity pretermDone = AppDriver.follow(preterm, ParentPretermDoneActivity.class);
        ImageView gif = pretermDone.findViewById(R.id.iv_gif);
        AppDriver.await(() -> gif.isShown() && gif.getDrawable() != null); // the result plays its GIF
        look(pretermDone);
        assertTrue(AppDriver.seenWhole(gif).height() > 0); // shown whole
        AppDriver.await(() -> server.parenting.pretermResults.containsKey(bid));
        AppDriver.await(pretermDone::isFinishing); // the result plays its GIF, then the page closes
        List<PretermLaborQuestionComplete> answers = server.parenting.pretermResults.get(bid).getList();
        long no = server.parenting.pretermQuestions.get(0).getAnswers().get(1).getAid();
        assertEquals(Long.valueOf(no), answers.get(0).getAid());
        assertEquals(Long.valueOf(weightQuestion), answers.get(1).getQid());
        assertEquals("2800", answers.get(1).getUserFill());
        assertEquals(Long.valueOf(weeksQuestion), answers.get(2).getQid());
        assertTrue(server.parenting.pretermResults.get(bid).isPretermLabor());

        // the care records card closed by its close icon is gone, and stays gone when the home page comes again
        int today = server.parenting.records(bid).size(); // job 29's records, made today
        String recordCard = today == 0 ? "Record feeding, diapers and sleep" : today + " records today";
        View card = (View) scrollTo(home, recordCard).getParent().getParent();
        AppDriver.tap(card.findViewById(R.id.iv_close));
        AppDriver.await(() -> server.parenting.closedCards.contains(bid + "/50"));
        assertNull(scrollTo(home, recordCard));
        server.parenting.addNews("Tummy time", "http://127.0.0.1/news/4", 90, 120);
        BabyUtils.sendBabyDataUpdate(bid); // the page asks for itself again
        AppDriver.await(() -> scrollTo(home, "Tummy time") != null);
        assertNull(scrollTo(home, recordCard));
        look(main);
    }

    /**
     * The home page shows its answer when the page type's answer, which drops the kept home page, lands
     * between the home page's answer and its message (the two are asked for together at each start).
     */
    @Test
    public void homePageShowsItsOwnAnswerWhenTheKeptCopyIsDropped() throws InterruptedException {
        MainHomeTabActivity main = openParentingHome();
        server.parenting.addNews("Bath time", "http://127.0.0.1/news/3", 90, 120);
        BabyUtils.sendBabyDataUpdate(bid); // the page asks for itself again
        shadowOf(Looper.getMainLooper()).idle();
        ParentAstMgr mgr = ParentAstMgr.getInstance();
        for (int i = 0; i < 600 && !GsonUtil.createGson().toJson(mgr.getPtHomepageRes()).contains("Bath time"); i++) {
            Thread.sleep(50); // the answer is kept; its message waits on the main looper
        }
        mgr.cleanPtHomeRes(); // as the type's answer does
        AppDriver.await(() -> scrollTo(main.getWindow().getDecorView(), "Bath time") != null);
    }

    /** the user is back on a screen when the ones above it close: it pauses and resumes */
    static void comeBack(Activity activity) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().resume();
    }

    /**
     * A user's swipes down the shown list of the window, until the text is shown whole inside it:
     * the view showing it, or null when the list's end shows no such text.
     */
    static View scrollTo(View window, String text) {
        RecyclerView list = shownList(window);
        assertNotNull("no list is shown", list);
        list.scrollToPosition(0);
        AppDriver.idle();
        for (int i = 0; i < 50; i++) {
            View view = find(window, text);
            if (AppDriver.seenFullHeight(view)) {
                return view;
            }
            if (!list.canScrollVertically(1) && view == null) {
                return null;
            }
            list.scrollBy(0, list.getHeight() / 3);
            AppDriver.idle();
        }
        return null;
    }

    private static RecyclerView shownList(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof RecyclerView && view.getHeight() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
