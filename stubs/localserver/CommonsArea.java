// Part of the stand-in for the app's servers (see ApiServer): the shared "commons" paths (/commons/*)
// and the device report (/device/updateInfo). What a real server's editors set up (the mine tab's
// button groups, the client config, the privacy policy notice, the main tabs' updates, the countries'
// phone codes, the places the story maker names photos by, the apps the release team registers) is kept
// in public fields that a test fills; the device reports, app resume/pause reports, error logs and
// upgrade reports are kept as the app sends them, and the notice each user confirmed (no longer asked).
package localserver;

import com.dranoria.bbstory.dto.LocationInfoDTO;
import com.dranoria.bbstory.dto.LocationInfoRes;
import com.dranoria.bbstory.dto.LocationInfoSearchDTO;
import com.dw.btime.dto.commons.AppVersionSecretInfo;
import com.dw.btime.dto.commons.AppVersionSecretInfoRes;
import com.dw.btime.dto.commons.ClientConfigRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.IntlPhoneCode;
import com.dw.btime.dto.commons.IntlPhoneCodeListRes;
import com.dw.btime.dto.commons.MainInfoRes;
import com.dw.btime.dto.commons.MainTabInfo;
import com.dw.btime.dto.commons.PrivacypolicyData;
import com.dw.btime.dto.commons.PrivacypolicyDataRes;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.commons.SelfButtonGroupRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.file.LocationInfo;
import com.dw.btime.engine.BTEngine2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonsArea extends Area {
    /** the mine tab's button groups (/commons/self/button/group/get) */
    public final List<SelfButtonGroupDTO> buttonGroups = new CopyOnWriteArrayList<>();
    /** the client config (/commons/client/config/get); its fields are null until a test sets them */
    public final ClientConfigRes clientConfig = new ClientConfigRes();
    /** the privacy policy notice the app asks about (/commons/privacypolicy/check), or null */
    public volatile PrivacypolicyData privacyPolicy;
    /** updates of the main tabs (/commons/main/tab/info/get) */
    public final List<MainTabInfo> tabUpdates = new CopyOnWriteArrayList<>();
    /** uid (0 before sign-in) -> the device the app reported last (/device/updateInfo, /commons/app/resume) */
    public final Map<Long, DeviceInfo> devices = new ConcurrentHashMap<>();
    /** "resume"/"pause" with the uid, in the order the app reported them */
    public final List<String> appEvents = new CopyOnWriteArrayList<>();
    /** uid -> the pid of the privacy policy notice the user confirmed (/commons/privacypolicy/confirm) */
    public final Map<Long, Long> privacyConfirmed = new ConcurrentHashMap<>();
    /** the countries' phone codes (/commons/intlphonecode/get) */
    public final List<IntlPhoneCode> phoneCodes = new CopyOnWriteArrayList<>();
    /** named places; a photo's place is the nearest within PLACE_DEGREES (/commons/location/info/get) */
    public final List<LocationInfo> places = new CopyOnWriteArrayList<>();
    /** app name -> the app as the release team registered it (/commons/check/version/info) */
    public final Map<String, AppVersionSecretInfo> apps = new ConcurrentHashMap<>();
    /** "uid type: log" of each error log the app sent (/commons/report/client/error), in order */
    public final List<String> errorLogs = new CopyOnWriteArrayList<>();
    /** "uid oldVersion" of each upgrade the app reported (/commons/app/old/version/report), in order */
    public final List<String> oldVersions = new CopyOnWriteArrayList<>();
    /** how far (degrees of latitude and longitude) a photo may lie from a place to take its name */
    public static final double PLACE_DEGREES = 0.5;

    CommonsArea(ApiServer server) {
        super(server, "/commons/", "/device/updateInfo");
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/commons/self/button/group/get": {
                SelfButtonGroupRes res = new SelfButtonGroupRes();
                res.setGroupDTOS(new ArrayList<>(buttonGroups));
                return res;
            }
            case "/commons/client/config/get":
            case "/commons/client/config/get/by/user":
                return clientConfig;
            case "/commons/privacypolicy/check": {
                PrivacypolicyData notice = privacyPolicy;
                PrivacypolicyDataRes res = new PrivacypolicyDataRes();
                res.setData(notice != null && notice.getPid() != null && notice.getPid().equals(privacyConfirmed.get(call.uid)) ? null : notice);
                return res;
            }
            case "/commons/privacypolicy/confirm": {
                PrivacypolicyData notice = privacyPolicy;
                if (notice == null || notice.getPid() == null || notice.getPid() != call.param("pid", 0L)) {
                    return Call.error(404);
                }
                privacyConfirmed.put(call.uid, notice.getPid());
                return new CommonRes();
            }
            case "/commons/intlphonecode/get": {
                IntlPhoneCodeListRes res = new IntlPhoneCodeListRes();
                res.setIntlPhoneCodes(new ArrayList<>(phoneCodes));
                return res;
            }
            case "/commons/location/info/get": {
                // each point asked for with the name of the nearest place (none when no place is near)
                LocationInfoSearchDTO search = call.body(LocationInfoSearchDTO.class);
                List<LocationInfo> list = new ArrayList<>();
                for (LocationInfoDTO point : search == null || search.getLocationInfos() == null ? new ArrayList<LocationInfoDTO>() : search.getLocationInfos()) {
                    LocationInfo found = new LocationInfo();
                    found.setLatitude(point.getLatitude());
                    found.setLongitude(point.getLongitude());
                    double best = PLACE_DEGREES;
                    for (LocationInfo place : places) {
                        double distance = Math.max(Math.abs(place.getLatitude() - point.getLatitude()), Math.abs(place.getLongitude() - point.getLongitude()));
                        if (distance <= best) {
                            best = distance;
                            found.setCityName(place.getCityName());
                        }
                    }
                    list.add(found);
                }
                LocationInfoRes res = new LocationInfoRes();
                res.setLocationInfos(list);
                return res;
            }
            case "/commons/check/version/info": {
                // the app as registered, and whether the string the app signed checks against its signature
                AppVersionSecretInfo app = apps.get(String.valueOf(call.param("appName")));
                if (app == null) {
                    return Call.error(404);
                }
                AppVersionSecretInfo info = copy(app, AppVersionSecretInfo.class);
                String random = call.param("random");
                boolean signed = random != null && BTEngine2.singleton().native_getSignedUrl(random).equals(call.param("encryptStr"));
                info.setCheckResult(signed ? "ok" : "failed");
                AppVersionSecretInfoRes res = new AppVersionSecretInfoRes();
                res.setInfo(info);
                return res;
            }
            case "/commons/report/client/error":
                errorLogs.add(call.uid + " " + call.param("type") + ": " + call.text());
                return new CommonRes();
            case "/commons/app/old/version/report":
                oldVersions.add(call.uid + " " + call.param("oldVersion"));
                return new CommonRes();
            case "/commons/main/tab/info/get": {
                MainInfoRes res = new MainInfoRes();
                res.setUpdateInfos(new ArrayList<>(tabUpdates));
                return res;
            }
            case "/device/updateInfo":
            case "/commons/app/resume": {
                DeviceInfo device = call.body(DeviceInfo.class);
                if (device != null) {
                    devices.put(call.uid, device);
                }
                if (call.path.equals("/commons/app/resume")) {
                    appEvents.add("resume " + call.uid);
                }
                return new CommonRes();
            }
            case "/commons/app/pause":
                appEvents.add("pause " + call.uid);
                return new CommonRes();
            default:
                return null;
        }
    }
}
