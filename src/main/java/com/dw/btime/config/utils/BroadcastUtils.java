/*
 * Announces a finished sticker download as a local broadcast carrying the sticker ID, the success
 * flag and the file path.
 */
package com.dw.btime.config.utils;

import android.content.Intent;

import com.dw.btime.base_library.mgr.DWBroadcastMgr;

public class BroadcastUtils {

    /**
     * Receivers must read the path from the "file_name" extra; the action string and extra keys
     * are the contract with them.
     */
    public static void sendStickerDownloadFinish(long stickerId, boolean success, String filePath) {
        Intent intent = new Intent("sticker_download_finish");
        intent.putExtra("id", stickerId);
        intent.putExtra("success", success);
        intent.putExtra("file_name", filePath);
        DWBroadcastMgr.getInstance().sendLocalBroadcast(intent);
    }

}
