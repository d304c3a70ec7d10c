/*
 * Builds a list item for one community post from a ParentPost. The constructor and update first
 * copy counts, flags and URLs and look the author up in the user cache. They then pass each of the
 * post's content entries in order to parseContentData, which sorts them into text pieces, share
 * tags, picture and video FileItems, a media banner, one standalone video and a display window.
 * When keepAllContents is false, filterContentData first drops type 1 and 4 entries if a type 6, 7
 * or 8 entry is present, and banner and video files are merged into fileItemList. The joined text
 * becomes smiley spans, and the constructor also runs a full-text check on it.
 */
package com.dw.btime.pregnant.item;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.parenting.PTMediaBanner;
import com.dw.btime.dto.parenting.PTPostDataDisplayWindow;
import com.dw.btime.dto.parenting.PTPostShareTag;
import com.dw.btime.dto.parenting.ParentPost;
import com.dw.btime.dto.pregnant.PregnantUser;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.helper.PgntUserCacheHelper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PgntCommunityPostItem extends BaseItem {
    public String title;
    public long pid;
    public String forceUrl;
    public String shareUrl;
    public String innerUrl;
    public String shareBTUrl;
    /**
     * Filled in step with shareTags: each accepted share tag appends its postfix there and its URL
     * here, so equal indexes refer to the same tag.
     */
    public List<String> shareBTUrls = new ArrayList<>();

    public long cid;
    public Date createTime;
    public Date updateTime;
    public int likeNum;
    public int commentNum;
    public int replyNum;
    public int score;
    public int status;
    public long uid;
    public boolean showTime = true;
    public boolean showAllPic = false;
    public PgntCommunityUserItem userItem;
    public PgntCommunityMediaBannerItem mMediaBanner;
    /**
     * Text of all type 0 entries joined in order, with smiley spans added; it stays null when no
     * context is given or a resource lookup throws.
     */
    public CharSequence charSequence;
    public boolean isVideo;
    public FileItem mVideoItem;
    public String shareTag;
    public List<String> shareTags = new ArrayList<>();     // 帖子所有“#”标签的内容

    public boolean isLiked;
    public boolean isCollected;
    public int localState;

    public List<String> contents;  // 帖子文字内容，按顺序拼接

    public boolean isBannerVideo;
    public boolean isHighlight;
    public boolean isFirst = false;  // true标志第一个
    public boolean isFullText = false;  //UI上，是否显示全文。默认是false
    public boolean isInited = false;   //  是否已完成全文检查
    public boolean canFullText = false;  //是否需要显示全文控件
    public boolean isRefresh = true;  // 刷新UI
    public boolean zaning = false;  // 是否点赞中
    public int singleLineHeight;
    public boolean isOperate = false;

    public boolean needBottomLine;
    public boolean isCommunityShowTime = true;

    public boolean isFromMyCommunity = false;

    // 最后一个分享标签
    public PgntCommunityShareTagItem communityShareTagItem;
    public BaseItem communityPostWindowItem;

    public List<PgntCommunityShareTagItem> communityShareTagItemList = new ArrayList<>();
    /**
     * Positions of the accepted share tags, 0, 1, 2 and so on in parse order, kept the same length
     * as communityShareTagItemList.
     */
    public List<Integer> tagIds = new ArrayList<>();

    public int postBabyType;
    public Date postBabyBirthDay;

    /**
     * When true, content entries are not filtered and banner or standalone video files stay out of
     * fileItemList; set once by the constructor and reused by update.
     */
    private boolean keepAllContents = true;

    /**
     * Main constructor; the two shorter constructors delegate here with full false. full true
     * keeps the joined text as is, false collapses extra blank lines. A null post leaves only the
     * type and keepAllContents set.
     */
    public PgntCommunityPostItem(int type, ParentPost post,
                                 boolean keepAllContents, Context context,
                                 boolean full, PgntUserCacheHelper userCacheHelper) {
        super(type);
        this.keepAllContents = keepAllContents;
        if (post == null) {
            return;
        }

        this.forceUrl = post.getForceUrl();
        this.adTrackApiListV2 = post.getTrackApiList();
        this.logTrackInfoV2 = post.getLogTrackInfo();
        isRefresh = true;
        isLiked = V.tb(post.getLiked());
        postBabyBirthDay = post.getBabyBirthday();
        postBabyType = V.ti(post.getBabyType());
        localState = V.ti(post.getLocal(), 0);
        isCollected = V.tb(post.getCollected());
        cid = V.tl(post.getCid(), 0L);
        if(post.getCreateTime()!= null) {
            this.createTime = post.getCreateTime();
        }
        likeNum = V.ti(post.getLikeNum());
        pid = V.tl(post.getId(), 0L);
        // The key is made before the user item and any FileItem are created, since they all copy
        // it; moving this line lower would hand them whatever key the base item held before.
        key = this.createKey(pid);
        commentNum = V.ti(post.getCommentNum());
        replyNum = V.ti(post.getReplyNum());
        score = V.ti(post.getScore());
        status = V.ti(post.getStatus());
        uid = V.tl(post.getUid());
        showTime = V.tb(post.getShowTime(), true);
        showAllPic = V.tb(post.getShowAllPic());

        // The author comes only from the cache; with no helper or no cached user, userItem stays
        // null and getAvatarItem returns null.
        PregnantUser user = null;
        if (userCacheHelper != null) {
            user = userCacheHelper.getUserInCache(uid);
        }
        if (user != null)
            userItem = new PgntCommunityUserItem(type, user, key);
        if (post.getUpdateTime() != null)
            updateTime = post.getUpdateTime();
        title = post.getTitle();
        shareUrl = post.getShareUrl();
        innerUrl = post.getInnerUrl();

        List<ContentData> postDataList = post.getPostDataList();
        postDataList = filterContentData(postDataList);

        if (postDataList != null) {
            this.shareBTUrls.clear();
            this.shareTags.clear();
            this.tagIds.clear();
            // pos counts picture entries so each picture FileItem gets the next index; for example
            // entries of types 1, 0, 1 give pictures at indexes 0 and 1.
            int pos = 0;
            for (ContentData data : postDataList) {
                // Entries with no type or empty data are skipped here, so parseContentData can
                // unbox getType and use getData without its own checks.
                if (data == null || data.getType() == null
                        || TextUtils.isEmpty(data.getData())) continue;
                pos = parseContentData(this.keepAllContents, pos, data);
            }
            // Runs after the whole list so it can tell whether any banner entry was parsed; a lone
            // type 6 video then gets a type 7 banner built from null.
            addVideoToBanner();
        }

        // The banner takes the tracking info of the last accepted share tag.
        if (communityShareTagItem != null && mMediaBanner != null) {
            mMediaBanner.logTrackInfoV2 = communityShareTagItem.logTrackInfoV2;
        }

        StringBuilder builder = joinContents();

        if (!full) {
            String contents = CommunityUtils.removeMoreSpaceLine(builder.toString());
            // The cleaned text replaces the original only when it is non-empty, so text that
            // cleans down to nothing keeps its original form.
            if (!TextUtils.isEmpty(contents)) {
                builder.delete(0, builder.length());
                builder.append(contents);
            }
        }

        // Without a context no charSequence is built, and isInited and canFullText stay false.
        if (context == null) {
            return;
        }

        try {
            // getDimensionPixelSize is evaluated before addSmileySpans, so a missing dimension
            // leaves charSequence unassigned.
            charSequence = SmileyParser.getInstance().addSmileySpans(context, builder.toString().trim(), false, context.getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
            // The inflated text view is used only for the full-text check and is not kept after
            // this constructor.
            BTClickSpanTextView textView = (BTClickSpanTextView) LayoutInflater.from(context).inflate(R.layout.community_post_content, null);
            if (textView == null || TextUtils.isEmpty(charSequence))
                return;

            canFullText = CommunityUtils.communityCheckFullText(context, textView, charSequence, shareTags, 5);

            // Set only after the check completes, so it stays false when the view is null, the
            // text is empty or a resource lookup throws.
            isInited = true;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析内容数据
     */
    private int parseContentData(boolean keepAllContents, int pos, ContentData data) {
        // Returns pos unchanged except for type 1 entries, which advance it by one; type 5 and
        // unknown types add nothing.
        int contentDataType = data.getType();
        if (contentDataType == 0) {
            if (contents == null) {
                contents = new ArrayList<>();
            }
            contents.add(data.getData());
        } else if (contentDataType == 3) {
            PTPostShareTag shareTag = GsonUtil.convertJsonToObj(data.getData(),
                    PTPostShareTag.class);
            // Tags without a postfix are dropped entirely, so no URL, item or id is added and the
            // parallel lists stay aligned.
            if (shareTag == null || TextUtils.isEmpty(shareTag.getPostfix())) return pos;
            shareTags.add(shareTag.getPostfix());
            shareBTUrls.add(shareTag.getQbb6Url());

            communityShareTagItem = new PgntCommunityShareTagItem(contentDataType,
                    shareTag);

            communityShareTagItemList.add(communityShareTagItem);
            tagIds.add(tagIds.size());
        } else if (contentDataType == 1) {
            pos = addPictureItem(pos, data);
        } else if (contentDataType == 4) {
            addVideoItem(data);
        } else if (contentDataType == 5) {
            // 暂不处理
        } else if (contentDataType == 7
                || contentDataType == 8) {
            PTMediaBanner banner = GsonUtil.convertJsonToObj(data.getData(),
                    PTMediaBanner.class);
            if (banner != null) {
                // Each banner entry replaces the previous one, so only the last type 7 or 8 entry
                // is kept.
                mMediaBanner = new PgntCommunityMediaBannerItem(banner, contentDataType);
                // With keepAllContents the banner keeps its own files and they are not copied into
                // fileItemList; this early return also skips the isBannerVideo update below.
                if (keepAllContents) {
                    return pos;
                }
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                if (mMediaBanner.getFileItemList() != null) {
                    fileItemList.addAll(mMediaBanner.getFileItemList());
                }
            }
            // Runs even when the JSON did not parse, so a type 7 entry always sets isBannerVideo
            // unless the early return above was taken.
            if (contentDataType == 7) {
                isBannerVideo = true;
            } else {
                isBannerVideo = false;
            }
        } else if (contentDataType == 6) {
            // Only one standalone video is kept, a later type 6 entry replaces it; it is not added
            // to fileItemList here, addVideoToBanner does that when no banner exists.
            mVideoItem = new FileItem(itemType, 0, key);
            mVideoItem.isVideo = true;
            mVideoItem.local = IDeaMgr.isLocal(data);
            mVideoItem.fitType = 2;
            if (mVideoItem.local) {
                mVideoItem.gsonData = data.getData();
            } else {
                mVideoItem.setData(data.getData());
            }
        } else if (contentDataType == 9) {
            PTPostDataDisplayWindow postItem = GsonUtil.convertJsonToObj(data.getData(),
                    PTPostDataDisplayWindow.class);
            if(postItem != null) {
                // Only presence matters: the parsed window is not stored, and the item carries
                // just type 9.
                communityPostWindowItem = new BaseItem(contentDataType);
            }
        }
        return pos;
    }

    /**
     * 添加图片
     */
    private int addPictureItem(int pos, ContentData data) {
        // Each picture clears isVideo and each type 4 video sets it, so the flag follows whichever
        // of the two came last.
        isVideo = false;
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        }
        FileItem fileItem = new FileItem(itemType, pos, key);
        fileItem.local = IDeaMgr.isLocal(data);
        fileItem.fitType = 2;
        if (fileItem.local) {
            fileItem.gsonData = data.getData();
        } else {
            fileItem.setData(data.getData());
        }
        fileItemList.add(fileItem);
        return pos + 1;
    }

    private void addVideoItem(ContentData data) {
        isVideo = true;
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        }
        // Videos always take index 0 and do not move pos, unlike pictures.
        FileItem fileItem = new FileItem(itemType, 0, key);
        fileItem.isVideo = true;
        fileItem.local = IDeaMgr.isLocal(data);
        fileItem.fitType = 2;
        if (fileItem.local) {
            fileItem.gsonData = data.getData();
        } else {
            fileItem.setData(data.getData());
        }
        fileItemList.add(fileItem);
    }

    /**
     * Concatenates the text pieces with no separator, skipping null and empty ones; returns an
     * empty builder when there are none.
     */
    private StringBuilder joinContents() {
        StringBuilder builder = new StringBuilder();
        if (contents != null) {
            for (String content : contents) {
                if (!TextUtils.isEmpty(content)) {
                    builder.append(content);
                }
            }
        }
        return builder;
    }

    /**
     * Delegates with keepAllContents true, so nothing is filtered, and with full false.
     */
    public PgntCommunityPostItem(int type, ParentPost post, Context context,
                                 PgntUserCacheHelper userCacheHelper) {
        this(type, post, true, context, userCacheHelper);
    }

    public PgntCommunityPostItem(int type, ParentPost post, boolean keepAllContents,
                                 Context context, PgntUserCacheHelper userCacheHelper) {
        this(type, post, keepAllContents, context, false, userCacheHelper);
    }

    /**
     * Refreshes the item in place. Counts and flags pass their current values as the fallback,
     * while cid and pid pass 0. The key is not rebuilt here.
     */
    public void update(ParentPost post, Context context,
                       PgntUserCacheHelper userCacheHelper) {
        if (post == null) {
            return;
        }
        forceUrl = post.getForceUrl();
        postBabyBirthDay = post.getBabyBirthday();
        if (post.getBabyType() != null) {
            postBabyType = post.getBabyType();
        }
        logTrackInfoV2 = post.getLogTrackInfo();
        adTrackApiListV2 = post.getTrackApiList();

        // The in-progress like flag is cleared so a pending like state does not survive a refresh.
        zaning = false;
        isLiked = false;
        isRefresh = true;
        isLiked = V.tb(post.getLiked());
        isCollected = V.tb(post.getCollected(), isCollected);
        localState = V.ti(post.getLocal(), 0);
        // Text and files are cleared before reparsing so repeated updates do not append
        // duplicates; this happens even when the new post has no content list.
        if (contents != null) {
            contents.clear();
        }
        if (fileItemList != null) {
            fileItemList.clear();
        }
        cid = V.tl(post.getCid(), 0L);
        if(post.getCreateTime()!= null) {
            this.createTime = post.getCreateTime();
        }
        likeNum = V.ti(post.getLikeNum(), likeNum);
        pid = V.tl(post.getId(), 0L);
        commentNum = V.ti(post.getCommentNum(), commentNum);
        replyNum = V.ti(post.getReplyNum(), replyNum);
        score = V.ti(post.getScore(), score);
        status = V.ti(post.getStatus(), status);
        uid = V.tl(post.getUid(), uid);
        showTime = V.tb(post.getShowTime(), showTime);
        showAllPic = V.tb(post.getShowAllPic(), showAllPic);
        PregnantUser user = null;
        if (userCacheHelper != null) {
            user = userCacheHelper.getUserInCache(uid);
        }
        // An existing user item is updated in place rather than replaced, so it keeps its key and
        // an avatar item whose URL is unchanged.
        if (user != null) {
            if (userItem == null)
                userItem = new PgntCommunityUserItem(itemType, user, key);
            else
                userItem.update(user);
        }
        if (post.getUpdateTime() != null)
            updateTime = post.getUpdateTime();
        title = post.getTitle();
        shareUrl = post.getShareUrl();
        innerUrl = post.getInnerUrl();

        List<ContentData> postDataList = post.getPostDataList();
        postDataList = filterContentData(postDataList);

        if (postDataList != null) {
            shareTags.clear();
            shareBTUrls.clear();
            tagIds.clear();
            communityShareTagItemList.clear();
            // The banner is cleared so addVideoToBanner can rebuild one; the share tag lists are
            // cleared too, which the constructor does not need since they start empty.
            mMediaBanner = null;
            int pos = 0;
            for (ContentData data : postDataList) {
                if (data == null || data.getType() == null
                        || TextUtils.isEmpty(data.getData())) continue;
                pos = parseContentData(keepAllContents, pos, data);
            }
            addVideoToBanner();
        }

        StringBuilder builder = joinContents();
        // Unlike the constructor, blank lines are always collapsed here, and no full-text check is
        // rerun, so canFullText and isInited keep their earlier values.
        String contents = CommunityUtils.removeMoreSpaceLine(builder.toString());
        if (!TextUtils.isEmpty(contents)) {
            builder.delete(0, builder.length());
            builder.append(contents);
        }

        try {
            // context is dereferenced here without a null check, so update needs a non-null
            // context.
            charSequence = SmileyParser.getInstance().addSmileySpans(context, builder.toString().trim(), false, context.getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (userItem != null) {
            userItem.updateKey(key);
        }
        if (fileItemList != null) {
            for (FileItem fileItem : fileItemList) {
                if (fileItem == null)
                    continue;
                fileItem.key = key;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> itemList = new ArrayList<>();
        if (fileItemList != null) {
            itemList.addAll(fileItemList);
        }
        if (userItem != null && userItem.getAvatarItem() != null) {
            itemList.add(userItem.getAvatarItem());
        }

        return itemList;
    }

    @Override
    public FileItem getAvatarItem() {
        FileItem avatarItem = null;
        if (userItem != null) {
            avatarItem = userItem.getAvatarItem();
        }
        return avatarItem;
    }

    private List<ContentData> filterContentData(List<ContentData> postDataList) {
        // 保留全部内容时不做过滤
        if (keepAllContents) {
            return postDataList;
        }
        if (postDataList == null || postDataList.isEmpty()) {
            return postDataList;
        }
        // hasV is set by a type 6 or 7 entry and hasG by type 8; either one causes all type 1 and
        // 4 entries to be removed, for example types 0, 1, 4, 8 become 0, 8.
        boolean hasV = false;
        boolean hasG = false;
        for (ContentData data : postDataList) {
            if (data == null || data.getType() == null) {
                continue;
            }
            int type = data.getType();
            if (type == 6 ||
                    type == 7) {
                hasV = true;
            }
            if (type == 8) {
                hasG = true;
            }
        }

        // Walks backwards so each removal only shifts entries already visited; the list is changed
        // in place and also returned.
        for (int i = postDataList.size() - 1; i >= 0; i--) {
            ContentData data = postDataList.get(i);
            if (data == null || data.getType() == null) {
                continue;
            }
            if (hasV) {
                if (data.getType() == 4 ||
                        data.getType() == 1) {
                    postDataList.remove(i);
                }
            } else if (hasG) {
                if (data.getType() == 1 ||
                        data.getType() == 4) {
                    postDataList.remove(i);
                }
            }
        }
        return postDataList;
    }

    private void addVideoToBanner() {
        // Only a standalone video with no banner gets a type 7 banner built from null; with
        // keepAllContents the video stays out of fileItemList and isBannerVideo is not set.
        if (mVideoItem != null && mMediaBanner == null) {
            mMediaBanner = new PgntCommunityMediaBannerItem(null, 7);
            if (keepAllContents) {
                return;
            }
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(mVideoItem);
            isBannerVideo = true;
        }
    }
}
