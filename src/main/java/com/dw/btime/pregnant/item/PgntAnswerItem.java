/*
 * Turns an Answer DTO into a list item: it copies counts, like state and tracking data, fills
 * author fields from the shared user cache, and flattens the answer's content blocks into one text
 * string plus file items. The steps run in a fixed order: the key is derived from aid first, then
 * the author lookup runs, then parseContent. The author lookup and parseContent both need that
 * order, because every file item they create copies the key.
 */
package com.dw.btime.pregnant.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.VideoModule;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.pregnant.PregnantUser;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.btime.pregnant.helper.PgntUserCacheHelper;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PgntAnswerItem extends BaseItem {
    public long aid;        //问答的主键
    public Date mCreateTime;
    public String content;
    /**
     * Holds the first type 1 item or video cover met in list order; null if there is none.
     */
    public FileItem answerPhoto;
    /**
     * Set by any type 2 block, even one whose data fails to convert.
     */
    public boolean isVideo;

    public boolean isLiked = false;

    // 有作者才有这些属性
    public String avatar;
    public String screenName;
    public String gender;
    public long userLevel;
    public String answererDesc;
    public long uid;
    /**
     * Baby birthday and type taken from the answer itself; the two fields below come from the
     * cached user record instead.
     */
    public Date mAnswerBabyBirthday;
    public int mAnswerBabyType;
    public Date mAnswerUserBabyBirthday;
    public int mAnswerUserBabyType;

    // 以下是页面相关的属性
    public long lastLogTime;
    public int commentNum;          // 评论数量
    public int zanNum;               // 赞的数量
    public Answer mAnswer;
    public String contentListStr;

    public PgntAnswerItem(int viewType, Answer answer, PgntUserCacheHelper mPgntUserCacheHelper) {
        super(viewType);
        mAnswer = answer;
        lastLogTime = 0;
        // A null answer leaves every field at its default: no key, no file items, and content
        // stays null rather than "".
        if (mAnswer == null)
            return;

        this.mCreateTime = mAnswer.getCreateTime();
        this.logTrackInfoV2 = mAnswer.getLogTrackInfo();
        this.adTrackApiListV2 = mAnswer.getTrackApiList();

        this.aid = V.tl(mAnswer.getAid());
        this.commentNum = V.ti(mAnswer.getCmntNum());
        this.zanNum = V.ti(mAnswer.getLikeNum());
        this.isLiked = V.tb(mAnswer.getLiked());

        // The key must be set before the avatar and content file items are built, since each one
        // copies it.
        this.key = createKey(aid);

        this.mAnswerBabyBirthday = mAnswer.getBabyBirthday();
        this.mAnswerBabyType = V.ti(mAnswer.getBabyType());

        // Without a uid, no lookup happens: uid is 0 and the author fields stay null or 0.
        if (mAnswer.getUid() != null) {
            this.uid = mAnswer.getUid();

            PregnantUser user = null;
            // With no cache, the author fields stay at their defaults, the same as for a uid that
            // is not cached.
            if(mPgntUserCacheHelper != null){
                user = mPgntUserCacheHelper.getUserInCache(this.uid);
            }
            if(user != null){
                userLevel = V.tl(user.getLevel());
                mAnswerUserBabyBirthday = user.getBabyBirth();
                mAnswerUserBabyType = V.ti(user.getBabyType());

                gender = user.getGender();
                answererDesc = user.getUserDesc();

                // A null or empty display name becomes "", so screenName is never null once a
                // cached user is found.
                if (!TextUtils.isEmpty(user.getDisplayName()))
                    screenName = user.getDisplayName();
                else
                    screenName = "";

                // The avatar file item is made only for a non-empty URL; otherwise avatar and
                // avatarItem stay null.
                if(!TextUtils.isEmpty(user.getAvatar())){
                    avatar = user.getAvatar();
                    FileItem avatarItem = new FileItem(viewType, 0, key);
                    avatarItem.setData(user.getAvatar());

                    this.avatarItem = avatarItem;
                }
            }
        } else {
            this.uid = 0;
        }
        parseContent(mAnswer);
    }
    private void parseContent(Answer answer) {
        // A null content list gives empty text; an empty list reaches the same result through the
        // else branch below.
        if (answer == null || answer.getContentDatas() == null) {
            content = "";
            return;
        }
        List<ContentData> dataList = answer.getContentDatas();
        if (ArrayUtils.isNotEmpty(dataList)) {
            StringBuilder sb = new StringBuilder("");
            boolean first = true;
            for (int i = 0; i < dataList.size(); i++) {
                ContentData cd = dataList.get(i);
                // Blocks with a null type are skipped. Type 1 becomes a file item from its data,
                // type 0 adds text, type 2 is parsed as VideoModule JSON, and any other type is
                // ignored.
                if (cd.getType() != null) {
                    if (cd.getType() == 1) {
                        FileItem fileItem = new FileItem(this.itemType, 0, 2, key);
                        fileItem.setData(cd.getData());
                        // fileItemList is created lazily, so it stays null when there is no type 1
                        // or usable type 2 block.
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<>();
                        }

                        // local is overridden only when the block provides a value for it.
                        if ((cd.getLocal() != null))
                            fileItem.local = IdeaUtils.isLocal(cd.getLocal());

                        fileItemList.add(fileItem);
                        if (answerPhoto == null)
                            answerPhoto = fileItem;
                    } else if (cd.getType() == 0) {
                        if (cd.getData() != null) {
                            // Text blocks are joined with a blank line between them: data "a",
                            // null, "b" gives "a", two newlines, "b", since null data is skipped
                            // and leaves first unchanged.
                            if (!first) {
                                sb.append("\n\n");
                                sb.append(cd.getData());
                            } else {
                                sb.append(cd.getData());
                                first = false;
                            }
                        }
                    } else if (cd.getType() == 2) {
                        // isVideo is set before conversion, so a block whose conversion yields
                        // null still marks the item as video but adds no file item.
                        isVideo = true;
                        VideoModule module = GsonUtil.convertJsonToObj(cd.getData(), VideoModule.class);
                        if (module != null) {
                            FileItem fileItem = new FileItem(this.itemType, 0, 2, key);
                            // The file item holds the video cover, not the video itself; its
                            // isVideo flag lets views tell the two apart.
                            fileItem.setData(module.getVideoCover());
                            fileItem.isVideo = true;
                            if (fileItemList == null) {
                                fileItemList = new ArrayList<>();
                            }
                            if ((cd.getLocal() != null))
                                fileItem.local = IdeaUtils.isLocal(cd.getLocal());

                            fileItemList.add(fileItem);
                            // answerPhoto keeps the first media block in list order, whether it is
                            // type 1 or a video cover.
                            if (answerPhoto == null)
                                answerPhoto = fileItem;
                        }
                    }
                }
            }
            content = sb.toString();
        } else {
            content = "";
        }
    }
}
