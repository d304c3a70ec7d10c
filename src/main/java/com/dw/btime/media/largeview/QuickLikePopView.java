/*
 * A popup bar with four reaction buttons shown above an anchor view. The content is inflated and
 * measured once in the constructor. showAsDropDown places the window from the anchor's screen
 * position, plays the entry animations and moves the arrow under the anchor. A tap maps the button
 * to a numeric type, passes it to OnItemClickListener and dismisses the popup.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;

public class QuickLikePopView extends PopupWindow implements View.OnClickListener {
    private Context context;
    private ImageButton amazeButton;
    private ImageButton happyButton;
    private ImageButton budButton;
    private ImageButton likeButton;
    private OnItemClickListener listener;
    private View arrowView;
    private int popWidth;
    private int popHeight;
    /**向左的距离 */
    private int arrowLeftMargin = 0;

    public QuickLikePopView(Context context, OnItemClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    /**
     * Despite the name, the window is placed above the anchor: x is the anchor's left edge minus
     * half the popup width, and y is the anchor's top minus the popup height and 6dp. The arrow's
     * left margin is half the popup width plus two fifths of the anchor width. For example, with
     * popWidth 400 and an anchor at x 300 and width 100, the window starts at 100 and the arrow
     * sits at 340, which is 40px into the anchor. The arrow is laid out again only when its margin
     * changes.
     */
    @Override
    public void showAsDropDown(View base) {
        int margin = BTScreenUtils.dp2px(context, 6);
        int[] xy = new int[2];
        base.getLocationOnScreen(xy);
        int x = xy[0] - popWidth / 2;
        int y = xy[1] - popHeight - margin;
        showAtLocation(base, Gravity.NO_GRAVITY, x, y);
        getContentView().startAnimation(AnimationUtils.loadAnimation(context, R.anim.baby_dynamic_oper_bar_show_animate));
        startButtonAnimations();
        int leftMargin = popWidth / 2 + base.getWidth() * 2 / 5;
        if (arrowLeftMargin != leftMargin) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) arrowView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            layoutParams.leftMargin = leftMargin;
            arrowView.setLayoutParams(layoutParams);
            arrowLeftMargin = leftMargin;
        }
    }

    @Override
    public void onClick(View view) {
        int type;
        // Buttons map to types 1, 2, 5 and 4, and any other id gives 9999. The listener runs
        // before the popup dismisses.
        switch (view.getId()) {
            case R.id.btn_bud:
                type = 1;
                break;
            case R.id.btn_like:
                type = 2;
                break;
            case R.id.btn_amaze:
                type = 5;
                break;
            case R.id.btn_happy:
                type = 4;
                break;
            default:
                type = 9999;
                break;

        }
        if (listener != null) {
            listener.onItemClick(type);
        }
        dismiss();
    }

    private void initViews() {
        // Measured with an unspecified spec to get the bar's natural width, while the height comes
        // from a dimension resource rather than from measuring.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_baby_dynamic_oper_bar, null, false);
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popWidth = rootView.getMeasuredWidth();
        popHeight = rootView.getResources().getDimensionPixelOffset(R.dimen.baby_dynamic_oper_bar_height);
        setContentView(rootView);
        setWidth(popWidth);
        setHeight(popHeight);
        // The transparent background together with outside-touchable lets a touch outside the
        // popup dismiss it, and animation style 0 turns off the window animation, because
        // showAsDropDown animates the content itself.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(0);
        amazeButton = rootView.findViewById(R.id.btn_amaze);
        happyButton = rootView.findViewById(R.id.btn_happy);
        budButton = rootView.findViewById(R.id.btn_bud);
        likeButton = rootView.findViewById(R.id.btn_like);
        amazeButton.setOnClickListener(this);
        happyButton.setOnClickListener(this);
        budButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        arrowView = rootView.findViewById(R.id.iv_oper_arrow);
    }

    /**
     * Each button's animation is cleared before it starts, so every show replays all four from the
     * beginning. Any button missing from the layout is skipped.
     */
    private void startButtonAnimations() {
        if (amazeButton != null) {
            amazeButton.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.timeline_lol_anim);
            amazeButton.startAnimation(animation);
        }
        if (happyButton != null) {
            happyButton.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.timeline_happy_anim);
            happyButton.startAnimation(animation);
        }
        if (budButton != null) {
            budButton.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.timeline_bud_anim);
            budButton.startAnimation(animation);
        }
        if (likeButton != null) {
            likeButton.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.timeline_like_anim);
            likeButton.startAnimation(animation);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int likeType);
    }

}
