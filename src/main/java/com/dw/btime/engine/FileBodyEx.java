/*
 * A multipart file body that streams either the whole file or a byte range from an offset, in
 * 4096-byte chunks. After each chunk it adds to bytesWritten and reports progress to an optional
 * listener. cancel sets a volatile flag, so another thread can abort the transfer: the next chunk
 * then throws an IOException. For a range, getContentLength reports the range length, so the
 * declared size matches what writeRange sends.
 */
package com.dw.btime.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.http.entity.mime.content.FileBody;

public class FileBodyEx extends FileBody {

    /**
     * For a whole file, this is the file length at construction. For a range, it is the requested
     * length. It is used as the progress total and as the range limit.
     */
    private long totalLength;
    /**
     * Never reset, so the count carries over if writeTo is called again on the same instance.
     */
    private long bytesWritten;
    private volatile boolean canceled;

    private long offset;
    private boolean wholeFile;

    public FileBodyEx(final File file) {
        super(file);
        wholeFile = true;
        if(file != null){
            totalLength = file.length();
        }
        canceled = false;
        bytesWritten = 0;
    }

    public FileBodyEx(final File file, long offset, long length) {
        super(file);
        wholeFile = false;
        totalLength = length;
        this.offset = offset;
        canceled = false;
        bytesWritten = 0;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }

        if (wholeFile) {
            writeWhole(out);
        } else {
            writeRange(out);
        }
    }

    private void writeRange(final OutputStream out) throws IOException {
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(getFile(), "r");
            // A negative offset skips the seek, so the range is read from the start of the file.
            if (offset >= 0) {
                in.seek(offset);
            }
            final int OUTPUT_BUFFER_SIZE = 4096;
            long restLen = totalLength - bytesWritten;
            // Each read is capped at the bytes still owed. For example, a 10000-byte range is read
            // as 4096, 4096 and 1808.
            int len = (restLen > (long) OUTPUT_BUFFER_SIZE) ? OUTPUT_BUFFER_SIZE
                    : (int) restLen;
            int byRead = 0;
            final byte[] tmp = new byte[OUTPUT_BUFFER_SIZE];
            while ((byRead = in.read(tmp, 0, len)) != -1) {
                if (canceled) {
                    throw new IOException("Canceled");
                }
                out.write(tmp, 0, byRead);
                bytesWritten += byRead;
                if (progressListener != null) {
                    progressListener.onProgress(totalLength, bytesWritten);
                }

                restLen = totalLength - bytesWritten;
                len = (restLen > (long) OUTPUT_BUFFER_SIZE) ? OUTPUT_BUFFER_SIZE
                        : (int) restLen;
                // Stops once the range is complete. Reaching end of file first ends the loop
                // through read returning -1 instead, with fewer bytes sent.
                if (restLen <= 0) {
                    break;
                }
            }
            out.flush();
        } finally{            
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeWhole(final OutputStream out) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(getFile());
            int len = 0;
            final int OUTPUT_BUFFER_SIZE = 4096;
            final byte[] tmp = new byte[OUTPUT_BUFFER_SIZE];
            while ((len = in.read(tmp)) != -1) {
                if (canceled) {
                    throw new IOException("Canceled");
                }
                out.write(tmp, 0, len);
                bytesWritten += len;
                if (progressListener != null) {
                    progressListener.onProgress(totalLength, bytesWritten);
                }
            }
            out.flush();
        } 
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public long getContentLength() {
        // A whole file reports FileBody's own length, and a range reports its requested length.
        return wholeFile ? super.getContentLength() : totalLength;
    }

    public void cancel() {
        canceled = true;
    }

    private ProgressListener progressListener;

    public void setProgressListener(final ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public static interface ProgressListener {

        void onProgress(long contentLength, long transfered);
    };
}
