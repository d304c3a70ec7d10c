/*
 * Shows a folder's local photos and videos in a GridViewSpecial and keeps the selection map
 * obtained from the MediaPicker in step with taps and drag gestures on that grid. onStart stores
 * the folder parameters and starts a background load of upload records. It then runs reloadImages,
 * which builds mediaDateItems for the current mode and hands them to the grid, or shows an empty
 * view instead. The grid calls back through its Listener for taps, range selection, layout and
 * drawing queries such as isSelected and atCloud. A reloadGeneration counter lets late background
 * results be dropped after a newer reload or a stop.
 */
package com.dw.btime.mediapicker;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CloudFile;
import com.dw.btime.engine.CloudFileMapDTO;
import com.dw.btime.engine.MediaHelper;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.engine.TempVar;
import com.dw.btime.engine.dao.CloudFileDao;
import com.dw.btime.engine.dao.CloudFileMapDao;
import com.dw.btime.fd.FdNewBaby;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.LocalGalleryRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * setMediaPicker must be called before onStart, because onStart, reloadImages and getImageList all
 * read the content resolver from mediaPicker. The grid is looked up in onFinishInflate and is used
 * later without a null check in onStart, reloadImages and the selection paths.
 */
public class ImageGallery extends LinearLayout implements GridViewSpecial.Listener {
    /**
     * Date groups currently shown in the grid. getImageAt2 and hasNoImages treat them as one flat
     * sequence in list order. The list is null between a stop or reload and the next load, and
     * async FD loading replaces it only on the main thread.
     */
    private List<MediaDateItem> mediaDateItems;
    /**
     * Photo-only list built lazily by getImageList when galleryId is positive; reloadImages and
     * onStop close it and set it to null so the next getImageList call reopens a cursor.
     */
    private IImageList imageList = ImageManager.makeEmptyImageList();
    private FolderListView.OnListener listener = null;
    private GridViewSpecial gridView;
    private boolean layoutComplete;
    private OnPickerListener pickerListener = null;
    private boolean multiSelect = true;
    private int maxPhotos;
    private boolean oldBabyFD;
    private boolean newBabyFD;
    /**
     * Source id passed to showNoImagesView and hideNoImagesView so the listener can tell which
     * view reported the empty state.
     */
    public final static int GALLERY = 2;

    private String folderName = null;
    private String bucketId = null;
    private boolean needUploadFlag;
    private boolean needCameraImage;
    /**
     * Selection map taken from the MediaPicker, keyed by content Uri; every add and remove in this
     * class goes through it, and while it is null nothing can be selected.
     */
    private LinkedHashMap<Uri, PickerData> selectedData = null;
    private boolean slideSelecting;
    /**
     * Copy of selectedData taken when a gesture starts; onSelected uses it to decide whether an
     * item leaving the dragged range was selected before the gesture.
     */
    private LinkedHashMap<Uri, PickerData> savedPickerData;
    private int mediaType;
    private MediaPicker mediaPicker;

    private boolean needSelectAll;
    /**
     * A value of 2 makes the empty view ask for the add-baby variant; the value is also compared
     * with the saved record's select mode when restoring scroll.
     */
    private int selectMode = 1;
    /**
     * When true, selectImageChecked skips videos during batch and drag selection; the grid
     * receives the same flag.
     */
    private boolean exclusion = false;
    /**
     * File paths and Uri strings of media already uploaded, filled on the main thread by
     * loadCloudUploadState and read by atCloud; recreated on each onStart.
     */
    private HashSet<String> uploadedPaths = null;
    private boolean uploadFromCamera;

    private BTWaittingDialog waittingDialog;

    private boolean hideSelectForce = false;//控制是否强制不显示选中态
    private long galleryId;

