package com.dw.datatrack.cfg;

/**
 * 曝光检测服务配置
 */
public class ViewAbilityServiceCfg {
    /**
     * 扫描周期(ms)，必须大于0
     */
    public long mInternal = 200L;
    /**
     * 是否自动监听Activity生命周期
     */
    public boolean autoListenActivityStatus = true;
    /**
     * 是否检查重复的日志id
     */
    public boolean checkDuplicateLogId = true;
    /**
     * 是否检查view被detach
     */
    public boolean checkDetach = true;
    /**
     * 连续detach多少次后回收任务
     */
    public int detachCheckCount = 3;
    /**
     * 是否精确计算可见面积
     */
    public boolean exactViewCalculate = true;
}
