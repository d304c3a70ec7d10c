/*
 * Sends and receives in-app broadcasts through a lazily created LocalBroadcastManager, and also
 * sends system media-scan requests and an in-app request to show a wait dialog. The single shared
 * instance is built on the first getInstance call and takes its context from
 * LifeApplication.instance at that moment, which every send and the lazily created manager then
 * use.
 */
package com.dw.btime.base_library.mgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dw.btime.base_library.base.life.LifeApplication;

import java.io.File;

public class DWBroadcastMgr {

    public static final String SHOW_BT_WAIT_DIALOG = "show_bt_wait_dialog";

    /**
     * 广告关闭通知
     */
    public static final String AD_CLOSE = "ad_has_been_closed";

    /**
     * 广告关闭任务id种子
     */
    private static int adCloseTaskIdSeed = 0x00000FFF;

    /**
     * Returns the seed, then increments it, so ids run 4095, 4096, 4097 and so on; the seed is
     * static, so all instances share one sequence.
     */
    public int generateAdCloseTaskId() {
        return adCloseTaskIdSeed++;
    }

    private static DWBroadcastMgr instance;

    protected Context mContext ;

    protected DWBroadcastMgr() {
        setContext(LifeApplication.instance);
    }

    public static DWBroadcastMgr getInstance() {
        if (instance == null) {
            synchronized (DWBroadcastMgr.class) {
                if (instance == null) {
                    instance = new DWBroadcastMgr();
                }
            }
        }
        return instance;
    }

    private void setContext(Context mContext) {
        this.mContext = mContext;
    }

    private LocalBroadcastManager localBroadcastManager;

    /**
     * The manager is created before the null check, so a call with a null argument still
     * initialises it but registers nothing.
     */
    public void registerLocalReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }
        if(broadcastReceiver == null || intentFilter == null){
            return;
        }
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver broadcastReceiver) {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }
        if(broadcastReceiver == null){
            return;
        }
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Unlike the register and unregister methods, passes intent on without a null check.
     */
    public void sendLocalBroadcast(Intent intent) {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 通知系统刷新媒体内容
     */
    public void sendSystemMediaScan(File f) {
        Uri uri = Uri.fromFile(f);
        sendSystemMediaScan(uri);
    }

    /**
     * 通知系统刷新媒体内容
     */
    public void sendSystemMediaScan(Uri uri) {
        // Sent through the context as a system broadcast rather than the local manager, since the
        // media scanner runs outside the app process.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        mContext.sendBroadcast(scanIntent);
    }

    /**
     * 通知显示等待框
     */
    public void showWaitDialog() {
        // Reaches only receivers registered through registerLocalReceiver with a filter for
        // SHOW_BT_WAIT_DIALOG.
        Intent intent = new Intent(SHOW_BT_WAIT_DIALOG);
        sendLocalBroadcast(intent);
    }
}
