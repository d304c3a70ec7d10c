package com.dw.btime.parent;

import static com.dw.btime.AppDriver.find;
import static com.dw.btime.AppDriver.look;
import static com.dw.btime.AppDriver.tapText;
import static com.dw.btime.parent.ParentingJobsTest.scrollTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dw.btime.AppDriver;
import com.dw.btime.CalDueDateActivity;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.bpgnt.PgntBabyEditActivity;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.parent.controller.activity.NewParentContainerActivity;
import com.dw.btime.pregnant.controller.activity.PgntBirthPackageActivity;
import com.dw.btime.pregnant.controller.activity.PgntBirthPackageListActivity;
import com.dw.btime.pregnant.controller.activity.PgntPrenatalCare;
import com.dw.btime.pregnant.controller.activity.PgntPrenatalCareAdd;
import com.dw.btime.pregnant.controller.activity.PgntPrenatalCustom;
import com.dw.btime.pregnant.controller.activity.PgntWeightAddRecordActivity;
import com.dw.btime.pregnant.controller.activity.PgntWeightRecordActivity;
import com.dw.btime.pregnant.dao.PgntWeightRecordDao;
import com.dw.btime.pregnant.dao.PrenatalCareDao;
import com.dw.btime.pregnant.view.PregWeightGraphView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import localserver.ApiServer;
import localserver.ParentingArea;

