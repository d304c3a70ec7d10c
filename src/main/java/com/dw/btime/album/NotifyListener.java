/*
 * Callback telling a listener that its data has changed.
 */
package com.dw.btime.album;

public interface NotifyListener {
    void notifyDataChanged();
}
