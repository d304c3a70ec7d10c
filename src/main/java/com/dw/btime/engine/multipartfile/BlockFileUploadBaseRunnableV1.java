/*
 * Uploads a local file to the file server in blocks through three signed POST calls: start opens
 * the multipart upload, uploadBlock sends one block to the part endpoint, and end completes or
 * cancels the upload. Every call resolves its host through FileHostUtils and CloudCommandUtils,
 * applies the header, parameter and signing interceptors, and sends through either the OkHttp or
 * the HttpClient path, as chosen by DWBTimeSwitcher. uploadBlock and end read the instance fields
 * for upload tag, file name, secret and dimensions, so these must be set before those calls.
 * cancelUpload deletes the temp folder, sends end with cancel set, then removes the block record
 * from the database.
 */
package com.dw.btime.engine.multipartfile;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWLogUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.upload.FileUploadListener;
import com.dw.btime.config.utils.LogUtils;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.FileBodyEx;
import com.dw.btime.engine.FileUploadBaseRunnable;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.FileBlock;
import com.dw.btime.engine.dao.TableBlockUploadV1;
import com.dw.btime.engine.net.AddHeadersRequestInterceptor;
import com.dw.btime.engine.net.AddParamsRequestInterceptor;
import com.dw.btime.engine.net.ApiNetLogListener;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.engine.net.FileHostUtils;
import com.dw.btime.engine.net.SignRequestInterceptor;
import com.dw.btime.engine.uploadlog.UploadLogger;
import com.dw.btime.util.Utils;
import com.dw.cloudcommand.Request2;
import com.dw.core.utils.MD5Digest;
import com.dw.loghub.builder.QbbNetHitBuilder;

import java.io.File;
import java.io.IOException;

//分块上传。
public class BlockFileUploadBaseRunnableV1 extends FileUploadBaseRunnable {

    /**
     * Sent with every block and with the completion call; it also names the temp folder that
     * getTempPath resolves for cancel and assembly output.
     */
    protected String mUploadTag;
    protected String mFileName;
    /**
     * Sent only by end, as the "secret" parameter.
     */
    protected String mSecret;
    /**
     * Width and height reach the server only when both are positive; if either is zero, neither is
     * sent.
     */
    protected int mWidth;
    protected int mHeight;
    public BlockFileUploadBaseRunnableV1(LocalFileData localFile, long totalSize,
                                       FileUploadListener listener, long startPosition, long uploadSize) {
        super(localFile, totalSize, listener, startPosition, uploadSize);
        // The configured block size is multiplied by 1024, so it is treated as kilobytes: a
        // setting of 512 gives 524288 bytes.
        BLOCK_SIZE = ConfigSp.getInstance().getFileBlockSize() * 1024;
    }

    @Override
    public void run() {

    }

