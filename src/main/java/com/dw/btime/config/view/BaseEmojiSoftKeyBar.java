package com.dw.btime.config.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.R;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.core.utils.KeyBoardUtils;

/**
 * An input bar that switches between the soft keyboard and the emoji panel (ExpressionBar) below
 * its comment bar. Subclasses build the comment bar (initCommentBarView sets mCommentBar and the
 * emoji/keyboard toggle mEmojiKeyIv), wire it (initCommentBarListener) and draw the toggle icon
 * (setEmojiKeyIv). mIsEmojiShow: the emoji panel is the chosen input; mIsKeyBoardShow: the soft
 * keyboard is up (reported by SoftKeyInputHelper).
 */
public class BaseEmojiSoftKeyBar extends LinearLayout implements SoftKeyInputHelper.SoftKeyInputListener {

    protected View mCommentBar;
    protected View mEmojiKeyIv;
    protected ExpressionBar mExpression;
    protected boolean mIsEmojiShow;
    protected boolean mIsKeyBoardShow;
    private EditText boundEt;

    public BaseEmojiSoftKeyBar(Context context) {
        super(context);
        init();
    }

    public BaseEmojiSoftKeyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseEmojiSoftKeyBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        initCommentBarView();
        if (mCommentBar != null) {
            addView(mCommentBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addExpressionBar();
        initCommentBarListener();
        if (mEmojiKeyIv != null) {
            mEmojiKeyIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEmojiKeyIcon();
                }
            });
        }
        setEmojiKeyIv();
    }

    /** Builds mCommentBar and mEmojiKeyIv. */
    public void initCommentBarView() {
    }

    public void initCommentBarListener() {
    }

    /** Shows the keyboard icon while the emoji panel is the input, the emoji icon otherwise. */
    public void setEmojiKeyIv() {
    }

    /** The emoji panel (a grid of smileys and a delete key), hidden until chosen. */
    public void addExpressionBar() {
        if (mExpression != null) {
            return;
        }
        Context context = getContext();
        mExpression = new ExpressionBar(context, null);
        mExpression.setBackgroundColor(0xFFF5F5F5); // addnew.xml's panel backdrop: the page's rows don't show through
        RecyclerListView grid = new RecyclerListView(context);
        grid.setId(R.id.rv_expression);
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridParams.addRule(RelativeLayout.ABOVE, R.id.fl_delete); // as addnew.xml's panel: the smileys end above the delete key
        mExpression.addView(grid, gridParams);
        FrameLayout delete = new FrameLayout(context);
        delete.setId(R.id.fl_delete);
        delete.setBackgroundResource(R.drawable.ic_titlebar_chacha); // addnew.xml's delete picture
        int key = getResources().getDimensionPixelSize(R.dimen.expression_bar_bottom_height); // the 48 dp strip under the smileys
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(key, key);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mExpression.addView(delete, deleteParams);
        addView(mExpression, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // the bar is put together in code, so it finishes its own set-up as after an inflate
        mExpression.onFinishInflate();
        mExpression.setVisibility(GONE);
    }

    /** The field the emoji panel types into (from: the text limit kind of the caller). */
    public void bindEt(EditText et, int from) {
        boundEt = et;
        if (mExpression != null) {
            mExpression.bindEt(et, from);
        }
    }

    public View getCommentBar() {
        return mCommentBar;
    }

    public ExpressionBar getExpression() {
        return mExpression;
    }

    public void setExpressionVisible(boolean visible) {
        if (mExpression != null) {
            mExpression.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void onSoftKeyInputShow(int softKeyInputHeight) {
        mIsKeyBoardShow = true;
        // the keyboard took over: the emoji panel goes away
        if (mIsEmojiShow) {
            mIsEmojiShow = false;
            setExpressionVisible(false);
            setEmojiKeyIv();
        }
    }

    @Override
    public void onSoftKeyInputHide() {
        mIsKeyBoardShow = false;
    }

    /** true: the switch must not happen now (a subclass is busy, e.g. recording). */
    public boolean checkClickChangeBefore() {
        return false;
    }

    /** true: the other buttons must not act now. */
    public boolean checkClickOtherBefore() {
        return false;
    }

    /** Whether a subclass shows another panel below the bar. */
    public boolean isOtherBottomViewShow() {
        return false;
    }

    public boolean checkCurIsEmoji() {
        return mIsEmojiShow;
    }

    /** The toggle: from the emoji panel to the keyboard, or from the keyboard to the emoji panel. */
    public void onClickEmojiKeyIcon() {
        if (checkClickChangeBefore()) {
            return;
        }
        if (mIsEmojiShow) {
            onChangeShowSoftKey();
        } else {
            onChangeShowEmoji();
        }
    }

    public void onChangeShowEmoji() {
        mIsEmojiShow = true;
        if (boundEt != null) {
            boundEt.requestFocus(); // ExpressionBar types only into a focused field
            KeyBoardUtils.hideSoftKeyBoard(boundEt);
        }
        setExpressionVisible(true);
        setEmojiKeyIv();
    }

    public void onChangeShowSoftKey() {
        mIsEmojiShow = false;
        setExpressionVisible(false);
        if (boundEt != null) {
            boundEt.requestFocus();
            KeyBoardUtils.showSoftKeyBoard(boundEt);
        }
        setEmojiKeyIv();
    }
}
