/*
 * Builds and binds the rows of a parenting home feed in a RecyclerView. Each BaseItem's itemType
 * picks a holder in onCreateViewHolder and a matching bind step in onBindViewHolder. That bind
 * step hands the holder its data plus the listeners and callbacks the host stored through the
 * setters. The head ad banner view is built here, handed to the fragment and kept in
 * headBannerView, so attach and detach can start and stop its auto-scroll. Attach also registers
 * video ads with VideoMonitor and reports a view for each row to AliAnalytics, while banner
 * exposures are checked against a shared BannerLogManager. Closing a banner or a daily-news ad
 * edits the shared items list directly and then notifies the adapter.
 */
package com.dw.btime.parent.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.common.adapter.holder.ParentMallNecessaryHolder;
import com.dw.btime.common.adapter.holder.ParentingDailyNewsHolder;
import com.dw.btime.common.interfaces.OnAdCloseListener;
import com.dw.btime.common.interfaces.OnAlbumMusicPlayListener;
import com.dw.btime.common.interfaces.OnNewParentingIdeaListener;
import com.dw.btime.common.interfaces.OnQbburlJumpListener;
import com.dw.btime.common.item.NewParentMallNecessaryItem;
import com.dw.btime.common.item.NewParentSelectedAlbumCardItem;
import com.dw.btime.common.view.BannerLogManager;
import com.dw.btime.common.view.HeadAdBannerView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.item.NewParentAnswerItem;
import com.dw.btime.idea.item.ParentingQuestionItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.holder.NewParentAdSinglePicVideoHolder;
import com.dw.btime.parent.adapter.holder.NewParentAlbumHolder;
import com.dw.btime.parent.adapter.holder.NewParentHeadHolder;
import com.dw.btime.parent.adapter.holder.NewParentIdeaItemHolder;
import com.dw.btime.parent.adapter.holder.NewParentRecordHolder;
import com.dw.btime.parent.adapter.holder.NewParentTaskCalendarHolder;
import com.dw.btime.parent.adapter.holder.NewParentTaskDesHolder;
import com.dw.btime.parent.adapter.holder.NewParentTaskEmptyHolder;
import com.dw.btime.parent.adapter.holder.NewParentTaskPlanHolder;
import com.dw.btime.parent.adapter.holder.NewParentToolHolder;
import com.dw.btime.parent.adapter.holder.NewParentVaccineHolder;
import com.dw.btime.parent.adapter.holder.PTParentAggregateDesHolder;
import com.dw.btime.parent.adapter.holder.PTParentAggregateHolder;
import com.dw.btime.parent.adapter.holder.PTParentAggregateMoreHolder;
import com.dw.btime.parent.adapter.holder.PTParentFeedHolder;
import com.dw.btime.parent.adapter.holder.PTParentFeedMoreHolder;
import com.dw.btime.parent.adapter.holder.PTParentGrowthHolder;
import com.dw.btime.parent.adapter.holder.PTParentIdeaMoreHolder;
import com.dw.btime.parent.adapter.holder.PTParentNoteHolder;
import com.dw.btime.parent.adapter.holder.PTParentSupplementaryFoodHolder;
import com.dw.btime.parent.adapter.holder.ParentingBottomHolder;
import com.dw.btime.parent.adapter.holder.ParentingTitleHolder;
import com.dw.btime.parent.controller.fragment.ParentMainFragment;
import com.dw.btime.parent.interfaces.OnToolItemClickListener;
import com.dw.btime.parent.item.NewParentHeadItem;
import com.dw.btime.parent.item.NewParentRecordItem;
import com.dw.btime.parent.item.NewParentTaskCalendarItem;
import com.dw.btime.parent.item.NewParentTaskDesItem;
import com.dw.btime.parent.item.NewParentTaskEmptyItem;
import com.dw.btime.parent.item.NewParentTaskPlanItem;
import com.dw.btime.parent.item.NewParentToolItem;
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
import com.dw.btime.parent.view.ParentAdCommonView;
import com.dw.btime.pregnant.item.PgntHeadBannersItem;
import com.dw.btime.provider.utils.AutoVideoUtils;
import com.dw.core.utils.ParcelUtils;
import com.dw.videoauto.VideoMonitor;

import java.util.HashMap;
import java.util.List;

/**
 * The integer type codes in onCreateViewHolder and onBindViewHolder must stay in step. A code
 * created as one holder but bound under another branch ends in a ClassCastException, and a code
 * with no branch in onCreateViewHolder leaves the holder null.
 */
public class NewParentAdapter extends BaseRecyclerAdapter {

