/*
 * An interface with two boolean queries: isLightTheme and isAutoDarkMode.
 */
package com.dw.btime.flutterbtime;

public interface BTFlutterThemeCallback {
    boolean isLightTheme();

    boolean isAutoDarkMode();
}
