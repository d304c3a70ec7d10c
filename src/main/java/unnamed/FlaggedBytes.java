/*
 * Immutable pairing of a boolean flag with a byte array, which is stored and returned as the same
 * reference.
 */
package unnamed;

public final class FlaggedBytes {

    private final boolean flag;
    private final byte[] bytes;

    public FlaggedBytes(boolean flag, byte[] bytes) {
        this.flag = flag;
        this.bytes = bytes;
    }

    public boolean getFlag() {
        return flag;
    }

    public byte[] getBytes() {
        return bytes;
    }

}
