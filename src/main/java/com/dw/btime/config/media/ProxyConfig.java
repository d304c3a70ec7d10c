// @@SKELETON
package com.dw.btime.config.media;

public class ProxyConfig {
    public static class ProxyRequest {
    }
    public static class ProxyResponse {
    }
}
