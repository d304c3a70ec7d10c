package com.dw.btime.album.help;

import com.dw.btime.album.AlbumTitleItem;
import com.dw.btime.album.PhotoItem;
import com.dw.btime.dto.activity.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shared state and steps of the album helpers, which group the photos and videos of activities
 * into day-based title items (newest first). BabyAlbumHelper works on baby activities
 * (getPhotoList, makeGroupList with the before flag), LitAlbumHelper on class activities
 * (makeGroupList without it); each overrides the steps of its kind.
 */
public abstract class AbsAlbumHelper {
    /**
     * Small groups are merged only while the result holds at most this many items.
     */
    private static final int MAX_MERGED_COUNT = 16;
    /**
     * A group with fewer items than this counts as small.
     */
    private static final int SMALL_GROUP_COUNT = 4;

    protected boolean showLocalMedia;
    /**
     * Media mask: bit 1 photos, bit 2 videos.
     */
    protected int type;
    /**
     * "babyLiked" or "classLiked" keeps only liked items; anything else keeps all.
     */
    protected String scope;
    protected boolean mSelectable;

    public void setup(boolean showLocalMedia, int type, String scope, boolean selectable) {
        this.showLocalMedia = showLocalMedia;
        this.type = type;
        this.scope = scope;
        this.mSelectable = selectable;
    }

    /**
     * The photo items of one baby activity. Only the baby helper makes them; this gives none.
     */
    protected List<PhotoItem> getPhotoList(Activity act) {
        return new ArrayList<>();
    }

    /**
     * Adds the groups of baby activities to groupList, at the front when before is set. Only the
     * baby helper groups baby activities; this adds nothing.
     */
    public void makeGroupList(List<Activity> srcList, List<AlbumTitleItem> groupList, boolean before) {
    }

    /**
     * Adds the groups of class activities to the end of groupList. Only the class helper groups
     * class activities; this adds nothing.
     */
    public void makeGroupList(List<com.dw.btime.dto.litclass.Activity> srcList, List<AlbumTitleItem> groupList) {
    }

    /**
     * The last group of the list, or null for an empty or null list.
     */
    protected AlbumTitleItem getLastAlbumTitleItem(List<AlbumTitleItem> groupList) {
        if (groupList == null || groupList.isEmpty()) {
            return null;
        }
        return groupList.get(groupList.size() - 1);
    }

    /**
     * Midnight, local time, of the day of this date.
     */
    protected long getStartTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight, local time, of the day of this time in milliseconds.
     */
    protected long getStartTime(long time) {
        return getStartTime(new Date(time));
    }

    private static boolean isSameYearAndMonth(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    private static int sizeOf(AlbumTitleItem item) {
        return item.groupList == null ? 0 : item.groupList.size();
    }

    /**
     * Within the groups from start to end (indexes into groupList, in either order, -1 meaning
     * the first), joins neighbouring groups of the same year and month when one of them is small
     * and together they hold at most 16 items. The newer group (earlier in the list) keeps its
     * items first, and the joined group spans both time ranges.
     */
    protected void mergeSameYearItems(List<AlbumTitleItem> groupList, int end, int start) {
        if (groupList == null || groupList.size() < 2) {
            return;
        }
        int from = Math.max(0, Math.min(start, end));
        int to = Math.min(groupList.size() - 1, Math.max(start, end));
        int i = from;
        while (i < to && i + 1 < groupList.size()) {
            AlbumTitleItem newer = groupList.get(i);
            AlbumTitleItem older = groupList.get(i + 1);
            if (newer == null || older == null) {
                i++;
                continue;
            }
            int newerSize = sizeOf(newer);
            int olderSize = sizeOf(older);
            boolean small = newerSize < SMALL_GROUP_COUNT || olderSize < SMALL_GROUP_COUNT;
            if (small && newerSize + olderSize <= MAX_MERGED_COUNT
                    && isSameYearAndMonth(newer.startTime, older.startTime)) {
                List<PhotoItem> merged = new ArrayList<>(newerSize + olderSize);
                if (newer.groupList != null) {
                    merged.addAll(newer.groupList);
                }
                if (older.groupList != null) {
                    merged.addAll(older.groupList);
                }
                newer.groupList = merged;
                newer.startTime = Math.min(newer.startTime, older.startTime);
                newer.endTime = Math.max(newer.endTime, older.endTime);
                groupList.remove(i + 1);
                to--;
            } else {
                i++;
            }
        }
    }
}
