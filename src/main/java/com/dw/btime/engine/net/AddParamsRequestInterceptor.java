/*
 * Appends the common query parameters (token, app key, channel, version code, HTTPS flag, body
 * signature and language) to each request. It ends a request early with a TokenException response
 * when the request needs a token and none is available. The parameters go into the request's own
 * params map, which is created if absent, so later stages see them.
 */
package com.dw.btime.engine.net;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.btime.cloudcommand.CloudCommandHelper;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.TokenException;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

/**
 * 追加通用的参数
 */
public class AddParamsRequestInterceptor extends SimpleRequestInterceptor {

    @Override
    public Response2 intercept(Request2 request) throws Exception {
        if (request!=null){
            String url = request.getUrl();
            if (!TextUtils.isEmpty(url)) {
                String token = CloudCommandHelper.getInstance().getToken();
                // 如果是需要token的url，但是token没有获取到，即接口不允许在没有token的情况下调用
                //对于/auth且在im的情况 需要特殊处理
                if (!url.contains("/auth") || url.contains("im/auth")){
                    // Example of the condition above: "/auth/apply/token" skips this check, while
                    // "/im/auth/login" still needs a token.
                    if (TextUtils.isEmpty(token)){
                        Response2 response = new Response2();
                        response.setThrowable(new TokenException("url: "+url+"  but token is null"));
                        // The caller receives this error response instead of a request with
                        // appended parameters; the normal path below returns null and produces no
                        // response of its own.
                        return response;
                    }
                }
                ArrayMap<String, Object> params = request.getParams();
                if (params==null){
                    params = new ArrayMap<>();
                    request.setParams(params);
                }
                String appKey = CloudCommandHelper.getInstance().getAppKey();
                int channel = CloudCommandHelper.getInstance().getChannel();
                int versionCode = CloudCommand.mVersionCode;
                int winHttps = url.startsWith("https")?1:0;
                // The signature is computed from the request before appendParams adds the common
                // values to params.
                String bodySign = CloudCommandUtils.getBodySign(request);
                CloudCommandUtils.appendParams(params, token, appKey,
                        String.valueOf(channel), versionCode, winHttps,bodySign);

                // A lang value already in params is kept; the helper's value is added only when
                // none is present and it is non-null.
                if (params.get("lang") == null) {
                    String lang = CloudCommandHelper.getInstance().getLangUrlParam();
                    if (lang != null)
                        params.put("lang", lang);
                }
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        return "2:追加Params";
    }
}
