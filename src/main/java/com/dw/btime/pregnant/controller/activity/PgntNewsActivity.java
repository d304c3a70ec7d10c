/*
 * Shows pregnancy news as one swipeable page per week, with 42 pages (0 to 41) under a tab strip.
 * initIntent picks the start week from an explicit extra or from the date for bid, and initViewsV1
 * opens the pager on that week. Each page is a PgntNewsView. It is filled from the cache in
 * PregnantMgr or by a request whose reply comes back through the
 * "/parenting/pregnant/news/list/get" message. That reply is routed to the page by the tag built
 * in pagerTag. Page views are reused through a queue that destroyItem fills and instantiateItem
 * empties.
 */
package com.dw.btime.pregnant.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.view.TabPageIndicator;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentingDailyNewsListItem;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.treasury.view.PgntNewsView;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PgntNewsActivity extends BTListBaseActivity implements ViewPager.OnPageChangeListener, PgntNewsView.PgntNewsListener{
    public static final int SINGLE_PAGE_ITEM_COUNT = 20;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private NewsPagerAdapter pagerAdapter;
    /**
     * Page views removed from the pager wait here to be reused.
     */
    private LinkedList<PgntNewsView> recycledViews;

    private long bid;
    private int week = 0;
    /**
     * Ids of items reported as read during this session, checked by isReaded.
     */
    private List<Long> readIds;
    private boolean intentHandled = false;

    @Override
    public void initDataV1() {
        super.initDataV1();
        readIds = new ArrayList<>();
    }

    @Override
    public void initIntent(Intent intent) {
        intentHandled = true;
        bid = intent.getLongExtra("bid", 0L);
        int intentWeek = intent.getIntExtra("extra_week", -1);
        if (intentWeek < 0) {
            // Without a week extra, the week comes from the day count for bid. getWeekByDay(280 -
            // day) works out to day / 7, e.g. day 100 gives (280 - 180) / 7 = 14.
            int day = ParentDateUtils.calculateDay(bid, new Date());
            week = getWeekByDay(280 - day);
        } else {
            week = intentWeek;
        }
        // Clamped to 0..41 so it is a valid page index for the 42-page adapter.
        if (week < 0) {
            week = 0;
        }
        if (week > 41) {
            week = 41;
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_pgnt_must_reading;
    }

    @Override
    public void initViewsV1() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_pgnt_main_point);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_pgnt_head);
        viewPager = (ViewPager) findViewById(R.id.vp_pgnt_knowledge);
        pagerAdapter = new NewsPagerAdapter();
        this.viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(this.viewPager);
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setBackgroundColor(getResources().getColor(R.color.bg_card_item));
        tabIndicator.setTitleColor(getResources().getColor(R.color.text_primary), getResources().getColor(R.color.text_primary));
        tabIndicator.setTabTextSize(15);
        tabIndicator.setSelectedTabTextSize(16);
        // Selects the page held in week, so the pager opens on that week.
        tabIndicator.setCurrentItem(week);


    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/parenting/pregnant/news/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int pos = -1;
                boolean isLoadMore = false;
                Bundle bd = msg.getData();
                // The request stores the page index and whether it was a load-more in the message
                // bundle; both default to -1 and false if they are missing.
                if (bd != null) {
                    isLoadMore = bd.getBoolean("is_load_more", false);
                    pos = bd.getInt("position", -1);
                }
                if (isMessageOK(msg)) {
                    ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) msg.obj;
                    List<ParentingDailyNewsItem> resList = res.getList();
                    // A first-page reply is applied only when it names a page and carries a list.
                    // A load-more reply is always applied, so an empty one can hide the "more"
                    // footer.
                    if (isLoadMore || (pos != -1 && resList != null)) {
                        setPageData(toListItems(resList), pos, isLoadMore, res.getStartIndex(), res.getListId(), res.getStartId());
                    }
                } else {
                    // On failure, a load-more just hides the footer, while a first load shows the
                    // page's error state. The error text or code is shown either way.
                    if (pos != -1) {
                        if (isLoadMore) {
                            setPageData(null, pos, true, null, null, null);
                        } else {
                            showPageView(pos, true);
                        }
                    }
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        ConfigCommonUtils.showError(PgntNewsActivity.this, getErrorInfo(msg));
                    } else {
                        ConfigCommonUtils.showError(PgntNewsActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/parenting/pt/card/item/status/changed", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bd = msg.getData();
                    long itemId = bd.getLong("itemId");
                    // Ids that are not positive are ignored; the rest are stored so the page can
                    // show the item as read.
                    if (itemId > 0) {
                        if (readIds == null) {
                            readIds = new ArrayList<>();
                        }
                        readIds.add(itemId);
                        int selectedItem = viewPager.getCurrentItem();
                    }
                }
            }
        });
    }


    //根据Parenting宝宝出生日期得到该宝宝本周预-几周
    private int getWeekByDay(int day) {
        // Integer division, e.g. day 180 gives (280 - 180) / 7 = 14.
        int week = (280 - day) / 7;
        return week;
    }

    /**
     * The same tag is set on the page view in instantiateItem and looked up in setPageData,
     * showPageView and isCurrentTab.
     */
    private String pagerTag(int position) {
        String tag = "pager_item_" + position;
        return tag;
    }

    private void setPageData(List<ParentingDailyNewsListItem> list, int week, boolean isLoadMore, Integer listId, Long listIdExt, Long startId) {
        if (viewPager == null) return;
        String tag = pagerTag(week);
        // findViewWithTag finds only pages the pager currently holds, so a reply for a page that
        // has been destroyed is dropped.
        PgntNewsView pgntNewsView = (PgntNewsView) viewPager.findViewWithTag(tag);
        if (pgntNewsView != null) {
            // A load-more with no items hides the "more" footer instead of passing an empty list
            // to the view.
            if (isLoadMore && (list == null || list.size() == 0)) {
                pgntNewsView.hideMore();
            } else {
                pgntNewsView.setData(list, week, isLoadMore, listId, listIdExt, startId);
            }
        }
    }

    private void showPageView(int week, boolean showErr) {
        if (viewPager == null || week == -1) return;
        String tag = pagerTag(week);
        PgntNewsView pgntNewsView = (PgntNewsView) viewPager.findViewWithTag(tag);
        if (pgntNewsView != null) {
            pgntNewsView.showView(false, true, false, showErr);
        }
    }

    @Override
    public String getPageName() {
        return "Qbb_Preg_news";
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onRefresh(int week, boolean reload, Integer listId, Long listIdExt, Long startId) {
        boolean loadAll = false;
        if (reload) {
            loadAll = true;
        }
        // loadAll just mirrors reload. A reload resends the view's paging cursors with the last
        // flag true, and otherwise a fresh first page of 20 is requested with no cursors. The same
        // week is passed as both range arguments.
        if (loadAll) {
            PregnantMgr.getInstance().requestPgntMustReading(bid, week, week,
                    listId, listIdExt, startId, SINGLE_PAGE_ITEM_COUNT, true);
        } else {
            PregnantMgr.getInstance().requestPgntMustReading(bid, week, week,
                    null, null, null, SINGLE_PAGE_ITEM_COUNT, false);
        }
    }

    @Override
    public boolean isCurrentTab(Object tabTag) {
        int selectedItem = viewPager.getCurrentItem();
        String currentTag = pagerTag(selectedItem);
        // The cast sits inside the try, so a tag that is not a String ends up returning false.
        try {
            if (TextUtils.equals(currentTag, (String) tabTag)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isReaded(long itemId) {
        boolean readed = false;
        if (readIds != null) {
            // Linear search; itemId is boxed to Long, so the match is by value.
            if (readIds.contains(itemId)) {
                readed = true;
            }
        }
        return readed;
    }

    @Override
    public boolean onClickItem(String url, String floorName, String itemId, HashMap<String, String> params) {
        // An empty url is not handled and returns false. Otherwise the click is logged and the url
        // opens as an in-app BTUrl when it parses, or through RouterGoUtils.toHelp when it does
        // not.
        if (!TextUtils.isEmpty(url)) {
            logPageClick(floorName, itemId, params);
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(url, null, 1, getPageName());
                return true;
            }
            RouterGoUtils.toHelp(PgntNewsActivity.this, url);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        intentHandled = false;
    }

    private void logPageClick(String name, String id, HashMap<String, String> params) {
        String eventName = name;
        AliAnalytics.logParentingV3(getPageNameWithId(), eventName, id, params);
    }

    private List<ParentingDailyNewsListItem> toListItems(List<ParentingDailyNewsItem> list) {
        // Returns null for a null or empty list, which setPageData treats as "no more" on a
        // load-more. Null entries are dropped.
        if (list != null && list.size() > 0) {
            List<ParentingDailyNewsListItem> result = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ParentingDailyNewsItem item = list.get(i);
                if (item != null) {
                    ParentingDailyNewsListItem listItem = new ParentingDailyNewsListItem(1, item, 0L);
                    result.add(listItem);
                }

            }
            return result;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Clears the per-week news cache in PregnantMgr, so a later visit requests each page
        // again.
        PregnantMgr.getInstance().clearPgntNewsList();
        super.onDestroy();
    }

    class NewsPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (recycledViews == null) {
                recycledViews = new LinkedList<>();
            }
            PgntNewsView pgntNewsView = null;
            // Reuses a queued view when there is one; a new view gets the page name and bid once,
            // at creation.
            if (recycledViews.size() > 0) {
                pgntNewsView = recycledViews.poll();
            }
            if (pgntNewsView == null) {
                pgntNewsView = new PgntNewsView(PgntNewsActivity.this);
                pgntNewsView.setPageNameWithId(getPageNameWithId());
                pgntNewsView.setBid(bid);
            }
            pgntNewsView.showProgress();
            // A cached reply for this bid and week fills the page at once; otherwise the first
            // page is requested and the reply arrives through the message receiver.
            ParentingDailyNewsListRes listRes = PregnantMgr.getInstance().getPgntNewsList(bid, position);
            if (listRes != null) {
                pgntNewsView.setData(toListItems(listRes.getList()), position, false, listRes.getStartIndex(), listRes.getListId(), listRes.getStartId());
            } else {
                PregnantMgr.getInstance().requestPgntMustReading(bid, position, position, null, null, null, SINGLE_PAGE_ITEM_COUNT, false);
            }
            pgntNewsView.setRefreshListener(PgntNewsActivity.this);
            pgntNewsView.setTag(pagerTag(position));
            container.addView(pgntNewsView);
            return pgntNewsView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof PgntNewsView) {
                PgntNewsView pgntNewsView = (PgntNewsView) object;
                // The view is reset before it is queued so that it carries no old week's data when
                // reused.
                container.removeView(pgntNewsView);
                pgntNewsView.reset();
                if (recycledViews == null) {
                    recycledViews = new LinkedList<>();
                }
                recycledViews.offer(pgntNewsView);
            }
        }

        @Override
        public int getCount() {
            // Matches the 0..41 week range that initIntent clamps to.
            return 42;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 has its own title string, and every other page formats its week number into a
            // title string.
            if (position == 0) {
                return getString(R.string.str_periods);
            } else {
                return String.format(PgntNewsActivity.this.getString(R.string.str_baby_due_time_type_1), position);
            }
        }
    }
}
