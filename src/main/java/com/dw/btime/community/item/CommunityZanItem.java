/*
 * Holds a like count and the users who gave likes, as CommunityUserItem rows sharing a key built
 * from ZAN_ID. The constructor makes a row for each non-null user. update rebuilds the list in the
 * new users' order, reusing and refreshing any existing row with the same uid so that its state
 * carries over. getAllFileList collects the rows' avatar files.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.User;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class CommunityZanItem extends BaseItem {
    public static final long ZAN_ID = -1000;
    public long zid = ZAN_ID;
    public int likeNum;
    public List<CommunityUserItem> userList;
    /**
     * userList stays null when no non-null user is given, for example with an empty input list.
     */
    public CommunityZanItem(int type, List<User> userIds, int likeNum) {
        super(type);
        key = createKey(ZAN_ID);
        this.likeNum = likeNum;
        if(userIds != null){
            for (User user : userIds){
                if(user == null){
                    continue;
                }
                if(userList == null){
                    userList = new ArrayList<>();
                }
                CommunityUserItem item = new CommunityUserItem(type, user, key);
                userList.add(item);
            }
        }
    }

    public void update(List<User> users, int likeNum){
        this.likeNum = likeNum;
        // When users is null, the old rows are kept while likeNum is still replaced.
        if(users != null) {
            List<CommunityUserItem> newList = new ArrayList<>();
            for (User user : users) {
                if(user == null){
                    continue;
                }
                long uid = V.tl(user.getUid());
                CommunityUserItem item = null;
                if(userList != null){
                    for (int i = 0; i < userList.size(); i++) {
                        CommunityUserItem oldItem = userList.get(i);
                        if(oldItem != null && oldItem.uid == uid){
                            item = oldItem;
                            item.update(user);
                            // Removing the matched row means a uid repeated in the new list gets a
                            // fresh row on its second occurrence, not the same object twice.
                            userList.remove(i);
                            break;
                        }
                    }
                }
                if(item == null){
                    item = new CommunityUserItem(itemType, user, key);
                }
                newList.add(item);
            }
            // Old rows whose uid is absent from the new users are dropped here.
            userList = newList;
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = new ArrayList<>();
        if(userList != null){
            for (CommunityUserItem item : userList){
                if(item != null && item.avatarItem != null){
                    fileList.add(item.avatarItem);
                }
            }
        }
        return fileList;
    }
}
