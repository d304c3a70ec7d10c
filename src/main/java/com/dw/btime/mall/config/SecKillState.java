package com.dw.btime.mall.config;

/**
 * Declared in lifecycle order from not started to ended, with UNKNOWN first.
 */
public enum SecKillState {

    UNKNOWN,

    NOT_START,//秒杀活动未开始;

    IMMEDIATELLY_STATY,//秒杀活动即将开始；

    PROCESSING,//秒杀活动正在进行中；

    END,//秒杀活动已经结束；
}
