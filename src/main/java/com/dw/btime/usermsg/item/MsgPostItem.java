/*
 * Builds a list-row model for a message post from a MsgPost. The constructor and update copy the
 * scalar fields, look up the author in MsgUserCacheHelper's cache, then pass the post's data
 * entries through filterPostData and parsePostData. Those two sort each typed entry into text,
 * file items, tags, a banner, a share tag or a display window. The text parts are joined,
 * optionally stripped of extra blank lines, and turned into a smiley-span CharSequence. The
 * constructor also inflates a text view to decide whether the text can be folded. The key derived
 * from pid is given to the FileItems and the user item created here, and getExtraLogInfos reports
 * one analytics entry per link element found.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.item.CommunityMediaBannerItem;
import com.dw.btime.community.item.CommunityPostWindowItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.community.MediaBanner;
import com.dw.btime.dto.community.PostDataDisplayWindow;
import com.dw.btime.dto.community.PostShareTag;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.msg.MsgPost;
import com.dw.btime.dto.msg.MsgPostData;
import com.dw.btime.dto.msg.MsgPostMark;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.message.helper.MsgUserCacheHelper;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MsgPostItem extends BaseItem {
    public long pid;
    public long uid;
    public long cid;
    public Date createTime;
    public int likeNum;
    public int commentNum;
    public int replyNum;
    public int score;
    public int status;
    /**
     * Copied from the post's local flag, defaulting to 0 when absent.
     */
    public int localState;
    public boolean first;
    public boolean last;
    public boolean needBottomLine;
    public Date updateTime;
    public MsgCommunityUserItem userItem;
    public String title;
    public String shareUrl;
    public String innerUrl;
    public String forceUrl;
    public List<String> contents;
    public List<PostTag> postTagList;
    public boolean isFullText = false;
    /**
     * Set to true only in the constructor, and only when a context is given, the text view
     * inflates and the joined text is non-empty; canFullText is meaningful only then.
     */
    public boolean isInited = false;
    public boolean canFullText = false;
    public boolean isRefresh = true;
    /**
     * Inflated in the constructor so CommunityUtils can measure the text; update does not refresh
     * it.
     */
    public BTClickSpanTextView textView;
    /**
     * The joined post text with smiley spans, rebuilt by both the constructor and update.
     */
    public CharSequence charSequence;
    /**
     * Postfix from the last type-3 share tag entry parsed; it is also passed to the full-text
     * check.
     */
    public String shareTag;
    public String shareBTUrl;
    public CommunityShareTagItem communityShareTagItem;
    public CommunityPostWindowItem communityPostWindowItem;
    public int singleLineHeight; // 单行高度
    public boolean zaning = false; // 点赞正在进行中
    public boolean isLiked;
    /**
     * Set from the last type-7 or type-8 entry, or created with null data by addVideoBanner when
     * only a type-6 video exists.
     */
    public CommunityMediaBannerItem mMediaBanner;
    public String mMarkTitle;
    public String mMarkColor;
    /**
     * Present only when the post mark has a non-empty icon.
     */
    public FileItem mMarkIcon;
    public boolean isOperate = false;
    public boolean isCommunityShowTime = true;
    public boolean isFromMyCommunity = false;
    private boolean keepAll = true; // 为false的时候只保留视频、图片或者banner中的一个
    public boolean showTime = true;
    public boolean isFirst = false;
    public Date postBabyBirthDay; // 本贴的宝宝生日
    public int postBabyType; //宝宝性别
    public boolean isCollected;
    public boolean isHighlight;
    public boolean showAllPic = false;//是否显示所有图片
    /**
     * Built from a type-6 entry; it enters fileItemList only through addVideoBanner when keepAll
     * is false.
     */
    public FileItem mVideoItem;
    /**
     * Follows the last type-1 or type-4 entry parsed: type 4 sets it and type 1 clears it.
     */
    public boolean isVideo;//是否有视频
    /**
     * True when the last banner entry was type 7, or when addVideoBanner wrapped a type-6 video
     * while keepAll is false.
     */
    public boolean isBannerVideo;//banner是否是视频

    /**
     * Keeps all media and collapses extra blank lines in the text.
     */
    public MsgPostItem(int type, MsgPost post, Context context, MsgUserCacheHelper userHelper) {
        this(type, post, true, context, userHelper);
    }

    /**
     * Collapses extra blank lines; keepAll decides whether filterPostData trims competing media.
     */
    public MsgPostItem(int type, MsgPost post, boolean keepAll, Context context, MsgUserCacheHelper userHelper) {
        this(type, post, keepAll, context, false, userHelper);
    }

    /**
     * When nokeepSpaceLine is true, CommunityUtils.removeMoreSpaceLine is skipped. A null post
     * leaves every field at its default, with keepAll already stored.
     */
    public MsgPostItem(int type, MsgPost post, boolean keepAll, Context context, boolean nokeepSpaceLine, MsgUserCacheHelper userHelper) {
        super(type);
        // Stored first because filterPostData and parsePostData read it.
        this.keepAll = keepAll;
        if (post != null) {
            forceUrl = post.getForceUrl();
            // Created before parsePostData, which appends type-5 tags to it.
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
            createTime = post.getCreateTime();
            likeNum = V.ti(post.getLikeNum());
            pid = V.tl(post.getId(), 0L);
            // The key must exist before the mark icon and the user item below, since both are
            // created with it.
            key = createKey(pid);
            commentNum = V.ti(post.getCommentNum());
            replyNum = V.ti(post.getReplyNum());
            score = V.ti(post.getScore());
            status = V.ti(post.getStatus());
            uid = V.tl(post.getUid());
            showTime = V.tb(post.getShowTime(), true);
            showAllPic = V.tb(post.getShowAllPic());
            if (post.getPostMark() != null) {
                MsgPostMark postMark = post.getPostMark();
                mMarkTitle = postMark.getTitle();
                mMarkColor = postMark.getColor();
                String icon = postMark.getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    mMarkIcon = new FileItem(itemType, 0, key);
                    mMarkIcon.fitType = 2;
                    mMarkIcon.setData(icon);
                }
            }
            if (userHelper != null) {
                // Only a user already in the helper's cache is used; otherwise userItem stays
                // null.
                MsgUser user = userHelper.getUserInCache(uid);
                if (user != null) {
                    userItem = new MsgCommunityUserItem(type, user, key);
                }
            }
            if (post.getUpdateTime() != null)
                updateTime = post.getUpdateTime();
            title = post.getTitle();
            shareUrl = post.getShareUrl();
            innerUrl = post.getInnerUrl();

            // With keepAll false, filterPostData may remove entries from the list it is given
            // before parsing.
            List<MsgPostData> postDatas = filterPostData(post.getPostDataList());
            parsePostData(postDatas);

            // When both entries are present, the banner reuses the share tag's tracking info.
            if(null != communityShareTagItem && null != mMediaBanner){
                mMediaBanner.logTrackInfoV2 = communityShareTagItem.logTrackInfoV2;
            }
            StringBuilder sb = new StringBuilder();
            if (ArrayUtils.isNotEmpty(contents)) {
                for (String content : contents) {
                    // Text pieces are concatenated without separators; null or empty pieces are
                    // skipped.
                    if (!TextUtils.isEmpty(content))
                        sb.append(content);
                }
            }
            if (!nokeepSpaceLine) {
                // The cleaned text replaces the original only if it is non-empty, so a cleanup
                // that yields nothing keeps the raw join.
                String temp = CommunityUtils.removeMoreSpaceLine(sb.toString());
                if (!TextUtils.isEmpty(temp)) {
                    sb.delete(0, sb.length());
                    sb.append(temp);
                }
            }
            if (context != null) {
                try {
                    // The trimmed text gets smiley spans sized by the
                    // community_smile_reply_width_nomal dimension.
                    charSequence = SmileyParser.getInstance().addSmileySpans(context, sb.toString().trim(), false, context.getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
                    textView = (BTClickSpanTextView) LayoutInflater.from(context).inflate(R.layout.community_post_content, null);
                    if (textView != null && !TextUtils.isEmpty(charSequence)) {
                        // Measures the text together with the share tag postfix, passing 5 to the
                        // check; the result decides canFullText.
                        canFullText = CommunityUtils.communityCheckFullText(context, textView, charSequence, shareTag, 5);
                        isInited = true;
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Refreshes with extra blank lines collapsed.
     */
    public void update(MsgPost post, Context context, MsgUserCacheHelper userHelper) {
        update(post, context, false, userHelper);
    }

    /**
     * Reloads the fields from a new MsgPost in place and keeps key unchanged even when pid
     * differs. Unlike the constructor, it does not re-inflate the text view or recompute
     * canFullText and isInited.
     */
    public void update(MsgPost post, Context context, boolean nokeepSpaceLine, MsgUserCacheHelper userHelper) {
        if (post != null) {
            forceUrl = post.getForceUrl();
            postTagList = new ArrayList<>();
            postBabyBirthDay = post.getBabyBirthday();
            postBabyType = V.ti(post.getBabyType());
            //logTrackInfo
            logTrackInfoV2 = post.getLogTrackInfo();
            adTrackApiListV2 = post.getTrackApiList();
            // Clears any in-progress like flag, because the liked state read below replaces it.
            zaning = false;
            isLiked = false;
            isRefresh = true;
            isLiked = V.tb(post.getLiked());
            isCollected = V.tb(post.getCollected());
            localState = V.ti(post.getLocal(), 0);
            // Old text and files are cleared, and the banner and video are nulled, so
            // parsePostData and addVideoBanner start afresh instead of appending to the previous
            // post's media.
            if (contents != null)
                contents.clear();
            if (fileItemList != null)
                fileItemList.clear();
            mMediaBanner = null;
            mVideoItem = null;
            cid = V.tl(post.getCid(), 0L);
            createTime = post.getCreateTime();
            likeNum = V.ti(post.getLikeNum());
            pid = V.tl(post.getId(), 0L);
            commentNum = V.ti(post.getCommentNum());
            replyNum = V.ti(post.getReplyNum());
            score = V.ti(post.getScore());
            status = V.ti(post.getStatus());
            uid = V.tl(post.getUid());
            showTime = V.tb(post.getShowTime(), true);
            showAllPic = V.tb(post.getShowAllPic());

            // Unlike the constructor, this clears the mark fields when the new post has no mark or
            // no icon.
            if (post.getPostMark() != null) {
                MsgPostMark postMark = post.getPostMark();
                mMarkTitle = postMark.getTitle();
                mMarkColor = postMark.getColor();
                String icon = postMark.getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    mMarkIcon = new FileItem(itemType, 0, key);
                    mMarkIcon.fitType = 2;
                    mMarkIcon.setData(icon);
                } else {
                    mMarkIcon = null;
                }
            } else {
                mMarkTitle = null;
                mMarkColor = null;
                mMarkIcon = null;
            }

            if (userHelper != null) {
                MsgUser user = userHelper.getUserInCache(uid);
                if (user != null) {
                    // An existing user item is updated in place rather than replaced.
                    if (userItem == null)
                        userItem = new MsgCommunityUserItem(itemType, user, key);
                    else
                        userItem.update(user);
                }
            }
            if (post.getUpdateTime() != null)
                updateTime = post.getUpdateTime();
            title = post.getTitle();
            shareUrl = post.getShareUrl();
            innerUrl = post.getInnerUrl();

            // The share tag, display window and their items keep their previous values unless the
            // new data holds such entries.
            parsePostData(filterPostData(post.getPostDataList()));

            StringBuilder sb = new StringBuilder();
            if (ArrayUtils.isNotEmpty(contents)) {
                for (String content : contents) {
                    if (!TextUtils.isEmpty(content))
                        sb.append(content);
                }
            }
            if (!nokeepSpaceLine) {
                String temp = CommunityUtils.removeMoreSpaceLine(sb.toString());
                if (!TextUtils.isEmpty(temp)) {
                    sb.delete(0, sb.length());
                    sb.append(temp);
                }
            }
            try {
                charSequence = SmileyParser.getInstance().addSmileySpans(context, sb.toString().trim(), false, context.getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    /**
     * Walks the entries in order, skipping null entries, entries with no type and entries with
     * empty data. Type 0 adds text; types 3 and 9 parse JSON into the share tag and display window
     * items; types 1 and 4 add FileItems to fileItemList; type 5 adds a PostTag; types 7 and 8
     * build mMediaBanner; type 6 builds mVideoItem. A null list leaves contents and all media
     * untouched.
     */
    private void parsePostData(List<MsgPostData> items) {
        if (items != null) {
            // Only type-1 items take increasing order values (0, 1, 2…); video items all use order
            // 0.
            int order = 0;
            contents = new ArrayList<String>();
            for (MsgPostData item : items) {
                if (item != null && item.getType() != null) {
                    if (!TextUtils.isEmpty(item.getData())) {
                        int type = item.getType();
                        if (type == 0) {
                            contents.add(item.getData());
                        } else if (type == 3) {
                            PostShareTag shareTag = GsonUtil.convertJsonToObj(item.getData(), PostShareTag.class);
                            if (shareTag != null) {
                                this.shareTag = shareTag.getPostfix();
                                this.shareBTUrl = shareTag.getQbb6Url();
                                communityShareTagItem = new CommunityShareTagItem(type, shareTag);
                            }
                        } else if (type == 1) {
                            isVideo = false;
                            ensureFileItemList();
                            FileItem fileItem = new FileItem(itemType, order, key);
                            fileItem.id = -100;
                            // Local entries keep their raw JSON in gsonData via setItemData
                            // instead of having it parsed.
                            fileItem.local = MsgMgr.isLocal(item);
                            fileItem.fitType = 2;
                            setItemData(fileItem, item.getData());
                            fileItemList.add(fileItem);
                            order++;
                        } else if (type == 4) {
                            isVideo = true;
                            ensureFileItemList();
                            FileItem fileItem = new FileItem(itemType, 0, key);
                            fileItem.id = -100;
                            fileItem.isVideo = true;
                            fileItem.local = MsgMgr.isLocal(item);
                            fileItem.fitType = 2;
                            setItemData(fileItem, item.getData());
                            fileItemList.add(fileItem);
                        } else if (type == 5) {
                            PostTag postTag = GsonUtil.convertJsonToObj(item.getData(), PostTag.class);
                            postTagList.add(postTag);
                        } else if (type == 8 || type == 7) {
                            MediaBanner banner = GsonUtil.convertJsonToObj(item.getData(), MediaBanner.class);
                            if (banner != null) {
                                mMediaBanner = new CommunityMediaBannerItem(banner, type);
                                // With keepAll, the banner keeps its own file items and they are
                                // not merged into fileItemList.
                                if (keepAll) {
                                    continue;
                                }
                                ensureFileItemList();
                                if (mMediaBanner.getFileItemList() != null) {
                                    fileItemList.addAll(mMediaBanner.getFileItemList());
                                }
                            }
                            // Runs even when the banner JSON fails to parse, so the flag follows
                            // the entry type.
                            isBannerVideo = type == 7;
                        } else if (type == 6) {
                            // Not added to fileItemList here; addVideoBanner decides that after
                            // the loop.
                            mVideoItem = new FileItem(itemType, 0, key);
                            mVideoItem.id = -100;
                            mVideoItem.isVideo = true;
                            mVideoItem.local = MsgMgr.isLocal(item);
                            mVideoItem.fitType = 2;
                            setItemData(mVideoItem, item.getData());

                        } else if (type == 9) {
                            PostDataDisplayWindow postWindow = GsonUtil.convertJsonToObj(item.getData(), PostDataDisplayWindow.class);
                            if (postWindow != null) {
                                communityPostWindowItem = new CommunityPostWindowItem(postWindow,type);
                            }
                        }
                    }
                }
            }
            // Runs after the loop so it can see whether any banner entry appeared.
            addVideoBanner();
        }
    }

    /**
     * Creates the inherited list lazily, so fileItemList stays null for posts without media
     * entries.
     */
    private void ensureFileItemList() {
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        }
    }

    /**
     * Local items store the raw data string, while remote ones parse it through setData.
     */
    private void setItemData(FileItem item, String data) {
        if (item.local) {
            item.gsonData = data;
        } else {
            item.setData(data);
        }
    }

    /**
     * Passes the new key to the user item and to every non-null entry of fileItemList;
     * MsgPostLikeItem uses this so the post's files carry the like's key.
     */
    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (userItem != null)
            userItem.updateKey(key);
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item == null)
                    continue;
                item.key = key;
            }
        }
    }

    /**
     * Returns a fresh list of the post's file items followed by the author avatar, so callers can
     * change it without touching fileItemList.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> list = new ArrayList<FileItem>();
        if (fileItemList != null)
            list.addAll(fileItemList);
        if (userItem != null && userItem.getAvatarItem() != null)
            list.add(userItem.getAvatarItem());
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
     * When keepAll is false, a type-6 or type-7 entry marks video and a type-8 entry marks banner.
     * If either is found, every type-1 and type-4 entry is removed, scanning from the end so
     * removals don't shift unvisited indices. For example, types [0, 1, 1, 6] become [0, 6]. The
     * list is changed in place and returned; with keepAll it is returned untouched.
     */
    private List<MsgPostData> filterPostData(List<MsgPostData> items){
        if(keepAll){
            return items;
        }
        if(items != null && !items.isEmpty()){
            boolean isVideo = false;
            boolean isBanner = false;
            for(MsgPostData keyPostData : items){
                if(keyPostData == null || keyPostData.getType() == null)
                    continue;
                int keyType = keyPostData.getType();
                if((keyType == 7) || (keyType == 6)){
                    isVideo = true;
                }
                if(keyType == 8){
                    isBanner = true;
                }
            }

            for(int i = items.size() -1; i >= 0; i--){
                MsgPostData postData = items.get(i);
                if(postData == null || postData.getType() == null)
                    continue;

                if(isVideo && (postData.getType() == 4 || postData.getType() == 1)){
                    items.remove(i);
                }else if(isBanner && (postData.getType() == 1 || postData.getType() == 4)){
                    items.remove(i);
                }
            }
        }
        return items;
    }

    /**
     * Gives a post that has a type-6 video but no banner entry a placeholder banner of type 7 with
     * null data. With keepAll the method stops there; otherwise the video joins fileItemList and
     * isBannerVideo is set. Continuing [0, 6] with keepAll false, fileItemList becomes
     * [mVideoItem] and isBannerVideo becomes true.
     */
    private void addVideoBanner(){
        if((mVideoItem != null) && (mMediaBanner == null)){
            mMediaBanner = new CommunityMediaBannerItem(null, 7);
            if(keepAll){
                return;
            }
            if(fileItemList == null){
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(mVideoItem);
            isBannerVideo = true;
        }
    }

    /**
     * Builds one analytics entry per link element present, each with itemType compostLink and the
     * post's tracking info. The itemId is 0 for the share tag, 1 for the display window and 2 for
     * the media banner, in that order.
     */
    public List<AliAnalytics.LogCompose> getExtraLogInfos() {
        ArrayList<AliAnalytics.LogCompose> result = new ArrayList<>();
        // Same as isOperate || !canFullText, so foldable text suppresses the share tag entry
        // unless isOperate is set.
        boolean check = isOperate ? true : !canFullText;
        if (communityShareTagItem != null && !TextUtils.isEmpty(shareTag) && check) {
            HashMap<String, String> extInfo = new HashMap<>();
            extInfo.put("itemType", "compostLink");
            extInfo.put("itemId", "0");
            AliAnalytics.LogCompose logCompose = new AliAnalytics.LogCompose(logTrackInfoV2, null);
            logCompose.extInfo = extInfo;
            result.add(logCompose);
        }
        if (communityPostWindowItem != null) {
            HashMap<String, String> extInfo = new HashMap<>();
            extInfo.put("itemType", "compostLink");
            extInfo.put("itemId", "1");
            AliAnalytics.LogCompose logCompose = new AliAnalytics.LogCompose(logTrackInfoV2, null);
            logCompose.extInfo = extInfo;
            result.add(logCompose);
        }
        if (mMediaBanner != null) {
            HashMap<String, String> extInfo = new HashMap<>();
            extInfo.put("itemType", "compostLink");
            extInfo.put("itemId", "2");
            AliAnalytics.LogCompose logCompose = new AliAnalytics.LogCompose(logTrackInfoV2, null);
            logCompose.extInfo = extInfo;
            result.add(logCompose);
        }
        return result;
    }
}
