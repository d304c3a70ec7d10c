/*
 * Shows the pregnancy home page for one baby as a RecyclerView list built from server cards, with
 * a fetus-info header, an FM player row and ad banner views handed in by the parent fragment.
 * loadHomeData shows cached cards at once when there are any, then fires
 * PregnantMgr.requestPregHome. The reply comes back on the message looper, is matched against
 * homeRequestId and rebuilt by buildCards into the items list, which NewPregAdapter shares by
 * reference. Community posts page in through requestMorePosts and appendCommunityItems, using the
 * cursor fields from the last reply. Other looper messages patch items in place, and once data is
 * shown checkModeAndGuide picks among the change-mode dialog, the forced-birth guide, the new-baby
 * guide and the community overlay.
 */
package com.dw.btime.parent.controller.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.view.AdBannerItem;
import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.RefreshHelper;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.common.interfaces.OnQbburlJumpListener;
import com.dw.btime.common.item.NewParentMallNecessaryItem;
import com.dw.btime.common.view.HeadAdBannerView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.IConfig;
import com.dw.btime.config.OnScrollOperator;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.helper.DWMainTabHelper;
import com.dw.btime.config.helper.MainTabDelegate;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.life.OnPageReadListener;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.overlay.BTBaseOverlayLogHelper;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.course.interfaces.OnFreeListenListener;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.audio.LibFM;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.overlay.OptAdOverlay;
import com.dw.btime.dto.parenting.ParentPost;
import com.dw.btime.dto.parenting.ParentingAdCard;
import com.dw.btime.dto.parenting.ParentingBaseCard;
import com.dw.btime.dto.parenting.ParentingPregFMCard;
import com.dw.btime.dto.parenting.PtMallRecommendCard;
import com.dw.btime.dto.pregnant.FetusInfo;
import com.dw.btime.dto.pregnant.ParentingPregCareCard;
import com.dw.btime.dto.pregnant.ParentingPregHomePageRes;
import com.dw.btime.dto.pregnant.ParentingPregTipCard;
import com.dw.btime.dto.pregnant.PregnantCard;
import com.dw.btime.dto.pregnant.PregnantDailyNewsCard;
import com.dw.btime.dto.pregnant.PregnantDailyNewsItem;
import com.dw.btime.dto.pregnant.PregnantFeedsList;
import com.dw.btime.dto.pregnant.PregnantFeedsListRes;
import com.dw.btime.dto.pregnant.PregnantIdeaCard;
import com.dw.btime.dto.pregnant.PregnantQuestion;
import com.dw.btime.dto.pregnant.PregnantUser;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PtPregPostCard;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.overlay.OptOverlayMgr;
import com.dw.btime.parent.R;
import com.dw.btime.parent.controller.dialog.ParentDialog;
import com.dw.btime.parent.helper.ParentFloatingWindowHelper;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.parent.utils.PregBBMusicItemFactory;
import com.dw.btime.parent.view.ParentPgntOptOverlay;
import com.dw.btime.pregnant.PregnantConfig;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.pregnant.adapter.NewPregAdapter;
import com.dw.btime.pregnant.adapter.holder.NewPregAdSinglePicVideoHolder;
import com.dw.btime.pregnant.adapter.holder.PgntInviteHolder;
import com.dw.btime.pregnant.controller.activity.PgntPrenatalCareAdd;
import com.dw.btime.pregnant.helper.PgntUserCacheHelper;
import com.dw.btime.pregnant.interfaces.OnBabyInfoListener;
import com.dw.btime.pregnant.interfaces.OnCareRecordListener;
import com.dw.btime.pregnant.interfaces.OnCommunityMoreClick;
import com.dw.btime.pregnant.interfaces.OnInviteClickListener;
import com.dw.btime.pregnant.interfaces.OnTipClickListener;
import com.dw.btime.pregnant.item.CommunityMoreItem;
import com.dw.btime.pregnant.item.NewPregInviteTipItem;
import com.dw.btime.pregnant.item.NewPregLocalItem;
import com.dw.btime.pregnant.item.NewPregTipItem;
import com.dw.btime.pregnant.item.ParentingPregTipItem;
import com.dw.btime.pregnant.item.PgntCareItem;
import com.dw.btime.pregnant.item.PgntCommunityAdItem;
import com.dw.btime.pregnant.item.PgntCommunityPostItem;
import com.dw.btime.pregnant.item.PgntFmItem;
import com.dw.btime.pregnant.item.PgntHeadBannersItem;
import com.dw.btime.pregnant.item.PregQuestionItem;
import com.dw.btime.pregnant.item.PregnantDailyNewsListItem;
import com.dw.btime.pregnant.item.PregnantTitleItem;
import com.dw.btime.pregnant.view.PgntBabyInfoView;
import com.dw.btime.pregnant.view.PgntFmItemView;
import com.dw.btime.pregnant.view.PgntListNavItemView;
import com.dw.btime.pregnant.view.PgntTopicView;
import com.dw.btime.pregnant.view.PregnantAdCommonView;
import com.dw.btime.provider.helper.ProviderConfig;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.TimeUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.router.provider.IProvider;
import com.dw.uc.mgr.UserDataMgr;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Fragment hosted either inside a PregPagerFragment within the main tab host (page level 0) or on
 * its own (page level 1). getPageLevel decides which one by whether a MainTabDelegate exists, and
 * many branches below behave differently for the two cases. It also serves as the overlay click
 * listener, so overlay taps come back through onOverlayClick.
 */
public class PregnantMainFragment extends BaseFragment implements OnScrollOperator, OnPageReadListener, ParentPgntOptOverlay.OnOverlayClickListener {
    /**
     * Caps the header height reported by getHeadHeight; when the tip text wraps to more lines than
     * this, only the first ten lines' worth of height is counted.
     */
    public static final int MAX_TIP_LINE = 10;
    /**
     * Current baby id. It is read from the arguments in onCreate, restored from saved state,
     * filled in from babyData when still not positive, and replaced when a home reply carries a
     * different bid.
     */
    private long babyId;
    /**
     * Cached baby record used by the tip, mode and guide checks; it may stay null when
     * ParentUtils.getBaby finds nothing, and most checks that read it first test it for null.
     */
    private BabyData babyData;
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private View progressView;
    /**
     * List shared with the adapter by reference. buildCards swaps in a new list and then calls
     * adapter.setItems; every other method edits it in place and must notify the adapter at the
     * same index so that the two views of the list stay in step.
     */
    private List<BaseItem> items;
    private PgntBabyInfoView babyInfoView;
    private PgntFmItemView fmItemView;
    private HeadAdBannerView headAdBannerView;
    private NewPregAdapter adapter;
    private TextView tipTextView;
    /**
     * Date whose cards are shown. onActivityCreated sets it to now when it is still null, and the
     * tip, care, font, paging and guide paths only run when it falls on the current calendar day.
     */
    private Date selectedDate;
    /**
     * Due time in milliseconds taken from babyData; it stays 0 until a baby with an EDC time is
     * loaded, and it feeds every pregnancy day and week calculation below.
     */
    private long edcTime = 0;
    /**
     * Id of the home request in flight; 0 means none. New requests are only issued while it is 0,
     * and replies whose requestId differs from it are dropped as stale.
     */
    private int homeRequestId = 0;
    /**
     * Id of the care-data refresh. It is only kept so that clearAll can cancel the refresh.
     */
    private int careRequestId = 0;
    /**
     * 0 when no post page is loading. requestMorePosts uses it as a guard so that repeated
     * load-more callbacks issue a single request.
     */
    private int postListRequestId;    // 广场请求ID
    /**
     * Paging cursor; addPostCard sets it from the first page and the post-list reply advances it,
     * then requestMorePosts sends it back to the server.
     */
    private int postStartIndex;        // 广场请求参数
    private long postStartId;        // 广场请求参数
    private long postListId;        // 广场请求参数
    /**
     * Log track of the post card, copied onto every CommunityMoreItem created at the end of a post
     * list.
     */
    private String communityLogTrack;
    private String tipLogTrack;
    private String inviteLogTrack;
    /**
     * Set by the card-status message while the page may be hidden; onVisible applies it to the
     * matching daily news row and clears it.
     */
    private boolean pendingDailyRead = false;    // 每日新知已读接口未读
    private long pendingDailyId = 0;    // 等到请求时的dailyId
    private Runnable guideRunnable = null;
    private ParentPgntOptOverlay overlayView;
    /**
     * True between the change-mode dialog's show and dismiss callbacks; exposed through
     * isChangeModeDialogShowing.
     */
    private boolean changeModeDialogShowing = false;

    /**
     * Pixel size requested for the fetus avatar in loadAvatar and used in its cache key.
     */
    private int avatarWidth;
    private int avatarHeight;

    /**
     * Tip row offered to the baby's owner. It is built by createTipItem and placed by
     * addLogTrackCard or refreshTipItem. While it is non-null, addInviteCard adds no invite row.
     */
    private NewPregTipItem tipItem;
    /**
     * Invite row added by addInviteCard. refreshTipItem removes it from the list when it inserts a
     * tip row.
     */
    private NewPregInviteTipItem inviteTipItem;

    /**
     * Holds user records from card and feed replies so that post, question and ad items can look
     * up their authors. It is filled before those items are built.
     */
    private PgntUserCacheHelper userCacheHelper = new PgntUserCacheHelper();

