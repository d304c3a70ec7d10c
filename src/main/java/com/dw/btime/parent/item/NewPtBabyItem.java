/*
 * Builds the baby header row from a PtBaby role. It copies the baby data, counts of open tasks and
 * unread news, reminder count, first-add flag and forced text. From the nested BabyData it derives
 * the pregnancy state, birthday, due time, id, name and avatar loader. When the role is null,
 * nothing beyond the type is set.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.PtBaby;

import java.util.Date;

public class NewPtBabyItem extends BaseItem {
    public BabyData babyData;
    public Integer uncompletedTask;
    public Integer unreadNews;
    public boolean isPregnant;
    public int remindCount;
    public boolean newBaby;
    public Date birthday;
    public Date edcTime;
    public String nickName;
    public long bid;
    public String forceContent;
    public boolean first;

    public NewPtBabyItem(int type, PtBaby babyrole) {
        super(type);
        if (babyrole != null) {
            babyData = babyrole.getBabyData();
            // uncompletedTask and unreadNews stay boxed and may be null, while remindCount and
            // newBaby fall back to 0 and false when missing.
            uncompletedTask = babyrole.getUncompletedTask();
            unreadNews = babyrole.getUnreadNews();
            remindCount = babyrole.getRemindNum() == null ? 0 : babyrole.getRemindNum();
            newBaby = babyrole.getFirstTimeAddBaby() == null ? false : babyrole.getFirstTimeAddBaby();
            isPregnant = BabyDataUtils.isPregnancy(babyData);
            logTrackInfoV2 = babyrole.getLogTrackInfo();
            forceContent = babyrole.getForceContent();
            if (babyData != null) {
                birthday = babyData.getBirthday();
                edcTime = babyData.getEdcTime();
                // The key comes from bid, which is 0 for a missing id. It must be set before the
                // avatar FileItem below, which takes the key at construction.
                bid = babyData.getBID() == null ? 0 : babyData.getBID();
                key = createKey(bid);
                nickName = babyData.getNickName();
                String avatar = babyData.getAvatar();
                // An empty avatar falls back to the default avatar. If both are empty, no
                // avatarItem is made and the field keeps its inherited value.
                if (TextUtils.isEmpty(avatar)) {
                    avatar = babyData.getDefAvatar();
                }
                if (!TextUtils.isEmpty(avatar)) {
                    avatarItem = new FileItem(type, 0, 2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.setData(avatar);
                }
            }
        }
    }
}
