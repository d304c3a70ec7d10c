package com.dw.core.utils;

/**
 * 分享工具的基类，具体分享由各模块的子类提供
 */
public class ShareUtils {
}
