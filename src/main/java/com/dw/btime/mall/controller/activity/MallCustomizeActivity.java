package com.dw.btime.mall.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.DWBroadcastMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.ExtendedViewPager;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.dto.img.PictureLayerData;
import com.dw.btime.dto.mall.cart.CartGoods;
import com.dw.btime.mall.R;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.mall.view.MallImgLayerView;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the select-photo listener of every MallImgPageView it creates, so taps inside a
 * page arrive at onPageSelect.
 */
public class MallCustomizeActivity extends BaseActivity implements MallImgPageView.OnPageSelectPhotoListener{
    private long goodsId;
    /**
     * Read from the "id" extra; it is used as a key for the MallMgr page-set lookup, the cached
     * custom data and the new pages built from picked photos.
     */
    private long recordId;
    private long templateId;
    /**
     * True when an existing customization is reopened; it turns on the page backup, changes how
     * the done and back buttons finish, and suppresses the one-time tip bar.
     */
    private boolean fromEdit;
    private boolean fromMallCard;
    private boolean fromMallOrder;
    /**
     * View-only mode hides the right title button, the bottom bar and the prompt, and onPageSelect
     * ignores taps.
     */
    private boolean viewOnly;
    private String goodsCustomData;
    /**
     * The set whose retPageList becomes pageList; submitCustomization writes pageList back into it
     * before serializing.
     */
    private ImgPageSet pageSet;

    /**
     * Kept equal to pageList.size() after every add or delete; the add page is not counted, so the
     * adapter's count can be pageCount + 1.
     */
    private int pageCount = 0;
    /**
     * Number of editable photo layers (type 0) across all pages, recomputed by getPhotoCountOfItem
     * whenever pageList changes.
     */
    private int photoCount = 0;
    /**
     * Product type from the page set; 3, 5, 7, 8 and 9 are treated as print types, 6 also uses the
     * select-photo flow, 9 adds per-page print quantities, and 5 and 8 show the date toggle.
     */
    private int albumType = 0;

    /**
     * Must be set before toggleEditMode is called, because toggleEditMode only reads it to choose
     * which state to draw.
     */
    private boolean editMode = false;
    private Handler handler;

    private ExtendedViewPager viewPager;
    private MallPageAdapter pagerAdapter;
    /**
     * The same list object returned by pageSet.getRetPageList(); pages are added, removed and
     * edited in place.
     */
    private ArrayList<ImgPage> pageList;
    /**
     * Built only when fromEdit is true; confirmQuitRestore copies it back into pageList.
     */
    private ArrayList<ImgPage> pageListBackup;
    private float dpi;
    /**
     * A maxPages of zero or less means "no limit given" and is treated as 60 wherever a limit is
     * needed.
     */
    private int minPages = 0;
    private int maxPages = 0;
    private float screenDensity;
    private int screenWidth;
    private int screenHeight;
    private View bottomBar;
    private TextView infoText;
    private Button selectBtn;
    private Button editBtn;
    private ImageView deleteBtn;
    private TextView showTimeText;

    private View promptBar;
    private ImageView promptIcon;

    /**
     * Layer index from the last accepted tap; onSelectCloudPhotos uses it to decide where picked
     * photos go.
     */
    private int selectedLayerIndex = 0;
    /**
     * Page indexes counted as previewed; the done button refuses to finish a new customization
     * until every page index is in this list.
     */
    private List<Integer> changedPageIndexes = new ArrayList<>();
    /**
     * Set by every data-changing action; with fromEdit it decides whether leaving needs a restore
     * prompt and whether a cart edit is submitted.
     */
    private boolean modified = false;

    private View viewNumBar;
    private ImageView minusBtn;
    private ImageView plusBtn;
    private TextView numInputText;
    private TextView viewOnlyNumText;
    /**
     * Set by MallPageAdapter.setPrimaryItem, so it follows the page the pager reports as primary
     * rather than the tag search in findCurrentPageView.
     */
    private View currentPageView;

    private View tipBar;
    private ShowTipReceiver tipReceiver;
    private PageTouchListener touchListener;
    /**
     * Set once the tip bar has been shown, so the tip broadcast shows it at most once per
     * activity.
     */
    private boolean tipShown;
    /**
     * True while the pager is dragging or settling; onPageSelect drops taps during that time so a
     * swipe is not taken as a layer tap.
     */
    private boolean scrolling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag value is passed to BaseActivity as is.
        setStatusBarFlag(15);

        screenDensity = BTScreenUtils.getScreenDensity(this);
        screenWidth = BTScreenUtils.getScreenWidth(this);
        screenHeight = BTScreenUtils.getScreenHeight(this);
        handler = new Handler();

        Intent intent = getIntent();
        goodsId = intent.getLongExtra("mall_goods_id", 0);
        recordId = intent.getLongExtra("id", 0);
        templateId = intent.getLongExtra("mall_template_id", 0);
        fromEdit = intent.getBooleanExtra("from_edit", false);
        fromMallCard = intent.getBooleanExtra("from_mall_card", false);
        fromMallOrder = intent.getBooleanExtra("from_mall_order", false);
        viewOnly = intent.getBooleanExtra("mall_custom_view_only", false);
        goodsCustomData = intent.getStringExtra("mall_goods_custom_data");
        // When the caller passes no JSON, the custom data cached for this record and goods pair is
        // used instead.
        if (goodsCustomData == null) {
            MallMgr mallMgr = MallMgr.getInstance();
            goodsCustomData = mallMgr.getCacheGoodCustomData(recordId, goodsId);
        }

        setContentView(R.layout.mall_customize);
        MallMgr mallMgr = MallMgr.getInstance();
        // 加载图片数据
        if (!fromMallCard && !fromMallOrder) {
            pageSet = mallMgr.getImgPageSet(recordId, templateId);
        } else if (!TextUtils.isEmpty(goodsCustomData)) {
            pageSet = GsonUtil.convertJsonToObj(goodsCustomData, ImgPageSet.class);
        }

        // Without a page set there is nothing to draw, so the activity shows a tip and closes
        // before any view is set up.
        if (pageSet == null) {
            DWCommonUtils.showTipInfo(this, R.string.str_mall_customize_no_template);
            finish();
            return;
        }

        // The template id from the set replaces the one from the intent, and missing numbers
        // become 0 through V.ti and V.tl.
        templateId = V.tl(pageSet.getTlsId());
        dpi = pageSet.getDpi();
        albumType = V.ti(pageSet.getType());
        minPages = V.ti(pageSet.getMinPages());
        maxPages = V.ti(pageSet.getMaxPages());

        pageList = pageSet.getRetPageList();
        // An empty page list is treated the same as a missing template.
        if (ArrayUtils.isEmpty(pageList)) {
            DWCommonUtils.showTipInfo(this, R.string.str_mall_customize_no_template);
            finish();
            return;
        } else if (fromEdit) {
            // The backup holds copies of the pages (a JSON round-trip), so restoring brings back
            // which pages there were, their order and what they held. Changes made inside the
            // pages of pageList do not reach the backup.
            pageListBackup = new ArrayList<>();
            for (int i = 0; i < pageList.size(); ++i) {
                pageListBackup.add(GsonUtil.createGson().fromJson(GsonUtil.createGson().toJson(pageList.get(i)), ImgPage.class));
            }
        }

        // Type 6 keeps only one page here by dropping index 1 when there are at least two; the
        // backup above was taken before this removal.
        if (albumType == 6 && pageList.size() > 1) {
            pageList.remove(1);
        }

        // Counts are taken after the type 6 trim, so the title and info text match what the pager
        // shows.
        pageCount = pageList.size();
        photoCount = getPhotoCountOfItem(pageList);
        ImageView topLollipopImg = (ImageView) findViewById(R.id.top_lollipop);
        DWStatusBarUtils.layoutLollipopImg(topLollipopImg);

        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarRelativeParams(mBaseTitleBar);
        viewOnlyNumText = (TextView) findViewById(R.id.viewonly_num);

        // The title bar buttons depend on editMode and viewOnly, so they are rebuilt each time
        // edit mode toggles.
        initLeftTitle(editMode);
        initRightTitle(editMode);
        initBottomBar();
        initViewNumBar();
        initTipBar();

