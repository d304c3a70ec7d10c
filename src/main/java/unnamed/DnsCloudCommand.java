/*
 * Builds request URLs for a command that can route calls through HTTP DNS. setConfig stores the
 * HTTP configuration and sets up the shared global HTTP settings. When DNS use is on, it also
 * installs the DNS resolver and default gzip and JSON headers. buildUrl depends on that stored
 * config and returns null until it is set. buildUrl forces https, may swap the host for a resolved
 * IP and record the IP-to-host pair in a shared cache, then appends the api and a trailing "?".
 */
package unnamed;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.btime.data.HostConfig;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.engine.net.FileHostUtils;
import com.dw.btime.upload.UploadOkHttpDns;
import com.dw.cloudcommand.CloudCommand2;
import com.dw.cloudcommand.HttpGlobalConfig;
import com.dw.cloudcommand.Request2;
import com.dw.httpdns.BTHttpDNS;
import com.dranoria.upload.config.HttpConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;

public class DnsCloudCommand extends CloudCommand2 {

    private HttpConfig config;

    public DnsCloudCommand(String task) {
        super(task);
    }

    public void setConfig(HttpConfig config) {
        this.config = config;
        if (config != null) {
            CloudCommand.initHttpGlobalConfig(config.getConfigHost(), "9.0.5", 1505,
                    FileHostUtils.getEnvStr2(config.getConfigHost()));

            if (this.config.isUseDns()) {
                HttpGlobalConfig.getInstance().setHttpDns(UploadOkHttpDns.getInstance());
                ArrayMap<String, String> headerMap = new ArrayMap<>();
                headerMap.put("Accept-Encoding", "gzip");
                headerMap.put("Accept", "application/json");
                HttpGlobalConfig.getInstance().setGlobalHeaders(headerMap);
            }
        }
    }

    public HttpConfig getConfig() {
        return config;
    }

    public CloudCommandUtils.UrlRet buildUrl(Request2 request2, String host, String api) {
        CloudCommandUtils.UrlRet urlRet = null;
        if (this.config == null) return urlRet;
        urlRet = new CloudCommandUtils.UrlRet();
        // An empty or null host falls back to the file host.
        if (TextUtils.isEmpty(host)) {
            host = HostConfig.FILE_HOST;
        }
        String scheme = "https";
        // The https form of the main host is its own setting (HostConfig.HOST_NAME_HTTPS).
        if (!host.startsWith(scheme))
            host = host.equals(HostConfig.HOST_NAME) ? HostConfig.HOST_NAME_HTTPS : host.replace("http", scheme);

        if (BTHttpDNS.isInitialized()) {
            // Only the older HTTP mode creates the shared IP-to-host cache here.
            if (!config.isNewHttp() && CloudCommand.httpDnsHostCache == null) {
                CloudCommand.httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());
            }

            String strHost = null;
            try {
                URL url = new URL(host);
                // If the host fails to parse, strHost stays null and scheme stays "https".
                scheme = url.getProtocol();
                strHost = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // The IP lookup runs only with DNS use enabled, and an empty or null result leaves the
            // host unchanged.
            String newHost = config.isUseDns() ? BTHttpDNS.getIpByHostAsync(strHost) : null;
            if (!TextUtils.isEmpty(newHost)) {
                urlRet.useHttpDns = true;
                urlRet.oriHost = strHost;
                // The cache maps the resolved IP back to the original host name.
                CloudCommand.httpDnsHostCache.put(newHost, strHost);

                if (!config.isNewHttp()) {
                    // In the older HTTP mode, the host is rebuilt from only the scheme and the IP.
                    // The newer mode keeps the host name and only sets the flags in urlRet.
                    host = scheme + "://" + newHost;
                }
            }
        }

        String url = host + api + "?";
        urlRet.url = url;
        return urlRet;
    }
}
