package com.dw.btime.community.config;

/**
 * 从哪发出的
 */
public interface ICommunityFrom {
    /** 前往打标签页 */
    int FROM_VIDEO_POST_TAG_ACTIVITY = 0x01;
}
