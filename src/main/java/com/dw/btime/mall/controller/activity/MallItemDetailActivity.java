/*
 * Shows a mall item's detail screen: a header with either a thumbnail or a rendered preview of the
 * user's custom page, name, prices, post fee, sales and stock, a list of the item's remaining
 * images, and a bottom bar for customizing, adding to the cart and buying. Item data, page sets
 * and cart state are read from MallMgr caches; when they are missing, requests are sent and the
 * results arrive through the message receivers registered in onRegisterMessageReceiver. Intent
 * flags pick one of three entry modes: plain detail, from an order (optionally allowing buy
 * again), or from the cart. The mode decides where the custom page set comes from, what the bottom
 * bar shows, and how the goods submitted to the cart or to order confirmation are built. The
 * fields imgPageSets, itemType, templateId, maxPages and customDataJson are shared by all of these
 * paths and are overwritten as newer data arrives.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.PhotoItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.ExtendedViewPager;
import com.dw.btime.base_library.view.Indicator;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.dto.mall.MallGoodsRes;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderList;
import com.dw.btime.dto.mall.cart.CartGoods;
import com.dw.btime.mall.R;
import com.dw.btime.mall.config.MallRequestCode;
import com.dw.btime.mall.helper.BBBookMakeHelper;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallMultBottomBar;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the list's scroll listener, which only updates the scrolling flag. It also receives the
 * bottom bar's button callbacks (onBuy, onAddCard, onCustom, toCard and the empty ones).
 */
public class MallItemDetailActivity extends BaseActivity implements AbsListView.OnScrollListener, MallMultBottomBar.OnMultBottomBarClickListener {
    /**
     * Item id read from the intent as a long. If that is 0, it is parsed from a string extra
     * instead. It keys every MallMgr cache lookup and request on this screen.
     */
    private long numIid;
    /**
     * Id of the cart or order goods entry. It is used with numIid to find cached custom page data,
     * to find the cart entry, and to match the goods inside an order.
     */
    private long goodsId;
    /**
     * Order whose goods are copied by createGoodsFromOrder when buying again.
     */
    private long orderId;
    private ListView listView;
    /**
     * Reads photoItems directly from the activity, so replacing that list and notifying this
     * adapter must happen together, as updatePhotoList does.
     */
    private DetailPhotoAdapter photoAdapter;
    private int screenWidth;
    private List<BaseItem> photoItems = null;
    private boolean scrolling = false;
    private MallMultBottomBar bottomBar;
    /**
     * True between onPause and onResume. While paused, add-to-cart errors are not shown.
     */
    private boolean paused = false;
    /**
     * Gates onCustom's template and copy path. It becomes true once item detail or a cached custom
     * page set has been applied.
     */
    private boolean dataLoaded = false;
    //模板列表
    private ArrayList<ImgPageSet> imgPageSets;
    //模板ID
    private long templateId;
    //模板类型
    private int itemType = -1;

    /**
     * Upper limit on photos picked in the cloud picker. A value of 0 or less falls back to 60 in
     * onCustom.
     */
    private int maxPages = 0;

    //分页布局
    private FrameLayout pageContainer;
    /**
     * Quantity chooser panel. Its confirm button runs whatever pendingAction holds.
     */
    private View countBar;
    private TextView countInput;
    /**
     * Template chooser panel. It is built only by initTemplateBar, so it stays null when there is
     * at most one page set.
     */
    private View templateBar;
    private ExtendedViewPager templatePager;

    //数量确认后的操作: 1 加入购物车, 2 购买
    private int pendingAction = 0;
    /**
     * Non-null while a page copy is pending. It is cleared both by the thread itself and by the
     * handler once the copy message is handled.
     */
    private Thread pageCopyThread;
    /**
     * Set after a customized page comes back from the customizer. Together with cardAdded and
     * hasOrderInCloud it decides in checkAndExit whether to prompt or return RESULT_OK.
     */
    private boolean cardPageLoaded = false;
    /**
     * Becomes true after a successful add to the cart. It is reset to false when a new
     * customization result arrives in plain mode, so the quit prompt can appear again.
     */
    private boolean cardAdded = false;
    private float screenDensity;
    private boolean fromOrder = false;
    private boolean fromCard = false;//如果是从购物车跳转
    /**
     * Copied from the order confirmation result. When true, leaving the screen does not prompt.
     */
    private boolean hasOrderInCloud = false;
    private boolean allowBuyAgain = false;
    /**
     * JSON of the custom page set taken from MallMgr's per-goods cache. It is parsed for the book
     * preview and re-cached before the customizer is opened.
     */
    private String customDataJson;
    /**
     * Model ids of the goods added to the cart during this visit. They are sent to the cart screen
     * as a JSON array.
     */
    private List<Long> checkedModelIds;
    /**
     * Request ids used to match responses to the requests this screen sent. A value of 0 means
     * none is pending; addToCart relies on this to send only one add at a time.
     */
    private int goodsRequestId = 0;
    private int addCartRequestId = 0;
    private TextView priceView, postFeeView, saleVolumeView, quantityView, nameView, tagView,
            itemNameView,countView,soldStateView;
    private ImageView thumbView;
    private ImageView minusButton;
    private View emptyView, progressView;
    /**
     * Thumbnail height computed in loadThumb before the load starts. The load target reads it when
     * the image arrives, so it must be set first.
     */
    private int thumbHeight;

