/*
 * Shows the homework submit types held by LitClassMgr as a list and returns the tapped one to the
 * caller. onCreate sets up the title bar and list, shows any cached types at once, and then always
 * asks the manager for a fresh list. The reply comes back through the message registered in
 * onRegisterMessageReceiver, which rebuilds mItems with updateList. The inner adapter reads mItems
 * directly. Tapping a row sets RESULT_OK with that item's type and finishes the screen.
 */
package com.dw.btime.litclass;

import android.content.Intent;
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

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.litclass.HomeWorkSubmitType;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.ViewHolder;
import com.dw.btime.litclass.view.WorkSubmitTypeItem;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class WorkSubmitTypeActivity extends BTListBaseActivity {

    /**
     * Created on the first updateList call and null until then, which is why the click listener
     * checks it first.
     */
    private WorkSubmitTypeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarV1.setTitleText(R.string.str_lit_class_submit_type);
        titleBarV1.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackClick();
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) {
                    return;
                }
                // Header views take up the first list positions, so they are subtracted to get an
                // adapter index; a tap on a header gives a negative index and is ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }
                WorkSubmitTypeItem item = (WorkSubmitTypeItem) adapter.getItem(index);
                if (item != null) {
                    Intent intent = new Intent();
                    // The result carries the chosen item's type under the key "type".
                    intent.putExtra("type", item.type);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        List<HomeWorkSubmitType> itemList = mgr.getHomeWorkSubmitTypeList();
        // With nothing cached, state 1 is set and the list stays unfilled until the request below
        // answers.
        if (itemList == null || itemList.size() == 0) {
            setState(1, false, false, false);
        }else {
            updateList();
            setState(0, false, false, false);
        }
        // Sent even when a cache exists, so the shown rows can be replaced once the reply message
        // arrives.
        mgr.requestSubmitTypeList();
    }

    private void onBackClick() {
        finish();
    }

    /**
     * Rebuilds mItems from the manager's current list; when that list is null or empty, mItems is
     * left untouched and the old rows stay.
     */
    private void updateList() {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        List<HomeWorkSubmitType> itemList = mgr.getHomeWorkSubmitTypeList();
        if (itemList != null && !itemList.isEmpty()) {
            if (mItems != null) {
                mItems.clear();
            }
            for (int i = 0; i < itemList.size(); i++) {
                HomeWorkSubmitType type = itemList.get(i);
                if (type == null) {
                    continue;
                }
                WorkSubmitTypeItem item = new WorkSubmitTypeItem(0, type);
                // last follows the source index, not the rows added, so a trailing null entry
                // means no row is last; e.g. [A, B, null] gives A and B both last=false.
                if (i == itemList.size() - 1) {
                    item.last = true;
                } else {
                    item.last = false;
                }
                if (mItems == null) {
                    mItems = new ArrayList<>();
                }
                mItems.add(item);
            }
        }
        if (mItems != null && !mItems.isEmpty()) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        // The adapter reads mItems itself, so only the first call attaches it and later calls just
        // notify.
        if (adapter == null) {
            adapter = new WorkSubmitTypeAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/litclass/homework/submit/type/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The state goes back to 0 on every reply, whether it succeeded or failed.
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    updateList();
                } else if (mItems == null || mItems.isEmpty()){
                    setEmptyVisible(true, true, null);
                }
            }
        });
    }

    class WorkSubmitTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are always 0, so the click listener relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View view = convertView;
            // New views are inflated only when there is none to recycle; the ViewHolder in the tag
            // saves repeating findViewById on rebind.
            if (view == null) {
                view = LayoutInflater.from(WorkSubmitTypeActivity.this).inflate(R.layout.work_submit_type_item, parent, false);
                ViewHolder vh = new ViewHolder();
                vh.titleTv = (MonitorTextView) view.findViewById(R.id.title_tv);
                vh.line = (ImageView) view.findViewById(R.id.line);
                view.setTag(vh);
            }
            WorkSubmitTypeItem workItem = (WorkSubmitTypeItem) item;
            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh != null) {
                if (!TextUtils.isEmpty(workItem.typeDes)) {
                    vh.titleTv.setText(workItem.typeDes);
                } else {
                    vh.titleTv.setText("");
                }
                // The last row's divider runs full width, while every other row's divider is inset
                // by 10dp on the left.
                if (workItem.last) {
                    vh.line.setPadding(0, 0, 0, 0);
                } else {
                    vh.line.setPadding(BTScreenUtils.dp2px(WorkSubmitTypeActivity.this, 10.0F), 0, 0, 0);
                }
            }
            return view;
        }

    }

}
