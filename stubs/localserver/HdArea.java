// Part of the stand-in for the app's servers (see ApiServer): the smart devices (/hd/*). A binding
// ties a device (its device id) to a user and a baby and gives the device an account of its own
// (hdUid, which it signs in to the IM broker with). A device bound over its access point reports
// itself here once it is on the network (deviceOnline, called by the device stand-in HdDevice),
// with the tag the app gave it; the app then finds the binding by that tag (/hd/network/conf/get).
// A binding over Bluetooth is posted by the app itself (/hd/bind). The user who bound a device is
// its admin; sharing gives other relatives of its baby a binding of their own (visitors), and
// unbinding removes the user's binding (the admin's removes the device's). The device home page's
// cards are editors' content a test puts in (homeCards), and so are the sleep albums (sleepAlbums),
// the story themes with their audios (themes), the theme types of the daily listening (themeTypes),
// the default habits of each weekday (habitDays), the ring modules (ringModules), the alarm
// templates (alarmTemplates) and the lowest app version the devices work with (minAppVersionCode).
// What users and devices choose is kept per device (its sleep album, custom habits and which habits
// are on, custom rings, the theme chosen for each type of the daily listening) and per user (the
// themes and audios liked).
package localserver;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.audio.HDAudioFullRes;
import com.dw.btime.dto.hardware.audio.HDAudioLikeListRes;
import com.dw.btime.dto.hardware.audio.HDAudioLikeRes;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoDetailRes;
import com.dw.btime.dto.hardware.bind.HDBindInfoRes;
import com.dw.btime.dto.hardware.bind.HDBindShareParam;
import com.dw.btime.dto.hardware.bind.HDShareInfo;
import com.dw.btime.dto.hardware.bind.HDShareInfoRes;
import com.dw.btime.dto.hardware.bind.HDShareRelative;
import com.dw.btime.dto.hardware.bind.IHDBind;
import com.dw.btime.dto.hardware.common.HDCommonRes;
import com.dw.btime.dto.hardware.habit.HDHabit;
import com.dw.btime.dto.hardware.habit.HDHabitData;
import com.dw.btime.dto.hardware.habit.HDHabitFullListRes;
import com.dw.btime.dto.hardware.habit.HDHabitRes;
import com.dw.btime.dto.hardware.habit.HDHabitSetReq;
import com.dw.btime.dto.hardware.habit.IHDHabit;
import com.dw.btime.dto.hardware.home.HDHomeCard;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenItem;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenListItem;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenRes;
import com.dw.btime.dto.hardware.home.HDHomePageRes;
import com.dw.btime.dto.hardware.home.HDHomeThemeItem;
import com.dw.btime.dto.hardware.home.HDHomeThemeItemDetail;
import com.dw.btime.dto.hardware.home.ThemeTypeItem;
import com.dw.btime.dto.hardware.im.AISAlarmData;
import com.dw.btime.dto.hardware.im.AISAlarmListRespData;
import com.dw.btime.dto.hardware.ring.Ring;
import com.dw.btime.dto.hardware.ring.RingListModule;
import com.dw.btime.dto.hardware.ring.RingListModuleRes;
import com.dw.btime.dto.hardware.ring.RingRes;
import com.dw.btime.dto.hardware.search.HDThemeAudioLine;
import com.dw.btime.dto.hardware.search.HDThemeSearch;
import com.dw.btime.dto.hardware.search.HDThemeSearchMultiple;
import com.dw.btime.dto.hardware.search.SearchKey;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbumListRes;
import com.dw.btime.dto.hardware.theme.HDTheme;
import com.dw.btime.dto.hardware.theme.HDThemeDetail;
import com.dw.btime.dto.hardware.theme.HDThemeDetailRes;
import com.dw.btime.dto.hardware.theme.HDThemeLikeDetail;
import com.dw.btime.dto.hardware.theme.HDThemeListRes;
import com.dw.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HdArea extends Area {
    /** the rc of a device already bound (HdMgr.RC_REPEAT_BIND_CODE); the reply still carries the binding */
    public static final int RC_REPEAT_BIND = 100002;
    /** the rc while no device has reported the binding the app asks for (the app asks again) */
    public static final int RC_NOT_CONFIGURED = 100003;
    /** the rc for a device that is not bound to the user */
    public static final int RC_NOT_BOUND = 100004;
    /** the rc for a theme, audio, album, habit or ring that doesn't exist */
    public static final int RC_NOT_FOUND = 404;
    /** the rc for an audio liked already (the app takes it as done; the reply still carries the audio) */
    public static final int RC_LIKED = 12001;
    /** the rc for an audio not liked (the app takes its unlike as done) */
    public static final int RC_NOT_LIKED = 12002;

    /** the bindings, in the order they were made: the admin's of each device, and its visitors' */
    public final List<HDBindInfo> bindings = new CopyOnWriteArrayList<>();
    /** the tag the app gave a device (over its access point) -> the binding the device reported with it */
    public final Map<String, HDBindInfo> byTag = new ConcurrentHashMap<>();
    /** the cards of every device's home page (/hd/home/page/get/v2), as the editors set them */
    public final List<HDHomeCard> homeCards = new CopyOnWriteArrayList<>();
    /** the lowest app version code the devices work with (/commons/check/app/hd/update); 0: any */
    public volatile int minAppVersionCode;
    /** the sleep albums a device plays from (/hd/sleep/album/get), as the editors set them */
    public final List<HDSleepAlbum> sleepAlbums = new CopyOnWriteArrayList<>();
    /** hdUid -> the sleep album the device was set to (/hd/sleep/album/set) */
    public final Map<Long, Long> sleepAlbumSet = new ConcurrentHashMap<>();
    /** the story themes (albums) with their audios, as the editors set them */
    public final List<HDThemeDetail> themes = new CopyOnWriteArrayList<>();
    /** the theme types the daily listening offers, with their names, as the editors set them */
    public final List<ThemeTypeItem> themeTypes = new CopyOnWriteArrayList<>();
    /** hdUid -> theme type -> the theme chosen for the device's daily listening of that type */
    public final Map<Long, Map<Integer, Long>> chosenThemes = new ConcurrentHashMap<>();
    /** uid -> the themes the user liked, the latest first */
    public final Map<Long, List<Long>> likedThemes = new ConcurrentHashMap<>();
    /** uid -> the audios the user liked or unliked (liked, likeTime: the time of the change), in the order of change */
    public final Map<Long, List<HDAudioFull>> audioLikes = new ConcurrentHashMap<>();
    /** the default habits of each weekday (week 0: Sunday), as the editors set them */
    public final List<HDHabitData> habitDays = new CopyOnWriteArrayList<>();
    /** the custom habits of the devices (hdUid in each) */
    public final List<HDHabit> habits = new CopyOnWriteArrayList<>();
    /** hdUid -> whether the device's default habits are on (IHDHabit.HabitIsSelect; absent: on) */
    public final Map<Long, Integer> defaultHabitSelect = new ConcurrentHashMap<>();
    /** the ring modules as the editors set them: type 1 the device's rings, type 2 each device's custom rings */
    public final List<RingListModule> ringModules = new CopyOnWriteArrayList<>();
    /** hdUid -> the device's custom rings */
    public final Map<Long, List<Ring>> customRings = new ConcurrentHashMap<>();
    /** the alarm templates a device without alarms starts from, as the editors set them */
    public final List<AISAlarmData> alarmTemplates = new CopyOnWriteArrayList<>();
    private long lastLikeTime;

    HdArea(ApiServer server) {
        super(server, "/hd/", "/commons/check/app/hd/update");
    }

    /**
     * A device on the network reports the binding it was given over its access point: the user and
     * baby and the app's tag. Gives the binding (with the device's own uid, hdUid).
     */
    public HDBindInfo deviceOnline(String deviceId, int deviceType, long uid, long bid, String tag) {
        HDBindInfo info = bind(deviceId, deviceType, uid, bid);
        if (tag != null) {
            byTag.put(tag, info);
        }
        return info;
    }

    /** the binding of the device (device ids ignore case): its admin's, or null */
    public HDBindInfo binding(String deviceId) {
        for (HDBindInfo info : bindings) {
            if (info.getDeviceId().equalsIgnoreCase(deviceId) && info.getPermission() == IHDBind.Permission.ADMIN) {
                return info;
            }
        }
        return null;
    }

    /** the device's sleep albums, the one it was set to marked selected */
    public List<HDSleepAlbum> sleepAlbums(long hdUid) {
        List<HDSleepAlbum> list = new ArrayList<>();
        Long set = sleepAlbumSet.get(hdUid);
        for (HDSleepAlbum album : sleepAlbums) {
            HDSleepAlbum copy = copy(album, HDSleepAlbum.class);
            if (set != null) {
                copy.setSelected(set.equals(album.getId()));
            }
            list.add(copy);
        }
        return list;
    }

    private synchronized HDBindInfo bind(String deviceId, int deviceType, long uid, long bid) {
        HDBindInfo info = binding(deviceId);
        if (info == null) {
            info = new HDBindInfo();
            info.setId(newId());
            info.setHdUid(newId());
            info.setDeviceId(deviceId.toLowerCase());
            info.setDeviceType(deviceType);
            bindings.add(info);
        }
        info.setUid(uid);
        info.setAdminUid(uid);
        info.setBid(bid > 0 ? bid : null);
        info.setPermission(IHDBind.Permission.ADMIN);
        info.setStatus(IHDBind.BindStatus.BINDED);
        info.setUpdateTime(System.currentTimeMillis());
        return info;
    }

    private HDBindInfo boundTo(long uid, long hdUid) {
        for (HDBindInfo info : bindings) {
            if (info.getUid() != null && info.getUid() == uid && info.getHdUid() == hdUid) {
                return info;
            }
        }
        return null;
    }

    /** the baby of the device as the user sees it, with its relatives, each marked bound when the device is theirs too */
    private HDShareInfo shareInfo(BabyData baby, long hdUid) {
        List<HDShareRelative> list = new ArrayList<>();
        for (Relative relative : server.babies.relatives.getOrDefault(baby.getBID(), new ArrayList<>())) {
            HDShareRelative share = new HDShareRelative();
            share.setBid(baby.getBID());
            share.setUid(relative.getUID());
            share.setTitle(relative.getTitle());
            share.setRight(relative.getRight());
            share.setRelationship(relative.getRelationship());
            share.setRsName(relative.getRsName());
            share.setAvatar(relative.getAvatar());
            share.setIsBinded(boundTo(relative.getUID(), hdUid) != null);
            list.add(share);
        }
        HDShareInfo info = new HDShareInfo();
        info.setBabyData(baby);
        info.setShareRelatives(list);
        return info;
    }

    private HDThemeDetail theme(long themeId) {
        for (HDThemeDetail theme : themes) {
            if (theme.getThemeId() != null && theme.getThemeId() == themeId) {
                return theme;
            }
        }
        return null;
    }

    /** the audio with the id, in the themes or the sleep albums, or null */
    private HDAudioFull audio(long aid) {
        List<HDAudioFull> all = new ArrayList<>();
        for (HDThemeDetail theme : themes) {
            all.addAll(theme.getAudios() == null ? Collections.emptyList() : theme.getAudios());
        }
        for (HDSleepAlbum album : sleepAlbums) {
            all.addAll(album.getAudios() == null ? Collections.emptyList() : album.getAudios());
        }
        for (HDAudioFull audio : all) {
            if (audio.getAid() != null && audio.getAid() == aid) {
                return audio;
            }
        }
        return null;
    }

    /** the user's like record of the audio, or null */
    private HDAudioFull audioLike(long uid, long aid) {
        for (HDAudioFull like : audioLikes.getOrDefault(uid, Collections.emptyList())) {
            if (like.getAid() == aid) {
                return like;
            }
        }
        return null;
    }

    /** Records a like or unlike of the audio at a time after every earlier change (the app syncs from the last it saw). */
    private synchronized HDAudioFull changeLike(long uid, HDAudioFull audio, boolean liked) {
        List<HDAudioFull> likes = audioLikes.computeIfAbsent(uid, key -> new CopyOnWriteArrayList<>());
        likes.removeIf(like -> like.getAid().equals(audio.getAid()));
        HDAudioFull like = copy(audio, HDAudioFull.class);
        like.setLiked(liked);
        lastLikeTime = Math.max(System.currentTimeMillis(), lastLikeTime + 1);
        like.setLikeTime(lastLikeTime);
        likes.add(like);
        return like;
    }

    private static HDTheme brief(HDThemeDetail detail) {
        HDTheme theme = new HDTheme();
        theme.setThemeId(detail.getThemeId());
        theme.setTitle(detail.getTitle());
        theme.setType(detail.getType());
        theme.setCover(detail.getCover());
        theme.setDesc(detail.getDesc());
        return theme;
    }

    private static HDHomeThemeItemDetail item(HDThemeDetail detail) {
        HDHomeThemeItemDetail item = new HDHomeThemeItemDetail();
        item.setThemeId(detail.getThemeId());
        item.setTitle(detail.getTitle());
        item.setCover(detail.getCover());
        item.setDesc(detail.getDesc());
        return item;
    }

    /** the themes of the type, in the editors' order */
    private List<HDThemeDetail> themesOf(int type) {
        List<HDThemeDetail> list = new ArrayList<>();
        for (HDThemeDetail theme : themes) {
            if (theme.getType() != null && theme.getType() == type) {
                list.add(theme);
            }
        }
        return list;
    }

    /** the page of the list from the app's startIndex, count items */
    private static <T> List<T> from(List<T> all, int start, int count) {
        start = Math.max(0, Math.min(start, all.size()));
        return new ArrayList<>(all.subList(start, (int) Math.min(all.size(), (long) start + count)));
    }

    /** The themes whose title, or the audios whose title, holds the key (in any case): one page of lines from startIndex. */
    private HDThemeSearch search(SearchKey key, boolean audios, int count) {
        String word = key.getKey().toLowerCase();
        List<HDThemeAudioLine> lines = new ArrayList<>();
        for (HDThemeDetail theme : themes) {
            if (!audios && theme.getTitle() != null && theme.getTitle().toLowerCase().contains(word)) {
                HDThemeAudioLine line = new HDThemeAudioLine();
                line.setHdTheme(brief(theme));
                lines.add(line);
            }
            for (HDAudioFull audio : audios && theme.getAudios() != null ? theme.getAudios() : Collections.<HDAudioFull>emptyList()) {
                if (audio.getTitle() != null && audio.getTitle().toLowerCase().contains(word)) {
                    HDThemeAudioLine line = new HDThemeAudioLine();
                    line.setHdTheme(brief(theme));
                    line.setHdAudioFull(audio);
                    lines.add(line);
                }
            }
        }
        int start = key.getStartIndex() == null ? 0 : key.getStartIndex();
        List<HDThemeAudioLine> page = from(lines, start, count);
        HDThemeSearch search = new HDThemeSearch();
        search.setThemeAudioLine(page);
        search.setMatchWords(Collections.singletonList(key.getKey()));
        search.setStartIndex(start + page.size());
        search.setLoadMore(start + page.size() < lines.size());
        return search;
    }

    private static HDCommonRes data(Object model) {
        HDCommonRes res = new HDCommonRes();
        res.setData(GsonUtil.createGson().toJson(model));
        return res;
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case IHDBind.APIPATH_HD_BIND_DEVICE_LIST_GET: {
                List<HDBindInfo> list = new ArrayList<>();
                for (HDBindInfo info : bindings) {
                    if (info.getUid() != null && info.getUid() == call.uid) {
                        list.add(info);
                    }
                }
                HDBindInfoDetailRes res = new HDBindInfoDetailRes();
                res.setList(list);
                return res;
            }
            case IHDBind.APIPATH_HD_CONFIG_NET_INFO_GET: {
                HDBindInfo info = byTag.get(String.valueOf(call.param("info")));
                if (info == null || info.getUid() == null || info.getUid() != call.uid) {
                    return Call.error(RC_NOT_CONFIGURED);
                }
                String deviceId = call.param("deviceId");
                if (deviceId != null && !deviceId.equalsIgnoreCase(info.getDeviceId())) {
                    return Call.error(RC_NOT_CONFIGURED);
                }
                HDBindInfoRes res = new HDBindInfoRes();
                res.setHdBindInfo(info);
                return res;
            }
            case IHDBind.APIPATH_HD_BIND: {
                String deviceId = call.param("deviceId");
                if (deviceId == null || deviceId.isEmpty()) {
                    return Call.error(RC_NOT_BOUND);
                }
                HDBindInfo old = binding(deviceId);
                boolean repeat = old != null && old.getUid() != null && old.getUid() == call.uid;
                HDBindInfoRes res = new HDBindInfoRes();
                res.setHdBindInfo(bind(deviceId, 1, call.uid, call.param("bid", 0L)));
                if (repeat) {
                    res.setRc(RC_REPEAT_BIND);
                }
                return res;
            }
            case IHDBind.APIPATH_HD_BIND_UNBIND: {
                HDBindInfo mine = null;
                for (HDBindInfo info : bindings) {
                    if (info.getDeviceId().equalsIgnoreCase(String.valueOf(call.param("deviceId"))) && Long.valueOf(call.uid).equals(info.getUid())) {
                        mine = info;
                    }
                }
                if (mine == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                // the admin's unbinding frees the device: its visitors' bindings go with it
                boolean admin = mine.getPermission() == IHDBind.Permission.ADMIN;
                String deviceId = mine.getDeviceId();
                List<HDBindInfo> gone = new ArrayList<>();
                for (HDBindInfo info : bindings) {
                    if (info == mine || admin && info.getDeviceId().equalsIgnoreCase(deviceId)) {
                        gone.add(info);
                    }
                }
                bindings.removeAll(gone);
                byTag.values().removeAll(gone);
                return new CommonRes();
            }
            case IHDBind.APIPATH_HD_BIND_SHARE: {
                HDBindShareParam param = call.body(HDBindShareParam.class);
                HDBindInfo admin = boundTo(call.uid, param.getHdUid() == null ? 0 : param.getHdUid());
                if (admin == null || admin.getPermission() != IHDBind.Permission.ADMIN) {
                    return Call.error(RC_NOT_BOUND);
                }
                long bid = param.getBid() == null ? 0 : param.getBid();
                BabyData baby = server.babies.view(bid, call.uid);
                List<Long> uids = param.getUids() == null ? new ArrayList<>() : param.getUids();
                for (Long uid : uids) {
                    if (baby == null || server.babies.relative(bid, uid) == null) {
                        return Call.error(BabyArea.RC_NOT_RELATIVE);
                    }
                }
                admin.setBid(bid);
                admin.setUpdateTime(System.currentTimeMillis());
                for (HDBindInfo info : bindings) {
                    if (info != admin && info.getHdUid().equals(admin.getHdUid())) {
                        if (uids.contains(info.getUid())) {
                            info.setBid(bid);
                        } else {
                            bindings.remove(info);
                        }
                    }
                }
                for (Long uid : uids) {
                    if (boundTo(uid, admin.getHdUid()) == null) {
                        HDBindInfo visitor = copy(admin, HDBindInfo.class);
                        visitor.setId(newId());
                        visitor.setUid(uid);
                        visitor.setPermission(IHDBind.Permission.VISITOR);
                        bindings.add(visitor);
                    }
                }
                HDBindInfoRes res = new HDBindInfoRes();
                res.setHdBindInfo(admin);
                res.setShareInfo(shareInfo(baby, admin.getHdUid()));
                return res;
            }
            case IHDBind.APIPATH_HD_BIND_SHARE_INFO_GET: {
                long hdUid = call.param("hdUid", 0L);
                if (boundTo(call.uid, hdUid) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                BabyData baby = server.babies.view(call.param("bid", 0L), call.uid);
                if (baby == null) {
                    return Call.error(BabyArea.RC_NOT_RELATIVE);
                }
                HDShareInfoRes res = new HDShareInfoRes();
                res.setShareInfo(shareInfo(baby, hdUid));
                return res;
            }
            case "/hd/home/page/get/v2": {
                if (boundTo(call.uid, call.param("hdUid", 0L)) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                HDHomePageRes res = new HDHomePageRes();
                res.setCards(new ArrayList<>(homeCards));
                return res;
            }
            case "/hd/sleep/album/get": {
                long hdUid = call.param("hdUid", 0L);
                if (boundTo(call.uid, hdUid) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                HDSleepAlbumListRes res = new HDSleepAlbumListRes();
                res.setList(sleepAlbums(hdUid));
                return res;
            }
            case "/hd/sleep/album/set": {
                long hdUid = call.param("hdUid", 0L);
                if (boundTo(call.uid, hdUid) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                long albumId = call.param("albumId", 0L);
                for (HDSleepAlbum album : sleepAlbums) {
                    if (album.getId() != null && album.getId() == albumId) {
                        sleepAlbumSet.put(hdUid, albumId);
                        return new CommonRes();
                    }
                }
                return Call.error(RC_NOT_FOUND);
            }
            case "/hd/habit/list/full/get": {
                long hdUid = call.param("hdUid", 0L);
                if (boundTo(call.uid, hdUid) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                List<HDHabitData> days = new ArrayList<>();
                for (HDHabitData day : habitDays) {
                    HDHabitData copy = copy(day, HDHabitData.class);
                    for (HDHabit habit : copy.getList() == null ? Collections.<HDHabit>emptyList() : copy.getList()) {
                        habit.setIsSelect(defaultHabitSelect.getOrDefault(hdUid, IHDHabit.HabitIsSelect.SELECT));
                    }
                    days.add(copy);
                }
                List<HDHabit> custom = new ArrayList<>();
                for (HDHabit habit : habits) {
                    if (habit.getHdUid() == hdUid) {
                        custom.add(habit);
                    }
                }
                HDHabitFullListRes res = new HDHabitFullListRes();
                res.setList(days);
                res.setCustomList(custom);
                return res;
            }
            case "/hd/habit/add": {
                HDHabit habit = call.body(HDHabit.class);
                long hdUid = habit.getHdUid() == null ? 0 : habit.getHdUid();
                if (boundTo(call.uid, hdUid) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                // the new habit is the one on: the device's others go off
                defaultHabitSelect.put(hdUid, IHDHabit.HabitIsSelect.NOT_SELECT);
                for (HDHabit other : habits) {
                    if (other.getHdUid() == hdUid) {
                        other.setIsSelect(IHDHabit.HabitIsSelect.NOT_SELECT);
                    }
                }
                habit.setId(newId());
                habit.setUid(call.uid);
                habit.setType(IHDHabit.HabitType.CUSTOM);
                habit.setStatus(IHDHabit.HabitStatus.NORMAL);
                habit.setIsSelect(IHDHabit.HabitIsSelect.SELECT);
                habits.add(habit);
                HDHabitRes res = new HDHabitRes();
                res.setHdHabit(habit);
                return res;
            }
            case "/hd/habit/del": {
                long hdUid = call.param("hdUid", 0L);
                if (boundTo(call.uid, hdUid) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                long id = call.param("hId", 0L);
                return habits.removeIf(habit -> habit.getHdUid() == hdUid && habit.getId() == id) ? new CommonRes() : Call.error(RC_NOT_FOUND);
            }
            case "/hd/habit/set": {
                long hdUid = call.param("hdUid", 0L);
                if (boundTo(call.uid, hdUid) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                HDHabitSetReq req = call.body(HDHabitSetReq.class);
                if (req.getDefaultIsSelect() != null) {
                    defaultHabitSelect.put(hdUid, req.getDefaultIsSelect());
                }
                List<Long> on = req.getCustomSelectIds() == null ? Collections.emptyList() : Arrays.asList(req.getCustomSelectIds());
                for (HDHabit habit : habits) {
                    if (habit.getHdUid() == hdUid) {
                        habit.setIsSelect(on.contains(habit.getId()) ? IHDHabit.HabitIsSelect.SELECT : IHDHabit.HabitIsSelect.NOT_SELECT);
                    }
                }
                return new CommonRes();
            }
            case "/hd/ring/list/get": {
                long hdUid = call.param("hdUid", 0L);
                if (boundTo(call.uid, hdUid) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                List<RingListModule> modules = new ArrayList<>();
                for (RingListModule module : ringModules) {
                    RingListModule copy = copy(module, RingListModule.class);
                    if (module.getType() != null && module.getType() == 2) {
                        copy.setRingList(new ArrayList<>(customRings.getOrDefault(hdUid, Collections.emptyList())));
                    }
                    modules.add(copy);
                }
                RingListModuleRes res = new RingListModuleRes();
                res.setList(modules);
                return res;
            }
            case "/hd/ring/add/or/update": {
                long hdUid = call.param("hdUid", 0L);
                if (boundTo(call.uid, hdUid) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                Ring posted = call.body(Ring.class);
                List<Ring> rings = customRings.computeIfAbsent(hdUid, key -> new CopyOnWriteArrayList<>());
                Ring ring = null;
                for (Ring each : rings) {
                    if (each.getRid().equals(posted.getRid())) {
                        ring = each;
                    }
                }
                if (ring == null && posted.getRid() != null) {
                    return Call.error(RC_NOT_FOUND);
                }
                if (ring == null) {
                    ring = posted;
                    ring.setRid(newId());
                    ring.setCustom(1);
                    rings.add(ring);
                }
                ring.setTitle(posted.getTitle());
                RingRes res = new RingRes();
                res.setRing(ring);
                return res;
            }
            case "/hd/ring/delete": {
                long hdUid = call.param("hdUid", 0L);
                if (boundTo(call.uid, hdUid) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                Ring posted = call.body(Ring.class);
                return customRings.getOrDefault(hdUid, new ArrayList<>()).removeIf(ring -> ring.getRid().equals(posted.getRid()))
                        ? new CommonRes() : Call.error(RC_NOT_FOUND);
            }
            case "/hd/alarm/list/get": {
                if (boundTo(call.uid, call.param("hdUid", 0L)) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                AISAlarmListRespData res = new AISAlarmListRespData();
                res.setList(new ArrayList<>(alarmTemplates));
                return res;
            }
            case "/hd/theme/detail/get": {
                HDThemeDetail theme = theme(call.param("themeId", 0L));
                if (theme == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                HDThemeDetail detail = copy(theme, HDThemeDetail.class);
                detail.setLiked(likedThemes.getOrDefault(call.uid, Collections.emptyList()).contains(theme.getThemeId()));
                HDThemeDetailRes res = new HDThemeDetailRes();
                res.setThemeDetail(detail);
                return res;
            }
            case "/hd/theme/like": {
                HDThemeDetail theme = theme(call.param("themeId", 0L));
                if (theme == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                List<Long> liked = likedThemes.computeIfAbsent(call.uid, key -> new CopyOnWriteArrayList<>());
                liked.remove(theme.getThemeId());
                if (Boolean.parseBoolean(call.param("like"))) {
                    liked.add(0, theme.getThemeId());
                }
                return new CommonRes();
            }
            case "/hd/theme/like/list/get": {
                List<HDHomeThemeItemDetail> all = new ArrayList<>();
                for (Long themeId : likedThemes.getOrDefault(call.uid, Collections.emptyList())) {
                    HDThemeDetail theme = theme(themeId);
                    if (theme != null) {
                        all.add(item(theme));
                    }
                }
                int start = call.param("startIndex", 0);
                List<HDHomeThemeItemDetail> page = from(all, start, call.param("count", 20));
                HDHomeThemeItem themeLikes = new HDHomeThemeItem();
                themeLikes.setThemeItemDetails(page);
                themeLikes.setStartIndex(start + page.size());
                themeLikes.setLoadMore(start + page.size() < all.size());
                HDThemeLikeDetail detail = new HDThemeLikeDetail();
                detail.setThemeLikeData(themeLikes);
                // the liked audios' entry (it opens their list), named by the latest of them
                HDAudioFull latest = null;
                for (HDAudioFull like : audioLikes.getOrDefault(call.uid, Collections.emptyList())) {
                    latest = Boolean.TRUE.equals(like.getLiked()) ? like : latest;
                }
                if (latest != null) {
                    HDHomeThemeItemDetail entry = new HDHomeThemeItemDetail();
                    entry.setTitle(latest.getTitle());
                    entry.setCover(latest.getPicture());
                    HDHomeThemeItem audios = new HDHomeThemeItem();
                    audios.setThemeItemDetails(Collections.singletonList(entry));
                    detail.setAudioLikeData(audios);
                }
                return data(detail);
            }
            case "/hd/theme/type/home/get/v2": {
                int type = call.param("type", 0);
                List<HDHomeThemeItemDetail> all = new ArrayList<>();
                for (HDThemeDetail theme : themesOf(type)) {
                    all.add(item(theme));
                }
                int start = call.param("startIndex", 0);
                List<HDHomeThemeItemDetail> page = from(all, start, call.param("count", 21));
                HDHomeThemeItem item = new HDHomeThemeItem();
                item.setThemeType(type);
                item.setThemeItemDetails(page);
                item.setStartIndex(start + page.size());
                item.setLoadMore(start + page.size() < all.size());
                return data(item);
            }
            case "/hd/theme/select/list/get/by/type": {
                List<HDTheme> all = new ArrayList<>();
                for (HDThemeDetail theme : themesOf(call.param("type", 0))) {
                    all.add(brief(theme));
                }
                int start = Math.max(0, call.param("startIndex", 0));
                List<HDTheme> page = from(all, start, call.param("count", 20));
                HDThemeListRes res = new HDThemeListRes();
                res.setThemes(page);
                res.setStartIndex(start + page.size() < all.size() ? start + page.size() : 0); // 0: the last page
                return res;
            }
            case "/hd/theme/update/recommend/by/selected": {
                long hdUid = call.param("hdUid", 0L);
                if (boundTo(call.uid, hdUid) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                HDThemeDetail theme = theme(call.param("themeId", 0L));
                if (theme == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                chosenThemes.computeIfAbsent(hdUid, key -> new ConcurrentHashMap<>()).put(call.param("type", 0), theme.getThemeId());
                return new CommonRes();
            }
            case "/hd/home/daily/listen/list/get": {
                long hdUid = call.param("hdUid", 0L);
                if (boundTo(call.uid, hdUid) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                // each type offers the theme the device chose for it, else its first
                List<HDHomeDailyListenListItem> list = new ArrayList<>();
                for (ThemeTypeItem type : themeTypes) {
                    List<HDThemeDetail> ofType = themesOf(type.getThemeType());
                    Long chosen = chosenThemes.getOrDefault(hdUid, Collections.emptyMap()).get(type.getThemeType());
                    HDThemeDetail theme = chosen != null ? theme(chosen) : ofType.isEmpty() ? null : ofType.get(0);
                    if (theme == null) {
                        continue;
                    }
                    HDHomeDailyListenItem item = new HDHomeDailyListenItem();
                    item.setThemeId(theme.getThemeId());
                    item.setTitle(theme.getTitle());
                    item.setCover(theme.getCover());
                    item.setDesc(theme.getDesc());
                    item.setAudios(theme.getAudios());
                    item.setThemeType(type.getThemeType());
                    item.setThemeTypeStr(type.getThemeTypeStr());
                    HDHomeDailyListenListItem group = new HDHomeDailyListenListItem();
                    group.setThemeType(type.getThemeType());
                    group.setThemeTypeStr(type.getThemeTypeStr());
                    group.setHdHomeDailyListenItem(Collections.singletonList(item));
                    list.add(group);
                }
                HDHomeDailyListenRes res = new HDHomeDailyListenRes();
                res.setDataList(list);
                return res;
            }
            case "/hd/search/theme/audio/list": {
                SearchKey key = call.body(SearchKey.class);
                HDThemeSearchMultiple both = new HDThemeSearchMultiple();
                both.setThemeSearch(search(key, false, 20));
                both.setAudioSearch(search(key, true, 20));
                return data(both);
            }
            case "/hd/search/theme/list":
            case "/hd/search/audio/list": {
                SearchKey key = call.body(SearchKey.class);
                return data(search(key, call.path.equals("/hd/search/audio/list"), key.getCount() == null ? 20 : key.getCount()));
            }
            case "/hd/audio/do/like":
            case "/hd/audio/do/unlike": {
                HDAudioFull audio = audio(call.param("audioId", 0L));
                if (audio == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                boolean like = call.path.equals("/hd/audio/do/like");
                HDAudioFull old = audioLike(call.uid, audio.getAid());
                HDAudioFullRes res = new HDAudioFullRes();
                if (old != null && Boolean.TRUE.equals(old.getLiked()) == like) {
                    res.setHdAudioFull(old);
                    res.setRc(like ? RC_LIKED : RC_NOT_LIKED);
                    return res;
                }
                res.setHdAudioFull(changeLike(call.uid, audio, like));
                return res;
            }
            case "/hd/audio/like/list": {
                // the changes after the app's last sync, oldest first
                long after = call.param("updateTime", 0L);
                List<HDAudioFull> changes = new ArrayList<>();
                long count = 0;
                for (HDAudioFull like : audioLikes.getOrDefault(call.uid, Collections.emptyList())) {
                    if (like.getLikeTime() > after) {
                        changes.add(like);
                    }
                    count += Boolean.TRUE.equals(like.getLiked()) ? 1 : 0;
                }
                List<HDAudioFull> page = from(changes, 0, call.param("count", 20));
                HDAudioLikeListRes res = new HDAudioLikeListRes();
                res.setList(page);
                res.setCount(count);
                res.setUpdateTime(page.isEmpty() ? after : page.get(page.size() - 1).getLikeTime());
                return res;
            }
            case "/hd/audio/like/status/get": {
                HDAudioFull like = audioLike(call.uid, call.param("audioId", 0L));
                HDAudioLikeRes res = new HDAudioLikeRes();
                res.setLiked(like != null && Boolean.TRUE.equals(like.getLiked()));
                return res;
            }
            case "/hd/audio/lrc/get/by/id": {
                HDAudioFull audio = audio(call.param("id", 0L));
                if (audio == null || audio.getSecret() != null && !audio.getSecret().equals(call.param("secret"))) {
                    return Call.error(RC_NOT_FOUND);
                }
                HDAudioFullRes res = new HDAudioFullRes();
                res.setHdAudioFull(audio);
                return res;
            }
            case "/commons/check/app/hd/update": {
                AppVersionRes res = new AppVersionRes();
                boolean older = call.param("versionCode", 0) < minAppVersionCode;
                res.setNewVersion(older);
                if (older) {
                    res.setVersionCode(minAppVersionCode);
                }
                return res;
            }
            default:
                return null;
        }
    }
}
