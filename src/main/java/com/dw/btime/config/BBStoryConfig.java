/*
 * Holds the fixed picture width and height for story images, plus a mutable minimum supported
 * version.
 */
package com.dw.btime.config;

/**
 * BBStory相关常量
 */
public class BBStoryConfig {
    public static final int PIC_WIDTH = 640;
    public static final int PIC_HEIGHT = 640;
    //bbstroy生成所需要支持的最低版本
    public static int BBSTORY_SUPPORT_VERSION = 0;
}
