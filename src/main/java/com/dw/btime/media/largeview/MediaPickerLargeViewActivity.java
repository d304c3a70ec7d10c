/*
 * Shows a full-screen pager over the media of the picker's current folder and lets the user
 * select, deselect and confirm items before going back to the picker. onCreate reads its settings
 * from intent extras and wires the bars and buttons. loadCurrentFolder then takes the folder list
 * shared through TempVar and builds one FileItem per entry on BTExecutorService, returning to the
 * UI thread to show the title and refresh the current page. Selections are edited in selectedList,
 * a copy of TempVar.selectedPickerDataList. They are copied back to TempVar when the screen
 * confirms, backs out or picks in single-select mode. A photo quality chooser, a size readout and
 * the selection limits decide what the quality label and ok button show.
 */
package com.dw.btime.media.largeview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.engine.MediaHelper;
import com.dw.btime.engine.TempVar;
import com.dw.btime.fd.FdNewBaby;
import com.dw.btime.media.clipper.MainActivity;
import com.dw.btime.mediapicker.IImage;
import com.dw.btime.mediapicker.IImageList;
import com.dw.btime.mediapicker.ImageManager;
import com.dw.btime.mediapicker.MediaUtil;
import com.dw.btime.mediapicker.PickerData;
import com.dw.btime.mediapicker.VideoObject;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.OnQualityPhotoChangedListener;
import com.dw.btime.view.PhotoConfigView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.dranoria.videoedit.VideoEditMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for all four bar animations, and as the thumbnail strip's listener for
 * jumping to a page and for asking whether a thumbnail is selected.
 */
