/*
 * Turns a community Post from the server into a list-row model that holds counters, flags, author,
 * media files, share tags, topic tags, a display window and ready-to-show text with smiley spans.
 * The constructor and update() follow the same path. They copy scalar fields, set the key from the
 * post id, and pass the post's data entries to processPostData(). processPostData() keeps image
 * and video entries and hands every other type to processCommonPostDataType(). The text entries it
 * gathers are joined, have extra blank lines squeezed out, and are turned into charSequence.
 * Whether that text is long enough to need a "full text" toggle is measured with an inflated
 * layout, either right away or later through checkFull() or updateCanFullText().
 */
package com.dw.btime.community.item;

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
import com.dw.btime.community.R;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostDataDisplayWindow;
import com.dw.btime.dto.community.PostMark;
import com.dw.btime.dto.community.PostShareTag;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.User;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Built once per post and refreshed in place with update(), so every list appended during parsing
 * must be emptied before it is refilled.
 */
public class CommunityPostItem extends BaseItem {

    public long pid;
    public Date postBabyBirthDay;
    public int postBabyType;
    public CommunityUserItem userItem;
    public Date createTime;
    public long uid;
    public String title;
    public List<String> contents;
    public boolean isVideo;
    public CharSequence charSequence;
    public boolean canFullText = false;
    public boolean needBottomLine;
    public boolean isInited = false;
    public int score;
    public int status;
    public int commentNum;
    public int replyNum;
    public int likeNum;
    public CommunityShareTagItem communityShareTagItem;
    public int localState;
    public boolean isCollected;
    public boolean isLiked;
    public Post mPost;
    /**
     * shareTags, shareBTUrls, tagIds and communityShareTagItemList are filled together in
     * processCommonPostDataType(), so the same index refers to the same share tag in all four
     * lists.
     */
    public List<String> shareTags = new ArrayList<>();
    public List<String> shareBTUrls = new ArrayList<>();
    public boolean isFullText = false;
    public Date updateTime;
    public CommunityPostWindowItem communityPostWindowItem;
    public boolean first;
    public boolean last;
    public long cid;
    public int singleLineHeight;
    /**
     * When true, the constructor skips the costly layout measurement; checkFull() then does it
     * once and clears this flag.
     */
    public boolean skipCheckFull;
    public boolean isRefresh = true;
    public boolean zaning = false;
    public boolean isOperate = false;
    public boolean isCommunityShowTime = true;
    public boolean isFromMyCommunity = false;
    public boolean showTime = true;
    public boolean isFirst = false;
    public List<Integer> tagIds = new ArrayList<>();
    public List<PostTag> postTagList;
    public Integer videoPlayType;
    public boolean showAllPic = false;
    public boolean isHighlight;
    public String innerUrl;
    public String shareUrl;
    public boolean showDiv = false;
    public long relationPostUid;
    public boolean relationPost = false;
    public String mMarkTitle;
    public String mMarkColor;
    public FileItem mMarkIcon;

    public List<CommunityShareTagItem> communityShareTagItemList = new ArrayList<>();

    /**
     * Shorthand that squeezes extra blank lines and measures full-text at once.
     */
    public CommunityPostItem(int type, Post post, Context context, CommunityUserCacheHelper cacheHelper) {
        this(type, post, context, false, cacheHelper);
    }

    public CommunityPostItem(int type, Post post, Context context, boolean keepSpaceLines, CommunityUserCacheHelper cacheHelper) {
        this(type, post, context, keepSpaceLines, false, cacheHelper);
    }

