/*
 * Formats audio playback times as text: whole seconds as mm:ss, milliseconds as mm:ss.cc with
 * hundredths, and durations as mm:ss or hh:mm:ss rounded to the nearest second.
 */
package com.dw.btime.util;

import java.util.Locale;

public class BTAudioUtils {

    /**
     * 播放时间转成字符串
     */
    public static String formatAudioTime(long showTime){
        String minString = "00";
        String secString = null;
        if(showTime < 10){
            secString = "0" + showTime;
        }else if(showTime >= 10 && showTime < 60){
            secString = "" + showTime;
        }else if(showTime >= 60){
            long min = showTime / 60;
            long sec = showTime % 60;

            if(min < 10){
                minString = "0" + min;
            }else if(min >= 10 && min < 60){
                minString = "" + min;
            }else {
                minString = "" + min;
            }

            if(sec < 10){
                secString = "0" + sec;
            }else if(sec >= 10 && sec < 60){
                secString = "" + sec;
            }else {
                secString = null;
            }
        }
        return minString + ":" + secString;
    }

    /**
     * 播放时间转成字符串(精确到ms)
     */
    public static String formatAudioTimeMs(long time){
        if(time <= 0){
            return "00:00.00";
        }else{
            long second = time/1000;
            String splitString = formatAudioTime(second);
            // Hundredths are kept by truncating: 61234 ms gives second 61 ("01:01") and ms 234/10
            // = 23, returning "01:01.23".
            long ms = (time%1000)/10;
            String msStr;
            if(ms < 10){
                msStr = "0" + ms;
            }else{
                msStr = String.valueOf(ms);
            }
            return splitString + "." + msStr;
        }
    }


    /**
     * ms -> 00:01:02
     */
    public static String getDurationString(long durationMs) {
        if (durationMs < 0) {
            return "";
        }
        else {
            // Adding 500 rounds to the nearest second instead of truncating, e.g. 61500 ms becomes
            // 62000 and prints "01:02".
            durationMs += 500;
            long hour = durationMs / (60 * 60 * 1000);
            long min= durationMs  % (60 * 60 * 1000) / (60 * 1000);
            long second = durationMs  % (60 * 1000) / (1000);
            // The hour field appears only from one hour up: 3723400 ms rounds to 3723900, giving 1
            // h, 2 min, 3 s and "01:02:03".
            if (hour > 0) {
                return String.format(Locale.getDefault(), "%02d:%02d:%02d",hour,min,second);
            } else {
                return String.format(Locale.getDefault(), "%02d:%02d",min,second);
            }
        }
    }
}
