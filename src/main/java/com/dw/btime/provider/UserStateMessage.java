/*
 * Holds the string key for a change in a user's follow state.
 */
package com.dw.btime.provider;

public interface UserStateMessage {
    /**用户跟随状态更改*/
    public static final String USER_FOLLOW_STATE = "USER_FOLLOW_STATE";
}
