/*
 * Single callback carrying a photo edit's source file path and output file path.
 */
package com.dw.btime.mediapicker;

public interface OnPhotoEditListener {
    void onEditPhoto(String srcFilePath, String outputFilePath);
}
