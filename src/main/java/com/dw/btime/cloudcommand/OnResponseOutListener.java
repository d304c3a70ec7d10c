/*
 * Callback receiving each command's error code and parsed common response.
 */
package com.dw.btime.cloudcommand;

import com.dw.btime.dto.commons.CommonRes;

public interface OnResponseOutListener {
    void onResponse(int errorCode, CommonRes res);
}
