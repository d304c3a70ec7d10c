/*
 * Adds the current hardware user id as the "curHdUid" parameter of each intercepted request,
 * creating the parameter map when the request has none.
 */
package com.dw.btime.hd.mgr;

import androidx.collection.ArrayMap;

import com.dw.btime.engine.net.SimpleRequestInterceptor;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

public class HDParamsRequestInterceptor extends SimpleRequestInterceptor {

    private HdMgr hdMgr;

    public HDParamsRequestInterceptor(HdMgr hdMgr) {
        this.hdMgr = hdMgr;
    }

    @Override
    public Response2 intercept(Request2 request) throws Exception {
        if (request != null) {
            ArrayMap<String, Object> paramMap = request.getParams();
            if (paramMap == null) {
                paramMap = new ArrayMap<>();
                request.setParams(paramMap);
            }
            if (hdMgr != null) {
                // A curHdUid the caller already supplied is kept, and a uid of 0 is never added.
                if (paramMap.get("curHdUid") == null) {
                    long curHdUid = hdMgr.getHdUid();
                    if (curHdUid != 0) {
                        paramMap.put("curHdUid", curHdUid);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        return "HD:追加Params";
    }
}
