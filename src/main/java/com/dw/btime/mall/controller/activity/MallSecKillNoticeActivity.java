/*
 * Shows the user's flash-sale ("秒杀") reminder list as two sections, items on sale now and items
 * coming up, and lets the user turn a reminder on or off for each item. requestRemindList asks
 * MallMgr for the list, and the "/mall/sale/seckill/remind/list/get" receiver passes the response
 * to showNotices. showNotices flattens both sections into mItems as title, item and spacer rows,
 * which NoticeAdapter renders by itemType. Toggling a reminder goes through onNotice to MallMgr.
 * The "/mall/sale/seckill/item/remind/set" receiver then patches the matching row in place through
 * updateRemindState. Row animations are replayed after loads, after a jump to the top and whenever
 * scrolling stops.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.dw.btime.dto.mall.sale.SaleSeckillRemindListRes;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallSecKillUIItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.mall.view.MallSecKillNoticeItemView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 秒杀预告
 */
public class MallSecKillNoticeActivity extends BTListBaseActivity implements
        MallSecKillNoticeItemView.OnHandleSecKillListener {
    /**
     * Created on the first successful list response and reused afterwards; it stays null until
     * then, so the click handler and updateRemindState check it before use.
     */
    private NoticeAdapter adapter;
    /**
     * True between onPause and onResume; while it is set, the remind-set receiver still updates
     * the rows but shows no toast or error.
     */
    private boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_refresh_list_title_v1);
        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mBaseTitleBar.setTitleText(R.string.str_mall_seckill_my_notice);
        mBaseTitleBar.setOnLeftItemClickListener(v -> onLeftItemClick(v));
        mBaseTitleBar.setOnDoubleClickTitleListener(v -> onTitleDoubleClick(v));

        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setNeedRefreshTop(true);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setHeaderDividersEnabled(false);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        if (MallSecKillNoticeActivity.this.adapter == null) {
                            return;
                        }
                        if (MallSecKillNoticeActivity.this.mListView == null) {
                            return;
                        }
                        // ListView positions count header views, so the header count is subtracted
                        // to get an index into mItems; with one header, position 3 maps to index
                        // 2.
                        int pos = position - MallSecKillNoticeActivity.this
                                .mListView.getHeaderViewsCount();
                        if (pos < 0 || pos >= MallSecKillNoticeActivity.this.adapter.getCount()) {
                            return;
                        }
                        BaseItem baseItem = (BaseItem) MallSecKillNoticeActivity.this.adapter
                                .getItem(pos);
                        if (baseItem == null) {
                            return;
                        }
                        // Only flash-sale rows (type 0) respond to a click: the item's url is
                        // opened and the click is logged with its tracking info, while title (2)
                        // and spacer (1) rows are ignored.
                        if (baseItem.itemType == 0) {
                            MallSecKillUIItem item = (MallSecKillUIItem) baseItem;
                            MallSecKillNoticeActivity.this.onQbb6Click(item.url, item.schItemId,
                                    item.numIId, item.logTrackInfoV2);
                            MallSecKillNoticeActivity.this.logClick(item.logTrackInfoV2);
                        }
                    }
                });
        // This shows the loading state and requests the remind list; the result
        // arrives on the "/mall/sale/seckill/remind/list/get" receiver.
        requestRemindList();
    }

    private void onLeftItemClick(View v) {
        back();
    }

    private void onTitleDoubleClick(View v) {
        scrollToTopAndAnimate();
    }

    private void requestRemindList() {
        // State 1 marks the first load; the list receiver resets the state to 0 on every response.
        setState(1, false, true, true);
        MallMgr.getInstance().requestSecKillRemindListGet();
    }

    private void back() {
        finish();
    }

    private void scrollToTopAndAnimate() {
        // After jumping to the top, the animation replay is scheduled so the rows that become
        // visible animate.
        DWViewUtils.moveListViewToTop(mListView);
        scheduleAnim();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // While the list is scrolling, animations and file loading wait; onScrollStateChanged
        // plays the animations once scrolling goes idle.
        if (!mIsScroll) {
            scheduleAnim();
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    private void showNotices(String onSaleTitle, List<SaleSeckillItem> onSaleItems,
                             String forSaleTitle, List<SaleSeckillItem> forSaleItems) {
        // The whole row list is rebuilt on each call, in the order [on-sale title, on-sale items…,
        // spacer, upcoming title, upcoming items…].
        List<BaseItem> items = new ArrayList<>();
        // Both raw lists are handed to the router provider's "checkAlarm" method before any rows
        // are built.
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null,
                "checkAlarm", Void.class, onSaleItems, forSaleItems);
        if (onSaleItems != null) {
            TitleItem2 titleItem2;
            // An empty server title falls back to a local string; the title row is added even when
            // the section has no items.
            if (!TextUtils.isEmpty(onSaleTitle)) {
                titleItem2 = new TitleItem2(2, onSaleTitle, true);
                items.add(titleItem2);
            } else {
                titleItem2 = new TitleItem2(2, getResources()
                        .getString(R.string.str_mall_seckill_title_remind1), true);
                items.add(titleItem2);
            }
            int count = 0;
            // Null entries are skipped and not counted, so the header shows the number of real
            // items; [a, null, b] gives count 2.
            for (int index = 0; index < onSaleItems.size(); index++) {
                SaleSeckillItem item = onSaleItems.get(index);
                if (item == null) continue;
                count++;
                MallSecKillUIItem uiItem = new MallSecKillUIItem(0, item);
                // needBottom is true for every row except the one at the list's last index; for
                // [a, b, c], a and b get true and c gets false.
                if (index != onSaleItems.size() - 1) {
                    uiItem.needBottom = true;
                } else {
                    uiItem.needBottom = false;
                }
                items.add(uiItem);
            }
            titleItem2.count = count;
        }
        if (forSaleItems != null) {
            // The spacer (type 1) goes only between sections. It is added whenever onSaleItems was
            // non-null, because that section always adds at least its title.
            if (!items.isEmpty()) {
                BaseItem item = new BaseItem(1);
                items.add(item);
            }
            TitleItem2 titleItem2;
            if (!TextUtils.isEmpty(forSaleTitle)) {
                titleItem2 = new TitleItem2(2, forSaleTitle, false);
                items.add(titleItem2);
            } else {
                titleItem2 = new TitleItem2(2, getResources()
                        .getString(R.string.str_mall_seckill_title_remind2), false);
                items.add(titleItem2);
            }
            int count = 0;
            for (int index = 0; index < forSaleItems.size(); index++) {
                SaleSeckillItem item = forSaleItems.get(index);
                if (item == null) continue;
                count++;
                MallSecKillUIItem uiItem = new MallSecKillUIItem(0, item);
                items.add(uiItem);
                if (index != forSaleItems.size() - 1) {
                    uiItem.needBottom = true;
                } else {
                    uiItem.needBottom = false;
                }
            }
            titleItem2.count = count;
        }
        // The adapter reads mItems directly, so the new list must be assigned before the adapter
        // is notified or created.
        mItems = items;

        stopFileLoad();
        // A title row exists for each non-null list, so the empty view appears only when both
        // lists are null; a section with zero items still shows its title with count 0.
        setEmptyVisible(ArrayUtils.isEmpty(mItems), false, getResources().getString(
                R.string.str_mall_seckill_no_notice));
        // The first result creates and attaches the adapter; later results only notify it.
        if (adapter == null) {
            adapter = new NoticeAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        scheduleAnim();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/sale/seckill/remind/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // The state goes back to 0 on success and on failure alike, which lets
                        // onDoRefresh accept the next pull.
                        setState(0, false, false, true);
                        if (BaseActivity.isMessageOK(msg)) {
                            SaleSeckillRemindListRes res = (SaleSeckillRemindListRes) msg.obj;
                            if (res != null) {
                                showNotices(res.getOnSaleTitle(), res.getOnSaleList(),
                                        res.getForSaleTitle(), res.getForSaleList());
                            }
                        } else {
                            // On failure, rows already loaded stay on screen; the empty/error view
                            // appears only if nothing was ever loaded.
                            if ((mItems == null || mItems.isEmpty())) {
                                setEmptyVisible(true, true, null);
                            }
                        }
                    }
                });
        registerMessageReceiver("/mall/sale/seckill/item/remind/set",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        setState(0, false, false, true);
                        // Closes the waiting dialog that onNotice opened.
                        hideBTWaittingDialog();
                        if (BaseActivity.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            // The item id and its new reminder flag come in the message bundle,
                            // defaulting to 0 and false when absent.
                            long schItemId = bundle.getLong("id", 0L);
                            boolean withRemind = bundle.getBoolean("mall_seckill_remind", false);
                            // Feedback is shown only in the foreground, but updateRemindState
                            // below always runs, so the list is correct when the user returns.
                            if (!paused) {
                                if (withRemind) {
                                    MallUtils.showSecKillToast(MallSecKillNoticeActivity.this,
                                            R.string.str_mall_seckill_remind_me_tip);
                                } else {
                                    MallUtils.showSecKillToast(MallSecKillNoticeActivity.this,
                                            R.string.str_mall_seckill_unremind_me_tip);
                                }
                            }
                            updateRemindState(schItemId, withRemind);
                        } else {
                            if (!paused) {
                                // Network failures and server-side errors are reported by
                                // different helpers.
                                if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                    ConfigCommonUtils.showError(
                                            MallSecKillNoticeActivity.this, msg.arg1);
                                } else {
                                    DWCommonUtils.showError(
                                            MallSecKillNoticeActivity.this, BaseActivity.getErrorInfo(msg));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Scans for the first type-0 row whose schItemId matches, sets its flag and stops. The list is
     * redrawn only if a row changed, so an unknown id does nothing.
     */
    private void updateRemindState(long schItemId, boolean withRemind) {
        boolean find = false;
        if (mItems != null) {
            for (int index = 0; index < mItems.size(); index++) {
                BaseItem baseItem = mItems.get(index);
                if (baseItem == null) continue;
                if (baseItem.itemType == 0) {
                    MallSecKillUIItem item = (MallSecKillUIItem) baseItem;
                    if (item.schItemId == schItemId) {
                        item.withRemind = withRemind;
                        find = true;
                        break;
                    }
                }
            }
        }
        if (find && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    /**
     * Returns -1 when the list view is absent; the value is passed to every item view through
     * setInfo.
     */
    private int getFirstVisiblePos() {
        if (mListView != null) {
            return mListView.getFirstVisiblePosition();
        }
        return -1;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // A pull starts a request only in state 0, so pulling during the first load or another
        // refresh does nothing; state 2 marks a pull refresh.
        if (mState == 0) {
            setState(2, false, false, true);
            MallMgr.getInstance().requestSecKillRemindListGet();
        }
    }

    private void playVisibleAnims() {
        // Only attached child views are visited, so just the rows currently on screen animate, and
        // non-item rows are skipped.
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mListView.getChildAt(i);
            if (child != null && child instanceof MallSecKillNoticeItemView) {
                ((MallSecKillNoticeItemView) child).playAnim();
            }
        }
    }

    private void scheduleAnim() {
        // The 500 ms delay on the base handler lets the list lay out new rows before their
        // animations start.
        sendMessageOnBase(() -> runScheduledAnim(), 500L);
    }

    private void runScheduledAnim() {
        playVisibleAnims();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Animations replay each time scrolling comes to rest.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            playVisibleAnims();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onBTMore() {
        super.onBTMore();
    }

    @Override
    public void onQbb6Click(String url, long schItemId, long numIId,
                             String logTrackInfo) {
        // A null or empty url does nothing. A url that parses as a BTUrl is routed inside the app
        // with this page's name; any other url opens in the help web view with title type 1.
        if (!TextUtils.isEmpty(url)) {
            BTUrl burl = BTUrl.parser(url);
            if (burl != null) {
                loadBTUrl(url, null, 1, getPageName());
            } else {
                Intent intent = QbbRouter.with(this).build("qbb6url://help").forIntent();
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onNotice(String title, Date beginTime, long schItemId, boolean isNotice) {
        MallMgr mgr = MallMgr.getInstance();
        // Shows a blocking waiting dialog and sends the reminder change; the remind-set receiver
        // closes the dialog and updates the row.
        showBTWaittingDialog();
        mgr.requestSecKillRemindSet(-1L, schItemId, isNotice);
    }

    private void logClick(String trackInfo) {
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", trackInfo);
    }

    @Override
    public String getPageName() {
        return "Mall_My_Remind";
    }

    /**
     * Reads mItems live rather than keeping a copy, and maps itemType to three views: 0 is a
     * flash-sale row, 1 is a 10 dp spacer and 2 is a section title.
     */
    class NoticeAdapter extends BaseAdapter {

        private NoticeAdapter() {
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem baseItem = (BaseItem) getItem(position);
            return baseItem.itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the itemType values 0 to 2 that showNotices produces, because
            // getItemViewType returns itemType itself.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem == null) return null;
            View view = convertView;
            // getItemViewType returns itemType, so a recycled convertView always has the same type
            // and new views are built only here.
            if (view == null) {
                if (baseItem.itemType == 0) {
                    view = LayoutInflater.from(MallSecKillNoticeActivity.this).inflate(
                            R.layout.view_mall_seckill_notice_item, parent, false);
                } else if (baseItem.itemType == 1) {
                    view = new ImageView(MallSecKillNoticeActivity.this);
                    view.setBackgroundColor(getResources().getColor(R.color.bg_page));
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setBackgroundColor(0);
                    // The spacer is a full-width view, 10 dp tall after conversion to pixels.
                    AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, BTScreenUtils.dp2px(
                            MallSecKillNoticeActivity.this, 10.0F));
                    view.setLayoutParams(linearParams);
                } else if (baseItem.itemType == 2) {
                    view = LayoutInflater.from(MallSecKillNoticeActivity.this).inflate(
                            R.layout.mall_seckill_notice_title, parent, false);
                    // The holder caches the title and count text views so recycled title rows skip
                    // findViewById.
                    TitleViewHolder titleViewHolder = new TitleViewHolder();
                    titleViewHolder.titleView = (TextView) view.findViewById(R.id.title_tv);
                    titleViewHolder.numView = (TextView) view.findViewById(R.id.tv_num);
                    view.setTag(titleViewHolder);
                }
            }
            if (view != null) {
                if (baseItem.itemType == 0) {
                    MallSecKillUIItem item = (MallSecKillUIItem) baseItem;
                    AliAnalytics.instance.monitorMallView(view,
                            getPageNameWithId(), item.logTrackInfoV2);
                    final MallSecKillNoticeItemView noticeItemView = (MallSecKillNoticeItemView)
                            view;
                    noticeItemView.setInfo(item, getFirstVisiblePos());
                    noticeItemView.setOnHandleSecKillListener(MallSecKillNoticeActivity.this);

                    FileItem fileItem = null;
                    if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                        fileItem = item.fileItemList.get(0);
                    }

                    // The thumbnail is cleared before the async load so a recycled row never shows
                    // the previous item's image; an item without files passes a null fileItem.
                    noticeItemView.setThumb(null);
                    ImageLoaderUtil.loadImage(MallSecKillNoticeActivity.this,
                            fileItem, noticeItemView);
                } else if (baseItem.itemType == 2) {
                    TitleItem2 item = (TitleItem2) baseItem;
                    TitleViewHolder holder = (TitleViewHolder) view.getTag();
                    if (holder != null) {
                        // The count fills the str_mall_sum_text format string, so a section with 3
                        // items shows 3.
                        holder.numView.setText(String.format(getString(R.string.str_mall_sum_text),
                                item.count));
                        if (!TextUtils.isEmpty(item.title)) {
                            holder.titleView.setText(item.title);
                        } else {
                            holder.titleView.setText("");
                        }
                    }
                }
            }

            return view;
        }
    }

    static class TitleViewHolder {
        public TextView titleView;
        public TextView numView;
    }

    /**
     * Section header row (type 2). count is set only after its section loop finishes, and onSale
     * records which of the two sections it heads.
     */
    static class TitleItem2 extends BaseItem {
        public String title;
        public int count;
        public boolean onSale = false;

        public TitleItem2(int itemType, String title, boolean onSale) {
            super(itemType);
            this.title = title;
            this.onSale = onSale;
        }
    }
}
