/*
 * OkHttp DNS resolver kept as one lazily created instance. When the cloud command switch enables
 * HttpDNS it asks BTHttpDNS first. It uses system DNS when the switch is off or no answer comes
 * back.
 */
package com.dw.btime.engine;

import android.util.Log;

import com.dw.btime.cloudcommand.CloudCommandHelper;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.httpdns.BTHttpDNS;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    private static OkHttpDns instance = null;

    private OkHttpDns() {
    }

    public static OkHttpDns getInstance() {
        if (instance == null) {
            instance = new OkHttpDns();
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (CloudCommandHelper.getInstance().isHttpDNSOpen()) {
            String transformHost = BTHttpDNS.getIpByHostAsync(hostname);
            // A null answer falls back to system DNS. A non-null one is resolved with
            // InetAddress.getAllByName, which returns an IP literal without a further lookup.
            if (transformHost != null) {
                if (CloudCommandUtils.DEBUG) {
                    Log.d("HttpDNS", "transform " + hostname + " into " + transformHost);
                }
                return Arrays.asList(InetAddress.getAllByName(transformHost));
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
