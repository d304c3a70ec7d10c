// Stand-in for the Alibaba Cloud HTTPDNS SDK (com.alibaba.sdk.android.httpdns), which no registry serves: only the members the app calls; no DNS server is asked.
package com.alibaba.sdk.android.httpdns;

import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.util.ArrayList;
import java.util.List;

public interface HttpDnsService {
    void setExpiredIPEnabled(boolean enable);

    void setCachedIPEnabled(boolean enable);

    void setHTTPSRequestEnabled(boolean enable);

    void setLogEnabled(boolean enable);

    void setPreResolveHosts(ArrayList<String> hosts);

    /**
     * The resolved IP, or null when none is known yet (the caller then uses the system DNS).
     */
    String getIpByHostAsync(String host);

    String[] getIpsByHostAsync(String host);

    void setAuthCurrentTime(long time);

    void setDegradationFilter(DegradationFilter filter);

    void setPreResolveAfterNetworkChanged(boolean enable);

    void setTimeoutInterval(int timeoutInterval);

    void setIPProbeList(List<IPProbeItem> list);
}
