/*
 * Shows the current user's community posts and idea answers that failed to upload, and lets the
 * user retry them, delete them or open their media. loadFailedItems reads failed posts from
 * CommunityMgr and failed answers from a router provider, then turns them into post and answer
 * items. It sorts them together, puts a divider after each and hands the list to
 * CommunityUploadAdapter, whose listeners call back into this activity. Messages registered in
 * onRegisterMessageReceiver report upload status, deletions and server ids; they edit mItems in
 * place and then notify the adapter. The reuploaded flag collects whether anything changed and is
 * returned to the caller when the screen closes.
 */
package com.dw.btime.community.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityUploadAdapter;
import com.dw.btime.community.config.CommunityExinfo;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.community.utils.CommunityIdeaUtils;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityUploadAnswerItemView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.idea.CommunityQuestion;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.provider.FailedQuestion;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 社区post发送失败后,重发列表
 */
public class CommunityFailedListActivity extends BTListBaseActivity
        implements CommunityPostItemView.OnOperListener,
        CommunityPostItemView.OnReuploadListener, CommunityUploadAnswerItemView.OnReUploadListener, PlayVideoUtils.OnPlayVideoCustomIntent {
    /**
     * Created on the first load, with this activity as its operation listener, post-retry listener
     * and answer-retry listener.
     */
    private CommunityUploadAdapter adapter;

    /**
     * True between onPause and onResume. Upload error text from messages is shown only while it is
     * false; item status is still updated while paused.
     */
    private boolean paused;
    /**
     * Set when a retry is started or a delete message is handled, and never cleared. It is sent
     * back in the result intent.
     */
    private boolean reuploaded = false;

    /**
     * Item types shared with the adapter. TYPE_POST items are cast to CommunityPostItem and
     * TYPE_ANSWER items to CommunityIdeaQuestionItem, while TYPE_DIV items are plain BaseItem
     * separators. Every cast below relies on this pairing.
     */
    public static final int TYPE_POST = 0;
    public static final int TYPE_DIV = 1;
    public static final int TYPE_ANSWER = 2;
    /**
     * One cache shared by every item built on this screen. It is filled only with the signed-in
     * user.
     */
    private CommunityUserCacheHelper userCacheHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);
        mDestroy = false;
        paused = false;
        userCacheHelper = new CommunityUserCacheHelper();
        setContentView(R.layout.list);
        // initTitleBar also binds the progress, empty and list views and loads the items, so it
        // must run after setContentView.
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_community_post_failed_title);
        titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                backWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        // Items are read synchronously in loadFailedItems, so the progress view stays hidden.
        mProgress.setVisibility(View.GONE);
        mEmpty = findViewById(R.id.empty);
        DWViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        loadFailedItems();
    }

    @Override
    public void onBackPressed() {
        backWithResult();
    }

    /**
     * Always finishes with RESULT_OK. The reuploaded boolean, not the result code, tells the
     * caller whether the failed list changed.
     */
    private void backWithResult() {
        Intent intent = new Intent();
        intent.putExtra(CommunityExinfo.EXTRA_COMMUNITY_REUPLOAD, reuploaded);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds mItems from scratch. In this class it is called once, from initTitleBar.
     */
    private void loadFailedItems() {
        //只缓存当前用户信息
        userCacheHelper.addSingleUserCache(CommunityMgr.getInstance().getSelfUser());

        List<Post> posts = CommunityMgr.getInstance().getFailedPosts();
        ArrayList<FailedQuestion> failedQuestions = null;
        try {
            // The provider returns a Serializable that is cast to a list of FailedQuestion. Any
            // failure in the call or the cast is only logged and leaves failedQuestions null, so
            // the list then holds posts alone.
            failedQuestions = (ArrayList<FailedQuestion>) QbbRouter.with().build("qbb6url://parent/provider").forProvider().callMethod(null, "getFailedQuestion", Serializable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<CommunityQuestion> questions = null;
        if (ArrayUtils.isNotEmpty(failedQuestions)) {
            questions = new ArrayList<>(failedQuestions.size());
            for (FailedQuestion failedQuestion : failedQuestions) {
                if (failedQuestion != null) {
                    questions.add(CommunityIdeaUtils.convertQuestion(failedQuestion));
                }
            }
        }

        // Null posts and null questions are skipped, so sections holds only real entries.
        List<BaseItem> sections = new ArrayList<>();
        if (posts != null) {
            for (int i = 0; i < posts.size(); i++) {
                Post post = posts.get(i);
                if (post != null) {
                    CommunityPostItem postBaseItem = new CommunityPostItem(TYPE_POST, post, this, userCacheHelper);
                    sections.add(postBaseItem);
                }
            }
        }
        if (questions != null && !questions.isEmpty()) {
            for (int i = 0; i < questions.size(); i++) {
                CommunityQuestion question = questions.get(i);
                if (question != null) {
                    CommunityIdeaQuestionItem item = new CommunityIdeaQuestionItem(TYPE_ANSWER, question, userCacheHelper);
                    sections.add(item);
                }
            }
        }

        // Sorting happens before dividers are inserted, so each divider stays directly after its
        // own entry.
        CommunityMgr.sortCommunityPostAndIdea(sections);

        // Example: three sections s1, s2, s3 become s1, div, s2, div, s3, div, div. That is one
        // divider after each entry plus one extra at the end. Zero sections leave items empty.
        List<BaseItem> items = new ArrayList<>();
        for (BaseItem section : sections) {
            items.add(section);
            items.add(new BaseItem(TYPE_DIV));
        }
        if (!items.isEmpty()){
            items.add(new BaseItem(TYPE_DIV));
        }
        mItems = items;
        // The empty view shows only when there were no sections at all.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The first call creates and binds the adapter; a later call only notifies the existing
        // adapter.
        if(adapter == null) {
            adapter = new CommunityUploadAdapter(this);
            adapter.setOperListener(this);
            adapter.setOnPostReUploadListener(this);
            adapter.setOnAnswerReUploadListener(this);
            adapter.setItems(mItems);
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Upload progress for one post. The status is stored on the matching item even while
        // paused, but error text appears only while the screen is in front.
        registerMessageReceiver("MSG.COMMUNITY_POST.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long postId = bundle.getLong("community_post_id", 0);
                    int status = bundle.getInt("status", 0);
                    String errorInfo = bundle.getString("error_info");
                    updatePostStatus(postId, status);
                    if(!paused){
                        if(!TextUtils.isEmpty(errorInfo)){
                            ConfigCommonUtils.showError(CommunityFailedListActivity.this, errorInfo);
                        }
                    }
                }
            }
        });
        // A deleted post is removed, and the list marked changed, only when the message passes
        // isMessageOK.
        registerMessageReceiver("POST_STATE_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    reuploaded = true;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        long postId = bundle.getLong("community_post_id", 0);
                        removePost(postId);
                    }
                }
            }
        });
        // A post that finished uploading: the local id from the bundle finds the item, and the
        // server id replaces it. Both ids are read before the message is checked.
        registerMessageReceiver("/community/post/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                long localPostId = msg.getData().getLong("community_local_post_id", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    replaceLocalPostId(pid, localPostId);
                }
            }
        });
        // This receiver does not check isMessageOK. Every such message marks the list changed and
        // removes an answer matching both ids, if there is one.
        registerMessageReceiver("LOCAL_IDEA_STATE_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                reuploaded = true;
                long qid = msg.getData().getLong("idea_answer_qid", 0);
                long aid = msg.getData().getLong("idea_answer_id", 0);
                removeAnswer(qid, aid);
            }
        });
        // Upload progress for one answer, matched by question id and answer id together.
        registerMessageReceiver("MSG.IDEA_ANSWER.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("idea_answer_id", 0);
                int status = bundle.getInt("status", 0);
                long qid = bundle.getLong("idea_answer_qid", 0);
                String errorInfo = bundle.getString("error_info");
                updateAnswerStatus(qid, aid, status);
                if (!paused && !TextUtils.isEmpty(errorInfo)) {
                    ConfigCommonUtils.showError(CommunityFailedListActivity.this, errorInfo);
                }
            }
        });
        // An answer accepted by the server has its local id swapped for the server id.
        registerMessageReceiver("IDEA_ANSWER_ADD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("idea_answer_id", 0);
                long localAId = msg.getData().getLong("idea_local_answer_id", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    replaceLocalAnswerId(aid, localAId);
                }
            }
        });
    }

    /**
     * 答案由local状态变成正常的状态
     */
    private void replaceLocalAnswerId(long aid, long localAId) {
        boolean needUpdate = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (BaseItem.isType(item, TYPE_ANSWER)) {
                    CommunityIdeaQuestionItem questionItem = (CommunityIdeaQuestionItem) item;
                    // Only an item still in a local state whose aid equals the local id is
                    // changed. The first match wins, and its status resets to 0.
                    if (CommunityMgr.isLocal(questionItem.answerLocalStatus) && localAId == questionItem.aid) {
                        questionItem.aid = aid;
                        questionItem.answerLocalStatus = 0;
                        needUpdate = true;
                        break;
                    }
                }
            }
        }
        if (needUpdate) {
            refreshAdapter();
        }
    }

    /**
     * 社区帖子由local状态变成正常的状态
     */
    private void replaceLocalPostId(long pid, long localPid) {
        boolean needUpdate = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_POST) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    // Only an item still in a local state whose pid equals the local id is
                    // changed. The first match wins, and localState resets to 0.
                    if (CommunityMgr.isLocal(postItem.localState) && localPid == postItem.pid) {
                        postItem.pid = pid;
                        postItem.localState = 0;
                        needUpdate = true;
                        break;
                    }
                }
            }
        }
        if (needUpdate) {
            refreshAdapter();
        }
    }

    /**
     * Returns true when mItems is null, empty or holds nothing but TYPE_DIV items; a null entry
     * counts as neither. Example: s1, div, div loses s1 and then its own divider, which leaves one
     * div, so this returns true and the empty view shows.
     */
    private boolean hasOnlyDividers() {
        boolean hasNoOtherItem = true;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType != TYPE_DIV) {
                    hasNoOtherItem = false;
                }
            }
        }
        return hasNoOtherItem;
    }

    private void removeAnswer(long qid, long aid) {
        boolean needUpdate = false;
        if(mItems != null){
            //删除后面还紧跟着的分隔item
            int nextPos = 0;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (BaseItem.isType(item, TYPE_ANSWER)) {
                    CommunityIdeaQuestionItem questionItem = (CommunityIdeaQuestionItem) item;
                    if (questionItem.qid == qid && questionItem.aid == aid) {
                        // After the removal, the item that followed shifts into index i, so
                        // nextPos points at the answer's own divider.
                        nextPos = i;
                        mItems.remove(i);
                        needUpdate = true;
                        break;
                    }
                }
            }
            // The size check covers a removed entry that was the last item in the list.
            if (nextPos < mItems.size()) {
                BaseItem item = mItems.get(nextPos);
                if (item != null && item.itemType == TYPE_DIV) {
                    mItems.remove(nextPos);
                }
            }
        }
        // The empty view is re-evaluated whether or not anything was removed.
        if (hasOnlyDividers()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if(needUpdate){
            refreshAdapter();
        }
    }

    private void removePost(long pid) {
        boolean needUpdate = false;
        if (mItems != null) {
            int nextPos = 0;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_POST) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        // After the removal, the item that followed shifts into index i, so
                        // nextPos points at the post's own divider.
                        nextPos = i;
                        mItems.remove(i);
                        needUpdate = true;
                        break;
                    }
                }
            }
            if (ArrayUtils.inRange(mItems, nextPos)) {
                BaseItem item = mItems.get(nextPos);
                if (item != null && item.itemType == TYPE_DIV) {
                    mItems.remove(nextPos);
                }
            }
        }
        if (hasOnlyDividers()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if(needUpdate){
            refreshAdapter();
        }
    }

    private void updateAnswerStatus(long qid, long aid, int status) {
        boolean needUpdate = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_ANSWER) {
                    CommunityIdeaQuestionItem questionItem = (CommunityIdeaQuestionItem) item;
                    if (questionItem.qid == qid && questionItem.aid == aid) {
                        // Only the status changes here; no fresh answer data is loaded.
                        questionItem.answerLocalStatus = status;
                        needUpdate = true;
                        break;
                    }
                }
            }
        }
        if (needUpdate && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updatePostStatus(long pid, int status) {
        boolean needUpdate = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_POST) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        // The post is reloaded from CommunityMgr so the item shows its latest
                        // data. localState is then set to the message status even when the manager
                        // no longer has the post.
                        Post post = CommunityMgr.getInstance().getPost(pid);
                        if (post != null) {
                            postItem.update(post, this, userCacheHelper);
                        }
                        postItem.localState = status;
                        needUpdate = true;
                        break;
                    }
                }
            }
        }
        if (needUpdate && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSingleClick(int index, long pid) {
        // A single click opens the post's first media file (media index 0); the list position
        // travels as listIndex.
        openPostMedia(0, pid, index);
    }

    @Override
    public void putCustomExtras(Intent intent) {
        // Callback for PlayVideoUtils.OnPlayVideoCustomIntent; openPostMedia passes this activity
        // as that callback. The extra marks the player intent as started from the community.
        intent.putExtra("from_community", true);
    }

    @Override
    public void onThumbClick(int viewIndex, long pid, int index) {
        openPostMedia(index, pid, viewIndex);
    }

    @Override
    public void onComment(long pid, boolean isComment, String url) {

    }

    @Override
    public void onFollow(long uid, long puid, String url) {

    }

    @Override
    public void onLike(long pid, long uid, boolean like, String url) {

    }

    @Override
    public void onAvatarClick(long puid, String url) {

    }

    @Override
    public void onContentClick(long pid, String url) {

    }

    @Override
    public void onMoreClick(long pid, long uid) {

    }

    @Override
    public void onAllTopicClick(long topicTagId, String topicTitle) {
    }

    @Override
    public void onShareTagClick(CommunityShareTagItem shareTagItem, String url){
        // Only a share tag with a non-empty qbb6Url opens anything.
        if(shareTagItem != null){
            String qbb6Url = shareTagItem.qbb6Url;
            if(!TextUtils.isEmpty(qbb6Url)) {
                onQbb6Click(qbb6Url);
            }
        }
    }

    @Override
    public void onPostTagClick(String tagTitle, long tagId, String actionUrl, Integer discipleVideoCount) {

    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }
    @Override
    public void onBTMore() {

    }

    /**
     * Finds the first item whose pid matches. A video post plays its video file, with this
     * activity adding intent extras; any other post opens the large-image viewer at index.
     */
    private void openPostMedia(int index, long pid, int listIndex) {
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (BaseItem.isType(item, TYPE_POST)) {
                CommunityPostItem postItem = (CommunityPostItem) item;
                if (pid == postItem.pid) {
                    if (postItem.isVideo) {
                        FileItem fileItem = CommunityUtils.getVideoFileItem(postItem.fileItemList);
                        // A video post without a usable video file item does nothing.
                        if(fileItem != null){
                            PlayVideoUtils.playVideo(this, 0l, 0, fileItem.local, fileItem.fileData, false, false,false,this);
                        }
                    } else {
                        showLargeView(index, postItem.fileItemList);
                    }
                    return;
                }
            }
        }
    }

    private void showLargeView(int index, List<FileItem> fileItems) {
        if (fileItems == null || fileItems.isEmpty()) {
            return;
        }
        // The viewer starts only when makeParams yields at least one entry, opening at the given
        // position with saving allowed.
        LargeViewParams params = LargeViewParam.makeParams(fileItems);
        if (params.mLargeViewParams != null && !params.mLargeViewParams.isEmpty()) {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();
            intent.putExtra("extra_large_view_params", params);
            intent.putExtra("can_save", true);
            intent.putExtra("position", index);
            startActivity(intent);
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReupload(long pid) {
        // The network is checked first, so an offline tap changes nothing.
        if (!DWNetWorkUtils.networkIsAvailable(this)) {
            ConfigCommonUtils.showTipInfo(this, R.string.err_network);
            return;
        }
        // The flag is set and the list refreshed before the post state is checked, so a tap counts
        // as a change even when no retry follows.
        reuploaded = true;
        refreshAdapter();
        CommunityMgr communityMgr = CommunityMgr.getInstance();
        Post post = communityMgr.getPost(pid);
        // Only a post whose local value is exactly 3 is retried. Its item is switched to
        // localState 1 before reuploadPost is called, and any later upload message for the same
        // pid overwrites that state.
        if (post != null && post.getLocal() != null && post.getLocal() == 3) {
            if(mItems != null){
                for(int i= 0; i < mItems.size(); i++){
                    BaseItem item = mItems.get(i);
                    if(BaseItem.isType(item, TYPE_POST)){
                        CommunityPostItem postItem = (CommunityPostItem) item;
                        if(postItem.pid == pid){
                            postItem.localState = 1;
                            refreshAdapter();
                            break;
                        }
                    }
                }

            }
            communityMgr.reuploadPost(post);
        }
    }

    @Override
    public void onDelete(long pid){
        // Asks for confirmation only when CommunityMgr still has the post. The item leaves the
        // list through the POST_STATE_DELETE receiver, not here.
        final CommunityMgr mgr = CommunityMgr.getInstance();
        final Post post = mgr.getPost(pid);
        if (post == null) {
            return;
        }
        DWDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_community_sure_to_delete_topic),
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        mgr.deleteCommunityPost(post);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void onReUpload(long qid, long aid){
        // The network is checked first; an offline tap does not set the flag.
        if (!DWNetWorkUtils.networkIsAvailable(this)) {
            ConfigCommonUtils.showTipInfo(this, R.string.err_network);
            return;
        }
        reuploaded = true;
        refreshAdapter();
        // A null or false reply from the provider leaves the item unchanged. Only true switches
        // the matching answer to answerLocalStatus 1.
        Boolean tryReUpload = QbbRouter.with().build("qbb6url://parent/provider").forProvider().<Boolean>callMethod(null, "tryReUploadAnswerFromUpload", Boolean.class, aid);
        if (tryReUpload != null && tryReUpload && mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (BaseItem.isType(item, TYPE_ANSWER)) {
                    CommunityIdeaQuestionItem questionItem = (CommunityIdeaQuestionItem) item;
                    if (questionItem.qid == qid && questionItem.aid == aid) {
                        questionItem.answerLocalStatus = 1;
                        refreshAdapter();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDelete(long qid, long aid){
        // After confirmation the provider is told to delete by answer id alone. The item leaves
        // the list through the LOCAL_IDEA_STATE_DELETE receiver, which matches both qid and aid.
        DWDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_community_sure_to_delete_answer),
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        QbbRouter.with().build("qbb6url://parent/provider").forProvider().callMethod(null, "deleteLocalAnswer", Void.class, aid);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

}
