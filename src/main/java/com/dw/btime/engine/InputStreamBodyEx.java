/*
 * Multipart content body for the Apache HttpMime library that copies an InputStream to the request
 * in 1 KB chunks. After each chunk it tells an optional listener the running byte count against a
 * total. It reports an unknown content length and binary transfer encoding.
 */
package com.dw.btime.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.AbstractContentBody;

public class InputStreamBodyEx extends AbstractContentBody {

	private final InputStream inputStream;
    private final String filename;
    private long totalLength;
    private long bytesWritten;
    private OnFileUploadProgressListener progressListener;
    
    public InputStreamBodyEx(final InputStream in, final String mimeType) {
        super(mimeType);
        if (in == null) {
            throw new IllegalArgumentException("Input stream may not be null");
        }
        this.inputStream = in;
        // The file name comes from the stream object's hash code, not from any real file.
        this.filename = String.valueOf(in.hashCode());
        try {
			// available() may only estimate what is left. If it throws, totalLength stays 0 and
			// the listener is given a total of 0.
			this.totalLength = in.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
        this.bytesWritten = 0;
    }

    public InputStreamBodyEx(final InputStream in) {
        this(in, "application/octet-stream");
    }
    
    @Override
    public String getFilename() {
        return this.filename;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        try {
            byte[] tmp = new byte[1024];
            int l;
            // The listener receives cumulative bytes, for example 1024 and then 2048 for two full
            // chunks.
            while ((l = inputStream.read(tmp)) != -1) {
                out.write(tmp, 0, l);
                bytesWritten += l;
                if(progressListener != null)
                	progressListener.onFileUploadProgress(totalLength, bytesWritten);
            }
            out.flush();
        } finally {
        	// The input stream is closed even when a write fails, so the body can be written only
        	// once.
        	inputStream.close();
        }
    }
    
    public void setProgressListener(OnFileUploadProgressListener listener){
    	progressListener = listener;
    }

	@Override
	public String getCharset() {
		return null;
	}

	@Override
	public long getContentLength() {
		// -1 tells the library the length is unknown.
		return -1;
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}

}
