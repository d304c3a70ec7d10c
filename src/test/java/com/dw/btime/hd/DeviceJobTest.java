/*
 * Drives the whole smart-device flow through the app's real activities against a local ApiServer
 * and an HdDevice that serves the device's access point and receives commands. The flow covers
 * binding from the mine tab, the device's home page and its controls, search, sleep albums,
 * stories, alarms and rings, greetings, relatives, search history, and finally unbinding. The
 * server and device start once for the class and both tests share them. Where the app relies on
 * the system, the test acts for it through Robolectric shadows: permissions, GPS, the reported
 * SSID, and the network callback the app registers. Each step waits for the app's asynchronous
 * answer, then checks the screen, the server and the device.
 */
package com.dw.btime.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.home.HDHomeCard;
import com.dw.btime.dto.hardware.home.HDHomeFunctionCard;
import com.dw.btime.dto.hardware.home.HomeFunctionItem;
import com.dw.btime.dto.hardware.im.AISAlarmData;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.dto.hardware.theme.HDThemeDetail;
import com.dw.btime.dto.hardware.home.HDHomeNavigationCard;
import com.dw.btime.dto.hardware.home.HDHomeNavigationItem;
import com.dw.btime.dto.hardware.ring.Ring;
import com.dw.btime.dto.hardware.ring.RingListModule;
import com.dw.btime.hd.controller.activity.HdAlarmActivity;
import com.dw.btime.hd.controller.activity.HdAlarmAddActivity;
import com.dw.btime.hd.controller.activity.HdAlarmVoiceActivity;
import com.dw.btime.hd.controller.activity.HdBindTipActivity;
import com.dw.btime.hd.controller.activity.HdBindTypeActivity;
import com.dw.btime.hd.controller.activity.HdChangeBabyActivity;
import com.dw.btime.hd.controller.activity.HdChooseDeviceActivity;
import com.dw.btime.hd.controller.activity.HdHabitActivity;
import com.dw.btime.hd.controller.activity.HdHomeActivity;
import com.dw.btime.hd.controller.activity.HdSearchContainerActivity;
import com.dw.btime.hd.controller.activity.HdSettingActivity;
import com.dw.btime.hd.controller.activity.HdSleepActivity;
import com.dw.btime.hd.controller.activity.HdSleepStoryActivity;
import com.dw.btime.hd.controller.activity.HdThemeDetailActivity;
import com.dw.btime.hd.controller.activity.HdWifiBindBabyResultActivity;
import com.dw.btime.hd.controller.activity.HdWifiBindTipActivity;
import com.dw.btime.hd.controller.activity.HdWifiConnectActivity;
import com.dw.btime.hd.controller.activity.HdWifiInputWIfiPWActivity;
import com.dw.btime.hd.controller.activity.HdWifiSelectBabyActivity;
import com.dw.btime.hd.item.ai.HdAisAlarmItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.view.ToggleButtonHd;
import com.dw.core.utils.GsonUtil;
import com.dw.player.BTVideoPlayer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import localserver.ApiServer;
import localserver.HdDevice;

