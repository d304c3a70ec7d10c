/*
 * Feeds the pregnancy home screen's RecyclerView: it builds a holder or view for each integer view
 * type and binds each BaseItem to it, passing in the click listeners that the screen supplies
 * through the setters. Some views it creates (the baby-info header, its tip text, the ad banner
 * carousel and the FM player row) are handed back to the owning PregnantMainFragment, which keeps
 * them for direct updates. Closing a banner ad or a daily-news ad edits the shared items list in
 * place and notifies the RecyclerView. Attach and detach callbacks start and stop the banner's
 * auto-scroll, and each attach also registers exposure logging with AliAnalytics. detach() drops
 * six listener fields and resets the record of banners already logged.
 */
package com.dw.btime.pregnant.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.common.adapter.holder.ParentMallNecessaryHolder;
import com.dw.btime.common.interfaces.OnAdCloseListener;
import com.dw.btime.common.interfaces.OnNewParentingIdeaListener;
import com.dw.btime.common.interfaces.OnQbburlJumpListener;
import com.dw.btime.common.item.NewParentMallNecessaryItem;
import com.dw.btime.common.view.BannerLogManager;
import com.dw.btime.common.view.HeadAdBannerView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.audio.LibFM;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.controller.fragment.PregnantMainFragment;
import com.dw.btime.pregnant.adapter.holder.NewPregAdSinglePicVideoHolder;
import com.dw.btime.pregnant.adapter.holder.NewPregHeadHolder;
import com.dw.btime.pregnant.adapter.holder.NewPregIdeaItemHolder;
import com.dw.btime.pregnant.adapter.holder.NewPregLocalRemindHolder;
import com.dw.btime.pregnant.adapter.holder.NewPregPostHolder;
import com.dw.btime.pregnant.adapter.holder.NewPregRemindHolder;
import com.dw.btime.pregnant.adapter.holder.NewPregTipHolder;
import com.dw.btime.pregnant.adapter.holder.PgntInviteHolder;
import com.dw.btime.pregnant.adapter.holder.PregCommunityMoreHolder;
import com.dw.btime.pregnant.adapter.holder.PregnantDailyNewsHolder;
import com.dw.btime.pregnant.adapter.holder.PregnantTitleHolder;
import com.dw.btime.pregnant.interfaces.OnBabyInfoListener;
import com.dw.btime.pregnant.interfaces.OnCareRecordListener;
import com.dw.btime.pregnant.interfaces.OnCommunityMoreClick;
import com.dw.btime.pregnant.interfaces.OnInviteClickListener;
import com.dw.btime.pregnant.interfaces.OnTipClickListener;
import com.dw.btime.pregnant.item.CommunityMoreItem;
import com.dw.btime.pregnant.item.NewPregInviteTipItem;
import com.dw.btime.pregnant.item.NewPregLocalItem;
import com.dw.btime.pregnant.item.ParentingPregTipItem;
import com.dw.btime.pregnant.item.PgntAnswerItem;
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
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ParcelUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The view-type constants below are not contiguous, and each must be unique because
 * onCreateViewHolder picks a holder by exact value. Some bind branches test
 * getItemViewType(position) and others test item.itemType, so those branches only bind correctly
 * when the two values agree for an item.
 */
