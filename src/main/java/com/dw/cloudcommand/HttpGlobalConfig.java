/*
 * Process-wide HTTP settings held by a lazily created singleton: log listeners, global headers,
 * the TLS socket factory, hostname verifier, DNS, the trust and SSL-downgrade flags, and the
 * maximum request thread count. Setters for the socket factory, hostname verifier, DNS and the
 * trust flag call RealCallInterceptor.changeConfig() only when the new value differs from the
 * stored one. setMaxRequestThreadCount pushes its value straight to TaskManager, and the remaining
 * setters only store their values.
 */
package com.dw.cloudcommand;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.dw.cloudcommand.interceptors.RealCallInterceptor;
import com.dw.cloudcommand.log.IHttpLogListener;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Dns;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

public final class HttpGlobalConfig {

    private List<IHttpLogListener> httpLogListeners;
    private boolean forceSSLDowngrade; //强制https 降级到http
    private ArrayMap<String, String> globalHeaders; //全局请求头
    private SocketFactory httpClientSocketFactory; //自定义https socketFactory
    private HostnameVerifier hostnameVerifier; //isVerify domain
    private Dns httpDns; // http dns
    private boolean allowHttpsFailedTrust; //是否允许https 证书校验失败时仍信任

    /**
     * -1 until setMaxRequestThreadCount is called.
     */
    private int maxRequestThreadCount = -1;

    private static volatile HttpGlobalConfig instance;

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance. The second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static HttpGlobalConfig getInstance() {
        if (instance == null) {
            synchronized (HttpGlobalConfig.class) {
                if (instance == null) {
                    instance = new HttpGlobalConfig();
                }
            }
        }

        return instance;
    }

    private HttpGlobalConfig() {
    }

    public void addHttpLogListener(IHttpLogListener httpLogListener) {
        // The list is created on the first add, so getHttpLogListeners returns null until then.
        // Null listeners and duplicates are added as given.
        if (httpLogListeners == null) {
            httpLogListeners = new ArrayList<>();
        }

        httpLogListeners.add(httpLogListener);
    }

    public void removeHttpLogListener(IHttpLogListener httpLogListener) {
        if (httpLogListeners != null) {
            httpLogListeners.remove(httpLogListener);
        }
    }

    public void clearHttpLogListener() {
        if (httpLogListeners != null) {
            httpLogListeners.clear();
        }
    }

    @Nullable
    public List<IHttpLogListener> getHttpLogListeners() {
        return httpLogListeners;
    }

    public void setMaxRequestThreadCount(int maxRequestThreadCount) {
        this.maxRequestThreadCount = maxRequestThreadCount;
        // Both the stored value and the TaskManager setting are updated on every call, even when
        // the value is unchanged.
        TaskManager.getInstance().applyMaxRequestThreadCount(this.maxRequestThreadCount);
    }

    public int getMaxRequestThreadCount() {
        return maxRequestThreadCount;
    }

    public void setGlobalHeaders(ArrayMap<String, String> globalHeaders) {
        this.globalHeaders = globalHeaders;
    }

    public ArrayMap<String, String> getGlobalHeaders() {
        return globalHeaders;
    }

    public void setForceSSLDowngrade(boolean forceSSLDowngrade) {
        this.forceSSLDowngrade = forceSSLDowngrade;
    }

    public boolean isForceSSLDowngrade() {
        return forceSSLDowngrade;
    }

    public void setHttpClientSSLSocketFactory(SSLSocketFactory socketFactory) {
        // Compared by reference, so passing the same factory again skips changeConfig; the value
        // is stored either way. The getter returns it typed as the broader SocketFactory.
        if (this.httpClientSocketFactory != socketFactory) {
            RealCallInterceptor.changeConfig();
        }
        this.httpClientSocketFactory = socketFactory;
    }

    public SocketFactory getHttpClientSocketFactory() {
        return httpClientSocketFactory;
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        if (this.hostnameVerifier != hostnameVerifier) {
            RealCallInterceptor.changeConfig();
        }
        this.hostnameVerifier = hostnameVerifier;
    }

    public HostnameVerifier getHostNameVerifier() {
        return hostnameVerifier;
    }

    public void setAllowHttpsFailedTrust(boolean allowHttpsFailedTrust) {
        // changeConfig is called only on a real flip between true and false.
        if (this.allowHttpsFailedTrust != allowHttpsFailedTrust) {
            RealCallInterceptor.changeConfig();
        }

        this.allowHttpsFailedTrust = allowHttpsFailedTrust;
    }

    public boolean isAllowHttpsFailedTrust() {
        return allowHttpsFailedTrust;
    }

    public void setHttpDns(Dns httpDns) {
        if (this.httpDns != httpDns) {
            RealCallInterceptor.changeConfig();
        }

        this.httpDns = httpDns;
    }

    public Dns getHttpDns() {
        return httpDns;
    }
}
