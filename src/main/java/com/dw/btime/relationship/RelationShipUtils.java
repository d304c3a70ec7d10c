/*
 * Reads the relationship list cached by ConfigSp and derives from it a list with one entry per
 * title, the titles alone, and the id or title for a relationship code; each of these prefers the
 * entry with the smallest id. It also opens the main tab screen after a relationship is finished.
 * Each lookup that finds the cached list null calls refreshGetClientConfig and returns an empty or
 * default result. Nothing is kept between calls.
 */
package com.dw.btime.relationship;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.engine.BTEngine;

import java.util.ArrayList;
import java.util.List;

public class RelationShipUtils {
    /**
     * Returns a new list with one valid entry per title. Each entry sits where its title first
     * appeared but carries the smallest id seen for that title. Example: [Dad id 5, Dad id 3, Mom
     * id 7] first adds Dad 5. Dad 3 then replaces it at index 0 because 3 < 5, and Mom is
     * appended, giving [Dad 3, Mom 7]. Titles are compared with equals, so case and spacing count.
     */
    public static List<RelationshipCode> getFilteredRelationship() {
        List<RelationshipCode> filterCodes = new ArrayList<>();
        List<RelationshipCode> sourceCodes = ConfigSp.getInstance().getRelationshipList();
        if (sourceCodes != null) {
            for (int i = 0; i < sourceCodes.size(); i++) {
                RelationshipCode rc = sourceCodes.get(i);
                if (checkRelationShipNotNull(rc)) {
                    boolean include = true;
                    boolean replace = false;
                    int replacePosition = -1;
                    for (int j = 0; j < filterCodes.size(); j++) {
                        RelationshipCode rcInfiltered = filterCodes.get(j);
                        if (checkRelationShipNotNull(rcInfiltered)) {
                            if (rcInfiltered.getTitle().equals(rc.getTitle())) {
                                // 过滤重复title
                                if (rc.getId() < rcInfiltered.getId()) {
                                    include = false;
                                    replace = true;
                                    replacePosition = j;
                                } else {
                                    // An equal or larger id keeps the entry already chosen for
                                    // this title.
                                    include = false;
                                }
                                break;
                            }
                        }
                    }
                    if (include) {
                        filterCodes.add(rc);
                    } else {
                        if (replace && replacePosition >= 0) {
                            filterCodes.set(replacePosition, rc);
                        }
                    }
                }
            }
        }else{
            // With no cached list, refreshGetClientConfig is called and the returned list stays
            // empty.
            BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
        }
        return filterCodes;
    }

    /**
     * Maps the filtered entries to their titles in the same order. Returns null, not an empty
     * list, when no entry survives filtering.
     */
    public static List<String> getFilterdRelationshipStringList() {
        List<RelationshipCode> codeList = getFilteredRelationship();
        List<String> filterdTitles = null;
        if (codeList != null && !codeList.isEmpty()) {
            filterdTitles = new ArrayList<>();
            for (RelationshipCode rc : codeList) {
                filterdTitles.add(rc.getTitle());
            }
        }
        return filterdTitles;
    }

    /**
     * An entry is usable only when its code and id are non-null and its title is neither null nor
     * empty.
     */
    public static boolean checkRelationShipNotNull(RelationshipCode rc) {
        if (rc != null && rc.getCode() != null && rc.getId() != null
                && !TextUtils.isEmpty(rc.getTitle())) {
            return true;
        }
        return false;
    }

    /**
     * Returns the smallest id among entries whose code equals the argument, or -1 when none match
     * or the list is null. Example: code 2 on matching entries with ids 9 and 4 gives 9, then
     * min(9, 4) = 4.
     */
    public static int getRelationshipIdByCode(int code) {
        int id = -1;
        List<RelationshipCode> relationshipCodes = ConfigSp.getInstance().getRelationshipList();
        if (relationshipCodes != null) {
            for (int i = 0; i < relationshipCodes.size(); i++) {
                RelationshipCode tempCode = relationshipCodes.get(i);
                if (tempCode != null && tempCode.getId() != null && tempCode.getCode() != null
                        && tempCode.getCode().equals(code)) {
                    if (id < 0) {
                        id = tempCode.getId();
                    } else {
                        id = Math.min(id, tempCode.getId().intValue());
                    }
                }
            }
        }else{
            BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
        }
        return id;
    }

    /**
     * 根据关系code获取title
     */
    public static String getTitleByRsCode(int code) {
        // Holds the title of the matching entry with the smallest id so far. The title is not
        // checked, so the result can be null or empty even when a match exists, and it is null
        // when nothing matches.
        String relativeStr = null;
        List<RelationshipCode> relationshipCodes = ConfigSp.getInstance().getRelationshipList();
        if (relationshipCodes != null) {
            int minId = -1;
            for (int i = 0; i < relationshipCodes.size(); i++) {
                RelationshipCode tempCode = relationshipCodes.get(i);
                if (tempCode != null && tempCode.getId() != null && tempCode.getCode() != null
                        && code == tempCode.getCode()) {
                    if (minId < 0) {
                        relativeStr = tempCode.getTitle();
                        minId = tempCode.getId();
                    } else if (minId > tempCode.getId()) {
                        relativeStr = tempCode.getTitle();
                        minId = tempCode.getId();
                    }
                }
            }
        }else{
            BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
        }
        return relativeStr;
    }

    /**
     * Opens MainHomeTabActivity with CLEAR_TOP, passing the baby id and flags; isAutoNewBaby is
     * copied into three extras. A null context does nothing, and any exception from starting the
     * activity is only printed.
     */
    public static void toMainTabFinishRelative(Context context, long bid, boolean isAutoNewBaby) {
        if (context == null)
            return;
        try {
            Intent mainIntent = new Intent(context, MainHomeTabActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mainIntent.putExtra("bid", bid);
            mainIntent.putExtra("extra_add_relativeship_from_qrcode", true);
            mainIntent.putExtra("extra_add_baby_from_qrcode", isAutoNewBaby);
            mainIntent.putExtra("invite_is_new_baby", isAutoNewBaby);
            mainIntent.putExtra("is_accept_invite", isAutoNewBaby);
            context.startActivity(mainIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
