/*
 * Base64-style encoder that uses its own 64-character alphabet, '=' padding and optional CRLF
 * breaks after every 76 output characters.
 */
package unnamed;

import java.util.Arrays;

public class Base64Encoder {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._"
            .toCharArray();
    /**
     * Maps each alphabet character back to its index, maps '=' to 0 and maps every other byte
     * value to -1.
     */
    private static final int[] REVERSE_LOOKUP = new int[256];

    static {
        Arrays.fill(REVERSE_LOOKUP, -1);
        for (int i = 0, iS = ALPHABET.length; i < iS; i++) {
            REVERSE_LOOKUP[ALPHABET[i]] = i;
        }
        REVERSE_LOOKUP['='] = 0;
    }

    public static char[] encode(byte[] in, boolean insertLineBreaks) {
        // Null input and empty input both give an empty array.
        int inLen = in != null ? in.length : 0;
        if (inLen == 0) {
            return new char[0];
        }

        final int partial = inLen % 3;
        final int x = inLen - partial;
        // imax allows four characters for each started group of three bytes; for example, 5 bytes
        // gives ((5-1)/3+1)*4 = 8.
        final int imax = ((inLen - 1) / 3 + 1) << 2;
        // Adds two slots for each CRLF between 76-character lines, so 8 characters need no break
        // and 80 need one, which makes 82 slots.
        final int b = imax + (insertLineBreaks ? (imax - 1) / 76 << 1 : 0);
        char[] buf = new char[b];

        int index = 0, i, t = 0, max = 0;
        for (i = 0; i < x; ) {
            t = (in[i++] & 0xff) << 16 | (in[i++] & 0xff) << 8
                    | in[i++] & 0xff;
            buf[index++] = ALPHABET[t >>> 18 & 0x3f];
            buf[index++] = ALPHABET[t >>> 12 & 0x3f];
            buf[index++] = ALPHABET[t >>> 6 & 0x3f];
            buf[index++] = ALPHABET[t & 0x3f];

            // Nineteen groups of four characters make one 76-character line, and the index check
            // keeps a break off the very end of the output.
            if (insertLineBreaks && ++max == 19 && index < b - 2) {
                buf[index++] = '\r';
                buf[index++] = '\n';
                max = 0;
            }
        }

        // Remaining one or two bytes fill the last block, padded with '='
        if (partial > 0) {
            // The leftover 8 or 16 bits are packed into an 18-bit value. For 5 bytes, in[3] and
            // in[4] give three characters and one '='; for 4 bytes, in[3] gives two characters and
            // "==".
            t = (in[x] & 0xff) << 10 | (partial == 2 ? (in[inLen - 1] & 0xff) << 2 : 0);
            buf[b - 4] = ALPHABET[t >> 12];
            buf[b - 3] = ALPHABET[t >>> 6 & 0x3f];
            buf[b - 2] = partial == 2 ? ALPHABET[t & 0x3f] : '=';
            buf[b - 1] = '=';
        }
        return buf;
    }


    public static String encodeToString(byte[] in, boolean insertLineBreaks) {
        return new String(encode(in, insertLineBreaks));
    }

}
