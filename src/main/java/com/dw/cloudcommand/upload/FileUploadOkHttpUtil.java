/*
 * Uploads one file, file range, stream or descriptor-backed range to a URL as a single multipart
 * form part named "file" in a blocking POST, and reports the outcome as an HttpResponse. A
 * constructor records the source and lazily builds one OkHttpClient shared by all instances.
 * upload() picks a body factory by which source was set (stream first, then File, then path or
 * descriptor), adds headers, runs the call on the current thread and then closes the descriptor.
 * The body factories copy bytes in small chunks and call onFileUploadProgress after each chunk.
 * Subclasses can override that callback along with the DNS, hostname verifier and extra-header
 * hooks.
 */
package com.dw.cloudcommand.upload;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.cloudcommand.HttpGlobalConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileUploadOkHttpUtil {
    private String url;
    private InputStream inputStream;
    private String filePath;
    private ParcelFileDescriptor fileDescriptor;
    private File file;
    /**
     * Chooses between fileBody and rangeBody when file is set; the stream and descriptor
     * constructors leave it false and upload() never reads it for them.
     */
    private boolean wholeFile;
    /**
     * rangeLength is used only with file, rangeEnd only with the path or descriptor; each source
     * reads only the pair its constructor fills.
     */
    private long rangeStart;
    private long rangeLength;
    private long rangeEnd;

    /**
     * Built once by whichever instance is constructed first, so that instance's customDNS and
     * customHostnameVerifier overrides decide the DNS and verifier for every later upload.
     */
    private static OkHttpClient httpClient;


    public FileUploadOkHttpUtil(String url, File file) {
        this.url = url;
        this.file = file;
        wholeFile = true;

        // Checked again inside the class lock so that two threads constructing at once build the
        // client only one time.
        if (null == httpClient) {
            synchronized (FileUploadOkHttpUtil.class) {
                if (null == httpClient) {
                    initHttpClient();
                }
            }
        }
    }

    public FileUploadOkHttpUtil(String url, InputStream inputStream) {
        this.url = url;
        this.inputStream = inputStream;

        if (null == httpClient) {
            synchronized (FileUploadOkHttpUtil.class) {
                if (null == httpClient) {
                    initHttpClient();
                }
            }
        }
    }

    /**
     * Sends length bytes starting at byte offset start of the file; a negative start reads from
     * the file's beginning.
     */
    public FileUploadOkHttpUtil(String url, File file, long start, long length) {
        this.url = url;
        this.file = file;
        wholeFile = false;
        rangeStart = start;
        rangeLength = length;

        if (null == httpClient) {
            synchronized (FileUploadOkHttpUtil.class) {
                if (null == httpClient) {
                    initHttpClient();
                }
            }
        }
    }

    /**
     * The last argument is kept as an end offset: the body sends rangeEnd minus rangeStart bytes,
     * so start 100 with 400 sends 300 bytes. upload() closes the descriptor once the call ends.
     */
    public FileUploadOkHttpUtil(String url, String pathSAF, ParcelFileDescriptor descriptor, long start, long length) {
        this.url = url;
        filePath = pathSAF;
        fileDescriptor = descriptor;
        wholeFile = false;
        rangeStart = start;
        rangeEnd = length;

        if (null == httpClient) {
            synchronized (FileUploadOkHttpUtil.class) {
                if (null == httpClient) {
                    initHttpClient();
                }
            }
        }
    }

    /**
     * Timeouts are 20 s to connect, 90 s per write and 30 s per read. Only HTTP/1.1 is offered,
     * and plain HTTP is allowed alongside modern and compatible TLS. Retrying on connection
     * failure can make OkHttp write a body twice, which each body factory handles in its own way.
     */
    private void initHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS)
                .writeTimeout(90000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS);
        List<Protocol> protocolList = new ArrayList<>();
        protocolList.add(Protocol.HTTP_1_1);
        builder.followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .protocols(protocolList)
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));

        // A null from either hook keeps OkHttp's default.
        Dns dns = customDNS();
        if (null != dns) {
            builder.dns(dns);
        }
        HostnameVerifier hostnameVerifier = customHostnameVerifier();
        if (null != hostnameVerifier) {
            builder.hostnameVerifier(hostnameVerifier);
        }

        httpClient = builder.build();
    }

    /**
     * Runs the network call synchronously on the calling thread, so progress callbacks also arrive
     * on that thread.
     */
    public HttpResponse upload() {
        OkHttpClient client = httpClient;
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
        requestBodyBuilder.setType(MultipartBody.FORM);
        // Sources are checked in a fixed order, so an instance holding a stream ignores any file;
        // part file names for streams and descriptors are hash codes, not real file names.
        if (null != inputStream) {
            requestBodyBuilder.addFormDataPart("file", String.valueOf(inputStream.hashCode()),
                    new StreamBodyFactory(this).streamBody(MediaType.parse("multipart/form-data"), inputStream));
        } else if (null != file) {
            if (wholeFile) {
                requestBodyBuilder.addFormDataPart("file", file.getName(),
                        new FileBodyFactory(this).fileBody(MediaType.parse("multipart/form-data"), file));
            } else {
                requestBodyBuilder.addFormDataPart("file", file.getName(),
                        new FileBodyFactory(this).rangeBody(MediaType.parse("application/octet-stream"), file, rangeStart, rangeLength));
            }
        } else {
            // Starts with this object's hash, replaced by the descriptor's hash or else the path's
            // hash when one exists.
            String fileName = String.valueOf(this.hashCode());
            if (null != fileDescriptor) {
                fileName = String.valueOf(fileDescriptor.hashCode());
            } else if (null != filePath) {
                fileName = String.valueOf(filePath.hashCode());
            }
            // toRequestBody throws NullPointerException here when neither a path nor a descriptor
            // was given, before any request is sent.
            requestBodyBuilder.addFormDataPart("file", fileName,
                    new FileDescriptorBodyFactory(this, filePath, fileDescriptor, rangeStart, rangeEnd).toRequestBody());
        }
        RequestBody requestBody = requestBodyBuilder.build();

        Request.Builder requestBuilder = new Request.Builder().url(url).post(requestBody);
        // Global headers go first. header() replaces earlier values of the same name, so the fixed
        // headers below override a global Accept, and customHeaders() overrides both. Empty names
        // or values are skipped, and a failing entry is dropped without stopping the loop.
        ArrayMap<String, String> headers = HttpGlobalConfig.getInstance().getGlobalHeaders();
        if (null != headers && !headers.isEmpty()) {
            for (int i = 0, count = headers.size(); i < count; i++) {
                try {
                    String headName = headers.keyAt(i);
                    String headValue = headers.valueAt(i);
                    if (!TextUtils.isEmpty(headName) && !TextUtils.isEmpty(headValue)) {
                        requestBuilder.header(headName, headValue);
                    }
                } catch (Exception ignore) {

                }

            }
        }
        // Connection: close asks the server to drop the connection after this response, so each
        // upload opens a fresh one.
        requestBuilder
                .header("Accept", "application/json")
                .header("Cache-Control", "no-cache")
                .header("Connection", "close");
        HashMap<String,String> herders = customHeaders();
        if (null != herders) {
            for (String key : herders.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    String value = herders.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        requestBuilder.header(key, value);
                    }
                }
            }
        }
        Request request = requestBuilder.build();

        String response = null;
        Response okResponse = null;
        IOException exception = null;
        try {
            // Only IOException is caught here; other exceptions propagate to the caller of
            // upload().
            okResponse = client.newCall(request).execute();
            ResponseBody responseBody = okResponse.body();
            if (null != responseBody) {
                // string() reads the whole response body into memory.
                response = responseBody.string();
            }
        } catch (IOException e) {
            e.printStackTrace();
            exception = e;
        }
        // Runs after success and after an IOException alike, so the caller cannot reuse the
        // descriptor afterwards.
        if (null != fileDescriptor) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Any HTTP reply counts as resultCode 0, including 4xx and 5xx, so callers must check
        // statusCode. For example, a 500 reply with body "err" yields (0, 500, "err").
        if (null != okResponse) {
            int code = okResponse.code();
            try {
                okResponse.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new HttpResponse(0, code, response);
        } else {
            // Because the variable is typed IOException, this selects the Throwable constructor,
            // so getThrowable() holds the failure and the response body stays null.
            return new HttpResponse(-1, -1, exception);
        }
    }

    /**
     * Subclass hook, read only while the shared client is first built; null keeps the system
     * resolver.
     */
    protected Dns customDNS() {
        return null;
    }

    /**
     * Subclass hook, read only while the shared client is first built; null keeps OkHttp's default
     * verifier.
     */
    protected HostnameVerifier customHostnameVerifier() {
        return null;
    }

    /**
     * Read on every upload(); its entries override same-named global and fixed headers, and empty
     * keys or values are skipped.
     */
    protected HashMap<String, String> customHeaders() {
        return null;
    }

    /**
     * Called after every chunk with the total and the bytes sent so far; total is -1 for a stream
     * whose available() threw. A body that is written again restarts its count.
     */
    protected void onFileUploadProgress(long total, long current) {

    }

    /**
     * Builds bodies that reopen the java.io.File on every writeTo, so OkHttp can resend them on a
     * retry or redirect.
     */
    static class FileBodyFactory {
        private FileUploadOkHttpUtil uploader;

        FileBodyFactory(FileUploadOkHttpUtil uploader) {
            this.uploader = uploader;
        }

        /*
         * 将待上传的文件内指定的区间转化成requestBody
         */
        RequestBody rangeBody(final MediaType mediaType, final File file, final long start, final long length) {
            if (file == null) {
                throw new NullPointerException("file == null");
            }

            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return mediaType;
                }

                @Override
                public long contentLength() {
                    return length;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    RandomAccessFile raf = new RandomAccessFile(file, "r");
                    try {
                        long pos = 0;
                        // A negative start skips the seek, so reading begins at offset 0.
                        if (start >= 0) {
                            raf.seek(start);
                        }

                        long remain = length - pos;
                        int bufferSize = 4096;
                        // Each read asks for at most 4096 bytes and never more than what remains
                        // of the range. For example, length 10000 is read as 4096, 4096, then
                        // 1808.
                        int realLength = (int) ((remain > bufferSize) ? bufferSize : remain);
                        byte[] buffer = new byte[4096];
                        int readCount = -1;
                        long position = 0;

                        while (true) {
                            readCount = raf.read(buffer, 0, realLength);

                            // Stops early if the file ends before the range does.
                            if (readCount == -1) {
                                break;
                            }
                            sink.write(buffer, 0, readCount);
                            position += readCount;
                            if (null != uploader) {
                                uploader.onFileUploadProgress(contentLength(), position);
                            }

                            remain = length - position;
                            realLength = (int) ((remain > bufferSize) ? bufferSize : remain);
                            if (remain <= 0) {
                                break;
                            }

                        }

                        sink.flush();
                    } finally {
                        if (null != raf) {
                            try {
                                raf.close();
                            } catch (Exception ignore) {
                            }
                        }

                    }


                }
            };
        }

        /**
         * Sends the whole file in reads of up to 2048 bytes through Okio; contentLength is the
         * file's size at the moment it is asked.
         */
        RequestBody fileBody(final MediaType mediaType, final File file) {
            if (file == null) {
                throw new NullPointerException("file == null");
            }

            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return mediaType;
                }

                @Override
                public long contentLength() {
                    return file.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    long totalBytesRead = 0;
                    Source source = Okio.source(file);
                    try {
                    long readCount = 0;
                    Buffer buffer = new Buffer();

                    // source.read moves up to 2048 bytes into buffer and sink.write drains exactly
                    // that count, so buffer does not grow between reads.
                    while ((readCount = source.read(buffer, 2048)) != -1) {
                        sink.write(buffer, readCount);
                        totalBytesRead += readCount;
                        if (null != uploader) {
                            uploader.onFileUploadProgress(contentLength(), totalBytesRead);
                        }
                    }
                    sink.flush();
                    } finally {
                    if (null != source) {
                        try {
                            source.close();
                        } catch (Exception ignore) {

                        }
                    }
                    }

                }
            };
        }
    }

    /**
     * Builds a body from a path or a ParcelFileDescriptor, preferring the descriptor; it sends
     * rangeEnd minus rangeStart bytes starting at rangeStart.
     */
    static class FileDescriptorBodyFactory {
        private String filePath;
        private ParcelFileDescriptor fileDescriptor;
        private long rangeStart;
        private long rangeEnd;
        /**
         * Set after the first descriptor write so that later writes move the channel back to the
         * range start instead of skipping from wherever the last write stopped.
         */
        private boolean written;
        private FileUploadOkHttpUtil uploader;

        public FileDescriptorBodyFactory(FileUploadOkHttpUtil uploader, String path, ParcelFileDescriptor descriptor, long start, long end) {
            this.uploader = uploader;
            filePath = path;
            fileDescriptor = descriptor;
            rangeStart = start;
            rangeEnd = end;
        }

        /**
         * For example, start 0 and end 1024 gives 1024 bytes, which are read as a single 1024-byte
         * chunk.
         */
        private long length() {
            return rangeEnd - rangeStart;
        }

        private void writeFromDescriptor(BufferedSink sink) throws IOException {
            try {
                // The descriptor stays open, as OkHttp writes the body again on a retry or a
                // redirect; upload() closes it once the call is over. A second write goes back to
                // the range's start.
                InputStream in = new FileInputStream(fileDescriptor.getFileDescriptor());
                if (written) {
                    ((FileInputStream) in).getChannel().position(Math.max(rangeStart, 0));
                } else if (rangeStart >= 0) {
                    // skip counts from the descriptor's current offset, which is where the first
                    // write begins; a negative start reads from that offset unchanged.
                    in.skip(rangeStart);
                }
                written = true;
                long pos = 0;
                long length = this.length();
                long remain = length - pos;
                int bufferSize = 1024;
                int realLength = (int) ((remain > bufferSize) ? bufferSize : remain);
                // The buffer is sized to the first read, at most 1024 bytes; later reads never ask
                // for more than that.
                byte[] buffer = new byte[realLength];
                int readCount = -1;
                long position = 0;

                while (true) {
                    readCount = in.read(buffer, 0, realLength);
                    if (readCount == -1) {
                        break;
                    }
                    sink.write(buffer, 0, readCount);
                    position += readCount;
                    if (null != uploader) {
                        uploader.onFileUploadProgress(length, position);
                    }

                    remain = length - position;
                    realLength = (int) ((remain > bufferSize) ? bufferSize : remain);
                    if (remain <= 0) {
                        break;
                    }

                }
                sink.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown so OkHttp fails the call and upload() returns resultCode -1.
                throw e;
            }
        }

        /**
         * Reopens the file by path on every write, so a resent body starts at rangeStart again.
         */
        private void writeFromPath(BufferedSink sink) throws IOException {

            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(filePath, "r");
            } catch (Exception e) {
                e.printStackTrace();
                // Non-IO failures, such as a SecurityException, are wrapped so the call fails
                // through the IOException path that upload() handles.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }

            try {
                long pos = 0;
                if (rangeStart >= 0) {
                    raf.seek(rangeStart);
                }

                long length = this.length();
                long remain = length - pos;
                int bufferSize = 1024;
                int realLength = (int) ((remain > bufferSize) ? bufferSize : remain);
                byte[] buffer = new byte[1024];
                int readCount = -1;
                long position = 0;

                while (true) {
                    readCount = raf.read(buffer, 0, realLength);

                    if (readCount == -1) {
                        break;
                    }
                    sink.write(buffer, 0, readCount);
                    position += readCount;
                    if (null != uploader) {
                        uploader.onFileUploadProgress(length, position);
                    }
                    remain = length - position;
                    realLength = (int) ((remain > bufferSize) ? bufferSize : remain);
                    if (remain <= 0) {
                        break;
                    }

                }

                sink.flush();
            } catch (Exception e) {
                e.printStackTrace();
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            } finally {
                if (null != raf) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        /**
         * Throws when neither source is set. contentLength is not overridden, so it stays -1 and
         * OkHttp sends the multipart body without a known length.
         */
        RequestBody toRequestBody() {
            if (filePath == null && (fileDescriptor == null)) {
                throw new NullPointerException("filePath and fileDescriptor is null");
            }

            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/octet-stream");
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    if (null != fileDescriptor) {
                        writeFromDescriptor(sink);
                    } else {
                        writeFromPath(sink);
                    }
                }
            };
        }
    }

    /**
     * Wraps an InputStream that can be written only once and is closed after that write.
     */
    static class StreamBodyFactory {
        private InputStream stream;
        private long totalLength = -1;
        private long bytesWritten;
        private boolean consumed;
        private FileUploadOkHttpUtil uploader;

        public StreamBodyFactory(FileUploadOkHttpUtil uploader) {
            this.uploader = uploader;
        }

        RequestBody streamBody(final MediaType mediaType, final InputStream in) {
            if (in == null) {
                throw new NullPointerException("in == null");
            }

            stream = in;
            try {
                // available() only estimates the readable bytes, so totalLength serves as a
                // progress hint; it stays -1 if the call throws.
                totalLength = stream.available();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return mediaType;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // A second write, as on a retry or redirect, fails here because the stream was
                    // already read and closed; upload() then returns resultCode -1.
                    if (consumed) {
                        throw new IOException("stream already consumed");
                    }
                    consumed = true;
                    try {
                        byte[] bytes = new byte[1024];
                        int writedCount = 0;
                        while ((writedCount = stream.read(bytes)) != -1) {
                            sink.write(bytes, 0, writedCount);
                            bytesWritten = bytesWritten + writedCount;
                            if (null != uploader) {
                                uploader.onFileUploadProgress(totalLength, bytesWritten);
                            }

                        }
                        sink.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    } finally {
                        // Closed whether writing succeeded or not, so the caller's stream cannot
                        // be used after upload().
                        if (null != stream) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            };
        }
    }
}
