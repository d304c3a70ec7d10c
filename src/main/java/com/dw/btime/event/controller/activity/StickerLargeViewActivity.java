/*
 * Shows a swipeable pager of photos and lets the user place stickers from a horizontal sticker
 * strip onto the photo currently shown, then returns the edited list when the user confirms. Photo
 * data comes from the launching intent and the strip is filled from BTStickerEngine's prepared
 * stickers. The pager's current page and currentPosition are state shared by the delete button and
 * by sticker clicks. A local "sticker_download_finish" broadcast refreshes strip items when a
 * download ends; it is registered in onCreate and unregistered in onDestroy. Confirming generates
 * the photos through the engine and finishes with RESULT_OK, while cancel, back, or deleting the
 * last photo finishes with RESULT_CANCELED.
 */
package com.dw.btime.event.controller.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.mgr.DWBroadcastMgr;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.view.ExtendedViewPager;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.media.BTStickerEngine;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.sticker.StickerData;
import com.dw.btime.dto.sticker.StickerPhotoData;
import com.dw.btime.event.R;
import com.dw.btime.event.adapter.PhotoAdapter;
import com.dw.btime.event.adapter.StickerListAdapter;
import com.dw.btime.event.mgr.EventSp;
import com.dw.btime.event.view.StickerAddPage;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerLargeViewActivity extends BaseActivity {
    private ExtendedViewPager viewPager;
    /**
     * Index into photoDataList of the page on screen; it starts from the intent's "position" and
     * is then updated by setPrimaryItem and onPageSelected. Delete and sticker-add both
     * bounds-check it against photoDataList.size() before use.
     */
    private int currentPosition = 0;
    private PhotoAdapter photoAdapter;
    private TextView pageNumView;
    private boolean showDeleteButton;
    private View deleteView;
    /**
     * The list the pager displays, handed to PhotoAdapter and later to generatePhotos and
     * saveTempStickerPhotoDataList; the delete handler removes entries from it directly.
     */
    private ArrayList<StickerPhotoData> photoDataList;

    private RecyclerListView stickerListView;
    /**
     * Rows of the sticker strip, built in initDataV1; the receiver and the click handler search it
     * by sid and only match entries that are StickerItem.
     */
    private List<BaseItem> stickerItems;
    private StickerListAdapter stickerAdapter;
    private TextView descView;

    private BroadcastReceiver downloadReceiver;
    private LinearLayoutManager layoutManager;

    /**
     * Page object last passed to setPrimaryItem; stickers are placed through it, and while it is
     * null a click adds nothing.
     */
    private StickerAddPage addPage;
    //左右滑动时,没有停稳，不处理贴纸点击事件
    private boolean pageScrolling = false;
    /**
     * Set on back key down so that onKeyUp exits only for a back press whose down event reached
     * this activity.
     */
    private boolean backKeyPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusBarFlag(Color.BLACK);
        enableHardwareAcceleration();
        super.onCreate(savedInstanceState);

        // Matches the broadcast's "id" extra against each strip item's sid, stops at the first
        // match, clears its showDownload flag, stores "file_name" as the local path of the
        // engine's original sticker data and refreshes only that row. The failure tip appears only
        // if the item was still flagged showDownload.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    long id = intent.getLongExtra("id", 0L);
                    boolean success = intent.getBooleanExtra("success", false);
                    String fileName = intent.getStringExtra("file_name");
                    if (stickerItems != null) {
                        int index = -1;
                        for (BaseItem baseItem : stickerItems) {
                            if(baseItem instanceof StickerListAdapter.StickerItem){
                                StickerListAdapter.StickerItem stickerItem = (StickerListAdapter.StickerItem) baseItem;
                                if(stickerItem.sid == id){
                                    index = stickerItems.indexOf(baseItem);
                                    if(!success && stickerItem.showDownload){
                                        ConfigCommonUtils.showTipInfo(StickerLargeViewActivity.this,
                                                R.string.sticer_download_error);
                                    }
                                    stickerItem.showDownload = false;
                                    StickerData stickerData = BTStickerEngine.getInstance().getOriginalStickerData(id);
                                    if (stickerData != null) {
                                        stickerData.setLocalPath(fileName);
                                    }
                                    break;
                                }
                            }
                        }
                        if(stickerAdapter != null && index >= 0){
                            stickerAdapter.notifyItemChanged(index);
                        }
                    }
                }
            }
        };
        // Registered with the local broadcast manager; onDestroy unregisters this same receiver
        // instance.
        IntentFilter intentFilter = new IntentFilter("sticker_download_finish");
        DWBroadcastMgr.getInstance().registerLocalReceiver(downloadReceiver, intentFilter);

    }

    @Override
    public int generateIdLayout() {
        return R.layout.sticker_large_view;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent == null) {
            finish();
            return;
        }
        // Two sources are combined: the parcelable list under "key_photo_data_list" first, then
        // entries built from "extra_large_view_params" appended after it. A null intent finishes
        // the activity right away.
        photoDataList = intent.getParcelableArrayListExtra("key_photo_data_list");
        currentPosition = intent.getIntExtra("position", 0);
        showDeleteButton = intent.getBooleanExtra("key_show_delete", false);
        if (null == photoDataList) {
            photoDataList = new ArrayList<>();
        }

        // Each LargeViewParam becomes one StickerPhotoData with path, optional Uri and size. For
        // example, a list of 2 plus params holding 3 gives 5 pages, and "position" indexes that
        // combined list.
        LargeViewParams largeViewParams = intent.getParcelableExtra("extra_large_view_params");
        if (largeViewParams != null && largeViewParams.size() > 0) {
            for (LargeViewParam param : largeViewParams.mLargeViewParams) {
                StickerPhotoData data = new StickerPhotoData();
                data.setOriginalFile(param.filePath);
                if (param.fileUri != null) {
                    data.setOriginalFileUri(Uri.parse(param.fileUri));
                }
                data.setWidth(param.width);
                data.setHeight(param.height);
                photoDataList.add(data);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        viewPager = (ExtendedViewPager) findViewById(R.id.viewpager);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpage_margin));
        // Subclassed to read activity state: getFirstStickerData returns the engine's data for the
        // first strip item, or null while stickerItems is null, empty or starts with a
        // non-StickerItem.
        photoAdapter = new PhotoAdapter(this, photoDataList) {
            @Override
            public StickerData getFirstStickerData() {
                if(stickerItems != null && !stickerItems.isEmpty()){
                    BaseItem baseItem = stickerItems.get(0);
                    if(baseItem instanceof StickerListAdapter.StickerItem){
                        long sid = ((StickerListAdapter.StickerItem) baseItem).sid;
                        return BTStickerEngine.getInstance().getStickerData(sid);
                    }
                }
                return null;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position,
                                       Object object) {
                super.setPrimaryItem(container, position, object);
                // The cast assumes every page object this adapter supplies is a StickerAddPage;
                // currentPosition and the counter are updated here as well as in onPageSelected.
                addPage = (StickerAddPage) object;
                currentPosition = position;
                updatePageNum(position);
            }

        };
        if (viewPager != null) {
            viewPager.setAdapter(photoAdapter);
            // Jumps without animation to the start index read from the intent.
            viewPager.setCurrentItem(currentPosition, false);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    updatePageNum(position);
                }

                // pageScrolling is true while dragging or settling and false only at idle;
                // onStickerClick checks it, so a tap during a swipe does not add a sticker to a
                // page that is changing.
                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        pageScrolling = false;
                    } else {
                        pageScrolling = true;
                    }
                }
            });
        }
        pageNumView = (TextView) findViewById(R.id.thumb_num);

        deleteView = findViewById(R.id.img_sticker_large_view_delete);
        if (showDeleteButton) {
            ViewUtils.setViewVisible(deleteView);
        } else {
            ViewUtils.setViewGone(deleteView);
        }
        // The listener is attached even when the button is hidden. It removes the current photo,
        // drops it from the engine cache by its index and sets hasDelete, then clears the
        // adapter's cached view for that position before notifying. Example: with 3 photos and
        // currentPosition 2, removal leaves 2 photos, and currentPosition stays 2 until the pager
        // reports a new primary item or selection. An empty list after deletion exits as a cancel.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoDataList != null && currentPosition >= 0 && currentPosition < photoDataList.size()) {
                    StickerPhotoData photo = photoDataList.remove(currentPosition);
                    if (photo != null) {
                        BTStickerEngine.getInstance().deleteStickerPhotoDataFromCache(photo.getIndex());
                        BTStickerEngine.getInstance().hasDelete = true;
                    }

                    photoAdapter.removeViewCache(currentPosition);
                    photoAdapter.notifyDataSetChanged();

                    AliAnalytics.logCommunityV3(getPageNameWithId(), "Delete", null);

                    if (photoDataList.isEmpty()) {
                        cancelAndExit();
                    }
                }
            }
        });

        findViewById(R.id.tv_sticker_large_view_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndExit();
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Cancel", null);
            }
        });
        // Shows the wait dialog and starts generatePhotos. The finish work is posted through
        // LifeApplication.mHandler, so hiding the dialog, saving the list and finishing with
        // RESULT_OK happen in that posted Runnable.
        findViewById(R.id.btn_sticker_large_view_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBTWaittingDialog(false);
                BTStickerEngine.generatePhotos(photoDataList, new BTStickerEngine.OnGeneratePhotosFinishListener() {
                    @Override
                    public void onFinish() {
                        LifeApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideBTWaittingDialog();
                                BTStickerEngine.getInstance().saveTempStickerPhotoDataList(photoDataList);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                });
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Make_sure", null);
            }
        });
        // Sets the counter once before any page change, using the adapter's count as the total.
        updatePageNum(currentPosition);

        descView = findViewById(R.id.tv_sticker_large_view_des);
        stickerListView = findViewById( R.id.sticker_list_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickerListView.setLayoutManager(layoutManager);
        // First centres the tapped item in the strip by scrolling item left minus (strip centre
        // minus half the item width). Example: strip 1000 px wide and item at left 700 with width
        // 100 gives 700 - (500 - 50) = 250, which moves the item's centre from 750 to 500. The
        // centring runs even mid-swipe; only the adding is skipped then.
        stickerAdapter = new StickerListAdapter( stickerListView, getPageNameWithId()) {
            @Override
            public void onStickerClick(long sid, int position) {
                if (layoutManager != null && stickerListView != null) {
                    View itemView = layoutManager.findViewByPosition(position);
                    if (itemView != null) {
                        int scrollLeft = itemView.getLeft();
                        int rvCenter = stickerListView.getWidth() / 2;
                        int scrollDistance = scrollLeft - (rvCenter - itemView.getWidth() / 2);
                        stickerListView.smoothScrollBy(scrollDistance, 0);
                    }
                }
                if(pageScrolling){
                    return;
                }
                StickerData stickerData = BTStickerEngine.getInstance().getStickerData(sid);
                if (stickerData != null) {
                    AliAnalytics.logCommunityV3( getPageNameWithId(),
                            "Click", stickerData.getLogTrackInfo());
                }
                // A sticker is placed only when its file exists locally, and the object built by
                // StickerData.buildSticker is what gets placed and recorded, not the engine's
                // instance.
                if (stickerData != null && FileUtils.isFileExist(stickerData.getLocalPath())) {
                    StickerData clone = StickerData.buildSticker(stickerData);
                    if (addPage != null && currentPosition >= 0 && currentPosition < photoDataList.size()) {
                        StickerPhotoData photoData = photoDataList.get(currentPosition);
                        List<StickerData> stickers = photoData.getStickers();
                        // At most five stickers per photo: a photo already holding 5 gets the full
                        // tip, one holding 4 accepts a fifth, and a null sticker list counts as
                        // empty.
                        if (stickers != null && stickers.size() >= 5) {
                            ConfigCommonUtils.showTipInfo(StickerLargeViewActivity.this, R.string.sticker_is_full);
                        } else {
                            // When touchToAddSticker returns false the loading tip shows and
                            // photoData is left unchanged; only on true is the sticker recorded
                            // and the photo marked changed.
                            if(addPage.touchToAddSticker(clone)){
                                photoData.addSticker(clone);
                                photoData.setChanged(true);
                            } else {
                                ConfigCommonUtils.showTipInfo(StickerLargeViewActivity.this, R.string.pic_is_loading);
                            }
                        }
                    }

                } else {
                    // Reached when the data is null or its file is missing. The loop stops at the
                    // first matching sid, flags showDownload and starts the download. If nothing
                    // matches, i ends equal to the size and no row is refreshed. The downloading
                    // tip shows in every case of this branch, even for null data.
                    if(stickerItems != null && stickerData != null){
                        int i = 0;
                        for(; i < stickerItems.size(); i++) {
                            BaseItem baseItem = stickerItems.get(i);
                            if(baseItem instanceof StickerListAdapter.StickerItem) {
                                StickerListAdapter.StickerItem stickerItem = (StickerListAdapter.StickerItem) baseItem;
                                if (stickerItem.sid == sid) {
                                    stickerItem.showDownload = true;
                                    BTStickerEngine.getInstance().downloadSticker(BTStickerEngine.getInstance().getOriginalStickerData(sid));
                                    break;
                                }
                            }
                        }
                        if (stickerAdapter != null && i < stickerItems.size()) {
                            stickerAdapter.notifyItemChanged(i);
                        }
                    }
                    ConfigCommonUtils.showTipInfo(StickerLargeViewActivity.this, R.string.sticker_is_downloading);
                }
            }
        };
    }

    /**
     * Strip content and the description are both keyed by the engine's current outId and type.
     * This uses stickerAdapter, stickerListView and descView, so initViewsV1 must have run first.
     */
    @Override
    public void initDataV1() {
        super.initDataV1();
        stickerItems = new ArrayList<>();
        long outId = BTStickerEngine.getInstance().outId;
        int type = BTStickerEngine.getInstance().type;
        List<StickerData> stickerList = BTStickerEngine.getInstance().prepareStickers(outId, type);
        if(stickerList != null){
            for (StickerData sticker : stickerList) {
                StickerListAdapter.StickerItem stickerItem = new StickerListAdapter.StickerItem(0, sticker);
                stickerItems.add(stickerItem);
            }
        }
        stickerAdapter.setItems(stickerItems);
        stickerListView.setAdapter(stickerAdapter);
        String description = EventSp.getInstance().getStickerDescription(outId, type);
        descView.setText(description);
    }

    @Override
    public void onDestroy() {
        // Detaches the pager's adapter, drops the adapter reference and unregisters the download
        // receiver, so later getAdapterCount calls return 0.
        super.onDestroy();
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        photoAdapter = null;
        if (downloadReceiver != null) {
            DWBroadcastMgr.getInstance().unregisterLocalReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Any exception while setting the window flag is swallowed and the activity continues without
     * it.
     */
    private void enableHardwareAcceleration() {
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
        }
    }

    /**
     * The counter is one-based over the adapter count: position 0 of 3 pages passes 1 and 3 to the
     * format string. Negative positions and a missing view are ignored.
     */
    private void updatePageNum(int position) {
        if (pageNumView != null && position >= 0) {
            pageNumView.setText(getResources().getString(R.string.str_photo_num_2, (position + 1), getAdapterCount()));
        }
    }

    /**
     * The fade-out transition is applied after finish, with no enter animation.
     */
    private void cancelAndExit() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.photo_gallery_fade_out);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            cancelAndExit();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog id 256 is the one showWaitDialog and hideWaitDialog use; it is made
        // non-cancelable each time it is prepared.
        if (id == 256) {
            dialog.setCancelable(false);
        }
    }

    /**
     * dismissDialog throws IllegalArgumentException if id 256 was never shown; that is caught and
     * only logged.
     */
    public void hideWaitDialog() {
        try {
            dismissDialog(256);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void showWaitDialog() {
        try {
            showDialog(256);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 once photoAdapter is null, for example after onDestroy.
     */
    protected int getAdapterCount() {
        return photoAdapter != null ? photoAdapter.getCount() : 0;
    }

    /**
     * Wraps each string as the original file of a new StickerPhotoData; null or empty input yields
     * a new empty list, never null.
     */
    public static ArrayList<StickerPhotoData> convertUrlToPhotoData(ArrayList<String> url) {
        if (url != null && !url.isEmpty()) {
            ArrayList<StickerPhotoData> list = new ArrayList<StickerPhotoData>(url.size());
            for (String u : url) {
                StickerPhotoData data = new StickerPhotoData();
                data.setOriginalFile(u);
                list.add(data);
            }
            return list;
        }
        return new ArrayList<StickerPhotoData>();
    }

    /**
     * Both builder families set "position" and "key_show_delete", which initIntent reads back;
     * this family puts the params under "extra_large_view_params", and the short overload passes
     * false for showDelete.
     */
    public static Intent buildIntent(Context context, LargeViewParams params, int startIndex) {
        return buildIntent(context, params, startIndex, false);
    }

    public static Intent buildIntent(Context context, LargeViewParams params, int startIndex, boolean showDelete) {
        Intent intent = new Intent(context, StickerLargeViewActivity.class);
        intent.putExtra("extra_large_view_params", params);
        intent.putExtra("position", startIndex);
        intent.putExtra("key_show_delete", showDelete);
        return intent;
    }

    /**
     * Puts the list under "key_photo_data_list", which initIntent reads first; the short overload
     * passes false for showDelete.
     */
    public static Intent buildIntentWithPhotoData(Context context, ArrayList<StickerPhotoData> params, int startIndex) {
        return buildIntentWithPhotoData(context, params, startIndex, false);
    }

    public static Intent buildIntentWithPhotoData(Context context, ArrayList<StickerPhotoData> params, int startIndex, boolean showDelete) {
        Intent intent = new Intent(context, StickerLargeViewActivity.class);
        intent.putParcelableArrayListExtra("key_photo_data_list", params);
        intent.putExtra("position", startIndex);
        intent.putExtra("key_show_delete", showDelete);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Sticker_Editor";
    }
}
