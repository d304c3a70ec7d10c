/*
 * Turns one task comment from the server into a list row model. The constructor copies like,
 * status and time fields, then takes the author's name, gender, level and avatar from the user
 * cache. It sorts the content blocks into media FileItems and text pieces, joins the text and
 * turns it into a smiley-span CharSequence. It also checks whether that text is longer than three
 * lines. update refreshes the same fields on an existing item, clearing the old text and media
 * first, but it does not repeat the level or full-text steps.
 */
package com.dw.btime.parent.item;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.parenting.ParentingUser;
import com.dw.btime.dto.parenting.PtInteractionTaskComment;
import com.dw.btime.parent.R;
import com.dw.btime.parent.helper.ParentUserCacheHelper;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.core.utils.V;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParentTaskCommentItem extends BaseItem{
    public long cid;
    public long uid;
    public long level;
    public List<String> contents;
    public Date createTime;
    public Date updateTime;
    public Date postBabyBirthDay;
    public boolean isVideo;
    public boolean isLiked;
    public int postBabyType;
    public int likeNum;
    public int status;
    public boolean zaning;
    public String displayName;
    public String gender;
    public String avatar;
    public int localState;
    public boolean isRetryUpload = false;
    public boolean isFullText = false;//是否展开全文
    /**
     * Set to true only in the constructor, and only after the full-text check has run on non-empty
     * text.
     */
    public boolean isInited = false;
    /**
     * Result of the three-line full-text check; update never recomputes it.
     */
    public boolean canFullText = false;
    public String shareTag;
    public CharSequence charSequence;
    public int singleLineHeight;
    public boolean showBottom = true;

    public ParentTaskCommentItem(int itemType, PtInteractionTaskComment post, Context context, ParentUserCacheHelper helper) {
        super(itemType);
        if (post != null) {
            logTrackInfoV2 = post.getLogTrackInfo();
            isLiked = V.toBool(post.getLiked(), isLiked);
            postBabyBirthDay = post.getBabyBirthday();
            postBabyType = V.toInt(post.getBabyType(), postBabyType);
            localState = V.toInt(post.getLocal(), 0);
            if (post.getCreateTime() != null) {
                createTime = post.getCreateTime();
            }

            likeNum = V.toInt(post.getLikeNum(), likeNum);
            cid = V.toLong(post.getId(), 0L);
            // The key must be set before the avatar FileItem and processPostData, because both
            // build FileItems from it.
            key = createKey(cid);
            status = V.toInt(post.getStatus(), status);
            uid = V.toLong(post.getUid(), uid);
            ParentingUser userInfo = null;
            if (helper != null){
                userInfo = helper.getUserInCache(uid);
            }
            if (userInfo != null) {
                // Only the current user's own comment falls back to the cached baby birthday, and
                // only when the comment carries none.
                if(postBabyBirthDay == null && uid == UserDataMgr.getInstance().getUID()){
                    postBabyBirthDay = userInfo.getBabyBirth();
                }
                displayName = userInfo.getDisplayName();
                gender = userInfo.getGender();
                if (userInfo.getLevel() != null) {
                    level = userInfo.getLevel();
                }
                // The avatar item is rebuilt only when the cached avatar is non-empty and differs
                // from the stored one; on a new object avatar is null, so any non-empty cached
                // avatar creates it.
                if (!TextUtils.isEmpty(userInfo.getAvatar())
                        && !TextUtils.equals(this.avatar, userInfo.getAvatar())) {
                    this.avatar = userInfo.getAvatar();
                    avatarItem = new FileItem(itemType,
                            0, 2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.setData(this.avatar);
                }
            }

            if (post.getUpdateTime() != null) {
                updateTime = post.getUpdateTime();
            }

            // Fills contents with the text pieces and fileItemList with the image and video items.
            processPostData(post.getContentDatas());

            // Joins the text pieces in order and skips empty ones, e.g. ["Hi", "", " there"] gives
            // "Hi there".
            StringBuilder contentSL = new StringBuilder();
            if (contents != null && !contents.isEmpty()) {
                for (String content : contents) {
                    if (!TextUtils.isEmpty(content)) {
                        contentSL.append(content);
                    }
                }
            }
            String postContent = contentSL.toString();
            String nowPostContent = CommunityUtils.removeMoreSpaceLine(postContent);
            // The cleaned text replaces the raw join only when it is non-empty; otherwise the raw
            // join is kept.
            if (!TextUtils.isEmpty(nowPostContent)){
                contentSL.delete(0, contentSL.length());
                contentSL.append(nowPostContent);
            }
            // Without a context, charSequence stays null, isInited stays false and canFullText
            // stays false.
            if (context != null)  {
                try {

                    charSequence = SmileyParser.getInstance().addSmileySpans(context
                            , contentSL.toString().trim()
                            ,false
                            , context.getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal)
                    );
                    // The inflated view is never attached; it only serves as the text view for the
                    // three-line check below.
                    BTClickSpanTextView view = (BTClickSpanTextView) LayoutInflater.from(context)
                            .inflate(R.layout.community_post_content, null);
                    if (view != null && !TextUtils.isEmpty(charSequence)){
                        canFullText = CommunityUtils.communityCheckFullText(context
                                , view, charSequence, shareTag, 3);
                        isInited = true;
                    }

                } catch (Resources.NotFoundException e) {
                    // If the dimension lookup throws, charSequence is never assigned, and the
                    // full-text check is skipped.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Unlike the constructor, this leaves key, level, isInited and canFullText as they were, and
     * it calls getResources on context without a null check, so context must be non-null.
     */
    public void update(PtInteractionTaskComment comment , Context context, ParentUserCacheHelper helper){
        if (comment != null) {
            postBabyBirthDay = comment.getBabyBirthday();
            if (comment.getBabyType() != null) {
                postBabyType = comment.getBabyType();
            }

            logTrackInfoV2 = comment.getLogTrackInfo();
            // zaning and isLiked are reset first, so the liked flag reflects only the new comment.
            zaning = false;
            isLiked = false;
            isLiked = V.toBool(comment.getLiked(), isLiked);
            localState = V.toInt(comment.getLocal(), 0);
            // Both lists are cleared because processPostData appends to them; without this, a
            // second update would duplicate the text and media.
            if (contents != null) {
                contents.clear();
            }
            if (fileItemList != null) {
                fileItemList.clear();
            }
            if (comment.getCreateTime() != null) {
                createTime = comment.getCreateTime();
            }

            likeNum = V.toInt(comment.getLikeNum(), likeNum);
            cid = V.toLong(comment.getId(), 0L);
            status = V.toInt(comment.getStatus(), status);
            uid = V.toLong(comment.getUid(), uid);
            ParentingUser userInfo = null;
            if (helper != null){
                userInfo = helper.getUserInCache(uid);
            }
            if (userInfo != null) {
                if(postBabyBirthDay == null && uid == UserDataMgr.getInstance().getUID()){
                    postBabyBirthDay = userInfo.getBabyBirth();
                }
                displayName = userInfo.getDisplayName();
                gender = userInfo.getGender();
                if (!TextUtils.isEmpty(userInfo.getAvatar())
                        && !TextUtils.equals(this.avatar, userInfo.getAvatar())) {
                    this.avatar = userInfo.getAvatar();
                    avatarItem = new FileItem(itemType,
                            0, 2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.setData(this.avatar);
                }
            }

            if (comment.getUpdateTime() != null) {
                updateTime = comment.getUpdateTime();
            }

            processPostData(comment.getContentDatas());

            StringBuilder contentSL = new StringBuilder();
            if (contents != null && !contents.isEmpty()) {
                for (String content : contents) {
                    if (!TextUtils.isEmpty(content)) {
                        contentSL.append(content);
                    }
                }
            }
            String postContent = contentSL.toString();
            String nowPostContent = CommunityUtils.removeMoreSpaceLine(postContent);
            if (!TextUtils.isEmpty(nowPostContent)){
                contentSL.delete(0, contentSL.length());
                contentSL.append(nowPostContent);
            }

            try {
                charSequence = SmileyParser.getInstance().addSmileySpans(context
                        , contentSL.toString().trim()
                        ,false
                        , context.getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal)
                );
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Skips blocks with a null type or empty data. Type 1 becomes an image FileItem with an
     * increasing index, type 2 a video FileItem with index 0, and any other type goes to
     * processCommonPostDataType. isVideo ends up matching the last media block seen. For example,
     * [image, text, image] gives file items with indexes 0 and 1 and one text piece.
     */
    protected void processPostData(List<ContentData> postItems) {
        if (postItems != null && !postItems.isEmpty()) {
            int imageIndex = 0;
            for (ContentData postItem : postItems) {
                if (postItem != null && postItem.getType() != null
                        && !TextUtils.isEmpty(postItem.getData())) {
                    final int type = postItem.getType();
                    if (type == 1){
                        isVideo = false;
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<>();
                        }
                        FileItem cur = new FileItem(itemType,
                                imageIndex, key);
                        // Local media keeps its raw data in gsonData rather than going through
                        // setData.
                        cur.local = IdeaUtils.isLocal(postItem);
                        cur.fitType = 2;
                        if(cur.local){
                            cur.gsonData = postItem.getData();
                        }else {
                            cur.setData(postItem.getData());
                        }
                        fileItemList.add(cur);
                        imageIndex ++;
                    }else if (type == 2){
                        isVideo = true;
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<>();
                        }
                        FileItem cur = new FileItem(itemType,
                                0, key);
                        cur.isVideo = true;
                        cur.local = IdeaUtils.isLocal(postItem);
                        cur.fitType = 2;
                        if(cur.local){
                            cur.gsonData = postItem.getData();
                        }else {
                            cur.setData(postItem.getData());
                        }
                        fileItemList.add(cur);
                    }else {
                        processCommonPostDataType(postItem);
                    }
                }
            }
        }
    }

    /**
     * Only type 0 (text) is kept, appended to contents in order; other types are dropped.
     */
    protected void processCommonPostDataType(ContentData pd) {
        if (pd != null && pd.getType() != null
                && !TextUtils.isEmpty(pd.getData())) {
            final int type = pd.getType();
            if (type == 0){
                if (contents == null) {
                    contents = new ArrayList<>();
                }
                contents.add(pd.getData());
            }
        }
    }
}
