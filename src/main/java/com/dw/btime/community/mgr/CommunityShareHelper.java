/*
 * Builds share content for community posts, feed videos and topic tags, and hands it to ShareMgr.
 * A caller first passes an item to showShareBar, which stores it in shareItem and sets this helper
 * as the prepare listener. onPrepareStarted, given a target type, then branches on the stored
 * item's runtime type and builds ShareParams. Finished params go to onPrepareSucceed, which sends
 * target 10 to DWShareUtils.shareToIM and every other target to ShareMgr.share. Each of the three
 * builders works out a thumbnail URL and bitmap from the item's first file, falls back to the
 * bundled ic_recommand_wchat drawable, and logs a Share event through AliAnalytics.
 */
package com.dw.btime.community.mgr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.bridge.utils.ModuleUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityPostTagShareItem;
import com.dw.btime.community.item.FeedsVideoItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.qbburl.Qbb6UrlHelper;
import com.dw.btime.share.BaseShareHelper;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.ShareParams;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.MD5Digest;
import com.dw.uc.mgr.UserDataMgr;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class CommunityShareHelper extends BaseShareHelper {
    /**
     * Item from the latest showShareBar call. onPrepareStarted reads it, so showShareBar must run
     * before a target is picked, and each new showShareBar call replaces it.
     */
    private BaseItem shareItem;

    public CommunityShareHelper(Activity activity, String pageName) {
        super(activity);
        // If the base constructor left mActivity null, the page name and share setup are skipped;
        // showShareBar and onPrepareStarted also return early on a null activity.
        if (mActivity == null) {
            return;
        }

        mPageName = pageName;
        // Share setup runs only when the base class supplied a ShareMgr; each public method below
        // checks shareMgr again before using it.
        if (shareMgr != null) {
            shareMgr.initShare(mActivity, 2);
        }
    }

    @Override
    public void onPrepareSucceed(ShareParams params, int snsType) {
        // The waiting dialog opened in onPrepareStarted is hidden before the null check, so it
        // closes even when no params arrive.
        hideBTWaittingDialog();
        if (params == null) {
            return;
        }
        if (shareMgr != null) {
            // Target 10 skips ShareMgr.share and passes the IM fields of the params to
            // DWShareUtils.shareToIM. This branch is still reached only when shareMgr is non-null.
            if (snsType == 10) {
                DWShareUtils.shareToIM(mActivity, params.getTitle(),
                        params.getThumbUrl(), params.getDes(),
                        params.getUrl(), params.getImShareType(),
                        params.getImMediaType(), null, params.getFlurryType());
            } else {
                shareMgr.share(mActivity, params, snsType);
            }
        }
    }

    /**
     * Empty here: a failed prepare builds nothing and shares nothing.
     */
    @Override
    public void onPrepareFailed() {

    }

    @Override
    public void onPrepareStarted(final int snsType) {
        if (mActivity == null) {
            return;
        }
        // The dialog stays up until onPrepareSucceed or one of the image-load callbacks below
        // hides it.
        showBTWaittingDialog();
        ShareParams params = null;
        // Dispatch is by runtime type. CommunityPostItem is tested first, so its force-banner
        // subclass also takes the post path. An item of none of these three types leaves params
        // null and ends in onPrepareFailed.
        if (shareItem instanceof CommunityPostItem) {
            params = buildPostShareParams(snsType, (CommunityPostItem) shareItem);
        } else if (shareItem instanceof FeedsVideoItem) {
            params = buildFeedsVideoShareParams(snsType, (FeedsVideoItem) shareItem);
        } else if (shareItem instanceof CommunityPostTagShareItem) {
            final CommunityPostTagShareItem tagItem = (CommunityPostTagShareItem) shareItem;
            // A tag share first tries a bitmap the image loader already has cached; only on a miss
            // is the first image loaded asynchronously.
            Bitmap bitmap = getTagBitmap(tagItem);
            if (bitmap == null) {
                if (tagItem.getFileItemList() != null && tagItem.getFileItemList().size() > 0) {
                    FileItem fileItem = tagItem.getFileItemList().get(0);
                    // Both display sides are set to the tag header dimension before loading, so
                    // the loader requests that size. This changes the item's own FileItem, and
                    // later size reads see the new values.
                    fileItem.displayWidth = mActivity.getResources().
                            getDimensionPixelOffset(R.dimen.img_topic_tag_detail_head_width_height);
                    fileItem.displayHeight = mActivity.getResources().
                            getDimensionPixelOffset(R.dimen.img_topic_tag_detail_head_width_height);
                    // In this branch params stays null, so the code after the if-chain calls
                    // onPrepareFailed at once. The actual share happens later, from these
                    // callbacks.
                    ImageLoaderUtil.loadImage(mActivity, fileItem, new ITarget() {

                        @Override
                        public void loadResult(Object result, int errCode) {
                            applyDrawable((Drawable) result, errCode);
                        }

                        @Override
                        public void loadError(Drawable currentDrawable, int errCode) {
                            // A load error still shares the tag; passing a null bitmap lets
                            // buildTagShareParams supply the bundled drawable as the thumbnail.
                            ShareParams params = buildTagShareParams(snsType, tagItem, null);
                            onPrepareSucceed(params, snsType);
                            hideBTWaittingDialog();
                        }

                        @Override
                        public void loadPlaceholder(Drawable placeholder, int flag) {

                        }

                        // A drawable that is not a BitmapDrawable, including a null result
                        // (instanceof is false for null), is replaced by the bundled drawable. A
                        // decode failure is only logged and leaves the bitmap null, and
                        // buildTagShareParams then tries the same decode again.
                        public void applyDrawable(Drawable drawable, int errCode) {
                            Bitmap bitmap = null;
                            if (drawable instanceof BitmapDrawable) {
                                bitmap = ((BitmapDrawable) drawable).getBitmap();
                            } else {
                                try {
                                    bitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                                            R.drawable.ic_recommand_wchat);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            ShareParams params = buildTagShareParams(snsType, tagItem, bitmap);
                            onPrepareSucceed(params, snsType);
                            hideBTWaittingDialog();
                        }
                    });
                } else {
                    // With no file there is no image to fetch, so the tag share is not prepared.
                    onPrepareFailed();
                }
            } else {
                // On a cache hit the params are built synchronously and follow the same path as
                // the other item types.
                params = buildTagShareParams(snsType, tagItem, bitmap);
            }
        }

        if (params != null) {
            onPrepareSucceed(params, snsType);
        } else {
            onPrepareFailed();
        }
    }

    /**
     * Tag items open the bar with type 7 and all other items with type 2. Any earlier shareItem is
     * replaced.
     */
    public void showShareBar(BaseItem item) {
        if (shareMgr == null || mActivity == null || item == null) {
            return;
        }
        shareItem = item;
        shareMgr.setOnPrepareListener(this);
        if (shareItem instanceof CommunityPostTagShareItem) {
            shareMgr.showShareBar(7, mActivity);
        } else {
            shareMgr.showShareBar(2, mActivity);
        }
    }

    /**
     * Also installs an action listener. For posts it opens bar type 14 and sets the delete,
     * report, favor and follow controls from the post and the current user; other items get the
     * plain type 2 bar.
     */
    public void showShareBar(BaseItem item, ShareMgr.OnActionClickListener listener) {
        if (shareMgr == null || mActivity == null || item == null) {
            return;
        }
        shareItem = item;
        shareMgr.setOnPrepareListener(this);
        shareMgr.setOnActionClickListener(listener);
        if (item instanceof CommunityPostItem) {
            CommunityPostItem communityPostItem = (CommunityPostItem) item;
            // A post counts as owned when its uid equals the logged-in uid from UserDataMgr.
            // Owners see delete and non-owners see report.
            boolean isPostOwner = communityPostItem.uid == UserDataMgr.getInstance().getUID();
            shareMgr.showShareBar(14, mActivity);
            shareMgr.setDeleteTvVisible(isPostOwner);
            shareMgr.setReportTvVisible(!isPostOwner);
            shareMgr.setFavorBtnState(communityPostItem.isCollected);
            //关联用户关系
            if(isPostOwner) {
                shareMgr.setFollowTvVisible(false);
            }else {
                // Non-owners get a follow control only when the post carries author data; without
                // it the control is hidden.
                if(communityPostItem.userItem != null){
                    // Any non-zero relation counts as following. For example, relation 0 sets the
                    // follow state to false and relation 1 sets it to true.
                    boolean follow = 0 != communityPostItem.userItem.relation;
                    shareMgr.setFollowTvVisible(true);
                    shareMgr.setFollowBtnState(follow);
                }else {
                    shareMgr.setFollowTvVisible(false);
                }
            }
        } else {
            shareMgr.showShareBar(2, mActivity);
        }
    }

    /**
     * Post params: target 10 changes the title, URL and thumbnail URL, and target 1 changes only
     * the title. The description, bitmap, media type and share type are the same for every target.
     */
    private ShareParams buildPostShareParams(int snsType, CommunityPostItem item) {
        if (item == null) {
            return null;
        }
        String title = mActivity.getResources().getString(R.string.str_community_msg_topic_share_title);
        String des = buildPostContent(item, snsType);
        // The default link is the public share URL with a tracking id added by ModuleUtils.
        String url = ModuleUtils.addTrackIdToURL(mActivity, item.shareUrl);
        String thumbUrl = getFirstImageUrl(item);
        Bitmap bitmap = getPostBitmap(item, snsType);

        // The media type is worked out from the tracked share URL before the target 10 branch
        // swaps in the inner URL.
        int imMediaType = getImMediaType(item, url);
        if (snsType == 10) {
            title = mActivity.getResources().getString(R.string.str_im_share_topic_title);
            url = item.innerUrl;
            if (TextUtils.isEmpty(url)) {
                // With no inner URL, a qbb6 post-detail URL is generated from the post id.
                url = Qbb6UrlHelper.generateCommunityPostDetailQbb6Url(item.pid);
            }
            // IM thumbnails use the first file's raw url, or else its gson data string, instead of
            // a resized URL.
            thumbUrl = getPostImageUrl(item);
        } else if (snsType == 1) {
            // For target 1 the post text, already cut to at most 140 chars, is used as the title
            // as well.
            title = des;
        }

        String logTrackV2 = item.logTrackInfoV2;
        // Only the target label is filled in; the other extra fields are passed as null.
        HashMap<String, String> logInfo = AliAnalytics.getLogExtInfo(getSnsType(snsType), null, null, null,
                null, null, null, null);
        logShare(mPageName, logTrackV2, logInfo);

        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(title);
        shareParams.setDes(des);
        shareParams.setUrl(url);
        shareParams.setThumbBitmap(bitmap);
        shareParams.setThumbUrl(thumbUrl);
        shareParams.setFlurryType("community");
        shareParams.setImMediaType(imMediaType);
        shareParams.setImShareType(3);
        // Share type 1 marks a post with video and 0 marks one without; see hasVideo.
        if (hasVideo(item)) {
            shareParams.setShareType(1);
        } else {
            shareParams.setShareType(0);
        }
        return shareParams;
    }

    /**
     * Joins every non-empty content segment with no separator; null and empty segments are
     * skipped. Target 10 gets the full text. Other targets get at most 140 chars, so 200 chars of
     * text becomes its first 140 chars. Returns an empty string when contents is null.
     */
    private String buildPostContent(CommunityPostItem item, int snsType) {
        if (item == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (item.contents != null) {
            for (String c : item.contents) {
                if (!TextUtils.isEmpty(c)) {
                    sb.append(c);
                }
            }
        }
        if (snsType == 10) {
            return sb.toString();
        }
        if (sb.length() > 140) {
            return sb.substring(0, 140);
        } else {
            return sb.toString();
        }
    }

    /**
     * Uses the first file only. It returns that file's url when non-empty, otherwise the first
     * resized URL built from the parsed file data at the file's display size. Returns null when
     * there are no files, the first file is null, or the data can't be resolved.
     */
    private String getFirstImageUrl(BaseItem item) {
        if (item == null) {
            return null;
        }
        String imgUrl = null;
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                if (!TextUtils.isEmpty(fileItem.url)) {
                    imgUrl = fileItem.url;
                } else {
                    // Parsed data is stored on the FileItem, so later calls from any builder reuse
                    // it instead of parsing gsonData again.
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    if (fileItem.fileData instanceof FileData) {
                        try {
                            // Only the first entry of the returned array is used. An exception
                            // here is logged and leaves imgUrl null.
                            String[] urls = DWImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData,
                                    fileItem.displayWidth, fileItem.displayHeight, true);
                            if (urls != null) {
                                imgUrl = urls[0];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return imgUrl;
    }

    /**
     * Chooses a source path for the first file, then asks the image loader for an already cached
     * bitmap at that file's display size. On any miss, including a post with no files, the bundled
     * drawable is decoded. The result is null only when that decode fails too.
     */
    private Bitmap getPostBitmap(CommunityPostItem item, int snsType) {
        if (item == null) {
            return null;
        }
        Bitmap bitmap = null;
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            String path = null;
            int displayWidth = 0;
            int displayHeight = 0;
            if (fileItem != null) {
                displayWidth = fileItem.displayWidth;
                displayHeight = fileItem.displayHeight;
                // cachedFile is the starting path. The branches below replace it when they resolve
                // a path, and it is kept when, for example, local data is not LocalFileData.
                path = fileItem.cachedFile;
                // A plain url is used only when there is no gson data; an item with gson data
                // always goes through its parsed file data.
                if (!TextUtils.isEmpty(fileItem.url) && TextUtils.isEmpty(fileItem.gsonData)) {
                    path = fileItem.url;
                } else {
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    if (fileItem.fileData != null) {
                        // A local file uses the path of its existing file on disk, and a remote
                        // one uses the first resized URL.
                        if (fileItem.local) {
                            if (fileItem.fileData instanceof LocalFileData) {
                                path = ((LocalFileData) fileItem.fileData).getExistFilePath();
                            }
                        } else {
                            if (fileItem.fileData instanceof FileData) {
                                String[] urls = DWImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData,
                                        fileItem.displayWidth, fileItem.displayHeight, true);
                                if (urls != null) {
                                    path = urls[0];
                                }
                            }
                        }
                    }
                }
            }
            // The lookup still runs with a null path, and with zero width and height when the
            // first file is null.
            bitmap = ImageLoaderUtil.getCacheBitmap(SimpleImageLoader.with(mActivity), path, displayWidth, displayHeight, 0.0f, 2);
        }
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                        R.drawable.ic_recommand_wchat);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Unlike getFirstImageUrl, this does no parsing or resizing: it returns the first file's url,
     * or else its raw gsonData string. Returns null when there are no files.
     */
    private String getPostImageUrl(CommunityPostItem item) {
        if (item == null) {
            return null;
        }
        String imgUrl = null;
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                if (!TextUtils.isEmpty(fileItem.url)) {
                    imgUrl = fileItem.url;
                } else {
                    imgUrl = fileItem.gsonData;
                }
            }
        }
        return imgUrl;
    }

    /**
     * True when the first file is a video, or when a force-banner post has a video item even with
     * no video file. For example, a banner with no files but mVideoItem set gives true.
     */
    private boolean hasVideo(CommunityPostItem item) {
        if (item == null) {
            return false;
        }
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null && fileItem.isVideo) {
                return true;
            }
        }

        if (item instanceof CommunityPostForceBannerItem) {
            CommunityPostForceBannerItem bannerItem = (CommunityPostForceBannerItem) item;
            if (bannerItem.mVideoItem != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty URL gives 0. Otherwise the result is 4 for posts with video and 2 for all others.
     */
    private int getImMediaType(CommunityPostItem item, String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        } else {
            if (hasVideo(item)) {
                return 4;
            } else {
                return 2;
            }
        }
    }

    /**
     * Feed-video params always mark the content as video (share type 1, IM media type 4), whatever
     * the target.
     */
    private ShareParams buildFeedsVideoShareParams(int snsType, FeedsVideoItem item) {
        if (item == null) {
            return null;
        }
        // The pid is used only for the qbb6 fallback URL on target 10.
        long pid = item.pid;
        String title = mActivity.getResources().
                getString(R.string.str_community_msg_topic_share_title);
        String des = item.shareContent;
        String linkUrl = ModuleUtils.addTrackIdToURL(mActivity, item.shareUrl);
        String thumbUrl = getCoverImageUrl(item);
        Bitmap bitmap = getCoverBitmap(item);
        // The cover bitmap falls back to the bundled drawable when no cached cover file can be
        // decoded.
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                        R.drawable.ic_recommand_wchat);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (snsType == 10) {
            title = mActivity.getResources().
                    getString(R.string.str_im_share_topic_title);
            linkUrl = item.innerUrl;
            if (TextUtils.isEmpty(linkUrl)) {
                linkUrl = Qbb6UrlHelper.generateCommunityPostDetailQbb6Url(pid);
            }
        } else if (snsType == 1) {
            // For target 1 the share text, cut to 500 chars, becomes both title and description;
            // 620 chars keep only the first 500. Empty text makes both fields that same empty or
            // null value.
            if (!TextUtils.isEmpty(des)) {
                title = des.substring(0, Math.min(500, des.length()));
            } else {
                title = des;
            }
            des = title;
        } else if (snsType == 0) {
            // Target 0 keeps the default title and cuts only the description to 500 chars. Other
            // targets except 10 keep the full text.
            if (!TextUtils.isEmpty(des)) {
                des = des.substring(0, Math.min(500, des.length()));
            }
        }

        String logTrackV2 = item.logTrackInfoV2;
        HashMap<String, String> logInfo = AliAnalytics.getLogExtInfo(getSnsType(snsType), null, null, null,
                null, null, null, null);
        logShare(mPageName, logTrackV2, logInfo);

        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(title);
        shareParams.setDes(des);
        shareParams.setUrl(linkUrl);
        shareParams.setThumbBitmap(bitmap);
        shareParams.setThumbUrl(thumbUrl);
        shareParams.setShareType(1);
        shareParams.setImShareType(3);
        shareParams.setImMediaType(4);
        shareParams.setFlurryType("community");
        return shareParams;
    }

    /**
     * After ImageLoaderUtil.dealWithFileItem has processed the cover, looks up the loader's result
     * file for the cover url at its display size and fit type, then decodes it. Returns null when
     * there is no cover, no url, no result file, or decoding throws.
     */
    private Bitmap getCoverBitmap(FeedsVideoItem item) {
        Bitmap newBitmap = null;
        if (item == null) {
            return newBitmap;
        }
        FileItem fileItem = item.coverFileItem;
        if (fileItem == null) {
            return newBitmap;
        }
        ImageLoaderUtil.dealWithFileItem(fileItem);
        int width = fileItem.displayWidth;
        int height = fileItem.displayHeight;
        if (!TextUtils.isEmpty(fileItem.url)) {
            String path = ImageLoaderUtil.getResultBitmapFile(SimpleImageLoader.with(mActivity),
                    fileItem.url, width, height, fileItem.fitType);
            if (!TextUtils.isEmpty(path)) {
                try {
                    newBitmap = BitmapFactory.decodeFile(path);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return newBitmap;
    }

    /**
     * Returns the cover url whenever it is non-null, even if empty. Otherwise it returns the first
     * resized URL from parsed file data. Parsing here always uses createFileData, with no local
     * branch.
     */
    private String getCoverImageUrl(FeedsVideoItem item) {
        if (item == null) {
            return null;
        }
        String imgUrl = null;
        FileItem fileItem = item.coverFileItem;
        if (fileItem != null) {
            if (fileItem.url != null) {
                return fileItem.url;
            } else {
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
                if (fileItem.fileData instanceof FileData) {
                    try {
                        String[] urls = DWImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData,
                                fileItem.displayWidth, fileItem.displayHeight, true);
                        if (urls != null) {
                            imgUrl = urls[0];
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imgUrl;
    }

    /**
     * The tag item is never null here, since onPrepareStarted passes it only after an instanceof
     * check. A missing description is replaced by a default string. setShareType is not called, so
     * the ShareParams default applies. The logged ext info carries the target label and the tag
     * id.
     */
    private ShareParams buildTagShareParams(int snsType, CommunityPostTagShareItem tagShareItem, Bitmap bitmap) {
        String title = tagShareItem.getTitle();
        String des = tagShareItem.getDes();
        if (TextUtils.isEmpty(des)) {
            des = mActivity.getResources().
                    getString(R.string.str_event_post_tag_share_des_def);
        }
        String thumbUrl = getFirstImageUrl(tagShareItem);
        String url = ModuleUtils.addTrackIdToURL(mActivity, tagShareItem.getShareUrl());
        if (snsType == 10) {
            title = tagShareItem.getTitle();
            // Target 10 uses the inner URL as it is, with no tracking id and no generated fallback
            // when it is empty.
            url = tagShareItem.getInnerUrl();
        }
        // A null bitmap, whether from a failed load or a caller passing null, is replaced by the
        // bundled drawable.
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                        R.drawable.ic_recommand_wchat);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        logShare(mPageName, tagShareItem.logTrackInfoV2, buildSnsExtInfo(snsType, tagShareItem.getTid()));

        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(title);
        shareParams.setDes(des);
        shareParams.setUrl(url);
        shareParams.setThumbBitmap(bitmap);
        shareParams.setThumbUrl(thumbUrl);
        shareParams.setImMediaType(0);
        shareParams.setImShareType(3);
        shareParams.setFlurryType("community");
        return shareParams;
    }

    /**
     * Follows the same path rules as getPostBitmap, except that a url without gson data maps to a
     * thumbnail cache file. There is no bundled fallback, so a miss returns null and
     * onPrepareStarted then starts an async load.
     */
    private Bitmap getTagBitmap(CommunityPostTagShareItem item) {
        Bitmap bitmap = null;
        if (item == null) {
            return bitmap;
        }
        String path = null;
        int displayWidth = 0;
        int displayHeight = 0;
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                displayWidth = fileItem.displayWidth;
                displayHeight = fileItem.displayHeight;
                path = fileItem.cachedFile;
                if (!TextUtils.isEmpty(fileItem.url) && TextUtils.isEmpty(fileItem.gsonData)) {
                    // Thumbnail cache file is named by md5(id + url), falling back to the id
                    String md5 = null;
                    try {
                        md5 = new MD5Digest().md5crypt(fileItem.id + fileItem.url);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(md5)) {
                        // With no digest, the file id alone names the file; id 42 gives thumbnail
                        // dir + separator + "42.jpg".
                        path = FileConfig.getThumbnailCacheDir() + File.separator + fileItem.id + ".jpg";
                    } else {
                        path = FileConfig.getThumbnailCacheDir() + File.separator + md5 + ".jpg";
                    }
                } else {
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    if (fileItem.fileData != null) {
                        if (fileItem.local) {
                            if (fileItem.fileData instanceof LocalFileData) {
                                path = ((LocalFileData) fileItem.fileData).getExistFilePath();
                            }
                        } else {
                            if (fileItem.fileData instanceof FileData) {
                                String[] urls = DWImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData,
                                        fileItem.displayWidth, fileItem.displayHeight, true);
                                if (urls != null) {
                                    path = urls[0];
                                }
                            }
                        }
                    }
                }
            }
        }
        // The lookup still runs when path stays null, as it does for a tag with no files.
        bitmap = ImageLoaderUtil.getCacheBitmap(SimpleImageLoader.with(mActivity), path, displayWidth, displayHeight, 0.0f, 1);
        return bitmap;
    }

    /**
     * Puts the target label under Sns_Type and the tag id as decimal text, so tag 7 gives tagId
     * "7".
     */
    private HashMap<String, String> buildSnsExtInfo(int shareId, long tagId) {
        HashMap<String, String> snsInfo = new HashMap<>();
        snsInfo.put("Sns_Type", getSnsType(shareId));
        snsInfo.put("tagId", "" + tagId);
        return snsInfo;
    }

    /**
     * Every builder logs through here as a "Share" event, with the page name given to the
     * constructor.
     */
    private void logShare(String page, String logInfo, HashMap<String, String> ext) {
        AliAnalytics.logCommunityV3(page, "Share", logInfo, ext);
    }

    /**
     * Target 0 maps to Sns_Type_Wechat and target 1 to Sns_Type_Wechat_Quan. Every other target,
     * not only 10, is labeled Sns_Type_IM.
     */
    private String getSnsType(int snsType) {
        String shareType = "Sns_Type_IM";
        if (snsType == 0) {
            shareType = "Sns_Type_Wechat";
        } else if (snsType == 1) {
            shareType = "Sns_Type_Wechat_Quan";
        }

        return shareType;
    }
}
