/*
 * Wraps one PregnantQuestion as a list item, copying its title, ids and counts. When the question
 * carries answers, the first answer is parsed from JSON into a PgntAnswerItem. getAllFileList
 * returns that answer's files with the avatar placed first. removeAnswer resets the answer state
 * so the item shows the question as unanswered again.
 */
package com.dw.btime.pregnant.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.pregnant.PregnantQuestion;
import com.dw.btime.pregnant.helper.PgntUserCacheHelper;

import java.util.Date;
import java.util.List;

public class PregQuestionItem extends BaseItem {
    public long aid;
    public String userName;
    public String gender;
    public String moreUrl;
    public long qUid;

    //content
    public Date mCreateTime;
    public String title;
    public long qid;
    public long answerNum;
    public boolean needAnswer;
    public String mAnswer;
    public int answerLocalStatus;
    public PgntAnswerItem answerItem;

    //question content
    public PregnantQuestion mQuestion;
    public String questionerDesc;
    public boolean needAskButton = false;

    //more button
    public boolean needloadMoreButton = false;

    //answer content
    public Date mUserBabyBirthday;
    public int mUserBabyType;
    public boolean needShowAnswerContent = true;

    //answer new
    public boolean needBottomLine = false;
    public int singleLineHeight;

    public Date mBabyBirthday;
    public int mBabyType;


    //progress param
    public long userLevel = 0;
    public boolean isInited = false;
    public boolean canFullText = false;

    public String cardLogTrack;

    public PregQuestionItem(int type, PregnantQuestion question, PgntUserCacheHelper cacheHelper) {
        super(type);
        this.mQuestion = question;
        if (mQuestion != null) {
            mCreateTime = question.getCreateTime();
            logTrackInfoV2 = question.getLogTrackInfo();
            title = question.getTitle() == null ? "" : question.getTitle();
            qid = question.getQid() == null ? 0 : question.getQid();
            answerNum = question.getAnswerNum() == null ? 0 : question.getAnswerNum();
            // needAnswer is true only when the server value is exactly 0; a null value or any
            // other number gives false.
            needAnswer = question.getNeedAnswer() == null ? false : question.getNeedAnswer() == 0;
            List<ContentData> list = question.getAnswerList();
            // Only the first entry of the answer list is read; any later entries are ignored.
            if (list != null && !list.isEmpty()) {
                ContentData data = list.get(0);
                if (data.getData() != null) {
                    Answer answer = null;
                    // A payload that fails to parse is caught and logged, which leaves answer
                    // null, so the item is built without an answer instead of failing.
                    try {
                        answer = GsonUtil.createGson().fromJson(data.getData(), Answer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (answer != null) {
                        // The raw JSON string is kept next to the parsed item, and aid is taken
                        // from the answer item rather than from the question.
                        mAnswer = data.getData();
                        answerItem = new PgntAnswerItem(type, answer, cacheHelper);
                        aid = answerItem.aid;
                        answerLocalStatus = answer.getLocal() == null ? 0 : answer.getLocal();
                    }
                }
            }

            mBabyBirthday = question.getBabyBirthday();
            // mBabyType keeps its default of 0 when the question has no baby type.
            if (question.getBabyType() != null){
                mBabyType = question.getBabyType();
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // With an answer present, the answer item's list is returned with avatarItem inserted at
        // index 0, so the avatar comes first. If avatarItem is null, the list is returned
        // unchanged. Without an answer, the base class list is used.
        if (answerItem != null) {
            List<FileItem> fileItems = answerItem.getAllFileList();
            if (fileItems != null && avatarItem != null) {
                fileItems.add(0, avatarItem);
            }
            return fileItems;
        }
        return super.getAllFileList();
    }

    /**
     * needAnswer goes back to true and the answer content is hidden. answerItem and avatarItem
     * become null, so getAllFileList falls back to the base class list. answerNum and
     * answerLocalStatus keep their old values.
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
