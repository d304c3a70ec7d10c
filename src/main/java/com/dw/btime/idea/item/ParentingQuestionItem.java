/*
 * Builds one list row for a parenting question from a ParentingQuestion, copying its title, id,
 * answer count and baby info, and, when asked, the asker's profile from a ParentUserCacheHelper.
 * Only the first entry of the answer list is read. Its data is parsed as JSON into an Answer and
 * wrapped in a NewParentAnswerItem, whose aid is copied here. update rereads a newer question into
 * the same object and reuses the answer item when the aid matches. removeAnswer clears the answer
 * state, and getAllFileList returns the answer's files with the asker's avatar placed first.
 */
package com.dw.btime.idea.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.parenting.ParentingQuestion;
import com.dw.btime.dto.parenting.ParentingUser;
import com.dw.btime.parent.helper.ParentUserCacheHelper;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.Date;
import java.util.List;

public class ParentingQuestionItem extends BaseItem {
    /**
     * Stored as given and may be null; when it is null, the constructor and update leave every
     * derived field as it was.
     */
    public ParentingQuestion mQuestion;
    /**
     * Fixed at construction and checked again by update, so a row built with false never gets the
     * asker's name, level or avatar.
     */
    private boolean needLoadUser;
    public boolean needBottomLine = false;
    public boolean needAnswer;
    public long qUid;
    public long qid;
    public String title;
    public long answerNum;
    public boolean needAskButton = false;
    public boolean needloadMoreButton = false; //添加查看更多回答按钮
    public String userName;
    public String gender;
    public String questionerDesc;
    public int mBabyType;
    public Date mBabyBirthday;
    public Date mUserBabyBirthday;
    public int mUserBabyType;

    public long userLevel = 0;
    //回答
    public String mAnswer;
    /**
     * Set together with mAnswer, and only after the first answer's JSON parses; cleared by
     * removeAnswer, or by update when the answer list is empty.
     */
    public NewParentAnswerItem answerItem;
    public long aid;
    public int singleLineHeight; //单行信息的高度
    /**
     * Copied from the answer's local flag, with 0 when the flag is absent.
     */
    public int answerLocalStatus;
    public boolean needShowAnswerContent = true;
    public boolean isInited = false;
    public Date mCreateTime;
    public boolean canFullText = false;

