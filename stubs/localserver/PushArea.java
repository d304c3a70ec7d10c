// Part of the stand-in for the app's servers (see ApiServer): push channels (/push/*). A signed-in
// device tells which push senders (3 Getui, 4 Xiaomi, 6 Huawei, 9 XG) reach it with which device
// token (/push/union/on) and turns one or all of them off (/push/union/off); the channels are kept
// per user. The push services themselves are stand-ins (stubs/com/...): they send nothing.
package localserver;

import com.dw.btime.dto.commons.CommonRes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushArea extends Area {
    /** uid -> sender -> the device token that sender reaches */
    public final Map<Long, Map<Integer, String>> channels = new ConcurrentHashMap<>();

    PushArea(ApiServer server) {
        super(server, "/push/");
    }

    @Override
    protected Object answer(Call call) {
        if (call.uid <= 0) {
            return Call.error(ImArea.RC_INVALID_TOKEN);
        }
        switch (call.path) {
            case "/push/union/on":
                channels.computeIfAbsent(call.uid, k -> new ConcurrentHashMap<>())
                        .put(call.param("sender", -1), call.param("deviceToken"));
                return new CommonRes();
            case "/push/union/off": {
                Map<Integer, String> mine = channels.get(call.uid);
                if (mine != null) {
                    if (call.param("sender") == null) {
                        mine.clear(); // no sender: every channel
                    } else {
                        mine.remove(call.param("sender", -1));
                    }
                }
                return new CommonRes();
            }
            default:
                return null;
        }
    }
}
