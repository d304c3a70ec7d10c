package com.dw.btime.config.media;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the HTTP traffic between the player and the local proxy: collects a request until its
 * header ends, points it at the real server, and reads the Range of requests and the
 * Content-Range of responses.
 */
public class HttpParser {
    private static final String HEADER_END = "\r\n\r\n";
    private static final Pattern RANGE = Pattern.compile("Range: *bytes=(\\d+)-", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONTENT_RANGE = Pattern.compile("Content-Range: *bytes (\\d+)-", Pattern.CASE_INSENSITIVE);

    private final String remoteHost;
    private final int remotePort;
    private final String localHost;
    private final int localPort;
    private final ByteArrayOutputStream requestBuf = new ByteArrayOutputStream();
    private final ByteArrayOutputStream responseBuf = new ByteArrayOutputStream();

    public HttpParser(String remoteHost, int remotePort, String localHost, int localPort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.localHost = localHost;
        this.localPort = localPort;
    }

    private static int indexOf(byte[] data, String pattern) {
        byte[] p = pattern.getBytes(StandardCharsets.ISO_8859_1);
        outer:
        for (int i = 0; i <= data.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (data[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Adds bytes of the player's request; the whole request once its header is complete, else null. */
    public byte[] getRequestBody(byte[] buf, int len) {
        requestBuf.write(buf, 0, len);
        byte[] all = requestBuf.toByteArray();
        if (indexOf(all, HEADER_END) < 0) {
            return null;
        }
        requestBuf.reset();
        return all;
    }

    /** The request with the local proxy address replaced by the server's, and its Range start. */
    public ProxyConfig.ProxyRequest getProxyRequest(byte[] request) {
        String text = new String(request, StandardCharsets.ISO_8859_1);
        String local = localHost + ":" + localPort;
        String remote = remotePort > 0 && remotePort != 80 ? remoteHost + ":" + remotePort : remoteHost;
        text = text.replace(local, remote);
        ProxyConfig.ProxyRequest proxyRequest = new ProxyConfig.ProxyRequest();
        proxyRequest.body = text;
        Matcher m = RANGE.matcher(text);
        proxyRequest.rangePosition = m.find() ? Long.parseLong(m.group(1)) : 0;
        return proxyRequest;
    }

    /**
     * Adds bytes of the server's response; once its header is complete: the header (body), the
     * body bytes read with it (other, or null) and the offset the body starts at. null until then.
     */
    public ProxyConfig.ProxyResponse getProxyResponse(byte[] buf, int len) {
        responseBuf.write(buf, 0, len);
        byte[] all = responseBuf.toByteArray();
        int end = indexOf(all, HEADER_END);
        if (end < 0) {
            return null;
        }
        responseBuf.reset();
        int headerLen = end + HEADER_END.length();
        ProxyConfig.ProxyResponse response = new ProxyConfig.ProxyResponse();
        response.body = new byte[headerLen];
        System.arraycopy(all, 0, response.body, 0, headerLen);
        if (all.length > headerLen) {
            response.other = new byte[all.length - headerLen];
            System.arraycopy(all, headerLen, response.other, 0, response.other.length);
        }
        Matcher m = CONTENT_RANGE.matcher(new String(response.body, StandardCharsets.ISO_8859_1));
        response.startPosition = m.find() ? Long.parseLong(m.group(1)) : 0;
        return response;
    }

    /** The request asking for the bytes from position on (Range replaced or added). */
    public String modifyRequestRange(String request, long position) {
        String range = "Range: bytes=" + position + "-";
        Matcher m = Pattern.compile("Range: *bytes=\\d*-\\d*", Pattern.CASE_INSENSITIVE).matcher(request);
        if (m.find()) {
            return m.replaceFirst(range);
        }
        int end = request.indexOf(HEADER_END);
        if (end < 0) {
            return request;
        }
        return request.substring(0, end) + "\r\n" + range + request.substring(end);
    }
}
