/*
 * Listener for a scan and detection run over files, reporting start and end, queried and pending
 * counts, the first file's time and item, ready photos or videos, and progress.
 */
package com.dw.btime.fd;

import com.dw.btime.fd.struct.FdFile;

import java.util.List;

public interface FDCallBack {
    void onScanStart();
    void onPreDetect(int size);
    void onFileQueryed(int count);
    void onFirstNeedDetectFileDate(long firstFileTime);
    void onFirstFileDetected(FdFile first);
    void onScanEnd();
    void onPhotoListReady(List<FdFile> photoList,long fileTimeStart);
    void onOneVideoReady(FdFile video);
    void onSingleItemProgress(int progress);
    void onAllProgress(int progress);
}
