/*
 * Callbacks for album results: local picks arrive as PickerParams, cloud picks as paths.
 */
package com.dw.btime.mediapicker;

import java.util.ArrayList;

public interface OnAlbumSelectedListener {
    void onSelectedAlbumPhotos(PickerParams params);
    void onSelectedCloudPhotos(ArrayList<String> photoPaths);
    void onSelectedCloudVideo(String videoPath);
}
