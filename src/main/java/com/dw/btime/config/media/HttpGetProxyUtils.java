// @@SKELETON
package com.dw.btime.config.media;

public class HttpGetProxyUtils {
}
