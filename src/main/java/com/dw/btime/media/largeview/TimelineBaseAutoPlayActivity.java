/*
 * Base class for timeline large-view pages that flattens a list of timeline Activity records into
 * the pager's media items. initActivityItems rebuilds mActiMeidaItems and the matching
 * LargeViewParams from scratch, keeping only item types 0 and 1. It selects the Nth kept item of
 * the activity whose id equals mActId, where N comes from the position extra on the first build.
 * After the first non-empty build it restores the video progress once, and an empty result closes
 * the page. Changes are reported through DataSyncHelper: an index sync when the shown activity
 * changes, and a data sync tagged with the page id when new lists arrive.
 */
package com.dw.btime.media.largeview;

import android.os.Bundle;
import android.os.Message;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.provider.utils.AutoVideoUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.videoauto.VideoMonitor;

import java.util.ArrayList;
import java.util.List;

public class TimelineBaseAutoPlayActivity extends AutoPlayBaseActivity {
    protected int fromPageId;
    /**
     * From the actId extra; onBack hands the video progress to VideoMonitor only while the current
     * item belongs to this activity.
     */
    private long intentActId = -1;
    /**
     * Id of the activity last reported by syncAction, so a sync is sent only when the shown
     * activity changes.
     */
    private long lastSyncedActId = -1;
    /**
     * Index within the target activity's kept items. It is set to -1 after the first build so no
     * item matches on later rebuilds, because itemCount starts at 0.
     */
    private int initialPosition = 0;
    private boolean firstLoad = true;

    protected void initActivityItems(List<Activity> activityList) {
        mActiMeidaItems = new ArrayList<>();
        ArrayList<LargeViewParam> params = new ArrayList<>();
        mLargeViewParams = new LargeViewParams(params);
        removeAllActivityExtraItem();

        int maxPosition = initialPosition;

        if (activityList != null) {
            boolean hasMediaActivity;
            boolean hasAddedTarget;
            for (Activity act : activityList) {
                if (act == null) {
                    continue;
                }
                hasMediaActivity = false;
                hasAddedTarget = false;
                long actId = V.tl(act.getActid());
                List<ActivityItem> itemList = act.getItemList();
                if (ArrayUtils.isNotEmpty(itemList)) {
                    MediaItem mediaItem = null;
                    int itemCount = 0;
                    for (int i = 0; i < itemList.size(); i++) {
                        ActivityItem item = itemList.get(i);
                        int itemType = V.ti(item.getType(), 0);
                        // Only types 0 and 1 become pages; param i and media item i are added
                        // together, so both lists share indices.
                        if (itemType != 0 && itemType != 1) {
                            continue;
                        }
                        item.setActid(actId);
                        mediaItem = new MediaItem(ActivityMgr.isLocal(item), item, mBid);
                        mActiMeidaItems.add(mediaItem);
                        LargeViewParam param = new LargeViewParam();
                        param.gsonData = item.getData();
                        param.mineType = itemType == 1 ? 1 : 0;
                        params.add(param);

                        // Example: mActId 42, position 2, and activity 42 holding photo, an item
                        // of another type, video, photo. The other type is skipped, so itemCount
                        // reaches 2 at the second photo, and mSelectedPosition becomes that
                        // photo's index in the flattened list.
                        if (actId == mActId && itemCount == maxPosition) {
                            mSelectedPosition = mActiMeidaItems.size() - 1;
                            hasAddedTarget = true;
                        }
                        itemCount++;
                        hasMediaActivity = true;
                    }
                    // mediaItem holds the last item the loop added, so the flag marks the
                    // activity's last kept item, not the selected one.
                    if (hasAddedTarget) {
                        mediaItem.isLastActiItem = true;
                    }
                    // Extra data is added only for activities that produced at least one page;
                    // earlier extras were cleared at the start of the rebuild.
                    if (hasMediaActivity) {
                        addActivityExtraData(act);
                    }
                }
            }
        }

        initItems();
        if (ArrayUtils.isEmpty(mItems)) {
            onBack();
        } else {
            // Restoring the progress only on the first build keeps later page loads from moving
            // the player.
            if(firstLoad){
                firstLoad = false;
                initialPosition = -1;
                restoreVideoPosition();
            }
            doOnNext();
        }
    }

