/*
 * Three string constants, implicitly public static final as members of an interface.
 */
package com.dw.btime.provider.exinfo;

//轨迹外部调用信息
public interface TimelineOutInfo {
    String EXTRA_BABY_INVITE_CODE = "baby_invite_code";
    String EXTRA_FROM_LIT_CLASS = "from_lit_class";
    String MSG_VACCINE_REFRESH_HOME = "vaccine_refresh_home";

}
