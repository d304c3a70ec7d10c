/*
 * Builds a list item for one question-and-answer search result from a LibIdeaSearchItem, copying
 * its id, question, answer, replier, link and tracking info. Empty strings and a null id leave the
 * fields at their defaults (null or 0). Media become file items in the base item's file list. A
 * video takes precedence: it adds a single file item flagged as video that carries the cover.
 * Answer pictures are read only when there is no video.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.VideoModule;
import com.dw.btime.dto.news.LibIdeaSearchItem;

import java.util.ArrayList;

public class TreasuryQuestionAnswerItem extends BaseItem {
    public boolean first;
    public boolean last;
    public long qid;
    public String secret;
    public String title;
    public String answer;
    public String replier;
    public String url;

    public TreasuryQuestionAnswerItem(LibIdeaSearchItem item, int itemType) {
        super(itemType);
        if (item != null) {
            logTrackInfoV2 = item.getLogTrackInfo();
            if (item.getQid() != null) {
                qid = item.getQid();
            }
            if (!TextUtils.isEmpty(item.getSecret())) {
                secret = item.getSecret();
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                title = item.getTitle();
            }
            if (!TextUtils.isEmpty(item.getAnswer())) {
                answer = item.getAnswer();
            }
            if (!TextUtils.isEmpty(item.getReplier())) {
                replier = item.getReplier();
            }
            if (!TextUtils.isEmpty(item.getUrl())) {
                url = item.getUrl();
            }

            if (item.getVideo() != null) {
                VideoModule videoModule = item.getVideo();
                // key is not assigned in this constructor, so the video file item takes whatever
                // key the base item already holds.
                FileItem fileItem = new FileItem(0, 0, 2, key);
                if (!TextUtils.isEmpty(videoModule.getVideoCover())) {
                    fileItem.setData(videoModule.getVideoCover());
                }
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItem.isVideo = true;
                fileItemList.add(fileItem);
            } else if (item.getAnswerPic() != null && !item.getAnswerPic().isEmpty()) {
                for (String pic : item.getAnswerPic()) {
                    addFileItem(pic, this, 2);
                }
            }
        }
    }
}
