/*
 * Shows one baby's timeline in a RecyclerView: a cached header (cover, avatar, entry buttons and
 * invite bars), then activity rows, a more row, statistics rows and an optional pregnancy
 * statistics row, all held in mItems. loadBabyTimeline and rebuildItemList build the rows from
 * ActivityMgr's stored data, and the registered message receivers apply network replies, matching
 * them to this page's requests by stored ids and to the shown baby by mCurBid. onResume reloads
 * everything when the tab's baby changes or a refresh flag is set, while activity results and
 * receivers patch single rows and rebind. The fragment runs either inside the main tab activity or
 * on its own, and many branches depend on which.
 */
package com.dw.btime.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddCommentHelper;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BabyRelationHelper;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MainTabHelper;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TimeLineStatisActivity;
import com.dw.btime.TimelineOverlayHelper;
import com.dw.btime.TimelineWorksHelper;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.engine.AsyncInflateHelper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.delegate.InviteBarManager;
import com.dw.btime.helper.AddActionViewHelper;
import com.dw.btime.helper.TakePhotoHelper;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.pregnant.PregnantConfig;
import com.dw.btime.util.ApiDelayRequestUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.AddActiPgntActionView;
import com.dw.btime.view.AddactiTimelineActionView;
import com.dw.btime.view.StatItem;
import com.dw.btime.view.TimelineOptOverlay;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import androidx.fragment.app.FragmentActivity;
import com.dw.btime.TimelineConfig;
import com.dw.btime.TimelineGoUploadHelper;
import com.dw.btime.UpgradeHelper;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.bbstory.BBStoryProvider;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.VaccineMgr;
import com.dw.btime.fragment.helper.TimelineAuthHelper;
import com.dw.btime.media.clipper.MovieControllerConfig;
import com.dw.btime.pregnant.controller.activity.PgntPrenatalCare;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItemView;
import java.util.ArrayList;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewStub;
import com.dw.btime.BabyInfoActivity;
import com.dw.btime.RelationshipList;
import com.dw.btime.bpgnt.PgntBabyEditActivity;
import com.dw.btime.firsttime.FirstTimeActivity;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.fragment.delegate.TimelineBBStoryBar;
import com.dw.btime.fragment.delegate.TimelineCStyleBar;
import com.dw.btime.fragment.delegate.TimelineInviteBar;
import com.dw.btime.fragment.delegate.TimelineOldBabyBar;
import com.dw.btime.fragment.delegate.TimelinePPTBar;
import com.dw.btime.fragment.delegate.TimelineUploadBar;
import com.dw.btime.fragment.delegate.TimelineWebPBar;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.pregnant.controller.activity.PgntWeightRecordActivity;
import android.os.Message;
import com.dw.btime.CommonUI;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.RelativeRes;
import com.dw.btime.dto.overlay.OptAdOverlay;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.dto.vaccine.VaccineDetail;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.core.utils.BTMessageLooper;
import android.widget.FrameLayout;
import com.dw.ad.utils.AdBannerMgr;
import com.dw.btime.SelectCopyRelativeActivity;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.overlay.BTBaseOverlayLogHelper;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.view.BabyUtils;
import com.dw.core.utils.V;
import com.dw.ad.utils.AdMonitor;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.fragment.timeline.TimelineAdapter;
import java.util.Calendar;
import com.dw.btime.CommentActivity;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.SendInvite;
import com.dw.btime.baby.SendInviteQrcodeActivity;
import com.dw.btime.bbstory.BBStoryInviteBar;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.mediapicker.IMediaConfig;
import com.dw.btime.pregnant.controller.activity.PgntWeightAddRecordActivity;
import com.dw.btime.view.LocalGalleryRecord;
import android.graphics.Bitmap;
import android.util.TypedValue;
import com.dw.btime.AvatarLargeViewActivity;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.engine.ConfigHandler;
import com.dw.btime.fragment.timeline.ActiListItemViewHolder;
import com.dw.btime.fragment.timeline.TimelineAdapterListenerImpl;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.google.gson.Gson;
import java.util.GregorianCalendar;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.dw.btime.MainTabConfig;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.life.OnBTUrlListener;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.fd.struct.FaceData;
import com.dw.btime.parent.mgr.ParentRouterHelper;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.util.BTDateUtils;

public class TimelineFragment extends ActiListFragment implements PermissionTool.PermissionCallbacks, InviteBarManager.BabyDataContainer, TakePhotoHelper.TakePhotoAction, TimelineOptOverlay.OnOverlayClickListener {
    public static final int MAX_COUNT = 2;
    /**
     * Read and cleared by onResume while this fragment is the selected tab; when it is set, that
     * resume runs checkBabyListGuideBubble one extra time before the call that always ends
     * onResume.
     */
    public static boolean checkBabyListBubble;
    public static boolean needBlockTipUniqueKey;
    /**
     * Read by onResume, which recomputes the growth red dot from Utils.hasGrowthTask. The flag is
     * set again only when that returns -1, so the same check repeats on the next resume until it
     * gets another answer.
     */
    public static boolean needCheckGrowthTip;

    private View relativeView;
    private View headerContainer;
    private View growthView;
    private View firstTimeView;
    private View spaceView;
    private View albumView;
    private View avatarContainer;
    private View avatarContainer2;
    private List<Space> spaceList;
    private View disableView;
    private TimelineOptOverlay optOverlay;
    private LinearLayout babyListBubble;
    private ImageView closeBubbleView;
    private long lastActionTime;
    private View babyTipView;
    private TextView babyTitleTextView;
    private ImageView bannerView;
    private View uploadClickView;
    private AddPhotoHelper addPhotoHelper;
    private TakePhotoHelper takePhotoHelper;
    private View timelineHeadView;
    private View uploadPromptView;
    private FileItem avatarFileItem;
    private FileItem coverFileItem;
    private BabyRelationHelper babyRelationHelper;
    private AddActionViewHelper addActionHelper;
    /**
     * Title alpha from the previous onScrolled call. It is compared with the new alpha so
     * View_Search is logged once each time the title reaches full opacity.
     */
    private int lastTitleAlpha;
    private ImageView coverView;
    private LinearLayoutManager layoutManager;
    private TextView relativeText;
    private InviteBarManager inviteBarManager;
    private ProgressBar loadingBar;
    private ImageView festivalDecorationView;
    private Drawable normalProgressDrawable;
    private Drawable festivalProgressDrawable;
    private Drawable defaultAvatarBackground;
    private Drawable festivalAvatarBackground;
    private ImageView birthdayImage;
    private AddActiPgntActionView pgntActionView;
    private AddactiTimelineActionView timelineActionView;
    private TextView vaccineTipText;//vacc tip
    private TextView worksTipText;
    private TextView relativeTipText;//relative tip
    private TextView growthTipText;//growth tip
    private MonitorTextView birthText;
    private MonitorTextView nameText;
    private MonitorTextView mDueDateText;
    /**
     * Becomes true once a baby info edit returns through reloadBabyOnResult. finishWithResult
     * sends it back to the caller as merge_baby_back.
     */
    private boolean babyReloaded = false;
    /**
     * baby信息修改请求id
     */
    private int babyInfoRequestId = 0;
    /**
     * Id of the load-more request started by loadMoreActivities. The /acti/get receiver ignores
     * any reply unless this is non-zero and equal to the reply's requestId.
     */
    private int actiRequestId = 0;
    /**
     * Compared with the requestId of client config replies. While it stays 0 no reply can match,
     * so scrollToActivityFromMessage is not reached from that receiver.
     */
    private int configRequestId = 0;
    /**
     * Set by the /acti/home receiver when a vaccine prompt is due but the fragment is hidden.
     * checkVaccinePrompt consumes it on a later resume, and only for a baby that is not a
     * pregnancy.
     */
    private boolean vaccPromptPending = false;
    /**
     * Taken from the host intent or the restored state. While it is set, updateTitleText leaves
     * the title-bar text blank. It is saved under STATE_FROM_MSG.
     */
    private boolean fromMessage = false;
    private boolean fromTreasuryCommentDetail = false;
    private boolean activityLoaded = false;
    /**
     * 头像
     */
    private ImageView avatarImage = null;
    /**
     * Set by the /baby/born receiver. shouldRefreshBaby then forces a full reload on the next
     * resume even when the bid is the same, and that reload clears the flag.
     */
    private boolean babyBornReceived = false;
    /**
     * Non-zero while an add-activity ad request is in flight. showActionView starts a new request
     * only at 0, the ad callback resets it, and onDestroy cancels a request that is still open.
     */
    private int adRequestId = 0;
    /**
     * Set when a key_dynamic_msg names the current baby. applyPendingRefresh turns it into one
     * requestInitialData call on the next resume and clears it.
     */
    private boolean dynamicMsgPending = false;
    /**
     * 0 means no baby-list refresh is in flight. The refresher runnables start one only at 0, and
     * the list reply resets it to 0 when its requestId matches.
     */
    private int babyListRequestId = 0;
    /**
     * Set when a pregnancy turns into a born baby (handleBornResult, jumpToNewBabyTimeline). The
     * next resume inside the tab host advances the overlay queue once and clears it.
     */
    private boolean bbStoryBarShown = false;
    /**
     * Gate for refreshBabyInviteBar. onActivityCreated sets it before the first timeline load, and
     * nothing in this class clears it again.
     */
    private boolean hasLoadedActivities = false;
    /**
     * Id of the latest home-list request, set by loadBabyTimeline and requestInitialData. The
     * /acti/home receiver reacts only to a non-zero id that matches the reply.
     */
    private int activityHomeRequestId = 0;
    /**
     * Holds whether the baby was a pregnancy when loadBabyTimeline ran. refreshOnVisible redraws
     * tab views, names, title items and the cover only while it is true and the current baby is no
     * longer a pregnancy, and then clears it.
     */
    private boolean activitiesLoaded = false;

    /**
     * Forwards overlay analytics from the shared TimelineOverlayHelper into this page's addLog.
     * onActivityCreated installs it on the helper.
     */
    private TimelineOverlayHelper.OverlayLogCallback overlayLogCallback = new TimelineOverlayHelper.OverlayLogCallback() {
        @Override
        public void log(String event, String logTrackInfo, HashMap<String, String> extInfo) {
            addLog(event, logTrackInfo, extInfo);
        }
    };

    /**
     * Starts one baby and class list refresh unless one is already running. handleMissingBaby
     * schedules it through ApiDelayRequestUtils; onDestroy removes it from that queue and drops
     * the reference.
     */
    private Runnable babyListRefresher = new Runnable() {
        @Override
        public void run() {
            if (babyListRequestId == 0) {
                babyListRequestId = BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList(true);
            }
        }
    };

    private Runnable visitNumUpdater = new Runnable() {
        @Override
        public void run() {
            BTEngine.singleton().getBabyMgr().updateVisitNum(mCurBid);
        }
    };

    /**
     * Runs initRoot one second after onActivityCreated. onDestroy removes it so it cannot fire for
     * a fragment that is already gone.
     */
    private Runnable initRootTask = new Runnable() {
        @Override
        public void run() {
            initRoot();
        }
    };

    /**
     * Set by changeInviteOverlayState. The next onResume asks the invite bar manager for a new
     * invitation tip through applyInvitationTipChange and clears it.
     */
    private boolean isPaused = false;
    /**
     * Local activity id of the current baby's bbstory item, -1 when there is none. onResume
     * updates it only when the provider returns a real id, and the /acti/new receiver compares it
     * with the temporary id of a finished upload.
     */
    private long bbStoryActId = -1L;

