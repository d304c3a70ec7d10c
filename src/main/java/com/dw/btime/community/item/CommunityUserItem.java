/*
 * Copies a community User into flat fields for a list row and builds an avatar FileItem when an
 * avatar string is present. The constructor fills every field from the user. update refreshes them
 * from a newer user, passing each numeric field's current value along with the new one. Both set
 * isFollowed from relation. updateKey keeps the avatar file's key in step with the row's key.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.User;
import com.dw.core.utils.V;

import java.util.Date;

public class CommunityUserItem extends BaseItem {
    public User user;
    public long uid;
    public String displayName;
    public String gender;
    public String avatar;
    public int babyType;
    public Date babyBirth;
    public int postNum;
    public long level;
    public String levelName;
    public int fansNum;
    public int collectNum;
    public int followNum;
    public int relation;
    public boolean isFollowed;
    public boolean isSelected;
    public boolean isBottom;
    public String location;
    public String userDesc;

    public CommunityUserItem(int type, User user, String key){
        // With select false, the row is selected only when the user's own flag says so.
        this(type, user, key, false);
    }

    public CommunityUserItem(int type, User user, String key, boolean select){
        super(type);
        this.key = key;
        this.user = user;
        if(user != null){
            logTrackInfoV2 = user.getLogTrackInfo();
            uid = V.tl(user.getUid());
            babyType = V.ti(user.getBabyType());
            if(user.getBabyBirth() != null){
                babyBirth = user.getBabyBirth();
            }
            postNum = V.ti(user.getPostNum());
            // Either the caller's select or the user's selected flag marks the row as selected.
            isSelected = select || V.tb(user.getSelected());
            fansNum = V.ti(user.getFansNum());
            collectNum = V.ti(user.getCollectNum());
            followNum = V.ti(user.getFollowNum());
            relation = V.ti(user.getRelation());
            level = V.tl(user.getLevel());
            avatar = user.getAvatar();
            displayName = user.getDisplayName();
            levelName = user.getLevelName();
            gender = user.getGender();
            // A null or empty location becomes "", so this field is never null once a user is
            // given.
            location = TextUtils.isEmpty(user.getLocation()) ? "" : user.getLocation();
            userDesc = user.getUserDesc();
            if(!TextUtils.isEmpty(avatar)){
                // The avatar file is created with the row's key, so updateKey can later retarget
                // it.
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            // Relations 1 and 2 both mean followed; any other value leaves isFollowed false.
            isFollowed = relation == 2 || relation == 1;
        }
    }

    public void update(User user){
        this.user = user;
        if(user != null){
            logTrackInfoV2 = user.getLogTrackInfo();
            uid = V.tl(user.getUid(), uid);
            babyType = V.ti(user.getBabyType(), babyType);
            if(user.getBabyBirth() != null){
                babyBirth = user.getBabyBirth();
            }
            postNum = V.ti(user.getPostNum(), postNum);
            fansNum = V.ti(user.getFansNum(), fansNum);
            collectNum = V.ti(user.getCollectNum(), collectNum);
            // Unlike the constructor, selection here comes from the user alone, so a select
            // argument given at construction is not kept.
            isSelected = V.tb(user.getSelected());
            followNum = V.ti(user.getFollowNum(), followNum);
            relation = V.ti(user.getRelation(), relation);
            level = V.tl(user.getLevel(), level);
            displayName = user.getDisplayName();
            levelName = user.getLevelName();
            gender = user.getGender();
            location = TextUtils.isEmpty(user.getLocation()) ? "" : user.getLocation();
            userDesc = user.getUserDesc();
            // The avatar file is replaced only when the new avatar is non-empty and differs from
            // the current one; an empty new avatar keeps the old avatar and its file.
            if(!TextUtils.isEmpty(user.getAvatar())
                    && !TextUtils.equals(avatar, user.getAvatar())){
                avatar = user.getAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            isFollowed = relation == 2 || relation == 1;
        }
    }

    @Override
    public void updateKey(String key) {
        // The avatar file is given the same key, so it stays tied to this row after a rekey.
        super.updateKey(key);
        if(avatarItem != null){
            avatarItem.key = key;
        }
    }
}
