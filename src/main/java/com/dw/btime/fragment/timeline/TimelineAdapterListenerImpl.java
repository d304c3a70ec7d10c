/*
 * Routes the taps, audio, comment and upload callbacks from timeline list rows either to the
 * hosting fragment or to large-view, video or audio screens. It is built from the recycler view,
 * its adapter and the fragment, and it reads the fragment's page type once, at construction. Row
 * lookups scan the adapter's item list for itemType 1 rows (ActiListItem) and itemType 5 rows
 * (LitActivityItem) with a matching actId. All audio calls share one AudioPlayer, whose tag
 * records which audio is current. Photo and video taps open either the share/delete large views or
 * a page-specific large view, chosen by BtimeSwitcher and the fragment's type.
 */
package com.dw.btime.fragment.timeline;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.AddCommentHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.RelativeSelectListActivity;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.SlideObserver;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.ActiListFragment;
import com.dw.btime.fragment.TimeLineLocalFragment;
import com.dw.btime.fragment.TimelineCalenderSearchResultListFragment;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.fragment.TimelineMonthFragment;
import com.dw.btime.fragment.TimelineSearchFragment;
import com.dw.btime.fragment.UploadRecorderFragment;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.LitClassZoneFragment;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.media.largeview.DataSyncHelper;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.media.largeview.TimelineCalenderSearchResultLargeViewActivity;
import com.dw.btime.media.largeview.TimelineLargeViewActivity;
import com.dw.btime.media.largeview.TimelineMonthLargeViewActivity;
import com.dw.btime.media.largeview.TimelineSearchLargeViewActivity;
import com.dw.btime.media.largeview.TimelineTagListLargeViewActivity;
import com.dw.btime.media.largeview.TimelineWorksLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.timelinetag.TimelineTagActivityListFragment;
import com.dw.btime.timelinetag.TimelineTagClickListener;
import com.dw.btime.timelinetag.TimelineWorksActivityListFragment;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActCommentItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.ActiLocalListItemView;
import com.dw.btime.view.OnPhotoClickListener;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements putCustomExtras so that the lit-class video path, which passes this object to
 * PlayVideoUtils.playVideo, can add class extras to the player intent.
 */
public class TimelineAdapterListenerImpl implements PlayVideoUtils.OnPlayVideoCustomIntent {
    private RecyclerListView recyclerView;
    private TimelineAdapter adapter;
    private ActiListFragment fragment;
    /**
     * Copied from the fragment in the constructor and left at 0 when no fragment is given. It is
     * compared with 7 in the tag click handler and with 3 when choosing local-timeline flags and
     * view holder types.
     */
    private int pageType;
    /**
     * Stays null until setAudioPlayer is called. Every audio method returns quietly while it is
     * null.
     */
    private AudioPlayer audioPlayer;
    /**
     * Local rows share the same start, pause and seek logic as regular rows, so both kinds of row
     * drive the single shared player.
     */
    private ActiLocalListItemView.OnAudioPlayListener localAudioPlayListener = new ActiLocalListItemView.OnAudioPlayListener() {
        @Override
        public void onLocalAudioPlay(long audioId, String audioUrl, String audioLocalPath) {
            startPlayAudio(audioId, audioUrl, audioLocalPath);
        }

        @Override
        public void onSeekTo(int mesc, long actId) {
            seekTo(mesc, actId);
        }
    };

    /**
     * Lit-zone pages open the class large view and other pages open the baby large view. Both read
     * pre-upload activities.
     */
    private ActiLocalListItemView.OnPhotoClickListener localPhotoClickListener = new ActiLocalListItemView.OnPhotoClickListener() {
        @Override
        public void onLocalPhotoClick(long id, int ind) {
            if (fragment == null) {
                return;
            }
            // isLitZone is asked on every tap, not cached, so it follows the fragment's current
            // state.
            if (fragment.isLitZone()) {
                startLitLargeView(id, ind);
            } else {
                startActiLargeView(id, ind);
            }
        }

        @Override
        public void onLocalVideoClick(long id) {
            notifyLocalVideoClick(id);
        }
    };

    private TimelineTagClickListener tagClickListener = new TimelineTagClickListener() {
        @Override
        public void onTagClick(String tagName) {
            if (fragment == null) {
                return;
            }
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            // On page type 7, tapping the tag that the page already lists only shows a tip and
            // does not open the same list again. On other pages this check is skipped.
            if (pageType == 7) {
                String curTagName = fragment.getTagName();
                if (curTagName != null && TextUtils.equals(curTagName, tagName)) {
                    CommonUI.showTipInfo(context, R.string.str_timeline_tag_already_visible);
                    return;
                }
            }
            // The click is logged with the tag name as itemId and the current bid before the tag
            // list opens.
            HashMap<String, String> trackInfo = new HashMap<>();
            trackInfo.put("itemType", "actiTagName");
            trackInfo.put("itemId", tagName);
            trackInfo.put("bid", String.valueOf(fragment.getCurBid()));
            fragment.addLog("Click", null, trackInfo);
            // Opens the tag activity list for the current bid. The third argument is fixed at 0L
            // and only the tag name selects the list.
            ActiListContainerActivity.startTimelineTagActivityList(context, fragment.getCurBid(), 0L, tagName);
        }
    };