    /**
     * Starts as the shared AliAnalytics.instance and is replaced in the constructor only when a
     * non-null logger is passed in; holders built here receive whichever one results.
     */
    private AliAnalytics aliAnalytics;
    /**
     * Supplies page name, page level, URL jumps and banner registration; most bind, log and
     * listener paths dereference it directly.
     */
    private ParentMainFragment parentFragment;
    /**
     * Assigned each time a type 11 row is created, so it tracks only the latest banner view;
     * attach, detach and reportViewMonitor recognise the banner row by identity against it.
     */
    private HeadAdBannerView headBannerView;
    private OnQbburlJumpListener jumpListener;
    private OnToolItemClickListener toolItemClickListener;
    private NewParentTaskCalendarHolder.CalendarListener calendarListener;
    private ParentAdCommonView.OnAdClickListener adClickListener;
    private OnAlbumMusicPlayListener albumMusicPlayListener;
    private PTParentSupplementaryFoodHolder.OnBtnClickCallback btnClickCallback;
    private PTParentIdeaMoreHolder.OnIdeaMoreCallback ideaMoreCallback;
    private PTParentFeedMoreHolder.OnFeedMoreCallback feedMoreCallback;
    private PTParentGrowthHolder.OnGrowthCallback growthCallback;
    /**
     * Shared by onAdBannerSelected, which asks hasLog for a banner's adId, and recordBannerLog,
     * which adds to it; cleared by clearBannerLog and detach.
     */
    private BannerLogManager bannerLogManager;
    /**
     * With a null aliLog the default singleton stays in place; the banner log manager is created
     * fresh per adapter.
     */
    public NewParentAdapter(RecyclerView recyclerView, ParentMainFragment fragment,
                            AliAnalytics aliLog) {
        super(recyclerView);
        aliAnalytics = AliAnalytics.instance;
        parentFragment = fragment;
        bannerLogManager = new BannerLogManager();
        if (aliLog != null) {
            aliAnalytics = aliLog;
        }
    }

    /**
     * Each setter below only stores the reference; it reaches a holder the next time a matching
     * row binds, so rows already bound keep whatever listener they were given before.
     */
    public void setOnBtnClickCallback(PTParentSupplementaryFoodHolder.OnBtnClickCallback btnClickCallback) {
        this.btnClickCallback = btnClickCallback;
    }

    public void setOnFeedMoreCallback(PTParentFeedMoreHolder.OnFeedMoreCallback callback) {
        this.feedMoreCallback = callback;
    }

    public void setOnGrowthCallback (PTParentGrowthHolder.OnGrowthCallback callback) {
        this.growthCallback = callback;
    }

    public void setOnIdeaMoreCallback(PTParentIdeaMoreHolder.OnIdeaMoreCallback callback) {
        this.ideaMoreCallback = callback;
    }

    public void setToolItemClickListener(OnToolItemClickListener toolItemClickListener) {
        this.toolItemClickListener = toolItemClickListener;
    }

