/*
 * Single callback, with no arguments, for a tap on a tip.
 */
package com.dw.btime.pregnant.interfaces;

public interface OnTipClickListener {
    void onTipClick();
}