    /**
     * Set when a scroll target line is known but has not been applied yet; restoreScrollPosition
     * applies cacheLine once and clears this flag.
     */
    private boolean needScrollRestore = false;
    private int cacheLine = 0;
    private boolean isLastBucketId;
    /**
     * Incremented by every reload and by onStop; an async load remembers the value it started with
     * and discards its result if the field has moved on.
     */
    private int reloadGeneration = 0;

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The grid is wired here so listener callbacks and the waiting dialog exist before any
        // setter or onStart touches them.
        super.onFinishInflate();
        try {
            gridView = (GridViewSpecial) findViewById(R.id.grid);
            gridView.setListener(this);
            initWaittingDialog();
        } catch (Resources.NotFoundException ex) {
            BTLog.e("btime", "Can't find necessary layout elements for ImageGallery");
        }
    }

    private void initWaittingDialog() {
        waittingDialog = new BTWaittingDialog(getContext(), true,
                getResources().getString(R.string.wait_scanning));
    }

    public void setOldBabyFD(boolean oldBabyFD) {
        // Stored before forwarding so reloadImages, getImageList and setNeedSelectAll see the mode
        // even if the grid is not inflated yet.
        this.oldBabyFD = oldBabyFD;
        if (gridView != null) {
            gridView.setOldBabyFD(oldBabyFD);
        }
    }

    public void setHideSelectForce(boolean force) {
        this.hideSelectForce = force;
    }

    public void setUploadFromCamera(boolean uploadFromCamera) {
        this.uploadFromCamera = uploadFromCamera;
    }

    public void setNewBabyFD(boolean newBabyFD) {
        this.newBabyFD = newBabyFD;
    }

    public void setListener(FolderListView.OnListener l) {
        listener = l;
    }

    public void setOnPickerListener(OnPickerListener l) {
        pickerListener = l;
    }

    public void setMediaPicker(MediaPicker mediaPicker, int mediaPickerMode) {
        this.mediaPicker = mediaPicker;
        selectedData = mediaPicker.getPickerData();
    }

    public void setIsMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        if (gridView != null) {
            gridView.setMultiSelected(multiSelect);
        }
    }

    public void setMaxPhotos(int maxPhotos) {
        this.maxPhotos = maxPhotos;
    }

    public void needKeepPosition(boolean needKeepListPosition) {
        if (gridView != null) {
            gridView.setIsLastBucketId(needKeepListPosition);
        }
    }

    /**
     * Select-all is forced off in either FD mode, so setOldBabyFD or setNewBabyFD must be called
     * before this setter for the override to take effect.
     */
    public void setNeedSelectAll(boolean needSelectAll) {
        if (needSelectAll && (oldBabyFD || newBabyFD))
            needSelectAll = false;
        this.needSelectAll = needSelectAll;
    }

    public void setNeedUploadFlag(boolean needUploadFlag) {
        this.needUploadFlag = needUploadFlag;
    }

    public void setNeedCameraImage(boolean needCameraImage) {
        this.needCameraImage = needCameraImage;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setExclusion(boolean exclusion) {
        this.exclusion = exclusion;
        if (gridView != null) {
            gridView.setExclusion(exclusion);
        }
    }

    @Override
    public void onScroll(float rate) {
    }

    public int getLastScrollY() {
        if (gridView != null) {
            return gridView.getScrollY();
        }
        return 0;
    }

    /**
     * Unmount and eject reload with force set; scanner start reloads with the waiting dialog
     * shown, scanner finish reloads with it hidden; a mount event changes nothing.
     */
    void handleMediaIntent(Intent intent) {
        String action = intent.getAction();

        // This gets called for unmount (SD card eject), mount (SD card insertion), and
        // media scanner started/finished. Mount events are ignored.
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            // nothing to do
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            reloadImages(true, false);
            return;
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            reloadImages(false, true);
            return;
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            reloadImages(false, false);
            return;
        } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            reloadImages(true, false);
            return;
        }
    }

    public void onStop() {
        // Bumping the generation makes any pending new-baby FD load close its list instead of
        // installing it after the view has stopped.
        reloadGeneration++;
        if (gridView != null) {
            gridView.stop();
        }
        // onStart shows it again while the scanner still runs.
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
        }
        // Each group list is closed except the one held in TempVar.currentFolderList, which is
        // only flagged through TempVar.closeCurrentFolderList so it is not closed here while
        // shared.
        if (mediaDateItems != null) {
            for (int i = 0; i < mediaDateItems.size(); i++) {
                if (mediaDateItems.get(i) != null && mediaDateItems.get(i).getImageList() != null) {

                    IImageList iImageList = mediaDateItems.get(i).getImageList();
                    if (iImageList != TempVar.currentFolderList) {
                        iImageList.close();
                    } else {
                        TempVar.closeCurrentFolderList = true;
                    }
                }
            }
            mediaDateItems.clear();
            mediaDateItems = null;
        }
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
    }

    /**
     * Runs the full onStop teardown first, then drops the gesture snapshot and the uploaded-path
     * set, which onStop keeps.
     */
    public void destroyCache() {
        onStop();
        if (savedPickerData != null) {
            savedPickerData.clear();
            savedPickerData = null;
        }

        if (uploadedPaths != null) {
            uploadedPaths.clear();
            uploadedPaths = null;
        }
    }

    /**
     * Expects onFinishInflate and setMediaPicker to have run, since it uses gridView and
     * mediaPicker directly.
     */
    public void onStart(int mediaType, String bucketId, String folderName, long galleryId, boolean isLastBucketId) {
        gridView.requestFocus();

        this.bucketId = bucketId;
        this.folderName = folderName;
        this.mediaType = mediaType;
        this.galleryId = galleryId;
        this.isLastBucketId = isLastBucketId;
        // A fresh set is made before starting the async load so the posted result fills this set
        // rather than a set from an earlier session.
        uploadedPaths = new HashSet<>();
        loadCloudUploadState();

        // Whether the media scanner is running decides only whether the waiting dialog is shown
        // during this reload.
        reloadImages(false, ImageManager.isMediaScannerScanning(mediaPicker.getContentResolver()));
    }

    private void loadCloudUploadState() {
        // The database work runs on a background executor; only the final merge into uploadedPaths
        // and the redraw are posted to the main thread, so the set is touched from one thread.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CloudFile> cloudFiles = CloudFileDao.Instance().queryCloudFile(null);
                final ArrayList<CloudFile> needAddFiles = new ArrayList<>();
                final ArrayList<CloudFile> needDeleteFiles = new ArrayList<>();
                if (cloudFiles != null && !cloudFiles.isEmpty()) {
                    List<CloudFileMapDTO> mapList = CloudFileMapDao.Instance().queryList();
                    List<CloudFileMapDTO> maps;
                    for (CloudFile file : cloudFiles) {
                        // Records without a filename are skipped and stay in the list, but the
                        // main-thread step ignores them.
                        if (file.filename == null) continue;
                        maps = filterCloudMapsByPath(mapList, file.filename);
                        // A record whose path has migration entries is swapped for the public
                        // locations listed in them. Example: one record with two entries, one with
                        // a publicFilePath and one with only a publicFileUri, is removed and two
                        // new records are added, the first carrying the path and the second the
                        // Uri string.
                        if (maps != null && !maps.isEmpty()) {
                            //Private -> Public
                            needDeleteFiles.add(file);
                            for (CloudFileMapDTO item : maps) {
                                CloudFile addFile;
                                // publicFilePath wins over publicFileUri; an entry with both empty
                                // adds nothing, though the original record is still removed.
                                if (!TextUtils.isEmpty(item.publicFilePath)) {
                                    addFile = new CloudFile();
                                    addFile.filename = item.publicFilePath;
                                    needAddFiles.add(addFile);
                                } else if (!TextUtils.isEmpty(item.publicFileUri)) {
                                    addFile = new CloudFile();
                                    addFile.filename = item.publicFileUri;
                                    needAddFiles.add(addFile);
                                }
                            }
                        }
                    }

                    // Removal and addition happen after the loop so cloudFiles is not changed
                    // while it is being iterated.
                    if (!needDeleteFiles.isEmpty()) {
                        cloudFiles.removeAll(needDeleteFiles);
                    }
                    if (!needAddFiles.isEmpty()) {
                        cloudFiles.addAll(needAddFiles);
                    }
                }
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception here is printed and swallowed, leaving uploadedPaths
                        // partly filled and the grid not redrawn.
                        try {
                            if (cloudFiles != null && cloudFiles.size() > 0) {
                                for (CloudFile cloudFile : cloudFiles) {
                                    if (cloudFile != null && cloudFile.filename != null) {
                                        uploadedPaths.add(cloudFile.filename);
                                    }
                                }
                            }

                            // Redrawing lets atCloud reflect the newly loaded paths on cells
                            // already on screen.
                            selectChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 根据迁移表过滤迁移数据
     */
    private List<CloudFileMapDTO> filterCloudMapsByPath(List<CloudFileMapDTO> datas, String path) {
        // Returns null for a missing or empty table but a possibly empty list otherwise; the
        // caller checks both.
        if (datas == null || datas.isEmpty()) {
            return null;
        }
        List<CloudFileMapDTO> maps = new ArrayList<>();
        // An entry matches when either its private-file hash or its hashId equals the hash of the
        // given path, so one path can match several entries.
        final long pathHash = CloudFileMapDTO.getPathHash(path);
        for (CloudFileMapDTO dto : datas) {
            if (dto.privateFileHash != pathHash && dto.hashId != pathHash) {
                continue;
            }
            maps.add(dto);
        }
        return maps;
    }

    public void selectChanged() {
        if (gridView != null) {
            gridView.invalidate();
        }
    }

    public IImageList getImageList() {
        // Old FD mode flattens all groups into one list, new FD mode and the normal mode without a
        // gallery id return only the first group, and both return null when nothing is loaded.
        if (oldBabyFD) {
            return ImageManager.convertMediaDateItemListToIImageList(mediaDateItems);
        } else if (newBabyFD) {
            if (mediaDateItems != null && !mediaDateItems.isEmpty())
                return mediaDateItems.get(0).getImageList();
            else
                return null;
        } else {
            if (galleryId > 0) {
                // With a positive galleryId a photo-only list is built on first use and its cursor
                // opened; later calls reuse it until a reload or stop closes it.
                if (imageList == null) {
                    ImageManager.ImageListParam param = buildImageListParam(true);
                    imageList = ImageManager.makeImageList(mediaPicker.getContentResolver(), param);
                    imageList.openCursor();
                }
                return imageList;
            } else {
                if (mediaDateItems != null && !mediaDateItems.isEmpty())
                    return mediaDateItems.get(0).getImageList();
                else
                    return null;
            }
        }
    }

    public LastSelectedMedia getCurrentLastPhotoId() {
        if (gridView != null) {
            return gridView.getCurrentLastPhotoId();
        }
        return null;
    }

    private void reloadImages(boolean force, boolean mediaScanning) {
        // Clear the contents so the user knows we're doing something
        gridView.stop();
        // The generation captured here is what the async FD result compares against before
        // installing itself.
        final int generation = ++reloadGeneration;

        if (mediaDateItems != null) {
            for (int i = 0; i < mediaDateItems.size(); i++) {
                if (mediaDateItems.get(i) != null && mediaDateItems.get(i).getImageList() != null) {

                    IImageList iImageList = mediaDateItems.get(i).getImageList();
                    // Same close rule as onStop: the shared current folder list is flagged rather
                    // than closed.
                    if (iImageList != TempVar.currentFolderList) {
                        iImageList.close();
                    } else {
                        TempVar.closeCurrentFolderList = true;
                    }
                }
            }
            mediaDateItems.clear();
            mediaDateItems = null;
        }
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }

        if (mediaScanning && waittingDialog != null) {
            if (!waittingDialog.isShowing())
                waittingDialog.showWaittingDialog();
        } else if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
        }

        boolean isNormal = false;
        if (oldBabyFD) {
            // Old FD mode loads synchronously, preselects every usable image without warnings and
            // logs how many were found.
            mediaDateItems = ImageManager.makeFdImageList(mediaPicker.getContentResolver(), uploadedPaths);
            markAllImages();
            reportDetectCount();
        } else if (newBabyFD) {
            // New FD mode loads on a background thread and returns early; the grid stays stopped
            // and the empty-view check is skipped here, because scanFdImages does both once the
            // result is installed.
            if (mediaPicker != null) {
                mediaPicker.displayLoading(true);
            }

            BTExecutorService
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                final MediaDateItem mediaDateItem = ImageManager.makeMediaItem(mediaPicker.getContentResolver());
                                // mediaDateItems is replaced on the main thread, only if no later
                                // reload or stop happened. Until then, the grid is still stopped.
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A stale result's list is closed because it is never
                                        // handed to the grid.
                                        if (generation != reloadGeneration) {
                                            if (mediaDateItem != null && mediaDateItem.getImageList() != null) {
                                                mediaDateItem.getImageList().close();
                                            }
                                            return;
                                        }
                                        mediaDateItems = new ArrayList<>();
                                        mediaDateItems.add(mediaDateItem);
                                        scanFdImages();
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

            return;
        } else {
            // Normal mode builds the folder list; the upload-from-camera mode shows the video list
            // instead.
            if (!uploadFromCamera) {
                isNormal = true;
                mediaDateItems = buildNormalList(force);
            } else {
                mediaDateItems = ImageManager.makeVideoList(mediaPicker.getContentResolver());
            }
        }
        if (listener != null) {
            // When the list is empty the method returns before the grid is given data or started,
            // so the grid stays stopped.
            if (hasNoImages()) {
                boolean isAddBaby = false;
                // The add-baby empty view is used in select mode 2 or when uploading from camera.
                if (selectMode == 2 || uploadFromCamera) {
                    isAddBaby = true;
                }
                listener.showNoImagesView(isAddBaby, GALLERY);
                return;
            } else {
                listener.hideNoImagesView(GALLERY);
            }
        }
        gridView.setNeedSelectAll(needSelectAll);
        gridView.setIsLastBucketId(isLastBucketId);
        gridView.setImageList(mediaDateItems);
        gridView.start();
        // Only the normal folder list restores its saved position; the FD and video lists always
        // open at the top.
        if (isNormal) {
            // Restore the last scroll position of this folder.
            try {
                restoreLastRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private List<MediaDateItem> buildNormalList(boolean force) {
        if (mediaPicker != null) {
            String bucketId = this.bucketId;
            // Returns null when no picker is set, which hasNoImages then treats as an empty
            // gallery.
            return ImageManager.makeNormalList(mediaPicker.getContentResolver(),
                    bucketId, galleryId, mediaType, needCameraImage, force);
        } else {
            return null;
        }
    }

    /**
     * Tries three ways to restore the last position, in order: the exact saved scrollY when the
     * select mode matches, a cached line count from ImageManager, and finally a background search
     * for the last selected photo. Each step runs only if the earlier ones did not apply.
     */
    private void restoreLastRecord() {
        LocalGalleryRecord record = BTEngine.singleton().getSpMgr().
                getLastLocalGalleryRecord(LocalGalleryRecord.id, LocalGalleryRecord.type);
        if (!LocalGalleryRecord.enter)
            return;
        if (record == null)
            return;
        if (!matchesFolder(record.lastBucketId, record.lastFolderName))
            return;
        // The scroll is posted so it runs after the grid has laid out its new list.
        if (selectMode == record.lastSelectMode && record.lastScrollY >= 0 && gridView != null) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    if (gridView != null) {
                        gridView.setScrollY(record.lastScrollY);
                    }
                }
            });
            return;
        }

        // A positive cached line is not applied yet; onLayoutComplete applies it once the grid
        // knows its cell height.
        cacheLine = ImageManager.getCacheLine(selectMode, record.lastFolderName);
        if (cacheLine > 0) {
            needScrollRestore = true;
            return;
        }

        // The search needs both a photo id and a taken date; either one missing or non-positive
        // ends the restore.
        if (record.lastSelectedPhotoId <= 0 || record.lastSelectedPhotoDateTaken <= 0)
            return;

        findImagePosition(record.lastSelectedPhotoDateTaken, record.lastSelectedPhotoId);
    }

    /**
     * Matches on an equal non-empty bucket id, or when both the saved and the current folder names
     * are one of the two "all" folder labels. Example: a record saved in the all-photos folder
     * matches the current all-files folder, because both names are in that pair.
     */
    private boolean matchesFolder(String lastBucketId, String lastFolderName) {
        if (!TextUtils.isEmpty(lastBucketId)) {
            if (TextUtils.equals(lastBucketId, bucketId))
                return true;
        }
        if (!TextUtils.isEmpty(lastFolderName)) {
            String str1 = getResources().getString(R.string.folder_all_file);
            String str2 = getResources().getString(R.string.folder_all_photo);
            if ((TextUtils.equals(lastFolderName, str1) || TextUtils.equals(lastFolderName, str2)) &&
                    (TextUtils.equals(folderName, str1) || TextUtils.equals(folderName, str2)))
                return true;
        }
        return false;
    }

    //调用方需要控制循环的时间太长
    private void findImagePosition(final long selectedImageDatetaken, final long selectedImageId) {
        // Runs on a background thread and reads the mediaDateItems reference taken at start, so a
        // reload during the search leaves it scanning the old groups.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final long startTime = SystemClock.elapsedRealtime();
                List<MediaDateItem> list = mediaDateItems;
                if (list != null && !list.isEmpty()) {
                    // position ends as the 1-based index of the found photo across all groups in
                    // order, counting groups that come before it in full.
                    int position = 0;
                    boolean found = false;
                    try {
                        for (MediaDateItem item : list) {
                            if (item.allImageList == null || item.allImageList.isEmpty()) {
                                continue;
                            }
                            int index = 0;
                            int total = item.allImageList.getCount();
                            // For ImageList and MediaList, getCountWithDateTakenFilter gives a
                            // count that is both added to position and used as the start index, so
                            // the linear scan begins there; other list types are scanned from
                            // index 0.
                            if (item.allImageList instanceof ImageList) {
                                int count = ((ImageList) item.allImageList).getCountWithDateTakenFilter(
                                        selectedImageDatetaken, 1);
                                position += count;
                                index = count;
                            } else if (item.allImageList instanceof MediaList) {
                                int count = ((MediaList) item.allImageList)
                                        .getCountWithDateTakenFilter(selectedImageDatetaken, 1);
                                position += count;
                                index = count;
                            }
                            if (total > 0) {
                                // Each scanned item advances position before the id test, so a
                                // match at index k leaves position at k + 1 plus the earlier
                                // counts.
                                for (int i = index; i < total; i++) {
                                    position++;
                                    IImage image = item.allImageList.getImageAt(i);
                                    if (image.getId() == selectedImageId) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    if (!found) {
                        return;
                    }

                    // give up when the lookup took too long
                    if (SystemClock.elapsedRealtime() - startTime > 1500) {
                        return;
                    }

                    // Converts the 1-based position into a row count on a grid of three per row,
                    // rounding up. Example: position 7 gives 7 / 3 = 2 with remainder 1, so the
                    // photo is on row 3.
                    int val = position / 3;
                    if (position % 3 > 0) {
                        val++;
                    }

                    cacheLine = val;
                    needScrollRestore = true;
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the main thread because restoreScrollPosition reads the
                            // grid's size and scrolls it.
                            restoreScrollPosition(cacheLine);
                        }
                    });
                }
            }
        });
    }

    private void restoreScrollPosition(int line) {
        // The flag makes the restore run once, whichever of onLayoutComplete or the search result
        // arrives first.
        if (needScrollRestore)
            needScrollRestore = false;
        else
            return;
        int cellHeight = gridView.getCellHeight();
        int displayHeight = gridView.getHeight();
        // Scrolls so the bottom of the target row sits at the bottom of the view. Example: row 10,
        // cell height 120 and view height 1000 give 1200 - 1000 = 200; a result of zero or less
        // means the row is already visible, so no scroll is applied.
        int cousor = line * cellHeight - displayHeight;
        if (cousor > 0)
            gridView.setScrollY(cousor);
    }

    private boolean hasNoImages() {
        // Null groups and groups without a list are skipped, so a missing list and a list of empty
        // groups both count as no images.
        if (mediaDateItems != null) {
            for (int i = 0; i < mediaDateItems.size(); i++) {
                MediaDateItem mediaDateItem = mediaDateItems.get(i);
                if (mediaDateItem != null) {
                    if (mediaDateItem.getImageList() != null && mediaDateItem.getImageList().getCount() > 0)
                        return false;
                }
            }
        }
        return true;
    }

    private int getCount() {
        int count = 0;

        if (mediaDateItems != null) {
            for (int i = 0; i < mediaDateItems.size(); i++) {
                MediaDateItem mediaDateItem = mediaDateItems.get(i);

                if (mediaDateItem != null) {
                    if (mediaDateItem.getImageList() != null)
                        count += mediaDateItem.getImageList().getCount();
                }
            }
        }

        return count;
    }

    /**
     * Maps a flat grid index to a group and an offset, skipping null groups without counting them.
     * Example: groups of 4 and 5 images with position 6 pass the first group (itemPosition becomes
     * 4), then 4 + 5 > 6 gives offset 2 in the second group. An index past the end returns null.
     */
    private IImage getImageAt2(int position) {
        if (mediaDateItems != null) {
            int itemPosition = 0;
            for (int i = 0; i < mediaDateItems.size(); i++) {
                MediaDateItem mediaDateItem = mediaDateItems.get(i);

                if (mediaDateItem != null) {
                    if (mediaDateItem.getImageList() != null) {
                        if (mediaDateItem.getImageList().getCount() + itemPosition > position) {
                            int positionSub = position - itemPosition;
                            if (positionSub >= 0 && positionSub < mediaDateItem.getImageList().getCount()) {
                                return mediaDateItem.getImageList().getImageAt(positionSub);
                            }
                        } else {
                            itemPosition += mediaDateItem.getImageList().getCount();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Preselects every image through selectImageChecked with warnings off, so unusable files are
     * skipped silently and the picker listener may still refuse any of them.
     */
    private void markAllImages() {
        if (mediaDateItems != null) {
            for (int i = 0; i < mediaDateItems.size(); i++) {
                MediaDateItem mediaDateItem = mediaDateItems.get(i);

                if (mediaDateItem == null) {
                    continue;
                }

                IImageList imageList = mediaDateItem.getImageList();
                if (imageList == null) {
                    continue;
                }

                int count = imageList.getCount();
                for (int j = 0; j < count; j++) {
                    IImage image2 = imageList.getImageAt(j);
                    if ( image2 != null ) {
                        selectImageChecked(image2, false);
                    }
                }
            }
        }
    }

    /**
     * Counts all loaded images, null groups excluded, and sends the total to analytics under the
     * fdold_tip source.
     */
    private void reportDetectCount() {
        int count = 0;
        if (mediaDateItems != null) {
            for (int i = 0; i < mediaDateItems.size(); i++) {
                MediaDateItem mediaDateItem = mediaDateItems.get(i);

                if (mediaDateItem == null) {
                    continue;
                }

                IImageList imageList = mediaDateItem.getImageList();
                if (imageList == null) {
                    continue;
                }

                count += imageList.getCount();
            }
        }
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("Detect_Photonum", String.valueOf(count));
        props.put("from", "fdold_tip");
        AliAnalytics.logTimeLineV3("local_gallery", "Detect_Count", null, props);
    }

    /**
     * Runs on the main thread from the posted FD load. Images whose path or Uri string is accepted
     * by FdNewBaby.containDataPath are put straight into the selection map, without the listener's
     * onAdd check or the size and format checks.
     */
    private void scanFdImages() {
        try {
            if (mediaDateItems != null && mediaDateItems.size() > 0) {
                MediaDateItem mediaDateItem = mediaDateItems.get(0);

                if (mediaDateItem != null) {
                    IImageList imageList = mediaDateItem.getImageList();
                    if (imageList != null) {
                        int count = imageList.getCount();
                        for (int j = 0; j < count; j++) {
                            IImage image2 = imageList.getImageAt(j);
                            if ( image2 != null && !TextUtils.isEmpty(image2.getDataPath()) ) {

                                // The Uri string is passed as null when the image has no full-size
                                // Uri.
                                if( FdNewBaby.containDataPath(image2.getDataPath(), image2.fullSizeImageUri() == null ? null : image2.fullSizeImageUri().toString()) ){
                                    addSelectedImage(image2);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Grid start is posted rather than run inline; the empty check and the loading indicator
        // are handled here for the async mode instead of in reloadImages.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (hasNoImages()) {
                        boolean isAddBaby = false;
                        if (selectMode == 2 || uploadFromCamera) {
                            isAddBaby = true;
                        }
                        listener.showNoImagesView(isAddBaby, GALLERY);
                        // The loading indicator is hidden on both the empty and the non-empty
                        // branch.
                        if (mediaPicker != null) {
                            mediaPicker.displayLoading(false);
                        }
                        return;
                    } else {
                        listener.hideNoImagesView(GALLERY);
                    }
                }
                gridView.setNeedSelectAll(needSelectAll);
                gridView.setIsLastBucketId(isLastBucketId);
                gridView.setImageList(mediaDateItems);
                gridView.start();

                if (mediaPicker != null) {
                    mediaPicker.displayLoading(false);
                    // The picker's selected-count text is refreshed because FD matching added
                    // items to the map without going through onAdd.
                    mediaPicker.updateSelectedText(false);
                }
            }
        });
    }

    /**
     * Only getImageList calls this, always with onlyPhoto set, so the lazily built list holds
     * photos only.
     */
    private ImageManager.ImageListParam buildImageListParam(boolean onlyPhoto) {
        ImageManager.ImageListParam param;

        param = ImageManager.allImages(onlyPhoto,
                bucketId, galleryId, mediaType, needCameraImage);
        return param;
    }

    /**
     * If the image can be selected, toggle its state.
     */
    public void toggleMultiSelected(IImage image, boolean onlySelect, boolean hasQuitedRecord) {
        // Photos must have a supported format and videos must exist, otherwise a file-error tip is
        // shown and the selection is unchanged.
        if (image == null) return;

        if (!ImageManager.isVideo(image)) {
            // Check the image source if file can be stored.
            final String tempPath = image.getDataPath();
            if (!Utils.isSupportedImageFormat(tempPath, image.fullSizeImageUri())) {
                CommonUI.showTipInfo(getContext(), R.string.file_error);
                return;
            }
        } else {
            if (!MediaHelper.checkImageExist(image)) {
                CommonUI.showTipInfo(getContext(), R.string.file_error);
                return;
            }
        }

        // Deselects only when onlySelect is true and the image is already selected; any other tap
        // goes to the add branch, which puts the entry again under the same key.
        if (onlySelect && isSelected(image)) {
            removeSelectedImage(image);
            if (pickerListener != null) {
                pickerListener.onDelete();
                pickerListener.updateFileSize();
            }
        } else {
            boolean add = true;
            boolean isVideo = ImageManager.isVideo(image);
            PickerData data = new PickerData(image);
            // In multi-select the listener's onAdd decides, and the entry is stored in
            // selectedData only when it returns true. With no listener nothing is stored.
            if (multiSelect) {
                // Check if the image can be selected (so that it can be
                // loaded later).
                if (TextUtils.isEmpty(data.dataPath) && data.dataUri == null) {
                    return;
                }

                if (MediaHelper.checkImageExist(image)) {
                    // Files that exist but are under 1024 bytes are rejected with a file-error
                    // tip; a file that cannot be found skips this size test.
                    if (MediaHelper.getFileSize(image) < 1024) {
                        CommonUI.showTipInfo(getContext(), R.string.file_error);
                        return;
                    }
                }

                if (pickerListener != null) {
                    add = pickerListener.onAdd(data, isVideo, null);
                    if (add) {
                        selectedData.put(image.fullSizeImageUri(), data);
                    }
                    pickerListener.updateFileSize();
                }
            } else {
                // Under single-selection mode, the selected value should be returned
                // normally.
                if (TextUtils.isEmpty(data.dataPath) && data.dataUri == null) {
                    CommonUI.showTipInfo(getContext(), R.string.file_error);
                    return;
                }
                if (MediaHelper.checkImageExist(image)) {
                    if (MediaHelper.getFileSize(image) < 1024) {
                        CommonUI.showTipInfo(getContext(), R.string.file_error);
                        return;
                    }
                }

                if (pickerListener != null) {
                    pickerListener.onAdd(data, isVideo, null);
                    pickerListener.updateFileSize();
                }
            }
            // The cloud tip is shown only for an accepted multi-select add of uploaded media, when
            // the picker state is not 3 and hasQuitedRecord is false.
            if (add && atCloud(image) && multiSelect) {
                //照片被选中（多选）时，判断照片是否在线上，如果在，则提示用户
                int state = mediaPicker != null ? mediaPicker.getState() : 0;
                if (state != 3) {
                    if (pickerListener != null && !hasQuitedRecord) {
                        pickerListener.onShowAtCloudTip(isVideo);
                    }
                }
            }
        }
        gridView.invalidate();
    }

    @Override
    public void onImageTapped(int index, boolean onlySelect, boolean hasQuitedRecord) {
        // Clearing the pressed index before resolving the image keeps the cell's pressed look from
        // staying on after the tap.
        gridView.setPressedIndex(-1);
        IImage image = getImageAt2(index);
        toggleMultiSelected(image, onlySelect, hasQuitedRecord);
    }

    private void deselectImage(IImage image) {
        if (image == null) return;

        removeSelectedImage(image);
        if (pickerListener != null) {
            pickerListener.onDelete();
            pickerListener.updateFileSize();
        }
    }

    private void removeSelectedImage(IImage image) {
        if (selectedData != null) {
            // The entry may be stored under the generic files Uri, the images Uri or the video Uri
            // for the same id, so those are tried in that order after the image's own Uri; only
            // the first hit is removed.
            PickerData oldData = selectedData.remove(image.fullSizeImageUri());
            // the entry may have been stored under another content uri of the same id
            if (oldData == null) {
                try {
                    Uri  filesUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), image.getId());
                    Uri  imagesUri = ContentUris
                            .withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    image.getId());
                    Uri  videoUri = ContentUris
                            .withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    image.getId());
                    oldData = selectedData.remove(filesUri);
                    if (oldData == null) {
                        oldData = selectedData.remove(imagesUri);
                    }
                    if (oldData == null) {
                        oldData = selectedData.remove(videoUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared checks for batch and drag selection. batchedAddWarn decides whether rejection tips
     * and the cloud tip are shown, so bulk preselection stays silent.
     */
    private void selectImageChecked(IImage image, boolean batchedAddWarn) {
        if (image == null) return;
        // Items with this reserved id are never selected.
        if (image.getId() == -1000) {
            return;
        }

        // Check if the image can be selected (so that it can be loaded later).
        boolean isVideo = ImageManager.isVideo(image);
        if (exclusion && isVideo)
        {
            return;
        }

        if (!isVideo) {
            final String tempPath = image.getDataPath();
            if (!Utils.isSupportedImageFormat(tempPath, image.fullSizeImageUri())) {
                if (batchedAddWarn) {
                    CommonUI.showTipInfo(getContext(), R.string.file_error);
                }
                return;
            }
        } else {
            // Videos are checked by their file existing on disk, while photos are checked by
            // format.
            if (!BTFileUtils.isFileExist(image.getDataPath())) {
                if (batchedAddWarn) {
                    CommonUI.showTipInfo(getContext(), R.string.file_error);
                }
                return;
            }
        }

        if (TextUtils.isEmpty(image.getDataPath())) {
            if (batchedAddWarn) {
                CommonUI.showTipInfo(getContext(), R.string.file_error);
            }
            return;
        }

        //文件大小小于1K不可以加入
        if (MediaHelper.checkImageExist(image)) {
            if (MediaHelper.getFileSize(image) < 1024) {
                if (batchedAddWarn) {
                    CommonUI.showTipInfo(getContext(), R.string.file_error);
                }
                return;
            }
        }

        // Already selected images and a missing selection map end here, so repeated drag callbacks
        // do not call onAdd twice.
        if (selectedData == null || isSelected(image)) {
            return;
        }

        PickerData data = new PickerData(image);
        if (pickerListener != null) {
            // The listener may set mVal.value when it refuses an item; that stops the grid's drag
            // selection so the rest of the range is not offered.
            MVal mVal = new MVal();
            boolean add = pickerListener.onAdd(data, isVideo, mVal);
            if (add) {
                selectedData.put(image.fullSizeImageUri(), data);
            }else {
                if (mVal.value && gridView != null) {
                    gridView.stopSlideSelected();
                }
            }
            pickerListener.updateFileSize();
            if (add && atCloud(image)) {
                int state = mediaPicker != null ? mediaPicker.getState() : 0;
                if (state != 3) {
                    if (batchedAddWarn && pickerListener != null) {
                        pickerListener.onShowAtCloudTip(isVideo);
                    }
                }
            }
        }
    }

    /**
     * Skips every check and the listener, so callers must already know the image is usable.
     */
    private void addSelectedImage(IImage image) {
        if (selectedData == null || isSelected(image)) {
            return;
        }

        PickerData data = new PickerData(image);
        selectedData.put(image.fullSizeImageUri(), data);
    }

    private void selectImage(IImage image) {
        selectImageChecked(image, true);
    }

    @Override
    public void onSelectStart(boolean isSlide) {
        // With no selection map there is nothing to snapshot, and slideSelecting keeps its
        // previous value.
        if (selectedData == null) {
            return;
        }
        // True makes the gesture a deselecting drag in onSelected; false makes it a selecting
        // drag.
        slideSelecting = isSlide;
        if (savedPickerData == null) {
            savedPickerData = new LinkedHashMap<Uri, PickerData>();
        } else {
            savedPickerData.clear();
        }
        // The snapshot records the selection before the gesture, so items dragged over and then
        // left again can return to their earlier state.
        savedPickerData.putAll(selectedData);
    }

    private PickerData getSelectedData(Uri uri) {
        if (savedPickerData != null) {
            return savedPickerData.get(uri);
        }
        return null;
    }

    @Override
    public boolean isOverMaxNum() {
        // A maxPhotos of zero or less means no limit.
        if (maxPhotos > 0 && selectedData != null && selectedData.size() >= maxPhotos) {
            return true;
        }
        return false;
    }

    @Override
    public void onSelected(int startPos, int endPos, int lastEndPos, final boolean update) {
        if (!multiSelect) {
            return;
        }
        if (selectedData == null) {
            return;
        }
        if (slideSelecting) {
            // Deselecting drag: the start item is cleared; items leaving the range are reselected
            // only if the snapshot had them.
            deselectImage(getImageAt2(startPos));
            if (startPos > endPos) {
                // Dragging backward while the end moves back toward the start: items from
                // lastEndPos up to before endPos left the range and are restored.
                if (endPos > lastEndPos) {
                    for (int i = lastEndPos; i < endPos; i++) {
                        IImage image = getImageAt2(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            PickerData orig = getSelectedData(image.fullSizeImageUri());
                            if (orig != null) {
                                selectImage(image);
                            }
                        }
                    }
                } else {
                    // The end crossed from after the start to before it: items after the start are
                    // restored, then the new range below the start is cleared.
                    if (lastEndPos > startPos) {
                        for (int i = lastEndPos; i > startPos; i--) {
                            IImage image = getImageAt2(i);
                            if (image != null && image.fullSizeImageUri() != null) {
                                PickerData orig = getSelectedData(image.fullSizeImageUri());
                                if (orig != null) {
                                    selectImage(image);
                                }
                            }
                        }
                        for (int i = endPos; i < startPos; i++) {
                            deselectImage(getImageAt2(i));
                        }
                    } else {
                        // Extending further backward: the items newly covered, from endPos up to
                        // before lastEndPos, are cleared.
                        for (int i = endPos; i < lastEndPos; i++) {
                            deselectImage(getImageAt2(i));
                        }
                    }
                }
            } else if (startPos == endPos) {
                // The end is back on the start, so everything between it and lastEndPos, on either
                // side, is restored from the snapshot.
                if (endPos > lastEndPos) {
                    for (int i = lastEndPos; i < endPos; i++) {
                        IImage image = getImageAt2(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            PickerData orig = getSelectedData(image.fullSizeImageUri());
                            if (orig != null) {
                                selectImage(image);
                            }
                        }
                    }
                } else {
                    for (int i = lastEndPos; i > endPos; i--) {
                        IImage image = getImageAt2(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            PickerData orig = getSelectedData(image.fullSizeImageUri());
                            if (orig != null) {
                                selectImage(image);
                            }
                        }
                    }
                }
            } else {
                if (endPos > lastEndPos) {
                    // Extending forward past lastEndPos: the new items from endPos down to
                    // lastEndPos + 1 are cleared.
                    if (lastEndPos > startPos) {
                        for (int i = endPos; i > lastEndPos; i--) {
                            deselectImage(getImageAt2(i));
                        }
                    } else {
                        // The end crossed from before the start to after it: items below the start
                        // are restored, then startPos + 1 through endPos are cleared.
                        for (int i = lastEndPos; i < startPos; i++) {
                            IImage image = getImageAt2(i);
                            if (image != null && image.fullSizeImageUri() != null) {
                                PickerData orig = getSelectedData(image.fullSizeImageUri());
                                if (orig != null) {
                                    selectImage(image);
                                }
                            }
                        }
                        for (int i = startPos + 1; i <= endPos; i++) {
                            deselectImage(getImageAt2(i));
                        }
                    }
                } else {
                    // Shrinking a forward range: items from lastEndPos down to endPos + 1 are
                    // restored.
                    for (int i = lastEndPos; i > endPos; i--) {
                        IImage image = getImageAt2(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            PickerData orig = getSelectedData(image.fullSizeImageUri());
                            if (orig != null) {
                                selectImage(image);
                            }
                        }
                    }
                }
            }
        } else {
            // Selecting drag mirrors the branch above: entering items are selected, and leaving
            // items are deselected unless the snapshot already had them.
            selectImage(getImageAt2(startPos));
            if (startPos > endPos) {
                if (endPos > lastEndPos) {
                    for (int i = lastEndPos; i < endPos; i++) {
                        IImage image = getImageAt2(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            PickerData orig = getSelectedData(image.fullSizeImageUri());
                            if (orig == null) {
                                deselectImage(image);
                            }
                        }
                    }
                } else {
                    if (lastEndPos > startPos) {
                        for (int i = lastEndPos; i > startPos; i--) {
                            IImage image = getImageAt2(i);
                            if (image != null && image.fullSizeImageUri() != null) {
                                PickerData orig = getSelectedData(image.fullSizeImageUri());
                                if (orig == null) {
                                    deselectImage(image);
                                }
                            }
                        }
                        for (int i = endPos; i < startPos; i++) {
                            selectImage(getImageAt2(i));
                        }
                    } else {
                        for (int i = endPos; i < lastEndPos; i++) {
                            selectImage(getImageAt2(i));
                        }
                    }
                }
            } else if (startPos == endPos) {
                if (endPos > lastEndPos) {
                    for (int i = lastEndPos; i < endPos; i++) {
                        IImage image = getImageAt2(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            PickerData orig = getSelectedData(image.fullSizeImageUri());
                            if (orig == null) {
                                deselectImage(image);
                            }
                        }
                    }
                } else {
                    for (int i = lastEndPos; i > endPos; i--) {
                        IImage image = getImageAt2(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            PickerData orig = getSelectedData(image.fullSizeImageUri());
                            if (orig == null) {
                                deselectImage(image);
                            }
                        }
                    }
                }
            } else {
                if (endPos > lastEndPos) {
                    if (lastEndPos > startPos) {
                        // Example: start 2, previous end 5, new end 8 selects items 6, 7 and 8 and
                        // leaves the rest alone.
                        for (int i = lastEndPos + 1; i <= endPos; i++) {
                            selectImage(getImageAt2(i));
                        }
                    } else {
                        for (int i = lastEndPos; i < startPos; i++) {
                            IImage image = getImageAt2(i);
                            if (image != null && image.fullSizeImageUri() != null) {
                                PickerData orig = getSelectedData(image.fullSizeImageUri());
                                if (orig == null) {
                                    deselectImage(image);
                                }
                            }
                        }
                        for (int i = startPos + 1; i <= endPos; i++) {
                            selectImage(getImageAt2(i));
                        }
                    }
                } else {
                    // Example: start 2, previous end 8, new end 5 visits 8, 7 and 6 and deselects
                    // each one not in the snapshot.
                    for (int i = lastEndPos; i > endPos; i--) {
                        IImage image = getImageAt2(i);
                        if (image != null && image.fullSizeImageUri() != null) {
                            PickerData orig = getSelectedData(image.fullSizeImageUri());
                            if (orig == null) {
                                deselectImage(image);
                            }
                        }
                    }
                }
            }
        }
        // Callers may batch several updates and ask for a single redraw through update.
        if (update) {
            gridView.invalidate();
        }
    }

    @Override
    public void onLayoutComplete(boolean changed) {
        layoutComplete = true;
        // Layout is when the grid first knows its cell height, so a pending cached-line restore is
        // applied here.
        restoreScrollPosition(cacheLine);
    }

    @Override
    public boolean isSelected(IImage image) {
        if (image == null) return false;

        boolean selected = false;
        if (selectedData != null) {
            // Looks up the image's own Uri first, then the files, images and video Uris for the
            // same id, matching the keys removeSelectedImage tries.
            selected = selectedData.containsKey(image.fullSizeImageUri());
        }
        if (selected) {
            return true;
        }

        try {
            Uri  filesUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), image.getId());
            Uri  imagesUri = ContentUris
                    .withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            image.getId());
            Uri  videoUri = ContentUris
                    .withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            image.getId());
            if (selectedData != null) {
                selected = selectedData.containsKey(filesUri);
                if (!selected) {
                    selected = selectedData.containsKey(imagesUri);
                }
                if (!selected) {
                    selected = selectedData.containsKey(videoUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selected;
    }


    @Override
    public boolean atCloud(IImage image) {
        if (image == null) return false;
        // Upload state is reported only when needUploadFlag is set; otherwise every item reads as
        // not uploaded.
        if (!needUploadFlag) return false;

        boolean isUpload = MediaStoreMgr.hasFileUploaded(image.getId(), image.fullSizeImageUri(), image.getDataPath());
        // Falls back to the loaded upload records when MediaStoreMgr does not know the file,
        // matching the data path, then the type-specific content Uri string, then the generic
        // files Uri string.
        if (uploadedPaths != null && !isUpload) {
            isUpload = uploadedPaths.contains(image.getDataPath());
            try {
                Uri  filesUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), image.getId());
                Uri  imagesUri = ContentUris
                        .withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                image.getId());
                Uri  videoUri = ContentUris
                        .withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                image.getId());
                // VideoObject items are matched by their video Uri, all others by their image Uri.
                isUpload |= image instanceof VideoObject ? uploadedPaths.contains(videoUri.toString()) : uploadedPaths.contains(imagesUri.toString());
                isUpload |= uploadedPaths.contains(filesUri.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isUpload;
    }

    @Override
    public void onLargeView(int index) {
        if (pickerListener != null) {
            pickerListener.onLargeView(index);
        }
    }

    @Override
    public void onCameraImageClick(boolean isvideo) {
        if (pickerListener != null) {
            pickerListener.onCameraImageClick(isvideo);
        }
    }

    @Override
    public boolean isPhotoSelected() {
        if (pickerListener != null) {
            return pickerListener.isPhotoSelected();
        }
        return false;
    }

    @Override
    public boolean hideSelectOverlayForce() {
        return hideSelectForce;
    }

    public void bindSlider(View v) {
        if (gridView != null) {
            gridView.bindSlider(v);
        }
    }

    public void recoverSlider() {
        if (gridView != null) {
            gridView.recoverSlider();
        }
    }

    /**
     * 是否可以gestureSelection选择
     */
    public void setCanSlideSelected(boolean canSlideSelected) {
        if (gridView != null) {
            gridView.setCanSlideSelected(canSlideSelected);
        }
    }

    public interface OnPickerListener {
        /**
         * Returns whether the item may be added. mVal is null for taps; for batch and drag adds
         * the listener may set mVal.value to stop the drag.
         */
        boolean onAdd(PickerData data, boolean isVideo, MVal mVal);

        void onDelete();

        void onLargeView(int index);

        void updateFileSize();

        boolean isPhotoSelected();

        void onShowAtCloudTip(boolean isVideo);

        void onCameraImageClick(boolean isviedo);
    }
}
