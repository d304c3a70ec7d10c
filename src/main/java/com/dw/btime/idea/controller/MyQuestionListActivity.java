/*
 * Shows the user's own questions as a paged list with pull-to-refresh and load-more on scroll.
 * Each request goes through IDeaMgr, and its id is kept in requestId. The "/idea/my/question/list"
 * handler drops replies with any other id, stores the paging cursor from the reply, and then
 * either rebuilds or appends the list depending on the reply's "refresh" flag. mItems holds
 * question rows of type 0 plus at most one trailing type 1 footer, which the adapter draws as a
 * load-more row.
 */
package com.dw.btime.idea.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.UserIdeaItemListRes;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.item.UserQuestionItem;
import com.dw.btime.parent.R;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionListActivity extends BTListBaseActivity implements OnLoadMoreListener {

    private RecyclerListView listView;
    private QuestionAdapter adapter;
    /**
     * Id of the latest list request. A reply is handled only while this is non-zero and equal to
     * the reply's id, and onDestroy cancels it when non-zero.
     */
    private int requestId = 0;
    /**
     * startIndex, startId and listId form the paging cursor sent with every request. Refresh and
     * the first load use all zeros, and each successful reply overwrites whichever fields it
     * carries.
     */
    private int startIndex = 0;
    private long startId =0 ;
    private long listId =0 ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question_list);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_question_title_ask);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        mUpdateBar = findViewById(R.id.refresh_view);
        listView = findViewById(R.id.list_view);
        mEmpty = findViewById(R.id.empty);
        DWViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        mProgress = findViewById(R.id.progress);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);

        mUpdateBar.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView v) {
                // A refresh starts only when mState is 0. The message handler sets 0 on every
                // matched reply, so pulling while a request is in flight does nothing.
                if (mState == 0) {
                    // The cursor goes back to the same all-zero values the first load in onCreate
                    // uses.
                    startIndex = 0;
                    startId = 0;
                    listId = 0;
                    requestId = IDeaMgr.getInstance().requestUserQuestionList(startIndex, startId, listId, true);
                    setState(2, false, false, true);

                }
            }
        });

        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveRecyclerListViewToTop(listView);
            }
        });
        adapter = new QuestionAdapter(listView);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Returns early for a null list or a null entry. Only type 0 question rows open a
                // detail screen, so taps on the type 1 footer do nothing.
                if(mItems == null || mItems.get(position) == null) return;
                BaseItem baseItem = mItems.get(position);
                if(baseItem.itemType == 0){
                    UserQuestionItem item = (UserQuestionItem) baseItem;
                    Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(MyQuestionListActivity.this, item.qid);
                    startActivity(intent);
                    AliAnalytics.logCommunityV3(
                            getPageNameWithId(),
                            "Click",
                            item.logTrackInfoV2, null);
                }
            }});
        listView.setLoadMoreListener(MyQuestionListActivity.this);
        listView.setAdapter(adapter);
        setState(1, false, true, true);
        // The returned id is stored so the matching reply is accepted by the message handler.
        requestId = IDeaMgr.getInstance().requestUserQuestionList(0, 0, 0, true);
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onBTMore() {
        // Load-more is ignored unless mState is 0, so only one list request runs at a time.
        if(mState != 0){
            return;
        }
        // Sends the cursor saved from the last reply, with false as the last argument where the
        // refresh paths pass true.
        requestId = IDeaMgr.getInstance().requestUserQuestionList(startIndex,
                startId, listId, false);
        setState(3, false, false, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only an id that was actually issued is cancelled.
        if(requestId != 0){
            IDeaMgr.getInstance().cancelRequest(requestId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/idea/my/question/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // With no bundle the local id stays 0. It then fails the check below whether or
                // not a request is pending, so the message is ignored.
                int requestId = 0;
                boolean refresh = false;
                Bundle data = msg.getData();
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                    refresh = data.getBoolean("refresh", false);
                }

                if (MyQuestionListActivity.this.requestId == 0 || MyQuestionListActivity.this.requestId != requestId) {
                    return;
                }

                // Every matched reply returns the state to 0, on success or failure, which
                // re-enables refresh and load-more.
                setState(0, false, false, true);
                if (BaseActivity.isMessageOK(msg)) {
                    UserIdeaItemListRes obj = (UserIdeaItemListRes) msg.obj;
                    if (obj != null) {
                        // Each cursor field changes only when the reply includes it; a missing
                        // field keeps the previous value.
                        if(obj.getStartIndex() != null){
                            startIndex = obj.getStartIndex();
                        }
                        if(obj.getStartId() != null){
                            startId = obj.getStartId();
                        }
                        if(obj.getListId() != null){
                            listId = obj.getListId();
                        }
                        if (!refresh) {
                            appendQuestions(obj.getList());
                        } else {
                            showQuestions(obj.getList());
                        }
                    } else {
                        // For a load-more with no result object, appendQuestions(null) still
                        // removes the old footer and adds no rows and no new footer.
                        if (!refresh) {
                            appendQuestions(null);
                        } else {
                            setEmptyVisible(true, false, null);
                        }
                    }
                } else {
                    if (!refresh) {
                        appendQuestions(null);
                    } else {
                        // A failed refresh keeps existing rows on screen. The empty view, here
                        // with true as its second argument, appears only when nothing is loaded.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds mItems from a refresh reply, skipping null entries, and shows the empty view when
     * none remain. A footer is added only when at least 20 rows were built, counting non-null
     * rows. For example, 20 questions give 21 items and 19 give 19.
     */
    private void showQuestions(List<Question> questions) {//首次加载列表
        if (questions == null || questions.isEmpty()) {
            setEmptyVisible(true, false, null);
            return;
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        mItems.clear();
        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);
            if (question != null) {
                UserQuestionItem item = new UserQuestionItem(0, question);
                mItems.add(item);
            }
        }
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
            return;
        }
        if (mItems.size() >= 20) {
            mItems.add(new BaseItem(1));
        }
        adapter.setItems(mItems);
        adapter.notifyDataSetChanged();
        setEmptyVisible(false, false, null);
    }

    /**
     * Removes only the last type 1 footer, scanning from the end, and then appends the non-null
     * questions. A new footer is added when the raw page had 20 or more entries. For example, 20
     * rows plus a footer, after a page of 20, become 40 rows plus a footer; after a page of 5 they
     * become 25 rows and no footer.
     */
    private void appendQuestions(List<Question> questions) {//滚动加载列表
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (item.itemType == 1) {
                mItems.remove(i);
                break;
            }
        }
        if (questions != null && !questions.isEmpty()) {
            for (int i = 0; i < questions.size(); i++) {
                Question question = questions.get(i);
                if (question != null) {
                    UserQuestionItem item = new UserQuestionItem(0, question);
                    mItems.add(item);
                }
            }
            if (questions.size() >= 20) {
                mItems.add(new BaseItem(1));
            }
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public String getPageName() {
        return "Page_Question_List";
    }


    /**
     * Maps type 0 to a question row and type 1 to the load-more row. Any other type falls back to
     * the base adapter.
     */
    class QuestionAdapter extends BaseRecyclerAdapter {

        QuestionAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.item_my_question_list, parent, false);
                return new QuestionHolder(view);
            }
            if (viewType == 1) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.list_load_more, parent, false);
                // The load-more row gets list-wide, content-high layout params before it is
                // wrapped in its holder.
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new RecyclerMoreHolder(view);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Only question rows are bound here. Besides filling the views, the row's view is
            // registered for exposure logging with the item's track info and ad tracking requests.
            if (holder.getItemViewType() == 0) {
                BaseItem item = mItems.get(position);
                if (item instanceof UserQuestionItem) {
                    ((QuestionHolder) holder).bind((UserQuestionItem) item);
                    final String logTrackInfo = BaseItem.getLogTrackInfo(item);
                    final List<AdTrackApi> requests = BaseItem.getAdTrackApiList(item);
                    AliAnalytics.instance.monitorCommunityView(holder.itemView,
                            MyQuestionListActivity.this.getPageNameWithId(),
                            logTrackInfo, requests);
                }
            }
        }
    }
    class QuestionHolder extends BaseRecyclerHolder {
        MonitorTextView titleView;
        TextView answerNumView;
        QuestionHolder(View itemView) {
            super(itemView);
            titleView = (MonitorTextView) itemView.findViewById(R.id.tv_my_question_title);
            answerNumView = (TextView) itemView.findViewById(R.id.tv_my_question_answer_num);
        }

        /**
         * Accepts a null item. The title is cleared when the item or its title is empty, and the
         * answer count falls back to 0.
         */
        public void bind(UserQuestionItem item) {
            logTrackInfo = item == null ? null : item.logTrackInfoV2;
            if(item != null && !TextUtils.isEmpty(item.title)){
                titleView.setBTText(item.title);
            }else{
                titleView.setText("");
            }
            // A negative count is clamped to 0 on the item itself, so the stored value changes,
            // not just the text shown.
            if(item !=null && item.answerNum < 0){
                item.answerNum = 0;
            }
            int num = item !=null ? item.answerNum : 0;
            answerNumView.setText(MyQuestionListActivity.this.getString(R.string.str_question_num_answer,
                    ConfigUtils.getCommunityFormatNum(MyQuestionListActivity.this,   num)));
        }
    }

}
