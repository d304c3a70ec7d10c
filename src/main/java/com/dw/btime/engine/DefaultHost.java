/*
 * Picks the file API host: in debug builds the test or Prer host chosen by ConfigHandler,
 * otherwise the default host.
 */
package com.dw.btime.engine;

import com.dw.btime.util.Utils;

public class DefaultHost {

    public static String getDetaultHost() {
        if (Utils.DEBUG) {
            ConfigHandler config = BTEngine.singleton().getConfigHandler();
            if (config.isTestServer()) {
                return "apifiletest.app.example";
            } else if (config.isPrerServer()) {
                return "apifileprer.app.example";
            }
        }
        return "apifile.app.example";
    }

}
