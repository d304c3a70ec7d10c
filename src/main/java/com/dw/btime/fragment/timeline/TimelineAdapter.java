/*
 * RecyclerView adapter for the timeline activity lists. It picks a holder by view type and list
 * type, binds activity, class-activity, statistics, add-photo and load-more rows, and reports each
 * non-zero-type row to analytics. Every activity holder gets the single
 * TimelineAdapterListenerImpl built in the constructor. The AudioPlayer given to setAudioPlayer
 * goes to that listener and is read at bind time to restore the play state of the row whose
 * activity id matches the player's tag. Attach and detach callbacks register and release auto-play
 * video rows with VideoMonitor when the list type allows auto play, and string payloads let an
 * activity row refresh only its time bar or its comment and like area.
 */
package com.dw.btime.fragment.timeline;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.autoplay.TimelineVideoUtils;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.fragment.ActiListFragment;
import com.dw.btime.fragment.TimelineCalenderSearchResultListFragment;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.litclass.LitClassZoneFragment;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.provider.utils.AutoVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.ActiLocalListItemView;
import com.dw.btime.view.StatItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.videoauto.VideoMonitor;

import java.util.HashMap;
import java.util.List;

public class TimelineAdapter extends BaseRecyclerAdapter {

  /**
   * onCreateViewHolder maps 1 and 5 to activity holders, 2 to stats, 6 to add-photo, and 3 and 4
   * to load-more; any other value, TYPE_HEAD included, gets an empty View.
   */
  public static final int TYPE_HEAD = 0;
  public static final int TYPE_ACTI = 1;
  public static final int TYPE_STAT = 2;
  public static final int TYPE_MORE = 3;
  public static final int TYPE_UP_MORE = 4;
  public static final int TYPE_LIT_ACT = 5;
  public static final int TYPE_ADD_PHOTO = 6;

  /**
   * Field initializers run after super(listView) and before the constructor body, so the dimension
   * lookups in the constructor can already use this.
   */
  private Resources resources = getResources();
  private ActiListFragment listFragment;
  private String pageName;
  private TimelineAdapterListenerImpl listenerImpl;
  private int listType;
  private int screenWidth;
  private int contentLeftMargin;
  private int contentRightPadding;
  private int photoMargin;
  /**
   * May be null; in that case every activity row is bound with play state 0.
   */
  private AudioPlayer audioPlayer;

  public TimelineAdapter(ActiListFragment listFragment, RecyclerListView listView, String pageName, int listType) {
    super(listView);
    this.listFragment = listFragment;
    this.pageName = pageName;
    this.listType = listType;
    // Width and spacing are read once here and reused for every bind.
    screenWidth = BTScreenUtils.getScreenWidth(context, true);
    contentLeftMargin = resources.getDimensionPixelOffset(R.dimen.time_line_content_left_margin);
    contentRightPadding = resources.getDimensionPixelOffset(R.dimen.acti_content_right_padding);
    photoMargin = resources.getDimensionPixelOffset(R.dimen.time_line_photo_margin);
    // One listener object is shared by all holders and also holds a reference back to this
    // adapter.
    listenerImpl = new TimelineAdapterListenerImpl(listView, this, listFragment);
  }

  /**
   * Passes the same player to the listener, so the listener and the bind-time state check in this
   * adapter read one player.
   */
  public void setAudioPlayer(AudioPlayer audioPlayer){
    this.audioPlayer = audioPlayer;
    if(listenerImpl != null){
      listenerImpl.setAudioPlayer(audioPlayer);
    }
  }

  public TimelineAdapterListenerImpl getListenerImpl() {
    return listenerImpl;
  }

