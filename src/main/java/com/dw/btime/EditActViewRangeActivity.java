/*
 * Lets the user edit one activity view range, its name and which of the baby's relatives are
 * members, and then save or delete it. onCreate looks the range up by user, baby and range id,
 * builds a header holding the name input and a list of relative rows, and fills the list from
 * cached relatives, asking for a refresh when the cache looks stale. updateRelativeList rebuilds
 * mItems into the order members, optional expand row, delete row, and reuses earlier row objects
 * so selection toggles survive a rebuild. Save copies the range, writes in the trimmed name and
 * the selected uids plus the current user's, and sends an update request. The registered message
 * receivers close the screen when an update or delete reply succeeds.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActRangeRelativeItem;
import com.dw.btime.view.ActRangeRelativeItemView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.V;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditActViewRangeActivity extends BTListBaseActivity {
    /**
     * Longest name allowed; afterTextChanged cuts longer input back to this many characters.
     */
    private static final int ACTIVITY_VIEW_RANGE_NAME_MAX = 20;

    // list item types
    private static final int TYPE_DELETE = 0;
    /**
     * These values also serve as adapter view types, so they must stay within 0..2 to match
     * getViewTypeCount returning 3.
     */
    private static final int TYPE_RELATIVE = 1;
    private static final int TYPE_EXPAND = 2;

    /**
     * Both ids come from the launching intent; together with the current user's uid they select
     * the range that is edited and deleted.
     */
    private long rangeId;
    private long babyId;

    private ActivityViewRange viewRange;
    private EditText nameInput;
    private ImageView clearButton;
    private View focusView;
    private EditActViewRangeAdapter adapter;
    /**
     * Set just before an update request and cleared by the update reply, so repeated save taps
     * while a request is pending return early.
     */
    private boolean saving = false;
    private TextView saveButton;
    private TextView memberCountView;
    private TextView deleteButton;

    /**
     * False shows only current members plus an expand row; the expand click sets it to true, and
     * nothing here sets it back.
     */
    private boolean showAllRelatives = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        rangeId = intent.getLongExtra("range_id", -1000L);
        babyId = intent.getLongExtra("bid", 0L);
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // When no range is found, the activity finishes before any layout is set, so no view or
        // adapter is ever created.
        viewRange = BTEngine.singleton().getActivityMgr().getActivityViewRange(uid, babyId, rangeId);
        if (viewRange == null) {
            finish();
            return;
        }
        setContentView(R.layout.list);
        initViews();
        setState(0, false, false, false);

        // The list is built from cached relatives first; if refreshRelativesIfNeeded asks for
        // fresh data, the reply arrives at the "/baby/relative/list/get" receiver, which builds it
        // again.
        updateRelativeList();
        refreshRelativesIfNeeded();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/relative/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Rebuilds on every reply without checking the result, so a failed refresh just
                // redraws from the cache.
                updateRelativeList();
            }
        });
        registerMessageReceiver("/acti/view/range/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Both outcomes clear the saving flag and the waiting dialog. Success closes the
                // screen; failure shows the server's error text when there is one, otherwise an
                // error for the code in msg.arg1.
                saving = false;
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    finish();
                } else {
                    String error = BaseActivity.getErrorInfo(msg);
                    if (!TextUtils.isEmpty(error)) {
                        CommonUI.showError(EditActViewRangeActivity.this, error);
                    } else {
                        CommonUI.showError(EditActViewRangeActivity.this, msg.arg1);
                    }
                }
            }
        });
        //删除
        registerMessageReceiver("/acti/view/range/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only a successful delete closes the screen; a failure just hides the waiting
                // dialog.
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    finish();
                }
            }
        });
    }

    // Rebuilds the list items from the range's members (and, when expanded, the other relatives)
    private void updateRelativeList() {
        List<Relative> relatives = null;
        // Example: the range's uid list is [me, A, B] and the baby has relatives me, A, B, C, D.
        // Collapsed, the list is A, B (lastSelected), expand row, delete row. Expanded, it is A,
        // B, C, D (D marked bottom), delete row.
        List<Long> viewUidList = viewRange.getUidList();
        ArrayList<BaseItem> itemList = new ArrayList<>();
        boolean loading = false;
        relatives = resolveRelatives(viewUidList);
        ActRangeRelativeItem item;
        boolean first = true;
        // Number of members that resolved to a cached relative, not counting the current user; the
        // collapsed branch uses it to decide whether an expand row is needed.
        int validCnt = 0;
        if (relatives != null) {
            validCnt = relatives.size();
            for (int i = 0; i < relatives.size(); i++) {
                Relative relative = relatives.get(i);
                if (relative != null) {
                    // Reusing the row from the previous mItems keeps a selection the user toggled
                    // off; only rows made for the first time start selected, because they are
                    // current members.
                    item = findRelativeItem(relative);
                    if (item == null) {
                        item = new ActRangeRelativeItem(TYPE_RELATIVE, relative);
                        item.selected = true;
                    }
                    item.first = first;
                    item.isMan = Utils.isMan(relative);
                    item.expanded = true;
                    itemList.add(item);
                    first = false;
                }
            }
        }

        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();

        if (showAllRelatives) {
            // Relatives who are not members, with the current user left out, are appended after
            // the members.
            List<Relative> moreRelatives = getUnselectedRelatives(viewUidList, babyMgr);
            if (ArrayUtils.isNotEmpty(moreRelatives)) {
                for (int i = 0; i < moreRelatives.size(); i++) {
                    Relative relative = moreRelatives.get(i);
                    if (relative != null) {
                        item = findRelativeItem(relative);
                        if (item == null) {
                            item = new ActRangeRelativeItem(TYPE_RELATIVE, relative);
                        }
                        item.first = first;
                        item.isMan = Utils.isMan(relative);
                        item.expanded = true;
                        // Rows for non-members are shown unselected and are never marked
                        // lastSelected.
                        item.selected = false;
                        item.lastSelected = false;
                        itemList.add(item);
                        first = false;
                    }
                }
            }

            // Walks back from the end to mark only the last relative row as bottom, skipping any
            // non-relative rows.
            for (int i = itemList.size() - 1; i >= 0; i--) {
                BaseItem baseItem = itemList.get(i);
                if (BaseItem.isType(baseItem, TYPE_RELATIVE)) {
                    ((ActRangeRelativeItem) baseItem).bottom = true;
                    break;
                }
            }
        } else {
            int cnt = ArrayUtils.getSize(babyMgr.getRelativeList(babyId));
            // The expand row appears only when the baby's relative count minus one is larger than
            // the number of listed members. With 5 relatives and 2 members, 4 > 2 shows it; with 3
            // relatives and 2 members, 2 > 2 does not.
            if (cnt - 1 > validCnt) {
                loading = true;
            }
            // In the collapsed list the last member row gets lastSelected, which the row view can
            // use for its styling.
            for (int i = itemList.size() - 1; i >= 0; i--) {
                BaseItem baseItem = itemList.get(i);
                if (BaseItem.isType(baseItem, TYPE_RELATIVE)) {
                    ((ActRangeRelativeItem) baseItem).lastSelected = true;
                    break;
                }
            }
        }
        if (!showAllRelatives && loading) {
            BaseItem loadItem = new BaseItem(TYPE_EXPAND);
            itemList.add(loadItem);
        }
        BaseItem deleteItem = new BaseItem(TYPE_DELETE);
        // The delete row is always the last row, in both modes.
        itemList.add(deleteItem);

        stopFileLoad();
        // The old list has already lost every row that findRelativeItem handed out, so swapping in
        // itemList drops only relatives that are no longer shown.
        mItems = itemList;
        // The adapter is created on the first build, which comes after initHeader has added the
        // header view; later builds only notify it.
        if (adapter == null) {
            adapter = new EditActViewRangeAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (ArrayUtils.isEmpty(mItems)) {
            setEmptyVisible(true, BTNetWorkUtils.networkIsAvailable(this), null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Returns null rather than an empty list when nothing qualifies. Entries with a null uid, the
     * current user, and uids already in selUidList are left out, and the order follows BabyMgr's
     * relative list.
     */
    private List<Relative> getUnselectedRelatives(List<Long> selUidList, BabyMgr babyMgr) {
        List<Relative> unselectedList = null;
        List<Relative> relatives = babyMgr.getRelativeList(babyId);
        if (relatives != null) {
            for (Relative relative : relatives) {
                if (relative != null && relative.getUID() != null
                        && relative.getUID() != BTEngine.singleton().getUserMgr().getUID()
                        && !containsUid(selUidList, relative.getUID())) {
                    if (unselectedList == null) {
                        unselectedList = new ArrayList<Relative>();
                    }
                    unselectedList.add(relative);
                }
            }
        }
        return unselectedList;
    }

    /**
     * Maps each uid to the baby's Relative in the same order, skipping null uids, the current user
     * and uids with no cached relative. Returns null when none resolve, which leaves the member
     * section empty.
     */
    private List<Relative> resolveRelatives(List<Long> uidList) {
        List<Relative> relatives = null;
        if (ArrayUtils.isNotEmpty(uidList)) {
            for (Long uid : uidList) {
                if (uid != null && uid != BTEngine.singleton().getUserMgr().getUID()) {
                    Relative relative = BTEngine.singleton().getBabyMgr().getRelative(babyId, uid);
                    if (relative != null) {
                        if (relatives == null) {
                            relatives = new ArrayList<Relative>();
                        }
                        relatives.add(relative);
                    }
                }
            }
        }
        return relatives;
    }

    /**
     * Matches on the relative id, refreshes the found row from the new Relative, and removes it
     * from mItems before returning. Removing it stops a second lookup from returning the same row
     * object twice.
     */
    private ActRangeRelativeItem findRelativeItem(Relative relative) {
        if (mItems != null) {
            long relId = V.toLong(relative.getID(), -1L);
            for (int i = 0; i < mItems.size(); i++) {
                if (BaseItem.isType(mItems.get(i), TYPE_RELATIVE)) {
                    ActRangeRelativeItem item = (ActRangeRelativeItem)mItems.get(i);
                    if (item.rid == relId) {
                        item.update(relative);
                        mItems.remove(i);
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Null entries are skipped, and a null list counts as not containing the uid.
     */
    private boolean containsUid(List<Long> uidList, long uid) {
        if (uidList != null) {
            for (Long item : uidList) {
                if (item != null && item.longValue() == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    // Refreshes the relative list when it is missing or its size differs from the baby's relative count
    private void refreshRelativesIfNeeded() {
        BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
        int relCount = 0;
        if (baby != null && baby.getRelativesNum() != null) {
            relCount = baby.getRelativesNum();
        }
        List<Relative> allRelativeList = babyMgr.getRelativeList(babyId);
        // Example: with an unknown count (relCount 0) a refresh happens only when the cache is
        // empty, while relCount 4 against 3 cached relatives also triggers one.
        if (allRelativeList == null || allRelativeList.isEmpty()
                || (relCount > 0 && relCount != allRelativeList.size())) {
            babyMgr.refreshRelativeList(babyId, false);
        }
    }

    private void onItemClicked(ListView l, View v, int position, long id) {
        // Positions here already have the header count subtracted, so a tap on the header arrives
        // as -1, which getItem maps to null, and the tap is ignored.
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }

        BaseItem item = (BaseItem)adapter.getItem(position);
        if (item != null) {
            if (item.itemType == TYPE_EXPAND) {
                // Expanding is one-way; the list is rebuilt with every relative shown, and the
                // expand row disappears because that row is only added while collapsed.
                showAllRelatives = true;
                updateRelativeList();
                hideKeyboard(nameInput);
            } else if (item.itemType == TYPE_RELATIVE) {
                toggleRelative(((ActRangeRelativeItem) item).rid);
                hideKeyboard(nameInput);
            }
        }
    }

    /**
     * Flips the first relative row whose rid matches, then refreshes the rows, the member count in
     * the header and the save button state in that order.
     */
    private void toggleRelative(long rid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_RELATIVE) {
                    ActRangeRelativeItem actionItem = (ActRangeRelativeItem)item;
                    if (actionItem.rid == rid) {
                        actionItem.selected = !actionItem.selected;
                        break;
                    }
                }
            }
            refreshAdapter();
            // The count includes non-members the user has selected, because it counts every
            // selected relative row.
            updateMemberCount(countSelected());
            setSaveButtonState(hasChanges(nameInput.getText().toString().trim()));
        }
    }

    // Refreshes the list adapter
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        findViewById(R.id.root).setBackgroundResource(R.color.bg_page);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_act_view_range_edit);
        titleBar.addLeftText(R.string.str_cancel, getResources().getColor(R.color.text_assist));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                handleCancel();
            }
        });
        saveButton = titleBar.addRightButton(R.string.str_save);
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                boolean check = true;
                try {
                    // Validation runs before the saving check, so an invalid name or an empty
                    // selection shows its tip even while a save is pending.
                    check = checkInput(nameInput.getText().toString().trim());
                } catch (Exception e) {

                }
                if (!check) {
                    return;
                }
                if (saving) {
                    return;
                }
                // The flag is set before the request is sent, so a second tap before the reply
                // arrives returns at the check above.
                saving = true;
                saveViewRange();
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
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // A transparent selector removes the list's default press highlight.
        mListView.setSelector(new ColorDrawable(0));

        initHeader();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header count makes the position an index into mItems.
                onItemClicked((ListView) parent, view, position - mListView.getHeaderViewsCount(), id);
            }
        });


    }

    /**
     * Leaves at once when nothing has changed; otherwise the discard dialog offers to save or to
     * leave without saving.
     */
    private void handleCancel() {
        hideKeyboard(nameInput);
        if (!isUnchanged(nameInput.getText().toString().trim())) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    private void saveViewRange() {
        ActivityViewRange update = null;
        Gson gson = GsonUtil.createGson();
        try {
            // Serialising to JSON and reading it back builds a separate ActivityViewRange, so the
            // new name and uids are set on the copy and viewRange keeps its loaded values. If the
            // conversion fails, nothing is sent.
            update = gson.fromJson(gson.toJson(viewRange), ActivityViewRange.class);
        } catch (Exception e) {
            e.printStackTrace();
            update = null;
        }
        if (update == null) {
            return;
        }
        update.setName(nameInput.getText().toString().trim());
        // collectSelectedUids appends the current user's uid, so the saved list always includes
        // the editor when anything is selected.
        update.setUidList(collectSelectedUids());

        BTEngine.singleton().getActivityMgr().requestUpdateActivityViewRange(update);
        showBTWaittingDialog();
    }

    @Override
    public void onBackPressed() {
        handleCancel();
    }

    private void initHeader() {
        // Inflated with no parent because the view is added to the list as a header view further
        // down.
        View head = LayoutInflater.from(this).inflate(R.layout.edit_act_view_range_head, null);
        memberCountView = (TextView)head.findViewById(R.id.tv_member_count);
        nameInput = (EditText)head.findViewById(R.id.et_input);
        clearButton = (ImageView)head.findViewById(R.id.img_group_name_clear) ;
        focusView = head.findViewById(R.id.focus_range_view);

        // A stored name is filled in with the cursor at its end, and focus is moved to focusView
        // so the input does not start focused.
        if (!TextUtils.isEmpty(viewRange.getName())) {
            nameInput.setText(viewRange.getName());
            nameInput.setSelection(viewRange.getName().length());
            nameInput.clearFocus();
            focusView.requestFocus();
        }
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Longer text is replaced with a shortened string built from the cursor position.
                // Calling setText starts this watcher again, and on that pass the text is within
                // the limit, so the else branch runs.
                if (s.length() > ACTIVITY_VIEW_RANGE_NAME_MAX) {
                    int selectionIndex = nameInput.getSelectionStart();
                    String text = s.toString();
                    String after = Utils.afterBeyondMaxText(selectionIndex, ACTIVITY_VIEW_RANGE_NAME_MAX, text);
                    nameInput.setText(after);
                    nameInput.setSelection(after.length());

                    CommonUI.showTipInfo(EditActViewRangeActivity.this, R.string.str_comment_text_count_limit); // 超出限制，提示
                    setSaveButtonState(hasChanges(after));
                } else {
                    setSaveButtonState(hasChanges(s.toString().trim()));
                }

                // The clear button follows the text: it is hidden when the text is empty and shown
                // when it is not.
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    if (clearButton.getVisibility() == View.VISIBLE) {
                        BTViewUtils.setViewInVisible(clearButton);
                    }
                } else {
                    if (clearButton.getVisibility() == View.INVISIBLE) {
                        BTViewUtils.setViewVisible(clearButton);
                    }
                }
            }
        });
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (nameInput != null) {
                    // The clear button is hidden whenever the input loses focus and comes back on
                    // focus only if there is text.
                    if (!nameInput.hasFocus()) {
                        BTViewUtils.setViewInVisible(clearButton);
                    } else {
                        if(!TextUtils.isEmpty(nameInput.getText().toString())) {
                            BTViewUtils.setViewVisible(clearButton);
                        }
                    }
                }
            }
        });
        nameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.requestFocus();
            }
        });
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action moves focus to focusView and hides the keyboard, and returning
                // true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    nameInput.clearFocus();
                    focusView.requestFocus();
                    KeyBoardUtils.hideSoftKeyBoard(nameInput);
                    return true;
                }
                return false;
            }
        });
        // The shown count subtracts one from the stored uid list, matching the current user's uid
        // that collectSelectedUids appends on save. Example: a list of 3 shows 2, and a null owner
        // uid shows 0.
        int memberCount = 0;
        if (viewRange.getUid() != null) {
            memberCount = viewRange.getUidList() == null ? 0 : viewRange.getUidList().size();
            memberCount = Math.max(0, memberCount - 1);
        }
        updateMemberCount(memberCount);
        setSaveButtonState(false);
        mListView.addHeaderView(head);
        // Clearing the text starts the watcher, which also updates the save button state.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nameInput != null && !TextUtils.isEmpty(nameInput.getText())) {
                    nameInput.setText("");
                    BTViewUtils.setViewInVisible(clearButton);
                }
            }
        });
    }

    private void setSaveButtonState(boolean enable) {
        if (saveButton != null) {
            saveButton.setTextColor(Color.WHITE);
        }
    }

    // Shows the member count in the header
    private void updateMemberCount(int count) {
        if(memberCountView != null) {
            memberCountView.setText(getResources().getString(R.string.str_view_range_member_title, count));
        }
    }

    /**
     * Counts selected relative rows in mItems, whether they are current members or relatives
     * selected after expanding.
     */
    private int countSelected() {
        int cnt = 0;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item != null && item.itemType == TYPE_RELATIVE) {
                    ActRangeRelativeItem actionItem = (ActRangeRelativeItem) item;
                    if (actionItem.selected) {
                        cnt++;
                    }
                }
            }
        }
        return cnt;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Avatar loading starts again on resume only while the list is not scrolling.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    @Override
    public String getPageName() {
        return "Act_View_Range_Edit";
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }

    /**
     * Reads the activity's mItems directly, so each rebuild in updateRelativeList only needs
     * notifyDataSetChanged. Each row's itemType doubles as its view type.
     */
    class EditActViewRangeAdapter extends BaseAdapter {
        private Context context;

        EditActViewRangeAdapter(Context context) {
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
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) this.getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            BaseItem item = (BaseItem)getItem(position);
            if (item == null) {
                return null;
            }
            // A recycled convertView is reused as it is; this works because getItemViewType gives
            // each row kind its own view type.
            if (convertView == null) {
                if (item.itemType == TYPE_DELETE) {
                    view = LayoutInflater.from(EditActViewRangeActivity.this)
                            .inflate(R.layout.act_range_edit_delete_item, parent, false);
                } else if (item.itemType == TYPE_RELATIVE) {
                    view = new ActRangeRelativeItemView(context, true);
                } else if (item.itemType == TYPE_EXPAND) {
                    view = LayoutInflater.from(EditActViewRangeActivity.this)
                            .inflate(R.layout.act_range_edit_expand_item, parent, false);
                }
            } else {
                view = convertView;
            }

            if (view != null) {
                if (item.itemType == TYPE_RELATIVE) {
                    ActRangeRelativeItem actItem = (ActRangeRelativeItem) item;
                    try {
                        ((ActRangeRelativeItemView) view).setInfo(actItem, true, showAllRelatives);
                        FileItem fileItem = actItem.avatarItem;
                        ((ActRangeRelativeItemView)view).setHeadIcon(null);
                        BTImageLoader.loadImage(EditActViewRangeActivity.this, fileItem, (ActRangeRelativeItemView)view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.itemType == TYPE_DELETE) {
                    // The click listener is attached the first time the delete row is bound, and
                    // that button is kept in the deleteButton field.
                    if (deleteButton == null) {
                        deleteButton = (TextView) view.findViewById(R.id.tv_delete);
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDeleteDialog();
                            }
                        });
                    }
                }
            }
            return view;
        }
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    private void showDeleteDialog() {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_view_range_delete_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_ok,
                R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // 删除
                        long uid = BTEngine.singleton().getUserMgr().getUID();
                        // Uses the same baby, user and range ids that located the range; the reply
                        // is handled by the "/acti/view/range/delete" receiver.
                        BTEngine.singleton().getActivityMgr().requestDeleteActivityViewRange(babyId, uid, rangeId);
                        showBTWaittingDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
    private void showDiscardDialog() {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_view_range_back_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_save,
                R.string.str_not_save,
        new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                // Same path as the save button: validation first, then the saving flag, then the
                // update request. Declining finishes without saving.
                boolean check = true;
                try {
                    check = checkInput(nameInput.getText().toString().trim());
                } catch (Exception e) {

                }
                if (!check) {
                    return;
                }
                if (saving) {
                    return;
                }
                saving = true;
                saveViewRange();
            }

            @Override
            public void onNegativeClick() {
                finish();
            }
        });
    }

    /**
     * Returns false for an empty name or when no relative is selected, and true when the name
     * differs. Otherwise it compares the uid lists after sorting, for example old [3, 1, 2] and
     * new [1, 2, 3] count as equal. A null list on either side gives false.
     */
    private boolean hasChanges(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (countSelected() <= 0) {
            return false;
        }

        if (! TextUtils.equals(viewRange.getName(), name)) {
            return true;
        }

        ArrayList<Long> uids = collectSelectedUids();
        ArrayList<Long> oldUids = (ArrayList<Long>)viewRange.getUidList();
        if (uids != null) Collections.sort(uids);
        if (oldUids != null) Collections.sort(oldUids);
        return (uids != null && oldUids != null && ! oldUids.equals(uids));
    }

    private boolean isUnchanged(String name) {

        // True only when both the name and the sorted uid lists are equal. When nothing is
        // selected, collectSelectedUids returns null, which counts as a change, so cancelling
        // shows the discard dialog.
        boolean nameEqual = TextUtils.equals(viewRange.getName(), name);
        ArrayList<Long> uids = collectSelectedUids();
        ArrayList<Long> oldUids = (ArrayList<Long>) viewRange.getUidList();
        if (uids != null) {
            Collections.sort(uids);
        }
        if (oldUids != null) {
            Collections.sort(oldUids);
        }
        boolean uidListEqual = (uids != null && oldUids != null && oldUids.equals(uids));
        return nameEqual && uidListEqual;
    }

    /**
     * Shows a tip and returns false for an empty name or an empty selection. Returns true when the
     * name or the sorted uid set differs, with a null stored list treated as empty. When nothing
     * has changed it finishes the screen and returns false, so callers send no request.
     */
    private boolean checkInput(String name) {
        if (TextUtils.isEmpty(name)) {
            CommonUI.showFastTipInfo(this, R.string.str_view_range_name_tip);
            return false;
        }

        if (countSelected() <= 0) {
            CommonUI.showFastTipInfo(this, R.string.str_act_view_range_edit_tip);
            return false;
        }

        if (! TextUtils.equals(viewRange.getName(), name)) {
            return true;
        }

        ArrayList<Long> uids = collectSelectedUids();
        ArrayList<Long> oldUids = (ArrayList<Long>)viewRange.getUidList();
        if (uids != null) {
            Collections.sort(uids);
        }
        if (oldUids == null) {
            oldUids = new ArrayList<>();
        }
        Collections.sort(oldUids);
        if (uids != null && ! oldUids.equals(uids)) {
            return true;
        }
        // 名称没有改变且成员列表也没有改变
        finish();
        return false;
    }

    /**
     * Gives the selected rows' uids in list order with the current user's uid appended last, or
     * null when nothing is selected. Example: with A (uid 11) selected and B (uid 12) not, the
     * result is [11, current uid].
     */
    private ArrayList<Long> collectSelectedUids() {
        ArrayList<Long> uids = null;
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item != null && item.itemType == TYPE_RELATIVE) {
                    ActRangeRelativeItem selectedItem = (ActRangeRelativeItem) item;
                    if (selectedItem.selected) {
                        if (uids == null) {
                            uids = new ArrayList<>();
                        }
                        uids.add(selectedItem.uid);
                    }
                }
            }
        }
        // 添加自己的Id
        if (uids == null) return null;
        uids.add(BTEngine.singleton().getUserMgr().getUID());
        return uids;
    }
}
