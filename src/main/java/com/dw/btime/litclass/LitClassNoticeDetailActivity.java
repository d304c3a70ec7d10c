/*
 * Shows one class notice as a list of rows: the notice text, any video or files, and, for class
 * rights 1 and 2, a receiver section with two tabs split by each receiver's status. The notice
 * comes from the cache in LitClassMgr, or, after a module jump, from a request whose answer
 * reaches onActivityInfoGetted. Message receivers then refresh, switch or close the page when the
 * notice is updated, replaced, deleted or reminded, or when its receiver list arrives. A title-bar
 * menu, built from ownership and local state, offers share, edit and delete. updateList must
 * create mItems before fillReceiveLists and updateTabItem append to it, because both only add to a
 * list that already exists.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddShareRecorder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.NoticeReceiveInfoListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.NoticeDesItem;
import com.dw.btime.litclass.view.NoticeReceivedItem;
import com.dw.btime.litclass.view.NoticeUnreceivedItem;
import com.dw.btime.litclass.view.ReceivedEmptyItem;
import com.dw.btime.litclass.view.ReceivedHeadItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTVideoItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 公告明细
 */
public class LitClassNoticeDetailActivity extends LitClassActDetailBaseActivity {
    /**
     * Kept as a field because initTitleBarMenu rebuilds its right item each time the activity is
     * loaded.
     */
    private TitleBarV1 titleBar;

