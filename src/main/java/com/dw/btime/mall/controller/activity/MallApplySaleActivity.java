/*
 * Shows the after-sale detail for one goods item in an order. onCreate requests the sale info
 * through MallMgr by goods id, and the receiver for that request passes the response to
 * showSaleInfo. showSaleInfo fills a list header (title with status icon, explanation texts,
 * record rows, goods thumbnail, countdown) and builds a flat list of consultation items for the
 * adapter. The integer applyStatus from the response drives three switches: the action labels,
 * what the left action does, and the icon beside the title. The consultation list stays empty
 * until the read row is toggled. Returns from child screens and cancel requests reload the info,
 * and needRefresh decides whether RESULT_OK is set on exit.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.afterSale.AfterSaleApply;
import com.dw.btime.dto.mall.afterSale.AfterSaleInfoRes;
import com.dw.btime.dto.mall.afterSale.ConsultationRecord;
import com.dw.btime.dto.mall.afterSale.RecordData;
import com.dw.btime.mall.R;
import com.dw.btime.mall.helper.PageViewCacheHelper;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.view.MallApplySaleListItemView;
import com.dw.btime.mall.view.MallApplySalePhotoItemView;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallReturnPhtotBaseView;
import com.dw.btime.mall.view.MallReturnTopItemView;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.router.QbbRouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own scroll listener, for the scroll state flag, and as the thumb-click listener for
 * photo rows, both in the header and in the list.
 */
public class MallApplySaleActivity extends MallOrderBaseActivity implements AbsListView.OnScrollListener, MallReturnPhtotBaseView.OnThumbClickListener {
    /**
     * Request codes for the two child screens; onActivityResult tells them apart to decide how
     * needRefresh is updated.
     */
    private static final int REQUEST_APPLY_INFO = 137;
    private static final int REQUEST_RETURN_INFO = 138;
    private TextView titleText;
    private TextView leftText;
    private TextView rightText;
    private View progressView;
    private ListView listView;
    private View emptyView;
    private SaleListAdapter adapter;

    private LinearLayout textContainer;
    private LinearLayout applyGroup;

    private long goodsId;
    private long orderId;

    /**
     * Whether the consultation list is shown; while false the adapter reports zero rows, so only
     * the header is visible.
     */
    private boolean expanded = false;

    private TextView readText;
    private View readLayout;
    private View buttonLayout;
    private MallReturnTopItemView topItemView;

    private TextView applyTitleText;

    /**
     * Avatar fit size, used by loadAvatar both for the fit-in URL and for the request's fitOut.
     */
    private int iconWidth;
    private int iconHeight;
    /**
     * Set in onPause and cleared in onResume so that error toasts from responses are suppressed
     * while the screen is in the background.
     */
    private boolean paused = false;

    /**
     * Flat rows built by bindConsultations; each itemType (0 info, 1 text record, 2 photo record,
     * 3 divider) is also the adapter view type.
     */
    private List<BaseItem> items;

    // status code delivered by the server
    private int applyStatus = 0;
    /**
     * The explanation TextView whose text held the "time%" placeholder; setApplyInfo starts the
     * countdown only when it is set.
     */
    private TextView countdownView;
    /**
     * When true, finishWithResult reports RESULT_OK; set after a successful cancel or from child
     * screen results.
     */
    private boolean needRefresh = false;
    /**
     * JSON picture list of the last photo record bound in the header, opened by onBrowser when the
     * id is -100.
     */
    private String largeViewData;

    /**
     * Help page opened by the left action for statuses 6 and 16; kept from an earlier response
     * when a later one has no URL.
     */
    private String helpUrl;

