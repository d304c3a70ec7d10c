/*
 * Builds a full-screen pager of photo and video pages in code: a black FrameLayout holding an
 * ExtendedViewPager, a page count at the top, a row of dots at the bottom and three ViewStubs.
 * onCreate reads the launch flags and calls initLargeViewParams. Unless needInit says otherwise,
 * initItems then turns each param into a FileItem, and doOnNext binds the adapter and moves to
 * mSelectedPosition. The page change listener keeps mSelectedPosition, the count and the dots in
 * step and calls the hooks. Taps, slide-outs and the back key end in back(), a long press leads to
 * the save path, and two helpers take one file out of a timeline or class activity.
 */
package com.dw.btime.media.largeview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.MediaSaveHelper;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.view.ExtendedViewPager;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.OnPhotoEditListener;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.SlideOutLayout;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Full-screen pager over photos and videos. Opened directly it shows the files of the
 * "extra_large_view_params" extra from "position", and saves one on a long press when
 * "can_save" is set. Subclasses add their bars (the vs_delete, vs_edit and vs_media_picker stubs)
 * and override the hooks: needInit, initLargeViewParams, doOnNext, onPhotoChanged,
 * onScrollStateChanged, onImageViewClick, onImageViewLongClick, onVideoClick, back,
 * alphaSlideOut, putCustomExtras, loadImage, onStoragePermissionGranted, onEditPhoto.
 */
