/*
 * Draws an empty book page: a page-shaped background image centred in the frame, with a container
 * the size of the page content area on top of it that shows a centred no-content message. Sizes
 * come from the shared static values in BBBookMakeEngine, read when init() runs. The fixed-height
 * flag picks both the background drawable and how the background is measured. The constructors add
 * no children, so init() must be called after construction before anything appears.
 */
package com.dw.btime.bbbook;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;

public class BookPageEmptyView extends FrameLayout {
    private FrameLayout emptyContainer;
    public BookPageEmptyView(Context context) {
        this(context, null);
    }

    public BookPageEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookPageEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call adds another background, container and label to this frame, so it is meant to run
     * once per view.
     */
    public void init(){
        Context context = getContext();
        int webWidth, webHeight;

        ImageView bgImg = new ImageView(context);
        int padding = 0;
        int screenWidth = BTScreenUtils.getScreenWidth(context);
        int webViewWidth, webViewHeight;
        if (BBBookMakeEngine.mFixHeight) {
            bgImg.setBackgroundResource(R.drawable.bg_book_page_fix_height);
            webViewHeight = BBBookMakeEngine.mPageContentHeight + BTScreenUtils.dp2px(context, 20) * 2;
            padding = BTScreenUtils.dp2px(context, 20);
            webWidth = BBBookMakeEngine.mPageContentWidth;
            webHeight = BBBookMakeEngine.mPageContentHeight;
            // In fixed-height mode the background is the content area grown by 20 dp on every
            // side, and screenWidth is replaced so the width follows the content rather than the
            // screen.
            screenWidth = webWidth + padding * 2;
        } else {
            bgImg.setBackgroundResource(R.drawable.bg_book_page);
            webViewWidth = screenWidth - BTScreenUtils.dp2px(context, 12) * 2;
            // page height/width ratio
            webViewHeight = (int) (webViewWidth * 1.4187644F);
            // Example at density 3 on a 1080 px screen: width 1080 - 72 = 1008, height (int)(1008
            // * 1.4187644) = 1430, then 1430 + 2 * 180 = 1790 px, while the background stays
            // screen-wide.
            padding = (BTScreenUtils.dp2px(context, 60));
            webViewHeight = webViewHeight + padding * 2;
            webWidth = BBBookMakeEngine.mPageContentWidth;
            webHeight = BBBookMakeEngine.mPageContentHeight;
        }
        LayoutParams bgParams = new LayoutParams(screenWidth, webViewHeight);
        bgParams.gravity = Gravity.CENTER;
        addView(bgImg, bgParams);

        emptyContainer = new FrameLayout(context);
        LayoutParams params = new LayoutParams(webWidth, webHeight);
        params.gravity = Gravity.CENTER;
        addView(emptyContainer, params);

        TextView emptyView = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        emptyView.setTextColor(context.getResources().getColor(R.color.text_assist));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.no_print_content);
        textParams.gravity = Gravity.CENTER;
        emptyContainer.addView(emptyView, textParams);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Shortening the bottom edge before FrameLayout positions its children moves every centred
        // child up by half that amount: 10 dp in fixed-height mode and 20 dp otherwise.
        bottom = bottom - (BBBookMakeEngine.mFixHeight ? BTScreenUtils.dp2px(getContext(), 20) : BTScreenUtils.dp2px(getContext(), 40));
        super.onLayout(changed, left, top, right, bottom);
    }
}
