package com.dw.btime.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dw.ad.utils.AdBannerMgr;
import com.dw.btime.AdScreenActivity;
import com.dw.btime.AppDriver;
import com.dw.btime.Help;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.view.AutoScrollViewPager;
import com.dw.btime.config.webview.WebViewProgressBar;
import com.dw.btime.dto.AdOverlay;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.library.ILibrary;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.overlay.AdOverlayCreativeImg;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.fd.struct.FaceData;
import com.dw.btime.fd.struct.FdDataItem;
import com.dw.btime.fd.struct.FdFile;
import com.dw.btime.fd.struct.FdNewData;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.holder.BabyListHolder;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.qinbaobao.wxapi.WXEntryActivity;
import com.dw.btime.qrcode.activity.QRCodeScanActivity;
import com.dw.btime.qrcode.activity.QRCodeScanResultActivity;
import com.dw.btime.share.view.BtShareRowView;
import com.dw.btime.share.webview.ShareWebViewFontBar;
import com.dw.btime.treasury.controller.activity.RecipeMainActivity;
import com.dw.btime.treasury.controller.activity.TreasuryPageActivity;
import com.dw.btime.treasury.controller.activity.TreasuryWebActivity;
import com.dw.btime.tv.TvLoginActivity;
import com.dw.btime.tv.TvLoginBabySelectActivity;
import com.dw.jsbridge.DwJsBridgeCore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.json.JSONObject;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import localserver.AdArea;
import localserver.ApiServer;
/** Jobs 46 (share), 47 (ads), 48 (web pages and the JS bridge), 49 (QR scan and TV login), from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareAdWebJobsTest.HostCamera.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the ads first: the app's first start is before sign-in
public class ShareAdWebJobsTest {
    private static ApiServer server;
    private static long uid, bid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
        uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        bid = server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000), "f");
    }

    @Before
    public void storage() {
        // the device's storage is mounted and has room (Robolectric reports neither until told)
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

    /** Job 47: the start page when the user comes back to the app, skipped to the app; the mall tab's overlay; a banner. */
    @Test
    public void ads47StartPageOverlayBanner() {
        AdOverlay startPage = server.ads.addAd(AdArea.START_PAGE, "Spring fair", AppDriver.png(Color.RED), ".png");
        AdOverlay mallOverlay = server.ads.addAd(1002, "Mall week", AppDriver.png(Color.BLUE), ".png");
        AdOverlayCreativeImg creative = new AdOverlayCreativeImg(); // a creative: its picture framed on a dim backdrop, with a close button
        creative.setImgData(mallOverlay.getImgUrl().getImgData());
        creative.setImgWidthRatio("0.4");
        mallOverlay.setCreativeImg(creative);
        // a parent back after 20 days, her last photo as old: the timeline's tip offers the upload, whose "Upload" opens it
        long longAgo = System.currentTimeMillis() - 20L * 24 * 3600 * 1000;
        server.setSwitch("fd_switch", true);
        server.setSwitch("old_user_new_fd_switch", true);
        server.actis.addMedia(bid, uid, "Park", new Date(longAgo), server.files.put(AppDriver.png(Color.GRAY), ".png")).setCreateTime(new Date(longAgo));
        server.babies.relative(bid, uid).setVisitTime(new Date(longAgo));
        MainHomeTabActivity tabs = AppDriver.signIn(server);
        openTimeline(tabs);
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View tip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList(tabs.getString(R.string.str_timeline_go_upload_tip, 20), "Upload"), AppDriver.look(tip, "UploadTip"));
        AppDriver.tap(tip.findViewById(R.id.upload_btn));
        ActiListContainerActivity upload = AppDriver.follow(tabs, ActiListContainerActivity.class);
        assertEquals(ActiListContainerActivity.ROUTER_TIMELINE_LOCAL, upload.getIntent().getIntExtra(ActiListContainerActivity.ROUTER_VALUE, 0)); // the upload, scanning the phone's photos
        assertEquals(MediaPicker.class.getName(), AppDriver.nextStarted(tabs).getComponent().getClassName()); // none of the baby found: the phone's gallery to pick from

        // the sign-in fetched the overlays and their pictures: the mall tab shows its own
        String overlayFile = AdScreenMgr.getAdFilePath(mallOverlay);
        AppDriver.await(() -> new File(overlayFile).length() > 0);
        AppDriver.tab(tabs, R.id.buy_tab);
        ImageView overlayImage = tabs.findViewById(R.id.iv_overlay);
        AppDriver.await(() -> overlayImage != null && overlayImage.isShown());
        assertEquals(Color.BLUE, ((BitmapDrawable) overlayImage.getDrawable()).getBitmap().getPixel(1, 1));
        AppDriver.look(tabs);
        AppDriver.tap(tabs.findViewById(R.id.iv_overlay_close));
        assertFalse(overlayImage.isShown());

        // the user leaves the app and comes back: the start page the server holds, its picture from the file server
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        foreground(tabs, false);
        system.callActivityOnPause(tabs);
        system.callActivityOnStop(tabs);
        foreground(tabs, true);
        system.callActivityOnRestart(tabs);
        system.callActivityOnStart(tabs);
        system.callActivityOnResume(tabs);
        AdScreenActivity splash = AppDriver.follow(tabs, AdScreenActivity.class);
        ImageView image = splash.findViewById(R.id.ad_screen_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
        assertEquals(splash.getWindow().getDecorView().getWidth(), image.getWidth()); // the picture takes the screen's width
        AppDriver.await(() -> server.ads.tracked.contains("view " + startPage.getAid()));
        View skip = splash.findViewById(R.id.ad_screen_skip_btn);
        AppDriver.await(skip::isShown); // after the launcher's picture
        AppDriver.look(splash);
        AppDriver.tap(skip);
        assertTrue(splash.isFinishing());

        // the parenting tab fetches the recipe home's banners; the recipe home (a push link) shows them; a tap opens the banner's link
        AdBanner banner = server.ads.addBanner(1202, "Story week", AppDriver.png(Color.GREEN), ".png", "qbb6url://module?module=audio&sub_module=home");
        server.ads.addBanner(1202, "Song week", AppDriver.png(Color.YELLOW), ".png", "qbb6url://module?module=audio&sub_module=home");
        AppDriver.tab(tabs, R.id.parent_tab);
        AppDriver.await(() -> AdBannerMgr.getInstance().getRecipeMainAds() != null && !AdBannerMgr.getInstance().getRecipeMainAds().isEmpty());
        AppDriver.openLink(tabs, "qbb6url://module?module=lib&type=2");
        RecipeMainActivity recipes = AppDriver.follow(tabs, RecipeMainActivity.class);
        AppDriver.await(() -> shows(recipes.getWindow().getDecorView(), Color.GREEN));
        // a dot a banner, small on its picture: the current banner's white, the other's dark; the banners turn by themselves, the dots with them
        AutoScrollViewPager pager = recipes.findViewById(R.id.vp_pgnt_head_ad_banner);
        int current = R.drawable.indicator_pgnt_head_banner_focused;
        int other = R.drawable.indicator_pgnt_head_banner_unfocused;
        AppDriver.await(() -> pager.getCurrentItem() % 2 == 1);
        AppDriver.frames(recipes);
        assertEquals(Arrays.asList(other, current), dots(recipes));
        AppDriver.look(recipes);
        AppDriver.await(() -> pager.getCurrentItem() % 2 == 0);
        AppDriver.frames(recipes);
        assertEquals(Arrays.asList(current, other), dots(recipes));
        AppDriver.look(recipes);
        AppDriver.touch(pager);
        AppDriver.follow(recipes, TreasuryPageActivity.class);
        AppDriver.await(() -> server.ads.tracked.contains("click " + banner.getAid()));
        // the editors end the campaign: the later tests' starts show no ads
        server.ads.overlays.clear();
        server.ads.banners.clear();
    }

    /** job 47's upload keeps what a day's upload took (its photos, or its video) as a Serializable: written whole, files and all */
    @Test
    public void fd47UploadRecordSerializes() throws Exception {
        AppDriver.start();
        FdNewData data = new FdNewData();
        data.videoFile = new FdFile();
        data.fileList = new ArrayList<>(Arrays.asList(new FdFile()));
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(data);
    }

    /** the old-baby tip's face data, with the newest photos found, is written whole and read back with their uris */
    @Test
    public void fd47FaceDataSerializes() throws Exception {
        AppDriver.start();
        FaceData data = new FaceData();
        FdDataItem item = new FdDataItem();
        item.path = "/sdcard/DCIM/a.jpg";
        item.uri = Uri.parse("content://media/external/images/media/7");
        data.newestDataList = new ArrayList<>(Arrays.asList(item));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(data);
        FaceData read = (FaceData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(item.uri, read.newestDataList.get(0).uri);
        assertEquals(item.path, read.newestDataList.get(0).path);
    }

    /** Job 46: an article's share menu: without WeChat the app says so; with WeChat the request goes there and its answer is the app's share result; a timeline record's card shares the same way, with the server's link for it. */
    @Test
    public void share46Article() {
        server.lib.addCategory(ILibrary.CONTENT_TYPE_ARTICLE, ILibrary.CATEGORIES_ARTICLE_PARENTING, "Parenting");
        LibArticle article = server.lib.addArticle(ILibrary.CATEGORIES_ARTICLE_PARENTING, "Sleep tips", server.web.addPage("<html><body>Sleep tips</body></html>"));
        article.setShareUrl("http://127.0.0.1:" + server.getPort() + "/a.html?share=1"); // the editors' link for sharing
        server.lib.addNews(article);
        MainHomeTabActivity tabs = AppDriver.signIn(server);
        AppDriver.openLink(tabs, "qbb6url://module?module=lib&type=0");
        TreasuryPageActivity articles = AppDriver.follow(tabs, TreasuryPageActivity.class);
        AppDriver.await(() -> AppDriver.find(articles.getWindow().getDecorView(), "Sleep tips") != null);
        AppDriver.look(articles);
        AppDriver.tapText(articles, "Sleep tips");
        TreasuryWebActivity page = AppDriver.follow(articles, TreasuryWebActivity.class);

        // no WeChat on this device: the app's own notice
        AppDriver.await(() -> page.findViewById(R.id.tool_share) != null);
        AppDriver.tap(page.findViewById(R.id.tool_share));
        shareTo(0);
        AppDriver.await(() -> page.getString(R.string.str_weixin_not_install).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // WeChat installed: the request goes to WeChat, whose answer comes back through WXEntryActivity
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.TIMELINE_SUPPORTED_SDK_INT);
        shadowOf(page.getPackageManager()).installPackage(weChat);
        AppDriver.tap(page.findViewById(R.id.tool_share));
        shareTo(0);
        Intent[] toWeChat = new Intent[1]; // the SDK's request, as it starts WeChat
        AppDriver.await(() -> (toWeChat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "com.tencent.mm".equals(toWeChat[0].getComponent().getPackageName()));
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat[0].getExtras());
        assertEquals("Sleep tips", req.message.title);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = page.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.token = "com.tencent.mm.openapi.token";
        MMessageActV2.send(page, args);
        Intent fromWeChat = AppDriver.nextStarted(page);
        fromWeChat.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();
        AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> ShareMgr.BROADCAST_SHARE_ACTION.equals(i.getAction()) && i.getBooleanExtra(ShareMgr.BROADCAST_SHARE_RESULT, false)));
        // Moments on that WeChat, at just the timeline API level: the request goes to its timeline
        AppDriver.tap(page.findViewById(R.id.tool_share));
        shareTo(1);
        AppDriver.await(() -> (toWeChat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "com.tencent.mm".equals(toWeChat[0].getComponent().getPackageName()));
        req = new SendMessageToWX.Req(toWeChat[0].getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Sleep tips", req.message.title);

        // a record on the timeline: its card's action bar shares it to WeChat with the link the server gave it
        String link = server.actis.addText(bid, uid, "First steps", new Date()).getShareUrl();
        AppDriver.tab(tabs, R.id.qbb6_tab);
        openTimeline(tabs);
        AppDriver.await(() -> tabs.findViewById(R.id.timeline_list) != null);
        RecyclerView timeline = tabs.findViewById(R.id.timeline_list);
        View[] card = new View[1];
        AppDriver.await(() -> (card[0] = card(timeline, "First steps")) != null);
        timeline.scrollBy(0, Math.max(0, card[0].getBottom() - timeline.getHeight())); // the user scrolls the card into view
        AppDriver.idle();
        card[0] = card(timeline, "First steps");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the timeline readies its cards' action bar a second after it shows
        AppDriver.look(tabs);
        AppDriver.tap(card[0].findViewById(R.id.act_praise));
        AppDriver.idle();
        assertTrue(AppDriver.look(tabs).containsAll(Arrays.asList("Comment", "Edit"))); // the action bar shows all its items
        AppDriver.tap(tabs.findViewById(R.id.oper_bar).findViewById(R.id.btn_share));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the bar's fade out
        shareTo(0);
        AppDriver.await(() -> (toWeChat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "com.tencent.mm".equals(toWeChat[0].getComponent().getPackageName()));
        req = new SendMessageToWX.Req(toWeChat[0].getExtras());
        String named = tabs.getString(R.string.str_acti_share_title_format, "", "Mia"); // the baby's age then and name
        assertTrue(req.message.title.endsWith(named) && req.message.title.length() > named.length());
        assertEquals("First steps", req.message.description);
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    /** Job 48: the mine tab's members button (the server's) opens the page the server's web info names; the page gets its user's H5 token through the bridge. */
    @Test
    public void web48PageAndBridge() throws Exception {
        String url = server.web.addPage("membership_center", "<html><body>Members</body></html>");
        SelfButtonDTO members = new SelfButtonDTO();
        members.setButtonType(2001);
        members.setTitle("Members");
        members.setUrl("qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522membership_center%2522%257D");
        SelfButtonGroupDTO group = new SelfButtonGroupDTO();
        group.setButtonDTOS(Collections.singletonList(members));
        server.commons.buttonGroups.add(group);
        MainHomeTabActivity tabs = AppDriver.signIn(server);
        AppDriver.tab(tabs, R.id.more_tab);
        AppDriver.await(() -> AppDriver.find(tabs.getWindow().getDecorView(), "Members") != null);
        AppDriver.look(tabs);
        AppDriver.tapText(tabs, "Members");
        Help help = AppDriver.follow(tabs, Help.class);
        WebView web = (WebView) ((ViewGroup) help.findViewById(R.id.webview)).getChildAt(0);
        AppDriver.await(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().startsWith(url));
        AppDriver.look(help);
        try (InputStream page = new URL(url).openStream()) { // what the page's address serves
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Members"));
        }

        // the page has loaded: the app puts the bridge (WebViewJavascriptBridge.js) into it
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // the page (its script, played here through the bridge's entry) asks for its user's H5 token
        DwJsBridgeCore bridge = (DwJsBridgeCore) shadowOf(web).getJavascriptInterface("dwbridge");
        bridge.request("{\"handlerName\":\"H5CallNativeTogetH5Token\",\"data\":{},\"callbackId\":\"cb_1\"}");
        AppDriver.await(() -> shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:WebViewJavascriptBridge.fromNativeCallback('cb_1'"));
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        JSONObject json = new JSONObject(URLDecoder.decode(answer.substring(answer.indexOf(", '") + 3, answer.length() - 2), "UTF-8"));
        assertEquals("1", json.getString("success"));
        assertEquals(server.users.byPhone(AppDriver.PHONE).getUID(), server.web.h5Tokens.get(json.getString("token")));

        // an https load of an app page that fails is not loaded again over plain http
        String shown = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onReceivedError(web, -6, "net::ERR_CONNECTION_RESET", "https://www.app-host.example/h5/page?from=https");
        assertEquals(shown, shadowOf(web).getLastLoadedUrl());
    }

    /** a web page that sets up its WeChat share with no picture: the user's tap on WeChat sends the page's title and link there */
    @Test
    public void web48PageShareWithoutPictureGoesToWeChat() {
        String url = server.web.addPage("<html><body>Growth tips</body></html>");
        MainHomeTabActivity tabs = AppDriver.signIn(server);
        AppDriver.openLink(tabs, "qbb6url://webview?url=" + Uri.encode(url));
        Help help = AppDriver.follow(tabs, Help.class);
        WebView web = (WebView) ((ViewGroup) help.findViewById(R.id.webview)).getChildAt(0);
        AppDriver.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // the page's script sets up the share its WeChat item sends
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qbb6url://initShare?module=weixin&scene=1&title="
                + Uri.encode("Growth tips") + "&summary=" + Uri.encode("For new parents") + "&weburl=" + Uri.encode(url));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.TIMELINE_SUPPORTED_SDK_INT);
        shadowOf(help.getPackageManager()).installPackage(weChat);
        AppDriver.idle();
        AppDriver.tap(((ViewGroup) help.findViewById(R.id.title_bar_right)).getChildAt(0)); // the title bar's more item
        shareTo(0);
        Intent[] toWeChat = new Intent[1];
        AppDriver.await(() -> (toWeChat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "com.tencent.mm".equals(toWeChat[0].getComponent().getPackageName()));
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat[0].getExtras());
        assertEquals("Growth tips", req.message.title);
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    /** a web page's progress bar showing its percentage and measured to its content is as tall as the text */
    @Test
    @Config(application = Application.class) // the bar alone: the app is not started
    public void web48ProgressBarHoldsItsText() {
        WebViewProgressBar bar = new WebViewProgressBar(RuntimeEnvironment.getApplication());
        bar.setReachedBarHeight(4);
        bar.setUnreachedBarHeight(2);
        bar.setProgressTextVisibility(WebViewProgressBar.ProgressTextVisibility.Visible);
        bar.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(bar.getMeasuredHeight() >= bar.getProgressTextSize());
    }

    /** a web page's share bar with WeChat and QQ (which has no item of its own) asked for shows WeChat once */
    @Test
    @Config(application = Application.class) // the bar alone: the app is not started
    public void web48ShareBarShowsWeChatOnce() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ShareWebViewFontBar bar = new ShareWebViewFontBar(page, null, 0);
        bar.updateShareItem(true, false, true, false, false, false, false);
        bar.showActionBar();
        List<String> shown = AppDriver.look(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ShareWebViewFontBar");
        assertEquals(shown.toString(), 1, Collections.frequency(shown, page.getString(R.string.str_share_v2_wechat)));
    }

    /** a web page's progress bar that hid its text at zero progress draws its reached part once it advances */
    @Test
    @Config(application = Application.class) // the bar alone: the app is not started
    public void web48ProgressBarDrawsReachedPartAfterTextIsHidden() {
        WebViewProgressBar bar = new WebViewProgressBar(RuntimeEnvironment.getApplication());
        bar.setReachedBarHeight(4);
        bar.layout(0, 0, 720, 20);
        bar.setProgressTextVisibility(WebViewProgressBar.ProgressTextVisibility.Visible);
        bar.draw(new Canvas(Bitmap.createBitmap(720, 20, Bitmap.Config.ARGB_8888)));
        bar.setProgressTextVisibility(WebViewProgressBar.ProgressTextVisibility.Invisible);
        bar.setProgress(55);
        Bitmap drawn = Bitmap.createBitmap(720, 20, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        assertEquals(bar.getReachedBarColor(), drawn.getPixel(100, 10));
    }

    /**
     * Job 49: the mine tab's scan icon opens the scanner; the camera (Robolectric's, the host of the
     * preview) shows a TV's sign-in code, which the server resolves to the TV sign-in; the user signs
     * the TV in with a baby. A code with plain text shows the text.
     */
    @Test
    public void qr49ScanAndTvLogin() throws Exception {
        String tvQr = server.tv.tvLoginCode();
        MainHomeTabActivity tabs = AppDriver.signIn(server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA); // the user allows the camera
        QRCodeScanActivity scanner = openScanner(tabs);
        AppDriver.look(scanner);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the beep's 0.2 s
        DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset); // a source by its place in the app's package
        showToCamera(tvQr);
        TvLoginActivity tvLogin = AppDriver.follow(scanner, TvLoginActivity.class);
        // the scan beeps: the player plays the asset qrcode_sound.mp3 (no error, which would leave it unstarted)
        ShadowMediaPlayer beep = players.get(players.size() - 1);
        assertTrue(beep.getState().toString(), EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(beep.getState()));
        assertEquals(DataSource.toDataSource("at " + scanner.getAssets().openFd("qrcode_sound.mp3").getStartOffset()), beep.getDataSource());
        AppDriver.look(tvLogin);
        AppDriver.tap(tvLogin.findViewById(R.id.tv_login));
        TvLoginBabySelectActivity select = AppDriver.follow(tvLogin, TvLoginBabySelectActivity.class);
        AppDriver.await(() -> AppDriver.find(select.getWindow().getDecorView(), "Mia") != null);
        AppDriver.look(select);
        AppDriver.tapText(select, "Mia");
        AppDriver.await(select::isFinishing);
        long bid = server.babies.babiesOf(server.users.byPhone(AppDriver.PHONE).getUID()).get(0).getBID();
        assertEquals(bid, (long) server.tv.tvCodes.values().iterator().next());

        // a code the server knows nothing of: its text on the result page
        QRCodeScanActivity again = openScanner(tabs);
        showToCamera("Hello from the fridge");
        QRCodeScanResultActivity result = AppDriver.follow(again, QRCodeScanResultActivity.class);
        assertTrue(AppDriver.look(result).contains("Hello from the fridge"));
    }

    /** the mine tab's scan icon */
    private static QRCodeScanActivity openScanner(MainHomeTabActivity tabs) {
        AppDriver.tab(tabs, R.id.more_tab);
        AppDriver.tap(tabs.getSupportFragmentManager().findFragmentByTag(tabs.getCurTabId()).getView().findViewById(R.id.title_bar_right));
        QRCodeScanActivity scanner = AppDriver.follow(tabs, QRCodeScanActivity.class);
        // the system gives the preview its surface
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_zxing_container).getView()).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return scanner;
    }

    /** the camera sees a QR code of the text (made with zxing) in the next preview frame the app asks for */
    private static void showToCamera(String text) throws Exception {
        AppDriver.await(() -> HostCamera.frameWanted);
        HostCamera.frameWanted = false;
        Camera.Size size = HostCamera.opened.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128); // no colour
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && y >= top && x < left + code.getWidth() && y < top + code.getHeight() && code.get(x - left, y - top);
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(HostCamera.opened).invokePreviewCallback(nv21);
    }

    /** Robolectric's camera; the test holds the one the app opens, to show it a picture when the app asks for a frame */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        static Camera opened;
        static volatile boolean frameWanted;

        @Implementation
        protected static Camera open() {
            opened = ShadowCamera.open();
            frameWanted = false;
            return opened;
        }

        @Implementation
        @Override
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            super.setOneShotPreviewCallback(callback);
            frameWanted = callback != null;
        }
    }

    /** the baby's timeline: the main tabs open on it, or the baby list's row opens it */
    private static void openTimeline(MainHomeTabActivity tabs) {
        AppDriver.await(() -> tabs.isTimeTab() || babyRow(tabs.findViewById(R.id.babylist)) != null);
        if (!tabs.isTimeTab()) {
            AppDriver.tap(babyRow(tabs.findViewById(R.id.babylist)));
        }
    }

    /** the baby's row in the first tab's list (null while none shows) */
    private static View babyRow(RecyclerView babies) {
        for (int i = 0; babies != null && i < babies.getChildCount(); i++) {
            if (babies.getChildViewHolder(babies.getChildAt(i)) instanceof BabyListHolder) {
                return babies.getChildAt(i);
            }
        }
        return null;
    }

    /** the user taps a channel (0 WeChat, 1 moments) in the share menu that shows */
    private static void shareTo(int channel) {
        AppDriver.idle();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.look(menu, "share menu");
        AppDriver.tap(((BtShareRowView) menu.findViewById(R.id.share_row_view)).getContainerView().getChildAt(channel));
    }

    /** the timeline's card (a row of the list) that shows the text, or null */
    private static View card(RecyclerView timeline, String text) {
        for (int i = 0; i < timeline.getChildCount(); i++) {
            if (AppDriver.find(timeline.getChildAt(i), text) != null) {
                return timeline.getChildAt(i);
            }
        }
        return null;
    }

    /** the banners' page dots, each a small one on the banner's picture */
    private static List<Integer> dots(Activity page) {
        ViewGroup row = page.findViewById(R.id.page_indicator);
        Rect picture = AppDriver.seenWhole(page.findViewById(R.id.vp_pgnt_head_ad_banner));
        List<Integer> dots = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            ImageView dot = (ImageView) row.getChildAt(i);
            assertTrue(dot.getWidth() <= 8 * page.getResources().getDisplayMetrics().density && picture.contains(AppDriver.seenWhole(dot)));
            dots.add(shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
        return dots;
    }

    /** whether an image of the colour shows in the view */
    private static boolean shows(View view, int color) {
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == color;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), color)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** the app in the foreground or not, as the system's process list tells */
    private static void foreground(Activity app, boolean shown) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = shown ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }
}
