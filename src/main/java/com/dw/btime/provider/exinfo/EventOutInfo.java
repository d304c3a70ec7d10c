/*
 * Declares three string constants; as interface fields they are implicitly public, static and
 * final.
 */
package com.dw.btime.provider.exinfo;

//动态外部调用信息
public interface EventOutInfo {
    String EXTRA_EVENT_POST_ID = "event_post_id";
    String EXTRA_EVENT_REPORT_ID = "event_report_id";
    String EXTRA_EVENT_TOPIC_ID = "event_topic_id";
}
