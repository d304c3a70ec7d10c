/*
 * Lets the user choose students of one class, either the whole class or a hand-picked subset, and
 * returns the choice to the caller as JSON groups plus a list of ids. onCreate reads the caller's
 * extras, binds any cached student list at once and then asks the manager to refresh it; the reply
 * arrives through the receiver registered in onRegisterMessageReceiver and is rebuilt by
 * bindStudents. All row state lives in the inherited mItems list, which the adapter reads directly
 * and the click handlers change in place before notifying the adapter and recounting the title.
 * The Done button calls submitSelection, which builds either praise groups or homework groups
 * depending on type and finishes with RESULT_OK.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.litclass.HomeWorkGroup;
import com.dw.btime.dto.litclass.PraiseGroup;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitClassSelectBabyItemView;
import com.dw.btime.litclass.view.StudentItem;
import com.dw.btime.litclass.view.TitleItem;
import com.dw.btime.litclass.view.ViewHolder;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

// Item types: 0 = "all" title, 1 = "any" title, 2 = student
public class LitClassSelectBabyActivity extends BTListBaseActivity {
    /**
     * Created on the first bindStudents call and null before that, which is why the click and
     * refresh paths check it.
     */
    private BabyAdapter adapter;
    /**
     * Ids preselected by the caller. This stays null when the extra is absent or the cast fails,
     * and isSelectAllDefault then treats the page as "all".
     */
    private ArrayList<Long> selectedBabyIds;
    /**
     * Caller's "whole class" flag. Together with an empty id list, it decides which title row
     * starts selected.
     */
    private boolean selectAllBaby;
    /**
     * Falls back to 0 when the caller passes no class id, and is used unchanged for both the
     * cached lookup and the refresh request.
     */
    private long litClassId;
    private int type = -1; // 2: result as praise groups, otherwise as homework groups
    private TitleBarV1 titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception from the cast is swallowed, so a bad extra simply leaves
            // selectedBabyIds null and the page opens in "all" mode.
            selectedBabyIds = (ArrayList<Long>)getIntent().getSerializableExtra("lit_class_baby_select_ids");
        } catch (Exception e) {
            e.printStackTrace();
        }
        type = getIntent().getIntExtra("type", -1);
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        selectAllBaby = getIntent().getBooleanExtra("lit_class_is_select_baby_all", false);
        // The content view must be set before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.refresh_list);
        View root = findViewById(R.id.root);
        root.setBackgroundResource(R.color.bg_card_item);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_lit_class_select_title);
        titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(
                new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // A ColorDrawable with color 0 is fully transparent, so the list shows no press highlight
        // and no dividers between rows.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position here still counts header views; onListItemClick subtracts them
                // before indexing the adapter.
                onListItemClick(position);
            }
        });
        // The cached list, if any, is bound immediately so the page is usable before the network
        // reply. refreshStudentList runs in every case, and its result is handled by the
        // "/litclass/student/list/get" receiver.
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        List<Student> list = mgr.getStudentList(litClassId);
        if (list != null && !list.isEmpty()) {
            setState(0, false, false, false);
            bindStudents(list);
        } else {
            setState(1, false, false, false);
        }
        mgr.refreshStudentList(litClassId);
    }

    private void onListItemClick(final int position) {
        if (mListView != null && adapter != null) {
            // Turns a ListView position into an adapter index. Taps on headers give a negative
            // index and taps past the end are ignored.
            int index = position - mListView.getHeaderViewsCount();
            if (index >= 0 && index < adapter.getCount()) {
                BaseItem item = (BaseItem) adapter.getItem(index);
                if (item == null) {
                    return;
                }
                if (item.itemType == 0) {
                    selectAll();
                } else if (item.itemType == 1) {
                    selectPart();
                } else {
                    // Any itemType other than 0 or 1 is treated as a student row and cast to
                    // StudentItem.
                    selectBabyById(((StudentItem)item).sid);
                }
            }
        }
    }

    /**
     * Switches to "whole class": marks the 0 title selected, and clears and collapses the 1 title
     * and every student row. bindStudents always puts the 0 title first, so if it is already
     * selected the loop breaks before touching anything and the redraw is skipped. The title is
     * still recounted, which gives 0 because student flags are cleared.
     */
    private void selectAll() {
        if (mItems != null) {
            boolean needRefresh = true;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 0) {
                    TitleItem ti = (TitleItem) item;
                    if (ti.selected) {
                        needRefresh = false;
                        break;
                    } else {
                        ti.selected = true;
                    }
                } else if (item.itemType == 1) {
                    TitleItem ti = (TitleItem) item;
                    ti.selected = false;
                    ti.open = false;
                } else {
                    StudentItem si = (StudentItem) item;
                    si.open = false;
                    si.selected = false;
                }
            }
            if (needRefresh) {
                refreshList();
            }
        }
        updateTitle();
    }

    /**
     * Handles taps on the "any" title. The first tap after "all" selects it and expands it. Later
     * taps only toggle expansion. Students take the title's open flag, which works because
     * bindStudents puts the 1 title before all students, so partOpen is set by the time they are
     * visited. Student selections are left as they are, so collapsing and expanding keeps earlier
     * picks.
     */
    private void selectPart() {
        boolean partOpen = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 0) {
                    TitleItem ti = (TitleItem) item;
                    ti.selected = false;
                } else if (item.itemType == 1) {
                    TitleItem ti = (TitleItem) item;
                    if (ti.selected) {
                        ti.open = !ti.open;
                    } else {
                        ti.selected = true;
                        ti.open = true;
                    }
                    partOpen = ti.open;
                } else {
                    StudentItem si = (StudentItem) item;
                    si.open = partOpen;
                }
            }
            refreshList();
        }
        updateTitle();
    }

    /**
     * Toggles one student and switches the page to "any" mode. The row is forced open, and the
     * loop stops at the first row whose sid matches, so a duplicated sid only toggles its first
     * row. Title rows come earlier in the list and are always updated before the break.
     */
    private void selectBabyById(long sid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 0) {
                    TitleItem ti = (TitleItem) item;
                    ti.selected = false;
                } else if (item.itemType == 1) {
                    TitleItem ti = (TitleItem) item;
                    ti.selected = true;
                } else {
                    StudentItem si = (StudentItem) item;
                    if (si.sid == sid) {
                        si.open = true;
                        si.selected = !si.selected;
                        break;
                    }
                }
            }
            refreshList();
        }
        updateTitle();
    }

    /**
     * Counts the student rows marked selected. With a count above 0 the count is formatted into
     * the title, for example 3 selected gives the format string with 3. A count of 0 restores the
     * plain title.
     */
    private void updateTitle() {
        int count = 0;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != 2) {
                    continue;
                }
                StudentItem si = (StudentItem) item;
                if (si.selected) {
                    count++;
                }
            }
        }
        if (titleBar != null) {
            if (count > 0) {
                titleBar.setTitleText(getResources().getString(R.string.str_lit_class_select_title_format, count));
            } else {
                titleBar.setTitleText(R.string.str_lit_class_select_title);
            }
        }
    }

    /**
     * Does nothing before bindStudents has created the adapter.
     */
    private void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDoRefresh(RefreshableView v) {
        setState(2, false, false, false);
        BTEngine.singleton().getLitClassMgr().refreshStudentList(litClassId);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/litclass/student/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The state is reset whatever the outcome. On failure, rows already shown are
                // kept, and the empty view only appears when nothing is listed.
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    List<Student> list = mgr.getStudentList(litClassId);
                    bindStudents(list);
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds mItems as the 0 title, the 1 title and then one row for each non-null student, in
     * the server's order. Every other method relies on this order. Title flags and student
     * selected flags are recomputed from the caller's ids and defaults, so taps made before a
     * refresh are not carried over. An empty or null list gives an empty mItems, the empty tip and
     * no Done button.
     */
    private void bindStudents(List<Student> studentList) {
        List<BaseItem> items = new ArrayList<>();
        if (studentList != null && !studentList.isEmpty()) {
            TitleItem all = new TitleItem(0);
            all.selected = isSelectAllDefault();
            all.title = getString(R.string.str_lit_class_select_baby_all_title);
            items.add(all);
            TitleItem part = new TitleItem(1);
            part.selected = !isSelectAllDefault();
            part.open = !isSelectAllDefault();
            part.title = getString(R.string.str_lit_class_select_baby_any_title);
            items.add(part);
            for (int i = 0; i < studentList.size(); i++) {
                Student s = studentList.get(i);
                if (s == null) {
                    continue;
                }
                // A student without an sid is stored with sid 0.
                long sid = 0;
                if (s.getSid() != null) {
                    sid = s.getSid();
                }
                // Reuse an existing item for the same student
                StudentItem item = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem mitem = mItems.get(j);
                        if (mitem == null) {
                            continue;
                        }
                        if (mitem.itemType == 2) {
                            StudentItem si = (StudentItem) mitem;
                            if (si.sid == sid) {
                                si.update(s);
                                // Removing the matched row from the old list means each old
                                // StudentItem is reused at most once. Two incoming students with
                                // the same sid therefore get separate rows. Changing the old list
                                // is harmless because mItems is replaced below.
                                mItems.remove(j);
                                item = si;
                                break;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new StudentItem(2, s);
                }
                item.open = part.open;
                // In "all" mode no student row is checked, even if its id was passed in. For
                // example, selectAllBaby true with ids [5] leaves student 5 unchecked.
                item.selected = !isSelectAllDefault() && isBabySelected(sid);
                items.add(item);
            }
        }
        mItems = items;
        stopFileLoad();
        if (titleBar != null) {
            // The right button is removed first so that repeated binds, such as the cached list
            // followed by the refresh reply, do not stack Done buttons.
            titleBar.removeRight();
        }
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
            if (titleBar != null) {
                titleBar.addRightButton(R.string.str_title_bar_rbtn_done);
                titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v) {
                        submitSelection();
                    }
                });
            }
        } else {
            setEmptyVisible(true, false, getResources().getString(R.string.str_lit_class_select_empty_tip));
        }
        // The adapter reads the mItems field directly, so after the first bind a notify is enough
        // to show the new list.
        if (adapter == null) {
            adapter = new BabyAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        updateTitle();
    }

    /**
     * contains autoboxes sid to a Long, and Long.equals compares by value, so an id of 7 passed in
     * by the caller matches a row with sid 7.
     */
    private boolean isBabySelected(long sid) {
        boolean select = false;
        if (selectedBabyIds != null && selectedBabyIds.contains(sid)) {
            select = true;
        }
        return select;
    }

    /**
     * Returns true when the caller asked for the whole class or passed no ids. For example, flag
     * false with ids [5, 7] returns false, so the 1 title starts selected and open with students 5
     * and 7 checked.
     */
    private boolean isSelectAllDefault() {
        boolean def = false;
        if (selectAllBaby || selectedBabyIds == null || selectedBabyIds.isEmpty()) {
            def = true;
        }
        return def;
    }


    /**
     * Nothing is loaded by page, so the load-more callback has no work to do.
     */
    @Override
    public void onBTMore() {

    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image loading restarts only when the list is not being scrolled.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        // Loading is stopped before the base class tears down the activity.
        stopFileLoad();
        super.onDestroy();
    }

    private void exitPage() {
        finish();
    }

    /**
     * Builds the result. If the 0 title is selected, the first loop breaks on it right away,
     * because it is the first row, and the second loop then adds every student. Otherwise only
     * checked students are added. For example, with type 2, students 1 and 2, "any" mode and only
     * 2 checked, the result is sids [2], one PraiseGroup and all=false. If nothing ends up
     * collected, a tip is shown and the page stays open.
     */
    private void submitSelection() {
        String json = null;
        List<HomeWorkGroup> homeWorkGroupList = null;
        List<PraiseGroup> praiseGroupList = null;
        ArrayList<Long> sids = new ArrayList<>();
        boolean all = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 0) {
                    TitleItem ti = (TitleItem) item;
                    if (ti.selected) {
                        all = true;
                        break;
                    }
                } else if (item.itemType == 2) {
                    StudentItem si = (StudentItem) item;
                    if (si.selected) {
                        sids.add(si.sid);
                        // Any type other than 2, including the default -1, produces HomeWorkGroup
                        // entries.
                        if (type == 2) {
                            praiseGroupList = ensurePraiseList(praiseGroupList);
                            PraiseGroup group = new PraiseGroup();
                            group.setSid(si.sid);
                            group.setName(si.name);
                            group.setAvatar(si.avatar);
                            praiseGroupList.add(group);
                        } else {
                            homeWorkGroupList = ensureHomeWorkList(homeWorkGroupList);
                            HomeWorkGroup group = new HomeWorkGroup();
                            group.setSid(si.sid);
                            group.setName(si.name);
                            group.setAvatar(si.avatar);
                            homeWorkGroupList.add(group);
                        }
                    }
                }
            }
        }
        // In "all" mode every student row is included whether or not its own flag is set.
        // selectAll clears those flags, so they would otherwise be missed.
        if (all) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.itemType == 2) {
                        StudentItem si = (StudentItem) item;
                        sids.add(si.sid);
                        if (type == 2) {
                            praiseGroupList = ensurePraiseList(praiseGroupList);
                            PraiseGroup group = new PraiseGroup();
                            group.setSid(si.sid);
                            group.setName(si.name);
                            group.setAvatar(si.avatar);
                            praiseGroupList.add(group);
                        } else {
                            homeWorkGroupList = ensureHomeWorkList(homeWorkGroupList);
                            HomeWorkGroup group = new HomeWorkGroup();
                            group.setSid(si.sid);
                            group.setName(si.name);
                            group.setAvatar(si.avatar);
                            homeWorkGroupList.add(group);
                        }
                    }
                }
            }
        }
        if (type == 2) {
            if (ArrayUtils.isEmpty(praiseGroupList)) {
                CommonUI.showTipInfo(this, R.string.str_lit_class_select_none_tip);
                return;
            }
            json = GsonUtil.createGson().toJson(praiseGroupList);
        } else {
            if (ArrayUtils.isEmpty(homeWorkGroupList)) {
                CommonUI.showTipInfo(this, R.string.str_lit_class_select_none_tip);
                return;
            }
            json = GsonUtil.createGson().toJson(homeWorkGroupList);
        }
        Intent intent = new Intent();
        // The result uses the same extra keys that onCreate reads, so the returned flag and ids
        // can be passed back on the next launch to restore this selection.
        intent.putExtra("lit_class_is_select_baby_all", all);
        intent.putExtra("lit_class_baby_select_data", json);
        intent.putExtra("lit_class_baby_select_ids", sids);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The list is created on the first add, so it stays null when no student was collected, which
     * the emptiness check in submitSelection then reports.
     */
    private List<PraiseGroup> ensurePraiseList(List<PraiseGroup> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    private List<HomeWorkGroup> ensureHomeWorkList(List<HomeWorkGroup> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * The adapter holds no copy of its own and serves mItems live. Every change made by the click
     * handlers shows up after notifyDataSetChanged.
     */
    class BabyAdapter extends BaseAdapter {
        private BabyAdapter() {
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
            // Ids are not used. Clicks are resolved by position in onListItemClick.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View v = convertView;
            if (v == null) {
                // Both title rows share one layout with a ViewHolder in its tag. Student rows
                // inflate a layout whose root is a LitClassSelectBabyItemView, which the cast
                // further down relies on.
                if (item.itemType == 0
                        || item.itemType == 1) {
                    v = LayoutInflater.from(LitClassSelectBabyActivity.this).inflate(R.layout.lit_class_select_baby_title, parent, false);
                    ViewHolder holder = new ViewHolder();
                    holder.titleTv = (MonitorTextView) v.findViewById(R.id.title_tv);
                    holder.selectedFlag = (ImageView) v.findViewById(R.id.select_iv);
                    holder.toggleFlag = (ImageView) v.findViewById(R.id.toggle_iv);
                    v.setTag(holder);
                } else if (item.itemType == 2) {
                    v = LayoutInflater.from(LitClassSelectBabyActivity.this).inflate(R.layout.lit_class_select_baby_item_view, parent, false);
                }
            }
            // An item with an unknown type gets no inflated view.
            if (v == null) {
                return null;
            }
            if (item.itemType == 0) {
                TitleItem ti = (TitleItem) item;
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder != null) {
                    if (!TextUtils.isEmpty(ti.title)) {
                        holder.titleTv.setText(ti.title);
                    } else {
                        holder.titleTv.setText("");
                    }
                    holder.selectedFlag.setVisibility(ti.selected ? View.VISIBLE : View.INVISIBLE);
                    // The "all" row never shows the expand arrow. The "any" row shows it pointing
                    // up when open and down when collapsed.
                    holder.toggleFlag.setVisibility(View.INVISIBLE);
                }
            } else if (item.itemType == 1) {
                TitleItem ti = (TitleItem) item;
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder != null) {
                    if (!TextUtils.isEmpty(ti.title)) {
                        holder.titleTv.setText(ti.title);
                    } else {
                        holder.titleTv.setText("");
                    }
                    holder.selectedFlag.setVisibility(ti.selected ? View.VISIBLE : View.INVISIBLE);
                    holder.toggleFlag.setVisibility(View.VISIBLE);
                    holder.toggleFlag.setImageResource(ti.open ? R.drawable.ic_select_baby_toggle_up : R.drawable.ic_select_baby_toggle_down);
                }
            } else if (item.itemType == 2) {
                StudentItem si = (StudentItem) item;
                LitClassSelectBabyItemView sv = (LitClassSelectBabyItemView) v;
                sv.setInfo(si);
                // The avatar is cleared before the asynchronous load so that a recycled row does
                // not briefly show the previous student's picture.
                sv.setAvatar(null);
                BTImageLoader.loadImage(LitClassSelectBabyActivity.this, si.avatarItem, sv);
            }
            return v;
        }
    }

}
