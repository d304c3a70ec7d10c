/*
 * Static helpers that read BabyData fields, either from a record passed in or from one fetched by
 * id through BabyDataMgr. Null values map to defaults: babyType to normal, right to read-only, and
 * relationship to 0. The id-based variants call BabyDataMgr.getBaby, so they can query the
 * database or schedule a cache reload. The class also compares baby lists by bid and picks a baby
 * on which the user holds full rights.
 */
package com.dw.baby.utils;

import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.dto.IBabyConfig;
import com.dw.baby.mgr.BabyDataMgr;

import java.util.ArrayList;
import java.util.List;

public class BabyDataUtils {
    public static boolean isPregnancy(long babyID) {
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyID);
        // The type starts as NORMAL, so a missing record or a null babyType answers false.
        int type = IBabyConfig.BABY_TYPE_NORMAL;
        if (babyData != null && babyData.getBabyType() != null) {
            type = babyData.getBabyType();
        }
        return type == IBabyConfig.BABY_TYPE_PREGNANT;
    }

    public static boolean isPregnancy(BabyData babyData) {
        int type = IBabyConfig.BABY_TYPE_NORMAL;
        if (babyData != null && babyData.getBabyType() != null) {
            type = babyData.getBabyType();
        }
        return type == IBabyConfig.BABY_TYPE_PREGNANT;
    }

    public static boolean isBorned(long babyID) {
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyID);
        int type = IBabyConfig.BABY_TYPE_NORMAL;
        if (babyData != null && babyData.getBabyType() != null) {
            type = babyData.getBabyType();
        }
        return type == IBabyConfig.BABY_TYPE_BORNED;
    }

    public static boolean isBorned(BabyData babyData) {
        int type = IBabyConfig.BABY_TYPE_NORMAL;
        if (babyData != null && babyData.getBabyType() != null) {
            type = babyData.getBabyType();
        }
        return type == IBabyConfig.BABY_TYPE_BORNED;
    }

    /**
     * True whenever relationship is set, whatever its value.
     */
    public static boolean hasRelationShip(long babyID) {
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyID);
        return (babyData != null && babyData.getRelationship() != null);
    }

    public static int getRelativeship(BabyData babyData) {
        return (babyData != null && babyData.getRelationship() != null) ? babyData.getRelationship() : 0;
    }

    public static boolean isBabyAllRight(BabyData babyData) {
        return getBabyRight(babyData) == IBabyConfig.RELATIVE_RIGHT_ALL;
    }

    public static int getBabyRight(BabyData babyData) {
        // A null record or a null right both give RELATIVE_RIGHT_READ_ONLY. Example: right = 1
        // returns RELATIVE_RIGHT_ALL, so isBabyAllRight is true.
        return babyData == null ? IBabyConfig.RELATIVE_RIGHT_READ_ONLY : (babyData.getRight() == null ? IBabyConfig.RELATIVE_RIGHT_READ_ONLY : babyData.getRight());
    }

    /**
     * Checks the name for an exact, case-sensitive match against the nicknames in BabyDataMgr's
     * list, which may first be loaded from the database. An empty name, or an entry with an empty
     * nickname, never matches.
     */
    public static boolean isBabyExist(String name) {
        if (TextUtils.isEmpty(name)) return false;
        List<BabyData> babyDataList = BabyDataMgr.getInstance().getBabyList();
        if (babyDataList == null) return false;
        for (int i = 0; i < babyDataList.size(); i++) {
            BabyData babyData = babyDataList.get(i);
            if (babyData == null) continue;
            String nickname = babyData.getNickName();
            if (!TextUtils.isEmpty(nickname)) {
                if (name.equals(nickname)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     *返回newList中不存在于oldList的baby
     * */
    public static List<BabyData> findDelBabys(List<BabyData> oldList, List<BabyData> newList) {
        // A null oldList gives null, and so does a null or empty newList; otherwise the result is
        // a new, possibly empty list. Entries with a null bid are never returned. Example: old
        // bids {1,2} and new bids {2,3} give [record 3].
        if (oldList == null) return null;
        List<BabyData> result = null;
        if (newList != null && newList.size() > 0) {
            result = new ArrayList<>();
            for (int i = 0; i < newList.size(); i++) {
                BabyData babyData = newList.get(i);
                if (babyData != null && babyData.getBID() != null) {
                    if (!isExistInList(oldList, babyData.getBID())) {
                        result.add(babyData);
                    }
                }
            }
        }
        return result;
    }

    public static boolean isExistInList(List<BabyData> list, long bid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                BabyData babyData = list.get(i);
                if (babyData != null && babyData.getBID() != null) {
                    // The stored Long is unboxed here, so bids compare by value.
                    if (babyData.getBID() == bid)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Prefers the last-viewed baby when the user holds RELATIVE_RIGHT_ALL on it, and otherwise
     * takes the first such baby in list order. A return of 0 means none was found. Example:
     * last-viewed baby 5 has right 2, and the list is [5 (right 2), 9 (right 1)], so the result is
     * 9.
     */
    public static long getLastViewBabyRightAll() {
        long bid = BabyDataMgr.getInstance().getLastViewBaby();
        if (BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(bid)) == IBabyConfig.RELATIVE_RIGHT_ALL) {
            return bid;
        }
        List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();
        if (babyList == null || babyList.isEmpty())
            return 0;
        for (int i = 0; i < babyList.size(); i++) {
            BabyData babyData = babyList.get(i);
            if (babyData != null && babyData.getBID() != null) {
                if (BabyDataUtils.getBabyRight(babyData) == IBabyConfig.RELATIVE_RIGHT_ALL) {
                    bid = babyData.getBID();
                    return bid;
                }
            }
        }
        return 0;
    }

    /**
     * Applies the same pregnancy test to a bare type code, with no record needed.
     */
    public static boolean isPregnancy(int type) {
        return type == IBabyConfig.BABY_TYPE_PREGNANT;
    }
}