public class MediaPickerLargeViewActivity extends BaseLargeViewActivity
        implements Animation.AnimationListener, PreviewThumbsView.OnPreviewListener {
    private PhotoConfigView photoConfigView;
    private View topBar;
    private View bottomBar;
    private TextView titleView;
    private TextView okButton;
    private TextView qualityText;
    private ImageView selectView;
    private PreviewThumbsView thumbsView;
    private View dividerView;
    private View hasPhotoRemindView; //互斥模式下已选图片时，在视频页显示的提示
    /**
     * True while the top and bottom bars are meant to be shown; flipped by tapping the image and
     * read by onAnimationEnd to decide the bars' final visibility.
     */
    private boolean isPanelVisible = true;
    /**
     * When false, one valid tap on the select mark adds the item and returns a result at once,
     * through tryAddImage.
     */
    private boolean multiSelect = true;
    private boolean viewVideoOnly = false;
    /**
     * Set when selectMode is 2; hides the bottom bar for good and makes the result's media_type 3.
     */
    private boolean isVideoSelectMode;
    private boolean needThumbBar;
    private boolean bottomBarEnabled = true;
    /**
     * Values this class branches on: 2 turns on video select mode, and 3 is the mixed image and
     * video mode with its own limits and quality label rules. In the result, 1 maps to media_type
     * 1 and any other value that is not 2 maps to 4.
     */
    private int selectMode = 1;
    /**
     * In exclusion mode the select mark is hidden on video pages, and hasPhotoRemindView shows
     * there when an image is already selected.
     */
    private boolean isExclusion = false;
    /**
     * The quality label and chooser work only when both Utils.canPhotoQualityShow and the
     * quality_chooice_show extra are true.
     */
    private boolean qualityEnabled = false;
    /**
     * Quality type passed in by the caller, kept so that a change can be detected at confirm time;
     * -1 means none was passed.
     */
    private int originalQualityType = -1;
    private int selectedQualityType = -1;
    private IImageList imageList;
    private View bottomMask;
    /**
     * Working selection, taken as a copy of TempVar.selectedPickerDataList so that edits stay
     * local until the screen returns a result.
     */
    private List<PickerData> selectedList;
    /**
     * Defaults to 2. With 1, thumb clicks use the thumb position as the pager position and
     * selection checks look at the whole selection. Other values map thumbs by path or uri and
     * compare them with the current page only.
     */
    private int largeViewEntrance;
    /**
     * The four bar animations are built lazily by initAnimations on the first show or hide and
     * reused afterwards.
     */
    private AnimationSet topShowAnim;
    private AnimationSet topHideAnim;
    private AnimationSet bottomShowAnim;
    private AnimationSet bottomHideAnim;
    /**
     * Turns on the FdNewBaby rules: confirming an empty selection still returns ok, limits come
     * from FdNewBaby.MAX_FILE_NUM, and the ok button uses its own wording.
     */
    private boolean newBabyFd = false;

    /**
     * When the caller passes a title, confirming always goes through the quality changed dialog;
     * before the dialog opens the field is overwritten with the current quality title.
     */
    private String qualityTipTitle;
    /**
     * 是否跳转到视频编辑页面
     */
    private boolean toVideoEditor = false;

    /**
     * Only changes the ok button wording to the next-step strings.
     */
    private boolean stickerEditMode;
    private boolean fromCommunity = false;

    /**
     * Runs on a BTExecutorService thread and rebuilds mFileItemList from imageList. Null entries
     * and entries with id -1000 are skipped, so a list position can be lower than the folder index
     * it came from. The list object is reused when present so references held elsewhere stay
     * valid.
     */
    private Runnable loadFilesRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFileItemList != null) {
                mFileItemList.clear();
            } else {
                mFileItemList = new ArrayList<>();
            }
            int count = imageList.getCount();
            for (int i = 0; i < count; i++) {
                IImage image = imageList.getImageAt(i);
                if (image == null || image.getId() == -1000) {
                    continue;
                }
                // The item is built with the folder index i, not the list position, and is marked
                // local and sized to the screen; videos get fit type 3 and all other entries get
                // 2.
                FileItem fileItem = new FileItem(0, i, BaseItem.createKey(i));
                fileItem.local = true;
                fileItem.displayWidth = mScreenWidth;
                fileItem.displayHeight = mScreenHeight;
                fileItem.mediaW = image.getWidth();
                fileItem.mediaH = image.getHeight();
                fileItem.uri = image.fullSizeImageUri();
                fileItem.url = image.getDataPath();
                if (ImageManager.isVideo(image)) {
                    fileItem.isVideo = true;
                    fileItem.fitType = 3;
                } else {
                    fileItem.fitType = 2;
                }
                mFileItemList.add(fileItem);
            }
            // Views may only be touched on the UI thread, so the finishing work is posted there.
            runOnUiThread(onLoadDoneRunnable);
        }
    };

    /**
     * Undoes what loadCurrentFolder did before the load started: the title is shown again and the
     * waiting dialog dismissed. doOnNext then refreshes the current page's mark, title and quality
     * label.
     */
    private Runnable onLoadDoneRunnable = new Runnable() {
        @Override
        public void run() {
            BTViewUtils.setViewVisible(titleView);
            hideBTWaittingDialog();
            doOnNext();
        }
    };

    /**
     * to_video_editor and select_mode are read before super.onCreate, so anything the base class
     * calls during its own onCreate already sees them. The picker controls come from a ViewStub
     * inflated here, and the selection copy is taken before the thumb strip is initialised with
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusBarFlag(Color.BLACK);
        toVideoEditor = getIntent().getBooleanExtra("to_video_editor", false);
        selectMode = getIntent().getIntExtra("select_mode", 1);
        super.onCreate(savedInstanceState);
        mNeedAlphaOut = true;
        qualityTipTitle = getIntent().getStringExtra("need_show_quality_changed_tip_title");
        fromCommunity = getIntent().getBooleanExtra("from_community", false);
        viewVideoOnly = getIntent().getBooleanExtra("view_video_only", false);
        newBabyFd = getIntent().getBooleanExtra("new_baby_fd", false);
        multiSelect = getIntent().getBooleanExtra("multi_sel", true);
        stickerEditMode = getIntent().getBooleanExtra("to_sticker_editor", false);
        // min_photos defaults to -1 and max_photos to 0. A max of 0 or below turns off the upper
        // limits in tryAddImage and the "count of max" wording of the ok button.
        mMinPhotos = getIntent().getIntExtra("min_photos", -1);
        mMaxPhotos = getIntent().getIntExtra("max_photos", 0);
        isExclusion = getIntent().getBooleanExtra("is_exclusion", false);
        largeViewEntrance = getIntent().getIntExtra("large_view_entrance", 2);
        needThumbBar = getIntent().getBooleanExtra("need_thumb_bar", false);
        isVideoSelectMode = (selectMode == 2);
        originalQualityType = getIntent().getIntExtra("selected_quality_type", -1);
        selectedQualityType = originalQualityType;
        boolean qualityChoiceShow = getIntent().getBooleanExtra("quality_chooice_show", false);
        qualityEnabled = Utils.canPhotoQualityShow() && qualityChoiceShow;
        mPickerView = ((ViewStub) findViewById(R.id.vs_media_picker)).inflate();
        qualityText = mPickerView.findViewById(R.id.quality_tv);
        // The chooser opens only while the bars are shown, so a tap on the label while the bars
        // are hidden does nothing.
        qualityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qualityEnabled && isPanelVisible) {
                    setIndicatorVisible(true);
                }
            }
        });
        bottomMask = mPickerView.findViewById(R.id.bottom_mask);
        // Tapping the mask closes the chooser when quality choice is enabled.
        bottomMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qualityEnabled) {
                    setIndicatorVisible(false);
                }
            }
        });
        // Sets the label's first state as if the page were a video; onPhotoChanged corrects it
        // once the current item is known.
        updateQualityView(false);
        photoConfigView = mPickerView.findViewById(R.id.photo_quality_pop);
        // For the original quality type the label is rebuilt with the size suffix through
        // updateQualityText; other types show their title alone. Afterwards only the mask is
        // hidden here.
        photoConfigView.setListener(new PhotoConfigView.PhotoConfigClickListener() {
            @Override
            public void onConfigClick(int type) {
                selectedQualityType = type;
                if (Utils.isOriQualityType(selectedQualityType)) {
                    updateQualityText();
                } else {
                    qualityText.setText(Utils.getPhotoQualityTitle(selectedQualityType));
                }
                setThumbNumVisible(false);
            }
        });
        topBar = mPickerView.findViewById(R.id.large_view_top_bar);
        bottomBar = mPickerView.findViewById(R.id.large_view_bottom_bar);
        titleView = (TextView) mPickerView.findViewById(R.id.large_view_title);
        okButton = (TextView) mPickerView.findViewById(R.id.large_view_selected_photo_ok);
        selectView = (ImageView) mPickerView.findViewById(R.id.large_view_select);
        thumbsView = (PreviewThumbsView) mPickerView.findViewById(R.id.view_thumbs_list);
        dividerView = mPickerView.findViewById(R.id.large_view_divider);
        hasPhotoRemindView = mPickerView.findViewById(R.id.large_view_has_photo_remind);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectClick();
            }
        });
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

        // Video select mode never shows the bottom bar, and clearing bottomBarEnabled keeps the
        // bar animations from making it visible again.
        if (isVideoSelectMode) {
            bottomBarEnabled = false;
            BTViewUtils.setViewGone(bottomBar);
        }

        // Makes sure a shared list exists, so the copy below always has a source.
        if (TempVar.selectedPickerDataList == null) {
            TempVar.selectedPickerDataList = new ArrayList<>();
        }
        selectedList = new ArrayList<>(TempVar.selectedPickerDataList);

        // In view-video-only mode the select mark is hidden and the ok button keeps a fixed label
        // with a count of 0.
        if (viewVideoOnly) {
            okButton.setText(getString(R.string.select_single_video_ok));
            selectView.setVisibility(View.GONE);
            BTViewUtils.updateSelectedTextParams(MediaPickerLargeViewActivity.this, okButton, 0);
        } else {
            selectView.setVisibility(View.VISIBLE);
            if (multiSelect) {
                updateOkButtonText(false);
            } else {
                okButton.setVisibility(View.GONE);
            }
        }
        if (needThumbBar) {
            thumbsView.init(selectedList, mSelectedPosition, this, largeViewEntrance);
        } else {
            thumbsView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        // This check overrides the one above: the strip shows only when it is wanted and something
        // is already selected. Otherwise it stays gone until toggleSelection adds an item.
        if (needThumbBar && selectedList != null && selectedList.size() > 0) {
            thumbsView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            thumbsView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        loadCurrentFolder();
    }

    /**
     * Takes the folder list that the picker shares through TempVar; without one there is nothing
     * to page through and the screen closes. The flag is reset so onDestroy closes the list only
     * if the flag is set again while this screen is open.
     */
    private void loadCurrentFolder() {
        TempVar.closeCurrentFolderList = false;
        imageList = TempVar.currentFolderList;
        if (imageList == null) {
            finish();
            return;
        }
        // Updates the mark and quality label for the starting position before the file items
        // exist. The title is hidden and a waiting dialog shown until onLoadDoneRunnable runs.
        onPhotoChanged(mSelectedPosition);
        BTViewUtils.setViewGone(titleView);
      showBTWaittingDialog(false);
        BTExecutorService.execute(loadFilesRunnable);
    }

    /**
     * Showing loads the config list from ConfigSp and preselects the current type; showing or
     * hiding is skipped when the chooser is already in that state. The mask follows the requested
     * state either way.
     */
    private void setIndicatorVisible(boolean isVisible) {
        if (photoConfigView != null) {
            if (isVisible) {
                if (!photoConfigView.isShowing()) {
                    List<ClientPhotoConfigData> datas = ConfigSp.getInstance().getPhotoConfigDatas();
                    photoConfigView.show(datas, 5, false, selectedQualityType);
                }
            } else {
                if (photoConfigView.isShowing()) {
                    photoConfigView.hide();
                }
            }
            setThumbNumVisible(isVisible);
        }
    }

    /**
     * Only toggles bottomMask, the tap target that closes the quality chooser.
     */
    private void setThumbNumVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(bottomMask);
        } else {
            BTViewUtils.setViewGone(bottomMask);
        }
    }

    /**
     * For the original quality type with a selection, appends the total size of the selected
     * non-video items as megabytes with one decimal; every other case shows the plain title.
     * Nothing is done when quality choice is off.
     */
    private void updateQualityText() {
        if (qualityText == null) {
            return;
        }
        if (qualityEnabled) {
            String qualityMsg = Utils.getPhotoQualityTitle(selectedQualityType);
            if (Utils.isOriQualityType(selectedQualityType)) {
                if (selectedList != null && !selectedList.isEmpty()) {
                    float sizeTemp = 0;
                    for (PickerData data : selectedList) {
                        if (data == null || data.isVideo) {
                            continue;
                        }
                        sizeTemp += data.size;
                    }
                    // The size sum is divided by 1024 twice, then rounded to one decimal. Example:
                    // 1.26 becomes (1.26 + 0.05) * 10 = 13.1, cast to 13, then divided by 10 gives
                    // 1.3. A total under 0.05 rounds to 0 and leaves the title without a size.
                    sizeTemp = sizeTemp / 1024 / 1024;
                    //0.05 为了四舍五入
                    sizeTemp = (int) ((sizeTemp + 0.05f) * 10) / 10f;
                    if (sizeTemp <= 0) {
                        qualityText.setText(qualityMsg);
                    } else {
                        qualityMsg = qualityMsg + getResources().getString(R.string.original_photo_format, String.valueOf(sizeTemp));
                        qualityText.setText(qualityMsg);
                    }
                } else {
                    qualityText.setText(qualityMsg);
                }
            } else {
                qualityText.setText(qualityMsg);
            }
        }
    }

    @Override
    protected void doOnNext() {
        super.doOnNext();
        onPhotoChanged(mSelectedPosition);
    }

    /**
     * With nothing selected outside the FdNewBaby flow, the current page is checked and added as
     * the only selection, so confirming works without tapping the select mark. It must exist, an
     * image must be in a supported format, and the size must be at least 1024. There is no video
     * format or 8K check here, unlike toggleSelection.
     */
    private void onOkClick() {
        if (!newBabyFd && (selectedList == null || selectedList.isEmpty())) {
            //add current
            IImage image = getImageByIndex(mSelectedPosition);
            boolean isVideo = ImageManager.isVideo(image);
            if (!MediaHelper.checkImageExist(image)) {
                CommonUI.showTipInfo(this, R.string.file_error);
                return;
            }
            if (!isVideo && !Utils.isSupportedImageFormat(image.getDataPath(), image.fullSizeImageUri())) {
                CommonUI.showTipInfo(this, R.string.file_error);
                return;
            }
            if (MediaHelper.getFileSize(image) < 1024) {
                CommonUI.showTipInfo(this, R.string.file_error);
                return;
            }
            final boolean fromCommunityVideo = (fromCommunity && viewVideoOnly);
            // A video bound for the editor opens the clipper instead, unless
            // VideoEditMgr.isLarge1080P reports its size. This screen stays open and no result is
            // set.
            if (toVideoEditor && image instanceof VideoObject) {
                if (VideoEditMgr.isLarge1080P(image.getWidth(), image.getHeight())) {
                    CommonUI.showTipInfo(this, R.string.str_video_edit_not_support);
                    return;
                }
                MainActivity.start(this, image.getDataPath(), image.fullSizeImageUri(), fromCommunityVideo, 0);
                return;
            }
            if (selectedList == null) {
                selectedList = new ArrayList<>();
            }
            PickerData data = new PickerData(image);
            selectedList.add(data);
        }
        // Only the FdNewBaby flow may confirm an empty selection; it returns ok without touching
        // TempVar.
        if (selectedList == null || selectedList.isEmpty()) {
            if (newBabyFd) {
                Intent intent = new Intent();
                intent.putExtra("multi_sel", multiSelect);
                intent.putExtra("ok", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.largeview_fade_out);
            } else {
                CommonUI.showTipInfo(this, R.string.import_media_select_photo_null);
            }
        } else {
            // The dialog is skipped only when no tip title was passed and the quality was not
            // passed in or is unchanged. Otherwise the user has to confirm the quality before the
            // result is returned.
            if (TextUtils.isEmpty(qualityTipTitle)
                    && (originalQualityType < 0 || originalQualityType == selectedQualityType)) {
                finishWithSelection();
            } else {
                qualityTipTitle = Utils.getPhotoQualityTitle(selectedQualityType);
                BTDialog.showPhotoQualityChangedDlg(this, getResources()
                                .getString(newBabyFd ? R.string.str_quality_photo_change_tip1 : R.string.str_quality_photo_change_tip, qualityTipTitle),
                        new OnQualityPhotoChangedListener() {
                            @Override
                            public void onChangedConfirm() {
                                finishWithSelection();
                            }
                        });
            }
        }
    }

    /**
     * Guards finishWithSelection against running again while a call is in progress.
     */
    private boolean finishing = false;

    /**
     * Returns RESULT_OK with ok true and hands the selection back by copying it into TempVar.
     * media_type is 3 in video mode, 1 when selectMode is 1, and 4 otherwise.
     * selected_quality_type is added only when a non-video item is selected.
     */
    private void finishWithSelection() {
        if (finishing) {
            return;
        }
        finishing = true;
        Intent intent = new Intent();
        if (hasSelectedImage()) {
            intent.putExtra("selected_quality_type", selectedQualityType);
        }
        intent.putExtra("multi_sel", multiSelect);
        if (isVideoSelectMode) {
            intent.putExtra("media_type", 3);
        } else {
            if (selectMode == 1) {
                intent.putExtra("media_type", 1);
            } else {
                intent.putExtra("media_type", 4);
            }
        }
        TempVar.selectedPickerDataList = new ArrayList<>(selectedList);
        intent.putExtra("ok", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.largeview_fade_out);
        finishing = false;
    }

    @Override
    public void onVideoClick() {
        // The position is checked against mFileItemList, which stays empty until loadFilesRunnable
        // has filled it.
        if (mFileItemList != null && mFileItemList.size() > mSelectedPosition && mSelectedPosition >= 0) {
            FileItem fileItem = mFileItemList.get(mSelectedPosition);
            if (fileItem != null) {
                playVideoItem(fileItem);
            }
        }
    }

    /**
     * Non-video items and items without a path are ignored; the path is handed to PlayVideoUtils.
     */
    private void playVideoItem(FileItem item) {
        if (!item.isVideo) {
            return;
        }
        if (!TextUtils.isEmpty(item.url)) {
            PlayVideoUtils.playVideo(this, item.url);
        }
    }

    /**
     * Adds view_video_only to the extras that the base class puts on its intents.
     */
    @Override
    public void putCustomExtras(Intent intent) {
        super.putCustomExtras(intent);
        intent.putExtra("view_video_only", viewVideoOnly);
    }

    /**
     * An entry matches when its uri equals the image's full-size uri or its path equals the
     * image's path. Either match is enough, so an item whose uri differs is still found by path.
     */
    private boolean isImageSelected(IImage image) {
        if (image == null || (image.fullSizeImageUri() == null && image.getDataPath() == null)
                || selectedList == null || selectedList.isEmpty()) {
            return false;
        }
        for (PickerData data : selectedList) {
            if ((image.fullSizeImageUri() != null && image.fullSizeImageUri().equals(data.dataUri))
                    || TextUtils.equals(image.getDataPath(), data.dataPath)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same matching rule as isImageSelected, for a thumbnail's path and uri; both must be non-null
     * or the result is false.
     */
    private boolean isUriSelected(String dataPath, Uri uri) {
        if (selectedList == null || selectedList.isEmpty() || dataPath == null || uri == null) {
            return false;
        }
        for (PickerData data : selectedList) {
            if (uri.equals(data.dataUri) || TextUtils.equals(dataPath, data.dataPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether a thumbnail's path or uri refers to the given image, using the same either-or
     * rule.
     */
    private boolean isImageMatching(IImage image, String dataPath, Uri uri) {
        if (image == null || (image.fullSizeImageUri() == null && image.getDataPath() == null)
                || dataPath == null || uri == null) {
            return false;
        }
        return uri.equals(image.fullSizeImageUri()) || TextUtils.equals(dataPath, image.getDataPath());
    }

    /**
     * Returns the mFileItemList position whose uri or path matches, or -1 when there is none or
     * the list has not loaded yet.
     */
    private int indexOfItem(String dataPath, Uri uri) {
        if (mFileItemList == null || mFileItemList.isEmpty() || dataPath == null || uri == null) {
            return -1;
        }
        for (int i = 0; i < mFileItemList.size(); i++) {
            FileItem item = mFileItemList.get(i);
            if (item != null && (uri.equals(item.uri) || TextUtils.equals(item.url, dataPath))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes only the first matching entry and stops there.
     */
    private void removeImage(IImage image) {
        if (image == null || (image.fullSizeImageUri() == null && image.getDataPath() == null)
                || selectedList == null || selectedList.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedList.size(); i++) {
            PickerData data = selectedList.get(i);
            if (data != null && ((image.fullSizeImageUri() != null && image.fullSizeImageUri().equals(data.dataUri))
                    || TextUtils.equals(image.getDataPath(), data.dataPath))) {
                selectedList.remove(i);
                break;
            }
        }
    }

    /**
     * The title is one-based over the adapter count, for example position 0 of 12 shows 1/12. The
     * mark, the exclusion reminder, the quality label and the strip's highlight are all brought in
     * line with the new page.
     */
    @Override
    protected void onPhotoChanged(int selectedPosition) {
        if (mAdapter != null) {
            String barTitle = (selectedPosition + 1) + "/" + mAdapter.getCount();
            if (titleView != null) {
                titleView.setText(barTitle);
            }
        }
        IImage currentImage = getImageByIndex(selectedPosition);
        boolean isVideo = ImageManager.isVideo(currentImage);
        if (selectView != null && !viewVideoOnly) {
            selectView.setSelected(isImageSelected(currentImage));
        }
        if (hasPhotoRemindView != null) {
            // The reminder is reset first, so it shows only on a video page in exclusion mode
            // while a non-video item is selected.
            hasPhotoRemindView.setVisibility(View.GONE);
        }
        if (selectView != null && isExclusion) {
            if (isVideo) {
                if (hasSelectedImage()) {
                    if (hasPhotoRemindView != null) {
                        hasPhotoRemindView.setVisibility(View.VISIBLE);
                    }
                }
                selectView.setVisibility(View.GONE);
            } else {
                selectView.setVisibility(View.VISIBLE);
            }
        }
        updateQualityView(!isVideo);
        if (thumbsView != null) {
            thumbsView.selectItem(selectedPosition);
        }
    }

    /**
     * selectCurrent counts an item that is about to be added but is not yet in selectedList;
     * tryAddImage calls this just before its caller appends the item. Example: with 2 selected,
     * selectCurrent true, mMaxPhotos 9 and selectMode 1, the label uses select_photo_format with 3
     * and 9.
     */
    private void updateOkButtonText(boolean selectCurrent) {
        if (!viewVideoOnly) {
            int selectedCount = (selectedList == null || selectedList.isEmpty()) ? 0 : selectedList.size();
            if (selectCurrent) {
                selectedCount++;
            }

            // In the FdNewBaby flow the count appears only when FdNewBaby.fdNewBabyAllFiles is
            // set; otherwise the plain ok text is used.
            if (newBabyFd) {
                if (selectedCount > 0 && FdNewBaby.fdNewBabyAllFiles) {
                    okButton.setText(getString(R.string.select_photo_format_1, selectedCount));
                } else {
                    okButton.setText(getString(R.string.select_single_video_ok));
                }
            } else {
                // Mixed mode shows the maximum only in exclusion mode; without a maximum only the
                // count is shown, and with no selection the plain ok or next-step text is used.
                if (selectedCount > 0) {
                    if (mMaxPhotos > 0) {
                        if (selectMode == 3) {
                            if (isExclusion) {
                                if (stickerEditMode) {
                                    okButton.setText(getString(R.string.select_next_step_format_2, selectedCount,
                                            mMaxPhotos));
                                } else {
                                    okButton.setText(getString(R.string.select_photo_format, selectedCount, mMaxPhotos));
                                }
                            } else {
                                if (stickerEditMode) {
                                    okButton.setText(getString(R.string.select_next_step_format_1, selectedCount));
                                } else {
                                    okButton.setText(getString(R.string.select_photo_format_1, selectedCount));
                                }
                            }
                        } else {
                            if (stickerEditMode) {
                                okButton.setText(getString(R.string.select_next_step_format_2, selectedCount, mMaxPhotos));
                            } else {
                                okButton.setText(getString(R.string.select_photo_format, selectedCount, mMaxPhotos));
                            }
                        }
                    } else {
                        okButton.setText(getString(R.string.select_photo_format_1, selectedCount));
                    }
                } else {
                    if (stickerEditMode) {
                        okButton.setText(getString(R.string.select_next_step));
                    } else {
                        okButton.setText(getString(R.string.select_single_video_ok));
                    }
                }
            }
            BTViewUtils.updateSelectedTextParams(MediaPickerLargeViewActivity.this, okButton, selectedCount);
        }
    }

    /**
     * Toggles the current page and then reads the selection again to set the mark, because
     * toggleSelection may reject the item or, in single-select mode, finish the screen.
     */
    private void onSelectClick() {
        IImage currentImage = getImageByIndex(mSelectedPosition);
        toggleSelection(currentImage);
        boolean isSelected = isImageSelected(currentImage);
        updateQualityView(!ImageManager.isVideo(currentImage));
        selectView.setSelected(isSelected);
        // From entrance 1 with the strip shown, ok is disabled while nothing is selected.
        if (needThumbBar && okButton != null && largeViewEntrance == 1) {
            if (selectedList != null && !selectedList.isEmpty()) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    }

    /**
     * True when any non-video item is selected; decides whether the quality type is returned and
     * whether the exclusion reminder can show.
     */
    private boolean hasSelectedImage() {
        if (selectedList != null) {
            for (PickerData data : selectedList) {
                if (!data.isVideo) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Mixed mode shows the label only on image pages; the other modes show it whenever quality
     * choice is on. The call ends in updateQualityText so the original type gets its size suffix.
     */
    private void updateQualityView(boolean isImage) {
        if (qualityText != null) {
            if (qualityEnabled) {
                if (selectMode == 3) {
                    //选择模式为图片视频都选，只有图片需要显示质量选择
                    if (isImage) {
                        qualityText.setVisibility(View.VISIBLE);
                        qualityText.setText(Utils.getPhotoQualityTitle(selectedQualityType));
                    } else {
                        qualityText.setVisibility(View.GONE);
                    }
                } else {
                    qualityText.setVisibility(View.VISIBLE);
                    qualityText.setText(Utils.getPhotoQualityTitle(selectedQualityType));
                }
            } else {
                qualityText.setVisibility(View.GONE);
            }
        }
        updateQualityText();
    }

    /**
     * A selected item is removed. Otherwise the item is checked and passed to tryAddImage, which
     * enforces the limits and, in single-select mode, finishes the screen itself.
     */
    private void toggleSelection(IImage image) {
        if (isInvalidImage(image)) {
            return;
        }
        boolean isVideo = ImageManager.isVideo(image);
        if (isImageSelected(image)) {
            removeImage(image);
            // From entrance 2 the strip is hidden again once the last item is removed.
            if (largeViewEntrance == 2
                    && selectedList.size() == 0) {
                thumbsView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
            updateOkButtonText(false);
            if (thumbsView != null) {
                thumbsView.toggleSelect(mSelectedPosition, image, false);
            }
            return;
        }

        // Videos must exist, must not be 8K by MediaUtil.is8KVideo, and must have a supported
        // format by their TMediaInfo. Images must exist and have a supported format.
        boolean isImageExist = MediaHelper.checkImageExist(image);
        if (isVideo) {
            if (!isImageExist) {
                CommonUI.showTipInfo(this, R.string.file_error);
                return;
            }
            if (MediaUtil.is8KVideo(image.getWidth(), image.getHeight())) {
                CommonUI.showTipInfo(this, getString(R.string.str_file_upload_video8k_unsupport));
                return;
            }
            TMediaInfo mediaInfo = getMediaInfo(image);
            if (!MediaUtil.isSupportedVideoFormat(mediaInfo)) {
                CommonUI.showTipInfo(this, getString(R.string.str_file_upload_video_unsupport));
                return;
            }
        } else {
            if (!isImageExist || !Utils.isSupportedImageFormat(image.getDataPath(), image.fullSizeImageUri())) {
                CommonUI.showTipInfo(this, R.string.file_error);
                return;
            }
        }
        // Files under 1024 in size are rejected for both kinds.
        if (MediaHelper.getFileSize(image) < 1024) {
            CommonUI.showTipInfo(this, R.string.file_error);
            return;
        }
        // The item is appended only after tryAddImage returns true, and by then the ok button
        // already shows the new count.
        if (multiSelect) {
            if (tryAddImage(image, isVideo)) {
                if (selectedList == null) {
                    selectedList = new ArrayList<>();
                }
                PickerData data = new PickerData(image);
                selectedList.add(data);
                if (needThumbBar && selectedList.size() > 0) {
                    thumbsView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                }
                if (thumbsView != null) {
                    thumbsView.toggleSelect(mSelectedPosition, image, true);
                }
            }
        } else {
            tryAddImage(image, isVideo);
        }
    }

    /**
     * Tapping the image flips the bars between shown and hidden.
     */
    @Override
    public void onImageViewClick() {
        if (isPanelVisible) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * The flag is cleared before the animations run, so onAnimationEnd leaves the bars invisible.
     */
    private void hideBars() {
        isPanelVisible = false;
        initAnimations();
        topBar.startAnimation(topHideAnim);
        if (bottomBarEnabled) {
            bottomBar.startAnimation(bottomHideAnim);
        }
    }

    /**
     * The animation callbacks run later during drawing, so onAnimationEnd sees the flag set to
     * true and keeps the bars visible.
     */
    private void showBars() {
        initAnimations();
        topBar.startAnimation(topShowAnim);
        if (bottomBarEnabled) {
            bottomBar.startAnimation(bottomShowAnim);
        }
        isPanelVisible = true;
    }

    /**
     * Animation set built with shareInterpolator false that reports a change to the transformation
     * matrix only, not to the view's bounds.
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
     * Translate animation that likewise reports a matrix change and no bounds change; the hide
     * animations use it for their slide.
     */
    static class NoBoundsTranslateAnimation extends TranslateAnimation {
        NoBoundsTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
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

    /**
     * Each set fades and slides over 200 ms with an accelerating curve. RELATIVE_TO_SELF -1f moves
     * the top bar up by its own height and 1f moves the bottom bar down by its own height; the
     * show sets slide back from there. Every set reports to this activity.
     */
    private void initAnimations() {
        if (topShowAnim == null) {
            topShowAnim = new NoBoundsAnimationSet();
            topShowAnim.setInterpolator(new AccelerateInterpolator());
            topShowAnim.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            topShowAnim.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f));
            topShowAnim.setDuration(200);
            topShowAnim.setAnimationListener(this);
        }
        if (bottomShowAnim == null) {
            bottomShowAnim = new NoBoundsAnimationSet();
            bottomShowAnim.setInterpolator(new AccelerateInterpolator());
            bottomShowAnim.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            bottomShowAnim.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
            bottomShowAnim.setDuration(200);
            bottomShowAnim.setAnimationListener(this);
        }
        if (topHideAnim == null) {
            topHideAnim = new NoBoundsAnimationSet();
            topHideAnim.setInterpolator(new AccelerateInterpolator());
            topHideAnim.addAnimation(new AlphaAnimation(1.0f, 0.0f));
            topHideAnim.addAnimation(new NoBoundsTranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f));
            topHideAnim.setDuration(200);
            topHideAnim.setAnimationListener(this);
        }
        if (bottomHideAnim == null) {
            bottomHideAnim = new NoBoundsAnimationSet();
            bottomHideAnim.setInterpolator(new AccelerateInterpolator());
            bottomHideAnim.addAnimation(new AlphaAnimation(1.0f, 0.0f));
            bottomHideAnim.addAnimation(new NoBoundsTranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f));
            bottomHideAnim.setDuration(200);
            bottomHideAnim.setAnimationListener(this);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Both bars are made visible at the start of show and hide alike, so a hide animation is
        // seen before the bars disappear.
        topBar.setVisibility(View.VISIBLE);
        if (bottomBarEnabled) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (isPanelVisible) {
            topBar.setVisibility(View.VISIBLE);
            if (bottomBarEnabled) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE keeps the bars' layout space, so the pages do not move when the bars hide.
            topBar.setVisibility(View.INVISIBLE);
            if (bottomBarEnabled) {
                bottomBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Video select mode and mixed mode can contain videos, so they go through
     * loadVideoOrImageThumb; the other modes treat every item as an image or GIF.
     */
    @Override
    protected Bitmap loadImage(FileItem fileItem, PhotoView item) {
        if (!isVideoSelectMode) {
            //非选视频模式下
            if (selectMode == 3) {
                //选图片和视频模式
                return loadVideoOrImageThumb(fileItem, item);
            } else {
                return loadImageOrGifThumb(fileItem, item);
            }
        } else {
            return loadVideoOrImageThumb(fileItem, item);
        }
    }

    /**
     * Always returns null; GIFs and still images are handed, with their target view, to the base
     * class's local loaders.
     */
    private Bitmap loadImageOrGifThumb(FileItem fileItem, PhotoView item) {
        if (FileDataUtils.isGIF(fileItem)) {
            loadLocalGifThumb(fileItem, item);
        } else {
            loadLocalImageThumb(fileItem, item);
        }
        return null;
    }

    /**
     * A null item yields null; videos use the base class's local video thumb loader.
     */
    private Bitmap loadVideoOrImageThumb(FileItem fileItem, PhotoView item) {
        if (fileItem == null) {
            return null;
        }
        if (fileItem.isVideo) {
            return loadLocalVideoThumb(fileItem, item);
        }
        return loadImageOrGifThumb(fileItem, item);
    }

    /**
     * If the quality chooser is open, the first back only closes it. Otherwise the result is
     * RESULT_OK with ok false, and the edited selection is still left in TempVar, or TempVar is
     * set to null when nothing is selected.
     */
    @Override
    protected void back() {
        if (photoConfigView != null && photoConfigView.isShowing()) {
            photoConfigView.hide();
            setThumbNumVisible(false);
            return;
        }
        Intent intent = new Intent();
        if (hasSelectedImage()) {
            intent.putExtra("selected_quality_type", selectedQualityType);
        }
        intent.putExtra("multi_sel", multiSelect);
        intent.putExtra("ok", false);
        if (isVideoSelectMode) {
            intent.putExtra("media_type", 3);
        } else {
            if (selectMode == 1) {
                intent.putExtra("media_type", 1);
            } else {
                intent.putExtra("media_type", 4);
            }
        }
        if (ArrayUtils.isNotEmpty(selectedList)) {
            TempVar.selectedPickerDataList = new ArrayList<>(selectedList);
        } else {
            TempVar.selectedPickerDataList = null;
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The folder list is closed only if it is still the one this screen took and
        // closeCurrentFolderList was set while this screen was open, since
        // loadCurrentFolder reset it to false. The shared reference is dropped either
        // way.
        if (TempVar.currentFolderList != null && TempVar.currentFolderList == imageList
                && TempVar.closeCurrentFolderList) {
            TempVar.currentFolderList.close();
        }
        TempVar.closeCurrentFolderList = false;
        TempVar.currentFolderList = null;
        // selectedList is cleared here; the caller reads the separate copy already placed in
        // TempVar.
        if (selectedList != null) {
            selectedList.clear();
            selectedList = null;
        }
    }

    /**
     * Reuses back's result handling and then replaces the exit transition with the slide-out
     * animation.
     */
    @Override
    protected void alphaSlideOut() {
        back();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    /**
     * From entrance 1 the thumb position is used as the pager position. Otherwise the thumb's path
     * and uri are looked up in mFileItemList and nothing happens when they are not found.
     * Exceptions from the pager are caught and printed.
     */
    @Override
    public void onThumbClick(int position, FileItem item) {
        try {
            if (largeViewEntrance == 1) {
                if (position >= 0 && mViewPager != null) {
                    mViewPager.setCurrentItem(position, false);
                }
            } else {
                int actualPosition = indexOfItem(item.url, item.uri);
                if (actualPosition >= 0) {
                    mViewPager.setCurrentItem(actualPosition, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * From entrance 1 a thumbnail counts as selected when it is anywhere in the selection;
     * otherwise it counts only when it matches the current page.
     */
    @Override
    public boolean onCheckSelected(FileItem item) {
        if (item == null) {
            return false;
        }
        if (largeViewEntrance == 1) {
            return isUriSelected(item.url, item.uri);
        }
        IImage currentImage = getImageByIndex(mSelectedPosition);
        return isImageMatching(currentImage, item.url, item.uri);
    }

    /**
     * When the folder's first entry has id -1000, positions are shifted by one past it, so
     * position 0 reads entry 1. Out-of-range positions and any exception give null.
     */
    @Override
    public IImage getImageByIndex(int curIndex) {
        try {
            if (imageList != null && curIndex >= 0 && curIndex < imageList.getCount()) {
                if (imageList.getImageAt(0).getId() == -1000) {
                    return imageList.getImageAt(curIndex + 1);
                } else {
                    return imageList.getImageAt(curIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Probes the file by path and full-size uri through MediaUtil; a null image yields null.
     */
    private TMediaInfo getMediaInfo(IImage image) {
        return image == null ? null : MediaUtil.getMediaInfo(image.getDataPath(), image.fullSizeImageUri());
    }

    /**
     * An image with neither a path nor a uri cannot be matched or added.
     */
    private boolean isInvalidImage(IImage image) {
        return image == null || (image.getDataPath() == null && image.fullSizeImageUri() == null);
    }

    /**
     * Returns true when the item may be added, leaving the append to the caller. In single-select
     * mode the item is added, copied to TempVar and returned at once with media_type 3 or 1, and
     * the screen finishes.
     */
    private boolean tryAddImage(IImage image, boolean isVideo) {
        if (!multiSelect) {
            if (selectedList == null) {
                selectedList = new ArrayList<>();
            }
            PickerData data = new PickerData(image);
            selectedList.add(data);
            TempVar.selectedPickerDataList = new ArrayList<>(selectedList);
            Intent intent = new Intent();
            intent.putExtra("multi_sel", multiSelect);
            intent.putExtra("media_type", isVideo ? 3 : 1);
            intent.putExtra("ok", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        // In the FdNewBaby flow the files already in FdNewBaby.currentRestFileList count toward
        // the limit. For example, 3 there plus 6 selected reaches a MAX_FILE_NUM of 9 and blocks
        // the add.
        if (newBabyFd) {
            int fdNum = selectedList == null ? 0 : selectedList.size();
            if (FdNewBaby.currentRestFileList != null && FdNewBaby.currentRestFileList.size() > 0) {
                if (FdNewBaby.currentRestFileList.size() + fdNum >= FdNewBaby.MAX_FILE_NUM) {
                    CommonUI.showTipInfo(this, getString(R.string.str_file_upload_limit_tip));
                    return false;
                }
            } else if (fdNum >= FdNewBaby.MAX_FILE_NUM) {
                CommonUI.showTipInfo(this, getString(R.string.str_file_upload_limit_tip));
                return false;
            }
        } else {
            if (mMaxPhotos > 0) {
                // In mixed mode videos are capped at 9 and all items together at mMaxPhotos; other
                // modes cap the total only, with video or photo wording.
                if (selectMode == 3) {
                    // 图片视频混选时，最多可选9个视频
                    int videoMaxPhotos = 9;

                    if (isVideo) {
                        int selVideos = countSelectedVideos();
                        if (selVideos >= videoMaxPhotos) {
                            CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.can_only_select_num_videos
                                    , videoMaxPhotos, videoMaxPhotos));
                            return false;
                        }
                    }

                    if (mMaxPhotos > 0 && selectedList != null && selectedList.size() >= mMaxPhotos) {
                        CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.select_media_up_to
                                , mMaxPhotos, mMaxPhotos));
                        return false;
                    }
                } else {
                    if (selectedList != null && selectedList.size() >= mMaxPhotos) {
                        String tip;
                        if (isVideoSelectMode) {
                            tip = getResources().getQuantityString(R.plurals.can_only_select_num_videos, mMaxPhotos, mMaxPhotos);
                        } else {
                            tip = getResources().getQuantityString(R.plurals.select_photo_up_to, mMaxPhotos, mMaxPhotos);
                        }
                        CommonUI.showTipInfo(this, tip);
                        return false;
                    }
                }
            }
        }

        // Counts the item not yet appended, so the button already shows the total it will have
        // after the add.
        updateOkButtonText(true);
        return true;
    }

    /**
     * Counts selected videos for the cap of 9 videos in mixed mode.
     */
    private int countSelectedVideos() {
        int selVideos = 0;
        if (selectedList != null) {
            for (PickerData data : selectedList) {
                if (data.isVideo) {
                    selVideos++;
                }
            }
        }
        return selVideos;
    }

    @Override
    protected boolean needInit() {
        return false;
    }
}
