/*
 * A frame that inflates the book loading layout into itself, lays out its children 40dp shorter at
 * the bottom, and can size its inner content to the engine's page content size.
 */
package com.dw.btime.bbbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dw.btime.R;
import com.dw.core.utils.ScreenUtils;

public class BookLoadingView extends FrameLayout {

    private FrameLayout contentView;

    public BookLoadingView(Context context) {
        this(context, null);
    }

    public BookLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.view_book_loading, this, true);
        contentView = (FrameLayout) findViewById(R.id.view_book_loading_content);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Moving the bottom edge up by 40dp converted to pixels keeps children above a 40dp strip
        // at the bottom.
        b -= ScreenUtils.dp2px(getContext(), 40);
        super.onLayout(changed, l, t, r, b);
    }

    public void reSize() {
        // Reads BBBookMakeEngine's static page size; callable only after onFinishInflate, because
        // contentView is null before that.
        LayoutParams lp = new LayoutParams(BBBookMakeEngine.mPageContentWidth, BBBookMakeEngine.mPageContentHeight);
        lp.gravity = Gravity.CENTER;
        contentView.setLayoutParams(lp);
    }
}
