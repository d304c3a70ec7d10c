/*
 * Lets the user edit one photo poster page, found by its ppt id, and then publish it as a new
 * local timeline activity for a baby. The screen first shows a loading or retry state until the
 * page's images have preloaded. Preload broadcasts and the retry button move it on, and once they
 * are ready a working copy of the page is laid out to fit the screen. Tapping a photo layer opens
 * the cloud album picker, and the chosen file is written back into that layer. Any wildcard text
 * is then rebuilt from the babies and dates of the photos. Saving renders the page to an image
 * file, writes the new photos and titles back into the baby's poster tip, and then creates and
 * posts the activity.
 */
package com.dw.btime.ppt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.PhotoPosterDataRes;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.timelinetip.PhotoPosterThumbItem;
import com.dw.btime.dto.timelinetip.PhotoPosterV1Tip;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.timelinetip.PhotoPosterTipHelper;
import com.dw.btime.imagepage.ImageLayer;
import com.dw.btime.imagepage.ImageLayerView;
import com.dw.btime.imagepage.ImagePageView;
import com.dw.btime.imagepage.PhotoPosterFileItemData;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Editing screen for one poster page; it receives onPageSelect from the page view when a photo
 * layer is tapped, which starts the picker round trip that ends in onActivityResult.
 */
public class PPTEditActivity extends BaseActivity implements ImagePageView.OnPageSelectPhotoListener{
    private TitleBarV1 titleBar;
    private RelativeLayout contentLayout;
    private LinearLayout loadingLayout;
    private LinearLayout reloadLayout;
    private TextView retryText;
    private TextView tipText;
    private FrameLayout loadFrame;

    private ImagePageView pageView;
    private PhotoPosterImagePage photoPosterPage;

    /**
     * Intent key for the baby the finished activity is posted to.
     */
    private static String EXTRA_BID = "current_bid";
    /**
     * Intent key whose value initIntent reads as the ppt id, so the "invited id" passed to
     * buildIntent must be the poster's ppt id.
     */
    private static String EXTRA_INVITED_ID = "invited_id";
    /**
     * Id of the poster page being edited; preload and fetch broadcasts for any other id are
     * ignored.
     */
    private long pptId;
    private long babyId;
    private int contentWidth, contentHeight;
    /**
     * Layer snapshot restored from a saved instance state; when non-empty it replaces the copied
     * page's layers in buildPageView so a recreated screen keeps the user's replacements.
     */
    private List<ImageLayer> layerList;

    /**
     * Layer index (as reported by getLayerIndex, not child position) whose photo the picker is
     * replacing; set in onPageSelect, read when the picker result arrives, and kept across
     * recreation.
     */
    private int selectedIndex = 0;
    /**
     * Baby whose album the picker was opened on; stamped onto the replaced layer so its wildcard
     * text uses that baby's data.
     */
    long currentBabyId = 0L;
    /**
     * Builds the launch intent; invitedId becomes pptId in initIntent and bid becomes babyId.
     */
    public static Intent buildIntent(Context context, long bid, long invitedId) {
        Intent intent = new Intent(context, PPTEditActivity.class);
        intent.putExtra(EXTRA_BID, bid);
        intent.putExtra(EXTRA_INVITED_ID, invitedId);
        return intent;
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_ppt_edit;
    }

