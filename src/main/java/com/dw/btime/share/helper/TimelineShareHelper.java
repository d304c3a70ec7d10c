/*
 * Builds share content for baby-timeline and class activity items, then hands it to the shared
 * ShareMgr. showShareBar or showShareBarTimeline stores the item, records babyId or classId, and
 * picks a bar layout (2 or 6). When a platform is chosen, onPrepareStarted builds ShareParams from
 * the first file's cached image on disk, or loads that image asynchronously and builds them in the
 * imageTarget callbacks. onPrepareSucceed sends the result to IM (type 10), to a baby chooser
 * (type 11) or to ShareMgr.share. The builders read the babyId, classId and shareType fields set
 * by those earlier calls, so a bar must be shown before preparation starts. Static helpers send
 * standalone text, pages and images to WeChat without that state.
 */
package com.dw.btime.share.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.baby.ShareChooseBabyList;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.LitClassWorkDetailActivity;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.qbburl.Qbb6UrlHelper;
import com.dw.btime.share.BaseShareHelper;
import com.dw.btime.share.IShareConst;
import com.dw.btime.share.R;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.ShareParams;
import com.dw.btime.usermsg.view.BabyDynamicActivityItem;
import com.dw.btime.usermsg.view.ClassDynamicActivityItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BitmapUtils;
import com.dw.share.wechat.WXShare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state for one share at a time. Each showShareBar call overwrites shareItem, babyId and
 * classId, and each onPrepareStarted overwrites shareType, so a second share started before the
 * first finishes reuses the newer values.
 */
public class TimelineShareHelper extends BaseShareHelper{
    /**
     * Baby id taken from the item's bid in showShareBar, showShareBarTimeline or shareVLog. The
     * baby builders and title/description helpers look up BabyData with it and return null when no
     * baby is found.
     */
    private long babyId;
    /**
     * Item most recently passed to showShareBar or showShareBarTimeline. onPrepareStarted fails at
     * once while it is null, and the image callbacks choose their builder by its runtime class.
     */
    private BaseItem shareItem;
    /**
     * Platform type last passed to onPrepareStarted. The asynchronous image callbacks read it
     * instead of a parameter, and resolveShareTypes reads it to choose between content types 0 and
     * 2 for mixed audio.
     */
    private int shareType;
    /**
     * Class id taken from the item's cid for class items. It is used to look up the class name for
     * titles and descriptions and to generate the class-activity detail URL.
     */
    private long classId;

    /**
     * Returns early if the base constructor left mActivity null, so no share setup happens without
     * a host activity. The initShare call passes mode 2 to the shared ShareMgr.
     */
    public TimelineShareHelper(Activity activity, String pageName) {
        super(activity);
        if(mActivity == null) return;
        mPageName = pageName;
        if(shareMgr != null){
            shareMgr.initShare(mActivity, 2);
        }
    }

    /**
     * Entry point called through the prepare listener once a platform is picked. The field
     * shareType is stored before any loading so the asynchronous callbacks see the same platform.
     * If the first file's cached image exists, it is decoded at 300x300 and params are built
     * synchronously. Otherwise BTImageLoader fetches it and imageTarget finishes the job. Every
     * path ends in onPrepareSucceed or onPrepareFailed, and both hide the waiting dialog.
     */
    @Override
    public void onPrepareStarted(int sharetype) {
        if(mActivity == null || shareItem == null){
            onPrepareFailed();
            return;
        }
        shareType = sharetype;
        showBTWaittingDialog();
        // Logs the share attempt under the platform name from getShareType before any content is
        // built, so the attempt is logged even if building later fails.
        logShare(shareItem.logTrackInfoV2,getShareType(sharetype));
        String filePath = null;
        ShareParams shareParams = null;
        FileItem fileItem = null;
        // Only the first file item is considered for the thumbnail; any further images in the item
        // are ignored here.
        if(shareItem.fileItemList != null && shareItem.fileItemList.size()>0){
            fileItem = shareItem.fileItemList.get(0);
        }
        if(fileItem != null){
            filePath = fileItem.cachedFile;
            fileItem.allowRetry = false;
        }
        File file = null;
        if(!TextUtils.isEmpty(filePath))
            file = new File(filePath);
        // A path that is null, empty, or points to a missing file falls through to the network
        // load in the else branch.
        if(file != null && file.exists()){
            // The final true and the 300 by 300 bounds are passed to the bitmap utility as given;
            // the builders fit the result to 300x300 again.
            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(filePath, 300, 300, true);
            BaseItem treeItem = this.shareItem;
            // An item of none of these four classes leaves shareParams null, which reaches
            // onPrepareFailed and only closes the dialog.
            if(treeItem instanceof BabyDynamicActivityItem){
                shareParams = buildBabyDynamicParams((BabyDynamicActivityItem) treeItem, sharetype, bitmap);
            }else if(treeItem instanceof ClassDynamicActivityItem){
                shareParams = buildClassDynamicParams((ClassDynamicActivityItem) treeItem, sharetype, bitmap);
            }else if(treeItem instanceof ActiListItem){
                shareParams = buildActiListParams((ActiListItem) treeItem, sharetype, bitmap);
            }else if(treeItem instanceof LitActivityItem){
                shareParams = buildLitActivityParams((LitActivityItem) treeItem, sharetype, bitmap);
            }

            if (shareParams != null) {
                onPrepareSucceed(shareParams, sharetype);
            } else {
                onPrepareFailed();
            }
        }else{
            // Asynchronous path: the result arrives in imageTarget, which reads the shareItem and
            // shareType fields rather than local values.
            BTImageLoader.loadImage(mActivity, fileItem, imageTarget);
        }
    }

