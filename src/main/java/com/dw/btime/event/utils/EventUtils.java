/*
 * Sends a local "sticker_download_finish" broadcast through DWBroadcastMgr, carrying the sticker
 * id, a success flag and the file name under the extras "id", "success" and "file_name".
 */
package com.dw.btime.event.utils;

import android.content.Intent;

import com.dw.btime.base_library.mgr.DWBroadcastMgr;

public class EventUtils {

    public static void sendStickerDownloadFinish(long id, boolean success, String fileName) {
        Intent intent = new Intent("sticker_download_finish");
        intent.putExtra("id", id);
        intent.putExtra("success", success);
        intent.putExtra("file_name", fileName);
        DWBroadcastMgr.getInstance().sendLocalBroadcast(intent);
    }
}
