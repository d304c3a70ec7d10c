/*
 * Queries the Android MediaStore image table for pickable pictures, limited to a fixed set of MIME
 * types and narrowed by a bucket, by a list of time ranges, or by a minimum-size filter. The
 * constructor builds two where-clause templates once. whereClause and buildSelectionArgs then pick
 * matching branches, so the '?' placeholders and the argument array stay the same length.
 * getBucketIds, createCursor and queryByDateTaken pass both to Media.query, and
 * loadImageFromCursor turns each row into an Image by reading columns at fixed positions in
 * PROJECTION.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageList extends BaseImageList implements IImageList {
    private static final String[] MIME_TYPES = new String[] {
            "image/jpeg", "image/png", "image/bmp", "image/gif", "image/jpg", "image/x-ms-bmp"};
    private static final String[] MIME_TYPES_HEIF = new String[] {
            "image/jpeg", "image/png", "image/bmp", "image/gif", "image/jpg", "image/x-ms-bmp",
            "image/heic"};

    /**
     * Column order matters: getImageId and loadImageFromCursor read by index (0 id, 1 path, 2 date
     * taken, 6 date modified, 8 and 9 width and height), so reordering this array shifts those
     * reads.
     */
    static final String[] PROJECTION = new String[] {
        Media._ID, Media.DATA, Media.DATE_TAKEN,
        Media.ORIENTATION, Media.TITLE, Media.MIME_TYPE, Media.DATE_MODIFIED, Media.SIZE,
            Media.WIDTH, Media.HEIGHT
    };
    /**
     * Its length must equal the placeholder count in the MIME clause: 6 normally, 7 when HEIF is
     * supported.
     */
    private String selectionArgs[] = MIME_TYPES;
    private String mimeWhereClause;
    private String filteredWhereClause;

    @Override
    public HashMap<String, String> getBucketIds() {
        Uri uri = mBaseUri.buildUpon().appendQueryParameter(
                "distinct", "true").build();
        Cursor cursor = Media.query(mContentResolver, uri,
                new String[] {Media.BUCKET_DISPLAY_NAME, Media.BUCKET_ID},
                whereClause(mLimit), buildSelectionArgs(), null);
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            if (cursor == null) {
                return hashMap;
            }

            while (cursor.moveToNext()) {
                // The map is keyed by bucket id (column 1) and holds the display name (column 0),
                // so repeated rows for one bucket collapse to a single entry.
                hashMap.put(cursor.getString(1), cursor.getString(0));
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

    public ImageList(ContentResolver cr, Uri baseUri, int sort, String bucketId,
                     List<MediaDateItem> times, int timeIndex, boolean limit) {
        super(cr, baseUri, sort, bucketId, times, timeIndex, false, limit);
        // This must run before any query, because whereClause and buildSelectionArgs read the
        // fields it sets.
        buildWhereClauses();
    }

    private void buildWhereClauses() {
        boolean supportHeif = MediaUtil.supportHeif();
        if (supportHeif) {
            selectionArgs = MIME_TYPES_HEIF;
        } else {
            selectionArgs = MIME_TYPES;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append(Media.MIME_TYPE);
        if (supportHeif) {
            // Seven placeholders match the seven entries of MIME_TYPES_HEIF, and six below match
            // MIME_TYPES. Here the outer parenthesis is closed so the clause stands alone.
            builder.append(" in (?, ?, ?, ?, ?, ?, ?))");
        } else {
            builder.append(" in (?, ?, ?, ?, ?, ?))");
        }
        mimeWhereClause = builder.toString();

        builder.setLength(0);
        builder.append("(");
        builder.append(Media.MIME_TYPE);
        if (supportHeif) {
            // The outer parenthesis is left open so the size test joins inside it, giving "(mime
            // in (...) AND ((width >=200 AND height >=200) OR size > 20480))". An image passes if
            // it is at least 200 by 200 or larger than 20480 bytes.
            builder.append(" in (?, ?, ?, ?, ?, ?, ?)");
        } else {
            builder.append(" in (?, ?, ?, ?, ?, ?)");
        }
        builder.append(" AND ");
        builder.append("((");
        builder.append(Media.WIDTH);
        builder.append(" >=");
        builder.append(200);
        builder.append(" AND ");
        builder.append(Media.HEIGHT);
        builder.append(" >=");
        builder.append(200);
        builder.append(")");
        builder.append(" OR ");
        builder.append(Media.SIZE);
        builder.append(" > ");
        builder.append(20480L);
        builder.append("))");
        filteredWhereClause = builder.toString();
        if (Utils.DEBUG) {
            builder.setLength(0);
            BTLog.i("ImageList", "initSql: " + builder.append("sql_where_clause : ").append(mimeWhereClause).append("\n")
                    .append("sql_where_clause_with_condition : ").append(
                            filteredWhereClause).append("\n").toString());
        }
    }

    /**
     * A bucket id wins over the time list. limit only switches to the size-filtered clause in the
     * bucket and plain branches. The time branch always uses the MIME clause plus a fixed 480 by
     * 480 minimum.
     */
    protected String whereClause(boolean limit) {
        if (mBucketId != null) {
            if (limit) {
                return filteredWhereClause + " AND " + Media.BUCKET_ID + " = ?";
            } else {
                return mimeWhereClause + " AND " + Media.BUCKET_ID + " = ?";
            }
        } else if (mTimes != null) {
            if (mTimeIndex >= 0) {
                // With a time index only one range is used, and buildSelectionArgs supplies
                // exactly two values for it (start and end). The arguments line up only if
                // getWhereClauseString consumes two per range.
                return mimeWhereClause + " AND (" + getWhereClauseString(1) + ")" + " AND width >= 480 AND height >= 480";
            } else {
                return mimeWhereClause + " AND (" + getWhereClauseString(mTimes.size()) + ")" + " AND width >= 480 AND height >= 480";
            }
        }
        if (limit) {
            return filteredWhereClause;
        } else {
            return mimeWhereClause;
        }
    }

    /**
     * Follows the same branch order as whereClause, appending to the MIME arguments. For example,
     * a bucket query without HEIF yields 6 MIME types plus the bucket id, 7 in all.
     */
    private String[] buildSelectionArgs() {
        if (mBucketId != null) {
            String[] result = new String[selectionArgs.length + 1];
            System.arraycopy(selectionArgs, 0, result, 0, selectionArgs.length);
            result[result.length - 1] = mBucketId;
            return result;
        } else if (mTimes != null) {
            int length = 0;
            String[] result;
            if (mTimeIndex >= 0) {
                 length = 2;
                result = new String[selectionArgs.length + length];
            } else {
                length = mTimes.size() * 2;
                result = new String[selectionArgs.length + length];
            }

            System.arraycopy(selectionArgs, 0, result, 0, selectionArgs.length);
            ArrayList<Long> arrayList = new ArrayList<>();
            if (mTimeIndex >= 0) {
                // If mTimeIndex is past the end of mTimes, the exception is swallowed and the two
                // trailing slots stay null.
                try {
                    arrayList.add(mTimes.get(mTimeIndex).mStartTime);
                    arrayList.add(getEndTime(mTimes.get(mTimeIndex).mStartTime));
                } catch (Exception e) {
                }
            } else {
                for (int i = 0; i < mTimes.size(); i++) {
                    arrayList.add(mTimes.get(i).mStartTime);
                    arrayList.add(getEndTime(mTimes.get(i).mStartTime));
                }
            }
            for (int i = 0; i < arrayList.size(); i++) {
                // Range values start right after the MIME arguments. With 3 ranges and no HEIF the
                // array has 12 entries, and indices 6 to 11 alternate start and end times.
                result[selectionArgs.length + i] = String.valueOf(arrayList.get(i));
            }
            return result;
        }
        // Returns the shared type array itself, not a copy.
        return selectionArgs;
    }

    @Override
    protected Cursor createCursor(boolean filterCond) {
        try {
            Cursor c = Media.query(
                    mContentResolver,
                    mBaseUri,
                    PROJECTION,
                    whereClause(filterCond),
                    buildSelectionArgs(),
                    sortOrder());
            // Any exception or OutOfMemoryError falls through to return null, so callers must
            // handle a null cursor.
            return c;
        } catch (OutOfMemoryError | Exception ex) {
        }

        return null;
    }

    @Override
    protected long getImageId(Cursor cursor) {
        return cursor.getLong(0);
    }

    @Override
    protected BaseImage loadImageFromCursor(Cursor cursor) {
        long id = cursor.getLong(0);
        String filePath = cursor.getString(1);
        long dateTaken = cursor.getLong(2);
        // A zero date taken falls back to date modified, which MediaStore stores in seconds.
        // Multiplying by 1000 puts it in milliseconds, so 5 becomes 5000.
        if (dateTaken == 0) {
            dateTaken = 1000L * cursor.getLong(6);
        }
        int orientation = cursor.getInt(3);
        String title = cursor.getString(4);
        String mimeType = cursor.getString(5);
        int imgSize = cursor.getInt(7);

        // Uses the file path as the caption when the title is null or empty.
        String caption = (title != null && title.length() != 0)
                ? title : filePath;

        int width = cursor.getInt(8);
        int height = cursor.getInt(9);
        return new Image(this, mContentResolver, id, cursor.getPosition(),
                contentUri(id), filePath, mimeType, dateTaken, caption, orientation, imgSize, width, height);
    }
    /**
     * The sign of order picks the comparison: negative means earlier, zero means equal, positive
     * means later. The timestamp is concatenated into the SQL rather than bound, so
     * buildSelectionArgs still matches the placeholders unchanged. The comparison uses the stored
     * date-taken column, not the date-modified fallback.
     */
    private Cursor queryByDateTaken(boolean filterCond, long datetaken, int order) {
        try {
            String whereClause = whereClause(filterCond);
            if (order < 0) {
                whereClause += " AND " + Media.DATE_TAKEN + " < " + datetaken;
            } else if (order == 0) {
                whereClause += " AND " + Media.DATE_TAKEN + " = " + datetaken;
            } else {
                whereClause += " AND " + Media.DATE_TAKEN + " > " + datetaken;
            }

            Cursor c = Media.query(
                    mContentResolver,
                    mBaseUri,
                    PROJECTION,
                    whereClause,
                    buildSelectionArgs(),
                    sortOrder());
            return c;
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {

        }

        return null;
    }

    public int getCountWithDateTakenFilter(long datetaken, int order) {
        // Uses the instance's mLimit setting. A failed query counts as zero, and the cursor is
        // closed in every path once obtained.
        Cursor cr = queryByDateTaken(this.mLimit, datetaken, order);
        if (cr == null) {
            return transferCount(0);
        }
        try {
            return transferCount(cr.getCount());
        } finally {
            cr.close();
        }
    }
}
