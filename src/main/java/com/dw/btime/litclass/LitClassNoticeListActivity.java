/*
 * Shows a little class's notice list or homework list, chosen by the "type" intent extra (1 for
 * notices, 3 for homework), from activities cached in LitClassMgr. onCreate renders the cached
 * list at once and asks the manager to refresh it. The manager's replies come back through the
 * message receivers registered in onRegisterMessageReceiver. Those receivers either rebuild the
 * shared mItems list (refreshList), append a page to it (setActivities) or patch single entries,
 * and NoticeListAdapter renders mItems. Homework lists also get a header bar that reflects local
 * upload counts and progress. Changes that arrive while the screen is paused only set needRefresh,
 * so onResume rebuilds the list.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.LitClassNoticeItemView;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * mItems, mListView, mState, mIsScroll and mIsGetMore come from BTListBaseActivity. This class
 * reads and replaces them, and the adapter renders mItems directly.
 */
public class LitClassNoticeListActivity extends BTListBaseActivity {
    private TitleBarV1 titleBar;
    private View noticeEmptyView;
    private ImageView uploadProgressIcon;
    private ImageView uploadDoneIcon;
    private View uploadBarHeadView;
    private AnimationDrawable uploadAnimation;

    private MonitorTextView uploadTitleText;

    /**
     * Holds the request id returned by the last load-more call, so a "/litclass/acti/list/get"
     * reply can be told apart as a paging reply (append) or a refresh reply (rebuild). A value of
     * 0 means no load-more was issued.
     */
    private int pendingRequestId = 0;
    private long litClassId;
    private NoticeListAdapter adapter;
    private boolean isPaused;
    private boolean needRefresh;//界面在不可见状态刷新数据标记
    /**
     * Set after an added item or a returned detail/comment screen. finishWithResult then reports
     * RESULT_OK to the caller.
     */
    private boolean needSetResult = false;
    /**
     * 1 selects notices (item type 0) and 3 selects homework (item type 2). The default -1 matches
     * neither branch, so no title is set and no list is requested.
     */
    private int listType = -1;
    /**
     * Set on back key-down and checked on key-up, so the screen only finishes for a back press
     * whose down event it actually received.
     */
    private boolean isBackPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other value leaves the tip text, title and list request untouched further down.
        listType = getIntent().getIntExtra("type", -1);
        litClassId = getIntent().getLongExtra("lit_class_id", 0L);
        // An unknown class id (including the default 0 when no extra was passed) closes the screen
        // before any layout is set. Returning here keeps the rest of onCreate from touching views
        // that were never inflated.
        if (BTEngine.singleton().getLitClassMgr().getLitClass(litClassId) == null) {
            finish();
            return;
        }
        setContentView(R.layout.lit_notice_list);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finishWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        noticeEmptyView = findViewById(R.id.notice_empty);
        // The publish button sits inside the class-specific empty view, so a writable user with no
        // items can create the first notice or homework from there.
        TextView publishBtn = (TextView) noticeEmptyView.findViewById(R.id.publish_tv);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddNotice();
            }
        });
        TextView tipTv = (TextView) noticeEmptyView.findViewById(R.id.tip_tv);
        if (listType == 1) {
            tipTv.setText(R.string.str_lit_notice_empty_tip);
            tipTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_no_notice, 0, 0);
            publishBtn.setText(R.string.str_lit_notice_publish);
            titleBar.setTitleText(R.string.str_lit_class_notice);
        } else if (listType == 3) {
            tipTv.setText(R.string.str_lit_work_empty_tip);
            tipTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_no_homework, 0, 0);
            publishBtn.setText(R.string.str_lit_work_publish);
            titleBar.setTitleText(R.string.str_lit_class_work);
        }
        // The touch listener consumes every touch on the generic empty view, so touches don't
        // reach the list underneath while it is shown.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        // Pauses image loading while the list is being flung and resumes it afterwards.
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // arg2 counts the upload header row on homework lists; openItem converts it to an
                // adapter index.
                openItem(arg2);
            }

        });
        // The header must be added before the adapter is first set in refreshList or
        // setActivities, so only homework lists get the upload bar.
        if (listType == 3) {
            initUploadBarHeader();
        }

        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        if (listType == 1) {
            List<com.dw.btime.dto.litclass.Activity> list = mgr.getNoticeList(litClassId);
            // An empty cache moves to state 1, while cached data moves to state 0 and is shown
            // immediately. In both cases the refresh below is still requested, and its reply
            // arrives on "/litclass/acti/list/get".
            if (list == null || list.isEmpty()) {
                setState(1, false, false, true);
            } else {
                setState(0, false, false, true);
                refreshList();
            }
            mgr.refreshNoticeList(litClassId);
        } else if (listType == 3) {
            List<com.dw.btime.dto.litclass.Activity> list = mgr.getWorkList(litClassId);
            if (list == null || list.isEmpty()) {
                setState(1, false, false, true);
            } else {
                setState(0, false, false, true);
                refreshList();
            }
            mgr.refreshWorkList(litClassId);
        }
    }

    private void initUploadBarHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.lit_home_work_upload_bar, mListView, false);
        uploadBarHeadView = headerView.findViewById(R.id.head_view);
        TextView lookUp = (TextView) headerView.findViewById(R.id.lookup);
        lookUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LitClassNoticeListActivity.this, UploadHomeWorkListActivity.class);
                intent.putExtra("lit_class_id", litClassId);
                startActivity(intent);
            }
        });
        uploadTitleText = (MonitorTextView) headerView.findViewById(R.id.title_tv);
        uploadProgressIcon = (ImageView) headerView.findViewById(R.id.upload_pro);
        // The cast requires the upload_pro image's drawable to be an AnimationDrawable. The same
        // instance is started and stopped by the upload methods.
        uploadAnimation = (AnimationDrawable) uploadProgressIcon.getDrawable();
        uploadDoneIcon = (ImageView) headerView.findViewById(R.id.iv_upload_done);
        mListView.addHeaderView(headerView);
    }


    /**
     * Called from the upload-progress message: shows the header if hidden, then writes the
     * percentage.
     */
    private void showUploadProgress(int progress) {
        setViewShown(uploadBarHeadView, true);
        setUploadProgress(progress);
    }

    /**
     * A null view is ignored, which covers notice lists that never built the header. Showing turns
     * both GONE and INVISIBLE into VISIBLE. Hiding uses GONE, so the header row collapses rather
     * than leaving a blank gap.
     */
    private void setViewShown(View view, boolean visibility) {
        if (view == null) {
            return;
        }
        int visible = view.getVisibility();
        if (visibility) {
            if (visible == View.GONE || visible == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (visible == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * uploadTitleText is only set by initUploadBarHeader, so this is a no-op on notice lists. For
     * progress 45 the title becomes the "uploading" string followed by "45%", with the spinner
     * running and the done icon hidden.
     */
    private void setUploadProgress(int progress) {
        if (uploadTitleText != null) {
            if (Utils.DEBUG)
                BTLog.d("LitClassNoticeListActivity", "setUploadProgress : progress = " + progress);
            BTViewUtils.setViewVisible(uploadProgressIcon);
            BTViewUtils.setViewGone(uploadDoneIcon);
            if (uploadAnimation != null && !uploadAnimation.isRunning()) {
                uploadAnimation.start();
            }
            uploadTitleText.setTextColor(0xff858d9a);
            uploadTitleText.setText(getResources().getString(R.string.str_lit_home_work_uploading) + progress + "%");
        }
    }

    /**
     * Settles the upload header after a submit or upload-state message. It reads the local counts
     * and shows the failure, waiting or success text once nothing is uploading any more.
     */
    private void updateUploadDoneState() {
        if (uploadProgressIcon == null || uploadTitleText == null || uploadDoneIcon == null) {
            return;
        }
        // The array is read as [successful, failed, waiting, uploading] counts for this class's
        // local homework items.
        int[] localStateInfos = BTEngine.singleton().getLitClassMgr().getWorkLocalState(litClassId, true);
        int successNum = localStateInfos[0];
        int failNum = localStateInfos[1];
        int waittingNum = localStateInfos[2];
        int uploadingNum = localStateInfos[3];


        // With no failed, waiting or uploading items, the bar first jumps to 100%. Since
        // uploadingNum is then 0, the code below immediately hides the spinner and replaces the
        // text with the success message. For example, counts {3,0,0,0} end with the success text
        // and the done icon shown.
        if (failNum <= 0 && uploadingNum <= 0 && waittingNum <= 0) {
            setUploadProgress(100);
        }

        // While something is still uploading, the header is left to the progress messages, which
        // keep updating the percentage.
        if (uploadingNum > 0) {
            return;
        }

        uploadProgressIcon.setVisibility(View.GONE);

        if (uploadAnimation != null) {
            uploadAnimation.stop();
        }

        // Failures take precedence over waiting items. Counts {1,2,5,0} show the red failure text
        // with 2 and hide the done icon, even though 5 items still wait.
        if (failNum > 0) {//上传失败
            uploadTitleText.setTextColor(0xffff6248);
            uploadTitleText.setText(getResources().getString(R.string.str_lit_home_work_failed_uploading, failNum));
            uploadDoneIcon.setVisibility(View.GONE);
        } else {
            if (waittingNum > 0) {//待上传
                uploadTitleText.setTextColor(0xff858d9a);
                uploadTitleText.setText(getResources().getString(R.string.str_lit_home_work_waitting_uploading, waittingNum));
                uploadDoneIcon.setVisibility(View.GONE);
            } else if (successNum >= 0) {//已完成
                uploadTitleText.setTextColor(0xff858d9a);
                uploadDoneIcon.setVisibility(View.VISIBLE);
                uploadTitleText.setText(R.string.str_lit_home_work_upload_succeed);
                uploadDoneIcon.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * Rebuilds the whole upload header from the current counts when the screen resumes. Unlike
     * updateUploadDoneState, it can hide the header entirely, and it restarts the spinner and
     * percentage when an upload is in progress.
     */
    private void updateUploadBar() {
        if (uploadProgressIcon == null || uploadTitleText == null || uploadDoneIcon == null) {
            return;
        }
        int[] localStateInfos = BTEngine.singleton().getLitClassMgr().getWorkLocalState(litClassId, true);
        int successNum = localStateInfos[0];
        int failNum = localStateInfos[1];
        int waittingNum = localStateInfos[2];
        int uploadingNum = localStateInfos[3];
        // All four counts at zero mean there is nothing local to report, so the header row is
        // collapsed. Counts {0,0,0,0} hide it, while {1,0,0,0} show the success state.
        if (successNum <= 0 && failNum <= 0 && uploadingNum <= 0 && waittingNum <= 0) {
            setViewShown(uploadBarHeadView, false);
        } else {
            setViewShown(uploadBarHeadView, true);
            //检测是否上传中重新开始动画
            if (uploadingNum <= 0) {
                uploadProgressIcon.setVisibility(View.GONE);
                if (uploadAnimation != null) {
                    uploadAnimation.stop();
                }
                if (failNum > 0) {//上传失败
                    uploadTitleText.setTextColor(0xffff6248);
                    uploadTitleText.setText(getResources().getString(R.string.str_lit_home_work_failed_uploading, failNum));
                    uploadDoneIcon.setVisibility(View.GONE);
                } else {
                    if (waittingNum > 0) {//待上传
                        uploadTitleText.setTextColor(0xff858d9a);
                        uploadTitleText.setText(getResources().getString(R.string.str_lit_home_work_waitting_uploading, waittingNum));
                        uploadDoneIcon.setVisibility(View.GONE);
                    } else if (successNum >= 0) {//已完成
                        uploadTitleText.setTextColor(0xff858d9a);
                        uploadDoneIcon.setVisibility(View.VISIBLE);
                        uploadTitleText.setText(R.string.str_lit_home_work_upload_succeed);
                        uploadDoneIcon.setVisibility(View.VISIBLE);

                    }
                }

            } else {
                // An upload is running, so the spinner is shown and restarted, and the last known
                // percentage is fetched from the manager rather than waiting for the next progress
                // message.
                uploadProgressIcon.setVisibility(View.VISIBLE);
                uploadDoneIcon.setVisibility(View.GONE);
                if (uploadAnimation != null) {
                    uploadAnimation.start();
                }
                setUploadProgress(BTEngine.singleton().getLitClassMgr().getWorkProgress(litClassId));
            }

        }
    }

    /**
     * position is a ListView position that includes header rows. Subtracting getHeaderViewsCount
     * maps it to an mItems index. For example, position 1 with one upload header opens mItems[0],
     * and a tap on the header itself (index -1) is ignored.
     */
    private void openItem(int position) {
        if (adapter == null || mListView == null) {
            return;
        }
        int index = position - mListView.getHeaderViewsCount();
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        BaseItem item = (BaseItem) adapter.getItem(index);
        if (item == null) {
            return;
        }
        // Only activity rows open a detail screen; the load-more row (type 1) does nothing on tap.
        if (item.itemType == 0 ||
                item.itemType == 2) {
            LitActivityItem activityItem = (LitActivityItem) item;
            openDetail(activityItem.actId);
        }
    }

    /**
     * Rebuilds mItems from the manager's cached notice or homework list. It reuses an existing
     * LitActivityItem with the same actId and updates it in place, so per-item state such as
     * loaded files is not thrown away on every refresh. It then toggles the empty view, the
     * title's right action and the adapter.
     */
    private void refreshList() {
        List<BaseItem> itemList = new ArrayList<BaseItem>();
        List<com.dw.btime.dto.litclass.Activity> activities = null;
        int type = 0;
        boolean hasMore = false;
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        if (listType == 1) {
            activities = mgr.getNoticeList(litClassId);
            type = 0;
            hasMore = mgr.hasMoreNoticeOnCloud(litClassId);
        } else if (listType == 3) {
            activities = mgr.getWorkList(litClassId);
            type = 2;
            hasMore = mgr.hasMoreWorkOnCloud(litClassId);
        }

        if (activities != null && !activities.isEmpty()) {
            long actId = 0;
            for (int i = 0; i < activities.size(); i++) {
                com.dw.btime.dto.litclass.Activity dto = activities.get(i);
                if (dto == null) {
                    continue;
                }
                // A null actid leaves actId holding the previous row's value, so such a row is
                // matched by that value.
                if (dto.getActid() != null)
                    actId = dto.getActid();
                LitActivityItem item = null;
                // A matched old item is removed from mItems so that a second dto with the same
                // actId cannot claim it again. The old list is discarded once the loop ends.
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem oldItem = mItems.get(j);
                        if (oldItem != null && oldItem.itemType == type) {
                            LitActivityItem litItem = (LitActivityItem) oldItem;
                            if (litItem.actId == actId) {
                                item = litItem;
                                item.update(dto, LitClassNoticeListActivity.this);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new LitActivityItem(type, dto, this);
                }
                itemList.add(item);
            }

            // The load-more row is appended only after real rows; an empty list never gets one, so
            // the empty view can show.
            if (hasMore) {
                itemList.add(new BaseItem(1));
            }
        }

        mItems = itemList;
        stopFileLoad();
        // An empty result shows the empty view without the network flag, which selects the
        // class-specific view (or the generic one for read-only users). It also removes the
        // title's submit action, since the empty view carries its own publish button.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
            updateRightAction(false);
        } else {
            setEmptyVisible(false, false, null);
            updateRightAction(true);
        }
        // The adapter is created on the first data so the header added in onCreate is already in
        // place. Later calls only notify it.
        if (adapter == null) {
            adapter = new NoticeListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Appends one load-more page to mItems. The old "more" row is dropped first so that, when
     * hasMore is true, the new one ends up last.
     */
    private void setActivities(List<com.dw.btime.dto.litclass.Activity> activities,
                               boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            // Scans from the end and removes only the first type-1 row found, which is where the
            // previous page left it.
            int index = mItems.size() - 1;
            for (int i = index; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        int type = 0;
        if (listType == 1) {
            type = 0;
        } else if (listType == 3) {
            type = 2;
        }
        // With a null or empty page only the "more" row is removed. The failed-load-more path uses
        // this to end paging.
        if (activities != null && !activities.isEmpty()) {
            for (int i = 0; i < activities.size(); i++) {
                com.dw.btime.dto.litclass.Activity activity = activities.get(i);
                if (activity != null) {
                    LitActivityItem item = new LitActivityItem(type, activity, this);
                    mItems.add(item);
                }
            }
            if (hasMore) {
                mItems.add(new BaseItem(1));
            }
        }

        // Unlike refreshList, the empty view and the right action are left unchanged, because
        // appending can only add rows.
        stopFileLoad();
        if (adapter == null) {
            adapter = new NoticeListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Changes that arrived while paused are applied here by a full rebuild. Otherwise file loading
     * is restarted unless the list is scrolling. Homework lists also resync the upload header,
     * since uploads may have progressed while the screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (needRefresh) {
            refreshList();
            needRefresh = false;
        } else {
            if (!mIsScroll)
                startFileLoad();
        }
        if (listType == 3) {
            updateUploadBar();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * For homework lists, the class's upload bookkeeping in the manager is reset when the screen
     * goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listType == 3) {
            BTEngine.singleton().getLitClassMgr().resetHomeWorkUpload(litClassId);
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * Shared exit path for the title's left button, the back key and a successful add. It sets
     * RESULT_OK only when needSetResult was raised.
     */
    private void finishWithResult() {
        if (needSetResult) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBackPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed on key-up so that finishWithResult runs instead of the default
        // finish, which would skip setting the result.
        if (keyCode == KeyEvent.KEYCODE_BACK && isBackPressed) {
            isBackPressed = false;
            finishWithResult();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The generic empty view is used for read-only users (role 3, who cannot publish) or when a
     * network flag is passed. Otherwise the class-specific view with the publish button is shown,
     * so a failed load never offers publishing.
     */
    @Override
    public void setEmptyVisible(boolean visible, boolean hasNetwork, String emptyText) {
        if (isReadOnly() || hasNetwork) {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, hasNetwork, emptyText);
        } else {
            BTViewUtils.setEmptyViewVisible(noticeEmptyView, this, visible, false, emptyText);
        }

    }

    /**
     * Must equal the itemType of the BaseItem(1) rows added as the load-more row.
     */
    @Override
    public int getBTItemMoreType() {
        return 1;
    }

    /**
     * 替换本地未成功上传的课程计划、活动或者作业
     */
    private void replaceLocalItem(long localActId, long actId) {
        // The server's copy of the new activity is looked up by its real actId. If the manager
        // doesn't have it yet, the local placeholder row is kept as is.
        com.dw.btime.dto.litclass.Activity activityDto =
                BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
        if (activityDto == null) {
            return;
        }
        int type = 0;
        if (listType == 1) {
            type = 0;
        } else if (listType == 3) {
            type = 2;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem oldItem = mItems.get(i);
                if (oldItem != null && oldItem.itemType == type) {
                    LitActivityItem litItem = (LitActivityItem) oldItem;
                    // Only a row that is still in a local (unsent) state and carries the local id
                    // is replaced. A row already replaced is no longer local and won't match
                    // again.
                    if (LitClassUtils.isLocal(litItem.actState) && litItem.actId == localActId) {
                        LitActivityItem newItem = new LitActivityItem(type, activityDto,
                                LitClassNoticeListActivity.this);
                        // Cached local files are copied onto the new item's files by position,
                        // with loadState reset to 0 and loadTag cleared, so thumbnails can come
                        // from the local file instead of downloading again. Extra entries on
                        // either side are skipped: 3 local files and 2 new ones copy only the
                        // first two.
                        if (litItem.fileItemList.size() > 0) {
                            FileItem fileItem = null;
                            for (int k = 0; k < litItem.fileItemList.size(); k++) {
                                fileItem = null;
                                if (newItem.fileItemList != null && k < newItem.fileItemList.size()) {
                                    fileItem = newItem.fileItemList.get(k);
                                }
                                if (fileItem != null) {
                                    FileItem localFileItem = litItem.fileItemList.get(k);
                                    if (localFileItem != null) {
                                        fileItem.cachedFile = localFileItem.cachedFile;
                                        fileItem.loadState = 0;
                                        fileItem.loadTag = null;
                                    }
                                }
                            }
                        }
                        // The new item takes over the old row's key.
                        newItem.updateKey(litItem.key);
                        mItems.set(i, newItem);
                        // While paused, the swap is kept in mItems but the redraw is deferred.
                        // onResume then calls refreshList, which reuses this new item by actId.
                        if (isPaused) {
                            needRefresh = true;
                            return;
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // The selection is offset by the header rows, so the replaced item (at
                        // mItems index i) scrolls into view at the same row the adapter draws it
                        // in.
                        if (i >= 0) {
                            mListView.setSelection(i + mListView.getHeaderViewsCount());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Re-reads one activity from the manager and updates the matching row in place. It is used for
     * edits and read confirmations. An id not in the manager, or not in the list, changes nothing.
     */
    private void refreshItem(long actId) {
        com.dw.btime.dto.litclass.Activity activityDto =
                BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
        if (activityDto == null) {
            return;
        }
        int type = 0;
        if (listType == 1) {
            type = 0;
        } else if (listType == 3) {
            type = 2;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem oldItem = mItems.get(i);
                if (oldItem != null && oldItem.itemType == type) {
                    LitActivityItem litItem = (LitActivityItem) oldItem;
                    if (litItem.actId == actId) {
                        litItem.update(activityDto, LitClassNoticeListActivity.this);
                        if (isPaused) {
                            needRefresh = true;
                            return;
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every receiver filters on outcome and, where a "cid" is sent, on this class id. The list
     * receivers share mItems with refreshList and setActivities, and most defer redraws through
     * needRefresh while paused.
     */
    @Override
    public void onRegisterMessageReceiver() {
        //点评增加
        registerMessageReceiver("/litclass/acti/homework/remark",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            // A remark added on homework changes the list, so a refresh is
                            // requested; its reply comes back through "/litclass/acti/list/get".
                            if (listType == 3) {
                                BTEngine.singleton().getLitClassMgr().refreshWorkList(litClassId);
                            }
                        }
                    }
                });
        //点评删除
        registerMessageReceiver("/litclass/acti/homework/remark/remove",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            if (listType == 3) {
                                BTEngine.singleton().getLitClassMgr().refreshWorkList(litClassId);
                            }
                        }
                    }
                });
        //提交作业返回数据
        registerMessageReceiver("/litclass/acti/homework/submit",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            long cid = bundle.getLong("cid", 0);
                            // Only submissions for this class touch the header and list. The list
                            // is rebuilt from the manager's cache rather than from the message.
                            if (cid == litClassId) {
                                updateUploadDoneState();
                                refreshList();
                            }
                        } else if (!isPaused) {
                            if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                CommonUI.showError(LitClassNoticeListActivity.this,
                                        msg.arg1);
                            } else {
                                CommonUI.showError(LitClassNoticeListActivity.this,
                                        BaseActivity.getErrorInfo(msg));
                            }
                        }
                    }
                });
        //作业上传状态
        registerMessageReceiver("MSG.LITCLASS.WORK.UPLOAD",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            long cid = bundle.getLong("cid", 0);
                            if (cid == litClassId) {
                                // Upload state changes for other classes are ignored, as is a
                                // message without a bundle.
                                updateUploadDoneState();
                            }
                        }
                    }
                });
        //作业上传进度
        registerMessageReceiver("MSG.LITCLASS.WORK.UPLOAD.PROGRESS",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            long cid = bundle.getLong("cid", 0);
                            int progress = bundle.getInt("upload_progress",0);
                            // Requiring cid > 0 keeps a message without a "cid" from matching,
                            // since both that default and an unset class id would be 0.
                            if (cid > 0 && cid == litClassId) {
                                showUploadProgress(progress);
                            }

                        }
                    }
                });
        //已阅
        registerMessageReceiver("/litclass/acti/notice/confirm",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            long actId = bundle.getLong("actid", 0);
                            // A notice confirmed as read updates just that row, so its read state
                            // redraws without a full reload.
                            refreshItem(actId);
                        }
                    }
                });
        //已阅
        registerMessageReceiver("/litclass/acti/homework/confirm/read",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            long actId = bundle.getLong("actid", 0);
                            refreshItem(actId);
                        }
                    }
                });
        //加载计划／作业
        registerMessageReceiver("/litclass/acti/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Every list reply, success or failure, returns the screen to state 0,
                        // which re-enables pull-to-refresh and load-more (both check mState == 0).
                        setState(0, false, false, true);
                        Bundle bundle = msg.getData();
                        int requestId = bundle.getInt("requestId", 0);
                        // A reply counts as paging only if its requestId equals the id stored by
                        // onBTMore; refresh replies and a 0 id fall through to the rebuild path.
                        boolean moreRequest = (pendingRequestId != 0 && pendingRequestId == requestId);
                        if (BaseActivity.isMessageOK(msg)) {
                            ActivityListRes res = (ActivityListRes) msg.obj;
                            List<com.dw.btime.dto.litclass.Activity> list = res.getActivities();
                            boolean hasMore = false;
                            if (moreRequest && list != null) {
                                // 20 is taken as the page size, so a full page implies more may
                                // exist. A page of 20 keeps the "more" row and a page of 13 ends
                                // paging.
                                if (list.size() < 20) {
                                    hasMore = false;
                                } else {
                                    hasMore = true;
                                }
                            }
                            if (moreRequest) {
                                setActivities(list, hasMore);
                            } else {
                                // A refresh reply ignores the response list and rebuilds from the
                                // manager's cache, which also supplies hasMore.
                                refreshList();
                            }
                        } else {
                            // When rows are already showing, a failed refresh keeps them, and a
                            // failed load-more only removes the "more" row. With nothing shown,
                            // the empty view is shown with the network flag, which selects the
                            // generic view.
                            if (mItems != null && !mItems.isEmpty()) {
                                if (moreRequest) {
                                    setActivities(null, false);
                                }
                            } else {
                                setEmptyVisible(true, true, null);
                                updateRightAction(false);
                            }
                        }
                    }
                });

        //添加计划／作业
        registerMessageReceiver("/litclass/acti/new",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            long localActId = bundle.getLong("lactid", 0);
                            long actId = bundle.getLong("actid", 0);
                            // "lactid" is the placeholder id the row was shown with before upload,
                            // and "actid" is the id the server assigned.
                            replaceLocalItem(localActId, actId);
                        } else if (BaseActivity.isMessageError(msg) && !isPaused) {
                            CommonUI.showError(LitClassNoticeListActivity.this, msg.arg1);
                        }
                    }
                });

        //编辑计划／作业
        registerMessageReceiver("/litclass/acti/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            long actId = bundle.getLong("actid", 0);
                            refreshItem(actId);
                        } else if (BaseActivity.isMessageError(msg) && !isPaused) {
                            CommonUI.showError(LitClassNoticeListActivity.this, msg.arg1);
                        }
                    }
                });
        //删除计划／作业
        registerMessageReceiver("/litclass/acti/single/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            long actId = bundle.getLong("actid", 0);
                            // The delete removes the first row whose actId matches. The empty view
                            // is not re-evaluated here, so deleting the last row leaves an empty
                            // list until the next refresh.
                            if (mItems != null) {
                                int type = 0;
                                if (listType == 1) {
                                    type = 0;
                                } else if (listType == 3) {
                                    type = 2;
                                }
                                for (int i = 0; i < mItems.size(); i++) {
                                    BaseItem oldItem = mItems.get(i);
                                    if (oldItem != null && oldItem.itemType == type) {
                                        LitActivityItem litItem = (LitActivityItem) oldItem;
                                        if (litItem.actId == actId) {
                                            mItems.remove(i);
                                            // While paused, the row is removed from mItems at once
                                            // but the redraw waits for onResume.
                                            if (isPaused) {
                                                needRefresh = true;
                                                return;
                                            }
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (!isPaused) {
                            CommonUI.showError(LitClassNoticeListActivity.this, msg.arg1);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // 21 is the request code used by openAddNotice. A successful add finishes this screen with
        // RESULT_OK instead of refreshing it.
        if (requestCode == 21) {
            needSetResult = true;
            finishWithResult();
        } else if (requestCode == CommonUI.REQUEST_CODE_COMMENTACTIVITY) {
            needSetResult = true;
            if (isPaused) {
                needRefresh = true;
            } else {
                refreshList();
            }
        }
    }

    /**
     * Role 3 from LitClassUtils is treated as read-only: no submit action, and the generic empty
     * view without a publish button.
     */
    private boolean isReadOnly() {
        final int rol = LitClassUtils.getLitClassRight(litClassId);
        return rol == 3;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Refresh runs only from state 0, so a pull during a load or a load-more does not start a
        // second request.
        if (mState == 0) {
            setState(2, false, false, true);
            if (listType == 1) {
                BTEngine.singleton().getLitClassMgr().refreshNoticeList(litClassId);
            } else if (listType == 3) {
                BTEngine.singleton().getLitClassMgr().refreshWorkList(litClassId);
            }
        }
    }

    @Override
    public void onBTMore() {
        // The returned request id is stored so the matching reply is appended rather than rebuilt.
        // State 3 blocks a refresh until that reply resets the state to 0.
        if (mState == 0) {
            setState(3, false, false, true);
            if (listType == 1) {
                pendingRequestId = BTEngine.singleton().getLitClassMgr().requestMoreNoticeList(litClassId);
            } else if (listType == 3) {
                pendingRequestId = BTEngine.singleton().getLitClassMgr().requestMoreWorkList(litClassId);
            }
        }
    }

    /**
     * Detail screens are started for result with the comment request code, so onActivityResult can
     * refresh the list when they return RESULT_OK.
     */
    private void openDetail(long actId) {
        Intent intent = null;
        if (listType == 1) {
            intent = new Intent(this, LitClassNoticeDetailActivity.class);
        } else if (listType == 3) {
            intent = new Intent(this, LitClassWorkDetailActivity.class);
        }
        if (intent != null) {
            intent.putExtra("lit_class_id", litClassId);
            intent.putExtra("actId", actId);
            startActivityForResult(intent, CommonUI.REQUEST_CODE_COMMENTACTIVITY);
        }
    }

    /**
     * The list type is passed on so the add screen creates a notice (1) or homework (3). Request
     * 21 makes a successful add close this list.
     */
    private void openAddNotice() {
        Intent intent = new Intent(this, AddClassNoticeActivity.class);
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("from_lit_class_add_type", listType);
        startActivityForResult(intent, 21);
    }

    /**
     * The submit action is shown only to writable users who already have rows. With no rows, the
     * empty view's publish button takes its place. The right item is removed first so repeated
     * calls don't stack buttons.
     */
    private void updateRightAction(boolean hasData) {
        if (isReadOnly()) {
            titleBar.removeRight();
        } else {
            if (hasData) {
                titleBar.removeRight();
                titleBar.addRightText(getResources().getString(R.string.str_lit_submit), getResources().getColor(R.color.text_Y1));
                titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v) {
                        openAddNotice();
                    }
                });
            } else {
                titleBar.removeRight();
            }
        }
    }

    /**
     * Renders mItems directly: item types 0 and 2 use the notice row layout and type 1 uses the
     * load-more row.
     */
    class NoticeListAdapter extends BaseAdapter {

        private NoticeListAdapter() {
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // itemType is returned as the view type, so item types must stay within 0..2 to match
            // this count.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            if (item != null) {
                return item.itemType;
            }
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // Recycled views come back for the same view type, so a new view is only inflated, and
            // its holder only attached, when none is handed in.
            if (convertView == null) {
                if (item.itemType == 0 ||
                        item.itemType == 2) {
                    convertView = LayoutInflater.from(LitClassNoticeListActivity.this)
                            .inflate(R.layout.lit_notice_list_item, parent, false);
                } else {
                    convertView = LayoutInflater.from(LitClassNoticeListActivity.this)
                            .inflate(R.layout.list_more, parent, false);

                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }
            if (item.itemType == 0 ||
                    item.itemType == 2) {
                LitActivityItem litItem = (LitActivityItem) item;
                // The cast requires the root of lit_notice_list_item to be a
                // LitClassNoticeItemView.
                LitClassNoticeItemView noticeView = (LitClassNoticeItemView) convertView;
                noticeView.setInfo(litItem, isReadOnly(), listType);
                if (litItem.avatarItem != null) {
                    litItem.avatarItem.isAvatar = true;
                }
                // The avatar and thumbnail are cleared before loading so a recycled row doesn't
                // briefly show the previous row's images.
                noticeView.setAvatar(null);
                BTImageLoader.loadImage(LitClassNoticeListActivity.this,
                        litItem.avatarItem, noticeView.getAvatar());
                FileItem fileItem = null;
                if (litItem.fileItemList != null && !litItem.fileItemList.isEmpty()) {
                    fileItem = litItem.fileItemList.get(0);
                    if (fileItem != null) {
                        // Only the first file is shown, requested at a square size that uses the
                        // photo width for both sides.
                        fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.lit_notice_photo_width);
                        fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.lit_notice_photo_width);
                    }
                }
                noticeView.setThumb(null);
                BTImageLoader.loadImage(LitClassNoticeListActivity.this,
                        fileItem, noticeView.getThumb());
            } else {
                MoreItemHolder holder = (MoreItemHolder) convertView.getTag();
                if (holder != null) {
                    // The load-more row's spinner follows mIsGetMore.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }
}
