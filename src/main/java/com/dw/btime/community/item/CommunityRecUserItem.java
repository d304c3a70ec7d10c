/*
 * Holds the recommended-users block of the community feed. It filters out users whose relation is
 * 1 or 2, wraps up to the first ten remaining users as CommunityUserItem, and keeps the rest in a
 * queue of items for later display. Every instance computes its key from the fixed recUid, so all
 * blocks share one key, and nested user items receive it. The constructors and update methods that
 * take RecommendUserSimple also derive userAdVersion from the first two shown users. The other
 * constructors and overloads leave that field as it was. updateShip and isAllFollowed work only on
 * the shown list.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.RecommendUserSimple;
import com.dw.btime.dto.community.RecommendUsers;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class CommunityRecUserItem extends BaseItem {
    public String title;
    /**
     * A fixed id used only to compute the key. Every instance therefore ends up with the same key.
     */
    public long recUid = -1001L;
    public List<CommunityUserItem> userItemList;
    /**
     * Users beyond the shown ones, including any in the first ten that had no uid; refilled on
     * each reset.
     */
    public ArrayDeque<CommunityUserItem> needAnimatorList;
    public List<UserView> userViewList;
    public boolean isUpdateList = false;
    public String userAdVersion;

    public CommunityRecUserItem(int type, RecommendUserSimple recSimple) {
        super(type);
        // The key is set before resetUserItems so each CommunityUserItem is created with it.
        key = createKey(recUid);
        if (recSimple != null) {
            this.title = recSimple.getTitle();
            this.userViewList = recSimple.getUsers();
            resetUserItems(type, recSimple.getUserList());
            // Runs after resetUserItems because it reads the first two entries of the freshly
            // built userItemList.
            updateAdVersions();
        }
    }

    public CommunityRecUserItem(int type, RecommendUsers users) {
        super(type);
        key = createKey(recUid);
        if (null != users) {
            this.title = users.getTitle();
            resetUserItems(type, users.getUserList());
        }
    }


    public CommunityRecUserItem(int type, List<User> users) {
        super(type);
        key = createKey(recUid);
        resetUserItems(type, users);
    }

    // relation 2 and 1 mean the user is already followed
    private void removeFollowedUsers(List<User> userList) {
        if (userList != null) {
            List<User> delUserList = new ArrayList<>();
            for (User user : userList) {
                if (user != null && user.getRelation() != null &&
                        (user.getRelation() == 2 || user.getRelation() == 1)) {
                    delUserList.add(user);
                }
            }
            if (!delUserList.isEmpty()) {
                userList.removeAll(delUserList);
            }
        }
    }

    /**
     * A null list returns at once and keeps the previous items and queue. Otherwise, after
     * filtering, the first min(10, size) entries with a non-null uid are shown and every other
     * entry goes to the queue. For example, 13 unfollowed users with ids give 10 shown items and 3
     * queued.
     */
    private void resetUserItems(int type, List<User> userList) {
        if (userList != null) {
            removeFollowedUsers(userList);
            int count = Math.min(10, userList.size());
            // The copy is taken after filtering. Removing the shown users from it leaves exactly
            // the users to queue, including null or uid-less entries among the first ten.
            List<User> noIndexUserList = new ArrayList<>(userList);
            List<User> headUserList = new ArrayList<>();
            if (userItemList == null) {
                userItemList = new ArrayList<>();
            } else {
                userItemList.clear();
            }
            for (int i = 0; i < count; i++) {
                User user = userList.get(i);
                if (user != null && user.getUid() != null) {
                    headUserList.add(user);
                    CommunityUserItem userItem = new CommunityUserItem(type, user, key);
                    userItemList.add(userItem);
                }
            }
            noIndexUserList.removeAll(headUserList);
            if (!noIndexUserList.isEmpty()) {
                if (needAnimatorList == null) {
                    needAnimatorList = new ArrayDeque<>();
                } else {
                    needAnimatorList.clear();
                }
                for (User user : noIndexUserList) {
                    CommunityUserItem userItem = new CommunityUserItem(type, user, key);
                    needAnimatorList.add(userItem);
                }
            } else if (needAnimatorList != null) {
                needAnimatorList.clear();
            }

        }
    }

    /**
     * Produces "v1,v2" for the first and second shown users, using the ad version of the UserView
     * with the matching uid. A missing or zero version becomes an empty string: versions 5 and
     * none give "5,", and an empty view list gives ",". A null userItemList returns early and
     * keeps the old value.
     */
    private void updateAdVersions() {
        if (userItemList == null) {
            return;
        }
        long adVersion1 = 0;
        long adVersion2 = 0;
        long userId1 = 0;
        long userId2 = 0;
        // userId1 and userId2 stay 0 when there are fewer than two shown users.
        if (userViewList != null && !userViewList.isEmpty()) {
            if (userItemList.size() > 0) {
                CommunityUserItem userItem = userItemList.get(0);
                if (userItem != null) {
                    userId1 = userItem.uid;
                }
            }
            if (userItemList.size() > 1) {
                CommunityUserItem userItem = userItemList.get(1);
                if (userItem != null) {
                    userId2 = userItem.uid;
                }
            }

            for (UserView userView : userViewList) {
                if (userView.getUid() == null) {
                    continue;
                }
                if (userId1 == userView.getUid()) {
                    adVersion1 = userView.getAdVersion() != null ? userView.getAdVersion() : 0;
                }
                if (userId2 == userView.getUid()) {
                    adVersion2 = userView.getAdVersion() != null ? userView.getAdVersion() : 0;
                }
            }
        }
        userAdVersion = formatAdVersion(adVersion1) + "," + formatAdVersion(adVersion2);
    }

    /**
     * Zero is written as an empty string, so "no version" and version 0 look the same.
     */
    private String formatAdVersion(long version) {
        if (version == 0) {
            return "";
        }
        return version + "";
    }

    public void update(List<User> userList) {
        resetUserItems(itemType, userList);
    }

    public void update(RecommendUserSimple recSimple) {
        if (recSimple != null) {
            this.title = recSimple.getTitle();
            this.userViewList = recSimple.getUsers();
            List<User> userList = recSimple.getUserList();
            resetUserItems(itemType, userList);
            updateAdVersions();
        }
    }

    public void update(RecommendUsers users) {
        if (null != users) {
            this.title = users.getTitle();
            List<User> userList = users.getUserList();
            resetUserItems(itemType, userList);
        }
    }


    /**
     * Runs the same steps as update(RecommendUserSimple); the time argument is not read.
     */
    public void updatedCommunityRecUsers(RecommendUserSimple recSimple, long time) {
        if (recSimple != null) {
            this.title = recSimple.getTitle();
            this.userViewList = recSimple.getUsers();
            List<User> userList = recSimple.getUserList();
            resetUserItems(itemType, userList);
            updateAdVersions();
        }
    }

    /**
     * Returns true for a null or empty list. Null entries are skipped, so the result is true only
     * when every non-null shown user is followed.
     */
    public boolean isAllFollowed() {
        if (userItemList == null || userItemList.isEmpty()) {
            return true;
        }
        for (CommunityUserItem communityUserItem : userItemList) {
            if (communityUserItem != null && !communityUserItem.isFollowed) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same rule as the filter: relation 1 or 2 counts as followed. Queued users in
     * needAnimatorList are not updated.
     */
    public void updateShip(long uid, int relation) {
        if (userItemList != null) {
            for (CommunityUserItem communityUserItem : userItemList) {
                if (communityUserItem != null && communityUserItem.uid == uid) {
                    communityUserItem.relation = relation;
                    communityUserItem.isFollowed = 2 == relation || 1 == relation;
                }
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItems = new ArrayList<>();
        if (userItemList != null) {
            for (CommunityUserItem communityUserItem : userItemList) {
                if (communityUserItem != null && communityUserItem.avatarItem != null) {
                    fileItems.add(communityUserItem.avatarItem);
                }
            }
        }
        return fileItems;
    }
}
