/*
 * Stop-limit kinds; BBMusicHelper reports none whenever no player exists.
 */
package com.dw.btime.config.music;

public enum BBLimitMode {
    count,
    time,
    none
}