    /**
     * Loads the class and its right level before building anything, so later steps can decide
     * whether receiver data is requested and shown. A missing notice in the cached path returns
     * early, which also skips the bottom view, the receive-list request and the visit count.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);
        setContentView(R.layout.lit_class_notice_detail);
        initAddCommentHelper();
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        mLitClass = litClassMgr.getLitClass(mCid);
        initViews();
        // -1 when the class is not cached, so neither the receive-list request below nor the
        // receiver rows in updateList happen.
        mRight = mLitClass == null ? -1 : LitClassUtils.getLitClassRight(mLitClass);
        // After a module jump the notice is not cached yet; the list and menu are built later in
        // onActivityInfoGetted instead of here.
        if (mIsModuleSkip) {
            setState(1, false, false, false);
            //模块跳转
            litClassMgr.requestActivityInfo(mCid, mActId, mSecret);
        } else {
            mLitActivity = litClassMgr.findActivity(mCid, mActId);
            if (mLitActivity == null) {
                setEmptyVisible(true, false, getResources().getString(R.string.str_notice_detail_empty));
                return;
            }
            mLogTrackInfo = mLitActivity.getLogTrackInfo();
            setEmptyVisible(false, false, null);
            initTitleBarMenu();
            updateList();
        }
        // In the module-jump path this runs before initTitleBarMenu sets mIsActOwner.
        // onActivityInfoGetted calls it again once the activity is known.
        updateBottomView();
        // Only rights 1 and 2 fetch receivers. The response arrives through the
        // "/litclass/acti/notice/receive/list/get" receiver.
        if (mRight == 2 || mRight == 1) {
            litClassMgr.requestNoticeReceiveList(mActId, mCid);
        }
        litClassMgr.requestVisitNum(LitClassUtils.getLitClassShip(mLitClass), mCid);
    }

    /**
     * Does the list and menu setup that onCreate put off in the module-jump path. It also repeats
     * updateBottomView now that mIsActOwner is known.
     */
    @Override
    protected void onActivityInfoGetted() {
        if (mLitActivity == null) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_notice_detail_empty));
        } else {
            setEmptyVisible(false, false, null);
            initTitleBarMenu();
            updateList();
            updateBottomView();
        }
    }

    private void initViews() {
        // Binds the views and listeners. It must run before initTitleBarMenu and
        // updateList, which use titleBar and mListView.
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mBottomView = findViewById(R.id.view_bottom);
        mBottomTv = (MonitorTextView) findViewById(R.id.tv_bottom);
        // For any right other than 3, a confirmed tap reminds everyone (to = 0, isAll = true). The
        // result comes back through the "/litclass/acti/notice/remind" receiver, which refreshes
        // the rows and this button.
        mBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRight != 3) {
                    //显示提醒确认弹窗
                    String name = getResources().getString(R.string.str_litclass_notice_remind_confirm);
                    BTDialog.showCommonDialog(LitClassNoticeDetailActivity.this,
                            getResources().getString(R.string.str_prompt), name, R.layout.bt_custom_hdialog,
                            true, getResources().getString(R.string.str_ok),
                            getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {

                        @Override
                        public void onPositiveClick() {
                            BTEngine.singleton().getLitClassMgr().remindNotice(mActId, mCid, 0, true);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                }
            }
        });
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_title_detail_notice);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mListView = (ListView) findViewById(R.id.notice_detail_list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with
                (this), true, this));
    }

    /**
     * Each enabled option is put in front of the array, so the last one added ends up first.
     * Example: an owner of a server notice with sharing allowed gets values share, edit, delete,
     * then the activity_oper entries, and types {8, 3, 4, 1}. The types array is kept parallel to
     * the values, and the dialog reports the chosen type back.
     */
    private void initTitleBarMenu() {
        boolean hasShare = false;
        // A local notice (getLocal() > 0) is always editable and deletable but never shareable.
        // Ownership only matters for notices that are not local.
        boolean isLocal = mLitActivity.getLocal() != null && mLitActivity.getLocal() > 0;
        boolean hasEdit = false;
        boolean hasDel = false;
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // A null owner counts as not owned. The result also drives updateBottomView and the rows
        // that fillReceiveLists builds.
        mIsActOwner = mLitActivity.getOwner() != null && mLitActivity.getOwner() == uid;
        if (isLocal) {
            hasDel = true;
            hasEdit = true;
        } else {
            hasShare = true;
            if (mIsActOwner) {
                hasDel = true;
                hasEdit = true;
            }
        }
        // Pages reached by a module jump never offer edit or delete, whatever the ownership.
        if (mIsModuleSkip) {
            hasEdit = false;
            hasDel = false;
        }
        if (!Utils.allowShare(mCid)) {
            hasShare = false;
        }

        String[] value = getResources().getStringArray(R.array.activity_oper);
        String delStr = getResources().getString(R.string.str_activity_opera_delete);
        String editStr = getResources().getString(R.string.str_activity_opera_edit);
        String shareStr = getResources().getString(R.string.str_activity_opera_share);
        int[] types = {1};
        if (hasDel) {
            String[] nvalue = new String[value.length + 1];
            nvalue[0] = delStr;
            System.arraycopy(value, 0, nvalue, 1, value.length);
            int[] no_type = new int[types.length + 1];
            no_type[0] = 4;
            System.arraycopy(types, 0, no_type, 1, types.length);
            types = no_type;
            value = nvalue;
        }
        if (hasEdit) {
            String[] nvalue = new String[value.length + 1];
            nvalue[0] = editStr;
            System.arraycopy(value, 0, nvalue, 1, value.length);
            int[] no_type = new int[types.length + 1];
            no_type[0] = 3;
            System.arraycopy(types, 0, no_type, 1, types.length);
            types = no_type;
            value = nvalue;
        }
        if (hasShare) {
            String[] nvalue = new String[value.length + 1];
            nvalue[0] = shareStr;
            System.arraycopy(value, 0, nvalue, 1, value.length);
            int[] no_type = new int[types.length + 1];
            no_type[0] = 8;
            System.arraycopy(types, 0, no_type, 1, types.length);
            types = no_type;
            value = nvalue;
        }

        // The more button appears only when the list has more than one entry and the page was not
        // opened from the album. Otherwise any old right item is removed, so a rebuild never
        // leaves a stale menu.
        if (!mFromAlbum && value.length > 1) {
            titleBar.removeRight();
            titleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
            final int[] finalTypes = types;
            final String[] finalValue = value;
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    ListDialogConfig config = new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation_more))
                            .withTypes(finalTypes)
                            .withValues(finalValue).build();
                    DWDialog.showListDialogV2(LitClassNoticeDetailActivity.this, config, new DWDialog.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            switch (type) {
                                case 4:
                                    showDeleteDialog();
                                    break;
                                case 3:
                                    startEditActivity();
                                    break;
                                case 8:
                                    // mLitActItem is set by updateList. Sharing passes the current
                                    // item so the share bar acts on the notice now shown.
                                    if (mAddCommentHelper != null) {
                                        mAddCommentHelper.updateCurrentItem(mLitActItem);
                                        mAddCommentHelper.showShareBar();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                }
            });
        } else {
            titleBar.removeRight();
        }
    }

    /**
     * Rebuilds mItems from scratch on each call, and keeps the receiver rows last so that
     * updateTabItem can append to the end. It ends by confirming the notice for right 3 while its
     * status is 1, and this happens again on each rebuild, such as after openLargeView.
     */
    private void updateList() {
        if (mLitActivity == null) {
            return;
        }
        mItems = new ArrayList<>();
        mLitActItem = new LitActivityItem(0, mLitActivity, LitClassNoticeDetailActivity.this);
        mItems.add(new NoticeDesItem(0, mLitActItem));

        // Status stays 0 when the notice data or its status is missing, so no confirmation is
        // sent.
        int status = 0;
        if (mLitActItem.noticeData != null && mLitActItem.noticeData.getStatus() != null) {
            status = mLitActItem.noticeData.getStatus();
        }

        int count = 0;
        int start = 0;
        if (mLitActItem.fileItemList != null) {
            count = mLitActItem.fileItemList.size();
        }
        // For actType 1 the first file becomes a leading video row. count then drops by one and
        // start moves to 1, so the file loop skips that file.
        if (mLitActItem.actType == 1) {
            FileItem videoItem = null;
            if (mLitActItem.fileItemList != null && !mLitActItem.fileItemList.isEmpty()) {
                videoItem = mLitActItem.fileItemList.get(0);
            }
            if (videoItem != null) {
                mItems.add(new BTVideoItem(3, videoItem));
                count--;
                start = 1;
            }
        }

        if (count > 0) {
            mItems.add(new BaseItem(5));
            // Visits count files starting at start. Example: actType 1 with 3 files gives a video
            // row for index 0, then count 2 and start 1, so the loop covers indexes 1 and 2, and
            // index 1 is flagged as the first.
            for (int index = start; index < count + start; index++) {
                FileItem item = mLitActItem.fileItemList.get(index);
                if (item != null) {
                    mItems.add(new BTVideoItem(1, item, index == start));
                }
            }
        }
        mItems.add(new BaseItem(5));

        //添加接受人列表项
        if (mRight == 2 || mRight == 1) {
            // Fills the receiver rows from cached data at once. The network response later
            // rebuilds them through the receive-list receiver.
            List<NoticeReceiveInfo> list = BTEngine.singleton().getLitClassMgr().getNoticeReceiveInfo(mCid, mActId);
            fillReceiveLists(list);
        }

        // The adapter is created once and bound to the list. Later rebuilds only notify it, since
        // mItems is a fresh list each time.
        if (mAdapter == null) {
            mAdapter = new LitActDetailAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (mRight == 3 &&
                status == 1 &&
                mLitClass != null && mLitClass.getStudent() != null && mLitClass.getStudent().getSid() != null) {
            BTEngine.singleton().getLitClassMgr().confirmNotice(mLitActivity, mLitClass.getStudent().getSid());
        }
    }

    /**
     * Reminds a single person (isAll = false from the callers that pass it) or everyone, through
     * the same remindNotice call the bottom button uses.
     */
    @Override
    public void onRemind(long aid, long cid, long to, boolean isAll) {
        BTEngine.singleton().getLitClassMgr().remindNotice(aid, cid, to, isAll);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/litclass/acti/update"
                , new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Refreshes only when the updated notice is the one on screen.
                        if (BaseActivity.isMessageOK(msg)) {
                            long aid = msg.getData().getLong("actid", 0);
                            if (mActId == aid) {
                                openLargeView(aid);
                            }
                        }
                    }
                });
        registerMessageReceiver("/litclass/acti/new"
                , new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            Bundle args = msg.getData();
                            long laid = args.getLong("lactid", 0);
                            long aid = args.getLong("actid", 0);
                            // Matches the message's lactid against the current id and then
                            // switches the page to the id in actid. openLargeView stores that new
                            // id in mActId.
                            if (mActId == laid) {
                                openLargeView(aid);
                            }
                        }
                    }
                });
        registerMessageReceiver("/litclass/acti/notice/receive/list/get"
                , new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            // Rebuilds the receiver rows from the response itself rather than the
                            // cache. A null payload leaves the current rows as they are.
                            NoticeReceiveInfoListRes data = (NoticeReceiveInfoListRes) msg.obj;
                            if (data != null) {
                                List<NoticeReceiveInfo> list = data.getInfos();
                                fillReceiveLists(list);
                                notifyDataChanged();
                            }
                        }
                    }
                });
        registerMessageReceiver("/litclass/acti/single/delete"
                , new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            // The flags are set before back() so that the leaving path can report
                            // the deletion. A failure shows the error code carried in arg1.
                            mDataChanged = true;
                            isDelete = true;
                            back();
                        } else {
                            CommonUI.showError(LitClassNoticeDetailActivity.this, msg.arg1);
                        }
                    }
                });
        registerMessageReceiver("/litclass/acti/notice/remind"
                , new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (BaseActivity.isMessageOK(msg)) {
                            // Reads the receivers again from the cache and not from the message.
                            // The bottom view is refreshed afterwards so the remind-all button
                            // reflects whether anyone is still unreminded.
                            List<NoticeReceiveInfo> list = BTEngine.singleton().getLitClassMgr().getNoticeReceiveInfo(mCid, mActId);
                            //重建列表
                            fillReceiveLists(list);
                            notifyDataChanged();
                            updateBottomView();
                        } else {
                            CommonUI.showError(LitClassNoticeDetailActivity.this, msg.arg1);
                        }
                    }
                });
    }

    /**
     * Clears both tab lists and calls removeAllReceiveItem, then splits the entries: status 1 goes
     * to the unreceived list and any other status to the received list. Null entries are skipped.
     * The head row and tab rows are added only when at least one entry exists, so a null or empty
     * list leaves no receiver section.
     */
    private void fillReceiveLists(List<NoticeReceiveInfo> list) {
        if (mReceivedItemList == null) {
            mReceivedItemList = new ArrayList<>();
        } else {
            mReceivedItemList.clear();
        }
        if (mUnReceivedItemList == null) {
            mUnReceivedItemList = new ArrayList<>();
        } else {
            mUnReceivedItemList.clear();
        }
        removeAllReceiveItem();
        if (list != null && !list.isEmpty()) {
            for (NoticeReceiveInfo info : list) {
                if (info == null) {
                    continue;
                }
                if (info.getStatus() == 1) {
                    //加入未接收列表
                    mUnReceivedItemList.add(new NoticeUnreceivedItem(7, info, mIsActOwner));
                } else {
                    //加入接收列表
                    mReceivedItemList.add(new NoticeReceivedItem(6, info));
                }
            }

            if ((mReceivedItemList != null && !mReceivedItemList.isEmpty())
                    || (mUnReceivedItemList != null && !mUnReceivedItemList.isEmpty())) {
                // mItems is still null when the receive-list response arrives before updateList
                // has run, as in a module jump. The head is then skipped, and updateTabItem also
                // does nothing.
                if (mItems != null) {
                    //加入tab项
                    mItems.add(new ReceivedHeadItem(4, 4));
                }
                updateTabItem();
            }
        }
    }

    /**
     * The warning text depends on whether anyone has already received the notice.
     */
    private void showDeleteDialog() {
        String warn;
        if (mReceivedItemList != null && !mReceivedItemList.isEmpty()) {
            warn = getResources().getString(R.string.str_litclass_notice_delete2);
        } else {
            warn = getResources().getString(R.string.str_litclass_notice_delete1);
        }
        BTDialog.showCommonDialog(LitClassNoticeDetailActivity.this,
                getResources().getString(R.string.str_prompt), warn, R.layout.bt_custom_hdialog,
                true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        int year = 0;
                        int month = 0;
                        // Uses the page's year and month when both are set. Otherwise it derives
                        // them from the notice time, adding 1 because Calendar.MONTH counts from 0
                        // (March gives 2, so month is 3). With neither available, 0 and 0 are
                        // passed.
                        if (mYear != 0 && mMonth != 0) {
                            year = mYear;
                            month = mMonth;
                        } else if (mLitActivity.getActiTime() != null) {
                            GregorianCalendar calendar = new GregorianCalendar();
                            calendar.setTime(new Date(mLitActivity.getActiTime()));
                            year = calendar.get(Calendar.YEAR);
                            month = 1 + calendar.get(Calendar.MONTH);
                        }
                        BTEngine.singleton().getLitClassMgr().deleteSingleActivity(mLitActivity, year, month);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * A local notice must first be claimed through requestEditLocalActivity. A non-zero return is
     * an error code, and it stops the edit from opening. Request code 21 is matched in
     * onActivityResult.
     */
    private void startEditActivity() {
        if (LitClassUtils.isLocal(mLitActItem.actState)) {
            int ret = BTEngine.singleton().getLitClassMgr().requestEditLocalActivity(mCid, mLitActItem.actId);
            if (ret != 0) {
                CommonUI.showError(this, ret);
                return;
            }
        }

        Intent intent = new Intent(LitClassNoticeDetailActivity.this, AddClassNoticeActivity.class);
        intent.putExtra("from_lit_class_add_type", 1);
        intent.putExtra("actId", mLitActItem.actId);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_edit", true);
        intent.putExtra("frommsg", mFromMsg);
        intent.putExtra("year", mYear);
        intent.putExtra("month", mMonth);
        startActivityForResult(intent, 21);
    }

    /**
     * Any result that is not RESULT_OK is ignored entirely, and in that case the comment helper
     * does not see it either.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (mAddCommentHelper != null) {
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            if (data != null) {
                boolean del = data.getBooleanExtra("act_delete", false);
                if (del) {
                    finish();
                }
            }
        } else if (requestCode == 21) {
            //编辑
            if (data != null) {
                mDataChanged = true;
                // After an edit the receivers are reset and the page reloads under the returned
                // id. A missing actId gives 0, which openLargeView will not find, so the page then
                // stays as it was.
                boolean actDeleted = data.getBooleanExtra("act_deleted", false);
                if (!actDeleted) {
                    long aid = data.getLongExtra("actId", 0);
                    //重置接收人数据
                    BTEngine.singleton().getLitClassMgr().resetReceiveAfterEditAct(mCid, aid);
                    openLargeView(aid);
                } else {
                    back();
                }
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST) {
            // After a baby is picked for sharing, the notice is passed on to AddShareRecorder. bid
            // stays 0 when no data comes back.
            long bid = 0;
            if (data != null) {
                bid = data.getLongExtra("bid", 0);
            }
            Intent intent = new Intent(this, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", bid);
            intent.putExtra("from_lit_class", true);
            intent.putExtra("timeline_share_type", 0);
            if (mLitActivity != null) {
                intent.putExtra("activity_content", mLitActivity);
            }
            startActivityForResult(intent, CommonUI.REQUEST_CODE_SHARE_TO_TIMELNE);
        }
    }

    @Override
    protected void updateBottomView() {
        if (mRight != 3) {
            if (mIsActOwner) {
                if (mCurTab == 0) {
                    mBottomView.setVisibility(View.GONE);
                } else {
                    if (mCurTab == 1) {
                        if (mUnReceivedItemList == null || mUnReceivedItemList.isEmpty()) {
                            mBottomView.setVisibility(View.GONE);
                        } else {
                            mBottomView.setVisibility(View.VISIBLE);
                            boolean hasUnRmind = hasUnRemind();
                            if (hasUnRmind) {
                                mBottomTv.setBTText(getResources().getString(R.string.str_litclass_remind_all));
                                mBottomTv.setEnabled(true);
                            } else {
                                mBottomTv.setBTText(getResources().getString(R.string.str_notice_has_remind));
                                mBottomTv.setEnabled(false);
                            }
                        }
                    }
                }
            } else {
                mBottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads the notice with the given id from the cache and rebuilds the list under that id. If
     * the id is not cached, nothing changes.
     */
    private void openLargeView(long aid) {
        Activity aDto = BTEngine.singleton().getLitClassMgr().findActivity(mCid, aid);
        if (aDto != null) {
            if (mFromMsg) {
                // When the page was opened from a message, the new notice object is also stored as
                // the selected object.
                BTEngine.singleton().getConfig().setSelObject(aDto);
            }
            mActId = aid;
            mLitActivity = aDto;
            updateList();
        }
    }

    @Override
    protected void updateTabItem() {
        if (mCurTab == 0) {
            if (mItems != null && !mItems.isEmpty()) {
                int count = mItems.size();
                for (int index = count - 1; index >= 0; index--) {
                    BaseItem item = mItems.get(index);
                    if (item != null && (item.itemType == 7
                            || item.itemType == 9)) {
                        mItems.remove(item);
                    }
                }

                if (mReceivedItemList != null && !mReceivedItemList.isEmpty()) {
                    mItems.addAll(mReceivedItemList);
                } else {
                    mItems.add(new ReceivedEmptyItem(8, 4));
                }
            }
        } else {
            if (mItems != null && !mItems.isEmpty()) {
                int count = mItems.size();
                for (int index = count - 1; index >= 0; index--) {
                    BaseItem item = mItems.get(index);
                    if (item != null && (item.itemType == 6
                            || item.itemType == 8)) {
                        mItems.remove(item);
                    }
                }
                if (mUnReceivedItemList != null && !mUnReceivedItemList.isEmpty()) {
                    mItems.addAll(mUnReceivedItemList);
                } else {
                    mItems.add(new ReceivedEmptyItem(9, 4));
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "Lit_Notice_Detail";
    }
}
