/*
 * Builds outgoing command frames for the device's Wi-Fi link, and checks and decodes the frames
 * that come back. An outgoing frame is 0xFE, type, subtype, a 16-bit big-endian request id, a
 * 16-bit big-endian length, the content, and one checksum byte equal to the content byte sum
 * modulo 256. An incoming frame carries a 16-bit length at bytes 3 and 4, then a block of that
 * length, then the checksum. The block holds type, subtype, request id, result code, a 16-bit
 * payload length and the payload. checkReceiverBytes says whether a buffer holds a complete frame,
 * parseReceiverOrder fills an HDResponse from one, and isHeartData picks out heartbeat replies.
 */
package com.dw.btime.hd.connect.wifi.communication;

import com.dw.btime.hd.config.IHDConst;
import com.dw.btime.hd.connect.config.HDResponse;

public class WifiDataHandleHelper {
    /**
     * Result codes from parseReceiverOrder. It returns READ_DATA_VERIFY_VALID (5) on success and
     * READ_DATA_VERIFY_ERROR (0) for a null response. Otherwise it returns the LENGTH, CHECKSUM or
     * REQUEST_ID code of the check that failed.
     */
    public static final int READ_DATA_VERIFY_ERROR = 0;
    public static final int READ_DATA_VERIFY_LENGTH_ERROR = 1;
    public static final int READ_DATA_VERIFY_HEAD_ERROR = 2;
    public static final int READ_DATA_VERIFY_TYPE_ERROR = 3;
    public static final int READ_DATA_VERIFY_CHECKSUM_ERROR = 4;
    public static final int READ_DATA_VERIFY_VALID = 5;
    public static final int READ_DATA_VERIFY_REQUEST_ID_ERROR = 6;

    public static byte[] generateWriteOrder(byte type, byte subType, byte[] content, int requestId) {
        // Null and empty content both give length 0, so the frame is only the 7 header bytes plus
        // a checksum byte of 0.
        int length = content == null || content.length == 0 ? 0 : content.length;
        // The 5 bytes are head, type, subtype and the two request id bytes, then 2 length bytes,
        // the content and 1 checksum byte; 3 content bytes give an 11-byte frame.
        int totalLength = 5 + 2 + length + 1;
        byte[] writeBytes = new byte[totalLength];

        writeBytes[0] = (byte) 0xfe;
        writeBytes[1] = type;
        writeBytes[2] = subType;
        // requestId
        for (int i = 0; i < 2; i ++) {
            // Shifting by 8 and then 0 writes the high byte first. Only the low 16 bits are kept,
            // so requestId 0x12345 is written as 0x23, 0x45.
            int offset = (1 - i) * 8;
            writeBytes[3 + i] = (byte) ((requestId >> offset) & 0xff);
        }

        // length
        for (int i = 0; i < 2; i ++) {
            int offset = (1 - i) * 8;
            writeBytes[3 + 2 + i] = (byte) ((length >> offset) & 0xff);
        }

        // content
        int sum = 0;
        for (int i = 0; i < length; i ++) {
            writeBytes[5 + 2 + i] = content[i];
            // Masking with 0xff adds each byte as 0..255 rather than as a negative value. For
            // example, content 0x10, 0xF5 sums to 261, and 261 % 256 gives checksum 5.
            sum += content[i] & 0xff;
        }
        sum = sum % 256;
        writeBytes[totalLength - 1] = (byte) sum;
        return writeBytes;
    }

    public static boolean checkReceiverBytes(byte[] bytes, int bytesLen) {
        boolean valid = false;
        // Only the first FE BB 00 marker found decides the result. A buffer of 5 bytes or fewer,
        // or one with no marker, is reported as incomplete.
        if (bytes != null && bytesLen > 5) {
            for (int i = 0; i < bytesLen - 3; i ++) {
                if (bytes[i] == (byte) 0xfe && bytes[i + 1] == (byte) 0xBB && bytes[i + 2] == 0x00) {
                    // FE BB 00
                    byte[] lengthBytes = new byte[]{bytes[i + 3], bytes[i + 4]};
                    int length = 0;
                    for (int j = 0; j < 2; j ++) {
                        int offset = (1 - j) * 8;
                        // The length is read big-endian from the two bytes after the marker, so
                        // 0x00, 0x0C gives 12.
                        length += (lengthBytes[j] & 0xff) << offset;
                    }
                    // A block shorter than 7 bytes cannot hold type, subtype, request id, result
                    // code and payload length, so the buffer is rejected.
                    if (length < 7) {
                        break;
                    }
                    // The checksum sits 5 + length bytes after the header, so a payload length of 7
                    // needs at least 13 bytes from the header on.
                    if (bytesLen > i + 5 + length)
                        valid = true;
                    break;
                }
            }
        }

        return valid;
    }

