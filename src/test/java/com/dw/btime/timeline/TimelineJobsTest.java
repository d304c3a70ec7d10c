package com.dw.btime.timeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.view.BTBackgroundRecyclerView;
import com.dw.btime.AppDriver;
import com.dw.btime.CommentActivity;
import com.dw.btime.CreateActViewRangeActivity;
import com.dw.btime.EditActViewRangeActivity;
import com.dw.btime.SelectActPrivacyActivity;
import com.dw.btime.SelectBabyActivity;
import com.dw.btime.TimeLineStatisActivity;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.firsttime.FirstTimeActivity;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.holder.BabyListHolder;
import com.dw.btime.fragment.timeline.ActMoreViewHolder;
import com.dw.btime.fragment.timeline.ActivityStatItemViewHolder;
import com.dw.btime.media.largeview.MediaPickerLargeViewActivity;
import com.dw.btime.mediapicker.GridViewSpecial;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.timelinetag.TimelineTagListActivity;
import com.dw.btime.timelinetag.TimelineTagTypeActivity;
import com.dw.btime.timelinetag.TimelineWorksUploadListActivity;
import com.dw.btime.timelinetag.holder.WorksUploadListImgHolder;
import com.dw.btime.view.ActiListItemView;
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
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;
import java.util.function.Supplier;

import localserver.ApiServer;

