/*
 * Builds and drives a scrolling parenting home page for one baby inside a RecyclerView. A homepage
 * response is read first from the manager's cache and then from a fresh request. Each card in it
 * is turned into a flat list of typed rows that NewParentAdapter renders, and the row type numbers
 * tie the builders, the click dispatch and the in-place updaters together. Named message receivers
 * patch that list when likes, comments, growth data, tasks, records or vaccines change elsewhere,
 * while pending flags defer some work until the next onVisible. The same page also shows a
 * message-delivered overlay, an audio bar bound to the shared music helper, and paged question and
 * ad rows.
 */
package com.dw.btime.parent.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.view.AdBannerItem;
import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.RefreshHelper;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.common.interfaces.OnAlbumMusicPlayListener;
import com.dw.btime.common.interfaces.OnQbburlJumpListener;
import com.dw.btime.common.item.NewParentMallNecessaryItem;
import com.dw.btime.common.item.NewParentSelectedAlbumCardItem;
import com.dw.btime.common.item.ParentingAlbumBaseItem;
import com.dw.btime.common.music.BBMusicBar;
import com.dw.btime.common.music.TreasuryController;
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
import com.dw.btime.config.music.BBMusicDataHelper;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.OnBBMusicPlayStateListener;
import com.dw.btime.config.notify.DWNotificationDialog;
import com.dw.btime.config.overlay.BTBaseOverlayLogHelper;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.audio.LibPlaylist;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.overlay.OptAdOverlay;
import com.dw.btime.dto.parenting.FeedsList;
import com.dw.btime.dto.parenting.FeedsListRes;
import com.dw.btime.dto.parenting.GrowthData;
import com.dw.btime.dto.parenting.ParentingAdCard;
import com.dw.btime.dto.parenting.ParentingAggregateCard;
import com.dw.btime.dto.parenting.ParentingAggregateItem;
import com.dw.btime.dto.parenting.ParentingCard;
import com.dw.btime.dto.parenting.ParentingDailyNewsCard;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingFeedingCard;
import com.dw.btime.dto.parenting.ParentingFeedingCardItem;
import com.dw.btime.dto.parenting.ParentingGrowthCard;
import com.dw.btime.dto.parenting.ParentingNoteCard;
import com.dw.btime.dto.parenting.ParentingQuestion;
import com.dw.btime.dto.parenting.ParentingSelectedAlbumCard;
import com.dw.btime.dto.parenting.PretermLaborPage;
import com.dw.btime.dto.parenting.PtHomepageRes;
import com.dw.btime.dto.parenting.PtIdeaCard;
import com.dw.btime.dto.parenting.PtInteractionTaskCard;
import com.dw.btime.dto.parenting.PtInteractionTaskPlan;
import com.dw.btime.dto.parenting.PtInteractionTaskPlanRes;
import com.dw.btime.dto.parenting.PtInteractionTaskSchedule;
import com.dw.btime.dto.parenting.PtInteractionTaskScheduleRes;
import com.dw.btime.dto.parenting.PtInteractionTaskSinglePlanRes;
import com.dw.btime.dto.parenting.PtMallRecommendCard;
import com.dw.btime.dto.parenting.PtPlanTaskSimple;
import com.dw.btime.dto.parenting.PtRecordCard;
import com.dw.btime.dto.parenting.PtRemindCard;
import com.dw.btime.dto.parenting.PtVaccineCard;
import com.dw.btime.dto.parenting.SupplementaryFoodCard;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.item.NewParentAnswerItem;
import com.dw.btime.idea.item.ParentingQuestionItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.NewParentAdapter;
import com.dw.btime.parent.adapter.holder.NewParentAdSinglePicVideoHolder;
import com.dw.btime.parent.adapter.holder.NewParentRecordHolder;
import com.dw.btime.parent.adapter.holder.NewParentTaskCalendarHolder;
import com.dw.btime.parent.adapter.holder.NewParentVaccineHolder;
import com.dw.btime.parent.adapter.holder.PTParentFeedMoreHolder;
import com.dw.btime.parent.adapter.holder.PTParentGrowthHolder;
import com.dw.btime.parent.adapter.holder.PTParentIdeaMoreHolder;
import com.dw.btime.parent.adapter.holder.PTParentSupplementaryFoodHolder;
import com.dw.btime.parent.controller.activity.ParentPretermGuideActivity;
import com.dw.btime.parent.helper.ParentUserCacheHelper;
import com.dw.btime.parent.interfaces.OnToolItemClickListener;
import com.dw.btime.parent.item.NewParentHeadItem;
import com.dw.btime.parent.item.NewParentRecordItem;
import com.dw.btime.parent.item.NewParentTaskCalendarItem;
import com.dw.btime.parent.item.NewParentTaskDesItem;
import com.dw.btime.parent.item.NewParentTaskEmptyItem;
import com.dw.btime.parent.item.NewParentTaskPlanItem;
import com.dw.btime.parent.item.NewParentToolItem;
import com.dw.btime.parent.item.NewParentToolSubItem;
import com.dw.btime.parent.item.NewParentVaccineItem;
import com.dw.btime.parent.item.PTParentAggregateDesItem;
import com.dw.btime.parent.item.PTParentAggregateItem;
import com.dw.btime.parent.item.PTParentAggregateMoreItem;
import com.dw.btime.parent.item.PTParentFeedingItem;
import com.dw.btime.parent.item.PTParentFeedingMoreItem;
import com.dw.btime.parent.item.PTParentGrowthItem;
import com.dw.btime.parent.item.PTParentNoteItem;
import com.dw.btime.parent.item.PTParentSupplementaryFoodItem;
import com.dw.btime.parent.item.ParentCommunityAdItem;
import com.dw.btime.parent.item.ParentIdeaMoreItem;
import com.dw.btime.parent.item.ParentingDailyNewsListItem;
import com.dw.btime.parent.item.ParentingTitleItem;
import com.dw.btime.parent.item.PointItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.mgr.ParentRouterHelper;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.parent.utils.PregBBMusicItemFactory;
import com.dw.btime.parent.view.ParentAdCommonView;
import com.dw.btime.parent.view.ParentPgntOptOverlay;
import com.dw.btime.pregnant.PregnantConfig;
import com.dw.btime.pregnant.item.PgntHeadBannersItem;
import com.dw.btime.provider.helper.ProviderConfig;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ParcelUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.videoauto.VideoMonitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves both as a top-level tab (pageLevel 0) and as a pushed page (pageLevel 1). The level
 * decides the title bar layout, back-key handling, which cached homepage is read, and whether
 * refreshIfNeeded may start a request. The class also listens to the shared music player and to
 * overlay clicks, and can be scrolled to the top through OnScrollOperator.
 */
public class ParentMainFragment extends BaseFragment implements OnScrollOperator, OnPageReadListener, OnBBMusicPlayStateListener, ParentPgntOptOverlay.OnOverlayClickListener {
    /**
     * Held per fragment instance, so it belongs to this fragment's baby. It is set in
     * handleHomeRes and cleared in onVisible.
     */
    private PretermLaborPage pendingLaborPage;
    /**
     * Baby whose data this page shows. Every message handler that carries a baby id compares it
     * with this value and drops other babies' messages. It is 0 when the arguments lack it.
     */
    private long babyId;
    /**
     * Baby data and relative come from the last homepage handled. They are set before any card is
     * built because the growth, task, head and daily news builders read them.
     */
    private BabyData babyData;
    private Relative relative;
    /**
     * Rows backing the adapter. The same list object is handed to the adapter and later edited in
     * place, so every insert or removal here must be followed by the matching notify call at the
     * same index. Otherwise the adapter and the list fall out of step.
     */
    private List<BaseItem> items;

    private BBMusicBar musicBar;
    private TitleBarV1 titleBar;
    private RecyclerListView listView;
    private View emptyView;
    private View progressView;
    private LinearLayoutManager layoutManager;
    /**
     * 0 for the top-level tab and 1 for a pushed page. It is read from the arguments in onCreate
     * and is not changed afterwards.
     */
    private int pageLevel;
    /**
     * Stays null until the first build creates it through createAdapter. Many updaters check it,
     * so they can still edit items before an adapter exists.
     */
    private NewParentAdapter adapter;
    /**
     * Supplied from outside through setAdBannerView. Only its auto-scroll is started and stopped
     * here, as the page becomes visible or hidden.
     */
    private HeadAdBannerView adBannerView;
    private ImageView headerImage;

    /**
     * Created on first use in showOptOverlay and reused for later overlays; destroyed and nulled
     * in onDestroy.
     */
    private ParentPgntOptOverlay optOverlay;
    private Date nextStartDate;   // 下次任务时间
    /**
     * Footer row for the idea card, kept so appendIdeaItems can put it back after the last feed
     * page. It is reset to null every time an idea card is built, before parsing.
     */
    private ParentIdeaMoreItem ideaMoreItem;
    /**
     * Aggregate cards from the current build. A 'more' row is matched to its card by card index,
     * and the list is cleared for every homepage handled.
     */
    private List<ParentingAggregateCard> aggregateCards;

    /**
     * Id of the homepage request in flight, 0 when none. Callers only start a request while it is
     * 0, and the response handler drops answers whose id differs, so an older answer cannot
     * overwrite a newer list.
     */
    private int homeRequestId = 0;
    /**
     * User data shared by question and ad rows. It is filled from each feeds list before that
     * list's rows are built, so the rows can look users up.
     */
    private ParentUserCacheHelper userCacheHelper = new ParentUserCacheHelper();

    /**
     * Stamped in onVisible.
     */
    private long lastBannerLogTime = 0;

    /**
     * Set by the item-status message and consumed on the next onVisible, which marks the daily
     * news row with pendingReadId as read. Only one id is kept, so a later message replaces an
     * earlier one.
     */
    private boolean pendingReadUpdate = false;
    private long pendingReadId = 0;

    // 加载更多的
    private int loadMoreRequestId = 0;
    /**
     * Paging cursor for the idea feed. It is first taken from the idea card, then from each
     * load-more answer, and is passed back unchanged in the next load-more request. All three are
     * null until an idea card has been built.
     */
    private Integer startIndex;
    private Long startId;
    private Long listId;

    // 任务相关
    private String taskLogTrackInfo = null;
    /**
     * Both come from the calendar row built in buildTaskCard. When they are equal the shown plan
     * is today's, and only then do plan updates refresh the head text, the task point and the
     * cached task card.
     */
    private long calendarTime;     // 当前选中的时间
    private long todayTime;     // 今天的时间
    /**
     * True while a calendar schedule request is out; both the schedule answer and the plan answer
     * clear it. Both calendar request paths return early while it is set, so extra requests are
     * dropped rather than queued.
     */
    private boolean calendarRequesting = false;
    /**
     * planRequestPending and the two flags below record work asked for by messages while the page
     * may be hidden. onVisible runs each of them once and clears it.
     */
    private boolean planRequestPending = false;
    private boolean calendarReloadPending = false;
    private boolean calendarDateRefreshPending = false;

    /**
     * Public so other code can ask for a full reload on the next onVisible. onVisible clears it
     * whether or not it actually starts a request.
     */
    public boolean resumeRefresh = false;
    // 定位到资料
    public boolean locateRecord = false;
    // 待定位的卡片位置
    int pendingScrollPosition = -1;

    /**
     * Card type to scroll to after the next build, or -1 for none. locateCardPosition compares it
     * with each built card's type; while locateRecord is set, the first match sets
     * pendingScrollPosition.
     */
    public int locateDirectType = -1;