    //返回值非空，上传结束，或者上传失败。返回空的时候，会切换host。
    protected FileDataRes start(String mimeType) {
        // Returns the parsed init response, or null when the host was switched. A null result with
        // no exception is returned as null without switching hosts.
        recordStartUpload();
        String url = null;
        Request2 request = null;
        FileDataRes result = null;
        QbbNetHitBuilder netHit = null;
        int statusCode = -1;
        Throwable throwable = null;
        String responseBody = null;
        boolean hostChanged = false;
        CloudCommandUtils.UrlRet urlRet = null;

        try {
            // The host depends on mHost, the IM flag and the farm flag; urlRet also reports
            // whether HTTP DNS is used and the original host, and both are copied into the
            // request's extras below.
            urlRet = CloudCommandUtils.getFileConnectUrl(FileHostUtils.getFileHost(mHost, true,mIMUpload, isFileFarm()), "/file/init/multipart/upload");
            url = urlRet.url;
            ArrayMap<String, Object> params = new ArrayMap<>();
            if (mLocalFile.getDuration() != null) {
                params.put("duration", mLocalFile.getDuration().toString());
            }
            if (mLocalFile.getFarm() != null) {
                params.put("farmName", mLocalFile.getFarm());
            }

            // The caller's mime type is sent as the "ext" parameter.
            params.put("ext", mimeType);
            request = new Request2(url);
            ArrayMap<String, Object> others = new ArrayMap<>(5);
            others.put("key_usedns", urlRet.useHttpDns);
            if(!TextUtils.isEmpty(urlRet.oriHost)){
                others.put("key_ori_host",urlRet.oriHost); //保存原来的host
            }
            request.setOthers(others);
            request.setMode(1);
            request.setParams(params);
            request.setNewHttp(DWBTimeSwitcher.isHttpUrlConnection());
            new AddHeadersRequestInterceptor(true).intercept(request);
            new AddParamsRequestInterceptor().intercept(request);
            // Signing runs last, after the headers and params have been added to the request.
            new SignRequestInterceptor().intercept(request);
            BTLog.d("ApiReq", request.toString());
            netHit = new QbbNetHitBuilder(url, "POST");

            // Timing starts once, before the retry loop, so the logged duration covers all
            // attempts and their sleeps.
            netHit.requestStart();

            //重试
            int errorCount = 0;
            // Up to three attempts. An exception on the third attempt, when errorCount is already
            // 2, is rethrown to the outer catch. Example: attempt 1 throws, so errorCount becomes
            // 1 and the loop sleeps 500 ms; attempt 2 yields a null body, so errorCount becomes 2;
            // attempt 3 throws and is rethrown. If all three attempts parse to null without
            // throwing, the loop ends with result null.
            for (int i = 0; i < 3; i++) {
                Exception error = null;
                try {
                    UploadAPIResult apiResult;
                    if (request.isNewHttp()) {//走新的http 处理逻辑。
                        apiResult = callOkHttpRequest(request);
                    }else{
                        apiResult = callHttpClientRequest(request, urlRet);
                    }
                    statusCode = apiResult.statusCode;
                    responseBody = apiResult.responseBody;
                    throwable = apiResult.throwable;
                    // Gson returns null for a null response body, and a null result here causes a
                    // retry.
                    result = GsonUtil.createGson().fromJson(responseBody, FileDataRes.class);
                } catch (Exception e) {
                    error = e;
                }

                if (error != null && errorCount == 2) {
                    throw error;
                } else if (result != null) {
                    break;
                } else { //需要重试。
                    errorCount++;
                    SystemClock.sleep(500);//重试间隔
                }
            }
            BTLog.d("ApiRes", request.getCompleteUrl() + "\nresponseBody = " + responseBody);
        } catch (Exception e) {

            e.printStackTrace();
            // Any failure, whether from URL building, an interceptor or the rethrown third error,
            // clears the result and flags a host change.
            throwable = e;
            result = null;
            UploadLogger.upload(mLocalFile, "3_1000", "upload start exception : " + e.getMessage());
            hostChanged = true;
        } finally {
            // -1 stands for "no parsed response" in the logs.
            int rc = result != null ? result.getRc() : -1;
            BTLog.d("FileUploader:start", "start responseBody = " + responseBody);
            logQbbNet(netHit, statusCode, url, responseBody, throwable, request, rc);
            // Server code 6022 forces a host change even when a response was parsed, so start
            // returns null for it as well.
            if (result != null && result.getRc() == 6022) {
                BTLog.d("qbb6", "start: rc = 6022, need change host");
                hostChanged = true;
            }

            reportFail(result, urlRet);
            UploadLogger.upload(mLocalFile, "3_1001", "upload start rc = " + rc + ", uploadTag = " + mUploadTag);

            // Collected upload logs are sent on any failure. Analytics are logged only for
            // activity files, and rc 1006 is reported only when the user is logged in.
            if (result == null || result.getRc() != 0) {
                UploadLogger.send(mLocalFile);
                if (mLocalFile != null && mLocalFile.isActivity()) {
                    if (result == null ||
                            (result.getRc() != 1006 ||
                                    BTEngine.singleton().isLogin())) {
                        AliAnalytics.logFileUploadError(mLocalFile, mUploadTag, mLocalFile.getServerHost(),
                                result == null ? -1 : result.getRc(), "GetFid", mFarmType);
                    }


                }
            }
        }
        // changeHost runs after the finally block, so the returned null tells the caller to retry
        // against the new host.
        if (hostChanged) {
            changeHost();
            return null;
        }
        return result;
    }

