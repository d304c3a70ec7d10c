/*
 * Reports an ad closing with its type, item id and close time.
 */
package com.dw.btime.common.interfaces;

public interface OnAdCloseListener {
    void onAdClose(int type, long itemId, long closeTime);
}
