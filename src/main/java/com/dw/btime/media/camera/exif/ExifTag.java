package com.dw.btime.media.camera.exif;

import java.nio.charset.StandardCharsets;

/**
 * One EXIF tag: its id, data type (1 BYTE, 2 ASCII, 3 SHORT, 4 LONG, 5 RATIONAL, 7 UNDEFINED,
 * 9 SLONG, 10 SRATIONAL), component count, value and offset in the file.
 */
public class ExifTag {
    private final short mTagId;
    private final short mDataType;
    private int mComponentCount;
    private int mOffset;
    private Object mValue;

    public ExifTag(short tagId, short type, int componentCount) {
        mTagId = tagId;
        mDataType = type;
        mComponentCount = componentCount;
    }

    public short getTagId() {
        return mTagId;
    }

    public short getDataType() {
        return mDataType;
    }

    public int getComponentCount() {
        return mComponentCount;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    /**
     * Sets the value: a byte[] (BYTE, UNDEFINED), a String (ASCII), a long[] (SHORT, LONG,
     * SLONG) or a Rational[] (RATIONAL, SRATIONAL).
     */
    public void setValue(Object value) {
        mValue = value;
        if (value instanceof byte[]) {
            mComponentCount = ((byte[]) value).length;
        } else if (value instanceof String) {
            mComponentCount = getStringByte().length + 1;
        } else if (value instanceof long[]) {
            mComponentCount = ((long[]) value).length;
        } else if (value instanceof Rational[]) {
            mComponentCount = ((Rational[]) value).length;
        }
    }

    /**
     * Copies the bytes of a BYTE or UNDEFINED value into buf.
     */
    public void getBytes(byte[] buf) {
        if (mValue instanceof byte[]) {
            byte[] value = (byte[]) mValue;
            System.arraycopy(value, 0, buf, 0, Math.min(buf.length, value.length));
        }
    }

    /**
     * @return the ASCII value's bytes, without a terminator
     */
    public byte[] getStringByte() {
        return mValue instanceof String ? ((String) mValue).getBytes(StandardCharsets.US_ASCII) : new byte[0];
    }

    /**
     * @return component i of a SHORT, LONG or SLONG value
     */
    public long getValueAt(int index) {
        if (mValue instanceof long[]) {
            return ((long[]) mValue)[index];
        } else if (mValue instanceof byte[]) {
            return ((byte[]) mValue)[index] & 0xFF;
        }
        throw new IllegalArgumentException("Cannot get integer value from " + mDataType);
    }

    /**
     * @return component i of a RATIONAL or SRATIONAL value
     */
    public Rational getRational(int index) {
        if (mValue instanceof Rational[]) {
            return ((Rational[]) mValue)[index];
        }
        throw new IllegalArgumentException("Cannot get RATIONAL value from " + mDataType);
    }
}