public class BaseLargeViewActivity extends BaseActivity implements PhotoView.OnPhotoViewListener,
        SlideOutLayout.OnSlideOutListener, OnPhotoEditListener, PlayVideoUtils.OnPlayVideoCustomIntent {

    /**
     * Source of the pages built by initItems; when it is null the page list stays empty.
     */
    protected LargeViewParams mLargeViewParams;
    /**
     * The pages in pager order: index i is pager position i, and the adapter, getCurrentItem and
     * the count all read this list.
     */
    protected List<FileItem> mFileItemList;
    /**
     * The page shown: it starts from the "position" extra, doOnNext resets it to 0 when it is out
     * of range, each page selection updates it, and back() returns it.
     */
    protected int mSelectedPosition;
    protected ViewPager mViewPager;
    protected LargeViewAdapter mAdapter;
    protected AddPhotoHelper mAddPhotoHelper;
    protected View mDeleteView;
    protected View mEditView;
    protected View mPickerView;
    protected LinearLayout mIndicator;
    protected TextView mThumbNumTv;
    private boolean mIndicatorWanted = true; // false once the page that extends this one hides the count and dots
    protected int mState;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected long mBid;
    protected long itemId;
    protected int mMaxPhotos;
    protected int mMinPhotos = -1;
    protected boolean mViewLocaFile;
    protected boolean mIsPicker;
    protected boolean mIsEvent;
    protected boolean mIsFromWorksUploadList;
    protected boolean mFromCommunity;
    protected boolean mFromTimeLine;
    protected boolean mFromLocalTimeLine;
    protected boolean mFromMsg;
    /**
     * True when dragging a photo away closes the screen with the slide-out animation.
     */
    protected boolean mNeedAlphaOut;

    private FrameLayout mRootView;
    /**
     * Set from "can_save"; only the long press reads it.
     */
    private boolean mCanSave;
    /**
     * Created on the first save and reused after that.
     */
    private MediaSaveHelper mSaveHelper;

    /**
     * @return true when, apart from the items that only say what the post is (type 3 praise,
     *         4 notice, 7 homework), a class activity has no items left
     */
    public static boolean isOnlyPraiseWorkNotice(List<ActivityItem> items) {
        if (items != null) {
            for (ActivityItem item : items) {
                // Null items and items without a type are skipped and do not count as content, so
                // a null or empty list returns true.
                if (item == null || item.getType() == null) {
                    continue;
                }
                int type = item.getType();
                // The first item of any other type returns false at once.
                if (type != 3 && type != 4 && type != 7) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mScreenHeight = ScreenUtils.getScreenHeight(this);
        // The starting page; doOnNext checks it against the page count.
        mSelectedPosition = intent.getIntExtra("position", 0);
        mBid = intent.getLongExtra("bid", 0);
        mCanSave = intent.getBooleanExtra("can_save", false);
        mFromCommunity = intent.getBooleanExtra("from_community", false);
        mFromTimeLine = intent.getBooleanExtra("from_timeline", false);
        mFromLocalTimeLine = intent.getBooleanExtra("from_local_timeline", false);
        mFromMsg = intent.getBooleanExtra("from_msg", false);
        mIsFromWorksUploadList = intent.getBooleanExtra("from_works_upload_list", false);
        mIsPicker = intent.getBooleanExtra("is_picker", false);
        setStatusBarFlag(Color.BLACK);
        // The views are built before the params are read, because initItems ends in doOnNext,
        // which needs mViewPager.
        setContentView(buildViews());
        mAddPhotoHelper = new AddPhotoHelper();
        mAddPhotoHelper.initHelper(this, false);
        // Edited photos come back to this activity through onEditPhoto.
        mAddPhotoHelper.setOnPhotoEditListener(this);
        initLargeViewParams();
        if (needInit()) {
            initItems();
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density, truncated: at density 3, dp(6) is 18.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private View buildViews() {
        mRootView = new FrameLayout(this);
        mRootView.setBackgroundColor(Color.BLACK);
        ExtendedViewPager pager = new ExtendedViewPager(this);
        mViewPager = pager;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // mSelectedPosition is set first, so onPhotoChanged and getCurrentItem already see
                // the new page.
                mSelectedPosition = position;
                setThumbNum(position);
                setCurrentPageIndicator(position);
                onPhotoChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The qualified call reaches the activity's hook, not this listener's own method
                // of the same name.
                BaseLargeViewActivity.this.onScrollStateChanged(state);
            }
        });
        mRootView.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mThumbNumTv = new TextView(this);
        mThumbNumTv.setTextColor(Color.WHITE);
        mThumbNumTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        FrameLayout.LayoutParams numParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Keeps the count 36dp below the top edge.
        numParams.topMargin = dp(36);
        mRootView.addView(mThumbNumTv, numParams);

        mIndicator = new LinearLayout(this);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(24);
        mRootView.addView(mIndicator, indicatorParams);

        // The stubs are added last so whatever they inflate draws above the pager, the count and
        // the dots; subclasses find them by these ids.
        addStub(R.id.vs_delete, R.layout.stub_vs_delete);
        addStub(R.id.vs_edit, R.layout.stub_vs_edit);
        addStub(R.id.vs_media_picker, R.layout.stub_vs_media_picker);
        return mRootView;
    }

    private void addStub(int id, int layoutId) {
        ViewStub stub = new ViewStub(this);
        stub.setId(id);
        // Only the layout is set here; nothing is inflated until the stub is inflated.
        stub.setLayoutResource(layoutId);
        mRootView.addView(stub, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reads mLargeViewParams. By default from the "extra_large_view_params" extra.
     */
    protected void initLargeViewParams() {
        // May be null when the extra is missing; initItems then leaves the list empty.
        mLargeViewParams = getIntent().getParcelableExtra("extra_large_view_params");
    }

    /**
     * @return false when the subclass builds mFileItemList itself and then calls doOnNext
     */
    protected boolean needInit() {
        return true;
    }

    /**
     * Builds one page for each of mLargeViewParams, then shows them.
     */
    protected void initItems() {
        // An existing list object is reused and cleared rather than replaced, so any reference to
        // it sees the new content.
        if (mFileItemList == null) {
            mFileItemList = new ArrayList<>();
        } else {
            mFileItemList.clear();
        }
        if (mLargeViewParams != null) {
            for (int i = 0; i < mLargeViewParams.size(); i++) {
                // The index passed is also the page's position in the pager.
                mFileItemList.add(makeFileItem(mLargeViewParams.get(i), i));
            }
        }
        doOnNext();
    }

    /**
     * @return the page of one file, sized to the screen
     */
    protected FileItem makeFileItem(LargeViewParam param, int index) {
        return LargeViewUtils.makeFileItem(param, index, mScreenWidth, mScreenHeight);
    }

    /**
     * Shows the pages of mFileItemList at mSelectedPosition.
     */
    protected void doOnNext() {
        // The first call sets the adapter; later calls only notify, and because getItemPosition
        // returns POSITION_NONE, every page is rebuilt.
        if (mAdapter == null) {
            mAdapter = new LargeViewAdapter();
            mViewPager.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        int count = getAdapterCount();
        // Position 5 with 3 pages falls back to 0; with no pages it also becomes 0 and
        // setCurrentItem is skipped.
        if (mSelectedPosition < 0 || mSelectedPosition >= count) {
            mSelectedPosition = 0;
        }
        if (count > 0) {
            mViewPager.setCurrentItem(mSelectedPosition, false);
        }
        setIndicatorNum();
        setThumbNum(mSelectedPosition);
        setCurrentPageIndicator(mSelectedPosition);
        // The count and dots show only when there is more than one page and they were not hidden
        // through changeIndicatorState.
        showIndicator(mIndicatorWanted && count > 1);
    }

    public int getAdapterCount() {
        return mFileItemList == null ? 0 : mFileItemList.size();
    }

    protected int getCurrentPageIndex() {
        // This is the pager's own index, which can differ from mSelectedPosition until
        // onPageSelected has run.
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    /**
     * @return the page shown, or null
     */
    protected FileItem getCurrentItem() {
        if (mFileItemList != null && mSelectedPosition >= 0 && mSelectedPosition < mFileItemList.size()) {
            return mFileItemList.get(mSelectedPosition);
        }
        return null;
    }

    /**
     * @return the file of the page shown: a FileData, or a LocalFileData for a file not yet
     *         uploaded; null when there is none
     */
    protected Object getCurrentFileData() {
        FileItem item = getCurrentItem();
        if (item == null) {
            return null;
        }
        // The file data is parsed from gsonData once and cached on the item; local items are
        // parsed as local file data.
        if (item.fileData == null && !TextUtils.isEmpty(item.gsonData)) {
            if (item.local) {
                item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
            } else {
                item.fileData = FileDataUtils.createFileData(item.gsonData);
            }
        }
        // Stays null when the item has neither file data nor gsonData.
        return item.fileData;
    }

    /**
     * Shows or hides the page count and dots; hidden here, they stay hidden when the pages load or a drag ends.
     */
    protected void changeIndicatorState(boolean show) {
        // The choice is remembered so doOnNext and onDragRecover keep it.
        mIndicatorWanted = show;
        showIndicator(show);
    }

    private void showIndicator(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (mIndicator != null) {
            mIndicator.setVisibility(visibility);
        }
        if (mThumbNumTv != null) {
            mThumbNumTv.setVisibility(visibility);
        }
    }

    /**
     * Makes one dot per page.
     */
    protected void setIndicatorNum() {
        if (mIndicator == null) {
            return;
        }
        // Old dots are removed first, so calling this again after the list changes does not add to
        // them.
        mIndicator.removeAllViews();
        int count = getAdapterCount();
        // Too many dots don't fit: the number alone shows the place then.
        if (count > 20) {
            return;
        }
        // Each dot is 6dp wide with half that as margin on each side, so the dots sit 6dp apart.
        int size = dp(6);
        for (int i = 0; i < count; i++) {
            View dot = new View(this);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.WHITE);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            mIndicator.addView(dot, params);
        }
    }

    protected void setCurrentPageIndicator(int position) {
        if (mIndicator == null) {
            return;
        }
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            // The current dot is fully opaque and the others are at 40%; with more than 20 pages
            // there are no dots and the loop does nothing.
            mIndicator.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }

    /**
     * Shows "position + 1 / count".
     */
    protected void setThumbNum(int position) {
        if (mThumbNumTv != null) {
            // Position 0 of 5 shows "1/5"; with no pages it would show "1/0", but doOnNext hides
            // the count then because there is not more than one page.
            mThumbNumTv.setText((position + 1) + "/" + getAdapterCount());
        }
    }

    /**
     * Loads the page's image into its view. Returns a thumbnail to show meanwhile, or null.
     */
    protected Bitmap loadImage(FileItem fileItem, PhotoView item) {
        return PhotoView.loadImage(this, fileItem, item);
    }

    protected Bitmap loadLocalGifThumb(FileItem fileItem, PhotoView item) {
        return PhotoView.loadLocalGifThumb(this, fileItem, item);
    }

    protected Bitmap loadLocalImageThumb(FileItem fileItem, PhotoView item) {
        return PhotoView.loadLocalImageThumb(this, fileItem, item);
    }

    protected Bitmap loadLocalVideoThumb(FileItem fileItem, PhotoView item) {
        return PhotoView.loadLocalVideoThumb(this, fileItem, item);
    }

    /**
     * The page at position is now shown.
     */
    protected void onPhotoChanged(int position) {
    }

    /**
     * The pager's scroll state changed (0 idle, 1 dragging, 2 settling).
     */
    protected void onScrollStateChanged(int state) {
    }

    /**
     * A tap on the photo closes the viewer.
     */
    @Override
    public void onImageViewClick() {
        // Closing goes through back(), so the result tells the caller the page shown.
        back();
    }

    /**
     * A long press saves the file when the viewer was opened with "can_save".
     */
    @Override
    public void onImageViewLongClick() {
        if (mCanSave && getCurrentItem() != null && !PermissionHelper.checkStoragePermission(this)) {
            onStoragePermissionGranted();
        }
    }

    /**
     * Storage may be written: saves the file shown.
     */
    protected void onStoragePermissionGranted() {
        FileItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        // The helper is created on the first save and reused.
        if (mSaveHelper == null) {
            mSaveHelper = new MediaSaveHelper();
        }
        // Videos and photos go to different save calls, both given the file data parsed on demand,
        // which may be null.
        if (item.isVideo) {
            mSaveHelper.saveVideo(this, item.local, getCurrentFileData());
        } else {
            mSaveHelper.savePhoto(this, item.local, getCurrentFileData());
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // Only the storage request code leads to a save.
        if (requestCode == PermissionHelper.RC_STORAGE_PERMISSION) {
            onStoragePermissionGranted();
        }
    }

    /**
     * Plays the video shown.
     */
    @Override
    public void onVideoClick() {
        FileItem item = getCurrentItem();
        // Plays only when the page is a video and its file data is already set on the item; the
        // player is given this activity so it can add extras through putCustomExtras.
        if (item != null && item.isVideo && item.fileData != null) {
            PlayVideoUtils.playVideo(this, 0L, 0L, item.local, item.fileData, false, mIsEvent, true, this);
        }
    }

    @Override
    public void onDrag(View child) {
        // The count and dots are hidden while a photo is dragged; onDragRecover shows them again
        // with the same rule doOnNext uses.
        showIndicator(false);
    }

    @Override
    public void onDragRecover() {
        showIndicator(mIndicatorWanted && getAdapterCount() > 1);
    }

    @Override
    public void slideOut() {
        // mNeedAlphaOut chooses between leaving with the slide-out animation and plain back().
        if (mNeedAlphaOut) {
            alphaSlideOut();
        } else {
            back();
        }
    }

    @Override
    public void updateAlpha(int alpha) {
        // Alpha is clamped to 0..255 and only the black background fades: 300 becomes 255 and -5
        // becomes 0.
        mRootView.setBackground(new ColorDrawable(Color.argb(Math.max(0, Math.min(255, alpha)), 0, 0, 0)));
    }

    /**
     * Leaves with the photo sliding out.
     */
    protected void alphaSlideOut() {
        back();
        // Set right after finish in back(), so the closing screen plays the slide-out animation
        // and the screen below has no enter animation.
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    /**
     * Leaves the viewer: the result (RESULT_OK) tells the page shown.
     */
    protected void back() {
        Intent data = new Intent();
        // The caller can use this to show the same page.
        data.putExtra("position", mSelectedPosition);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Extras for the video player opened from here: the baby the files belong to.
     */
    @Override
    public void putCustomExtras(Intent intent) {
        // The baby id comes from the "bid" extra and is 0 when that extra was not passed.
        intent.putExtra("bid", mBid);
    }

    /**
     * A photo was edited (AddPhotoHelper): filePath is the edited file.
     */
    @Override
    public void onEditPhoto(String filePath, String data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() so the position result is set, and the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewPager != null) {
            // Removing the adapter lets the pager destroy the pages it holds.
            mViewPager.setAdapter(null);
        }
    }

    /**
     * Takes the file out of a timeline activity: the activity is deleted when nothing else is
     * left in it (no content, no text), else saved without the file.
     *
     * @param fromMsg true when the viewer was opened from a message, where the activity may be
     *                only in the database
     * @return true when the file was found and taken out
     */
    protected boolean deleteOrUpdatePhotoActivity(FileData fileData, long bid, long actId, boolean fromMsg) {
        if (fileData == null) {
            return false;
        }
        // A file without an id is matched as fid 0, and items whose parsed fid is null never
        // match.
        long fid = fileData.getFid() == null ? 0 : fileData.getFid();
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        com.dw.btime.dto.activity.Activity activity = activityMgr.findActivity(bid, actId);
        // The database is searched only when the in-memory lookup misses and the viewer was opened
        // from a message.
        if (activity == null && fromMsg) {
            activity = activityMgr.findActivityInDB(actId);
        }
        if (activity == null || activity.getItemList() == null) {
            return false;
        }
        List<com.dw.btime.dto.activity.ActivityItem> itemList = activity.getItemList();
        int index = -1;
        for (int i = 0; i < itemList.size(); i++) {
            com.dw.btime.dto.activity.ActivityItem item = itemList.get(i);
            // Only items of type 0 or 1 that have data are compared; the first one whose fid
            // matches is removed, so any later copy stays.
            if (item != null && item.getType() != null && (item.getType() == 0 || item.getType() == 1)
                    && !TextUtils.isEmpty(item.getData())) {
                FileData ifd = FileDataUtils.createFileData(item.getData());
                if (ifd != null && ifd.getFid() != null && fid == ifd.getFid()) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            return false;
        }
        itemList.remove(index);
        GregorianCalendar c = new GregorianCalendar();
        // The manager calls take the activity's year and 1-based month; Calendar.MONTH counts from
        // 0, so March becomes 3.
        c.setTime(activity.getActiTime());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        // The activity is deleted only when ActivityMgr finds no content item left and there is no
        // text.
        if (ActivityMgr.isOnlyNoneContentType(itemList) && TextUtils.isEmpty(activity.getDes())) {
            activityMgr.deleteActivity(activity, year, month);
        } else {
            // The remaining fields are copied into a new Activity; editActivity receives both the
            // found activity and this copy.
            com.dw.btime.dto.activity.Activity newItem = new com.dw.btime.dto.activity.Activity();
            newItem.setActid(activity.getActid());
            newItem.setActiTime(activity.getActiTime());
            newItem.setBID(activity.getBID());
            newItem.setCommentList(activity.getCommentList());
            newItem.setCommentNum(activity.getCommentNum());
            newItem.setCreateTime(activity.getCreateTime());
            newItem.setDes(activity.getDes());
            for (com.dw.btime.dto.activity.ActivityItem ai : itemList) {
                if (ai != null) {
                    // Each remaining item gets local 0, while the activity itself is marked local
                    // 1.
                    ai.setLocal(0);
                }
            }
            newItem.setItemList(itemList);
            newItem.setItemNum(itemList.size());
            newItem.setLocal(1);
            // The edit flag is kept only when the activity is local; otherwise it is 0.
            newItem.setIsEdit(ActivityMgr.isLocal(activity) ? activity.getIsEdit() : 0);
            newItem.setOwner(activity.getOwner());
            newItem.setOwnerName(activity.getOwnerName());
            newItem.setPrivacy(null);
            newItem.setVisible(activity.getVisible());
            newItem.setSecret(activity.getSecret());
            newItem.setUpdateTime(activity.getUpdateTime());
            activityMgr.editActivity(activity, newItem, year, month);
        }
        return true;
    }

    /**
     * Takes the file out of a class activity, as {@link #deleteOrUpdatePhotoActivity} does for
     * the timeline.
     */
    protected boolean deleteOrUpdatePhotoLitActivity(FileData fileData, long litClassId, long actId) {
        if (fileData == null) {
            return false;
        }
        long fid = fileData.getFid() == null ? 0 : fileData.getFid();
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // Unlike the timeline version, there is no database fallback here.
        Activity activity = litClassMgr.findActivity(litClassId, actId);
        if (activity == null || activity.getItemList() == null) {
            return false;
        }
        List<ActivityItem> itemList = activity.getItemList();
        int index = -1;
        for (int i = 0; i < itemList.size(); i++) {
            ActivityItem item = itemList.get(i);
            if (item != null && item.getType() != null && (item.getType() == 0 || item.getType() == 1)
                    && !TextUtils.isEmpty(item.getData())) {
                FileData ifd = FileDataUtils.createFileData(item.getData());
                if (ifd != null && ifd.getFid() != null && fid == ifd.getFid()) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            return false;
        }
        itemList.remove(index);
        GregorianCalendar c = new GregorianCalendar();
        // The class activity's time is taken as milliseconds with setTimeInMillis, where the
        // timeline version passes a Date to setTime.
        c.setTimeInMillis(activity.getActiTime());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        // Deleted when no items are left, or only praise, notice and homework items are left, and
        // there is no text.
        if ((itemList.isEmpty() || isOnlyPraiseWorkNotice(itemList)) && TextUtils.isEmpty(activity.getDes())) {
            litClassMgr.deleteSingleActivity(activity, year, month);
            return true;
        }
        Activity newItem = new Activity();
        newItem.setActid(activity.getActid());
        newItem.setActiTime(activity.getActiTime());
        // Class activities carry a class id (cid) where timeline activities carry a BID.
        newItem.setCid(activity.getCid());
        newItem.setCommentList(activity.getCommentList());
        newItem.setCommentNum(activity.getCommentNum());
        newItem.setCreateTime(activity.getCreateTime());
        newItem.setDes(activity.getDes());
        for (ActivityItem ai : itemList) {
            if (ai != null) {
                ai.setLocal(0);
            }
        }
        newItem.setItemList(itemList);
        newItem.setItemNum(itemList.size());
        newItem.setLocal(1);
        // LitClassUtils decides whether the class activity is local, which keeps its edit flag.
        newItem.setIsEdit(LitClassUtils.isLocal(activity) ? activity.getIsEdit() : 0);
        newItem.setOwner(activity.getOwner());
        newItem.setOwnerName(activity.getOwnerName());
        newItem.setPrivacy(null);
        newItem.setVisible(activity.getVisible());
        newItem.setSecret(activity.getSecret());
        newItem.setUpdateTime(activity.getUpdateTime());
        litClassMgr.editActivity(activity, newItem, year, month);
        return true;
    }

    /**
     * One PhotoView per page of mFileItemList.
     */
    protected class LargeViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the same list size as the count and dots, so all of them stay in step after
            // notifyDataSetChanged.
            return getAdapterCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its view itself.
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // pages are rebuilt when the list changes
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new PhotoView is built for every page, with the activity registered as both of its
            // listeners.
            PhotoView view = new PhotoView(BaseLargeViewActivity.this);
            view.setListener(BaseLargeViewActivity.this);
            view.setOnPhotoViewListener(BaseLargeViewActivity.this);
            FileItem item = mFileItemList.get(position);
            view.setInfo(item);
            view.setVideoFlagVisible(item.isVideo);
            // When a smaller bitmap is cached in memory it is shown at once and the full load
            // still starts; otherwise whatever loadImage returns serves as the thumbnail.
            Bitmap thumb = ImageLoaderUtil.getSmallerCacheBitmapInMemory(item);
            if (thumb == null) {
                thumb = loadImage(item, view);
            } else {
                loadImage(item, view);
            }
            if (thumb != null) {
                view.setThumb(thumb);
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key object is the page view, so removing it from the container is all that is
            // needed.
            container.removeView((View) object);
        }
    }
}