    private OnPhotoClickListener photoClickListener = new OnPhotoClickListener() {
        @Override
        public void onPhotoClick(long id, int ind) {
            // Tapping the picture of a video row is turned into a video play through onPlayVideo,
            // and the photo path below never runs for it.
            if (playExistingVideo(id)) {
                return;
            }
            if (fragment == null) {
                return;
            }
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            // The local timeline fragment handles its own photo taps, so none of the large-view
            // logic below applies to it.
            if (fragment instanceof TimeLineLocalFragment) {
                ((TimeLineLocalFragment) fragment).onPhotoClick(id, ind);
            } else {
                // On the main timeline, checkUploadDoneToDisappear runs before any large view
                // opens.
                if (fragment instanceof TimelineFragment) {
                    ((TimelineFragment) fragment).checkUploadDoneToDisappear();
                }
                if (fragment.isLitZone()) {
                    startLitShareLargeView(id, ind);
                } else {
                    openLargeView(id, ind);
                }
            }
        }

        @Override
        public void onPlayVideo(long id) {
            if (fragment == null) {
                return;
            }
            if (fragment instanceof TimeLineLocalFragment) {
                ((TimeLineLocalFragment) fragment).onLocalVideoClick(id);
            } else {
                if (fragment instanceof TimelineFragment) {
                    ((TimelineFragment) fragment).checkUploadDoneToDisappear();
                    // Analytics are sent only on the main timeline and only when the activity is
                    // found for the current bid.
                    Activity activity = BTEngine.singleton().getActivityMgr().findActivity(fragment.getCurBid(), id);
                    if (activity != null) {
                        AliAnalytics.logTimeLineV3(fragment.getPageNameWithId(), "Click_Video", activity.getLogTrackInfo(), null);
                    }
                }
                if (fragment.isLitZone()) {
                    playLitVideo(id);
                } else {
                    // With the new large view, audio is stopped and the page's large view opens at
                    // position 0. The return skips the inline player.
                    if (isNewLargeViewSupported()) {
                        stopPlayAudio(true);
                        openLargeViewActivity(0, id);
                        return;
                    }
                    // The tip flag is always true on this path. It reaches PlayVideoUtils through
                    // playActiItemVideo.
                    playActiVideo(id, true);
                }
            }
        }

        @Override
        public void onAddPhotoClick(long id) {
            notifyAddPhotoClick(id);
        }

        // A click on a video item's picture plays the video instead of opening the large view
        private boolean playExistingVideo(long id) {
            List<BaseItem> items = getAdapterItems();
            if (items != null) {
                // The first row whose actId matches decides the outcome. Item type 1 list rows and
                // item type 5 lit rows are inspected.
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item != null) {
                        int type = item.itemType;
                        if (type == 1 || type == 5) {
                            // Each row is checked with instanceof before the cast, so a row whose
                            // type does not match its class is skipped rather than failing.
                            if (item instanceof ActiListItem) {
                                ActiListItem actItem = (ActiListItem) item;
                                if (actItem.actId == id) {
                                    int actType = actItem.actiType;
                                    // Type 1 is the activity type that playActiItemVideo and
                                    // playLitActivityVideo accept for playback. Rows of other
                                    // types fall through, and the tap opens the large view.
                                    if (actType == 1) {
                                        onPlayVideo(id);
                                        return true;
                                    }
                                }
                            } else if (item instanceof LitActivityItem) {
                                LitActivityItem litItem = (LitActivityItem) item;
                                if (litItem.actId == id) {
                                    int actType = litItem.actType;
                                    if (actType == 1) {
                                        onPlayVideo(id);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Regular rows reuse the same start and seek helpers as local rows.
     */
    private ActiListItemView.OnAudioPlayListener audioPlayListener = new ActiListItemView.OnAudioPlayListener() {
        @Override
        public void onAudioPlay(long audioId, String audioUrl, String audioLocalPath) {
            startPlayAudio(audioId, audioUrl, audioLocalPath);
        }

        @Override
        public void onSeekTo(int mesc, long actId) {
            seekTo(mesc, actId);
        }
    };

    /**
     * The x position is passed as the start argument of showOperBar. The menu is placed from the
     * row's praise location.
     */
    private ActiListItemView.OnShowOperListener showOperListener = new ActiListItemView.OnShowOperListener() {

        @Override
        public void onShow(int x, long id) {
            showOperBar(x, id);
        }

    };

    /**
     * A plain tap shows the comment menu in its first mode, or opens the detail page for a child
     * comment. A long tap shows the menu in its second mode.
     */
    private ActiListItemView.OnCommentClickListener commentClickListener = new ActiListItemView.OnCommentClickListener() {
        @Override
        public void onCommentClick(long actId, long cid, boolean isChild) {
            showCommentOper(actId, cid, isChild);
        }

        @Override
        public void onLongCommentClick(long actId, long cid) {
            showCommentInput(actId, cid);
        }
    };

    /**
     * Opens the relative selection screen for a result, marked as coming from the secret tip and
     * carrying the current bid and activity id.
     */
    private ActiListItemView.OnSecretTipClickListener secretTipClickListener = new ActiListItemView.OnSecretTipClickListener() {
        @Override
        public void onSecretTipClick(long actId) {
            if (fragment == null) {
                return;
            }
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            Intent intent = new Intent(context, RelativeSelectListActivity.class);
            intent.putExtra("is_from_secret_tip", true);
            intent.putExtra("bid", fragment.getCurBid());
            intent.putExtra("actId", actId);
            // The result comes back to the fragment under REQUEST_CODE_TO_RELATIVE_SELECTED.
            fragment.startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RELATIVE_SELECTED);
        }
    };

    private ActiListItemView.OnUploadPhotoClickListener uploadPhotoClickListener = new ActiListItemView.OnUploadPhotoClickListener() {
        @Override
        public void onUploadPhotoClick(View v) {
            // Only the main timeline fragment reacts. On any other page the tap does nothing.
            if (fragment instanceof TimelineFragment) {
                ((TimelineFragment) fragment).onUploadPhotoClick(v);
            }
        }
    };

    private ActiListItemView.OnReuploadListener reuploadListener = new ActiListItemView.OnReuploadListener() {
        @Override
        public void onReupload(long id) {
            // Reupload and delete are forwarded only to these four fragment types. On other pages
            // both calls are dropped without notice.
            if (fragment instanceof TimelineFragment) {
                ((TimelineFragment) fragment).onReupload(id);
            } else if (fragment instanceof LitClassZoneFragment) {
                ((LitClassZoneFragment) fragment).onReupload(id);
            } else if (fragment instanceof UploadRecorderFragment) {
                ((UploadRecorderFragment) fragment).onReupload(id);
            } else if (fragment instanceof TimelineWorksActivityListFragment) {
                ((TimelineWorksActivityListFragment) fragment).onReupload(id);
            }
        }

        @Override
        public void onDelete(long id) {
            if (fragment instanceof TimelineFragment) {
                ((TimelineFragment) fragment).onDelete(id);
            } else if (fragment instanceof LitClassZoneFragment) {
                ((LitClassZoneFragment) fragment).onDelete(id);
            } else if (fragment instanceof UploadRecorderFragment) {
                ((UploadRecorderFragment) fragment).onDelete(id);
            } else if (fragment instanceof TimelineWorksActivityListFragment) {
                ((TimelineWorksActivityListFragment) fragment).onDelete(id);
            }
        }
    };

    private View.OnClickListener addPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the local timeline reacts to the add-all-photos button.
            if (fragment instanceof TimeLineLocalFragment) {
                ((TimeLineLocalFragment) fragment).onClickAllAddPhoto();
            }
        }
    };

    /**
     * The player must be set before any audio tap has an effect. Until then startPlayAudio and
     * seekTo do nothing.
     */
    public void setAudioPlayer(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    /**
     * The fragment may be null. Then pageType stays 0 and every listener that needs the fragment
     * returns early.
     */
    public TimelineAdapterListenerImpl(RecyclerListView recyclerView, TimelineAdapter adapter, ActiListFragment fragment) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.fragment = fragment;
        if (fragment != null) {
            pageType = fragment.getPageType();
        }
    }

    /**
     * Acts as a toggle for the same audio. While it plays, a second tap pauses it. While it is
     * paused, a tap resumes it. A different audioId, or the same one after it has stopped, stops
     * the current audio with reporting and then starts the new one. For example, tapping audio A,
     * then A, then B pauses A and then stops A to start B.
     */
    public void startPlayAudio(long audioId, String audioUrl, String localPath) {
        if (audioPlayer == null) {
            return;
        }
        // The player's tag must be an ActiAudioHolder set by this class, and its audioId names the
        // audio that is currently loaded.
        ActiListFragment.ActiAudioHolder holder = (ActiListFragment.ActiAudioHolder) audioPlayer.getTag();
        if (holder != null) {
            if (holder.audioId == audioId) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pausePlay();
                    return;
                } else if (audioPlayer.isPaused()) {
                    audioPlayer.startFromPaused();
                    return;
                }
            }
            stopPlayAudio(true);
        }
        // A null URL returns after any previous audio has been stopped, so the player ends up
        // silent.
        if (audioUrl == null) {
            return;
        }
        // A new holder is tagged on each start so that later taps and seeks can match the audioId.
        holder = new ActiListFragment.ActiAudioHolder();
        holder.audioId = audioId;
        audioPlayer.startPlay(audioUrl, localPath, holder);
        // The music service is paused after playback starts, so the two do not play at once.
        ConfigUtils.pauseMusicService();
    }

    /**
     * The seek cache is updated for any audio id. The player only seeks when the id matches the
     * loaded audio, but the stored row progress is updated either way.
     */
    public void seekTo(int msec, long audioId) {
        if (audioPlayer != null) {
            audioPlayer.updateSeekCache(msec, audioId);
            ActiListFragment.ActiAudioHolder holder = (ActiListFragment.ActiAudioHolder) audioPlayer.getTag();
            if (holder != null && holder.audioId == audioId) {
                audioPlayer.seekTo(msec);
            }
            updateAudioProgress(audioId, msec);
        }
    }

    /**
     * The report flag is passed to the player unchanged. Every internal caller in this class
     * passes true.
     */
    public void stopPlayAudio(boolean report) {
        if (audioPlayer != null) {
            audioPlayer.stopPlay(report);
        }
    }

    /**
     * Each getter returns the same listener instance every time, so all rows bound by the adapter
     * share one set of handlers.
     */
    public ActiLocalListItemView.OnAudioPlayListener getLocalAudioPlayListener() {
        return localAudioPlayListener;
    }

    public ActiLocalListItemView.OnPhotoClickListener getOnLocalPhotoClickListener() {
        return localPhotoClickListener;
    }

    public TimelineTagClickListener getOnTagClickListener() {
        return tagClickListener;
    }


    public OnPhotoClickListener getOnPhotoCLickListener() {
        return photoClickListener;
    }

    public ActiListItemView.OnAudioPlayListener getOnAudioPlayListener() {
        return audioPlayListener;
    }

    public ActiListItemView.OnShowOperListener getOnShowOperListener() {
        return showOperListener;
    }

    public ActiListItemView.OnCommentClickListener getOnCommentClickListener() {
        return commentClickListener;
    }

    public ActiListItemView.OnSecretTipClickListener getOnSecretTipClickListener() {
        return secretTipClickListener;
    }

    public ActiListItemView.OnUploadPhotoClickListener getOnUploadPhotoClickListener() {
        return uploadPhotoClickListener;
    }

    public ActiListItemView.OnReuploadListener getOnReuploadListener() {
        return reuploadListener;
    }

    public View.OnClickListener getAddPhotoClickListener() {
        return addPhotoClickListener;
    }

    /**
     * Opens the deletable large view for a lit-class activity that is still waiting to upload,
     * using local file paths. The result returns to the fragment under REQUEST_CODE_LARGE_VIEW.
     */
    private void startLitLargeView(long actId, int fileIndex) {
        if (fragment == null) {
            return;
        }
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        com.dw.btime.dto.litclass.Activity activity = BTEngine.singleton().getLitClassMgr().findPreUploadAct(actId);
        if (activity == null) {
            return;
        }
        long cid = 0;
        // A null class id on the activity is sent as 0.
        if (activity.getCid() != null) {
            cid = activity.getCid();
        }
        List<ActivityItem> actiItems = LitClassUtils.getLitActiItems(activity.getItemList(), 0);
        // With no items there is nothing to show, so no screen opens.
        if (actiItems == null || actiItems.isEmpty()) {
            return;
        }
        ArrayList<LargeViewParam> paramList = new ArrayList<>(actiItems.size());
        LargeViewParams params = new LargeViewParams(paramList);
        // srcPath and fileUri are declared outside the loop. An item whose local data cannot be
        // parsed keeps the previous item's values, and fileUri also keeps the previous value when
        // the current item's URI is null.
        String srcPath = null;
        String fileUri = null;
        for (ActivityItem item : actiItems) {
            if (item == null) {
                continue;
            }
            LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
            if (localFileData != null) {
                srcPath = localFileData.getSrcFilePath();
                if (localFileData.getFileUri() != null) {
                    fileUri = localFileData.getFileUri();
                }
            }
            LargeViewParam param = new LargeViewParam();
            param.gsonData = item.getData();
            param.filePath = srcPath;
            param.fileUri = fileUri;
            params.add(param);
        }
        // The flags tell the large view that the data is local, editable and from the local
        // timeline, and position selects the first page shown.
        Intent intent = new Intent(context, DeleteLargeViewActivity.class);
        intent.putExtra("lit_class_id", cid);
        intent.putExtra("from_lit_class", true);
        intent.putExtra("actId", actId);
        intent.putExtra("from_edit", true);
        intent.putExtra("view_local_file", true);
        intent.putExtra("position", fileIndex);
        intent.putExtra("from_local_timeline", true);
        intent.putExtra("extra_large_view_params", params);
        fragment.startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
    }

    /**
     * The baby-activity version of the pre-upload large view. It also passes quality and edit
     * options taken from the fragment and from the files' local data.
     */
    private void startActiLargeView(long actId, int fileIndex) {
        if (fragment == null) {
            return;
        }
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        Activity activity = BTEngine.singleton().getActivityMgr().findPreUploadAct(actId);
        if (activity == null) {
            return;
        }
        long bid = 0;
        if (activity.getBID() != null) {
            bid = activity.getBID();
        }
        List<com.dw.btime.dto.activity.ActivityItem> actiItems = Utils.getActiItems(activity.getItemList(), 0);
        if (actiItems == null || actiItems.isEmpty()) {
            return;
        }
        String srcPath = null;
        String fileUri = null;
        // isOri and qualityType are overwritten by each item that carries a value, so the last
        // such item wins. For example, items with selectOri true and then false leave isOri false.
        boolean isOri = false;
        int qualityType = -1;
        ArrayList<LargeViewParam> paramList = new ArrayList<>(actiItems.size());
        LargeViewParams params = new LargeViewParams(paramList);
        for (com.dw.btime.dto.activity.ActivityItem item : actiItems) {
            // Items with empty data are skipped here and add no page, unlike the lit-class
            // version, which adds every non-null item.
            if (item == null || TextUtils.isEmpty(item.getData())) {
                continue;
            }
            LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
            if (localFileData != null) {
                if (localFileData.getSelectOri() != null) {
                    isOri = localFileData.getSelectOri();
                }
                if (localFileData.getQualityType() != null) {
                    qualityType = localFileData.getQualityType();
                }
                srcPath = localFileData.getSrcFilePath();
                if (localFileData.getFileUri() != null) {
                    fileUri = localFileData.getFileUri();
                }
            }
            LargeViewParam param = new LargeViewParam();
            param.filePath = srcPath;
            param.fileUri = fileUri;
            param.gsonData = item.getData();
            params.add(param);
        }
        // If the final isOri is true, the quality type sent is always 3, whatever quality type the
        // items carried.
        if (isOri) {
            qualityType = 3;
        }

        Intent intent = new Intent(context, DeleteLargeViewActivity.class);
        intent.putExtra("quality_chooice_show", fragment.canQualityShow());
        intent.putExtra("edit_show", fragment.canEdit());
        intent.putExtra("selected_quality_type", qualityType);
        intent.putExtra("bid", bid);
        intent.putExtra("actId", actId);
        intent.putExtra("from_edit", true);
        intent.putExtra("view_local_file", true);
        intent.putExtra("position", fileIndex);
        intent.putExtra("from_local_timeline", true);
        intent.putExtra("extra_large_view_params", params);
        fragment.startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
    }

    /**
     * Opens the view-only share large view for a lit-class activity already in the current class.
     * It is started without a result, with delete and favor rights worked out from the activity.
     */
    private void startLitShareLargeView(long actId, int fileIndex) {
        if (fragment == null) {
            return;
        }
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        // The lookup uses the fragment's current class id. An activity in another class is not
        // found, and nothing opens.
        com.dw.btime.dto.litclass.Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(fragment.getCurCid(), actId);
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(context, ShareLargeViewActivity.class);
        boolean allowDelete = BTActivityUtils.isAllowActivityDelInLargeView(activity);
        boolean allowFavor = BTActivityUtils.isAllowActivityFavor(activity);
        List<ActivityItem> items = LitClassUtils.filterLitClassItem(activity.getItemList());
        // The intent is already built, but it is dropped when the filtered item list is empty.
        if (items == null || items.isEmpty()) {
            return;
        }
        ArrayList<LargeViewParam> paramList = new ArrayList<>(items.size());
        LargeViewParams params = new LargeViewParams(paramList);
        for (ActivityItem item : items) {
            LargeViewParam param = new LargeViewParam();
            param.gsonData = item.getData();
            params.add(param);
        }
        intent.putExtra("position", fileIndex);
        intent.putExtra("extra_large_view_params", params);
        intent.putExtra("allow_delete", allowDelete);
        intent.putExtra("allow_favor", allowFavor);
        intent.putExtra("lit_class_id", fragment.getCurCid());
        intent.putExtra("from_lit_class", true);
        intent.putExtra("actId", actId);
        fragment.startActivity(intent);
    }

    /**
     * A context check in front of startShareLargeView, for baby activities on non-lit pages.
     */
    private void openLargeView(long id, int fileIndex) {
        if (fragment == null) {
            return;
        }
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        startShareLargeView(context, id, fileIndex);
    }

    /**
     * Builds share parameters from the activity's filtered items, then opens either the page's new
     * large view or the share large view. The parameters are only used on the second path.
     */
    private void startShareLargeView(Context context, long id, int fileIndex) {
        if (fragment == null) {
            return;
        }
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(fragment.getCurBid(), id);
        if (activity != null) {
            List<com.dw.btime.dto.activity.ActivityItem> items = Utils.filterItem(activity.getItemList());
            if (!items.isEmpty()) {
                ArrayList<LargeViewParam> paramList = new ArrayList<>(items.size());
                LargeViewParams params = new LargeViewParams(paramList);
                for (com.dw.btime.dto.activity.ActivityItem item : items) {
                    LargeViewParam param = new LargeViewParam();
                    param.gsonData = item.getData();
                    params.add(param);
                }
                // On the new path, SlideObserver is told the index before the page-specific large
                // view opens at that file index.
                if (isNewLargeViewSupported()) {
                    SlideObserver.notifyChanged(fileIndex);
                    openLargeViewActivity(fileIndex, id);
                } else {
                    Intent intent = new Intent(context, ShareLargeViewActivity.class);
                    intent.putExtra("position", fileIndex);
                    intent.putExtra("extra_large_view_params", params);
                    intent.putExtra("bid", fragment.getCurBid());
                    intent.putExtra("actId", id);
                    // Page type 3 adds the local-timeline flag to the share large view.
                    if (pageType == 3) {
                        intent.putExtra("from_local_timeline", true);
                    }
                    fragment.startActivity(intent);
                }
            }
            // The View_Image event is sent on the main timeline whenever the activity is found,
            // even when it has no items to show.
            if (fragment instanceof TimelineFragment) {
                AliAnalytics.logTimeLineV3(fragment.getPageNameWithId(), "View_Image", activity.getLogTrackInfo(), null);
            }
        }
    }

    /**
     * Finds the first type 5 row with the given actId and plays its video. The cast relies on type
     * 5 rows being LitActivityItem.
     */
    private void playLitVideo(long id) {
        if (fragment == null) {
            return;
        }
        List<BaseItem> items = getAdapterItems();
        if (items != null) {
            LitActivityItem litItem = null;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null) {
                    int type = item.itemType;
                    if (type == 5) {
                        LitActivityItem lit = (LitActivityItem) item;
                        if (lit.actId == id) {
                            litItem = lit;
                            break;
                        }
                    }
                }
            }
            if (litItem != null) {
                playLitActivityVideo(litItem);
            }
        }
    }

