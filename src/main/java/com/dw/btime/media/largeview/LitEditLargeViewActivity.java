/*
 * Shows a class album's photos and videos full screen in a pager, built from the activities that
 * LitClassMgr holds, and keeps the top bar, the "n/total" title and the owning activity's
 * description in step with the page on screen. onCreate reads the intent and calls showActivity,
 * which flattens the activities into items, selects the target item and rebuilds mediaItems and
 * mLargeViewParams in step, so mSelectedPosition indexes both. Dragging on the last page makes
 * loadMore request the next page, and the list receiver appends the new items. Share bar actions
 * arrive in onOperate. Their server replies come back through the message receivers, which rebuild
 * the list around a surviving neighbour or finish the screen.
 */
package com.dw.btime.media.largeview;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.MediaSaveHelper;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddShareRecorder;
import com.dw.btime.album.help.AlbumUtil;
import com.dw.btime.baby.ShareChooseBabyList;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.view.TextViewEx;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.LitClassCommentActivity;
import com.dw.btime.litclass.LitClassNoticeDetailActivity;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.LitClassWorkDetailActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.helper.MediaShareHelper;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to the four bar and description animations through onAnimationEnd, and to share bar
 * actions through onOperate.
 */
public class LitEditLargeViewActivity extends BaseLargeViewActivity implements
        Animation.AnimationListener, ShareMgr.OnShareViewOperateListener {
    /**
     * A bit mask read by matchesMediaType: bit 1 admits items of type 0 and bit 2 admits items of
     * type 1. With the default of 7 both pass, and with 2 only type 1 passes.
     */
    private int albumType = 0;
    private long actId;
    private long litClassId;
    /**
     * When both are -1, the local and last-upload list is used instead of a single month's list.
     * In that case requestMore sends nothing.
     */
    private int year, month;
    /**
     * Id of the activity whose description is on screen. onPhotoChanged compares it with the new
     * page's owner so the description is redrawn only when the page crosses into another activity.
     */
    private long currentActId;
    private LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
    /**
     * The single activity opened from the intent. It is used in place of per-item lookups when
     * albumReview is false, and the update receiver reloads it.
     */
    private Activity litActivity;
    /**
     * True after a settle or an idle. The idle branch calls loadMore only when a drag ends without
     * a settle, which happens when the user pulls past the last page.
     */
    private boolean scrollWaiting;
    private boolean loadingMore;
    /**
     * Id returned by requestMoreActivity. The list receiver ignores replies that carry any other
     * id.
     */
    private int requestId;
    private List<MediaItem> mediaItems;
    /**
     * Start of the current load-more sequence. handleActivityList stops re-requesting empty pages
     * once 10000 ms have passed since this time.
     */
    private long requestTime;
    /**
     * Target state of the top bar and description. onAnimationEnd and onResume apply it as the
     * final visibility.
     */
    private boolean barsVisible = true;
    private View topBar;
    private TextViewEx descView;
    private View progressView;
    /**
     * When true, items come from many activities and each item's owner is looked up by its actId.
     * When false, litActivity is used.
     */
    private boolean albumReview;
    private boolean isFav;
    private MediaShareHelper shareHelper;
    private MediaSaveHelper saveHelper;
    private AnimationSet barInAnim;
    private AnimationSet barOutAnim;
    private AnimationSet descInAnim;
    private AnimationSet descOutAnim;
    private TextView titleView;
    private Animation fadeOutAnim;
    /**
     * 3 means a page request is in flight: the progress view shows and requestMore will not send
     * another. 0 means idle.
     */
    private int loadState;
    /**
     * Set when an edit upload has started. It makes the update receiver keep the current item
     * selected instead of moving to a neighbour, and the receiver clears it afterwards.
     */
    private boolean editPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        // Lets the base class fade this screen out on swipe, which ends in alphaSlideOut.
        mNeedAlphaOut = true;
        if (saveHelper == null) {
            saveHelper = new MediaSaveHelper();
        }
        // itemId is an inherited field. In collectActivityItems a positive value is an item id and
        // zero or less is a negated index within the activity.
        itemId = getIntent().getLongExtra("itemId", 0);
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        actId = getIntent().getLongExtra("actId", 0);
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);
        albumReview = getIntent().getBooleanExtra("album_review", false);
        albumType = getIntent().getIntExtra("album_type", 7);
        // Looked up before the item list is built so that showShareBar, openActivityDetail and
        // onOperate have an activity when albumReview is false.
        litActivity = litClassMgr.findActivity(litClassId, actId);
        isFav = getIntent().getBooleanExtra("is_fav", false);

        // The edit overlay lives in a ViewStub, so every view below must be found inside the
        // inflated mEditView.
        mEditView = ((ViewStub) findViewById(R.id.vs_edit)).inflate();
        topBar = mEditView.findViewById(R.id.top_bar);
        titleView = topBar.findViewById(R.id.title);
        final View backBtn = topBar.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        final View descBtn = topBar.findViewById(R.id.btn_more);
        descBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDescription();
            }
        });
        // The description toggle is hidden for local files, the picker and events, which matches
        // the long-press rule in onImageViewLongClick.
        if (isLocalPickerOrEvent()) {
            descBtn.setVisibility(View.GONE);
        } else {
            descBtn.setVisibility(View.VISIBLE);
        }

        final View commendBtn = topBar.findViewById(R.id.btn_comment);
        commendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityDetail();
            }
        });
        // The comment button appears only when browsing an album that is not a picker, because
        // openActivityDetail needs a selected item with an owning activity.
        if (albumReview && !mIsPicker) {
            commendBtn.setVisibility(View.VISIBLE);
        } else {
            commendBtn.setVisibility(View.GONE);
        }

        descView = mEditView.findViewById(R.id.acti_des);
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressView = mEditView.findViewById(R.id.progress);
        // Must run after progressView is found, because setLoadState changes its visibility.
        setLoadState(0);
        // Used only by toggleDescription: when this fade finishes, the share bar opens.
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.timebar_translate_alpha_fade);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showShareBar();
            }
        });

        // Passing true makes showActivity call doOnNext instead of only notifying the adapter,
        // because the pager is not set up yet on first entry.
        showActivity(actId, itemId, isFav, true);
        // Built after showActivity because collectActivityItems sets mSelectedPosition. For
        // example, 12 items with the target at index 4 gives "5/12".
        final String title = (mSelectedPosition + 1) + "/" + getAdapterCount();
        titleView.setText(title);
        changeIndicatorState(false);
    }

    private boolean isLocalPickerOrEvent() {
        return mViewLocaFile || mIsPicker || mIsEvent;
    }

    @Override
    protected void onScrollStateChanged(int state) {
        // The values follow ViewPager's scroll states: 0 is idle, 1 is dragging and 2 is settling.
        switch (state) {
            case 0: // idle
                // Drag then settle then idle leaves scrollWaiting true, so nothing loads. A drag
                // on the last page that cannot settle reaches idle with it false, and that
                // triggers loadMore.
                if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1
                        && !scrollWaiting) {
                    loadMore();
                }
                // Set after the check so that a second idle without a new drag does not load
                // again.
                scrollWaiting = true;
                break;
            case 1: // dragging
                scrollWaiting = false;
                break;
            case 2: // settling
                scrollWaiting = true;
                break;
        }
    }

    private void loadMore() {
        if (loadingMore)
            return;
        // Asks the manager whether the cloud still holds activities for this class, month and
        // album type before starting the 10 s retry window.
        if (!litClassMgr.hasMoreActivityOnCloud(litClassId, year, month, albumType)) {
            return;
        }
        requestTime = System.currentTimeMillis();
        requestMore();
    }

    private void requestMore() {
        // Paging applies only to album review of a specific month. With the local and last-upload
        // list (both -1), no request is made.
        if (albumReview && (year != -1 || month != -1)) {
            // The loadState check blocks a second request while one is in flight. The list
            // receiver sets it back to 0 before handling the reply.
            if (loadState == 0) {
                requestId = litClassMgr.requestMoreActivity(litClassId, "class", year,
                        month, albumType);
                setLoadState(3);
            }
        }
    }

    private void handleActivityList(List<Activity> list) {
        // Flattens the returned activities into items, applying the same picker and media-type
        // filters as collectActivityItems.
        List<ActivityItem> itemList = new ArrayList<ActivityItem>();
        if (list != null) {
            for (Activity activity : list) {
                List<ActivityItem> items = activity.getItemList();
                if (items != null) {
                    for (ActivityItem item : items) {
                        if (item != null) {
                            // Only items that pass the same album type and picker rules as the
                            // initial list are appended. Each one is stamped with its parent
                            // activity id so paging can find the owning activity.
                            if (!(mIsPicker && (LitClassUtils.isLocal(activity)
                                    || LitClassUtils.isLocal(item)))
                                    && matchesMediaType(V.ti(item.getType(), 0))) {
                                item.setActid(activity.getActid());
                                itemList.add(item);
                            }
                        }
                    }
                }
            }
        }
        // On a non-empty page the new items are appended and the pager steps forward by one. For
        // example, at position 9 of 10 with 5 new items, the count becomes 15, the position
        // becomes 10 and the title reads "11/15".
        if (itemList.size() > 0) {
            addActivityItems(itemList, litClassId);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mSelectedPosition < getAdapterCount()) {
                mSelectedPosition++;
            }
            mViewPager.setCurrentItem(mSelectedPosition);
            final String title = (mSelectedPosition + 1) + "/" + getAdapterCount();
            titleView.setText(title);
        } else {
            // An empty page after filtering triggers another request, but only within 10 s of
            // loadMore and while the cloud reports more. This prevents endless requests through
            // months whose items are all filtered out.
            final long currentTime = System.currentTimeMillis();
            if (currentTime - requestTime >= 10000) {
                return;
            }
            if (!litClassMgr.hasMoreActivityOnCloud(litClassId, year, month, albumType)) {
                return;
            }
            requestMore();
        }
    }

    private void resetItems(List<ActivityItem> itemList, long classId) {
        // Replaces both lists with new ones instead of clearing them, so a reference held
        // elsewhere keeps the old contents. initItems is called on both branches, so an empty
        // input still rebuilds an empty pager.
        mediaItems = new ArrayList<MediaItem>();
        final List<LargeViewParam> paramList = new ArrayList<LargeViewParam>();
        mLargeViewParams = new LargeViewParams(paramList);
        if (itemList == null || itemList.isEmpty()) {
            initItems();
        } else {
            for (ActivityItem item : itemList) {
                final MediaItem mediaItem = new MediaItem(LitClassUtils.isLocal(item), item, classId);
                mediaItems.add(mediaItem);
                LargeViewParam param = new LargeViewParam();
                param.gsonData = item.getData();
                // mineType is 1 only for type 1. Any other type, including null, gives 0.
                param.mineType = item.getType() != null &&
                        item.getType() == 1 ? 1 : 0;
                paramList.add(param);
            }
            initItems();
        }
    }

    /**
     * Appends items without rebuilding. Items that are null or have empty data are skipped for
     * every list together, so each accepted item adds exactly one param, one file item and one
     * media item.
     */
    public void addActivityItems(List<ActivityItem> itemList, long classId) {
        if (mediaItems == null)
            mediaItems = new ArrayList<MediaItem>();
        if (mLargeViewParams == null) {
            mLargeViewParams = new LargeViewParams(new ArrayList<LargeViewParam>());
        }
        if (itemList != null) {
            for (int index = 0; index < itemList.size(); index++) {
                ActivityItem item = itemList.get(index);
                if (item != null && !TextUtils.isEmpty(item.getData())) {
                    LargeViewParam param = new LargeViewParam();
                    param.gsonData = item.getData();
                    param.mineType = item.getType() != null &&
                            item.getType() == 1 ? 1 : 0;
                    mLargeViewParams.add(param);
                    // The FileItem index is the param's position in mLargeViewParams, so appended
                    // items keep numbering after the params that existed before this call.
                    FileItem fileItem = makeFileItem(param, mLargeViewParams.size() - 1);
                    if (mFileItemList == null)
                        mFileItemList = new ArrayList<FileItem>();
                    mFileItemList.add(fileItem);
                    mediaItems.add(new MediaItem(LitClassUtils.isLocal(item), item, classId));
                }
            }
        }
    }


    /**
     * Only code 3 shows the progress view. Every other code hides it.
     */
    private void setLoadState(int code) {
        loadState = code;
        if (loadState == 3) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    private void showShareBar() {
        Activity activity;
        // In album review the shared activity is the owner of the item on screen. Otherwise it is
        // the single activity from the intent. With no activity found, no bar is shown.
        if (albumReview) {
            if (mediaItems == null || mSelectedPosition < 0 ||
                    mSelectedPosition >= mediaItems.size()) {
                return;
            }
            MediaItem mediaItem = mediaItems.get(mSelectedPosition);
            if (mediaItem == null) {
                return;
            }
            activity = litClassMgr.findActivity(litClassId, mediaItem.actId);
        } else {
            activity = litActivity;
        }
        if (activity == null) {
            return;
        }
        // The helper is created once and reused for every later share bar. onDestroy releases it.
        if (shareHelper == null) {
            shareHelper = new MediaShareHelper(this, getPageNameWithId());
            shareHelper.setOnShareViewOperateListener(this);
        }
        MediaShareHelper.MediaShareConfig config = new MediaShareHelper.MediaShareConfig();
        config.mMediaItem = mediaItems.get(mSelectedPosition);
        config.mFileItem = getCurrentItem();
        config.mLitActi = activity;
        config.mIsFavored = isFavored();
        shareHelper.showShareBar(config, true, true);
    }

    private void updateDescView(Activity activity) {
        // Clearing the text matters: showBarsAndDescription and onAnimationEnd check whether the
        // text is empty to decide whether the description may reappear.
        if (activity == null || TextUtils.isEmpty(activity.getDes()) || mIsPicker) {
            descView.setText("");
            descView.setVisibility(View.INVISIBLE);
        } else {
            setDescText(activity);
            // Follows the current bar state, so a description that changes while the bars are
            // hidden stays hidden.
            if (barsVisible) {
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setDescText(Activity activity) {
        try {
            // Scrolls back to the top first, because the view scrolls and would otherwise keep the
            // previous description's offset.
            descView.scrollTo(0, 0);
            final CharSequence text = SmileyParser.getInstance().addSmileySpans(this,
                    activity.getDes().trim(), false);
            descView.setText(text);
        } catch (Exception ex) {

        }
    }

    private boolean isFavored() {
        // Uses the actId field, which onPhotoChanged moves to the shown page's activity, together
        // with the shown item's id.
        return litClassMgr.isFavor(litClassId, actId, getCurrentItemId());
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // Returns the activity id the user ended on, which may differ from the one in the launch
        // intent after paging across activities.
        intent.putExtra("actId", actId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onImageViewLongClick() {
        super.onImageViewLongClick();
        // A long press toggles the description only when the description button is shown and in
        // album review.
        if (!isLocalPickerOrEvent() && albumReview) {
            toggleDescription();
        }
    }

    public static long getSelectingDate(HashMap<String, Long> selectingDate, String dateString) {
        // Returns the stored value for the key, or the current time when the map is null or lacks
        // the key.
        final long defaultValue = System.currentTimeMillis();
        if (selectingDate == null || !selectingDate.containsKey(dateString))
            return defaultValue;
        else {
            return selectingDate.get(dateString);
        }
    }

    private void showActivity(long actid, long targetItemId, boolean isFav,
                              boolean needRefreshPager) {
        // Rebuilds every item from the manager's current lists, then refreshes the pager. Callers
        // after a delete or update pass false, so only the adapter is notified.
        final List<ActivityItem> items = collectActivityItems(actid, targetItemId, isFav);
        resetItems(items, litClassId);
        if (needRefreshPager) {
            doOnNext();
        } else if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        Activity currentActivity = litClassMgr.findActivity(litClassId, actid);
        // If actid is not found, for example 0 after the last item was deleted, the description
        // falls back to the first activity of the same source list. That activity becomes
        // currentActId.
        if (currentActivity == null) {
            List<Activity> activityList;
            if (isFav) {
                activityList = litClassMgr.getFavActivityList(litClassId);
            } else if (year == -1 && month == -1) {
                activityList = litClassMgr.getLocalAndLastUploadActivityList(litClassId, albumType);
            } else {
                activityList = litClassMgr.getActivityList(litClassId, year, month, albumType);
            }
            if (activityList != null && activityList.size() > 0) {
                currentActivity = activityList.get(0);
                if (currentActivity.getActid() != null) {
                    currentActId = currentActivity.getActid();
                }
            }
        } else {
            currentActId = actid;
        }
        // Runs on both paths. A null activity clears and hides the description.
        updateDescView(currentActivity);
    }

    /**
     * Walks the source list in order and keeps items that are not local in picker mode, are
     * favourites when isFav is set, and pass the media-type mask. Each kept item is stamped with
     * its activity id.
     */
    private List<ActivityItem> collectActivityItems(long actid, long targetItemId, boolean isFav) {
        final List<Activity> datalist = setIndicatorVisible(isFav);
        final List<ActivityItem> ret = new ArrayList<ActivityItem>();
        if (datalist != null) {
            for (Activity activity : datalist) {
                if (activity == null || (mIsPicker && LitClassUtils.isLocal(activity))) {
                    continue;
                }
                final long tmpActid = V.tl(activity.getActid());
                List<ActivityItem> list = activity.getItemList();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        ActivityItem item = list.get(i);
                        final long tmpItemId = V.tl(item.getItemid());
                        // In favourite mode only items the manager marks as favourite are kept.
                        // Others are skipped before the selection check, so they cannot be
                        // selected.
                        if (isFav && !litClassMgr.isFavor(litClassId, tmpActid, tmpItemId)) {
                            continue;
                        }
                        if (mIsPicker && LitClassUtils.isLocal(item)) {
                            continue;
                        }
                        final int type = V.ti(item.getType(), 0);
                        if (!matchesMediaType(type)) {
                            continue;
                        }
                        // The selection is recorded as the item's index in the filtered result. If
                        // nothing matches, mSelectedPosition keeps its previous value.
                        if (tmpActid == actid) {
                            if (targetItemId > 0) {
                                if (item.getItemid() != null && item.getItemid() == targetItemId) {
                                    mSelectedPosition = ret.size();
                                }
                            } else {
                                // A non-positive target is a negated raw index. For example, -2
                                // selects the item at i == 2, counted before filtering, and 0
                                // selects the first item. If the item at that index was filtered
                                // out, nothing is selected.
                                if (i == (-targetItemId)) {
                                    mSelectedPosition = ret.size();
                                }
                            }
                        }
                        item.setActid(tmpActid);
                        ret.add(item);
                    } // end of loop for activity.
                } // end of if list is null
            } // end of loop for data list.
        }
        return ret;
    }

    private List<Activity> setIndicatorVisible(boolean isFav) {
        // Chooses the source list: favourites, the local and last-upload list when year and month
        // are both -1, or the list for one month. showActivity's fallback applies the same rule.
        final List<Activity> datalist;
        if (isFav) {
            datalist = litClassMgr.getFavActivityList(litClassId);
        } else if (year == -1 && month == -1) {
            datalist = litClassMgr.getLocalAndLastUploadActivityList(litClassId, albumType);
        } else {
            datalist = litClassMgr.getActivityList(litClassId, year, month, albumType);
        }
        return datalist;
    }

    private boolean matchesMediaType(int type) {
        // For example, with albumType 5 (binary 101) bit 1 is set and bit 2 is clear, so photos of
        // type 0 pass and type 1 items do not.
        return ((albumType & 1) == 1 && type == 0) ||
                ((albumType & 2) == 2 && type == 1);
    }

    @Override
    protected void onPhotoChanged(int position) {
        // The title is updated before the local-file return, so the counter still changes when
        // local files are viewed.
        final String title = (mSelectedPosition + 1) + "/" + getAdapterCount();
        titleView.setText(title);
        if (mViewLocaFile) {
            return;
        }
        if (mediaItems == null || mediaItems.isEmpty() || mediaItems.size() <= position) {
            return;
        }
        MediaItem mediaItem = mediaItems.get(position);
        if (mediaItem != null) {
            // The description is redrawn only when the page moves into another activity. actId
            // also moves, so later likes, edits and the finish result target that activity.
            if (currentActId != mediaItem.actId) {
                currentActId = mediaItem.actId;
                Activity currentActivity = litClassMgr.findActivity(litClassId, mediaItem.actId);
                updateDescView(currentActivity);
                if (currentActivity != null && currentActivity.getActid() != null) {
                    actId = currentActivity.getActid();
                }
            }
        }
    }

    @Override
    public void onImageViewClick() {
        // A tap flips between hiding and showing the bar and description. Each direction animates
        // only the views that need to change.
        if (barsVisible) {
            hideBarsAndDescription();
        } else {
            showBarsAndDescription();
        }
    }

    @Override
    public void onVideoClick() {
        // mFileItemList is indexed by the same mSelectedPosition as mediaItems.
        FileItem fileItem = mFileItemList.get(mSelectedPosition);
        if (fileItem != null) {
            playVideo(fileItem);
        }
    }

    private void playVideo(FileItem fileItem) {
        // Only items marked as video that carry file data start playback. Other items are ignored.
        if (fileItem.isVideo && fileItem.fileData != null) {
            PlayVideoUtils.playVideo(this, actId, 0L, fileItem.local, fileItem.fileData,
                    false, false, true, this);
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {
        // Adds the class id and a class flag to intents the base class builds, so the receiving
        // screen knows the items belong to a class album.
        super.putCustomExtras(intent);
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("from_lit_class", true);
    }

    private void hideBarsAndDescription() {
        // The flag is set before the animations start because onAnimationEnd reads it to choose
        // the final visibility.
        barsVisible = false;
        initAnimations();
        // Cancels any running in-animation so its end callback cannot leave the views visible.
        topBar.clearAnimation();
        descView.clearAnimation();
        // Only views that are currently visible are animated out, so an already hidden description
        // does not flash.
        if (isVisible(topBar)) {
            topBar.startAnimation(barOutAnim);
        }
        if (isVisible(descView)) {
            descView.startAnimation(descOutAnim);
        }
    }

    private void showBarsAndDescription() {
        barsVisible = true;
        initAnimations();
        topBar.clearAnimation();
        descView.clearAnimation();
        if (!isVisible(topBar)) {
            topBar.startAnimation(barInAnim);
        }
        // The description animates in only when it has text, so an empty one stays hidden.
        if (!isVisible(descView) && !TextUtils.isEmpty(descView.getText().toString())) {
            descView.startAnimation(descInAnim);
        }
    }

    /**
     * Builds each of the four sets once and keeps it for reuse. Every set runs for 200 ms, and
     * each reports to this activity so onAnimationEnd can apply the final state.
     */
    private void initAnimations() {
        if (barInAnim == null) {

            barInAnim = new NoBoundsAnimationSet();
            barInAnim.setInterpolator(new AccelerateInterpolator());
            barInAnim.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            // The Y offset starts at -1 of the view's own height, so the bar slides down from
            // above the screen while fading in.
            barInAnim.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f));

            barInAnim.setDuration(200);
            barInAnim.setAnimationListener(this);
        }

        if (descInAnim == null) {

            descInAnim = new NoBoundsAnimationSet();
            descInAnim.setInterpolator(new AccelerateInterpolator());
            descInAnim.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            // The Y offset starts at +1 of the view's own height, so the description rises from
            // below.
            descInAnim.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f));

            descInAnim.setDuration(200);
            descInAnim.setAnimationListener(this);
        }

        if (barOutAnim == null) {

            barOutAnim = new NoBoundsAnimationSet();
            barOutAnim.setInterpolator(new AccelerateInterpolator());
            barOutAnim.addAnimation(new AlphaAnimation(1.0f, 0.0f));
            // The reverse of barInAnim: it moves the bar up by its own height while fading out.
            barOutAnim.addAnimation( new NoBoundsTranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f));

            barOutAnim.setDuration(200);
            barOutAnim.setAnimationListener(this);
        }

        if (descOutAnim == null) {

            descOutAnim = new NoBoundsAnimationSet();
            descOutAnim.setInterpolator(new AccelerateInterpolator());
            descOutAnim.addAnimation(new AlphaAnimation(1.0f, 0.0f));
            // The reverse of descInAnim: it moves the description down by its own height while
            // fading out.
            descOutAnim.addAnimation( new NoBoundsTranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f));

            descOutAnim.setDuration(200);
            descOutAnim.setAnimationListener(this);
        }

    }

    private static boolean isVisible(View view) {
        // A null view counts as not visible, and so does INVISIBLE or GONE.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private void toggleDescription() {
        if (descView != null) {
            // A visible description fades out and stays hidden, and fadeOutAnim's end callback
            // then opens the share bar. A hidden one opens the share bar at once.
            if (isVisible(descView)) {
                // Marks the bars as hidden so that a later onAnimationEnd or onResume does not
                // bring the description back.
                barsVisible = false;
                descView.clearAnimation();
                descView.startAnimation(fadeOutAnim);
                descView.setVisibility(View.INVISIBLE);
            } else {
                showShareBar();
            }
        }
    }

    @Override
    protected boolean needInit() {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns true for every key-up, consuming them. The back key is handled in onKeyDown.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the bar state on return, since views may have been reset while the screen was
        // away.
        if (barsVisible) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.INVISIBLE);
            descView.setVisibility(View.INVISIBLE);
        }
    }

    private void openActivityDetail() {
        // Without a selected item there is no activity id to open, so nothing happens.
        if (mediaItems == null || mSelectedPosition < 0 ||
                mSelectedPosition >= mediaItems.size()) {
            return;
        }
        MediaItem mediaItem = mediaItems.get(mSelectedPosition);
        if (mediaItem == null) {
            return;
        }
        // The target screen depends on what getLitActiItem finds in litActivity for 4 or 7. The
        // activity id sent, however, is that of the shown item.
        boolean isNotice = litActivity != null
                && LitClassUtils.getLitActiItem(litActivity.getItemList(), 4) != null;
        boolean isWork = litActivity != null
                && LitClassUtils.getLitActiItem(litActivity.getItemList(), 7) != null;
        Intent intent;
        if (isNotice) {
            intent = new Intent(LitEditLargeViewActivity.this, LitClassNoticeDetailActivity.class);
        } else if (isWork) {
            intent = new Intent(LitEditLargeViewActivity.this, LitClassWorkDetailActivity.class);
        } else {
            intent = new Intent(LitEditLargeViewActivity.this, LitClassCommentActivity.class);
            intent.putExtra("from_lit_class", true);
        }
        intent.putExtra("lit_class_id", litClassId);
        intent.putExtra("actId", mediaItem.actId);
        intent.putExtra("from_album", true);
        startActivity(intent);
    }
    protected void editPhoto(String photoPath, String extInfo) {
        // The third value parsed from the extra info is the index of the edited param. If the
        // array is too short, the caught exception leaves -1 and nothing is updated.
        long[] extArray = mAddPhotoHelper.parseBCameraExtInfo(extInfo);
        if (extArray != null) {
            int index = -1;
            try {
                index = (int) extArray[2];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The same index is applied to the params, the file items and the media items, which
            // relies on those lists being aligned.
            if (mLargeViewParams != null && (index >= 0 && index < mLargeViewParams.size())) {
                mLargeViewParams.updateFilePath(index, photoPath);
                updateFileItem(photoPath, index);
                replaceMediaItem(photoPath, index);
            }
        }
    }

    private void updateFileItem(String photoPath, int index) {
        if (mFileItemList != null && !mFileItemList.isEmpty()
                && !TextUtils.isEmpty(photoPath)) {
            FileItem fileItem = (index >= 0 && index < mFileItemList.size()) ?
                    mFileItemList.get(index) : null;
            if (fileItem != null) {
                // Marks the item as local and points its url and cache at the new file. File data
                // and uri are cleared so the view loads the edited path instead of the old remote
                // file.
                fileItem.local = true;
                fileItem.url = photoPath;
                fileItem.cachedFile = photoPath;
                fileItem.fileData = null;
                fileItem.uri = null;
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void replaceMediaItem(String cachedFile, int position) {
        if (TextUtils.isEmpty(cachedFile)) {
            return;
        }
        if (mediaItems != null && position >= 0 && position < mediaItems.size()) {
            // Swaps in a media item built only from the edited file's path, keeping the list's
            // size and order.
            mediaItems.set(position, new MediaItem(cachedFile));
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Shared by all four animations. The final visibility comes from barsVisible, not from
        // which animation ended, and an empty description stays invisible.
        if (barsVisible) {
            topBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(descView.getText().toString())) {
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.INVISIBLE);
            }
        } else {
            topBar.setVisibility(View.INVISIBLE);
            descView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onOperate(int type) {
        MediaItem mediaItem;
        // Outside album review mediaItem stays null, so the edit (104) and original (105) actions
        // do nothing there.
        if (albumReview) {
            mediaItem = mediaItems.get(mSelectedPosition);
            if (mediaItem == null) {
                return;
            }
        } else {
            LitClassUtils.getLitActiItem(litActivity.getItemList(), 1);
            mediaItem = null;
        }
        switch (type) {
            // 101 toggles the like, 11 opens the baby list for sharing, 102 saves, 103 asks before
            // deleting, 104 opens the photo editor and 105 opens the original file.
            case 101: {
                onLikeClick();
                break;
            }
            case 11: {
                final Intent intent = new Intent(this, ShareChooseBabyList.class);
                intent.putExtra("from_activity_share", true);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST);
                break;
            }
            case 102: {
                // The save runs here only when checkStoragePermission returns false.
                // onStoragePermissionGranted also calls saveCurrentMedia.
                if (!PermissionHelper.checkStoragePermission(this)) {
                    saveCurrentMedia();
                }
                break;
            }
            case 103: {
                confirmDelete();
                break;
            }
            case 104: {
                if (mediaItem != null && mediaItem.fileData instanceof FileData) {
                    try {
                        // urls[1] and urls[0] are passed to the editor in that order. Any failure
                        // is only printed.
                        String[] urls = ImageUrlUtil.getFileUrl((FileData)mediaItem.fileData);
                        if (urls != null) {
                            mAddPhotoHelper.editPhotoFromBPModule(litClassId, mediaItem.actId,
                                    mediaItem.itemId, urls[1], urls[0], 0, 0,
                                    "timeline_edit", null);
                        }
                    }catch (Exception e) {e.printStackTrace();}
                }
                break;
            }
            case 105: {
                if (mediaItem != null && mediaItem.fileData instanceof FileData) {
                    try {
                        FileData fileData = (FileData)mediaItem.fileData;
                        mAddPhotoHelper.toOriginFile(fileData.getFid(), fileData.getSecret(), 0L, 0L);
                    }catch (Exception e) {e.printStackTrace();}
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void onLikeClick() {
        // Items still marked local cannot be liked, and a tip is shown instead.
        if (isCurrentUploading()) {
            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
            return;
        }
        // Like and unlike replies arrive through the like/add and like/del receivers, which show
        // the result and refresh the album list.
        if (isFavored()) {
            requestUnlike();
        } else {
            requestLike();
        }
    }

    private void requestLike() {
        final MediaItem mediaItem = mediaItems.get(mSelectedPosition);
        long itemId = 0;
        long actiTime = 0;
        if (mediaItem != null) {
            itemId = mediaItem.itemId;
            // The activity time is sent with the like. It stays 0 when the activity is not found
            // or has no time.
            Activity activity = litClassMgr.findActivity(litClassId, actId);
            if (activity != null && activity.getActiTime() != null) {
                actiTime = activity.getActiTime();
            }
        }
        litClassMgr.requestLikeActivity(litClassId, actId, itemId, actiTime);
    }

    private void requestUnlike() {
        litClassMgr.requestUnLikeActivity(litClassId, actId, getCurrentItemId());
    }

    private long getCurrentItemId() {
        // A null item gives item id 0.
        final MediaItem mediaItem = mediaItems.get(mSelectedPosition);
        return mediaItem != null ? mediaItem.itemId : 0;
    }

    private boolean isCurrentUploading() {
        final MediaItem mediaItem = mediaItems.get(mSelectedPosition);
        if (mediaItem == null) {
            return false;
        }
        // The local flag of the shown item counts as still uploading.
        return mediaItem.local;
    }

    private void confirmDelete() {
        final MediaItem mediaItem = mediaItems.get(mSelectedPosition);
        if (mediaItem == null) {
            return;
        }
        String textInfo = "";
        // Type 0 uses prompt variant 1 and type 1 uses variant 2. Any other type leaves the prompt
        // empty.
        if (mediaItem.type == 0) {
            textInfo = CommonUI.getDeleteLitActPrompt(this, litClassId, actId, 1);
        } else if (mediaItem.type == 1) {
            textInfo = CommonUI.getDeleteLitActPrompt(this, litClassId, actId, 2);
        }
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                textInfo, R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteCurrentActivity();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                }
        );
    }

    private boolean deleteCurrentActivity() {
        final MediaItem mediaItem = mediaItems.get(mSelectedPosition);
        if (mediaItem == null) {
            return false;
        }
        // Without a network an error is shown and nothing is sent.
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, 200);
            return false;
        }
        // The wait dialog opens only when the base class accepted the request. The delete and
        // update receivers both close it.
        if (deleteOrUpdatePhotoLitActivity((FileData) getCurrentFileData(),
                litClassId, mediaItem.actId)) {
            showWaitDialog();
            return true;
        }
        return false;
    }

    private void saveCurrentMedia() {
        final MediaItem mediaItem = mediaItems.get(mSelectedPosition);
        if (mediaItem == null) {
            return;
        }
        if (saveHelper != null) {
            // Type 1 is saved as video and every other type as a photo. The local flag tells the
            // helper whether the data is on the device.
            if (mediaItem.type == 1) {
                saveHelper.saveVideo(this, mediaItem.local, getCurrentFileData());
            } else {
                saveHelper.savePhoto(this, mediaItem.local, getCurrentFileData());
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/litclass/acti/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A reply without an id, or with another id, is not for this screen's load-more
                // request.
                int tmpRequestId = msg.getData().getInt("requestId", 0);
                if (tmpRequestId == 0)
                    return;
                if (tmpRequestId == requestId) {
                    // Resetting the state first lets handleActivityList's retry pass requestMore's
                    // loadState check.
                    setLoadState(0);
                    if (BaseActivity.isMessageOK(msg)) {
                        AlbumUtil.sendRefreshAlbumList();
                        // The reply's activities go through the same filters as the initial list
                        // before they are appended.
                        ActivityListRes res = (ActivityListRes) msg.obj;
                        List<Activity> activities = res.getActivities();
                        handleActivityList(activities);
                    } else if (BaseActivity.isMessageError(msg)) {
                        CommonUI.showError(LitEditLargeViewActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/item/like/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    AlbumUtil.sendRefreshAlbumList();
                    CommonUI.showTipInfo(LitEditLargeViewActivity.this, R.string.favorite_add);
                } else {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        CommonUI.showError(LitEditLargeViewActivity.this,
                                BaseActivity.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(LitEditLargeViewActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/item/like/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    AlbumUtil.sendRefreshAlbumList();
                    CommonUI.showTipInfo(LitEditLargeViewActivity.this, R.string.favorite_remove);
                } else {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        CommonUI.showError(LitEditLargeViewActivity.this,
                                BaseActivity.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(LitEditLargeViewActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (albumReview) {
                        MediaItem currentItem;
                        // Before rebuilding, a neighbour is picked as the new target: the previous
                        // item when the deleted one was last, otherwise the next one.
                        if (mSelectedPosition >= mediaItems.size() - 1) {
                            currentItem = getPreviousItem();
                        } else {
                            currentItem = getNextItem();
                        }
                        long targetActId = 0;
                        long targetItemId = 0;
                        if (currentItem != null) {
                            targetActId = currentItem.actId;
                            targetItemId = currentItem.itemId;
                        }
                        showActivity(targetActId, targetItemId, isFav, false);
                        // If the rebuilt list is empty, the screen closes and returns actId.
                        if (mediaItems.size() <= 0) {
                            finishWithResult();
                            return;
                        }
                        if (titleView != null) {
                            final String title;
                            // Clamps the counter when the selection ran past the end. For example,
                            // 3 items left with position 3 gives "3/3".
                            if (mSelectedPosition >= mediaItems.size()) {
                                title = mediaItems.size() + "/" + mediaItems.size();
                            } else {
                                title = (mSelectedPosition + 1) + "/" + mediaItems.size();
                            }
                            titleView.setText(title);
                        }
                    } else {
                        // Without album review the whole screen showed one activity, so the caller
                        // is told it was deleted.
                        Intent intent = new Intent();
                        intent.putExtra("act_delete", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    CommonUI.showError(LitEditLargeViewActivity.this, msg.arg1);
                }
            }
        });
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                if (BaseActivity.isMessageOK(msg)) {
                    if (albumReview) {
                        MediaItem currentItem;
                        // After an edit the same item stays selected. After any other update the
                        // neighbour rule used by the delete receiver applies.
                        if (editPending) {
                            currentItem = mediaItems.get(mSelectedPosition);
                        } else if (mSelectedPosition >= mediaItems.size() - 1) {
                            currentItem = getPreviousItem();
                        } else {
                            currentItem = getNextItem();
                        }
                        long targetActId = 0;
                        long targetItemId = 0;
                        if (currentItem != null) {
                            targetActId = currentItem.actId;
                            targetItemId = currentItem.itemId;
                        }
                        showActivity(targetActId, targetItemId, isFav, false);
                        if (mediaItems.size() <= 0) {
                            finishWithResult();
                            return;
                        }
                        if (titleView != null) {
                            final String title;
                            if (mSelectedPosition >= mediaItems.size()) {
                                title = mediaItems.size() + "/" + mediaItems.size();
                            } else {
                                title = (mSelectedPosition + 1) + "/" + mediaItems.size();
                            }
                            titleView.setText(title);
                        }
                    } else {
                        // Reloads the single activity named in the reply and keeps only its type 0
                        // items. An empty result closes the screen.
                        long actid = bundle.getLong("actid", 0);
                        litActivity = litClassMgr.findActivity(litClassId, actid);
                        List<ActivityItem> list = null;
                        List<ActivityItem> activityItemList = null;
                        try {
                            activityItemList = litActivity.getItemList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (activityItemList != null) {
                            for (int i = 0; i < activityItemList.size(); i++) {
                                ActivityItem item = activityItemList.get(i);
                                if (item != null && item.getType() != null &&
                                        item.getType() == 0) {
                                    if (list == null) {
                                        list = new ArrayList<>();
                                    }
                                    list.add(item);
                                }
                            }
                        }
                        if (list != null) {
                            // Clamps the selection into the shorter list. For example, position 4
                            // with 3 photos left becomes 2, and the title reads "3/3".
                            if (mSelectedPosition >= list.size()) {
                                mSelectedPosition = list.size() - 1;
                            }
                            if (mSelectedPosition < 0) {
                                mSelectedPosition = 0;
                            }
                            resetItems(list, litClassId);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            if (titleView != null) {
                                final String title = (mSelectedPosition + 1) + "/" + mediaItems.size();
                                titleView.setText(title);
                            }
                        } else {
                            finish();
                        }
                    }
                }
                // Cleared after every update reply, successful or not, so the next reply uses the
                // neighbour rule again.
                editPending = false;
            }
        });
    }

    private MediaItem getPreviousItem() {
        // Returns the item just before the selection, clamped into range. Position 0 yields the
        // first item and a position past the end yields the last.
        int position = mSelectedPosition - 1;
        MediaItem currentItem;
        if (position >= 0 && position < mediaItems.size()) {
            currentItem = mediaItems.get(position);
        } else if (position < 0) {
            currentItem = mediaItems.get(0);
        } else if (position >= mediaItems.size()) {
            currentItem = mediaItems.get(mediaItems.size() - 1);
        } else {
            currentItem = null;
        }
        return currentItem;
    }

    private MediaItem getNextItem() {
        // Returns the item just after the selection, clamped the same way. At the last position it
        // yields the last item.
        int position = mSelectedPosition + 1;
        MediaItem currentItem;
        if (position >= 0 && position < mediaItems.size()) {
            currentItem = mediaItems.get(position);
        } else if (position < 0) {
            currentItem = mediaItems.get(0);
        } else if (position >= mediaItems.size()) {
            currentItem = mediaItems.get(mediaItems.size() - 1);
        } else {
            currentItem = null;
        }
        return currentItem;
    }

    @Override
    public void onEditPhoto(String photoPath, String extInfo) {
        // A local file is edited in place in the lists. Otherwise the edit is uploaded as an
        // activity update, and the update receiver later rebuilds the pager.
        if (mViewLocaFile) {
            editPhoto(photoPath, extInfo);
        } else {
            editPending = mAddPhotoHelper.editLitActivityFromBCamera(photoPath, 0, 0, 0L,
                    extInfo, false);
            // While the upload runs, the list is rebuilt around the current item so it stays
            // selected.
            if (editPending) {
                long targetActId = 0;
                long targetItemId = 0;
                MediaItem currentItem = mediaItems.get(mSelectedPosition);
                if (currentItem != null) {
                    targetActId = currentItem.actId;
                    targetItemId = currentItem.itemId;
                }
                showActivity(targetActId, targetItemId, isFav, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The original file is returned under the extra "filedate" and sent as a rollback edit for
        // the current item. Any failure is swallowed.
        if (requestCode == CommonUI.REQUEST_CODE_TO_ORIGINAL_FILE) {
            if (data != null) {
                FileData fileData = (FileData) data.getSerializableExtra("filedate");
                try {
                    MediaItem currentItem = mediaItems.get(mSelectedPosition);
                    if (currentItem != null) {
                        editPending = mAddPhotoHelper.editLitActivityFromRollBack(fileData, litClassId,
                                actId, currentItem.itemId, false);
                        if (editPending) {
                            showWaitDialog();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // The chosen baby id defaults to 0 when no data comes back.
            long bid = 0;
            if (data != null) {
                bid = data.getLongExtra("bid", 0);
            }
            Intent intent = new Intent(this, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", bid);
            intent.putExtra("from_lit_class", true);
            MediaItem currentItem = null;
            Activity currentActivity;
            boolean isVideo = false;
            if (albumReview) {
                currentItem = mediaItems.get(mSelectedPosition);
                if (currentItem == null) {
                    return;
                }
                isVideo = currentItem.type == 1;
                currentActivity = litClassMgr.findActivity(litClassId, currentItem.actId);
            } else {
                isVideo = LitClassUtils.getLitActiItem(litActivity.getItemList(), 1) != null;
                currentActivity = litActivity;
            }
            // The timeline share type is 2 for video and 1 for photo. Without album review, the
            // type depends on whether getLitActiItem finds anything for 1 in litActivity.
            int type = isVideo ? 2 : 1;
            intent.putExtra("timeline_share_type", type);
            intent.putExtra("itemId", currentItem != null ? currentItem.itemId : 0);
            intent.putExtra("activity_content", currentActivity);
            startActivityForResult(intent, CommonUI.REQUEST_CODE_SHARE_TO_TIMELNE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also returns actId, so the caller learns which activity the user ended on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper created lazily in showShareBar.
        if (shareHelper != null) {
            shareHelper.destroy();
            shareHelper = null;
        }
    }

    @Override
    protected void alphaSlideOut() {
        // The swipe-out finish also returns actId, then replaces the exit transition with the
        // gallery slide-out animation.
        finishWithResult();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    /**
     * Translation that reports no bounds change, only a matrix change.
     */
    static class NoBoundsTranslateAnimation extends TranslateAnimation {
        public NoBoundsTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                   int fromYType, float fromYValue, int toYType, float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue,
                    fromYType, fromYValue, toYType, toYValue);
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }

    /**
     * Animation set that reports no bounds change, only a matrix change.
     */
    static class NoBoundsAnimationSet extends AnimationSet {
        NoBoundsAnimationSet() {
            super(false);
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }

    @Override
    public String getPageName() {
        // Name used for this page, including in the name given to the share helper.
        return "Album_Photo_Largeview";
    }

    @Override
    protected void onStoragePermissionGranted() {
        // Completes a save deferred by the save action when storage permission was not yet
        // available.
        saveCurrentMedia();
    }
}
