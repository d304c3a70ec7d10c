/*
 * Keeps community users in a LongSparseArray keyed by uid, so item constructors can look up a
 * user's name, avatar and level by id alone. Users are added one at a time or from a list. Entries
 * with a null user or a null uid are skipped. A later user with the same uid replaces the earlier
 * one, and the array is recreated on demand if it is null.
 */
package com.dw.btime.pregnant.helper;

import androidx.collection.LongSparseArray;

import com.dw.btime.dto.pregnant.PregnantUser;

import java.util.List;

public class PgntUserCacheHelper {
    private LongSparseArray<PregnantUser> userCache;

    public PgntUserCacheHelper(){
        userCache = new LongSparseArray<>();
    }

    public void addSingleUserCache(PregnantUser pregnantUser){
        if(userCache == null){
            userCache = new LongSparseArray<>();
        }
        if(pregnantUser != null && pregnantUser.getUid() != null){
            userCache.put(pregnantUser.getUid(),pregnantUser);
        }
    }
    /**
     * A null or empty list returns before the array is touched.
     */
    public void addUserCache(List<PregnantUser> pregnantUserList){
        if(pregnantUserList != null && !pregnantUserList.isEmpty()){
            if(userCache == null){
                userCache = new LongSparseArray<>();
            }
            for(PregnantUser pregnantUser : pregnantUserList){
                if(pregnantUser != null && pregnantUser.getUid() != null){
                    userCache.put(pregnantUser.getUid(),pregnantUser);
                }
            }
        }
    }

    /**
     * Returns null for any uid that was never added.
     */
    public PregnantUser getUserInCache(long uid){
        if(userCache == null){
            return null;
        }
        return userCache.get(uid);
    }
}
