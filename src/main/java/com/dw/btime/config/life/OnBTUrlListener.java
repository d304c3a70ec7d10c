/*
 * Single-method callback receiving a map of string keys to string values.
 */
package com.dw.btime.config.life;

import java.util.Map;

public interface OnBTUrlListener {
    void onActivityTipClick(Map<String, String> map);
}