    /**
     * Expects the frame to start at index 0, and expects the caller to have set response.requestId
     * to the id of the request being answered. Checks run in this order: overall length, minimum
     * block length, checksum, request id. Each failure sets rc to 1 and returns its own code.
     */
    public static int parseReceiverOrder(HDResponse response, byte[] bytes, int bytesLen) {
        int errorType = READ_DATA_VERIFY_ERROR;
        if (response == null)
            return errorType;
        errorType = READ_DATA_VERIFY_VALID;
        if (bytes != null && bytesLen > 5) {
            try {
                // head + type + subtype = 3
                //requestId = 2
                //length = 2
                byte[] lengthBytes = new byte[]{bytes[3], bytes[4]};
                int length = 0;
                for (int i = 0; i < 2; i ++) {
                    int offset = (1 - i) * 8;
                    length += (lengthBytes[i] & 0xff) << offset;
                }

                // The checksum byte sits at index 5 + length, so bytesLen must be larger than that
                // index for the byte to be within the received data.
                if (bytesLen <= 5 + length) {
                    response.rc = 1;
                    errorType = READ_DATA_VERIFY_LENGTH_ERROR;
                    return errorType;
                }

                if (length < 7) {
                    response.rc = 1;
                    errorType = READ_DATA_VERIFY_LENGTH_ERROR;
                    return errorType;
                }
                byte[] contentBytes = new byte[length];
                int check = 0;
                for (int i = 0; i < length; i ++) {
                    contentBytes[i] = bytes[5 + i];
                    // The checksum covers only the length-byte block, not the five bytes in front
                    // of it.
                    check += bytes[5 + i] & 0xff;
                }

                check = check % 256;
                boolean checkCodeValid = check == (bytes[5 + length] & 0xff);
                if (!checkCodeValid) {
                    response.rc = 1;
                    errorType = READ_DATA_VERIFY_CHECKSUM_ERROR;
                    return errorType;
                }
                int requestId = 0;
                for (int i = 0; i < 2; i ++) {
                    int offset = (1 - i) * 8;
                    // The request id sits at block bytes 2 and 3, right after type and subtype.
                    requestId += (contentBytes[2 + i] & 0xff) << offset;
                }
                if (requestId != response.requestId) {
                    response.rc = 1;
                    errorType = READ_DATA_VERIFY_REQUEST_ID_ERROR;
                    return errorType;
                }
                response.type = contentBytes[0];
                response.subtype = contentBytes[1];
                // Block byte 4 is the device's own result code, copied unsigned, so a frame that
                // passes every check can still leave rc nonzero.
                response.rc = contentBytes[4] & 0xff;
                int contentLcngth = 0;
                for (int i = 0; i < 2; i ++) {
                    int offset = (1 - i) * 8;
                    // The payload length is at block bytes 5 and 6, and the payload starts at
                    // block byte 7. A payload length of 2 therefore takes block bytes 7 and 8.
                    contentLcngth += (contentBytes[5 + i] & 0xff) << offset;
                }
                byte[] c = new byte[contentLcngth];
                for (int i = 0; i < contentLcngth; i ++) {
                    c[i] = contentBytes[7 + i];
                }
                response.contentBytes = c;
                // new String(c) decodes using the platform default charset.
                response.contentStr = new String(c);
            } catch (Exception e) {
                e.printStackTrace();
                response.rc = 1;
            }
        } else {
            // A null buffer, or one of 5 bytes or fewer, counts as a length error.
            errorType = READ_DATA_VERIFY_LENGTH_ERROR;
            response.rc = 1;
        }
        return errorType;
    }

    /**
     * Applies the same length and checksum checks as parseReceiverOrder, but writes no response
     * and ignores the request id. Returns true only for a heartbeat reply: result code 0, empty
     * payload, and type and subtype equal to the IHDConst heartbeat values.
     */
    public static boolean isHeartData(byte[] bytes, int bytesLen) {
        if (bytes != null && bytesLen > 5) {
            byte[] lengthBytes = new byte[]{bytes[3], bytes[4]};
            int length = 0;
            for (int i = 0; i < 2; i ++) {
                int offset = (1 - i) * 8;
                length += (lengthBytes[i] & 0xff) << offset;
            }
            // Unlike parseReceiverOrder, this also checks bytes.length, so the reads below stay
            // inside the array without a try block.
            if (length < 7 || bytesLen <= 5 + length || bytes.length <= 5 + length) {
                return false;
            }
            byte[] contentBytes = new byte[length];
            int check = 0;
            for (int i = 0; i < length; i ++) {
                contentBytes[i] = bytes[5 + i];
                check += bytes[5 + i] & 0xff;
            }

            check = check % 256;
            boolean checkCodeValid = check == (bytes[5 + length] & 0xff);
            if (!checkCodeValid) {
                return false;
            }

            int rc = contentBytes[4] & 0xff;
            int contentLength = 0;
            for (int i = 0; i < 2; i ++) {
                int offset = (1 - i) * 8;
                contentLength += (contentBytes[5 + i] & 0xff) << offset;
            }
            if (rc == 0 && contentLength == 0 && contentBytes[0] == IHDConst.WIFI_HEART_RESPONSE_TYPE && contentBytes[1] == IHDConst.WIFI_HEART_RESPONSE_SUB_TYPE) {
                return true;
            }
        }

        return false;
    }
}
