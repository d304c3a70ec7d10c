// Part of the stand-in for the app's servers (see ApiServer): ads (/ad/*). The ads are what the
// server's editors set up (a test puts them in through addAd/addBanner): start pages (type 1001,
// /ad/ims/startpage/list/get), the main tabs' overlays (other types, /ad/ims/overlay/list/get) and
// banners by ad type (/ad/banner/list/get/v1); the lists hold the ads running now. Their pictures are
// files of FileArea, served at its URLs; their tracking URLs (the view and click monitors the app
// calls) point at this server (/ad/track/view, /ad/track/click), which keeps each hit. An ad is previewed
// by its id (/ad/preview/item/get), running or not; the ads' native landing pages (addLandingPage) are
// opened by id and secret (/ad/ims/native/land/page/get).
package localserver;

import com.dw.ad.dto.ad.AdBannerListRes;
import com.dw.btime.dto.AdOverlay;
import com.dw.btime.dto.AdOverlayListRes;
import com.dw.btime.dto.AdOverlayNativeLandingPage;
import com.dw.btime.dto.AdOverlayNativeLandingPageRes;
import com.dw.btime.dto.AdPreviewItem;
import com.dw.btime.dto.AdPreviewItemRes;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.overlay.AdOverlayImg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdArea extends Area {
    /** the start page's ad type */
    public static final int START_PAGE = 1001;
    /** the editors' ads (start pages and overlays) */
    public final List<AdOverlay> overlays = new CopyOnWriteArrayList<>();
    public final List<AdBanner> banners = new CopyOnWriteArrayList<>();
    /** the monitor hits, in order: "view <aid>" or "click <aid>" */
    public final List<String> tracked = new CopyOnWriteArrayList<>();
    /** pid -> an ad's native landing page; its secret is the pid in base 36 */
    public final Map<Long, AdOverlayNativeLandingPage> landingPages = new ConcurrentHashMap<>();

    AdArea(ApiServer server) {
        super(server, "/ad/");
    }

    /** An editor's ad of a type (1001 start page, 1002-1005 the tabs' overlays), running for a day. */
    public AdOverlay addAd(int type, String title, byte[] picture, String ext) {
        AdOverlay ad = running(new AdOverlay(), type, title);
        AdOverlayImg img = new AdOverlayImg();
        FileData file = server.files.put(picture, ext);
        img.setImgData(server.files.url(file));
        img.setWidth(file.getWidth());
        img.setHeight(file.getHeight());
        ad.setImgUrl(img);
        ad.setMaterialType(1); // a picture
        ad.setMaxCount(3);
        ad.setTotalShowCount(10);
        overlays.add(ad);
        return ad;
    }

    /** An editor's banner of an ad type, running for a day, opening desUrl. */
    public AdBanner addBanner(int type, String title, byte[] picture, String ext, String desUrl) {
        AdBanner banner = running(new AdBanner(), type, title);
        banner.setDisplayTitle(title);
        banner.setDesUrl(desUrl);
        banner.setPictureList(new ArrayList<>(Collections.singletonList(server.files.url(server.files.put(picture, ext)))));
        banners.add(banner);
        return banner;
    }

    private <T extends AdBaseItem> T running(T ad, int type, String title) {
        long aid = newId();
        ad.setAid(aid);
        ad.setType(type);
        ad.setTitle(title);
        ad.setStatus(0);
        ad.setStartTime(new Date(System.currentTimeMillis() - 60_000L));
        ad.setEndTime(new Date(System.currentTimeMillis() + 24 * 3600_000L));
        AdTrackApi track = new AdTrackApi();
        String monitor = "http://127.0.0.1:" + server.getPort() + "/ad/track/";
        track.setAndroidViewApi(monitor + "view?aid=" + aid);
        track.setAndroidClickApi(monitor + "click?aid=" + aid);
        ad.setTrackApiList(new ArrayList<>(Collections.singletonList(track)));
        return ad;
    }

    /** An editor's native landing page; gives its pid. */
    public long addLandingPage(AdOverlayNativeLandingPage page) {
        long pid = newId();
        landingPages.put(pid, page);
        return pid;
    }

    /** the banners of an ad type running now */
    List<AdBanner> bannersOf(int type) {
        List<AdBanner> list = new ArrayList<>();
        for (AdBanner banner : banners) {
            if (isRunning(banner) && banner.getType() == type) {
                list.add(banner);
            }
        }
        return list;
    }

    private static boolean isRunning(AdBaseItem ad) {
        long now = System.currentTimeMillis();
        return ad.getStartTime().getTime() <= now && now < ad.getEndTime().getTime();
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/ad/ims/startpage/list/get":
            case "/ad/ims/overlay/list/get": {
                boolean startPages = call.path.contains("startpage");
                List<AdOverlay> list = new ArrayList<>();
                for (AdOverlay ad : overlays) {
                    if (isRunning(ad) && (ad.getType() == START_PAGE) == startPages) {
                        list.add(ad);
                    }
                }
                AdOverlayListRes res = new AdOverlayListRes();
                res.setOverlayList(list);
                return res;
            }
            case "/ad/banner/list/get/v1": {
                AdBannerListRes res = new AdBannerListRes();
                res.setBannerList(bannersOf(call.param("adType", -1)));
                return res;
            }
            case "/ad/preview/item/get": {
                long aid = call.param("aid", 0L);
                AdPreviewItem item = new AdPreviewItem();
                item.setTypeFrom(call.param("typeFrom", 0));
                overlays.stream().filter(ad -> ad.getAid() == aid).findFirst().ifPresent(item::setAdOverlay);
                banners.stream().filter(ad -> ad.getAid() == aid).findFirst().ifPresent(item::setAdBanner);
                if (item.getAdOverlay() == null && item.getAdBanner() == null) {
                    return Call.error(404);
                }
                AdPreviewItemRes res = new AdPreviewItemRes();
                res.setPreviewItem(item);
                return res;
            }
            case "/ad/ims/native/land/page/get": {
                long pid = call.param("pid", 0L);
                AdOverlayNativeLandingPage page = landingPages.get(pid);
                if (page == null || !Long.toString(pid, 36).toUpperCase().equals(call.param("secret"))) {
                    return Call.error(404);
                }
                AdOverlayNativeLandingPageRes res = new AdOverlayNativeLandingPageRes();
                res.setNativeLandingPage(page);
                return res;
            }
            case "/ad/track/view":
            case "/ad/track/click":
                tracked.add(call.path.substring("/ad/track/".length()) + " " + call.param("aid"));
                return new CommonRes();
            default:
                return null;
        }
    }
}
