/*
 * Keeps parenting users keyed by uid for later lookup by uid; adding a user whose uid is already
 * present replaces the earlier entry.
 */
package com.dw.btime.parent.helper;

import androidx.collection.LongSparseArray;

import com.dw.btime.dto.parenting.ParentingUser;

import java.util.List;

public class ParentUserCacheHelper {

    /**
     * Recreated by the add methods if it is ever null.
     */
    private LongSparseArray<ParentingUser> userCache = new LongSparseArray<>();

    /**
     * 添加单个广场内作者的信息
     */
    public void addSingleUserCache(ParentingUser singleUser) {
        if (userCache == null) {
            userCache = new LongSparseArray<>();
        }
        // Users without a uid are skipped, as there is no key to store them under.
        if (singleUser != null && singleUser.getUid() != null) {
            userCache.put(singleUser.getUid(), singleUser);
        }
    }

    /**
     * 收集广场内作者的信息
     */
    public void addUserCache(List<ParentingUser> parentingUsers) {
        if (parentingUsers == null || parentingUsers.isEmpty()) {
            return;
        }
        if (userCache == null) {
            userCache = new LongSparseArray<>();
        }
        for (ParentingUser pu : parentingUsers) {
            if (pu == null || pu.getUid() == null) {
                continue;
            }
            userCache.put(pu.getUid(), pu);
        }
    }

    /**
     * 根据uid获取缓冲池中对应的user
     */
    public ParentingUser getUserInCache(long uid) {
        if (userCache == null) {
            return null;
        }
        // Returns null for a uid that was never added.
        return userCache.get(uid);
    }

}
