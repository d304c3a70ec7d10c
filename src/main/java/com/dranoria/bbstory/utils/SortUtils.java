/*
 * Sorts a mutable list of FileClipWithUrl in place by each clip's file date, using the two
 * comparators below. orderBy chooses ascending, descending, or ascending with the newest clip
 * moved to the front. A clip with no fileClip or no file date counts as time 0, so it sorts before
 * dated clips in ascending order and after them in descending order.
 */
package com.dranoria.bbstory.utils;

import com.dranoria.bbstory.struct.FileClipWithUrl;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtils {
    public static void sortFileClips(List<FileClipWithUrl> fileClips, Integer orderBy) {
        // null and 0 both mean ascending; values other than 0, 1 and 2 leave the list unchanged.
        // Collections.sort is stable, so clips with equal dates keep their relative order.
        if (orderBy == null || orderBy == 0) {
            Collections.sort(fileClips, DATE_COMPARATOR_INC);
        } else if (orderBy == 1) {
            Collections.sort(fileClips, DATE_COMPARATOR_DEC);
        } else if (orderBy == 2) {
            // ascending, then move the latest clip to the front
            Collections.sort(fileClips, DATE_COMPARATOR_INC);
            // Removing the last element needs at least one clip; with a single clip the list is
            // unchanged.
            fileClips.add(0, fileClips.remove(fileClips.size() - 1));
        }
    }

    public static final Comparator<FileClipWithUrl> DATE_COMPARATOR_INC = new Comparator<FileClipWithUrl>() {
        @Override
        public int compare(FileClipWithUrl o1, FileClipWithUrl o2) {
            return compareFileDateAsc(o1, o2);
        }

        // Compares explicitly instead of subtracting, so large millisecond differences cannot
        // overflow an int result.
        private int compareFileDateAsc(FileClipWithUrl o1, FileClipWithUrl o2) {
            long d1 = 0;
            long d2 = 0;
            if (o1.fileClip != null && o1.fileClip.getFileDate() != null) {
                d1 = o1.fileClip.getFileDate().getTime();
            }
            if (o2.fileClip != null && o2.fileClip.getFileDate() != null) {
                d2 = o2.fileClip.getFileDate().getTime();
            }
            if (d1 > d2) {
                return 1;
            } else if (d1 < d2) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public static final Comparator<FileClipWithUrl> DATE_COMPARATOR_DEC = new Comparator<FileClipWithUrl>() {
        @Override
        public int compare(FileClipWithUrl o1, FileClipWithUrl o2) {
            return compareFileDateDesc(o1, o2);
        }

        // Same as the ascending comparator with the signs swapped, so the newest clip comes first.
        private int compareFileDateDesc(FileClipWithUrl o1, FileClipWithUrl o2) {
            long d1 = 0;
            long d2 = 0;
            if (o1.fileClip != null && o1.fileClip.getFileDate() != null) {
                d1 = o1.fileClip.getFileDate().getTime();
            }
            if (o2.fileClip != null && o2.fileClip.getFileDate() != null) {
                d2 = o2.fileClip.getFileDate().getTime();
            }
            if (d1 > d2) {
                return -1;
            } else if (d1 < d2) {
                return 1;
            } else {
                return 0;
            }
        }
    };
}
