/*
 * Decides whether to offer a parent-authorization prompt for a baby and which parent relative it
 * targets. Before looking at relatives it passes several gates in order: stored cancel count, time
 * since the prompt was last shown, baby data validity, and a non-empty relative list. It then
 * keeps one mother and one father candidate from the relatives and hands the chosen one, with the
 * cancel count, to the callback. Any failed gate returns without calling back.
 */
package com.dw.btime.fragment.helper;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.DateUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.Date;
import java.util.List;

public class TimelineAuthHelper {


    private TimelineAuthHelper() {

    }

    public static void checkShowParentAuthorizeDialog(long babyId, BabyData babyData, TimelineCallback2<Relative, Integer> callback) {
        int authCancelCount = BTEngine.singleton().getSpMgr().getParentAuthCancelCount(babyId);
        // After three or more cancellations the prompt is never offered again.
        if(authCancelCount >= 3){
            return;
        }
        // A negative stored count is passed to the callback as 0.
        authCancelCount = Math.max(authCancelCount, 0);
        long lastShowTime = BTEngine.singleton().getSpMgr().getParentAuthLastShowTime(babyId);
        // A last-show time of 0 or less means never shown, which skips the time gate.
        if(lastShowTime > 0){
            lastShowTime = DateUtils.getCustomTimeInMillis(new Date(lastShowTime), 0, 0, 0, 0);
            long cur = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 1, 0);
            // Both times are normalised by DateUtils first; a gap of at most 24*3600*1000 =
            // 86,400,000 ms suppresses the prompt.
            if(cur - lastShowTime <= 1 * 24 * 3600 * 1000L){
                return;
            }
        }
        if(babyData == null || !BabyDataUtils.isBabyAllRight(babyData))
            return;
        List<Relative> relativeList = BTEngine.singleton().getBabyMgr().getRelativeList(babyId);
        if (ArrayUtils.isEmpty(relativeList))
            return;
        Relative mom = null;
        Relative dad = null;
        for (int i = 0; i < relativeList.size(); i++) {
            Relative relative = relativeList.get(i);
            if (relative == null)
                continue;
            // Relatives with a missing or zero uid are skipped.
            long uid = V.tl(relative.getUID(), 0L);
            if (uid == 0)
                continue;
            int relation = V.ti(relative.getRelationship());
            if (ConfigUtils.getRelaCode(relation) == 0) {
                // Once the kept mother has right 1 she is locked in; the father slot follows the
                // same rule below.
                if (mom != null && V.ti(mom.getRight(), -1) == 1) {
                    continue;
                }
                mom = pickByVisitNum(mom, relative);
            }
            if (ConfigUtils.getRelaCode(relation) == 1) {
                if (dad == null || V.ti(dad.getRight(), -1) != 1) {
                    dad = pickByVisitNum(dad, relative);
                }
            }
        }
        Relative target = chooseRelative(mom, dad);
        if (target != null) {
            if (callback != null) {
                callback.run(target, authCancelCount);
            }
        }
    }

    /**
     * The mother is preferred when her right is known and is not 1; otherwise the father is tried
     * the same way. A relative whose right is null or 1 is never returned.
     */
    private static Relative chooseRelative(Relative mom, Relative dad) {
        if(mom != null && mom.getRight() != null && mom.getRight().intValue() != 1){
            return mom;
        }
        if(dad != null && dad.getRight() != null && dad.getRight().intValue() != 1){
            return dad;
        }
        return null;
    }

    /**
     * A candidate with right 1 wins outright. Otherwise the higher visit count wins and ties keep
     * compare; for example, compare at 3 and candidate at 5 returns the candidate. A candidate's
     * missing visit count reads as -1.
     */
    private static Relative pickByVisitNum(Relative compare, Relative candidate) {
        if (V.ti(candidate.getRight()) == 1) {
            return candidate;
        }
        if (compare != null) {
            int compareVisitNum = V.ti(compare.getVisitNum());
            int candidateVisitNum = V.ti(candidate.getVisitNum(), -1);
            if (candidateVisitNum > compareVisitNum) {
                return candidate;
            }
            return compare;
        } else {
            return candidate;
        }
    }

    /**
     * The callback receives the chosen relative as data and the clamped cancel count as data2.
     */
    public interface TimelineCallback2<T, K> {
        void run(T data, K data2);
    }
}
