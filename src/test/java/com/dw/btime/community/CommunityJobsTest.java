package com.dw.btime.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.community.controller.CommunityCommentDetailActivity;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.community.controller.CommunityTopicDetailActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.adapter.holder.RelatedDetailViewHolder;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.FavoriteItemActivity;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.ICommunity;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.im.IMRoomMessage;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.CollectionListActivity;
import com.dw.btime.im.ContactListActivity;
import com.dw.btime.im.GroupChatListActivity;
import com.dw.btime.im.message.Message;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.event.TrialReport;
import com.dw.btime.dto.event.TrialScore;
import com.dw.btime.event.controller.activity.EventCreateReportActivity;
import com.dw.btime.event.controller.activity.EventPostListActivity;
import com.dw.btime.event.controller.activity.EventReportListActivity;
import com.dw.btime.event.controller.activity.EventPostRegCreateActivity;
import com.dw.btime.event.controller.activity.EventTopicListActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.library.ILibrary;
import com.dw.btime.dto.library.LibBaseItem;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.mall.controller.activity.MallUserLikeListActivity;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.recipe.EatStatus;
import com.dw.btime.dto.recipe.LibFood;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.mediapicker.GridViewSpecial;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.treasury.controller.activity.FavoriteNewsActivity;
import com.dw.btime.treasury.controller.activity.RecipeFavActivity;
import com.dw.btime.treasury.controller.activity.TreasuryAlbumActivity;
import com.dw.btime.treasury.controller.activity.TreasuryFavListActivity;
import com.dw.btime.treasury.controller.activity.TreasuryPageActivity;
import com.dw.btime.treasury.controller.activity.TreasuryWebActivity;
import com.dw.btime.treasury.view.PgntFoodItemView;
import com.dw.btime.treasury.view.TreasuryFoodItem;
import com.dw.core.utils.GsonUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import localserver.ApiServer;
import localserver.Area;
import localserver.CommunityArea;
import localserver.EventArea;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityJobsTest {
    private static ApiServer server;
    private static long uid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
        uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 100 * 86400000L), "f");
    }

    /** the device: its shared storage mounted with room to spare; native graphics ready */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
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

    /** tab 2's community page, from its two-tab title */
    public static void openCommunity(MainHomeTabActivity main) {
        AppDriver.tab(main, R.id.parent_tab);
        AppDriver.touch(main.findViewById(R.id.tv_tab_2)); // the two-tab title takes a finger's touch (its gesture detector)
        AppDriver.idle(); // a single tap is told from a double tap after a while
        AppDriver.frames(main); // the pager scrolls to the community page
    }

    /**
     * Job 37: the community tab lists the server's categories and posts; a post is liked, its author
     * followed, and commented on from its page (opened again, the page lists the comment; its three replies show apart on the comment's page);
     * a post's tag of two words opens its topic page; a poster's page heads it with the baby's age; a new post with text and a photo (picked, through the photo editor) goes up through the
     * upload service and shows on the user's own page and on the list another parent opens.
     */
    @Test
    public void job37Community() throws Exception {
        addPhoto("park.jpg");
        long other = server.users.addUser("13900000002", "secret2", "Ann");
        long hot = server.community.addCategory(4, "Hot"); // the category the app posts in
        server.community.addCategory("Sleep");
        // each poster's stage shows by the post: Ann is pregnant, due in 100 days (280 days in all); Leo's son is 14 months old
        server.babies.addPregnancy(other, new Date(System.currentTimeMillis() + 100 * 86400000L));
        long leo = server.users.addUser("13900000003", "secret3", "Leo");
        Calendar born = Calendar.getInstance();
        born.add(Calendar.MONTH, -14);
        server.babies.addBaby(leo, "Max", born.getTime(), "m");
        String leosText = "Max eats only bananas #Picky eaters#";
        server.community.addTag("Picky eaters", 0); // the editors' tag of two words
        server.community.addPost(leo, hot, leosText);
        server.community.addCategory(ICommunity.ReservedCategory.VIDEO, "Videos"); // the editors' videos tab
        server.community.addVideo(leo, ICommunity.ReservedCategory.VIDEO, "Max's first steps", server.files.put(new byte[64], ".mp4"));
        long annsPost = server.community.addPost(other, hot, "Our baby slept through the night").getId();
        MainHomeTabActivity main = AppDriver.signIn(server);
        openCommunity(main);
        View root = main.getWindow().getDecorView();
        String annsText = "Our baby slept through the night";
        AppDriver.await(() -> AppDriver.find(root, annsText) != null);
        String annsStage = main.getString(R.string.str_baby_due_time_type_2, (280 - 100) / 7, (280 - 100) % 7);
        String leosStage = main.getString(R.string.str_forum_topic_detail_baby_age_month, 14 / 12, 14 % 12);
        List<String> seen = AppDriver.look(main);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Hot", "Sleep", "Ann", annsText, annsStage, "Leo", leosStage)));
        View posts = main.findViewById(R.id.recycler_list);
        AppDriver.tap(AppDriver.row(posts, annsText).findViewById(R.id.btn_zan));
        AppDriver.await(() -> server.community.likes.get(annsPost).contains(uid));
        AppDriver.await(() -> AppDriver.find(AppDriver.row(posts, annsText).findViewById(R.id.btn_zan), "1") != null);
        AppDriver.tap(AppDriver.row(posts, annsText).findViewById(R.id.btn_follow));
        AppDriver.await(() -> server.community.follows(uid, other));

        // a comment on Ann's post from its page; the page, opened anew, lists it under the post's comments
        AppDriver.tapText(AppDriver.row(posts, annsText), annsText);
        CommunityTopicDetailActivity detail = AppDriver.follow(main, CommunityTopicDetailActivity.class);
        AppDriver.await(() -> AppDriver.find(detail.getWindow().getDecorView(), annsText) != null);
        AppDriver.tap(detail.findViewById(R.id.bottom_bar).findViewById(R.id.btn_comment));
        CommunityNewTopicActivity write = AppDriver.follow(detail, CommunityNewTopicActivity.class);
        ((EditText) write.findViewById(R.id.content_et)).setText("Ours too, since she turned one");
        AppDriver.tap(write.findViewById(R.id.title_bar_right));
        AppDriver.await(() -> write.isFinishing());
        Comment comment = server.community.commentsOf(annsPost, uid).get(0);
        assertEquals(uid, (long) comment.getUid());
        assertTrue(comment.getData(), comment.getData().contains("Ours too, since she turned one"));
        detail.finish();
        AppDriver.tapText(AppDriver.row(posts, annsText), annsText);
        CommunityTopicDetailActivity again = AppDriver.follow(main, CommunityTopicDetailActivity.class);
        AppDriver.await(() -> AppDriver.find(again.getWindow().getDecorView(), "Ours too, since she turned one") != null);
        List<String> page = AppDriver.look(again);
        assertTrue(page.toString(), page.containsAll(Arrays.asList(annsText, "Test parent", "Ours too, since she turned one")) && page.stream().anyMatch(t -> t.endsWith(annsStage)));
        again.finish();
        // three replies to the comment: its row shows two and "See all 3 replies", which opens the comment's page with all three apart
        List<String> replies = Arrays.asList("Same for us at ten months", "A warm bath helps", "Ours still wakes once");
        for (String reply : replies) {
            server.community.addReply(other, comment.getId(), reply);
        }
        AppDriver.idle(); // the post's row takes one tap per 400 ms
        AppDriver.tapText(AppDriver.row(posts, annsText), annsText);
        CommunityTopicDetailActivity replied = AppDriver.follow(main, CommunityTopicDetailActivity.class);
        String seeAll = replied.getResources().getQuantityString(R.plurals.str_community_reply_more_tip, 3, 3);
        View comments = replied.findViewById(R.id.recycler_list);
        AppDriver.await(() -> { // a finger's swipes down the page to the comment's "See all"
            comments.scrollBy(0, comments.getHeight() / 3);
            return AppDriver.seenFullHeight(AppDriver.find(comments, seeAll));
        });
        AppDriver.tapText(replied, seeAll);
        CommunityCommentDetailActivity opened = AppDriver.follow(replied, CommunityCommentDetailActivity.class);
        AppDriver.await(() -> AppDriver.find(opened.getWindow().getDecorView(), replies.get(2)) != null);
        List<String> thread = AppDriver.look(opened);
        assertTrue(thread.toString(), thread.containsAll(replies));
        opened.finish();
        // Leo answers Ann's reply; on the comment's page, opened again, the name he answers opens her page
        Reply thanks = server.community.addReply(leo, comment.getId(), "Thanks, we will try it");
        thanks.setReplyTo(server.community.repliesOf(comment.getId()).stream().filter(r -> r.getUid() == other).findFirst().get().getId());
        thanks.setUidTo(other);
        thanks.setUserToName("Ann");
        AppDriver.tapText(replied, seeAll);
        CommunityCommentDetailActivity reread = AppDriver.follow(replied, CommunityCommentDetailActivity.class);
        String toAnn = reread.getString(R.string.str_community_reply) + "Ann" + (reread.getString(R.string.str_community_maohao) + "Thanks, we will try it").trim();
        AppDriver.await(() -> AppDriver.find(reread.getWindow().getDecorView(), toAnn) != null);
        AppDriver.tapLink(AppDriver.find(reread.getWindow().getDecorView(), toAnn));
        MyCommunityActivity annsPage = AppDriver.follow(reread, MyCommunityActivity.class);
        AppDriver.await(() -> AppDriver.find(annsPage.getWindow().getDecorView(), "Ann") != null);
        annsPage.finish();
        reread.finish();
        replied.finish();
        AppDriver.tapText(AppDriver.row(posts, leosText), leosText);
        CommunityTopicDetailActivity leos = AppDriver.follow(main, CommunityTopicDetailActivity.class);
        AppDriver.await(() -> AppDriver.find(leos.getWindow().getDecorView(), leosText) != null);
        assertTrue(AppDriver.look(leos).stream().anyMatch(t -> t.endsWith(leosStage)));
        // its tag of two words opens the tag's page, which lists the posts that carry it
        AppDriver.tapLink(AppDriver.find(leos.getWindow().getDecorView(), leosText));
        PostTagHostActivity picky = AppDriver.follow(leos, PostTagHostActivity.class);
        AppDriver.await(() -> AppDriver.find(picky.getWindow().getDecorView(), leosText) != null);
        assertTrue(AppDriver.look(picky).contains(leosText));
        picky.finish();
        leos.finish();
        // Leo's own page (his name on his post): its head reads his son's stage as words, a space between year and months
        server.community.unflagged.add(leo); // his account was never flagged brand or personal: the page's answer leaves the flag out
        AppDriver.tap(AppDriver.row(posts, leosText).findViewById(R.id.displayName));
        MyCommunityActivity leosPage = AppDriver.follow(main, MyCommunityActivity.class);
        String leosAge = main.getString(R.string.str_forum_topic_detail_baby_age_3, 14 / 12).trim() + " " + main.getString(R.string.str_forum_topic_chat_baby_age_2, 14 % 12);
        AppDriver.await(() -> AppDriver.find(leosPage.getWindow().getDecorView(), "Leo") != null);
        List<String> head = AppDriver.look(leosPage);
        assertTrue(head.toString(), head.stream().anyMatch(t -> t.startsWith(leosAge)));
        assertTrue(head.toString(), head.contains("Leo")); // a personal head, with his name
        leosPage.finish();

        // a new post: the add button's menu, text, a photo from the device's gallery
        AppDriver.tap(root.findViewById(R.id.img_add_post));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppDriver.look(menu, "TopicPopupWindow");
        AppDriver.tap(menu.findViewById(R.id.rl_publish));
        CommunityNewTopicActivity topic = AppDriver.follow(main, CommunityNewTopicActivity.class);
        ((EditText) topic.findViewById(R.id.content_et)).setText("First walk in the park");
        // the editors' tag shows as a chip above the key bar, its words whole
        AppDriver.await(() -> AppDriver.find(topic.findViewById(R.id.topic_post_list), "#Picky eaters#") != null);
        AppDriver.look(topic);
        TextView chip = AppDriver.find(topic.findViewById(R.id.topic_post_list), "#Picky eaters#");
        assertTrue(AppDriver.seenFullHeight(chip) && chip.getHeight() >= chip.getLayout().getHeight() + chip.getTotalPaddingTop() + chip.getTotalPaddingBottom());
        AppDriver.tap(topic.findViewById(R.id.add_photo));
        AppDriver.idle();
        AppDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), topic.getString(R.string.str_babyinfo_dialog_choose));
        Intent pick = AppDriver.nextStarted(topic);
        MediaPicker picker = Robolectric.buildActivity(MediaPicker.class, pick).setup().get();
        GridViewSpecial grid = picker.findViewById(R.id.grid);
        AppDriver.await(() -> grid.getWidth() > 0);
        Method cellOf = GridViewSpecial.class.getDeclaredMethod("getCellRect", int.class);
        cellOf.setAccessible(true);
        Rect cell = (Rect) cellOf.invoke(grid, 0);
        // the grid draws its thumbnails itself (no child views): a finger's touch on the first one's select mark
        assertTrue(grid.isShown() && cell.width() > 0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, action, cell.right - 5 - grid.getScrollX(), cell.top + 5 - grid.getScrollY(), 0));
        }
        AppDriver.idle();
        AppDriver.tap(picker.findViewById(R.id.selected_photo_ok));
        // one photo goes through the photo editor first; the user takes it as it is
        PhotoEffectActivity edit = AppDriver.follow(picker, PhotoEffectActivity.class);
        AppDriver.tap(edit.findViewById(R.id.tv_save_result));
        AppDriver.returnResult(edit, picker);
        AppDriver.returnResult(picker, topic);
        AppDriver.look(topic);
        AppDriver.tap(topic.findViewById(R.id.title_bar_right));

        // the photo goes up through the upload service, then the post; the user's own page lists it
        MyCommunityActivity own = AppDriver.follow(topic, MyCommunityActivity.class);
        AppDriver.await(() -> server.community.posts.values().stream().anyMatch(p -> p.getUid() == uid));
        Post post = server.community.posts.values().stream().filter(p -> p.getUid() == uid).findFirst().get();
        assertEquals("First walk in the park", post.getPostDataList().get(0).getData());
        FileData photo = GsonUtil.createGson().fromJson(post.getPostDataList().get(1).getData(), FileData.class);
        assertEquals(CommunityArea.DATA_PHOTO, (int) post.getPostDataList().get(1).getType());
        assertEquals(600, (int) server.files.files.get(photo.getFid()).data.getWidth());
        AppDriver.await(() -> AppDriver.find(own.getWindow().getDecorView(), "First walk in the park") != null);
        assertTrue(AppDriver.look(own).contains("First walk in the park"));
        View mine = AppDriver.find(own.getWindow().getDecorView(), "First walk in the park");
        while (!(mine instanceof CommunityPostItemView)) {
            mine = (View) mine.getParent();
        }
        assertTrue(mine.findViewById(R.id.post_imgview).isShown());

        // Ann signs in and opens the community: her list holds the post, by its author with his stage (Mia, 100 days)
        own.finish();
        // the Videos tab lists the server's videos
        AppDriver.tapText(main, "Videos");
        AppDriver.await(() -> AppDriver.find(root, "Max's first steps") != null);
        assertTrue(AppDriver.look(main).contains("Max's first steps"));
        View video = AppDriver.find(root, "Max's first steps");
        while (video.findViewById(R.id.iv_thumb) == null) {
            video = (View) video.getParent();
        }
        assertTrue(video.findViewById(R.id.iv_thumb).isShown()); // with no animated preview its still picture shows
        AppDriver.signOut(main);
        MainHomeTabActivity anns = AppDriver.signIn("13900000002", "secret2");
        openCommunity(anns);
        View list = anns.findViewById(R.id.recycler_list);
        AppDriver.await(() -> AppDriver.find(list, "First walk in the park") != null);
        View row = AppDriver.row(list, "First walk in the park");
        String miasStage = anns.getString(R.string.str_forum_topic_detail_baby_age_2, 3);
        assertTrue(AppDriver.look(anns).containsAll(Arrays.asList("Hot", "First walk in the park", "Test parent", miasStage)));
        assertTrue(AppDriver.find(row, "Test parent") != null && AppDriver.find(row, miasStage) != null);
        AppDriver.signOut(anns);
    }

    /** a related post's row, bound again to a post whose author is not known, opens that post when its text is tapped */
    @Test
    public void relatedRowOpensItsOwnPost() {
        Post first = post(71, 501, "Naps got shorter");
        Post second = post(72, 502, "Teething again");
        MainHomeTabActivity page = AppDriver.signIn(server);
        View row = LayoutInflater.from(page).inflate(R.layout.item_topic_tag_related_detail, null);
        RelatedDetailViewHolder holder = new RelatedDetailViewHolder(row);
        long[] opened = new long[1];
        holder.setOnChildClickListener(new RelatedDetailViewHolder.OnRelatedChildClickListener() {
            @Override
            public void onContentTextClick(long postId) {
                opened[0] = postId;
            }

            @Override
            public void onAvatarClick(long userId) {
            }
        });
        CommunityUserCacheHelper users = new CommunityUserCacheHelper();
        User author = new User();
        author.setUid(501L);
        author.setDisplayName("Leo");
        users.addSingleUserCache(author); // only the first post's author is known
        holder.setInfo(new CommunityPostItem(0, first, page, users));
        holder.setInfo(new CommunityPostItem(0, second, page, users));
        row.findViewById(R.id.tv_topic_related_detail_content).performClick();
        assertEquals(72, opened[0]);
    }

    private static Post post(long id, long author, String text) {
        PostData data = new PostData();
        data.setType(CommunityArea.DATA_TEXT);
        data.setData(text);
        Post post = new Post();
        post.setId(id);
        post.setUid(author);
        post.setPostDataList(new ArrayList<>(Collections.singletonList(data)));
        return post;
    }

    /**
     * Job 38: the events list (the message tab's events group) shows the server's topics; a sign-up topic opens its
     * posts, the user joins with a post that is listed; a trial's reports list, and a report is added; a contest's
     * entry is liked (counted when the contest is opened again).
     */
    @Test
    public void job38Events() throws Exception {
        long ann = server.users.addUser("13900000003", "secret3", "Bea");
        EventTopic contest = server.events.addTopic("Baby smile contest", EventArea.TYPE_GAME);
        long beasEntry = server.events.addPost(ann, contest.getTid(), "Her first big smile").getPid();
        EventTopic trial = server.events.addTopic("Bath toys trial", EventArea.TYPE_GAME);
        server.events.addTrialForm(trial.getTid(), "Bath toys", "Fun");
        server.events.addReport(ann, trial.getTid(), report("Floats well", "Bright colours", "Fun", 4));
        // the editors' link to the trial's reports, listed with the topics
        EventTopic reportsLink = server.events.addTopic("Bath toys: the reports", 11);
        reportsLink.setActionUrl("qbb6url://module?module=event&sub_module=trialreport&tid=" + trial.getTid() + "&secret=" + trial.getSecret());
        EventTopic party = server.events.addTopic("Summer baby party", EventArea.TYPE_REGISTER);
        server.events.addPost(ann, party.getTid(), "Bea and her twins will come"); // another parent signed up before
        server.msg.addGroup(uid, 5, 3001, "Events"); // the events group of the message tab
        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.tab(main, R.id.msg_tab);
        AppDriver.await(() -> main.findViewById(R.id.group_list) != null && AppDriver.find(main.findViewById(R.id.group_list), "Events") != null);
        AppDriver.tapText(main, "Events");
        EventTopicListActivity topics = AppDriver.follow(main, EventTopicListActivity.class);
        ListView list = topics.findViewById(R.id.list);
        AppDriver.await(() -> list.getCount() > 2);
        AppDriver.look(topics); // a topic shows its banner and its counts
        AppDriver.tap(list.getChildAt(1)); // the newest topic (below a divider)
        EventPostListActivity postList = AppDriver.follow(topics, EventPostListActivity.class);
        View page = postList.getWindow().getDecorView();
        AppDriver.await(() -> AppDriver.find(page, "Bea and her twins will come") != null);
        assertTrue(AppDriver.look(postList).containsAll(Arrays.asList("Summer baby party", "Bea", "Bea and her twins will come")));
        // the user signs up with a post; the list shows both sign-ups
        AppDriver.tap(postList.findViewById(R.id.view_join));
        EventPostRegCreateActivity join = AppDriver.follow(postList, EventPostRegCreateActivity.class);
        ((EditText) join.findViewById(R.id.et_des)).setText("Two of us are coming");
        AppDriver.look(join);
        AppDriver.tap(join.findViewById(R.id.title_bar_right));
        AppDriver.returnResult(join, postList);
        assertEquals("Two of us are coming", server.events.posts.get(party.getTid()).get(0).getDes());
        assertEquals(uid, (long) server.events.posts.get(party.getTid()).get(0).getUid());
        AppDriver.await(() -> AppDriver.find(page, "Two of us are coming") != null);
        assertTrue(AppDriver.look(postList).containsAll(Arrays.asList("Test parent", "Two of us are coming", "Bea")));
        assertTrue(AppDriver.find(page, "Bea and her twins will come") != null); // the row below
        // signed up, the bar's button cancels the sign-up: it asks first; the user keeps it
        AppDriver.tap(postList.findViewById(R.id.view_join));
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.look(ask, "CancelSignUp").contains(postList.getString(R.string.str_event_cancel_joined_register_tip)));
        AppDriver.tapText(ask, postList.getString(R.string.str_cancel));
        assertEquals(2, server.events.posts.get(party.getTid()).size());
        postList.finish();
        // another parent signs up after the user: hers is now the newest sign-up
        long cy = server.users.addUser("13900000005", "secret5", "Cy");
        server.events.addPost(cy, party.getTid(), "Cy brings her son");
        // opened again from the topics, the topic lists the three sign-ups and knows the user signed up
        AppDriver.tap(list.getChildAt(1));
        EventPostListActivity again = AppDriver.follow(topics, EventPostListActivity.class);
        AppDriver.await(() -> AppDriver.find(again.getWindow().getDecorView(), "Two of us are coming") != null
                && AppDriver.find(again.getWindow().getDecorView(), "Bea and her twins will come") != null);
        AppDriver.await(() -> AppDriver.find(again.getWindow().getDecorView(), "Cy brings her son") != null); // the newest, at the top
        // this time the user confirms: the user's own sign-up (not the newest) leaves the server and the list, the other parents' stay
        AppDriver.tap(again.findViewById(R.id.view_join));
        View askAgain = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.tapText(askAgain, again.getString(R.string.str_ok));
        AppDriver.await(() -> server.events.posts.get(party.getTid()).size() == 2);
        assertEquals(cy, (long) server.events.posts.get(party.getTid()).get(0).getUid());
        assertEquals(ann, (long) server.events.posts.get(party.getTid()).get(1).getUid());
        AppDriver.await(() -> AppDriver.find(again.getWindow().getDecorView(), "Two of us are coming") == null);
        assertTrue(AppDriver.look(again).containsAll(Arrays.asList("Cy brings her son", "Bea and her twins will come")));
        again.finish();
        // opened once more, the topic lists the other parents' sign-ups only
        AppDriver.tap(list.getChildAt(1));
        EventPostListActivity after = AppDriver.follow(topics, EventPostListActivity.class);
        AppDriver.await(() -> AppDriver.find(after.getWindow().getDecorView(), "Bea and her twins will come") != null);
        assertFalse(AppDriver.look(after).contains("Two of us are coming"));
        after.finish();

        // the trial's reports: the link topic opens them; the user adds one
        AppDriver.await(() -> list.getCount() > 4);
        AppDriver.tap(list.getChildAt(3));
        AppDriver.idle();
        EventReportListActivity reportList = AppDriver.follow(topics, EventReportListActivity.class);
        View reportsPage = reportList.getWindow().getDecorView();
        AppDriver.await(() -> AppDriver.find(reportsPage, "Floats well") != null);
        assertTrue(AppDriver.look(reportList).containsAll(Arrays.asList("Bea", "Floats well")));
        AppDriver.tap(reportList.findViewById(R.id.tv_submit));
        EventCreateReportActivity create = AppDriver.follow(reportList, EventCreateReportActivity.class);
        ((SeekBar) create.findViewById(R.id.seek_bar)).setProgress(90);
        ((EditText) create.findViewById(R.id.et_exp)).setText("Our son loved the duck");
        ((EditText) create.findViewById(R.id.et_advance)).setText("Soft and safe");
        AppDriver.look(create);
        AppDriver.tap(create.findViewById(R.id.tv_submit));
        AppDriver.returnResult(create, reportList);
        TrialReport added = server.events.reports.get(trial.getTid()).get(0);
        assertEquals("Our son loved the duck", added.getTrialExperience());
        assertEquals(5, (int) added.getTrialScores().get(0).getScore());
        AppDriver.await(() -> AppDriver.find(reportsPage, "Our son loved the duck") != null);
        assertTrue(AppDriver.look(reportList).containsAll(Arrays.asList("Test parent", "Our son loved the duck", "Bea", "Floats well")));
        reportList.finish();

        // a contest's entry is liked: the server counts the like, and the contest opened again shows it
        list.setSelection(list.getCount() - 1); // the oldest topic, at the list's end
        AppDriver.frames(topics);
        AppDriver.tap(list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition()));
        EventPostListActivity entries = AppDriver.follow(topics, EventPostListActivity.class);
        AppDriver.await(() -> AppDriver.find(entries.getWindow().getDecorView(), "Her first big smile") != null);
        AppDriver.tap(AppDriver.row(entries.findViewById(R.id.list), "Her first big smile").findViewById(R.id.btn_like));
        AppDriver.await(() -> AppDriver.find(AppDriver.row(entries.findViewById(R.id.list), "Her first big smile").findViewById(R.id.tv_like), "1") != null); // the page's answer, before it is left
        assertTrue(server.events.likes.getOrDefault(beasEntry, Collections.emptySet()).contains(uid));
        entries.finish();
        AppDriver.tap(list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition()));
        EventPostListActivity entriesAgain = AppDriver.follow(topics, EventPostListActivity.class);
        AppDriver.idle(); // the page shows what it kept, then the server's first page
        AppDriver.await(() -> AppDriver.find(entriesAgain.getWindow().getDecorView(), "Her first big smile") != null);
        View entry = AppDriver.row(entriesAgain.findViewById(R.id.list), "Her first big smile");
        assertEquals("1", ((TextView) entry.findViewById(R.id.tv_like)).getText().toString());
    }

    /**
     * Job 53: a news article the user likes and a chat message the user collects are in the favorites,
     * which the mine tab's button (named by the server's self buttons) opens; liked articles, albums, recipes and
     * foods of more than a page each load whole.
     */
    @Test
    public void job53Favorites() {
        long dad = server.users.addUser("13900000004", "secret4", "Dad");
        long room = server.im.addRoom("Class 2 parents", dad, uid);
        IMRoomMessage note = new IMRoomMessage();
        note.setMid(Area.newId());
        note.setRoomId(room);
        note.setCreatedBy(dad);
        note.setCreationDate(System.currentTimeMillis());
        note.setType(Message.MessageType.MT_TEXT.getNumber());
        note.setContent("Pick-up is at four today");
        note.setStatus(0);
        server.im.roomMessages.get(room).add(note);
        server.lib.addCategory(ILibrary.CONTENT_TYPE_ARTICLE, ILibrary.CATEGORIES_ARTICLE_PARENTING, "Parenting");
        LibArticle article = server.lib.addArticle(ILibrary.CATEGORIES_ARTICLE_PARENTING, "Teething remedies", server.web.addPage("<html><body>Teething remedies</body></html>"));
        server.lib.addNews(article);
        SelfButtonDTO favorites = new SelfButtonDTO();
        favorites.setButtonType(1007);
        favorites.setTitle("My favorites");
        favorites.setLocal(true); // one of the app's own pages
        SelfButtonGroupDTO group = new SelfButtonGroupDTO();
        group.setButtonDTOS(Collections.singletonList(favorites));
        server.commons.buttonGroups.add(group);
        MainHomeTabActivity main = AppDriver.signIn(server);

        // the parenting news (through a push's link): a news article opens and is liked
        AppDriver.openLink(main, "qbb6url://module?module=lib&type=0");
        TreasuryPageActivity articles = AppDriver.follow(main, TreasuryPageActivity.class);
        AppDriver.await(() -> AppDriver.find(articles.getWindow().getDecorView(), "Teething remedies") != null);
        AppDriver.tapText(articles, "Teething remedies");
        TreasuryWebActivity web = AppDriver.follow(articles, TreasuryWebActivity.class);
        AppDriver.await(() -> web.findViewById(R.id.iv_fav_flag) != null);
        AppDriver.tap(web.findViewById(R.id.iv_fav_flag));
        // the page shows the like's answer (the app has taken it in), and the server keeps the like
        String likedPrompt = web.getString(R.string.str_article_favorite_succeed);
        AppDriver.await(() -> AppDriver.find(web.getWindow().getDecorView(), likedPrompt) != null);
        assertTrue(AppDriver.look(web).contains(likedPrompt));
        assertTrue(server.lib.liked(uid, ILibrary.CONTENT_TYPE_ARTICLE, article.getId()));
        web.finish();
        articles.finish();

        // the mine tab's favorites: the articles liked
        AppDriver.tab(main, R.id.more_tab);
        View root = main.getWindow().getDecorView();
        AppDriver.await(() -> AppDriver.find(root, "My favorites") != null);
        AppDriver.tapText(main, "My favorites");
        FavoriteItemActivity hub = AppDriver.follow(main, FavoriteItemActivity.class);
        AppDriver.look(hub);
        AppDriver.tap(hub.findViewById(R.id.tv_news));
        FavoriteNewsActivity liked = AppDriver.follow(hub, FavoriteNewsActivity.class);
        AppDriver.await(() -> AppDriver.find(liked.getWindow().getDecorView(), "Teething remedies") != null);
        assertTrue(AppDriver.look(liked).contains("Teething remedies"));
        liked.finish();

        // a room message the user collects (its long-press menu) is in the chat favorites
        AppDriver.tab(main, R.id.msg_tab);
        AppDriver.await(() -> main.findViewById(R.id.showPopIv) != null);
        AppDriver.tap(main.findViewById(R.id.showPopIv));
        AppDriver.tapText(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), main.getString(R.string.str_im_contact));
        ContactListActivity contacts = AppDriver.follow(main, ContactListActivity.class);
        AppDriver.tap(contacts.findViewById(R.id.group));
        GroupChatListActivity rooms = AppDriver.follow(contacts, GroupChatListActivity.class);
        AppDriver.await(() -> AppDriver.find(rooms.findViewById(R.id.list), "Class 2 parents") != null);
        AppDriver.tapText(rooms, "Class 2 parents");
        ChatActivity chat = AppDriver.follow(rooms, ChatActivity.class);
        AppDriver.await(() -> AppDriver.find(chat.findViewById(R.id.im_list), "Pick-up is at four today") != null);
        View message = AppDriver.find(chat.findViewById(R.id.im_list), "Pick-up is at four today");
        while (!message.isLongClickable()) {
            message = (View) message.getParent();
        }
        message.performLongClick(); // a finger's long press
        AppDriver.idle();
        AppDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.add_to_favorite));
        AppDriver.await(() -> server.im.collections.getOrDefault(uid, Collections.emptyList()).size() == 1);
        chat.finish();
        AppDriver.tap(hub.findViewById(R.id.tv_im));
        CollectionListActivity collected = AppDriver.follow(hub, CollectionListActivity.class);
        AppDriver.await(() -> AppDriver.find(collected.getWindow().getDecorView(), "Pick-up is at four today") != null);
        assertTrue(AppDriver.look(collected).contains("Pick-up is at four today"));
        collected.finish();

        // the user's own message, once the server took it under its id, is collected the same way
        AppDriver.tapText(rooms, "Class 2 parents");
        ChatActivity own = AppDriver.follow(rooms, ChatActivity.class);
        ((EditText) own.findViewById(R.id.content_et)).setText("I will bring the snacks");
        AppDriver.tap(own.findViewById(R.id.send));
        AppDriver.await(() -> server.im.roomMessages.get(room).size() == 2);
        long snacks = server.im.roomMessages.get(room).get(1).getMid();
        AppDriver.await(() -> com.dw.btime.engine.dao.ext.IMRoomMsgV1Dao.Instance().query(snacks) != null);
        AppDriver.idle();
        View mine = AppDriver.find(own.findViewById(R.id.im_list), "I will bring the snacks");
        while (!mine.isLongClickable()) {
            mine = (View) mine.getParent();
        }
        mine.performLongClick();
        AppDriver.idle();
        AppDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), own.getString(R.string.add_to_favorite));
        AppDriver.await(() -> server.im.collections.get(uid).size() == 2);
        own.finish();
        AppDriver.tap(hub.findViewById(R.id.tv_im));
        CollectionListActivity kept = AppDriver.follow(hub, CollectionListActivity.class);
        AppDriver.await(() -> AppDriver.find(kept.getWindow().getDecorView(), "I will bring the snacks") != null);
        assertTrue(AppDriver.look(kept).contains("Pick-up is at four today"));

        // a favorite removed from its long-press menu leaves the server and, opened again, the list
        View dads = AppDriver.find(kept.getWindow().getDecorView(), "Pick-up is at four today");
        while (!(dads.getParent() instanceof android.widget.ListView)) {
            dads = (View) dads.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) dads.getParent();
        int at = list.getPositionForView(dads); // a finger's long press on the row, as its list takes it
        list.getOnItemLongClickListener().onItemLongClick(list, dads, at, list.getItemIdAtPosition(at));
        AppDriver.idle();
        AppDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), kept.getString(R.string.favorite_remove));
        AppDriver.await(() -> AppDriver.find(kept.getWindow().getDecorView(), "Pick-up is at four today") == null); // the page's answer, before it is left
        assertEquals(1, server.im.collections.get(uid).size());
        assertEquals(snacks, (long) server.im.collections.get(uid).get(0).getMid());
        kept.finish();
        AppDriver.tap(hub.findViewById(R.id.tv_im));
        CollectionListActivity reopened = AppDriver.follow(hub, CollectionListActivity.class);
        AppDriver.await(() -> AppDriver.find(reopened.getWindow().getDecorView(), "I will bring the snacks") != null);
        assertFalse(AppDriver.look(reopened).contains("Pick-up is at four today"));

        // the liked news article is a liked article too
        AppDriver.tap(hub.findViewById(R.id.tv_article));
        TreasuryFavListActivity likedArticles = AppDriver.follow(hub, TreasuryFavListActivity.class);
        AppDriver.await(() -> AppDriver.find(likedArticles.getWindow().getDecorView(), "Teething remedies") != null);
        assertTrue(AppDriver.look(likedArticles).contains("Teething remedies"));
        likedArticles.finish();

        // a liked good's row in the favourite goods shows the good's first picture (a red one)
        long bib = server.mall.addItem("Cotton bib", 1250, 10);
        MallItemImg photo = new MallItemImg();
        photo.setUrl(server.files.url(server.files.put(AppDriver.png(Color.RED), ".png")));
        server.mall.items.get(bib).setItemImgs(new ArrayList<>(Collections.singletonList(photo)));
        server.mall.likes.put(uid, new ArrayList<>(Collections.singletonList(bib)));
        AppDriver.tap(hub.findViewById(R.id.tv_fav_good));
        MallUserLikeListActivity goods = AppDriver.follow(hub, MallUserLikeListActivity.class);
        AppDriver.await(() -> {
            if (AppDriver.find(goods.findViewById(R.id.list), "Cotton bib") == null) {
                return false;
            }
            View row = AppDriver.row(goods.findViewById(R.id.list), "Cotton bib"), thumb = row.findViewById(R.id.iv_thumb);
            int[] rowAt = new int[2], thumbAt = new int[2];
            row.getLocationInWindow(rowAt);
            thumb.getLocationInWindow(thumbAt);
            return AppDriver.draw(row).getPixel(thumbAt[0] - rowAt[0] + thumb.getWidth() / 2, thumbAt[1] - rowAt[1] + thumb.getHeight() / 2) == Color.RED;
        });
        assertTrue(AppDriver.look(goods).contains("Cotton bib"));
        goods.finish();

        // each kind of favourite with more than a page (20) loads whole: 22 more of each, liked from the 22nd
        // back to the 1st (so each list shows them 1 to 22), the list scrolled to its end shows the 22nd
        for (int i = 1; i <= 22; i++) {
            for (LibBaseItem item : Arrays.asList(server.lib.addArticle(0, "Article " + i, null), server.lib.addAlbum(0, "Album " + i),
                    server.lib.addRecipe("Recipe " + i, null), server.lib.addFood(0, "Food " + i, null))) {
                server.lib.likes.put(uid + "/" + item.getType() + "/" + item.getId(), (long) -i);
            }
        }
        int[] rows = {R.id.tv_article, R.id.tv_audio, R.id.tv_recipe, R.id.tv_food};
        for (int k = 0; k < rows.length; k++) {
            String last = new String[] {"Article", "Album", "Recipe", "Food"}[k] + " 22";
            AppDriver.tap(hub.findViewById(rows[k]));
            Class<? extends Activity> opened = rows[k] == R.id.tv_recipe ? RecipeFavActivity.class : TreasuryFavListActivity.class;
            Activity page = AppDriver.follow(hub, opened);
            ListView shown = AppDriver.find(page.getWindow().getDecorView(), ListView.class);
            AppDriver.await(() -> {
                shown.setSelection(shown.getCount() - 1); // a user's swipes to the end, which load the next page
                return AppDriver.seenFullHeight(AppDriver.find(shown, last));
            });
            if (rows[k] == R.id.tv_audio) { // an album with no tracks: its empty text covers its head, under its title
                AppDriver.tapText(page, last);
                TreasuryAlbumActivity album = AppDriver.follow(page, TreasuryAlbumActivity.class);
                AppDriver.await(() -> album.findViewById(R.id.empty).isShown());
                assertTrue(AppDriver.look(album).containsAll(Arrays.asList(album.getString(R.string.empty_prompt_no_data), last)));
                album.finish();
            }
            page.finish();
        }
    }

    /** the liked recipes' list (type 2) shows the recipes the user liked */
    @Test
    public void recipeFavoritesLoad() {
        LibRecipe recipe = server.lib.addRecipe("Carrot puree", null);
        String like = uid + "/" + recipe.getType() + "/" + recipe.getId();
        server.lib.likes.put(like, System.currentTimeMillis());
        try {
            MainHomeTabActivity main = AppDriver.signIn(server);
            TreasuryFavListActivity liked = Robolectric.buildActivity(TreasuryFavListActivity.class,
                    new Intent(main, TreasuryFavListActivity.class).putExtra("treasury_content_type", 2)).setup().get();
            AppDriver.await(() -> AppDriver.find(liked.getWindow().getDecorView(), "Carrot puree") != null);
        } finally {
            server.lib.likes.remove(like); // job 53 counts the liked recipes
        }
    }

    /** a food row bound again to a food without eat tags shows none of the food shown before */
    @Test
    public void foodRowReboundDropsOldEatTags() {
        Activity page = AppDriver.start();
        PgntFoodItemView row = (PgntFoodItemView) LayoutInflater.from(page).inflate(R.layout.pgnt_food_item_view, null);
        EatStatus less = new EatStatus();
        less.setEatType(2);
        less.setPeriodName("Pregnancy");
        LibFood shrimp = new LibFood();
        shrimp.setTitle("Shrimp");
        shrimp.setEatStatusList(new ArrayList<>(Collections.singletonList(less)));
        row.setInfo(new TreasuryFoodItem(8, shrimp));
        android.view.ViewGroup tags = row.findViewById(R.id.viewgroup);
        assertEquals(1, tags.getChildCount());
        LibFood rice = new LibFood();
        rice.setTitle("Rice");
        row.setInfo(new TreasuryFoodItem(8, rice));
        assertEquals(0, tags.getChildCount());
    }

    /** a trial report as a user writes it: experience, advantage and one factor's score */
    static TrialReport report(String experience, String advantage, String factor, int score) {
        TrialReport report = new TrialReport();
        report.setTrialExperience(experience);
        report.setAdvantage(advantage);
        TrialScore rating = new TrialScore();
        rating.setScoreFactor(factor);
        rating.setScore(score);
        report.setTrialScores(new ArrayList<>(Collections.singletonList(rating)));
        return report;
    }

    /** a photo in the device's media store as the camera leaves it (a 600 x 450 JPEG); gives its path */
    static String addPhoto(String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3388cc);
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        values.clear(); // what the media scanner fills in
        values.put(MediaStore.MediaColumns.WIDTH, 600);
        values.put(MediaStore.MediaColumns.HEIGHT, 450);
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.BUCKET_ID, new File(path).getParent().toLowerCase().hashCode());
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        resolver.update(uri, values, null, null);
        return path;
    }
}
