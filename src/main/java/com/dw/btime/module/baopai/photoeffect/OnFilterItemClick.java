/*
 * Callback that reports a filter item click by its integer position.
 */
package com.dw.btime.module.baopai.photoeffect;

public interface OnFilterItemClick {
    void onFilterItemClick(int position);
}
