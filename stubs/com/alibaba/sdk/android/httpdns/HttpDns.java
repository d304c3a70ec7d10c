// Stand-in for the Alibaba Cloud HTTPDNS SDK (com.alibaba.sdk.android.httpdns), which no registry serves: only the members the app calls; no DNS server is asked.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the service keeps its settings but never resolves a host, so lookups answer null and
 * the app falls back to the system DNS.
 */
public class HttpDns {
    private static HttpDnsService sService;

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        if (sService == null) {
            sService = new StandInService();
        }
        return sService;
    }

    public static HttpDnsService getService(Context context, String accountId, String secretKey) {
        return getService(context, accountId);
    }

    private static class StandInService implements HttpDnsService {
        private boolean expiredIPEnabled;
        private boolean cachedIPEnabled;
        private boolean httpsRequestEnabled;
        private boolean logEnabled;
        private boolean preResolveAfterNetworkChanged;
        private int timeoutInterval;
        private long authCurrentTime;
        private ArrayList<String> preResolveHosts;
        private DegradationFilter degradationFilter;
        private List<IPProbeItem> ipProbeList;

        @Override
        public void setExpiredIPEnabled(boolean enable) {
            expiredIPEnabled = enable;
        }

        @Override
        public void setCachedIPEnabled(boolean enable) {
            cachedIPEnabled = enable;
        }

        @Override
        public void setHTTPSRequestEnabled(boolean enable) {
            httpsRequestEnabled = enable;
        }

        @Override
        public void setLogEnabled(boolean enable) {
            logEnabled = enable;
        }

        @Override
        public void setPreResolveHosts(ArrayList<String> hosts) {
            preResolveHosts = hosts;
        }

        @Override
        public String getIpByHostAsync(String host) {
            return null;
        }

        @Override
        public String[] getIpsByHostAsync(String host) {
            // Always empty, where the SDK gives the cached addresses once a lookup has completed.
            return new String[0];
        }

        @Override
        public void setAuthCurrentTime(long time) {
            authCurrentTime = time;
        }

        @Override
        public void setDegradationFilter(DegradationFilter filter) {
            degradationFilter = filter;
        }

        @Override
        public void setPreResolveAfterNetworkChanged(boolean enable) {
            preResolveAfterNetworkChanged = enable;
        }

        @Override
        public void setTimeoutInterval(int timeoutInterval) {
            this.timeoutInterval = timeoutInterval;
        }

        @Override
        public void setIPProbeList(List<IPProbeItem> list) {
            ipProbeList = list;
        }
    }
}
