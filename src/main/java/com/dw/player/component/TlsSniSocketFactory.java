/*
 * Gives an HttpsURLConnection TLS sockets that send SNI, so the server sees the intended host name
 * even when the connection goes to a bare address. The layered createSocket takes the connection's
 * Host request property, or the given host if that is absent. It opens a new TLS socket to the
 * same address and port, keeps only TLSv1.2 and TLSv1.3, sets the SNI host name and checks that
 * name against the session. The other factory methods return null or empty arrays, so only the
 * layered path produces sockets.
 */
package com.dw.player.component;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 类描述：解决HttpsURLConnection访问的时候的缺少SNI的问题
 */
public class TlsSniSocketFactory extends SSLSocketFactory {

    private final String tag = TlsSniSocketFactory.class.getSimpleName();
    /**
     * Used after the handshake to match the SNI host name against the server certificate.
     */
    private HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();// 先用内置的校验器

    /**
     * Read on every createSocket call for its Host request property and its connect timeout.
     */
    private HttpsURLConnection conn;

    public TlsSniSocketFactory(HttpsURLConnection conn) {
        this.conn = conn;
    }



    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {

        // 手动进行SNI supported

        String peerHost = this.conn.getRequestProperty("Host");

        // A Host header wins over the host argument. For a request to an IP address with Host set
        // to a domain, the domain is used for both SNI and verification.
        if (peerHost == null)
            peerHost = host;
        // The peer address is taken before the plain socket may be closed, so the new TLS socket
        // reaches the same server.
        InetAddress address = s.getInetAddress();
        if (autoClose) {
            s.close(); // 关闭的TCP连接，准备用TLS
        }

        // The handshake uses the connection's connect timeout; 0 means no handshake timeout.
        SSLCertificateSocketFactory sf = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(conn.getConnectTimeout());
        // Opens a separate connection to that address and port rather than layering TLS over s,
        // which is not reused.
        SSLSocket ss = (SSLSocket) sf.createSocket(address, port);
        String[] sp = ss.getSupportedProtocols();
        // Enables only the current TLS versions (TLSv1.2, TLSv1.3) of those the socket supports.
        List<String> protocols = new ArrayList<String>();
        for (String protocol : sp) {
            if ("TLSv1.2".equals(protocol) || "TLSv1.3".equals(protocol)) {
                protocols.add(protocol);
            }
        }
        ss.setEnabledProtocols(protocols.toArray(new String[0]));


        // 支持 SNI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // API 17 and later use the framework setter. Older versions call the socket's own
            // setHostname through reflection.
            sf.setHostname(ss, peerHost);
        } else {
            try {
                Method setHostname = ss.getClass().getMethod("setHostname", String.class);
                // Any reflection failure is swallowed, and the handshake then goes ahead without
                // SNI.
                setHostname.invoke(ss, peerHost);
            } catch (Exception e) {/**/}
        }


        // 校验主机名
        SSLSession session = ss.getSession();
        // getSession runs the handshake. The name checked is peerHost, not the host argument.
        if (!hostnameVerifier.verify(peerHost, session)) { //使用HttpsURLConnection中的认主机证工具进行验证，成功后才能交换数据
            ss.close();
            // The socket is closed before throwing so a connection that failed verification is not
            // left open.
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + peerHost);
        }

        return ss;
    }

    // 导入工厂需要重写的方法，但此案例直接使用上层创建的socket，因此无需实现
    @Override
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket() throws IOException {
        return null;
    }

}
