/*
 * Base class for file upload tasks. It holds the file being uploaded, its length, an MD5 of its
 * temp copy and a listener. It gives subclasses two HTTP paths: a static OkHttp-based client
 * shared by all instances, and a per-instance Apache HttpClient, both created lazily under the
 * static mLock. getServerHost resolves the upload host, caches it for a day and reports whether it
 * changed, and checkClearBlocks uses that answer to discard cached blocks. Other helpers post
 * requests or file bodies, register bodies so cancel can abort them, rebuild a file from cached
 * blocks, delete block caches kept in two tables, and send analytics events; run itself does
 * nothing here.
 */
package com.dw.btime.engine;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.upload.FileUploadListener;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.file.UploadServerRes;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.FileBlock;
import com.dw.btime.engine.dao.TableBlockUpload;
import com.dw.btime.engine.dao.TableBlockUploadV1;
import com.dw.btime.engine.net.AddHeadersRequestInterceptor;
import com.dw.btime.engine.net.AddParamsRequestInterceptor;
import com.dw.btime.engine.net.ApiNetLogListener;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.engine.net.FileHostUtils;
import com.dw.btime.engine.net.SignRequestInterceptor;
import com.dw.btime.engine.uploadlog.UploadLogger;
import com.dw.btime.module.tracklog.QbbApiHitBuilder;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.Utils;
import com.dw.cloudcommand.HttpGlobalConfig;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.impl.BTOkHttpClient2;
import com.dw.cloudcommand.upload.FileUploadOkHttpUtil;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.httpdns.FailCountDegradationFilter;
import com.dw.loghub.builder.QbbNetHitBuilder;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.Dns;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileUploadBaseRunnable implements Runnable{
    /**
     * Static, so creating the shared OkHttp client and creating or shutting down any instance's
     * Apache client are all serialized across every instance.
     */
    protected static final Object mLock = new Object();
    /**
     * Shared by every instance; createOkHttpClient builds it once and nothing here resets it.
     */
    protected static BTOkHttpClient2 mOkHttpClient;
    /**
     * Only isFileFarm reads this, with an exact, case-sensitive comparison.
     */
    protected String farm;
    /**
     * Outcome holder: result starts at 0 and both flags start false.
     */
    public static class UploadResult{
        public int result = 0;
        public boolean needChangeHost = false;
        public boolean fileNotExist = false;
    }

    /**
     * statusCode stays -1 unless a response supplies one; on the OkHttp request path responseBody
     * is set only on success and throwable only on failure.
     */
    public static class UploadAPIResult{
        public int statusCode = -1;
        public String responseBody;
        public Throwable throwable;
    }

    public static final int MAX_TRY_COUNT = 3;
    public static String SPLITTER_EXT = ".mp4";
    /**
     * 128 * 1024 = 131072 bytes; logSmallVideoFile compares file lengths against this value.
     */
    protected int BLOCK_SIZE = 128 * 1024;
    protected boolean mIMUpload = false;
    protected FileUploadListener mListener;
    protected int mUploadProgress;
    public LocalFileData mLocalFile;
    protected long mFileLength;
    public String md5String;
    protected FileBodyEx mFileBody;
    public String mHost;
    /**
     * True from construction until notifyFileUploadDone clears it.
     */
    public boolean mRunning;
    protected long mId;
    protected long mActId;
    /**
     * Volatile so a cancel() made on another thread is seen at once by isCanceled on the upload
     * thread.
     */
    private volatile boolean canceled = false;
    /**
     * Created on the first addFileBody and guarded by fileBodyLock; cancel clears and nulls it, so
     * a later add starts a fresh list.
     */
    private List<FileBodyEx> fileBodies;
    private final Object fileBodyLock = new Object();
    /**
     * Stays UNKNOWN unless the constructor finds a farm of "file" or "forum".
     */
    protected AliAnalytics.FarmType mFarmType = AliAnalytics.FarmType.UNKNOWN;
    public FileUploadBaseRunnable(LocalFileData localFileData, long fileLength,
                                   FileUploadListener listener, long id, long actId) {
        mListener = listener;
        this.mLocalFile = localFileData;
        mFileBody = null;
        fileBodies = null;
        mFileLength = fileLength;
        // Hashes the file at the upload temp path, not the source path, so construction reads that
        // whole file once.
        md5String = MD5Digest.getFileMD5(localFileData.getUploadTempPath());
        mRunning = true;
        mId = id;
        mActId = actId;
        // Farm names are matched case-insensitively: "file" gives ACTIVITY, "forum" gives
        // COMMUNITY, and anything else leaves UNKNOWN.
        if (mLocalFile != null) {
            String farm = mLocalFile.getFarm();
            if ("file".equalsIgnoreCase(farm)) {
                mFarmType = AliAnalytics.FarmType.ACTIVITY;
            } else if ("forum".equalsIgnoreCase(farm)) {
                mFarmType = AliAnalytics.FarmType.COMMUNITY;
            }
        }
    }

    /**
     * Reports the start keyed by the activity id and the source path, and only when a local file
     * is present.
     */
    protected void recordStartUpload() {
        if (mLocalFile != null) {
            AliAnalytics.recordStartUpload(mActId, mLocalFile.getSrcFilePath());
        }
    }

    /**
     * Does nothing at this level; the upload flow lives in the other methods.
     */
    public void run(){

    }



    /**
     * Null bodies are ignored so the cancel loop never has to hold nulls.
     */
    protected void addFileBody(FileBodyEx fileBody) {
        if (fileBody == null) return;
        try {
            // shares the lock with cancelFileBodies so cancel never races with list updates
            synchronized (fileBodyLock) {
                if (fileBodies == null)
                    fileBodies = new ArrayList<FileBodyEx>();
                fileBodies.add(fileBody);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the list is null, which is the state after cancel has run.
     */
    protected void removeFileBody(FileBodyEx fileBody) {
        if (fileBody == null) return;
        try {
            synchronized (fileBodyLock) {
                if (fileBodies != null)
                    fileBodies.remove(fileBody);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancels each tracked body, skipping nulls, then drops the list so nothing is cancelled
     * twice.
     */
    private void cancelFileBodies() {
        try {
            synchronized (fileBodyLock) {
                if (fileBodies != null && !fileBodies.isEmpty()) {
                    for (int i = 0; i < fileBodies.size(); i++) {
                        FileBodyEx fileBody = fileBodies.get(i);
                        if (fileBody != null)
                            fileBody.cancel();
                    }
                    fileBodies.clear();
                    fileBodies = null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void setIMUpload(boolean IMUpload) {
        mIMUpload = IMUpload;
    }

    public LocalFileData getLocalFileData() {
        return mLocalFile;
    }

    /**
     * The flag is set before aborting bodies so isCanceled is already true when the aborted
     * transfer fails; mFileBody is read once into a local so a concurrent reassignment cannot null
     * it between the check and the call.
     */
    public void cancel() {
        canceled = true;
        FileBodyEx fileBody = mFileBody;
        if (fileBody != null) {
            fileBody.cancel();
        }
        cancelFileBodies();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Passes the current file and progress value to the listener when one is set.
     */
    protected void notifyUploadProgress(int progress){
        if(mListener != null){
            mListener.onUploadProgress(mLocalFile, progress);
        }
    }

    /**
     * Empty hook; both upload calls run it in a finally block after each transfer attempt.
     */
    protected void notifyUploadProgress(){
    }

    /**
     * One per instance, but creation and shutdown use the static mLock.
     */
    private HttpClient httpClient;

    /**
     * 20 s to connect, 90 s of socket inactivity before a read fails, 8 KB socket buffer.
     */
    private static HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 90000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }

    /**
     * The null check inside the lock means only the first caller builds the client; later callers
     * reuse it.
     */
    protected void createOkHttpClient(){
        synchronized (mLock) {
            if (mOkHttpClient == null) {
                mOkHttpClient = new BTOkHttpClient2(null, true);
            }
        }
    }

    /**
     * Builds this instance's Apache client once, with http on port 80 and https on 443. Any
     * exception is only printed and leaves httpClient null, so getHttpClient can then return null.
     */
    protected void createHttpClient() {
        synchronized (mLock) {
            try {
                if (httpClient == null) {
                    HttpParams params = createHttpParams();
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory
                            .getSocketFactory(), 80));

                    SSLSocketFactory sslSocketFactory = CloudCommand.getSSLSocketFactory(true);
                    sslSocketFactory.setHostnameVerifier(new AbstractVerifier() {
                        @Override
                        public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
                            // An HTTP DNS address is checked against the host name it stands for.
                            String oriHost = CloudCommand.httpDnsHostCache.get(host);
                            // The false argument picks non-strict wildcard matching of the
                            // certificate names.
                            verify(oriHost != null ? oriHost : host, cns, subjectAlts, false);
                        }
                    });
                    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

                    ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
                    HttpClient httpClient = new DefaultHttpClient(cm, params);
                    ArrayList<BasicHeader> headers = new ArrayList<>();
                    // Sent as a default header on every request, so connections are not kept alive
                    // between requests.
                    headers.add(new BasicHeader("Connection", "close"));
                    httpClient.getParams().setParameter("http.default-headers", headers);
                    this.httpClient = httpClient;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null until createHttpClient succeeds, and again after switchNetworkType.
     */
    protected HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Shuts down the old connections and drops the client, so the next createHttpClient builds a
     * new one on the current network; it holds the same lock as creation.
     */
    public void switchNetworkType() {
        synchronized (mLock) {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        }
    }

    /**
     * Counts tag keys that start with actId + "_" (or every non-empty key when actId is null),
     * then adds the file ids that no key matched. It removes matched ids from the caller's fileIds
     * list. Example: keys {"5_10","6_11"}, actId 5, fileIds [10,12] gives one matching tag; "5_10"
     * ends with "_10", so 10 is removed and 12 remains, for a total of 2. An exception returns the
     * count so far.
     */
    protected static int getActivityCount(List<Long> fileIds, Map<String, Integer> ftags, Long actId) {
        int count = 0;
        if (ftags == null) {
            return count;
        }
        try {
            List<Long> actFileIds = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : ftags.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey())) {
                    if (actId == null || entry.getKey().startsWith(actId + "_")) {
                        count++;
                    }
                    Long fileId = findMatchingId(fileIds, entry.getKey());
                    if (fileId != null) {
                        actFileIds.add(fileId);
                    }
                }
            }
            if (fileIds != null) {
                fileIds.removeAll(actFileIds);
                count += fileIds.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns the first id whose text equals the key or ends the key after an underscore; for
     * example, key "5_10" matches id 10. Null ids are skipped, and the result is null when nothing
     * matches or the list is null or empty.
     */
    private static Long findMatchingId(List<Long> fileIds, String key) {
        Long fileId = null;
        if (fileIds == null || fileIds.isEmpty()) {
            return fileId;
        }
        for (Long localId : fileIds) {
            if (localId != null && (key.equals(String.valueOf(localId)) || key.endsWith("_" + localId))) {
                fileId = localId;
                break;
            }
        }
        return fileId;
    }

    /**
     * Exact, case-sensitive match, unlike the case-insensitive farm check in the constructor.
     */
    protected boolean isFileFarm() {
        return TextUtils.equals("file", farm);
    }

    /**
     * Clears the cached fetch time, so the next getServerHost skips the one-day reuse and asks the
     * server again.
     */
    public void changeHost(){
        BTEngine.singleton().getSpMgr().removeUploadServerGetTime();
    }

    /**
     * Success means a 2xx status, and error code 1007 is attached to every event. A second,
     * API-level event is sent only when a response exists and its rc is not 0.
     */
    protected void addLog(QbbNetHitBuilder builder, String url, int statusCode, CommonRes commonRes,
                          String errorInfo, long size, String otherInfo, int tryCount) {
        if (builder != null) {
            boolean success = statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE;
            builder.ok(success)
                    .loadBytes(size)
                    .statusCode(statusCode)
                    .errorCode(1007)
                    .property("Network_Request_Type", "Upload")
                    .property("Url", url)
                    .property("error_url", url)
                    .property("other_info", otherInfo)
                    .property("tryCount", tryCount + "");
            if (commonRes != null) {
                builder.property("Rc", String.valueOf(commonRes.getRc()));
            }
            AliAnalytics.logNetworkEvent(builder, "Upload",
                    statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE);
            if (commonRes == null || commonRes.getRc() == 0) {
                return;
            }
            QbbApiHitBuilder qbbApiHitBuilder = new QbbApiHitBuilder();
            qbbApiHitBuilder.url(url)
                    .statusCode(statusCode)
                    .bodySize(size)
                    .errorInfo(errorInfo)
                    .otherInfo(otherInfo);
            qbbApiHitBuilder.rcCode(commonRes.getRc());
            AliAnalytics.logNetworkEvent(qbbApiHitBuilder);
        }
    }

    /**
     * Opens uploadPath in append mode and writes blocks in list order, so any bytes already in the
     * file stay in front. It stops at the first block that fails. A null block is skipped and
     * keeps the previous result. One 100 KB buffer is reused for every block, and a failure
     * part-way leaves the bytes already written in place.
     */
    public boolean assemblyFileFromBlocks(ArrayList<FileBlock> blocks, String uploadPath){
        if(blocks == null || blocks.isEmpty()){
            UploadLogger.upload(mLocalFile, "3_33", "assemblyFileFromBlocks failed, blocks empty");
            return false;
        }
        int i;
        byte[] buf = new byte[100 * 1024];
        FileBlock block;
        FileOutputStream ostream = null;
        boolean result = true;
        try {
            ostream = new FileOutputStream(uploadPath, true);
            for(i = 0; i < blocks.size(); i++){
                block = blocks.get(i);
                if(block != null){
                    boolean useMemory = block.useMemory == 1;
                    result = writeBlock(ostream, block, buf);
                }
                if(!result){
                    break;
                }
            }
            // Runs after a normal loop exit or after a break on a failed block.
            ostream.flush();
        } catch (Exception e) {
            result = false;
            UploadLogger.upload(mLocalFile, "3_34", "assemblyFileFromBlocks failed, exception : " + e.getMessage());
        }finally {
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Two modes. When useMemory is 1, it reads size bytes of srcPath starting at startPos.
     * Otherwise it copies the whole file at indexPath. Example of a slice: size 250 KB with a 100
     * KB buffer writes 100, then 100, then only the remaining 50 of the third read; size becomes
     * -50 and the loop stops.
     */
    private boolean writeBlock(FileOutputStream ostream, FileBlock block, byte[] buf) {
        String srcPath = block.srcPath;
        String providePath = block.indexPath;
        boolean useMemory = block.useMemory == 1;
        long size = block.size;

        FileInputStream fis = null;
        try {
            if(!useMemory){
                fis = new FileInputStream(providePath);
            }else{
                fis = new FileInputStream(srcPath);
            }
            // A source that reports no available bytes, such as an empty file, counts as a failed
            // block.
            if(fis.available() <= 0){
                UploadLogger.upload(mLocalFile, "3_35", "writeBlock fis.available() <= 0");
                return false;
            }
            if(useMemory){
                // Moves to the start of the block's slice inside the shared source file.
                fis.skip(block.startPos);
            }
            int count = 0;
            while ((count = fis.read(buf)) > 0){
                if(!useMemory){
                    ostream.write(buf, 0, count);
                }else{
                    if(count <= size){
                        ostream.write(buf, 0, count);
                    }else{
                        ostream.write(buf, 0, (int) size);
                    }
                    size -= count;
                    if(size <= 0){
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any read or write error fails the block without logging; the stream is still closed
            // in finally.
            return false;
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Clears mRunning before calling the listener, so isRunning is already false inside the
     * callback.
     */
    protected void notifyFileUploadDone(LocalFileData localFileData, FileDataRes res, String srcfile){
        mRunning = false;
        if(mListener != null){
            mListener.onFileUploadDone(localFileData, res, srcfile);
        }
    }

    /**
     * Sets mHost and returns true when the host is unchanged or the old host is kept as a
     * fallback; it returns false when the server named a different host. The cached host is reused
     * without a request only if it is non-empty and less than 86400000 ms (24 h) old.
     */
    protected boolean getServerHost() {
        CloudCommandUtils.UrlRet urlRet = null;
        UploadServerRes uploadServerRes = null;
        String host = null;
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        String oldHost = spMgr.getUploadServerHost();
        long oldTime = spMgr.getUploadServerGetTime();
        long curTime = System.currentTimeMillis();

        // reuse the cached host for one day
        if (curTime - oldTime < 86400000L) {
            BTLog.d("qbb6", "getServerHost: in one day, + oldHost = " + oldHost);
            if (!TextUtils.isEmpty(oldHost)) {
                mHost = oldHost;
                return true;
            }
        }
        try {
            // Builds the host-query URL; urlRet tells whether HTTP DNS replaced the host and keeps
            // the original name.
            urlRet = CloudCommandUtils.getFileConnectUrl(FileHostUtils.getFileHost(true, true, false), "/file/upload/server/get");
            String url = urlRet.url;
            Request2 request2 = new Request2(url);
            ArrayMap<String, Object> others = new ArrayMap(5);
            // Passes the HTTP DNS flag and original host along with the request through its others
            // map.
            others.put("key_usedns", urlRet.useHttpDns);
            if (!TextUtils.isEmpty(urlRet.oriHost)) {
                others.put("key_ori_host", urlRet.oriHost);
            }
            request2.setOthers(others);

            //创建请求的参数
            ArrayMap<String, Object> params = new ArrayMap<String, Object>();
            request2.setParams(params);
            request2.setNewHttp(DWBTimeSwitcher.isHttpUrlConnection());
            //添加请求头
            new AddHeadersRequestInterceptor().intercept(request2);
            //添加请求参数
            new AddParamsRequestInterceptor().intercept(request2);

            //签名请求
            new SignRequestInterceptor().intercept(request2);

            if (Utils.DEBUG) {
                BTLog.d("ApiReq", request2.toString());
            }

            String result = null;
            // The switcher chooses the stack; only the Apache path sets the Host header by hand,
            // from urlRet.
            if (request2.isNewHttp()) {
                createOkHttpClient();
                Response2 response2_1 = mOkHttpClient.doingRequest(request2);
                if (response2_1 != null) {
                    if (response2_1.isSuccess()) {
                        result = response2_1.getBodyString();
                    } else {
                        //请求失败了
                        Throwable throwable = response2_1.getThrowable();
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                    }
                }
            } else {
                createHttpClient();
                HttpGet httpGet = new HttpGet(request2.getCompleteUrl());
                httpGet.setHeader("Accept", "application/json");
                if (urlRet.useHttpDns && urlRet.oriHost != null){
                    httpGet.setHeader("Host", urlRet.oriHost);
                }
                HttpClient httpClient = getHttpClient();
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler throws for a status of 300 or above; the catch below then
                // falls back to the old host.
                result = httpClient.execute(httpGet, responseHandler);
            }

            if (Utils.DEBUG) {
                BTLog.d("ApiRes", "getServerHost responseBody = " + result);
            }

            Gson gson = GsonUtil.createGson();
            // A null or failed body yields a null or non-zero-rc result and takes the else branch
            // to the old host.
            uploadServerRes = gson.fromJson(result, UploadServerRes.class);
            if (uploadServerRes != null && uploadServerRes.getRc() == 0) {
                // The fetch time is refreshed whenever rc is 0, even if no server name came back.
                spMgr.updateUploadServerGetTime();
                if (uploadServerRes.getServer() != null) {
                    if (!TextUtils.isEmpty(uploadServerRes.getServer().getServer())) {
                        host = uploadServerRes.getServer().getServer();
                        spMgr.updateUploadServerHost(host);
                    }
                    BTLog.d("qbb6", "getServerHost: rc = ok, host = " + host + ", area : " + uploadServerRes.getServer().getArea());
                }
            } else {
                host = oldHost;
            }
        } catch (Exception e) {
            e.printStackTrace();
            BTLog.d("qbb6", "getServerHost: Exception host = " + oldHost);
            host = oldHost;
        } finally {
            // Runs on every path; a failure counts against the HTTP DNS host only when no response
            // was parsed.
            reportFail(uploadServerRes, urlRet);
        }
        // Example: with old host "a" and a reply that has rc 0 but no server, host is still null,
        // so "a" is kept and the method returns true. A reply naming "b" sets mHost to "b" and
        // returns false. If both are null, mHost is null and the result is true.
        if (TextUtils.isEmpty(host) && !TextUtils.isEmpty(oldHost)) {
            host = oldHost;
            mHost = host;
            return true;
        }

        mHost = host;

        return TextUtils.equals(oldHost, host);
    }
    public static void deleteTempFile(LocalFileData localFile) {
        deleteTempFile(localFile, false);
    }

    /**
     * Looks up the file's rows in the current block table, deletes the folder named after the
     * first block's fileId, then deletes the rows. deleteOld also clears the older table, whose
     * folders are named by uploadTag. The lookup must return a non-null list.
     */
    public static void deleteTempFile(LocalFileData localFile, boolean deleteOld) {
        if (localFile == null) return;
        String uploadPath = localFile.getUploadTempPath();
        BlockUploadDBAdapter blockUploadDBAdapter = BlockUploadDBAdapter.Instance();
        TableBlockUpload tableBlockUpload = TableBlockUpload.Instance();
        ArrayList<FileBlock> blocks = tableBlockUpload.getFileBlocks(blockUploadDBAdapter, uploadPath);
        int size = blocks.size();
        if(size > 0 ){
            long fileId = blocks.get(0).fileId;
            File file = new File(getTempPath(fileId));
            FileUtils.deleteFolder(file);
            tableBlockUpload.delete(blockUploadDBAdapter, uploadPath);
        }
        if (deleteOld) {
            deleteTempFileV1(localFile);
        }

    }

    public static void deleteTempFileV1(LocalFileData localFile) {
        if (localFile == null) return;
        String uploadPath = localFile.getUploadTempPath();
        TableBlockUploadV1 v1 = TableBlockUploadV1.Instance();
        BlockUploadDBAdapter blockUploadDBAdapter = BlockUploadDBAdapter.Instance();
        ArrayList<FileBlock> blocks = v1.getFileBlocks(blockUploadDBAdapter, uploadPath);
        int size = blocks.size();
        if(size > 0){
            String fileTag = blocks.get(0).uploadTag;
            File file = new File(getTempPath(fileTag));
            FileUtils.deleteFolder(file);
            v1.delete(blockUploadDBAdapter, uploadPath);
        }
    }

    /**
     * Folder layout is <upload cache dir>/block_upload/<fileId>.
     */
    public static String getTempPath(long fileId){
        File tempFolder = new File(FileConfig.getUploadCacheDir(),
                "block_upload");
        File file = new File(tempFolder, Long.toString(fileId));
        return file.getAbsolutePath();
    }

    /**
     * Same folder root as the id variant, with the upload tag as the folder name.
     */
    public static String getTempPath(String uploadTag){
        File tempFolder = new File(FileConfig.getUploadCacheDir(),
                "block_upload");
        File file = new File(tempFolder, uploadTag);
        return file.getAbsolutePath();
    }

    /**
     * Same cleanup as deleteTempFile, but the rows go first and a null or empty lookup result is
     * tolerated.
     */
    protected static void deleteDBOrFileCache(String uploadPath) {
        TableBlockUpload tableBlockUpload = TableBlockUpload.Instance();
        BlockUploadDBAdapter blockUploadDBAdapter = BlockUploadDBAdapter.Instance();
        ArrayList<FileBlock> blocks = tableBlockUpload.getFileBlocks(blockUploadDBAdapter, uploadPath);
        BTLog.i("MultiPartFileUpload", "deleteDBOrFileCache enter " + ArrayUtils.getSize(blocks) + ", \n uploadPath : " + uploadPath);
        if (ArrayUtils.isNotEmpty(blocks)) {
            tableBlockUpload.delete(blockUploadDBAdapter, uploadPath);
            FileBlock fileBlock = blocks.get(0);
            File file = new File(getTempPath(fileBlock.fileId));
            FileUtils.deleteFolder(file);
            BTLog.i("MultiPartFileUpload", "deleteDBOrFileCache: fileId = " + fileBlock.fileId);
        }
    }

    /**
     * Older-table variant of deleteDBOrFileCache: the folder is named by the first block's
     * uploadTag instead of its fileId.
     */
    protected static void deleteDBOrFileCacheV1(String uploadPath) {
        TableBlockUploadV1 tableBlockUpload = TableBlockUploadV1.Instance();
        BlockUploadDBAdapter blockUploadDBAdapter = BlockUploadDBAdapter.Instance();
        ArrayList<FileBlock> blocks = tableBlockUpload.getFileBlocks(blockUploadDBAdapter, uploadPath);
        BTLog.i("MultiPartFileUpload", "deleteDBOrFileCacheV1 enter " + ArrayUtils.getSize(blocks) + ", \n uploadPath : " + uploadPath);
        if (ArrayUtils.isNotEmpty(blocks)) {
            tableBlockUpload.delete(blockUploadDBAdapter, uploadPath);
            FileBlock fileBlock = blocks.get(0);
            File file = new File(getTempPath(fileBlock.uploadTag));
            FileUtils.deleteFolder(file);
            BTLog.i("MultiPartFileUpload", "deleteDBOrFileCacheV1: uploadTag = " + fileBlock.uploadTag);
        }
    }
    /**
     * Data counts as invalid when the data, its secret or its fid is null.
     */
    protected boolean isInValidFileData(FileData fileData){
        return fileData == null || fileData.getSecret() == null
                || fileData.getFid() == null;
    }

    /**
     * The file must be non-null; a path that is missing or is a directory counts as invalid.
     */
    protected boolean isInvalidFile(File uploadFile){
        return !uploadFile.exists() || !uploadFile.isFile();
    }

    /**
     * Takes the status code from any response; the body is kept only on success and the throwable
     * only on failure. A null response leaves statusCode at -1 with no throwable.
     */
    protected UploadAPIResult callOkHttpRequest(Request2 request2) {
        UploadAPIResult uploadResult = new UploadAPIResult();
        createOkHttpClient();
        Response2 response2 = mOkHttpClient.doingRequest(request2);
        if (response2 != null) {
            uploadResult.statusCode = response2.getHttpCode();
            if(response2.isSuccess()){
                String responseBody = response2.getBodyString();
                uploadResult.responseBody = responseBody;
            }else {
                //请求失败了
                Throwable throwable = response2.getThrowable();
                if (throwable != null) {
                    throwable.printStackTrace();
                }
                uploadResult.throwable = throwable;
            }
        }
        return uploadResult;
    }

    /**
     * Posts with no body. Global headers are copied, skipping empty names or values, and a failure
     * on one header is ignored. A status of 300 or above makes handleResponse throw, so the caller
     * gets an exception rather than this result.
     */
    protected UploadAPIResult callHttpClientRequest(Request2 request2, CloudCommandUtils.UrlRet urlRet) throws Exception{
        UploadAPIResult uploadResult = new UploadAPIResult();
        createHttpClient();
        HttpPost httpPost = new HttpPost(request2.getCompleteUrl());
        ArrayMap<String, String> headers = HttpGlobalConfig.getInstance().getGlobalHeaders();
        if (headers != null && !headers.isEmpty()) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                try {
                    String name = headers.keyAt(i);
                    String value = headers.valueAt(i);
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                        // setHeader replaces any earlier header with the same name, so the Accept
                        // and Host headers below override global values of the same name.
                        httpPost.setHeader(name, value);
                    }
                } catch (Exception e) {
                }
            }
        }
        httpPost.setHeader("Accept", "application/json");
        if (urlRet.useHttpDns && urlRet.oriHost != null){
            httpPost.setHeader("Host", urlRet.oriHost);
        }
        HttpClient httpClient = getHttpClient();
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        HttpResponse httpResponse = httpClient.execute(httpPost);
        if (httpResponse != null && httpResponse.getStatusLine() != null) {
            uploadResult.statusCode = httpResponse.getStatusLine().getStatusCode();
        }
        String result = responseHandler.handleResponse(httpResponse);
        uploadResult.responseBody = result;
        return uploadResult;
    }

    /**
     * The event's ok flag needs exactly 200, while the analytics success flag accepts any 2xx. The
     * response text is attached only when the call returned 2xx with a non-zero rc, and okhttp
     * stays "false" when request2 is null.
     */
    protected void logQbbNet(QbbNetHitBuilder builder, int statusCode, String url, String response,
                             Throwable throwable, Request2 request2, int rc) {
        if (builder != null) {
            builder.property("Network_Request_Type", "Upload");
            builder.ok(statusCode == HttpURLConnection.HTTP_OK).statusCode(statusCode)
                    .property("Url", url)
                    .property("Rc", String.valueOf(rc));
            String okhttp = "false";
            if (request2 != null) {
                boolean newHttp = request2.isNewHttp();
                okhttp = newHttp ? "true" : "false";
                if (rc != 0 && statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    builder.property("response", response);
                }
            }
            builder.property("okhttp", okhttp);

            if (throwable != null) {
                builder.property("other_info", throwable.getMessage());
            }
            ApiNetLogListener.addHttpDNSLog(builder, request2);

            AliAnalytics.logNetworkEvent(builder, "Upload",
                    statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE);
        }
    }
    /**
     * Reports only when the network is up, no result was parsed and HTTP DNS replaced a known
     * original host; the failure is counted against that original host name.
     */
    protected void reportFail(CommonRes commonRes, CloudCommandUtils.UrlRet urlRet) {
        boolean isAvailable = BTNetWorkUtils.networkIsAvailable(BTEngine.singleton().getContext());
        if (isAvailable && commonRes == null && urlRet != null && urlRet.useHttpDns && urlRet.oriHost != null) {
            FailCountDegradationFilter.getInstance().reportFail(urlRet.oriHost);
        }
    }

    /**
     * With HTTP DNS and a known original host, the certificate is checked against that name
     * instead of the connected address; otherwise it uses the connection's hostname. Both cases go
     * through the platform default verifier.
     */
    private static HostnameVerifier buildUploadHostnameVerifier(final boolean useHttpDns, final String oriHost) {
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                String host = (useHttpDns && oriHost != null) ? oriHost : hostname;
                return defaultVerifier.verify(host, session);
            }
        };
    }

    /**
     * multiPart uploads one block, identified by blockIndex within totalSize; otherwise the whole
     * file is sent. Both variants use the same Host header, DNS resolver and hostname verifier. An
     * error carried in the response is rethrown, a non-String body is dropped, and a null response
     * leaves statusCode at -1.
     */
    protected UploadAPIResult callOkHttpUpload(QbbNetHitBuilder hitBuilder, Request2 request2, CloudCommandUtils.UrlRet urlRet, File file, long totalSize, int blockIndex, boolean multiPart) throws Throwable {
        UploadAPIResult uploadAPIResult = new UploadAPIResult();
        hitBuilder.property("okhttp", "true");
        final boolean useHttpDns = urlRet.useHttpDns;
        final String oriHost = urlRet.oriHost;
        FileUploadOkHttpUtil fileUploadOkHttpUtil = null;
        if(multiPart){
            fileUploadOkHttpUtil = new FileUploadOkHttpUtil(request2.getCompleteUrl(), file, blockIndex, totalSize) {
                @Override
                public HashMap<String, String> customHeaders() {
                    // Without HTTP DNS no extra header is sent and the request's own host is used.
                    if (useHttpDns && oriHost != null) {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Host", oriHost);
                        return headers;
                    } else {
                        return null;
                    }
                }

                @Override
                public Dns customDNS() {
                    return OkHttpDns.getInstance();
                }

                @Override
                public HostnameVerifier customHostnameVerifier() {
                    return FileUploadBaseRunnable.buildUploadHostnameVerifier(useHttpDns, oriHost);
                }
            };
        }else {
            fileUploadOkHttpUtil = new FileUploadOkHttpUtil(request2.getCompleteUrl(), file) {
                @Override
                public HashMap<String, String> customHeaders() {
                    if (useHttpDns && oriHost != null) {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Host", oriHost);
                        return headers;
                    } else {
                        return null;
                    }
                }

                @Override
                public Dns customDNS() {
                    return OkHttpDns.getInstance();
                }

                @Override
                public HostnameVerifier customHostnameVerifier() {
                    return FileUploadBaseRunnable.buildUploadHostnameVerifier(useHttpDns, oriHost);
                }
            };
        }
        com.dw.cloudcommand.upload.HttpResponse httpResponse = null;
        try {
            // The finally block runs the progress hook whether the upload returns or throws.
            httpResponse = fileUploadOkHttpUtil.upload();
        } finally {
            notifyUploadProgress();
        }
        if (httpResponse != null) {
            Throwable throwable1 = httpResponse.getThrowable();
            if (throwable1 != null) {
                throw throwable1;
            }
            uploadAPIResult.statusCode = httpResponse.getStatusCode();
            Object responseBody = httpResponse.getResponseBody();
            if (responseBody instanceof String) {
                uploadAPIResult.responseBody = (String) responseBody;
            }
        }
        return uploadAPIResult;
    }

    /**
     * The body is registered before the request so cancel() can abort it mid-transfer, and it
     * stays registered after return until removeFileBody is called. A status of 300 or above makes
     * handleResponse throw after the status was read.
     */
    protected UploadAPIResult callHttpClientUpload(QbbNetHitBuilder hitBuilder, Request2 request2, CloudCommandUtils.UrlRet urlRet, FileBodyEx file) throws Throwable{
        hitBuilder.property("okhttp", "false");
        UploadAPIResult uploadAPIResult = new UploadAPIResult();
        createHttpClient();
        HttpPost httpPost = new HttpPost(request2.getCompleteUrl());

        HttpEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        addFileBody(file);
        ((MultipartEntity) entity).addPart("file", file);
        httpPost.setEntity(entity);

        ArrayMap<String, String> headers = HttpGlobalConfig.getInstance().getGlobalHeaders();
        if (headers != null && !headers.isEmpty()) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                try {
                    String name = headers.keyAt(i);
                    String value = headers.valueAt(i);
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                        httpPost.setHeader(name, value);
                    }
                } catch (Exception e) {
                }
            }
        }
        httpPost.setHeader("Accept", "application/json");
        if (urlRet.useHttpDns && urlRet.oriHost != null){
            httpPost.setHeader("Host", urlRet.oriHost);
        }

        HttpClient httpClient = getHttpClient();
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httpPost);
        } finally {
            notifyUploadProgress();
        }
        if (httpResponse != null && httpResponse.getStatusLine() != null) {
            uploadAPIResult.statusCode = httpResponse.getStatusLine().getStatusCode();
        }
        String result = responseHandler.handleResponse(httpResponse);
        uploadAPIResult.responseBody = result;
        return uploadAPIResult;
    }
    /**
     * Logs only failures, meaning no response or a non-zero rc, and only for activity files. rc
     * 1006 is logged only while the user is logged in. failedRc stands in for the rc when no
     * response exists.
     */
    protected void logUploadResult(CommonRes commonRes, File file, long fileSize, long costTime,
                                   int failedRc, long actId, boolean needLog) {
        if (commonRes == null || commonRes.getRc() != 0) {
            if (mLocalFile != null && mLocalFile.isActivity() && (commonRes == null
                    || commonRes.getRc() != 1006 || BTEngine.singleton().isLogin())) {
                HashMap<String, String> customParams = new HashMap<>(1);
                customParams.put("FileSize", fileSize + "");
                if (file != null) {
                    customParams.put("uploadPath", file.getAbsolutePath());
                }
                AliAnalytics.logFileUploadError(mLocalFile, actId, costTime,
                        mLocalFile.getServerHost(),
                        commonRes == null ? failedRc : commonRes.getRc(), "BlockUpload",
                        customParams, mFarmType, needLog);
                UploadLogger.upload(mLocalFile, "3_9", "rc=" + (commonRes == null ? failedRc : commonRes.getRc())+ ", FileSize=" + fileSize);

            }
        }
    }

    /**
     * Same rules as the long-id overload; only the type of the activity id differs.
     */
    protected void logUploadResult(CommonRes commonRes, File file, long fileSize, long costTime,
                                   int failedRc, String actId, boolean needLog) {
        if (commonRes == null || commonRes.getRc() != 0) {
            if (mLocalFile != null && mLocalFile.isActivity() && (commonRes == null
                    || commonRes.getRc() != 1006 || BTEngine.singleton().isLogin())) {
                HashMap<String, String> customParams = new HashMap<>(1);
                customParams.put("FileSize", fileSize + "");
                if (file != null) {
                    customParams.put("uploadPath", file.getAbsolutePath());
                }
                AliAnalytics.logFileUploadError(mLocalFile, actId, costTime,
                        mLocalFile.getServerHost(),
                        commonRes == null ? failedRc : commonRes.getRc(), "BlockUpload",
                        customParams, mFarmType, needLog);
                UploadLogger.upload(mLocalFile, "3_9", "rc=" + (commonRes == null ? failedRc : commonRes.getRc())+ ", FileSize=" + fileSize);

            }
        }
    }

    /**
     * Does nothing when the host is unchanged. After a host change, any cached blocks are deleted
     * from disk and table and the caller's list is emptied, so the upload starts from scratch.
     * blocks must be non-null.
     */
    protected void checkClearBlocks(boolean sameHost, ArrayList<FileBlock> blocks){
        if (sameHost) return;
        if (blocks.size() > 0) {
            deleteTempFile(mLocalFile);
            blocks.clear();
            UploadLogger.upload(mLocalFile, "3_3", "BlockFileUploadRunnable run : host not the same, clear blocks");

        }
    }

    /**
     * Logs files no longer than BLOCK_SIZE (131072 bytes by default). A missing file reports
     * length 0 and is logged too; exceptions are only printed.
     */
    protected void logSmallVideoFile(String srcFilePath) {
        try {
            File file = new File(srcFilePath);
            if (file.length() <= BLOCK_SIZE) {
                HashMap<String, String> property = new HashMap<>();
                property.put("path", srcFilePath);
                property.put("length", String.valueOf(file.length()));
                AliAnalytics.logDev("TransBlock", "bhv_small_Video", property);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Known codec ids are turned into names; any other id is logged as "Default-" followed by the
     * number.
     */
    protected void logVideoInfo(TMediaInfo info) {
        if (info == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("width", String.valueOf(info.mVideoWidth));
        map.put("height", String.valueOf(info.mVideoHeight));
        map.put("rotate", String.valueOf(info.mVideoRotation));
        String codec = "";
        if (info.mVideoCodec == 173) {
            codec = "H265";
        } else if (info.mVideoCodec == 27) {
            codec = "H264";
        } else if (info.mVideoCodec == 4) {
            codec = "H263";
        } else if (info.mVideoCodec == 12) {
            codec = "MPEG4";
        } else {
            codec = "Default-" + info.mVideoCodec;
        }
        map.put("videoCodec", codec);
        map.put("videoBitrate", String.valueOf(info.mVideoBitrate));
        map.put("duration", String.valueOf(info.mDuration));
        AliAnalytics.logVideoInfo(map);
    }

    /**
     * Returns filepath only when a split is asked for, the video config wants one, and no non-zero
     * trim range is set; otherwise it returns null. Example: start 0 and end 5000 give null; both
     * null, or both 3000, give filepath.
     */
    protected String tryGetSrcPath(boolean needSplit, String filepath) {
        String srcPath = null;
        if (needSplit && VideoConfig.needVideoSplitter(mLocalFile)) {
            srcPath = filepath;
            Integer startPos = mLocalFile.getVideoStartPos();
            Integer endPos = mLocalFile.getVideoEndPos();
            if (startPos != null && endPos != null && (endPos - startPos) != 0) {
                srcPath = null;
            }
        }
        return srcPath;
    }
}
