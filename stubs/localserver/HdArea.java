// Part of the stand-in for the app's servers (see ApiServer): the smart devices (/hd/*). A binding
// ties a device (its device id) to a user and a baby and gives the device an account of its own
// (hdUid, which it signs in to the IM broker with). A device bound over its access point reports
// itself here once it is on the network (deviceOnline, called by the device stand-in HdDevice),
// with the tag the app gave it; the app then finds the binding by that tag (/hd/network/conf/get).
// A binding over Bluetooth is posted by the app itself (/hd/bind). The device home page's cards are
// editors' content a test puts in (homeCards), and so are the sleep albums (sleepAlbums) and the
// lowest app version the devices work with (minAppVersionCode).
package localserver;

import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.bind.HDBindInfoDetailRes;
import com.dw.btime.dto.hardware.bind.HDBindInfoRes;
import com.dw.btime.dto.hardware.bind.IHDBind;
import com.dw.btime.dto.hardware.home.HDHomeCard;
import com.dw.btime.dto.hardware.home.HDHomePageRes;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbumListRes;

import java.util.ArrayList;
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

    /** the bindings, in the order they were made */
    public final List<HDBindInfo> bindings = new CopyOnWriteArrayList<>();
    /** the tag the app gave a device (over its access point) -> the binding the device reported with it */
    public final Map<String, HDBindInfo> byTag = new ConcurrentHashMap<>();
    /** the cards of every device's home page (/hd/home/page/get/v2), as the editors set them */
    public final List<HDHomeCard> homeCards = new CopyOnWriteArrayList<>();
    /** the lowest app version code the devices work with (/commons/check/app/hd/update); 0: any */
    public volatile int minAppVersionCode;
    /** the sleep albums a device plays from (/hd/sleep/album/get), as the editors set them */
    public final List<HDSleepAlbum> sleepAlbums = new CopyOnWriteArrayList<>();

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

    /** the binding of the device (device ids ignore case), or null */
    public HDBindInfo binding(String deviceId) {
        for (HDBindInfo info : bindings) {
            if (info.getDeviceId().equalsIgnoreCase(deviceId)) {
                return info;
            }
        }
        return null;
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
            case "/hd/home/page/get/v2": {
                if (boundTo(call.uid, call.param("hdUid", 0L)) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                HDHomePageRes res = new HDHomePageRes();
                res.setCards(new ArrayList<>(homeCards));
                return res;
            }
            case "/hd/sleep/album/get": {
                if (boundTo(call.uid, call.param("hdUid", 0L)) == null) {
                    return Call.error(RC_NOT_BOUND);
                }
                HDSleepAlbumListRes res = new HDSleepAlbumListRes();
                res.setList(new ArrayList<>(sleepAlbums));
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
