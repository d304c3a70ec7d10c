/*
 * Caches community users by uid in a LongSparseArray, filled from user lists or single users and
 * mergeable from another helper. The current account's uid is captured once, when the helper is
 * constructed. Whenever an added user has that uid, the user is also handed to CommunityMgr as the
 * self user. Lookups for that uid read from CommunityMgr instead of the local array.
 */
package com.dw.btime.community.mgr;

import androidx.collection.LongSparseArray;

import com.dw.btime.dto.community.User;
import com.dw.uc.mgr.UserDataMgr;

import java.util.List;

public class CommunityUserCacheHelper {
    private LongSparseArray<User> userCache = new LongSparseArray<>();
    private long selfUid = UserDataMgr.getInstance().getUID();

    public void initUserCache(List<User> userInfos) {
        if (userInfos != null && !userInfos.isEmpty()) {
            if (userCache == null) {
                userCache = new LongSparseArray<>();
            }
            for (User user : userInfos) {
                if (user != null && user.getUid() != null) {
                    userCache.put(user.getUid(), user);
                    // getUid is unboxed to compare with the long uid. If the list holds the self
                    // uid more than once, the last such user becomes the self user.
                    if (user.getUid() == selfUid) {
                        CommunityMgr.getInstance().setSelfUser(user);
                    }
                }
            }
        }
    }

    public void addSingleUserCache(User user) {
        if (userCache == null) {
            userCache = new LongSparseArray<>();
        }
        if (user != null && user.getUid() != null) {
            userCache.put(user.getUid(), user);
            if (user.getUid() == selfUid) {
                CommunityMgr.getInstance().setSelfUser(user);
            }
        }
    }

    public void addUserCache(List<User> userInfos) {
        if (userInfos != null && !userInfos.isEmpty()) {
            if (userCache == null) {
                userCache = new LongSparseArray<>();
            }
            for (User user : userInfos) {
                if (user != null && user.getUid() != null) {
                    userCache.put(user.getUid(), user);
                    if (user.getUid() == selfUid) {
                        CommunityMgr.getInstance().setSelfUser(user);
                    }
                }
            }
        }
    }

    public User getUserInCache(long uid) {
        // The self uid never reads the local array, so a self entry stored there is not what this
        // returns.
        if (uid == selfUid) {
            return CommunityMgr.getInstance().getSelfUser();
        }
        if (userCache == null) {
            return null;
        }
        return userCache.get(uid);
    }

    public void merge(CommunityUserCacheHelper cacheHelper) {
        if (cacheHelper == null) {
            return;
        }
        if (userCache == null) {
            userCache = new LongSparseArray<>();
        }
        // Entries from the other helper overwrite entries here that share a uid. The self user in
        // CommunityMgr is not updated by a merge.
        userCache.putAll(cacheHelper.userCache);
    }
}
