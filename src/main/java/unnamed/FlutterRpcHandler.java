/*
 * Serves HTTP GET and POST requests made from Flutter over a method channel, matched by method
 * name without regard to case. Both go through one shared CloudCommand created on first use. Both
 * paths read the "api" and "params" arguments, POST also reads "postBody", and the request runs
 * over https. The answer always goes through result.success inside afterResponse. It is the
 * response string when rc is 0, a JSON CommonRes carrying only the rc when rc is nonzero, or null
 * when rc is 0 but no string came back.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.engine.CloudCommand;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class FlutterRpcHandler {

    /**
     * Shared by all calls, and created once by ensureInitialized.
     */
    private static CloudCommand rpcClient;

    /**
     * @param context Context 当前上下文
     * @param call MethodCall
     * @param result MethodChannel.Result
     * @return true表示已经处理，false表示跳过
     */
    public static boolean handleMethodCall(Context context, MethodCall call, MethodChannel.Result result) {
        if (call.method.equalsIgnoreCase("runGet")) {
            handleGet(context, call, result);
            return true;
        }
        if (call.method.equalsIgnoreCase("runPost")) {
            handlePost(context, call, result);
            return true;
        }
        return false;
    }

    private static void handlePost(Context context, MethodCall call, MethodChannel.Result result) {
        ensureInitialized(context);
        String command = (String) call.argument("api");
        Map<String, Object> params = (Map<String, Object>) call.argument("params");
        String body = (String) call.argument("postBody");
        rpcClient.runPostHttps(command, params, body,
                String.class,
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int what, int rc, Object res) {

                    }

                    @Override
                    public void afterResponse(int what, int rc, Object res, Bundle parcel) {
                        if (rc == 0 && res instanceof String) {
                            result.success(res);
                        } else if (rc != 0) {
                            // A failure gives the Dart side a JSON object whose rc is the failing
                            // code, so it can tell a failure from a string body.
                            CommonRes res1 = new CommonRes();
                            res1.setRc(rc);
                            result.success(GsonUtil.createSimpleGson().toJson(res1));
                        } else {
                            result.success(null);
                        }
                    }
                });
    }

    private static void handleGet(Context context, MethodCall call, MethodChannel.Result result) {
        ensureInitialized(context);
        String command = (String) call.argument("api");
        Map<String, Object> params = (Map<String, Object>) call.argument("params");
        rpcClient.runGetHttps(command, params,
                String.class,
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int what, int rc, Object res) {

                    }

                    @Override
                    public void afterResponse(int what, int rc, Object res, Bundle parcel) {
                        if (rc == 0 && res instanceof String) {
                            result.success(res);
                        } else if (rc != 0) {
                            CommonRes res1 = new CommonRes();
                            res1.setRc(rc);
                            result.success(GsonUtil.createSimpleGson().toJson(res1));
                        } else {
                            result.success(null);
                        }
                    }
                });
    }

    /**
     * Synchronized, so concurrent first calls create a single client. Message sending is turned
     * off, and a null context falls back to the application instance.
     */
    private synchronized static void ensureInitialized(Context context) {
        if (rpcClient == null) {
            rpcClient = new CloudCommand("FlutterRPC");
            rpcClient.setNeedSendMessage(false);
            if (context != null) {
                rpcClient.init(context);
            } else {
                rpcClient.init(LifeApplication.instance);
            }
        }
    }

}
