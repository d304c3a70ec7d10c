/*
 * Routes taps from community post item views to the matching screen, video playback, manager
 * request or analytics event. The constructor stores a host activity, an optional fragment and a
 * helper. Whenever a fragment is given, screens are launched through it; otherwise they are
 * launched through the activity. The helper looks up the post item for an id, so the media and
 * detail handlers can check the upload state (localState) before acting, and it shows the
 * operations dialog. Most handlers call methods on the activity directly, so the activity must be
 * non-null for them.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.controller.CommunityDetailBaseActivity;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.community.controller.CommunityTopicDetailActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.controller.VideoPostTagActivity;
import com.dw.btime.community.dao.CommunityPostDao;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.community.Post;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.router.QbbRouter;

import java.util.HashMap;

/**
 * Implements four listener interfaces, so one instance can be handed to answer, article, post and
 * video item views alike.
 */
public class CommunityPostOperImpl implements CommunityAnswerItemView.VideoClickListener,
        CommunityPostArticleItemView.OnItemArticleClickListener,
        CommunityPostItemView.OnOperListener,CommunityPostVideoItemView.OnItemVideoClickListener{
    private CommunityDetailBaseActivity activity;
    private Fragment fragment;
    private Context context;
    private OnCommunityPostOperHelper helper;
    /**
     * The context is the activity's application context, or else the fragment's. It stays null if
     * both are null or the fragment has no context yet, and then the two "already shared" error
     * toasts are skipped.
     */
    public CommunityPostOperImpl(CommunityDetailBaseActivity activity,
                                 Fragment fragment,
                                 OnCommunityPostOperHelper helper){
        this.activity = activity;
        this.fragment = fragment;
        if (activity != null) {
            context = activity.getApplicationContext();
        } else if (fragment != null && fragment.getContext() != null){
            context = fragment.getContext().getApplicationContext();
        }
        this.helper = helper;
    }

    /**
     * key1 and key2 fill the first two slots of the extra info and every other slot is null. The
     * page name is read from the activity.
     */
    private void logAnalytics(String key1, String key2,
                              String action, String logTrack){
        AliAnalytics.logCommunityV3(activity.getPageNameWithId(),
                action, logTrack, AliAnalytics.getLogExtInfo(key1, key2, null, null,
                        null, null, null, null));
    }

    /**
     * Logs a prebuilt extra-info map under the activity's page name, without going through
     * getLogExtInfo.
     */
    private void logAnalyticsWithMap(String action, String logTrack, HashMap<String, String> map){
        AliAnalytics.logCommunityV3(activity.getPageNameWithId(),
                action, logTrack, map);
    }

    @Override
    public void onLike(final long postId, final long userId, final boolean like,
                        String logTrack) {
        // When the shared handler is null, nothing happens at all: there is no log and no like
        // request.
        if (LifeApplication.mHandler != null) {
            // The logged value is "1" for a like and "0" for an unlike.
            logAnalytics(null, like ? "1" : "0", "Like", logTrack);
            // The like request is sent 200 ms after the tap, on the shared handler.
            LifeApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommunityMgr.getInstance().requestPostLike(postId, userId, like);
                }
            }, 200);
        }
    }

    @Override
    public void onComment(long postId, boolean isOpen, String logTrack) {
        if (isOpen) {
            // A user without a user name gets the fix-name dialog instead of the composer, and
            // nothing is launched.
            if (ConfigUtils.isEmptyUserName()) {
                ConfigCommonUtils.showFixNameErrorDlg(activity, 1, postId);
                return;
            }
            Intent intent = new Intent(activity, CommunityNewTopicActivity.class);
            intent.putExtra("community_from_comment", true);
            intent.putExtra("community_post_id", postId);
            if (fragment != null) {
                fragment.startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(activity, CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", postId);
            intent.putExtra("community_from_comment", true);
            if (fragment != null) {
                fragment.startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onMoreClick(long logTrackInfoV2, long id) {
        if (helper != null) {
            helper.showOperDlg(id);
        }
    }

    @Override
    public void onFollow(long userId, long id, String logTrackInfoV2) {
        follow(userId, id, logTrackInfoV2);
    }

    @Override
    public void onAllTopicClick(long postId, String logTrackInfoV2) {
        // The detail opens only when the post is absent from the local DAO store. A post found
        // locally shows the str_act_share_dis_tip error instead.
        Post item = CommunityPostDao.Instance().queryLocalPost(postId);
        if (item == null) {
            openTopicDetail(postId);
        } else {
            if (context != null) {
                ConfigCommonUtils.showError(context, context.getString(R.string.str_act_share_dis_tip));
            }
        }
    }

    @Override
    public void onContentClick(long postId, String logTrackInfoV2) {
        Post item = CommunityPostDao.Instance().queryLocalPost(postId);
        if (item == null) {
            openTopicDetail(postId);
        } else {
            if (context != null) {
                ConfigCommonUtils.showError(context, context.getString(R.string.str_act_share_dis_tip));
            }
        }
    }

    @Override
    public void onSingleClick(int position, long id) {
        openPostMedia(0, id, position);
    }

    @Override
    public void onThumbClick(int position, long id, int index) {
        openPostMedia(index, id, position);
    }

    @Override
    public void onAvatarClick(long uid, String logTrack) {
        Intent intent = MyCommunityActivity.buildIntent(activity, uid);
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onPostTagClick(String qbb6, long id, String type, Integer qbbtype) {
        if(TextUtils.isEmpty(qbb6)){
            Intent intent;
            if(qbbtype != null && qbbtype == 1){
                intent = VideoPostTagActivity.buildIntent(activity, id, type);
            }else{
                intent = PostTagHostActivity.buildIntent(activity, id, type);
            }
            if (fragment != null) {
                fragment.startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
        }else {
            activity.onQbb6Click(qbb6);
        }
    }

    @Override
    public void onShareTagClick(CommunityShareTagItem shareTag, String logTrack) {
        if(shareTag != null){
            String qbb6 = shareTag.qbb6Url;
            if(!TextUtils.isEmpty(qbb6)){
                BTUrl btUrl = BTUrl.parser(qbb6);
                if (btUrl != null) {
                    activity.loadBTUrl(qbb6, null, 1, activity.getPageName());
                } else {
                    Fragment fragment = this.fragment;
                    RouterGoUtils.toHelp(fragment != null ? fragment.getContext() : activity, qbb6);
                }
            }
            // The click is logged with the tag's postfix as the title even when qbb6 is empty.
            HashMap<String, String> map = new HashMap<>(3);
            map.put("itemType", "compostLink");
            map.put("itemId", "0");
            map.put("title", shareTag.postfix);
            logAnalyticsWithMap("Click", logTrack, map);
        }
    }

    /**
     * index selects the media inside the post. For a video post it is ignored, because the first
     * video file item is always the one played.
     */
    private void openPostMedia(int index, long id, int position){
        if (helper == null)
            return;
        CommunityPostItem item = helper.findPostItem(id);
        if(item != null && item.isVideo){
            // Only a post with localState 0 plays. Any other state shows the "uploading, please
            // wait" tip.
            if(item.localState == 0){
                AliAnalytics.logCommunityV3(activity.getPageNameWithId(), "Click_Video", item.logTrackInfoV2);
                FileItem fileItem = CommunityUtils.getVideoFileItem(item.fileItemList);
                if(fileItem != null){
                    PlayVideoUtils.playVideo(activity,0,0,fileItem.local,fileItem.fileData,false, false, false, activity);
                }
            }else {
                ConfigCommonUtils.showTipInfo(activity, R.string.uploading_to_wait);
            }
        }else{
            // A non-video post, or an id the helper cannot find, logs View_Image; the log track is
            // null when the item is missing. The gallery then opens only if the item has a file
            // list.
            logAnalytics(null, null, "View_Image", item == null? null: item.logTrackInfoV2);
            if(item != null && item.fileItemList != null) {
                LargeViewParams params = LargeViewParam.makeParams(item.fileItemList);
                toPhotoGallery(params, index);
            }
        }
    }

    /**
     * Returns silently if the activity is null or the params hold no entries. Otherwise it opens
     * the large-view page through the router with save enabled, starting at index.
     */
    protected void toPhotoGallery(LargeViewParams params, int index) {
        if (activity == null || params == null
                || params.mLargeViewParams == null || params.mLargeViewParams.isEmpty())
            return;

        Intent intent = QbbRouter.with(activity).build("qbb6url://app/largeView/base").forIntent();
        intent.putExtra("extra_large_view_params", params);
        intent.putExtra("can_save", true);
        intent.putExtra("position", index);
        if (fragment != null) {
            fragment.startActivity(intent);
        }else {
            activity.startActivity(intent);
        }
    }

    /**
     * Without a helper nothing opens. A post still uploading (localState not 0) gets the wait tip
     * instead of the detail.
     */
    private void openTopicDetail(long id){
        if (helper == null)
            return;
        CommunityPostItem item = helper.findPostItem(id);
        if (item != null && item.localState != 0) {
            ConfigCommonUtils.showTipInfo(activity, R.string.uploading_to_wait);
            return;
        }
        // An id the helper cannot find still opens the detail; only the click log is skipped.
        if (item != null)
            logAnalytics(null, null, "Click", item.logTrackInfoV2);
        Intent intent = new Intent(activity, CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", id);
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Logs Follow with State "1" and the target uid, shows the waiting dialog, then sends the
     * follow request. Note the argument order (id, userId) in that request.
     */
    protected void follow(long userId, long id, String logTrack){
        HashMap<String, String> map = new HashMap<>();
        map.put("State", "1");
        map.put("uid", String.valueOf(userId));
        logAnalyticsWithMap("Follow", logTrack, map);
        activity.showBTWaittingDialog();
        CommunityMgr.getInstance().requestUserFollow(id, userId, true);
    }

    @Override
    public void onItemArticleClick(String qbb6, String logTrack) {
        // Only a non-empty link is opened and logged, with itemId "2".
        if(!TextUtils.isEmpty(qbb6)){
            activity.onQbb6Click(qbb6);
            HashMap<String, String> map = new HashMap<>();
            map.put("itemType", "compostLink");
            map.put("itemId", "2");
            logAnalyticsWithMap("Click", logTrack, map);
        }
    }

    @Override
    public void onItemVideoClick(FileItem item, String logTrack) {
        if(item != null){
            // When fileData is present, the explicit overload is used with the local path and
            // fileData. Otherwise the whole FileItem is passed. The click is logged with itemId
            // "3".
            if (item.fileData != null) {
                PlayVideoUtils.playVideo(activity,0,0,item.local,item.fileData,false, false, false, activity);
            } else {
                PlayVideoUtils.playVideo(activity, item);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("itemType", "compostLink");
            map.put("itemId", "3");
            logAnalyticsWithMap("Click_Video", logTrack, map);
        }
    }

    @Override
    public void onVideoClick(FileItem fileItem) {
        PlayVideoUtils.playVideo(activity, fileItem);
    }

    /**
     * Supplied by the host: it maps a post id to its list item and shows the operations dialog for
     * a post.
     */
    public interface OnCommunityPostOperHelper{
        CommunityPostItem findPostItem(long id);
        void showOperDlg(long postId);
    }
}
