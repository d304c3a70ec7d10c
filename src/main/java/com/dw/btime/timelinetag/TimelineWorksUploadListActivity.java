/*
 * Lists recommended works for the activity id passed as the "bid" extra, grouped under date
 * headings in a four-column grid, and attaches the chosen ones as a tag in one batch request.
 * onCreate builds the views and requests the list. The reply, matched by recommendRequestId, fills
 * mItems with title, image and spacer items, and every image item starts in selectedItems.
 * Selection changes come from the adapter or from PickerLargeViewActivity, which shares data
 * through the static TempVar.fileGsonList and TempVar.worksSelectedList; restoreSelection reads
 * that data back. The add button, or an OK result from that viewer, sends the selected act ids to
 * addWorksTag, and a successful reply closes the screen with RESULT_OK.
 */
package com.dw.btime.timelinetag;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.ActivityWorkRecommend;
import com.dw.btime.dto.activity.ActivityWorkRecommendRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TempVar;
import com.dw.btime.media.largeview.PickerLargeViewActivity;
import com.dw.btime.timelinetag.adapter.WorksUploadListAdapter;
import com.dw.btime.timelinetag.item.WorksUploadListImgItem;
import com.dw.btime.timelinetag.item.WorksUploadListTitleItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 作品添加列表
 */
public class TimelineWorksUploadListActivity extends BTListBaseActivity {
    /**
     * Columns of the grid; an image item takes one column and every other item spans all of them.
     */
    public final static int SPAN_COUNT = 4;
    private TextView addButton;

