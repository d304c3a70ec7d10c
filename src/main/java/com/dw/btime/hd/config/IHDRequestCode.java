/*
 * Integer request codes, numbered from 17 upward, that tell apart which request a returned result
 * answers.
 */
package com.dw.btime.hd.config;

public class IHDRequestCode {
    public final static int S_REQUEST_CODE_SLEEP_ALBUM = 17;
    public final static int S_REQUEST_CODE_PRE_EDUCATION = 18;
    public final static int S_REQUEST_CODE_ASSIST = 19;
    public final static int S_REQUEST_CODE_ALARM_ADD = 20;
    public final static int S_REQUEST_CODE_ALARM_REPEAT = 21;
    public final static int S_REQUEST_CODE_ALARM_TAG = 22;
    public final static int S_REQUEST_CODE_ALARM_AUDIO = 23;
    public final static int S_REQUEST_CODE_ALARM_VOICE = 24;
    public final static int S_REQUEST_CODE_PLAY_MODE = 24;
}
