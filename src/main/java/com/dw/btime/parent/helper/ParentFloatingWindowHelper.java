/*
 * Shows first-run guide overlays over parenting and pregnancy screens through the BTOverlay
 * controller and the shared floating-window helper. The community-tab and new-baby guides are
 * one-shot: each measures on-screen views, builds a single-page controller around a highlighted
 * rectangle and shows it at once. The pregnancy and force-birth guides go through a queue instead:
 * resetGuide empties overlayPages and records the activity, pages are appended in display order,
 * and callNext walks pageIndex through them, building a controller for page 0 and reusing it for
 * later pages. Because the helper is one shared instance, the queue, index and controller are
 * shared by every caller until clear or the end of the queue resets them.
 */
package com.dw.btime.parent.helper;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.overlay.BTOverlay;
import com.dw.btime.config.overlay.BTOverlayPage;
import com.dw.btime.config.overlay.Builder;
import com.dw.btime.config.overlay.Controller;
import com.dw.btime.config.overlay.HighLight;
import com.dw.btime.config.overlay.HighlightOptions;
import com.dw.btime.config.overlay.OnLayoutInflatedListener;
import com.dw.btime.config.view.TwoTabTitleLayout;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.NewPtBabyItem;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.pregnant.PregnantSp;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ParentFloatingWindowHelper {
    /**
     * Created lazily by getInstance; every caller shares the queue state below.
     */
    private static ParentFloatingWindowHelper instance;
    /**
     * Pages of the current multi-step guide in display order; null after clear, in which case
     * callNext does nothing and returns false.
     */
    private List<BTOverlayPage> overlayPages = null;
    /**
     * Held weakly so the shared helper does not keep a finished activity alive; callNext reads it
     * only when it builds the controller for the first page.
     */
    private WeakReference<FragmentActivity> activityRef;//获取activity
    /**
     * Index of the page now shown; -1 means none, so the first callNext moves it to 0.
     */
    private int pageIndex = -1;
    /**
     * Controller of the queued guide, created for page 0 and reused to swap in each later page.
     */
    private Controller controller = null;

    /**
     * Tags set on the pregnancy pages: TAG1 on the first page, TAG2 on the invite page and TAG3 on
     * the timeline page.
     */
    public static final String GUIDE_PGNT_TAG1 = "guide_pgnt_tag1";
    public static final String GUIDE_PGNT_TAG2 = "guide_pgnt_tag2";
    public static final String GUIDE_PGNT_TAG3 = "guide_pgnt_tag3";

    protected ParentFloatingWindowHelper() {
    }

    public static ParentFloatingWindowHelper getInstance() {
        if(instance == null) {
            instance = new ParentFloatingWindowHelper();
        }
        return instance;
    }

    /**
     * True for a null, destroyed or finishing activity; all four public setup methods return early
     * on it.
     */
    private boolean isActivityInvalid(FragmentActivity activity) {
        return null == activity
                || activity.isDestroyed()
                || activity.isFinishing();
    }

    /**
     * Prepares the queue for a new guide: reuses or creates the list, calls showNext on any
     * controller left from an earlier guide, remembers the activity and rewinds pageIndex to -1 so
     * the next callNext shows page 0. It must run before pages are added.
     */
    private void resetGuide(FragmentActivity activity) {
        if(overlayPages == null) {
            overlayPages = new ArrayList<>();
        } else {
            overlayPages.clear();
        }
        if (controller != null) {
            controller.showNext();
        }
        activityRef = new WeakReference<>(activity);
        pageIndex = -1;
    }

    /**
     * Advances to the next queued page and returns whether a step was taken. Past the end, for
     * example pageIndex 1 with two pages becoming 2, it calls showNext on the controller, rewinds
     * to -1, empties the queue and returns false. The invite and timeline pages call this on each
     * touch release.
     */
    public boolean callNext() {
        if(overlayPages == null) {
            return false;
        }
        ++pageIndex;
        
        if(pageIndex < 0 || pageIndex >= overlayPages.size()) {
            if(controller != null) {
                controller.showNext();
            }
            pageIndex = -1;
            overlayPages.clear();
            return false;
        }
        BTOverlayPage page = overlayPages.get(pageIndex);
        // A null entry shows nothing but still counts as a step, so true is returned and the next
        // call moves past it.
        if(page != null) {
            // Later pages replace the content of the controller already on screen instead of
            // opening another floating window.
            if(pageIndex != 0 && controller != null) {
                controller.clearGuidePage();
                controller.addGuidePage(page);
                controller.show();
            } else {
                // Page 0, or a later page with no controller yet, gets a fresh controller for the
                // recorded activity; it is handed with that activity's path listener and page id
                // to the floating-window helper, which displays it.
                Builder builder = BTOverlay.with(activityRef.get());
                builder.clearGuidePage();
                builder.addGuidePage(page);
                controller = builder.prepareController();
                IFloatingWindowPathListener floatingWindowPathListener = FloatingWindowPathHelper.getFloatingWindowPathListener(activityRef.get());
                String pageId = null;
                if (floatingWindowPathListener != null) {
                    pageId = floatingWindowPathListener.getPageWithIdPath();
                }
                BTFloatingWindowHelper.singleton().showFloatingWindow(activityRef.get(), controller, floatingWindowPathListener, pageId);
            }
        }
        return true;
    }

    /**
     * Drops the controller without calling showNext on it, and nulls the queue so callNext returns
     * false until resetGuide creates a new list.
     */
    public void clear() {
        if(controller != null) {
            controller = null;
        }
        if(overlayPages != null) {
            overlayPages.clear();
            overlayPages = null;
        }
        pageIndex = -1;
    }

    /**
     * Highlights the second tab of the title bar and forwards a tap on the highlight to
     * clickCallback. Nothing is shown if the activity is unusable, another floating window is up,
     * the layout is null, or the tab text has no screen position or size yet.
     */
    public void setupCommunityGuide(final FragmentActivity activity, TwoTabTitleLayout tabTitleLayout, final CommunityOptionLightClick clickCallback, IFloatingWindowPathListener floatingWindowPathListener) {
        if(isActivityInvalid(activity)) {
            return;
        }

        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }

        if (tabTitleLayout == null) {
            return;
        }
        int[] location = new int[2];
        int[] size = new int[2];
        TextView tv = tabTitleLayout.getTab2Tv();
        tv.getLocationOnScreen(location);
        // A (0,0) screen position is taken as a view that has not been placed yet.
        if (location[0] == 0 && location[1] == 0) {
            return;
        }
        size[0] = tv.getWidth();
        size[1] = tv.getHeight();
        if (size[0] == 0 || size[1] == 0) {
            return;
        }
        final int tabHeight = size[1];
        // The highlight is the tab text widened by 30dp and made 10dp shorter, centred on the
        // text. With 1dp = 2px, text at (100, 300) sized 80x60 gives w 140 and h 40, so left =
        // 100+40-70 = 70, top = 300+30-20 = 310, right 210, bottom 350.
        final int w = size[0] + ScreenUtils.dp2px(activity, 30);
        final int h = size[1] - ScreenUtils.dp2px(activity, 10);
        RectF rectF = new RectF();
        rectF.left = location[0] + size[0] / 2.0f - w / 2.0f;
        rectF.top = location[1] + size[1] / 2.0f - (float) h / 2.0f;
        rectF.right = rectF.left + (float) w;
        rectF.bottom = rectF.top + (float) h;

        HighlightOptions options = new HighlightOptions.Builder()
                .setHighlightClickCallback(new HighlightOptions.HighlightClickCallback() {
                    @Override
                    public void onHighlightClick(float x, float y) {
                        if (clickCallback != null) {
                            clickCallback.lightClick();
                        }
                    }
                })
                .build();


        // Sizes the overlay's top image to reach 8dp below the bottom of the tab text, using the
        // screen position captured above.
        OnLayoutInflatedListener inflatedListener = new OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(View view, Controller controller) {
                View v = view.findViewById(R.id.imv_overlay_top);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = location[1] + tabHeight + ScreenUtils.dp2px(activity, 8);
                v.setLayoutParams(params);
            }
        };

        // A corner radius of h/2 rounds the short ends into a pill, and the #AARRGGBB colour gives
        // a translucent black backdrop.
        Controller newController = BTOverlay.with(activity)
                .addGuidePage(BTOverlayPage.newInstance()
                        .addHighLight(rectF, HighLight.Shape.ROUND_RECTANGLE, h / 2, options)
                        .setBackgroundColor(Color.parseColor("#9E000000"))
                        .setLayoutRes(R.layout.view_tabs_parent_community_overlay)
                        .setOnLayoutInflatedListener(inflatedListener)
                )
                .prepareController();
        String pageId = null;
        if (floatingWindowPathListener != null) {
            pageId = floatingWindowPathListener.getPageWithIdPath();
        }
        BTFloatingWindowHelper.singleton().showFloatingWindow(activity, newController, floatingWindowPathListener, pageId);
    }

    //添加单个bb OR 多个bb 引导页
    public void setupSingleNewOverlay(final FragmentActivity activity, final RecyclerListView recyclerListView, final List<BaseItem> datas,
                                      final OptionLightClickCallback lightClickCallback,
                                      IFloatingWindowPathListener floatingWindowPathListener) {
        // Looks for the first non-null item with itemType 2 whose newBaby flag is set; if its row
        // is fully visible, that row is highlighted with a layout chosen by the item's isPregnant
        // flag.
        if(isActivityInvalid(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            // The overlay flags are cleared on this exit and on the not-visible exits below, but
            // not on the argument checks.
            clearOverlayFlags();
            return;
        }
        if (recyclerListView == null || recyclerListView.getLayoutManager() == null) {
            return;
        }
        if (ArrayUtils.isEmpty(datas)) {
            return;
        }
        //todo 目前只能用到线性布局
        if (!(recyclerListView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerListView.getLayoutManager();
        int newBabyPos =-1; //新的baby

        boolean isPregnant = false;
        // Items of type 2 are cast to NewPtBabyItem; the loop stops at the first new baby, so any
        // later ones are ignored.
        for (int i = 0; i < datas.size(); i++) {
            BaseItem item = datas.get(i);
            if (item != null) {
                if (item.itemType == 2) {
                    NewPtBabyItem babyItem = (NewPtBabyItem) item;
                    if (babyItem.newBaby) {
                        newBabyPos = i;
                        isPregnant = babyItem.isPregnant;
                        break;
                    }
                }
            }
        }
        if (newBabyPos == -1) {
            return;
        }
        // Only fully visible rows qualify, and a row partly scrolled off clears the flags. When no
        // row is fully visible both positions are -1, which excludes every index.
        int firstVisiblePos = manager.findFirstCompletelyVisibleItemPosition();
        int lastVisiblePos = manager.findLastCompletelyVisibleItemPosition();
        if (newBabyPos < firstVisiblePos || newBabyPos > lastVisiblePos) {
            clearOverlayFlags();
            return;
        }
        View itemView = manager.findViewByPosition(newBabyPos);
        if (itemView == null) {
            clearOverlayFlags();
            return;
        }
        final int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        float padding = BTScreenUtils.dp2px(LifeApplication.instance, 8);

        // The rect spans the row's full height and is inset 8dp on each side; a 1080px-wide row at
        // x 0 with 8dp = 24px gives left 24 and right 1056.
        final RectF rectF = new RectF(location[0] + padding, location[1], location[0] + itemView.getWidth() - padding, location[1] + itemView.getHeight());
        final int position = newBabyPos;

        HighlightOptions options = new HighlightOptions.Builder()
                .setHighlightClickCallback(new HighlightOptions.HighlightClickCallback() {
                    @Override
                    public void onHighlightClick(float x, float y) {
                        // Taps outside the row rect are ignored; inside it, the callback gets the
                        // index of the new-baby item in datas.
                        if (rectF.contains(x, y)) {
                            lightClickCallback.lightClick(position);
                        }
                    }
                })
                .build();

        // Makes the overlay's top frame as tall as the row's top screen offset, so the next child
        // of its LinearLayout begins level with the highlighted row.
        OnLayoutInflatedListener inflatedListener = new OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(View view, Controller controller) {
                FrameLayout fl = view.findViewById(R.id.fl_overlay);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = location[1];
                fl.setLayoutParams(params);
            }
        };

        // Uses a 6dp corner radius and the pregnancy layout when the new item is a pregnancy.
        Controller newController = BTOverlay.with(activity)
                .addGuidePage(BTOverlayPage.newInstance()
                        .addHighLight(rectF, HighLight.Shape.ROUND_RECTANGLE, BTScreenUtils.dp2px(LifeApplication.instance, 6), options)
                        .setLayoutRes(isPregnant ? R.layout.view_overlay_create_pgnt : R.layout.view_overlay_parent)
                        .setOnLayoutInflatedListener(inflatedListener)
                )
                .prepareController();
        String pageId = null;
        if (floatingWindowPathListener != null) {
            pageId = floatingWindowPathListener.getPageWithIdPath();
        }
        BTFloatingWindowHelper.singleton().showFloatingWindow(activity, newController, floatingWindowPathListener, pageId);
        clearOverlayFlags();
    }

    /**
     * Turns off both stored flags, the parenting single-to-multiple overlay and the pregnancy
     * create-baby overlay, whichever guide was wanted.
     */
    private void clearOverlayFlags() {//清除标志
        ParentSp.getInstance().setSingleToMultipleOverlay(false);
        PregnantSp.getInstance().setCreatePregnancyBabyOverlay(false);
    }

    /**
     * Queues up to three pages in fixed order: the first page always, the invite page only when
     * inviteHeight is above zero, and the timeline page only when showTimeline is set; callNext
     * then shows the first. With inviteHeight 0 and showTimeline true, two pages are queued, first
     * and timeline.
     */
    public void setupPgntGuide(final FragmentActivity activity, final PgntGuideParam pgntGuideParam) {
        if (pgntGuideParam == null) {
            return;
        }
        if (isActivityInvalid(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        //显示顺序需要加 1 2 3
        resetGuide(activity);
        BTOverlayPage guidePage1 = createPgntOneGuidePage(pgntGuideParam.headHeight,
                pgntGuideParam.timeType,
                pgntGuideParam.touchListenerPgnt1);
        overlayPages.add(guidePage1);
        if (pgntGuideParam.inviteHeight > 0) {
            BTOverlayPage guidePage3 = createPgntThreeGuidePage(pgntGuideParam.inviteHeight,
                    pgntGuideParam.isMom,
                    pgntGuideParam.inviteClickListener);
            overlayPages.add(guidePage3);
        }
        if (pgntGuideParam.showTimeline) {
            BTOverlayPage guidePage2 = createPgntSecondGuidePage(pgntGuideParam.timeType,
                    pgntGuideParam.timelineClickListener);
            overlayPages.add(guidePage2);
        }
        callNext();
    }

    /**
     * Builds the first pregnancy page: the top image is the status-bar height plus a fixed
     * dimension, the cover is headHeight tall, and the tip uses the late image for timeType 2 and
     * the default for any other value. Touches go to the caller's listener; this page does not
     * call callNext itself.
     */
    private BTOverlayPage createPgntOneGuidePage(final int headHeight, final int timeType,
                                                 final View.OnTouchListener touchListenerPgnt1) {
        BTOverlayPage guidePage1 = BTOverlayPage.newInstance().setLayoutRes(R.layout.guide_pgnt_one)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        ImageView ivTop = view.findViewById(R.id.iv_top);
                        ImageView ivTip = view.findViewById(R.id.iv_tip);
                        View rl_cover = view.findViewById(R.id.rl_cover);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivTop.getLayoutParams();
                        // Views without layout params get MATCH_PARENT by WRAP_CONTENT before the
                        // height is overwritten.
                        if (lp == null) {
                            lp = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        lp.height = BTScreenUtils.getStatusBarHeight(view.getContext())
                                + view.getContext().getResources().getDimensionPixelSize(R.dimen.parenting_guide1_top_height);
                        ivTop.setLayoutParams(lp);

                        RelativeLayout.LayoutParams coverLp = (RelativeLayout.LayoutParams) rl_cover.getLayoutParams();
                        if (coverLp == null) {
                            coverLp = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        coverLp.height = headHeight;
                        rl_cover.setLayoutParams(coverLp);

                        if (timeType == 2) {
                            //修改图片内容
                            ivTip.setImageResource(R.drawable.ic_pgnt_guide1_late_tip);
                        } else if (timeType == 1) {
                            ivTip.setImageResource(R.drawable.ic_pgnt_guide1);
                        } else {
                            ivTip.setImageResource(R.drawable.ic_pgnt_guide1);
                        }
                        view.setOnTouchListener(touchListenerPgnt1);
                    }
                });
        guidePage1.setTag(GUIDE_PGNT_TAG1);
        return guidePage1;
    }

    /**
     * Builds the invite page: the tip asks to invite dad when isMom is true and mom otherwise, the
     * invite image forwards clicks to inviteClickListener, and a touch release on the page
     * advances the queue.
     */
    private BTOverlayPage createPgntThreeGuidePage(final int inviteHeight, final boolean isMom,
                                                   final View.OnClickListener inviteClickListener) {
        BTOverlayPage guidePage3 = BTOverlayPage.newInstance().setLayoutRes(R.layout.guide_pgnt_three)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        ImageView img_dad = view.findViewById(R.id.img_guide_pgnt_invite);
                        ImageView img_tip = view.findViewById(R.id.img_pgnt_invite_tip);
                        ImageView iv_top = view.findViewById(R.id.iv_top);

                        if (isMom) {
                            img_tip.setImageResource(R.drawable.ic_pgnt_invite_dad);
                        } else {
                            img_tip.setImageResource(R.drawable.ic_pgnt_invite_mom);
                        }

                        // The invite-dad drawable is loaded only to read its intrinsic height,
                        // which is used for both tip variants.
                        Drawable drawable = view.getContext().getResources().getDrawable(R.drawable.ic_pgnt_invite_dad);
                        view.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                    callNext();
                                }
                                // Returning true consumes the gesture, so the root keeps receiving
                                // events through to the ACTION_UP that advances the queue.
                                return true;
                            }
                        });
                        img_dad.setOnClickListener(inviteClickListener);
                        if (drawable == null) {
                            return;
                        }
                        int height = drawable.getIntrinsicHeight();
                        ViewGroup.LayoutParams params = iv_top.getLayoutParams();
                        if (params == null) {
                            params = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        // Leaves inviteHeight minus the drawable's height above the tip;
                        // inviteHeight 900 with a 200px drawable gives a 700px top image.
                        params.height = inviteHeight - height;
                        iv_top.setLayoutParams(params);
                    }
                });
        guidePage3.setTag(GUIDE_PGNT_TAG2);
        return guidePage3;
    }

    /**
     * Builds the timeline page: the message uses the late tip for timeType 2, the mid tip for 1
     * and the default otherwise, the circle forwards clicks to timelineClickListener, and a touch
     * release on the page advances the queue.
     */
    private BTOverlayPage createPgntSecondGuidePage(final int timeType, View.OnClickListener timelineClickListener) {
        BTOverlayPage guidePage2 = BTOverlayPage.newInstance().setLayoutRes(R.layout.guide_pgnt_second)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        ImageView ivCircle = view.findViewById(R.id.iv_circle);
                        ImageView ivMessage = view.findViewById(R.id.iv_message);
                        if (timeType == 2) {
                            ivMessage.setImageResource(R.drawable.ic_pgnt_guide3_late_tip);
                        } else if (timeType == 1) {
                            ivMessage.setImageResource(R.drawable.ic_pgnt_guide3_mid_tip);
                        } else {
                            ivMessage.setImageResource(R.drawable.ic_pgnt_guide2_tip);
                        }
                        ivCircle.setOnClickListener(timelineClickListener);
                        view.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                    callNext();
                                }
                                return true;
                            }
                        });
                    }
                });
        guidePage2.setTag(GUIDE_PGNT_TAG3);
        return guidePage2;
    }

    /**
     * Shows a one-page guide through the queue, so page 0 builds the controller in callNext; the
     * positive button runs clickListener, and no touch handler on this page calls callNext.
     */
    public void setupPgntForceBirthGuide(final FragmentActivity activity, final View.OnClickListener clickListener,
                                         IFloatingWindowPathListener listener) {
        if (isActivityInvalid(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        resetGuide(activity);
        BTOverlayPage guidePage = BTOverlayPage.newInstance().setLayoutRes(R.layout.force_birth)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        TextView positiveBtn = view.findViewById(R.id.pos_btn);
                        positiveBtn.setOnClickListener(clickListener);
                    }
                })
                .setBackgroundColor(Color.TRANSPARENT);
        overlayPages.add(guidePage);
        callNext();
    }

    /**
     * pos is the index in datas of the highlighted new-baby item.
     */
    public interface OptionLightClickCallback {
        void lightClick(int pos);
    }

    public interface CommunityOptionLightClick {
        void lightClick();
    }

    public interface BabyFoodCallback {
        void lightClick();

        void onDismiss();
    }
}
