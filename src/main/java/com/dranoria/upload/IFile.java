/*
 * Holds four relative paths under /file for block upload requests: server lookup, upload start,
 * each part, and completion.
 */
package com.dranoria.upload;

public class IFile {
    public static final String APIPATH_BLOCK_SERVER_GET = "/file/upload/server/get";
    public static final String APIPATH_BLOCK_UPLOAD_START = "/file/init/multipart/upload";
    public static final String APIPATH_BLOCK_UPLOAD = "/file/multipart/upload/part";
    public static final String APIPATH_BLOCK_UPLOAD_END = "/file/complete/multipart/upload";
}
