/*
 * A post item that pulls a video and media banners out of the post's data entries, alongside the
 * parent's handling of common entry types. processPostData keeps the last video in mVideoItem and
 * the last banner's title and URL, and adds banner images to fileItemList. getExtraLogInfos then
 * reads mVideoItem, together with the share-tag and window items, to add link entries to the
 * analytics log. The update overrides only forward to the parent.
 */
package com.dw.btime.community.item;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.community.MediaBanner;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityPostForceBannerItem extends CommunityPostItem {

    public String bannerTitle;
    public String articleQbb6Url;
    public FileItem mVideoItem;

    /**
     * needUserInfo defaults to false here.
     */
    public CommunityPostForceBannerItem(int service, Post item, Context context, CommunityUserCacheHelper cacheHelper) {
        this(service, item, context, false, cacheHelper);
    }

    public CommunityPostForceBannerItem(int service, Post item, Context context, boolean needUserInfo, CommunityUserCacheHelper cacheHelper) {
        super(service, item, context, needUserInfo, cacheHelper);
    }

    /**
     * Forwards with fullText set to false.
     */
    @Override
    public void update(Post item, Context context, CommunityUserCacheHelper cacheHelper) {
        update(item, context, false, cacheHelper);
    }

    @Override
    public void update(Post item, Context context, boolean fullText, CommunityUserCacheHelper cacheHelper) {
        super.update(item, context, fullText, cacheHelper);
    }

    /**
     * A null or empty list returns at once without clearing anything, so earlier tags, video and
     * banner data stay in place.
     */
    @Override
    public void processPostData(List<PostData> postDataList) {
        if (postDataList == null || postDataList.isEmpty()) {
            return;
        }
        // Tag, URL and video state is reset before each pass so that reprocessing does not add
        // duplicates. fileItemList is not reset here.
        shareTags.clear();
        shareBTUrls.clear();
        tagIds.clear();
        communityShareTagItemList.clear();
        mVideoItem = null;
        for (PostData data : postDataList) {
            if (data != null && data.getType() != null && !TextUtils.isEmpty(data.getData())) {
                int type = data.getType();
                // Types 7 and 8 are parsed as a media banner and type 6 as a video; every other
                // type goes to processCommonPostDataType. A later type-6 entry replaces an earlier
                // video.
                if (type != 7 && type != 8) {
                    if (type == 6) {
                        mVideoItem = new FileItem(itemType, 0, key);
                        mVideoItem.isVideo = true;
                        mVideoItem.local = CommunityMgr.isLocal(data);
                        mVideoItem.fitType = 2;
                        // A local video keeps its raw JSON in gsonData, while a remote one is
                        // handed to setData.
                        if (mVideoItem.local) {
                            mVideoItem.gsonData = data.getData();
                        } else {
                            mVideoItem.setData(data.getData());
                        }
                    } else {
                        processCommonPostDataType(data);
                    }
                } else {
                    MediaBanner banner = null;
                    // On a parse failure the stack trace is printed and the entry is skipped,
                    // since banner stays null.
                    try {
                        banner = GsonUtil.createGson().fromJson(data.getData(), MediaBanner.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (banner != null) {
                        // Each banner overwrites the title and URL, so the last banner wins, but
                        // every non-empty banner image is appended to fileItemList.
                        bannerTitle = banner.getTitle();
                        articleQbb6Url = banner.getQbb6Url();
                        String bannerUrl = banner.getBanner();
                        if (!TextUtils.isEmpty(bannerUrl)) {
                            FileItem bannerFileItem = new FileItem(itemType, 0, 2, key);
                            bannerFileItem.setData(bannerUrl);
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            fileItemList.add(bannerFileItem);
                        }
                    }
                }
            }
        }
        // The video is listed only when no banner image was collected. For example, a post with
        // one video and one banner leaves fileItemList holding just the banner image.
        if (fileItemList == null || fileItemList.isEmpty()) {
            fileItemList = new ArrayList<>();
            if (mVideoItem != null) {
                fileItemList.add(mVideoItem);
            }
        }
    }

    /**
     * 为LogCompose 增加外链信息
     */
    @Override
    public List<AliAnalytics.LogCompose> getExtraLogInfos() {
        List<AliAnalytics.LogCompose> list = super.getExtraLogInfos();
        // Starts from the parent's entries, or an empty list if the parent returned null.
        if (list == null) {
            list = new ArrayList<>();
        }
        HashMap<String, String> extInfo;
        boolean needAddShareTagLog = shareTags != null && !shareTags.isEmpty();
        // The share-tag link entry (itemId 0) is added only when a share-tag item exists and
        // shareTags is non-empty, and it is skipped when canFullText is true while isOperate is
        // false.
        if (communityShareTagItem != null && needAddShareTagLog && !(canFullText && !isOperate)) {
            //增加外链标签
            extInfo = new HashMap<>();
            extInfo.put("itemType", "compostLink");
            extInfo.put("itemId", "" + 0);
            AliAnalytics.LogCompose logCompose = new AliAnalytics.LogCompose(logTrackInfoV2, null);
            logCompose.extInfo = extInfo;
            list.add(logCompose);
        }

        // A window item adds a link entry with itemId 1.
        if (communityPostWindowItem != null) {
            extInfo = new HashMap<>();
            extInfo.put("itemType", "compostLink");
            extInfo.put("itemId", "" + 1);
            AliAnalytics.LogCompose logCompose = new AliAnalytics.LogCompose(logTrackInfoV2, null);
            logCompose.extInfo = extInfo;
            list.add(logCompose);
        }
        // Exactly one of itemId 3 (video present) or itemId 2 (no video) is always appended. For
        // example, a post with a window item and a video but no share tags gains ids 1 and 3.
        if (mVideoItem != null) {
            extInfo = new HashMap<>();
            extInfo.put("itemType", "compostLink");
            extInfo.put("itemId", "" + 3);
            AliAnalytics.LogCompose logCompose = new AliAnalytics.LogCompose(logTrackInfoV2, null);
            logCompose.extInfo = extInfo;
            list.add(logCompose);
        } else {
            //每次添加一个外链的扩展属性
            extInfo = new HashMap<>();
            extInfo.put("itemType", "compostLink");
            extInfo.put("itemId", "" + 2);
            AliAnalytics.LogCompose logCompose = new AliAnalytics.LogCompose(logTrackInfoV2, null);
            logCompose.extInfo = extInfo;
            list.add(logCompose);
        }
        return list;
    }

}