    private long activityBid;
    /**
     * Non-zero while a request is in flight; replies are accepted only when their id matches, and
     * the id is reset to 0 on arrival so a new request can be sent.
     */
    private int recommendRequestId = 0;
    private int addTagRequestId = 0;
    private WorksUploadListAdapter adapter;
    /**
     * Image items currently chosen for submission; it holds the same item objects that sit in
     * mItems.
     */
    private List<WorksUploadListImgItem> selectedItems;
    /**
     * Spacing in pixels above each image and between images in a row.
     */
    private int imgOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xff0000);
        setContentView(R.layout.activity_timeline_works_upload_list);
        if (getIntent() != null) {
            // Without the extra, the id defaults to 0 and is still sent with the request.
            activityBid = getIntent().getLongExtra("bid", 0L);
        }
        initViews();
        loadRecommendList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the static selection list shared with the large-image viewer so it doesn't
        // outlive this screen.
        TempVar.worksSelectedList = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CommonUI.REQUEST_CODE_TO_PICK_LARGE_VIEW) {
            // Selection is rebuilt from the viewer's list on any result, so a cancelled viewer
            // still updates it; on RESULT_OK the rebuilt selection is submitted at once.
            restoreSelection();
            if (resultCode == RESULT_OK) {
                submitSelectedWorks();
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/work/recommend/activity/list", message -> {
            // Replies for other request ids are ignored.
            if (ConfigCommonUtils.isRequestIdOk(recommendRequestId, message)) {
                setState(0, false, false, false);
                recommendRequestId = 0;
                if (isMessageOK(message)) {
                    handleRecommendResult((ActivityWorkRecommendRes) message.obj);
                } else {
                    // A failed request shows the empty view; a successful reply with no works also
                    // does, with a different second argument.
                    setEmptyVisible(true, true, null);
                }
            }
        });
        registerMessageReceiver("/acti/batch/add/tag", message -> {
            // On success the caller gets RESULT_OK and the screen closes; on failure it stays open
            // with the id already reset, so the user can press add again.
            if (ConfigCommonUtils.isRequestIdOk(addTagRequestId, message)) {
                addTagRequestId = 0;
                hideBTWaittingView();
                if (isMessageOK(message)) {
                    setResult(RESULT_OK);
                    closeActivity();
                } else {
                    ConfigCommonUtils.showError(this, message);
                }
            }
        });
    }

    private void initViews() {
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mBaseTitleBar = findViewById(R.id.title_bar);
        mRecyclerView = findViewById(R.id.timeline_works_upload_list_view);
        addButton = findViewById(R.id.timeline_works_upload_add);
        addButton.setOnClickListener(view -> onAddClick(view));

        // Touches on the empty and progress overlays are consumed so they don't reach the list
        // beneath.
        DWViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        DWViewUtils.setOnTouchListenerReturnTrue(mProgress);
        mBaseTitleBar.setOnLeftItemClickListener(view -> onLeftClick(view));
        mBaseTitleBar.setTitleText(R.string.works);

        imgOffset = getResources().getDimensionPixelOffset(R.dimen.timeline_works_upload_list_img_offset);

        // 初始化阵列布局及推荐作品列表
        mRecyclerView.setItemAnimator(null);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 2 is the image item created in showRecommendList; before the adapter
                // exists, every position spans the full row.
                boolean isImage = null != adapter && 2 == adapter.getItemViewType(position);
                return isImage ? 1 : SPAN_COUNT;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                GridLayoutManager.LayoutParams params =
                        layoutParams instanceof GridLayoutManager.LayoutParams
                                ? (GridLayoutManager.LayoutParams) layoutParams : null;
                // Views without grid layout parameters get no offset.
                if (null == params) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    int childAdapterPosition = parent.getChildAdapterPosition(view);
                    int viewType = adapter.getItemViewType(childAdapterPosition);

                    int spanIndex = params.getSpanIndex();
                    boolean isImage = 2 == viewType;

                    // Images get a top offset that separates rows and a left offset that separates
                    // columns; the first column gets no left offset, so the grid starts flush with
                    // the list edge.
                    if (isImage) {
                        outRect.top = imgOffset;
                        outRect.bottom = 0;
                        outRect.right = 0;

                        if (spanIndex == 0) {
                            //左侧 图片
                            outRect.left = 0;
                        } else {
                            outRect.left = imgOffset;
                        }
                    } else {
                        outRect.set(0, 0, 0, 0);
                    }
                }
            }
        });

        mRecyclerView.setItemClickListener((holder, position) -> onItemClick(holder, position));
    }

    private void onAddClick(View view) {
        submitSelectedWorks();
    }

    private void onLeftClick(View view) {
        closeActivity();
    }

    private void onItemClick(BaseRecyclerHolder viewHolder, int position) {
        // Taps on titles, the spacer or positions outside mItems do nothing; an image opens the
        // viewer at that work.
        if (!ArrayUtils.inRange(mItems, position)) {
            return;
        }
        BaseItem baseItem = mItems.get(position);
        if (!(baseItem instanceof WorksUploadListImgItem)) {
            return;
        }
        openLargeView(((WorksUploadListImgItem) baseItem).gsonData);
    }

    private void loadRecommendList() {
        // Skips the call while a recommend request is still pending.
        if (recommendRequestId == 0) {
            setState(1, false, true, false);
            recommendRequestId = BTEngine.singleton().getActivityMgr().requestWorksRecommendList(activityBid);
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * 展示作品信息
     */
    private void handleRecommendResult(ActivityWorkRecommendRes recommendRes) {
        List<ActivityWorkRecommend> recommendList = null;
        if (null != recommendRes) {
            recommendList = recommendRes.getWorkRecommendList();
        }
        // A null response and an empty list both end in the empty view.
        if (ArrayUtils.isEmpty(recommendList)) {
            setEmptyVisible(true, false, null);
        } else {
            showRecommendList(recommendList);
        }
    }

    /**
     * 展示作品列表
     */
    private void showRecommendList(List<ActivityWorkRecommend> recommendList) {
        if (null == mItems) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }
        // A fresh list replaces any earlier selection; every image added below is also put in it,
        // so all works start selected.
        selectedItems = new ArrayList<>();

        long sTime = 0;
        Calendar calendar;
        for (int i = 0; i < recommendList.size(); i++) {
            ActivityWorkRecommend recommend = recommendList.get(i);
            // Entries without data are skipped and get neither a heading nor a tile.
            if (null == recommend || TextUtils.isEmpty(recommend.getData())) {
                continue;
            }
            long cTime = null != recommend.getActTime() ? recommend.getActTime().getTime() : 0;

            // A heading is added for the first item and whenever an item's day differs from the
            // day of the last heading; list order is kept, so a day that appears twice, apart,
            // gets two headings.
            if (sTime == 0 || !BTDateUtils.isTheSameDay(sTime, cTime)) {
                sTime = cTime;
                calendar = DateUtils.calendarInstance();
                calendar.setTimeInMillis(cTime);
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added for the heading.
                int month = calendar.get(Calendar.MONTH) + 1;
                int date = calendar.get(Calendar.DATE);
                String yearDate = getResources().getString(R.string.str_baby_album_date_title0, year, month, date);
                mItems.add(new WorksUploadListTitleItem(1, yearDate));
            }

            WorksUploadListImgItem imgItem = new WorksUploadListImgItem(2, recommend);
            mItems.add(imgItem);
            selectedItems.add(imgItem);
        }
        // 添加补充空间
        mItems.add(new DivItem(3));

        updateAddButton();

        // The adapter is created once with mItems; later reloads only clear and refill that same
        // list and notify the adapter.
        if (adapter == null) {
            adapter = new WorksUploadListAdapter(mRecyclerView, mItems);
            // 选中状态变化
            adapter.setChangeListener((selected, position) -> {
                onItemSelectChanged(selected, position);
            });
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加或移除关联作品的选择项
     */
    private void onItemSelectChanged(boolean newVal, int position) {
        // Positions outside mItems or on non-image rows are ignored.
        if (!ArrayUtils.inRange(mItems, position)) {
            return;
        }
        BaseItem baseItem = mItems.get(position);
        if (!(baseItem instanceof WorksUploadListImgItem)) {
            return;
        }
        WorksUploadListImgItem itemData = (WorksUploadListImgItem) baseItem;
        itemData.selected = newVal;
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }

        if (itemData.selected) {
            // The contains check keeps an item from being added twice when the same state is
            // reported again.
            if (!selectedItems.contains(itemData)) {
                selectedItems.add(itemData);
            }
        } else {
            selectedItems.remove(itemData);
        }
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
        updateAddButton();
    }

    /**
     * 提交选中的已有作品添加到当前标签
     */
    private void submitSelectedWorks() {
        // With nothing selected, only a tip is shown and no request goes out.
        if (ArrayUtils.isEmpty(selectedItems)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_timeline_works_no_selected_tip);
        } else {
            // A pending add request blocks a second one, e.g. from a quick double tap on the add
            // button.
            if (addTagRequestId == 0) {
                showBTWaittingView(false);
                String content = getResources().getString(R.string.str_add_new_works);
                ArrayList<Long> actIds = new ArrayList<>();
                if (ArrayUtils.isNotEmpty(selectedItems)) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        WorksUploadListImgItem item = selectedItems.get(i);
                        // Each act id is sent once, even if several items share it.
                        if (null != item && !actIds.contains(item.actId)) {
                            actIds.add(item.actId);
                        }
                    }
                }
                addTagRequestId = BTEngine.singleton().getActivityMgr().addWorksTag(activityBid, actIds, content);
            }
        }
    }

    /**
     * 更新添加按钮
     */
    private void updateAddButton() {
        // The count passed to BTViewUtils.updateSelectedTextParams and shown in the label follows
        // selectedItems; with none, the plain label and a count of 0 are used.
        if (ArrayUtils.isEmpty(selectedItems)) {
            addButton.setText(getResources().getString(R.string.select_single_video_ok));
            BTViewUtils.updateSelectedTextParams(this, addButton, 0);
        } else {
            BTViewUtils.updateSelectedTextParams(this, addButton, selectedItems.size());
            addButton.setText(getResources().getString(R.string.select_photo_format_1, selectedItems.size()));
        }
    }

    private void openLargeView(String data) {
        if (ArrayUtils.isEmpty(mItems)) {
            return;
        }

        BaseItem baseItem;
        // Both static lists are replaced each time the viewer opens, so it sees only this list's
        // current state.
        TempVar.fileGsonList = new ArrayList<>();
        TempVar.worksSelectedList = new ArrayList<>();
        WorksUploadListImgItem item;

        int position = 0;
        // position counts image items only, skipping headings and the spacer: with mItems [title,
        // A, B, title, C], opening C gives 2; if several items share the same data, the last match
        // wins.
        for (int i = 0; i < mItems.size(); i++) {
            baseItem = mItems.get(i);
            if (null != baseItem && baseItem instanceof WorksUploadListImgItem) {
                item = (WorksUploadListImgItem) baseItem;
                TempVar.fileGsonList.add(item.gsonData);
                if (item.gsonData.equals(data)) {
                    position = TempVar.fileGsonList.size() - 1;
                }
                // The selection goes out as gsonData strings, the same key restoreSelection
                // matches on when the viewer returns.
                if (item.selected) {
                    TempVar.worksSelectedList.add(item.gsonData);
                }
            }
        }

        Intent intent = new Intent(this, PickerLargeViewActivity.class);
        intent.putExtra("from_works_upload_list", true);
        intent.putExtra("position", position);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_PICK_LARGE_VIEW);
    }

    private void clearSelectedItems() {
        if (null == selectedItems) {
            selectedItems = new ArrayList<>();
        } else {
            selectedItems.clear();
        }
    }

    /*
     * 恢复选择状态
     */
    private void restoreSelection() {
        // selectedItems is emptied first and rebuilt only from items found in the shared list, so
        // its order follows mItems.
        clearSelectedItems();
        List<String> selectedUrls = TempVar.worksSelectedList;
        BaseItem baseItem;
        WorksUploadListImgItem uploadListImgItem;
        String gsonData;

        if (ArrayUtils.isNotEmpty(mItems)) {
            // A missing or empty shared list deselects every image.
            if (ArrayUtils.isEmpty(selectedUrls)) {
                for (int i = 0; i < mItems.size(); i++) {
                    baseItem = mItems.get(i);
                    if (null != baseItem && baseItem instanceof WorksUploadListImgItem) {
                        uploadListImgItem = (WorksUploadListImgItem) baseItem;
                        uploadListImgItem.selected = false;
                    }
                }
            } else {
                for (int i = 0; i < mItems.size(); i++) {
                    baseItem = mItems.get(i);
                    if (null != baseItem && baseItem instanceof WorksUploadListImgItem) {
                        uploadListImgItem = (WorksUploadListImgItem) baseItem;
                        gsonData = uploadListImgItem.gsonData;
                        // Items are matched by their gsonData string; an item with empty data is
                        // always deselected.
                        if (!TextUtils.isEmpty(gsonData) && selectedUrls.contains(gsonData)) {
                            uploadListImgItem.selected = true;
                            selectedItems.add(uploadListImgItem);
                        } else {
                            uploadListImgItem.selected = false;
                        }
                    }
                }
            }
        }

        // Every row is redrawn, since any number of selections may have changed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateAddButton();
    }
}