    //返回值非空，上传结束，或者上传失败。
    protected FileDataRes end(boolean isCanceled, int index, String uploadTag) {
        // A single attempt with no retry. It returns the parsed completion response from inside
        // the try, and the finally block still logs it. On an exception it falls through and
        // returns null.
        String url = null;
        Request2 request = null;
        String responseBody = null;
        FileDataRes endRes = null;
        QbbNetHitBuilder netHit = null;
        int statusCode = -1;
        Throwable throwable = null;
        CloudCommandUtils.UrlRet urlRet = null;

        try {
            urlRet = CloudCommandUtils.getFileConnectUrl(FileHostUtils.getFileHost(mHost, true,mIMUpload, isFileFarm()), "/file/complete/multipart/upload");
            url = urlRet.url;
            ArrayMap<String, Object> params = new ArrayMap<>();
            params.put("uploadTag", mUploadTag);
            params.put("fileName", mFileName);
            params.put("secret", mSecret);
            if (mLocalFile.getFarm() != null) {
                params.put("farmName", mLocalFile.getFarm());
            }
            if (mWidth > 0 && mHeight > 0) {
                params.put("width", mWidth);
                params.put("height", mHeight);
            }
            // The same call serves both completion and cancel; "count" carries the caller's index.
            params.put("cancel", isCanceled);
            params.put("count", index);
            // The md5 parameter prefers the uploadTag argument and falls back to the md5String
            // field; if both are empty, no md5 is sent.
            if (!TextUtils.isEmpty(uploadTag)) {
                params.put("md5", uploadTag);
            } else if (!TextUtils.isEmpty(md5String)) {
                params.put("md5", md5String);
            }
            if (mLocalFile.getOriFid() != null) {
                params.put("orgFid", mLocalFile.getOriFid());
            }
            if (!TextUtils.isEmpty(mLocalFile.getOriSecret())) {
                params.put("orgSecret", mLocalFile.getOriSecret());
            }
            request = new Request2(url);
            ArrayMap<String, Object> others = new ArrayMap<>(5);
            others.put("key_usedns", urlRet.useHttpDns);
            if(!TextUtils.isEmpty(urlRet.oriHost)){
                others.put("key_ori_host",urlRet.oriHost); //保存原来的host
            }
            request.setOthers(others);
            request.setMode(1);
            request.setParams(params);
            request.setNewHttp(DWBTimeSwitcher.isHttpUrlConnection());

            new AddHeadersRequestInterceptor().intercept(request);
            new AddParamsRequestInterceptor().intercept(request);
            new SignRequestInterceptor().intercept(request);
            // Request logging happens only in debug builds here, unlike start and uploadBlock.
            if (Utils.DEBUG) BTLog.d("ApiReq", request.toString());
            netHit = new QbbNetHitBuilder(url, "POST");

            netHit.requestStart();
            UploadAPIResult apiResult = null;
            if (request.isNewHttp()) {//走新的http 处理逻辑。
                apiResult = callOkHttpRequest(request);
            }else {
                apiResult = callHttpClientRequest(request, urlRet);
            }

            statusCode = apiResult.statusCode;
            responseBody = apiResult.responseBody;
            throwable = apiResult.throwable;
            endRes = GsonUtil.createGson().fromJson(responseBody, FileDataRes.class);
            BTLog.d("ApiRes", "end " + request.getCompleteUrl() + "\nresponseBody = " + responseBody);
            return endRes;
        } catch (Exception e) {
            e.printStackTrace();
            throwable = e;
            endRes = null;
            UploadLogger.upload(mLocalFile, "3_1002", "upload end exception : " + e.getMessage());
        } finally {
            // endRes is still set when the try returned normally, so success and failure are
            // logged the same way.
            int rc = endRes != null ? endRes.getRc() : -1;
            logQbbNet(netHit, statusCode, url, responseBody, throwable, request, rc);
            UploadLogger.upload(mLocalFile, "3_1003", "upload end rc = " + rc + ", uploadTag = " + mUploadTag);

            if (endRes == null || endRes.getRc() != 0) {
                UploadLogger.send(mLocalFile);
                // Unlike start, the analytics error is logged regardless of login state, with
                // stage "BlockEnd".
                if (mLocalFile != null && mLocalFile.isActivity()) {
                    AliAnalytics.logFileUploadError(mLocalFile, mUploadTag, mLocalFile.getServerHost(),
                            endRes == null ? -1 : endRes.getRc(), "BlockEnd", mFarmType);
                }
            }
            reportFail(endRes, urlRet);
        }

        return null;
    }

