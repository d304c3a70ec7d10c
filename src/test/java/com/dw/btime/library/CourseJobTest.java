/*
 * Drives the app's paid-course screens end to end under Robolectric, against a local API server
 * that the whole class shares. The first test seeds two courses. The user has bought one, and the
 * other is also sold as a mall item. The test then walks the mine tab, "My courses", the full
 * course list and a course's chapters, and checks that a locked chapter leads to a mall order left
 * unpaid, while the trial chapter plays through the music service. The second test inflates the
 * chapter player on its own and checks that its replay prompt hides once playback resumes.
 */
package com.dw.btime.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicService;
import com.dw.btime.course.controller.activity.CourseChapterDetailActivity;
import com.dw.btime.course.controller.activity.CourseDetailListActivity;
import com.dw.btime.course.controller.activity.CourseQualityListActivity;
import com.dw.btime.course.controller.activity.MyCourseActivity;
import com.dw.btime.course.view.CCVideoPlayerController;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseDetail;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.sale.ISale;
import com.dw.btime.mall.controller.activity.MallOrderConfirmActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;

import localserver.ApiServer;

/** Job 34: paid courses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseJobTest {
    /**
     * Started once for the class and stopped after it, so whatever one test seeds on it (courses,
     * chapters, button groups, orders) is still there for the other test.
     */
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
    public void paidCoursesStayLockedUntilBought() {
        // The course the user will already own; the purchase is recorded only after sign-in, once
        // the user's id exists.
        ParentingCourseDetail sleep = server.courses.addCourse("Sleep course", 990);
        // Only a locked chapter for this course, so nothing about it depends on trial playback.
        server.courses.addChapter(sleep.getCourseId(), "Why babies wake", false, 60, new byte[] {1});
        ParentingCourseDetail potty = server.courses.addCourse("Potty course", 1990);
        // A mall item for the potty course; the order checked after the failed payment must name
        // this course's mid.
        long item = server.mall.addItem("Potty course", 1990, 999);
        server.mall.items.get(item).setCustom(4); // a paid course
        // Links the course to the item and its first model, which is what lets the unlock button
        // lead to a mall order for it.
        server.courses.sellAs(potty, item, server.mall.items.get(item).getModels().get(0).getMid());
        // Created with true where the next chapter has false; the test relies on this one playing
        // and the other asking to pay.
        ParentingCourseChapter free = server.courses.addChapter(potty.getCourseId(), "Signs of readiness", true, 60, new byte[] {2});
        server.courses.addChapter(potty.getCourseId(), "The first week", false, 90, new byte[] {3});
        // Gives Robolectric's shadow media player a 60000 ms duration and a 0 ms preparation delay
        // for this chapter's file address, so the trial chapter can prepare and play without a
        // real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.courses.fileUrl(free.getChapterId())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Kept so the test can later read whether playback is running and pass it the headset
        // broadcast.
        BBMusicService service = Screens.hostMusicService();
        SelfButtonDTO myCourses = new SelfButtonDTO();
        // The step on the mine tab waits for the "My courses" text that this button supplies.
        myCourses.setButtonType(1006);
        myCourses.setTitle("My courses");
        myCourses.setLocal(true); // one of the app's own pages
        SelfButtonGroupDTO group = new SelfButtonGroupDTO();
        group.setButtonDTOS(Collections.singletonList(myCourses));
        // Added to the server before sign-in.
        server.commons.buttonGroups.add(group);
        MainHomeTabActivity main = Screens.signIn(server);
        // The id is read from the server's record for the signed-in phone, so the purchase below
        // belongs to the user now in the app.
        long uid = server.users.byPhone(AppDriver.PHONE).getUID();
        server.courses.buy(uid, sleep.getCourseId()); // bought before

        // the mine tab's "my courses": the one bought; more courses: all of them
        AppDriver.tab(main, R.id.more_tab);
        AppDriver.await(() -> AppDriver.find(main.getWindow().getDecorView(), "My courses") != null);
        AppDriver.tapText(main, "My courses");
        MyCourseActivity mine = AppDriver.follow(main, MyCourseActivity.class);
        AppDriver.await(() -> AppDriver.find(mine.getWindow().getDecorView(), "Sleep course") != null);
        // Only bought courses are listed here, so the unbought potty course must be absent.
        assertFalse(AppDriver.look(mine).contains("Potty course"));
        // The title bar's right action leads from the user's own courses to the full list.
        AppDriver.tap(mine.findViewById(R.id.title_bar_right));
        CourseQualityListActivity more = AppDriver.follow(mine, CourseQualityListActivity.class);
        AppDriver.await(() -> AppDriver.find(more.getWindow().getDecorView(), "Potty course") != null);
        assertTrue(AppDriver.look(more).containsAll(Arrays.asList("Sleep course", "Potty course")));
        AppDriver.tapText(more, "Potty course");
        CourseDetailListActivity detail = AppDriver.follow(more, CourseDetailListActivity.class);
        // The last chapter's title is awaited because the chapter rows load after the course
        // header.
        AppDriver.await(() -> AppDriver.find(detail.getWindow().getDecorView(), "The first week") != null);
        assertTrue(AppDriver.look(detail).containsAll(Arrays.asList("Potty course", "Signs of readiness", "The first week")));

        // not bought: a chapter not open to trial asks to pay; buying goes to the mall's order
        AppDriver.tapText(detail, "The first week");
        // Tapping a locked chapter opens no page; it shows a dialog, taken here as the latest one
        // created.
        Dialog pay = ShadowDialog.getLatestDialog();
        // The dialog must be showing and must name the course being paid for.
        assertTrue(pay.isShowing() && AppDriver.look(pay.getWindow().getDecorView(), "CoursePayAlertDialog").contains("Potty course"));
        AppDriver.tap(pay.findViewById(R.id.unlock_btn));
        // The order page is started from the detail page, not from the dialog.
        MallOrderConfirmActivity confirm = AppDriver.follow(detail, MallOrderConfirmActivity.class);
        AppDriver.await(() -> AppDriver.find(confirm.getWindow().getDecorView(), "Potty course") != null);
        AppDriver.look(confirm);
        AppDriver.tap(confirm.findViewById(R.id.course_confirm_pay_btn));
        // the payment (Alipay's SDK) answers unpaid: the order waits for payment, the course stays locked
        AppDriver.await(() -> confirm.getString(R.string.str_mall_pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        // This class creates exactly one order, so the first value in the map is the one just
        // placed.
        MallOrder order = server.mall.orders.values().iterator().next();
        assertEquals(ISale.ORDER_STATUS_WAIT_BUYER_PAY, (int) order.getStatus());
        // Ties the order's goods back to the course through the mid that sellAs set up.
        assertEquals(potty.getMid(), order.getGoodsList().get(0).getNumIId());
        assertFalse(server.courses.hasBought(uid, potty.getCourseId()));

        // a chapter open to trial plays (on mobile data the app asks first)
        AppDriver.tapText(detail, "Signs of readiness");
        // The trial chapter opens its own page rather than the pay dialog.
        CourseChapterDetailActivity chapter = AppDriver.follow(detail, CourseChapterDetailActivity.class);
        // Confirms the mobile-data prompt with the button labelled by str_treasury_flow_pid;
        // without this, playback would not start.
        AppDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chapter.getString(R.string.str_treasury_flow_pid));
        AppDriver.await(() -> service.isPlaying());
        // Checks that the music service is playing this chapter, not merely some audio.
        assertEquals("Signs of readiness", BBMusicHelper.getBBCurMusicItem().musicName);
        AppDriver.await(() -> AppDriver.find(chapter.getWindow().getDecorView(), "Signs of readiness") != null);
        assertTrue(AppDriver.look(chapter).containsAll(Arrays.asList("Signs of readiness", "Potty course")));
        // the next chapter isn't open to trial: the pay check stops it, from the page and from the
        // headset's next key (the player's own check); the free one plays on
        AppDriver.tap(chapter.findViewById(R.id.iv_next));
        Dialog locked = ShadowDialog.getLatestDialog();
        assertTrue(locked.isShowing());
        AppDriver.tap(locked.findViewById(R.id.close_iv));
        // The dialog is closed, so showing again later can only come from the headset path.
        assertFalse(locked.isShowing());
        // A media-button broadcast carrying KEYCODE_MEDIA_NEXT, scoped to the app's package,
        // stands in for the headset's next key.
        chapter.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(chapter.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        // The main looper runs first so the broadcast reaches its receiver before the music
        // service is given the queued work.
        AppDriver.idle();
        Screens.deliverToMusicService(service);
        // The player's own pay check reopens the same closed dialog instead of moving to the next
        // chapter.
        AppDriver.await(locked::isShowing);
        // The current music id is still the free chapter's, and playback continues.
        assertEquals(free.getChapterId().longValue(), BBMusicHelper.getBBMusicId());
        assertTrue(service.isPlaying());
    }

    /** a chapter's video played again after its end: the replay prompt gives way to the video */
    @Test
    public void replayPromptGoesWhenTheVideoPlays() {
        // Signing in gives an activity to inflate the player layout from.
        MainHomeTabActivity page = Screens.signIn(server);
        // Inflated with no parent, so the controller is tested without a chapter page around it.
        CCVideoPlayerController controller = LayoutInflater.from(page).inflate(R.layout.chapter_player, null)
                .findViewById(R.id.player_controller);
        controller.callback(3); // the video ended; the chapter page shows the replay prompt
        controller.showReplayView();
        controller.callback(2); // replayed
        // Both the replay text and its mask must leave the visible state once the callback reports
        // replay.
        assertFalse(controller.findViewById(R.id.replay_tv).getVisibility() == View.VISIBLE);
        assertFalse(controller.findViewById(R.id.mask_bg).getVisibility() == View.VISIBLE);
    }
}
