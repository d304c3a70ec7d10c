/*
 * A vertical layout that stacks a head view above a ViewPager of answer pages and acts as a nested
 * scrolling parent. Vertical scrolls from a page first move this layout's scrollY between 0 and
 * the head height, and flings snap it to one of those ends through a ValueAnimator. updateList
 * feeds answer items to the pager adapter. Selecting one of the last two pages sends a
 * question-detail request through IDeaMgr. The looper reply with the matching requestId is parsed
 * by moreList, appended to the IDeaMgr cache under fragmentKey, and fed back into updateList.
 */
package com.dw.btime.idea.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.collection.SparseArrayCompat;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.QuestionRes;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.adapter.AnswerDetailContentPageAdapter;
import com.dw.btime.idea.interfaces.OnDetailGetListener;
import com.dw.btime.idea.item.AnswerRequestItem;
import com.dw.btime.parent.R;
import com.dw.core.utils.BTMessageLooper;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.List;

public class NestedLinearLayout extends LinearLayout implements NestedScrollingParent {

    private AnswerDetailHeadView headView;
    private ViewPager viewPager;

    /**
     * Natural height of the head, refreshed on every measure pass; scrollTo clamps scrollY to it,
     * so scrollY == headHeight means the head is fully scrolled out of view.
     */
    private int headHeight;

    private BTMessageLooper.OnMessageListener messageListener;
    private List<AnswerRequestItem> answerRequestItems;
    private AnswerDetailContentPageAdapter pageAdapter;

    private long qid;
    /**
     * Id of the question-detail request in flight, 0 when none; it gates new prefetches and lets
     * onMessage ignore replies to other requests.
     */
    private int requestId = 0;
    private boolean isOwnQuestion;
    /**
     * Stays -1 until onPageSelected or setCurrentItem sets a real page index.
     */
    private int currentPosition = -1;
    //用于追踪查看过的回答
    private String pageNameWithId;
    /**
     * Log track info keyed by page position, filled when a page's answer detail arrives and read
     * when that page is selected.
     */
    private SparseArrayCompat<String> logTrackInfos;
    private AnswerDetailHeadView.OnHeadViewClickListener headViewClickListener;
    private OnDetailGetListener detailGetListener;
    /**
     * Created on the first fling and reused afterwards, so every fling cancels the previous
     * animation first.
     */
    private ValueAnimator scrollAnimator;

    private OverScroller scroller;
    private Fragment parentFragment;

    //这个key用来标记缓产生的一个fragmentKey，用来从IDeaMgr的缓存中取数据
    private long fragmentKey;

    public NestedLinearLayout(Context context) {
        this(context, null);
    }

    public NestedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setHeadViewClickListener(AnswerDetailHeadView.OnHeadViewClickListener listener) {
        headViewClickListener = listener;
    }

    public void setOnDetailGetListener(OnDetailGetListener listener) {
        detailGetListener = listener;
    }

