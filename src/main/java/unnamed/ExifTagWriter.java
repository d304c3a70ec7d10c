/*
 * Rewrites, in place, the values of tags already present in an Exif buffer. The constructor parses
 * the header once to learn the byte order and where the TIFF header starts, then rewinds the
 * buffer to position 0. addTag collects replacement tags in directories. write parses again,
 * matches each existing tag against a collected one by id and records where its value sits.
 * Nothing is written until every collected tag has been matched with the same component count and
 * data type. Values are then written at that offset plus baseOffset, in the parsed byte order.
 */
package unnamed;

import com.dw.btime.media.camera.exif.ExifInterface;
import com.dw.btime.media.camera.exif.ExifInvalidFormatException;
import com.dw.btime.media.camera.exif.ExifTag;
import com.dw.btime.media.camera.exif.Rational;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Overwrites the values of tags that already exist in the TIFF section of an
 * Exif header, in place. A tag is only written when its component count and
 * data type match the existing one.
 */
public class ExifTagWriter {
    private final IfdDirectories directories;
    private final ByteBuffer buffer;
    /**
     * Matches found by write, each pairing a replacement tag with the offset of the existing value
     * it overwrites; writeValues consumes them.
     */
    private final List<ExifTagOffset> pendingTags = new ArrayList<ExifTagOffset>();
    private final ExifInterface exifInterface;
    /**
     * Position of the TIFF header within buffer; writeTagValue adds each parsed tag offset to it.
     */
    private int baseOffset;

    static class ExifTagOffset {
        final ExifTag tag;
        final int offset;

        ExifTagOffset(ExifTag tag, int offset) {
            this.tag = tag;
            this.offset = offset;
        }

    }

    public ExifTagWriter(ByteBuffer buffer, ExifInterface exifInterface) throws IOException, ExifInvalidFormatException {
        this.buffer = buffer;
        // Taken before parsing, because the parser advances buffer through the stream.
        this.baseOffset = buffer.position();
        this.exifInterface = exifInterface;
        ByteBufferInputStream inputStream = null;
        try {
            inputStream = new ByteBufferInputStream(buffer);
            ExifParser exifParser = ExifParser.parse(inputStream, exifInterface);
            directories = new IfdDirectories(exifParser.getByteOrder());
            // Turns the starting position into the absolute position of the TIFF header.
            baseOffset += exifParser.getTiffStartPosition();
            ((Buffer) buffer).position(0);
        } finally {
            // Done in finally, so the stream is closed even when parsing throws.
            ExifInterface.closeSilently(inputStream);
        }
    }

    protected ByteOrder getByteOrder() {
        return directories.getByteOrder();
    }

