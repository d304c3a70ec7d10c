/*
 * Turns a CommunityArticle into a list item holding its url, title, id and news flag, and its
 * tracking data. A non-empty picture becomes a FileItem appended to fileItemList. isNeedLine is
 * set only through setNeedLine.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.CommunityArticle;
import com.dw.core.utils.V;

import java.util.ArrayList;

public class CommunityArticleItem extends BaseItem {
    public String url;
    public String title;
    public String picture;
    public boolean news;
    public long aid;
    public boolean isNeedLine;

    public CommunityArticleItem(int type, CommunityArticle article) {
        super(type);
        // A null article leaves every field at its default, with no picture file.
        if (article != null) {
            url = article.getUrl();
            news = article.getNews();
            aid = V.tl(article.getAid());
            title = article.getTitle();
            adTrackApiListV2 = article.getTrackApiList();
            picture = article.getPicture();
            if (!TextUtils.isEmpty(picture)) {
                FileItem fileItem = new FileItem(type, 0, 2, key);
                fileItem.isAvatar = true;
                fileItem.setData(picture);
                // fileItemList is created only when the base item left it null, and the picture is
                // appended to it.
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
            logTrackInfoV2 = article.getLogTrackInfo();
        }

    }

    public void setNeedLine(boolean isNeedLine) {
        this.isNeedLine = isNeedLine;
    }
}
