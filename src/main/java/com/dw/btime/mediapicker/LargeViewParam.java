/*
 * Carries one media item's paths, size, dimensions and video trim state to a large-view screen. It
 * is built from either a MediaParam or a FileItem and passed between Android components as a
 * Parcelable. getFileSize and getMediaStoreId derive values from filePath or fileUri, and the
 * static makeParams methods wrap FileItems into a LargeViewParams list.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LargeViewParam implements Parcelable {
    public String gsonData;
    public String filePath;
    public String fileUri;
    public long dateTaken;
    public int mineType;
    public long size;
    public int width;
    public int height;
    public long duration;
    public int startPos;
    public int endPos;
    /**
     * The trim bar positions stay at -1 unless the MediaParam constructor fills them for video.
     * The ori* copies keep the values first taken from MediaParam while leftTrimBarLeft and
     * rightTrimBarLeft may change.
     */
    public int leftTrimBarLeft = -1;
    public int rightTrimBarLeft = -1;
    public int oriLeftTrimBarLeft = -1;
    public int oriRightTrimBarLeft = -1;
    public int scrollPos;
    /**视频原始和录制路径*/
    public String videoOriPath;
    public String videoRecorderPath;
    /**
     * 1 means selected (see isSelected); any other value counts as not selected.
     */
    public int selected;

    /**
     * Reads fields in exactly the order and types that writeToParcel writes them. Adding a field
     * means changing both methods together, or every later read is shifted.
     */
    protected LargeViewParam(Parcel in) {
        gsonData = in.readString();
        filePath = in.readString();
        fileUri = in.readString();
        dateTaken = in.readLong();
        mineType = in.readInt();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        startPos = in.readInt();
        endPos = in.readInt();
        leftTrimBarLeft = in.readInt();
        rightTrimBarLeft = in.readInt();
        oriLeftTrimBarLeft = in.readInt();
        oriRightTrimBarLeft = in.readInt();
        scrollPos = in.readInt();
        videoOriPath = in.readString();
        videoRecorderPath = in.readString();
        selected = in.readInt();
    }

    public static final Creator<LargeViewParam> CREATOR = new Creator<LargeViewParam>() {
        @Override
        public LargeViewParam createFromParcel(Parcel in) {
            return new LargeViewParam(in);
        }

        @Override
        public LargeViewParam[] newArray(int size) {
            return new LargeViewParam[size];
        }
    };

    public LargeViewParam() {

    }

    /**
     * For video, filePath stays null and the path goes to both videoOriPath and videoRecorderPath,
     * along with duration, trim and scroll state. For other types only filePath is set. The Uri is
     * kept as a string so it can be written to the Parcel.
     */
    public LargeViewParam(MediaParam p) {
        // mineType 1 is video
        if (p.getMineType() != 1) {
            filePath = p.getFilePath();
        }
        if (p.getFileUri() != null) {
            fileUri = p.getFileUri().toString();
        }
        size = p.getSize();
        width = p.getWidth();
        height = p.getHeight();
        mineType = p.getMineType();
        dateTaken = p.getDateTaken();
        if (p.getMineType() == 1) {
            duration = p.getDuration();
            startPos = p.getStartPosition();
            endPos = p.getEndPosition();
            leftTrimBarLeft = p.getLeftTrim();
            rightTrimBarLeft = p.getRightTrim();
            oriLeftTrimBarLeft = leftTrimBarLeft;
            oriRightTrimBarLeft = rightTrimBarLeft;
            scrollPos = p.getScrollX();
            videoOriPath = p.getFilePath();
            videoRecorderPath = p.getFilePath();
        }
    }

    /**
     * A null FileItem leaves every field at its default. The cached file path is preferred. The
     * item's url replaces it only when gsonData is empty, the url starts with "http", and the
     * cached path is empty or names no existing file. For example, a cachedFile that is missing on
     * disk plus an http url gives filePath equal to the url.
     */
    public LargeViewParam(FileItem p) {
        if (p != null) {
            gsonData = p.gsonData;
            filePath = p.cachedFile;
            if (TextUtils.isEmpty(gsonData) && !TextUtils.isEmpty(p.url)
                    && p.url.startsWith("http")) {
                if (!TextUtils.isEmpty(filePath)) {
                    try {
                        File file = new File(filePath);
                        if (!file.exists()) {
                            filePath = p.url;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    filePath = p.url;
                }
            }
            // isVideo maps onto the same 1/0 mineType code that the MediaParam constructor copies.
            mineType = p.isVideo ? 1 : 0;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gsonData);
        dest.writeString(filePath);
        dest.writeString(fileUri);
        dest.writeLong(dateTaken);
        dest.writeInt(mineType);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeInt(startPos);
        dest.writeInt(endPos);
        dest.writeInt(leftTrimBarLeft);
        dest.writeInt(rightTrimBarLeft);
        dest.writeInt(oriLeftTrimBarLeft);
        dest.writeInt(oriRightTrimBarLeft);
        dest.writeInt(scrollPos);
        dest.writeString(videoOriPath);
        dest.writeString(videoRecorderPath);
        dest.writeInt(selected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prefers the length of an existing local file at filePath. Otherwise it opens fileUri
     * read-only through the ContentResolver and returns the descriptor's stat size, closing the
     * descriptor in finally. Returns 0 when neither source resolves or opening throws. getStatSize
     * itself reports -1 when the size is unknown.
     */
    public long getFileSize(ContentResolver cr) {
        boolean hasFile = false;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                hasFile = true;
                return file.length();
            }
        }
        if (!hasFile && fileUri != null) {
            Uri uri = Uri.parse(fileUri);
            if (uri != null) {
                try {
                    ParcelFileDescriptor pFile = cr.openFileDescriptor(uri, "r");
                    if (pFile != null) {
                        try {
                            return pFile.getStatSize();
                        } finally {
                            pFile.close();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return 0;
    }

    public boolean isSelected() {
        return selected == 1;
    }

    /**
     * Parses the trailing numeric id of fileUri, so a content URI ending in /42 gives 42. Returns
     * -1 when fileUri is null or parsing throws, for example when the last segment is not a
     * number.
     */
    public long getMediaStoreId() {
        if (fileUri != null) {
            Uri uri = Uri.parse(fileUri);
            if (uri != null) {
                try {
                    return ContentUris.parseId(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * A null item still yields a one-element list holding an empty LargeViewParam.
     */
    public static LargeViewParams makeParams(FileItem p) {
        ArrayList<LargeViewParam> list = new ArrayList<>();
        list.add(new LargeViewParam(p));
        return new LargeViewParams(list);
    }

    /**
     * Builds one LargeViewParam per item in list order. A null or empty list gives a
     * LargeViewParams with an empty, non-null list.
     */
    public static LargeViewParams makeParams(List<FileItem> list) {
        ArrayList<LargeViewParam> paramsList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (FileItem item : list) {
                paramsList.add(new LargeViewParam(item));
            }
            return new LargeViewParams(paramsList);
        }
        return new LargeViewParams(paramsList);
    }
}
