/*
 * Integer source codes for an assist evaluation detail, with 0 as the default.
 */
package com.dw.btime.parent.config;

public class ParentAssistEvaluationDetailType {
    public static final int TYPE_NONE = 0;//默认类型
    public static final int TYPE_FROM_DONE = 1;
    public static final int TYPE_FROM_JUMP_MSG = 2;
    public static final int TYPE_FROM_JUMP_MILE_STONE = 3;
}
