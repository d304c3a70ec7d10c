/*
 * Process-wide holder for a SwitchConfig, which stays null until setConfig is called.
 */
package com.dranoria.upload.manager;

import com.dranoria.upload.config.SwitchConfig;

public class SwitchManager {
    private static SwitchConfig config;

    public static SwitchConfig getConfig() {
        return config;
    }

    public static void setConfig(SwitchConfig config) {
        SwitchManager.config = config;
    }
}
