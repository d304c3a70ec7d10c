/*
 * Lets the user pick one prenatal care index or care item, or type a new name, and hands the
 * choice back to the caller as JSON. The intent flag "pgnt_is_index" fixes the mode for the whole
 * page. The caller's chosen entries arrive as JSON under "pgnt_index_custom" and serve only for
 * duplicate checks. The cached list from PregnantMgr shows at once, and a refresh reply arrives
 * through a message receiver. The field items is the one list the adapter reads: the update
 * methods rebuild it and the text filter replaces it, while a click returns JSON with RESULT_OK.
 */
package com.dw.btime.pregnant.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.dto.pregnant.PrenatalCareIndexListRes;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.dto.pregnant.PrenatalCareItemListRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PgntPrenatalCustom extends BaseActivity {
    private TitleBarV1 titleBar;
    /**
     * Rows the adapter shows, read directly by CustomAdapter. The update methods rebuild it and
     * ItemFilter.publishResults swaps it wholesale, so it can be null after a null filter result
     * or after onDestroy.
     */
    private List<BaseItem> items;
    private CustomAdapter adapter;
    private View progressView;
    private ListView listView;
    private EditText keyEdit;
    /**
     * Mode flag read once from the intent. It selects which list is loaded, which duplicate check
     * and JSON builder run, the hint, the add-row text and the page name.
     */
    private boolean isIndex;
    /**
     * Entries the caller already has, parsed from the intent. Only isIndexAdded reads it, and it
     * stays null when the extra is empty or does not parse.
     */
    private List<PrenatalCareIndex> indexes;
    /**
     * Counterpart of indexes for care-item mode, read only by isItemAdded.
     */
    private List<PrenatalCareItem> careItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isIndex = this.getIntent().getBooleanExtra("pgnt_is_index", false);
        String customData = getIntent().getStringExtra("pgnt_index_custom");
        // An empty extra leaves both lists null, and so does a JSON error, which the catch
        // swallows. Every duplicate check then answers false.
        if (!TextUtils.isEmpty(customData)) {
            Gson gson = GsonUtil.createGson();
            try {
                if (isIndex) {
                    Type type = new TypeToken<List<PrenatalCareIndex>>() {
                    }.getType();
                    indexes = gson.fromJson(customData, type);
                } else {
                    Type type = new TypeToken<List<PrenatalCareItem>>() {
                    }.getType();
                    careItems = gson.fromJson(customData, type);
                }
            } catch (Exception e) {
            }
        }

        setContentView(R.layout.pgnt_custom_add);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_pgnt_custom);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                IdeaViewUtils.moveListViewToTop(listView);
            }
        });
        progressView = findViewById(R.id.progress);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions do not count list headers, so the header count is subtracted.
                // A tap on a header gives a negative index, which getItem turns into null, and
                // handleItemClick then ignores it.
                handleItemClick(position - listView.getHeaderViewsCount());
            }
        });
        keyEdit = (EditText) findViewById(R.id.et_key);
        keyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter stays null until the first list arrives, so typing before then filters
                // nothing.
                if (adapter != null && adapter.getFilter() != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: a 16th character cuts the text to its first 15, puts the cursor at the
                // end and shows the length tip. setText fires this watcher again, so the filter
                // reruns on the 15-character text, and the length check then fails, ending the
                // cycle.
                if (s.length() > 15) {
                    CharSequence newChar = s.subSequence(0, 15).toString();
                    keyEdit.setText(newChar);
                    keyEdit.setSelection(newChar.length());
                    ConfigCommonUtils.showTipInfo(PgntPrenatalCustom.this, R.string.str_comment_text_count_limit);
                }
            }
        });

        PregnantMgr mgr = PregnantMgr.getInstance();
        if (isIndex) {
            keyEdit.setHint(R.string.str_pgnt_custom_index_hint);
            List<PrenatalCareIndex> taskList = mgr.getPrenatalCareIndexs();
            // A cached non-empty list is shown at once with the progress view hidden, since 0
            // falls into the hide branch. Otherwise the progress view stays until a reply arrives.
            // The refresh is requested either way, so the cached rows can be replaced.
            if (taskList != null && !taskList.isEmpty()) {
                updateIndexList(taskList);
                setLoading(0);
            } else {
                setLoading(1);
            }

            mgr.refreshDefaultCareIndex();
        } else {
            keyEdit.setHint(R.string.str_pgnt_custom_item_hint);
            List<PrenatalCareItem> taskList = mgr.getPrenatalCareItems();
            if (taskList != null && !taskList.isEmpty()) {
                updateItemList(taskList);
                setLoading(0);
            } else {
                setLoading(1);
            }

            mgr.refreshDefaultCareData();
        }

        AliAnalytics.logParentingV3WithoutBhv(getPageNameWithId(), null);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Both receivers are registered whatever the mode. Any reply hides the progress view. A
        // failure shows the error code carried in arg1, and a successful reply rebuilds the list,
        // reusing rows whose ids match.
        registerMessageReceiver("/pregnant/care/indexs/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setLoading(0);
                if (isMessageOK(msg)) {
                    PrenatalCareIndexListRes res = (PrenatalCareIndexListRes) msg.obj;
                    if (res != null) {
                        updateIndexList(res.getList());
                    }
                } else {
                    ConfigCommonUtils.showError(PgntPrenatalCustom.this, msg.arg1);
                }
            }
        });

        registerMessageReceiver("/pregnant/care/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setLoading(0);
                if (isMessageOK(msg)) {
                    PrenatalCareItemListRes res = (PrenatalCareItemListRes) msg.obj;
                    if (res != null) {
                        updateItemList(res.getList());
                    }
                } else {
                    ConfigCommonUtils.showError(PgntPrenatalCustom.this, msg.arg1);
                }
            }
        });
    }

    /**
     * Type 0 rows are list entries and type 1 is the single add row carrying the typed text. Index
     * mode handles a duplicate by showing a tip and finishing without a result. In item mode the
     * tip is shown, but the entry is still built and returned.
     */
    private void handleItemClick(int position) {
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }
        BaseItem typeItem = (BaseItem) adapter.getItem(position);
        if (typeItem != null) {
            if (typeItem.itemType == 0) {
                CareItemEntry itemEntry = (CareItemEntry) typeItem;
                if (isIndex) {
                    if (isIndexAdded(itemEntry, "")) {
                        showAlreadyAdded(true);
                        return;
                    }
                } else {
                    if (isItemAdded(itemEntry, "")) {
                        showAlreadyAdded(false);
                    }
                }
                String content = isIndex ? buildIndexJson(itemEntry, "") : buildItemJson(itemEntry, "");
                returnResult(content);
            } else if (typeItem.itemType == 1) {
                // The add row uses the trimmed key text at click time; the filter only offers this
                // row while that text is non-empty.
                String newStr = keyEdit.getText().toString().trim();
                if (isIndex) {
                    if (isIndexAdded(null, newStr)) {
                        showAlreadyAdded(true);
                        return;
                    }
                } else {
                    if (isItemAdded(null, newStr)) {
                        showAlreadyAdded(false);
                    }
                }
                KeyBoardUtils.hideSoftKeyBoard(keyEdit);
                String content = isIndex ? buildIndexJson(null, newStr) : buildItemJson(null, newStr);
                returnResult(content);
            }
        }
    }

    /**
     * Returns true when any caller-supplied index matches. For a list row, equal id or equal name
     * counts; for typed text (itemEntry null) only the name counts. Example: a row with id 5 named
     * "Weight" matches a stored index with a null id named "Weight" through the name. Null stored
     * entries are skipped, and a null indexes list gives false.
     */
    private boolean isIndexAdded(CareItemEntry itemEntry, String nameStr) {
        if (indexes != null) {
            boolean ret = false;
            for (int i = 0; i < indexes.size(); i++) {
                PrenatalCareIndex index = indexes.get(i);
                if (index != null) {
                    if (itemEntry != null) {
                        boolean idSame = index.getId() != null && index.getId().intValue() == itemEntry.itemId;
                        boolean nameSame = TextUtils.equals(index.getName(), itemEntry.name);
                        if (idSame || nameSame) {
                            ret = true;
                            break;
                        }
                    } else {
                        if (TextUtils.equals(index.getName(), nameStr)) {
                            ret = true;
                            break;
                        }
                    }
                }
            }
            return ret;
        }
        return false;
    }

    /**
     * Same matching as isIndexAdded, run against careItems for care-item mode.
     */
    private boolean isItemAdded(CareItemEntry itemEntry, String nameStr) {
        if (careItems != null) {
            boolean ret = false;
            for (int i = 0; i < careItems.size(); i++) {
                PrenatalCareItem item = careItems.get(i);
                if (item != null) {
                    if (itemEntry != null) {
                        boolean idSame = item.getId() != null && item.getId().intValue() == itemEntry.itemId;
                        boolean nameSame = TextUtils.equals(item.getName(), itemEntry.name);
                        if (idSame || nameSame) {
                            ret = true;
                            break;
                        }
                    } else {
                        if (TextUtils.equals(item.getName(), nameStr)) {
                            ret = true;
                            break;
                        }
                    }
                }
            }
            return ret;
        }
        return false;
    }

    /**
     * With finish true the page closes without calling setResult, so no entry reaches the caller.
     */
    private void showAlreadyAdded(boolean finish) {
        ConfigCommonUtils.showTipInfo(this, R.string.str_pgnt_add_already);
        if (finish) {
            finish();
        }
    }

    /**
     * A list row copies its id, name, value, suffix and suffix list; typed text sets only the name
     * and leaves the rest at the DTO defaults. The long itemId is narrowed back to int, and the
     * value fits because it was read from an Integer id.
     */
    private String buildIndexJson(CareItemEntry itemEntry, String nameStr) {
        PrenatalCareIndex index = new PrenatalCareIndex();
        if (itemEntry != null) {
            index.setId((int) itemEntry.itemId);
            index.setName(itemEntry.name);
            index.setSuffix(itemEntry.suffix);
            index.setSuffixList(itemEntry.suffixList);
            index.setValue(itemEntry.value);
        } else {
            index.setName(nameStr);
        }

        Gson gson = GsonUtil.createGson();
        return gson.toJson(index);
    }

    /**
     * Builds the care-item DTO the same way: id, name and url for a list row, or only the name for
     * typed text. Status is set to 1 in both cases.
     */
    private String buildItemJson(CareItemEntry itemEntry, String nameStr) {
        PrenatalCareItem item = new PrenatalCareItem();
        if (itemEntry != null) {
            item.setId((int) itemEntry.itemId);
            item.setName(itemEntry.name);
            item.setUrl(itemEntry.url);
        } else {
            item.setName(nameStr);
        }
        item.setStatus(1);

        Gson gson = GsonUtil.createGson();
        return gson.toJson(item);
    }

    /**
     * Uses the same two extra keys the page was started with, so the caller reads the chosen JSON
     * and the mode under the keys it sent.
     */
    private void returnResult(String jsonStr) {
        Intent intent = new Intent();
        intent.putExtra("pgnt_index_custom", jsonStr);
        intent.putExtra("pgnt_is_index", isIndex);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // 1 shows the progress view, 3 leaves it unchanged, anything else hides it
    private void setLoading(int state) {
        if (state == 1) {
            progressView.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            progressView.setVisibility(View.GONE);
        } else if (state != 3) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the title bar's left button and the hardware back key. The keyboard is hidden only
     * when the edit field exists.
     */
    private void exitPage() {
        finish();
        if (keyEdit != null) {
            KeyBoardUtils.hideSoftKeyBoard(keyEdit);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is still passed on to the superclass after exitPage runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a new row list in the order of the given indexes. An old type 0 row whose itemId
     * equals the index id is updated in place and removed from the old list, so each old row is
     * reused at most once. Unmatched indexes get new rows, and type 1 rows are not carried over.
     */
    private void updateIndexList(List<PrenatalCareIndex> list) {
        List<BaseItem> newItems = new ArrayList<BaseItem>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PrenatalCareIndex index = list.get(i);
                if (index != null) {
                    // A null id is looked up as -1, while rows built from a null id store 0. Such
                    // an index therefore never reuses those rows and gets a new one, unless some
                    // row's id really is -1.
                    int id = -1;
                    if (index.getId() != null) {
                        id = index.getId();
                    }
                    CareItemEntry itemEntry = null;
                    if (items != null) {
                        for (int j = 0; j < items.size(); j++) {
                            if (items.get(j) != null) {
                                if (items.get(j).itemType == 0) {
                                    CareItemEntry tmpItem = (CareItemEntry) items.get(j);
                                    if (tmpItem.itemId == id) {
                                        tmpItem.updateFromIndex(index);
                                        items.remove(j);
                                        itemEntry = tmpItem;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (itemEntry == null) {
                        itemEntry = new CareItemEntry(index, 0);
                    }
                    newItems.add(itemEntry);
                }
            }
        }

        // The first list creates the adapter. Later lists only notify it, because the adapter
        // reads items directly.
        items = newItems;
        if (adapter == null) {
            adapter = new CustomAdapter(this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same rebuild as updateIndexList for care items, with reused rows refreshed through
     * updateFromItem.
     */
    private void updateItemList(List<PrenatalCareItem> list) {
        List<BaseItem> newItems = new ArrayList<BaseItem>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PrenatalCareItem item = list.get(i);
                if (item != null) {
                    int id = -1;
                    if (item.getId() != null) {
                        id = item.getId();
                    }
                    CareItemEntry itemEntry = null;
                    if (items != null) {
                        for (int j = 0; j < items.size(); j++) {
                            if (items.get(j) != null) {
                                if (items.get(j).itemType == 0) {
                                    CareItemEntry tmpItem = (CareItemEntry) items.get(j);
                                    if (tmpItem.itemId == id) {
                                        tmpItem.updateFromItem(item);
                                        items.remove(j);
                                        itemEntry = tmpItem;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (itemEntry == null) {
                        itemEntry = new CareItemEntry(item, 0);
                    }
                    newItems.add(itemEntry);
                }
            }
        }

        items = newItems;
        if (adapter == null) {
            adapter = new CustomAdapter(this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.releaseFilter();
            adapter = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
    }


    /**
     * One list row built from either a care index or a care item. Index rows fill value, suffix
     * and suffixList; item rows fill url and status. A missing id becomes 0.
     */
    static class CareItemEntry extends BaseItem {
        public long itemId;
        public String name;
        public String url;
        public String value;
        public String suffix;
        public List<String> suffixList;
        public int status;

        public CareItemEntry(PrenatalCareIndex index, int type) {
            super(type);
            if (index != null) {
                if (index.getId() != null) {
                    itemId = index.getId();
                } else {
                    itemId = 0;
                }
                name = index.getName();
                value = index.getValue();
                suffix = index.getSuffix();
                suffixList = index.getSuffixList();
            }
        }

        /**
         * Overwrites the index-sourced fields in place and leaves url and status as they were. A
         * null index changes nothing.
         */
        public void updateFromIndex(PrenatalCareIndex index) {
            if (index != null) {
                if (index.getId() != null) {
                    itemId = index.getId();
                } else {
                    itemId = 0;
                }
                name = index.getName();
                value = index.getValue();
                suffix = index.getSuffix();
                suffixList = index.getSuffixList();
            }
        }

        /**
         * Besides the id, a missing status also becomes 0 here.
         */
        public CareItemEntry(PrenatalCareItem item, int type) {
            super(type);
            if (item != null) {
                if (item.getId() != null) {
                    itemId = item.getId();
                } else {
                    itemId = 0;
                }

                if (item.getStatus() != null) {
                    status = item.getStatus();
                } else {
                    status = 0;
                }
                name = item.getName();
                url = item.getUrl();
            }
        }

        /**
         * Refreshes the item-sourced fields of a reused row; value and the suffix fields are
         * untouched.
         */
        public void updateFromItem(PrenatalCareItem item) {
            if (item != null) {
                if (item.getId() != null) {
                    itemId = item.getId();
                } else {
                    itemId = 0;
                }

                if (item.getStatus() != null) {
                    status = item.getStatus();
                } else {
                    status = 0;
                }
                name = item.getName();
                url = item.getUrl();
            }
        }
    }


    /**
     * Caches the name text view of one inflated row; both row types share this layout.
     */
    class ViewHolder2 {
        TextView nameView;

        private ViewHolder2() {
        }
    }

    /**
     * Reads the outer items field on every call, so a refresh only needs a new list assigned and
     * notifyDataSetChanged called.
     */
    class CustomAdapter extends BaseAdapter implements Filterable {

        private Context context;
        private ItemFilter filter;

        public CustomAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // A position outside the list, or a null list, gives null. Both handleItemClick and
            // the header offset rely on this.
            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns itemType unchanged, so every row type must be 0 or 1 to stay below
         * getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Both row types inflate the same layout and differ only in text. Type 0 shows the entry
         * name, or an empty string when the name is empty. Type 1 formats the add string of the
         * current mode with the trimmed key text, so the row shows the name a click would return.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            View itemView = convertView;
            if (itemView == null) {
                if (item.itemType == 0 || item.itemType == 1) {
                    ViewHolder2 holder = new ViewHolder2();
                    LayoutInflater inflater = LayoutInflater.from(context);
                    itemView = inflater.inflate(R.layout.pgnt_custom_add_list_item, parent, false);
                    holder.nameView = (TextView) itemView.findViewById(R.id.tv_name);
                    itemView.setTag(holder);
                }
            }

            if (itemView != null) {
                if (item.itemType == 0) {
                    CareItemEntry preItem = (CareItemEntry) item;
                    ViewHolder2 holder = (ViewHolder2) itemView.getTag();
                    if (!TextUtils.isEmpty(preItem.name)) {
                        holder.nameView.setText(preItem.name);
                    } else {
                        holder.nameView.setText("");
                    }
                } else if (item.itemType == 1) {
                    ViewHolder2 holder = (ViewHolder2) itemView.getTag();
                    String addStr = null;
                    if (isIndex) {
                        addStr = getResources().getString(R.string.str_pgnt_custom_index_add, keyEdit.getText().toString().trim());
                    } else {
                        addStr = getResources().getString(R.string.str_pgnt_custom_item_add, keyEdit.getText().toString().trim());
                    }
                    holder.nameView.setText(addStr);
                }
            }
            return itemView;
        }

        /**
         * Created on the first request, holding a copy of items as they were then. Later calls
         * reuse that copy, so every query filters this snapshot rather than the current items.
         */
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new ItemFilter(items);
            }
            return filter;
        }

        /**
         * Called from onDestroy to drop the snapshot and let a later getFilter build a new one.
         */
        public void releaseFilter() {
            if (filter != null) {
                filter.clearItems();
                filter = null;
            }
        }
    }

    /**
     * Filters its own copy of the rows. Android runs performFiltering on a worker thread and
     * publishResults on the main thread, and each result replaces the activity's items.
     */
    class ItemFilter extends Filter {
        private List<BaseItem> items;

        public ItemFilter(List<BaseItem> itemArray) {
            if (itemArray != null) {
                items = new ArrayList<BaseItem>();
                items.addAll(itemArray);
            }
        }

        public void clearItems() {
            if (items != null) {
                items.clear();
                items = null;
            }
        }

        /**
         * An empty trimmed query restores a copy of the whole snapshot. Otherwise a type 0 row
         * stays when its name contains the query, matched case-sensitively, and other rows stay as
         * they are. Example: with "Weight" and "Blood test", the query "We" keeps "Weight", while
         * "we" keeps nothing.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            String str = prefix.toString().trim();
            if (TextUtils.isEmpty(str)) {
                results.values = items != null ? new ArrayList<BaseItem>(items) : null;
                if (items != null) {
                    results.count = items.size();
                } else {
                    results.count = 0;
                }
            } else {
                List<BaseItem> newItems = null;
                if (items != null) {
                    newItems = new ArrayList<BaseItem>();
                    for (BaseItem i : items) {
                        if (i != null && i.itemType == 0) {
                            CareItemEntry tmps = (CareItemEntry) i;
                            if (!TextUtils.isEmpty(tmps.name) && tmps.name.contains(str)) {
                                newItems.add(i);
                            }
                        } else {
                            newItems.add(i);
                        }
                    }
                }
                // When nothing matches but the key field has text, a lone add row is offered.
                // Example: the query "Zinc" matches no name, so the list becomes just the add row,
                // whose text includes "Zinc".
                if ((newItems == null || newItems.isEmpty()) &&
                        keyEdit != null && !TextUtils.isEmpty(keyEdit.getText().toString().trim())) {
                    BaseItem addItem = new BaseItem(1);
                    if (newItems == null) {
                        newItems = new ArrayList<BaseItem>();
                    }
                    newItems.add(addItem);
                } else {
                    if (newItems != null) {
                        // Remove add item at bottom
                        for (int j = newItems.size() - 1; j >= 0; j--) {
                            BaseItem item = newItems.get(j);
                            if (item != null) {
                                if (item.itemType == 1) {
                                    newItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                }
                results.values = newItems;

                if (newItems != null) {
                    results.count = newItems.size();
                } else {
                    results.count = 0;
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The published list becomes the adapter's rows. A null value leaves items null and
            // the list empty.
            PgntPrenatalCustom.this.items = (List<BaseItem>) results.values;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The page name differs by mode, so the two pickers report separately.
     */
    @Override
    public String getPageName() {
        String pageName;
        if (isIndex) {
            pageName = "Pregnant_Index_Add";
        } else {
            pageName = "Pregnant_Project_Add";
        }
        return pageName;
    }
}
