/*
 * Declares the upload manager: getServer returns a ServerRes, getUploadFileData and fileUploadEnd
 * return a FileDataRes through HttpCallback, and uploadFile sends one block with its offset, block
 * size, MD5, sign, key and fileSign array, reporting through UploadCallback of CommonRes. File
 * sizes travel as strings. Each request takes a tag object, the same type that cancel accepts;
 * cancelAll and changeNewWorkType take no arguments.
 */
package com.dranoria.upload.uploadInterface;

import android.net.Uri;

import com.dranoria.upload.config.HttpConfig;
import com.dranoria.upload.model.CommonRes;
import com.dranoria.upload.model.FileDataRes;
import com.dranoria.upload.model.ServerRes;

import java.io.InputStream;

public interface IHttpManager {

    public void init();

    public void setHttpConfig(HttpConfig config);

    //获取上传地址
    public void getServer(String url , int taskId, Object tag, HttpCallback<ServerRes> serverResHttpCallback);

    //获取文件秒传ID
    public void getUploadFileData(String url, int taskId, String part, final String fileSize, Object tag, HttpCallback<FileDataRes> fileResHttpCallback);

    //上传文件
    public void uploadFile(String url, int taskId, final InputStream inputStream, final String serverPath, Uri fileUri, boolean imageUpload,
                           final long fid, final long offset, final String fileMD5, final String sign, final String key,
                           final String fileSize, final int createAtDay, final String filePadHead, final long blockSize,
                           final String[] fileSign,
                           Object tag, UploadCallback<CommonRes> CommonResHttpCallback);

    //取消上传
    public void cancel(Object tag);

    //取消所有上传
    public void cancelAll();

    //最后一块上传
    public void fileUploadEnd(String url, int taskId, String serverPath, String sign, String folder, int createAtDay,
                              String fileSize, long blockGroupNum, String uToken, Object tag, int lastBlockSize,
                              int offset, HttpCallback<FileDataRes> fileResHttpCallback);

    //切换网络方式
    public void changeNewWorkType();
}
