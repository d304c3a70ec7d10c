/*
 * Receives a file upload's type, result code, path and file data.
 */
package com.dw.btime.common.interfaces;

import com.dw.btime.dto.file.FileData;

public interface FileUploadListener {
    void onFileUpload(int type, int result, String path, FileData fileData);
}
