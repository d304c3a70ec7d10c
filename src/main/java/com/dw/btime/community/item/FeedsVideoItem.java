/*
 * Holds the display data for one video entry in the community feed, built from a Post, an AdFlow
 * or a PostVideo. Each constructor copies ids, counters and tracking data, looks up the author in
 * the CommunityUserCacheHelper by uid, and builds an avatar FileItem when an avatar URL was found.
 * The Post and PostVideo paths then walk the post's data entries: type 5 entries become
 * PostTagItems, type 0 entries become text, and in the Post path type 4 entries give the video
 * URL. The PostVideo path also reads the video data and the roll ad. update(Post) refreshes an
 * existing instance in place and empties the tag and text lists before refilling them.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.dto.community.AdRoll;
import com.dw.btime.dto.community.PictureInfo;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostMark;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostVideo;
import com.dw.btime.dto.community.PostVideoData;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedsVideoItem extends BaseItem {
    public static final int TYPE_AD_FLOW_BIG = 1;
    public static final int TYPE_AD_FLOW_SMALL = 2;
    public FileItem adRollItem;
    public String userDesc;
    public long uid;
    public String avatar;
    public String displayName;
    public long level;
    public int relation;
    public String rollUrl;
    public long rollId;
    public long rollShowTime;
    public String rollTitle;
    public String rollDesc;
    public String rollPic;
    public AdRoll adRoll;
    public long cid;
    public long pid;
    public String innerUrl;
    public String shareUrl;
    public String tag;
    /**
     * Built by addPostTag, one item per type-5 entry that parses as a PostTag; stays null when no
     * entry parses.
     */
    public List<PostTagItem> postTagItemList;
    public int commentNum;
    public int replyNum;
    public int likeNum;
    public boolean liked;
    public boolean zaning;
    public String adImageUrl;
    public String adFlowQbb6Url;
    public int type;       //0 post; 1 ad stream_big; 2 ad stream_small
    public String videoUrl;
    public String fileDataStr;
    public FileItem thumbFileItem;
    public PictureInfo icon;
    public PictureInfo cover;
    public PictureInfo webp;
    public FileItem coverFileItem;
    public FileItem webpFileItem;
    public int babyType;
    public Date babyBirthday;
    public PostMark mPostMark;
    public Date createDate;
    public String shareContent;
    public String content;
    /**
     * Text pieces from type-0 entries after extractText has stripped them; they are joined without
     * separators into content.
     */
    public List<String> contents;
    /**
     * Both start true, and only the PostVideo constructor overwrites them, so items built from a
     * Post or an AdFlow keep true.
     */
    public boolean showAll = true;
    public boolean showBabyBirth = true;

    public boolean isPost;
    public boolean isAdClosed;

    public boolean needViewLog = true;

    public float widthHeightRatio = 1.0f;
    public String cachePath;
    public boolean isShowFollow;
    /**
     * Set only by update, from the Post's local value.
     */
    public int localState = 0;
    public boolean isLocalNotShowTag = false;

    public boolean isToggled;
    public int showHeight;
    public int hideHeight;

    /**
     * A null Post returns straight after super, leaving every field at its default. Level and
     * babyBirthday are not read here, unlike the PostVideo constructor.
     */
    public FeedsVideoItem(int itemType, Post item, CommunityUserCacheHelper userCacheHelper) {
        super(itemType);
        if (item == null) {
            return;
        }
        cid = V.tl(item.getCid(), 0L);
        pid = V.tl(item.getId(), 0L);
        uid = V.tl(item.getUid());
        commentNum = V.ti(item.getCommentNum());
        replyNum = V.ti(item.getReplyNum());
        likeNum = V.ti(item.getLikeNum());
        liked = V.tb(item.getLiked());
        babyType = V.ti(item.getBabyType());
        shareUrl = item.getShareUrl();
        innerUrl = item.getInnerUrl();
        createDate = item.getCreateTime();
        adTrackApiListV2 = item.getTrackApiList();

        // The cache lookup uses uid, so uid must be assigned before this point; with no helper or
        // no cached user, avatar stays null and no avatarItem is built.
        User user = null;
        if (userCacheHelper != null) {
            user = userCacheHelper.getUserInCache(uid);
        }
        if (user != null) {
            avatar = user.getAvatar();
            displayName = user.getDisplayName();
            relation = V.ti(user.getRelation());
            userDesc = user.getUserDesc();
        }
        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(avatar);
        }

        logTrackInfoV2 = item.getLogTrackInfo();

        // Runs last, after the header fields are set, to fill tags, text, share text and the video
        // URL from the post's data list.
        applyPost(item);
    }

    /**
     * An ad entry has no data list, so content comes from the display title, tag from the first
     * tag and adImageUrl from the first photo.
     */
    public FeedsVideoItem(int itemType, AdFlow item, CommunityUserCacheHelper userCacheHelper) {
        super(itemType);
        if (item == null) {
            return;
        }

        // Flow type 204 gives TYPE_AD_FLOW_BIG and any other non-null value gives
        // TYPE_AD_FLOW_SMALL; for example 205 gives 2. A null flow type leaves type at 0, the
        // value used for posts.
        if (item.getFlowType() != null) {
            if (item.getFlowType() == 204) {
                type = TYPE_AD_FLOW_BIG;
            } else {
                type = TYPE_AD_FLOW_SMALL;
            }
        }
        uid = V.tl(item.getUid());
        List<String> tags = item.getTagList();
        if (ArrayUtils.isNotEmpty(tags)) {
            tag = tags.get(0);
        }
        List<String> images = item.getPhotoList();
        if (ArrayUtils.isNotEmpty(images)) {
            adImageUrl = images.get(0);
        }
        adTrackApiListV2 = item.getTrackApiList();
        content = item.getDisplayTitle();
        adFlowQbb6Url = item.getDesUrl();

        User user = null;
        if (userCacheHelper != null ) {
            user = userCacheHelper.getUserInCache(uid);
        }
        if (user != null) {
            avatar = user.getAvatar();
            displayName = user.getDisplayName();
            level = V.tl(user.getLevel());
            relation = V.ti(user.getRelation());
            userDesc = user.getUserDesc();
        }
        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(avatar);
        }

        logTrackInfoV2 = item.getLogTrackInfo();
    }

    /**
     * Fills the same fields as the Post constructor and also showAll, showBabyBirth, babyBirthday,
     * mPostMark and tag, then reads the video data and the roll ad.
     */
    public FeedsVideoItem(int itemType, PostVideo item, CommunityUserCacheHelper userCacheHelper) {
        super(itemType);
        if (item == null) {
            return;
        }
        showAll = V.tb(item.getShowAll());
        showBabyBirth = V.tb(item.getShowBabyBirth());
        cid = V.tl(item.getCid(), 0L);
        pid = V.tl(item.getPid(), 0L);
        uid = V.tl(item.getUid());
        commentNum = V.ti(item.getCommentNum());
        replyNum = V.ti(item.getReplyNum());
        likeNum = V.ti(item.getLikeNum());
        liked = V.tb(item.getLiked());
        babyType = V.ti(item.getBabyType());
        babyBirthday = item.getBabyBirthday();
        mPostMark = item.getPostMark();
        createDate = item.getCreateTime();
        adTrackApiListV2 = item.getTrackApiList();
        shareUrl = item.getShareUrl();
        innerUrl = item.getInnerUrl();
        tag = item.getTag();

        User user = null;
        if (userCacheHelper != null) {
            user = userCacheHelper.getUserInCache(uid);
        }
        if (user != null) {
            avatar = user.getAvatar();
            displayName = user.getDisplayName();
            level = V.tl(user.getLevel());
            relation = V.ti(user.getRelation());
            userDesc = user.getUserDesc();
        }
        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(avatar);
        }

        logTrackInfoV2 = item.getLogTrackInfo();

        // share collects the raw text of type-0 entries, so tag markers stay in shareContent while
        // content uses the stripped text from extractText.
        StringBuilder share = new StringBuilder();
        List<PostData> list = item.getPostDataList();
        if (ArrayUtils.isNotEmpty(list)) {
            for (PostData postData : list) {
                if (postData == null) {
                    continue;
                }
                // Only type 5 (tag data parsed as a PostTag) and type 0 (text) are handled here;
                // this path never reads a video URL from a type-4 entry.
                int type = V.ti(postData.getType(), -1);
                if (type == 5) {
                    addPostTag(postData);
                } else if (type == 0) {
                    if (postData.getData() != null) {
                        share.append(postData.getData());
                    }
                    addContent(postData);
                }
            }
        }

        // Non-empty pieces are joined with no separator and the result is trimmed, so pieces " a"
        // and "b " give content "ab".
        StringBuilder sb = new StringBuilder();
        if (contents != null) {
            for (String temp : contents) {
                if (!TextUtils.isEmpty(temp)) {
                    sb.append(temp);
                }
            }
        }
        content = sb.toString().trim();
        shareContent = share.toString().trim();

        // Video data is read before the roll ad; neither step depends on the text built above.
        applyVideoData(item);
        applyAdRoll(item);

    }

    /**
     * When the post has no roll ad, the roll fields keep their defaults: null strings and zero ids
     * and times.
     */
    private void applyAdRoll(PostVideo item) {
        adRoll = item.getAdRoll();
        if (adRoll != null) {
            rollDesc = adRoll.getRollDesc();
            rollId = V.tl(adRoll.getRollId());
            rollPic = adRoll.getRollPic();
            rollShowTime = V.tl(adRoll.getRollShowTime());
            rollTitle = adRoll.getRollTitle();
            rollUrl = adRoll.getRollUrl();
        }
    }

    /**
     * A cover sent by the server is used as given. Otherwise, when the video string is file data
     * instead of a URL resource, icon and cover are built from that file data's URL, width and
     * height. The video URL is then taken from the first URL that DWImageUrlUtil gives for it.
     */
    private void applyVideoData(PostVideo item) {
        PostVideoData videoData = item.getVideoData();
        if (videoData != null) {
            if (videoData.getCover() != null) {
                cover = videoData.getCover();
                // The FileItem key is the current time in milliseconds, so each cover item gets
                // its own key.
                coverFileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                coverFileItem.fitType = 1;
                coverFileItem.setData(cover.getUrl());
            }

            webp = videoData.getWebp();

            icon = videoData.getIcon();

            String dataStr = videoData.getVideoUrl();
            if (!TextUtils.isEmpty(dataStr)) {
                // A string that FileItem.isUrlRes accepts is used directly as the video URL; any
                // other string is parsed as file data, and nothing is set if parsing gives null.
                if (FileItem.isUrlRes(dataStr)) {
                    videoUrl = dataStr;
                } else {
                    FileData fileData = FileDataUtils.createFileData(dataStr);
                    if (fileData != null) {
                        // Only fills icon and cover when the video data left them null, so
                        // explicit values are never replaced.
                        if (icon == null) {
                            icon = new PictureInfo();
                            icon.setUrl(dataStr);
                            icon.setWidth(fileData.getWidth());
                            icon.setHeight(fileData.getHeight());
                        }
                        if (cover == null) {
                            cover = new PictureInfo();
                            cover.setUrl(dataStr);
                            cover.setWidth(fileData.getWidth());
                            cover.setHeight(fileData.getHeight());
                            coverFileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                            coverFileItem.fitType = 1;
                            coverFileItem.gsonData = cover.getUrl();
                        }

                        String[] urls = DWImageUrlUtil.getFileUrl(fileData);
                        if (urls != null) {
                            videoUrl = urls[0];
                        }
                    }
                }
            }
        }

    }

    /**
     * Empty or null text after extraction is dropped, and the list is created on the first kept
     * piece, so contents stays null for a post with no text.
     */
    private void addContent(PostData item) {

        String tex = extractText(item);
        if (TextUtils.isEmpty(tex)) {
            return;
        }
        if (contents == null) {
            contents = new ArrayList<>();
        }
        contents.add(tex);
    }

    /**
     * Returns null for a null item or null data, and returns an empty string unchanged. For
     * non-empty text it removes every POST_TAG match when a '#' is present, then strips leading
     * newlines. Any exception is printed, and the text as processed so far is returned.
     */
    private String extractText(PostData item) {

        if (item == null || item.getData() == null) {
            return null;
        }
        String temp = item.getData();
        if (!TextUtils.isEmpty(temp)) {
            try {
                if (temp.contains("#")) {
                    String t = item.getData();
                    Pattern pattern = RegexUtils.POST_TAG;
                    Matcher matcher = pattern.matcher(t);
                    while (matcher.find()) {
                        String r = t.subSequence(matcher.start(), matcher.end()).toString();
                        // String.replace removes every occurrence of the matched text, so a tag
                        // that appears twice is gone after its first match.
                        temp = temp.replace(r, "");
                    }
                }
                int count = 0;
                // At most 21 leading newlines are removed (count runs 0 through 20); "\n\nhi"
                // becomes "hi", and any text after a 21st newline keeps its remaining ones.
                while (temp.startsWith("\n") && count <= 20) {
                    temp = temp.substring(1);
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return temp;
    }

    /**
     * The entry's data is parsed as a PostTag JSON object; if parsing gives null the entry is
     * skipped. Each kept tag is wrapped with item type 1.
     */
    private void addPostTag(PostData item) {
        PostTag temp = GsonUtil.convertJsonToObj(item.getData(), PostTag.class);
        if (temp != null) {
            if (postTagItemList == null) {
                postTagItemList = new ArrayList<>();
            }
            PostTagItem postTagItem = new PostTagItem(temp, 1);
            postTagItemList.add(postTagItem);
        }
    }

    /**
     * Same loop as the PostVideo constructor, plus type-4 entries, which set videoUrl either from
     * a URL resource or from parsed file data; with several type-4 entries the last one that
     * resolves wins.
     */
    private void applyPost(Post item) {
        StringBuilder share = new StringBuilder();
        List<PostData> list = item.getPostDataList();
        if (ArrayUtils.isNotEmpty(list)) {
            for (PostData postData : list) {
                if (postData == null) {
                    continue;
                }
                int type = V.ti(postData.getType(), -1);
                if (type == 5) {
                    addPostTag(postData);
                } else if (type == 0) {
                    if (postData.getData() != null) {
                        share.append(postData.getData());
                    }
                    addContent(postData);
                } else if (type == 4) {
                    String dataStr = postData.getData();
                    if (!TextUtils.isEmpty(dataStr)) {
                        if (FileItem.isUrlRes(dataStr)) {
                            videoUrl = dataStr;
                        } else {
                            FileData fileData = FileDataUtils.createFileData(dataStr);
                            if (fileData != null) {
                                String[] urls = DWImageUrlUtil.getFileUrl(fileData);
                                if (urls != null) {
                                    videoUrl = urls[0];
                                }
                            }

                        }
                    }
                }
            }
        }


        StringBuilder sb = new StringBuilder();
        if (contents != null) {
            for (String temp : contents) {
                if (!TextUtils.isEmpty(temp)) {
                    sb.append(temp);
                }
            }
        }
        content = sb.toString().trim();
        shareContent = share.toString().trim();
    }


    /**
     * Refreshes this item from a newer Post without rebuilding it. uid, avatar, displayName and
     * relation pass their current values as the second argument. Unlike the constructor, it also
     * sets babyBirthday, localState and fileDataStr.
     */
    public void update(Post item, CommunityUserCacheHelper userCacheHelper) {
        if (item == null) {
            return;
        }
        cid = V.tl(item.getCid(), 0L);
        pid = V.tl(item.getId(), 0L);
        uid = V.tl(item.getUid(), uid);

        commentNum = V.ti(item.getCommentNum());
        replyNum = V.ti(item.getReplyNum());
        likeNum = V.ti(item.getLikeNum());
        liked = V.tb(item.getLiked());

        babyType = V.ti(item.getBabyType());
        babyBirthday = item.getBabyBirthday();
        shareUrl = item.getShareUrl();
        innerUrl = item.getInnerUrl();
        localState = V.ti(item.getLocal(), 0);
        createDate = item.getCreateTime();
        adTrackApiListV2 = item.getTrackApiList();


        User user = null;
        if (userCacheHelper != null) {
            user = userCacheHelper.getUserInCache(uid);
        }
        if (user != null) {
            avatar = V.getText(user.getAvatar(), avatar);
            displayName = V.getText(user.getDisplayName(), displayName);
            relation = V.ti(user.getRelation(), relation);
            userDesc = user.getUserDesc();
        }
        // A new avatarItem replaces the previous one each time an avatar is present.
        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(avatar);
        }

        logTrackInfoV2 = item.getLogTrackInfo();

        // Emptying both lists is needed because addPostTag and addContent only append. Without it,
        // a second update would repeat the earlier tags and text.
        ArrayUtils.clear(this.postTagItemList);
        ArrayUtils.clear(this.contents);
        StringBuilder share = new StringBuilder();
        List<PostData> list = item.getPostDataList();
        if (ArrayUtils.isNotEmpty(list)) {
            for (PostData postData : list) {
                if (postData == null) {
                    continue;
                }
                int type = V.ti(postData.getType(), -1);
                if (type == 5) {
                    addPostTag(postData);
                } else if (type == 0) {
                    if (postData.getData() != null) {
                        share.append(postData.getData());
                    }
                    addContent(postData);
                } else if (type == 4) {
                    // videoUrl changes only when a type-4 entry resolves, so a post with no such
                    // entry keeps the earlier videoUrl.
                    String dataStr = postData.getData();
                    if (!TextUtils.isEmpty(dataStr)) {
                        if (FileItem.isUrlRes(dataStr)) {
                            videoUrl = dataStr;
                        } else {
                            FileData fileData = FileDataUtils.createFileData(dataStr);
                            if (fileData != null) {
                                String[] urls = DWImageUrlUtil.getFileUrl(fileData);
                                if (urls != null) {
                                    videoUrl = urls[0];
                                }
                            }

                        }
                        // Keeps the raw type-4 string, and null for an empty one; the last type-4
                        // entry decides its final value.
                        fileDataStr = dataStr;
                    } else {
                        fileDataStr = null;
                    }
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        if (contents != null) {
            for (String temp : contents) {
                if (!TextUtils.isEmpty(temp)) {
                    sb.append(temp);
                }
            }
        }
        content = sb.toString().trim();

        shareContent = share.toString().trim();
    }
}
