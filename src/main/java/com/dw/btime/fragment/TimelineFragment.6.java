package com.dw.btime.fragment;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.dw.ad.utils.AdMonitor;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.R;
import com.dw.btime.TimelineGoUploadHelper;
import com.dw.btime.TimelineOverlayHelper;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.delegate.InviteBarManager;
import com.dw.btime.fragment.timeline.TimelineAdapter;
import com.dw.btime.helper.AddActionViewHelper;
import com.dw.btime.helper.TakePhotoHelper;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.AddActiPgntActionView;
import com.dw.btime.view.AddactiTimelineActionView;
import com.dw.btime.view.StatItem;
import com.dw.btime.view.TimelineOptOverlay;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimelineFragment extends ActiListFragment implements PermissionTool.PermissionCallbacks, InviteBarManager.BabyDataContainer, TakePhotoHelper.TakePhotoAction, TimelineOptOverlay.OnOverlayClickListener{

    private List<Space> spaceList;
    private View headerView;
    private TimelineOptOverlay optOverlay;
    private LinearLayout overlayContainer;
    private ImageView overlayImageView;
    private long cachedTime;
    private int cachedCount;
    private View tipBarView;
    private TextView tipTextView;
    private ImageView tipIconView;
    private AddPhotoHelper addPhotoHelper;
    private AddActionViewHelper addActionHelper;
    private ImageView bgImageView;
    private LinearLayoutManager layoutManager;
    private InviteBarManager inviteBarManager;
    private ProgressBar loadingBar;
    private Drawable boyDrawable;
    private Drawable placeholderDrawable;
    private ImageView avatarView;
    private AddActiPgntActionView pgntActionView;
    private AddactiTimelineActionView timelineActionView;
    private MonitorTextView hintTextView;
    private boolean hasPendingAvatarLoad = false;
    private int actiRequestId = 0;
    private ImageView coverView = null;
    private int activityHomeRequestId = 0;
    private boolean isLargeViewPending = false;
    private int pendingScrollPosition = -1;
    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TimelineFragment.this.goUpload();
        }
    };

    /**
     * The view is added to the activity's content root at full size, so it covers the whole screen
     * rather than only this fragment.
     */
    private void initPgntActionView(){
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        pgntActionView = new AddActiPgntActionView(getContext());
        pgntActionView.setId(R.id.add_act_pgnt_action_view);
        contentView.addView(pgntActionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pgntActionView.setOnAdImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdBanner adBanner = BTEngine.singleton().getAdBannerMgr().getAddActAdCache(1221);
                if(adBanner!=null && !TextUtils.isEmpty(adBanner.getDesUrl())){
                    if(!TextUtils.isEmpty(adBanner.getLogTrackInfo())){
                        // Click logging needs track info; monitor logging and navigation only need
                        // the destination.
                        AliAnalytics.logAdV3(getPageNameWithId(), "Click", adBanner.getLogTrackInfo());
                    }
                    AdMonitor.addMonitorLog(getContext(), adBanner.getTrackApiList(), 2);
                    onQbb6Click(adBanner.getDesUrl());
                }
                // Fades out on every click, whether or not a cached ad with a destination exists.
                pgntActionView.startFadeAndDown();
            }
        });
    }
    private void initTimelineActionView(){
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        timelineActionView = new AddactiTimelineActionView(getContext());
        timelineActionView.setId(R.id.add_act_timeline_action_view);
        contentView.addView(timelineActionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        timelineActionView.setOnAdImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdBanner adBanner = BTEngine.singleton().getAdBannerMgr().getAddActAdCache(1220);
                if(adBanner!=null && !TextUtils.isEmpty(adBanner.getDesUrl())){
                    if(!TextUtils.isEmpty(adBanner.getLogTrackInfo())){
                        AliAnalytics.logAdV3(getPageNameWithId(), "Click", adBanner.getLogTrackInfo());
                    }
                    AdMonitor.addMonitorLog(getContext(), adBanner.getTrackApiList(), 2);
                    onQbb6Click(adBanner.getDesUrl());
                }
                timelineActionView.startFadeAndDown();
            }
        });
    }

    /**
     * Created once. getId reads mCurBid at call time, so it follows baby changes.
     */
    private void attachAddActionHelper(){
        if(addActionHelper == null){
            addActionHelper = new AddActionViewHelper(false) {
                @Override
                public long getId() {
                    return TimelineFragment.this.mCurBid;
                }
            };
            addActionHelper.attach(this, addPhotoHelper);
        }

    }

    private void showLoading() {
        BTViewUtils.setViewVisible(loadingBar);
    }

    private void hideLoading() {
        BTViewUtils.setViewGone(loadingBar);
    }

    /**
     * Runs only from state 0. Switching to state 2 makes later calls no-ops until the state is
     * back at 0.
     */
    private void requestInitialData() {
        int state = getState();
        if (state == 0) {
            showLoading();
            BTEngine engine = BTEngine.singleton();
            engine.getTimeLineTipMgr().requestTimelineTip(mCurBid);
            activityHomeRequestId = engine.getActivityMgr().requestActivityHomeList(mCurBid);
            requestFdListIfEligible();
            setState(2, true, false, true);
            engine.getBabyMgr().updateVisitNum(mCurBid);
            if(inviteBarManager!=null){
                inviteBarManager.needChangeInvitationTip(true);
            }
        }
    }

    /**
     * Ignored unless the state is 0, so a refresh is not started during a load.
     */
    public void scrollToTopAndRefresh(){
        int state = getState();
        if (state == 0) {
            if(mRecyclerListView !=null) {
                mRecyclerListView.scrollToPosition(0);
            }
            if(mUpdateBar !=null){
                mUpdateBar.refresh();
            }
        }
    }

    /**
     * Same guard as the initial load. State 3 blocks repeated page requests.
     */
    private void loadMoreActivities() {
        int state = getState();
        if (state == 0) {
            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
            setState(3, false, false, true);
            actiRequestId = activityMgr.requestMoreActivity(mCurBid, "baby", 0, 0);
        }
    }

    /**
     * Appends a loaded page of activities. The trailing more item (type 3) is removed first. New
     * activities go before the type-2 statistic rows and never before index 1, where the header
     * sits. For example, [header, a, a, more, stat, stat] loses the more item, giving size 5 and 2
     * stats, so insertion starts at 3. Type-4 activities are not inserted. The more item goes back
     * right after the new activities when hasMore is true.
     */
    private void addActivityItems(List<Activity> acts, boolean hasMore) {
        int insertIndex = 1;
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 3) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        int count = 0;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 2) {
                count++;
            }
        }
        if (mItems.size() > insertIndex) {
            insertIndex = mItems.size() - count;
        }
        if (insertIndex < 1) {
            insertIndex = 1;
        }
        if (null != acts) {
            for (int i = 0; i < acts.size(); i++) {
                Activity act = acts.get(i);
                ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, act, 1);
                if(item.actiType!=4) {
                    mItems.add(insertIndex, item);
                    insertIndex++;
                }
            }
        }
        if (hasMore) {
            mItems.add(insertIndex, mMoreItem);
        }
        mergeBabyDays();
        if (mAdapter == null) {
            createAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
        if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())
                && isFragmentVisible() && !BTNetWorkUtils.networkIsAvailable(getContext())) {
            TimelineDlgHelper.getInstance().showOffLinePrompt(getActivity());
        }
    }

    /**
     * Items are set before the adapter is attached to the list.
     */
    private void createAdapter() {
        mAdapter = new TimelineContentAdapter(this,
                mRecyclerListView, getPageNameWithId(), getPageType());
        mAdapter.setAudioPlayer(mAudioPlayer);
        mAdapter.setItems(mItems);
        if (mRecyclerListView != null) {
            mRecyclerListView.setAdapter(mAdapter);
        }
    }

    /**
     * Returns a pregnancy row only for a born baby. Visibility holds when the visibility string is
     * empty or an empty list, when the uid appears anywhere in it as text, or when the user
     * created the baby. Otherwise it returns null.
     */
    private StatItem buildYunStatItem() {
        BabyData baby = BabyDataMgr.getInstance().getBaby(mCurBid);
        if (BabyDataUtils.isBorned(baby)) {
            boolean yunVisible = false;
            long uid = BTEngine.singleton().getUserMgr().getUID();
            if (baby != null) {
                String str = baby.getpCareVisible();
                if (TextUtils.isEmpty(str) || Utils.isEmptyList(str)
                        || str.contains(String.valueOf(uid)) || Utils.isBabyCreator(baby)) {
                    yunVisible = true;
                }
            }
            if (yunVisible) {
                StatItem item = new StatItem(getContext(), null, 2);
                item.des = getResources().getString(R.string.str_pgnt_stat_yun_des);
                item.yuntitle = getResources().getString(R.string.str_pgnt_nav2);
                item.yunDate = getResources().getString(R.string.str_baby_due_time);
                item.isYun = true;
                return item;
            }
        }
        return null;
    }

    /**
     * Records the first item with this id for a later scroll. Id 0 and an empty list are ignored.
     */
    private void findActivityPosition(long actId) {
        if (mItems == null || mItems.isEmpty() || actId == 0) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item instanceof ActiListItem) {
                ActiListItem actItem = (ActiListItem) item;
                if (actId == actItem.actId) {
                    pendingScrollPosition = i;
                    isLargeViewPending = true;
                    break;
                }
            }
        }
    }

    /**
     * Fills items in the order of acts. An existing type-1 item with the same id is updated and
     * reused, and it is removed from mItems so it cannot be matched twice. Only activities without
     * a matching item are created. Only a created item that is not type 4 sets the return value,
     * which makes the caller scroll to the top.
     */
    private boolean updateActivityItems(List<Activity> acts, List<BaseItem> items) {
        boolean hasNew = false;
        if (ArrayUtils.isNotEmpty(acts)) {
            int count = acts.size();
            for (int i = 0; i < count; i++) {
                Activity act = acts.get(i);
                if (act == null) {
                    continue;
                }
                ActiListItem item = null;
                if (mItems != null) {
                    long actId = V.toLong(act.getActid(), 0L);
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j).itemType == 1) {
                            item = (ActiListItem) mItems.get(j);
                            if (item.actId == actId) {
                                item.update(act, mCurrentBaby, getContext());
                                mItems.remove(j);
                                break;
                            }
                            // Reset so that finishing the inner loop without a match leaves item
                            // null.
                            item = null;
                        }
                    }
                }
                if (item == null) {
                    item = new ActiListItem(getContext(), mCurrentBaby, act, 1);
                    if(item.actiType!=4) {
                        hasNew = true;
                    }
                }
                items.add(item);
            }
        }
        return hasNew;
    }

    private boolean hasStatisDate(ActivityStatis item) {
        return (item != null && item.getDate() != null);
    }

    private boolean hasStatisActivities(ActivityStatis item) {
        return item != null && ArrayUtils.isNotEmpty(item.getActList());
    }

    /**
     * Builds the month and year statistic rows that follow the loaded activities. count is the
     * number of activities already loaded. Each entry's count is subtracted from it, and a row is
     * added only for the entry that makes the running total exceed it. After that, count is 0, so
     * every later entry with a positive count gets a row. For example, with count 10 and entries
     * of 3, 5 and 4, the first two leave 2 and the third gets a row.
     */
    private void addStatisItems(List<ActivityStatis> list, int count, List<BaseItem> items) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int baseCount = 0;
        ActivityStatis item = null;
        int i = 0;
        // First pass: entries dated in the current month or later, or in a later year, are summed
        // into baseCount. The scan stops at the first older or undated entry, and i keeps that
        // index for the second loop. item is then that entry, or the last one if none stopped the
        // scan.
        for (i = 0; i < list.size(); i++) {
            item = list.get(i);
            if (!hasStatisDate(item)) {
                break;
            }
            int[] segment = Utils.getDateSegment(item.getDate());
            if (currentYear == segment[0] && currentMonth <= segment[1]
                    || currentYear < segment[0]) {
                baseCount += V.toInt(item.getCount(), 0);
                continue;
            }
            break;
        }
        calendar = Calendar.getInstance();
        calendar.setTime(new Date(V.getTimestamp(mBirthday, 0L)));
        int dMonth = 0, dYear = 0;
        int bYear = calendar.get(Calendar.YEAR);
        int bMonth = calendar.get(Calendar.MONTH);
        int reRfChild = 0;
        // Relative age uses zero-based Calendar months. For example, current month 2, birth month
        // 9 of the previous year: dYear 1, dMonth -7, which becomes 5 with dYear 0. That gives 0
        // years and 5 months. A birth year after the current year gives -1/-1.
        if (baseCount > count && hasStatisActivities(item)) {
            StatItem statItem = new StatItem(getContext(), item, 2);
            statItem.year = currentYear;
            statItem.month = currentMonth;
            statItem.dateType = 0;
            statItem.count = baseCount;
            statItem.isYun = false;
            dYear = currentYear - bYear;
            dMonth = currentMonth - bMonth;
            if (dYear < 0) {
                statItem.relativeYear = -1;
                statItem.relativeMonth = -1;
            } else {
                if (dMonth < 0) {
                    dMonth = 12 + dMonth;
                    dMonth = dMonth % 12;
                    dYear--;
                }
                if (dYear < 0) {
                    statItem.relativeYear = 0;
                    statItem.relativeMonth = 0;
                } else {
                    statItem.relativeYear = dYear;
                    statItem.relativeMonth = dMonth;
                }
            }
            items.add(statItem);
            reRfChild = 1;
            count = 0;
        } else {
            count = count - baseCount;
        }

        // Second pass starts where the first stopped. Entries without activities are skipped and
        // do not reduce count.
        for (; i < list.size(); i++) {
            item = list.get(i);
            if (!hasStatisActivities(item)) {
                continue;
            }
            StatItem statItem = new StatItem(getContext(), item, 2);
            statItem.isYun = false;
            if (item.getDate() != null) {
                int[] segment = Utils.getDateSegment(item.getDate());
                if (currentYear == segment[0]) {
                    statItem.year = currentYear;
                    statItem.month = segment[1];
                    statItem.dateType = 1;
                    dMonth = statItem.month - bMonth;
                    dYear = statItem.year - bYear;
                    if (dYear < 0) {
                        statItem.relativeYear = -1;
                        statItem.relativeMonth = -1;
                    } else {
                        if (dMonth < 0) {
                            dMonth = 12 + dMonth;
                            dMonth = dMonth % 12;
                            dYear--;
                        }
                        if (dYear < 0) {
                            statItem.relativeYear = 0;
                            statItem.relativeMonth = 0;
                        } else {
                            statItem.relativeYear = dYear;
                            statItem.relativeMonth = dMonth;
                        }
                    }
                } else {
                    statItem.year = segment[0];
                    statItem.month = -1;
                    statItem.dateType = 2;
                    dYear = statItem.year - bYear;
                    statItem.relativeYear = dYear;
                    statItem.relativeMonth = 0;
                }
            } else {
                statItem.year = 0;
                statItem.month = -1;
                statItem.relativeYear = -1;
                statItem.relativeMonth = -1;
            }
            statItem.count = V.toInt(item.getCount(), 0);
            if (statItem.count > count) {
                if (reRfChild == 0) {
                    reRfChild = 1;
                }
                items.add(statItem);
                count = 0;
            } else {
                count = count - statItem.count;
            }
        }
    }

    /**
     * Rebuilds the whole list in this order: activities, more item, statistic rows, pregnancy row.
     * The header is then put at index 0. forceRecreate replaces the adapter even if one exists.
     */
    private void rebuildItemList(boolean forceRecreate) {
        if (mCurrentBaby == null || mRecyclerListView == null) {
            return;
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> acts = activityMgr.getActivityList(mCurBid, 0, 0);
        List<ActivityStatis> statis = activityMgr.getStatisList(mCurBid, 0, 0);
        boolean hasMore = activityMgr.hasMoreActivityOnCloud(mCurBid, 0, 0);
        List<BaseItem> items = new ArrayList<>();
        int count = ArrayUtils.getSize(acts);
        boolean hasNew = updateActivityItems(acts, items);
        ActiListItem tagItem = findSpecialActiItem(items);
        // The type-4 item is dropped only when something else is in the list, so it can stand
        // alone.
        if (items.size() > 1) {
            if (tagItem != null) {
                items.remove(tagItem);
            }
        }
        // count includes null entries of acts, so the more item and the statistic split rely on
        // the manager's list size.
        if (count > 0 && hasMore) {
            items.add(mMoreItem);
        }
        if (ArrayUtils.isNotEmpty(statis)) {
            addStatisItems(statis, count, items);
        }
        StatItem yunStat = buildYunStatItem();
        if (yunStat != null) {
            items.add(yunStat);
        }

        mItems = items;
        ensureHeaderItem();
        mergeBabyDays();

        if (forceRecreate || mAdapter == null) {
            createAdapter();
            if (mTitleBar != null) {
                mTitleBar.setTitleText("");
            }
        } else {
            notifyAdapterIfDataChanged(true);
        }

        if (hasNew && mRecyclerListView != null) {
            mRecyclerListView.scrollToPosition(0);
        }
        if (isInTabHost()) {
            if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())
                    && isFragmentVisible() && !BTNetWorkUtils.networkIsAvailable(getContext())) {
                TimelineDlgHelper.getInstance().showOffLinePrompt(getActivity());
            }
            // The static flag is set before the call, so the upload prompt check runs only while
            // the flag is still false.
            if(!TimelineGoUploadHelper.hasCheckedOldUserNewFd){
                TimelineGoUploadHelper.hasCheckedOldUserNewFd = true;
                TimelineGoUploadHelper.showTimelineGoUploadDlgIfNeed(getActivity(), mCurBid, getPageNameWithId(), getLastActUploadTime(), uploadClickListener);
            }
        }
    }

    /**
     * The adapter builds the header view for type 0, so a type-0 item must be at index 0.
     */
    private void ensureHeaderItem() {
        if (mItems.isEmpty() || mItems.get(0).itemType != 0) {
            mItems.add(0, new BaseItem(0));
        }
    }

    /**
     * forceRefresh pushes the list even when mDataChanged is false. The flag is cleared only when
     * an adapter exists.
     */
    private void notifyAdapterIfDataChanged(boolean forceRefresh) {
        if ((mDataChanged || forceRefresh) && mAdapter != null) {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
            mDataChanged = false;
        }
    }

    /**
     * Walks ids from last to first so the id at index 0 is refreshed last. Only that call passes
     * showNext, which merges days and refreshes the adapter once for the whole batch. An id that
     * fails to parse leaves actId at the previous value, or 0 for the first one processed.
     */
    private void loadActivitiesByIds(List<String> ids) {
        if (ids != null) {
            long actId = 0;
            for (int i = ids.size() - 1; i >= 0; i--) {
                try {
                    actId = Long.valueOf(ids.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (i == 0) {
                    refreshActivityById(actId, false, true);
                } else {
                    refreshActivityById(actId, false, false);
                }
            }
        }
    }

    private ActiListItem findSpecialActiItem(List<BaseItem> items) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item.itemType == 1) {
                    ActiListItem actItem = (ActiListItem) item;
                    if (actItem.actiType == 4) {
                        return actItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Counts type-1 items, including the type-4 special item.
     */
    private int countActivityItems() {
        if (mItems != null) {
            int count = 0;
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).itemType == 1) {
                    count++;
                }
            }
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Keeps activity items newest first. The new item goes before the first older one; equal times
     * place it after existing items. If nothing is older, it goes after the last activity item.
     * With no activity items, it goes to index 1, behind the header. mItems must be non-null and
     * pendingScrollPosition must be -1 on entry.
     */
    private void insertActivityItem(Activity acting) {
        ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, acting, 1);
        updateItemAudioProgress(item);
        int actCount = countActivityItems();
        if (actCount > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem.itemType == 1) {
                    ActiListItem actItem = (ActiListItem) baseItem;
                    if (item.time.getTime() > actItem.time.getTime()) {
                        pendingScrollPosition = i;
                        mItems.add(i, item);
                        break;
                    }
                }
            }
            if (pendingScrollPosition < 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    if (mItems.get(i).itemType == 1) {
                        pendingScrollPosition = i + 1;
                        mItems.add(i + 1, item);
                        break;
                    }
                }
            }
        } else {
            pendingScrollPosition = 1;
            mItems.add(1, item);
        }
    }

    /**
     * Reflects one stored activity in the list. An item with the same id and time is updated in
     * place. An item with the same id but a different time is removed and reinserted by time. When
     * the activity is not found, nothing is inserted.
     */
    private void refreshActivityById(long actId, boolean isDelete, boolean showNext) {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        Activity acting = actMgr.findActivity(mCurBid, actId);
        // Reset here because insertActivityItem treats -1 as "no place found yet".
        pendingScrollPosition = -1;
        // insert unless an item with the same id and time is already in the list
        boolean needInsert = true;
        if (acting != null) {
            long curActTime = V.getTimestamp(acting.getActiTime());
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem.itemType == 1) {
                        ActiListItem actiItem = (ActiListItem) baseItem;
                        if (actiItem.actId == actId && actiItem.time != null) {
                            if (actiItem.time.getTime() == curActTime) {
                                actiItem.update(acting, mCurrentBaby, getContext());
                                updateItemAudioProgress(actiItem);
                                needInsert = false;
                                break;
                            }
                            mItems.remove(i);
                            break;
                        }
                    }
                }
            }
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            if (needInsert) {
                insertActivityItem(acting);
            }
        }
        int itemCount = countActivityItems();
        ActiListItem tagItem = findSpecialActiItem(mItems);
        // itemCount includes the type-4 item, so that item is removed only when at least one other
        // activity item exists.
        if (itemCount > 1) {
            if (tagItem != null) {
                mItems.remove(tagItem);
            }
        }
        // With no activity items left, the list is rebuilt from the manager's cached activities.
        if (itemCount == 0) {
            reloadActivityItems();
        }
        if (showNext) {
            mergeBabyDays();
            if (mAdapter == null) {
                createAdapter();
            } else {
                notifyAdapterIfDataChanged(true);
            }

            if (isInTabHost() && !isDelete) {
                TimelineOverlayHelper.getInstance().callNext();
            }
        }
        // While hidden, the change is only flagged so notifyAdapterIfDataChanged applies it later.
        if (!isFragmentVisible()) {
            mDataChanged = true;
        }
    }

    /**
     * Puts every cached activity, type 4 included, ahead of the current items. A header at index 0
     * is moved to the front, so it stays first.
     */
    private void reloadActivityItems() {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> acts = actMgr.getActivityList(mCurBid, 0, 0);
        if (ArrayUtils.isNotEmpty(acts)) {
            List<BaseItem> list = new ArrayList<>();
            for (int i = 0; i < acts.size(); i++) {
                Activity act = acts.get(i);
                if (act != null) {
                    ActiListItem actItem = new ActiListItem(getContext(), mCurrentBaby, act,
                            1);
                    list.add(actItem);
                }
            }
            if (list.size() > 0) {
                if (mItems.size() > 0 && mItems.get(0).itemType == 0) {
                    list.add(0, mItems.remove(0));
                }
                list.addAll(mItems);
                mItems = list;
            }
        }
    }

    /**
     * Adds the fragment's header view for type 0 and logs the invite bar when the header is shown.
     */
    public class TimelineContentAdapter extends TimelineAdapter {

        TimelineContentAdapter(ActiListFragment fragment, RecyclerListView listView, String pageName, int pageType) {
            super(fragment, listView, pageName, pageType);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = TimelineFragment.this.createHeaderView();
                return new HeaderViewHolder(view);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void addViewLog(BaseRecyclerHolder holder) {
            if (holder instanceof HeaderViewHolder) {
                TimelineFragment.this.logInviteBarHead();
            } else {
                super.addViewLog(holder);
            }
        }
    }
}
