/*
 * Exposes the qbb URL a tip bar currently holds, as TimelineCStyleBar does.
 */
package com.dw.btime.fragment.delegate;

public interface IActivityTipData {
    String getQbbUrl();
}
