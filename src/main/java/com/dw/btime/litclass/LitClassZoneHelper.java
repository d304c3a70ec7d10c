/*
 * Shows first-use guide overlays over an activity, one page at a time. Each setup method first
 * checks that the activity is alive and has no floating window shown, then calls resetGuides,
 * queues its pages in guidePages and calls callNext. callNext shows page 0 through a new
 * Controller registered with BTFloatingWindowHelper, swaps each later page into the same
 * controller, and past the last page calls showNext on the controller and clears the queue. One
 * shared instance holds this state, and the activity is held only through a WeakReference.
 */
package com.dw.btime.litclass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.dw.btime.CommonUI;
import com.dw.btime.MainTabConfig;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.config.overlay.BTOverlay;
import com.dw.btime.config.overlay.BTOverlayPage;
import com.dw.btime.config.overlay.Builder;
import com.dw.btime.config.overlay.Controller;
import com.dw.btime.config.overlay.OnLayoutInflatedListener;
import com.dw.btime.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LitClassZoneHelper {

    /**
     * Created lazily on the first getInstance call and reused afterwards, so guide state carries
     * over between callers.
     */
    private static LitClassZoneHelper instance;
    private Controller controller = null;
    private List<BTOverlayPage> guidePages = null;
    /**
     * Index of the page now shown; -1 means no page is shown yet or the sequence has ended.
     */
    private int guideIndex = -1;
    private WeakReference<FragmentActivity> activityRef;

    protected LitClassZoneHelper() {
    }

    public static LitClassZoneHelper getInstance() {
        if (instance == null) {
            instance = new LitClassZoneHelper();
        }

        return instance;
    }

    private boolean isActivityGone(Activity activity) {
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * Advances one page and returns true while a page slot exists. Example with two queued pages:
     * the first call (index 0) builds the controller, the second (index 1) reuses it, and the
     * third (index 2) ends the sequence and returns false. It also returns false before any setup.
     * A null page returns true without showing anything, but the index still advances.
     */
    public boolean callNext() {

        if (guidePages == null) {
            return false;
        }

        if (activityRef == null) {
            return false;
        }

        guideIndex++;
        if (guideIndex < 0 || guideIndex >= guidePages.size()) {
            if (controller != null) {
                controller.showNext();
            }
            // Ending resets the index, empties the queue and turns off
            // MainTabConfig.forceCreateInviteTip, so later calls return false until a new setup
            // runs.
            guideIndex = -1;
            guidePages.clear();
            MainTabConfig.forceCreateInviteTip = false;
            return false;
        } else {
            BTOverlayPage page = guidePages.get(guideIndex);

            if (page == null) {
                return true;
            }

            // A new controller is built for the first page, or when none exists yet. It is
            // attached to the activity's floating-window path so BTFloatingWindowHelper can track
            // it.
            if (guideIndex == 0 || controller == null) {
                Builder builder = BTOverlay.with(activityRef.get());
                builder.clearGuidePage();
                builder.addGuidePage(page);
                controller = builder.prepareController();
                IFloatingWindowPathListener pathListener =
                        FloatingWindowPathHelper.getFloatingWindowPathListener(activityRef.get());
                String path = pathListener != null ? pathListener.getPageWithIdPath() : null;
                BTFloatingWindowHelper.singleton().showFloatingWindow(activityRef.get(),
                        controller, pathListener, path);
            } else {
                // Later pages reuse the live controller, swapping its single page instead of
                // stacking a new overlay.
                controller.clearGuidePage();
                controller.addGuidePage(page);
                controller.show();
            }
            return true;
        }
    }

    /**
     * Empties the queue and calls showNext on any existing controller before a new guide starts.
     * The controller field is kept, but guideIndex -1 makes the next callNext build a fresh one at
     * index 0.
     */
    private void resetGuides(FragmentActivity activity) {

        if (guidePages == null) {
            guidePages = new ArrayList<>();
        } else {
            guidePages.clear();
        }

        if (controller != null) {
            controller.showNext();
        }

        activityRef = new WeakReference<>(activity);
        guideIndex = -1;
    }


    public void setupCompleteLitClassShipInfoGuide(final FragmentActivity activity, final long classId) {

        // No guide when Utils.isOperator() is true, when the activity is destroyed or finishing,
        // or when it already shows a floating window.
        if (Utils.isOperator()) {
            return;
        }

        if (isActivityGone(activity)) {
            return;
        }

        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }

        resetGuides(activity);

        // This guide has one page, so callNext shows it and the next call ends the sequence.
        guidePages.add(buildRelationshipGuide(activity, classId));
        callNext();
    }


    private BTOverlayPage buildRelationshipGuide(final FragmentActivity activity, final long classId) {
        return BTOverlayPage.newInstance().setLayoutRes(R.layout.lit_class_complete_relationship_guide)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps beside the confirm button stop at the overlay.
                            }
                        });
                        ImageView btnConfirm = view.findViewById(R.id.btn_confirm);
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The result of the ship screen goes to the host activity under
                                // REQUEST_CODE_TO_LIT_CLASS_COMPLETE_SHIP. This button does not
                                // advance or close the guide itself.
                                Intent intent = new Intent(activity, LitClassCompleteShipActivity.class);
                                intent.putExtra("id", classId);
                                activity.startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_COMPLETE_SHIP);
                            }
                        });
                    }
                });
    }


    /**
     * 班级首页新手引导
     *
     * @param isParent 是否是家长身份
     * @param listener1 引导页1的触摸事件监听
     * @param listener2 引导页2的触摸事件监听
     */
    public void setupClassGuide(FragmentActivity activity, boolean singleGuide, boolean isParent, View.OnTouchListener listener1, View.OnTouchListener listener2) {
        if (isActivityGone(activity)) {
            return;
        }

        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        resetGuides(activity);

        guidePages.add(buildClassGuide1(isParent, listener1));

        // With singleGuide only page 1 is queued. Otherwise class_guide_3 follows it with
        // listener2. The overlays attach the caller's touch listeners to their roots, so any
        // advance to a next page comes from those listeners.
        if (!singleGuide) {
            guidePages.add(buildClassGuide3(isParent, listener2));
        }

        callNext();
    }

    private BTOverlayPage buildClassGuide1(final boolean isParent, final View.OnTouchListener listener) {
        return BTOverlayPage.newInstance().setLayoutRes(R.layout.class_guide_1)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        view.setOnTouchListener(listener);
                        ImageView iv = view.findViewById(R.id.class_guide_img1);
                        if (isParent) {
                            iv.setImageResource(R.drawable.ic_lit_parent_img1);
                        } else {
                            iv.setImageResource(R.drawable.ic_lit_teacher_img1);
                        }
                        // Only the first class guide gets the status-bar offset applied.
                        applyStatusBarPadding(view);
                    }
                });
    }

    private BTOverlayPage buildClassGuide3(final boolean isParent, final View.OnTouchListener listener) {
        return BTOverlayPage.newInstance().setLayoutRes(R.layout.class_guide_3)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        ImageView iv = view.findViewById(R.id.class_guide_img3);
                        if (isParent) {
                            iv.setImageResource(R.drawable.ic_lit_parent_img3);
                        } else {
                            iv.setImageResource(R.drawable.ic_lit_teacher_img3);
                        }
                        view.setOnTouchListener(listener);
                    }
                });
    }

    private void applyStatusBarPadding(View view) {
        ImageView topLi = view.findViewById(R.id.top_lollipop);
        if (topLi != null) {
            // Assumes top_lollipop sits in a RelativeLayout. Its height becomes the status-bar
            // height plus 2dp; for example, a 72px status bar on a screen where dp2px gives 6px
            // for 2dp yields 78px.
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) topLi.getLayoutParams();
            int topHeight = BTScreenUtils.getStatusBarHeight(view.getContext()) + BTScreenUtils.dp2px(view.getContext(), 2.0f);
            if (llp == null) {
                llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight);
            } else {
                llp.height = topHeight;
            }
            topLi.setLayoutParams(llp);
            // The spacer becomes visible only after it is sized, and is left as laid out when the
            // layout lacks it.
            topLi.setVisibility(View.VISIBLE);
        }
    }
}
