/*
 * Upload callbacks: progress as a percent, and completion given either as a result code or as a
 * FileDataRes with a URL.
 */
package com.dw.btime.config.upload;

import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.dto.file.FileDataRes;

public interface FileUploadListener {
    void onFileUploadDone(LocalFileData object, int result);
    void onFileUploadDone(LocalFileData object, FileDataRes res, String url);
    void onUploadProgress(LocalFileData object, int percent);
}
