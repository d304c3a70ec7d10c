/*
 * Shows a class's album activities for one year and month, type and scope, taking cached lists
 * from the LitClassMgr singleton and asking it for refreshes or further pages. The message
 * receivers are registered through mActivity in setActivity, and onStart does nothing while
 * mActivity is null. Each request stores its id in mRequestId, and the list reply is handled only
 * when its id matches. Every display path ends in showActivities, which groups activities through
 * LitAlbumHelper and rebuilds mItems for the adapter.
 */
package com.dw.btime.album;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;

import com.dw.btime.album.help.BabyAlbumHelper;
import com.dw.btime.album.help.LitAlbumHelper;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class LitAlbumListView extends BaseAlbumListView {
    /**
     * Class whose activities are listed. Only the context-and-id constructor sets it, so it stays
     * 0 for a view inflated from XML.
     */
    private long litClassId;
    /**
     * Created lazily by initHelper and reused for every grouping pass.
     */
    private LitAlbumHelper helper;
    public LitAlbumListView(Context context, long litClassId) {
        super(context);
        this.litClassId = litClassId;
    }
    /**
     * Inflation constructor; litClassId is left at its default of 0.
     */
    public LitAlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setActivity(AlbumActivity album) {
        super.setActivity(album);
        // Handles replies to both refresh and more requests; the refresh flag in the data tells
        // them apart.
        mActivity.registerMessageReceiver("/litclass/acti/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies that arrive while mStop is set are dropped before any state changes.
                if (mStop)
                    return;
                Bundle args = msg.getData();
                // A reply with no request id reads as 0 and is ignored, so the comparison below
                // never matches a view with no request pending.
                int requestId = args.getInt("requestId", 0);
                if (requestId ==  0)
                    return;
                LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                // Only the reply to this view's latest request is handled. Clearing the id
                // afterwards means a second reply with the same id is ignored.
                if (requestId == mRequestId) {
                    mRequestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        if (mOnAlbumUpdateListener != null)
                            mOnAlbumUpdateListener.onAlbumUpdate();
                        boolean refresh = args.getBoolean("refresh", false);
                        ActivityListRes res = (ActivityListRes) msg.obj;
                        List<Activity> activityList = res.getActivities();
                        // a full page of 20 means the cloud may have more
                        boolean hasMore = activityList.size() < 20 ? false : true;
                        setState(0, false);
                        // On a refresh the shown list is the manager's full cached list for the
                        // month rather than the reply's page, except in the classLiked scope.
                        // hasMore is still taken from the reply's size, so a 20-item reply keeps
                        // the more item even when the cache holds 35.
                        if (refresh) {
                            stopImageLoad();
                            if (!"classLiked".equals(mScope)) {
                                activityList = mgr.getActivityList(litClassId, mYear, mMonth, mType);
                            }
                        }
                        initHelper();
                        // With refresh true the old groups are cleared; otherwise the page is
                        // merged into the existing groups.
                        showActivities(activityList, refresh, hasMore);
                    } else {
                        setState(0, false);
                        // An error only changes the screen when nothing is listed yet. The second
                        // empty-view flag is true only when the manager has classes and msg.arg1
                        // is not 1005.
                        if (BaseActivity.isMessageError(msg)) {
                            if (mItems == null || mItems.size() == 0) {
                                List<LitClass> litClasses = mgr.getLitClassList();
                                if (litClasses != null && litClasses.size() > 0) {
                                    if (msg.arg1 == 1005) {
                                        if (mOnShowEmptyViewListener != null)
                                            mOnShowEmptyViewListener.showEmptyView(true, false);
                                    } else {
                                        if (mOnShowEmptyViewListener != null)
                                            mOnShowEmptyViewListener.showEmptyView(true, true);
                                    }
                                } else {
                                    if (mOnShowEmptyViewListener != null)
                                        mOnShowEmptyViewListener.showEmptyView(true, false);
                                }
                            }
                        }
                    }
                }
            }
        });
        mActivity.registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onNewActivity(msg);
            }
        });
        // Updates and single deletes both go through updateActivity.
        mActivity.registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateActivity(msg);
            }
        });
        mActivity.registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateActivity(msg);
            }
        });
        mActivity.registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                // Missing actid or status fields read as 0.
                long actId = args.getLong("actid", 0L);
                int status = args.getInt("status", 0);
                updateListAfterUpload(actId, status);
            }
        });
    }
    @Override
    public void initHelper() {
        if (helper == null) {
            helper = new LitAlbumHelper();
        }
        helper.setup(mShowLocalMedia, mType, mScope, mSelectable);
    }
    @Override
    public void onStart(int year, int month, int type, long time, String scope) {
        if (mActivity == null)
            return;
        super.onStart(year, month, type, time, scope);
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        if (mYear == -1
                && mMonth == -1) {
            List<Activity> activityList = mgr.getLocalAndLastUploadActivityList(litClassId, mType);
            showActivities(activityList, true, false);
            setState(0, false);
            setRefreshEnabled(false);
        } else {
            setRefreshEnabled(true);
            List<Activity> activityList;
            if("classLiked".equals(mScope)){
                activityList = mgr.getFavActivityList(litClassId);
            }else {
                activityList = mgr.getActivityList(litClassId, mYear, mMonth, mType);
            }
            if (activityList != null && !activityList.isEmpty()) {
                long refreshTime = 0;
                boolean needRefresh = false;
                if("classLiked".equals(mScope)) {
                    refreshTime = mgr.getFavRefreshTime(litClassId, mYear, mMonth, mType);
                    needRefresh = mgr.needRefreshFav(litClassId, mYear, mMonth, mType);
                }else {
                    refreshTime = mgr.getActivityRefreshTime(litClassId, mYear, mMonth, mType);
                    needRefresh = mgr.needRefreshActivity(litClassId, mYear, mMonth, mType);
                }
                // A caller time newer than the last refresh forces a reload. For example, time
                // 5000 against refreshTime 4000 sets needRefresh even when the manager reports
                // none is needed.
                if (time > refreshTime) {
                    needRefresh = true;
                }
                initHelper();
                setState(0, false);
                showActivities(activityList, true, mgr.hasMoreActivityOnCloud(litClassId, mYear, mMonth, mType));
                // setState(0) ran just before, so onRefresh passes its mState check and actually
                // sends the request.
                if (needRefresh)
                    onRefresh(false);
            } else {
                // Nothing is cached, so this request's reply is the first content shown.
                mRequestId = mgr.refreshActivityList(litClassId, mScope, mYear, mMonth, true, mType);
                setState(1, false);
            }
        }
    }
    @Override
    public void updateAllList() {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        List<Activity> activityList;
        boolean hasMore;
        if (mYear == -1 && mMonth == -1) {
            activityList = mgr.getLocalAndLastUploadActivityList(litClassId, mType);
            hasMore = false;
        } else {
            if ("classLiked".equals(mScope)){
                activityList = mgr.getFavActivityList(litClassId);
            }else {
                activityList = mgr.getActivityList(litClassId, mYear, mMonth, mType);
            }
            hasMore = mgr.hasMoreActivityOnCloud(litClassId, mYear, mMonth, mType);
        }
        // Image loading is stopped before the items it feeds are replaced.
        stopImageLoad();
        showActivities(activityList, true, hasMore);
        if("classLiked".equals(mScope))
            onRefresh(false);
    }
    @Override
    public void onMore() {
        // Requests only go out while mState is 0, which keeps one list request per view at a time.
        if (mState == 0) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            mRequestId = mgr.requestMoreActivity(litClassId, mScope, mYear, mMonth, mType);
            setState(3, false);
        }
    }
    @Override
    public void onRefresh(boolean pull) {
        if (mState == 0) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            mRequestId = mgr.refreshActivityList(litClassId, mScope, mYear, mMonth, true, mType);
            setState(2, pull);
        }
    }
    @Override
    public void onDoRefresh(RefreshableView view) {
        onRefresh(true);
    }
    /**
     * Merges activities into groupList and rebuilds mItems. A null or empty list leaves groupList
     * and mItems as they were, even with clearOld set. removeMoreItem runs first so the more item
     * is added at most once and stays last, and it is added only when hasMore is true and mItems
     * is non-empty.
     */
    private void showActivities(List<Activity> activityList, boolean clearOld, boolean hasMore) {
        removeMoreItem();
        if(groupList == null)
            groupList = new ArrayList<>();
        if (activityList != null && !activityList.isEmpty()) {
            if (clearOld) {
                groupList.clear();
            }
            initHelper();
            helper.makeGroupList(activityList, groupList);
            mItems = BabyAlbumHelper.makeUIItemList(groupList);
        }
        if (hasMore && ArrayUtils.isNotEmpty(mItems)) {
            mItems.add(mMoreItem);
        }
        initAdapter();
    }
}
