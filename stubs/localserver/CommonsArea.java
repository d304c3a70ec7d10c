// Part of the stand-in for the app's servers (see ApiServer): the shared "commons" paths (/commons/*)
// and the device report (/device/updateInfo). What a real server's editors set up (the mine tab's
// button groups, the client config, the privacy policy notice, the main tabs' updates) is kept in
// public fields that a test fills; the device reports and app resume/pause reports are kept as the
// app sends them.
package localserver;

import com.dw.btime.dto.commons.ClientConfigRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.MainInfoRes;
import com.dw.btime.dto.commons.MainTabInfo;
import com.dw.btime.dto.commons.PrivacypolicyData;
import com.dw.btime.dto.commons.PrivacypolicyDataRes;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.commons.SelfButtonGroupRes;
import com.dw.btime.dto.device.DeviceInfo;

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
                PrivacypolicyDataRes res = new PrivacypolicyDataRes();
                res.setData(privacyPolicy);
                return res;
            }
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