    public void setJumpListener(OnQbburlJumpListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    public void setCalendarListener(NewParentTaskCalendarHolder.CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    public void setOnAdClickListener(ParentAdCommonView.OnAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    /**
     * This callback is cleared in detach together with the jump, tool and calendar listeners; the
     * other callbacks stored by these setters are left in place there.
     */
    private NewParentAdSinglePicVideoHolder.OnCloseClickCallback closeClickCallback;
    public void setOnCloseClickCallback(NewParentAdSinglePicVideoHolder.OnCloseClickCallback callback) {
        this.closeClickCallback = callback;
    }

    public void setOnAlbumMusicPlayListener(OnAlbumMusicPlayListener playListener) {
        this.albumMusicPlayListener = playListener;
    }

    private NewParentRecordHolder.OnRecordCloseCallback recordCloseCallback;
    public void setOnRecordCloseCallback(NewParentRecordHolder.OnRecordCloseCallback callback) {
        this.recordCloseCallback = callback;
    }

    private NewParentVaccineHolder.OnVaccineCloseCallback vaccineCloseCallback;
    public void setOnVaccineCloseCallback(NewParentVaccineHolder.OnVaccineCloseCallback callback) {
        this.vaccineCloseCallback = callback;
    }

    /**
     * Picks a layout and holder for each type code; types 24 and 25 both go through
     * isSinglePicAdType to the single-picture/video ad holder, and types 23 and 38 inflate the
     * same record layout but get different holders.
     */
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.newparent_head_item_view, parent, false);
            holder = new NewParentHeadHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.newparent_tools_item_view, parent, false);
            holder = new NewParentToolHolder(view,aliAnalytics);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(context).
                    inflate(R.layout.parenting_new_morning_read_item_view, parent, false);
            holder = new ParentingDailyNewsHolder(view);
        } else if (viewType == 18) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.parenting_task_sub_item_description, parent, false);
            holder = new NewParentTaskDesHolder(view);
        } else if (viewType == 20) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.parenting_task_sub_item_calendar, parent, false);
            holder = new NewParentTaskCalendarHolder(view);
        } else if (viewType == 21) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.parenting_task_sub_item_task_item, parent, false);
            holder = new NewParentTaskPlanHolder(view);
        } else if (viewType == 22) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.parenting_task_sub_item_empty, parent, false);
            holder = new NewParentTaskEmptyHolder(view);
        } else if (viewType == 8) {
            View view = LayoutInflater.from(context).inflate(R.layout.parenting_idea_item_view,
                    parent, false);
            holder = new NewParentIdeaItemHolder(view, context);
        } else if (viewType == 11) {
            // Type 11 builds the banner view in code instead of from a layout, tags its logs with
            // page level and page name, and registers it with the fragment before wrapping it in a
            // plain holder.
            HashMap<String, String> extInfo = new HashMap<>();
            extInfo.put("Page_Level",String.valueOf(parentFragment.getPageLevel()));
            headBannerView = new HeadAdBannerView(context);
            headBannerView.setPageNameWithId(parentFragment.getPageNameWithId());
            headBannerView.setExtInfo(extInfo);
            headBannerView.setAliLog(aliAnalytics);
            headBannerView.setBackgroundColor(getResources().getColor(R.color.bg_page));
            parentFragment.setAdBannerView(headBannerView);
            holder = new BaseRecyclerHolder(headBannerView);
        } else if (viewType == 12) {
            View view = LayoutInflater.from(context).
                    inflate(R.layout.parenting_new_more_title, parent, false);
            holder = new ParentingTitleHolder(view);
        } else if (viewType == 13) {
            // Type 13 is a plain divider image 10 dp high; binding only repaints its background.
            ImageView img = DWViewUtils.makeDivImage(context);
            DWViewUtils.setRecyclerDivImageHeight(img, BTScreenUtils.dp2px(context, 10.0F));
            holder = new BaseRecyclerHolder(img);
        } else if (viewType == 17) {
            View view = LayoutInflater.from(context).
                    inflate(R.layout.parenting_new_bottom_item_view, parent, false);
            holder = new ParentingBottomHolder(view);
        } else if (viewType == 23) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.parenting_record_item_view, parent, false);
            holder = new NewParentRecordHolder(view);
        } else if (viewType == 38){
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.parenting_record_item_view, parent, false);
            holder = new NewParentVaccineHolder(view);
        } else if (viewType == 26) {
            // Type 26 is the load-more footer row.
            View view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            holder = new RecyclerMoreHolder(view);
        } else if (isSinglePicAdType(viewType)) {
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_parent_ad_single_pic_video, parent, false);
            holder = new NewParentAdSinglePicVideoHolder(convertView);
        } else if (viewType == 27) {
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_parent_album_item_view, parent, false);
            holder = new NewParentAlbumHolder(convertView);
        } else if (viewType == 29) {
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_parent_idea_more_view, parent, false);
            holder = new PTParentIdeaMoreHolder(convertView);
        } else if (viewType == 30) {
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_parent_aggregate_des, parent, false);
            holder = new PTParentAggregateDesHolder(convertView);
        } else if (viewType == 31) {
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_parent_aggregate, parent, false);
            holder = new PTParentAggregateHolder(convertView);
        } else if (viewType == 32) {
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_parent_aggregate_more, parent, false);
            holder = new PTParentAggregateMoreHolder(convertView);
        } else if (viewType == 33) {
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_parent_note, parent, false);
            holder = new PTParentNoteHolder(convertView);
        } else if (viewType == 34) {
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_parent_growth, parent, false);
            holder = new PTParentGrowthHolder(convertView);
        } else if (viewType == 35) {
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_parent_feed, parent, false);
            holder = new PTParentFeedHolder(convertView);
        }else if (viewType == 36) {
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_parent_feed_more_view, parent, false);
            holder = new PTParentFeedMoreHolder(convertView);
        }else if(viewType == 37){
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_parent_mall_necessary, parent, false);
            holder = new ParentMallNecessaryHolder(convertView,aliAnalytics);
        }else if(viewType == 39){
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_parent_supplementary_food, parent, false);
            holder = new PTParentSupplementaryFoodHolder(convertView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The base class binds first; a null item then leaves the holder with only that binding.
        super.onBindViewHolder(holder, position);
        BaseItem item = getItem(position);
        if (item == null) {
            return;
        }
        // Each branch casts the holder by the item's itemType, so it relies on the holder having
        // been created for the same code. The type 26 footer is always put into its loading state.
        if (item.itemType == 2) {
            ((NewParentHeadHolder)holder).setInfo((NewParentHeadItem) item);
        } else if (item.itemType == 26) {
            ((RecyclerMoreHolder)holder).setLoading(true);
        } else if (item.itemType == 4) {
            bindTool(holder, item);
        } else if (item.itemType == 5) {
            bindDailyNews(holder, item);
        } else if (item.itemType == 18) {
            bindTaskDes(holder, item);
        } else if (item.itemType == 20) {
            bindCalendar(holder, item);
        } else if (item.itemType == 21) {
            bindTaskPlan(holder, item);
        } else if (item.itemType == 22) {
            bindTaskEmpty(holder, item);
        } else if (item.itemType == 8) {
            bindIdeaQuestion(holder, item);
        } else if (item.itemType == 11) {
            bindHeadBanners(holder, item);
        } else if (item.itemType == 12) {
            // Title rows also get the jump listener so they can follow their link through the
            // host.
            ParentingTitleItem titleItem = (ParentingTitleItem) item;
            ((ParentingTitleHolder) holder).setInfo(titleItem);
            ((ParentingTitleHolder) holder).setJumpListener(jumpListener);
        } else if (item.itemType == 13) {
            // Divider rows carry no data; only the background colour is reapplied.
            applyPageBackground(holder);
        } else if (item.itemType == 23) {
            bindRecord(holder, item);
        } else if (item.itemType == 38){
            bindVaccine(holder,item);
        } else if (isSinglePicAdType(item.itemType)) {
            bindCommunityAd(holder, item);
        } else if (item.itemType == 27) {
            // The album holder receives the music play listener on every bind, so a recycled
            // holder always points at the current listener.
            NewParentSelectedAlbumCardItem bindItem = (NewParentSelectedAlbumCardItem) item;
            ((NewParentAlbumHolder)holder).setListener(albumMusicPlayListener);
            ((NewParentAlbumHolder)holder).setInfo(bindItem,true);
        } else if (item.itemType == 29) {
            // The idea-more and growth branches pass their host callbacks before setInfo, in the
            // same way as the feed-more branch below.
            ParentIdeaMoreItem bindItem = (ParentIdeaMoreItem) item;
            ((PTParentIdeaMoreHolder)holder).setOnIdeaMoreCallback(ideaMoreCallback);
            ((PTParentIdeaMoreHolder)holder).setInfo(bindItem);
        } else if (item.itemType == 30) {
            PTParentAggregateDesItem bindItem = (PTParentAggregateDesItem) item;
            ((PTParentAggregateDesHolder)holder).setInfo(bindItem);
        } else if (item.itemType == 31) {
            PTParentAggregateItem bindItem = (PTParentAggregateItem) item;
            ((PTParentAggregateHolder)holder).setInfo(bindItem);
        } else if (item.itemType == 32) {
            PTParentAggregateMoreItem bindItem = (PTParentAggregateMoreItem) item;
            ((PTParentAggregateMoreHolder)holder).setInfo(bindItem);
        } else if (item.itemType == 33) {
            PTParentNoteItem bindItem = (PTParentNoteItem) item;
            ((PTParentNoteHolder)holder).setInfo(bindItem);
        } else if (item.itemType == 34) {
            PTParentGrowthItem bindItem = (PTParentGrowthItem)item;
            ((PTParentGrowthHolder)holder).setOnGrowthCallback(growthCallback);
            ((PTParentGrowthHolder)holder).setInfo(bindItem);
        } else if (item.itemType == 35){
            PTParentFeedingItem bindItem = (PTParentFeedingItem)item;
            ((PTParentFeedHolder)holder).setInfo(bindItem);
        } else if (item.itemType == 36){
            PTParentFeedingMoreItem bindItem = (PTParentFeedingMoreItem)item;
            ((PTParentFeedMoreHolder)holder).setOnFeedMoreCallback(feedMoreCallback);
            ((PTParentFeedMoreHolder)holder).setInfo(bindItem);
        } else if(item.itemType == 37){
            // Mall rows receive the page name and the page level as a string for their own
            // logging.
            NewParentMallNecessaryItem bindItem = (NewParentMallNecessaryItem)item;
            ((ParentMallNecessaryHolder)holder).setInfo(bindItem,parentFragment.getPageNameWithId(),String.valueOf(parentFragment.getPageLevel()));
        } else if(item.itemType == 39){
            PTParentSupplementaryFoodItem bindItem = (PTParentSupplementaryFoodItem)item;
            bindSupplementaryFood(holder,bindItem);
        }
    }

    /**
     * Hands the holder its button callback, the page name (an empty string when no fragment is
     * set) and a fresh Page_Level map, then its data.
     */
    private void bindSupplementaryFood(BaseRecyclerHolder holder, PTParentSupplementaryFoodItem bindItem) {
        ((PTParentSupplementaryFoodHolder) holder).setOnBtnClickCallback(btnClickCallback);
        String pageName = parentFragment != null ? parentFragment.getPageNameWithId(): "";
        ((PTParentSupplementaryFoodHolder) holder).setPageNameWithId(pageName);
        // A new map is built on every bind so that holders never share or mutate one another's
        // extra info.
        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("Page_Level",String.valueOf(parentFragment.getPageLevel()));
        ((PTParentSupplementaryFoodHolder) holder).setExtInfo(extInfo);
        ((PTParentSupplementaryFoodHolder) holder).setInfo(bindItem);
    }

    /**
     * Binds only when both holder and item have the expected classes; otherwise the row is left
     * untouched.
     */
    private void bindDailyNews(BaseRecyclerHolder holder, BaseItem item) {
        if (holder instanceof ParentingDailyNewsHolder && item instanceof ParentingDailyNewsListItem) {
            ParentingDailyNewsHolder dailyNewsHolder = (ParentingDailyNewsHolder) holder;
            ParentingDailyNewsListItem dailyNewsListItem = (ParentingDailyNewsListItem) item;

            // The close listener captures this bound item, so the Cancel log uses the track info
            // of the card that was on screen when it was bound.
            dailyNewsHolder.setAdCloseListener(new OnAdCloseListener() {
                @Override
                public void onAdClose(int adRecType, long adZoneId, long adId) {
                    // Records the ad by zone, id and rec type in the shared close list before the
                    // row is removed from this list.
                    AdCloseHelper.getInstance().addAdToCloseList(adZoneId,adId,adRecType);
                    // Removes the row by matching its aid rather than by bound position, so the
                    // right row is found even if the list has shifted since binding.
                    removeDailyNewsByAid(adId);
                    logParentingEvent("Cancel", dailyNewsListItem.logTrackInfoV2, null);
                }
            });
            // The key is passed before setInfo, keeping the order the holder receives its values
            // in.
            dailyNewsHolder.setKey(dailyNewsListItem.key);
            dailyNewsHolder.setInfo(dailyNewsListItem,false);
        }
    }

    /**
     * Gives the tool grid a fresh Page_Level map, the click listener and the page name, then binds
     * the item with the flag set to true.
     */
    private void bindTool(BaseRecyclerHolder holder, BaseItem item) {
        if (holder instanceof NewParentToolHolder && item instanceof NewParentToolItem) {
            NewParentToolItem toolItem = (NewParentToolItem) item;
            NewParentToolHolder toolHolder = (NewParentToolHolder) holder;
            HashMap<String, String> extInfo = new HashMap<String, String>();
            extInfo.put("Page_Level", String.valueOf(parentFragment.getPageLevel()));
            toolHolder.setExtInfo(extInfo);
            toolHolder.setOnToolItemClickListener(toolItemClickListener);
            // An absent fragment yields an empty page name here, though the Page_Level line above
            // reads the fragment directly.
            String pageName = parentFragment != null ? parentFragment.getPageNameWithId() : "";
            toolHolder.setPageNameWithId(pageName);
            toolHolder.setInfo(toolItem, true);
        }
    }

    /**
     * Plain type-checked bind: on a class mismatch the row keeps whatever it showed before.
     */
    private void bindTaskPlan(BaseRecyclerHolder holder, BaseItem item) {
        if (item instanceof  NewParentTaskPlanItem && holder instanceof NewParentTaskPlanHolder) {
            NewParentTaskPlanItem taskPlanItem = (NewParentTaskPlanItem) item;
            NewParentTaskPlanHolder taskPlanHolder = (NewParentTaskPlanHolder) holder;
            taskPlanHolder.setInfo(taskPlanItem);
        }
    }

    /**
     * Plain type-checked bind with no listeners attached.
     */
    private void bindTaskEmpty(BaseRecyclerHolder holder, BaseItem item) {
        if (item instanceof NewParentTaskEmptyItem && holder instanceof NewParentTaskEmptyHolder) {
            NewParentTaskEmptyItem taskEmptyItem = (NewParentTaskEmptyItem) item;
            NewParentTaskEmptyHolder taskEmptyHolder = (NewParentTaskEmptyHolder) holder;
            taskEmptyHolder.setInfo(taskEmptyItem);
        }
    }

    /**
     * Binds the question and copies its track info onto the holder. The anonymous listener
     * captures questionItem, so each click acts on the question last bound to this holder.
     */
    private void bindIdeaQuestion(BaseRecyclerHolder holder, BaseItem item) {
        if (holder instanceof NewParentIdeaItemHolder &&
                item instanceof ParentingQuestionItem) {
            NewParentIdeaItemHolder ideaItemHolder = (NewParentIdeaItemHolder) holder;
            final ParentingQuestionItem questionItem = (ParentingQuestionItem) item;
            ideaItemHolder.setInfo(questionItem);
            ideaItemHolder.cardTrackInfo = questionItem.logTrackInfoV2;
            // All three active callbacks log a Click event with Page_Level and then start
            // IdeaContainerActivity; onSeeMore does nothing here.
            ideaItemHolder.setOnNewParentingIdeaListener(new OnNewParentingIdeaListener() {
                @Override
                public void onAddAnswerClick() {
                    HashMap<String, String> extParams = new HashMap<String, String>();
                    extParams.put("Page_Level",
                            String.valueOf(parentFragment.getPageLevel()));
                    logParentingEvent("Click", questionItem.logTrackInfoV2, extParams);
                    // The question travels to the answer screen as parcel bytes along with its id,
                    // title and track info.
                    Intent intent = IdeaContainerActivity.buildIntentToAddAnswer(context,
                            questionItem.qid, questionItem.title,
                            ParcelUtils.getParcelByte(questionItem.mQuestion),
                            questionItem.logTrackInfoV2);
                    context.startActivity(intent);

                }

                @Override
                public void toIdeaAsk() {
                    HashMap<String, String> extParams = new HashMap<String, String>();
                    extParams.put("Page_Level",
                            String.valueOf(parentFragment.getPageLevel()));
                    logParentingEvent("Click", questionItem.logTrackInfoV2, extParams);
                    Intent intent = IdeaContainerActivity.buildIntentToAddQuestion(context, null);
                    context.startActivity(intent);
                }

                @Override
                public void onAnswerClick() {
                    // The answer's Click log and monitor call run only when an answer item exists;
                    // the detail screen opens either way, using qid and aid from the question
                    // item.
                    if (questionItem.answerItem != null) {
                        HashMap<String, String> extParams = new HashMap<String, String>();
                        extParams.put("Page_Level",
                                String.valueOf(parentFragment.getPageLevel()));
                        logParentingEvent("Click", questionItem.answerItem.logTrackInfoV2, extParams);
                        // Passes 2, the same value the banner click path passes, while the banner
                        // view path passes 1.
                        ConfigUtils.addMonitorLog(context, questionItem.answerItem.adTrackApiListV2,
                                2);
                    }
                    Intent intent = IdeaContainerActivity.buildIntentToQuestionDetailByAid
                            (context, questionItem.qid, questionItem.aid);
                    context.startActivity(intent);
                }

                @Override
                public void onSeeMore(String text) {

                }
            });
        }
    }

    /**
     * Casts without a type check, so a type 11 row must carry a PgntHeadBannersItem and its holder
     * must wrap a HeadAdBannerView.
     */
    private void bindHeadBanners(BaseRecyclerHolder holder, BaseItem item) {
        final PgntHeadBannersItem headBannersItem = (PgntHeadBannersItem) item;
        ((HeadAdBannerView)holder.itemView).setFragment(parentFragment);
        ((HeadAdBannerView)holder.itemView).setBanners(headBannersItem);
        // The holder's logTrackInfo takes the first banner's track info only when the list is
        // non-empty and that first entry is non-null.
        if (headBannersItem.mAdBanners != null && !headBannersItem.mAdBanners.isEmpty()
                && headBannersItem.mAdBanners.get(0) != null) {
            holder.logTrackInfo = headBannersItem.mAdBanners.get(0).logTrackInfoV2;
        }
        // The row-level track info is captured here for the Cancel log sent after the banner is
        // closed.
        final String logTrackInfo = headBannersItem.logTrackInfoV2;
        ((HeadAdBannerView)holder.itemView).setAdBannerClickListener(new HeadAdBannerView.OnAdBannerItemClickListener() {
            @Override
            public void onAdBannerSelected(AdBannerItem bannerItem, boolean isSledition) {
                if (bannerItem != null) {
                    // Passes when this adId has no entry in bannerLogManager, when onceView is 0,
                    // or when isSledition is true. Example: onceView 1 already logged with
                    // isSledition false is skipped; the same banner with isSledition true passes.
                    if (!bannerLogManager.hasLog(bannerItem.adId) || bannerItem.onceView == 0 || isSledition) {
                        // The explicit View event and the monitor call with value 1 fire only for
                        // onceView 1 banners reached with isSledition set; other passes only
                        // record the banner and possibly send the window-focus log.
                        if (isSledition && bannerItem.onceView == 1) {
                            HashMap<String, String> extParams = new HashMap<String, String>();
                            extParams.put("Page_Level",
                                    String.valueOf(parentFragment.getPageLevel()));
                            AliAnalytics.logParentingV3(parentFragment.getPageName(),
                                    "View", bannerItem.logTrackInfoV2, extParams);
                            ConfigUtils.addMonitorLog(context, bannerItem.adTrackApiListV2,
                                    1);
                        }
                        // Adds the adId to bannerLogManager, the same store hasLog reads above;
                        // the follow-up log is sent only while the RecyclerView's window has
                        // focus.
                        recordBannerLog(bannerItem,true);
                        //临时log
                        if(recyclerView.hasWindowFocus()){
                            AliAnalytics.logParentingV3(parentFragment.getPageName(), "Banner_Temp_View",
                                    bannerItem.logTrackInfoV2);
                        }
                    }
                }
            }

            @Override
            public void onAdBannerClick(AdBannerItem bannerItem) {
                // Logs the click, sends monitor value 2 and jumps through the fragment using the
                // banner's qbb6url; any exception is printed and swallowed inside the click
                // handler.
                try {
                    logAdEvent("Click", bannerItem.logTrackInfoV2, null);
                    ConfigUtils.addMonitorLog(context,bannerItem.adTrackApiListV2, 2);
                    parentFragment.onJump(bannerItem.qbb6url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdBannerCloseClick(View view, List<AdBannerItem> bannerItems) {
                // Each non-null banner in the shown set logs Close_Ad and has its AdBaseItem added
                // to the close list.
                if (bannerItems != null && !bannerItems.isEmpty()) {
                    for (AdBannerItem bannerItem : bannerItems) {
                        if (bannerItem != null) {
                            logAdEvent("Close_Ad", bannerItem.logTrackInfoV2, null);
                            closeAd(bannerItem.adBaseItem);
                        }
                    }
                }
                // Finds the row by the item captured at bind time. When it is neither first nor
                // last and the next row is a type 13 divider, that divider is removed too.
                // Example: [head, banner, divider, tools] becomes [head, tools].
                int headIndex = items.indexOf(item);
                // A banner at index 0 keeps the divider that follows it, and an index of -1 skips
                // the divider check entirely.
                if (headIndex > 0) {
                    if (headIndex < getItemCount() - 1) {
                        BaseItem lineItem = getItem(headIndex + 1);
                        if (lineItem != null && lineItem.itemType == 13) {
                            items.remove(lineItem);
                        }
                    }
                }
                // Removing by object is a no-op when the banner is already gone, for example after
                // a second close.
                items.remove(headBannersItem);
                // A full refresh is used because one or two rows may have been removed.
                notifyDataSetChanged();
                logParentingEvent("Cancel", logTrackInfo, null);
            }
        });
        ((HeadAdBannerView)holder.itemView).showLine(false);
    }

    /**
     * Repaints the divider's background with the page colour on every bind; a null itemView is
     * skipped.
     */
    private void applyPageBackground(BaseRecyclerHolder holder) {
        if (holder.itemView != null) {
            holder.itemView.setBackgroundColor(getResources().getColor(R.color.bg_page));
        }
    }

    /**
     * Binds data first, then hands over the record close callback.
     */
    private void bindRecord(BaseRecyclerHolder holder, BaseItem item) {
        if (item instanceof NewParentRecordItem && holder instanceof NewParentRecordHolder) {
            NewParentRecordItem recordItem = (NewParentRecordItem) item;
            NewParentRecordHolder recordHolder = (NewParentRecordHolder) holder;
            recordHolder.setInfo(recordItem);
            recordHolder.setOnRecordCloseCallback(recordCloseCallback);
        }
    }

    /**
     * The vaccine holder receives the vaccine close callback through its setOnRecordCloseCallback
     * method.
     */
    private void bindVaccine(BaseRecyclerHolder holder, BaseItem item){
        if(item instanceof NewParentVaccineItem && holder instanceof NewParentVaccineHolder){
            NewParentVaccineItem vaccineItem = (NewParentVaccineItem)item;
            NewParentVaccineHolder vaccineHolder = (NewParentVaccineHolder)holder;
            vaccineHolder.setInfo(vaccineItem);
            vaccineHolder.setOnRecordCloseCallback(vaccineCloseCallback);
        }
    }

    /**
     * Serves types 24 and 25; the click and close callbacks are set before the data is bound.
     */
    private void bindCommunityAd(BaseRecyclerHolder holder, BaseItem info) {
        if (info instanceof ParentCommunityAdItem && holder instanceof NewParentAdSinglePicVideoHolder) {
            ParentCommunityAdItem adItem = (ParentCommunityAdItem) info;
            NewParentAdSinglePicVideoHolder adHolder = (NewParentAdSinglePicVideoHolder) holder;
            adHolder.setOnAdClickListener(adClickListener);
            adHolder.setOnCloseClickCallback(closeClickCallback);
            adHolder.setInfo(adItem);
        }
    }

    /**
     * The calendar listener is set before setInfo on each bind.
     */
    private void bindCalendar(BaseRecyclerHolder holder, BaseItem item) {
        if (item instanceof NewParentTaskCalendarItem && holder instanceof NewParentTaskCalendarHolder) {
            NewParentTaskCalendarItem calendarItem = (NewParentTaskCalendarItem) item;
            NewParentTaskCalendarHolder calendarHolder = (NewParentTaskCalendarHolder) holder;
            calendarHolder.setCalendarListener(calendarListener);
            calendarHolder.setInfo(calendarItem);
        }
    }

    /**
     * Plain type-checked bind with no listeners.
     */
    private void bindTaskDes(BaseRecyclerHolder holder, BaseItem item) {
        if (item instanceof NewParentTaskDesItem && holder instanceof NewParentTaskDesHolder) {
            NewParentTaskDesItem desItem = (NewParentTaskDesItem) item;
            NewParentTaskDesHolder taskDesHolder = (NewParentTaskDesHolder) holder;
            taskDesHolder.setInfo(desItem);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Looks up the item by current adapter position; it is only used for the video ad branch
        // below.
        BaseItem item = getItem(holder.getAdapterPosition());
        // Auto-scroll runs only while the banner view is attached; detach stops it.
        if (holder.itemView == headBannerView && headBannerView != null) {
            headBannerView.startAutoScroll();
        }
        addViewLog(holder);
        // Tool rows ask their grid for focus only when the grid exists and is not already focused.
        if (holder instanceof NewParentToolHolder) {
            NewParentToolHolder toolHolder = (NewParentToolHolder) holder;
            if (toolHolder.getBtGridView() != null && !toolHolder.getBtGridView().isFocused()) {
                toolHolder.getBtGridView().requestFocus();
            }
        } else if (holder instanceof NewParentAdSinglePicVideoHolder && item instanceof ParentCommunityAdItem) {
            // A null paths array means the ad has no playable video, so the row is not registered.
            String[] paths = AutoVideoUtils.getVideoPaths(((ParentCommunityAdItem) item).videoItem);
            if (paths != null) {
                // The texture view is tagged on the row before VideoMonitor receives the row, its
                // two paths and its position.
                holder.itemView.setTag(R.id.tag_video_texture_view,
                        ((NewParentAdSinglePicVideoHolder) holder).getVideoView());

                VideoMonitor.getInstance().addPlayItem(holder.itemView, paths[0], paths[1],
                        holder.getAdapterPosition());
            }
        }
        // Every attached row is reported after the banner, tool and video handling above.
        reportViewMonitor(holder);
    }

    /**
     * Builds a Page_Level map and reports the row by its item class. Out-of-range positions and
     * null items report nothing.
     */
    private void reportViewMonitor(BaseRecyclerHolder holder) {
        HashMap<String, String> extParams = new HashMap<String, String>();
        extParams.put("Page_Level", String.valueOf(parentFragment.getPageLevel()));
        int adapterPos = holder.getAdapterPosition();
        if (adapterPos >= 0 && adapterPos < getItemCount()) {
            BaseItem item = getItem(adapterPos);
            if (item != null) {
                // Tool rows add their own extra log infos to the report.
                if (item instanceof NewParentToolItem) {
                    aliAnalytics.monitorParentView(holder.itemView, parentFragment.getPageNameWithId(),
                            item.logTrackInfoV2, extParams, ((NewParentToolItem) item).getExtraLogInfos(),
                            item.adTrackApiListV2);
                }else if (item instanceof ParentingQuestionItem) {
                    // Question rows report their own track data and, when an answer exists, attach
                    // the answer's track info and ad tracks with the same Page_Level map.
                    String logTrackInfo = BaseItem.getLogTrackInfo(item);
                    List<AdTrackApi> ls = BaseItem.getAdTrackApiList(item);
                    AliAnalytics.ExtraLogObj obj = null;
                    NewParentAnswerItem answerItem = ((ParentingQuestionItem) item).answerItem;
                    if (answerItem != null) {
                        AliAnalytics.LogCompose lc = new AliAnalytics.LogCompose(answerItem.logTrackInfoV2,answerItem.adTrackApiListV2);
                        lc.setExtInfo(extParams);
                        obj = AliAnalytics.ExtraLogObj.create(lc);
                    }
                    aliAnalytics.monitorParentView(holder.itemView, parentFragment.getPageNameWithId(),
                            logTrackInfo, extParams, obj, ls);
                } else if (item instanceof PgntHeadBannersItem) {
                    // Reports the first banner only while headBannerView is null; once the adapter
                    // has built a banner view, banner rows send nothing through this path.
                    PgntHeadBannersItem headBannersItem = (PgntHeadBannersItem) item;
                    if (headBannerView == null && headBannersItem.mAdBanners != null &&
                            !headBannersItem.mAdBanners.isEmpty() &&
                            headBannersItem.mAdBanners.get(0) != null) {
                        BaseItem bannerItem = headBannersItem.mAdBanners.get(0);
                        aliAnalytics.monitorParentView(holder.itemView, parentFragment.getPageNameWithId(),
                                bannerItem.logTrackInfoV2, extParams, null, bannerItem.adTrackApiListV2);
                    }
                } else {
                    // Every other item reports its own track info and ad tracks with no extra
                    // object.
                    aliAnalytics.monitorParentView(holder.itemView, parentFragment.getPageNameWithId(),
                            item.logTrackInfoV2,extParams, null, item.adTrackApiListV2);
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        // The banner row stops auto-scrolling, and ad rows are detached from VideoMonitor.
        super.onViewDetachedFromWindow(holder);
        if (holder.itemView == headBannerView) {
            if (headBannerView != null) {
                headBannerView.stopAutoScroll();
            }
        } else if (holder instanceof NewParentAdSinglePicVideoHolder) {
            NewParentAdSinglePicVideoHolder videoHolder = (NewParentAdSinglePicVideoHolder) holder;
            VideoMonitor.getInstance().detachWindow(holder.itemView);
            // The cover image is reset unless the holder's current position still holds a video
            // ad.
            if (!isVideoAt(holder.getAdapterPosition())) {
                videoHolder.resetVideoImage();
            }
        }
    }

    /**
     * Returns false for null or any item other than a community ad, and otherwise the ad's own
     * isVideo flag.
     */
    private boolean isVideoAt(int position) {
        BaseItem item = getItem(position);
        if (item instanceof ParentCommunityAdItem) {
            return ((ParentCommunityAdItem) item).isVideo;
        }
        return false;
    }

    /**
     * Parenting events are tagged with the page name with id, whereas the banner View logs use
     * getPageName.
     */
    private void logParentingEvent(String event, String logTrackInfo, HashMap<String, String> map) {
        AliAnalytics.logParentingV3(parentFragment.getPageNameWithId(), event, logTrackInfo, map);
    }


    /**
     * Calendar (20) and title (12) rows return at once. Only the bottom row (17) logs Reach_Bottom
     * with Page_Level, and every other type logs nothing here.
     */
    @Override
    public void addViewLog( String logType, List<AdTrackApi> adTrackApiList, BaseItem item, int position) {
        if (item != null && (item.itemType == 20 || item.itemType == 12)) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Page_Level",String.valueOf(parentFragment.getPageLevel()));
        if (item != null && item.itemType == 17) {
            logParentingEvent("Reach_Bottom", null, map);
        }
    }

    /**
     * First pass removes the first type 5 row with a matching aid and notifies its removal. Second
     * pass scans backwards and marks the last remaining type 5 row as isLast.
     */
    private void removeDailyNewsByAid(long aid) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == 5
                    && ((ParentingDailyNewsListItem)item).aid == aid) {
                // Stops after the first match, so a duplicate aid removes only one row per close.
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }

        // Runs even when nothing was removed. Example: news rows with aids 7, 8 and 9 at 3, 4 and
        // 5; closing 9 removes index 5 and marks index 4 as last.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == 5) {
                // The cast assumes every type 5 row is a ParentingDailyNewsListItem; with no news
                // rows left, nothing is marked.
                ParentingDailyNewsListItem dailyNewsListItem = (ParentingDailyNewsListItem) item;
                dailyNewsListItem.isLast = true;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Uses the AdBaseItem form of the close list, while the daily-news path passes zone, id and
     * rec type.
     */
    private void closeAd(AdBaseItem baseItem) {
        AdCloseHelper.getInstance().addAdToCloseList(baseItem);
    }
    /**
     * Ad events go through logAdV3 with the page name with id, kept apart from the parenting
     * events.
     */
    private void logAdEvent(String event, String logTrack, HashMap<String, String> map) {
        AliAnalytics.logAdV3(parentFragment.getPageNameWithId(), event, logTrack, map);
    }

    /**
     * A null item is ignored; the only caller passes true.
     */
    private void recordBannerLog(AdBannerItem item, Boolean isLog) {
        if (item != null) {
            bannerLogManager.addBannerLog(item.adId, isLog);
        }
    }
    /**
     * Empties the store that hasLog consults in onAdBannerSelected; detach empties it as well.
     */
    public void clearBannerLog() {
        bannerLogManager.clearList();
    }

    @Override
    public void detach() {
        // Clears four listeners and the banner log after the base detach; the remaining callbacks
        // stay set.
        super.detach();
        jumpListener = null;
        toolItemClickListener = null;
        calendarListener = null;
        closeClickCallback = null;
        bannerLogManager.clearList();
    }

    /**
     * Codes 24 and 25 share one holder; onCreateViewHolder and onBindViewHolder both call this, so
     * the two stay consistent.
     */
    private boolean isSinglePicAdType(int adType) {
        return adType == 25
                || adType == 24;
    }
}
