/*
 * Routes analytics calls that arrive over a Flutter method channel to the app's analytics helper,
 * matching method names without regard to case. "logEvent" logs an event and may also report ad
 * tracking, and "logDev" logs a developer event. Either returns true so the caller stops looking
 * for a handler, and any other name returns false.
 */
package unnamed;

import android.content.Context;

import com.dw.btime.config.AliAnalytics;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsBridge {
    public static boolean handleMethodCall(Context context, MethodCall call, MethodChannel.Result result) {
        if (call.method.equalsIgnoreCase("logEvent")) {
            String event = (String) call.argument("event");
            String page = (String) call.argument("page");
            String bhv = (String) call.argument("bhv");
            String logTrackInfo = (String) call.argument("logTrackInfo");
            Map logExtInfos = (Map) call.argument("logExtInfo");
            // The raw channel map is copied into a String-keyed map, and a missing "logExtInfo"
            // stays null.
            Map<String, String> logExtInfos2 = logExtInfos != null ? new HashMap<>(logExtInfos) : null;
            String adTrackApiList = (String) call.argument("adTrackApiList");
            AliAnalytics.logEventV3(event, page, bhv, logTrackInfo, logExtInfos2);
            // Ad tracking is reported only when an "adTrackApiList" was sent, tagged with the same
            // bhv value as the event.
            if (adTrackApiList != null) {
                AliAnalytics.logADTrackApis(context, adTrackApiList, bhv);
            }
            return true;
        } else if (call.method.equalsIgnoreCase("logDev")) {
            String page = (String) call.argument("page");
            // The "bhv" argument is what gets passed on as the event.
            String event = (String) call.argument("bhv");
            Map logExtInfos = (Map) call.argument("logExtInfo");
            AliAnalytics.logDev(page, event, logExtInfos);
            return true;
        }
        return false;
    }
}