    /**
     * Factory; the id travels in the arguments bundle under "baby_id" so it survives re-creation.
     */
    public static PregnantMainFragment newInstance(long babyId) {
        Bundle arg = new Bundle();
        arg.putLong("baby_id", babyId);
        PregnantMainFragment fragment = new PregnantMainFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Opens the baby edit page with a request code; the outcome returns through onActivityResult
     * into handleActivityResult under REQUEST_CODE_TO_PGNT_INFO. Routing errors are only printed.
     */
    private void toBabyEdit() {
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://baby/pgnt/baby/edit")
                    .withLong("bid", babyId)
                    .withBoolean("from_edit", true)
                    .build();
            QbbRouter.with(this).build(url, ConfigCommonUtils.REQUEST_CODE_TO_PGNT_INFO).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            babyId = args.getLong("baby_id", 0);
        }
        // Both sizes read the same height dimension, so the avatar is requested square.
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_main_list_head_avatar_height);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.pgnt_main_list_head_avatar_height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view re-creation. When reused it is first detached from its
        // old parent, because Android lets a view have only one parent and adding it to the new
        // container would otherwise throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.new_preg_layout, container, false);
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAliLog = new AliAnalytics(view);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);
        listView = (RecyclerListView) findViewById(R.id.recycler_view);
        // Without an item animator, the many notifyItemChanged calls below redraw rows at once
        // instead of cross-fading them.
        listView.setItemAnimator(null);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        // Only bottom load-more is used; reaching the end of the list asks for the next page of
        // community posts.
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {
            }

            @Override
            public void onBTMore() {
                requestMorePosts();
            }
        });
        // The position is checked against the adapter's count before lookup, so a tap that lands
        // during a list change cannot read past the end.
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (adapter == null) {
                    return;
                }
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                BaseItem item = adapter.getItem(position);
                onListItemClick(item, true);
            }
        });
        // When the list settles, this checks whether any type-9 item is in the visible range. If
        // none is, the adapter's banner log state is cleared.
        listView.setScrolledListener(new OnScrolledListener() {
            @Override
            public void onIdea() {
                if (listView == null || layoutManager == null || items == null) {
                    return;
                }
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                boolean visible = false;
                // findFirstVisibleItemPosition returns -1 on an empty list, so each index is
                // range-checked against items rather than trusting the layout manager.
                for (int i = firstVisible; i <= lastVisible; i++) {
                    if (!ArrayUtils.inRange(items, i)) {
                        continue;
                    }
                    BaseItem item = items.get(i);
                    if (BaseItem.isType(item, 9)) {
                        visible = true;
                        break;
                    }
                }
                if (!visible && adapter != null) {
                    adapter.clearBannerLog();
                }
            }

            @Override
            public void onScrolled(int dx, int dy, int scrollState) {
                onListScrolled(dy);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Dropping the adapter makes the first buildCards call create a new one bound to the
        // current listView.
        super.onActivityCreated(savedInstanceState);
        adapter = null;
        if (selectedDate == null) {
            selectedDate = new Date();
        }
        // After re-creation the bid comes from saved state. Otherwise the manager's cached
        // homepage reply is reused when it belongs to the same baby, which avoids a lookup.
        if (savedInstanceState != null) {
            babyId = savedInstanceState.getLong("bid", 0L);
        } else {
            ParentingPregHomePageRes ptPregHomepageRes = PregnantMgr.getInstance().getPtPregHomepageRes();
            if (ptPregHomepageRes != null && ptPregHomepageRes.getBabyData() != null && ptPregHomepageRes.getBabyData().getBID() != null
                    && ptPregHomepageRes.getBabyData().getBID() == babyId) {
                babyData = ptPregHomepageRes.getBabyData();
            }
        }
        // Falls back to the locally stored baby when neither source gave a record.
        if (babyData == null) {
            babyData = ParentUtils.getBaby(babyId);
        }
        if (babyData != null) {
            // A fragment created without a positive id takes the id of the baby record it found.
            if (babyId <= 0 && babyData.getBID() != null) {
                babyId = babyData.getBID();
            }
            if (babyData.getEdcTime() != null) {
                edcTime = babyData.getEdcTime().getTime();
            }
            // Built before the first buildCards, so a cached type-28 card can place it right away.
            tipItem = createTipItem();
        }
        showEmptyView(false, false, null);
        if (babyData != null && babyInfoView != null) {
            if (BabyDataUtils.getBabyRight(babyData) == 1) {
                babyInfoView.setPgntEditImageVisible(true);
            } else {
                babyInfoView.setPgntEditImageVisible(false);
            }
        }
        // Shows any cached cards first and always asks the server for fresh ones (cache=true,
        // reload=true).
        loadHomeData(true, true);
        // The font download check only runs when the page shows the current day.
        if (isSelectedDateToday()) {
            checkDownloadFont();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (getPageLevel() == 0) {
            Fragment parent = getParentFragment();
            if (parent == null) {
                return;
            }
            if (parent instanceof PregPagerFragment) {
                PregPagerFragment pagerFragment = (PregPagerFragment) parent;
                if (!pagerFragment.isParentTab()) {
                    return;
                }
            }
        }

        // Each later step runs on every visible pass: refresh if the cache expired, restart banner
        // scrolling, reset the banner log, apply a pending read mark, then run the mode and
        // upgrade checks.
        refreshIfNeeded();

        startRunning();
        if (adapter != null) {
            adapter.clearBannerLog();
        }
        // The read mark is applied only now, because the page can be hidden when the status
        // message arrives; the id is then cleared so it is applied once.
        if (pendingDailyRead) {
            refreshDailyNewsRead();
            pendingDailyRead = false;
            pendingDailyId = 0;
        }
        // Mode dialogs wait until the list has content, so the first visible pass before any reply
        // shows none.
        if (items != null && !items.isEmpty()) {
            checkMode();
        }
        showUpgradeDialogIfNeeded();
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        stopRunning();
    }

    /**
     * Suppressed while the new-baby guide or the pregnancy overlay is due, so the dialogs do not
     * stack. Otherwise the app provider is asked whether every baby is a pregnancy, and it shows
     * the upgrade dialog when that is true.
     */
    private void showUpgradeDialogIfNeeded() {
        PregPagerFragment pagerFragment = getPagerFragment();
        if (pagerFragment == null) {
            return;
        }
        if ((pagerFragment.isParentTab() && PregnantConfig.mIsNewPgntBaby)
                || pagerFragment.isNeedPgntOverlay()) {
            return;
        }
        IProvider btProvider = QbbRouter.with().build("qbb6url://app/provider/bt").forProvider();
        Boolean isAllPregnant = btProvider.callMethod(null, "is_baby_all_pregnant", Boolean.class);
        if (isAllPregnant != null && isAllPregnant) {
            btProvider.callMethod(null, "show_upgrade_app_dialog", Void.class, getActivity(), getPageNameWithId());
        }
    }

    /**
     * Pauses the header banner carousel; it is called from onInVisible so that hidden pages do not
     * auto-scroll.
     */
    public void stopRunning() {
        if (headAdBannerView != null) {
            headAdBannerView.stopAutoScroll();
        }
    }

    public void startRunning() {
        if (headAdBannerView != null) {
            headAdBannerView.startAutoScroll();
        }
    }

    /**
     * Skipped for a newly created pregnancy baby. It only runs with no home request in flight, and
     * it asks the network only when RefreshHelper allows a refresh and the cached homepage for
     * this bid has expired; otherwise refreshAll(false, false) only reloads the baby record and
     * tip row.
     */
    private void refreshIfNeeded() {
        if (PregnantConfig.mIsNewPgntBaby) {
            return;
        }
        if (homeRequestId == 0) {
            boolean canRefresh = RefreshHelper.needRefresh(getActivity());
            boolean refreshAll = canRefresh && DWApiCacheConfig.isCacheExpired("/parenting/pt/preg/homepage/get/v2", babyId, 1);
            refreshAll(refreshAll, refreshAll);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (overlayView != null) {
            overlayView.onDestroy();
            overlayView = null;
        }
        TreasuryMgr.getInstance().clearFoodCache();
        TreasuryMgr.getInstance().clearFoodCatCache();
        if (adapter != null) {
            adapter.detach();
        }
        if (guideRunnable != null) {
            if (listView != null) {
                listView.removeCallbacks(guideRunnable);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under "bid", the key onActivityCreated reads back.
        bundle.putLong("bid", babyId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only RESULT_OK (-1) results are handled. After an edit, a baby that no longer exists sends
     * the user back to the baby tab, or, outside the tab host, broadcasts the deletion and closes;
     * a baby that still exists triggers refreshAll(true, false).
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != -1) {
            return;
        }
        if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_PGNT_INFO) {
            BabyData baby = ParentUtils.getBaby(babyId);
            if (baby == null) {
                if (hasTabDelegate()) {
                    MainTabDelegate tabDelegate = getTabDelegate();
                    if (tabDelegate != null) {
                        tabDelegate.backToBaby();
                    }
                } else {
                    ParentUtils.sendBabyDeleteBackBaby(babyId);
                    finish();
                }
            } else {
                refreshAll(true, false);
            }
        } else if (requestCode == ParentExInfo.REQUEST_CODE_TO_CREATE_BABY) {
            if (hasTabDelegate()) {
                MainTabDelegate tabDelegate = getTabDelegate();
                if (tabDelegate != null) {
                    PregnantConfig.needShowImprt = true;
                    tabDelegate.onBabySelected(babyId);
                }
            } else {
                String url = "qbb6url://module?module=activity&sub_module=timeline&bid=" + babyId + "&bottomBar=1";
                ConfigSp.getInstance().setQbb6Url(url);
                try {
                    Intent intent = QbbRouter.with(this).build("qbb6url://app/main").forIntent();
                    intent.putExtra("from_url", true);
                    intent.putExtra("from_create_baby", true);
                    intent.putExtra("bid", babyId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private boolean hasTabDelegate() {
        return getTabDelegate() != null;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // A deleted care record removes the first NewPregLocalItem whose pid equals the message's
        // careid. handleBabyDataUpdate keeps those pids current, so the match still works for a
        // record that was created locally.
        registerMessageReceiver("/pregnant/baby/data/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    long careId = msg.getData().getLong("careid", 0);
                    if (items == null || items.isEmpty()) {
                        return;
                    }
                    NewPregLocalItem localItem = null;
                    for (int i = 0; i < items.size(); i++) {
                        BaseItem baseItem = items.get(i);
                        if (baseItem instanceof NewPregLocalItem && ((NewPregLocalItem) baseItem).pid == careId) {
                            localItem = (NewPregLocalItem) baseItem;
                            break;
                        }
                    }
                    if (localItem != null) {
                        int pos = items.indexOf(localItem);
                        items.remove(pos);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(pos);
                        }
                        PregnantMgr.getInstance().updateRemoveRemind();
                    }
                }
            }
        });
        // Only messages whose what is 1003, the code passed to downloadOptOverlay in the homepage
        // handler, and whose payload is an overlay for this baby reach showOptOverlay.
        registerMessageReceiver("msg_overlay_download", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null || msg.what != 1003 ||
                        !(msg.obj instanceof OptAdOverlay)) {
                    return;
                }
                OptAdOverlay overlay = (OptAdOverlay) msg.obj;
                if (overlay.getBid() != null && overlay.getBid() == babyId) {
                    showOptOverlay(overlay);
                }
            }
        });

        // msg.obj must hold a Long, because it is unboxed directly. A matching bid reloads the
        // baby and issues a home request only when none is in flight.
        registerMessageReceiver("BABY_DATA_UPDATE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long bid = (Long) msg.obj;
                if (bid > 0 && babyId == bid) {
                    reloadBaby();
                    if (homeRequestId == 0) {
                        homeRequestId = PregnantMgr.getInstance().requestPregHome(babyId, getSelectedPregDay(), isSelectedDateToday(),
                                isParentPickingDate());
                    }
                }
            }
        });

        // Replies are dropped unless they carry the id of the request this fragment issued last.
        // After the cards are built and the mode checks run, an overlay in the reply is
        // downloaded, unless the new-baby guide or pregnancy overlay is due, in which case the
        // skip is logged.
        registerMessageReceiver("/parenting/pt/preg/homepage/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                if (homeRequestId == 0 || homeRequestId != requestId) {
                    return;
                }
                handleHomeResponse(msg);
                showProgressView(false);
                checkModeAndGuide();
                ParentingPregHomePageRes res = (ParentingPregHomePageRes) msg.obj;
                if (res != null) {
                    OptAdOverlay overlay = res.getPtOverlay();
                    if (overlay != null) {
                        PregPagerFragment pagerFragment = getPagerFragment();
                        if(pagerFragment==null){
                            return;
                        }
                        long aid = V.toLong(overlay.getAid());
                        if ((pagerFragment.isParentTab() && PregnantConfig.mIsNewPgntBaby)
                                || pagerFragment.isNeedPgntOverlay()) {
                            BTBaseOverlayLogHelper.logOverlayError("Pregnant_Overlay", overlay.getLogTrackInfo(), "2", babyId, aid);
                            return;
                        }
                        OptOverlayMgr.getInstance().downloadOptOverlay(overlay, 1003);
                    }
                }
                // Cleared last so that a reply arriving during handling is still treated as
                // current.
                homeRequestId = 0;
            }
        });
        // The id is cleared before parsing so that the next load-more can fire even when this
        // reply failed.
        registerMessageReceiver("/parenting/pt/preg/post/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                if (postListRequestId == 0 || postListRequestId != requestId) {
                    return;
                }

                postListRequestId = 0;
                PregnantFeedsListRes  res;
                PregnantFeedsList list;
                List<MItemData> datas = null;
                boolean loadMore = false;
                if (isMessageOK(msg) && (res = (PregnantFeedsListRes) msg.obj) != null
                        && (list = res.getFeedsList()) != null) {
                    if(userCacheHelper!=null){
                        userCacheHelper.addUserCache(list.getUserList());
                    }
                    datas = list.getList();
                    postStartIndex = V.ti(list.getStartIndex());
                    postStartId = V.tl(list.getStartId());
                    postListId = V.tl(list.getListId());
                    loadMore = V.tb(list.getLoadMore());
                }
                // Runs even for a failed reply, where datas stays null; appendCommunityItems then
                // appends the closing CommunityMoreItem and a type-4 item, which ends paging.
                appendCommunityItems(datas, loadMore);
            }
        });
        // Each post state message is routed through updatePostState with its action name, which
        // patches the matching post rows.
        registerMessageReceiver("POST_STATE_LIKE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updatePostState("POST_STATE_LIKE", msg);
            }
        });
        registerMessageReceiver("POST_STATE_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updatePostState("POST_STATE_DELETE", msg);
            }
        });
        registerMessageReceiver("POST_STATE_COMMENT_ADD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updatePostState("POST_STATE_COMMENT_ADD", msg);
            }
        });
        registerMessageReceiver("POST_STATE_COMMENT_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updatePostState("POST_STATE_COMMENT_DELETE", msg);
            }
        });
        registerMessageReceiver("POST_STATE_REPLY_ADD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updatePostState("POST_STATE_REPLY_ADD", msg);
            }
        });
        registerMessageReceiver("POST_STATE_REPLY_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updatePostState("POST_STATE_REPLY_DELETE", msg);
            }
        });

        // Only records the changed item; the row is marked read on the next onVisible, because the
        // change usually happens while another page is on top.
        registerMessageReceiver("/parenting/pt/card/item/status/changed", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long itemId = data.getLong("itemId", 0);
                    pendingDailyRead = true;
                    pendingDailyId = itemId;
                }
            }
        });

        // Both update messages use the same handler, which swaps a locally created care id for the
        // server id.
        registerMessageReceiver("/pregnant/baby/data/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleBabyDataUpdate(msg);
            }
        });

        registerMessageReceiver("/pregnant/baby/data/update/examdate", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleBabyDataUpdate(msg);
            }
        });
    }

    /**
     * A care record saved locally first carries the id lcareid; once stored it gets careid. Rows
     * of item type 8 holding the old id are rewritten, so that later delete messages, which match
     * on careid, still find them. Messages for other babies are ignored.
     */
    private void handleBabyDataUpdate(Message msg) {
        if (msg == null) {
            return;
        }
        Bundle bundle = msg.getData();
        long pid = 0;
        long lPid = 0;
        long bid = 0;
        if (bundle != null) {
            lPid = bundle.getLong("lcareid", 0);
            bid = bundle.getLong("bid", 0);
            pid = bundle.getLong("careid", 0);
        }
        if (bid != babyId) {
            return;
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        for (BaseItem item : items) {
            if (item.itemType == 8 && item instanceof NewPregLocalItem) {
                NewPregLocalItem localItem = (NewPregLocalItem) item;
                if (localItem.pid == lPid) {
                    localItem.pid = pid;
                }
            }
        }
    }

    /**
     * True only when the parent pager reports that a date is being picked; passed to
     * requestPregHome.
     */
    private boolean isParentPickingDate() {
        Fragment parent = getParentFragment();
        if (parent instanceof PregPagerFragment) {
            PregPagerFragment pagerFragment = (PregPagerFragment) parent;
            return pagerFragment.isPickingDate();
        }
        return false;
    }

    /**
     * Runs a chain of checks and logs each refusal with the code string passed to logOverlayError:
     * the page is hidden, the overlay is for another baby, another floating window is shown, or
     * the overlay is outside its show time. It also stops when the community overlay is pending,
     * when the pager is on another tab at level 0, or when the activity is finishing.
     */
    private void showOptOverlay(OptAdOverlay overlay) {
        if (overlay == null) {
            return;
        }
        long aid = V.toLong(overlay.getAid());
        if (!isFragmentVisible()) {
            BTBaseOverlayLogHelper.logOverlayError("Pregnant_Overlay", overlay.getLogTrackInfo(), "10", babyId, aid);
            return;
        }
        Long oBid = overlay.getBid();
        if (oBid != null && oBid != babyId) {
            BTBaseOverlayLogHelper.logOverlayError("Pregnant_Overlay", overlay.getLogTrackInfo(), "9", babyId, aid);
            return;
        }
        FragmentActivity activity = getActivity();
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            BTBaseOverlayLogHelper.logOverlayError("Pregnant_Overlay", overlay.getLogTrackInfo(), "2", babyId, aid);
            return;
        }
        if (IConfig.shouldShowCommunityOverlay) {
            return;
        }
        if (!ConfigSp.getInstance().isOverlayInShowTime()) {
            BTBaseOverlayLogHelper.logOverlayError("Pregnant_Overlay", overlay.getLogTrackInfo(), "3", babyId, aid);
            return;
        }
        PregPagerFragment pagerFragment = getPagerFragment();
        if (getPageLevel() == 0) {
            if (pagerFragment != null && !pagerFragment.isParentTab()) {
                BTBaseOverlayLogHelper.logOverlayError("Pregnant_Overlay", overlay.getLogTrackInfo(), "5", babyId, aid);
                return;
            }
        }
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null || fragmentActivity.isFinishing() || fragmentActivity.isDestroyed()) {
            return;
        }
        // One overlay view is reused. Removing it from the content view and adding it again puts
        // it on top, and it starts gone so that the floating window helper decides when to show
        // it.
        if (overlayView == null) {
            overlayView = new ParentPgntOptOverlay(fragmentActivity, null);
            overlayView.setOverlayPageName("Pregnant_Overlay");
        }
        ViewGroup content = (ViewGroup) fragmentActivity.findViewById(android.R.id.content);
        if (content.indexOfChild(overlayView) != -1) {
            content.removeView(overlayView);
        }
        try {
            if (overlayView != null) {
                content.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                DWViewUtils.setViewGone(overlayView);
                overlayView.bringToFront();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The content size is read right after the add, so it is the size of the content view as
        // it was last laid out.
        int width = content.getWidth();
        int height = content.getHeight();
        overlayView.setListener(this);
        overlayView.setOverlay(overlay);
        overlayView.setPageName(getPageNameWithId());
        overlayView.setUseableWidth(width);
        overlayView.setUseableHeight(height);
        overlayView.setIsReal(false);
        String path = null;
        IFloatingWindowPathListener listener = FloatingWindowPathHelper.getFloatingWindowPathListener(getActivity());
        if (listener != null) {
            path = listener.getPageWithIdPath();
        }
        BTFloatingWindowHelper.singleton().showFloatingWindow(getActivity(), overlayView, listener, path);
    }

    /**
     * Finds every post row of type 14 or 15 whose pid equals community_post_id. Like and unlike
     * change likeNum by one, comment and reply changes move their counts by one, and each count
     * change is also written to PregnantMgr's cached topic.
     */
    private void updatePostState(String action, Message msg) {
        if (isMessageOK(msg) && !TextUtils.isEmpty(action)) {
            Bundle bundle = msg.getData();
            long postId = bundle.getLong("community_post_id", 0);
            if (items == null) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (BaseItem.isAnyType(item, 14, 15)) {
                    PgntCommunityPostItem postItem = (PgntCommunityPostItem) item;
                    if (postItem.pid == postId) {
                        if (action.equals("POST_STATE_LIKE")) {
                            boolean like = bundle.getBoolean("community_post_like", false);
                            postItem.isLiked = like;
                            if (like) {
                                postItem.likeNum++;
                            } else {
                                postItem.likeNum--;
                            }
                            notifyItemChangedAt(i);
                            PregnantMgr.getInstance().updateTopicIsLike(postId, like);
                        } else if (action.equals("POST_STATE_DELETE")) {
                            // After removing a row, i is moved back one step so that the row
                            // shifted into its place is still checked.
                            items.remove(i);
                            notifyItemRemovedAt(i);
                            i--;
                        } else if (action.equals("POST_STATE_COMMENT_ADD")) {
                            postItem.commentNum++;
                            notifyItemChangedAt(i);
                            PregnantMgr.getInstance().updateTopicComment(postId, true);
                        } else if (action.equals("POST_STATE_COMMENT_DELETE")) {
                            postItem.commentNum--;
                            notifyItemChangedAt(i);
                            PregnantMgr.getInstance().updateTopicComment(postId, false);
                        } else if (action.equals("POST_STATE_REPLY_ADD")) {
                            postItem.replyNum++;
                            notifyItemChangedAt(i);
                            PregnantMgr.getInstance().updateTopicReply(postId, true);
                        } else if (action.equals("POST_STATE_REPLY_DELETE")) {
                            postItem.replyNum--;
                            notifyItemChangedAt(i);
                            PregnantMgr.getInstance().updateTopicReply(postId, false);
                        }

                    }
                }
            }
        }
    }

    /**
     * Adapter notifications are wrapped so that an index out of step with the adapter only prints
     * the exception.
     */
    private void notifyItemChangedAt(int index) {
        try {
            if (adapter != null) {
                adapter.notifyItemChanged(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void notifyItemRemovedAt(int index) {
        try {
            if (adapter != null && index >= 0) {
                adapter.notifyItemRemoved(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyItemInsertedAt(int index) {
        try {
            if (adapter != null) {
                adapter.notifyItemInserted(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At level 0 the new-baby guide is posted only on the parent tab and only for a newly created
     * pregnancy baby. At level 1 it is posted when the pager needs the pregnancy overlay and the
     * current user created the baby. The method returns false only for a null list or the level-0
     * refusals, so checkModeAndGuide shows the community overlay only in those cases.
     */
    private boolean showPgntGuideIfNeeded() {
        if (listView == null) {
            return false;
        }
        boolean show = false;
        PregPagerFragment pagerFragment = getPagerFragment();
        if (getPageLevel() == 0) {
            if (pagerFragment == null || !pagerFragment.isParentTab()) {
                return false;
            }
            if (PregnantConfig.mIsNewPgntBaby) {
                show = true;
            } else {
                return false;
            }
        } else if (pagerFragment != null && pagerFragment.isNeedPgntOverlay()) {
            if (babyData != null && babyData.getCreator() != null
                    && babyData.getCreator() == UserDataMgr.getInstance().getUID()) {
                show = true;
            }
        }
        if (show && pagerFragment != null) {
            // Posted on the list so that the guide is laid out against a list that has already
            // been drawn.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    pagerFragment.showPgntGuide(babyData);
                }
            });
        }
        return true;
    }

    /**
     * A reply for another bid makes this fragment adopt that bid, update the adapter, refresh care
     * data for today and reload the baby. The "refresh" flag also forces a baby reload. Cards are
     * only rebuilt when requestId still matches homeRequestId.
     */
    private void handleHomeResponse(Message msg) {
        Bundle bundle = msg.getData();
        int requestId = 0;
        boolean modifyBabyMode = false;
        if (bundle != null) {
            requestId = bundle.getInt("requestId", -1);
            modifyBabyMode = bundle.getBoolean("refresh", false);
            long bid = bundle.getLong("bid", 0);
            if (bid != 0) {
                if (bid != babyId) {
                    babyId = bid;
                    if (adapter != null) {
                        adapter.setBid(babyId);
                    }
                    modifyBabyMode = true;
                    if (isSelectedDateToday()) {
                        careRequestId = PregnantMgr.getInstance().refreshCareData(babyId);
                    }

                }
            }
        }
        if (modifyBabyMode) {
            reloadBaby();
        }
        if (isMessageOK(msg)) {
            if (homeRequestId == 0 || homeRequestId == -1 || homeRequestId != requestId) {
                return;
            }
            homeRequestId = 0;
            ParentingPregHomePageRes res = (ParentingPregHomePageRes) msg.obj;
            // A successful but empty reply, and any failed reply, show the retry empty view only
            // when nothing is listed yet, so stale cards stay on screen.
            if (res == null) {
                if (items == null || items.isEmpty()) {
                    showEmptyView(true, true, null);
                }
            } else {
                List<PregnantCard> cards = res.getCardList();
                Relative relative = res.getRelative();
                buildCards(cards, relative);
            }
        } else {
            if (items == null || items.isEmpty()) {
                showEmptyView(true, true, null);
            }
        }
    }

    /**
     * Re-reads the baby and updates edit access and edcTime. If the baby is gone, babyData becomes
     * null while edcTime keeps its old value.
     */
    private void reloadBaby() {
        babyData = ParentUtils.getBaby(babyId);
        if (babyData != null) {
            if (babyInfoView != null) {
                if (BabyDataUtils.getBabyRight(babyData) == 1) {
                    babyInfoView.setPgntEditImageVisible(true);
                } else {
                    babyInfoView.setPgntEditImageVisible(false);
                }
            }
            if (babyData.getEdcTime() != null) {
                edcTime = babyData.getEdcTime().getTime();
            }
        }
    }

    /**
     * With home set, the baby is re-read and cards load with the cache skipped; refresh decides
     * whether the server is asked. Without home, only the baby record and the tip row are
     * refreshed.
     */
    public void refreshAll(boolean home, boolean refresh) {
        BabyData baby = null;
        if (home) {
            baby = ParentUtils.getBaby(babyId);
            if (baby != null) {
                if (baby.getEdcTime() != null) {
                    edcTime = baby.getEdcTime().getTime();
                }
                babyData = baby;
                loadHomeData(false, refresh);
            }
        }
        if (baby == null) {
            baby = ParentUtils.getBaby(babyId);
        }
        if (baby != null) {
            babyData = baby;
        }

        if (babyData != null) {
            refreshTipItem();
        }

    }

    /**
     * Edit access on the header follows the baby right. Only a baby right of 1 continues to the
     * tip row, which sits after the first item of type 3. Example: for [title, type 3, type 4, …]
     * the index is 1 and a new tip goes in at 2.
     */
    private void refreshTipItem() {
        if (babyInfoView != null) {
            if (BabyDataUtils.getBabyRight(babyData) == 1) {
                babyInfoView.setPgntEditImageVisible(true);
            } else {
                babyInfoView.setPgntEditImageVisible(false);
            }
        }
        if (items == null) {
            return;
        }
        if (BabyDataUtils.getBabyRight(babyData) != 1) {
            return;
        }
        int idx = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).itemType == 3) {
                idx = i;
                break;
            }
        }
        NewPregTipItem tipItem = createTipItem();
        if (tipItem != null) {
            // An existing tip row is replaced in place so that its position and the list length do
            // not change.
            if (this.tipItem != null) {
                int oldIdx = items.indexOf(this.tipItem);
                if (oldIdx >= 0) {
                    this.tipItem = tipItem;
                    items.set(oldIdx, tipItem);
                    notifyItemChangedAt(oldIdx);
                }
                return;
            }
            // The invite row is removed before the tip row goes in, since the two are never listed
            // together.
            if (inviteTipItem != null) {
                int iIdx = items.indexOf(inviteTipItem);
                if (iIdx >= 0) {
                    items.remove(iIdx);
                    notifyItemRemovedAt(iIdx);
                }
            }
            this.tipItem = tipItem;
            // With no type-3 item in the list, this.tipItem is updated but no row is inserted.
            if (idx >= 0) {
                if (idx + 1 < items.size()) {
                    items.add(idx + 1, this.tipItem);
                    notifyItemInsertedAt(idx + 1);
                } else {
                    items.add(this.tipItem);
                    notifyItemInsertedAt(items.size() - 1);
                }
            }
        } else {
            if (this.tipItem != null) {
                int oldIdx = items.indexOf(this.tipItem);
                if (oldIdx >= 0) {
                    items.remove(oldIdx);
                    notifyItemRemovedAt(oldIdx);
                }
            }
        }
    }

    /**
     * A tip row exists only when the baby was not registered today, the selected date is today,
     * the user has baby right 1 and the day count from calculatePregDate is at most 35. The
     * current log track is attached to it.
     */
    private NewPregTipItem createTipItem() {
        if (selectedDate == null) {
            return null;
        }
        NewPregTipItem tipItem = null;
        if (babyData != null && babyData.getRegTime() != null) {
            if (!TimeUtils.isTheSameDay(System.currentTimeMillis(), babyData.getRegTime().getTime()) &&
                    TimeUtils.isTheSameDay(System.currentTimeMillis(), selectedDate.getTime()) &&
                    BabyDataUtils.getBabyRight(babyData) == 1) {
                int day = ParentDateUtils.calculatePregDate(edcTime, new Date());
                if (day <= 35) {
                    tipItem = new NewPregTipItem(1);
                    tipItem.logTrackInfoV2 = tipLogTrack;
                }
            }
        }
        return tipItem;
    }

    /**
     * Offered only when the baby has at most one relative. The row asks for the other parent:
     * isMom holds when no relationship is set or its code is 0.
     */
    private NewPregInviteTipItem createInviteTipItem() {
        if (babyData != null && babyData.getRelativesNum() != null && babyData.getRelativesNum() <= 1) {
            boolean isMom = babyData.getRelationship() == null ||
                    ConfigUtils.getRelaCode(babyData.getRelationship()) == 0;
            NewPregInviteTipItem item = new NewPregInviteTipItem(22, isMom);
            item.logTrackInfoV2 = inviteLogTrack;
            return item;
        }
        return null;
    }

    /**
     * Pushes the baby to the pager header only for today's page, so a page showing a picked date
     * does not overwrite the header.
     */
    private void refreshBabyDataIfNeeded(BabyData babyData) {
        if (babyData == null) {
            return;
        }
        if (isSelectedDateToday()) {
            Fragment parent = getParentFragment();
            if (parent instanceof PregPagerFragment) {
                PregPagerFragment pagerFragment = (PregPagerFragment) parent;
                pagerFragment.refreshData(babyData);
            }
        }
    }

    /**
     * With cache set, the manager's homepage reply is reused only for today and the same bid;
     * otherwise the day's stored page is read. Cards found are built at once; when none are found,
     * the progress view shows and a request becomes mandatory.
     */
    private void loadHomeData(boolean cache, boolean reload) {
        if (babyData != null) {
            refreshBabyDataIfNeeded(babyData);
        }
        int day = getSelectedPregDay();
        List<PregnantCard> cards = null;
        ParentingPregHomePageRes baseRes = null;
        Relative relative = null;
        if (cache) {
            ParentingPregHomePageRes res = PregnantMgr.getInstance().getPtPregHomepageRes();
            if (isSelectedDateToday() && res != null && res.getBabyData() != null && res.getBabyData().getBID() != null
                    && res.getBabyData().getBID() == babyId) {
                baseRes = res;
            }
        }
        if (baseRes == null) {
            baseRes = PregnantMgr.getInstance().getPgntHomePageRes(babyId, day);
        }
        if (baseRes != null) {
            cards = baseRes.getCardList();
            relative = baseRes.getRelative();
        }
        if (cards == null) {
            showProgressView(true);
            reload = true;
        } else {
            buildCards(cards, relative);
            showProgressView(false);
        }
        // A request is sent only when one is needed and none is in flight. Otherwise the mode and
        // guide checks run now, because no reply will trigger them later.
        if (reload && homeRequestId == 0) {
            homeRequestId = PregnantMgr.getInstance().requestPregHome(babyId, day, isSelectedDateToday(), isParentPickingDate());
        } else {
            checkModeAndGuide();
        }
        // Care data is refreshed for today's page on every load, so the care reminder can find its
        // record.
        if (isSelectedDateToday()) {
            careRequestId = PregnantMgr.getInstance().refreshCareData(babyId);
        }
    }

    private void addAdToCloseList(AdBaseItem adBaseItem) {
        AdCloseHelper.getInstance().addAdToCloseList(adBaseItem);
    }

    /**
     * The guard ignores repeated scroll-end callbacks while a page is loading; the cursor fields
     * come from the last reply.
     */
    private void requestMorePosts() {
        if (postListRequestId == 0) {
            postListRequestId = PregnantMgr.getInstance().requestPregnantMorePostList(babyId, postStartIndex, postListId, postStartId);
        }
    }

    private void checkDownloadFont() {
        ConfigUtils.checkDownloadFont();
    }

    /**
     * The retry button first checks the network and shows error 200 when it is down. It then
     * requests the home page only when none is in flight; with a null selected date it asks as for
     * today.
     */
    private void showEmptyView(boolean showEmpty, boolean showRetry, String debug) {
        final Context context = getContext();
        DWViewUtils.setClickableEmptyViewVisible(emptyView, context, showEmpty, showRetry, debug,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!DWNetWorkUtils.networkIsAvailable(context)) {
                            ConfigCommonUtils.showError(context, 200);
                            return;
                        }
                        int day = getSelectedPregDay();
                        if (homeRequestId == 0) {
                            ParentAstMgr.getInstance();
                            if (selectedDate == null) {
                                homeRequestId = PregnantMgr.getInstance().requestPregHome(babyId, day, true, isParentPickingDate());
                            } else {
                                homeRequestId = PregnantMgr.getInstance().requestPregHome(babyId, day, isSelectedDateToday(), isParentPickingDate());
                            }
                            showProgressView(true);
                        }
                    }
                });
    }

    /**
     * False when no date is selected; compares calendar days, not exact times.
     */
    private boolean isSelectedDateToday() {
        return selectedDate != null && TimeUtils.isTheSameDay(selectedDate.getTime(), System.currentTimeMillis());
    }

    /**
     * Only scrolls; no refresh is started here.
     */
    public void scrollToTopAndRefresh() {
        if (listView != null) {
            listView.scrollToPosition(0);
        }
    }

    private void showProgressView(boolean show) {
        if (progressView == null) {
            return;
        }
        if (show) {
            DWViewUtils.setViewVisible(progressView);
        } else {
            DWViewUtils.setViewGone(progressView);
        }
    }

    private PregPagerFragment getPagerFragment() {
        Fragment parent = getParentFragment();
        if (parent instanceof PregPagerFragment) {
            return (PregPagerFragment) parent;
        }
        return null;
    }

    /**
     * View type 16 is the type addFmCard gives PgntFmItem rows. This tells whether that row is the
     * last visible one.
     */
    private boolean isFmItemLastVisible() {
        if (listView != null && layoutManager != null) {
            int last = layoutManager.findLastVisibleItemPosition();
            if (adapter != null && last >= 0 && last < adapter.getItemCount()) {
                int type = adapter.getItemViewType(last);
                return type == 16;
            }
        }
        return false;
    }

    /**
     * Acts only when this page is the pager's current page. Scrolling toward the top by 10 px or
     * more shows the music bar unless the FM row is last visible, and scrolling down by 10 px or
     * more hides it.
     */
    private void onListScrolled(int dy) {
        PregPagerFragment pagerFragment = getPagerFragment();
        if (pagerFragment == null) {
            return;
        }
        if (pagerFragment.getmCurFragment() != this) {
            return;
        }
        if (dy <= -10) {
            if (!isFmItemLastVisible()) {
                pagerFragment.showMusicPlayBar();
            }
        } else if (dy >= 10) {
            pagerFragment.hideMusicPlayBar();
        }
        if (layoutManager == null || listView == null) {
            return;
        }
        // The position of the first title row whose type is 41 is found once and cached. The
        // add-post button shows once the list has scrolled past that row.
        if (addPostPosition == -1) {
            if (items == null || items.isEmpty()) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item instanceof PregnantTitleItem) {
                    PregnantTitleItem titleItem = (PregnantTitleItem) item;
                    if (titleItem.type == 41) {
                        addPostPosition = i;
                        break;
                    }
                }
            }
        }
        if (addPostPosition == -1) {
            return;
        }
        int last = layoutManager.findLastVisibleItemPosition();
        if (last > addPostPosition) {
            pagerFragment.showAddPostView();
        } else {
            pagerFragment.hideAddPostView();
        }
    }

    /**
     * Index of that title row; -1 until it is found.
     */
    private int addPostPosition = -1;
    /**
     * A tap on the FM set that is already loaded toggles pause and play. Any other set loads the
     * FM's audio list starting at its first audio, whose favourite state is set from TreasuryMgr;
     * an audio without an album gets album id -200 before the queue is built.
     */
    private void playFmItem(PgntFmItem item) {
        if (item == null || item.mLibFM == null || item.mLibFM.getId() == null) {
            return;
        }
        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
        if (musicItem != null && musicItem.bbSource == BBSource.FM && item.mLibFM.getId() == musicItem.setId) {
            if (BBMusicHelper.getBBState() == BBState.Playing) {
                BBMusicHelper.bbPause();
            } else {
                BBMusicHelper.bbPlay();
                AliAnalytics.logParentingV3(getPageNameWithId(), "Manual_Play_Audio",
                        musicItem.getExtValue("key_log_track_info"));
            }
        } else {
            TreasuryMgr treasuryMgr = TreasuryMgr.getInstance();
            LibFM libFM = item.mLibFM;
            if (libFM.getAudioList() != null && !libFM.getAudioList().isEmpty()) {
                LibAudio libAudio = libFM.getAudioList().get(0);
                if (libAudio != null && libAudio.getId() != null) {
                    libAudio.setLiked(treasuryMgr.checkIsFaved(libAudio.getId(), libAudio.getAlbumId()));
                    if (libAudio.getAlbumId() == null) {
                        libAudio.setAlbumId(-200);
                    }
                    List<BBMusicItem> musicItemList = PregBBMusicItemFactory.generateBBMusicItemListWithLibAudio(item.mLibFM.getId(), libFM.getAudioList(),
                            null, libAudio.getAlbumName(), BBSource.FM);
                    if (musicItemList != null) {
                        BBMusicHelper.initBBMusicItem(musicItemList, libAudio.getId());
                    }
                    AliAnalytics.logParentingV3(getPageNameWithId(), "Manual_Play_Audio",
                            libAudio.getLogTrackInfo());
                }
            }
        }
    }

    /**
     * True only when the player's current item comes from FM, belongs to this FM set and the
     * player state is Playing.
     */
    private boolean isFmItemPlaying(PgntFmItem item) {
        if (item == null || item.mLibFM == null || item.mLibFM.getId() == null) {
            return false;
        }
        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
        if (musicItem != null && musicItem.bbSource == BBSource.FM && item.mLibFM.getId() == musicItem.setId
                && BBMusicHelper.getBBState() == BBState.Playing) {
            return true;
        }
        return false;
    }

    /**
     * Asks before playing on a mobile network. action 0 only plays, 1 also skips forward and 2
     * skips back. Confirming also stores that audio may play on mobile data, so later taps skip
     * this dialog.
     */
    private void playFmItemWithNetworkCheck(final PgntFmItem item, final int action) {
        DWDialog.showCommonDialog(getContext(), R.string.str_flow_prompt, R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog,
                false, R.string.str_treasury_flow_pid,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        playFmItem(item);
                        if (action == 1) {
                            BBMusicHelper.bbNext();
                        } else if (action == 2) {
                            BBMusicHelper.bbPrev();
                        }
                        ProviderConfig.setAllowPlayAudioIn4G(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Waits when there is no pager or activity, when another floating window shows, or when the
     * page sits in the tab host but off the parent tab. The change-mode dialog is tried only when
     * the forced-birth guide was not posted.
     */
    public void checkMode() {
        PregPagerFragment pagerFragment = getPagerFragment();
        if (pagerFragment == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
            return;
        }
        if(getTabDelegate()!=null && !pagerFragment.isParentTab()){
            return;
        }
        if(!showForceBirthGuide()){
            checkChangeModelDialog();
        }
    }

    /**
     * For a pregnancy registered before today whose day count for today is 0 or less, and a user
     * with baby right 1, the dialog shows at most once per calendar day per baby. The last show
     * time is stored in ParentSp under the baby id.
     */
    private void checkChangeModelDialog() {
        if (!BabyDataUtils.isPregnancy(babyData)) {
            return;
        }
        if (!isFragmentVisible()) {
            return;
        }
        int day = getTodayPregDay();
        if (day > 0) {
            return;
        }
        if (babyData != null && babyData.getRegTime() != null &&
                TimeUtils.isTheSameDay(System.currentTimeMillis(), babyData.getRegTime().getTime())) {
            return;
        }
        if (System.currentTimeMillis() < babyData.getRegTime().getTime()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        boolean show = false;
        if (BabyDataUtils.getBabyRight(babyData) == 1) {
            long time = ParentSp.getInstance().getChangeModelTime(babyId);
            long curTime = System.currentTimeMillis();
            // A stored time of 0 or less means the dialog was never shown for this baby, so it
            // shows and the time is recorded.
            if (time <= 0) {
                ParentSp.getInstance().updateChangeModelTimeByBID(babyId, curTime);
                show = true;
            } else {
                if (!TimeUtils.isTheSameDay(time, curTime)) {
                    ParentSp.getInstance().updateChangeModelTimeByBID(babyId, curTime);
                    show = true;
                }
            }
        }
        if (show) {
            // These listeners keep changeModeDialogShowing in step with the dialog's life, for
            // isChangeModeDialogShowing.
            DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    changeModeDialogShowing = true;
                }
            };

            DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    changeModeDialogShowing = false;
                }
            };
            DWBaseDialog dialog = ParentDialog.createChangeModeDialog(getContext(), R.string.str_pgnt_change_model_title3,
                    R.string.str_pgnt_change_model_born, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            toBabyCreate(false);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            dialog.setOnDismissListener(onDismissListener);
            dialog.setOnShowListener(onShowListener);
            String path = null;
            IFloatingWindowPathListener listener = FloatingWindowPathHelper.getFloatingWindowPathListener(getActivity());
            if (listener != null) {
                path = listener.getPageWithIdPath();
            }
            BTFloatingWindowHelper.singleton().showFloatingWindow(getActivity(), dialog, listener, path);
        }
    }

    /**
     * The overlay belongs to the grandparent ParentPregMainFragment. It is only reached when this
     * page sits inside a PregPagerFragment and the global flag asks for it.
     */
    private void showCommunityOverlay() {
        if (!IConfig.shouldShowCommunityOverlay) {
            return;
        }
        Fragment fragment = getParentFragment();
        if (!(fragment instanceof PregPagerFragment)) {
            return;
        }
        fragment = fragment.getParentFragment();
        if (fragment instanceof ParentPregMainFragment) {
            ParentPregMainFragment pregMainFragment = (ParentPregMainFragment) fragment;
            pregMainFragment.showCommunityOverlay();
        }
    }

    /**
     * Starts baby creation from this pregnancy with a request code. The result goes through
     * handleActivityResult under REQUEST_CODE_TO_CREATE_BABY, from the activity when a tab host
     * exists and from the fragment otherwise. A switch click is logged, with the tip row's log
     * track when a tip row exists.
     */
    public void toBabyCreate(boolean fromForceBirth) {
        if (fromForceBirth) {
            logParentingEvent("Click",
                    null, buildTypeParams("1"));
        }
        Context context = getContext();
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            return;
        }
        try {
            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://baby/create")
                    .withLong("bid", babyId)
                    .withBoolean("is_from_pgnt_main", true)
                    .withBoolean("is_from_force_birth", fromForceBirth)
                    .withInt("type", -1)
                    .withLong("community_category_id", 0)
                    .build();
            if (getTabDelegate() != null) {
                QbbRouter.with(getBTActivity()).build(routeUrl, ParentExInfo.REQUEST_CODE_TO_CREATE_BABY).go();
            } else {
                QbbRouter.with(this).build(routeUrl, ParentExInfo.REQUEST_CODE_TO_CREATE_BABY).go();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tipItem != null) {
            logParentingEvent("Click_Switch", tipItem.logTrackInfoV2, null);
        } else {
            logParentingEvent("Click_Switch", null, null);
        }
    }

    public boolean isChangeModeDialogShowing() {
        return changeModeDialogShowing;
    }

    /**
     * Only pregnancies reach the day check. Example: a pregnancy index of 300 with 7 before days
     * gives 300 + 1 - 7 = 294, which equals 42 * 7, so the check passes. The guide shows when no
     * floating window is up and the current user has baby right 1 and created the baby.
     */
    private boolean showForceBirthGuide() {
        if (!BabyDataUtils.isPregnancy(babyData)) {
            return false;
        }
        int day = ParentDateUtils.calculatePregIndex(edcTime, new Date(), getBeforeDays()) + 1
                - getBeforeDays();
        if (day < 42 * 7) {
            return false;
        }
        FragmentActivity activity = getActivity();
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return false;
        }
        if (BabyDataUtils.getBabyRight(babyData) == 1 && babyData.getCreator() != null
                && babyData.getCreator() == UserDataMgr.getInstance().getUID()) {
            if (getActivity() != null && rootView != null) {
                // Posted on the root view, and true is returned right away so that checkMode skips
                // the change-mode dialog even before the guide appears.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toBabyCreate(false);
                            }
                        };
                        IFloatingWindowPathListener onPathListener = FloatingWindowPathHelper.getFloatingWindowPathListener(getContext());
                        ParentFloatingWindowHelper.getInstance().setupPgntForceBirthGuide(getActivity(), onClickListener, onPathListener);
                        logParentingEvent("View",
                                null, buildTypeParams("1"));
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Only stores the date; callers reload afterwards, since nothing here rebuilds the list.
     */
    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    /**
     * Cancels home and care requests and resets the post cursor. The items list itself is kept;
     * the adapter is only told to redraw it.
     */
    public void clearAll() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listView != null) {
            listView.scrollToPosition(0);
        }
        if (homeRequestId != 0) {
            PregnantMgr.getInstance().cancelRequest(homeRequestId);
        }
        homeRequestId = 0;

        if (careRequestId != 0) {
            PregnantMgr.getInstance().cancelRequest(careRequestId);
        }
        careRequestId = 0;
        postStartId = 0;
        postListId = 0;
        postStartIndex = 0;
    }

    /**
     * Wires every listener before setItems and setAdapter, so that rows bound on the first layout
     * already have their callbacks.
     */
    private void setupAdapter() {
        if (listView == null) {
            return;
        }
        adapter = new NewPregAdapter(listView, this, mAliLog);
        adapter.setOnCommunityMoreClick(communityMoreListener);
        adapter.setFmControlClickListener(fmControlListener);
        adapter.setJumpListener(jumpListener);
        adapter.setLoadListener(babyInfoListener);
        adapter.setOnCareRecordListener(careRecordListener);
        adapter.setNavItemClickListener(navItemListener);
        adapter.setOnClickListener(topicClickListener);
        adapter.setOnAdClickListener(adClickListener);
        adapter.setOnCloseClickCallback(closeClickCallback);
        adapter.setOnInviteClickListener(inviteClickListener);
        adapter.setOnTipClickListener(tipClickListener);
        adapter.setItems(items);
        adapter.setBid(babyId);
        listView.setAdapter(adapter);
    }

    /**
     * These three checks share the day formula index + 1 - beforeDays on the selected date.
     * Example: index 60 with 0 before days gives day 61, which is below 52? no, so this is false,
     * while isWithinWeek10 (61 <= 68) and isWithinWeek14 (61 < 98) are true.
     */
    private boolean isEarlyTrimester() {
        int index = ParentDateUtils.calculatePregIndex(edcTime, selectedDate, getBeforeDays()) + 1 - getBeforeDays();
        return index < 52;
    }

    private boolean isWithinWeek10() {
        int day = ParentDateUtils.calculatePregIndex(edcTime, selectedDate, getBeforeDays()) + 1 - getBeforeDays();
        return day <= 68;
    }

    private boolean isWithinWeek14() {
        int day = ParentDateUtils.calculatePregIndex(edcTime, selectedDate, getBeforeDays()) + 1 - getBeforeDays();
        return day < 98;
    }

    /**
     * Before days depend only on edcTime, so every day formula moves with it.
     */
    private int getBeforeDays() {
        return ConfigDateUtils.getBeforeDays(edcTime);
    }

    /**
     * Weight is divided by 1000. Whole values print without decimals: 2000 gives 2.0 and
     * (int)(200) % 100 = 0, so "2". Otherwise day 68 or earlier prints two decimals and later days
     * one: 1500 gives "1.50" or "1.5". A null weight hides the weight container.
     */
    private void bindFetusInfo(FetusInfo info) {
        if (info != null) {
            bindStature(info);
            if (info.getWeight() != null) {
                float weight = (float) info.getWeight() / 1000;
                if (weight >= 0) {
                    String weightText;
                    if ((int) (weight * 100) % 100 == 0) {
                        weightText = String.valueOf((int) weight);
                    } else if (isWithinWeek10()) {
                        weightText = String.format("%.2f", weight);
                    } else {
                        weightText = String.format("%.1f", weight);
                    }
                    if (babyInfoView != null) {
                        babyInfoView.setWeight(getResources().getString(
                                R.string.str_pgnt_format2, weightText));
                    }
                } else {
                    if (babyInfoView != null) {
                        babyInfoView.setWeight("");
                    }
                }
            } else {
                if (babyInfoView != null) {
                    babyInfoView.setWeightContainerVisible(false);
                }
            }
            // A negative preDate shows the after-due status with -preDate as the count. A value
            // from 0 to 280 shows it as a count with the day-length status. Above 280 the count is
            // hidden and the ready status is shown.
            if (info.getPreDate() != null) {
                int preDate = info.getPreDate();
                if (preDate < 0) {
                    if (babyInfoView != null) {
                        babyInfoView.setPgntStatus(R.string.str_pgnt_after_preg);
                        babyInfoView.setPgntStatusTimeVisible(true);
                        babyInfoView.setPgntStatusTime(getResources().getQuantityString(R.plurals.str_pgnt_format3,
                                -preDate, -preDate));
                    }
                } else {
                    if (babyInfoView != null) {
                        if (preDate <= 280) {
                            babyInfoView.setPgntStatusTime(
                                    getResources().getQuantityString(R.plurals.str_pgnt_format3, preDate,
                                            preDate)
                            );
                            babyInfoView.setPgntStatusTimeVisible(true);
                            babyInfoView.setPgntStatus(R.string.str_pgnt_preg_day_lenght);
                        } else {
                            babyInfoView.setPgntStatusTimeVisible(false);
                            babyInfoView.setPgntStatus(R.string.str_pgnt_ready_preg);
                        }
                    }
                }
            } else {
                if (babyInfoView != null) {
                    babyInfoView.setPgntStatusTime("");
                }
            }
            if (tipTextView != null) {
                if (!TextUtils.isEmpty(info.getTip())) {
                    tipTextView.setText(String.format(Locale.getDefault(), getString(R.string.mark_content_mark), info.getTip()));
                } else {
                    tipTextView.setText("");
                }
                // A click handler is set only when there is a url. An empty url keeps any handler
                // set by an earlier bind.
                final String url = info.getUrl();
                final String logTrack = info.getLogTrackInfo();
                if (!TextUtils.isEmpty(url)) {
                    tipTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onJump(url);
                        }
                    });
                }
            }
            loadAvatar(info.getTinyAvatar());
        }
        // The header label changes at day 98; this runs even when info is null. The week line is
        // then refreshed from edcTime and the selected date.
        if ((babyInfoView != null)) {
            if (isWithinWeek14()) {
                babyInfoView.setTopHipText(getResources().getString(R.string.str_pgnt_top_hip));
            } else {
                babyInfoView.setTopHipText(getResources().getString(
                        R.string.str_pgnt_dingtun_lenght));
            }
        }
        refreshPregWeek();
    }

    /**
     * Before day 52 the length is divided by 1000 and printed with as few decimals as needed:
     * 12500 gives 12.5 and (int)(1250) % 100 = 50, which ends in 0, so "12.5". From day 52 on it
     * is divided by 10000 and printed with one decimal: 12345 gives "1.2". A null length hides the
     * length container.
     */
    private void bindStature(FetusInfo info) {
        if (info.getCrLength() != null) {
            int crLength = info.getCrLength();
            if (isEarlyTrimester()) {
                float length = (float) crLength / 1000;
                if (length >= 0) {
                    String stature;
                    int decade = (int) (length * 10 * 10) % 100;
                    if (decade == 0) {
                        stature = String.valueOf((int) length);
                    } else if (decade % 10 == 0) {
                        stature = String.format("%.1f", length);
                    } else {
                        stature = String.format("%.2f", length);
                    }
                    if (babyInfoView != null) {
                        babyInfoView.setStature(getResources().getString(R.string.str_pgnt_format18, stature));
                    }
                } else {
                    if (babyInfoView != null) {
                        babyInfoView.setStature("");
                    }
                }
            } else {
                float length = (float) crLength / 10000;
                if (length >= 0) {
                    String stature = String.format("%.1f", length);
                    if (babyInfoView != null) {
                        babyInfoView.setStature(getResources().getString(R.string.str_pgnt_format1, stature));
                    }
                } else {
                    if (babyInfoView != null) {
                        babyInfoView.setStature("");
                    }
                }
            }
        } else {
            if (babyInfoView != null) {
                babyInfoView.setLengthContainerVisible(false);
            }
        }
    }


    /**
     * Remote avatars are cached under the MD5 of the path plus the baby id, or under the baby id
     * when hashing fails. Local paths go through getFitinImageUrl, which returns the url in slot 0
     * and the cache path in slot 1; a failure there leaves both null and nothing loads.
     */
    private void loadAvatar(String avatarPath) {
        if (TextUtils.isEmpty(avatarPath)) {
            babyInfoView.setAvatar(null);
            return;
        }
        File file = new File(FileConfig.getThumbnailCacheDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        boolean isUrl = FileItem.isUrlRes(avatarPath);
        String cachePath = null;
        String url = null;
        if (isUrl) {
            String MD5Path = null;
            MD5Digest md5 = null;
            try {
                md5 = new MD5Digest();
                MD5Path = md5.md5crypt(avatarPath + babyId);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(MD5Path)) {
                cachePath = FileConfig.getThumbnailCacheDir() + File.separator + babyId + ".jpg";
            } else {
                cachePath = FileConfig.getThumbnailCacheDir() + File.separator + MD5Path + ".jpg";
            }
            url = avatarPath;
        } else {
            try {
                FileData fileData = FileDataUtils.createFileData(avatarPath);
                if (fileData == null) {
                    return;
                }
                String[] result = ImageUrlUtil.getFitinImageUrl(fileData, avatarWidth, avatarHeight, true);
                if (result != null) {
                    url = result[0];
                    cachePath = result[1];
                }

            } catch (Exception e) {

            }
        }
        // A file already on disk is taken from the memory cache by key or decoded from disk and
        // then cached. Otherwise the image loader downloads it to the cache path and hands it to
        // avatarTarget.
        if (!TextUtils.isEmpty(cachePath)) {
            File cache = new File(cachePath);
            if (cache.exists()) {
                String key = buildAvatarCacheKey(cachePath, avatarWidth, avatarHeight);
                boolean needCache = false;
                Bitmap bitmap = ImageCacheMgr.getInstance().getBitmap(key);
                if (bitmap == null) {
                    bitmap = DWBitmapUtils.loadFitOutBitmap(cachePath, avatarWidth, avatarWidth, true);
                    needCache = true;
                }
                if (babyInfoView != null) {
                    if (bitmap != null) {
                        babyInfoView.setAvatar(bitmap);
                        if (needCache) {
                            ImageCacheMgr.getInstance().setBitmap(key, bitmap);
                        }
                    } else {
                        babyInfoView.setAvatar(null);
                    }
                }
            } else {
                ImageLoaderUtil.loadImage(this, url, cachePath, 2,
                        avatarWidth, avatarHeight, avatarTarget,
                        RequestManager.generateRequestTag());
            }
        }
    }

    /**
     * The key includes the size, so the same file requested at another size is cached separately.
     */
    private String buildAvatarCacheKey(String url, int oWidth, int oHeight) {
        return url + "_" + oWidth + "_" + oHeight + "_pgntAvatar";
    }

    /**
     * The loader's callbacks: an error clears the avatar, a result is passed to setAvatarDrawable,
     * and the placeholder is ignored.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int oWidth) {

        }

        @Override
        public void loadError(Drawable errorDrawable, int oWidth) {
            setAvatarDrawable(null);
        }

        @Override
        public void loadResult(Drawable drawable, int oWidth) {
            setResultDrawable(drawable, oWidth);
        }

        public void setResultDrawable(Drawable drawable, int oWidth) {
            setAvatarDrawable(drawable);
        }
    };

    /**
     * Only bitmap drawables are cropped round. If cropping runs out of memory the exception is
     * printed and the avatar keeps its old image. Any other drawable clears the avatar.
     */
    private void setAvatarDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Bitmap cirBitmap = null;
            try {
                cirBitmap = DWBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                if (babyInfoView != null) {
                    babyInfoView.setAvatar(cirBitmap);
                }
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
        } else {
            if (babyInfoView != null) {
                babyInfoView.setAvatar(null);
            }
        }
    }

    /**
     * Day count for the selected date, used in home requests and cache lookups.
     */
    private int getSelectedPregDay() {
        return ParentDateUtils.calculatePregDate(edcTime, selectedDate);
    }

    /**
     * Same calculation for the current date; used by the change-mode check whatever date is
     * selected.
     */
    private int getTodayPregDay() {
        return ParentDateUtils.calculatePregDate(edcTime, new Date());
    }

    private void refreshPregWeek() {
        String pregWeek = formatPregWeek(edcTime, selectedDate);
        if (babyInfoView != null) {
            babyInfoView.setPregWeek(pregWeek);
        }
    }

    /**
     * Uses the same index + 1 - beforeDays day. Days 0 or less and days above 294 show the
     * month-formatted date instead. Example: day 45 gives week 6, day 3 (format 2), day 42 gives
     * week 6 (format 1), and day 5 gives day 5 (format 3).
     */
    private String formatPregWeek(long edcTime, Date selectedDate) {
        String pregWeekString;
        int index = ParentDateUtils.calculatePregIndex(edcTime, selectedDate, getBeforeDays())
                + 1 - getBeforeDays();
        if (index <= 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(
                    R.string.data_format_month));
            String date = simpleDateFormat.format(selectedDate);
            pregWeekString = getResources().getString(R.string.str_pgnt_format19, date);
        } else {
            int week = index / 7;
            int day = index % 7;
            if (index > 294) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources()
                        .getString(R.string.data_format_month));
                String date = simpleDateFormat.format(selectedDate);
                pregWeekString = getResources().getString(R.string.str_pgnt_format19, date);
            } else if (week > 0) {
                if (day == 0) {
                    pregWeekString = getResources().getString(
                            R.string.str_pgnt_heand_baby_info_format_1, week
                    );
                } else {
                    pregWeekString = getResources().getString(
                            R.string.str_pgnt_heand_baby_info_format_2, week, day
                    );
                }
            } else {
                pregWeekString = getResources().getString(
                        R.string.str_pgnt_heand_baby_info_format_3, day
                );
            }
        }
        return pregWeekString;
    }

    /**
     * Urls that BTUrl understands go through loadBTUrl. Others open the help web view with title
     * type 1. It returns false only for an empty url, which the daily news click uses to decide
     * whether to mark the item read.
     */
    public boolean onJump(String url) {
        if (!TextUtils.isEmpty(url)) {

            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(url, null, 1, getPageNameWithId());
            } else {
                try {
                    Intent intent = QbbRouter.with(this).build("qbb6url://help").forIntent();
                    intent.putExtra("webview_url", url);
                    intent.putExtra("webview_title_type", 1);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the title of the FM's first audio when this FM is not the one playing. Callers check
     * fmItemView for null first.
     */
    protected void setFirstFMAudio() {
        if (fmItemView.mFMItem != null && fmItemView.mFMItem.mLibFM != null) {
            List<LibAudio> audios = fmItemView.mFMItem.mLibFM.getAudioList();
            if (audios == null || audios.isEmpty()) {
                return;
            }

            if (audios.get(0) != null) {
                fmItemView.setAudio(audios.get(0).getTitle());
            }
        }
    }

    /**
     * Marks the FM row as playing only when the current item comes from FM and belongs to this FM
     * set; otherwise it resets the row to the first audio. A toast shows when audio plays on a
     * mobile network that was allowed.
     */
    public void onPlay() {
        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
        if (musicItem != null && fmItemView != null && fmItemView.mFMItem != null) {
            PgntFmItem localFmItem = fmItemView.mFMItem;
            if (localFmItem.mLibFM != null && localFmItem.mLibFM.getId() != null) {
                if (musicItem.bbSource == BBSource.FM) {
                    if (musicItem.setId == localFmItem.mLibFM.getId()) {
                        fmItemView.setAudio(musicItem.musicName);
                        fmItemView.setPlayState(true);
                    } else {
                        fmItemView.setPlayState(false);
                        setFirstFMAudio();
                    }
                } else {
                    fmItemView.setPlayState(false);
                    setFirstFMAudio();
                }
            }
            Context context = getContext();
            if (context != null && DWNetWorkUtils.isMobileNetwork(context)
                    && ProviderConfig.isAllowPlayAudioIn4G()) {
                ConfigCommonUtils.showTipInfo(getBTActivity(), R.string.str_play_video_in_not_wifi_toast);
            }

        } else {
            if (fmItemView != null) {
                fmItemView.setPlayState(false);
                setFirstFMAudio();
            }
        }
    }

    /**
     * Stop and pause only clear the play state when the stopped item belongs to this FM set, so
     * other audio stopping does not change the row.
     */
    public void onStopped() {
        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
        if (musicItem != null && fmItemView != null && fmItemView.mFMItem != null && fmItemView.mFMItem.mLibFM != null
                && fmItemView.mFMItem.mLibFM.getId() != null) {
            if (musicItem.bbSource == BBSource.FM) {
                PgntFmItem localFmItem = fmItemView.mFMItem;
                if (musicItem.setId == localFmItem.mLibFM.getId()) {
                    fmItemView.setPlayState(false);
                }
            }
        }
    }

    public void onPaused() {
        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
        if (musicItem != null && fmItemView != null && fmItemView.mFMItem != null && fmItemView.mFMItem.mLibFM != null
                && fmItemView.mFMItem.mLibFM.getId() != null) {
            if (musicItem.bbSource == BBSource.FM) {
                PgntFmItem localFmItem = fmItemView.mFMItem;
                if (musicItem.setId == localFmItem.mLibFM.getId()) {
                    fmItemView.setPlayState(false);
                }
            }
        }
    }

    public long getCurBid() {
        return babyId;
    }

    @Override
    public void scrollToTop() {
        if (listView != null) {
            listView.scrollToPosition(0);
        }
    }

    /**
     * Pages are only added to today's list. The last type-23 item is removed from the end before
     * the page is added, so the list holds at most one such marker. Example: size 20 with the
     * marker at 19 drops to 19, and ten posts plus a new marker are then reported as 11 inserted
     * at 19.
     */
    private void appendCommunityItems(List<MItemData> list, boolean hasMore) {
        if (selectedDate != null && !TimeUtils.isTheSameDay(new Date().getTime(), selectedDate.getTime())) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        } else if (items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                // drop the trailing loading item before appending the next page
                if (item.itemType == 23) {
                    items.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
        int oldSize = items.size();
        // Rows of type 1 become posts and rows of type 5 become flow ads; rows with no data or no
        // type are skipped. Posts here are added without replacing existing rows.
        if (ArrayUtils.isNotEmpty(list)) {
            AdCloseHelper.getInstance();
            for (int i = 0; i < list.size(); i++) {
                MItemData item = list.get(i);
                if (item == null || TextUtils.isEmpty(item.getData()) || item.getType() == null) {
                    continue;
                }
                int type = item.getType();
                if (type == 1) {
                    if (!TextUtils.isEmpty(item.getData())) {
                        ParentPost post = GsonUtil.convertJsonToObj(item.getData(), ParentPost.class);
                        if (post != null) {
                            addPostItem(items, post, false, false);
                        }
                    }
                } else if (type == 5) {
                    addAdFlowItem(item, items, false);
                }
            }
            // More pages end with a type-23 marker. The last page ends with a CommunityMoreItem
            // and a type-4 item, which stop further paging because no marker remains.
            if (hasMore) {
                items.add(new BaseItem(23));
            } else {
                CommunityMoreItem moreItem = new CommunityMoreItem(24);
                moreItem.cardLogTrack = communityLogTrack;
                items.add(moreItem);
                items.add(new BaseItem(4));
            }
        } else {
            CommunityMoreItem moreItem = new CommunityMoreItem(24);
            moreItem.cardLogTrack = communityLogTrack;
            items.add(moreItem);
            items.add(new BaseItem(4));
        }
        if (adapter != null) {
            adapter.notifyItemRangeInserted(oldSize, items.size() - oldSize);
        }
    }

    /**
     * A flow ad is kept only when its JSON parses, its type is 1310, its flow type is set and it
     * is not in the closed-ad list.
     */
    private void addAdFlowItem(MItemData item, List<BaseItem> items, boolean isFirst) {
        if (TextUtils.isEmpty(item.getData())) {
            return;
        }
        AdFlow adFlow = GsonUtil.convertJsonToObj(item.getData(), AdFlow.class);
        if (adFlow == null) {
            return;
        }
        if (adFlow.getType() == null || adFlow.getType() != 1310) {
            return;
        }
        if (adFlow.getFlowType() == null) {
            return;
        }
        if (AdCloseHelper.getInstance().isInAdCloseList(adFlow)) {
            return;
        }
        addAdFlowCard(items, adFlow, isFirst);
    }

    /**
     * With needReplace, an existing row with the same pid and the same photo type is updated and
     * moved to the end instead of being added twice. Example: post 7 listed at index 3 is removed
     * there and re-added last. Post ids that are null match -1.
     */
    private boolean addPostItem(List<BaseItem> container, ParentPost post, boolean needReplace, boolean isFirst) {
        if (post == null || container == null) {
            return false;
        }
        boolean hasPhoto = ParentUtils.isPostWithPhoto(post);
        PgntCommunityPostItem postItem = null;
        if (needReplace) {
            long id = -1;
            if (post.getId() != null) {
                id = post.getId();
            }
            for (int i = 0; i < container.size(); i++) {
                BaseItem item = container.get(i);
                if (item == null) {
                    continue;
                }
                if (hasPhoto) {
                    if (item.itemType != 15) {
                        continue;
                    }
                    PgntCommunityPostItem pitem = (PgntCommunityPostItem) item;
                    if (pitem.pid != id) {
                        continue;
                    }
                    pitem.update(post, getContext(), userCacheHelper);
                    container.remove(i);
                    postItem = pitem;
                    break;
                } else {
                    if (item.itemType != 14) {
                        continue;
                    }
                    PgntCommunityPostItem pitem = (PgntCommunityPostItem) item;
                    if (pitem.pid != id) {
                        continue;
                    }
                    pitem.update(post, getContext(), userCacheHelper);
                    container.remove(i);
                    postItem = pitem;
                    break;
                }
            }
        }
        if (postItem == null) {
            postItem = new PgntCommunityPostItem(hasPhoto ?
                    15 : 14, post, getContext(), userCacheHelper);
            postItem.setFirst(isFirst);
        }
        container.add(postItem);
        return true;
    }

    /**
     * Flow type 201 maps to item type 12 and 202 to 11; any other flow type adds nothing and
     * returns false.
     */
    private boolean addAdFlowCard(List<BaseItem> container, AdFlow flow, boolean isFirst) {
        int type = -1;
        if (flow.getFlowType() == 201) {
            type = 12;
        } else if (flow.getFlowType() == 202) {
            type = 11;
        }
        if (type != -1) {
            PgntCommunityAdItem item = new PgntCommunityAdItem(type, flow, userCacheHelper);
            item.isFirst = isFirst;
            container.add(item);
            return true;
        }
        return false;
    }

    /**
     * Does nothing once the fragment is detached. Each card is parsed from its JSON by type and
     * unknown types are skipped. The new list replaces items in one step, so the adapter sees
     * either the old list or the full new one.
     */
    private void buildCards(List<PregnantCard> cards, Relative relative) {
        if (!isAdded()) {
            return;
        }

        List<BaseItem> baseItems = new ArrayList<>();
        int index = -1;
        if (ArrayUtils.isNotEmpty(cards)) {
            // The tip row is rebuilt and the invite row reset before the cards are read, so the
            // tip and invite cards see current state.
            tipItem = createTipItem();
            inviteTipItem = null;
            AdCloseHelper adCloseHelper = AdCloseHelper.getInstance();
            for (int i = 0; i < cards.size(); i++) {
                PregnantCard card = cards.get(i);
                if (card == null || TextUtils.isEmpty(card.getData())) {
                    continue;
                }
                int cardType = V.toInt(card.getType(), -1);
                if (cardType == 1) {
                    addDailyNewsCard(relative, baseItems, card, adCloseHelper);
                } else if (cardType == 25) {
                    addCareCard(baseItems, card);
                } else if (cardType == 24) {
                    index = addTipCard(baseItems, index, card);
                } else if (cardType == 28) {
                    addLogTrackCard(baseItems, card);
                } else if (cardType == 36) {
                    addInviteCard(baseItems, card);
                } else if (cardType == 26) {
                    addFmCard(baseItems, card);
                } else if (cardType == 9) {
                    addBannerCard(baseItems, card, adCloseHelper);
                } else if (cardType == 8) {
                    addIdeaCard(baseItems, card);
                } else if (cardType == 51) {
                    addMallCard(baseItems, card);
                } else if (cardType == 41) {
                    addPostCard(baseItems, card, adCloseHelper);
                }
            }
        }
        // Uses the index of the type-4 item that addTipCard appended after the tip card.
        removeTrailingDivider(baseItems, index);
        this.items = baseItems;

        // The empty view shows without a retry button when every card was skipped.
        if (baseItems.isEmpty()) {
            showEmptyView(true, false, null);
        } else {
            showEmptyView(false, false, null);
        }
        if (adapter == null) {
            setupAdapter();
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the type-4 item after the tip card when the next item is of type 1 or 22. Example:
     * [tip, type 4, invite] with index 1 becomes [tip, invite]. An index of -1 changes nothing.
     */
    private void removeTrailingDivider(List<BaseItem> items, int index) {
        if (!ArrayUtils.inRange(items, index)) {
            return;
        }
        if (index + 1 < items.size()) {
            BaseItem next = items.get(index + 1);
            if (BaseItem.isAnyType(next, 1, 22)) {
                items.remove(index);
            }
        }
    }

    /**
     * The title row is added even when the card has no items. Ad news items with purpose 1 whose
     * ids are in the closed-ad list are skipped. The last row added is flagged as last only when
     * it is a news row, so if every item was skipped no row is flagged.
     */
    private void addDailyNewsCard(Relative relative, List<BaseItem> items, PregnantCard card, AdCloseHelper adCloseHelper) {
        PregnantDailyNewsCard news = GsonUtil.convertJsonToObj(card.getData(), PregnantDailyNewsCard.class);
        if (news == null) {
            return;
        }
        PregnantTitleItem titleItem = new PregnantTitleItem(21, news, true);
        items.add(titleItem);
        if (ArrayUtils.isNotEmpty(news.getItems())) {
            long puid = V.toLong(news.getPuId());
            long planId = V.toLong(news.getPlanId());
            for (int i = 0; i < news.getItems().size(); i++) {
                PregnantDailyNewsItem newsItem = news.getItems().get(i);
                if (newsItem == null) {
                    continue;
                }
                if (newsItem.getAid() != null && V.ti(newsItem.getPurpose()) == 1
                        && adCloseHelper.isInAdCloseList(newsItem.getPid(), newsItem.getAid(), V.ti(newsItem.getPlanType(), 0))) {
                    continue;
                }
                PregnantDailyNewsListItem item = new PregnantDailyNewsListItem(5, newsItem, puid, planId, relative);
                items.add(item);
            }
            BaseItem last = items.get(items.size() - 1);
            if (last != null && last.itemType == 5) {
                ((PregnantDailyNewsListItem) last).isLast = true;
            }
            items.add(new BaseItem(4));
        }
    }

    /**
     * A care tip adds a care row after a title. A remind text needs a care record, taken from the
     * card or else from the first stored record dated today or later. A type-4 item follows only
     * when either row was added.
     */
    private void addCareCard(List<BaseItem> items, PregnantCard card) {
        ParentingPregCareCard careCard = GsonUtil.convertJsonToObj(card.getData(), ParentingPregCareCard.class);
        if (careCard == null) {
            return;
        }
        String careRemind = careCard.getCareRemind();
        String careTip = careCard.getCareTip();
        PrenatalCareData prenatalCareData = careCard.getPrenatalCareData();
        PgntCareItem careItem = null;
        if (!TextUtils.isEmpty(careTip)) {
            careItem = new PgntCareItem(careCard, 2);
        }
        NewPregLocalItem remindItem = null;
        if (!TextUtils.isEmpty(careRemind)) {
            if (prenatalCareData == null) {
                prenatalCareData = findTodayCareData();
            }
            if (prenatalCareData != null && !TextUtils.isEmpty(careRemind)) {
                remindItem = new NewPregLocalItem(8,
                        prenatalCareData, careRemind, careCard.getLogTrackInfo());
            }
        }
        if (careItem != null) {
            PregnantTitleItem titleItem = new PregnantTitleItem(21, careCard, false);
            items.add(titleItem);
            items.add(careItem);
        } else {
            PregnantTitleItem titleItem = new PregnantTitleItem(21, careCard, true);
            items.add(titleItem);
        }

        if (remindItem != null) {
            // hasCareRemind tells the care row whether a reminder row follows it.
            if (careItem != null) {
                careItem.hasCareRemind = true;
            }
            items.add(remindItem);
        } else if (careItem != null) {
            careItem.hasCareRemind = false;
        }
        if (careItem != null || remindItem != null) {
            items.add(new BaseItem(4));
        }
    }

    /**
     * Returns the index of the type-4 item appended after the tip card, for removeTrailingDivider.
     * It returns the index unchanged when parsing fails or the fragment has no activity.
     */
    private int addTipCard(List<BaseItem> items, int index, PregnantCard card) {
        ParentingPregTipCard tipCard = GsonUtil.convertJsonToObj(card.getData(), ParentingPregTipCard.class);
        if (tipCard == null) {
            return index;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ParentingPregTipItem artItem = new ParentingPregTipItem(3, tipCard, activity);
            items.add(artItem);
            BaseItem ditem = new BaseItem(4);
            items.add(ditem);
            index = items.size() - 1;
        }
        return index;
    }

    /**
     * Cards whose list is null or empty add nothing.
     */
    private void addMallCard(List<BaseItem> items, PregnantCard card) {
        PtMallRecommendCard mallCard = GsonUtil.convertJsonToObj(card.getData(), PtMallRecommendCard.class);
        if (mallCard == null || ArrayUtils.isEmpty(mallCard.getList())) {
            return;
        }
        if(mallCard.getList().isEmpty()){
            return;
        }
        NewParentMallNecessaryItem mallNecessaryItem = new NewParentMallNecessaryItem(25, mallCard);
        items.add(mallNecessaryItem);
        BaseItem ditem = new BaseItem(4);
        items.add(ditem);
    }

    /**
     * The tip row built in buildCards is placed where this card sits, and only for users with baby
     * right 1. The card's log track is stored even when no row is added, so refreshTipItem can use
     * it later.
     */
    private void addLogTrackCard(List<BaseItem> items, PregnantCard card) {
        ParentingBaseCard parentingBaseCard = GsonUtil.convertJsonToObj(card.getData(), ParentingBaseCard.class);
        if (parentingBaseCard == null) {
            return;
        }
        tipLogTrack = parentingBaseCard.getLogTrackInfo();
        if (tipItem != null && BabyDataUtils.getBabyRight(babyData) == 1) {
            tipItem.logTrackInfoV2 = tipLogTrack;
            items.add(tipItem);
        }
    }

    /**
     * The log track is stored even when no row is added. createInviteTipItem then decides on the
     * relatives count.
     */
    private void addInviteCard(List<BaseItem> items, PregnantCard card) {
        if (tipItem != null) {
            return;// this card can not be displayed together with tip card
        }
        ParentingBaseCard inviteCard = GsonUtil.convertJsonToObj(card.getData(), ParentingBaseCard.class);
        if (inviteCard == null) {
            return;
        }
        inviteLogTrack = inviteCard.getLogTrackInfo();
        if (BabyDataUtils.getBabyRight(babyData) == 1) {
            inviteTipItem = createInviteTipItem();
            if (inviteTipItem != null) {
                inviteTipItem.logTrackInfoV2 = inviteLogTrack;
                items.add(inviteTipItem);
            }
        }
    }

    /**
     * Cards without an FM add nothing. The row type 16 is what isFmItemLastVisible checks for.
     */
    private void addFmCard(List<BaseItem> items, PregnantCard card) {
        ParentingPregFMCard fmCard = GsonUtil.convertJsonToObj(card.getData(), ParentingPregFMCard.class);
        if (fmCard == null) {
            return;
        }
        LibFM libFM = fmCard.getFm();
        if (libFM != null) {
            PgntFmItem fmItem = new PgntFmItem(libFM, fmCard.getTitle(), 16);
            items.add(fmItem);
            BaseItem ditem = new BaseItem(4);
            items.add(ditem);
        }
    }

    /**
     * Closed banners are removed from the card's own list before it is wrapped, and the card is
     * dropped when no banners remain.
     */
    private void addBannerCard(List<BaseItem> items, PregnantCard card, AdCloseHelper adCloseHelper) {
        ParentingAdCard adCard = GsonUtil.convertJsonToObj(card.getData(), ParentingAdCard.class);
        if (adCard == null) {
            return;
        }
        if (ArrayUtils.isNotEmpty(adCard.getAdBanners())) {
            List<AdBanner> removeItems = new ArrayList<>();
            List<AdBanner> adBanners = adCard.getAdBanners();
            for (AdBanner adBanner : adBanners) {
                if (adBanner == null) {
                    continue;
                }
                boolean closed = false;
                if (adBanner.getAid() != null) {
                    closed = adCloseHelper.isInAdCloseList(adBanner);
                }
                if (closed) {
                    removeItems.add(adBanner);
                }
            }
            adBanners.removeAll(removeItems);
        }
        PgntHeadBannersItem bannerItem = new PgntHeadBannersItem(9, adCard);
        if (ArrayUtils.isNotEmpty(bannerItem.mAdBanners)) {
            items.add(bannerItem);
            BaseItem ditem = new BaseItem(4);
            items.add(ditem);
        }
    }

    /**
     * Authors are cached before the questions are built, because question rows look them up. Only
     * the last question carries the ask button, the more url and the card log track. Questions
     * whose answer was deleted locally lose that answer.
     */
    private void addIdeaCard(List<BaseItem> items, PregnantCard card) {
        PregnantIdeaCard ideaCard = GsonUtil.convertJsonToObj(card.getData(), PregnantIdeaCard.class);
        if (ideaCard == null) {
            return;
        }
        List<PregnantUser> users = ideaCard.getUsers();
        userCacheHelper.addUserCache(users);
        if (ArrayUtils.isNotEmpty(ideaCard.getItems())) {

            String url = ideaCard.getMoreUrl();
            PregnantTitleItem ideaTitleItem = new PregnantTitleItem(21, ideaCard, true);
            ideaTitleItem.moreUrl = null;
            items.add(ideaTitleItem);

            for (int i = 0; i < ideaCard.getItems().size(); i++) {
                PregnantQuestion question = ideaCard.getItems().get(i);
                if (question == null) {
                    continue;
                }
                PregQuestionItem questionItem = new PregQuestionItem(6, question, userCacheHelper);
                if (i == ideaCard.getItems().size() - 1) {
                    questionItem.needAskButton = true;
                    questionItem.moreUrl = url;
                    questionItem.cardLogTrack = ideaCard.getLogTrackInfo();
                } else {
                    questionItem.needAskButton = false;
                    questionItem.moreUrl = null;
                    questionItem.cardLogTrack = null;
                }
                questionItem.needBottomLine = true;
                if (IDeaMgr.getInstance().isAnswerDeleted(questionItem.qid, questionItem.aid)) {
                    questionItem.removeAnswer();
                }
                items.add(questionItem);
            }
            BaseItem divide = new BaseItem(4);
            items.add(divide);
        }
    }

    /**
     * The first page's cursor is stored here, and the feed's users are cached before the posts are
     * built. Posts are added with replace on, and the first element of the feed is marked first.
     * An empty feed leaves only the title row.
     */
    private void addPostCard(List<BaseItem> items, PregnantCard card, AdCloseHelper adCloseHelper) {
        PtPregPostCard postCard = GsonUtil.convertJsonToObj(card.getData(), PtPregPostCard.class);
        if (postCard == null) {
            return;
        }
        communityLogTrack = postCard.getLogTrackInfo();
        PregnantFeedsList list = postCard.getFeedsList();
        if (list == null) {
            return;
        }
        postStartIndex = V.toInt(list.getStartIndex());
        postStartId = V.toLong(list.getStartId());
        postListId = V.toLong(list.getListId());
        boolean loadMore = V.toBool(list.getLoadMore());
        if(userCacheHelper!=null){
            userCacheHelper.addUserCache(list.getUserList());
        }

        PregnantTitleItem communityTitle = new PregnantTitleItem(21, postCard, true);
        communityTitle.moreUrl = null;
        items.add(communityTitle);

        List<MItemData> elements = list.getList();

        if (ArrayUtils.isNotEmpty(elements)) {
            for (int i = 0; i < elements.size(); i++) {
                MItemData item = elements.get(i);
                if (item == null || item.getType() == null) {
                    continue;
                }
                int type = item.getType();
                if (type == 1) {
                    if (!TextUtils.isEmpty(item.getData())) {
                        ParentPost post = GsonUtil.convertJsonToObj(item.getData(), ParentPost.class);
                        if (post != null) {
                            addPostItem(items, post, true, i == 0);
                        }
                    }
                } else if (type == 5) {
                    addAdFlowItem(item, items, i == 0);
                }
            }
            if (loadMore) {
                items.add(new BaseItem(23));
            } else {
                CommunityMoreItem more = new CommunityMoreItem(24);
                more.cardLogTrack = communityLogTrack;
                items.add(more);
                BaseItem ditem = new BaseItem(4);
                items.add(ditem);
            }
        }
    }

    /**
     * Users without baby right 1 get null. Otherwise it returns the first stored record, in list
     * order, whose exam date falls on or after the selected day, comparing both at midnight.
     */
    private PrenatalCareData findTodayCareData() {
        if (BabyDataUtils.getBabyRight(babyData) == 1) {
            List<PrenatalCareData> datas = PregnantMgr.getInstance().getCareDataList(babyId);
            if (datas == null) {
                return null;
            }
            long today = ConfigDateUtils.getCustomTimeInMillis(selectedDate, 0, 0, 0, 0);
            for (int i = 0; i < datas.size(); i++) {
                PrenatalCareData data = datas.get(i);
                if (data != null && data.getExamDate() != null) {
                    long examDate = ConfigDateUtils.getCustomTimeInMillis(data.getExamDate(), 0, 0, 0, 0);
                    if (examDate >= today) {
                        return data;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Setting the header view also runs refreshTipItem, so edit access and the tip row match the
     * view that was passed in.
     */
    public void setBabyInfoView(PgntBabyInfoView babyInfoView) {
        this.babyInfoView = babyInfoView;
        refreshTipItem();
    }

    public void setFmItemView(PgntFmItemView fmItemView) {
        this.fmItemView = fmItemView;
    }

    public void setTipTv(TextView tipTv) {
        tipTextView = tipTv;
    }

    public void setAdBannerView(HeadAdBannerView adBannerView) {
        this.headAdBannerView = adBannerView;
    }

    /**
     * Page_Level is added to the given map, which also changes the caller's map.
     */
    private void logAdEvent(String event, String logTrack, HashMap<String, String> pageParams) {
        if (pageParams == null) {
            pageParams = new HashMap<>();
        }
        pageParams.put("Page_Level", String.valueOf(getPageLevel()));
        AliAnalytics.logAdV3(getPageNameWithId(), event, logTrack, pageParams);
    }

    private void logParentingEvent(String event, String logTrack, HashMap<String, String> pageParams) {
        if (pageParams == null) {
            pageParams = new HashMap<>();
        }
        pageParams.put("Page_Level", String.valueOf(getPageLevel()));
        AliAnalytics.logParentingV3(getPageNameWithId(), event, logTrack, pageParams);
    }

    /**
     * An empty type value is left out; bid is always included.
     */
    private HashMap<String, String> buildTypeParams(String typeValue) {
        HashMap<String, String> pageParam = new HashMap<>();
        if (!TextUtils.isEmpty(typeValue)) {
            pageParam.put("Type", typeValue);
        }
        pageParam.put("bid", String.valueOf(babyId));
        return pageParam;
    }

    private HashMap<String, String> buildStateParams(String state, String duration, String pageType) {
        HashMap<String, String> pageParam = new HashMap<>();
        pageParam.put("bid", String.valueOf(babyId));
        if (!TextUtils.isEmpty(state)) {
            pageParam.put("State", state);
        }
        if (!TextUtils.isEmpty(duration)) {
            pageParam.put("Duration", duration);
        }
        if (!TextUtils.isEmpty(pageType)) {
            pageParam.put("Page_Type", pageType);
        }

        return pageParam;
    }

    /**
     * Each item type is handled separately. Daily news opens its url, logs the click and reports a
     * read status when the jump worked and purpose is not 1. The list click listener passes
     * isHeader as true, so invite rows tapped through it do nothing; the invite button uses
     * inviteClickListener.
     */
    private void onListItemClick(BaseItem item, boolean isHeader) {
        if (item == null) {
            return;
        }
        if (item.itemType == 5) {
            PregnantDailyNewsListItem dailyItem = (PregnantDailyNewsListItem) item;
            boolean success = onJump(dailyItem.url);
            logParentingEvent("Click", dailyItem.logTrackInfoV2, null);
            if (success && dailyItem.purpose != 1) {
                ParentAstMgr.getInstance().requestPTNewCardStatusChanged(1, dailyItem.dnId, babyId, dailyItem.planId,
                        1);
            }
            ConfigUtils.addMonitorLog(getContext(), dailyItem.adTrackApiListV2, 2);
        } else if (item.itemType == 21) {
            PregnantTitleItem titleItem = (PregnantTitleItem) item;
            onJump(titleItem.moreUrl);
            logParentingEvent("Click_More", titleItem.logTrackInfoV2, null);
        } else if (item.itemType == 6) {
            PregQuestionItem questionItem = (PregQuestionItem) item;
            logParentingEvent("Click", questionItem.logTrackInfoV2, null);
            ConfigUtils.addMonitorLog(getContext(), questionItem.answerItem != null ?
                    questionItem.answerItem.adTrackApiListV2 : null, 2);
            startActivity(IdeaContainerActivity.buildIntentToQuestionDetailByAid(getContext(),
                    questionItem.qid, questionItem.aid));
        } else if (item.itemType == 22) {
            if (!isHeader) {
                NewPregInviteTipItem inviteTipItem = (NewPregInviteTipItem) item;
                openInviteBaby(inviteTipItem);
            }
        } else if (item.itemType == 9) {
            // Banner clicks open qbb6url through loadBTUrl when it parses and through the help web
            // view otherwise.
            if (item instanceof AdBannerItem) {
                AdBannerItem bannerItem = (AdBannerItem) item;
                logAdEvent("Click", bannerItem.logTrackInfoV2, buildTypeParams(null));
                ConfigUtils.addMonitorLog(getContext(), bannerItem.adTrackApiListV2, 2);
                if (!TextUtils.isEmpty(bannerItem.qbb6url)) {
                    BTUrl btUrl = BTUrl.parser(bannerItem.qbb6url);
                    if (btUrl != null) {
                        loadBTUrl(bannerItem.qbb6url, null, 0, getPageNameWithId());
                    } else {
                        try {
                            Intent intent = QbbRouter.with(this).build("qbb6url://help").forIntent();
                            intent.putExtra("webview_url", bannerItem.qbb6url);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (item.itemType == 12) {
            PgntCommunityAdItem adItem = (PgntCommunityAdItem) item;
            if (!TextUtils.isEmpty(adItem.url)) {
                BTUrl btUrl = BTUrl.parser(adItem.url);
                if (btUrl != null) {
                    loadBTUrl(adItem.url, null, 0, getPageNameWithId());
                } else {
                    try {
                        Intent intent = QbbRouter.with(this).build("qbb6url://help").forIntent();
                        intent.putExtra("webview_url", adItem.url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            logAdEvent("Click", adItem.logTrackInfoV2, buildTypeParams(null));
            ConfigUtils.addMonitorLog(getContext(), adItem.adTrackApiListV2, 2);
        } else if (item.itemType == 11) {
            PgntCommunityAdItem adItem = (PgntCommunityAdItem) item;
            if (!TextUtils.isEmpty(adItem.url)) {
                onQbb6Click(adItem.url);
            }
            logAdEvent("Click", adItem.logTrackInfoV2, buildTypeParams(null));
            ConfigUtils.addMonitorLog(getContext(), adItem.adTrackApiListV2, 2);
        } else if (BaseItem.isAnyType(item, 15, 14)) {
            PgntCommunityPostItem topicItem = (PgntCommunityPostItem) item;
            try {
                RouteUrl url = new RouteUrl.Builder("qbb6url://community/topic/detail")
                        .withLong("community_post_id", topicItem.pid)
                        .withBoolean("community_post_showtime", topicItem.showTime)
                        .build();
                QbbRouter.with(this).build(url).go();
            } catch (Exception e) {
                e.printStackTrace();
            }
            logParentingEvent("Click", topicItem.logTrackInfoV2, buildTypeParams(null));
            ConfigUtils.addMonitorLog(getContext(), topicItem.adTrackApiListV2, 2);
        }
    }

    /**
     * Uses the QR-code invite page when that switch is on. The invite target is the parent not yet
     * listed: dad when isMom is set, mom otherwise.
     */
    private void openInviteBaby(NewPregInviteTipItem item) {
        try {
            RouteUrl routeUrl = new RouteUrl.Builder(DWBTimeSwitcher.isQRCodeInviteOpen()
                    ? "qbb6url://baby/invite/send/qrcode" : "qbb6url://baby/invite/send")
                    .withLong("bid", babyId)
                    .withBoolean("is_new_baby", true)
                    .withBoolean(item.isMom ? "is_invite_dad" : "is_invite_mom", true)
                    .build();
            QbbRouter.with(this).build(routeUrl).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
        logParentingEvent("Click", BaseItem
                .getLogTrackInfo(item), null);
    }

    /**
     * The header height is the bottom of the tip text. When the text wraps past MAX_TIP_LINE
     * lines, only ten lines count. Example: 20 lines, 400 px high, top at 100 gives 100 + 400 / 20
     * * 10 = 300.
     */
    public int getHeadHeight() {
        int height = 0;
        if (tipTextView != null) {
            height = tipTextView.getBottom();
        }
        if (tipTextView != null) {
            if (tipTextView.getLineCount() > MAX_TIP_LINE) {
                height = (int) (tipTextView.getY() + tipTextView.getHeight() / tipTextView.getLineCount() * MAX_TIP_LINE);
            }
        }
        return height;
    }

    /**
     * Only fully visible rows are searched. It returns the window y of the first invite row found,
     * or -1 when none is on screen.
     */
    public int getInviteTipPositionY() {
        if (listView == null) {
            return -1;
        }
        LinearLayoutManager manager = (LinearLayoutManager) listView.getLayoutManager();
        if (manager == null) {
            return -1;
        }
        int first = manager.findFirstCompletelyVisibleItemPosition();
        int last = manager.findLastCompletelyVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(i);
            if (holder instanceof PgntInviteHolder) {
                PgntInviteHolder pgntInviteHolder = (PgntInviteHolder) holder;
                View view = pgntInviteHolder.itemView;
                int[] location = new int[2];
                if (view != null) {
                    view.getLocationInWindow(location);
                    return location[1];
                }
            }
        }
        return -1;
    }

    /**
     * pgnt_is_custom is set when the local id is 0. The result returns under
     * REQUEST_CODE_TO_PGNT_ADD_CHECK.
     */
    private void openPrenatalCareAdd(long id, long lId, int local) {
        Intent intent = new Intent(getContext(), PgntPrenatalCareAdd.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("from_edit", true);
        intent.putExtra("pgnt_care_id", id);
        intent.putExtra("pgnt_data_local", local);
        intent.putExtra("pgnt_is_custom", lId == 0);
        startActivityForResult(intent, ParentExInfo.REQUEST_CODE_TO_PGNT_ADD_CHECK);
    }

    /**
     * Marks only the first daily news row whose id equals pendingDailyId as read.
     */
    private void refreshDailyNewsRead() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseItem item = adapter.getItem(i);
            if (item != null && item.itemType == 5) {
                PregnantDailyNewsListItem listItem = (PregnantDailyNewsListItem) item;
                if (listItem.dnId == pendingDailyId) {
                    listItem.read = 1;
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 0 when a MainTabDelegate exists for the context, 1 otherwise; it is logged as Page_Level and
     * picks the navigation used by onSeeMore.
     */
    public int getPageLevel() {
        MainTabDelegate tabDelegate = getTabDelegate();
        if (tabDelegate == null) {
            return 1;
        }
        return 0;
    }

    /**
     * Runs only for today's page with visible content. The community overlay is tried only when
     * the guide check returned false, and the global flag is cleared after every pass for today so
     * that the overlay is offered once.
     */
    private void checkModeAndGuide() {
        if (!isSelectedDateToday()) {
            return;
        }
        if (!DWViewUtils.isViewVisible(emptyView)) {
            checkMode();
            if (!showPgntGuideIfNeeded()) {
                showCommunityOverlay();
            }
        }
        IConfig.shouldShowCommunityOverlay = false;
    }

    /**
     * Closing an ad adds it to the closed list, so later builds skip it. It then removes the row
     * with the same pid, and the type-4 item right after it when there is one.
     */
    private NewPregAdSinglePicVideoHolder.OnCloseClickCallback closeClickCallback = new NewPregAdSinglePicVideoHolder.OnCloseClickCallback() {
        @Override
        public View.OnClickListener onCloseClick(final PgntCommunityAdItem item) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null || items == null) {
                        return;
                    }
                    for (int i = 0; i < items.size(); i++) {
                        BaseItem baseItem = items.get(i);
                        if (baseItem instanceof PgntCommunityAdItem) {
                            PgntCommunityAdItem adItem = (PgntCommunityAdItem) baseItem;
                            if (adItem.pid == item.pid) {
                                addAdToCloseList(adItem.adBaseItem);
                                items.remove(i);
                                logParentingEvent("Close_Ad",
                                        BaseItem.getLogTrackInfo(baseItem), null);
                                if (adapter != null) {
                                    adapter.notifyItemRemoved(i);
                                }
                                if (i < items.size()) {
                                    BaseItem nextItem = items.get(i);
                                    if (nextItem.itemType == 4) {
                                        items.remove(i);
                                        if (adapter != null) {
                                            adapter.notifyItemRemoved(i);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }

                }
            };
        }
    };

    /**
     * Ads of type 11 play their video. Other ads follow their url, or open the image viewer at the
     * first image when they have no url.
     */
    private PregnantAdCommonView.OnAdClickListener adClickListener = new PregnantAdCommonView.OnAdClickListener() {
        @Override
        public void onVideoOrPicClick(PgntCommunityAdItem item) {
            if (item == null) {
                return;
            }
            if (item.itemType == 11) {
                logAdEvent("Click_Video", item.logTrackInfoV2, null);
                ConfigUtils.addMonitorLog(getContext(), item.adTrackApiListV2, 2);
                FileItem fileItem = item.videoItem;
                PlayVideoUtils.playVideo(getBTActivity(), fileItem);
            } else {
                if (!TextUtils.isEmpty(item.url)) {
                    onQbb6Click(item.url);
                } else {
                    if (item.fileItemList == null || item.fileItemList.isEmpty()) {
                        return;
                    }
                    LargeViewParams params = LargeViewParam.makeParams(item.fileItemList);
                    openLargeView(params, 0);
                }
            }
        }

        @Override
        public void onAdAvatarClick(PgntCommunityAdItem item) {
            final Context context = getContext();
            if (context == null) {
                return;
            }
            if (item != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", String.valueOf(item.uid));
                logAdEvent("Click_Avatar", item.logTrackInfoV2, params);

                long uid = item.uid;
                try {
                    RouteUrl url = new RouteUrl.Builder("qbb6url://community/user/home")
                            .withLong("uid", uid)
                            .withInt("type", -1)
                            .withLong("community_category_id", 0)
                            .withBoolean("extra_show_remind_dialog", false)
                            .build();
                    QbbRouter.with(context).build(url).go();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Post author taps open that user's community home page; picture taps go through
     * onPostPicClick.
     */
    private PgntTopicView.OnClickListener topicClickListener = new PgntTopicView.OnClickListener() {
        @Override
        public void onClickToUser(PgntCommunityPostItem item) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            if (item != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", String.valueOf(item.uid));
                logAdEvent("Click_Avatar", item.logTrackInfoV2, params);

                long uid = item.uid;
                try {
                    RouteUrl url = new RouteUrl.Builder("qbb6url://community/user/home")
                            .withLong("uid", uid)
                            .withInt("type", -1)
                            .withLong("community_category_id", 0)
                            .withBoolean("extra_show_remind_dialog", false)
                            .build();
                    QbbRouter.with(context).build(url).go();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onClickToPic(final int index, final PgntCommunityPostItem item) {
            onPostPicClick(index, item);
        }
    };


    /**
     * Video posts follow forceUrl when one is set; otherwise the app provider plays the video file
     * found in the post's files. Image posts open the viewer at the tapped index.
     */
    private void onPostPicClick(int index, PgntCommunityPostItem item) {
        if (item == null) {
            return;
        }
        ConfigUtils.addMonitorLog(getContext(), item.adTrackApiListV2, 2);
        if (item.isVideo) {
            logParentingEvent("Click_Video", item.logTrackInfoV2, null);
            if (!TextUtils.isEmpty(item.forceUrl)) {
                onQbb6Click(item.forceUrl);
            } else {
                FileItem videoFileItem = CommunityUtils.getVideoFileItem(item.fileItemList);
                QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                        .callMethod(null, "playVideoFromVideoUtils", Void.class, this, videoFileItem, false, false,
                                null);
            }
        } else {
            logParentingEvent("View_Image", item.logTrackInfoV2, null);
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                openLargeView(LargeViewParam.makeParams(item.fileItemList), index);
            }
        }
    }

    /**
     * The viewer gets the file list, the start position and permission to save.
     */
    private void openLargeView(LargeViewParams params, int position) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();
        if (intent == null) {
            return;
        }
        intent.putExtra("can_save", true);
        intent.putExtra("extra_large_view_params", params);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Play asks for confirmation only on a mobile network, when this FM is not already playing and
     * mobile playback was not allowed before.
     */
    private PgntFmItemView.OnFMControlClickListener fmControlListener = new PgntFmItemView.OnFMControlClickListener() {
        @Override
        public void onPlayClick(PgntFmItem item) {
            final Context context = getContext();
            if (context != null) {
                if (DWNetWorkUtils.isMobileNetwork(context) && !isFmItemPlaying(item)) {
                    if (ProviderConfig.isAllowPlayAudioIn4G()) {
                        playFmItem(item);
                    } else {
                        playFmItemWithNetworkCheck(item, 0);
                    }
                } else {
                    playFmItem(item);
                }
            } else {
                playFmItem(item);
            }
        }

        // When something is loaded, both events are logged. An FM source skips forward only when
        // it is this FM set; any other source starts this FM through onPlayClick without skipping.
        // With nothing loaded, the FM starts and skips forward, after the network prompt when
        // needed.
        @Override
        public void onNextClick(PgntFmItem item) {
            BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
            if (musicItem != null) {
                logParentingEvent("Next_Audio",
                        musicItem.getExtValue("key_log_track_info"),
                        buildStateParams("1", null, null));
                logParentingEvent("Play_Audio",
                        musicItem.getExtValue("key_log_track_info"),
                        buildStateParams(null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), null));
                boolean isFmPlaying = musicItem.bbSource == BBSource.FM;
                if (isFmPlaying) {
                    if (item.mLibFM.getId() == musicItem.setId) {
                        BBMusicHelper.bbNext();
                    }
                } else {
                    onPlayClick(item);
                }
            } else {
                final Context context = getContext();
                if (context != null) {
                    if (DWNetWorkUtils.isMobileNetwork(context) && !isFmItemPlaying(item)) {
                        if (ProviderConfig.isAllowPlayAudioIn4G()) {
                            playFmItem(item);
                            BBMusicHelper.bbNext();
                        } else {
                            playFmItemWithNetworkCheck(item, 1);
                        }
                    } else {
                        playFmItem(item);
                        BBMusicHelper.bbNext();
                    }
                } else {
                    playFmItem(item);
                    BBMusicHelper.bbNext();
                }
            }
        }

        // Mirrors onNextClick, but logs state 0 and skips back.
        @Override
        public void onPreClick(PgntFmItem item) {
            BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
            if (musicItem != null) {
                logParentingEvent("Next_Audio",
                        musicItem.getExtValue("key_log_track_info"),
                        buildStateParams("0", null, null));
                logParentingEvent("Play_Audio",
                        musicItem.getExtValue("key_log_track_info"),
                        buildStateParams(null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), null));
                boolean isFmPlaying = musicItem.bbSource == BBSource.FM;
                if (isFmPlaying) {
                    if (item.mLibFM.getId() == musicItem.setId) {
                        BBMusicHelper.bbPrev();
                    }
                } else {
                    onPlayClick(item);
                }
            } else {
                final Context context = getContext();
                if (context != null) {
                    if (DWNetWorkUtils.isMobileNetwork(context) && !isFmItemPlaying(item)) {
                        if (ProviderConfig.isAllowPlayAudioIn4G()) {
                            playFmItem(item);
                            BBMusicHelper.bbPrev();
                        } else {
                            playFmItemWithNetworkCheck(item, 2);
                        }
                    } else {
                        playFmItem(item);
                        BBMusicHelper.bbPrev();
                    }
                } else {
                    playFmItem(item);
                    BBMusicHelper.bbPrev();
                }
            }
        }
    };

    /**
     * Logs the event before navigating, so every jump through the adapter is logged; empty urls
     * return false.
     */
    private OnQbburlJumpListener jumpListener = new OnQbburlJumpListener() {
        @Override
        public boolean onJump(String url, String event, String logTrack, HashMap<String, String> params) {
            if (!TextUtils.isEmpty(url)) {
                logParentingEvent(event, logTrack, params);
                BTUrl btUrl = BTUrl.parser(url);
                if (btUrl != null) {
                    loadBTUrl(url, null, 1, getPageNameWithId());
                } else {
                    try {
                        Intent intent = QbbRouter.with(PregnantMainFragment.this).build("qbb6url://help").forIntent();
                        intent.putExtra("webview_url", url);
                        intent.putExtra("webview_title_type", 1);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * The header binds its FetusInfo through loadBabyInfo, and edits go to toBabyEdit.
     */
    private OnBabyInfoListener babyInfoListener = new OnBabyInfoListener() {
        @Override
        public void loadBabyInfo(FetusInfo fetusInfo) {
            bindFetusInfo(fetusInfo);
        }

        @Override
        public void onAvatarClick(FetusInfo fetusInfo) {
            if (fetusInfo == null || babyInfoView == null || babyInfoView.getAvatarImage() == null) {
                return;
            }
            if (!TextUtils.isEmpty(fetusInfo.getTinyAvatar())) {
                final String avatarUrl = fetusInfo.getTinyAvatar();
                // Launched 200 ms later with the avatar's on-screen bounds in a bundle, so the
                // viewer can open from the avatar's position with a fade-in.
                LifeApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int x = 0;
                            int y = 0;
                            int w = 0;
                            int h = 0;
                            View view = babyInfoView.getAvatarImage();
                            Bundle bundle = null;
                            if (view != null) {
                                int[] loc = new int[2];
                                view.getLocationOnScreen(loc);
                                x = loc[0];
                                y = loc[1];
                                w = view.getWidth();
                                h = view.getHeight();

                                bundle = new Bundle();
                                bundle.putInt("left", x);
                                bundle.putInt("top", y);
                                bundle.putInt("width", w);
                                bundle.putInt("height", h);
                            }
                            FragmentActivity fragmentActivity = getActivity();
                            if (fragmentActivity != null) {
                                RouteUrl url = new RouteUrl.Builder("qbb6url://app/largeView/avatar")
                                        .withString("image", avatarUrl)
                                        .withBundle("bundle", bundle)
                                        .build();
                                QbbRouter.with(fragmentActivity).build(url).go();
                                fragmentActivity.overridePendingTransition(R.anim.parent_assist_evaluation_fadein, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        }

        @Override
        public void onEdit() {
            toBabyEdit();
        }
    };

    /**
     * Adding a topic first requires a user name and shows the name dialog when it is missing. See
     * more broadcasts a switch to the community tab at page level 0 and opens the community page
     * otherwise.
     */
    private OnCommunityMoreClick communityMoreListener = new OnCommunityMoreClick() {
        @Override
        public void onNewTopic(String logTrackInfo) {
            if (ConfigUtils.isEmptyUserName()) {
                ConfigCommonUtils.showFixNameErrorDlg(getBTActivity(), 0, 0L);
            } else {
                try {
                    Intent intent = QbbRouter.with(getActivity()).build("qbb6url://community/add/topic").forIntent();
                    intent.putExtra("to_own_after_add_post", true);
                    intent.putExtra("community_from_pgnt", true);
                    startActivity(intent);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Page_Level", String.valueOf(getPageLevel()));
                    logParentingEvent("Add_Post", logTrackInfo, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSeeMore(String logTrackInfo) {
            try {
                if (getPageLevel() == 0) {
                    DWMessageLoopMgr.getMessageLooper().sendMessage("switch_to_community", new Message());
                } else {
                    RouteUrl url = new RouteUrl.Builder("qbb6url://community/main")
                            .withInt("cid", -1)
                            .build();
                    Intent intent = QbbRouter.with(PregnantMainFragment.this).build(url).forIntent();
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("Page_Level", String.valueOf(getPageLevel()));
            logParentingEvent("Click_More", logTrackInfo, params);
        }
    };

    /**
     * Opens the care editor with the row's ids and local flag, and logs the click only when the
     * row has a log track.
     */
    private OnCareRecordListener careRecordListener = new OnCareRecordListener() {
        @Override
        public void onCareRecord(NewPregLocalItem item) {
            if (item != null) {
                openPrenatalCareAdd(item.pid, item.lid, item.local);
                String logTrack = BaseItem.getLogTrackInfo(item);
                if (!TextUtils.isEmpty(logTrack)) {
                    logParentingEvent("Click_Record", logTrack, null);
                }
            }
        }
    };
    /**
     * Navigates only for urls BTUrl can parse, but logs every non-empty url click.
     */
    private PgntListNavItemView.onNavItemClickListener navItemListener = new PgntListNavItemView.onNavItemClickListener() {
        @Override
        public void onNavItemClick(String url, String logTrack) {
            if (!TextUtils.isEmpty(url)) {
                BTUrl btUrl = BTUrl.parser(url);
                if (btUrl != null) {
                    loadBTUrl(url, null, 1, getPageNameWithId());
                }
                logParentingEvent("Click", logTrack, null);
            }
        }
    };

    /**
     * Opens the audio url and logs it as an audio click.
     */
    private OnFreeListenListener freeListenListener = new OnFreeListenListener() {
        @Override
        public void onfreeListen(String url, String logTrack) {
            onQbb6Click(url);
            logParentingEvent("Click_Audio",
                    logTrack,
                    null);
        }
    };

    private OnInviteClickListener inviteClickListener = new OnInviteClickListener() {
        @Override
        public void onInviteClick(NewPregInviteTipItem item) {
            openInviteBaby(item);
        }
    };

    private OnTipClickListener tipClickListener = new OnTipClickListener() {
        @Override
        public void onTipClick() {
            toBabyCreate(false);
        }
    };

    /**
     * Resolved from the context on every call, so it is null before attach and outside the tab
     * host.
     */
    public MainTabDelegate getTabDelegate() {
        return DWMainTabHelper.getTabDelegate(getContext());
    }

    @Override
    public String getPageName() {
        return "Pregnant";
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    @Override
    public boolean needPageReadLog() {
        return false;
    }

    /**
     * A close-overlay url hides the overlay view. Other urls BTUrl can parse go through
     * onQbb6Click, and urls it cannot parse are ignored.
     */
    @Override
    public void onOverlayClick(String url) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                if (btUrl.isCloseOverlay()) {
                    if (overlayView != null) {
                        overlayView.setOverlayVisible(false, true);
                    }
                } else {
                    onQbb6Click(url);
                }
            }
        }
    }

    /**
     * False outside the tab host; otherwise true when the tab host reports current tab type 2.
     */
    public boolean isCurrentParent() {
        MainTabDelegate tabDelegate = getTabDelegate();
        if (tabDelegate == null) {
            return false;
        }
        return tabDelegate.getCurrentTabType() == 2;
    }
}
