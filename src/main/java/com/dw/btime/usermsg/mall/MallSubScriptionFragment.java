/*
 * Shows one message thread, identified by gid and groupType, as a newest-first RecyclerView list
 * of typed items. Cached messages from the message manager are shown first, and "/msg/get"
 * broadcasts carry later results. setMsgList merges newer messages at the top, and refreshMsgs
 * appends older pages fetched by pull-up paging. Each UserMsg becomes a task, evaluation or
 * ScriptionItem, with time-separator items between them, all kept in the shared mItems list the
 * adapter displays. Item clicks open app or web URLs, A5 audio items play through
 * AudioPlayerHelper, and follow broadcasts update the follow state on title items.
 */
package com.dw.btime.usermsg.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.OnQbbUrlJumpListener;
import com.dw.btime.config.life.BaseListFragment;
import com.dw.btime.config.media.AudioHolder;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.MsgAssistantEvaluation;
import com.dw.btime.dto.msg.MsgAssistantTask;
import com.dw.btime.dto.msg.MsgData;
import com.dw.btime.dto.msg.MsgTaskItem;
import com.dw.btime.dto.msg.MsgTitleInfo;
import com.dw.btime.dto.msg.MsgTitleUser;
import com.dw.btime.dto.msg.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.im.AudioPlayerHelper;
import com.dw.btime.im.view.IMBTRecyclerView;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.parent.utils.AssistUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.usermsg.view.EvaluationItem;
import com.dw.btime.usermsg.view.MallC3ScriptionItem;
import com.dw.btime.usermsg.view.MsgParentTaskItem;
import com.dw.btime.usermsg.view.ScriptionA5ItemView;
import com.dw.btime.usermsg.view.ScriptionB4ItemView;
import com.dw.btime.usermsg.view.ScriptionItem;
import com.dw.btime.usermsg.view.TimeItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the URL-jump callback, the audio status listener for the helper created in
 * initAudioPlayer, the extra-intent hook for video playback and the audio click target for A5 item
 * views.
 */
public class MallSubScriptionFragment extends BaseListFragment implements OnQbbUrlJumpListener, AudioPlayerHelper.OnAudioStatusListener, PlayVideoUtils.OnPlayVideoCustomIntent, ScriptionA5ItemView.OnAudioClickListener {
    private RecyclerListView recyclerView;
    private LinearLayoutManager layoutManager;
    private MallSubScriptionAdapter adapter;
    /**
     * Created in onActivityCreated and set to null in onDestroy, so every use checks for null
     * first.
     */
    private AudioPlayerHelper audioPlayerHelper;
    /**
     * gid and groupType pick the thread; incoming list results for any other pair are ignored.
     */
    private long gid;
    private int groupType;
    /**
     * Id of the outstanding pull-up request, with 0 meaning none; only the response carrying this
     * id is treated as an older page.
     */
    private int pendingRequestId = 0;
    /**
     * Paging cursor sent with pull-up requests; it is set from the last filtered message in
     * rebuildItems or from a response's startId, and paging stays off while it is 0 or less.
     */
    private long startId;
    /**
     * Avatar added to items from the other side, while myAvatar goes to items of type 16 and 17.
     */
    private String avatarUrl;
    private String myAvatar;
    /**
     * Set in onDestroy so that list responses arriving after teardown are dropped.
     */
    private boolean destroyed;
    /**
     * Cached messages loaded at start; setMsgList merges them behind the first set of new messages
     * and then clears them, so they are merged once at most.
     */
    private List<UserMsg> cachedMsgs;