/** Jobs 9-14: the timeline, adding a record, the upload engine, comments, visibility ranges and search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineJobsTest {
    private static final long HOUR = 3600000L;
    private static ApiServer server;
    private static long uid;
    private static long bid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
        uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        bid = server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 200 * 24 * HOUR), "f");
    }

    /** the device: its shared storage mounted with room to spare */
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

    /** Job 9: the head names the baby; her records on the server show as cards, newest first, and the more row pages on. */
    @Test
    public void timelineShowsRecordsNewestFirst() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) {
            server.actis.addText(bid, uid, "day " + i, new Date(now - 1000 * HOUR + i * HOUR));
        }
        RecyclerView list = openTimeline();
        AppDriver.await(() -> AppDriver.find(list, "Mia") != null); // the head names the baby
        assertTrue(AppDriver.look((MainHomeTabActivity) list.getContext()).contains("Mia"));
        List<String> stored = new ArrayList<>();
        server.actis.of(bid).forEach(a -> stored.add(a.getDes()));
        AppDriver.await(() -> cardCount(list) >= 20);
        assertEquals(stored.subList(0, 20), shown(list, stored));

        for (int page = 1; page * 20 < stored.size(); page++) { // the more row, until all are there
            int cards = cardCount(list);
            AppDriver.tap(row(list, h -> h instanceof ActMoreViewHolder));
            AppDriver.await(() -> cardCount(list) > cards);
        }
        assertEquals(stored, shown(list, stored));
        assertEquals(stored.size(), cardCount(list));
    }

    /** Job 10: a text record from the add action: an empty one is refused, a written one becomes the server's card, also on the second baby's timeline it was added to. */
    @Test
    public void textRecordBecomesServerCard() {
        long otto = server.babies.addBaby(uid, "Otto", new Date(System.currentTimeMillis() - 100 * 24 * HOUR), "m"); // the user's second baby
        RecyclerView list = openTimeline();
        MainHomeTabActivity main = (MainHomeTabActivity) list.getContext();
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(otto) != null);
        AddBabyRecorder recorder = openRecorder(main, R.id.iv_text, AddBabyRecorder.class);
        assertTrue(AppDriver.look(recorder).containsAll(Arrays.asList(recorder.getString(R.string.cancel), recorder.getString(R.string.str_save),
                recorder.getString(R.string.str_addnew_row_time), recorder.getString(R.string.str_addnew_row_privacy))));
        ((EditText) recorder.findViewById(R.id.et_des)).setText(""); // the field may hold the text last typed (a draft): the user clears it
        AppDriver.tapText(recorder, recorder.getString(R.string.str_save));
        AppDriver.idle();
        assertEquals(recorder.getString(R.string.error_add_new_no_des), ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.isFinishing());

        ((EditText) recorder.findViewById(R.id.et_des)).setText("first steps today");
        AppDriver.tapText(recorder, recorder.getString(R.string.str_addnew_row_sync)); // Otto ticked, saved
        SelectBabyActivity select = AppDriver.follow(recorder, SelectBabyActivity.class);
        AppDriver.look(select);
        Supplier<Object> ottoTick = () -> ((ImageView) AppDriver.row(select.findViewById(R.id.list), "Otto").findViewById(R.id.multi_select_flag_iv)).getDrawable().getCurrent().getConstantState();
        Object unticked = ottoTick.get();
        AppDriver.tapText(select, "Otto");
        assertNotSame("Otto's tick shows the same picture ticked as unticked", unticked, ottoTick.get());
        AppDriver.tapText(select, select.getString(R.string.str_sync_save));
        AppDriver.returnResult(select, recorder);
        AppDriver.tapText(recorder, recorder.getString(R.string.str_save));
        AppDriver.await(recorder::isFinishing);
        AppDriver.close(recorder); // as the system does: its onDestroy clears the text draft it keeps for the next record
        AppDriver.await(() -> cardOrNull(list, "first steps today") != null);
        assertTrue(shown(list, "first steps today"));
        AppDriver.await(() -> server.actis.of(bid).stream().anyMatch(a -> "first steps today".equals(a.getDes())));
        Activity stored = server.actis.of(bid).stream().filter(a -> "first steps today".equals(a.getDes())).findFirst().get();
        assertEquals(uid, (long) stored.getOwner());
        AppDriver.await(() -> card(list, "first steps today").getActId() == stored.getActid());
        Activity his = server.actis.of(otto).stream().filter(a -> "first steps today".equals(a.getDes())).findFirst()
                .orElseThrow(() -> new AssertionError("not added to Otto"));
        for (Activity record : new Activity[] {his, stored}) { // Otto's timeline (the title bar's baby button, his row) has his own record; back to Mia's
            openBaby(main, record == his ? "Otto" : "Mia");
            RecyclerView timeline = main.findViewById(R.id.timeline_list);
            AppDriver.await(() -> { ActiListItemView card = cardOrNull(timeline, "first steps today"); return card != null && card.getActId() == record.getActid(); });
        }
        assertTrue(his.getActid() != stored.getActid());
    }

    /** Job 11: a photo record's files go through the block upload into the server's file store; the record refers to them. */
    @Test
    public void photoRecordUploadsItsFiles() throws Exception {
        List<String> photos = Arrays.asList(addPhoto("park.jpg", 1), addPhoto("beach.jpg", 2));
        RecyclerView list = openTimeline();
        MainHomeTabActivity main = (MainHomeTabActivity) list.getContext();
        MediaPicker picker = openRecorder(main, R.id.iv_photo_and_video, MediaPicker.class);
        mark(picker, photos.size());
        String done = ((TextView) picker.findViewById(R.id.selected_photo_ok)).getText().toString(); // Preview: its OK counts the photos as the picker's
        AppDriver.tap(picker.findViewById(R.id.selected_photo_preview));
        MediaPickerLargeViewActivity preview = AppDriver.follow(picker, MediaPickerLargeViewActivity.class);
        assertTrue(done, done.contains("2") && AppDriver.look(preview).contains(done));
        assertEquals(1, Collections.frequency(AppDriver.look(preview), "1/2")); // one count, the top bar's: the page under it keeps its own hidden
        AppDriver.close(preview);
        AppDriver.tap(picker.findViewById(R.id.selected_photo_ok));
        AddBabyRecorder recorder = AppDriver.follow(picker, AddBabyRecorder.class);
        EditText des = recorder.findViewById(R.id.et_des); // the smiley switch over the text's keyboard opens the smileys in its place; one goes into the text
        shadowOf(recorder.getSystemService(InputMethodManager.class)).setSoftInputVisibilityHandler(shown -> keyboard(recorder, shown));
        AppDriver.touch(des);
        AppDriver.await(() -> recorder.findViewById(R.id.switch_iv).isShown());
        AppDriver.tap(recorder.findViewById(R.id.switch_iv));
        AppDriver.await(() -> recorder.findViewById(R.id.expression_bar).isShown());
        AppDriver.look(recorder);
        AppDriver.tap(((RecyclerView) recorder.findViewById(R.id.rv_expression)).getChildAt(0));
        assertEquals(1, des.getText().getSpans(0, des.length(), ImageSpan.class).length);
        des.setText("at the park");
        AppDriver.look(recorder);
        AppDriver.tapText(recorder, recorder.getString(R.string.str_save));
        AppDriver.await(recorder::isFinishing);
        AppDriver.close(recorder); // as the system does: its onDestroy clears the text draft it keeps for the next record

        AppDriver.await(() -> server.actis.of(bid).stream().anyMatch(a -> "at the park".equals(a.getDes())));
        Activity stored = server.actis.of(bid).stream().filter(a -> "at the park".equals(a.getDes())).findFirst().get();
        List<byte[]> uploaded = new ArrayList<>();
        for (ActivityItem item : stored.getItemList()) {
            FileData data = GsonUtil.createGson().fromJson(item.getData(), FileData.class);
            uploaded.add(server.files.files.get(data.getFid()).bytes);
        }
        assertEquals(2, uploaded.size());
        for (String photo : photos) {
            byte[] bytes = Files.readAllBytes(new File(photo).toPath());
            assertTrue(bytes.length > 128 * 1024); // more than one block
            assertTrue(uploaded.stream().anyMatch(u -> Arrays.equals(u, bytes)));
        }
        AppDriver.await(() -> card(list, "at the park").getActId() == stored.getActid());
        View card = card(list, "at the park"); // the card shows its two photos from the file server, and the text record after it
        AppDriver.await(() -> ((ImageView) card.findViewById(R.id.iv_thumb_0)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) card.findViewById(R.id.iv_thumb_1)).getDrawable() instanceof BitmapDrawable);
        list.scrollBy(0, card.getTop()); // the card at the list's top: its date, photos and text, then the next record
        assertTrue(AppDriver.look(main).contains("at the park"));
    }

    /** The picker's gallery while the phone's media scanner runs: its wait shows, and goes once the scan has finished. */
    @Test
    public void galleryWaitEndsWithTheScan() throws Exception {
        addPhoto("garden.jpg", 5);
        RecyclerView list = openTimeline();
        MediaPicker picker = openRecorder((MainHomeTabActivity) list.getContext(), R.id.iv_photo_and_video, MediaPicker.class);
        AppDriver.await(() -> picker.findViewById(R.id.grid).getWidth() > 0);
        Uri storage = Uri.fromFile(Environment.getExternalStorageDirectory()); // the system's broadcasts for the scan
        picker.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, storage));
        AppDriver.idle();
        android.app.Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        picker.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, storage));
        AppDriver.idle();
        assertFalse(wait.isShowing());
        assertTrue(picker.findViewById(R.id.grid).isShown());
    }

    /** Job 12: a card opens its comments; a comment and a quick like reach the server and show on the card. */
    @Test
    public void commentAndQuickLike() {
        long grandma = server.users.addUser("13800000002", "secret456", "Grandma");
        server.babies.addRelative(bid, grandma, 2, "Grandma", 2);
        Activity bath = server.actis.addText(bid, uid, "bath time", new Date());
        server.actis.addComment(bath.getActid(), grandma, "so cute");
        RecyclerView list = openTimeline();
        MainHomeTabActivity main = (MainHomeTabActivity) list.getContext();
        AppDriver.await(() -> cardOrNull(list, "bath time") != null);
        AppDriver.tap(card(list, "bath time"));
        Intent open = AppDriver.nextStarted(main);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        // the comments shown at once, and the page's own request for them answered (mState back to 0): a comment
        // sent while that request is out is dropped from the list its answer rebuilds
        AppDriver.await(() -> AppDriver.find(comments.getWindow().getDecorView(), "Grandma：so cute") != null && comments.mState == 0);
        assertTrue(AppDriver.look(comments).contains("Grandma：so cute"));

        ((EditText) comments.findViewById(R.id.comment)).setText("she loves water");
        AppDriver.tap(comments.findViewById(R.id.send));
        AppDriver.await(() -> AppDriver.find(comments.getWindow().getDecorView(), "Test parent：she loves water") != null);
        assertTrue(AppDriver.look(comments).contains("Test parent：she loves water"));
        for (int i = 0; i < 3; i++) { // like, take it back, like again
            AppDriver.tap(AppDriver.shown(comments.getWindow().getDecorView(), R.id.act_praise));
            AppDriver.tap(comments.findViewById(R.id.btn_like));
            int likes = i % 2 == 0 ? 1 : 0;
            AppDriver.await(() -> bath.getLikeList() != null && bath.getLikeList().size() == likes);
            AppDriver.idle(); // the app takes the server's answer
        }
        assertEquals(Arrays.asList("so cute", "she loves water"), Arrays.asList(bath.getCommentList().get(0).getText(), bath.getCommentList().get(1).getText()));
        assertEquals(IActivity.QUICKLIKE_ITEM_LOVE, (int) bath.getLikeList().get(0).getType());
        assertEquals(uid, (long) bath.getLikeList().get(0).getOwner());

        AppDriver.tap(comments.findViewById(R.id.title_bar_left));
        shadowOf(main).receiveResult(open, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        AppDriver.await(() -> cardOrNull(list, "Test parent：she loves water") != null);
        assertTrue(read(list).containsAll(Arrays.asList("Test parent：she loves water", "Grandma：so cute")));
        assertTrue(read(list).stream().anyMatch(t -> t.startsWith("Test parent") && !t.contains("water")));

        // the record's page deletes it from its more menu: the server's lists leave it, and the timeline after a refresh
        AppDriver.tap(card(list, "bath time"));
        CommentActivity page = Robolectric.buildActivity(CommentActivity.class, AppDriver.nextStarted(main)).setup().get();
        AppDriver.await(() -> page.mState == 0);
        // its emoji panel types into the comment field: two smileys, the second taken back with its delete key, sent
        AppDriver.tap(page.findViewById(R.id.iv_keyboard));
        RecyclerView smileys = page.findViewById(R.id.rv_expression);
        AppDriver.tap(smileys.getChildAt(0));
        AppDriver.tap(smileys.getChildAt(9));
        AppDriver.tap(page.findViewById(R.id.fl_delete));
        AppDriver.tap(page.findViewById(R.id.send));
        String code = page.getResources().getStringArray(R.array.qbb_custom_expression)[0];
        AppDriver.await(() -> bath.getCommentList().size() == 3 && code.equals(bath.getCommentList().get(2).getText()));
        AppDriver.tap(page.findViewById(R.id.title_bar_right));
        AppDriver.idle();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.look(menu, "more menu");
        AppDriver.tapText(menu, page.getString(R.string.str_share_v2_action_delete));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        AppDriver.await(page::isFinishing);
        assertEquals(IActivity.ACTIVITY_STATUS_DELETE, (int) bath.getStatus());
        assertFalse(server.actis.of(bid).contains(bath));
        server.actis.addText(bid, uid, "after the bath", new Date()); // shows once the refreshed list is the server's
        RecyclerView refreshed = openTimeline();
        AppDriver.await(() -> cardOrNull(refreshed, "after the bath") != null);
        assertTrue(read(refreshed).stream().noneMatch(t -> t.contains("bath time") || t.contains("she loves water")));
    }

    /** Job 12: a card's action bar: Comment opens the comment bar in the tabs' place, and the comment reaches the server and the card; Edit stores the record's new text. */
    @Test
    public void actionBarCommentAndEdit() {
        Activity nap = server.actis.addText(bid, uid, "nap time", new Date());
        RecyclerView list = openTimeline();
        MainHomeTabActivity main = (MainHomeTabActivity) list.getContext();
        View window = main.getWindow().getDecorView();
        AppDriver.await(() -> cardOrNull(list, "nap time") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the timeline sets its action bar up a second after it shows
        AppDriver.tap(card(list, "nap time").findViewById(R.id.act_praise));
        AppDriver.look(main);
        AppDriver.tap(main.findViewById(R.id.tv_comment));
        ((EditText) AppDriver.shown(window, R.id.comment)).setText("sleeps like a log");
        assertTrue(AppDriver.look(main).contains("sleeps like a log"));
        assertFalse(main.findViewById(R.id.main_radio).isShown());
        AppDriver.tap(AppDriver.shown(window, R.id.send));
        AppDriver.await(() -> nap.getCommentList() != null && "sleeps like a log".equals(nap.getCommentList().get(0).getText()));
        AppDriver.touch(list, list.getWidth() / 2f, list.getHeight() / 4f); // a touch on the timeline above the comment bar closes it
        AppDriver.await(() -> main.findViewById(R.id.main_radio).isShown());
        assertTrue(AppDriver.look(main).contains(main.getString(R.string.mine)));
        assertTrue(read(list).contains("Test parent：sleeps like a log"));

        AppDriver.tap(card(list, "nap time").findViewById(R.id.act_praise));
        AppDriver.tap(main.findViewById(R.id.tv_edit));
        AddBabyRecorder editor = AppDriver.follow(main, AddBabyRecorder.class);
        ((EditText) editor.findViewById(R.id.et_des)).setText("nap in the sun");
        AppDriver.look(editor);
        AppDriver.tapText(editor, editor.getString(R.string.str_save));
        AppDriver.await(editor::isFinishing);
        AppDriver.close(editor);
        AppDriver.await(() -> "nap in the sun".equals(server.actis.activities.get(nap.getActid()).getDes()));
        AppDriver.await(() -> cardOrNull(list, "nap in the sun") != null && AppDriver.look(main).stream().noneMatch(t -> t.contains("pload")));
        assertTrue(read(list).containsAll(Arrays.asList("nap in the sun", "Test parent：sleeps like a log")));
    }

    /** Job 13: a record saved visible to a new group of relatives only: the group is made on the server and the record reaches only them. */
    @Test
    public void recordVisibleToNewRangeOnly() {
        long[] others = new long[3];
        for (int i = 0; i < others.length; i++) {
            others[i] = server.users.addUser("1390000000" + i, "secret" + i, "Relative " + i);
            server.babies.addRelative(bid, others[i], 2 + i, "Relative " + i, 2);
        }
        RecyclerView list = openTimeline();
        MainHomeTabActivity main = (MainHomeTabActivity) list.getContext();
        AddBabyRecorder recorder = openRecorder(main, R.id.iv_text, AddBabyRecorder.class);
        ((EditText) recorder.findViewById(R.id.et_des)).setText("only for some");
        // the privacy page lists the ranges the app keeps, then builds its list anew, ticks dropped, on the server's answer to
        // its own request, which shows nowhere on it: the ticks wait for the app's ranges to take that answer in (the
        // recorder's answer first, so that one is not taken for it)
        ActivityMgr ranges = BTEngine.singleton().getActivityMgr();
        AppDriver.await(() -> ranges.getActivityViewRange(uid, bid, -1000L) != null);
        List<ActivityViewRange> kept = ranges.getActivityViewRanges(uid, bid);
        AppDriver.tapText(recorder, recorder.getString(R.string.str_addnew_row_privacy));
        Intent select = AppDriver.nextStarted(recorder);
        SelectActPrivacyActivity privacy = Robolectric.buildActivity(SelectActPrivacyActivity.class, select).setup().get();
        ListView relatives = privacy.findViewById(R.id.list);
        AppDriver.await(() -> scrollTo(relatives, "Relative 2") != null && ranges.getActivityViewRanges(uid, bid) != kept);
        AppDriver.idle(); // the list as the server gives it
        AppDriver.look(privacy);
        for (String name : new String[] {"Relative 0", "Relative 1"}) {
            AppDriver.tap(scrollTo(relatives, name));
        }
        AppDriver.tap(privacy.findViewById(R.id.title_bar_right));
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AppDriver.look(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "SaveGroupDialog");
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv)); // save the group
        Intent create = AppDriver.nextStarted(privacy);
        CreateActViewRangeActivity group = Robolectric.buildActivity(CreateActViewRangeActivity.class, create).setup().get();
        ((EditText) group.findViewById(R.id.et_input)).setText("close family");
        AppDriver.look(group);
        AppDriver.tap(group.findViewById(R.id.title_bar_right));
        AppDriver.await(group::isFinishing);
        shadowOf(privacy).receiveResult(create, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        AppDriver.await(privacy::isFinishing);
        shadowOf(recorder).receiveResult(select, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        AppDriver.idle();
        assertTrue(AppDriver.look(recorder).contains("close family"));
        AppDriver.tapText(recorder, recorder.getString(R.string.str_addnew_row_privacy)); // opened again: the group is chosen, the relatives' rows folded
        SelectActPrivacyActivity chosen = Robolectric.buildActivity(SelectActPrivacyActivity.class, AppDriver.nextStarted(recorder)).setup().get();
        AppDriver.idle();
        assertFalse(AppDriver.look(chosen).contains("Relative 0"));
        AppDriver.close(chosen);
        ActivityViewRange range = server.actis.ranges.values().stream().filter(r -> "close family".equals(r.getName())).findFirst().get();
        assertEquals(new java.util.HashSet<>(Arrays.asList(uid, others[0], others[1])), new java.util.HashSet<>(range.getUidList()));
        // the group's "..." on "Who can see it": its edit page holds the name and both members; an empty name is refused,
        // then it is renamed, Relative 0 is taken off and it is saved from the title bar
        AppDriver.tapText(recorder, recorder.getString(R.string.str_addnew_row_privacy));
        SelectActPrivacyActivity groups = Robolectric.buildActivity(SelectActPrivacyActivity.class, AppDriver.nextStarted(recorder)).setup().get();
        AppDriver.idle();
        AppDriver.tap(AppDriver.find(AppDriver.row(groups.findViewById(R.id.list), "close family"), "..."));
        EditActViewRangeActivity edit = Robolectric.buildActivity(EditActViewRangeActivity.class, AppDriver.nextStarted(groups)).setup().get();
        assertTrue(AppDriver.look(edit).containsAll(Arrays.asList("close family", "Members (2)", "Relative 0", "Relative 1")));
        ((EditText) edit.findViewById(R.id.et_input)).setText("");
        AppDriver.tap(edit.findViewById(R.id.title_bar_right));
        assertEquals("Name the group", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_input)).setText("grandparents");
        AppDriver.idle(); // the title bar takes one tap per 400 ms
        edit.onBackPressed(); // back with the new name: the page asks before it drops it, and stays
        assertFalse(edit.isFinishing());
        assertTrue(AppDriver.look(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "DiscardDialog").contains(edit.getString(R.string.str_view_range_back_tip)));
        ShadowDialog.getLatestDialog().onBackPressed();
        AppDriver.tap(scrollTo(edit.findViewById(R.id.list), "Relative 0"));
        assertTrue(AppDriver.look(edit).contains("Members (1)"));
        AppDriver.tap(edit.findViewById(R.id.title_bar_right));
        AppDriver.await(edit::isFinishing);
        AppDriver.close(edit);
        assertTrue(AppDriver.look(groups).contains("grandparents")); // read back: the row's new name, and its page
        AppDriver.tap(AppDriver.find(AppDriver.row(groups.findViewById(R.id.list), "grandparents"), "..."));
        edit = Robolectric.buildActivity(EditActViewRangeActivity.class, AppDriver.nextStarted(groups)).setup().get();
        List<String> reread = AppDriver.look(edit);
        assertTrue(reread.containsAll(Arrays.asList("grandparents", "Members (1)", "Relative 1")) && !reread.contains("Relative 0"));
        AppDriver.close(edit);
        AppDriver.tap(groups.findViewById(R.id.title_bar_right)); // Done: the record goes to the group as it now is
        AppDriver.returnResult(groups, recorder);
        assertTrue(AppDriver.look(recorder).contains("grandparents"));
        assertEquals("grandparents", range.getName());
        assertEquals(new java.util.HashSet<>(Arrays.asList(uid, others[1])), new java.util.HashSet<>(range.getUidList()));

        AppDriver.tapText(recorder, recorder.getString(R.string.str_save));
        AppDriver.await(recorder::isFinishing);
        AppDriver.close(recorder);
        AppDriver.await(() -> server.actis.of(bid).stream().anyMatch(a -> "only for some".equals(a.getDes())));
        Activity stored = server.actis.of(bid).stream().filter(a -> "only for some".equals(a.getDes())).findFirst().get();
        assertTrue(server.actis.sees(stored, others[1]));
        assertFalse(server.actis.sees(stored, others[0]) || server.actis.sees(stored, others[2]));
        AppDriver.await(() -> cardOrNull(list, "only for some") != null);
    }

    /** Job 14: the timeline's search finds records by their text and its calendar a day's records two months back; tags, works, first times and a past year's statistics list what the server holds; a default first-time row and a first time the user names read "First time <words>". */
    @Test
    public void searchTagsWorksFirstsAndStatistics() throws Exception {
        Activity swim = server.actis.addText(bid, uid, "first swim in the lake", new Date(System.currentTimeMillis() - 2 * HOUR));
        server.actis.tag(swim, "water");
        String firstSwim = "First time swim"; // the editors' words
        server.actis.firstTime(swim, firstSwim);
        Activity drawing = server.actis.addText(bid, uid, "a drawing of the lake", new Date(System.currentTimeMillis() - 3 * HOUR));
        server.actis.tag(drawing, "water");
        for (int i = 0; i < 21; i++) { // a full first page of this month, so the past year shows as a statistics row
            server.actis.addText(bid, uid, "tea " + i, new Date(System.currentTimeMillis() - (4 + i) * HOUR));
        }
        server.actis.addText(bid, uid, "last year's walk", new Date(System.currentTimeMillis() - 366 * 24 * HOUR));
        List<String> lake = Arrays.asList("first swim in the lake", "a drawing of the lake");
        server.tips.worksWall.put(bid, true); // the baby's timeline shows its works
        RecyclerView list = openTimeline();
        MainHomeTabActivity main = (MainHomeTabActivity) list.getContext();
        AppDriver.await(() -> cardOrNull(list, "first swim in the lake") != null); // the timeline has the server's records
        // the works page, with no works yet, shows the editors' example pictures; its Add opens the upload list
        server.actis.workExamples.addAll(Arrays.asList(server.files.url(server.files.put(AppDriver.png(Color.RED), ".png")),
                server.files.url(server.files.put(AppDriver.png(Color.BLUE), ".png"))));
        AppDriver.await(() -> header(list, R.id.works_view).isShown());
        AppDriver.tap(header(list, R.id.works_view));
        ActiListContainerActivity noWorks = Robolectric.buildActivity(ActiListContainerActivity.class, AppDriver.nextStarted(main)).setup().get();
        ImageView example = noWorks.findViewById(R.id.works_tag_activity_recommend_iv_2);
        AppDriver.await(() -> example.isShown() && example.getDrawable() instanceof BitmapDrawable);
        AppDriver.look(noWorks);
        // its upload list shows the baby's photo records, newest first, each ticked: the older ones unticked, the two newest go to the works
        List<String> photoWorks = Arrays.asList("sandcastle", "paper boat", "muddy boots");
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888); // landscape, so each card fits the window
        photo.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        for (int i = 0; i < 3; i++) {
            server.actis.addMedia(bid, uid, photoWorks.get(i), new Date(System.currentTimeMillis() - (i + 1) * 60000L), server.files.put(jpeg.toByteArray(), ".jpg"));
        }
        AppDriver.tap(noWorks.findViewById(R.id.works_add_tv_style_b));
        TimelineWorksUploadListActivity upload = AppDriver.follow(noWorks, TimelineWorksUploadListActivity.class);
        RecyclerView photos = upload.findViewById(R.id.timeline_works_upload_list_view);
        long photoRecords = server.actis.of(bid).stream().filter(a -> a.getItemList().stream().anyMatch(i -> i.getType() == IActivity.ITEM_TYPE_PHOTO)).count();
        AppDriver.await(() -> { // the server's answer has filled the list with them all
            int[] seen = {0};
            return rowOrNull(photos, h -> h instanceof WorksUploadListImgHolder && ++seen[0] == photoRecords) != null;
        });
        for (int n = 2; n < photoRecords; n++) {
            int[] seen = {0};
            int nth = n;
            View older = row(photos, h -> h instanceof WorksUploadListImgHolder && seen[0]++ == nth);
            AppDriver.touch(older, older.getWidth() - 5, 5);
        }
        assertTrue(AppDriver.look(upload).contains(upload.getString(R.string.select_photo_format_1, 2)));
        AppDriver.tap(upload.findViewById(R.id.timeline_works_upload_add));
        AppDriver.await(upload::isFinishing);
        AppDriver.close(noWorks, upload);
        server.actis.tag(drawing, main.getString(R.string.str_add_new_works)); // the drawing becomes a work
        holderAt(list, list.getAdapter().getItemCount() - 1); // scrolled down, the title bar with its search shows
        AppDriver.idle();
        AppDriver.tap((View) main.findViewById(R.id.title_bar).findViewById(R.id.search_iv).getParent());
        ActiListContainerActivity search = Robolectric.buildActivity(ActiListContainerActivity.class, AppDriver.nextStarted(main)).setup().get();
        AppDriver.look(search);
        // the search's calendar: a day two months back, tapped on its month (seven days a row), opens its records
        Calendar back = Calendar.getInstance();
        back.add(Calendar.MONTH, -2);
        back.set(Calendar.DAY_OF_MONTH, 20);
        server.actis.addText(bid, uid, "kite on the hill", back.getTime());
        AppDriver.tap(search.findViewById(R.id.calendar_tv));
        ActiListContainerActivity calendar = AppDriver.follow(search, ActiListContainerActivity.class);
        back.set(Calendar.DAY_OF_MONTH, 1);
        String monthTitle = new SimpleDateFormat(calendar.getString(R.string.str_pgnt_moth_picker_title)).format(back.getTime());
        AppDriver.await(() -> rowOrNull(calendar.findViewById(R.id.recycler_list), h -> AppDriver.find(h.itemView, monthTitle) != null) != null);
        View days = row(calendar.findViewById(R.id.recycler_list), h -> AppDriver.find(h.itemView, monthTitle) != null).findViewById(R.id.date_grid);
        AppDriver.await(() -> AppDriver.row(days, "20").isEnabled()); // the day has records
        AppDriver.look(calendar);
        AppDriver.tap(AppDriver.row(days, "20"));
        ActiListContainerActivity dayRecords = AppDriver.follow(calendar, ActiListContainerActivity.class);
        AppDriver.await(() -> cardOrNull(dayRecords.findViewById(R.id.list), "kite on the hill") != null);
        AppDriver.close(calendar, dayRecords);
        AppDriver.tap(search.findViewById(R.id.tag_tv));
        TimelineTagTypeActivity tags = Robolectric.buildActivity(TimelineTagTypeActivity.class, AppDriver.nextStarted(search)).setup().get();
        RecyclerView tagList = tags.findViewById(R.id.tag_type_list);
        AppDriver.await(() -> rowOrNull(tagList, h -> AppDriver.find(h.itemView, "water") != null) != null);
        View water = row(tagList, h -> AppDriver.find(h.itemView, "water") != null);
        assertTrue(AppDriver.find(water, tags.getString(R.string.str_timeline_tag_by_type_nume, 2)) != null);
        assertTrue(AppDriver.look(tags).containsAll(Arrays.asList("water", tags.getString(R.string.str_add_new_works)))); // a row each, on one page
        AppDriver.tap(water);
        ActiListContainerActivity tagged = Robolectric.buildActivity(ActiListContainerActivity.class, AppDriver.nextStarted(tags)).setup().get();
        RecyclerView taggedList = tagged.findViewById(R.id.list);
        AppDriver.await(() -> cardCount(taggedList) == 2);
        assertEquals(lake, shown(taggedList, lake));
        ActiListItemView drawingCard = card(taggedList, "a drawing of the lake"); // the card shows both its tags whole, side by side
        Arrays.asList("water", tags.getString(R.string.str_add_new_works)).forEach(tag -> AppDriver.seenWhole(AppDriver.find(drawingCard, tag)));

        ((EditText) search.findViewById(R.id.key_et)).setText("lake");
        AppDriver.tap(search.findViewById(R.id.search_tv));
        RecyclerView found = search.findViewById(R.id.list);
        AppDriver.await(() -> cardCount(found) == 2);
        assertEquals(lake, shown(found, lake));

        AppDriver.await(() -> header(list, R.id.works_view).isShown());
        AppDriver.tap(header(list, R.id.works_view));
        ActiListContainerActivity works = Robolectric.buildActivity(ActiListContainerActivity.class, AppDriver.nextStarted(main)).setup().get();
        RecyclerView worksList = works.findViewById(R.id.list);
        AppDriver.await(() -> cardCount(worksList) == 3);
        assertEquals(Arrays.asList("a drawing of the lake"), shown(worksList, lake));
        assertEquals(photoWorks.subList(0, 2), shown(worksList, photoWorks));

        AppDriver.tap(header(list, R.id.first_time_view));
        FirstTimeActivity firsts = Robolectric.buildActivity(FirstTimeActivity.class, AppDriver.nextStarted(main)).setup().get();
        RecyclerView firstList = ((BTBackgroundRecyclerView) firsts.findViewById(R.id.bt_list)).getListView();
        AppDriver.await(() -> rowOrNull(firstList, h -> AppDriver.find(h.itemView, firstSwim) != null) != null);
        assertTrue(read(firstList).containsAll(Arrays.asList(firstSwim, "first swim in the lake")));
        addPhoto("pool.jpg", 3); // the default swim row (the editors' words are not its own) asks for photos; the recorder's tag is the row's
        addPhoto("slide.jpg", 4); // two, so none goes through the photo editor
        String swimming = firsts.getString(R.string.str_ft_swim_default);
        AppDriver.look(firsts);
        AppDriver.tap(row(firstList, h -> AppDriver.find(h.itemView, swimming) != null));
        MediaPicker poolPicker = AppDriver.follow(firsts, MediaPicker.class);
        pick(poolPicker, 2);
        AddBabyRecorder poolRecorder = AppDriver.follow(poolPicker, AddBabyRecorder.class);
        assertTrue(AppDriver.look(poolRecorder).contains(swimming));
        AppDriver.close(poolPicker, poolRecorder);
        AppDriver.tap(firsts.findViewById(R.id.title_bar_right)); // Add: a new first time's tag, its First time box ticked until tapped
        TimelineTagListActivity newFirst = AppDriver.follow(firsts, TimelineTagListActivity.class);
        TextView firstBox = newFirst.findViewById(R.id.ft_check_tv);
        assertEquals(R.drawable.ic_ft_checked, shadowOf(firstBox.getCompoundDrawables()[0]).getCreatedFromResId());
        AppDriver.look(newFirst);
        AppDriver.tap(firstBox);
        assertEquals(R.drawable.ic_ft_unchecked, shadowOf(firstBox.getCompoundDrawables()[0]).getCreatedFromResId());
        AppDriver.look(newFirst);
        AppDriver.tap(firstBox); // ticked again, a first time the user names goes to the recorder
        ((EditText) newFirst.findViewById(R.id.ft_input)).setText("bubbles");
        AppDriver.tapText(newFirst, newFirst.getString(R.string.select_next_step));
        AddBabyRecorder recorder = AppDriver.follow(newFirst, AddBabyRecorder.class);
        ((EditText) recorder.findViewById(R.id.et_des)).setText("blowing bubbles");
        assertTrue(AppDriver.look(recorder).contains("First time bubbles"));
        for (String tag : Arrays.asList("duck pond", "windy Sunday")) { // the Tags tag, twice: a tag typed on its page, confirmed in the title bar, joins the record
            AppDriver.tapText(recorder, recorder.getString(R.string.str_ft_tag_title));
            TimelineTagListActivity tagPage = AppDriver.follow(recorder, TimelineTagListActivity.class);
            ((EditText) tagPage.findViewById(R.id.ft_input)).setText(tag);
            AppDriver.tap(tagPage.findViewById(R.id.title_bar_right));
            AppDriver.returnResult(tagPage, recorder);
            AppDriver.close(tagPage);
        }
        List<String> bubblesTags = Arrays.asList("First time bubbles", "duck pond", "windy Sunday");
        assertTrue(AppDriver.look(recorder).containsAll(bubblesTags));
        AppDriver.tapText(recorder, recorder.getString(R.string.str_save));
        AppDriver.await(recorder::isFinishing);
        AppDriver.close(newFirst, recorder);
        AppDriver.await(() -> server.actis.of(bid).stream().anyMatch(a -> "blowing bubbles".equals(a.getDes())));
        Activity bubbles = server.actis.of(bid).stream().filter(a -> "blowing bubbles".equals(a.getDes())).findFirst().get();
        assertTrue(bubbles.getItemList().stream().anyMatch(i -> i.getType() == IActivity.ITEM_TYPE_FIRSTTIME
                && "First time bubbles".equals(GsonUtil.createGson().fromJson(i.getData(), FirstTimeData.class).getDes())));
        assertTrue(bubbles.getItemList().stream().anyMatch(i -> i.getType() == IActivity.ITEM_TYPE_TAG
                && "duck pond".equals(GsonUtil.createGson().fromJson(i.getData(), TagData.class).getName())));
        AppDriver.await(() -> rowOrNull(firstList, h -> AppDriver.find(h.itemView, "First time bubbles") != null) != null);
        AppDriver.look(firsts);
        AppDriver.await(() -> cardOrNull(list, "windy Sunday") != null); // its timeline card shows each of its tags whole (side by side, the last on a second line), inside the card
        ActiListItemView bubblesCard = card(list, "blowing bubbles");
        list.scrollBy(0, bubblesCard.getTop());
        bubblesTags.forEach(tag -> AppDriver.seenWhole(AppDriver.find(bubblesCard, tag)));
        assertTrue(AppDriver.look(main).containsAll(bubblesTags));

        // the past year's row (its year's last two digits and the year unit) opens the year's months
        String year = String.valueOf(java.time.Year.now().getValue() - 1).substring(2);
        View yearRow = row(list, h -> h instanceof ActivityStatItemViewHolder && AppDriver.find(h.itemView, year) != null
                && AppDriver.find(h.itemView, main.getString(R.string.year)) != null);
        AppDriver.look(main);
        AppDriver.tap(yearRow);
        TimeLineStatisActivity statis = Robolectric.buildActivity(TimeLineStatisActivity.class, AppDriver.nextStarted(main)).setup().get();
        RecyclerView months = statis.findViewById(R.id.list);
        AppDriver.await(() -> rowOrNull(months, h -> AppDriver.find(h.itemView, "last year's walk") != null) != null);
        assertTrue(read(months).contains("last year's walk"));
    }

    /** Job 14: on the recorder of a baby old enough for artwork, marked as artwork, a tag edited on its page is renamed and the artwork mark stays. */
    @Test
    public void editedTagKeepsTheArtworkMark() {
        long leo = server.babies.addBaby(uid, "Leo", new Date(System.currentTimeMillis() - 600 * 24 * HOUR), "m"); // over a year and a half
        MainHomeTabActivity main = (MainHomeTabActivity) openTimeline().getContext();
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(leo) != null);
        openBaby(main, "Leo");
        AddBabyRecorder recorder = openRecorder(main, R.id.iv_text, AddBabyRecorder.class);
        String artwork = recorder.getString(R.string.str_add_new_works);
        AppDriver.tapText(recorder, recorder.getString(R.string.str_add_new_mark_works));
        for (String tag : new String[] {null, "puddles"}) { // a tag added from the Tags tag, then the same tag edited from its own
            AppDriver.tapText(recorder, tag == null ? recorder.getString(R.string.str_ft_tag_title) : tag);
            TimelineTagListActivity tagPage = AppDriver.follow(recorder, TimelineTagListActivity.class);
            ((EditText) tagPage.findViewById(R.id.ft_input)).setText(tag == null ? "puddles" : "rain boots");
            AppDriver.tap(tagPage.findViewById(R.id.title_bar_right));
            AppDriver.returnResult(tagPage, recorder);
            AppDriver.close(tagPage);
        }
        List<String> seen = AppDriver.look(recorder);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("rain boots", artwork)) && !seen.contains("puddles"));
        AppDriver.close(recorder);
        openBaby(main, "Mia"); // back on Mia's timeline for the other jobs
    }

    /** Job 14: a work that was also a first time, its first time since taken off, is still among the works after the first times are refreshed. */
    @Test
    public void workStaysAfterFirstTimesRefresh() {
        long now = System.currentTimeMillis();
        Activity climbing = server.actis.addText(bid, uid, "up the climbing frame", new Date(now - 3 * 60000L));
        server.actis.firstTime(climbing, "First time climbing");
        Activity painting = server.actis.addText(bid, uid, "a painting of the sea", new Date(now - 4 * 60000L));
        server.actis.firstTime(painting, "First time painting");
        server.actis.tag(painting, RuntimeEnvironment.getApplication().getString(R.string.str_add_new_works)); // the painting is a work too
        Activity song = server.actis.addText(bid, uid, "sang a whole song", new Date(now - 5 * 60000L));
        server.actis.firstTime(song, "First time song");
        RecyclerView list = openTimeline();
        MainHomeTabActivity main = (MainHomeTabActivity) list.getContext();
        AppDriver.await(() -> cardOrNull(list, "a painting of the sea") != null); // the phone has the three records
        painting.getItemList().removeIf(i -> i.getType() == IActivity.ITEM_TYPE_FIRSTTIME); // on another phone its first time is taken off
        AppDriver.tap(header(list, R.id.first_time_view));
        FirstTimeActivity firsts = Robolectric.buildActivity(FirstTimeActivity.class, AppDriver.nextStarted(main)).setup().get();
        RecyclerView firstList = ((BTBackgroundRecyclerView) firsts.findViewById(R.id.bt_list)).getListView();
        AppDriver.await(() -> rowOrNull(firstList, h -> AppDriver.find(h.itemView, "First time climbing") != null) != null
                && rowOrNull(firstList, h -> AppDriver.find(h.itemView, "First time painting") != null) == null); // the server's first times, the painting not among them
        AppDriver.close(firsts);
        // the works page, opened now, first lists the works the phone holds (its manager's list): the painting is one
        List<String> works = new ArrayList<>();
        List<Activity> held = BTEngine.singleton().getActivityMgr().getWorkList(bid);
        if (held != null) {
            held.forEach(a -> works.add(a.getDes()));
        }
        assertTrue(works.toString(), works.contains("a painting of the sea"));
    }

    /** the baby tab's row of the named baby, tapped: the main tabs show that baby's timeline */
    static void openBaby(MainHomeTabActivity main, String name) {
        AppDriver.tapText(main, main.getString(R.string.str_baby));
        RecyclerView babies = main.findViewById(R.id.babylist);
        Predicate<RecyclerView.ViewHolder> named = h -> h instanceof BabyListHolder && AppDriver.find(h.itemView, name) != null;
        AppDriver.await(() -> rowOrNull(babies, named) != null);
        AppDriver.tap(row(babies, named));
        AppDriver.await(() -> main.findViewById(R.id.timeline_list) != null);
    }

    /** the list's row that shows the text, scrolled into view (null when none does) */
    static View scrollTo(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (row != null && AppDriver.find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** a view of the timeline's header (its first row, scrolled to) */
    static View header(RecyclerView list, int id) {
        return row(list, h -> h.itemView.findViewById(id) != null).findViewById(id);
    }

    /** picks the first photos or videos of the picker's grid and confirms */
    static void pick(MediaPicker picker, int count) throws Exception {
        mark(picker, count);
        AppDriver.tap(picker.findViewById(R.id.selected_photo_ok));
    }

    /** marks the first photos or videos of the picker's grid (the select mark at each one's top right corner) */
    public static void mark(MediaPicker picker, int count) throws Exception {
        GridViewSpecial grid = picker.findViewById(R.id.grid);
        AppDriver.await(() -> grid.getWidth() > 0);
        AppDriver.look(picker);
        Method cell = GridViewSpecial.class.getDeclaredMethod("getCellRect", int.class);
        cell.setAccessible(true);
        for (int i = 0; i < count; i++) {
            Rect rect = (Rect) cell.invoke(grid, i);
            tap(grid, rect.right - 5 - grid.getScrollX(), rect.top + 5 - grid.getScrollY());
        }
    }

    /** the system's keyboard, shown or hidden: the display's part the window sees ends above it (260 dp) or reaches its bottom again */
    static void keyboard(android.app.Activity screen, boolean shown) {
        View window = screen.getWindow().getDecorView();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(window.getHeight() - (shown ? (int) (260 * screen.getResources().getDisplayMetrics().density) : 0));
        window.requestLayout();
    }

    /** Job 11: a video record from the add action: TVideoSplitter splits the video into blocks (.blk) that go up and join into the same file. */
    @Test
    public void videoRecordIsSplitAndUploaded() throws Exception {
        String video = addVideo("swing.mp4");
        RecyclerView list = openTimeline();
        MainHomeTabActivity main = (MainHomeTabActivity) list.getContext();
        MediaPicker picker = openRecorder(main, R.id.iv_photo_and_video, MediaPicker.class);
        pick(picker, 1);
        AddBabyRecorder recorder = AppDriver.follow(picker, AddBabyRecorder.class);
        ((EditText) recorder.findViewById(R.id.et_des)).setText("on the swing");
        AppDriver.look(recorder);
        AppDriver.tapText(recorder, recorder.getString(R.string.str_save));
        AppDriver.await(recorder::isFinishing);
        AppDriver.close(recorder); // as the system does: its onDestroy clears the text draft it keeps for the next record

        AppDriver.await(() -> server.actis.of(bid).stream().anyMatch(a -> "on the swing".equals(a.getDes())));
        Activity stored = server.actis.of(bid).stream().filter(a -> "on the swing".equals(a.getDes())).findFirst().get();
        assertEquals(1, stored.getItemList().size());
        FileData data = GsonUtil.createGson().fromJson(stored.getItemList().get(0).getData(), FileData.class);
        assertArrayEquals(Files.readAllBytes(new File(video).toPath()), server.files.files.get(data.getFid()).bytes);
        List<String> blocks = server.blocks.blockNames.get(data.getFid());
        assertTrue(blocks.size() > 1 && blocks.stream().allMatch(b -> b.endsWith(".blk"))); // the splitter's blocks
        AppDriver.await(() -> card(list, "on the swing").getActId() == stored.getActid());
    }

    /** a video in the device's media store as the camera leaves it (see clip); gives its path */
    static String addVideo(String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        clip(new File(path));
        values.clear(); // what the media scanner fills in
        values.put(MediaStore.MediaColumns.WIDTH, 1920);
        values.put(MediaStore.MediaColumns.HEIGHT, 1080);
        values.put(MediaStore.MediaColumns.DURATION, 3000);
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.BUCKET_ID, new File(path).getParent().toLowerCase().hashCode());
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        resolver.update(uri, values, null, null);
        return path;
    }

    /** writes an MP4 file of a 3 s 1920 x 1080 H.264 track of 75 frames of 8 KB (1.6 Mbit/s): its header (ftyp, moov) and frame data */
    static void clip(File file) throws Exception {
        file.getParentFile().mkdirs();
        byte[] frames = new byte[75 * 8192];
        new Random(4).nextBytes(frames);
        byte[] avc1 = box("avc1", new byte[24], ByteBuffer.allocate(4).putShort((short) 1920).putShort((short) 1080).array());
        byte[] stbl = box("stbl", box("stsd", ByteBuffer.allocate(8).putInt(0).putInt(1).array(), avc1),
                box("stsz", ByteBuffer.allocate(12).putInt(4, 8192).putInt(8, 75).array()));
        byte[] trak = box("trak", box("mdia", box("hdlr", new byte[8], "vide".getBytes()), box("minf", stbl)));
        byte[] mvhd = box("mvhd", ByteBuffer.allocate(20).putInt(12, 1000).putInt(16, 3000).array());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", "isom".getBytes(), new byte[4]));
            out.write(box("moov", mvhd, trak));
            out.write(box("mdat", frames));
        }
    }

    /** an MP4 box of the type holding the parts */
    static byte[] box(String type, byte[]... parts) {
        ByteBuffer box = ByteBuffer.allocate(8 + Arrays.stream(parts).mapToInt(p -> p.length).sum());
        box.putInt(box.capacity()).put(type.getBytes());
        Arrays.stream(parts).forEach(box::put);
        return box.array();
    }

    /** a photo in the device's media store as the camera leaves it (a 600 x 450 JPEG of noise); gives its path */
    public static String addPhoto(String name, int seed) throws Exception {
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
        int[] pixels = new int[600 * 450];
        Random random = new Random(seed);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(pixels, 600, 450, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // what the media scanner fills in
        values.clear();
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

    /** a tap (down and up) at a point of a view */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    /** Signs in (or comes back to the main tabs) and opens the baby's timeline; gives its list. */
    static RecyclerView openTimeline() {
        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(bid) != null);
        if (!main.isTimeTab()) {
            RecyclerView babies = main.findViewById(R.id.babylist);
            AppDriver.await(() -> rowOrNull(babies, h -> h instanceof BabyListHolder) != null);
            AppDriver.tap(row(babies, h -> h instanceof BabyListHolder));
        }
        AppDriver.await(() -> main.findViewById(R.id.timeline_list) != null);
        AppDriver.look(main);
        return main.findViewById(R.id.timeline_list);
    }

    /** opens the timeline's add action (the title bar's camera) and picks one of its items (by its icon's id); gives the screen it opens */
    static <T extends android.app.Activity> T openRecorder(MainHomeTabActivity main, int item, Class<T> screen) {
        AppDriver.tapTimelineCamera(main);
        AppDriver.idle();
        if (Boolean.getBoolean("screens.pictures")) { // the add panel lies over the timeline in its window: a picture, not look
            AppDriver.picture(main.getWindow().getDecorView(), "AddPanel");
        }
        List<Rect> items = new ArrayList<>(); // its seven items show whole inside the window, apart
        for (int id : new int[] {R.id.view_photo_and_video, R.id.view_take_photos, R.id.view_audio, R.id.view_text, R.id.view_first, R.id.view_grouth, R.id.view_bbstory}) {
            Rect seen = AppDriver.seenWhole(main.findViewById(id));
            assertTrue(items.stream().noneMatch(other -> Rect.intersects(other, seen)));
            items.add(seen);
        }
        AppDriver.touch(main.findViewById(item));
        return AppDriver.follow(main, screen);
    }

    /** the texts a person reads scrolling the list from its top to its end (each text once, where first read) */
    static List<String> read(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            holderAt(list, i);
            for (String text : AppDriver.look(list, "list")) {
                if (!texts.contains(text)) {
                    texts.add(text);
                }
            }
        }
        return texts;
    }

    /** which of the texts the list's record cards show, in the order read (scrolling to each card) */
    static List<String> shown(RecyclerView list, Collection<String> texts) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = holderAt(list, i);
            if (holder != null && holder.itemView instanceof ActiListItemView) {
                for (String text : AppDriver.look(list, "list")) {
                    if (texts.contains(text) && !shown.contains(text) && AppDriver.find(holder.itemView, text) != null) {
                        shown.add(text);
                    }
                }
            }
        }
        return shown;
    }

    static boolean shown(RecyclerView list, String text) {
        return read(list).contains(text);
    }

    /** how many record cards the list holds */
    static int cardCount(RecyclerView list) {
        int cards = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = holderAt(list, i);
            cards += holder != null && holder.itemView instanceof ActiListItemView ? 1 : 0;
        }
        return cards;
    }

    /** the card that shows a text */
    static ActiListItemView card(RecyclerView list, String text) {
        ActiListItemView card = cardOrNull(list, text);
        assertTrue("no card " + text, card != null);
        return card;
    }

    static ActiListItemView cardOrNull(RecyclerView list, String text) {
        return (ActiListItemView) rowOrNull(list, h -> h.itemView instanceof ActiListItemView && AppDriver.find(h.itemView, text) != null);
    }

    /** the row of a list that a user scrolls to and finds by its holder */
    static View row(RecyclerView list, Predicate<RecyclerView.ViewHolder> which) {
        View row = rowOrNull(list, which);
        assertTrue("no such row", row != null);
        return row;
    }

    /** the first such row, scrolled into view (null when there is none) */
    static View rowOrNull(RecyclerView list, Predicate<RecyclerView.ViewHolder> which) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = holderAt(list, i);
            if (holder != null && which.test(holder)) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position);
    }
}