    /**
     * Returns false without changing any bytes when a matched tag differs in component count or
     * data type, or when a collected tag is not found in the buffer; returns true only after all
     * matched values are written.
     */
    public boolean write() throws IOException, ExifInvalidFormatException {
        ByteBufferInputStream inputStream = null;
        try {
            inputStream = new ByteBufferInputStream(buffer);
            IfdTagSet[] needWriteTagSets = new IfdTagSet[] {
                directories.getIfdData(0),
                directories.getIfdData(1),
                directories.getIfdData(2),
                directories.getIfdData(3),
                directories.getIfdData(4)
            };

            // Builds the parser's IFD mask from the non-empty sets; index 4 maps to bit 8 and
            // index 3 to bit 16, so bit order differs from array order. Example: tags only in IFDs
            // 0 and 3 give 1 | 16 = 17.
            int tagSet = 0;
            if (needWriteTagSets[0] != null) tagSet |= 1;
            if (needWriteTagSets[1] != null) tagSet |= 2;
            if (needWriteTagSets[2] != null) tagSet |= 4;
            if (needWriteTagSets[4] != null) tagSet |= 8;
            if (needWriteTagSets[3] != null) tagSet |= 16;

            ExifParser exifParser = ExifParser.parse(inputStream, tagSet, exifInterface);

            int event = exifParser.next();
            IfdTagSet tagSet2 = null;
            // event 5: end of data, 0: new IFD, 1: new tag
            while (event != 5) {
                if (event == 0) {
                    // On each new IFD, selects its pending set; an IFD with nothing to write is
                    // skipped entirely.
                    tagSet2 = needWriteTagSets[exifParser.getCurrentIfd()];
                    if (tagSet2 == null) {
                        exifParser.skipRemainingTagsInCurrentIfd();
                    }
                }  else if (event == 1) {
                    ExifTag desTag = exifParser.getTag();
                    // tagSet2 keeps the set chosen at the last IFD event, so tags are matched only
                    // within their own IFD.
                    ExifTag srcTag = tagSet2 != null? tagSet2.getTag(desTag.getTagId()) : null;
                    if (srcTag != null) {
                        // A mismatch aborts the whole write, since a value of another size or type
                        // cannot be overwritten in place.
                        if (srcTag.getComponentCount() != desTag.getComponentCount()
                            || srcTag.getDataType() != desTag.getDataType()) {
                            return false;
                        }
                        pendingTags.add(new ExifTagOffset(srcTag, desTag.getOffset()));
                        // Removing the matched tag lets the check after the loop find tags that
                        // were never seen; once a set is empty, the rest of its IFD is skipped.
                        tagSet2.removeTag(desTag.getTagId());
                        if (tagSet2.getTagCount() == 0) {
                            exifParser.skipRemainingTagsInCurrentIfd();
                        }
                    }
                }
                event = exifParser.next();
            }

            // A tag still left in a set was absent from the buffer, and in-place writing cannot
            // add it, so write fails.
            for (IfdTagSet ts : needWriteTagSets) {
                if (ts != null && ts.getTagCount()>0) {
                    return false;
                }
            }

            writeValues();
            return true;
        } finally {
            ExifInterface.closeSilently(inputStream);
        }

    }

    private void writeValues() {
        // Multi-byte puts follow the buffer's order, so the parsed Exif order is set here; this
        // also changes the order on the caller's buffer.
        buffer.order(getByteOrder());
        for (ExifTagOffset tagOffset : pendingTags) {
            writeTagValue(tagOffset.tag, tagOffset.offset);
        }
    }

    private void writeTagValue(ExifTag tag, int offset) {
        ((Buffer) buffer).position(offset + baseOffset);
        switch (tag.getDataType()) {
            case 1: // BYTE
            case 7: { // UNDEFINED
                byte[] value = new byte[tag.getComponentCount()];
                tag.getBytes(value);
                buffer.put(value);
                break;
            }
            case 2: { // ASCII
                byte[] bytes = tag.getStringByte();
                // If the string bytes fill the count, the last byte is forced to 0; otherwise one
                // 0 is appended. Example: count 6 and "Hello" (5 bytes) writes Hello then 0, 6
                // bytes.
                if (bytes.length == tag.getComponentCount()) {
                    // the last byte is the terminator; make sure it is 0
                    bytes[bytes.length - 1] = 0;
                    buffer.put(bytes);
                } else {
                    buffer.put(bytes);
                    buffer.put((byte)0);
                }
                break;
            }
            case 3: { // SHORT
                int count = tag.getComponentCount();
                for (int i=0;i<count;i++) {
                    // The cast keeps only the low 16 bits of each value.
                    buffer.putShort((short) tag.getValueAt(i));
                }
                break;
            }
            case 4: // LONG
            case 9: { // SLONG
                int count = tag.getComponentCount();
                for (int i=0;i<count;i++) {
                    buffer.putInt((int) tag.getValueAt(i));
                }
                break;
            }
            case 5: // RATIONAL
            case 10: { // SRATIONAL
                int count = tag.getComponentCount();
                for (int i=0;i<count;i++) {
                    Rational v = tag.getRational(i);
                    // Each rational is two 4-byte ints, numerator then denominator, so 8 bytes per
                    // component.
                    buffer.putInt((int) v.getNumerator());
                    buffer.putInt((int) v.getDenominator());
                }
                break;
            }
        }
    }

    /**
     * Tags must be added before write, which looks them up by IFD.
     */
    public void addTag(ExifTag tag) {
        directories.addTag(tag);
    }

}
