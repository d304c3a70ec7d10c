/*
 * Shows the list of babies attached to a parenting evaluation result and opens each baby's link
 * when it is tapped. The result is not passed in the intent. It is read from ParentAstMgr's
 * temporary slot, so it must be set there before this activity starts, and onDestroy clears it.
 * onCreate builds the views and then calls loadBabyItems once. That method turns the page's baby
 * data into BabyItem rows in mItems, which BabyListAdapter reads directly. A row click goes
 * through onBabyItemClick, which routes the row's url either to the in-app handler or to a web
 * page.
 */
package com.dw.btime.baby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.baby.dto.BabyData;
import com.dw.btime.Help;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.parentassist.AssistantEvaluationBabyData;
import com.dw.btime.dto.parentassist.AssistantEvaluationBabyListPage;
import com.dw.btime.dto.parentassist.AssistantEvaluationResultDetailRes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.view.BabyItemView;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ParentingEvaBabyListActivity extends BTListBaseActivity {
    /**
     * Only this type is ever created in loadBabyItems, and both the adapter and the reuse search
     * act only on items of this type.
     */
    private int babyItemType = 0;
    private BabyListAdapter adapter;
    /**
     * Read once in onCreate from the list head-icon dimensions and applied to every avatar just
     * before it is loaded.
     */
    private int avatarWidth = 0;
    private int avatarHeight = 0;

    @Override
    public String getPageName() {
        return "Parent_Eva_Baby_List";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored result or no baby page, the activity closes before any layout is set, so
        // none of the view fields below are assigned.
        AssistantEvaluationResultDetailRes detailRes = ParentAstMgr.getInstance().getTmpRes();
        if (detailRes == null) {
            finish();
            return;
        }
        AssistantEvaluationBabyListPage page = detailRes.getBabyListPage();
        if (page == null) {
            finish();
            return;
        }
        avatarWidth = (int) getResources().getDimension(com.dw.btime.R.dimen.list_headicon_width);
        avatarHeight = (int) getResources().getDimension(com.dw.btime.R.dimen.list_headicon_height);
        setContentView(R.layout.list);
        List<AssistantEvaluationBabyData> babyDataList = page.getBabyDataList();
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(com.dw.btime.R.string.str_parenting_eva_babylist_title);
        titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                exitPage();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                IdeaViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mProgress.setVisibility(View.GONE);
        mEmpty = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mListView = findViewById(R.id.list);
        // Image loading is tied to the list's scroll state through the shared image loader's
        // listener.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setHorizontalScrollBarEnabled(false);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onBabyItemClick((ListView) parent, view, position, id);
            }
        });
        // Must run after mListView is assigned, because loadBabyItems returns without doing
        // anything while the list view is null.
        loadBabyItems(babyDataList);
    }

    /**
     * Holds no data of its own. It reads the activity's mItems on every call, so replacing mItems
     * and calling notifyDataSetChanged is enough to refresh it.
     */
    public class BabyListAdapter extends BaseAdapter {
        private Context context;

        public BabyListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range or null-list positions give null, and getView then returns at once for
            // that position.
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
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // A recycled view is reused as is. With a single view type, every recycled view is an
            // inflated babylist_item that can be cast to BabyItemView.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(com.dw.btime.R.layout.babylist_item, parent, false);
            }
            if (item.itemType == babyItemType) {
                BabyItem babyItem = (BabyItem) item;
                BabyItemView babyItemView = (BabyItemView) convertView;
                babyItemView.setInfo(babyItem, false, false, true);
                // Only the last row gets the end style. With 3 items, position 2 is the only one
                // passing true.
                babyItemView.setBottomLineStyle(position == getCount() - 1);
                // The avatar is forced square at the head-icon size before the loader runs, so the
                // request uses these display dimensions.
                if (babyItem.avatarItem != null) {
                    babyItem.avatarItem.isSquare = true;
                    babyItem.avatarItem.displayWidth = avatarWidth;
                    babyItem.avatarItem.displayHeight = avatarHeight;
                }
                ImageLoaderUtil.loadImage(ParentingEvaBabyListActivity.this, babyItem.avatarItem, babyItemView);
            }
            return convertView;
        }
    }

    /**
     * Builds a new row list in the order of babyList, skipping null entries and entries without
     * baby data. An existing row with the same baby id is updated and reused, and a new BabyItem
     * is created when none matches.
     */
    private void loadBabyItems(List<AssistantEvaluationBabyData> babyList) {
        if (mListView == null) {
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        if (babyList != null) {
            for (int i = 0; i < babyList.size(); i++) {
                AssistantEvaluationBabyData babyData = babyList.get(i);
                if (babyData == null) {
                    continue;
                }
                BabyData baby = babyData.getBabyData();
                if (baby == null) {
                    continue;
                }
                // A missing BID counts as 0, so such a baby can only reuse an old row whose babyId
                // is also 0.
                long bid = 0;
                if (baby.getBID() != null) {
                    bid = baby.getBID();
                }

                BabyItem babyItem = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem tempItem = mItems.get(j);
                        if (tempItem == null || tempItem.itemType != babyItemType) {
                            continue;
                        }
                        BabyItem tempBabyItem = (BabyItem) tempItem;
                        if (tempBabyItem.babyId == bid) {
                            babyItem = tempBabyItem;
                            babyItem.update(baby);
                            // Removing the match from the old list means each old row is reused at
                            // most once. If two inputs share bid 5, the first reuses the old row
                            // and the second gets a new BabyItem.
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                if (babyItem == null) {
                    babyItem = new BabyItem(baby, babyItemType, 0, false);
                }
                // The url and the cleared selection are set on every load, whether the row was
                // reused or new.
                babyItem.qbburl = babyData.getUrl();
                babyItem.isSelected = false;
                items.add(babyItem);
            }
        }
        // Pending file loads are stopped before the old list is replaced.
        stopFileLoad();
        mItems = items;
        // The adapter is created and attached on the first load only. Later loads just notify it
        // of the new mItems.
        if (adapter == null) {
            adapter = new BabyListAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The empty view shows whenever no entry survived the filtering, including when babyList
        // is null.
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
    }

    private void onBabyItemClick(ListView parent, View view, int position, long id) {
        if (adapter == null || mListView == null) {
            return;
        }
        // Header rows are subtracted from the position. With 1 header, a click at list position 3
        // maps to item 2.
        position -= mListView.getHeaderViewsCount();
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        BabyItem item = (BabyItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Rows without a url do nothing. A url that BTUrl can parse goes to the in-app loader; any
        // other url opens the Help web page with title type 1.
        if (!TextUtils.isEmpty(item.qbburl)) {
            if (BTUrl.parser(item.qbburl) != null) {
                loadBTUrl(item.qbburl, null, 1, getPageName());
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", item.qbburl);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
        }
    }

    private void exitPage() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared result, so a later launch with no new result set finishes right away
        // in onCreate.
        ParentAstMgr.getInstance().setTmpRes(null);
    }
}
