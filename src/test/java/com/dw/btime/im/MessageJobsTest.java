package com.dw.btime.im;

import static com.dw.btime.AppDriver.find;
import static com.dw.btime.AppDriver.look;
import static com.dw.btime.AppDriver.row;
import static com.dw.btime.AppDriver.tap;
import static com.dw.btime.AppDriver.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.AlertAndNotify;
import com.dw.btime.AppDriver;
import com.dw.btime.Feedback;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.Setting;
import com.dw.btime.base_library.view.BTURLSpan;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.config.IConfig;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.im.AuthData;
import com.dw.btime.dto.im.AuthRes;
import com.dw.btime.dto.im.IMContactCommunity;
import com.dw.btime.dto.im.IMRoomMessage;
import com.dw.btime.dto.im.IMUserMessage;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.MsgData;
import com.dw.btime.dto.msg.MsgTitleButton;
import com.dw.btime.dto.msg.MsgTitleButtonItem;
import com.dw.btime.dto.msg.MsgTitleInfo;
import com.dw.btime.dto.msg.MsgTitleUser;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.push.PushMessageData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.dao.ext.IMRoomMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMUserMsgV1Dao;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.timeline.TimelineJobsTest;
import com.dw.btime.usermsg.InterActionMsgLikeFollowActivity;
import com.dw.btime.usermsg.InterActionMsgListActivity;
import com.dw.btime.usermsg.SubScriptionListActivity;
import com.dw.btime.usermsg.view.ScriptionB4ItemView;
import com.dw.btime.usermsg.view.ScriptionItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.GsonUtil;
import com.dw.uc.dto.UserData;
import com.google.gson.JsonParser;
import com.tencent.android.tpush.XGPushBaseReceiver;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.ApiServer;
import localserver.Area;

