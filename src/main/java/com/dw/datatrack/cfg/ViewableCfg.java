/*
 * Thresholds that decide when a view counts as exposed, plus a copy method.
 */
package com.dw.datatrack.cfg;

/**
 * 曝光判定配置：可见比例、可见时长达到阈值才算曝光
 */
public class ViewableCfg {
    /**
     * 可见面积占比阈值
     */
    public float visibleThresholdPercent = 0.5f;
    /**
     * 持续可见时长阈值(ms)
     */
    public long visibleThresholdDuration = 1000L;
    /**
     * attach后最长等待时长(ms)，大于0时到时即算曝光
     */
    public long maxAttachDuration = 0L;
    /**
     * 是否以依赖的父view的可见性为准
     */
    public boolean dependParent = false;

    /**
     * Copies all four fields into a new instance; they are all primitives, so later changes to the
     * copy never affect this object.
     */
    public ViewableCfg copy() {
        ViewableCfg cfg = new ViewableCfg();
        cfg.visibleThresholdPercent = visibleThresholdPercent;
        cfg.visibleThresholdDuration = visibleThresholdDuration;
        cfg.maxAttachDuration = maxAttachDuration;
        cfg.dependParent = dependParent;
        return cfg;
    }
}
