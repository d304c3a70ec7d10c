/*
 * Shows a special book page: the same page background and centred content frame as the editable
 * page view, but the content is a MallImgPageView filled from an ImgPage by render(). Sizes are
 * read from the static BBBookMakeEngine values when the view is constructed. The fixed-height flag
 * picks the background drawable and how the background is measured.
 */
package com.dw.btime.bbbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.mall.view.MallImgPageView;

public class BookSpecialView extends FrameLayout {
    private MallImgPageView imgPageView;
    public BookSpecialView(Context context) {
        this(context, null);
    }

    public BookSpecialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookSpecialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int webViewWidth, webViewHeight;
        ImageView bgImg = new ImageView(context);
        int padding = 0;
        int screenWidth = BTScreenUtils.getScreenWidth(context);
        // Fixed-height mode sizes the background to the content area plus 20 dp per side;
        // otherwise it is screen-wide, with a height from the page ratio plus 60 dp above and
        // below.
        if (BBBookMakeEngine.mFixHeight) {
            bgImg.setBackgroundResource(R.drawable.bg_book_page_fix_height);
            webViewHeight = BBBookMakeEngine.mPageContentHeight + BTScreenUtils.dp2px(context, 20) * 2;
            padding = BTScreenUtils.dp2px(context, 20);
            screenWidth = BBBookMakeEngine.mPageContentWidth + padding * 2;
        } else {
            bgImg.setBackgroundResource(R.drawable.bg_book_page);
            webViewWidth = screenWidth - BTScreenUtils.dp2px(context, 12) * 2;
            // page height/width ratio
            webViewHeight = (int) (webViewWidth * 1.4187644F);
            padding = (BTScreenUtils.dp2px(context, 60));
            webViewHeight = webViewHeight + padding * 2;
        }
        LayoutParams bgParams = new LayoutParams(screenWidth, webViewHeight);
        bgParams.gravity = Gravity.CENTER;
        addView(bgImg, bgParams);

        imgPageView = new MallImgPageView(context);
        LayoutParams params = new LayoutParams(BBBookMakeEngine.mPageContentWidth, BBBookMakeEngine.mPageContentHeight);
        params.gravity = Gravity.CENTER;
        addView(imgPageView, params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Shortening the bottom edge moves the centred background and page view up by half the
        // amount, 10 dp in fixed-height mode and 20 dp otherwise.
        bottom = bottom - (BBBookMakeEngine.mFixHeight ? BTScreenUtils.dp2px(getContext(), 20) : BTScreenUtils.dp2px(getContext(), 40));
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 页面渲染
     * @param imgPage
     */
    public void render(ImgPage imgPage) {
        // The page view is drawn at the content size, the same width and height its layout params
        // use; the remaining arguments are passed as fixed values on every call.
        imgPageView.init(getContext(), imgPage, BBBookMakeEngine.mPageContentWidth, BBBookMakeEngine.mPageContentHeight,
                1.0f, 0,
                0, 10, MyApplication.mHandler, 1.0f, false, false);
    }
}
