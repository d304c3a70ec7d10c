/*
 * Turns a ParentingCourse into a list row with names, speaker text, prices, duration, total played
 * time and a head-picture avatar. The constructor fills everything from the course and builds the
 * key from courseId. update refreshes the same fields but leaves the key alone. Total played time
 * is always read from ParentAstMgr by courseId, not from the course itself. Most missing strings
 * become "", but cardDes, extraDes and extraQbbUrl are copied as they are and may be null. The
 * isLast field is not set by this class.
 */
package com.dw.btime.course.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.parent.mgr.ParentAstMgr;

public class ParentingCourseItem extends BaseItem {
    public String cardDes;
    public String extraDes;
    public String extraQbbUrl;
    public long courseId;
    public String headPic;
    public String courseName;
    public String speakerName;
    public String speakerInfo;
    public String ageGroup;
    public String learnNum;
    public long oriPrice;
    public long sellPrice;
    public String qbb6Url;
    public int duration;
    public int allPlayedTime;
    public boolean isLast;

    /**
     * A null course leaves all fields at their Java defaults, with no key and no avatar.
     */
    public ParentingCourseItem(int itemType, ParentingCourse course) {
        super(itemType);
        if (course != null) {
            cardDes = course.getCardDes();
            extraQbbUrl = course.getJumpQbb6Url();
            extraDes = course.getExtraDes();
            logTrackInfoV2 = course.getLogTrackInfo();
            // Missing strings become "", so views reading these fields never see null.
            headPic = course.getHeadPic() == null ? "" : course.getHeadPic();
            courseName = course.getName() == null ? "" : course.getName();
            courseId = course.getCourseId() == null ? 0 : course.getCourseId();
            speakerName = course.getSpeaker() == null ? "" : course.getSpeaker();
            speakerInfo = course.getSpeakerInfo() == null ? "" : course.getSpeakerInfo();
            ageGroup = course.getAgeGroup() == null ? "" : course.getAgeGroup();
            learnNum = course.getLearnNum() == null ? "" : course.getLearnNum();
            // A missing price becomes -1 so it can be told apart from a real price of 0. Example:
            // an oriPrice of null and a sellPrice of 990 give oriPrice -1 and sellPrice 990.
            oriPrice = course.getOriPrice() == null ? -1 : course.getOriPrice();
            sellPrice = course.getSellPrice() == null ? -1 : course.getSellPrice();
            qbb6Url = course.getQbb6Url() == null ? "" : course.getQbb6Url();
            duration = course.getDuration() == null ? 0 : course.getDuration();
            // Played time is looked up only after courseId is set, because the lookup uses that
            // id.
            allPlayedTime = ParentAstMgr.getInstance().getCourseAllPlayedTime(courseId);
            // The key depends only on courseId, and the avatar below shares it.
            key = createKey(courseId);
            if (!TextUtils.isEmpty(headPic)) {
                avatarItem = new  FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(headPic);
            }
        }
    }

    /**
     * Reloads every field from a newer course, including played time, while keeping the original
     * key; a null course changes nothing.
     */
    public void update(ParentingCourse course) {
        if (course != null) {
            cardDes = course.getCardDes();
            extraQbbUrl = course.getJumpQbb6Url();
            extraDes = course.getExtraDes();
            logTrackInfoV2 = course.getLogTrackInfo();
            courseId = course.getCourseId() == null ? 0 : course.getCourseId();
            courseName = course.getName() == null ? "" : course.getName();
            speakerName = course.getSpeaker() == null ? "" : course.getSpeaker();
            speakerInfo = course.getSpeakerInfo() == null ? "" : course.getSpeakerInfo();
            ageGroup = course.getAgeGroup() == null ? "" : course.getAgeGroup();
            learnNum = course.getLearnNum() == null ? "" : course.getLearnNum();
            oriPrice = course.getOriPrice() == null ? -1 : course.getOriPrice();
            sellPrice = course.getSellPrice() == null ? -1 : course.getSellPrice();
            qbb6Url = course.getQbb6Url() == null ? "" : course.getQbb6Url();
            duration = course.getDuration() == null ? 0 : course.getDuration();
            allPlayedTime = ParentAstMgr.getInstance().getCourseAllPlayedTime(courseId);
            if (!TextUtils.isEmpty(course.getHeadPic())) {
                // The avatar is rebuilt only when the head picture changes. For example, "a.jpg"
                // followed by "a.jpg" keeps the current avatar, while "a.jpg" followed by "b.jpg"
                // builds a new one with the old key.
                if (!TextUtils.equals(course.getHeadPic(), headPic)) {
                    headPic = course.getHeadPic();
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.setData(headPic);
                }
            } else {
                // A null or empty head picture sets headPic to "" and removes the avatar, the same
                // result the constructor gives for a missing picture.
                headPic = "";
                avatarItem = null;
            }
        }
    }
}
