/*
 * Shows the user's babies and classes as a list of switches for notices and writes the result back
 * to the stored remind config when the screen is left. onCreate loads the switched-off baby and
 * class ids and passes them to buildItems. On a restore they come from the saved instance state;
 * otherwise they come from the UserRemindConfig in ConfigSp. buildItems makes one BabyNoticeItem
 * per baby and class and orders them with arrangeItems. Toggles reach onChecked and change only
 * the row models in the inherited mItems list. saveAndExit runs from both the back key and the
 * title bar's left item; it turns those models back into id lists and stores them.
 */
package com.dw.btime;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BabyNoticeItem;
import com.dw.btime.view.BabyNoticeView;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the row listener itself: the adapter hands this activity to every NoticeHolder, so each
 * switch in the list reports to onChecked.
 */
public class SettingBabyNewsActivity extends BTListBaseActivity implements BabyNoticeView.OnCheckedListener {
    private BabyNoticeAdapter adapter;
    /**
     * Avatar size in pixels, read from dimens in onCreate and written into each row's avatar item
     * at bind time; both stay 0 until onCreate sets them.
     */
    private int headIconWidth = 0;
    private int headIconHeight = 0;

    private RecyclerListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_list);
        findViewById(R.id.empty).setVisibility(View.GONE);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_alert_baby_notice_title);
        titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                saveAndExit();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveRecyclerListViewToTop(listView);
            }
        });

        findViewById(R.id.progress).setVisibility(View.GONE);
        listView = (RecyclerListView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView.ItemDecoration dividerDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        ((DividerItemDecoration) dividerDecoration).setDrawable(getResources().getDrawable(R.drawable.list_divider_vertical));
        listView.addItemDecoration(dividerDecoration);

        // Read before buildItems creates the adapter, so every bound row gets the real avatar
        // size.
        headIconWidth = (int) getResources().getDimension(R.dimen.list_headicon_width);
        headIconHeight = (int) getResources().getDimension(R.dimen.list_headicon_height);

        // Both lists stay null when there is no saved state and no stored config; buildItems then
        // treats every baby and class as switched on.
        ArrayList<Long> ids = null;
        ArrayList<Long> litIds = null;
        // On a restore the ids come from onSaveInstanceState, so toggles the user made but has not
        // yet saved survive in place of the stored config.
        if (savedInstanceState != null) {
            ids = (ArrayList<Long>) savedInstanceState.getSerializable("ids");
            litIds = (ArrayList<Long>) savedInstanceState.getSerializable("litIds");
        } else {
            BTEngine.singleton().getConfig();
            UserRemindConfig urc = ConfigSp.getInstance().getUserRemindConfig();
            if (urc != null) {
                ArrayList<Long> offIds = urc.getOffBabies();
                if (offIds != null) {
                    // Copies the stored list without null entries, so only real ids reach
                    // buildItems.
                    ArrayList<Long> babyIds = new ArrayList<>();
                    for (Long offId : offIds) {
                        if (offId != null) {
                            babyIds.add(offId);
                        }
                    }
                    offIds = babyIds;
                }
                ids = offIds;
                offIds = urc.getOffLitClasses();
                if (offIds != null) {
                    ArrayList<Long> litClassIds = new ArrayList<>();
                    for (Long offId : offIds) {
                        if (offId != null) {
                            litClassIds.add(offId);
                        }
                    }
                    offIds = litClassIds;
                }
                litIds = offIds;
            }
        }
        // listView must already be assigned here, because buildItems attaches the new adapter to
        // it.
        buildItems(ids, litIds);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the switched-off ids, and leaves a key out when its list is empty. On a
        // restore with every row switched on, both reads return null and all rows show on again.
        if (mItems != null) {
            ArrayList<Long> ids = new ArrayList<>();
            ArrayList<Long> litIds = new ArrayList<>();
            for (BaseItem item : mItems) {
                if (item != null && item instanceof BabyNoticeItem) {
                    BabyNoticeItem babyItem = (BabyNoticeItem) item;
                    if (!babyItem.acceptNotice) {
                        if (babyItem.isLitClass) {
                            litIds.add(babyItem.cid);
                        } else {
                            ids.add(babyItem.babyId);
                        }
                    }
                }
            }
            if (ids.size() > 0) {
                outState.putSerializable("ids", ids);
            }
            if (litIds.size() > 0) {
                outState.putSerializable("litIds", litIds);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    /**
     * Compares element by element, so the same ids in another order count as different, and a null
     * entry in orig also counts as different. Both lists must be non-null. Example: [3, 5] against
     * [3, 5] is the same, but against [5, 3] it is not.
     */
    private boolean isSameIdList(ArrayList<Long> orig, ArrayList<Long> cur) {
        if (cur == orig)
            return true;
        else if (cur.size() == orig.size()) {
            for (int i = 0, size = cur.size(); i < size; i++) {
                Long origId = orig.get(i);
                Long curId = cur.get(i);
                if (origId == null) {
                    return false;
                } else if (!origId.equals(curId)) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Persists only when an off list differs from what ConfigSp holds, then closes the screen;
     * with no rows built it returns without calling finish.
     */
    private void saveAndExit() {
        if (mItems == null) {
            return;
        }
        // The lists follow the display order of mItems, which is the order isSameIdList compares
        // in.
        ArrayList<Long> offIds = new ArrayList<>();
        ArrayList<Long> litIds = new ArrayList<>();
        for (BaseItem item : mItems) {
            if (item != null && item instanceof BabyNoticeItem) {
                BabyNoticeItem babyItem = (BabyNoticeItem) item;
                if (!babyItem.acceptNotice) {
                    if (babyItem.isLitClass) {
                        litIds.add(babyItem.cid);
                    } else {
                        offIds.add(babyItem.babyId);
                    }
                }
            }
        }

        // The stored lists are rebuilt without null entries before the comparison, so a stored
        // null never reaches isSameIdList.
        ArrayList<Long> origOffIds = new ArrayList<>();
        ArrayList<Long> origLitIds = new ArrayList<>();

        BTEngine.singleton().getConfig();
        UserRemindConfig urc = ConfigSp.getInstance().getUserRemindConfig();
        if (urc != null) {
            ArrayList<Long> origIds = urc.getOffBabies();
            if (origIds != null) {
                for (Long p : origIds) {
                    if (p != null)
                        origOffIds.add(p);
                }
            }
            origIds = urc.getOffLitClasses();
            if (origIds != null) {
                for (Long p : origIds) {
                    if (p != null)
                        origLitIds.add(p);
                }
            }
        }
        // Each list is replaced only when it differs, and a missing config is created the first
        // time either list differs. Example: stored babies [7] and current [7, 9] replace only the
        // baby list and leave the class list as stored.
        boolean changed = false;
        if (!isSameIdList(offIds, origOffIds)) {
            if (urc == null) {
                urc = new UserRemindConfig();
            }
            urc.setOffBabies(offIds);
            changed = true;
        }
        if (!isSameIdList(litIds, origLitIds)) {
            if (urc == null) {
                urc = new UserRemindConfig();
            }
            urc.setOffLitClasses(litIds);
            changed = true;
        }
        // The new config goes both to ConfigSp and to BTEngine; neither is touched when both lists
        // match.
        if (changed) {
            ConfigSp.getInstance().setUserRemindConfig(urc);
            BTEngine.singleton().setUserRemindConfig(urc);
        }
        finish();
    }

    /**
     * Builds one row per non-null baby and per non-null class. A row already in mItems with the
     * same id and kind is updated and reused. It is removed from mItems as it is taken, so it
     * matches only once; otherwise a new BabyNoticeItem is made. The ordered result replaces
     * mItems and goes to the adapter, which is created on the first call and refreshed on later
     * ones.
     */
    private void buildItems(ArrayList<Long> offDialogBabys, ArrayList<Long> offDialogLitClasses) {
        List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();
        List<LitClass> lcList = BTEngine.singleton().getLitClassMgr().getLitClassList();
        List<BaseItem> babys = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(babyList)) {
            long ikey = 0;
            for (int i = 0; i < babyList.size(); i++) {
                BabyData data = babyList.get(i);
                if (data == null)
                    continue;

                // ikey is the id used both to find the old row and to test the off list.
                ikey = V.tl(data.getBID(), ikey);
                BabyNoticeItem item = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem temp = mItems.get(j);
                        if (temp != null && temp instanceof BabyNoticeItem) {
                            BabyNoticeItem tempItem = (BabyNoticeItem) temp;
                            // Baby rows match on babyId and class rows on cid, so a baby and a
                            // class sharing a number never take each other's row.
                            if (!tempItem.isLitClass && tempItem.babyId == ikey) {
                                tempItem.update(data);
                                item = tempItem;
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                // Example: with offDialogBabys [4, 8], the baby with id 8 gets acceptNotice false
                // and the baby with id 5 gets true.
                boolean offDialog = false;
                if (offDialogBabys != null) {
                    for (Long id : offDialogBabys) {
                        if (id != null && ikey == id) {
                            offDialog = true;
                            break;
                        }
                    }
                }
                if (item == null) {
                    item = new BabyNoticeItem(0, data);
                }
                // Set on reused rows too, so the passed off lists override whatever the row held
                // before.
                item.acceptNotice = !offDialog;
                babys.add(item);
            }
        }
        List<BaseItem> lits = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(lcList)) {
            long ikey = 0;
            for (int i = 0; i < lcList.size(); i++) {
                LitClass lc = lcList.get(i);
                if (lc == null)
                    continue;
                ikey = V.tl(lc.getCid(), ikey);
                BabyNoticeItem item = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem temp = mItems.get(j);
                        if (temp != null && temp instanceof BabyNoticeItem) {
                            BabyNoticeItem tempItem = (BabyNoticeItem) temp;
                            if (tempItem.isLitClass && tempItem.cid == ikey) {
                                tempItem.update(lc);
                                item = tempItem;
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                boolean offDialog = false;
                if (offDialogLitClasses != null) {
                    for (Long id : offDialogLitClasses) {
                        if (id != null && ikey == id) {
                            offDialog = true;
                            break;
                        }
                    }
                }
                if (item == null) {
                    item = new BabyNoticeItem(0, lc);
                }
                item.acceptNotice = !offDialog;
                lits.add(item);
            }
        }
        // mItems is replaced, so rows left in the old list for babies or classes no longer
        // returned are dropped.
        mItems = arrangeItems(babys, lits);
        if (adapter == null) {
            adapter = new BabyNoticeAdapter(listView);
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns classes first, then babies with a positive order, then the other babies. Classes
     * with order above 0 come first, sorted high to low, then classes with right 1, 2 and 3, then
     * the rest. Babies without an order go: creator equal to the current user, then right 1, then
     * older relationship per ConfigUtils.isOlder, then the rest. Each pass removes its picks from
     * the input list, so an item lands in the first group it fits. Every non-null item is cast to
     * BabyNoticeItem.
     */
    private List<BaseItem> arrangeItems(List<BaseItem> babyItems, List<BaseItem> litItems) {
        List<BaseItem> babies = new ArrayList<>();
        List<BaseItem> borderItems = new ArrayList<>();
        List<BaseItem> temps = new ArrayList<>();
        List<BaseItem> others = new ArrayList<>();
        List<BaseItem> orderItems = new ArrayList<>();
        for (BaseItem item : babyItems) {
            if (item == null)
                continue;
            BabyNoticeItem di = (BabyNoticeItem) item;
            if (!di.isLitClass) {
                if (di.order > 0) {
                    orderItems.add(item);
                }
            }
        }
        // Removed before the later passes so a baby placed here is not placed again among the
        // other babies.
        babyItems.removeAll(orderItems);
        if (orderItems.size() > 1) {
            // Collections.sort is stable, so rows with equal order keep their input order.
            // Example: orders 2, 5, 2 sort to 5, 2, 2.
            Collections.sort(orderItems, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareOrder((BabyNoticeItem) o1, (BabyNoticeItem) o2);
                }

                public int compareOrder(BabyNoticeItem bk1, BabyNoticeItem bk2) {
                    if (bk1.order > bk2.order) {
                        return -1;
                    } else if (bk1.order == bk2.order) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        if (!orderItems.isEmpty()) {
            borderItems.addAll(orderItems);
        }
        orderItems = new ArrayList<>();
        for (BaseItem item : litItems) {
            if (item == null)
                continue;
            BabyNoticeItem di = (BabyNoticeItem) item;
            if (di.isLitClass) {
                if (di.order > 0) {
                    orderItems.add(item);
                }
            }
        }
        litItems.removeAll(orderItems);
        if (orderItems.size() > 1) {
            Collections.sort(orderItems, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareOrder((BabyNoticeItem) o1, (BabyNoticeItem) o2);
                }

                public int compareOrder(BabyNoticeItem bk1, BabyNoticeItem bk2) {
                    if (bk1.order > bk2.order) {
                        return -1;
                    } else if (bk1.order == bk2.order) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        if (!orderItems.isEmpty()) {
            others.addAll(orderItems);
        }

        orderItems = new ArrayList<>();
        for (BaseItem item : litItems) {
            if (item == null)
                continue;
            BabyNoticeItem di = (BabyNoticeItem) item;
            if (di.isLitClass) {
                // Example: a class with order 0 and right 2 comes after every class with order
                // above 0 or right 1, and before classes with any other right value.
                if (di.right == 1) {
                    orderItems.add(item);
                }
            }
        }
        litItems.removeAll(orderItems);
        if (!orderItems.isEmpty()) {
            others.addAll(orderItems);
        }
        orderItems = new ArrayList<>();
        for (BaseItem item : litItems) {
            if (item == null)
                continue;
            BabyNoticeItem di = (BabyNoticeItem) item;
            if (di.isLitClass) {
                if (di.right == 2) {
                    orderItems.add(item);
                }
            }
        }
        litItems.removeAll(orderItems);
        if (!orderItems.isEmpty()) {
            others.addAll(orderItems);
        }

        orderItems = new ArrayList<>();
        for (BaseItem item : litItems) {
            if (item == null)
                continue;
            BabyNoticeItem di = (BabyNoticeItem) item;
            if (di.isLitClass) {
                if (di.right == 3) {
                    orderItems.add(item);
                }
            }
        }
        litItems.removeAll(orderItems);
        if (!orderItems.isEmpty()) {
            others.addAll(orderItems);
        }

        // Classes matching none of the tests keep their input order at the end of the class group.
        if (!litItems.isEmpty()) {
            others.addAll(litItems);
        }
        orderItems = new ArrayList<>();
        for (BaseItem item : babyItems) {
            if (item == null)
                continue;
            BabyNoticeItem di = (BabyNoticeItem) item;
            if (!di.isLitClass) {
                // Checked before right, so a baby created by the logged-in user is placed here
                // even when its right is also 1.
                if (di.creator == BTEngine.singleton().getUserMgr().getUID()) {
                    orderItems.add(item);
                }
            }
        }
        babyItems.removeAll(orderItems);
        if (!orderItems.isEmpty()) {
            temps.addAll(orderItems);
        }
        orderItems = new ArrayList<>();
        for (BaseItem item : babyItems) {
            if (item == null)
                continue;
            BabyNoticeItem di = (BabyNoticeItem) item;
            if (!di.isLitClass) {
                if (di.right == 1) {
                    orderItems.add(item);
                }
            }
        }
        babyItems.removeAll(orderItems);
        if (!orderItems.isEmpty()) {
            temps.addAll(orderItems);
        }
        orderItems = new ArrayList<>();
        for (BaseItem item : babyItems) {
            if (item == null)
                continue;
            BabyNoticeItem di = (BabyNoticeItem) item;
            if (!di.isLitClass) {
                if (ConfigUtils.isOlder(di.relationship)) {
                    orderItems.add(item);
                }
            }
        }
        babyItems.removeAll(orderItems);
        if (!orderItems.isEmpty()) {
            temps.addAll(orderItems);
        }
        // Babies matching none of the tests keep their input order at the end of the list.
        if (!babyItems.isEmpty()) {
            temps.addAll(babyItems);
        }
        // class items first, then baby items
        babies.addAll(others);
        babies.addAll(borderItems);
        babies.addAll(temps);
        return babies;
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {
    }

    /**
     * Updates only the row model for the first row with a matching id and type. Nothing is stored
     * until the screen is left through saveAndExit.
     */
    @Override
    public void onChecked(long key, boolean checked, boolean litclass) {
        if (mItems == null) {
            return;
        }
        for (BaseItem item : mItems) {
            if (item != null && item instanceof BabyNoticeItem) {
                BabyNoticeItem bt = (BabyNoticeItem) item;
                // The litclass flag picks which id field is matched, the same split buildItems
                // uses, so a baby and a class sharing a number are never confused.
                if (litclass) {
                    if (bt.isLitClass && bt.cid == key) {
                        bt.acceptNotice = checked;
                        break;
                    }
                } else {
                    if (!bt.isLitClass && bt.babyId == key) {
                        bt.acceptNotice = checked;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
    }

    @Override
    public String getPageName() {
        return "Setting_News_Babylist";
    }

    /**
     * Every row uses the same view type and holder; the rows come from the list set through
     * setItems in buildItems.
     */
    class BabyNoticeAdapter extends BaseRecyclerAdapter {

        BabyNoticeAdapter(RecyclerView rcv) {
            super(rcv);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a BabyNoticeView built in code, at full width and content height.
            View v = new BabyNoticeView(SettingBabyNewsActivity.this);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));

            return new NoticeHolder(v);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int pos) {
            super.onBindViewHolder(holder, pos);
            BaseItem item = getItem(pos);
            // Rows that are not BabyNoticeItem get only the base binding.
            if (holder instanceof NoticeHolder && item instanceof BabyNoticeItem) {
                BabyNoticeItem dialogItem = (BabyNoticeItem) item;
                NoticeHolder dialogHolder = (NoticeHolder) holder;
                dialogHolder.bindItem(dialogItem);
                // The listener is set on every bind because a holder can be reused for another
                // row.
                dialogHolder.setOnCheckedListener(SettingBabyNewsActivity.this);
                // The avatar item gets the display size read in onCreate before it is loaded.
                if (dialogItem.avatarItem != null) {
                    dialogItem.avatarItem.displayWidth = headIconWidth;
                    dialogItem.avatarItem.displayHeight = headIconHeight;
                }
                // Clears the icon first so a recycled view does not show the previous row's avatar
                // while the new one loads.
                dialogHolder.setHeadIcon(null);
                BTImageLoader.loadImage(SettingBabyNewsActivity.this, dialogItem.avatarItem, dialogHolder.getNoticeView());
            }
        }
    }

    /**
     * Wraps one BabyNoticeView. The constructor cast relies on onCreateViewHolder always passing
     * that view type.
     */
    static class NoticeHolder extends BaseRecyclerHolder {
        private BabyNoticeView noticeView;

        NoticeHolder(View itemView) {
            super(itemView);
            this.noticeView = (BabyNoticeView) itemView;
        }

        public void bindItem(BabyNoticeItem item) {
            if (noticeView != null) {
                noticeView.setInfo(item);
            }
        }

        public void setHeadIcon(Drawable d) {
            if (noticeView != null) {
                noticeView.setHeadIcon(d);
            }
        }

        void setOnCheckedListener(BabyNoticeView.OnCheckedListener onCheckedListener) {
            if (noticeView != null) {
                noticeView.setOnCheckedListener(onCheckedListener);
            }
        }

        BabyNoticeView getNoticeView() {
            return this.noticeView;
        }
    }
}
