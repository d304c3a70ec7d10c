/*
 * Receives a link split into url, host, path and params, and returns a boolean.
 */
package com.dw.btime.common.interfaces;

import java.util.HashMap;

public interface OnQbburlJumpListener {
    boolean onJump(String url, String host, String path, HashMap<String, String> params);
}