    public NestedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        logTrackInfos = new SparseArrayCompat<>();
    }


    /**
     * After the default pass, the head is remeasured with AT_MOST of the full height so headHeight
     * gets its natural size. The pager is measured with the parent's full height spec, so it fills
     * the whole view once the head is scrolled away.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int headSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        // headView and viewPager are found in onFinishInflate, so this layout must be inflated
        // from XML that contains both ids.
        measureChild(headView, widthMeasureSpec, headSpec);
        headHeight = headView.getMeasuredHeight();
        measureChild(viewPager, widthMeasureSpec, heightMeasureSpec);
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    /**
     * Accepts every nested scroll on any axis; the pre-scroll logic below handles only the
     * vertical component.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        // ViewGroup implements the nested scrolling callbacks only from API 21, so older versions
        // skip the super call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onNestedScrollAccepted(child, target, nestedScrollAxes);
        }
    }

    @Override
    public void onStopNestedScroll(View child) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onStopNestedScroll(child);
        }
    }


    /**
     * Distance is the pixels left to the target edge: for positive velocity it is head height
     * minus scrollY, otherwise it simplifies to scrollY. A zero argument takes the else branch.
     * With velocity, the time is three times distance over velocity in ms: 300 px at 3000 px/s
     * gives 3 × 100 = 300. Without velocity it is (distance / view height + 1) × 150: 300 px in a
     * 1500 px view gives 1.2 × 150 = 180.
     */
    private int computeFlingDuration(float velocityY) {
        int duration;
        float velocity = Math.abs(velocityY);
        if (velocityY > 0) {
            duration = Math.abs(headView.getHeight() - getScrollY());
        } else {
            duration = Math.abs(headView.getHeight() - (headView.getHeight() - getScrollY()));
        }
        return velocity > 0 ? 3 * Math.round(1000 * (duration / velocity)) : (int) ((duration / (float) getHeight() + 1) * 150);
    }

    /**
     * The layout takes the whole dy in two cases: an upward scroll (dy > 0) while the head is not
     * fully hidden, or a downward scroll while the target cannot scroll further toward its top.
     * Otherwise the target keeps all of dy. scrollBy goes through the clamping scrollTo, yet the
     * full dy is reported as consumed. With scrollY 90, headHeight 100 and dy 30, the layout moves
     * 10 and the target gets nothing.
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean headViewShouldScroll = dy > 0 && getScrollY() < headHeight;
        boolean targetViewNotMoving = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically((target), -1);
        if (headViewShouldScroll || targetViewNotMoving) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    /**
     * enableScroll is true only for a downward fling (negative velocity) on a RecyclerView whose
     * first child is past adapter position 0. In that case animateScroll starts nothing and only
     * cancels a running animation, so the list flings alone. Every other fling snaps the head with
     * a duration based on scrollY. The return value asks the child to skip its own fling unless
     * the head is already fully collapsed.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        boolean enableScroll = false;
        boolean scrollYGreaterZero = false;
        if (target instanceof RecyclerView) {
            if (velocityY < 0) {
                RecyclerView recyclerView = (RecyclerView) target;
                int position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                if (position > 0) {
                    enableScroll = true;
                }
            }
        }
        if (!enableScroll) {
            animateScroll(velocityY, computeFlingDuration(0), enableScroll);
        } else {
            animateScroll(velocityY, computeFlingDuration(velocityY), enableScroll);
        }
        scrollYGreaterZero = headHeight != getScrollY();
        return scrollYGreaterZero;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        } else {
            return false;
        }
    }

    /*
     *实现惯性滑动
     */
    private void animateScroll(float velocityY, final int duration, boolean shouldDispatch) {
        // Non-negative velocity animates scrollY up to the head height, collapsing the head, so a
        // zero velocity also collapses. Negative velocity animates back to 0 unless shouldDispatch
        // is set. The duration is capped at 600 ms.
        final int currentY = getScrollY();
        final int headViewHeight = headView.getHeight();
        if (scrollAnimator == null) {
            scrollAnimator = new ValueAnimator();
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object value = animation.getAnimatedValue();
                    if (value instanceof Integer) {
                        // The value passes through the overridden scrollTo, which keeps it within
                        // 0..headHeight.
                        scrollTo(0, (int) animation.getAnimatedValue());
                    }
                }
            });
        } else {
            scrollAnimator.cancel();
        }
        scrollAnimator.setDuration(Math.min(duration, 600));
        if (velocityY >= 0) {
            scrollAnimator.setIntValues(currentY, headViewHeight);
            scrollAnimator.start();
        } else {
            if (!shouldDispatch) {
                scrollAnimator.setIntValues(currentY, 0);
                scrollAnimator.start();
            }
        }
    }

    /**
     * Every scroll path (scrollBy, the animator, the scroller, scrollToContent) lands here and is
     * clamped to 0..headHeight. Before the first measure headHeight is 0, so the layout stays at
     * 0. The super call is skipped when nothing changes.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (y < 0) {
            y = 0;
        }
        if (y > headHeight) {
            y = headHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    public void setFragmentKey(long key) {
        this.fragmentKey = key;
    }

    //加载更多回答列表
    public void moreList(Question question) {
        // Only entries of type 1 become request items, with their data JSON parsed as Answer; a
        // missing qid becomes 0 and a missing aid becomes -1. A null question or an empty answer
        // list does nothing, so no empty-detail callback is fired from here.
        if (question != null) {
            long qid = 0;
            if (question.getQid() != null) {
                qid = question.getQid();
            }
            List<ContentData> list = question.getAnswerList();
            if (list != null && !list.isEmpty()) {
                List<AnswerRequestItem> requestItemList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    ContentData item = list.get(i);
                    if (item != null && item.getType() != null && item.getType() == 1) {
                        Answer answer = GsonUtil.createGson().fromJson(item.getData(), Answer.class);
                        if (answer != null) {
                            long aid = -1;
                            if (answer.getAid() != null) {
                                aid = answer.getAid();
                            }
                            AnswerRequestItem requestItem = new AnswerRequestItem(qid, aid);
                            requestItemList.add(requestItem);
                        }
                    }
                }
                IDeaMgr ideaMgr = IDeaMgr.getInstance();
                // New items are appended to the shared cache, and the whole cached list is passed
                // to updateList, so the pager holds every answer gathered so far.
                ideaMgr.addAnswerRequestItem(fragmentKey, requestItemList);
                List<AnswerRequestItem> itemList = ideaMgr.getAnswerRequestItems(fragmentKey);
                updateList(itemList);
            }
        }
    }

    @Override
    public void computeScroll() {
        // While the OverScroller is still running, each frame moves to its clamped position and
        // invalidates to request the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headView = findViewById(R.id.head_view);
        // Head clicks are forwarded to the outer listener, which is checked at click time, so it
        // may be set after inflation.
        headView.setHeadViewClickListener(new AnswerDetailHeadView.OnHeadViewClickListener() {
            @Override
            public void onLetMeAnswerClick(String qidText, String letMeAnswerText) {
                if (headViewClickListener != null) {
                    headViewClickListener.onLetMeAnswerClick(qidText, letMeAnswerText);
                }
            }

            @Override
            public void onTitleClick() {
                if (headViewClickListener != null) {
                    headViewClickListener.onTitleClick();
                }
            }
        });
        viewPager = findViewById(R.id.viewpager);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (pageAdapter != null) {
                    // With 10 pages, selecting page 8 or 9 triggers a prefetch. Only one request
                    // runs at a time, because requestId must be 0, and only while IDeaMgr reports
                    // more answers.
                    if (position >= pageAdapter.getCount() - 2) {
                        IDeaMgr ideaMgr = IDeaMgr.getInstance();
                        if (NestedLinearLayout.this.requestId == 0 && ideaMgr.isAnswerListHasMore()) {
                            NestedLinearLayout.this.requestId = ideaMgr.requestQuestionDetail(qid);
                        }
                    }
                    try {
                        if (currentPosition >= 0) {
                            // Logs a Slide event carrying the newly selected page's track info,
                            // which is null if its detail has not arrived yet.
                            String logInfo = logTrackInfos.get(currentPosition);
                            AliAnalytics.logParentingV3(pageNameWithId, "Slide", logInfo, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Resets the newly selected page's content to its top.
                    pageAdapter.currentPageScrollToTop(currentPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        messageListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies without a requestId read as 0 and are dropped. A matching reply clears
                // requestId before it is handled, so a later prefetch can start even when arg1 is
                // not 0 and nothing is added.
                int reqId = msg.getData().getInt("requestId", 0);
                if (reqId == 0) {
                    return;
                }

                if (reqId == NestedLinearLayout.this.requestId) {
                    NestedLinearLayout.this.requestId = 0;
                    if (msg.arg1 == 0) {
                        QuestionRes res = (QuestionRes) msg.obj;
                        if (res != null) {
                            moreList(res.getQuestion());
                        }
                    }
                }
            }
        };
        // Registration runs once per inflation, while removal runs on every detach in
        // onDetachedFromWindow.
        DWMessageLoopMgr.getMessageLooper().registerReceiver("/idea/question/detail/get", messageListener);
    }

    //在删除和回答列表相关的item后，需要做相应处理
    public void deleteAnswer(long qid, long aid) {
        // The first item matching both qid and aid is flagged as deleted instead of removed, so
        // page positions and currentPosition stay valid. The adapter is notified only when a match
        // is found.
        boolean hasChange = false;
        if (answerRequestItems != null) {
            for (int i = 0; i < answerRequestItems.size(); i++) {
                AnswerRequestItem requestItem = answerRequestItems.get(i);
                if (requestItem != null) {
                    if (requestItem.qid == qid && requestItem.aid == aid) {
                        hasChange = true;
                        requestItem.isDeleted = true;
                        break;
                    }
                }
            }
        }
        if (answerRequestItems != null && hasChange && pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
    }

    public void updateList(List<AnswerRequestItem> items) {
        // A non-empty list replaces the contents of answerRequestItems. The first such call builds
        // the adapter from parentFragment's child fragment manager, so setParentFragment must come
        // first. A null or empty list reports onGetDetail(-1, null, false, -1, -1, null) to the
        // outer listener.
        if (items != null && !items.isEmpty()) {
            if (answerRequestItems == null) {
                answerRequestItems = new ArrayList<>();
            } else {
                answerRequestItems.clear();
            }
            answerRequestItems.addAll(items);
            if (pageAdapter == null) {
                pageAdapter = new AnswerDetailContentPageAdapter(parentFragment.getChildFragmentManager());
                pageAdapter.setListener(new OnDetailGetListener() {
                    @Override
                    public void onGetDetail(int position, Question question, boolean needScrollToComment, int from, int commentFrom, Answer answer) {
                        if (question != null) {
                            // setHeadInfo must run before setAnswerButton, because it computes the
                            // isOwnQuestion flag that setAnswerButton reads.
                            setHeadInfo(question);
                            setAnswerButton(answer);
                            if (detailGetListener != null) {
                                detailGetListener.onGetDetail(position, question, needScrollToComment, from, commentFrom, answer);
                            }
                        }
                        if (answer != null) {
                            // Stored by page position so that onPageSelected can attach this info
                            // to its Slide log.
                            logTrackInfos.put(position, answer.getLogTrackInfo());
                        }
                    }

                    //显示点赞和评论的布局
                    @Override
                    public void showBottomBar(boolean canLike, boolean canComment) {
                        if (detailGetListener != null) {
                            detailGetListener.showBottomBar(canLike, canComment);
                        }
                    }
                });
                pageAdapter.addItems(answerRequestItems);
                viewPager.setAdapter(pageAdapter);
            } else {
                pageAdapter.addItems(answerRequestItems);
                pageAdapter.notifyDataSetChanged();
            }
        } else {
            if (detailGetListener != null) {
                detailGetListener.onGetDetail(-1, null, false, -1, -1, null);
            }
        }
    }

    public void setHeadInfo(Question question) {
        if (headView != null) {
            // When headView is null, neither the head nor isOwnQuestion is updated; a question
            // without a uid counts as not the user's own.
            headView.setInfo(question);

            if (question != null && question.getUid() != null) {
                if (UserDataMgr.getInstance().getUID() == question.getUid().longValue()) {
                    isOwnQuestion = true;
                } else {
                    isOwnQuestion = false;
                }
            } else {
                isOwnQuestion = false;
            }
        }
    }


    private void setAnswerButton(Answer answer) {
        if (isOwnQuestion) {
            //如果是自己提出来问题，那么就不显示我来回答
            headView.hideAnswerButton();
        } else {
            //如果不是自己提出来的问题，如果该问题的回答是自己的，那么就不显示我来回答，而且认为这个应该是多答,
            //如果不是自己回答的，就显示我来回答
            if (answer != null && answer.getUid() != null && headView != null) {
                // When answer or its uid is null, or the list is empty, the button is left in
                // whatever state it already had.
                if (UserDataMgr.getInstance().getUID() == answer.getUid()) {
                    if (answerRequestItems != null) {
                        if (answerRequestItems.size() == 1) {
                            headView.hideAnswerButton();
                        } else if (answerRequestItems.size() > 1) {
                            headView.showAnswerButton();
                        }
                    }
                } else {
                    headView.showAnswerButton();
                }
            }
        }
    }

    public void showAnswerBtn() {
        if (headView != null) {
            headView.showAnswerButton();
        }
    }

    public void hideAnswerBtn() {
        if (headView != null) {
            headView.hideAnswerButton();
        }
    }

    public void setCurrentItem(AnswerRequestItem requestItem) {
        if (requestItem == null) {
            return;
        }
        // Jumps to the first item with the same aid and qid. currentPosition is also set directly,
        // not only through onPageSelected. When there is no match, the pager is left unchanged.
        if (answerRequestItems != null && !answerRequestItems.isEmpty() && viewPager != null) {
            int position = -1;
            for (int i = 0; i < answerRequestItems.size(); i++) {
                AnswerRequestItem item = answerRequestItems.get(i);
                if (item != null) {
                    if (item.aid == requestItem.aid && item.qid == requestItem.qid) {
                        position = i;
                        break;
                    }
                }
            }
            if (position >= 0 && position < answerRequestItems.size()) {
                viewPager.setCurrentItem(position);
                currentPosition = position;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops reply handling once the view leaves the window.
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver(messageListener);
    }

    public boolean scrollToPreAnswer() {
        // Returns true only when a move was requested, so it is false on the first page or before
        // any page is selected.
        if (viewPager != null && currentPosition > 0) {
            viewPager.setCurrentItem(currentPosition - 1, true);
            return true;
        }
        return false;
    }

    public boolean scrollToNextAnswer() {
        // With 5 items it moves only while currentPosition is below 4. From -1 it moves to page 0.
        if (answerRequestItems != null && viewPager != null && currentPosition < answerRequestItems.size() - 1) {
            viewPager.setCurrentItem(currentPosition + 1, true);
            return true;
        }
        return false;
    }

    public int getItemCount() {
        return answerRequestItems == null ? 0 : answerRequestItems.size();
    }

    public void scrollToContent() {
        // Hides the head completely; the value is clamped by scrollTo.
        scrollTo(0, headHeight);
    }

    public void setPageNameWithId(String pageNameWithId) {
        // Used as the page name for the Slide analytics event in onPageSelected.
        this.pageNameWithId = pageNameWithId;
    }

    public String getPageNameWithId() {
        return pageNameWithId;
    }
}
