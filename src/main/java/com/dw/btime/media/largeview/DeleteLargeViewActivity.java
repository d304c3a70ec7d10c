/*
 * Shows a full-screen pager of photos with a top bar, an optional next button, an edit button and
 * an optional photo-quality picker, and returns its state to the caller through an OK result.
 * onCreate reads every launch option from intent extras, inflates the delete layout from a
 * ViewStub and wires the buttons. Tapping a photo toggles the top bar and next button through
 * lazily built animations, and the shared mBarVisible flag settles their final visibility.
 * Deleting and in-place editing keep mLargeViewParams and mFileItemList in step index by index.
 * Leaving by back, next or slide-out goes through finishWithResult.
 */
package com.dw.btime.media.largeview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.PhotoConfigView;

import java.util.List;

public class DeleteLargeViewActivity extends BaseLargeViewActivity implements Animation.AnimationListener{

    private static boolean isViewVisible(View v){
        return BTViewUtils.isViewVisible(v);
    }

    private View mTopBar;
    private TextView mTitleTv;
    /**
     * True while the top bar should end up visible; onAnimationEnd and onResume both read it to
     * set the final visibility after an animation.
     */
    private boolean mBarVisible = true;

    private View mNextBtn;
    private View mProgress;
    private AnimationSet mTopBarInAnim;
    private AnimationSet mTopBarOutAnim;
    private Animation mNextBtnInAnim;
    private Animation mNextBtnOutAnim;
    /**
     * Read from the intent and handed back unchanged in the result.
     */
    private long mActId = 0;
    private boolean mFromLitClass = false;
    /**
     * Set only by applyEditedPhoto and returned as "is_edited".
     */
    private boolean mEdited = false;  //是否编辑过照片
    private boolean mShowNextBtn = false;   //是否是有下一步按钮需要展示
    /**
     * -1 when the extra is absent and again after the last photo is deleted; the edit path treats
     * 3 as the type with no size limit.
     */
    private int mQualityType = -1;
    private TextView mQualityTv;     //原图按钮
    private View mBottomMask;
    private View mBottomBar;
    private View mEditBtn;
    /**
     * True only when the global quality switch and the intent extra both allow it; it gates the
     * quality label, its popup and the size text.
     */
    private boolean mQualityShow = false;
    private PhotoConfigView mPhotoConfigView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        boolean showQualityChoice = getIntent().getBooleanExtra("quality_chooice_show", false);
        mQualityType = getIntent().getIntExtra("selected_quality_type", -1);
        mActId = getIntent().getLongExtra("actId", 0);
        mViewLocaFile = getIntent().getBooleanExtra("view_local_file", false);
        mFromLitClass = getIntent().getBooleanExtra("from_lit_class", false);
        mShowNextBtn = getIntent().getBooleanExtra("show_next_btn", false);
        boolean edit_show = getIntent().getBooleanExtra("edit_show",true);
        // Every later lookup goes through mDeleteView, so the stub must be inflated before any of
        // them.
        mDeleteView = ((ViewStub) findViewById(R.id.vs_delete)).inflate();
        // The next button is wired only when requested, so mNextBtn stays null otherwise; showBars
        // and hideBars check for that.
        if (mShowNextBtn) {
            mNextBtn = mDeleteView.findViewById(R.id.btn_largeview_next);
            mNextBtn.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next leaves with call_next set to true, while back sends false.
                    finishWithResult(true);
                }
            }));
            BTViewUtils.setViewVisible(mNextBtn);
        }
        mQualityShow = Utils.canPhotoQualityShow() && showQualityChoice;
        mPhotoConfigView = (PhotoConfigView)mDeleteView.findViewById(R.id.photo_quality_pop);
        // Choosing a quality type stores it; an original-type choice gets its size suffix from
        // updateQualityText, and any other type shows only its title.
        mPhotoConfigView.setListener(new PhotoConfigView.PhotoConfigClickListener() {
            @Override
            public void onConfigClick(int type) {
                mQualityType = type;
                if (Utils.isOriQualityType(mQualityType)) {
                    updateQualityText();
                } else {
                    mQualityTv.setText(Utils.getPhotoQualityTitle(mQualityType));
                }
                setBottomMaskVisible(false);
            }
        });
        mTopBar = mDeleteView.findViewById(R.id.top_bar);
        mTitleTv = (TextView)mTopBar.findViewById(R.id.title);
        mTopBar.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mTopBar.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
        mEditBtn = mDeleteView.findViewById(R.id.tv_edit);
        mBottomBar = mDeleteView.findViewById(R.id.del_bottom_bar);
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps when the selection is outside the file list, such as after the list
                // has been emptied.
                if (mSelectedPosition >= 0 && mFileItemList != null && mSelectedPosition < mFileItemList.size()) {
                    FileItem fileItem = mFileItemList.get(mSelectedPosition);
                    String fileName = null;
                    Uri uri = null;
                    if (fileItem != null) {
                        fileName = fileItem.cachedFile;
                        uri = fileItem.uri;
                    }
                    // GIF and BMP files are turned away with a tip before the editor is opened.
                    if (FileDataUtils.isGIF(fileName)) {
                        CommonUI.showTipInfo(DeleteLargeViewActivity.this, R.string.str_gif_not_support_edit);
                        return;
                    } else if (FileDataUtils.isBmp(fileName)) {
                        CommonUI.showTipInfo(DeleteLargeViewActivity.this, R.string.str_bmp_not_support_edit);
                        return;
                    }
                    if (mFromTimeLine || mFromLocalTimeLine) {  // timeline or localtimeline编辑
                        // Quality type 3 passes 0 for both bounds; any other type passes
                        // Utils.getMaxPhotoWidth(mQualityType) for both width and height.
                        boolean oriPhoto = mQualityType == 3;
                        int maxWidth = oriPhoto ? 0 : Utils.getMaxPhotoWidth(mQualityType);
                        int maxHeight = oriPhoto ? 0 : Utils.getMaxPhotoWidth(mQualityType);
                        mAddPhotoHelper.editPhotoFromBPModule(mBid, 0, mSelectedPosition,
                                fileName, null, maxWidth, maxHeight,
                                "timeline_edit", uri);
                    } else if (mFromCommunity) {
                        // Community edits are capped at 4096 pixels on each side; all other
                        // modules use 1280 and send no source tag.
                        mAddPhotoHelper.editPhotoFromBPModule(0, 0, mSelectedPosition,
                                fileName, null, 4096, 4096, "community_edit", uri);
                    } else { //其他模块编辑
                        mAddPhotoHelper.editPhotoFromBPModule(0, 0, mSelectedPosition,
                                fileName, null, 1280, 1280, uri);
                    }
                }
            }
        });
        // The edit button shows only when the "edit_show" extra (default true) and the photo-edit
        // switch both allow it.
        if (edit_show && BtimeSwitcher.isPhotoEditOpen()) {
            mEditBtn.setVisibility(View.VISIBLE);
        } else {
            mEditBtn.setVisibility(View.GONE);
        }
        mQualityTv = (TextView)mDeleteView.findViewById(R.id.quality_tv);
        // Must run after mQualityTv, mEditBtn and mBottomBar are found, because it returns early
        // if any of them is null.
        updateQualityViews();
        mBottomMask = mDeleteView.findViewById(R.id.bottom_mask);
        // Tapping the dim mask outside the quality popup closes the popup.
        mBottomMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoConfig(false);
            }
        });
        mProgress = mDeleteView.findViewById(R.id.progress);

        setState(0);
        // The title is 1-based: selection 0 of 5 pages reads "1/5".
        mTitleTv.setText(mSelectedPosition + 1 + "/" + getAdapterCount());
        changeIndicatorState(false);
        updateQualityText();
    }

    private void setState(int state) {
        // Only state 3 shows the progress spinner; every other state hides it.
        mState = state;
        if (state == 3) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void back() {
        // A first back press only closes an open quality popup; otherwise the screen finishes with
        // call_next false.
        if (mPhotoConfigView != null && mPhotoConfigView.isShowing()) {
            mPhotoConfigView.hide();
            setBottomMaskVisible(false);
        } else {
            finishWithResult(false);
        }
    }

    private void finishWithResult(boolean callNext) {
        Intent it = new Intent();
        // The chosen quality is written into the params before they are packed, so the params
        // extra and the "selected_quality_type" extra agree.
        if (mLargeViewParams != null) {
            mLargeViewParams.qualityType = mQualityType;
        }
        it.putExtra("extra_large_view_params", mLargeViewParams);
        it.putExtra("selected_quality_type", mQualityType);
        it.putExtra("is_edited", mEdited);
        it.putExtra("actId", mActId);
        it.putExtra("call_next", callNext);
        // The result is RESULT_OK on every exit path, including a plain back press.
        setResult(Activity.RESULT_OK, it);
        finish();

    }

    @Override
    protected void onPhotoChanged(int position) {
        // Reads mSelectedPosition, not the position argument, to build the 1-based "n/total"
        // title.
        mTitleTv.setText(mSelectedPosition + 1 + "/" + getAdapterCount());
    }

    @Override
    public void onImageViewClick() {
        // In event mode a tap leaves the screen instead of toggling the bars.
        if (mIsEvent) {
            back();
        } else {
            if (mBarVisible) {
                showBars();
            } else {
                hideBars();
            }
        }
    }

    private void showBars() {
        // Despite its name, this hides the bars: it marks them hidden and plays the out
        // animations.
        mBarVisible = false;
        ensureAnimations();
        // Clearing a running animation first lets a quick second tap restart cleanly from the
        // current state.
        mTopBar.clearAnimation();
        if (isViewVisible(mTopBar)) {
            mTopBar.startAnimation(mTopBarOutAnim);
        }
        if (mNextBtn != null && mShowNextBtn) {
            // The out animation's listener sets the next button to GONE when it ends.
            mNextBtn.startAnimation(mNextBtnOutAnim);
        }
    }

    private void hideBars() {
        // Despite its name, this shows the bars: it marks them visible and plays the in
        // animations.
        mBarVisible = true;
        ensureAnimations();
        mTopBar.clearAnimation();
        if (!isViewVisible(mTopBar)) {
            mTopBar.startAnimation(mTopBarInAnim);
        }
        if (mNextBtn != null && mShowNextBtn) {
            // The button is made visible before its in animation starts so the animation can be
            // seen.
            BTViewUtils.setViewVisible(mNextBtn);
            mNextBtn.startAnimation(mNextBtnInAnim);
        }
    }

    private void ensureAnimations() {
        // Each animation is built once and reused; both top bar sets report to this activity,
        // whose onAnimationEnd applies the final visibility.
        if (mTopBarInAnim == null) {
            mTopBarInAnim = new FastAnimationSet();
            mTopBarInAnim.setInterpolator(new AccelerateInterpolator());
            mTopBarInAnim.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            // Moves the bar from one bar height above its place (-1.0 of its own height) down to 0
            // while fading in over 200 ms.
            mTopBarInAnim.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    -1.0f, Animation.RELATIVE_TO_SELF, 0.0f));
            mTopBarInAnim.setDuration(200);
            mTopBarInAnim.setAnimationListener(this);
        }

        if (mTopBarOutAnim == null) {
            mTopBarOutAnim = new FastAnimationSet();
            mTopBarOutAnim.setInterpolator(new AccelerateInterpolator());
            mTopBarOutAnim.addAnimation(new AlphaAnimation(1.0f, 0.0f));
            // The reverse move, from 0 up to -1.0 of its own height, using FastTranslateAnimation
            // while fading out.
            mTopBarOutAnim.addAnimation(new FastTranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f));
            mTopBarOutAnim.setDuration(200);
            mTopBarOutAnim.setAnimationListener(this);
        }
        // The next button animations are loaded from resources only when that button is in use.
        if (mShowNextBtn) {
            if (mNextBtnInAnim == null) {
                mNextBtnInAnim = AnimationUtils.loadAnimation(this, R.anim.large_next_btn_in);
            }
            if (mNextBtnOutAnim == null) {
                mNextBtnOutAnim = AnimationUtils.loadAnimation(this, R.anim.large_next_btn_out);
                mNextBtnOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        BTViewUtils.setViewGone(mNextBtn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the bar state after returning to the screen; INVISIBLE keeps the bar's layout
        // space, unlike GONE.
        if (mBarVisible) {
            mTopBar.setVisibility(View.VISIBLE);
        } else {
            mTopBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A view animation does not change the view's visibility property, so the final state is
        // set here once the top bar animation ends.
        if (mBarVisible) {
            mTopBar.setVisibility(View.VISIBLE);
        } else {
            mTopBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Remove current photo
     */
    private void deleteCurrentPhoto() {
        // Nothing to do when the params are missing or empty.
        if (mLargeViewParams == null || mLargeViewParams.size() <= 0) {
            return;
        }
        // Removing the only photo clears both lists, resets the quality type and leaves through
        // back().
        if (mLargeViewParams.size() == 1) {
            mLargeViewParams.clear();
            mFileItemList.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            mQualityType = -1;
            back();
        } else {
            // Clamps the selection into range before removing the item at the same index from both
            // lists.
            if (mSelectedPosition >= mLargeViewParams.size()) {
                mSelectedPosition = mLargeViewParams.size() - 1;
            }
            if (mSelectedPosition < 0) {
                mSelectedPosition = 0;
            }
            // A mismatch between the two lists surfaces as an exception here, which is logged
            // instead of crashing.
            try {
                if (mSelectedPosition < mLargeViewParams.size()) {
                    mLargeViewParams.mLargeViewParams.remove(mSelectedPosition);
                }
                mFileItemList.remove(mSelectedPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clamps again after removal: with 3 photos and selection 2, removal leaves 2, so the
            // selection becomes 1 and the title reads "2/2".
            if (mSelectedPosition >= mLargeViewParams.size()) {
                mSelectedPosition = mLargeViewParams.size() - 1;
            }
            if (mSelectedPosition >= mFileItemList.size()) {
                mSelectedPosition = mFileItemList.size() - 1;
            }
            mTitleTv.setText(mSelectedPosition + 1 + "/" + getAdapterCount());
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // The original-size label is recomputed from the remaining params.
            updateQualityText();
        }


    }

    private void onDeleteClick() {
        // Deletion acts only on a locally viewed file list; otherwise the delete button does
        // nothing.
        if (mViewLocaFile) {
            deleteCurrentPhoto();
        }
    }

    private void updateQualityText() {
        if (mQualityTv == null) {
            return;
        }
        // Only the original quality type gets a size suffix, taken from
        // LargeViewParams.getParamsFileSize over the current params.
        if (mQualityShow) {
            int id = mQualityType;
            String text = Utils.getPhotoQualityTitle(id);
            if (Utils.isOriQualityType(id)) {
                if (mLargeViewParams != null) {
                    float finalSize = LargeViewParams.getParamsFileSize(getContentResolver(), mLargeViewParams) * 1.0f;
                    setQualityTextWithSize(finalSize, text);
                }else{
                    mQualityTv.setText(text);
                }
            } else {
                mQualityTv.setText(text);
            }
        }
    }

    /**
     * 给原图加上图片大小
     *
     */
    private void setQualityTextWithSize(float finalSize, String text) {
        // Converts bytes to MB and rounds to one decimal by adding 0.05 and truncating: about 1.46
        // MB becomes (1.46 + 0.05) × 10 = 15.1, which truncates to 15, giving 1.5.
        finalSize = finalSize / 1024.0f / 1024.0f;
        finalSize = (int) ((finalSize + 0.05f) * 10.0f) / 10.0f;
        // Sizes that round to 0, such as 40 KB (about 0.04 MB, giving 0.89 and then 0), show only
        // the title.
        if (finalSize <= 0) {
            mQualityTv.setText(text);
        } else {
            String beginStr = text;
            String textIndex = String.valueOf(finalSize);
            String endStr = getResources().getString(R.string.original_photo_format, textIndex);
            String showText = beginStr + endStr;
            mQualityTv.setText(showText);
        }
    }

    private void showPhotoConfig(boolean bShow) {
        if (mPhotoConfigView != null) {
            if (bShow) {
                // Opens the popup only if it is not already open, with config data from ConfigSp
                // and the current type preselected; the mask follows bShow either way.
                if (!mPhotoConfigView.isShowing()) {
                    List<ClientPhotoConfigData> list = ConfigSp.getInstance().getPhotoConfigDatas();
                    mPhotoConfigView.show(list, 3, false, mQualityType);
                }
            } else {
                if (mPhotoConfigView.isShowing()) {
                    mPhotoConfigView.hide();
                }
            }
            setBottomMaskVisible(bShow);
        }
    }

    private void setBottomMaskVisible(boolean bShow) {
        if (bShow) {
            BTViewUtils.setViewVisible(mBottomMask);
        } else {
            BTViewUtils.setViewGone(mBottomMask);
        }
    }

    private void updateQualityViews() {
        if (mQualityTv == null || mEditBtn == null || mBottomBar == null) {
            return;
        }
        // With the quality label shown, the edit button moves to the right with 24 dp of end
        // padding so both share the bottom bar.
        if (mQualityShow) {
            mQualityTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mQualityShow) {
                        showPhotoConfig(true);
                    }
                }
            });
            BTViewUtils.setViewVisible(mQualityTv);
            // The cast assumes the edit button sits in a FrameLayout; default params are created
            // if none exist.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mEditBtn.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            lp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            mEditBtn.setLayoutParams(lp);
            mEditBtn.setPadding(0, 0, BTScreenUtils.dp2px(this, 24), 0);
        } else {
            mQualityTv.setOnClickListener(null);
            BTViewUtils.setViewGone(mQualityTv);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mEditBtn.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            lp.gravity = Gravity.CENTER;
            mEditBtn.setLayoutParams(lp);
            mEditBtn.setPadding(0, 0, 0, 0);
            // When neither the quality label nor the edit button is visible, the whole bottom bar
            // is hidden.
            if (mEditBtn.getVisibility() != View.VISIBLE) {
                mBottomBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onEditPhoto(String filePath, String data) {
        // A local file list takes the edit in place and refreshes the size label; otherwise the
        // edited file is passed on to the activity-edit flow, with the lit-class variant when the
        // screen was opened from there.
        if (mViewLocaFile) {//apply
            applyEditedPhoto(filePath, data);
            updateQualityText();
        } else {//jump
            if (mFromLitClass) {
                mAddPhotoHelper.editLitActivityFromBCamera(filePath, 0, 0, 0, data, false);
            }else{
                mAddPhotoHelper.editActivityFromBCamera(filePath, 0, 0, 0, data, false);
            }
        }
    }

    private void applyEditedPhoto(String filePath, String data) {
        // Element 2 of the parsed extra info is read as the list position to update; a null result
        // means nothing is applied.
        long[] arr = mAddPhotoHelper.parseBCameraExtInfo(data);
        if (arr == null) {
            return;
        }
        try {
            // An array that is too short throws here, and the exception is caught below.
            int index = (int) arr[2];
            // An index outside the params list is ignored, and the edited flag stays unchanged.
            if (mLargeViewParams != null && index >= 0 && index < mLargeViewParams.size()) {
                mEdited = true;//设置编辑过
                mLargeViewParams.updateFilePath(index, filePath);
                updateFileItem(filePath, index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateFileItem(String filePath, int index) {
        if (mFileItemList == null || mFileItemList.isEmpty() || TextUtils.isEmpty(filePath)) {
            return;
        }
        FileItem item = null;
        if (index >= 0 && index < mFileItemList.size()) {
            item = mFileItemList.get(index);
        }
        if (item != null) {
            // The item now points only at the edited file; clearing fileData and uri means a later
            // edit tap reads the new cachedFile with a null uri.
            item.local = true;
            item.url = filePath;
            item.cachedFile = filePath;
            item.fileData = null;
            item.uri = null;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void alphaSlideOut() {
        // Goes through back(), so an open quality popup is closed instead of finishing, and then
        // applies the slide-out exit transition.
        back();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }
}