  @Override
  public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    LayoutInflater inflater = LayoutInflater.from(context);
    // Activity and class-activity rows share a holder: list type 3 gets a code-built local view,
    // list type 5 an inflated layout, and every other list type a code-built ActiListItemView.
    if (viewType == TYPE_ACTI || viewType == TYPE_LIT_ACT) {
      if (listType == 3) {
        ActiLocalListItemView actiItemView = new ActiLocalListItemView(context);
        return new ActiLocalItemViewHolder(actiItemView, listType, listFragment);
      } else if (listType == 5) {
        View actiFdNewBabyItem = inflater.inflate(R.layout.timeline_fd_new_baby_item_view, parent, false);
        return new ActiFdNewBabyItemViewHolder(actiFdNewBabyItem, listType, listFragment);
      } else {
        ActiListItemView actiItemView = new ActiListItemView(context);
        return new ActiListItemViewHolder(actiItemView, listType, listFragment);
      }
    } else if (viewType == TYPE_STAT) {
      View statItem = inflater.inflate(R.layout.activity_stat_item_view,parent,false);
      return new ActivityStatItemViewHolder(statItem, listFragment);
    } else if (viewType == TYPE_ADD_PHOTO) {
      View addPhotoItem = inflater.inflate(R.layout.timeline_add_photo_item_view, parent, false);
      return new ActAddPhotoViewHolder(addPhotoItem);
    } else if (viewType == TYPE_MORE || viewType == TYPE_UP_MORE) {
      // These list types use the generic RecyclerMoreHolder, and only list types 6 and 10 flag
      // their upward more row as isUploadMore; other list types use ActMoreViewHolder for both
      // more view types.
      if (listType == 4
          || listType == 6
          || listType == 10
          || listType == 7
          || listType == 8) {
        View listMore = inflater.inflate(R.layout.list_more, parent, false);
        RecyclerMoreHolder holder = new RecyclerMoreHolder(listMore);
        if ((listType == 6
            || listType == 10)
            && viewType == TYPE_UP_MORE) {
          holder.isUploadMore = true;
        }
        return holder;
      } else {
        View listMore = inflater.inflate(R.layout.timeline_more_item1, parent, false);
        return new ActMoreViewHolder(listMore);
      }
    }
    //default case
    View etm = new View(context);
    // Unknown view types get a bare View, so binding still finds a holder.
    return new BaseRecyclerHolder(etm);
  }

  @Override
  public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    // super runs first; a position outside items then stops the bind, which covers stale positions
    // after the data changes.
    if (!ArrayUtils.inRange(items, position)) return;

    BaseItem item = items.get(position);
    if (item == null) return;
    if (item instanceof ActiListItem) {
      bindActiItem(item, holder, position);
    } else if (item instanceof LitActivityItem) {
      bindLitActItem(item, holder, position);
    } else if (item instanceof StatItem) {
      StatItem statItem = (StatItem) item;
      // birth is rewritten on every bind: the fragment's creation date in a class zone, the
      // birthday otherwise.
      if (listFragment.isLitZone()) {
        statItem.birth = listFragment.getCreateDate();
      } else {
        statItem.birth = listFragment.getBirthDay();
      }
      if (holder instanceof ActivityStatItemViewHolder) {
        ((ActivityStatItemViewHolder) holder).setInfo(statItem);
        holder.onFontChanged();
      }
    } else if (item.itemType == 6) {
      if (holder instanceof ActAddPhotoViewHolder) {
        ((ActAddPhotoViewHolder) holder).setOnClickListener(listenerImpl.getAddPhotoClickListener());
      }
    } else {
      // Any other item is treated as a load-more row: generic holders only switch to loading,
      // while ActMoreViewHolder shows either progress or the more label, depending on whether the
      // fragment is fetching.
      if (listType == 4
          || listType == 6
          || listType == 10
          || listType == 7
          || listType == 8) {
        if (holder instanceof RecyclerMoreHolder) {
          ((RecyclerMoreHolder) holder).setLoading(true);
        }
      } else if (holder instanceof ActMoreViewHolder) {
        if (listFragment.isGetMore()) {
          BTViewUtils.setViewVisible(((ActMoreViewHolder) holder).mProgressBar);
          BTViewUtils.setViewVisible(((ActMoreViewHolder) holder).mLoading);
          BTViewUtils.setViewGone(((ActMoreViewHolder) holder).mMore);
        } else {
          BTViewUtils.setViewVisible(((ActMoreViewHolder) holder).mMore);
          BTViewUtils.setViewGone(((ActMoreViewHolder) holder).mLoading);
          BTViewUtils.setViewGone(((ActMoreViewHolder) holder).mProgressBar);
        }
      }
    }

    // Items with itemType 0 are not reported; every other row is monitored with its track info, ad
    // track list and a rowNum from getRowNum.
    if (item.itemType != 0) {
      String logTrackInfo = BaseItem.getLogTrackInfo(item);
      List<AdTrackApi> trackApiList = BaseItem.getAdTrackApiList(item);
      HashMap<String, String> additionPropMap = new HashMap<>();
      additionPropMap.put("rowNum", String.valueOf(getRowNum(item, position)));
      AliAnalytics.instance.monitorTimelineView(
          holder.itemView,
          pageName,
          logTrackInfo,
          additionPropMap,
          trackApiList);
    }
  }

  /**
   * Binds an ActiListItem and then restores its audio state. Outside list type 3, top padding is
   * set or cleared on every bind, because a recycled view would keep the padding from its last
   * position.
   */
  private void bindActiItem(BaseItem item, BaseRecyclerHolder holder, int position){
    ActiListItem actiListItem = (ActiListItem) item;
    if (listType == 3) {
      if (holder instanceof ActiLocalItemViewHolder) {
        ((ActiLocalItemViewHolder) holder).setListenerImpl(listenerImpl);
        ((ActiLocalItemViewHolder) holder).setInfo(actiListItem, screenWidth, getActLeftMargin(), getActRightMargin(), photoMargin, position, position == items.size() - 1);
        holder.onFontChanged();
      }
    } else {
      boolean isAfterHeaderItem = isAfterHeader(position);
      // Extra top padding is applied only in list type 1, to a row right after an itemType 0 row
      // whose days fall in 1..100; for example, days 0 or 150 gives zero padding.
      if (isAfterHeaderItem
          && isValidDayCount(actiListItem.days)
          && listType == 1) {
        holder.itemView.setPadding(0, resources.getDimensionPixelOffset(R.dimen.timeline_cell_first_padding), 0, 0);
      } else {
        holder.itemView.setPadding(0, 0, 0, 0);
      }
      if (listType == 5) {
        if (holder instanceof ActiFdNewBabyItemViewHolder) {
          ((ActiFdNewBabyItemViewHolder) holder).setListenerImpl(listenerImpl);
          ((ActiFdNewBabyItemViewHolder) holder).setInfo(actiListItem, position, screenWidth, getActLeftMargin(), getActRightMargin(), photoMargin, position == items.size() - 1);
          holder.onFontChanged();
        }
      } else {
        if (holder instanceof ActiListItemViewHolder) {
          // Clears video state left on the recycled view before the new item is set.
          AutoVideoUtils.resetVideoItemView(holder.itemView);
          ((ActiListItemViewHolder) holder).setListenerImpl(listenerImpl, listType);
          ((ActiListItemViewHolder) holder).setInfo(actiListItem, screenWidth, getActLeftMargin(), getActRightMargin(), photoMargin, position, listType, listFragment.canUploadPhotoInWelcomeActivity(), isAfterHeaderItem);
          holder.onFontChanged();
        }
      }
    }

    // Only the row whose actId equals the tag's audioId shows the player's live state, and play
    // state 2 also resets its position to 0. Every other row is forced to state 0, so a recycled
    // view never keeps another row's playback.
    ActiListFragment.ActiAudioHolder audioHolder = getAudioHolder();
    if (listType == 3){
      if (holder instanceof ActiLocalItemViewHolder) {
        if(audioPlayer != null && audioHolder != null &&
            audioHolder.audioId == actiListItem.actId){
          ((ActiLocalItemViewHolder) holder).setStateChanged(audioPlayer.getPlayState());
          if(audioPlayer.getPlayState() == 2){
            ((ActiLocalItemViewHolder) holder).setPosition(0);
          }
        }else{
          ((ActiLocalItemViewHolder) holder).setStateChanged(0);
        }
      }
    } else{
      if(holder instanceof ActiListItemViewHolder){
        if(audioPlayer != null && audioHolder != null &&
            audioHolder.audioId == actiListItem.actId){
          ((ActiListItemViewHolder) holder).setStateChanged(audioPlayer.getPlayState());
          if(audioPlayer.getPlayState() == 2){
            ((ActiListItemViewHolder) holder).setPosition(0);
          }
        }else{
          ((ActiListItemViewHolder) holder).setStateChanged(0);
        }
      }
    }
  }

  /**
   * Returns null when there is no player or when its tag is not an ActiAudioHolder.
   */
  private ActiListFragment.ActiAudioHolder getAudioHolder(){
    Object tagObj = null;
    if(audioPlayer != null){
      tagObj = audioPlayer.getTag();
    }
    if(tagObj instanceof ActiListFragment.ActiAudioHolder){
      return (ActiListFragment.ActiAudioHolder) tagObj;
    }
    return null;
  }

  @Override
  public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
    // With no payloads this is a full bind. Otherwise only the first payload is read, and it must
    // be a String.
    if (payloads.isEmpty()) {
      super.onBindViewHolder(holder, position, payloads);
    } else {
      String payload = (String) payloads.get(0);
      // Unknown strings, empty strings and non-activity holders fall back to the base
      // three-argument bind.
      if (!TextUtils.isEmpty(payload) && holder instanceof ActiListItemViewHolder) {
        if (payload.equals("s_part_notify_time_bar")) {
          ((ActiListItemViewHolder) holder).notifyTimeBar(getItem(position));
        } else if (payload.equals("s_part_notify_comment_like")) {
          ((ActiListItemViewHolder) holder).notifyCommentLike(getItem(position));
        } else {
          super.onBindViewHolder(holder, position, payloads);
        }
      } else {
        super.onBindViewHolder(holder, position, payloads);
      }
    }
  }

  /**
   * Position 0 counts as "after header" when its own itemType is not 0; any later position counts
   * when the previous item's itemType is 0. For example, with [0, act, act], position 1 gives true
   * and position 2 gives false.
   */
  private boolean isAfterHeader(int position) {
    if (position == 0) {
      BaseItem castItem = getItem(position);
      return castItem != null && castItem.itemType != 0;
    } else {
      BaseItem castItem = getItem(position - 1);
      return castItem != null && castItem.itemType == 0;
    }
  }

  /**
   * Same steps as bindActiItem for LitActivityItem rows, except that the non-local path has no
   * separate list type 5 branch, does not reset the video view, and passes the margin fields
   * rather than getActLeftMargin/getActRightMargin.
   */
  private void bindLitActItem(BaseItem item, BaseRecyclerHolder holder, int position) {
    LitActivityItem litActivityItem = (LitActivityItem) item;
    if (listType == 3) {
      if (holder instanceof ActiLocalItemViewHolder) {
        ((ActiLocalItemViewHolder) holder).setListenerImpl(listenerImpl);
        ((ActiLocalItemViewHolder) holder).setInfo(litActivityItem, screenWidth, getActLeftMargin(), getActRightMargin(), photoMargin, position, position == items.size() - 1);
        holder.onFontChanged();
      }
    } else {
      boolean isAfterHeaderItem = isAfterHeader(position);
      if (isAfterHeaderItem && isValidDayCount(litActivityItem.days) && listType == 1) {
        holder.itemView.setPadding(0, resources.getDimensionPixelOffset(R.dimen.timeline_cell_first_padding), 0, 0);
      } else {
        holder.itemView.setPadding(0, 0, 0, 0);
      }

      if (holder instanceof ActiListItemViewHolder) {
        ((ActiListItemViewHolder) holder).setListenerImpl(listenerImpl, listType);
        ((ActiListItemViewHolder) holder).setInfo(litActivityItem, screenWidth, contentLeftMargin, contentRightPadding, photoMargin, position, listType, isAfterHeaderItem);
        holder.onFontChanged();
      }
    }

    // Same tag lookup as getAudioHolder, written inline.
    ActiListFragment.ActiAudioHolder audioHolder = null;
    Object tagObj = null;
    if (audioPlayer != null) {
      tagObj = audioPlayer.getTag();
    }
    if (tagObj instanceof ActiListFragment.ActiAudioHolder) {
      audioHolder = (ActiListFragment.ActiAudioHolder) tagObj;
    }
    if (listType == 3) {
      if (holder instanceof ActiLocalItemViewHolder) {
        if (audioPlayer != null && audioHolder != null && audioHolder.audioId == litActivityItem.actId) {
          ((ActiLocalItemViewHolder) holder).setStateChanged(audioPlayer.getPlayState());
          if (audioPlayer.getPlayState() == 2) {
            ((ActiLocalItemViewHolder) holder).setPosition(0);
          }
        } else {
          ((ActiLocalItemViewHolder) holder).setStateChanged(0);
        }
      }
    } else {
      if (holder instanceof ActiListItemViewHolder) {
        if (audioPlayer != null && audioHolder != null && audioHolder.audioId == litActivityItem.actId) {
          ((ActiListItemViewHolder) holder).setStateChanged(audioPlayer.getPlayState());
          if (audioPlayer.getPlayState() == 2) {
            ((ActiListItemViewHolder) holder).setPosition(0);
          }
        } else {
          ((ActiListItemViewHolder) holder).setStateChanged(0);
        }
      }
    }

  }

  @Override
  public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
    super.onViewAttachedToWindow(holder);
    // Registration needs all of these: a list type that allows auto play, an activity holder, and
    // an ActiListItem that is auto-playable, is not a local video, and has video paths.
    if (!ActiListFragment.canAutoPlay(listType) || !(holder instanceof ActiListItemViewHolder)) {
      return;
    }
    int position = holder.getAdapterPosition();
    if (!isAutoPlayable(position)) {
      return;
    }
    BaseItem itemData;
    ActiListItem listItem;
    itemData = getItem(position);
    if (!(itemData instanceof ActiListItem)) {
      return;
    }
    listItem = (ActiListItem) itemData;
    if (ActiListItem.isLocalVideoItem(listItem)) {
      return;
    }

    String[] infos = TimelineVideoUtils.getVideoPaths(listItem);
    if (infos != null) {
      ActiListItemViewHolder viewHolder = (ActiListItemViewHolder) holder;
      // The video view is put on the item view's tag before registration, so it is stored with the
      // row that the monitor receives.
      holder.itemView.setTag(R.id.tag_video_texture_view, viewHolder.getVideoView());
      // The two entries from getVideoPaths are passed as separate path arguments; a null array
      // skips registration.
      VideoMonitor.getInstance().addPlayItem(holder.itemView, infos[0], infos[1], holder.getAdapterPosition(), 0.7f);
    }
  }

  @Override
  public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
    super.onViewDetachedFromWindow(holder);
    // For eligible list types, every activity holder is detached from the monitor, including rows
    // that were never registered.
    if (!ActiListFragment.canAutoPlay(listType) || !(holder instanceof ActiListItemViewHolder)) {
      return;
    }
    VideoMonitor.getInstance().detachWindow(holder.itemView);
    // Rows that are not auto-playable also get their image reset on detach.
    if (!isAutoPlayable(holder.getAdapterPosition())) {
      ((ActiListItemViewHolder) holder).resetActImage();
    }
  }

  /**
   * True only for an ActiListItem with actiType 1 and a non-empty file list; any other item, or
   * null, gives false.
   */
  private boolean isAutoPlayable(int position) {
    BaseItem itemData;
    ActiListItem listItem;
    itemData = getItem(position);
    if (!(itemData instanceof ActiListItem)) {
      return false;
    }
    listItem = (ActiListItem) itemData;
    if (listItem.actiType != 1) {
      return false;
    }
    if (listItem.fileItemList == null || listItem.fileItemList.isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Protected margin hooks, used for ActiListItem rows and for local class-activity rows; the
   * non-local LitActivityItem path reads the fields directly.
   */
  protected int getActLeftMargin() {
    return contentLeftMargin;
  }

  protected int getActRightMargin() {
    return contentRightPadding;
  }

  /**
   * Row number sent to analytics. It subtracts one for activity rows in TimelineFragment, for
   * class-activity rows in LitClassZoneFragment, and for search results when isFirstMoreItem() is
   * true. For example, position 3 in a TimelineFragment reports 2; every other case reports the
   * raw position.
   */
  private int getRowNum(BaseItem item, int position) {
    if (item instanceof ActiListItem) {
      if (listFragment instanceof TimelineCalenderSearchResultListFragment) {
        TimelineCalenderSearchResultListFragment searchResultListFrag = (TimelineCalenderSearchResultListFragment) listFragment;
        return searchResultListFrag.isFirstMoreItem() ? position - 1 : position;
      } else if (listFragment instanceof TimelineFragment) {
        return position - 1;
      } else {
        return position;
      }
    } else if (item instanceof LitActivityItem) {
      if (listFragment instanceof LitClassZoneFragment) {
        return position - 1;
      }
    }
    return position;
  }

  // 数据有效性判断
  private boolean isValidDayCount(int dayCount) {
    // Bounds are inclusive: 1 and 100 pass, while 0, negative values and 101 fail.
    return dayCount > 0 && dayCount <= 100;
  }
}
