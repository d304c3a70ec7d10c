/*
 * A LinearLayout inflated from XML that finds a PgntTopicAdLRView child once inflation finishes
 * and forwards work to it. It passes on ad data, the close-button listener and the thumbnail, and
 * exposes the child's image view. adView is only set in onFinishInflate, so each forwarding method
 * needs inflation to have completed.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPromItem;

public class CommunityAdHorizontalView extends LinearLayout {

    private PgntTopicAdLRView adView;

    public CommunityAdHorizontalView(Context context) {
        super(context);
    }

    public CommunityAdHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityAdHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        adView = findViewById(R.id.topic_ad_lr_view_community);
        // Each padding value is converted from dp to pixels for the current screen density before
        // it is passed on.
        adView.setAllPadding(BTScreenUtils.dp2px(getContext(),16),
                BTScreenUtils.dp2px(getContext(), 14),
                BTScreenUtils.dp2px(getContext(),16),
                BTScreenUtils.dp2px(getContext(),16));
    }

    public void setInfo(CommunityPromItem item) {
        // Null items are ignored. The top divider is switched off before each setInfo call.
        if (item != null) {
            adView.setNeedTopDivider(false);
            adView.setInfo(item);
        }
    }

    public void setOnCloseBtnClick(View.OnClickListener listener) {
        adView.setOnCloseBtnClick(listener);
    }

    public void setThumb(Drawable drawable) {
        adView.setThumb(drawable);
    }

    public ImageView getImageView() {
        return adView.getPicImg();
    }

}