    /**
     * Whole seconds left until endDate; computed once per countdown start, then decremented by one
     * on each tick.
     */
    private long remainingSeconds;
    private Date endDate;
    /**
     * Raw explanation text containing "time%", into which each tick substitutes the formatted
     * time.
     */
    private String countdownTemplate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        iconWidth = res.getDimensionPixelSize(R.dimen.mall_return_apply_icon_width);
        iconHeight = res.getDimensionPixelSize(R.dimen.mall_return_apply_icon_height);
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_item_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_return_goods_item_height);
        // Missing extras default to 0, and that id is still sent in the requests.
        goodsId = getIntent().getLongExtra("mall_goods_id", 0);
        orderId = getIntent().getLongExtra("mall_order_id", 0);
        setContentView(R.layout.mall_applysale);
        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // Routes through finishWithResult so leaving by the title bar also reports
                // RESULT_OK when needRefresh is set.
                finishWithResult();
            }
        });
        mBaseTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                DWViewUtils.moveListViewToTop(listView);
            }
        });
        initViews();
        // The progress view covers the first load only; the info receiver hides it on success and
        // on failure, while later reloads use the wait dialog.
        setProgressVisible(true);
        MallMgr.getInstance().requestGetSaleInfo(goodsId);
        AliAnalytics.logMallV3(getPageNameWithId(), null, null);
    }

    /**
     * Picks the action labels for the current status: 2 and 3 give change/remove, 4 gives
     * enter-logistics/remove, 6 and 16 give only read-logistics (-1 hides the right text), and 7
     * to 10 hide the whole button row. Any other value leaves the row as it was.
     */
    private void viewRefresh( ) {
        switch (applyStatus) {
            case 2:
            case 3:
                setActionTexts(R.string.str_return_change_apply, R.string.str_return_remove_apply);
                break;
            case 4:
                setActionTexts(R.string.str_enter_logi_info, R.string.str_return_remove_apply);
                break;
            case 6:
            case 16:
                setActionTexts(R.string.str_read_logi_info, -1);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                setButtonVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * A non-positive string id hides that text. Any call that gets past the null check also makes
     * the button row visible, even when both texts end up hidden.
     */
    private void setActionTexts(int left, int right) {
        if (leftText == null || rightText == null) {
            return;
        }
        if (0 < left) {
            leftText.setText(left);
            leftText.setVisibility(View.VISIBLE);
        } else {
            leftText.setVisibility(View.GONE);
        }
        if (0 < right) {
            rightText.setText(right);
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.GONE);
        }
        setButtonVisible(true);
    }

    /**
     * Used for both the info response and the cancel response. The steps run in order: applyStatus
     * is updated first because bindTitle reads it for the icon and createExplanView reads it for
     * long-click copy. A null status keeps the previous value.
     */
    private void showSaleInfo(Message msg) {
        if (msg == null || msg.obj == null) {
            return;
        }
        AfterSaleInfoRes res = (AfterSaleInfoRes) msg.obj;
        if (!TextUtils.isEmpty(res.getTitle())) {
            mBaseTitleBar.setTitleText(res.getTitle());
        } else {
            mBaseTitleBar.setTitleText(R.string.str_return_apply_server);
        }
        if (res.getApplyStatus() != null) {
            applyStatus = res.getApplyStatus();
        }
        if (!TextUtils.isEmpty(res.getUrl())) {
            helpUrl = res.getUrl();
        }
        // Explanations are bound before setApplyInfo, which needs the countdownView and
        // countdownTemplate that createExplanView records.
        bindTitle(res.getExplanTitle());
        bindExplanations(res.getExplanDesList());
        bindRecords(res.getRecordDatas());
        if (topItemView != null) {
            MallGoodItem goodItem = null;
            // The top item and its thumbnail are updated only when goods are present; otherwise
            // the previous goods display stays.
            if (res.getMallGoods() != null) {
                goodItem = new MallGoodItem(res.getMallGoods(), 0, 0);
                topItemView.setInfo(goodItem);
                loadGoodsThumb(goodItem);
            }
        }
        setApplyInfo(res.getAfterSaleAppy());
        bindConsultations(res.getConsultationRecords());
        // Run last so the action labels match the status that was just stored.
        viewRefresh();
    }

    /**
     * Takes one of two paths. With an image page set, a page view cached by oid and gid is reused,
     * or one is built at thumb size and cached. With only a URL, the file items are sized to the
     * thumb and loaded into thumbTarget. With neither, nothing changes.
     */
    private void loadGoodsThumb(MallGoodItem mallGoodItem) {
        if (mallGoodItem == null) {
            return;
        }
        if (mallGoodItem.imgPageSet != null) {
            MallImgPageView view = PageViewCacheHelper.getInstance().getPageViewFromCache(mallGoodItem.oid, mallGoodItem.gid);
            if (view != null) {
                topItemView.addPageView(view);
            } else {
                view = PageViewCacheHelper.getInstance().initPageView(this, mallGoodItem.imgPageSet, mThumbWidth, mThumbHeight, mDensity, mStaticHandler);
                if (view != null) {
                    topItemView.addPageView(view);
                    PageViewCacheHelper.getInstance().addPageViewToCache(mallGoodItem.oid, mallGoodItem.gid, view);
                }
            }
        } else if (!TextUtils.isEmpty(mallGoodItem.url)) {
            // The old thumbnail is cleared first so it does not stay on screen while the new image
            // loads.
            topItemView.setThumb(null);
            List<FileItem> fileItems = mallGoodItem.getFileItemList();
            if (fileItems != null) {
                for (FileItem fileItem : fileItems) {
                    fileItem.displayWidth = mThumbWidth;
                    fileItem.displayHeight = mThumbHeight;
                }
                ImageLoaderUtil.loadImages(this, fileItems, thumbTarget);
            }
        }
    }

    /**
     * A null apply returns before stopCountdown, so a countdown from an earlier response keeps
     * ticking. Otherwise pending ticks are removed before restarting, so repeated responses never
     * leave two tick chains running.
     */
    private void setApplyInfo(AfterSaleApply apply) {
        if (apply == null) {
            return;
        }
        endDate = apply.getEndDate();
        stopCountdown();
        if (countdownView != null) {
            startCountdown();
        }
    }

    /**
     * Renders immediately and then schedules the first tick. A tick is scheduled even when no time
     * is left; that tick then decrements and stops.
     */
    private void startCountdown() {
        computeRemaining();
        updateCountdownView();
        scheduleTick();
    }

    private void stopCountdown() {
        removeMessagesOnBase(MSG_TIME_UPDATE);
    }

    /**
     * Posts a single MSG_TIME_UPDATE one second out; onTimeUpdate schedules the next one, which
     * forms a chain of one-second ticks.
     */
    private void scheduleTick() {
        sendMessageOnBase(MSG_TIME_UPDATE, 1000);
    }

    /**
     * A null endDate counts as time 0, which gives a large negative value. Integer division
     * truncates, so an end 90 500 ms away gives 90 seconds.
     */
    private void computeRemaining() {
        long millisDiff = (endDate != null ? endDate.getTime() : 0L) - System.currentTimeMillis();
        remainingSeconds = millisDiff / 1000L;
    }

    /**
     * Decrements before rendering. For example, at 1 the display shows 0 and no further tick is
     * scheduled. A value already at or below zero also stops after one tick.
     */
    @Override
    protected void onTimeUpdate() {
        remainingSeconds--;
        updateCountdownView();
        if (remainingSeconds > 0L) {
            scheduleTick();
        } else {
            stopCountdown();
        }
    }

    /**
     * Splits the seconds into days, hours, minutes and seconds. For 90 061: days 1, rest 3 661,
     * hours 1, rest 61, minutes 1, seconds 1, which gives format1. A negative total leaves every
     * unit except days at 0. When the rest divides evenly by 3 600, minutes and seconds stay 0.
     */
    private String formatRemaining() {
        long total = remainingSeconds;
        long days = total / 86400L;
        long rest = total % 86400L;
        long hours = 0L;
        long minutes = 0L;
        long seconds = 0L;
        if (rest > 0L) {
            hours = rest / 3600L;
            rest %= 3600L;
            if (rest > 0L) {
                minutes = rest / 60L;
                seconds = rest % 60L;
                if (seconds <= 0L) {
                    seconds = 0L;
                }
            }
        }
        // Chooses the format by the largest nonzero unit. For 59 seconds, days, hours and minutes
        // are all 0, so format4 shows only the seconds.
        if (days > 0L) {
            return getResources().getString(R.string.str_return_time_conut_format1, days, hours, minutes, seconds);
        } else if (hours > 0L) {
            return getResources().getString(R.string.str_return_time_conut_format2, hours, minutes, seconds);
        } else if (minutes > 0L) {
            return getResources().getString(R.string.str_return_time_conut_format3, minutes, seconds);
        } else {
            return getResources().getString(R.string.str_return_time_conut_format4, seconds);
        }
    }

    /**
     * Replaces the "time%" placeholder with the formatted time and colours that range. The start
     * index comes from the template and the length from the time text. For example, "Ship within
     * time%" with "01:02" colours indices 12 to 17. Returns null when there is no template or no
     * placeholder, and an exception also leaves null.
     */
    private SpannableString buildCountdownText() {
        String timeTextStr = formatRemaining();
        if (TextUtils.isEmpty(timeTextStr)) {
            return null;
        }
        String countdownTextStr = countdownTemplate;
        if (TextUtils.isEmpty(countdownTextStr) || !countdownTextStr.contains("time%")) {
            return null;
        }
        SpannableString spannableString = null;
        try {
            int startIndex = countdownTemplate.indexOf("time%");
            int endIndex = timeTextStr.length();
            String textStr = countdownTextStr.replace("time%", timeTextStr);
            spannableString = new SpannableString(textStr);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price_color)), startIndex, startIndex + endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * A null text leaves the previous countdown text on screen.
     */
    private void updateCountdownView() {
        SpannableString countdownText = buildCountdownText();
        if (countdownView != null && countdownText != null) {
            countdownView.setText(countdownText);
        }
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        listView = (ListView) findViewById(R.id.list);
        // The image loader pauses while the list scrolls; this activity is also passed to the
        // listener.
        listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // The header is built after listView is found because initHeader adds the header to it.
        initHeader();
    }

    @Override
    protected void setEmptyVisible(boolean needToast, boolean initialVisible) {
        // Shows the "no relative info" message; the info receiver calls this with both flags set
        // on failure.
        DWViewUtils.setEmptyViewVisible(emptyView, MallApplySaleActivity.this, needToast, initialVisible, getResources().getString(R.string.str_return_no_relative_info));
    }

    /**
     * The header is inflated without a parent and added here, before bindConsultations attaches
     * the adapter. Every header view field is assigned here, and the bind methods depend on those
     * fields.
     */
    private void initHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View head = inflater.inflate(R.layout.mall_applysale_head, null);
        textContainer = (LinearLayout) head.findViewById(R.id.viewgroup);
        applyGroup = (LinearLayout) head.findViewById(R.id.apply_group);
        titleText = (TextView) head.findViewById(R.id.title_tv);
        leftText = (TextView) head.findViewById(R.id.left_tv);
        rightText = (TextView) head.findViewById(R.id.right_tv);
        applyTitleText = (TextView) head.findViewById(R.id.apply_title);
        readText = (TextView) head.findViewById(R.id.read_tv);
        readLayout = head.findViewById(R.id.read_ll);
        buttonLayout = head.findViewById(R.id.ll_btn);
        topItemView = (MallReturnTopItemView) head.findViewById(R.id.top_item);
        // expanded starts false, so the arrow starts pointing down.
        updateReadToggle();
        listView.addHeaderView(head);

        readLayout.setOnClickListener(this::onReadToggle);
        leftText.setOnClickListener(this::onApplyClick);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCancel();
            }
        });
    }

    /**
     * Flips expanded, then refreshes the adapter so getCount switches between 0 and the full size.
     * It scrolls to the rows when expanding and updates the arrow to match.
     */
    private void onReadToggle(View view) {
        expanded = !expanded;
        notifyListChanged();
        updateEmptyView(expanded);
        updateReadToggle();
    }

    private void onApplyClick(View view) {
        runApplyAction();
    }

    /**
     * Mirrors the label mapping in viewRefresh. Statuses 2 and 3 open the return entry, 4 opens
     * logistics entry, 6 and 16 open the help page, and 7 to 10 hide the buttons.
     */
    private void runApplyAction() {
        switch (applyStatus) {
            case 2:
            case 3:
                openReturnEnter();
                break;
            case 4:
                openApplyInfoEnter();
                break;
            case 6:
            case 16:
                openHelpUrl();
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                setButtonVisible(false);
                break;
            default:
                break;
        }
    }

    private void openReturnEnter() {
        // The result comes back under REQUEST_RETURN_INFO, where its extra decides needRefresh.
        MallApplyReturnEnterActivity.start(this, goodsId, orderId, true, REQUEST_RETURN_INFO);
    }

    /**
     * Does nothing when no help URL has arrived yet.
     */
    private void openHelpUrl() {
        if (!TextUtils.isEmpty(helpUrl)) {
            Intent intent = QbbRouter.with(this)
                    .build("qbb6url://help")
                    .forIntent();
            intent.putExtra("webview_url", helpUrl);
            intent.putExtra("webview_action", 1011);
            startActivity(intent);
        }
    }

    /**
     * Only the positive button sends the cancel request; the negative one just closes the dialog.
     */
    private void confirmCancel() {

        DWDialog.showCommonDialog(this, R.string.str_prompt
                , R.string.str_return_cancel_apply_tip
                , R.layout.bt_custom_hdialog
                , true
                , R.string.str_confirm
                , R.string.str_cancel
                , new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        requestCancel();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void requestCancel() {
        // The cancel receiver hides the wait dialog on both success and failure.
        showWaitDialog();
        MallMgr.getInstance().requestCancelSaleAfter(goodsId, orderId);
    }

    private void openApplyInfoEnter() {
        Intent intent = new Intent(MallApplySaleActivity.this, MallApplyInfoEnterActivity.class);
        intent.putExtra("mall_goods_id", goodsId);
        intent.putExtra("mall_order_id", orderId);
        // Any RESULT_OK from this screen marks needRefresh and reloads the info.
        startActivityForResult(intent, REQUEST_APPLY_INFO);
    }

    private void notifyListChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only when expanding, this places list position 1, the first row after the single header, at
     * an offset equal to the read row height plus the line height from the top.
     */
    private void updateEmptyView(boolean delay) {
        if (delay) {
            if (listView != null) {
                int top = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_readtv_height);
                int height = top + getResources().getDimensionPixelSize(R.dimen.mall_apply_sale_read_line_height);
                listView.setSelectionFromTop(1, height);
            }
        }
    }

    private void updateReadToggle() {
        if (readText != null) {
            Drawable drawable = null;
            if (expanded) {
                drawable = getResources().getDrawable(R.drawable.ic_mall_applysale_read_pull_up);
            } else {
                drawable = getResources().getDrawable(R.drawable.ic_mall_applysale_read_pull_down);
            }
            if (drawable != null) {
                // setCompoundDrawables uses the drawable's bounds as given, so the bounds are set
                // to the intrinsic minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                readText.setCompoundDrawables(null, null, drawable, null);
                readText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.mall_return_apply_readtv_drawable_padding));
            }
        }
    }

    /**
     * An empty title clears the text rather than keeping the old one. Hiding the empty view here
     * undoes a failure state from an earlier request.
     */
    private void bindTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            titleText.setText("");
        }
        updateStatusIcon();
        applyTitleText.setText(R.string.str_return_apply_sale_after_goods);
        setEmptyVisible(false, false);
    }

    /**
     * Chooses the icon by status: success for 2, 4, 6, 7, 8 and 16, reject for 3, and cancel for 9
     * and 10. Any other status removes the icon.
     */
    private void updateStatusIcon() {
        if (titleText == null) {
            return;
        }
        Drawable leftDrawable = null;
        switch (applyStatus) {
            case 2:
            case 4:
            case 6:
            case 7:
            case 8:
            case 16:
                leftDrawable = getResources().getDrawable(R.drawable.ic_mall_apply_sale_success);
                break;
            case 3:
                leftDrawable = getResources().getDrawable(R.drawable.ic_mall_apply_sale_reject);
                break;
            case 9:
            case 10:
                leftDrawable = getResources().getDrawable(R.drawable.ic_mall_apply_sale_cancel);
                break;
            default:
                leftDrawable = null;
                break;
        }
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        }
        titleText.setCompoundDrawables(leftDrawable, null, null, null);
    }

    /**
     * A null or empty list keeps the previous explanation views. Margins depend on the list index,
     * so if entry 0 is blank, the first view that is shown still gets the regular top margin.
     */
    private void bindExplanations(List<String> explanList) {
        if (explanList != null && !explanList.isEmpty() && textContainer != null) {
            textContainer.removeAllViews();
            int topMargin = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_head_top_text_item_margin_top);

            for (int i = 0; i < explanList.size(); i++) {
                String explan = explanList.get(i);
                if (!TextUtils.isEmpty(explan)) {
                    View explanView = createExplanView(explan);
                    if (explanView != null) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (i == 0) {
                            layoutParams.topMargin = 0;
                            textContainer.addView(explanView, layoutParams);
                        } else {
                            layoutParams.topMargin = topMargin;
                            textContainer.addView(explanView, layoutParams);
                        }
                    }
                }
            }
        }
    }

    /**
     * The text containing the placeholder becomes the countdown target. Until the first update, it
     * shows the trimmed template with "time%" still in it. Other texts get long-press copy only
     * while the status is 4.
     */
    private View createExplanView(String explan) {
        if (TextUtils.isEmpty(explan)) {
            return null;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.mall_applysale_head_top_text_item, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(explan.trim());
        if (explan.contains("time%")) {
            countdownView = textView;
            countdownTemplate = explan;
        } else {
            if (applyStatus == 4) {
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showCopyDialog(explan);
                        return true;
                    }
                });
            }
        }
        return view;
    }

    /**
     * The values array is in the same order as the types, copy then cancel. The tip appears only
     * when setting the clipboard succeeds.
     */
    private void showCopyDialog(final String explan) {
        final String[] values = new String[2];
        values[0] = getResources().getString(R.string.str_copy);
        values[1] = getResources().getString(R.string.str_cancel);

        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_COPY, IListDialogConst.S_TYPE_CANCEL)
                .withValues(values)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_COPY) {
                    if (ClipboardUtils.setText(MallApplySaleActivity.this, explan)) {
                        DWCommonUtils.showTipInfo(MallApplySaleActivity.this, R.string.str_article_copy);
                    }
                }
            }
        });
    }

    /**
     * A null or empty list keeps the old rows. type is declared outside the loop, so a record with
     * a null type inherits the previous record's type. Type 1 with an empty or unparsable list
     * becomes a "no evidence" text row. Margins depend on the list index, so a skipped first
     * record leaves no zero-margin row.
     */
    private void bindRecords(List<RecordData> values) {
        if (values != null && !values.isEmpty()) {
            if (applyGroup == null) {
                return;
            }
            applyGroup.removeAllViews();
            int topMargin = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_offset_marginT);
            int topMargin1 = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_offset_marginT1);
            int bottomMargin = getResources().getDimensionPixelSize(R.dimen.mall_return_apply_info_offset_marginB);
            int type = 0;
            for (int i = 0; i < values.size(); i++) {
                View recordView = null;
                RecordData recordData = values.get(i);
                if (recordData == null || TextUtils.isEmpty(recordData.getName())) {
                    continue;
                }
                if (recordData.getType() != null) {
                    type = recordData.getType();
                }
                boolean isPhoto = false;
                String text = recordData.getData();
                // type 1 carries a json list of pictures
                if (type == 1) {
                    isPhoto = true;
                    if (TextUtils.isEmpty(recordData.getData()) || isEmptyFileList(recordData.getData())) {
                        isPhoto = false;
                        text = getResources().getString(R.string.str_return_evidence_none) ;
                    }
                }
                // Returns null for an empty value, such as a text record with no data, and that
                // record is then skipped.
                recordView = createRecordView(recordData.getName(), text, isPhoto);

                if (recordView != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (i == 0) {
                        layoutParams.topMargin = 0;
                        layoutParams.bottomMargin = 0;
                    } else {
                        if (isPhoto) {
                            layoutParams.topMargin = topMargin1;
                            layoutParams.bottomMargin = bottomMargin;
                        } else {
                            layoutParams.topMargin = topMargin;
                            layoutParams.bottomMargin = 0;
                        }
                    }
                    applyGroup.addView(recordView, layoutParams);
                }
            }
        }
    }

    /**
     * Photo rows get the id -100, which makes onBrowser open largeViewData. Each photo row
     * overwrites that field, so the last photo record bound is the one opened.
     */
    private View createRecordView(String name, String value, boolean isPhoto) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return null;
        }
        View view = null;
        // 需要展示大图
        if (isPhoto) {
            MallApplySalePhotoItemView photoView = (MallApplySalePhotoItemView) LayoutInflater.from(this).inflate(R.layout.mall_applysale_info_photo_item, null);
            photoView.setInfo(name, value, -100);
            photoView.setOnThumbClickListener(this);
            view = photoView;
            largeViewData = value;
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.mall_applysale_head_goods_info_text_item, null);
            TextView keyView = (TextView) view.findViewById(R.id.key);
            keyView.setText(name.trim());
            TextView valueView = (TextView) view.findViewById(R.id.value);
            valueView.setText(value.trim());
            adjustKeyWidth(keyView, name);
        }
        return view;
    }

    /**
     * Widens keys that are narrower than a reference string to that width plus padding, so that
     * values line up. Wider keys drop their min and max limits. Widths are measured with a new
     * paint that has only the text size set.
     */
    private void adjustKeyWidth(TextView keyView, String name){
        if (keyView == null || TextUtils.isEmpty(name)) {
            return;
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(keyView.getTextSize());
        int nameWidth = (int) textPaint.measureText(name);
        int targetPx = (int) textPaint.measureText(getResources().getString(R.string.str_text_width_help_text));
        if (nameWidth < targetPx) {
            keyView.setWidth(targetPx + getResources().getDimensionPixelSize(R.dimen.mall_return_apply_text_item_text_padding));
        } else {
            keyView.setMinWidth(0);
            keyView.setMaxWidth(Integer.MAX_VALUE);
        }
    }

    /**
     * Changes visibility only when it differs from the current state; hiding uses GONE, so the row
     * takes no space.
     */
    private void setButtonVisible(boolean visible) {
        if (buttonLayout == null) {
            return;
        }
        int visibility = buttonLayout.getVisibility();
        if (visible) {
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                buttonLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                buttonLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            int visibility = progressView.getVisibility();
            if (visible) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * For each consultation it adds an InfoItem (type 0), then one RecordItem per named data entry
     * (type 2 for a non-empty picture list, otherwise type 1), then a divider. Two records with
     * one text entry each give Info, Text, Divider, Info, Text, Divider(last). A null list still
     * installs an empty adapter.
     */
    private void bindConsultations(List<ConsultationRecord> values) {
        List<BaseItem> items = new ArrayList<>();
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                ConsultationRecord consultationRecord = values.get(i);
                if (consultationRecord == null) {
                    continue;
                }
                long recordId = 0;
                if (consultationRecord.getId() != null) {
                    recordId = consultationRecord.getId();
                }
                InfoItem infoItem = new InfoItem(0, consultationRecord.getRecordTime(), consultationRecord.getRecordDes(), consultationRecord.getUserName(), consultationRecord.getAvatar(), recordId);
                items.add(infoItem);
                List<RecordData> recordDatas = consultationRecord.getRecordDatas();
                if (recordDatas != null && !recordDatas.isEmpty()) {
                    // The type is reset for each consultation, but within one it carries over to
                    // entries whose type is null.
                    int type = 0;
                    for (RecordData recordData : recordDatas) {
                        if (recordData == null || TextUtils.isEmpty(recordData.getName())) {
                            continue;
                        }
                        if (recordData.getType() != null) {
                            type = recordData.getType();
                        }
                        if (1 == type) {
                            if (!TextUtils.isEmpty(recordData.getData()) && !isEmptyFileList(recordData.getData())) {
                                RecordItem recordItem = new RecordItem(2, true, recordData.getName(), recordData.getData(), recordId);
                                items.add(recordItem);
                            } else {
                                RecordItem recordItem = new RecordItem(1, true, recordData.getName(), getResources().getString(R.string.str_return_evidence_none), recordId);
                                items.add(recordItem);
                            }
                        } else {
                            RecordItem recordItem = new RecordItem(1, true, recordData.getName(), recordData.getData(), recordId);
                            items.add(recordItem);
                        }
                    }
                }
                // Only the final consultation's divider is marked last, and its line is hidden.
                DividerItem2 divider = new DividerItem2(3, i == values.size() - 1);
                items.add(divider);
            }
        }
        this.items = items;
        // The adapter is created once and reads this.items directly, so later calls only need
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new SaleListAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A blank string, a parse failure or an empty array all count as empty, so the caller shows
     * "no evidence" instead of a photo row.
     */
    private boolean isEmptyFileList(String data) {
        if (TextUtils.isEmpty(data)) {
            return true;
        }
        List<FileData> files = null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<FileData>>() {
        }.getType();
        try {
            files = gson.fromJson(data, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files == null || files.isEmpty();
    }

    @Override
    public void onPhotoAdd() {
        // do nothing
    }

    private void finishWithResult() {
        // Without needRefresh, no result is set before finishing.
        if (needRefresh) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes through finishWithResult; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // This response serves both the first load, which shows the progress view, and later
        // reloads, which show the wait dialog, so both are hidden. On failure the empty view is
        // shown, and the error toast only while not paused.
        registerMessageReceiver("/mall/v4/afterSale/apply/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    showSaleInfo(msg);
                } else {
                    setEmptyVisible(true, true);
                    if(!paused){
                        ConfigCommonUtils.showError(MallApplySaleActivity.this, msg.arg1);
                    }
                }
            }
        });
        // A successful cancel response is rendered through showSaleInfo as an AfterSaleInfoRes,
        // and it also marks needRefresh.
        registerMessageReceiver("/mall/v4/afterSale/user/apply/cancel", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    showSaleInfo(msg);
                    needRefresh = true;
                } else {
                    if(!paused){
                        ConfigCommonUtils.showError(MallApplySaleActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_APPLY_INFO) {
            needRefresh = true;
            showWaitDialog();
            MallMgr.getInstance().requestGetSaleInfo(goodsId);
        } else if (requestCode == REQUEST_RETURN_INFO) {
            if (data != null) {
                needRefresh = data.getBooleanExtra("need_update_after_status_changed", false);
            }
            showWaitDialog();
            MallMgr.getInstance().requestGetSaleInfo(goodsId);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onBrowser(int position, long id) {

        if (id == -100) {
            showLargeView(largeViewData, position);
        } else {
            showLargeViewById(position, id);
        }
    }

    /**
     * Uses the first type-2 row with that record id and stops there even if that row is off
     * screen. Adapter index i maps to child i minus the first visible position plus the header
     * count. With 1 header and first visible position 3, index 4 is child 2.
     */
    private void showLargeViewById(int position, long id) {
        if (items == null || listView == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem baseItem = items.get(i);
            if (baseItem != null && baseItem.itemType == 2) {
                RecordItem infoRecord = (RecordItem) baseItem;
                if (id == infoRecord.recordId) {
                    int firstVisibleItemPosition = listView.getFirstVisiblePosition();
                    int count = listView.getChildCount();
                    int headerViewCount = listView.getHeaderViewsCount();
                    int visibleFirst = firstVisibleItemPosition - headerViewCount;
                    if (i >= visibleFirst && i < visibleFirst + count) {
                        View view = listView.getChildAt(i - firstVisibleItemPosition + headerViewCount);
                        if (view instanceof MallApplySalePhotoItemView) {
                            showLargeView(infoRecord.value, position);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Parses the JSON picture list and passes at most 5 files, each re-serialised to its own JSON,
     * skipping null entries. The clicked position becomes the starting page. A parse failure or a
     * null router intent opens nothing.
     */
    private void showLargeView(String value, int position) {

        if (TextUtils.isEmpty(value)) {
            return;
        }

        Intent intent = QbbRouter.with(MallApplySaleActivity.this).build("qbb6url://app/largeView/base").forIntent();
        if (intent == null) {
            return;
        }
        LargeViewParams params = null;
        if (!TextUtils.isEmpty(value)) {
            List<FileData> files = null;
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<List<FileData>>() {
            }.getType();

            try {
                files = gson.fromJson(value, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (files != null) {
                int len = Math.min(5, files.size());
                ArrayList<LargeViewParam> largeViews = new ArrayList<>(len);
                for (int i = 0; i < len; i++) {
                    FileData fileData = files.get(i);
                    if (fileData != null) {
                        LargeViewParam param = new LargeViewParam();
                        param.gsonData = GsonUtil.createGson().toJson(fileData);
                        largeViews.add(param);
                    }
                }
                params = new LargeViewParams(largeViews);
            }
        }
        if (params != null) {
            intent.putExtra("position", position);
            intent.putExtra("extra_large_view_params", params);
            startActivity(intent);
        }
    }

    /**
     * Serves rows only while expanded is true. The four view types match itemType 0 to 3, so
     * recycled views always come from the same row kind.
     */
    private class SaleListAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getCount() {
            return expanded && items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            if (expanded && items != null && position >= 0 && position < items.size()) {
                item = items.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; stable ids are not relied on.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The cast needs a non-null item, which holds for positions below getCount.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        /**
         * Recycled views keep the padding and holder set when they were inflated. Only text rows
         * carry a holder, and an unknown itemType yields a null view.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);

            if (item == null) {
                return null;
            }
            Resources res = getResources();
            int padding = res.getDimensionPixelSize(R.dimen.mall_return_apply_info_photo_margin);
            int paddingT = res.getDimensionPixelSize(R.dimen.mall_return_apply_info_offset_marginT);
            int paddingT1 = res.getDimensionPixelSize(R.dimen.mall_return_apply_info_offset_marginT1);
            int paddingB = res.getDimensionPixelSize(R.dimen.mall_return_apply_info_offset_marginB);

            if (view == null) {
                if (item.itemType == 0) {
                    view = LayoutInflater.from(MallApplySaleActivity.this).inflate(R.layout.mall_applysale_list_item, parent, false);
                } else if (item.itemType == 1) {
                    view = LayoutInflater.from(MallApplySaleActivity.this).inflate(R.layout.mall_applysale_head_goods_info_text_item, parent, false);
                    view.setPadding(padding, paddingT, padding, 0);
                    KeyValueHolder holder = new KeyValueHolder();
                    holder.keyView = (TextView) view.findViewById(R.id.key);
                    holder.valueView = (TextView) view.findViewById(R.id.value);
                    view.setTag(holder);
                } else if (item.itemType == 2) {
                    view = LayoutInflater.from(MallApplySaleActivity.this).inflate(R.layout.mall_applysale_info_photo_item, parent, false);
                    view.setPadding(padding, paddingT1, padding, paddingB);
                } else if (item.itemType == 3) {
                    view = LayoutInflater.from(MallApplySaleActivity.this).inflate(R.layout.mall_applysale_list_divider, parent, false);
                } else {
                    view = null;
                }
            }
            if (view != null) {
                if (item.itemType == 0) {
                    InfoItem infoItem = (InfoItem) item;
                    try {
                        ((MallApplySaleListItemView) view).setInfo(infoItem);
                        ((MallApplySaleListItemView) view).setAvatar(null);
                        // The avatar is cleared just above this call so a recycled row never shows
                        // the previous person's avatar while the new one loads; the row view
                        // itself is the load target.
                        loadAvatar(infoItem, ((MallApplySaleListItemView) view));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.itemType == 1) {
                    RecordItem recordItem = (RecordItem) item;
                    KeyValueHolder holder = (KeyValueHolder) view.getTag();
                    if (holder != null) {
                        if (!TextUtils.isEmpty(recordItem.name)) {
                            holder.keyView.setText(recordItem.name.trim());
                            adjustKeyWidth(holder.keyView, recordItem.name.trim());
                        } else {
                            holder.keyView.setText("");
                        }
                        if (!TextUtils.isEmpty(recordItem.value)) {
                            holder.valueView.setText(recordItem.value.trim());
                        } else {
                            holder.valueView.setText("");
                        }
                    }
                } else if (item.itemType == 2) {
                    RecordItem recordItem = (RecordItem) item;
                    MallApplySalePhotoItemView photoItemView = (MallApplySalePhotoItemView) view;
                    photoItemView.setInfo(recordItem.name, recordItem.value, recordItem.recordId);
                    photoItemView.setOnThumbClickListener(MallApplySaleActivity.this);
                } else if (item.itemType == 3) {
                    DividerItem2 dividerItem = (DividerItem2) item;
                    ImageView line = (ImageView) view.findViewById(R.id.line);
                    // Hides the line after the final consultation so the list does not end with a
                    // divider.
                    if (dividerItem.isLast) {
                        line.setVisibility(View.GONE);
                    } else {
                        line.setVisibility(View.VISIBLE);
                    }
                }
            }
            return view;
        }
    }

    /**
     * Local paths become FileData, and a fit-in URL pair gives the load path and cache path.
     * Remote URLs load directly with no cache path. An empty avatar or a failed FileData loads
     * "null" into the target. Each call stores a fresh request tag and the cache path on the item.
     */
    private void loadAvatar(InfoItem item, ITarget<Drawable> target) {
        if (item == null) {
            return;
        }
        RequestManager imageMgr = SimpleImageLoader.with(this);
        String imagePath = item.avatar;

        if (!TextUtils.isEmpty(imagePath)) {
            String loadPath = null;
            String cachedPath = null;
            if (!FileItem.isUrlRes(imagePath)) {
                FileData fileData = FileDataUtils.createFileData(imagePath);
                if (fileData == null) {
                    imageMgr.load("null").into(target);
                    return;
                }
                final String[] imagePaths = DWImageUrlUtil.getFitinImageUrl(fileData, iconWidth, iconHeight, true);
                if (imagePaths != null) {
                    loadPath = imagePaths[0];
                    cachedPath = imagePaths[1];
                }
            } else {
                loadPath = imagePath;
            }
            item.cachedFile = cachedPath;
            item.requestTag = RequestManager.generateRequestTag();
            CustomOriginalCacheInterceptor customOriginalCacheInterceptor = new CustomOriginalCacheInterceptor(item.cachedFile);
            Request2 request2 = imageMgr.load(loadPath);
            request2.setRequestTag(item.requestTag);
            request2.addCacheInterceptor(customOriginalCacheInterceptor)
                    .fitOut(iconWidth, iconHeight)
                    .into(target);
        } else {
            imageMgr.load("null").into(target);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and fling both set the base class's mIsScroll, and idle clears it.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
            default:
                break;
        }
    }

    /**
     * Caches the key and value views of text rows to avoid repeated findViewById calls.
     */
    static class KeyValueHolder {
        TextView keyView;
        TextView valueView;
    }

    /**
     * A record row: type 1 for text or 2 for pictures, where value is the text or the JSON list.
     * recordId is the owning consultation's id, and onBrowser matches on it.
     */
    static class RecordItem extends BaseItem {
        public boolean enabled;
        public String name;
        public String value;
        public long recordId;

        RecordItem(int type, boolean enabled, String name, String value, long recordId) {
            super(type);
            this.enabled = enabled;
            this.name = name;
            this.value = value;
            this.recordId = recordId;
        }
    }

    /**
     * isLast marks the divider after the final consultation, whose line getView hides.
     */
    static class DividerItem2 extends BaseItem {
        public boolean isLast;

        DividerItem2(int type, boolean isLast) {
            super(type);
            this.isLast = isLast;
        }
    }

    /**
     * The header row of one consultation. recodId holds the consultation id, while cachedFile and
     * requestTag are filled in by loadAvatar.
     */
    public static class InfoItem extends BaseItem {
        public Date recordTime;
        public String recordDes;
        public String userName;
        public String avatar;
        public int loadState;
        public String cachedFile;
        public int requestTag;
        public long recodId;
        public Object loadTag;

        InfoItem(int type, Date recordTime, String recordDes, String userName, String avatar, long recordId) {
            super(type);
            this.recordTime = recordTime;
            this.recordDes = recordDes;
            this.userName = userName;
            this.avatar = avatar;
            this.recodId = recordId;
        }
    }

    /**
     * The result code is ignored; every delivered drawable, including null, goes to the header's
     * top item.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int code) {
            setThumbDrawable(resource, code);
        }

        public void setThumbDrawable(Drawable d, int code) {
            if (topItemView != null) {
                topItemView.setThumb(d);
            }
        }
    };

    @Override
    public String getPageName() {
        return "Mall_After_Sale_Detail";
    }
}