/**
 * The smart device (job 41): found from the mine tab's device button, bound over the device's
 * access point (the device stand-in HdDevice, on this machine), its home page, and a control that
 * goes to the device over the IM broker. The test plays the phone's system where the app asks it
 * to join a Wi-Fi network (Robolectric's Wi-Fi and connectivity shadows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobTest {
    /**
     * The home network's name and password are given to HdDevice at start. The password page types
     * the same password, and the device is later expected to report this SSID.
     */
    private static final String HOME_WIFI = "Family home";
    private static final String HOME_PASSWORD = "homepass1";
    private static ApiServer server;
    private static HdDevice device;

    @BeforeClass
    public static void start() throws Exception {
        server = AppDriver.startServer();
        // The home network's credentials passed here are the ones the binding later sends to the
        // device; the test then reads them back from the device's fields.
        device = new HdDevice(server, new byte[] {0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f, 0x60, 0x71, (byte) 0x82, (byte) 0x93, (byte) 0xa4, (byte) 0xb5},
                HOME_WIFI, HOME_PASSWORD, "Neighbours", "secret");
        // Set before any page opens the binding, so the app reaches the device's port on this
        // machine rather than a default one.
        System.setProperty("btime.hd.ap.port", String.valueOf(device.port())); // the app's setting for the access point
    }

    @AfterClass
    public static void stop() throws Exception {
        device.stop();
        server.stop();
    }

    @Test
    public void bindTheDeviceThenPlayOnIt() throws Exception {
        // The user signs in later with AppDriver's phone and password. The baby's birth date is
        // 400 days back (400 × 86 400 000 ms), and the baby is chosen on the select-baby page by
        // its name.
        long uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Device parent");
        long bid = server.babies.addBaby(uid, "Leo", new Date(System.currentTimeMillis() - 86400000L * 400), "m");
        SelfButtonDTO button = new SelfButtonDTO();
        button.setButtonType(1011);
        button.setTitle("Smart device");
        button.setUrl("qbb6url://module?module=hardware&sub_module=bind"); // opens the binding (qbb6url://hd/bind/device)
        SelfButtonGroupDTO group = new SelfButtonGroupDTO();
        group.setButtonDTOS(Collections.singletonList(button));
        // The button group is what the mine tab shows; the test waits for the button's title
        // before tapping it.
        server.commons.buttonGroups.add(group);
        // The function card's two titles are what the home page must show before the test goes on.
        // rl_card1 and rl_card2 later open the stories and sleep pages.
        server.hd.homeCards.add(functionCard(item(3, "Bedtime stories"), item(2, "Sleep songs")));
        // The navigation card's title is the text tapped later to open the alarm list through its
        // url.
        server.hd.homeCards.add(navigationCard("Alarms", "qbb6url://module?module=hardware&sub_module=alarmClock"));
        // Module 1 holds one preset ring and module 2 none. The ring page later lists "Birdsong",
        // "My rings" and the ring the user adds.
        server.hd.ringModules.add(ringModule(1, "Device rings", "Birdsong"));
        server.hd.ringModules.add(ringModule(2, "My rings", null));
        AISAlarmData morning = new AISAlarmData(); // the editors' alarm a device without alarms starts from: 7:00 on weekdays, off
        morning.setId(1);
        morning.setAlarm(700);
        morning.setRepeat(62);
        morning.setTag("Morning");
        // The template's tag is the row text the alarm list is searched by; its switch is turned
        // on later.
        server.hd.alarmTemplates.add(morning);
        HDAudioFull rain = new HDAudioFull(); // the sleep album the device plays from
        rain.setAid(7);
        rain.setTitle("Rain on the roof");
        HDSleepAlbum calm = new HDSleepAlbum();
        calm.setId(3L);
        calm.setTitle("Calm night");
        calm.setAudios(Collections.singletonList(rain));
        // Two albums: the inline one holds the track the play button plays, and the helper-built
        // second one is picked later on the sleep page.
        server.hd.sleepAlbums.add(calm);
        server.hd.sleepAlbums.add(sleepAlbum(4L, "Ocean waves", 8, "Waves on the sand"));
        HDThemeDetail moon = new HDThemeDetail(); // a story theme the search finds
        moon.setThemeId(21L);
        moon.setTitle("Moon stories");
        moon.setType(1);
        HDAudioFull star = new HDAudioFull();
        star.setAid(31);
        star.setTitle("Twinkle little star");
        moon.setAudios(Collections.singletonList(star));
        // The theme's id 21 is what the favourite check looks for in the server's liked list.
        server.hd.themes.add(moon);
        long grandma = server.users.addUser("13800000041", "secret41", "Grandma Rose");
        // A second user is added as the baby's relative. Ticking them on the relatives page later
        // must add a device binding for that user.
        server.babies.addRelative(bid, grandma, 2, "Grandma", 2);
        Context app = RuntimeEnvironment.getApplication();
        // Location permissions and an enabled GPS provider are what the app gets from the system
        // while it binds; without them the shadows would report them off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The phone reports the home SSID before binding starts. It switches to the access point's
        // name during binding and back afterwards.
        joinWifi(HOME_WIFI);

        // the mine tab's device button: no device yet, so its link opens the binding
        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.tab(main, R.id.more_tab);
        // The mine tab's buttons come from the server, so the test waits until the button's title
        // is in the view tree before tapping it.
        AppDriver.await(() -> AppDriver.find(main.getWindow().getDecorView(), "Smart device") != null);
        AppDriver.tapText(main, "Smart device");
        HdBindTypeActivity type = AppDriver.follow(main, HdBindTypeActivity.class);
        AppDriver.look(type);
        AppDriver.tap(type.findViewById(R.id.view_ori)); // the other device's first step: its terms' tick box, ticked until tapped
        HdBindTipActivity terms = AppDriver.follow(type, HdBindTipActivity.class);
        ImageView agreed = terms.findViewById(R.id.server_state_iv);
        // getCreatedFromResId shows which drawable resource the image was set from: the selected
        // box at first, then the unselected one after the tap.
        assertEquals(R.drawable.ic_server_raw_square_selected, shadowOf(agreed.getDrawable()).getCreatedFromResId());
        AppDriver.look(terms);
        AppDriver.tap(agreed); // the box itself: the row's middle is its words, which open the terms
        assertEquals(R.drawable.ic_server_raw_square_unselected, shadowOf(agreed.getDrawable()).getCreatedFromResId());
        AppDriver.look(terms);
        // The terms page is only a side check; closing it returns to the type page to take the
        // other device's path.
        AppDriver.close(terms);
        AppDriver.tap(type.findViewById(R.id.view_mini));
        HdWifiBindTipActivity tip = AppDriver.follow(type, HdWifiBindTipActivity.class);
        AppDriver.look(tip);
        AppDriver.tap(tip.findViewById(R.id.tv_tip_next));
        HdWifiConnectActivity connect = AppDriver.follow(tip, HdWifiConnectActivity.class);
        AppDriver.look(connect);

        // the app asks the system for the device's access point; the system joins it
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app registers a network callback when it asks for the access point; the test waits
        // for that registration and then answers the callback itself.
        AppDriver.await(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty());
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network ap = ShadowNetwork.newInstance(41);
        LinkProperties link = new LinkProperties();
        // The link properties name the device's host as their DNS server, and the reported SSID
        // changes to the access point's name before the callback fires.
        link.addDnsServer(InetAddress.getByName(device.host()));
        joinWifi("QBB_Kids");
        callback.onLinkPropertiesChanged(ap, link);
        // Link properties are delivered before availability, in this order, and together they
        // stand for the system joining the access point.
        callback.onAvailable(ap);

        // over the access point: the device's state and the networks it sees; the home one is taken
        HdWifiInputWIfiPWActivity password = AppDriver.follow(connect, HdWifiInputWIfiPWActivity.class);
        // Texts are trimmed before comparing, so padding around the network name in the list
        // doesn't fail the match.
        assertTrue(AppDriver.look(password).stream().anyMatch(text -> HOME_WIFI.equals(text.trim())));
        ((EditText) password.findViewById(R.id.edt_input_wifi_pw_wifi_pw)).setText(HOME_PASSWORD);
        AppDriver.tap(password.findViewById(R.id.tv_input_wifi_pw_next));
        HdWifiSelectBabyActivity baby = AppDriver.follow(password, HdWifiSelectBabyActivity.class);
        // The select-baby page must list the baby the server holds for this user before it is
        // tapped.
        assertTrue(AppDriver.look(baby).contains("Leo"));
        AppDriver.tapText(baby, "Leo");

        // the binding goes to the device, which joins the home network and reports to the server
        HdWifiBindBabyResultActivity result = AppDriver.follow(baby, HdWifiBindBabyResultActivity.class);
        // The device records the binding when the app sends it; the ssid, uid and bid checks below
        // read what the device received.
        AppDriver.await(() -> device.binding != null);
        assertEquals(HOME_WIFI, device.ssid);
        assertEquals(uid, device.uid);
        assertEquals(bid, device.bid);
        // The phone reports the home SSID again before the test waits for the result page's next
        // button to show.
        joinWifi(HOME_WIFI); // the phone is back on its own network
        AppDriver.await(() -> result.findViewById(R.id.tv_next).getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.look(result).contains(result.getString(R.string.str_hd_init_wifi_bind_baby_success)));
        // The server's binding for the device id must name the same user and baby the device
        // received.
        HDBindInfo bound = server.hd.binding(device.deviceId);
        assertEquals(uid, (long) bound.getUid());
        assertEquals(bid, (long) bound.getBid());

        // the device's home page: its cards, and the device online (its status over the broker)
        AppDriver.tap(result.findViewById(R.id.tv_next));
        HdHomeActivity home = AppDriver.follow(result, HdHomeActivity.class);
        String online = home.getString(R.string.str_hd_mini_home_title_online);
        AppDriver.await(() -> AppDriver.find(home.getWindow().getDecorView(), "Sleep songs") != null
                && AppDriver.find(home.getWindow().getDecorView(), online) != null);
        List<String> texts = AppDriver.look(home);
        assertTrue(texts.containsAll(Arrays.asList("Bedtime stories", "Sleep songs", online)));

        // a control: the sleep card's play button sets the device playing; its status comes back
        ImageView play = home.findViewById(R.id.iv_card2_play);
        AppDriver.tap(play);
        AppDriver.await(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_hd_home_function_pause);
        // The resource id alone only shows which drawable was set. The centre pixel, transparent
        // in pause and opaque in play, shows that the two images really differ there.
        AppDriver.look(home); // pause is told from play: its two bars leave the middle open, where play's triangle is
        Bitmap paused = ((BitmapDrawable) play.getDrawable()).getBitmap(), played = ((BitmapDrawable) home.getDrawable(R.drawable.ic_hd_home_function_play)).getBitmap();
        assertTrue(Color.alpha(paused.getPixel(paused.getWidth() / 2, paused.getHeight() / 2)) == 0 && Color.alpha(played.getPixel(played.getWidth() / 2, played.getHeight() / 2)) == 255);
        // The last command of type 8 is kept among the status queries; Optional.get throws if the
        // app sent none, failing the test.
        AISBaseMsg command = device.commands.stream().filter(each -> each.getMsgType() != null && each.getMsgType() == 8).reduce((first, last) -> last).get(); // the play mode, among the app's status queries
        // The device's own status must now show play mode 4 and play status 1, and the command
        // must carry the signed-in user as sender.
        assertEquals(4, (int) device.status.getPlayMode());
        assertEquals(1, (int) device.status.getPlaystatus());
        assertEquals(uid, (long) command.getSendUid());
        AppDriver.await(() -> AppDriver.find(home.findViewById(R.id.hd_music_bar), "Rain on the roof") != null);
        assertTrue(AppDriver.look(home).contains("Rain on the roof")); // the music bar names what the device plays
        // The device's user id from the server binding keys the later server maps (sleep album,
        // custom rings, habits, bindings) and the app's status cache.
        long hdUid = bound.getHdUid();

        // a theme found by the search: its favourite button likes it, and the theme opened again shows it liked
        AppDriver.tap(home.findViewById(R.id.iv_hd_home_search));
        HdSearchContainerActivity search = AppDriver.follow(home, HdSearchContainerActivity.class);
        ((EditText) search.findViewById(R.id.key_et)).setText("moon");
        AppDriver.tap(search.findViewById(R.id.search_tv));
        AppDriver.await(() -> AppDriver.find(search.getWindow().getDecorView(), "Moon stories") != null);
        AppDriver.look(search);
        AppDriver.tapText(search, "Moon stories");
        HdThemeDetailActivity theme = AppDriver.follow(search, HdThemeDetailActivity.class);
        String favorite = theme.getString(R.string.str_hd_detail_collect), favorited = theme.getString(R.string.str_hd_detail_collected);
        AppDriver.await(() -> AppDriver.find(theme.getWindow().getDecorView(), favorite) != null);
        AppDriver.look(theme);
        AppDriver.tap(theme.findViewById(R.id.tv_detail_header_collect));
        AppDriver.await(() -> AppDriver.find(theme.getWindow().getDecorView(), favorited) != null); // the page's answer, before it is left
        // getOrDefault gives an empty list when the user has liked nothing yet, so the check fails
        // cleanly instead of throwing on null.
        assertTrue(server.hd.likedThemes.getOrDefault(uid, Collections.emptyList()).contains(21L));
        AppDriver.close(theme);
        AppDriver.tapText(search, "Moon stories");
        // The theme is opened again from the search list, so its liked text must come from a fresh
        // load and not from the page just closed.
        HdThemeDetailActivity themeAgain = AppDriver.follow(search, HdThemeDetailActivity.class);
        AppDriver.await(() -> AppDriver.find(themeAgain.getWindow().getDecorView(), favorited) != null);
        assertTrue(AppDriver.look(themeAgain).contains(favorited));
        AppDriver.close(themeAgain, search);

        // the sleep page's albums: a track of the second album sets it as the device's sleep album, and it plays
        AppDriver.tap(home.findViewById(R.id.rl_card2));
        HdSleepActivity sleep = AppDriver.follow(home, HdSleepActivity.class);
        AppDriver.idle();
        AppDriver.tap(sleep.findViewById(R.id.tv_sleep_music));
        // The album list opens as a dialog, so its views are found through the latest dialog's
        // window and not the activity's.
        View albums = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.idle();
        // The swipe moves the pager to the second album, whose track title is only then findable.
        AppDriver.swipeLeft(albums.findViewById(R.id.hd_view_pager));
        AppDriver.await(() -> AppDriver.find(albums, "Waves on the sand") != null);
        AppDriver.tapText(albums, "Waves on the sand");
        // Both must hold: the server records album 4 for this device's user, and the device's
        // status names that album's title.
        AppDriver.await(() -> Long.valueOf(4).equals(server.hd.sleepAlbumSet.get(hdUid)) && "Ocean waves".equals(device.status.getAlbumTitle()));
        AppDriver.close(sleep);
        AppDriver.tap(home.findViewById(R.id.rl_card2));
        HdSleepActivity sleepAgain = AppDriver.follow(home, HdSleepActivity.class);
        AppDriver.await(() -> AppDriver.find(sleepAgain.getWindow().getDecorView(), "Ocean waves") != null);
        assertTrue(AppDriver.look(sleepAgain).contains("Ocean waves"));
        AppDriver.close(sleepAgain);

        // the bedtime stories page: Play (the sleep mode turned off first) plays a story; its waves show on the dark page
        AppDriver.tap(home.findViewById(R.id.rl_card1));
        HdSleepStoryActivity story = AppDriver.follow(home, HdSleepStoryActivity.class);
        assertTrue(AppDriver.look(story).containsAll(Arrays.asList(story.getString(R.string.str_tv_more_setting), story.getString(R.string.str_hd_sleep_story_play))));
        AppDriver.tap(story.findViewById(R.id.tv_sleep_story_switch));
        AppDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), story.getString(R.string.str_hd_play_close_play_mode_confirm, story.getString(R.string.str_hd_play_mode_coax_sleep)));
        // Integer.valueOf(0).equals tolerates a null play status in the cache without unboxing it;
        // the wait ends once the app's cached status reads 0.
        AppDriver.await(() -> Integer.valueOf(0).equals(HdMgr.getInstance().getAisDeviceStatusCache(hdUid).getPlaystatus())); // the app has the device stopped
        AppDriver.idle(); // a moment between the taps
        // The second tap on the same switch, after the stop, is the one that starts a story; the
        // stop text showing confirms it.
        AppDriver.tap(story.findViewById(R.id.tv_sleep_story_switch));
        AppDriver.await(() -> AppDriver.find(story.getWindow().getDecorView(), story.getString(R.string.str_hd_sleep_story_stop)) != null);
        // The device's play mode moves from the 4 set by the sleep card's play button to 14.
        assertEquals(14, (int) device.status.getPlayMode());
        AppDriver.look(story);
        View waves = story.findViewById(R.id.anim_view);
        int[] seen = seen(waves);
        // seen returns the view's pixels row by row, so the last one is the bottom-right corner,
        // taken as the page background.
        int page = seen[seen.length - 1]; // under the waves: the page
        // Luminance under 0.1 means the page is dark. At least one pixel with a contrast ratio
        // above 3 against it means the waves are drawn visibly.
        assertTrue(ColorUtils.calculateLuminance(page) < 0.1 && Arrays.stream(seen).anyMatch(pixel -> ColorUtils.calculateContrast(pixel, page) > 3));
        AppDriver.close(story);

        // the alarms: the Morning alarm's switch turns it on on the device, and it stays on after the device's answer
        AppDriver.tapText(home, "Alarms");
        HdAlarmActivity alarms = AppDriver.follow(home, HdAlarmActivity.class);
        AppDriver.await(() -> AppDriver.find(alarms.getWindow().getDecorView(), "Morning") != null);
        AppDriver.tap(AppDriver.row(alarms.findViewById(R.id.recycler), "Morning").findViewById(R.id.tg_alarm_switch));
        // The check is on the device's copy of the alarm: its repeat value must read as open
        // through the same test the app's alarm item uses.
        AppDriver.await(() -> device.alarms.stream().anyMatch(each -> "Morning".equals(each.getTag()) && HdAisAlarmItem.isAlarmOpen(each.getRepeat())));
        // The dialog shown while the app waits for the device closes once the device answers; the
        // switch is read only after that.
        AppDriver.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the device's answer has come
        AppDriver.frames(alarms);
        // The row is looked up again after frames are drawn, so the switch checked is the one
        // shown after any rebinding, not the one tapped.
        assertTrue("the Morning alarm's switch stays on after the device's answer", ((ToggleButtonHd) AppDriver.row(alarms.findViewById(R.id.recycler), "Morning").findViewById(R.id.tg_alarm_switch)).isChecked());
        AppDriver.look(alarms);

        // the alarm's rings: a ring added on the ring page goes to the server and the device, and is listed when the page opens again
        AppDriver.tapText(alarms, alarms.getString(R.string.str_title_bar_rbtn_add));
        HdAlarmAddActivity alarm = AppDriver.follow(alarms, HdAlarmAddActivity.class);
        AppDriver.tap(alarm.findViewById(R.id.voice_remind_layout));
        HdAlarmVoiceActivity rings = AppDriver.follow(alarm, HdAlarmVoiceActivity.class);
        String addRing = rings.getString(R.string.str_hd_alarm_voice_add);
        AppDriver.await(() -> AppDriver.find(rings.getWindow().getDecorView(), addRing) != null);
        AppDriver.tapText(rings, addRing);
        View name = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) name.findViewById(R.id.add_secret_et)).setText("Wake up song");
        AppDriver.tap(name.findViewById(R.id.confirm_tv));
        // The ring name must reach both the device's ring map and the server's custom rings for
        // this device's user.
        AppDriver.await(() -> device.rings.containsValue("Wake up song"));
        assertTrue(server.hd.customRings.get(hdUid).stream().anyMatch(ring -> "Wake up song".equals(ring.getTitle())));
        AppDriver.close(rings);
        AppDriver.tap(alarm.findViewById(R.id.voice_remind_layout));
        HdAlarmVoiceActivity ringsAgain = AppDriver.follow(alarm, HdAlarmVoiceActivity.class);
        AppDriver.await(() -> AppDriver.find(ringsAgain.getWindow().getDecorView(), "Wake up song") != null);
        // The reopened page lists the preset ring, the user's module and the new ring together,
        // all loaded fresh.
        assertTrue(AppDriver.look(ringsAgain).containsAll(Arrays.asList("Birdsong", "My rings", "Wake up song")));
        View song = AppDriver.row(ringsAgain.findViewById(R.id.recycler), "Wake up song");
        AppDriver.seenWhole(song.findViewById(R.id.del_iv)); // the user's own ring shows its delete
        Rect tick = AppDriver.seenWhole(song.findViewById(R.id.select_iv)), title = AppDriver.seenWhole(song.findViewById(R.id.content_tv));
        // The tick must lie fully left of the name and overlap it vertically, that is, stand
        // beside it on the same line.
        assertTrue("the ring's tick stands beside its name: " + tick + " " + title, tick.right <= title.left && tick.top < title.bottom && title.top < tick.bottom);
        AppDriver.close(ringsAgain, alarm, alarms);

        // the settings' greetings: a habit added goes to the server and the device, and shows when the page opens again
        AppDriver.tap(home.findViewById(R.id.iv_hd_home_setting));
        HdSettingActivity settings = AppDriver.follow(home, HdSettingActivity.class);
        // The settings rows may lie below the visible area, so tapInScroll brings each whole row
        // on screen before tapping it.
        tapInScroll(settings.findViewById(R.id.rl_greetings));
        HdHabitActivity habits = AppDriver.follow(settings, HdHabitActivity.class);
        AppDriver.idle();
        AppDriver.tap(habits.findViewById(R.id.title_bar_right));
        View add = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) add.findViewById(R.id.add_secret_et)).setText("Brush your teeth");
        AppDriver.tap(add.findViewById(R.id.confirm_tv));
        AppDriver.await(() -> device.habits.stream().anyMatch(habit -> "Brush your teeth".equals(habit.getContent())));
        // The server's habit must carry this device's user id, not just the text, to show it was
        // saved for this device.
        assertTrue(server.hd.habits.stream().anyMatch(habit -> "Brush your teeth".equals(habit.getContent()) && habit.getHdUid() == hdUid));
        AppDriver.tap(habits.findViewById(R.id.title_bar_left));
        AppDriver.close(habits);
        tapInScroll(settings.findViewById(R.id.rl_greetings));
        HdHabitActivity habitsAgain = AppDriver.follow(settings, HdHabitActivity.class);
        AppDriver.await(() -> AppDriver.find(habitsAgain.getWindow().getDecorView(), "Brush your teeth") != null);
        AppDriver.look(habitsAgain);
        AppDriver.close(habitsAgain);

        // the baby's relatives: grandma ticked and saved becomes a user of the device
        tapInScroll(settings.findViewById(R.id.rl_baby));
        HdChangeBabyActivity relatives = AppDriver.follow(settings, HdChangeBabyActivity.class);
        AppDriver.await(() -> AppDriver.find(relatives.getWindow().getDecorView(), "Grandma") != null);
        AppDriver.look(relatives);
        AppDriver.tapText(relatives, "Grandma");
        View grandmaRow = AppDriver.row(relatives.findViewById(R.id.list), "Grandma");
        Rect check = AppDriver.seenWhole(grandmaRow.findViewById(R.id.choose_relative_check_iv)), named = AppDriver.seenWhole(grandmaRow.findViewById(R.id.choose_relative_name));
        // The tick must be selected, lie right of the name, and overlap it vertically, so it sits
        // on the same row after the name.
        assertTrue("Grandma's tick stands on her row, after her name: " + check + " " + named, grandmaRow.findViewById(R.id.choose_relative_check_iv).isSelected()
                && named.right <= check.left && check.top < named.bottom && named.top < check.bottom);
        AppDriver.tap(relatives.findViewById(R.id.title_bar_right));
        AppDriver.await(relatives::isFinishing); // the page closes itself on the save's answer, once the app has taken it
        assertTrue(server.hd.bindings.stream().anyMatch(info -> info.getUid() == grandma && info.getHdUid() == hdUid));
        AppDriver.close(relatives, settings);
        AppDriver.tap(home.findViewById(R.id.iv_hd_home_setting));
        HdSettingActivity settingsAgain = AppDriver.follow(home, HdSettingActivity.class);
        // The count text is built with 2 for the signed-in parent plus the relative just added;
        // its presence shows the setting page reloaded the device's users.
        String two = settingsAgain.getString(R.string.str_hd_setting_count_relative_param, 2);
        AppDriver.await(() -> AppDriver.find(settingsAgain.getWindow().getDecorView(), two) != null);
        assertTrue(AppDriver.look(settingsAgain).contains(two));
        AppDriver.close(settingsAgain);

        // the search history keeps 20 keys; deleting the newest of a full history leaves the other 19
        AppDriver.tap(home.findViewById(R.id.iv_hd_home_search));
        HdSearchContainerActivity searches = AppDriver.follow(home, HdSearchContainerActivity.class);
        // 19 new keys plus the earlier "moon" make the 20 the history keeps. Deleting "song 19"
        // then leaves 19 keys, "moon" among them.
        for (int i = 1; i <= 19; i++) {
            ((EditText) searches.findViewById(R.id.key_et)).setText("song " + i);
            AppDriver.tap(searches.findViewById(R.id.search_tv));
            // idle after each search lets the app record the key before the next text replaces it
            // in the box.
            AppDriver.idle();
        }
        AppDriver.close(searches);
        AppDriver.tap(home.findViewById(R.id.iv_hd_home_search));
        HdSearchContainerActivity recent = AppDriver.follow(home, HdSearchContainerActivity.class);
        AppDriver.await(() -> AppDriver.find(recent.getWindow().getDecorView(), "song 19") != null);
        AppDriver.tap(AppDriver.row(recent.findViewById(R.id.subdivide_recyclerview), "song 19").findViewById(R.id.iv_search_recent_item_del));
        AppDriver.await(() -> AppDriver.find(recent.getWindow().getDecorView(), "song 19") == null);
        assertTrue(AppDriver.look(recent).contains("song 18"));
        // The check reads HdMgr's list, so the deletion must have reached the app's stored history
        // and not only the shown row.
        assertEquals(19, HdMgr.getInstance().getRecentData().size());
        assertTrue(HdMgr.getInstance().getRecentData().contains("moon"));
        AppDriver.close(recent);
        // The home page is finished so the next tap on the mine tab's button opens a new one,
        // whose intent the test can read.
        home.finish();

        // the mine tab's device button now finds the bound device and opens its home page
        AppDriver.tapText(main, "Smart device");
        HdHomeActivity again = AppDriver.follow(main, HdHomeActivity.class);
        // The new home page's intent carries the bound device's id, which shows the button found
        // the device instead of opening the binding.
        assertEquals(device.deviceId, again.getIntent().getStringExtra("deviceId"));

        // the device manager's remove: the device is unbound and forgets its binding; the button offers binding again
        AppDriver.await(() -> AppDriver.find(again.getWindow().getDecorView(), online) != null);
        AppDriver.tap(again.findViewById(R.id.iv_hd_home_setting));
        HdSettingActivity manage = AppDriver.follow(again, HdSettingActivity.class);
        tapInScroll(manage.findViewById(R.id.tv_device_manager));
        HdChooseDeviceActivity devices = AppDriver.follow(manage, HdChooseDeviceActivity.class);
        AppDriver.await(() -> AppDriver.shown(devices.getWindow().getDecorView(), R.id.unbind_tv) != null);
        AppDriver.look(devices);
        AppDriver.tap(AppDriver.shown(devices.getWindow().getDecorView(), R.id.unbind_tv));
        AppDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), devices.getString(R.string.str_hd_unbind_device_dialog_confirm));
        // Unbinding is done only when both sides agree: the server has no binding for the device
        // id and the device has cleared its own.
        AppDriver.await(() -> server.hd.binding(device.deviceId) == null && device.binding == null);
        assertTrue(server.hd.bindings.stream().noneMatch(info -> info.getHdUid() == hdUid));
        // After unbinding, the app starts the main tabs next.
        assertEquals(MainHomeTabActivity.class.getName(), AppDriver.nextStarted(devices).getComponent().getClassName()); // back to the main tabs
        AppDriver.close(devices, manage, again);
        AppDriver.tapText(main, "Smart device");
        // follow succeeds only if the binding's first page opens again, showing the button no
        // longer finds a device.
        AppDriver.follow(main, HdBindTypeActivity.class);
    }

    /** the bind tip page's guide video: leaving the page lets go of its player (decoder, cache and threads) */
    @Test
    public void leavingTheBindTipReleasesItsVideo() {
        MainHomeTabActivity main = AppDriver.signIn(server);
        HdWifiBindTipActivity.startActivity(main, 0, 2);
        HdWifiBindTipActivity tip = AppDriver.follow(main, HdWifiBindTipActivity.class);
        // The page's player and the player's exoPlayer field are read by reflection: set while the
        // page is shown, and expected null once it is closed.
        BTVideoPlayer player = ReflectionHelpers.getField(tip, "videoPlayer");
        assertNotNull(ReflectionHelpers.getField(player, "exoPlayer"));
        AppDriver.tap(tip.findViewById(R.id.title_bar_left));
        AppDriver.await(tip::isFinishing);
        AppDriver.close(tip);
        assertNull(ReflectionHelpers.getField(player, "exoPlayer"));
    }

    /** the window's pixels where the view is, as the screen shows them */
    private static int[] seen(View view) {
        // The whole root is drawn so the pixels include everything painted over and under the
        // view, as the screen shows it.
        Bitmap window = AppDriver.draw(view.getRootView());
        int[] at = new int[2], pixels = new int[view.getWidth() * view.getHeight()];
        view.getLocationInWindow(at);
        // The stride is the view's width, so the array holds the view's rows one after another; a
        // 100 × 50 view gives 5000 pixels, the last being its bottom-right corner.
        window.getPixels(pixels, 0, view.getWidth(), at[0], at[1], view.getWidth(), view.getHeight());
        return pixels;
    }

    /** a person scrolls the page until the view is shown whole, then taps it */
    private static void tapInScroll(View view) {
        // With immediate true, the scrolling parents are asked to bring the whole view rectangle
        // on screen at once; idle lets layout settle before the tap.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        AppDriver.idle();
        AppDriver.tap(view);
    }

    private static HDHomeCard navigationCard(String title, String url) {
        HDHomeNavigationItem item = new HDHomeNavigationItem();
        item.setTitle(title);
        item.setUrl(url);
        HDHomeNavigationCard card = new HDHomeNavigationCard();
        card.setNavigationItems(Collections.singletonList(item));
        HDHomeCard home = new HDHomeCard();
        home.setType(8);
        // The card's content travels as a JSON string inside the outer card, made with the app's
        // own Gson setup.
        home.setData(GsonUtil.createGson().toJson(card));
        return home;
    }

    private static RingListModule ringModule(int type, String title, String ring) {
        RingListModule module = new RingListModule();
        module.setType(type);
        module.setModuleTitle(title);
        if (ring != null) {
            Ring each = new Ring();
            // The ring id is 60 plus the module type, 61 for module 1, so rings of different
            // modules never share an id.
            each.setRid(60L + type);
            each.setTitle(ring);
            each.setCustom(0);
            module.setRingList(Collections.singletonList(each));
        }
        return module;
    }

    private static HDSleepAlbum sleepAlbum(long id, String title, int aid, String track) {
        HDAudioFull audio = new HDAudioFull();
        audio.setAid(aid);
        audio.setTitle(track);
        HDSleepAlbum album = new HDSleepAlbum();
        album.setId(id);
        album.setTitle(title);
        album.setAudios(Collections.singletonList(audio));
        return album;
    }

    /** the phone's Wi-Fi is on the network (as the system reports it) */
    private static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The shadow WifiManager returns this info as the current connection, so the app reads the
        // given SSID as the network the phone is on.
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static HomeFunctionItem item(int type, String title) {
        HomeFunctionItem item = new HomeFunctionItem();
        item.setType(type);
        item.setTitle(title);
        return item;
    }

    private static HDHomeCard functionCard(HomeFunctionItem... items) {
        HDHomeFunctionCard card = new HDHomeFunctionCard();
        card.setHomeFunctionItems(Arrays.asList(items));
        HDHomeCard home = new HDHomeCard();
        home.setType(9);
        home.setData(GsonUtil.createGson().toJson(card));
        // Like navigationCard, but with type 9 and the function items as JSON data.
        return home;
    }
}
