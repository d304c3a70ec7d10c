/*
 * Uploads a local file to the file service in blocks, using three request types: start opens the
 * upload, uploadBlock sends one block, and end finishes or cancels it. Each request gets its host
 * from FileHostUtils and its URL from CloudCommandUtils. It then runs the header, params and sign
 * interceptors, is sent through the OkHttp or HttpClient path chosen by DWBTimeSwitcher, and is
 * parsed from JSON before results are logged and failures reported. Block and end requests send
 * mFileId and mSecret, which this class only reads. cancelUpload clears temp files, sends a
 * cancelling end and drops the stored block record; run does nothing here.
 */
package com.dw.btime.engine;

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
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.FileBlock;
import com.dw.btime.engine.dao.TableBlockUpload;
import com.dw.btime.engine.net.AddHeadersRequestInterceptor;
import com.dw.btime.engine.net.AddParamsRequestInterceptor;
import com.dw.btime.engine.net.ApiNetLogListener;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.engine.net.FileHostUtils;
import com.dw.btime.engine.net.SignRequestInterceptor;
import com.dw.btime.engine.uploadlog.UploadLogger;
import com.dw.btime.util.BTFileUtils;
import com.dw.cloudcommand.Request2;
import com.dw.core.utils.MD5Digest;
import com.dw.loghub.builder.QbbNetHitBuilder;

import java.io.File;
import java.io.IOException;

public class BlockFileUploadBaseRunnable extends FileUploadBaseRunnable {
    /**
     * Server file id sent as "fid" by uploadBlock and end; it also names the temp folder that
     * cancelUpload deletes and appears in every upload log line.
     */
    protected long          mFileId;
    /**
     * Sent as "secret" next to mFileId in block and end requests.
     */
    protected String        mSecret;

    public BlockFileUploadBaseRunnable(LocalFileData localFile, long queryId,
                                       FileUploadListener listener, long qid, long userId) {
        super(localFile, queryId, listener, qid, userId);
        // The configured block size is in kilobytes, so a config value of 512 gives a BLOCK_SIZE
        // of 524288 bytes.
        BLOCK_SIZE = ConfigSp.getInstance().getFileBlockSize() * 1024;
    }

    /**
     * Fills the start request's parameters. "type" is always "file". Duration, farm and orgFid are
     * added only when non-null, and orgSecret only when non-empty, so absent metadata is left out
     * rather than sent as a null.
     */
    private void addUploadParams(ArrayMap<String, Object> params) {
        params.put("type", "file");
        if (mLocalFile.getDuration() != null) {
            params.put("duration", mLocalFile.getDuration().toString());
        }
        if (mLocalFile.getFarm() != null) {
            params.put("farm", mLocalFile.getFarm());
        }
        if (mLocalFile.getOriFid() != null) {
            params.put("orgFid", mLocalFile.getOriFid());
        }
        if (!TextUtils.isEmpty(mLocalFile.getOriSecret())) {
            params.put("orgSecret", mLocalFile.getOriSecret());
        }
    }

    /**
     * Intentionally empty at this level; the start, block and end calls are driven from elsewhere.
     */
    @Override
    public void run() {

    }

