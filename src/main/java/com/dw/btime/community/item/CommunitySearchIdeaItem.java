/*
 * Builds a search result row for an idea (a question with an answer). It copies the text fields
 * only when they are non-empty. A video in the record wins: its cover becomes the single image
 * request, marked as video, and the constructor returns before looking at the answer pictures.
 * Without a video, each answer picture is passed to the inherited addFileItem.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.VideoModule;
import com.dw.btime.dto.community.IdeaSearchItem;

import java.util.ArrayList;
import java.util.List;

public class CommunitySearchIdeaItem extends BaseItem {
    public long qid;
    public String title;
    public String answer;
    public String url;
    public String replier;
    public boolean first;
    public boolean last;
    public String secret;

    public CommunitySearchIdeaItem(IdeaSearchItem ideaSearchItem, int type) {
        super(type);
        if (ideaSearchItem != null) {
            logTrackInfoV2 = ideaSearchItem.getLogTrackInfo();
            if (ideaSearchItem.getQid() != null) {
                qid = ideaSearchItem.getQid();
            }
            // Empty strings are not copied, so title, answer, replier and url stay null instead of
            // "".
            if (!TextUtils.isEmpty(ideaSearchItem.getTitle())) {
                title = ideaSearchItem.getTitle();
            }
            if (!TextUtils.isEmpty(ideaSearchItem.getAnswer())) {
                answer = ideaSearchItem.getAnswer();
            }
            if (!TextUtils.isEmpty(ideaSearchItem.getReplier())) {
                replier = ideaSearchItem.getReplier();
            }
            if (!TextUtils.isEmpty(ideaSearchItem.getUrl())) {
                url = ideaSearchItem.getUrl();
            }

            if (ideaSearchItem.getVideo() != null) {
                VideoModule videoDetail = ideaSearchItem.getVideo();
                // This item is created with type 0, not the row's itemType.
                FileItem fileItem = new FileItem(0, 0, 2, key);
                // An empty cover still leaves a FileItem in the list, just with no data set.
                if (!TextUtils.isEmpty(videoDetail.getVideoCover()))
                    fileItem.setData(videoDetail.getVideoCover());

                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItem.isVideo = true;
                fileItemList.add(fileItem);
                // Returning here means answer pictures are never added for a result that has a
                // video.
                return;
            }

            if (ideaSearchItem.getAnswerPic() != null && !ideaSearchItem.getAnswerPic().isEmpty()) {
                List<String> pics = ideaSearchItem.getAnswerPic();
                for (String pic : pics) {
                    addFileItem(pic, this, 2);
                }
            }
        }
    }
}
