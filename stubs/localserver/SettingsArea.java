// Part of the stand-in for the app's servers (see ApiServer): what the settings screens reach -
// feedback (/feedback/*), the app's versions and their downloads (/commons/check/app/update/v2,
// /upgrade/*), the network check's hosts (/commons/net/check/host/get), the users' locations
// (/commons/user/location/upload) and the place types of the place search (/commons/lbs/location/poi/get).
// Feedback and locations are kept as the app posts them; the
// versions are published by a test (as the release team does) with the package's bytes, which are
// served back at the download URL the answer gives.
package localserver;

import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.FeedbackHumanServiceInfoRes;
import com.dw.btime.dto.commons.LocationPOIData;
import com.dw.btime.dto.commons.LocationPOIRes;
import com.dw.btime.dto.commons.NetCheckHostRes;
import com.dw.btime.dto.commons.UserLocation;
import com.dw.btime.dto.feedback.Feedback;
import com.dw.btime.engine.BTEngine2;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SettingsArea extends Area {
    /** one feedback as the server keeps it */
    public static class Sent {
        public final long uid;
        public final Feedback feedback;

        Sent(long uid, Feedback feedback) {
            this.uid = uid;
            this.feedback = feedback;
        }
    }

    /** the feedback users sent, oldest first */
    public final List<Sent> feedback = new CopyOnWriteArrayList<>();
    /** the line above the feedback form (/feedback/human/service/info/get), set by editors; null = none */
    public volatile String serviceTitle;
    /** the newest version of the app, published with publish(); null until then */
    public volatile AppVersionRes latest;
    /** download path -> the package's bytes */
    public final Map<String, byte[]> packages = new ConcurrentHashMap<>();
    /** the place types the app's place search asks AMap for (/commons/lbs/location/poi/get), set by editors; null = the app's own */
    public volatile String poiCode;
    /** uid -> the locations the user's device reported, in order */
    public final Map<Long, List<UserLocation>> locations = new ConcurrentHashMap<>();

    SettingsArea(ApiServer server) {
        super(server, "/feedback/", "/upgrade/", "/commons/check/app/update/v2", "/commons/net/check/host/get",
                "/commons/user/location/upload", "/commons/lbs/location/poi/get");
    }

    /**
     * Publishes a version of the app: its package is served at /upgrade/&lt;versionCode&gt;.apk, the
     * download URL is signed as the app's native library checks it, and its MD5 is the
     * encryption code the app checks the download against.
     */
    public AppVersionRes publish(int versionCode, String version, String des, byte[] apk) throws Exception {
        String path = "/upgrade/" + versionCode + ".apk";
        packages.put(path, apk);
        String url = "http://127.0.0.1:" + server.getPort() + path;
        AppVersionRes res = new AppVersionRes();
        res.setVersionCode(versionCode);
        res.setVersion(version);
        res.setDes(des);
        res.setDownloadUrl(url);
        res.setDownloadUrlSign(BTEngine2.singleton().native_getSignedUrl(url));
        res.setEncryptionCode(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        latest = res;
        return res;
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/feedback/add/with/image": {
                feedback.add(new Sent(call.uid, call.body(Feedback.class)));
                return new CommonRes();
            }
            case "/feedback/human/service/info/get": {
                FeedbackHumanServiceInfoRes res = new FeedbackHumanServiceInfoRes();
                res.setTitle(serviceTitle);
                return res;
            }
            case "/commons/check/app/update/v2": {
                // a newer version than the one asking is offered whole; otherwise the answer says
                // that the asking version is the newest
                int asking = call.param("appVCode", 0);
                AppVersionRes newest = latest;
                AppVersionRes res = new AppVersionRes();
                if (newest != null && newest.getVersionCode() > asking) {
                    res.setVersionCode(newest.getVersionCode());
                    res.setVersion(newest.getVersion());
                    res.setDes(newest.getDes());
                    res.setDownloadUrl(newest.getDownloadUrl());
                    res.setDownloadUrlSign(newest.getDownloadUrlSign());
                    res.setEncryptionCode(newest.getEncryptionCode());
                    res.setNewVersion(true);
                } else {
                    res.setVersionCode(asking);
                    res.setNewVersion(false);
                }
                return res;
            }
            case "/commons/net/check/host/get": {
                // the hosts to ping and trace are this machine's
                NetCheckHostRes res = new NetCheckHostRes();
                res.setPingHost(InetAddress.getLoopbackAddress().getHostAddress());
                res.setTracertHost(InetAddress.getLoopbackAddress().getHostAddress());
                return res;
            }
            case "/commons/user/location/upload": {
                locations.computeIfAbsent(call.uid, k -> new CopyOnWriteArrayList<>()).add(call.body(UserLocation.class));
                return new CommonRes();
            }
            case "/commons/lbs/location/poi/get": {
                LocationPOIData data = new LocationPOIData();
                data.setPoiCode(poiCode);
                LocationPOIRes res = new LocationPOIRes();
                res.setLocation(data);
                return res;
            }
            default:
                return packages.get(call.path);
        }
    }
}
