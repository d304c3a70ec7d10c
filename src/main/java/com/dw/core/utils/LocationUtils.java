package com.dw.core.utils;

/**
 * 位置工具的基类，坐标换算由各模块的子类提供
 */
public class LocationUtils {
}
