/*
 * Full-screen picker preview that browses the media list the caller left in TempVar.fileGsonList,
 * lets the user mark items, and returns the choice. initLargeViewParams turns each gson string
 * into a LargeViewParam whose selected flag mirrors the selectedFiles list. Select taps go through
 * toggleItemSelection and trySelectParam, which enforce per-mode limits and relabel the OK button
 * through setIndicatorVisible. OK, back and the slide-out gesture all end in finishWithResult or
 * back. These hand the selection back in the result intent or, for the works upload list, in the
 * shared TempVar.worksSelectedList, then clear TempVar.fileGsonList. Tapping the image animates
 * the top and bottom bars out or back in.
 */
package com.dw.btime.media.largeview;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.TempVar;
import com.dw.btime.media.clipper.MainActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dranoria.videoedit.VideoEditMgr;

import java.util.ArrayList;

/**
 * Relies on the base class for the pager state used here (mLargeViewParams, mSelectedPosition,
 * mAdapter, mFileItemList, the min and max counts), and listens to its own bar animations to set
 * bar visibility when they start and end.
 */
public class PickerLargeViewActivity extends BaseLargeViewActivity implements Animation.AnimationListener {
    private View topBar;
    private View bottomBar;
    private TextView titleView;
    private TextView okButton;

    private ImageView selectButton;

    /**
     * Flipped by showBars and hideBars and read by onAnimationEnd to pick the bars' final
     * visibility.
     */
    private boolean barsVisible = true;

    private boolean multiSelect = true;
    private boolean fromMall = false;
    private boolean videoOnly = false;
    private boolean bbStory = false;
    private boolean toStickerEditor;
    private boolean backToBbstory;

    private AnimationSet topShowAnimation;
    private AnimationSet topHideAnimation;
    private AnimationSet bottomShowAnimation;
    private AnimationSet bottomHideAnimation;

    /**
     * Gson strings of the chosen items in the order picked; kept in step with the selected flags
     * inside mLargeViewParams, and may stay null until the first selection.
     */
    private ArrayList<String> selectedFiles;
    private TextView selectedDesView;
    private View hasPhotoRemindView;
    /**
     * When false, the bottom bar is left out of every animation and visibility change.
     */
    private boolean bottomBarEnabled = true;
    private View dividerView;

    private boolean fromCommunity = false;

    /**
     * Guards finishWithResult against re-entry while it sets the result and finishes.
     */
    private boolean finishing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarFlag(0xFF000000);

        mNeedAlphaOut = true;

        fromCommunity = getIntent().getBooleanExtra("from_community", false);

        videoOnly = getIntent().getBooleanExtra("view_video_only", false);
        mIsEvent = getIntent().getBooleanExtra("from_event", false);
        fromMall = getIntent().getBooleanExtra("is_from_mall", false);
        bbStory = getIntent().getBooleanExtra("is_bbstory", false);
        backToBbstory = getIntent().getBooleanExtra("back_to_bbstory", false);
        multiSelect = getIntent().getBooleanExtra("multi_sel", true);
        toStickerEditor = getIntent().getBooleanExtra("to_sticker_editor", false);

        // mMinPhotos defaults to -1, so the bbStory minimum check in onOkClick (size < -1) never
        // fires when the extra is absent; mMaxPhotos of 0 means no upper limit outside bbStory
        // mode.
        mMinPhotos = getIntent().getIntExtra("min_photos", -1);
        mMaxPhotos = getIntent().getIntExtra("max_photos", 0);

        // The picker overlay sits in a ViewStub and is inflated only here, so every bar view below
        // is looked up inside mPickerView.
        ViewStub vs = findViewById(R.id.vs_media_picker);
        mPickerView = vs.inflate();
        topBar = mPickerView.findViewById(R.id.large_view_top_bar);
        bottomBar = mPickerView.findViewById(R.id.large_view_bottom_bar);
        titleView = mPickerView.findViewById(R.id.large_view_title);
        selectedDesView = mPickerView.findViewById(R.id.tv_large_view_selected_des);
        okButton = mPickerView.findViewById(R.id.large_view_selected_photo_ok);
        selectButton = (ImageView) mPickerView.findViewById(R.id.large_view_select);
        dividerView = mPickerView.findViewById(R.id.large_view_divider);

