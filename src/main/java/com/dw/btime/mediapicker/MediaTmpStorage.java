/*
 * Keeps Parcelable picker objects in one MMKV store as a one-shot handoff: each read decodes a
 * value and then removes its key. saveTmpStorage and getTmpStorage share a single key, so a second
 * save before a read overwrites the first. copyLargeViewParams uses a separate key to produce a
 * copy by encoding and at once decoding.
 */
package com.dw.btime.mediapicker;

import com.tencent.mmkv.MMKV;

public class MediaTmpStorage {
    private MMKV storage;
    private static MediaTmpStorage instance;

    public static MediaTmpStorage getInstance() {
        if (instance == null) {
            instance = new MediaTmpStorage();
        }
        return instance;
    }

    public MediaTmpStorage() {
        storage = MMKV.mmkvWithID("media_picker_setting");
    }

    public boolean saveTmpStorage(PickerParams params) {
        return storage.encode("key_tmp_picker_params", params);
    }

    public PickerParams getTmpStorage() {
        PickerParams params = storage.decodeParcelable("key_tmp_picker_params", PickerParams.class);
        storage.edit().remove("key_tmp_picker_params").apply();
        return params;
    }

    public LargeViewParams copyLargeViewParams(LargeViewParams params) {
        boolean ret = storage.encode("key_copy_on_decode", params);
        if (ret) {
            LargeViewParams largeViewParams = storage.decodeParcelable("key_copy_on_decode", LargeViewParams.class);
            storage.edit().remove("key_copy_on_decode").apply();
            return largeViewParams;
        }
        // Reached only when encoding reports failure, in which case nothing was stored to remove.
        return null;
    }
}
