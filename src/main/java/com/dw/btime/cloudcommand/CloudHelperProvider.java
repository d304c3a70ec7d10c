/*
 * Supplies request hosts per command and signs request parameter strings.
 */
package com.dw.btime.cloudcommand;

public interface CloudHelperProvider {
    String getHost(String cmd, boolean useDns);
    String getNativeSign(String params);
}
