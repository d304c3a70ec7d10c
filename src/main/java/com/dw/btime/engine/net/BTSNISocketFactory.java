/*
 * Creates TLS sockets for the Apache HTTP client, adding SNI and hostname checks for connections
 * made to a resolved address. The constructor builds a TLS context from the platform's default
 * X509 trust manager, which getTrustManager returns. The layered createSocket takes one of three
 * paths. With useTrustAll set it uses the context's factory. Hosts containing
 * "service-host.example" get the default Apache factory, or the context plus a hostname check
 * below API 23. All other hosts get a new socket to the same address, limited to TLS 1.2/1.3, with
 * an SNI name possibly mapped through CloudCommand.httpDnsHostCache and a hostname check after the
 * handshake.
 */
package com.dw.btime.engine.net;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.text.TextUtils;

import com.dw.btime.engine.CloudCommand;
import com.dw.core.utils.GzipUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class BTSNISocketFactory extends SSLSocketFactory {
    private X509TrustManager trustManager;
    /**
     * This context is initialised in the constructor with the default trust manager and serves the
     * useTrustAll path and the pre-API-23 path for the named host.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
    private boolean useTrustAll;
    public BTSNISocketFactory(KeyStore truststore, boolean useTrustAll) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        this.useTrustAll = useTrustAll;
        trustManager = getDefaultTrustManager();
        sslContext.init(null, new TrustManager[] { trustManager }, null);
    }

    private static X509TrustManager getDefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store, and the first
        // X509TrustManager found is returned.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Below API 23 the inherited Apache implementation is used; from 23 on, the static default
        // Apache factory creates the socket.
        if (Build.VERSION.SDK_INT <23) {
            return super.createSocket();
        }else {
            return getSocketFactory().createSocket();
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        if (useTrustAll) {
            // No hostname check is done on this path.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }else {
            if (!TextUtils.isEmpty(host) && host.contains("service-host.example")){
                if (Build.VERSION.SDK_INT < 23) {
                    SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
                    if (getHostnameVerifier() != null) {
                        // verify(host, SSLSocket) reports a mismatch by throwing, and that
                        // exception propagates to the caller.
                        getHostnameVerifier().verify(host, sslSocket);
                    }
                    return sslSocket;
                } else {
                    return SSLSocketFactory.getSocketFactory().createSocket(socket, host, port, autoClose);
                }
            }else {
                // The plain socket only supplies the remote address; the returned SSL socket is a
                // new connection to that address and port, and the original socket is closed only
                // when autoClose is true.
                InetAddress address = socket.getInetAddress();
                if (autoClose) {
                    socket.close();
                }

                // A handshake timeout argument of 0 means no timeout.
                SSLCertificateSocketFactory sslEventSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                SSLSocket sslEventSocket = (SSLSocket) sslEventSocketFactory.createSocket(address, port);
                // Enables only the current TLS versions (TLSv1.2, TLSv1.3) the socket supports.
                List<String> protocols = new ArrayList<String>();
                for (String protocol : sslEventSocket.getSupportedProtocols()) {
                    if ("TLSv1.2".equals(protocol) || "TLSv1.3".equals(protocol)) {
                        protocols.add(protocol);
                    }
                }
                sslEventSocket.setEnabledProtocols(protocols.toArray(new String[0]));
                String qualifiedHostName = host;
                HostnameVerifier hostnameVerifier = getHostnameVerifier();
                // The cache maps the host to the name that is sent in SNI and verified; without a
                // verifier or a cache entry, host itself is used.
                if (hostnameVerifier != null) {
                    if (CloudCommand.httpDnsHostCache != null) {
                        String qualifiedHost = CloudCommand.httpDnsHostCache.get(host);
                        if (qualifiedHost != null) {
                            qualifiedHostName = qualifiedHost;
                        }
                    }
                }
                // The factory's setHostname exists from API 17; older releases try the socket's
                // own method by reflection and ignore any failure, which leaves SNI unset.
                if (Build.VERSION.SDK_INT >= 17) {
                    sslEventSocketFactory.setHostname(sslEventSocket, qualifiedHostName);
                } else {
                    try {
                        Method setHostnameMethod = sslEventSocket.getClass().getMethod("setHostname", String.class);
                        setHostnameMethod.invoke(sslEventSocket, qualifiedHostName);
                    } catch (Exception e) {
                    }
                }
                try {
                // getSession runs the handshake if it has not happened yet.
                SSLSession sslSession = sslEventSocket.getSession();
                if (hostnameVerifier != null && !hostnameVerifier.verify(qualifiedHostName, sslSession)) {
                    Certificate[] certificates = sslSession.getPeerCertificates();
                    if (certificates != null && certificates.length > 0) {
                        String cer = "";
                        try {
                            // The first peer certificate's text is gzip-compressed into the
                            // message; if compression fails it stays empty.
                            cer = GzipUtils.compressGzip(certificates[0].toString());
                        } catch (Exception e) {
                        }
                        throw new SSLPeerUnverifiedException(
                                "Cannot verify hostname: " + qualifiedHostName +"\n certificate:"+cer);
                    }
                    throw new SSLPeerUnverifiedException(
                            "Cannot verify hostname: " + qualifiedHostName);
                }
                } catch (IOException e) {
                    // SSLPeerUnverifiedException is an IOException, so a failed verification also
                    // closes the socket before being rethrown.
                    sslEventSocket.close();
                    throw e;
                }
                return sslEventSocket;
            }
        }
    }
}
