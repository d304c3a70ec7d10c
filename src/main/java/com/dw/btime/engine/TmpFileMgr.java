/*
 * Records temporary upload file paths in the MMKV store "upload_tmp_files" and later deletes them
 * in bulk. addTmpFile stores each path under its hash code. checkTmpFileDeleteAsync runs on the
 * caller's thread: once more than five paths are recorded, it deletes every recorded file and
 * drops each entry whose delete succeeded.
 */
package com.dw.btime.engine;

import android.text.TextUtils;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.FileUtils;
import com.tencent.mmkv.MMKV;

public class TmpFileMgr {
    private static final String TAG = "TmpFileMgr";
    private MMKV mmkv;
    private static TmpFileMgr instance;

    public static TmpFileMgr getInstance() {
        // Creation happens inside the class lock, so two threads cannot each build an instance.
        synchronized (TmpFileMgr.class) {
            if (instance == null) {
                instance = new TmpFileMgr();
            }
        }
        return instance;
    }

    private TmpFileMgr() {
        mmkv = MMKV.mmkvWithID("upload_tmp_files");
    }

    public void addTmpFile(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // Paths with equal hashCode share one key, so re-adding the same path just rewrites
            // its entry.
            String key = String.valueOf(path.hashCode());
            mmkv.putString(key, path);
            BTLog.d(TAG, "addTmpFile : " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delete the recorded temp files once more than five are recorded.
     */
    public void checkTmpFileDeleteAsync() {
        try {
            String keys[] = mmkv.allKeys();
            if (ArrayUtils.isEmpty(keys)) {
                BTLog.d(TAG, "allKeys is empty");
                return;
            }
            BTLog.d(TAG, "allKeys before : " + keys.length);
            // Six or more entries trigger deleting all of them, not just the extras. Entries whose
            // delete fails, or whose path is empty, stay for the next call.
            if (keys.length > 5) { //执行删除
                for (String key : keys) {
                    String path = mmkv.getString(key, null);
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    boolean del = FileUtils.deleteFileOrFolder(path);
                    if (del) {
                        mmkv.remove(key);
                    }
                    BTLog.d(TAG, "delete " + path + " " + del);
                }
                BTLog.d(TAG, "delete and remove done ");
            }
            BTLog.d(TAG, "allKeys after : " + ArrayUtils.getSize(mmkv.allKeys()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
