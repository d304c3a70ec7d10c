/*
 * Shows one timeline activity with its media rows, like row and comment thread, and lets the user
 * comment, like, edit, delete, favour or save it. In the normal path onCreate takes the activity
 * from the manager's cache or database; in module-skip mode it requests the shared activity and
 * waits for the "/acti/info/get/shared" message. rebuildItemList fills mItems with the non-comment
 * rows, and replaceComments or appendComments add the comment rows to mItems and mCommentItems, so
 * every later rebuild re-appends mCommentItems. Server results come back through the receivers
 * registered in onRegisterMessageReceiver, which match on mRequestId, the activity id or local ids
 * before changing shared state such as mActivity, mActiItem, mCommentNum and the item lists.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivitySharedRes;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentListRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.pregnant.controller.activity.PgntWeightAddRecordActivity;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActCommentItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BTVideoItem;
import com.dw.btime.view.CloudAlbumNoticeDialog;
import com.dw.btime.view.QuickLikeItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Detail and comment screen for a single activity. Most list state (mItems, mCommentItems,
 * mActiItem, mRequestId, mCommentNum, mAdapter) lives in CommentBaseActivity and is rewritten here
 * as data arrives from local storage or from the message receivers.
 */
public class CommentActivity extends CommentBaseActivity implements PlayVideoUtils.OnPlayVideoCustomIntent {
    /**
     * Helper that performs the video save for saveVideoToLocal. It is created once in onCreate and
     * reused for later saves.
     */
    private MediaSaveHelper mediaSaveHelper;
    /**
     * Read from the launching intent. When it is true, the first comment load either opens the
     * comment composer (no comments) or scrolls the list to its end.
     */
    private boolean toRecyclerviewBottom = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);
        // The null check keeps an existing helper, so each call to onCreate creates at most one
        // helper.
        if (mediaSaveHelper == null) {
            mediaSaveHelper = new MediaSaveHelper();
        }

        Intent intent = getIntent();
        // Defaults to false, so launches without the extra never scroll or open the composer on
        // their own.
        toRecyclerviewBottom = intent.getBooleanExtra("to_recyclerview_bottom", false);
        final ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        // In module-skip mode nothing is looked up locally. mActivity stays unset until the
        // shared-info receiver stores the activity from the server.
        if (!mIsModuleSkip) {
            mActivity = actMgr.findActivity(mBid, mActId);
            if (mActivity == null) {
                // Fall back to the database when the activity is not in the cache
                mActivity = actMgr.findActivityInDB(mActId);
                if (mActivity == null) {
                    // Neither the cache nor the database has the activity. The screen closes, and
                    // the return keeps the steps below from using a null mActivity.
                    finish();
                    return;
                }
            }
            mLogTrackInfo = mActivity.getLogTrackInfo();
            // Each media flag is a nullable wrapper. A null flag leaves mHasMedia unchanged, and
            // any flag that is true makes it true.
            if (mActivity.getHasAudio() != null) {
                mHasMedia |= mActivity.getHasAudio();
            }
            if (mActivity.getHasPhoto() != null) {
                mHasMedia |= mActivity.getHasPhoto();
            }
            if (mActivity.getHasVideo() != null) {
                mHasMedia |= mActivity.getHasVideo();
            }
            // The view range id comes from the activity's visibility JSON and the baby id.
            // reloadActivity recomputes it when the activity is replaced.
            mRangeId = Utils.getActViewRangeId(mActivity.getVisible(), mBid);
        }
        // Builds the header rows, title, more-menu and comment-bar visibility before any comment
        // is loaded. In module-skip mode mActivity is still null here, so only rebuildItemList
        // runs and it returns at once.
        refreshActivityState();
        if (mIsModuleSkip) {
            // Loading state 1 stays until the "/acti/info/get/shared" receiver sets state 0 and
            // hands the result to refreshCommentBar.
            setState(1, false, false, false);
            BTEngine.singleton().getActivityMgr().requestActivityInfo(mBid, mActId, mSecret);
        } else {
            // Any positive local marker counts as a local activity. Its comments come only from
            // local storage and are not merged with a server list.
            final boolean local = mActivity.getLocal() != null && mActivity.getLocal() > 0;
            int praiseNum = 0;
            praiseNum = mActiItem.praiseNum;
            mCommentNum = praiseNum;
            // Local comments are read on the executor thread. All list and view changes happen in
            // the nested runOnUiThread block, because the adapter and views must be touched on the
            // UI thread.
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    final List<Comment> list = loadLocalComments();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // By the time this UI runnable runs, mActivity may have been replaced
                            // or cleared by a receiver, so the block gives up when it is null.
                            if (mActivity == null) return;
                            // For server activities, mergeComments appends each local comment
                            // whose id is not already in the activity's list. Example: cached ids
                            // 1 and 2 plus local ids 2 and 3 give ids 1, 2, 3.
                            List<Comment> localList = local ? list
                                    : mergeComments(mActivity.getCommentList(), list);
                            // With a count of zero, updateList shows only the rows built by
                            // rebuildItemList, and no comment request is sent.
                            if (mCommentNum == 0) {
                                setState(0, false, false, false);
                                updateList(false);
                            } else {
                                // Nothing to show yet, so the first page is requested (cursor 0,
                                // refresh true). A request id of 0 means nothing was sent: the
                                // list is then cleared with a more row so the user can retry
                                // through onMore.
                                if (localList == null) {
                                    mRequestId = actMgr.requestCommentList(mActivity, 0,
                                            true);
                                    if (mRequestId == 0) {
                                        setState(0, false, false, false);
                                        replaceComments(null, true);
                                    } else {
                                        setState(1, false, false, false);
                                    }
                                } else {
                                    // Cached comments are shown at once, then a refresh request
                                    // replaces them when its "/acti/comment/get" reply with the
                                    // same mRequestId arrives. State 2 marks a refresh running
                                    // over visible data.
                                    setState(0, false, false, false);
                                    replaceComments(localList, false);
                                    mRequestId = actMgr.requestCommentList(mActivity,
                                            0, true);
                                    if (mRequestId == 0) {
                                        setState(0, false, false, false);
                                    } else {
                                        setState(2, false, false, false);
                                    }
                                }
                            }
                            // Counts this screen as a visit to the baby's records.
                            BTEngine.singleton().getBabyMgr().updateVisitNum(mBid);
                            checkFromDynamicNeedReply();
                            // The bottom/composer jump is skipped when the screen was opened to
                            // reply to a comment, which checkFromDynamicNeedReply handles on its
                            // own.
                            if (!mFromReply && toRecyclerviewBottom) {
                                if (mCommentNum == 0) {
                                    if (mAddCommentHelper != null) {
                                        mAddCommentHelper.toComment();
                                    }
                                } else {
                                    scrollToBottom();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void scrollToSelectComment() {
        if (mAdapter == null || mRecyclerView == null) {
            return;
        }
        int topPos = -1;
        if (mItems == null || mItems.isEmpty()) {
            return;
        } else {
            // Starting at the last index makes "not found" scroll to the end of the list instead
            // of leaving the position unchanged.
            topPos = mItems.size() - 1;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                //查找评论
                if (item != null && (item.itemType == 1
                        || item.itemType == 4)) {
                    ActCommentItem actCommentItem = (ActCommentItem) item;
                    if (actCommentItem.cid == mSelectedCid) {
                        topPos = i;
                        break;
                    }
                }
            }
        }
        // Stays a plain bounds guard before scrolling; topPos is always inside the list at this
        // point.
        if (topPos < 0 || topPos >= mItems.size()) {
            return;
        }
        mRecyclerView.scrollToPosition(topPos);
    }

    /**
     * Decides whether the current user may see the activity. A null activity or the owner is
     * allowed. A non-empty visibility JSON list must contain the user's uid, unless it parses to
     * an empty or null list, which allows everyone. With no list, privacy 0 denies and any other
     * privacy, including null, allows.
     */
    private boolean isActivityVisibleToUser() {
        if (mActivity != null) {
            if (mActivity.getOwner() != null && mActivity.getOwner() == BTEngine.singleton().getUserMgr().getUID()) {
                return true;
            } else {
                if (!TextUtils.isEmpty(mActivity.getVisible())) {
                    final ArrayList<Long> list = Utils.fromJson(mActivity.getVisible());
                    if (list == null || list.isEmpty()) {
                        return true;
                    } else {
                        boolean isVisible = false;
                        for (Long item : list) {
                            // Compares the unboxed uid with each id; null ids in the list are
                            // skipped.
                            if (item != null && item == BTEngine.singleton().getUserMgr().getUID()) {
                                isVisible = true;
                                break;
                            }
                        }
                        return isVisible;
                    }
                } else {
                    if (mActivity.getPrivacy() != null && mActivity.getPrivacy() == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Called after the shared activity arrives in module-skip mode. It shows the comment bar and
     * loads comments only when mSkipRight is non-zero and the user may see the activity; otherwise
     * it hides the bar and like controls and shows only the header rows.
     */
    private void refreshCommentBar() {
        View commentBar = null;
        if (mAddCommentHelper != null) {
            commentBar = mAddCommentHelper.getCommentBar();
        }
        // The visibility result is stored before refreshActivityState, because rebuildItemList
        // reads mSkipVisible to decide whether to add the like-users row.
        mSkipVisible = isActivityVisibleToUser();
        refreshActivityState();
        if (mSkipRight != 0 && mSkipVisible) {
            if (commentBar != null) {
                commentBar.setVisibility(View.VISIBLE);
            }
            final ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
            final boolean local = mActivity.getLocal() != null && mActivity.getLocal() > 0;
            int praiseNum = 0;
            praiseNum = mActiItem.praiseNum;
            mCommentNum = praiseNum;
            // Unlike onCreate, local comments are read here on the calling thread, and the list is
            // updated straight away without loading states.
            List<Comment> list = loadLocalComments();
            List<Comment> localList = local ? list : mergeComments(mActivity.getCommentList(), list);
            if (mCommentNum == 0) {
                updateList(false);
            } else {
                if (localList == null) {
                    // Same request pattern as onCreate: a zero request id means nothing was sent,
                    // and the list shows an empty comment section with a more row.
                    mRequestId = actMgr.requestCommentList(mActivity, 0, true);
                    if (mRequestId == 0) {
                        replaceComments(null, true);
                    }
                } else {
                    replaceComments(localList, false);
                    mRequestId = actMgr.requestCommentList(mActivity, 0, true);
                }
            }
            setPraiseVisible(true);
        } else {
            if (mRecyclerView != null) {
                // Clears the list padding so no space is left where the hidden comment bar would
                // sit.
                mRecyclerView.setPadding(0, 0, 0, 0);
            }
            if (commentBar != null) {
                commentBar.setVisibility(View.GONE);
            }
            setPraiseVisible(false);
            updateList(false);
        }
    }

    /**
     * Merges input into origin by comment id and returns origin, which is changed in place. Null
     * entries in input are skipped, and if either list is null the other is returned unchanged.
     */
    private List<Comment> mergeComments(List<Comment> origin, List<Comment> input) {
        if (origin == null && input == null) return null;
        if (origin == null) {
            return input;
        } else if (input == null) {
            return origin;
        }
        for (int i = 0; i < input.size(); i++) {
            if (input.get(i) != null) {
                if (!containsComment(origin, input.get(i))) {
                    origin.add(input.get(i));
                }
            }
        }
        return origin;
    }

    /**
     * A comment or id that is null is reported as not contained, so such comments are never
     * treated as duplicates.
     */
    private boolean containsComment(List<Comment> list, Comment comment) {
        if (comment == null || comment.getId() == null) return false;
        long cid = comment.getId();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Comment c = list.get(i);
                if (c != null && c.getId() != null && c.getId() == cid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the manager's local comments for mActId, minus those with an empty owner name, which
     * also are not shown by replaceComments. It returns null when nothing is left, and callers
     * treat null as "no local comments".
     */
    private List<Comment> loadLocalComments() {
        List<Comment> list = null;
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        List<Comment> locals = actMgr.getLocalComments(mActId);
        if (locals != null) {
            for (int i = 0; i < locals.size(); i++) {
                // Only a non-null entry with an empty owner name is skipped by this test; a null
                // entry reaches list.add.
                if (locals.get(i) != null &&
                        TextUtils.isEmpty(locals.get(i).getOwnerName())) continue;
                if (list == null) {
                    list = new ArrayList<Comment>();
                }
                list.add(locals.get(i));
            }
        }
        return list;
    }

    /**
     * Rebuilds the non-comment rows, the title and the more-menu, and sets comment-bar visibility
     * from the activity's item types. Callers that need comments must append mCommentItems
     * afterwards, because rebuildItemList clears mItems.
     */
    private void refreshActivityState() {
        rebuildItemList();
        if (mActivity == null) return;
        updateTitle();
        boolean shouldHiddenShare = false;
        boolean hasLinkComment = false;
        List<ActivityItem> items = mActivity.getItemList();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null) {
                    // An item of type 5 sets hasLinkComment and an item of type 4 sets
                    // shouldHiddenShare. Either one hides the comment bar, and only type 4 is
                    // passed to setupMoreMenu.
                    if (item.getType() == 5) {
                        hasLinkComment = true;
                    } else if (item.getType() == 4) {
                        shouldHiddenShare = true;
                    }
                }
            }
        }
        setupMoreMenu(shouldHiddenShare);
        View commentBar = null;
        if (mAddCommentHelper != null) {
            commentBar = mAddCommentHelper.getCommentBar();
        }
        // Without a comment bar there is nothing to toggle, so the menu setup above is the only
        // effect.
        if (commentBar == null) {
            return;
        }
        if (!shouldHiddenShare && !hasLinkComment) {
            commentBar.setVisibility(View.VISIBLE);
        } else {
            commentBar.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the title from the baby's reference date: the expected date while pregnant, the
     * birthday otherwise. An activity whose calendar day is before that date gets the generic
     * record title; any other gets the comment title with the baby's nickname.
     */
    private void updateTitle() {
        BabyData bd = BabyDataMgr.getInstance().getBaby(mBid);
        if (bd != null) {
            long lTime = 0;
            if (BabyDataUtils.isPregnancy(mBid)) {
                // V.getTimestamp falls back to lTime (0) when the date is missing, and a zero time
                // skips the comparison, so the nickname title is used.
                lTime = V.getTimestamp(bd.getEdcTime(), lTime);
            } else {
                lTime = V.getTimestamp(bd.getBirthday(), lTime);
            }
            boolean preBabyBirth = false;
            if (lTime > 0) {
                GregorianCalendar gc = new GregorianCalendar();
                Date date = new Date(lTime);
                gc.setTime(date);
                int y = gc.get(Calendar.YEAR);
                int m = gc.get(Calendar.MONTH);
                int d = gc.get(Calendar.DAY_OF_MONTH);
                if (mActiItem != null && V.getTimestamp(mActiItem.time, 0) > 0) {
                    gc.setTime(mActiItem.time);
                    int ny = gc.get(Calendar.YEAR);
                    int nm = gc.get(Calendar.MONTH);
                    int nd = gc.get(Calendar.DAY_OF_MONTH);
                    // Compares year, then month, then day-of-month. Example: reference day the
                    // 10th of a month and activity on the 9th of the same month and year gives ny
                    // == y, nm == m, nd < d, so the record title is chosen.
                    if (ny > 0 && y > 0 && (ny < y || (ny == y && nm < m) || (ny == y && nm == m && nd < d))) {
                        preBabyBirth = true;
                    }
                }
            }
            if (preBabyBirth) {
                mTitleBar.setTitleText(getString(R.string.str_record));
            } else {
                mTitleBar.setTitleText(getResources().getString(R.string.str_title_bar_title_comment,
                        bd.getNickName()));
            }
        }
    }

    /**
     * Builds the title-bar more button and what it opens. fileExist is the shouldHiddenShare
     * result from refreshActivityState. The show flags come from one of three modes: module-skip,
     * local activity, or synced activity.
     */
    private void setupMoreMenu(boolean fileExist) {
        boolean isForbid = BTActivityUtils.isForbidActivityEdit(mActivity);
        // V.toInt turns a null local marker into 0, so a missing marker counts as a synced
        // activity.
        final boolean local = V.toInt(mActivity.getLocal()) > 0;
        final boolean isVideo = mActiItem.actiType == 1;
        long fileId = 0;
        // Only video activities carry a file id into the favourite calls; for other types fileId
        // stays 0.
        if (isVideo && ArrayUtils.isNotEmpty(mActiItem.fileItemList)) {
            FileItem fileItem = mActiItem.fileItemList.get(0);
            if (fileItem != null) {
                fileId = mActiItem.fileItemList.get(0).id;
            }
        }
        // Favouriting is offered only for videos the activity rules allow, and never when
        // isFromQbb6 is set.
        final boolean isFavor = BTActivityUtils.isAllowActivityFavor(mActivity) && isVideo && !isFromQbb6;
        // Read once when the menu is built. The like add/del receivers call refreshActivityState,
        // which rebuilds the menu, so this value and the matching labels are updated after each
        // toggle.
        final boolean favored = BTEngine.singleton().getActivityMgr().isFavor(mBid, mActId, fileId);
        final boolean showShareBar;
        final boolean showDel;
        final boolean showDownload;
        final boolean showFavor;
        boolean showEdit;
        // A module-skip viewer gets no delete or edit entries; the share bar depends only on a
        // positive mSkipRight.
        if (mIsModuleSkip) {
            showShareBar = mSkipRight > 0;
            showDel = false;
            showDownload = mActiItem.actiType == 1;
            showFavor = isFavor;
            showEdit = false;
        } else {
            // A local (not yet uploaded) activity can be deleted or edited but not shared, saved
            // or favourited.
            if (local) {
                showShareBar = false;
                showDel = true;
                showDownload = false;
                showFavor = false;
                showEdit = true;
            } else {
                showShareBar = !fileExist;
                // showEdit comes from canShowFavorItem, which combines the edit right, file state,
                // platform level and growth-record checks.
                showEdit = canShowFavorItem(fileExist);
                showDownload = mActiItem.actiType == 1;
                // For pregnancy-weight activities (type 8) with a known weight type, a weight of
                // type 1 cannot be deleted even with edit rights.
                if (mActiItem.actiType == 8 && mActiItem.pregnantWeight.getType() != null) {
                    showDel = hasEditRight() && mActiItem.pregnantWeight.getType() != 1;
                } else {
                    showDel = hasEditRight();
                }
                showFavor = isFavor;
            }
        }
        // Unsupported or edit-forbidden activities never get an edit entry, whatever the mode
        // chose above.
        if (ActiListItem.isUnSupportActivity(mActivity) || isForbid) {
            showEdit = false;
        }
        final boolean finalShowEdit = showEdit;
        String[] items = getResources().getStringArray(R.array.activity_oper);
        String str1 = getResources().getString(R.string.str_activity_opera_delete);
        String str3 = getResources().getString(R.string.str_activity_opera_edit);
        final int deleteIndex = 0;
        String str2 = getResources().getString(R.string.video_save_to_local);
        final int editIndex = 0;
        // types begins with the cancel entry. Each block below copies both arrays into ones a slot
        // longer, with the new entry at index 0.
        int[] types = {IListDialogConst.S_TYPE_CANCEL};
        // Each block prepends its entry, so the block that runs last ends up on top. With all four
        // enabled, the order is edit, favour, save, delete, followed by the base entries.
        if (showDel) {
            String[] finalItems = new String[items.length + 1];
            finalItems[deleteIndex] = str1;
            System.arraycopy(items, 0, finalItems, 1, items.length);
            items = finalItems;

            int[] finalTypes = new int[types.length + 1];
            finalTypes[deleteIndex] = IListDialogConst.S_TYPE_DELETE;
            System.arraycopy(types, 0, finalTypes, 1, types.length);
            types = finalTypes;
        }
        if (showDownload) {
            String[] finalItems = new String[items.length + 1];
            finalItems[deleteIndex] = str2;
            System.arraycopy(items, 0, finalItems, 1, items.length);
            items = finalItems;

            int[] finalTypes = new int[types.length + 1];
            finalTypes[deleteIndex] = IListDialogConst.S_TYPE_SAVE;
            System.arraycopy(types, 0, finalTypes, 1, types.length);
            types = finalTypes;
        }
        if (showFavor) {
            String str;
            int type;
            if (favored) {
                str = getResources().getString(R.string.favorite_remove);
                type = IListDialogConst.S_TYPE_UNCOLLECTED;
            } else {
                str = getResources().getString(R.string.favorite_video);
                type = IListDialogConst.S_TYPE_COLLECT;
            }
            String[] finalItems = new String[items.length + 1];
            finalItems[deleteIndex] = str;
            System.arraycopy(items, 0, finalItems, 1, items.length);
            items = finalItems;

            int[] finalTypes = new int[types.length + 1];
            finalTypes[deleteIndex] = type;
            System.arraycopy(types, 0, finalTypes, 1, types.length);
            types = finalTypes;
        }
        if (finalShowEdit) {
            String[] finalItems = new String[items.length + 1];
            finalItems[editIndex] = str3;
            System.arraycopy(items, 0, finalItems, 1, items.length);
            items = finalItems;

            int[] finalTypes = new int[types.length + 1];
            finalTypes[deleteIndex] = IListDialogConst.S_TYPE_EDIT;
            System.arraycopy(types, 0, finalTypes, 1, types.length);
            types = finalTypes;
        }
        // The more button shows when the share bar is used or, outside album mode, when the list
        // has more than one entry.
        if (shouldShowMoreButton(showShareBar, items)) {
            mTitleBar.removeRight();
            mTitleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
            // The arrays and file id are copied into finals so the click listener, created later,
            // can read them.
            final String[] finalItems = items;
            final int[] finalTypes = types;
            final long finalFileId = fileId;
            mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View rightItem) {
                    logTimeLine("More", mLogTrackInfo, null);
                    // A click can arrive while the screen is closing, and a dialog must not be
                    // shown then.
                    if(!isFinishing() && !isDestroyed()) {
                        if (showShareBar) {
                            if (mAddCommentHelper != null) {
                                mAddCommentHelper.updateCurrentItem(mActiItem);
                                mAddCommentHelper.showShareBar(new ShareMgr.OnActionClickListener() {
                                    @Override
                                    public boolean onClickAction(int actionCode) {
                                        // The share bar reports numeric action codes: 107 edits,
                                        // 103 asks to delete, 102 saves the video and 101 toggles
                                        // the favourite. Returning true marks the action as
                                        // handled here.
                                        switch (actionCode) {
                                            case 107:
                                                editActivity(mActId);
                                                return true;
                                            case 103:
                                                confirmDeleteActivity();
                                                return true;
                                            case 102:
                                                // Saving runs at once only when
                                                // checkStoragePermission returns false.
                                                // onPermissionsAllGranted also calls
                                                // saveVideoToLocal for request code 8000.
                                                if (!PermissionHelper.checkStoragePermission(CommentActivity.this)) {
                                                    saveVideoToLocal();
                                                }
                                                return true;
                                            case 101: {
                                                HashMap<String, String> map = new HashMap<>();
                                                showWaitDialog();
                                                // favored as captured when the menu was built
                                                // decides the direction. The wait dialog is closed
                                                // by the "/acti/item/like/add" or
                                                // "/acti/item/like/del" receiver.
                                                if (favored) {
                                                    map.put("State", "0");
                                                    BTEngine.singleton().getActivityMgr().deleteFavorFiles(mBid, mActId, finalFileId);
                                                } else {
                                                    // The activity time goes with the favourite; it is 0
                                                    // when the item or its time is missing.
                                                    long actTime = mActiItem != null && mActiItem.time != null ? mActiItem.time.getTime() : 0;
                                                    map.put("State", "1");
                                                    BTEngine.singleton().getActivityMgr().addFavorFiles(mBid, mActId, finalFileId, actTime);
                                                }
                                                logTimeLine("Collect", mLogTrackInfo, map);
                                                return true;
                                            }
                                            default:
                                                return false;
                                        }
                                    }
                                }, showDel, showDownload, showFavor, favored, finalShowEdit);
                            }
                        } else {
                            // The list dialog's values and types are parallel arrays, so the
                            // clicked row is dispatched by its type, not by its position.
                            ListDialogConfig cfg = new ListDialogConfig.Builder()
                                    .withCanCancel(true)
                                    .withTitle(getString(R.string.str_operation_more))
                                    .withTypes(finalTypes)
                                    .withValues(finalItems).build();
                            DWDialog.showListDialogV2(CommentActivity.this, cfg, new DWDialog.OnDlgListItemClickListenerV2() {
                                @Override
                                public void onListItemClickWithType(int type) {
                                    switch (type) {
                                        case IListDialogConst.S_TYPE_DELETE:
                                            confirmDeleteActivity();
                                            break;
                                        case IListDialogConst.S_TYPE_EDIT:
                                            editActivity(mActId);
                                            break;
                                        case IListDialogConst.S_TYPE_SAVE:
                                            if (!PermissionHelper.checkStoragePermission(CommentActivity.this)) {
                                                saveVideoToLocal();
                                            }
                                            break;
                                        case IListDialogConst.S_TYPE_COLLECT: {
                                            long actTime = 0;
                                            actTime = mActiItem != null && mActiItem.time != null ? mActiItem.time.getTime() : 0;
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("State", "1");
                                            logTimeLine("Collect", mLogTrackInfo, map);
                                            showWaitDialog();
                                            BTEngine.singleton().getActivityMgr().addFavorFiles(mBid, mActId, finalFileId, actTime);
                                        }
                                        break;
                                        case IListDialogConst.S_TYPE_UNCOLLECTED: {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("State", "0");
                                            logTimeLine("Collect", mLogTrackInfo, map);
                                            showWaitDialog();
                                            BTEngine.singleton().getActivityMgr().deleteFavorFiles(mBid, mActId, finalFileId);
                                        }
                                        break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else {
            mTitleBar.removeRight();
        }
    }

    /**
     * Decides showEdit: it needs edit rights and no type-4 item, video activities need SDK level
     * 10 or higher, and a growth activity (type 3) needs growth data with an id.
     */
    private boolean canShowFavorItem(boolean fileExist) {
        return hasEditRight() && !fileExist && (Build.VERSION.SDK_INT >= 10 || mActiItem.actiType != 1)
                && (mActiItem.actiType != 3 || (mActiItem.growthData != null && mActiItem.growthData.getId() != null));
    }

    /**
     * Edit rights come from a baby right value of 1, or from the current user owning the activity.
     * A null owner never counts as ownership.
     */
    private boolean hasEditRight() {
        boolean ret = false;
        int right = BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(mBid));
        long uid = BTEngine.singleton().getUserMgr().getUID();
        boolean isOwner = mActivity.getOwner() != null && mActivity.getOwner() == uid;
        if (right == 1 || isOwner) {
            ret = true;
        }
        return ret;
    }

    /**
     * A single-entry list is not worth a menu, so the button needs either the share bar or more
     * than one entry, and album mode uses only the share-bar rule.
     */
    private boolean shouldShowMoreButton(boolean hiddenShare, String[] items) {
        return hiddenShare || (!mFromAlbum && items.length > 1);
    }

    /**
     * Saves the first file of a video activity. FileData is parsed lazily from the item's JSON
     * (local or remote form) and cached on the FileItem, so later saves or plays reuse it.
     */
    private void saveVideoToLocal() {
        if (mActiItem.actiType != 1) {
            return;
        }

        FileItem fileItem = null;
        if (mActiItem.fileItemList != null && !mActiItem.fileItemList.isEmpty()) {
            fileItem = mActiItem.fileItemList.get(0);
        }
        if (fileItem == null) {
            return;
        }
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        // The JSON may not parse into file data; the save and its analytics event are then
        // skipped.
        if (fileItem.fileData == null) {
            return;
        }

        logTimeLine("Download_Video", mLogTrackInfo, null);
        if (mediaSaveHelper != null) {
            mediaSaveHelper.saveVideo(CommentActivity.this, fileItem.local, fileItem.fileData);
        }
    }

    /**
     * Opens the editor that fits the activity type: growth record (type 3), pregnancy weight (type
     * 8), or the general recorder. Each is started for result and handled in onActivityResult.
     */
    @Override
    public void editActivity(long actId) {
        if (mActiItem.actiType == 3) {
            Intent intent = new Intent(this, GrowthInputActivity.class);
            intent.putExtra("bid", mBid);
            intent.putExtra("add_growth", false);
            // The growth editor gets the growth data as JSON; an actid is filled in first when the
            // record has none, so the editor can tie the result back to this activity.
            if (mActiItem.growthData.getActid() == null) {
                mActiItem.growthData.setActid(actId);
            }
            intent.putExtra("growth_data", GsonUtil.createGson().toJson(mActiItem.growthData));
            startActivityForResult(intent, CommonUI.REQUEST_CODE_UPDATE_GROWTH);
        } else if (mActiItem.actiType == 8) {
            startActivityForResult(PgntWeightAddRecordActivity.
                    buildEditPgntWeightIntent(this, mBid, mActiItem.pregnantWeight), CommonUI.REQUEST_CODE_TO_EDIT_PGNT_WEIGHT);
        } else {
            // A local activity must be prepared for editing first. A non-zero return is an error
            // code that is shown, and the editor is not opened.
            if (ActivityMgr.isLocal(mActiItem.actState)) {
                int ret = BTEngine.singleton().getActivityMgr().requestEditLocalActivity(mBid, mActiItem.actId);
                if (ret != 0) {
                    CommonUI.showError(this, ret);
                    return;
                }
            }
            Intent intent = new Intent(this, AddBabyRecorder.class);
            intent.putExtra("bid", mBid);
            intent.putExtra("actId", mActiItem.actId);
            intent.putExtra("from_edit", true);
            intent.putExtra("frommsg", mFromMsg);
            intent.putExtra("year", mYear);
            intent.putExtra("month", mMonth);
            // Request code 21 is routed by onActivityResult to handleActivityEditResult.
            startActivityForResult(intent, 21);
        }
    }

    /**
     * Returns the on-screen view of the selected comment, scanning from the end. If no comment
     * matches, i ends at -1 and no view is returned; nothing is searched when mSelectedCid is not
     * positive.
     */
    @Override
    protected View getCommentView() {
        View view = null;
        if (mItems != null && mRecyclerView != null && mSelectedCid > 0) {
            BaseItem item = null;
            int i = mItems.size() - 1;
            for (; i >= 0; i--) {
                item = mItems.get(i);
                if (item != null && (item.itemType == 4
                        || item.itemType == 1)) {
                    ActCommentItem actItem = (ActCommentItem) item;
                    if (actItem.cid == mSelectedCid) {
                        break;
                    }
                }
            }
            if (i >= 0) {
                view = getViewByPosition(i);
            }
        }
        return view;
    }

    /**
     * With a positive cid, returns that comment's view; otherwise the last comment row's view.
     * When the row is absent or getViewByPosition returns none, the header row (type 3) is used
     * instead, so callers get a view near the comments where possible.
     */
    @Override
    protected View getCommentView(long cid) {
        View view = null;
        if (mItems == null || mRecyclerView == null) {
            return view;
        }
        if (cid > 0) {
            BaseItem item = null;
            int i = mItems.size() - 1;
            for (; i >= 0; i--) {
                item = mItems.get(i);
                if (item != null && (item.itemType == 4
                        || item.itemType == 1)) {
                    ActCommentItem actItem = (ActCommentItem) item;
                    if (actItem.cid == cid) {
                        break;
                    }
                }
            }
            if (i >= 0) {
                view = getViewByPosition(i);
            }
            if (view == null) {
                for (int j = 0; j < mItems.size(); j++) {
                    item = mItems.get(j);
                    if (item != null && item.itemType == 3) {
                        view = getViewByPosition(j);
                        break;
                    }
                }
            }
        } else {
            BaseItem item = null;
            int i = mItems.size() - 1;
            for (; i >= 0; i--) {
                item = mItems.get(i);
                if (item != null && (item.itemType == 4
                        || item.itemType == 1)) {
                    break;
                }
            }
            if (i >= 0) {
                view = getViewByPosition(i);
            }
            if (view == null) {
                for (int j = 0; j < mItems.size(); j++) {
                    item = mItems.get(j);
                    if (item != null && item.itemType == 3) {
                        view = getViewByPosition(j);
                        break;
                    }
                }
            }
        }
        return view;
    }

    @Override
    protected void onActivityDelete() {
        confirmDeleteActivity();
    }

    /**
     * Shows a confirm dialog. On OK, the delete path depends on type: growth records are removed,
     * pregnancy weights get a status update with value 1, and other activities are deleted by year
     * and month. Success arrives through the "/growth/delete", "/pregnant/weight/status/update"
     * and "/acti/del/single" receivers, which close the screen.
     */
    private void confirmDeleteActivity() {
        String msg = CommonUI.getDeleteActPrompt(this, mBid, mActId, 0);
        if(isFinishing() || isDestroyed()) {
            return;
        }
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                msg,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    // Kept on the listener so the null-checked ids can be passed to the status
                    // update; a null id becomes 0.
                    long weightBid;
                    long weightWid;
                    @Override
                    public void onPositiveClick() {
                        if (mActiItem != null) {
                            logTimeLine("Delete", mActiItem.logTrackInfoV2, null);
                            if (mActiItem.actiType == 3) {
                                if (mActiItem.growthData != null) {
                                    BTEngine.singleton().getGrowthMgr().removeGrowth(mActiItem.growthData);
                                }
                            } else if (mActiItem.actiType == 8) {
                                if (mActiItem.pregnantWeight != null) {
                                    if(mActiItem.pregnantWeight.getBid() != null){
                                        weightBid = mActiItem.pregnantWeight.getBid();
                                    } else {
                                        weightBid = 0;
                                    }
                                    if(mActiItem.pregnantWeight.getWid() != null){
                                        weightWid = mActiItem.pregnantWeight.getWid();
                                    } else {
                                        weightWid = 0;
                                    }
                                    // The request id is stored in mRequestId, the same field the
                                    // comment-list receiver compares, so a comment reply for an
                                    // earlier request is then ignored.
                                    mRequestId = PregnantMgr.getInstance().requestWeightStatusUpdate(
                                            weightBid, weightWid, 1);
                                }
                            } else {
                                int year = 0;
                                int month = 0;
                                // When the screen was not opened with a year and month, both come
                                // from the activity time. Calendar.MONTH is zero-based, so the
                                // first month gives 0 + 1 = 1.
                                if (mYear == 0 || mMonth == 0) {
                                    GregorianCalendar gc = new GregorianCalendar();
                                    gc.setTime(mActivity.getActiTime());
                                    year = gc.get(Calendar.YEAR);
                                    month = gc.get(Calendar.MONTH) + 1;
                                } else {
                                    year = mYear;
                                    month = mMonth;
                                }
                                BTEngine.singleton().getActivityMgr().deleteActivity(mActivity, year, month);
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Re-uploads a failed local activity. Without a network a tip is shown and nothing changes.
     * Only local states 3 and 6 are re-sent; mActiItem.actState becomes 1 at once so the row shows
     * progress before "MSG.ACTIVITY.UPLOAD" reports the outcome.
     */
    @Override
    protected void onActivityReUpload() {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showTipInfo(this, R.string.err_network);
            return;
        }
        // Marked as changed before the state check, so the caller is told of a change even when
        // nothing was re-sent.
        mDataChanged = true;
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        Activity activity = actMgr.findActivity(mBid, mActId);
        if (activity != null && activity.getLocal() != null) {
            if (activity.getLocal() == 3 || activity.getLocal() == 6) {
                mActiItem.actState = 1;
                actMgr.reuploadActivity(activity);
            }
        }
        notifyDataChanged();
    }

    /**
     * After the base class changes the activity time, the day label and festival text are
     * recomputed for the new time.
     */
    @Override
    protected void changeActTime() {
        super.changeActTime();
        BabyData baby = BabyDataMgr.getInstance().getBaby(mBid);
        if (baby != null && mActiItem != null) {
            setHeaderInfo(mActiItem, baby);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, after the base class has
        // had its turn.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 21) {
            handleActivityEditResult(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_GROWTH) {
            handleGrowthListResult(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_UPDATE_GROWTH) {
            handleGrowthEditResult(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_PGNT_WEIGHT) {
            handlePregnantWeightListResult(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_EDIT_PGNT_WEIGHT) {
            handlePregnantWeightEditResult(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_RELATIVE_SELECTED) {
            saveLocalActivityCopy(data);
        }
    }

    /**
     * The editor reports either a deletion, which closes this screen through back(), or an
     * activity id to reload. A missing id defaults to 0, and reloadActivity does nothing when the
     * id is not found.
     */
    private void handleActivityEditResult(Intent data) {
        if (data == null) return;
        mDataChanged = true;
        boolean deleted = data.getBooleanExtra("act_deleted", false);
        if (!deleted) {
            long actId = data.getLongExtra("actId", 0);
            reloadActivity(actId);
        } else {
            back();
        }
    }

    /**
     * Handles the growth list screen's result. If this activity's id is among the deleted ids, the
     * screen closes and passes update_growth on. If it is among the updated ids, the activity is
     * fetched again and the rows are rebuilt.
     */
    private void handleGrowthListResult(Intent data) {
        if (data == null) return;
        boolean added = data.getBooleanExtra("added", false);
        if (added) {
            mGrowthChanged = true;
        }
        // The extras are serializable lists of boxed ids; null entries are skipped in the
        // comparison.
        ArrayList<Long> deletes = (ArrayList<Long>)
                data.getSerializableExtra("deleted");
        if (ArrayUtils.isNotEmpty(deletes)) {
            for (int i = 0; i < deletes.size(); i++) {
                if (deletes.get(i) != null && deletes.get(i) == mActId) {
                    Intent intent = new Intent();
                    intent.putExtra("update_growth", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
            }
            // Other deletions still mark the growth data as changed for the caller.
            mGrowthChanged = true;
        }
        ArrayList<Long> updateds = (ArrayList<Long>)
                data.getSerializableExtra("updated");
        if (ArrayUtils.isNotEmpty(updateds)) {
            mGrowthChanged = true;
            for (int i = 0; i < updateds.size(); i++) {
                if (updateds.get(i) != null && updateds.get(i) == mActId) {
                    if (!mFromMsg) {
                        // When opened from a message, mActivity is kept as it is and only the rows
                        // are rebuilt from it.
                        mActivity = BTEngine.singleton().getActivityMgr().findActivity(mBid, mActId);
                    }
                    rebuildItemList();
                    // rebuildItemList clears mItems, so the saved comment rows are appended again
                    // to keep the thread visible.
                    if (mItems != null && mCommentItems != null) {
                        mItems.addAll(mCommentItems);
                    }
                    updateList(false);
                    return;
                }
            }
        }
    }

    /**
     * A deleted growth record closes the screen with update_growth. Otherwise the activity for the
     * returned id replaces the current one, since the id may differ, and the rows are rebuilt with
     * the comments appended.
     */
    private void handleGrowthEditResult(Intent data) {
        if (data == null) return;
        boolean deleted = data.getBooleanExtra("deleted", false);
        if (deleted) {
            Intent intent = new Intent();
            intent.putExtra("update_growth", true);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        long actId = data.getLongExtra("actId", 0);
        Activity act = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
        if (act != null) {
            mActivity = act;
            mActId = actId;
            mGrowthChanged = true;
            rebuildItemList();
            if (mItems != null && mCommentItems != null) {
                mItems.addAll(mCommentItems);
            }

            updateList(false);
        }
    }

    /**
     * Same flow as handleGrowthListResult, for pregnancy weights, with their own extras and the
     * pgnt_weight_data_changed result flag.
     */
    private void handlePregnantWeightListResult(Intent data) {
        if (data == null) return;
        boolean pgntWeightAdd = data.getBooleanExtra("pgnt_weight_add", false);
        if (pgntWeightAdd) {
            mPgntWeightChanged = true;
        }
        ArrayList<Long> deletedActIds = (ArrayList<Long>)
                data.getSerializableExtra("deleted_actIds");
        if (ArrayUtils.isNotEmpty(deletedActIds)) {
            for (int i = 0; i < deletedActIds.size(); i++) {
                if (deletedActIds.get(i) != null && deletedActIds.get(i) == mActId) {
                    Intent intent = new Intent();
                    intent.putExtra("pgnt_weight_data_changed", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
            }
            mPgntWeightChanged = true;
        }
        ArrayList<Long> updatedActIds = (ArrayList<Long>)
                data.getSerializableExtra("updated_actIds");
        if (ArrayUtils.isNotEmpty(updatedActIds)) {
            mPgntWeightChanged = true;
            for (int i = 0; i < updatedActIds.size(); i++) {
                if (updatedActIds.get(i) != null && updatedActIds.get(i) == mActId) {
                    if (!mFromMsg) {
                        mActivity = BTEngine.singleton().getActivityMgr().findActivity(mBid, mActId);
                    }
                    rebuildItemList();
                    if (mItems != null && mCommentItems != null) {
                        mItems.addAll(mCommentItems);
                    }
                    updateList(false);
                    return;
                }
            }
        }
    }

    /**
     * Runs only when the editor reports an update. A weight whose status is 0 is kept and the
     * screen is rebuilt from the stored activity. Any other status, or no weight body, closes the
     * screen and reports pgnt_weight_data_changed.
     */
    private void handlePregnantWeightEditResult(Intent data) {
        if (data == null) return;
        boolean updated = data.getBooleanExtra("pgnt_weight_update", false);
        long actId = data.getLongExtra("actId", 0);
        PregnantWeight pgntWeight = (PregnantWeight) data.getSerializableExtra(
                "pgnt_weight_data_body");
        if (updated) {
            if (pgntWeight != null && pgntWeight.getStatus() != null &&
                    pgntWeight.getStatus() == 0) {
                Activity act = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
                if (act != null) {
                    mActivity = act;
                    mActId = actId;
                    mPgntWeightChanged = true;
                    rebuildItemList();
                    if (mItems != null && mCommentItems != null) {
                        mItems.addAll(mCommentItems);
                    }
                    updateList(false);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("pgnt_weight_data_changed", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Builds an edited copy of the activity with a new visibility list from the relative picker
     * and passes the old and new activity to the manager's edit. The copy is a Gson round trip, so
     * changes to act do not touch mActivity.
     */
    private void saveLocalActivityCopy(Intent data) {
        if (data == null) {
            return;
        }
        Type typeAct = new TypeToken<Activity>() {
        }.getType();
        Activity act = null;
        try {
            final String json = GsonUtil.createGson().toJson(mActivity, typeAct);
            act = GsonUtil.createGson().fromJson(json, typeAct);
        } catch (Exception e) {
            // a failed copy leaves act null and is handled below
        }
        // A failed serialisation leaves act null, and no edit is sent.
        if (act == null) return;
        act.setLocal(1);
        // The copy is marked local. Its edit flag and its items' local markers follow whether the
        // source activity is local; a synced source gets 0 for both.
        if (ActivityMgr.isLocal(mActivity)) {
            act.setIsEdit(mActivity.getIsEdit());
        } else {
            act.setIsEdit(0);
        }
        List<ActivityItem> items = act.getItemList();
        if (ArrayUtils.isNotEmpty(items)) {
            for (ActivityItem item : items) {
                if (ActivityMgr.isLocal(mActivity)) {
                    item.setLocal(1);
                } else {
                    item.setLocal(0);
                }
            }
        }
        // The picker returns ids as strings. Empty strings are dropped, and the rest become a JSON
        // list of longs stored as the visibility. Privacy is cleared so that the list alone
        // decides who can see the activity.
        ArrayList<String> tempList = data.getStringArrayListExtra("selected_time");
        ArrayList<Long> shareTimeList = new ArrayList<>();
        if (tempList != null) {
            for (int i = 0; i < tempList.size(); i++) {
                if (!TextUtils.isEmpty(tempList.get(i))) {
                    shareTimeList.add(Long.valueOf(tempList.get(i)));
                }
            }
        }
        act.setVisible(Utils.toJson(shareTimeList));
        act.setPrivacy(null);
        BTEngine.singleton().getActivityMgr().editActivity(mActivity, act, mYear, mMonth);
    }

    /**
     * Rebuilds the non-comment rows of mItems from mActivity in display order: day label (type 10)
     * when days is non-zero, the first video (type 5) for video activities, an audio row, file
     * rows (type 2), the header (type 3) and the like-users row (type 7). Comment rows are removed
     * by the clear and must be re-added by the caller.
     */
    private void rebuildItemList() {
        if (mActivity == null) return;
        BabyData baby = BabyDataMgr.getInstance().getBaby(mBid);
        mActiItem = new ActiListItem(this, baby, mActivity, 0);
        // videoCount starts as the number of files and is lowered by one when a video activity
        // uses a file for the large video row.
        int videoCount = ArrayUtils.getSize(mActiItem.fileItemList);
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            mItems.clear();
        }
        // setHeaderInfo fills mActiItem.days, which the next check reads, so it must run before
        // the day row is decided.
        setHeaderInfo(mActiItem, baby);
        if (mActiItem.days != 0) {
            BaseItem daysItem = new BaseItem(10);
            mItems.add(daysItem);
        }
        if (mActiItem.actiType == 1) {
            FileItem fileItem = null;
            if (ArrayUtils.isNotEmpty(mActiItem.fileItemList)) {
                fileItem = mActiItem.fileItemList.get(0);
            }
            if (fileItem != null) {
                BTVideoItem btvi = new BTVideoItem(5, fileItem);
                mItems.add(btvi);
                videoCount--;
            }
        }
        if (mActiItem.audioData != null) {
            ActiAudioItem aai = new ActiAudioItem();
            // Local audio is read from its source path; remote audio takes the duration and the
            // two strings from ImageUrlUtil (index 1 as the file name, index 0 as the url). If no
            // url array comes back, the row keeps its defaults.
            if (mActiItem.localAudio) {
                LocalFileData fd = (LocalFileData) mActiItem.audioData;
                aai.filename = fd.getSrcFilePath();
                aai.duration = V.toInt(fd.getDuration());
            } else {
                FileData fd = (FileData) mActiItem.audioData;
                String[] urls = ImageUrlUtil.getFileUrl(fd);
                if (urls != null) {
                    aai.duration = V.toInt(fd.getDuration());
                    aai.filename = urls[1];
                    aai.url = urls[0];
                }
            }

            if (mAudioPlayer != null) {
                if (aai.duration > 0 && mActivity.getActid() != null) {
                    // The progress is the player's seek position for this activity as a percentage
                    // of the duration, using integer division. Example: seek position 30 and
                    // duration 120 give 30 * 100 / 120 = 25.
                    aai.audioProgress = mAudioPlayer.getSeekPosByActId(mActivity.getActid()) * 100 / aai.duration;
                }
            }
            mItems.add(aai);
        }
        // For a non-video activity with 3 files, videoCount stays 3 and rows of type 2 are added
        // for indexes 0 to 2, with the first marked by i == 0.
        if (videoCount > 0) {
            FileItem fileItem = null;
            for (int i = 0; i < videoCount; i++) {
                if (mActiItem.fileItemList != null) {
                    fileItem = mActiItem.fileItemList.get(i);
                }
                if (fileItem != null) {
                    BTVideoItem btvi = new BTVideoItem(2, fileItem, i == 0);
                    mItems.add(btvi);
                }
            }
        }

        BaseItem header = new BaseItem(3);
        mItems.add(header);
        // The like-users row is always added in the normal path. In module-skip mode it needs
        // right 1 and visibility, both set before refreshCommentBar calls refreshActivityState.
        if (!mIsModuleSkip || (mSkipRight == 1 &&  mSkipVisible)) {
            BaseItem likeUsers = new BaseItem(7);
            mItems.add(likeUsers);
        }
    }

    /**
     * Swaps in the stored activity for actId and refreshes everything that derives from it. An
     * unknown id leaves the screen unchanged. When opened from a message, the new activity also
     * becomes the config's selected object.
     */
    private void reloadActivity(long actId) {
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
        if (activity != null) {
            if (mFromMsg) {
                BTEngine.singleton().getConfig().setSelObject(activity);
            }
            mActId = actId;
            mActivity = activity;
            if (mActivity.getHasAudio() != null) {
                mHasMedia |= mActivity.getHasAudio();
            }
            if (mActivity.getHasPhoto() != null) {
                mHasMedia |= mActivity.getHasPhoto();
            }
            if (mActivity.getHasVideo() != null) {
                mHasMedia |= mActivity.getHasVideo();
            }
            mRangeId = Utils.getActViewRangeId(mActivity.getVisible(), mBid);
            refreshActivityState();
            if (mItems != null && mCommentItems != null) {
                mItems.addAll(mCommentItems);
            }
            // The comment rows were appended after the rebuild, so the full list is refreshed in
            // one updateList call.
            updateList(true);
        }
    }

    /**
     * Removes the comment row with this cid from an adapter-backed list and tells the adapter
     * which position went. If the removed row was marked first, the next comment row takes over
     * the first mark and is redrawn. Non-positive ids are ignored.
     */
    private void removeCommentItem(final long cid, final List<BaseItem> list) {
        if (list == null || cid <= 0) return;
        boolean first = false;
        for (int i = 0; i < list.size(); i++) {
            BaseItem item = list.get(i);
            if (item != null && (item.itemType == 4
                    || item.itemType == 1)) {
                ActCommentItem aci = (ActCommentItem) item;
                if (cid == aci.cid) {
                    first = aci.first;
                    list.remove(i);
                    if (mAdapter != null) {
                        mAdapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
        if (first) {
            for (int i = 0; i < list.size(); i++) {
                BaseItem item = list.get(i);
                if (item != null && (item.itemType == 4
                        || item.itemType == 1)) {
                    ActCommentItem aci = (ActCommentItem) item;
                    aci.first = true;
                    notifyItemDateChange(i);
                    break;
                }
            }
        }
        // When only one row is left, removeMoreItem is called with true.
        if (list.size() == 1) {
            removeMoreItem(list, true);
        }
    }

    /**
     * Same removal as removeCommentItem, but without adapter notifications. It is used for
     * mCommentItems, which the adapter does not display directly.
     */
    private void removeCommentItemSilently(final long cid, final List<BaseItem> list) {
        if (list == null || cid <= 0) return;
        boolean first = false;
        for (int i = 0; i < list.size(); i++) {
            BaseItem item = list.get(i);
            if (item != null && (item.itemType == 4
                    || item.itemType == 1)) {
                ActCommentItem aci = (ActCommentItem) item;
                if (cid == aci.cid) {
                    first = aci.first;
                    list.remove(i);
                    break;
                }
            }
        }
        if (first) {
            for (int i = 0; i < list.size(); i++) {
                BaseItem item = list.get(i);
                if (item != null && (item.itemType == 4
                        || item.itemType == 1)) {
                    ActCommentItem aci = (ActCommentItem) item;
                    aci.first = true;
                    break;
                }
            }
        }
        if (list.size() == 1) {
            removeMoreItem(list, false);
        }
    }

    /**
     * Deletes every comment row (types 1 and 4). Walking from the end keeps the indexes still to
     * be visited valid after each removal.
     */
    private void removeAllCommentItems(final List<BaseItem> list) {
        if (list == null) return;
        for (int i = list.size() - 1; i >= 0; i--) {
            BaseItem item = list.get(i);
            if (item != null && (item.itemType == 4
                    || item.itemType == 1)) {
                list.remove(i);
            }
        }
    }

    /**
     * Registers the handlers for engine results. Most check that the result belongs to this
     * activity, comment or request before changing list state.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Result of adding a favourite. The wait dialog is closed before the finishing check, so
        // it is dismissed even if the screen is closing.
        registerMessageReceiver("/acti/item/like/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if(isFinishing() || isDestroyed()) {
                    return ;
                }
                if (isMessageOK(msg)) {
                    if (BTScreenUtils.isPortrait(CommentActivity.this)) {
                        SpMgr spMgr = BTEngine.singleton().getSpMgr();
                        long lastCloudAlbumTimeSec = spMgr.getLastCloudAlbumTime();
                        long currentTimeSec = System.currentTimeMillis();
                        // The time difference is divided down to whole days. In portrait, the
                        // cloud album notice appears when 60 or more days have passed since the
                        // stored time, e.g. a difference of 5,184,000,000 gives exactly 60, and
                        // the new time is stored. Otherwise a short tip is shown.
                        if ((currentTimeSec - lastCloudAlbumTimeSec) / 1000 / 60 / 60 / 24 >= 60) {
                            CloudAlbumNoticeDialog.show(CommentActivity.this, null);
                            spMgr.setLastCloudAlbumTime(currentTimeSec);
                        } else {
                            CommonUI.showTipInfo(CommentActivity.this, R.string.favorite_add);
                        }
                    } else {
                        CommonUI.showTipInfo(CommentActivity.this, R.string.favorite_add);
                    }
                    // Rebuilding the menu picks up the new favourite state, so the next menu shows
                    // the remove entry.
                    refreshActivityState();
                } else {
                    // A server-supplied error text takes priority; otherwise the error code in
                    // arg1 is shown.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(CommentActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(CommentActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/acti/item/like/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if(isFinishing() || isDestroyed()) {
                    return ;
                }
                if (isMessageOK(msg)) {
                    CommonUI.showTipInfo(CommentActivity.this, R.string.favorite_remove);
                    refreshActivityState();
                } else {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(CommentActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(CommentActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Upload progress for any activity; only a message for this activity updates its row
        // state, using the reported status.
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long actId = bundle.getLong("actid", 0);
                int success = bundle.getInt("status", 0);
                if (actId == mActId && mActiItem != null) {
                    mActiItem.actState = success;
                    notifyDataChanged();
                }
            }
        });
        // A confirmed growth-record delete marks data as changed and deleted, then leaves the
        // screen; failures show the error code.
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    mDataChanged = true;
                    isDelete = true;
                    back();
                } else {
                    CommonUI.showError(CommentActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver(
                "/pregnant/weight/status/update", new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            mDataChanged = true;
                            isDelete = true;
                            back();
                        } else {
                            CommonUI.showError(CommentActivity.this, msg.arg1);
                        }
                    }
                });
        // Result of the module-skip request from onCreate. State is reset first so the loading
        // view clears on any outcome.
        registerMessageReceiver("/acti/info/get/shared", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (isMessageOK(msg)) {
                    ActivitySharedRes res = (ActivitySharedRes) msg.obj;
                    if (res != null) {
                        mActivity = res.getActivity();
                        if (mActivity != null) {
                            mLogTrackInfo = mActivity.getLogTrackInfo();
                        }
                        // A missing right counts as 0, which makes refreshCommentBar hide the
                        // comment bar and like controls.
                        mSkipRight = res.getRight() != null ? res.getRight() : 0;
                        if (!TextUtils.isEmpty(res.getBabyName()) && mTitleBar != null) {
                            mTitleBar.setTitleText(res.getBabyName());
                        }
                        refreshCommentBar();
                    }
                } else {
                    // An invalid activity id replaces the list with an empty view and message.
                    // Other errors show a tip only while the screen is not paused.
                    if (msg.arg1 == ConfigErrorCode.ERR_INVALID_ACTID) {
                        setEmptyVisible(true, false, getResources().getString(R.string.err_activity_invalid_actid));
                    } else {
                        if (!mPause) {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(CommentActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(CommentActivity.this, msg.arg1);
                            }
                        }
                    }
                }
            }
        });
        // Another part of the app changed an activity. Only a change to the one shown here reloads
        // it.
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    long actId = msg.getData().getLong("actid", 0);
                    if (mActId == actId) {
                        reloadActivity(actId);
                    }
                }
            }
        });
        // A newly created activity reports its local id and its server id. If this screen shows
        // the local id, it reloads under the server id.
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long localId = msg.getData().getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    if (mActId == localId) {
                        reloadActivity(actId);
                    }
                }
            }
        });
        // Comment deletions that started from this screen or from the baby-dynamic path carry
        // "from" flags and are skipped here.
        registerMessageReceiver("/acti/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                boolean fromSelf = bundle.getBoolean("from", false);
                boolean fromBaby = bundle.getBoolean("from_baby_dynamic", false);
                if (fromSelf || fromBaby) {
                    return;
                }
                if (isMessageOK(msg)) {
                    long cid = bundle.getLong("commentId", 0);
                    // The row is removed from the adapter list with notifications and from the
                    // saved comment list silently, so a later rebuild does not bring it back.
                    removeCommentItem(cid, mItems);
                    removeCommentItemSilently(cid, mCommentItems);
                    mDataChanged = true;
                    mCommentNum--;
                } else if (ErrorCode.isError(msg.arg1)) {
                    CommonUI.showError(CommentActivity.this, msg.arg1);
                }
            }
        });
        // Result of posting a comment. The local row still has its local id, so it is found by
        // lcommentid; a zero local id means no row to match.
        registerMessageReceiver("/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mItems == null) return;
                Bundle bundle = msg.getData();
                boolean fromSelf = bundle.getBoolean("from", false);
                boolean fromBaby = bundle.getBoolean("from_baby_dynamic", false);
                if (fromSelf || fromBaby) {
                    return;
                }
                long localCid = bundle.getLong("lcommentid", 0);
                if (localCid == 0) return;
                long cid = bundle.getLong("commentid", 0);
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    // Only rows of type 1 are checked; addComment creates its local rows with that
                    // type. The scan runs from the end, where new rows are added.
                    if (item.itemType == 1) {
                        ActCommentItem aci = (ActCommentItem) item;
                        if (aci.cid == localCid) {
                            if (ErrorCode.isOK(msg.arg1)) {
                                logTimeLine("Comment", null, makeExtInfo());
                                // On success the row takes the server id, so later deletes and
                                // replies refer to the real comment.
                                aci.cid = cid;
                                notifyItemDateChange(i);
                            } else if (msg.arg1 == 1005
                                    || msg.arg1 == 3007
                                    || msg.arg1 == ConfigErrorCode.ERR_INVALID_ACTID) {
                                mItems.remove(i);
                                if (mAdapter != null) {
                                    mAdapter.notifyItemRemoved(i);
                                }
                                if (mCommentItems != null) {
                                    mCommentItems.remove(aci);
                                }
                                if (mItems.size() == 1) {
                                    removeMoreItem();
                                }
                            }
                            break;
                        }
                    }
                }
            }
        });

        // Result of a quick like. The creating flag is cleared first so addQuickLike accepts the
        // next tap.
        registerMessageReceiver("/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle bundle = msg.getData();
                boolean fromSelf = bundle.getBoolean("from", false);
                boolean fromBaby = bundle.getBoolean("from_baby_dynamic", false);
                // Likes started elsewhere reload the whole activity to pick up the new list.
                if (fromSelf || fromBaby) {
                    long actId = bundle.getLong("actid", 0);
                    reloadActivity(actId);
                } else {
                    long kid = bundle.getLong("lcommentid", 0);
                    if (kid == 0) return;
                    long likeId = bundle.getLong("commentid", 0);
                    if (mActiItem != null) {
                        if (mActiItem.likeList != null && !mActiItem.likeList.isEmpty()) {
                            for (int i = 0; i < mActiItem.likeList.size(); i++) {
                                QuickLikeItem item = mActiItem.likeList.get(i);
                                // A local like carries its local id in kid. Success swaps in the
                                // server id, while codes 1005 and invalid-activity remove the
                                // like; in both cases the like row is redrawn.
                                if (item.kid == kid) {
                                    if (ErrorCode.isOK(msg.arg1)) {
                                        item.kid = likeId;
                                    } else if (msg.arg1 == 1005
                                            || msg.arg1 == ConfigErrorCode.ERR_INVALID_ACTID) {
                                        mActiItem.likeList.remove(i);
                                    }
                                    break;
                                }
                            }
                        }
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item != null && item.itemType == 7) {
                                notifyItemDateChange(i);
                                break;
                            }
                        }
                    }
                }
            }
        });

        // Result of removing a quick like; it clears the wait dialog and creating flag, then drops
        // the owner's like if the result is OK.
        registerMessageReceiver("/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle bundle = msg.getData();
                long actId = bundle.getLong("actid", 0);
                long owner = bundle.getLong("owner_id", 0);
                removeQuickLikeItem(msg, actId, owner);
            }
        });
        // Comment-page results. Only the reply for the latest mRequestId is used, so answers to
        // older or replaced requests are dropped.
        registerMessageReceiver("/acti/comment/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId != 0 && requestId == mRequestId) {
                    setState(0, false, false, false);
                    boolean refresh = bundle.getBoolean("refresh", false);
                    if (ErrorCode.isOK(msg.arg1)) {
                        int count = bundle.getInt("count", 0);
                        CommentListRes res = (CommentListRes) msg.obj;
                        List<Comment> list = res.getList();
                        // A full page suggests more: with a page size count of 20, 20 comments
                        // give hasMore true and 12 give false. An empty or null list gives false.
                        boolean hasMore = list != null && list.size() >= count;
                        if (refresh) {
                            replaceComments(list, hasMore);
                        } else {
                            appendComments(list, hasMore);
                        }
                    } else {
                        // A failed refresh leaves the shown comments as they are. A failed page
                        // load appends nothing, which removes the more row.
                        if (!refresh) {
                            appendComments(null, false);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    mDataChanged = true;
                    isDelete = true;
                    back();
                } else {
                    CommonUI.showError(CommentActivity.this, msg.arg1);
                }
            }
        });
    }

    /**
     * Loads the next page after the last comment in mActivity's comment list. It only runs in
     * state 0, so it does not overlap a pending request. With no comments the cursor stays 0.
     */
    @Override
    protected void onMore() {
        BTLog.d("CommentActivity","scrollToSelectComment: mState===="+mState);
        if (mState == 0) {
            long cid = 0;
            List<Comment> comments = mActivity.getCommentList();
            if (comments != null && comments.size() > 0) {
                Long id = comments.get(comments.size() - 1).getId();
                if (id != null) {
                    cid = id;
                }
            }
            BTLog.d("CommentActivity","scrollToSelectComment: start===="+cid);
            mRequestId = BTEngine.singleton().getActivityMgr().requestCommentList(mActivity, cid, false);
            if (mRequestId != 0) {
                // State 3 marks paging in progress until the "/acti/comment/get" receiver resets
                // it.
                setState(3, false, false, false);
            }
        }
    }

    /**
     * A comment of type 1 becomes an item of type 4; all other comments, including those with no
     * type, become type 1.
     */
    private BaseItem createCommentItem(Comment comment) {
        BaseItem item;
        if (comment != null && comment.getType() != null && comment.getType() == 1) {
            item = new ActCommentItem(comment, 4, false, this);
        } else {
            item = new ActCommentItem(comment, 1, false, this);
        }
        return item;
    }

    /**
     * Adds a page of comments after the current rows. The more row is removed first and put back
     * at the end when hasMore is true. Comments with no owner name are neither shown nor added to
     * the activity's comment list.
     */
    private void appendComments(List<Comment> comments, boolean hasMore) {
        removeMoreItem();
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }
        if (mCommentItems == null) {
            mCommentItems = new ArrayList<BaseItem>();
        }
        if (comments != null && comments.size() > 0) {
            List<Comment> appendList = mActivity.getCommentList();
            if (appendList == null) {
                appendList = new ArrayList<Comment>();
            }
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null) {
                    //评论的用户信息为空不展示
                    if (TextUtils.isEmpty(comment.getOwnerName()))
                        continue;
                    BaseItem aci = createCommentItem(comment);
                    mItems.add(aci);
                    mCommentItems.add(aci);
                    appendList.add(comment);
                }
            }
            mActivity.setCommentList(appendList);
            // mCommentNum only rises here: it becomes the loaded total when that exceeds the
            // current count.
            if (appendList.size() > mCommentNum) {
                mCommentNum = appendList.size();
            }
        }
        if (hasMore) {
            mItems.add(mMoreItem);
            mCommentItems.add(mMoreItem);
        }
        // The adapter is created on the first load and bound to mItems. Later loads only notify
        // it.
        if (mAdapter == null) {
            mAdapter = new CommentBaseActivity.CommentAdapter(mRecyclerView, mItems);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();
        }
    }

    /**
     * Replaces all comment rows with this list and stores the list on the activity. The first
     * shown comment gets the first mark. A null or empty list sets mCommentNum to 0, and hasMore
     * adds the more row.
     */
    private void replaceComments(List<Comment> comments, boolean hasMore) {
        removeMoreItem();
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }
        if (mCommentItems == null) {
            mCommentItems = new ArrayList<BaseItem>();
        } else {
            mCommentItems.clear();
        }
        removeAllCommentItems(mItems);
        mActivity.setCommentList(comments);
        boolean firstNomoreComment = true;
        if (comments != null && comments.size() > 0) {
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null) {
                    //评论的用户信息为空不展示
                    if (TextUtils.isEmpty(comment.getOwnerName()))
                        continue;
                    BaseItem aci = createCommentItem(comment);
                    ((ActCommentItem) aci).first = firstNomoreComment;
                    mItems.add(aci);
                    mCommentItems.add(aci);
                    firstNomoreComment = false;
                }
            }
            // The count follows the raw list size, including skipped comments with no owner name,
            // when that exceeds the current count.
            if (comments.size() > mCommentNum) {
                mCommentNum = comments.size();
            }
        } else {
            mCommentNum = 0;
        }
        if (hasMore) {
            mItems.add(mMoreItem);
            mCommentItems.add(mMoreItem);
        }
        if (mAdapter == null) {
            mAdapter = new CommentBaseActivity.CommentAdapter(mRecyclerView, mItems);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();

        }
        // mNeedScrollToBottom, set outside this method, moves the view to the end after the list
        // is replaced.
        if (mNeedScrollToBottom) {
            scrollToBottom();
        }
    }

    /**
     * Posts the composer text as a comment or reply. Text is trimmed; empty text or more than 140
     * characters only shows a tip. When the manager queues the comment, a local row is added at
     * once unless more pages exist, in which case onMore loads them.
     */
    @Override
    public void addComment(long id, long cid, String replytoName) {
        if (mPause) {
            return;
        }
        if (mAddCommentHelper == null) {
            return;
        }
        EditText commentEt = mAddCommentHelper.getCommentEt();
        if (commentEt == null) {
            return;
        }
        String text = commentEt.getText().toString();
        text = text.trim();
        if (TextUtils.isEmpty(text)) {
            CommonUI.showTipInfo(this, R.string.input_comment);
            return;
        }
        if (text.length() > 140) {
            CommonUI.showTipInfo(this, R.string.str_comment_text_count_limit);
            return;
        }
        mDataChanged = true;
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        Comment comment = new Comment();
        comment.setActid(mActivity.getActid());
        // A positive cid makes this a reply; the target id is stored as a one-element JSON list of
        // longs.
        if (cid > 0) {
            ArrayList<Long> replyList = new ArrayList<>();
            replyList.add(cid);
            Type typelongList = new TypeToken<ArrayList<Long>>() {
            }.getType();
            try {
                comment.setReplyto(GsonUtil.createGson().toJson(replyList, typelongList));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(replytoName)) {
            ArrayList<String> replyNameList = new ArrayList<>();
            replyNameList.add(replytoName);
            Type typeStrList = new TypeToken<ArrayList<String>>() {
            }.getType();
            try {
                comment.setReplytoName(GsonUtil.createGson().toJson(replyNameList, typeStrList));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The owner name is resolved locally, so the pending row can show it before the server
        // replies.
        String replyName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mBid, mActivity);
        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());
        comment.setText(text);
        comment.setType(0);
        comment.setOwnerName(replyName);

        long localId = 0;
        localId = actMgr.replyComment(mActivity, comment, mYear, mMonth, false, mIsModuleSkip, false);
        // A zero local id means the manager did not queue the comment, and no row is added; the
        // composer is still reset below.
        if (localId != 0) {
            if (!hasMore(mItems)) {
                ActCommentItem aci = new ActCommentItem(comment, 1, false, this);
                // The new row is marked first only when no comments were counted before it.
                aci.first = (mCommentNum <= 0);
                aci.ownerName = replyName;
                aci.owner = BTEngine.singleton().getUserMgr().getUID();
                aci.createTime = new Date();
                aci.replytoName = replytoName;
                aci.commentType = 0;
                if (mItems == null) {
                    mItems = new ArrayList<BaseItem>();
                }
                if (mCommentItems == null) {
                    mCommentItems = new ArrayList<BaseItem>();
                }
                mItems.add(aci);
                mCommentItems.add(aci);
                mCommentNum++;
                updateList(true);
            } else {
                //如果存在更多，则更新评论列表
                onMore();
            }
        }
        // Clears the composer and reply target in all cases, then hides the keyboard, expression
        // panel and comment bar.
        commentEt.setText("");
        commentEt.setHint(R.string.input_comment);
        mAddCommentHelper.setReplyName(null);
        mAddCommentHelper.setReplyTo(0);
        mAddCommentHelper.setReplyActId(0);
        scrollToBottom();
        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.setCommentBarVisible(false);
        BTNotificationDialog.showDialogWhenBabyNotificationOpen(this, mBid,
                getResources().getString(R.string.open_notification_in_timeline_page), getPageNameWithId(), 1);
    }

    /**
     * Adds, changes or cancels the user's quick like. The creating flag blocks repeated taps until
     * a quick-like receiver clears it. The like is shown locally before the server confirms.
     */
    @Override
    public void addQuickLike(int type) {
        if (mAddCommentHelper == null) {
            return;
        }
        if (mAddCommentHelper.isCreating()) {
            return;
        }
        mAddCommentHelper.setCreating(true);
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        mDataChanged = true;
        QuickLike like = new QuickLike();
        like.setActid(mActId);
        like.setOwner(BTEngine.singleton().getUserMgr().getUID());
        like.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mBid, mActivity));
        like.setType(type);
        // If the user already has a like of the same type, the type becomes 9999, which the
        // existing comment marks as a cancel.
        if (mActiItem != null && mActiItem.likeList != null && like.getOwner() != null && like.getType() != null) {
            for (QuickLikeItem item : mActiItem.likeList) {
                if (item != null && item.owner == like.getOwner() && item.likeType == like.getType()) {
                    // tapping the same like again cancels it
                    like.setType(9999);
                    break;
                }
            }
        }
        logTimeLine("Like", mLogTrackInfo, null);
        HashMap<String, String> map = new HashMap<>();
        map.put("Type", MsgUtils.getIAliAnalyticStrByType(type));
        AliAnalytics.logActivityV3(getPageNameWithId(), "Click", null, map);
        long localId = 0;
        // A non-zero return is the local id, stored as kid so the "/acti/quicklike/add" receiver
        // can match the server's reply.
        localId = actMgr.addQuickLike(mActivity, like, 0, 0, false, false, false);
        if (localId != 0) {
            QuickLikeItem likeItem = new QuickLikeItem(like);
            likeItem.kid = localId;
            if (mActiItem != null) {
                if (mActiItem.likeList == null) {
                    mActiItem.likeList = new ArrayList<>();
                }
                // Each owner has at most one like in the list: the old one is removed, and the new
                // one is added unless it is a cancel.
                for (int i = 0; i < mActiItem.likeList.size(); i++) {
                    QuickLikeItem qli = mActiItem.likeList.get(i);
                    if (qli != null && qli.owner == likeItem.owner) {
                        mActiItem.likeList.remove(i);
                        break;
                    }
                }
                if (likeItem.likeType != 9999) {
                    mActiItem.likeList.add(likeItem);
                }
                for (int i = 0; i < mItems.size(); i++) {
                    if (BaseItem.isType(mItems.get(i), 7)) {
                        notifyItemDateChange(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Drops the given owner's like from the list and redraws the like row, but only for an OK
     * result that belongs to this activity.
     */
    private void removeQuickLikeItem(Message msg, long actId, long owner) {
        if (!isMessageOK(msg)) return;
        if (mActiItem != null && actId == mActId) {
            List<QuickLikeItem> ql = mActiItem.likeList;
            if (ql != null) {
                for (int i = 0; i < ql.size(); i++) {
                    QuickLikeItem qli = ql.get(i);
                    if (qli != null && qli.owner == owner) {
                        ql.remove(i);
                        break;
                    }
                }
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 7) {
                        notifyItemDateChange(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Opens the media viewer at the tapped file; an unknown file id opens at position 0. Album
     * mode opens nothing. Module-skip uses a plain viewer with saving allowed; the normal path
     * passes delete and favour rights and starts it for result.
     */
    @Override
    protected void toLargeView(long fileId) {
        if (mFromAlbum || mActiItem == null) return;
        int position = 0;
        if (mActiItem.fileItemList != null) {
            for (int i = 0; i < mActiItem.fileItemList.size(); i++) {
                FileItem curFile = mActiItem.fileItemList.get(i);
                if (curFile != null && curFile.id == fileId) {
                    position = i;
                    break;
                }
            }
        }
        if (mIsModuleSkip) {
            if (mActivity != null) {
                // Utils.filterItem selects the items that are passed to the viewer. An empty
                // result opens nothing, though the view event is still logged below.
                List<ActivityItem> list = Utils.filterItem(mActivity.getItemList());

                if (!list.isEmpty()) {
                    Intent intent = new Intent(this, BaseLargeViewActivity.class);
                    ArrayList<LargeViewParam> largeViewParams = new ArrayList<>(list.size());
                    LargeViewParams params = new LargeViewParams(largeViewParams);
                    for (ActivityItem activityItem: list) {
                        LargeViewParam param = new LargeViewParam();
                        param.gsonData = activityItem.getData();
                        params.add(param);
                    }
                    intent.putExtra("extra_large_view_params", params);
                    intent.putExtra("can_save", true);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }
        } else {
            Intent intent = new Intent(this, ShareLargeViewActivity.class);
            Activity act = BTEngine.singleton().getActivityMgr().findActivity(mBid, mActId);
            if (act != null) {
                boolean isDel = ActivityHandlerUtils.isAllowActivityDel(act);
                boolean isFavor = ActivityHandlerUtils.isAllowActivityFavor(act);
                List<ActivityItem> list = null;
                list = Utils.filterItem(act.getItemList());
                if (!list.isEmpty()) {
                    ArrayList<LargeViewParam> largeViewParams = new ArrayList<>(list.size());
                    LargeViewParams params = new LargeViewParams(largeViewParams);
                    for (ActivityItem activityItem: list) {
                        LargeViewParam param = new LargeViewParam();
                        param.gsonData = activityItem.getData();
                        params.add(param);
                    }
                    intent.putExtra("extra_large_view_params", params);
                    intent.putExtra("position", position);
                    intent.putExtra("allow_delete", isDel);
                    intent.putExtra("allow_favor", isFavor);
                    intent.putExtra("bid", mBid);
                    intent.putExtra("actId", mActId);
                    intent.putExtra("frommsg", mFromMsg);
                    startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
                }
            }
        }
        logTimeLine("View_Image", mLogTrackInfo, null);
    }

    /**
     * Plays the first video file of a video activity, preparing its FileData the same way as
     * saveVideoToLocal. This screen is passed as the custom intent callback.
     */
    @Override
    protected void playVideo() {
        if (mActiItem.actiType != 1) {
            return;
        }

        FileItem fileItem = null;
        if (mActiItem.fileItemList != null && !mActiItem.fileItemList.isEmpty()) {
            fileItem = mActiItem.fileItemList.get(0);
        }
        if (fileItem == null) {
            return;
        }
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }

        logTimeLine("Click_Video", mLogTrackInfo, null);
        PlayVideoUtils.playVideo(this, mActId, mBid, fileItem.local, fileItem.fileData, false, false, true, this, true);
    }

    /**
     * Looks up a comment row by cid in mActiItem.commentList; returns null when there is no list
     * or no match.
     */
    @Override
    protected ActCommentItem getActCommentItem(long parentCid, long cid) {
        if (mActiItem != null && mActiItem.commentList != null) {
            for (int i = 0; i < mActiItem.commentList.size(); i++) {
                ActCommentItem aci = mActiItem.commentList.get(i);
                if (aci != null && aci.cid == cid) {
                    return aci;
                }
            }
        }
        return null;
    }

    /**
     * Message entry uses a separate analytics page name from the normal timeline entry.
     */
    @Override
    public String getPageName() {
        if (mFromMsg) {
            return "Message_Activity_Detail";
        } else {
            return "Qbb_Activity_Detail";
        }
    }

    /**
     * Every event is logged under this page's name with its id, plus the given track info and
     * extra fields.
     */
    private void logTimeLine(String targetKey, String logTrackInfo, HashMap<String, String> mapExt) {
        AliAnalytics.logActivityV3(getPageNameWithId(), targetKey, logTrackInfo, mapExt);
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // Request code 8000 is the code for which this class resumes a video save after
        // permissions are granted.
        if (requestCode == 8000) {
            saveVideoToLocal();
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {

    }


    /**
     * Fills item.days, item.festival and item.yunDate, which form the day label shown for the
     * activity. Pregnancies count days toward the expected date. Born babies use their age, or for
     * earlier activities gestational days. Festivals, when found, take the place of the generic
     * labels.
     */
    public void setHeaderInfo(ActiListItem item, BabyData baby) {
        if (baby == null || item == null) {
            return;
        }
        Date birth = baby.getBirthday();
        if (item.time != null) {
            boolean prenatal = BabyDataUtils.isPregnancy(baby);
            int days = 0;
            if (prenatal) {
                days = BTDateUtils.calculateDay(baby, item.time);
            } else {
                days = ConfigDateUtils.calculateDay(birth, item.time);
            }
            item.days = days;

            if (prenatal) {
                // Within 42 weeks of pregnancy, a festival label is used when one exists;
                // otherwise the pregnancy-day text.
                if (BTDateUtils.in42Weeks(days)) {
                    item.yunDate = null;
                    item.festival = BtTimeLineUtils.getFestival(this, birth, item.time);
                    if (TextUtils.isEmpty(item.festival)) {
                        item.yunDate = BTDateUtils.getYunDay(this, days);
                    }
                } else {
                    // Outside 42 weeks, a day count of 0 becomes -1, so rebuildItemList still adds
                    // the day row.
                    if (days == 0) {
                        item.days = -1;
                    }
                    item.yunDate = null;
                    item.festival = BtTimeLineUtils.getFestival(this, birth, item.time);
                    if (item.festival == null) {
                        Calendar calendar = DateUtils.calendarInstance();
                        calendar.setTime(item.time);
                        // DAY_OF_WEEK starts at 1, so subtracting 1 gives a zero-based weekday
                        // index for toLocalWeek.
                        item.festival = ConfigCommonUtils.toLocalWeek(this, calendar.get(Calendar.DAY_OF_WEEK) - 1);
                    }
                }
            } else {
                // From the first day after birth, babies under two years get a day-based label.
                // Older ones get full months, then a festival, then an age text, each used only
                // when the one before returned null.
                if (days >= 1) {
                    item.yunDate = null;
                    ArrayList<Integer> calendar = BTDateUtils.calendarInterval(item.time, birth);
                    int years = 0, months = 0, days1 = 0;
                    if (calendar != null) {
                        years = calendar.get(0);
                        months = calendar.get(1);
                        days1 = calendar.get(2);
                    }
                    if (BtTimeLineUtils.isLess2YearsOld(years, months, days1)) {
                        setDaysLabel(item, birth, days);
                    } else {
                        item.festival = DateUtils.getFullMonths(this, birth, item.time);
                        if (item.festival == null) {
                            item.festival = BtTimeLineUtils.getFestival(this, birth, item.time);
                        }
                        if (item.festival == null) {
                            item.festival = BTDateUtils.getBabyAge(this, birth, item.time, true);
                        }
                    }
                } else {
                    // For activities before birth, a born baby's gestational day count from the
                    // expected date is used within 42 weeks. Otherwise, and for babies not yet
                    // born, calculateWeek sets the label.
                    if (BabyDataUtils.isBorned(baby)) {
                        int gesDays = ConfigDateUtils.calculateBorn(baby.getEdcTime(), item.time);
                        if (BTDateUtils.in42Weeks(gesDays)) {
                            item.festival = BtTimeLineUtils.getFestival(this, birth, item.time);
                            if (TextUtils.isEmpty(item.festival)) {
                                item.yunDate = BTDateUtils.getYunDay(this, gesDays);
                            } else {
                                item.yunDate = null;
                            }
                        } else {
                            item.yunDate = null;
                            calculateWeek(item, baby.getBirthday());
                        }
                    } else {
                        item.yunDate = null;
                        calculateWeek(item, baby.getBirthday());
                    }
                }
            }
        }
    }

    /**
     * Picks a day label for a baby under two. Day 31 and day 100 have fixed texts. Otherwise a
     * full-months label comes first, then a festival. Below 100 days a plural day count is used;
     * later, the config choice gives either a number capped as "9999+" above 9999 days, or an age
     * text.
     */
    private void setDaysLabel(ActiListItem item, Date birthday, int days) {
        boolean actShowDays = BTEngine.singleton().getConfig().isActShowDays();
        if (days == 31) {
            item.festival = getString(R.string.str_babyinfo_30days);
        } else if (days == 100) {
            item.festival = getString(R.string.str_timelinestatis_days100);
        } else {
            item.festival = DateUtils.getFullMonths(this, birthday, item.time);
            if (item.festival == null) {
                item.festival = BtTimeLineUtils.getFestival(this, birthday, item.time);
                if (item.festival == null) {
                    if (days < 100) {
                        item.festival = getResources().getQuantityString(R.plurals.str_timelinestatis_days, days, days);
                    } else if (actShowDays) {
                        if (days <= 9999) {
                            item.festival = getString(R.string.str_timelinestatis_days1, days);
                        } else {
                            item.festival = "9999+";
                        }
                    } else {
                        item.festival = BTDateUtils.getBabyAge(this, birthday, item.time, true);
                    }
                }
            }
        }
    }

}