    /**
     * The temp folder is resolved from mUploadTag before end runs, and the database row keyed by
     * id is removed last. The response from end is ignored.
     */
    protected void cancelUpload(int index, String id) {
        File tempFolder = new File(getTempPath(mUploadTag));
        FileUtils.deleteFolder(tempFolder);
        end(true, index, null);
        TableBlockUploadV1.Instance().delete(BlockUploadDBAdapter.Instance(), id);//remove related db cache
    }

    /**
     * Returns 404 when the block's file is missing, 100 when no response could be parsed or an
     * exception occurred, and otherwise the server's rc. retry only reaches addLog.
     */
    protected int uploadBlock(FileBlock block, int retry) {
        int index = block.index;
        String filePath = block.srcPath;

        String originFilePath = block.indexPath;
        long size = block.size;
        // With useMemory equal to 1, the byte range starting at startPos with length size is sent
        // from srcPath; otherwise the whole file at indexPath is sent.
        boolean useTemp = block.useMemory == 1;
        int start = block.startPos;
        long spendTime = SystemClock.elapsedRealtime();
        boolean fileNotExist = false;
        int error = -1;
        int httpCode = -1;
        String url = null;
        String rest = null;
        long contentLength = 0;
        QbbNetHitBuilder upload = null;
        CommonRes finalResult = null;
        FileBodyEx fileBody = null;//非null时候需要主动关闭
        String traceContent = null;
        File file = null;
        CloudCommandUtils.UrlRet urlRet = null;
        try {
            file = new File(originFilePath);
            if (useTemp) {
                file = new File(filePath);
            }
            // A missing file skips the request entirely; -406 and the trace text go only to the
            // result logs.
            if (!file.exists()) {
                fileNotExist = true;
                error = -406;
                traceContent = "useMemory: " + useTemp + " fileNotExist";
            } else {
                urlRet = CloudCommandUtils.getFileConnectUrl(FileHostUtils.getFileHost(mHost, true, mIMUpload, isFileFarm()), "/file/multipart/upload/part");
                url = urlRet.url;
                ArrayMap<String, Object> params = new ArrayMap<>();
                params.put("uploadTag", mUploadTag);
                if (mLocalFile.getFarm() != null) {
                    params.put("farmName", mLocalFile.getFarm());
                }
                params.put("fileName", mFileName);
                params.put("index", index);
                // MD5 is computed only for whole, non-empty files. If it fails, the exception is
                // swallowed and the block is sent without md5.
                if (!useTemp && file.length() > 0) {
                    try {
                        params.put("md5", MD5Digest.getFileMD5(originFilePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Request2 request = new Request2(url);
                ArrayMap<String, Object> others = new ArrayMap<>(2);
                others.put("key_usedns", urlRet.useHttpDns);
                if(!TextUtils.isEmpty(urlRet.oriHost)){
                    others.put("key_ori_host",urlRet.oriHost); //保存原来的host
                }
                request.setOthers(others);
                request.setMode(1);
                request.setParams(params);
                request.setNewHttp(DWBTimeSwitcher.isHttpUrlConnection());
                new AddHeadersRequestInterceptor(true).intercept(request);
                new AddParamsRequestInterceptor().intercept(request);
                new SignRequestInterceptor().intercept(request);
                upload = new QbbNetHitBuilder(url, "POST");
                upload.property("Network_Request_Type", "Upload");
                upload.requestStart();
                ApiNetLogListener.addHttpDNSLog(upload, request);

                // The logged length is the range size in range mode and the file length otherwise.
                // For example, a 524288-byte block at offset 1048576 logs 524288.
                contentLength = useTemp ? size : file.length();
                BTLog.d("ApiReq", request.toString());
                UploadAPIResult result = null;
                if (request.isNewHttp()) {//走新的http 处理逻辑。
                    // The OkHttp path receives the file, offset and size directly. The HttpClient
                    // path builds a FileBodyEx, which removeFileBody later releases.
                    result = callOkHttpUpload(upload, request, urlRet, file, size, start, useTemp);
                } else {
                    if (useTemp) {
                        fileBody = new FileBodyEx(file, start, size);
                    } else {
                        fileBody = new FileBodyEx(file);
                    }
                    result = callHttpClientUpload(upload, request, urlRet, fileBody);
                }
                httpCode = result.statusCode;
                rest = result.responseBody;
            }
            // When the file was missing, rest is null, so the parse yields null and finalResult
            // stays null; the 404 check below takes precedence.
            CommonRes fileDataRes = GsonUtil.createGson().fromJson(rest, CommonRes.class);
            if (fileDataRes != null) {
                finalResult = fileDataRes;
            }
            if (finalResult != null) {
                UploadLogger.upload(mLocalFile, "3_7",
                        LogUtils.makeFileUploadLogTag("uploadBlock", originFilePath, index, mUploadTag,
                                finalResult.getRc(), finalResult.getErrorInfo() + finalResult + " fileLength:" + contentLength,
                                (SystemClock.elapsedRealtime() - spendTime)));
            } else {
                UploadLogger.upload(mLocalFile, "3_7",
                        LogUtils.makeFileUploadLogTag("uploadBlock", originFilePath, index, mUploadTag,
                                -1, "res = null" + finalResult,
                                (SystemClock.elapsedRealtime() - spendTime)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Only an IOException in range mode is marked -600 for logUploadResult; any other
            // exception leaves error at -1.
            if (useTemp && e instanceof IOException) {
                error = -600;
            }
            finalResult = null;
            traceContent = e.getMessage() + ":" + DWLogUtils.getErrorMsg(e.getStackTrace());
            UploadLogger.upload(mLocalFile, "3_8", "exception : " + e.getMessage());
        } finally {
            // A canceled upload skips result logging and failure reporting, both here and for
            // addLog below.
            if (!isCanceled()) {
                logUploadResult(finalResult, file, contentLength, size, error, mUploadTag, useTemp);
                reportFail(finalResult, urlRet);
            }
        }
        // Called after the finally block, on both success and exception, so the HttpClient body is
        // released either way.
        removeFileBody(fileBody);
        if (!isCanceled()) {
            addLog(upload, url, httpCode, finalResult, rest, contentLength, traceContent, retry);
        }

        // The missing-file check comes first because finalResult is also null in that case.
        if (fileNotExist) {
            return 404;
        } else if (finalResult == null) {
            return 100;
        } else {
            return finalResult.getRc();
        }
    }

    /**
     * The argument is ignored; the name is the current time in milliseconds with ".mp4" in the
     * upload's temp folder, so two calls in the same millisecond give the same path.
     */
    protected String getAssemblyOutputFile(String fileName) {
        return getTempPath(mUploadTag) + File.separator + System.currentTimeMillis() + ".mp4";
    }

    /**
     * The path argument is ignored; the output goes in the same temp folder, named by the current
     * milliseconds with ".jpg".
     */
    protected String getImageAssemblyOutput(String path) {
        return getTempPath(mUploadTag) + File.separator + System.currentTimeMillis() + ".jpg";
    }



}