public class NewPregAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_TIP = 1;
    public static final int TYPE_CARE = 2;
    public static final int TYPE_BABY_INFO = 3;
    public static final int TYPE_DIV = 4;
    public static final int TYPE_MORNING_READING = 5;
    public static final int TYPE_IDEA = 6;
    public static final int TYPE_AD_BANNER = 9;
    public static final int TYPE_PGNT_FM = 16;
    public static final int TYPE_CARE_REMIND = 8;
    public static final int TYPE_MORE_TITLE = 21;
    public static final int TYPE_TOPIC_PIC = 15;
    public static final int TYPE_TOPIC_TEXT = 14;
    /**
     * The single-picture and video ad types share one layout and one holder class,
     * NewPregAdSinglePicVideoHolder, and both are bound through bindAdItem.
     */
    public static final int TYPE_TOPIC_AD_SINGLE_PIC = 12;
    public static final int TYPE_TOPIC_AD_VIDEO = 11;
    public static final int TYPE_MORE = 23;
    public static final int TYPE_MALL_NECESSARY = 25;
    public static final int TYPE_COMMUNITY_MORE = 24;
    public static final int TYPE_INVITE_TIP = 22;

    /**
     * TYPE_READING and TYPE_COURSE have no branch in onCreateViewHolder, so asking for either type
     * returns a null holder.
     */
    @Deprecated
    public static final int TYPE_READING = 17;
    @Deprecated
    public static final int TYPE_COURSE = 19;
    private PgntListNavItemView.onNavItemClickListener navItemClickListener;
    private OnBabyInfoListener babyInfoListener;
    private OnQbburlJumpListener jumpListener;
    private PgntFmItemView.OnFMControlClickListener fmControlClickListener;
    private OnCareRecordListener careRecordListener;
    private OnCommunityMoreClick communityMoreClickListener;
    /**
     * Holds the most recently created banner view. onViewAttachedToWindow and
     * onViewDetachedFromWindow compare against it by identity, and monitorHolderView only logs
     * banner exposure while it is still null.
     */
    private HeadAdBannerView headAdBannerView;

    private PregnantMainFragment fragment;
    /**
     * Starts as the shared AliAnalytics instance. The constructor replaces it only when a non-null
     * instance is passed in.
     */
    private AliAnalytics analytics = AliAnalytics.instance;
    /**
     * Keeps the ad ids whose banner view has already been logged. onAdBannerSelected checks it so
     * that views are not counted twice, and clearBannerLog or detach empties it.
     */
    private BannerLogManager bannerLogManager;
    /**
     * Baby id passed when opening the add-question screen from an idea card. It stays -1 until
     * setBid is called.
     */
    private long bid = -1;
    private PgntTopicView.OnClickListener topicClickListener;
    private PregnantAdCommonView.OnAdClickListener adClickListener;
    private NewPregAdSinglePicVideoHolder.OnCloseClickCallback closeClickCallback;
    private OnInviteClickListener inviteClickListener;
    private OnTipClickListener tipClickListener;

    /**
     * The fragment must not be null, because most create, bind and logging paths call it without a
     * check.
     */
    public NewPregAdapter(RecyclerView recyclerView, PregnantMainFragment fragment, AliAnalytics aliAnalytics) {
        super(recyclerView);
        this.fragment = fragment;
        bannerLogManager = new BannerLogManager();
        if (aliAnalytics != null) {
            this.analytics = aliAnalytics;
        }
    }

    public void setOnCommunityMoreClick(OnCommunityMoreClick communityMoreClick) {
        this.communityMoreClickListener = communityMoreClick;
    }

    public void setNavItemClickListener(PgntListNavItemView.onNavItemClickListener listener) {
        navItemClickListener = listener;
    }

    public void setLoadListener(OnBabyInfoListener babyInfoListener) {
        this.babyInfoListener = babyInfoListener;
    }

    public void setJumpListener(OnQbburlJumpListener listener) {
        this.jumpListener = listener;
    }

    public void setFmControlClickListener(PgntFmItemView.OnFMControlClickListener listener) {
        this.fmControlClickListener = listener;
    }

    public void setOnCareRecordListener(OnCareRecordListener listener) {
        this.careRecordListener = listener;
    }

    public void setOnClickListener(PgntTopicView.OnClickListener listener) {
        this.topicClickListener = listener;
    }

    public void setOnAdClickListener(PregnantAdCommonView.OnAdClickListener listener) {
        this.adClickListener = listener;
    }

    public void setOnCloseClickCallback(NewPregAdSinglePicVideoHolder.OnCloseClickCallback callback) {
        this.closeClickCallback = callback;
    }

    public void setOnInviteClickListener(OnInviteClickListener listener) {
        this.inviteClickListener = listener;
    }

    public void setOnTipClickListener(OnTipClickListener listener) {
        this.tipClickListener = listener;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    /**
     * Each branch inflates or builds the view for one type. Any type not listed here leaves the
     * holder null.
     */
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int type) {
        BaseRecyclerHolder holder = null;
        if (type == TYPE_BABY_INFO) {
            View view = LayoutInflater.from(context).inflate(R.layout.pgnt_main_list_head, parent, false);
            holder = new NewPregHeadHolder(view, analytics);
            PgntBabyInfoView babyInfoView = ((NewPregHeadHolder) holder).getBabyInfoView();
            TextView tipTv = ((NewPregHeadHolder) holder).getTipTv();
            // The fragment gets direct references to the header's baby-info view and tip text.
            // Each new header holder replaces the references it held before.
            fragment.setBabyInfoView(babyInfoView);
            fragment.setTipTv(tipTv);
        } else if (type == TYPE_TIP) {
            View view = LayoutInflater.from(context).inflate(R.layout.pgnt_main_tip_item, parent, false);
            holder = new NewPregTipHolder(view);
        } else if (type == TYPE_INVITE_TIP) {
            View view = LayoutInflater.from(context).inflate(R.layout.pgnt_mian_add_relative_tip, parent, false);
            holder = new PgntInviteHolder(view);
        } else if (type == TYPE_CARE_REMIND) {
            View view = LayoutInflater.from(context).inflate(R.layout.pgnt_main_list_remind_local, parent, false);
            // Replaces the layout params produced by inflation with a plain MATCH_PARENT width and
            // WRAP_CONTENT height.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new NewPregLocalRemindHolder(view);
        } else if (type == TYPE_CARE) {
            View view = LayoutInflater.from(context).inflate(R.layout.pgnt_main_list_remind_item, parent, false);
            holder = new NewPregRemindHolder(view);
        } else if (type == TYPE_DIV) {
            ImageView view = DWViewUtils.makeDivImage(context);
            // The divider is a plain image view made 10dp tall, converted to pixels for this
            // screen's density.
            DWViewUtils.setRecyclerDivImageHeight(view, BTScreenUtils.dp2px(context, 10f));
            holder = new BaseRecyclerHolder(view);
        } else if (type == TYPE_MORE_TITLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.parenting_more_title, parent, false);
            holder = new PregnantTitleHolder(view);
        } else if (type == TYPE_AD_BANNER) {
            // The Page_Level extra, built from the fragment's current page level, is attached to
            // almost every analytics event in this adapter.
            HashMap<String, String> ext = new HashMap<>();
            ext.put("Page_Level", String.valueOf(fragment.getPageLevel()));
            // A new banner view is built for each banner holder and stored in headAdBannerView, so
            // only the latest one is tracked for auto-scroll and exposure logging. The fragment is
            // given the same view.
            headAdBannerView = new HeadAdBannerView(context);
            headAdBannerView.setPageNameWithId(fragment.getPageNameWithId());
            headAdBannerView.setAliLog(analytics);
            headAdBannerView.setExtInfo(ext);
            fragment.setAdBannerView(headAdBannerView);
            headAdBannerView.setBackgroundColor(getResources().getColor(R.color.bg_page));
            holder = new BaseRecyclerHolder(headAdBannerView);
        } else if (type == TYPE_TOPIC_AD_SINGLE_PIC || type == TYPE_TOPIC_AD_VIDEO) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_preg_ad_single_pic_video, parent, false);
            holder = new NewPregAdSinglePicVideoHolder(view);
        } else if (type == TYPE_TOPIC_PIC || type == TYPE_TOPIC_TEXT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_preg_post, parent, false);
            holder = new NewPregPostHolder(view);
        } else if (type == TYPE_PGNT_FM) {
            // The FM row is built in code rather than inflated, so it gets explicit full-width,
            // wrap-content params. The fragment keeps a reference to the newest instance.
            PgntFmItemView fmItemView = new PgntFmItemView(context);
            fmItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new BaseRecyclerHolder(fmItemView);
            fragment.setFmItemView(fmItemView);
        } else if (type == TYPE_MORNING_READING) {
            View view = LayoutInflater.from(context).inflate(R.layout.parenting_new_morning_read_item_view, parent, false);
            holder = new PregnantDailyNewsHolder(view);
        } else if (type == TYPE_IDEA) {
            View view = LayoutInflater.from(context).inflate(R.layout.preg_idea_item_view, parent, false);
            holder = new NewPregIdeaItemHolder(view, context);
        } else if (type == TYPE_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            holder = new RecyclerMoreHolder(view);
        } else if (type == TYPE_COMMUNITY_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.preg_community_more_view, parent, false);
            holder = new PregCommunityMoreHolder(view);
        } else if (type == TYPE_MALL_NECESSARY) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_parent_mall_necessary, parent, false);
            holder = new ParentMallNecessaryHolder(view, analytics);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder viewHolder, int position) {
        // Returns before any cast when there is no item at this position, so every branch below
        // may assume a non-null item.
        BaseItem item = getItem(position);
        int type = getItemViewType(position);
        if (item == null) {
            return;
        }

        // The header is bound with the nav and baby-info listeners, the page name and the
        // Page_Level extra before setInfo receives the tip item.
        if (type == TYPE_BABY_INFO) {
            HashMap<String, String> ext = new HashMap<>();
            ext.put("Page_Level", String.valueOf(fragment.getPageLevel()));
            ParentingPregTipItem pregTipItem = (ParentingPregTipItem) item;
            ((NewPregHeadHolder) viewHolder).setListener(navItemClickListener, babyInfoListener);
            ((NewPregHeadHolder) viewHolder).setPageNameWithId(fragment.getPageNameWithId());
            ((NewPregHeadHolder) viewHolder).setExtInfo(ext);
            ((NewPregHeadHolder) viewHolder).setInfo(pregTipItem);
        } else if (type == TYPE_TIP) {
            // Tip rows take no data from the item. Only the click listener is set, and only when
            // the holder really is a NewPregTipHolder.
            if (viewHolder instanceof NewPregTipHolder) {
                ((NewPregTipHolder) viewHolder).setOnTipClickListener(tipClickListener);
            }
        } else if (type == TYPE_DIV) {
            // The divider's background is reset to the page background on every bind.
            viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.bg_page));
        } else if (type == TYPE_INVITE_TIP) {
            NewPregInviteTipItem tipItem = (NewPregInviteTipItem) item;
            PgntInviteHolder inviteHolder = (PgntInviteHolder) viewHolder;
            inviteHolder.setTitle(tipItem);
            inviteHolder.setOnInviteClickListener(inviteClickListener);
        } else if (item.itemType == TYPE_CARE) {
            PgntCareItem careItem = (PgntCareItem) item;
            NewPregRemindHolder holder = (NewPregRemindHolder) viewHolder;
            holder.setJumpListener(jumpListener);
            holder.setInfo(careItem);
        } else if (item.itemType == TYPE_CARE_REMIND) {
            NewPregLocalRemindHolder holder = (NewPregLocalRemindHolder) viewHolder;
            holder.setInfo((NewPregLocalItem) item);
            holder.setRecordListener(careRecordListener);
        } else if (item.itemType == TYPE_MORE_TITLE) {
            PregnantTitleHolder holder = (PregnantTitleHolder) viewHolder;
            PregnantTitleItem titleItem = (PregnantTitleItem) item;
            holder.setInfo(titleItem);
            holder.setJumpListener(jumpListener);
        } else if (BaseItem.isAnyType(item, TYPE_TOPIC_AD_SINGLE_PIC, TYPE_TOPIC_AD_VIDEO)) {
            bindAdItem(viewHolder, item);
        } else if (BaseItem.isAnyType(item, TYPE_TOPIC_PIC, TYPE_TOPIC_TEXT)) {
            bindPostItem(viewHolder, item);
        } else if (item.itemType == TYPE_PGNT_FM) {
            bindFmItem(viewHolder, (PgntFmItem) item);
        } else if (type == TYPE_MORNING_READING) {
            bindDailyNews((PregnantDailyNewsHolder) viewHolder, (PregnantDailyNewsListItem) item);
        } else if (type == TYPE_IDEA) {
            bindIdeaItem((NewPregIdeaItemHolder) viewHolder, (PregQuestionItem) item);
        } else if (type == TYPE_AD_BANNER) {
            bindBannerItem(viewHolder, item);
        } else if (type == TYPE_COMMUNITY_MORE) {
            bindCommunityMore((PregCommunityMoreHolder) viewHolder, item);
        } else if (type == TYPE_MORE) {
            RecyclerMoreHolder moreHolder = (RecyclerMoreHolder) viewHolder;
            // The load-more footer is always shown in its loading state while it is bound.
            moreHolder.setLoading(true);
        } else if (type == TYPE_MALL_NECESSARY) {
            NewParentMallNecessaryItem mallNecessaryItem = (NewParentMallNecessaryItem) item;
            ParentMallNecessaryHolder holder = (ParentMallNecessaryHolder) viewHolder;
            // The mall holder gets the page name and page level as strings for its own logging.
            holder.setInfo(mallNecessaryItem, fragment.getPageNameWithId(), String.valueOf(fragment.getPageLevel()));
        }
    }

    /**
     * Both instanceof checks must pass before anything is bound. If the item or the holder has an
     * unexpected class, the row is left as it was.
     */
    private void bindAdItem(BaseRecyclerHolder viewHolder, BaseItem item) {
        if (item instanceof PgntCommunityAdItem) {
            if (viewHolder instanceof NewPregAdSinglePicVideoHolder) {
                PgntCommunityAdItem adItem = (PgntCommunityAdItem) item;
                NewPregAdSinglePicVideoHolder holder = (NewPregAdSinglePicVideoHolder) viewHolder;
                holder.setOnAdClickListener(adClickListener);
                holder.setOnCloseClickCallback(closeClickCallback);
                holder.setInfo(adItem);
            }
        }
    }

    private void bindPostItem(BaseRecyclerHolder viewHolder, BaseItem item) {
        if (item instanceof PgntCommunityPostItem) {
            PgntCommunityPostItem postItem = (PgntCommunityPostItem) item;
            if (viewHolder instanceof NewPregPostHolder) {
                NewPregPostHolder holder = (NewPregPostHolder) viewHolder;
                holder.setListener(topicClickListener);
                holder.setInfo(postItem);
            }
        }
    }

    /**
     * The FM row has no dedicated holder, so the item view itself is checked and bound with the
     * audio data and the play-control listener.
     */
    private void bindFmItem(BaseRecyclerHolder viewHolder, PgntFmItem fmItem) {
        if (viewHolder.itemView instanceof PgntFmItemView) {
            ((PgntFmItemView) viewHolder.itemView).setFMAudio(fmItem);
            ((PgntFmItemView) viewHolder.itemView).setFMControlClickListener(fmControlClickListener);
        }
    }

    private void bindCommunityMore(PregCommunityMoreHolder viewHolder, BaseItem item) {
        if (item instanceof CommunityMoreItem) {
            CommunityMoreItem moreItem = (CommunityMoreItem) item;
            // The item's card log track is copied onto the holder so the holder's click handling
            // can report it.
            viewHolder.cardLogTrack = moreItem.cardLogTrack;
            viewHolder.setOnCommunityMoreClick(communityMoreClickListener);
        }
    }

    /**
     * setInfo is called with false as its second argument. The close listener captures
     * logTrackInfoV2 at bind time, so the Cancel event reports the item as it was when this row
     * was bound.
     */
    private void bindDailyNews(PregnantDailyNewsHolder holder, PregnantDailyNewsListItem item) {
        holder.setInfo(item, false);
        final String logTrackInfo = item.logTrackInfoV2;
        holder.setAdCloseListener(new OnAdCloseListener() {
            @Override
            public void onAdClose(int pos, long adId, long aid) {
                // The closed ad is registered with AdCloseHelper before the row is removed, and
                // only then is the Cancel event logged.
                AdCloseHelper.getInstance().addAdToCloseList(adId, aid, pos);
                removeDailyNewsByAid(aid);
                logParentingEvent("Cancel", logTrackInfo, null);
            }
        });
        holder.setKey(item.key);
        FileItem fileItem = null;
        // Only the first file item is sized and loaded. Its display size comes from the article
        // image dimension resources, so the loader can request an image that fits.
        if (ArrayUtils.isNotEmpty(item.fileItemList)) {
            fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_new_article_item_img_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_new_article_item_img_height);
                // Clears the image view before the new load starts, so a recycled row does not
                // keep showing the previous article's picture.
                holder.setImg(null);
            }
        }
        // Runs even when the list is empty or its first entry is null, in which case fileItem is
        // null.
        ImageLoaderUtil.loadImage(context, fileItem, holder.img);
    }

    /**
     * Binds the question card and wires four actions. Each action logs a parenting event with the
     * Page_Level extra and then opens an IdeaContainerActivity screen or hands a URL to the
     * fragment.
     */
    private void bindIdeaItem(NewPregIdeaItemHolder holder, final PregQuestionItem questionItem) {
        holder.setInfo(questionItem);
        holder.cardTrackInfo = questionItem.cardLogTrack;
        holder.setOnNewParentingIdeaListener(new OnNewParentingIdeaListener() {

            @Override
            public void onAddAnswerClick() {
                HashMap<String, String> ext = new HashMap<>();
                ext.put("Page_Level", String.valueOf(fragment.getPageLevel()));
                logParentingEvent("Click_Answer", questionItem.logTrackInfoV2, ext);
                // The add-answer screen receives the question id and title, the question parcelled
                // to bytes, and the log track, so it can show the question without loading it
                // again.
                Intent intent = IdeaContainerActivity.buildIntentToAddAnswer(
                        context,
                        questionItem.qid,
                        questionItem.title,
                        ParcelUtils.getParcelByte(questionItem.mQuestion),
                        questionItem.logTrackInfoV2);
                context.startActivity(intent);
            }

            @Override
            public void toIdeaAsk() {
                HashMap<String, String> ext = new HashMap<>();
                ext.put("Page_Level", String.valueOf(fragment.getPageLevel()));
                logParentingEvent("Click_Quiz", questionItem.cardLogTrack, ext);
                // Opens the ask screen with no preset content and with the baby id from setBid,
                // which is -1 if setBid was never called.
                Intent intent = IdeaContainerActivity.buildIntentToAddQuestionWithBid(context, null, bid);
                context.startActivity(intent);
            }

            @Override
            public void onAnswerClick() {
                // The click is logged and reported to the monitor (code 2, the same code the
                // banner click uses) only when an answer is present. The detail screen opens
                // either way, keyed by question id and answer id.
                if (questionItem.answerItem != null) {
                    HashMap<String, String> ext = new HashMap<>();
                    ext.put("Page_Level", String.valueOf(fragment.getPageLevel()));
                    logParentingEvent("Click", questionItem.answerItem.logTrackInfoV2, ext);
                    ConfigUtils.addMonitorLog(context, questionItem.answerItem.adTrackApiListV2, 2);
                }
                Intent intent = IdeaContainerActivity.buildIntentToQuestionDetailByAid(context, questionItem.qid, questionItem.aid);
                context.startActivity(intent);
            }

            @Override
            public void onSeeMore(String url) {
                // The fragment handles the See-more URL through its own jump logic before
                // Click_More is logged with the card's log track.
                if (fragment != null) {
                    fragment.onJump(url);
                }
                HashMap<String, String> ext = new HashMap<>();
                ext.put("Page_Level", String.valueOf(fragment.getPageLevel()));
                logParentingEvent("Click_More", questionItem.cardLogTrack, ext);
            }
        });

        // Both image blocks below read from the same answer item. When there is no answer, they
        // pass null images to the loader.
        PgntAnswerItem answerItem = questionItem.answerItem;
        {
            // The answer photo is sized from the idea image dimension resources before loading.
            FileItem photoFileItem = answerItem == null ? null : answerItem.answerPhoto;
            if (answerItem != null) {
                holder.setKey(answerItem.key);
            }
            if (photoFileItem != null) {
                Resources resources = getResources();
                photoFileItem.displayWidth = resources
                        .getDimensionPixelOffset(R.dimen.idea_item_img_width);
                photoFileItem.displayHeight = resources
                        .getDimensionPixelOffset(R.dimen.idea_item_img_height);
            }
            ImageLoaderUtil.loadImage(context, photoFileItem, holder.getAnswerThumb());
        }

        {
            // The avatar is sized from the avatar dimensions and flagged as a square avatar, so
            // the loader can treat it differently from the answer photo.
            FileItem avatarFileItem = answerItem == null ? null : answerItem.avatarItem;
            if (answerItem != null) {
                holder.setKey(answerItem.key);
            }
            if (avatarFileItem != null) {
                avatarFileItem.displayWidth = getResources()
                        .getDimensionPixelOffset(R.dimen.parenting_idea_avatar_width);
                avatarFileItem.displayHeight = getResources()
                        .getDimensionPixelOffset(R.dimen.parenting_idea_avatar_height);
                avatarFileItem.isAvatar = true;
                avatarFileItem.isSquare = true;
            }
            ImageLoaderUtil.loadImage(context, avatarFileItem, holder.getAvatar());
        }
    }

    /**
     * The item must be a PgntHeadBannersItem and the holder's view a HeadAdBannerView, because
     * both casts are unchecked. The first banner's log track is stored on the holder when the list
     * has a non-null first entry.
     */
    private void bindBannerItem(BaseRecyclerHolder viewHolder, final BaseItem item) {
        final PgntHeadBannersItem bannersItem = (PgntHeadBannersItem) item;
        ((HeadAdBannerView) viewHolder.itemView).setFragment(fragment);
        ((HeadAdBannerView) viewHolder.itemView).setBanners(bannersItem);
        if (ArrayUtils.isNotEmpty(bannersItem.mAdBanners) && bannersItem.mAdBanners.get(0) != null) {
            BaseItem firstBanner = bannersItem.mAdBanners.get(0);
            viewHolder.logTrackInfo = firstBanner.logTrackInfoV2;
        }
        final String logTrackInfo = bannersItem.logTrackInfoV2;
        ((HeadAdBannerView) viewHolder.itemView).setAdBannerClickListener(new HeadAdBannerView.OnAdBannerItemClickListener() {
            @Override
            public void onAdBannerSelected(AdBannerItem adBannerItem, boolean isFirstView) {
                if (adBannerItem == null) return;
                // Skips a repeat report. When this ad id was already logged, onceView is non-zero
                // and this is not the first view, nothing is logged. For example, with onceView 1
                // a banner logs View on its first showing, and later swipes back to it return
                // here. With onceView 0 the check never returns early.
                if (bannerLogManager.hasLog(adBannerItem.adId) && adBannerItem.onceView != 0 && !isFirstView) {
                    return;
                }
                // A View event and monitor code 1 are sent only for the first showing of a banner
                // whose onceView is exactly 1. Every selection that gets this far is then recorded
                // in bannerLogManager.
                if (isFirstView && adBannerItem.onceView == 1) {
                    HashMap<String, String> ext = new HashMap<>();
                    ext.put("Page_Level", String.valueOf(fragment.getPageLevel()));
                    AliAnalytics.logParentingV3(fragment.getPageName(), "View", adBannerItem.logTrackInfoV2, ext);
                    ConfigUtils.addMonitorLog(context, adBannerItem.adTrackApiListV2, 1);
                }
                addBannerLog(adBannerItem, true);

                // The temporary view event is only sent while the list's window has focus, so
                // selections made while the screen is covered are not counted.
                if (recyclerView.hasWindowFocus()) {
                    // This call and the View event above use fragment.getPageName(), while the
                    // other events in this adapter use getPageNameWithId().
                    AliAnalytics.logParentingV3(fragment.getPageName(), "Banner_Temp_View", adBannerItem.logTrackInfoV2);
                }
            }

            @Override
            public void onAdBannerClick(AdBannerItem adBannerItem) {
                // Any exception from logging, monitoring or the jump is caught and printed, so a
                // banner click cannot crash the list.
                try {
                    logAdEvent("Click", adBannerItem.logTrackInfoV2, null);
                    ConfigUtils.addMonitorLog(context, adBannerItem.adTrackApiListV2, 2);
                    fragment.onJump(adBannerItem.qbb6url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdBannerCloseClick(View view, List<AdBannerItem> list) {
                // Each non-null banner in the closed list gets a Close_Ad event and is added to
                // AdCloseHelper's close list.
                if (ArrayUtils.isNotEmpty(list)) {
                    for (AdBannerItem adBannerItem : list) {
                        if (adBannerItem == null) {
                            continue;
                        }
                        logAdEvent("Close_Ad", adBannerItem.logTrackInfoV2, null);
                        closeAd(adBannerItem.adBaseItem);
                    }
                }
                // Removes the divider that directly follows the banner, then the banner itself,
                // and refreshes the whole list. For example, with items [header, banner, divider,
                // tip], the banner sits at index 1 and index 2 holds the divider, so both go and
                // [header, tip] remains. The divider is removed first, by object, while the
                // banner's index is still valid.
                int position = items.indexOf(item);
                BaseItem baseItem = getItem(position + 1);
                if (baseItem != null && baseItem.itemType == TYPE_DIV) {
                    items.remove(baseItem);
                }
                items.remove(bannersItem);
                notifyDataSetChanged();
                logParentingEvent("Cancel", logTrackInfo, null);
            }
        });
        ((HeadAdBannerView) viewHolder.itemView).startAutoScroll();
        ((HeadAdBannerView) viewHolder.itemView).showLine(false);
    }

    /**
     * Removes the first daily-news row whose aid matches, then marks the last remaining daily-news
     * row with isLast so it can draw as the end of the block. For example, with news rows at 3, 4
     * and 5, closing the one at 5 removes it, and the backward scan then flags row 4 and notifies
     * only that position.
     */
    private void removeDailyNewsByAid(long aid) {
        if (items != null) {
            BaseItem baseItem;
            for (int i = 0; i < items.size(); i++) {
                baseItem = items.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_MORNING_READING) {
                    PregnantDailyNewsListItem temp = (PregnantDailyNewsListItem) baseItem;
                    if (temp.aid == aid) {
                        items.remove(i);
                        notifyItemRemoved(i);
                        // Stops after the first match, so a duplicate aid elsewhere in the list
                        // stays.
                        break;
                    }
                }
            }

            // Scans from the end and returns at the first daily-news row it finds. If no such row
            // is left, nothing is changed.
            for (int i = items.size() - 1; i >= 0; i--) {
                baseItem = items.get(i);
                if (baseItem != null && baseItem.itemType == TYPE_MORNING_READING) {
                    PregnantDailyNewsListItem temp = (PregnantDailyNewsListItem) baseItem;
                    temp.isLast = true;
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    private void closeAd(AdBaseItem adBaseItem) {
        AdCloseHelper.getInstance().addAdToCloseList(adBaseItem);
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only the banner view held in headAdBannerView stops scrolling. Any other row, or an
        // older banner view, is ignored.
        if (holder.itemView == headAdBannerView && headAdBannerView != null) {
            headAdBannerView.stopAutoScroll();
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Scrolling restarts when the tracked banner view comes back on screen. Every attached row
        // is then passed to monitorHolderView for exposure tracking.
        if (holder != null && holder.itemView == headAdBannerView && headAdBannerView != null) {
            headAdBannerView.startAutoScroll();
        }
        monitorHolderView(holder);
    }

    @Override
    public void addViewLog(String path, List<AdTrackApi> mAdTrackApiList, BaseItem baseItem, int itemViewType) {
        HashMap<String, String> ext = new HashMap<>();
        ext.put("Page_Level", String.valueOf(fragment.getPageLevel()));
        if (baseItem == null) {
            return;
        }
        if (baseItem.itemType == TYPE_COMMUNITY_MORE) {
            logParentingEvent("Reach_Bottom", null, ext);
        }
    }

    /**
     * Chooses which log track and ad-track list to register for the attached row. Positions
     * outside the current item range, such as -1 for a row being removed, return without logging.
     */
    private void monitorHolderView(BaseRecyclerHolder holder) {
        HashMap<String, String> ext = new HashMap<>();
        ext.put("Page_Level", String.valueOf(fragment.getPageLevel()));
        int pos = holder.getAdapterPosition();
        if (pos < 0 || pos >= getItemCount()) {
            return;
        }
        BaseItem baseItem = getItem(pos);
        if (baseItem == null) {
            return;
        }

        // For a question card, the card's own tracking is the main entry, and the answer's log and
        // ad tracks travel as an extra log object when an answer exists.
        if (baseItem instanceof PregQuestionItem) {
            String logTrackInfo = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> mAdTrackApiList = BaseItem.getAdTrackApiList(baseItem);

            PgntAnswerItem answerItem = ((PregQuestionItem) baseItem).answerItem;
            AliAnalytics.ExtraLogObj extralogObj = null;
            if (answerItem != null) {
                AliAnalytics.LogCompose ac = new AliAnalytics.LogCompose(answerItem.logTrackInfoV2, answerItem.adTrackApiListV2);
                ac.setExtInfo(ext);
                extralogObj = AliAnalytics.ExtraLogObj.create(ac);
            }

            analytics.monitorParentView(holder.itemView, fragment.getPageNameWithId(), logTrackInfo, ext, extralogObj, mAdTrackApiList);
            return;
        }

        if (baseItem instanceof PgntHeadBannersItem) {
            PgntHeadBannersItem bannersItem = (PgntHeadBannersItem) baseItem;
            // Banner exposure is registered here only while no banner view has been tracked yet,
            // using the first banner's tracks. After that, the banner's selection callback does
            // the logging.
            if (headAdBannerView == null && bannersItem.mAdBanners != null && bannersItem.mAdBanners.get(0) != null) {
                BaseItem item = bannersItem.mAdBanners.get(0);
                String logTrackInfo = item.logTrackInfoV2;
                analytics.monitorParentView(holder.itemView, fragment.getPageNameWithId(), logTrackInfo, ext, null, item.adTrackApiListV2);
            }
            return;
        }

        // The header tip row is never registered for exposure.
        if (baseItem instanceof ParentingPregTipItem) {
            return;
        }

        if (baseItem instanceof PgntFmItem) {
            PgntFmItem fmItem = (PgntFmItem) baseItem;
            if (fmItem.mLibFM != null) {
                LibFM libFM = fmItem.mLibFM;
                BBMusicItem curMusicItem = BBMusicHelper.getBBCurMusicItem();
                // If the FM source is currently playing this FM set, the log track stored with the
                // playing music item is used. Otherwise the first audio's track is used, and an
                // empty audio list registers nothing.
                if (curMusicItem != null && curMusicItem.bbSource == BBSource.FM
                        && libFM.getId() != null && libFM.getId().intValue() == curMusicItem.setId) {
                    String logTrackInfo = curMusicItem.getExtValue("key_log_track_info");
                    analytics.monitorParentView(holder.itemView, fragment.getPageNameWithId(), logTrackInfo, ext);
                } else {
                    if (libFM.getAudioList() == null || libFM.getAudioList().isEmpty()) {
                        return;
                    }
                    LibAudio libAudio = libFM.getAudioList().get(0);
                    String logTrackInfo = libAudio.getLogTrackInfo();
                    analytics.monitorParentView(holder.itemView, fragment.getPageNameWithId(), logTrackInfo, ext);
                }
            }
            return;
        }

        // Every other row registers its own logTrackInfoV2 and adTrackApiListV2.
        analytics.monitorParentView(holder.itemView, fragment.getPageNameWithId(), baseItem.logTrackInfoV2, ext, null, baseItem.adTrackApiListV2);
    }

    /**
     * Parenting events are always tagged with the page name plus id.
     */
    private void logParentingEvent(String name, String logInfo, HashMap<String, String> ext) {
        AliAnalytics.logParentingV3(fragment.getPageNameWithId(), name, logInfo, ext);
    }

    // 记录广告投放统计事件
    private void logAdEvent(String eventName, String logTrackInfo, HashMap<String, String> ext) {
        AliAnalytics.logAdV3(fragment.getPageNameWithId(), eventName, logTrackInfo, ext);
    }

    /**
     * A null banner is ignored. The isAdd flag is passed straight to bannerLogManager along with
     * the ad id.
     */
    private void addBannerLog(AdBannerItem adBannerItem, Boolean isAdd) {
        if (adBannerItem != null) {
            bannerLogManager.addBannerLog(adBannerItem.adId, isAdd);
        }
    }

    /**
     * Empties the banner log so that each banner can be reported again the next time it is
     * selected.
     */
    public void clearBannerLog() {
        bannerLogManager.clearList();
    }

    @Override
    public void detach() {
        super.detach();
        navItemClickListener = null;
        babyInfoListener = null;
        jumpListener = null;
        fmControlClickListener = null;
        careRecordListener = null;
        communityMoreClickListener = null;
        bannerLogManager.clearList();
    }


}
