package com.dw.btime.config.media;

import com.dw.btime.base_library.utils.DWUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The socket and cache file work of one proxied request: sends the request to the server,
 * relays bytes to the media player (MP), and reads and writes the cache file.
 */
public class HttpGetProxyUtils {
    private static final int BUFFER = 1024 * 16;
    private final Socket clientSocket;
    private final SocketAddress remoteAddress;

    public HttpGetProxyUtils(Socket clientSocket, SocketAddress remoteAddress) {
        this.clientSocket = clientSocket;
        this.remoteAddress = remoteAddress;
    }

    /** Opens a connection to the server and sends the request; null when that fails. */
    public Socket sentToServer(String request) {
        Socket socket = new Socket();
        try {
            socket.connect(remoteAddress);
            socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            socket.getOutputStream().flush();
            return socket;
        } catch (IOException e) {
            e.printStackTrace();
            DWUtils.closeSilently(socket);
            return null;
        }
    }

    public boolean sendToMP(byte[] bytes, int len) {
        try {
            clientSocket.getOutputStream().write(bytes, 0, len);
            clientSocket.getOutputStream().flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean sendToMP(byte[] bytes) {
        return bytes != null && sendToMP(bytes, bytes.length);
    }

    /** Writes len bytes of buf into the cache at position. */
    public void writeToFile(RandomAccessFile file, long position, byte[] buf, int len) throws IOException {
        if (file == null) {
            return;
        }
        file.seek(position);
        file.write(buf, 0, len);
    }

    /** Sends the cached bytes from rangePosition to the end of the cache; the count sent. */
    public long sendPrebufferToMP(RandomAccessFile file, long rangePosition) {
        if (file == null) {
            return 0;
        }
        long sent = 0;
        try {
            long length = file.length();
            if (rangePosition < 0 || rangePosition >= length) {
                return 0;
            }
            file.seek(rangePosition);
            byte[] buf = new byte[BUFFER];
            int read;
            while (rangePosition + sent < length && (read = file.read(buf, 0, (int) Math.min(buf.length, length - rangePosition - sent))) > 0) {
                if (!sendToMP(buf, read)) {
                    break;
                }
                sent += read;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sent;
    }

    /**
     * Reads the header of the server's new response (the player already has one), so only the
     * body is relayed; the body bytes read with the header are relayed and cached here.
     */
    public ProxyConfig.ProxyResponse removeResponseHeader(Socket remote, HttpParser parser, RandomAccessFile file) {
        if (remote == null) {
            return null;
        }
        try {
            InputStream in = remote.getInputStream();
            byte[] buf = new byte[BUFFER];
            int len;
            while ((len = in.read(buf)) != -1) {
                ProxyConfig.ProxyResponse response = parser.getProxyResponse(buf, len);
                if (response != null) {
                    if (response.other != null) {
                        sendToMP(response.other);
                        writeToFile(file, response.startPosition, response.other, response.other.length);
                        response.startPosition += response.other.length;
                        response.other = null;
                    }
                    return response;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
