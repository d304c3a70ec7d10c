/*
 * Holds the display data for one contact or conversation entry, filled from one of several record
 * types. Each constructor copies the id, name and avatar URL, sets the item key from an id, and
 * creates an avatar FileItem when a URL is present. The matching update overload refreshes the
 * same fields in place. Updates reuse the key set at construction, and they build a new avatar
 * FileItem only when the incoming URL is non-empty and different, so an unchanged avatar keeps its
 * existing FileItem.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.im.IMContactCommunity;
import com.dw.btime.dto.im.IMContactMember;
import com.dw.btime.dto.im.IMContactQin;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMUsualContactV1;

public class IMContactItem extends BaseItem{
  /**
   * No constructor or update here changes visible, selected, enable, last or canAdd, so they keep
   * these defaults until other code sets them.
   */
  public boolean visible = true;
  public long userId;
  public String nickname;
  public String avatar;
  public String gender;
  public String description;
  public boolean relative = false;
  public String title;
  public long bid;
  public long cid;
  public long roomId;
  public int relationShip;
  public boolean selected = false;
  public boolean enable = true;
  /**
   * Copied from the record and also passed to generateRoomTitle when building a room name.
   */
  public int size;
  public String shareTitle;
  public boolean last;
  public boolean isP2p = false;
  public boolean isService = false;
  public boolean canAdd = false;
  
  public IMContactItem(int itemType) {
    super(itemType);
  }
  
  /**
   * record.type chooses the key source: type 1 keys by roomId, while types 0 and 2 key by userId.
   * Any other type sets no key here and leaves nickname null.
   */
  public IMContactItem(Context context, int itemType, IMRecordV1 record) {
    super(itemType);
    if (record != null) {
      userId = record.toUid;
      roomId = record.roomId;
      if (record.type == 1) {
        isP2p = false;
        isService = false;
        key = createKey(roomId);
        shareTitle = record.title;
        // For type 1 the room name is built from the title and member count, not copied as is.
        nickname = IMUtils.generateRoomTitle(context, record.title, record.size);
      }
      else if (record.type == 0) {
        nickname = record.title;
        key = createKey(userId);
        isP2p = true;
        isService = false;
      }
      else if (record.type == 2) {
        key = createKey(userId);
        isP2p = false;
        isService = true;
        // For type 2 the name is a fixed string resource, and the record title is ignored.
        nickname = context.getResources().getString(R.string.str_im_service);
      }
      avatar = record.avatar;
      size = record.size;
      if (!TextUtils.isEmpty(avatar)) {
        // The avatar FileItem takes this item's key, so it must be created after the key is
        // assigned above.
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        avatarItem.setData(avatar);
      }
    }
  }
  
  public IMContactItem(int itemType, IMUsualContactV1 contact) {
    super(itemType);
    if (contact != null) {
      logTrackInfoV2 = contact.logTrackInfo;
      userId = contact.uid;
      key = createKey(userId);
      description = contact.relative;
      nickname = contact.nickname;
      gender = contact.gender;
      avatar = contact.avatar;
      isService = contact.isService;
      if (!TextUtils.isEmpty(avatar)) {
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        avatarItem.setData(avatar);
      }
    }
  }
  
  public IMContactItem(int itemType, IMContactQin contact) {
    super(itemType);
    if (contact != null) {
      // Boxed getters are checked before unboxing. A missing uid leaves userId at 0, and the key
      // is still built from that 0.
      if (contact.getUid() != null)
        userId = contact.getUid();
      key = createKey(userId);
      if (contact.getBid() != null)
        bid = contact.getBid();
      avatar = contact.getAvatar();
      if (!TextUtils.isEmpty(avatar)) {
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        avatarItem.setData(avatar);
      }
      nickname = contact.getScreenName();
      description = contact.getRelative();
      title = contact.getTitle();
      if (contact.getRelationship() != null)
        relationShip = contact.getRelationship();
    }
  }
  
  public IMContactItem(int itemType, IMContactCommunity contact) {
    super(itemType);
    if (contact != null) {
      // A community contact supplies a friend id, which fills userId.
      if (contact.getFriendId() != null)
        userId = contact.getFriendId();
      key = createKey(userId);
      avatar = contact.getAvatar();
      if (!TextUtils.isEmpty(avatar)) {
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        avatarItem.setData(avatar);
      }
      
      nickname = contact.getScreenName();
      // Gender is fetched from the IM manager by userId only when there is no avatar URL.
      if (TextUtils.isEmpty(avatar)) {
        IMUser user = BTEngine.singleton().getImMgr().getIMUserById(userId);
        if (user != null)
          gender = user.getGender();
      }
    }
  }
  
  public IMContactItem(int itemType, IMContactMember contact) {
    super(itemType);
    if (contact != null) {
      if (contact.getUid() != null)
        userId = contact.getUid();
      key = createKey(userId);
      if (contact.getCid() != null)
        cid = contact.getCid();
      avatar = contact.getAvatar();
      if (!TextUtils.isEmpty(avatar)) {
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        avatarItem.setData(avatar);
      }
      nickname = contact.getScreenName();
      description = contact.getTitle();
      if (contact.getRelationship() != null)
        relationShip = contact.getRelationship();
    }
  }
  
  public IMContactItem(int itemType, IMRoomUser contact) {
    super(itemType);
    if (contact != null) {
      if (contact.getUserId() != null)
        userId = contact.getUserId();
      key = createKey(userId);
      avatar = contact.getAvatar();
      if (!TextUtils.isEmpty(avatar)) {
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        avatarItem.setData(avatar);
      }
      nickname = contact.getNickname();
    }
  }
  
  /**
   * Unlike the constructor, this does not rebuild the key, even though userId may change.
   */
  public void update(IMUsualContactV1 contact) {
    if (contact != null) {
      logTrackInfoV2 = contact.logTrackInfo;
      userId = contact.uid;
      description = contact.relative;
      nickname = contact.nickname;
      isService = contact.isService;
      gender = contact.gender;
      // An empty or unchanged URL keeps the current avatar and its FileItem, so an empty value
      // never clears an avatar.
      if (!TextUtils.isEmpty(contact.avatar) &&
              !TextUtils.equals(avatar, contact.avatar)) {
        avatar = contact.avatar;
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        avatarItem.setData(avatar);
      }
    }
  }
  
  public void update(IMContactQin contact) {
    if (contact != null) {
      if (contact.getUid() != null)
        userId = contact.getUid();
      if (contact.getBid() != null)
        bid = contact.getBid();
      if (!TextUtils.isEmpty(contact.getAvatar()) && 
              !TextUtils.equals(avatar, contact.getAvatar())) {
        avatar = contact.getAvatar();
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        avatarItem.setData(avatar);
      }
      nickname = contact.getScreenName();
      description = contact.getRelative();
      title = contact.getTitle();
      if (contact.getRelationship() != null)
        relationShip = contact.getRelationship();
    }
  }
  
  public void update(IMContactCommunity contact) {
    if (contact != null) {
      if (contact.getFriendId() != null)
        userId = contact.getFriendId();
      if (!TextUtils.isEmpty(contact.getAvatar()) && 
              !TextUtils.equals(avatar, contact.getAvatar())) {
        avatar = contact.getAvatar();
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        avatarItem.setData(avatar);
      } else if (TextUtils.isEmpty(avatar)) {
        IMUser user = BTEngine.singleton().getImMgr().getIMUserById(userId);
        if (user != null)
          gender = user.getGender();
      }
      nickname = contact.getScreenName();
    }
  }
  
  public void update(IMContactMember contact) {
    if (contact != null) {
      if (contact.getUid() != null)
        userId = contact.getUid();
      if (contact.getCid() != null)
        cid = contact.getCid();
      if (!TextUtils.isEmpty(contact.getAvatar()) && 
              !TextUtils.equals(avatar, contact.getAvatar())) {
        avatar = contact.getAvatar();
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        avatarItem.setData(avatar);
      }
      nickname = contact.getScreenName();
      description = contact.getTitle();
      // A missing relationship is written as -1 here, while the constructor leaves it at 0.
      if (contact.getRelationship() != null)
        relationShip = contact.getRelationship();
      else
        relationShip = -1;
    }
  }
  
  public void update(IMRoomUser contact) {
    if (contact != null) {
      if (contact.getUserId() != null)
        userId = contact.getUserId();
      if (!TextUtils.isEmpty(contact.getAvatar()) && 
              !TextUtils.equals(avatar, contact.getAvatar())) {
        avatar = contact.getAvatar();
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        avatarItem.setData(avatar);
      }
      nickname = contact.getNickname();
    }
  }
  
  /**
   * Handles record types like the record constructor but never touches key, so a record whose type
   * changes keeps the key chosen at construction.
   */
  public void update(Context context, IMRecordV1 record) {
    if (record != null) {
      userId = record.toUid;
      roomId = record.roomId;
      if (record.type == 1) {
        isP2p = false;
        isService = false;
        shareTitle = record.title;
        nickname = IMUtils.generateRoomTitle(context, record.title, record.size);
      }
      else if (record.type == 0) {
        nickname = record.title;
        isP2p = true;
        isService = false;
      }
      else if (record.type == 2) {
        nickname = context.getResources().getString(R.string.str_im_service);
        isP2p = false;
        isService = true;
      }
      size = record.size;
      // A new avatar FileItem is built only for a non-empty URL that differs from the current one.
      if (!TextUtils.isEmpty(record.avatar) && 
              !TextUtils.equals(avatar, record.avatar)) {
        avatar = record.avatar;
        avatarItem = new FileItem(itemType, 0, 2, key);
        avatarItem.isAvatar = true;
        avatarItem.setData(avatar);
      }
      avatar = record.avatar;
    }
  }
  /**
   * Replaces the avatar only with a non-empty, different URL. Otherwise, when no avatar is held,
   * it refreshes gender from the IM manager by userId.
   */
  public void updateAvatar(String inAvatar) {
    if (!TextUtils.isEmpty(inAvatar) && !TextUtils.equals(avatar, inAvatar)) {
      avatar = inAvatar;
      avatarItem = new FileItem(itemType, 0, 2, key);
      avatarItem.isAvatar = true;
      avatarItem.setData(avatar);
    } else if (TextUtils.isEmpty(avatar)) {
      IMUser user = BTEngine.singleton().getImMgr().getIMUserById(userId);
      if (user != null)
        gender = user.getGender();
    }
  }
  
  public void updateNick(String nick) {
    // Empty or identical names are ignored, so this never clears the nickname.
    if (!TextUtils.isEmpty(nick) && !TextUtils.equals(nickname, nick)) {
      nickname = nick;
    }
  }
}
