/*
 * Single-method callback with no arguments and no result.
 */
package com.dw.btime.config.life;

public interface OnPageReadListener {
    void addPageReadLog();
}
