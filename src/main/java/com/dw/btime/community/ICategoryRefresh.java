/*
 * Single query that lets callers ask an implementer whether its category view should refresh.
 */
package com.dw.btime.community;

/**
 * 分类页刷新
 */
public interface ICategoryRefresh {
    boolean isRefreshCategory();
}
