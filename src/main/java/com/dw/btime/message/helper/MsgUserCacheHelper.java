package com.dw.btime.message.helper;

import androidx.collection.LongSparseArray;

import com.dw.btime.dto.msg.MsgUser;

import java.util.List;

/**
 * Cache of message users keyed by uid; a later user with the same uid replaces the earlier one.
 */
public class MsgUserCacheHelper {
    private LongSparseArray<MsgUser> userCache;

    public MsgUserCacheHelper() {
        userCache = new LongSparseArray<>();
    }

    public void addUserCache(List<MsgUser> userList) {
        if (userList != null && !userList.isEmpty()) {
            if (userCache == null) {
                userCache = new LongSparseArray<>();
            }
            for (MsgUser user : userList) {
                // Users without a uid are skipped because the uid is the cache key.
                if (user != null && user.getUid() != null) {
                    userCache.put(user.getUid(), user);
                }
            }
        }
    }

    /**
     * Returns null for a uid that was never cached.
     */
    public MsgUser getUserInCache(long uid) {
        if (userCache == null) {
            return null;
        }
        return userCache.get(uid);
    }
}
