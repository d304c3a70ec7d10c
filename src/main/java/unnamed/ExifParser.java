package unnamed;

import com.dw.btime.media.camera.exif.ExifInterface;
import com.dw.btime.media.camera.exif.ExifInvalidFormatException;
import com.dw.btime.media.camera.exif.ExifTag;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Walks the IFDs of the Exif (APP1) header of a JPEG stream, forward only, and reports them as
 * events: {@link #EVENT_START_OF_IFD} when an IFD begins, {@link #EVENT_NEW_TAG} for each tag of a
 * requested IFD and {@link #EVENT_END} when nothing is left. Tag values are not read; each tag
 * gets the offset of its value, relative to the TIFF header (the value field itself when the
 * value fits in 4 bytes).
 */
class ExifParser {
    static final int EVENT_START_OF_IFD = 0;
    static final int EVENT_NEW_TAG = 1;
    static final int EVENT_END = 5;

    /** Option bits: which IFDs to report. */
    static final int OPTION_IFD_0 = 1;
    static final int OPTION_IFD_1 = 2;
    static final int OPTION_IFD_EXIF = 4;
    static final int OPTION_IFD_GPS = 8;
    static final int OPTION_IFD_INTEROPERABILITY = 16;
    private static final int OPTION_ALL = OPTION_IFD_0 | OPTION_IFD_1 | OPTION_IFD_EXIF
            | OPTION_IFD_GPS | OPTION_IFD_INTEROPERABILITY;

    private static final short LITTLE_ENDIAN_TAG = 0x4949; // "II"
    private static final short BIG_ENDIAN_TAG = 0x4d4d; // "MM"
    private static final short TIFF_MAGIC = 0x002A;
    private static final int JPEG_SOI = 0xFFD8;
    private static final int MARKER_APP1 = 0xE1;
    private static final int MARKER_SOS = 0xDA;
    private static final int MARKER_EOI = 0xD9;
    private static final int EXIF_HEADER = 0x45786966; // "Exif"
    private static final short EXIF_HEADER_TAIL = 0x0000;

    private static final short TAG_EXIF_IFD = (short) 0x8769;
    private static final short TAG_GPS_IFD = (short) 0x8825;
    private static final short TAG_INTEROPERABILITY_IFD = (short) 0xA005;

    private static final int TAG_SIZE = 12;
    private static final int OFFSET_SIZE = 2;

    private final int options;
    private CountingDataInputStream tiffStream;
    private boolean containExifData;
    private int tiffStartPosition;
    /** Length of the TIFF data in the APP1 segment; IFDs must lie within it. */
    private int tiffLength;

    private int ifdType;
    private int ifdStartOffset;
    private int numOfTagInIfd;
    private boolean needToParseOffsetsInCurrentIfd;
    private ExifTag tag;
    /** IFDs still to visit, by their offset from the TIFF header. */
    private final TreeMap<Integer, IfdEvent> pendingIfds = new TreeMap<Integer, IfdEvent>();

    private static class IfdEvent {
        final int ifd;
        final boolean isRequested;

        IfdEvent(int ifd, boolean isRequested) {
            this.ifd = ifd;
            this.isRequested = isRequested;
        }
    }

    private ExifParser(InputStream inputStream, int options, ExifInterface iRef)
            throws IOException, ExifInvalidFormatException {
        if (inputStream == null) {
            throw new IOException("Null argument inputStream to ExifParser");
        }
        // The interface is taken for the callers' sake; this parser reads no settings from it.
        this.options = options;
        containExifData = seekTiffData(inputStream);
        tiffStream = new CountingDataInputStream(inputStream);
        if (!containExifData) {
            return;
        }
        parseTiffHeader();
        long offset = tiffStream.readUnsignedInt();
        if (offset > Integer.MAX_VALUE) {
            throw new ExifInvalidFormatException("Invalid offset " + offset);
        }
        ifdType = IfdDirectories.IFD_0;
        if (isIfdRequested(IfdDirectories.IFD_0) || needToParseOffsetsInCurrentIfd()) {
            registerIfd(IfdDirectories.IFD_0, offset);
        }
    }

    /**
     * Reports every IFD.
     */
    static ExifParser parse(InputStream inputStream, ExifInterface iRef)
            throws IOException, ExifInvalidFormatException {
        return new ExifParser(inputStream, OPTION_ALL, iRef);
    }

    /**
     * Reports only the IFDs whose option bits are set.
     */
    static ExifParser parse(InputStream inputStream, int options, ExifInterface iRef)
            throws IOException, ExifInvalidFormatException {
        return new ExifParser(inputStream, options, iRef);
    }

    /**
     * Moves to the next event.
     */
    int next() throws IOException, ExifInvalidFormatException {
        if (!containExifData) {
            return EVENT_END;
        }
        int offset = tiffStream.getCount();
        int endOfTags = ifdStartOffset + OFFSET_SIZE + TAG_SIZE * numOfTagInIfd;
        if (offset < endOfTags) {
            tag = readTag();
            if (tag == null) {
                return next();
            }
            return EVENT_NEW_TAG;
        } else if (offset == endOfTags) {
            readLinkToNextIfd();
        }
        while (!pendingIfds.isEmpty()) {
            Map.Entry<Integer, IfdEvent> entry = pendingIfds.pollFirstEntry();
            int ifdOffset = entry.getKey();
            // The stream only goes forward; an IFD lying behind the current position is dropped.
            if (ifdOffset < tiffStream.getCount()) {
                continue;
            }
            tiffStream.skipToPosition(ifdOffset);
            IfdEvent event = entry.getValue();
            ifdType = event.ifd;
            numOfTagInIfd = tiffStream.readUnsignedShort();
            ifdStartOffset = ifdOffset;
            if (tiffLength > 0 && numOfTagInIfd * TAG_SIZE + ifdStartOffset + OFFSET_SIZE > tiffLength) {
                throw new ExifInvalidFormatException("Invalid size of IFD " + ifdType);
            }
            needToParseOffsetsInCurrentIfd = needToParseOffsetsInCurrentIfd();
            if (event.isRequested) {
                return EVENT_START_OF_IFD;
            }
            skipRemainingTagsInCurrentIfd();
        }
        return EVENT_END;
    }

    /**
     * Skips the tags of the current IFD that were not read yet. Pointers to other IFDs among them
     * are still followed when those IFDs are needed.
     */
    void skipRemainingTagsInCurrentIfd() throws IOException, ExifInvalidFormatException {
        int endOfTags = ifdStartOffset + OFFSET_SIZE + TAG_SIZE * numOfTagInIfd;
        int offset = tiffStream.getCount();
        if (offset > endOfTags) {
            return;
        }
        if (needToParseOffsetsInCurrentIfd) {
            while (offset < endOfTags) {
                readTag();
                offset += TAG_SIZE;
            }
        } else {
            tiffStream.skipToPosition(endOfTags);
        }
        readLinkToNextIfd();
    }

    /**
     * The 4 bytes after the tags of an IFD: in IFD0 the offset of IFD1, elsewhere unused.
     */
    private void readLinkToNextIfd() throws IOException {
        long ifdOffset = tiffStream.readUnsignedInt();
        if (ifdType == IfdDirectories.IFD_0 && isIfdRequested(IfdDirectories.IFD_1) && ifdOffset > 0
                && ifdOffset <= Integer.MAX_VALUE) {
            registerIfd(IfdDirectories.IFD_1, ifdOffset);
        }
    }

    /**
     * Reads one 12-byte IFD entry: id, type, count, then the value or its offset. Returns null
     * for an entry of an unknown type. Pointer tags register the IFDs they point to.
     */
    private ExifTag readTag() throws IOException, ExifInvalidFormatException {
        short tagId = tiffStream.readShort();
        short dataFormat = tiffStream.readShort();
        long numOfComp = tiffStream.readUnsignedInt();
        if (numOfComp > Integer.MAX_VALUE) {
            throw new ExifInvalidFormatException("Number of component is larger then Integer.MAX_VALUE");
        }
        int valueOffset = tiffStream.getCount();
        long value = tiffStream.readUnsignedInt();
        if (needToParseOffsetsInCurrentIfd && numOfComp == 1 && (dataFormat == 4 || dataFormat == 13)) {
            checkOffsetTag(tagId, value);
        }
        int unitSize = getUnitSize(dataFormat);
        if (unitSize == 0) {
            return null;
        }
        ExifTag exifTag = new ExifTag(tagId, dataFormat, (int) numOfComp);
        long dataSize = numOfComp * unitSize;
        if (dataSize > 4) {
            exifTag.setOffset((int) value);
        } else {
            exifTag.setOffset(valueOffset);
        }
        return exifTag;
    }

    private void checkOffsetTag(short tagId, long offset) {
        if (offset <= 0 || offset > Integer.MAX_VALUE) {
            return;
        }
        if (ifdType == IfdDirectories.IFD_0) {
            if (tagId == TAG_EXIF_IFD && (isIfdRequested(IfdDirectories.IFD_EXIF)
                    || isIfdRequested(IfdDirectories.IFD_INTEROPERABILITY))) {
                registerIfd(IfdDirectories.IFD_EXIF, offset);
            } else if (tagId == TAG_GPS_IFD && isIfdRequested(IfdDirectories.IFD_GPS)) {
                registerIfd(IfdDirectories.IFD_GPS, offset);
            }
        } else if (ifdType == IfdDirectories.IFD_EXIF) {
            if (tagId == TAG_INTEROPERABILITY_IFD && isIfdRequested(IfdDirectories.IFD_INTEROPERABILITY)) {
                registerIfd(IfdDirectories.IFD_INTEROPERABILITY, offset);
            }
        }
    }

    /**
     * Bytes per component of an Exif data type; 0 for an unknown type.
     */
    private static int getUnitSize(short type) {
        switch (type) {
            case 1: // BYTE
            case 2: // ASCII
            case 6: // SBYTE
            case 7: // UNDEFINED
                return 1;
            case 3: // SHORT
            case 8: // SSHORT
                return 2;
            case 4: // LONG
            case 9: // SLONG
            case 11: // FLOAT
                return 4;
            case 5: // RATIONAL
            case 10: // SRATIONAL
            case 12: // DOUBLE
                return 8;
            default:
                return 0;
        }
    }

    private void registerIfd(int ifdType, long offset) {
        pendingIfds.put((int) offset, new IfdEvent(ifdType, isIfdRequested(ifdType)));
    }

    private boolean isIfdRequested(int ifdType) {
        switch (ifdType) {
            case IfdDirectories.IFD_0:
                return (options & OPTION_IFD_0) != 0;
            case IfdDirectories.IFD_1:
                return (options & OPTION_IFD_1) != 0;
            case IfdDirectories.IFD_EXIF:
                return (options & OPTION_IFD_EXIF) != 0;
            case IfdDirectories.IFD_GPS:
                return (options & OPTION_IFD_GPS) != 0;
            case IfdDirectories.IFD_INTEROPERABILITY:
                return (options & OPTION_IFD_INTEROPERABILITY) != 0;
            default:
                return false;
        }
    }

    /**
     * IFD0 points to the Exif and GPS IFDs (and links to IFD1); the Exif IFD points to the
     * interoperability IFD.
     */
    private boolean needToParseOffsetsInCurrentIfd() {
        switch (ifdType) {
            case IfdDirectories.IFD_0:
                return isIfdRequested(IfdDirectories.IFD_EXIF) || isIfdRequested(IfdDirectories.IFD_GPS)
                        || isIfdRequested(IfdDirectories.IFD_INTEROPERABILITY)
                        || isIfdRequested(IfdDirectories.IFD_1);
            case IfdDirectories.IFD_EXIF:
                return isIfdRequested(IfdDirectories.IFD_INTEROPERABILITY);
            default:
                return false;
        }
    }

    private void parseTiffHeader() throws IOException, ExifInvalidFormatException {
        short byteOrder = tiffStream.readShort();
        if (byteOrder == LITTLE_ENDIAN_TAG) {
            tiffStream.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        } else if (byteOrder == BIG_ENDIAN_TAG) {
            tiffStream.setByteOrder(ByteOrder.BIG_ENDIAN);
        } else {
            throw new ExifInvalidFormatException("Invalid TIFF header");
        }
        if (tiffStream.readShort() != TIFF_MAGIC) {
            throw new ExifInvalidFormatException("Invalid TIFF header");
        }
    }

    /**
     * Reads JPEG segments up to the Exif APP1 segment and stops right after its "Exif\0\0" header,
     * where the TIFF data begins. Returns false when the stream has no Exif segment.
     */
    private boolean seekTiffData(InputStream inputStream) throws IOException, ExifInvalidFormatException {
        CountingDataInputStream dataStream = new CountingDataInputStream(inputStream);
        dataStream.setByteOrder(ByteOrder.BIG_ENDIAN);
        if (dataStream.readUnsignedShort() != JPEG_SOI) {
            throw new ExifInvalidFormatException("Invalid JPEG format");
        }
        int marker = dataStream.read();
        while (marker == 0xFF) {
            int type = dataStream.read();
            // Fill bytes 0xFF may come before the marker type.
            while (type == 0xFF) {
                type = dataStream.read();
            }
            if (type < 0 || type == MARKER_SOS || type == MARKER_EOI) {
                return false;
            }
            int length = dataStream.readUnsignedShort();
            if (type == MARKER_APP1 && length >= 8) {
                int header = dataStream.readInt();
                short headerTail = dataStream.readShort();
                length -= 8;
                if (header == EXIF_HEADER && headerTail == EXIF_HEADER_TAIL) {
                    tiffStartPosition = dataStream.getCount();
                    tiffLength = length;
                    return true;
                }
            } else {
                length -= 2;
            }
            if (length < 0) {
                throw new ExifInvalidFormatException("Invalid marker length");
            }
            dataStream.skipFully(length);
            marker = dataStream.read();
        }
        return false;
    }

    /**
     * @return the IFD of the last EVENT_START_OF_IFD or EVENT_NEW_TAG (an IfdDirectories index)
     */
    int getCurrentIfd() {
        return ifdType;
    }

    /**
     * @return the tag of the last EVENT_NEW_TAG
     */
    ExifTag getTag() {
        return tag;
    }

    /**
     * @return the byte order of the TIFF data (big endian when there is none)
     */
    ByteOrder getByteOrder() {
        return tiffStream.getByteOrder();
    }

    /**
     * @return the position of the TIFF header from the start of the stream
     */
    int getTiffStartPosition() {
        return tiffStartPosition;
    }
}