    /**
     * Packs the thread identity, avatar and log track into arguments, which onCreate reads back
     * under the same keys.
     */
    public static MallSubScriptionFragment newInstance(int type, long id, String avatar, String logTrack) {
        Bundle args = new Bundle();
        args.putInt("group_type", type);
        args.putLong("gid", id);
        args.putString("avatar", avatar);
        args.putString("log_track", logTrack);
        MallSubScriptionFragment f = new MallSubScriptionFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on every create, so a recreated fragment accepts list results again.
        destroyed = false;
        Bundle args = getArguments();
        if (args != null) {
            groupType = args.getInt("group_type", 0);
            gid = args.getLong("gid", 0);
            avatarUrl = args.getString("avatar");
            mLogTrack = args.getString("log_track");
        }
        // Read once here, so items built later use the avatar the user had when the fragment was
        // created.
        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        if (userData != null) {
            myAvatar = userData.getAvatar();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so a second onCreateView call returns the same
        // root instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mall_subscription_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public String getPageName() {
        return "Message_Enterprise";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAliLog = new AliAnalytics(view);
        recyclerView = (IMBTRecyclerView) findViewById(R.id.list);
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Pull-up triggers onUpMore, which loads older messages; onBTMore is left empty, so there
        // is no bottom paging.
        recyclerView.setAllowUpMore(true);
        recyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {
                // Three gates prevent duplicate or useless requests: a valid cursor, no request
                // already pending, and the base state reporting finished.
                if (startId > 0 && pendingRequestId == 0 && isStateFinished()) {
                    setState(3, false, false, false);
                    // The returned id is kept so onMsgListResult can tell this older-page response
                    // apart from ordinary refreshes.
                    pendingRequestId = BTEngine.singleton().getMsgMgr().requestMsgList(gid, groupType, startId, false, false);
                }
            }

            @Override
            public void onBTMore() {

            }
        });
        // A tap passes only the adapter position on, and handleItemAction looks the item up again.
        recyclerView.setItemClickListener((holder, position) -> handleItemClick(holder, position));
        recyclerView.setOnRecyclerTouchListener(event -> handleRecyclerTouch(event));
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
    }

    /**
     * The holder is unused, and the position alone decides the action.
     */
    private void handleItemClick(BaseRecyclerHolder holder, int position) {
        handleItemAction(position);
    }

    /**
     * Any new touch on the list closes an open B4 popup before the gesture goes on.
     */
    private void handleRecyclerTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hidePopWindow();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The audio helper must exist before items render, since A5 views reach the player through
        // getAudioPlayer.
        initAudioPlayer();
        final MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        // loadCachedMsgs never returns null, so the isEmpty check below is always safe.
        cachedMsgs = loadCachedMsgs();
        boolean shouldAutoRefresh = false;
        if (cachedMsgs.isEmpty()) {
            setState(1, false, false, false);
            // This request's id is not stored, so its response goes to setMsgList as a merge of
            // newer messages, not to refreshMsgs.
            msgMgr.requestMsgList(gid, groupType, 0, true, false);
            // Marks that a request is already on its way, which stops the unread/timeout check
            // below from sending a second one.
            shouldAutoRefresh = true;
        } else {
            // With cached content the list is shown at once, and any later response only merges
            // messages newer than the first shown mid.
            setState(0, false, false, false);
            rebuildItems(cachedMsgs);
        }
        int unReadCount = msgMgr.getUnReadCount(groupType, gid);
        // Refresh cached content when there are unread messages or the last refresh is older than ten minutes
        if (!shouldAutoRefresh && (unReadCount > 0 ||
                System.currentTimeMillis() - msgMgr.getAutoRefreshTime(groupType, gid) > 10 * 60000)) {
            msgMgr.requestMsgList(gid, groupType, 0, true, false);
        }
        // Sends the clean broadcast 100 ms later on the application handler, not inline.
        MyApplication.mHandler.postDelayed(
                () -> cleanSubscriptionMsg(), 100);
    }


    private void cleanSubscriptionMsg() {
        sendCleanMsg();
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        stopAudio();
    }


    /**
     * Scans only the rows between the first and last visible positions, and closes the first B4
     * view found with its popup showing.
     */
    private void hidePopWindow() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                View v = layoutManager.findViewByPosition(i);
                if (v instanceof ScriptionB4ItemView) {
                    ScriptionB4ItemView view = (ScriptionB4ItemView) v;
                    if (view.isPopWindowShowing()) {
                        view.setPopWindowShowing(false);
                        // Stops after one, since at most the first showing popup found is closed
                        // per touch.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sorts the list in place by creation time; loadCachedMsgs relies on this so that the cached
     * list starts with the newest message.
     */
    private void sortMsgs(List<UserMsg> msgs) {
        if (msgs == null || msgs.isEmpty()) return;
        Collections.sort(msgs, (o1, o2) -> {
            // A null date counts as 0, so undated messages sort after all dated ones.
            long id1 = o1.getCreateDate() == null ? 0 : o1.getCreateDate().getTime();
            long id2 = o2.getCreateDate() == null ? 0 : o2.getCreateDate().getTime();
            return Long.compare(id2, id1); // newest first
        });
    }

    /**
     * The first call hands mItems to a new adapter and turns off item animations; later calls only
     * notify, so rebuilds refill mItems in place rather than replacing it.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new MallSubScriptionAdapter(this, recyclerView, mItems);
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onJump(String url) {
        jumpQbbUrl(url);
    }

    private void sendCleanMsg() {
        // Sends a broadcast for this gid and groupType through the broadcast manager.
        BTEngine.singleton().getBroadcastMgr().sendCleanSubscriptionMsg(gid, groupType);
    }

    /**
     * Registers this fragment for play-state callbacks, which go to updateAudioState.
     */
    private void initAudioPlayer() {
        audioPlayerHelper = new AudioPlayerHelper();
        audioPlayerHelper.attach(getContext(), false);
        audioPlayerHelper.initAudio();
        audioPlayerHelper.setOnAudioStatusListener(this);
    }

    @Override
    public void onPlayStateChanged(int state, AudioHolder audioHolder) {
        updateAudioState(audioHolder, state);
    }

    /**
     * Finds the first item of type 6 whose mid equals the audio id and pushes the new state to its
     * A5 view only if that row currently has a view.
     */
    private void updateAudioState(AudioHolder audioHolder, int state) {
        if (layoutManager != null && mItems != null) {
            int index = -1;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                // The cast is reached only for type 6 items, which rebuildItems and buildItems
                // always create as ScriptionItem.
                if (item != null && item.itemType == 6 && ((ScriptionItem) item).mid == audioHolder.audioId) {
                    index = i;
                    break;
                }
            }
            // No matching item, for example after a rebuild dropped it, means there is nothing to
            // update.
            if (index == -1) return;
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int visibleCount = layoutManager.getItemCount();
            if (index >= firstVisiblePosition + 0 && index < firstVisiblePosition + 0 + visibleCount) {
                ScriptionA5ItemView view = null;
                // The cast is guarded because the row at that position might not be an A5 view; a
                // failed cast leaves view null and the update is skipped.
                try {
                    // findViewByPosition returns null for rows that are not laid out, which the
                    // null check below handles.
                    view = (ScriptionA5ItemView) layoutManager.findViewByPosition(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (view != null) {
                    view.stateChanged(state);
                }
            }
        }
    }

    private void stopAudio() {
        if (audioPlayerHelper != null) {
            audioPlayerHelper.stopPlayAudio();
        }
    }

    /**
     * Plays the first attached file of the item, logging the click first; items without files do
     * nothing.
     */
    private void playItemAudio(ScriptionItem item) {
        if (item == null || item.fileItemList == null || item.fileItemList.isEmpty())
            return;
        addLog("Click", item.logTrackInfoV2, null);
        FileItem fileItem = item.fileItemList.get(0);
        // fileData is built lazily from gsonData and stored on the item, so later taps reuse it.
        if (fileItem.fileData == null)
            fileItem.fileData = fileItem.local ? FileDataUtils.createLocalFileData(fileItem.gsonData) : FileDataUtils.createFileData(fileItem.gsonData);
        if (fileItem.fileData == null)
            return;
        String srcPath = null;
        String codec = null;
        // Local files play from their source path; remote files take a path and a codec from
        // ImageUrlUtil, using index 1 for the path and index 0 for the codec.
        if (fileItem.local) {
            if (fileItem.fileData instanceof LocalFileData) {
                LocalFileData local = (LocalFileData) fileItem.fileData;
                srcPath = local.getSrcFilePath();
            }
        } else {
            if (fileItem.fileData instanceof FileData) {
                FileData file = (FileData) fileItem.fileData;
                String[] paths = ImageUrlUtil.getFileUrl(file);
                if (paths != null) {
                    srcPath = paths[1];
                    codec = paths[0];
                }
            }
        }
        if (audioPlayerHelper != null) {
            // The item mid is the audio id, which lets onPlayStateChanged find this item again.
            audioPlayerHelper.startPlayAudio(item.mid, srcPath, codec, null);
        }
    }

    /**
     * Routes a tap by item type, and types not listed below do nothing when tapped.
     */
    private void handleItemAction(int position) {
        if (adapter == null)
            return;
        // Guards against stale positions from a list changed between layout and tap.
        if (position >= 0 && position < adapter.getItemCount()) {
            BaseItem baseItem = adapter.getItem(position);
            if (baseItem == null)
                return;
            // These types carry a single url on the ScriptionItem, which is logged and opened.
            if (baseItem.itemType == 7 ||
                    baseItem.itemType == 8 ||
                    baseItem.itemType == 3 ||
                    baseItem.itemType == 20 ||
                    baseItem.itemType == 21) {
                ScriptionItem item = (ScriptionItem) baseItem;
                addLog("Click", item.logTrackInfoV2, null);
                jumpQbbUrl(item.url);
            } else if (baseItem.itemType == 15) {
                MsgParentTaskItem item = (MsgParentTaskItem) baseItem;
                addLog("Click", item.logTrackInfoV2, null);
                // A task item without its own url falls back to the first non-null task entry that
                // has a non-empty url; if none has one, nothing opens.
                if (TextUtils.isEmpty(item.url)) {
                    if (item.taskItems != null) {
                        for (MsgTaskItem taskItem : item.taskItems) {
                            if (taskItem == null) {
                                continue;
                            }
                            if (!TextUtils.isEmpty(taskItem.getUrl())) {
                                jumpQbbUrl(taskItem.getUrl());
                                break;
                            }
                        }
                    }
                } else {
                    jumpQbbUrl(item.url);
                }
            } else if (baseItem.itemType == 18) {
                EvaluationItem item = (EvaluationItem) baseItem;
                addLog("Click", item.logTrackInfoV2, null);
                String url = item.url;
                // An evaluation without a url opens the evaluation list built from its bid.
                if (TextUtils.isEmpty(url)) {
                    url = AssistUtils.generateEvaluationListUrl(item.bid);
                }
                jumpQbbUrl(url);
            }
        }
    }

    /**
     * Empty urls are ignored; urls BTUrl can parse open inside the app, and anything else opens in
     * the Help web view with title type 0.
     */
    public void jumpQbbUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl != null) {
            loadBTUrl(btUrl, null, 0, getPageName());
        } else { // not an app url, open it in the web view
            Intent intent = new Intent(getContext(), Help.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title_type", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the notification prompt for this page each time it resumes.
        BTNotificationDialog.checkNotification(getContext(),getPageNameWithId(), 3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so that responses arriving during teardown are ignored.
        destroyed = true;
        stopAudio();
        if (audioPlayerHelper != null) {
            // The helper is detached and set to null, and getAudioPlayer then returns null.
            audioPlayerHelper.detach();
            audioPlayerHelper = null;
        }
        BBMusicHelper.setUpBBStopForeground();
        if (adapter != null) {
            adapter.onDestroy();
        }
        // Removes the analytics page info stored under this page's name with id.
        AliAnalytics.removePageExtInfo(getPageNameWithId());
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/msg/get", message -> onMsgListResult(message));
        registerMessageReceiver("/community/user/follow", message -> onFollowResult(message));
        registerMessageReceiver("action_request_follow_api", message -> requestFollow(message));
    }

    /**
     * Handles every "/msg/get" result, whether for this fragment or not, and decides between a
     * merge of newer messages and an append of an older page.
     */
    private void onMsgListResult(Message msg) {
        Bundle bundle = msg.getData();
        long id = bundle.getLong("id", 0L);
        int type = bundle.getInt("type", 0);
        // Results for other threads, or any arriving after destruction, are dropped without
        // touching state.
        if (gid != id || type != groupType || destroyed) {
            return;
        }
        int requestId = bundle.getInt("requestId", 0);
        boolean refresh = false;
        // Only the stored pull-up id marks a response as an older page; a result with id 0 can
        // never match, because the check requires a non-zero pending id.
        if (pendingRequestId != 0 && pendingRequestId == requestId) {
            refresh = true;
        }
        boolean succ = isMessageOK(msg);
        List<UserMsg> msgList = null;
        boolean hasMore = false;
        if (succ) {
            UserMsgListRes res = (UserMsgListRes) msg.obj;
            if (res != null) {
                // A null startId in the response keeps the old cursor.
                if (res.getStartId() != null) {
                    startId = res.getStartId();
                }
                msgList = res.getMsgList();
                // Only older pages are filtered here; setMsgList filters through rebuildItems
                // instead.
                if (refresh && msgList != null) {
                    msgList = filterMsgs(msgList);
                    // A full page of 20 or more filtered messages suggests another page exists;
                    // for example, 20 kept messages set hasMore, while 19 lead to an end item of
                    // type 10.
                    if (msgList.size() >= 20) {
                        hasMore = true;
                    }
                }
            }
            if (refresh) {
                refreshMsgs(msgList, hasMore);
            } else {
                setMsgList(msgList);
                // After a merge of newer messages, the thread's unread count goes back to 0.
                BTEngine.singleton().getMsgMgr().setUnReadCount(groupType, gid, 0);
            }
        } else {
            // On failure with nothing shown, the empty view is shown; on a failed older page,
            // refreshMsgs with no messages swaps the trailing type 0 item for a type 10 item.
            if (mItems == null || mItems.isEmpty()) {
                setEmptyVisible(true, true, null);
            } else if (refresh) {
                refreshMsgs(null, false);
            }
        }
        // Cleared whatever the outcome, so pull-up paging can start again.
        pendingRequestId = 0;
        setState(0, false, false, false);
    }

    /**
     * Applies a follow result to every type 19 item whose title is a community-follow title for
     * the same uid; a missing uid stays -1 and matches no item.
     */
    private void onFollowResult(Message message) {
        long uid = -1;
        Bundle bd = message.getData();
        if (null != bd) {
            uid = bd.getLong("uid", -1);
        }
        boolean succ = isMessageOK(message);
        int relation = 0;
        if (succ) {
            Object obj = message.obj;
            UserRelationRes res = (UserRelationRes) obj;
            if (null != res && null != res.getRelation())
                relation = res.getRelation();
            // Relation 0 counts as unfollowed; the toast text is looked up before items change,
            // using the user name on a matching item.
            if (relation == 0) {
                String tip = getUnfollowTip(uid);
                ToastUtils.show(getContext(), tip);
            }
            if (mItems != null && !mItems.isEmpty()) {
                for (int i = 0, count = mItems.size(); i < count; i++) {
                    BaseItem t = mItems.get(i);
                    if (t instanceof ScriptionItem &&
                            t.itemType == 19) {
                        ScriptionItem item = (ScriptionItem) t;
                        MsgTitleInfo info = item.titleInfo;
                        if (null !=info) {
                            int titleType = info.getTitleType() == null ? -1 : info.getTitleType();
                            MsgTitleUser user = info.getTitleUser();
                            long userId = -1;
                            if (null != user) {
                                userId = user.getUid() == null ? -1 : user.getUid();
                                // Only follow-type titles with a known uid that equals the
                                // result's uid are changed, and every match is updated.
                                if (titleType == IMsg.MSG_TITLE_TYPE.COMMUNITY_FOLLOW && userId != -1
                                        && uid == userId) {
                                    if (relation == 0) {
                                        user.setUserRelation(IMsg.MSG_USER_FOLLOW_RELATION.UNFOLLOW);
                                    } else {
                                        user.setUserRelation(IMsg.MSG_USER_FOLLOW_RELATION.FOLLOWED);
                                    }
                                    if (adapter != null) {
                                        // Redraws just the changed row, and stops there after the
                                        // adapter is destroyed.
                                        adapter.notifyItemChanged(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards a follow or unfollow request from an item view to the community manager, with uid
     * defaulting to -1 and follow to false when missing.
     */
    private static void requestFollow(Message message) {
        if (null != message) {
            Bundle data = message.getData();
            if (data != null) {
                long uid = data.getLong("uid", -1);
                boolean follow = data.getBoolean("key_follow", false);
                BTEngine.singleton().getCommunityMgr().requestUserFollow(0, uid, follow, true);
            }
        }
    }

    /**
     * Merges a refresh result into the top of the list, keeping only messages with a mid above the
     * newest shown mid; for example, with 500 first shown, a response of 520, 510, 500 and 490
     * keeps 520 and 510.
     */
    private void setMsgList(List<UserMsg> msgList) {
        long firstId = getFirstMid();
        List<UserMsg> list = new ArrayList<>();
        if (msgList != null) {
            for (int i = 0; i < msgList.size(); i++) {
                UserMsg userMsg = msgList.get(i);
                // A null mid counts as 0; with nothing shown, firstId is -1, so every message with
                // a mid of 0 or more passes.
                if (userMsg != null && (userMsg.getMid() == null ? 0 : userMsg.getMid()) > firstId) {
                    list.add(userMsg);
                }
            }
        }
        // When items are showing, they are cleared and the cached messages are appended behind the
        // new ones, so the rebuilt list is the new messages followed by the cache.
        if (mItems != null && !mItems.isEmpty()) {
            mItems.clear();
            if (cachedMsgs != null && !cachedMsgs.isEmpty()) {
                list.addAll(cachedMsgs);
                cachedMsgs.clear();
            }
        }
        rebuildItems(list);
    }

    /**
     * Returns the mid of the topmost item backed by a server message, which is the newest one
     * since the list is newest-first; scription items with local greater than 0 are skipped, and
     * -1 means none.
     */
    private long getFirstMid() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem t = mItems.get(i);
                if (t != null) {
                    if (t.itemType == 15) {
                        MsgParentTaskItem myTask = (MsgParentTaskItem) t;
                        return myTask.mid;
                    }
                    if (t.itemType == 18) {
                        EvaluationItem evaluationItem = (EvaluationItem) t;
                        return evaluationItem.mid;
                    }
                    if (isScriptionItemType(t.itemType)) {
                        ScriptionItem myMsg = (ScriptionItem) t;
                        if (myMsg.local <= 0)
                            return myMsg.mid;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Mirror of getFirstMid scanning from the end, so it returns the oldest shown server-backed
     * mid, or -1.
     */
    private long getLastMid() {
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem t = mItems.get(i);
                if (t != null) {
                    if (t.itemType == 15) {
                        MsgParentTaskItem myTask = (MsgParentTaskItem) t;
                        return myTask.mid;
                    }
                    if (t.itemType == 18) {
                        EvaluationItem evaluationItem = (EvaluationItem) t;
                        return evaluationItem.mid;
                    }
                    if (isScriptionItemType(t.itemType)) {
                        ScriptionItem myMsg = (ScriptionItem) t;
                        if (myMsg.local <= 0)
                            return myMsg.mid;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Removes the last type 0 item, which rebuildItems appends when more pages exist, so that
     * older items are added after it is gone.
     */
    private void removeLoadingItem() {
        if (ArrayUtils.isNotEmpty(mItems)) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem t = mItems.get(i);
                if (t != null && t.itemType == 0) {
                    mItems.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Copies only messages older than the oldest shown one, which drops overlap with what is
     * already displayed; when lastId is -1, only mids below -1 pass.
     */
    private void appendNewMsgs(List<UserMsg> dest, List<UserMsg> src) {
        long lastId = getLastMid();
        if (ArrayUtils.isNotEmpty(src)) {
            for (int i = 0; i < src.size(); i++) {
                UserMsg userMsg = src.get(i);
                if (userMsg != null && V.tl(userMsg.getMid()) < lastId) {
                    dest.add(userMsg);
                }
            }
        }
    }

    /**
     * A time gap adds three items (type 11, a TimeItem, then type 13); otherwise a single type 14
     * item keeps the spacing.
     */
    private void addTimeItem(List<BaseItem> list, Date prevDate, Date date) {
        // a time label is shown only when messages are far enough apart
        if (isTimeGap(prevDate, date)) {
            list.add(new BaseItem(11));
            list.add(new TimeItem(1, date, getContext()));
            list.add(new BaseItem(13));
        } else {
            list.add(new BaseItem(14));
        }
    }

    /**
     * Builds fresh items for an older page, like rebuildItems but without reusing items, moving
     * startId or adding a trailing type 0 item.
     */
    private void buildItems(List<BaseItem> result, List<UserMsg> raw, boolean hasMore) {
        Date prev = null;
        for (int i = 0; i < raw.size(); i++) {
            UserMsg userMsg = raw.get(i);
            // Messages without a data payload are skipped before any parsing.
            if (userMsg == null || TextUtils.isEmpty(userMsg.getData())) {
                continue;
            }
            int msgType = V.ti(userMsg.getMsgType(), -1);
            long mid = V.tl(userMsg.getMid());
            int itemType = mapMsgStyle(V.ti(userMsg.getStyle(), -1), msgType);
            // Skips styles mapMsgStyle cannot map (-1) and message types outside the supported
            // set.
            if (itemType < 0 || !isSupportedMsgType(msgType)) {
                continue;
            }
            Date cur = userMsg.getCreateDate();
            BaseItem item;
            if (msgType == 4401) {
                MsgAssistantTask myTask = GsonUtil.convertJsonToObj(userMsg.getData(), MsgAssistantTask.class);
                if (myTask == null) {
                    continue;
                }
                MsgParentTaskItem taskItem = new MsgParentTaskItem(itemType, mid, myTask, cur);
                item = taskItem;
                taskItem.logTrackInfoV2 = userMsg.getLogTrackInfo();
            } else if (msgType == 4404) {
                MsgAssistantEvaluation evaluation = GsonUtil.convertJsonToObj(userMsg.getData(), MsgAssistantEvaluation.class);
                if (evaluation == null) {
                    continue;
                }
                EvaluationItem evaluationItem = new EvaluationItem(itemType, mid, evaluation, cur);
                item = evaluationItem;
                evaluationItem.logTrackInfoV2 = userMsg.getLogTrackInfo();
            } else {
                MsgData data = GsonUtil.convertJsonToObj(userMsg.getData(), MsgData.class);
                if (data == null) {
                    continue;
                }
                // Type 8 items need a B2 file url, and messages without one are dropped.
                if (itemType == 8) {
                    String fileUrl = data.getFileForB2();
                    if (TextUtils.isEmpty(fileUrl)) {
                        continue;
                    }
                }
                ScriptionItem scriptionItem;
                // Type 22 gets the MallC3ScriptionItem subclass, and every other non-task,
                // non-evaluation type is a plain ScriptionItem.
                if (itemType == 22) {
                    scriptionItem = new MallC3ScriptionItem(itemType, mid,
                            data, msgType, V.ti(userMsg.getLocal()), cur);
                    item = scriptionItem;
                } else {
                    scriptionItem = new ScriptionItem(itemType, mid,
                            data, msgType, V.ti(userMsg.getLocal()), cur);
                    item = scriptionItem;
                }
                scriptionItem.logTrackInfoV2 = userMsg.getLogTrackInfo();
                // Types 16 and 17 come only from message type 4402 in mapMsgStyle and get the
                // user's own avatar; all others get the thread avatar.
                if (itemType == 16 || itemType == 17) {
                    scriptionItem.addAvatar(myAvatar);
                } else {
                    scriptionItem.addAvatar(avatarUrl);
                }
            }
            // prev starts as null for each batch, so the first item of an appended page always
            // gets a time label.
            addTimeItem(result, prev, cur);
            result.add(item);
            // Undated messages keep the previous date, so the next gap is measured from the last
            // dated message.
            prev = cur != null ? cur : prev;
            // Type 10 is added only when the last entry of raw itself becomes an item and no more
            // pages exist.
            if (i == raw.size() - 1 && !hasMore) {
                result.add(new BaseItem(10));
            }
        }
    }

    /**
     * Appends an older page below the current items: the trailing type 0 item is removed, new
     * items are built, and if none result a single type 10 item is added.
     */
    private void refreshMsgs(List<UserMsg> msgList, boolean hasMore) {
        List<UserMsg> list = new ArrayList<>();
        appendNewMsgs(list, msgList);
        if (mItems == null) mItems = new ArrayList<>();
        // Must run before addAll, or the old type 0 item would stay between the old and new
        // messages.
        removeLoadingItem();
        List<BaseItem> items = new ArrayList<>();
        if (!list.isEmpty()) {
            buildItems(items, list, hasMore);
        }
        if (items.isEmpty())
            items.add(new BaseItem(10));
        mItems.addAll(items);
        updateAdapter();
    }

    /**
     * Keeps non-null messages with a type, where task and evaluation types pass without a style
     * and all others need a style, then drops unsupported types; null input returns null and
     * anything else returns a new list.
     */
    private List<UserMsg> filterMsgs(List<UserMsg> msgList) {
        if (msgList == null)
            return null;
        List<UserMsg> result = new ArrayList<>();

        for (UserMsg msg : msgList) {
            if (msg != null && msg.getMsgType() != null &&
                    (isTaskOrEvaluationType(msg.getMsgType()) || msg.getStyle() != null)) {
                if (!isSupportedMsgType(msg.getMsgType()))
                    continue;
                result.add(msg);
            }
        }
        return result;
    }

    /**
     * Reuses and updates an existing task item with the same type and mid, removing it from
     * mItems, or creates a new one.
     */
    private MsgParentTaskItem obtainTaskItem(int itemType, long mid, MsgAssistantTask task, Date date) {
        MsgParentTaskItem taskItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem old = mItems.get(i);
                // The cast runs only after the type matches; type 15 is only ever given to task
                // items, so the cast holds.
                if (old != null && itemType == old.itemType && ((MsgParentTaskItem) old).mid == mid) {
                    taskItem = (MsgParentTaskItem) old;
                    taskItem.update(task, date);
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (taskItem == null) {
            taskItem = new MsgParentTaskItem(itemType, mid, task, date);
        }
        return taskItem;
    }

    /**
     * Same reuse rule as obtainTaskItem for scription items; the avatar is added only to newly
     * created items, since reused ones already have one.
     */
    private ScriptionItem obtainScriptionItem(int itemType, int msgType, long mid, int local, MsgData data, Date date) {
        ScriptionItem scriptionItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem old = mItems.get(i);
                if (old != null && itemType == old.itemType && ((ScriptionItem) old).mid == mid) {
                    scriptionItem = (ScriptionItem) old;
                    scriptionItem.update(data, date);
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (scriptionItem == null) {
            if (itemType == 22) {
                scriptionItem = new MallC3ScriptionItem(itemType, mid, data, msgType, local, date);
            } else {
                scriptionItem = new ScriptionItem(itemType, mid, data, msgType, local, date);
            }
            if (itemType == 16 || itemType == 17) {
                scriptionItem.addAvatar(myAvatar);
            } else {
                scriptionItem.addAvatar(avatarUrl);
            }
        }
        return scriptionItem;
    }

    /**
     * Same reuse rule as obtainTaskItem for evaluation items of type 18.
     */
    private EvaluationItem obtainEvaluationItem(int itemType, long mid, MsgAssistantEvaluation evaluation, Date date) {
        EvaluationItem evaluationItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem old = mItems.get(i);
                if (old != null && itemType == old.itemType && ((EvaluationItem) old).mid == mid) {
                    evaluationItem = (EvaluationItem) old;
                    evaluationItem.update(evaluation, date);
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (evaluationItem == null) {
            evaluationItem = new EvaluationItem(itemType, mid, evaluation, date);
        }
        return evaluationItem;
    }

    /**
     * Replaces the whole list with items from msgList, which it filters first, then sets the empty
     * view and refreshes the adapter.
     */
    private void rebuildItems(List<UserMsg> msgList) {
        List<BaseItem> newList = new ArrayList<>();
        List<UserMsg> list = filterMsgs(msgList);
        if (list != null) {
            // The page-size rule is the same as in onMsgListResult: 20 or more filtered messages
            // means older pages may exist.
            boolean hasMore = list.size() >= 20;
            Date prevDate = null;
            for (int i = 0; i < list.size(); i++) {
                UserMsg userMsg = list.get(i);
                if (userMsg == null || TextUtils.isEmpty(userMsg.getData())) {
                    continue;
                }
                int msgType = V.ti(userMsg.getMsgType(), -1);
                long mid = V.tl(userMsg.getMid());
                // The cursor takes the last message's mid before any skip checks, so even an
                // unparseable last message moves paging past it.
                if (i == list.size() - 1) {
                    startId = mid;
                }
                int itemType = mapMsgStyle(V.ti(userMsg.getStyle(), -1), msgType);
                // A null style or type becomes -1 through V.ti, which mapMsgStyle or
                // isSupportedMsgType then rejects.
                if (itemType < 0 || !isSupportedMsgType(msgType)) {
                    continue;
                }
                Date date = userMsg.getCreateDate();

                BaseItem item;
                if (msgType == 4401) {
                    MsgAssistantTask myTask = GsonUtil.convertJsonToObj(userMsg.getData(), MsgAssistantTask.class);
                    if (myTask == null) {
                        continue;
                    }
                    MsgParentTaskItem taskItem = obtainTaskItem(itemType, mid, myTask, date);
                    item = taskItem;
                    taskItem.logTrackInfoV2 = userMsg.getLogTrackInfo();
                } else if (msgType == 4404) {
                    MsgAssistantEvaluation evaluation = GsonUtil.convertJsonToObj(userMsg.getData(), MsgAssistantEvaluation.class);
                    if (evaluation == null) {
                        continue;
                    }
                    EvaluationItem evaluationItem = obtainEvaluationItem(itemType, mid, evaluation, date);
                    item = evaluationItem;
                    evaluationItem.logTrackInfoV2 = userMsg.getLogTrackInfo();
                } else {
                    MsgData data = GsonUtil.convertJsonToObj(userMsg.getData(), MsgData.class);
                    if (data == null) {
                        continue;
                    }
                    if (itemType == 8) {
                        String fileUrl = data.getFileForB2();
                        if (TextUtils.isEmpty(fileUrl)) {
                            continue;
                        }
                    }
                    ScriptionItem scriptionItem = obtainScriptionItem(itemType, msgType, mid, V.ti(userMsg.getLocal()), data, date);
                    item = scriptionItem;
                    scriptionItem.logTrackInfoV2 = userMsg.getLogTrackInfo();
                }
                addTimeItem(newList, prevDate, date);
                newList.add(item);
                prevDate = date != null ? date : prevDate;
                if (i == list.size() - 1 && !hasMore) {
                    newList.add(new BaseItem(10));
                }
            }
            // With more pages, a type 0 item ends the list; refreshMsgs removes it when the next
            // page arrives.
            if (hasMore) {
                newList.add(new BaseItem(0));
            }
        }
        // The existing list is refilled in place after the first build, keeping the list the
        // adapter was given.
        if (mItems == null) {
            mItems = newList;
        } else {
            mItems.clear();
            mItems.addAll(newList);
        }
        // The empty view follows whether any items, including time separators, were built.
        setEmptyVisible(ArrayUtils.isEmpty(mItems), false, null);
        updateAdapter();
    }

    /**
     * A null previous date always starts a new label; a null current date never does; otherwise
     * the gap must be over five minutes either way, so 10:00 then 09:54 (six minutes) gets a label
     * and 10:00 then 09:57 does not.
     */
    private boolean isTimeGap(Date prevDate, Date date) {
        if (prevDate == null)
            return true;
        if (date == null)
            return false;
        return Math.abs(date.getTime() - prevDate.getTime()) > 5 * 60 * 1000;
    }

    /**
     * Uses the same lazy fileData creation as playItemAudio, and returns when no file data can be
     * built.
     */
    public void playVideo(FileItem fileItem) {
        if (fileItem.fileData == null) {
            fileItem.fileData = fileItem.local ? FileDataUtils.createLocalFileData(fileItem.gsonData) : FileDataUtils.createFileData(fileItem.gsonData);
        }
        if (fileItem.fileData == null) {
            return;
        }
        // Passing this as the intent hook makes putCustomExtras add "from_im" to the player
        // intent.
        PlayVideoUtils.playVideo(this, 0, 0, fileItem.local, fileItem.fileData,
                false, false, false, this);
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_im", true);
    }

    /**
     * Callback from A5 item views when their audio control is tapped.
     */
    @Override
    public void onAudioClick(ScriptionItem item) {
        playItemAudio(item);
    }

    @Override
    public void showTipsOnChanged(boolean isRoot, boolean isDayTheme) {

    }

    @Override
    public ImMessageItem onAutoPlayNext(long mid) {
        return null;
    }

    /**
     * Every click log goes to the page name with id plus the item's log track info.
     */
    public void addLog(String trackName, String logTrackInfo, HashMap<String, String> props) {
        AliAnalytics.logUserMsgV3(getPageNameWithId(), trackName, logTrackInfo, props);
    }

    /**
     * Null before onActivityCreated and after onDestroy.
     */
    public AudioPlayer getAudioPlayer() {
        if (audioPlayerHelper != null) {
            return audioPlayerHelper.getAudioPlayer();
        }
        return null;
    }

    /**
     * A uid of -1 or no matching type 19 title user gives the generic unfollow text; otherwise the
     * first match's name fills the formatted text, whatever the title type.
     */
    private String getUnfollowTip(long uid) {
        String tip = null;
        if (uid == -1) {
            tip = getString(R.string.str_community_unfollow_unkown_format);
        } else {
            if (mItems != null && mItems.size() > 0) {
                for (int i = 0, count = mItems.size(); i < count; i++) {
                    BaseItem t = mItems.get(i);
                    if (t instanceof ScriptionItem &&
                            t.itemType == 19) {
                        ScriptionItem item = (ScriptionItem) t;
                        MsgTitleInfo info = item.titleInfo;
                        if (null != info) {
                            MsgTitleUser user = info.getTitleUser();
                            if (null != user) {
                                long userId = user.getUid() == null ? -1 : user.getUid();
                                if (uid == userId) {
                                    tip = getString(R.string.str_community_unfollow_format, user.getName());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(tip)) {
                tip = getString(R.string.str_community_unfollow_unkown_format);
            }
        }
        return tip;
    }

    /**
     * Returns a new, never-null list of the manager's cached messages for this thread, newest
     * first.
     */
    private List<UserMsg> loadCachedMsgs() {
        List<UserMsg> msgs = BTEngine.singleton().getMsgMgr().getUserMsgList(gid, groupType);
        sortMsgs(msgs);
        List<UserMsg> userMsgList = new ArrayList<>();
        if (msgs != null && !msgs.isEmpty()) {
            userMsgList.addAll(msgs);
        }
        return userMsgList;
    }

    // Maps a message style and message type to the list item type, -1 if unsupported
    private int mapMsgStyle(int style, int msgType) {
        int itemType = -1;
        switch (style) {
            case 101:
                itemType = 2;
                break;
            case 102:
                itemType = 3;
                break;
            case 103:
                itemType = 4;
                break;
            case 104:
                itemType = 5;
                break;
            case 105:
                itemType = 6;
                break;
            case 201:
                itemType = 7;
                break;
            case 202:
                itemType = 8;
                break;
            case 203:
                itemType = 9;
                break;
            case 204:
                itemType = 19;
                break;
            case 301:
                itemType = 20;
                break;
            case 302:
                itemType = 21;
                break;
            case 303:
                itemType = 22;
                break;
        }
        // Task and evaluation types override any style, so these messages map even when their
        // style is null; for example, msgType 4401 with style -1 still yields 15.
        if (msgType == 4401) {
            itemType = 15;
        } else if (msgType == 4404) {
            itemType = 18;
        } else if (msgType == 4402) {
            // For type 4402, style 101 (item 2) becomes 16 and style 103 (item 4) becomes 17,
            // which is how items with the user's own avatar arise.
            if (itemType == 2) {
                itemType = 16;
            }
            if (itemType == 4) {
                itemType = 17;
            }
        }
        return itemType;
    }

    /**
     * Messages of any type not listed here are dropped both by filterMsgs and by the build loops.
     */
    private boolean isSupportedMsgType(int msgType) {
        return msgType == 2002
                || msgType == 2001 || msgType == 5001 ||
                msgType == 4401 ||
                msgType == 4402 || msgType == 4403
                || msgType == 4404;
    }

    private boolean isTaskOrEvaluationType(int msgType) {
        return msgType == 4401 || msgType == 4404;
    }

    /**
     * Lists every item type built as a ScriptionItem, so getFirstMid and getLastMid can cast
     * safely and read local and mid.
     */
    private boolean isScriptionItemType(int itemType) {
        return itemType == 2 ||
                itemType == 3 ||
                itemType == 4 ||
                itemType == 5 ||
                itemType == 6 ||
                itemType == 7 ||
                itemType == 8 ||
                itemType == 9 ||
                itemType == 19 ||
                itemType == 20 ||
                itemType == 21 ||
                itemType == 22 ||
                itemType == 16 ||
                itemType == 17;
    }
}
