package com.dw.btime.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.icu.text.DateFormat;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.dto.vaccine.IVaccine;
import com.dw.btime.vaccine.VaccineCellActivity;
import com.dw.btime.vaccine.VaccineListChooseActivity;
import com.dw.btime.view.GrowthListItemView;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.AcceptInvite;
import com.dw.btime.AddRelationship;
import com.dw.btime.RelationshipList;
import com.dw.btime.RelativeCodeList;
import com.dw.btime.RelativeInfo;
import com.dw.btime.RelativeInfoInput;
import com.dw.btime.SelectCopyRelativeActivity;
import com.dw.btime.SendInvite;
import com.dw.btime.R;
import com.dw.btime.bpgnt.PgntBabyCreateActivity;
import com.dw.btime.bpgnt.PgntBabyEditActivity;
import com.dw.btime.merge.BabyMergeActivity;
import com.dw.btime.relationship.FinishRelationshipActivity;
import com.dw.btime.relationship.FinishRelationshipStep2Activity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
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

    /** the screens a test leaves open are closed, as the system would */
    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    /** the device: its shared storage mounted with room to spare (the gallery opens only with room) */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Job 8: tab 0's empty view creates a girl, the new bid opens on the timeline tab, the baby's info is changed, her QR invite shows; then a pregnancy, which is born. */
    @Test
    public void job08CreateAndEditBaby() throws Exception {
        server.setSwitch("qrcode_invite_switch", true); // the editors' switch: the baby's page offers the invite by QR code
        MainHomeTabActivity main = AppDriver.signIn(server);
        long uid = server.users.byPhone(AppDriver.PHONE).getUID();
        String girl = main.getString(R.string.str_girl_tv);
        AppDriver.await(() -> AppDriver.find(main.getWindow().getDecorView(), girl) != null);
        AppDriver.look(main);
        AppDriver.tapText(main, girl);
        Intent createIntent = AppDriver.nextStarted(main);
        BabyCreateActivity create = Robolectric.buildActivity(BabyCreateActivity.class, createIntent).setup().get();
        ((EditText) create.findViewById(R.id.et_nickname)).setText("Lily");
        // April 20 is a Taurus's first day: the form gives that sign
        AppDriver.touch(create.findViewById(R.id.et_birthday));
        DatePickerDialog april = (DatePickerDialog) ShadowDialog.getLatestDialog();
        april.updateDate(LocalDate.now().getYear() - 1, 3, 20);
        AppDriver.tap(april.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.idle();
        assertTrue(AppDriver.look(create).stream().anyMatch(text -> text.contains(create.getString(R.string.Kons_Taurus))));
        // born five months ago less a day: on a later day of the month than today (mostly), 4 months and some days old
        LocalDate born = LocalDate.now().minusMonths(5).plusDays(1);
        AppDriver.touch(create.findViewById(R.id.et_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth());
        readsDay(picker, Date.from(born.atStartOfDay(ZoneId.systemDefault()).toInstant()), "BirthdayPicker");
        AppDriver.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.idle();
        List<String> form = AppDriver.look(create);
        assertTrue(form.toString(), form.stream().anyMatch(text -> text.startsWith(born.toString())) && form.containsAll(Arrays.asList("Lily", create.getString(R.string.str_babyinfo_girl),
                create.getString(R.string.str_mom))));
        CheckBox girlBox = create.findViewById(R.id.cb_girl); // the picked gender (the app disables it) reads as chosen, not in a disabled box's colour
        assertTrue(girlBox.isChecked() && !girlBox.isEnabled() && girlBox.getCurrentTextColor() != girlBox.getTextColors().getColorForState(new int[0], 0));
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

        // the new baby's guide: its first page leads to the gallery; back on the timeline, its next page asks to invite the other parent, its words on a backdrop that hides the page's under them
        AppDriver.await(() -> AppDriver.shown(main.getWindow().getDecorView(), R.id.guide1_prompt) != null);
        View guide = (View) main.findViewById(R.id.guide1_prompt).getParent().getParent();
        AppDriver.tap((View) main.findViewById(R.id.guide1_prompt).getParent());
        AppDriver.nextStarted(main); // the gallery, left at once
        ActivityController<?> back = ReflectionHelpers.getField(shadowOf(main), "controller");
        back.pause().resume();
        AppDriver.await(() -> AppDriver.shown(guide, R.id.invite_tip) != null);
        assertTrue(AppDriver.look(main).contains(((TextView) guide.findViewById(R.id.invite_tip)).getText().toString()));

        // the timeline's cover opens BabyInfoActivity; its name row opens the edit screen
        AppDriver.tap(shown(page(main, "tab_timeline"), R.id.iv_head_cover));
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
        // her QR invite page (the page scrolled down to its entry) shows the server's code
        View qrEntry = infoScreen.findViewById(R.id.ll_qrcode);
        qrEntry.requestRectangleOnScreen(new Rect(0, 0, qrEntry.getWidth(), qrEntry.getHeight()), true);
        AppDriver.tapText(infoScreen, infoScreen.getString(R.string.str_ll_qrcode));
        QRCodeInviteActivity qr = AppDriver.follow(infoScreen, QRCodeInviteActivity.class);
        ImageView qrImage = qr.findViewById(R.id.iv_qrcode_invite_qrcode);
        AppDriver.await(() -> qrImage.getDrawable() != null);
        assertTrue(AppDriver.look(qr).contains("Lily Rose"));
        Bitmap bitmap = ((BitmapDrawable) qrImage.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(stored.getBID(), server.babies.qrCodes.get(Uri.parse(link).getQueryParameter("qrCode")));
        AppDriver.close(qr);

        // a pregnancy: tab 0's add item, its pregnancy choice, a due date
        View babies = babyList(main);
        AppDriver.await(() -> AppDriver.shown(babies, R.id.add_baby) != null);
        // the list gives Lily's age, not a birthday
        String age = main.getString(R.string.str_parent_task_birth5, 4, ChronoUnit.DAYS.between(born.plusMonths(4), LocalDate.now()));
        List<String> list = AppDriver.look(main);
        assertTrue(list.toString(), list.stream().anyMatch(text -> text.startsWith(age)) && !list.contains(main.getString(R.string.str_babylist_item_birthday_2)));
        assertTrue(AppDriver.seenWhole(AppDriver.shown(babies, R.id.add_baby)).left > 0); // off the window's side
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
        inMonths.add(Calendar.DAY_OF_MONTH, 40);
        due.updateDate(inMonths.get(Calendar.YEAR), inMonths.get(Calendar.MONTH), inMonths.get(Calendar.DAY_OF_MONTH));
        readsDay(due, inMonths.getTime(), "DuePicker");
        AppDriver.tap(due.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.idle();
        AppDriver.look(pgnt);
        AppDriver.tapText(pgnt, pgnt.getString(R.string.select_next_step));
        AppDriver.await(pgnt::isFinishing);
        long pgntBid = shadowOf(pgnt).getResultIntent().getLongExtra("bid", 0);
        assertEquals(Integer.valueOf(IBabyConfig.BABY_TYPE_PREGNANT), server.babies.babies.get(pgntBid).getBabyType());
        assertEquals(2, server.babies.babiesOf(uid).size());
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(pgntBid) != null);

        // the baby is born: the pregnancy's timeline, its cover, "The baby is born"; the head then reads her name and age
        MainHomeTabActivity expecting = timelineOf(server.babies.babies.get(pgntBid).getNickName());
        AppDriver.look(expecting);
        AppDriver.tap(shown(page(expecting, "tab_timeline"), R.id.iv_head_cover));
        Intent editPgntIntent = AppDriver.nextStarted(expecting);
        ActivityController<?> covered = ReflectionHelpers.getField(shadowOf(expecting), "controller");
        covered.pause().stop(); // the page opened over the main tabs
        PgntBabyEditActivity editPgnt = Robolectric.buildActivity(PgntBabyEditActivity.class, editPgntIntent).setup().get();
        AppDriver.look(editPgnt);
        AppDriver.tapText(editPgnt, editPgnt.getString(R.string.str_change_mode_btn));
        BabyCreateActivity bornForm = AppDriver.follow(editPgnt, BabyCreateActivity.class);
        ((EditText) bornForm.findViewById(R.id.et_nickname)).setText("Mia");
        AppDriver.tap(bornForm.findViewById(R.id.cb_girl));
        AppDriver.tap(bornForm.findViewById(R.id.cb_eutocia));
        AppDriver.touch(bornForm.findViewById(R.id.et_birthday));
        LocalDate bornOn = LocalDate.now().minusDays(3);
        DatePickerDialog bornDay = (DatePickerDialog) ShadowDialog.getLatestDialog();
        bornDay.updateDate(bornOn.getYear(), bornOn.getMonthValue() - 1, bornOn.getDayOfMonth());
        AppDriver.tap(bornDay.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.idle();
        AppDriver.frames(bornForm); // the ticks' animations run
        AppDriver.look(bornForm);
        AppDriver.tapText(bornForm, bornForm.getString(R.string.str_change_btn));
        AppDriver.await(bornForm::isFinishing);
        AppDriver.returnResult(bornForm, editPgnt);
        AppDriver.returnResult(editPgnt, expecting);
        covered.restart().resume();
        AppDriver.idle();
        List<String> head = AppDriver.look(expecting); // her name and her day of life, no longer the pregnancy's days to go
        assertTrue(head.toString(), head.containsAll(Arrays.asList("Mia", expecting.getString(R.string.growth_age_di_days, 4))));

        // Lily's uncle, his page opened from a message (a dynamic's avatar): removing him resets her QR code, so the one he had no longer works
        long uncle = server.users.addUser("13800000009", "secret999", "Uncle Bo");
        server.babies.addRelative(stored.getBID(), uncle, 1000, "Uncle", IBabyConfig.RELATIVE_RIGHT_WRITE);
        Intent fromMsg = new Intent(expecting, RelativeInfo.class).putExtra("bid", (long) stored.getBID()).putExtra("uid", uncle).putExtra("frommsg", true);
        RelativeInfo his = Robolectric.buildActivity(RelativeInfo.class, fromMsg).setup().get();
        AppDriver.await(() -> ((ViewGroup) his.findViewById(R.id.title_bar_right)).getChildCount() > 0);
        AppDriver.tap(his.findViewById(R.id.title_bar_right));
        choose(his.getResources().getStringArray(R.array.relative_oper_all)[1]);
        AppDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), his.getString(R.string.str_ok));
        AppDriver.await(his::isFinishing);
        assertEquals(null, server.babies.relative(stored.getBID(), uncle));
        assertTrue(!server.babies.qrCodes.containsKey(Uri.parse(link).getQueryParameter("qrCode")));
        server.setSwitch("qrcode_invite_switch", false);
        DWBTimeSwitcher.preTime = 0L; // as ten minutes on: the app reads the switch again (off for the next tests)
    }

    /** Job 18: the creator invites from the relatives list; a second account enters the code and gets the baby; her own new baby gets a copied relative. */
    @Test
    public void job18RelativesAndInvitation() {
        AppDriver.signIn(server);
        long creator = BTEngine.singleton().getUserMgr().getUID();
        long bid = server.babies.addBaby(creator, "Kim", new Date(System.currentTimeMillis() - 86400000L * 150), "f");
        long grandma = server.users.addUser("13800000002", "secret456", "Grandma Li");
        MainHomeTabActivity main = timelineOf("Kim");
        AppDriver.tap(shown(page(main, "tab_timeline"), R.id.relative_view));
        RelationshipList relatives = AppDriver.follow(main, RelationshipList.class);
        AppDriver.look(relatives);
        AppDriver.tapText(relatives, relatives.getString(R.string.str_invite));
        SendInvite invite = AppDriver.follow(relatives, SendInvite.class);
        String code = invite.getString(R.string.str_add_relationship_Invit_des, server.babies.inviteCode(bid));
        AppDriver.await(() -> AppDriver.find(invite.getWindow().getDecorView(), code) != null);
        AppDriver.look(invite);
        AppDriver.tapText(invite, invite.getString(R.string.str_btn_sms));
        Intent sms = AppDriver.nextStarted(invite);
        assertTrue(sms.getStringExtra("sms_body").contains(server.babies.inviteCode(bid)));

        // the creator signs out (tab 4, settings); the second account signs in and enters the code
        AppDriver.signOut(main);
        MainHomeTabActivity second = AppDriver.signIn("13800000002", "secret456");
        babyList(second);
        String enterCode = second.getString(R.string.str_enter_invite_code);
        AppDriver.await(() -> AppDriver.find(second.getWindow().getDecorView(), enterCode) != null);
        AppDriver.tapText(second, enterCode);
        Intent acceptIntent = AppDriver.nextStarted(second);
        AcceptInvite accept = Robolectric.buildActivity(AcceptInvite.class, acceptIntent).setup().get();
        ((EditText) accept.findViewById(R.id.et_invite_code)).setText(server.babies.inviteCode(bid));
        AppDriver.look(accept);
        AppDriver.tapText(accept, accept.getString(R.string.str_btn_verify));
        AppDriver.await(accept::isFinishing);
        assertEquals(Integer.valueOf(0), server.babies.relative(bid, grandma).getRight());
        shadowOf(second).receiveResult(acceptIntent, Activity.RESULT_OK, shadowOf(accept).getResultIntent());

        // the new relative says who she is to the baby: the timeline's guide for a baby without a relationship; Next with none chosen asks for one, she gives one of her own (More, Other, her name for it)
        String askWho = second.getString(R.string.str_finish_relative_info);
        AppDriver.await(() -> AppDriver.find(second.getWindow().getDecorView(), askWho) != null);
        AppDriver.tapText(second, askWho);
        FinishRelationshipActivity who = AppDriver.follow(second, FinishRelationshipActivity.class);
        String grandmaTitle = who.getString(R.string.str_grandma); // relationship 13, as the app's default list names it
        AppDriver.await(() -> AppDriver.find(who.findViewById(R.id.rv_content), grandmaTitle) != null);
        AppDriver.look(who);
        AppDriver.tapText(who, who.getString(R.string.select_next_step));
        assertEquals(who.getString(R.string.error_babyinfo_no_relationship), ShadowToast.getTextOfLatestToast());
        AppDriver.tapText(who, grandmaTitle);
        AppDriver.look(who); // the picked relation's box is filled apart from the others'
        View picked = (View) AppDriver.find(who.findViewById(R.id.rv_content), grandmaTitle).getParent(), other = (View) AppDriver.find(who.findViewById(R.id.rv_content), who.getString(R.string.str_mom)).getParent();
        assertNotEquals(((GradientDrawable) picked.getBackground()).getColor().getDefaultColor(), ((GradientDrawable) other.getBackground()).getColor().getDefaultColor());
        AppDriver.tapText(who, who.getString(R.string.str_finish_relationship_relative_expend));
        AppDriver.tapText(who, who.getString(R.string.str_other));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Next takes a second tap only after a pause
        AppDriver.tapText(who, who.getString(R.string.select_next_step));
        FinishRelationshipStep2Activity name = AppDriver.follow(who, FinishRelationshipStep2Activity.class);
        ((EditText) name.findViewById(R.id.edit_nick)).setText("Granny Li");
        AppDriver.tapText(name, name.getString(R.string.select_next_step));
        AppDriver.await(() -> server.babies.relative(bid, grandma).getRelationship() != null);
        assertEquals(Integer.valueOf(1000), server.babies.relative(bid, grandma).getRelationship());
        MainHomeTabActivity withBaby = Robolectric.buildActivity(MainHomeTabActivity.class, AppDriver.nextStarted(name)).setup().get();
        AppDriver.await(() -> "tab_timeline".equals(withBaby.getCurTabId()) && withBaby.getCurBid() == bid);
        String twoRelatives = withBaby.getString(R.string.str_timeline_tab_relative, 2); // the head counts mom and grandma
        AppDriver.await(() -> AppDriver.find(page(withBaby, "tab_timeline"), twoRelatives) != null);
        assertTrue(AppDriver.look(withBaby).contains(twoRelatives));

        // the relatives list shows the creator (mom) and the new relative by the name she gave, not her account's
        AppDriver.tap(shown(page(withBaby, "tab_timeline"), R.id.relative_view));
        RelationshipList list = AppDriver.follow(withBaby, RelationshipList.class);
        AppDriver.await(() -> AppDriver.look(list).stream().anyMatch(text -> text.contains("Granny Li")));
        List<String> shown = AppDriver.look(list);
        assertTrue(shown.toString(), shown.contains("Granny Li"));
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith(list.getString(R.string.str_mom))));
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.title_bar_right)).getChildCount()); // no invite: not the creator
        assertEquals(2, server.babies.relatives.get(bid).size());

        // she leaves the baby from tab 0's menu (a long press on its row): the server's relatives lose her, and her list the baby, also after a refresh
        AppDriver.close(list);
        View babies = babyList(withBaby).findViewById(R.id.babylist);
        AppDriver.await(() -> AppDriver.find(babies, "Kim") != null);
        AppDriver.row(babies, "Kim").performLongClick(); // a finger's long press
        AppDriver.look(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "BabyMenu");
        choose(withBaby.getString(R.string.str_babyinfo_delete));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        AppDriver.await(() -> server.babies.relative(bid, grandma) == null);
        assertEquals(1, server.babies.relatives.get(bid).size());
        long ivy = server.babies.addBaby(grandma, "Ivy", new Date(System.currentTimeMillis() - 86400000L * 90), "f"); // her own, shown once her list is the server's
        server.babies.addRelative(ivy, creator, 1000, "Grandpa", IBabyConfig.RELATIVE_RIGHT_WRITE); // a relationship of his own (Other), named by his title
        MainHomeTabActivity refreshed = (MainHomeTabActivity) AppDriver.start();
        View again = babyList(refreshed).findViewById(R.id.babylist);
        AppDriver.await(() -> AppDriver.find(again, "Ivy") != null);
        assertTrue(AppDriver.look(refreshed).contains("Ivy"));
        assertTrue(AppDriver.find(again, "Kim") == null);

        // her second baby: "Choose relatives" offers Ivy's grandpa, ticked (a tap unticks and ticks him again) and copied to him; his grandpa's page offers to remove him by name
        AppDriver.tap(shown(babyList(refreshed), R.id.add_baby));
        AddBabyMult add = AppDriver.follow(refreshed, AddBabyMult.class);
        AppDriver.tapText(add, add.getString(R.string.str_boy_tv));
        BabyCreateActivity create = AppDriver.follow(add, BabyCreateActivity.class);
        ((EditText) create.findViewById(R.id.et_nickname)).setText("Max");
        AppDriver.touch(create.findViewById(R.id.et_birthday));
        AppDriver.tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.tapText(create, create.getString(R.string.select_next_step));
        AppDriver.returnResult(create, add);
        AppDriver.returnResult(add, refreshed);
        SelectCopyRelativeActivity copy = AppDriver.follow(refreshed, SelectCopyRelativeActivity.class);
        assertTrue(AppDriver.look(copy).containsAll(Arrays.asList("Test parent", "Grandpa")));
        AppDriver.tap(AppDriver.row(copy.findViewById(R.id.list_view), "Grandpa"));
        assertTrue(AppDriver.look(copy).contains(copy.getString(R.string.str_ok)));
        AppDriver.tap(AppDriver.row(copy.findViewById(R.id.list_view), "Grandpa"));
        AppDriver.tapText(copy, copy.getString(R.string.str_copy_ralative_confirm_num, 1));
        long max = server.babies.babiesOf(grandma).stream().filter(baby -> "Max".equals(baby.getNickName())).findFirst().get().getBID();
        AppDriver.await(() -> server.babies.relative(max, creator) != null);
        AppDriver.tap(shown(page(refreshed, "tab_timeline"), R.id.relative_view));
        RelationshipList his = AppDriver.follow(refreshed, RelationshipList.class);
        AppDriver.await(() -> BTEngine.singleton().getBabyMgr().getRelative(max, creator) != null); // the list has him, above the relations left to invite
        AppDriver.idle();
        AppDriver.tapText(his, "Grandpa");
        RelativeInfo grandpa = AppDriver.follow(his, RelativeInfo.class);
        AppDriver.tap(grandpa.findViewById(R.id.title_bar_right));
        choose(grandpa.getResources().getStringArray(R.array.relative_oper_all)[1]);
        List<String> asked = AppDriver.look(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "RemoveRelative");
        assertTrue(asked.toString(), asked.contains(grandpa.getString(R.string.str_add_relationship_del, "Grandpa")));

        // she keeps him and edits his relationship to a name of her own ("Custom" on the relationship list): Save keeps 1000 named "Yima", which his row then reads
        AppDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), grandpa.getString(R.string.str_cancel));
        AppDriver.tap(grandpa.findViewById(R.id.title_bar_right));
        choose(grandpa.getResources().getStringArray(R.array.relative_oper_all)[0]);
        AddRelationship edit = AppDriver.follow(grandpa, AddRelationship.class);
        AppDriver.tap(edit.findViewById(R.id.tv_relationship_guanxi));
        RelativeCodeList codes = AppDriver.follow(edit, RelativeCodeList.class);
        ListView codeList = codes.findViewById(R.id.list);
        codeList.setSelection(codeList.getCount() - 1); // a swipe to the list's end, where "Custom" is
        AppDriver.tapText(codes, codes.getString(R.string.str_babyinfo_customize_relative));
        RelativeInfoInput custom = AppDriver.follow(codes, RelativeInfoInput.class);
        ((EditText) custom.findViewById(R.id.relative_input)).setText("Yima");
        AppDriver.tapText(custom, custom.getString(R.string.str_ok));
        AppDriver.returnResult(custom, codes);
        AppDriver.returnResult(codes, edit);
        assertTrue(AppDriver.look(edit).contains("Yima"));
        AppDriver.tapText(edit, edit.getString(R.string.str_save));
        AppDriver.returnResult(edit, grandpa);
        assertEquals(Integer.valueOf(1000), server.babies.relative(max, creator).getRelationship());
        assertEquals("Yima", server.babies.relative(max, creator).getRsName());
        AppDriver.tap(grandpa.findViewById(R.id.title_bar_right)); // opened again and saved as it is, he keeps her name for him
        choose(grandpa.getResources().getStringArray(R.array.relative_oper_all)[0]);
        edit = AppDriver.follow(grandpa, AddRelationship.class);
        AppDriver.tapText(edit, edit.getString(R.string.str_save));
        AppDriver.returnResult(edit, grandpa);
        assertEquals("Yima", server.babies.relative(max, creator).getRsName());
        AppDriver.tap(grandpa.findViewById(R.id.title_bar_left));
        AppDriver.returnResult(grandpa, his);
        AppDriver.await(() -> AppDriver.look(his).stream().anyMatch(text -> text.startsWith("Yima")));
    }

    /** Job 19: a creator with two babies of the same name, birthday and gender, a record each, merges them from tab 0's menu. */
    @Test
    public void job19MergeBabies() {
        MainHomeTabActivity main = AppDriver.signIn(server);
        long uid = BTEngine.singleton().getUserMgr().getUID();
        Date birthday = new Date(System.currentTimeMillis() / 86400000L * 86400000L - 86400000L * 300);
        long first = server.babies.addBaby(uid, "Tom", birthday, "m");
        long second = server.babies.addBaby(uid, "Tom", birthday, "m");
        server.actis.addText(first, uid, "bath time", new Date(System.currentTimeMillis() - 7200000L));
        server.actis.addText(second, uid, "first smile", new Date(System.currentTimeMillis() - 3600000L));
        main = (MainHomeTabActivity) AppDriver.start();
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(second) != null);
        AppDriver.tap(babyList(main).findViewById(R.id.title_bar_right));
        choose(main.getResources().getStringArray(R.array.baby_list_merge_baby)[0]);
        BabyMergeActivity merge = AppDriver.follow(main, BabyMergeActivity.class);
        String mergeButton = merge.getString(R.string.str_tv_merge_btn);
        AppDriver.await(() -> AppDriver.find(merge.findViewById(R.id.list_merge_baby), mergeButton) != null);
        assertTrue(AppDriver.look(merge).containsAll(Arrays.asList("Tom", mergeButton)));
        AppDriver.tapText(merge, mergeButton);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));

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
        // both babies' records are the kept baby's, on its timeline (scrolled down to them) and on the server
        RecyclerView records = page(timeline, "tab_timeline").findViewById(R.id.timeline_list);
        AppDriver.await(() -> {
            records.scrollToPosition(records.getAdapter().getItemCount() - 1);
            return AppDriver.find(records, "bath time") != null && AppDriver.find(records, "first smile") != null;
        });
        assertTrue(AppDriver.look(timeline).containsAll(Arrays.asList("bath time", "first smile")));
        assertEquals(2, server.actis.of(kept).size());
    }

    /**
     * Job 20: the timeline's growth item lists the baby's records; one is added, changed and deleted. Each
     * record's note reads it against the WHO standards (a girl of 27 months: P3 81.9 cm and 9.6 kg, P15-P85
     * 84.8-91.8 cm and 10.7-13.8 kg); the height chart draws them. A boy is then made from tab 0's add
     * item ("A boy" opens the form with Boy chosen), and his record's note reads it against a boy's
     * figures (22.9 months: P3 81.2 cm and 9.7 kg, P15 83.7 cm), not his sister's.
     */
    @Test
    public void job20Growth() {
        AppDriver.signIn(server);
        long uid = BTEngine.singleton().getUserMgr().getUID();
        long bid = server.babies.addBaby(uid, "Ann", new Date(System.currentTimeMillis() - 86400000L * 822), "f");
        MainHomeTabActivity main = timelineOf("Ann");
        AppDriver.tap(shown(page(main, "tab_timeline"), R.id.growth_view));
        ToolsContainerActivity tools = AppDriver.follow(main, ToolsContainerActivity.class);
        String start = tools.getString(R.string.str_btn_start);
        AppDriver.await(() -> AppDriver.find(tools.getWindow().getDecorView(), start) != null);
        AppDriver.look(tools);
        AppDriver.tapText(tools, start);
        growthInput(tools, "69.1", "9.2", null);
        GrowthData record = server.growth.current(bid).get(0);
        assertEquals(Integer.valueOf(691), record.getHeight());
        assertEquals(Integer.valueOf(9200), record.getWeight());
        assertTrue(AppDriver.look(tools).containsAll(Arrays.asList("69.1", "9.2", tools.getString(R.string.growth_state_4_4_hw))));

        // the record's menu: edit (the height and weight, dated on her second birthday) and delete
        AppDriver.tap(AppDriver.find(tools.getWindow().getDecorView(), GrowthListItemView.class));
        choose(tools.getString(R.string.growth_edit));
        growthInput(tools, "88", "12.1", LocalDate.now().minusDays(822).plusYears(2));
        assertEquals(Integer.valueOf(880), server.growth.current(bid).get(0).getHeight());
        assertEquals(Integer.valueOf(12100), server.growth.current(bid).get(0).getWeight());
        AppDriver.await(() -> AppDriver.look(tools).containsAll(Arrays.asList("12.1", tools.getString(R.string.growth_state_2_2_hw))));
        assertTrue(AppDriver.look(tools).stream().anyMatch(text -> text.endsWith(" Birthday (age 2)")));
        AppDriver.tapText(tools, tools.getString(R.string.growth_height_lines_title));
        AppDriver.frames(tools); // the page slides in
        assertTrue(AppDriver.look(tools).contains(tools.getString(R.string.growth_curves_height_time_tip_invariability)));
        AppDriver.tapText(tools, tools.getString(R.string.growth_record_title));
        AppDriver.frames(tools);
        AppDriver.tap(AppDriver.find(tools.getWindow().getDecorView(), GrowthListItemView.class));
        choose(tools.getString(R.string.growth_del));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        AppDriver.await(() -> server.growth.current(bid).isEmpty());
        AppDriver.await(() -> AppDriver.find(tools.getWindow().getDecorView(), start) != null);

        MainHomeTabActivity home = (MainHomeTabActivity) AppDriver.start();
        AppDriver.tap(shown(babyList(home), R.id.add_baby));
        AddBabyMult add = AppDriver.follow(home, AddBabyMult.class);
        AppDriver.tapText(add, add.getString(R.string.str_boy_tv));
        BabyCreateActivity create = AppDriver.follow(add, BabyCreateActivity.class);
        ((EditText) create.findViewById(R.id.et_nickname)).setText("Leo");
        LocalDate born = LocalDate.now().minusDays(697);
        AppDriver.touch(create.findViewById(R.id.et_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth());
        AppDriver.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.idle();
        assertTrue(AppDriver.look(create).contains(create.getString(R.string.str_babyinfo_boy)));
        assertTrue(((CheckBox) create.findViewById(R.id.cb_boy)).isChecked() && !((CheckBox) create.findViewById(R.id.cb_girl)).isChecked());
        AppDriver.tapText(create, create.getString(R.string.select_next_step));
        AppDriver.await(create::isFinishing);
        assertTrue(server.babies.babiesOf(uid).stream().anyMatch(baby -> "Leo".equals(baby.getNickName()) && "m".equals(baby.getGender())));
        MainHomeTabActivity his = timelineOf("Leo");
        AppDriver.tap(shown(page(his, "tab_timeline"), R.id.growth_view));
        ToolsContainerActivity growth = AppDriver.follow(his, ToolsContainerActivity.class);
        AppDriver.await(() -> AppDriver.find(growth.getWindow().getDecorView(), start) != null);
        AppDriver.tapText(growth, start);
        growthInput(growth, "82.0", "9.3", null);
        assertTrue(AppDriver.look(growth).contains(growth.getString(R.string.growth_state_3_4_hw)));
    }

    /**
     * Job 21: the timeline's vaccine item lists the baby's schedule; one vaccine is marked done and the
     * list comes back with it; the title's "add" offers the vaccines the server holds beyond the schedule
     * and a vaccine of the user's own naming, and each added one joins the baby's list.
     */
    @Test
    public void job21Vaccines() {
        AppDriver.signIn(server);
        long uid = BTEngine.singleton().getUserMgr().getUID();
        long bid = server.babies.addBaby(uid, "Ben", new Date(System.currentTimeMillis() - 86400000L * 100), "m");
        server.vaccines.addVaccine(1, "BCG", 0, 1, 1);
        server.vaccines.addVaccine(2, "HepB", 1, 2, 3);
        server.vaccines.addOption(31, "Rotavirus", 2);
        MainHomeTabActivity main = timelineOf("Ben");
        AppDriver.tap(shown(page(main, "tab_timeline"), R.id.vacc_view));
        ToolsContainerActivity tools = AppDriver.follow(main, ToolsContainerActivity.class);
        RecyclerView list = tools.findViewById(R.id.rv_content);
        String hepB = "HepB" + tools.getString(R.string.str_vaccine_times_format, 2, 3);
        AppDriver.await(() -> AppDriver.find(list, hepB) != null);
        AppDriver.look(tools);
        String undone = tools.getString(R.string.str_vaccine_status_uncompelete);
        String done = tools.getString(R.string.str_vaccine_status_compelete);
        assertTrue(AppDriver.find(AppDriver.row(list, hepB), undone) != null);
        AppDriver.tapText(list, hepB);
        Intent intent = AppDriver.nextStarted(tools);
        VaccineCellActivity cell = Robolectric.buildActivity(VaccineCellActivity.class, intent).setup().get();
        AppDriver.look(cell);
        // one box each, "Not given" ticked; a tap on "Given" swaps the two boxes' pictures, told apart at a look
        CheckBox no = cell.findViewById(R.id.cb_vaccine_no), yes = cell.findViewById(R.id.cb_vaccine_yes);
        assertTrue("one box each, Not given ticked", no.isChecked() && !yes.isChecked() && no.getButtonDrawable() == null && yes.getButtonDrawable() == null);
        int ticked = boxSeen(no), unticked = boxSeen(yes);
        assertTrue("the ticked and unticked boxes look alike", ColorUtils.calculateContrast(ticked, unticked) >= 3);
        AppDriver.tapText(cell, cell.getString(R.string.str_cb_vaccine_yes));
        assertEquals(Arrays.asList(unticked, ticked), Arrays.asList(boxSeen(no), boxSeen(yes)));
        AppDriver.tap(cell.findViewById(R.id.title_bar_left));
        AppDriver.await(cell::isFinishing);
        assertEquals(Integer.valueOf(IVaccine.VACCINE_STATE_COMPLETEED), server.vaccines.record(bid, 2, 0).getStatus());
        assertEquals(Integer.valueOf(IVaccine.VACCINE_STATE_UNCOMPLETEED), server.vaccines.record(bid, 1, 0).getStatus());
        shadowOf(tools).receiveResult(intent, shadowOf(cell).getResultCode(), shadowOf(cell).getResultIntent());
        AppDriver.await(() -> AppDriver.find(list, hepB) != null && AppDriver.find(AppDriver.row(list, hepB), done) != null);

        // BCG's date is picked, then its ticked "Not given" tapped again: back still saves the date
        AppDriver.tapText(list, "BCG" + tools.getString(R.string.str_vaccine_times_format, 1, 1));
        Intent bcgIntent = AppDriver.nextStarted(tools);
        VaccineCellActivity bcg = Robolectric.buildActivity(VaccineCellActivity.class, bcgIntent).setup().get();
        LocalDate given = LocalDate.now().minusDays(10);
        AppDriver.tap(bcg.findViewById(R.id.vacc_date_view));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(given.getYear(), given.getMonthValue() - 1, given.getDayOfMonth());
        AppDriver.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.tapText(bcg, bcg.getString(R.string.str_cb_vaccine_no));
        AppDriver.tap(bcg.findViewById(R.id.title_bar_left));
        AppDriver.await(bcg::isFinishing);
        Date saved = server.vaccines.record(bid, 1, 0).getVaccDate();
        assertEquals(given, saved == null ? null : saved.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        shadowOf(tools).receiveResult(bcgIntent, shadowOf(bcg).getResultCode(), shadowOf(bcg).getResultIntent());
        AppDriver.idle();

        // "add": the server's vaccine beyond the schedule is picked and added, then one the user names
        addVaccine(tools, "Rotavirus", null);
        assertNotNull(server.vaccines.record(bid, 31, 0));
        AppDriver.await(() -> AppDriver.find(list, "Rotavirus") != null);
        addVaccine(tools, tools.getString(R.string.str_vaccine_custom_title), "Flu shot");
        assertTrue(server.vaccines.records.get(bid).stream().anyMatch(own -> "Flu shot".equals(own.getName())));
        AppDriver.await(() -> AppDriver.find(list, "Flu shot") != null);
        AppDriver.look(tools);
    }

    /**
     * the vaccine list's "add": the chooser's row with this text, then the add screen's "done"; a row of the
     * user's own vaccine is saved only with a name, which is typed after the empty name is refused
     */
    static void addVaccine(ToolsContainerActivity tools, String choice, String ownName) {
        AppDriver.tapText(tools, tools.getString(R.string.str_vacci_title_right_add));
        Intent chooserIntent = AppDriver.nextStarted(tools);
        VaccineListChooseActivity chooser = Robolectric.buildActivity(VaccineListChooseActivity.class, chooserIntent).setup().get();
        assertTrue(AppDriver.look(chooser).containsAll(Arrays.asList(chooser.getString(R.string.str_vaccine_custom_title))));
        AppDriver.tapText(chooser, choice);
        Intent addIntent = AppDriver.nextStarted(chooser);
        VaccineCellActivity add = Robolectric.buildActivity(VaccineCellActivity.class, addIntent).setup().get();
        AppDriver.look(add);
        if (ownName != null) {
            AppDriver.tapText(add, add.getString(R.string.complete));
            AppDriver.idle();
            assertEquals(add.getString(R.string.err_vaccine_custom_name), ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(R.id.et_vaccine_name)).setText(ownName);
        }
        AppDriver.tapText(add, add.getString(R.string.complete));
        AppDriver.await(add::isFinishing);
        shadowOf(chooser).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppDriver.await(chooser::isFinishing);
        shadowOf(tools).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        AppDriver.idle();
    }

    /** the window's pixel in the middle of the box's picture (its compound drawable), as the page draws it */
    static int boxSeen(CheckBox box) {
        int[] at = new int[2];
        box.getLocationInWindow(at);
        return AppDriver.draw(box.getRootView()).getPixel(at[0] + box.getPaddingLeft() + box.getCompoundDrawables()[0].getBounds().width() / 2, at[1] + box.getHeight() / 2);
    }

    /** types a record into GrowthInputActivity (opened from the growth page), dated on day through its picker unless null, and saves it */
    static GrowthInputActivity growthInput(ToolsContainerActivity tools, String height, String weight, LocalDate day) {
        Intent intent = AppDriver.nextStarted(tools);
        GrowthInputActivity input = Robolectric.buildActivity(GrowthInputActivity.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.et_height)).setText(height);
        ((EditText) input.findViewById(R.id.et_weight)).setText(weight);
        if (day != null) {
            AppDriver.touch(input.findViewById(R.id.et_date));
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            AppDriver.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
            AppDriver.idle();
        }
        AppDriver.look(input);
        AppDriver.tapText(input, input.getString(R.string.str_title_bar_rbtn_save));
        AppDriver.await(input::isFinishing);
        shadowOf(tools).receiveResult(intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        AppDriver.idle();
        return input;
    }

    /** the date picker's header reads the picked day's year and date, as the picker writes them in the app's language */
    static void readsDay(DatePickerDialog picker, Date day, String name) {
        Locale locale = picker.getContext().getResources().getConfiguration().getLocales().get(0);
        List<String> shown = AppDriver.look(picker.getWindow().getDecorView(), name);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(DateFormat.getInstanceForSkeleton("y", locale).format(day),
                DateFormat.getInstanceForSkeleton("EMMMd", locale).format(day))));
    }

    /** the start, then tab 0's row of the baby with this name (the list scrolled down to it), which opens the baby's timeline */
    static MainHomeTabActivity timelineOf(String name) {
        MainHomeTabActivity main = (MainHomeTabActivity) AppDriver.start();
        View babies = babyList(main).findViewById(R.id.babylist);
        AppDriver.await(() -> AppDriver.find(babies, name) != null || scrollDown(babies));
        AppDriver.tap(AppDriver.row(babies, name));
        AppDriver.await(() -> "tab_timeline".equals(main.getCurTabId()));
        return main;
    }

    /** a finger's swipe up a list by half its height (none at its end); false, so that a wait goes on */
    static boolean scrollDown(View list) {
        list.scrollBy(0, list.getHeight() / 2);
        return false;
    }

    /** tab 0, the baby list, reached from the timeline's back item when the timeline is shown */
    static View babyList(MainHomeTabActivity main) {
        if ("tab_timeline".equals(main.getCurTabId())) {
            AppDriver.tap(page(main, "tab_timeline").findViewById(R.id.title_bar_left));
            AppDriver.idle();
        }
        return page(main, "tab_baby");
    }

    /** the page (fragment view) of a tab of the main tabs, once it is made */
    static View page(MainHomeTabActivity main, String tag) {
        AppDriver.await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** taps the item with this text in the list dialog on the screen */
    static void choose(String text) {
        AppDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        AppDriver.idle();
    }

    /** the view with this id inside root once it is shown inside its window (waiting for the app's work) */
    static <T extends View> T shown(View root, int id) {
        AppDriver.await(() -> root.findViewById(id) != null && root.findViewById(id).isShown() && root.findViewById(id).getGlobalVisibleRect(new Rect()));
        return root.findViewById(id);
    }
}
