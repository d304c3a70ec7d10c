/*
 * Shows one question and its answers in a paged RecyclerView and keeps that list in step with
 * messages broadcast elsewhere in the app. Startup reads the question and answer ids from the
 * arguments and asks IDeaMgr for the detail. The reply arrives through the
 * "/idea/question/detail/get/v1" receiver, which rebuilds the whole list or appends a page
 * depending on loadingMore. The shared items list is the adapter's data: a header at index 0,
 * answer items each followed by a divider, and an optional footer or empty marker. The other
 * receivers patch comment counts, likes, local uploads and deletions in place and then notify the
 * adapter.
 */
package com.dw.btime.idea.controller.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.QuestionDetail;
import com.dw.btime.dto.idea.QuestionDetailRes;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.adapter.QuestionDetailAdapter;
import com.dw.btime.idea.controller.activity.AddCommentActivity;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.dao.IdeaUploadAnswerDao;
import com.dw.btime.idea.helper.IdeaUserCacheHelper;
import com.dw.btime.idea.item.AnswerRequestItem;
import com.dw.btime.idea.item.QuestionAnswerItem;
import com.dw.btime.idea.item.QuestionHeaderItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ParcelUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionDetailFragment extends BaseFragment {
    private TitleBarV1 titleBar;
    private ImageView titleBackground;
    private RecyclerListView listView;
    private View emptyView;
    private View progressView;
    private View answerButton;
    private QuestionDetailAdapter adapter;
    /**
     * The list the adapter renders; every method below edits it in place and then notifies the
     * adapter. Type 1 entries are QuestionHeaderItem, type 2 are QuestionAnswerItem, type 6 are
     * dividers, type 4 is the load-more footer and type 3 is added when no answer remains.
     */
    private List<BaseItem> items;
    private QuestionDetail questionDetail;
    private IdeaUserCacheHelper userCacheHelper;

    /**
     * Question id; it can arrive as -1 from the arguments and is then filled from the first
     * successful detail response, which also refreshes the page's "pageitemId" extra info.
     */
    private long qid;
    private long answerId;

    private boolean showLocal;
    private boolean needAnswerTop = false;
    /**
     * Id of the detail request in flight, or 0 when none. Startup and the load-more listener only
     * send a request while it is 0, and the response handler ignores messages carrying any other
     * id.
     */
    private int detailRequestId = 0;
    private int extraRequestId = 0;
    /**
     * True while the pending request is for a further page, so its response is appended instead of
     * replacing the list.
     */
    private boolean loadingMore = false;
    /**
     * listId, startId and startIndex form the paging cursor copied from each successful response
     * and sent with the next request; loadMore holds whether the server reported another page.
     */
    private long listId;
    private long startIndex;
    private long startId;
    private boolean loadMore;
    private boolean loadMoreError;
    /**
     * Set once at startup; used as the key under which this page's answer request items are
     * registered in IDeaMgr and cleared again in onDestroy.
     */
    private long pageStartTime;
    private String questionTitle;
    /**
     * Answers read from the local upload store; a server answer whose aid matches one of these is
     * skipped, so the same answer is not listed twice.
     */
    private List<Answer> answers;

    /**
     * Packs the four values under the keys that onActivityCreated reads back; aid is used for the
     * first request only when needAnswerTop is true.
     */
    public static QuestionDetailFragment newInstance(long qid, long aid, boolean showLocal, boolean needAnswerTop) {
        final Bundle args = new Bundle();
        final QuestionDetailFragment fragment = new QuestionDetailFragment();
        args.putLong("key_qid", qid);
        args.putLong("key_aid", aid);
        args.putBoolean("key_show_local", showLocal);
        args.putBoolean("key_is_need_answer_top", needAnswerTop);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {

            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText(R.string.all_answers);
        titleBackground = (ImageView) findViewById(R.id.title_bg);
        listView = (RecyclerListView) findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The listener reports the list's measured height to the adapter on the first layout and
        // then removes itself.
        listView.addOnLayoutChangeListener(layoutChangeListener);
        listView.setItemAnimator(null);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        answerButton = findViewById(R.id.ll_answer);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddAnswer();
            }
        });
        // The answer button stays hidden until onQuestionDetailLoaded decides, by who owns the
        // question, whether to show it.
        IdeaViewUtils.setViewInVisible(answerButton);
        initTitleBarMargin();
    }

    /**
     * Sizes the title background to the title bar height plus the status bar height and pushes the
     * title bar down by the status bar height, only on API 21 and above. Example: a 72px status
     * bar and a 144px title_bar_height give a 216px background and a 72px top margin.
     */
    private void initTitleBarMargin() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (titleBackground == null || titleBar == null) {
            return;
        }

        // The background is made visible only on this path; below API 21 or with a missing view it
        // keeps the visibility from the layout.
        titleBackground.setVisibility(View.VISIBLE);

        int statusBarHeight = BTScreenUtils.getStatusBarHeight(getContext());
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height) + statusBarHeight;
        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) titleBackground.getLayoutParams();
        bgParams.height = titleHeight;
        titleBackground.setLayoutParams(bgParams);

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        titleParams.topMargin = statusBarHeight;
        titleBar.setLayoutParams(titleParams);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than at field declaration, so the null checks on items in the
        // helpers below make them do nothing until this point.
        items = new ArrayList<>();
        userCacheHelper = new IdeaUserCacheHelper();
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new QuestionDetailAdapter(listView, getPageNameWithId()) {
            @Override
            public void onCommentClick(long qid, long aid, long cid, int replyNum) {
                // With no replies yet, a tap opens the comment composer directly; otherwise it
                // opens the answer detail container, passing pageStartTime along.
                if (replyNum <= 0) {
                    Intent intent = AddCommentActivity.buildIntentToComment(QuestionDetailFragment.this.getContext(), qid, aid);
                    QuestionDetailFragment.this.getContext().startActivity(intent);
                } else {
                    Intent intent = IdeaContainerActivity.buildIntentToAnswerDetail(QuestionDetailFragment.this.getContext(), qid, aid, false, true, true, pageStartTime);
                    QuestionDetailFragment.this.getContext().startActivity(intent);
                }
            }

            @Override
            public void onAnswerClick(int position) {
                List<BaseItem> items = QuestionDetailFragment.this.items;
                if (items != null && items.size() > position && position >= 0) {
                    BaseItem item = items.get(position);
                    if (item instanceof QuestionAnswerItem) {
                        QuestionAnswerItem answerItem = (QuestionAnswerItem) item;
                        // Only answers with local status 0, which replaceLocalAnswer sets once an
                        // upload is accepted, open the detail page and log the click plus the
                        // monitor URLs; items with any other status ignore the tap.
                        if (answerItem.answerLocalStatus == 0) {
                            Intent intent = IdeaContainerActivity.buildIntentToAnswerDetail(QuestionDetailFragment.this.getContext(), QuestionDetailFragment.this.qid, answerItem.aid, false, false, true, pageStartTime);
                            startActivity(intent);
                            logEvent("Click", answerItem.logTrackInfoV2, null);
                            ConfigUtils.addMonitorLog(QuestionDetailFragment.this.getContext(), answerItem.adTrackApiListV2, 2);
                        }
                    }
                }
            }

            @Override
            public void onHeadPicClick(long uid) {
                // Routes to the user's home page for any uid of zero or above; a routing exception
                // is swallowed, so a failed route leaves the page as it is.
                if (uid >= 0) {
                    try {
                        RouteUrl url = new RouteUrl.Builder("qbb6url://community/user/home")
                                .withLong("uid", uid)
                                .withInt("type", 2)
                                .withLong("community_category_id", 0L)
                                .withBoolean("extra_show_remind_dialog", false).build();
                        QbbRouter.with(QuestionDetailFragment.this).build(url).go();
                    } catch (Exception e) {
                    }
                }
            }
        };

        adapter.setOnVideoClickCallback(new QuestionDetailAdapter.OnVideoClickCallback() {
            @Override
            public void videoClick(FileItem fileItem) {
                PlayVideoUtils.playVideo(getBTActivity(), fileItem);
            }
        });

        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                // The guard on detailRequestId keeps a second request from being sent while one is
                // pending; the request reuses the cursor saved from the last response.
                if (detailRequestId == 0) {
                    loadMoreError = false;
                    loadingMore = true;
                    detailRequestId = IDeaMgr.getInstance().requestQuestionDetail(qid, answerId, listId, startId, startIndex);
                }
            }

            @Override
            public void onUpMore() {

            }
        });

        adapter.setItems(items);
        listView.setAdapter(adapter);

        // Arguments are read only after the adapter and listeners are wired. Without a bundle, qid
        // and answerId keep their default 0, which leads to the empty view below; a bundle missing
        // a key gives -1.
        Bundle args = getArguments();
        if (args != null) {
            qid = args.getLong("key_qid", -1);
            answerId = args.getLong("key_aid", -1);
            needAnswerTop = args.getBoolean("key_is_need_answer_top");
            showLocal = args.getBoolean("key_show_local", false);
        }

        updatePageItemId();
        answers = new ArrayList<>();
        pageStartTime = System.currentTimeMillis();
        // With needAnswerTop and answerId above 0, the request carries answerId even when qid is
        // not positive, because the response can supply qid. Without an answerId, a positive qid
        // is requested with aid 0 and no progress view. Otherwise a positive qid is required, and
        // if it is missing the empty view is shown without the tryAgain option.
        if (needAnswerTop) {
            if (answerId > 0) {
                if (detailRequestId == 0) {
                    setProgressVisible(true);
                    detailRequestId = IDeaMgr.getInstance().requestQuestionDetail(qid, answerId, listId, startId, startIndex);
                }
            } else {
                if (qid > 0) {
                    detailRequestId = IDeaMgr.getInstance().requestQuestionDetail(qid, 0, listId, startId, startIndex);
                } else {
                    setEmptyVisible(true, false);
                }
            }
        } else {
            if (qid > 0) {
                if (detailRequestId == 0) {
                    setProgressVisible(true);
                    detailRequestId = IDeaMgr.getInstance().requestQuestionDetail(qid, 0, listId, startId, startIndex);
                }
            } else {
                setEmptyVisible(true, false);
            }
        }
    }

    private void updatePageItemId() {
        pageExtInfo.put("pageitemId", String.valueOf(qid));
    }

    private void startAddAnswer() {
        // Logs the click, then takes the log track of the first header item, if any, and puts the
        // title, that log track and the detail (converted to a question and parcelled to bytes)
        // into the add-answer intent.
        AliAnalytics.logParentingV3(getPageNameWithId(), "Click_Answer", mLogTrack);
        String logTrack = null;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 1) {
                    // only the first header item is considered
                    QuestionHeaderItem headerItem = (QuestionHeaderItem) item;
                    if (headerItem.mQuestion != null) {
                        logTrack = headerItem.mQuestion.getLogTrackInfo();
                    }
                    break;
                }
            }
        }
        // The answer button only becomes visible inside onQuestionDetailLoaded, so by the time a
        // tap gets here questionDetail and questionTitle have been set.
        IDeaMgr mgr = IDeaMgr.getInstance();
        Intent intent = IdeaContainerActivity.buildIntentToAddAnswer(getContext(), qid, questionTitle, logTrack,
                ParcelUtils.getParcelByte(mgr.questionDetailToQuestion(questionDetail)), true);
        startActivityForResult(intent, 0xff);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending requests are cancelled, and the adapter is detached and set to null; later
        // callbacks that check adapter for null then skip their notify calls.
        if (detailRequestId != 0) {
            IDeaMgr.getInstance().cancelRequest(detailRequestId);
        }
        if (extraRequestId != 0) {
            IDeaMgr.getInstance().cancelRequest(extraRequestId);
        }
        if (adapter != null) {
            adapter.detach();
            adapter = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/idea/question/detail/get/v1", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Messages with no request id, or with an id other than this page's pending one,
                // are ignored, so several detail pages can listen to the same message type.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }

                if (requestId == detailRequestId) {
                    setProgressVisible(false);
                    // Cleared before parsing, so the load-more listener can issue the next page
                    // request as soon as this reply is handled, whether it succeeded or failed.
                    detailRequestId = 0;

                    if (isMessageOK(msg)) {
                        QuestionDetailRes res = (QuestionDetailRes) msg.obj;
                        if (res != null) {
                            // Caches the users sent with the response so the QuestionAnswerItem
                            // constructors below, which take userCacheHelper, can use them.
                            if (userCacheHelper != null) {
                                userCacheHelper.addUserCache(res.getUsers());
                            }
                            // The cursor is stored before the list is built, so
                            // updateLoadMoreFooter and appendMoreAnswers read the new loadMore
                            // value.
                            listId = V.toLong(res.getListId());
                            startId = V.toLong(res.getStartId());
                            startIndex = V.toInt(res.getStartIndex());
                            loadMore = V.toBool(res.getLoadMore());
                            if (res.getQuestion() != null) {
                                if (qid <= 0) {
                                    qid = res.getQuestion().getQid();
                                    updatePageItemId();
                                }
                            }
                            // loadingMore decides between appending a page and rebuilding the
                            // whole list; this branch is the place where it is reset after a
                            // successful reply.
                            if (loadingMore) {
                                loadingMore = false;
                                appendMoreAnswers(res.getQuestion());
                            } else {
                                onQuestionDetailLoaded(res.getQuestion());
                            }
                        }
                    } else {
                        // For this error code the empty view shows the question_be_deleted text
                        // with no tryAgain option. When the message arrives off the main thread
                        // the change is posted to LifeApplication.mHandler, because views must be
                        // changed on the UI thread.
                        if (msg.arg1 == 16101) {
                            if (DWUtils.isMainThread()) {
                                setEmptyVisibleWithText(true,
                                        false,
                                        getString(R.string.question_be_deleted));
                            } else {
                                LifeApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setEmptyVisibleWithText(true,
                                                false,
                                                getString(R.string.question_be_deleted));
                                    }
                                });
                            }
                        } else {
                            // Network errors show no toast; any other failure shows the error info
                            // taken from the message.
                            if (!DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                            }

                            // A failed first load shows the empty view with tryAgain. A failed
                            // page load either moves the footer to the end when loadMoreError is
                            // set, or calls appendMoreAnswers(null), which only removes the footer
                            // and notifies.
                            if (!loadingMore) {
                                if (DWUtils.isMainThread()) {
                                    setEmptyVisible(true, true);
                                } else {
                                    LifeApplication.mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            setEmptyVisible(true, true);
                                        }
                                    });
                                }
                            } else {
                                if (loadMoreError) {
                                    // Moves the footer to the end: the last type-4 item is removed
                                    // and a new one appended, each with its own item notification.
                                    // Example: with 12 items and the footer at index 11, it is
                                    // removed at 11 and re-added at 11.
                                    if (ArrayUtils.isNotEmpty(items)) {
                                        for (int i = items.size() - 1; i >= 0; i--) {
                                            BaseItem item = items.get(i);
                                            if (item != null && item.itemType == 4) {
                                                items.remove(i);
                                                adapter.notifyItemRemoved(i);
                                                break;
                                            }
                                        }

                                        items.add(new BaseItem(4));
                                        adapter.notifyItemInserted(items.size() - 1);
                                    }
                                } else {
                                    appendMoreAnswers(null);
                                }
                            }
                        }
                    }
                }
            }
        });

        registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Without a bundle the ids stay -1, so the update is applied only if this page's
                // qid is also -1.
                long qid = -1;
                long aid = -1;
                int likeStatus = -1;
                if (bundle != null) {
                    qid = bundle.getLong("key_qid", -1);
                    aid = bundle.getLong("key_aid", -1);
                    likeStatus = bundle.getInt("key_like_status", -1);
                }

                if (qid == QuestionDetailFragment.this.qid) {
                    updateLikeStatus(aid, likeStatus);
                }
            }
        });

        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is hidden for every comment-add result, including results for
                // other questions.
                hideBTWaittingDialog();

                Bundle bundle = msg.getData();
                long qid = bundle.getLong("key_qid", -1);
                long aid = bundle.getLong("key_aid", -1);
                if (isMessageOK(msg)) {
                    if (aid > 0 && qid == QuestionDetailFragment.this.qid) {
                        // The count rises only for answers of this question. For an aid that is
                        // not in the list, getCommentNum gives -1 and the sum is 0, but
                        // setCommentNum finds no item and changes nothing.
                        setCommentNum(aid, getCommentNum(aid) + 1);
                    }
                }
            }
        });

        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Replies are matched by aid alone, since no qid is read from this bundle.
                long aid = bundle.getLong("key_aid", 0);
                if (isMessageOK(msg)) {
                    if (aid > 0) {
                        setCommentNum(aid, getCommentNum(aid) + 1);
                    }
                }
            }
        });

        registerMessageReceiver("/idea/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                int replyNum = bundle.getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    if (aid > 0) {
                        // Deleting a comment also takes its replies off the count, clamped at
                        // zero. Example: 5 comments, one with 2 replies deleted, gives 5 - 1 - 2 =
                        // 2; starting from 2 comments the result -1 becomes 0.
                        int num = getCommentNum(aid) - 1 - replyNum;
                        num = num >= 0 ? num : 0;
                        setCommentNum(aid, num);
                    }
                }
            }
        });

        // Same counting rule as the /idea/comment/delete receiver, applied to this second delete
        // message.
        registerMessageReceiver("/idea/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                int replyNum = bundle.getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    if (aid > 0) {
                        int num = getCommentNum(aid) - 1 - replyNum;
                        num = num >= 0 ? num : 0;
                        setCommentNum(aid, num);
                    }
                }
            }
        });

        registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                // Removing a reply subtracts one; for an aid that is not listed the value is -1 -
                // 1 = -2, but setCommentNum finds no item to update.
                if (aid > 0) {
                    setCommentNum(aid, getCommentNum(aid) - 1);
                }
            }
        });

        registerMessageReceiver("/idea/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                if (aid > 0) {
                    setCommentNum(aid, getCommentNum(aid) - 1);
                }
            }
        });

        // Only events for this question are applied; updateUploadStatus inserts or updates the
        // answer, and any error text is shown only while the fragment is visible.
        registerMessageReceiver("MSG.IDEA_ANSWER.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("idea_answer_id", 0);
                int status = bundle.getInt("status", 0);
                long qid = bundle.getLong("idea_answer_qid", 0);
                if (QuestionDetailFragment.this.qid == qid) {
                    String errorInfo = bundle.getString("error_info");
                    updateUploadStatus(qid, aid, status);
                    if (isVisible() && !TextUtils.isEmpty(errorInfo)) {
                        ConfigCommonUtils.showError(getContext(), errorInfo);
                    }
                }
            }
        });

        registerMessageReceiver("/idea/answer/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("idea_answer_id", 0);
                long localAid = msg.getData().getLong("idea_local_answer_id", 0);
                if (isMessageOK(msg)) {
                    // On success, the temporary local id of the answer is swapped for the server
                    // id.
                    replaceLocalAnswer(aid, localAid);
                }
            }
        });

        registerMessageReceiver("/idea/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long aid = bundle.getLong("key_aid", 0);
                    long qid = bundle.getLong("key_qid", 0);
                    if (isMessageOK(msg)) {
                        removeAnswer(qid, aid);
                    }
                }
            }
        });
    }

    /**
     * Walks the list once. The header for this qid loses one from its answer count if the count is
     * positive. The first matching answer and the divider right after it are then removed, and the
     * loop stops. Example: [header, A, div, B, div] with aid A becomes [header, B, div].
     */
    private void removeAnswer(long qid, long aid) {
        boolean change = false;
        if (items != null) {
            BaseItem item = null;
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 1) {
                        QuestionHeaderItem headerItem = (QuestionHeaderItem) baseItem;
                        if (headerItem.mQuestion != null && headerItem.mQuestion.getQid() != null &&
                                headerItem.mQuestion.getQid() == qid && headerItem.answerNum > 0) {
                            headerItem.answerNum--;
                            headerItem.mQuestion.setAnswerNum(headerItem.answerNum);
                            change = true;
                        }
                    }

                    if (baseItem.itemType == 2
                            && baseItem instanceof QuestionAnswerItem) {
                        QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                        if (answerItem.qid == qid && aid == answerItem.aid) {
                            // The following item is read before the removal, because removing
                            // index i shifts it into position i.
                            if (i + 1 < items.size()) {
                                item = items.get(i + 1);
                            }
                            items.remove(i);
                            if (item instanceof DivItem && item.itemType == 6) {
                                items.remove(item);
                            }
                            change = true;
                            break;
                        }
                    }
                }
            }
        }

        // keepHeaderOnly is placed first in the expression so it still runs when change is already
        // true.
        change = keepHeaderOnly() || change;
        if (change) {
            // 最后一个回答被删除时，只加了一个header和empty
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 调用方在修须要修改adapter
    private boolean keepHeaderOnly() {
        // 最后一个回答被删除时，只加了一个header和empty
        if (items != null && !items.isEmpty()) {
            boolean hasAnswer = false;
            for (BaseItem item : items) {
                if (item.itemType == 2) {
                    hasAnswer = true;
                    break;
                }
            }
            // When no type-2 item remains, the list is cut down to items.get(0) plus a type-3
            // item, and true is returned so the caller notifies the adapter.
            if (!hasAnswer) {
                BaseItem headerItem = items.get(0);
                items.clear();
                items.add(headerItem);
                if (headerItem instanceof QuestionHeaderItem) {
                    // 回答为空时不显示回答数量
                    ((QuestionHeaderItem) headerItem).showAnswerNum = false;
                }
                items.add(new BaseItem(3));
                return true;
            }
        }
        return false;
    }

    private void replaceLocalAnswer(long aid, long localAnswerId) {
        // The uploaded answer is fetched by server aid before the loop; if the store returns none,
        // a matching item still gets the new aid and status 0, but it is not refreshed and change
        // stays false, so no notify happens.
        Answer answer = IDeaMgr.getInstance().getAnswerFromUpload(qid, aid);
        boolean change = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem != null && baseItem.itemType == 2) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                    // Local items are matched by the temporary id; the loop does not stop at a
                    // match, so every item holding that local id is converted.
                    if (IdeaUtils.isLocal(answerItem.answerLocalStatus) && localAnswerId == answerItem.aid) {
                        answerItem.aid = aid;
                        answerItem.answerLocalStatus = 0;
                        if (answer != null) {
                            answerItem.update(answer, userCacheHelper);
                            // Registers the new answer id under pageStartTime, as the list
                            // building does for server answers.
                            IDeaMgr.getInstance().addAnswerRequestItem(pageStartTime, 0, new AnswerRequestItem(qid, aid));
                            change = true;
                        }
                    }
                }
            }
        }

        if (change && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateUploadStatus(long qid, long aid, int status) {
        // Runs only for statuses IdeaUtils.isLocal accepts, other than 3. An item already in the
        // list takes the new status; otherwise the answer is loaded from the upload store and
        // inserted at index 1, with a divider at index 2.
        if (IdeaUtils.isLocal(status) && status != 3) {
            boolean exist = containAnswer(qid, aid);
            boolean isUpdate = false;
            if (exist) {
                // UPDATE
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        BaseItem baseItem = items.get(i);
                        if (baseItem != null && baseItem.itemType == 2) {
                            QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                            if (answerItem.qid == qid && answerItem.aid == aid) {
                                answerItem.answerLocalStatus = status;
                                isUpdate = true;
                                break;
                            }
                        }
                    }
                }
            } else {
                if (items != null) {
                    Answer answer = IDeaMgr.getInstance().getAnswerFromUpload(aid);
                    if (answer == null) {
                        return;
                    }
                    QuestionAnswerItem item = new QuestionAnswerItem(2, answer, userCacheHelper);
                    // The type-3 no-answer marker is removed before inserting, and showAnswerCount
                    // turns the header's count back on and adds one.
                    deleteItemByType(3);
                    if (items != null) {
                        // On a list with no header, add(1, ...) throws; the exception is printed,
                        // isUpdate is still set and the adapter is notified.
                        try {
                            items.add(1, item);
                            DivItem divider = new DivItem(6,
                                    getResources().getDimensionPixelSize(R.dimen.question_detail_list_divider_height),
                                    getResources().getColor(R.color.bg_page));
                            items.add(2, divider);
                            showAnswerCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    isUpdate = true;
                }
            }

            if (isUpdate && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies to every type-1 item, not only the first, and does not notify the adapter.
     */
    private void showAnswerCount() {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem baseItem = items.get(i);
            if (baseItem != null && baseItem.itemType == 1) {
                QuestionHeaderItem headerItem = (QuestionHeaderItem) baseItem;
                headerItem.showAnswerNum = true;
                headerItem.answerNum++;
            }
        }
    }

    /**
     * Removes only the first item of the given type and does not notify the adapter; callers do
     * that.
     */
    protected void deleteItemByType(int type) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == type) {
                    items.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * True when a type-2 item matches both qid and aid.
     */
    protected boolean containAnswer(long qid, long aid) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem != null && baseItem.itemType == 2) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                    if (answerItem.qid == qid && answerItem.aid == aid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the count of the first answer item with this aid, matched by aid alone, or -1 when
     * none has it.
     */
    private int getCommentNum(long aid) {
        if (items != null) {
            for (BaseItem baseItem : items) {
                if (baseItem instanceof QuestionAnswerItem) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                    if (answerItem.aid == aid) {
                        return answerItem.commentNum;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Updates the first matching item and notifies only its position. From a background thread the
     * notify is posted, and the runnable checks adapter again because onDetach may have cleared it
     * in the meantime.
     */
    private void setCommentNum(long aid, int num) {
        if (items != null) {
            for (BaseItem baseItem : items) {
                if (baseItem instanceof QuestionAnswerItem) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                    if (answerItem.aid == aid) {
                        answerItem.commentNum = num;
                        final int pos = items.indexOf(baseItem);
                        if (adapter != null) {
                            if (DWUtils.isMainThread()) {
                                adapter.notifyItemChanged(pos);
                            } else {
                                LifeApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.notifyItemChanged(pos);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same lookup and notify path as setCommentNum, but applies the like status through the item.
     */
    private void updateLikeStatus(long aid, int likeStatus) {
        if (items != null) {
            for (BaseItem baseItem : items) {
                if (baseItem instanceof QuestionAnswerItem) {
                    QuestionAnswerItem answerItem = (QuestionAnswerItem) baseItem;
                    if (answerItem.aid == aid) {
                        answerItem.updateAnswerLikeStatus(likeStatus);
                        final int pos = items.indexOf(baseItem);
                        if (adapter != null) {
                            if (DWUtils.isMainThread()) {
                                adapter.notifyItemChanged(pos);
                            } else {
                                LifeApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.notifyItemChanged(pos);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the list: the header first, then local answers when showLocal is set, then type-1
     * server answers whose aid is not among the local ones, each followed by a divider. A footer
     * follows if more pages exist; if no answer ended up in the list, only the header and the
     * empty marker remain. A null detail shows the empty view without tryAgain.
     */
    private void onQuestionDetailLoaded(QuestionDetail detail) {
        if (detail == null) {
            if (DWUtils.isMainThread()) {
                setEmptyVisible(true, false);
            } else {
                LifeApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setEmptyVisible(true, false);
                    }
                });
            }
        } else {
            questionDetail = detail;
            // The detail's log track becomes the page's mLogTrack, which startAddAnswer sends with
            // its click log.
            mLogTrack = questionDetail.getLogTrackInfo();
            // The answer button shows only when a user is logged in and the question belongs to
            // someone else.
            if (isOtherUsersQuestion(detail)) {
                IdeaViewUtils.setViewVisible(answerButton);
            } else {
                IdeaViewUtils.setViewGone(answerButton);
            }

            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            this.questionTitle = detail.getTitle();
            // The adapter is given the list again in case items was recreated just above.
            adapter.setItems(items);
            QuestionHeaderItem headerItem = new QuestionHeaderItem(detail, 1);
            items.add(headerItem);

            if (answers != null) {
                answers.clear();
            } else {
                answers = new ArrayList<>();
            }

            if (showLocal) {
                showLocalAnswers();
            }

            List<ContentData> datas = detail.getAnswerList();
            if (ArrayUtils.isNotEmpty(datas)) {
                List<AnswerRequestItem> requestItems = new ArrayList<>();
                for (int i = 0; i < datas.size(); i++) {
                    ContentData data = datas.get(i);
                    // Only content entries of type 1 are parsed from JSON as Answer; other types
                    // are skipped.
                    if (data != null && ArrayUtils.isAny(data.getType(), 1)) {
                        Answer answer = GsonUtil.convertJsonToObj(data.getData(), Answer.class);
                        if (answer != null) {
                            long aid = V.toLong(answer.getAid(), -1L);
                            boolean isExist = false;
                            if (answers != null) {
                                for (Answer exist : answers) {
                                    if (exist != null && exist.getAid() != null && exist.getAid() == aid) {
                                        isExist = true;
                                    }
                                }
                            }
                            if (!isExist) {
                                requestItems.add(new AnswerRequestItem(qid, aid));
                                items.add(new QuestionAnswerItem(2, answer, userCacheHelper));
                                addDivider();
                            }
                        }
                    }
                }
                // All new answer ids from this response are registered in one call under
                // pageStartTime.
                IDeaMgr.getInstance().addAnswerRequestItem(pageStartTime, requestItems);
                // 数据加载成功后如果loadMore
                updateLoadMoreFooter();
            }

            // Runs even when the server sent no answers; local answers added by showLocalAnswers
            // count as answers, so they keep the list from collapsing.
            keepHeaderOnly();
            notifyDataChanged();
        }
    }

    /**
     * When loadMore is set, the last divider is replaced by the footer. Example: [header, a1, div,
     * a2, div] becomes [header, a1, div, a2, footer].
     */
    private void updateLoadMoreFooter() {
        if (loadMore && ArrayUtils.isNotEmpty(items)) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (BaseItem.isType(item, 6)) {
                    items.remove(i);
                    break;
                }
            }
            items.add(new BaseItem(4));
        }
    }

    /**
     * Notifies directly on the main thread, otherwise posts the notify; both paths check that the
     * adapter still exists.
     */
    private void notifyDataChanged() {
        if (DWUtils.isMainThread()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            LifeApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Adds a divider only when the list already holds something, so a divider never starts the
     * list.
     */
    private void addDivider() {
        if (items != null && !items.isEmpty()) {
            DivItem divider = new DivItem(6,
                    getResources().getDimensionPixelSize(R.dimen.question_detail_list_divider_height),
                    getResources().getColor(R.color.bg_page));
            items.add(divider);
        }
    }

    /**
     * Reads the saved uploads for this qid. Each one is inserted at index 1 with its divider at
     * index 2, so the last one read ends up first. Example: L1 then L2 give [header, L2, div, L1,
     * div].
     */
    private void showLocalAnswers() {
        List<Answer> answers = IdeaUploadAnswerDao.Instance().queryAnswers(qid);
        if (answers != null && !answers.isEmpty()) {
            if (items == null) {
                items = new ArrayList<>();
            }

            List<AnswerRequestItem> requestItems = new ArrayList<>();
            for (int i = 0, count = answers.size(); i < count; i++) {
                Answer answer = answers.get(i);
                if (answer != null && answer.getQid() != null && answer.getAid() != null) {
                    this.answers.add(answer);
                    if (answer.getLocal() != null && answer.getLocal() == 0) {
                        // 本地答案，如果已经上传了，请求详细信息
                        requestItems.add(new AnswerRequestItem(answer.getQid(), answer.getAid()));
                    }
                    QuestionAnswerItem item = new QuestionAnswerItem(2, answer, userCacheHelper);
                    items.add(1, item);
                    DivItem divider = new DivItem(6,
                            getResources().getDimensionPixelSize(R.dimen.question_detail_list_divider_height),
                            getResources().getColor(R.color.bg_page));
                    items.add(2, divider);
                }
            }
            IDeaMgr.getInstance().addAnswerRequestItem(pageStartTime, requestItems);

            // 修改回答数量
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item.itemType == 1) {
                    QuestionHeaderItem headerItem = (QuestionHeaderItem) item;
                    // Adds answers.size(), the count of all rows returned by queryAnswers, to the
                    // header's answer count.
                    headerItem.answerNum += answers.size();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears IDeaMgr's load-more info and the request items this page registered under
        // pageStartTime.
        IDeaMgr.getInstance().clearAnswerListLoadMoreInfo();
        IDeaMgr.getInstance().clearAnswerRequestItems(pageStartTime);
    }

    /**
     * Removes the trailing footer, then appends this page's new answers with dividers, plus a new
     * footer if loadMore is set. A null detail only removes the footer and notifies, which is how
     * a failed page load ends.
     */
    private void appendMoreAnswers(QuestionDetail questionDetail) {
        // 加载更多前会在最后加入一个footer
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item.itemType == 4) {
                    items.remove(i);
                    break;
                }
            }
        }

        if (questionDetail != null) {
            List<ContentData> datas = questionDetail.getAnswerList();
            if (ArrayUtils.isNotEmpty(datas)) {
                // Puts a divider between the old last answer and the first new one. Example:
                // [header, a1, div, a2, footer] loses its footer above, a2 is then last, and a
                // divider is added after it.
                if (items.get(items.size() - 1).itemType != 6) {
                    addDivider();
                }

                List<AnswerRequestItem> requestItems = new ArrayList<>();
                for (int i = 0; i < datas.size(); i++) {
                    ContentData data = datas.get(i);
                    if (data != null) {
                        Integer type = data.getType();
                        if (type != null && type == 1) {
                            Answer answer = GsonUtil.convertJsonToObj(data.getData(), Answer.class);
                            if (answer != null) {
                                long aid = V.toLong(answer.getAid(), -1L);
                                boolean isExist = false;
                                if (answers != null) {
                                    for (Answer exist : answers) {
                                        if (exist != null && exist.getAid() != null && exist.getAid() == aid) {
                                            isExist = true;
                                        }
                                    }
                                }
                                if (!isExist) {
                                    requestItems.add(new AnswerRequestItem(qid, aid));
                                    items.add(new QuestionAnswerItem(2, answer, userCacheHelper));
                                    addDivider();
                                }
                            }
                        }
                    }
                }
                IDeaMgr.getInstance().addAnswerRequestItem(pageStartTime, requestItems);
                if (loadMore) {
                    items.add(new BaseItem(4));
                }
            }
        }
        notifyDataChanged();
    }

    /**
     * Showing the empty view also hides the progress view; tryAgain is passed to IdeaViewUtils
     * unchanged.
     */
    private void setEmptyVisible(boolean visible, boolean tryAgain) {
        if (visible) {
            IdeaViewUtils.setEmptyViewVisible(emptyView, getContext(), true, tryAgain);
            IdeaViewUtils.setViewGone(progressView);
        } else {
            IdeaViewUtils.setViewGone(emptyView);
        }
    }

    private void setEmptyVisibleWithText(boolean visible, boolean tryAgain, String text) {
        if (visible) {
            IdeaViewUtils.setEmptyViewVisible(emptyView, getContext(), true, tryAgain, text);
            IdeaViewUtils.setViewGone(progressView);
        } else {
            IdeaViewUtils.setViewGone(emptyView);
        }
    }

    /**
     * Showing progress hides the empty view, so these helpers never leave both visible.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            IdeaViewUtils.setViewVisible(progressView);
            IdeaViewUtils.setViewGone(emptyView);
        } else {
            IdeaViewUtils.setViewGone(progressView);
        }
    }

    private void logEvent(String event, String logTrack, HashMap<String, String> argv) {
        AliAnalytics.logParentingV3(getPageNameWithId(), event, logTrack, argv);
    }

    private boolean isOtherUsersQuestion(QuestionDetail detail) {
        UserData userData = UserDataMgr.getInstance().getUser();
        // Compares the ids by their long values; returns false when there is no user data.
        return userData != null && (userData.getUID().longValue() != detail.getUid().longValue());
    }

    /**
     * Acts on the first layout change only: stores the list's measured height in the adapter, then
     * removes itself.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (adapter != null) {
                adapter.setListViewHeight(v.getMeasuredHeight());
            }
            if (listView != null) {
                listView.removeOnLayoutChangeListener(layoutChangeListener);
            }
        }
    };

    @Override
    public String getPageName() {
        return "Idea_Question_Detail";
    }
}