    /**
     * Returns the parsed start response. It returns null when the host must be switched, which
     * happens after any exception or on rc 6022, even if a response was parsed.
     */
    protected FileDataRes start() {
        recordStartUpload();
        FileDataRes fileDataRes = null;
        String responseBody = null;
        boolean needChangHost = false;
        int statusCodes = -1;
        Throwable throwable = null;
        Request2 req = null;
        QbbNetHitBuilder builder = null;
        String fullUrl = null;
        CloudCommandUtils.UrlRet urlRet = null;
        try {
            String host = FileHostUtils.getFileHost(mHost, true, mIMUpload, isFileFarm());
            urlRet = CloudCommandUtils.getFileConnectUrl(host, "/file/block/upload/start");
            fullUrl = urlRet.url;
            ArrayMap<String, Object> params = new ArrayMap<>();
            addUploadParams(params);
            req = new Request2(fullUrl);
            // Records whether HTTP DNS resolved the URL, plus the original host when there is one,
            // on the request's others map.
            ArrayMap<String, Object> others = new ArrayMap<>(5);
            others.put("key_usedns", urlRet.useHttpDns);
            if (!TextUtils.isEmpty(urlRet.oriHost)) {
                others.put("key_ori_host", urlRet.oriHost);
            }
            req.setOthers(others);
            req.setMode(1);
            req.setParams(params);
            req.setNewHttp(DWBTimeSwitcher.isHttpUrlConnection());
            // Headers, then params, then signing; signing runs last, after the other interceptors
            // have changed the request.
            new AddHeadersRequestInterceptor(true).intercept(req);
            new AddParamsRequestInterceptor().intercept(req);
            new SignRequestInterceptor().intercept(req);
            BTLog.d("ApiReq", req.toString());

            builder = new QbbNetHitBuilder(fullUrl, "POST");
            builder.requestStart();

            // Up to three attempts; the exception of the last one is rethrown
            int pos = 0;
            // An attempt is repeated when it throws or when Gson yields null, for example on a
            // null or empty body, with a 500 ms wait between attempts. Trace: attempt 0 throws and
            // is swallowed, attempt 1 parses null, attempt 2 throws and the exception is rethrown
            // to the outer catch. statusCodes, responseBody and throwable keep the values from the
            // last attempt that returned.
            while (pos < 3) {
                UploadAPIResult uploadAPIResult;
                try {
                    if (!req.isNewHttp()) {
                        uploadAPIResult = callHttpClientRequest(req, urlRet);
                    } else {
                        uploadAPIResult = callOkHttpRequest(req);
                    }
                    statusCodes = uploadAPIResult.statusCode;
                    responseBody = uploadAPIResult.responseBody;
                    throwable = uploadAPIResult.throwable;
                    fileDataRes = GsonUtil.createGson().fromJson(responseBody, FileDataRes.class);
                } catch (Exception e) {
                    if (pos == 2) {
                        throw e;
                    }
                }
                if (fileDataRes != null) {
                    break;
                }
                pos++;
                SystemClock.sleep(500);
            }

            BTLog.d("ApiRes", req.getCompleteUrl() + "\nresponseBody = " + responseBody);
        } catch (Exception e) {
            e.printStackTrace();
            throwable = e;
            UploadLogger.upload(mLocalFile, "3_1000", "upload start exception : " + e.getMessage());
            needChangHost = true;
        } finally {
            // Runs on success and on failure; rc stays -1 when nothing was parsed, and that -1 is
            // what the net hit and the upload log record.
            int rc = -1;
            if (fileDataRes != null) {
                rc = fileDataRes.getRc();
            }
            BTLog.d("FileUploader:start", "start responseBody = " + responseBody);
            logQbbNet(builder, statusCodes, fullUrl, responseBody, throwable, req, rc);
            // A parsed rc of 6022 also forces a host change, even though no exception occurred.
            if (fileDataRes != null && fileDataRes.getRc() == 6022) {
                BTLog.d("qbb6", "start: rc = 6022, need change host");
                needChangHost = true;
            }
            reportFail(fileDataRes, urlRet);
            UploadLogger.upload(mLocalFile, "3_1001", "upload start rc = " + rc + ", fid = " + mFileId);
            // Any non-zero rc, or no response, flushes the upload log.
            if (fileDataRes == null || fileDataRes.getRc() != 0) {
                UploadLogger.send(mLocalFile);
                if (mLocalFile != null && mLocalFile.isActivity()) {
                    // Error analytics are sent only for activity uploads, and they are skipped for
                    // rc 1006 while the user is not logged in.
                    if (fileDataRes == null || fileDataRes.getRc() != 1006 || BTEngine.singleton().isLogin()) {
                        AliAnalytics.logFileUploadError(mLocalFile, mFileId, mLocalFile.getServerHost(),
                                fileDataRes == null ? -1 : fileDataRes.getRc(), "GetFid", mFarmType);
                    }
                }
            }
        }
        // changeHost runs after the finally block has logged everything; null tells the caller
        // that start did not succeed.
        if (needChangHost) {
            changeHost();
            return null;
        }
        return fileDataRes;
    }