    /**
     * Stores the baby id and page level under the keys onCreate reads back, so a fragment
     * recreated by the system keeps them.
     */
    public static ParentMainFragment newInstance(long babyId, int pageLevel) {
        Bundle args = new Bundle();
        args.putLong("baby_id", babyId);
        args.putInt("pageLevel", pageLevel);
        ParentMainFragment fragment = new ParentMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void openSearch() {
        HashMap<String, String> prop = new HashMap<>();
        prop.put("Page_Level", "1");
        trackEvent("Open_Search", null, prop);
        // Opens search seeded with this page's baby id.
        Intent intent = SearchContainerActivity.buildIntentToHotKey(getContext(), babyId);
        startActivity(intent);
    }

    /**
     * A tool grid tap opens the tool's url. A click event is logged only when the tool carries
     * track info.
     */
    private OnToolItemClickListener toolItemListener = new OnToolItemClickListener() {
        @Override
        public void onToolItemClick(NewParentToolSubItem item) {
            if (item != null) {
                onQbb6Click(item.url);
                String logTrack = BaseItem.getLogTrackInfo(item);
                if (!TextUtils.isEmpty(logTrack)) {
                    trackEvent("Click", logTrack, null);
                }
            }
        }
    };

    /**
     * Callbacks from the calendar holder. onLoadCalendar fetches the schedule for a window ending
     * at the shown date, and onLoadPlan fetches the plan for a picked day.
     */
    private NewParentTaskCalendarHolder.CalendarListener calendarListener = new NewParentTaskCalendarHolder.CalendarListener() {
        @Override
        public void onLoadCalendar(long currentShowTime) {
            // 60天
            long day = 60 * 24 * 60 * 60 * 1000L;
            // The window covers the 60 days up to the shown time: 60 × 86,400,000 ms =
            // 5,184,000,000 ms before it, clamped at 0 so an early date cannot go negative.
            // Example: a shown time of 6,000,000,000 gives a start of 816,000,000.
            long start = currentShowTime - day;
            if (start < 0) start = 0;
            long end = currentShowTime;
            // Only one schedule request at a time. The flag is cleared by the schedule and plan
            // answers, so a calendar scroll made while one is out is dropped.
            if (calendarRequesting) return;
            calendarRequesting = true;
            ParentAstMgr.getInstance().requestCalendarSchedule(babyId, start, end);
        }

        @Override
        public void onLoadPlan(long currentShowTime) {
            trackEvent("Click_Cale", taskLogTrackInfo, null);
            // calendarTime is set before the request so the plan answer is applied to this day.
            // Its comparison with todayTime then decides whether the head text and caches are
            // updated.
            calendarTime = currentShowTime;
            ParentAstMgr.getInstance().requestPlanByDate(babyId, currentShowTime);
        }
    };

    /**
     * Handles taps on feed ad rows. onVideoOrPicClick plays the video for video rows; other rows
     * open their url and log. onAdAvatarClick opens the url without logging.
     */
    private ParentAdCommonView.OnAdClickListener adClickListener = new ParentAdCommonView.OnAdClickListener() {
        @Override
        public void onVideoOrPicClick(ParentCommunityAdItem baseItem) {
            if (baseItem == null) return;
            // buildAdFlowItem produces row type 24 only for flow type 202, so only those rows take
            // the video path.
            boolean video = baseItem.itemType == 24;
            if (video) {
                trackEvent("Click_Video", baseItem.logTrackInfoV2, null);
                ConfigUtils.addMonitorLog(getContext(), baseItem.adTrackApiListV2, 2);

                FileItem videoFileItem = baseItem.videoItem;
                PlayVideoUtils.playVideo(getBTActivity(), videoFileItem);
            } else {
                if (!TextUtils.isEmpty(baseItem.url)) {
                    // A url that BTUrl can parse goes through the in-app link loader. Any other
                    // url is shown in the help web route, and a routing failure is printed and
                    // swallowed so the tap cannot crash the page.
                    BTUrl btUrl = BTUrl.parser(baseItem.url);
                    if (btUrl != null) {
                        loadBTUrl(baseItem.url, null, 0, getPageNameWithId());
                    } else {
                        try {
                            Intent intent = QbbRouter.with(ParentMainFragment.this).build("qbb6url://help").forIntent();
                            intent.putExtra("webview_url", baseItem.url);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The click and monitor logs are sent even when the row has no url.
                trackEvent("Click", baseItem.logTrackInfoV2, null);
                ConfigUtils.addMonitorLog(getContext(), baseItem.adTrackApiListV2, 2);
            }
        }

        // Avatar taps open the same url as the body but send no event and no monitor log.
        @Override
        public void onAdAvatarClick(ParentCommunityAdItem baseItem) {
            if (baseItem == null) return;
            if (!TextUtils.isEmpty(baseItem.url)) {
                BTUrl btUrl = BTUrl.parser(baseItem.url);
                if (btUrl != null) {
                    loadBTUrl(baseItem.url, null, 0, getPageNameWithId());
                } else {
                    try {
                        Intent intent = QbbRouter.with(ParentMainFragment.this).build("qbb6url://help").forIntent();
                        intent.putExtra("webview_url", baseItem.url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };

    /**
     * Builds the close-button listener for a feed ad row. The row is looked up again by pid at
     * click time, because earlier inserts or removals may have moved it.
     */
    private NewParentAdSinglePicVideoHolder.OnCloseClickCallback closeCallback = new NewParentAdSinglePicVideoHolder.OnCloseClickCallback() {
        @Override
        public View.OnClickListener onCloseClick(final ParentCommunityAdItem adItem) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adItem != null && items != null) {
                        int index = 0;
                        for (int i = 0; i < items.size(); i++) {
                            BaseItem one = items.get(i);
                            if (one instanceof ParentCommunityAdItem) {
                                ParentCommunityAdItem adItem2 = (ParentCommunityAdItem) one;
                                // The first row with the same pid is closed. The ad is added to
                                // the close list, so buildAdFlowItem skips it on later builds;
                                // then the row is removed and the adapter told.
                                if (adItem2.pid == adItem.pid) {
                                    index = i;
                                    closeAd(adItem2.adBaseItem);
                                    items.remove(index);
                                    String logTrack = BaseItem.getLogTrackInfo(one);
                                    trackEvent("Close_Ad", logTrack, null);
                                    if (adapter != null) {
                                        adapter.notifyItemRemoved(index);
                                    }

                                    // If the row that moved into this index is of type 13, the
                                    // blank row the builders place after a card, it is removed as
                                    // well.
                                    if (index < items.size()) {
                                        BaseItem base = items.get(index);
                                        if (base.itemType == 13) {
                                            items.remove(index);
                                            if (adapter != null) {
                                                adapter.notifyItemRemoved(index);
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            };
        }
    };

    /**
     * Closing the record card logs the event, sends the close request for its content type,
     * removes the first type 23 row and the blank row after it, and patches the cached homepage so
     * a cache reload does not bring the card back. 42 is the card type that buildCards routes to
     * buildRecordCard.
     */
    private NewParentRecordHolder.OnRecordCloseCallback recordCloseCallback = new NewParentRecordHolder.OnRecordCloseCallback() {
        @Override
        public void onRecordClose(NewParentRecordItem item) {
            if (item == null) {
                return;
            }
            trackEvent("Cancel", item.logTrackInfoV2, null);
            ParentAstMgr.getInstance().requestPtCardClose(babyId, item.cardContentType);
            // The close request is sent before this check, so it goes out even when the list is
            // empty.
            if (items == null || items.isEmpty()) {
                return;
            }
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                BaseItem one = items.get(i);
                if (one.itemType == 23) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                return;
            }
            items.remove(index);
            if (adapter != null) {
                adapter.notifyItemRemoved(index);
            }

            ParentAstMgr instance = ParentAstMgr.getInstance();
            if (instance != null) {
                instance.updateHomePageResByDeleteRecord(babyId, pageLevel == 0, 42);
            }

            if (index < items.size()) {
                BaseItem base = items.get(index);
                if (base.itemType == 13) {
                    items.remove(index);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(index);
                    }
                }
            }
        }
    };

    /**
     * Same flow as the record close, applied to the first type 38 row. 56 is the card type that
     * buildCards routes to buildVaccineCard.
     */
    private NewParentVaccineHolder.OnVaccineCloseCallback vaccineCloseCallback = new NewParentVaccineHolder.OnVaccineCloseCallback() {
        @Override
        public void onTipClose(NewParentVaccineItem item) {
            if (item == null) {
                return;
            }
            trackEvent("Cancel", item.logTrackInfoV2, null);
            ParentAstMgr.getInstance().requestPtCardClose(babyId, item.cardContentType);
            if (items == null || items.isEmpty()) {
                return;
            }
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                BaseItem one = items.get(i);
                if (one.itemType == 38) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                return;
            }
            items.remove(index);
            if (adapter != null) {
                adapter.notifyItemRemoved(index);
            }

            ParentAstMgr instance = ParentAstMgr.getInstance();
            if (instance != null) {
                instance.updateHomePageResByDeleteRecord(babyId, pageLevel == 0, 56);
            }

            if (index < items.size()) {
                BaseItem base = items.get(index);
                if (base.itemType == 13) {
                    items.remove(index);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(index);
                    }
                }
            }
        }
    };

    private OnQbburlJumpListener jumpListener = new OnQbburlJumpListener() {
        @Override
        public boolean onJump(String url, String logEvent, String logTrackInfo, HashMap<String, String> logProps) {
            // Returns openUrl's result: true whenever the url is non-empty, whether or not a page
            // actually opened.
            return openUrl(url, logEvent, logTrackInfo, logProps);
        }
    };

    /**
     * On a mobile network, play starts at once only if audio on mobile data is already allowed;
     * otherwise a confirm dialog asks first. Without a context nothing happens.
     */
    private OnAlbumMusicPlayListener albumMusicListener = new OnAlbumMusicPlayListener() {
        @Override
        public void onAlbumPlay(NewParentSelectedAlbumCardItem item) {
            if (item != null) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                boolean is4GNetwork = DWNetWorkUtils.isMobileNetwork(context);
                if (is4GNetwork) {
                    if (ProviderConfig.isAllowPlayAudioIn4G()) {
                        playAlbum(item);
                    } else {
                        confirmPlayOn4G(item);
                    }
                } else {
                    playAlbum(item);
                }
            }
        }
    };

    /**
     * onMoreClick opens the card's more url only when one exists. onQuizClick always builds the
     * ask-question intent for this baby, starts it when a context exists, and logs only when an
     * item is given.
     */
    private PTParentIdeaMoreHolder.OnIdeaMoreCallback ideaMoreCallback = new PTParentIdeaMoreHolder.OnIdeaMoreCallback() {
        @Override
        public void onMoreClick(ParentIdeaMoreItem item) {
            if (item != null) {
                if (!TextUtils.isEmpty(item.moreUrl)) {
                    trackEvent("Click_More", item.cardLogTrack, null);
                    onQbb6Click(item.moreUrl);
                }
            }
        }

        @Override
        public void onQuizClick(ParentIdeaMoreItem item) {
            Intent intent = IdeaContainerActivity.buildIntentToAddQuestionWithBid(getContext(), null, babyId);
            if (getContext() != null) {
                getContext().startActivity(intent);
            }
            if (item != null) {
                trackEvent("Click_Quiz", item.cardLogTrack, null);
            }
        }
    };

    /**
     * Growth card buttons. Add-record and history open their urls only when they are non-empty;
     * title taps only log which measure was picked.
     */
    private PTParentGrowthHolder.OnGrowthCallback growthCallback = new PTParentGrowthHolder.OnGrowthCallback() {
        @Override
        public void onRecordClick(PTParentGrowthItem item) {
            if (item != null) {
                if (!TextUtils.isEmpty(item.recordUrl)) {
                    onQbb6Click(item.recordUrl);
                    trackEvent("Click_Add", item.logTrackInfoV2, null);
                }
            }
        }

        @Override
        public void onHistoryClick(PTParentGrowthItem item) {
            if (item != null) {
                if (!TextUtils.isEmpty(item.historyUrl)) {
                    onQbb6Click(item.historyUrl);
                    HashMap<String, String> prop = new HashMap<>();
                    prop.put("itemType", "button");
                    prop.put("itemId", "statistics");
                    trackEvent("Click", item.logTrackInfoV2, prop);
                }
            }
        }

        @Override
        public void onTitleClick(PTParentGrowthItem item, int type) {
            if (item != null) {
                HashMap<String, String> prop = new HashMap<>();
                prop.put("itemType", "button");
                // Types 1, 2 and 3 map to weight, height and head_size. Any other type logs the
                // click without an itemId.
                if (type == 2) {
                    prop.put("itemId", "height");
                } else if (type == 3) {
                    prop.put("itemId", "head_size");
                } else if (type == 1) {
                    prop.put("itemId", "weight");
                }
                trackEvent("Click", item.logTrackInfoV2, prop);
            }
        }
    };

    /**
     * Feeding 'more' row buttons: history and add, each a no-op when its url is empty.
     */
    private PTParentFeedMoreHolder.OnFeedMoreCallback feedMoreCallback = new PTParentFeedMoreHolder.OnFeedMoreCallback() {
        @Override
        public void onSeeMoreClick(PTParentFeedingMoreItem item) {
            if (item != null) {
                if (!TextUtils.isEmpty(item.historyUrl)) {
                    onQbb6Click(item.historyUrl);
                    HashMap<String, String> prop = new HashMap<>();
                    prop.put("itemType", "button");
                    prop.put("itemId", "statistics");
                    trackEvent("Click", item.logTrackInfoV2, prop);
                }
            }
        }

        @Override
        public void onAddClick(PTParentFeedingMoreItem item) {
            if (item != null) {
                if (!TextUtils.isEmpty(item.recordUrl)) {
                    onQbb6Click(item.recordUrl);
                    trackEvent("Click_Add", item.logTrackInfoV2, null);
                }
            }
        }
    };

    /**
     * Supplementary food buttons always log first, then open the url when one is given.
     */
    private PTParentSupplementaryFoodHolder.OnBtnClickCallback supplementaryFoodCallback = new PTParentSupplementaryFoodHolder.OnBtnClickCallback() {
        @Override
        public void onClickMore(String qbbUrl, String logInfo) {
            trackEvent("Click_Cale", logInfo, null);
            if (!TextUtils.isEmpty(qbbUrl)) {
                onQbb6Click(qbbUrl);
            }
        }

        @Override
        public void onClickFood(String qbbUrl, int position, String logInfo) {
            trackEvent("Click", logInfo, null);
            if (!TextUtils.isEmpty(qbbUrl)) {
                onQbb6Click(qbbUrl);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the baby id and level that newInstance stored; both default to 0. The video
        // monitor is bound here and unbound in onDestroy.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            babyId = bundle.getLong("baby_id", 0);
            pageLevel = bundle.getInt("pageLevel", 0);
        }
        VideoMonitor.getInstance().bind(this, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a root view that was already inflated. removeRootViewParent detaches it from its
        // old parent first, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.newparent_main_fragment, container, false);
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Wires the views and list listeners. At level 0 the title bar is hidden both here and in
        // setupTitleLayout.
        super.onViewCreated(view, savedInstanceState);
        mAliLog = new AliAnalytics(view);
        initMusicBar();

        titleBar = (TitleBarV1) findViewById(R.id.newparent_titlebar);
        if (pageLevel == 0) {
            IdeaViewUtils.setViewGone(titleBar);
        }
        titleBar.setTitleBarBackgroundColor(ContextCompat.getColor(titleBar.getContext(), R.color.bg_card_item));
        titleBar.setTitleText(R.string.str_new_parent_assist);
        headerImage = (ImageView) findViewById(R.id.lol_img);

        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                openSearch();
            }
        });

        listView = (RecyclerListView) findViewById(R.id.newparent_list);
        emptyView = findViewById(R.id.newparent_empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);
        progressView = findViewById(R.id.newparent_progress);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The item animator is turned off, so the many notifyItemRemoved and notifyItemInserted
        // calls in this class update rows at once, without animation.
        listView.setItemAnimator(null);
        listView.setLayoutManager(layoutManager);

        // Only the vertical delta is passed on; onListScrolled uses it to show or hide the music
        // bar.
        listView.setScrolledListener(new OnScrolledListener() {
            @Override
            public void onIdea() {
            }

            @Override
            public void onScrolled(int i, int i1, int i2) {
                onListScrolled(i1);
            }
        });
        // onBTMore pages the idea feed. onUpMore clears banner logs when the banner row is off
        // screen.
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                requestLoadMore();
            }

            @Override
            public void onUpMore() {
                if (listView == null || layoutManager == null || items == null) {
                    return;
                }
                // Banner logs are cleared when no visible row is the banner card (type
                // 11).
                int startPosition = layoutManager.findFirstVisibleItemPosition();
                int endPosition = layoutManager.findLastVisibleItemPosition();
                boolean contain = false;
                // Visible positions can be -1 when nothing is laid out, so each index is
                // bounds-checked against items.
                for (int i = startPosition; i <= endPosition; i++) {
                    if (i >= 0 && i < items.size()) {
                        BaseItem item = items.get(i);
                        if (item != null && item.itemType == 11) {
                            contain = true;
                            break;
                        }
                    }
                }
                if (!contain && adapter != null) {
                    adapter.clearBannerLog();
                }
            }
        });
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Positions outside the adapter's range are rejected, because a click can arrive
                // for a row that was just removed.
                if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                BaseItem baseItem = adapter.getItem(position);
                handleItemClick(baseItem);
            }
        });
        // 双击回到顶部
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // onDown must return true, or the detector receives no later events of the gesture and
            // never reports a double tap.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on the title bar jumps the list to the top.
                scrollToFirst();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

        });
        // The listener returns the detector's result, so the title bar consumes the touches the
        // detector handles.
        titleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * At most one load-more request at a time. loadMoreRequestId stays non-zero until the matching
     * hot-question-list answer clears it, and the request carries whatever cursor the last feeds
     * list left.
     */
    private void requestLoadMore() {
        if (loadMoreRequestId == 0) {
            loadMoreRequestId = ParentAstMgr.getInstance().requestIdeaLoadMore(babyId, startIndex, listId, startId);
        }
    }

