package com.dw.btime;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.relationship.FinishRelationshipActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user to set their relationship to a baby that has none yet (a new baby, or relativeship
 * not set) by opening the relationship screen for the first such baby.
 */
public class BabyRelationHelper {

    /**
     * Set while the relationship screen is open, so that the list pages check again on resume
     * whether a baby is still left without a relationship.
     */
    public static boolean showCreateRelativeDialogFromResume = false;

    private final FragmentActivity activity;
    private String pageNameWithId;
    private IFloatingWindowPathListener pathListener;
    private String path;

    public BabyRelationHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setPageNameWithId(String pageNameWithId) {
        this.pageNameWithId = pageNameWithId;
    }

    public void setPathListener(IFloatingWindowPathListener pathListener) {
        this.pathListener = pathListener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void showCreateRelative() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BabyData baby = findUnfinishedBaby();
        if (baby == null || baby.getBID() == null) {
            showCreateRelativeDialogFromResume = false;
            return;
        }
        String from = pathListener != null ? pathListener.getPageWithIdPath() : path;
        if (TextUtils.isEmpty(from)) {
            from = pageNameWithId;
        }
        Intent intent = FinishRelationshipActivity.buildIntent(activity, baby.getBID(), from, false, null, baby.getNickName());
        showCreateRelativeDialogFromResume = true;
        activity.startActivity(intent);
    }

    private BabyData findUnfinishedBaby() {
        List<BabyData> babies = BabyDataMgr.getInstance().getBabyList();
        if (babies == null) {
            return null;
        }
        ArrayList<String> newBabies = BTEngine.singleton().getSpMgr().getNewBabyList();
        for (BabyData baby : babies) {
            if (baby == null || baby.getBID() == null) {
                continue;
            }
            boolean isNew = newBabies != null && newBabies.contains(String.valueOf(baby.getBID()));
            if (isNew || BabyDataUtils.getRelativeship(baby) <= 0) {
                return baby;
            }
        }
        return null;
    }
}