    /**
     * Hides the waiting dialog first, then routes by platform type. Type 10 goes to the in-app IM
     * share with the IM-specific fields. Type 11 ignores the params and opens the baby chooser.
     * Every other type is passed to ShareMgr.share. With null params or no ShareMgr, only the
     * dialog closes.
     */
    @Override
    public void onPrepareSucceed(ShareParams params, int type) {
        hideBTWaittingDialog();
        if (params != null && shareMgr != null) {
            if(type == 10){
                DWShareUtils.shareToIM(mActivity, params.getTitle(), params.getThumbUrl(), params.getDes(), params.getUrl(),
                        params.getImShareType(), params.getImMediaType(), null, params.getFlurryType());
            }else if(type == 11){
                // The chosen baby comes back to mActivity's onActivityResult under
                // REQUEST_CODE_TO_SHARE_BABYLIST, with the from_activity_share extra telling the
                // chooser where it was opened from.
                Intent intent = new Intent(mActivity, ShareChooseBabyList.class);
                intent.putExtra("from_activity_share", true);
                mActivity.startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST);
            }else{
                shareMgr.share(mActivity, params, type);
            }

        }
    }

    /**
     * Failure only dismisses the waiting dialog; no message is shown to the user.
     */
    @Override
    public void onPrepareFailed() {
        hideBTWaittingDialog();
    }

    /**
     * Image-loader callback for the asynchronous path. A loaded image and a load error both run
     * the same four-way builder dispatch as onPrepareStarted. On error the builders get a null
     * bitmap, so they fall back to a bundled icon chosen by content type.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>(){

        @Override
        public void loadResult(Drawable target, int seq) {
            loadBitmapResult(target, seq);
        }

        // Placeholders are ignored so the waiting dialog stays up until a result or an error
        // arrives.
        @Override
        public void loadPlaceholder(Drawable target, int seq) {

        }

        @Override
        public void loadError(Drawable target, int seq) {
            // Passing null lets each builder choose its own fallback icon; for class items with
            // content type 3 that leaves no thumbnail at all.
            ShareParams shareParams = null;
            if(shareItem instanceof  BabyDynamicActivityItem){
                shareParams = buildBabyDynamicParams((BabyDynamicActivityItem) shareItem, shareType, null);
            }else if(shareItem instanceof ClassDynamicActivityItem){
                shareParams = buildClassDynamicParams((ClassDynamicActivityItem) shareItem, shareType, null);
            }else if(shareItem instanceof ActiListItem){
                shareParams = buildActiListParams((ActiListItem) shareItem, shareType, null);
            }else if(shareItem instanceof LitActivityItem){
                shareParams = buildLitActivityParams((LitActivityItem) shareItem, shareType, null);
            }
            if(shareParams != null){
                onPrepareSucceed(shareParams, shareType);
            }else{
                onPrepareFailed();
            }
        }

        // Only a BitmapDrawable yields a bitmap. Any other drawable type leaves shareParams null
        // and ends in onPrepareFailed, unlike loadError, which still builds params. The bitmap is
        // fitted to 300x300 before the builder fits it again.
        public void loadBitmapResult(Drawable target, int seq) {
            ShareParams shareParams = null;
            Bitmap bitmap = null;
            if(target instanceof BitmapDrawable){
                bitmap = ((BitmapDrawable) target).getBitmap();
                if(shareItem instanceof  BabyDynamicActivityItem){
                    shareParams = buildBabyDynamicParams((BabyDynamicActivityItem) shareItem, shareType, BTBitmapUtils.getFitOutBitmap(bitmap, 300, 300));
                }else if(shareItem instanceof ClassDynamicActivityItem){
                    shareParams = buildClassDynamicParams((ClassDynamicActivityItem) shareItem, shareType, BTBitmapUtils.getFitOutBitmap(bitmap, 300, 300));
                }else if(shareItem instanceof ActiListItem){
                    shareParams = buildActiListParams((ActiListItem) shareItem, shareType, BTBitmapUtils.getFitOutBitmap(bitmap, 300, 300));
                }else if(shareItem instanceof LitActivityItem){
                    shareParams = buildLitActivityParams((LitActivityItem) shareItem, shareType, BTBitmapUtils.getFitOutBitmap(bitmap, 300, 300));
                }
            }

            if(shareParams != null){
                onPrepareSucceed(shareParams, shareType);
            }else{
                onPrepareFailed();
            }
        }
    };

    /**
     * Registers this helper as the prepare listener, remembers the item, then chooses the bar
     * layout: 2 or 6. For baby-timeline items, layout 6 needs no type-3 or type-8 entry, a
     * positive babyId, and a baby right of 0 or 1. For example, right 2 gives layout 2. An item
     * with a null activity returns after being stored, so no bar appears but shareItem still
     * changed.
     */
    public void showShareBar(final BaseItem shareItem){
        if(shareMgr == null || mActivity == null) return;
        shareMgr.setOnPrepareListener(this);
        this.shareItem = shareItem;
        if(shareItem instanceof  BabyDynamicActivityItem){
            BabyDynamicActivityItem item = (BabyDynamicActivityItem) shareItem;
            if(item.activity == null) return;

            com.dw.btime.dto.activity.Activity activity = item.activity;
            babyId = item.bid;
            // Any entry of type 3 or type 8 in the activity, or a non-positive baby id, forces the
            // reduced layout 2 without consulting the baby's rights.
            if(Utils.getActiItem(activity.getItemList(), 3) != null
                    || Utils.getActiItem(activity.getItemList(), 8) != null || babyId <= 0){
                shareMgr.showShareBar(2, mActivity);
                return;
            }

            BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
            // The right value comes from the cached BabyData. Only values 0 and 1 unlock layout 6;
            // every other value returns after showing layout 2.
            int rightType = BabyDataUtils.getBabyRight(babyData);
            if(rightType != 1 && rightType != 0){
                shareMgr.showShareBar(2, mActivity);
                return;
            }
            shareMgr.showShareBar(6, mActivity);
        }else if(shareItem instanceof ClassDynamicActivityItem){
            // Class timeline items always get layout 6 once their activity is present; classId is
            // recorded for the later URL and title lookups.
            ClassDynamicActivityItem item = (ClassDynamicActivityItem) shareItem;
            if(item.activity == null) return;

            classId = item.cid;
            shareMgr.showShareBar(6, mActivity);
        }else if(shareItem instanceof ActiListItem){
            // Same rule as the baby-timeline branch, except that a non-positive babyId does not
            // force layout 2 here.
            ActiListItem item = (ActiListItem) shareItem;
            if(item.activity == null) return;

            com.dw.btime.dto.activity.Activity activity = item.activity;
            babyId = item.bid;
            if(Utils.getActiItem(activity.getItemList(), 3) != null
                    || Utils.getActiItem(activity.getItemList(), 8) != null ){
                shareMgr.showShareBar(2, mActivity);
                return;
            }

            BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
            int rightType = BabyDataUtils.getBabyRight(babyData);
            if(rightType != 1 && rightType != 0){
                shareMgr.showShareBar(2, mActivity);
                return;
            }
            shareMgr.showShareBar(6, mActivity);
        }else if(shareItem instanceof LitActivityItem){
            // No activity null check here; the layout depends only on whether the host is the
            // class work-detail screen, which gets layout 2.
            LitActivityItem item = (LitActivityItem) shareItem;
            classId = item.cid;
            if(mActivity instanceof LitClassWorkDetailActivity){
                shareMgr.showShareBar(2, mActivity);
            }else{
                shareMgr.showShareBar(6, mActivity);
            }
        }
    }

    /**
     * Variant for the timeline list that also sets the action listener and the secondary action
     * row. Only ActiListItem shows anything. Other item classes are stored as shareItem with no
     * bar shown. The layout rule matches the ActiListItem branch of showShareBar. The visibility
     * setters run after the bar is shown.
     */
    public void showShareBarTimeline(final BaseItem shareItem, ShareMgr.OnActionClickListener actionClickListener,
                             boolean deletable, boolean downloadable, boolean collectable,
                             boolean isCollected,boolean editContentVisible){
        if(shareMgr == null || mActivity == null) return;
        shareMgr.setOnPrepareListener(this);
        shareMgr.setOnActionClickListener(actionClickListener);
        this.shareItem = shareItem;
        if(shareItem instanceof ActiListItem){
            ActiListItem item = (ActiListItem) shareItem;
            if(item.activity == null) return;

            com.dw.btime.dto.activity.Activity activity = item.activity;
            babyId = item.bid;
            // Inverted form of the showShareBar test: only when neither a type-3 nor a type-8
            // entry exists is the baby right consulted.
            if(Utils.getActiItem(activity.getItemList(), 3) == null
                    && Utils.getActiItem(activity.getItemList(), 8) == null ){
                BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
                int rightType = BabyDataUtils.getBabyRight(babyData);
                if(rightType != 1 && rightType != 0){
                    shareMgr.showShareBar(2, mActivity);
                }else{
                    shareMgr.showShareBar(6, mActivity);
                }
            }else{
                shareMgr.showShareBar(2, mActivity);
            }
            shareMgr.setSecondActionTypes(IShareConst.S_ACTION_TYPE_GROUP_TIMELINE);
            shareMgr.setDeleteTvVisible(deletable);
            shareMgr.setDownloadTvVisible(downloadable);
            shareMgr.setFavorBtnVisible(collectable);
            // The favourite state is applied only when the favourite button is visible; otherwise
            // isCollected is ignored.
            if(collectable){
                shareMgr.setFavorBtnState(isCollected);
            }
            shareMgr.setEditContentTvVisible(editContentVisible);
        }
    }

    /**
     * Safe to call before any bar was shown; it only forwards to ShareMgr when one exists.
     */
    public void hideShareBar(){
        if(shareMgr != null){
            shareMgr.hideShareBar();
        }
    }

    /**
     * Builds params for a baby-timeline item. It returns null when the activity is missing or
     * babyId has no BabyData, which makes preparation fail. It counts entries of types 1000, 1, 2
     * and 0 and checks for growth data, then derives the content type and IM media type. After
     * that it builds the title, description, URLs and thumbnail, which differ for the IM platform
     * (10) and for the others.
     */
    private ShareParams buildBabyDynamicParams(BabyDynamicActivityItem item, int sharetype, Bitmap bitmap){
        com.dw.btime.dto.activity.Activity activity = item.activity;
        if(activity == null) return null;
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        if(babyData == null) return null;

        boolean hasPic = Utils.getActiItemCount(activity.getItemList(), 1000) > 0;
        boolean hasVideo = Utils.getActiItemCount(activity.getItemList(), 1) > 0;
        boolean hasAudio = Utils.getActiItemCount(activity.getItemList(), 2) > 0;
        boolean hasTxt = Utils.getActiItemCount(activity.getItemList(), 0) > 0;
        boolean hasGrowth = Utils.getGrowthData(activity) != null;

        // The default content type is 0. For example, text only gives {0, 2}, audio only gives {2,
        // 1}, and an entry with neither text, video nor audio but with growth data gives {0, 5}.
        int[] shareTypeAndMedia = resolveShareTypes(hasTxt, hasVideo, hasAudio, hasGrowth, 0);
        int shareType = shareTypeAndMedia[0];
        int imMediaType = shareTypeAndMedia[1];

        String shareTitle = null;
        String shareDes = null;
        String url = null;
        String imageUrl = null;
        String thumbUrl = null;
        Bitmap mediaBitmap = null;

        // The title and description helpers fetch BabyData again by babyId and return null on the
        // same missing-baby condition already checked above.
        shareTitle = buildActivityTitle(activity, sharetype, hasPic);
        shareDes = buildActivityDes(activity, sharetype, shareType);

        imageUrl = getActivityImageUrl(activity);
        // The IM share prefers the activity's inner URL and otherwise generates a detail URL from
        // babyId, actid and secret. Its thumbnail comes from the first file item's url, or its
        // gsonData when the url is empty.
        if(sharetype == 10){
            url = activity.getInnerUrl();
            if(TextUtils.isEmpty(url)){
                url = Qbb6UrlHelper.generateActivityDetailQbb6Url(babyId, activity.getActid(), activity.getSecret());
            }
            thumbUrl = getFirstFileUrl(item);
        }else{
            // Non-IM platforms use the public activity URL and the first photo URL. When there is
            // no photo, they fall back to a fixed static icon URL.
            url = Utils.getActiUrl(activity);
            ArrayList<String> photoUrls = Utils.getActPhotoUrl(activity);
            if(ArrayUtils.isNotEmpty(photoUrls)){
                thumbUrl = photoUrls.get(0);
            }
            if(thumbUrl == null){
                thumbUrl = "https://static.example/cnt0/icons/msg/group_avatar/msg_qq.png";
            }
        }

        // On platform 1 the title is replaced by the description unless the content type is 2. For
        // example, a text post shared with platform 1 shows its description as the title.
        if(shareType != 2 && sharetype == 1){
            shareTitle = shareDes;
        }

        // A missing bitmap falls back to the bundled icon for the content type. Whatever bitmap
        // results is fitted to 300x300 once more before it is attached.
        mediaBitmap = bitmap;
        if(mediaBitmap == null){
            mediaBitmap = loadShareIcon(shareType, hasTxt, hasVideo, hasAudio, true);
        }
        if(mediaBitmap != null){
            mediaBitmap = BTBitmapUtils.getFitOutBitmap(mediaBitmap, 300, 300);
        }

        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(shareTitle);
        shareParams.setDes(shareDes);
        shareParams.setUrl(url);
        shareParams.setMediaUrl(imageUrl);
        shareParams.setThumbUrl(thumbUrl);
        shareParams.setThumbBitmap(mediaBitmap);
        shareParams.setShareType(shareType);
        // Baby items always use IM share type 2; the class builders choose 2, 8, 9 or 10 from
        // their entry types.
        shareParams.setImShareType(2);
        shareParams.setImMediaType(imMediaType);
        shareParams.setFlurryType("activity");
        // The web description is always the raw activity text, independent of the 500-character
        // cut and the fallbacks applied to shareDes.
        shareParams.setWebDes(activity.getDes());

        return shareParams;
    }

    // returns {shareType, imMediaType}; defaultShareType is kept when there is no text, video or audio
    private int[] resolveShareTypes(boolean hasTxt, boolean hasVideo, boolean hasAudio, boolean hasGrowth, int defaultShareType){
        // Audio takes precedence over video, and video over text. With audio plus text or video,
        // the choice depends on the platform stored in the field: 0 or 1 gives content type 0 and
        // any other gives 2. For example, audio and text with platform 1 give {0, 3}, while with
        // platform 10 they give {2, 3}. Video without audio always gives {1, 4}.
        int shareType = defaultShareType;
        int imMediaType;
        if(hasAudio){
            if(!hasTxt && !hasVideo){
                imMediaType = 1;
                shareType = 2;
            }else{
                imMediaType = 3;
                if(this.shareType == 1 ||
                        this.shareType == 0){
                    shareType = 0;
                }else{
                    shareType = 2;
                }
            }
        }else if(hasVideo){
            imMediaType = 4;
            shareType = 1;
        }else{
            if (hasTxt) {
                imMediaType = 2;
                shareType = 0;
            } else {
                imMediaType = hasGrowth ? 5 : 0;
            }
        }
        return new int[]{shareType, imMediaType};
    }


    /**
     * Picks a bundled fallback thumbnail. Content type 3 gets none. Otherwise the order of
     * precedence is text, then video, then audio, then the baby default when isBaby is set. A
     * class item with none of these flags gets null. Decode failures are caught and also leave
     * null.
     */
    private Bitmap loadShareIcon(int shareType, boolean hasTxt, boolean hasVideo, boolean hasAudio, boolean isBaby){
        Bitmap mediaBitmap = null;
        if(shareType == 3){
            return null;
        }
        if(hasTxt){
            try {
                if(isBaby){
                    mediaBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                            R.drawable.ic_recommand_wchat);
                }else{
                    mediaBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                            R.drawable.ic_recommand_wchat);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(hasVideo){
            try {
                mediaBitmap = BitmapFactory.decodeResource(
                        mActivity.getResources(), com.dw.btime.R.drawable.ic_share_video);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(hasAudio){
            try {
                mediaBitmap = BitmapFactory.decodeResource(
                        mActivity.getResources(), com.dw.btime.R.drawable.ic_share_audio);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(isBaby){
            try {
                mediaBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                        R.drawable.ic_recommand_wchat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaBitmap;
    }

    /**
     * Builds params for an ActiListItem with the same steps as the baby-timeline builder. One
     * difference: when the activity has a type-1002 entry or a type-1000 entry, non-empty
     * server-provided share titles and descriptions replace the built ones. Because that
     * replacement runs after the platform-1 title swap, a server title wins over the swapped
     * description.
     */
    private ShareParams buildActiListParams(ActiListItem item, int sharetype, Bitmap bitmap){
        com.dw.btime.dto.activity.Activity activity = item.activity;
        if(activity == null) return null;
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        // Growth data is fetched before the BabyData check and feeds only the growth flag given to
        // resolveShareTypes.
        GrowthData growthData = Utils.getGrowthData(activity);
        if(babyData == null) return null;

        boolean hasPic = Utils.getActiItemCount(activity.getItemList(), 1000) > 0;
        boolean hasVideo = Utils.getActiItemCount(activity.getItemList(), 1) > 0;
        boolean hasAudio = Utils.getActiItemCount(activity.getItemList(), 2) > 0;
        boolean hasTxt = Utils.getActiItemCount(activity.getItemList(), 0) > 0;
        boolean hasTag = Utils.getActiItemCount(activity.getItemList(), 1002) > 0;

        int[] shareTypeAndMedia = resolveShareTypes( hasTxt, hasVideo, hasAudio, growthData != null, 0);
        int shareType = shareTypeAndMedia[0];
        int imMediaType = shareTypeAndMedia[1];

        String shareTitle = null;
        String shareDes = null;
        String url = null;
        String imageUrl = null;
        String thumbUrl = null;
        Bitmap mediaBitmap = null;

        shareTitle = buildActivityTitle(activity, sharetype, hasPic);
        shareDes = buildActivityDes(activity, sharetype, shareType);

        imageUrl = getActivityImageUrl(activity);
        // Here the title swap happens before the URL and thumbnail steps and before the server
        // overrides below; only the ordering relative to those overrides affects the result.
        if(shareType != 2 && sharetype == 1){
            shareTitle = shareDes;
        }

        if(sharetype == 10){
            url = activity.getInnerUrl();
            if(TextUtils.isEmpty(url)){
                url = Qbb6UrlHelper.generateActivityDetailQbb6Url(babyId, activity.getActid(), activity.getSecret());
            }
            thumbUrl = getFirstFileUrl(item);
        }else{
            url = Utils.getActiUrl(activity);
            ArrayList<String> photoUrls = Utils.getActPhotoUrl(activity);
            if(photoUrls != null && !photoUrls.isEmpty()){
                thumbUrl = photoUrls.get(0);
            }
            if(thumbUrl == null){
                thumbUrl = "https://static.example/cnt0/icons/msg/group_avatar/msg_qq.png";
            }
        }

        mediaBitmap = bitmap;
        if(mediaBitmap == null){
            mediaBitmap = loadShareIcon(shareType, hasTxt, hasVideo, hasAudio, true);
        }
        if(mediaBitmap != null){
            mediaBitmap = BTBitmapUtils.getFitOutBitmap(mediaBitmap, 300, 300);
        }
        // Platform 1 prefers the moments title and then the general share title. Other platforms
        // use only the general share title. The description override applies on every platform. An
        // empty server field keeps the value built above.
        if(hasTag || hasPic){
            if(sharetype == 1){
                if(!TextUtils.isEmpty(activity.getShareMomentsTitle())){
                    shareTitle = activity.getShareMomentsTitle();
                }else if(!TextUtils.isEmpty(activity.getShareTitle())){
                    shareTitle = activity.getShareTitle();
                }
            }else {
                if(!TextUtils.isEmpty(activity.getShareTitle())){
                    shareTitle = activity.getShareTitle();
                }
            }
            if(!TextUtils.isEmpty(activity.getShareDesc())){
                shareDes = activity.getShareDesc();
            }
        }

        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(shareTitle);
        shareParams.setDes(shareDes);
        shareParams.setUrl(url);
        shareParams.setMediaUrl(imageUrl);
        shareParams.setThumbUrl(thumbUrl);
        shareParams.setThumbBitmap(mediaBitmap);
        shareParams.setShareType(shareType);
        shareParams.setImShareType(2);
        shareParams.setImMediaType(imMediaType);
        shareParams.setFlurryType("activity");
        shareParams.setWebDes(activity.getDes());

        return shareParams;
    }

    /**
     * Builds params for a class timeline item. Entry types 7, 4 and 3 pick the IM share type in
     * that order of precedence: 10, then 8, then 9, with 2 as the default. The content type
     * defaults to 3 instead of 0, so a post without text, video or audio gets no fallback icon.
     * The media URL is the activity's audio URL rather than an image URL.
     */
    private ShareParams buildClassDynamicParams(ClassDynamicActivityItem item, int sharetype, Bitmap bitmap){
        com.dw.btime.dto.litclass.Activity activity = item.activity;
        if(activity == null) return null;

        boolean hasTag = Utils.getlitActiItemCount(activity.getItemList(), 7) > 0;
        boolean hasZan = Utils.getlitActiItemCount(activity.getItemList(), 4) > 0;
        boolean hasNotice = Utils.getlitActiItemCount(activity.getItemList(), 3) > 0;
        boolean hasTxt = Utils.getlitActiItemCount(activity.getItemList(), 0) > 0;
        boolean hasVideo = Utils.getlitActiItemCount(activity.getItemList(), 1) > 0;
        boolean hasAudio = Utils.getlitActiItemCount(activity.getItemList(), 2) > 0;
        String audioUrl = LitClassUtils.getAudioUrl(activity);

        int imShareType = 2;
        if(hasTag){
            imShareType = 10;
        }else if(hasZan){
            imShareType = 8;
        }else if(hasNotice){
            imShareType = 9;
        }
        // With default 3, an empty class post resolves to {3, 0}, and loadShareIcon then returns
        // null for it.
        int[] shareTypeAndMedia = resolveShareTypes( hasTxt, hasVideo, hasAudio, false, 3);
        int shareType = shareTypeAndMedia[0];
        int imMediaType = shareTypeAndMedia[1];

        String shareTitle = null;
        String shareDes = null;
        String url = null;
        String thumbUrl = null;
        Bitmap mediaBitmap = null;

        shareTitle = buildLitActivityTitle(activity, sharetype);
        shareDes = buildLitActivityDes(activity, sharetype, shareType);

        if(sharetype == 10){
            url = activity.getInnerUrl();
            if(TextUtils.isEmpty(url)){
                // The generated detail URL also takes the type-4 flag, so posts with and without
                // that entry can get different links.
                url = Qbb6UrlHelper.generateLitActivityDetailQbb6Url(classId, activity.getActid(), activity.getSecret(), hasZan);
            }
            thumbUrl = getFirstFileUrl(item);
        }else{
            url = Utils.getLitActiUrl(activity);
            ArrayList<String> photoUrls = Utils.getLitActPhotoUrl(activity);
            if(photoUrls != null && !photoUrls.isEmpty()){
                thumbUrl = photoUrls.get(0);
            }
            if(thumbUrl == null){
                thumbUrl = "https://static.example/cnt0/icons/msg/group_avatar/msg_qq.png";
            }
        }

        mediaBitmap = bitmap;
        if(mediaBitmap == null){
            // isBaby is false so the baby default icon is never used for class posts.
            mediaBitmap = loadShareIcon(shareType, hasTxt, hasVideo, hasAudio, false);
        }
        if(mediaBitmap != null){
            mediaBitmap = BTBitmapUtils.getFitOutBitmap(mediaBitmap, 300, 300);
        }

        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(shareTitle);
        shareParams.setDes(shareDes);
        shareParams.setUrl(url);
        shareParams.setMediaUrl(audioUrl);
        shareParams.setThumbUrl(thumbUrl);
        shareParams.setThumbBitmap(mediaBitmap);
        shareParams.setShareType(shareType);
        shareParams.setImShareType(imShareType);
        shareParams.setImMediaType(imMediaType);
        shareParams.setFlurryType("activity");
        shareParams.setWebDes(activity.getDes());

        return shareParams;
    }

    /**
     * Builds params for a LitActivityItem with exactly the same rules as buildClassDynamicParams:
     * IM share type from entry types 7, 4 and 3, content type defaulting to 3, audio URL as media
     * URL, and class-based title, description and detail URL.
     */
    private ShareParams buildLitActivityParams(LitActivityItem item, int sharetype, Bitmap bitmap){
        com.dw.btime.dto.litclass.Activity activity = item.activity;
        if(activity == null) return null;

        boolean hasTag = Utils.getlitActiItemCount(activity.getItemList(), 7) > 0;
        boolean hasZan = Utils.getlitActiItemCount(activity.getItemList(), 4) > 0;
        boolean hasNotice = Utils.getlitActiItemCount(activity.getItemList(), 3) > 0;
        boolean hasTxt = Utils.getlitActiItemCount(activity.getItemList(), 0) > 0;
        boolean hasVideo = Utils.getlitActiItemCount(activity.getItemList(), 1) > 0;
        boolean hasAudio = Utils.getlitActiItemCount(activity.getItemList(), 2) > 0;
        String audioUrl = LitClassUtils.getAudioUrl(activity);

        int imShareType = 2;
        if(hasTag){
            imShareType = 10;
        }else if(hasZan){
            imShareType = 8;
        }else if(hasNotice){
            imShareType = 9;
        }

        int[] shareTypeAndMedia = resolveShareTypes( hasTxt, hasVideo, hasAudio, false, 3);
        int shareType = shareTypeAndMedia[0];
        int imMediaType = shareTypeAndMedia[1];

        String shareTitle = null;
        String shareDes = null;
        String url = null;
        String thumbUrl = null;
        Bitmap mediaBitmap = null;

        shareTitle = buildLitActivityTitle(activity, sharetype);
        shareDes = buildLitActivityDes(activity, sharetype, shareType);

        if(sharetype == 10){
            url = activity.getInnerUrl();
            if(TextUtils.isEmpty(url)){
                url = Qbb6UrlHelper.generateLitActivityDetailQbb6Url(classId, activity.getActid(), activity.getSecret(), hasZan);
            }
            thumbUrl = getFirstFileUrl(item);
        }else{
            url = Utils.getLitActiUrl(activity);
            ArrayList<String> photoUrls = Utils.getLitActPhotoUrl(activity);
            if(photoUrls != null && !photoUrls.isEmpty()){
                thumbUrl = photoUrls.get(0);
            }
            if(thumbUrl == null){
                thumbUrl = "https://static.example/cnt0/icons/msg/group_avatar/msg_qq.png";
            }
        }

        mediaBitmap = bitmap;
        if(mediaBitmap == null){
            mediaBitmap = loadShareIcon(shareType, hasTxt, hasVideo, hasAudio, false);
        }
        if(mediaBitmap != null){
            mediaBitmap = BTBitmapUtils.getFitOutBitmap(mediaBitmap, 300, 300);
        }
        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(shareTitle);
        shareParams.setDes(shareDes);
        shareParams.setUrl(url);
        shareParams.setMediaUrl(audioUrl);
        shareParams.setThumbUrl(thumbUrl);
        shareParams.setThumbBitmap(mediaBitmap);
        shareParams.setShareType(shareType);
        shareParams.setImShareType(imShareType);
        shareParams.setImMediaType(imMediaType);
        shareParams.setFlurryType("activity");
        shareParams.setWebDes(activity.getDes());

        return shareParams;
    }

    /**
     * Collects display tags from the activity's entries. Type-7 entries are parsed as
     * FirstTimeData and contribute their des. Type-9 entries are parsed as TagData and contribute
     * their name. Empty values and duplicates are skipped, and first-seen order is kept. A parse
     * failure skips only that entry. The result is null when nothing was found, which joinTags
     * turns into an empty string.
     */
    private List<String> collectTags(com.dw.btime.dto.activity.Activity activity){
        if (activity == null || mActivity == null) return null;
        List<String> tags = null;
        List<ActivityItem> items = activity.getItemList();
        if (items != null && !items.isEmpty()) {
            for (ActivityItem activityItem : items) {
                // Entries with a null type are skipped before the comparison so the Integer type
                // is never unboxed from null.
                if (activityItem == null || activityItem.getType() == null) continue;
                if (activityItem.getType() == 7) {
                    String data = activityItem.getData();
                    if (data != null) {
                        try {
                            FirstTimeData mFirstTimeData = GsonUtil.createGson().fromJson(data, FirstTimeData.class);
                            if (mFirstTimeData != null && !TextUtils.isEmpty(mFirstTimeData.getDes())) {
                                if (tags == null) {
                                    tags = new ArrayList<>();
                                }
                                if (!tags.contains(mFirstTimeData.getDes())) {
                                    tags.add(mFirstTimeData.getDes());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (activityItem.getType() == 9) {
                    String data = activityItem.getData();
                    if (data != null) {
                        try {
                            TagData mTagData = GsonUtil.createGson().fromJson(data, TagData.class);
                            if (mTagData != null && !TextUtils.isEmpty(mTagData.getName())) {
                                if (tags == null) {
                                    tags = new ArrayList<>();
                                }
                                if (!tags.contains(mTagData.getName())) {
                                    tags.add(mTagData.getName());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return tags;
    }

    /**
     * Formats each non-empty tag with the tag string resource and concatenates them. A separator
     * string is appended only when at least one tag was written. For example, tags A and B become
     * format(A), format(B), then the separator; no tags give "".
     */
    private String joinTags(List<String> tags) {
        StringBuilder tagString = new StringBuilder();
        if (tags != null && !tags.isEmpty()) {
            for (String _tag : tags) {
                if (!TextUtils.isEmpty(_tag)) {
                    tagString.append(mActivity.getString(com.dw.btime.R.string.str_activity_share_tag, _tag));
                }
            }
        }
        if (tagString.length() > 0) {
            tagString.append(mActivity.getString(R.string.str_space_help));
        }
        return tagString.toString();
    }

    /**
     * Returns the first URL produced for the first type-2 entry's file data, or null when the
     * activity, entry, file data or URL array is missing.
     */
    private String getActivityImageUrl(com.dw.btime.dto.activity.Activity activity){
        if(activity != null){
            ActivityItem imageActi = Utils.getActiItem(activity.getItemList(), 2);
            if(imageActi != null){
                FileData imageFile = FileDataUtils.createFileData(imageActi.getData());
                if(imageFile != null){
                    String[] urls = ImageUrlUtil.getFileUrl(imageFile);
                    if (urls != null) {
                        return urls[0];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the title from BabyData. It returns null when the baby, activity or host activity is
     * missing. Later assignments win. For IM (type 10), the base title depends on the baby's
     * current pregnancy state, pregnant-weight data replaces it, and a type-1000 entry replaces
     * both. Other platforms use pregnancy at the activity's time, or the birth-age text plus
     * nickname, and a type-1000 entry again takes over.
     */
    private String buildActivityTitle(com.dw.btime.dto.activity.Activity activity, int type, boolean hasPic){
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        if(babyData == null || activity == null) return null;
        if(mActivity == null) return null;
        boolean isPregnant = Utils.isPregnancy(babyData, activity.getActiTime());
        PregnantWeight pregnantWeight = Utils.getPregWeight(activity);

        String title = null;
        if(type == 10){
            // This IM branch checks pregnancy from BabyData alone, while the non-IM branch below
            // checks it against the activity time.
            if(BabyDataUtils.isPregnancy(babyData)) {
                title = mActivity.getResources().getString(com.dw.btime.R.string.str_im_share_activity_title);
            }else{
                title = mActivity.getResources().getString(com.dw.btime.R.string.str_im_share_activity_title_format, babyData.getNickName());
            }
            if(pregnantWeight != null) {
                title = mActivity.getResources().getString(com.dw.btime.R.string.str_share_sina_title_3);
            }
            if (hasPic) {
                title = mActivity.getResources().getString(
                        com.dw.btime.R.string.bbstory_text_title, babyData.getNickName());
            }
        }else {
            if (isPregnant) {
                title = mActivity.getResources().getString(com.dw.btime.R.string.str_share_sina_title_3);
            } else {
                String timeStatus = BTDateUtils.formatBirthInfoNoSpecial(babyData.getBirthday(), activity.getActiTime(), mActivity);
                title = mActivity.getResources().getString(com.dw.btime.R.string.str_acti_share_title_format,
                        timeStatus, babyData.getNickName());
            }
            if (hasPic) {
                title = mActivity.getString(com.dw.btime.R.string.bbstory_share_to_wx_title, babyData.getNickName());
            }
        }
        return title;
    }

    /**
     * Chooses the IM or the general description builder, then cuts the text for platforms 0 and 1
     * to at most 500 characters. For example, a 620-character text keeps its first 500 characters,
     * while a 499-character text is unchanged. The shareType argument is not read here.
     */
    private String buildActivityDes(com.dw.btime.dto.activity.Activity activity, int type, int shareType){
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        if(babyData == null || activity == null) return null;
        if(mActivity == null) return null;
        String shareDes = null;
        if(type == 10){
            shareDes = buildTimelineDes(activity, babyData);
        }else {
            shareDes = buildShareDes(activity, babyData, type);
        }
        if ( (type == 0
                || type == 1)) {
            if (!TextUtils.isEmpty(shareDes) && shareDes.length() >= 500) {
                shareDes = shareDes.substring(0, 500);
            }
        }
        return shareDes;
    }

    /**
     * Builds the IM description. Growth data gives a fixed string. Pregnant-weight data gives the
     * time-node prefix plus the weight description, or a fixed title when that description is
     * empty. Otherwise the text is joined tags followed by the activity text. If the result is
     * still empty, fallbacks apply in order: type-2 entries, then type-1 entries, then type-0
     * entries.
     */
    private String buildTimelineDes(com.dw.btime.dto.activity.Activity activity, BabyData babyData){
        GrowthData growthData = Utils.getGrowthData(activity);
        PregnantWeight pregnantWeight = Utils.getPregWeight(activity);
        boolean hasVideo = Utils.getActiItemCount(activity.getItemList(), 1) > 0;
        boolean hasAudio = Utils.getActiItemCount(activity.getItemList(), 2) > 0;
        boolean hasPic = Utils.getActiItemCount(activity.getItemList(), 0) > 0;

        String shareDes = null;
        String addDes = activity.getDes();
        // A null description becomes "" so the concatenation with the tags never produces the
        // literal text null.
        addDes = TextUtils.isEmpty(addDes) ? "" : addDes;
        if(growthData != null){
            shareDes = mActivity.getResources().getString(com.dw.btime.R.string.str_im_share_growth_des);
        }else {
            if(pregnantWeight != null){
                String timeNode = Utils.getPregTimeString(mActivity, babyId, activity.getActiTime());
                String prefix = mActivity.getResources().getString(com.dw.btime.R.string.str_share_tag1, timeNode);
                shareDes = Utils.getPreGrowthDes(mActivity, pregnantWeight, BabyDataUtils.isBorned(babyData));
                if(TextUtils.isEmpty(shareDes)){
                    shareDes = mActivity.getResources().getString(com.dw.btime.R.string.str_share_sina_title_3);
                }else{
                    if(!TextUtils.isEmpty(prefix)) {
                        shareDes = prefix + shareDes;
                    }
                }
            }else{
                String tags = joinTags(collectTags(activity));
                shareDes = tags + addDes;
            }
        }

        if(hasAudio){
            if(TextUtils.isEmpty(shareDes)){
                shareDes = mActivity.getResources().getString(com.dw.btime.R.string.str_im_share_audio_des);
            }
        }else if(hasVideo){
            if(TextUtils.isEmpty(shareDes)){
                shareDes = mActivity.getResources().getString(com.dw.btime.R.string.str_im_share_video_des);
            }
        }else if(hasPic){
            if(TextUtils.isEmpty(shareDes)){
                shareDes = mActivity.getResources().getString(com.dw.btime.R.string.str_im_share_image_des);
            }
        }
        return shareDes;
    }

    /**
     * Builds the description for non-IM platforms. Growth data uses the growth description.
     * Pregnant-weight data uses the prefixed weight description. Otherwise the raw activity text
     * is used. An empty result falls back to a pregnancy daily string or a birth-age-and-nickname
     * string. Any type-1000 entry finally replaces everything with one fixed picture description.
     */
    private String buildShareDes(com.dw.btime.dto.activity.Activity activity, BabyData babyData, int type){
        boolean hasPic = Utils.getActiItemCount(activity.getItemList(), 1000) > 0;
        boolean isPregnant = Utils.isPregnancy(babyData, activity.getActiTime());

        String shareDes = null;
        GrowthData growthData = Utils.getGrowthData(activity);
        PregnantWeight pregnantWeight = Utils.getPregWeight(activity);
        // Birth-age text is only computed when the activity is not in the pregnancy period;
        // pregnant activities use the time-node prefix instead.
        String timeStatus = isPregnant ? "" : BTDateUtils.formatBirthInfoNoSpecial(babyData.getBirthday(), activity.getActiTime(), mActivity);

        String prefixInfo = "";
        if(isPregnant){
            prefixInfo = Utils.getPregTimeString(mActivity, babyId, activity.getActiTime());
            if(!TextUtils.isEmpty(prefixInfo)){
                // The prefix gets a trailing space only when a time string exists, so an empty
                // prefix adds nothing to the text.
                prefixInfo = mActivity.getResources().getString(com.dw.btime.R.string.str_share_tag1, prefixInfo) + " ";
            }
        }
        if(growthData != null){
            shareDes = Utils.getGrowthDes(mActivity, growthData);
        }else {
            if(pregnantWeight != null){
                shareDes = Utils.getPreGrowthDes(mActivity, pregnantWeight, BabyDataUtils.isBorned(babyData));
                if(!TextUtils.isEmpty(shareDes)){
                    shareDes = prefixInfo + shareDes;
                }
            }else{
                shareDes = activity.getDes();
            }
        }

        if(TextUtils.isEmpty(shareDes)){
            if(isPregnant){
                shareDes = prefixInfo + mActivity.getResources().getString(com.dw.btime.R.string.str_share_pregnant_daily);
            }else{
                shareDes = mActivity.getString(com.dw.btime.R.string.str_acti_share_des_format, timeStatus, babyData.getNickName());
            }
        }

        if(hasPic){
            shareDes = mActivity.getString(com.dw.btime.R.string.bbstory_share_to_wx_des);
        }
        return shareDes;
    }

    /**
     * Picks the class title from the type-7, type-4 and type-3 flags in that order of precedence.
     * The class name comes from LitClassMgr by classId and becomes "" when the class is not found.
     * IM titles are mostly fixed strings. Other platforms format the class name into each string,
     * or append a suffix string to it when no flag is set.
     */
    private String buildLitActivityTitle(com.dw.btime.dto.litclass.Activity activity, int type){
        boolean hasTag = Utils.getlitActiItemCount(activity.getItemList(), 7) > 0;
        boolean hasZan = Utils.getlitActiItemCount(activity.getItemList(), 4) > 0;
        boolean hasNotice = Utils.getlitActiItemCount(activity.getItemList(), 3) > 0;

        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        String _classTitle = litClass == null ? "" : litClass.getName();
        String shareTitle = null;
        if(type == 10){
            if(hasTag){
                shareTitle = mActivity.getResources().getString(com.dw.btime.R.string.str_lit_class_work);
            }else if(hasZan){
                shareTitle = mActivity.getResources().getString(com.dw.btime.R.string.str_lit_class_notice);
            }else if(hasNotice){
                shareTitle = mActivity.getResources().getString(com.dw.btime.R.string.str_lit_class_praise);
            }else{
                shareTitle = mActivity.getResources().getString(com.dw.btime.R.string.str_im_share_activity_title_format, _classTitle);
            }
        }else{
            if(hasTag){
                shareTitle = mActivity.getResources().getString(com.dw.btime.R.string.str_lit_class_share_title_homework, _classTitle);
            }else if(hasZan){
                shareTitle = mActivity.getResources().getString(com.dw.btime.R.string.str_lit_class_share_title_notice, _classTitle);
            }else if(hasNotice){
                shareTitle = mActivity.getResources().getString(com.dw.btime.R.string.str_lit_class_share_title_praise, _classTitle);
            }else{
                shareTitle = _classTitle +  mActivity.getResources().getString(com.dw.btime.R.string.str_title_bar_title_addnew1);
            }
        }

        return shareTitle;
    }

    /**
     * Builds the class description. Type-7 and type-4 posts use their text or a fixed default.
     * Type-3 posts use the praise content or a default. Plain posts use raw text for IM, and text
     * or a class-name default elsewhere. Only on IM is an empty result then filled by the audio,
     * video or type-0 fallback strings, in that order.
     */
    private String buildLitActivityDes(com.dw.btime.dto.litclass.Activity activity, int type, int shareType){
        boolean hasTag = Utils.getlitActiItemCount(activity.getItemList(), 7) > 0;
        boolean hasZan = Utils.getlitActiItemCount(activity.getItemList(), 4) > 0;
        boolean hasNotice = Utils.getlitActiItemCount(activity.getItemList(), 3) > 0;
        boolean hasVideo = LitClassUtils.getLitActiItem(activity.getItemList(), 1) != null;
        boolean hasAudio = LitClassUtils.getLitActiItem(activity.getItemList(), 2) != null;
        boolean hasPic = LitClassUtils.getLitActiItem(activity.getItemList(), 0) != null;

        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        String _classTitle = litClass == null ? "" : litClass.getName();
        String desc = null;
        if(hasTag){
            desc = TextUtils.isEmpty(activity.getDes()) ?
                    mActivity.getResources().getString(com.dw.btime.R.string.str_lit_class_share_des_homework) : activity.getDes();
        }else if(hasZan){
            desc = TextUtils.isEmpty(activity.getDes()) ?
                    mActivity.getResources().getString(com.dw.btime.R.string.str_lit_class_share_des_notice) : activity.getDes();
        }else if(hasNotice){
            desc = Utils.getLitPraiseContent(mActivity, activity);
            if (TextUtils.isEmpty(desc)) {
                desc = mActivity.getResources().getString(com.dw.btime.R.string.str_lit_class_share_des_praise);
            }
        }else {
            if(type == 10){
                // Raw text may be empty here on purpose; the IM media fallbacks below fill it when
                // the post has audio, video or type-0 content.
                desc = activity.getDes();
            }else{
                desc = TextUtils.isEmpty(activity.getDes()) ?
                        mActivity.getResources().getString(com.dw.btime.R.string.str_lit_share_activity_des_format, _classTitle) : activity.getDes();
            }
        }

        if(type == 10){
            if(hasAudio){
                if(TextUtils.isEmpty(desc)){
                    desc = mActivity.getResources().getString(com.dw.btime.R.string.str_im_share_audio_des);
                }
            }else if(hasVideo){
                if(TextUtils.isEmpty(desc)){
                    desc = mActivity.getResources().getString(com.dw.btime.R.string.str_im_share_video_des);
                }
            } else if(hasPic){
                if(TextUtils.isEmpty(desc)){
                    desc = mActivity.getResources().getString(com.dw.btime.R.string.str_im_share_image_des);
                }
            }
        }

        return desc;
    }

    /**
     * Returns the first file item's url, or its gsonData when the url is empty. It returns null
     * when the item has no file items.
     */
    private String getFirstFileUrl(BaseItem item) {
        String url = null;
        FileItem fileItem = null;
        if (item != null) {
            if(item.fileItemList != null && item.fileItemList.size()>0){
                fileItem = item.fileItemList.get(0);
            }
            if (fileItem != null) {
                url = TextUtils.isEmpty(fileItem.url) ? fileItem.gsonData : fileItem.url;
            }
        }
        return url;
    }

    /**
     * Skipped when there is no host activity. The method argument is the platform name, and the
     * content kind is always logged as Activity.
     */
    private void logShare(String logTrackInfo, String method) {
        if (mActivity != null) {
            AliAnalytics.logTimeLineV3(mPageName, "Share", logTrackInfo,
                    AliAnalytics.getBbstoryShareLogExtInfo(method, "Activity"));
        }
    }

    /**
     * Sends a plain-text message (content type 3) to platform 0. When des is exactly the
     * unformatted ask-message resource, it is re-read with title as the format argument, so the
     * title is inserted. Any other text is sent unchanged.
     */
    public static void sendMessageToWX(String title, String des, Activity context) {
        if (context == null) {
            return;
        }
        String finalDes = des;
        if (finalDes.equals(context.getResources().getString(com.dw.btime.R.string.str_timeline_data_ask_wx_msg))) {
            finalDes = context.getResources().getString(com.dw.btime.R.string
                    .str_timeline_data_ask_wx_msg, title);
        }
        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(title);
        shareParams.setDes(finalDes);
        shareParams.setShareType(3);
        BTEngine.singleton().getShareMgr()
                .share(context, shareParams, 0);
    }

    /**
     * Sends a link share (content type 1) to the given platform. iconUrl is decoded the same way
     * as a cached file path at 300x300. When that yields nothing, the bundled video icon is used,
     * and a failed decode leaves the thumbnail null.
     */
    public static void sendBBStoryToWX(Activity context, String title, String des, String url, String iconUrl, int shareType) {
        if (context == null) {
            return;
        }
        Bitmap thumb = null;

        if (!TextUtils.isEmpty(iconUrl)) {
            thumb = BTBitmapUtils.loadFitOutBitmap(iconUrl, 300, 300, true);
        }
        if (thumb == null) {
            try {
                thumb = BitmapFactory.decodeResource(
                        context.getResources(), com.dw.btime.R.drawable.ic_share_video);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(title);
        shareParams.setDes(des);
        shareParams.setUrl(url);
        shareParams.setThumbBitmap(thumb);
        shareParams.setShareType(1);
        BTEngine.singleton().getShareMgr()
                .share(context, shareParams, shareType);
    }

    /**
     * Sends a web-page invitation to platform 0 with content type 0. It returns false and shows a
     * tip when WeChat is not installed, or when both title and icon are empty. The thumbnail falls
     * back to the bundled icon. A true result means the share was handed to ShareMgr, not that it
     * completed. babyId is not read.
     */
    public static boolean sendInviteWebPageMessage(Activity context, String title, String des, String iconUrl, String webPageUrl, long babyId) {
        if (context == null) {
            return false;
        }
        WXShare wxShare = new WXShare();
        boolean intalled = wxShare.isAppInstalled(context);
        if (!intalled) {
            CommonUI.showTipInfo(context, com.dw.btime.R.string.str_weixin_not_install);
            return false;
        }
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(iconUrl)) {
            CommonUI.showTipInfo(context, com.dw.btime.R.string.str_no_conntent);
            return false;
        }
        Bitmap thumb = null;
        if (!TextUtils.isEmpty(iconUrl)) {
            try {
                thumb = BTBitmapUtils.loadFitOutBitmap(iconUrl,300, 300, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (thumb == null) {
            try {
                thumb = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.ic_recommand_wchat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(title);
        shareParams.setDes(des);
        shareParams.setUrl(webPageUrl);
        shareParams.setThumbBitmap(thumb);
        shareParams.setShareType(0);
        BTEngine.singleton().getShareMgr()
                .share(context, shareParams, 0);
        return true;
    }

    /**
     * Needs a non-empty localPath and either a bitmap or an existing file. The thumbnail is loaded
     * from localPath when that file exists, else it is the given bitmap, and the content type is 6.
     */
    public static boolean sendImageToWX(Activity context, Bitmap bitmap, String localPath, int shareType) {
        if (context == null) {
            return false;
        }
        // The install check runs before the content checks, so a missing WeChat app shows its own
        // tip even when the content is also missing.
        WXShare wxShare = new WXShare();
        boolean intalled = wxShare.isAppInstalled(context);
        if (!intalled) {
            CommonUI.showTipInfo(context, com.dw.btime.R.string.str_weixin_not_install);
            return false;
        }
        if (TextUtils.isEmpty(localPath)) {
            CommonUI.showTipInfo(context, com.dw.btime.R.string.str_no_conntent);
            return false;
        }
        File file = new File(localPath);
        if (bitmap == null && !file.exists()) {
            CommonUI.showTipInfo(context, com.dw.btime.R.string.str_no_conntent);
            return false;
        }
        Bitmap thumb = file.exists() ? BitmapUtils.loadBitmap(localPath) : bitmap;
        ShareParams shareParams = new ShareParams();
        shareParams.setThumbBitmap(thumb);
        shareParams.setShareType(6);
        BTEngine.singleton().getShareMgr()
                .share(context, shareParams, shareType);
        return true;
    }

    /**
     * Shares a video-log activity synchronously, without the waiting dialog or prepare listener.
     * It sets the babyId field so the title and description helpers resolve this baby; both return
     * null when the baby is unknown. The thumbnail comes from the image loader's result file for
     * objectUrl, or else the bundled icon. Server share titles and descriptions then override as
     * in buildActiListParams. Content type 1, IM share type 2 and IM media type 4 are fixed.
     */
    public void shareVLog(com.dw.btime.dto.activity.Activity activity, Activity context, int sharetype, String objectUrl, long bid) {
        if (activity == null) {
            return;
        }
        babyId = bid;
        ShareParams shareParams = null;
        String url = null;

        shareParams = new ShareParams();
        String shareTitle = buildActivityTitle(activity, sharetype,false);
        String shareDes = buildActivityDes(activity, sharetype, 1);

        url = Utils.getActiUrl(activity);
        //thumb
        Bitmap thumb = null;
        if (!TextUtils.isEmpty(objectUrl)) {
            // Resolves the image loader's result file for objectUrl using mActivity, while the
            // fallback icon below is read from the context argument.
            final  String bmpLoadPath = ImageLoaderUtil.getResultBitmapFile(SimpleImageLoader.with(mActivity), objectUrl, 0, 0, 0);
            try {
                thumb = BTBitmapUtils.loadFitOutBitmap(bmpLoadPath, 300, 300, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (thumb == null) {
            try {
                thumb = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.ic_recommand_wchat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same override rule as the ActiListItem builder: platform 1 prefers the moments title,
        // other platforms the general share title, and empty server fields keep the built text.
        if(sharetype == 1){
            if(!TextUtils.isEmpty(activity.getShareMomentsTitle())){
                shareTitle = activity.getShareMomentsTitle();
            }else if(!TextUtils.isEmpty(activity.getShareTitle())){
                shareTitle = activity.getShareTitle();
            }
        }else {
            if(!TextUtils.isEmpty(activity.getShareTitle())){
                shareTitle = activity.getShareTitle();
            }
        }
        if(!TextUtils.isEmpty(activity.getShareDesc())){
            shareDes = activity.getShareDesc();
        }


        shareParams.setTitle(shareTitle);
        shareParams.setDes(shareDes);
        shareParams.setUrl(url);
        shareParams.setThumbBitmap(thumb);
        shareParams.setShareType(1);
        shareParams.setImShareType(2);
        shareParams.setImMediaType(4);
        shareParams.setWebDes(activity.getDes());
        BTEngine.singleton().getShareMgr()
                .share(context, shareParams, sharetype);
    }
}
