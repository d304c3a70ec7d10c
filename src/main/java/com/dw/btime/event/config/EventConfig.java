/*
 * Holds one topic in a mutable static field that any caller can read or replace.
 */
package com.dw.btime.event.config;

import com.dw.btime.dto.event.EventTopic;

public class EventConfig {
    public static EventTopic mBBStoryTopic;

}
