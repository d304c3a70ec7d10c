package com.dranoria.videoedit;

import android.content.Intent;

/**
 * Receives the result Intent once video editing finishes.
 */
public interface OnVideoEditDoneListener {

    /**
     * 视频编辑完成回调
     * @param intent 返回数据
     */
    void onVideoEditDone(Intent intent);
}