    @Override
    public String getPageName() {
        return "Photo_Poster_Edit";
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        contentLayout = findViewById(R.id.rl_content);
        tipText = findViewById(R.id.tv_tip);
        loadFrame = findViewById(R.id.fl_load);
        loadingLayout = findViewById(R.id.ll_loading);
        reloadLayout = findViewById(R.id.ll_reload);
        retryText = findViewById(R.id.tv_retry);
        initTitleBar();
        retryText.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPosterTipHelper helper = BTEngine.singleton().getTimeLineTipMgr().getPhotoPosterTipHelper();
                if (helper == null) {
                    return;
                }
                PhotoPosterDataRes res = helper.getPhotoPosterData(pptId);
                helper.startPreLoad(pptId, res);
                showLoading();
                HashMap<String, String> map = new HashMap<>();
                map.put("pptId", String.valueOf(pptId));
                map.put("errorCode", "10");
                AliAnalytics.logDev("PPT_Error_Page", "PPT_Error_Bhv", map);
            }
        }));
    }


    /**
     * Back closes the screen without saving; the right button is the only path into savePpt, and
     * it is wired only when addRightButton returns a button.
     */
    private void initTitleBar() {
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText(R.string.str_ppt_edit_title);
        Button btn = titleBar.addRightButton(R.string.str_title_bar_rbtn_save);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savePpt();
                }
            });
        }

    }


    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            babyId = intent.getLongExtra(EXTRA_BID, 0);
            pptId = intent.getLongExtra(EXTRA_INVITED_ID, 0L);
        }
        photoPosterPage = BTEngine.singleton().getTimeLineTipMgr().getPhotoPosterTipHelper().getImagePageByPptId(pptId);
    }

    @Override
    public void initSavedBundle(Bundle savedInstanceState) {
        super.initSavedBundle(savedInstanceState);
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("selectedIndex", 0);
            currentBabyId = savedInstanceState.getLong("currentBabyId", 0L);
            try {
                layerList = (List<ImageLayer>) savedInstanceState.getSerializable("layerList");
            } catch (Exception e){
            }
        }
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        checkPreloadState();
        if (photoPosterPage == null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("error_type", "3");
            map.put("pptId", String.valueOf(pptId));
            map.put("errorCode", "1");
            AliAnalytics.logDev("PPT_Error_Page", "PPT_Error_Bhv", map);
            PhotoPosterTipHelper helper = BTEngine.singleton().getTimeLineTipMgr().getPhotoPosterTipHelper();
            if (helper != null) {
                helper.checkPPTImage(pptId);
                photoPosterPage = helper.getImagePageByPptId(pptId);
                if (photoPosterPage != null) {
                    checkPreloadState();
                }
            }
        }
    }

    /**
     * Chooses one of three states from the page's preload status, in this priority: all done shows
     * the editor, any failure shows retry, anything else waits on the spinner; each branch logs
     * its own error code.
     */
    private void checkPreloadState() {
        if (PhotoPosterTipHelper.hasAllPreLoadDone(photoPosterPage)) {
            // 后台都下好了的情况下，直接进入
            showContent();
            HashMap<String, String> map = new HashMap<>();
            map.put("pptId", String.valueOf(pptId));
            map.put("errorCode", "6");
            AliAnalytics.logDev("PPT_Error_Page", "PPT_Error_Bhv", map);
        } else if(PhotoPosterTipHelper.hasAnyPreLoadFail(photoPosterPage)){
            // 后台有失败的
            showReload();
            HashMap<String, String> map = new HashMap<>();
            map.put("pptId", String.valueOf(pptId));
            map.put("errorCode", "5");
            AliAnalytics.logDev("PPT_Error_Page", "PPT_Error_Bhv", map);
        } else {
            // 默认显示等待界面，等预加载的消息下来，会自动进入并加载图片
            showLoading();
            HashMap<String, String> map = new HashMap<>();
            map.put("pptId", String.valueOf(pptId));
            map.put("errorCode", "4");
            AliAnalytics.logDev("PPT_Error_Page", "PPT_Error_Bhv", map);
        }
    }

    /**
     * Loading and reload share loadFrame; each show method hides the editor and the other sibling,
     * so only one of the three states is visible.
     */
    private void showLoading() {
        DWViewUtils.setViewVisible(loadFrame);
        DWViewUtils.setViewGone(contentLayout);
        DWViewUtils.setViewVisible(loadingLayout);
        DWViewUtils.setViewGone(reloadLayout);
    }

    private void showReload() {
        DWViewUtils.setViewVisible(loadFrame);
        DWViewUtils.setViewGone(contentLayout);
        DWViewUtils.setViewVisible(reloadLayout);
        DWViewUtils.setViewGone(loadingLayout);
    }
    /**
     * 显示编辑界面
     */
    private void showContent() {
        // Without a page there is nothing to lay out, so the current loading or reload state stays
        // on screen.
        if (photoPosterPage == null) {
            return;
        }
        DWViewUtils.setViewVisible(contentLayout);
        DWViewUtils.setViewGone(loadFrame);
        buildPageView();
    }

    private void buildPageView() {
        // Edits go to a copy; its lists are new ArrayLists, but the ImageLayer objects in them are
        // the same ones the helper holds.
        PhotoPosterImagePage copy = copyPage(photoPosterPage);
        if (copy == null) {
            return;
        }
        // A restored snapshot wins over the page's original layers only when it has at least one
        // entry.
        if (ArrayUtils.isNotEmpty(layerList)) {
            copy.setLayerList(layerList);
        }
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int horizontalMargin = BTScreenUtils.dp2px(this, 32F);
        int tipHeight = BTScreenUtils.dp2px(this, 44F);
        int pptContentMargin = BTScreenUtils.dp2px(this, 12F);
        int width = V.ti(copy.getWidth());
        int height = V.ti(copy.getHeight());
        float ration;
        // Lower bound on the width/height ratio, so the page is never drawn taller than 1.6 times
        // its width; a 750x1334 page (about 0.56) is laid out as 0.625.
        float pptRation = 0.625F;
        // A zero or missing size falls back to the same ratio instead of dividing by zero.
        if (width == 0 || height == 0) {
            ration = pptRation;
        } else {
            ration = width * 1.0F / height;
        }
        if (ration < pptRation) {
            ration = pptRation;
        }
        // Example at density 3 on a 1080 px wide screen: the margins are 96 px, so contentWidth is
        // 888 and at ratio 0.625 contentHeight is 1420.
        contentWidth = screenWidth - horizontalMargin * 2;
        contentHeight = (int) (contentWidth / ration);
        // This is the vertical space left after the status bar, the title bar, the page and the
        // tip row. A screen too short for them gets a smaller page of the same shape, leaving a
        // pptContentMargin gap above the frame (which is pulled up by that margin).
        int canShowHeight = screenHeight - ScreenUtils.getStatusBarHeight(this) - getResources().getDimensionPixelSize(R.dimen.title_bar_height) - contentHeight - tipHeight;
        // Continuing the example with a 1920 px screen, a 72 px status bar, a 144 px title bar and
        // a 132 px tip row: canShowHeight is 152, so shortBy = 180 - 152 = 28; the page shrinks to
        // 870x1392 and canShowHeight becomes 180.
        int shortBy = pptContentMargin * 5 - canShowHeight;
        if (shortBy > 0) {
            contentHeight -= shortBy;
            contentWidth = (int) (contentHeight * ration);
            canShowHeight += shortBy;
        }
        // The leftover height is split into fifths: two go above the frame and three go below the
        // content layout; with 180 px left, introduceSpace is 36.
        int introduceSpace = Math.max(canShowHeight / 5, 0);
        FrameLayout.LayoutParams layoutParams  = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = introduceSpace * 3;
        contentLayout.setLayoutParams(layoutParams);

        // The view is built from the copy, so layer changes made in the editor never reach
        // photoPosterPage's list itself.
        this.pageView = PhotoPosterTipHelper.initPageView(this, copy);

        // The frame is the page plus pptContentMargin on every side, and its drawable shows as a
        // border around the page.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(contentWidth + pptContentMargin * 2, contentHeight + pptContentMargin * 2);
        FrameLayout cf = new FrameLayout(this);
        cf.setBackground(getResources().getDrawable(R.drawable.ic_bg_ppt_edit));
        // The frame needs an id so the tip text can be placed with a BELOW rule under it.
        cf.setId(View.generateViewId());
        l.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Lifting the frame by its own margin puts the page itself, not its border, at the
        // two-fifths point.
        l.topMargin = introduceSpace * 2 - pptContentMargin;
        contentLayout.addView(cf, l);
        RelativeLayout.LayoutParams tipLp = (RelativeLayout.LayoutParams) this.tipText.getLayoutParams();
        tipLp.addRule(RelativeLayout.BELOW, cf.getId());
        tipLp.topMargin = pptContentMargin;
        tipText.setLayoutParams(tipLp);
        // The page view keeps its native layout size and is scaled by the same factor on both
        // axes, worked out by the helper from the content box, so its shape is kept.
        float minScale = PhotoPosterTipHelper.getPPTMinScale(contentWidth, contentHeight);
        PhotoPosterTipHelper.scaleViewXY(this.pageView, minScale, minScale);

        // Margins equal to the border width centre the page inside the bordered frame.
        FrameLayout.LayoutParams vl = new FrameLayout.LayoutParams(contentWidth, contentHeight);
        vl.topMargin = pptContentMargin;
        vl.bottomMargin = pptContentMargin;
        vl.leftMargin = pptContentMargin;
        vl.rightMargin = pptContentMargin;
        cf.addView(this.pageView, vl);
        // Registered last, after the view is in place, so taps on photo layers reach onPageSelect.
        this.pageView.setOnPageSelectPhotoListener(this);
    }

    private PhotoPosterImagePage copyPage(PhotoPosterImagePage photoPosterPage) {
        if (photoPosterPage == null) {
            return null;
        }
        PhotoPosterImagePage copy = new PhotoPosterImagePage();
        if (ArrayUtils.isNotEmpty(photoPosterPage.thumbContentList)) {
            copy.thumbContentList = new ArrayList<>(photoPosterPage.thumbContentList);
        }
        copy.logTrackInfo = photoPosterPage.logTrackInfo;
        copy.releaseContent = photoPosterPage.releaseContent;
        copy.setPageId(photoPosterPage.getPageId());
        copy.setWidth(photoPosterPage.getWidth());
        copy.setHeight(photoPosterPage.getHeight());
        if (ArrayUtils.isNotEmpty(photoPosterPage.getLayerList())) {
            copy.setLayerList(new ArrayList<>(photoPosterPage.getLayerList()));
        }
        return copy;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 101 && data != null) {
            onSelectCloudPhotos(data.getStringExtra("selected_file"), data.getLongExtra("activity_time", 0L));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedIndex", selectedIndex);
        outState.putLong("currentBabyId", currentBabyId);
        if (pageView != null) {
            List<ImageLayer> layers = new ArrayList<>();
            FrameLayout viewGroup = pageView.getViewGroup();
            if (viewGroup != null) {
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View childAt = viewGroup.getChildAt(i);
                    if (childAt instanceof ImageLayerView) {
                        ImageLayerView layerView = (ImageLayerView) childAt;
                        ImageLayer layer = layerView.getCurrentImgLayer();
                        if (layer != null) {
                            layers.add(layer);
                        }
                    }
                }
            }
            // Wrapped in an ArrayList so the value stored is a Serializable list.
            outState.putSerializable("layerList", new ArrayList<>(layers));
            outState.putLong("ppId", pptId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("msg_pre_load_all_success", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                if (bundle != null) {
                    long ppId = bundle.getLong("pptId", 0);
                    if (ppId != pptId) {
                        return;
                    }
                    PPTEditActivity.this.showContent();
                }
            }
        });

        registerMessageReceiver("msg_pre_load_one_fail", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                if (bundle != null) {
                    long ppId = bundle.getLong("pptId", 0);
                    if (ppId != pptId) {
                        return;
                    }
                    PPTEditActivity.this.showReload();
                }
            }
        });
        registerMessageReceiver("/mediaedit/poster/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                if (bundle != null) {
                    long ppId = bundle.getLong("key_ppid", 0L);
                    if (ppId != pptId) {
                        return;
                    }
                    // Only acts while no page is known; initDataV1 is posted to the main handler
                    // rather than called inside the receiver.
                    if (photoPosterPage == null) {
                        photoPosterPage = BTEngine.singleton().getTimeLineTipMgr().getPhotoPosterTipHelper().getImagePageByPptId(pptId);
                        if (photoPosterPage != null) {
                            LifeApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PPTEditActivity.this.initDataV1();
                                }
                            });

                        }
                    }
                }
            }
        });

    }

    /**
     * Writes the edited photos back into the baby's poster tip, pairing items by position: the
     * i-th thumb title and the i-th thumb item both take the i-th photo layer in child order.
     */
    private void saveLayerDataToTip() {
        if (pageView == null) {
            return;
        }
        List<ImageLayer> photoLayerList = new ArrayList<>();
        FrameLayout viewGroup = pageView.getViewGroup();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ImageLayerView) {
                    ImageLayerView layerView = (ImageLayerView) childAt;
                    ImageLayer layer = layerView.getCurrentImgLayer();
                    // type 1: photo layer
                    if (layer != null && layer.type == 1) {
                        photoLayerList.add(layer);
                    }
                }
            }
        }

        // Nothing is written when the page holds no photo layers.
        if (ArrayUtils.isEmpty(photoLayerList)) {
            return;
        }

        List<String> copy = copyStringList(photoPosterPage.thumbContentList);
        List<String> thumbTitles = new ArrayList<>();
        List<PhotoPosterFileItemData> temp = new ArrayList<>();

        if (ArrayUtils.isNotEmpty(copy)) {
            // Each title is filled from its own photo only; temp is cleared every time round, so
            // wildcards in title i use just photo i's baby and date data.
            for (int i = 0; i < copy.size(); i++) {
                String totalTitle = copy.get(i);
                ImageLayer layer = i < photoLayerList.size() ? photoLayerList.get(i) : null;
                if (layer == null) {
                    continue;
                }
                temp.clear();
                temp.add(layer.photoPosterFileItemData);
                thumbTitles.add(Wildcard.transWildCards(totalTitle, temp));
            }
        }

        PhotoPosterTipHelper helper = BTEngine.singleton().getTimeLineTipMgr().getPhotoPosterTipHelper();
        if (helper == null) {
            return;
        }
        PhotoPosterV1Tip tip = helper.getTip(babyId);
        if (tip == null || ArrayUtils.isEmpty(tip.getThumbItemList())) {
            return;
        }
        List<PhotoPosterThumbItem> thumbItemList = tip.getThumbItemList();
        // Example: with 3 thumb items, 3 titles and 2 photo layers, items 0 and 1 get new photos
        // and titles, while item 2 has no layer and keeps its old values.
        for (int i = 0; i < thumbItemList.size(); i++) {
            PhotoPosterThumbItem item = thumbItemList.get(i);
            if (item != null) {
                ImageLayer layer = i < photoLayerList.size() ? photoLayerList.get(i) : null;
                if (layer == null){
                    continue;
                }
                item.setPhoto(layer.fileDataStr);
                if (i < thumbTitles.size()) {
                    item.setTitle(thumbTitles.get(i));
                } else {
                    // A thumb item that has a photo but no matching title gets an empty title.
                    item.setTitle("");
                }
            }
        }
        helper.insertTip(babyId, tip);
    }

    /**
     * Returns null rather than an empty list when the source is null or empty, which the caller
     * treats the same as having no titles.
     */
    private List<String> copyStringList(List<String> src) {
        List<String> dest;
        if (ArrayUtils.isEmpty(src)) {
            dest = null;
        } else {
            dest = new ArrayList<>(src);
        }
        return dest;
    }


    /**
     * An empty result is ignored; otherwise the file is applied to the layer at selectedIndex and
     * its image reloaded.
     */
    public void onSelectCloudPhotos(String selectFile, long actiTime) {
        if (!TextUtils.isEmpty(selectFile)) {
            final ImageLayerView view = findLayerView(selectedIndex);
            if (view != null) {
                ImageLayer imageLayer = view.getCurrentImgLayer();
                ImageLayerView.setFileDataToLayer(imageLayer, selectFile);
                view.loadImage();
                if (imageLayer != null) {
                    BabyData baby =  BabyDataMgr.getInstance().getBaby(currentBabyId);
                    // The baby id is stamped even when that baby is unknown locally, but the
                    // birthday, relationship, nickname and time used by wildcards are only filled
                    // in when the baby is found.
                    imageLayer.bid = currentBabyId;
                    PhotoPosterFileItemData itemData = imageLayer.photoPosterFileItemData;
                    if (baby != null) {
                        if (itemData == null) {
                            itemData = new PhotoPosterFileItemData();
                            imageLayer.photoPosterFileItemData = itemData;
                        }
                        itemData.setBirthDay(baby.getBirthday());
                        itemData.setRelationShip(baby.getRelationship());
                        itemData.setNickName(baby.getNickName());
                        itemData.setActiTime(new Date(actiTime));
                    }
                    // The text layers may quote data from this photo, so all of them are rebuilt
                    // after each replacement.
                    refreshTextLayers();
                }

            }
        }
    }

    /**
     * Runs two passes over the page's layers: the first regenerates each text layer's data from
     * its untouched originContent, using the item data of every photo layer in child order, and
     * the second reloads each text layer's view.
     */
    private void refreshTextLayers() {
        if (pageView != null) {
            List<ImageLayer> imageLayers = new ArrayList<>();
            FrameLayout viewGroup = pageView.getViewGroup();
            if (viewGroup != null) {

                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View childAt = viewGroup.getChildAt(i);
                    if (childAt instanceof ImageLayerView) {
                        imageLayers.add(((ImageLayerView) childAt).getCurrentImgLayer());
                    }
                }

            }
            if (ArrayUtils.isNotEmpty(imageLayers)) {
                for (int i = 0; i < imageLayers.size(); i++) {
                    ImageLayer layer = imageLayers.get(i);
                    if (layer == null) {
                        continue;
                    }
                    // type 2: text layer, type 1: photo layer
                    if (layer.type == 2) {
                        // Starting from originContent rather than the current data means wildcards
                        // are still present, so repeated photo changes do not build on earlier
                        // substitutions.
                        String data = layer.originContent;
                        List<PhotoPosterFileItemData> itemData = new ArrayList<>();
                        for (ImageLayer imageLayer : imageLayers) {
                            if (imageLayer != null && imageLayer.type == 1 && imageLayer.photoPosterFileItemData != null) {
                                itemData.add(imageLayer.photoPosterFileItemData);
                            }
                        }
                        layer.data = Wildcard.transWildCards(data, itemData);
                    }
                }
                // 重新生成textLayer的View
                if (viewGroup != null) {
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        View childAt = viewGroup.getChildAt(i);
                        if (childAt instanceof ImageLayerView) {
                            ImageLayerView layerView = (ImageLayerView) childAt;
                            ImageLayer layer = layerView.getCurrentImgLayer();
                            if (imageLayers.contains(layer) && layer.type == 2) {
                                layerView.loadText();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logTimeLine("pageView", null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (layerList != null) {
            layerList.clear();
        }
        layerList = null;
    }

    @Override
    public void onPageSelect(int index) {
        logTimeLine("Click_Change", null, null);
        currentBabyId = 0L;
        Date date = null;
        selectedIndex = index;
        ImageLayerView view = findLayerView(index);
        if (view != null) {
            ImageLayer imageLayer = view.getCurrentImgLayer();
            if (imageLayer != null) {
                currentBabyId = imageLayer.bid;
                if (imageLayer.photoPosterFileItemData != null) {
                    date = imageLayer.photoPosterFileItemData.getActiTime();
                }
            }
        }
        // A layer with no baby, or a baby not known locally (including id 0), falls back to the
        // baby this screen posts to.
        if (BabyDataMgr.getInstance().getBaby(currentBabyId) == null) {
            currentBabyId = babyId;
        }
        // Photos already on editable layers are passed to the picker, which receives them along
        // with the other picker options.
        ArrayList<String> localMediaList = getEditableFilePaths();
        int year = 0, month = 0;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            year = calendar.get(Calendar.YEAR);
            // Calendar months run from 0, so a photo date in March yields month 3; with no date
            // the picker gets year and month 0.
            month = 1 + calendar.get(Calendar.MONTH);
        }

        MediaPickerHandler.selectPhotoFromCloudAlbumForPPT(PPTEditActivity.this, currentBabyId, false,1, 0,0, year, month, 1, 2,localMediaList,  101);
    }

    /**
     * Returns null, not an empty list, when the page is missing or no editable layer has file
     * data; non-editable layers are never included.
     */
    private ArrayList<String> getEditableFilePaths() {
        if (photoPosterPage == null || pageView == null) {
            return null;
        }
        ArrayList<String> localMediaList = null;
        FrameLayout viewGroup = pageView.getViewGroup();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ImageLayerView) {
                    ImageLayerView layerView = (ImageLayerView) childAt;
                    if (!layerView.getEditable()) {
                        continue;
                    }
                    ImageLayer layer = layerView.getCurrentImgLayer();
                    if (!TextUtils.isEmpty(layer.fileDataStr)) {
                        if (localMediaList == null) {
                            localMediaList = new ArrayList<>();
                        }
                        localMediaList.add(layer.fileDataStr);
                    }
                }
            }
        }
        return localMediaList;
    }


    /**
     * Matches on each view's own layer index rather than its position among the children, and
     * returns the first match or null.
     */
    private ImageLayerView findLayerView(int index) {
        if (pageView == null) {
            return null;
        }
        FrameLayout viewGroup = pageView.getViewGroup();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ImageLayerView) {
                    ImageLayerView layerView = (ImageLayerView) childAt;
                    if (layerView.getLayerIndex() == index) {
                        return layerView;
                    }
                }
            }
        }
        return null;
    }
    private void savePpt() {
        // Save runs in this order: the load check, rendering to a file, writing back to the tip,
        // building the text, and then creating the activity, so the activity only ever refers to a
        // file that exists.
        logTimeLine("Save", photoPosterPage != null ? photoPosterPage.logTrackInfo : null, null);
        // Saving is refused while any layer image failed to load, so the rendered file can't
        // contain blank layers.
        if (hasLoadFailure()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("errorCode", "8");
            AliAnalytics.logDev("PPT_Error_Page", "PPT_Error_Bhv", map);
            ConfigCommonUtils.showError(this, getResources().getString(R.string.str_single_large_save_error));
            return;
        }
        PhotoPosterTipHelper helper = BTEngine.singleton().getTimeLineTipMgr().getPhotoPosterTipHelper();
        if (helper == null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("errorCode", "9");
            map.put("error_type", "1");
            AliAnalytics.logDev("PPT_Error_Page", "PPT_Error_Bhv", map);
            return;
        }
        // The page view is rendered to an image file for this ppt; the save stops if the returned
        // path does not exist.
        String saveFile = helper.saveBitmapToFile(this, pageView, pptId);
        if (!new File(saveFile).exists()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("errorCode", "9");
            map.put("error_type", "2");
            AliAnalytics.logDev("PPT_Error_Page", "PPT_Error_Bhv", map);
            return;
        }
        saveLayerDataToTip();
        String releaseContent = getReleaseContent();
        createActivity(releaseContent, saveFile);
    }

    /**
     * Reports failure when there is no page view yet, or when any ImageLayerView reports its load
     * did not succeed.
     */
    private boolean hasLoadFailure() {
        if (pageView == null) {
            return true;
        }
        FrameLayout viewGroup = pageView.getViewGroup();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ImageLayerView) {
                    ImageLayerView layerView = (ImageLayerView) childAt;
                    if (!layerView.isLoadSuccess()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Fills the page's release text template with the item data of every layer that has any, in
     * child order; with none, the template comes back unchanged.
     */
    private String getReleaseContent() {
        String data = photoPosterPage.releaseContent;
        if (pageView != null) {
            List<PhotoPosterFileItemData> itemData = new ArrayList<>();
            FrameLayout viewGroup = pageView.getViewGroup();
            if (viewGroup != null) {
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View childAt = viewGroup.getChildAt(i);
                    if (childAt instanceof ImageLayerView) {
                        ImageLayerView layerView = (ImageLayerView) childAt;
                        ImageLayer layer = layerView.getCurrentImgLayer();
                        if (layer != null && layer.photoPosterFileItemData != null) {
                            itemData.add(layer.photoPosterFileItemData);
                        }
                    }
                }
            }
            if (ArrayUtils.isNotEmpty(itemData)) {
                data = Wildcard.transWildCards(data, itemData);
            }
        }
        return data;

    }

    /**
     * Builds a local activity for babyId: the rendered image item comes first, then up to three
     * tag items, then an item of type 1001, with the content as its description and the current
     * time as its activity and creation time.
     */
    private void createActivity(String content, String filePath) {
        HashMap<String, String> trackMap = new HashMap<>();
        Activity activity = new Activity();
        ArrayList<ActivityItem> itemList = new ArrayList<>();
        addLocalImageItem(itemList, filePath);

        // 创建动态统计
        trackMap.put("State", "2");
        addTagItems(itemList);
        ActivityItem activityItem = new ActivityItem();
        activityItem.setType(1001);
        itemList.add(activityItem);


        if (itemList.size() > 0) {
            activity.setItemNum(itemList.size());
            activity.setItemList(itemList);
        }
        BTEngine engine = BTEngine.singleton();
        activity.setPrivacy(null);
        activity.setDes(content);
        String ownerName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), babyId, activity);
        activity.setOwnerName(ownerName);
        activity.setActiTime(new Date());
        activity.setCreateTime(new Date(System.currentTimeMillis()));
        activity.setBID(babyId);
        activity.setOwner(engine.getUserMgr().getUID());
        activity.setLocal(1);
        // A freshly generated id lets the timeline refresh and the tip manager point at this exact
        // activity before it is uploaded.
        long actId = ActivityMgr.generateActivityId();
        activity.setActid(actId);
        engine.getActivityMgr().addActivity(activity, true);
        String from = fillTrackMap(trackMap);
        logActivity("Create_Acti", from, trackMap);

        BTEngine.singleton().getTimeLineTipMgr().putPPTSaveActId(babyId, activity.getActid());
        BtTimeLineUtils.sendRefreshTimeline(babyId, actId);
        // The static notification settings tell the notification dialog the new activity came from
        // a poster and for which baby.
        BTNotificationDialog.setFrom(BTNotificationDialog.FROM_PPT);
        BTNotificationDialog.setBabyId(babyId);
        finish();
    }

    /**
     * Turns the tip's activity tags into tag items, looking at only the first three entries; blank
     * ones still use up a slot, so tags ["", "a", "b", "c"] add just "a" and "b".
     */
    private void addTagItems(ArrayList<ActivityItem> itemList) {
        if(itemList == null){
            return;
        }
        PhotoPosterV1Tip tip = BTEngine.singleton().getTimeLineTipMgr().getPhotoPosterV1Tip(babyId);
        String firstHint = getResources().getString(R.string.str_add_new_first_time);
        final Gson gson = GsonUtil.createGson();
        if (tip != null) {
            List<String> activityTags = tip.getActivityTags();
            if (activityTags == null || activityTags.isEmpty()) {
                return;
            }
            int size = Math.min(activityTags.size(), 3);
            for (int i = 0; i < size; i++) {
                String tag = activityTags.get(i);
                if (tag == null || TextUtils.isEmpty(tag.trim())) {
                    continue;
                }
                ActivityItem activityItem = new ActivityItem();
                // A tag starting with the "first time" hint text becomes a first-time item with id
                // -1 and type 7; every other tag becomes a named tag item of type 9.
                if (tag.startsWith(firstHint)) {
                    FirstTimeData firstTimeData = new FirstTimeData();
                    firstTimeData.setDes(tag);
                    firstTimeData.setFTid(-1L);
                    activityItem.setData(gson.toJson(firstTimeData));
                    activityItem.setType(7);
                } else {
                    TagData tagData = new TagData();
                    tagData.setName(tag);
                    activityItem.setData(gson.toJson(tagData));
                    activityItem.setType(9);
                }
                activityItem.setActid(null);
                activityItem.setLocal(0);
                itemList.add(activityItem);
            }
        }
    }

    /**
     * Fills the tracking map for the create log and returns the tip's log track info as the "from"
     * value, or null when the baby has no tip.
     */
    private String fillTrackMap(HashMap<String, String> trackMap) {
        trackMap.put("Type", "Activity");
        PhotoPosterV1Tip tip = BTEngine.singleton().getTimeLineTipMgr().getPhotoPosterV1Tip(babyId);
        String from;
        if (tip != null) {
            from = tip.getLogTrackInfo();
        } else {
            from = null;
        }
        trackMap.put("from","PPT");
        return from;
    }

    /**
     * Describes the rendered file as a local image: an upload temp path derived from the file and
     * the upload folder, the image's measured width and height, and the current time as the date
     * taken.
     */
    private void addLocalImageItem(ArrayList<ActivityItem> itemList, String filePath) {
        if (itemList == null) {
            return;
        }
        ActivityItem activityItem = new ActivityItem();
        LocalFileData localFileData = new LocalFileData();
        int qualityType = 2;
        localFileData.setQualityType(qualityType);
        String type = BTFileUtils.getFileType(filePath);
        localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
        localFileData.setFilePath(ConfigUtils.getUploadTempPath(filePath, FileConfig.getUploadActPath()));
        localFileData.setSrcFilePath(filePath);
        int[] size = BTBitmapUtils.getImageSize(filePath, true);
        localFileData.setWidth(size[0]);
        localFileData.setHeight(size[1]);
        localFileData.setFarm("file");
        localFileData.setDateTaken(System.currentTimeMillis());
        activityItem.setLocal(1);
        activityItem.setData(GsonUtil.createGson().toJson(localFileData));
        activityItem.setActid(null);
        activityItem.setType(0);
        itemList.add(activityItem);
    }

    /**
     * The activity and timeline log helpers both tag events with this page's name and id.
     */
    private void logActivity(String what, String from, HashMap<String, String> trackMap) {
        AliAnalytics.logActivityV3(getPageNameWithId(), what, from, trackMap);
    }

    private void logTimeLine(String what, String from, HashMap<String, String> trackMap) {
        AliAnalytics.logTimeLineV3(getPageNameWithId(), what, from, trackMap);
    }


}
