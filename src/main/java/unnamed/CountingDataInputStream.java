package unnamed;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * An Exif specific data input stream which records the total number of bytes read.
 *
 */
class CountingDataInputStream extends FilterInputStream {
    private int count = 0;
    private final byte[] scratchBytes = new byte[8];
    private final ByteBuffer scratchBuffer = ByteBuffer.wrap(scratchBytes);

    protected CountingDataInputStream(InputStream in) {
        super(in);
    }

    public int getCount() {
        return count;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        int num = in.read(bytes);
        // An end-of-stream -1 is not subtracted from the count.
        count += num >= 0 ? num : 0;
        return num;
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        int num = in.read(bytes, off, len);
        count += num >= 0 ? num : 0;
        return num;
    }

    @Override
    public int read() throws IOException {
        int num = in.read();
        count += num >= 0 ? 1 : 0;
        return num;
    }

    @Override
    public long skip(long ns) throws IOException {
        long num = in.skip(ns);
        // count is an int, so it tracks positions only below 2^31.
        count += (int) num;
        return num;
    }

    public void skipFully(long ns) throws IOException {
        long num = skip(ns);
        // skip may legally skip fewer bytes than asked. With no retry, any shortfall raises
        // EOFException.
        if (num != ns) {
            throw new EOFException();
        }
    }

    public void skipToPosition(long position) throws IOException {
        // The position is counted from where this stream started wrapping, and must not lie behind
        // bytes already read.
        long bytesToSkip = position - count;
        assert bytesToSkip >= 0;
        skipFully(bytesToSkip);
    }

    public void readFully(byte[] bytes, int off, int len) throws IOException {
        // This makes a single read call, so any short read raises EOFException.
        int num = read(bytes, off, len);
        if (num != len) {
            throw new EOFException();
        }
    }

    public void readFully(byte[] bytes) throws IOException {
        readFully(bytes, 0, bytes.length);
    }

    public void setByteOrder(ByteOrder bo) {
        // The order affects only readShort and readInt through the scratch buffer, never the raw
        // read methods.
        scratchBuffer.order(bo);
    }

    public ByteOrder getByteOrder() {
        return scratchBuffer.order();
    }

    /**
     * Read a short value and account for the number of bytes read. This method assumes that the
     * underlying data input stream is set to the correct byte order.
     *
     * @return two byte signed int.
     */
    public short readShort() throws IOException {
        readFully(scratchBytes, 0, 2);
        ((Buffer) scratchBuffer).rewind();
        return scratchBuffer.getShort();
    }

    public int readUnsignedShort() throws IOException {
        // For example, bytes giving short -2 (0xFFFE) return 65534.
        return readShort() & 0xffff;
    }

    /**
     * Read an int value. This method assumes that the underlying data input stream is set to the
     * correct byte order.
     *
     * @return four byte signed int.
     */
    public int readInt() throws IOException {
        readFully(scratchBytes, 0, 4);
        ((Buffer) scratchBuffer).rewind();
        return scratchBuffer.getInt();
    }

    public long readUnsignedInt() throws IOException {
        // For example, int -1 returns 4294967295.
        return readInt() & 0xffffffffL;
    }

    /**
     * Read a String of byteCount length using the given Charset.
     *
     * @return The String.
     */
    public String readString(int byteCount, Charset charset) throws IOException {
        byte[] buffer = new byte[byteCount];
        readFully(buffer);
        return new String(buffer, charset);
    }

}
