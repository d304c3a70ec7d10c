/*
 * Holds the header row of a course detail list: name, cover, age group, gift tag, learner count
 * and chapter count. The cover is the only thing the class fills itself. Each new non-empty cover
 * builds a new avatar.
 */
package com.dw.btime.course.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;

public class CourseDetailHeadItem extends BaseItem {
    public String name;
    public String coverPic;
    public String ageGroup;
    public String giftTag;
    public String learnNum;
    public int chapterNum;

    /**
     * The avatar is built only for a non-empty cover, using the key BaseItem already holds, since
     * this class never sets one.
     */
    public CourseDetailHeadItem(int originList, String coverPic) {
        super(originList);
        if (!TextUtils.isEmpty(coverPic)) {
            this.coverPic = coverPic;
            avatarItem = new FileItem(originList, 0, 2, key);
            avatarItem.setData(this.coverPic);
            avatarItem.isAvatar = true;
        }
    }
    /**
     * A cover that is empty or unchanged leaves the current cover and avatar as they are, so this
     * method never clears the avatar.
     */
    public void update(String coverPic) {
        if (!TextUtils.isEmpty(coverPic) &&
                !TextUtils.equals(coverPic, this.coverPic)) {
            this.coverPic = coverPic;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.setData(this.coverPic);
            avatarItem.isAvatar = true;
        }
    }
}
