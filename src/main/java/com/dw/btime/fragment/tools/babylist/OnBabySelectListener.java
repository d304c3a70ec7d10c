/*
 * Reports the chosen baby, the list type, and whether the choice was automatic.
 */
package com.dw.btime.fragment.tools.babylist;

public interface OnBabySelectListener {
    void onBabySelected(long babyId, int type, boolean autoSelect);
}
