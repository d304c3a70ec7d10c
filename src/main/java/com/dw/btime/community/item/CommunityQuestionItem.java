/*
 * Builds a community feed row for one question and its answer. It copies the ids, title, answer
 * text and URL from the record. It fills the answerer's name, level, gender and avatar only when
 * the answerer's uid is set and that user is already in the supplied user cache. At most one
 * picture, the first non-empty one, is queued as an image request.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.dto.community.QuestionAnswerSimple;
import com.dw.btime.dto.community.User;

import java.util.ArrayList;
import java.util.List;

public class CommunityQuestionItem extends BaseItem {
    public long qid;
    public long answerUid;
    public long aid;
    public String qbb6Url;
    public String questionTitle;
    public String answererName;
    public long level;
    public String answererGender;
    public String answerContent;

    public CommunityQuestionItem(int type, QuestionAnswerSimple questionAnswer, CommunityUserCacheHelper userCache) {
        super(type);
        if (questionAnswer != null) {
            logTrackInfoV2 = questionAnswer.getLogTrackInfo();
            questionTitle = questionAnswer.getTitle();
            answerContent = questionAnswer.getContent();
            // A missing aid or qid becomes 0, so readers cannot tell a missing id from id 0.
            aid = questionAnswer.getAid() != null ? questionAnswer.getAid() : 0;
            qid = questionAnswer.getQid() != null ? questionAnswer.getQid() : 0;
            qbb6Url = questionAnswer.getUrl();

            if (questionAnswer.getAnswerUid() != null) {
                answerUid = questionAnswer.getAnswerUid();
                // The answerer is not fetched here, only read from the cache. On a cache miss (or
                // a null cache), the name and gender stay null and level stays 0.
                User user = null;
                if (userCache != null) {
                    user = userCache.getUserInCache(answerUid);
                }
                if (user != null) {
                    answererName = user.getDisplayName();
                    // A cached user without a level gets -1, unlike the 0 left by a cache miss.
                    level = user.getLevel() != null ? user.getLevel() : -1;
                    String avatarUrl = user.getAvatar();
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        // The avatar is a separate square image request at index 0, kept apart
                        // from fileItemList.
                        avatarItem = new FileItem(itemType, 0, 2, key);
                        avatarItem.isAvatar = true;
                        avatarItem.isSquare = true;
                        avatarItem.setData(avatarUrl);
                    }
                    answererGender = user.getGender();
                }
            }

            List<String> pics = questionAnswer.getPictures();
            if (pics != null) {
                for (String url : pics) {
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    FileItem fileItem = new FileItem(itemType, 0, key);
                    fileItem.setData(url);
                    fileItemList.add(fileItem);
                    // Stops after the first usable picture. For ["", "p1", "p2"], only p1 is
                    // queued, at index 0.
                    break;
                }
            }
        }
    }
}
