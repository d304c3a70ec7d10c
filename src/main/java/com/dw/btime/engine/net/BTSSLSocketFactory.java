/*
 * Supplies TLS sockets for the Apache HTTP client from its own SSLContext, which trusts the system
 * certificate store rather than the KeyStore passed in; that KeyStore reaches only the superclass
 * constructor. Layered sockets are checked against the superclass's hostname verifier, when one is
 * set, before they are returned.
 */
package com.dw.btime.engine.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class BTSSLSocketFactory extends SSLSocketFactory {

    /**
     * Created in a field initializer, so every constructor must declare NoSuchAlgorithmException.
     * The constructor initializes it before any socket can be made.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public BTSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Server certificates are validated against the system trust store
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);

        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Wraps an already connected plain socket; when autoClose is true, closing the TLS socket
        // also closes the underlying one.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        if (getHostnameVerifier() != null) {
            // A failed check throws, so the caller does not receive a socket for a mismatched
            // host.
            getHostnameVerifier().verify(host, sslSocket);
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket from the same context; no hostname check is made on this
        // path.
        return sslContext.getSocketFactory().createSocket();
    }
}
