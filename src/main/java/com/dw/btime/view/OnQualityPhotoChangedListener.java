/*
 * Single-method callback interface whose onChangedConfirm takes no arguments and returns nothing.
 */
package com.dw.btime.view;

public interface OnQualityPhotoChangedListener {
    void onChangedConfirm();
}