    /**
     * A null post leaves every field at its default, except that mPost and skipCheckFull are still
     * set.
     */
    public CommunityPostItem(int type, Post post, Context context, boolean keepSpaceLines, boolean skipCheckFull, CommunityUserCacheHelper cacheHelper) {
        super(type);
        mPost = post;
        this.skipCheckFull = skipCheckFull;
        if (post != null) {
            videoPlayType = post.getVideoPlayType();
            // postTagList must exist before processPostData(), because processCommonPostDataType()
            // adds to it with no null check.
            postTagList = new ArrayList<>();
            adTrackApiListV2 = post.getTrackApiList();
            logTrackInfoV2 = post.getLogTrackInfo();
            isRefresh = true;
            isLiked = V.tb(post.getLiked());
            postBabyBirthDay = post.getBabyBirthday();
            postBabyType = V.ti(post.getBabyType());
            localState = V.ti(post.getLocal(), 0);
            isCollected = V.tb(post.getCollected());
            cid = V.tl(post.getCid(), 0L);
            if (post.getCreateTime() != null) {
                createTime = post.getCreateTime();
            }
            likeNum = V.ti(post.getLikeNum());
            pid = V.tl(post.getId(), 0L);
            // The key has to be set here, before mMarkIcon, userItem and the media FileItems are
            // created below, since they are all built with this key.
            key = createKey(pid);
            commentNum = V.ti(post.getCommentNum());
            replyNum = V.ti(post.getReplyNum());
            score = V.ti(post.getScore());
            status = V.ti(post.getStatus());
            uid = V.tl(post.getUid());
            showTime = V.tb(post.getShowTime(), true);
            showAllPic = V.tb(post.getShowAllPic());
            if (post.getPostMark() != null) {
                PostMark postMark = post.getPostMark();
                mMarkTitle = postMark.getTitle();
                mMarkColor = postMark.getColor();
                final String markIcon = postMark.getIcon();
                if (!TextUtils.isEmpty(markIcon)) {
                    mMarkIcon = new FileItem(itemType, 0, key);
                    mMarkIcon.fitType = 2;
                    mMarkIcon.setData(markIcon);
                }
            }
            User user = null;
            if (cacheHelper != null) {
                // The author comes only from the supplied cache; if the user is not cached or
                // there is no helper, userItem stays null until setUser() or updateUser() is
                // called.
                user = cacheHelper.getUserInCache(uid);
            }
            if (user != null) {
                userItem = new CommunityUserItem(type, user, key);
            }
            if (post.getUpdateTime() != null) {
                updateTime = post.getUpdateTime();
            }
            title = post.getTitle();
            shareUrl = post.getShareUrl();
            innerUrl = post.getInnerUrl();
            // Fills contents, fileItemList and the tag lists; the text and file lists start out
            // null here, so nothing stale can be appended to.
            processPostData(post.getPostDataList());
            StringBuilder contentSB = new StringBuilder();
            if (contents != null) {
                for (String content : contents) {
                    // Empty fragments are skipped, and the others are joined with no separator,
                    // e.g. ["Hi", "", " there"] gives "Hi there".
                    if (!TextUtils.isEmpty(content)) {
                        contentSB.append(content);
                    }
                }
            }
            if (!keepSpaceLines) {
                String removeMoreSpaceLineContent = CommunityUtils.removeMoreSpaceLine(contentSB.toString());
                // If squeezing leaves an empty string, the unsqueezed text is kept, so text made
                // only of blank lines still reaches the smiley step.
                if (!TextUtils.isEmpty(removeMoreSpaceLineContent)) {
                    contentSB.delete(0, contentSB.length());
                    contentSB.append(removeMoreSpaceLineContent);
                }
            }
            if (context != null) {
                try {
                    int smileyReplyWidth = context.getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal);
                    charSequence = SmileyParser.getInstance().addSmileySpans(context, contentSB.toString().trim(), false,
                            smileyReplyWidth);
                    // Measuring inflates a throwaway view, so canFullText and isInited stay false
                    // until the check runs; that happens here, in checkFull() or in
                    // updateCanFullText().
                    if (!skipCheckFull) {
                        BTClickSpanTextView mMessage = (BTClickSpanTextView) LayoutInflater.from(context).inflate(R.layout.community_post_content, null);
                        if (mMessage != null && !TextUtils.isEmpty(charSequence)) {
                            canFullText = CommunityUtils.communityCheckFullText(context, mMessage, charSequence, shareTags, 5);
                            isInited = true;
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deferred version of the constructor's full-text check. It does something only when the
     * constructor skipped measuring, and it clears skipCheckFull so later calls do nothing.
     */
    public void checkFull(Context context) {
        if (context != null && skipCheckFull) {
            BTClickSpanTextView mMessage = (BTClickSpanTextView) LayoutInflater.from(context).inflate(R.layout.community_post_content, null);
            if (mMessage != null && !TextUtils.isEmpty(charSequence)) {
                canFullText = CommunityUtils.communityCheckFullText(context, mMessage, charSequence, shareTags, 5);
                isInited = true;
            }
            skipCheckFull = false;
        }
    }

    /**
     * A null list returns at once and keeps the previous tags; a non-null list clears the
     * share-tag lists first, while contents and fileItemList are appended to, so update() clears
     * those before calling.
     */
    protected void processPostData(List<PostData> list) {
        if (list != null) {
            shareTags.clear();
            shareBTUrls.clear();
            tagIds.clear();
            communityShareTagItemList.clear();
            // Only images move the sequence forward. For [image, video, image] the image sequences
            // are 0 and 1 and the video gets 0.
            int sequence = 0;
            for (PostData data : list) {
                if (data == null) {
                    continue;
                }
                // Entries with no type or empty data are dropped before the switch.
                if (data.getType() == null || TextUtils.isEmpty(data.getData())) {
                    continue;
                }
                int type = data.getType();
                switch (type) {
                    case 1:
                        // isVideo follows the last media entry in the list; for [video, image] it
                        // ends up false.
                        isVideo = false;
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<FileItem>();
                        }
                        FileItem fileItem = new FileItem(itemType, sequence, key);
                        fileItem.local = CommunityMgr.isLocal(data);
                        fileItem.fitType = 2;
                        // Local entries keep the raw JSON in gsonData for later upload handling,
                        // while remote ones are parsed with setData().
                        if (fileItem.local) {
                            fileItem.gsonData = data.getData();
                        } else {
                            fileItem.setData(data.getData());
                        }
                        fileItemList.add(fileItem);
                        sequence++;
                        break;
                    case 4:
                        isVideo = true;
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<FileItem>();
                        }
                        FileItem videoFileItem = new FileItem(itemType, 0, key);
                        videoFileItem.isVideo = true;
                        videoFileItem.local = CommunityMgr.isLocal(data);
                        videoFileItem.fitType = 2;
                        if (videoFileItem.local) {
                            videoFileItem.gsonData = data.getData();
                        } else {
                            videoFileItem.setData(data.getData());
                        }
                        fileItemList.add(videoFileItem);
                        break;
                    default:
                        processCommonPostDataType(data);
                        break;
                }
            }
        }
    }

    /**
     * Handles every type other than image and video; types not listed in the switch are ignored.
     * Text entries add to contents, share-tag entries feed the four parallel share lists, tag
     * entries go to postTagList, and display-window entries replace communityPostWindowItem.
     */
    protected void processCommonPostDataType(PostData data) {
        if (data == null) {
            return;
        }
        if (data.getType() == null || TextUtils.isEmpty(data.getData())) {
            return;
        }
        int type = data.getType();
        switch (type) {
            case 0:
                if (contents == null) {
                    contents = new ArrayList<String>();
                }
                contents.add(data.getData());
                break;
            case 3:
                PostShareTag obj = GsonUtil.convertJsonToObj(data.getData(), PostShareTag.class);
                if (obj != null) {
                    // A share tag is kept only when it has a postfix; its link is stored even when
                    // empty, so shareTags and shareBTUrls keep the same length.
                    if (!TextUtils.isEmpty(obj.getPostfix())) {
                        shareTags.add(obj.getPostfix());
                        shareBTUrls.add(obj.getQbb6Url());
                        // The new id is the count before adding, so ids run 0, 1, 2… and match the
                        // entry's place in each parallel list.
                        int tagId = tagIds.size();
                        tagIds.add(tagId);
                        // communityShareTagItem ends up pointing at the last share tag in the
                        // post; all of them are in communityShareTagItemList.
                        communityShareTagItem = new CommunityShareTagItem(type, obj);
                        communityShareTagItem.index = tagId;
                        communityShareTagItemList.add(communityShareTagItem);
                    }
                }
                break;
            case 5:
                PostTag postTag = GsonUtil.convertJsonToObj(data.getData(), PostTag.class);
                postTagList.add(postTag);
                break;
            case 9:
                PostDataDisplayWindow obj2 = GsonUtil.convertJsonToObj(data.getData(), PostDataDisplayWindow.class);
                if (obj2 != null) {
                    // With more than one window entry, the last one wins.
                    communityPostWindowItem = new CommunityPostWindowItem(obj2, type);
                }
                break;
        }
    }

    public void update(Post post, Context context, CommunityUserCacheHelper cacheHelper) {
        update(post, context, false, cacheHelper);
    }

    /**
     * Refreshes this item in place from a newer copy of the post and keeps the existing key.
     * Unlike the constructor, it does not recompute canFullText or isInited, and it asks the
     * context for resources without a null check.
     */
    public void update(Post post, Context context, boolean keepSpaceLines, CommunityUserCacheHelper cacheHelper) {
        mPost = post;
        if (post != null) {
            videoPlayType = post.getVideoPlayType();
            // Cleared rather than replaced, so anything holding this list sees the new tags.
            if (postTagList == null) {
                postTagList = new ArrayList<>();
            } else {
                postTagList.clear();
            }
            postBabyBirthDay = post.getBabyBirthday();
            if (post.getBabyType() != null) {
                postBabyType = post.getBabyType();
            }
            logTrackInfoV2 = post.getLogTrackInfo();
            adTrackApiListV2 = post.getTrackApiList();
            // Clears the in-progress like flag and the liked state before reading the post's
            // value, so a refresh can't keep an old liked mark.
            zaning = false;
            isLiked = false;
            isRefresh = true;
            isLiked = V.tb(post.getLiked(), isLiked);
            isCollected = V.tb(post.getCollected(), isCollected);
            localState = V.ti(post.getLocal(), 0);
            // processPostData() appends to these two lists, so they must be emptied first or media
            // and text would be doubled.
            if (contents != null) {
                contents.clear();
            }
            if (fileItemList != null) {
                fileItemList.clear();
            }
            cid = V.tl(post.getCid(), 0L);
            if (post.getCreateTime() != null) {
                createTime = post.getCreateTime();
            }
            // Each counter passes its current value as the second argument, unlike the
            // constructor.
            likeNum = V.ti(post.getLikeNum(), likeNum);
            pid = V.tl(post.getId(), 0L);
            commentNum = V.ti(post.getCommentNum(), commentNum);
            replyNum = V.ti(post.getReplyNum(), replyNum);
            score = V.ti(post.getScore(), score);
            status = V.ti(post.getStatus(), status);
            uid = V.tl(post.getUid(), uid);
            showTime = V.tb(post.getShowTime(), showTime);
            showAllPic = V.tb(post.getShowAllPic(), showAllPic);
            if (post.getPostMark() != null) {
                PostMark postMark = post.getPostMark();
                mMarkTitle = postMark.getTitle();
                mMarkColor = postMark.getColor();
                final String markIcon = postMark.getIcon();
                if (!TextUtils.isEmpty(markIcon)) {
                    mMarkIcon = new FileItem(itemType, 0, key);
                    mMarkIcon.fitType = 2;
                    mMarkIcon.setData(markIcon);
                } else {
                    mMarkIcon = null;
                }
            } else {
                mMarkTitle = null;
                mMarkColor = null;
                mMarkIcon = null;
            }

            User user = null;
            if (cacheHelper != null) {
                user = cacheHelper.getUserInCache(uid);
            }
            if (user != null) {
                // The existing user item is updated in place when there is one, so its avatar
                // FileItem and key are reused.
                if (userItem == null) {
                    userItem = new CommunityUserItem(itemType, user, key);
                } else {
                    userItem.update(user);
                }
            }

            if (post.getUpdateTime() != null) {
                updateTime = post.getUpdateTime();
            }
            title = post.getTitle();
            shareUrl = post.getShareUrl();
            innerUrl = post.getInnerUrl();
            processPostData(post.getPostDataList());
            StringBuilder contentSB = new StringBuilder();
            if (contents != null) {
                for (String content : contents) {
                    if (!TextUtils.isEmpty(content)) {
                        contentSB.append(content);
                    }
                }
            }
            if (!keepSpaceLines) {
                String removeMoreSpaceLineContent = CommunityUtils.removeMoreSpaceLine(contentSB.toString());
                if (!TextUtils.isEmpty(removeMoreSpaceLineContent)) {
                    contentSB.delete(0, contentSB.length());
                    contentSB.append(removeMoreSpaceLineContent);
                }
            }
            try {
                int smileyReplyWidth = context.getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal);
                charSequence = SmileyParser.getInstance().addSmileySpans(context, contentSB.toString().trim(), false, smileyReplyWidth);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always replaces the user item, which drops any avatar state the old one held; updateUser()
     * keeps it.
     */
    public void setUser(User user) {
        if (user != null) {
            userItem = new CommunityUserItem(itemType, user, key);
        }
    }

    public void updateUser(User user) {
        if (user != null) {
            if (userItem == null) {
                userItem = new CommunityUserItem(itemType, user, key);
            } else {
                userItem.update(user);
            }
        }
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * Same as updateUser() but reads the author from the manager's search cache by the current
     * uid.
     */
    public void updateUserInSearch() {
        User user = CommunityMgr.getInstance().getUserFromSearchCache(uid);
        if (user != null) {
            if (userItem == null) {
                userItem = new CommunityUserItem(itemType, user, key);
            } else {
                userItem.update(user);
            }
        }
    }

    public void hideCommunityTime() {
        isCommunityShowTime = false;
    }

    /**
     * Spreads the new key to the author item and every media FileItem so their loads stay tied to
     * this row.
     */
    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (userItem != null) {
            userItem.updateKey(key);
        }
        if (fileItemList != null) {
            for (FileItem fileItem : fileItemList) {
                if (fileItem == null) {
                    continue;
                }
                fileItem.key = key;
            }
        }
    }

    /**
     * Returns a new list with the media files first and the author avatar last (when present), so
     * callers can change it without touching this item.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> list = new ArrayList<>();
        if (fileItemList != null) {
            list.addAll(fileItemList);
        }
        if (userItem != null && userItem.getAvatarItem() != null) {
            list.add(userItem.getAvatarItem());
        }
        return list;
    }

    @Override
    public FileItem getAvatarItem() {
        if (userItem != null) {
            return userItem.getAvatarItem();
        }
        return null;
    }

    /**
     * Builds extra analytics entries for the links shown in the row: itemId "0" for the share-tag
     * link and "1" for the display window.
     */
    public List<AliAnalytics.LogCompose> getExtraLogInfos() {
        ArrayList<AliAnalytics.LogCompose> composeList = new ArrayList<>();
        // The share-tag entry is logged only when the text does not fold, or when isOperate is
        // set. For example, canFullText=true and isOperate=false skips it, because the link is not
        // counted while folded.
        if (communityShareTagItem != null && shareTags != null && !shareTags.isEmpty()
                && !(canFullText && !isOperate)) {
            HashMap<String, String> extInfo = new HashMap<>();
            extInfo.put("itemType", "compostLink");
            extInfo.put("itemId", "0");
            AliAnalytics.LogCompose compose = new AliAnalytics.LogCompose(logTrackInfoV2, null);
            compose.extInfo = extInfo;
            composeList.add(compose);
        }
        if (communityPostWindowItem != null) {
            HashMap<String, String> extInfo = new HashMap<>();
            extInfo.put("itemType", "compostLink");
            extInfo.put("itemId", "1");
            AliAnalytics.LogCompose compose = new AliAnalytics.LogCompose(logTrackInfoV2, null);
            compose.extInfo = extInfo;
            composeList.add(compose);
        }
        return composeList;
    }

    /**
     * Like checkFull() but with a caller-chosen line limit. It runs whatever skipCheckFull says,
     * so it can be used again after the text changes.
     */
    public void updateCanFullText(Context context, int maxLine) {
        if (context != null && !TextUtils.isEmpty(charSequence)) {
            BTClickSpanTextView mMessage = (BTClickSpanTextView) LayoutInflater.from(context).inflate(R.layout.community_post_content, null);
            if (mMessage != null && !TextUtils.isEmpty(charSequence)) {
                canFullText = CommunityUtils.communityCheckFullText(context, mMessage, charSequence, shareTags, 5, maxLine);
                isInited = true;
            }
        }
    }
}
