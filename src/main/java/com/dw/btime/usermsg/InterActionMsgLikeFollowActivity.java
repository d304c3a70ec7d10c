/*
 * Sets up the page and starts loading in one pass of onCreate. It reads the extras into inherited
 * fields and builds the title bar, then adds a full-size list and a centred spinner to the content
 * frame. Load-more and item clicks are sent to the inherited onMore and onListItemClick. Any
 * stored list is shown before the first-page request is sent. mRecyclerView, mProgress,
 * mInterMsgGroupType and mUnReadCount are all inherited from InterActionMsgBaseActivity.
 */
package com.dw.btime.usermsg;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dw.btime.R;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MsgMgr;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

/**
 * The list of likes (extra "type" 0) or follows (1) received, opened from the interaction
 * messages, under a title bar with its title and back. It shows the stored list at once and asks
 * the server for the first page; "count" is the number of unread messages of that kind.
 */
public class InterActionMsgLikeFollowActivity extends InterActionMsgBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the extra missing this defaults to 0, the likes list.
        mInterMsgGroupType = getIntent().getIntExtra("type", 0);
        // Defaults to 0 unread when the extra is missing.
        mUnReadCount = getIntent().getIntExtra("count", 0);

        setContentView(R.layout.activity_inter_action_msg);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        // Any type other than 1 gets the likes title.
        titleBar.setTitleText(mInterMsgGroupType == 1 ? R.string.str_community_msg_geted_follow : R.string.str_community_msg_geted_like);
        titleBar.setOnLeftItemClickListener(v -> finish());
        FrameLayout root = findViewById(R.id.inter_action_content);
        mRecyclerView = new RecyclerListView(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Added before the spinner, so the spinner is drawn above the list, as FrameLayout draws
        // later children on top.
        root.addView(mRecyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = android.view.Gravity.CENTER;
        root.addView(progressBar, progressParams);
        mProgress = progressBar;

        // Only reaching the bottom loads more; onUpMore is left empty.
        mRecyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                onMore();
            }

            @Override
            public void onUpMore() {
            }
        });
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // The position is passed on exactly as the list reports it.
                onListItemClick(position);
            }
        });

        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        List<UserMsg> stored = msgMgr.getInteractionList(mInterMsgGroupType);
        // An empty or missing stored list leaves the list blank until the server replies.
        if (stored != null && !stored.isEmpty()) {
            updateList(stored);
        }
        setState(1, false, false, true);
        // Sent after the stored list is shown, so cached items stay visible while the first page
        // loads.
        msgMgr.requestInteractionList(0, mInterMsgGroupType, true, isContent());
    }
}
