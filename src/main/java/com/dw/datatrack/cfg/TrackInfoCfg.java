/*
 * Holds the two tracking sub-configurations and a static check that fills in their defaults in
 * place.
 */
package com.dw.datatrack.cfg;

/**
 * 全局配置
 */
public class TrackInfoCfg {
    public ViewAbilityServiceCfg viewAbilityServiceCfg;
    public ViewableCfg viewableCfg;

    /**
     * 补齐缺省配置，并修正不可用的扫描周期
     */
    public static void check(TrackInfoCfg cfg) {
        if (cfg == null) {
            return;
        }
        if (cfg.viewAbilityServiceCfg == null) {
            cfg.viewAbilityServiceCfg = new ViewAbilityServiceCfg();
        }
        // A zero or negative scan period is replaced by the default from a fresh
        // ViewAbilityServiceCfg, so 0 or -5 becomes 200 ms.
        if (cfg.viewAbilityServiceCfg.mInternal <= 0) {
            cfg.viewAbilityServiceCfg.mInternal = new ViewAbilityServiceCfg().mInternal;
        }
        if (cfg.viewableCfg == null) {
            cfg.viewableCfg = new ViewableCfg();
        }
    }
}
