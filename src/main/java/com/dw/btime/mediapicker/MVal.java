/*
 * Mutable boolean holder, false by default, that callers can share and change.
 */
package com.dw.btime.mediapicker;

public class MVal {
    public boolean value = false;
}
