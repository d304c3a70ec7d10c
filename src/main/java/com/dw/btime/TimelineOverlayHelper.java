/*
 * Queues a sequence of full-screen overlay guide pages for the timeline screen and shows them one
 * at a time. Each setup method first calls resetPages, which clears the shared page list, holds
 * the activity weakly and resets the index, then appends pages built with BTOverlayPage; some
 * setup methods start showing at once through callNext, and others leave that call to the caller.
 * callNext moves pageIndex forward, builds a controller through the BTOverlay builder for the
 * first page and hands it to BTFloatingWindowHelper, swaps each later page into that same
 * controller, and resets everything once the list runs out. The state lives in a lazily created
 * singleton and in the static flags MainTabConfig.forceCreateInviteTip and
 * TimelineConfig.inResumeShowNextOverlay. String tags on pages let the remove and query methods
 * find pages and pick which view event is logged.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.baby.SendInviteQrcodeActivity;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.overlay.BTOverlay;
import com.dw.btime.config.overlay.BTOverlayPage;
import com.dw.btime.config.overlay.Builder;
import com.dw.btime.config.overlay.Controller;
import com.dw.btime.config.overlay.OnLayoutInflatedListener;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.data.LanguageManager;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.relationship.FinishRelationshipActivity;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimelineOverlayHelper {
    /**
     * Created lazily in getInstance, which has no locking, so there is only one instance as long
     * as getInstance is called from one thread.
     */
    private static TimelineOverlayHelper instance = null;
    /**
     * Ordered queue of pages for the current sequence. It is null until the first resetPages and
     * is set back to null by clear, so callNext and the query methods check it for null first.
     */
    private List<BTOverlayPage> pages = null;
    /**
     * Index of the page now on screen. -1 means no page has been shown yet, so the first callNext
     * increments it to 0 and builds a new controller.
     */
    private int pageIndex = -1;
    /**
     * Weak, so the long-lived singleton does not hold the activity. It is set only by resetPages,
     * and callNext returns false while it is still null.
     */
    private WeakReference<FragmentActivity> activityRef;
    protected TimelineOverlayHelper() {

    }

    public static TimelineOverlayHelper getInstance() {
        if (instance == null)
            instance = new TimelineOverlayHelper();
        return instance;
    }
    /**
     * Overlay controller built for the first page of a sequence and kept between callNext calls,
     * so later pages are shown in the same overlay. It is nulled when the sequence runs out and by
     * clear.
     */
    private Controller controller = null;

    /**
     * True for a null, destroyed or finishing activity. The guarded setup methods return early in
     * that case, so no pages are queued and an earlier sequence is left as it was.
     */
    private boolean isActivityUnavailable(Activity activity) {
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * Optional sink for analytics events. Every use checks it for null, so without a callback
     * nothing is logged.
     */
    private OverlayLogCallback logCallback;

    public void setOverlayLogCallback(OverlayLogCallback callback) {
        logCallback = callback;
    }

    /**
     * Drops the controller reference without calling showNext on it, unlike resetPages and the end
     * of callNext. It also releases the list and resets the index and the invite-tip flag.
     * activityRef is kept, so a later callNext returns false only because pages is null.
     */
    public void clear() {
        if (controller != null) {
            controller = null;
        }
        if (pages != null) {
            pages.clear();
            pages = null;
        }
        pageIndex = -1;
        MainTabConfig.forceCreateInviteTip = false;
    }

    /**
     * Returns true while the new index lands inside the list, even if the entry there is null and
     * nothing is shown. It returns false when nothing is set up or the list is used up. Example
     * with three pages: calls one to three show indices 0, 1 and 2 and return true. The fourth
     * call reaches index 3, runs the end branch and returns false.
     */
    public boolean callNext() {
        if (pages == null) {
            return false;
        }
        if (activityRef == null) {
            return false;
        }
        // Incrementing before the bounds check turns the -1 left by resetPages into 0 on the first
        // call.
        pageIndex++;
        if (pageIndex < pages.size() && pageIndex >= 0) {
            BTOverlayPage page = pages.get(pageIndex);
            if (page != null) {
                // The first page builds a new controller; later pages reuse it
                if (pageIndex == 0 || controller == null) {
                    // The builder is emptied and given only this page, so the controller holds one
                    // page at a time. Later pages are swapped in by the else branch.
                    Builder builder = BTOverlay.with(activityRef.get());
                    builder.clearGuidePage();
                    builder.addGuidePage(page);
                    controller = builder.prepareController();
                    // The path listener comes from the activity. Its page-id path goes to the
                    // floating window helper together with the controller, and the path stays null
                    // when there is no listener.
                    IFloatingWindowPathListener floatingWindowPathListener = FloatingWindowPathHelper.getFloatingWindowPathListener(activityRef.get());
                    String targetPageIdPath = null;
                    if (floatingWindowPathListener != null) {
                        targetPageIdPath = floatingWindowPathListener.getPageWithIdPath();
                    }
                    BTFloatingWindowHelper.singleton().showFloatingWindow(activityRef.get(), controller, floatingWindowPathListener, targetPageIdPath);
                } else {
                    // Later pages replace the single page in the existing controller and show
                    // again, so no second overlay is built.
                    controller.clearGuidePage();
                    controller.addGuidePage(page);
                    controller.show();
                }
                // Only tagged pages log a view event. The like, finish-relation, works and
                // baby-food pages carry no tag, so nothing is logged for them here.
                if (page.getTag() != null) {
                    checkIfNeedLog(page.getTag());
                }
            }
            return true;
        } else {
            // The controller gets one more showNext before its reference is dropped. The list and
            // index are then reset, so a later setup starts from a clean state.
            if (controller != null) {
                controller.showNext();
                controller = null;
            }
            pages.clear();
            pageIndex = -1;
            MainTabConfig.forceCreateInviteTip = false;
            return false;
        }
    }

    /**
     * Common start of every setup method. It reuses or creates the list and calls showNext on any
     * leftover controller but keeps the reference. The next callNext then reaches index 0 and
     * replaces that controller. It also stores the new activity and resets the index.
     */
    private void resetPages(FragmentActivity activity) {
        if (pages == null) {
            pages = new ArrayList<>();
        } else {
            pages.clear();
        }
        if (controller != null) {
            controller.showNext();
        }
        activityRef = new WeakReference<>(activity);
        pageIndex = -1;
        // The invite-tip flag is cleared here, and only setupTimelineGuide sets it back to true
        // after its pages are queued.
        MainTabConfig.forceCreateInviteTip = false;
    }

    /**
     * Type codes for the two invite page builders. Their switch statements compare against these
     * codes, and any other value leaves the image view unchanged.
     */
    public static final int INVITE_FATHER_1 = 0;
    public static final int INVITE_MOTHER_1 = 1;

    /**
     * Queues the main timeline sequence: the photo page, then either the relationship page
     * (bySelf) or the invite page, then the camera page, and the baby-food page when needed. It
     * does not call callNext, so the caller must start the display.
     */
    public void setupTimelineGuide(final FragmentActivity activity, View.OnClickListener clickPhotoListener,
                                   boolean bySelf, final long bid, boolean isMom,
                                   View.OnClickListener clickCameraListener, View.OnTouchListener babyFoodListener) {
        if (isActivityUnavailable(activity)) {
            return;
        }
        // Skips setup when a floating window is already showing for this activity, so a second
        // overlay is not stacked on top of it.
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        resetPages(activity);
        // isPgnt false keeps the photo page's default prompt image.
        pages.add(createPhotoPage(clickPhotoListener, false));
        if (bySelf) {
            View.OnClickListener clickRelationListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the relationship list for this baby and logs the click with the bid
                    // from getExtInfo. It then sets TimelineConfig.inResumeShowNextOverlay. The
                    // listener does not call callNext itself, so moving on is left to whoever
                    // reads that flag.
                    Intent intent = new Intent(activity, RelationshipList.class);
                    intent.putExtra("bid", bid);
                    activity.startActivity(intent);
                    if (logCallback != null) {
                        logCallback.log("Click_Overlay_Qin", null, getExtInfo());
                    }
                    TimelineConfig.inResumeShowNextOverlay = true;
                }
            };
            pages.add(createInviteRelationPage(isMom ? INVITE_MOTHER_1 : INVITE_FATHER_1, clickRelationListener));
        } else {
            View.OnClickListener clickInviteListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The QR-code switch picks the target activity. The extras mark a new baby,
                    // pass the bid, and flag either the mom or the dad invite depending on isMom.
                    Intent intentInvite = new Intent(activity, DWBTimeSwitcher.isQRCodeInviteOpen() ? SendInviteQrcodeActivity.class : SendInvite.class);
                    intentInvite.putExtra("is_new_baby", true);
                    intentInvite.putExtra("bid", bid);
                    if(isMom)
                        intentInvite.putExtra("is_invite_mom", true);
                    else
                        intentInvite.putExtra("is_invite_dad", true);
                    activity.startActivity(intentInvite);
                    if (logCallback != null) {
                        logCallback.log("Click_Overlay_Addqin", null, null);
                    }
                    TimelineConfig.inResumeShowNextOverlay = true;
                }
            };
            // Title and button text are picked by isMom. The height comes from the
            // time_line_head_cover_height dimension and becomes the top spacer height of the
            // invite page.
            String title = isMom ? activity.getResources().getString(R.string.who_love_baby_7) :
                    activity.getResources().getString(R.string.who_love_baby_8);
            String action = isMom ? activity.getResources().getString(R.string.str_pgnt_nav5) :
                    activity.getResources().getString(R.string.str_pgnt_nav4);
            int height = activity.getResources().getDimensionPixelOffset(R.dimen.time_line_head_cover_height);
            pages.add(createInvitePage(isMom ? INVITE_MOTHER_1 : INVITE_FATHER_1, title, action, height, clickInviteListener));
        }
        pages.add(createCameraPage(clickCameraListener));
        // The baby-food page is added only when ParentUtils.needBabyFoodOverlay returns true for
        // this baby.
        if (ParentUtils.needBabyFoodOverlay(activity, bid)) {
            pages.add(createBabyFoodPage(activity, babyFoodListener));
        }
        // Set only after every page is queued. It is cleared again by resetPages, clear and the
        // end branch of callNext.
        MainTabConfig.forceCreateInviteTip = true;
    }

    /**
     * Marks the overlay as shown in ParentSp when the layout is inflated, not when the page is
     * built. It then places the circle image horizontally and forwards raw touch events to the
     * caller's listener.
     */
    private BTOverlayPage createBabyFoodPage(final FragmentActivity activity, final View.OnTouchListener listener) {
        return BTOverlayPage.newInstance()
                .setLayoutRes(R.layout.view_overlay_baby_food)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        ParentSp.getInstance().setBabyFoodOverlay(true);
                        int screenWidth = BTScreenUtils.getScreenWidth(activity);
                        int tableWith = screenWidth / 5;
                        // The left margin centres a 52dp circle on the middle of the second of
                        // five equal tabs. Example: width 1080 px gives a tab width of 216, and
                        // 1.5 tabs is 324. At density 3, 52dp is 156 px, so its half is 78 and the
                        // left margin is 246.
                        float v = (float) (tableWith * 1.5 - BTScreenUtils.dp2px(activity, 52) / 2);
                        ImageView ivCircle = view.findViewById(R.id.iv_circle);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivCircle.getLayoutParams();
                        layoutParams.leftMargin = (int) v;
                        ivCircle.setLayoutParams(layoutParams);

                        view.setOnTouchListener(listener);
                    }
                });
    }

    /**
     * Builds the photo page. isPgnt true swaps the prompt to ic_guide1_prompt_pgnt, and the tag
     * drives logging, removal and isTimelineGuideShow.
     */
    private BTOverlayPage createPhotoPage(final View.OnClickListener listener, final boolean isPgnt) {
        BTOverlayPage page = BTOverlayPage.newInstance()
                .setLayoutRes(R.layout.guide_1_old)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        view.setOnClickListener(listener);
                        ImageView ivPrompt = view.findViewById(R.id.guide1_prompt);
                        // The null check lets the page work with a layout that lacks the prompt
                        // view.
                        if (ivPrompt != null && isPgnt) {
                            ivPrompt.setImageResource(R.drawable.ic_guide1_prompt_pgnt);
                        }
                    }
                });
        page.setTag("guide_photo_tag");
        return page;
    }

    /**
     * Builds the relationship guide page. On inflate it sets a fixed 190dp top spacer, adjusts the
     * text image for English, picks the mom or dad image by type, and attaches the click listener.
     */
    private BTOverlayPage createInviteRelationPage(final int type, final View.OnClickListener listener) {
        BTOverlayPage page = BTOverlayPage.newInstance()
                .setLayoutRes(R.layout.guide_2_relation)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        View guide2Top = view.findViewById(R.id.guide2_top);
                        LinearLayout.LayoutParams guide2TopLayoutParams = (LinearLayout.LayoutParams) guide2Top.getLayoutParams();
                        // Layout params are created when the view has none, so the height can
                        // still be set.
                        if (guide2TopLayoutParams == null)
                            guide2TopLayoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        guide2TopLayoutParams.height = BTScreenUtils.dp2px(view.getContext(), 190);
                        guide2Top.setLayoutParams(guide2TopLayoutParams);

                        ImageView iv = view.findViewById(R.id.iv_guide2_str);

                        // English is used when the app language is lang_en or the system language
                        // is English.
                        boolean isEn = "lang_en".equals(LanguageConfig.mCurrentLang) || LanguageManager.isSystemEnglish();
                        if (isEn) {
                            ImageView ivLightEnd = view.findViewById(R.id.iv_light_end);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivLightEnd.getLayoutParams();
                            // For English, the end light image is narrowed to 12dp and the text
                            // image's end margin grows by the same amount. Example: a 20 px margin
                            // at density 3 becomes 20 + 36 = 56 px.
                            int endWidth = BTScreenUtils.dp2px(view.getContext(), 12);
                            if (layoutParams != null) {
                                layoutParams.width = endWidth;
                                ivLightEnd.setLayoutParams(layoutParams);
                            }

                            RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                            if (rlLayoutParams != null) {
                                rlLayoutParams.setMarginEnd(rlLayoutParams.getMarginEnd() + endWidth);
                                iv.setLayoutParams(rlLayoutParams);
                            }

                        }

                        // English uses the ic_guide2 images and other languages use the
                        // ic_new_guide2 images.
                        switch (type) {
                            case INVITE_MOTHER_1: {
                                if (isEn)
                                    iv.setImageResource(R.drawable.ic_guide2_invite_mom);
                                else
                                    iv.setImageResource(R.drawable.ic_new_guide2_invite_mom);
                            }
                            break;
                            case INVITE_FATHER_1: {
                                if (isEn)
                                    iv.setImageResource(R.drawable.ic_guide2_invite_dad);
                                else
                                    iv.setImageResource(R.drawable.ic_new_guide2_invite_dad);
                            }
                            break;
                        }
                        view.setOnClickListener(listener);

                    }

                });
        page.setTag("guide_invite_relation_tag");
        return page;
    }

    /**
     * Builds the invite page. On inflate it restyles the button, fills in the given title and
     * action text, sizes the top spacer to topHeight and picks the mom or dad image by type.
     */
    private BTOverlayPage createInvitePage(final int type,
                                           final String title, final String action,
                                           final int topHeight, final View.OnClickListener listener) {
        BTOverlayPage page = BTOverlayPage.newInstance()
                .setLayoutRes(R.layout.guide_2_old)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {

                        ImageView ivCircle = view.findViewById(R.id.invite_circle);
                        TextView tvTitle = view.findViewById(R.id.invite_tip);
                        TextView tvBtn = view.findViewById(R.id.invite_btn);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvBtn.getLayoutParams();
                        int paddingH = 0;
                        int paddingV = 0;
                        Context context = tvBtn.getContext();
                        // If the context is null, padding stays 0 and the button's text colour and
                        // end margin are left unchanged.
                        if (context != null) {
                            paddingH = ScreenUtils.dp2px(context, 14);
                            paddingV = ScreenUtils.dp2px(context, 6);
                        }
                        tvBtn.setBackgroundResource(R.drawable.bg_invitbar_btn);
                        if (context != null) {
                            tvBtn.setPadding(paddingH, paddingV, paddingH, paddingV);
                            tvBtn.setTextColor(context.getResources().getColor(R.color.text_white));
                            layoutParams.setMarginEnd(ScreenUtils.dp2px(context, 2));
                        }
                        ivCircle.setImageResource(R.drawable.ic_guide2_invite_new_circle);

                        tvTitle.setText(title);
                        tvBtn.setText(action);

                        View guide2Top = view.findViewById(R.id.guide2_top);
                        LinearLayout.LayoutParams guide2TopLayoutParams = (LinearLayout.LayoutParams) guide2Top.getLayoutParams();
                        if (guide2TopLayoutParams == null)
                            guide2TopLayoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        guide2TopLayoutParams.height = topHeight;
                        guide2Top.setLayoutParams(guide2TopLayoutParams);

                        ImageView iv = view.findViewById(R.id.iv_guide2_str);

                        // Unlike the relationship page, English here only changes the chosen image
                        // and not the widths or margins.
                        boolean isEn = "lang_en".equals(LanguageConfig.mCurrentLang) || LanguageManager.isSystemEnglish();

                        switch (type) {
                            case INVITE_MOTHER_1: {
                                if (isEn)
                                    iv.setImageResource(R.drawable.ic_guide2_invite_mom);
                                else
                                    iv.setImageResource(R.drawable.ic_new_guide2_invite_mom);
                            }
                            break;
                            case INVITE_FATHER_1: {
                                if (isEn)
                                    iv.setImageResource(R.drawable.ic_guide2_invite_dad);
                                else
                                    iv.setImageResource(R.drawable.ic_new_guide2_invite_dad);
                            }
                            break;
                        }
                        view.setOnClickListener(listener);

                    }

                });
        page.setTag("guide_invite_tag");
        return page;
    }

    /**
     * Builds the camera page. On inflate it sets the add-activity help image, attaches the click
     * listener and sizes the status-bar spacer.
     */
    private BTOverlayPage createCameraPage(final View.OnClickListener listener) {
        BTOverlayPage page = BTOverlayPage.newInstance()
                .setLayoutRes(R.layout.guide_3_old)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        ImageView iv = view.findViewById(R.id.guide3_add_activity);
                        iv.setImageResource(R.drawable.ic_add_activity_help);
                        view.setOnClickListener(listener);
                        adjustTopLollipopHeight(view);

                    }
                });
        page.setTag("guide_camera_tag");
        return page;
    }

    /**
     * Queues only the photo page with isPgnt true. It skips the availability and floating-window
     * checks and does not call callNext.
     */
    public void setupSinglePhotoGuide(FragmentActivity activity, View.OnClickListener
            clickPhotoListener) {
        resetPages(activity);
        pages.add(createPhotoPage(clickPhotoListener, true));
    }

    /**
     * Builds a new map on each call, holding the last viewed baby's id as a decimal string under
     * "bid".
     */
    public HashMap<String, String> getExtInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("bid", String.valueOf(BabyDataMgr.getInstance().getLastViewBaby()));
        return params;
    }


    /**
     * Sizes the top_lollipop view to the status bar height and makes it visible. When the layout
     * has no such view, nothing happens.
     */
    private void adjustTopLollipopHeight(View root) {
        ImageView topLollipop = root.findViewById(R.id.top_lollipop);
        if (topLollipop != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLollipop.getLayoutParams();
            int statusBarHeight = BTScreenUtils.getStatusBarHeight(root.getContext());
            if (layoutParams == null) {
                // New params take full width and the status bar height when the view has none.
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            } else {
                layoutParams.height = statusBarHeight;
            }
            topLollipop.setLayoutParams(layoutParams);
            topLollipop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queues the camera page alone and shows it at once through callNext.
     */
    public void setupSingleCameraGuide(FragmentActivity activity, View.OnClickListener
            clickCameraListener) {
        if (isActivityUnavailable(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        resetPages(activity);
        pages.add(createCameraPage(clickCameraListener));
        callNext();
    }


    /**
     * Queues only the like page and, unlike the single camera guide, leaves the callNext call to
     * the caller.
     */
    public void setupLikeGuide(FragmentActivity activity, int topHeight, View.OnTouchListener clickLikeListener) {
        if (isActivityUnavailable(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        resetPages(activity);
        pages.add(createLikePage(topHeight, clickLikeListener));
    }

    /**
     * The like page has no tag, so isTimelineGuideShow, the remove methods and checkIfNeedLog all
     * ignore it.
     */
    private BTOverlayPage createLikePage(final int topHeight, final View.OnTouchListener listener) {
        BTOverlayPage page = BTOverlayPage.newInstance()
                .setLayoutRes(R.layout.guide_like)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        View topView = view.findViewById(R.id.iv_guide_like_top);
                        LinearLayout.LayoutParams guide2TopLayoutParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
                        // The top view always ends up full width with the height the caller passed
                        // in.
                        if (guide2TopLayoutParams == null)
                            guide2TopLayoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, topHeight);
                        else {
                            guide2TopLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            guide2TopLayoutParams.height = topHeight;
                        }
                        topView.setLayoutParams(guide2TopLayoutParams);
                        view.setOnTouchListener(listener);
                    }
                });
        return page;
    }

    /**
     * Requests the baby's relative code list before queuing the finish-relationship page and the
     * camera page, then shows the first of them at once.
     */
    public void setupFinishRelativeShipGuide(FragmentActivity activity, long bid, View.OnClickListener clickCameraListener) {
        if (isActivityUnavailable(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        BTEngine.singleton().getBabyMgr().requestRelativeCodeList(bid);
        resetPages(activity);
        pages.add(createFinishRelationPage(activity, bid));
        pages.add(createCameraPage(clickCameraListener));
        callNext();
    }

    /**
     * Untagged page whose click opens FinishRelationshipActivity with the source "Overlay". The
     * click does not call callNext, so the camera page is not shown by this listener.
     */
    private BTOverlayPage createFinishRelationPage(FragmentActivity activity, long bid) {
        BTOverlayPage page = BTOverlayPage.newInstance()
                .setLayoutRes(R.layout.finish_relative_info)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = FinishRelationshipActivity.buildIntent(activity, bid, "Overlay", false, null, null);
                                activity.startActivity(intent);
                            }
                        });
                    }
                });
        return page;
    }

    /**
     * Queues the vaccine page first and the works list page second, then shows the vaccine page at
     * once.
     */
    public void setupWorksGuide(FragmentActivity activity, View listIconView, View vaviteTextView, long bid, boolean byPhone, TimelineWorksHelper.ITimelineCallback callback) {
        if (isActivityUnavailable(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        resetPages(activity);
        pages.add(createWorksVaccinePage(activity, vaviteTextView, byPhone,callback));
        pages.add(createWorksListPage(activity, listIconView, bid,callback));
        callNext();
    }

    /**
     * Points the overlay at the list icon. It sizes a left spacer and a top spacer from the icon's
     * screen position, and sets content padding from the icon's offset to the screen centre.
     */
    private BTOverlayPage createWorksListPage(FragmentActivity activity, View listIconView, long bid, TimelineWorksHelper.ITimelineCallback callback) {
        BTOverlayPage page = BTOverlayPage.newInstance()
                .setLayoutRes(R.layout.timeline_works_overlay1)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        View ivTop = view.findViewById(R.id.timeline_works_left_iv);
                        View topIv = view.findViewById(R.id.timeline_works_top_iv);
                        View content = view.findViewById(R.id.timeline_works_content);
                        // Defaults used when listIconView is null: a fifth of the screen width,
                        // the head cover height, and 10dp.
                        int tableWidth = BTScreenUtils.getScreenWidth(activity) / 5;
                        int topHeight = activity.getResources().getDimensionPixelSize(R.dimen.time_line_head_cover_height);
                        int marginLeft = BTScreenUtils.dp2px(activity, 10);
                        if (listIconView != null) {
                            int[] location = new int[2];
                            listIconView.getLocationOnScreen(location);
                            int widthMark = activity.getResources().getDrawable(R.drawable.ic_timeline_works_overlay_circle1).getIntrinsicWidth();
                            int heightMark = activity.getResources().getDrawable(R.drawable.ic_timeline_works_overlay_circle1).getIntrinsicHeight();
                            // Example: icon x = 800, icon width 100, mark width 60 gives
                            // tableWidth 800 + 20 = 820, which centres the mark over the icon. On
                            // a 1080 px screen, marginLeft is 800 + 50 − 540 = 310, and the
                            // content padding is twice that, 620.
                            tableWidth = location[0];
                            if (listIconView.getWidth() > 0) {
                                marginLeft = location[0] + listIconView.getWidth() / 2 - BTScreenUtils.getScreenWidth(activity) / 2;
                            }
                            if (listIconView.getWidth() > 0 && widthMark > 0) {
                                tableWidth += (listIconView.getWidth() - widthMark) / 2;
                            }
                            // topHeight starts at the icon's screen y, plus half the height
                            // difference when both heights are positive. On SDK 21 and below the
                            // status bar height is then subtracted.
                            topHeight = location[1];
                            if (listIconView.getHeight() > 0 && heightMark > 0) {
                                topHeight += (listIconView.getHeight() - heightMark) / 2;
                            }
                            if (Build.VERSION.SDK_INT <= 21) {
                                topHeight -= BTScreenUtils.getStatusBarHeight(activity);
                            }
                        }
                        content.setPadding(marginLeft * 2, 0, 0, 0);

                        ViewGroup.LayoutParams lp = ivTop.getLayoutParams();
                        if (lp != null) {
                            lp.width = tableWidth;
                            ivTop.setLayoutParams(lp);
                        }

                        ViewGroup.LayoutParams lp2 = topIv.getLayoutParams();
                        if (lp2 != null) {
                            lp2.height = topHeight;
                            topIv.setLayoutParams(lp2);
                        }

                        // Runs the caller's callback, opens the works list for this baby, then
                        // calls callNext. This is the last page, so that call ends the sequence.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callback.getTimelineTab();
                                ActiListContainerActivity.startTimelineWorksActivityList(activity, bid);
                                callNext();
                            }
                        });
                        // Logged each time this layout is inflated, not on click.
                        AliAnalytics.logTimeLineV3("Qbb_Timeline", "View_Overlay_Works", null, null);
                    }
                });

        return page;
    }

    /**
     * The parameter view is the anchor on the timeline, and layout is the inflated overlay.
     * byPhone picks the content image, and both left spacers get the width that puts the circle
     * over the anchor.
     */
    private BTOverlayPage createWorksVaccinePage(FragmentActivity activity, View view, boolean byPhone,TimelineWorksHelper.ITimelineCallback callback) {
        BTOverlayPage page = BTOverlayPage.newInstance()
                .setLayoutRes(R.layout.timeline_works_overlay)
                .setBackgroundColor(Color.TRANSPARENT)
                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View layout, Controller controller) {
                        ImageView contentImg = layout.findViewById(R.id.work_content_img);
                        if(byPhone){
                            contentImg.setImageResource(R.drawable.ic_timeline_works_overlay_img3);
                        }else{
                            contentImg.setImageResource(R.drawable.ic_timeline_works_overlay_img2);
                        }
                        View ivLeftView = layout.findViewById(R.id.timeline_works_left_iv);
                        View leftTopView = layout.findViewById(R.id.iv_works_overlay_left);
                        int leftWidth = BTScreenUtils.getScreenWidth(activity) / 5;
                        if (view != null) {
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            // Example: anchor x = 300, anchor width 80, mark width 40 gives
                            // leftWidth 300 + 20 = 320. Without an anchor, a fifth of the screen
                            // width is used.
                            leftWidth = location[0];
                            int widthMark = activity.getResources().getDrawable(R.drawable.ic_timeline_works_overlay_circle2).getIntrinsicWidth();
                            if (view.getWidth() > 0 && widthMark > 0) {
                                leftWidth += (view.getWidth() - widthMark) / 2;
                            }
                        }

                        ViewGroup.LayoutParams lp = ivLeftView.getLayoutParams();
                        if (lp != null) {
                            lp.width = leftWidth;
                            ivLeftView.setLayoutParams(lp);
                        }
                        ViewGroup.LayoutParams lp2 = leftTopView.getLayoutParams();
                        if (lp2 != null) {
                            lp2.width = leftWidth;
                            leftTopView.setLayoutParams(lp2);
                        }
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callNext();
                            }
                        });
                        // These side effects run on inflate: the timeline tab callback and marking
                        // the works overlay as shown in TimelineWorksHelper.
                        callback.getTimelineTab();
                        TimelineWorksHelper.getInstance().setOverlayShowed(true);
                        AliAnalytics.logTimeLineV3("Qbb_Timeline", "View_Overlay_Vaccine", null, null);
                    }
                });
        return page;
    }

    /**
     * Removes only the first page tagged guide_invite_tag and leaves the relationship page in
     * place. Returning right after the remove means the for-each loop never continues over the
     * changed list. Later pages shift down by one, which callNext's next index then sees.
     */
    public void removeInvite() {
        if (ArrayUtils.isEmpty(pages)) {
            return;
        }
        for (BTOverlayPage page : pages) {
            if (page != null && "guide_invite_tag".equals(page.getTag())) {
                pages.remove(page);
                return;
            }
        }
    }

    /**
     * Same pattern for the first photo page.
     */
    public void removePhoto() {
        if (ArrayUtils.isEmpty(pages)) {
            return;
        }
        for (BTOverlayPage page : pages) {
            if (page != null && "guide_photo_tag".equals(page.getTag())) {
                pages.remove(page);
                return;
            }
        }
    }

    /**
     * Same pattern for the first camera page.
     */
    public void removeCamera() {
        if (ArrayUtils.isEmpty(pages)) {
            return;
        }
        for (BTOverlayPage page : pages) {
            if (page != null && "guide_camera_tag".equals(page.getTag())) {
                pages.remove(page);
                return;
            }
        }
    }
    /**
     * Reports what is queued, not what is on screen. Pages stay in the list until the sequence
     * ends or is reset, so a shown page still counts.
     */
    public boolean isTimelineGuideShow() {
        if (pages == null || pages.isEmpty()) {
            return false;
        }
        for (BTOverlayPage page : pages) {
            if (isGuidePage(page)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while any queued page carries the camera tag.
     */
    public boolean isCameraGuideShow() {
        if (pages == null || pages.isEmpty()) {
            return false;
        }
        for (BTOverlayPage page : pages) {
            if (page != null && TextUtils.equals(page.getTag(), "guide_camera_tag")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the photo, invite, relationship and camera tags count. The baby-food, like,
     * finish-relationship and works pages are untagged and never match.
     */
    private boolean isGuidePage(BTOverlayPage page) {
        if (page == null) {
            return false;
        }
        String tag = page.getTag();
        return TextUtils.equals(tag, "guide_photo_tag") || TextUtils.equals(tag, "guide_invite_tag") ||
                TextUtils.equals(tag, "guide_invite_relation_tag") || TextUtils.equals(tag, "guide_camera_tag");
    }

    /**
     * tag must be non-null, which callNext checks before calling. Each of the four known tags maps
     * to one view event, and any other tag logs nothing.
     */
    public void checkIfNeedLog(Object tag) {
        if (logCallback != null) {
            if (tag.equals("guide_photo_tag")) {
                logCallback.log("View_Overlay_Photo", null, null);
            } else if (tag.equals("guide_camera_tag")) {
                logCallback.log("View_Overlay_Camera", null, null);
            } else if (tag.equals("guide_invite_relation_tag")) {
                logCallback.log("View_Overlay_Qin", null, null);
            } else if (tag.equals("guide_invite_tag")) {
                logCallback.log("View_Overlay_Addqin", null, null);
            }
        }
    }

    /**
     * The first argument is the event name. Every call in this class passes null as the second
     * argument, and params is either null or the map from getExtInfo.
     */
    public interface OverlayLogCallback {
        void log(String tag, String str, HashMap<String, String> params);
    }
}
