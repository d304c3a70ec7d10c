/*
 * Converts a searched community post and a list of candidate authors into a display model. Counts
 * and the inner URL are copied, and the author is matched by uid into a PTPostUserItem. Each
 * content piece is sent by type to text, share tag, image, video or media-banner handling, which
 * fills contents and fileItemList in piece order. After the loop, a standalone video is wrapped in
 * a placeholder banner. The text pieces are then joined and passed through the smiley parser into
 * charSequence, which stays null without a Context, on a parse error, or for a null post.
 */
package com.dw.btime.idea.item;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.parenting.PTMediaBanner;
import com.dw.btime.dto.parenting.PTPostShareTag;
import com.dw.btime.dto.parenting.ParentingUser;
import com.dw.btime.dto.parenting.SearchPost;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class PTPostItem extends BaseItem {
    public static final int MAX_LINE = 3;
    public CharSequence charSequence, charSequenceMatched;
    public boolean canFullText = false;
    public boolean isInited = false;
    public boolean isInitEmpty = false;
    public PTMediaBannerItem mMediaBanner;
    public long uid;
    public int commentNum;
    public int replyNum;
    public int likeNum;
    public List<String> contents;
    public String shareTag;
    public String innerUrl;
    public String shareBTUrl;
    public PTPostUserItem userItem;
    public FileItem mVideoItem;
    public boolean isVideo;//是否是视频
    public boolean isBannerVideo;//Banner是视频

    public boolean first, last;

    /**
     * Passing false means the joined text is always cleaned up by buildContentText.
     */
    public PTPostItem(int viewType, SearchPost searchPost, Context context, List<ParentingUser> userList) {
        this(viewType, searchPost, context, userList, false);
    }

    public PTPostItem(int viewType, SearchPost searchPost, Context context, List<ParentingUser> userList, boolean isOrigin) {
        super(viewType);
        if (searchPost == null) {
            return;
        }

        logTrackInfoV2 = searchPost.getLogTrackInfo();
        uid = V.toLong(searchPost.getUid());
        commentNum = V.toInt(searchPost.getCommentNum());
        replyNum = V.toInt(searchPost.getReplyNum());
        likeNum = V.toInt(searchPost.getLikeNum());
        innerUrl = searchPost.getInnerUrl();
        List<ContentData> postDataList = searchPost.getPostDataList();
        int imageNum = 0;
        // The author item is built with this post's key, so its avatar item is tied to the post.
        // If no user matches, userItem stays null.
        ParentingUser user = findUserByUid(userList, uid);
        if (user != null) {
            userItem = new PTPostUserItem(viewType, user, key);
        }
        if (postDataList != null) {
            for (ContentData data : postDataList) {
                // Skipping a null type here keeps the Integer comparisons below from unboxing
                // null. Pieces with empty data are dropped as well.
                if (isEmptyContent(data)) {
                    continue;
                }
                // The type codes are 0 text, 3 share-tag JSON, 1 image, 4 inline video, 7 or 8
                // media-banner JSON, and 6 a video shown through a banner. Any other type is
                // ignored.
                if (data.getType() == 0) {
                    if (contents == null) {
                        contents = new ArrayList<>();
                    }
                    contents.add(data.getData());
                } else if (data.getType() == 3) {
                    PTPostShareTag postShareTag = GsonUtil.convertJsonToObj(data.getData(), PTPostShareTag.class);
                    if (postShareTag != null) {
                        shareTag = postShareTag.getPostfix();
                        shareBTUrl = postShareTag.getQbb6Url();
                    }
                } else if (data.getType() == 1) {
                    // imageNum numbers the images for their file items, so three images get 0, 1
                    // and 2, while videos always use 0.
                    imageNum = addImageItem(viewType, imageNum, data);
                } else if (data.getType() == 4) {
                    addVideoItem(viewType, data);
                } else if (data.getType() == 7 || data.getType() == 8) {
                    // The piece type is passed, not the row's view type, so the banner item is
                    // created with 7 or 8 as its view type.
                    addMediaBanner(data.getType(),data);
                } else if (data.getType() == 6) {
                    setVideoItem(viewType, data);
                }
            }
            //处理视频元素，用banner来展示
            wrapVideoInBanner();
        }
        StringBuilder sb = buildContentText(isOrigin);
        if (context != null) {
            try {
                // The text is trimmed before parsing. Any exception from the parser leaves
                // charSequence null.
                charSequence = SmileyParser.getInstance().addSmileySpans(
                        context, sb.toString().trim(),
                        false, context.getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Text pieces are concatenated with no separator. When not original, the cleaned form replaces
     * the buffer only if it is non-empty; otherwise the raw join is kept.
     */
    private StringBuilder buildContentText(boolean isOrigin) {
        StringBuilder sb = new StringBuilder();
        if (contents != null) {
            for (String content : contents) {
                if (!TextUtils.isEmpty(content)) {
                    sb.append(content);
                }
            }
        }
        if (!isOrigin) {
            String trim = CommunityUtils.removeMoreSpaceLine(sb.toString());
            if (!TextUtils.isEmpty(trim)) {
                sb.delete(0, sb.length());
                sb.append(trim);
            }
        }
        return sb;
    }

    private boolean isEmptyContent(ContentData data) {
        if (data == null || data.getType() == null || TextUtils.isEmpty(data.getData())) {
            return true;
        }
        return false;
    }

    private int addImageItem(int viewType, int imageNum, ContentData data) {
        // Each image clears isVideo and each video sets it, so the flag ends up reflecting the
        // last image or video piece in the post.
        isVideo = false;
        if (fileItemList == null) {
            fileItemList = new ArrayList<FileItem>();
        }
        FileItem item = new FileItem(viewType, imageNum, key);
        item.local = IdeaUtils.isLocal(data);
        item.fitType = 2;
        // Local media keeps its raw piece data in gsonData, while remote media goes through
        // setData.
        if (item.local) {
            item.gsonData = data.getData();
        } else {
            item.setData(data.getData());
        }
        fileItemList.add(item);
        imageNum++;
        return imageNum;
    }

    private void addVideoItem(int viewType, ContentData data) {
        isVideo = true;
        if (fileItemList == null) {
            fileItemList = new ArrayList<FileItem>();
        }
        FileItem item = new FileItem(viewType, 0, key);
        item.isVideo = true;
        item.local = IdeaUtils.isLocal(data);
        item.fitType = 2;
        if (item.local) {
            item.gsonData = data.getData();
        } else {
            item.setData(data.getData());
        }
        fileItemList.add(item);
    }

    /**
     * If several banners appear, each replaces mMediaBanner but all of their images stay in
     * fileItemList. isBannerVideo is set for type 7 even when the JSON does not parse.
     */
    private void addMediaBanner(int viewType,ContentData data) {
        PTMediaBanner ptMediaBanner = GsonUtil.convertJsonToObj(data.getData(), PTMediaBanner.class);
        if (ptMediaBanner != null) {
            mMediaBanner = new PTMediaBannerItem(viewType, ptMediaBanner);
            if (fileItemList == null) {
                fileItemList = new ArrayList<FileItem>();
            }
            if (mMediaBanner.getFileItemList() != null) {
                fileItemList.addAll(mMediaBanner.getFileItemList());
            }
        }
        if(viewType == 7){
            isBannerVideo = true;
        }
    }

    /**
     * Unlike addVideoItem, this item is not added to fileItemList here; wrapVideoInBanner decides
     * that. A later type 6 piece replaces an earlier one.
     */
    private void setVideoItem(int viewType, ContentData data) {
        mVideoItem = new FileItem(viewType, 0, key);
        mVideoItem.isVideo = true;
        mVideoItem.local = IdeaUtils.isLocal(data);
        mVideoItem.fitType = 2;
        if (mVideoItem.local) {
            mVideoItem.gsonData = data.getData();
        } else {
            mVideoItem.setData(data.getData());
        }
        isVideo = true;
    }

    /**
     * 将视屏的相关数据，包裹到banner中，并处理相关的显示逻辑。
     */
    private void wrapVideoInBanner() {
        // The video joins the file list only when no real banner exists. The placeholder banner
        // has view type 7 and a null DTO, so it has no title and no images of its own.
        if(mVideoItem != null && mMediaBanner == null){
            mMediaBanner = new PTMediaBannerItem(7,null);
            if (fileItemList == null) {
                fileItemList = new ArrayList<FileItem>();
            }
            fileItemList.add(mVideoItem);
            isBannerVideo = true;
        }
    }

    /**
     * Returns the first match. Null lists, null users and users without a uid are skipped, and the
     * Long uid is unboxed, so the comparison is numeric.
     */
    private ParentingUser findUserByUid(List<ParentingUser> userList, long commentUid) {
        if (userList == null || userList.isEmpty()) {
            return null;
        }
        for (ParentingUser user : userList) {
            if (user != null && user.getUid() != null) {
                if (user.getUid() == commentUid) {
                    return user;
                }
            }
        }
        return null;
    }
}