    /**
     * Sends the finishing or cancelling request once, without the retry loop or host change that
     * start uses, and returns the parsed response or null on exception.
     */
    protected FileDataRes end(boolean cancel, int blocks, String filename, String md5) {
        FileDataRes fileDataRes = null;
        String responseBody = null;
        int statusCodes = -1;
        Throwable throwable = null;
        Request2 req = null;
        QbbNetHitBuilder builder = null;
        String fullUrl = null;
        CloudCommandUtils.UrlRet urlRet = null;
        try {
            String host = FileHostUtils.getFileHost(mHost, true, mIMUpload, isFileFarm());
            // IM uploads use the "syn" variant of the end endpoint; other uploads use the plain
            // one.
            String api = mIMUpload ? "/file/block/upload/syn/end" : "/file/block/upload/end";
            urlRet = CloudCommandUtils.getFileConnectUrl(host, api);
            fullUrl = urlRet.url;
            ArrayMap<String, Object> params = new ArrayMap<>();
            params.put("fid", mFileId);
            params.put("secret", mSecret);
            params.put("cancel", cancel);
            params.put("count", blocks);
            params.put("ext", filename);
            // The md5 argument wins; md5String is the fallback, and "md5" is omitted when both are
            // empty. For example, end(false, 4, "mp4", null) sends md5String when it is set.
            if (!TextUtils.isEmpty(md5)) {
                params.put("md5", md5);
            } else if (!TextUtils.isEmpty(md5String)) {
                params.put("md5", md5String);
            }

            req = new Request2(fullUrl);
            ArrayMap<String, Object> others = new ArrayMap<>(5);
            others.put("key_usedns", urlRet.useHttpDns);
            if (!TextUtils.isEmpty(urlRet.oriHost)) {
                others.put("key_ori_host", urlRet.oriHost);
            }
            req.setOthers(others);
            req.setMode(1);
            req.setParams(params);

            req.setNewHttp(DWBTimeSwitcher.isHttpUrlConnection());
            // Unlike start and uploadBlock, the header interceptor here is built without the true
            // flag.
            new AddHeadersRequestInterceptor().intercept(req);
            new AddParamsRequestInterceptor().intercept(req);
            new SignRequestInterceptor().intercept(req);
            BTLog.d("ApiReq", req.toString());
            builder = new QbbNetHitBuilder(fullUrl, "POST");
            builder.requestStart();

            UploadAPIResult uploadAPIResult;
            if (req.isNewHttp()) {
                uploadAPIResult = callOkHttpRequest(req);
            } else {
                uploadAPIResult = callHttpClientRequest(req, urlRet);
            }
            statusCodes = uploadAPIResult.statusCode;
            responseBody = uploadAPIResult.responseBody;
            throwable = uploadAPIResult.throwable;
            fileDataRes = GsonUtil.createGson().fromJson(responseBody, FileDataRes.class);
            BTLog.d("ApiRes", "end " + req.getCompleteUrl() + "\nresponseBody = " + responseBody);
        } catch (Exception e) {
            e.printStackTrace();
            throwable = e;
            UploadLogger.upload(mLocalFile, "3_1002", "upload end exception : " + e.getMessage());
        } finally {
            int rc = -1;
            if (fileDataRes != null) {
                rc = fileDataRes.getRc();
            }
            logQbbNet(builder, statusCodes, fullUrl, responseBody, throwable, req, rc);
            UploadLogger.upload(mLocalFile, "3_1003", "upload end rc = " + rc + ", fid = " + mFileId);
            // As in start, a missing or non-zero rc flushes the upload log and, for activity
            // uploads, sends analytics, here tagged "BlockEnd".
            if (fileDataRes == null || fileDataRes.getRc() != 0) {
                UploadLogger.send(mLocalFile);
                if (mLocalFile != null && mLocalFile.isActivity()) {
                    AliAnalytics.logFileUploadError(mLocalFile, mFileId, mLocalFile.getServerHost(),
                            fileDataRes == null ? -1 : fileDataRes.getRc(), "BlockEnd", mFarmType);
                }
            }
            reportFail(fileDataRes, urlRet);
        }
        return fileDataRes;
    }

