/*
 * Request interceptor that signs the request's parameters with the helper's current token and
 * stores the result under "sign". It always returns null.
 */
package com.dw.btime.engine.net;

import androidx.collection.ArrayMap;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

public class SignRequestInterceptor extends SimpleRequestInterceptor {

    @Override
    public Response2 intercept(Request2 request) throws Exception {
        if (request != null) {
            ArrayMap<String, Object> params = request.getParams();
            // Requests with no parameters are left unsigned.
            if (params != null && !params.isEmpty()) {
                //计算签名
                String sign = CloudCommandUtils.generateSign(params);
                params.put("sign", sign);
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        return "3:生成签名";
    }
}
