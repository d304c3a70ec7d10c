/*
 * Adapts a ByteBuffer to InputStream, reading from the buffer's current position and advancing it,
 * so bytes read through the stream are consumed from the buffer itself.
 */
package unnamed;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An InputStream which supports reading from a ByteBuffer.
 *
 */
class ByteBufferInputStream extends InputStream {
    private ByteBuffer buf;

    public ByteBufferInputStream(ByteBuffer buf) {
        this.buf = buf;
    }

    @Override
    public int read() {
        if (!buf.hasRemaining()) {
            return -1;
        }
        return buf.get() & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int off, int len) {
        if (!buf.hasRemaining()) {
            return -1;
        }

        // A read near the end is clamped and returns fewer than len bytes instead of failing.
        len = Math.min(len, buf.remaining());
        buf.get(bytes, off, len);
        return len;
    }
}
