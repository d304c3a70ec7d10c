package unnamed;

import com.dw.btime.media.camera.exif.ExifTag;

import java.nio.ByteOrder;

/**
 * The tags to write, grouped by the IFD they live in, and the byte order of the file they are
 * written to. IFD indexes: 0 IFD0, 1 IFD1 (thumbnail), 2 Exif, 3 interoperability, 4 GPS; they
 * match the parser's IFD ids and option bits in ExifTagWriter.
 */
class IfdDirectories {
    static final int IFD_0 = 0;
    static final int IFD_1 = 1;
    static final int IFD_EXIF = 2;
    static final int IFD_INTEROPERABILITY = 3;
    static final int IFD_GPS = 4;
    private static final int IFD_COUNT = 5;

    private final ByteOrder byteOrder;
    private final IfdTagSet[] ifds = new IfdTagSet[IFD_COUNT];

    IfdDirectories(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
    }

    ByteOrder getByteOrder() {
        return byteOrder;
    }

    /**
     * @return the set of the IFD, or null when no tag was added to it (or the index is out of range)
     */
    IfdTagSet getIfdData(int ifdId) {
        if (ifdId < 0 || ifdId >= IFD_COUNT) {
            return null;
        }
        return ifds[ifdId];
    }

    /**
     * Files the tag under the IFD its id belongs to (see getIfdOfTag).
     */
    void addTag(ExifTag tag) {
        if (tag == null) {
            return;
        }
        int ifdId = getIfdOfTag(tag.getTagId());
        IfdTagSet set = ifds[ifdId];
        if (set == null) {
            set = new IfdTagSet(ifdId);
            ifds[ifdId] = set;
        }
        set.setTag(tag);
    }

    /**
     * The tag carries no IFD of its own, so the id decides: 0x0000-0x001F are GPS tags, 0x1000-0x1002
     * interoperability tags, the Exif-private ids (exposure, ISO, date/time original, flash, focal
     * length, color space, pixel dimensions, scene and lens data, ...) the Exif IFD; everything else,
     * pointers included, IFD0. Ids IFD0 and IFD1 share resolve to IFD0, and the interoperability ids
     * 0x0001/0x0002 to GPS.
     */
    static int getIfdOfTag(short tagId) {
        int id = tagId & 0xffff;
        if (id <= 0x001F) {
            return IFD_GPS;
        }
        if (id >= 0x1000 && id <= 0x1002) {
            return IFD_INTEROPERABILITY;
        }
        if (id == 0x829A || id == 0x829D || id == 0x8822 || id == 0x8824 || id == 0x8827
                || id == 0x8828 || (id >= 0x8830 && id <= 0x8835)
                || (id >= 0x9000 && id <= 0x9FFF) || (id >= 0xA000 && id <= 0xA4FF)) {
            return IFD_EXIF;
        }
        return IFD_0;
    }
}
