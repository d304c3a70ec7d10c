/*
 * Turns a LibArticle into a list item for one library article. Its fields are copied into public
 * fields, and a non-empty picture is wrapped as a single FileItem in fileItemList under the item's
 * key. The constructor fills everything once. update refreshes an existing item in place from a
 * newer LibArticle and rebuilds the FileItem only when the picture string changes. getAllFileList
 * hands back fileItemList itself, which stays null while no picture has been set.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.news.LibArticle;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasuryArticleItem extends BaseItem{

    /**
     * Not set by this class.
     */
    public boolean first; // 是否是第一个item
    public boolean last; // 是否是最后一个item
    public boolean isBottomDividerHidden; // 底部分割线是否隐藏

    /**
     * Only the name of the first category is kept; a null or empty category list leaves it
     * unchanged.
     */
    public String articleCategory; // 文章的类别名称

    public String constant;

    // ---原DTO数据---
    public int artId;
    public int artType;
    public int status;
    public String title; //标题
    public String des; //描述
    public Date publishTime; //发布时间
    public String picture;
    public String url; //文章的跳转链接
    public String shareUrl; //文章的分享链接
    public int startMonth; //适用开始月份
    public int endMonth; //适用结束月份
    public int likeNum; //点赞数量
    public boolean liked; //是否已经点过赞
    public int commentNum; // 评论数量
    public String secret;
    public int showTag;
    public String keywords;
    // ---原DTO数据---

    public TreasuryArticleItem(LibArticle article, int itemType) {
        super(itemType);
        // With a null article every field keeps its default and fileItemList stays null.
        if (article != null) {
            adTrackApiListV2 = article.getTrackApiList();
            if (article.getCategories() != null && !article.getCategories().isEmpty()) {
                articleCategory = article.getCategories().get(0).getName();
            }

            keywords = article.getKeywords();
            constant = article.getConstant();
            logTrackInfoV2 = article.getLogTrackInfo();
            artId = V.ti(article.getId());
            // The key is derived from artId, so artId has to be filled first; the picture FileItem
            // below is created with this key.
            key = createKey(artId);
            artType = V.ti(article.getType());
            status = V.ti(article.getStatus());
            title = article.getTitle();
            des = article.getDes();
            publishTime = article.getPublishTime();

            picture = article.getPicture();
            // A null or empty picture creates no FileItem, so the file list stays null.
            if (!TextUtils.isEmpty(picture)) {
                FileItem item = new FileItem(this.itemType, 0, key);
                item.setData(picture);
                if (fileItemList == null)
                    fileItemList = new ArrayList<>();
                fileItemList.add(item);
            }
            url = article.getUrl();
            shareUrl = article.getShareUrl();
            startMonth = V.ti(article.getStartMonth());
            endMonth = V.ti(article.getEndMonth());
            likeNum = V.ti(article.getLikeNum());
            liked = V.tb(article.getLiked());
            commentNum = V.ti(article.getCommentNum());
            secret = article.getSecret();
            showTag = V.ti(article.getShowTag());
        }
    }

    public void update(LibArticle article) {
        // A null article leaves the item exactly as it was.
        if (article == null) return;
        adTrackApiListV2 = article.getTrackApiList();
        logTrackInfoV2 = article.getLogTrackInfo();

        if (article.getCategories() != null && !article.getCategories().isEmpty()) {
            articleCategory = article.getCategories().get(0).getName();
        }

        artId = V.ti(article.getId(), artId);
        artType = V.ti(article.getType(), artType);
        status = V.ti(article.getStatus(), status);
        // title and des are overwritten unconditionally, so a null from the new article clears
        // them; publishTime below is kept instead when the new one is null.
        title = article.getTitle();
        des = article.getDes();
        if (article.getPublishTime() != null) {
            publishTime = article.getPublishTime();
        }

        // An empty new picture keeps the old picture and its FileItem, and an identical picture
        // string skips the rebuild, so the existing FileItem instance survives.
        if (!TextUtils.isEmpty(article.getPicture())) {
            if (TextUtils.equals(picture, article.getPicture())) {
                // Not to update picture if the url the same
            } else {
                picture = article.getPicture();
                FileItem item;
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                } else {
                    // Clearing rather than appending keeps the list at exactly one cover entry.
                    fileItemList.clear();
                }
                item = new FileItem(itemType, 0, key);
                item.setData(picture);
                fileItemList.add(item);
            }

        }

        // url, shareUrl and secret are replaced as given, null included.
        url = article.getUrl();
        shareUrl = article.getShareUrl();
        startMonth = V.ti(article.getStartMonth(),
                startMonth);
        endMonth = V.ti(article.getEndMonth(), endMonth);

        likeNum = V.ti(article.getLikeNum(), likeNum);
        liked = V.tb(article.getLiked(), liked);
        commentNum = V.ti(article.getCommentNum(), commentNum);
        secret = article.getSecret();
        showTag = V.ti(article.getShowTag(), showTag);

    }

    /**
     * Returns the live list, not a copy; it is null when no picture was ever set.
     */
    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }
}