/**
 * The message tab's jobs: instant messaging (43), message groups and unread counts (44), push (45).
 * One app runs per test process, so in job 43 the second account's side is played by the test as a
 * second client of the server's MQTT broker, signed in with that account's own IM token; it sends
 * and reads what that account's app would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageJobsTest {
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

    /** a link span made from its address alone draws its text in the link color, not transparent */
    @Test
    @Config(application = Application.class) // the span alone: the app is not started
    public void linkSpanWithOnlyAnAddressIsDrawnInTheLinkColor() {
        TextPaint paint = new TextPaint();
        paint.linkColor = Color.BLUE;
        new BTURLSpan("https://www.example.com/help").updateDrawState(paint);
        assertEquals(Color.BLUE, paint.getColor());
    }

    @Test
    public void chatWithASecondAccountThroughTheBroker() throws Exception {
        long other = server.users.addUser("13800000002", "secret456", "Second parent");
        long self = account();
        long grandma = server.users.addUser("13800000003", "secret789", "Grandma Li");
        long bid = server.babies.babiesOf(self).get(0).getBID();
        server.babies.addRelative(bid, grandma, 2, "Grandma", 2);
        server.babies.addRelative(bid, other, 3, "Dad", 2);
        long grandpa = server.users.addUser("13800000004", "secret000", "Grandpa Bo");
        server.babies.addRelative(bid, grandpa, 3, "Grandpa", 2);
        OtherClient peer = new OtherClient(other);
        // a room of both accounts, where the second one wrote before this app was signed in
        long room = server.im.addRoom("Class 1 parents", other, self);
        peer.publish("2/" + room, Message.BaseRoomMessage.newBuilder().setRoomId(room).setFromUserId(other)
                .setType(Message.MessageType.MT_TEXT).setContent("Who brings the cake?").build().toByteArray());
        AppDriver.await(() -> server.im.roomMessages.get(room).size() == 1);
        MainHomeTabActivity main = AppDriver.signIn(server);

        // the message tab connects to the broker /im/auth names
        View list = openMsgTab(main);
        AppDriver.await(() -> BTEngine.singleton().getImMgr().isConnected());
        OtherClient secondPhone = OtherClient.onAnotherPhone(self); // the account signed in on a second phone too

        // the second account writes: the chat shows up in the tab under its name
        peer.publish("0/" + self, Message.BaseUserMessage.newBuilder().setMessageId(Area.newId()).setFromUserId(other)
                .setType(Message.MessageType.MT_TEXT).setContent("Hello from the other parent")
                .setCreateDate(System.currentTimeMillis()).build().toByteArray());
        AppDriver.await(() -> find(list, "Second parent") != null);
        AppDriver.await(() -> secondPhone.received.contains("0/" + self + " Hello from the other parent")); // both phones get it
        assertTrue(BTEngine.singleton().getImMgr().isConnected());
        secondPhone.close();
        look(main);
        AppDriver.await(() -> find(row(list, "Second parent"), "1") != null); // its unread count
        tap(row(list, "Second parent"));
        ChatActivity read = AppDriver.follow(main, ChatActivity.class);
        AppDriver.await(() -> find(read.findViewById(R.id.im_list), "Hello from the other parent") != null);
        tap(read.findViewById(R.id.tv_titlebar_left)); // read, and back with the title bar: its row shows no count
        AppDriver.close(read);
        AppDriver.idle();
        assertNull("the read chat's row keeps its count", find(row(list, "Second parent"), "1"));
        tap(row(list, "Second parent"));
        ChatActivity chat = AppDriver.follow(main, ChatActivity.class);
        AppDriver.await(() -> find(chat.findViewById(R.id.im_list), "Hello from the other parent") != null);

        // a reply: published through the broker, marked sent, stored, received by the other side
        String reply = "Hi, see you at school tomorrow morning; we bring the cake, the candles and the plates"; // two lines
        ((EditText) chat.findViewById(R.id.content_et)).setText(reply);
        tap(chat.findViewById(R.id.send));
        AppDriver.await(() -> peer.received.contains("0/" + other + " " + reply));
        AppDriver.await(() -> find(chat.findViewById(R.id.im_list), reply) != null);
        List<String> chatTexts = look(chat);
        assertTrue(chatTexts.toString(), chatTexts.contains("Second parent") && chatTexts.contains("Hello from the other parent"));
        IMUserMessageV1 sent = IMUserMsgV1Dao.Instance().queryLast(IMUtils.createMsgKey(self, other));
        assertEquals(reply, sent.getContent());
        assertEquals(IMBaseMsgV1.SendStatus.SUCCESS, sent.getSendStatus());
        AppDriver.await(() -> server.im.userMessages.size() == 2);
        IMUserMessage kept = server.im.userMessages.get(1);
        assertEquals(self, (long) kept.getFromUser());
        assertEquals(other, (long) kept.getToUser());
        ((EditText) chat.findViewById(R.id.content_et)).setText("Bring the green umbrella"); // sent, then recalled from its long-press menu
        tap(chat.findViewById(R.id.send));
        AppDriver.await(() -> server.im.userMessages.size() == 3 && IMUserMsgV1Dao.Instance().query(server.im.userMessages.get(2).getMid()) != null);
        AppDriver.idle();
        longPress(chat.findViewById(R.id.im_list), "Bring the green umbrella");
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.str_revoke));
        String recalled = chat.getString(R.string.str_im_room_invite5) + chat.getString(R.string.str_im_revoke_msg);
        AppDriver.await(() -> find(chat.findViewById(R.id.im_list), recalled) != null);
        EditText typed = chat.findViewById(R.id.content_et); // two smileys from the emoji panel, the last taken back with its delete key
        tap(chat.findViewById(R.id.expression_iv));
        RecyclerView smileys = chat.findViewById(R.id.rv_expression);
        tap(smileys.getChildAt(0));
        String one = typed.getText().toString();
        tap(smileys.getChildAt(9)); // the second row's: every smiley pictured has its code
        assertEquals(2, typed.getText().getSpans(0, typed.length(), ImageSpan.class).length);
        tap(chat.findViewById(R.id.fl_delete));
        look(chat);
        assertEquals(one, typed.getText().toString());
        chat.finish();
        AppDriver.close(chat); // as the system closes a finished screen (a live one would take the next chat's pages too)
        AppDriver.await(() -> find(row(list, "Second parent"), recalled) != null); // the recalled newest message: its row reads the notice

        // Rui writes while the user is on the tab, then recalls it from his phone: his row reads the notice, neither it nor the badge counts it
        long rui = server.users.addUser("13800000005", "secret555", "Rui Qin");
        long gate = Area.newId();
        OtherClient ruiPhone = new OtherClient(rui);
        ruiPhone.publish("0/" + self, Message.BaseUserMessage.newBuilder().setMessageId(gate).setFromUserId(rui)
                .setType(Message.MessageType.MT_TEXT).setContent("Gate code is 4417").setCreateDate(System.currentTimeMillis()).build().toByteArray());
        AppDriver.await(() -> find(list, "Rui Qin") != null && find(row(list, "Rui Qin"), "Gate code is 4417") != null
                && find(row(list, "Rui Qin"), "1") != null);
        ruiPhone.close();
        AppDriver.idle();
        TextView badge = main.findViewById(R.id.tv_msg_count);
        int unread = Integer.parseInt(badge.getText().toString());
        postAs(rui, "/im/message/revoke?type=1&mid=" + gate + "&uid=" + self); // his app's revoke
        AppDriver.await(() -> find(row(list, "Rui Qin"), "Rui Qin" + main.getString(R.string.str_im_revoke_msg)) != null);
        assertNull("the recalled message still counts on its row", find(row(list, "Rui Qin"), "1"));
        AppDriver.await(() -> find(badge, String.valueOf(unread - 1)) != null || unread == 1 && !badge.isShown());

        // histories on the server longer than a page: 25 notes from Grandma, and 25 in a room
        long club = server.im.addRoom("Reading club", other, self);
        for (int i = 1; i <= 25; i++) {
            server.im.userMessages.add(userNote(grandma, self, i));
            server.im.roomMessages.get(club).add(roomNote(club, other, i));
        }
        for (int n : new int[] {1, 24}) { // the newest two: the recalls of note 01, on the older page, and of note 24, on theirs
            IMRoomMessage recall = roomNote(club, other, 25);
            recall.setType(Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE);
            recall.setCreationDate(System.currentTimeMillis());
            recall.setContent(String.valueOf(server.im.roomMessages.get(club).get(n - 1).getMid()));
            server.im.roomMessages.get(club).add(recall);
        }

        // the room, from the address book: its history comes from the server
        tap(main.findViewById(R.id.showPopIv));
        tapText(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), main.getString(R.string.str_im_contact));
        ContactListActivity contacts = AppDriver.follow(main, ContactListActivity.class);
        look(contacts);
        tap(contacts.findViewById(R.id.relative)); // Grandma's chat, from her page, read from its head
        BabyRelativeListActivity family = AppDriver.follow(contacts, BabyRelativeListActivity.class);
        AppDriver.await(() -> find(family.findViewById(R.id.list), "Grandma Li") != null);
        tap(row(family.findViewById(R.id.list), "Grandma Li"));
        UserDetailActivity grandmaPage = AppDriver.follow(family, UserDetailActivity.class);
        AppDriver.await(() -> grandmaPage.findViewById(R.id.send_btn).isShown());
        tap(grandmaPage.findViewById(R.id.send_btn));
        ChatActivity grandmaChat = AppDriver.follow(grandmaPage, ChatActivity.class);
        assertEquals(notes(), readFromHead(grandmaChat, notes()));
        // two photos from the bar's "+" and its "Photos": the picker's first two, sent to her and kept by the server
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage, mounted with room to spare
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        TimelineJobsTest.addPhoto("kite.jpg", 3);
        TimelineJobsTest.addPhoto("swing.jpg", 4);
        tap(grandmaChat.findViewById(R.id.add_iv));
        tapText(grandmaChat.findViewById(R.id.gv_send), grandmaChat.getString(R.string.str_im_send_type2));
        MediaPicker picker = AppDriver.follow(grandmaChat, MediaPicker.class);
        TimelineJobsTest.mark(picker, 2);
        tap(picker.findViewById(R.id.selected_photo_ok));
        AppDriver.returnResult(picker, grandmaChat);
        AppDriver.await(() -> server.im.userMessages.stream().filter(m -> m.getFromUser() == self && m.getToUser() == grandma
                && m.getType() == Message.MessageType.MT_IMAGE_VALUE).count() == 2);
        IMUserMessage kite = server.im.userMessages.stream().filter(m -> m.getType() == Message.MessageType.MT_IMAGE_VALUE).findFirst().get();
        Long fid = FileDataUtils.createFileData(kite.getContent()).getFid(); // the uploaded file's data, not the phone's path
        assertNotNull(kite.getContent(), fid);
        assertEquals(600, (int) server.files.files.get(fid).data.getWidth());
        AppDriver.await(() -> { // and shows in her chat
            View shown = AppDriver.shown(grandmaChat.findViewById(R.id.im_list), R.id.content_iv);
            return shown != null && ((ImageView) shown).getDrawable() != null;
        });
        AppDriver.await(() -> AppDriver.shown(grandmaChat.findViewById(R.id.im_list), R.id.uploading_mask) == null); // sent: no upload mask
        List<String> seen = look(grandmaChat);
        assertFalse(seen.toString(), seen.stream().anyMatch(text -> text.endsWith("%")));
        AppDriver.close(grandmaChat);
        family.finish();
        tap(contacts.findViewById(R.id.group));
        GroupChatListActivity rooms = AppDriver.follow(contacts, GroupChatListActivity.class);
        AppDriver.await(() -> find(rooms.findViewById(R.id.list), "Class 1 parents") != null);
        look(rooms);
        tapText(rooms, "Class 1 parents");
        ChatActivity roomChat = AppDriver.follow(rooms, ChatActivity.class);
        AppDriver.await(() -> find(roomChat.findViewById(R.id.im_list), "Who brings the cake?") != null);
        ((EditText) roomChat.findViewById(R.id.content_et)).setText("We do");
        tap(roomChat.findViewById(R.id.send));
        AppDriver.await(() -> find(roomChat.findViewById(R.id.im_list), "We do") != null);
        look(roomChat);
        AppDriver.await(() -> peer.received.contains("2/" + other + " We do"));
        assertEquals("We do", server.im.roomMessages.get(room).get(1).getContent());

        // the reply is recalled from its long-press menu under the id the server keeps: both phones are told
        long weDo = server.im.roomMessages.get(room).get(1).getMid();
        assertEquals(weDo, (long) peer.roomIds.get("We do"));
        AppDriver.await(() -> IMRoomMsgV1Dao.Instance().query(weDo) != null);
        AppDriver.idle(); // and its bubble
        longPress(roomChat.findViewById(R.id.im_list), "We do");
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), roomChat.getString(R.string.str_revoke));
        AppDriver.await(() -> find(roomChat.findViewById(R.id.im_list), recalled) != null);
        AppDriver.await(() -> peer.received.contains("2/" + other + " " + weDo));
        assertTrue(server.im.roomMessages.get(room).stream().anyMatch(m -> m.getType() == Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE
                && m.getCreatedBy() == self && String.valueOf(weDo).equals(m.getContent())));
        peer.close();
        roomChat.finish();
        tapText(rooms, "Class 1 parents");
        ChatActivity reopened = AppDriver.follow(rooms, ChatActivity.class);
        AppDriver.await(() -> find(reopened.findViewById(R.id.im_list), recalled) != null);
        List<String> reopenedTexts = look(reopened);
        assertTrue(reopenedTexts.toString(), reopenedTexts.contains("Who brings the cake?") && !reopenedTexts.contains("We do"));
        reopened.finish();
        AppDriver.close(roomChat, reopened);
        tapText(rooms, "Reading club"); // its 25 notes, all older than a page, read from its head: notes 01 and 24 show as their recalls
        ChatActivity clubChat = AppDriver.follow(rooms, ChatActivity.class);
        List<String> clubTexts = new ArrayList<>(notes().subList(1, 25));
        clubTexts.remove("Note 24");
        clubTexts.add("Second parent " + clubChat.getString(R.string.str_im_revoke_msg)); // as the room's notices name a member
        clubTexts.add(clubTexts.get(23));
        List<String> clubWanted = new ArrayList<>(notes());
        clubWanted.add(clubTexts.get(24));
        assertEquals(clubTexts, readFromHead(clubChat, clubWanted));
        AppDriver.close(clubChat);
        rooms.finish();
        contacts.finish();

        // a room made from the "+" menu's chat with two of the baby's relatives; Rui, who follows the user, is among its community fans
        postAs(rui, "/community/user/follow?follow=true&uid=" + self);
        tap(main.findViewById(R.id.showPopIv));
        tapText(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), main.getString(R.string.str_chat));
        CreateRoomActivity create = AppDriver.follow(main, CreateRoomActivity.class);
        look(create);
        AppDriver.await(() -> BTEngine.singleton().getImMgr().isShowCommunityFans()); // asked for, as the server's fans time is newer
        assertFans(create, "Rui Qin");
        tap(create.findViewById(R.id.relative_ll));
        BabyRelativeListActivity relatives = AppDriver.follow(create, BabyRelativeListActivity.class);
        AppDriver.await(() -> find(relatives.findViewById(R.id.list), "Grandma Li") != null);
        tap(row(relatives.findViewById(R.id.list), "Grandma Li"));
        tap(row(relatives.findViewById(R.id.list), "Second parent"));
        look(relatives);
        tapText(relatives, relatives.getString(R.string.str_title_bar_rbtn_confirm));
        ChatActivity made = AppDriver.follow(relatives, ChatActivity.class);
        long madeId = made.getIntent().getLongExtra("room_id", 0);
        assertEquals(new HashSet<>(Arrays.asList(self, other, grandma)), new HashSet<>(server.im.members.get(madeId)));
        assertTrue(look(made).contains(made.getString(R.string.str_im_room_name_default)));
        ((EditText) made.findViewById(R.id.content_et)).setText("Who is up for a picnic on Sunday?");
        tap(made.findViewById(R.id.send)); // its row on the Messages tab reads the room's default title with its member count
        AppDriver.await(() -> find(list, "Who is up for a picnic on Sunday?") != null);
        String unnamed = made.getString(R.string.str_im_room_name_default);
        assertTrue(look(main).contains(unnamed + "(3)"));
        tap(row(list, unnamed + "(3)")); // opened from its row: the default name, its count once
        ChatActivity fromRow = AppDriver.follow(main, ChatActivity.class);
        List<String> fromRowTexts = look(fromRow);
        assertTrue(fromRowTexts.toString(), fromRowTexts.contains(unnamed) && fromRowTexts.contains("(3)"));
        AppDriver.close(fromRow);
        RoomInfoActivity first = openInfo(made);
        look(first);
        assertRowsApart(first.findViewById(R.id.photo_zone)); // "Second parent" takes two lines

        // its info's "+" adds a relative: the title counts four and the grid shows him, on the open page and opened again
        GridView grid = first.findViewById(R.id.photo_zone);
        AppDriver.await(() -> grid.getChildCount() == 5 && !grid.isLayoutRequested()); // the page builds its grid again with the server's answers
        postAs(grandpa, "/community/user/follow?follow=true&uid=" + self); // a new fan: the contacts page opened next lists him too
        tap(grid.getChildAt(grid.getChildCount() - 2));
        CreateRoomActivity add = AppDriver.follow(first, CreateRoomActivity.class);
        AppDriver.await(() -> { // the app drops its cache when it stores the server's answer, so a read in between finds none
            List<IMContactCommunity> fans = BTEngine.singleton().getImMgr().getCommunityCache();
            return fans != null && fans.size() == 2;
        });
        assertFans(add, "Grandpa Bo");
        tap(add.findViewById(R.id.relative_ll));
        BabyRelativeListActivity more = AppDriver.follow(add, BabyRelativeListActivity.class);
        AppDriver.await(() -> find(more.findViewById(R.id.list), "Grandpa Bo") != null);
        tap(row(more.findViewById(R.id.list), "Grandpa Bo"));
        tapText(more, more.getString(R.string.str_title_bar_rbtn_confirm));
        AppDriver.returnResult(more, add);
        assertTrue(add.isFinishing());
        String four = first.getString(R.string.str_room_info_title, 4);
        AppDriver.await(() -> find(first.getWindow().getDecorView(), four) != null);
        assertTrue(look(first).contains("Grandpa Bo"));
        first.finish();
        RoomInfoActivity again = openInfo(made);
        List<String> againTexts = look(again);
        assertTrue(againTexts.toString(), againTexts.contains(four) && againTexts.contains("Grandpa Bo"));
        assertRowsApart(again.findViewById(R.id.photo_zone));

        // its "-" lists the members by name; one removed: three again, on the open page and opened again
        GridView members = again.findViewById(R.id.photo_zone);
        AppDriver.await(() -> members.getChildCount() == 6 && !members.isLayoutRequested());
        tap(members.getChildAt(members.getChildCount() - 1));
        SelectedContactActivity remove = AppDriver.follow(again, SelectedContactActivity.class);
        List<String> removeTexts = look(remove);
        assertTrue(removeTexts.toString(), removeTexts.containsAll(Arrays.asList("Second parent", "Grandma Li", "Grandpa Bo")));
        tap(row(remove.findViewById(R.id.list), "Grandpa Bo"));
        tapText(remove, remove.getString(R.string.str_im_delete_format, 1));
        AppDriver.await(remove::isFinishing);
        String three = again.getString(R.string.str_room_info_title, 3);
        AppDriver.await(() -> find(again.getWindow().getDecorView(), three) != null);
        assertFalse(look(again).contains("Grandpa Bo"));
        again.finish();
        RoomInfoActivity info = openInfo(made);
        List<String> infoTexts = look(info);
        assertTrue(infoTexts.toString(), infoTexts.contains(three) && !infoTexts.contains("Grandpa Bo"));
        assertEquals(new HashSet<>(Arrays.asList(self, other, grandma)), new HashSet<>(server.im.members.get(madeId)));

        // renamed from its info page: the server tells the members, so its row and its chat read the new name
        tap(info.findViewById(R.id.ll_room_name));
        RoomInfoInputActivity rename = AppDriver.follow(info, RoomInfoInputActivity.class);
        EditText name = rename.findViewById(R.id.person_input); // the empty field, under the bar and across the page
        Rect bar = AppDriver.seenWhole(rename.findViewById(R.id.title_bar)), field = AppDriver.seenWhole(name);
        assertTrue(field + " under " + bar, field.top >= bar.bottom && field.width() > bar.width() * 3 / 4);
        AppDriver.touch(name);
        name.setText("Kite Sunday");
        look(rename);
        tapText(rename, rename.getString(R.string.str_title_bar_rbtn_done));
        AppDriver.await(rename::isFinishing);
        AppDriver.returnResult(rename, info);
        AppDriver.await(() -> find(list, "Kite Sunday") != null);
        assertTrue(look(main).contains("Kite Sunday"));
        String renamed = made.getString(R.string.str_im_room_invite5) + made.getString(R.string.str_im_update_room_name1, "Kite Sunday");
        AppDriver.await(() -> find(made.findViewById(R.id.im_list), renamed) != null);

        // left from its info page
        ScrollView page = (ScrollView) info.findViewById(R.id.root).getParent();
        View exit = info.findViewById(R.id.tv_exit);
        AppDriver.await(() -> { // a finger's swipe to the end
            page.fullScroll(View.FOCUS_DOWN);
            return AppDriver.seenFullHeight(exit);
        });
        tap(exit);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), info.getString(R.string.str_confirm));
        AppDriver.await(info::isFinishing);
        AppDriver.returnResult(info, made);
        assertTrue(made.isFinishing());
        assertEquals(new HashSet<>(Arrays.asList(other, grandma)), new HashSet<>(server.im.members.get(madeId)));
        tap(main.findViewById(R.id.showPopIv));
        tapText(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), main.getString(R.string.str_im_contact));
        ContactListActivity book = AppDriver.follow(main, ContactListActivity.class);
        tap(book.findViewById(R.id.group));
        GroupChatListActivity bookRooms = AppDriver.follow(book, GroupChatListActivity.class);
        AppDriver.await(() -> find(bookRooms.findViewById(R.id.list), "Class 1 parents") != null);
        assertFalse(look(bookRooms).contains(made.getString(R.string.str_im_room_name_default)));
        bookRooms.finish();
        book.finish();

        // the customer service, from the link of the feedback page
        AppDriver.tab(main, R.id.more_tab);
        tap(main.findViewById(R.id.tv_more_feedback));
        Feedback feedback = AppDriver.follow(main, Feedback.class);
        AppDriver.tapLink(feedback.findViewById(R.id.tv_contact_tip));
        ChatActivity service = AppDriver.follow(feedback, ChatActivity.class);
        assertEquals(2, service.getIntent().getIntExtra("type", -1));
        assertTrue(look(service).contains(service.getString(R.string.str_im_service)));

        // signed out, the room's member and Grandpa (no chat with the user yet) write: signed in again, both chats show with their counts
        AppDriver.close(service, feedback);
        AppDriver.signOut(main);
        for (int n : new int[] {23, 24}) { // Grandma recalls two of her notes: her newest page holds the recalls
            IMUserMessage recall = userNote(grandma, self, 25);
            recall.setType(Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE);
            recall.setCreationDate(System.currentTimeMillis());
            recall.setContent(String.valueOf(server.im.userMessages.stream().filter(m -> notes().get(n - 1).equals(m.getContent()))
                    .findFirst().get().getMid()));
            server.im.userMessages.add(recall);
        }
        OtherClient member = new OtherClient(other);
        member.publish("2/" + room, Message.BaseRoomMessage.newBuilder().setRoomId(room).setFromUserId(other)
                .setType(Message.MessageType.MT_TEXT).setContent("The cake is at nine").build().toByteArray());
        OtherClient grandpaPhone = new OtherClient(grandpa);
        grandpaPhone.publish("0/" + self, Message.BaseUserMessage.newBuilder().setMessageId(Area.newId()).setFromUserId(grandpa)
                .setType(Message.MessageType.MT_TEXT).setContent("Kites on Sunday?").setCreateDate(System.currentTimeMillis()).build().toByteArray());
        AppDriver.await(() -> server.im.roomMessages.get(room).stream().anyMatch(m -> "The cake is at nine".equals(m.getContent()))
                && server.im.userMessages.stream().anyMatch(m -> "Kites on Sunday?".equals(m.getContent())));
        member.publish("0/" + self, Message.BaseUserMessage.newBuilder().setMessageId(Area.newId()).setFromUserId(other) // chats held before
                .setType(Message.MessageType.MT_TEXT).setContent("Is the cake big?").setCreateDate(System.currentTimeMillis()).build().toByteArray());
        OtherClient grandmaPhone = new OtherClient(grandma);
        grandmaPhone.publish("0/" + self, Message.BaseUserMessage.newBuilder().setMessageId(Area.newId()).setFromUserId(grandma)
                .setType(Message.MessageType.MT_TEXT).setContent("Tea at five?").setCreateDate(System.currentTimeMillis()).build().toByteArray());
        AppDriver.await(() -> server.im.userMessages.stream().filter(m -> "Is the cake big?".equals(m.getContent()) || "Tea at five?".equals(m.getContent())).count() == 2);
        grandmaPhone.close();
        member.close();
        grandpaPhone.close();
        MainHomeTabActivity back = AppDriver.signIn(server);
        View rows = openMsgTab(back);
        AppDriver.await(() -> find(rows, "The cake is at nine") != null && find(rows, "Kites on Sunday?") != null);
        assertNotNull(find(row(rows, "Class 1 parents"), "1"));
        assertNotNull(find(row(rows, "Grandpa Bo"), "1"));
        // each chat shows its earlier messages (from the server) before the new one, each once; Grandma's 25 notes (two recalled) page in by dragging
        AppDriver.await(() -> find(rows, "Is the cake big?") != null && find(rows, "Tea at five?") != null);
        assertTrue(find(row(rows, "Second parent"), "1") != null && find(row(rows, "Grandma Li"), "1") != null);
        tap(row(rows, "Class 1 parents"));
        ChatActivity cake = AppDriver.follow(back, ChatActivity.class);
        assertEquals(Arrays.asList("Who brings the cake?", recalled, "The cake is at nine"),
                readFromHead(cake, Arrays.asList("Who brings the cake?", "We do", recalled, "The cake is at nine")));
        AppDriver.close(cake);
        tap(row(rows, "Second parent"));
        ChatActivity twoParents = AppDriver.follow(back, ChatActivity.class);
        List<String> twoTexts = Arrays.asList("Hello from the other parent", reply, recalled, "Is the cake big?");
        assertEquals(twoTexts, readFromHead(twoParents, Arrays.asList("Hello from the other parent", reply, "Bring the green umbrella", recalled,
                back.getString(R.string.str_im_unident_message_content), "Is the cake big?")));
        AppDriver.close(twoParents);
        tap(row(rows, "Grandma Li"));
        ChatActivity grandmaAgain = AppDriver.follow(back, ChatActivity.class);
        List<String> grandmaTexts = new ArrayList<>(notes());
        grandmaTexts.add("Tea at five?");
        String hers = "Grandma Li" + back.getString(R.string.str_im_revoke_msg);
        List<String> grandmaWanted = new ArrayList<>(grandmaTexts);
        grandmaWanted.add(hers);
        grandmaTexts.set(22, hers); // notes 23 and 24 read as her recalls, in their places
        grandmaTexts.set(23, hers);
        assertEquals(grandmaTexts, readFromHead(grandmaAgain, grandmaWanted));
        AppDriver.close(grandmaAgain);
        look(back);
        AppDriver.signOut(back);

        // signed out, the second parent signs in on the same phone: his group chats list the room he shares
        MainHomeTabActivity second = AppDriver.signIn("13800000002", "secret456");
        openMsgTab(second);
        tap(second.findViewById(R.id.showPopIv));
        tapText(shadowOf(second.getApplication()).getLatestPopupWindow().getContentView(), second.getString(R.string.str_im_contact));
        ContactListActivity his = AppDriver.follow(second, ContactListActivity.class);
        tap(his.findViewById(R.id.group));
        GroupChatListActivity hisRooms = AppDriver.follow(his, GroupChatListActivity.class);
        AppDriver.await(() -> find(hisRooms.findViewById(R.id.list), "Class 1 parents") != null);
        assertTrue(look(hisRooms).contains("Class 1 parents"));
        AppDriver.close(hisRooms, his);
        AppDriver.signOut(second); // the class's other tests sign in as the test's account
    }

    /** a message deleted from its long-press menu takes its time above it along, and the next message shows its own time */
    @Test
    public void deletedMessageTakesItsTime() throws Exception {
        long self = account();
        long aunt = server.users.addUser("13800000066", "secret666", "Aunt Mei");
        MainHomeTabActivity main = AppDriver.signIn(server);
        View list = openMsgTab(main);
        AppDriver.await(() -> BTEngine.singleton().getImMgr().isConnected());
        OtherClient auntPhone = new OtherClient(aunt);
        long now = System.currentTimeMillis(); // an hour apart: each message shows its time above it
        for (String[] note : new String[][] {{"Shoes are by the door", String.valueOf(now - 3600_000L)}, {"Leaving now", String.valueOf(now)}}) {
            auntPhone.publish("0/" + self, Message.BaseUserMessage.newBuilder().setMessageId(Area.newId()).setFromUserId(aunt)
                    .setType(Message.MessageType.MT_TEXT).setContent(note[0]).setCreateDate(Long.parseLong(note[1])).build().toByteArray());
            AppDriver.await(() -> find(list, "Aunt Mei") != null && find(row(list, "Aunt Mei"), note[0]) != null);
        }
        auntPhone.close();
        server.im.userMessages.removeIf(m -> m.getFromUser() == aunt); // delivered: the class's other tests count the server's messages
        tap(row(list, "Aunt Mei"));
        ChatActivity chat = AppDriver.follow(main, ChatActivity.class);
        AppDriver.await(() -> find(chat.findViewById(R.id.im_list), "Leaving now") != null);
        longPress(chat.findViewById(R.id.im_list), "Shoes are by the door");
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.str_delete));
        AppDriver.idle();
        List<String> texts = look(chat);
        assertTrue(texts.toString(), texts.contains(ConfigDateUtils.getTimeSpan(chat, now)) && texts.contains("Leaving now")
                && !texts.contains(ConfigDateUtils.getTimeSpan(chat, now - 3600_000L)) && !texts.contains("Shoes are by the door"));
    }

    @Test
    public void messageGroupsWithTitlesAndUnreadCounts() {
        long self = account();
        long gid = Area.newId();
        server.msg.addGroup(self, 2, gid, "Growing up tips");
        server.msg.addMessage(self, 2, gid, IMsg.MsgType.Sub, 101, text("Week 1", "Sleep tips for the first week"));
        server.msg.addMessage(self, 2, gid, IMsg.MsgType.Sub, 101, text("Week 2", "Bath time made easy"));
        server.msg.addGroup(self, 5, IConfig.ReservedMsgGroup.ACTIVE_MOTHER, "Active moms");
        server.msg.addMessage(self, 5, IConfig.ReservedMsgGroup.ACTIVE_MOTHER, IMsg.MsgType.Sub, 101, text("Meet-up", "Picnic on Sunday"));
        // another parent's reply to the user's comment on his post, and her like of the post
        long nora = server.users.addUser("13800000044", "secret044", "Nora");
        server.msg.addGroup(self, 4, Area.newId(), "Likes and comments");
        String post = "'post': {'id': 1, 'uid': " + self + ", 'postDataList': [{'type': 0, 'data': 'Night feeds'}]}";
        server.msg.addInteraction(self, 2, 4205, 0, JsonParser.parseString("{" + post + ", 'comment': {'id': 2, 'uid': " + self
                + ", 'data': '[{\"type\": 0, \"data\": \"We try a night light\"}]'}, 'reply': {'id': 3, 'commentId': 2, 'uid': " + nora
                + ", 'data': 'A white-noise app helps'}}"));
        server.msg.addInteraction(self, 0, 4202, 0, JsonParser.parseString("{" + post + ", 'likeUid': " + nora + "}"));
        MainHomeTabActivity main = AppDriver.signIn(server);

        // the message tab's badge counts the unread messages of the user's groups
        int unread = server.msg.groups.get(self).stream().mapToInt(UserMsgGroupInfo::getUnreadCount).sum();
        View badge = main.findViewById(R.id.tv_msg_count);
        AppDriver.await(() -> badge.isShown() && find(badge, String.valueOf(unread)) != null);
        assertTrue(look(main).contains(String.valueOf(unread)));

        // the tab lists the group with its title, newest text and unread count
        View list = openMsgTab(main);
        AppDriver.await(() -> find(list, "Growing up tips") != null);
        assertNotNull(find(row(list, "Growing up tips"), "Bath time made easy"));
        assertNotNull(find(row(list, "Growing up tips"), "2"));
        look(main);

        // the group's page lists its messages; they are read now
        tap(row(list, "Growing up tips"));
        SubScriptionListActivity page = AppDriver.follow(main, SubScriptionListActivity.class);
        AppDriver.await(() -> find(page.findViewById(R.id.list), "Sleep tips for the first week") != null);
        List<String> pageTexts = look(page);
        assertTrue(pageTexts.toString(), pageTexts.contains("Sleep tips for the first week") && pageTexts.contains("Bath time made easy"));
        assertEquals(0, (int) server.msg.group(self, 2, gid).getUnreadCount());
        AppDriver.await(() -> find(row(list, "Growing up tips"), "2") == null);
        page.finish();

        // the active moms group muted from its row's long press: the server keeps the reminder setting,
        // which the notification settings read back (their switch of it is off)
        longPress(list, "Active moms");
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.str_alert_and_notify_no_remind));
        AppDriver.await(() -> server.msg.remindConfigs.containsKey(self));
        assertEquals(Collections.singletonList("11"), server.msg.remindConfigs.get(self).getOffItems());
        longPress(list, "Active moms");
        assertTrue(look(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "menu").contains(main.getString(R.string.str_alert_and_notify_open_remind)));
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.tab(main, R.id.more_tab);
        AppDriver.await(() -> main.findViewById(R.id.tv_more_setting) != null);
        tap(main.findViewById(R.id.tv_more_setting));
        Setting setting = AppDriver.follow(main, Setting.class);
        tap(setting.findViewById(R.id.tv_alert_and_notify));
        AlertAndNotify notify = AppDriver.follow(setting, AlertAndNotify.class);
        AppDriver.idle(); // the page's switches follow the server's copy
        look(notify);
        assertFalse(((ToggleButtonH) notify.findViewById(R.id.answer_help).findViewById(R.id.tg_btn)).isChecked());
        notify.finish();
        setting.finish();
        // with the app's message notifications off, the tab opened from another tab shows the tip to turn them on;
        // its close hides it, also on the next visit
        BTEngine.singleton().getConfig().setNofiMsgOn(false);
        openMsgTab(main);
        String tip = main.getString(R.string.open_notification_in_my_page);
        assertTrue("the tab shows no tip to turn notifications on", look(main).contains(tip));
        tap(AppDriver.shown(list, R.id.img_notification_close));
        AppDriver.tab(main, R.id.more_tab);
        openMsgTab(main);
        assertFalse("the closed tip shows again on the next visit", look(main).contains(tip));
        BTEngine.singleton().getConfig().setNofiMsgOn(true);

        // left from its page's menu: the group leaves the tab and the server
        tap(row(list, "Active moms"));
        SubScriptionListActivity moms = AppDriver.follow(main, SubScriptionListActivity.class);
        AppDriver.await(() -> find(moms.findViewById(R.id.list), "Picnic on Sunday") != null);
        ViewGroup menu = moms.findViewById(R.id.title_bar_right);
        tap(menu.getChildAt(menu.getChildCount() - 1));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), moms.getResources().getStringArray(R.array.quit_active_mom)[0]);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), moms.getString(R.string.str_ok));
        AppDriver.await(moms::isFinishing);
        assertNull(server.msg.group(self, 5, IConfig.ReservedMsgGroup.ACTIVE_MOTHER));
        AppDriver.await(() -> find(list, "Active moms") == null);

        // the community's likes and comments: each row names the other parent, on the list and on its likes page
        AppDriver.await(() -> find(row(list, "Likes and comments"), "2") != null);
        int before = Integer.parseInt(((TextView) badge).getText().toString());
        tap(row(list, "Likes and comments"));
        InterActionMsgListActivity interactions = AppDriver.follow(main, InterActionMsgListActivity.class);
        View replies = interactions.findViewById(R.id.list);
        AppDriver.await(() -> find(replies, "A white-noise app helps") != null);
        // the reply is read there: the row and the badge count one less, the like (its page not opened yet) still counted
        AppDriver.await(() -> find(row(list, "Likes and comments"), "1") != null);
        AppDriver.await(() -> find(badge, String.valueOf(before - 1)) != null);
        assertNotNull(find(row(replies, "A white-noise app helps"), "Nora"));
        look(interactions);
        tap(interactions.findViewById(R.id.msg_like_ll));
        InterActionMsgLikeFollowActivity likes = AppDriver.follow(interactions, InterActionMsgLikeFollowActivity.class);
        AppDriver.await(() -> find(likes.getWindow().getDecorView(), "Nora") != null);
        assertTrue(look(likes).containsAll(Arrays.asList(likes.getString(R.string.str_community_msg_geted_like), "Nora")));
        // the like is read now too: neither the row nor the badge counts it
        AppDriver.await(() -> find(row(list, "Likes and comments"), "1") == null);
        AppDriver.await(() -> find(badge, String.valueOf(before - 2)) != null || before == 2 && !badge.isShown());
        // each page's title bar goes back
        tap(likes.findViewById(R.id.title_bar_left));
        assertTrue(likes.isFinishing());
        assertTrue(look(interactions).contains("Likes and comments"));
        tap(interactions.findViewById(R.id.title_bar_left));
        assertTrue(interactions.isFinishing());
    }

    /** a group's message row rebound to another message (as its list scrolls): its follow button's menu offers that message's items */
    @Test
    public void reboundRowsFollowMenuOffersItsOwnItems() {
        Activity page = AppDriver.start();
        ScriptionB4ItemView row = (ScriptionB4ItemView) LayoutInflater.from(page).inflate(R.layout.scription_b4_item_view, null);
        page.setContentView(row);
        row.setInfo(followedWith("Stop pushes"));
        look(page);
        tap(row.findViewById(R.id.follow_view));
        assertTrue(look(shadowOf(page.getApplication()).getLatestPopupWindow().getContentView(), "menu").contains("Stop pushes"));
        tap(row.findViewById(R.id.follow_view)); // closed again
        row.setInfo(followedWith("Unfollow"));
        tap(row.findViewById(R.id.follow_view));
        List<String> menu = look(shadowOf(page.getApplication()).getLatestPopupWindow().getContentView(), "menu");
        assertTrue(menu.toString(), menu.contains("Unfollow") && !menu.contains("Stop pushes"));
    }

    /** a message of a followed author whose follow button has a menu of one item */
    private static ScriptionItem followedWith(String item) {
        MsgTitleUser user = new MsgTitleUser();
        user.setUid(7L);
        user.setName("Brand");
        user.setUserRelation(IMsg.MSG_USER_FOLLOW_RELATION.FOLLOWED);
        MsgTitleButtonItem menuItem = new MsgTitleButtonItem();
        menuItem.setTitle(item);
        MsgTitleButton button = new MsgTitleButton();
        button.setTitle("Followed");
        button.setItems(new MsgTitleButtonItem[] {menuItem});
        MsgTitleInfo info = new MsgTitleInfo();
        info.setTitleUser(user);
        info.setTitleButton(button);
        MsgData data = text("Week 3", "Teething");
        data.setTitleInfo(info);
        return new ScriptionItem(19, Area.newId(), data, 0, 0, new Date());
    }

    @Test
    public void pushOpensTheMessageGroup() {
        long self = account();
        long gid = Area.newId();
        server.msg.addGroup(self, 2, gid, "School news");
        server.msg.addMessage(self, 2, gid, IMsg.MsgType.Sub, 101, text("Trip", "The trip is on Friday"));
        MainHomeTabActivity main = AppDriver.signIn(server);
        NotificationManager notifications = main.getSystemService(NotificationManager.class);

        // the push service delivers to the app's receiver; a message for another account is dropped
        deliverPush(main, push(self + 1, gid, "Not for this account"));
        AppDriver.idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        deliverPush(main, push(self, gid, "The trip is on Friday"));
        AppDriver.await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("The trip is on Friday", shadowOf(notification).getContentText().toString());

        // tapping it opens the main tabs on the message tab, where the group is
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(gid, tap.getLongExtra("msg_group_id", 0));
        MainHomeTabActivity opened = Robolectric.buildActivity(MainHomeTabActivity.class, tap).setup().get();
        AppDriver.await(() -> opened.findViewById(R.id.group_list) != null);
        AppDriver.await(() -> find(opened.findViewById(R.id.group_list), "School news") != null);
        assertTrue(look(opened).contains("School news"));
    }

    /** the payload of a push about a message of the user's group (action 1: the message tab) */
    private static String push(long uid, long gid, String text) {
        PushMessageData data = new PushMessageData();
        data.setUid(uid);
        data.setMsgType(0);
        data.setType(10001);
        data.setAction(1);
        data.setGid(gid);
        data.setGroupType(2);
        data.setMsgText(text);
        data.setLogTrackInfo("push-" + Area.newId());
        return GsonUtil.createGson().toJson(data);
    }

    /** the push service (XG's stand-in) delivers a pass-through message to the app's receiver */
    private static void deliverPush(Activity activity, String customContent) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        intent.setPackage(activity.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        activity.sendBroadcast(intent);
    }

    /** a finger's long press on the list's message showing the text */
    private static void longPress(View list, String text) {
        View message = find(list, text);
        while (!message.isLongClickable()) {
            message = (View) message.getParent();
        }
        message.performLongClick();
        AppDriver.idle();
    }

    /** a room's info page, from its chat's title bar */
    private static RoomInfoActivity openInfo(ChatActivity chat) {
        tap(chat.findViewById(R.id.iv_titlebar_right));
        return AppDriver.follow(chat, RoomInfoActivity.class);
    }

    /** fails where a tile of the member grid (a two-line name's) runs into a tile of the next row */
    private static void assertRowsApart(GridView grid) {
        int columns = grid.getNumColumns();
        for (int i = columns; i < grid.getChildCount(); i++) {
            for (int above = i - i % columns - columns; above < i - i % columns; above++) {
                assertTrue("tile " + above + " runs into tile " + i, grid.getChildAt(above).getBottom() <= grid.getChildAt(i).getTop());
            }
        }
    }

    /** the message tab's list, once the tab is open */
    private static View openMsgTab(MainHomeTabActivity main) {
        AppDriver.tab(main, R.id.msg_tab);
        AppDriver.await(() -> main.findViewById(R.id.group_list) != null);
        return main.findViewById(R.id.group_list);
    }

    /** the test's account, with a baby (the main tabs' bar shows once the user has one) */
    private static long account() {
        UserData user = server.users.byPhone(AppDriver.PHONE);
        long self = user != null ? user.getUID() : server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        if (server.babies.babiesOf(self).isEmpty()) {
            server.babies.addBaby(self, "Little one", new Date(System.currentTimeMillis() - 200L * 24 * 3600 * 1000), "f");
        }
        return self;
    }

    /** "Note 01" to "Note 25" */
    private static List<String> notes() {
        List<String> notes = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            notes.add(String.format("Note %02d", i));
        }
        return notes;
    }

    /** note i (of 25, a day old and older) that one user wrote to another, as the server keeps it */
    private static IMUserMessage userNote(long from, long to, int i) {
        IMUserMessage msg = new IMUserMessage();
        msg.setMid(Area.newId());
        msg.setFromUser(from);
        msg.setToUser(to);
        msg.setCreationDate(System.currentTimeMillis() - (50 - i) * 3600_000L);
        msg.setType(Message.MessageType.MT_TEXT_VALUE);
        msg.setContent(notes().get(i - 1));
        return msg;
    }

    /** note i (of 25, a day old and older) that a member wrote in the room, as the server keeps it */
    private static IMRoomMessage roomNote(long room, long from, int i) {
        IMRoomMessage msg = new IMRoomMessage();
        msg.setMid(Area.newId());
        msg.setRoomId(room);
        msg.setCreatedBy(from);
        msg.setCreationDate(System.currentTimeMillis() - (50 - i) * 3600_000L);
        msg.setType(Message.MessageType.MT_TEXT_VALUE);
        msg.setContent(notes().get(i - 1));
        msg.setStatus(0);
        return msg;
    }

    /**
     * A finger's swipes up the chat until its head shows no "more" row (each older page loading on the way), then
     * down to its end: the wanted texts its rows show, a row at a time, from the head down.
     */
    private static List<String> readFromHead(ChatActivity chat, List<String> wanted) {
        RecyclerView list = chat.findViewById(R.id.im_list);
        AppDriver.await(() -> {
            list.scrollToPosition(0);
            AppDriver.idle();
            RecyclerView.ViewHolder head = list.findViewHolderForAdapterPosition(0);
            return head != null && head.itemView.findViewById(R.id.more_item_progress) == null;
        });
        Map<Integer, String> rows = new TreeMap<>();
        for (boolean more = true; more; list.scrollBy(0, list.getHeight() / 2)) {
            AppDriver.idle();
            more = list.canScrollVertically(1);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                wanted.stream().filter(text -> find(row, text) != null).forEach(text -> rows.put(list.getChildAdapterPosition(row), text));
            }
        }
        return new ArrayList<>(rows.values());
    }

    private static MsgData text(String title, String content) {
        MsgData data = new MsgData();
        data.setTitle(title);
        data.setContent(content);
        return data;
    }

    /** the user's own app posts a request (its path and query) to the server, signed in as that user */
    private static void postAs(long user, String request) throws Exception {
        server.sessions.put("app-" + user, user);
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + server.getPort() + request + "&token=app-" + user)
                .post(RequestBody.create("", null)).build()).execute().close();
    }

    /** "Choose contacts"' community fans row opens the user's fans, the fan among them */
    private static void assertFans(CreateRoomActivity contacts, String fan) {
        tap(contacts.findViewById(R.id.community_ll));
        CommunityFansListActivity fans = AppDriver.follow(contacts, CommunityFansListActivity.class);
        AppDriver.await(() -> find(fans.findViewById(R.id.list), fan) != null);
        assertTrue(look(fans).contains(fan));
        AppDriver.close(fans);
    }

    /** The second account's client of the broker: signed in with its own IM token, reading its topics. */
    static class OtherClient {
        final MqttClient client;
        final List<String> received = new CopyOnWriteArrayList<>();
        /** a room message's content -> the id it came under */
        final Map<String, Long> roomIds = new ConcurrentHashMap<>();

        OtherClient(long uid) throws Exception {
            this(uid, "test_" + uid, server.im.token(uid));
        }

        OtherClient(long uid, String clientId, String token) throws Exception {
            client = new MqttClient(server.im.broker.uri(), clientId, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(String.valueOf(uid));
            options.setPassword(token.toCharArray());
            client.connect(options);
            client.subscribe(new String[] {"0/" + uid, "2/" + uid}, new int[] {1, 1}, new IMqttMessageListener[] {
                    (topic, msg) -> received.add(topic + " " + Message.BaseUserMessage.parseFrom(msg.getPayload()).getContent()),
                    (topic, msg) -> {
                        Message.BaseRoomMessage room = Message.BaseRoomMessage.parseFrom(msg.getPayload());
                        roomIds.put(room.getContent(), room.getMessageId());
                        received.add(topic + " " + room.getContent());
                    }});
        }

        void publish(String topic, byte[] payload) throws Exception {
            client.publish(topic, payload, 1, false);
        }

        void close() throws Exception {
            client.disconnect();
            client.close();
        }

        /**
         * The account's app on another phone, linking as the app does: that install's device token (/auth with its own
         * device info), signed in with it, its /im/auth answer, and the client id the app builds from that answer.
         */
        static OtherClient onAnotherPhone(long uid) throws Exception {
            OkHttpClient http = new OkHttpClient();
            String host = "http://127.0.0.1:" + server.getPort();
            DeviceInfo phone = new DeviceInfo();
            phone.setUUID(UUID.randomUUID().toString());
            String token = JsonParser.parseString(http.newCall(new Request.Builder().url(host + "/auth").post(RequestBody.create(
                    GsonUtil.createGson().toJson(phone), MediaType.get("application/json"))).build()).execute().body().string())
                    .getAsJsonObject().get("token").getAsString();
            server.sessions.put(token, uid); // signed in with it, as /user/login binds a token
            AuthData auth = GsonUtil.createGson().fromJson(http.newCall(new Request.Builder().url(host + "/im/auth?token=" + token)
                    .build()).execute().body().string(), AuthRes.class).getAuthData();
            return new OtherClient(uid, ImMgr.clientId(uid, auth.getDeviceId()), auth.getToken());
        }
    }
}
