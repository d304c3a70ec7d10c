/*
 * Lets the user choose which babies appear on the parenting homepage. On create it requests the
 * baby list. The list response builds one ParentingBabySetItem per baby, with selected babies
 * first, and records their ids twice: originalBabyIds holds the server's state and selectedBabyIds
 * is the editable copy. Row taps toggle items through babySetCheck, which keeps selectedBabyIds in
 * step and redraws only the tapped row's check icon. The title bar's right button compares the two
 * id lists, refuses an empty selection, and sends the selected and cancelled ids. A successful
 * reply publishes the selected ids on the message looper, requests the parent type again, and
 * closes the screen.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.parenting.ParentingHomepageBaby;
import com.dw.btime.dto.parenting.ParentingHomepageBabyListRes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.holder.ParentingBabySetHolder;
import com.dw.btime.parent.interfaces.OnParentingBabySetCheckListener;
import com.dw.btime.parent.item.ParentingBabySetItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class NewParentBabySetActivity extends BTListBaseActivity implements OnParentingBabySetCheckListener {
    /**
     * View type given to every row item; the adapter inflates a single layout for all rows.
     */
    public static final int                 TYPE_ITEM                = 0;
    private NewParentBabySetAdapter         adapter;
    /**
     * Holds the id of the latest request, whether list or select; onDestroy cancels only this one,
     * and only when it is nonzero.
     */
    private int                             requestId                = 0;
    private List<ParentingHomepageBaby>     homepageBabies;
    /**
     * Stays null until the list response arrives, and both the right button and babySetCheck treat
     * null as "nothing loaded".
     */
    private List<Long>                      selectedBabyIds;
    private List<Long>                      originalBabyIds;
    /**
     * Snapshot of the selected ids, kept from sending the select request until its success reply,
     * where it is consumed and reset to null.
     */
    private long[]                          pendingBabyIds;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_baby_set);
        initViews();
        requestBabyList();
    }

    private void initViews() {
        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarV1.setTitleText(R.string.setting);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBarV1.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // A null selection means the list never loaded, so there is nothing to save and
                // the screen simply closes.
                if (selectedBabyIds != null) {
                    if (isSelectionChanged()) {
                        // At least one baby must stay selected: with zero, only a tip is shown and
                        // the screen stays open.
                        if (getSelectBabyCount() == 0) {
                            ConfigCommonUtils.showTipInfo(NewParentBabySetActivity.this, getResources().getString(R.string.str_parenting_baby_set_min));
                        } else {
                            // The select message receiver hides this dialog on both success and
                            // error.
                            showBTWaittingDialog();
                            saveBabySelection();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView != null) {
                    // Header rows shift adapter positions, so with the single tip header, position
                    // 1 maps to mItems index 0; position 0 is the header itself and is skipped by
                    // the check below.
                    int headViewCount = mListView.getHeaderViewsCount();
                    // getChildAt counts only visible children, so for example position 5 with
                    // first visible position 3 gives child 2; the icon is set directly on that
                    // view and the adapter is not notified.
                    int firstVisibleItemPosition = mListView.getFirstVisiblePosition();
                    if (mItems != null && mItems.size() > 0) {
                        if (position > 0) {
                            ParentingBabySetItem item = (ParentingBabySetItem) mItems.get(position - headViewCount);
                            if (item != null) {
                                if (item.isSelected) {
                                    babySetCheck(item, false);
                                    View v = mListView.getChildAt(position - firstVisibleItemPosition);
                                    if (v != null) {
                                        ImageView ivSelecte = (ImageView) v.findViewById(R.id.iv_select);
                                        ivSelecte.setImageResource(R.drawable.ic_baby_set_unselect);
                                    }
                                } else {
                                    babySetCheck(item, true);
                                    View v = mListView.getChildAt(position - firstVisibleItemPosition);
                                    if (v != null) {
                                        ImageView ivSelecte = (ImageView) v.findViewById(R.id.iv_select);
                                        ivSelecte.setImageResource(R.drawable.ic_baby_set_select);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // The tip header is added here, before handleBabyListResult sets the adapter on the list.
        View tipView = LayoutInflater.from(this).inflate(R.layout.item_new_parent_baby_set_tip, null);
        mListView.addHeaderView(tipView);
    }

    /**
     * Returns true when the sizes differ or when any original id is missing from the selection;
     * for example original [1,2] and selected [2,3] have equal size, but 1 is missing, so the
     * result is true. If either list is null, it returns false.
     */
    private boolean isSelectionChanged() {
        if (originalBabyIds != null && selectedBabyIds != null) {
            if (originalBabyIds.size() != selectedBabyIds.size()) {
                return true;
            } else {
                //循环判断每一个item
                for (int i = 0; i < originalBabyIds.size(); i++) {
                    if (!selectedBabyIds.contains(originalBabyIds.get(i))) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            return false;
        }
    }

    private void requestBabyList() {
        // Pull-to-refresh is turned off before the list request is sent.
        mUpdateBar.setRefreshEnabled(false);
        ParentAstMgr parentAstMgr = ParentAstMgr.getInstance();
        setState(1, false, true, true);
        requestId = parentAstMgr.requestNewParentingHomePageBabyList();
    }

    /**
     * Cancelled ids are the original ids that are no longer selected, while the full selection is
     * sent as is. For example, original [1,2] and selected [2,3] send selected [2,3] and cancel
     * [1].
     */
    private void saveBabySelection() {
        if (selectedBabyIds != null) {
            ParentAstMgr parentAstMgr = ParentAstMgr.getInstance();
            List<Long> cancelIds = new ArrayList<>();

            if (originalBabyIds != null) {
                for (int i = 0; i < originalBabyIds.size(); i++) {
                    if (!selectedBabyIds.contains(originalBabyIds.get(i))) {
                        cancelIds.add(originalBabyIds.get(i));
                    }
                }
            }
            requestId = parentAstMgr.requestNewParentingHomePageBabySelect(selectedBabyIds, cancelIds);
            long[] ids = new long[selectedBabyIds.size()];
            for (int i = 0; i < selectedBabyIds.size(); i++) {
                // Null entries become 0 when unboxed into the primitive array.
                ids[i] = selectedBabyIds.get(i) == null ? 0 : selectedBabyIds.get(i);
            }
            // The broadcast goes out only once the server confirms the selection.
            pendingBabyIds = ids;
        }
    }

    /**
     * Bundles the ids under "baby_id_array" and sends them as "baby_set_update_array".
     * NewParentContainerActivity listens for this name and finishes when its own babyId is not in
     * the array.
     */
    private void sendBabySetUpdate(long[] ids) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLongArray("baby_id_array", ids);
        msg.setData(bundle);
        DWMessageLoopMgr.getMessageLooper().sendMessage("baby_set_update_array", msg);
    }

    /**
     * Rebuilds both id lists from scratch on every response, so earlier edits are discarded.
     * mItems ends up ordered with selected babies first, then unselected ones. A null response
     * yields an empty list and the empty view.
     */
    private void handleBabyListResult(ParentingHomepageBabyListRes obj) {
        selectedBabyIds = new ArrayList<>();
        originalBabyIds = new ArrayList<>();

        List<BaseItem> items = new ArrayList<>();
        if (obj != null) {
            if (obj.getSelectedList() != null &&
                    !obj.getSelectedList().isEmpty()) {
                if (homepageBabies == null) {
                    homepageBabies = new ArrayList<>();
                }
                // homepageBabies is appended to here rather than replaced.
                homepageBabies.addAll(obj.getSelectedList());
            }
            if (obj.getUnSelectedList() != null &&
                    !obj.getUnSelectedList().isEmpty()) {
                if (homepageBabies == null) {
                    homepageBabies = new ArrayList<>();
                }
                homepageBabies.addAll(obj.getUnSelectedList());
            }
        }
        List<ParentingHomepageBaby> topSelectedList;
        List<ParentingHomepageBaby> bottomSelectedList;

        if (obj != null) {
            //处理多个已选宝宝的情况
            topSelectedList = obj.getSelectedList();
            bottomSelectedList = obj.getUnSelectedList();
            if (topSelectedList != null && !topSelectedList.isEmpty()) {
                for (int i = 0; i < topSelectedList.size(); i++) {
                    ParentingBabySetItem babyTop = new ParentingBabySetItem(TYPE_ITEM, topSelectedList.get(i), true);
                    // Each selected baby's id goes into both lists, so right after loading
                    // isSelectionChanged reports false.
                    selectedBabyIds.add(babyTop.bid);
                    originalBabyIds.add(babyTop.bid);
                    items.add(babyTop);
                }
            }

            //处理多个未选宝宝的情况
            if (bottomSelectedList != null && !bottomSelectedList.isEmpty()) {
                for (int i = 0; i < bottomSelectedList.size(); i++) {
                    items.add(new ParentingBabySetItem(TYPE_ITEM, bottomSelectedList.get(i), false));
                }
            }
        }

        stopFileLoad();
        mItems = items;
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        // The adapter is created on the first response; later responses reuse it and only notify
        // it of the change.
        if (adapter == null) {
            adapter = new NewParentBabySetAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void babySetCheck(ParentingBabySetItem item, boolean isSelected) {
        if (item != null) {
            item.isSelected = isSelected;
            if (selectedBabyIds != null) {
                if (item.isSelected) {
                    if (!selectedBabyIds.contains(item.bid)) {
                        selectedBabyIds.add(item.bid);
                    }
                } else {
                    selectedBabyIds.remove(item.bid);
                }
            }
        }
    }

    @Override
    public int getSelectBabyCount() {
        if (selectedBabyIds != null && selectedBabyIds.size() > 0) {
            return selectedBabyIds.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFileLoad();
        if (adapter != null) {
            adapter = null;
        }
        if (requestId != 0) {
            ParentAstMgr.getInstance().cancelRequest(requestId);
        }
        if (homepageBabies != null) {
            homepageBabies.clear();
            homepageBabies = null;
        }
        if (selectedBabyIds != null) {
            selectedBabyIds.clear();
            selectedBabyIds = null;
        }
        if (originalBabyIds != null) {
            originalBabyIds.clear();
            originalBabyIds = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // State is reset before either branch runs. On error, the empty view is shown (with its
        // second flag set) only when no rows are displayed yet, so an existing list stays visible.
        registerMessageReceiver("/parenting/pt/homepage/baby/list/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    ParentingHomepageBabyListRes res = (ParentingHomepageBabyListRes) msg.obj;
                    handleBabyListResult(res);
                } else if (BaseActivity.isMessageError(msg)) {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        // On success this publishes the pending ids, asks the manager for the parent type again,
        // and closes. On error the screen stays open with the selection intact, so saving can be
        // retried.
        registerMessageReceiver("/parenting/pt/unit/baby/select", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (pendingBabyIds != null) {
                        sendBabySetUpdate(pendingBabyIds);
                        pendingBabyIds = null;
                    }
                    //直接刷新一次接口，然后客服端进行相对应的操作
                    ParentAstMgr.getInstance().requestParentingNewParentType(true);
                    finish();

                } else if (BaseActivity.isMessageError(msg)) {
                    // Network failures are reported by their arg1 code; any other error uses the
                    // text from getErrorInfo.
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(NewParentBabySetActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(NewParentBabySetActivity.this, BaseActivity.getErrorInfo(msg));
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "Parent_Baby_Setting";
    }

    class NewParentBabySetAdapter extends BaseAdapter {
        private Context context;

        public NewParentBabySetAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Always 0. The click handler above ignores the id and works from the position
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParentingBabySetItem item = (ParentingBabySetItem) getItem(position);
            if (null == item) return null;
            ParentingBabySetHolder holder = null;
            // A new row view is inflated only when none is recycled; its holder travels in the
            // view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_new_baby_set, parent, false);
                holder = new ParentingBabySetHolder(context, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ParentingBabySetHolder) convertView.getTag();
            }
            if (holder != null) {
                FileItem fileItem = item.getAvatarItem();
                if (fileItem != null) {
                    fileItem.isSquare = true;
                    // Display size is filled in only when either dimension is 0, so sizes that are
                    // already set stay as they are.
                    if (fileItem.displayHeight == 0 || fileItem.displayWidth == 0) {
                        fileItem.displayWidth = context.getResources().getDimensionPixelSize(
                                R.dimen.parenting_set_baby_list_avatar_width);
                        fileItem.displayHeight = context.getResources().getDimensionPixelSize(
                                R.dimen.parenting_set_baby_list_avatar_height);
                        fileItem.index = 0;
                    }
                }
                holder.setHead(null);
                ImageLoaderUtil.loadImage(NewParentBabySetActivity.this, fileItem, holder.getHeadIcon());
                holder.setInfo(item);
                // The last row gets a different line from the others; for example, with 3 items,
                // position 2 uses setLastLine.
                if (mItems == null || position != mItems.size() - 1) {
                    holder.setCommonLine();
                } else {
                    holder.setLastLine();
                }
            }
            return convertView;
        }

    }
}