    /**
     * Deletes the temp folder for mFileId, then tells the server to cancel with the file type
     * taken from localPath, then removes the block-upload row keyed by localPath. The result of
     * end is not checked, so the row is deleted even if the server call fails.
     */
    protected void cancelUpload(int blockCount, String localPath) {
        String tmpPath = getTempPath(mFileId);
        File tmpFile = new File(tmpPath);
        FileUtils.deleteFolder(tmpFile);
        end(true, blockCount, BTFileUtils.getFileType(localPath), null);
        TableBlockUpload.Instance().delete(BlockUploadDBAdapter.Instance(), localPath);
    }

    /**
     * Uploads one block and returns a code: 404 when the source file is missing, the server rc
     * when the response parses, and 100 otherwise, for example after an exception or an unparsable
     * body. qbbBlockIndex is used only for the net log.
     */
    protected int uploadBlock(FileBlock block, int qbbBlockIndex) {
        int rc = 100;
        int index = block.index;
        String filePath = block.srcPath;
        String indexPath = block.indexPath;
        long blockSize = block.size;
        boolean useMemory = block.useMemory == 1;
        int start = block.startPos;
        long time = SystemClock.elapsedRealtime();
        String fullApi = null;
        FileBodyEx fileBodyEx = null;
        QbbNetHitBuilder builder = null;
        int statusCodes = -1;
        String responseBody = null;
        File file = null;
        long realBlockSize = 0;
        CommonRes commonRes = null;
        CloudCommandUtils.UrlRet urlRet = null;
        Throwable throwable = null;
        String logInfo = null;
        boolean fileNotExist = false;
        int errorCode = -1;
        try {
            // In memory mode the block is read as a slice of the original file at srcPath, from
            // startPos for size bytes. Otherwise the block was already written to its own file at
            // indexPath.
            file = new File(indexPath);
            if (useMemory) {
                file = new File(filePath);
            }
            // No request is made for a missing file; errorCode -406 goes to logUploadResult and
            // the return value becomes 404.
            if (!file.exists()) {
                logInfo = "useMemory: " + useMemory + " fileNotExist";
                errorCode = -406;
                fileNotExist = true;
            } else {
                String host = FileHostUtils.getFileHost(mHost, true, mIMUpload, isFileFarm());
                urlRet = CloudCommandUtils.getFileConnectUrl(host, "/file/block/upload");
                String api = urlRet.url;
                fullApi = api;
                ArrayMap<String, Object> params = new ArrayMap<>();
                params.put("fid", mFileId);
                params.put("secret", mSecret);
                params.put("index", index);
                // An MD5 is sent only for a non-empty block file on disk; if hashing fails, the
                // parameter is omitted and the upload still proceeds.
                if (!useMemory && file.length() > 0) {
                    try {
                        String md5 = MD5Digest.getFileMD5(indexPath);
                        params.put("md5", md5);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Request2 request2 = new Request2(api);
                ArrayMap<String, Object> others = new ArrayMap<>(2);
                others.put("key_usedns", urlRet.useHttpDns);
                if (!TextUtils.isEmpty(urlRet.oriHost)) {
                    others.put("key_ori_host", urlRet.oriHost);
                }
                request2.setOthers(others);
                request2.setMode(1);
                request2.setParams(params);
                request2.setNewHttp(DWBTimeSwitcher.isHttpUrlConnection());
                new AddHeadersRequestInterceptor(true).intercept(request2);
                new AddParamsRequestInterceptor().intercept(request2);
                new SignRequestInterceptor().intercept(request2);
                builder = new QbbNetHitBuilder(api, "POST");
                builder.property("Network_Request_Type", "Upload");
                builder.requestStart();
                ApiNetLogListener.addHttpDNSLog(builder, request2);

                // The memory slice size is the declared block size, while a disk block uses its
                // real length; the value feeds the logs and logUploadResult.
                if (useMemory) {
                    realBlockSize = blockSize;
                } else {
                    realBlockSize = file.length();
                }
                BTLog.d("ApiReq", request2.toString());
                if (request2.isNewHttp()) {
                    UploadAPIResult uploadAPIResult = callOkHttpUpload(builder, request2, urlRet, file, blockSize, start, useMemory);
                    statusCodes = uploadAPIResult.statusCode;
                    responseBody = uploadAPIResult.responseBody;
                } else {
                    // For the HttpClient path, the body is the start and length slice in memory
                    // mode, or the whole block file otherwise. The OkHttp path receives the same
                    // slice arguments directly.
                    if (useMemory) {
                        fileBodyEx = new FileBodyEx(file, start, blockSize);
                    } else {
                        fileBodyEx = new FileBodyEx(file);
                    }

                    UploadAPIResult uploadAPIResult = callHttpClientUpload(builder, request2, urlRet, fileBodyEx);
                    statusCodes = uploadAPIResult.statusCode;
                    responseBody = uploadAPIResult.responseBody;
                }
            }
            // For a missing file responseBody is still null, so Gson returns null and the "res =
            // null" log branch records it.
            commonRes = GsonUtil.createGson().fromJson(responseBody, CommonRes.class);
            if (commonRes != null) {
                UploadLogger.upload(mLocalFile, "3_7"
                        , LogUtils.makeFileUploadLogTag("uploadBlock", indexPath, index, mFileId,
                                commonRes.getRc(), commonRes.getErrorInfo() + commonRes + " fileLength:" + realBlockSize, SystemClock.elapsedRealtime() - time));
            } else {
                UploadLogger.upload(mLocalFile, "3_7"
                        , LogUtils.makeFileUploadLogTag("uploadBlock", indexPath, index, mFileId,
                                -1, "res = null" + commonRes, SystemClock.elapsedRealtime() - time));
            }
        } catch (Throwable throwable1) {
            throwable1.printStackTrace();
            throwable = throwable1;
            logInfo = throwable1.getMessage() + ":" + DWLogUtils.getErrorMsg(throwable1.getStackTrace());
            if (useMemory && throwable instanceof IOException) {
                errorCode = -600;
            }
            commonRes = null;
            UploadLogger.upload(mLocalFile, "3_8", "exception : " + throwable.getMessage());
        } finally {
            // Result logging and failure reporting are skipped once the upload is canceled.
            if (!isCanceled()) {
                logUploadResult(commonRes, file, realBlockSize, blockSize, errorCode, mFileId, useMemory);
                reportFail(commonRes, urlRet);
            }
        }
        // Reached on every path, since the catch takes any Throwable; fileBodyEx is null on the
        // OkHttp path or when the file was missing.
        removeFileBody(fileBodyEx);
        if (!isCanceled()) {
            addLog(builder, fullApi, statusCodes, commonRes, responseBody, realBlockSize, logInfo, qbbBlockIndex);
        }
        // A missing file takes precedence over any parsed response, then the server rc; otherwise
        // the initial 100 remains.
        if (fileNotExist) {
            rc = 404;
        } else if (commonRes != null) {
            rc = commonRes.getRc();
        }

        return rc;
    }

    /**
     * Builds a path in the temp folder for utc, named by the current time in milliseconds with an
     * .mp4 extension, for example <temp>/1700000000000.mp4.
     */
    protected String getAssemblyOutputFile(long utc) {
        return getTempPath(utc) + File.separator + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Same naming as getAssemblyOutputFile, but with a .jpg extension for image output.
     */
    protected String getImageAssemblyOutput(long utc) {
        return getTempPath(utc) + File.separator + System.currentTimeMillis() + ".jpg";
    }
}
