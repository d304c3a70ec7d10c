/*
 * Shows one class activity in detail, with its media, audio, quick likes and comment thread, on
 * top of the shared comment base activity. In onCreate the activity is taken from LitClassMgr's
 * cache. In the module-skip path it is requested instead and arrives through the
 * "/litclass/shared/acti/get" receiver. initActivityItems then builds the header rows of mItems,
 * and comments are filled from cached local ones merged with those on the activity before the
 * first page is requested. The message receivers match replies on mRequestId, activity ids or
 * temporary comment and like ids, then patch mItems, its comment-only mirror mCommentItems and
 * mLitActItem.likeList in place and notify the adapter. Each header rebuild also rebuilds the
 * title-bar menu from class rights, ownership and local state.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.btime.ActivityHandlerUtils;
import com.dw.btime.CommentBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MediaSaveHelper;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivityRes;
import com.dw.btime.dto.litclass.ActivitySharedRes;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.CommentListRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTVideoItem;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing OnPlayVideoCustomIntent lets playVideo pass this activity as the callback, so
 * putCustomExtras can add class extras to the player's intent.
 */
public class LitClassCommentActivity extends CommentBaseActivity implements PlayVideoUtils.OnPlayVideoCustomIntent {
    //视频保存
    private MediaSaveHelper mediaSaveHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while the base class runs its own
        // setup.
        mFromLitClass = true;
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);
        // Created once here; saveVideo checks it for null before use.
        if(mediaSaveHelper==null){
            mediaSaveHelper=new MediaSaveHelper();
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // Outside the module-skip path the activity must already be in the manager's cache.
        // Without it there is nothing to render, so the screen closes at once.
        if(!mIsModuleSkip) {
            mLitActivity = litClassMgr.findActivity(mCid, mActId);
            if (mLitActivity == null) {
                finish();
                return;
            }
            mLogTrackInfo = mLitActivity.getLogTrackInfo();
            //记录是否有图片、视频、音频
            if (mLitActivity.getHasAudio() != null) {
                // Each media flag is folded into mHasMedia only when present; a null flag leaves
                // the value unchanged.
                mHasMedia |= mLitActivity.getHasAudio();
            }
            if (mLitActivity.getHasPhoto() != null) {
                mHasMedia |= mLitActivity.getHasPhoto();
            }
            if (mLitActivity.getHasVideo() != null) {
                mHasMedia |= mLitActivity.getHasVideo();
            }
        }
        if(mAddCommentHelper != null) {
            mAddCommentHelper.setFromLitClass(true);
        }
        // Builds the header rows and the title-bar menu before any comment row is added, so the
        // comment setters below append after the header.
        updateActivityView();
        // A non-null praiseData marks the activity as a praise notice, which gets its own title.
        // Otherwise the class name is used, with a generic detail title when the class is not
        // cached.
        if(mLitActItem != null && mLitActItem.praiseData != null){
            mTitleBar.setTitleText(getResources().getString(R.string.str_title_detail_praise));
        }else{
            LitClass litClass = litClassMgr.getLitClass(mCid);
            if(litClass != null) {
                mTitleBar.setTitleText(getResources().getString(R.string.str_title_bar_title_comment,
                        litClass.getName()));
            } else {
                mTitleBar.setTitleText(getResources().getString(R.string.str_pgnt_detail));
            }
        }
        // In the module-skip path nothing is known locally yet. The screen enters state 1 and
        // waits for the shared-activity reply, whose receiver calls updateSharedActivityView.
        if(mIsModuleSkip) {
            setState(1, false, false, false);
            litClassMgr.requestActivityInfo(mCid, mActId, mSecret);
        } else {
            // Cached local comments are merged with the activity's own list only when the activity
            // is not local. For a local activity the cached list is shown on its own.
            boolean isLocal = mLitActivity.getLocal() != null && mLitActivity.getLocal() > 0;
            mCommentNum = mLitActItem.commentNum;
            List<Comment> localComments = getLocalCommentList();
            if (!isLocal) {
                localComments = mergeCommentLists(mLitActivity.getCommentList(), localComments);
            }
            // With a known count of zero no page is requested; only the header rows are shown.
            if (mCommentNum == 0) {
                setState(0, false, false, false);
                updateList(false);
            } else {
                // With nothing cached the first page is requested. A request id of 0 means nothing
                // was sent, so an empty comment list is set with the more row added.
                if (localComments == null) {
                    mRequestId = litClassMgr.requestCommentList(mLitActivity, 0, true);
                    if (mRequestId == 0) {
                        setState(0, false, false, false);
                        setComments(null, true);
                    } else {
                        setState(1, false, false, false);
                    }
                } else {
                    // Cached comments are drawn at once and then refreshed. State 2 marks the
                    // refresh in flight, and the state falls back to 0 when no request was issued.
                    setState(0, false, false, false);
                    setComments(localComments, false);
                    mRequestId = litClassMgr.requestCommentList(mLitActivity, 0, true);
                    if (mRequestId == 0) {
                        setState(0, false, false, false);
                    } else {
                        setState(2, false, false, false);
                    }
                }
            }
            litClassMgr.requestVisitNum(LitClassUtils.getLitClassShip(mCid), mCid);
        }
        // Runs after the list is set up, so any reply prompt it raises has the rows in place.
        checkFromDynamicNeedReply();
    }

    @Override
    public void scrollToSelectComment() {
        if (mAdapter == null || mRecyclerView == null) {
            return;
        }
        int pos = -1;
        if (mItems != null && !mItems.isEmpty()) {
            pos = mItems.size() - 1;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                // Item types 1 and 4 are the two comment row kinds made by createCommentItem, so
                // the cast to CommentItem holds only for them.
                if (item != null && (item.itemType == 1 || item.itemType == 4) && ((CommentItem) item).cid == mSelectedCid) {
                    pos = i;
                    break;
                }
            }
        }
        // With null or empty mItems, pos stays -1, so the short-circuit here never reads mItems.
        if (pos >= 0 && pos < mItems.size()) {
            mRecyclerView.scrollToPosition(pos);
        }
    }

    /**
     * Decides whether the current user may see a shared activity. The owner always may. A
     * non-empty visible list admits only the users it names, and an empty or unparsed list admits
     * everyone. With no visible string, privacy 0 hides the activity. A null activity counts as
     * visible.
     */
    private boolean isActivityVisible() {
        if (mLitActivity != null) {
            if (mLitActivity.getOwner() != null && mLitActivity.getOwner() == BTEngine.singleton().getUserMgr().getUID()) {
                return true;
            }
            if (!TextUtils.isEmpty(mLitActivity.getVisible())) {
                ArrayList<Long> visible = Utils.fromJson(mLitActivity.getVisible());
                if (visible != null && !visible.isEmpty()) {
                    // For example, with a parsed list of 5 and 7, user 7 returns true and user 9
                    // falls through to false.
                    for (Long v : visible) {
                        if (v != null && v == BTEngine.singleton().getUserMgr().getUID()) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return true;
                }
            } else {
                //如果是私密的，那么不能查看
                if (mLitActivity.getPrivacy() != null && mLitActivity.getPrivacy() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs after the shared-activity reply has set mLitActivity and mSkipRight.
     */
    private void updateSharedActivityView() {
        View v = null;
        if (mAddCommentHelper != null) {
            v = mAddCommentHelper.getCommentBar();
        }
        // mSkipVisible must be set before updateActivityView, because initActivityItems reads it
        // to decide whether to add the type 7 row.
        mSkipVisible = isActivityVisible();
        updateActivityView();
        // With no right or no visibility the comment bar is hidden, the list padding is cleared
        // and praise is hidden. The title-bar menu is removed only when the right is 0.
        if (mSkipRight == 0 || !mSkipVisible) {
            if (mRecyclerView != null) {
                mRecyclerView.setPadding(0, 0, 0, 0);
            }
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            if (mSkipRight == 0 && mTitleBar != null) {
                mTitleBar.removeRight();
            }
            setPraiseVisible(false);
            updateList(false);
        } else {
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
            // This branch matches the comment loading in onCreate but does not call setState. The
            // receiver that calls this method has already set state 0.
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            boolean isLocal = mLitActivity.getLocal() != null && mLitActivity.getLocal() > 0;
            mCommentNum = mLitActItem.commentNum;
            List<Comment> localComments = getLocalCommentList();
            if (!isLocal) {
                localComments = mergeCommentLists(mLitActivity.getCommentList(), localComments);
            }
            if (mCommentNum == 0) {
                updateList(false);
            } else {
                if (localComments == null) {
                    mRequestId = litClassMgr.requestCommentList(mLitActivity, 0, true);
                    if (mRequestId == 0) {
                        setComments(null, true);
                    }
                } else {
                    setComments(localComments, false);
                    mRequestId = litClassMgr.requestCommentList(mLitActivity, 0, true);
                }
            }
            setPraiseVisible(true);
        }
    }

    /**
     * 合并评论列表，可以存在全空的情况
     * @param commentsNet 网络评论列表
     * @param commentsLocal 本地评论列表
     * @return 合并后的列表
     */
    private List<Comment> mergeCommentLists(List<Comment> commentsNet, List<Comment> commentsLocal) {
        // When both lists are present, local comments whose id is not already in the network list
        // are appended to that list in place. The returned list is therefore the same object
        // passed in as commentsNet. Example: network ids 1,2 and local ids 2,3 give 1,2,3.
        if (commentsNet == null && commentsLocal == null) {
            return null;
        } else if (commentsNet == null) {
            return commentsLocal;
        } else if (commentsLocal == null) {
            return commentsNet;
        } else {
            for (int i = 0; i < commentsLocal.size(); i++) {
                if (commentsLocal.get(i) != null && !containsComment(commentsNet, commentsLocal.get(i))) {
                    commentsNet.add(commentsLocal.get(i));
                }
            }
        }
        return commentsNet;
    }

    /**
     * 判断评论是否存在于评论列表中
     */
    private boolean containsComment(List<Comment> comments, Comment comment) {
        // A comment with a null id never counts as contained, so such local comments are always
        // appended by mergeCommentLists.
        if (comment != null && comment.getId() != null) {
            long id = comment.getId();
            if (comments != null) {
                for (int i = 0; i < comments.size(); i++) {
                    Comment temp = comments.get(i);
                    if (temp != null && temp.getId() != null && temp.getId() == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取有发布者名称的本地评论数据
     */
    private List<Comment> getLocalCommentList() {
        // Comments with an empty owner name are dropped. The method returns null rather than an
        // empty list when none remain, and callers treat null as "nothing cached".
        List<Comment> localComments = BTEngine.singleton().getLitClassMgr()
                .getLocalComments(mActId);
        List<Comment> renderComments = null;
        if (localComments != null) {
            for (int i = 0; i < localComments.size(); i++) {
                if (localComments.get(i) != null && !TextUtils.isEmpty(
                        localComments.get(i).getOwnerName())) {
                    if (renderComments == null) {
                        renderComments = new ArrayList<Comment>();
                    }
                    renderComments.add(localComments.get(i));
                }
            }
        }
        return renderComments;
    }

    /**
     * Rebuilds the header rows through initActivityItems, which clears mItems, comment rows
     * included. Callers must add comments back afterwards, as updateActivity does from
     * mCommentItems. It then rebuilds the title-bar menu and shows or hides the comment bar.
     */
    private void updateActivityView() {
        initActivityItems();
        if (mLitActivity == null) return;
        boolean isLocal = mLitActivity.getLocal() != null && mLitActivity.getLocal() > 0;
        boolean isVideo = false;
        List<ActivityItem> actItemList = mLitActivity.getItemList();
        if (actItemList != null) {
            // Any item of type 5 marks the activity as video. Video disables sharing and editing
            // and hides the comment bar.
            for (int i = 0; i < actItemList.size(); i++) {
                ActivityItem item = actItemList.get(i);
                if (item != null && item.getType() == 5) {
                    isVideo = true;
                }
            }
        }
        boolean isPraise = (mLitActItem.praiseData != null);
        //班级权限
        int right = LitClassUtils.getLitClassRight(BTEngine.singleton().getLitClassMgr().getLitClass(mCid));
        //是否是创建者
        boolean isCreator = isActivityOwner();

        boolean canShare;
        boolean canSave;
        boolean canEdit;
        boolean canDelete;
        //从分享入口进
        if (mIsModuleSkip) {
            canSave = (mLitActItem.actType == 1);
            canShare = true;
            canDelete = false;
            canEdit = false;
        }else if(isLocal){
            canShare = false;
            canDelete = true;
            canSave = false;
            canEdit = true;
        } else {
            canShare = !isVideo;
            // Praise notices can be deleted or edited only by their creator; class rights are not
            // consulted.
            if(isPraise){
                canDelete = isCreator;
                canEdit = isCreator;
            }else{
                canDelete = canEditByRight(right, isCreator);
                canEdit = canEditActivity(isVideo, right, isCreator);
            }
            canSave = (mLitActItem.actType == 1);
        }

        // The class-level share setting overrides every case above.
        if(!Utils.allowShare(mCid)){
            canShare = false;
        }

        // Each enabled action is put at the front of both values and types, which keeps labels and
        // type codes index-aligned. The final order is save, share, edit, delete, then the base
        // entries. Example: with only delete and share enabled, types becomes 8, 4, 1.
        String[] values = getResources().getStringArray(R.array.activity_oper);
        String valueDel = getResources().getString(R.string.str_activity_opera_delete);
        String valueEdit = getResources().getString(R.string.str_activity_opera_edit);
        String valueShare = getResources().getString(R.string.str_activity_opera_share);
        String valueSave = getResources().getString(R.string.video_save_to_local);
        int[] types = new int[]{1};
        if (canDelete) {
            String[] temp = new String[values.length + 1];
            temp[0] = valueDel;
            System.arraycopy(values, 0, temp, 1, values.length);
            // The fixed length 2 is correct here because types still holds only its single
            // starting code at this step.
            int[] temp1 = new int[2];
            temp1[0] = 4;
            System.arraycopy(types, 0, temp1, 1, 1);
            values = temp;
            types = temp1;
        }
        if (canEdit) {
            String[] temp = new String[values.length + 1];
            temp[0] = valueEdit;
            System.arraycopy(values, 0, temp, 1, values.length);
            int[] temp1 = new int[types.length + 1];
            temp1[0] = 3;
            System.arraycopy(types, 0, temp1, 1, types.length);
            values = temp;
            types = temp1;
        }
        if (canShare) {
            String[] temp = new String[values.length + 1];
            temp[0] = valueShare;
            System.arraycopy(values, 0, temp, 1, values.length);
            int[] temp1 = new int[types.length + 1];
            temp1[0] = 8;
            System.arraycopy(types, 0, temp1, 1, types.length);
            values = temp;
            types = temp1;
        }
        if (canSave) {
            String[] temp = new String[values.length + 1];
            temp[0] = valueSave;
            System.arraycopy(values, 0, temp, 1, values.length);
            int[] temp1 = new int[types.length + 1];
            temp1[0] = 5;
            System.arraycopy(types, 0, temp1, 1, types.length);
            values = temp;
            types = temp1;
        }

        // The more button is offered only outside album mode and when the list has more than one
        // entry. Otherwise any existing right-side item is removed.
        if (!mFromAlbum && values.length > 1) {
            mTitleBar.removeRight();
            mTitleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
            final int[] finalTypes = types;
            final String[] finalValues = values;
            mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    ListDialogConfig config = new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation_more))
                            .withTypes(finalTypes)
                            .withValues(finalValues)
                            .build();
                    DWDialog.showListDialogV2(LitClassCommentActivity.this, config, new DWDialog.OnDlgListItemClickListenerV2() {

                        @Override
                        public void onListItemClickWithType(int type) {
                            switch (type) {
                                case 3:
                                    toEditActivity();
                                    break;
                                case 4:
                                    showDeleteDialog();
                                    break;
                                case 5:
                                    // The video is saved right away only when the permission check
                                    // returns false. After a grant, onPermissionsAllGranted saves
                                    // for request code 8000.
                                    if (!PermissionHelper.checkStoragePermission(LitClassCommentActivity.this)) {
                                        saveVideo();
                                    }
                                    break;
                                case 8:
                                    // The helper is given the current activity item before the
                                    // share bar opens, so the share targets this activity.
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
            mTitleBar.removeRight();
        }
        View v = null;
        if (mAddCommentHelper != null) {
            v = mAddCommentHelper.getCommentBar();
        }
        // The comment bar may not exist yet, in which case its visibility is left alone.
        if (v == null) return;
        if (isVideo) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    private boolean isActivityOwner() {
        // The owner is compared with the logged-in user id. A null owner makes the result false.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        return mLitActivity.getOwner() != null && mLitActivity.getOwner() == uid;
    }

    /**
     * Decides canEdit. It is false for video activities, and the actType
     * clause only matters below API 10.
     */
    private boolean canEditActivity(boolean isVideo, int right, boolean isCreator){
        return (right == 1 || right == 2 || isCreator) && !isVideo && (Build.VERSION.SDK_INT >= 10
                || mLitActItem.actType != 1);
    }

    private void saveVideo(){
        // Only actType 1 activities carry a video, and it is the first file item, matching the row
        // that initActivityItems builds.
        if(mLitActItem.actType != 1){
            return;
        }
        FileItem file = null;
        if(mLitActItem.fileItemList != null && !mLitActItem.fileItemList.isEmpty()){
            file = mLitActItem.fileItemList.get(0);
        }
        if(file == null){
            return;
        }
        // File data is parsed lazily from gsonData, as local or remote data per the item's flag.
        // It is stored on the FileItem, so playVideo reuses it later.
        if(file.fileData == null){
            if(file.local){
                file.fileData = FileDataUtils.createLocalFileData(file.gsonData);
            }else{
                file.fileData = FileDataUtils.createFileData(file.gsonData);
            }
        }
        if(file.fileData == null){
            return;
        }
        logTimeLine("Download_Video", mLogTrackInfo, null);
        if(mediaSaveHelper!=null)
        mediaSaveHelper.saveVideo(this,file.local, file.fileData);
    }

    private void toEditActivity(){
        // A local activity must first be put into edit state by the manager. A non-zero return is
        // shown as an error and the editor is not opened.
        if (LitClassUtils.isLocal(mLitActItem.actState)) {
            int ret = BTEngine.singleton().getLitClassMgr().requestEditLocalActivity(mCid, mLitActItem.actId);
            if (ret != 0) {
                CommonUI.showError(LitClassCommentActivity.this, ret);
                return;
            }
        }
        Intent intent;
        // Praise notices open the notice editor with add type 2; other activities open the
        // recorder. Request code 21 is handled in onActivityResult.
        if(mLitActItem.praiseData != null){
            intent = new Intent(this, AddClassNoticeActivity.class);
            intent.putExtra("from_lit_class_add_type", 2);
        }else{
            intent = new Intent(this, AddClassRecorder.class);
        }
        intent.putExtra("actId", mLitActItem.actId);
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_edit", true);
        intent.putExtra("frommsg", mFromMsg);
        intent.putExtra("year", mYear);
        intent.putExtra("month", mMonth);
        startActivityForResult(intent, 21);
    }

    @Override
    public void editActivity(long msgId) {
        toEditActivity();
    }

    @Override
    public View getCommentView() {
        // The search runs from the end of mItems and returns the view of the selected comment. It
        // returns null when nothing is selected or the row has no view.
        View view = null;
        if (mItems != null && mRecyclerView != null && mSelectedCid > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && (item.itemType == 4
                        || item.itemType == 1) &&
                        ((CommentItem) item).cid == mSelectedCid) {
                    view = getViewByPosition(i);
                    break;
                }
            }
        }
        return view;
    }

    @Override
    public View getCommentView(long cid) {
        View view = null;
        if (mItems != null && mRecyclerView != null) {
            // A positive cid finds that comment's row. A non-positive cid takes the last comment
            // row of either type.
            if (cid > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && (item.itemType == 4 || item.itemType == 1) &&
                            ((CommentItem) item).cid == cid) {
                        view = getViewByPosition(i);
                        break;
                    }
                }
            } else {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && (item.itemType == 4 || item.itemType == 1)) {
                        view = getViewByPosition(i);
                        break;
                    }
                }
            }
            // With no comment row found, the type 3 row that initActivityItems places after the
            // media is used instead.
            if (view == null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 3) {
                        view = getViewByPosition(i);
                        break;
                    }
                }
            }
        }
        return view;
    }


    @Override
    public void onActivityDelete() {
        showDeleteDialog();
    }

    private void showDeleteDialog(){
        String text = null;
        // Praise notices use a fixed prompt; other activities get a prompt built by CommonUI for
        // this class and activity.
        if(mLitActItem != null && mLitActItem.praiseData != null){
            text = getResources().getString(R.string.str_litclass_notice_delete1);
        }else{
            text = CommonUI.getDeleteLitActPrompt(
                    LitClassCommentActivity.this, mCid, mActId, 0);
        }
        BTDialog.showCommonDialog(LitClassCommentActivity.this,
                getResources().getString(R.string.str_prompt), text,
                R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        int year = 0;
                        int month = 0;
                        // The list's year and month are used when both are set. Otherwise they
                        // come from the activity time in milliseconds. Calendar months start at 0,
                        // so a March date gives MONTH 2 and month 3.
                        if (mYear != 0 && mMonth != 0) {
                            year = mYear;
                            month = mMonth;
                        } else if (mLitActivity.getActiTime() != null) {
                            GregorianCalendar g = new GregorianCalendar();
                            g.setTime(new Date(mLitActivity.getActiTime()));
                            year = g.get(GregorianCalendar.YEAR);
                            month = g.get(GregorianCalendar.MONTH) + 1;
                        }
                        // The result comes back on "/litclass/acti/single/delete", whose receiver
                        // closes the screen.
                        BTEngine.singleton().getLitClassMgr()
                                .deleteSingleActivity(mLitActivity, year, month);
                    }

                    @Override
                    public void onNegativeClick() {}
                });
    }

    @Override
    public void onActivityReUpload() {
        // Without a network the user is told and nothing changes.
        if(!BTNetWorkUtils.networkIsAvailable(this)){
            CommonUI.showTipInfo(this, R.string.err_network);
            return;
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Activity act = litClassMgr.findActivity(mCid, mActId);
        // Only local activities in state 3 or 6 are re-uploaded. The item's state is set to 1
        // first so the row redraws before any upload message arrives. The list is refreshed either
        // way.
        if (act != null && act.getLocal() != null &&
                (act.getLocal().intValue() == 3
                        || act.getLocal().intValue() == 6)) {
            mLitActItem.actState = 1;
            litClassMgr.reuploadActivity(act);
        }
        notifyDataChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled results are ignored.
        if (resultCode != -1) {
            return;
        }
        switch (requestCode) {
        case 21:
            if (data != null) {
                mDataChanged = true;
                // The editor reports either a deletion, which closes this screen, or the activity
                // id to reload, which may differ from mActId.
                boolean deleted = data.getBooleanExtra("act_deleted", false);
                if (!deleted) {
                    long newActId = data.getLongExtra("actId", 0);
                    updateActivity(newActId);
                } else {
                    back();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Builds the header rows in a fixed order: praise header (8), video (5), audio, images (2),
     * separator (3), then the like and comment row (7). The quick-like code later finds the like
     * row by its type 7.
     */
    private void initActivityItems() {
        if (mLitActivity == null) return;
        mLitActItem = new LitActivityItem(0, mLitActivity, this);
        int imageCount = 0;
        int start = 0;
        if (mLitActItem.fileItemList != null) {
            imageCount = mLitActItem.fileItemList.size();
        }
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            mItems.clear();
        }
        if (mLitActItem.praiseData != null) {
            BaseItem landItem = new BaseItem(8);
            mItems.add(landItem);
        }
        // For a video activity the first file is the video. imageCount drops by one and start
        // moves to 1, so the image loop skips it. Example: 4 files give video plus images 1 to 3;
        // 3 files without video give images 0 to 2.
        if (mLitActItem.actType == 1) {
            FileItem fileItem = null;
            if (ArrayUtils.isNotEmpty(mLitActItem.fileItemList)) {
                fileItem = mLitActItem.fileItemList.get(0);
            }
            if (fileItem != null) {
                BTVideoItem item = new BTVideoItem(5, fileItem);
                mItems.add(item);
                imageCount--;
                start = 1;
            }
        }
        ActiAudioItem audioItem = createAudioItem();
        if (audioItem != null) {
            mItems.add(audioItem);
        }
        if(imageCount > 0) {
            for(int i = start; i < imageCount + start; i++) {
                FileItem fileItem = mLitActItem.fileItemList.get(i);
                if(fileItem == null) continue;
                // The third argument is true only for the first image row.
                BTVideoItem item = new BTVideoItem(2, fileItem, i == start);
                mItems.add(item);
            }
        }
        BaseItem nullItem = new BaseItem(3);
        mItems.add(nullItem);
        // The like and comment row appears on normal entry, or on shared entry only with right 1
        // and visibility.
        if (!mIsModuleSkip || (mSkipRight == 1 && mSkipVisible)) {
            BaseItem addCommentItem = new BaseItem(7);
            mItems.add(addCommentItem);
        }
    }

    private ActiAudioItem createAudioItem() {
        ActiAudioItem actiAudioItem = null;
        if(mLitActItem.audioData != null) {
            actiAudioItem = new ActiAudioItem();
            // Local audio reads path and duration from LocalFileData, with the duration defaulting
            // to 0. Remote audio takes its url from index 0 and its filename from index 1 of the
            // resolved urls.
            if(mLitActItem.localAudio) {
                LocalFileData audioData = (LocalFileData)mLitActItem.audioData;
                actiAudioItem.filename = audioData.getSrcFilePath();
                actiAudioItem.duration = 0;
                if(audioData.getDuration() != null) {
                    actiAudioItem.duration = audioData.getDuration();
                }
            } else {
                FileData audioData = (FileData)mLitActItem.audioData;
                String[] urls = ImageUrlUtil.getFileUrl(audioData);
                if (urls != null) {
                    actiAudioItem.duration = V.ti(audioData.getDuration());
                    actiAudioItem.filename = urls[1];
                    actiAudioItem.url = urls[0];
                }
            }
            // The saved seek position becomes a percent of the duration. For example, 30 with a
            // duration of 120 gives 25. A zero duration skips this step, which avoids division by
            // zero.
            if(mAudioPlayer != null && actiAudioItem.duration > 0 && mLitActivity.getActid() != null) {
                //设置播放进度
                actiAudioItem.audioProgress = mAudioPlayer.getSeekPosByActId(mLitActivity.getActid()) * 100 / actiAudioItem.duration;
            }
        }
        return actiAudioItem;
    }

    /**
     * Reloads the activity under a possibly new id, for example after a local activity gets its
     * server id. mActId, the media flags and mRangeId follow the new activity.
     */
    private void updateActivity(long actId) {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Activity act = litClassMgr.findActivity(mCid, actId);
        if (act != null) {
            if(mFromMsg) {
                BTEngine.singleton().getConfig().setSelObject(act);
            }
            mActId = actId;
            mLitActivity = act;
            //记录是否有图片、视频、音频
            if (mLitActivity.getHasAudio() != null) {
                mHasMedia |= mLitActivity.getHasAudio();
            }
            if (mLitActivity.getHasPhoto() != null) {
                mHasMedia |= mLitActivity.getHasPhoto();
            }
            if (mLitActivity.getHasVideo() != null) {
                mHasMedia |= mLitActivity.getHasVideo();
            }
            mRangeId = Utils.getActViewRangeId(mLitActivity.getVisible(), mCid);
            updateActivityView();
            // updateActivityView cleared mItems, so the saved comment rows from mCommentItems are
            // put back after the new header.
            if(mItems != null) {
                if(mCommentItems != null) {
                    mItems.addAll(mCommentItems);
                }
            }
            updateList(true);
        }
    }

    /**
     * Removes one comment row from the adapter-backed list and notifies the adapter of that
     * position. If the removed row was marked first, the next comment row takes the mark and is
     * redrawn. When a single entry remains, removeMoreItem is called.
     */
    private void removeCommentItem(long commentId, List<BaseItem> items) {
        if (items == null || commentId <= 0) {
            return;
        }
        boolean firstFlag = false;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item.itemType != 1 && item.itemType != 4) {
                continue;
            }
            CommentItem commentItem = (CommentItem) item;
            if (commentId == commentItem.cid) {
                firstFlag = commentItem.first;
                items.remove(i);
                if (mAdapter != null) {
                    mAdapter.notifyItemRemoved(i);
                }
                break;
            }
        }
        if (firstFlag) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 1 || item.itemType == 4)) {
                    ((CommentItem) item).first = true;
                    notifyItemDateChange(i);
                    break;
                }
            }
        }
        if (items.size() == 1) {
            removeMoreItem(items, true);
        }
    }

    /**
     * Applies the same removal and first-mark hand-over to the comment-only mirror list, with no
     * adapter notifications, and passes false to removeMoreItem.
     */
    private void removeCommentFromList(long commentId, List<BaseItem> items) {
        if (items == null || commentId <= 0) {
            return;
        }
        boolean firstFlag = false;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item.itemType != 1 && item.itemType != 4) {
                continue;
            }
            CommentItem commentItem = (CommentItem) item;
            if (commentId == commentItem.cid) {
                firstFlag = commentItem.first;
                items.remove(i);
                break;
            }
        }
        if (firstFlag) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 1 || item.itemType == 4)) {
                    ((CommentItem) item).first = true;
                    break;
                }
            }
        }
        if (items.size() == 1) {
            removeMoreItem(items, false);
        }
    }

    private void removeAllCommentItems(List<BaseItem> items) {
        if (items == null) {
            return;
        }
        // The list is walked backwards so removing an entry does not shift entries still to be
        // visited. Header rows and the more row are kept.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item != null && (item.itemType == 1 || item.itemType == 4)) {
                items.remove(i);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Upload status for this activity is copied onto the item's state, and the list redraws.
        registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long actid = bundle.getLong("actid", 0);
                int status = bundle.getInt("status", 0);
                if (actid == mActId && mLitActItem != null) {
                    mLitActItem.actState = status;
                    notifyDataChanged();
                }
            }
        });
        registerMessageReceiver("/litclass/shared/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The loading state ends whether the request succeeded or failed.
                setState(0, false, false, false);
                if (isMessageOK(msg)) {
                    ActivitySharedRes res = (ActivitySharedRes) msg.obj;
                    if (res != null) {
                        mLitActivity = res.getActivity();
                        if (mLitActivity != null) {
                            mLogTrackInfo = mLitActivity.getLogTrackInfo();
                        }
                        // A missing right is treated as 0, which hides commenting in
                        // updateSharedActivityView.
                        mSkipRight = (res.getRight() != null ? res.getRight() : 0);
                        if (!TextUtils.isEmpty(res.getClassName()) && mTitleBar != null) {
                            mTitleBar.setTitleText(res.getClassName());
                        }
                        updateSharedActivityView();
                    }
                } else {
                    // Error 22005 gets a dedicated invalid-activity empty view. Other errors are
                    // toasted only while the screen is not paused, and they show the empty view
                    // only when no rows exist yet.
                    if (msg.arg1 == 22005) {
                        setEmptyVisible(true, false, getResources().getString(R.string.err_activity_invalid_actid));
                    } else {
                        if (!mPause) {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(LitClassCommentActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(LitClassCommentActivity.this, msg.arg1);
                            }
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }

            }
        });
        //动态更新通知
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bd = msg.getData();
                    long actId = bd.getLong("actid", 0);
                    if (mActId == actId) {
                        updateActivity(actId);
                    }
                }
            }
        });
        //本地动态变为新动态的通知
        registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bd = msg.getData();
                    long lActId = bd.getLong("lactid", 0);
                    long actId = bd.getLong("actid", 0);
                    // The message carries the local id as lactid and the new server id as actid,
                    // so the screen switches over when it is showing the local one.
                    if (mActId == lActId) {
                        updateActivity(actId);
                    }
                }
            }
        });
        //评论删除
        registerMessageReceiver("/litclass/acti/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bd = msg.getData();
                boolean from = bd.getBoolean("from", false);
                boolean fromBabyDynamic = bd.getBoolean("from_baby_dynamic", false);
                // Messages flagged from or from_baby_dynamic are ignored, even though the wait
                // dialog is still hidden first.
                if (from || fromBabyDynamic) {
                    return;
                }
                if (isMessageOK(msg)) {
                    long commentId = bd.getLong("commentId", 0);
                    // The comment is removed from both the adapter list and its mirror so the two
                    // stay in step, and the count drops by one.
                    removeCommentItem(commentId, mItems);
                    removeCommentFromList(commentId, mCommentItems);
                    mDataChanged = true;
                    mCommentNum--;
                } else if (ErrorCode.isError(msg.arg1)) {
                    CommonUI.showError(LitClassCommentActivity.this, msg.arg1);
                }
            }
        });
        //回复评论
        registerMessageReceiver("/litclass/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mItems == null) return;
                Bundle bd = msg.getData();
                boolean from = bd.getBoolean("from", false);
                boolean fromBabyDynamic = bd.getBoolean("from_baby_dynamic", false);
                if (from || fromBabyDynamic) {
                    return;
                }
                // lcommentid is the temporary id that addComment gave the new row, so only type 1
                // rows, the kind addComment creates, are searched.
                long lcommentId = bd.getLong("lcommentid", 0);
                if (lcommentId == 0) {
                    return;
                }
                long commentId = bd.getLong("commentid", 0);
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item.itemType == 1) {
                        CommentItem commentItem = (CommentItem) item;
                        if (commentItem.cid == lcommentId) {//修改cid
                            // On success the temporary id is replaced by the server id. On 1005 or
                            // 22006 the added row is removed from both lists.
                            if (ErrorCode.isOK(msg.arg1)) {
                                logTimeLine("Comment", null, makeExtInfo());
                                commentItem.cid = commentId;
                                notifyItemDateChange(i);
                            } else if (msg.arg1 == 1005 ||
                                    msg.arg1 == 22006) {
                                mItems.remove(i);
                                if (mAdapter != null) {
                                    mAdapter.notifyItemRemoved(i);
                                }
                                if (mCommentItems != null) {
                                    mCommentItems.remove(commentItem);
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
        //点赞结果
        registerMessageReceiver("/litclass/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The creating flag is cleared before any other check, so a new like can be sent
                // even when this message is skipped.
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle bd = msg.getData();
                boolean from = bd.getBoolean("from", false);
                boolean fromBabyDynamic = bd.getBoolean("from_baby_dynamic", false);
                if (from || fromBabyDynamic) {
                    return;
                }
                long lkid = bd.getLong("lcommentid", 0);
                if (lkid == 0) {
                    return;
                }
                long kid = bd.getLong("commentid", 0);
                if (mLitActItem != null && mLitActItem.likeList != null && !mLitActItem.likeList.isEmpty()) {
                    for (int i = 0; i < mLitActItem.likeList.size(); i++) {
                        QuickLikeItem likeItem = mLitActItem.likeList.get(i);
                        // The temporary like id is swapped for the server id on success. On 1005
                        // the like is dropped, and then the type 7 row is redrawn.
                        if (likeItem.kid == lkid) {
                            if (ErrorCode.isOK(msg.arg1)) {
                                likeItem.kid = kid;
                            } else if (msg.arg1 == 1005) {
                                mLitActItem.likeList.remove(i);
                            }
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
        });
        registerMessageReceiver("/litclass/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
            }
        });
        //评论列表获取
        registerMessageReceiver("/litclass/acti/comment/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int requestId = bd.getInt("requestId", 0);
                // Only the reply to the latest request is used, so replies to requests replaced by
                // a newer one are ignored.
                if(requestId != 0 && requestId == mRequestId) {
                    setState(0, false, false, false);
                    boolean refresh = bd.getBoolean("refresh", false);
                    if(ErrorCode.isOK(msg.arg1)) {
                        int count = bd.getInt("count", 0);
                        CommentListRes res = (CommentListRes)msg.obj;
                        List<Comment> list = res.getComments();
                        boolean hasMore = false;
                        // A page is assumed to have more when it returns at least the requested
                        // count. For example, 20 asked and 20 returned adds the more row, while 7
                        // returned does not.
                        if(list != null && list.size() >= count) {
                            hasMore = true;
                        }
                        if(refresh) {
                            setComments(list, hasMore);
                        } else {
                            appendComments(list, hasMore);
                        }
                    } else {
                        // A failed load-more still calls appendComments, which removes the more
                        // row without adding comments.
                        if(!refresh) {
                            appendComments(null, false);
                        }
                        if(ErrorCode.isError(msg.arg1)) {
                            CommonUI.showError(LitClassCommentActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(isMessageOK(msg)) {
                    mDataChanged = true;
                    isDelete = true;
                    back();
                } else {
                    CommonUI.showError(LitClassCommentActivity.this, msg.arg1);
                }
            }
        });
        // Registered only while the activity is local. When the upload turns it into a new
        // activity, the manager's response replaces mLitActivity.
        if(LitClassUtils.isLocal(mLitActivity)) {
            registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {

                @Override
                public void onMessage(Message msg) {
                    if (isMessageOK(msg)) {
                        ActivityRes res = (ActivityRes) msg.obj;
                        mLitActivity = res.getActivity();
                    } else {
                        if(isMessageError(msg)) {
                            CommonUI.showError(LitClassCommentActivity.this, msg.arg1);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onMore() {
        BTLog.d("LitClassCommentActivity","scrollToSelectComment: mState===="+mState);
        // Paging starts only when idle. The cursor is the id of the last comment on the activity,
        // or 0 when there is none, and state 3 marks the page in flight.
        if(mState == 0) {
            long start = 0;
            List<Comment> list = mLitActivity.getCommentList();
            if(list != null && list.size() > 0) {
                Comment comment = list.get(list.size() - 1);
                Long cid = comment.getId();
                if(cid != null) {
                    start = cid;
                }
            }
            BTLog.d("LitClassCommentActivity","scrollToSelectComment: start===="+start);
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            mRequestId = litClassMgr.requestCommentList(mLitActivity, start, false);
            if(mRequestId != 0) {
                setState(3, false, false, false);
            }
        }
    }

    /**
     * A comment of type 1 becomes a type 4 row; every other comment, including one with a null
     * type, becomes a type 1 row.
     */
    private BaseItem createCommentItem(Comment comment) {
        if(comment != null && comment.getType() != null && comment.getType() == 1) {
            return new CommentItem(4, comment, false, this);
        }
        return new CommentItem(1, comment, false, this);
    }

    /**
     * Appends a page after the existing rows. Only comments with an owner name are shown, and
     * those are also added to the activity's own list so the next onMore cursor starts after them.
     * mCommentNum only grows here.
     */
    private void appendComments(List<Comment> comments, boolean set) {
        removeMoreItem();
        if(mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }
        if(mCommentItems == null) {
            mCommentItems = new ArrayList<BaseItem>();
        }
        if(comments != null && comments.size() > 0) {
            List<Comment> list = mLitActivity.getCommentList();
            if (list == null) {
                list = new ArrayList<Comment>();
            }
            for(int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null && !TextUtils.isEmpty(comment.getOwnerName())) {
                    BaseItem item = createCommentItem(comment);
                    mItems.add(item);
                    mCommentItems.add(item);
                    list.add(comment);
                }
            }
            mLitActivity.setCommentList(list);
            if(list.size() > mCommentNum) {
                mCommentNum = list.size();
            }
        }
        if(set) {
            mItems.add(mMoreItem);
            mCommentItems.add(mMoreItem);
        }
        if(mAdapter == null) {
            mAdapter = new CommentAdapter(mRecyclerView, mItems);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();
        }
    }

    /**
     * Replaces all comment rows with the given list and sets it on the activity, unnamed comments
     * included, though only named ones get rows. The first rendered row is marked first. A longer
     * list raises mCommentNum, while null or empty resets it to 0. For example, a count of 12 with
     * 10 returned stays 12.
     */
    private void setComments(List<Comment> comments, boolean set) {
        removeMoreItem();
        if(mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }
        if(mCommentItems == null) {
            mCommentItems = new ArrayList<BaseItem>();
        } else {
            mCommentItems.clear();
        }
        removeAllCommentItems(mItems);
        mLitActivity.setCommentList(comments);
        if(comments != null && comments.size() > 0) {
            boolean first = true;
            for(int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null && !TextUtils.isEmpty(comment.getOwnerName())) {
                    BaseItem item = createCommentItem(comment);
                    ((CommentItem)item).first = first;
                    mItems.add(item);
                    mCommentItems.add(item);
                    first = false;
                }
            }
            if(comments.size() > mCommentNum) {
                mCommentNum = comments.size();
            }
        } else {
            mCommentNum = 0;
        }
        if(set) {
            mItems.add(mMoreItem);
            mCommentItems.add(mMoreItem);
        }
        if(mAdapter == null) {
            mAdapter = new CommentAdapter(mRecyclerView, mItems);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            notifyDataChanged();
        }
        if(mNeedScrollToBottom){
            scrollToBottom();
        }
    }

    @Override
    public void addComment(long replyToCid, long replyToUid, String replyToName) {
        // Trimmed text must be 1 to 140 characters; otherwise a tip is shown and nothing is sent.
        if(mPause) return;
        if(mAddCommentHelper == null) return;
        EditText et = mAddCommentHelper.getCommentEt();
        if(et == null) return;
        String text = et.getText().toString().trim();
        if(TextUtils.isEmpty(text)) {
            CommonUI.showTipInfo(this, R.string.input_comment);
            return;
        } else if(text.length() > 140) {
            CommonUI.showTipInfo(this, R.string.str_comment_text_count_limit);
            return;
        }
        mDataChanged = true;
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Comment comment = new Comment();
        comment.setActid(mLitActivity.getActid());
        // The reply-to user id and name are each stored as a one-element JSON array; a
        // serialization failure leaves that field unset.
        if(replyToUid > 0) {
            ArrayList<Long> l = new ArrayList<Long>();
            l.add(replyToUid);
            Type type = new TypeToken<ArrayList<Long>>() {
            }.getType();
            try {
                comment.setReplyto(GsonUtil.createGson().toJson(l, type));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(replyToName)) {
            ArrayList<String> l = new ArrayList<String>();
            l.add(replyToName);
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            try {
                comment.setReplytoName(GsonUtil.createGson().toJson(l, type));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String curName = LitActivityItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mLitActivity);
        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());
        comment.setText(text);
        comment.setType(0);
        comment.setOwnerName(curName);
        // replyComment returns a temporary comment id, or 0 when nothing was queued, in which case
        // no row is added. The reply-add receiver later swaps this id for the server id.
        long cId = litClassMgr.replyComment(mLitActivity, comment, null, mYear, mMonth, false, mIsModuleSkip, false);
        if(cId != 0) {
            // Without a more row the new comment is appended at once. When unloaded comments
            // remain, more comments are loaded through onMore instead, so the new one comes back
            // in order.
            if(!hasMore(mItems)) {
                boolean more;
                if (mLitActItem.commentNum >= 10) {
                    more = true;
                } else {
                    more = false;
                }
                CommentItem commentItem = new CommentItem(1, comment, more, this);
                commentItem.cid = cId;
                commentItem.first = mCommentNum > 0 ? false : true;
                commentItem.ownerName = curName;
                commentItem.owner = BTEngine.singleton().getUserMgr().getUID();
                commentItem.text = SmileyParser.getInstance().addSmileySpans(this, text, true);
                commentItem.createTime = new Date();
                commentItem.replytoName = replyToName;
                commentItem.commentType = 0;
                if(mItems == null) {
                    mItems = new ArrayList<BaseItem>();
                }
                if(mCommentItems == null) {
                    mCommentItems = new ArrayList<BaseItem>();
                }
                mItems.add(commentItem);
                mCommentItems.add(commentItem);
                mCommentNum++;
                updateList(true);
            } else {
                //直接加载评论
                onMore();
            }
        }
        // The input and reply target are reset whether or not the comment was queued.
        et.setText("");
        et.setHint(R.string.input_comment);
        mAddCommentHelper.setReplyName(null);
        mAddCommentHelper.setReplyTo(0);
        mAddCommentHelper.setReplyActId(0);
        scrollToBottom();
        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.setCommentBarVisible(false);
    }

    @Override
    public void addQuickLike(int type) {
        if(mAddCommentHelper == null) {
            return;
        }
        // The creating flag allows only one like request at a time; the quick-like receivers clear
        // it.
        if (mAddCommentHelper.isCreating()) {
            return;
        }
        mAddCommentHelper.setCreating(true);
        mDataChanged = true;
        QuickLike like = new QuickLike();
        like.setActid(mActId);
        like.setOwner(BTEngine.singleton().getUserMgr().getUID());
        like.setOwnerName(LitActivityItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mLitActivity));
        like.setType(type);
        if (mLitActItem != null) {
            List<QuickLikeItem> list = mLitActItem.likeList;
            // Liking again with a type the user has already used sends type 9999 instead. Such an
            // item is not added back below, so the user's existing like disappears from the local
            // list.
            if (list != null && like.getOwner() != null && like.getType() != null) {
                for (QuickLikeItem item : list) {
                    if (item != null && item.owner == like.getOwner()
                            && item.likeType == like.getType()) {
                        like.setType(9999);
                        break;
                    }
                }
            }
        }
        logTimeLine("Like", mLogTrackInfo, null);
        long kid = BTEngine.singleton().getLitClassMgr().addQuickLike(mLitActivity,
                like, 0, 0, false, false, false);
        if(kid != 0) {
            QuickLikeItem item = new QuickLikeItem(0, like);
            item.kid = kid;
            if (mLitActItem != null) {
                if (mLitActItem.likeList == null) {
                    mLitActItem.likeList = new ArrayList<QuickLikeItem>();
                }
                // Any earlier like by the same owner is removed first, so each user keeps at most
                // one entry in likeList after this call.
                for (int i = 0; i < mLitActItem.likeList.size(); i++) {
                    QuickLikeItem quickItem = mLitActItem.likeList.get(i);
                    if (quickItem != null && quickItem.owner == item.owner) {
                        mLitActItem.likeList.remove(i);
                        break;
                    }
                }
                if (item.likeType != 9999) {
                    mLitActItem.likeList.add(item);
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

    @Override
    public void toLargeView(long fileId) {
        if(mFromAlbum) {
            return;
        }
        if(mLitActItem != null) {
            // hitIndex is the position of the tapped file in fileItemList, or 0 when no file
            // matches.
            int hitIndex = 0;
            if(mLitActItem.fileItemList != null) {
                for(int i = 0; i < mLitActItem.fileItemList.size(); i++) {
                    FileItem fileItem = mLitActItem.fileItemList.get(i);
                    if(fileItem != null && fileItem.id == fileId) {
                        hitIndex = i;
                        break;
                    }
                }
            }
            // Shared entry opens a plain viewer that allows saving. Normal entry opens the share
            // viewer with delete and favor rights computed from the cached activity, and it waits
            // for a result.
            if(mIsModuleSkip) {
                if(mLitActivity != null) {
                    List<ActivityItem> items = LitClassUtils.filterLitItem(mLitActivity.getItemList());
                    if(!items.isEmpty()) {
                        Intent intent = new Intent(this, BaseLargeViewActivity.class);
                        ArrayList<LargeViewParam> params = new ArrayList<LargeViewParam>(items.size());
                        LargeViewParams largeViewParams = new LargeViewParams(params);
                        for (ActivityItem item : items) {
                            LargeViewParam param = new LargeViewParam();
                            param.gsonData = item.getData();
                            largeViewParams.add(param);
                        }
                        intent.putExtra("can_save", true);
                        intent.putExtra("extra_large_view_params", largeViewParams);
                        intent.putExtra("position", hitIndex);
                        startActivity(intent);
                    }
                }
            } else {
                Intent intent = new Intent(this, ShareLargeViewActivity.class);
                Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, mActId);
                if (activity != null) {
                    boolean canDel = ActivityHandlerUtils.isAllowActivityDel(activity);
                    boolean canFav = ActivityHandlerUtils.isAllowActivityFavor(activity);
                    List<ActivityItem> items = LitClassUtils.filterLitItem(activity.getItemList());
                    if (!items.isEmpty()) {
                        ArrayList<LargeViewParam> params = new ArrayList<LargeViewParam>(items.size());
                        LargeViewParams largeViewParams = new LargeViewParams(params);
                        for (ActivityItem item : items) {
                            LargeViewParam param = new LargeViewParam();
                            param.gsonData = item.getData();
                            largeViewParams.add(param);
                        }
                        intent.putExtra("extra_large_view_params", largeViewParams);
                        intent.putExtra("position", hitIndex);
                        intent.putExtra("allow_delete", canDel);
                        intent.putExtra("allow_favor", canFav);
                        intent.putExtra("lit_class_id", mCid);
                        intent.putExtra("from_lit_class", true);
                        intent.putExtra("actId", mActId);
                        intent.putExtra("frommsg", mFromMsg);
                        startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
                    }
                }
            }
            logTimeLine("View_Image", mLogTrackInfo, null);
        }
    }

    @Override
    public void playVideo() {
        // Only actType 1 activities have a video, taken from the first file item and parsed lazily
        // as in saveVideo.
        if(mLitActItem.actType != 1) {
            return;
        }
        FileItem file = null;
        if(mLitActItem.fileItemList != null && !mLitActItem.fileItemList.isEmpty()) {
            file = mLitActItem.fileItemList.get(0);
        }
        if(file == null) {
            return;
        }
        if(file.fileData == null) {
            if(file.local) {
                file.fileData = FileDataUtils.createLocalFileData(file.gsonData);
            } else {
                file.fileData = FileDataUtils.createFileData(file.gsonData);
            }
        }
        if(file.fileData == null) {
            return;
        }
        logTimeLine("Click_Video", mLogTrackInfo, null);
        PlayVideoUtils.playVideo(this, mActId, 0L, file.local, file.fileData, false, false, true, this);
    }

    @Override
    public void putCustomExtras(Intent i) {
        i.putExtra("lit_class_id", mCid);
        i.putExtra("from_lit_class", true);
    }

    @Override
    public String getPageName() {
        // Screens opened from a message are logged under a separate page name.
        if(mFromMsg) {
            return "Message_Lit_Activity_Detail";
        }
        return "LitClass_Activity_Detail";
    }

    private void logTimeLine(String eventName, String logTrackInfo, HashMap<String,String> info) {
        // Every event is logged against this page's name and id.
        AliAnalytics.logActivityV3(getPageNameWithId(), eventName, logTrackInfo,info);
    }
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // Request code 8000 is handled as a storage grant for the video save that the menu could
        // not finish earlier.
        if (requestCode == 8000) {
            saveVideo();
        }
    }

    private boolean canEditByRight(int right, boolean isCreator){
        // Right 1 or 2, or being the creator, is enough. This decides deletion of non-praise
        // activities and is also part of canEditActivity.
        return right == 1 || right == 2 || isCreator;
    }
}
