/*
 * Reads unsigned bytes, big-endian 16-bit values, byte blocks and skips from a wrapped stream,
 * raising IOException when a needed byte is missing.
 */
package com.dw.core.imageloader.reader;

import java.io.IOException;
import java.io.InputStream;

public final class StreamReader {
    private final InputStream stream;

    public StreamReader(InputStream stream) {
        this.stream = stream;
    }

    public short getUInt8() throws IOException {
        int b = stream.read();
        if (b == -1) {
            throw new IOException("has reach end of stream");
        }
        return (short) b;
    }

    public int getUInt16() throws IOException {
        // The left call runs first, so the first byte is the high byte: bytes 0x12 then 0x34 give
        // 0x1234.
        return (getUInt8() << 8) | getUInt8();
    }

    public int read(byte[] buffer, int byteCount) throws IOException {
        int read = 0;
        int res = 0;
        // One read may return fewer bytes than asked for, so this loops until byteCount is reached
        // or the stream ends.
        while (res < byteCount && (read = stream.read(buffer, res, byteCount - res)) != -1) {
            res += read;
        }
        if (res == 0 && read == -1) {
            throw new IOException("has reach end of stream");
        }
        return res;
    }

    public long skip(long byteCount) throws IOException {
        if (byteCount < 0) {
            return 0;
        }
        long skipped = byteCount;
        while (skipped > 0) {
            long current = stream.skip(skipped);
            // skip may return 0 before the end; reading one byte tells the two cases apart and
            // counts that byte as skipped.
            if (current <= 0) {
                if (stream.read() != -1) {
                    current = 1;
                } else {
                    break;
                }
            }
            skipped -= current;
        }
        return byteCount - skipped;
    }
}