/** Job 31: pregnancy (the week from the due date, a weight entered), and the page of several babies. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PregnancyJobTest {
    private static final long DAY = 24L * 3600 * 1000;
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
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

    /** the account and its pregnancy, due in 138 days (made once for the class) */
    private static long uid, bid;

    private static void pregnancy() {
        if (uid == 0) {
            uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test mother");
            bid = server.babies.addPregnancy(uid, new Date(System.currentTimeMillis() + 138 * DAY));
        }
    }

    @Test
    public void job31PregnancyWeekAndWeight() {
        pregnancy();
        server.parenting.addPregnancyNews("The halfway scan", "http://127.0.0.1/news/20", 19, 22);
        server.parenting.addPregnancyNews("The first scan", "http://127.0.0.1/news/8", 7, 9);
        server.parenting.addTool(ParentingArea.TYPE_PREGNANT, 0, "Pregnancy tools", "Weight", "qbb6url://module?module=pregnant&sub_module=weight&bid={bid}");
        server.parenting.addTool(ParentingArea.TYPE_PREGNANT, 0, "Pregnancy tools", "Prenatal care", "qbb6url://module?module=parenting&sub_module=prenatal_care&bid={bid}");
        server.parenting.addTool(ParentingArea.TYPE_PREGNANT, 0, "Pregnancy tools", "Hospital bag", "qbb6url://module?module=pregnant&sub_module=coppy&bid={bid}");
        server.pregnant.addCareIndex("Fundal height", "cm", "mm");
        long diapers = server.pregnant.addBirthPackage("Newborn diapers", "2 packs", "Size 1, for the first weeks");
        server.parenting.addFetusSize(20, 164000, 300000f, AppDriver.png(Color.RED), ".png"); // 16.4 cm, 300 g in week 20
        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.tab(main, R.id.parent_tab);
        View home = main.getWindow().getDecorView();
        AppDriver.await(() -> find(home, "Weight") != null);
        // the head shows the week's size in the app's formats, the length's name under its value
        String length = main.getString(R.string.str_pgnt_format1, "16.4");
        AppDriver.await(() -> find(home, length) != null);
        List<String> texts = look(main);
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.str_pgnt_format2, "300")));
        assertEquals(texts.toString(), main.getString(R.string.str_pgnt_dingtun_lenght), texts.get(texts.indexOf(length) + 1));
        // and the week's picture in its avatar, loaded from the server in place of the placeholder
        ImageView avatar = home.findViewById(R.id.img_baby_info_avatar);
        AppDriver.await(() -> {
            Bitmap shown = avatar.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) avatar.getDrawable()).getBitmap() : null;
            return shown != null && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
        });
        String today = main.getString(R.string.str_pgnt_format5, 20, 2); // the head's week worded as its tip
        assertTrue(texts.toString(), texts.contains(today) && texts.contains(main.getString(R.string.mark_content_mark, today)));
        assertNotNull(scrollTo(home, "The halfway scan"));
        look(main);
        assertNull(scrollTo(home, "The first scan"));

        // the weight tool: the list of weights, then a new one with the height and weight before the pregnancy
        scrollTo(home, "Weight");
        tapText(home, "Weight");
        PgntWeightRecordActivity records = AppDriver.follow(main, PgntWeightRecordActivity.class);
        AppDriver.await(() -> AppDriver.shown(records.getWindow().getDecorView(), R.id.btn_start) != null);
        look(records);
        AppDriver.tap(AppDriver.shown(records.getWindow().getDecorView(), R.id.btn_start));
        PgntWeightAddRecordActivity add = AppDriver.follow(records, PgntWeightAddRecordActivity.class);
        look(add);
        ((EditText) add.findViewById(R.id.et_pre_pgnt_height)).setText("165");
        ((EditText) add.findViewById(R.id.et_pre_pgnt_weight)).setText("55");
        ((EditText) add.findViewById(R.id.et_weight)).setText("."); // a lone decimal point gets the weight's tip
        tapText(add, add.getString(R.string.str_save));
        assertEquals(add.getString(R.string.pgnt_weight_record_right_weight_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        AppDriver.idle(); // the title bar takes one tap per 400 ms
        ((EditText) add.findViewById(R.id.et_weight)).setText("60.5");
        texts = look(add); // each field keeps its name once a value is typed
        assertTrue(texts.toString(), texts.containsAll(List.of(add.getString(R.string.str_pgnt_weight_pre_height_hint), add.getString(R.string.str_pgnt_weight_pre_weight_hint), add.getString(R.string.str_pgnt_weight_hint))));
        tapText(add, add.getString(R.string.str_save));
        AppDriver.await(add::isFinishing);

        // kept by the server (the BMI from the height and weight before), in the app's table, on the timeline
        PregnantWeight before = server.pregnant.weightsOf(bid).get(0);
        PregnantWeight weight = server.pregnant.weightsOf(bid).get(1);
        assertEquals(Integer.valueOf(1650), before.getHeight());
        assertEquals(20.2, before.getBmi(), 0.001);
        assertEquals(Integer.valueOf(60500), weight.getWeight());
        List<PregnantWeight> stored = PgntWeightRecordDao.Instance().queryWeightRecordList(bid, null);
        assertEquals(1, stored.size());
        assertEquals(Integer.valueOf(60500), stored.get(0).getWeight());
        Activity record = server.actis.of(bid).get(0);
        assertEquals(weight.getActid(), record.getActid());
        assertEquals(Integer.valueOf(IActivity.ITEM_TYPE_PREWEIGHT), record.getItemList().get(0).getType());
        assertNotNull(ActivityDao.Instance().queryActivity(record.getActid()));

        ShadowActivity.IntentForResult started = shadowOf(records).getNextStartedActivityForResult();
        shadowOf(records).receiveResult(started.intent, android.app.Activity.RESULT_OK, shadowOf(add).getResultIntent());
        View list = records.getWindow().getDecorView();
        AppDriver.await(() -> find(list, "60.5") != null);
        List<String> read = look(records);
        assertTrue(read.contains("20.2"));
        assertTrue(read.toString(), read.stream().anyMatch(t -> t.endsWith("  " + today))); // the row: its date, then its week worded as the head's
        String[] values = {"20.2", "165.0", "55.0", "60.5"}; // each value shows after its name and unit
        int[] names = {R.string.str_pgnt_weight_bmi, R.string.str_pgnt_weight_pre_height_hint, R.string.str_pgnt_weight_pre_weight_hint, R.string.growth_graph_yTile_weight};
        for (int i = 0; i < values.length; i++) {
            assertEquals(read.toString(), records.getString(names[i]), read.get(read.indexOf(values[i]) - 1));
        }
        String curves = records.getString(R.string.growth_weight_lines_title); // the weight chart, today marked on it
        AppDriver.await(() -> find(list, curves) != null && find(list, curves).isShown());
        tapText(records, curves);
        AppDriver.frames(records);
        AppDriver.seenWhole(AppDriver.find(list, PregWeightGraphView.class));
        look(records);

        // a prenatal care visit added on its page: listed at once, kept by the server, whose copy the app keeps, and listed from it
        records.finish();
        scrollTo(home, "Prenatal care");
        tapText(home, "Prenatal care");
        PgntPrenatalCare care = AppDriver.follow(main, PgntPrenatalCare.class);
        look(care);
        tapText(care, care.getString(R.string.str_vacci_title_right_add));
        PgntPrenatalCareAdd visit = AppDriver.follow(care, PgntPrenatalCareAdd.class);
        tapText(visit, visit.getString(R.string.str_pgnt_custom_zhibiao_item)); // a measurement from the editors' list: its delete on its name's row
        PgntPrenatalCustom measures = AppDriver.follow(visit, PgntPrenatalCustom.class);
        AppDriver.await(() -> find(measures.getWindow().getDecorView(), "Fundal height") != null);
        tapText(measures, "Fundal height");
        AppDriver.returnResult(measures, visit);
        View measure = AppDriver.row(visit.findViewById(R.id.zhibiao_group), "Fundal height");
        Rect name = AppDriver.seenWhole(find(measure, "Fundal height")), delete = AppDriver.seenWhole(measure.findViewById(R.id.iv_del));
        assertTrue("the delete " + delete + " is not beside its name " + name, name.centerY() > delete.top && name.centerY() < delete.bottom && name.right <= delete.left);
        ((EditText) visit.findViewById(R.id.suggestion)).setText("Heartbeat strong");
        look(visit);
        tapText(visit, visit.getString(R.string.str_title_bar_rbtn_save));
        AppDriver.returnResult(visit, care);
        AppDriver.await(() -> find(care.getWindow().getDecorView(), "Heartbeat strong") != null);
        AppDriver.await(() -> !server.pregnant.careOf(bid).isEmpty());
        PrenatalCareData kept = server.pregnant.careOf(bid).get(0);
        assertEquals("Heartbeat strong", kept.getCheckImpression());
        AppDriver.await(() -> PrenatalCareDao.Instance().queryLocalCareDatas().isEmpty()); // the uploaded copy replaced the local one
        assertEquals(kept.getId(), PrenatalCareDao.Instance().queryCareDatas(bid).get(0).getId());
        texts = look(care);
        assertTrue(texts.toString(), texts.contains(today));

        // the visit moved into the pregnancy's first week through its edit page's date picker: its week follows the new date
        tapText(care, "Heartbeat strong");
        PgntPrenatalCareAdd edit = AppDriver.follow(care, PgntPrenatalCareAdd.class);
        AppDriver.tap(edit.findViewById(R.id.ll_time));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate moved = LocalDate.now().minusDays(139);
        picker.updateDate(moved.getYear(), moved.getMonthValue() - 1, moved.getDayOfMonth());
        AppDriver.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        look(edit);
        tapText(edit, edit.getString(R.string.str_title_bar_rbtn_save));
        AppDriver.returnResult(edit, care);
        String week = edit.getString(R.string.str_pgnt_format9, 3); // worded as the app words a new visit on that day
        AppDriver.await(() -> week.equals(server.pregnant.careOf(bid).get(0).getName()));
        care.finish();
        tapText(home, "Prenatal care");
        PgntPrenatalCare visits = AppDriver.follow(main, PgntPrenatalCare.class);
        AppDriver.await(() -> find(visits.getWindow().getDecorView(), "Heartbeat strong") != null);
        texts = look(visits);
        assertTrue(texts.toString(), texts.contains(week));
        visits.finish();

        // the hospital bag: an editors' package put on the pregnancy's list, which then shows it from the server, ticked off as packed
        scrollTo(home, "Hospital bag");
        tapText(home, "Hospital bag");
        PgntBirthPackageActivity bag = AppDriver.follow(main, PgntBirthPackageActivity.class);
        String put = bag.getString(R.string.str_lit_submit);
        AppDriver.await(() -> find(bag.getWindow().getDecorView(), put) != null); // the title bar's add shows once the list came
        look(bag);
        tapText(bag, put);
        PgntBirthPackageListActivity choose = AppDriver.follow(bag, PgntBirthPackageListActivity.class);
        AppDriver.await(() -> find(choose.getWindow().getDecorView(), "Newborn diapers") != null);
        look(choose);
        tapText(choose, put);
        AppDriver.await(() -> find(choose.getWindow().getDecorView(), choose.getString(R.string.str_pgnt_add_already)) != null);
        assertEquals(Boolean.FALSE, server.pregnant.packageLists.get(bid).get(diapers));
        choose.onBackPressed();
        AppDriver.returnResult(choose, bag);
        AppDriver.await(() -> find(bag.getWindow().getDecorView(), "Newborn diapers") != null);
        look(bag); // not ticked off yet: its box is an outline, then filled once ticked
        tapText(bag, "Newborn diapers");
        AppDriver.await(() -> Boolean.TRUE.equals(server.pregnant.packageLists.get(bid).get(diapers)));
        String packed = bag.getString(R.string.birth_package_my_list) + String.format(bag.getString(R.string.birth_package_num_format), 1, 1);
        AppDriver.await(() -> find(bag.getWindow().getDecorView(), packed) != null); // the count follows the server's answer
        look(bag);

        // the due date worked out from the last period (the head's edit, its calculator), a 30-day cycle keeping the same day:
        // the period's first day is kept, so the calculator opened again from a new edit page shows it
        bag.finish();
        scrollTo(home, length);
        AppDriver.tap(home.findViewById(R.id.iv_edit));
        PgntBabyEditActivity info = AppDriver.follow(main, PgntBabyEditActivity.class);
        tapText(info, info.getString(R.string.str_tv_cal_pgnt));
        CalDueDateActivity calculator = AppDriver.follow(info, CalDueDateActivity.class);
        tapText(calculator, "末次月经第一天");
        DatePickerDialog period = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate first = LocalDate.now().minusDays(144);
        period.updateDate(first.getYear(), first.getMonthValue() - 1, first.getDayOfMonth());
        AppDriver.tap(period.getButton(DialogInterface.BUTTON_POSITIVE));
        tapText(calculator, "月经周期");
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "30天");
        look(calculator);
        tapText(calculator, calculator.getString(R.string.str_confirm));
        AppDriver.returnResult(calculator, info);
        AppDriver.close(calculator, info);
        scrollTo(home, length);
        AppDriver.tap(home.findViewById(R.id.iv_edit));
        PgntBabyEditActivity again = AppDriver.follow(main, PgntBabyEditActivity.class);
        tapText(again, again.getString(R.string.str_tv_cal_pgnt));
        texts = look(AppDriver.follow(again, CalDueDateActivity.class));
        assertEquals(texts.toString(), first.toString(), texts.get(texts.indexOf("末次月经第一天") + 1)); // the day entered, beside its name
    }

    /** An account with several babies sees them all on tab 2; a baby's card opens its own page. */
    @Test
    public void severalBabiesShowTheMultiBabyPage() {
        pregnancy();
        long leo = server.babies.addBaby(uid, "Leo", new Date(System.currentTimeMillis() - 400 * DAY), "m");
        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.tab(main, R.id.parent_tab);
        View home = main.getWindow().getDecorView();
        AppDriver.await(() -> find(home, main.getString(R.string.str_new_parent_assist_format, "Leo")) != null);
        look(main);
        tapText(home, main.getString(R.string.str_new_parent_assist_format, "Leo"));
        NewParentContainerActivity page = AppDriver.follow(main, NewParentContainerActivity.class);
        assertEquals(leo, page.getIntent().getLongExtra(NewParentContainerActivity.BABY_ID, 0));
        AppDriver.await(() -> find(page.getWindow().getDecorView(), "Leo is 400 days old") != null);
        look(page);
    }
}
