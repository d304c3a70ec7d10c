/*
 * Enumerates the five states a load result can carry.
 */
package com.dw.core.imageloader.request;

/**
 * 加载结果的状态
 */
public enum LoadStatus {
    SUCCESS, FAIL, CANCEL, PLACEHOLDER, NET
}
