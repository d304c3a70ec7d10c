package com.dw.btime.idea.helper;

import androidx.collection.LongSparseArray;

import com.dw.btime.dto.idea.IdeaUser;
import com.dw.uc.dto.UserData;

import java.util.List;

/**
 * Cache of idea users keyed by uid; a later user with the same uid replaces the earlier one.
 * Lists come as IdeaUser (questions, answers, comments) or as UserData (replies); a UserData is
 * kept as the IdeaUser made from it.
 */
public class IdeaUserCacheHelper {
    private LongSparseArray<IdeaUser> userCache;

    public IdeaUserCacheHelper() {
        userCache = new LongSparseArray<>();
    }

    public void addUserCache(List<?> userList) {
        if (userList != null && !userList.isEmpty()) {
            if (userCache == null) {
                userCache = new LongSparseArray<>();
            }
            for (Object obj : userList) {
                IdeaUser user = null;
                if (obj instanceof IdeaUser) {
                    user = (IdeaUser) obj;
                } else if (obj instanceof UserData) {
                    user = toIdeaUser((UserData) obj);
                }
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
    public IdeaUser getUserInCache(long uid) {
        if (userCache == null) {
            return null;
        }
        return userCache.get(uid);
    }

    private static IdeaUser toIdeaUser(UserData data) {
        IdeaUser user = new IdeaUser();
        user.setUid(data.getUID());
        user.setDisplayName(data.getScreenName());
        user.setAvatar(data.getAvatar());
        user.setGender(data.getGender());
        user.setLocation(data.getLocation());
        user.setBabyBirth(data.getBabyBirthday());
        user.setBabyType(data.getBabyType());
        user.setLevel(data.getLevel());
        user.setUserDesc(data.getUserDesc());
        return user;
    }
}
