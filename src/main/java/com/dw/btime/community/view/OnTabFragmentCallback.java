/*
 * Supplies a long cid and an int type to whoever holds this callback.
 */
package com.dw.btime.community.view;

public interface OnTabFragmentCallback {
    long getCid();
    int getType();
}