        promptBar = findViewById(R.id.prompt_bar);
        // The prompt bar swallows every touch and hides itself on finger up, so a tap anywhere
        // closes it without reaching the page below.
        promptBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setPromptBarVisible(false, 0, 0);
                }
                return true;
            }
        });
        promptIcon = (ImageView) promptBar.findViewById(R.id.iv_prompt);

        viewPager = (ExtendedViewPager) findViewById(R.id.viewpager);
        // Starts with consumeTouch true; setViewPagerScrollable later keeps this flag equal to the
        // pager's scrollable state.
        touchListener = new PageTouchListener(true);
        viewPager.setOnTouchListener(touchListener);
        pagerAdapter = new MallPageAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                onPageChanged(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Only the scroll state is tracked here; onPageSelect reads it to ignore taps
                // during swipes.
                switch (i) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        scrolling = false;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        scrolling = true;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        scrolling = true;
                        break;
                }
            }
        });

        viewPager.setCurrentItem(0);
        // The title is drawn before initPageControls, so it shows the first page number before any
        // page view exists.
        updateTitle(getTopTipText(albumType), editMode);
        initPageControls();
        registerTipReceiver();
        // In view-only mode a type 9 product shows the current page's print quantity as text
        // instead of the editable quantity bar.
        if (viewOnly) {
            if (albumType == 9) {
                viewOnlyNumText.setVisibility(View.VISIBLE);
                viewOnlyNumText.setText(getResources().getString(R.string.str_mommy_yin_view_only_num_format, getPrintNumOfPage(0)));
            } else {
                viewOnlyNumText.setVisibility(View.GONE);
            }

            setBottomBarVisible(false);
        } else {
            viewOnlyNumText.setVisibility(View.GONE);
        }

        // Logs the page view under getPageNameWithId from BaseActivity.
        AliAnalytics.logMallV3(getPageNameWithId(), null, null);
    }

    /**
     * Keeps the bottom bar off the trailing add page; for example with an add page and 5 photo
     * pages the adapter has 6 items, so position 5 hides the bar and positions 0 to 4 show it. A
     * full print product always shows the bar, and other types leave it as it is.
     */
    private void updateBottomBarVisible(int position) {
        if (shouldShowAddPage()) {
            if (pagerAdapter != null && position == pagerAdapter.getCount() - 1) {
                setBottomBarVisible(false);
            } else {
                setBottomBarVisible(true);
            }
        } else if (isPrintType() && !viewOnly) {
            if (isPageFull()) {
                setBottomBarVisible(true);
            }
        }
    }

    /**
     * Returns 0 for a bad index or a null page, and 1 when the page has no print quantity stored
     * yet.
     */
    private int getPrintNumOfPage(int pageIndex) {
        if (pageList == null || pageIndex < 0 || pageIndex >= pageList.size()) {
            return 0;
        }

        ImgPage page = pageList.get(pageIndex);
        if (page == null) {
            return 0;
        }

        return page.getPrintNum() != null ? page.getPrintNum() : 1;
    }

    /**
     * Wires the minus and plus buttons, which keep a page's print quantity between 1 and 99, and
     * sets up the bar only for type 9.
     */
    private void initViewNumBar() {
        viewNumBar = findViewById(R.id.view_num);
        minusBtn = (ImageView) viewNumBar.findViewById(R.id.btn_minus);
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int printNum = getCurrentPrintNum();
                // Going below 1 is ignored without a message; for example at 1 the new value 0
                // fails the check and nothing changes.
                --printNum;
                if (printNum < 1) {
                    return;
                }
                setPrintNum(printNum);
                modified = true;
            }
        });

        plusBtn = (ImageView) viewNumBar.findViewById(R.id.btn_plus);
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int printNum = getCurrentPrintNum();
                ++printNum;
                // At 99 the next press would give 100, so a tip is shown and the quantity stays
                // 99.
                if (printNum > 99) {
                    DWCommonUtils.showTipInfo(MallCustomizeActivity.this, R.string.str_mall_custom_num_error);
                    return;
                }
                setPrintNum(printNum);
                modified = true;
            }
        });

        numInputText = (TextView) viewNumBar.findViewById(R.id.tv_num_input);
        if (albumType == 9) {
            int printNum = 1;
            setNumBarVisible(true);
            int num = getCurrentPrintNum();
            // A page with no stored quantity reads as 0 here, so 1 is written into the page before
            // it is shown.
            if (num < 1) {
                setCurrentPrintNum(printNum);
            } else {
                printNum = num;
            }

            updateNumInputText(printNum);
        } else {
            setNumBarVisible(false);
        }
    }

    /**
     * The text is updated before the model, and the minus button is disabled once the value
     * reaches 1.
     */
    private void setPrintNum(int printNum) {
        updateNumInputText(printNum);
        setCurrentPrintNum(printNum);
        updateMinusEnabled(printNum);
    }

    private void updateMinusEnabled(int printNum) {
        if (minusBtn == null) {
            return;
        }
        if (printNum > 1) {
            minusBtn.setEnabled(true);
        } else {
            minusBtn.setEnabled(false);
        }
    }

    private void updateNumInputText(int printNum) {
        if (numInputText == null) {
            return;
        }
        try {
            // The text never shows less than 1, even when the page stores 0 or nothing; the
            // exception is caught and nothing is done.
            if (printNum < 1) {
                printNum = 1;
            }
            numInputText.setText(getResources().getString(R.string.str_mall_custom_num_input, printNum));
        } catch (Exception e) {

        }
    }

    /**
     * Returns 0 when the list is empty, the index is out of range, the page is null or no quantity
     * is stored, so callers treat 0 as "not set".
     */
    private int getCurrentPrintNum() {
        int value = 0;
        if (pageList == null || pageList.isEmpty()) {
            return value;
        }
        int pageIndex = getCurrentPageIndex();
        if (pageIndex < 0 || pageIndex >= pageList.size()) {
            return value;
        }

        ImgPage page = pageList.get(pageIndex);
        if (page == null) {
            return value;
        }
        if (page.getPrintNum() != null) {
            value = page.getPrintNum();
        }

        return value;
    }

    /**
     * Writes into the page under the pager's current item; out-of-range indexes, such as the add
     * page, are ignored.
     */
    private void setCurrentPrintNum(int printNum) {
        if (pageList == null || pageList.isEmpty()) {
            return;
        }
        int pageIndex = getCurrentPageIndex();
        if (pageIndex < 0 || pageIndex >= pageList.size()) {
            return;
        }

        ImgPage page = pageList.get(pageIndex);
        if (page == null) {
            return;
        }
        page.setPrintNum(printNum);
    }

    /**
     * Does nothing for products other than type 9, so callers may call it for any page type.
     */
    private void setNumBarVisible(boolean visible) {
        if (viewNumBar == null) {
            return;
        }
        if (albumType != 9) {
            return;
        }
        int visibility = viewNumBar.getVisibility();
        if (visible) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                viewNumBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                viewNumBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The dimension read into bottom is used as the right margin; right alignment leaves room for
     * the delete button on print types.
     */
    private void setEditBtnAlign(boolean isRight){
        if (this.editBtn != null){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.editBtn.getLayoutParams();
            if (layoutParams == null)
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
            int bottom = getResources().getDimensionPixelSize(R.dimen.mall_custom_bottombar_edit_btn_margin_right);
            if (isRight) {
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                layoutParams.rightMargin = bottom;
            } else {
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.rightMargin = 0;
            }
            this.editBtn.setLayoutParams(layoutParams);
        }

    }

    /**
     * A bad index, a null page or a page without layers counts as filled; otherwise the page is
     * filled only when every editable layer has data. For example a page with two editable layers,
     * one empty, returns false.
     */
    private boolean isPageFilled(int pageIndex) {
        if (pageList == null || pageIndex < 0 || pageIndex >= pageList.size()) {
            return true;
        }

        ImgPage page = pageList.get(pageIndex);
        if (page == null) {
            return true;
        }

        ArrayList<ImgLayer> layerList = page.getImgLayerList();
        if (layerList == null) {
            return true;
        }

        boolean enough = true;
        for (int i = 0; i < layerList.size(); ++i) {
            ImgLayer layer = layerList.get(i);
            if (layer != null) {
                int edit = -1;
                if (layer.getEdit() != null) {
                    edit = layer.getEdit();
                }
                if (isEditableLayerType(edit)) {
                    if (!hasData(layer.getData())) {
                        enough = false;
                        break;
                    }
                }
            }
        }

        return enough;
    }

    /**
     * Linear search of changedPageIndexes; the list is expected to hold each index at most once,
     * and callers check this before adding.
     */
    private boolean isPageChanged(int pageIndex) {
        if (changedPageIndexes == null) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < changedPageIndexes.size(); ++i) {
            if (changedPageIndexes.get(i) == pageIndex) {
                changed = true;
                break;
            }
        }
        return changed;
    }

    /**
     * Print types show "page n of m" with a limit on n, and other types show the album wording; a
     * single page uses the one-page string.
     */
    private String getTopTipText(int albumType) {
        String tip = "";
        if (pageCount > 1) {
            if (albumType == 5 || albumType == 3 || albumType == 8 || albumType == 7 || albumType == 9) {
                // When the visible number has reached the limit it is shown without the +1; with
                // maxPages unset the limit is 60, so numbers 0 to 59 are shown as 1 to 60.
                int maxPages = this.maxPages <= 0 ? 60 : this.maxPages;
                if (getVisiblePageNumber() < maxPages) {
                    tip = getResources().getString(R.string.str_mall_customize_photo_print, getVisiblePageNumber() + 1, pageCount);
                } else {
                    tip = getResources().getString(R.string.str_mall_customize_photo_print, getVisiblePageNumber(), pageCount);
                }
            } else {
                tip = getResources().getString(R.string.str_mall_customize_album_book, getVisiblePageNumber() + 1, pageCount);
            }
        } else {
            if (albumType == 5 || albumType == 3 || albumType == 8 || albumType == 7 || albumType == 9) {
                tip = getResources().getString(R.string.str_mall_customize_photo_print_1);
            } else {
                tip = getResources().getString(R.string.str_mall_customize_album_book_1);
            }
        }

        return tip;
    }

    /**
     * The touch listener's flag follows the pager, so PageTouchListener returns false when the
     * pager can scroll and true when it cannot, except on finger down.
     */
    private void setViewPagerScrollable(boolean scrollabled) {
        if (viewPager != null) {
            viewPager.setScrollable(scrollabled);
            touchListener.setConsumeTouch(scrollabled);
        }
    }

    private int getCurrentPageIndex() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    /**
     * Zero-based number used in the title. On the trailing add page of an editable print product
     * it returns the page before it; for example with 3 pages and an add page at index 3 it
     * returns 2, so the title reads page 3 of 3.
     */
    private int getVisiblePageNumber() {
        int pageNumber = 0;
        if (viewPager != null) {
            if ((albumType == 3 || albumType == 5 || albumType == 8 || albumType == 7 || albumType == 9) && !viewOnly) {
                int maxPage = this.maxPages <= 0 ? 60 : this.maxPages;
                // 最后一页是添加页时不计入页码
                if (pagerAdapter.getCount() - 1 == viewPager.getCurrentItem() && pageCount < maxPage) {
                    return viewPager.getCurrentItem() - 1;
                }
            }
            pageNumber = viewPager.getCurrentItem();
        }
        return pageNumber;
    }

    private View getCurrentPageView() {
        return currentPageView;
    }

    /**
     * Looks up the bottom bar views and their click handlers, then starts in photo-selection mode
     * with the info text and the select button.
     */
    private void initBottomBar() {
        bottomBar = findViewById(R.id.bottom_bar);
        infoText = (TextView) bottomBar.findViewById(R.id.tv_info);
        selectBtn = (Button) bottomBar.findViewById(R.id.btn_select);
        editBtn = (Button) bottomBar.findViewById(R.id.btn_edit);
        showTimeText = (TextView) bottomBar.findViewById(R.id.tv_showtime);
        // Types 5 and 8 start with the date icon drawn as selected.
        if(albumType == 5 || albumType == 8) {
            updateShowTimeIcon(true);
        }

        showTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date button toggles: if any layer on the page shows text, the date is
                // cleared by passing 0, otherwise the date read from the layers is written in.
                if(hasTextLayer()){
                    clearTextTime();
                }else{
                    applyCurrentTime();
                }
                updateShowTimeIcon(false);
            }
        });
        deleteBtn = (ImageView) bottomBar.findViewById(R.id.iv_delete);
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MallMgr mallMgr = MallMgr.getInstance();
                // Asks for as many photos as the product has editable photo layers, with
                // multi-select when more than one is needed.
                selectPhotosFromCloud(photoCount, mallMgr, (photoCount > 1), true);
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View pageView = findCurrentPageView();
                // Edit mode needs a real page view under the current item; on the add page the
                // button does nothing.
                if (pageView != null && pageView instanceof MallImgPageView) {
                    editMode = true;
                    toggleEditMode();
                }
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View pageView = findCurrentPageView();
                if (pageView != null && pageView instanceof MallImgPageView) {
                    confirmDeleteCurrentPage();
                }
            }
        });

        updateBottomBarMode(false);
    }

    /**
     * Finds the pager child whose tag, set in instantiateItem, equals the current item; it returns
     * null when that page view has not been created yet.
     */
    private View findCurrentPageView() {
        if (viewPager != null) {
            int currentIndex = viewPager.getCurrentItem();
            int count = viewPager.getChildCount();

            for (int i = 0; i < count; ++i) {
                View view = viewPager.getChildAt(i);
                Integer posTag = (Integer) view.getTag();
                if (posTag != null) {
                    if (posTag == currentIndex) {
                        return view;
                    }
                }
            }
        }
        return null;
    }

    private void applyCurrentTime(){
        if(viewPager != null){
            View pageView = findCurrentPageView();
            // Writes the first positive time found on the page into every editable layer, marking
            // the customization as modified.
            long oriTime = getTextLayerTime(pageView);
            applyTimeToTextLayers(pageView,oriTime);
        }

    }

    private void clearTextTime(){
        View pageView = findCurrentPageView();
        applyTimeToTextLayers(pageView,0L);
    }

    private void applyTimeToTextLayers(View pageView,long oriTime){
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout pageFrame = ((MallImgPageView) pageView).getViewgroup();
            if (pageFrame != null) {
                int count = pageFrame.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View view = pageFrame.getChildAt(i);
                    if (view != null && view instanceof MallImgLayerView) {
                        MallImgLayerView layerView = (MallImgLayerView) view;
                        if (layerView.getEditalbe()) {
                            // The format pattern comes from the data_format_1 string resource; a
                            // new format object is built for each editable layer.
                            SimpleDateFormat inPutFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
                            String dateStr = MallImgPageView.getTimeStr(oriTime, inPutFormat);
                            layerView.saveTextCurrentLayer(dateStr);
                            modified = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first positive original time held by a layer view on the page, or 0 if none has
     * one.
     */
    private long getTextLayerTime(View pageView){
        long oriTime = 0L;
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout pageFrame = ((MallImgPageView) pageView).getViewgroup();
            if (pageFrame != null) {
                int count = pageFrame.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View view = pageFrame.getChildAt(i);
                    if (view != null && view instanceof MallImgLayerView) {
                        MallImgLayerView layerView = (MallImgLayerView) view;
                          oriTime = layerView.getOriTime();
                        if(oriTime > 0){
                            return oriTime;
                        }
                    }
                }
            }
        }
        return oriTime;
    }

    /**
     * True as soon as one layer view on the current page reports visible text.
     */
    private boolean hasTextLayer() {
        View pageView = findCurrentPageView();
        boolean hasText = false;
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout pageFrame = ((MallImgPageView) pageView).getViewgroup();
            if (pageFrame != null) {
                int count = pageFrame.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View view = pageFrame.getChildAt(i);
                    if (view != null && view instanceof MallImgLayerView) {
                        MallImgLayerView layerView = (MallImgLayerView) view;
                        hasText = layerView.isTextVisible();
                        if(hasText){
                            return hasText;
                        }
                    }
                }
            }
        }
        return hasText;
    }

    /**
     * True when any layer view on the current page reports being a text layer; this decides
     * whether the date button is shown.
     */
    private boolean isTextLayerPage(){
        View pageView = findCurrentPageView();
        boolean isTextLayer = false;
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout pageFrame = ((MallImgPageView) pageView).getViewgroup();
            if (pageFrame != null) {
                int count = pageFrame.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View view = pageFrame.getChildAt(i);
                    if (view != null && view instanceof MallImgLayerView) {
                        MallImgLayerView layerView = (MallImgLayerView) view;
                        isTextLayer = layerView.isTextlayer();
                        if(isTextLayer){
                            return isTextLayer;
                        }
                    }
                }
            }
        }
        return isTextLayer;
    }

    private void updateShowTimeVisibility(){
        if (showTimeText != null) {
            if(isTextLayerPage()) {
                showTimeText.setVisibility(View.VISIBLE);
            }else{
                showTimeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the selected icon when any layer shows text or when the caller forces it, otherwise
     * the unselected icon; bounds must be set because setCompoundDrawables does not measure the
     * drawable.
     */
    private void updateShowTimeIcon(boolean defaultSelected) {
        if (showTimeText != null) {
            Drawable img;
            if(!hasTextLayer() && !defaultSelected) {
                img = getResources().getDrawable(R.drawable.ic_custom_file_unselected);
            }else{
                img = getResources().getDrawable(R.drawable.ic_custom_file_selected);
            }

            if(img != null) {
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                showTimeText.setCompoundDrawables(img, null, null, null);
                showTimeText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.mall_mommyin_showtime_padding));
            }
        }
    }

    private void initTipBar() {
        tipBar = findViewById(R.id.tip_bar);
        Button okBtn = (Button) tipBar.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTipBarVisible(false);
            }
        });

        // The tip bar swallows every touch so taps do not reach the pages under it; only the OK
        // button closes it.
        tipBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //屏蔽点击事件的传递
                return true;
            }
        });
    }

    /**
     * tipShown is only set when the bar actually goes from hidden to shown.
     */
    private void setTipBarVisible(boolean visible) {
        if (tipBar != null) {
            if (visible) {
                if (tipBar.getVisibility() == View.GONE || tipBar.getVisibility() == View.INVISIBLE) {
                    tipBar.setVisibility(View.VISIBLE);
                    tipShown = true;
                }
            } else {
                if (tipBar.getVisibility() == View.VISIBLE) {
                    tipBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * After confirmation the current page is removed and the later entries of changedPageIndexes
     * are shifted down by one. For example with {0, 2, 3} and page 2 deleted, 0 stays, 2 is
     * dropped and 3 becomes 2, giving {0, 2}.
     */
    private void confirmDeleteCurrentPage() {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_mall_customize_del_cur_page_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_ok,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        int pageIndex = getCurrentPageIndex();
                        if (pageList != null && pageIndex >= 0 && pageIndex < pageList.size()) {
                            pageList.remove(pageIndex);
                            if (changedPageIndexes != null) {
                                ArrayList<Integer> shifted = new ArrayList<>();
                                for (Integer idx : changedPageIndexes) {
                                    if (idx < pageIndex) {
                                        shifted.add(idx);
                                    } else if (idx > pageIndex) {
                                        shifted.add(idx - 1);
                                    }
                                }
                                changedPageIndexes.clear();
                                changedPageIndexes.addAll(shifted);
                            }
                            modified = true;
                            pageCount = pageList.size();
                            photoCount = getPhotoCountOfItem(pageList);
                            updateTitle(getTopTipText(albumType), editMode);
                            if (pagerAdapter != null) {
                                // The adapter returns POSITION_NONE for every item, so this call
                                // rebuilds all page views and their position tags.
                                pagerAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * true switches to the per-page layout with the edit button, and for print types the delete
     * button and, on text pages of types 5 and 8, the date button; false shows the info text and
     * the select button.
     */
    private void updateBottomBarMode(boolean forSelectPhoto) {
        if (forSelectPhoto) {
            infoText.setVisibility(View.GONE);
            selectBtn.setVisibility(View.GONE);
            editBtn.setVisibility(View.VISIBLE);
            if(albumType == 3 || albumType == 5 || albumType == 8 || albumType == 7 || albumType == 9) {
                deleteBtn.setVisibility(View.VISIBLE);
                if((albumType == 5 || albumType == 8) && isTextLayerPage()) {
                    showTimeText.setVisibility(View.VISIBLE);
                }else{
                    showTimeText.setVisibility(View.GONE);
                }
                setEditBtnAlign(true);
            } else{
                deleteBtn.setVisibility(View.GONE);
                showTimeText.setVisibility(View.GONE);
                setEditBtnAlign(false);
            }

        } else {
            infoText.setVisibility(View.VISIBLE);
            selectBtn.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            showTimeText.setVisibility(View.GONE);
            updateInfoText();
        }
    }

    /**
     * Shows page and photo counts, so it must run after pageCount and photoCount are recomputed.
     */
    private void updateInfoText() {
        if (infoText != null) {
            infoText.setText(getResources().getString(R.string.str_mall_customize_album_info, pageCount, photoCount));
        }
    }

    /**
     * Back in edit mode leaves edit mode and reverts the page's layers; view-only closes with
     * RESULT_CANCELED; otherwise the normal quit checks run. It always returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                editMode = false;
                toggleEditMode();
                revertCurrentLayers();
            } else {
                if (viewOnly) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    onBackPressedAction();
                }
            }
        }
        return false;
    }

    /**
     * In edit mode the left button cancels the edit and reverts the layers; otherwise it is a back
     * arrow in view-only mode or a cancel text that runs the quit checks.
     */
    private void initLeftTitle(boolean editMode) {
        if (mBaseTitleBar != null) {
            if (editMode) {
                mBaseTitleBar.removeLeft();
                mBaseTitleBar.addLeftImage(R.drawable.ic_titlebar_chacha).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MallCustomizeActivity.this.editMode = false;
                        toggleEditMode();
                        revertCurrentLayers();
                    }
                });
            } else {
                if (viewOnly) {
                    mBaseTitleBar.removeLeft();
                    mBaseTitleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                } else {
                    mBaseTitleBar.removeLeft();
                    mBaseTitleBar.addLeftText(R.string.str_cancel, getResources().getColor(R.color.text_Y1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressedAction();
                        }
                    });
                }

            }
        }
    }

    /**
     * In edit mode the right button confirms the edit and saves the layers; otherwise it is the
     * done button that checks the pages before finishing.
     */
    private void initRightTitle(boolean editMode) {
        if (mBaseTitleBar != null) {
            if (viewOnly) {
                // 仅查看时不显示右侧按钮
            } else {
                if (editMode) {
                    mBaseTitleBar.removeRight();
                    mBaseTitleBar.addRightImage(R.drawable.ic_titlebar_duihao).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MallCustomizeActivity.this.editMode = false;
                            toggleEditMode();
                            saveImageLayers();
                        }
                    });
                } else {
                    mBaseTitleBar.removeRight();
                    mBaseTitleBar.addRightText(R.string.str_title_bar_rbtn_done, getResources().getColor(R.color.text_Y1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The checks run in order: the minimum page count first, then an empty
                            // list, then empty photo layers, so a short product is reported before
                            // missing photos.
                            if (pageCount < minPages) {
                                DWCommonUtils.showTipInfo(MallCustomizeActivity.this,
                                        getResources().getString(R.string.str_mall_min_page_tip, minPages));
                                return;
                            }
                            if (ArrayUtils.isEmpty(pageList)) {
                                DWCommonUtils.showTipInfo(MallCustomizeActivity.this, R.string.str_mall_custom_add_photo);
                                return;
                            }

                            // Empty photo layers are not allowed to finish; the dialog offers to
                            // pick the missing photos instead.
                            int emptyCount = countEmptyPrintLayers();
                            if (emptyCount > 0) {
                                confirmSelectAll(emptyCount);
                            } else {
                                // Reopened customizations skip the preview check: cart items are
                                // sent to the server only when modified, and other callers get the
                                // synced pages back in place.
                                if (fromEdit) {
                                    if (fromMallCard) {
                                        // 来自购物车，仅在有改动时提交
                                        if (modified) {
                                            submitCustomization();
                                        } else {
                                            finish();
                                        }
                                    } else {
                                        syncLayersFromSet();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                } else {
                                    // New customizations must have every page in
                                    // changedPageIndexes; otherwise the missing page numbers are
                                    // listed.
                                    String noPreviewPages = getUnselectedPages();
                                    if (!TextUtils.isEmpty(noPreviewPages)) {
                                        showNotViewAllPrompt(noPreviewPages);
                                    } else {
                                        syncLayersFromSet();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Copies the data of non-editable layers, such as template art, from the set's imgPageList
     * into the layers of pageList, matching pages by position and layers by tlId. Editable layers
     * are left as the user filled them, and empty set data never overwrites.
     */
    private void syncLayersFromSet() {
        if (pageSet == null) {
            return;
        }
        ArrayList<ImgPage> temPageList = pageSet.getImgPageList();
        if (temPageList == null) {
            return;
        }
        if (pageList == null) {
            return;
        }
        ImgPage srcPage = null;
        ImgPage setPage = null;
        ArrayList<ImgLayer> setLayerList = null;
        ArrayList<ImgLayer> srcLayerList = null;
        for (int i = 0; i < pageList.size(); ++i) {
            srcPage = pageList.get(i);
            if (i < temPageList.size()) {
                setPage = temPageList.get(i);
            }
            if (srcPage != null) {
                srcLayerList = srcPage.getImgLayerList();
            }
            if (setPage != null) {
                setLayerList = setPage.getImgLayerList();
            }
            if (srcLayerList == null) {
                continue;
            }

            for (int j = 0; j < srcLayerList.size(); ++j) {
                ImgLayer srcLayer = srcLayerList.get(j);
                if (srcLayer == null) {
                    continue;
                }
                // Missing edit or tlId values become -1; a -1 tlId never matches because
                // findLayerByTlId only accepts ids of 0 or more.
                int srcEdit = V.ti(srcLayer.getEdit(), -1);
                int srcTlId = V.ti(srcLayer.getTlId(), -1);
                if (!isEditableLayerType(srcEdit)) {
                    ImgLayer setLayer = findLayerByTlId(setLayerList, srcTlId);
                    if (setLayer != null) {
                        String temData = setLayer.getData();
                        if (!TextUtils.isEmpty(temData) && !temData.equals(srcLayer.getData())) {
                            srcLayer.setData(temData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first non-editable layer with the given non-negative tlId, or null.
     */
    private ImgLayer findLayerByTlId(ArrayList<ImgLayer> layerList, int tlId) {
        if (layerList == null) {
            return null;
        }
        ImgLayer layer = null;
        for (int k = 0; k < layerList.size(); ++k) {
            layer = layerList.get(k);
            if (layer != null) {
                int edit = -1;
                int temTlId = -1;
                if (layer.getEdit() != null) {
                    edit = layer.getEdit();
                }
                if (layer.getTlId() != null) {
                    temTlId = layer.getTlId();
                }
                if (!isEditableLayerType(edit)) {
                    if (temTlId >= 0 && temTlId == tlId) {
                        return layer;
                    }
                }

            }
        }
        return null;
    }

    /**
     * Builds a one-based, comma-separated list of pages not in changedPageIndexes; for example
     * with 4 pages and only 0 and 2 previewed it returns "2,4".
     */
    private String getUnselectedPages() {
        String noPreviewPages = "";
        if (pageList != null) {
            for (int i = 0; i < pageList.size(); ++i) {
                if (!isPageChanged(i)) {
                    if (!TextUtils.isEmpty(noPreviewPages)) {
                        noPreviewPages += "," + (i + 1);
                    } else {
                        noPreviewPages += (i + 1);
                    }
                }
            }
        }
        return noPreviewPages;
    }

    /**
     * The message shows photoCount while the picker asks for count photos, the number of empty
     * photo layers across all pages.
     */
    private void confirmSelectAll(final int count) {
        DWDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_mall_customize_select_all_prompt, photoCount),
                R.layout.bt_custom_hdialog,
                true, getResources().getString(R.string.str_mall_customize_select_contiue),
                getResources().getString(R.string.no), new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        MallMgr mallMgr = MallMgr.getInstance();
                        selectPhotosFromCloud(count, mallMgr, (count > 1), true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Information only: the single button closes the dialog and leaves the user on this screen.
     */
    private void showNotViewAllPrompt(final String noPreviewPages) {
        DWDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_mall_customize_not_view_all_prompt, noPreviewPages),
                R.layout.bt_custom_hdialog,
                true, getResources().getString(R.string.growth_input_tip2_nid), null, new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Counts layers of type 0 whose edit value is present and has the editable bit; layers with no
     * edit value are skipped here.
     */
    public int getPhotoCountOfItem(ArrayList<ImgPage> pageList) {
        int selectCount = 0;
        if (pageList != null) {
            int count = pageList.size();
            for (int i = 0; i < count; ++i) {
                ImgPage page = pageList.get(i);
                if (page == null) {
                    continue;
                }
                ArrayList<ImgLayer> layerList = page.getImgLayerList();
                if (layerList == null) {
                    continue;
                }

                for (int j = 0; j < layerList.size(); ++j) {
                    ImgLayer layer = layerList.get(j);
                    if (layer == null) {
                        continue;
                    }
                    if (layer.getType() != null && layer.getType() == 0
                            && layer.getEdit() != null) {
                        if (isEditableLayerType(layer.getEdit())) {
                            ++selectCount;
                        }
                    }
                }
            }
        }
        return selectCount;
    }

    /**
     * Changes visibility only when the state differs, so repeated calls are cheap.
     */
    private void setBottomBarVisible(boolean visible) {
         if (bottomBar != null) {
            int visibility = bottomBar.getVisibility();
            if (visible) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                     bottomBar.setVisibility(View.VISIBLE);
                 }
            } else {
                if (visibility == View.VISIBLE) {
                     bottomBar.setVisibility(View.GONE);
                 }
             }
        }
    }

    /**
     * The prompt is repositioned only when it goes from hidden to shown; later calls while it is
     * showing keep the old position.
     */
    private void setPromptBarVisible(boolean visible, int left, int top) {
        if (promptBar != null) {
            int visibility = promptBar.getVisibility();
            if (visible) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    setPromptPosition(left, top);
                    promptBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    promptBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Places the prompt icon at the given margins from the top left with a fixed size from
     * dimensions, creating layout params if the icon has none.
     */
    private void setPromptPosition(int x, int y) {
        if (promptIcon != null) {
            int tipWidth = getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_tip_width);
            int tipHeight = getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_tip_height);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) promptIcon.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(tipWidth, tipHeight);
                params.leftMargin = x;
                params.topMargin = y;
                params.gravity = Gravity.LEFT | Gravity.TOP;
            } else {
                params.width = tipWidth;
                params.height = tipHeight;
                params.leftMargin = x;
                params.topMargin = y;
                params.gravity = Gravity.LEFT | Gravity.TOP;
            }

            promptIcon.setLayoutParams(params);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Reply to the cart update sent by submitCustomization: success closes with RESULT_OK,
        // failure shows the error code from arg1 and stays open, with the wait dialog hidden in
        // both cases.
        registerMessageReceiver("/mall/cart/goods/update/v6", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ConfigCommonUtils.showError(MallCustomizeActivity.this, msg.arg1);
                }
            }
        });
    }

    /**
     * Handles the local broadcasts that ask for the layer prompt and the first-use tip; both are
     * ignored in view-only mode.
     */
    public class ShowTipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (viewOnly) {
                return;
            }
            String action = intent.getAction();
            if ("action_need_mall_custom_prompt".equals(action)) {
                int pageIndex = intent.getIntExtra("pageIndex", -1);
                // Only the page currently shown may show the prompt; the shared-preference flag is
                // cleared so the prompt is not requested again.
                if (getCurrentPageIndex() == pageIndex) {
                    MallSp sp = MallSp.getInstance();
                    sp.setNeedMallCustomPrompt(false);
                    int x = intent.getIntExtra("tipPaddingLeft", 0);
                    int y = intent.getIntExtra("tipPaddingTop", 0);
                    // Moves x left by half the tip width so the icon is centered on the given
                    // point; for example 300 with an 80-pixel tip gives 260.
                    x = x - getResources().getDimensionPixelSize(R.dimen.mall_layer_custom_tip_width) / 2;
                    setPromptBarVisible(true, x, y);
                }
            } else if ("action_need_mall_custom_tip".equals(action)) {
                // The tip is shown once and never for reopened customizations.
                if (!fromEdit && !tipShown) {
                    tipShown = true;
                    setTipBarVisible(true);
                }
            }
        }
    }

    private void unregisterTipReceiver() {
        DWBroadcastMgr.getInstance().unregisterLocalReceiver(tipReceiver);
        tipReceiver = null;
    }

    /**
     * Registered at the end of onCreate and removed in onDestroy; a failure to register is only
     * logged.
     */
    private void registerTipReceiver() {
        tipReceiver = new ShowTipReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_need_mall_custom_prompt");
        filter.addAction("action_need_mall_custom_tip");
        try {
            DWBroadcastMgr.getInstance().registerLocalReceiver(tipReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the adapter and listeners; pageList and pageSet are cleared only for cart edits,
     * and pending handler messages are dropped because page views received this handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterTipReceiver();
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (changedPageIndexes != null) {
            changedPageIndexes.clear();
            changedPageIndexes = null;
        }
        if (fromMallCard) {
            if (pageList != null) {
                pageList.clear();
                pageList = null;
            }

            pageSet = null;

        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Redraws the title, title buttons, bottom bar, pager scrolling and layer operability for the
     * current editMode value. Entering edit mode locks the pager on the current page; leaving it
     * unlocks the pager for print types or when there is more than one page.
     */
    private void toggleEditMode() {
        if (editMode) {
            updateTitle(null, editMode);
            initLeftTitle(editMode);
            initRightTitle(editMode);
            setBottomBarVisible(false);
            setViewPagerScrollable(false);
            setCurrentLayersOperable(true);
        } else {
            updateTitle(getTopTipText(albumType), editMode);
            initLeftTitle(editMode);
            initRightTitle(editMode);
            setBottomBarVisible(true);
            updateBottomBarMode(true);
            if (albumType == 5
                    || albumType == 3
                    || albumType == 7
                    || albumType == 8
                    || albumType == 9) {
                setViewPagerScrollable(true);
            } else {
                if (pageCount > 1) {
                    setViewPagerScrollable(true);
                } else {
                    setViewPagerScrollable(false);
                }
            }

            setCurrentLayersOperable(false);
        }
    }

    /**
     * The add page appears only for editable print products below their page limit; when maxPages
     * is 0 it is never full, so the add page always appears.
     */
    private boolean shouldShowAddPage() {
        return isPrintType() && !viewOnly && !isPageFull();
    }

    private boolean isPrintType() {
        return albumType == 3
                || albumType == 5
                || albumType == 8
                || albumType == 7
                || albumType == 9;
    }

    private void updateTitle(String topTipText, boolean editMode) {
        if (mBaseTitleBar != null) {
            if (editMode) {
                mBaseTitleBar.setTitleText(R.string.str_mall_customize_isedit_title);
            } else {
                mBaseTitleBar.setTitleText(topTipText);
            }
        }
    }

    /**
     * A modified reopened customization asks before restoring the backup; otherwise a new
     * customization with any filled layer asks before quitting, and the rest close at once.
     */
    private void onBackPressedAction() {
        if (fromEdit && modified) {
            confirmQuitRestore();
        } else {
            if (!hasFilledLayer() || fromEdit) {
                finish();
            } else {
                confirmQuit();
            }
        }

    }

    /**
     * On confirm the backup pages are copied back into the same pageList object, so holders of
     * that list see the restored pages, then the activity closes.
     */
    private void confirmQuitRestore() {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_mall_customize_quit_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_ok,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (pageListBackup != null) {
                            pageList.clear();
                            for (int i = 0; i < pageListBackup.size(); ++i) {
                                pageList.add(pageListBackup.get(i));
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void confirmQuit() {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_mall_customize_quit_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_ok,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Taps are ignored in view-only mode and while the pager moves. In edit mode a tapped filled
     * layer is replaced by one photo, except on print types, and an empty layer asks for the
     * current page's empty layers. Outside edit mode a filled layer opens edit mode and an empty
     * one starts the picker.
     */
    @Override
    public void onPageSelect(int pageIndex, int layerIndex) {
        if (viewOnly) {
            return;
        }
        if(scrolling){
            return;
        }
        selectedLayerIndex = layerIndex;
        if (editMode) {
            if (isCurrentLayerWithData(layerIndex)) {
                if( albumType == 3
                  ||albumType == 5
                  ||albumType == 8
                  ||albumType == 7
                  ||albumType == 9) {
                    // 这些类型在编辑状态下点击已有图片的图层不重新选图
                } else {
                    MallMgr mallMgr = MallMgr.getInstance();
                    selectPhotosFromCloud(1, mallMgr, false, true);
                }
            } else {
                int emptyCount = countEmptyLayers();
                MallMgr mallMgr = MallMgr.getInstance();
                selectPhotosFromCloud(emptyCount, mallMgr, (emptyCount > 1), true);
            }

        } else {
            if (isCurrentLayerWithData(layerIndex)) {
                editMode = true;
                toggleEditMode();
            } else {
                int emptyCount = 0;
                // Type 6 counts empty layers on the current page only; other types count empty
                // photo layers across all pages, since fillLayersFromFilesAt can spread photos
                // over later pages.
                if(albumType == 6) {
                    emptyCount = countEmptyLayers();
                }else{
                    emptyCount = countEmptyPrintLayers();
                }
                MallMgr mallMgr = MallMgr.getInstance();
                selectPhotosFromCloud(emptyCount, mallMgr, (emptyCount > 1), true);
            }
        }
    }

    /**
     * Starts the picker with the last browsing position from MallMgr and the image sources already
     * used; the result returns with request code 100.
     */
    private void selectPhotosFromCloud(int count, MallMgr mallMgr, boolean shouldMulti, boolean fromMall) {
        ArrayList<String> imgSrcList = collectImageSources();
        MediaPickerHandler.selectPhotoFromCloudAlbumForMall(this, mallMgr.getLastSelectBid(), shouldMulti, fromMall,
                count, mallMgr.getLastStatusPos(), mallMgr.getLastAlbumPos(),
                mallMgr.getLastSelYear(), mallMgr.getLastSelMon(),
                mallMgr.getLastSelType(), mallMgr.getLastSelView(), imgSrcList, 100);
    }

    /**
     * Collects editable layer views from every page view the pager currently holds, not only the
     * current one; it returns null rather than an empty list when none exist.
     */
    private List<MallImgLayerView> getEditableImgLayerViews() {
        List<MallImgLayerView> views = null;
        if (viewPager != null) {
            int count = viewPager.getChildCount();
            for (int i = 0; i < count; ++i) {
                View view = viewPager.getChildAt(i);
                if (view instanceof MallImgPageView) {
                    MallImgPageView pageView = (MallImgPageView) view;
                    FrameLayout pageFrame = pageView.getViewgroup();
                    if (pageFrame != null) {
                        int layerCount = pageFrame.getChildCount();
                        for (int j = 0; j < layerCount; ++j) {
                            View view1 = pageFrame.getChildAt(j);
                            if (view1 != null && view1 instanceof MallImgLayerView) {
                                MallImgLayerView layerView = (MallImgLayerView) view1;
                                if (layerView.getEditalbe()) {
                                    if (views == null) {
                                        views = new ArrayList<>();
                                    }
                                    views.add(layerView);
                                }
                            }
                        }
                    }
                }
            }
        }
        return views;
    }

    private boolean hasData(String data) {
        return !TextUtils.isEmpty(data);
    }

    /**
     * Acts on currentPageView from setPrimaryItem, so it affects only the page the pager reports
     * as primary.
     */
    private void setCurrentLayersOperable(boolean operable) {
        View pageView = getCurrentPageView();
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout pageFrame = ((MallImgPageView) pageView).getViewgroup();
            if (pageFrame != null) {
                int count = pageFrame.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View view = pageFrame.getChildAt(i);
                    if (view != null && view instanceof MallImgLayerView) {
                        MallImgLayerView layerView = (MallImgLayerView) view;
                        if (layerView.getEditalbe()) {
                            layerView.setOperaable(operable);
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the layer at layerIndex in the current page is editable and has data; a
     * non-editable layer at that index gives false.
     */
    private boolean isCurrentLayerWithData(int layerIndex) {
        boolean has = false;
        int pageIndex = getCurrentPageIndex();
        if (pageList == null || pageIndex < 0 || pageIndex >= pageList.size()) {
            return has;
        }

        ImgPage page = pageList.get(pageIndex);
        if (page == null) {
            return has;
        }

        ArrayList<ImgLayer> layerList = page.getImgLayerList();
        if (layerList == null) {
            return has;
        }

        for (int i = 0; i < layerList.size(); ++i) {
            ImgLayer layer = layerList.get(i);
            if (layer == null) {
                continue;
            }
            int edit = -1;
            if (layer.getEdit() != null) {
                edit = layer.getEdit();
            }
            if (isEditableLayerType(edit) && i == layerIndex) {
                has = hasData(layer.getData());
                break;
            }
        }

        return has;
    }

    /**
     * For each editable layer view on the current page, passes its previous and current layers to
     * copyLayerDataToLayer, then reloads the image.
     */
    private void revertCurrentLayers() {
        View pageView = getCurrentPageView();
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout pageFrame = ((MallImgPageView) pageView).getViewgroup();
            if (pageFrame != null) {
                int count = pageFrame.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View view = pageFrame.getChildAt(i);
                    if (view != null && view instanceof MallImgLayerView) {
                        MallImgLayerView layerView = (MallImgLayerView) view;
                        if (layerView.getEditalbe()) {
                            ImgLayer srcLayer = layerView.getCurrentImgLayer();
                            ImgLayer tagLayer = layerView.getPreviousImgLayer();
                            layerView.copyLayerDataToLayer(tagLayer, srcLayer);
                            layerView.loadImage();
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves every editable layer view on the current page and marks the customization modified.
     */
    private void saveImageLayers() {
        View pageView = getCurrentPageView();
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout pageFrame = ((MallImgPageView) pageView).getViewgroup();
            if (pageFrame != null) {
                int count = pageFrame.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View view = pageFrame.getChildAt(i);
                    if (view != null && view instanceof MallImgLayerView) {
                        MallImgLayerView layerView = (MallImgLayerView) view;
                        if (layerView.getEditalbe()) {
                            layerView.saveImageCurrentLayer();
                            modified = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches layer views by their own layer index, which is compared with the index from
     * onPageSelect.
     */
    private MallImgLayerView getLayerViewByIndex(int layerIndex) {
        View pageView = getCurrentPageView();
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout pageFrame = ((MallImgPageView) pageView).getViewgroup();
            if (pageFrame != null) {
                int count = pageFrame.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View view = pageFrame.getChildAt(i);
                    if (view != null && view instanceof MallImgLayerView) {
                        MallImgLayerView layerView = (MallImgLayerView) view;
                        if (layerView.getLayerIndex() == layerIndex) {
                            return layerView;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds pages on demand; every item's view is tagged with its position, and returning
     * POSITION_NONE makes notifyDataSetChanged rebuild all views.
     */
    class MallPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One extra item holds the add page when shouldShowAddPage is true.
            if (shouldShowAddPage()) {
                return pageList != null ? pageList.size() + 1 : 0;
            }

            return pageList != null ? pageList.size() : 0;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentPageView = (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With the add page a null but empty list is allowed, because position 0 is then the
            // add page.
            if (shouldShowAddPage()) {
                if (pageList == null) {
                    return null;
                }
            } else {
                if (pageList == null || pageList.isEmpty()) {
                    return null;
                }
            }

            View view = null;
            // The position just past the last page is the add page; every other position gets a
            // page view bound to pageList at that index.
            if (position == pageList.size() && position >= 0) {
                view = new PrintAddView(MallCustomizeActivity.this);
            } else {
                view = new MallImgPageView(MallCustomizeActivity.this);
                ((MallImgPageView) view).init(MallCustomizeActivity.this, pageList.get(position),
                        screenWidth, screenHeight, screenDensity, position, pageList.size(),
                        albumType, handler, dpi, true, true);
                ((MallImgPageView) view).setOnPageSelectPhotoListener(MallCustomizeActivity.this);
                ((MallImgPageView) view).onPageSelected();
            }

            // The tag must be set for findCurrentPageView to find this view; the per-type bar
            // updates run after each page is built.
            container.addView(view, 0);
            view.setTag(position);
            updateForPageType();
            updateNumBarForPage();

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Trailing page that asks for more photos; each picked photo later becomes a new page, up to
     * maxPages or 60.
     */
    class PrintAddView extends LinearLayout {
        public PrintAddView(Context context) {
            super(context);
            int printLimit = maxPages > 0 ? maxPages : 60;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.mall_custom_print_add, this, true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker is limited to the pages left; for example with no maxPages and 12
                    // pages it may return 48 photos.
                    if (pageCount >= printLimit) {
                        DWCommonUtils.showTipInfo(MallCustomizeActivity.this,
                                getResources().getString(R.string.str_mall_customize_too_many_photo_toast, printLimit));
                        return;
                    }
                    MallMgr mallMgr = MallMgr.getInstance();
                    selectPhotosFromCloud(printLimit - pageCount, mallMgr, true, false);
                }
            });
            if (pageCount >= printLimit) {
                TextView promptText = (TextView) view.findViewById(R.id.tv_prompt);
                promptText.setText(getResources().getString(R.string.str_mall_customize_too_many_photo_toast, printLimit));
            }
        }
    }

    /**
     * Fills the pager's screen position, or leaves {0, 0} when there is no pager.
     */
    private int[] getViewPagerLocation() {
        int[] location = new int[2];
        if (viewPager != null) {
            viewPager.getLocationOnScreen(location);
        }
        return location;
    }

    /**
     * Returns the layer index of the first editable layer view whose rectangle contains the point,
     * or -1 when the point hits none.
     */
    private int findLayerIndexAt(int x, int y) {
        View pageView = getCurrentPageView();
        if (pageView != null && pageView instanceof MallImgPageView) {
            FrameLayout pageFrame = ((MallImgPageView) pageView).getViewgroup();
            if (pageFrame != null) {
                int count = pageFrame.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View view = pageFrame.getChildAt(i);
                    if (view != null && view instanceof MallImgLayerView) {
                        MallImgLayerView layerView = (MallImgLayerView) view;
                        if (layerView.getEditalbe()) {
                            Rect rect = layerView.getViewRect();
                            if (rect != null && rect.contains(x, y)) {
                                return layerView.getLayerIndex();
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Counts editable layers without data on the current page only; out-of-range pages, such as
     * the add page, give 0.
     */
    private int countEmptyLayers() {
        if (pageList == null) {
            return 0;
        }

        int pageIndex = getCurrentPageIndex();
        if (pageIndex < 0 || pageIndex >= pageList.size()) {
            return 0;
        }

        ImgPage page = pageList.get(pageIndex);
        if (page == null) {
            return 0;
        }

        ArrayList<ImgLayer> layerList = page.getImgLayerList();
        if (layerList == null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < layerList.size(); ++i) {
            ImgLayer layer = layerList.get(i);
            if (layer == null) {
                continue;
            }
            int edit = -1;
            if (layer.getEdit() != null) {
                edit = layer.getEdit();
            }

            if (isEditableLayerType(edit) && !hasData(layer.getData())) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Counts editable, empty layers across all pages, skipping layers whose type is null or 3.
     */
    private int countEmptyPrintLayers() {
        if (pageList == null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < pageList.size(); ++i) {
            ImgPage page = pageList.get(i);

            if (page == null) {
                continue;
            }

            ArrayList<ImgLayer> layerList = page.getImgLayerList();
            if (layerList == null) {
                continue;
            }

            for (int j = 0; j < layerList.size(); ++j) {
                ImgLayer layer = layerList.get(j);
                if (layer == null) {
                    continue;
                }
                int edit = -1;
                if (layer.getEdit() != null) {
                    edit = layer.getEdit();
                }

                if (isEditableLayerType(edit)
                        && TextUtils.isEmpty(layer.getData())
                        && layer.getType() != null
                        && layer.getType() != 3) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Collects the image sources of all filled editable layers so the picker can mark them. The
     * current page is read from its live layer views, which may hold edits not yet written back,
     * and the other pages from pageList.
     */
    private ArrayList<String> collectImageSources() {
        if (pageList == null) {
            return null;
        }
        ArrayList<String> srcList = null;
        for (int i = 0; i < pageList.size(); ++i) {
            ImgPage page = pageList.get(i);

            if (i == getCurrentPageIndex()) {
                View pageView = getCurrentPageView();
                if (pageView instanceof MallImgPageView) {
                    FrameLayout pageFrame = ((MallImgPageView) pageView).getViewgroup();
                    if (pageFrame != null) {
                        int count = pageFrame.getChildCount();
                        for (int j = 0; j < count; ++j) {
                            View view = pageFrame.getChildAt(j);
                            if (view instanceof MallImgLayerView) {
                                MallImgLayerView layerView = (MallImgLayerView) view;
                                if (layerView.getEditalbe()) {
                                    ImgLayer currentImgLayer = layerView.getCurrentImgLayer();
                                    // Layer data is JSON parsed as PictureLayerData; only entries
                                    // with a non-empty imgSrc are collected.
                                    if (!TextUtils.isEmpty(currentImgLayer.getData())) {
                                        PictureLayerData pictureLayerData = GsonUtil.convertJsonToObj(currentImgLayer.getData(), PictureLayerData.class);
                                        if (pictureLayerData != null && !TextUtils.isEmpty(pictureLayerData.getImgSrc())) {
                                            if (srcList == null) {
                                                srcList = new ArrayList<>();
                                            }
                                            srcList.add(pictureLayerData.getImgSrc());
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            } else {
                if (page == null) {
                    continue;
                }

                ArrayList<ImgLayer> layerList = page.getImgLayerList();
                if (layerList == null) {
                    continue;
                }

                for (int j = 0; j < layerList.size(); ++j) {
                    ImgLayer layer = layerList.get(j);
                    if (layer == null) {
                        continue;
                    }
                    int edit = -1;
                    if (layer.getEdit() != null) {
                        edit = layer.getEdit();
                    }

                    if (isEditableLayerType(edit)
                            && !TextUtils.isEmpty(layer.getData())) {
                        PictureLayerData pictureLayerData = GsonUtil.convertJsonToObj(layer.getData(), PictureLayerData.class);
                        if (pictureLayerData != null && !TextUtils.isEmpty(pictureLayerData.getImgSrc())) {
                            if (srcList == null) {
                                srcList = new ArrayList<>();
                            }
                            srcList.add(pictureLayerData.getImgSrc());
                        }
                    }
                }
            }

        }
        return srcList;
    }

    /**
     * For each readable file, finds the first editable layer without data on the current page and
     * writes the file into it; files that FileDataUtils cannot read are skipped.
     */
    private void fillLayersFromFiles(List<String> filePathList) {
        if (filePathList == null || filePathList.isEmpty()) {
            return;
        }
        String filePath = null;
        ImgLayer layer = null;

        for (int i = 0; i < filePathList.size(); ++i) {
            filePath = filePathList.get(i);
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }

            if (FileDataUtils.createFileData(filePath) == null) {
                continue;
            }
            if (pageList != null) {
                int pageIndex = getCurrentPageIndex();
                if (pageIndex >= 0 && pageIndex < pageList.size()) {
                    ImgPage page = pageList.get(pageIndex);
                    if (page != null) {
                        ArrayList<ImgLayer> layerList = page.getImgLayerList();
                        if (layerList != null) {
                            layer = null;
                            for (int j = 0; j < layerList.size(); ++j) {
                                layer = layerList.get(j);
                                if (layer == null) {
                                    continue;
                                }

                                int edit = -1;
                                if (layer.getEdit() != null) {
                                    edit = layer.getEdit();
                                }

                                if (!isEditableLayerType(edit)) {
                                    continue;
                                }

                                if (!hasData(layer.getData())) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (layer != null) {
                MallImgLayerView.setFileDataToLayer(layer, filePath);
            }
        }
    }

    /**
     * Places each readable file in the first empty editable layer, starting at startIndex on the
     * current page and moving to layer 0 of later pages. For example with startIndex 2 on page 1,
     * layers 2 and up of page 1 are tried before page 2; if none is free, fillFileAtPage searches
     * pages 0 to 1.
     */
    private void fillLayersFromFilesAt(List<String> list, int startIndex) {
        if (ArrayUtils.isEmpty(list)) {
            return;
        }
        String filePath = null;
        ImgLayer layer = null;

        for (int i = 0; i < list.size(); ++i) {
            filePath = list.get(i);
            if (FileDataUtils.createFileData(filePath) == null) {
                continue;
            }
            if (pageList == null) {
                continue;
            }
            boolean isDataFill;
            int startPageIndex = getCurrentPageIndex();
            isDataFill = false;
            // The search stops as soon as this file is placed, so one file fills at most one
            // layer.
            for (int j = startPageIndex; (j < pageList.size() && !isDataFill); ++j) {
                ImgPage page = pageList.get(j);
                if (page == null) {
                    continue;
                }
                ArrayList<ImgLayer> layerList = page.getImgLayerList();
                if (layerList == null) {
                    continue;
                }
                int k = 0;
                if (j == getCurrentPageIndex()) {
                    k = startIndex;
                }
                for (; k < layerList.size(); ++k) {
                    layer = layerList.get(k);
                    if (layer == null) {
                        continue;
                    }
                    int edit = V.ti(layer.getEdit(), -1);
                    if (!isEditableLayerType(edit)) {
                        continue;
                    }
                    if (hasData(layer.getData())) {
                        continue;
                    }

                    MallImgLayerView.setFileDataToLayer(layer, filePath);
                    isDataFill = true;
                    break;
                }
            }
            if (!isDataFill) {
                fillFileAtPage(startPageIndex, filePath);
            }
        }
    }

    /**
     * Searches pages 0 through pageIndex from their first layer and writes the file into the first
     * empty editable layer found; a negative pageIndex does nothing.
     */
    private void fillFileAtPage(int pageIndex, String filePath) {
        if (pageIndex < 0) {
            return;
        }
        boolean isDataFill = false;
        for (int i = 0; i <= pageIndex && !isDataFill; ++i) {
            ImgPage page = pageList.get(i);
            if (page == null) {
                continue;
            }
            ArrayList<ImgLayer> itemLayerList = page.getImgLayerList();
            if (itemLayerList == null) {
                continue;
            }

            ImgLayer layer = null;
            for (int j = 0; j < itemLayerList.size(); ++j) {
                layer = itemLayerList.get(j);
                if (layer == null) {
                    continue;
                }

                if (!isEditableLayerType(V.ti(layer.getEdit(), -1))) {
                    continue;
                }

                if (!hasData(layer.getData())) {
                    MallImgLayerView.setFileDataToLayer(layer, filePath);
                    isDataFill = true;
                    break;
                }
            }
        }
    }

    /**
     * True once any editable layer on any page has data; the outer loop stops as soon as one is
     * found.
     */
    private boolean hasFilledLayer() {
        boolean has = false;
        if (pageList == null) {
            return has;
        }
        ImgLayer layer = null;
        boolean foundLayer = false;
        for (int i = 0; i < pageList.size() && !foundLayer; ++i) {
            ImgPage page = pageList.get(i);
            if (page == null) {
                continue;
            }
            ArrayList<ImgLayer> layerList = page.getImgLayerList();
            if (layerList == null) {
                continue;
            }
            for (int j = 0; j < layerList.size(); ++j) {
                layer = layerList.get(j);
                if (layer == null) {
                    continue;
                }
                int edit = -1;
                if (layer.getEdit() != null) {
                    edit = layer.getEdit();
                }

                if (!isEditableLayerType(edit)) {
                    continue;
                }

                if (!TextUtils.isEmpty(layer.getData())) {
                    has = true;
                    foundLayer = true;
                    break;
                }
            }
        }
        return has;
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * Only types 5 and 8 have the date button, so only they redraw its icon and visibility when a
     * page appears.
     */
    private void updateForPageType() {
        if (albumType == 5 || albumType == 8) {
            updateShowTimeIcon(false);
            updateShowTimeVisibility();
        }
    }

    /**
     * Shows the quantity bar on real pages of type 9 and hides it on the add page; a stored value
     * below 2 is shown and written back as 1.
     */
    private void updateNumBarForPage() {
        if (viewNumBar == null) {
            return;
        }
        if (albumType != 9) {
            return;
        }
        View currentPage = findCurrentPageView();
        if (currentPage != null && currentPage instanceof MallImgPageView) {
            setNumBarVisible(true);
            int printNum = getCurrentPrintNum();
            printNum = printNum > 1 ? printNum : 1;
            setPrintNum(printNum);
        } else {
            setNumBarVisible(false);
        }
    }

    /**
     * Full only when a positive maxPages is set and the page count equals it.
     */
    private boolean isPageFull() {
        return (viewPager != null && maxPages > 0 && pageCount == maxPages);
    }

    /**
     * Select-photo types turn each picked file into new pages, with type 6 replacing all pages;
     * other types write the files into layers of the existing pages and resync the layer views.
     * The current page is then counted as previewed.
     */
    public void onSelectCloudPhotos(List<String> filePathList) {
        if (ArrayUtils.isNotEmpty(filePathList)) {
            if (isSelectPhotoType()) {
                SimpleDateFormat inPutFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
                ArrayList<ImgPage> pages = MallImgPageView.addPrintImgPage(recordId, filePathList, inPutFormat);
                if (pages != null) {
                    // Type 6 keeps only the new pages by clearing the list first; the other types
                    // append after the existing pages.
                    if(albumType == 6) {
                        if (pageList == null) {
                            pageList = new ArrayList<>();
                        }
                        pageList.clear();
                    }
                    pageList.addAll(pages);
                    modified = true;
                    pageCount = pageList.size();
                    photoCount = getPhotoCountOfItem(pageList);
                    updateTitle(getTopTipText(albumType), editMode);
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (editMode) {
                    // Replacing a filled layer in edit mode uses only the first picked file.
                    if (isCurrentLayerWithData(selectedLayerIndex)) {
                        MallImgLayerView layerView = getLayerViewByIndex(selectedLayerIndex);
                        if (layerView != null) {
                            ImgLayer tmpLayer = layerView.getCurrentImgLayer();
                            MallImgLayerView.setFileDataToLayer(tmpLayer, filePathList.get(0));
                            layerView.loadImage();
                        }
                    } else {
                        fillLayersFromFiles(filePathList);
                        List<MallImgLayerView> layerViewList = getEditableImgLayerViews();
                        if (layerViewList != null) {
                            MallImgLayerView selView = null;
                            for (int i = 0; i < layerViewList.size(); ++i) {
                                selView = layerViewList.get(i);
                                if (selView != null) {
                                    // After the model changes, each layer view's two layers are
                                    // passed to copyLayerDataToLayer and the image is reloaded so
                                    // the views show the new data.
                                    selView.copyLayerDataToLayer(selView.getPreviousImgLayer(), selView.getCurrentImgLayer());
                                    selView.loadImage();
                                }
                            }
                        }
                    }
                } else {
                    fillLayersFromFilesAt(filePathList, selectedLayerIndex);
                    updateBottomBarMode(true);
                    setBottomBarVisible(true);
                    List<MallImgLayerView> layerViewList = getEditableImgLayerViews();
                    if (layerViewList != null) {
                        MallImgLayerView selView = null;
                        for (int i = 0; i < layerViewList.size(); ++i) {
                            selView = layerViewList.get(i);
                            if (selView != null) {
                                selView.copyLayerDataToLayer(selView.getPreviousImgLayer(), selView.getCurrentImgLayer());
                                selView.loadImage();
                            }
                        }
                    }
                }
            }
            int pageIndex = getCurrentPageIndex();
            if (!isPageChanged(pageIndex)) {
                changedPageIndexes.add(pageIndex);
            }
            updateBottomBarVisible(pageIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 is handled, and paths are used only when the picker returns RESULT_OK.
        if (requestCode == 100 && data != null) {
            ArrayList<String> filePathList = data.getStringArrayListExtra("file_name");
            if (resultCode == RESULT_OK) {
                onSelectCloudPhotos(filePathList);
            }
        }
    }

    /**
     * Updates the title and per-type bars for the new page, and counts the page as previewed only
     * if all its editable layers are filled.
     */
    private void onPageChanged(int i) {
        if (viewOnlyNumText != null && viewOnly && albumType == 9) {
            viewOnlyNumText.setText(getResources().getString(R.string.str_mommy_yin_view_only_num_format, getPrintNumOfPage(i)));
        }
        updateTitle(getTopTipText(albumType), editMode);
        if (isPageFilled(i) && !isPageChanged(i)) {
            changedPageIndexes.add(i);
        }
        updateForPageType();
        if(albumType == 9){
            if (pageList == null) {
               return;
            }
            // For type 9, index pageList.size() is the add page, which has no quantity, so the bar
            // is hidden there.
            if(i == pageList.size()){
                setNumBarVisible(false);
            }else{
                setNumBarVisible(true);
                int printNum = getCurrentPrintNum();
                updateNumInputText(printNum);
                updateMinusEnabled(printNum);
            }
        }

        updateBottomBarVisible(i);
    }

    /**
     * Print types start with page 0 counted as previewed, show the per-page bottom bar and let the
     * pager scroll; other types show the bar and scroll only with more than one page.
     */
    private void initPageControls() {
        if (albumType == 5 || albumType == 3
                || albumType == 7
                || albumType == 8
                || albumType == 9) {
            changedPageIndexes.add(0);
            setBottomBarVisible(true);
            updateBottomBarMode(true);
            setViewPagerScrollable(true);
        } else {
            if (pageList.size() <= 1) {
                setBottomBarVisible(false);
                setViewPagerScrollable(false);
            } else {
                setBottomBarVisible(true);
                setViewPagerScrollable(true);
            }
            if (fromEdit) {
                updateBottomBarMode(true);
            }
        }
    }

    /**
     * Writes pageList into the set, serializes it and sends a cart update for the goods; the
     * result arrives in the message receiver. Nothing is sent if serialization gives an empty
     * string or the goods are not in the cart.
     */
    private void submitCustomization() {
        syncLayersFromSet();
        pageSet.setRetPageList(pageList);
        String json = "";
        try {
            json = GsonUtil.createGson().toJson(pageSet, ImgPageSet.class);
        } catch (Exception e) {
        }
        
        if (TextUtils.isEmpty(json)) {
            return;
        }
        
        MallMgr mallMgr = MallMgr.getInstance();
        CartGoods goods = mallMgr.getGoodInCard(goodsId);
        if (goods != null) {
            mallMgr.requestUpdateGoodCount(mallMgr.getMallCartUpdateRequest(goods, json));
            long gid = V.tl(goods.getGid(), -1L);
            long numIid = V.tl(goods.getNumIId(), -1L);
            // The JSON and the set are cached under the goods' numIId and gid only when both are
            // positive.
            if (gid > 0 && numIid > 0) {
                mallMgr.cacheGoodCustomData(numIid, gid, json);
                try {
                    ArrayList<ImgPageSet> pageSets = new ArrayList<>();
                    if (pageSet != null) {
                        pageSets.add(pageSet);
                        mallMgr.addImgPageSetsToCache(numIid, pageSets);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            showWaitDialog();
        }
    }

    /**
     * Types whose photo picks create new pages in onSelectCloudPhotos instead of filling existing
     * layers.
     */
    private boolean isSelectPhotoType() {
        return albumType == 5
                || albumType == 3
                || albumType == 6
                || albumType == 8
                || albumType == 7
                || albumType == 9;
    }

    // edit 标志位 2 表示图层可编辑
    private boolean isEditableLayerType(int edit) {
        // Tests bit 2 of the edit flags; for example 3 and 2 are editable and 1 is not, and the -1
        // used for a missing value has every bit set, so it counts as editable.
        return (edit & 2) == 2;
    }

    @Override
    public String getPageName() {
        return "Mall_MamiYin_Make_Album";
    }

    /**
     * Turns a short press on the pager into a layer tap, using finger down and finger up
     * positions.
     */
    private class PageTouchListener implements View.OnTouchListener {
        private int downX;
        private int downY;
        private boolean consumeTouch;

        void setConsumeTouch(boolean consumeTouch) {
            this.consumeTouch = consumeTouch;
        }

        PageTouchListener(boolean consumeTouch) {
            this.consumeTouch = consumeTouch;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    // Returning true on finger down keeps the later events of the gesture coming
                    // to this listener.
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    int moveDis = 30;
                    int upX = (int) event.getX();
                    int upY = (int) event.getY();
                    // 移动距离很小时视为点击
                    if (Math.abs(downX - upX) < moveDis && Math.abs(downY - upY) < moveDis) {
                        int[] location = getViewPagerLocation();
                        int screenX = downX;
                        // Only the pager's vertical screen offset is added to the touch y; x is
                        // passed as is to findLayerIndexAt.
                        int screenY = downY + location[1];
                        int layerIndex = findLayerIndexAt(screenX, screenY);
                        if (layerIndex >= 0) {
                            onPageSelect(getCurrentPageIndex(), layerIndex);
                        } else {
                            // A tap outside every editable layer while editing confirms the edit:
                            // edit mode ends and the layers are saved.
                            if (editMode) {
                                editMode = false;
                                toggleEditMode();
                                saveImageLayers();
                            }
                        }
                    }
                    break;
                }
            }
            // When consumeTouch is true this returns false, so the pager's own touch handling also
            // runs and it can swipe; when false the listener keeps the event.
            return !consumeTouch;
        }
    }
}
