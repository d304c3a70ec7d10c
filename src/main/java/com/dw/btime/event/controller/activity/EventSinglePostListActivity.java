/*
 * Shows one event post, fetched by the id and optional secret passed in the launching intent, in
 * the list screen inherited from EventPostListBaseActivity. onCreate wires the title bar, list and
 * refresh bar, enters a loading state and asks EventMgr for the post. The "/event/post/get/by/id"
 * receiver then stores the returned topic and post and passes the post, or an empty list, to
 * updateList. Operators who tap a post get a dialog to blacklist its author or to copy its media
 * URLs, and the blacklist result arrives through a second receiver. The stored topic and post back
 * the getter overrides, and the response's clear_cache flag decides whether onDestroy deletes the
 * cached topic.
 */
package com.dw.btime.event.controller.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostRes;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.event.R;
import com.dw.btime.event.item.EventPostListItem;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

public class EventSinglePostListActivity extends EventPostListBaseActivity {
    /**
     * Defaults to 0 when the intent has no id. It is used for page tracking and for every fetch,
     * both the first load and later refreshes.
     */
    private long postId;
    /**
     * Both topic and post are set only by the fetch receiver and stay null until the first
     * response. The getter overrides return them as they are.
     */
    private EventTopic topic;
    private EventPost post;
    private String secret;
    /**
     * Set on back key-down and checked on back key-up, so a key-up whose key-down this activity
     * never saw does not close the screen.
     */
    private boolean backPressed = false;
    /**
     * Copied from the latest response's "clear_cache" extra. onDestroy reads it to decide whether
     * to delete the cached topic.
     */
    private boolean clearCache = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xff0000);
        postId = getIntent().getLongExtra("event_post_id", 0);
        secret = getIntent().getStringExtra("secret");
        pageExtInfo.put("pageitemId", String.valueOf(postId));
        setContentView(R.layout.event_post_list);
        mParent = findViewById(R.id.root);
        initSharebar();
        TitleBarV1 v = (TitleBarV1) findViewById(R.id.title_bar);
        v.setTitleText(R.string.str_event_topic_title);
        v.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closeActivity();
            }
        });
        v.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // The empty view stays hidden until a response shows whether there is anything to display.
        setEmptyVisible(false, false, null);

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        // ColorDrawable takes ARGB, so 0xffffff has zero alpha and tapped rows show no visible
        // highlight.
        mListView.setSelector(new ColorDrawable(0xffffff));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(ConfigUtils.isOperator()){
                    // List positions count header views but adapter indexes do not. For example,
                    // with one header, tapping position 1 selects adapter item 0.
                    position -= mListView.getHeaderViewsCount();
                    if(mAdapter != null && mAdapter.getItem(position) != null){
                        BaseItem item = (BaseItem) mAdapter.getItem(position);
                        // Only items of type 0 are cast to EventPostListItem. Taps on any other
                        // item type do nothing.
                        if(item.itemType == 0){
                            EventPostListItem postItem = (EventPostListItem)item;
                            showPostOperationDialog(postItem);
                        }
                    }
                }
            }
        });
        // Enters state 1 before the fetch. onDoRefresh refuses to start until the fetch receiver
        // sets the state back to 0.
        setState(1, false, true, true);
        // The result comes back asynchronously through the "/event/post/get/by/id" receiver
        // registered below.
        EventMgr.getInstance().refreshEventPostById(postId, secret);
    }

    /**
     * Shows the operator list dialog. The types passed to withTypes are the values that come back
     * in onListItemClickWithType, paired in order with the three strings.
     */
    private void showPostOperationDialog(final EventPostListItem postItem){
        String[] values = new String[]{getResources().getString(
                R.string.str_forum_operator_add_user_to_blacklist_and_clearall),
                getResources().getString(R.string.str_event_opt_copy_url),
                getResources().getString(R.string.str_cancel)};
        // list types: 265 = add user to blacklist, 12 = copy url, 1 = cancel
        DWDialog.showListDialogV2(EventSinglePostListActivity.this,
                new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_operation))
                        .withTypes(265,
                                12, 1).withValues(values).build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        // Cancel (type 1) has no case and falls through to default, so it only
                        // closes the dialog.
                        switch (type) {
                            case 12:{
                                // Collects URLs joined by semicolons. For example, two images
                                // resolving to a and b give "a;b".
                                String totalUrl = "";
                                // Image URLs are taken only when the post has file items. The
                                // video is used only when that list is empty.
                                if(ArrayUtils.isNotEmpty(postItem.fileItemList)){
                                    for(int i = 0; i < postItem.fileItemList.size(); i++){
                                        FileItem item = postItem.fileItemList.get(i);
                                        if(item != null){
                                            // fileData is built from gsonData on first use, with
                                            // item.local choosing the local or remote parser. The
                                            // result is stored on the item, so later taps reuse
                                            // it.
                                            if(item.fileData == null){
                                                if(item.local){
                                                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                                                }else{
                                                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                                                }
                                            }
                                            String url = "";
                                            if(item.fileData != null){
                                                try {
                                                    // Only the first large-image URL is kept. An
                                                    // exception here is logged and that item is skipped,
                                                    // so one bad file does not stop the copy.
                                                    String[] urls = DWImageUrlUtil.getLargeImageUrl((FileData) item.fileData);
                                                    if(urls != null){
                                                        url = urls[0];
                                                    }
                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Empty URLs are skipped, which keeps the joined
                                            // string free of stray separators.
                                            if(!TextUtils.isEmpty(url)){
                                                if(!TextUtils.isEmpty(totalUrl)){
                                                    totalUrl = totalUrl + ";" + url;
                                                }else{
                                                    totalUrl = url;
                                                }
                                            }
                                        }
                                    }
                                }else if(postItem.video != null){
                                    // The video gets the same lazy fileData setup as the images,
                                    // but its URL comes from getFileUrl instead.
                                    FileItem item = postItem.video;
                                    if(item.fileData == null){
                                        if(item.local){
                                            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                                        }else{
                                            item.fileData = FileDataUtils.createFileData(item.gsonData);
                                        }
                                    }
                                    String url = "";
                                    if(item.fileData != null){
                                        try {
                                            String[] urls = DWImageUrlUtil.getFileUrl((FileData) item.fileData);
                                            if(urls != null){
                                                url = urls[0];
                                            }
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    if(!TextUtils.isEmpty(url)){
                                        if(!TextUtils.isEmpty("")){
                                            totalUrl = ";" + url;
                                        }else{
                                            totalUrl = url;
                                        }
                                    }
                                }
                                // The copy runs even when totalUrl is empty. The success tip
                                // appears only when ClipboardUtils.setText returns true.
                                if(ClipboardUtils.setText(EventSinglePostListActivity.this, totalUrl)){
                                    ConfigCommonUtils.showTipInfo(EventSinglePostListActivity.this, R.string.str_article_copy);
                                }
                            }
                                break;
                            case 265:
                                // Sends the blacklist request for the post author's uid. The wait
                                // dialog stays up until the "/forum/opt/blacklist/add" receiver
                                // hides it.
                                EventMgr.getInstance().addUserToBlackListByOpt(postItem.uid, true);
                                showWaitDialog();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/event/post/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Returns to state 0 on every response, success or failure, so pull-to-refresh
                // works again.
                setState(0, false, true, true);
                // The list holds at most one post. It stays empty when the response, or its post,
                // is null.
                List list = new ArrayList<>();
                Bundle data = msg.getData();
                // Overwritten on every response, so the last one decides what onDestroy does.
                clearCache = data.getBoolean("clear_cache", false);
                EventPostRes postRes = (EventPostRes) msg.obj;
                if (postRes != null) {
                    topic = postRes.getEventTopic();
                    post = postRes.getEventPost();
                    if(post != null){
                        list.add(post);
                    }
                }
                // The empty view is shown only when the request failed, there is no network and
                // nothing is displayed yet. In every other case updateList runs, even with an
                // empty list.
                if (!BaseActivity.isMessageOK(msg) && !NetWorkUtils.networkIsAvailable(EventSinglePostListActivity.this)
                        && (mItems == null || mItems.isEmpty())) {
                    setEmptyVisible(true, true, null);
                } else {
                    updateList(list);
                }
            }
        });
        registerMessageReceiver("/forum/opt/blacklist/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if(BaseActivity.isMessageOK(msg)){
                    ConfigCommonUtils.showTipInfo(EventSinglePostListActivity.this, R.string.str_oper_succeed);
                }else{
                    ConfigCommonUtils.showTipInfo(EventSinglePostListActivity.this, R.string.str_oper_failed);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mDataChanged is inherited and flags changes made while this screen was in the
        // background. The adapter is refreshed only in that case.
        if(mDataChanged) {
            notifyChangedIfNeed(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only if the last response asked to clear the cache. topic can still be null when
        // that response carried none.
        if(clearCache){
            EventMgr.getInstance().deleteEventTopic("all", topic);
        }
    }

    @Override
    protected boolean isSinglePost(){
        // Tells the base class that this screen shows one post, not a topic's feed.
        return true;
    }

    /**
     * Loading more does nothing here because the screen holds at most one post.
     */
    @Override
    public void onBTMore() {
    }

    @Override
    public void onDoRefresh(RefreshableView v) {
        // Ignores the pull while a load is in progress, so overlapping requests are not sent.
        if (mState != 0) {
            return;
        }
        EventMgr.getInstance().refreshEventPostById(postId, secret);
        // State 2 marks a refresh in progress until the fetch receiver resets the state to 0.
        setState(2, true, false, true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key-up without a matching key-down is swallowed. The flag is cleared before
            // closing so a repeated event cannot close the screen twice.
            if (!backPressed) {
                return false;
            }
            backPressed = false;
            closeActivity();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Records the key-down and still passes it to the base class.
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public int getTopicType(EventPost post) {
        // Ignores its argument and reads the shared topic. It returns 0 when the topic or its type
        // is missing.
        return topic != null && topic.getType() != null ? topic.getType().intValue() : 0;
    }

    @Override
    public EventPost getPost() {
        return post;
    }

    @Override
    public EventTopic getTopic(long postId) {
        // Ignores postId, because this screen only ever has one topic.
        return topic;
    }

    @Override
    public String getPageName() {
        return "Event_Post_Detail";
    }

    @Override
    public boolean hasTopicResult() {
        // Always false for this screen.
        return false;
    }

    @Override
    public String getPostScope() {
        // This screen uses an empty post scope.
        return "";
    }

}
