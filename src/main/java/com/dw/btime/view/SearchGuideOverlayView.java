/*
 * Shows an overlay that points the user to a search entry. The constructors inflate nothing, so
 * initView must be called before the overlay is useful. Type 2 inflates the plain search layout
 * and any other type the layout with a camera, and the right circle is looked up only in the
 * camera layout. Every view that is found gets the same handler: a tap on the search circle calls
 * onSearchClick, and a tap on any other hooked view calls onEmptyClick. The top view's height is
 * set to the status bar height on Lollipop and later, and to zero before that.
 */
package com.dw.btime.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;

public class SearchGuideOverlayView extends RelativeLayout {
    /**
     * All of these fields stay null until initView runs.
     */
    private View leftCircle;
    private View rightCircle;
    private ImageView circleSearch;
    private RelativeLayout bottomLayout;
    private View topView;
    private View bottomRightView;


    public interface OnSearchClickListener {
        void onSearchClick();
        void onEmptyClick();
    }

    public SearchGuideOverlayView(Context context) {
        this(context, null);
    }

    public SearchGuideOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchGuideOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(int type, OnSearchClickListener listener) {
        View rootView;
        if (type == 2) {
            rootView = LayoutInflater.from(getContext())
                    .inflate(R.layout.guide_search, this, true);
        } else {
            rootView = LayoutInflater.from(getContext())
                    .inflate(R.layout.guide_search_with_camera, this, true);
            // For type 2, rightCircle stays null, and setClickListenerByView skips null views.
            rightCircle = rootView.findViewById(R.id.iv_circle_right);
        }

        circleSearch = rootView.findViewById(R.id.iv_guide_search_circle);
        leftCircle = rootView.findViewById(R.id.iv_circle_left);
        bottomLayout = rootView.findViewById(R.id.rl_bottom);
        topView = rootView.findViewById(R.id.iv_top);
        bottomRightView = rootView.findViewById(R.id.iv_bottom_right);

        // This runs before the listeners are attached and dereferences topView, so both layouts
        // must contain iv_top.
        adjustTopViewHeight();
        setClickListenerByView(circleSearch,listener);
        setClickListenerByView(leftCircle,listener);
        setClickListenerByView(rightCircle,listener);
        setClickListenerByView(bottomLayout,listener);
        setClickListenerByView(topView,listener);
        setClickListenerByView(bottomRightView,listener);

    }

    private void adjustTopViewHeight() {
        int topViewHeight;
        int statusBarHeight = BTScreenUtils.getStatusBarHeight(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topViewHeight = statusBarHeight;
        } else {
            topViewHeight = 0;
        }

        RelativeLayout.LayoutParams l = (LayoutParams) topView.getLayoutParams();
        // Only the height is replaced; the rest of the existing layout params is kept.
        l.height = topViewHeight;
        topView.setLayoutParams(l);
    }

    public void setClickListenerByView(View view, final OnSearchClickListener listener) {
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The handler tells views apart by comparing them with the circleSearch
                        // field, so every view except the search circle counts as an empty-area
                        // tap.
                        if (v.equals(circleSearch)) {
                            listener.onSearchClick();
                        } else {
                            listener.onEmptyClick();
                        }
                    }
                }
            });
        }
    }
}
