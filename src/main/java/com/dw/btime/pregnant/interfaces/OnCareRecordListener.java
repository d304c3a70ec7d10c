/*
 * Callback that hands a prenatal care record item to its listener.
 */
package com.dw.btime.pregnant.interfaces;

import com.dw.btime.pregnant.item.NewPregLocalItem;

public interface OnCareRecordListener {
    void onCareRecord(NewPregLocalItem item);
}