    /**
     * Receives the cover load. A loaded drawable goes straight into headCoverView, and an error
     * falls back to the default cover chosen by pregnancy. The placeholder callback does nothing,
     * so the previous cover stays visible while loading.
     */
    private ITarget<Drawable> backgroundTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable data, int requestId) {
            onResult(data, requestId);
        }

        @Override
        public void loadError(Drawable error, int requestId) {
            onResult(null, requestId);
        }

        public void onResult(Drawable resource, int requestId) {
            if (resource != null) {
                if (headCoverView != null) {
                    headCoverView.setImageDrawable(resource);
                }
            } else {
                setDefaultCover();
            }
        }

        @Override
        public void loadPlaceholder(Drawable holder, int requestId) {
        }
    };

    /**
     * Receives the avatar load. The placeholder and error callbacks both reset the avatar to the
     * default picture, while a loaded drawable is cut into a circle before it is shown.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable data, int requestId) {
            onResult(data, requestId);
        }

        @Override
        public void loadPlaceholder(Drawable holder, int requestId) {
            onResult(null, requestId);
        }

        @Override
        public void loadError(Drawable error, int requestId) {
            onResult(null, requestId);
        }

        public void onResult(Drawable resource, int requestId) {
            // Only a BitmapDrawable can be handed to the circle cropper. Any other drawable type,
            // and the null passed for placeholder or error, shows the default avatar instead.
            if (resource instanceof BitmapDrawable) {
                if (avatarImage != null) {
                    try {
                        // If cropping runs out of memory the exception is printed and the avatar
                        // keeps the image it had before.
                        avatarImage.setImageBitmap(DWBitmapUtils.getCircleCornerBitmap(((BitmapDrawable) resource).getBitmap(), 0));
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (avatarImage != null) {
                    // The default picture depends on whether the current bid is a pregnancy.
                    if (!BabyDataUtils.isPregnancy(mCurBid)) {
                        avatarImage.setImageResource(R.drawable.ic_default_avatar);
                    } else {
                        avatarImage.setImageResource(R.drawable.pic_pgnt_head_baby_bg);
                    }
                }
            }
        }
    };

    private Runnable delayedUpdateTask = new Runnable() {
        @Override
        public void run() {
            runDelayedUpdate();
        }
    };

    private boolean isBackKeyDown = false;
    /**
     * Adapter position to scroll to on the next resume, or -1 for none. findActivityPosition and
     * insertActivityItem set it; restoreScrollPosition uses it and resets it.
     */
    private int pendingScrollPosition = -1;

    /**
     * Main-thread handler for three delayed jobs: 256 shows the like guide, 512 resets the
     * timeline, 768 refreshes the relative count text. onDestroy clears and nulls it, so every
     * sender checks for null first.
     */
    private BTHandler handler = new BTHandler(this, new HandlerCallback() {

        @Override
        public boolean handleCallback(BTMessage msg) {
            switch (msg.what) {
                case 256:
                    // Sent by startGuideDelay 150 ms after scrolling was blocked. The guide is
                    // placed first, then scrolling is allowed again.
                    showLikeGuideIfNeeded();
                    setEnableScroll(true);
                    break;
                case 512:
                    // Sent by refreshOnVisible when the reset has to wait until 1.5 s after the
                    // last pull refresh.
                    resetTimeline();
                    break;
                // Sent by updateRelativesNum 50 ms after lastRelativesNum changes. An older
                // pending 768 is removed first, so several quick changes end in one text update
                // with the latest count.
                case 768:
                    // refresh the relative count shown in the title
                    if (relativeText != null) {
                        Activity act = getActivity();
                        if (isAdded() && act != null) {
                            relativeText.setText(act.getResources().getString(R.string.str_timeline_tab_relative, lastRelativesNum));
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Passed to the go-upload dialog shown from rebuildItemList. A click runs goUpload, which
     * opens the template page only when all of its conditions hold.
     */
    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goUpload();
        }
    };

    public static TimelineFragment newInstance() {
        // Arguments stay empty; the baby id comes from the tab activity or the host intent in
        // onActivityCreated.
        Bundle args = new Bundle();
        TimelineFragment fragment = new TimelineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * rootView is kept across view recreation, so inflation, view lookup and header building run
     * only on the first call. Later calls detach the cached root from its old parent and return it
     * unchanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The manager is created once and attached on every view creation; onDestroy detaches and
        // drops it.
        if (inviteBarManager == null) {
            inviteBarManager = new InviteBarManager();
        }
        inviteBarManager.attach(this);

        TimelineDlgHelper.getInstance().setPageNameWithId(getPageNameWithId());
        // The photo helper exists only when a context is available. A file path saved under
        // STATE_AVATAR_FILE is restored so a camera capture started before recreation can still be
        // read back.
        if (getContext() != null) {
            takePhotoHelper = new TakePhotoHelper(this);
            takePhotoHelper.initFile();
            if (savedInstanceState != null) {
                takePhotoHelper.restoreFile(savedInstanceState.getString(STATE_AVATAR_FILE));
            }
        }

        if (rootView == null) {
            // When this is the selected tab, a pre-inflated layout may be ready. If none comes
            // back, the layout is inflated normally into the container.
            if (isCurrentTab()) {
                rootView = AsyncInflateHelper.getViewByLayoutId(R.layout.timeline, getActivity());
            }
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.timeline, container, false);
            }
            mProgress = findViewById(R.id.progress);
            mEmpty = findViewById(R.id.empty);
            mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
            mUpdateBar.setRefreshListener(this);
            mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
            mTitleBarBg = (ImageView) findViewById(R.id.title_bg);
            disableView = findViewById(R.id.disable_view);
            // disableView swallows every touch; setEnableScroll shows it to block the list while a
            // like guide is pending.
            BTViewUtils.setOnTouchListenerReturnTrue(disableView);
            if (mTitleBar != null) {
                // The bar starts transparent; updateTitleAlpha fades its background image in as
                // the list scrolls.
                mTitleBar.setTitleBarBackgroundColor(0);
                View leftItemView = mTitleBar.addLeftCustomItem(R.layout.title_bar_babylist);
                TextView tv = (TextView) leftItemView.findViewById(R.id.btn_back);
                babyTitleTextView = tv;
                if (tv != null) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebarv1_back_w_small, 0, 0, 0);
                    babyTitleTextView.setTextColor(getResources().getColor(R.color.text_white));
                }
                babyTipView = leftItemView.findViewById(R.id.tv_tip);
                // Back arrow. Outside the tab host the hosting activity finishes with a result.
                // Inside it the comment bar is hidden, the tab returns to the baby list, the
                // baby-list bubble is hidden and disabled for good, and the parent authority
                // dialog is unblocked.
                mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                    @Override
                    public void onLeftItemClick(View v) {
                        if (!isInTabHost()) {
                            finishWithResult();
                        } else {
                            if (mAddCommentHelper != null) {
                                mAddCommentHelper.setOperBarVisible(false, false);
                            }

                            if (MainTabHelper.getTabActivity(getContext()) != null) {
                                MainTabHelper.getTabActivity(getContext()).backToBaby();
                                DWViewUtils.setViewGone(babyListBubble);
                                BTEngine.singleton().getSpMgr().setShowBabyListBubble(false);
                                TimelineDialogConfig.mBlockCheckParentAuthorityDlg = false;
                            }
                        }
                        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Return", null, null);
                    }
                });
                // Double-tapping the title hides the comment bar and scrolls the list to the top.
                mTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {

                    @Override
                    public void onDoubleClickTitle(View v) {
                        if (mAddCommentHelper != null) {
                            mAddCommentHelper.setOperBarVisible(false, false);
                        }
                        if (mRecyclerListView != null) {
                            scrollToTop();
                        }
                    }
                });
                // Starts blank; onScrolled and rebuildItemList set the title text afterwards.
                mTitleBar.setTitleText("");
            }

            mRecyclerListView = (RecyclerListView) findViewById(R.id.timeline_list);
            // With no item animator, notifyItemChanged redraws rows in place without change
            // animations.
            mRecyclerListView.setItemAnimator(null);
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            mRecyclerListView.setLayoutManager(layoutManager);
            // Rows are told apart by itemType: 1 is an activity, 2 a statistics row, 3 the more
            // row. Positions outside mItems are ignored, since a click can arrive while the list
            // is being replaced.
            mRecyclerListView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder baseRecyclerHolder, int pos) {
                    if (mItems == null || pos < 0 || pos >= mItems.size()) {
                        return;
                    }
                    BaseItem item = mItems.get(pos);
                    if (item != null) {
                        if (item.itemType == 1) {
                            if (item instanceof ActiListItem) {
                                ActiListItem actiItem = (ActiListItem) item;
                                // Activities with actiType 4 are not opened; rebuildItemList and
                                // refreshActivityById also remove that type once other activities
                                // exist.
                                if (actiItem.actiType == 4) {
                                    return;
                                }
                                // Opens the comment page for the activity and logs the click with
                                // its row number.
                                toActivityDetail(actiItem.actId, false);
                                HashMap<String, String> argsEx = new HashMap<>();
                                argsEx.put("rowNum", String.valueOf(pos));
                                addLog("Click", actiItem.logTrackInfoV2, argsEx);
                            }
                        } else if (item.itemType == 2) {
                            StatItem statItem = (StatItem) item;

                            // The pregnancy statistics row opens prenatal care instead of a month
                            // list.
                            if (statItem.isYun) {
                                openPrenatalCare();
                                return;
                            }

                            int year = statItem.year;
                            // StatItem.month is zero-based, so one is added for the extras; a
                            // whole-year row has month -1 and therefore sends 0.
                            int month = statItem.month + 1;
                            // Rows built from an entry without a date have year 0 and do nothing
                            // when tapped.
                            if (year <= 0) {
                                return;
                            }

                            // dateType 2 marks a whole-year row and opens the statistics page.
                            // Month rows open a list that starts at that month, converting the
                            // month back to zero-based for getStartTimeInMonth.
                            if (statItem.dateType == 2) {
                                Intent intent = new Intent(getContext(), TimeLineStatisActivity.class);
                                intent.putExtra("bid", mCurBid);
                                intent.putExtra("year", year);
                                intent.putExtra("month", month);
                                startActivityForResult(intent, CommonUI.REQUEST_CODE_TIMELINESTATIS);
                            } else {
                                Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 12);
                                intent.putExtra("bid", mCurBid);
                                intent.putExtra("extra_start_time", BtTimeLineUtils.getStartTimeInMonth(year, month - 1));
                                startActivityForResult(intent, CommonUI.REQUEST_CODE_TIMELINECELL);
                            }
                        } else if (item.itemType == 3) {
                            // The more row asks for the next page; loadMoreActivities only does so
                            // in state 0. The row is redrawn so it can show the new state.
                            loadMoreActivities();
                            if (mAdapter != null) {
                                mAdapter.notifyItemChanged(pos);
                            }
                        }
                    }
                }
            });

            uploadPromptView = findViewById(R.id.upload_prompt);
            TextView tvFavoriteState = (TextView) findViewById(R.id.tv_favorite_state);
            tvFavoriteState.setText(R.string.uploading);

            babyListBubble = (LinearLayout) findViewById(R.id.ll_bubble);
            closeBubbleView = (ImageView) findViewById(R.id.iv_close_bubble);
            // Closing the bubble hides it and stores that it should not be shown again.
            closeBubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DWViewUtils.setViewGone(babyListBubble);
                    BTEngine.singleton().getSpMgr().setShowBabyListBubble(false);
                }
            });

            // The list header is built before any adapter asks for it.
            initHeaderViews();
        } else {
            // The cached root may still sit inside the old container and must be detached before
            // it is returned again.
            removeRootViewParent();
        }

        return rootView;
    }

    /**
     * Stops any touch in progress, clears the page ext info used for analytics and brings the list
     * back to position 0. A fixed 300 ms later position 0 is set directly, in case the smooth
     * scroll stopped short. Example: with the first visible row at 50, the smooth scroll starts
     * from row 10 instead of 50.
     */
    private void scrollToTop() {
        AliAnalytics.removePageExtInfo(getPageNameWithId());
        if (mRecyclerListView == null) {
            return;
        }
        try {
            // A synthetic ACTION_CANCEL ends any drag or press the list is tracking, so a finger
            // still on screen does not keep moving the list.
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
            mRecyclerListView.dispatchTouchEvent(event);
            RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
            int firstItemPosition = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                firstItemPosition =
                        ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
            // jump close to the top first so the smooth scroll stays short
            if (firstItemPosition > 10) {
                mRecyclerListView.scrollToPosition(10);
            }
            mRecyclerListView.smoothScrollToPosition(0);
            // The list may be released during the 300 ms wait, hence the null check.
            mRecyclerListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerListView != null) {
                        mRecyclerListView.scrollToPosition(0);
                    }
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the baby id and fromMessage written by onSaveInstanceState. onActivityCreated later
     * overwrites both from the tab activity or the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys ("bid", "frommsg") must match the ones written when state is saved.
        if (savedInstanceState != null) {
            mCurBid = savedInstanceState.getLong("bid", 0L);
            fromMessage = savedInstanceState.getBoolean("frommsg", false);
        }
    }

    /**
     * Wires the helpers to this page, decides which baby to show and loads its timeline.
     * mCurrentBaby must be read before handleMissingBaby, and mBirthday set before
     * loadBabyTimeline, which uses it for the fd request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The relation helper carries the page name and, when one exists, the floating-window path
        // for its dialogs.
        babyRelationHelper = new BabyRelationHelper(getActivity());
        babyRelationHelper.setPageNameWithId(getPageNameWithId());

        TimelineOverlayHelper.getInstance().setOverlayLogCallback(overlayLogCallback);

        // The path listener is optional; without it no path is given to the dialog helpers here.
        IFloatingWindowPathListener listener = FloatingWindowPathHelper.getFloatingWindowPathListener(getContext());

        if (listener != null) {
            TimelineDlgHelper.getInstance().setPathListener(listener);
            babyRelationHelper.setPathListener(listener);

            TimelineDlgHelper.getInstance().setPath(listener.getPageWithIdPath());
            babyRelationHelper.setPath(listener.getPageWithIdPath());
        }

        // Forces loadBabyTimeline to build a fresh adapter.
        mAdapter = null;
        MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
        Intent intent = getBTActivity().getIntent();
        // Both origin flags come from the host activity's intent; updateTitleText blanks the title
        // while either is set.
        fromMessage = intent.getBooleanExtra("frommsg", false);
        // This flag is read from the intent into fromTreasuryCommentDetail.
        fromTreasuryCommentDetail = intent.getBooleanExtra("from_treasury_comment_detail", false);
        // Inside the tab host the selected baby comes from the tab activity; on its own the page
        // reads the bid extra, defaulting to 0.
        if (activity == null) {
            mCurBid = intent.getLongExtra("bid", 0L);
        } else {
            mCurBid = activity.getCurBid();
        }
        setEmptyVisible(false, false, null);
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        // The photo helper is tied to this fragment and marked as used from the timeline.
        addPhotoHelper = new AddPhotoHelper();
        addPhotoHelper.initHelper(this, false);
        addPhotoHelper.setTimelineActivity(true);

        // A missing baby ends setup here: the tab host goes back to the baby list, a standalone
        // activity finishes.
        if (handleMissingBaby(activity, savedInstanceState)) {
            return;
        }
        mBirthday = mCurrentBaby.getBirthday();
        // A baby without a birthday is treated as born now for age display and date math.
        if (mBirthday == null) {
            mBirthday = new Date();
        }

        layoutTimelineTitle();

        if (mTitleBar != null) {
            mTitleBar.setTitleTextColor(getResources().getColor(R.color.text_white));
            mTitleBar.setBtLineVisible(false);
        }

        // initRoot is deferred by one second through the shared application handler.
        MyApplication.mHandler.postDelayed(initRootTask, 1000);
        if (mAddCommentHelper != null) {
            // The share button in the comment bar first selects the tapped item, then opens the
            // share bar for it.
            mAddCommentHelper.setOnShareBtnClickListener(new AddCommentHelper.OnShareBtnClickListener() {
                @Override
                public void onShareBtnClick(long itemKey) {
                    if (mAddCommentHelper != null) {
                        mAddCommentHelper.updateCurrentItem(getActItemById(itemKey));
                        mAddCommentHelper.showShareBar();
                    }
                }
            });
        }

        // Set before loadBabyTimeline so that call sees the activities as loading.
        hasLoadedActivities = true;
        // Reads the stored activities and starts the network requests. The pregnancy import flag
        // is cleared only afterwards because the guide setup inside loadBabyTimeline can read it.
        loadBabyTimeline();
        PregnantConfig.needShowImprt = false;
        init();
    }

    /**
     * Returns true when the current baby is missing and the page cannot continue.
     */
    private boolean handleMissingBaby(MainHomeTabActivity activity, Bundle savedInstanceState) {
        // Inside the tab host a missing baby is reported to the dev log with the bid, the whole
        // baby list as JSON (or "null" when empty) and the saved state. The tab is then sent back
        // to the baby list on a later main-loop pass, with any exception printed.
        if (activity != null) {
            if (mCurrentBaby == null) {
                Map<String, String> detail = new HashMap<>();
                detail.put("bid", String.valueOf(mCurBid));

                List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();

                if (ArrayUtils.isEmpty(babyList)) {
                    detail.put("babyList", "null");
                } else {
                    String json = GsonUtil.createGsonWithoutFormat().toJson(babyList);
                    detail.put("babyList", json);
                }

                if (savedInstanceState == null) {
                    detail.put("savedInstanceState", "null");
                } else {
                    detail.put("savedInstanceState", savedInstanceState.toString());
                }

                AliAnalytics.logDev(getPageName(), "BabyDataNull", detail);

                LifeApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.backToBaby();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }
            // For a found baby this becomes the last viewed baby, the last viewed class is reset
            // to 0, and a baby-list refresh is scheduled through the delayed launcher queue.
            Config config = BTEngine.singleton().getConfig();
            BabyDataMgr.getInstance().setLastViewBaby(mCurBid);
            config.setLastViewLitClass(0L);

            ApiDelayRequestUtils.doLauncherApiDelayRequest(babyListRefresher);

            // Tells the works helper that baby setup has started.
            TimelineWorksHelper.hasBabyStartInit = true;
        } else if (mCurrentBaby == null) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * The birthday picture is hidden but keeps its space unless today is the baby's birthday.
     * updateAvatarLoadingState reads its visibility to choose the avatar decoration.
     */
    private void updateBirthdayView() {
        BTViewUtils.setViewInVisible(birthdayImage);
        if (mBirthday == null) {
            return;
        }
        boolean isBirthDay = ConfigDateUtils.isBabyBirthDay(mBirthday);
        if (isBirthDay) {
            BTViewUtils.setViewVisible(birthdayImage);
        }
    }

    /**
     * Switches the avatar between a festive and a normal look. The festive look is used only when
     * asked for and while the birthday picture is not showing, so the birthday decoration wins.
     * Nothing happens until the header views and all four drawables exist.
     */
    private void updateAvatarLoadingState(boolean isShow) {
        if (avatarImage == null || loadingBar == null || festivalDecorationView == null
                || festivalProgressDrawable == null || normalProgressDrawable == null) {
            return;
        }

        if (isShow && !BTViewUtils.isViewVisible(birthdayImage)) {
            // Festive look: 2.5 dp padding, festive ring background, festive spinner and the
            // decoration image. Bounds are set to the spinner's size because the indeterminate
            // drawable is swapped at runtime.
            int padding = BTScreenUtils.dp2px(getContext(), 2.5f);
            avatarImage.setPadding(padding, padding, padding, padding);
            avatarImage.setBackground(festivalAvatarBackground);
            loadingBar.setIndeterminateDrawable(festivalProgressDrawable);
            festivalProgressDrawable.setBounds(0, 0, loadingBar.getWidth(), loadingBar.getHeight());
            festivalDecorationView.setVisibility(View.VISIBLE);
        } else {
            // Normal look: 4 dp padding, default background and spinner, and the decoration hidden
            // while keeping its space.
            int padding = BTScreenUtils.dp2px(getContext(), 4.0f);
            avatarImage.setPadding(padding, padding, padding, padding);
            avatarImage.setBackground(defaultAvatarBackground);
            loadingBar.setIndeterminateDrawable(normalProgressDrawable);
            normalProgressDrawable.setBounds(0, 0, loadingBar.getWidth(), loadingBar.getHeight());
            festivalDecorationView.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * 封面图
     */
    private ImageView headCoverView;

    private ImageView bgImageView;
    // ui
    private View pgntWeightView;
    private View babyInfoView;
    private View vaccineView;
    private View worksView;
    private int scrollTopOffset;
    private boolean isLargeViewPending = false;


    /**
     * Releases helpers and pending work in this order: the overlay view, the handler with all
     * queued messages, the add-action helper, the deferred initRoot, the upgrade helper, photo
     * helper, cover image, invite bars, the ad request and the delayed baby-list and visit jobs.
     * The base class runs last.
     */
    @Override
    public void onDestroy() {
        if (null != optOverlay) {
            optOverlay.onDestroy();
            optOverlay = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages();
            handler = null;
        }

        if (null != addActionHelper) {
            addActionHelper.detach();
            addActionHelper = null;
        }
        MyApplication.mHandler.removeCallbacks(initRootTask);
        boolean isDestroyed = false;
        FragmentActivity activity = getActivity();
        // UpgradeHelper.release receives true only when the host activity is still alive, neither
        // finishing nor destroyed.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            isDestroyed = true;
        }
        UpgradeHelper.release(isDestroyed);
        if (addPhotoHelper != null) {
            addPhotoHelper.unInitHelper();
        }
        if (headCoverView != null) {
            // Dropping the cover drawable lets its bitmap be freed together with the page.
            headCoverView.setImageDrawable(null);
        }

        if (inviteBarManager != null) {
            inviteBarManager.detach();
            inviteBarManager = null;
        }
        if (takePhotoHelper != null) {
            takePhotoHelper = null;
        }
        mAdapter = null;

        // An ad request still open is cancelled and its id cleared.
        if (adRequestId != 0) {
            BTEngine.singleton().getAdBannerMgr().cancelRequest(adRequestId);
            adRequestId = 0;
        }

        // The baby-list refresher is taken out of the delayed queue and nulled; the visit updater
        // is removed from that queue as well.
        if (babyListRefresher != null) {
            ApiDelayRequestUtils.removeApiDelayRequestRunnable(babyListRefresher);
            babyListRefresher = null;
        }
        ApiDelayRequestUtils.removeApiDelayRequestRunnable(updateVisitTask);

        super.onDestroy();
    }

    /**
     * True only when a tab activity hosts this fragment and its timeline tab is selected.
     */
    public boolean isCurrentTab() {
        return MainTabHelper.getTabActivity(getContext()) != null &&
                MainTabHelper.getTabActivity(getContext()).isTimeTab();
    }

    /**
     * Reports a visit for the current baby. loadBabyTimeline schedules it through the delayed
     * launcher queue; onDestroy removes it.
     */
    private Runnable updateVisitTask = new Runnable() {
        @Override
        public void run() {
            BabyMgr dm = BTEngine.singleton().getBabyMgr();
            dm.updateVisitNum(mCurBid);
        }
    };

    /**
     * Opens prenatal care for the current baby, marked as coming from the timeline.
     */
    private void openPrenatalCare() {
        Intent intent = new Intent(getContext(), PgntPrenatalCare.class);
        intent.putExtra("bid", mCurBid);
        intent.putExtra("pgnt_from_timeline", true);
        startActivity(intent);
    }

    /**
     * A full reload is needed when the tab switched babies, the activity config changed, a birth
     * was reported, or the pregnancy import flag is set.
     */
    private boolean shouldRefreshBaby(long bid) {
        Config config = BTEngine.singleton().getConfig();
        return bid != mCurBid || config.isActivityChanged()
                || babyBornReceived || PregnantConfig.needShowImprt;
    }

    /**
     * The flag is set by the photo button of the first-use guide; on return, the guide moves to
     * its next overlay once and the flag is cleared.
     */
    private void showPendingNextOverlay() {
        if (TimelineConfig.inResumeShowNextOverlay) {
            TimelineOverlayHelper.getInstance().callNext();
            TimelineConfig.inResumeShowNextOverlay = false;
        }
    }

    /**
     * While the timeline guide is on screen the invite bar is forced visible.
     */
    private void showInviteBarIfGuideShown() {
        if (TimelineOverlayHelper.getInstance().isTimelineGuideShow()) {
            setInviteBarVisible();
        }
    }

    /**
     * Brings the page in line with the tab activity's current baby. Inside the tab host it returns
     * early when another tab is selected; otherwise it reloads when shouldRefreshBaby says so.
     * Both hosting modes then refresh header texts, bars, tips, images, dialogs and list times, in
     * the order below.
     */
    @Override
    public void onResume() {
        super.onResume();
        showPendingNextOverlay();
        showInviteBarIfGuideShown();
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        boolean babyChanged = false;
        if (tabActivity != null) {
            // Any scroll block left over from a pending like guide is lifted first.
            setEnableScroll(true);
            long bid = tabActivity.getCurBid();
            // When the timeline tab is not selected the rest of onResume is skipped, including the
            // invite bar resume and the image reloads.
            if(!isCurrentTab()) return;
            // Switching babies resets the per-baby static state of the works, upload and timeline
            // helpers, and the audio seek position.
            if (bid != mCurBid) {
                TimelineWorksHelper.hasBabyStartInit = true;
                TimelineGoUploadHelper.hasCheckedOldUserNewFd = false;
                TimelineConfig.resetAll();
                if (null != mAudioPlayer) {
                    mAudioPlayer.clearSeekProgress();
                }
            }

            Config config = BTEngine.singleton().getConfig();
            // This also reloads for the same bid when the activity config changed, a baby was
            // born, or the pregnancy import flag is set. Each of those flags is reset inside
            // this block, so the next resume does not reload again.
            if (shouldRefreshBaby(bid)) {
                babyChanged = true;
                // The cached image requests are dropped so loadCoverImage and loadAvatarImage
                // build new ones for the new baby.
                babyBornReceived = false;
                config.setActiChanged(false);
                avatarFileItem = null;
                coverFileItem = null;
                mCurBid = bid;
                TimelineDialogConfig.mBlockCheckParentAuthorityDlg = false;
                mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
                // The baby no longer exists: the tab goes back to the baby list on a later pass
                // and this resume stops.
                if (mCurrentBaby == null) {
                    LifeApplication.mHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                tabActivity.backToBaby();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
                BabyDataMgr.getInstance().setLastViewBaby(mCurBid);
                config.setLastViewLitClass(0L);
                mBirthday = mCurrentBaby.getBirthday();
                if (null == mBirthday) {
                    mBirthday = new Date();
                }
                // The spinner is hidden and shown again around the cover reset so it restarts for
                // the new load; resetTimeline or the pull reset hides it later.
                hideLoading();
                if (mUpdateBar != null) {
                    mUpdateBar.resetCover();
                }
                showLoading();
                loadBabyTimeline();
                PregnantConfig.needShowImprt = false;
                if(inviteBarManager != null) {
                    inviteBarManager.init();
                }
            }
            // The current bid is attached to page analytics.
            pageExtInfo.put("pageitemId", String.valueOf(mCurBid));
            if(isCurrentTab()) {
                // The static request is consumed once; the bubble check also runs again at the end
                // of onResume.
                if (checkBabyListBubble) {
                    checkBabyListBubble = false;
                    checkBabyListGuideBubble();
                }
                TimelineDlgHelper.getInstance().showFontDlg(getActivity(), mCurrentBaby);
                TimelineDlgHelper.getInstance().checkShowMommyDaddyDialog(getActivity(), mCurBid);
            }
            if(needCheckGrowthTip) {
                needCheckGrowthTip = false;
                // A positive status shows the growth red dot; -1 leaves needCheckGrowthTip set so
                // the next resume asks again.
                int status = Utils.hasGrowthTask(mCurrentBaby);
                if (status > 0) {
                    setGrowthTipVisible(true);
                } else {
                    if (status == -1) {
                        needCheckGrowthTip = true;
                    }
                    setGrowthTipVisible(false);
                }
            }
            checkParentAuthorityDialog();
        }
        // This runs in both hosting modes.
        if(inviteBarManager != null) {
            inviteBarManager.onResume();
        }

        MovieControllerConfig.getInstance().setType(2);
        // The soft keyboard is hidden 50 ms later, after the resume has settled.
        if (MyApplication.mHandler != null) {
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mAddCommentHelper) {
                        mAddCommentHelper.hideSoftKeyBoard();
                    }
                }
            }, 50);
        }

        // The baby is read again because the reload above or another page may have replaced it.
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        initBabyViews();
        setupTitleBarItems();
        updateBabyInfoText();
        applyInvitationTipChange();
        refreshBabyInviteBar(true);

        // -1 means the provider has no local bbstory activity; the previous id is kept then.
        long bbSid = BBStoryProvider.getInstance().getBBStoryLocalActId(mCurBid);
        if (bbSid != -1)
            bbStoryActId = bbSid;

        // Rows refresh their time labels on every resume.
        updateItemTimes();

        // A vaccine prompt set aside while the page was hidden is shown now, unless the baby is a
        // pregnancy.
        checkVaccinePrompt(BabyDataUtils.isPregnancy(mCurrentBaby));
        checkDownloadDlg();

        TimelineDlgHelper.getInstance().showUpdateAccountDlg(getActivity(), mCurrentBaby);

        int right = BabyDataUtils.getBabyRight(mCurrentBaby);
        // The stored scroll target is applied before images and tab views are refreshed.
        restoreScrollPosition();
        applyBabyRight(right);
        loadCoverImage();
        loadAvatarImage();
        refreshItemTimes();
        // The festive avatar look follows a remote switch.
        updateAvatarLoadingState(AIFSwitch.getInstance().getBoolean("user_avatar_hat_tiger"));
        updateTabViews();
        applyPendingRefresh();
        showNextOverlayIfPending();
        // The invite help dialog is skipped when the baby changed during this resume.
        if (!babyChanged) {
            TimelineDlgHelper.getInstance().showInviteHelpDialog(getActivity(), mCurBid);
        }

        checkAdjustTimeDlg();

        TimelineDlgHelper.getInstance().showNotificationDialog(getActivity());

        updateBabyTip();

        checkBabyListGuideBubble();
    }


    /**
     * Refreshes the name and title for the current baby; the relationship check below may also
     * start a guide overlay.
     */
    private void initBabyViews() {
        if (mCurrentBaby != null) {
            updateNickName();
            updateTitleText();

            int relationship = BabyDataUtils.getRelativeship(mCurrentBaby);
            if (relationship <= 0) { // 没有关系的话，显示引导
                setupFinishRelativeGuide();
            }
        }
    }

    /**
     * Consumes isPaused: after changeInviteOverlayState, the next resume asks the invite bars for
     * a new invitation tip once.
     */
    private void applyInvitationTipChange() {
        if (isPaused) {
            if (inviteBarManager != null) {
                inviteBarManager.needChangeInvitationTip(true);
            }
            isPaused = false;
        }
    }

    /**
     * The flag is cleared only when the prompt can be considered (not a pregnancy), so it stays
     * pending across pregnancy views. The dialog is skipped while a floating window is already
     * showing.
     */
    private void checkVaccinePrompt(boolean isPregnancy) {
        if (vaccPromptPending && !isPregnancy) {
            // 显示接种提醒
            vaccPromptPending = false;
            VaccineMgr vm = BTEngine.singleton().getVaccineMgr();

            if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                VaccUtils.checkVaccPromptDlg(vm.getVaccineListByBid(mCurBid), this);
            }
        }
    }

    /**
     * The download dialog is offered only on the selected timeline tab and never over a floating
     * window.
     */
    private void checkDownloadDlg() {
        if (isCurrentTab() && !BTFloatingWindowHelper.singleton()
                .hasFloatingWindowShown(getActivity())) {
            TimelineDlgHelper.getInstance().showDownloadDlg(getActivity());
        }
    }

    /**
     * The relative tip needs right 1, no new-baby flow, the invite overlay flag set in config, and
     * a relative list that was never entered; every other case hides it.
     */
    private void applyBabyRight(int right){
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        Config config = BTEngine.singleton().getConfig();
        if (right == 1) {
            boolean isNewBaby = tabActivity != null && tabActivity.isFromNewBaby();
            if (!isNewBaby && config.isNeedShowInviteOverlay()
                    && !config.isRelativeListEntered()) {
                setRelativeTipVisible(true);
            } else {
                setRelativeTipVisible(false);
            }
        } else {
            setRelativeTipVisible(false);
        }
    }

    /**
     * The adjust-time dialog is offered only inside the tab host and not right after a new baby
     * was created.
     */
    private void checkAdjustTimeDlg(){
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        if(tabActivity != null) {
            boolean isNewBaby = tabActivity.isFromNewBaby();
            if (!isNewBaby) {
                TimelineDlgHelper.getInstance().showAdjustTimeDlg(getActivity());
            }
        }
    }

    /**
     * requestInitialData itself decides whether to reload (it needs state 0); the flag is cleared
     * either way.
     */
    private void applyPendingRefresh() {
        if (dynamicMsgPending) {
            requestInitialData();
            dynamicMsgPending = false;
        }
    }

    /**
     * Consumes bbStoryBarShown inside the tab host by advancing the overlay queue once.
     */
    private void showNextOverlayIfPending() {
        if (isInTabHost()) {
            if (bbStoryBarShown) {
                TimelineOverlayHelper.getInstance().callNext();
                bbStoryBarShown = false;
            }

        }
    }

    /**
     * Inside the tab host, a baby with an unfinished relationship shows the title-bar tip and may
     * open the create-relative dialog.
     */
    private void updateBabyTip(){
        if(isInTabHost()){
            if (BabyMgr.hasRelationshipUnfinishedBaby()) {
                showCreateRelativeDialog();
                setBabyTipVisible(true);
            } else {
                setBabyTipVisible(false);
            }
        }
    }

    /**
     * With pending data changes the whole list is rebound. Otherwise only the activity rows on
     * screen update their time labels, which avoids a full rebind.
     */
    private void updateItemTimes() {
        if (mDataChanged) {
            notifyAdapterIfDataChanged(false); //to update items in ListView
        } else {
            if (null != mRecyclerListView) {
                int count = mRecyclerListView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = mRecyclerListView.getChildAt(i);
                    if (v instanceof ActiListItemView) {
                        ((ActiListItemView) v).updateTime();
                    }
                }
            }
        }
    }

    /**
     * Invite bars pause when the page becomes invisible and resume in onResume.
     */
    @Override
    public void onInVisible() {
        super.onInVisible();
        if(inviteBarManager != null) {
            inviteBarManager.onPause();
        }
    }

    /**
     * Applies pendingScrollPosition with the title-bar height as offset so the row sits below the
     * bar. Inside the tab host it scrolls only for a large-view return outside the new-baby flow;
     * standalone it always scrolls.
     */
    private  void restoreScrollPosition(){
        if (mRecyclerListView == null || layoutManager == null) {
            return;
        }
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        if (pendingScrollPosition >= 0) {
            MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
            if (tabActivity != null) {
                if (!tabActivity.isFromNewBaby() && isLargeViewPending) {
                    isLargeViewPending = false;
                    layoutManager.scrollToPositionWithOffset(pendingScrollPosition, titleBarHeight);
                }
            } else {
                layoutManager.scrollToPositionWithOffset(pendingScrollPosition, titleBarHeight);
            }
            // The target is cleared in every branch, so a skipped scroll is not tried again later.
            pendingScrollPosition = -1;
            // Alpha is recomputed after the next layout pass, when the new scroll offset is in
            // place.
            mRecyclerListView.post(new Runnable() {
                @Override
                public void run() {
                    updateTitleAlpha(getAlpha());
                }
            });
        } else {
            updateTitleAlpha(getAlpha());
        }
    }

    /**
     * Skipped while blocked, for example after visiting the relative list or a relative update.
     * Otherwise the check runs one second later, and the helper decides whether to show the
     * dialog, calling back with the relative and a number for it.
     */
    private void checkParentAuthorityDialog() {
        if (TimelineDialogConfig.mBlockCheckParentAuthorityDlg) {
            return;
        }
        Runnable run = new Runnable() {

            @Override
            public void run() {
                // The delayed check gives up if the list was never built or the main action view
                // opened in the meantime.
                if (mItems == null) {
                    return;
                }
                MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
                if(tabActivity != null && tabActivity.isMainActionViewShow()) {
                    return;
                }
                TimelineAuthHelper.checkShowParentAuthorizeDialog(mCurBid,
                        mCurrentBaby, new TimelineAuthHelper.TimelineCallback2() {
                            @Override
                            public void run(Object arg0, Object arg1) {
                                TimelineDlgHelper.getInstance()
                                        .showTimeAuthParentAdminDialog(getActivity(),
                                                mCurBid, (Relative) arg0, (Integer) arg1);
                            }
                        });
            }
        };

        // Scheduled only while attached and on the selected tab; without the shared handler it
        // runs at once.
        if (this.isAdded() && isCurrentTab()) {
            if (MyApplication.mHandler != null) {
                MyApplication.mHandler.postDelayed(run, 1000L);
            } else {
                run.run();
            }
        }
    }


    /**
     * Shows the baby-list bubble only when hosted by the tab activity, with no floating window or
     * timeline guide showing, on the selected tab, while still enabled and with at least two
     * babies. Every failed check hides it.
     */
    public void checkBabyListGuideBubble() {
        if (babyListBubble == null) {
            return;
        }
        MainHomeTabActivity mainTabActivity = MainTabHelper.getTabActivity(getContext());
        if(mainTabActivity == null) {
            DWViewUtils.setViewGone(babyListBubble);
            return;
        }
        if(BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())){
            DWViewUtils.setViewGone(babyListBubble);
            return;
        }
        if(TimelineOverlayHelper.getInstance().isTimelineGuideShow()){
            DWViewUtils.setViewGone(babyListBubble);
            return;
        }
        if(!isCurrentTab()){
            DWViewUtils.setViewGone(babyListBubble);
            return;
        }
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();
        boolean isShowBubble = spMgr.getShowBabyListBubble();
        int babyListSize = babyList != null ? babyList.size() : 0;
        if(babyListSize < 2){
            isShowBubble = false;
        } else {
            // With a stored baby count above 0 the list must have grown past it: 3 babies against
            // a stored 3 hide the bubble, 4 against 3 show it.
            int spBabySize = spMgr.getBabyCount();
            if(spBabySize > 0 && isShowBubble && babyListSize <= spBabySize){
                isShowBubble = false;
            }
        }

        if(!isShowBubble){
            DWViewUtils.setViewGone(babyListBubble);
            return;
        }
        // The view event is logged only when the bubble goes from hidden to visible.
        if(babyListBubble.getVisibility() != View.VISIBLE) {
            DWViewUtils.setViewVisible(babyListBubble);
            AliAnalytics.logTimeLineV3(getPageNameWithId(), "View_Overlay_BabyList", null, null);
        }
    }

    /**
     * Logs the click and opens the works list for the current baby.
     */
    private void openTimelineWorks() {
        addLog("Click_Works", null, null);
        ActiListContainerActivity.startTimelineWorksActivityList(getActivity(), mCurBid);
    }

    /**
     * Switches header entries by pregnancy. A pregnancy shows due date, weight and baby info; a
     * born baby shows name, growth and either works or vaccine. Spacers change only when all six
     * were found, using their list positions 0, 1, 2 and 5.
     */
    private void updateTabViews() {
        if (BabyDataUtils.isPregnancy(mCurBid)) {
            BTViewUtils.setViewVisible(mDueDateText);
            BTViewUtils.setViewGone(nameText);
            BTViewUtils.setViewGone(vaccineView);
            BTViewUtils.setViewGone(worksView);
            BTViewUtils.setViewGone(growthView);
            BTViewUtils.setViewVisible(babyInfoView);

            BTViewUtils.setViewVisible(pgntWeightView);
            if (spaceList != null && spaceList.size() == 6) {
                BTViewUtils.setViewGone(spaceList.get(0));
                BTViewUtils.setViewGone(spaceList.get(2));
                BTViewUtils.setViewVisible(spaceList.get(1));
                BTViewUtils.setViewVisible(spaceList.get(5));
            }
        } else {
            BTViewUtils.setViewGone(mDueDateText);
            BTViewUtils.setViewVisible(nameText);
            BTViewUtils.setViewVisible(growthView);
            updateWorksVisibility();

            BTViewUtils.setViewGone(pgntWeightView);
            BTViewUtils.setViewGone(babyInfoView);
            if (spaceList != null && spaceList.size() == 6) {
                BTViewUtils.setViewGone(spaceList.get(1));
                BTViewUtils.setViewGone(spaceList.get(5));
                BTViewUtils.setViewVisible(spaceList.get(0));
                BTViewUtils.setViewVisible(spaceList.get(2));
            }
        }
    }

    /**
     * For a born baby a server switcher string decides whether works replace vaccine; before any
     * string arrives, the remembered choice is used. Once works were shown they stay remembered
     * for this baby.
     */
    private void updateWorksVisibility() {
        if (!BabyDataUtils.isPregnancy(mCurBid)) {
            TimelineWorksHelper tmh = TimelineWorksHelper.getInstance();
            String tw = tmh.getTimelineWorksSwitcher(mCurBid);
            boolean showWorks = (tw == null) ?
                    tmh.getWorksShowed(mCurBid) :
                    TimelineWorksHelper.isTimelineWorksOpen(tw);
            if (showWorks) {
                // vaccineView and worksView are shown one at a time, never both.
                BTViewUtils.setViewGone(vaccineView);
                BTViewUtils.setViewVisible(worksView);
                tmh.setWorksShowed(mCurBid, true);
            } else {
                BTViewUtils.setViewVisible(vaccineView);
                BTViewUtils.setViewGone(worksView);
            }
        }
    }

    /**
     * True when the point lies in the praise area of the first visible activity row; false when no
     * such row is on screen.
     */
    public boolean isPointInPraiseArea(int rawX, int rawY) {
        ActiListItemView itemView = findFirstVisibleActiView();
        if (itemView != null) {
            return itemView.getPraiseRect().contains(rawX, rawY);
        }
        return false;
    }

    /**
     * A missing relationship is passed as -1; the relationship counts as valid unless the config
     * maps it to code 0.
     */
    private boolean isRelationCodeValid() {
        int relationship = mCurrentBaby != null && mCurrentBaby.getRelationship() != null ?
                mCurrentBaby.getRelationship() : -1;
        int relatonCode = ConfigUtils.getRelaCode(relationship);
        if (relatonCode == 0) {
            return false;
        }
        return true;
    }

    /**
     * Sets the invite overlay flag in config and marks the next resume to change the invitation
     * tip.
     */
    public void changeInviteOverlayState() {
        Config config = BTEngine.singleton().getConfig();
        config.setNeedShowInviteOverlay(true);
        isPaused = true;
    }

    public void setInviteBarVisible() {
        if(inviteBarManager != null) {
            inviteBarManager.setInviteBarVisible();
        }
    }

    private void setUploadBarVisible(boolean isShow) {
        if(inviteBarManager != null) {
            inviteBarManager.setUploadBarVisible(isShow);
        }
    }

    /**
     * Opens the upload record list for the current baby; its result rebuilds the list.
     */
    public void toUploadRecoder() {
        Intent activityIntent = ActiListContainerActivity.buildActiIntent(getContext(), 7);
        activityIntent.putExtra("bid", mCurBid);
        startActivityForResult(activityIntent, CommonUI.REQUEST_CODE_UPLOAD_RECODER);
    }

    /**
     * Analytics properties logged when the set-manager request succeeds.
     */
    private HashMap<String, String> buildSetManagerDlgParams() {
        HashMap<String,String> properties = new HashMap<>();
        properties.put("Type", "Set_Manager_Dlg");
        return properties;
    }

    private void initSpaceList() {
        // The list is reused and refilled on each call.
        if (null == spaceList) {
            spaceList = new ArrayList<>();
        } else {
            spaceList.clear();
        }
        // List order decides the indices used in updateTabViews. A missing id is skipped, which
        // shifts later entries and leaves the size below six. This needs timelineHeadView to
        // be set.
        Space space = timelineHeadView.findViewById(R.id.space0);
        if (space != null) spaceList.add(space);

        space = timelineHeadView.findViewById(R.id.space1);
        if (space != null) spaceList.add(space);

        space = timelineHeadView.findViewById(R.id.space2);
        if (space != null) spaceList.add(space);

        space = timelineHeadView.findViewById(R.id.space3);
        if (space != null) spaceList.add(space);

        space = timelineHeadView.findViewById(R.id.space4);
        if (space != null) spaceList.add(space);

        space = timelineHeadView.findViewById(R.id.space5);
        if (space != null) spaceList.add(space);
    }



    /**
     * Bundle keys used by onSaveInstanceState; onCreate reads the first two by their literal
     * values.
     */
    private static final String STATE_FROM_MSG = "frommsg";
    private static final String STATE_BID = "bid";
    private static final String STATE_AVATAR_FILE = "avatar_file";
    /**
     * Header edit icon; the /acti/home receiver shows it for right 1 and hides it for other rights
     * or on error.
     */
    private View headEditView;
    private int viewState;

    /**
     * Builds the timeline header once and caches it; later calls only re-run addHeaderBars() and return the
     * cached view, so click listeners and lookups below are set up only on the first call.
     */
    private View buildHeaderView() {
        if (timelineHeadView != null) {
            addHeaderBars();
            return timelineHeadView;
        }
        try {
            // Inflated without a parent; the RecyclerView places it as the header row.
            timelineHeadView = LayoutInflater.from(getContext()).inflate(R.layout.timeline_head, null);
            nameText = timelineHeadView.findViewById(R.id.name_tv);
            birthText = timelineHeadView.findViewById(R.id.birth_tv);
            headEditView = timelineHeadView.findViewById(R.id.img_timeline_head_edit);
            mDueDateText = timelineHeadView.findViewById(R.id.pregdate_tv);
            // Bars are registered before the spacers are collected; both need timelineHeadView.
            addHeaderBars();
            initSpaceList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Everything from here on runs only on the first build, since later calls return early
        // above.
        avatarImage = timelineHeadView.findViewById(R.id.iv_head_avatar);
        birthdayImage = timelineHeadView.findViewById(R.id.baby_birth_iv);
        loadingBar = timelineHeadView.findViewById(R.id.timeline_progressbar);
        festivalDecorationView = timelineHeadView.findViewById(R.id.avatar_festival_decoration);
        // Both spinner drawables and both avatar backgrounds are loaded up front for
        // updateAvatarLoadingState.
        normalProgressDrawable = getResources().getDrawable(R.drawable.time_progressbar);
        festivalProgressDrawable = getResources().getDrawable(R.drawable.time_progressbar_festival);
        defaultAvatarBackground = getResources().getDrawable(R.drawable.timeline_avatar_bg);
        festivalAvatarBackground = getResources().getDrawable(R.drawable.timeline_avatar_bg_festival);
        headCoverView = timelineHeadView.findViewById(R.id.iv_head_cover);
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClick();
                addLog("Click_Avatar", null, null);
            }
        });
        // Tapping the cover opens baby info, logged with Type 0; the info entry button below logs
        // Type 1.
        headCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBabyInfo();
                addLog("Click_Info", null, buildTypeMap("0"));
            }
        });

        albumView = timelineHeadView.findViewById(R.id.album_view);
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Album", null, null);
                // Opens the cloud album for the current baby; the result rebuilds the list.
                MediaPickerHandler.openCloudAlbum(TimelineFragment.this, mCurBid, 8, CommonUI.REQUEST_CODE_ALBUM);
            }
        });

        growthView = timelineHeadView.findViewById(R.id.growth_view);
        TextView infoText = timelineHeadView.findViewById(R.id.growth_tv);
        infoText.setText(R.string.str_timeline_tab_growth);
        // Growth opens the tools growth page; its result refreshes baby info and the growth red
        // dot.
        growthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Growth", null, null);
                Intent intent1 = ToolsContainerActivity.buildIntentToGrowthPage(getContext(), mCurBid, false);
                startActivityForResult(intent1, CommonUI.REQUEST_CODE_GROWTH);
            }
        });
        pgntWeightView = timelineHeadView.findViewById(R.id.pgnt_weight_view);
        infoText = timelineHeadView.findViewById(R.id.pgnt_weight_tv);
        infoText.setText(R.string.str_timeline_head_tab_pgnt_record);
        // Weight opens the weight record page; its result refreshes baby info.
        pgntWeightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Weight", null, null);
                Intent intent1 = new Intent(getContext(), PgntWeightRecordActivity.class);
                intent1.putExtra("bid", mCurBid);
                startActivityForResult(intent1, CommonUI.REQUEST_CODE_TO_PGNT_WEIGHT);
            }
        });
        // Initial visibility by pregnancy; updateTabViews applies the full rule on every resume.
        if(BabyDataUtils.isPregnancy(mCurBid)){
            growthView.setVisibility(View.GONE);
            pgntWeightView.setVisibility(View.VISIBLE);
        }else{
            growthView.setVisibility(View.VISIBLE);
            pgntWeightView.setVisibility(View.GONE);
        }
        worksView = timelineHeadView.findViewById(R.id.works_view);
        worksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimelineWorks();
            }
        });
        vaccineView = timelineHeadView.findViewById(R.id.vacc_view);
        vaccineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Vaccine", null, null);
                // The vaccine list opens with type -1 here; the vaccine item update receiver opens
                // it with type 0.
                TimelineFragment.this.jumpToVaccineList(-1);
            }
        });
        firstTimeView = timelineHeadView.findViewById(R.id.first_time_view);
        firstTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFirstTime();
            }
        });
        relativeView = timelineHeadView.findViewById(R.id.relative_view);
        // Opening the relative list blocks the parent authority dialog; its result reloads the
        // baby state and tips.
        relativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Relative", null, null);
                Intent iRela = new Intent(getContext(), RelationshipList.class);
                iRela.putExtra("bid", mCurBid);
                startActivityForResult(iRela, CommonUI.REQUEST_CODE_TO_RELATIVE_LIST);
                TimelineDialogConfig.mBlockCheckParentAuthorityDlg = true;
            }
        });
        babyInfoView = timelineHeadView.findViewById(R.id.bbinfo_view);
        babyInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Info", null, buildTypeMap("1"));
                TimelineFragment.this.openBabyInfo();
            }
        });

        this.vaccineTipText = timelineHeadView.findViewById(R.id.vacc_tip);
        this.worksTipText = timelineHeadView.findViewById(R.id.works_tip);
        // The works tip starts hidden.
        BTViewUtils.setViewGone(worksTipText);
        this.relativeTipText = timelineHeadView.findViewById(R.id.relative_tip);
        this.growthTipText = timelineHeadView.findViewById(R.id.growth_tip);
        this.relativeText = timelineHeadView.findViewById(R.id.relative_tv);
        // The refreshable view gets the cover and its size: screen width by the cover height
        // dimension. Its own refresh view stays hidden and it neither resets nor pulls during a
        // refresh; the avatar spinner shows progress instead and is hidden when the pull resets.
        mUpdateBar.setCoverView(headCoverView);
        mUpdateBar.setCoverWAndH(mScreenWidth, getResources().getDimensionPixelSize(R.dimen.time_line_head_cover_height));
        mUpdateBar.setRefreshViewVisible(false);
        mUpdateBar.setNotResetWhenRefresh(true);
        mUpdateBar.setNotPullWhenRefresh(true);
        mUpdateBar.setPullListener(new RefreshableView.PullListener() {
            @Override
            public void onPull(RefreshableView view, int visibleHeight, float pullRate) {
            }
            @Override
            public void onReset(RefreshableView view) {
                TimelineFragment.this.hideLoading();
            }
        });
        return timelineHeadView;
    }

    /**
     * Does nothing until inviteBarManager exists, and adds bars only while the manager is empty,
     * so the repeated calls from buildHeaderView() never register a bar twice.
     */
    private void addHeaderBars() {
        if (inviteBarManager == null) {
            return;
        }
        // Bars are added in a fixed order, each with its own stub and a number passed to its
        // constructor.
        if (inviteBarManager.getBarSize() == 0) {
            ViewStub viewStub = (ViewStub) timelineHeadView.findViewById(R.id.vs_timeline_head_upload_bar);
            ViewStub viewStub2 = (ViewStub) timelineHeadView.findViewById(R.id.vs_timeline_head_bbstory_invite_bar);
            ViewStub viewStub3 = (ViewStub) timelineHeadView.findViewById(R.id.vs_timeline_c_style_bar);
            ViewStub viewStub4 = (ViewStub) timelineHeadView.findViewById(R.id.vs_timeline_old_baby_bar);
            ViewStub viewStub5 = (ViewStub) timelineHeadView.findViewById(R.id.vs_timeline_ppt_bar);
            ViewStub viewStub6 = (ViewStub) timelineHeadView.findViewById(R.id.vs_timeline_head_invite_bar);
            ViewStub viewStub7 = (ViewStub) timelineHeadView.findViewById(R.id.vs_timeline_webp_bar);
            ViewStub viewStub8 = (ViewStub) timelineHeadView.findViewById(R.id.vs_timeline_vlog_bar);
            inviteBarManager.addBar(new TimelinePPTBar(viewStub5, 17, MainTabHelper.getTabActivity(getContext())));
            inviteBarManager.addBar(new TimelineOldBabyBar(viewStub4, 14));
            inviteBarManager.addBar(new TimelineBBStoryBar(viewStub2, 9));
            inviteBarManager.addBar(new TimelineInviteBar(viewStub6, 3));
            inviteBarManager.addBar(new TimelineCStyleBar(viewStub3, 7));
            inviteBarManager.addBar(new TimelineUploadBar(viewStub, 8));

            inviteBarManager.addBar(new TimelineWebPBar(viewStub7, 18));
            inviteBarManager.addBar(new TimelineVlogBar(viewStub8, 19));
        }
    }

    /**
     * Owners (right 1) get the avatar action dialog. Other viewers see the large avatar when one
     * is set, or baby info otherwise. A missing right counts as 2.
     */
    private void onAvatarClick() {
        if (mCurrentBaby == null)
            return;
        boolean present = !TextUtils.isEmpty(mCurrentBaby.getAvatar());
        int right = mCurrentBaby.getRight() == null ? 2 : mCurrentBaby.getRight().intValue();
        if(right == 1) {
            showAvatarClickDialog();
        } else {
            if(present == true) {
                showAvatarLargeView();
            } else {
                openBabyInfo();
                addLog("Click_Info", null, buildTypeMap("0"));
            }
        }
    }

    /**
     * Tip next to the baby-list button in the title bar.
     */
    public void setBabyTipVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(babyTipView);
        } else {
            BTViewUtils.setViewGone(babyTipView);
        }
    }

    /**
     * A pregnancy opens the edit page with the cover shown and edit flags; a born baby opens baby
     * info. Both results reload the baby through reloadBabyOnResult.
     */
    private void openBabyInfo() {
        if(BabyDataUtils.isPregnancy(mCurBid)){
            Intent iBaby  = new Intent(getContext(), PgntBabyEditActivity.class);
            iBaby.putExtra("from_edit", true);
            iBaby.putExtra("from_timeline", true);
            iBaby.putExtra("pgnt_show_cover", true);
            iBaby.putExtra("bid", mCurBid);
            startActivityForResult(iBaby, ConfigCommonUtils.REQUEST_CODE_TO_PGNT_INFO);
        }else {
            Intent iBaby = new Intent(getContext(), BabyInfoActivity.class);
            iBaby.putExtra("bid", mCurBid);
            startActivityForResult(iBaby, CommonUI.REQUEST_EDITBABYINFO);
        }
    }

    /**
     * Opens first-time records for the current baby; the result rebuilds the list.
     */
    private void openFirstTime() {
        addLog("Click_First_Time", null, null);

        Intent intent = new Intent(getContext(), FirstTimeActivity.class);
        intent.putExtra("bid", mCurBid);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_FT_VIEW);
    }

    /**
     * These three show or hide the vaccine, relative and growth tips in the same way.
     */
    private void setVaccineTipVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(vaccineTipText);
        } else {
            BTViewUtils.setViewGone(vaccineTipText);
        }
    }

    private void setRelativeTipVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(relativeTipText);
        } else {
            BTViewUtils.setViewGone(relativeTipText);
        }
    }

    private void setGrowthTipVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(growthTipText);
        } else {
            BTViewUtils.setViewGone(growthTipText);
        }
    }

    /**
     * Back is handled here only outside the tab host, and only when the matching key-down set
     * isBackKeyDown; an up without that down goes to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isInTabHost() && keyCode == KeyEvent.KEYCODE_BACK && isBackKeyDown) {
            isBackKeyDown = false;
            // An open add-action panel closes first; only with both panels closed does back finish
            // the activity with its result.
            if (timelineActionView != null) {
                if(timelineActionView.isShow()) {
                    timelineActionView.startFadeAndDown();
                    return true;
                }
            }
            if (pgntActionView != null) {
                if(pgntActionView.isShow()) {
                    pgntActionView.startFadeAndDown();
                    return true;
                }
            }
            finishWithResult();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Outside the tab host the back key-down is consumed and remembered, so onKeyUp acts on a
     * complete press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isInTabHost() && keyCode == KeyEvent.KEYCODE_BACK) {
            isBackKeyDown = true;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Saves the origin flag, the baby id and the photo helper's pending file path.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_FROM_MSG, fromMessage);
        outState.putLong(STATE_BID, mCurBid);

        if (takePhotoHelper != null) {
            outState.putString(STATE_AVATAR_FILE, takePhotoHelper.getAvatarFile());
        }
    }

    /**
     * Scrolls the first activity row with this id below the title bar and status bar; nothing
     * happens when it is not in the list.
     */
    @Override
    protected void scrollToActivity(long actId) {
        if (ArrayUtils.isNotEmpty(mItems)) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof ActiListItem && item.itemType == 1) {
                    ActiListItem listItem = (ActiListItem) item;
                    if (listItem.actId == actId) {
                        RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            int top = getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
                            top += BTScreenUtils.getStatusBarHeight(getContext());
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(i, top);
                        }
                        break;
                    }
                }
            }
        }
    }



    private View guideView;
    private int pendingRequestId;
    private ImageView coverImage;
    private MonitorTextView tipTextView;
    private boolean tipInfoLoading = false;

    /**
     * Registers one listener per message path. Replies to requests this page made are matched by
     * stored request ids; broadcasts about activities, uploads and babies are filtered by the
     * current bid where they carry one.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("ActivityLocalStateAction", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                // Handled on the main handler. msg.obj is the baby id; a value of another type is
                // caught and printed.
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long babyId = (long) msg.obj;
                            if (babyId == mCurBid) {
                                refreshInviteBar(mCurrentBaby);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        registerMessageReceiver("msg_overlay_download", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg != null) {
                    // Only what 1001 carrying an OptAdOverlay is passed on; showOptOverlay applies
                    // its own checks.
                    if (msg.what == 1001 && msg.obj instanceof OptAdOverlay) {
                        final OptAdOverlay overlay = (OptAdOverlay) msg.obj;
                        showOptOverlay(overlay);
                    }
                }
            }
        });

        registerMessageReceiver("action_show_next_overlay_with_add_media", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isInTabHost()) {
                    Activity mainActivity = MainTabHelper.getTabActivity(getContext());
                    // only when hosted by the main tab activity, try to call the next overlay
                    if (mainActivity != null) {
                        // An arg1 of 2 leaves the guide where it is. Any other value advances it
                        // and clears the on-resume flag, so the next resume does not advance it a
                        // second time.
                        int upLoadStatus = msg.arg1;
                        if (upLoadStatus != 2) {
                            TimelineOverlayHelper.getInstance().callNext();
                            TimelineConfig.inResumeShowNextOverlay = false;
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/timeline/tip/info/and/overlay/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Reply to the timeline tip request: the loading flag is cleared and the bars
                // redraw whatever the result.
                tipInfoLoading = false;
                refreshBabyInviteBar(false);

                // On success the works switch may have changed, so works visibility is recomputed
                // and, while visible, the works overlay is tried at once.
                if (isMessageOK(msg)) {
                    updateWorksVisibility();
                    if (isFragmentVisible()) {
                        tryShowTimelineWorksOverlay(false);
                    }
                }
            }
        });

        registerMessageReceiver("/baby/born", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    BabyDataRes babyDataRes = (BabyDataRes) msg.obj;
                    BabyData baby = babyDataRes.getBabyData();
                    // Only the current baby's avatar is copied, but babyBornReceived and the data
                    // request happen for any successful response.
                    if (mCurrentBaby != null && baby != null && mCurrentBaby.getBID().equals(baby.getBID())) {
                        mCurrentBaby.setAvatar(baby.getAvatar());
                    }
                    babyBornReceived = true;
                    // requestInitialData reloads only in state 0; babyBornReceived also forces a
                    // reload on the next resume.
                    requestInitialData();
                }
            }
        });

        registerMessageReceiver("fd_new_baby_empty_return_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                addLog("Click_Add", null, null);
                // An empty result in the new-baby flow falls back to the gallery import and shows
                // a hint.
                importMediaFromGallery(99,
                        mCurBid, true, true, true);
                setGalleryRecordState();
                CommonUI.showTipInfo(getContext(), com.dw.btime.R.string.str_fd_new_baby_no_act_sort_tip);
            }
        });

        registerMessageReceiver("fd_new_baby_overlay_show_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // arg1 1 is passed to setupTimelineGuide as its flag; the photo step is removed
                // and the guide advances. Nothing is shown over a floating window.
                boolean newBaby = false;
                if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                    return;
                }
                if (msg.arg1 == 1) {
                    newBaby = true;
                }
                setupTimelineGuide(newBaby);
                TimelineOverlayHelper.getInstance().removePhoto();
                TimelineOverlayHelper.getInstance().callNext();
            }
        });

        registerMessageReceiver("refresh_timeline_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                Bundle bundle = msg.getData();
                long bid = bundle.getLong("bid", 0L);
                long actId = bundle.getLong("actId", 0L);
                // For the current baby the list is rebuilt with a new adapter and the activity's
                // row is stored for restoreScrollPosition on the next resume.
                if (bid == mCurBid) {
                    rebuildItemList(true);
                    findActivityPosition(actId);
                }
            }
        });

        registerMessageReceiver("/baby/and/litclass/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Only the reply to this page's own request clears the id and checks that the
                // current baby still exists.
                if (requestId == babyListRequestId) {
                    babyListRequestId = 0;

                    if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                        return;
                    }

                    // the response belongs to our own request
                    TimeLineDialogHelper.checkBabyExist(TimelineFragment.this, mCurBid);
                }

                // Every list reply updates the tab activity's relationship tip while hosted there.
                if (MainTabHelper.getTabActivity(getContext()) != null) {
                    if (BabyMgr.hasRelationshipUnfinishedBaby()) {
                        showCreateRelativeDialog();
                        MainTabHelper.getTabActivity(getContext()).setBabyTipVisible(true);
                    } else {
                        MainTabHelper.getTabActivity(getContext()).setBabyTipVisible(false);
                    }
                }
            }
        });

        registerMessageReceiver("refresh_by_bbstory", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                rebuildItemList(true);
            }
        });

        registerMessageReceiver("key_dynamic_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // msg.obj is the baby id; only the current baby marks a refresh for the next
                // resume.
                long bid = (long) msg.obj;
                if (bid == mCurBid) {
                    dynamicMsgPending = true;
                }
            }
        });

        registerMessageReceiver("/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Reply to loadMoreActivities; the page state goes back to 0 before the rows are
                // added.
                if (actiRequestId != 0 && actiRequestId == requestId) {
                    boolean hasMore = false;
                    // state
                    setState(0, false, false, true);
                    // result
                    ActivityListRes res = (ActivityListRes) msg.obj;
                    if (res != null) {
                        List<com.dw.btime.dto.activity.Activity> activities = res.getList();
                        int count = bundle.getInt("count", 0);
                        // With success and network, more pages exist when the page came back full:
                        // 20 asked and 20 returned keeps the more row, 7 returned removes it. A
                        // failure, no network or a null list keeps the more row so the user can
                        // retry.
                        if (activities != null && isMessageOK(msg) && BTNetWorkUtils.networkIsAvailable(getContext())) {
                            if (activities.size() >= count) {
                                hasMore = true;
                            }
                        } else {
                            hasMore = true;
                        }
                        // save
                        addActivityItems(activities, hasMore);
                    }
                }
            }
        });

        registerMessageReceiver("/acti/home", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // Reply to the home-list request. Success reloads the baby and, for right 1, shows
                // the edit icon and may raise the vaccine prompt; an error hides the icon. Any
                // matching reply then runs refreshOnVisible.
                if (requestId == activityHomeRequestId && requestId != 0) {
                    if (isMessageOK(msg)) {
                        reloadCurrentBaby();
                        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
                        if (mCurrentBaby != null) {
                            if (BabyDataUtils.getBabyRight(mCurrentBaby) == 1) {
                                BTViewUtils.setViewVisible(headEditView);
                                long vaccDate = BTEngine.singleton().getConfig().getVaccTimeByBID(mCurBid);
                                // The vaccine prompt is considered only when the baby's vaccine
                                // time is not later than the stored config time. When the fragment
                                // is hidden, vaccPromptPending is set instead of showing anything.
                                if (mCurrentBaby.getVaccTime() != null && mCurrentBaby.getVaccTime().getTime() <= vaccDate) {
                                    if (isFragmentVisible()) {
                                        List<VaccineDetail> vaccineDetails = BTEngine.singleton().getVaccineMgr()
                                                .getVaccineListByBid(mCurBid);
                                        if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                                            VaccUtils.checkVaccPromptDlg(vaccineDetails, TimelineFragment.this);
                                        }
                                    } else {
                                        vaccPromptPending = true;
                                    }
                                }

                            } else {
                                BTViewUtils.setViewInVisible(headEditView);
                            }
                            loadCoverImage();
                            loadAvatarImage();
                        }
                    }  else if (isMessageError(msg)) {
                        BTViewUtils.setViewInVisible(headEditView);
                    }
                    refreshOnVisible();
                }
            }
        });

        // delete
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A deleted growth record loses its row; failures show an error only while
                // visible.
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actid = bundle.getLong("actid", 0L);
                    removeActivityItem(actid);
                } else if (isFragmentVisible()) {
                    CommonUI.showError(getContext(), msg.arg1);
                }
            }
        });

        // /pregnant/weight/status/update
        registerMessageReceiver("/pregnant/weight/status/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    if (msg.obj != null) {
                        PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                        if (res.getWeight() != null && res.getWeight().getStatus() != null) {
                            // Weight records whose status becomes 1 are removed from the list.
                            if (res.getWeight().getStatus() == 1) {
                                Bundle data = msg.getData();
                                long actId = data.getLong("actid", 0L);
                                removeActivityItem(actId);
                            }
                        }
                    }
                } else if (isFragmentVisible()) {
                    CommonUI.showError(getContext(), msg.arg1);
                }
            }
        });

        // new
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    // lactid is the temporary id of the local activity, actid the id it has now.
                    // Every place that stored the temporary id is switched over before the row is
                    // replaced.
                    Bundle data = msg.getData();
                    long tmpActId = data.getLong("lactid", 0L);
                    long actId = data.getLong("actid", 0L);
                    long bid = data.getLong("bid", 0L);
                    // temp id
                    TimeLineTipMgr tipMgr = BTEngine.singleton().getTimeLineTipMgr();

                    // A finished PPT or vlog save updates its tip status; the vlog case also
                    // offers the share dialog for the new id.
                    if (tmpActId != 0L && tmpActId == tipMgr.getPPTSaveActId(mCurBid)) {
                        tipMgr.setTipStatus(mCurBid, 1, 2);
                        tipMgr.putPPTSaveTime(mCurBid);
                    }
                    if (tmpActId != 0L && tmpActId == tipMgr.getVlogSaveActId(mCurBid)) {
                        tipMgr.setTipStatus(mCurBid, 1, 3);
                        TimelineDlgHelper.getInstance().showNewVLogShareDlg(getActivity(), mCurBid, actId);
                    }
                    if (mAddCommentHelper != null && mAddCommentHelper.getReplyActId() == tmpActId) {
                        mAddCommentHelper.setReplyActId(actId);
                    }
                    if (BTEngine.singleton().getConfig().getLastCommentActIdFromDraftBox() == tmpActId) {
                        BTEngine.singleton().getConfig().saveLastCommentActIdToDraftBox(actId);
                    }
                    // Replaces the local row in place, keeping its date header state.
                    updateActivityItem(tmpActId, actId);

                    // finish upload
                    if (mCurBid == bid) {
                        // Only uploads of the current baby finish the upload bar.
                        finishUpload();
                    }
                    // tip
                    tipMgr.getBbStoryTipHelper().createLocalTip(bid, tmpActId, actId);
                    // When the bbstory activity finished uploading, the bar stops auto-hiding and,
                    // if the header is on screen (first visible row below 1), its view is logged
                    // after layout.
                    if(bbStoryActId > 0 && bbStoryActId == tmpActId) {
                        if(inviteBarManager != null) {
                            inviteBarManager.setUploadDoneToDisappear(false);
                        }
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mRecyclerListView){
                                    RecyclerView.LayoutManager lm = mRecyclerListView.getLayoutManager();
                                    if (lm instanceof LinearLayoutManager){
                                        int first = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                                        if (first < 1){
                                            logInviteBarHead();
                                        }
                                    }
                                }
                            }
                        });

                    }
                    if(mCurBid == bid){
                        refreshInviteBar(mCurrentBaby);
                    }
                }
            }
        });

        // update main menu
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Rebuilds the updated row. If it backs the bbstory bar and no item of type 1000
                // remains in it, the bar is hidden, its tip is closed and deleted, and the bars
                // refresh for the current baby.
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long actId = data.getLong("actid", 0L);
                    long bid = data.getLong("bid", 0L);
                    updateActivity(actId);

                    // finish upload
                    if (mCurBid == bid) {
                        finishUpload();
                    }
                    if(inviteBarManager != null && inviteBarManager.checkBBStoryIdIsEquals(actId)){
                        com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId);
                        if((activity != null && Utils.getActiItem(activity.getItemList(), 1000) == null)){
                            inviteBarManager.setBBStoryBarVisible(false);
                            BTEngine.singleton().getTimeLineTipMgr().setLastCloseBBStoryTipId(mCurBid);
                            BTEngine.singleton().getTimeLineTipMgr().deleteTip(mCurBid, 4);
                            if (mCurBid == bid) {
                                refreshInviteBar(mCurrentBaby);
                            }

                        }
                    }
                }
            }
        });

        // single delete
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A deleted activity that backed the bbstory bar closes that bar; the whole list
                // is rebuilt from the manager either way.
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long actId = data.getLong("actid", 0L);
                    long bid = data.getLong("bid", 0L);
                    if(inviteBarManager != null && inviteBarManager.checkBBStoryIdIsEquals(actId)){
                        inviteBarManager.setBBStoryBarVisible(false);
                        BTEngine.singleton().getTimeLineTipMgr().setLastCloseBBStoryTipId(mCurBid);
                        BTEngine.singleton().getTimeLineTipMgr().deleteTip(mCurBid, 4);
                    }
                    // update tool bar
                    rebuildItemList(false);
                    // finish upload
                    if (mCurBid == bid) {
                        finishUpload();
                        refreshInviteBar(mCurrentBaby);
                    }
                } else if (isFragmentVisible()) {
                    CommonUI.showError(getContext(), msg.arg1);
                }
            }
        });

        // change state
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Updates only the first row with this id whose state differs, redrawing just that
                // row. update_invite_bar marks a finished normal upload.
                Bundle data = msg.getData();
                long actId = data.getLong("actid", 0L);
                int curState = data.getInt("status", 0);
                boolean isFinishNormalUpload = data.getBoolean("update_invite_bar", false);
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); ++i) {
                        if (mItems.get(i).itemType == 1) {
                            ActiListItem item = (ActiListItem) mItems.get(i);
                            if (item.actId == actId && item.actState != curState) {
                                item.actState = curState;
                                if(mAdapter != null){
                                    mAdapter.notifyItemChanged(i);
                                }
                                break;
                            }
                        }
                    }
                }
                if (isFinishNormalUpload) {
                    finishUpload();
                }
            }
        });

        registerMessageReceiver("/vaccine/baby/item/update/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Handled only while visible; success opens the vaccine list with type 0.
                if (!isFragmentVisible()) {
                    return;
                }
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    jumpToVaccineList(0);
                }
            }
        });

        // upload process
        registerMessageReceiver("MSG.ACTIVITY.UPLOAD.PROGRESS", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                if (data != null) {
                    // Progress reaches the upload bar only for the current baby.
                    long bid = data.getLong("bid", 0L);
                    int progress = data.getInt("upload_progress", 0);
                    if (bid > 0 && bid == mCurBid) {
                        addLitQuickLikeInternal(progress);
                    }
                }
            }
        });

        // Config
        registerMessageReceiver("/commons/client/config/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    // A missing bundle gives 0 and a missing id -1; neither matches a non-zero
                    // configRequestId.
                    int reqId = data != null ? data.getInt("requestId", -1) : 0;
                    if (configRequestId != 0 && reqId == configRequestId) {
                        scrollToActivityFromMessage(msg);
                    }
                }
            }
        });

        registerMessageReceiver("MSG.ACTIVITY.UPLOAD.CREATE.TEMP.FAIL", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    // The failure dialog is posted to the main thread and skipped over a floating
                    // window.
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                                return;
                            }

                            // show the dialog for a failed temp file creation
                            TimeLineDialogHelper.showCreateTempFileFailDlg(getContext());
                        }
                    });

                }
            }
        });

        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Any baby info reply hides the upload prompt.
                hideMainUploadPrompt();
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                long bid = data.getLong("bid", -1L);
                // Reply to this page's own photo update: for a pregnancy the new default avatar is
                // copied, the picked avatar and cover are written into mCurrentBaby, and both
                // images reload 200 ms later.
                if (babyInfoRequestId != 0 && requestId == babyInfoRequestId) {
                    if (isMessageOK(msg)) {
                        if (BabyDataUtils.isPregnancy(mCurBid)) {
                            BabyDataRes res = (BabyDataRes) msg.obj;
                            if (res != null) {
                                BabyData babyData = res.getBabyData();
                                if (babyData != null) {
                                    if (mCurrentBaby != null) {
                                        mCurrentBaby.setDefAvatar(babyData.getDefAvatar());
                                    }
                                }
                            }
                        }

                        if (mCurrentBaby != null) {
                            avatarFileItem = null;
                            coverFileItem = null;
                            if (takePhotoHelper != null) {
                                if (takePhotoHelper.getAvatar() != null) {
                                    mCurrentBaby.setAvatar(takePhotoHelper.getAvatar());
                                }
                                if (takePhotoHelper.getCover() != null) {
                                    mCurrentBaby.setCover(takePhotoHelper.getCover());
                                }
                            }
                        }
                        if (MyApplication.mHandler != null) {
                            MyApplication.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadAvatarImage();
                                    loadCoverImage();
                                }
                            }, 200);
                        }
                    }
                } else if (isMessageOK(msg)) {
                    if (mCurBid == bid) {
                        avatarFileItem = null;
                        coverFileItem = null;
                    }
                }
            }
        });

        registerMessageReceiver("/baby/relative/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only while visible: a refreshed relative list of the current baby updates the
                // header texts and the invite bar.
                if (!isFragmentVisible()) {
                    return;
                }
                Bundle data = msg.getData();
                long bid = data.getLong("bid", 0L);
                boolean refresh = data.getBoolean("refresh", false);
                if (refresh && bid == mCurBid && isMessageOK(msg)) {
                    updateBabyInfoText();
                    checkInviteBarUpdate();
                }
            }
        });

        registerMessageReceiver("/baby/relative/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A successful relative update marks the list changed and blocks the parent
                // authority dialog. When this page asked for it, the dialog cancel count is reset
                // and the click logged. On failure that same request shows the server message, or
                // the error code when there is none.
                if (isMessageOK(msg)) {
                    mDataChanged = true;
                    if (TimelineDialogConfig.mShouldClearParentAuthorityDlgShowCount) {
                        TimelineDialogConfig.mShouldClearParentAuthorityDlgShowCount = false;
                        RelativeRes res = ((RelativeRes) msg.obj);
                        if (res != null && res.getRelative() != null) {
                            Relative r = res.getRelative();
                            if (r.getBID() != null && r.getBID() != 0) {
                                BTEngine.singleton().getSpMgr().setParentAuthCancelCount(r.getBID(), 0);
                                addLog("Click", r.getLogTrackInfo(), buildSetManagerDlgParams());
                            }
                        }
                    }
                    TimelineDialogConfig.mBlockCheckParentAuthorityDlg = true;
                } else {
                    if (TimelineDialogConfig.mShouldClearParentAuthorityDlgShowCount) {
                        TimelineDialogConfig.mShouldClearParentAuthorityDlgShowCount = false;
                        String errString = getErrorInfo(msg);
                        if (!TextUtils.isEmpty(errString)) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("action_update_vacc_tip", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Recomputes the vaccine red dot.
                updateVaccineRedPoint();
            }
        });
    }



    /**
     * Time of the last pull refresh; refreshOnVisible delays the timeline reset until 1.5 s after
     * it.
     */
    private long lastInviteHelpTime;
    private int headerHeight;
    private ImageView searchIconView;
    private ImageView headerImageView;
    private TextView descTextView;
    private long lastTargetId = -1L;
    /**
     * Shows the works overlay; tryShowTimelineWorksOverlay removes it before posting, so at most
     * one is queued.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            TimelineFragment.this.showTimelineWorksOverlay();
        }
    };
    private int pendingPosition = -1;

    /**
     * Shows a downloaded operation overlay as a floating window. It needs a visible page, the
     * current baby (or no baby), the tab host, no floating window, the overlay time window, the
     * selected tab and a live activity. Each failed check except hosting and activity logs its own
     * reason code; exceptions are printed.
     */
    private void showOptOverlay(OptAdOverlay overlay) {
        if (overlay == null) {
            return;
        }
        try {
            long aid = V.toLong(overlay.getAid());
            if (!isFragmentVisible()) {
                BTBaseOverlayLogHelper.logOverlayError("Timeline_Overlay", null, "10", mCurBid, aid);
                return;
            }
            Long bid = overlay.getBid();
            if (bid != null && bid.longValue() != mCurBid) {
                BTBaseOverlayLogHelper.logOverlayError("Timeline_Overlay", null, "9", mCurBid, aid);
                return;
            }
            if (!isInTabHost()) {
                return;
            }
            if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                BTBaseOverlayLogHelper.logOverlayError("Timeline_Overlay", overlay.getLogTrackInfo(), "2", mCurBid,
                        aid);
                return;
            }
            if (!ConfigSp.getInstance().isOverlayInShowTime()) {
                BTBaseOverlayLogHelper.logOverlayError("Timeline_Overlay", overlay.getLogTrackInfo(), "3", mCurBid,
                        aid);
                return;
            }
            if (!isCurrentTab()) {
                BTBaseOverlayLogHelper.logOverlayError("Timeline_Overlay", overlay.getLogTrackInfo(), "5", mCurBid,
                        aid);
                return;
            }
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }
            // One overlay view is created and reused.
            if (optOverlay == null) {
                optOverlay = new TimelineOptOverlay(getActivity(), null);
                optOverlay.setOverlayPageName("Timeline_Overlay");
            }
            ViewGroup group = (ViewGroup) getActivity().findViewById(android.R.id.content);
            // Removed first so the same view is never added twice to the content view.
            if (group.indexOfChild(optOverlay) != -1) {
                group.removeView(optOverlay);
            }
            if (optOverlay != null) {
                // -1 is MATCH_PARENT; the view is added hidden and the floating window helper
                // shows it.
                group.addView(optOverlay, new FrameLayout.LayoutParams(-1, -1));
                BTViewUtils.setViewGone(optOverlay);
                optOverlay.bringToFront();
            }
            // The overlay lays out within the content view's current size.
            int width = group.getWidth();
            int height = group.getHeight();
            optOverlay.setListener(this);
            optOverlay.setOverlay(overlay);
            optOverlay.setPageName(getPageNameWithId());
            optOverlay.setUseableWidth(width);
            optOverlay.setUseableHeight(height);
            optOverlay.setIsReal(false);
            IFloatingWindowPathListener floatingWindowPathListener = FloatingWindowPathHelper.getFloatingWindowPathListener(getActivity());
            String pagePath = floatingWindowPathListener != null ? floatingWindowPathListener.getPageWithIdPath() : null;
            BTFloatingWindowHelper.singleton().showFloatingWindow(getActivity(), optOverlay, floatingWindowPathListener, pagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the upload bar with the given progress, unless a floating window is already showing
     * inside the tab host.
     */
    private void addLitQuickLikeInternal(int count) {
        if (isInTabHost() && BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
            return;
        }
        setUploadBarVisible(true);
        if (inviteBarManager != null) {
            inviteBarManager.setUploadProgress(count);
        }
    }

    private void finishUpload() {
        if (inviteBarManager != null) {
            inviteBarManager.onUploadDone();
        }
    }

    /**
     * The cover request object is kept between calls and refilled with the helper's display size
     * and the baby's cover. It is dropped on a baby change or after a photo update so a new one is
     * made.
     */
    private void loadCoverImage() {
        int width = 0, height = 0;
        String cover = null;
        if (takePhotoHelper != null) {
            width = takePhotoHelper.getCoverWidth();
            height = takePhotoHelper.getCoverHeight();
        }
        if (mCurrentBaby != null) {
            cover = mCurrentBaby.getCover();
        }
        if (coverFileItem == null) {
            coverFileItem = new FileItem(0, 0, "");
            coverFileItem.fitType = 2;
        }
        coverFileItem.displayWidth = width;
        coverFileItem.displayHeight = height;
        coverFileItem.setData(cover);
        BTImageLoader.loadImage(this, coverFileItem, backgroundTarget);
    }

    /**
     * Uses the avatar, or the default avatar when that is empty. A URL goes in as url; anything
     * else goes in as gson data with old file data cleared. With both empty, the reused request
     * keeps its earlier source.
     */
    private void loadAvatarImage() {
        int width = 0, height = 0;
        String avatar = null;
        if (takePhotoHelper != null) {
            width = takePhotoHelper.getAvatarWidth();
            height = takePhotoHelper.getAvatarHeight();
        }
        if (mCurrentBaby != null) {
            avatar = mCurrentBaby.getAvatar();
            if (TextUtils.isEmpty(avatar)) {
                avatar = mCurrentBaby.getDefAvatar();
            }
        }
        if (avatarFileItem == null) {
            avatarFileItem = new FileItem(0, 0, "");
            avatarFileItem.fitType = 2;
            avatarFileItem.isSquare = true;
        }
        if (!TextUtils.isEmpty(avatar)) {
            if (FileItem.isUrlRes(avatar)) {
                avatarFileItem.url = avatar;
            } else {
                avatarFileItem.fileData = null;
                avatarFileItem.gsonData = avatar;
            }
        }
        avatarFileItem.displayWidth = width;
        avatarFileItem.displayHeight = height;

        BTImageLoader.loadImage(this, avatarFileItem, avatarTarget);
    }

    /**
     * The fragment is shown again: item times are brought up to date (and the list refreshed when
     * its data changed while hidden).
     */
    private void refreshItemTimes() {
        updateItemTimes();
    }

    /**
     * Builds the list header (cover, avatar and entry buttons) once the root view exists, so the
     * first bind of the list finds it ready.
     */
    private void initHeaderViews() {
        buildHeaderView();
    }

    private void refreshNameAndDesc() {
        if (mCurrentBaby != null) {
            updateNickName();
            updateTitleText();
        }
    }

    /**
     * A baby without stored activities: after the header item only the pregnancy statistics item
     * (when there is one) is shown, then the list is bound.
     */
    private void initEmptyItems() {
        StatItem yunStat = buildYunStatItem();
        if (yunStat != null) {
            mItems.add(yunStat);
        }
        if (mAdapter == null) {
            createAdapter();
        } else {
            notifyAdapterIfDataChanged(true);
        }
    }

    /** The like guide of the timeline, for a baby that already has activities. */
    private void checkTimelineTips() {
        if (shouldShowLikeGuide()) {
            startGuideDelay();
        }
    }

    /** The invite and upload bars below the header follow the current baby. */
    private void updateBottomTips() {
        if (mCurrentBaby != null) {
            refreshInviteBar(mCurrentBaby);
        }
    }

    /**
     * The baby's data changed: name, title, cover, avatar and birthday decoration are shown again;
     * reloadList also rebuilds the activity list.
     */
    private void refreshBabyInfo(boolean reloadList) {
        refreshNameAndDesc();
        setupTitleBarItems();
        loadCoverImage();
        loadAvatarImage();
        updateBirthdayView();
        if (reloadList) {
            rebuildItemList(false);
        }
    }

    private void runDelayedUpdate() {
        notifyAdapterIfDataChanged(false);
    }

    /**
     * Rebuilds the list once if a refresh was marked; the flag is cleared first.
     */
    private void refreshDelayed() {
        if (hasPendingRefresh) {
            hasPendingRefresh = false;
            rebuildItemList(false);
        }
    }

    /**
     * Ends a refresh: spinner hidden, cover reset, state 0, list rebuilt from the manager, and the
     * changed flag cleared because the rebuild already shows the latest data.
     */
    private void resetTimeline() {
        hideLoading();
        if (mUpdateBar != null) {
            mUpdateBar.resetCover();
        }
        setState(0, false, false, true);
        rebuildItemList(false);
        mDataChanged = false;
    }

    /**
     * Called after the home-list reply. Example: a pull at t and a reply at t+400 ms send message
     * 512 after 1100 ms; a reply later than 1.5 s resets at once. A baby that stopped being a
     * pregnancy since the load also gets tab views, names, title items and cover redrawn.
     */
    private void refreshOnVisible() {
        TimelineDlgHelper.getInstance().showInviteHelpDialog(getActivity(), mCurBid);
        long curTime = System.currentTimeMillis();
        if (curTime - lastInviteHelpTime < 1500L) {
            // too soon after the invite help dialog: reset the timeline later
            if (handler != null) {
                handler.sendEmptyMessageDelayed(512, 1500L - (curTime - lastInviteHelpTime));
            }
        } else {
            resetTimeline();
        }
        if (activitiesLoaded && !BabyDataUtils.isPregnancy(mCurrentBaby)) {
            updateTabViews();
            if (mCurrentBaby != null) {
                updateNickName();
                updateTitleText();
            }
            setupTitleBarItems();
            loadCoverImage();
            activitiesLoaded = false;
        }
        refreshNameAndDesc();
    }

    /**
     * Swaps the local row with localId for a row built from the server activity, copying its date
     * header state and audio progress. An empty list gets the row appended and rebound; a list
     * without a matching local row is left unchanged.
     */
    private void updateActivityItem(long localId, long actId) {
        com.dw.btime.dto.activity.Activity act = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actId);
        if (act == null) {
            return;
        }
        if (mItems == null) {
            return;
        }
        if (mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 1) {
                    ActiListItem ali = (ActiListItem) item;
                    if (ActivityMgr.isLocal(ali.actState) && ali.actId == localId) {
                        ActiListItem newItem = new ActiListItem(getContext(), mCurrentBaby, act, 1);
                        ali.copyCalender(newItem);
                        updateItemAudioProgress(newItem);
                        mItems.set(i, newItem);
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                        return;
                    }
                }
            }
        } else {
            ActiListItem newItem = new ActiListItem(getContext(), mCurrentBaby, act, 1);
            mItems.add(newItem);
            mergeBabyDays();
            notifyAdapterIfDataChanged(true);
        }
    }

    /**
     * Replaces the row with this id by a freshly built one, keeping audio progress, then merges
     * day headers again and rebinds. A missing activity or row leaves the list unchanged.
     */
    private void updateActivity(long aid) {
        com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, aid);
        if (activity == null) {
            return;
        }

        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item.itemType == 1) {
                ActiListItem ali = (ActiListItem) item;
                if (ali.actId == aid) {
                    ActiListItem newItem = new ActiListItem(getContext(), mCurrentBaby, activity, 1);
                    updateItemAudioProgress(newItem);
                    mItems.set(i, newItem);
                    mergeBabyDays();
                    notifyAdapterIfDataChanged(true);
                    return;
                }
            }
        }
    }

    /**
     * Full load for the current baby: drops the old list and adapter, builds rows from stored
     * activities, starts the tip, home-list and fd requests, and starts the first-use flow for a
     * freshly created born baby. mCurrentBaby and mBirthday must be set first.
     */
    private void loadBabyTimeline() {
        BabyUtils.sendUpdateBabyListNew(mCurBid);
        BTEngine engine = BTEngine.singleton();
        // The adapter is detached so the list is never bound to stale rows while new ones are
        // built.
        mItems = null;
        mAdapter = null;
        if (mRecyclerListView != null) {
            mRecyclerListView.setAdapter(null);
        }
        updateNickName();
        updateBirthdayView();
        updateTitleText();
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<com.dw.btime.dto.activity.Activity> activityList = activityMgr.getActivityList(mCurBid, 0, 0);
        boolean noActivity = activityList == null || activityList.isEmpty();
        // No stored activities gives a header row plus the optional pregnancy statistics row and
        // state 1; otherwise state 2 and a normal rebuild.
        if (noActivity) {
            mItems = new ArrayList<>();
            mItems.add(new BaseItem(0));
            initEmptyItems();
            setState(1, false, true, true);
        } else {
            setState(2, false, true, true);
            rebuildItemList(false);
        }
        // Local upload states are checked, then the tip and home-list requests go out; only the
        // home-list id is kept for matching.
        ActivityMgr.checkActivityLocalState(mCurBid);
        engine.getTimeLineTipMgr().requestTimelineTip(mCurBid);
        activityHomeRequestId = activityMgr.requestActivityHomeList(mCurBid);
        requestFdListIfEligible();
        // The visit report waits in the delayed launcher queue.
        ApiDelayRequestUtils.doLauncherApiDelayRequest(updateVisitTask);
        TimelineWorksHelper.getInstance().setBabyVaccineShowed(mCurBid);
        boolean momOrDad = BabyMgr.isMomOrDad(mCurrentBaby);
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        boolean fromNewBaby;
        boolean isNewBaby;
        // A standalone page counts as neither a new baby nor the new-baby flow.
        if (tabActivity != null) {
            fromNewBaby = tabActivity.isFromNewBaby();
            isNewBaby = tabActivity.getNewBid() == mCurBid;
        } else {
            isNewBaby = false;
            fromNewBaby = false;
        }
        boolean isOwner = BabyDataUtils.getBabyRight(mCurrentBaby) == 1;
        // Pregnancies skip all first-use flows below.
        activitiesLoaded = BabyDataUtils.isPregnancy(mCurBid);
        if (!activitiesLoaded) {
            // A baby just created from the new-baby flow, seen by its owner or a parent: with
            // relatives to copy, the copy page opens and blocks the parent authority dialog;
            // otherwise the fd template page or the timeline guide starts.
            if (isNewBaby && fromNewBaby && (isOwner || momOrDad)) {
                List<RelativeInfo> relativeInfos = BTEngine.singleton().getBabyMgr().getRelativeInfos();
                if (ArrayUtils.isNotEmpty(relativeInfos)) {
                    BTEngine.singleton().getBabyMgr().setCopyRelativeInfos(relativeInfos);
                    BTEngine.singleton().getBabyMgr().resetRelativeInfos();
                    Intent intent = new Intent(getContext(), SelectCopyRelativeActivity.class);
                    intent.putExtra("bid", mCurBid);
                    intent.putExtra("to_copy_relative_not_from_dialog_click", true);
                    startActivityForResult(intent, REQUEST_CODE_COPY_RELATIVE_INVITE);
                    TimelineDialogConfig.mBlockCheckParentAuthorityDlg = true;
                } else {
                    boolean hasStoragePermission = PermissionHelper.hasStoragePermission(getContext());
                    boolean fdPermissionSwitch = AIFSwitch.getInstance().getBoolean("android_fd_permission_switch");
                    // With the permission switch on and no storage permission, the template page
                    // is told it may go on without permission.
                    boolean noPermissionCanGo = fdPermissionSwitch && !hasStoragePermission;
                    if (shouldShowFdGuide(momOrDad, hasStoragePermission, fdPermissionSwitch)) {
                        Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 4);
                        intent.putExtra("bid", mCurBid);
                        intent.putExtra("noPermissionCanGo", noPermissionCanGo);
                        intent.putExtra("new_baby_fd", true);
                        startActivityForResult(intent, REQUEST_CODE_ACTI_TEMPLATE);
                    } else {
                        setupTimelineGuide(false);
                        TimelineOverlayHelper.getInstance().callNext();
                    }
                }
            }
            // Existing babies with activities inside the tab host get the like guide and a posted
            // works overlay attempt.
            if (isInTabHost() && !isNewBaby && !fromNewBaby && !noActivity) {
                checkTimelineTips();
                tryShowTimelineWorksOverlay(true);
            }
        }
        setupTitleBarItems();
        updateBabyTip();
        updateBottomTips();
        checkBabyListGuideBubble();
        if (!isInTabHost()) {
            TimelineDlgHelper.getInstance().checkShowMommyDaddyDialog(getActivity(), mCurBid);
        }
    }

    /**
     * Needs storage permission or the permission switch, the fd switch, full rights, a parent
     * viewer, the Utils.isBabyNdaysOld(19, ...) check, and a baby not marked born.
     */
    private boolean shouldShowFdGuide(boolean momOrDad,
                                      boolean hasStoragePermissionOrCanGo,
                                      boolean fdCanGoWithoutPermsiion) {
        return (hasStoragePermissionOrCanGo || fdCanGoWithoutPermsiion) &&
                AIFSwitch.getInstance().getBoolean("fd_switch") &&
                BabyDataUtils.isBabyAllRight(mCurrentBaby)
                && momOrDad
                && Utils.isBabyNdaysOld(19, mCurrentBaby)
                && !BabyDataUtils.isBorned(mCurrentBaby);
    }

    /**
     * Drops any queued attempt first; pregnancies get none. post defers the attempt to a later
     * main-loop pass.
     */
    private void tryShowTimelineWorksOverlay(boolean post) {
        MyApplication.mHandler.removeCallbacks(refreshRunnable);
        if (BabyDataUtils.isPregnancy(mCurBid)) {
            return;
        }
        if (post) {
            MyApplication.mHandler.post(refreshRunnable);
        } else {
            showTimelineWorksOverlay();
        }
    }

    /**
     * The helper gets the works entry, the tab's parent view and its state. Its callback reports
     * whether the timeline tab is selected and scrolls the list to the top when it is.
     */
    private void showTimelineWorksOverlay() {
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        if (tabActivity != null) {
            View parentView = tabActivity.getParentView();
            boolean parentPregTv = tabActivity.isParentPregTv();
            TimelineWorksHelper.getInstance()
                    .tryToShowTimelineWorksOverlay(tabActivity, worksView, parentView, mCurrentBaby, parentPregTv,
                    new TimelineWorksHelper.ITimelineCallback() {
                @Override
                public boolean getTimelineTab() {
                    boolean currentTab = TimelineFragment.this.isCurrentTab();
                    if (currentTab && TimelineFragment.this.mRecyclerListView != null) {
                        TimelineFragment.this.mRecyclerListView.scrollToPosition(0);
                    }
                    return currentTab;
                }
            });
        }
    }

    /**
     * Rebuilds the right title items on each call, so repeated calls do not stack them. Search
     * reacts only once the title is at least half opaque (alpha 127). Alpha is applied at the end
     * so new items match the current scroll.
     */
    private void setupTitleBarItems() {
        if (mTitleBar != null) {
            mTitleBar.removeRight();
            View searchItem = mTitleBar.addRightCustomItem(com.dw.btime.R.layout.titlebar_search);
            searchIconView = (ImageView) searchItem.findViewById(com.dw.btime.R.id.search_iv);
            searchItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TimelineFragment.this.getAlpha() >= 127) {
                        TimelineFragment.this.search();
                    }
                }
            });
            // Viewers with right 2 get no camera item. A tap opens the add-action panel by
            // pregnancy; a long press opens a text record with action type 6 under request 21,
            // which onActivityResult sends to handleActivityUpdate.
            if (BabyDataUtils.getBabyRight(mCurrentBaby) != 2) {
                View cameraItem = mTitleBar.addRightCustomItem(com.dw.btime.R.layout.titlebar_camera);
                mCameraBg = (ImageView) cameraItem.findViewById(com.dw.btime.R.id.camera_bg);
                mCameraIv = (ImageView) cameraItem.findViewById(com.dw.btime.R.id.camera);
                cameraItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TimelineFragment.this.mAddCommentHelper != null) {
                            TimelineFragment.this.mAddCommentHelper.setOperBarVisible(false, false);
                        }
                        boolean pregnancy = BabyDataUtils.isPregnancy(TimelineFragment.this.mCurrentBaby);
                        AliAnalytics.logTimeLineV3(TimelineFragment.this.getPageNameWithId(), "Open_Home", null,
                                pregnancy ? AliAnalytics.getOpenHomeExtInfo("Pregnant_Diary")
                                : AliAnalytics.getOpenHomeExtInfo("TimeLine"));
                        TimelineFragment.this.showActionView(pregnancy);
                    }
                });
                cameraItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Type", "Camera");
                        TimelineFragment.this.addLog("Long_Press", null, map);
                        TimelineFragment.this.logAddRecord("Text");
                        Intent intent = new Intent(TimelineFragment.this.getContext(), AddBabyRecorder.class);
                        intent.putExtra("bid", TimelineFragment.this.mCurBid);
                        intent.putExtra("action_type", 6);
                        TimelineFragment.this.startActivityForResult(intent, 21);
                        return true;
                    }
                });
            }
            updateTitleAlpha(getAlpha());
        }
    }

    /**
     * Opens timeline search for the current baby and logs it.
     */
    public void search() {
        ActiListContainerActivity.startTimelineSearch(getActivity(), 0, mCurBid);
        AliAnalytics.logActivityV3(getPageNameWithId(), "Open_Search", null, null);
    }

    /**
     * An empty nickname clears the text.
     */
    private void updateNickName() {
        if (mCurrentBaby != null && nameText != null) {
            if (!TextUtils.isEmpty(mCurrentBaby.getNickName())) {
                nameText.setBTText(mCurrentBaby.getNickName());
            } else {
                nameText.setBTText("");
            }
        }
    }

    private void updateTitleText() {
        if (babyTitleTextView != null) {
            babyTitleTextView.setText(com.dw.btime.R.string.str_baby);
            // The "baby" title is blanked while fromMessage or fromTreasuryCommentDetail is set.
            if (fromMessage || fromTreasuryCommentDetail) {
                babyTitleTextView.setText("");
            }
        }
    }

    /**
     * Creates and wires the add-action panel for this baby type on first use, shows it, updates
     * both existing panels with the bid, and asks for an ad for the panel unless a request is
     * already pending.
     */
    public void showActionView(boolean pregnancy) {
        if (pregnancy) {
            if (pgntActionView == null) {
                initPgntActionView();
                attachAddActionHelper();
                if (pgntActionView != null) {
                    pgntActionView.setOnAddActActionListener(addActionHelper);
                }
            }
            if (pgntActionView != null) {
                pgntActionView.showActionBar();
            }
        } else {
            if (timelineActionView == null) {
                initTimelineActionView();
                attachAddActionHelper();
                if (timelineActionView != null) {
                    timelineActionView.setOnAddActActionListener(addActionHelper);
                }
            }
            if (timelineActionView != null) {
                timelineActionView.showActionBar();
            }
        }
        if (pgntActionView != null) {
            pgntActionView.setBabyInfo(mCurBid);
        }
        if (timelineActionView != null) {
            timelineActionView.setBabyInfo(mCurBid);
        }
        if (adRequestId == 0) {
            // The ad type depends on pregnancy; each panel's ad click reads the cache under the
            // same type.
            int adType = BabyDataUtils.isPregnancy(mCurBid) ? 1221 : 1220;
            adRequestId = BTEngine.singleton().getActivityMgr().getAddActAd(adType, new AdBannerMgr.OnAddActAdRequestCallBack() {
                @Override
                public void OnAddActAdBannerGet(AdBanner banner) {
                    // The callback clears the pending id; banners on the close list are ignored.
                    TimelineFragment.this.adRequestId = 0;
                    if (BTEngine.singleton().getAdCloseHelper().isInAdCloseList(banner)) {
                        return;
                    }
                    if (TimelineFragment.this.pgntActionView != null) {
                        TimelineFragment.this.pgntActionView.setAdBanner(banner);
                        if (banner != null) {
                            AliAnalytics.instance.monitorTimelineView(TimelineFragment.this.pgntActionView.getAddActAdView(),
                                    TimelineFragment.this.getPageNameWithId(), banner.getLogTrackInfo(),
                                    banner.getTrackApiList());
                        }
                    }
                    if (TimelineFragment.this.timelineActionView != null) {
                        TimelineFragment.this.timelineActionView.setAdBanner(banner);
                        if (banner != null) {
                            AliAnalytics.instance.monitorTimelineView(TimelineFragment.this.timelineActionView.getAddActAdView(),
                                    TimelineFragment.this.getPageNameWithId(), banner.getLogTrackInfo(),
                                    banner.getTrackApiList());
                        }
                        // The mask is shown on the UI thread.
                        if (TimelineFragment.this.getActivity() != null) {
                            TimelineFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TimelineFragment.this.timelineActionView != null) {
                                        TimelineFragment.this.timelineActionView.showMask();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }



    private View headerView;
    private LinearLayout overlayContainer;
    private ImageView overlayImageView;
    private long cachedTime;
    private int cachedCount;
    private View tipBarView;
    private ImageView tipIconView;
    private MonitorTextView hintTextView;

    /**
     * Adds the pregnancy panel full-screen to the activity's content view. An ad tap logs and
     * opens the cached banner's link when it has one; the panel closes on every tap.
     */
    private void initPgntActionView(){
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        pgntActionView = new AddActiPgntActionView(getContext());
        pgntActionView.setId(R.id.add_act_pgnt_action_view);
        contentView.addView(pgntActionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pgntActionView.setOnAdImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdBanner adBanner = BTEngine.singleton().getAdBannerMgr().getAddActAdCache(1221);
                if(adBanner!=null && !TextUtils.isEmpty(adBanner.getDesUrl())){
                    if(!TextUtils.isEmpty(adBanner.getLogTrackInfo())){
                        AliAnalytics.logAdV3(getPageNameWithId(), "Click", adBanner.getLogTrackInfo());
                    }
                    AdMonitor.addMonitorLog(getContext(), adBanner.getTrackApiList(), 2);
                    onQbb6Click(adBanner.getDesUrl());
                }
                pgntActionView.startFadeAndDown();
            }
        });
    }
    /**
     * Same as initPgntActionView for the born-baby panel, with its own ad type.
     */
    private void initTimelineActionView(){
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        timelineActionView = new AddactiTimelineActionView(getContext());
        timelineActionView.setId(R.id.add_act_timeline_action_view);
        contentView.addView(timelineActionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        timelineActionView.setOnAdImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdBanner adBanner = BTEngine.singleton().getAdBannerMgr().getAddActAdCache(1220);
                if(adBanner!=null && !TextUtils.isEmpty(adBanner.getDesUrl())){
                    if(!TextUtils.isEmpty(adBanner.getLogTrackInfo())){
                        AliAnalytics.logAdV3(getPageNameWithId(), "Click", adBanner.getLogTrackInfo());
                    }
                    AdMonitor.addMonitorLog(getContext(), adBanner.getTrackApiList(), 2);
                    onQbb6Click(adBanner.getDesUrl());
                }
                timelineActionView.startFadeAndDown();
            }
        });
    }

    /**
     * Created once; getId reads mCurBid at call time, so it follows baby switches.
     */
    private void attachAddActionHelper(){
        if(addActionHelper == null){
            addActionHelper = new AddActionViewHelper(false) {
                @Override
                public long getId() {
                    return TimelineFragment.this.mCurBid;
                }
            };
            addActionHelper.attach(this, addPhotoHelper);
        }

    }

    private void showLoading() {
        BTViewUtils.setViewVisible(loadingBar);
    }

    private void hideLoading() {
        BTViewUtils.setViewGone(loadingBar);
    }

    /**
     * Reloads only in state 0: spinner on, tip and home-list requests, fd list when eligible,
     * state 2, a visit report and a new invitation tip. The /acti/home reply ends the cycle
     * through refreshOnVisible.
     */
    private void requestInitialData() {
        int state = getState();
        if (state == 0) {
            showLoading();
            BTEngine engine = BTEngine.singleton();
            engine.getTimeLineTipMgr().requestTimelineTip(mCurBid);
            activityHomeRequestId = engine.getActivityMgr().requestActivityHomeList(mCurBid);
            requestFdListIfEligible();
            setState(2, true, false, true);
            engine.getBabyMgr().updateVisitNum(mCurBid);
            if(inviteBarManager!=null){
                inviteBarManager.needChangeInvitationTip(true);
            }
        }
    }

    /**
     * Only in state 0: the list jumps to the top and the refresh view starts a refresh.
     */
    public void scrollToTopAndRefresh(){
        int state = getState();
        if (state == 0) {
            if(mRecyclerListView !=null) {
                mRecyclerListView.scrollToPosition(0);
            }
            if(mUpdateBar !=null){
                mUpdateBar.refresh();
            }
        }
    }

    /**
     * In state 0 the page moves to state 3 and requests the next page; the /acti/get reply sets 0
     * again.
     */
    private void loadMoreActivities() {
        int state = getState();
        if (state == 0) {
            ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
            setState(3, false, false, true);
            actiRequestId = activityMgr.requestMoreActivity(mCurBid, "baby", 0, 0);
        }
    }

    /**
     * Inserts a new page between the activities and the statistics rows. The old more row is
     * removed, statistics rows are counted, and inserting starts just before them. Example:
     * header, a1, a2, more, s1, s2 becomes header, a1, a2, s1, s2; two statistics rows give index
     * 5 - 2 = 3, so new rows go at 3, 4 and on, then the more row when hasMore.
     */
    private void addActivityItems(List<com.dw.btime.dto.activity.Activity> acts, boolean hasMore) {
        int insertIndex = 1;
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 3) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        int count = 0;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 2) {
                count++;
            }
        }
        if (mItems.size() > insertIndex) {
            insertIndex = mItems.size() - count;
        }
        // The header always stays at index 0.
        if (insertIndex < 1) {
            insertIndex = 1;
        }
        if (null != acts) {
            for (int i = 0; i < acts.size(); i++) {
                com.dw.btime.dto.activity.Activity act = acts.get(i);
                ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, act, 1);
                // Rows of actiType 4 are not added.
                if(item.actiType!=4) {
                    mItems.add(insertIndex, item);
                    insertIndex++;
                }
            }
        }
        if (hasMore) {
            mItems.add(insertIndex, mMoreItem);
        }
        mergeBabyDays();
        if (mAdapter == null) {
            createAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
        // An offline prompt appears while visible without network, unless a floating window is up.
        if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())
                && isFragmentVisible() && !BTNetWorkUtils.networkIsAvailable(getContext())) {
            TimelineDlgHelper.getInstance().showOffLinePrompt(getActivity());
        }
    }

    /**
     * Each call makes a new adapter bound to the current mItems.
     */
    private void createAdapter() {
        mAdapter = new TimelineContentAdapter(this,
                mRecyclerListView, getPageNameWithId(), getPageType());
        mAdapter.setAudioPlayer(mAudioPlayer);
        mAdapter.setItems(mItems);
        if (mRecyclerListView != null) {
            mRecyclerListView.setAdapter(mAdapter);
        }
    }

    /**
     * Only for babies marked born. It is visible when the visibility string is empty or an empty
     * list, contains the user id, or the user created the baby; otherwise null.
     */
    private StatItem buildYunStatItem() {
        BabyData baby = BabyDataMgr.getInstance().getBaby(mCurBid);
        if (BabyDataUtils.isBorned(baby)) {
            boolean yunVisible = false;
            long uid = BTEngine.singleton().getUserMgr().getUID();
            if (baby != null) {
                String str = baby.getpCareVisible();
                if (TextUtils.isEmpty(str) || Utils.isEmptyList(str)
                        || str.contains(String.valueOf(uid)) || Utils.isBabyCreator(baby)) {
                    yunVisible = true;
                }
            }
            if (yunVisible) {
                StatItem item = new StatItem(getContext(), null, 2);
                item.des = getResources().getString(R.string.str_pgnt_stat_yun_des);
                item.yuntitle = getResources().getString(R.string.str_pgnt_nav2);
                item.yunDate = getResources().getString(R.string.str_baby_due_time);
                item.isYun = true;
                return item;
            }
        }
        return null;
    }

    /**
     * Stores the row of the first activity with this id for restoreScrollPosition and marks it as
     * a large-view return; id 0 is ignored.
     */
    private void findActivityPosition(long actId) {
        if (mItems == null || mItems.isEmpty() || actId == 0) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item instanceof ActiListItem) {
                ActiListItem actItem = (ActiListItem) item;
                if (actId == actItem.actId) {
                    pendingScrollPosition = i;
                    isLargeViewPending = true;
                    break;
                }
            }
        }
    }

    /**
     * Builds rows for acts into items, reusing existing rows by id: a match is updated in place
     * and removed from mItems so it cannot match twice. Returns true when a new row other than
     * actiType 4 was created.
     */
    private boolean updateActivityItems(List<com.dw.btime.dto.activity.Activity> acts, List<BaseItem> items) {
        boolean hasNew = false;
        if (ArrayUtils.isNotEmpty(acts)) {
            int count = acts.size();
            for (int i = 0; i < count; i++) {
                com.dw.btime.dto.activity.Activity act = acts.get(i);
                if (act == null) {
                    continue;
                }
                ActiListItem item = null;
                if (mItems != null) {
                    long actId = V.toLong(act.getActid(), 0L);
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j).itemType == 1) {
                            item = (ActiListItem) mItems.get(j);
                            if (item.actId == actId) {
                                item.update(act, mCurrentBaby, getContext());
                                mItems.remove(j);
                                break;
                            }
                            // item is reset after each non-matching row so only a match survives
                            // the loop.
                            item = null;
                        }
                    }
                }
                if (item == null) {
                    item = new ActiListItem(getContext(), mCurrentBaby, act, 1);
                    if(item.actiType!=4) {
                        hasNew = true;
                    }
                }
                items.add(item);
            }
        }
        return hasNew;
    }

    private boolean hasStatisDate(ActivityStatis item) {
        return (item != null && item.getDate() != null);
    }

    private boolean hasStatisActivities(ActivityStatis item) {
        return item != null && ArrayUtils.isNotEmpty(item.getActList());
    }

    /**
     * Adds statistics rows for periods not fully covered by the count loaded activities. Entries
     * for the current month or later are summed first; if that sum exceeds count, one
     * current-month row holds it. Each later entry gets a row only when its count exceeds what
     * remains of count, which then drops to 0; otherwise its count is subtracted.
     */
    private void addStatisItems(List<ActivityStatis> list, int count, List<BaseItem> items) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Moving to the month's last day keeps year and month unchanged; they mark the current
        // month.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int baseCount = 0;
        ActivityStatis item = null;
        int i = 0;
        for (i = 0; i < list.size(); i++) {
            item = list.get(i);
            if (!hasStatisDate(item)) {
                break;
            }
            int[] segment = Utils.getDateSegment(item.getDate());
            // Entries for the current month or a later year count towards baseCount; the first
            // older or undated entry ends this pass.
            if (currentYear == segment[0] && currentMonth <= segment[1]
                    || currentYear < segment[0]) {
                baseCount += V.toInt(item.getCount(), 0);
                continue;
            }
            break;
        }
        calendar = Calendar.getInstance();
        calendar.setTime(new Date(V.getTimestamp(mBirthday, 0L)));
        int dMonth = 0, dYear = 0;
        int bYear = calendar.get(Calendar.YEAR);
        int bMonth = calendar.get(Calendar.MONTH);
        int reRfChild = 0;
        // Example: 30 loaded, current month 10, earlier months 15 and 20. 10 is not above 30, so
        // 20 remain; 15 fits and 5 remain; 20 exceeds 5, so a row for that month is added and 0
        // remain.
        if (baseCount > count && hasStatisActivities(item)) {
            StatItem statItem = new StatItem(getContext(), item, 2);
            statItem.year = currentYear;
            statItem.month = currentMonth;
            statItem.dateType = 0;
            statItem.count = baseCount;
            statItem.isYun = false;
            // Relative age borrows a year when the month difference is negative: current month
            // index 2, birth index 6, two years apart gives dMonth 8 and dYear 1. A period before
            // the birth year gives -1; the birth year before the birth month gives 0.
            dYear = currentYear - bYear;
            dMonth = currentMonth - bMonth;
            if (dYear < 0) {
                statItem.relativeYear = -1;
                statItem.relativeMonth = -1;
            } else {
                if (dMonth < 0) {
                    dMonth = 12 + dMonth;
                    dMonth = dMonth % 12;
                    dYear--;
                }
                if (dYear < 0) {
                    statItem.relativeYear = 0;
                    statItem.relativeMonth = 0;
                } else {
                    statItem.relativeYear = dYear;
                    statItem.relativeMonth = dMonth;
                }
            }
            items.add(statItem);
            reRfChild = 1;
            count = 0;
        } else {
            count = count - baseCount;
        }

        for (; i < list.size(); i++) {
            item = list.get(i);
            if (!hasStatisActivities(item)) {
                continue;
            }
            StatItem statItem = new StatItem(getContext(), item, 2);
            statItem.isYun = false;
            if (item.getDate() != null) {
                int[] segment = Utils.getDateSegment(item.getDate());
                // Entries of the current year become month rows (dateType 1); other years become
                // whole-year rows (dateType 2, month -1); undated entries get year 0.
                if (currentYear == segment[0]) {
                    statItem.year = currentYear;
                    statItem.month = segment[1];
                    statItem.dateType = 1;
                    dMonth = statItem.month - bMonth;
                    dYear = statItem.year - bYear;
                    if (dYear < 0) {
                        statItem.relativeYear = -1;
                        statItem.relativeMonth = -1;
                    } else {
                        if (dMonth < 0) {
                            dMonth = 12 + dMonth;
                            dMonth = dMonth % 12;
                            dYear--;
                        }
                        if (dYear < 0) {
                            statItem.relativeYear = 0;
                            statItem.relativeMonth = 0;
                        } else {
                            statItem.relativeYear = dYear;
                            statItem.relativeMonth = dMonth;
                        }
                    }
                } else {
                    statItem.year = segment[0];
                    statItem.month = -1;
                    statItem.dateType = 2;
                    dYear = statItem.year - bYear;
                    statItem.relativeYear = dYear;
                    statItem.relativeMonth = 0;
                }
            } else {
                statItem.year = 0;
                statItem.month = -1;
                statItem.relativeYear = -1;
                statItem.relativeMonth = -1;
            }
            statItem.count = V.toInt(item.getCount(), 0);
            // A row is added only when this entry has more activities than remain unaccounted for
            // in count.
            if (statItem.count > count) {
                if (reRfChild == 0) {
                    reRfChild = 1;
                }
                items.add(statItem);
                count = 0;
            } else {
                count = count - statItem.count;
            }
        }
    }

    /**
     * Rebuilds mItems from the manager: activity rows, the more row, statistics, pregnancy
     * statistics, the header and merged days. forceRecreate or a missing adapter makes a new
     * adapter; otherwise the current one is notified. New activities scroll the list to the top.
     */
    private void rebuildItemList(boolean forceRecreate) {
        if (mCurrentBaby == null || mRecyclerListView == null) {
            return;
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<com.dw.btime.dto.activity.Activity> acts = activityMgr.getActivityList(mCurBid, 0, 0);
        List<ActivityStatis> statis = activityMgr.getStatisList(mCurBid, 0, 0);
        boolean hasMore = activityMgr.hasMoreActivityOnCloud(mCurBid, 0, 0);
        List<BaseItem> items = new ArrayList<>();
        int count = ArrayUtils.getSize(acts);
        boolean hasNew = updateActivityItems(acts, items);
        ActiListItem tagItem = findSpecialActiItem(items);
        // A lone actiType 4 row stays; next to other activities it is removed.
        if (items.size() > 1) {
            if (tagItem != null) {
                items.remove(tagItem);
            }
        }
        // The more row follows the activities only when some are loaded and the cloud has more.
        if (count > 0 && hasMore) {
            items.add(mMoreItem);
        }
        if (ArrayUtils.isNotEmpty(statis)) {
            addStatisItems(statis, count, items);
        }
        StatItem yunStat = buildYunStatItem();
        if (yunStat != null) {
            items.add(yunStat);
        }

        // The header is added after the list is complete, so it always lands at index 0.
        mItems = items;
        ensureHeaderItem();
        mergeBabyDays();

        if (forceRecreate || mAdapter == null) {
            createAdapter();
            if (mTitleBar != null) {
                mTitleBar.setTitleText("");
            }
        } else {
            notifyAdapterIfDataChanged(true);
        }

        if (hasNew && mRecyclerListView != null) {
            mRecyclerListView.scrollToPosition(0);
        }
        // Inside the tab host an offline prompt may show, and the go-upload dialog is checked once
        // until the next baby switch resets its flag.
        if (isInTabHost()) {
            if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())
                    && isFragmentVisible() && !BTNetWorkUtils.networkIsAvailable(getContext())) {
                TimelineDlgHelper.getInstance().showOffLinePrompt(getActivity());
            }
            if(!TimelineGoUploadHelper.hasCheckedOldUserNewFd){
                TimelineGoUploadHelper.hasCheckedOldUserNewFd = true;
                TimelineGoUploadHelper.showTimelineGoUploadDlgIfNeed(getActivity(), mCurBid, getPageNameWithId(), getLastActUploadTime(), uploadClickListener);
            }
        }
    }

    /**
     * Puts the header row at index 0 when it is missing.
     */
    private void ensureHeaderItem() {
        if (mItems.isEmpty() || mItems.get(0).itemType != 0) {
            mItems.add(0, new BaseItem(0));
        }
    }

    /**
     * Rebinds all rows when something changed or forceRefresh is true, then clears mDataChanged.
     * Without an adapter nothing happens and the flag stays set.
     */
    private void notifyAdapterIfDataChanged(boolean forceRefresh) {
        if ((mDataChanged || forceRefresh) && mAdapter != null) {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
            mDataChanged = false;
        }
    }

    /**
     * Refreshes each id from last to first; only the final call (index 0) rebinds and advances the
     * overlay queue.
     */
    private void loadActivitiesByIds(List<String> ids) {
        if (ids != null) {
            long actId = 0;
            for (int i = ids.size() - 1; i >= 0; i--) {
                try {
                    actId = Long.valueOf(ids.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (i == 0) {
                    refreshActivityById(actId, false, true);
                } else {
                    refreshActivityById(actId, false, false);
                }
            }
        }
    }

    /**
     * First row of actiType 4, or null.
     */
    private ActiListItem findSpecialActiItem(List<BaseItem> items) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item.itemType == 1) {
                    ActiListItem actItem = (ActiListItem) item;
                    if (actItem.actiType == 4) {
                        return actItem;
                    }
                }
            }
        }
        return null;
    }

    private int countActivityItems() {
        if (mItems != null) {
            int count = 0;
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).itemType == 1) {
                    count++;
                }
            }
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Inserts by descending time and stores the position in pendingScrollPosition, which must be
     * -1 on entry. Example: rows at 50, 40, 30 and a new time of 35 go before 30. An item older
     * than all goes after the last activity; with no activities it goes at 1, after the header.
     */
    private void insertActivityItem(com.dw.btime.dto.activity.Activity acting) {
        ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, acting, 1);
        updateItemAudioProgress(item);
        int actCount = countActivityItems();
        if (actCount > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem.itemType == 1) {
                    ActiListItem actItem = (ActiListItem) baseItem;
                    if (item.time.getTime() > actItem.time.getTime()) {
                        pendingScrollPosition = i;
                        mItems.add(i, item);
                        break;
                    }
                }
            }
            if (pendingScrollPosition < 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    if (mItems.get(i).itemType == 1) {
                        pendingScrollPosition = i + 1;
                        mItems.add(i + 1, item);
                        break;
                    }
                }
            }
        } else {
            pendingScrollPosition = 1;
            mItems.add(1, item);
        }
    }

    /**
     * Reloads one activity into the list. A row with the same id and time is updated in place; a
     * different time removes it so it is reinserted in order. The lone actiType 4 row goes once
     * other activities exist; an empty list reloads from the manager. showNext rebinds and, unless
     * deleting, advances the overlay queue.
     */
    private void refreshActivityById(long actId, boolean isDelete, boolean showNext) {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        com.dw.btime.dto.activity.Activity acting = actMgr.findActivity(mCurBid, actId);
        pendingScrollPosition = -1;
        // insert unless an item with the same id and time is already in the list
        boolean needInsert = true;
        if (acting != null) {
            long curActTime = V.getTimestamp(acting.getActiTime());
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem.itemType == 1) {
                        ActiListItem actiItem = (ActiListItem) baseItem;
                        if (actiItem.actId == actId && actiItem.time != null) {
                            if (actiItem.time.getTime() == curActTime) {
                                actiItem.update(acting, mCurrentBaby, getContext());
                                updateItemAudioProgress(actiItem);
                                needInsert = false;
                                break;
                            }
                            mItems.remove(i);
                            break;
                        }
                    }
                }
            }
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            if (needInsert) {
                insertActivityItem(acting);
            }
        }
        int itemCount = countActivityItems();
        ActiListItem tagItem = findSpecialActiItem(mItems);
        if (itemCount > 1) {
            if (tagItem != null) {
                mItems.remove(tagItem);
            }
        }
        if (itemCount == 0) {
            reloadActivityItems();
        }
        if (showNext) {
            mergeBabyDays();
            if (mAdapter == null) {
                createAdapter();
            } else {
                notifyAdapterIfDataChanged(true);
            }

            if (isInTabHost() && !isDelete) {
                TimelineOverlayHelper.getInstance().callNext();
            }
        }
        // While hidden the change is marked, so onResume rebinds.
        if (!isFragmentVisible()) {
            mDataChanged = true;
        }
    }

    /**
     * Rows for all stored activities go after the header and before the existing rows.
     */
    private void reloadActivityItems() {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        List<com.dw.btime.dto.activity.Activity> acts = actMgr.getActivityList(mCurBid, 0, 0);
        if (ArrayUtils.isNotEmpty(acts)) {
            List<BaseItem> list = new ArrayList<>();
            for (int i = 0; i < acts.size(); i++) {
                com.dw.btime.dto.activity.Activity act = acts.get(i);
                if (act != null) {
                    ActiListItem actItem = new ActiListItem(getContext(), mCurrentBaby, act,
                            1);
                    list.add(actItem);
                }
            }
            if (list.size() > 0) {
                if (mItems.size() > 0 && mItems.get(0).itemType == 0) {
                    list.add(0, mItems.remove(0));
                }
                list.addAll(mItems);
                mItems = list;
            }
        }
    }

    /**
     * Adapter that serves the cached header for view type 0 and logs the invite bars when the
     * header is viewed.
     */
    public class TimelineContentAdapter extends TimelineAdapter {

        TimelineContentAdapter(ActiListFragment fragment, RecyclerListView listView, String pageName, int pageType) {
            super(fragment, listView, pageName, pageType);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = TimelineFragment.this.buildHeaderView();
                return new HeaderViewHolder(view);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void addViewLog(BaseRecyclerHolder holder) {
            if (holder instanceof HeaderViewHolder) {
                TimelineFragment.this.logInviteBarHead();
            } else {
                super.addViewLog(holder);
            }
        }
    }



    /**
     * The bubble fades ten times faster than the header scrolls away: a fraction of 0.05 gives
     * alpha 0.5, and 0.1 or more gives 0.
     */
    private static final int HEADER_FADE_FACTOR = 10;
    private static final float HEADER_ALPHA_MAX = 1.0f;
    /**
     * Below title alpha 127 the camera background uses 230, otherwise 255.
     */
    private static final int CAMERA_ALPHA_THRESHOLD = 127;
    private static final int CAMERA_ALPHA_OVERLAY = 230;
    private static final int CAMERA_ALPHA_OPAQUE = 255;
    /**
     * Request codes used with startActivityForResult here and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_COPY_RELATIVE_INVITE = 223;
    private static final int REQUEST_CODE_AI_FD_MEM_BABY = 224;
    private static final int REQUEST_CODE_ACTI_TEMPLATE = 127;
    /**
     * Relative count last shown; updateRelativesNum compares against it.
     */
    private int lastRelativesNum;
    private View extraView;
    private View secondExtraView;
    private FileItem firstFileItem;
    private FileItem secondFileItem;
    private ProgressBar progressBar;
    private ImageView iconView;
    private Drawable girlDrawable;
    private Drawable defaultDrawable;
    private ImageView titleIconView = null;
    private boolean needRefresh = false;

    /**
     * Opens comments for an item. The result comes back under request code 29, which
     * onActivityResult sends to handleActivityRefresh.
     */
    @Override
    public void toActivityDetail(long actId, boolean scroll2Bottom) {
        ActiListItem item = getActItemById(actId);
        if (item != null) {
            // Marks the list changed when preparing the comment page changed the row.
            if (updateAfterMoreComment(item)) {
                mDataChanged = true;
            }
            Intent intent = new Intent(getContext(), CommentActivity.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("actId", item.actId);
            if (scroll2Bottom) {
                intent.putExtra("need_scroll_to_bottom", true);
            }
            // actiType 1 passes its first file; other types pass a file only when they have
            // exactly one.
            if (item.actiType == 1) {
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    FileItem fileItem = item.fileItemList.get(0);
                    if (fileItem != null) {
                        intent.putExtra("file_name", fileItem.cachedFile);
                        intent.putExtra("url", fileItem.url);
                    }
                }
            } else {
                if (item.fileItemList.size() == 1) {
                    FileItem fileItem = item.fileItemList.get(0);
                    if (fileItem != null) {
                        intent.putExtra("file_name", fileItem.cachedFile);
                        intent.putExtra("url", fileItem.url);
                    }
                }
            }
            startActivityForResult(intent, CommonUI.REQUEST_CODE_COMMENTACTIVITY);
        }
    }

    /**
     * Growth (3) and weight (8) open their editors. Other types open the recorder under request
     * 21; a local activity only after the manager accepts the local edit (result 0), otherwise its
     * error is shown.
     */
    @Override
    public void editActivity(long actId) {
        ActiListItem item = getActItemById(actId);
        if (item != null) {
            if (item.actiType == 3) {
                Intent intent = new Intent(getContext(), GrowthInputActivity.class);
                intent.putExtra("bid", mCurBid);
                intent.putExtra("add_growth", false);
                intent.putExtra("growth_data", GsonUtil.createGson().toJson(item.growthData));
                startActivityForResult(intent, CommonUI.REQUEST_CODE_UPDATE_GROWTH);
            } else if (item.actiType == 8) {
                Intent intent = PgntWeightAddRecordActivity.buildEditPgntWeightIntent(getContext(), mCurBid, item.pregnantWeight);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_EDIT_PGNT_WEIGHT);
            } else {
                ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                com.dw.btime.dto.activity.Activity activity = activityMgr.findActivity(mCurBid, actId);
                if (activity != null) {
                    if (ActivityMgr.isLocal(activity)) {
                        int ret = activityMgr.requestEditLocalActivity(mCurBid, actId);
                        if (ret != 0) {
                            CommonUI.showError(getContext(), ret);
                        } else {
                            Intent intent = new Intent(getContext(), AddBabyRecorder.class);
                            intent.putExtra("bid", mCurBid);
                            intent.putExtra("actId", actId);
                            intent.putExtra("from_edit", true);
                            intent.putExtra("frommsg", false);
                            intent.putExtra("year", 0);
                            intent.putExtra("month", 0);
                            startActivityForResult(intent, 21);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), AddBabyRecorder.class);
                        intent.putExtra("bid", mCurBid);
                        intent.putExtra("actId", actId);
                        intent.putExtra("from_edit", true);
                        intent.putExtra("frommsg", false);
                        intent.putExtra("year", 0);
                        intent.putExtra("month", 0);
                        startActivityForResult(intent, 21);
                    }
                }
            }
        }
    }

    @Override
    protected void notifyDataChanged() {
        notifyAdapterIfDataChanged(true);
    }

    /**
     * Shows or hides the bottom bar of the hosting tab activity.
     */
    @Override
    public void setMainBottomBarVisible(boolean visible) {
        if (MainTabHelper.getTabActivity(getContext()) != null) {
            MainTabHelper.getTabActivity(getContext()).setBottomBarVisible(visible, false);
        }
    }

    /**
     * The pull time lets refreshOnVisible delay its reset.
     */
    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        lastInviteHelpTime = System.currentTimeMillis();
        requestInitialData();
    }

    /**
     * After the base handling, the like guide may be scheduled, and with the header on screen the
     * invite bars are told the list is at the top.
     */
    @Override
    public void onIdea() {
        super.onIdea();
        if (shouldShowLikeGuide()) {
            startGuideDelay();
        }
        if (mRecyclerListView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int firstVisiblePos = manager.findFirstVisibleItemPosition();
                if (firstVisiblePos < 1 && inviteBarManager != null) {
                    inviteBarManager.onScrollToTop();
                }
            }
        }
    }

    /**
     * A pending like guide is cancelled and scrolling re-enabled, then title alpha, bubble alpha
     * and title text follow the scroll. A fully visible header blanks the title.
     */
    @Override
    public void onScrolled(int dx, int dy, int state) {
        super.onScrolled(dx, dy, state);
        removeGuideMsg();
        int alpha = getAlpha();
        updateTitleAlpha(alpha);
        float scrollFraction = getScrollFraction();
        setHeaderAlpha(scrollFraction);
        if (mRecyclerListView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int lastVisiblePos = manager.findLastVisibleItemPosition();
                int firstCompletelyVisiblePos = manager.findFirstCompletelyVisibleItemPosition();
                if (mTitleBar != null) {
                    if (firstCompletelyVisiblePos == 0) {
                        mTitleBar.setTitleText("");
                    } else {
                        changeTitleByScroll(dx, lastVisiblePos);
                    }
                }
            }
        }
        // lastTitleAlpha holds the previous title alpha. The log fires once each time alpha rises
        // from below 255 to 255, not on every scroll at full opacity. The assignment must stay
        // after this check.
        if (lastTitleAlpha < 255 && alpha >= 255) {
            addLog("View_Search", null, null);
        }
        lastTitleAlpha = alpha;
    }

    /**
     * Only in state 0.
     */
    private void setHeaderAlpha(float scrollFraction) {
        if (getState() != 0) {
            return;
        }
        if (babyListBubble != null) {
            float alpha = HEADER_ALPHA_MAX - scrollFraction * HEADER_FADE_FACTOR;
            if (alpha < 0.0f) {
                alpha = 0.0f;
            }
            babyListBubble.setAlpha(alpha);
        }
    }

    /**
     * How far the header has scrolled away, from 0 to 1. Example: a header 400 px high with its
     * top at -100 gives 0.25; any later first row gives 1.
     */
    private float getScrollFraction() {
        if (mRecyclerListView == null) {
            return 0.0f;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int firstItem = manager.findFirstVisibleItemPosition();
            if (firstItem > 0) {
                return 1.0f;
            } else {
                View v = layoutManager.findViewByPosition(0);
                if (v == null) {
                    return 0.0f;
                }
                int itemHeight = v.getHeight();
                if (itemHeight <= 0) {
                    return 0.0f;
                }
                float result = 0.0f;
                if (firstItem == 0) {
                    int offset = v.getTop();
                    result = Math.abs(offset) * 1.0f / itemHeight;
                }
                return Math.min(result, 1.0f);
            }
        }
        return 0.0f;
    }

    /**
     * Title background alpha, camera icon and title avatar follow the scroll alpha; the camera
     * background switches at alpha 127 and is only set when it changes.
     */
    private void updateTitleAlpha(int alpha) {
        if (mTitleBarBg != null) {
            mTitleBarBg.setAlpha(alpha);
        }
        if (mTitleBar != null) {
            updateCameraIv(alpha);
            updateTitleAvatar(alpha);
            if (mCameraBg != null) {
                if (alpha < CAMERA_ALPHA_THRESHOLD) {
                    if (mCameraBg.getAlpha() != CAMERA_ALPHA_OVERLAY) {
                        mCameraBg.setAlpha(CAMERA_ALPHA_OVERLAY);
                    }
                } else {
                    if (mCameraBg.getAlpha() != CAMERA_ALPHA_OPAQUE) {
                        mCameraBg.setAlpha(CAMERA_ALPHA_OPAQUE);
                    }
                }
            }
        }
    }

    @Override
    protected void updateListAfterSkipComment(long actId) {
        refreshActivityById(actId, false, true);
    }

    /**
     * A pregnancy edit that reports a birth makes the tab treat this bid as a new baby and select
     * it again.
     */
    private void handleBornResult(Intent data) {
        boolean bornFlag = data != null && data.getBooleanExtra("born_flag", false);
        if (bornFlag && MainTabHelper.getTabActivity(getContext()) != null) {
            MainTabHelper.getTabActivity(getContext()).setNewBid(mCurBid);
            MainTabHelper.getTabActivity(getContext()).setFromNewBaby(true);
            PregnantConfig.needShowImprt = true;
            bbStoryBarShown = true;
            MainTabHelper.getTabActivity(getContext()).onSelected(mCurBid);
        }
    }

    private void onAddPhotoResult(int requestCode, int resultCode, Intent data) {
        if (addPhotoHelper != null) {
            addPhotoHelper.onResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only RESULT_OK is handled. The photo helper sees every result first; then the request code
     * picks one handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        onAddPhotoResult(requestCode, resultCode, data);
        if (requestCode == CommonUI.REQUEST_CODE_TO_RELATIVE_SELECTED) {
            updateListAfterChangeSecretTip(data);
        } else if (requestCode == 21) {
            handleActivityUpdate(data);
        } else if (isFirstTypeItem(requestCode)) {
            reloadBabyOnResult();
            handleBornResult(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_COMMENTACTIVITY) {
            handleActivityRefresh(data);
        } else if (isSecondTypeItem(requestCode)) {
            handleBabyUpdate(data);
        } else if (isThirdTypeItem(requestCode)) {
            handleBabyRefresh(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_VACCINE) {
            updateVaccineRedPoint();
        } else if (requestCode == CommonUI.REQUEST_CODE_TIMELINECELL) {
            handleActivitiesUpdate(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_TIMELINESTATIS) {
            handleActivitiesRefresh(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_UPLOAD_RECODER) {
            rebuildItemList(false);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_RELATIVE_LIST) {
            reloadBabyState();
        } else if (requestCode == CommonUI.REQUEST_CODE_FT_VIEW) {
            rebuildItemList(false);
        } else if (requestCode == CommonUI.REQUEST_CODE_ALBUM) {
            rebuildItemList(false);
        } else if (requestCode == REQUEST_CODE_ACTI_TEMPLATE) {
            uploadPreUploadActis();
        } else if (requestCode == REQUEST_CODE_COPY_RELATIVE_INVITE) {
            onCopyRelativeReturn();
        } else if (requestCode == REQUEST_CODE_AI_FD_MEM_BABY) {
            jumpToNewBabyTimeline();
        } else if (isFourthTypeItem(requestCode)) {
            onTakePhotoResult(requestCode, resultCode, data);
        }
    }

    /**
     * Blocks the parent authority dialog and tells the invite bars that the copy page returned.
     */
    private void onCopyRelativeReturn() {
        TimelineDialogConfig.mBlockCheckParentAuthorityDlg = true;
        if (inviteBarManager != null) {
            inviteBarManager.setCopyRelativeReturn(true);
        }
    }

    /**
     * A standalone page opens the timeline by URL; inside the tab host the bid becomes the new
     * baby and is selected again.
     */
    private void jumpToNewBabyTimeline() {
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        if (tabActivity == null) {
            BTUrl.jumpToTimeline(getContext(), mCurBid);
        } else {
            tabActivity.setNewBid(mCurBid);
            tabActivity.setFromNewBaby(true);
            PregnantConfig.needShowImprt = true;
            bbStoryBarShown = true;
            tabActivity.onSelected(mCurBid);
        }
    }

    private void onTakePhotoResult(int requestCode, int resultCode, Intent data) {
        if (takePhotoHelper != null) {
            takePhotoHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Closes an open add-action panel unless its show animation is still running; otherwise back
     * is not consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (timelineActionView != null && timelineActionView.isShow() && !(timelineActionView.isShowAnimation())) {
            timelineActionView.startFadeAndDown();
            return true;
        } else if (pgntActionView != null && pgntActionView.isShow() && !(pgntActionView.isShowAnimation())) {
            pgntActionView.startFadeAndDown();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A visible vaccine red dot is cleared and its time saved before the vaccine list opens.
     */
    public void jumpToVaccineList(int type) {
        if (vaccineTipText != null && vaccineTipText.getVisibility() == View.VISIBLE) {
            BTEngine.singleton().getVaccineMgr().saveRedPointTimeByBid(mCurBid);
            DWViewUtils.setViewGone(vaccineTipText);
        }
        Intent intent = ToolsContainerActivity.buildIntentToVaccine(getContext(), mCurBid, type, false);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_VACCINE);
    }

    /**
     * Only owners can invite; the QR page is used while that switch is on. Without share, the
     * pregnancy or new-baby origin and mom or dad flags are added. Other viewers see an error tip.
     */
    public void invite(boolean share, boolean isInviteDad, boolean isDialogInvite) {
        int babyRight = BabyDataUtils.getBabyRight(mCurrentBaby);
        if (babyRight == 1) {
            Intent intent;
            if(DWBTimeSwitcher.isQRCodeInviteOpen()) {
                intent = new Intent(getContext(), SendInviteQrcodeActivity.class);
            } else {
                intent = new Intent(getContext(), SendInvite.class);
            }
            intent.putExtra("bid", mCurBid);
            if (!share) {
                if (BabyDataUtils.isPregnancy(mCurrentBaby)) {
                    intent.putExtra("is_from_pgnt_main", true);
                } else {
                    intent.putExtra("is_new_baby", true);
                }
                if (isInviteDad) {
                    intent.putExtra("is_invite_dad", true);
                } else {
                    intent.putExtra("is_invite_mom", true);
                }
            }
            startActivity(intent);
        } else {
            CommonUI.showTipInfo(getContext(), com.dw.btime.R.string.str_add_relationship_invit_error);
        }
    }

    /**
     * Schedules message 768 only when the count changed.
     */
    private void updateRelativesNum() {
        int relativesNum = 0;
        if (mCurrentBaby != null && mCurrentBaby.getRelativesNum() != null) {
            relativesNum = mCurrentBaby.getRelativesNum();
        }
        if (relativesNum != lastRelativesNum) {
            lastRelativesNum = relativesNum;
            if (handler != null) {
                if (handler.hasMessages(768)) {
                    handler.removeMessages(768);
                }
                handler.sendEmptyMessageDelayed(768, 50);
            }
        }
    }

    /**
     * Pregnancies show due-date texts from the expected time; born babies show birth info. The
     * avatar and relative count are refreshed afterwards.
     */
    private void updateBabyInfoText() {
        if (BabyDataUtils.isPregnancy(mCurBid)) {
            if (birthText != null && mCurrentBaby != null) {
                birthText.setText(ConfigDateUtils.getTimeLineHeadPreDate(getActivity(), mCurrentBaby.getEdcTime()));
            }
            if (mDueDateText != null && mCurrentBaby != null) {
                mDueDateText.setText(ConfigDateUtils.getDueDate(getActivity(), mCurrentBaby.getEdcTime()));
            }
        } else {
            if (birthText != null) {
                birthText.setText(BtTimeLineUtils.formatBirthInfo(mBirthday, getContext()));
            }
        }
        loadAvatarImage();
        updateRelativesNum();
    }

    private void checkInviteBarUpdate() {
        if (inviteBarManager != null) {
            inviteBarManager.checkInviteBarNeedUpdate(mCurrentBaby);
        }
    }

    private void refreshBabyInviteBar(boolean isNewBaby) {
        // The bar is refreshed from here only once activities have started loading.
        if (hasLoadedActivities) {
            refreshInviteBar(mCurrentBaby, isNewBaby);
        }
    }

    private void refreshInviteBar(BabyData baby) {
        refreshInviteBar(baby, false);
    }

    private void refreshInviteBar(BabyData baby, boolean showBirth) {
        if (inviteBarManager != null) {
            inviteBarManager.updateBar(baby, showBirth);
        }
    }

    /**
     * Shares the bbstory activity with share target 0; the friend variant below uses 1.
     */
    public void shareBBStoryWX(BBStoryInviteBar bbStoryInviteBar) {
        if (mAddCommentHelper != null) {
            com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, bbStoryInviteBar.relateActId);
            mAddCommentHelper.shareBBStoryToWx(activity, getImageSharePath(bbStoryInviteBar.relateActId), 0, bbStoryInviteBar.getSubState());
            if (activity != null) {
                AliAnalytics.logTimeLineV3(getPageNameWithId(),
                        "Share", activity.getLogTrackInfo(), AliAnalytics.getBbstoryShareLogExtInfo("Sns_Type_Wechat", "BabyStory"));
            }
        }
    }

    public void shareBBStoryFriend(BBStoryInviteBar bbStoryInviteBar) {
        if (mAddCommentHelper != null) {
            com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, bbStoryInviteBar.relateActId);
            mAddCommentHelper.shareBBStoryToWx(activity, getImageSharePath(bbStoryInviteBar.relateActId), 1, bbStoryInviteBar.getSubState());
            if (activity != null) {
                AliAnalytics.logTimeLineV3(
                        getPageNameWithId(),
                        "Share", activity.getLogTrackInfo(), AliAnalytics.getBbstoryShareLogExtInfo("Sns_Type_Wechat_Quan", "BabyStory"));
            }
        }
    }

    /**
     * Closes the wait dialog; success opens the vaccine list, failure shows a server error tip
     * while visible.
     */
    private void scrollToActivityFromMessage(Message message) {
        hideWaitDialog();
        if (isMessageOK(message)) {
            jumpToVaccineList(-1);
        } else {
            if (isFragmentVisible()) {
                CommonUI.showTipInfo(getContext(), com.dw.btime.R.string.err_server_exception);
            }
        }
    }


    /**
     * A standalone page opens the gallery import directly. Inside the tab host, eligible parents
     * with the fd switch, full rights and the 19-day check open the template page; others import
     * from the gallery.
     */
    public void onUploadPhotoClick(View v) {
        if (!isInTabHost()) {
            if (addPhotoHelper != null) {
                addPhotoHelper.importMediaFromGallery(99, this.mCurBid, true, true, true);
                setGalleryRecordState();
            }
            return;
        }

        boolean hasPermission = PermissionHelper.hasStoragePermission(getContext());
        boolean noPermissionCanGo = AIFSwitch.getInstance().getBoolean("android_fd_permission_switch") && !hasPermission;

        if ((hasPermission||noPermissionCanGo) &&
                AIFSwitch.getInstance().getBoolean("fd_switch") &&
                BabyDataUtils.isBabyAllRight(mCurrentBaby) &&
                BabyMgr.isMomOrDad(mCurrentBaby) &&
                Utils.isBabyNdaysOld(19, mCurrentBaby)) {

            Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 4);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("noPermissionCanGo", noPermissionCanGo);
            intent.putExtra("new_baby_fd", true);
            intent.putExtra("new_baby_fd_first_activity", true);
            startActivityForResult(intent, REQUEST_CODE_ACTI_TEMPLATE);
        } else {
            addLog("Click_Add", null, null);
            importMediaFromGallery(99, this.mCurBid, true, true, true);
            setGalleryRecordState();
        }
    }

    /**
     * Static state read by the media picker flow: this bid, and type 3 for a pregnancy or 1
     * otherwise.
     */
    private void setGalleryRecordState() {
        LocalGalleryRecord.enter = true;
        LocalGalleryRecord.id = mCurBid;
        LocalGalleryRecord.type = BabyDataUtils.isPregnancy(mCurBid) ? 3 : 1;
        IMediaConfig.type = 1;
        IMediaConfig.babyId = mCurBid;
    }

    /**
     * Returns whether baby info was reloaded and the bid, then finishes the host.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("merge_baby_back", babyReloaded);
        intent.putExtra("bid", mCurBid);
        if (getBTActivity() != null) {
            getBTActivity().setResult(Activity.RESULT_OK, intent);
            getBTActivity().finish();
        }
    }

    /**
     * Reloads baby texts, title items and tips after the home list; a missing baby leaves the
     * page.
     */
    private void reloadCurrentBaby() {
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        if (mCurrentBaby == null) {
            MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
            if (tabActivity == null) {
                finishWithResult();
            } else {
                tabActivity.backToBaby();
            }
            return;
        }
        mBirthday = mCurrentBaby.getBirthday();
        updateNickName();
        updateTitleText();
        setupTitleBarItems();
        updateRelativesNum();
        updateVaccineRedPoint();
        updateInviteOverlay();
        updateGrowthRedPoint();
    }

    /**
     * The growth red dot needs right 1, no pregnancy and a positive task status.
     */
    private void updateGrowthRedPoint() {
        boolean btnVisible = BabyDataUtils.getBabyRight(mCurrentBaby) == 1;
        boolean isPregnant = BabyDataUtils.isPregnancy(mCurrentBaby);
        if (!btnVisible || isPregnant) {
            setGrowthTipVisible(false);
            return;
        }
        if (Utils.hasGrowthTask(mCurrentBaby) <= 0) {
            setGrowthTipVisible(false);
            return;
        }
        setGrowthTipVisible(true);

    }

    /**
     * The vaccine dot needs right 1, no pregnancy, the current time past the saved red-dot time,
     * and a due vaccine task for the birthday.
     */
    private void updateVaccineRedPoint() {
        boolean btnVisible = BabyDataUtils.getBabyRight(mCurrentBaby) == 1;
        boolean isPregnant = BabyDataUtils.isPregnancy(mCurrentBaby);
        boolean outTime = System.currentTimeMillis() > BTEngine.singleton().getVaccineMgr().getRedPointTimeByBid(mCurBid);
        if (!btnVisible || isPregnant || !outTime) {
            setVaccineTipVisible(false);
            return;
        }
        boolean hasTask = VaccUtils.hasVaccTask(BTEngine.singleton().getVaccineMgr().getVaccineListByBid(mCurBid), mBirthday);
        if (hasTask) {
            setVaccineTipVisible(true);
        } else {
            setVaccineTipVisible(false);
        }
    }

    /**
     * Same rule as applyBabyRight, computed from the current baby.
     */
    private void updateInviteOverlay() {
        boolean btnVisible = BabyDataUtils.getBabyRight(mCurrentBaby) == 1;
        if (!btnVisible) {
            setRelativeTipVisible(false);
            return;
        }
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        boolean isNewBaby = false;
        if (tabActivity != null) {
            isNewBaby = tabActivity.isFromNewBaby();
        }
        Config config = BTEngine.singleton().getConfig();
        boolean needShow = !isNewBaby && config.isNeedShowInviteOverlay();
        if (needShow && !config.isRelativeListEntered()) {
            setRelativeTipVisible(true);
        } else {
            setRelativeTipVisible(false);
        }
    }

    /**
     * Like reloadCurrentBaby, but also rebuilds the list and records the reload for
     * finishWithResult.
     */
    private void reloadBabyOnResult() {
        babyReloaded = true;
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        if (mCurrentBaby == null) {
            MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
            if (tabActivity == null) {
                finishWithResult();
            } else {
                tabActivity.backToBaby();
            }
            return;
        }
        mBirthday = mCurrentBaby.getBirthday();
        updateNickName();
        updateTitleText();
        updateRelativesNum();
        rebuildItemList(false);
        updateVaccineRedPoint();
        updateInviteOverlay();
        updateGrowthRedPoint();
    }




    private int pendingCount;

    private boolean hasPendingRefresh = false;

    private Runnable delayedRefreshTask = new Runnable() {
        @Override
        public void run() {
            refreshDelayed();
        }
    };

    /**
     * Growth or weight edits refresh baby info; other records refresh their row by actId.
     */
    private void handleActivityUpdate(Intent intent) {
        if (intent != null) {
            boolean growthUpdated = intent.getBooleanExtra("update_growth", false);
            boolean pgntWeightChanged = intent.getBooleanExtra("pgnt_weight_data_changed", false);
            if (!growthUpdated && !pgntWeightChanged) {
                refreshActivityById(intent.getLongExtra("actId", 0L), false, true);
            } else {
                refreshBabyInfo(false);
            }
        }
    }

    private void handleBabyUpdate(Intent intent) {
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        refreshBabyInfo(false);
        updateGrowthRedPoint();
    }

    private void handleBabyRefresh(Intent intent) {
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        refreshBabyInfo(false);
    }

    /**
     * Both statistics pages return the changed ids under actIds.
     */
    private void handleActivitiesUpdate(Intent intent) {
        if (intent != null) {
            loadActivitiesByIds(intent.getStringArrayListExtra("actIds"));
        }
    }

    private void handleActivitiesRefresh(Intent intent) {
        if (intent != null) {
            loadActivitiesByIds(intent.getStringArrayListExtra("actIds"));
        }
    }

    private void handleActivityRefresh(Intent intent) {
        if (intent != null) {
            refreshActivityById(intent.getLongExtra("actId", 0L), false, true);
        }
    }

    private void reloadBabyState() {
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        setupTitleBarItems();
        updateVaccineRedPoint();
        updateInviteOverlay();
        updateGrowthRedPoint();
    }

    /**
     * Preset activities are refreshed last to first as deletes, so the overlay queue is not
     * advanced; only index 0 rebinds.
     */
    private void uploadPreUploadActis() {
        List<com.dw.btime.dto.activity.Activity> preUploadActis = BTEngine.singleton()
                .getActivityMgr().getPreUploadActis();

        if(preUploadActis != null){

            for (int i = preUploadActis.size() - 1; i >= 0; i--) {
                com.dw.btime.dto.activity.Activity uploadActi = preUploadActis.get(i);
                if (uploadActi != null && uploadActi.getActid() != null) {
                    refreshActivityById(uploadActi.getActid(), true, (i == 0));
                }
            }
        }

    }



    /**
     * Close targets hide the overlay; other parseable targets are opened as links; empty or
     * unparseable targets do nothing.
     */
    @Override
    public void onOverlayClick(String target) {

        if (!TextUtils.isEmpty(target)) {
            BTUrl btUrl = BTUrl.parser(target);
            if (btUrl != null) {
                if (btUrl.isCloseOverlay()) {
                    if (optOverlay != null) {
                        optOverlay.setOverlayVisible(false, true);
                    }
                } else {
                    onQbb6Click(target);
                }
            }
        }

    }

    /**
     * Walks the visible range for the first activity row, not actiType 4, whose holder is bound.
     */
    private ActiListItemView findFirstVisibleActiView() {
        if (mRecyclerListView == null || mItems == null) {
            return null;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                if (i < 0 || i >= mItems.size()) {
                    continue;
                }
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1 && ((ActiListItem) item).actiType != 4) {
                    RecyclerView.ViewHolder viewHolder = mRecyclerListView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof ActiListItemViewHolder) {
                        return ((ActiListItemViewHolder) viewHolder).getView();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Places the like guide only when the praise button lies between the title bar plus half the
     * operation bar and the screen bottom minus half the operation bar and 96 px. The offset
     * removes the status bar and adds half of a 47.333 dp interval and half the praise height.
     */
    private void showLikeGuideIfNeeded() {
        ActiListItemView view = findFirstVisibleActiView();
        if (view != null) {
            int[] praisePosition = view.getPraiseLocation();
            int praiseHeight = view.getPraiseHeight();
            if (praisePosition != null) {
                int statusBarHeight = BTScreenUtils.getStatusBarHeight(getContext());
                int operBarHeight = getResources().getDimensionPixelSize(R.dimen.time_line_oper_bar_height);
                int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                int titleIntervalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47.333f, getResources().getDisplayMetrics());

                // 点赞位置在可见区域内时才显示引导
                if (praisePosition[1] >= titleBarHeight + statusBarHeight + (operBarHeight / 2)
                        && praisePosition[1] <= mScreenHeight - (operBarHeight / 2) - 96) {

                    setupLikeGuide(praisePosition[1] - statusBarHeight + (titleIntervalHeight / 2) + (praiseHeight / 2));
                }
            }
        }
    }

    /**
     * The flag is inverted: enabling scroll hides disableView, and disabling it shows
     * disableView.
     */
    public void setEnableScroll(boolean enable) {
        if (enable) {
            BTViewUtils.setViewGone(disableView);
        } else {
            BTViewUtils.setViewVisible(disableView);
        }
    }

    /**
     * Opens the operation bar of the first visible activity through the adapter's listener.
     */
    private void showOperBar() {
        ActiListItemView view = findFirstVisibleActiView();
        if (view != null) {
            if (mAdapter != null) {
                TimelineAdapterListenerImpl listener = mAdapter.getListenerImpl();
                if (listener != null) {
                    listener.getOnShowOperListener().onShow(view.getPosition(), view.getActId());
                }
            }
        }
    }

    private void logInviteBarHead() {
        if (inviteBarManager != null) {
            inviteBarManager.addHeadViewLog();
        }
    }

    /**
     * Cropped into a circle; on out-of-memory the old avatar stays.
     */
    @Override
    public void loadAvatar(Bitmap bitmap) {
        if (avatarImage == null) {
            return;
        }
        if (bitmap != null) {
            Bitmap circleBitmap = null;
            try {
                circleBitmap = DWBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                avatarImage.setImageBitmap(circleBitmap);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
        }
    }


    public void loadCover(Bitmap bitmap) {
        if (headCoverView == null) {
            return;
        }
        if (bitmap != null) {

            headCoverView.setImageBitmap(bitmap);
        }
    }

    /**
     * Both values are passed so the unchanged one keeps the baby's current value; updateBabyPhoto
     * then sends only the cover (type 2).
     */
    @Override
    public void updateCover(String cover) {
        if (takePhotoHelper != null) {
            takePhotoHelper.setAvatar(mCurrentBaby == null ? null : mCurrentBaby.getAvatar());
            takePhotoHelper.setCover(cover);
        }
        updateBabyPhoto(2);
    }

    /**
     * Avatar counterpart of updateCover (type 1).
     */
    @Override
    public void updateAvatar(String avatar) {
        if (takePhotoHelper != null) {
            takePhotoHelper.setAvatar(avatar);
            takePhotoHelper.setCover(mCurrentBaby == null ? null : mCurrentBaby.getCover());
        }
        updateBabyPhoto(1);
    }


    public void onClickShare2Timeline(long actId) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.share2Timeline(actId);
        }
    }

    private HashMap<String, String> buildTypeMap(String type) {
        HashMap<String, String> track = new HashMap<>();
        track.put("Type", type);
        return track;
    }


    public void onReupload(long actId) {
        // Needs network. Local states 3 and 6 set the row state to 1 before the manager uploads
        // again.
        if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
            CommonUI.showTipInfo(getContext(), R.string.err_network);
            return;
        }
        notifyDataChanged();
        long babyId = 0;
        if (mCurrentBaby != null && mCurrentBaby.getBID() != null) {
            babyId = mCurrentBaby.getBID();
        }
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        com.dw.btime.dto.activity.Activity activity = mgr.findActivity(babyId, actId);
        if (activity != null && activity.getLocal() != null
                && (activity.getLocal() == 3
                || activity.getLocal() == 6)) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).itemType == 1) {
                        ActiListItem aItem = (ActiListItem) mItems.get(i);
                        if (aItem.actId == actId) {
                            aItem.actState = 1;
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
            mgr.reuploadActivity(activity);

        }
    }


    public void onDelete(long actid) {
        // After confirmation the activity is deleted with its year and one-based month
        // (Calendar.MONTH plus one).
        com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBid, actid);
        if (activity != null) {
            String info = CommonUI.getDeleteActPrompt(getContext(), activity.getBID(), activity.getActid(), 0);
            BTDialog.showCommonDialog(getContext(),
                    getResources().getString(R.string.str_prompt),
                    info,
                    R.layout.bt_custom_hdialog,
                    true,
                    getResources().getString(R.string.str_ok),
                    getResources().getString(R.string.str_cancel),
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            GregorianCalendar cal = new GregorianCalendar();
                            cal.setTime(activity.getActiTime());
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;

                            BTEngine.singleton().getActivityMgr().deleteActivity(activity, year, month);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }
            );
        }
    }

    /**
     * Three actions: baby info, avatar and cover. The avatar menu offers large view only when an
     * avatar is set.
     */
    protected void showAvatarClickDialog(){
        String string0 = getString(R.string.str_avatar_dialog_to_babyinfo);
        String string1 = getString(R.string.str_avatar_dialog_set_avatar);
        String string2 = getString(R.string.str_avatar_dialog_set_cover);

        DWDialog.showListDialogV2(getContext(),  new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_BABY_INFO, IListDialogConst.S_TYPE_SET_AVATAR, IListDialogConst.S_TYPE_SET_COVER)
                .withValues(string0, string1, string2)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                HashMap<String, String> track = new HashMap<>();
                switch (type) {
                    case IListDialogConst.S_TYPE_BABY_INFO:
                        openBabyInfo();
                        track.put("Type", "Baby_Info");
                        addLog("Click", null, track);
                        break;
                    case IListDialogConst.S_TYPE_SET_AVATAR:
                        track.put("Type", "Set_Avatar");
                        String title = getResources().getString(R.string.str_timeline_set_profile_photo);
                        if (!TextUtils.isEmpty(mCurrentBaby.getAvatar())) {
                            String strings[] = new String[]{
                                    getString(R.string.str_babyinfo_dialog_take),
                                    getString(R.string.str_babyinfo_dialog_choose),
                                    getString(R.string.str_baby_album),
                                    getString(R.string.str_babyinfo_view_large_view)
                            };
                            int[] actionTypes = new int[]{
                                    IListDialogConst.S_TYPE_TAKE_PHOTO,
                                    IListDialogConst.S_TYPE_LOCAL_ALBUM,
                                    IListDialogConst.S_TYPE_ClOUD_ALBUM,
                                    IListDialogConst.S_TYPE_LARGE_VIEW
                            };
                            showAvatarDialog(true, true, actionTypes, strings, title, mCurrentBaby.getBID() == null ?
                                    0 : mCurrentBaby.getBID());
                        } else {
                            String[] strings = new String[]{getString(R.string.str_babyinfo_dialog_take),
                                    getString(R.string.str_babyinfo_dialog_choose),
                                    getString(R.string.str_baby_album)
                            };
                            int[] actionTypes = new int[]{
                                    IListDialogConst.S_TYPE_TAKE_PHOTO,
                                    IListDialogConst.S_TYPE_LOCAL_ALBUM,
                                    IListDialogConst.S_TYPE_ClOUD_ALBUM
                            };
                            showAvatarDialog(true, false, actionTypes, strings, title, mCurrentBaby.getBID() == null ?
                                    0 : mCurrentBaby.getBID());
                        }
                        addLog("Click", null, track);
                        break;
                    case IListDialogConst.S_TYPE_SET_COVER:
                        track.put("Type", "Set_Cover");
                        showCoverDialog();
                        addLog("Click", null, track);
                        break;
                }
            }
        });
    }




    /**
     * The cover menu offers large view only when a cover is set.
     */
    private void showCoverDialog() {
        String strings[];
        int[] actionTypes;
        if (!TextUtils.isEmpty(mCurrentBaby.getCover())) {
            strings = new String[]{
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album),
                    getString(R.string.str_babyinfo_view_large_view)
            };
            actionTypes = new int[]{
                    IListDialogConst.S_TYPE_TAKE_PHOTO,
                    IListDialogConst.S_TYPE_LOCAL_ALBUM,
                    IListDialogConst.S_TYPE_ClOUD_ALBUM,
                    IListDialogConst.S_TYPE_LARGE_VIEW
            };
        } else {
            strings = new String[]{
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album)};

            actionTypes = new int[]{
                    IListDialogConst.S_TYPE_TAKE_PHOTO,
                    IListDialogConst.S_TYPE_LOCAL_ALBUM,
                    IListDialogConst.S_TYPE_ClOUD_ALBUM
            };
        }
        if (takePhotoHelper != null) {
            takePhotoHelper.showCoverDlg(this, actionTypes, strings, new TakePhotoHelper.OnSelectedLargeListener() {
                @Override
                public void onSelectedLarge() {
                    showCoverLargeView();
                }
            });
        }
    }

    private void showAvatarDialog(boolean takphoto, boolean showLargeView, int[] actionTypes, String[] operationTitles, String title, long bid) {
        if (takePhotoHelper != null) {
            takePhotoHelper.showAvatarDlg(this, takphoto, showLargeView, actionTypes, operationTitles, title, bid, false, new TakePhotoHelper.OnSelectedLargeListener() {
                @Override
                public void onSelectedLarge() {
                    addLog("Avatar_Largeview", null, null);
                    showAvatarLargeView();
                }

            });
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionTool.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isForeverDenied) {
        if (takePhotoHelper != null)
            takePhotoHelper.onPermissionsDenied(getActivity(), requestCode, isForeverDenied);
    }

    /**
     * Two request codes continue the camera flow with true or false.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        if (takePhotoHelper != null) {
            switch (requestCode) {
                case 43775:
                    takePhotoHelper.doCameraNext(this, true);
                    break;
                case 48093:
                    takePhotoHelper.doCameraNext(this, false);
                    break;
            }
        }

    }


    /**
     * Opens the large view of the baby's cover from the cover view.
     */
    private void showCoverLargeView() {
        String url = null;
        if (mCurrentBaby != null) {
            url = mCurrentBaby.getCover();
        }
        AvatarLargeViewActivity.start(getActivity(), url, headCoverView);
    }

    private void showAvatarLargeView() {
        String url = null;
        if (mCurrentBaby != null) {
            url = mCurrentBaby.getAvatar();
            if (TextUtils.isEmpty(url)) {
                url = mCurrentBaby.getDefAvatar();
            }
        }
        AvatarLargeViewActivity.start(getActivity(), url, avatarImage);
    }



    /**
     * A Gson round trip makes an independent copy; null on failure.
     */
    private BabyData copyCurrentBaby() {
        BabyData babyData = null;
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(mCurrentBaby);
        try {
            babyData = gson.fromJson(json, BabyData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return babyData;
    }

    /**
     * Sends the picked photo on a copy of the baby, so mCurrentBaby changes only when the reply
     * arrives. Without a new photo the upload prompt hides.
     */
    private void updateBabyPhoto(int type) {
        if (mCurrentBaby != null) {
            boolean hasNewPhoto = false;
            BabyData newBaby = copyCurrentBaby();
            if (newBaby == null) {
                // Fallback copy of the listed fields when the round trip failed.
                newBaby = new BabyData();
                newBaby.setActiNum(mCurrentBaby.getActiNum());
                newBaby.setBeans(mCurrentBaby.getBeans());
                newBaby.setBID(mCurrentBaby.getBID());
                newBaby.setBirthday(mCurrentBaby.getBirthday());
                newBaby.setBlood(mCurrentBaby.getBlood());
                newBaby.setCover(mCurrentBaby.getCover());
                newBaby.setCreator(mCurrentBaby.getCreator());
                newBaby.setGender(mCurrentBaby.getGender());
                newBaby.setHeight(mCurrentBaby.getHeight());
                newBaby.setNickName(mCurrentBaby.getNickName());
                newBaby.setRegTime(mCurrentBaby.getRegTime());
                newBaby.setRelationship(mCurrentBaby.getRelationship());
                newBaby.setRelativesNum(mCurrentBaby.getRelativesNum());
                newBaby.setRight(mCurrentBaby.getRight());
                newBaby.setSecret(mCurrentBaby.getSecret());
                newBaby.setVaccTime(mCurrentBaby.getVaccTime());
                newBaby.setWeight(mCurrentBaby.getWeight());
                newBaby.setBabyType(mCurrentBaby.getBabyType());
            }
            if (takePhotoHelper != null) {
                if (type == 1) {
                    if (!TextUtils.isEmpty(takePhotoHelper.getAvatar())) {
                        newBaby.setAvatar(takePhotoHelper.getAvatar());
                        hasNewPhoto = true;
                    }
                } else if (type == 2) {
                    if (!TextUtils.isEmpty(takePhotoHelper.getCover())) {
                        newBaby.setCover(takePhotoHelper.getCover());
                        hasNewPhoto = true;
                    }
                }
            }
            if (hasNewPhoto) {
                babyInfoRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(newBaby, 0);
            } else {
                animateUploadPrompt(false);
            }
        }
    }

    /**
     * 延时发送like引导消息，期间禁止滚动
     */
    private void startGuideDelay() {
        // At most one guide message is pending; a repeat call does nothing.
        if (handler != null && !handler.hasMessages(256)) {
            handler.sendEmptyMessageDelayed(256, 150L);
            setEnableScroll(false);
        }

    }

    /**
     * Like guide: the like bar was never clicked, the baby has more than one activity, and at
     * least one whole day passed between the first-entry day and today, both taken at midnight.
     * Example: entering late one evening and returning next morning gives 1 day.
     */
    private boolean shouldShowLikeGuide() {
        int actCnt = 0;

        final Config config = BTEngine.singleton().getConfig();

        final ConfigHandler handler = BTEngine.singleton().getConfigHandler();
        long time = handler.getFirstEnterAppTime();
        long timeInmillis = DateUtils.getCustomTimeInMillis(new Date(time), 0, 0, 0, 0);
        long nowTimeInMillis = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        if (mCurrentBaby != null && mCurrentBaby.getActiNum() != null) {
            actCnt = mCurrentBaby.getActiNum();
        }

        return !config.isLikeBarClicked() && actCnt > 1 && (nowTimeInMillis - timeInmillis) / 1000 / 60 / 60 / 24 >= 1;
    }

    /**
     * Cancels a pending like guide and unblocks scrolling.
     */
    public void removeGuideMsg() {
        if (handler != null) {
            handler.removeMessages(256);
        }
        setEnableScroll(true);

    }

    public void checkUploadDoneToDisappear() {
        if (inviteBarManager != null) {
            inviteBarManager.setUploadDoneToDisappear(false);
        }
    }

    private void setDefaultCover() {
        // The default cover depends on whether the current baby is a pregnancy. headCoverView must
        // already be set.
        if (!BabyDataUtils.isPregnancy(mCurBid)) {
            headCoverView.setImageResource(R.drawable.cover_default);
        } else {
            headCoverView.setImageResource(R.drawable.pgnt_cover_default);
        }
    }

    @Override
    public void addComment(long targetBid, long targetActId, String content) {
        super.addComment(targetBid, targetActId, content);
        BTNotificationDialog.showDialogWhenBabyNotificationOpen(getContext(), mCurBid, getResources().getString(R.string.open_notification_in_timeline_page),
                getPageNameWithId(), 1);
    }

    private void logAddRecord(String articleId) {
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Add_Record", null,
                AliAnalytics.getPregnantLogExtInfo(articleId));
    }



  private ImageView titleAvatarView;
  private int headerOffset;
  private int coverHeight;
  private int lastAlpha = -1;

  // Requests the baby and class list once, unless a request is already running
  private Runnable refreshBabyListRunnable = new Runnable() {
    @Override
    public void run() {
      if (babyListRequestId == 0) {
        babyListRequestId = BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList(true);
      }
    }
  };

  static class HeaderViewHolder extends BaseRecyclerHolder {
    HeaderViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Fades the prompt in or out, only when its visibility actually changes.
   */
  private void animateUploadPrompt(boolean show) {
    if (uploadPromptView != null) {
      if (show) {
        if (uploadPromptView.getVisibility() == View.INVISIBLE || uploadPromptView.getVisibility() == View.GONE) {
          uploadPromptView.setVisibility(View.VISIBLE);
          Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
          uploadPromptView.startAnimation(animation);
        }
      } else {
        if (uploadPromptView.getVisibility() == View.VISIBLE) {
          uploadPromptView.setVisibility(View.INVISIBLE);
          Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
          uploadPromptView.startAnimation(animation);
        }
      }
    }
  }

  @Override
  public void hideMainUploadPrompt() {
    animateUploadPrompt(false);
  }

    /**
     * Fills the static picker fields with age, last detect time and last upload time before the
     * gallery opens.
     */
    public void toPreviewMediaPicker() {
        FDMgr.pickerAge = BabyUtils.getBabyAge(mBirthday);
        FDMgr.pickerDetectTime = FDMgr.instance().getLastDetectTime(mCurBid);
        FDMgr.pickerLastUploadTime = getLastMaxUploadTime();
        if (addPhotoHelper != null) {
            addPhotoHelper.importMediaFromGallery(99, mCurBid, true, true, true, false, true, true);

        }
        setGalleryRecordState();
    }

    public void toUpload() {
        importMediaFromGallery(99, mCurBid, true, true, true);
        setGalleryRecordState();
    }

  public void logFd(String type) {
    HashMap<String, String> tTipProperties = AliAnalytics.getTimeLineTipExtInfo("L07", type);
    AliAnalytics.logTimeLineV3(getPageNameWithId(), "Cancel", null, tTipProperties);
  }

    public long getLastMaxUploadTime() {
        return ActivityMgr.getLastMaxUploadTime(mCurBid);
    }

    /**
     * 请求FD数据
     */
    private void requestFdListIfEligible() {
        // Asks for fd data only with storage permission, the switch on, a born baby, a parent
        // viewer with right 1, a known upload time and a non-negative age.
        if (!PermissionHelper.hasStoragePermission(getContext())) {
            return;
        }
        boolean switchOpen = AIFSwitch.getInstance().getBoolean("old_baby_fd_switch", true);
        if (!switchOpen) {
            return; //或者FD老用户开关 没开启
        }
        if (BabyDataUtils.isPregnancy(mCurrentBaby)){
            return;
        }
        if (!BabyMgr.isMomOrDad(mCurrentBaby)) {
            return;
        }
        int right = BabyDataUtils.getBabyRight(mCurrentBaby);
        if (right == 1) {
            long lastMaxUploadTime = getLastMaxUploadTime();
            int babyAge = BabyUtils.getBabyAge(mBirthday);
            FDMgr fdMgr = FDMgr.instance();
            if (lastMaxUploadTime > 0 && babyAge >= 0) {
                fdMgr.requestFdList(mCurBid, lastMaxUploadTime, babyAge);
            }
        }
    }

  /**
   * Returns the fd invite item (state 14) or null. Closing it twice on one day hides it until that
   * day ends. A day after it was last shown, a newly recorded detect time refreshes the data and
   * returns null. Data older than the last upload is ignored.
   */
  public TimeLineTipMgr.InviteItem getFdTip() {
    boolean open = AIFSwitch.getInstance().getBoolean("old_baby_fd_switch", true);
    if (!open) {
      return null;
    }
    if (BabyDataUtils.isPregnancy(mCurrentBaby)){
      return null;
    }
    if (!BabyMgr.isMomOrDad(mCurrentBaby)) {
      return null;
    }
    int right = BabyDataUtils.getBabyRight(mCurrentBaby);
    if (right != 1) {
      return null;
    }
    if (!Utils.isBabyNdaysOld(19, mCurrentBaby)) {
      return null;
    }
    FDMgr fdMgr = FDMgr.instance();
    long closeTime = fdMgr.getLastCloseTime(mCurBid);
    BTLog.d("TimelineFragment", "getFdTip: closeTime = " + closeTime);
    if (closeTime > 0) {
      Date closeDate = new Date(closeTime);
      long todayStart = BTDateUtils.getCustomTimeInMillis(closeDate, 0, 0, 0, 0);
      // The close count resets once the close day has ended: closed at noon, reset after the next
      // midnight.
      long showEndTime = todayStart + 24 * 60 * 60 * 1000L;
      long now = System.currentTimeMillis();
      if (now > showEndTime) { // 上次关闭的那一天已经过去
        fdMgr.updateCloseTipCount(mCurBid, 0);
        fdMgr.removeLastCloseTime(mCurBid);
      }
    }
    int closeCnt = fdMgr.getCloseTipCount(mCurBid);
    if (closeCnt >= 2) {
      return null;
    }
    FaceData fdData = fdMgr.getFdData(mCurBid);
    long lastUploadTime = getLastMaxUploadTime();
    if (fdData != null) {
      long showTime = fdMgr.getLastShowTime(mCurBid);
      if (showTime > 0) {
        Date showDate = new Date(showTime);
        long todayStart = BTDateUtils.getCustomTimeInMillis(showDate, 0, 0, 0, 0);
        long showEndTime = todayStart + 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        if (now > showEndTime) { // 上次显示的那一天已经过去
          long recordTime = fdMgr.getRecordDetectTimeForNormalDay(mCurBid);
          long detectTime = fdMgr.getLastDetectTimeForNormalDay(mCurBid);
          if (recordTime > 0 && recordTime != detectTime) { //有待更新的新增时间和上次fd时间，需要处理这次fd数据
            int babyAge = BabyUtils.getBabyAge(mBirthday);
            fdMgr.updateLastDetectTimeForNormalDay(mCurBid, recordTime);
            if (lastUploadTime > 0 && babyAge >= 0) {
              fdMgr.requestFdList(mCurBid, lastUploadTime, babyAge);
            }
            fdMgr.removeFdData(mCurBid);
            fdMgr.updateCloseTipCount(mCurBid, 0);
            logFd("T2");
            return null;
          }
        }
      }

      // An upload after the last detection makes the data stale.
      if (lastUploadTime > fdData.lastDetectTime) {
        logFd("T4");
        return null;
      }
      TimeLineTipMgr.InviteItem result = new TimeLineTipMgr.InviteItem();
      result.state = 14;
      result.fdDataList = fdData.newestDataList;
      result.age = fdData.age;
      result.lastUploadTime = fdData.lastUploadTime;
      result.fdDetectTime = fdData.lastDetectTime;
      result.pathId = fdData.pathId;
      result.inviteTipId = "L07";
      AliAnalytics.logDev("FdMgr", "Old_FD_Tip_Get", null);
      return result;
    } else {
      int babyAge = BabyUtils.getBabyAge(mBirthday);
      if (lastUploadTime > 0 && babyAge >= 0) {
        fdMgr.requestFdList(mCurBid, lastUploadTime, babyAge);
      }
    }
    return null;
  }

  /**
   * Removes the first activity row with this id and rebinds.
   */
  private void removeActivityItem(long actId) {
      if (mItems != null) {
          int index = 0;
          boolean needPostChange = false;
          while (index < mItems.size()) {
              BaseItem baseItem = mItems.get(index);
              if (baseItem.itemType == 1
                      && ((ActiListItem) baseItem).actId == actId) {
                  mItems.remove(index);
                  needPostChange = true;
                  break;
              }
              index++;
          }
          if (needPostChange) {
              mergeBabyDays();
              notifyAdapterIfDataChanged(true);
          }
      }
  }

    public void loadBTUrl(BTUrl btUrl, OnBTUrlListener listener, int requestCode) {
        String pageName = getPageName();
        loadBTUrl(btUrl, listener, requestCode, pageName);
    }

  @Override
  public BabyData getCurrentBaby() {
    return mCurrentBaby;
  }

  /**
   * True when resumed, visible and the first visible row is the header.
   */
  @Override
  public boolean headViewIsShow() {
    if (mItems == null
            || mRecyclerListView == null
            || !isResumed()
            || !isVisible()) {
      return false;
    }
    int position = -1;
    RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
    if (layoutManager instanceof LinearLayoutManager) {
      position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
    }
    if (position>= 0) {
      if (position< mItems.size()) {
        BaseItem baseItem = mItems.get(position);
        return baseItem.itemType == 0;
      }
    }
    return false;
  }

  @Override
  public Activity getActivityAction() {
    return getActivity();
  }

  @Override
  public void loadAvatarAction(Bitmap bitmap) {
    loadAvatar(bitmap);
  }

  @Override
  public void loadCoverAction(Bitmap bitmap) {
    loadCover(bitmap);
  }

  @Override
  public void updateAvatarAction(String userData) {
    updateAvatar(userData);
  }

  @Override
  public void updateCoverAction(String userData) {
    updateCover(userData);
  }

  @Override
  public void setUploadPromptVisibleAction(boolean show) {
    animateUploadPrompt(show);
  }

  @Override
  public long getCurBidAction() {
    return mCurBid;
  }

  @Override
  public void addLogAction(String event, String control, HashMap<String, String> properties) {
    addLog(event, control, properties);
  }

  /**
   * Shows the create-relative dialog only when allowed, inside the tab host, with the action view
   * closed and no floating window, and while the first timeline fragment in the manager is shown
   * and resumed.
   */
  private void showCreateRelativeDialog() {
    if (!BabyRelationHelper.showCreateRelativeDialogFromResume) {
      return;
    }
    MainHomeTabActivity mainHomeTabActivity = MainTabHelper.getTabActivity(getContext());
    if (mainHomeTabActivity == null) {
      return;
    }
    if (mainHomeTabActivity.isMainActionViewShow()){
      return;
    }
    if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
      return;
    }
    FragmentManager fragmentManager = mainHomeTabActivity.getSupportFragmentManager();
    if (fragmentManager == null) {
      return;
    }
    List<Fragment> fragmentList = fragmentManager.getFragments();
    boolean dialogShowing = false;
    for (Fragment fragment : fragmentList) {
      if (fragment instanceof TimelineFragment) {
        TimelineFragment timelineFragment = (TimelineFragment) fragment;
        if (timelineFragment.isHidden() || !timelineFragment.isResumed()) {
          dialogShowing = true;
        }
        break;
      }
    }
    if (dialogShowing) {
      return;
    }
    if (babyRelationHelper != null) {
      babyRelationHelper.showCreateRelative();
    }
  }

  /**
   * Last upload time over the stored activities.
   */
  @Override
  public long getLastActUploadTime() {
    List<com.dw.btime.dto.activity.Activity> activities = BTEngine.singleton().getActivityMgr().getActivityList(mCurBid, 0, 0);
    return ActivityMgr.getLastUploadTime(activities);
  }

  /**
   * The go-upload template page needs storage permission, the old-user switch, full rights, a
   * parent viewer and the 19-day check; it starts at the last upload time.
   */
  @Override
  public void goUpload() {
    if (!PermissionHelper.hasStoragePermission(getContext())) {
      return;
    }
    if (!AIFSwitch.getInstance().getBoolean("old_user_new_fd_switch")) {
      return;
    }
    if (!BabyDataUtils.isBabyAllRight(mCurrentBaby)) {
      return;
    }
    if (!BabyMgr.isMomOrDad(mCurrentBaby)) {
      return;
    }
    if (!Utils.isBabyNdaysOld(19, mCurrentBaby)) {
      return;
    }
    Intent intentAct = ActiListContainerActivity.buildActiIntent(getContext(), 4);
    intentAct.putExtra("bid", mCurBid);
    intentAct.putExtra("new_baby_fd", true);
    intentAct.putExtra("new_baby_fd_first_activity", true);
    intentAct.putExtra("extra_start_time", getLastActUploadTime());
    startActivityForResult(intentAct, REQUEST_CODE_ACTI_TEMPLATE);
  }

  // Scales the title avatar from 79.3% to its full size over the upper half of the alpha range
  private void updateTitleAvatar(int alpha) {
    if (titleAvatarView != null) {
      try {
        Drawable drawable = titleAvatarView.getDrawable();
        int fullWidth;
        int fullHeight;
        int minWidth;
        int minHeight;
        if (drawable != null) {
          fullWidth = drawable.getIntrinsicWidth();
          fullHeight = drawable.getIntrinsicHeight();
          minWidth = (int) (fullWidth * 0.793F);
          minHeight = (int) (fullHeight * 0.793F);
        } else {
          fullHeight = 0;
          fullWidth = 0;
          minWidth = 0;
          minHeight = 0;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleAvatarView.getLayoutParams();
        // Example: intrinsic width 100 gives a minimum of 79; at alpha 191 progress is 64, so
        // width 79 + 21 / 128 * 64 = 89. Below alpha 127 the avatar is hidden at its minimum size.
        if (alpha >= 127) {
          titleAvatarView.setImageAlpha(255);
          float progress = alpha - 127;
          int width = (int) (minWidth + (fullWidth - minWidth) / 128.0F * progress);
          int height = (int) (minHeight + (fullHeight - minHeight) / 128.0F * progress);
          if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
          }
          layoutParams.width = Math.min(fullWidth, width);
          layoutParams.height = Math.min(fullHeight, height);
        } else {
          titleAvatarView.setImageAlpha(0);
          if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(minWidth, minHeight);
          }
          layoutParams.width = minWidth;
          layoutParams.height = minHeight;
          layoutParams.leftMargin = 0;
        }
        titleAvatarView.setLayoutParams(layoutParams);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

    /**
     * Builds the first-use guide: photo import with a resume advance, camera opening the panel,
     * and a touch on the parent card. With the pregnancy import flag only the single photo step
     * shows and the flag is cleared. The invite step is removed after accepting an invite.
     */
    public void setupTimelineGuide(boolean fromOnResume) {
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
            return;
        }
        boolean relationCodeValid = isRelationCodeValid();
        View.OnClickListener onClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importMediaFromGallery(99, getCurBid(), true, true, true);
                setGalleryRecordState();
                addLog("Click_Overlay_Photo", null, null);
                TimelineConfig.inResumeShowNextOverlay = true;
            }
        };
        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimelineOverlayHelper.getInstance().callNext();
                showActionView(false);
                addLog("Click_Overlay_Camera", null, null);
                if (!ParentUtils.needBabyFoodOverlay(getActivity(), mCurBid)) {
                    checkBabyListGuideBubble();
                }
            }
        };

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
                    if (tabActivity == null) {
                        return false;
                    }
                    ParentRouterHelper.getInstance().setCardType(mCurBid, 57);
                    tabActivity.setParentTab();
                    TimelineOverlayHelper.getInstance().callNext();
                }
                return true;
            }
        };


        if (PregnantConfig.needShowImprt) {
            TimelineOverlayHelper.getInstance().setupSinglePhotoGuide(getActivity(), onClickListener1);
            PregnantConfig.needShowImprt = false;
        } else {
            TimelineOverlayHelper.getInstance().setupTimelineGuide(getActivity(), onClickListener1,
                    fromOnResume, mCurBid, relationCodeValid, onClickListener2, onTouchListener);
        }
        if (MainTabConfig.isAcceptInvite) {
            TimelineOverlayHelper.getInstance().removeInvite();
        }
    }

    /**
     * Single camera step; the camera opens the born-baby panel.
     */
    public void setupSingleCameraGuide() {
        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionView(false);
                addLog("Click_Overlay_Camera", null, null);
                TimelineOverlayHelper.getInstance().callNext();
            }
        };
        TimelineOverlayHelper.getInstance().setupSingleCameraGuide(getActivity(), onClickListener2);
    }

    /**
     * 左侧点赞组件 引导气泡
     */
    public void setupLikeGuide(int marginBottom) {
        // The bottom margin is shifted by the guide's height and the status bar.
        marginBottom = marginBottom - getResources().getDimensionPixelSize(com.dw.btime.R.dimen.time_line_guide_like_height)
                + BTScreenUtils.getStatusBarHeight(getActivity());

        // Releasing the guide advances the queue, records the like bar as clicked, and opens the
        // operation bar when the release falls in the praise area.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TimelineOverlayHelper.getInstance().callNext();
                    Config config = BTEngine.singleton().getConfig();
                    if (!config.isLikeBarClicked()) {
                        config.setIsLikeBarClicked(true);
                    }
                    if (isPointInPraiseArea((int) event.getX(), (int) event.getY())) {
                        showOperBar();
                    }
                }
                return true;
            }
        };

        TimelineOverlayHelper.getInstance().setupLikeGuide(getActivity(), marginBottom, onTouchListener);
        TimelineOverlayHelper.getInstance().callNext();
    }

    public void importMediaFromGallery(int number, long bid, boolean needUpdateMedia, boolean selectAll, boolean showMenu) {
        if (addPhotoHelper != null) {
            addPhotoHelper.importMediaFromGallery(number, bid, needUpdateMedia, selectAll, showMenu);
        }
    }

  /**
   * Guide for babies without a relationship; its camera button opens the panel.
   */
  private void setupFinishRelativeGuide() {
    View.OnClickListener onClickListener2 = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showActionView(false);
        addLog("Click_Overlay_Camera", null, null);
        TimelineOverlayHelper.getInstance().callNext();
      }
    };
    TimelineOverlayHelper.getInstance().setupFinishRelativeShipGuide(getActivity(), mCurBid, onClickListener2);
  }


  /**
   * bid of the last viewed baby for analytics.
   */
  public HashMap<String, String> getExtInfo() {
    HashMap<String, String> pro = new HashMap<String, String>();
    pro.put("bid", String.valueOf(BabyDataMgr.getInstance().getLastViewBaby()));
    return pro;
  }


  /**
   * After the base handling, the page is added when it belongs to the current baby; more pages are
   * assumed when 20 or more came back, or without network.
   */
  @Override
    protected void onSyncLargeViewDataList(Message msg) {
        super.onSyncLargeViewDataList(msg);
        ActivityListRes res = (ActivityListRes) msg.obj;
      if (res == null || !isMessageOK(msg)) {
        return;
      }
      List<com.dw.btime.dto.activity.Activity> list = res.getList();
      long bid = 0;
      if (ArrayUtils.isNotEmpty(list)) {
        com.dw.btime.dto.activity.Activity activity = list.get(0);
        if (activity != null) {
          bid = V.tl(activity.getBID());
        }
      }
      boolean hasMore = true;
      if (list != null && BTNetWorkUtils.networkIsAvailable(getContext())) {
        hasMore = list.size() >= 20;
      }
      if (bid == mCurBid) {
        addActivityItems(list, hasMore);
      }
    }

  /**
   * Results of the born-baby and pregnancy info pages.
   */
  private boolean isFirstTypeItem(int itemType) {
    return itemType == CommonUI.REQUEST_EDITBABYINFO || itemType == ConfigCommonUtils.REQUEST_CODE_TO_PGNT_INFO;
  }

  private boolean isSecondTypeItem(int itemType) {
    return itemType == CommonUI.REQUEST_CODE_GROWTH || itemType == CommonUI.REQUEST_CODE_UPDATE_GROWTH;
  }

  private boolean isThirdTypeItem(int itemType) {
    return itemType == CommonUI.REQUEST_CODE_TO_PGNT_WEIGHT || itemType == CommonUI.REQUEST_CODE_TO_EDIT_PGNT_WEIGHT;
  }

  /**
   * Photo helper request codes, forwarded to onTakePhotoResult.
   */
  private boolean isFourthTypeItem(int itemType) {
    return itemType == 3001 || itemType == 4001
              || itemType == 3004 || itemType == 4007
              || itemType == 3002 || itemType == 4003
              || itemType == 3003 || itemType == 4004;
  }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public String getPageName() {
        return "Qbb_Timeline";
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected boolean canSwitchTimeFormat() {
        return true;
    }

    @Override
    public TimelineFragment getTimelineFragment() {
        return this;
    }

    /**
     * 支持一级页面在welcome页上传照片
     */
    @Override
    public boolean canUploadPhotoInWelcomeActivity() {
        return true;
    }
}