    private void scrollToFirst() {
        if (layoutManager != null) {
            // Jumps without a smooth scroll; scrollToTop does the same.
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the views exist. It tags the page id for logs, lays out the
        // title, shows cached data, requests fresh data and binds the music helper. adapter is
        // nulled so the first build creates a new adapter for the current list view.
        super.onActivityCreated(savedInstanceState);
        pageExtInfo.put("pageitemId", String.valueOf(babyId));
        adapter = null;
        setupTitleLayout();
        loadInitialData();
        bindMusicHelper();
    }

    @Override
    public void onVisible() {
        // Runs each time the page shows. Several steps return early and skip everything after
        // them: a router card target, a requested refresh, an opened preterm guide, or a calendar
        // request still in flight.
        super.onVisible();

        // 从Router定位卡片时，需要刷新整页
        if (locateDirectType == -1) {
            // The router card type is consumed once per baby by resetting it to -1. A target of 0
            // or more starts a fresh request (if none is in flight) with locateRecord set, so the
            // build scrolls to that card.
            locateDirectType = ParentRouterHelper.getInstance().getCardType(babyId);
            ParentRouterHelper.getInstance().setCardType(babyId, -1);
            if (locateDirectType >= 0) {
                if (homeRequestId == 0) {
                    homeRequestId = ParentAstMgr.getInstance().requestParentHome(babyId, pageLevel);
                }
                locateRecord = true;
                return;
            }
        }

        // A refresh is requested only when none is in flight. If one is, resumeRefresh is still
        // cleared below, without a new request.
        if (resumeRefresh && homeRequestId == 0) {
            homeRequestId = ParentAstMgr.getInstance().requestParentHome(babyId, pageLevel);
            resumeRefresh = false;
            return;
        }

        resumeRefresh = false;
        // A parked preterm guide opens only when no floating window is showing. Either way it is
        // dropped, so it is shown at most once.
        if (pendingLaborPage != null) {
            if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                Intent intent = new Intent(getContext(), ParentPretermGuideActivity.class);
                intent.putExtra("extra_labor_page", pendingLaborPage);
                startActivity(intent);
                pendingLaborPage = null;
                return;
            }
            pendingLaborPage = null;
        }
        startRunning();

        if (adapter != null) {
            // The stamp changes at most once per 100 ms, while the banner logs are cleared on
            // every visit.
            if (SystemClock.elapsedRealtime() - lastBannerLogTime > 100) {
                lastBannerLogTime = SystemClock.elapsedRealtime();
            }
            adapter.clearBannerLog();
        }

        // RefreshHelper decides, from the activity, whether stale data should be checked for.
        if (RefreshHelper.needRefresh(getActivity())) {
            refreshIfNeeded();
        }

        // Applies the daily news read mark deferred by the item-status message.
        if (pendingReadUpdate) {
            markDailyNewsRead();
            pendingReadUpdate = false;
        }

        if (calendarDateRefreshPending) {
            refreshCalendarDate(nextStartDate);
            calendarDateRefreshPending = false;
        }

        // The reload window is 30 days either side: 30 × 86,400,000 = 2,592,000,000 ms. For a
        // calendarTime of 5,000,000,000 that gives 2,408,000,000 to 7,592,000,000. While a
        // calendar request is out, onVisible returns here, so the plan request, notification check
        // and music bar update also wait for a later visit.
        if (calendarReloadPending) {
            if (calendarRequesting) return;
            // 上一月～下一月
            long day = 30 * 24 * 60 * 60 * 1000L;
            long start = calendarTime - day;
            long end = calendarTime + day;
            if (start < 0) start = 0;
            calendarRequesting = true;
            ParentAstMgr.getInstance().requestCalendarSchedule(babyId, start, end);
            calendarReloadPending = false;
        }

        if (planRequestPending) {
            // Fetches the plan for the selected day, which is not necessarily today.
            ParentAstMgr.getInstance().requestPlanByDate(babyId, calendarTime);
            planRequestPending = false;
        }

        // 进入页面，不是新孕宝
        PregnantConfig.mIsNewPgntBaby = false;

        // The notification prompt is skipped while a floating window is showing.
        if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
            checkNotification();
        }
        updateMusicBarVisibility();
        showCommunityOverlayIfNeeded();
    }

    private void updateMusicBarVisibility() {
        if (musicBar != null) {
            // Shows the bar while audio is playing or paused and hides it in any other player
            // state.
            if (isMusicActive()) {
                showMusicBar();
            } else {
                hideMusicBar();
            }
        }
    }

    private void showCommunityOverlayIfNeeded() {
        // The global flag is consumed once. The overlay call is posted to the main handler and
        // runs only if the page is still visible then, and only when the parent is
        // ParentPregMainFragment.
        if (IConfig.shouldShowCommunityOverlay) {
            IConfig.shouldShowCommunityOverlay = false;
            final Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof ParentPregMainFragment) {
                LifeApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentVisible()) {
                            ((ParentPregMainFragment) parentFragment).showCommunityOverlay();
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onInVisible() {
        // On hide, stops the banner auto-scroll and reports how many daily news rows are unread,
        // skipping purpose 1 rows. Example: three rows with read 0, one of them purpose 1, report
        // 2.
        super.onInVisible();
        stopRunning();
        if (items != null) {
            int num = 0;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item instanceof ParentingDailyNewsListItem) {
                    ParentingDailyNewsListItem newsItem = (ParentingDailyNewsListItem) item;
                    if (newsItem.read == 0 && newsItem.purpose != 1) {
                        num++;
                    }
                }
            }
            ParentAstMgr instance = ParentAstMgr.getInstance();
            instance.updatePoint(babyId, num);
        }
        VideoConfig.autoSync = true;
    }

    /**
     * Stops only the banner's auto-scroll; does nothing until setAdBannerView has been called.
     */
    public void stopRunning() {
        if (adBannerView != null) {
            adBannerView.stopAutoScroll();
        }
    }

    /**
     * Starts only the banner's auto-scroll; does nothing until setAdBannerView has been called.
     */
    public void startRunning() {
        if (adBannerView != null) {
            adBannerView.startAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: the overlay is destroyed, the adapter is removed from the list before
        // being detached, then the music helper and bar are released and the video monitor
        // unbound.
        super.onDestroy();
        if (optOverlay != null) {
            optOverlay.onDestroy();
            optOverlay = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.detach();
            adapter = null;
        }
        BBMusicHelper.unBindHelper(this);
        if (musicBar != null) {
            musicBar.onDestroy();
        }
        VideoMonitor.getInstance().unbind(this);

    }

    private void refreshIfNeeded() {
        boolean needRefresh = false;
        // A refresh is due when the baby item changed or counts exist, or otherwise when the
        // cached homepage for this baby has expired. Only level 0 requests, and only with none in
        // flight, but the unread count is cleared whenever a refresh was due.
        if (ParentUtils.isNewParentBabyItemUpdated() || ParentUtils.hasNewParentCount()) {
            needRefresh = true;
        }
        if (!needRefresh) {
            needRefresh = DWApiCacheConfig.isCacheExpired("/parenting/pt/homepage/get/v2", babyId, 1);
        }
        if (homeRequestId == 0) {
            ParentAstMgr instance = ParentAstMgr.getInstance();
            if (needRefresh && pageLevel == 0) {
                homeRequestId = instance.requestParentHome(babyId, pageLevel);
            }
        }
        if (needRefresh) {
            clearUnreadCount();
        }
    }

    /**
     * Updates the first head row (type 2) with a task summary computed from the whole list, then
     * refreshes that row. It is called both while building, when the adapter may still be null,
     * and after plan updates.
     */
    private void updateHeadTaskText(List<BaseItem> items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem one = items.get(i);
            if (one == null || one.itemType != 2) {
                continue;
            }
            NewParentHeadItem headItem = (NewParentHeadItem) one;
            headItem.updateTaskStr(getContext(), items, babyData);
            if (adapter != null) {
                adapter.notifyItemChanged(i);
            }
            break;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Registers named message listeners. Most filter by baby id and by success before touching
        // the list; the homepage and load-more handlers also match request ids.
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/preterm/labor/evaluation/quiz/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Preterm quiz completion for this baby reloads the page behind the loading view.
                // The new request id replaces any in-flight one, so the older answer is then
                // ignored.
                if (!isMessageOK(msg)) {
                    return;
                }
                Bundle bd = msg.getData();
                long bid = bd != null ? bd.getLong("alarm_baby_id") : 0;
                if (bid != babyId) {
                    return;
                }
                showLoading(true);
                homeRequestId = ParentAstMgr.getInstance().requestParentHome(babyId, pageLevel);
            }
        });
        //接收下载弹窗文件的消息
        this.registerMessageReceiver("msg_overlay_download", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only message code 1002 carrying an OptAdOverlay is considered, and the overlay's
                // own bid must be set and equal this baby.
                if (msg == null || msg.what != 1002) {
                    return;
                }
                if (!(msg.obj instanceof OptAdOverlay)) {
                    return;
                }
                OptAdOverlay object = (OptAdOverlay) msg.obj;
                if (object.getBid() == null || object.getBid() != babyId) {
                    return;
                }
                showOptOverlay(object);
            }
        });
        this.registerMessageReceiver("/remind/unread_count/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Unread count updates are cleared at once while the page is visible.
                if (!isMessageOK(msg) || !isFragmentVisible()) {
                    return;
                }
                clearUnreadCount();
            }
        });
        this.registerMessageReceiver("BABY_DATA_UPDATE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // msg.obj must hold a Long. Only the top-level page reloads for this baby, and
                // only when no request is in flight.
                long id = (Long) msg.obj;
                if (id <= 0) {
                    return;
                }
                if (babyId != id) {
                    return;
                }
                if (pageLevel != 0) {
                    return;
                }
                if (homeRequestId == 0) {
                    homeRequestId = ParentAstMgr.getInstance().requestParentHome(babyId, pageLevel);
                }
            }
        });

        this.registerMessageReceiver("/parenting/pt/homepage/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Homepage answer. After the request id matches, the response is taken from the
                // manager's cache for this level, falling back to msg.obj only on success.
                Bundle bd = msg.getData();
                int id = bd.getInt("requestId", 0);
                if (id != homeRequestId) {
                    return;
                }
                // Marks the request finished; an answer with id 0 leaves homeRequestId at 0.
                if (id != 0) {
                    homeRequestId = 0;
                }
                showLoading(false);
                ParentAstMgr instance = ParentAstMgr.getInstance();
                PtHomepageRes res;
                if (pageLevel == 0) {
                    res = instance.getPtHomepageRes();
                } else {
                    res = instance.getPtHomepageSecond(babyId);
                }
                if (res == null && isMessageOK(msg)) {
                    // a type answer that lands between this answer and this message drops the kept copy
                    res = (PtHomepageRes) msg.obj;
                }
                // A response whose baby id is missing or differs from this page's is treated as
                // missing, so one baby's data never fills another's page.
                if (res != null) {
                    BabyData bbabyData = res.getBabyData();
                    if (bbabyData == null || bbabyData.getBID() == null || bbabyData.getBID() != babyId) {
                        res = null;
                    }
                }
                if (res == null) {
                    showEmptyState(true, false);
                } else {
                    BabyData bbabyData = res.getBabyData();
                    if (bbabyData == null || bbabyData.getBID() == null
                            || bbabyData.getBID() != babyId) {
                        showEmptyState(true, false);
                    } else {
                        ParentUtils.addBaby(bbabyData);
                        // A failed message can still show cached data; handleHomeRes treats it as
                        // cache, so no preterm guide is opened from it.
                        boolean fromCached = !isMessageOK(msg);
                        handleHomeRes(res, fromCached);
                    }
                }

                // Error handling runs after any cached data was shown. 26010 shows the error text,
                // 7002 asks the manager for the parenting type again, and otherwise, with nothing
                // to show, the empty view is forced to update.
                if (!isMessageOK(msg)) {
                    if (msg.arg1 == 26010) {
                        showEmptyStateWithText(true, false, true,
                                BaseFragment.getErrorInfo(msg));
                    } else if (msg.arg1 == 7002) {
                        instance.requestParentingNewParentType(true);
                    } else if (null == res) {
                        showEmptyState(true, true);
                    }
                }
            }
        });

        this.registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The -1 defaults match no row, so a message without data changes nothing.
                long qid = -1, aid = -1;
                int status = -1;
                if (msg.getData() != null) {
                    Bundle bd = msg.getData();
                    qid = bd.getLong("key_qid", -1);
                    aid = bd.getLong("key_aid", -1);
                    status = bd.getInt("key_like_status", -1);
                }
                updateAnswerLike(qid, aid, status);
            }
        });
        this.registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden on every answer; on success the count grows by one.
                // getCommentNum gives -1 for an unknown answer, but updateCommentNum then also
                // finds no row, so nothing changes.
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                long qid, aid = -1;
                if (null != bundle) {
                    qid = bundle.getLong("key_qid", -1);
                    aid = bundle.getLong("key_aid", -1);
                }
                if (isMessageOK(msg)) {
                    updateCommentNum(aid, getCommentNum(aid) + 1);
                }
            }
        });

        this.registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // A reply counts toward the answer's comment total, so a successful reply adds
                // one.
                long aid = bundle.getLong("key_aid", 0);
                if (isMessageOK(msg)) {
                    if (aid > 0) {
                        updateCommentNum(aid, getCommentNum(aid) + 1);
                    }
                }
            }
        });

        this.registerMessageReceiver("/idea/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                int replyNum = bundle.getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    if (aid > 0) {
                        // Deleting a comment also removes its replies: new count = old − 1 −
                        // replyNum, floored at 0. Example: 10 with 3 replies gives 6, and 2 with 5
                        // replies gives 0.
                        int num = getCommentNum(aid) - 1 - replyNum;
                        if (num < 0) {
                            num = 0;
                        }
                        updateCommentNum(aid, num);
                    }
                }
            }
        });

        this.registerMessageReceiver("/idea/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                int replyNum = bundle.getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    if (aid > 0) {
                        // Same count rule as the comment delete above.
                        int num = getCommentNum(aid) - 1 - replyNum;
                        if (num < 0) {
                            num = 0;
                        }
                        updateCommentNum(aid, num);
                    }
                }
            }
        });

        this.registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                // Reply deletes subtract one without a floor and without a success check; an
                // unknown aid leaves the list alone.
                if (aid > 0) {
                    updateCommentNum(aid, getCommentNum(aid) - 1);
                }
            }
        });

        this.registerMessageReceiver("/idea/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                // Same as the reply delete above.
                if (aid > 0) {
                    updateCommentNum(aid, getCommentNum(aid) - 1);
                }
            }
        });

        this.registerMessageReceiver("/idea/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long qid, aid;
                Bundle bundle = msg.getData();
                if (null != bundle) {
                    aid = bundle.getLong("key_aid", 0);
                    qid = bundle.getLong("key_qid", 0);

                    // On success, removes the answer from the question row that has both ids.
                    if (isMessageOK(msg)) {
                        clearQuestionAnswer(qid, aid);
                    }
                }
            }
        });

        this.registerMessageReceiver("/parenting/pt/card/item/status/changed", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    // Only records the id; the row is updated on the next onVisible.
                    final long dnId = msg.getData().getLong("itemId", 0);
                    pendingReadUpdate = true;
                    pendingReadId = dnId;
                }
            }
        });

        this.registerMessageReceiver("/parenting/pt/interaction/task/plan/date/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Schedule answer: the in-flight flag is cleared even on failure, then the
                // calendar row receives the schedule.
                calendarRequesting = false;
                if (isMessageOK(msg)) {
                    PtInteractionTaskScheduleRes res = (PtInteractionTaskScheduleRes) msg.obj;
                    if (res != null) {
                        updateTaskSchedule(res.getSchedule());
                    }
                }
            }
        });

        this.registerMessageReceiver("/parenting/pt/interaction/task/plan/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Plan answer: the in-flight flag is cleared here too. Success with a body
                // rebuilds the task rows; a missing body or a failure inserts an empty row
                // instead.
                calendarRequesting = false;
                if (isMessageOK(msg)) {
                    PtInteractionTaskPlanRes res = (PtInteractionTaskPlanRes) msg.obj;
                    if (res != null) {
                        updateTaskPlanList(res.getPlan(), false);
                    } else {
                        updateTaskPlanList((PtInteractionTaskPlan) null, true);
                    }
                } else {
                    updateTaskPlanList((PtInteractionTaskPlan) null, true);
                }
            }
        });

        this.registerMessageReceiver("/parenting/pt/interaction/task/plan/add/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A new plan marks the calendar, the plan and the selected date for reload on the
                // next onVisible, and keeps the next start date for refreshCalendarDate.
                if (isMessageOK(msg)) {
                    calendarReloadPending = true;
                    planRequestPending = true;
                    calendarDateRefreshPending = true;
                    if (isMessageOK(msg)) {
                        PtInteractionTaskSinglePlanRes res = (PtInteractionTaskSinglePlanRes) msg.obj;
                        if (res != null) {
                            nextStartDate = res.getNextStartTime();
                        }
                    }
                }
            }
        });

        this.registerMessageReceiver("/parenting/pt/interaction/task/record/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Marking a task done only needs the plan reloaded.
                if (isMessageOK(msg)) {
                    planRequestPending = true;
                }
            }
        });

        this.registerMessageReceiver("/parenting/pt/interaction/task/record/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Resetting a task only needs the plan reloaded.
                if (isMessageOK(msg)) {
                    planRequestPending = true;
                }
            }
        });

        this.registerMessageReceiver("refresh_parent_growth_tip", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // msg.obj must hold a Long. The first uncompleted record row with cardContentType
                // null or 39 is marked completed and refreshed, the cached record card is updated,
                // and the search stops after that one row.
                long requestBid = (Long) msg.obj;
                if (items == null || babyId != requestBid) {
                    return;
                }
                for (int i = 0; i < items.size(); i++) {
                    BaseItem one = items.get(i);
                    if (one instanceof NewParentRecordItem) {
                        NewParentRecordItem recordItem = (NewParentRecordItem) one;
                        if ((recordItem.cardContentType == null
                                || recordItem.cardContentType == 39) && recordItem.completed != 1) {
                            recordItem.completed = 1;
                            if (adapter != null) {
                                adapter.notifyItemChanged(i);
                            }
                            ParentAstMgr instance = ParentAstMgr.getInstance();
                            if (instance != null) {
                                instance.updateRecordCard(babyId, pageLevel == 0);
                            }
                            return;
                        }
                    }
                }

            }
        });
        this.registerMessageReceiver("refresh_parent_record_tip", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Same handling as the growth tip above, for cardContentType null or 43.
                if (items == null) {
                    return;
                }
                for (int i = 0; i < items.size(); i++) {
                    BaseItem one = items.get(i);
                    if (one instanceof NewParentRecordItem) {
                        NewParentRecordItem recordItem = (NewParentRecordItem) one;
                        if ((recordItem.cardContentType == null
                                || recordItem.cardContentType == 43) && recordItem.completed != 1) {
                            recordItem.completed = 1;
                            if (adapter != null) {
                                adapter.notifyItemChanged(i);
                            }
                            ParentAstMgr instance = ParentAstMgr.getInstance();
                            if (instance != null) {
                                instance.updateRecordCard(babyId, pageLevel == 0);
                            }
                            return;
                        }
                    }
                }

            }
        });
        this.registerMessageReceiver("/idea/pearenting/hot/question/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int id = bd != null ? bd.getInt("requestId", 0) : 0;
                // Load-more answer: it is ignored unless it matches the outstanding id, which is
                // then cleared. On success the cursor and user cache are updated. On failure no
                // rows are added, but appendIdeaItems still closes the list with the end rows,
                // since more stays false.
                if (loadMoreRequestId == 0 || loadMoreRequestId != id) {
                    return;
                }
                loadMoreRequestId = 0;
                List<MItemData> itemList = null;
                boolean more = false;
                if (isMessageOK(msg)) {
                    FeedsListRes res = (FeedsListRes) msg.obj;
                    if (res != null) {
                        FeedsList result = res.getFeedsList();
                        if (result != null) {
                            itemList = result.getList();
                            startIndex = result.getStartIndex();
                            startId = result.getStartId();
                            listId = result.getListId();

                            if (result.getLoadMore() != null) {
                                more = result.getLoadMore();
                            }
                            if (userCacheHelper != null) {
                                userCacheHelper.addUserCache(result.getUserList());
                            }
                        }
                    }
                }
                appendIdeaItems(items, itemList, more, true);
            }
        });

        this.registerMessageReceiver("task_show_calendar_overlay", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Both reloads run on the next onVisible.
                calendarReloadPending = true;
                planRequestPending = true;
            }
        });

        this.registerMessageReceiver("msg_growth_add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Growth change for this baby: msg.obj is unparceled into GrowthData, and only the
                // first growth row applies the change and is refreshed.
                GrowthData data = ParcelUtils.generateParcelable((Parcelable) msg.obj, GrowthData.CREATOR);
                if (data == null || data.getBid() == null || data.getBid() != babyId ||
                        adapter == null || items == null || items.isEmpty()) {
                    return;
                }

                for (int i = 0; i < items.size(); i++) {
                    BaseItem one = items.get(i);
                    if (one instanceof PTParentGrowthItem) {
                        PTParentGrowthItem growthItem = (PTParentGrowthItem) one;
                        growthItem.updateGrowthDataAdd(data);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });

        this.registerMessageReceiver("msg_growth_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Same handling as the growth add, applying an update.
                GrowthData data = ParcelUtils.generateParcelable((Parcelable) msg.obj, GrowthData.CREATOR);
                if (data == null || data.getBid() == null || data.getBid() != babyId ||
                        adapter == null || items == null || items.isEmpty()) {
                    return;
                }

                for (int i = 0; i < items.size(); i++) {
                    BaseItem one = items.get(i);
                    if (one instanceof PTParentGrowthItem) {
                        PTParentGrowthItem growthItem = (PTParentGrowthItem) one;
                        growthItem.updateGrowthDataUpdate(data);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });

        this.registerMessageReceiver("msg_growth_delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Same handling as the growth add, applying a delete.
                GrowthData data = ParcelUtils.generateParcelable((Parcelable) msg.obj, GrowthData.CREATOR);
                if (data == null || data.getBid() == null || data.getBid() != babyId ||
                        adapter == null || items == null || items.isEmpty()) {
                    return;
                }

                for (int i = 0; i < items.size(); i++) {
                    BaseItem one = items.get(i);
                    if (one instanceof PTParentGrowthItem) {
                        PTParentGrowthItem growthItem = (PTParentGrowthItem) one;
                        growthItem.updateGrowthDataDelete(data);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });

        this.registerMessageReceiver("msg_refresh_by_record", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                Bundle bd = (Bundle) msg.obj;
                if (bd == null) {
                    return;
                }
                // Record change for this baby: a refresh is requested for the next onVisible with
                // target card type 50. If a type 35 row is already in the list, locateRecord is
                // cleared so the reload does not scroll.
                long requestBid = bd.getLong("alarm_baby_id");
                if (babyId == requestBid) {
                    // 刷新
                    resumeRefresh = true;
                    locateRecord = true;
                    locateDirectType = 50;

                    if (items == null || items.isEmpty()) {
                        return;
                    }
                    for (BaseItem one : items) {
                        if (one != null && one.itemType == 35) {
                            locateRecord = false;
                            break;
                        }
                    }
                }
            }
        });

        this.registerMessageReceiver("vaccine_refresh_home", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // See handleVaccineRefresh.
                handleVaccineRefresh(msg);
            }
        });

        this.registerMessageReceiver("refresh_parent_home", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // msg.obj must be a map whose bid value is a String. This page reloads when that
                // bid matches and no request is in flight.
                if (!(msg.obj instanceof HashMap<?, ?>)) {
                    return;
                }
                Object obj = ((HashMap<?, ?>) msg.obj).get("bid");
                if (!(obj instanceof String)) {
                    return;
                }
                String bidStr = (String) obj;
                if (babyId == V.tl(bidStr) && homeRequestId == 0) {
                    homeRequestId = ParentAstMgr.getInstance().requestParentHome(babyId, pageLevel);
                }
            }
        });

    }

    /**
     * A force flag reloads at once. Otherwise a reload happens only if the item id appears in the
     * first vaccine row's record id list. An item id of 0 or less, an empty id list on that row,
     * or no rows at all ends it without a reload.
     */
    private void handleVaccineRefresh(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            long bid = data.getLong("bid", 0);
            long itemId = data.getLong("itemId", 0);
            boolean forceRefresh = data.getBoolean("extra_force_refresh", false);
            if (bid != babyId) {
                return;
            }
            if (forceRefresh) {
                if (homeRequestId == 0) {
                    homeRequestId = ParentAstMgr.getInstance().requestParentHome(babyId, pageLevel);
                }
                return;
            }
            if (ArrayUtils.isNotEmpty(items)) {
                if (itemId <= 0) {
                    return;
                }
                boolean contain = false;
                for (BaseItem one : items) {
                    if (one instanceof NewParentVaccineItem) {
                        NewParentVaccineItem vaccineItem = (NewParentVaccineItem) one;
                        if (ArrayUtils.isEmpty(vaccineItem.vacRecordIdList)) {
                            return;
                        }
                        for (Long id : vaccineItem.vacRecordIdList) {
                            if (itemId == V.tl(id)) {
                                contain = true;
                                break;
                            }
                        }
                        break;
                    }
                }
                if (contain && homeRequestId == 0) {
                    homeRequestId = ParentAstMgr.getInstance().requestParentHome(babyId, pageLevel);
                }
            }
        }
    }

    /**
     * Shows a message-delivered overlay only after a chain of checks: visible page, matching baby,
     * no community overlay pending, no floating window showing, inside the configured time, and at
     * level 0 the selected home tab. Most rejections are logged with their own code; the
     * community-overlay check and the activity and content view checks return silently.
     */
    private void showOptOverlay(OptAdOverlay optAdOverlay) {
        if (optAdOverlay == null) {
            return;
        }
        long aid = V.toLong(optAdOverlay.getAid());
        if (!isFragmentVisible()) {
            BTBaseOverlayLogHelper.logOverlayError("Parent_Overlay", optAdOverlay.getLogTrackInfo(),
                    "10", babyId, aid);
            return;
        }
        Long bid = optAdOverlay.getBid();
        if (bid != null && bid != babyId) {
            BTBaseOverlayLogHelper.logOverlayError("Parent_Overlay", optAdOverlay.getLogTrackInfo(),
                    "9", babyId, aid);
            return;
        }
        //如果即将显示社区浮层，不显示视窗浮层
        if (IConfig.shouldShowCommunityOverlay) {
            return;
        }
        //有浮层显示中
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
            BTBaseOverlayLogHelper.logOverlayError("Parent_Overlay", optAdOverlay.getLogTrackInfo(),
                    "2", babyId, aid);
            return;
        }
        //弹窗浮层是否在配置时间内
        if (!ConfigSp.getInstance().isOverlayInShowTime()) {
            BTBaseOverlayLogHelper.logOverlayError("Parent_Overlay", optAdOverlay.getLogTrackInfo(),
                    "3", babyId, aid);
            return;
        }
        if (pageLevel == 0) {
            if (!isHomeTabSelected() || !isFragmentVisible()) {
                //不在前端，不显示
                BTBaseOverlayLogHelper.logOverlayError("Parent_Overlay", optAdOverlay.getLogTrackInfo(),
                        "5", babyId, aid);
                return;
            }
        }
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The overlay view is created once and reattached each time. It is removed first if
        // already a child, because addView throws for a view that still has a parent.
        if (optOverlay == null) {
            optOverlay = new ParentPgntOptOverlay(activity, null);
            optOverlay.setOverlayPageName("Parent_Overlay");
        }
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        if (contentView.indexOfChild(optOverlay) != -1) {
            contentView.removeView(optOverlay);
        }
        try {
            if (optOverlay != null) {
                // Added full size (-1 is MATCH_PARENT) but gone and brought to the front; the
                // floating window helper decides when it becomes visible.
                contentView.addView(optOverlay, new FrameLayout.LayoutParams(-1, -1));
                DWViewUtils.setViewGone(optOverlay);
                optOverlay.bringToFront();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The content view's current size is passed as the area the overlay may use.
        int useableWidth = contentView.getWidth();
        int useableHeight = contentView.getHeight();
        optOverlay.setListener(this);
        optOverlay.setOverlay(optAdOverlay);
        optOverlay.setPageName(getPageNameWithId());
        optOverlay.setUseableWidth(useableWidth);
        optOverlay.setUseableHeight(useableHeight);
        optOverlay.setIsReal(false);

        IFloatingWindowPathListener pathListener = FloatingWindowPathHelper.getFloatingWindowPathListener(getActivity());
        String path = pathListener != null ? pathListener.getPageWithIdPath() : null;
        BTFloatingWindowHelper.singleton().showFloatingWindow(getActivity(), optOverlay, pathListener, path);
    }

    /**
     * Moves the calendar to a new date after a plan was added. The date is converted to millis
     * with getCustomTimeInMillis and zero fields, and an unchanged value does nothing.
     * calendarTime is read back from the row after the update, so the row's own choice wins.
     */
    private void refreshCalendarDate(Date date) {
        if (date == null) {
            return;
        }
        long target = ConfigDateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0);
        if (target == calendarTime) {
            return;
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        BaseItem calendar = null;
        for (int i = 0; i < items.size(); i++) {
            BaseItem one = items.get(i);
            if (one == null) {
                continue;
            }
            if (one.itemType == 20) {
                calendar = one;
                break;
            }
        }
        if (calendar == null) {
            return;
        }
        NewParentTaskCalendarItem calendarItem = (NewParentTaskCalendarItem) calendar;
        calendarItem.updateSelectedTime(target);
        calendarTime = calendarItem.selectTime;
        int index = items.indexOf(calendar);
        if (index < 0) {
            return;
        }
        // Only a bound holder is scrolled to center; an off-screen row just keeps the new
        // selection.
        RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(index);
        if (holder instanceof NewParentTaskCalendarHolder) {
            ((NewParentTaskCalendarHolder) holder).scrollToCenter();
        }
    }

    private void checkNotification() {
        int from = DWNotificationDialog.getFrom();
        // Passes 4 when the notification prompt came from a new question and 1 otherwise.
        if (from == DWNotificationDialog.FROM_NEW_QUESTION) {
            ParentUtils.checkNotification(getContext(), getPageNameWithId(), 4);
        } else {
            ParentUtils.checkNotification(getContext(), getPageNameWithId(), 1);
        }
    }

    private void clearUnreadCount() {
        // Needs the main tab delegate; without it nothing is stored. It copies the cloud time to
        // the local time, zeroes the unread count and clears the tab badge.
        if (getMainTabDelegate() != null) {
            ParentSp.getInstance().setNewParentBabyItemLocalTime(ParentSp.getInstance().getNewParentBabyItemCloudTime());
            ParentSp.getInstance().setParentBabyUnreadCount(0);
            getMainTabDelegate().setParentCount(false);
        }
    }

    /**
     * Replaces the task rows under the calendar with the given plan. When the list is empty
     * nothing happens and the calendar row is not updated.
     */
    private void updateTaskPlanList(PtInteractionTaskPlan plan, boolean empty) {
        if (ArrayUtils.isEmpty(items)) {
            return;
        }
        updateTaskPlanCalendar(plan);

        int index = -1;
        int pos = -1;
        // Walks backward, so removing a row does not shift rows still to be visited. Rows of type
        // 21 or 22 are removed, and pos keeps the calendar row's index, which sits above them and
        // so stays valid. Example: calendar at 10 and tasks at 11 and 12: both go, and pos is 10.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem baseItem = items.get(i);
            if (BaseItem.isAnyType(baseItem, 21, 22)) {
                index = i;
            } else {
                index = -1;
            }
            if (baseItem.itemType == 20) {
                pos = i;
            }
            // remove
            if (index != -1) {
                items.remove(index);
                if (adapter != null) {
                    adapter.notifyItemRemoved(index);
                }
            }
        }
        // With empty set, the empty item goes at pos + 1 when a calendar was found. A plan with no
        // tasks shows its content and schedule status in the empty item, but only when a calendar
        // was found.
        if (empty && pos != -1) {
            index = pos + 1;
            NewParentTaskEmptyItem emptyItem = new NewParentTaskEmptyItem(22,
                    false, null, 0);
            items.add(index, emptyItem);
            if (adapter != null) {
                adapter.notifyItemInserted(index);
            }
        } else if ((plan == null || ArrayUtils.isEmpty(plan.getTasks()))) {
            if (pos != -1) {
                index = pos + 1;
                String desc = null;
                int status = 0;
                if (plan != null) {
                    desc = plan.getContent();
                    if (plan.getScheduleStatus() != null) {
                        status = plan.getScheduleStatus();
                    }
                }
                NewParentTaskEmptyItem emptyItem = new NewParentTaskEmptyItem(22,
                        false, desc, status);
                items.add(index, emptyItem);
                if (adapter != null) {
                    adapter.notifyItemInserted(index);
                }
            }
        } else {
            // Inserts each task after the calendar in order, and the last one gets a bottom line.
            // Example: pos 10 and three tasks fill 11, 12 and 13.
            if (pos != -1) {
                index = pos;
                List<PtPlanTaskSimple> tasks = plan.getTasks();
                for (PtPlanTaskSimple one : tasks) {
                    index += 1;
                    NewParentTaskPlanItem taskPlanItem = new NewParentTaskPlanItem(21, one,
                            plan.getPlanTime());
                    if (tasks.indexOf(one) == tasks.size() - 1) {
                        taskPlanItem.setShowBottom(true);
                    }
                    items.add(index, taskPlanItem);
                    if (adapter != null) {
                        adapter.notifyItemInserted(index);
                    }
                }
            }
        }
        // Only today's plan changes the head text, the task point and the cached task card.
        if (calendarTime == todayTime) {
            updateHeadTaskText(items);
            updateTaskPoint();
            ParentAstMgr instance = ParentAstMgr.getInstance();
            instance.updateTaskCardInCache(plan, babyId, pageLevel == 0);
        }
    }

    /**
     * 统计任务完成情况并更新
     */
    private void updateTaskPoint() {
        // Counts the task rows; status 1 counts as done. Example: three rows with one done give
        // PointItem(2, 3).
        if (items == null) {
            return;
        }
        int allCount = 0, undoCount = 0;
        for (int i = 0; i < items.size(); i++) {
            BaseItem baseItem = items.get(i);
            if (baseItem instanceof NewParentTaskPlanItem) {
                NewParentTaskPlanItem taskPlanItem = (NewParentTaskPlanItem) baseItem;
                if (taskPlanItem.status != 1) {
                    undoCount++;
                }
                allCount++;
            }
        }
        PointItem point = new PointItem(undoCount, allCount);
        ParentAstMgr.getInstance().updateTask(babyId, point);
    }

    /**
     * Hands a new schedule to the calendar row and redraws it if its holder is bound; no adapter
     * notify is sent otherwise.
     */
    private void updateTaskSchedule(PtInteractionTaskSchedule schedule) {
        if (schedule == null) {
            return;
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        BaseItem calendar = null;
        for (int i = 0; i < items.size(); i++) {
            BaseItem one = items.get(i);
            if (one == null) {
                continue;
            }
            if (one.itemType == 20) {
                calendar = one;
                break;
            }
        }
        if (calendar == null) {
            return;
        }
        NewParentTaskCalendarItem calendarItem = (NewParentTaskCalendarItem) calendar;
        calendarItem.updateSchedule(schedule);
        int index = items.indexOf(calendar);
        if (index < 0) {
            return;
        }
        RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(index);
        if (holder instanceof NewParentTaskCalendarHolder) {
            ((NewParentTaskCalendarHolder) holder).notifyCalendar();
        }
    }

    /**
     * Copies the done state from the plan into the calendar row. selectTime is set to calendarTime
     * first, so the row matches the day the plan was asked for. Unlike updateTaskSchedule, an
     * unbound row is refreshed through notifyItemChanged.
     */
    private void updateTaskPlanCalendar(PtInteractionTaskPlan plan) {
        if (plan == null) {
            return;
        }
        if (plan.getHasDone() == null) {
            // 若没有返回该字段，则为当前没有打卡
            plan.setHasDone(false);
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        BaseItem calendar = null;
        for (int i = 0; i < items.size(); i++) {
            BaseItem one = items.get(i);
            if (one == null) {
                continue;
            }
            if (one.itemType == 20) {
                calendar = one;
                break;
            }
        }
        if (calendar == null) {
            return;
        }
        NewParentTaskCalendarItem calendarItem = (NewParentTaskCalendarItem) calendar;
        calendarItem.selectTime = calendarTime;
        calendarItem.updateDoneByPlan(plan);
        int index = items.indexOf(calendar);
        if (index < 0) {
            return;
        }
        RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(index);
        if (holder == null) {
            if (adapter != null) {
                adapter.notifyItemChanged(index);
            }
            return;
        }
        if (holder instanceof NewParentTaskCalendarHolder) {
            ((NewParentTaskCalendarHolder) holder).notifyCalendar();
        }
    }

    private void onListScrolled(int dy) {
        if (layoutManager == null || listView == null) {
            return;
        }
        // A dy of -10 or less shows the bar unless the last visible row is an album row; a dy of
        // 10 or more hides it; anything in between leaves it as it is.
        if (dy <= -10) { //down
            if (!showTaskPrevAllowed()) {
                showMusicBar();
            }
        } else if (dy >= 10) { //up
            hideMusicBar();
        }
    }

    private void closeAd(AdBaseItem item) {
        // The builders check this close list, so a closed ad stays out of later builds.
        AdCloseHelper.getInstance().addAdToCloseList(item);
    }

    /**
     * Removes the answer from the first question row (type 8) with the same qid and aid, then
     * refreshes that row.
     */
    private void clearQuestionAnswer(long qid, long aid) {
        int index = -1;
        boolean find = false;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 8) {
                    ParentingQuestionItem questionItem = (ParentingQuestionItem) item;
                    if (questionItem.qid == qid && questionItem.aid == aid) {
                        index = i;
                        questionItem.removeAnswer();
                        find = true;
                        break;
                    }
                }
            }
        }
        if (find) {
            if (adapter != null) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Updates the like state on the matching question's answer. The item is changed on the calling
     * thread, but when that is not the main thread the adapter notify is posted to the main
     * handler, since view updates must run there.
     */
    private void updateAnswerLike(long qid, long aid, int likeStatus) {
        int itemIndex = -1;
        boolean find = false;
        if (items != null) {
            for (final BaseItem item : items) {
                if (item instanceof ParentingQuestionItem) {
                    ParentingQuestionItem questionItem = (ParentingQuestionItem) item;
                    if (questionItem.aid == aid && questionItem.qid == qid) {
                        NewParentAnswerItem answerItem = questionItem.answerItem;
                        if (answerItem != null) {
                            answerItem.updateAnswerLikeStatus(likeStatus);
                            itemIndex = items.indexOf(item);
                            find = true;
                            break;
                        }
                    }
                }
            }
        }
        if (find) {
            if (itemIndex >= 0) {
                if (DWUtils.isMainThread()) {
                    if (adapter != null) {
                        adapter.notifyItemChanged(itemIndex);
                    }
                } else {
                    final int index = itemIndex;
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyItemChanged(index);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the comment count on the first question row with this answer id that has an answer. The
     * notify follows the same thread rule as updateAnswerLike.
     */
    private void updateCommentNum(long aid, int num) {
        int index = -1;
        boolean find = false;
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof ParentingQuestionItem) {
                    ParentingQuestionItem questionItem = (ParentingQuestionItem) item;
                    if (questionItem.aid == aid) {
                        if (questionItem.answerItem != null) {
                            questionItem.answerItem.commentNum = num;
                            index = items.indexOf(item);
                            find = true;
                            break;
                        }
                    }
                }
            }
        }
        if (find) {
            if (index >= 0) {
                if (DWUtils.isMainThread()) {
                    if (adapter != null) {
                        adapter.notifyItemChanged(index);
                    }
                } else {
                    final int itemIndex = index;
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyItemChanged(itemIndex);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Count for the first question row with this answer id that has an answer, or -1 when there is
     * none.
     */
    private int getCommentNum(long aid) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof ParentingQuestionItem) {
                    ParentingQuestionItem questionItem = (ParentingQuestionItem) item;
                    if (questionItem.aid == aid) {
                        if (questionItem.answerItem != null) {
                            return questionItem.answerItem.commentNum;
                        }
                    }
                }
            }
        }
        return -1;
    }

    private void loadInitialData() {
        // Consumes any router card target and shows the cached homepage for this level if it
        // belongs to this baby. With a target, the cache is ignored so the scroll is made on the
        // fresh list. A fresh request is always sent at the end.
        locateDirectType = ParentRouterHelper.getInstance().getCardType(babyId);
        ParentRouterHelper.getInstance().setCardType(babyId, -1);
        ParentAstMgr instance = ParentAstMgr.getInstance();
        PtHomepageRes res;
        if (pageLevel == 1) {
            res = instance.getPtHomepageSecond(babyId);
        } else {
            res = instance.getPtHomepageRes();
        }
        if (locateDirectType >= 0) {
            res = null;
            locateRecord = true;
        }

        ParentSp.getInstance().setBabyFoodOverlay(true);
        if (res == null) {
            showLoading(true);
        } else {
            BabyData babyData = res.getBabyData();
            if (babyData == null || babyData.getBID() == null || babyData.getBID() != babyId) {
                showLoading(true);
            } else {
                showLoading(false);
                handleHomeRes(res, true);
            }
        }
        homeRequestId = instance.requestParentHome(babyId, pageLevel);
    }

    private void handleHomeRes(PtHomepageRes res, boolean fromCache) {
        // Baby and relative are stored first because the builders read them. aggregateCards is
        // reset before rendering, so 'more' rows can only match cards from this build.
        this.babyData = res.getBabyData();
        this.relative = res.getRelative();
        List<ParentingCard> cards = res.getCardList();

        // The preterm guide only comes from fresh data. If the page is hidden, it is parked in
        // pendingLaborPage, which onVisible picks up. Otherwise the loading view covers the
        // activity transition for 500 ms.
        if (res.getPretermLaborPage() != null && !fromCache) {
            if (!isFragmentVisible()) {
                pendingLaborPage = res.getPretermLaborPage();
            } else {
                if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                    showLoading(true);
                    Intent intent = new Intent(getContext(), ParentPretermGuideActivity.class);
                    intent.putExtra("extra_labor_page", res.getPretermLaborPage());
                    if (getActivity() != null) {
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.fake_anim, R.anim.alpha_out_300ms);
                    }
                    LifeApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false);
                        }
                    }, 500);
                }
            }
        }

        if (aggregateCards == null) {
            aggregateCards = new ArrayList<>();
        } else {
            aggregateCards.clear();
        }
        renderCards(cards);
    }

    /**
     * True if any row is a head row (type 2).
     */
    private boolean hasHeadItem(List<BaseItem> items) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item.itemType == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    private void renderCards(List<ParentingCard> cards) {
        // Rebuilds the shared list in place. locateRecord is cleared after the build, so a target
        // card that was absent does not stay pending. The first build creates the adapter and
        // later ones reload it fully; a scroll target found during the build is applied once it is
        // in range.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        buildCards(cards, items);
        if (items.isEmpty()) {
            showEmptyState(true, false);
        } else {
            showEmptyState(false, false);
        }
        if (locateRecord) {
            locateRecord = false;
        }
        if (adapter == null) {
            createAdapter();
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        if (pendingScrollPosition >= 0
                && pendingScrollPosition < items.size()
                && layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(pendingScrollPosition, 0);
            pendingScrollPosition = -1;
        }
    }

    private void buildCards(List<ParentingCard> cards, List<BaseItem> items) {
        // Dispatches each card to its builder by type, in response order. Cards that are null or
        // have empty data are skipped, a missing index counts as 0 and a missing type as -1, and
        // types without a builder are dropped.
        if (ArrayUtils.isNotEmpty(cards)) {
            for (ParentingCard one : cards) {
                if (one == null || TextUtils.isEmpty(one.getData())) {
                    continue;
                }
                int turn = one.getCardIndex() == null ? 0 : one.getCardIndex();
                int type = one.getType() == null ? -1 : one.getType();
                if (type == 37) {
                    buildRemindCard(items, turn, one);
                    continue;
                }
                if (type == 1) {
                    buildDailyNewsCard(items, one);
                    continue;
                }
                if (type == 9) {
                    buildAdBannerCard(items, one);
                    continue;
                }
                if (type == 40) {
                    buildIdeaCard(items, one);
                    continue;
                }
                if (type == 38) {
                    buildTaskCard(items, one);
                    continue;
                }
                if (type == 42) {
                    buildRecordCard(items, one);
                    continue;
                }
                if (type == 56) {
                    buildVaccineCard(items, one);
                    continue;
                }
                if (type == 7) {
                    buildAlbumCard(items, turn, one);
                    continue;
                }
                if (type == 46) {
                    buildAggregateCard(items, turn, one);
                    continue;
                }
                if (type == 12) {
                    buildNoteCard(items, one);
                    continue;
                }
                if (type == 47) {
                    buildGrowthCard(items, one);
                    continue;
                }
                if (type == 50) {
                    buildFeedingCard(items, one);
                    continue;
                }

                if (type == 51) {
                    buildMallCard(items, one);
                    continue;
                }
                if (type == 57) {
                    buildSupplementaryFoodCard(items, one);
                    continue;
                }

            }
        }
    }


    /**
     * Adds a title row with its more link removed, the food row and a blank row.
     */
    private void buildSupplementaryFoodCard(List<BaseItem> items, ParentingCard one) {
        SupplementaryFoodCard card = GsonUtil.convertJsonToObj(one.getData(), SupplementaryFoodCard.class);
        if (card == null) {
            return;
        }
        ParentingTitleItem titleItem = new ParentingTitleItem(12, card, false);
        titleItem.moreUrl = null;
        items.add(titleItem);

        PTParentSupplementaryFoodItem item = new PTParentSupplementaryFoodItem(39, card);
        items.add(item);

        // The scroll target is the row before the card's first row, clamped at 0. Example: a title
        // at index 7 gives 6.
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(titleItem) - 1);
        BaseItem blankItem = new BaseItem(13);
        items.add(blankItem);
    }

    /**
     * A mall card with a missing or empty list adds nothing.
     */
    private void buildMallCard(List<BaseItem> items, ParentingCard one) {
        PtMallRecommendCard card = GsonUtil.convertJsonToObj(one.getData(), PtMallRecommendCard.class);
        if (card == null) {
            return;
        }
        if (card.getList() == null || card.getList().isEmpty()) {
            return;
        }
        NewParentMallNecessaryItem newParentMallNecessaryItem = new NewParentMallNecessaryItem(37, card);
        items.add(newParentMallNecessaryItem);
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(newParentMallNecessaryItem) - 1);
        BaseItem blankItem = new BaseItem(13);
        items.add(blankItem);
    }

    /**
     * Adds a title, one row per feeding entry with only the first marked top, a more row and a
     * blank row.
     */
    private void buildFeedingCard(List<BaseItem> items, ParentingCard one) {
        ParentingFeedingCard card = GsonUtil.convertJsonToObj(one.getData(), ParentingFeedingCard.class);
        if (card == null) {
            return;
        }
        if (card.getList() == null || card.getList().isEmpty()) {
            return;
        }
        ParentingTitleItem titleItem = new ParentingTitleItem(12, card, false);
        titleItem.moreUrl = null;
        items.add(titleItem);
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(titleItem) - 1);
        List<ParentingFeedingCardItem> feedingCardItems = card.getList();
        for (int i = 0; i < feedingCardItems.size(); i++) {
            PTParentFeedingItem item = new PTParentFeedingItem(35, feedingCardItems.get(i));
            items.add(item);
            item.isTop = (i == 0);
        }
        PTParentFeedingMoreItem feedingMoreItem = new PTParentFeedingMoreItem(36, card);
        items.add(feedingMoreItem);

        BaseItem blankItem = new BaseItem(13);
        items.add(blankItem);
    }

    /**
     * Sets the scroll target at most once per build: only while locateRecord is on and the card
     * type matches, after which both are reset so later cards of the same type are ignored.
     */
    private void locateCardPosition(int cardType, int position) {
        if (position < 0) {
            position = 0;
        }
        if (locateRecord && locateDirectType == cardType) {
            locateRecord = false;
            pendingScrollPosition = position;
            locateDirectType = -1;
        }
    }

    /**
     * The growth row is built with the current babyData, which handleHomeRes set before the build.
     */
    private void buildGrowthCard(List<BaseItem> items, ParentingCard one) {
        ParentingGrowthCard card = GsonUtil.convertJsonToObj(one.getData(), ParentingGrowthCard.class);
        if (card == null) {
            return;
        }
        PTParentGrowthItem growthItem = new PTParentGrowthItem(34, card, babyData);
        items.add(growthItem);
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(growthItem) - 1);
        BaseItem blankItem = new BaseItem(13);
        items.add(blankItem);
    }

    /**
     * A note with empty content adds nothing.
     */
    private void buildNoteCard(List<BaseItem> items, ParentingCard one) {
        ParentingNoteCard card = GsonUtil.convertJsonToObj(one.getData(), ParentingNoteCard.class);
        if (card == null || TextUtils.isEmpty(card.getContent())) {
            return;
        }
        PTParentNoteItem noteItem = new PTParentNoteItem(33, card);
        items.add(noteItem);
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(noteItem) - 1);
        BaseItem blankItem = new BaseItem(13);
        items.add(blankItem);
    }

    /**
     * Adds a title, a summary row, up to 3 item rows, a more row when the list has over 3 items,
     * and a blank row. The summary counts all items and, as read, those with status 1. Example: 5
     * items with 2 read give rows for items 0 to 2, a summary of 2 of 5, and a more row holding 5.
     */
    private void buildAggregateCard(List<BaseItem> items, int turn, ParentingCard one) {
        ParentingAggregateCard card = GsonUtil.convertJsonToObj(one.getData(), ParentingAggregateCard.class);
        if (card == null) {
            return;
        }
        if (card.getList() == null || card.getList().isEmpty()) {
            return;
        }
        // The card keeps its index so expandAggregateItems and markAggregateRead can match rows to
        // it.
        card.setCardIndex(turn);
        if (aggregateCards != null) {
            aggregateCards.add(card);
        }
        ParentingTitleItem titleItem = new ParentingTitleItem(12, card, false);
        titleItem.moreUrl = null;
        items.add(titleItem);
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(titleItem) - 1);
        PTParentAggregateDesItem desItem = new PTParentAggregateDesItem(30, card);
        items.add(desItem);
        int readCount = 0;
        for (int i = 0; i < card.getList().size(); i++) {
            ParentingAggregateItem aggregateItem = card.getList().get(i);
            if (aggregateItem == null) {
                continue;
            }
            if (aggregateItem.getStatus() != null && aggregateItem.getStatus() == 1) {
                readCount++;
            }
            PTParentAggregateItem item = new PTParentAggregateItem(31, aggregateItem);
            item.cardIndex = turn;
            // Only the last item of the whole list gets the bottom line, so it is drawn on a shown
            // row only when the list has 3 items or fewer.
            if (i == card.getList().size() - 1) {
                item.showBottom = true;
            } else {
                item.showBottom = false;
            }
            // 默认只展示前3条
            if (i < 3) {
                items.add(item);
            }
        }
        desItem.totalCount = card.getList().size();
        desItem.readCount = readCount;
        PTParentAggregateMoreItem moreItem = null;
        if (desItem.totalCount > 3) {
            moreItem = new PTParentAggregateMoreItem(32,
                    desItem.totalCount, card.getLogTrackInfo());
        }
        desItem.cardIndex = turn;
        if (moreItem != null) {
            moreItem.cardIndex = one.getCardIndex();
        }
        if (moreItem != null) {
            items.add(moreItem);
        }
        BaseItem blankItem = new BaseItem(13);
        items.add(blankItem);
    }

    /**
     * Album rows show which audio to play. An album loaded in the player shows its current audio;
     * other albums show the last audio stored for them, if any.
     */
    private void buildAlbumCard(List<BaseItem> items, int turn, ParentingCard one) {
        ParentingSelectedAlbumCard card = GsonUtil.convertJsonToObj(one.getData(), ParentingSelectedAlbumCard.class);
        if (card == null) {
            return;
        }
        if (card.getPlaylists() == null || card.getPlaylists().isEmpty()) {
            return;
        }
        ParentingTitleItem titleItem = new ParentingTitleItem(12, card, false);
        items.add(titleItem);
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(titleItem) - 1);

        List<LibPlaylist> lists = card.getPlaylists();
        for (int i = 0; i < lists.size(); i++) {
            LibPlaylist one1 = lists.get(i);
            if (one1 == null) {
                continue;
            }
            NewParentSelectedAlbumCardItem albumItem = new NewParentSelectedAlbumCardItem(27, one1);
            if (albumItem.albumId == BBMusicHelper.getBBSetId()) {
                albumItem.updatePlayAudio(BBMusicHelper.getBBMusicId());
            } else {
                fillAlbumAudioId(albumItem);
            }
            albumItem.cardIndex = turn;
            albumItem.isLast = (i == lists.size() - 1);
            albumItem.isFirst = (i == 0);
            items.add(albumItem);
        }
        BaseItem blankItem = new BaseItem(13);
        items.add(blankItem);
    }

    /**
     * One vaccine row (type 38) and a blank row, which the vaccine close callback removes
     * together.
     */
    private void buildVaccineCard(List<BaseItem> items, ParentingCard one) {
        PtVaccineCard card = GsonUtil.convertJsonToObj(one.getData(), PtVaccineCard.class);
        if (card == null) {
            return;
        }
        NewParentVaccineItem vaccineItem = new NewParentVaccineItem(38, card);
        items.add(vaccineItem);
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(vaccineItem) - 1);
        BaseItem blankItem = new BaseItem(13);
        items.add(blankItem);
    }

    /**
     * One record row (type 23) and a blank row, which the record close callback removes together.
     */
    private void buildRecordCard(List<BaseItem> items, ParentingCard one) {
        PtRecordCard card = GsonUtil.convertJsonToObj(one.getData(), PtRecordCard.class);
        if (card == null) {
            return;
        }
        NewParentRecordItem recordItem = new NewParentRecordItem(23, card);
        items.add(recordItem);
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(recordItem) - 1);
        BaseItem blankItem = new BaseItem(13);
        items.add(blankItem);
    }

    /**
     * Adds a title, an optional improve text, then either a calendar with its plan rows (schedule
     * 1) or an empty row flagged true. The card's track info is kept for the calendar tap log.
     */
    private void buildTaskCard(List<BaseItem> items, ParentingCard one) {
        PtInteractionTaskCard card = GsonUtil.convertJsonToObj(one.getData(), PtInteractionTaskCard.class);
        if (card == null) {
            return;
        }
        taskLogTrackInfo = card.getLogTrackInfo();
        ParentingTitleItem titleItem = new ParentingTitleItem(12, card, false);
        items.add(titleItem);
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(titleItem) - 1);

        boolean hasTask = false;
        if (!TextUtils.isEmpty(card.getImproveCase())) {
            String improve = card.getImproveCase();
            NewParentTaskDesItem desItem = new NewParentTaskDesItem(18, improve);
            items.add(desItem);
        }
        if (card.getSchedule() != null && card.getSchedule() == 1) {
            hasTask = true;
            NewParentTaskCalendarItem calendarItem = new NewParentTaskCalendarItem(20,
                    card.getTaskSchedule(), card.getSelectPlan(),
                    babyData, taskLogTrackInfo);
            // calendarTime and todayTime come from the calendar row, so every rebuild resets the
            // selection to the day the response picked.
            calendarTime = calendarItem.selectTime;
            todayTime = calendarItem.today;
            items.add(calendarItem);

            PtInteractionTaskPlan plan = card.getSelectPlan();
            if (plan != null && plan.getTasks() != null && !plan.getTasks().isEmpty()) {
                List<PtPlanTaskSimple> list = plan.getTasks();
                for (PtPlanTaskSimple one1 : list) {
                    if (one1 == null) {
                        continue;
                    }
                    NewParentTaskPlanItem taskPlanItem = new NewParentTaskPlanItem(21,
                            one1, plan.getPlanTime());
                    if (list.indexOf(one1) == list.size() - 1) {
                        taskPlanItem.setShowBottom(true);
                    }
                    items.add(taskPlanItem);
                }
            } else {
                int status = 0;
                if (plan != null) {
                    status = plan.getScheduleStatus() == null ? 0 : plan.getScheduleStatus();
                }
                NewParentTaskEmptyItem emptyItem = new NewParentTaskEmptyItem(22,
                        false, plan != null ? plan.getContent() : null, status);
                items.add(emptyItem);
            }
        }
        if (!hasTask) {
            NewParentTaskEmptyItem emptyItem = new NewParentTaskEmptyItem(22,
                    true, null, 0);
            items.add(emptyItem);
        }
        // Only a head row already built, from a remind card earlier in the list, can be updated
        // here.
        if (todayTime == calendarTime) {
            updateHeadTaskText(items);
        }
        BaseItem blankItem = new BaseItem(13);
        items.add(blankItem);
    }

    private void buildIdeaCard(List<BaseItem> items, ParentingCard one) {
        // ideaMoreItem is reset first, so a missing card leaves no old footer behind. The feed
        // cursor and user cache are stored before rows are built, and rows are appended without
        // notify because renderCards reloads the adapter afterwards.
        PtIdeaCard card = GsonUtil.convertJsonToObj(one.getData(), PtIdeaCard.class);
        ideaMoreItem = null;
        if (card == null) {
            return;
        }
        if (card.getFeedsList() == null) {
            return;
        }
        ideaMoreItem = new ParentIdeaMoreItem(29,
                card.getLogTrackInfo(),
                card.getMoreUrl());
        FeedsList result = card.getFeedsList();
        this.startId = result.getStartId();
        this.listId = result.getListId();
        this.startIndex = result.getStartIndex();
        boolean more = V.tb(result.getLoadMore(), false);
        if (userCacheHelper != null) {
            userCacheHelper.addUserCache(result.getUserList());
        }
        ParentingTitleItem titleItem = new ParentingTitleItem(12, card, false);
        titleItem.moreUrl = null;
        items.add(titleItem);
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(titleItem) - 1);
        appendIdeaItems(items, result.getList(), more, false);
    }

    private void buildAdBannerCard(List<BaseItem> items, ParentingCard one) {
        ParentingAdCard card = GsonUtil.convertJsonToObj(one.getData(), ParentingAdCard.class);
        if (card == null) {
            return;
        }
        // Banners on the close list are removed from the card's own list through a separate list,
        // so the list being looped over is not changed mid-loop. The card is dropped when no
        // banner is left.
        if (ArrayUtils.isNotEmpty(card.getAdBanners())) {
            List<AdBanner> removeList = new ArrayList<>();
            List<AdBanner> infoBanners = card.getAdBanners();
            for (AdBanner banner : infoBanners) {
                if (banner == null) {
                    continue;
                }
                boolean isClosed = false;
                if (banner.getAid() != null) {
                    isClosed = AdCloseHelper.getInstance().isInAdCloseList(banner);
                }
                if (isClosed) {
                    removeList.add(banner);
                }
            }
            infoBanners.removeAll(removeList);
        }
        PgntHeadBannersItem bannersItem = new PgntHeadBannersItem(11, card);
        if (bannersItem.mAdBanners == null || bannersItem.mAdBanners.size() <= 0) {
            return;
        }
        items.add(bannersItem);
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(bannersItem) - 1);
        BaseItem blankItem = new BaseItem(13);
        items.add(blankItem);
    }

    private void buildDailyNewsCard(List<BaseItem> items, ParentingCard one) {
        // Adds a title, one row per page and a blank row. Pages with an aid and purpose 1 are
        // skipped when they are on the close list, and only the last added row is marked last.
        ParentingDailyNewsCard card = GsonUtil.convertJsonToObj(one.getData(), ParentingDailyNewsCard.class);
        if (card == null) {
            return;
        }
        if (ArrayUtils.isNotEmpty(card.getItems())) {
            ParentingTitleItem titleItem = new ParentingTitleItem(12, card, false);
            items.add(titleItem);
            locateCardPosition(V.ti(one.getType(), -1), items.indexOf(titleItem) - 1);

            long puId = V.tl(card.getPuId(), 0L);
            long planId = V.tl(card.getPlanId(), 0L);
            ParentingDailyNewsListItem lastItem = null;
            for (int i = 0; i < card.getItems().size(); i++) {
                ParentingDailyNewsItem page = card.getItems().get(i);
                if (page == null) {
                    continue;
                }
                if (page.getAid() != null && V.ti(page.getPurpose()) == 1) {
                    int planType = V.ti(page.getPlanType(), 0);
                    boolean isClosed = AdCloseHelper.getInstance().isInAdCloseList(page.getPid(), page.getAid(), planType);
                    if (isClosed) {
                        continue;
                    }
                }
                lastItem = new ParentingDailyNewsListItem(5, page, puId, planId, relative);
                lastItem.isLast = false;
                items.add(lastItem);
            }
            if (lastItem != null) {
                lastItem.isLast = true;
            }
            BaseItem blankItem = new BaseItem(13);
            items.add(blankItem);
        }
    }

    private void buildRemindCard(List<BaseItem> items, int turn, ParentingCard one) {
        // Only the first remind card makes a head row. A tools row with cloumNum 5 follows when
        // tools exist.
        if (hasHeadItem(items)) {
            return;
        }
        PtRemindCard card = GsonUtil.convertJsonToObj(one.getData(), PtRemindCard.class);
        if (card == null) {
            return;
        }
        NewParentHeadItem headItem = new NewParentHeadItem(2, card);
        headItem.updateGreetings(babyData, relative, getContext());
        headItem.cardIndex = turn;
        items.add(headItem);
        locateCardPosition(V.ti(one.getType(), -1), items.indexOf(headItem) - 1);

        if (ArrayUtils.isNotEmpty(card.getToolList())) {
            NewParentToolItem toolItem = new NewParentToolItem(4,
                    card.getToolList());
            toolItem.cloumNum = 5;
            items.add(toolItem);
        }
        BaseItem blankItem = new BaseItem(13);
        items.add(blankItem);
    }

    private void fillAlbumAudioId(NewParentSelectedAlbumCardItem item) {
        if (item == null) {
            return;
        }
        // Uses the stored audio for this album only when its id is above 0.
        long audioId = BBMusicDataHelper.getInstance().getAudioIdByAlbumID(BBSource.None.code, item.albumId);
        if (audioId > 0) {
            item.updatePlayAudio(audioId);
        }
    }

    /**
     * Appends question and ad rows for one feed page. Old end rows are removed first, so index is
     * where the new rows start. One end row goes back at the end: type 26 while more pages exist,
     * otherwise the idea more row (if any) and type 17. Example: 40 rows ending in a type 26 row:
     * it is removed, index is 39, and 5 new rows plus a new type 26 row are announced as 6 rows
     * from 39.
     */
    private void appendIdeaItems(List<BaseItem> items, List<MItemData> list, boolean more, boolean notify) {
        if (items == null) {
            items = new ArrayList<>();
        } else if (items.size() > 0) {
            removeFooterItems(items);
        }
        int index = items.size();
        if (ArrayUtils.isNotEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                MItemData itemData = list.get(i);
                if (isInvalidData(itemData)) {
                    continue;
                }
                int type = itemData.getType();
                if (type == 8) {
                    if (TextUtils.isEmpty(itemData.getData())) {
                        continue;
                    }
                    ParentingQuestion question = null;
                    try {
                        question = GsonUtil.createGson().fromJson(itemData.getData(), ParentingQuestion.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (question == null) {
                        continue;
                    }
                    ParentingQuestionItem questionItem = new ParentingQuestionItem(8, question,
                            true, userCacheHelper);
                    // Only the final row of the last page drops its bottom line.
                    if (i == list.size() - 1 && !more) {
                        questionItem.needBottomLine = false;
                    } else {
                        questionItem.needBottomLine = true;
                    }
                    // Answers deleted elsewhere are removed before the row is shown.
                    if (IDeaMgr.getInstance().isAnswerDeleted(questionItem.qid, questionItem.aid)) {
                        questionItem.removeAnswer();
                    }
                    items.add(questionItem);
                } else if (type == 5) {
                    if (TextUtils.isEmpty(itemData.getData())) {
                        continue;
                    }
                    buildAdFlowItem(items, itemData);
                }
            }
        }
        if (more) {
            items.add(new BaseItem(26));
        } else {
            if (ideaMoreItem != null) {
                items.add(ideaMoreItem);
            }
            items.add(new BaseItem(17));
        }
        if (notify && adapter != null) {
            adapter.notifyItemRangeInserted(index, items.size() - index);
        }
    }

    private void buildAdFlowItem(List<BaseItem> items, MItemData itemData) {
        // Flow type 201 becomes row type 25 and 202 becomes row type 24. Other flow types, a
        // missing flow type and closed ads add nothing.
        AdFlow adFlow = GsonUtil.convertJsonToObj(itemData.getData(), AdFlow.class);
        if (adFlow == null) {
            return;
        }
        if (adFlow.getFlowType() == null) {
            return;
        }
        boolean closed = AdCloseHelper.getInstance().isInAdCloseList(adFlow);
        if (closed) {
            return;
        }
        int itemType = -1;
        if (adFlow.getFlowType() == 201) {
            itemType = 25;
        } else if (adFlow.getFlowType() == 202) {
            itemType = 24;
        }

        if (itemType != -1) {
            ParentCommunityAdItem item = new ParentCommunityAdItem(itemType,
                    adFlow, userCacheHelper);
            items.add(item);
        }
    }

    /**
     * Walks from the end, removing type 17 rows, and stops after removing the first type 26 row it
     * meets.
     */
    private void removeFooterItems(List<BaseItem> items) {
        if (ArrayUtils.isEmpty(items)) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == 17) {
                items.remove(i);
                if (adapter != null) {
                    adapter.notifyItemRemoved(i);
                }
            }
            if (item != null && item.itemType == 26) {
                items.remove(i);
                if (adapter != null) {
                    adapter.notifyItemRemoved(i);
                }
                break;
            }
        }
    }

    /**
     * Rows with no data or no type are skipped.
     */
    private boolean isInvalidData(MItemData itemData) {
        return itemData == null || TextUtils.isEmpty(itemData.getData()) || itemData.getType() == null;
    }

    /**
     * Hooks every callback field into the new adapter before attaching it. The adapter receives
     * the same items list the fragment edits.
     */
    private void createAdapter() {
        if (listView == null) {
            return;
        }
        adapter = new NewParentAdapter(listView, this, mAliLog);
        adapter.setToolItemClickListener(toolItemListener);
        adapter.setJumpListener(jumpListener);
        adapter.setCalendarListener(calendarListener);
        adapter.setOnAdClickListener(adClickListener);
        adapter.setOnCloseClickCallback(closeCallback);
        adapter.setOnAlbumMusicPlayListener(albumMusicListener);
        adapter.setOnRecordCloseCallback(recordCloseCallback);
        adapter.setOnVaccineCloseCallback(vaccineCloseCallback);
        adapter.setOnIdeaMoreCallback(ideaMoreCallback);
        adapter.setOnGrowthCallback(growthCallback);
        adapter.setOnFeedMoreCallback(feedMoreCallback);
        adapter.setOnBtnClickCallback(supplementaryFoodCallback);
        adapter.setItems(items);
        listView.setAdapter(adapter);
    }

    private void showEmptyStateWithText(boolean visible, boolean forceUpdate, boolean isErrorState, String info) {
        // The retry tap hides the empty view, shows loading and requests again, but only when no
        // request is in flight. Error states also get a picture.
        IdeaViewUtils.setClickableEmptyViewVisibleV2(emptyView, getContext(), visible, forceUpdate, info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeRequestId == 0) {
                    showEmptyState(false, false);
                    showLoading(true);
                    ParentAstMgr instance = ParentAstMgr.getInstance();
                    homeRequestId = instance.requestParentHome(babyId, pageLevel);
                }
            }
        }, isErrorState ? R.drawable.ic_activity_welcome_1 : 0);
    }

    private void showEmptyState(boolean visible, boolean forceUpdate) {
        showEmptyStateWithText(visible, forceUpdate, false, null);
    }

    private void showLoading(boolean loading) {
        DWViewUtils.displayLoading(progressView, loading);
    }

    private void setupTitleLayout() {
        // Level 0 hides the title bar and header image. Otherwise the list is placed under the
        // title bar, a back button is added, and both the header image height and the title bar's
        // top margin take the status bar height. offset is 0 in this branch, since pageLevel is
        // not 0 here.
        if (pageLevel == 0) {
            DWViewUtils.setViewGone(titleBar);
            DWViewUtils.setViewGone(headerImage);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, titleBar.getId());
            listView.setLayoutParams(params);
            titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    goBack();
                }
            });
            if (headerImage != null && titleBar != null && listView != null) {
                headerImage.setVisibility(View.VISIBLE);
                int statusHeight = BTScreenUtils.getStatusBarHeight(getContext());
                RelativeLayout.LayoutParams defaultParams = (RelativeLayout.LayoutParams) headerImage.getLayoutParams();
                int offset = pageLevel == 0 ? BTScreenUtils.dp2px(getContext(), 12.0F) : 0;
                defaultParams.height = offset + statusHeight;
                headerImage.setLayoutParams(defaultParams);
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
                if (params1 != null) {
                    params1.topMargin = statusHeight;
                    titleBar.setLayoutParams(params1);
                }
            }
        }
    }

    private void trackEvent(String event, String logTrackInfo, HashMap<String, String> props) {
        // Every event carries Page_Level; a map passed in is changed in place.
        if (props == null) {
            props = new HashMap<>();
        }
        props.put("Page_Level", String.valueOf(pageLevel));
        AliAnalytics.logParentingV3(getPageNameWithId(), event, logTrackInfo, props);
    }

    private void handleItemClick(BaseItem item) {
        // Routes a row tap by row type; types not listed here do nothing. Each cast matches the
        // class that the builders create for that type.
        if (item == null) {
            return;
        }
        if (item.itemType == 5) {
            openDailyNews((ParentingDailyNewsListItem) item);
        } else if (item.itemType == 12) {
            ParentingTitleItem titleItem = (ParentingTitleItem) item;
            openUrl(titleItem.moreUrl, "Click_More", titleItem.logTrackInfoV2, null);
        } else if (item.itemType == 8) {
            ParentingQuestionItem questionItem = (ParentingQuestionItem) item;
            openQuestionDetail(questionItem);
        } else if (item.itemType == 11) {
            handleBannerClick(item);
        } else if (item.itemType == 21) {
            NewParentTaskPlanItem planItem = (NewParentTaskPlanItem) item;
            if (!TextUtils.isEmpty(planItem.url)) {
                onQbb6Click(planItem.url);
            }
            trackEvent("Click", item.logTrackInfoV2, null);
        } else if (item.itemType == 23) {
            if (item instanceof NewParentRecordItem) {
                NewParentRecordItem recordItem = (NewParentRecordItem) item;
                // A completed record row opens its completed url and logs Id1 1; any other opens
                // the uncompleted url and logs 0.
                boolean complete = recordItem.completed == 1;
                String url = complete ? recordItem.completedUrl : recordItem.uncompletedUrl;
                onQbb6Click(url);
                HashMap<String, String> props = new HashMap<>();
                props.put("Type1", "button");
                props.put("Id1", complete ? "1" : "0");
                trackEvent("Click", item.logTrackInfoV2, props);
            }
        } else if (item.itemType == 38) {
            if (item instanceof NewParentVaccineItem) {
                NewParentVaccineItem vaccineItem = (NewParentVaccineItem) item;
                onQbb6Click(vaccineItem.url);
            }
            trackEvent("Click", item.logTrackInfoV2, null);
        } else if (item.itemType == 24) {
            ParentCommunityAdItem adItem = (ParentCommunityAdItem) item;
            if (!TextUtils.isEmpty(adItem.url)) {
                onQbb6Click(adItem.url);
            }
            trackEvent("Click", adItem.logTrackInfoV2, null);
            ConfigUtils.addMonitorLog(getContext(), adItem.adTrackApiListV2, 2);
        } else if (item.itemType == 25) {
            ParentCommunityAdItem adItem = (ParentCommunityAdItem) item;
            openAdClick(adItem);
        } else if (item.itemType == 27) {
            NewParentSelectedAlbumCardItem albumCardItem = (NewParentSelectedAlbumCardItem) item;
            onQbb6Click(albumCardItem.innerUrl);
            trackEvent("Click", albumCardItem.logTrackInfoV2, null);
        } else if (item.itemType == 31) {
            handleAggregateItemClick(item);
        } else if (item.itemType == 32) {
            handleAggregateMoreClick(item);
        } else if (item.itemType == 33) {
            handleNoteClick(item);
        } else if (item.itemType == 35) {
            handleFeedingClick(item);
        }
    }

    private void handleFeedingClick(BaseItem item) {
        // Feeding rows open and log only when they have a url.
        if (item instanceof PTParentFeedingItem) {
            final PTParentFeedingItem feedingItem = (PTParentFeedingItem) item;
            if (!TextUtils.isEmpty(feedingItem.url)) {
                onQbb6Click(feedingItem.url);
                trackEvent("Click", feedingItem.logTrackInfoV2, null);
            }
        }
    }

    private void handleNoteClick(BaseItem item) {
        // Note rows open and log only when they have a url.
        if (item instanceof PTParentNoteItem) {
            final PTParentNoteItem noteItem = (PTParentNoteItem) item;
            if (!TextUtils.isEmpty(noteItem.url)) {
                onQbb6Click(noteItem.url);
                trackEvent("Click", noteItem.logTrackInfoV2, null);
            }
        }
    }

    /**
     * Expands the card's hidden items and logs the more tap.
     */
    private void handleAggregateMoreClick(BaseItem item) {
        if (item instanceof PTParentAggregateMoreItem) {
            PTParentAggregateMoreItem moreItem = (PTParentAggregateMoreItem) item;
            expandAggregateItems(moreItem);
            trackEvent("Click_More", moreItem.logTrackInfoV2, null);
        }
    }

    private void handleAggregateItemClick(BaseItem item) {
        // Opens the item, then marks it read 300 ms later on the main handler.
        if (item instanceof PTParentAggregateItem) {
            final PTParentAggregateItem aggregateItem = (PTParentAggregateItem) item;
            onQbb6Click(aggregateItem.qbb6Url);
            LifeApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    markAggregateRead(aggregateItem);
                }
            }, 300L);
            trackEvent("Click", aggregateItem.logTrackInfoV2, null);
        }
    }

    private void openAdClick(ParentCommunityAdItem adItem) {
        // Opens through the link loader or, when BTUrl cannot parse the url, the help web page.
        // The click and monitor logs are sent even with no url.
        if (!TextUtils.isEmpty(adItem.url)) {
            BTUrl btUrl = BTUrl.parser(adItem.url);
            if (btUrl != null) {
                loadBTUrl(adItem.url, null, 0, getPageNameWithId());
            } else {
                try {
                    Intent intent = QbbRouter.with(ParentMainFragment.this).build("qbb6url://help").forIntent();
                    intent.putExtra("webview_url", adItem.url);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        trackEvent("Click", adItem.logTrackInfoV2, null);
        ConfigUtils.addMonitorLog(getContext(), adItem.adTrackApiListV2, 2);
    }

    private void handleBannerClick(BaseItem item) {
        // Only AdBannerItem rows are handled. The ad log is used instead of trackEvent, so no
        // Page_Level is added.
        if (item instanceof AdBannerItem) {
            AdBannerItem adBannerItem = (AdBannerItem) item;
            trackAdEvent("Click", adBannerItem.logTrackInfoV2, null);
            ConfigUtils.addMonitorLog(getContext(), adBannerItem.adTrackApiListV2, 2);
            if (!TextUtils.isEmpty(adBannerItem.qbb6url)) {
                BTUrl btUrl = BTUrl.parser(adBannerItem.qbb6url);
                if (btUrl != null) {
                    loadBTUrl(adBannerItem.qbb6url, null, 0, getPageNameWithId());
                } else {
                    try {
                        Intent intent = QbbRouter.with(ParentMainFragment.this).build("qbb6url://help").forIntent();
                        intent.putExtra("webview_url", adBannerItem.qbb6url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 打开答案详情页
    private void openQuestionDetail(ParentingQuestionItem item) {
        // Logs, sends the answer's monitor list (null without an answer) and opens the answer
        // detail by qid and aid.
        if (item == null) {
            return;
        }
        trackEvent("Click", item.logTrackInfoV2, null);
        ConfigUtils.addMonitorLog(getContext(), item.answerItem != null ? item.answerItem.adTrackApiListV2 : null,
                2);
        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetailByAid(getContext(), item.qid, item.aid);
        startActivity(intent);
    }

    private void openDailyNews(ParentingDailyNewsListItem newsItem) {
        // The read status is sent only when a url was opened and the row is not purpose 1. The
        // monitor log is sent in any case.
        boolean newOpen = newsItem != null && openUrl(newsItem.url, "Click", newsItem.logTrackInfoV2, null);
        if (newOpen && newsItem.purpose != 1) {
            ParentAstMgr instance = ParentAstMgr.getInstance();
            instance.requestPTNewCardStatusChanged(1, newsItem.dnId, babyId, newsItem.planId, 0);
        }
        ConfigUtils.addMonitorLog(getContext(), newsItem != null ? newsItem.adTrackApiListV2 : null,
                2);
    }

    /**
     * Shows the hidden items of an aggregate card in place of its more row. Items from index 3 to
     * the end are inserted at the more row's old index from last to first, so each insert pushes
     * the previous one down and they end up in order. Example: with 5 items, item 4 goes in first,
     * then item 3 before it.
     */
    private void expandAggregateItems(PTParentAggregateMoreItem item) {
        if (item == null) {
            return;
        }
        if (items == null || items.isEmpty() || adapter == null) {
            return;
        }
        if (aggregateCards == null) {
            return;
        }
        ParentingAggregateCard card = null;
        for (int i = 0; i < aggregateCards.size(); i++) {
            card = aggregateCards.get(i);
            if (card != null && card.getCardIndex() == item.cardIndex) {
                break;
            }
        }
        if (card == null || card.getList() == null || aggregateCards.isEmpty()) {
            return;
        }
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            adapter.notifyItemRemoved(index);
        }
        int num = 0;
        for (int i = card.getList().size() - 1; i >= 3; i--) {
            ParentingAggregateItem aggregateItem = card.getList().get(i);
            if (aggregateItem == null) {
                continue;
            }
            PTParentAggregateItem item2 = new PTParentAggregateItem(31, aggregateItem);
            item2.cardIndex = card.getCardIndex();
            if (i == card.getList().size() - 1) {
                item2.showBottom = true;
            } else {
                item2.showBottom = false;
            }
            num++;
            try {
                items.add(index, item2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A single range notify covers all inserted rows.
        if (num > 0) {
            adapter.notifyItemRangeInserted(index, num);
        }
    }

    /**
     * Marks an item read once; an item already read returns early, so readCount is not raised
     * twice. The summary row with the same card index gets readCount + 1, and the cached homepage
     * is updated.
     */
    private void markAggregateRead(PTParentAggregateItem item) {
        if (item == null) {
            return;
        }
        if (items == null || items.isEmpty() || adapter == null) {
            return;
        }
        if (item.status == 1) {
            return;
        }

        item.status = 1;
        int index = items.indexOf(item);
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
        int headerPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            BaseItem one = items.get(i);
            if (one instanceof PTParentAggregateDesItem) {
                PTParentAggregateDesItem desItem = (PTParentAggregateDesItem) one;
                if (desItem.cardIndex == item.cardIndex) {
                    desItem.readCount++;
                    headerPosition = i;
                    break;
                }
            }
        }
        if (headerPosition > -1) {
            adapter.notifyItemChanged(headerPosition);
        }
        ParentAstMgr instance = ParentAstMgr.getInstance();
        instance.updateAggregateState(babyId, pageLevel == 0, item.cardIndex, item.itemId);
    }


    private void trackAdEvent(String event, String logTrackInfo, HashMap<String, String> props) {
        // Ad events go to the ad log without Page_Level.
        AliAnalytics.logAdV3(getPageNameWithId(), event, logTrackInfo, props);
    }

    private boolean openUrl(String url, String logEvent, String logTrackInfo, HashMap<String, String> props) {
        return openUrlWithLog(url, logEvent, logTrackInfo, props, true);
    }

    /**
     * Returns true whenever the url is non-empty, even if starting the web page failed. canLog
     * false skips the event.
     */
    private boolean openUrlWithLog(String url, String logEvent, String logTrackInfo, HashMap<String, String> props, boolean canLog) {
        if (!TextUtils.isEmpty(url)) {
            if (canLog) {
                trackEvent(logEvent, logTrackInfo, props);
            }
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(url, null, 1, getPageNameWithId());
            } else {
                try {
                    Intent intent = QbbRouter.with(ParentMainFragment.this).build("qbb6url://help").forIntent();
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

    public void onJump(String url) {
        // Public entry that opens a url without sending any event.
        openUrlWithLog(url, null, null, null, false);
    }

    public void setAdBannerView(HeadAdBannerView view) {
        this.adBannerView = view;
    }

    @Override
    public String getPageName() {
        return "Parent";
    }

    @Override
    public void scrollToTop() {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    // 音乐播放部分
    private void bindMusicHelper() {
        BBMusicHelper.bindHelper(this, ParentAstMgr.getInstance(), TreasuryController.getInstance());
    }

    /**
     * If this album and audio are already loaded, toggles play and pause, logging only on play.
     * Otherwise a play list is built from the album's audios and started at playAudioId, with the
     * cover taken from the album or from the card row's picture.
     */
    private void playAlbum(ParentingAlbumBaseItem item) {
        if (item == null) {
            return;
        }
        if (BBMusicHelper.getBBSetId() == item.albumId && BBMusicHelper.getBBMusicId() == item.playAudioId) {
            BBMusicItem bbMusicItem = BBMusicHelper.getBBCurMusicItem();
            String logTrackInfo = bbMusicItem != null ? bbMusicItem.getExtValue("key_log_track_info") : null;
            if (BBMusicHelper.getBBState() == BBState.Playing) {
                BBMusicHelper.bbPause();
            } else {
                BBMusicHelper.bbPlay();
                trackEvent("Manual_Play_Audio", logTrackInfo, null);
            }
        } else {
            String coverPicUrl = null;
            if (item.album != null) {
                coverPicUrl = item.album.getPicData();
            } else if (item instanceof NewParentSelectedAlbumCardItem) {
                coverPicUrl = ((NewParentSelectedAlbumCardItem) item).picture;
            }
            List<BBMusicItem> bbMusicItems = PregBBMusicItemFactory.generateBBMusicItemListWithLibAudio(
                    item.albumId, item.audios, coverPicUrl, item.parentingAlbumTitle);
            if (bbMusicItems != null) {
                BBMusicHelper.initBBMusicItem(bbMusicItems, item.playAudioId, true, true);
                BBMusicItem bbMusicItem = BBMusicHelper.getBBCurMusicItem();
                String logTrackInfo = bbMusicItem != null ? bbMusicItem.getExtValue("key_log_track_info") : null;
                trackEvent("Manual_Play_Audio", logTrackInfo, null);
            }
        }
    }

    private void confirmPlayOn4G(final ParentingAlbumBaseItem item) {
        // Permission is stored only after the user agrees, once play has started; cancel does
        // nothing.
        DWDialog.showCommonDialog(getContext(), R.string.str_flow_prompt, R.string.str_play_audio_in_not_wifi_tip, R.layout.bt_custom_hdialog, false,
                R.string.str_treasury_flow_pid, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        playAlbum(item);
                        ProviderConfig.setAllowPlayAudioIn4G(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Notifies every album row, but only rows of the album loaded in the player get a new audio
     * id.
     */
    private void refreshMusicItems() {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == 27) {
                ParentingAlbumBaseItem albumItem = (ParentingAlbumBaseItem) item;
                if (albumItem.albumId == BBMusicHelper.getBBSetId()) {
                    albumItem.updatePlayAudio(BBMusicHelper.getBBMusicId());
                }
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    private void initMusicBar() {
        // The bar shows and hides without animation and is refreshed at once if audio is already
        // playing or paused.
        musicBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        musicBar.setShowOrHideWithAnimation(false);
        if (BBMusicHelper.getBBState() == BBState.Paused ||
                BBMusicHelper.getBBState() == BBState.Playing) {
            musicBar.updateMusicPlayBar();
        }
    }

    private boolean isMusicActive() {
        return BBMusicHelper.getBBState() == BBState.Playing
                || BBMusicHelper.getBBState() == BBState.Paused;
    }

    private void showMusicBar() {
        if (musicBar != null) {
            musicBar.showMusicPlayBarWithNoAnimation();
        }
    }

    private void hideMusicBar() {
        if (musicBar != null) {
            musicBar.hideMusicPlayBarWithNoAnimation();
        }
    }

    /**
     * True when the last visible row has view type 27, the album row type.
     */
    private boolean showTaskPrevAllowed() {
        if (layoutManager != null) {
            int index = layoutManager.findLastVisibleItemPosition();
            if (index >= 0 && index < adapter.getItemCount()) {
                int type = adapter.getItemViewType(index);
                if (type == 27) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onPlay(BBMusicItem item) {
        // Play, pause and stop redraw the album rows so their play state follows the player; the
        // other player callbacks do nothing.
        if (item != null) {
            refreshMusicItems();
        }
    }

    @Override
    public void onRemain(int type, long remain) {

    }

    @Override
    public void onPaused() {
        refreshMusicItems();
    }

    @Override
    public void onStopped() {
        refreshMusicItems();
    }

    @Override
    public void onPosition(int type) {

    }

    @Override
    public void onSeekToLast(int i) {

    }

    /**
     * Finds the daily news row with pendingReadId in the adapter, marks it read and refreshes it.
     */
    private void markDailyNewsRead() {
        if (adapter == null) {
            return;
        }
        int target = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseItem one = adapter.getItem(i);
            if (one != null && one.itemType == 5) {
                ParentingDailyNewsListItem newsItem = (ParentingDailyNewsListItem) one;
                if (newsItem.dnId == pendingReadId) {
                    newsItem.read = 1;
                    target = i;
                    break;
                }
            }
        }
        if (target == -1) {
            return;
        }
        if (adapter != null) {
            adapter.notifyItemChanged(target);
        }
    }

    /**
     * Set on back-key down at level 1, so the up event only closes the page after a matching down.
     */
    private boolean backKeyPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At level 1 the back key is handled here: down is consumed, and up triggers goBack.
        if (pageLevel == 1 && keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (pageLevel == 1 && keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyPressed) {
                backKeyPressed = false;
                goBack();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void goBack() {
        // Logs the return, then closes the page.
        trackEvent("Click_Return", null, null);
        finish();
    }

    public int getPageLevel() {
        return pageLevel;
    }

    private boolean isHomeTabSelected() {
        final MainTabDelegate delegate = getMainTabDelegate();
        if (delegate == null) {
            return false;
        }
        // True when the delegate's current tab type is 2; false when there is no delegate.
        return delegate.getCurrentTabType() == 2;
    }

    private MainTabDelegate getMainTabDelegate() {
        return DWMainTabHelper.getTabDelegate(getContext());
    }

    @Override
    public void onOverlayClick(String qbb6url) {
        // Overlay link taps: urls that BTUrl cannot parse are ignored, close links hide the
        // overlay, and all others are opened.
        if (!TextUtils.isEmpty(qbb6url)) {
            final BTUrl btUrl = BTUrl.parser(qbb6url);
            if (btUrl == null) {
                return;
            }
            if (btUrl.isCloseOverlay()) {
                if (optOverlay != null) {
                    optOverlay.setOverlayVisible(false, true);
                }
            } else {
                onQbb6Click(qbb6url);
            }
        }
    }
}
