package unnamed;

import com.dw.btime.media.camera.exif.ExifTag;

import java.util.HashMap;
import java.util.Map;

/**
 * The tags of one IFD (image file directory) of an Exif header, keyed by tag id.
 * ExifTagWriter removes each tag once it has been matched in the file.
 */
class IfdTagSet {
    private final int ifdId;
    private final Map<Short, ExifTag> tags = new HashMap<Short, ExifTag>();

    IfdTagSet(int ifdId) {
        this.ifdId = ifdId;
    }

    /**
     * One of the IFD indexes of IfdDirectories (0 IFD0, 1 IFD1, 2 Exif, 3 interoperability, 4 GPS).
     */
    int getId() {
        return ifdId;
    }

    /**
     * @return the tag with this id, or null
     */
    ExifTag getTag(short tagId) {
        return tags.get(tagId);
    }

    /**
     * Adds the tag, replacing one with the same id.
     */
    void setTag(ExifTag tag) {
        tags.put(tag.getTagId(), tag);
    }

    void removeTag(short tagId) {
        tags.remove(tagId);
    }

    int getTagCount() {
        return tags.size();
    }
}