    public ParentingQuestionItem(int type, ParentingQuestion question, boolean needLoadUser, ParentUserCacheHelper helper) {
        super(type);
        mQuestion = question;
        this.needLoadUser = needLoadUser;
        if (question != null) {
            mCreateTime = question.getCreateTime();
            logTrackInfoV2 = question.getLogTrackInfo();
            // A null title becomes an empty string, so readers of title never see null.
            title = question.getTitle() == null ? "" : question.getTitle();
            qid = question.getQid() == null ? 0 : question.getQid();
            answerNum = question.getAnswerNum() != null ? question.getAnswerNum() : 0;
            if (question.getNeedAnswer() != null) {
                // needAnswer is true only when the server value is exactly 0, so a value of 1
                // gives false; a missing value leaves the field at false.
                needAnswer = question.getNeedAnswer() == 0;
            }

            // Only the first ContentData of the answer list is used; later entries are ignored.
            if (ArrayUtils.isNotEmpty(question.getAnswerList())) {
                //回答
                ContentData contentData = question.getAnswerList().get(0);
                if (contentData.getData() != null) {
                    Answer pickAnswer = null;
                    // A parse failure is printed and swallowed, which leaves pickAnswer null, so
                    // none of the answer fields below are set.
                    try {
                        pickAnswer = GsonUtil.createGson().fromJson(contentData.getData(), Answer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (pickAnswer != null) {
                        // The raw JSON is kept only after it parsed, so mAnswer and answerItem are
                        // either both set or both left unset.
                        mAnswer = contentData.getData();
                        answerItem = new NewParentAnswerItem(type, pickAnswer, helper);
                        aid = answerItem.aid;
                        answerLocalStatus = pickAnswer.getLocal() != null ? pickAnswer.getLocal() : 0;
                    }
                }
            }

            mBabyBirthday = question.getBabyBirthday();
            if (question.getBabyType() != null) {
                mBabyType = question.getBabyType();
            }

            // The asker comes only from what helper.getUserInCache returns; a null result, a null
            // helper or a missing uid leaves name, gender, description, level and avatar
            // untouched.
            if (needLoadUser && question.getUid() != null) {
                qUid = question.getUid();
                ParentingUser user = null;
                if (helper != null){
                    user = helper.getUserInCache(qUid);
                }
                if (user != null) {
                    userName = user.getDisplayName();
                    gender = user.getGender();
                    questionerDesc = user.getUserDesc();
                    if (user.getLevel() != null) {
                        userLevel = user.getLevel();
                    }
                    mUserBabyBirthday = user.getBabyBirth();
                    if (user.getBabyType() != null) {
                        mUserBabyType = user.getBabyType();
                    }
                    String avatar = user.getAvatar();
                    // An avatar FileItem is created only for a non-empty avatar string; otherwise
                    // avatarItem keeps its previous value.
                    if (avatar != null && !TextUtils.isEmpty(avatar)) {
                        avatarItem = new FileItem(type, 170, 2, key);
                        avatarItem.setData(avatar);
                        avatarItem.isAvatar = true;
                    }
                }
            }
        }
    }

    /**
     * Refreshes the row in place from a newer question. Unlike the constructor, it does not change
     * mCreateTime, answerNum or needAnswer, and it uses the needLoadUser value fixed at
     * construction.
     */
    public void update(ParentingQuestion question, ParentUserCacheHelper helper) {
        mQuestion = question;
        if (question != null) {
            logTrackInfoV2 = question.getLogTrackInfo();
            if (question.getTitle() != null) {
                title = question.getTitle();
            } else {
                title = "";
            }
            qid = V.toLong(question.getQid());

            mBabyBirthday = question.getBabyBirthday();
            mBabyType = V.toInt(question.getBabyType(), mBabyType);

            if (ArrayUtils.isNotEmpty(question.getAnswerList())) {
                //回答
                ContentData contentData = question.getAnswerList().get(0);
                if (contentData.getData() != null) {
                    Answer pickAnswer = null;
                    try {
                        pickAnswer = GsonUtil.createGson().fromJson(contentData.getData(), Answer.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (pickAnswer != null) {
                        // The same aid means the same answer, so the existing NewParentAnswerItem
                        // is updated in place and keeps its state; any other aid, or a missing
                        // one, creates a new item.
                        if (answerItem != null && pickAnswer.getAid() != null
                                && pickAnswer.getAid().equals(answerItem.aid)) {
                            answerItem.update(itemType, pickAnswer, helper);
                        } else {
                            answerItem = new NewParentAnswerItem(itemType, pickAnswer, helper);
                        }
                        mAnswer = contentData.getData();
                        aid = answerItem.aid;
                        answerLocalStatus = pickAnswer.getLocal() != null ? pickAnswer.getLocal() : 0;
                    }
                }
            } else {
                // An empty or missing answer list drops the answer item and resets aid to 0, but
                // leaves mAnswer and answerLocalStatus as they were.
                aid = 0L;
                answerItem = null;
            }

            // Cleared first, so a missing uid, a cache miss or an empty avatar cannot leave the
            // previous question's avatar behind.
            avatarItem = null;
            if (needLoadUser && question.getUid() != null) {
                qUid = question.getUid();
                ParentingUser user = null;
                if (helper != null){
                    user = helper.getUserInCache(qUid);
                }
                if (user != null) {
                    userName = user.getDisplayName();
                    gender = user.getGender();
                    questionerDesc = user.getUserDesc();
                    if (user.getLevel() != null) {
                        userLevel = user.getLevel();
                    }
                    mUserBabyBirthday = user.getBabyBirth();
                    if (user.getBabyType() != null) {
                        mUserBabyType = user.getBabyType();
                    }
                    String avatar = user.getAvatar();
                    if (avatar != null && !TextUtils.isEmpty(avatar)) {
                        avatarItem = new FileItem(itemType, 170, 2, key);
                        avatarItem.setData(avatar);
                        avatarItem.isAvatar = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the row to an unanswered state: needAnswer becomes true and the answer content is
     * hidden. The avatar is dropped too, so getAllFileList falls back to the base list.
     */
    public void removeAnswer() {
        answerItem = null;
        needShowAnswerContent = false;
        aid = 0;
        needAnswer = true;
        mAnswer = null;
        avatarItem = null;
    }

    @Override
    public List<FileItem> getAllFileList() {
        // With an answer present, the avatar is inserted at index 0 of the list that answerItem
        // returns. For example, answer files [a, b] with an avatar give [avatar, a, b]. A null
        // list is returned as null.
        if (answerItem != null) {
            List<FileItem> imageItemList = answerItem.getAllFileList();
            if (imageItemList != null) {
                if (avatarItem != null) {
                    imageItemList.add(0, avatarItem);
                }
            }
            return imageItemList;
        }
        return super.getAllFileList();
    }
}
