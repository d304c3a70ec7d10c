/*
 * Turns picker activity results into calls on one registered OnAlbumSelectedListener. Callers pass
 * the result code, request code and Intent to a handle method, which checks both codes, unpacks
 * extras and calls the listener only if one is set. One request code yields a cloud photo list
 * under Activity.RESULT_OK and one local file under RESULT_LOCAL_FILE_OK.
 */
package com.dw.btime.mediapicker;

import android.app.Activity;
import android.content.Intent;

import com.dw.btime.base_library.utils.DWCommonUtils;
import java.util.ArrayList;

public class AlbumPickerHandler {

    public static final int SELECT_VIDEO_FROM_CLOUD_ALBUM = 208;
    /**
     * -1000 differs from Activity.RESULT_OK (-1), so the same request code can signal a single
     * locally picked file.
     */
    public static final int RESULT_LOCAL_FILE_OK = -1000;
    public static final String EXTRA_MULTI_SELECT = "multi_sel";

    private OnAlbumSelectedListener albumSelectedListener;

    public void setOnAlbumSelectedListener(OnAlbumSelectedListener albumSelectedListener) {
        this.albumSelectedListener = albumSelectedListener;
    }

    public void handleCloudPhotos(int resultCode, int requestCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 207: album photos request
            if (requestCode == DWCommonUtils.SELECT_PHOTO_FROM_CLOUD_ALBUM) {
                // A null Intent becomes an empty list, but an Intent lacking the file_name extra
                // passes null to the listener.
                ArrayList<String> file = null;
                if (data != null) {
                    file = data.getStringArrayListExtra("file_name");
                } else {
                    file = new ArrayList<>();
                }
                if (albumSelectedListener != null) {
                    albumSelectedListener.onSelectedCloudPhotos(file);
                }
            }
        }
    }

    public void handlePhotos(int resultCode, int requestCode, Intent data) {
        if (resultCode == RESULT_LOCAL_FILE_OK) {
            if (requestCode == DWCommonUtils.SELECT_PHOTO_FROM_CLOUD_ALBUM) {
                // A missing multi_sel extra counts as multi-select; the boolean becomes 1 or 0 for
                // PickerParams.
                int multiSel = data.getBooleanExtra(EXTRA_MULTI_SELECT, true) ? 1 : 0;
                String file = data.getStringExtra("file_name");
                int width = data.getIntExtra("width", 0);
                int height = data.getIntExtra("height", 0);
                // Nothing is reported without file_name; otherwise one image entry is sent, with
                // width and height 0 if those extras are missing.
                if (file != null) {
                    ArrayList<MediaParam> mediaParams = new ArrayList<>(1);
                    PickerParams pickerParams = new PickerParams();
                    pickerParams.setMultiSelect(multiSel);
                    pickerParams.setMediaParams(mediaParams);

                    MediaParam mediaParam = new MediaParam();
                    mediaParam.setWidth(width);
                    mediaParam.setHeight(height);
                    mediaParam.setFilePath(file);
                    mediaParams.add(mediaParam);
                    // 1: image
                    pickerParams.setMediaType(1);
                    if (albumSelectedListener != null) {
                        albumSelectedListener.onSelectedAlbumPhotos(pickerParams);
                    }
                }
            }
        }
    }

    public void handleCloudVideo(int resultCode, int requestCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_VIDEO_FROM_CLOUD_ALBUM) {
                ArrayList<String> file = data.getStringArrayListExtra("file_name");
                // Only the first path is passed on; a null or empty list reports nothing.
                if (file != null && file.size() > 0) {
                    if (albumSelectedListener != null) {
                        albumSelectedListener.onSelectedCloudVideo(file.get(0));
                    }
                }
            }
        }
    }

    /**
     * Tests the same request and result code pair that handlePhotos acts on.
     */
    public static boolean isAlbumPhotos(int resultCode, int requestCode) {
        return requestCode == DWCommonUtils.SELECT_PHOTO_FROM_CLOUD_ALBUM &&
                resultCode == RESULT_LOCAL_FILE_OK;
    }
}
