package com.dw.btime.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.hd.controller.activity.HdBindTypeActivity;
import com.dw.btime.hd.controller.activity.HdHomeActivity;
import com.dw.btime.hd.controller.activity.HdWifiBindBabyResultActivity;
import com.dw.btime.hd.controller.activity.HdWifiBindTipActivity;
import com.dw.btime.hd.controller.activity.HdWifiConnectActivity;
import com.dw.btime.hd.controller.activity.HdWifiInputWIfiPWActivity;
import com.dw.btime.hd.controller.activity.HdWifiSelectBabyActivity;
import com.dw.core.utils.GsonUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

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
    private static final String HOME_WIFI = "Family home";
    private static final String HOME_PASSWORD = "homepass1";
    private static ApiServer server;
    private static HdDevice device;

    @BeforeClass
    public static void start() throws Exception {
        server = AppDriver.startServer();
        device = new HdDevice(server, new byte[] {0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f, 0x60, 0x71, (byte) 0x82, (byte) 0x93, (byte) 0xa4, (byte) 0xb5},
                HOME_WIFI, HOME_PASSWORD, "Neighbours", "secret");
        System.setProperty("btime.hd.ap.port", String.valueOf(device.port())); // the app's setting for the access point
    }

    @AfterClass
    public static void stop() throws Exception {
        device.stop();
        server.stop();
    }

    @Test
    public void bindTheDeviceThenPlayOnIt() throws Exception {
        long uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Device parent");
        long bid = server.babies.addBaby(uid, "Leo", new Date(System.currentTimeMillis() - 86400000L * 400), "m");
        SelfButtonDTO button = new SelfButtonDTO();
        button.setButtonType(1011);
        button.setTitle("Smart device");
        button.setUrl("qbb6url://module?module=hardware&sub_module=bind"); // opens the binding (qbb6url://hd/bind/device)
        SelfButtonGroupDTO group = new SelfButtonGroupDTO();
        group.setButtonDTOS(Collections.singletonList(button));
        server.commons.buttonGroups.add(group);
        server.hd.homeCards.add(functionCard(item(1, "Daily listening"), item(2, "Sleep songs")));
        HDAudioFull rain = new HDAudioFull(); // the sleep album the device plays from
        rain.setAid(7);
        rain.setTitle("Rain on the roof");
        HDSleepAlbum calm = new HDSleepAlbum();
        calm.setId(3L);
        calm.setTitle("Calm night");
        calm.setAudios(Collections.singletonList(rain));
        server.hd.sleepAlbums.add(calm);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        joinWifi(HOME_WIFI);

        // the mine tab's device button: no device yet, so its link opens the binding
        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.tab(main, R.id.more_tab);
        AppDriver.await(() -> AppDriver.find(main.getWindow().getDecorView(), "Smart device") != null);
        AppDriver.tapText(main, "Smart device");
        HdBindTypeActivity type = AppDriver.follow(main, HdBindTypeActivity.class);
        AppDriver.look(type);
        AppDriver.tap(type.findViewById(R.id.view_mini));
        HdWifiBindTipActivity tip = AppDriver.follow(type, HdWifiBindTipActivity.class);
        AppDriver.look(tip);
        AppDriver.tap(tip.findViewById(R.id.tv_tip_next));
        HdWifiConnectActivity connect = AppDriver.follow(tip, HdWifiConnectActivity.class);
        AppDriver.look(connect);

        // the app asks the system for the device's access point; the system joins it
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        AppDriver.await(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty());
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network ap = ShadowNetwork.newInstance(41);
        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddress.getByName(device.host()));
        joinWifi("QBB_Kids");
        callback.onLinkPropertiesChanged(ap, link);
        callback.onAvailable(ap);

        // over the access point: the device's state and the networks it sees; the home one is taken
        HdWifiInputWIfiPWActivity password = AppDriver.follow(connect, HdWifiInputWIfiPWActivity.class);
        assertTrue(AppDriver.look(password).stream().anyMatch(text -> HOME_WIFI.equals(text.trim())));
        ((EditText) password.findViewById(R.id.edt_input_wifi_pw_wifi_pw)).setText(HOME_PASSWORD);
        AppDriver.tap(password.findViewById(R.id.tv_input_wifi_pw_next));
        HdWifiSelectBabyActivity baby = AppDriver.follow(password, HdWifiSelectBabyActivity.class);
        assertTrue(AppDriver.look(baby).contains("Leo"));
        AppDriver.tapText(baby, "Leo");

        // the binding goes to the device, which joins the home network and reports to the server
        HdWifiBindBabyResultActivity result = AppDriver.follow(baby, HdWifiBindBabyResultActivity.class);
        AppDriver.await(() -> device.binding != null);
        assertEquals(HOME_WIFI, device.ssid);
        assertEquals(uid, device.uid);
        assertEquals(bid, device.bid);
        joinWifi(HOME_WIFI); // the phone is back on its own network
        AppDriver.await(() -> result.findViewById(R.id.tv_next).getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.look(result).contains(result.getString(R.string.str_hd_init_wifi_bind_baby_success)));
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
        assertTrue(texts.containsAll(Arrays.asList("Daily listening", "Sleep songs", online)));

        // a control: the sleep card's play button sets the device playing; its status comes back
        ImageView play = home.findViewById(R.id.iv_card2_play);
        AppDriver.tap(play);
        AppDriver.await(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_hd_home_function_pause);
        AppDriver.look(home); // pause is told from play: its two bars leave the middle open, where play's triangle is
        Bitmap paused = ((BitmapDrawable) play.getDrawable()).getBitmap(), played = ((BitmapDrawable) home.getDrawable(R.drawable.ic_hd_home_function_play)).getBitmap();
        assertTrue(Color.alpha(paused.getPixel(paused.getWidth() / 2, paused.getHeight() / 2)) == 0 && Color.alpha(played.getPixel(played.getWidth() / 2, played.getHeight() / 2)) == 255);
        AISBaseMsg command = device.commands.get(device.commands.size() - 1);
        assertEquals(8, (int) command.getMsgType());
        assertEquals(4, (int) device.status.getPlayMode());
        assertEquals(1, (int) device.status.getPlaystatus());
        assertEquals(uid, (long) command.getSendUid());
        AppDriver.await(() -> AppDriver.find(home.findViewById(R.id.hd_music_bar), "Rain on the roof") != null);
        assertTrue(AppDriver.look(home).contains("Rain on the roof")); // the music bar names what the device plays
        home.finish();

        // the mine tab's device button now finds the bound device and opens its home page
        AppDriver.tapText(main, "Smart device");
        HdHomeActivity again = AppDriver.follow(main, HdHomeActivity.class);
        assertEquals(device.deviceId, again.getIntent().getStringExtra("deviceId"));
    }

    /** the phone's Wi-Fi is on the network (as the system reports it) */
    private static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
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
        return home;
    }
}
