/*
 * Converts a brand post message into display data: text segments go into contents, while images,
 * videos and media banner media go into fileItemList. A separate video placeholder is held in
 * mVideoItem. Each post data entry is dispatched on its type code, and entries without a type or
 * data are skipped. After the loop, attachVideoBanner pairs a placeholder video that has no banner
 * with an empty banner. File data is stored raw as gsonData for local entries and passed to
 * setData otherwise.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.community.item.CommunityMediaBannerItem;
import com.dw.btime.dto.community.MediaBanner;
import com.dw.btime.dto.msg.MsgCommunityBrandPost;
import com.dw.btime.dto.msg.MsgPost;
import com.dw.btime.dto.msg.MsgPostData;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.message.helper.MsgUserCacheHelper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgCommunityBrandPostItem extends BaseItem {
    public String data;
    public long pid;
    public Date createTime;
    public int status;
    public long uid;
    public MsgCommunityUserItem userItem;
    public List<String> contents;
    public CommunityMediaBannerItem mMediaBanner;
    public FileItem mVideoItem;
    public String brandPostLogTrackInfo;

    /**
     * A null brand post or a null post leaves every field at its default.
     */
    public MsgCommunityBrandPostItem(int type, Context context,
                                     MsgCommunityBrandPost blinkBrandPost,MsgUserCacheHelper msgUserCacheHelper) {
        super(type);
        if (null != blinkBrandPost) {
            brandPostLogTrackInfo = blinkBrandPost.getLogTrackInfo();
            MsgPost msgPost = blinkBrandPost.getPost();
            if(null != msgPost){
                pid = V.tl(msgPost.getId());
                createTime = msgPost.getCreateTime();
                status = V.ti(msgPost.getStatus(), 0);
                data = msgPost.getData();
                uid = V.tl(msgPost.getUid(), -1l);
                // userItem is created only when the author is found in the user cache.
                MsgUser userInfo = null;
                if (msgUserCacheHelper != null) {
                    userInfo = msgUserCacheHelper.getUserInCache(uid);
                }
                if (userInfo != null) {
                    userItem = new MsgCommunityUserItem(type, userInfo, key);
                }
                List<MsgPostData> blinkPostDataList = msgPost.getPostDataList();
                if(null != blinkPostDataList){
                    // index counts only image entries, so images get consecutive positions while
                    // videos always use 0; for text, image, video, image the images get 0 and 1
                    // and the video 0.
                    int index = 0;
                    for(MsgPostData postData : blinkPostDataList){
                        // An entry missing either its type or its data is skipped without
                        // advancing index.
                        if(null == postData || null == postData.getType()
                                || TextUtils.isEmpty(postData.getData())){
                            continue;
                        }
                        int type_ = postData.getType();
                        switch (type_){
                            case 0:
                                // text
                                ensureContentList();
                                contents.add(postData.getData());
                                break;
                            case 1:
                                // image
                                ensureFileItemList();
                                // local must be set before storeFileItemData, which picks the
                                // storage form from it.
                                FileItem item = new FileItem(type, index, key);
                                item.id = -100;
                                item.local = MsgMgr.isLocal(postData);
                                item.fitType = 2;
                                storeFileItemData(item, postData.getData());
                                fileItemList.add(item);
                                index++;
                                break;
                            case 4:
                                // video
                                ensureFileItemList();
                                FileItem item2 = new FileItem(type, 0, key);
                                item2.id = -100;
                                item2.isVideo = true;
                                item2.local = MsgMgr.isLocal(postData);
                                item2.fitType = 2;
                                storeFileItemData(item2, postData.getData());
                                fileItemList.add(item2);
                                break;
                            case 7:
                            case 8:
                                // media banner; only type 7 carries a video
                                MediaBanner banner = GsonUtil.convertJsonToObj(postData.getData(), MediaBanner.class);
                                if(banner != null){
                                    mMediaBanner = new CommunityMediaBannerItem(banner,type_);
                                    if(mMediaBanner.mediaItem != null){
                                        mMediaBanner.mediaItem.isVideo = type_ == 7;
                                        ensureFileItemList();
                                        fileItemList.add(mMediaBanner.mediaItem);
                                    }
                                }
                                break;
                            case 6:
                                // video placeholder, attached to a banner after parsing
                                mVideoItem = new FileItem(type, 0, key);
                                mVideoItem.id = -100;
                                mVideoItem.isVideo = true;
                                mVideoItem.local = MsgMgr.isLocal(postData);
                                mVideoItem.fitType = 2;
                                storeFileItemData(mVideoItem, postData.getData());
                                break;
                            default:
                                break;
                        }
                    }
                    // Runs only when the post has a data list, after every entry is seen, so the
                    // placeholder can be matched against any banner, whatever its position.
                    attachVideoBanner();
                }
            }
        }
    }

    /**
     * Local entries keep the raw string in gsonData; remote entries are parsed through setData.
     */
    private void storeFileItemData(FileItem fileItem, String data) {
        if (fileItem.local) {
            //本地数据
            fileItem.gsonData = data;
        } else {
            fileItem.setData(data);
        }
    }

    /**
     * Lists are created lazily, so fileItemList and contents stay null for posts without such
     * entries.
     */
    private void ensureFileItemList() {
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        }
    }

    private void ensureContentList() {
        if (contents == null) {
            contents = new ArrayList<>();
        }
    }

    /**
     * 将视频占位图、视频链接及背景图整合在一起
     */
    private void attachVideoBanner() {
        // When a banner already exists, the placeholder is neither attached nor added to
        // fileItemList.
        if (mVideoItem != null && mMediaBanner == null) {
            // The banner is built with no source data and type 7, the code that marks a video
            // banner in the parsing loop.
            mMediaBanner = new CommunityMediaBannerItem(null, 7);
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(mVideoItem);
        }
    }

}
