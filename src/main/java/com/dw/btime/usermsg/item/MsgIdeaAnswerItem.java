/*
 * Builds the display model for a notification about an answer to a question, from a MsgIdeaAnswer
 * and the author profile held in MsgUserCacheHelper. The constructor and update take the same
 * steps: read the question's id, title and text, then the answer's id, time, status and baby data,
 * then look up the author in the cache for name, level, baby data and avatar, and finally split
 * the answer's content blocks into text and photo FileItems. fileItemList must exist before
 * buildAnswerContent runs; the constructor creates it when missing and update starts from a new
 * empty list. getAllFileList adds the photos to the base item's files.
 */
package com.dw.btime.usermsg.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.msg.MsgIdeaAnswer;
import com.dw.btime.dto.msg.MsgQuestion;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.idea.IdeaAnswer;
import com.dw.btime.message.helper.MsgUserCacheHelper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgIdeaAnswerItem extends BaseItem {
    public long nid;
    public long qid;
    public long aid;
    public String questionTitle = "";
    public String questionDes = "";
    public FileItem questionPhoto;
    public long answerUserId;
    /**
     * Stays -1 when the author is not in the cache or has no level.
     */
    public long answerLevel = -1;
    public int status;
    public String answerUserName;
    public String answerContent;
    public FileItem answerPhoto;
    public Date createTime;
    public Date mAnswerBabyBirthday;
    public Date mUserBabyBirthday;
    public int mUserBabyType = 0;
    public int mAnswerBabyType = 0;
    public boolean first = false;

    /**
     * With null data only nid is set and fileItemList is not created. Fields read from the cached
     * author are filled only when userCacheHelper is non-null and holds that uid; otherwise the
     * name, level, avatar and the user's baby data keep their defaults.
     */
    public MsgIdeaAnswerItem(MsgIdeaAnswer data, int itemType, long nid,
                             MsgUserCacheHelper userCacheHelper) {
        super(itemType);
        this.nid = nid;
        if (data != null) {
            // Must run before buildAnswerContent, which adds photos to fileItemList without a null
            // check.
            ensureFileItemList();
            MsgQuestion question = data.getQuestion();
            IdeaAnswer answer = data.getAnswer();
            if (question != null) {
                qid = V.tl(question.getQid());
                questionTitle = question.getTitle();
                buildQuestionDes(question.getContentDatas());
            }
            if (answer != null) {
                aid = V.tl(answer.getAid());
                createTime = answer.getCreateTime();
                mAnswerBabyBirthday = answer.getBabyBirthday();
                logTrackInfoV2 = answer.getLogTrackInfo();
                status = V.ti(answer.getStatus());
                mAnswerBabyType = V.ti(answer.getBabyType(), 0);
                if (answer.getUid() != null) {
                    answerUserId = answer.getUid();
                    if (userCacheHelper != null) {
                        MsgUser userInfo = userCacheHelper.getUserInCache(answerUserId);
                        if (userInfo != null) {
                            mUserBabyBirthday = userInfo.getBabyBirth();
                            mUserBabyType = V.ti(userInfo.getBabyType(), 0);
                            if (userInfo.getLevel() != null) {
                                answerLevel = userInfo.getLevel();
                            }
                            answerUserName = userInfo.getDisplayName();
                            // The avatar item is created for any cached author, but it gets data
                            // and the isAvatar flag only when the avatar URL is non-empty.
                            avatarItem = new FileItem(itemType, 170, 2, key);
                            String avatarUrl = userInfo.getAvatar();
                            if (!TextUtils.isEmpty(avatarUrl)) {
                                avatarItem.setData(avatarUrl);
                                avatarItem.isAvatar = true;
                            }
                        }
                    }
                }
                // Runs after the user lookup; a null content list leaves answerContent null and
                // adds no photos.
                buildAnswerContent(answer.getContentDatas());
            }
        }
    }

    /**
     * Photos are rebuilt from scratch: the list is replaced and answerPhoto cleared before
     * parsing, so the first photo of the new content becomes answerPhoto. A null status or baby
     * type keeps the previous value instead of being reset, and an author missing from the cache
     * keeps the old name, level and avatar.
     */
    public void update(MsgIdeaAnswer data, MsgUserCacheHelper userCacheHelper) {
        fileItemList = new ArrayList<>();
        answerPhoto = null;
        if (data != null) {
            MsgQuestion question = data.getQuestion();
            IdeaAnswer answer = data.getAnswer();
            if (question != null) {
                qid = V.tl(question.getQid());
                questionTitle = question.getTitle();
                buildQuestionDes(question.getContentDatas());
            }
            if (answer != null) {
                if (answer.getStatus() != null) {
                    status = answer.getStatus();
                }
                // A missing aid becomes 0 here.
                aid = answer.getAid() != null ? answer.getAid() : 0;
                logTrackInfoV2 = answer.getLogTrackInfo();
                createTime = answer.getCreateTime();
                mAnswerBabyBirthday = answer.getBabyBirthday();
                if (answer.getBabyType() != null) {
                    mAnswerBabyType = answer.getBabyType();
                }
                if (answer.getUid() != null) {
                    answerUserId = answer.getUid();
                    if (userCacheHelper != null) {
                        MsgUser userInfo = userCacheHelper.getUserInCache(answerUserId);
                        if (userInfo != null) {
                            if (userInfo.getLevel() != null) {
                                answerLevel = userInfo.getLevel();
                            }
                            answerUserName = userInfo.getDisplayName();
                            mUserBabyBirthday = userInfo.getBabyBirth();
                            if (userInfo.getBabyType() != null) {
                                mUserBabyType = userInfo.getBabyType();
                            }
                            avatarItem = new FileItem(itemType, 170, 2, key);
                            String avatarUrl = userInfo.getAvatar();
                            if (!TextUtils.isEmpty(avatarUrl)) {
                                avatarItem.setData(avatarUrl);
                                avatarItem.isAvatar = true;
                            }
                        }
                    }
                }
                buildAnswerContent(answer.getContentDatas());
            }
        } else {
            qid = 0;
            questionTitle = "";
            questionDes = "";
            aid = 0;
            answerUserName = "";
            answerContent = "";
            createTime = null;
            mAnswerBabyBirthday = null;
        }
    }

    private void ensureFileItemList() {
        if (fileItemList == null) {
            fileItemList = new ArrayList<>();
        }
    }

    /**
     * Joins the question's text blocks with a blank line between them. Blocks of type 1 or 2,
     * untyped blocks and blocks with null data are skipped, so blocks (3,"a"), (1,url), (3,"b")
     * give "a\n\nb". A null list leaves questionDes unchanged, and any exception, such as one from
     * a null element in the list, is printed and also leaves the previous value.
     */
    private void buildQuestionDes(List<ContentData> contentDatas) {
        if (contentDatas != null) {
            try {
                StringBuilder sb = new StringBuilder("");
                boolean isFirst = true;
                for (int index = 0; index < contentDatas.size(); index++) {
                    ContentData data = contentDatas.get(index);
                    if (data.getType() != null) {
                        int type = data.getType();
                        // types 1 and 2 carry no description text
                        if (type == 1) {
                            continue;
                        } else if (type == 2) {
                            continue;
                        }
                        // isFirst turns false only after text is actually appended, so skipped
                        // leading blocks never produce a leading separator.
                        if (!isFirst) {
                            if (data.getData() != null) {
                                sb.append("\n\n");
                                sb.append(data.getData());
                            }
                        } else if (data.getData() != null) {
                            sb.append(data.getData());
                            isFirst = false;
                        }
                    }
                }
                questionDes = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the answer's blocks once. Type 1 blocks become photo FileItems appended to
     * fileItemList, type 2 and untyped blocks are skipped, and any other type with non-null data
     * joins answerContent with a blank line between parts. For example (3,"x"), (1,url), (3,"y")
     * gives content "x\n\ny" and one photo. If an exception interrupts the loop, photos already
     * added stay in the list while answerContent keeps its old value.
     */
    private void buildAnswerContent(List<ContentData> contentData) {
        if (contentData != null) {
            try {
                StringBuilder sb = new StringBuilder("");
                boolean isFirst = true;
                for (int index = 0; index < contentData.size(); index++) {
                    ContentData data = contentData.get(index);
                    if (data.getType() != null) {
                        if (data.getType() == 1) {
                            FileItem fileItem = new FileItem(itemType, 0,
                                    2, key);
                            fileItem.setData(data.getData());
                            fileItemList.add(fileItem);
                            // Only the first photo is kept as answerPhoto; later ones appear only
                            // in fileItemList.
                            if(answerPhoto == null){
                                answerPhoto = fileItem;
                            }
                        } else if (data.getType() != 2) {
                            if (data.getData() != null) {
                                if (!isFirst) {
                                    sb.append("\n\n");
                                    sb.append(data.getData());
                                } else {
                                    sb.append(data.getData());
                                    isFirst = false;
                                }
                            }
                        }
                    }
                }
                answerContent = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = super.getAllFileList();
        if (answerPhoto != null) {
            fileList.add(answerPhoto);
        }
        if (questionPhoto != null) {
            fileList.add(questionPhoto);
        }
        return fileList;
    }
}
