/*
 * Streams a byte range of a file as a binary multipart body part. It reads from an open
 * ParcelFileDescriptor or, when none is given, from a path opened on each write; writeTo picks the
 * source. Both copy loops send at most getContentLength() bytes in chunks of up to 1024 and report
 * the running total to the optional progress listener after each chunk. The descriptor stays open
 * across writes, so the written flag makes a repeated writeTo start again at the range's start.
 */
package com.dw.btime.engine;

import android.os.ParcelFileDescriptor;

import com.dw.btime.base_library.utils.DWUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.http.entity.mime.content.AbstractContentBody;

public class SeekableFileeBody extends AbstractContentBody {
    private String filePath;
    private long startOffset;
    private long endOffset;
    private OnFileUploadProgressListener progressListener;
    private ParcelFileDescriptor fileDescriptor;
    /** set once the descriptor has been read, so that a retry seeks back to the range's start */
    private boolean written;

    public SeekableFileeBody(String path, ParcelFileDescriptor fd, long start, long end) {
        super("application/octet-stream");
        this.filePath = path;
        this.fileDescriptor = fd;
        this.startOffset = start;
        this.endOffset = end;
    }

    @Override
    public String getFilename() {
        // Names the part with a hash code instead of the real path: the descriptor's if present,
        // else the path's, else this body's own.
        return fileDescriptor != null ? String.valueOf(fileDescriptor.hashCode())
                : filePath != null ? String.valueOf(filePath.hashCode()) : String.valueOf(hashCode());
    }

    private void writeFromDescriptor(OutputStream out) throws IOException {
        try {
            InputStream in = new FileInputStream(fileDescriptor.getFileDescriptor());
            // With a negative start nothing is skipped and reading begins at the file's start. A
            // retry writes the body again, from the range's start.
            if (written) {
                ((FileInputStream) in).getChannel().position(Math.max(startOffset, 0));
            } else if (startOffset >= 0) {
                in.skip(startOffset);
            }
            written = true;
            long hasWritten = 0;
            long writeOff = 0;
            long len = getContentLength();
            // The first chunk is 1024 bytes, or the whole range if shorter, and the buffer is
            // sized to it. Example: start 1000 and end 3500 give len 2500, read as 1024, 1024 and
            // 452 bytes, with r reaching 0 after the third write.
            int b = (int) ((len - writeOff) > 1024 ? 1024 : len - writeOff);
            byte[] tmp = new byte[b];
            int l;
            while ((l = in.read(tmp, 0, b)) != -1) {
                out.write(tmp, 0, l);
                hasWritten += l;
                if (null != progressListener) {
                    progressListener.onFileUploadProgress(hasWritten, len);
                }
                // Shrinking b to the bytes left keeps the last read from passing endOffset even
                // when more file follows; the break ends the copy once the range is done instead
                // of waiting for end of file.
                long r = len - hasWritten;
                b = (int) (r > 1024 ? 1024 : r);
                if (r <= 0) {
                    break;
                }
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so the failure reaches the caller of writeTo.
            throw e;
        }
    }

    private void writeFromFilePath(OutputStream out) throws IOException {
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(filePath, "r");
            // A fresh RandomAccessFile is opened on every write, so a repeat simply seeks again
            // and needs no written flag.
            if (startOffset >= 0) {
                in.seek(startOffset);
            }
            long hasWritten = 0;
            long writeOff = 0;
            long len = getContentLength();
            int b = (int) ((len - writeOff) > 1024 ? 1024 : len - writeOff);
            byte[] tmp = new byte[1024];
            int l;
            while ((l = in.read(tmp, 0, b)) != -1) {
                out.write(tmp, 0, l);
                hasWritten += l;
                if (null != progressListener) {
                    progressListener.onFileUploadProgress(hasWritten, len);
                }
                long r = len - hasWritten;
                b = (int) (r > 1024 ? 1024 : r);
                if (r <= 0) {
                    break;
                }
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Runtime failures are wrapped so writeTo only throws IOException; the finally closes
            // the file either way.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            DWUtils.closeSilently(in);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (fileDescriptor != null) {
            writeFromDescriptor(out);
        } else {
            writeFromFilePath(out);
        }
    }

    @Override
    public String getCharset() {
        return null;
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    @Override
    public long getContentLength() {
        // Range length in bytes: start 0 and end 100 give 100.
        return endOffset - startOffset;
    }

    public void setProgressListener(OnFileUploadProgressListener listener) {
        progressListener = listener;
    }
}
