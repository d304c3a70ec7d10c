/*
 * Builds a question row model from a Question. Title, ids, answer count and baby info are copied,
 * and the first entry of the question's answer list, whose data is an Answer serialized as JSON,
 * is decoded into a nested IdeaAnswerItem. The question adopts that answer's aid and ad tracking
 * list. getAllFileList exposes the nested answer's images, and removeAnswer drops the nested
 * answer to return the row to an unanswered state.
 */
package com.dw.btime.idea.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.idea.helper.IdeaUserCacheHelper;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.Date;
import java.util.List;

/**
 * 问题
 */
public class IdeaQuestionItem extends BaseItem {
    public Date mCreateTime;
    public boolean needAskButton = false;
    public boolean needShowAnswerContent = true;
    public String userName;
    public String gender;
    public long qUid;
    public long qid;
    public String title;
    public String mAnswer;
    public long answerNum;
    public Question mQuestion;
    public IdeaAnswerItem answerItem;
    public boolean needAnswer;
    public boolean needBottomLine = false;

    public boolean isInited = false;
    public int singleLineHeight;
    public Date mBabyBirthday;
    public int mBabyType;
    public long aid;
    public boolean canFullText = false;
    public int answerLocalStatus;

    public IdeaQuestionItem(int type, Question question, IdeaUserCacheHelper ideaUserCacheHelper) {
        super(type);
        mQuestion = question;
        if (question != null) {
            mCreateTime = question.getCreateTime();
            this.logTrackInfoV2 = question.getLogTrackInfo();
            // A null title becomes an empty string.
            title = question.getTitle() == null ? "" : question.getTitle();
            qid = V.tl(question.getQid());
            answerNum = V.ti(question.getAnswerNum());
            needAnswer = V.ti(question.getNeedAnswer(), 1) == 0;
            // Only the first answer entry is used; when its data is null or decoding returns null,
            // answerItem, mAnswer and aid stay unset.
            if (ArrayUtils.isNotEmpty(question.getAnswerList())) {
                ContentData data = question.getAnswerList().get(0);
                if (data.getData() != null) {
                    Answer tmpAnsw = GsonUtil.convertJsonToObj(data.getData(), Answer.class);
                    if (tmpAnsw != null) {
                        // mAnswer keeps the raw JSON of the answer, not its decoded text.
                        mAnswer = data.getData();
                        answerItem = new IdeaAnswerItem(type, tmpAnsw, ideaUserCacheHelper);
                        this.adTrackApiListV2 = answerItem.adTrackApiListV2;
                        aid = answerItem.aid;
                        answerLocalStatus = V.ti(tmpAnsw.getLocal());
                    }
                }
            }
            mBabyBirthday = question.getBabyBirthday();
            mBabyType = V.ti(question.getBabyType());
        }
    }

    /**
     * 获取所有FileItem
     *
     * @return 返回所有图片
     */
    @Override
    public List<FileItem> getAllFileList() {
        // With a nested answer, the result is that answer's file list with this item's avatarItem
        // inserted at index 0 when it is set; without one, the inherited behaviour applies.
        if (answerItem != null) {
            List<FileItem> tmpList = answerItem.getAllFileList();
            if (tmpList != null && avatarItem != null) {
                tmpList.add(0, avatarItem);
            }
            return tmpList;
        }
        return super.getAllFileList();
    }

    /**
     * Resets every answer-related field together so the item reads as unanswered: no nested
     * answer, aid 0, needAnswer true, answer content hidden and avatar cleared.
     */
    public void removeAnswer() {
        answerItem = null;
        needShowAnswerContent = false;
        aid = 0;
        needAnswer = true;
        mAnswer = null;
        avatarItem = null;
    }
}
