package com.dw.btime.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.community.CommunityJobsTest;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.view.CommunityQuestionAndAnswerView;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.dto.community.ICommunity;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.idea.controller.MyQuestionListActivity;
import com.dw.btime.idea.controller.activity.AddCommentActivity;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.ApiServer;
import localserver.IdeaArea;

/** Job 35: a question is asked, listed and answered through the answer upload path; the answer is liked; the community's Q&A tab lists the questions; the own page's Questions count opens "My questions". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdeaJobTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** in a comment, the photo edited whose upload fails is no longer shown, so another can be added */
    @Test
    public void editedCommentPhotoThatFailsToUploadIsDropped() throws Exception {
        MainHomeTabActivity main = Screens.signIn(server);
        File photo = new File(main.getFilesDir(), "nap.png");
        Files.write(photo.toPath(), AppDriver.png(Color.BLUE));
        AutoFixedImgItem attached = new AutoFixedImgItem();
        attached.path = photo.getPath();
        Bundle saved = new Bundle();
        saved.putSerializable("addFiles", new ArrayList<>(Collections.singletonList(attached)));
        AddCommentActivity comment = Robolectric.buildActivity(AddCommentActivity.class,
                AddCommentActivity.buildIntentToComment(main, 1, 1)).setup(saved).get();
        assertTrue(comment.findViewById(R.id.photo_zone).isShown());
        // the large view hands the photo back edited; the edited file can't be read, so its upload fails
        LargeViewParam edited = new LargeViewParam();
        edited.filePath = new File(photo.getParent(), "edited.png").getPath();
        Intent result = new Intent().putExtra("is_edited", true)
                .putExtra("extra_large_view_params", new LargeViewParams(new ArrayList<>(Collections.singletonList(edited))));
        comment.onActivityResult(DWCommonUtils.REQUEST_CODE_LARGE_VIEW, Activity.RESULT_OK, result);
        AppDriver.await(() -> !comment.findViewById(R.id.upload_prompt).isShown());
        assertFalse(comment.findViewById(R.id.photo_zone).isShown());
        AppDriver.close(comment, main);
    }

    @Test
    public void questionIsAskedListedAndAnswered() {
        long other = server.users.addUser("13800000002", "other123", "Other parent");
        Question asked = server.ideas.addQuestion(other, "Is it normal for a baby to wake at night?");
        server.community.addCategory(4, "Hot");
        server.community.addCategory(ICommunity.ReservedCategory.IDEA, "Q&A"); // the editors' Q&A tab
        MainHomeTabActivity main = Screens.signIn(server);
        long uid = server.users.byPhone(AppDriver.PHONE).getUID();
        // the community's "+" menu link: a question is asked and published
        AppDriver.openLink(main, "qbb6url://module?module=idea&sub_module=addQuestion");
        IdeaContainerActivity ask = AppDriver.follow(main, IdeaContainerActivity.class);
        ((EditText) ask.findViewById(R.id.edt_idea_ask_question_title)).setText("How long should a baby nap at noon");
        ((EditText) ask.findViewById(R.id.edt_idea_ask_question_des)).setText("She is one year old");
        AppDriver.look(ask);
        AppDriver.tap(ask.findViewById(R.id.title_bar_right));
        IdeaContainerActivity result = AppDriver.follow(ask, IdeaContainerActivity.class);
        String published = result.getString(R.string.str_idea_add_question_result);
        AppDriver.await(() -> AppDriver.find(result.getWindow().getDecorView(), published) != null);
        assertTrue(AppDriver.look(result).contains(published));
        Question question = server.ideas.questions.get(1);
        assertEquals(uid, (long) question.getUid());
        // the app ends the title with its question mark
        assertEquals("How long should a baby nap at noon" + result.getString(R.string.idea_chinese_question_mark), question.getTitle());
        assertEquals("She is one year old", IdeaArea.text(question.getContentDatas()));

        // "Waiting for answers" lists both; the other parent's is answered from its row's "Write an answer" (through the answer upload)
        AppDriver.openLink(main, "qbb6url://module?module=idea&sub_module=questionList&scope=latest");
        IdeaContainerActivity newest = AppDriver.follow(main, IdeaContainerActivity.class);
        AppDriver.await(() -> AppDriver.find(newest.getWindow().getDecorView(), asked.getTitle()) != null
                && AppDriver.find(newest.getWindow().getDecorView(), question.getTitle()) != null);
        AppDriver.look(newest);
        String write = newest.getString(R.string.str_idea_add_answer);
        AppDriver.tapText(AppDriver.row(newest.findViewById(R.id.list_view), asked.getTitle()), write);
        IdeaContainerActivity answer = AppDriver.follow(newest, IdeaContainerActivity.class);
        ((EditText) answer.findViewById(R.id.content_et)).setText("Two hours after lunch");
        AppDriver.look(answer);
        AppDriver.tap(answer.findViewById(R.id.title_bar_right));
        AppDriver.await(() -> !server.ideas.answers.get(asked.getQid()).isEmpty());
        Answer answered = server.ideas.answers.get(asked.getQid()).get(0);
        assertEquals(uid, (long) answered.getUid());
        assertEquals("Two hours after lunch", IdeaArea.text(answered.getContentDatas()));
        // opened again, the list offers the answered question no "Write an answer"
        AppDriver.openLink(main, "qbb6url://module?module=idea&sub_module=questionList&scope=latest");
        IdeaContainerActivity waiting = AppDriver.follow(main, IdeaContainerActivity.class);
        AppDriver.await(() -> AppDriver.find(waiting.findViewById(R.id.list_view), asked.getTitle()) != null);
        assertNull(AppDriver.find(AppDriver.row(waiting.findViewById(R.id.list_view), asked.getTitle()), write));
        // the newest lists show questions only: no answer block under a row that offers no "Write an answer"
        assertNull(AppDriver.shown(AppDriver.row(waiting.findViewById(R.id.list_view), question.getTitle()), R.id.layout_parent_idea_answer_view));
        IdeaContainerActivity pro = Robolectric.buildActivity(IdeaContainerActivity.class, IdeaContainerActivity.buildIntentToNewestPro(main, 0)).setup().get();
        AppDriver.await(() -> AppDriver.find(pro.findViewById(R.id.list_view), asked.getTitle()) != null);
        assertNull(AppDriver.shown(AppDriver.row(pro.findViewById(R.id.list_view), asked.getTitle()), R.id.layout_parent_idea_answer_view));
        AppDriver.close(pro, waiting);
        // the answer shows under the question, opened again from the list
        AppDriver.tapText(newest, asked.getTitle());
        IdeaContainerActivity again = AppDriver.follow(newest, IdeaContainerActivity.class);
        AppDriver.await(() -> AppDriver.find(again.getWindow().getDecorView(), "Two hours after lunch") != null);
        assertTrue(AppDriver.look(again).contains("Two hours after lunch"));
        // a short answer's row is only as wide as it needs: its bar's "Comment" stays whole on one line
        assertEquals(1, ((TextView) again.findViewById(R.id.tv_community_idea_operation_bar_comment_num)).getLineCount());

        // the answer is liked from its row: the server counts the like, and the question opened again shows it
        AppDriver.tap(again.findViewById(R.id.view_community_idea_operation_zan));
        AppDriver.await(() -> server.ideas.likes.getOrDefault(answered.getAid(), Collections.emptySet()).contains(uid));
        again.finish();
        AppDriver.tapText(newest, asked.getTitle());
        IdeaContainerActivity liked = AppDriver.follow(newest, IdeaContainerActivity.class);
        AppDriver.idle(); // the page shows what it kept, then the server's detail
        AppDriver.await(() -> AppDriver.find(liked.getWindow().getDecorView(), "Two hours after lunch") != null);
        assertEquals("1", ((TextView) liked.findViewById(R.id.tv_community_idea_operation_bar_zan_num)).getText().toString());

        // back on the main tabs, the community's Q&A tab lists the answered question, not the user's unanswered one; a tap on its row opens its page, the answer under it
        AppDriver.close(liked, again, answer, newest, result, ask);
        CommunityJobsTest.openCommunity(main);
        View root = main.getWindow().getDecorView();
        AppDriver.await(() -> AppDriver.find(root, "Q&A") != null);
        AppDriver.tap(AppDriver.find(root, "Q&A"));
        View questions = AppDriver.find(root, CommunityQuestionAndAnswerView.class).findViewById(R.id.recycler_list);
        AppDriver.await(() -> AppDriver.find(questions, asked.getTitle()) != null);
        List<String> listed = AppDriver.look(main);
        assertTrue(listed.contains(asked.getTitle()) && !listed.contains(question.getTitle()));
        AppDriver.tap(AppDriver.row(questions, asked.getTitle()));
        IdeaContainerActivity page = AppDriver.follow(main, IdeaContainerActivity.class);
        AppDriver.await(() -> AppDriver.find(page.getWindow().getDecorView(), "Two hours after lunch") != null);
        assertTrue(AppDriver.look(page).containsAll(Arrays.asList(asked.getTitle(), "Two hours after lunch")));
        // the user's own name on the answer opens the own page: its Questions count opens "My questions", which lists the question asked
        AppDriver.tap(page.findViewById(R.id.tv_question_answer_user_name));
        MyCommunityActivity own = AppDriver.follow(page, MyCommunityActivity.class);
        String count = own.getResources().getQuantityString(R.plurals.str_community_own_topic_question, 1);
        AppDriver.await(() -> AppDriver.find(own.getWindow().getDecorView(), count) != null);
        AppDriver.tapText(own, count);
        MyQuestionListActivity mine = AppDriver.follow(own, MyQuestionListActivity.class);
        AppDriver.await(() -> AppDriver.find(mine.getWindow().getDecorView(), question.getTitle()) != null);
        assertTrue(AppDriver.look(mine).contains(question.getTitle()));
        AppDriver.close(mine, own, page);
    }
}
