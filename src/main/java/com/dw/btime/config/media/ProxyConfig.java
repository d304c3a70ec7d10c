package com.dw.btime.config.media;

/**
 * The request and response records of the local caching media proxy.
 */
public class ProxyConfig {

    /** The player's request as sent on to the server, and where its Range starts (0 for none). */
    public static class ProxyRequest {
        public String body;
        public long rangePosition;
    }

    /** A server response: its header, the body bytes read with it, and the body's file offset. */
    public static class ProxyResponse {
        public byte[] body;
        public byte[] other;
        public long startPosition;
    }
}
