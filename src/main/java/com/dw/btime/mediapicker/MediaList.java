/*
 * Queries the MediaStore for images and videos, limited to one bucket, to a set of time ranges, or
 * not limited at all, and turns each cursor row into an Image or VideoObject. The constructor
 * calls initSql once. It builds reusable SQL fragments with ? placeholders and picks the mime-type
 * argument array according to MediaUtil.supportHeif(). Each query then goes through buildSelection
 * and buildSelectionArgs, or their video-only twins when videoOnly is set. These pick a fragment
 * and an argument array from the inherited mBucketId, mTimes, mTimeIndex and mLimit state. The
 * placeholder order in every fragment must match the order of its argument array, so fragments and
 * arrays have to change together.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaList extends BaseImageList {
    private static final String TAG = "MediaList";
    /**
     * Argument array for the mixed queries. The first two entries fill the two MEDIA_TYPE
     * placeholders of mediaTypeSelection, the next six fill imageMimeSelection and the last five
     * fill videoMimeSelection, 13 in all.
     */
    private static final String[] imageVideoMimeTypes = new String[]{
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
            "image/jpeg",
            "image/png",
            "image/bmp",
            "image/gif",
            "image/jpg",
            "image/x-ms-bmp",
            "video/mp4",
            "video/3gp",
            "video/3gpp",
            "video/3gpp2",
            "video/ext-mp4"};
    /**
     * Same layout as imageVideoMimeTypes with image/heic added as a seventh image type, 14
     * entries, so it pairs only with the seven-placeholder image fragments built when HEIF is
     * supported.
     */
    private static final String[] imageVideoMimeTypesHeif = new String[]{
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
            "image/jpeg",
            "image/png",
            "image/bmp",
            "image/gif",
            "image/jpg",
            "image/x-ms-bmp",
            "image/heic",
            "video/mp4",
            "video/3gp",
            "video/3gpp",
            "video/3gpp2",
            "video/ext-mp4"};

    /**
     * Arguments for the video-only fragments: the first entry fills the single MEDIA_TYPE
     * placeholder of videoTypeSelection and the remaining five fill videoMimeSelection.
     */
    private static final String[] videoMimeTypes = new String[]{
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
            "video/mp4",
            "video/3gp",
            "video/3gpp",
            "video/3gpp2",
            "video/ext-mp4"};

    /**
     * This column order fixes the indexes read in loadImageFromCursor, from 0 for _ID to 11 for
     * SIZE, so inserting or reordering a column shifts every indexed getter there.
     */
    private static final String[] projection = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.SIZE};

    /**
     * Fragments built once by initSql; each ? in them is filled, in order, from selectionArgs or
     * videoMimeTypes plus any appended bucket id or time values.
     */
    private String mixedBucketSelection;
    private String videoBucketSelection;
    private String limitedBucketSelection;
    private String imageMimeSelection;
    private String imageConditionSelection;
    private String videoMimeSelection;
    private String videoBelow3MinsSelection;
    private String mediaTypeSelection;
    private String videoTypeSelection;
    /**
     * Replaced in initSql by the HEIF or non-HEIF array; its length must equal the placeholder
     * count that comes before any bucket id or time values appended in buildSelectionArgs.
     */
    private String[] selectionArgs = imageVideoMimeTypes;
    /**
     * 是否只筛选视频
     */
    private boolean videoOnly = false;
    /**
     * When set, the time-range and unbucketed branches of buildSelection use
     * videoBelow3MinsSelection instead of videoMimeSelection; the bucket branch and the video-only
     * builders do not read it.
     */
    private boolean videoBelow3Mins = false;

    public MediaList(ContentResolver cr, Uri sstorage, int indexBitmap,
                     String bucketId, List<MediaDateItem> mediaDateItemList,
                     int timeGroupDateTakenOffset, boolean view, boolean videoOnly) {
        super(cr, sstorage, indexBitmap, bucketId, mediaDateItemList, timeGroupDateTakenOffset, view);
        this.videoOnly = videoOnly;
        // Builds every fragment before any query can run, since the query methods only read the
        // stored strings.
        initSql();
    }

    private void initSql() {
        // The same check decides both the argument array and the number of image placeholders
        // below, keeping them in step: seven with the HEIF array, six otherwise.
        boolean isSupportHeif = MediaUtil.supportHeif();
        if (isSupportHeif) {
            selectionArgs = imageVideoMimeTypesHeif;
        } else {
            selectionArgs = imageVideoMimeTypes;
        }

        StringBuilder sb = new StringBuilder();
        // 限定类型
        sb.append("(").append(MediaStore.Images.ImageColumns.MIME_TYPE);
        if (isSupportHeif) {
            sb.append(" in (?, ?, ?, ?, ?, ?, ?)");
        } else {
            sb.append(" in (?, ?, ?, ?, ?, ?)");
        }
        sb.append(")");
        imageMimeSelection = sb.toString();
        // 限定类型，并过滤出条件中的图片
        sb.setLength(0);
        sb.append("(").append(MediaStore.Images.ImageColumns.MIME_TYPE);
        if (isSupportHeif) {
            sb.append(" in (?, ?, ?, ?, ?, ?, ?)");
        } else {
            sb.append(" in (?, ?, ?, ?, ?, ?)");
        }
        // Image rows pass if both sides are at least 200 pixels or the file is larger than 20480
        // bytes, so a 150x150 image of 30000 bytes is kept while a 150x150 image of 10000 bytes is
        // dropped.
        sb.append(" AND ");
        sb.append("((");
        sb.append(MediaStore.Images.ImageColumns.WIDTH);
        sb.append(" >=");
        sb.append(200);
        sb.append(" AND ");
        sb.append(MediaStore.Images.ImageColumns.HEIGHT);
        sb.append(" >=");
        sb.append(200);
        sb.append(")");
        sb.append(" OR ");
        sb.append(MediaStore.Images.ImageColumns.SIZE);
        sb.append(" > ");
        sb.append(20480L);
        sb.append("))");
        imageConditionSelection = sb.toString();

        sb.setLength(0);
        sb.append("(");
        // 限定视频类型
        sb.append("(").append(MediaStore.Images.ImageColumns.MIME_TYPE);
        // Five placeholders for the five video mime strings; DURATION > 0 drops rows whose
        // duration is zero or negative.
        sb.append(" in (?, ?, ?, ?, ?))");
        sb.append(" AND ");
        // 过滤过短视频
        sb.append(MediaStore.Video.VideoColumns.DURATION).append(" > 0");
        sb.append(")");
        videoMimeSelection = sb.toString();

        sb.setLength(0);
        sb.append("(");
        // 限定视频类型
        sb.append("(").append(MediaStore.Images.ImageColumns.MIME_TYPE);
        sb.append(" in (?, ?, ?, ?, ?))");
        sb.append(" AND ");
        // 过滤视频
        sb.append(MediaStore.Video.VideoColumns.DURATION).append(" > 0");
        sb.append(" AND ");
        // DURATION is in milliseconds, so 180000 keeps videos shorter than 180 seconds: a 179999
        // ms clip passes and a 180000 ms one does not.
        sb.append(MediaStore.Video.VideoColumns.DURATION + " < " + 180000);
        sb.append(")");
        videoBelow3MinsSelection = sb.toString();

        sb.setLength(0);
        // Two placeholders, filled by the MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO strings at the
        // head of the argument array.
        sb.append("(")
                .append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                .append(" = ?")
                .append(" OR ")
                .append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                .append(" = ?)");
        mediaTypeSelection = sb.toString();

        sb.setLength(0);
        // Placeholder order is media types, image mimes, video mimes, then bucket id, which is
        // exactly the order buildSelectionArgs produces by appending mBucketId to the array.
        sb.append(mediaTypeSelection)
                .append(" AND ")
                .append("(")
                .append(imageMimeSelection)
                .append(" OR ")
                .append(videoMimeSelection)
                .append(")")
                .append(" AND ")
                .append(MediaStore.Images.ImageColumns.BUCKET_ID)
                .append(" = ?");
        mixedBucketSelection = sb.toString();

        sb.setLength(0);
        // Like mixedBucketSelection, but images must also meet the size condition. It reuses the
        // same argument array because the size limits are literals, not placeholders.
        sb.append(mediaTypeSelection)
                .append(" AND ")
                .append("(")
                .append(imageConditionSelection)
                .append(" OR ")
                .append(videoMimeSelection)
                .append(")")
                .append(" AND ")
                .append(MediaStore.Images.ImageColumns.BUCKET_ID)
                .append(" = ?");
        limitedBucketSelection = sb.toString();

        sb.setLength(0);
        sb.append("(")
                .append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                .append(" = ?)");
        videoTypeSelection = sb.toString();

        sb.setLength(0);
        // One media-type placeholder, five video mimes, then the bucket id, matching
        // videoMimeTypes plus mBucketId.
        sb.append(videoTypeSelection)
                .append(" AND ")
                .append("(")
                .append(videoMimeSelection)
                .append(")")
                .append(" AND ")
                .append(MediaStore.Images.ImageColumns.BUCKET_ID)
                .append(" = ?");
        videoBucketSelection = sb.toString();

        // Logs every fragment in debug builds only; sb is reset first because it still holds the
        // last fragment built.
        if (Utils.DEBUG) {
            sb.setLength(0);
            BTLog.i(TAG, "initSql: " + sb
                    .append("sql_image_mine : ")
                    .append(imageMimeSelection)
                    .append("\n")

                    .append("sql_image_mine_with_condition : ")
                    .append(imageConditionSelection)
                    .append("\n")

                    .append("sql_video_mine : ")
                    .append(videoMimeSelection)
                    .append("\n")

                    .append("sql_video_below_3mins : ")
                    .append(videoBelow3MinsSelection)
                    .append("\n")

                    .append("sql_where_clause : ")
                    .append(mediaTypeSelection)
                    .append("\n")

                    .append("sql_where_clause_with_bucket_id : ")
                    .append(mixedBucketSelection)
                    .append("\n")

                    .append("sql_where_clause_condition_with_bucket_id : ")
                    .append(limitedBucketSelection)
                    .append("\n")

                    .append("sql_where_clause_video : ")
                    .append(videoTypeSelection)
                    .append("\n")

                    .append("sql_where_clause_video_with_bucket_id : ")
                    .append(videoBucketSelection)
                    .append("\n")
                    .toString());
        }
    }


    /**
     * Read at query time, so it can be set after construction and takes effect on the next
     * selection built.
     */
    public void setVideoBelow3Mins(boolean videoBelow3Mins) {
        this.videoBelow3Mins = videoBelow3Mins;
    }

    /**
     * 视频条件过滤
     */
    private String buildVideoSelection() {
        // A bucket id takes precedence over time ranges, which in turn take precedence over the
        // unfiltered case.
        if (mBucketId != null) {
            return videoBucketSelection;
        } else if (mTimes != null) {
            // A non-negative mTimeIndex selects a single entry of mTimes, so the clause is built
            // for one range instead of all of them.
            if (mTimeIndex >= 0) {
                return videoTypeSelection + " AND (" + videoMimeSelection + ") AND (" + getWhereClauseString(1) + ")";
            } else {
                return videoTypeSelection + " AND (" + videoMimeSelection + ") AND (" + getWhereClauseString(mTimes.size()) + ")";
            }
        } else {
            return videoTypeSelection + " AND (" + videoMimeSelection + ")";
        }
    }

    /**
     * Returns arguments in the order buildVideoSelection's clauses expect: the six video values,
     * then either the bucket id or a start and end value for each time range used.
     */
    private String[] buildVideoSelectionArgs() {
        if (mBucketId != null) {
            int len = videoMimeTypes.length;
            String[] selectionArgs = new String[len + 1];
            System.arraycopy(videoMimeTypes, 0, selectionArgs, 0, len);
            selectionArgs[selectionArgs.length - 1] = mBucketId;
            return selectionArgs;
        } else if (mTimes != null) {
            int len = videoMimeTypes.length;
            String[] selectionArgs;
            if (mTimeIndex >= 0) {
                // One selected range adds two values; with all ranges each adds a start and an
                // end, so three ranges give 6 + 6 = 12 entries.
                selectionArgs = new String[len + 2];
            } else {
                selectionArgs = new String[len + mTimes.size() * 2];
            }
            System.arraycopy(videoMimeTypes, 0, selectionArgs, 0, len);
            ArrayList<Long> times = new ArrayList<>();
            if (mTimeIndex >= 0) {
                try {
                    times.add(mTimes.get(mTimeIndex).mStartTime);
                    times.add(getEndTime(mTimes.get(mTimeIndex).mStartTime));
                } catch (Exception ex) {
                }
            } else {
                for (int i = 0; i < mTimes.size(); i++) {
                    times.add(mTimes.get(i).mStartTime);
                    times.add(getEndTime(mTimes.get(i).mStartTime));
                }
            }
            // Time values go after the fixed mime arguments, from index len onward, as start then
            // end for each range.
            for (int i = 0; i < times.size(); i++) {
                selectionArgs[len + i] = String.valueOf(times.get(i));
            }
            return selectionArgs;
        } else {
            return videoMimeTypes;
        }
    }

    /**
     * 图片条件筛选
     */
    private String buildSelection() {
        // mLimit picks the size-filtered image fragment in the bucket and unbucketed branches; the
        // time-range branch does not read it and uses the plain image mime fragment.
        if (mBucketId != null) {
            // 受限制图片
            if (mLimit) {
                return limitedBucketSelection;
            } else {
                // 不限制
                return mixedBucketSelection;
            }
        } else if (mTimes != null) {
            if (mTimeIndex >= 0) {
                // The time-range clause comes last so that its arguments follow the mime
                // arguments, as buildSelectionArgs appends them.
                return mediaTypeSelection + " AND (" + imageMimeSelection
                        + " OR " + (videoBelow3Mins ? videoBelow3MinsSelection : videoMimeSelection) + ") AND (" + getWhereClauseString(1) + ")";
            } else {
                return mediaTypeSelection + " AND (" + imageMimeSelection
                        + " OR " + (videoBelow3Mins ? videoBelow3MinsSelection : videoMimeSelection) + ") AND (" + getWhereClauseString(mTimes.size()) + ")";
            }
        } else {
            if (mLimit) {
                return mediaTypeSelection + " AND ("
                        + imageConditionSelection
                        + " OR " + (videoBelow3Mins ? videoBelow3MinsSelection : videoMimeSelection) + ")";
            } else {
                // 不限制
                return mediaTypeSelection + " AND ("
                        + imageMimeSelection
                        + " OR " + (videoBelow3Mins ? videoBelow3MinsSelection : videoMimeSelection) + ")";
            }
        }
    }

    /**
     * Mirrors buildVideoSelectionArgs but starts from the array chosen in initSql; with no bucket
     * and no time ranges the field array itself is returned.
     */
    private String[] buildSelectionArgs() {
        if (mBucketId != null) {
            int len = selectionArgs.length;
            // The local array shadows the field, which is why the copy source is written as
            // this.selectionArgs.
            String[] selectionArgs = new String[len + 1];
            System.arraycopy(this.selectionArgs, 0, selectionArgs, 0, len);
            selectionArgs[selectionArgs.length - 1] = mBucketId;
            return selectionArgs;
        } else if (mTimes != null) {
            int len = selectionArgs.length;
            String[] selectionArgs;
            if (mTimeIndex >= 0) {
                selectionArgs = new String[len + 2];
            } else {
                // Without HEIF and with three ranges and mTimeIndex -1, the array holds 13 + 6 =
                // 19 values.
                selectionArgs = new String[len + mTimes.size() * 2];
            }
            System.arraycopy(this.selectionArgs, 0, selectionArgs, 0, len);
            ArrayList<Long> times = new ArrayList<>();
            if (mTimeIndex >= 0) {
                try {
                    times.add(mTimes.get(mTimeIndex).mStartTime);
                    times.add(getEndTime(mTimes.get(mTimeIndex).mStartTime));
                } catch (Exception ex) {
                }
            } else {
                for (int i = 0; i < mTimes.size(); i++) {
                    times.add(mTimes.get(i).mStartTime);
                    times.add(getEndTime(mTimes.get(i).mStartTime));
                }
            }
            for (int i = 0; i < times.size(); i++) {
                selectionArgs[len + i] = String.valueOf(times.get(i));
            }
            return selectionArgs;
        } else {
            return selectionArgs;
        }
    }

    @Override
    protected Cursor createCursor(boolean isFirstLoad) {
        final Uri sstorage = mBaseUri;
        Cursor cursor = null;

        ContentResolver cr = mContentResolver;

        try {
            // videoOnly chooses between the two selection and argument builders; each pair must be
            // used together because their placeholder counts differ.
            cursor = cr.query(sstorage, projection,
                    videoOnly ? buildVideoSelection() :
                            buildSelection(),
                    videoOnly ? buildVideoSelectionArgs() :
                            buildSelectionArgs(),
                    sortOrder());
        } catch (Exception e) {
            // A failed query is logged and the method returns null.
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    protected BaseImage loadImageFromCursor(Cursor cursor) {
        BaseImage image = null;
        try {
            // Indexes follow the projection: 0 _ID, 1 DATA, 2 TITLE, 3 DATE_MODIFIED, 5 MIME_TYPE,
            // 6 WIDTH, 7 HEIGHT, 8 DATE_TAKEN, 9 DURATION, 10 ORIENTATION, 11 SIZE.
            long id = cursor.getLong(0);
            String path = cursor.getString(1);
            long time = cursor.getLong(8);
            // DATE_MODIFIED is in seconds while DATE_TAKEN is in milliseconds, so a fallback of
            // 1000 s becomes 1000000 ms.
            if (time == 0)
                time = cursor.getLong(3) * 1000; // modified time.
            String title = cursor.getString(2);
            String mimeType = cursor.getString(5);
            // A null or empty title falls back to the file path.
            if (title == null || title.length() == 0) {
                title = path;
            }
            int width = cursor.getInt(6);
            int height = cursor.getInt(7);
            int size = cursor.getInt(11);
            // Rows whose mime type is empty, or starts with neither image/ nor video/, yield null,
            // as does any exception while reading the row.
            if (!TextUtils.isEmpty(mimeType)) {
                if (mimeType.startsWith("image/")) {
                    int orientation = cursor.getInt(10);
                    // Orientation is read only for images and duration only for videos; the cursor
                    // position is passed along with the id and its content URI.
                    image = new Image(this, mContentResolver, id, cursor.getPosition(), contentUri(id), path, mimeType, time, title, orientation, size, width, height);
                } else if (mimeType.startsWith("video/")) {
                    long duration = cursor.getLong(9);
                    image = new VideoObject(this, mContentResolver, id, cursor.getPosition(), contentUri(id), path, mimeType, time, duration, null, title, width, height, size);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    @Override
    protected long getImageId(Cursor cursor) {
        return cursor.getLong(0);
    }

    @Override
    public HashMap<String, String> getBucketIds() {
        // Uses buildSelection and buildSelectionArgs, so the current bucket, time and limit state
        // also narrows which buckets are listed.
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("distinct", "true").build();
        Cursor cursor = mContentResolver.query(uri, new String[]{MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID}, buildSelection(), buildSelectionArgs(), sortOrder());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            // Keys are bucket ids mapped to display names, and a repeated id overwrites the
            // earlier entry. A null cursor fails inside the try and is caught; the finally closes
            // any cursor that was opened.
            while (cursor.moveToNext()) {
                String id = cursor.getString(1);
                String name = cursor.getString(0);
                hashMap.put(id, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hashMap;
    }

    /**
     * Replaces mCursor with the rows whose _ID is in the given list. The numbers are joined
     * straight into the SQL, so no selection arguments are passed.
     */
    public void openFdCursor(List<Long> times) {
        try {
            // A null or empty list returns early and leaves mCursor unchanged.
            if (times == null || times.isEmpty()) {
                return;
            }

            StringBuilder selectionSB = new StringBuilder();
            // Null entries are skipped, so [5, null, 9] gives the clause _id in (5 ,9).
            for (Long time : times) {
                if (time == null) {
                    continue;
                }
                if (selectionSB.length() > 0) {
                    selectionSB.append(" ,");
                }
                selectionSB.append(time);
            }
            String selection = MediaStore.Images.ImageColumns._ID + " in "
                    + "(" + selectionSB.toString() + ")";
            mCursor = mContentResolver.query(mBaseUri, projection, selection, null, sortOrder());
            if (mCursor == null) {
                BTLog.w(TAG, "openFdCursor: mCursor = null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * side picks the comparison on DATE_TAKEN: negative for earlier than time, zero for equal,
     * positive for later. The time is written into the SQL as a literal, so the argument array
     * stays the one built for the base selection.
     */
    private Cursor queryByDateTaken(long time, int side) {
        Cursor cursor;

        try {
            String selection;
            if (videoOnly) {
                selection = buildVideoSelection();
            } else {
                selection = buildSelection();
            }

            if (side < 0) {
                selection = selection + " AND " + MediaStore.Images.ImageColumns.DATE_TAKEN + " < " + time;
            } else if (side == 0) {
                selection = selection + " AND " + MediaStore.Images.ImageColumns.DATE_TAKEN + " = " + time;
            } else {
                selection = selection + " AND " + MediaStore.Images.ImageColumns.DATE_TAKEN + " > " + time;
            }

            cursor = MediaStore.Images.Media.query(mContentResolver,
                    mBaseUri, projection,
                    selection,
                    videoOnly ? buildVideoSelectionArgs() : buildSelectionArgs(), sortOrder());
        } catch (OutOfMemoryError ome) {
            cursor = null;
        } catch (Exception e) {
            cursor = null;
        }
        return cursor;
    }

    /**
     * A null cursor counts as zero. Either way the raw count goes through transferCount, and the
     * cursor is closed even if getCount throws.
     */
    public int getCountWithDateTakenFilter(long time, int side) {
        int count = 0;
        Cursor cursor = queryByDateTaken(time, side);
        if (cursor == null) {
            return transferCount(0);
        }
        try {
            count = cursor.getCount();
        } finally {
            cursor.close();
        }
        return transferCount(count);
    }

}