        hasPhotoRemindView = mPickerView.findViewById(R.id.large_view_has_photo_remind);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectClick();
            }
        });

        // Video-only mode hides the per-item select button and shows a single-video OK label.
        // Otherwise single-select hides OK, because a select tap finishes at once (see
        // trySelectParam), while multi-select gets a label counted from the current selection.
        if (videoOnly) {
            BTViewUtils.updateSelectedTextParams(PickerLargeViewActivity.this, okButton, 0);
            okButton.setText(getString(R.string.select_single_video_ok));
            selectButton.setVisibility(View.GONE);
        } else {
            selectButton.setVisibility(View.VISIBLE);
            if (multiSelect) {
                setIndicatorVisible(false);
            } else {
                okButton.setVisibility(View.GONE);
            }
        }
        // bbStory overrides the labels: the hint shows one number when min equals max and both
        // bounds otherwise, and the OK text depends on whether the flow goes back to bbstory.
        if (bbStory) {
            BTViewUtils.setViewVisible(selectedDesView);
            if (mMinPhotos == mMaxPhotos) {
                selectedDesView.setText(getString(R.string.please_choose_photos_2, mMinPhotos));
            } else {
                selectedDesView.setText(getString(R.string.please_choose_photos, mMinPhotos, mMaxPhotos));
            }
            if (backToBbstory) {
                okButton.setText(R.string.str_title_bar_rbtn_next);
            } else {
                okButton.setText(R.string.start_to_make);
            }
            BTViewUtils.updateSelectedTextParams(PickerLargeViewActivity.this, okButton, 0);
            setIndicatorVisible(false);
        }
        // Syncs the counter and the select button with the starting position before any swipe.
        onPhotoChanged(mSelectedPosition);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });
        mPickerView.findViewById(R.id.large_view_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        changeIndicatorState(false);
        dividerView.setVisibility(View.GONE);
    }

    @Override
    protected void initLargeViewParams() {
        // If the caller left no list in TempVar.fileGsonList, mLargeViewParams is left as the base
        // class set it.
        if (TempVar.fileGsonList != null) {
            // The works upload flow passes its selection through the shared
            // TempVar.worksSelectedList, copied here so the shared list changes only in
            // finishWithResult or back; other callers send it as the "selected_file" extra.
            if (mIsFromWorksUploadList) {
                selectedFiles = new ArrayList<String>();
                if (ArrayUtils.isNotEmpty(TempVar.worksSelectedList)) {
                    selectedFiles.addAll(TempVar.worksSelectedList);
                }
            } else {
                selectedFiles = getIntent().getStringArrayListExtra("selected_file");
            }
            ArrayList<LargeViewParam> list = new ArrayList<LargeViewParam>(TempVar.fileGsonList.size());
            mLargeViewParams = new LargeViewParams(list);
            for (String gson : TempVar.fileGsonList) {
                LargeViewParam largeViewParam = new LargeViewParam();
                largeViewParam.gsonData = gson;
                // Membership is by exact gson string, so an item counts as selected only if the
                // caller stored the same string; mineType 1 marks a video and 0 anything else.
                largeViewParam.selected = selectedFiles != null && selectedFiles.contains(gson) ? 1 : 0;
                largeViewParam.mineType = FileDataUtils.isVideo(gson) ? 1 : 0;
                list.add(largeViewParam);
            }
        }
    }

    @Override
    protected void doOnNext() {
        super.doOnNext();
        // Refreshes the counter and select state after the base class moves to the next page.
        onPhotoChanged(mSelectedPosition);
    }

    private void onOkClick() {
        // With nothing chosen, OK picks the item on screen: it is checked, flagged and added, then
        // the finish path below runs with that single item.
        if (mLargeViewParams != null && ArrayUtils.isEmpty(selectedFiles)) {//未选择则默认直接选择当前照片
            LargeViewParam param = mLargeViewParams.get(mSelectedPosition);
            if (param != null) {
                String gsonData = param.gsonData;
                // For mall callers, a photo that fails the 960 by 1280 size check shows a tip and
                // the screen stays open.
                if (fromMall && FileDataUtils.checkPhotoSizeInvalid(gsonData, 960, 1280)) {//商城来源大小尺寸校验
                    CommonUI.showTipInfo(this, R.string.str_mall_customize_photo_too_small);
                    return;
                }
                if (!TextUtils.isEmpty(gsonData)) {
                    // Community video-only mode returns no selection. It opens the clip editor on
                    // the current video instead, unless width or height is unknown or VideoEditMgr
                    // reports the video as larger than 1080p, which shows a not-supported tip.
                    if (fromCommunity && videoOnly) { //视频编辑
                        FileData fileData = FileDataUtils.createFileData(gsonData);
                        if (fileData == null || fileData.getWidth() == null || fileData.getHeight() == null) {
                            return;
                        }
                        if (VideoEditMgr.isLarge1080P(fileData.getWidth(), fileData.getHeight())) {
                            CommonUI.showTipInfo(this, R.string.str_video_edit_not_support);
                            return;
                        }
                        MainActivity.start(this, gsonData, null, true, 0);
                        return;
                    }
                    mLargeViewParams.toggleRecordSelected(mSelectedPosition, 1);
                    if (selectedFiles == null) {
                        selectedFiles = new ArrayList<String>();
                    }
                    if (!selectedFiles.contains(gsonData)) {
                        selectedFiles.add(gsonData);
                    }
                }
            }
        }
        if (ArrayUtils.isNotEmpty(selectedFiles)) {
            // Example: with mMinPhotos 3 and two files chosen, 2 < 3 shows the minimum toast and
            // the activity stays open.
            if (bbStory) {
            		if((selectedFiles.size() < mMinPhotos)) {
                		Resources r = getResources();
                        String msg = r.getString(R.string.str_album_min_pic_toast, mMinPhotos);
                        CommonUI.showTipInfo(this, msg);
                        return;
                }
            }
            finishWithResult();
        } else if (mIsFromWorksUploadList) {
            CommonUI.showTipInfo(this, R.string.str_timeline_works_no_selected_tip);
        } else {
            CommonUI.showTipInfo(this, R.string.import_media_select_photo_null);
        }
    }

    private void finishWithResult() {
        if (finishing) {
            return;
        }
        finishing = true;
        Intent intent;
        // The works upload flow returns RESULT_OK with no intent; the selection replaces the
        // contents of TempVar.worksSelectedList, which is created if null.
        if (mIsFromWorksUploadList) {
            if (TempVar.worksSelectedList == null) {
                TempVar.worksSelectedList = new ArrayList<>();
            }
            TempVar.worksSelectedList.clear();
            TempVar.worksSelectedList.addAll(selectedFiles);
            setResult(RESULT_OK);
        } else {
            // Other callers get the list in "selected_file" and "ok" true; back() sends "ok"
            // false, so the caller can tell a confirm from a cancel.
            intent = new Intent();
            intent.putExtra("multi_sel", multiSelect);
            if (selectedFiles != null)
                intent.putExtra("selected_file", selectedFiles);
            intent.putExtra("ok", true);
            setResult(RESULT_OK, intent);
        }
        // Both exit paths, this one and back(), null the shared media list once the result is set.
        TempVar.fileGsonList = null;
        finish();
        // The fade-out transition is skipped on the one device model that BTDeviceInfoUtils
        // singles out.
        if (!BTDeviceInfoUtils.isVivoX23()) {
            overridePendingTransition(0, R.anim.largeview_fade_out);
        }

        // Reset after finish(), so the flag only blocks calls made while this method runs.
        finishing = false;
    }

    @Override
    public void onVideoClick() {
        // mFileItemList is indexed by the same position as the pager; a null entry does nothing.
        FileItem item = mFileItemList.get(mSelectedPosition);
        if (item != null) {
            playItem(item);
        }
    }

    private void playItem(FileItem item) {
        if (!item.isVideo) {
            return;
        }
        // Items with file metadata play from the local path plus that metadata; otherwise a
        // non-empty url is played through the item overload, and an item with neither is ignored.
        if (item.fileData != null) {
            PlayVideoUtils.playVideo(this, 0L, 0L, item.local, item.fileData, false, mIsEvent, true, this);
        } else if (!TextUtils.isEmpty(item.url)) {
            PlayVideoUtils.playVideo(this, item);
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {
        // Adds the video-only flag on top of the extras the base class writes.
        super.putCustomExtras(intent);
        intent.putExtra("view_video_only", videoOnly);
    }

    @Override
    protected void onPhotoChanged(int position) {
        if (mAdapter != null) {
            // The counter is 1-based: position 2 of 10 pages reads "3/10".
            String title = (position + 1) + "/" + mAdapter.getCount();
            if (titleView != null) {
                titleView.setText(title);
            }

            // Select state comes from mLargeViewParams, not selectedFiles; in video-only mode the
            // hidden button is left untouched.
            if (selectButton != null && !videoOnly) {
                if (mLargeViewParams != null && mLargeViewParams.isRecordSelected(position)) {
                    selectButton.setSelected(true);
                } else {
                    selectButton.setSelected(false);
                }
            }
        }
        // The remind view is hidden on every page change.
        if (hasPhotoRemindView != null) {
            hasPhotoRemindView.setVisibility(View.GONE);
        }
    }

    /**
     * Relabels OK from the selection count. setSelect adds one because trySelectParam calls this
     * before the new item is appended to selectedFiles. Example: 2 chosen, mMaxPhotos 9, not
     * sticker mode, setSelect true gives select_photo_format with 3 and 9; with mMaxPhotos 0 only
     * the count 3 is shown. Video-only mode outside bbStory keeps its text and only updates the
     * button params.
     */
    private void setIndicatorVisible(boolean setSelect) {
        int count = 0;
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            count = selectedFiles.size();
        }
        if (setSelect) {
            ++count;
        }
        if (bbStory) {
            if (backToBbstory) {
                if (count > 0) {
                    okButton.setText(getString(R.string.str_next_count, count));
                } else {
                    okButton.setText(getString(R.string.str_title_bar_rbtn_next));
                }
            } else {
                if (count > 0) {
                    okButton.setText(getString(R.string.start_to_make_count, count));
                } else {
                    okButton.setText(getString(R.string.start_to_make));
                }
            }
        } else {
            if (!videoOnly) {
                if (count > 0) {
                    if (mMaxPhotos > 0) {
                        if(toStickerEditor){
                            okButton.setText(getString(R.string.select_next_step_format_2, count, mMaxPhotos));
                        }else{
                            okButton.setText(getString(R.string.select_photo_format, count, mMaxPhotos));
                        }
                    } else
                        okButton.setText(getString(R.string.select_photo_format_1, count));
                } else {
                    if (toStickerEditor) {
                        okButton.setText(getString(R.string.select_next_step));
                    } else {
                        okButton.setText(getString(R.string.select_single_video_ok));
                    }
                }
            }
        }
        BTViewUtils.updateSelectedTextParams(PickerLargeViewActivity.this, okButton, count);
    }

    private void onSelectClick() {
        // The current state decides the action: a selected item is removed, any other goes through
        // trySelectParam.
        boolean isSelected = mLargeViewParams != null && mLargeViewParams.isRecordSelected(mSelectedPosition);
        toggleItemSelection(mSelectedPosition, isSelected);
    }

    private void toggleItemSelection(int position, boolean isSelected) {
        // A missing or empty params list makes the tap do nothing; selectedFiles is created on the
        // first tap that gets past this check.
        if (mLargeViewParams != null && mLargeViewParams.size() > 0) {
            LargeViewParam param = mLargeViewParams.get(position);
            if (selectedFiles == null) {
                selectedFiles = new ArrayList<String>();
            }
            boolean isVideo = param != null && param.mineType == 1;

            // Deselecting clears the flag, drops the gson string and relabels OK without the extra
            // one.
            if (isSelected) {
                mLargeViewParams.toggleRecordSelected(position, 0);
                if (param != null && param.gsonData != null) {
                    selectedFiles.remove(param.gsonData);
                }
                setIndicatorVisible(false);
                if (selectButton != null) {
                    selectButton.setSelected(false);
                }
            } else {
                // Multi-select records the item in selectedFiles and in its params flag only after
                // trySelectParam passes its limits and checks, and never adds a duplicate string.
                if (multiSelect) {
                    if (param == null) {
                        return;
                    }
                    boolean check = trySelectParam(param, isVideo);
                    if (check) {
                        if (!selectedFiles.contains(param.gsonData))
                            selectedFiles.add(param.gsonData);
                        param.selected = 1;
                        if (selectButton != null) {
                            selectButton.setSelected(true);
                        }
                    }
                } else {
                    // Single-select needs no bookkeeping here, since trySelectParam sets the
                    // result and finishes the activity.
                    trySelectParam(param, isVideo);
                }
            }
        }
    }

    @Override
    public void onImageViewClick() {
        // While the bars are visible, showBars runs and hides them; otherwise hideBars brings them
        // back.
        if (barsVisible) {
            showBars();
        } else {
            hideBars();
        }
    }

    /**
     * Starts the hide animations and clears barsVisible first, so onAnimationEnd leaves the bars
     * INVISIBLE.
     */
    private void showBars() {
        barsVisible = false;
        initAnimations();
        topBar.startAnimation(topHideAnimation);
        if (bottomBarEnabled)
            bottomBar.startAnimation(bottomHideAnimation);
    }

    /**
     * Plays the show animations; barsVisible is set after they start but before they end, so
     * onAnimationEnd leaves the bars visible.
     */
    private void hideBars() {
        initAnimations();
        topBar.startAnimation(topShowAnimation);
        if (bottomBarEnabled)
            bottomBar.startAnimation(bottomShowAnimation);
        barsVisible = true;
    }

    /**
     * Builds each of the four sets once and reuses them; all run 200 ms with accelerate timing and
     * this activity as listener. Show sets fade from 0 to 1 while sliding from one bar height off
     * screen (up for the top bar, down for the bottom) to rest, and hide sets do the reverse with
     * NoBoundsTranslateAnimation.
     */
    private void initAnimations() {
        if (topShowAnimation == null) {
            AnimationSet as = new NoBoundsAnimationSet();
            as.setInterpolator(new AccelerateInterpolator());
            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
            as.addAnimation(aa);
            TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            as.addAnimation(ta);
            as.setDuration(200L);
            as.setAnimationListener(this);
            topShowAnimation = as;
        }
        if (bottomShowAnimation == null) {
            AnimationSet as = new NoBoundsAnimationSet();
            as.setInterpolator(new AccelerateInterpolator());
            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
            as.addAnimation(aa);
            TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            as.addAnimation(ta);
            as.setDuration(200L);
            as.setAnimationListener(this);
            bottomShowAnimation = as;
        }

        if (topHideAnimation == null) {
            AnimationSet as = new NoBoundsAnimationSet();
            as.setInterpolator(new AccelerateInterpolator());
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            as.addAnimation(aa);
            NoBoundsTranslateAnimation ta = new NoBoundsTranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
            as.addAnimation(ta);
            as.setDuration(200L);
            as.setAnimationListener(this);
            topHideAnimation = as;
        }
        if (bottomHideAnimation == null) {
            AnimationSet as = new NoBoundsAnimationSet();
            as.setInterpolator(new AccelerateInterpolator());
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            as.addAnimation(aa);
            NoBoundsTranslateAnimation ta = new NoBoundsTranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            as.addAnimation(ta);
            as.setDuration(200L);
            as.setAnimationListener(this);
            bottomHideAnimation = as;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Bars are made visible at start so a show animation can be seen; a hide animation also
        // needs them visible while it fades.
        topBar.setVisibility(View.VISIBLE);
        if (bottomBarEnabled)
            bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The final state follows barsVisible, since show and hide share this listener.
        if (barsVisible) {
            topBar.setVisibility(View.VISIBLE);
            if (bottomBarEnabled)
                bottomBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.INVISIBLE);
            if (bottomBarEnabled)
                bottomBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Returns whether the item may be selected. Single-select sets the flag and finishes at once
     * with the full params list and media_type 3 for a video or 1 otherwise. Multi-select checks
     * limits against the count before the item is added, then bumps the OK label.
     */
    private boolean trySelectParam(LargeViewParam param, boolean isVideo) {
        if (param == null) {
            return false;
        }
        if (!multiSelect) {
            if (fromMall && FileDataUtils.checkPhotoSizeInvalid(param.gsonData, 960, 1280)) {//商城来源大小尺寸校验
                CommonUI.showTipInfo(this, R.string.str_mall_customize_photo_too_small);
                return false;
            }
            param.selected = 1;
            Intent intent = new Intent();
            intent.putExtra("multi_sel", multiSelect);
            intent.putExtra("extra_large_view_params", mLargeViewParams);
            intent.putExtra("media_type", isVideo ? 3 : 1);
            intent.putExtra("ok", true);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        int count = selectedFiles == null ? 0 : selectedFiles.size();
        if (bbStory) {
            // bbStory blocks when the count already equals mMaxPhotos (e.g. 9 of 9). GIFs, photos
            // failing the 300 by 300 size check and photos beyond a 2.5 aspect ratio are rejected
            // with the same invalid-file tip.
            if (count == mMaxPhotos) {
                Resources r = getResources();
                String msg = r.getString(R.string.str_album_max_pic_toast, mMaxPhotos);
                CommonUI.showTipInfo(PickerLargeViewActivity.this, msg);
                return false;
            }
            FileData fileData = FileDataUtils.createFileData(param.gsonData);
            if (FileDataUtils.isGIF(fileData)) {//gif不能上传
                CommonUI.showTipInfo(this, R.string.file_invalid);
                return false;
            }
            if (FileDataUtils.checkPhotoSizeInvalid(param.gsonData, 300, 300)) {//尺寸小于300尺寸无效
                CommonUI.showTipInfo(this, R.string.file_invalid);
                return false;
            }
            if (FileDataUtils.checkPhotoRatioInvalid(param.gsonData, 2.5f)) {//长宽比大于2.5尺寸无效
                CommonUI.showTipInfo(this, R.string.file_invalid);
                return false;
            }
            setIndicatorVisible(true);
            return true;
        } else {
            // mMaxPhotos of 0 or less means no cap; with a cap of 9, a tap when 9 are chosen shows
            // the plural limit tip.
            if (mMaxPhotos > 0 && count >= mMaxPhotos) {
                Resources res = getResources();
                String format = res.getQuantityString(R.plurals.select_photo_up_to, mMaxPhotos, mMaxPhotos);
                CommonUI.showTipInfo(this, format);
                return false;
            }
            if (fromMall && FileDataUtils.checkPhotoSizeInvalid(param.gsonData, 960, 1280)) {//商城来源大小尺寸校验
                CommonUI.showTipInfo(this, R.string.str_mall_customize_photo_too_small);
                return false;
            }
            setIndicatorVisible(true);
            return true;
        }
    }

    @Override
    protected void back() {
        // The works upload flow keeps the current picks in the shared list even on cancel, nulls
        // it when nothing is chosen, and reports RESULT_CANCELED.
        if (mIsFromWorksUploadList) {
            if (ArrayUtils.isNotEmpty(selectedFiles)) {
                if (TempVar.worksSelectedList == null) {
                    TempVar.worksSelectedList = new ArrayList<>();
                }
                TempVar.worksSelectedList.clear();
                TempVar.worksSelectedList.addAll(selectedFiles);
            } else {
                TempVar.worksSelectedList = null;
            }
            setResult(RESULT_CANCELED);
        } else {
            // Other callers receive RESULT_OK with "ok" false plus the current list, so they can
            // sync the selection without it counting as a confirm.
            Intent intent = new Intent();
            if (selectedFiles != null)
                intent.putExtra("selected_file", selectedFiles);
            intent.putExtra("multi_sel", multiSelect);
            intent.putExtra("ok", false);
            setResult(RESULT_OK, intent);
        }
        TempVar.fileGsonList = null;
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void alphaSlideOut() {
        // The slide-out dismiss reuses back(), so it returns the same cancel result, then swaps in
        // the slide-out transition.
        back();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    /**
     * Animation set that reports changing only the transformation matrix, never the view's bounds;
     * super(false) means its children are not given the set's interpolator.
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

    /**
     * Translate variant with the same bounds and matrix reporting, used by the two hide sets.
     */
    static class NoBoundsTranslateAnimation extends TranslateAnimation {
        NoBoundsTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue,
                             int toYType, float toYValue) {
            super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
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
}