    /**
     * Only the first file of the activity is played. Its fileData is parsed on first use and
     * stored back on the FileItem, so later taps reuse it.
     */
    private void playLitActivityVideo(LitActivityItem item) {
        if (fragment == null) {
            return;
        }
        if (item.actType == 1 && item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem == null) {
                return;
            }
            // Local files are parsed as local file data and uploaded files as server file data. If
            // parsing fails, the method returns without stopping audio.
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (fileItem.fileData == null) {
                return;
            }
            stopPlayAudio(true);
            // The bid argument is 0L for class videos. This object is passed so that
            // putCustomExtras adds the class id and lit flag to the player intent.
            PlayVideoUtils.playVideo(fragment, item.actId, 0L,
                    fileItem.local, fileItem.fileData, false, false, true,
                    this);
        }
    }

    /**
     * Finds the first type 1 row with the given actId, logs Click_Video with the row index as
     * rowNum (row 4 logs "4"), and plays its video.
     */
    private void playActiVideo(long id, boolean tip) {
        if (fragment == null) {
            return;
        }
        List<BaseItem> items = getAdapterItems();
        if (items != null) {
            ActiListItem actiListItem = null;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null) {
                    int type = item.itemType;
                    if (type == 1) {
                        ActiListItem listItem = (ActiListItem) item;
                        if (listItem.actId == id) {
                            HashMap<String, String> trackInfo = new HashMap<>();
                            trackInfo.put("rowNum", String.valueOf(i));
                            fragment.addLog("Click_Video", listItem.logTrackInfoV2, trackInfo);
                            actiListItem = listItem;
                            break;
                        }
                    }
                }
            }
            if (actiListItem != null) {
                playActiItemVideo(actiListItem, tip);
            }
        }
    }

    /**
     * Like playLitActivityVideo, but it passes the current bid and no custom-extras callback, and
     * forwards the tip flag.
     */
    private void playActiItemVideo(ActiListItem item, boolean tip) {
        if (fragment == null) {
            return;
        }
        if (item.actiType == 1 && item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem == null) {
                return;
            }
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (fileItem.fileData == null) {
                return;
            }
            stopPlayAudio(true);
            PlayVideoUtils.playVideo(fragment, item.actId, fragment.getCurBid(),
                    fileItem.local, fileItem.fileData, false, false, true,
                    null, tip);
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {
        // Without a fragment, the intent is left unchanged.
        if (fragment != null) {
            intent.putExtra("lit_class_id", fragment.getCurCid());
            intent.putExtra("from_lit_class", fragment.isLitZone());
        }

    }

    /**
     * Returns null when there is no adapter. Every caller treats null as nothing to do.
     */
    private List<BaseItem> getAdapterItems() {
        if (adapter != null) {
            return adapter.getItems();
        }
        return null;
    }

    /**
     * Shows the quick operation bar next to the praise button of the visible row for actId. It
     * scans only the positions the layout manager reports as visible.
     */
    private void showOperBar(int start, long actId) {
        if (fragment == null) {
            return;
        }
        List<BaseItem> items = getAdapterItems();
        AddCommentHelper helper = fragment.getAddCommentHelper();
        if (items == null || recyclerView == null || helper == null) {
            return;
        }
        //update helper first
        helper.setReplyActId(actId);
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (llm == null) {
            return;
        }
        int first = llm.findFirstVisibleItemPosition();
        int last = llm.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == 1) {
                ActiListItem actiListItem = (ActiListItem) item;
                if (actiListItem.actId == actId) {
                    // A row without a bound view holder yields null here, which fails the
                    // instanceof check, so no bar is shown.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder instanceof ActiListItemViewHolder) {
                        int[] location = ((ActiListItemViewHolder) holder).getPraiseLocation();
                        if (location != null) {
                            //update helper first
                            Activity act = BTEngine.singleton().getActivityMgr().findActivity(fragment.getCurBid(), actId);
                            helper.updateBabyActivity(act);
                            helper.showOperBar(fragment.getCurBid(), actId, location[0], location[1]);
                        }
                    }
                    // The loop stops at the first matching row, whether or not a location was
                    // found.
                    break;
                }
            } else if (item.itemType == 5) {
                LitActivityItem litActivityItem = (LitActivityItem) item;
                if (litActivityItem.actId == actId) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder instanceof ActiListItemViewHolder) {
                        int[] location = ((ActiListItemViewHolder) holder).getPraiseLocation();
                        if (location != null) {
                            //update helper first
                            com.dw.btime.dto.litclass.Activity litAct = BTEngine.singleton().getLitClassMgr().findActivity(fragment.getCurCid(), actId);
                            helper.updateLitActivity(litAct);
                            // Class rows pass the current class id where baby rows pass the bid.
                            helper.showOperBar(fragment.getCurCid(), actId, location[0], location[1]);
                        }
                    }
                    break;
                }
            }
        }
        // The four quick-like view events are logged each time this is reached, including when no
        // matching row was visible.
        logQuickLikeView();
    }

    /**
     * Logs one View event for each of the four quick-like types, each in its own map.
     */
    private void logQuickLikeView() {
        if (fragment == null) {
            return;
        }
        HashMap<String, String> like1 = new HashMap<>();
        like1.put("Type", "QuickLike_Embarrass");
        fragment.addLog("View", null, like1);
        HashMap<String, String> like2 = new HashMap<>();
        like2.put("Type", "QuickLike_Risus");
        fragment.addLog("View", null, like2);
        HashMap<String, String> like3 = new HashMap<>();
        like3.put("Type", "QuickLike_Cute");
        fragment.addLog("View", null, like3);
        HashMap<String, String> like4 = new HashMap<>();
        like4.put("Type", "QuickLike_Love");
        fragment.addLog("View", null, like4);
    }


    /**
     * Only the local timeline handles add-photo taps on a row.
     */
    private void notifyAddPhotoClick(long actId) {
        if (fragment instanceof TimeLineLocalFragment) {
            ((TimeLineLocalFragment) fragment).onAddPhotoClick(actId);
        }
    }

    private void notifyLocalVideoClick(long id) {
        if (fragment instanceof TimeLineLocalFragment) {
            ((TimeLineLocalFragment) fragment).onLocalVideoClick(id);
        }
    }

    /**
     * Stores the audio progress on the matching row as a percentage of the duration reported by
     * the row's view holder. For example, progress 15000 with duration 60000 stores 25.
     */
    private void updateAudioProgress(long audioId, int progress) {
        List<BaseItem> items = getAdapterItems();
        if (items == null || recyclerView == null) {
            return;
        }
        int position = -1;
        ActiListItem actiListItem = null;
        LitActivityItem litActivityItem = null;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == 1) {
                ActiListItem acti = (ActiListItem) item;
                if (acti.actId == audioId) {
                    actiListItem = acti;
                    position = i;
                    break;
                }
            } else if (item.itemType == 5) {
                LitActivityItem lit = (LitActivityItem) item;
                if (lit.actId == audioId) {
                    litActivityItem = lit;
                    position = i;
                    break;
                }
            }
        }
        if (position == -1) {
            return;
        }
        // Page type 3 uses the local holder and other pages use the list holder. A row that is off
        // screen has no holder, so audioTotal stays 0 and nothing is stored.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        int audioTotal = 0;
        if (pageType == 3) {
            if (holder instanceof ActiLocalItemViewHolder) {
                audioTotal = ((ActiLocalItemViewHolder) holder).getDuration();
            }
        } else {
            if (holder instanceof ActiListItemViewHolder) {
                audioTotal = ((ActiListItemViewHolder) holder).getDuration();
            }
        }
        // A zero duration is skipped, which also avoids dividing by zero.
        if (audioTotal > 0) {
            if (actiListItem != null) {
                actiListItem.audioProgress = progress * 100 / audioTotal;
            } else {
                litActivityItem.audioProgress = progress * 100 / audioTotal;
            }
        }
    }

    /**
     * Class pages use the class manager and current class id, and other pages use the activity
     * manager and current bid. Each updates the helper with the activity before acting.
     */
    private void showCommentOper(long actId, long commentId, boolean isChild) {
        if (fragment == null) {
            return;
        }
        AddCommentHelper helper = fragment.getAddCommentHelper();
        if (helper == null) {
            return;
        }
        if (fragment instanceof LitClassZoneFragment) {
            helper.setReplyActId(actId);
            //update helper first
            com.dw.btime.dto.litclass.Activity activity =
                    BTEngine.singleton().getLitClassMgr().findActivity(fragment.getCurCid(), actId);
            helper.updateLitActivity(activity);
            // A child comment opens the activity detail page instead of the menu.
            if (isChild) {
                fragment.toActivityDetail(actId, true);
            } else {
                // The comment item is looked up among the adapter rows and may be null when it is
                // not found there.
                helper.showLitCommentOper(getLitCommentItem(actId, commentId),
                        actId, fragment.getCurCid(), true);
            }
        } else {
            helper.setReplyActId(actId);
            //update helper first
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(fragment.getCurBid(), actId);
            helper.updateBabyActivity(activity);
            if (isChild) {
                fragment.toActivityDetail(actId, true);
            } else {
                helper.showCommentOper(findCommentItem(actId, commentId), actId, fragment.getCurBid(), true);
            }
        }
    }

    /**
     * The long-tap version shows the same menu with the final flag false and has no child-comment
     * branch.
     */
    private void showCommentInput(long actId, long commentId) {
        if (fragment == null) {
            return;
        }
        AddCommentHelper helper = fragment.getAddCommentHelper();
        if (helper == null) {
            return;
        }
        if (fragment instanceof LitClassZoneFragment) {
            helper.setReplyActId(actId);
            //update helper first
            com.dw.btime.dto.litclass.Activity activity =
                    BTEngine.singleton().getLitClassMgr().findActivity(fragment.getCurCid(), actId);
            helper.updateLitActivity(activity);
            helper.showLitCommentOper(getLitCommentItem(actId, commentId),
                    actId, fragment.getCurCid(), false);
        } else {
            helper.setReplyActId(actId);
            //update helper first
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(fragment.getCurBid(), actId);
            helper.updateBabyActivity(activity);
            helper.showCommentOper(findCommentItem(actId, commentId), actId, fragment.getCurBid(), false);
        }
    }

    /**
     * Scans type 1 rows for the activity and returns the comment with the matching cid. If a
     * matching row lacks the comment, the scan goes on to later rows.
     */
    private ActCommentItem findCommentItem(long actId, long commentId) {
        List<BaseItem> items = getAdapterItems();
        if (items != null) {
            ActiListItem actiListItem;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 1) {
                    actiListItem = (ActiListItem) item;
                    if (actiListItem.actId == actId) {
                        if (actiListItem.commentList != null) {
                            for (int j = 0; j < actiListItem.commentList.size(); j++) {
                                ActCommentItem commentItem = actiListItem.commentList.get(j);
                                if (commentItem != null && commentItem.cid == commentId) {
                                    return commentItem;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The class-row version of findCommentItem, looking only at type 5 rows. It is public, while
     * the baby version is private.
     */
    public CommentItem getLitCommentItem(long actId, long commentId) {
        List<BaseItem> items = getAdapterItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 5) {
                    LitActivityItem litActivityItem = (LitActivityItem) item;
                    if (litActivityItem.actId == actId) {
                        if (litActivityItem.commentList != null) {
                            for (int j = 0; j < litActivityItem.commentList.size(); j++) {
                                CommentItem commentItem = litActivityItem.commentList.get(j);
                                if (commentItem != null && commentItem.cid == commentId) {
                                    return commentItem;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only when the global switch is on and the fragment is one of these six page types.
     * Every other page keeps the older large views.
     */
    private boolean isNewLargeViewSupported() {
        if (BtimeSwitcher.useNewLargeView()) {
            if (fragment instanceof TimelineFragment
                    || fragment instanceof TimelineMonthFragment
                    || fragment instanceof TimelineTagActivityListFragment
                    || fragment instanceof TimelineWorksActivityListFragment
                    || fragment instanceof TimelineCalenderSearchResultListFragment
                    || fragment instanceof TimelineSearchFragment) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the large view that matches the fragment type. Every branch except the main timeline
     * first stores the page's activity list in DataSyncHelper under the page id. requireContext
     * throws if the fragment is detached.
     */
    private void openLargeViewActivity(int position, long actId) {
        if (fragment instanceof TimelineFragment) {
            Intent intent = TimelineLargeViewActivity.buildIntent(fragment.requireContext(), fragment.getCurBid(),
                    fragment.getPageId(), position, actId);
            fragment.startActivity(intent);
        } else if (fragment instanceof TimelineMonthFragment) {
            DataSyncHelper.getInstance().setTimelineMonthActList(fragment.getPageId(), buildActivityList());
            Intent intent = TimelineMonthLargeViewActivity.buildIntent(fragment.requireContext(), fragment.getCurBid(),
                    fragment.getPageId(), position, actId);
            fragment.startActivity(intent);
        } else if (fragment instanceof TimelineTagActivityListFragment) {
            TimelineTagActivityListFragment f = (TimelineTagActivityListFragment) fragment;
            DataSyncHelper.getInstance().setTimelineTagActList(fragment.getPageId(), buildActivityList());
            long tagId = f.getTagId();
            // The tag page also passes its cursor, hasMore flag, tag id and tag name to the large
            // view.
            String cursor = f.getCursor();
            String tagName = f.getTagName();
            boolean hasMore = f.isHasMore();
            Intent intent = TimelineTagListLargeViewActivity.buildIntent(f.requireContext(), f.getCurBid(),
                    f.getPageId(), cursor, hasMore, tagId, tagName, position, actId);
            fragment.startActivity(intent);
        } else if (fragment instanceof TimelineWorksActivityListFragment) {
            DataSyncHelper.getInstance().setTimelineWorkActList(fragment.getPageId(), buildActivityList());
            String cursor = ((TimelineWorksActivityListFragment) fragment).getCursor();
            boolean hasMore = ((TimelineWorksActivityListFragment) fragment).isHasMore();
            Intent intent = TimelineWorksLargeViewActivity.buildIntent(fragment.requireContext(), fragment.getCurBid(),
                    fragment.getPageId(), cursor, hasMore, position, actId);
            fragment.startActivity(intent);
        } else if (fragment instanceof TimelineCalenderSearchResultListFragment) {
            DataSyncHelper.getInstance().setTimelineCalenderActList(fragment.getPageId(), buildActivityList());
            Intent intent = TimelineCalenderSearchResultLargeViewActivity.buildIntent(fragment.requireContext(), fragment.getCurBid(),
                    fragment.getPageId(), position, actId);
            fragment.startActivity(intent);
        } else if (fragment instanceof TimelineSearchFragment) {
            TimelineSearchFragment f = (TimelineSearchFragment) fragment;
            DataSyncHelper.getInstance().setTimelineSearchActList(fragment.getPageId(), buildActivityList());
            // The search page passes its keyword, search start, request type and hasMore flag
            // along with the position.
            Intent intent = TimelineSearchLargeViewActivity.buildIntent(fragment.requireContext(), fragment.getCurBid(),
                    fragment.getPageId(), position, actId, f.getKeyword(), f.getActivitySearchStart(), f.getRequestType(), f.hasMore());
            fragment.startActivity(intent);
        }
    }

    /**
     * Turns the adapter's ActiListItem rows into activities for the current bid, in row order,
     * keeping each actId once. Rows whose activity is not found are skipped. The elapsed time is
     * logged.
     */
    private List<Activity> buildActivityList() {
        long start = System.currentTimeMillis();
        List<Activity> actList = new ArrayList<>();
        List<Long> actIds = new ArrayList<>();
        if (adapter != null) {
            long bid = fragment.getCurBid();
            List<BaseItem> items = adapter.getItems();
            if (ArrayUtils.isNotEmpty(items)) {
                BTLog.d("largeviewtest", "items.size:  " + items.size());
                for (BaseItem item : items) {
                    if (item instanceof ActiListItem) {
                        ActiListItem listItem = (ActiListItem) item;
                        long actId = listItem.actId;
                        // Duplicates are found with a linear contains on a list, so the first row
                        // for an actId wins. For example, rows 7, 9, 7 give activities 7 and 9.
                        if (!actIds.contains(actId)) {
                            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, actId);
                            if (activity != null) {
                                actList.add(activity);
                                actIds.add(actId);
                            }
                        }
                    }
                }
            }
        }
        BTLog.d("largeviewtest", "buildActivityList time:  " + (System.currentTimeMillis() - start));
        return actList;
    }
}
