/*
 * Turns a CommunityQuestion into a display item holding its title, ids, counts, baby info and at
 * most one answer. The answer comes from the first entry of the question's answer list: its JSON
 * is parsed into a CommunityAnswer and wrapped in a CommunityIdeaAnswerItem. In list mode the
 * constructor also fills in the questioner's profile and avatar from the user cache. update
 * refreshes the same fields, reusing the answer item when the answer id is unchanged.
 * getAllFileList merges the avatar with the answer's files, and removeAnswer drops all answer
 * state.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.idea.CommunityAnswer;
import com.dw.btime.dto.community.idea.CommunityQuestion;
import com.dw.btime.dto.idea.ContentData;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.Date;
import java.util.List;

public class CommunityIdeaQuestionItem extends BaseItem {
    public CommunityQuestion mQuestion;
    public String title;
    public String questionerDesc;
    public String gender;
    public Date mCreateTime;
    public Date mUserBabyBirthday;
    public int mUserBabyType;
    public long answerNum;
    public int answerLocalStatus;
    public String mAnswer;
    public Date mBabyBirthday;
    public int mBabyType;
    public long aid;
    public long qid;
    public long qUid;
    public String userName;
    public boolean needAskButton = false;
    public boolean needShowAnswerContent = true;
    public boolean needAnswer;
    /**
     * Set once from the constructor's inList flag and read again by update, so whether profile
     * data is loaded stays fixed for this item.
     */
    private boolean needUserInfo;
    public boolean needBottomLine = false;
    public CommunityIdeaAnswerItem answerItem;
    public long userLevel = 0;
    public boolean isInited = false;
    public boolean canFullText = false;
    /** Height of one line of the answer text, to count its lines; 0 until measured. */
    public int singleLineHeight;

    /**
     * Passes inList as false, so the questioner's name, gender, level and avatar are never loaded.
     */
    public CommunityIdeaQuestionItem(int service, CommunityQuestion item, CommunityUserCacheHelper cacheHelper) {
        this(service, item, cacheHelper, false);
    }

    public CommunityIdeaQuestionItem(int service, CommunityQuestion item, CommunityUserCacheHelper cacheHelper, boolean inList) {
        super(service);
        mQuestion = item;
        needUserInfo = inList;
        if (item != null) {
            mCreateTime = item.getCreateTime();
            logTrackInfoV2 = item.getLogTrackInfo();
            // A null title is stored as an empty string.
            title = item.getTitle() == null ? "" : item.getTitle();
            qid = V.tl(item.getQid());
            answerNum = V.ti(item.getAnswerNum());
            needAnswer = V.ti(item.getNeedAnswer(), 1) == 0;
            // Only the first answer-list entry is used; any later entries are ignored.
            if (item.getAnswerList() != null) {
                int size = item.getAnswerList().size();
                if (size > 0) {
                    ContentData contentData = item.getAnswerList().get(0);
                    if (contentData.getData() != null) {
                        // The entry's data is a JSON string. If it does not convert to an answer,
                        // mAnswer, answerItem, aid and answerLocalStatus keep their defaults.
                        CommunityAnswer comContentAnswer = GsonUtil.convertJsonToObj(contentData.getData(), CommunityAnswer.class);
                        if (comContentAnswer != null) {
                            // mAnswer keeps the raw JSON text, not the parsed object.
                            mAnswer = contentData.getData();
                            answerItem = new CommunityIdeaAnswerItem(service, comContentAnswer, cacheHelper);
                            aid = answerItem.aid;
                            // A missing local value counts as 0.
                            answerLocalStatus = comContentAnswer.getLocal() == null ? 0 : comContentAnswer.getLocal().intValue();
                        }
                    }
                }
            }
            mBabyBirthday = item.getBabyBirthday();
            mBabyType = V.ti(item.getBabyType());
            // Profile data is read only in list mode with a non-null uid; otherwise qUid stays 0
            // and the profile fields stay null.
            if (inList && item.getUid() != null) {
                qUid = item.getUid();
                User u = null;
                // A null helper or a cache miss leaves the profile fields unset.
                if (cacheHelper != null) {
                    u = cacheHelper.getUserInCache(qUid);
                }
                if (u != null) {
                    userName = u.getDisplayName();
                    gender = u.getGender();
                    questionerDesc = u.getUserDesc();
                    userLevel = V.tl(u.getLevel());

                    mUserBabyBirthday = u.getBabyBirth();
                    mUserBabyType = V.ti(u.getBabyType());
                    String url = u.getAvatar();
                    // The avatar FileItem shares this item's key and is flagged as an avatar so
                    // callers can tell it apart from the answer's files.
                    if (url != null && !TextUtils.isEmpty(url)) {
                        avatarItem = new FileItem(service, 170, 2, key);
                        avatarItem.setData(url);
                        avatarItem.isAvatar = true;
                    }
                }
            }
        }
    }

    /**
     * Unlike the constructor, this does not touch mCreateTime, answerNum or needAnswer, and it
     * builds items with itemType rather than a service argument.
     */
    public void update(CommunityQuestion item, CommunityUserCacheHelper cacheHelper) {
        mQuestion = item;
        if (item != null) {
            logTrackInfoV2 = item.getLogTrackInfo();
            if (item.getTitle() != null) {
                title = item.getTitle();
            } else {
                title = "";
            }
            qid = V.tl(item.getQid());
            mBabyBirthday = item.getBabyBirthday();
            mBabyType = V.ti(item.getBabyType(), mBabyType);
            if (ArrayUtils.isNotEmpty(item.getAnswerList())) {
                List<ContentData> contentDataList = item.getAnswerList();
                ContentData contentData = contentDataList.get(0);
                if (contentData.getData() != null) {
                    CommunityAnswer comContentAnswer = GsonUtil.convertJsonToObj(contentData.getData(), CommunityAnswer.class);
                    if (comContentAnswer != null) {
                        // If the new answer has the same aid as the current one, the existing
                        // answer item is updated in place. A different or missing aid replaces it.
                        if (answerItem != null && comContentAnswer.getAid() != null && comContentAnswer.getAid().equals(answerItem.aid)) {
                            answerItem.update(itemType, comContentAnswer, cacheHelper);
                        } else {
                            answerItem = new CommunityIdeaAnswerItem(itemType, comContentAnswer, cacheHelper);
                        }
                        mAnswer = contentData.getData();
                        aid = answerItem.aid;
                        answerLocalStatus = comContentAnswer.getLocal() == null ? 0 : comContentAnswer.getLocal().intValue();
                    }
                }
            } else {
                aid = 0;
                answerItem = null;
            }
            // The avatar is dropped first, so it survives only if the cached user still has a
            // non-empty avatar URL. On a cache miss, name, gender and description keep their
            // previous values.
            avatarItem = null;
            User u = null;
            if (needUserInfo && item.getUid() != null) {
                qUid = item.getUid();
                if (cacheHelper != null) {
                    u = cacheHelper.getUserInCache(qUid);
                }
                if (u != null) {
                    userName = u.getDisplayName();
                    gender = u.getGender();
                    questionerDesc = u.getUserDesc();
                    userLevel = V.tl(u.getLevel(), userLevel);

                    mUserBabyBirthday = u.getBabyBirth();
                    mUserBabyType = V.ti(u.getBabyType(), mUserBabyType);
                    String url = u.getAvatar();
                    if (url != null && !TextUtils.isEmpty(url)) {
                        avatarItem = new FileItem(itemType, 170, 2, key);
                        avatarItem.setData(url);
                        avatarItem.isAvatar = true;
                    }
                }
            }
        }
    }

    /**
     * With an answer, the result is the list the answer item returns, with the avatar inserted at
     * index 0 when both exist. Without an answer, the base class list is returned and the avatar
     * is not added.
     */
    @Override
    public List<FileItem> getAllFileList() {
        if (answerItem != null) {
            List<FileItem> fileItemList = answerItem.getAllFileList();
            if (fileItemList != null) {
                if (avatarItem != null) {
                    fileItemList.add(0, avatarItem);
                }
            }
            return fileItemList;
        }
        return super.getAllFileList();
    }

    /**
     * Resets the item to an unanswered question: the answer content is hidden and needAnswer is
     * set, and the avatar is cleared as well.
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
