/*
 * Models one IM user row, filled from either a room member (IMRoomUser) or an IMUser. Boxed
 * numbers from the DTO are copied only when non-null, so a missing value leaves the primitive at
 * 0. The nickname falls back to the screen name when it is empty. A non-empty avatar URL becomes a
 * FileItem flagged as an avatar and created with the row's key. For room members without an
 * avatar, gender is looked up by uid from the IM manager instead. update refreshes an existing row
 * in place, and updateKey keeps the avatar item's key equal to the row's.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;

import java.util.Date;

public class ImUserItem extends BaseItem {
    public long uid;
    public long roomId;
    public Date creationDate;
    public String nickName;
    public String avatar;
    public int level;
    public int process;
    public int stick;
    public Date babyBirth;
    public int babyType;
    public String gender;

    /**
     * Uses the channel string as the key for both the row and its avatar item, unlike the
     * uid-derived key of the two-argument IMRoomUser constructor.
     */
    public ImUserItem(int type, IMRoomUser user, String imChannel) {
        super(type);
        key = imChannel;
        if (user != null) {
            if (user.getUserId() != null) {
                uid = user.getUserId();
            }
            if (user.getRoomId() != null) {
                roomId = user.getRoomId();
            }
            // Copied as is, so a null creation date stays null.
            creationDate = user.getCreationDate();
            if (TextUtils.isEmpty(user.getNickname())) {
                nickName = user.getScreenName();
            } else {
                nickName = user.getNickname();
            }
            if (user.getLevel() != null) {
                level = user.getLevel();
            }
            if (user.getProcess() != null) {
                process = user.getProcess();
            }
            if (user.getStick() != null) {
                stick = user.getStick();
            }
            if (user.getBabyBirth() != null) {
                babyBirth = user.getBabyBirth();
            }
            if (user.getBabyType() != null) {
                babyType = user.getBabyType();
            }
            avatar = user.getAvatar();
            // Gender is looked up only when there is no avatar URL; when an avatar is present,
            // gender stays null here.
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, imChannel);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            } else {
                IMUser imUser = BTEngine.singleton().getImMgr().getIMUserById(uid);
                if (imUser != null) {
                    if (!TextUtils.isEmpty(imUser.getGender())) {
                        this.gender = imUser.getGender();
                    }
                }
            }
        }
    }

    /**
     * IMUser carries its own gender, so it is read directly whether or not there is an avatar.
     * babyBirth is taken as is and may be null.
     */
    public ImUserItem(int type, IMUser user, String imChannel) {
        super(type);
        key = imChannel;
        if (user != null) {
            if (user.getUid() != null) {
                uid = user.getUid();
            }
            nickName = TextUtils.isEmpty(user.getNickname()) ? user.getScreenName() : user.getNickname();

            avatar = user.getAvatar();
            babyBirth = user.getBabyBirth();
            if (user.getBabyType() != null) {
                babyType = user.getBabyType();
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, imChannel);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
            if (!TextUtils.isEmpty(user.getGender())) {
                this.gender = user.getGender();
            }
        }
    }

    public ImUserItem(int type, IMRoomUser user) {
        super(type);
        if (user != null) {
            if (user.getUserId() != null) {
                uid = user.getUserId();
            }
            // The key is derived after uid is copied; a missing userId gives createKey(0).
            key = createKey(uid);
            if (user.getRoomId() != null) {
                roomId = user.getRoomId();
            }
            creationDate = user.getCreationDate();
            if (TextUtils.isEmpty(user.getNickname())) {
                nickName = user.getScreenName();
            } else {
                nickName = user.getNickname();
            }
            if (user.getLevel() != null) {
                level = user.getLevel();
            }
            if (user.getProcess() != null) {
                process = user.getProcess();
            }
            if (user.getStick() != null) {
                stick = user.getStick();
            }
            if (user.getBabyBirth() != null) {
                babyBirth = user.getBabyBirth();
            }
            if (user.getBabyType() != null) {
                babyType = user.getBabyType();
            }
            avatar = user.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                // The avatar item shares the uid-derived key, so the two stay aligned until
                // updateKey changes them together.
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            } else {
                IMUser imUser = BTEngine.singleton().getImMgr().getIMUserById(uid);
                if (imUser != null) {
                    if (!TextUtils.isEmpty(imUser.getGender())) {
                        this.gender = imUser.getGender();
                    }
                }
            }
        }
    }

    /**
     * Refreshes the row in place and never touches the key. uid and roomId change only when
     * supplied, so a partial DTO keeps the existing ids.
     */
    public void update(IMRoomUser user) {
        if (user != null) {
            if (user.getUserId() != null) {
                uid = user.getUserId();
            }
            if (user.getRoomId() != null) {
                roomId = user.getRoomId();
            }
            // creationDate and nickName are overwritten every time, while the boxed numbers and
            // babyBirth keep their old values when the new value is null.
            creationDate = user.getCreationDate();
            if (TextUtils.isEmpty(user.getNickname())) {
                nickName = user.getScreenName();
            } else {
                nickName = user.getNickname();
            }
            if (user.getLevel() != null) {
                this.level = user.getLevel();
            }
            if (user.getProcess() != null) {
                process = user.getProcess();
            }
            if (user.getStick() != null) {
                stick = user.getStick();
            }
            if (user.getBabyBirth() != null) {
                babyBirth = user.getBabyBirth();
            }
            if (user.getBabyType() != null) {
                babyType = user.getBabyType();
            }
            // There are three cases. A new, different, non-empty URL replaces avatar and builds a
            // fresh FileItem under the current key. The same URL keeps the existing item. An empty
            // URL keeps the old avatar and item but refreshes gender from the IM manager. Example:
            // avatar "a" updated with "" stays "a".
            if (!TextUtils.isEmpty(user.getAvatar()) && !TextUtils.equals(avatar, user.getAvatar())) {
                avatar = user.getAvatar();
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            } else if (TextUtils.isEmpty(user.getAvatar())) {
                IMUser imUser = BTEngine.singleton().getImMgr().getIMUserById(uid);
                if (imUser != null) {
                    if (!TextUtils.isEmpty(imUser.getGender())) {
                        this.gender = imUser.getGender();
                    }
                }
            }
        }
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (avatarItem != null) {
            avatarItem.key = key;
        }
    }
}