    @Override
    protected void initPart2() {
        super.initPart2();
        fromPageId = getIntent().getIntExtra("page_from", 0);
        intentActId = getIntent().getLongExtra("actId", 0);
        initialPosition = getIntent().getIntExtra("position", 0);
        lastSyncedActId = mActId;
    }

    @Override
    protected void onBack() {
        super.onBack();
        FileItem fileItem = getCurrentItem();
        MediaItem item = getCurrentMediaItem();
        if(item != null && item.actId == intentActId){
            if(fileItem != null && fileItem.isVideo){
                VideoMonitor.getInstance().trySeek(mCurrentVideoUrl, getVideoPosition());
            }
        }
        finish();
    }

    @Override
    protected void onHolderChanged() {
        super.onHolderChanged();
        // Sends an index sync only when paging moved to a different activity.
        if(lastSyncedActId != mActId){
            syncAction();
        }
    }

    protected void syncAction() {
        // The message goes out only when the activity is still found locally, but lastSyncedActId
        // is updated either way, so a missing activity is not retried.
        Message msg = Message.obtain();
        Activity act = BTEngine.singleton().getActivityMgr().findActivity(mBid, mActId);
        if(act != null) {
            msg.obj = act;
            Bundle bundle = new Bundle();
            bundle.putInt("page_from", fromPageId);
            msg.setData(bundle);
            DataSyncHelper.sendLargeViewIndexSyncAction(msg);
        }
        lastSyncedActId = mActId;
    }

    @Override
    protected void clearFlag() {
        super.clearFlag();
        // Reset to 0 so that the next holder change with a nonzero activity id sends a sync again.
        lastSyncedActId = 0;
    }

    @Override
    protected boolean isValidType(ActivityItem item) {
        // Unlike the filter in initActivityItems, an item with a null type also counts as valid
        // here.
        return item != null && (item.getType() == null || item.getType() == 0 || item.getType() == 1);
    }

    /**
     * Returns null when there are no items; otherwise returns the actTime of the first and last
     * items, using 1 for a null end item.
     */
    protected long[] getRequestTime(){
        if(ArrayUtils.isEmpty(mActiMeidaItems)){
            return null;
        }else{
            long startTime = 1;
            MediaItem firstItem = mActiMeidaItems.get(0);
            if(firstItem != null){
                startTime = firstItem.actTime;
            }
            long endTime = 1;
            MediaItem lastItem = mActiMeidaItems.get(mActiMeidaItems.size() - 1);
            if(lastItem != null){
                endTime = lastItem.actTime;
            }

            return new long[]{startTime, endTime};
        }
    }

    protected void largeViewDataSync(Message msg) {
        // Creates a bundle when the message has none so page_from can always be attached.
        Bundle bundle = msg.getData();
        if (bundle == null) {
            bundle = new Bundle();
            msg.setData(bundle);
        }
        bundle.putInt("page_from", fromPageId);
        DataSyncHelper.sendLargeViewDataSyncAction(msg);
    }

    private void restoreVideoPosition() {
        MediaItem item = getCurrentMediaItem();
        // Only type 1 items restore progress. pos keeps its previous value when the item has no
        // video path, and a negative stored progress is clamped to 0.
        if(item != null && item.type == 1){
            FileItem fileItem = getCurrentItem();
            long duration = item.duration;
            String[] paths = AutoVideoUtils.getVideoPaths(fileItem);
            if(ArrayUtils.isNotEmpty(paths)){
                pos = Math.max(VideoMonitor.getInstance().getLastVideoProgress(paths[0]), 0L);
            }
            setPosition(pos, duration, true);
        }
    }
}