    /**
     * Handler created while the activity is constructed, so it runs on the main thread. What 0
     * marks the end of a page copy from startCopyPageThread: it hides the wait dialog and opens
     * the customizer. It is also passed to each MallImgPageView.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideWaitDialog();
                    toCustomize(numIid, templateId, false);
                    pageCopyThread = null;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Image target for the header thumbnail. It applies the loaded drawable at the height
     * loadThumb stored in thumbHeight; the request tag is not checked.
     */
    private ITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int requestTag) {
            applyThumb(result, requestTag);
        }

        private void applyThumb(Drawable result, int requestTag) {
            updateThumb(result, thumbHeight);
        }

    };

    /**
     * Reads the entry mode from the intent, builds the views, then shows cached item data or
     * requests it. The bottom bar must exist before initTemplates, because that method updates it.
     * listView must exist before initHeadView, because the header is added to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        screenDensity = BTScreenUtils.getScreenDensity(this);
        screenWidth = BTScreenUtils.getScreenWidth(this);
        Intent intent = getIntent();
        numIid = intent.getLongExtra("mall_numiid", 0);

        // When there is no long extra, the id may arrive as a string. A null or non-numeric string
        // makes parseLong throw, the exception is swallowed, and numIid stays 0.
        if (numIid == 0) {
            String numStr = intent.getStringExtra("mall_numiid");
            try {
                numIid = Long.parseLong(numStr);
            } catch (Exception e) {
            }
        }
        goodsId = intent.getLongExtra("mall_goods_id", 0);
        orderId = intent.getLongExtra("mall_order_id", 0);
        fromOrder = intent.getBooleanExtra("from_mall_order", false);
        fromCard = intent.getBooleanExtra("from_mall_card", false);
        allowBuyAgain = intent.getBooleanExtra("mall_allow_buy_again", false);
        setContentView(R.layout.mall_item_detail);
        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarRelativeParams(mBaseTitleBar);
        mBaseTitleBar.setTitleText(R.string.str_mall_detail);
        mBaseTitleBar.setOnLeftItemClickListener(this::onTitleBarBackClick);
        mBaseTitleBar.setOnDoubleClickTitleListener(this::onTitleBarDoubleClick);

        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        // The empty view consumes every touch, so the list beneath it cannot be scrolled while it
        // is shown.
        DWViewUtils.setOnTouchListenerReturnTrue(emptyView);
        soldStateView = findViewById(R.id.tv_sold_state);

        bottomBar = (MallMultBottomBar) findViewById(R.id.bottombar);
        bottomBar.setOnMultBottomBarClickListener(this);

        // Default bottom-bar state (detail type 0, custom type 1). initTemplates and
        // updateCustomTypeByItemType may overwrite it a few lines later.
        updateDetailType(0);
        updateCustomType(1);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));

        MallMgr mallMgr = MallMgr.getInstance();
        // Must run before updateItemInfo below. In order and cart modes, the preview shown there
        // comes from the imgPageSets that this call fills.
        initTemplates();
        initCountBar();
        initHeadView();
        MallItemData itemData = mallMgr.getMallItemData(numIid);
        // With nothing cached, a spinner shows until the detail response reaches onItemDetail.
        // Otherwise the cached data is rendered at once and dataLoaded is set.
        if (itemData == null) {
            updateLoadingState(1);
            mallMgr.refreshItemDetail(numIid, 0, null);
        } else {
            updateItemInfo(itemData);
            updatePhotoList(true);
            updateLoadingState(0);
            dataLoaded = true;
            // A single page set is enough here to build the template bar. onItemDetailLoaded
            // builds it only when there are more than one.
            if (ArrayUtils.isNotEmpty(imgPageSets)) {
                initTemplateBar();
            }
        }
        // Order mode shows the bottom bar only when buying again is allowed, with the buy button
        // enabled. Cart mode always shows it, with buy disabled. itemData may still be null here;
        // updateItemState ignores null.
        if (fromOrder) {
            if (allowBuyAgain) {
                showBottomBar(true);
                updateDetailType(2);
                updateBuyBtn(true);
                updateItemState(itemData);
            } else {
                showBottomBar(false);
            }
        } else if (fromCard) {
            showBottomBar(true);
            updateDetailType(2);
            updateBuyBtn(false);
            updateItemState(itemData);
        }

        // The cart count is fetched from the server only when the cached count is 0 or less. The
        // result updates the badge in onGoodsCount.
        if (MallSp.getInstance().getMallCartCount() <= 0){
            MallMgr.getInstance().requestGoodsCount();
        }
    }

    private void onTitleBarBackClick(View v) {
        checkAndExit();
    }

    /**
     * A double tap on the title scrolls the list back to the first row.
     */
    private void onTitleBarDoubleClick(View v) {
        DWViewUtils.moveListViewToTop(listView);
    }

    /**
     * Shows the sale tip text, or hides the view when the tip is null or empty.
     */
    private void updateSaleTip(String saleTip) {
        if(soldStateView != null){
            if(!TextUtils.isEmpty(saleTip)){
                soldStateView.setText(saleTip);
                soldStateView.setVisibility(View.VISIBLE);
            }else {
                soldStateView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Used by the photo adapter to show the spacer view on the last row only while the bottom bar
     * is visible.
     */
    private boolean isBottomBarVisible(){
        return bottomBar != null && bottomBar.getVisibility() == View.VISIBLE;
    }

    private void updateDetailType(int type) {
        if (bottomBar == null) {
            return;
        }
        bottomBar.updateDetailType(type);
    }

    private void updateCustomType(int type) {
        if (bottomBar == null) {
            return;
        }
        bottomBar.updateCustomType(type);
    }
    private void updateBuyBtn(boolean enable){
        if (bottomBar == null) {
            return;
        }
        bottomBar.updateBuyBtn(enable);
    }
    /**
     * Shows the sale tip and picks the bar state. The state is 3 unless a sale state exists and
     * stock is above 0, in which case the sale state value itself is used. For example, sale state
     * 1 with quantity 0 gives 3, and sale state 1 with quantity 4 gives 1.
     */
    private void updateItemState(MallItemData data){
        if (bottomBar != null && data != null) {
            updateSaleTip(data.getSaleTip());
            Integer saleState = data.getSaleState();
            int mType = 3;
            if(saleState != null){
                Integer quantity = data.getQuantity();
                if (quantity != null && quantity > 0) {
                    mType = saleState;
                }
            }
            bottomBar.updateItemState(mType);
        }
    }

    private void updateCardTip(int count) {
        if (bottomBar != null) {
            bottomBar.updateCardTip(count);
        }
    }

    /**
     * Runs after a goods-detail response. It reads custom data from MallMgr's cache, not from the
     * response. The parsed set is appended without clearing the list, so an already loaded set
     * stays first and is the one applied below.
     */
    private void loadCachedCustomPage() {
        if (!TextUtils.isEmpty(customDataJson = MallMgr.getInstance().getCacheGoodCustomData(numIid, goodsId))) {
            ImgPageSet pageSet = GsonUtil.convertJsonToObj(customDataJson, ImgPageSet.class);
            if (pageSet != null) {
                if (imgPageSets == null) {
                    imgPageSets = new ArrayList<>();
                }
                imgPageSets.add(pageSet);
            }
        }
        if (ArrayUtils.isNotEmpty(imgPageSets)) {
            ImgPageSet pageSet = imgPageSets.get(0);
            if (pageSet != null) {
                if (pageSet.getType() != null) {
                    itemType = pageSet.getType();
                }
                if (pageSet.getTlsId() != null) {
                    templateId = pageSet.getTlsId();
                }
                if (pageSet.getMaxPages() != null) {
                    maxPages = pageSet.getMaxPages();
                }
                dataLoaded = true;
                ArrayList<ImgPage> pages = pageSet.getRetPageList();
                if (ArrayUtils.isNotEmpty(pages)) {
                    // The preview gets a copy of the page, so the view can work on its own layer
                    // list without changing the cached page set.
                    ImgPage pageCopy = copyPage(pages.get(0));
                    if (pageCopy != null) {
                        showPage(pageCopy, pageSet.getDpi());
                        updatePageInfo(pages);
                    }
                }
                // Repeats the entry-mode bottom-bar setup from onCreate, because this can run
                // after the bar was first configured.
                if (fromOrder) {
                    if (allowBuyAgain) {
                        showBottomBar(true);
                        updateDetailType(2);
                        updateBuyBtn(true);
                    } else {
                        showBottomBar(false);
                    }
                } else if (fromCard) {
                    showBottomBar(true);
                    updateDetailType(2);
                    updateBuyBtn(false);
                }
            }
        }
    }

    private void setDetailEmptyVisible(boolean empty, boolean myPhoto) {
        DWViewUtils.setEmptyViewVisible(emptyView, this, empty, myPhoto);
    }

    /**
     * Replaces any right-hand title bar item. When shown, the modify text reopens the customizer
     * with fromEdit set to true.
     */
    private void showModifyButton(boolean show) {
        if (mBaseTitleBar == null) {
            return;
        }
        if (show) {
            mBaseTitleBar.removeRight();
            mBaseTitleBar.addRightText(R.string.str_mall_detail_titlebar_modify, getResources().getColor(R.color.text_Y1))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toCustomize(numIid, templateId, true);
                        }
                    });
        } else {
            mBaseTitleBar.removeRight();
        }
    }

    /**
     * Wires the quantity panel. Its text only ever holds the numbers written by setCount, so the
     * parses below do not fail.
     */
    private void initCountBar() {
        countBar = findViewById(R.id.count_bar);
        //关闭计数
        ImageView hideImg = (ImageView) countBar.findViewById(R.id.iv_chacha);
        hideImg.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showCountBar(false);
                    }
                });
        //减少
        minusButton = (ImageView) countBar.findViewById(R.id.btn_minus);
        minusButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (countInput != null) {
                            // A count of 1 or less is not decremented; a tip is shown instead, so
                            // the quantity never goes below 1.
                            int count = Integer.valueOf(countInput.getText().toString());
                            if (count > 1) {
                                --count;
                                setCount(count);
                            } else {
                                DWCommonUtils.showTipInfo(MallItemDetailActivity.this, getResources().getString(R.string.str_mall_detail_min_count_one), 0);
                            }
                        }
                    }
                });
        //增加
        ImageView plusButton = (ImageView) countBar.findViewById(R.id.btn_plus);
        plusButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (countInput != null) {
                            // The count has no upper bound here. Each tap adds one.
                            int count = Integer.valueOf(countInput.getText().toString());
                            ++count;
                            setCount(count);
                        }
                    }
                });

        Button btnOk = (Button) countBar.findViewById(R.id.btn_count_confirm);
        btnOk.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The panel closes first, then pendingAction decides whether to add to the
                        // cart (1) or open order confirmation (2). With 0, nothing happens.
                        showCountBar(false);
                        if (pendingAction == 1) {
                            addToCart(false);
                        } else if (pendingAction == 2) {
                            toOrderConfirm();
                        }
                    }
                });
        countInput = (TextView) countBar.findViewById(R.id.tv_num_input);
        setCount(1);
        // The panel consumes all touches, so taps do not fall through to the list behind it.
        countBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Each time the panel turns visible, the count resets to 1. Showing an already visible panel
     * keeps the current count.
     */
    private void showCountBar(boolean show) {
        if (countBar != null) {
            if (show) {
                if (countBar.getVisibility() == View.GONE || countBar.getVisibility() == View.INVISIBLE) {
                    countBar.setVisibility(View.VISIBLE);
                    setCount(1);
                }
            } else {
                if (countBar.getVisibility() == View.VISIBLE) {
                    countBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setCount(int count) {
        if (countInput != null) {
            countInput.setText(String.valueOf(count));
        }
    }

    /**
     * Builds the template chooser: a pager of grids with up to four page sets each, a page
     * indicator, a close button and a confirm button. Confirm takes the selected template's id
     * into templateId and starts the page copy. The grids are created lazily by
     * TemplatePagerAdapter.
     */
    private void initTemplateBar() {
        templateBar = findViewById(R.id.template_bar);

        final Indicator indicator = (Indicator) templateBar
                .findViewById(R.id.indicator);

        templatePager = (ExtendedViewPager) templateBar.findViewById(R.id.viewpager);
        // With three or more templates, the pager is told to use double height.
        if (imgPageSets.size() >= 3) {
            templatePager.setNeedDoubleHeight(true);
        }
        templatePager.setNeedWrapContent(true);
        templatePager.setAdapter(new TemplatePagerAdapter());

        templatePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Moves the indicator's focused dot to the selected page.
                indicator.setCurrentPage(arg0, R.drawable.mall_template_indicator_dot_focused, R.drawable.mall_template_indicator_dot_unfocused);
            }

        });

        ImageView hideImg = (ImageView) templateBar.findViewById(R.id.iv_hide);
        hideImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTemplateBar(false);
            }
        });

        Button button = (Button) templateBar.findViewById(R.id.btn_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedTemplate can return an item that is not selected when nothing is
                // selected. It returns null only when no grid has been created yet.
                BaseItem baseItem = getSelectedTemplate();
                if (baseItem != null) {
                    TemplateItem titem = (TemplateItem) baseItem;
                    templateId = titem.templateId;
                    showTemplateBar(false);
                    showWaitDialog();
                    startCopyPageThread();
                }
            }
        });

        // Page count is size divided by 4, rounded up, for more than one template. For example, 5
        // templates give 5/4 = 1 with remainder 1, so 2 pages. 3 templates give 0, which is raised
        // to 1. This must match TemplatePagerAdapter.getCount.
        int pages = 0;
        if (imgPageSets != null && imgPageSets.size() > 1) {
            pages = imgPageSets.size() / 4;
            if (pages <= 0) {
                pages = 1;
            } else {
                int yu = imgPageSets.size() % 4;
                if (yu > 0) {
                    pages += 1;
                }
            }
        }
        // With one page or none, the indicator is hidden.
        if (pages <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            int margin = getResources().getDimensionPixelSize(R.dimen.indicator_left_margin);
            indicator.setPageCount(pages, R.drawable.mall_template_indicator_dot_focused, R.drawable.mall_template_indicator_dot_unfocused, margin);
        }

        // The template bar consumes touches so the list below does not react.
        templateBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void showBottomBar(boolean visible){
        if(bottomBar != null){
            if(visible){
                DWViewUtils.setViewVisible(bottomBar);
            }else{
                DWViewUtils.setViewGone(bottomBar);
            }
        }
    }
    private void showTemplateBar(boolean show) {
        if (templateBar != null) {
            if (show) {
                DWViewUtils.setViewVisible(templateBar);
            } else {
                DWViewUtils.setViewGone(templateBar);
            }
        }
    }

    /**
     * Copies the chosen template's pages into result pages through MallMgr on a worker thread,
     * then posts message 0 so the main thread opens the customizer. A second call while the first
     * thread is still running calls start() on the same started thread. That throws
     * IllegalThreadStateException, which the catch below logs.
     */
    private void startCopyPageThread() {
        if (pageCopyThread == null) {
            pageCopyThread = new Thread() {
                @Override
                public void run() {
                    MallMgr mallMgr = MallMgr.getInstance();
                    mallMgr.copyImgPageToRetPage(numIid, templateId);
                    // Read into a local because onDestroy sets messageHandler to null. After the
                    // screen is destroyed, the thread skips posting.
                    Handler handler = messageHandler;
                    if (handler != null) {
                        Message msg = handler.obtainMessage(0);
                        handler.sendMessage(msg);
                    }
                    pageCopyThread = null;
                }
            };
        }

        try {
            pageCopyThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item type 10 opens the book-make route in preview mode. The parsed page set is handed over
     * through BBBookMakeHelper's static field; any parse or routing exception is swallowed and
     * nothing opens. Every other type opens MallCustomizeActivity for a result, which
     * onActivityResult sends to onCustomizeResult. The current custom JSON is re-cached under
     * (mId, goodsId) first.
     */
    private void toCustomize(long mId, long tId, boolean fromEdit) {
        //调用模板编辑页
        if (itemType == 10) {
            try {
                ImgPageSet bb = GsonUtil.createGson().fromJson(customDataJson, ImgPageSet.class);
                Intent pageIntent = QbbRouter.with(this).build("qbb6url://mall/book/make").forIntent();
                pageIntent.putExtra("extra_is_preview", true);
                BBBookMakeHelper.previewImgPageSet = bb;
                startActivity(pageIntent);
            } catch (Exception e) {
            }
        } else {
            Intent intent = new Intent(this, MallCustomizeActivity.class);
            intent.putExtra("id", mId);
            intent.putExtra("mall_template_id", tId);
            intent.putExtra("from_edit", fromEdit);
            intent.putExtra("from_mall_card", fromCard);
            intent.putExtra("from_mall_order", fromOrder);
            intent.putExtra("mall_goods_id", goodsId);
            if (!TextUtils.isEmpty(customDataJson))
            MallMgr.getInstance().cacheGoodCustomData(mId, goodsId, customDataJson);
            // Entries from an order open the customizer in view-only mode.
            if (fromOrder) {
                intent.putExtra("mall_custom_view_only", true);
            }
            startActivityForResult(intent, MallRequestCode.REQUEST_CODE_TO_MALL_CUSTOMIZE);
        }
    }

    /**
     * Each receiver is keyed by a request path. The add and goods-detail handlers filter by their
     * stored request ids; the item-detail handler filters by item id.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/v4/goods/count", (message -> onGoodsCount(message)));
        registerMessageReceiver("/mall/v4/saleItem/detail/get", (message -> onItemDetail(message)));
        registerMessageReceiver("/mall/v4/goods/add", (message -> onGoodsAdd(message)));
        registerMessageReceiver("/mall/v4/goods/detail/get", (message -> onGoodsDetail(message)));
    }

    /**
     * A missing response body or count shows 0 on the cart badge.
     */
    private void onGoodsCount(Message msg) {
        if (isMessageOK(msg)) {
            int cartCount = 0;
            MallGoodsCountRes res = (MallGoodsCountRes) msg.obj;
            if (res != null) {
                Integer count = res.getCount();
                if (count != null) {
                    cartCount = count;
                }
            }
            updateCardTip(cartCount);
        }
    }

    /**
     * The spinner is hidden for every detail response. The page is only refreshed when the
     * response's item_id equals numIid; the success flag is passed on.
     */
    private void onItemDetail(Message msg) {
        Bundle extra = msg.getData();
        updateLoadingState(0);
        long item_id = extra.getLong("item_id", 0);
        if (numIid == item_id) {
            onItemDetailLoaded(isMessageOK(msg));
        }
    }

    /**
     * Clearing the id lets addToCart send again, whether or not this add succeeded.
     */
    private void onGoodsAdd(Message msg) {
        if (ConfigCommonUtils.isRequestIdOk(addCartRequestId, msg)) {
            addCartRequestId = 0;
            hideWaitDialog();
            onAddCartResult(msg);
        }
    }

    /**
     * Acts only when the response matches goodsRequestId, has a body, and item detail is already
     * cached. Without cached item data, onItemDetailLoaded applies the cached custom data later.
     */
    private void onGoodsDetail(Message msg) {
        if (ConfigCommonUtils.isRequestIdOk(goodsRequestId, msg)) {
            MallGoodsRes detailRes = (MallGoodsRes) msg.obj;
            if (detailRes != null) {
                MallItemData  itemData = MallMgr.getInstance().getMallItemData(numIid);
                if(itemData != null){
                    loadCachedCustomPage();
                }
            }
        }
    }

    /**
     * The badge is refreshed from the locally stored cart count each time the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        updateCardTip(MallSp.getInstance().getMallCartCount());
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Results other than RESULT_OK are ignored. Code 10 matches the cloud photo picker launched in
     * onCustom, and 101 matches the order confirmation launched in toOrderConfirm.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 10) {
            onCloudPhotosSelected(data);
        } else if (requestCode == MallRequestCode.REQUEST_CODE_TO_MALL_CUSTOMIZE) {
            onCustomizeResult();
        } else if (requestCode == 101) {
            onOrderConfirmResult(data);
        }
    }

    /**
     * The preview size comes from the container's layout params. A width or height of 0 or less
     * falls back to the screen width, for example a square of 1080 by 1080. Any previous page view
     * is removed before the new one is added.
     */
    private void showPage(ImgPage pd, float dpi) {
        if (pd == null) {
            return;
        }
        int width = 0;
        int height = 0;
        if (pageContainer != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pageContainer.getLayoutParams();
            if (lp != null) {
                width = lp.width;
                height = lp.height;
            }
        }
        if (width <= 0) {
            width = screenWidth;
        }
        if (height <= 0) {
            height = screenWidth;
        }
        updatePageHeight(height);
        MallImgPageView page = new MallImgPageView(this);
        page.init(this, pd, width, height, screenDensity, 0, 1, itemType, messageHandler, dpi, false, true);
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.addView(page);
        }
    }

    /**
     * The back key goes through checkAndExit, which may show the quit dialog instead of finishing.
     * super.onKeyUp is not called for any key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkAndExit();
        }
        return false;
    }

    /**
     * Releases adapters and cached grids. It also drops all pending handler messages, so a copy
     * that finishes after destruction does not open the customizer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (photoAdapter != null) {
            photoAdapter = null;
        }
        if (photoItems != null) {
            photoItems.clear();
            photoItems = null;
        }
        if (gridViews != null) {
            for (int i = 0; i < gridViews.size(); i++) {
                GridView grid = gridViews.get(i);
                if (grid != null) {
                    if (grid.getAdapter() != null) {
                        try {
                            // Items are cleared through the adapter's list. The catch covers a
                            // grid whose adapter is not a TemplateGridAdapter.
                            if (((TemplateGridAdapter) grid.getAdapter()).getItems() != null) {
                                ((TemplateGridAdapter) grid.getAdapter()).getItems().clear();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    grid.setAdapter(null);
                }
            }
            gridViews.clear();
            gridViews = null;
        }
        // With the handler set to null, a running copy thread finds it null and skips posting.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrolling = false;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrolling = true;
                break;
        }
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
     * Builds one PhotoItem per item image, starting at index 1 and skipping entries without a URL.
     * Index 0 is shown in the header instead. For example, 4 images with one empty URL give 2
     * rows.
     */
    private void updatePhotoList(boolean success) {
        MallMgr mallMgr = MallMgr.getInstance();
        MallItemData itemData = mallMgr.getMallItemData(numIid);
        List<BaseItem> items = new ArrayList<>();
        if (itemData != null) {
            List<MallItemImg> itemImgs = itemData.getItemImgs();
            if (itemImgs != null && !itemImgs.isEmpty()) {
                //头图在头部视图里面取了,所以跳过索引为0的图片
                for (int i = 1; i < itemImgs.size(); i++) {
                    MallItemImg itemImg = itemImgs.get(i);
                    if (itemImg != null && !TextUtils.isEmpty(itemImg.getUrl())) {
                        long id = 0;
                        if (itemImg.getId() != null) {
                            id = itemImg.getId();
                        }
                        PhotoItem item = new PhotoItem(0);
                        BaseItem.addFileItem(itemImg.getUrl(), item, 2);
                        item.id = id;
                        items.add(item);
                    }
                }
            }
        }
        photoItems = items;
        if (photoAdapter == null) {
            photoAdapter = new DetailPhotoAdapter(this);
            listView.setAdapter(photoAdapter);
        } else {
            photoAdapter.notifyDataSetChanged();
        }
        // The empty view is shown only when there are no photos and the load did not succeed. A
        // successful load with zero photos still hides it.
        if ((photoItems != null && photoItems.size() > 0) || success) {
            setDetailEmptyVisible(false, false);
        } else {
            setDetailEmptyVisible(true, true);
        }
    }

    /**
     * The header is added as a non-selectable list header, so it scrolls with the photos. In order
     * mode, tapping the preview opens the customizer, which toCustomize makes view-only.
     */
    private void initHeadView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view_head = inflater.inflate(R.layout.mall_item_detail_head, null);
        pageContainer = (FrameLayout) view_head.findViewById(R.id.page);
        tagView = (TextView) view_head.findViewById(R.id.tv_tag);
        thumbView = (ImageView) view_head.findViewById(R.id.iv_thumb);
        nameView = (TextView) view_head.findViewById(R.id.tv_name);
        priceView = (TextView) view_head.findViewById(R.id.tv_price);
        postFeeView = (TextView) view_head.findViewById(R.id.tv_post_fee);
        saleVolumeView = (TextView) view_head.findViewById(R.id.tv_sale_volume);
        quantityView = (TextView) view_head.findViewById(R.id.tv_quantity);
        itemNameView = (TextView) view_head.findViewById(R.id.tv_item_name);
        countView = (TextView) view_head.findViewById(R.id.tv_count);
        // Starts with a square placeholder as wide as the screen until loadThumb or a page preview
        // replaces it.
        updateThumb(null, 0);
        listView.addHeaderView(view_head, null, false);
        if (fromOrder) {
            pageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toCustomize(numIid, templateId, false);
                }
            });
        }
    }

    /**
     * Shows the photo count only when it is above 0.
     */
    private void updatePhotoCount(int count){
        if(countView != null){
            if (count > 0){
                countView.setText(getResources().getString(R.string.str_mall_detail_photo_count, count));
                countView.setVisibility(View.VISIBLE);
            }else{
                countView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Photo-based types 3, 5, 7, 8 and 9 get the "my photo" label; all others get "my custom". The
     * text is set only when the tag turns visible, so a later type change does not update a tag
     * that is already visible.
     */
    private void showTag(boolean show) {
        if (tagView != null) {
            if (show) {
                if (tagView.getVisibility() == View.GONE || tagView.getVisibility() == View.INVISIBLE) {
                    if (itemType == 3 || itemType == 5 || itemType == 8
                            || itemType == 7 || itemType == 9) {
                        tagView.setText(R.string.str_mall_detail_head_tag_my_photo);
                    } else {
                        tagView.setText(R.string.str_mall_detail_head_tag_my_custom);
                    }
                    tagView.setVisibility(View.VISIBLE);
                }
            } else {
                if (tagView.getVisibility() == View.VISIBLE) {
                    tagView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showPageContainer(boolean show) {
        if (pageContainer != null) {
            if (show) {
                if (pageContainer.getVisibility() == View.GONE || pageContainer.getVisibility() == View.INVISIBLE) {
                    pageContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (pageContainer.getVisibility() == View.VISIBLE) {
                    pageContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showThumb(boolean show) {
        if (thumbView != null) {
            if (show) {
                if (thumbView.getVisibility() == View.GONE || thumbView.getVisibility() == View.INVISIBLE) {
                    thumbView.setVisibility(View.VISIBLE);
                }
            } else {
                if (thumbView.getVisibility() == View.VISIBLE) {
                    thumbView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Switches the header from thumbnail to page preview and counts the pages. Type 9 sums the
     * print numbers of non-null pages, for example print numbers 2 and 3 give 5. Other types use
     * the list size. The title bar modify button and the bottom bar state depend on order mode.
     */
    private void updatePageInfo(ArrayList<ImgPage> pages) {
        if (ArrayUtils.isEmpty(pages)) {
            return;
        }
        int count = 0;
        if (itemType == 9) {
            for (ImgPage imgPage : pages) {
                if (imgPage == null) {
                    continue;
                }
                count += V.ti(imgPage.getPrintNum());
            }
        } else {
            count = pages.size();
        }
        showThumb(false);
        showPageContainer(true);
        showTag(true);
        if (fromOrder) {
            showModifyButton(false);
        } else {
            showModifyButton(true);
        }
        updateCustomType(-1);
        if (fromOrder) {
            updateDetailType(0);
        } else {
            updateDetailType(2);
        }
        // For types 3, 5 and 9, the price shown is the unit price times the count. The promo price
        // is preferred over the base price, and both are in hundredths. For example, 1990 with
        // count 5 gives 19.90 × 5 = 99.50.
        if (itemType == 3 || itemType == 5
                || itemType == 9) {
            updatePhotoCount(count);
            MallItemData itemData = MallMgr.getInstance().getMallItemData(numIid);
            if (itemData != null) {
                Long priceP = null;
                if (itemData.getPricePro() != null) {
                    priceP = itemData.getPricePro();
                } else if (itemData.getPrice() != null) {
                    priceP = itemData.getPrice();
                }
                float price = 0;
                if (priceP != null) {
                    price = (float) priceP / 100;
                }
                price = price * count;
                updatePrice(price);
            }
            if (pageContainer != null) {
                pageContainer.setBackgroundResource(R.color.divider);
            }
        } else {
            if (pageContainer != null) {
                pageContainer.setBackgroundResource(R.color.bg_card_item);
            }
            updatePhotoCount(0);
        }
    }

    /**
     * Loads the first item image as the header thumbnail. A URL resource is cached under the
     * thumbnail directory, named by the MD5 of numIid plus the URL; if hashing fails, numIid alone
     * is used. It loads as a square. Any other value is parsed as file data, and the height
     * follows its aspect ratio. Missing data resets to the placeholder.
     */
    private void loadThumb(MallItemData data) {
        if (data != null) {
            List<MallItemImg> imgs = data.getItemImgs();
            if (ArrayUtils.isNotEmpty(imgs)) {
                MallItemImg img = imgs.get(0);
                if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                    String url = img.getUrl();
                    File dir = new File(FileConfig.getThumbnailCacheDir());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    int width = screenWidth;
                    int height = width;

                    String localurl = null;
                    if (FileItem.isUrlRes(url)) {
                        try {
                            MD5Digest digest = new MD5Digest();
                            localurl = digest.md5crypt(numIid + url);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(localurl)) {
                            localurl = FileConfig.getThumbnailCacheDir() + File.separator + numIid + ".jpg";
                        } else {
                            localurl = FileConfig.getThumbnailCacheDir() + File.separator + localurl + ".jpg";
                        }
                    } else {
                        FileData fileData = FileDataUtils.createFileData(url);
                        if (fileData == null) {
                            updateThumb(null, 0);
                            return;
                        }
                        int fwidth = V.ti(fileData.getWidth());
                        int fheight = V.ti(fileData.getHeight());
                        // For example, a screen width of 1080 and an 800×600 image give a height
                        // of 1080 × 600 / 800 = 810. Without valid dimensions the height stays
                        // square.
                        if (fwidth > 0 && fheight > 0) {
                            height = width * fheight / fwidth;
                        }

                        V.tl(fileData.getFid());
                        // The fit-in helper returns the remote URL at index 0 and the local cache
                        // path at index 1. Without a result, url keeps the raw value and localurl
                        // stays null.
                        String[] urls = DWImageUrlUtil.getFitinImageUrl(fileData, screenWidth, height, true);
                        if (urls != null) {
                            url = urls[0];
                            localurl = urls[1];
                        }
                    }
                    // Stored before the load starts, because thumbTarget uses thumbHeight when the
                    // image arrives. The placeholder is resized to the same height right away.
                    thumbHeight = height;
                    updateThumb(null, height);
                    if (!TextUtils.isEmpty(localurl)) {
                        ImageLoaderUtil.loadImage(this, url, localurl, 2, width, height, thumbTarget, 1048575);
                    } else {
                        ImageLoaderUtil.loadImage(this, "", localurl, 2, width, height, thumbTarget, 1048575);
                    }
                } else {
                    updateThumb(null, 0);
                }
            } else {
                updateThumb(null, 0);
            }
        } else {
            updateThumb(null, 0);
        }
    }

    /**
     * Resizes both the page container and the thumbnail, which share the header slot. The
     * container receives the raw height, including 0, before the fallback to screen width is
     * applied to the thumbnail. A null drawable shows the placeholder colour.
     */
    private void updateThumb(Drawable dr, int height) {
        updatePageHeight(height);
        if (thumbView != null) {
            if (height <= 0) {
                height = screenWidth;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(screenWidth, height);
            } else {
                lp.height = height;
            }
            thumbView.setLayoutParams(lp);
            if (dr != null) {
                thumbView.setImageDrawable(dr);
            } else {
                thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }
    }

    /**
     * The container is always forced to full screen width. Only its height varies.
     */
    private void updatePageHeight(int height) {
        if (pageContainer != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pageContainer.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(screenWidth, height);
            } else {
                lp.width = screenWidth;
                lp.height = height;
            }
            pageContainer.setLayoutParams(lp);
        }
    }

    /**
     * Fills the header text fields. Prices and fees are in hundredths, with the promo price
     * preferred, for example 2590 shows as 25.90. Missing fee, sale volume or quantity values show
     * as 0. Order and cart entries show the first page of the first page set as a preview even
     * when data is null. Other entries load the thumbnail.
     */
    private void updateItemInfo(MallItemData data) {
        if (data != null) {
            String name = data.getTitle();
            DWViewUtils.setTextView(nameView, name);
            DWViewUtils.setTextView(itemNameView, data.getDesc());
            long price = 0;
            float priceF = 0;
            if (data.getPricePro() != null) {
                price = data.getPricePro();
            } else if (data.getPrice() != null) {
                price = data.getPrice();
            }
            priceF = (float) price / 100;
            updatePrice(priceF);
            if (postFeeView != null) {
                long fee = 0;
                if (data.getPostFee() != null) {
                    fee = data.getPostFee();
                }
                float feeM = (float) fee / 100;
                postFeeView.setText(getResources().getString(R.string.str_mall_price, String.format("%.2f", feeM)));
            }
            if (saleVolumeView != null) {
                int saleVolume = V.ti(data.getSaleVolume());
                saleVolumeView.setText(getResources().getString(R.string.str_mall_unit, saleVolume));
            }
            if (quantityView != null) {
                int quantity = V.ti(data.getQuantity());
                quantityView.setText(getResources().getString(R.string.str_mall_unit, quantity));
            }
        }
        if (fromOrder || fromCard) {
            //加载预览图
            if (imgPageSets != null && imgPageSets.size() > 0) {
                ImgPageSet pageSet = imgPageSets.get(0);
                if (pageSet != null) {
                    ArrayList<ImgPage> pages = pageSet.getRetPageList();
                    if (ArrayUtils.isNotEmpty(pages)) {
                        ImgPage pageCopy = copyPage(pages.get(0));
                        if (pageCopy != null) {
                            showPage(pageCopy, pageSet.getDpi());
                            updatePageInfo(pages);
                        }
                    }
                }
            }
        } else {
            loadThumb(data);
        }
    }

    /**
     * Shallow copy: the layer list is new, but it holds the same ImgLayer objects. Adding or
     * removing layers on the copy leaves the source page alone, but changing a layer changes both.
     */
    private ImgPage copyPage(ImgPage imgPage) {
        if (imgPage != null) {
            ImgPage pageCopy = new ImgPage();
            pageCopy.setHeight(imgPage.getHeight());
            pageCopy.setId(imgPage.getId());
            pageCopy.setProductBox(imgPage.getProductBox());
            pageCopy.setWidth(imgPage.getWidth());
            pageCopy.setPrintNum(imgPage.getPrintNum());

            ArrayList<ImgLayer> layers = imgPage.getImgLayerList();
            if (layers != null) {
                ArrayList<ImgLayer> imgLayerList = new ArrayList<ImgLayer>(layers.size());
                imgLayerList.addAll(layers);
                pageCopy.setImgLayerList(imgLayerList);
            }
            return pageCopy;
        }
        return null;
    }

    private void updatePrice(float price) {
        if (priceView != null) {
            priceView.setText(getResources().getString(R.string.str_mall_price, String.format("%.2f", price)));
        }
    }



    /**
     * State 1 shows the spinner, state 3 leaves it unchanged, and any other value hides it.
     */
    private void updateLoadingState(int state) {
        if (state == 1) {
            progressView.setVisibility(View.VISIBLE);
        } else if (state == 3) {
        } else if (state == 2) {
            progressView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * 退出检查
     */
    private void checkAndExit() {
        // In cart mode the screen always closes. It returns RESULT_OK when a page was customized
        // or an order was placed, so the caller can refresh. In other modes, a customized page
        // that was neither added to the cart nor ordered triggers the quit dialog.
        if (fromCard) {
            if (cardPageLoaded || hasOrderInCloud) {
                setResult(RESULT_OK);
            }
            finish();
        } else {
            if (cardPageLoaded && !cardAdded && !hasOrderInCloud) {
                showQuitDialog();
            } else {
                finish();
            }
        }
    }

    /**
     * 退出提示
     */
    private void showQuitDialog() {
        // Yes adds the goods with needBack set, and the screen finishes in onAddCartResult only
        // after a successful add. No finishes at once.
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_mall_detail_quit_prompt,
                R.layout.bt_custom_hdialog, true, R.string.yes, R.string.no, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        addToCart(true);
                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                });
    }
    //================DetailView===================

    /**
     * 详情图集视图适配器
     */
    class DetailPhotoAdapter extends BaseAdapter {
        /**
         * Photo rows are built from the activity's photoItems list. getItemId always returns 0.
         */
        private Context context;

        DetailPhotoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return photoItems == null ? 0 : photoItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (photoItems != null && position >= 0 && position < photoItems.size()) {
                return photoItems.get(position);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // ListView requires each returned type to be below getViewTypeCount, which is 1, so
            // every item must have item type 0.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A row view is created only for type 0, which is the only type built here. Each bind
         * resets the image to the placeholder before starting a new load, so a recycled row does
         * not keep showing the previous photo. The last row also shows its empty view while the
         * bottom bar is visible.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem info = (BaseItem) getItem(position);
            View contentView = convertView;
            if (convertView == null) {
                if (info.itemType == 0) {
                    contentView = new PhotoItemView(context);
                }
            }
            if (info.itemType == 0) {
                PhotoItem item = (PhotoItem) info;
                try {
                    ((PhotoItemView) contentView).bindPhoto(item, position == (getCount() - 1) && isBottomBarVisible());
                    ((PhotoItemView) contentView).setPhotoImage(null);
                    loadPhoto(item, (PhotoItemView) contentView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return contentView;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Photo row that is its own image load target. Results are applied only when their request tag
     * belongs to the file items bound most recently, so a recycled row ignores loads started for
     * an earlier item.
     */
    class PhotoItemView extends LinearLayout implements ITarget<Drawable> {
        private ImageView photoView;
        private ImageView emptyView;
        private View progressView;
        private List<FileItem> fileItems;

        @Override
        public void loadResult(Drawable result, int requestTag) {
            onLoadedForTag(result, requestTag);
        }

        public PhotoItemView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.mall_item_detail_photo, this, true);
            photoView = (ImageView) view.findViewById(R.id.photo);
            emptyView = (ImageView) view.findViewById(R.id.empty);
            progressView = view.findViewById(R.id.progress);
        }

        /**
         * Sizes the photo view from each file item's JSON data, width = screen width and height
         * scaled by aspect ratio. For example, 1080 wide with a 1200×1600 image gives 1440. If the
         * JSON cannot be parsed, the method returns with the previous layout kept. Without file
         * data a square is used.
         */
        public void bindPhoto(PhotoItem item, boolean showEmptyView) {
            fileItems = item.getFileItemList();
            if (showEmptyView) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            int width = screenWidth;
            int height = screenWidth;
            if (item != null) {
                for (FileItem fileItem : item.getFileItemList()) {
                    if (!TextUtils.isEmpty(fileItem.gsonData)) {
                        FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        if (fileData == null) {
                            return;
                        }
                        fileItem.fileData = fileData;
                        int width2 = V.ti(fileData.getWidth());
                        int height2 = V.ti(fileData.getHeight());
                        if (width2 > 0 && height2 > 0) {
                            // The height carries over between file items in the loop. The layout
                            // ends up sized from the last item processed.
                            height = width * height2 / width2;
                        }
                    }
                    fileItem.displayWidth = width;
                    fileItem.displayHeight = height;
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) photoView.getLayoutParams();
                    if (lp == null) {
                        lp = new LinearLayout.LayoutParams(fileItem.displayWidth, fileItem.displayHeight);
                    } else {
                        lp.width = fileItem.displayWidth;
                        lp.height = fileItem.displayHeight;
                    }
                    photoView.setLayoutParams(lp);
                }
            }
        }

        public void setPhotoImage(Drawable dr) {
            if (dr != null) {
                photoView.setImageDrawable(dr);
            } else {
                photoView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {
            onLoadedForTag(null, requestTag);
        }

        @Override
        public void loadError(Drawable error, int requestTag) {
            onLoadedForTag(null, requestTag);
        }

        /**
         * Placeholder and error callbacks pass null here, which shows the placeholder colour and
         * hides the progress view.
         */
        public void onLoadedForTag(Drawable dr, int tag) {
            if (fileItems != null) {
                for (FileItem fileItem : fileItems) {
                    if (fileItem.requestTag == tag) {
                        setPhotoImage(dr);
                    }
                }
            }
        }
    }//end of PhotoItemView

    /**
     * A null item asks the loader for the empty-image path with this row as the target.
     */
    private void loadPhoto(PhotoItem item, PhotoItemView view) {
        if (item != null) {
            ImageLoaderUtil.loadImages(this, item.getFileItemList(), view);
        } else {
            ImageLoaderUtil.loadNullImage(this, view);
        }
    }
    //end of DetailView========================================

    /* 从云相册中返回选取的照片*/
    public void onSelectCloudPhotos(List<String> fileNamz, ArrayList<String> times) {
        // Builds print pages from the picked file names and stores them as the result pages of the
        // first page set, then opens the customizer. The list goes through a Gson round trip to
        // JSON and back, so the stored pages are new objects typed as ArrayList<ImgPage>. A failed
        // conversion is logged and the customizer still opens.
        if (fileNamz != null && fileNamz.size() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_1), Locale.getDefault());
            ArrayList<ImgPage> list = MallImgPageView.addPrintImgPage(numIid, fileNamz, dateFormat);

            if (null != list && null != imgPageSets) {
                ImgPageSet imgPageSet = imgPageSets.get(0);
                if (imgPageSet != null) {
                    Type type = new TypeToken<ArrayList<ImgPage>>() {
                    }.getType();
                    try {
                        String json = GsonUtil.createGson().toJson(list, type);
                        imgPageSet.setRetPageList((ArrayList<ImgPage>) GsonUtil.createGson().fromJson(json, type));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    toCustomize(numIid, templateId, false);
                }
            }
        }
    }

    /**
     * Loads a template's thumbnail at the grid cell's size. The cell shows the placeholder first.
     * loadState is set to 2 whether or not there is thumbnail JSON. Invalid JSON returns early,
     * leaving loadState unchanged.
     */
    private void loadTemplateThumb(TemplateItem titem, TemplateItemView templateView) {
        if (titem != null) {
            if (!TextUtils.isEmpty(titem.thumbJson)) {
                int w = getResources().getDimensionPixelSize(R.dimen.mall_item_detail_template_width);
                int h = getResources().getDimensionPixelSize(R.dimen.mall_item_detail_template_height);
                FileData fileData = FileDataUtils.createFileData(titem.thumbJson);
                if (fileData == null) {
                    return;
                }

                String url = null;
                String localUrl = null;
                String[] urls = DWImageUrlUtil.getFitinImageUrl(fileData, w, h, true);
                if (urls != null) {
                    url = urls[0];
                    localUrl = urls[1];
                }

                templateView.setThumb(null);
                titem.loadState = 2;

                if (!TextUtils.isEmpty(localUrl)) {
                    ImageLoaderUtil.loadImage(this, url, localUrl, 2, w, h, templateView, 65535);
                } else {
                    ImageLoaderUtil.loadImage(this, "", "", 2, w, h, templateView, 65535);
                }
            } else {
                titem.loadState = 2;
            }
        }
    }

    /**
     * 模板分页适配器
     */
    class TemplatePagerAdapter extends PagerAdapter {

        TemplatePagerAdapter() {

        }

        /**
         * Same rounding as in initTemplateBar. Note that a single template gives 0 pages, so the
         * pager shows nothing.
         */
        @Override
        public int getCount() {
            int pages = 0;
            if (imgPageSets != null && imgPageSets.size() > 1) {
                pages = imgPageSets.size() / 4;
                if (pages <= 0) {
                    pages = 1;
                } else {
                    int yu = imgPageSets.size() % 4;
                    if (yu > 0) {
                        pages += 1;
                    }
                }
            }
            return pages;
        }

        /**
         * Creates each page's grid once, showing the slice of up to four page sets for that page,
         * and caches it in gridViews at index position. destroyItem only detaches the view, so a
         * page that comes back reuses its grid and keeps its selection. add(position, ...) throws
         * if position is greater than the list size, so pages must first be created in order.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            if (gridViews == null) {
                gridViews = new ArrayList<GridView>();
            }
            GridView grid = null;
            if (position >= 0 && position < gridViews.size()) {
                grid = gridViews.get(position);
            }
            if (grid == null) {
                LayoutInflater inflater = LayoutInflater.from(MallItemDetailActivity.this);
                grid = (GridView) inflater.inflate(R.layout.mall_template_grid, null);
                int index = 4 * position;
                int lastIndex = index + 4;
                if (lastIndex > imgPageSets.size()) {
                    lastIndex = imgPageSets.size();
                }
                TemplateGridAdapter adapter = new TemplateGridAdapter(
                        MallItemDetailActivity.this, imgPageSets.subList(index, lastIndex), position);
                grid.setAdapter(adapter);
                gridViews.add(position, grid);
            }
            ((ViewPager) container).addView(grid, 0);

            return grid;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (object != null) {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    class TemplateGridAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<BaseItem> items;
        private int page;

        /**
         * Wraps each page set in a TemplateItem. Only the first item of page 0 starts as selected,
         * which is the default template when the user confirms without tapping.
         */
        public TemplateGridAdapter(Context context, List<ImgPageSet> list, int page) {
            super();
            this.context = context;
            this.page = page;
            items = new ArrayList<BaseItem>();
            for (int i = 0; i < list.size(); i++) {
                TemplateItem item = new TemplateItem(list.get(i));
                //默认显示第一个模板为选中状态
                if (page <= 0 && i <= 0) {
                    item.selected = true;
                } else {
                    item.selected = false;
                }
                items.add(item);
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int index) {
            // A negative index is not checked here.
            if (items != null && index < items.size()) {
                return items.get(index);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<BaseItem> getItems() {
            return items;
        }

        /**
         * A new cell is built with the page number and its slot index. A recycled cell keeps the
         * page and index it was built with, and its click handler selects the item by those
         * values.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);

            View contentView = convertView;
            if (convertView == null) {
                contentView = new TemplateItemView(context, page, position);
            }

            if (contentView != null) {
                TemplateItem titem = (TemplateItem) item;
                try {
                    ((TemplateItemView) contentView).bindTemplate(titem);
                    loadTemplateThumb(titem, (TemplateItemView) contentView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return contentView;
        }
    }

    /**
     * Display model for one template cell. selected drives the mask and check mark, templateId
     * becomes the activity's templateId on confirm, and loadState is set by loadTemplateThumb.
     */
    class TemplateItem extends BaseItem {
        public String thumbJson;
        public String title;
        public long templateId;
        public boolean selected = false;
        public Object extra = null;
        public int loadState = 0;

        TemplateItem(ImgPageSet imgPageSet) {
            super(0);

            if (imgPageSet != null) {
                title = imgPageSet.getTitle();
                thumbJson = imgPageSet.getThumbJson();
                if (imgPageSet.getTlsId() != null) {
                    templateId = imgPageSet.getTlsId();
                }
            }
        }
    }

    /**
     * Template cell that is its own image target. position holds the pager page number and index
     * holds the slot within that page's grid. Together they locate the item that a click selects.
     */
    class TemplateItemView extends FrameLayout implements ITarget<Drawable> {

        private ImageView thumbView;
        private ImageView maskView;
        private ImageView checkView;
        private TextView titleView;
        private int position = 0;
        private int index = 0;

        @Override
        public void loadResult(Drawable result, int requestTag) {
            onImageLoaded(result, requestTag);
        }

        public TemplateItemView(Context context, int position, int index) {
            super(context);
            this.position = position;
            this.index = index;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.mall_template_grid_item, this, true);

            thumbView = (ImageView) view.findViewById(R.id.iv_thumb);
            maskView = (ImageView) view.findViewById(R.id.iv_mask);
            checkView = (ImageView) view.findViewById(R.id.iv_duihao);
            titleView = (TextView) view.findViewById(R.id.tv_title);

            // A click clears the selection on every page, marks this cell's item, and refreshes
            // every grid. That keeps exactly one template selected across all pages.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearTemplateSelection();
                    if (gridViews != null) {
                        if (position >= 0 && position < gridViews.size()) {
                            GridView grid = gridViews.get(position);
                            if (grid != null && grid.getAdapter() != null) {
                                TemplateGridAdapter adapter = (TemplateGridAdapter) grid.getAdapter();
                                if (adapter != null) {
                                    List<BaseItem> items = adapter.getItems();
                                    if (items != null && index >= 0 && index < items.size()) {
                                        BaseItem item = items.get(index);
                                        if (item != null) {
                                            ((TemplateItem) item).selected = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    notifyTemplateGrids();
                }
            });
        }

        /**
         * The selected item shows the selected mask, the check mark and the highlight text colour.
         * Unselected items show the plain mask and the assist colour.
         */
        public void bindTemplate(TemplateItem item) {
            if (item != null) {
                if (!TextUtils.isEmpty(item.title)) {
                    titleView.setText(item.title);
                } else {
                    titleView.setText("");
                }

                if (item.selected) {
                    maskView.setImageResource(R.drawable.ic_mall_template_selected);
                    checkView.setVisibility(View.VISIBLE);
                    titleView.setTextColor(getResources().getColor(R.color.text_Y1));
                } else {
                    checkView.setVisibility(View.GONE);
                    titleView.setTextColor(getResources().getColor(R.color.text_assist));
                    maskView.setImageResource(R.drawable.ic_mall_template_mask);
                }
            }
        }

        /**
         * A null drawable shows the placeholder colour, which is also what placeholder and error
         * callbacks produce.
         */
        public void setThumb(Drawable dr) {
            if (dr != null) {
                thumbView.setImageDrawable(dr);
            } else {
                thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {
            setThumb(null);
        }

        @Override
        public void loadError(Drawable error, int requestTag) {
            setThumb(null);
        }

        public void onImageLoaded(Drawable dr, int tag) {
            setThumb(dr);
        }
    }

    /**
     * Rebinding every grid is what makes selection changes from any page visible on all pages.
     */
    private void notifyTemplateGrids() {
        if (gridViews != null) {
            for (int i = 0; i < gridViews.size(); i++) {
                GridView grid = gridViews.get(i);
                if (grid != null && grid.getAdapter() != null) {
                    TemplateGridAdapter adapter = (TemplateGridAdapter) grid.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * One grid per template page, where the list index is the page number. It is filled lazily by
     * TemplatePagerAdapter and cleared in onDestroy. Selection helpers scan all of it.
     */
    private ArrayList<GridView> gridViews = null;

    /**
     * 返回选中的模板, 没有选中时返回最后遍历到的模板
     */
    private BaseItem getSelectedTemplate() {
        BaseItem mBaseItem = null;
        // Stops the outer loop once a match is found, since the inner break leaves only the inner
        // loop. Grids are scanned in page order, so the first selected item wins.
        boolean complete = false;
        if (gridViews != null) {
            for (int i = 0; i < gridViews.size() && !complete; i++) {
                GridView grid = gridViews.get(i);
                if (grid != null && grid.getAdapter() != null) {
                    TemplateGridAdapter adapter = (TemplateGridAdapter) grid.getAdapter();
                    if (adapter != null) {
                        List<BaseItem> items = adapter.getItems();
                        if (items != null) {
                            for (int j = 0; j < items.size(); j++) {
                                mBaseItem = items.get(j);
                                if (mBaseItem != null && ((TemplateItem) mBaseItem).selected) {
                                    complete = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return mBaseItem;
    }

    private void clearTemplateSelection() {
        // Unselects every item on every created grid. Grids not yet created keep the selection
        // their adapter started with.
        if (gridViews != null) {
            for (int i = 0; i < gridViews.size(); i++) {
                GridView grid = gridViews.get(i);
                if (grid != null && grid.getAdapter() != null) {
                    TemplateGridAdapter adapter = (TemplateGridAdapter) grid.getAdapter();
                    if (adapter != null) {
                        List<BaseItem> items = adapter.getItems();
                        if (items != null) {
                            for (int j = 0; j < items.size(); j++) {
                                BaseItem item = items.get(j);
                                if (item != null) {
                                    ((TemplateItem) item).selected = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Deep copy through Gson JSON. The copy gets the current user's uid and a null gid, so it is
     * submitted as a new goods entry. If parsing fails, null is returned.
     */
    private MallGoods copyGoods(MallGoods goods) {
        MallGoods goodsNew = null;
        if (goods != null) {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(goods);
            if (!TextUtils.isEmpty(json)) {
                try {
                    goodsNew = gson.fromJson(json, MallGoods.class);
                    long uid = UserDataMgr.getInstance().getUID();
                    goodsNew.setUid(uid);
                    goodsNew.setGid(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return goodsNew;
    }

    /**
     * Field-by-field conversion of a cart entry into submittable goods with the current uid and a
     * null gid. The cart's image URL becomes url.
     */
    private MallGoods convertCartGoods(CartGoods cartGoodsCache) {
        if (cartGoodsCache == null) {
            return null;
        }

        MallGoods goods = new MallGoods();

        goods.setUid(UserDataMgr.getInstance().getUID());
        goods.setGid(null);
        goods.setNumIId(cartGoodsCache.getNumIId());
        goods.setSecret(cartGoodsCache.getSecret());
        goods.setModelId(cartGoodsCache.getModelId());
        goods.setChecked(cartGoodsCache.getChecked());
        goods.setTitle(cartGoodsCache.getTitle());
        goods.setNum(cartGoodsCache.getNum());
        goods.setStatus(cartGoodsCache.getStatus());
        goods.setItemStatus(cartGoodsCache.getItemStatus());
        goods.setAmount(cartGoodsCache.getAmount());
        goods.setPropSet(cartGoodsCache.getPropSet());
        goods.setUrl(cartGoodsCache.getImgUrl());
        goods.setTag(cartGoodsCache.getTag());
        goods.setQuantity(cartGoodsCache.getQuantity());
        goods.setLimitCount(cartGoodsCache.getLimitCount());
        goods.setAllowUpdateModel(cartGoodsCache.getAllowUpdateModel());
        goods.setType(cartGoodsCache.getType());
        goods.setRemark(cartGoodsCache.getRemark());
        goods.setCustom(cartGoodsCache.getCustom());
        goods.setDesc(cartGoodsCache.getDesc());

        return goods;
    }

    private MallGoods getGoodsFromCart() {
        CartGoods cartGoodsCache = MallMgr.getInstance().getGoodInCard(goodsId);
        if(cartGoodsCache == null){
            return null;
        }
        return convertCartGoods(cartGoodsCache);
    }

    /**
     * 按来源构造要提交的商品
     */

    private MallGoods createGoods() {
        // The cart flag is checked before the order flag, so if both are set the cart path is
        // used.
        MallGoods goods = null;
        if (fromCard) {
            goods = createGoodsFromCart();
        } else if (fromOrder) {
            goods = createGoodsFromOrder();
        } else {
            goods = createGoodsFromDetail();
        }
        return goods;
    }

    /**
     * Uses the cart entry when it still exists, otherwise builds from the item detail. Type 9
     * always uses a quantity of 1, because the count panel is skipped for it. If the count cannot
     * be parsed, the cart's quantity is kept. The first page set, if any, becomes the custom data.
     */
    private MallGoods createGoodsFromCart() {
        MallGoods goods = getGoodsFromCart();
        if (goods != null) {
            if (itemType == 9) {

                goods.setNum(1);
            } else {
                try {
                    goods.setNum(Integer.valueOf(countInput.getText().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ImgPageSet imgPageSet = null;
            if (fromCard) {
                if (ArrayUtils.isNotEmpty(imgPageSets)) {
                    imgPageSet = imgPageSets.get(0);
                }
            }
            if (imgPageSet != null) {
                try {
                    goods.setCustomData(GsonUtil.createGson().toJson(imgPageSet, ImgPageSet.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            goods = createGoodsFromDetail();
        }
        return goods;
    }


    /**
     * Picks the order goods whose gid equals goodsId. If none matches, the loop leaves the last
     * element in the list, which may be null. The copy gets the chosen quantity and the first page
     * set as custom data. A missing order returns null.
     */
    private MallGoods createGoodsFromOrder() {
        MallOrder order = MallMgr.getInstance().getMallOrder(orderId);
        MallGoods goods = null;
        if (order != null) {
            List<MallGoods> goodsList = order.getGoodsList();
            if (goodsList != null) {
                for (int i = 0; i < goodsList.size(); i++) {
                    goods = goodsList.get(i);
                    if (goods != null && goods.getGid() != null && goods.getGid() == goodsId) {
                        break;
                    }
                }
            }
        }
        if (goods != null) {
            MallGoods newGoods = copyGoods(goods);
            if (newGoods != null) {
                if (itemType == 9) {
                    newGoods.setNum(1);
                } else {
                    try {
                        newGoods.setNum(Integer.valueOf(countInput.getText().toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ImgPageSet imgPageSet = null;
                if (imgPageSets != null && !imgPageSets.isEmpty()) {
                    imgPageSet = imgPageSets.get(0);
                }
                if (imgPageSet != null) {
                    try {
                        newGoods.setCustomData(GsonUtil.createGson().toJson(imgPageSet, ImgPageSet.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return newGoods;
        }
        return null;

    }

    /**
     * Builds goods for the current user from the item detail. The custom data is the first page
     * set when it already has result pages; otherwise it is MallMgr's page set for numIid and
     * templateId, except in cart mode, which always uses the first set. The model id is the first
     * model whose template list contains templateId; with no match, no model id is set.
     */
    private MallGoods createGoodsFromDetail() {
        MallMgr mallMgr = MallMgr.getInstance();
        MallGoods goods = new MallGoods();

        goods.setUid(UserDataMgr.getInstance().getUID());
        goods.setNumIId(numIid);
        if (itemType == 9) {
            goods.setNum(1);
        } else {
            try {
                goods.setNum(Integer.valueOf(countInput.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ImgPageSet imgPageSet = null;
        if (fromCard) {
            if (ArrayUtils.isNotEmpty(imgPageSets)) {
                imgPageSet = imgPageSets.get(0);
            }
        } else {
            if (ArrayUtils.isNotEmpty(imgPageSets) && imgPageSets.get(0) != null && imgPageSets.get(0).getRetPageList() != null) {
                imgPageSet = imgPageSets.get(0);
            } else {
                imgPageSet = mallMgr.getImgPageSet(numIid, templateId);
            }
        }
        if (imgPageSet != null) {
            try {
                goods.setCustomData(GsonUtil.createGson().toJson(imgPageSet, ImgPageSet.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MallItemData itemData = mallMgr.getMallItemData(numIid);
        if (itemData != null) {
            List<MallItemModel> mods = itemData.getModels();

            if (ArrayUtils.isNotEmpty(mods)) {
                boolean flag = false;
                for (int i = 0; i < mods.size(); i++) {
                    MallItemModel mallItemModel = mods.get(i);
                    if (mallItemModel != null) {
                        ArrayList<ImgPageSet> temps = mallItemModel.getTemplates();
                        if (temps != null) {
                            for (int j = 0; j < temps.size(); j++) {
                                ImgPageSet temp = temps.get(j);
                                if (temp != null && temp.getTlsId() != null && temp.getTlsId() == templateId) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (flag) {
                                goods.setModelId(mallItemModel.getMid());
                                break;
                            }
                        }
                    }
                }
            }
            goods.setTitle(itemData.getTitle());
        }

        return goods;
    }

    /**
     * While a request id is pending, further calls do nothing. onAddCartResult later reads a
     * need_back flag from the response bundle to decide whether to finish.
     */
    private void addToCart(boolean needBack) {
        if (addCartRequestId == 0) {
            MallGoods goods = createGoods();
            addCartRequestId = MallMgr.getInstance().requestAddGoodToCard(goods, needBack);
            showWaitDialog();
        }
    }

    /**
     * Wraps the single goods item in one order of one order list. The list is handed over through
     * MallMgr's temporary slot rather than the intent. Request code 101 brings the result back to
     * onOrderConfirmResult. If no goods could be built, a tip is shown and nothing opens.
     */
    private void toOrderConfirm() {
        List<MallGoods> list = new ArrayList<>();
        MallGoods goods = createGoods();
        if (goods != null) {
            list.add(goods);
        }
        if (list.isEmpty()) {
            DWCommonUtils.showTipInfo(this, R.string.str_mall_goods_card_no_select_tip);
            return;
        }
        ArrayList<MallOrder> mallOrders = new ArrayList<>();
        MallOrder mallOrder = new MallOrder();
        mallOrder.setGoodsList(list);
        mallOrder.setUid(UserDataMgr.getInstance().getUID());
        mallOrder.setNum(list.size());
        mallOrders.add(mallOrder);
        MallOrderList mallOrderList = new MallOrderList();
        mallOrderList.setList(mallOrders);
        Intent intent = new Intent(this, MallOrderConfirmActivity.class);
        intent.putExtra("is_from_mommy_detail", true);
        MallMgr.getInstance().setTempMallOrderList(mallOrderList);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onCollect() {
    }

    @Override
    public void onRemind(boolean unlock) {
    }

    @Override
    public void onBuy() {
        // Type 9 goes straight to order confirmation with a fixed quantity of 1. Other types first
        // show the quantity panel, whose confirm button then opens order confirmation.
        if (itemType == 9) {
            toOrderConfirm();
        } else {
            pendingAction = 2;
            showCountBar(true);
        }
    }

    @Override
    public void onAddCard() {
        // Same split as onBuy, but the panel's confirm adds to the cart.
        if (itemType == 9) {
            addToCart(false);
        } else {
            pendingAction = 1;
            showCountBar(true);
        }
    }

    @Override
    public void onCustomerService(String cusServiceId) {
    }

    @Override
    public void toCard() {
        AliAnalytics.logMallV3(getPageNameWithId(), "Open_Cart", null);
        Intent intent = new Intent(this, MallGoodsCartActivity.class);
        // Model ids are sent only when some goods were added during this visit. If serialization
        // fails, an empty string is sent.
        if(checkedModelIds != null && !checkedModelIds.isEmpty()){
            Type type = new TypeToken<ArrayList<Long>>() {}.getType();
            String mIds = "";
            try {
                mIds = GsonUtil.createGson().toJson(checkedModelIds, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra("mall_check_id_list", mIds);
        }
        startActivity(intent);
    }

    @Override
    public void onCustom() {
        // Item types that MallMgr reports as old show a tip and go no further.
        if (MallMgr.getInstance().isVersionOld(itemType)){
            DWCommonUtils.showTipInfo(this,R.string.str_mall_detail_is_version_old);
            return;
        }

        // Type 10 starts a child-selection flow with the item and template ids in the extras.
        // Photo types 3, 5, 7, 8 and 9 open the cloud photo picker with request code 10, restoring
        // the last picker position from MallMgr. All other types need dataLoaded: they show the
        // template bar when there are several page sets, or copy the single template directly.
        if (itemType == 10) {
            try {
                Intent intent = new Intent();
                intent.putExtra("bid", -1L);
                intent.putExtra("mall_numiid", numIid);
                intent.putExtra("mall_template_id", templateId);
                RouterGoUtils.toSelectBaby(this, 1, 0, false, 2, intent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (itemType == 3
                || itemType == 5 || itemType == 8
                || itemType == 7 || itemType == 9) {
            MallMgr mallMgr = MallMgr.getInstance();
            int maxSelectablePhotos = maxPages;
            if (maxSelectablePhotos <= 0) {
                maxSelectablePhotos = 60;
            }
            MediaPickerHandler.selectPhotoFromCloudAlbumForMall(MallItemDetailActivity.this, mallMgr.getLastSelectBid(),
                    true, false, maxSelectablePhotos, mallMgr.getLastStatusPos(), mallMgr.getLastAlbumPos(),
                    mallMgr.getLastSelYear(), mallMgr.getLastSelMon(), mallMgr.getLastSelType(), mallMgr.getLastSelView(),
                    null, 10);
        } else {
            if (dataLoaded) {
                if (imgPageSets != null && imgPageSets.size() > 1) {
                    showTemplateBar(true);
                } else {
                    showWaitDialog();
                    startCopyPageThread();
                }
            }
        }
    }

    //===============数据请求部分===================//

    /**
     * 请求云端数据，设置商品的模板
     */
    private void initTemplates() {
        // Order and cart entries take their page set from MallMgr's per-goods custom data cache.
        // When the cache is empty, goods detail is requested, and the reply reaches
        // loadCachedCustomPage. Plain entries use MallMgr's page sets for the item, which may
        // still be null before the detail loads.
        if (fromOrder || fromCard) {
            //从购物车以及订单过来的数据本地没有缓存时需要从服务器拿取
            if (!TextUtils.isEmpty(customDataJson = MallMgr.getInstance().getCacheGoodCustomData(numIid, goodsId))) {
                ImgPageSet pageSet = GsonUtil.convertJsonToObj(customDataJson, ImgPageSet.class);
                if (pageSet != null) {
                    if (imgPageSets == null) {
                        imgPageSets = new ArrayList<>();
                    }
                    imgPageSets.add(pageSet);
                }
            } else {
                goodsRequestId = MallMgr.getInstance().requestMallGoodsDetailV4(goodsId);
            }
        } else {
            imgPageSets = MallMgr.getInstance().getImgPageSets(numIid);
        }

        // The first page set supplies the item type, template id and photo limit that decide the
        // bottom bar's custom mode and onCustom's branch.
        if (imgPageSets != null) {
            ImgPageSet pageSet = imgPageSets.get(0);
            if (pageSet != null) {
                itemType = V.ti(pageSet.getType(), -1);
                templateId = V.tl(pageSet.getTlsId());
                maxPages = V.ti(pageSet.getMaxPages());
            }
            updateCustomTypeByItemType();
        }
        // Buying again from an order enables the buy button even before item detail arrives.
        if (fromOrder && allowBuyAgain) {
            updateDetailType(2);
            updateBuyBtn(true);
        }

    }

    /**
     * 根据模板类型设置底栏的定制类型
     */
    private void updateCustomTypeByItemType(){
        // Photo types 3, 5, 7, 8 and 9 map to custom mode 0, and type 10 maps to 3. Any other type
        // leaves the mode as it was, for example the 1 set in onCreate.
        if (itemType == 3
                || itemType == 5
                || itemType == 8
                || itemType == 7
                || itemType == 9) {
            updateCustomType(0);
        } else if (itemType == 10){
            updateCustomType(3);
        }
    }

    /**
     * 商品详情
     * @param success
     */
    private void onItemDetailLoaded(boolean success) {
        // Applies a freshly loaded item detail. It refreshes the header and photo list, loads the
        // preview and bottom bar for order or cart entries, refreshes page sets for plain entries,
        // and then updates the type and template fields. dataLoaded is set even when the request
        // failed, so onCustom is unblocked.
        MallMgr mallMgr = MallMgr.getInstance();
        MallItemData itemData = mallMgr.getMallItemData(numIid);
        updateItemInfo(itemData);
        updatePhotoList(success);
        if (fromCard || fromOrder) {
            // For order and cart entries the cached custom page set is appended to imgPageSets
            // here only when none was loaded yet.
            if (ArrayUtils.isEmpty(imgPageSets) && !TextUtils.isEmpty(customDataJson = ((MallMgr.getInstance().getCacheGoodCustomData(numIid, goodsId)))) ) {
                ImgPageSet pageSet = GsonUtil.convertJsonToObj(customDataJson, ImgPageSet.class);
                if (pageSet != null) {
                    if (imgPageSets == null) {
                        imgPageSets = new ArrayList<>();
                    }
                    imgPageSets.add(pageSet);
                }
            }
            if (ArrayUtils.isNotEmpty(imgPageSets)) {
                ImgPageSet pageSet = imgPageSets.get(0);
                ArrayList<ImgPage> pages = pageSet.getRetPageList();
                if (ArrayUtils.isNotEmpty(pages)) {
                    ImgPage pageCopy = copyPage(pages.get(0));
                    if (pageCopy != null) {
                        showPage(pageCopy, pageSet.getDpi());
                        updatePageInfo(pages);
                    }
                }
            }
            if (fromOrder) {
                if (allowBuyAgain) {
                    showBottomBar(true);
                    updateDetailType(2);
                    updateBuyBtn(true);
                    updateItemState(itemData);
                } else {
                    showBottomBar(false);
                }
            } else if (fromCard) {
                showBottomBar(true);
                updateDetailType(2);
                updateBuyBtn(false);
                updateItemState(itemData);
            }
        } else {
            // Plain entries re-read the item's page sets, which may have been filled since
            // initTemplates ran.
            imgPageSets = mallMgr.getImgPageSets(numIid);
        }
        if (imgPageSets != null) {
            ImgPageSet pageSet = imgPageSets.get(0);
            if (pageSet != null) {
                // Unlike initTemplates, a null value here keeps the previous field value instead
                // of resetting it.
                if (pageSet.getType() != null) {
                    itemType = pageSet.getType();
                }
                if (pageSet.getTlsId() != null) {
                    templateId = pageSet.getTlsId();
                }
                if (pageSet.getMaxPages() != null) {
                    maxPages = pageSet.getMaxPages();
                }
            }
            updateCustomTypeByItemType();
        }

        dataLoaded = true;
        if (ArrayUtils.isNotEmpty(imgPageSets)) {
            // The template bar is built only when there is a real choice, meaning two or more page
            // sets.
            if (imgPageSets.size() > 1) {
                initTemplateBar();
            }
        }
    }

    /**
     * On success it records the added model id, logs an analytics event, updates the cart badge,
     * and marks the goods as added so leaving does not prompt. It finishes only when the add came
     * from the quit dialog. Failures are shown only while the screen is in the foreground: network
     * errors through the shared error display, and others with the server's message.
     */
    private void onAddCartResult(Message msg) {
        Bundle extra = msg.getData();
        boolean needBack = extra.getBoolean("need_back", false);
        if (isMessageOK(msg)) {
            MallGoodsRes res = (MallGoodsRes) msg.obj;
            if(res != null){
                MallGoods goods = res.getGoods();
                if(goods != null && goods.getModelId() != null){
                    if(checkedModelIds == null){
                        checkedModelIds = new ArrayList<Long>();
                    }
                    checkedModelIds.add(goods.getModelId());
                }
                //成功，加入购物车
                AliAnalytics.logMallV3(getPageNameWithId(), "Add_Cart", res.getLogTrackInfo());
                Integer cartCount = res.getCartCount();
                if(cartCount != null){
                    updateCardTip(cartCount);
                }
            }
            cardAdded = true;
            DWCommonUtils.showTipInfo(this, R.string.str_mall_add_goods_card_already);
            if (needBack) {
                finish();
            }
        } else {
            if (!paused) {
                if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                    ConfigCommonUtils.showError(this, msg.arg1);
                } else {
                    DWCommonUtils.showError(this, getErrorInfo(msg));
                }
            }
        }
    }

    /**
     * Passes the picker's file names and dates to onSelectCloudPhotos. Null data is ignored.
     */
    private void onCloudPhotosSelected(Intent data) {
        if (data != null) {
            List<String> filePath = data.getStringArrayListExtra("file_name");
            ArrayList<String> times = data.getStringArrayListExtra("filedate");
            onSelectCloudPhotos(filePath, times);
        }
    }

    /**
     * In cart mode, the cart entry's cached custom data replaces all page sets and its first page
     * is shown. A missing numIid or gid is looked up as -1. cardPageLoaded is set whenever the
     * cart entry exists, even without data. In other modes, MallMgr's page set for the chosen
     * template is previewed, cardAdded is cleared so an unsaved edit prompts on exit, and the list
     * returns to the top.
     */
    private void onCustomizeResult() {
        MallMgr mallMgr = MallMgr.getInstance();
        if (fromCard) {
            CartGoods goods = mallMgr.getGoodInCard(goodsId);
            if(goods != null){
                if(!TextUtils.isEmpty(customDataJson = mallMgr.getCacheGoodCustomData(V.tl(goods.getNumIId(), -1), V.tl(goods.getGid(), -1)))){
                    ImgPageSet pageSet = GsonUtil.convertJsonToObj(customDataJson, ImgPageSet.class);
                    if (pageSet != null) {
                        if (imgPageSets == null) {
                            imgPageSets = new ArrayList<>();
                        } else {
                            imgPageSets.clear();
                        }
                        imgPageSets.add(pageSet);
                        ArrayList<ImgPage> pages = pageSet.getRetPageList();
                        if (pages != null && pages.size() > 0) {
                            ImgPage page = pages.get(0);
                            if (page != null) {
                                ImgPage pageCopy = copyPage(page);
                                if (pageCopy != null) {
                                    showPage(pageCopy, pageSet.getDpi());
                                    updatePageInfo(pages);
                                }
                            }
                        }
                    }
                }
                cardPageLoaded = true;
            }
        } else {
            ImgPageSet imgPageSet = mallMgr.getImgPageSet(numIid, templateId);
            if (imgPageSet != null) {
                ArrayList<ImgPage> pages = imgPageSet.getRetPageList();
                if (ArrayUtils.isNotEmpty(pages)) {
                    ImgPage page = pages.get(0);
                    if (page != null) {
                        ImgPage pageCopy = copyPage(page);
                        if (pageCopy != null) {
                            showPage(pageCopy, imgPageSet.getDpi());
                            updatePageInfo(pages);
                            cardPageLoaded = true;
                            cardAdded = false;
                            listView.setSelection(0);
                        }
                    }
                }
            }
        }

    }

    /**
     * The result's flag records whether an order was placed. In cart mode, if the cart entry no
     * longer exists afterwards, the bottom bar is hidden.
     */
    private void onOrderConfirmResult(Intent data) {
        if(data != null){
            hasOrderInCloud = data.getBooleanExtra("has_order_in_cloud", false);
        }

        if(fromCard){
            CartGoods goods = MallMgr.getInstance().getGoodInCard(goodsId);
            if(goods == null){
                showBottomBar(false);
            }
        }
    }

    /**
     * Page name reported by the base activity. getPageNameWithId uses it for the analytics events
     * here.
     */
    @Override
    public String getPageName() {
        return "Mall_MamiYin_Detail";
    }
}
