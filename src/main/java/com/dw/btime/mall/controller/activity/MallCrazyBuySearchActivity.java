/*
 * Drives the mall's goods search screen: the static launcher opens either a Flutter page or this
 * activity, and this activity shows recent and hot search keys until a search runs and then swaps
 * in a paged result list. Typed, hinted or tapped keys all go through doSearch, which records the
 * key, asks MallMgr for the first page and stores the request id. Results come back as messages;
 * onRegisterMessageReceiver matches them against searchRequestId and loadMoreRequestId before
 * showSearchResults pairs the goods into two-per-row items. Scrolling to the bottom calls
 * onBTMore, which requests the next page only while loadState is idle (0).
 */
package com.dw.btime.mall.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.commons.SearchItem;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.library.LibSearchKeyListRes;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.sale.SaleSearchItemListRes;
import com.dw.btime.flutterbtime.FlutterModule;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallCrazyBuySearchAdapter;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallRecommItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.mall.view.MallRecommendGoodLineView;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallCrazyBuySearchActivity extends BTListBaseActivity implements OnLoadMoreListener, MallRecommendGoodLineView.OnItemClickListener {
    /**
     * Upper bound on how many recent keys fillRecentKeys renders, however many MallMgr returns.
     */
    private final static int SEARCH_KEY_NUM = 20;
    private TextView clearTv;
    private TextView searchTv;
    private EditText keyEditText;
    private ScrollView searchScroll;
    private ImageView cleanBtn;
    private LinearLayout lateHotkeysLayout;
    private FlowLayout hotkeysLayout;
    private TextView lateHotkeyTv;
    private TextView hotkeyTv;
    private List<LibSearchKey> hotKeys = null;
    private List<String> recentKeys;
    /**
     * Maximum pixel width a hot key chip may take in the flow layout; computed once in onCreate
     * from the screen width.
     */
    private int flowWidth;
    private MallCrazyBuySearchAdapter adapter;
    private String searchHint;
    private String searchKey;

    /**
     * 1 = first page loading (progress shown), 3 = loading more, 0 = idle; loadMoreResults only
     * fires in state 0.
     */
    private int loadState;

    /**
     * Ids of the pending requests; a nonzero searchRequestId blocks any new search, and incoming
     * responses with neither id are ignored.
     */
    private long loadMoreRequestId = 0l;
    private long searchRequestId = 0l;
    /**
     * Analytics source of the next search: "Input", "Hot_Key" or "Latest_Key", set just before
     * doSearch runs.
     */
    private String searchSource = "Input";
    /**
     * Search category passed to every MallMgr call; 4 unless the launching intent carries another
     * positive value.
     */
    private int searchType = 4;
    private MallRecommendGoodLineView.OnItemClickListener itemClickListener;

    /**
     * Returns without doing anything on a null context; when Flutter is enabled the same hint and
     * type go to the Flutter route as parameters instead of intent extras.
     */
    public static void startActivity(Context context, String mallSearchHint, int searchType) {
        if (context == null) return;

        if (ConfigSp.isFlutterOpen()) {
            Map<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(mallSearchHint)) {
                params.put("mall_search_hint", mallSearchHint);
            }
            // Types of 0 or below are left out, so onCreate falls back to its default of 4.
            if (searchType > 0) {
                params.put("type", searchType);
            }
            Intent intent = FlutterModule.getInstance().buildFlutterActivityIntent(context, "flutter://mall/search", params);
            BTUrl.startActivity(context, intent);


        } else {
            Intent intent = new Intent(context, MallCrazyBuySearchActivity.class);
            if (!TextUtils.isEmpty(mallSearchHint)) {
                intent.putExtra("mall_search_hint", mallSearchHint);
            }
            if (searchType > 0) {
                intent.putExtra("type", searchType);
            }
            BTUrl.startActivity(context, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // searchType must be read before the recent keys are loaded, because both the history and
        // the hot keys are stored per type.
        searchType = getIntent().getIntExtra("type", 4);
        recentKeys = MallMgr.getInstance().getMallSearchKeys(searchType);
        // Room left for one chip after three margins; e.g. a 1080 px screen with a 30 px margin
        // gives 1080 - 90 = 990 px.
        flowWidth = BTScreenUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.flow_layout_search_margin) * 3;
        setContentView(R.layout.crazy_buy_search);
        // Loads searchHint before the edit text is set up below, so the hint can be applied right
        // away.
        readIntentExtras();
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // Consumes every touch on the empty view so taps don't fall through to the views beneath
        // it.
        mEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        focusView = findViewById(R.id.focus_view);
        searchScroll = (ScrollView) findViewById(R.id.sv_search);
        ImageView backTv = (ImageView) findViewById(R.id.back_iv);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSearch();
            }
        });
        setEmptyVisible(false, false, null);
        cleanBtn = (ImageView) findViewById(R.id.btn_clean);
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also triggers afterTextChanged, which brings the history view
                // back if no search is pending.
                if (keyEditText != null) {
                    keyEditText.setText("");
                    keyEditText.requestFocus();
                    showKeyboard(keyEditText);
                }
            }
        });

        hotkeysLayout = (FlowLayout) findViewById(R.id.hotkeys);
        lateHotkeysLayout = (LinearLayout) findViewById(R.id.late_hotkeys);
        clearTv = (TextView) findViewById(R.id.tv_clear);
        lateHotkeyTv = (TextView) findViewById(R.id.tv_late_hotkey);
        hotkeyTv = (TextView) findViewById(R.id.tv_hotkey);
        clearTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
            }
        });

        searchTv = (TextView) findViewById(R.id.search_tv);
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchSource = "Input";
                doSearch(null, false, null);
            }
        });
        keyEditText = (EditText) findViewById(R.id.key_et);
        if (!TextUtils.isEmpty(searchHint)) {
            keyEditText.setHint(searchHint);
        }
        keyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
                // 3: IME search action
                if (i == 3) {
                    searchSource = "Input";
                    doSearch(null, false, null);
                    return true;
                }
                return false;
            }
        });
        keyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                setCleanVisible(!TextUtils.isEmpty(editable));
                // Only when the box is emptied and no search is in flight does the screen go back
                // to the history and hot keys; during a search the result area stays up.
                if (TextUtils.isEmpty(editable)
                        && searchRequestId == 0) {
                    DWViewUtils.setViewVisible(searchScroll);
                    DWViewUtils.setViewGone(mRecyclerView);
                    DWViewUtils.setViewGone(mEmpty);
                    DWViewUtils.setViewGone(mProgress);
                }
            }
        });
        keyEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        mRecyclerView = (RecyclerListView) findViewById(R.id.rv_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setLoadMoreListener(this);

        // Cached hot keys for this type are shown at once, then a fresh list is requested; its
        // response arrives in the "/lib/search/hot/keys/v2" receiver and rebuilds the chips.
        fillRecentKeys();
        // State 1 shows the progress view; the hot-key response sets it back to 0, which also
        // unlocks load more.
        setLoadState(1);
        hotKeys = MallSp.getInstance().getSaleSearchHotKeys(searchType);
        if (hotKeys != null && !hotKeys.isEmpty()) {
            fillHotKeys(hotKeys);
        }
        MallMgr.getInstance().requestSearchHotKey(searchType, 0L);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            searchHint = intent.getStringExtra("mall_search_hint");
        }
    }

    /**
     * Builds the adapter's listener once; it repeats the type routing of onItemClick so clicks
     * from the adapter open the same detail screens.
     */
    private void createItemClickListener() {
        if (itemClickListener == null) {
            itemClickListener = new MallRecommendGoodLineView.OnItemClickListener() {
                @Override
                public void onItemClick(long numIid, int type, String trackInfo) {
                    MallCrazyBuySearchActivity.this.logItemClick(trackInfo);
                    // Types 0, 2, 8, 9 and 11 go to the goods detail screen, type 1 to the item
                    // detail screen; any other type only logs the click.
                    if (type == 0
                            || type == 2
                            || type == 8
                            || type == 9
                            || type == 11) {
                        Intent intent = MallGoodsDetailActivity.getGoodsDetailIntent(MallCrazyBuySearchActivity.this, numIid);
                        startActivity(intent);
                    } else if (type == 1) {
                        Intent intent = new Intent(MallCrazyBuySearchActivity.this, MallItemDetailActivity.class);
                        intent.putExtra("mall_numiid", numIid);
                        startActivity(intent);
                    }
                }
            };
        }

    }

    private void setCleanVisible(boolean apply) {
        if (apply) {
            DWViewUtils.setViewVisible(cleanBtn);
        } else {
            DWViewUtils.setViewGone(cleanBtn);
        }
    }

    /**
     * Only the positive button clears the history; cancelling leaves it as it is.
     */
    private void showClearDialog() {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_mall_del_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        clearSearchHistory();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * 判断hint是否为默认的hint
     * hint为默认hint时，不需要存储到本地。
     */
    private boolean isDefaultHint(String key) {
        // Empty keys are never treated as the default hint.
        if (TextUtils.isEmpty(key))
            return false;

        //如果是默认的hint，则忽略。
        String defaultKey = this.getResources().getString(R.string.str_treasury_search_key);
        if (TextUtils.equals(key, defaultKey))
            return true;

        return false;
    }

    /**
     * Removes the stored keys for the current type and the in-memory copy together, so a later
     * fillRecentKeys won't render stale entries.
     */
    private void clearSearchHistory() {
        MallMgr.getInstance().deleteMallSearchKeys(searchType);
        if (recentKeys != null) {
            recentKeys.clear();
        }
        hideRecentViews();
    }

    private void fillHotKeys(List<LibSearchKey> keyList) {
        // A non-empty list with no layout does nothing; an empty or null list hides the hot
        // section.
        if (keyList != null && !keyList.isEmpty() && hotkeysLayout != null) {
            // Rebuilt from scratch each time, so the cached list and the later server list never
            // stack up.
            hotkeysLayout.removeAllViews();
            for (int i = 0; i < keyList.size(); i++) {
                LibSearchKey key = keyList.get(i);
                if (key != null) {
                    String title = key.getKey();
                    if (!TextUtils.isEmpty(title)) {
                        TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.mall_search_late_key, null);
                        // A null highlight counts as 0; only 1 gets the highlighted background and
                        // text color, and is passed on to the search log as a hot search.
                        int highlight = key.getHighlight() == null ? 0 : key.getHighlight();
                        if (highlight == 1) {
                            tv.setBackgroundResource(R.drawable.mall_search_key_selector_qbb6);
                            tv.setTextColor(getResources().getColor(R.color.text_Y1));
                        }

                        tv.setText(title);

                        TextPaint textPaint = tv.getPaint();
                        if (textPaint == null) {
                            textPaint = new TextPaint();
                        }

                        // The paint is given the view's text size before measuring, so the width
                        // matches how the chip will draw the title.
                        textPaint.setTextSize(tv.getTextSize());
                        float textWidth = textPaint.measureText(title);
                        // wrap the text unless it is wider than the flow layout allows
                        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        // A title wider than flowWidth gets a fixed width of flowWidth instead of
                        // wrap_content, so one long key can't run past the flow layout.
                        if (textWidth > flowWidth) {
                            width = flowWidth;
                        }
                        tv.setOnClickListener(new SearchKeyClickListener(title, true, key.getRedirectUrl(), highlight, key.getLogTrackInfo()));

                        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(width, BTScreenUtils.dp2px(this, 30));
                        // Every chip except the last gets a right margin; every chip gets the same
                        // top margin.
                        if (i != keyList.size() - 1) {
                            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.mall_search_late_key_margin);
                        }
                        params.topMargin = getResources().getDimensionPixelSize(R.dimen.mall_search_late_key_margin);

                        hotkeysLayout.addView(tv, params);
                        // Exposure tracking is only attached to chips that redirect somewhere.
                        if (!TextUtils.isEmpty(key.getRedirectUrl())) {
                            AliAnalytics.instance.monitorMallView(tv, getPageNameWithId(), key.getLogTrackInfo());
                        }
                    }
                }
            }

            showHotViews();
        } else if (keyList == null || keyList.isEmpty()) {
            hideHotViews();
        }
    }

    private void fillRecentKeys() {
        // Same pattern as fillHotKeys: a populated list rebuilds the rows and shows the section,
        // an empty or null list hides it.
        if (recentKeys != null && !recentKeys.isEmpty() && lateHotkeysLayout != null) {
            lateHotkeysLayout.removeAllViews();
            // E.g. 35 stored keys render only the first 20; 5 stored keys render all 5.
            int num = Math.min(SEARCH_KEY_NUM, recentKeys.size());
            for (int i = 0; i < num; i++) {
                String key = recentKeys.get(i);
                if (key != null && !TextUtils.isEmpty(key)) {
                    View keyView = getLayoutInflater().inflate(R.layout.mall_recent_search_item, null, false);
                    if (keyView != null) {
                        TextView keyTv = (TextView) keyView.findViewById(R.id.key_tv);
                        keyTv.setText(key);
                        // Recent keys never redirect and are never highlighted, so their click
                        // always fills the box and runs a normal search.
                        keyView.setOnClickListener(new SearchKeyClickListener(key, false, null, 0, null));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.height = BTScreenUtils.dp2px(this, 40);
                        lateHotkeysLayout.addView(keyView, params);
                    }
                }
            }
            showRecentViews();
        } else if (recentKeys == null || recentKeys.isEmpty()) {
            hideRecentViews();
        }
    }

    private void hideRecentViews() {
        DWViewUtils.setViewGone(lateHotkeysLayout);
        DWViewUtils.setViewGone(clearTv);
        DWViewUtils.setViewGone(lateHotkeyTv);
    }

    private void showRecentViews() {
        DWViewUtils.setViewVisible(lateHotkeysLayout);
        DWViewUtils.setViewVisible(clearTv);
        DWViewUtils.setViewVisible(lateHotkeyTv);
    }

    private void hideHotViews() {
        DWViewUtils.setViewGone(hotkeyTv);
        DWViewUtils.setViewGone(hotkeysLayout);
    }

    private void showHotViews() {
        DWViewUtils.setViewVisible(hotkeyTv);
        DWViewUtils.setViewVisible(hotkeysLayout);
    }

    /**
     * One instance per key view; it carries the key's redirect URL, highlight flag and tracking
     * info into doSearch.
     */
    class SearchKeyClickListener implements View.OnClickListener {
        private String keyword;
        private boolean isHot;
        private String redirectUrl;
        private int highlight;
        private String logTrackInfo;

        SearchKeyClickListener(String keyword, boolean isHot, String redirectUrl, int highlight, String logTrackInfo) {
            this.keyword = keyword;
            this.isHot = isHot;
            this.redirectUrl = redirectUrl;
            this.highlight = highlight;
            this.logTrackInfo = logTrackInfo;
        }

        @Override
        public void onClick(View view) {
            // Set before doSearch, because doSearch and logSearch read searchSource when they log.
            searchSource = isHot ? "Hot_Key" : "Latest_Key";
            // Without a redirect URL the keyword is put into the box, since doSearch reads its
            // keyword from the edit text.
            if (TextUtils.isEmpty(redirectUrl)) {
                keyEditText.setText(keyword);
            } else {
                // Redirecting keys are logged here because the redirect branch of doSearch skips
                // logSearch.
                logSearch(keyword, highlight == 1, logTrackInfo);
            }
            doSearch(redirectUrl, highlight == 1, logTrackInfo);
        }
    }

    /**
     * The keyboard is hidden before finishing so it doesn't stay up over the screen below.
     */
    private void exitSearch() {
        hideKeyboard(keyEditText);
        finish();
    }

    /**
     * key is a redirect URL (null for typed searches); when present it goes to onQbb6Click instead
     * of a network search. logSearch and logTrackInfo only affect analytics.
     */
    private void doSearch(String key, boolean logSearch, String logTrackInfo) {
        // The keyboard is hidden even when the call returns early because a search is still
        // pending.
        hideKeyboard(keyEditText);
        // Only one search at a time: the id is reset to 0 only when a matching response arrives.
        if (searchRequestId != 0) return;

        keyEditText.clearFocus();
        focusView.requestFocus();

        String keyword = keyEditText.getText().toString().trim();
        // Falls back to the hint only when both the text and the redirect are empty; e.g. an empty
        // box with hint "milk" searches "milk" and writes it into the box.
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(key)) {
            //如果editText没有内容，使用hint的内容搜索
            if (keyEditText.getHint() != null) {
                keyword = keyEditText.getHint().toString().trim();
                //如果hint做为搜索内容，则清空editText的内容
                if (isDefaultHint(keyword)) {
                    keyword = "";
                } else {
                    keyEditText.setText(keyword);
                }
            }

            if (TextUtils.isEmpty(keyword)) {
                DWCommonUtils.showTipInfo(MallCrazyBuySearchActivity.this, R.string.str_community_search_empty_tip);
                return;
            }
        }
        try {
            // Moves the cursor to the end of the keyword; failures here are printed and ignored so
            // the search still runs.
            if (!TextUtils.isEmpty(keyword)) {
                keyEditText.setSelection(keyword.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // searchKey is kept so load more can ask for later pages of the same keyword.
        searchKey = keyword;
        if (!TextUtils.isEmpty(key)) {
            onQbb6Click(key);
        } else {
            logSearch(searchKey, logSearch, logTrackInfo);
            saveSearchKey();
            // Resetting the load-more id makes a late load-more response for the old keyword fail
            // the id check in the receiver.
            loadMoreRequestId = 0;
            searchRequestId = MallMgr.getInstance().requestMallSearch(searchType,
                    searchKey, 0);
            setLoadState(1);
            hideKeyboard(keyEditText);
        }
    }

    private void saveSearchKey() {
        MallMgr.getInstance().addSearchKey(searchKey, searchType);
    }

    private void setLoadState(int state) {
        loadState = state;
        // State 3 leaves the progress view as it is; 2 and any other value hide it.
        if (state == 1) {
            mProgress.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            // loading more at the bottom keeps the progress view as it is
        } else if (state == 2) {
            mProgress.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageName() {
        return "Mall_Search";
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the list and key caches and the search items MallMgr holds, so the next visit
        // starts without old results.
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        if (recentKeys != null) {
            recentKeys.clear();
            recentKeys = null;
        }
        if (hotKeys != null) {
            hotKeys.clear();
            hotKeys = null;
        }
        MallMgr.getInstance().clearMallSearchItems();
    }

    /**
     * Only items of type 7 with non-empty data are parsed; anything else, or JSON that fails to
     * parse, gives null and is skipped by the caller.
     */
    private MallItemRecommend parseRecommend(SearchItem searchItem) {
        if (searchItem != null && searchItem.getType() != null
                && !TextUtils.isEmpty(searchItem.getData())) {
            String jsonStr = searchItem.getData();
            Gson gson = GsonUtil.createGson();
            if (searchItem.getType().intValue() == 7) {
                try {
                    MallItemRecommend recommItem = gson.fromJson(jsonStr, MallItemRecommend.class);
                    return recommItem;
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }

    /**
     * isFromLoadMore appends to mItems after dropping the old load tip; otherwise mItems is
     * cleared first. isComplete decides whether a load tip (item type 2) is added at the end.
     */
    private void showSearchResults(List<SearchItem> list, boolean isFromLoadMore,
                                   boolean isComplete) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        if (isFromLoadMore) {
            // Walks from the end and removes the first type-2 item found, notifying the adapter at
            // that index.
            for (int i = mItems.size() - 1; i > 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 2) {
                    mItems.remove(item);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        } else {
            mItems.clear();
        }

        // Size after the tip is removed; used below as the start of the inserted range.
        int oldNum = mItems.size();
        List<MallDoubleRecommItem> doubleRecommItems = new ArrayList<>();
        if (list != null) {
            // With a list present the passed flag is replaced: 20 or more entries add the load
            // tip, fewer do not.
            isComplete = list.size() >= 20;
            int count = 0;
            MallDoubleRecommItem doubleItem = null;
            // two recommended goods per row
            for (int i = 0; i < list.size(); i++) {
                MallItemRecommend item = parseRecommend(list.get(i));
                if (item != null) {
                    // Parsed goods fill rows in order: an even count starts a new row as its left
                    // item, an odd count fills the right item of the current row. E.g. 5 parsed
                    // goods give rows (1,2), (3,4) and (5, empty).
                    if (count % 2 <= 0) {
                        doubleItem = new MallDoubleRecommItem(1);
                        MallRecommItem mallItem1 = new MallRecommItem(item, 1);
                        doubleItem.recommItem1 = mallItem1;
                        doubleRecommItems.add(doubleItem);
                    } else {
                        if (doubleItem == null) {
                            doubleItem = new MallDoubleRecommItem(1);
                            doubleRecommItems.add(doubleItem);
                        }
                        MallRecommItem mallItem2 = new MallRecommItem(item, 1);
                        doubleItem.recommItem2 = mallItem2;
                    }
                    count++;
                }
            }

        }

        if (!doubleRecommItems.isEmpty()) {
            mItems.addAll(doubleRecommItems);
            // The top divider is only added on a first page, so load more doesn't put a divider
            // between pages.
            if (!isFromLoadMore) {
                DivItem divItem = new DivItem(3,
                        getResources().getDimensionPixelSize(R.dimen.mall_order_list_divider_height), 0);
                mItems.add(0, divItem);
            }
        }

        if (isComplete) {
            BaseItem loadTip = new BaseItem(2);
            mItems.add(loadTip);
        }

        // With no rows and no tip, the empty view with the no-goods text is shown instead of a
        // list.
        if (mItems == null || mItems.isEmpty()) {
            DWViewUtils.setEmptyViewVisibleV2(mEmpty, this, true, false,
                    getResources().getString(R.string.str_donot_have_relative_goods), R.drawable.ic_search_empty_top_img);
        } else {
            setEmptyVisible(false, false, null);
            // Once results are shown, the soft input mode keeps the keyboard hidden and stops the
            // window from resizing.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // The adapter is made on the first result set and bound to mItems; later calls only notify
        // it, so mItems must stay the same list instance.
        if (adapter == null) {
            createItemClickListener();
            adapter = new MallCrazyBuySearchAdapter(mRecyclerView, this);
            adapter.setPageNameWithId(getPageNameWithId());
            adapter.setOnItemClickListener(itemClickListener);
            adapter.setItems(mItems);
            mRecyclerView.setAdapter(adapter);
        } else {
            if (isFromLoadMore) {
                // Load more only notifies the appended range, from oldNum up to the new size.
                adapter.notifyItemRangeInserted(oldNum, (mItems.size() - oldNum));
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        // The results replace the history scroll view on the screen.
        DWViewUtils.setViewGone(searchScroll);
        DWViewUtils.setViewVisible(mRecyclerView);
    }

    @Override
    public void onBTMore() {
        loadMoreResults();
    }

    private void loadMoreResults() {
        // Only runs when idle; the first-page progress (state 1) or a pending load more (state 3)
        // blocks another request.
        if (loadState == 0) {
            MallMgr mgr = MallMgr.getInstance();
            // The next page starts at the number of items MallMgr holds now; an absent list starts
            // at 0.
            List<SearchItem> list = mgr.getMallSearchItems();
            int num = list == null ? 0 : list.size();
            setLoadState(3);
            loadMoreRequestId = mgr.requestMallSearch(searchType, searchKey, num);
        }
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this,editText);
    }

    // takes the focus away from the input when a search starts
    private View focusView;

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles both first-page and load-more search responses; the message's requestId and
        // count extras default to 0.
        registerMessageReceiver("/mall/v5/goods/search", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                int count = data.getInt("count", 0);
                if (requestId != searchRequestId && requestId != loadMoreRequestId) {
                    return;
                }
                // Any matching response, successful or not, returns to idle so load more can fire
                // again.
                setLoadState(0);
                // A response counts as load more only if its id matches the last load more
                // request. Every matching response clears searchRequestId so a new search can start.
                boolean isLoadMore = loadMoreRequestId != 0 && loadMoreRequestId == requestId;
                searchRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    SaleSearchItemListRes res = (SaleSearchItemListRes) msg.obj;
                    List<SearchItem> list = null;
                    if (res != null) {
                        list = res.getList();
                    }
                    // complete compares the page size to the count extra; showSearchResults
                    // replaces this flag with its own 20-item check when a list is present.
                    boolean complete = list != null && list.size() >= count;
                    if (isLoadMore) {
                        showSearchResults(list, true, complete);
                    } else {
                        showSearchResults(list, false, complete);
                    }
                } else {
                    // A failed load more still runs showSearchResults with no items so the load
                    // tip is removed; a failed first page shows the network-error empty view.
                    if (isLoadMore) {
                        showSearchResults(null, true, false);
                    } else {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

        // Accepts hot-key responses for types 4 and 7 only; other types still reset the load state
        // and focus the box.
        registerMessageReceiver("/lib/search/hot/keys/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                setLoadState(0);
                int type = data.getInt("type", -1);
                if (BaseActivity.isMessageOK(msg) && (type == 4
                        || type == 7)) {
                    // Reads the hot keys for the type in the message, which MallMgr is expected to
                    // have stored before this fires.
                    hotKeys = MallMgr.getInstance().getSaleSearchHotKeys(type);
                    fillHotKeys(hotKeys);
                    LibSearchKeyListRes res = (LibSearchKeyListRes) msg.obj;
                    if (res != null) {
                        if (keyEditText != null) {
                            // A hint passed in by the launcher takes priority over the server's
                            // default key.
                            if (!TextUtils.isEmpty(searchHint)) {
                                keyEditText.setHint(searchHint);
                            } else {
                                String defaultKey = res.getDefaultKey();
                                if (!TextUtils.isEmpty(defaultKey)) {
                                    keyEditText.setHint(defaultKey);
                                }
                            }
                        }
                        String defaultTitle = res.getDefaultTitle();
                        if (hotkeyTv != null && !TextUtils.isEmpty(defaultTitle)) {
                            hotkeyTv.setText(defaultTitle);
                        }
                    }
                }
                // Runs whatever the result, so the box always ends up focused with the keyboard
                // shown after the hot keys arrive.
                if (keyEditText != null) {
                    if (!TextUtils.isEmpty(searchHint)) {
                        keyEditText.setHint(searchHint);
                    }
                    keyEditText.requestFocus();
                }
                showKeyboard(keyEditText);
            }
        });
    }

    private void showKeyboard(EditText editText) {
        KeyBoardUtils.showSoftKeyBoard(editText);
    }

    /**
     * Same routing as the listener from createItemClickListener, used when this activity itself is
     * set as the listener.
     */
    @Override
    public void onItemClick(long numIid, int type, String trackInfo) {
        logItemClick(trackInfo);
        if (type == 0
                || type == 2
                || type == 8
                || type == 9
                || type == 11) {
            Intent intent = MallGoodsDetailActivity.getGoodsDetailIntent(MallCrazyBuySearchActivity.this, numIid);
            startActivity(intent);
        } else if (type == 1) {
            Intent intent = new Intent(this, MallItemDetailActivity.class);
            intent.putExtra("mall_numiid", numIid);
            startActivity(intent);
        }

    }

    private void logItemClick(String trackInfo) {
        AliAnalytics.logMallV3(getPageNameWithId(), "Click", trackInfo);
    }

    /**
     * isHot is logged as "1" or "0", together with searchSource, the keyword and the current
     * search type as "Type".
     */
    private void logSearch(String keyword, boolean isHot, String logTrackInfo) {
        HashMap<String, String> map = AliAnalytics.getLogExtInfo(null, isHot ? "1" : "0"
                , searchSource, keyword, null, null, null, null);
        map.put("Type", searchType + "");
        AliAnalytics.logMallV3(this.getPageNameWithId(), "Search", logTrackInfo, map);
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean isNetError, String emptyText) {
        DWViewUtils.setEmptyViewVisible(mEmpty, this, visible, isNetError, emptyText);
    }
}
