/*
 * Shows the detail of one answer to a question, or lets the user page through a list of answers,
 * in a NestedLinearLayout with a bottom bar for likes and comments. Arguments from newInstance are
 * read in initData, which loads either a single AnswerRequestItem or the list that IDeaMgr holds
 * under the question-detail key. The content view reports each loaded answer through
 * OnDetailGetListener, and that callback fills the current answer id, owner uid, like state and
 * count that the bottom bar and the more menu read. Like and delete calls go out through IDeaMgr
 * and return a request id; the message receivers match replies against the stored id to clear the
 * pending state, show errors or close the screen.
 */
package com.dw.btime.idea.controller.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.controller.activity.AddCommentActivity;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.interfaces.OnDetailGetListener;
import com.dw.btime.idea.item.AnswerRequestItem;
import com.dw.btime.idea.view.AnswerDetailHeadView;
import com.dw.btime.idea.view.NestedLinearLayout;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ParcelUtils;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnswerDetailFragment extends BaseFragment {
    /**
     * Question id from the arguments, -1 if absent; filled from the loaded question when it is not
     * positive.
     */
    private long mQid;
    /**
     * Answer id passed in; used only to build the starting item, while mCurAid tracks the answer
     * shown now.
     */
    private long mAid;
    /**
     * Id of the answer the bottom bar acts on, set from the first content entry of each loaded
     * detail.
     */
    private long mCurAid;

    /**
     * True when only the passed answer is shown: no previous/next buttons, no overlay, no shared
     * list.
     */
    private boolean mSingleMode;
    private TitleBarV1 mTitleBar;
    private Animation mLikeAnim;            // 点赞帖子动画
    private ImageView mPraiseIv;
    private TextView mPraiseNumTv;
    private TextView mCommentNumTv;
    private View mPreAnswerBtn;
    private View mNextAnswerBtn;
    private View mPraiseBtn;
    private ImageView mTitleBg;

    private boolean mIsLiked = false;
    private int mLikeNum;                   // 存储当前帖子的点赞数量
    private int mCurrentIndex;              // 当前帖子索引
    private View mOverlayView;
    private NestedLinearLayout mNestedContent;
    private View mAddCommentBtn;
    private View mBottomBar;
    private View mEmptyView;
    /**
     * Id of the pending like request; 0 means none is pending, and new taps are ignored until the
     * reply resets it.
     */
    private int mLikeRequestId = 0;
    private Question mQuestion;
    /**
     * Key under which IDeaMgr holds the shared answer list for list mode.
     */
    private long mQuestionDetailKey;
    private long mAnswerUid;                // 回答贴的UID
    private String mLogTrackInfo;           // 回答的日志追踪信息
    private View mMoreView;

    /**
     * Id of this screen's own delete request, so its reply can be told apart from deletes made
     * elsewhere.
     */
    private int mDeleteRequestId = 0;
    private boolean mScrollToComment;
    private boolean mFromQuestion; // 是否从问题详情进入的回答详情


    /**
     * The argument keys written here must match those read back in initData.
     */
    public static AnswerDetailFragment newInstance(long qid, long aid, boolean singleMode, boolean scrollToComment, boolean fromQuestion, long questionListKey) {
        Bundle args = new Bundle();
        AnswerDetailFragment fragment = new AnswerDetailFragment();
        args.putLong("key_qid", qid);
        args.putLong("key_aid", aid);
        args.putBoolean("key_answer_detail_single_mode", singleMode);
        args.putLong("key_question_detail_key", questionListKey);
        args.putBoolean("key_scroll_to_comment", scrollToComment);
        args.putBoolean("key_from_question", fromQuestion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answer_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Only network errors are handled here; they switch on the empty view in its network-error
        // form and show the error code.
        registerMessageReceiver("/idea/question/detail/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            // The reply may come off the main thread, so the view change is posted
                            // to the main handler in that case.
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
                            ConfigCommonUtils.showError(getContext(), msg.arg1);
                        }
                    }
                });

        registerMessageReceiver("/idea/answer/like/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Replies without a request id, or with another screen's id, are ignored.
                        int requestId = msg.getData().getInt("requestId", 0);
                        if (requestId == 0) {
                            return;
                        }
                        if (requestId == mLikeRequestId) {
                            // Clearing the id lets the praise button send a new request.
                            mLikeRequestId = 0;
                            if (isMessageError(msg)) {
                                if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                    ConfigCommonUtils.showError(getContext(), msg.arg1);
                                } else {
                                    ConfigCommonUtils.showError(getContext(),
                                            BaseFragment.getErrorInfo(msg));
                                }
                            }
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
                    int requestId = bundle.getInt("requestId", 0);
                    // A reply to this screen's own delete closes the screen on success, or shows a
                    // tip only while the fragment is visible.
                    if (requestId == mDeleteRequestId && requestId != 0) {
                        hideBTWaittingDialog();
                        if (isMessageOK(msg)) {
                            finish();
                        } else {
                            if (isVisible()) {
                                ConfigCommonUtils.showTipInfo(getContext(), getErrorInfo(msg));
                            }
                        }
                    } else if (isMessageOK(msg)) {
                        if (mQid == qid && mNestedContent != null) {
                            if (!mSingleMode) {
                                List<AnswerRequestItem> itemList = IDeaMgr.getInstance().getAnswerRequestItems(mQuestionDetailKey);
                                if (itemList != null) {
                                    for (AnswerRequestItem item : itemList) {
                                        // Both ids must match; the loop stops at the first hit.
                                        if (item.qid == qid && item.aid == aid) {
                                            item.isDeleted = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            mNestedContent.deleteAnswer(qid, aid);
                        }
                    }
                }
            }
        });
    }

    private void initViews() {
        mTitleBg = (ImageView) findViewById(R.id.title_bg);
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        mTitleBar.setTitleText(R.string.answer_detail);
        // The more button stays hidden until updateMoreVisible finds the answer belongs to the
        // current user.
        mMoreView = mTitleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
        IdeaViewUtils.setViewGone(mMoreView);
        mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                showMoreDialog();
            }
        });

        mEmptyView = findViewById(R.id.empty);
        mBottomBar = findViewById(R.id.bottom_bar);
        mNestedContent = (NestedLinearLayout) findViewById(R.id.nested_content);
        mNestedContent.setPageNameWithId(getPageNameWithId());
        mNestedContent.setHeadViewClickListener(new AnswerDetailHeadView.OnHeadViewClickListener() {
            @Override
            public void onLetMeAnswerClick(String referKey, String referStr) {
                addLog("Click_Answer", referStr, null);
                // The question id may still be unknown if the screen was opened without one, so it
                // is taken from the loaded question before building the intent.
                if (mQid <= 0 && mQuestion != null && mQuestion.getQid() != null) {
                    mQid = mQuestion.getQid();
                }
                // The loaded question is sent along as a parcel byte array; it is null if no
                // detail has arrived yet.
                Intent intent = IdeaContainerActivity.buildIntentToAddAnswer(getContext(), mQid, referKey, ParcelUtils.getParcelByte(mQuestion), referStr);
                startActivity(intent);
            }

            @Override
            public void onTitleClick() {
                // When opened from a question detail, tapping the title closes this screen instead
                // of opening another question detail.
                if (mFromQuestion) {
                    finish();
                } else {
                    Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), mQid);
                    startActivity(intent);
                }
            }
        });
        mNestedContent.setOnDetailGetListener(new OnDetailGetListener() {
            @Override
            public void onGetDetail(int type, Question question, boolean isLiked, int total, int currentIndex, Answer answer) {
                if (question != null) {
                    // Only the first question received is kept, so later callbacks do not replace
                    // it.
                    if (mQuestion == null) {
                        mQuestion = question;
                    }
                    if (mQid <= 0 && mQuestion != null && mQuestion.getQid() != null) {
                        mQid = mQuestion.getQid();
                    }
                    List<ContentData> answerList = question.getAnswerList();
                    // The bar is updated only when the first content entry exists and has type 1,
                    // whose data is parsed as an Answer; for example a first entry of type 2
                    // leaves the current aid, like state and count unchanged.
                    if (answerList != null && !answerList.isEmpty()) {
                        ContentData firstAnswer = answerList.get(0);
                        if (firstAnswer != null) {
                            Integer fType = firstAnswer.getType();
                            if (fType != null && fType == 1) {
                                Answer answer1 = GsonUtil.createGson().fromJson(firstAnswer.getData(), Answer.class);
                                if (answer1.getAid() != null) {
                                    mCurAid = answer1.getAid();
                                    // pageExtInfo is inherited from the base fragment; the page
                                    // item id follows the answer now shown.
                                    pageExtInfo.put("pageitemId", String.valueOf(mCurAid));
                                }
                                mLogTrackInfo = answer1.getLogTrackInfo();
                                if (answer1.getUid() != null) {
                                    mAnswerUid = answer1.getUid();
                                }
                                // Like state, index and count come from the callback arguments,
                                // not from the parsed answer.
                                mIsLiked = isLiked;
                                mCurrentIndex = currentIndex;
                                mLikeNum = total;
                                // The four update calls redraw the more button, like count, like
                                // icon and comment label from the fields just set.
                                updateMoreVisible();
                                updatePraiseNum();
                                updatePraiseIcon();
                                updateCommentText();
                            }
                        }
                    }
                } else {
                    setEmptyVisible(true, false);
                }
            }

            @Override
            public void showBottomBar(boolean isVisible, boolean isKeyboardVisible) {
                // When hidden, the praise and comment buttons go; in single mode the whole bar
                // goes too, while in list mode the bar itself stays visible.
                if (isVisible) {
                    IdeaViewUtils.setViewVisible(mPraiseBtn);
                    IdeaViewUtils.setViewVisible(mAddCommentBtn);
                    IdeaViewUtils.setViewVisible(mBottomBar);
                } else {
                    IdeaViewUtils.setViewGone(mPraiseBtn);
                    IdeaViewUtils.setViewGone(mAddCommentBtn);
                    if (mSingleMode) {
                        IdeaViewUtils.setViewGone(mBottomBar);
                    } else {
                        IdeaViewUtils.setViewVisible(mBottomBar);
                    }
                }
            }
        });
        mNestedContent.setParentFragment(this);
        mEmptyView = findViewById(R.id.empty);
        mOverlayView = findViewById(R.id.see_other_answer_overlay);
        // The hint overlay is dismissed by a tap, and IDeaMgr records that it was seen so
        // showOverlayIfNeeded skips it later.
        mOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdeaViewUtils.setViewGone(mOverlayView);
                IDeaMgr.getInstance().setHaveSawOverlay();
            }
        });

        mAddCommentBtn = findViewById(R.id.btn_add_comment);
        mAddCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments target mCurAid, the answer currently shown, not the answer the screen
                // was opened with.
                Intent intent = AddCommentActivity.buildIntentToComment(getContext(), mQid, mCurAid);
                startActivity(intent);
            }
        });

        mPraiseIv = (ImageView) findViewById(R.id.iv_praise);
        mPraiseNumTv = (TextView) findViewById(R.id.tv_praise_num);
        mLikeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.idea_detial_bottom_zan_anim);
        mPraiseBtn = findViewById(R.id.btn_praise);
        mPraiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLikeRequestId == 0) {
                    //判断点赞还是取消赞
                    int like = !mIsLiked ? 1 : 0;
                    mLikeRequestId = IDeaMgr.getInstance().requestLikeAnswer(mQid, mCurAid, like);
                    // The like request and the status broadcast go out together, before the server
                    // reply arrives.
                    IDeaMgr.getInstance().sendLikeStatusUpdate(mQid, mCurAid, like);
                    startPraiseAnim();
                }
            }
        });
        mPreAnswerBtn = findViewById(R.id.img_pre_answer);
        mNextAnswerBtn = findViewById(R.id.img_next_answer);
        mPreAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNestedContent != null) {
                    // The scroll methods return false at the ends of the list, which shows the
                    // first or last answer tip.
                    boolean hasScroll = mNestedContent.scrollToPreAnswer();
                    if (!hasScroll) {
                        ConfigCommonUtils.showTipInfo(getContext(), R.string.current_answer_is_first);
                    }
                }
            }
        });
        mNextAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNestedContent != null) {
                    boolean hasScroll = mNestedContent.scrollToNextAnswer();
                    if (!hasScroll) {
                        ConfigCommonUtils.showTipInfo(getContext(), R.string.current_answer_is_last);
                    }
                }
            }
        });
        mCommentNumTv = (TextView) findViewById(R.id.tv_comment_num);

        // Must run after mTitleBg and mTitleBar are looked up, since it resizes both.
        adjustTitleBar();
    }

    /**
     * The menu has a delete entry and a cancel entry; delete asks for confirmation before sending
     * the request.
     */
    private void showMoreDialog() {
        String[] menuList = getResources().getStringArray(R.array.answer_detail_menu);
        ListDialogConfig listDialogConfig = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_DELETE_ANSWER, IListDialogConst.S_TYPE_CANCEL)
                .withValues(menuList)
                .build();
        DWDialog.showListDialogV2(getContext(), listDialogConfig, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_DELETE_ANSWER) {
                    AliAnalytics.logParentingV3(getPageNameWithId(), "Delete", mLogTrackInfo, null);
                    DWDialog.showCommonDialog(getContext(), R.string.str_prompt,
                            R.string.be_sure_to_delete_answer, R.layout.bt_custom_hdialog,
                            true, R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // The waiting dialog stays up until the delete reply with the stored
                            // request id hides it.
                            showBTWaittingDialog(false);
                            mDeleteRequestId = IDeaMgr.getInstance().deleteAnswer(mQid, mCurAid);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
                }
            }
        });
    }

    private void updateMoreVisible() {
        // mAnswerUid starts at 0 and is set only when a loaded answer has a uid, so the button
        // shows only when that uid equals the logged-in user's.
        if (mAnswerUid == UserDataMgr.getInstance().getUID()) {
            // 当前的回答帖子是本人发布的
            IdeaViewUtils.setViewVisible(mMoreView);
        } else {
            IdeaViewUtils.setViewGone(mMoreView);
        }
    }

    /**
     * Below Lollipop nothing is changed; from Lollipop on the title background grows to cover the
     * status bar and the bar is pushed below it.
     */
    private void adjustTitleBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        if (mTitleBg != null && mTitleBar != null) {
            mTitleBg.setVisibility(View.VISIBLE);
            int statusBarH = BTScreenUtils.getStatusBarHeight(getContext());
            // Example: a 144 px title bar with a 72 px status bar gives a 216 px background and a
            // 72 px top margin for the bar.
            int top = getResources().getDimensionPixelSize(R.dimen.title_bar_height) + statusBarH;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTitleBg.getLayoutParams();
            lp.height = top;
            mTitleBg.setLayoutParams(lp);

            RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
            titleLp.topMargin = statusBarH;
            mTitleBar.setLayoutParams(titleLp);
        }
    }

    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            // Missing ids default to -1, which onGetDetail and onLetMeAnswerClick treat as unknown
            // and replace from the loaded question.
            mQid = args.getLong("key_qid", -1);
            mAid = args.getLong("key_aid", -1);
            mSingleMode = args.getBoolean("key_answer_detail_single_mode", false);
            mQuestionDetailKey = args.getLong("key_question_detail_key", -1);
            mScrollToComment = args.getBoolean("key_scroll_to_comment", false);
            mFromQuestion = getArguments().getBoolean("key_from_question", false);
        }

        if (mNestedContent != null) {
            // The starting item is built from the passed ids in both modes.
            List<AnswerRequestItem> itemAnswerRequestList = new ArrayList<>();
            AnswerRequestItem item = new AnswerRequestItem(mQid, mAid);
            if (mSingleMode) {
                itemAnswerRequestList.add(item);
            } else {
                // In list mode the shared list from IDeaMgr is used instead; the starting item is
                // not added to it but is still handed to setCurrentItem below.
                itemAnswerRequestList = IDeaMgr.getInstance().getAnswerRequestItems(mQuestionDetailKey);
            }
            // The scroll flag rides on the starting item so the content view can scroll to its
            // comments.
            item.scrollToComment = mScrollToComment;
            mNestedContent.updateList(itemAnswerRequestList);
            mNestedContent.setCurrentItem(item);
            mNestedContent.setQid(mQid);
            mNestedContent.setFragmentKey(mQuestionDetailKey);
        }

        // Previous and next buttons make no sense with one answer, so they are hidden in single
        // mode.
        if (mSingleMode) {
            IdeaViewUtils.setViewGone(mPreAnswerBtn);
            IdeaViewUtils.setViewGone(mNextAnswerBtn);
        }
        showOverlayIfNeeded();
    }

    private void showOverlayIfNeeded() {
        // Shown only in list mode and only until the user has tapped it once.
        if (!IDeaMgr.getInstance().ifSawOverlay() && !mSingleMode) {
            //未查看且不是单答案模式
            IdeaViewUtils.setViewVisible(mOverlayView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first so the scroll to comments happens on the first resume only,
        // not on later ones.
        if (mScrollToComment) {
            mScrollToComment = false;
            // The scroll is posted with a 32 ms delay and checks the content view again, since it
            // may be gone by then.
            LifeApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mNestedContent != null) {
                        mNestedContent.scrollToContent();
                    }
                }
            }, 32);
        }
    }

    /**
     * 点赞动画
     */
    private void startPraiseAnim() {
        // The icon is redrawn from mIsLiked before the animation restarts; cancelling and clearing
        // first lets a new tap restart it from the beginning.
        if (mPraiseIv != null && mLikeAnim != null) {
            updatePraiseIcon();
            mLikeAnim.cancel();
            mPraiseIv.clearAnimation();
            mPraiseIv.startAnimation(mLikeAnim);
        }
    }

    /**
     * 设置点赞图标
     */
    private void updatePraiseIcon() {
        // mPraiseIv must already be set, as this call has no null check.
        if (mIsLiked) {
            mPraiseIv.setImageResource(R.drawable.ic_community_item_liked);
        } else {
            mPraiseIv.setImageResource(R.drawable.ic_community_item_like);
        }
    }

    /**
     * The label is always the plain comment string; no count is shown.
     */
    private void updateCommentText() {
        if (mCommentNumTv != null) {
            mCommentNumTv.setText(R.string.comment);
        }
    }

    private void updatePraiseNum() {
        if (mPraiseNumTv != null) {
            // A positive count is formatted by ConfigUtils; 0 or less shows the default like label
            // instead, for example 0 gives the label and 15 gives the formatted number.
            if (mLikeNum > 0) {
                mPraiseNumTv.setText(ConfigUtils.getCommunityFormatNum(getContext(), mLikeNum));
            } else {
                mPraiseNumTv.setText(R.string.str_community_detail_zan);
            }
        }
    }

    /**
     * error true shows the empty view, passing networkError to pick its form; false hides it.
     */
    private void setEmptyVisible(boolean error, boolean networkError) {
        if (error) {
            IdeaViewUtils.setEmptyViewVisible(mEmptyView, getContext(), true, networkError);
        } else {
            IdeaViewUtils.setViewGone(mEmptyView);
        }
    }

    /**
     * Logs to the page name with id so events match those of the content view, which got the same
     * name in initViews.
     */
    private void addLog(String event, String ref, HashMap<String, String> args) {
        AliAnalytics.logParentingV3(getPageNameWithId(), event, ref, args);
    }

    @Override
    public String getPageName() {
        // Page name that getPageNameWithId builds on for the analytics calls above.
        return "Idea_Answer_Detail";
    }
}
